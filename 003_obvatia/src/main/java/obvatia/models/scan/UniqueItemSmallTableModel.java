/*
 * Shows each UniqueItem row in four columns: primary ID, product code, size code and the status
 * description in the current language. Headers come from the ActiveStockLocation_Res bundle.
 */
package obvatia.models.scan;

import obvatia.bl.scan.UniqueItem;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Unique items on an active stock location: ID code, product, size and status.
 */
public class UniqueItemSmallTableModel extends ABSPOTableModel {

	private static final long serialVersionUID = 1L;

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("ActiveStockLocation_Res");

	public int getColumnCount() {
		return 4;
	}

	/**
	 * A null row gives null in every column; any other row is cast to UniqueItem.
	 */
	public Object getValueAt(int row, int col) {
		UniqueItem ui = (UniqueItem) getObjectAt(row);
		if (ui == null) {
			return null;
		}
		switch (col) {
		case 0: return ui.getPrimaryID();
		case 1: return ui.getProduct() == null ? null : ui.getProduct().getCode();
		case 2: return ui.getSizeDefinition() == null ? null : ui.getSizeDefinition().getCode();
		// Null when the item has no status, or when its status has no description in the current
		// language.
		case 3: return ui.getStatus() == null || ui.getStatus().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
				: ui.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default: return null;
		}
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("colIDCode");
		case 1: return res.getString("colProduct");
		case 2: return res.getString("colSize");
		case 3: return res.getString("colStatus");
		default: return "";
		}
	}

	/**
	 * Only column 0 maps to a property, primaryID; the others give null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 0: return "primaryID";
		default: return null;
		}
	}
}
