/*
 * Shows CustomerSpecialChargePrice rows in seven columns. The header of the price column depends
 * on a flag that says whether the charge is a fixed amount or a percentage. The flag is set by a
 * constructor or by setIsFixedAmount, and the setter tells listening views to rebuild their
 * columns. Headers come from CustomerSpecialCharges_Res. Property paths cover the first five
 * columns. Rows of any other type show as empty.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of CustomerSpecialChargePrice rows: start date, general price list code, price,
 * priority, volume, system user, timestamp.
 */
public class GenericSpecialChargePriceTableModel extends ABSPOTableModel {

	/**
	 * The field is transient, so the bundle is not serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerSpecialCharges_Res");

	/** whether the special charge is a fixed amount; otherwise its price is a percentage */
	private boolean isFixedAmount = true;

	/**
	 * The no-argument constructor keeps the flag's default of true, so column 2 starts with the
	 * colPrice header.
	 */
	public GenericSpecialChargePriceTableModel() {
	}

	/**
	 * Passing false here heads column 2 with colPercentage from the start. No event is needed
	 * because the model has no views yet.
	 */
	public GenericSpecialChargePriceTableModel(boolean isFixedAmount) {
		this.isFixedAmount = isFixedAmount;
	}

	/** the price column is named after the kind of charge */
	public void setIsFixedAmount(boolean isFixedAmount) {
		this.isFixedAmount = isFixedAmount;
		// Only the header of column 2 depends on the flag. A structure change is fired so that
		// views read the column names again. Without it, a shown table would keep the old header.
		fireTableStructureChanged();
	}

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colStartDate");
		case 1:
			return res.getString("colGeneralPriceListCode");
		case 2:
			// With the flag true the key is colPrice, and with false it is colPercentage. The
			// column class stays Double in both cases.
			return res.getString(isFixedAmount ? "colPrice" : "colPercentage");
		case 3:
			return res.getString("colPriority");
		case 4:
			return res.getString("colVolume");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return String.class;
		case 2:
			return Double.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows of other types give null in every column.
		if (!(getObjectAt(row) instanceof CustomerSpecialChargePrice)) {
			return null;
		}
		CustomerSpecialChargePrice customerSpecialChargePrice = (CustomerSpecialChargePrice) getObjectAt(row);
		switch (col) {
		case 0:
			return customerSpecialChargePrice.getStartDate();
		case 1:
			// A price with no general price list shows an empty code.
			return customerSpecialChargePrice.getGeneralPriceList() == null
					? null : customerSpecialChargePrice.getGeneralPriceList().getCode();
		case 2:
			// The same getter fills this column for either kind of charge. Only its header changes
			// with the flag.
			return customerSpecialChargePrice.getPrice();
		case 3:
			return customerSpecialChargePrice.getPriority();
		case 4:
			return customerSpecialChargePrice.getVolume();
		case 5:
			// The name is fetched through the app server proxy on each read.
			return ProxyAppServer.getInstance().getSysUserName(customerSpecialChargePrice.getSystemUserID());
		case 6:
			return customerSpecialChargePrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "startDate";
		case 1:
			return "generalPriceList.code";
		case 2:
			return "price";
		case 3:
			return "priority";
		case 4:
			return "volume";
		// Columns 5 and 6, the system user and the timestamp, have no property path.
		default:
			return null;
		}
	}
}
