/*
 * Dialog showing a cleanroom batch's content through a JCleanRoomBatchContent form. The
 * constructor sets the title, sets an 800 by 400 preferred size and makes the dialog visible, so
 * callers get a shown window straight away.
 */
package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;

public class CleanRoomBatchContentDialog extends JDataEntryDialog {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanroomBatch_Res");
		
	public CleanRoomBatchContentDialog(int accessLevel, IABSTableModel myModel, boolean dbAccessEnabled) throws Exception {
		super(accessLevel, myModel, dbAccessEnabled);		
		this.setTitleForm(res.getString("titleBatchContent"));			
		setPreferredSize(new Dimension(800, 400));
		setVisible(true);
	}
	
	@Override
	public synchronized boolean actionClose() {
		// The window is disposed before the base close logic runs, and that logic's result is
		// returned unchanged.
		this.dispose();
		return super.actionClose(); 
	}
	
	@Override
	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JCleanRoomBatchContent();		
	}
}
