/*
 * Shows each ShipmentList as eleven cells, with column indexes in the order the class description
 * gives. getValueAt first derives one stockroom servicing record from the ship-to business unit.
 * It then serves columns 7 to 9 from that record and the other columns from the shipment list
 * itself. Only columns 0, 3, 4 and 10 map to property names.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of ShipmentList rows, its columns at the indexes PDShipmentList selects them by: shipment list number,
 * ship to business unit, status, ship to business unit code, completion date, system user, timestamp, the customs
 * declaration and customs employee (number, name) of the stock room's servicing of the business unit, receive on
 * local stock.
 */
public class ShipmentListTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentList_Res");

	@Override
	public int getColumnCount() {
		// Eleven columns, 0 to 10. The switch methods below fall to their defaults past that.
		return 11;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colShipmentListNumber");
		case 1:
			return res.getString("colShipToBusinessUnit");
		case 2:
			return res.getString("colStatus");
		case 3:
			return res.getString("colShipToBusinessUnitCode");
		case 4:
			return res.getString("colCompletionDate");
		case 5:
			return res.getString("colSystemUser");
		case 6:
			return res.getString("colTimestamp");
		case 7:
			return res.getString("colCustomsDeclaration");
		case 8:
			return res.getString("colCustomsEmployeeNumber");
		case 9:
			return res.getString("colCustomsEmployeeName");
		case 10:
			return res.getString("colReceiveOnLocalStock");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Long for the list number and the customs employee number, Date for completion, Timestamp
		// for the timestamp, Boolean for customs declaration and Integer for receive on local
		// stock. Everything else is String.
		switch (col) {
		case 0:
		case 8:
			return Long.class;
		case 4:
			return Date.class;
		case 6:
			return Timestamp.class;
		case 7:
			return Boolean.class;
		case 10:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A row that is not a ShipmentList, including null, gives null in every column.
		if (!(getObjectAt(row) instanceof ShipmentList)) {
			return null;
		}
		ShipmentList shipmentList = (ShipmentList) getObjectAt(row);
		// Uses the first entry of the ship-to business unit's stockroom list. It is null when the
		// business unit, its list, or the list's contents are missing. For example, stockrooms [A,
		// B] give A, and B is never consulted. The value is computed on every call, even for
		// columns that do not use it.
		StockRoomServicingBU servicing = shipmentList.getShipToBusinessUnit() == null
				|| shipmentList.getShipToBusinessUnit().getAllStockrooms() == null
				|| shipmentList.getShipToBusinessUnit().getAllStockrooms().isEmpty() ? null
						: shipmentList.getShipToBusinessUnit().getAllStockrooms().get(0);
		switch (col) {
		case 0:
			return shipmentList.getShipmentListNumber();
		case 1:
			return shipmentList.getShipToBusinessUnit() == null
					? null : shipmentList.getShipToBusinessUnit().getDescription();
		case 2:
			// The status description is taken in the current language; a list without a status
			// gives null.
			return shipmentList.getStatus() == null
					? null : shipmentList.getStatus().getDescription(ABSSettings.getCurrentLanguage());
		case 3:
			return shipmentList.getShipToBusinessUnit() == null
					? null : shipmentList.getShipToBusinessUnit().getCode();
		case 4:
			return shipmentList.getCompletionDate();
		case 5:
			return ProxyAppServer.getInstance().getSysUserName(shipmentList.getSystemUserID());
		case 6:
			return shipmentList.getTimestamp();
		case 7:
			// With no servicing record, the customs declaration cell is null rather than false.
			return servicing == null ? null : servicing.isCustomsDeclaration();
		case 8:
			// The employee number and name need both a servicing record and a customs employee on
			// it.
			return servicing == null || servicing.getCustomsEmployee() == null
					? null : servicing.getCustomsEmployee().getEmployeeNumber();
		case 9:
			return servicing == null || servicing.getCustomsEmployee() == null
					? null : servicing.getCustomsEmployee().getName();
		case 10:
			return shipmentList.getReceiveOnLocalStock();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The business unit code column maps to the dotted path "shipToBusinessUnit.code", which
		// follows the same getter chain as getValueAt.
		switch (col) {
		case 0:
			return "shipmentListNumber";
		case 3:
			return "shipToBusinessUnit.code";
		case 4:
			return "completionDate";
		case 10:
			return "receiveOnLocalStock";
		default:
			return null;
		}
	}
}
