/*
 * Shows the stock quantities of a stock correction in seventeen columns drawn from three sources:
 * the stock room location, the stock definition per item reached through the reservation per
 * grade, and the quantity object itself. Only the counted quantity in column 14 is editable;
 * setValueAt writes it into the StockQuantity and notifies listeners that the row changed.
 * Descriptions go through the static description helper, which picks the text in the current
 * language. Any missing link in these chains yields an empty cell instead of an exception.
 */
package obvatia.models.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Table model of the StockQuantity rows of a stock room's stock correction: the location's row code, location code,
 * picking sequence and area code, the product's code and description, the size's code and description, the grade's
 * code and description, the customer's number and name, qty non unique, qty unique, qty counted (the one the user
 * counts), stock difference, date counted.
 */
public class StockQuantityTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrection_Res");

	public StockQuantityTableModel() {
		super();
	}

	/**
	 * Starts the model with the given row objects, passed on to the parent.
	 */
	public StockQuantityTableModel(ArrayList objects) {
		super(objects);
	}

	/** the model of the given table: it shows the table's rows */
	public StockQuantityTableModel(obvatia.swing.JABSTablePanel table) {
		super();
	}

	@Override
	public int getColumnCount() {
		return 17;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colRowCode");
		case 1:
			return res.getString("colLocationCode");
		case 2:
			return res.getString("colPickingSequence");
		case 3:
			return res.getString("colAreaCode");
		case 4:
			return res.getString("colProductCode");
		case 5:
			return res.getString("colProductDescription");
		case 6:
			return res.getString("colSizeCode");
		case 7:
			return res.getString("colSizeDescription");
		case 8:
			return res.getString("colGradeCode");
		case 9:
			return res.getString("colGradeDescription");
		case 10:
			return res.getString("colCustomerNumber");
		case 11:
			return res.getString("colCustomerName");
		case 12:
			return res.getString("colQtyNonUnique");
		case 13:
			return res.getString("colQtyUnique");
		case 14:
			return res.getString("colQtyCounted");
		case 15:
			return res.getString("colStockDifference");
		case 16:
			return res.getString("colDateCounted");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Picking sequence is Integer; customer number and the four quantity columns (12 to 15)
		// are Long; date counted is Timestamp; everything else, including out-of-range indexes, is
		// String.
		switch (col) {
		case 2:
			return Integer.class;
		case 10:
		case 12:
		case 13:
		case 14:
		case 15:
			return Long.class;
		case 16:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the qty counted column can be edited, on every row.
		return col == 14;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows of another type show empty cells.
		if (!(getObjectAt(row) instanceof StockQuantity)) {
			return null;
		}
		StockQuantity stockQuantity = (StockQuantity) getObjectAt(row);
		// Resolved once per call; item is null when the reservation per grade is missing, and
		// every item-based column tests it.
		StockDefinitionPerItem item = stockQuantity.getStockReservationPerGrade() == null
				? null : stockQuantity.getStockReservationPerGrade().getStockDefinitionPerItem();
		switch (col) {
		case 0:
			return stockQuantity.getStockRoomLocation() == null ? null : stockQuantity.getStockRoomLocation().getRowCode();
		case 1:
			return stockQuantity.getStockRoomLocation() == null ? null : stockQuantity.getStockRoomLocation().getLocationCode();
		case 2:
			// All four location columns return null when the quantity has no stock room location.
			return stockQuantity.getStockRoomLocation() == null ? null : stockQuantity.getStockRoomLocation().getPickingSequence();
		case 3:
			return stockQuantity.getStockRoomLocation() == null ? null : stockQuantity.getStockRoomLocation().getAreaCode();
		case 4:
			return item == null || item.getProduct() == null ? null : item.getProduct().getCode();
		case 5:
			// description handles a null product itself, so only item is tested here.
			return item == null ? null : description(item.getProduct());
		case 6:
			return item == null || item.getSizeDefinition() == null ? null : item.getSizeDefinition().getCode();
		case 7:
			return item == null ? null : description(item.getSizeDefinition());
		case 8:
			// The grade is read from the reservation per grade directly, not through the item.
			return stockQuantity.getStockReservationPerGrade() == null || stockQuantity.getStockReservationPerGrade().getQualityGrade() == null
					? null : stockQuantity.getStockReservationPerGrade().getQualityGrade().getCode();
		case 9:
			return stockQuantity.getStockReservationPerGrade() == null
					? null : description(stockQuantity.getStockReservationPerGrade().getQualityGrade());
		case 10:
			return item == null || item.getCustomer() == null ? null : item.getCustomer().getNumber();
		case 11:
			return item == null || item.getCustomer() == null ? null : item.getCustomer().getName();
		case 12:
			// Quantities are passed through as stored; the difference in column 15 is read from
			// the object, not computed here.
			return stockQuantity.getQtyNonUnique();
		case 13:
			return stockQuantity.getQtyUnique();
		case 14:
			return stockQuantity.getQtyCounted();
		case 15:
			return stockQuantity.getStockDifference();
		case 16:
			return stockQuantity.getDateCounted();
		default:
			return null;
		}
	}

	/** @return the description of the object in the current language, null for none */
	public static String description(PersistentObjectDesc po) {
		// A null object, or one with no description in the current language, gives null; the
		// description is looked up twice.
		return po == null || po.getDescription(ABSSettings.getCurrentLanguage()) == null
				? null : po.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
	}

	/** The counted quantity typed in the row. */
	@Override
	public void setValueAt(Object value, int row, int col) {
		StockQuantity stockQuantity = (StockQuantity) getObjectAt(row);
		// Edits to any column other than 14, or to a null row, are ignored.
		if (col != 14 || stockQuantity == null) {
			return;
		}
		// Any Number is accepted and narrowed to its long value, e.g. an Integer 5 or a Double 5.7
		// both become 5; null clears the count.
		stockQuantity.setQtyCounted(value == null ? null : Long.valueOf(((Number) value).longValue()));
		// Notifies listeners that only this row changed.
		fireTableRowsUpdated(row, row);
	}

	@Override
	public String getColumnProperty(int col) {
		// Only the quantity and date columns have property names; the location, product, size,
		// grade and customer columns return null.
		switch (col) {
		case 12:
			return "qtyNonUnique";
		case 13:
			return "qtyUnique";
		case 14:
			return "qtyCounted";
		case 15:
			return "stockDifference";
		case 16:
			return "dateCounted";
		default:
			return null;
		}
	}
}
