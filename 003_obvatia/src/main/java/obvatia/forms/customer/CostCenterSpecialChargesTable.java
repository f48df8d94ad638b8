/*
 * Shows the special charges of the parent customer that are linked to the cost center edited in a
 * JCostCenter form, and lets the user choose which ones are linked. populate keeps each charge in
 * the customer's full list that the customer manager's list for the cost center contains.
 * refreshToolbar enables adding only for a cost center with a positive ID whose
 * specific-special-charge box is ticked. The add button opens AvailableCostCenterSpecialCharges,
 * which offers all of the customer's charges, starts from the grid's rows, and on save sends the
 * chosen IDs to the server before the base save step runs.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.models.customer.CustomerSpecialChargesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The special charges of the customer that are billed on one cost center (the object of
 * JCostCenter). They can be chosen only for a saved cost center marked "specific special charge";
 * the choice is stored at once.
 */
public class CostCenterSpecialChargesTable extends JABSTablePanel {

	/**
	 * Texts for the panel title. Java serialization skips transient fields.
	 */
	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("CostCenter_Res");
	/**
	 * Its current object is the cost center and its parent object is the customer whose charges
	 * are offered.
	 */
	private final JCostCenter costCenterForm;

	public CostCenterSpecialChargesTable(JCostCenter costCenterForm) {
		super(false, CONFIG_ADD);
		this.costCenterForm = costCenterForm;
		setTitle(res.getString("labelPanelSpecialCharges"));
		setParentPresentationObject(costCenterForm);
	}

	/**
	 * May return null, so each caller checks the result before using the ID.
	 */
	private CostCenter getCostCenter() {
		return (CostCenter) costCenterForm.getObject();
	}

	/** the customer's special charges whose IDs are linked to the cost center */
	public void populate() {
		// Rows start empty. A missing cost center or customer, or a failed server call, therefore
		// clears the grid instead of leaving old rows in it.
		ArrayList rows = new ArrayList();
		CostCenter cc = getCostCenter();
		Customer customer = (Customer) costCenterForm.getParentObject();
		// Only a cost center with a positive ID is looked up.
		if (cc != null && cc.getID() > 0 && customer != null && customer.getAllSpecialCharges() != null) {
			try {
				// Row order follows the customer's list, not the server's. Example: if the
				// customer has A, B and C and the server returns C and A, the rows are A and C.
				ArrayList linked = ProxyAppServer.getInstance().getCustomerMgr().getCostCenterSpecialCharges(cc.getID());
				for (Object o : customer.getAllSpecialCharges()) {
					if (linked.contains(o)) rows.add(o);
				}
			} catch (Exception e) {
				// After the error is reported, rows is still empty or partly filled, and that is
				// what the model receives.
				ExceptionHandler.handle(e);
			}
		}
		tableModel.setDataArray(rows);
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
		// the grid refreshes its tool bar while it is built, before it knows its form
		if (btnAdd != null && costCenterForm != null) {
			CostCenter cc = getCostCenter();
			btnAdd.setEnabled(getAccessLevel() == 0 && cc != null && cc.getID() > 0
					&& costCenterForm.getCbSpecificSpecialCharge().isSelected());
		}
	}

	/**
	 * Ignores the criteria and returns the model's own rows, so a reload by the base class does
	 * not query the server again.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return tableModel.getDataArray();
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new CustomerSpecialChargesTableModel();
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableCostCenterSpecialCharges();
	}

	/** picks from the special charges of the customer; saving stores the links of the cost center */
	private class AvailableCostCenterSpecialCharges extends JABSAvailableOptions {

		AvailableCostCenterSpecialCharges() {
			// Gets the table's access level and uses the table as its owner.
			super(CostCenterSpecialChargesTable.this.getAccessLevel(), CostCenterSpecialChargesTable.this, false);
			ABSResourceBundle r = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");
			setTitleForm(r.getString("Assign_Special"));
			setTitleAvailable(r.getString("Available_Special"));
			setTitleSelected(r.getString("Selected_Special"));
		}

		protected IABSTableModel initTableModel() {
			return new CustomerSpecialChargesTableModel();
		}

		/**
		 * Returns a copy, so moving items in the dialog does not change the customer's own list.
		 * Returns an empty list when there is no customer or no charge list.
		 */
		public ArrayList getInitialCollectionAvailable() {
			Customer customer = (Customer) costCenterForm.getParentObject();
			return customer == null || customer.getAllSpecialCharges() == null ? new ArrayList()
					: new ArrayList(customer.getAllSpecialCharges());
		}

		/**
		 * The items already shown in the grid start on the selected side, copied from the grid's
		 * model.
		 */
		public ArrayList getCollectionSelected() {
			return new ArrayList(CostCenterSpecialChargesTable.this.getTableModel().getDataArray());
		}

		/**
		 * Available and selected items are the same charge objects, so no conversion is needed.
		 */
		public PersistentObject selectedObject2TableObject(PersistentObject po) {
			return po;
		}

		/**
		 * Sends the IDs of every row in model1 in one call. If that call throws, the error is
		 * reported and false is returned without running the base save step.
		 */
		protected boolean saveSelectedItems() {
			ArrayList<Long> ids = new ArrayList<Long>();
			for (Object o : model1.getDataArray()) ids.add(Long.valueOf(((CustomerSpecialCharge) o).getID()));
			try {
				ProxyAppServer.getInstance().getCustomerMgr().storeCostCenterSpecialCharges(getCostCenter().getID(), ids);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
			return super.saveSelectedItems();
		}

		public void fillHeaderPanelControls() {
		}
	}
}
