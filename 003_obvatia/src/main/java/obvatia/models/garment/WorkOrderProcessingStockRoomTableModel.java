package obvatia.models.garment;

import obvatia.bl.garment.WearerInventory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of WearerInventory rows: changes per week, circ inv cog, circ inv lease, circ
 * inventory, date active, date in active, decrease inventory, dispense credit, dummy flag decrease
 * start date, dummy flag start date, system user, timestamp.
 */
public class WorkOrderProcessingStockRoomTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	@Override
	public int getColumnCount() {
		return 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colChangesPerWeek");
		case 1:
			return res.getString("colCircInvCOG");
		case 2:
			return res.getString("colCircInvLease");
		case 3:
			return res.getString("colCircInventory");
		case 4:
			return res.getString("colDateActive");
		case 5:
			return res.getString("colDateInActive");
		case 6:
			return res.getString("colDecreaseInventory");
		case 7:
			return res.getString("colDispenseCredit");
		case 8:
			return res.getString("colDummyFlagDecreaseStartDate");
		case 9:
			return res.getString("colDummyFlagStartDate");
		case 10:
			return res.getString("colSystemUser");
		case 11:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			return Date.class;
		case 5:
			return Date.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return Date.class;
		case 9:
			return Date.class;
		case 10:
			return String.class;
		case 11:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof WearerInventory)) {
			return null;
		}
		WearerInventory wearerInventory = (WearerInventory) getObjectAt(row);
		switch (col) {
		case 0:
			return wearerInventory.getChangesPerWeek();
		case 1:
			return wearerInventory.getCircInvCOG();
		case 2:
			return wearerInventory.getCircInvLease();
		case 3:
			return wearerInventory.getCircInventory();
		case 4:
			return wearerInventory.getDateActive();
		case 5:
			return wearerInventory.getDateInActive();
		case 6:
			return wearerInventory.getDecreaseInventory();
		case 7:
			return wearerInventory.getDispenseCredit();
		case 8:
			return wearerInventory.getDummyFlagDecreaseStartDate();
		case 9:
			return wearerInventory.getDummyFlagStartDate();
		case 10:
			return ProxyAppServer.getInstance().getSysUserName(wearerInventory.getSystemUserID());
		case 11:
			return wearerInventory.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "changesPerWeek";
		case 1:
			return "circInvCOG";
		case 2:
			return "circInvLease";
		case 3:
			return "circInventory";
		case 4:
			return "dateActive";
		case 5:
			return "dateInActive";
		case 6:
			return "decreaseInventory";
		case 7:
			return "dispenseCredit";
		case 8:
			return "dummyFlagDecreaseStartDate";
		case 9:
			return "dummyFlagStartDate";
		default:
			return null;
		}
	}
}
