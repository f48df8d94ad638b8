package obvatia.dal.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

	@Override
	public List<PARouteControlDTO> getRouteControlListForPA(long plantDepartmentID, long deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<PARouteControlDTO> routeControlList = new ArrayList<>();

		// The status IDs are resolved once per call, for the session locale, before the query
		// runs.
		long statusProcessed = AppServer.getInstance().getStatusID("PN", "30",	getSession().getLocale());
		long statusinProgress = AppServer.getInstance().getStatusID("PN", "20",	getSession().getLocale());
		long statusCancelled = AppServer.getInstance().getStatusID("PN", "40",	getSession().getLocale());

		try {
			String sqlStatement = " select RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, RC.PACKINGDEADLINE, "
					+ "sum(case "
					+ "    when PN.STATUS_ID = ? then "
					+ "     1 "
					+ "    else "
					+ "     0 "
					+ "  end) PROCESSED, "
					+ "sum(case "
					+ "      when PN.STATUS_ID = ? and PN.PARKEDBYEMPLOYEE_ID is not null then "
					+ "      1 "
					+ "     else "
					+ "      0 "
					+ "   end) PARKED, "
					+ "sum(case "
					+ "     when PN.STATUS_ID != ? then "
					+ "      1 "
					+ "     else "
					+ "      0 "
					+ "   end) TOTAL"
					+ "	from PACKINGNOTE PN "
					+ "inner join ROUTECONTROL RC "
					+ "on RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID "
					+ "inner join ROUTE R "
					+ " on R.ROUTE_ID = RC.ROUTE_ID "
					+ "where RC.DRIVINGDATE = TRUNC(?) and PN.PLANTDEPARTMENT_ID = ? and PN.STATUS_ID != ? "
					+ " group by RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, RC.PACKINGDEADLINE "
					+ "order by PACKINGDEADLINE, ROUTENUMBER";

			stmt = con.prepareStatement(sqlStatement);

			// The bind order must follow the placeholders: the three CASE statuses first, then the
			// date, the department and the cancelled status of the WHERE clause. Reordering the
			// SQL means reordering these calls.
			int index = 1;
			stmt.setLong(index++, statusProcessed);
			// PARKED counts only in-progress notes that also have a parking employee, so it is a
			// subset of in-progress and not of processed.
			stmt.setLong(index++, statusinProgress);
			stmt.setLong(index++, statusCancelled);
			// The SQL applies TRUNC to this value, so any time of day in deliveryDate is ignored
			// when matching DRIVINGDATE.
			stmt.setDate(index++, ABSUtil.fromLongToDate(deliveryDate));
			stmt.setLong(index++, plantDepartmentID);
			stmt.setLong(index++, statusCancelled);

			rs = stmt.executeQuery();
			while (rs.next()) {

				// The column index restarts for each row and must follow the SELECT order,
				// including the three sums.
				index = 1;
				PARouteControlDTO paRouteControlDTO = new PARouteControlDTO();
				paRouteControlDTO.setRouteControlId(rs.getLong(index++));
				paRouteControlDTO.setRouteNumber(rs.getLong(index++));
				paRouteControlDTO.setRouteDescription(rs.getString(index++));
				// Only the hour of the packing deadline is kept.
				paRouteControlDTO.setPackingDeadline(ABSUtil.getHourOfDay(ABSUtil.fromTimestampToDate(rs.getTimestamp(index++))));

				float processedPackingNote = rs.getFloat(index++);
				float parkedPackingNotes = rs.getFloat(index++);
				float totalPnNumber = rs.getFloat(index++);

				// Calcolo le percentuali in modo da mostrare sempre qualcosa
				float packedPercent = (processedPackingNote * 100) / totalPnNumber;
				float parkedPercent = (parkedPackingNotes * 100) / totalPnNumber;

				// se una delle percentuali è maggiore di zero ma meno di 1 la setto a 1 per farla comunque vedere.
				// altrimenti la faccio vedere con un numero intero
				paRouteControlDTO.setPackedPercent((packedPercent > 0 && packedPercent < 1) ? 1 : Math.round(packedPercent));
				paRouteControlDTO.setParkedPercent((parkedPercent > 0 && parkedPercent < 1) ? 1 : Math.round(parkedPercent));

				routeControlList.add(paRouteControlDTO);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routeControlList;
	}

	@Override
	public long getRouteIDForRouteControl(long routeControlID) throws ServerArchipelException {
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long routeId = 0;

		try {
			sqlStatement = "select rc.ROUTE_ID " + "from ROUTECONTROL rc " + "where rc.ROUTECONTROL_ID =?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeControlID);

			rs = stmt.executeQuery();

			// When no route control matches, 0 is returned.
			if (rs.next()) {
				routeId = rs.getLong(1);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return routeId;
	}

	@Override
	public DTORouteDeliveryDateInfo getRouteInfoForRouteControl(long routeControlID) throws ServerArchipelException {
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTORouteDeliveryDateInfo result = null;

		try {
			sqlStatement = "select R.ROUTENUMBER, " + "       R.DESCRIPTION, " + "       RC.DRIVINGDATE " + "  from ROUTECONTROL RC " + "  join ROUTE R "
					+ "    on R.ROUTE_ID = RC.ROUTE_ID " + " where RC.ROUTECONTROL_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeControlID);

			rs = stmt.executeQuery();

			// When no route control matches, null is returned, so callers must check for it.
			if (rs.next()) {
				result = new DTORouteDeliveryDateInfo();
				result.setRouteNumber(rs.getLong(1));
				result.setRouteDescription(rs.getString(2));
				result.setDeliveryDate(rs.getDate(3));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public void updateRouteControlReturnStatus(long routeControlID, int newReturnStatus) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			// aggiorna lo stato di rientro della route
			String sqlStatement = "update ROUTECONTROL " + "   set RETURNSTATUS = ?, " + "        SYSTEMUSER_ID = ?, " + "        TIMESTAMP = ? " + " where ROUTECONTROL_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, newReturnStatus);
			stmt.setLong(2, getSysUserID());
			// The audit timestamp comes from the application server clock, not from the database.
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, routeControlID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}

	}

	@Override
	public List<RouteControl> getRouteControlWithPAStatusImported(Date drivingDate, long plantID, long depotID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// A plant ID of zero or less adds no plant condition, so all plants are included.
		if (plantID > 0) {
			sc.addEqualCondition("PLANTID", plantID);
		}

		if (depotID > 0) {
			sc.addEqualCondition("DEPOTID", depotID);
		} else {
			sc.addCondition("DEPOTID", 13, null, 9);
		}

		// Only route controls with pocketpcstatus 2 on the given driving date are returned.
		sc.addEqualCondition("pocketpcstatus", 2);
		sc.addCondition("drivingDate", 1, drivingDate, 9);

		return getAvailableRouteControl(sc);
	}
}
