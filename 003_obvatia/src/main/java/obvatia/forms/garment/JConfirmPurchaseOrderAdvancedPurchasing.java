/*
 * Advanced-purchasing form for confirming a purchase order. It saves through
 * confirmPurchaseOrderAdvancedPurchasing and passes completeConfirmation with it. validateObject
 * sets that flag from the complete-confirmation checkbox, so validation has to run before store
 * for the flag to match the screen. The delivery date is editable only while the checkbox is
 * selected, and after mapping the ship-to and bill-to radio buttons are disabled.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;

import javax.swing.JOptionPane;

public class JConfirmPurchaseOrderAdvancedPurchasing extends JConfirmPurchaseOrder 
{
	protected boolean completeConfirmation;

	public JConfirmPurchaseOrderAdvancedPurchasing()
	{
		super();
	}
	
	public JConfirmPurchaseOrderAdvancedPurchasing(boolean confirmMode)
	{
		super(confirmMode);
	}

	public void store() throws Exception
	{
		PurchaseOrderHeader po = (PurchaseOrderHeader)getCurrentObject();
		// Unlike the parent class, no message is shown here; any exception from the manager goes
		// straight to the caller.
		ProxyAppServer.getInstance().getGarmentMgr().confirmPurchaseOrderAdvancedPurchasing(po, completeConfirmation);
	}
	
	/**
	 * @return Returns the completeConfirmation flag.
	 */
	public boolean isCompleteConfirmation()
	{
		return completeConfirmation;
	}
	/**
	 * @param completeConfirmation Sets the completeConfirmation flag.
	 */
	public void setCompleteConfirmation(boolean completeConfirmation)
	{
		this.completeConfirmation = completeConfirmation;
	}
	

	protected void enableDisableFields(PurchaseOrderHeader po)
	{
		super.enableDisableFields(po);
		// The date's enabled state follows the checkbox only at the moment this method runs.
		dfConfirmedDeliveryDate.setEnabled(cbCompleteConfirmation.isSelected());
	}
	
	public boolean validateObject()
	{
		if (!super.validateObject())
			return false;
	
		setCompleteConfirmation(false);
		if (cbCompleteConfirmation.isSelected())
		{
			// A confirmed date equal to the max date counts as not filled in, so a complete
			// confirmation needs a real date.
			if(ABSUtil.compareSQLDates(dfConfirmedDeliveryDate.getSQLDate(), ABSUtil.getABSMaxDate()) == 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("confirmDateShouldBeFilled"));
				return false;
			}
			
			// The flag is cleared at each validation and set here only while complete
			// confirmation is selected.
			setCompleteConfirmation(true);
		}
		
		return true;
	}
	
	protected void mapObjectToScreen(PersistentObject po)
	{
		super.mapObjectToScreen(po);
		rbShipTo.setEnabled(false);
		rbBillToCompany.setEnabled(false);
	}
	
}
