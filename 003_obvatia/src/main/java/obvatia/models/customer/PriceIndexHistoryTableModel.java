/*
 * Lists PriceIndexHistory child rows: a start date, one percentage column per price type, and the
 * system user last. Each child is read through getValueAtColumn.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.customer.PriceIndexHistory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The steps of a price index (child rows of the index): start date, the percentage of each price
 * type, system user.
 */
public class PriceIndexHistoryTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceIndex_Res");

	public int getColumnCount() {
		return 2 + PriceIndex.PRICE_TYPES;
	}

	public String getColumnName(int col) {
		if (col == 0) {
			return res.getString("colStartDate");
		}
		// With, say, three price types there are five columns: 0 is the start date, 1 to 3 are
		// headed priceType1 to priceType3, and 4 is the system user.
		return col <= PriceIndex.PRICE_TYPES ? res.getString("priceType" + col) : res.getString("colSystemUser");
	}

	public Class getColumnClass(int col) {
		return col == 0 ? java.sql.Date.class : col <= PriceIndex.PRICE_TYPES ? Double.class : String.class;
	}

	protected Object getValueAtColumn(IPOChild poChild, int col) {
		PriceIndexHistory pih = (PriceIndexHistory) poChild;
		if (col == 0) {
			return pih.getStartDate();
		}
		// The column number is passed as the price type, so column 1 reads percentage 1.
		return col <= PriceIndex.PRICE_TYPES ? (Object) Double.valueOf(pih.getPercentage(col))
				: ProxyAppServer.getInstance().getSysUserName(pih.getSystemUserID());
	}
}
