/*
 * Shows ProdSizeAggSupplProdSize rows in four columns, with headers from the ModelsPerSupplier_Res
 * bundle. The columns are the code of the linked product, the code of the linked size, the name of
 * the system user who saved the row and its timestamp. getValueAt and getColumnProperty use the
 * same indices, and getColumnProperty gives dotted paths into the nested product and size for the
 * first two columns only.
 */
package obvatia.models.product;

import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProdSizeAggSupplProdSize rows: product code, size code, system user, timestamp.
 */
public class AggLaundryProductsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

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
			return res.getString("colSizeCode");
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
		// Null or other row types give null.
		if (!(getObjectAt(row) instanceof ProdSizeAggSupplProdSize)) {
			return null;
		}
		ProdSizeAggSupplProdSize prodSizeAggSupplProdSize = (ProdSizeAggSupplProdSize) getObjectAt(row);
		switch (col) {
		case 0:
			// A row without a product, or below without a size, shows an empty cell instead of
			// throwing.
			return prodSizeAggSupplProdSize.getProduct() == null
					? null : prodSizeAggSupplProdSize.getProduct().getCode();
		case 1:
			return prodSizeAggSupplProdSize.getSize() == null
					? null : prodSizeAggSupplProdSize.getSize().getCode();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(prodSizeAggSupplProdSize.getSystemUserID());
		case 3:
			return prodSizeAggSupplProdSize.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "size.code";
		default:
			return null;
		}
	}
}
