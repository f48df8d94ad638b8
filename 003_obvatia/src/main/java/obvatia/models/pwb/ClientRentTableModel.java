/*
 * Presents ClientRentAdjustmentView objects as seven columns: the product, size definition and
 * finishing method codes, then quantity, adjustment date, saving user and timestamp. Labels come
 * from the Client_Res bundle, and all four switch methods use the indices 0 to 6.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ClientRentAdjustmentView rows: product code, size definition code, finishing
 * method code, quantity, adjustment date, system user, timestamp.
 */
public class ClientRentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");

	@Override
	public int getColumnCount() {
		return 7;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colProductCode");
		case 1:
			return res.getString("colSizeDefinitionCode");
		case 2:
			return res.getString("colFinishingMethodCode");
		case 3:
			return res.getString("colQuantity");
		case 4:
			return res.getString("colAdjustmentDate");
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
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return Integer.class;
		case 4:
			// The adjustment date is declared as java.util.Date, while the timestamp in column 6
			// is declared as java.sql.Timestamp.
			return Date.class;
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
		// Rows that are not ClientRentAdjustmentView objects, null included, show as null in each
		// column.
		if (!(getObjectAt(row) instanceof ClientRentAdjustmentView)) {
			return null;
		}
		ClientRentAdjustmentView clientRentAdjustmentView = (ClientRentAdjustmentView) getObjectAt(row);
		switch (col) {
		case 0:
			// Product, size definition and finishing method are each checked for null on their
			// own, so one missing reference empties only its own column.
			return clientRentAdjustmentView.getProduct() == null
					? null : clientRentAdjustmentView.getProduct().getCode();
		case 1:
			return clientRentAdjustmentView.getSizeDefinition() == null
					? null : clientRentAdjustmentView.getSizeDefinition().getCode();
		case 2:
			return clientRentAdjustmentView.getFinishingMethod() == null
					? null : clientRentAdjustmentView.getFinishingMethod().getCode();
		case 3:
			return clientRentAdjustmentView.getQuantity();
		case 4:
			return clientRentAdjustmentView.getAdjustmentDate();
		case 5:
			// The system user name is looked up through ProxyAppServer from the stored ID each
			// time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(clientRentAdjustmentView.getSystemUserID());
		case 6:
			return clientRentAdjustmentView.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 0 to 4 map to properties, the three codes as dotted paths such as
		// sizeDefinition.code. User and timestamp return null.
		switch (col) {
		case 0:
			return "product.code";
		case 1:
			return "sizeDefinition.code";
		case 2:
			return "finishingMethod.code";
		case 3:
			return "quantity";
		case 4:
			return "adjustmentDate";
		default:
			return null;
		}
	}
}
