/*
 * Combo box of a customer's cost center groups, fetched from the customer manager. Each refresh
 * reloads from the server, and an id of zero or below empties the list. The finally hands whatever
 * was fetched to the model, which is null after a failure.
 */
package obvatia.forms.customer;

import obvatia.models.customer.CostCenterGroupComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class CostCenterGroupComboBox extends JABSComboBox {


	private CostCenterGroupComboModel ccTableModel;
	private long customerID = -1;
	private boolean optimiseCombo = true;

	private CostCenterGroupComboBox(CostCenterGroupComboModel ccTableModel) {
		super(ccTableModel);
		this.ccTableModel = ccTableModel;
	}

	public static CostCenterGroupComboBox createComboBox() {
		CostCenterGroupComboModel ccTableModel = new CostCenterGroupComboModel();
		return new CostCenterGroupComboBox(ccTableModel);
	}

	public void setOptimiseCombo(boolean b) {
		optimiseCombo = b;
	}
	
	/**
	 * Refresh the cost center group list according to the passed customer id.
	 */
	public void refresh(long customerID) {
		// The id is stored before it is checked, so it records the last request even when the list
		// ends up emptied.
		this.customerID = customerID;
		if (customerID <= 0) {
			ccTableModel.setDataArray(new ArrayList());
			return;
		}
		ArrayList cCenters = null;
		try {
			cCenters = ProxyAppServer.getInstance().getCustomerMgr().getAllCostCenterGroupsPerCustomer(customerID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		} finally {
			ccTableModel.setDataArray(cCenters);
		}
	} // refresh

}
