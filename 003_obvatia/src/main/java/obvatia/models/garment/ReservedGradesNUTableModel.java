/*
 * Reads each row as a StockReservationPerGrade and shows values reached through its stock
 * definition per item, its first location and its quality grade, with descriptions in the current
 * language. getValueAt casts without a type check, so every row must be a
 * StockReservationPerGrade. isCellEditable returns false for every cell, which makes the table
 * read-only.
 */
package obvatia.models.garment;

import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Read-only table of the grades reserved for a non-unique item: size, row, location, location type,
 * priority, grade, customer related, customer owned and quantity on stock.
 */
public class ReservedGradesNUTableModel extends ABSPOTableModel {

	/**
	 * Static, so the bundle is loaded once for the class and shared by all instances.
	 */
	static ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

	public int getColumnCount() {
		return 9;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0: return res.getString("lblSizeDefinition_Text");
		case 1: return res.getString("lblRow");
		case 2: return res.getString("lblLocation");
		case 3: return res.getString("lblLocationType");
		case 4: return res.getString("lblPriority");
		case 5: return res.getString("titleGrade");
		case 6: return res.getString("lblRelated");
		case 7: return res.getString("lblOwned");
		case 8: return res.getString("lblQty_on_stock");
		default: return "";
		}
	}

	public Class getColumnClass(int col) {
		switch (col) {
		// Priority is declared Integer, but getValueAt may return null for it.
		case 4: return Integer.class;
		case 6:
		case 7: return Boolean.class;
		case 8: return Long.class;
		default: return String.class;
		}
	}

	public Object getValueAt(int row, int col) {
		// The row is cast directly. The language is read once per call and used for both
		// description lookups.
		StockReservationPerGrade srg = (StockReservationPerGrade) getObjectAt(row);
		Language lang = ABSSettings.getCurrentLanguage();
		switch (col) {
		// The size code is read through a chain without null checks, so the stock definition per
		// item and its size definition must both be set.
		case 0: return srg.getStockDefinitionPerItem().getSizeDefinition().getCode();
		// With no first location, the row and location cells show an empty string, while the
		// location type cell shows null.
		case 1: return (srg.getFirstLocation() != null) ? srg.getFirstLocation().getRowCode() : "";
		case 2: return (srg.getFirstLocation() != null) ? srg.getFirstLocation().getLocationCode() : "";
		case 3:
			// Needs both a first location and a location type description in the current language.
			// The location type itself is not checked for null.
			if (srg.getFirstLocation() != null && srg.getFirstLocation().getLocationType().getDescription(lang) != null) {
				return srg.getFirstLocation().getLocationType().getDescription(lang).getDescription();
			}
			return null;
		// A priority of 1000 or more shows as an empty cell. For example, 999 shows 999 and 1000
		// shows nothing.
		case 4: return (srg.getPriority() >= 1000) ? null : srg.getPriority();
		case 5:
			if (srg.getQualityGrade() != null && srg.getQualityGrade().getDescription(lang) != null) {
				return srg.getQualityGrade().getDescription(lang).getDescription();
			}
			return null;
		// Related is true whenever the stock definition per item has a customer, whatever that
		// customer is.
		case 6: return srg.getStockDefinitionPerItem().getCustomer() != null;
		case 7: return srg.getStockDefinitionPerItem().isCustomerOwned();
		// The quantity on stock comes from the reservation itself, not from the stock definition.
		case 8: return srg.getQtyNonUnique();
		default: return null;
		}
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
