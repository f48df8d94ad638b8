/*
 * Reads and writes the temporary rent stops of a standard delivery line through the PDPOChild
 * base. The base takes the insert, update and delete texts in its constructor and passes the
 * parent's ID into create and store. Both go through createOrStore, which differs only in whether
 * a new ID leads the parameters or the row's ID closes them. Reads from LOAD, getCollection and
 * loadAll all go through readDataIntoObject in TABLE_FIELDS order. After a write, the stop holds
 * the writing user and the same timestamp that was stored.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the temporary rent stops of a standard delivery line (table TEMPORARYRENTSTOP, parent STANDARDDELIVERYLINE).
 * PDStandardDeliveryLine selects TABLE_FIELDS (which ends with a space) and reads the rows with readDataIntoObject.
 */
@Repository
public class PDTemporaryRentStop extends PDPOChild<TemporaryRentStop> implements IPDTemporaryRentStop {

	public PDTemporaryRentStop() {
		// The insert and update texts list the columns in TABLE_FIELDS order, which createOrStore
		// binds by position.
		super("insert into TEMPORARYRENTSTOP (TEMPORARYRENTSTOP_ID, STANDARDDELIVERYLINE_ID, STARTDATE, ENDDATE, TEMPORARYSTOPSTARTYEAR, TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPSTARTYEARWEEK, TEMPORARYSTOPENDYEAR, TEMPORARYSTOPENDWEEK, TEMPORARYSTOPENDYEARWEEK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")",
				"update TEMPORARYRENTSTOP set STANDARDDELIVERYLINE_ID = ?, STARTDATE = ?, ENDDATE = ?, TEMPORARYSTOPSTARTYEAR = ?, TEMPORARYSTOPSTARTWEEK = ?, TEMPORARYSTOPSTARTYEARWEEK = ?, TEMPORARYSTOPENDYEAR = ?, TEMPORARYSTOPENDWEEK = ?, TEMPORARYSTOPENDYEARWEEK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TEMPORARYRENTSTOP_ID = ? ",
				"delete from TEMPORARYRENTSTOP where TEMPORARYRENTSTOP_ID = ? ");
		TABLENAME = "TEMPORARYRENTSTOP";
		TABLE_FIELDS = "TEMPORARYRENTSTOP_ID,STANDARDDELIVERYLINE_ID,STARTDATE,ENDDATE,TEMPORARYSTOPSTARTYEAR,TEMPORARYSTOPSTARTWEEK,TEMPORARYSTOPSTARTYEARWEEK,TEMPORARYSTOPENDYEAR,TEMPORARYSTOPENDWEEK,TEMPORARYSTOPENDYEARWEEK,SYSTEMUSER_ID,TIMESTAMP ";
		LOAD = "select " + TABLE_FIELDS + " from TEMPORARYRENTSTOP where TEMPORARYRENTSTOP_ID = ? ";
		// Locks the row for the rest of the transaction and reads its last writer and write time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TEMPORARYRENTSTOP where TEMPORARYRENTSTOP_ID = ? for update";
	}

	/**
	 * The year and week columns are read with getInt, so a NULL in them becomes 0, while a NULL
	 * date stays null; the delivery line becomes an object holding only its ID, or null for NULL.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, TemporaryRentStop stop, int idx) throws SQLException {
		stop.setID(rs.getLong(idx++));
		long standardDeliveryLineID = rs.getLong(idx++);
		stop.setStandardDeliveryLine(rs.wasNull() ? null : new StandardDeliveryLine(standardDeliveryLineID));
		stop.setStartDate(rs.getDate(idx++));
		stop.setEndDate(rs.getDate(idx++));
		stop.setTemporaryStopStartYear(rs.getInt(idx++));
		stop.setTemporaryStopStartWeek(rs.getInt(idx++));
		stop.setTemporaryStopStartYearWeek(rs.getInt(idx++));
		stop.setTemporaryStopEndYear(rs.getInt(idx++));
		stop.setTemporaryStopEndWeek(rs.getInt(idx++));
		stop.setTemporaryStopEndYearWeek(rs.getInt(idx++));
		stop.setSystemUserID(rs.getLong(idx++));
		stop.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Binds the stop's ID into LOAD; no row raises NO_DATA_FOUND before anything is read into the
	 * stop.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, TemporaryRentStop stop) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, stop.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, stop, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Rows matching sc, or all rows when getSQLWhere gives null, ordered by start date; readList
	 * closes the result set and the finally block closes the statement.
	 */
	@Override
	public ArrayList<TemporaryRentStop> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from TEMPORARYRENTSTOP "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by TEMPORARYRENTSTOP.STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			// Reached only if handle returns without throwing.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Runs the statement and builds a new stop for each row; it closes only the result set, and
	 * the caller owns the statement.
	 */
	private ArrayList<TemporaryRentStop> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<TemporaryRentStop> list = new ArrayList<TemporaryRentStop>();
			while (rs.next()) {
				TemporaryRentStop stop = new TemporaryRentStop();
				readDataIntoObject(rs, stop, 1);
				list.add(stop);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Create binds new ID, parent, two dates, six week values, user and time, twelve in all; store
	 * binds parent at 1 through time at 11 and the ID at 12. The parentID argument is written, not
	 * the stop's own delivery line.
	 */
	private long createOrStore(PreparedStatement stmt, long parentID, TemporaryRentStop stop, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = stop.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "TEMPORARYRENTSTOP");
			stop.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, parentID);
		stmt.setDate(index++, stop.getStartDate());
		stmt.setDate(index++, stop.getEndDate());
		stmt.setInt(index++, stop.getTemporaryStopStartYear());
		stmt.setInt(index++, stop.getTemporaryStopStartWeek());
		stmt.setInt(index++, stop.getTemporaryStopStartYearWeek());
		stmt.setInt(index++, stop.getTemporaryStopEndYear());
		stmt.setInt(index++, stop.getTemporaryStopEndWeek());
		stmt.setInt(index++, stop.getTemporaryStopEndYearWeek());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// An insert is not checked for its row count; an update of no row means the ID is gone.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Set only after executeUpdate returned, so a failing statement leaves the stop's user and
		// timestamp as they were.
		stop.setSystemUserID(sysUserID);
		stop.setTimestamp(timestamp);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, TemporaryRentStop stop, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, stop, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, TemporaryRentStop stop, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, stop, sysUserID, false);
	}

	/**
	 * A stop without a delivery line gives -1.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		TemporaryRentStop stop = (TemporaryRentStop) po;
		return stop.getStandardDeliveryLine() == null ? -1 : stop.getStandardDeliveryLine().getID();
	}

	/**
	 * Names the stop by its start date; String.valueOf yields "null" when there is none.
	 */
	@Override
	protected String getErrorMessage(PersistentObject po) {
		return String.valueOf(((TemporaryRentStop) po).getStartDate());
	}

	/** @return the temporary rent stops of the standard delivery line, ordered by TEMPORARYRENTSTOP.STARTDATE */
	@Override
	public ArrayList<TemporaryRentStop> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The parent ID is the only parameter; a line without stops gives an empty list.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from TEMPORARYRENTSTOP where STANDARDDELIVERYLINE_ID = ? order by TEMPORARYRENTSTOP.STARTDATE");
			stmt.setLong(1, parentID);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Only these four properties map to columns, qualified by the table name; any other throws
	 * IllegalArgumentException, so criteria on another field need a case here.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "TEMPORARYRENTSTOP.TEMPORARYRENTSTOP_ID";
		if (property.equals("standardDeliveryLine"))
			return "TEMPORARYRENTSTOP.STANDARDDELIVERYLINE_ID";
		if (property.equals("startDate"))
			return "TEMPORARYRENTSTOP.STARTDATE";
		if (property.equals("endDate"))
			return "TEMPORARYRENTSTOP.ENDDATE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
