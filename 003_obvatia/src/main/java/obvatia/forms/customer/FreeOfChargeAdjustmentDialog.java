/*
 * Edits free of charge adjustments in an entry dialog whose table panel belongs to a
 * JFreeOfChargeAdjustments parent form. Database access is switched on only while that form's
 * current ProductListPerDistributionPoint has an id other than -1. After a successful save with
 * frequency 2, the adjustments are reloaded from the contract manager, stored on that parent
 * object and pushed into the table model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

public class FreeOfChargeAdjustmentDialog extends JDataEntryDialog
{
	public JABSTablePanel myTablePanel;

	ABSResourceBundle res = ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res");

	public FreeOfChargeAdjustmentDialog(int accessLevel,
			IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, true);
		setTitleForm(res.getString("titleFreeOfChargeAdjustment"));
	}

	protected JABSPresentationObject createPresentationObject()
	{
		return new JFreeOfChargeAdjustment(this);
	}
	
	public void setVisible(boolean visible)
	{
		// The superclass runs first, and the database access flag is set afterwards. Any null
		// along the path from table panel to parent form to current object turns access off.
		super.setVisible(visible);
		
		//enable database access only when the parent record is already saved
		FreeOfChargeAdjustmentTable fcat = (FreeOfChargeAdjustmentTable)getTablePanel();
		JFreeOfChargeAdjustments jfca = null;
		if(fcat != null)
			jfca = (JFreeOfChargeAdjustments)fcat.getParentPresentationObject();
		if(jfca != null && jfca.getCurrentObject() != null && jfca.getCurrentObject().getID() != -1)
			setDbAccessEnabled(true);
		else
			setDbAccessEnabled(false);
	}
			
	public void refreshFrequency(ProductListPerDistributionPoint productListPerDistributionPoint)
	{
		// The call is ignored until the presentation object has been created.
		if(absPresentationObject != null)
			((JFreeOfChargeAdjustment)absPresentationObject).refreshFrequency(productListPerDistributionPoint);
	}
			
	public boolean actionSave()
	{
		// A failed save returns false at once, without reloading anything.
		boolean ret = super.actionSave();
		if(ret)
		{
			//set the free of charge adjustments which were saved to 
			//the corresponding ProductListPerDistributionPoint which 
			//is the parent object
			FreeOfChargeAdjustmentTable fcat = (FreeOfChargeAdjustmentTable)getTablePanel();
			// Unlike setVisible, there are no null checks here: a missing table panel, parent form
			// or current object throws.
			JFreeOfChargeAdjustments jfca = (JFreeOfChargeAdjustments)fcat.getParentPresentationObject();
			ProductListPerDistributionPoint plpdp = 
				(ProductListPerDistributionPoint)jfca.getCurrentObject();
			//refresh the table model with the new database data
			if(plpdp.getID() != -1 && plpdp.getFreeQtyFrequency() == 2)
			{
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("PRODUCTLISTPERDISTRIBUTIONPOINT", 1, plpdp.getID(), 9);
				try 
				{
					plpdp.setAllFreeOfChargeAdjustments(ProxyAppServer.getInstance().getContractMgr().genericGetAll(sc, FreeOfChargeAdjustment.class));
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// If the reload fails, the error is only logged. The next line still pushes
					// the parent's existing adjustment list into the table model.
					ExceptionHandler.handleWithLogOnly(e, "");
				}
				getTableModel().setDataArray(plpdp.getAllFreeOfChargeAdjustments());
			}
		}
		
		return ret;
	}

}
