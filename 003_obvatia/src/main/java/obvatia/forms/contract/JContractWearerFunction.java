/*
 * A wearer-function form used within a contract. It adds a contract redisplay field and takes its
 * decimals from the contract's currency. In mode 1 it stamps the contract ID onto the object.
 * Unique-constraint failures on create or store produce a duplicate message and are then rethrown.
 * The default-inventory table is wrapped so that any change to its model redisplays the total
 * price.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.garment.JWearerFunction;
import obvatia.forms.garment.StandardInventoryTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

public class JContractWearerFunction extends JWearerFunction
{
	private Contract					contract;
    //resource bundle
	private transient ABSResourceBundle	resContract;
    //label for the contract field
	private JLabel						lblContract;
	//redisplay field showing the contract
	private JABSRedisplayField			txtContract;

	
	public JContractWearerFunction()
	{
		setCurrentObject(new ContractWearerFunction());
	}
	
	public void setContract(Contract contract)
	{
		this.contract = contract;
	}
	
	public Contract getContract()
	{
		return contract;
	}

	protected boolean displayCustomer()
	{
		return true;
	}

	protected void loadCustomer()
	{

	}
	
	protected void loadSpecificLabelLayouts()
	{
		// The label checkboxes, and each layout combo while it is enabled, can be edited only at
		// access level 0.
		cbSpecificCodeLabel.setEnabled(getAccessLevel() == 0);
		cbSpecificNameLabel.setEnabled(getAccessLevel() == 0);

		// A null code layout leaves the box unchecked and the combo disabled. A set layout checks
		// the box and enables the combo at access level 0. The name layout follows the same rule
		// below.
		if(wearerFunction.getCodeLabelLayout() == null)
		{
			cbSpecificCodeLabel.setSelected(false);
			cmbCodeLabelLayout.setEnabled(false);
		}
		else
		{
			cbSpecificCodeLabel.setSelected(true);
			cmbCodeLabelLayout.setEnabled(getAccessLevel() == 0);
		}
		cmbNameLabelLayout.setSelectedItem(wearerFunction.getNameLabelLayout());

		if(wearerFunction.getNameLabelLayout() == null)
		{
			cbSpecificNameLabel.setSelected(false);
			cmbNameLabelLayout.setEnabled(false);
		}
		else
		{
			cbSpecificNameLabel.setSelected(true);
			cmbNameLabelLayout.setEnabled(getAccessLevel() == 0);
		}
	}

	protected int getDecimals()
	{
		// A null contract or a contract without a currency gives 2 decimals. Otherwise the
		// currency's own count is used.
		return (contract != null && contract.getCurrency() != null) ? contract.getCurrency().getDecimals() : 2;
	}

	protected void mapObjectToScreen(PersistentObject po)
	{
		super.mapObjectToScreen(po);
		// The contract ID is set after super.mapObjectToScreen. This happens only in mode 1 and
		// only when a contract is present.
		if(getMode() == 1 && po instanceof ContractWearerFunction && contract != null)
		{
			((ContractWearerFunction)po).setContractID(contract.getID());
		}
		if(contract != null)
			txtContract.setText(contract.getCode(), contract.getDescription());
	}
	
	protected void mapScreenToObject(PersistentObject po)
	{
		super.mapScreenToObject(po);
	}
	
	public PersistentObject load(long id) throws Exception
	{
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractWearerFunction.class);
	}
	
	public void store() throws Exception
	{
		try
		{
			ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
		}
		catch(UniqueConstrainedException e)
		{
			showUniqueErrorMessage();
			throw e;
		}
	}
	
	public void create() throws Exception
	{
		try
		{
			ContractWearerFunction contractWearerFunction = (ContractWearerFunction)getCurrentObject();
			contractWearerFunction.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(contractWearerFunction));
		}
		catch(UniqueConstrainedException e)
		{
			showUniqueErrorMessage();
			throw e;
		}
	}
	
	private void showUniqueErrorMessage()
    {
	    // resContract is set in initialize, so this needs initialize to have run.
	    JOptionPane.showMessageDialog(this, resContract.getString("msgDuplicateWearerFunctions"), resContract.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    }

	
	
	protected void initialize()
	{
		super.initialize();
		this.resContract = ABSResourceBundle.getBundle("ContractComponents_Res");
		this.lblContract = new JLabel(resContract.getString("lblContract"));
		this.txtContract = new JABSRedisplayField();
		txtContract.setName("txtContract");
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblContract.setLabelFor(txtContract);
	}
	
	protected void jbInit()
	{
		super.jbInit();
		hideCustomerFields();
		hideDefaultDispenseCreditFields();
		gridBagPanel.addComponent(lblContract, 1, 1);
		// The contract field goes in row 1 and spans three columns.
		gridBagPanel.addComponent(txtContract, 1, 2, 3, 1);
	}
	
	protected StandardInventoryTable initDefaultInventoriesTable()
	{
		// After each model change, the parent's handling runs first and then the total price is
		// displayed again.
		return new ContractStandardInventoryTable(this)
		{
            public void tableChanged(TableModelEvent e)
            {
            	super.tableChanged(e);
            	JContractWearerFunction.this.actionDisplayTotalPrice();
            }
		};
	}

	
	public void hideCustomerFields()
	{
		lblCustomer.setVisible(false);
		txtCustomer.setVisible(false);
	}
	
	public  void hideDefaultDispenseCreditFields()
	{
		lblDefaultDispenseCredit.setVisible(false);
		sfDefaultDispenseCredit.setVisible(false);
	}

}
