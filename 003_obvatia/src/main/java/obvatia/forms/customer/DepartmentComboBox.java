package obvatia.forms.customer;

import obvatia.bl.customer.Department;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;

/**
 * Combo box of the departments of one customer: department number and description.
 */
public class DepartmentComboBox extends JABSComboBox {

	private DepartmentComboModel model;

	private DepartmentComboBox(DepartmentComboModel model) {
		super(model);
		this.model = model;
	}

	public static DepartmentComboBox createComboBox() {
		return new DepartmentComboBox(new DepartmentComboModel());
	}

	/**
	 * Lists all departments of the customer, active or not; none for a customer ID of 0 or less.
	 */
	/** Lists the departments of the department's customer and selects the department. */
	public void refresh(Department department) {
		if (department == null || department.getCustomer() == null) {
			return;
		}
		refresh(department.getCustomer().getID());
		setSelectedItemByID(department.getID());
	}

	public void refresh(long customerID) {
		refresh(customerID, false);
	}

	public void refresh(long customerID, boolean onlyActive) {
		refresh(customerID, onlyActive, false);
	}

	/**
	 * @param pwbCheck for a residential customer without clients, only departments that have
	 *            rooms
	 */
	public void refresh(long customerID, boolean onlyActive, boolean pwbCheck) {
		load(customerID, onlyActive, false, false, pwbCheck, false);
	}

	/**
	 * Lists the departments of the customer for the customer's allocation method: with an
	 * allocation method, only bulk departments (or those excluded from bulk delivery) unless
	 * non-bulk departments are allowed.
	 */
	public void refreshConsiderAllocationMethod(long customerID, boolean onlyActive,
			boolean allowNonBulkDepartments, boolean pwbCheck) {
		load(customerID, onlyActive, true, allowNonBulkDepartments, pwbCheck, false);
	}

	/**
	 * As {@link #refreshConsiderAllocationMethod}, with the delivery days of each department
	 * loaded when asked for.
	 */
	public void refreshConsiderAllocationMethodAndDeliveryDays(long customerID, boolean onlyActive,
			boolean allowNonBulkDepartments, boolean loadDeliveryDays) {
		load(customerID, onlyActive, true, allowNonBulkDepartments, false, loadDeliveryDays);
	}

	/**
	 * Lists the departments of the customer served by the plant department, and those with no
	 * plant department.
	 */
	public void refresh(long customerID, boolean onlyActive, long plantDepartmentID) {
		refreshForPlantDep(customerID, onlyActive, plantDepartmentID);
	}

	public void refreshForPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) {
		ArrayList data = null;
		try {
			if (customerID > 0) {
				data = ProxyAppServer.getInstance().getCustomerMgr()
						.getAllDepartmentsPerCustomerPerPlantDep(customerID, onlyActive, plantDepartmentID);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	private void load(long customerID, boolean onlyActive, boolean considerAllocationMethod,
			boolean allowNonBulkDepartments, boolean pwbCheck, boolean loadDeliveryDays) {
		ArrayList data = null;
		try {
			// No customer chosen: the list is emptied without asking the server.
			if (customerID > 0) {
				data = ProxyAppServer.getInstance().getCustomerMgr().getAllDepartmentsPerCustomer(
						customerID, onlyActive, 0L, considerAllocationMethod,
						allowNonBulkDepartments ? 1 : 0, pwbCheck, loadDeliveryDays);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * @return the model, to fill the list with departments the caller already holds
	 */
	public ABSPOTableModel getDepTableModel() {
		return model;
	}

	public void setModelData(ArrayList data) {
		model.setDataArray(data);
	}

	public ArrayList getModelData() {
		return model.getDataArray();
	}

	/**
	 * Model of the combo: department number and description.
	 */
	public static final class DepartmentComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof Department)) {
				return null;
			}
			Department department = (Department) obj;
			switch (col) {
				case 0:
					return new StringAsNumber(String.valueOf(department.getNumber()));
				case 1:
					return department.getDescription();
				default:
					return null;
			}
		}
	}
}
