/*
 * This child-row model's getValueAt casts each row to ProductFinishingMethod. It reads the code,
 * the description via the inherited descriptionOf helper, the user name via the ProxyAppServer
 * singleton, and the timestamp. Headers come from the shared Product_Res bundle. getColumnClass
 * marks column 3 as Timestamp and every other index as String.
 */
package obvatia.models.product;

import obvatia.bl.product.ProductFinishingMethod;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of ProductFinishingMethod rows, a code with descriptions: code, description, system user, timestamp.
 */
public class ProductFinishingMethodTableModel extends ABSPOChildTableModel {

	/**
	 * Transient, so Java serialization leaves it out.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colDescription");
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
		// Rows that are not ProductFinishingMethod objects, null included, give null cells.
		if (!(getObjectAt(row) instanceof ProductFinishingMethod)) {
			return null;
		}
		ProductFinishingMethod productFinishingMethod = (ProductFinishingMethod) getObjectAt(row);
		switch (col) {
		case 0:
			return productFinishingMethod.getCode();
		case 1:
			return descriptionOf(productFinishingMethod);
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(productFinishingMethod.getSystemUserID());
		case 3:
			return productFinishingMethod.getTimestamp();
		default:
			return null;
		}
	}

	/**
	 * Only the code column has a property name; description, user and timestamp return null.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		default:
			return null;
		}
	}
}
