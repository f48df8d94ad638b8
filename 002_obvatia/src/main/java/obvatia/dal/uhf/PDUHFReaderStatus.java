/*
 * Persists reader status rows in UHFREADERSTATUS, each tied to a reader configuration, through the
 * statements the constructor hands to the PersistenceDelegate base, and looks up the status row
 * with the highest ID for a configuration or for a workstation's readers. create and store both
 * bind through bindValues, so the insert and the update's set list must keep the column order of
 * FIELDS after the ID. Every read goes through readDataIntoObject, which expects the columns in
 * FIELDS order; getCollection and the private select helper build one object per row with it.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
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
 * Delegate of UHFReaderStatus (UHFREADERSTATUS).
 */
@Repository
public class PDUHFReaderStatus extends PersistenceDelegate<UHFReaderStatus> implements IPDUHFReaderStatus {

	/**
	 * This order fixes both the bind order of CREATE and the read order of readDataIntoObject, so
	 * changing one means changing the other.
	 */
	private static final String FIELDS = "UHFREADERSTATUS_ID,UHFREADERCONFIGURATION_ID,STATUS,SYSTEMUSER_ID,TIMESTAMP";

	public PDUHFReaderStatus() {
		CREATE = "insert into UHFREADERSTATUS (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update UHFREADERSTATUS set UHFREADERCONFIGURATION_ID = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UHFREADERSTATUS_ID = ?";
		REMOVE = "delete from UHFREADERSTATUS where UHFREADERSTATUS_ID = ?";
		TABLENAME = "UHFREADERSTATUS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from UHFREADERSTATUS where UHFREADERSTATUS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UHFREADERSTATUS where UHFREADERSTATUS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, UHFReaderStatus o, long sysUserID) throws Exception {
		// The new ID is written into the object before the insert runs, and it is also returned.
		long id = getTableNextID(Transaction.getConnection(), "UHFREADERSTATUS");
		o.setID(id);
		stmt.setLong(1, id);
		// Placeholder 1 holds the ID, and bindValues fills 2 to 5 with configuration, status, user
		// and time, as in FIELDS.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UHFReaderStatus o, long sysUserID) throws Exception {
		// bindValues fills placeholders 1 to 4 and returns 5, which is the place of the ID in
		// STORE's where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, and that is raised as a NO_DATA_FOUND
		// SQLException.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UHFReaderStatus o, long sysUserID) throws SQLException {
		// The user bound is the sysUserID argument and the time is the clock at binding, not the
		// values the object holds.
		stmt.setLong(idx++, o.getUhfReaderConfigurationID());
		stmt.setInt(idx++, o.getStatus());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UHFReaderStatus o) throws Exception {
		ResultSet rs = null;
		try {
			// stmt is the caller's prepared LOAD statement, so only the result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, UHFReaderStatus o, int idx) throws SQLException {
		// From 1 it reads columns 1 to 5 and returns 6, so a caller reading a wider row can go on
		// from there.
		o.setID(rs.getLong(idx++));
		o.setUhfReaderConfigurationID(rs.getLong(idx++));
		o.setStatus(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<UHFReaderStatus> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UHFReaderStatus> result = new ArrayList<UHFReaderStatus>();
		try {
			// A null where clause means no criteria: every row is read, and binding is skipped
			// because there are no placeholders.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UHFREADERSTATUS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UHFREADERSTATUS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UHFReaderStatus o = new UHFReaderStatus();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns after an error, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UHFReaderStatus> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UHFReaderStatus> result = new ArrayList<UHFReaderStatus>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Placeholders are numbered from 1, so parameters[i] goes to i + 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UHFReaderStatus o = new UHFReaderStatus();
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
	public UHFReaderStatus findUHFReaderStatus(long uhfReaderConfigurationId) throws ServerArchipelException {
		// the status of the reader configuration, null if it has none yet
		ArrayList<UHFReaderStatus> result = select("select " + FIELDS + " from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = ? order by UHFREADERSTATUS_ID desc",
				uhfReaderConfigurationId);
		// The rows come in descending ID order, so the first one is the status with the highest
		// ID.
		return result.isEmpty() ? null : result.get(0);
	}

	@Override
	public UHFReaderStatus getUHFReaderStatusForWorkstation(long wID) throws ServerArchipelException {
		// the status of the (first) UHF reader of the workstation, null if none
		ArrayList<UHFReaderStatus> result = select("select S." + FIELDS.replace(",", ",S.") + " from UHFREADERSTATUS S, WORKSTATIONUHFREADER W "
				+ "where S.UHFREADERCONFIGURATION_ID = W.UHFREADERCONFIGURATION_ID and W.WORKSTATION_ID = ? order by S.UHFREADERSTATUS_ID desc", wID);
		// The replace yields S.UHFREADERSTATUS_ID,S.UHFREADERCONFIGURATION_ID and so on, with the
		// first prefix written by hand. With the descending order, the result is the status row
		// with the highest ID among all readers linked to the workstation.
		return result.isEmpty() ? null : result.get(0);
	}
}
