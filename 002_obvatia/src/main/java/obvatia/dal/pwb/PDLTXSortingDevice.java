/*
 * Maps LTXSortingDevice objects to LTXSORTINGDEVICE rows and keeps each device's messages in step
 * through a second delegate. loadInfo reads the messages after the device row, the after-create
 * and after-store hooks write the list's flagged messages, and the before-remove hook deletes
 * them. create and store share bindValues. The nullable integer columns go through setInteger and
 * getInteger, so that NULL survives the round trip instead of turning into 0. getCollection reads
 * device rows only, without messages.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingDevice;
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
 * Delegate of LTXSortingDevice (LTXSORTINGDEVICE): a sorting device with its port settings, and its messages.
 */
@Repository
public class PDLTXSortingDevice extends PersistenceDelegate<LTXSortingDevice> implements IPDLTXSortingDevice {

	/**
	 * There are thirteen columns: bindValues covers the twelve after the ID in this order, and
	 * CREATE has one placeholder for each column.
	 */
	private static final String FIELDS = "LTXSORTINGDEVICE_ID,CODE,DESCRIPTION,IOTYPE,CHECKDIGIT,MAXLOCATIONS,PRESORTALLOWED,SERIALBAUDRATE,"
			+ "SERIALDATABITS,SERIALPARITY,SERIALSTOPBITS,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * This is the delegate for the messages table, which loadInfo and the three PO hooks call.
	 */
	private IPDLTXSortingDeviceMessage pdLTXSortingDeviceMessage;

	public PDLTXSortingDevice() {
		CREATE = "insert into LTXSORTINGDEVICE (" + FIELDS + ") values (" + getParams(13) + ")";
		// Twelve set placeholders plus the ID make thirteen, the place where store binds the ID.
		STORE = "update LTXSORTINGDEVICE set CODE = ?, DESCRIPTION = ?, IOTYPE = ?, CHECKDIGIT = ?, MAXLOCATIONS = ?, PRESORTALLOWED = ?, "
				+ "SERIALBAUDRATE = ?, SERIALDATABITS = ?, SERIALPARITY = ?, SERIALSTOPBITS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LTXSORTINGDEVICE_ID = ?";
		REMOVE = "delete from LTXSORTINGDEVICE where LTXSORTINGDEVICE_ID = ?";
		TABLENAME = "LTXSORTINGDEVICE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LTXSORTINGDEVICE where LTXSORTINGDEVICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LTXSORTINGDEVICE where LTXSORTINGDEVICE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, LTXSortingDevice o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "LTXSORTINGDEVICE");
		// The object carries its new ID from here on, before any statement runs.
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LTXSortingDevice o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LTXSortingDevice o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setInt(idx++, o.getIOType());
		stmt.setInt(idx++, o.getCheckDigit());
		// Max locations, data bits and stop bits may be null and are then written as NULL; the
		// other numbers are bound as plain ints.
		setInteger(stmt, idx++, o.getMaxLocations());
		// Presort allowed is stored as 'Y' or 'N'.
		stmt.setString(idx++, o.getPreSortAllowed() ? "Y" : "N");
		stmt.setInt(idx++, o.getSerialBaudrate());
		setInteger(stmt, idx++, o.getSerialDatabits());
		stmt.setInt(idx++, o.getSerialParityInt());
		setInteger(stmt, idx++, o.getSerialStopbits());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Starting at 2 in create, the columns fill places 2 to 13; starting at 1 in store, they
		// fill 1 to 12, and 13 comes back for the ID.
		return idx;
	}

	private static void setInteger(PreparedStatement stmt, int idx, Integer value) throws SQLException {
		if (value != null)
			stmt.setInt(idx, value);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	private static Integer getInteger(ResultSet rs, int idx) throws SQLException {
		// getInt returns 0 for NULL, so wasNull, checked right after the read, tells a stored 0
		// from NULL: a NULL max locations gives null, and 0 gives 0.
		int value = rs.getInt(idx);
		return rs.wasNull() ? null : value;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LTXSortingDevice o) throws Exception {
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
		// The messages are loaded after the result set is closed and replace the object's list; a
		// missing device row throws before this line is reached.
		o.setAllSortingDeviceMessages(pdLTXSortingDeviceMessage.loadAll(o.getID()));
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, LTXSortingDevice o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setIOType(rs.getInt(idx++));
		o.setCheckDigit(rs.getInt(idx++));
		o.setMaxLocations(getInteger(rs, idx++));
		// Any value other than 'Y', NULL included, reads as false.
		o.setPreSortAllowed("Y".equals(rs.getString(idx++)));
		// Baud rate and parity use plain getInt, so NULL reads as 0.
		o.setSerialBaudrate(rs.getInt(idx++));
		o.setSerialDatabits(getInteger(rs, idx++));
		o.setSerialParityInt(rs.getInt(idx++));
		o.setSerialStopbits(getInteger(rs, idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the device's messages marked new, changed or deleted are written with it */
	@Override
	protected void actionsAfterCreatePO(LTXSortingDevice obj) throws ServerArchipelException {
		pdLTXSortingDeviceMessage.storeMessages(obj.getID(), obj.getAllSortingDeviceMessages());
	}

	@Override
	protected void actionsAfterStorePO(LTXSortingDevice obj) throws ServerArchipelException {
		// A store runs the same message write as a create, so flags set while editing reach the
		// messages table.
		pdLTXSortingDeviceMessage.storeMessages(obj.getID(), obj.getAllSortingDeviceMessages());
	}

	/** a device leaves with its messages */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		pdLTXSortingDeviceMessage.removeMessages(id);
	}

	@Override
	public ArrayList<LTXSortingDevice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LTXSortingDevice> result = new ArrayList<LTXSortingDevice>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LTXSORTINGDEVICE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CODE");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LTXSortingDevice o = new LTXSortingDevice();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// A failure goes to the handler, and the list read so far is returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
