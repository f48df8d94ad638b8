/*
 * Shows an item's stock transactions in eight read-only columns with headers from
 * InquiryStockQuantity_Res. The type column shows the transaction type's description in the
 * current language. The from and to locations are flattened into one row-and-location string by
 * the location helper. The system user ID is resolved to a name through the app server proxy.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransaction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Read-only table of the stock transactions of an item: date, transaction type, reason code,
 * quantity, from and to location, system user and timestamp.
 */
public class StockTransactionsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colTransactionDate");
		case 1: return res.getString("colTransactionType");
		case 2: return res.getString("colReasonCode");
		case 3: return res.getString("colQuantity");
		case 4: return res.getString("colFromLocation");
		case 5: return res.getString("colToLocation");
		case 6: return res.getString("colSystemUser");
		case 7: return res.getString("colTimestamp");
		default: return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Transaction date is Date, quantity Long and timestamp Timestamp; the other columns are
		// String.
		switch (col) {
		case 0: return Date.class;
		case 3: return Long.class;
		case 7: return Timestamp.class;
		default: return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Cast without a type check, so every row must hold a StockTransaction.
		StockTransaction st = (StockTransaction) getObjectAt(row);
		switch (col) {
		case 0:
			return st.getTransactionDate();
		case 1:
			// Null when either the type or its description in the current language is missing.
			if (st.getTransactionType() == null || st.getTransactionType().getDescription(ABSSettings.getCurrentLanguage()) == null)
				return null;
			return st.getTransactionType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			// Only the reason code's code is shown; a transaction without one gives an empty cell.
			return st.getReasoncode() != null ? st.getReasoncode().getCode() : null;
		case 3:
			return st.getQuantity();
		case 4:
			return location(st.getFromStockRoomLocation());
		case 5:
			return location(st.getToStockRoomLocation());
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(st.getSystemUserID());
		case 7:
			return st.getTimestamp();
		default:
			return null;
		}
	}

	/** Row and location code, for example "A 12". */
	private static String location(StockRoomLocation srl) {
		// No location gives an empty cell rather than a blank string.
		if (srl == null)
			return null;
		// Each missing part becomes an empty string: row "A" with no location code gives "A ", and
		// both parts missing give a single space.
		return (srl.getRowCode() == null ? "" : srl.getRowCode()) + " " + (srl.getLocationCode() == null ? "" : srl.getLocationCode());
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Every cell refuses edits.
		return false;
	}
}
