package obvatia.models.delivery;

import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DeliverySchemesPerStop rows: deliveryscheme code, customer, system user,
 * timestamp.
 */
public class DeliverySchemesPerStopTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDeliveryschemeCode");
		case 1:
			return res.getString("colCustomer");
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
			return Long.class;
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
		if (!(getObjectAt(row) instanceof DeliverySchemesPerStop)) {
			return null;
		}
		DeliverySchemesPerStop deliverySchemesPerStop = (DeliverySchemesPerStop) getObjectAt(row);
		switch (col) {
		case 0:
			return deliverySchemesPerStop.getDeliveryscheme() == null
					? null : deliverySchemesPerStop.getDeliveryscheme().getCode();
		case 1:
			return deliverySchemesPerStop.getCustomer();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(deliverySchemesPerStop.getSystemUserID());
		case 3:
			return deliverySchemesPerStop.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "deliveryscheme.code";
		case 1:
			return "customer";
		default:
			return null;
		}
	}
}
