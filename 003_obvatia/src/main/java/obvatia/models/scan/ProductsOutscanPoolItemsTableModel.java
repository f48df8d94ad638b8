/*
 * Turns each row's ScanAndCount into nine display values for the outscan table: what identifies
 * the line (product, description, customer, distribution point, next delivery date, unique pool
 * item flag), followed by three quantities. Headers come from the OutscanForm_Res bundle.
 * getColumnClass types the last five columns, so the table can show dates, flags and numbers by
 * type.
 */
package obvatia.models.scan;

import obvatia.bl.scan.ScanAndCount;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Products of the pool items to outscan, one ScanAndCount a row: what was scanned, what was
 * counted and what is still missing.
 */
public class ProductsOutscanPoolItemsTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys colProduct to colToScan name columns 0 to 8; any other index gets an empty header.
	 */
	private final ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanForm_Res");

	public int getColumnCount() {
		return 9;
	}

	/**
	 * A row holding null gives null in every column, and each nested lookup gives null when its
	 * parent object is missing.
	 */
	public Object getValueAt(int row, int col) {
		ScanAndCount sc = (ScanAndCount) getObjectAt(row);
		if (sc == null) {
			return null;
		}
		switch (col) {
		case 0:
			return sc.getProductListPerCustomer() == null ? null : sc.getProductListPerCustomer().getProduct().getCode();
		case 1:
			// The description is read in the current language and is null when there is no product
			// list entry or no description in that language.
			return sc.getProductListPerCustomer() == null
					|| sc.getProductListPerCustomer().getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
					: sc.getProductListPerCustomer().getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 2:
			return sc.getCustomer() == null ? null : sc.getCustomer().getName();
		case 3:
			return sc.getDistributionPoint() == null ? null : sc.getDistributionPoint().getDescription();
		case 4:
			return sc.getNextDeliveryDate();
		case 5:
			return sc.isProductUniquePoolItem();
		case 6:
			return sc.getQuantityScanned();
		case 7:
			return sc.getQuantityCounted();
		case 8:
			// What is still to scan is counted minus scanned, floored at zero: 5 counted and 3
			// scanned gives 2, while 3 counted and 5 scanned gives 0 rather than -2.
			return Math.max(0, sc.getQuantityCounted() - sc.getQuantityScanned());
		default:
			return null;
		}
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colProduct");
		case 1: return res.getString("colDescription");
		case 2: return res.getString("colCustomer");
		case 3: return res.getString("colDistributionPoint");
		case 4: return res.getString("colNextDeliveryDate");
		case 5: return res.getString("colUniquePoolItem");
		case 6: return res.getString("colScanned");
		case 7: return res.getString("colCounted");
		case 8: return res.getString("colToScan");
		default: return "";
		}
	}

	/**
	 * Columns 0 to 3, and any index past 8, fall through to String.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
		case 4: return Date.class;
		case 5: return Boolean.class;
		case 6: case 7: case 8: return Integer.class;
		default: return String.class;
		}
	}
}
