/*
 * Shows GeneralSalesPrice rows in six columns: volume, product code, size definition code,
 * creation timestamp, system user and timestamp. Headers come from the GeneralSalesPrice_Res
 * bundle. Each cell is read from the row object, and linked codes sit behind null checks.
 * getColumnProperty gives paths for the first four columns only. A non-GeneralSalesPrice row shows
 * as empty.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of GeneralSalesPrice rows: volume, product code, size definition code, creation
 * timestamp, system user, timestamp.
 */
public class GeneralSalesPriceTableModel extends ABSPOActiveChildTableModel {

	/**
	 * The field is transient, so the bundle stays out of serialized state.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralSalesPrice_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colVolume");
		case 1:
			return res.getString("colProductCode");
		case 2:
			return res.getString("colSizeDefinitionCode");
		case 3:
			return res.getString("colCreationTimestamp");
		case 4:
			return res.getString("colSystemUser");
		case 5:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// The volume column is declared as Integer.
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Timestamp.class;
		case 4:
			return String.class;
		case 5:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null row or a row of another type yields null in each column.
		if (!(getObjectAt(row) instanceof GeneralSalesPrice)) {
			return null;
		}
		GeneralSalesPrice generalSalesPrice = (GeneralSalesPrice) getObjectAt(row);
		switch (col) {
		case 0:
			return generalSalesPrice.getVolume();
		case 1:
			// A missing product gives an empty cell instead of a NullPointerException.
			return generalSalesPrice.getProduct() == null ? null : generalSalesPrice.getProduct().getCode();
		case 2:
			return generalSalesPrice.getSizeDefinition() == null
					? null : generalSalesPrice.getSizeDefinition().getCode();
		case 3:
			return generalSalesPrice.getCreationTimestamp();
		case 4:
			// The user id is resolved to a name through the app server proxy each time the cell is
			// read; the model stores no names.
			return ProxyAppServer.getInstance().getSysUserName(generalSalesPrice.getSystemUserID());
		case 5:
			return generalSalesPrice.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "volume";
		case 1:
			// The dotted path names the code of the linked product.
			return "product.code";
		case 2:
			return "sizeDefinition.code";
		case 3:
			return "creationTimestamp";
		// The system user and timestamp columns have no property path.
		default:
			return null;
		}
	}
}
