/*
 * Shows the washing processes in a product's list in four columns: code, description, last saving
 * user and timestamp, with headers from Product_Res. The description is not read here but taken
 * from StockQuantityTableModel.description, so both models show it the same way.
 */
package obvatia.models.product;

import obvatia.bl.product.WashingProcess;
import obvatia.models.garment.StockQuantityTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of WashingProcess rows: code, description in the current language (the two columns of
 * ProductWashingProcessTable), system user, timestamp. It shows the product's own list, in which the
 * picker puts its choice.
 */
public class ProductWashingProcessTableModel extends ABSPOChildTableModel {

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
		// Only column 3 is a Timestamp; every other index, out-of-range ones included, reports
		// String.
		switch (col) {
		case 3:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows that are not washing processes give null before the cast.
		if (!(getObjectAt(row) instanceof WashingProcess)) {
			return null;
		}
		WashingProcess washingProcess = (WashingProcess) getObjectAt(row);
		switch (col) {
		case 0:
			return washingProcess.getCode();
		case 1:
			return StockQuantityTableModel.description(washingProcess);
		case 2:
			// The user ID is turned into a name through the app server proxy on each read.
			return ProxyAppServer.getInstance().getSysUserName(washingProcess.getSystemUserID());
		case 3:
			return washingProcess.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Only code and description carry properties.
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "description";
		default:
			return null;
		}
	}
}
