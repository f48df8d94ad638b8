/*
 * Lists ExchangeCartDeliveryStop rows by end date, with the system user's name and the timestamp;
 * only the end date column has a property name.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ExchangeCartDeliveryStop rows: end date, system user, timestamp.
 */
public class ExchangeCartDeliveryStopsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ExchangeCart_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colEndDate");
		case 1:
			return res.getString("colSystemUser");
		case 2:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The end date is typed as java.util.Date and the timestamp as java.sql.Timestamp.
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return String.class;
		case 2:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows that are not ExchangeCartDeliveryStop instances, null included, show null in every
		// column.
		if (!(getObjectAt(row) instanceof ExchangeCartDeliveryStop)) {
			return null;
		}
		ExchangeCartDeliveryStop exchangeCartDeliveryStop = (ExchangeCartDeliveryStop) getObjectAt(row);
		switch (col) {
		case 0:
			return exchangeCartDeliveryStop.getEndDate();
		case 1:
			// The user's name comes from the ProxyAppServer singleton, looked up from the stored
			// id each time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(exchangeCartDeliveryStop.getSystemUserID());
		case 2:
			return exchangeCartDeliveryStop.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 1 and 2 have no property and return null.
		switch (col) {
		case 0:
			return "endDate";
		default:
			return null;
		}
	}
}
