package obvatia.models.garment;

import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DTOWorkOrderSalesNotesTable rows: active pick list numbers, history pick list
 * numbers, origin, driver sales, work order picked, work order number, system user, timestamp.
 */
public class SalesNotesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colActivePickListNumbers");
		case 1:
			return res.getString("colHistoryPickListNumbers");
		case 2:
			return res.getString("colOrigin");
		case 3:
			return res.getString("colDriverSales");
		case 4:
			return res.getString("colWorkOrderPicked");
		case 5:
			return res.getString("colWorkOrderNumber");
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
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return Boolean.class;
		case 4:
			return Boolean.class;
		case 5:
			return Long.class;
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
		if (!(getObjectAt(row) instanceof DTOWorkOrderSalesNotesTable)) {
			return null;
		}
		DTOWorkOrderSalesNotesTable dtoWorkOrderSalesNotesTable = (DTOWorkOrderSalesNotesTable) getObjectAt(row);
		switch (col) {
		case 0:
			return dtoWorkOrderSalesNotesTable.getActivePickListNumbers();
		case 1:
			return dtoWorkOrderSalesNotesTable.getHistoryPickListNumbers();
		case 2:
			return dtoWorkOrderSalesNotesTable.getOrigin();
		case 3:
			return dtoWorkOrderSalesNotesTable.isDriverSales();
		case 4:
			return dtoWorkOrderSalesNotesTable.isWorkOrderPicked();
		case 5:
			return dtoWorkOrderSalesNotesTable.getWorkOrderNumber();
		case 6:
			return ProxyAppServer.getInstance().getSysUserName(dtoWorkOrderSalesNotesTable.getSystemUserID());
		case 7:
			return dtoWorkOrderSalesNotesTable.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "activePickListNumbers";
		case 1:
			return "historyPickListNumbers";
		case 2:
			return "origin";
		case 3:
			return "driverSales";
		case 4:
			return "workOrderPicked";
		case 5:
			return "workOrderNumber";
		default:
			return null;
		}
	}
}
