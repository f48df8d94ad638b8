/*
 * Shows SQItemInCirculation rows in eight columns whose header keys sit in COLUMNS, so the column
 * count follows the array's length. Year-week, distribution point number and description come
 * first, then quantities read straight from each row.
 */
package obvatia.models.customer;

import obvatia.bl.garment.SQItemInCirculation;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The real quantities in circulation of a product list line, per week and distribution point:
 * total and customer-owned circulating inventory, maximum inventory, rented quantity per piece
 * and the items beyond their life time.
 */
public class RealQuantityInCirculationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	/**
	 * The array fixes the column order: the header key at index i belongs to case i in getValueAt
	 * and getColumnClass.
	 */
	private static final String[] COLUMNS = { "colRqicYearWeek", "colRqicDistributionPoint", "colRqicDistributionPointDesc",
			"colRqicTotalCircInv", "colRqicCogCircInv", "colRqicMaxInv", "colRqicQtyRentedPerPiece", "colRqicBeyondLifeTime" };

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		return col >= 0 && col < COLUMNS.length ? res.getString(COLUMNS[col]) : "";
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 3 to 6 fall to the default Double, while column 7, the beyond-life-time count,
		// is Long.
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
		case 2:
			return String.class;
		case 7:
			return Long.class;
		default:
			return Double.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof SQItemInCirculation))
			return null;
		SQItemInCirculation q = (SQItemInCirculation) getObjectAt(row);
		switch (col) {
		case 0:
			return q.getYearWeek();
		case 1:
			// The distribution point number is turned into a String to match the String class
			// declared for column 1; a missing point leaves columns 1 and 2 null.
			return q.getDistributionPoint() == null ? null : String.valueOf(q.getDistributionPoint().getDistributionPointNumber());
		case 2:
			return q.getDistributionPoint() == null ? null : q.getDistributionPoint().getDescription();
		case 3:
			return q.getTotalCircInv();
		case 4:
			return q.getCogCircInv();
		case 5:
			return q.getMaxInv();
		case 6:
			return q.getQtyRentedPerPiece();
		case 7:
			return q.getBeyondLifeTimeCirc();
		default:
			return null;
		}
	}
}
