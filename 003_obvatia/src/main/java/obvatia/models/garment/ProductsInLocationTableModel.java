package obvatia.models.garment;

import obvatia.bl.garment.ProductPerLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductPerLocation rows: quantity, quantity non unique, size definition id,
 * customer id, customer owned, system user, timestamp.
 */
public class ProductsInLocationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colQuantity");
		case 1:
			return res.getString("colQuantityNonUnique");
		case 2:
			return res.getString("colSizeDefinitionID");
		case 3:
			return res.getString("colCustomerID");
		case 4:
			return res.getString("colCustomerOwned");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 1:
			return Long.class;
		case 2:
			return Long.class;
		case 3:
			return Long.class;
		case 4:
			return Boolean.class;
		case 5:
			return String.class;
		case 6:
			return Timestamp.class;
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
			return productPerLocation.getQuantity();
		case 1:
			return productPerLocation.getQuantityNonUnique();
		case 2:
			return productPerLocation.getSizeDefinitionID();
		case 3:
			return productPerLocation.getCustomerID();
		case 4:
			return productPerLocation.isCustomerOwned();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(productPerLocation.getSystemUserID());
		case 6:
			return productPerLocation.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "quantity";
		case 1:
			return "quantityNonUnique";
		case 2:
			return "sizeDefinitionID";
		case 3:
			return "customerID";
		case 4:
			return "customerOwned";
		default:
			return null;
		}
	}
}
