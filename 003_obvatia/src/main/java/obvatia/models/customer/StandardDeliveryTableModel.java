package obvatia.models.customer;

import obvatia.bl.customer.StandardDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of StandardDelivery rows: deliver sterile, clean return, system user, timestamp.
 */
public class StandardDeliveryTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

	/** the standard delivery table's modules: SHL database, web planned data */
	private final boolean isSHL;
	private final boolean hasWebPlannedData;

	public StandardDeliveryTableModel() {
		this(false, false);
	}

	public StandardDeliveryTableModel(boolean isSHL, boolean hasWebPlannedData) {
		this.isSHL = isSHL;
		this.hasWebPlannedData = hasWebPlannedData;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDeliverSterile");
		case 1:
			return res.getString("colCleanReturn");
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
			return Boolean.class;
		case 1:
			return Boolean.class;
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
		if (!(getObjectAt(row) instanceof StandardDelivery)) {
			return null;
		}
		StandardDelivery standardDelivery = (StandardDelivery) getObjectAt(row);
		switch (col) {
		case 0:
			return standardDelivery.isDeliverSterile();
		case 1:
			return standardDelivery.isCleanReturn();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(standardDelivery.getSystemUserID());
		case 3:
			return standardDelivery.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "deliverSterile";
		case 1:
			return "cleanReturn";
		default:
			return null;
		}
	}
}
