/*
 * Stores and loads the runs of the plant processes, each with its process, start and end time,
 * status and the user and time of the last change. The base class runs the SQL set in the
 * constructor and calls create, store, loadInfo and readDataIntoObject, while bind is shared by
 * create and store so both write the same columns in FIELDS order.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The runs of the plant processes (table PLANTPROCESSHISTORY).
 */
@Repository
public class PDPlantProcessHistory extends PersistenceDelegate<PlantProcessHistory> implements IPDPlantProcessHistory {
	/**
	 * Column order of CREATE, LOAD and getCollection; readDataIntoObject reads these seven columns
	 * in the same order.
	 */
	private static final String FIELDS = "plantprocesshistory_id,plantprocess_id,starttimestamp,endtimestamp,status,systemuser_id,timestamp";

	/**
	 * STORE takes the six values of bind first and the history ID last, as store binds them.
	 */
	public PDPlantProcessHistory() {
		TABLENAME = "PLANTPROCESSHISTORY";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into PLANTPROCESSHISTORY (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update PLANTPROCESSHISTORY set plantprocess_id = ?, starttimestamp = ?, endtimestamp = ?, status = ?, "
				+ "systemuser_id = ?, timestamp = ? where plantprocesshistory_id = ?";
		LOAD = "select " + FIELDS + " from PLANTPROCESSHISTORY where plantprocesshistory_id = ?";
		REMOVE = "delete from PLANTPROCESSHISTORY where plantprocesshistory_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PLANTPROCESSHISTORY where plantprocesshistory_id = ? for update";
	}

	/** binds the columns after the ID; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PlantProcessHistory obj, long sysUserID) throws SQLException {
		// A run without a process is written with SQL NULL as its process.
		if (obj.getPlantProcess() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlantProcess().getID());
		// Start and end are written as the object holds them; only the change timestamp is set to
		// the current time.
		stmt.setTimestamp(idx++, obj.getStartTimestamp());
		stmt.setTimestamp(idx++, obj.getEndTimestamp());
		stmt.setInt(idx++, obj.getStatus());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * wasNull separates a NULL process from ID 0, leaving the process null; returns idx + 7.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, PlantProcessHistory obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long plantProcessID = rs.getLong(idx++);
		obj.setPlantProcess(rs.wasNull() ? null : new PlantProcess(plantProcessID));
		obj.setStartTimestamp(rs.getTimestamp(idx++));
		obj.setEndTimestamp(rs.getTimestamp(idx++));
		obj.setStatus(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * The ID comes from the next ID of the table named in TABLENAME and goes to parameter 1, with
	 * bind filling 2 to 7.
	 */
	@Override
	public long create(PreparedStatement stmt, PlantProcessHistory obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), TABLENAME);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PlantProcessHistory obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 6, so the ID goes to 7; when no row is updated the
		// NO_DATA_FOUND SQLException is thrown.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProcessHistory obj) throws Exception {
		// A missing row gives the NO_DATA_FOUND SQLException instead of an empty object.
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
	public ArrayList<PlantProcessHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 0 = 0" lets the optional condition from the criteria be appended with " and
			// "; its variables are bound only when there is one.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PLANTPROCESSHISTORY where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by plantprocesshistory_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PlantProcessHistory> result = new ArrayList<PlantProcessHistory>();
			while (rs.next()) {
				PlantProcessHistory obj = new PlantProcessHistory();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns after an error, the caller gets null rather than a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Only id and plantProcess are mapped; other property names are used unchanged as column
	 * names.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "PLANTPROCESSHISTORY_ID";
		if (property.equals("plantProcess"))
			return "PLANTPROCESS_ID";
		return property;
	}
}
