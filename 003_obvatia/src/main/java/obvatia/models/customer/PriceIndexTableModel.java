/*
 * Reads PriceIndex rows into two String columns and one Double column per price type. Each
 * percentage cell is evaluated against today's date on every read.
 */
package obvatia.models.customer;

import obvatia.bl.customer.PriceIndex;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the price indexes: code, description and the percentage of each price type in
 * force today.
 */
public class PriceIndexTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PriceIndex_Res");

	@Override
	public int getColumnCount() {
		return 2 + PriceIndex.PRICE_TYPES;
	}

	@Override
	public String getColumnName(int col) {
		// Percentage columns start at 2, so column 2 is price type 1 (priceType1); the history
		// model puts type 1 at column 1.
		return col == 0 ? res.getString("colCode") : col == 1 ? res.getString("colDescription") : res.getString("priceType" + (col - 1));
	}

	@Override
	public Class getColumnClass(int col) {
		return col < 2 ? String.class : Double.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof PriceIndex)) {
			return null;
		}
		PriceIndex priceIndex = (PriceIndex) getObjectAt(row);
		if (col == 0) {
			return priceIndex.getCode();
		}
		if (col == 1) {
			return priceIndex.getDescription();
		}
		// A new date is built on each call, so the value can change when the day changes while the
		// table is open.
		return priceIndex.getActualPercentage(col - 1, new java.sql.Date(System.currentTimeMillis()));
	}

	@Override
	public String getColumnProperty(int col) {
		return col == 0 ? "code" : col == 1 ? "description" : null;
	}
}
