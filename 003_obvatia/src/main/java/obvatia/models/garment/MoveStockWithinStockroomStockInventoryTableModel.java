package obvatia.models.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the StockQuantity rows of a stock room location whose stock is moved: product, size and grade code,
 * customer number, customer owned, qty non unique (per location, or of the stock definition's grade, see
 * isStoreNonUniquePerLocation), qty unique, qty unique with modifications, the quantity to move (10, the one the user
 * types) and the customer name (11). Columns 8 and 9 are none.
 */
public class MoveStockWithinStockroomStockInventoryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res");
	/** whether the quantity to move (column 10) may be edited */
	private boolean editable;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** @return whether the non-unique quantities are kept per location (else per grade of the stock definition) */
	protected boolean isStoreNonUniquePerLocation() {
		return false;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return editable && col == 10;
	}

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col != 8 && col != 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colSizeCode");
		case 2:
			return res.getString("colGradeCode");
		case 3:
			return res.getString("colCustomerNumber");
		case 4:
			return res.getString("colCustomerOwned");
		case 5:
			return res.getString("colQtyNonUnique");
		case 6:
			return res.getString("colQtyUnique");
		case 7:
			return res.getString("colQtyUniqueWithModifications");
		case 10:
			return res.getString("colQtyToMove");
		case 11:
			return res.getString("colCustomerName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 3:
		case 5:
		case 6:
		case 7:
		case 10:
			return Long.class;
		case 4:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof StockQuantity)) {
			return null;
		}
		StockQuantity stockQuantity = (StockQuantity) getObjectAt(row);
		StockDefinitionPerItem item = stockQuantity.getStockReservationPerGrade() == null
				? null : stockQuantity.getStockReservationPerGrade().getStockDefinitionPerItem();
		switch (col) {
		case 0:
			return item == null || item.getProduct() == null ? null : item.getProduct().getCode();
		case 1:
			return item == null || item.getSizeDefinition() == null ? null : item.getSizeDefinition().getCode();
		case 2:
			return stockQuantity.getStockReservationPerGrade() == null || stockQuantity.getStockReservationPerGrade().getQualityGrade() == null
					? null : stockQuantity.getStockReservationPerGrade().getQualityGrade().getCode();
		case 3:
			return item == null || item.getCustomer() == null ? null : item.getCustomer().getNumber();
		case 4:
			return item == null ? null : item.isCustomerOwned();
		case 5:
			return isStoreNonUniquePerLocation() || stockQuantity.getStockReservationPerGrade() == null
					? stockQuantity.getQtyNonUnique() : stockQuantity.getStockReservationPerGrade().getQtyNonUnique();
		case 6:
			return stockQuantity.getQtyUnique();
		case 7:
			return stockQuantity.getQtyUniqueWithModifications();
		case 10:
			return stockQuantity.getQtyCounted();
		case 11:
			return item == null || item.getCustomer() == null ? null : item.getCustomer().getName();
		default:
			return null;
		}
	}

	/** The quantity to move typed in the row. */
	@Override
	public void setValueAt(Object value, int row, int col) {
		StockQuantity stockQuantity = (StockQuantity) getObjectAt(row);
		if (col != 10 || stockQuantity == null) {
			return;
		}
		stockQuantity.setQtyCounted(value == null ? null : Long.valueOf(((Number) value).longValue()));
		fireTableRowsUpdated(row, row);
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 6:
			return "qtyUnique";
		case 7:
			return "qtyUniqueWithModifications";
		case 10:
			return "qtyCounted";
		default:
			return null;
		}
	}
}
