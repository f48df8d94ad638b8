package obvatia.models.delivery;

import obvatia.bl.garment.IPOPrice;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of IPOPrice rows: price, start date.
 */
public class DeliveryTermPriceTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryTerm_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPrice");
		case 1:
			return res.getString("colStartDate");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Double.class;
		case 1:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof IPOPrice)) {
			return null;
		}
		IPOPrice ipoPrice = (IPOPrice) getObjectAt(row);
		switch (col) {
		case 0:
			return ipoPrice.getPrice();
		case 1:
			return ipoPrice.getStartDate();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "price";
		case 1:
			return "startDate";
		default:
			return null;
		}
	}
}
