/*
 * Backs a Swing table that monitors initialized delivery loads, with one DeliveryLoad per row. The
 * columns show code, delivery date, delivery point, sequence number, timestamps and the users
 * involved. getValueAt converts the stored delivery date and resolves user IDs to names through
 * the application server. getColumnClass types the date and timestamp columns to match.
 */
package obvatia.models.scan;

import obvatia.bl.scan.DeliveryLoad;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;

public class DeliveryLotMonitorInitializedTableModel extends ABSPOTableModel
{
	/* ------------ ATTRIBUTES -------------------------------------------------------------- */
	private ABSResourceBundle res;

	/* ------------- METHODS ------------------------------------------------------------------*/
	public DeliveryLotMonitorInitializedTableModel()  {
		res= ABSResourceBundle.getBundle("DeliveryLotMonitorTable_Res");
	}

	@Override
	public int getColumnCount() {
		return 10;
	}

	@Override
	public Object getValueAt(int row, int col) {

		DeliveryLoad dl =  (DeliveryLoad)getObjectAt(row);
		
		switch (col) {
			default: return null;
			case 0: return dl.getCode();
			// The delivery date is kept as a long and turned into a date only for display.
			case 1: return ABSUtil.fromLongToDate(dl.getDeliveryDate());
			case 2: return dl.getDeliveryPoint().getDescription();
			case 3: return dl.getSequenceNumber();
			case 4: return dl.getDeliveryPoint().getCode();
			case 5: return dl.getCreationTimestamp();
			// Every read of columns 6 and 8 calls the application server to turn the stored user
			// ID into a name.
			case 6: return ProxyAppServer.getInstance().getSysUserName(dl.getInitializationSystemUserId());
			case 7: return dl.getInitializationTimestamp();
			case 8: return ProxyAppServer.getInstance().getSysUserName(dl.getSystemUserID());
			case 9: return dl.getTimestamp();
		}
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			default:	return "";
			case 0 :    return res.getString("lblDeliveryLoadCode");
			case 1 :    return res.getString("lblDeliveryDate");
			case 2 :    return res.getString("lblDeliveryPointDesc");
			case 3 :    return res.getString("lblSequenceNumber");
			case 4 :    return res.getString("lblDeliveryPointCode");
			case 5 :    return res.getString("lblCreationTimestamp");
			case 6 :    return res.getString("lblInitializationSystemUser");
			case 7 :    return res.getString("lblInitializationTimestamp");
			case 8 :   return res.getString("lblSystemUser");
			case 9 :   return res.getString("lblTimestamp");
		}
	}

	/**
	 * Column 3 is Long, column 1 is java.sql.Date, and 5, 7 and 9 are Timestamp. The rest,
	 * including the user name columns, are String.
	 */
	@Override
	public Class<?> getColumnClass(int col) {
		switch (col) {
			case 0: case 2: case 4: case 6: case 8: return java.lang.String.class;
			case 3: return java.lang.Long.class;
			case 1: return Date.class;
			case 5: case 7: case 9: return Timestamp.class;
			default: return java.lang.String.class;
		}
	}
	
	/**
	 * This returns null for every column, so no column is tied to a property name.
	 */
	@Override
	public String getColumnProperty(int col) {
		return null;
	}
}
