/*
 * Lays out DTOStandardLocationPerProduct rows over thirteen column indexes, of which only 0 to 4
 * and 10 to 12 carry data. Indexes 5 to 9 have empty headers and null values, and
 * isColumnSuposeToShow hides them. The two constructor arguments decide the remaining visibility:
 * the customer name column follows showCustomer, and the area code column shows only when the
 * setting equals 1. When a nested product, customer or location object is null, its columns yield
 * an empty cell instead of throwing.
 */
package obvatia.models.garment;

import obvatia.dto.garment.DTOStandardLocationPerProduct;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOStandardLocationPerProduct rows, the standard locations of products: product code and description,
 * customer owned, customer name (shown for the customers' products), type of merchandise, then (10 on) the location's
 * row code, location code and area code (shown with the stock room location areas). Columns 5 to 9 are none.
 */
public class StandardLocationProductsDtoTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
	/**
	 * Set once in the constructor; column 3 shows only when this is true.
	 */
	private boolean showCustomer;
	/** the USESTOCKROOMLOCATIONAREA setting the table read */
	private int useStockRoomLocationArea;

	public StandardLocationProductsDtoTableModel(boolean showCustomer, int useStockRoomLocationArea) {
		this.showCustomer = showCustomer;
		this.useStockRoomLocationArea = useStockRoomLocationArea;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		// Columns 3 and 12 are tested before the range rule because both lie inside the otherwise
		// visible ranges.
		if (col == 3) {
			return showCustomer;
		}
		if (col == 12) {
			return useStockRoomLocationArea == 1;
		}
		// E.g. column 4 gives true, column 7 false and column 11 true; indexes 13 and above also
		// pass this test.
		return col < 5 || col >= 10;
	}

	@Override
	public int getColumnCount() {
		return 13;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDtoProductCode");
		case 1:
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colCustomerOwned");
		case 3:
			return res.getString("colDtoCustomerName");
		case 4:
			return res.getString("colProductTypeOfMerchandise");
		case 10:
			return res.getString("colRowCode");
		case 11:
			return res.getString("colLocationCode");
		case 12:
			return res.getString("colAreaCode");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 2 reports Boolean and column 4 Integer, matching isCustomerOwned and
		// getProductTypeOfMerchandise; every other index, the gap columns included, reports
		// String.
		switch (col) {
		case 2:
			return Boolean.class;
		case 4:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows of another type show empty cells.
		if (!(getObjectAt(row) instanceof DTOStandardLocationPerProduct)) {
			return null;
		}
		DTOStandardLocationPerProduct dtoStandardLocationPerProduct = (DTOStandardLocationPerProduct) getObjectAt(row);
		switch (col) {
		case 0:
			// Product, customer and location are tested for null before they are dereferenced, so
			// a missing link gives an empty cell.
			return dtoStandardLocationPerProduct.getDtoProduct() == null
					? null : dtoStandardLocationPerProduct.getDtoProduct().getCode();
		case 1:
			return dtoStandardLocationPerProduct.getDtoProduct() == null
					? null : dtoStandardLocationPerProduct.getDtoProduct().getDescription();
		case 2:
			return dtoStandardLocationPerProduct.isCustomerOwned();
		case 3:
			return dtoStandardLocationPerProduct.getDtoCustomer() == null
					? null : dtoStandardLocationPerProduct.getDtoCustomer().getName();
		case 4:
			return dtoStandardLocationPerProduct.getProductTypeOfMerchandise();
		case 10:
			return dtoStandardLocationPerProduct.getStockRoomLocation() == null
					? null : dtoStandardLocationPerProduct.getStockRoomLocation().getRowCode();
		case 11:
			return dtoStandardLocationPerProduct.getStockRoomLocation() == null
					? null : dtoStandardLocationPerProduct.getStockRoomLocation().getLocationCode();
		case 12:
			return dtoStandardLocationPerProduct.getStockRoomLocation() == null
					? null : dtoStandardLocationPerProduct.getStockRoomLocation().getAreaCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Paths use dot notation into nested objects, e.g. "dtoProduct.code"; columns 1 and 10 to
		// 12 have no property and return null.
		switch (col) {
		case 0:
			return "dtoProduct.code";
		case 2:
			return "customerOwned";
		case 3:
			return "dtoCustomer.name";
		case 4:
			return "productTypeOfMerchandise";
		default:
			return null;
		}
	}
}
