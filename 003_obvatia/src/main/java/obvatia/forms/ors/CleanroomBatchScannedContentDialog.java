/*
 * Dialog over the scanned-container table model, with its title from the CleanroomBatch_Res bundle
 * and a 400x500 preferred size; createPresentationObject returns a new
 * JCleanroomBatchScannedContent on each call.
 */
package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;

public class CleanroomBatchScannedContentDialog extends JDataEntryDialog
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanroomBatch_Res");

	public CleanroomBatchScannedContentDialog(int  _accessLevel, IABSTableModel _myModel) throws Exception
	{
		super(_accessLevel, _myModel);
		setTitleForm(res.getString("titleContainer"));
		this.setPreferredSize(new Dimension(400, 500));	
		// The dialog is shown at the end of construction, once title and size are set.
		this.setVisible(true);
	}
	
	protected JABSPresentationObjectGeneric createPresentationObject()
	{
		return (new JCleanroomBatchScannedContent());
	}
}
