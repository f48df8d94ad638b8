package obvatia.models.garment;

import obvatia.bl.garment.ProductPerStock;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Products of a stockroom, one ProductPerStock per product, as the stock room manager lists them:
 * shows the product code, its description and the supplier.
 */
public class ProductsInStockCustomerOwnedTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");
	private static final String[] COLUMNS = {"colProductCode", "colProductDescription", "Supplier"};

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
		ProductPerStock pps = (ProductPerStock) getObjectAt(row);
		switch (col) {
		case 0: return pps.getProductCode();
		case 1: return pps.getProductDescription();
		default: return pps.getSupplierName();
		}
	}

	public String getColumnProperty(int col) {
		return null;
	}

	/** The row's id is its product's id. */
	public long getRowID(int row) {
		return ((ProductPerStock) getObjectAt(row)).getProductID();
	}
}
