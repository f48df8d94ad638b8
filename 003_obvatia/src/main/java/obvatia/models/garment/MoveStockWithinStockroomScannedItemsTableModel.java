/*
 * Lists scanned UniqueItem objects, one per row, with nine column headers taken in order from
 * COLUMNS through the MoveStockWithinStockroomForm_Res bundle. getValueAt reads codes and
 * descriptions through the item's product, size definition, status and customer, giving null where
 * any of those is missing. getRowID identifies each row by its item's ID.
 */
package obvatia.models.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.UniqueItem;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * The unique items scanned to be moved within a stockroom, one row per item: ID code, product,
 * size, status, customer number and name, product description, size description and status
 * description.
 */
public class MoveStockWithinStockroomScannedItemsTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res");
	/**
	 * Array position is the column index: getColumnName looks up COLUMNS[col], so col must lie in
	 * 0..8 or an ArrayIndexOutOfBoundsException follows.
	 */
	private static final String[] COLUMNS = {"ID_Code", "colProductCode", "colSizeCode", "colStatus",
			"colCustomerNumber", "colCustomerName", "colProductDescription", "colSizeDescription",
			"colStatusDescription"};

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		// Only the customer number column is numeric, and getValueAt boxes it as Long to match.
		return col == 4 ? Long.class : String.class;
	}

	public Object getValueAt(int row, int col) {
		// There is no type check here: every row object must be a non-null UniqueItem, or the cast
		// or the getCustomer call fails.
		UniqueItem ui = (UniqueItem) getObjectAt(row);
		Customer c = ui.getCustomer();
		switch (col) {
		case 0:
			return ui.getPrimaryID();
		case 1:
			return ui.getProduct() == null ? null : ui.getProduct().getCode();
		case 2:
			return ui.getSizeDefinition() == null ? null : ui.getSizeDefinition().getCode();
		case 3:
			return ui.getStatus() == null ? null : ui.getStatus().getCode();
		case 4:
			return c == null ? null : Long.valueOf(c.getNumber());
		case 5:
			return c == null ? null : c.getName();
		case 6:
			return ui.getProduct() == null ? null : ui.getProduct().getDescription();
		case 7:
			return ui.getSizeDefinition() == null ? null : ui.getSizeDefinition().getDescription();
		case 8:
			return ui.getStatus() == null ? null : ui.getStatus().getDescription();
		}
		return null;
	}

	public String getColumnProperty(int col) {
		// No column exposes a property name.
		return null;
	}

	/**
	 * Identifies a row by the ID of its UniqueItem rather than by its position.
	 */
	public long getRowID(int row) {
		return ((UniqueItem) getObjectAt(row)).getID();
	}
}
