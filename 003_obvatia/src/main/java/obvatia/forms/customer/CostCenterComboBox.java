/*
 * Combo box of cost centers from the customer manager, loaded either for a whole customer or for
 * one customer and cost center group. refresh remembers the last customer id and, while
 * optimiseCombo is true, skips the reload when asked for that customer again.
 */
package obvatia.forms.customer;

import obvatia.models.customer.CostCenterComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class CostCenterComboBox extends JABSComboBox {

	private CostCenterComboModel ccTableModel;
	/**
	 * -1 marks no customer loaded, so a first refresh with any id above zero goes to the server.
	 */
	private long customerID = -1;
	private boolean optimiseCombo = true; // optimise auto refresh if customer has not been changed

	private CostCenterComboBox(CostCenterComboModel ccTableModel) {
		super(ccTableModel);
		this.ccTableModel = ccTableModel;
	}

	public static CostCenterComboBox createComboBox() {
		CostCenterComboModel ccTableModel = new CostCenterComboModel();
		return new CostCenterComboBox(ccTableModel);
	} 
	
	public void setOptimiseCombo(boolean b) {
		optimiseCombo = b;
	}
	
	public void refreshForCostCenterGroup(long customerID, long costCenterGroupID) {
		// Both ids must be above zero; otherwise the list is emptied without a server call.
		if (!(customerID > 0 && costCenterGroupID > 0)) {
			ccTableModel.setDataArray(new ArrayList());
			return;
		}
		ArrayList cCenters = null;
		try {
			cCenters = ProxyAppServer.getInstance().getCustomerMgr().getAllCostCentersPerCustomerAndCostCenterGroup(customerID, costCenterGroupID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		} finally {
			// finally runs even after the catch returns, so a failed call hands a null list to the
			// model.
			ccTableModel.setDataArray(cCenters);
		}
	}

	public void refresh(long customerID) {
		if (optimiseCombo && this.customerID == customerID) {
			return;
		}
		this.customerID = customerID;
		if (customerID <= 0) {
			ccTableModel.setDataArray(new ArrayList());
			return;
		}
		ArrayList cCenters = null;
		try {
			cCenters = ProxyAppServer.getInstance().getCustomerMgr().getAllCostCentersPerCustomer(customerID);
		} catch (Exception ex) {
			// Resetting the id after a failure lets the next refresh for the same customer retry
			// the server instead of being skipped.
			this.customerID = -1;
			ExceptionHandler.handle(ex);
			return;
		} finally {
			ccTableModel.setDataArray(cCenters);
		}
	} 

}
