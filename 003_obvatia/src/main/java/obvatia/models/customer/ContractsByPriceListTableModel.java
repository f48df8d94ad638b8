/*
 * Lists ContractPriceList objects in eight read-only columns. getValueAt casts the row object,
 * follows its contract for code and description, and returns the price type, agreed flag, validity
 * dates, user name and timestamp. Headers come from the GeneralPriceList_Res bundle. The
 * price-type column is typed with the radio button group class nested in
 * ContractPricelistTableModel, and JTable looks up renderers and editors by that class.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * The contracts that use a general price list (ContractPriceList rows): contract, price type,
 * agreement and validity.
 */
public class ContractsByPriceListTableModel extends ABSPOTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");

	public int getColumnCount() {
		return 8;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("ContractCode");
		case 1: return res.getString("ContractDescription");
		case 2: return res.getString("colPriceType");
		case 3: return res.getString("colAgreed");
		case 4: return res.getString("colStartDate");
		case 5: return res.getString("colEndDate");
		case 6: return res.getString("colSystemUser");
		case 7: return res.getString("colTimestamp");
		default: return "";
		}
	}

	public Class getColumnClass(int col) {
		switch (col) {
		case 2: return ContractPricelistTableModel.PriceTypeRBBtnGroup.class;
		case 3: return Boolean.class;
		case 4: case 5: return Date.class;
		case 7: return Timestamp.class;
		default: return String.class;
		}
	}

	public Object getValueAt(int row, int col) {
		// A null row yields empty cells; every other row object must be a ContractPriceList for
		// this cast to succeed.
		ContractPriceList cpl = (ContractPriceList) getObjectAt(row);
		if (cpl == null) {
			return null;
		}
		switch (col) {
		// A price list row without a contract shows empty code and description cells.
		case 0: return cpl.getContract() == null ? null : cpl.getContract().getCode();
		case 1: return cpl.getContract() == null ? null : cpl.getContract().getDescription();
		// The cast makes the cell an Integer, whatever numeric type the getter returns.
		case 2: return (int) cpl.getPriceType();
		case 3: return cpl.isAgreed();
		case 4: return cpl.getStartDate();
		// The end date shows only when it is set and differs from ABSUtil's maximum date. For
		// example, an end date equal to getABSMaxDate() gives an empty cell, the same as a null
		// end date.
		case 5: return (cpl.getEndDate() != null && ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), cpl.getEndDate()) != 0)
				? cpl.getEndDate() : null;
		case 6: return ProxyAppServer.getInstance().getSysUserName(cpl.getSystemUserID());
		case 7: return cpl.getTimestamp();
		default: return null;
		}
	}

	public boolean isCellEditable(int row, int column) {
		// Every cell is read-only, whatever the row or column.
		return false;
	}
}
