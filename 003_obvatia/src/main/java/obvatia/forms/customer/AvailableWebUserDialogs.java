/*
 * Lets the web menu dialogs linked to one web user be chosen from the active ones, and writes each
 * change straight to the application access manager. Both selection lists hold WebMenuDialog
 * objects. getCollectionSelected unwraps the WebUserDialog rows of the parent table, and
 * selectedObject2TableObject wraps a dialog back into a link for the parent WEBUser.
 * saveSelectedItems compares the table's current dialogs with the chosen list, then creates and
 * deletes links one at a time. After that it repopulates the parent table.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Two-list dialog to pick the web menu dialogs of one web user (the parent object of the menu
 * table): the active web menu dialogs are offered; the links added or removed are written at once.
 */
public class AvailableWebUserDialogs extends JABSAvailableOptions {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

	public AvailableWebUserDialogs(int accessLevel, JABSTablePanel tablePanel) {
		super(accessLevel, tablePanel, true);
		setTitleForm(res.getString("Menu1"));
		setTitleAvailable(res.getString("Dialog"));
		setTitleSelected(res.getString("Menu1"));
	}

	/** public, as the menu table of another package centres it */
	public void centerDialog() {
		super.centerDialog();
	}

	protected IABSTableModel initTableModel() {
		// Three columns: menu group description, dialog code and the dialog's second description.
		// A missing row, group or dialog yields an empty cell instead of an exception.
		return new ABSPOTableModel() {
			public int getColumnCount() {
				return 3;
			}

			public String getColumnName(int col) {
				return res.getString(col == 0 ? "MenuGroup" : col == 1 ? "DialogCode" : "DialogFactoryDescription");
			}

			public Object getValueAt(int row, int col) {
				WebMenuDialog wmd = (WebMenuDialog) getObjectAt(row);
				if (wmd == null) return null;
				if (col == 0) return wmd.getWebMenuGroup() == null ? null : wmd.getWebMenuGroup().getFactoryDescription();
				if (wmd.getDialog() == null) return null;
				return col == 1 ? wmd.getDialog().getCode() : wmd.getDialog().getDescription2();
			}
		};
	}

	public ArrayList getInitialCollectionAvailable() {
		ArrayList active = new ArrayList();
		try {
			for (Object o : ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, WebMenuDialog.class)) {
				// Only active dialogs are offered; inactive ones are filtered out here, on the
				// client.
				if (((WebMenuDialog) o).isActive()) active.add(o);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return active;
	}

	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Iterator it = parentTablePanel.getTableModel().getDataArray().iterator(); it.hasNext();) {
			// There is no db-flag filter. Every link row counts, unwrapped to its WebMenuDialog so
			// that both lists hold the same type.
			selected.add(((WebUserDialog) it.next()).getWebMenuDialog());
		}
		return selected;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		WEBUser webUser = (WEBUser) getParentObject();
		// The link is keyed by the web user's ID together with the chosen dialog's ID.
		WebUserDialog wud = new WebUserDialog(webUser.getID(), po.getID());
		wud.setWebUser(webUser);
		wud.setWebMenuDialog((WebMenuDialog) po);
		return wud;
	}

	/** links the newly chosen dialogs, unlinks the dropped ones, then reloads the menu table */
	protected boolean saveSelectedItems() {
		// The base save is not called. Only validation runs first, and if it fails nothing is
		// written.
		if (!validateSelectedValues()) return false;
		WEBUser webUser = (WEBUser) getParentObject();
		// before and after are compared with contains, so equality of the dialog objects decides.
		// With before {A, B} and after {B, C}, a link for C is created and the link for A deleted.
		ArrayList before = getCollectionSelected();
		ArrayList after = model1.getDataArray();
		try {
			for (Object o : after) {
				if (!before.contains(o)) ProxyAppServer.getInstance().getApplicationAccessMgr()
						.genericCreate(selectedObject2TableObject((PersistentObject) o));
			}
			for (Object o : before) {
				if (!after.contains(o)) ProxyAppServer.getInstance().getApplicationAccessMgr()
						.deleteWebUserDialog(webUser.getID(), ((PersistentObject) o).getID());
			}
		} catch (Exception e) {
			// A failure stops the loops without undoing the writes already made, and returns false
			// without repopulating the table.
			ExceptionHandler.handle(e);
			return false;
		}
		// populate is the only step that refreshes the table, since no row was added to or removed
		// from its model here.
		parentTablePanel.populate();
		return true;
	}

	public void fillHeaderPanelControls() {
	}
}
