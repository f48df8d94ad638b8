/*
 * Shows the sizes a supplier product covers in four columns: the product code, the size definition
 * code, the last saving user's name and the timestamp. It extends the child table model, and its
 * headers come from ProductsPerSupplier_Res.
 */
package obvatia.models.product;

import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductSizePerSupProduct rows: product code, size definition code, system user,
 * timestamp.
 */
public class ProductSizePerSupProductTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colSizeDefinitionCode");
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
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows of any other type give null in every column.
		if (!(getObjectAt(row) instanceof ProductSizePerSupProduct)) {
			return null;
		}
		ProductSizePerSupProduct productSizePerSupProduct = (ProductSizePerSupProduct) getObjectAt(row);
		switch (col) {
		case 0:
			// A row without a product, or without a size definition, shows null in that column.
			return productSizePerSupProduct.getProduct() == null
					? null : productSizePerSupProduct.getProduct().getCode();
		case 1:
			return productSizePerSupProduct.getSizeDefinition() == null
					? null : productSizePerSupProduct.getSizeDefinition().getCode();
		case 2:
			// The user ID is resolved to a name through the app server proxy on each read.
			return ProxyAppServer.getInstance().getSysUserName(productSizePerSupProduct.getSystemUserID());
		case 3:
			return productSizePerSupProduct.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The two codes map to dotted paths into the related objects; the user and timestamp
		// columns return null.
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "sizeDefinition.code";
		default:
			return null;
		}
	}
}
