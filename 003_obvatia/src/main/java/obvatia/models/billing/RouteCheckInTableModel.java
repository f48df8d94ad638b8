/*
 * Presents a list of RouteControl rows as a 49-column table whose cells are read on demand by
 * getValueAt, which walks from each row to its route, driver and truck, and from the route to its
 * depot, district, district manager and route manager, checking each link for null.
 * getColumnCount, getColumnName, getColumnClass and getValueAt are parallel switches over the same
 * indexes 0 to 48, so adding or moving a column means editing all four together. Three amount
 * columns are sums worked out at read time, and the system user column is looked up by ID through
 * the ProxyAppServer singleton. Only the first twenty columns have a property path.
 */
package obvatia.models.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of RouteControl rows, in the column order of RouteCheckInTable: route number and
 * description, pocket pc status and settlement status (which the table renders), driver, the
 * amounts it renders from column 6 on, mileage, charge collections, original driving date, cash
 * collected (rendered), driving date, user and time; then what the server lists of the route
 * besides (22 to 34: start and return time, safety remarks, depot, district and its manager, truck,
 * route manager) and the amounts that the table renders in columns 35 to 48 (loss and ruin, the
 * prebilled and adjustment totals, the undelivered and delayed amounts, vouchers and expenses).
 */
public class RouteCheckInTableModel extends ABSPOTableModel {

	/**
	 * Column headers come from the RouteCheckIn_Res bundle by key; the field is marked transient,
	 * so Java serialization of the model skips it.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");

	@Override
	public int getColumnCount() {
		// Must equal the number of cases handled by getColumnName, getColumnClass and getValueAt
		// (0 to 48); a larger value would add columns with an empty header, class String and a
		// null value.
		return 49;
	}

	@Override
	public String getColumnName(int col) {
		// Each index maps to one bundle key; any index outside 0 to 48 gets an empty header rather
		// than an exception.
		switch (col) {
		case 0:
			return res.getString("colRouteRouteNumber");
		case 1:
			return res.getString("colRouteDescription");
		case 2:
			return res.getString("colPocketPCStatus");
		case 3:
			return res.getString("colSettlementstatus");
		case 4:
			return res.getString("colDriverEmployeeNumber");
		case 5:
			return res.getString("colDriverName");
		case 6:
			return res.getString("colTotalCodPreBilled");
		case 7:
			return res.getString("colTotalChargePreBilled");
		case 8:
			return res.getString("colTotalCodPlusAdj");
		case 9:
			return res.getString("colTotalCodMinusAdj");
		case 10:
			return res.getString("colTotalChargePlusAdj");
		case 11:
			return res.getString("colTotalChargeMinusAdj");
		case 12:
			return res.getString("colTotalCodPayThisAmnt");
		case 13:
			return res.getString("colTotalChargePayThisAmnt");
		case 14:
			return res.getString("colEndMileage");
		case 15:
			return res.getString("colStartMileage");
		case 16:
			return res.getString("colTotalChargeCollections");
		case 17:
			return res.getString("colOriginalDrivingDate");
		case 18:
			return res.getString("colTotalCashCollected");
		case 19:
			return res.getString("colDrivingDate");
		case 20:
			return res.getString("colSystemUser");
		case 21:
			return res.getString("colTimestamp");
		case 22:
			return res.getString("colStartTime");
		case 23:
			return res.getString("colReturnTime");
		case 24:
			return res.getString("colSafetyRemarks");
		case 25:
			return res.getString("colDepotCode");
		case 26:
			return res.getString("colDepotDesc");
		case 27:
			return res.getString("colDistrictCode");
		case 28:
			return res.getString("colDistrictDesc");
		case 29:
			return res.getString("colDistrictManagerNumber");
		case 30:
			return res.getString("colDistrictManagerName");
		case 31:
			return res.getString("colTruckCode");
		case 32:
			return res.getString("colTruckDesc");
		case 33:
			return res.getString("colRouteManagerNumber");
		case 34:
			return res.getString("colRouteManagerName");
		case 35:
			return res.getString("colLossAndRuinAmnt");
		case 36:
			return res.getString("colPrebilledAmt");
		case 37:
			return res.getString("colTotalAdj");
		case 38:
			return res.getString("colTotalCODUndelivered");
		case 39:
			return res.getString("colTotalChargeUndelivered");
		case 40:
			return res.getString("colAmountUndelivered");
		case 41:
			return res.getString("colTotalCodDelayed");
		case 42:
			return res.getString("colVoucherAmount");
		case 43:
			return res.getString("colExpenseParking");
		case 44:
			return res.getString("colExpenseTolls");
		case 45:
			return res.getString("colExpenseFuel");
		case 46:
			return res.getString("colExpenseRepair");
		case 47:
			return res.getString("colExpenseFood");
		case 48:
			return res.getString("colExpenseLodging");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// The declared classes must agree with what getValueAt returns for the same index, because
		// JTable picks its default renderers and editors by column class; amounts and mileages (6
		// to 16, 18, 35 to 48) are Double, 17 and 19 are dates, 21 is a Timestamp and 22 and 23
		// are times of day.
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return Integer.class;
		case 3:
			return Integer.class;
		case 4:
			// Employee numbers are declared Long here and again for the district manager (29) and
			// the route manager (33).
			return Long.class;
		case 5:
			return String.class;
		case 6:
			return Double.class;
		case 7:
			return Double.class;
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
			return Date.class;
		case 18:
			return Double.class;
		case 19:
			return Date.class;
		case 20:
			return String.class;
		case 21:
			return Timestamp.class;
		case 22:
			return Time.class;
		case 23:
			return Time.class;
		case 24:
			return String.class;
		case 25:
			return String.class;
		case 26:
			return String.class;
		case 27:
			return String.class;
		case 28:
			return String.class;
		case 29:
			return Long.class;
		case 30:
			return String.class;
		case 31:
			return String.class;
		case 32:
			return String.class;
		case 33:
			return Long.class;
		case 34:
			return String.class;
		case 35:
			return Double.class;
		case 36:
			return Double.class;
		case 37:
			return Double.class;
		case 38:
			return Double.class;
		case 39:
			return Double.class;
		case 40:
			return Double.class;
		case 41:
			return Double.class;
		case 42:
			return Double.class;
		case 43:
			return Double.class;
		case 44:
			return Double.class;
		case 45:
			return Double.class;
		case 46:
			return Double.class;
		case 47:
			return Double.class;
		case 48:
			return Double.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// instanceof is false for null as well, so empty slots and rows of any other type give
		// null in every column instead of failing the cast below.
		if (!(getObjectAt(row) instanceof RouteControl)) {
			return null;
		}
		RouteControl routeControl = (RouteControl) getObjectAt(row);
		switch (col) {
		case 0:
			// Route-based columns return null when the row has no route, so a RouteControl without
			// its route still renders, with those cells empty.
			return routeControl.getRoute() == null ? null : routeControl.getRoute().getRouteNumber();
		case 1:
			return routeControl.getRoute() == null ? null : routeControl.getRoute().getDescription();
		case 2:
			return routeControl.getPocketPCStatus();
		case 3:
			return routeControl.getSettlementstatus();
		case 4:
			// The driver gets the same guard: columns 4 and 5 are empty when no driver is set.
			return routeControl.getDriver() == null ? null : routeControl.getDriver().getEmployeeNumber();
		case 5:
			return routeControl.getDriver() == null ? null : routeControl.getDriver().getName();
		case 6:
			return routeControl.getTotalCodPreBilled();
		case 7:
			return routeControl.getTotalChargePreBilled();
		case 8:
			return routeControl.getTotalCodPlusAdj();
		case 9:
			return routeControl.getTotalCodMinusAdj();
		case 10:
			return routeControl.getTotalChargePlusAdj();
		case 11:
			return routeControl.getTotalChargeMinusAdj();
		case 12:
			return routeControl.getTotalCodPayThisAmnt();
		case 13:
			return routeControl.getTotalChargePayThisAmnt();
		case 14:
			return routeControl.getEndMileage();
		case 15:
			return routeControl.getStartMileage();
		case 16:
			return routeControl.getTotalChargeCollections();
		case 17:
			return routeControl.getOriginalDrivingDate();
		case 18:
			return routeControl.getTotalCashCollected();
		case 19:
			return routeControl.getDrivingDate();
		case 20:
			// The row holds only a user ID; every call of getValueAt for this column asks
			// getSysUserName for the name, so the lookup is repeated each time the cell is read.
			return ProxyAppServer.getInstance().getSysUserName(routeControl.getSystemUserID());
		case 21:
			return routeControl.getTimestamp();
		case 22:
			return routeControl.getStartTime();
		case 23:
			return routeControl.getReturnTime();
		case 24:
			return routeControl.getSafetyRemarks();
		case 25:
			// Depot and district columns check each link of the chain separately; a route without
			// a depot leaves 25 and 26 empty while the district columns can still show.
			return routeControl.getRoute() == null || routeControl.getRoute().getDepot() == null
					? null : routeControl.getRoute().getDepot().getCode();
		case 26:
			return routeControl.getRoute() == null || routeControl.getRoute().getDepot() == null
					? null : routeControl.getRoute().getDepot().getDescription();
		case 27:
			return routeControl.getRoute() == null || routeControl.getRoute().getDistrictPlant() == null
					? null : routeControl.getRoute().getDistrictPlant().getCode();
		case 28:
			return routeControl.getRoute() == null || routeControl.getRoute().getDistrictPlant() == null
					? null : routeControl.getRoute().getDistrictPlant().getDescription();
		case 29:
			// Three links are checked here: the route, its district plant and that plant's
			// employee; if any of them is null, the district manager number and name are both
			// empty.
			return routeControl.getRoute() == null || routeControl.getRoute().getDistrictPlant() == null || routeControl.getRoute().getDistrictPlant().getEmployee() == null
					? null : routeControl.getRoute().getDistrictPlant().getEmployee().getEmployeeNumber();
		case 30:
			return routeControl.getRoute() == null || routeControl.getRoute().getDistrictPlant() == null || routeControl.getRoute().getDistrictPlant().getEmployee() == null
					? null : routeControl.getRoute().getDistrictPlant().getEmployee().getName();
		case 31:
			// The truck is taken from the route control itself, not from the route, so columns 31
			// and 32 can show even when the route is missing.
			return routeControl.getDTOTruck() == null ? null : routeControl.getDTOTruck().getCode();
		case 32:
			return routeControl.getDTOTruck() == null ? null : routeControl.getDTOTruck().getDescription();
		case 33:
			// The route manager is reached through the route; a route with no manager leaves
			// columns 33 and 34 empty.
			return routeControl.getRoute() == null || routeControl.getRoute().getRouteManager() == null
					? null : routeControl.getRoute().getRouteManager().getEmployeeNumber();
		case 34:
			return routeControl.getRoute() == null || routeControl.getRoute().getRouteManager() == null
					? null : routeControl.getRoute().getRouteManager().getName();
		case 35:
			return routeControl.getLossAndRuinAmnt();
		case 36:
			// This total is computed, not stored: pre-billed COD plus pre-billed charge, e.g.
			// 120.50 + 30.00 gives 150.50.
			return routeControl.getTotalCodPreBilled() + routeControl.getTotalChargePreBilled();
		case 37:
			// Net adjustment is the COD and charge additions minus the COD and charge reductions,
			// e.g. (10 + 5) - (3 + 2) = 10; a negative result means the reductions outweigh the
			// additions.
			return routeControl.getTotalCodPlusAdj() + routeControl.getTotalChargePlusAdj() - routeControl.getTotalCodMinusAdj() - routeControl.getTotalChargeMinusAdj();
		case 38:
			return routeControl.getTotalCodUndelivered();
		case 39:
			return routeControl.getTotalChargeUndelivered();
		case 40:
			// Total undelivered is the sum of columns 38 and 39, e.g. 25 + 15 = 40.
			return routeControl.getTotalCodUndelivered() + routeControl.getTotalChargeUndelivered();
		case 41:
			return routeControl.getTotalCodDelayed();
		case 42:
			return routeControl.getVoucherAmount();
		case 43:
			return routeControl.getExpenseparking();
		case 44:
			return routeControl.getExpensetolls();
		case 45:
			return routeControl.getExpensefuel();
		case 46:
			return routeControl.getExpenserepair();
		case 47:
			return routeControl.getExpensefood();
		case 48:
			return routeControl.getExpenselodging();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// The dotted paths follow the same route and driver links that getValueAt walks; only
		// columns 0 to 19 have a path, and every later column, including the computed sums and the
		// looked-up user name, returns null.
		switch (col) {
		case 0:
			return "route.routeNumber";
		case 1:
			return "route.description";
		case 2:
			return "pocketPCStatus";
		case 3:
			return "settlementstatus";
		case 4:
			return "driver.employeeNumber";
		case 5:
			return "driver.name";
		case 6:
			return "totalCodPreBilled";
		case 7:
			return "totalChargePreBilled";
		case 8:
			return "totalCodPlusAdj";
		case 9:
			return "totalCodMinusAdj";
		case 10:
			return "totalChargePlusAdj";
		case 11:
			return "totalChargeMinusAdj";
		case 12:
			return "totalCodPayThisAmnt";
		case 13:
			return "totalChargePayThisAmnt";
		case 14:
			return "endMileage";
		case 15:
			return "startMileage";
		case 16:
			return "totalChargeCollections";
		case 17:
			return "originalDrivingDate";
		case 18:
			return "totalCashCollected";
		case 19:
			return "drivingDate";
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
