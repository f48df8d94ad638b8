/*
 * Stores the plants' order deadlines: for each, a plant, a delivery day, an order day and a
 * deadline time. create and store share bindValues, so FIELDS, CREATE and STORE keep one column
 * order, and readDataIntoObject reads it back. When a row is read, both of its days are loaded
 * through pdDay, so callers get the days' names. getCollection filters by selection criteria,
 * whose property names getDBColumnByProperty maps to columns.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.OrderDeadLine;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDay;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the order deadlines of the plants (ORDERDEADLINE): per plant and delivery day, the
 * order day and the time by which orders must be in.
 */
@Repository
public class PDOrderDeadLine extends PersistenceDelegate<OrderDeadLine> implements IPDOrderDeadLine {

	/**
	 * This order is the one bindValues and readDataIntoObject follow.
	 */
	private static final String FIELDS = "ORDERDEADLINE_ID,PLANT_ID,DELIVERYDAY_ID,ORDERDAY_ID,DEADLINETIME,SYSTEMUSER_ID,TIMESTAMP";

	private IPDDay pdDay;

	public PDOrderDeadLine() {
		// The 7 matches the seven columns of FIELDS.
		CREATE = "insert into ORDERDEADLINE (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update ORDERDEADLINE set PLANT_ID = ?, DELIVERYDAY_ID = ?, ORDERDAY_ID = ?, DEADLINETIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where ORDERDEADLINE_ID = ?";
		REMOVE = "delete from ORDERDEADLINE where ORDERDEADLINE_ID = ?";
		TABLENAME = "ORDERDEADLINE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from ORDERDEADLINE where ORDERDEADLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ORDERDEADLINE where ORDERDEADLINE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, OrderDeadLine o, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on the object, so the caller has it after
		// create.
		long id = getTableNextID(Transaction.getConnection(), "ORDERDEADLINE");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, OrderDeadLine o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds plant, days, deadline, user and timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, OrderDeadLine o, long sysUserID) throws SQLException {
		// A missing plant or day becomes -1, which setID writes as NULL.
		setID(stmt, idx++, o.getPlant() != null ? o.getPlant().getID() : -1);
		setID(stmt, idx++, o.getDeliveryDay() != null ? o.getDeliveryDay().getID() : -1);
		setID(stmt, idx++, o.getOrderDay() != null ? o.getOrderDay().getID() : -1);
		stmt.setTime(idx++, o.getDeadlineTime());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		// IDs of 0 or below are stored as NULL, for example the -1 that bindValues passes for a
		// missing reference.
		if (id > 0)
			stmt.setLong(idx, id);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OrderDeadLine o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on, the days with their names; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, OrderDeadLine o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The plant is built from its ID only, so a NULL PLANT_ID gives a plant with ID 0.
		o.setPlant(new Plant(rs.getLong(idx++)));
		// A NULL day column reads as 0, for which loadDay returns null.
		o.setDeliveryDay(loadDay(rs.getLong(idx++)));
		o.setOrderDay(loadDay(rs.getLong(idx++)));
		o.setDeadlineTime(rs.getTime(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	private Day loadDay(long dayID) {
		if (dayID <= 0)
			return null;
		Day day = new Day(dayID);
		try {
			// This reads the day's data from the database, so each row read costs two extra loads.
			pdDay.loadInfo(day, false);
		} catch (Exception ex) {
			// If handle returns, the day is kept with its ID only.
			ExceptionHandlerServer.handle(ex);
		}
		return day;
	}

	/** the deadlines that match the criteria (by plant), in the order of the delivery days */
	@Override
	public ArrayList<OrderDeadLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<OrderDeadLine> result = new ArrayList<OrderDeadLine>();
		try {
			// Null or empty criteria give no where clause, so every deadline is returned.
			String sqlWhere = sc != null && !sc.getConditions().isEmpty() ? getSQLWhere(sc) : null;
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ORDERDEADLINE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by DELIVERYDAY_ID, ORDERDEADLINE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				OrderDeadLine o = new OrderDeadLine();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "plant":
			return "PLANT_ID";
		case "deliveryDay":
			return "DELIVERYDAY_ID";
		case "orderDay":
			return "ORDERDAY_ID";
		case "deadlineTime":
			return "DEADLINETIME";
		// Any other property maps to no column.
		default:
			return null;
		}
	}
}
