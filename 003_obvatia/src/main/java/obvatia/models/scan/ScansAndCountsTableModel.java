/*
 * Shows each ScanAndCount row as four columns, with headers from the
 * ComplenenessCheckScansAndCounts_Res bundle. getColumnName, getColumnClass, getValueAt and
 * getColumnProperty all switch on the same column index, so a column added to one must be added to
 * the others.
 */
package obvatia.models.scan;

import obvatia.bl.scan.ScanAndCount;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of ScanAndCount rows per distribution point: distribution point description,
 * customer name, next delivery date, product unique pool item.
 */
public class ScansAndCountsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ComplenenessCheckScansAndCounts_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDistributionPointDescription");
		case 1:
			return res.getString("colCustomerName");
		case 2:
			return res.getString("colNextDeliveryDate");
		case 3:
			return res.getString("colProductUniquePoolItem");
		default:
			return "";
		}
	}

	/**
	 * The Date and Boolean types let a JTable's default renderers show column 2 as a date and
	 * column 3 as a check box.
	 */
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return Date.class;
		case 3:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Anything other than a ScanAndCount, null included, gives null for every column.
		if (!(getObjectAt(row) instanceof ScanAndCount)) {
			return null;
		}
		ScanAndCount scanAndCount = (ScanAndCount) getObjectAt(row);
		switch (col) {
		case 0:
			return scanAndCount.getDistributionPoint() == null
					? null : scanAndCount.getDistributionPoint().getDescription();
		case 1:
			return scanAndCount.getCustomer() == null ? null : scanAndCount.getCustomer().getName();
		case 2:
			return scanAndCount.getNextDeliveryDate();
		case 3:
			return scanAndCount.isProductUniquePoolItem();
		default:
			return null;
		}
	}

	/**
	 * Each path names the property that the column's value is read from; indexes past 3 give null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "distributionPoint.description";
		case 1:
			return "customer.name";
		case 2:
			return "nextDeliveryDate";
		case 3:
			return "productUniquePoolItem";
		default:
			return null;
		}
	}
}
