/*
 * Renders InventoryCategoryProduct child rows from the linked product's code and description, the
 * user name and the timestamp. The description comes through StockQuantityTableModel's static
 * helper and the user name through the application server proxy.
 */
package obvatia.models.pwb;

import obvatia.bl.product.Product;
import obvatia.bl.pwb.InventoryCategoryProduct;
import obvatia.models.garment.StockQuantityTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of InventoryCategoryProduct rows: the product's code and its description in the current
 * language (the two columns of ProductsPerInventoryCategoryTable), system user, timestamp.
 */
public class ProductsPerInventoryCategoryTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			// The first two headers use lbl keys of ClientCategories_Res, the last two its col
			// keys.
			return res.getString("lblProductCode");
		case 1:
			return res.getString("lblProductDesc");
		case 2:
			return res.getString("colSystemUser");
		case 3:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		// Only the timestamp column is typed Timestamp; all others are String.
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof InventoryCategoryProduct)) {
			return null;
		}
		InventoryCategoryProduct inventoryCategoryProduct = (InventoryCategoryProduct) getObjectAt(row);
		// The product is fetched once and shared by columns 0 and 1; it may be null, which column
		// 0 checks for.
		Product product = inventoryCategoryProduct.getProduct();
		switch (col) {
		case 0:
			return product == null ? null : product.getCode();
		case 1:
			// The possibly null product is passed as is; the text comes from
			// StockQuantityTableModel rather than from a getter here.
			return StockQuantityTableModel.description(product);
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(inventoryCategoryProduct.getSystemUserID());
		case 3:
			return inventoryCategoryProduct.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Column 1 maps to product.description even though its cell value is produced by the
		// helper in getValueAt.
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "product.description";
		default:
			return null;
		}
	}
}
