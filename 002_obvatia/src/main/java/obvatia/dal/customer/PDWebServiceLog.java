/*
 * Writes and reads the rows of WEBSERVICELOG, one per logged request, and deletes old rows by
 * request time. create and store share createOrStore, which binds the thirteen value columns in
 * TABLE_FIELDS order. Every read goes through readDataIntoObject and readList. getWebSrvLog finds
 * a row by message ID and application. removeFromDate deletes rows older than a number of days
 * counted back from now.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.WebServiceLog;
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
 * Persistence of the log of the requests to the web services (table WEBSERVICELOG): one row per request, found again by its message ID and application.
 */
@Repository
public class PDWebServiceLog extends PersistenceDelegate<WebServiceLog> implements IPDWebServiceLog {

	public PDWebServiceLog() {
		TABLENAME = "WEBSERVICELOG";
		// Order followed by position in readDataIntoObject and createOrStore; DATA is read and
		// written as a string but kept on the object as a StringBuffer.
		TABLE_FIELDS = "WEBSERVICELOG_ID,MESSAGEID,TRANSACTIONTYPE,FUNCTION,APPLICATION,CUSTOMER,WEBUSER,RETURNCODE,CODE,MESSAGE,DATA,REQUESTTIMESTAMP,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from WEBSERVICELOG where WEBSERVICELOG_ID = ? ";
		CREATE = "insert into WEBSERVICELOG (" + TABLE_FIELDS + ") values (" + getParams(14) + ")";
		STORE = "update WEBSERVICELOG set MESSAGEID = ?, TRANSACTIONTYPE = ?, FUNCTION = ?, APPLICATION = ?, CUSTOMER = ?, WEBUSER = ?, RETURNCODE = ?, CODE = ?, MESSAGE = ?, DATA = ?, REQUESTTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBSERVICELOG_ID = ? ";
		REMOVE = "delete from WEBSERVICELOG where WEBSERVICELOG_ID = ? ";
		// Locks the row for the rest of the transaction and reads its last writer and write time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBSERVICELOG where WEBSERVICELOG_ID = ? for update";
	}

	/**
	 * Each text column keeps NULL as null; REQUESTTIMESTAMP is the stored request time, apart from
	 * TIMESTAMP, the time of the last write.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, WebServiceLog log, int idx) throws SQLException {
		log.setID(rs.getLong(idx++));
		log.setMessageID(rs.getString(idx++));
		log.setTransactionType(rs.getString(idx++));
		log.setFunction(rs.getString(idx++));
		log.setApplication(rs.getString(idx++));
		log.setCustomer(rs.getString(idx++));
		log.setWebUser(rs.getString(idx++));
		log.setReturnCode(rs.getString(idx++));
		log.setCode(rs.getString(idx++));
		log.setMessage(rs.getString(idx++));
		String data = rs.getString(idx++);
		// A new StringBuffer is made from the text, and NULL stays null instead of an empty
		// buffer.
		log.setData(data == null ? null : new StringBuffer(data));
		log.setRequestTimestamp(rs.getTimestamp(idx++));
		log.setSystemUserID(rs.getLong(idx++));
		log.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Binds the ID into LOAD; no row raises NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WebServiceLog log) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, log.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, log, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Rows matching sc, or all rows when getSQLWhere gives null, oldest request first.
	 */
	@Override
	public ArrayList<WebServiceLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from WEBSERVICELOG "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by WEBSERVICELOG.REQUESTTIMESTAMP");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Builds a new log for each row; it closes only the result set, and the caller owns the
	 * statement.
	 */
	private ArrayList<WebServiceLog> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<WebServiceLog> list = new ArrayList<WebServiceLog>();
			while (rs.next()) {
				WebServiceLog log = new WebServiceLog();
				readDataIntoObject(rs, log, 1);
				list.add(log);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Create binds ID, ten strings, request time, user and time, fourteen in all; store binds the
	 * strings at 1 to 10, request time 11, user 12, time 13 and the ID at 14.
	 */
	private long createOrStore(PreparedStatement stmt, WebServiceLog log, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = log.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "WEBSERVICELOG");
			log.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, log.getMessageID());
		stmt.setString(index++, log.getTransactionType());
		stmt.setString(index++, log.getFunction());
		stmt.setString(index++, log.getApplication());
		stmt.setString(index++, log.getCustomer());
		stmt.setString(index++, log.getWebUser());
		stmt.setString(index++, log.getReturnCode());
		stmt.setString(index++, log.getCode());
		stmt.setString(index++, log.getMessage());
		// The buffer is written through toString, and a null buffer is passed as null.
		stmt.setString(index++, log.getData() == null ? null : log.getData().toString());
		// The object's request time is written unchanged; only TIMESTAMP gets the current time.
		stmt.setTimestamp(index++, log.getRequestTimestamp());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		log.setSystemUserID(sysUserID);
		log.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WebServiceLog log, long sysUserID) throws Exception {
		return createOrStore(stmt, log, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WebServiceLog log, long sysUserID) throws Exception {
		createOrStore(stmt, log, sysUserID, false);
	}

	/**
	 * Only these five properties map to columns; any other throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "WEBSERVICELOG.WEBSERVICELOG_ID";
		if (property.equals("messageID"))
			return "WEBSERVICELOG.MESSAGEID";
		if (property.equals("application"))
			return "WEBSERVICELOG.APPLICATION";
		if (property.equals("requestTimestamp"))
			return "WEBSERVICELOG.REQUESTTIMESTAMP";
		if (property.equals("code"))
			return "WEBSERVICELOG.CODE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** @return the log row of the request with this message ID and application, null if there is none */
	@Override
	public WebServiceLog getWebSrvLog(String messageID, String application) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// When several rows share the message ID and application, the newest request comes
			// first and is the one returned.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS
					+ " from WEBSERVICELOG where MESSAGEID = ? and APPLICATION = ? order by WEBSERVICELOG.REQUESTTIMESTAMP desc");
			stmt.setString(1, messageID);
			stmt.setString(2, application);
			ArrayList<WebServiceLog> logs = readList(stmt);
			return logs.isEmpty() ? null : logs.get(0);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Deletes the log rows of the requests older than cleanDays days.
	 *
	 * @return the number of rows deleted
	 */
	@Override
	public long removeFromDate(int cleanDays) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from WEBSERVICELOG where REQUESTTIMESTAMP < ?");
			// 24L makes the product long; for cleanDays 30 it is 2,592,000,000 ms, which would
			// exceed the int limit of 2,147,483,647. A cleanDays of 0 puts the cut at now.
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis() - cleanDays * 24L * 60 * 60 * 1000));
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if handle returns without throwing, and then reports no row deleted.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
