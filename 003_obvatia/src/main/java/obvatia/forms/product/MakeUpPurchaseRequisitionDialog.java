/*
 * Shows a JMakeUpPurchaseRequisition screen, marked as called from a dialog, with the save button
 * hidden. The owning JPurchaseRequisition screen must be set through setParentPresentationObject
 * before closing. A successful close calls that screen's aggregation-level selection and then
 * reselects the row that was selected before. The cast in actionClose fails for any other parent
 * type.
 */
package obvatia.forms.product;

import obvatia.forms.garment.JMakeUpPurchaseRequisition;
import obvatia.forms.garment.JPurchaseRequisition;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class MakeUpPurchaseRequisitionDialog extends JDataEntryDialog
{
	JABSPresentationObjectGeneric parentPresentationObject;
	
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseRequisition_Res");
	
	public MakeUpPurchaseRequisitionDialog(int accessLevel, IABSTableModel myModel) throws Exception 
	{
		super(accessLevel, myModel, false);
		setTitleForm(res.getString("titleMakeUpPurchaseRequisitions"));
		// Hidden after the base constructor has built the button.
		btnSave.setVisible(false);
	}

	@Override
	protected JABSPresentationObjectGeneric createPresentationObject() 
	{
		JMakeUpPurchaseRequisition p = new JMakeUpPurchaseRequisition();
		p.setCalledFromDlg(true);
		return p;
	}
	
	public JABSPresentationObjectGeneric getParentPresentationObject() 
	{
		return parentPresentationObject;
	}
	
	public void setParentPresentationObject(JABSPresentationObjectGeneric parentPresentationObject) 
	{
		this.parentPresentationObject = parentPresentationObject;
	}
	
	public synchronized boolean actionClose()
	{
		boolean res = super.actionClose();
		if (res)
		{
			// Read before the parent screen's callback so the index is kept across it. A value of
			// -1 means no selection and skips the restore.
			int currRowIdx = table.getSelectedRow();
			JPurchaseRequisition parentScreen = (JPurchaseRequisition)getParentPresentationObject();
			parentScreen.actionAggregationLevelSelection();
			// restore the previous selection, if there was one
			if (currRowIdx >= 0)
				table.setRowSelectionInterval(currRowIdx, currRowIdx);
		}
		return res;
	}
}
