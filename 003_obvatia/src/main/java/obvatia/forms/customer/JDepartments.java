/*
 * Shows the departments, cost centers and, where the plant has the COSTCENTERGROUP module, cost
 * center groups of the customer picked in the search field, each in its own tab. The picked
 * customer becomes the current object, and mapObjectToScreen repopulates every table from it, or
 * clears them all when it is null. The form itself loads and stores nothing; rows are added,
 * changed and deleted through the tables' own dialogs, and the departments table reads the
 * customer as its parent object to select its rows.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.models.customer.DepartmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * The departments, the cost centers and (with the COSTCENTERGROUP module) the cost center groups of
 * one customer, picked in the customer field; each row is saved by its own dialog.
 */
public class JDepartments extends JABSPresentationObject {

	private ABSResourceBundle res;
	protected JLabel lblCustomer;
	protected JABSCustomerSearchField srfCustomer;
	protected JTabbedPane mainPanel;
	protected DepartmentsTable departmentsTable;
	protected CostCentersTable costCentersTable;
	protected CostCenterGroupsTable costCenterGroupsTable;

	public JABSTablePanel getDepartemntsTable() {
		return departmentsTable;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		Customer customer = (Customer) po;
		if (customer == null) {
			departmentsTable.clearTable();
			costCentersTable.clearTable();
			if (costCenterGroupsTable != null)
				costCenterGroupsTable.clearTable();
			return;
		}
		// The search field is set again so a customer set from outside the field also shows there.
		srfCustomer.setPersistentObject(customer);
		departmentsTable.populate();
		costCentersTable.populate();
		// The groups table exists only when the module check in jbInit succeeded, hence the null
		// checks here and above.
		if (costCenterGroupsTable != null)
			costCenterGroupsTable.populate();
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	/** the customer shown stays the one the form loaded with its billing and residential settings: nothing is loaded again */
	public PersistentObject load(long oID) {
		// Nothing is loaded by ID; the customer comes from the search field.
		return null;
	}

	/** the customer itself is not changed here; departments and cost centers are saved by their dialogs */
	public void store() throws Exception {
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("Department_Res");
		lblCustomer = new JLabel(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// the customer picked shows its departments and cost centers
		srfCustomer.addPropertyChangeListener("selectedItem", e -> setCurrentObject((Customer) e.getNewValue()));
		ABSGridBagPanel keyPanel = new ABSGridBagPanel();
		keyPanel.addComponent(lblCustomer, 1, 1);
		keyPanel.addComponent(srfCustomer, 1, 2);
		departmentsTable = new DepartmentsTable(this);
		costCentersTable = new CostCentersTable(this);
		mainPanel = new JTabbedPane();
		mainPanel.addTab(departmentsTable.getTitle(), departmentsTable);
		mainPanel.addTab(costCentersTable.getTitle(), costCentersTable);
		try {
			// A failed module check is handled and leaves the groups tab out, so the form still
			// opens with its two other tabs.
			if (ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COSTCENTERGROUP")) {
				costCenterGroupsTable = new CostCenterGroupsTable(this);
				mainPanel.addTab(costCenterGroupsTable.getTitle(), costCenterGroupsTable);
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		setLayout(new BorderLayout());
		add(keyPanel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
	}

	/** the departments of the customer of the form */
	protected class DepartmentsTable extends JABSTablePanel {

		DepartmentsTable(JABSPresentationObject parent) {
			// Rows can be added, modified and deleted.
			super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
			setTitle(res.getString("titleDepartments1"));
			setParentPresentationObject(parent);
			setDelFromDatabase(true);
		}

		public Collection getCollection(SelectionCriteria conditions) throws Exception {
			Customer customer = (Customer) getParentObject();
			// No customer, or one not saved yet (ID 0 or below), gives no collection instead of a
			// query.
			if (customer == null || customer.getID() <= 0) return null;
			SelectionCriteria sc = new SelectionCriteria();
			// Only departments whose customer_id is this customer's ID are fetched.
			sc.addCondition("customer_id", 1, Long.valueOf(customer.getID()), 9);
			return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Department.class);
		}

		public void deleteRecord(long id) throws Exception {
			ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, Department.class);
		}

		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			// Each add or edit opens a dialog with the table's access level and model that builds
			// a new JDepartment form; the initializer block sets its title when the dialog is
			// made.
			return new JDataEntryDialog(getAccessLevel(), tableModel, true) {
				{
					setTitleForm(JDepartments.this.res.getString("titleDepartment"));
				}

				protected JABSPresentationObject createPresentationObject() {
					return new JDepartment();
				}
			};
		}

		protected IABSTableModel initTableModel() {
			return new DepartmentTableModel();
		}
	}
}
