/*
 * Table panel listing access-rights entries for the dialog chosen in a parent form. The caller
 * sets that dialog with setSelectedDlg; populate loads rows only once one is set, and
 * refreshToolbar keeps Add disabled until then. setReadOnly turns the panel into a viewer: it
 * hides the editing buttons, relabels Modify as View and stores access level 1.
 * createDataEntryDialog passes that level on, so the dialog opens read-only.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SecurityAccessRightsListTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.
			getBundle("AccessRightsList_Res");
	JABSPresentationObject parentFrame;
	private int accessLevel;
	private Object selectedDlg;

	public SecurityAccessRightsListTable(
			final JABSPresentationObject parentDataEntryForm) {
		super(false, 47);
		setTitle(res.getString("AccessRightsList"));

		// Starts from the parent form's access level; setReadOnly may later force it to 1.
		setAccessLevel(parentDataEntryForm.getAccessLevel());

		setDelFromDatabase(true);

		this.setParentPresentationObject(parentDataEntryForm);

		setReportTitle("AccessRightsList");
		parentFrame = parentDataEntryForm;

	}

	protected void refreshToolbar() {
		super.refreshToolbar();

		if (selectedDlg == null) {
			btnAdd.setEnabled(false);
		}
	}

	/**
	 * Hides Add, Duplicate and Delete and turns Modify into a View button; openDialog later tells
	 * the two apart by this label.
	 */
	protected void setReadOnly() {
		ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
		
		btnAdd.setVisible(false);
		btnDuplicate.setVisible(false);

		btnModify.setText(resButtons.getString("btnView"));
		btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
		btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
		btnModify.setABSText();
		
		accessLevel = 1;

		btnDelete.setVisible(false);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SecurityAccessRightsListDialog(accessLevel, tableModel);
	}

	/**
	 * Fetches every AccessRightsList record matching sc; this method adds no condition for the
	 * selected dialog.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		ArrayList collection = ProxyAppServer.getInstance().
				getApplicationAccessMgr().
				genericGetAll(sc, AccessRightsList.class);
		return collection;
	}

	protected IABSTableModel initTableModel() {
		return new SecurityAccessRightsListTableModel();
	}

	/**
	 * Three columns mapped to model columns 0, 1 and 2, with widths 150, 150 and 200.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,
				150));
		tcm.addColumn(new TableColumn(1,
				150));
		tcm.addColumn(new TableColumn(
				2, 200));

		return tcm;
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().
				getApplicationAccessMgr().genericDelete(id, AccessRightsList.class);
	}

	/**
	 * While no dialog is selected the table is not reloaded; after a load Add is enabled again.
	 */
	public void populate(SelectionCriteria sc) {

		if ((Dialogs) selectedDlg != null) {
			super.populate(sc);
			btnAdd.setEnabled(true);
		}
	}

	public void setSelectedDlg(Object selectedDlg) {
		this.selectedDlg = selectedDlg;
	}

	public Object getSelectedDlg() {
		return selectedDlg;
	}

	/**
	 * Mode 3 passes straight through. For any other mode the Modify button label decides. With the
	 * Modify label, the parent form is switched to mode 2 and the requested mode is kept. With the
	 * View label, the dialog opens in mode 3 instead. Any other label opens nothing.
	 */
	protected void openDialog(final int mode) throws Exception {
		ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
		if (mode != 3) {
			if (btnModify.getABSText().equals(resButtons.getString(
					"btnModify"))) {
				this.getParentPresentationObjectGeneric().setMode(2);
				super.openDialog(mode);

			} else if (btnModify.getABSText().equals(resButtons.getString(
					"btnView"))) {
				super.openDialog(3);
			}
		} else {
			super.openDialog(mode);
		}
	}

}
