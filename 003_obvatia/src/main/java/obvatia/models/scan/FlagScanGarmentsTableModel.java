/*
 * Shows unique items scanned for flagging in fifteen columns. getValueAt reads the IDs, last scan
 * date and wash and repair totals from the UniqueItem. It takes codes, numbers and descriptions
 * from the item's product, size, customer, department, status and stay, and desc fetches
 * descriptions in the current user's language. Header texts come from resource keys built from the
 * column index. Customer and department numbers are turned into strings, so every column except 12
 * to 14 is a String.
 */
package obvatia.models.scan;

import obvatia.bl.scan.UniqueItem;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Garments scanned for flagging, one unique item a row.
 */
public class FlagScanGarmentsTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("FlagScan_Res");

	public int getColumnCount() {
		return 15;
	}

	/**
	 * Gives the description in the current language, or null when the object is null or has no
	 * description in that language.
	 */
	private static String desc(obvatia.bl.PersistentObjectDesc po) {
		return po == null || po.getDescription(ABSSettings.getCurrentLanguage()) == null ? null
				: po.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
	}

	public Object getValueAt(int row, int col) {
		// The cast assumes every row object is a UniqueItem, and a null row gives empty cells.
		UniqueItem ui = (UniqueItem) getObjectAt(row);
		if (ui == null) {
			return null;
		}
		switch (col) {
		case 0: return ui.getPrimaryID();
		case 1: return ui.getSecondaryID();
		case 2: return ui.getProduct() == null ? null : ui.getProduct().getCode();
		case 3: return desc(ui.getProduct());
		case 4: return ui.getSizeDefinition() == null ? null : ui.getSizeDefinition().getCode();
		// String.valueOf makes the number match the String class declared for this column; column
		// 7 does the same.
		case 5: return ui.getCustomer() == null ? null : String.valueOf(ui.getCustomer().getNumber());
		case 6: return ui.getCustomer() == null ? null : ui.getCustomer().getName();
		case 7: return ui.getDepartment() == null ? null : String.valueOf(ui.getDepartment().getNumber());
		case 8: return ui.getDepartment() == null ? null : ui.getDepartment().getDescription();
		case 9: return ui.getStatus() == null ? null : ui.getStatus().getCode();
		case 10: return desc(ui.getStatus());
		case 11: return ui.getStay() == null ? null : ui.getStay().getCode();
		case 12: return ui.getLastScanDate();
		case 13: return ui.getWashesTotal();
		case 14: return ui.getRepairsTotal();
		default: return null;
		}
	}

	public String getColumnName(int col) {
		// The key is "col" plus the index, so column 3 reads "col3"; the bundle needs one key for
		// each of "col0" to "col14".
		return res.getString("col" + col);
	}

	public Class getColumnClass(int col) {
		switch (col) {
		case 12: return Timestamp.class;
		case 13: case 14: return Integer.class;
		default: return String.class;
		}
	}
}
