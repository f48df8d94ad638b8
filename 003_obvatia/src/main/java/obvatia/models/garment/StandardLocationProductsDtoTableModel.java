package obvatia.models.garment;

import obvatia.dto.garment.DTOStandardLocationPerProduct;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOStandardLocationPerProduct rows: customer owned, dto product code, product
 * type of merchandise, dto customer name.
 */
public class StandardLocationProductsDtoTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");
	private boolean showCustomer;
	/** the USESTOCKROOMLOCATIONAREA setting the table read */
	private int useStockRoomLocationArea;

	public StandardLocationProductsDtoTableModel(boolean showCustomer, int useStockRoomLocationArea) {
		this.showCustomer = showCustomer;
		this.useStockRoomLocationArea = useStockRoomLocationArea;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		return col != 3 || showCustomer;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerOwned");
		case 1:
			return res.getString("colDtoProductCode");
		case 2:
			return res.getString("colProductTypeOfMerchandise");
		case 3:
			return res.getString("colDtoCustomerName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Boolean.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTOStandardLocationPerProduct)) {
			return null;
		}
		DTOStandardLocationPerProduct dtoStandardLocationPerProduct = (DTOStandardLocationPerProduct) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoStandardLocationPerProduct.isCustomerOwned();
		case 1:
			return dtoStandardLocationPerProduct.getDtoProduct() == null
					? null : dtoStandardLocationPerProduct.getDtoProduct().getCode();
		case 2:
			return dtoStandardLocationPerProduct.getProductTypeOfMerchandise();
		case 3:
			return dtoStandardLocationPerProduct.getDtoCustomer() == null
					? null : dtoStandardLocationPerProduct.getDtoCustomer().getName();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customerOwned";
		case 1:
			return "dtoProduct.code";
		case 2:
			return "productTypeOfMerchandise";
		case 3:
			return "dtoCustomer.name";
		default:
			return null;
		}
	}
}
