/*
 * Feeds a combo with PriceIndex rows in two String columns, code and description, with headings
 * from the PriceIndex_Res bundle.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PriceIndex;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Combo model of PriceIndex rows: code, description.
 * The empty placeholder row shows as empty in every column.
 */
public class PriceIndexComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceIndex_Res");

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Both columns and any out-of-range index report String.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and the superclass's nullValue placeholder are caught before the cast, so the
		// placeholder never has to be a PriceIndex.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		PriceIndex priceIndex = (PriceIndex) getObjectAt(row);
		switch (col) {
		case 0:
			return priceIndex.getCode();
		case 1:
			// The description is read straight from the index, with no language lookup.
			return priceIndex.getDescription();
		default:
			return null;
		}
	}
}
