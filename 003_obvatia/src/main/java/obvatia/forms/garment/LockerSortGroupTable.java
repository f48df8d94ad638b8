/*
 * Shows the locker sort groups of one customer in a table panel, loading and deleting them through
 * the garment manager. setCustomer stores the customer, reloads the rows, hands the customer to
 * the entry dialog if that dialog already exists, and refreshes the toolbar. The toolbar refresh
 * keeps Add disabled while no customer is set. The entry dialog is built by createDataEntryDialog
 * and kept in a field, so that later customer changes reach its form.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LockerSortGroup;
import obvatia.models.garment.LockerSortGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class LockerSortGroupTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");

	private Customer customer;

	private LockerSortGroupDialog dlg;

	public LockerSortGroupTable() {
		super(false, 111, false, true, true, false);

		setTitle(res.getString("titleLockerSortGroup")); //$NON-NLS-1$
		loadAllColumnsNoMatterVisibleOnes(true);
	}

	/**
	 * Get the Lockers from the Customer assigned
	 * 
	 * @return the returned Collection
	 */
	public Collection getCollection(SelectionCriteria conditions) {
		// Without a customer no query is made and the method returns null.
		if (customer == null) {
			return null;
		}
		Collection coll = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			// Restricts the query to rows whose CUSTOMER_ID equals the current customer's ID.
			sc.addCondition("CUSTOMER_ID", 1, customer.getID(), 9); //$NON-NLS-1$
			coll = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, LockerSortGroup.class);
		} catch (Exception ex) {
			// Failures are reported here, and coll stays null, so the caller receives null.
			ExceptionHandler.handle(ex);
		}
		return coll;
	}

	protected IABSTableModel initTableModel() {
		return new LockerSortGroupTableModel();
	}

	/**
	 * Delete record; failures are thrown to the caller
	 * 
	 * @param selectedID
	 *           long
	 */
	public void deleteRecord(long selectedID) throws Exception {
		// No catch here, so any failure from the garment manager reaches the caller.
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(selectedID, LockerSortGroup.class);
	}

	protected javax.swing.table.TableColumnModel initTableColumnModel() {
		// Five columns bound to model indexes 0 to 4, with preferred widths 100, 210, 75, 85 and
		// 85.
		DefaultTableColumnModel tcm = new DefaultTableColumnModel();
		TableColumn sysUser = new TableColumn(0, 100);
		tcm.addColumn(sysUser);
		TableColumn date = new TableColumn(1, 210);
		tcm.addColumn(date);

		TableColumn col = new TableColumn(2, 75);
		tcm.addColumn(col);

		col = new TableColumn(3, 85);
		tcm.addColumn(col);

		col = new TableColumn(4, 85);
		tcm.addColumn(col);
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog is kept in a field so that setCustomer can update its form after creation.
		dlg = new LockerSortGroupDialog(getAccessLevel(), tableModel);
		((JLockerSortGroup)dlg.getPresentationObject()).setCustomer(customer);
		return dlg;
	}

	private class LockerSortGroupDialog extends JDataEntryDialog {

		ABSResourceBundle res = ABSResourceBundle.getBundle("Locker_Res");

		public LockerSortGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception {

			super(accessLevel, myModel, true);
			this.setTitleForm(res.getString("titleAddLocker"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			// The form is built with the customer held by the outer table when the dialog is
			// created.
			return new JLockerSortGroup(customer);
		}

	} // private class

	public void setCustomer(Customer customer) {
		this.customer = customer;
		// The customer is set before populate, so getCollection filters by the new customer.
		populate();

		// dlg stays null until the first call to createDataEntryDialog.
		if (dlg != null) {
            ((JLockerSortGroup) dlg.getPresentationObject()).setCustomer(this.customer);
        }

		refreshToolbar();
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		// Runs after the base refresh, so Add stays off while no customer is set, whatever the
		// base enabled.
		if (customer == null) {
            btnAdd.setEnabled(false);
        }
	}
}
