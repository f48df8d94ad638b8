package obvatia.models.garment;

import obvatia.bl.garment.DTOWorkOrderSalesNotesTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of DTOWorkOrderSalesNotesTable rows, at the model columns that SalesNotesTable shows and renders: 0
 * customer number, 1 status code (shown as its description), 2 origin, 3 driver sales, 4 work order picked, 5 work order
 * number, 6 system user, 7 timestamp, 15 customer name (coloured for the customer's user instructions), 39 availability,
 * 58 active and 61 history pick list numbers. The indexes between them hold nothing and are not offered to the user.
 */
public class SalesNotesTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainSalesNotes_Res");

	@Override
	public int getColumnCount() {
		return 62;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerNumber");
		case 1:
			return res.getString("colStatus");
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
		case 15:
			return res.getString("colCustomerName");
		case 39:
			return res.getString("colAvailability");
		case 58:
			return res.getString("colActivePickListNumbers");
		case 61:
			return res.getString("colHistoryPickListNumbers");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Long.class;
		case 2:
			return Integer.class;
		case 3:
			return Boolean.class;
		case 4:
			return Boolean.class;
		case 5:
			return Long.class;
		case 7:
			return Timestamp.class;
		case 39:
			return Integer.class;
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
			return dtoWorkOrderSalesNotesTable.getCustomerNumber();
		case 1:
			return dtoWorkOrderSalesNotesTable.getStatusCode();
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
		case 15:
			return dtoWorkOrderSalesNotesTable.getCustomerName();
		case 39:
			return dtoWorkOrderSalesNotesTable.getAvailability();
		case 58:
			return dtoWorkOrderSalesNotesTable.getActivePickListNumbers();
		case 61:
			return dtoWorkOrderSalesNotesTable.getHistoryPickListNumbers();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "customerNumber";
		case 1:
			return "statusCode";
		case 2:
			return "origin";
		case 3:
			return "driverSales";
		case 4:
			return "workOrderPicked";
		case 5:
			return "workOrderNumber";
		case 15:
			return "customerName";
		case 39:
			return "availability";
		case 58:
			return "activePickListNumbers";
		case 61:
			return "historyPickListNumbers";
		default:
			return null;
		}
	}

	/** the indexes without a column of their own are not offered in the grid's column choice */
	@Override
	public boolean isColumnSuposeToShow(int col) {
		return !getColumnName(col).isEmpty();
	}
}
