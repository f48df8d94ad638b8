/*
 * Lists the customer links of a web user in a three-column grid: customer number, customer name
 * and whether the link covers all departments. populate fills the child table model from the web
 * user's list, and a row opens in a WebUserCustomerDialog that shows it in a JWebUserCustomer. The
 * panel itself loads no rows by selection and deletes nothing from the database; after a delete it
 * only marks the parent form as changed.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The customers of a web user (child rows of the web user, saved with it); a customer link and the departments it
 * opens are edited in JWebUserCustomer.
 */
public class WebUserCustomersTable extends JABSTablePanel {

	// static: the grid that the super constructor builds reads its column names
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("WebUser_Res");

	public WebUserCustomersTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 101);
		setTitle(res.getString("titleWebUserCustomers"));
		// The rows are saved with the web user, so a delete from this panel must not reach the
		// database.
		setDelFromDatabase(false);
		setParentPresentationObject(parentDataEntryForm);
	}

	/** shows the customers of the web user */
	public void populate(WEBUser webUser) {
		// The model gets a new list, empty when the web user has none, so it never holds null and
		// does not share the web user's list object.
		ArrayList customers = webUser.getAllCustomers();
		((ABSPOChildTableModel) tableModel).setDataArrayDBSensitive(customers == null ? new ArrayList() : new ArrayList(customers));
	}

	public Collection getCollection(SelectionCriteria sc) {
		return null;
	}

	public void deleteRecord(long id) {
	}

	protected void actionsAfterDelete() {
		// Removing a customer link changes the web user, so the parent form is flagged as changed
		// to be saved with it.
		getParentPresentationObject().setSomethingChanged(true);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new WebUserCustomerDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new ABSPOChildTableModel() {
			public int getColumnCount() {
				return 3;
			}

			public String getColumnName(int col) {
				return res.getString(col == 0 ? "colCustomerNumber" : col == 1 ? "colCustomerName" : "cbAllDepartments_Text");
			}

			public Class getColumnClass(int col) {
				return col == 0 ? Long.class : col == 1 ? String.class : Boolean.class;
			}

			protected Object getValueAtColumn(IPOChild poChild, int col) {
				WEBUserCustomer wuc = (WEBUserCustomer) poChild;
				Customer c = wuc.getCustomer();
				// Column 2 is read from the link even without a customer, while columns 0 and 1
				// give null then, so a link without a customer shows two empty cells beside its
				// all-departments flag.
				return col == 2 ? (Object) Boolean.valueOf(wuc.isAllDepartments()) : c == null ? null
						: col == 0 ? (Object) Long.valueOf(c.getNumber()) : c.getName();
			}
		};
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}

	/**
	 * Data entry dialog of one customer of the web user.
	 */
	public class WebUserCustomerDialog extends JDataEntryDialog {
		public WebUserCustomerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleWebUserCustomer"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JWebUserCustomer();
		}
	}
}
