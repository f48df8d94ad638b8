/*
 * Shows, read-only, the purchase order lines checked in for one product, size and grade: the order
 * number, two flags and up to three modification codes. COLUMNS and CLASSES are indexed together
 * and must keep the same order.
 */
package obvatia.models.garment;

import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The purchase order lines checked in for a product, size and grade at a check-in location.
 */
public class CheckinMonitorProductDetailsTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CheckinMonitor_Res");
	private static final String[] COLUMNS = {"colPurchaseOrderNumber", "colUniqueItem", "colPrewashedBySupplier",
			"colModification1", "colModification2", "colModification3"};
	private static final Class[] CLASSES = {Long.class, Boolean.class, Boolean.class, String.class, String.class,
			String.class};

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		return CLASSES[col];
	}

	public Object getValueAt(int row, int col) {
		DTOPurchaseOrderInformation info = (DTOPurchaseOrderInformation) getObjectAt(row);
		switch (col) {
		case 0: return info.getPurchaseOrderNumber();
		case 1: return info.isUniqueItem();
		case 2: return info.isPrewashedBySupplier();
		// Each modification column shows the code of that modification, or an empty cell when the
		// line has none.
		case 3: return info.getModification1() == null ? null : info.getModification1().getCode();
		case 4: return info.getModification2() == null ? null : info.getModification2().getCode();
		// Column 5 and any higher index show the third modification.
		default: return info.getModification3() == null ? null : info.getModification3().getCode();
		}
	}
}
