package obvatia.models.scan;

import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DeliveryLoadDetail rows: delivery load code, personalized available qty, scanned
 * personalized, scanned pool, sort position, sort string, system user, timestamp.
 */
public class DeliveryLotTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanDeliveryLotForm_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDeliveryLoadCode");
		case 1:
			return res.getString("colPersonalizedAvailableQty");
		case 2:
			return res.getString("colScannedPersonalized");
		case 3:
			return res.getString("colScannedPool");
		case 4:
			return res.getString("colSortPosition");
		case 5:
			return res.getString("colSortString");
		case 6:
			return res.getString("colSystemUser");
		case 7:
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
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Integer.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DeliveryLoadDetail)) {
			return null;
		}
		DeliveryLoadDetail deliveryLoadDetail = (DeliveryLoadDetail) getObjectAt(row);
		switch (col) {
		case 0:
			return deliveryLoadDetail.getDeliveryLoad() == null
					? null : deliveryLoadDetail.getDeliveryLoad().getCode();
		case 1:
			return deliveryLoadDetail.getPersonalizedAvailableQty();
		case 2:
			return deliveryLoadDetail.getScannedPersonalized();
		case 3:
			return deliveryLoadDetail.getScannedPool();
		case 4:
			return deliveryLoadDetail.getSortPosition();
		case 5:
			return deliveryLoadDetail.getSortString();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(deliveryLoadDetail.getSystemUserID());
		case 7:
			return deliveryLoadDetail.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "deliveryLoad.code";
		case 1:
			return "personalizedAvailableQty";
		case 2:
			return "scannedPersonalized";
		case 3:
			return "scannedPool";
		case 4:
			return "sortPosition";
		case 5:
			return "sortString";
		default:
			return null;
		}
	}
}
