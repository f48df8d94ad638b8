/*
 * Persists wearer profiles in MUAWEARERPROFILE: a welcome status, an inactive date and a lock
 * start time, plus the user and time of the last write. The constructor sets the inherited SQL
 * strings; create and store share bindValues, create putting the new key before the values and
 * store putting it after them for the where clause. Every read maps rows through
 * readDataIntoObject in the column order of FIELDS, whether from loadInfo, from getCollection with
 * selection criteria, or from select with positional parameters, which loadWearerProfile uses to
 * fetch one profile by key.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MUAWearerProfile;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MUAWearerProfile (MUAWEARERPROFILE).
 */
@Repository
public class PDMUAWearerProfile extends PersistenceDelegate<MUAWearerProfile> implements IPDMUAWearerProfile {

	/**
	 * This order is used by the insert, by readDataIntoObject and by both selects; changing it
	 * means changing all of them.
	 */
	private static final String FIELDS = "MUAWEARERPROFILE_ID,WELCOMESTATUS,INACTIVEDATE,STARTLOCKTIME,SYSTEMUSER_ID,TIMESTAMP";

	public PDMUAWearerProfile() {
		// Six placeholders, one per column of FIELDS.
		CREATE = "insert into MUAWEARERPROFILE (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update MUAWEARERPROFILE set WELCOMESTATUS = ?, INACTIVEDATE = ?, STARTLOCKTIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MUAWEARERPROFILE_ID = ?";
		REMOVE = "delete from MUAWEARERPROFILE where MUAWEARERPROFILE_ID = ?";
		TABLENAME = "MUAWEARERPROFILE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MUAWEARERPROFILE where MUAWEARERPROFILE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MUAWEARERPROFILE where MUAWEARERPROFILE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, MUAWearerProfile o, long sysUserID) throws Exception {
		// The key is set on the profile so the caller's object holds its new ID after the insert.
		long id = getTableNextID(Transaction.getConnection(), "MUAWEARERPROFILE");
		o.setID(id);
		stmt.setLong(1, id);
		// Values start right after the key; the index bindValues returns is not needed because no
		// column follows the timestamp.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MUAWearerProfile o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// After five values, index 6 holds the key of the where clause.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			// No updated row means the profile is gone; this is reported with the handler's
			// no-data-found code.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MUAWearerProfile o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getWelcomeStatus());
		// Both dates are bound as Timestamp, so the time of day is kept; a null date is stored as
		// SQL null.
		stmt.setTimestamp(idx++, o.getInactiveDate() == null ? null : new java.sql.Timestamp(o.getInactiveDate().getTime()));
		stmt.setTimestamp(idx++, o.getStartLockTime() == null ? null : new java.sql.Timestamp(o.getStartLockTime().getTime()));
		stmt.setLong(idx++, sysUserID);
		// The write time is taken at binding, so insert and update both stamp the current time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MUAWearerProfile o) throws Exception {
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

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, MUAWearerProfile o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setWelcomeStatus(rs.getInt(idx++));
		// Both dates come back as Timestamp with their time of day; a SQL null gives null.
		o.setInactiveDate(rs.getTimestamp(idx++));
		o.setStartLockTime(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<MUAWearerProfile> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MUAWearerProfile> result = new ArrayList<MUAWearerProfile>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Without criteria every profile is read; rows always come in key order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MUAWEARERPROFILE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MUAWEARERPROFILE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 passed in is replaced by the ID that readDataIntoObject reads from column
				// 1.
				MUAWearerProfile o = new MUAWearerProfile(0);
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<MUAWearerProfile> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MUAWearerProfile> result = new ArrayList<MUAWearerProfile>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Each parameter is bound by position with the driver's default mapping, e.g. a
				// long key as a number.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MUAWearerProfile o = new MUAWearerProfile(0);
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
	public MUAWearerProfile loadWearerProfile(long wearerProfileId) throws ServerArchipelException {
		// A match on the primary key gives at most one row; no match gives null.
		ArrayList<MUAWearerProfile> al = select("select " + FIELDS + " from MUAWEARERPROFILE where MUAWEARERPROFILE_ID = ?", wearerProfileId);
		return al == null || al.isEmpty() ? null : al.get(0);
	}
}
