package obvatia.models.garment;

import obvatia.bl.garment.ShipmentList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ShipmentList rows: completion date, receive on local stock, ship to business unit
 * code, shipment list number, status code, supplying stockroom code, system user, timestamp.
 */
public class ShipmentListTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentList_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCompletionDate");
		case 1:
			return res.getString("colReceiveOnLocalStock");
		case 2:
			return res.getString("colShipToBusinessUnitCode");
		case 3:
			return res.getString("colShipmentListNumber");
		case 4:
			return res.getString("colStatusCode");
		case 5:
			return res.getString("colSupplyingStockroomCode");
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
			return Date.class;
		case 1:
			return Integer.class;
		case 2:
			return String.class;
		case 3:
			return Long.class;
		case 4:
			return String.class;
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
		if (!(getObjectAt(row) instanceof ShipmentList)) {
			return null;
		}
		ShipmentList shipmentList = (ShipmentList) getObjectAt(row);
		switch (col) {
		case 0:
			return shipmentList.getCompletionDate();
		case 1:
			return shipmentList.getReceiveOnLocalStock();
		case 2:
			return shipmentList.getShipToBusinessUnit() == null
					? null : shipmentList.getShipToBusinessUnit().getCode();
		case 3:
			return shipmentList.getShipmentListNumber();
		case 4:
			return shipmentList.getStatus() == null ? null : shipmentList.getStatus().getCode();
		case 5:
			return shipmentList.getSupplyingStockroom() == null
					? null : shipmentList.getSupplyingStockroom().getCode();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(shipmentList.getSystemUserID());
		case 7:
			return shipmentList.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "completionDate";
		case 1:
			return "receiveOnLocalStock";
		case 2:
			return "shipToBusinessUnit.code";
		case 3:
			return "shipmentListNumber";
		case 4:
			return "status.code";
		case 5:
			return "supplyingStockroom.code";
		default:
			return null;
		}
	}
}
