package obvatia.models.garment;

import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Products of a stockroom, one row (a list of values) per product: product id, a flag whether the
 * product has stock, product code, description, -, model flag, fabric, color and supplier. Shows
 * the product code, its description and the supplier.
 */
public class ProductsInStockCustomerOwnedTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
	private static final String[] COLUMNS = {"colProductCode", "colProductDescription", "Supplier"};
	private static final int[] SLOTS = {2, 3, 8};

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return res.getString(COLUMNS[col]);
	}

	public Class getColumnClass(int col) {
		return String.class;
	}

	public Object getValueAt(int row, int col) {
		return ((ArrayList) getObjectAt(row)).get(SLOTS[col]);
	}

	public String getColumnProperty(int col) {
		return null;
	}

	/** The row's id is its product's id. */
	public long getRowID(int row) {
		Object id = ((ArrayList) getObjectAt(row)).get(0);
		return id == null ? -1 : ((Long) id).longValue();
	}
}
