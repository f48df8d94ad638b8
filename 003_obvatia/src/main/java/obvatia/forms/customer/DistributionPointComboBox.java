package obvatia.forms.customer;

import obvatia.bl.customer.DistributionPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;

/**
 * Combo box of distribution (consumption) points: number and description.
 */
public class DistributionPointComboBox extends JABSComboBox {

	private DistributionPointComboModel model;

	private DistributionPointComboBox(DistributionPointComboModel model) {
		super(model);
		this.model = model;
	}

	public static DistributionPointComboBox createComboBox() {
		return new DistributionPointComboBox(new DistributionPointComboModel());
	}

	/**
	 * Lists all distribution points of the department, active or not; none for a department ID
	 * of 0 or less.
	 */
	public void refresh(long departmentID) {
		refresh(departmentID, false);
	}

	public void refresh(long departmentID, boolean onlyActive) {
		ArrayList data = null;
		try {
			if (departmentID > 0) {
				data = ProxyAppServer.getInstance().getCustomerMgr()
						.getAllDistributionPointsPerDepartment(departmentID, onlyActive);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * @param loadMore whether each point comes with its delivery point and cost center
	 */
	public void refresh(long departmentID, boolean onlyActive, boolean loadMore) {
		ArrayList data = null;
		try {
			if (departmentID > 0) {
				data = ProxyAppServer.getInstance().getCustomerMgr()
						.getAllDistributionPointsPerDepartment(departmentID, onlyActive, loadMore);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the distribution points of a department given by the customer's and the department's
	 * numbers.
	 */
	public void refresh(long customerNumber, long departmentNumber) {
		ArrayList data = null;
		try {
			data = ProxyAppServer.getInstance().getCustomerMgr()
					.getAllLinkDistributionPointsForDepartment(customerNumber, departmentNumber);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the distribution points of all departments of the customer.
	 */
	public void refreshForCustomer(long customerID) {
		ArrayList data = null;
		try {
			if (customerID > 0) {
				data = ProxyAppServer.getInstance().getCustomerMgr()
						.getAllDistributionPointsForCustomer(customerID, null);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * @return the model, to fill the list with points the caller already holds
	 */
	public ABSPOTableModel getDistributionPointModel() {
		return model;
	}

	public void setModelData(ArrayList data) {
		model.setDataArray(data);
	}

	/** Lists the given distribution points. */
	public void refresh(ArrayList data) {
		model.setDataArray(data);
	}

	/** Lists only the given distribution point (none for null). */
	public void refresh(DistributionPoint distributionPoint) {
		ArrayList data = new ArrayList();
		if (distributionPoint != null) {
			data.add(distributionPoint);
		}
		model.setDataArray(data);
	}

	/**
	 * Model of the combo: distribution point number and description.
	 */
	public static final class DistributionPointComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof DistributionPoint)) {
				return null;
			}
			DistributionPoint dp = (DistributionPoint) obj;
			switch (col) {
				case 0:
					return new StringAsNumber(String.valueOf(dp.getDistributionPointNumber()));
				case 1:
					return dp.getDescription();
				default:
					return null;
			}
		}
	}
}
