/*
 * Presents UniqueItem rows in eleven column slots, with headers from the StockCorrectionUnique_Res
 * bundle. Index 9 is reported as not to be shown and has no header, no value and only the default
 * String class. Index 10 carries the out-of-service flag, which only pool items can set. The
 * indexes stay the same across the name, class, value and property switches, so the gap at 9 must
 * be kept when columns are added or moved.
 */
package obvatia.models.garment;

import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of the UniqueItem rows on a stock location of the stock correction: ID code, scanned in the correction,
 * batch number, washes, last scan date, related customer name, customer owned, business unit code, stay change date and
 * (10) out of service, by which the table colours the row. Column 9 is none.
 */
public class UniqueItemsOnStockLocationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrectionUnique_Res");

	@Override
	public int getColumnCount() {
		// The count includes index 9 although it is never shown, so ten columns are shown while
		// the last index is still 10.
		return 11;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col != 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPrimaryID");
		case 1:
			return res.getString("colScannedCorrection");
		case 2:
			return res.getString("colBatchNumber");
		case 3:
			return res.getString("colWashesTotal");
		case 4:
			return res.getString("colLastScanDate");
		case 5:
			return res.getString("colCustomerName");
		case 6:
			return res.getString("colCustomerOwned");
		case 7:
			return res.getString("colBusinessUnitCode");
		case 8:
			return res.getString("colStayChangeDate");
		case 10:
			return res.getString("colOOS");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 1, 6 and 10 are Boolean, which a default JTable draws as check boxes. Column 4
		// is a Timestamp, while column 8 is a plain Date.
		switch (col) {
		case 1:
			return Boolean.class;
		case 3:
			return Integer.class;
		case 4:
			return Timestamp.class;
		case 6:
			return Boolean.class;
		case 8:
			return Date.class;
		case 10:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not a UniqueItem, null included, give empty cells.
		if (!(getObjectAt(row) instanceof UniqueItem)) {
			return null;
		}
		UniqueItem uniqueItem = (UniqueItem) getObjectAt(row);
		switch (col) {
		case 0:
			return uniqueItem.getPrimaryID();
		case 1:
			return uniqueItem.isScannedCorrection();
		case 2:
			return uniqueItem.getBatchNumber();
		case 3:
			return uniqueItem.getWashesTotal();
		case 4:
			return uniqueItem.getLastScanDate();
		case 5:
			// The customer name here and the business unit code in column 7 show an empty cell
			// when the item has no related customer or no business unit.
			return uniqueItem.getRelatedCustomer() == null ? null : uniqueItem.getRelatedCustomer().getName();
		case 6:
			return uniqueItem.isCustomerOwned();
		case 7:
			return uniqueItem.getBusinessUnit() == null ? null : uniqueItem.getBusinessUnit().getCode();
		case 8:
			return uniqueItem.getStayChangeDate();
		case 10:
			// Only a UniqueItemPool can be out of service; any other UniqueItem reports false, so
			// this cell is never null for an item row.
			return uniqueItem instanceof UniqueItemPool && ((UniqueItemPool) uniqueItem).isOOS();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "primaryID";
		case 2:
			return "batchNumber";
		default:
			return null;
		}
	}
}
