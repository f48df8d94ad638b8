/*
 * A standard-inventory form tied to a contract wearer function. The optional contract drives three
 * things: the contract redisplay field, the finishing methods offered for a product, and the
 * default-price field. The contract's ContractComponentGrmCharges, loaded by the contract ID,
 * decide whether that price field is enabled, visible and automatically priced. Choosing a product
 * reloads the finishing methods. Choosing a finishing method can fill in a computed price. load,
 * store and create go through the contract manager. Without a contract, the price field is only
 * refreshed and the finishing methods come from the wearer function's contract.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractComponentGrmCharges;
import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.contract.ContractWearerFunction;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.garment.JStandardInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;

public class JContractStdInventory extends JStandardInventory
{
	/**
	 * A null value skips all contract pricing and makes the finishing-method lookup use the wearer
	 * function's contract ID.
	 */
	Contract							contract;
	
	private transient ABSResourceBundle	resContract;
	private JLabel						lblContract;
	private JABSRedisplayField			txtContract;

	public void setContractWearerFunction(ContractWearerFunction contractWearerFunction)
	{
		// In mode 1 a new ContractStdInventory replaces the current object before the wearer
		// function is attached. In other modes the function is attached to the existing object.
		if(getMode() == 1) setCurrentObject(new ContractStdInventory());
		((ContractStdInventory) getCurrentObject()).setContractWearerFunction(contractWearerFunction);
	}
	
	public void setContract(Contract contract)
	{
		this.contract = contract;
	}
	
	public JContractStdInventory()
	{
		setCurrentObject(new ContractStdInventory());
	}

	public Contract getContract()
    {
    	return contract;
    }

	protected void productSelected()
	{
		// Builds an object from the current object's ID and passes it to the finishing-method
		// lookup.
		ContractStdInventory contractStdInventory = new ContractStdInventory(getObject().getID());
		loadFinishingMethod(contractStdInventory);
	}


	protected void finishingMethodSelected()
	{
		super.finishingMethodSelected();
		// without a contract there are no contract charges to price against
		if(contract == null) return;
		// If the load throws, the handler reports it and pricing continues with this unloaded
		// instance, built from the contract ID alone.
		ContractComponentGrmCharges ccGrmCharges = new ContractComponentGrmCharges(contract.getID());
		try
		{
			ccGrmCharges = (ContractComponentGrmCharges) ProxyAppServer.getInstance().getContractMgr().genericLoad(ccGrmCharges.getID(), ccGrmCharges.getClass());
		}
		catch (ServerArchipelException e)
		{
			ExceptionHandler.handle(e);
		}
		calculateDefaultPrice(ccGrmCharges);
	}

	private void calculateDefaultPrice(ContractComponentGrmCharges ccGrmCharges)
    {
	    // A price is computed only in mode 1 and only when five things hold: a product is
	    // selected, a finishing method is selected, there is a contract, the rent specification is
	    // 6, and the price field is visible.
	    if(getMode() == 1)
	    {
			if(	cmbProduct.getSelectedItem() != null && cmbFinishingMethod.getSelectedItem() != null && contract != null && ccGrmCharges.getGarmentRentSpecification() == 6 && txtDefaultPrice.isVisible())
			{
				try
                {
	                double price = ProxyAppServer.getInstance().getContractMgr().getRentProductPricePerContract(contract, (Product) cmbProduct.getSelectedItem(), ((FinishingMethod)cmbFinishingMethod.getSelectedItem()).getID());
	                // Any value other than -999 becomes the single default price: flag 'X',
	                // today's date and the current user. For example, 12.5 gives a list of one
	                // entry at 12.5. A result of -999 clears both the price object and the list.
	                if(price != -999)
	                {
	                	DefaultWearerInvPrice defPrice = new DefaultWearerInvPrice();
	                	defPrice.setDbFlag('X');
		                defPrice.setPrice(price);
		                defPrice.setStartDate(new java.sql.Date(System.currentTimeMillis()));
		                defPrice.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
		                txtDefaultPrice.setPersistentObject(defPrice);
		                ArrayList prices = new ArrayList();
		                prices.add(defPrice);
		                txtDefaultPrice.setAllPrices(prices);
	                }
	                else
	                {
	                	txtDefaultPrice.setPersistentObject(null);
	                	txtDefaultPrice.setAllPrices(null);
	                }
                }
                catch (Exception e1)
                {
	                ExceptionHandler.handle(e1);
                }
			}
	    }
    }

	protected void loadFinishingMethod(ContractStdInventory contractStdInventory)
	{
		// The finishing methods are reloaded only when allowFMWearerFunction is positive and a
		// product is selected.
		if(allowFMWearerFunction > 0 && cmbProduct.getSelectedItem() != null)
		{
			if(contract == null)
			{
				// With no contract set, the current standardInventory must be a
				// ContractStdInventory that carries a wearer function.
				cmbFinishingMethod.refreshForContract(((ContractStdInventory)standardInventory).getContractWearerFunction().getContractID(), ((Product) cmbProduct.getSelectedItem()).getID());
			}
			else
			{
				cmbFinishingMethod.refreshForContract(contract.getID(), ((Product) cmbProduct.getSelectedItem()).getID());
			}
		}
		// If no finishing method is set, a list holding exactly one non-null entry selects that
		// entry. Two or more entries leave the selection unchanged.
		if(contractStdInventory.getFinishingMethod() != null)
		{
			cmbFinishingMethod.setSelectedItem(standardInventory.getFinishingMethod());
		}
		else if(cmbFinishingMethod.getModel().getSize() == 1 && cmbFinishingMethod.getModel().getElementAt(0) != null)
		{
			cmbFinishingMethod.setSelectedItem(cmbFinishingMethod.getModel().getElementAt(0));
		}
	}

	public boolean isAllowWearerTotalPrice(ContractComponentGrmCharges ccGrmCharges)
    {
	    // True for rent specifications 3, 5 and 7, and false for every other value, 6 included.
	    return (ccGrmCharges.getGarmentRentSpecification() == 3) ||
	    	(ccGrmCharges.getGarmentRentSpecification() == 5) ||
	    	(ccGrmCharges.getGarmentRentSpecification() == 7);
    }
	
	protected void mapObjectToScreen(PersistentObject po)
	{
		// The price type is set before super.mapObjectToScreen runs.
		txtDefaultPrice.setPriceType("CONTRACTDEFAULTWEARERINVPRICE");
		super.mapObjectToScreen(po);
		ContractStdInventory contractStdInventory = new ContractStdInventory(po.getID());
		if(contract != null)
		{
			txtContract.setText(contract.getCode(), contract.getDescription());
			// The number of decimals comes from the contract's currency and defaults to 2 when the
			// contract has no currency.
			txtDefaultPrice.setFractionDigits((contract.getCurrency() != null) ? contract.getCurrency().getDecimals() : 2);
			ContractComponentGrmCharges ccGrmCharges = new ContractComponentGrmCharges(contract.getID());
			try
			{
				ccGrmCharges = (ContractComponentGrmCharges) ProxyAppServer.getInstance().getContractMgr().genericLoad(ccGrmCharges.getID(), ccGrmCharges.getClass());
			}
			catch (ServerArchipelException e)
			{
				ExceptionHandler.handle(e);
			}
			
			// The field is enabled only at access level 0. It also needs either rent specification
			// 6, or wearerInvPriceFromPLPC equal to isAllowWearerTotalPrice. For example,
			// specification 3 with the flag false gives true against false, so the field stays
			// disabled.
			txtDefaultPrice.setEnabled(	((ccGrmCharges.getGarmentRentSpecification() == 6 || (!wearerInvPriceFromPLPC && !isAllowWearerTotalPrice(ccGrmCharges))
										|| (wearerInvPriceFromPLPC && isAllowWearerTotalPrice(ccGrmCharges)))) && getAccessLevel() == 0);
			// For specifications other than 6, the field is refreshed with values only in mode 1.
			// For specification 6, it is refreshed with values whenever an actual price exists.
			if(ccGrmCharges.getGarmentRentSpecification() != 6)
	        {
				if(getMode() == 1)
				{
					txtDefaultPrice.refresh(contractStdInventory.getActualPrice(), contractStdInventory.getDefaultPrices());
				}
	        	else
	        	{
	        		txtDefaultPrice.refresh();
	        	}
	        }
	        else
	        {
	        	if(contractStdInventory.getActualPrice() != null)
				{
	        		txtDefaultPrice.refresh(contractStdInventory.getActualPrice(), contractStdInventory.getDefaultPrices());
				}
				else
				{
					txtDefaultPrice.refresh();
				}
	        }
			// The label and field are shown only when wearerInventPriceSetting is on and the
			// specification is not 3, 5 or 7.
			if(wearerInventPriceSetting && !isAllowWearerTotalPrice(ccGrmCharges))
			{
				lblDefaultPrice.setVisible(true);
				txtDefaultPrice.setVisible(true);
			}
			else
			{
				lblDefaultPrice.setVisible(false);
				txtDefaultPrice.setVisible(false);
			}
		}
		else
        {
			// With no contract, the contract text and the field's visibility keep their previous
			// state.
			txtDefaultPrice.refresh();
        }
	}
	
	protected void mapScreenToObject(PersistentObject po)
	{
		super.mapScreenToObject(po);
		ContractStdInventory line = (ContractStdInventory) po;
		// Every mapping back links the line to the parent object, which must be a
		// ContractWearerFunction.
		line.setContractWearerFunction((ContractWearerFunction) getParentObject());
	}
	
	public PersistentObject load(long ID) throws Exception
	{
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(ID, ContractStdInventory.class);
	}
	
	public void store() throws Exception
	{
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}
	
	public void create() throws Exception
	{
		ContractStdInventory contractStdInventory = (ContractStdInventory) getCurrentObject();
		// The ID generated by the server is written back onto the current object.
		contractStdInventory.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(contractStdInventory));
	}
	
	protected void initialize()
	{
		super.initialize();
		// Runs after super.initialize, so the inherited components exist alongside the contract
		// field.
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
		// The inherited fields must already exist, so this runs after super.jbInit. The contract
		// field then goes in row 1 and spans two columns.
		hideCustomerFields();
		hideSeasonFields();
		gridBagPanel.addComponent(lblContract, 1, 1);
		gridBagPanel.addFilledComponent(txtContract, 1, 2, 2, 1, GridBagConstraints.HORIZONTAL);
	}
	

	public void hideCustomerFields()
	{
		lblCustomer.setVisible(false);
		txtCustomer.setVisible(false);
	}
	public void hideSeasonFields()
	{
		lblSeason.setVisible(false);
		cmbSeason.setVisible(false);
		rbSeasonDefault.setVisible(false);
		rbSeasonFixed.setVisible(false);	
	}
}
