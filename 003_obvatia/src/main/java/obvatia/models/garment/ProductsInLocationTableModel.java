package obvatia.models.garment;

import obvatia.bl.garment.ProductPerLocation;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of the ProductPerLocation rows of a stock room location, in the order the server reads them: product code
 * and description, size code and description, grade code, quantity, quantity non unique, customer owned, customer
 * number, out of service (9, by which the table colours the row).
 */
public class ProductsInLocationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colProductDescription");
		case 2:
			return res.getString("colSizeCode");
		case 3:
			return res.getString("colSizeDescription");
		case 4:
			return res.getString("colGradeCode");
		case 5:
			return res.getString("colQuantity");
		case 6:
			return res.getString("colQuantityNonUnique");
		case 7:
			return res.getString("colCustomerOwned");
		case 8:
			return res.getString("colCustomerNumber");
		case 9:
			return res.getString("colOOS");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 5:
		case 6:
		case 8:
			return Long.class;
		case 7:
		case 9:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof ProductPerLocation)) {
			return null;
		}
		ProductPerLocation productPerLocation = (ProductPerLocation) getObjectAt(row);
		switch (col) {
		case 0:
			return productPerLocation.getProductCode();
		case 1:
			return productPerLocation.getProductDescription();
		case 2:
			return productPerLocation.getSizeCode();
		case 3:
			return productPerLocation.getSizeDescription();
		case 4:
			return productPerLocation.getQualityGradeCode();
		case 5:
			return productPerLocation.getQuantity();
		case 6:
			return productPerLocation.getQuantityNonUnique();
		case 7:
			return productPerLocation.isCustomerOwned();
		case 8:
			return productPerLocation.getCustomerNumber() > 0 ? productPerLocation.getCustomerNumber() : null;
		case 9:
			return productPerLocation.isOOS();
		default:
			return null;
		}
	}
}
