/*
 * Turns each row object of the base model into four cells. getValueAt first checks that the row is
 * a WearerInvoiceCategoryProduct, then reads the product's code, gets its description through
 * StockQuantityTableModel.description, turns the system user ID into a name through the app server
 * proxy, and returns the timestamp. Column names come from the WearerInvoiceCategory_Res bundle,
 * which the category table model also uses.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WearerInvoiceCategoryProduct;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WearerInvoiceCategoryProduct rows: the product's code and its description in the
 * current language (the two columns of WearerInvoiceCategoryProductTable), system user, timestamp.
 */
public class WearerInvoiceCategoryProductTableModel extends ABSPOTableModel {

	/**
	 * Transient, so the bundle is not written out when the model is serialized.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WearerInvoiceCategory_Res");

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
			return res.getString("colProductDescription");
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
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row also fails this test, so it shows empty in every column.
		if (!(getObjectAt(row) instanceof WearerInvoiceCategoryProduct)) {
			return null;
		}
		WearerInvoiceCategoryProduct wearerInvoiceCategoryProduct = (WearerInvoiceCategoryProduct) getObjectAt(row);
		Product product = wearerInvoiceCategoryProduct.getProduct();
		switch (col) {
		case 0:
			// A row with no product shows no code instead of throwing.
			return product == null ? null : product.getCode();
		case 1:
			return StockQuantityTableModel.description(product);
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(wearerInvoiceCategoryProduct.getSystemUserID());
		case 3:
			return wearerInvoiceCategoryProduct.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Only the two product columns have a property path; the user and timestamp columns return
	 * null.
	 */
	@Override
	public String getColumnProperty(int col) {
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
