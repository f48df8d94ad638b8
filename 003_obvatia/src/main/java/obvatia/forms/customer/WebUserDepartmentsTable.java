/*
 * Shows the departments a web user may see for one customer link, as department number and
 * description, and lets them be picked in an AvailableDepartments dialog. That dialog offers the
 * active departments of the link's customer, loaded through the customer manager, as
 * WEBUserDepartment rows, and takes the rows already in this table whose flag is not 'D' as the
 * current selection. Rows are saved with the link, so the panel loads nothing by selection and
 * deletes nothing from the database; a delete only marks the parent form changed. enableToolbar
 * lets the parent switch adding and deleting on and off.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.customer.WEBUserDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The departments of the customer that a web user may see (child rows of the web user's
 * customer link, saved with it). Departments are chosen among the active departments of that
 * customer.
 */
public class WebUserDepartmentsTable extends JABSTablePanel {

	// static: the grid that the super constructor builds reads its column names
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

	public WebUserDepartmentsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 101);
		setTitle(res.getString("Departmens"));
		setDelFromDatabase(false);
		setParentPresentationObject(parentDataEntryForm);
	}

	public void populate(ArrayList departments) {
		((ABSPOChildTableModel) tableModel).setDataArrayDBSensitive(departments == null ? new ArrayList() : new ArrayList(departments));
	}

	public void enableToolbar(boolean enabled) {
		btnAdd.setEnabled(enabled);
		// Delete is only enabled when there is a row to delete, so an empty table keeps it off
		// even when enabled is true.
		btnDelete.setEnabled(enabled && tableModel.getRowCount() > 0);
	}

	@Override
	public void refreshToolbar() {
		super.refreshToolbar();
	}

	public Collection getCollection(SelectionCriteria sc) {
		return null;
	}

	public void deleteRecord(long id) {
	}

	protected void actionsAfterDelete() {
		// Removing a department changes the customer link, so the parent form is flagged as
		// changed.
		getParentPresentationObject().setSomethingChanged(true);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableDepartments();
	}

	protected IABSTableModel initTableModel() {
		return new DepartmentsModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 200));
		return tcm;
	}

	private class DepartmentsModel extends ABSPOChildTableModel {
		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int col) {
			return res.getString(col == 0 ? "colDepartmentNumber" : "colDepartmentDescription");
		}

		protected Object getValueAtColumn(IPOChild poChild, int col) {
			Department dep = ((WEBUserDepartment) poChild).getDepartment();
			// A row without a department shows null in both columns.
			return dep == null ? null : col == 0 ? (Object) Long.valueOf(dep.getNumber()) : dep.getDescription();
		}
	}

	/** the active departments of the web user's customer that are not chosen yet */
	private class AvailableDepartments extends JABSAvailableOptions {
		AvailableDepartments() {
			super(WebUserDepartmentsTable.this.getAccessLevel(), WebUserDepartmentsTable.this, false);
			setTitleForm(res.getString("Departmens"));
			setTitleAvailable(res.getString("titleAvailableDepartments"));
			setTitleSelected(res.getString("titleSelectedDepartments"));
		}

		protected IABSTableModel initTableModel() {
			return new DepartmentsModel();
		}

		public ArrayList getInitialCollectionAvailable() {
			ArrayList available = new ArrayList();
			PersistentObject po = getParentPresentationObject().getCurrentObject();
			// Without a customer link that holds a customer there is nothing to offer, so the list
			// stays empty.
			if (!(po instanceof WEBUserCustomer) || ((WEBUserCustomer) po).getCustomer() == null) {
				return available;
			}
			try {
				for (Object o : ProxyAppServer.getInstance().getCustomerMgr().getAllDepartmentsPerCustomer(
						((WEBUserCustomer) po).getCustomer().getID(), true, -1, false, 0, false, false)) {
					Department dep = (Department) o;
					WEBUserDepartment wud = new WEBUserDepartment();
					// Each offered row is built from one department: it carries the department's
					// ID and the department itself and is flagged 'I'.
					wud.setID(dep.getID());
					wud.setDepartment(dep);
					wud.setDbFlag('I');
					available.add(wud);
				}
			} catch (Exception ex) {
				// A failed load is reported, and the rows built before the failure are still
				// offered.
				ExceptionHandler.handle(ex);
			}
			return available;
		}

		public ArrayList getCollectionSelected() {
			ArrayList selected = new ArrayList();
			for (Object o : WebUserDepartmentsTable.this.getTableModel().getDataArray()) {
				// Rows flagged 'D' are left out of the selection.
				if (((WEBUserDepartment) o).getDbFlag() != 'D') {
					selected.add(o);
				}
			}
			return selected;
		}

		public PersistentObject selectedObject2TableObject(PersistentObject po) {
			// Offered rows are already WEBUserDepartment objects, so they go into the table
			// unchanged.
			return po;
		}

		public void fillHeaderPanelControls() {
		}
	}
}
