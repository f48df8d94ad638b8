/*
 * Reads and writes serial device settings in SERIALDEVICE. The constructor fills the inherited SQL
 * strings. create and store bind the eight columns after the ID through bindValues, and loadInfo
 * and getCollection build objects with readDataIntoObject, so all of them follow the column order
 * of FIELDS. create gives the object its new ID before the insert.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SerialDevice (SERIALDEVICE).
 */
@Repository
public class PDSerialDevice extends PersistenceDelegate<SerialDevice> implements IPDSerialDevice {

	/**
	 * Nine columns: the ID, the six device settings, then the user and time of the last change.
	 * bindValues and readDataIntoObject follow this order.
	 */
	private static final String FIELDS = "SERIALDEVICE_ID,DEVICETYPE,BRANDTYPE,BAUDRATE,PARITY,DATABITS,STOPBITS,SYSTEMUSER_ID,TIMESTAMP";

	public PDSerialDevice() {
		// Nine parameters, one per column of FIELDS, with the ID first.
		CREATE = "insert into SERIALDEVICE (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update SERIALDEVICE set DEVICETYPE = ?, BRANDTYPE = ?, BAUDRATE = ?, PARITY = ?, DATABITS = ?, STOPBITS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SERIALDEVICE_ID = ?";
		REMOVE = "delete from SERIALDEVICE where SERIALDEVICE_ID = ?";
		TABLENAME = "SERIALDEVICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SERIALDEVICE where SERIALDEVICE_ID = ?";
		// Locks the row with for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SERIALDEVICE where SERIALDEVICE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SerialDevice o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SERIALDEVICE");
		// The ID is set on the object, so the caller's object carries its new key.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		// execute is used, so the number of inserted rows is not checked.
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SerialDevice o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// From 1, bindValues fills 1 to 8 and returns 9, the place of SERIALDEVICE_ID in STORE.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SerialDevice o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getDevicetype());
		stmt.setString(idx++, o.getBrandtype());
		stmt.setInt(idx++, o.getBaudrate());
		stmt.setString(idx++, o.getParity());
		stmt.setInt(idx++, o.getDatabits());
		stmt.setInt(idx++, o.getStopbits());
		stmt.setLong(idx++, sysUserID);
		// The stored time is the clock's at binding, not the object's timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SerialDevice o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// No row means the ID does not exist, and that is raised as an SQLException carrying
			// NO_DATA_FOUND.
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
	public int readDataIntoObject(ResultSet rs, SerialDevice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDevicetype(rs.getString(idx++));
		o.setBrandtype(rs.getString(idx++));
		o.setBaudrate(rs.getInt(idx++));
		o.setParity(rs.getString(idx++));
		o.setDatabits(rs.getInt(idx++));
		o.setStopbits(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SerialDevice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is made before the query. If the handler returns after a failure, the caller
		// gets the rows read so far, possibly none, and never null.
		ArrayList<SerialDevice> result = new ArrayList<SerialDevice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SERIALDEVICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SERIALDEVICE_ID");
			if (sqlWhere != null) {
				// Variables are bound only when getSQLWhere returned a condition.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SerialDevice o = new SerialDevice();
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

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}
}
