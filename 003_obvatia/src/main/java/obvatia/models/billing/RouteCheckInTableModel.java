package obvatia.models.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of RouteControl rows, in the column order of RouteCheckInTable (route number and
 * description, pocket pc status and settlement status, which it renders, then the amounts it
 * renders from column 6 on and in column 18, the driving date, the user and the time): route route
 * number, route description, pocket pc status, settlementstatus, driver employee number, driver
 * name, total cod pre billed, total charge pre billed, total cod plus adj, total cod minus adj,
 * total charge plus adj, total charge minus adj, total cod pay this amnt, total charge pay this
 * amnt, end mileage, start mileage, total charge collections, original driving date, total cash
 * collected, driving date, system user, timestamp.
 */
public class RouteCheckInTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");

	/** the value of each column: the case of the switches below that gives it */
	private static final int[] FIELD = { 2, 3, 6, 7, 4, 5, 10, 11, 12, 13, 14, 15, 16, 17, 8, 9, 19, 1, 18, 0, 20, 21 };

	private static int field(int col) {
		return col < 0 || col >= FIELD.length ? col : FIELD[col];
	}

	@Override
	public int getColumnCount() {
		return 22;
	}

	@Override
	public String getColumnName(int col) {
		switch (field(col)) {
		case 0:
			return res.getString("colDrivingDate");
		case 1:
			return res.getString("colOriginalDrivingDate");
		case 2:
			return res.getString("colRouteRouteNumber");
		case 3:
			return res.getString("colRouteDescription");
		case 4:
			return res.getString("colDriverEmployeeNumber");
		case 5:
			return res.getString("colDriverName");
		case 6:
			return res.getString("colPocketPCStatus");
		case 7:
			return res.getString("colSettlementstatus");
		case 8:
			return res.getString("colEndMileage");
		case 9:
			return res.getString("colStartMileage");
		case 10:
			return res.getString("colTotalCodPreBilled");
		case 11:
			return res.getString("colTotalChargePreBilled");
		case 12:
			return res.getString("colTotalCodPlusAdj");
		case 13:
			return res.getString("colTotalCodMinusAdj");
		case 14:
			return res.getString("colTotalChargePlusAdj");
		case 15:
			return res.getString("colTotalChargeMinusAdj");
		case 16:
			return res.getString("colTotalCodPayThisAmnt");
		case 17:
			return res.getString("colTotalChargePayThisAmnt");
		case 18:
			return res.getString("colTotalCashCollected");
		case 19:
			return res.getString("colTotalChargeCollections");
		case 20:
			return res.getString("colSystemUser");
		case 21:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (field(col)) {
		case 0:
			return Date.class;
		case 1:
			return Date.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return Long.class;
		case 5:
			return String.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return Double.class;
		case 9:
			return Double.class;
		case 10:
			return Double.class;
		case 11:
			return Double.class;
		case 12:
			return Double.class;
		case 13:
			return Double.class;
		case 14:
			return Double.class;
		case 15:
			return Double.class;
		case 16:
			return Double.class;
		case 17:
			return Double.class;
		case 18:
			return Double.class;
		case 19:
			return Double.class;
		case 20:
			return String.class;
		case 21:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof RouteControl)) {
			return null;
		}
		RouteControl routeControl = (RouteControl) getObjectAt(row);
		switch (field(col)) {
		case 0:
			return routeControl.getDrivingDate();
		case 1:
			return routeControl.getOriginalDrivingDate();
		case 2:
			return routeControl.getRoute() == null ? null : routeControl.getRoute().getRouteNumber();
		case 3:
			return routeControl.getRoute() == null ? null : routeControl.getRoute().getDescription();
		case 4:
			return routeControl.getDriver() == null ? null : routeControl.getDriver().getEmployeeNumber();
		case 5:
			return routeControl.getDriver() == null ? null : routeControl.getDriver().getName();
		case 6:
			return routeControl.getPocketPCStatus();
		case 7:
			return routeControl.getSettlementstatus();
		case 8:
			return routeControl.getEndMileage();
		case 9:
			return routeControl.getStartMileage();
		case 10:
			return routeControl.getTotalCodPreBilled();
		case 11:
			return routeControl.getTotalChargePreBilled();
		case 12:
			return routeControl.getTotalCodPlusAdj();
		case 13:
			return routeControl.getTotalCodMinusAdj();
		case 14:
			return routeControl.getTotalChargePlusAdj();
		case 15:
			return routeControl.getTotalChargeMinusAdj();
		case 16:
			return routeControl.getTotalCodPayThisAmnt();
		case 17:
			return routeControl.getTotalChargePayThisAmnt();
		case 18:
			return routeControl.getTotalCashCollected();
		case 19:
			return routeControl.getTotalChargeCollections();
		case 20:
			return ProxyAppServer.getInstance().getSysUserName(routeControl.getSystemUserID());
		case 21:
			return routeControl.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (field(col)) {
		case 0:
			return "drivingDate";
		case 1:
			return "originalDrivingDate";
		case 2:
			return "route.routeNumber";
		case 3:
			return "route.description";
		case 4:
			return "driver.employeeNumber";
		case 5:
			return "driver.name";
		case 6:
			return "pocketPCStatus";
		case 7:
			return "settlementstatus";
		case 8:
			return "endMileage";
		case 9:
			return "startMileage";
		case 10:
			return "totalCodPreBilled";
		case 11:
			return "totalChargePreBilled";
		case 12:
			return "totalCodPlusAdj";
		case 13:
			return "totalCodMinusAdj";
		case 14:
			return "totalChargePlusAdj";
		case 15:
			return "totalChargeMinusAdj";
		case 16:
			return "totalCodPayThisAmnt";
		case 17:
			return "totalChargePayThisAmnt";
		case 18:
			return "totalCashCollected";
		case 19:
			return "totalChargeCollections";
		default:
			return null;
		}
	}

	/** The Pocket PC status options of the route status control. */
	public static class PocketPcStatusRBBtnGroup extends RouteStatusControlTableModel.PocketPCStatusRBBtnGroup {
	}

	/** The settlement status options of the route status control. */
	public static class SettlementStatusRBBtnGroup extends RouteStatusControlTableModel.SettlementStatusRBBtnGroup {
	}
}
