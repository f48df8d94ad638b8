/*
 * Presents PriceListPerCustomer objects in nine columns: active and inactive dates, four fields of
 * the linked general price list (price type, code, description, usage), the row's own price type,
 * user name and timestamp. Titles come from the PriceListPerCustomer_Res bundle. One index picks
 * title, type and value across three switches. getColumnProperty gives dotted paths such as
 * generalPriceList.code for the linked fields, matching the getter chains in getValueAt.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of PriceListPerCustomer rows: date active, date inactive, general price list price
 * type, general price list code, general price list description, general price list usage, price
 * type, system user, timestamp.
 */
public class ContractCustomerPricelistsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDateActive");
		case 1:
			return res.getString("colDateInactive");
		case 2:
			return res.getString("colGeneralPriceListPriceType");
		case 3:
			return res.getString("colGeneralPriceListCode");
		case 4:
			return res.getString("colGeneralPriceListDescription");
		case 5:
			return res.getString("colGeneralPriceListUsage");
		case 6:
			return res.getString("colPriceType");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The dates use java.util.Date, while the numeric columns 2, 5 and 6 are Integer.
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Date.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PriceListPerCustomer)) {
			return null;
		}
		PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) getObjectAt(row);
		switch (col) {
		case 0:
			return priceListPerCustomer.getDateActive();
		case 1:
			return priceListPerCustomer.getDateInactive();
		// Each of columns 2 to 5 checks the general price list on its own. A row with none shows
		// its dates and own price type but null in those four cells.
		case 2:
			return priceListPerCustomer.getGeneralPriceList() == null
					? null : priceListPerCustomer.getGeneralPriceList().getPriceType();
		case 3:
			return priceListPerCustomer.getGeneralPriceList() == null
					? null : priceListPerCustomer.getGeneralPriceList().getCode();
		case 4:
			return priceListPerCustomer.getGeneralPriceList() == null
					? null : priceListPerCustomer.getGeneralPriceList().getDescription();
		case 5:
			return priceListPerCustomer.getGeneralPriceList() == null
					? null : priceListPerCustomer.getGeneralPriceList().getUsage();
		case 6:
			// Boxes the row's price type as an Integer to match the Integer column class.
			return Integer.valueOf(priceListPerCustomer.getPriceType());
		case 7:
			// The user ID is turned into a name through ProxyAppServer on each read.
			return ProxyAppServer.getInstance().getSysUserName(priceListPerCustomer.getSystemUserID());
		case 8:
			return priceListPerCustomer.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "dateActive";
		case 1:
			return "dateInactive";
		case 2:
			return "generalPriceList.priceType";
		case 3:
			return "generalPriceList.code";
		case 4:
			return "generalPriceList.description";
		case 5:
			return "generalPriceList.usage";
		case 6:
			return "priceType";
		// Columns 7 and 8, user and timestamp, have no property name.
		default:
			return null;
		}
	}
}
