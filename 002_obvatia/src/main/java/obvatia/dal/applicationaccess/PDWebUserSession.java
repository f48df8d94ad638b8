/*
 * Maps WEBUSERSESSION rows, each pairing a web session ID with an optional customer, to
 * WebUserSession objects. The constructor sets the insert, update, load, remove and lock
 * statements that the base class prepares before it calls create, store and loadInfo. create and
 * store share bind for the value columns, and every read goes through readDataIntoObject in the
 * column order of FIELDS. getCollection filters by selection criteria, with getDBColumnByProperty
 * turning property names into columns, and getFirstWebuserSessionForCustomer finds a customer's
 * session with the lowest ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.WebUserSession;
import obvatia.bl.customer.Customer;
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
 * The sessions of the web portal, each with the customer selected in it.
 */
@Repository
public class PDWebUserSession extends PersistenceDelegate<WebUserSession> implements IPDWebUserSession {
	/**
	 * Column order used by the insert, the load and every select; bind and readDataIntoObject
	 * follow it.
	 */
	private static final String FIELDS = "webusersession_id,websession_id,customer_id,systemuser_id,timestamp";

	public PDWebUserSession() {
		TABLENAME = "WEBUSERSESSION";
		TABLE_FIELDS = FIELDS;
		// Five columns: create binds the ID at 1 and bind fills 2 to 5.
		CREATE = "insert into WEBUSERSESSION (" + FIELDS + ") values (" + getParams(5) + ")";
		// The update sets four columns and ends on the ID, which store binds at 5.
		STORE = "update WEBUSERSESSION set websession_id = ?, customer_id = ?, systemuser_id = ?, timestamp = ? where webusersession_id = ?";
		LOAD = "select " + FIELDS + " from WEBUSERSESSION where webusersession_id = ?";
		REMOVE = "delete from WEBUSERSESSION where webusersession_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from WEBUSERSESSION where webusersession_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, WebUserSession obj, long sysUserID) throws SQLException {
		// From idx 2 in create this fills 2 session ID, 3 customer, 4 user, 5 time and returns 6;
		// from idx 1 in store it fills 1 to 4 and returns 5.
		stmt.setString(idx++, obj.getWebSessionID());
		// A session without a customer writes NULL, read back as a null reference.
		if (obj.getCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCustomer().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WebUserSession obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setWebSessionID(rs.getString(idx++));
		long customerID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull keeps a session without a customer apart from
		// customer ID 0.
		obj.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, WebUserSession obj, long sysUserID) throws Exception {
		// The new ID comes from getTableNextID on the transaction's connection and is returned;
		// the object's ID is not set here.
		long id = getTableNextID(Transaction.getConnection(), "WEBUSERSESSION");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebUserSession obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the session row no longer exists, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebUserSession obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// Only the first row is read; none at all raises NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<WebUserSession> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// 'where 0 = 0' lets the criteria be appended with 'and', or left off, without
			// changing the statement's shape.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEBUSERSESSION where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by webusersession_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<WebUserSession> result = new ArrayList<WebUserSession>();
			while (rs.next()) {
				WebUserSession obj = new WebUserSession();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Once handle returns, null marks a failed read, unlike the empty list of no rows.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WebUserSession> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<WebUserSession> result = new ArrayList<WebUserSession>();
			while (rs.next()) {
				WebUserSession obj = new WebUserSession();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the property names id, customer and webSessionID to their columns; any other name
		// is used as the column name itself.
		if (property.equals("id"))
			return "WEBUSERSESSION_ID";
		if (property.equals("customer"))
			return "CUSTOMER_ID";
		if (property.equals("webSessionID"))
			return "WEBSESSION_ID";
		return property;
	}

	/** @return the oldest session of the customer, null if it has none */
	@Override
	public WebUserSession getFirstWebuserSessionForCustomer(long customerID) throws ServerArchipelException {
		// Rows sort by session ID, so the one with the lowest ID is taken; null covers both a
		// failed read and a customer without sessions.
		ArrayList<WebUserSession> sessions = select("select " + FIELDS + " from WEBUSERSESSION where customer_id = ? order by webusersession_id",
				customerID);
		return sessions == null || sessions.isEmpty() ? null : sessions.get(0);
	}
}
