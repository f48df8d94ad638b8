/*
 * Shows DeliveryNoteRemark rows in three columns: the name of the system user who saved the
 * remark, its timestamp and the remark text, with headers from the Plant_Res bundle. getValueAt
 * maps each column index straight to the matching getter.
 */
package obvatia.models.plant;

import obvatia.bl.delivery.DeliveryNoteRemark;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DeliveryNoteRemark rows: system user, timestamp, remark.
 */
public class GlobalDeliveryNoteRemarksTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colSystemUser");
		case 1:
			return res.getString("colTimestamp");
		case 2:
			return res.getString("colRemark");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Only the timestamp column is typed; the user and remark columns stay String.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or non-remark rows yield null in every column.
		if (!(getObjectAt(row) instanceof DeliveryNoteRemark)) {
			return null;
		}
		DeliveryNoteRemark deliveryNoteRemark = (DeliveryNoteRemark) getObjectAt(row);
		switch (col) {
		case 0:
			return ProxyAppServer.getInstance().getSysUserName(deliveryNoteRemark.getSystemUserID());
		case 1:
			return deliveryNoteRemark.getTimestamp();
		case 2:
			return deliveryNoteRemark.getRemark();
		default:
			return null;
		}
	}
}
