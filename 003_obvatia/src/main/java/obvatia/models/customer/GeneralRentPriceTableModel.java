/*
 * Displays GeneralRentPrice records in thirteen columns with headers from GeneralRentPrice_Res, on
 * the active-child model base. The four switch methods share one column numbering, so changing a
 * column means editing every switch and getColumnCount. Cells come from the record's getters. The
 * finishing method, general price list and product are followed one link to their codes with a
 * null guard, and the system user ID becomes a name at read time.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralRentPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of GeneralRentPrice rows: changes per week, coefficient, creation timestamp,
 * creation user id, end date, finishing method code, general price list code, invoice frequency
 * number, price, priority, product code, system user, timestamp.
 */
public class GeneralRentPriceTableModel extends ABSPOActiveChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralRentPrice_Res");

	@Override
	public int getColumnCount() {
		// Columns 0 to 12; 11 and 12 are the system user and timestamp, which have no property.
		return 13;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colChangesPerWeek");
		case 1:
			return res.getString("colCoefficient");
		case 2:
			return res.getString("colCreationTimestamp");
		case 3:
			return res.getString("colCreationUserID");
		case 4:
			return res.getString("colEndDate");
		case 5:
			return res.getString("colFinishingMethodCode");
		case 6:
			return res.getString("colGeneralPriceListCode");
		case 7:
			return res.getString("colInvoiceFrequencyNumber");
		case 8:
			return res.getString("colPrice");
		case 9:
			return res.getString("colPriority");
		case 10:
			return res.getString("colProductCode");
		case 11:
			return res.getString("colSystemUser");
		case 12:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// Changes per week, invoice frequency number and priority are Integer, while
			// coefficient and price are Double, so a JTable renders them as numbers.
			return Integer.class;
		case 1:
			return Double.class;
		case 2:
			return Timestamp.class;
		case 3:
			// The creation user stays a raw Long ID, unlike column 11, where the system user ID
			// becomes a name.
			return Long.class;
		case 4:
			return Date.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return Integer.class;
		case 8:
			return Double.class;
		case 9:
			return Integer.class;
		case 10:
			return String.class;
		case 11:
			return String.class;
		case 12:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row with no GeneralRentPrice, including null, shows empty cells.
		if (!(getObjectAt(row) instanceof GeneralRentPrice)) {
			return null;
		}
		GeneralRentPrice generalRentPrice = (GeneralRentPrice) getObjectAt(row);
		switch (col) {
		case 0:
			return generalRentPrice.getChangesPerWeek();
		case 1:
			return generalRentPrice.getCoefficient();
		case 2:
			return generalRentPrice.getCreationTimestamp();
		case 3:
			return generalRentPrice.getCreationUserID();
		case 4:
			return generalRentPrice.getEndDate();
		case 5:
			// Each linked object is null-checked before its code is read; a price with no
			// finishing method shows null in column 5 while its other columns still fill.
			return generalRentPrice.getFinishingMethod() == null
					? null : generalRentPrice.getFinishingMethod().getCode();
		case 6:
			return generalRentPrice.getGeneralPriceList() == null
					? null : generalRentPrice.getGeneralPriceList().getCode();
		case 7:
			return generalRentPrice.getInvoiceFrequencyNumber();
		case 8:
			return generalRentPrice.getPrice();
		case 9:
			return generalRentPrice.getPriority();
		case 10:
			return generalRentPrice.getProduct() == null ? null : generalRentPrice.getProduct().getCode();
		case 11:
			// Resolved through the ProxyAppServer singleton on every read.
			return ProxyAppServer.getInstance().getSysUserName(generalRentPrice.getSystemUserID());
		case 12:
			return generalRentPrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "changesPerWeek";
		case 1:
			return "coefficient";
		case 2:
			return "creationTimestamp";
		case 3:
			return "creationUserID";
		case 4:
			return "endDate";
		case 5:
			return "finishingMethod.code";
		case 6:
			return "generalPriceList.code";
		case 7:
			return "invoiceFrequencyNumber";
		case 8:
			return "price";
		case 9:
			return "priority";
		case 10:
			return "product.code";
		// System user and timestamp, like unknown indexes, return null.
		default:
			return null;
		}
	}
}
