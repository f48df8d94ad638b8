package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		java.sql.ResultSet rs = null;
		ArrayList al = null;
		PreparedStatement stmtRCCollection = null;
		// Both collection methods share getSQLStatementRC's column layout, so the reads below rely
		// on fixed column positions. Inserting or reordering a select column shifts every later
		// index.
		Connection con = Transaction.getConnection();
		String sqlStatement = null;
		String sqlWhere = null;
		String sqlFiltersBU = null;
		try {
			// Empty column string and zero indexes give the full column list. Element 0 is the
			// statement, 1 the WHERE part if any, 2 the business unit filter if any.
			ArrayList rsList = getSQLStatementRC(sc, "", 0, 0, 0, 0);
			sqlStatement = (String) rsList.get(0);
			if (rsList.size() > 1)
				sqlWhere = (String) rsList.get(1);
			if (rsList.size() > 2)
				sqlFiltersBU = (String) rsList.get(2);
			stmtRCCollection = con.prepareStatement(sqlStatement);
			int index = 1;
			// The business unit filter's placeholder comes before the WHERE placeholders, so its
			// value is bound first at position 1. Selection criteria values then start at position
			// 2.
			if (sqlFiltersBU != null) {
				stmtRCCollection.setLong(index, getSession().getCurrentBusinessUnit().getID());
				index++;
			}
			if (sqlWhere != null) {
				doBindVariables(index, stmtRCCollection, sc);
			}
			rs = stmtRCCollection.executeQuery();
			RouteControl routecontrol = null;
			long id = 0;
			// The fetch size is only a capacity hint and may be 0. The list grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				id = rs.getLong(1);
				routecontrol = new RouteControl(id);
				id = rs.getLong(2);
				routecontrol.setRoute(new Route(id));
				routecontrol.setRouteListPrinted(("Y").equals(rs.getString(3)));
				routecontrol.setSoilTicketPrinted(("Y").equals(rs.getString(4)));
				routecontrol.setInvoicesGenStatus(rs.getInt(5));
				routecontrol.setSoilcountstatus(rs.getInt(6));
				routecontrol.setSettlementstatus(rs.getInt(7));
				routecontrol.setPackingstatus(rs.getInt(8));
				routecontrol.setOriginalDrivingDate(rs.getDate(9));
				routecontrol.setDrivingDate(rs.getDate(10));
				Employee driver = null;
				driver = new Employee();
				driver.setEmployeeNumber(rs.getLong(11));
				routecontrol.setDriver(driver);
				long id12 = rs.getLong(12);
				// wasNull refers to the last column read, so the check has to follow the read of
				// column 12 directly.
				if (rs.wasNull())
					routecontrol.setPackingDay(null);
				else
					routecontrol.setPackingDay(new Day(id12));
				routecontrol.setOverageAmount(rs.getDouble(13));
				routecontrol.setVoucherAmount(rs.getDouble(14));
				routecontrol.setTotalCashCollected(rs.getDouble(15));
				routecontrol.setTotalCodDelayed(rs.getDouble(16));
				routecontrol.setTotalCodPayThisAmnt(rs.getDouble(17));
				routecontrol.setTotalCodUndelivered(rs.getDouble(18));
				routecontrol.setTotalCodPlusAdj(rs.getDouble(19));
				routecontrol.setTotalCodMinusAdj(rs.getDouble(20));
				routecontrol.setTotalCodPreBilled(rs.getDouble(21));
				routecontrol.setTotalChargeCollections(rs.getDouble(22));
				routecontrol.setTotalChargePayThisAmnt(rs.getDouble(23));
				routecontrol.setTotalChargeUndelivered(rs.getDouble(24));
				routecontrol.setTotalChargePlusAdj(rs.getDouble(25));
				routecontrol.setTotalChargeMinusAdj(rs.getDouble(26));
				routecontrol.setTotalChargePreBilled(rs.getDouble(27));
				routecontrol.setReturnTime(rs.getTime(28));
				routecontrol.setReturnDate(rs.getDate(29));
				routecontrol.setStartTime(rs.getTime(30));
				routecontrol.setLoadingDock(rs.getString(31));
				routecontrol.setPackingDeadline(rs.getTime(32));
				Truck truck = new Truck();
				truck.setCode(rs.getString(33));
				routecontrol.setTruck(truck);
				routecontrol.setSystemUserID(rs.getLong(34));
				routecontrol.setTimestamp(rs.getTimestamp(35));
				routecontrol.getRoute().setRouteNumber(rs.getInt(36));
				long depot_id = rs.getLong(37);
				// The depot code in column 38 is read only when a depot id exists; otherwise the
				// route gets no depot.
				if (!rs.wasNull()) {
					routecontrol.getRoute().setDepot(new Depot(depot_id));
					routecontrol.getRoute().getDepot().setCode(rs.getString(38));
				} else
					routecontrol.getRoute().setDepot(null);
				if (routecontrol.getDriver() != null) {
					routecontrol.getDriver().setID(rs.getLong(39));
					routecontrol.getDriver().setName(rs.getString(40));
				}
				routecontrol.getTruck().setID(rs.getLong(41));
				routecontrol.getTruck().setDescription(rs.getString(42));
				routecontrol.setPlant(new Plant(rs.getLong(43)));
				routecontrol.getRoute().setDescription(rs.getString(44));
				routecontrol.setPocketPCStatus(rs.getInt(45));
				routecontrol.setStartMileage(rs.getDouble(46));
				routecontrol.setEndMileage(rs.getDouble(47));
				routecontrol.setStraightEvenReturnStatus(rs.getInt(48));
				routecontrol.getRoute().setPutUpReportPerCustomer(rs.getInt(49));
				// Columns 50, 51, 53 and 57 to 61 are compared with equals on the returned string,
				// so a NULL value throws NullPointerException. Columns 3, 4, 72 and 75 use the
				// constant-first form, which treats NULL as false.
				routecontrol.getRoute().setPutUpReportPerRoute(rs.getString(50).equals("Y") ? true : false);
				routecontrol.getRoute().setPutUpReportPerDepot(rs.getString(51).equals("Y") ? true : false);
				routecontrol.getRoute().setPutUpReportPerRouteStop(rs.getInt(52));
				routecontrol.getRoute().setPrintSoilTicket(rs.getString(53).equals("Y") ? true : false);
				routecontrol.getRoute().setPrintOrderForm(rs.getInt(54));
				routecontrol.getRoute().setBundleTagsFlatw(rs.getInt(55));
				routecontrol.getRoute().setBundleTagsGarm(rs.getInt(56));
				routecontrol.setRouteSettlementPrinted(rs.getString(57).equals("Y") ? true : false);
				routecontrol.setActiveStockCompleted(rs.getString(58).equals("Y") ? true : false);
				routecontrol.setBulkPutUpRouteCompleted(rs.getString(59).equals("Y") ? true : false);
				routecontrol.setSafetyRemarks(rs.getString(60));
				routecontrol.getRoute().setSpareRoute(rs.getString(61).equals("Y") ? true : false);
				routecontrol.setOptimizingStatus(rs.getInt(62));
				java.sql.Date exportDate = rs.getDate(63);
				routecontrol.setExportDate(rs.wasNull() ? null : exportDate);
				// Columns 64 and 65 are read only when hasBDE is true. Column 65 is converted with
				// a default of 0, so a missing or non-numeric value counts as no stops in
				// progress.
				if (hasBDE()) {
					routecontrol.setNumberOfStops(rs.getInt(64));
					int stops = ABSUtil.toInt(rs.getString(65), 0);
					routecontrol.setStopsInProgress(stops);
					// Integer percentage, truncated. For 3 of 8 stops, 100 * 3 / 8 = 37. The zero
					// check keeps the division from failing when there are no stops.
					if (rs.getInt(64) != 0 && stops != 0)
						routecontrol.setPercentage((100 * stops) / rs.getInt(64));
					else
						routecontrol.setPercentage(0);
				}
				routecontrol.getRoute().setSplitPerPackingDept(rs.getString(66).equals("Y") ? true : false);
				routecontrol.getRoute().setDeliveryScheme(new DeliveryScheme(rs.getLong(67)));
				routecontrol.getRoute().getDeliveryScheme().setCode(rs.getString(68));
				routecontrol.getRoute().getDeliveryScheme()
						.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(69)));
				routecontrol.getRoute().setDrivingDay(new Day(rs.getLong(70)));
				// mobile device of driver
				if (routecontrol.getDriver() != null) {
					long deviceID = rs.getLong(71);
					if (!rs.wasNull())
						routecontrol.getDriver().setMobileDevice(new MobileDevice(deviceID));
					else
						routecontrol.getDriver().setMobileDevice(null);
				}

				routecontrol.setTruckReloadCalculated(("Y").equals(rs.getString(72)));
				routecontrol.setSortingStatus(rs.getInt(73));

				// TruckVehiclenumber
				routecontrol.setTruckcode(rs.getString(74));
				routecontrol.getRoute().setPrintPickListRSC(("Y").equals(rs.getString(75)));
				// Column 76 is skipped here. Only the performance path passes it to the
				// constructor.
				routecontrol.setScrutinyStatus(rs.getInt(77));

				routecontrol.setPackingNoteGeneration(rs.getInt(78));

				// collect workstation
				long collectWorkstationID = rs.getLong(79);
				if (rs.wasNull()) {
					routecontrol.setCollectWorkstation(null);
				} else {
					Workstation collectWorkstation = new Workstation(collectWorkstationID);
					// genericLoad runs a further load for every row that has a collect
					// workstation, inside the open result set loop.
					genericLoad(collectWorkstation);
					routecontrol.setCollectWorkstation(collectWorkstation);
				}

				// lock
				routecontrol.setLockWorkstationID(rs.getLong(80));
				routecontrol.setLockTimestamp(rs.getTimestamp(81));

				al.add(routecontrol);
			}

		} catch (SQLException e) {
			// On SQLException the handler is called and the method falls through to return al.
			// That is null if the failure came before the list was created, otherwise the rows
			// read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set is closed before its statement. If DbUtils.close fails, the statement
			// close is skipped.
			try {
				DbUtils.close(rs);
				if (stmtRCCollection != null)
					stmtRCCollection.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	@Override
	public ArrayList getCollectionPerformance(SelectionCriteria sc, String visibleColumns, int idxRouteSpare,
			int indexOfNoStops, int indexOfStopsInProgress, int indexOfPercentage) throws ServerArchipelException {
		java.sql.ResultSet rs = null;
		ArrayList al = null;
		PreparedStatement stmtRCCollection = null;
		Connection con = Transaction.getConnection();
		String sqlStatement = null;
		String sqlWhere = null;
		String sqlFiltersBU = null;
		try {
			ArrayList rsList = getSQLStatementRC(sc, visibleColumns, idxRouteSpare, indexOfNoStops,
					indexOfStopsInProgress, indexOfPercentage);

			sqlStatement = (String) rsList.get(0);
			if (rsList.size() > 1)
				sqlWhere = (String) rsList.get(1);
			if (rsList.size() > 2)
				sqlFiltersBU = (String) rsList.get(2);

			stmtRCCollection = con.prepareStatement(sqlStatement);
			int index = 1;
			if (sqlFiltersBU != null) {
				stmtRCCollection.setLong(index, getSession().getCurrentBusinessUnit().getID());
				index++;
			}
			if (sqlWhere != null) {
				doBindVariables(index, stmtRCCollection, sc);
			}

			rs = stmtRCCollection.executeQuery();
			RouteControl routecontrol = null;
			long id = 0;
			al = new ArrayList();

			// Declared once and reused for every row. It only carries the driver id between the
			// read and the wasNull check.
			long empID = -1;
			while (rs.next()) {
				id = rs.getLong(1);
				// The constructor takes its arguments in a fixed order that does not follow column
				// order (72, 73, 74 come before 45). Keep it in line with the RouteControl
				// constructor.
				routecontrol = new RouteControl(id, ("Y").equals(rs.getString(3)), ("Y").equals(rs.getString(4)),
						rs.getInt(5), rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getDate(9), rs.getDate(10),
						rs.getDouble(13), rs.getDouble(14), rs.getDouble(15), rs.getDouble(16), rs.getDouble(17),
						rs.getDouble(18), rs.getDouble(19), rs.getDouble(20), rs.getDouble(21), rs.getDouble(22),
						rs.getDouble(23), rs.getDouble(24), rs.getDouble(25), rs.getDouble(26), rs.getDouble(27),
						rs.getTime(28), rs.getDate(29), rs.getTime(30), rs.getString(31), rs.getTime(32),
						("Y").equals(rs.getString(72)), rs.getInt(73), rs.getString(74), rs.getInt(45), rs.getDouble(46),
						rs.getDouble(47), rs.getInt(48), rs.getString(57).equals("Y"), rs.getString(58).equals("Y"),
						rs.getString(59).equals("Y"), rs.getString(60), rs.getInt(62), rs.getLong(34),
						rs.getTimestamp(35), ("Y").equals(rs.getString(76)), rs.getInt(77), rs.getInt(78));

				// Each session flag is cast to Boolean and unboxed, so a flag that is not set
				// throws an exception rather than counting as false.
				if (((Boolean) getSessionVariable("SHOWCOLUMNDRIVER")).booleanValue()) {
					empID = rs.getLong(39);
					// No driver is attached when column 39 is NULL. The device in column 71 is
					// read only when a driver exists.
					if (!rs.wasNull()) {
						DTOEmployee driver = new DTOEmployee(empID, rs.getLong(11), rs.getString(40));
						routecontrol.setDTODriver(driver);

						// mobile device of driver
						long deviceID = rs.getLong(71);
						if (!rs.wasNull())
							routecontrol.getDTODriver().setDTOMobile(new DTONumber(deviceID));
						else
							routecontrol.getDTODriver().setDTOMobile(null);

					}
				}

				long id12 = rs.getLong(12);
				// Unlike getCollection, a NULL packing day leaves the default from the constructor
				// unchanged rather than setting null explicitly.
				if (!rs.wasNull())
					routecontrol.setPackingDay(new Day(id12));

				if (((Boolean) getSessionVariable("SHOWCOLUMNTRUCK")).booleanValue()) {
					long truckID = rs.getLong(41);
					if (!rs.wasNull())
						routecontrol.setDTOTruck(new DTOCodeDesc(truckID, rs.getString(33), rs.getString(42)));
				}

				if (((Boolean) getSessionVariable("SHOWCOLUMNROUTE")).booleanValue()) {
					routecontrol.setDTORoute(rs.getLong(2), rs.getInt(36), rs.getString(44),
							rs.getString(61).equals("Y"), rs.getInt(54),
							((Boolean) getSessionVariable("SHOWDELIVERYSCHEME")).booleanValue()
									? new DeliveryScheme(rs.getLong(67), rs.getString(68), new DescriptionObject(' ',
											getSession().getCurrentLanguage(), rs.getString(69)))
									: null);
					// The depot is attached to the route DTO, so it is read only when the route
					// column is also shown.
					if (((Boolean) getSessionVariable("SHOWDEPOT")).booleanValue()) {
						long depot_id = rs.getLong(37);
						if (!rs.wasNull())
							routecontrol.getDTORoute().setDepot(new Depot(depot_id, rs.getString(38)));
					}
				}

				java.sql.Date exportDate = rs.getDate(63);
				routecontrol.setExportDate(rs.wasNull() ? null : exportDate);

				// Stop statistics need both the BDE flag and the stops column to be visible.
				// Otherwise the number, stops in progress and percentage stay at their constructor
				// defaults.
				if (hasBDE() && ((Boolean) getSessionVariable("SHOWCOLUMNNOSTOPS")).booleanValue()) {
					routecontrol.setNumberOfStops(rs.getInt(64));
					int stops = ABSUtil.toInt(rs.getString(65), 0);
					routecontrol.setStopsInProgress(stops);

					if (rs.getInt(64) != 0 && stops != 0)
						routecontrol.setPercentage((100 * stops) / rs.getInt(64));
					else
						routecontrol.setPercentage(0);
				}

				al.add(routecontrol);
			}
			// Both the success path and the SQLException path return the list. On error it is null
			// or partly filled, as in getCollection.
			return al;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {

			try {
				DbUtils.close(rs);
				if (stmtRCCollection != null)
					stmtRCCollection.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public List<RouteControl> getAvailableRouteControl(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RouteControl> al = null;
		try {
			// Lighter query for route choice. It joins ROUTE only for number and description. The
			// driver appears only as EMPLOYEENUMBER and is resolved per row below.
			String sqlStatement = "SELECT A.ROUTECONTROL_ID, A.ROUTE_ID, A.DRIVINGDATE, ROUTE.ROUTENUMBER, A.PLANT_ID, ROUTE.DESCRIPTION, A.DRIVERNUMBER, A.RETURNSTATUS  FROM ROUTECONTROL A, ROUTE WHERE A.ROUTE_ID = ROUTE.ROUTE_ID ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<RouteControl>();
			RouteControl routecontrol = null;
			long id = 0;
			Plant plant = null;
			while (rs.next()) {
				id = rs.getLong(1);
				routecontrol = new RouteControl(id);
				id = rs.getLong(2);
				routecontrol.setRoute(new Route(id));
				routecontrol.setDrivingDate(rs.getDate(3));
				routecontrol.getRoute().setRouteNumber(rs.getInt(4));
				plant = new Plant(rs.getLong(5));
				routecontrol.setPlant(plant);
				routecontrol.getRoute().setDescription(rs.getString(6));
				Employee driver = null;
				driver = new Employee();
				driver.setEmployeeNumber(rs.getLong(7));
				routecontrol.setDriver(driver);
				routecontrol.setReturnStatus(rs.getInt(8));

				long idDriver = 0;
				// The employee number is unique only within a plant, so the lookup filters by
				// PLANT_ID. This is one extra query per row, plus genericLoadInfo below.
				idDriver = HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID", "EMPLOYEENUMBER",
						Long.valueOf(routecontrol.getDriver().getEmployeeNumber()), "PLANT_ID",
						Long.valueOf(routecontrol.getPlant().getID()));
				routecontrol.getDriver().setID(idDriver);
				genericLoadInfo(routecontrol.getDriver());

				al.add(routecontrol);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

}
