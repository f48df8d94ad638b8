/*
 * Maps Process objects, each a description and a log file name, to rows of PROCESS, and finds the
 * processes whose plant processes have log jobs since a given time. create and store bind through
 * bind in the parameter order of the SQL strings set in the constructor. Every read, single or
 * listed, goes through readDataIntoObject, which takes the columns by position in FIELDS order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Process;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * The processes the server runs (the kinds of plant process), with the name of their log file.
 */
@Repository
public class PDProcess extends PersistenceDelegate<Process> implements IPDProcess {
	private static final String FIELDS = "process_id,description,logfilename,systemuser_id,timestamp";

	public PDProcess() {
		TABLENAME = "PROCESS";
		TABLE_FIELDS = FIELDS;
		// create binds five parameters here, process_id first; in the update process_id comes
		// last.
		CREATE = "insert into PROCESS (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update PROCESS set description = ?, logfilename = ?, systemuser_id = ?, timestamp = ? where process_id = ?";
		LOAD = "select " + FIELDS + " from PROCESS where process_id = ?";
		REMOVE = "delete from PROCESS where process_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PROCESS where process_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, Process obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getDescription());
		stmt.setString(idx++, obj.getLogFileName());
		stmt.setLong(idx++, sysUserID);
		// Written on each create and store, from the server clock at the moment of binding.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Started at 2 in create, this returns 6; started at 1 in store, it returns 5, the slot of
		// process_id in the where clause.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Process obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setLogFileName(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, Process obj, long sysUserID) throws Exception {
		// The new ID is returned but not set on obj.
		long id = getTableNextID(Transaction.getConnection(), "PROCESS");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Process obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means no process with that ID, raised as an SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Process obj) throws Exception {
		// The statement belongs to the caller; only the result set opened here is closed.
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Process> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 0 = 0" lets the optional condition be joined with " and "; results are
			// ordered by description.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PROCESS where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by description");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<Process> result = new ArrayList<Process>();
			while (rs.next()) {
				Process obj = new Process();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, the caller gets null instead of a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<Process> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind by position from 1, one per "?" in the statement.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<Process> result = new ArrayList<Process>();
			while (rs.next()) {
				Process obj = new Process();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// As in getCollection, a handled failure yields null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only "id" and "description" are renamed; any other property name is used as the column
		// name as it stands.
		if (property.equals("id"))
			return "PROCESS_ID";
		if (property.equals("description"))
			return "DESCRIPTION";
		return property;
	}

	/** @return the processes with a log written since the date, by description */
	@Override
	public ArrayList getProcessesForProcessLog(Timestamp fromDate) throws ServerArchipelException {
		// exists keeps each process once, however many of its plant processes have jobs; a process
		// counts when any job of any of its plant processes started at or after fromDate. The
		// selected columns have to come in FIELDS order, since readDataIntoObject reads by
		// position.
		return select("select " + getTableFields("p") + " from PROCESS p where exists (select 1 from PLANTPROCESS pp, ABSLOGPROCESSJOB j "
				+ "where pp.process_id = p.process_id and j.plantprocess_id = pp.plantprocess_id and j.starttimestamp >= ?) order by p.description",
				fromDate);
	}
}
