/*
 * Emblem template editor for a contract, built on JEmblemTemplate. It shows the contract's code
 * and description in place of the customer fields and loads, creates and updates ContractEmbTemp
 * objects through the contract manager. The contract must be given through setContract before a
 * template is shown. The prep charge price, the number of decimals and the link of a new template
 * all read it. A unique-constraint failure on save shows an error dialog and is then rethrown.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.garment.EmblemsTable;
import obvatia.forms.garment.JEmblemTemplate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

public class JContractEmbTemp extends JEmblemTemplate {

	private transient ABSResourceBundle resContract;

	private Contract contract;

	private JLabel lblContract;
	private JABSRedisplayField txtContract;
	
	public JContractEmbTemp() {
		super();
		this.setCurrentObject(new ContractEmbTemp());
	}
	
	@Override
	protected boolean displayCustomer() {
		return true;
	}

	@Override
	protected IPOPrice getPrepChargePriceInAddMode() throws ServerArchipelException {
		// The price is looked up by the contract's ID, so this needs a contract to be set.
		return ProxyAppServer.getInstance().getGarmentMgr().getActualPrice(
				contract.getID(), "CONTRACTPRICEGENERALPREPCHARGE");
	}
	
	@Override
	protected int getDecimals() {

		// Decimals come from the contract's currency and fall back to 2 when the contract or its
		// currency is missing. For example, a currency with 0 decimals gives 0.
		return contract!= null && contract.getCurrency() != null ? contract.getCurrency().getDecimals() : 2;
	}

	@Override
	protected void computeTotalAmountsInAddMode() {
	}

	@Override
	protected void loadCustomer() {
		// noop
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// The inherited mapping runs first, and then the contract ID and contract field are
		// applied on top of it.
		super.mapObjectToScreen(po);
		// mode 1: a new template is linked to the current contract
		if(getMode() == 1 && po instanceof ContractEmbTemp && contract != null) {
			((ContractEmbTemp)po).setContractID(contract.getID());
		}
		// The contract field stays as it was when no contract is set.
		if (contract != null) {
			txtContract.setText(contract.getCode(), contract.getDescription());
		}
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		super.mapScreenToObject(po);
	}
	
    /* (non-Javadoc)
     * @see obvatia.swing.JABSPresentationObject#load(long)
     */
    @Override
	public PersistentObject load(long id)
			throws Exception {
    	return (ProxyAppServer.getInstance().getContractMgr().genericLoad(id, ContractEmbTemp.class));
	}
    
    @Override
    public void store() throws Exception {
        try {
            // On a duplicate, the user sees the dialog and the exception still propagates, so the
            // caller knows the save failed.
            ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
        } catch(UniqueConstrainedException e) {
            showUniqueErrorMessage();            
            throw e;
        }
    }

    @Override
    public void create() throws Exception {
        try {
            // store the template to grab the id
        	ContractEmbTemp contractEmbTemp = (ContractEmbTemp)getCurrentObject();
        	// The ID returned by the server is written back so the current object refers to the
        	// created row.
        	contractEmbTemp.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(contractEmbTemp));
        } catch(UniqueConstrainedException e) {
            showUniqueErrorMessage();            
            throw e;
        }
    }

    private void showUniqueErrorMessage() {
        // resContract is loaded in initialize, so this is only valid after the panel has been
        // built.
        JOptionPane.showMessageDialog(this, resContract.getString("msgDuplicateEmbTmp"), resContract.getString("msgError"), JOptionPane.ERROR_MESSAGE);
    }
 
	@Override
	protected void initialize() {
		super.initialize();
		
        
		// This is a second bundle alongside the one the superclass uses, holding the
		// contract-specific texts and messages.
		resContract = ABSResourceBundle.getBundle("ContractComponents_Res");

		lblContract = new JLabel(resContract.getString("lblContract"));
		txtContract = new JABSRedisplayField();
		txtContract.setName("txtContract");
		txtContract.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblContract.setLabelFor(txtContract);
		
		
	}
	
    @Override
    protected void jbInit()
    {
    	// The inherited layout is built first, and the customer fields are hidden before the
    	// contract row is placed at row 1 on the inherited grid.
    	super.jbInit();
    	hideCustomerFields();
    	
		gridBagPanel.addComponent(lblContract, 1, 1);
		gridBagPanel.addComponent(txtContract, 1, 2, 3, 1);

    }
  
	@Override
	protected EmblemsTable initEmblemsTable() {
		// After each model change the totals are recalculated, so the displayed amounts track the
		// edited emblem lines.
		return new ContractEmbTempLineTable(this) {
			@Override
			public void tableChanged(final TableModelEvent e) {
				super.tableChanged(e);
				JContractEmbTemp.this.actionSyncronizeTotals();
			}
		};
	}

	@Override
	protected boolean enableCbPrintedNameLabel() {
		
		// The printed-name label check box is enabled only for a ContractEmbTemp at access level 0
		// whose contract has a name label layout. Every other case returns false.
		if (getObject() instanceof ContractEmbTemp) {
			return getAccessLevel() == 0 && contract != null && contract.isNameLabelLayoutPresent();
		}
		else {
			return false;
		}
	}
  
	
}
