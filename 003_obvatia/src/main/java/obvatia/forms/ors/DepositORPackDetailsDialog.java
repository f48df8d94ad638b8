package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * This class is the JDataEntryDialog implemented to display the details of
 * a pack received at a deposit facility
 *
 */
public class DepositORPackDetailsDialog extends JDataEntryDialog {

	ABSResourceBundle res = ABSResourceBundle.getBundle("DepositORPacks_Res");

	public DepositORPackDetailsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);

		setTitleForm(res.getString("titleDepositORPackDetails"));
	}

	/**
	 * Refresh the detail form for the selected record.
	 *
	 * @param modelIndex index of selected record.
	 */
	protected void updatePresentationObject(int modelIndex) throws Exception {
		// The form always shows the model row at modelIndex, so callers must pass a model index,
		// not a view index.
		absPresentationObject.setCurrentObject((PersistentObject)tableModel.getObjectAt(modelIndex));
	}

	/**
	 * Refresh the enable status of the toolbar.
	 */
	 public void refreshToolbar(int accessLevel) {
        // The toolbar may not exist yet when this is called, so there is nothing to adjust until
        // it has been built.
        if (toolBar == null) {
            return;
        }

		// This dialog only displays a pack. Save and cancel stay hidden, so exit is the only
		// action offered.
		btnSave.setVisible(false);
		btnCancel.setVisible(false);
		btnExit.setVisible(true);

		//----- Repaint the toolbar.
		toolBar.repaint();
    }

	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JDepositORPackDetails();
	}
}
