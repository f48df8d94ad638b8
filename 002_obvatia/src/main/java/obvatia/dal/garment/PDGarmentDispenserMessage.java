/*
 * Stores messages for garment dispenser interfaces in GARMENTDISPENSERMESSAGE as children of their
 * interface type: getParentID returns the type, and loadAll lists one type's messages by code. The
 * insert, update and delete SQL go to the PDPOChild constructor, and LOAD and a row-locking query
 * are set here. create and store bind the values through bindValues in the order of FIELDS, and
 * readDataIntoObject reads them back the same way. getGDMForCode finds a message by its
 * notification code.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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
 * Delegate of GarmentDispenserMessage (GARMENTDISPENSERMESSAGE).
 */
@Repository
public class PDGarmentDispenserMessage extends PDPOChild<GarmentDispenserMessage> implements IPDGarmentDispenserMessage {

	/**
	 * The column order is shared by the insert, LOAD and readDataIntoObject: ID, four values, then
	 * user and timestamp.
	 */
	private static final String FIELDS = "GARMENTDISPENSERMESSAGE_ID,CODE,INTERFACETYPE,MESSAGE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";

	public PDGarmentDispenserMessage() {
		super("insert into GARMENTDISPENSERMESSAGE (" + FIELDS + ") values (" + getParams(7) + ")",
				"update GARMENTDISPENSERMESSAGE set CODE = ?, INTERFACETYPE = ?, MESSAGE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GARMENTDISPENSERMESSAGE_ID = ?",
				"delete from GARMENTDISPENSERMESSAGE where GARMENTDISPENSERMESSAGE_ID = ?");
		TABLENAME = "GARMENTDISPENSERMESSAGE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from GARMENTDISPENSERMESSAGE where GARMENTDISPENSERMESSAGE_ID = ?";
		// The "for update" locks the message's row until the transaction ends while reading who
		// last changed it and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GARMENTDISPENSERMESSAGE where GARMENTDISPENSERMESSAGE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GarmentDispenserMessage o, long sysUserID) throws Exception {
		// The ID comes from the table's next ID. parentID is not bound, because the interface type
		// is written from the object itself.
		long id = getTableNextID(Transaction.getConnection(), "GARMENTDISPENSERMESSAGE");
		o.setID(id);
		stmt.setLong(1, id);
		// The ID sits at 1, so bindValues fills 2 to 7.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GarmentDispenserMessage o, long sysUserID) throws Exception {
		// bindValues fills 1 to 6 and returns 7, where the ID goes.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// When no row has this ID, it is reported as an SQLException with the NO_DATA_FOUND vendor
		// code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, GarmentDispenserMessage o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setInt(idx++, o.getInterfaceType());
		stmt.setString(idx++, o.getMessage());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at binding time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GarmentDispenserMessage o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, GarmentDispenserMessage o, int idx) throws SQLException {
		// The columns are read in FIELDS order. Starting at idx 1, this returns 8.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setInterfaceType(rs.getInt(idx++));
		o.setMessage(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * The int interface type is widened to a long. loadAll filters INTERFACETYPE on the same
	 * value.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		// the messages are kept per garment dispenser interface type
		return ((GarmentDispenserMessage) po).getInterfaceType();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "GarmentDispenserMessage " + po.getID();
	}

	@Override
	public ArrayList<GarmentDispenserMessage> loadAll(long parentID) throws ServerArchipelException {
		// The messages of one interface type come back sorted by code.
		return select("select " + FIELDS + " from GARMENTDISPENSERMESSAGE where INTERFACETYPE = ? order by CODE", parentID);
	}

	@Override
	public ArrayList<GarmentDispenserMessage> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GarmentDispenserMessage> result = new ArrayList<GarmentDispenserMessage>();
		try {
			// With no where clause, every message is selected and nothing is bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GARMENTDISPENSERMESSAGE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by GARMENTDISPENSERMESSAGE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GarmentDispenserMessage o = new GarmentDispenserMessage();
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

	/** INTERFACE: the interface type of the message */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "INTERFACE" is handled here; every other name is left to the parent class.
		return "INTERFACE".equals(property) ? "INTERFACETYPE" : super.getDBColumnByProperty(property);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<GarmentDispenserMessage> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GarmentDispenserMessage> result = new ArrayList<GarmentDispenserMessage>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound in order from index 1.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				GarmentDispenserMessage o = new GarmentDispenserMessage();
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
	public long getGDMForCode(String uniqueNotificationID) throws ServerArchipelException {
		// the message of the dispenser's notification code; -1: none yet
		ArrayList<GarmentDispenserMessage> al = select("select " + FIELDS + " from GARMENTDISPENSERMESSAGE where CODE = ? order by GARMENTDISPENSERMESSAGE_ID",
				uniqueNotificationID);
		// When a code appears more than once, the ordering makes the lowest ID win.
		return al.isEmpty() ? -1 : al.get(0).getID();
	}
}
