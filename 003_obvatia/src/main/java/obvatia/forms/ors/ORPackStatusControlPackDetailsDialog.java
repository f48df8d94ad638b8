/*
 * Shows the details of a pack row in a read-only dialog. Each row chosen in the table model is
 * handed straight to a JORPackStatusControlPackDetails panel as its current object, and the
 * toolbar offers only exit. callSuperUpdatePresentationObject keeps the base class's row handling
 * reachable from subclasses.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ORPackStatusControlPackDetailsDialog extends JDataEntryDialog {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ORPackStatusControl_Res");

	public ORPackStatusControlPackDetailsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);
		setTitleForm(res.getString("titlePackDetails"));
	}
	@Override
	protected void updatePresentationObject(int modelIndex) throws Exception {
		// Sets the row object directly, without the base class's processing; the model's row
		// object must be a PersistentObject or the cast fails.
		absPresentationObject.setCurrentObject((PersistentObject) tableModel.getObjectAt(modelIndex));
	}
	/**
	 * Gives access to the base class implementation of updatePresentationObject,
	 * which this class overrides.
	 * @param modelIndex
	 * @throws Exception
	 */
	protected void callSuperUpdatePresentationObject(int modelIndex) throws Exception {
		super.updatePresentationObject(modelIndex);
	}
	@Override
	public void refreshToolbar(int accessLevel) {
		// Skips the work when the toolbar has not been built yet. accessLevel is ignored, so save
		// and cancel stay hidden at every level.
		if (toolBar == null) {
			return;
		}
		btnSave.setVisible(false);
		btnCancel.setVisible(false);
		btnExit.setVisible(true);
		toolBar.repaint();
	}
	@Override
	protected JABSPresentationObject createPresentationObject() {
		return new JORPackStatusControlPackDetails();
	}
}
