/*
 * Lists the customers linked to a contract, one ContractCustomer per row. There are twelve
 * columns, covering customer data, link dates, the audit user and time, business unit, brand,
 * install date and QM. Column visibility is worked out on every isColumnSuposeToShow call by
 * asking the app server for the brand module and the settlement setting. A missing customer shows
 * null, or an empty string, in the customer columns.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class ContractCustomersTableModel extends ABSPOActiveChildTableModel {

	/**
	 * Package-private and loaded per instance.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	public ContractCustomersTableModel() {
		super();
	}

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return res.getString("ccCustomerNumber");
		case 1:
			return res.getString("ccName");
		case 2:
			return res.getString("ccStartDate");
		case 3:
			return res.getString("ccEndDate");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("ccTimestamp");
		case 6:
			return res.getString("colBuCode");
		case 7:
			return res.getString("colBrandCode");
		case 8:
			return res.getString("colBrandDescription");
		case 9:
			return res.getString("colInstallDate");
		case 10:
			return res.getString("colQMCode");
		case 11:
			return res.getString("colQMDescription");
		default:
			return "";
		}
	}

	/**
	 * Columns 1, 4, 10 and 11 take the String default.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Long.class; // customer number
		case 2:
			return Date.class; // start date
		case 3:
			return Date.class; // end date
		case 5:
			return Timestamp.class; // timestamp
		case 6:
			return String.class; // Bu Code
		case 7:
			return String.class;// Brand Code
		case 8:
			return String.class; // Brand Description
		case 9:
			return Date.class; // Install Date
		default:
			return String.class;
		}
	}

	protected Object getValueAtColumn(IPOChild poChild, int columnIndex) {
		ContractCustomer cc = (ContractCustomer) poChild;
		switch (columnIndex) {
		case 0:
			// The customer number is boxed as a Long to match column 0's class; with no customer
			// the cell is null, while the name column shows an empty string.
			return cc.getCustomer() != null ? Long.valueOf(cc.getCustomer().getNumber()) : null;
		case 1:
			return cc.getCustomer() != null ? cc.getCustomer().getName() : "";
		case 2:
			return cc.getStartDateCustomerContract();
		case 3:
			return cc.getEndDateCustomerContract();
		case 4:
			// The system user ID is resolved to a name through the app server on each read.
			return ProxyAppServer.getInstance().getSysUserName(cc.getSystemUserID());
		case 5:
			return cc.getTimestamp();
		case 6:
			// An empty string shows when either the customer or its default business unit is
			// missing.
			return (cc.getCustomer() != null && cc.getCustomer().getDefaultBU() != null) ? cc.getCustomer().getDefaultBU().getCode()
					: "";
		case 7:
			return cc.getBrandCode();
		case 8:
			return cc.getBrandDescription();
		case 9:
			return cc.getInstallDate();
		case 10:

			return cc.getQmCode();

		case 11:
			return cc.getQmDescription();
		default:
			return null;
		}

	}

	/**
	 * Makes two app server queries on every call, with nothing cached. Any failure is treated as
	 * false without being reported, which hides the brand columns (7 and 8) or the install date
	 * column (9).
	 */
	@Override
	public boolean isColumnSuposeToShow(int col) {

		boolean hasContractManagementBrand;
		try {
			hasContractManagementBrand = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENTBRAND");
		} catch (Exception e) {
			hasContractManagementBrand = false;
		}

		boolean isSettlementActive;
		try {
			isSettlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
		} catch (Exception e) {
			isSettlementActive = false;
		}

		// Brand code and description show only when the brand module is present for the current
		// plant.
		if (col == 7 || col == 8)
			if (!hasContractManagementBrand)
				return false;
		if(col == 9 && !isSettlementActive)
			return false;

		return true;
	}

}
