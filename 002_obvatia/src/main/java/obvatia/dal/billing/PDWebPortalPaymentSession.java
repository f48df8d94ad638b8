/*
 * Maps web portal payment sessions to rows of the WEBPORTALPAYMENTSESSION table. The constructor
 * puts SQL text from private static builders into inherited statement fields. create and store
 * both go through createOrStore, which binds the thirteen columns in the same order the insert and
 * update text lists them. getCollection and loadInfo read the columns back by position in the
 * select order. getInfoForCustomer and deleteWebPortalSession run their own SQL on the connection
 * from Transaction.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.WebPortalPaymentSession;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("serial")
public final class PDWebPortalPaymentSession extends PersistenceDelegate<WebPortalPaymentSession> implements IPDWebPortalPaymentSession{
	
	/**
	 * The SQL strings kept here must keep the column order that the binding and reading code uses
	 * by position; reordering a column in one string but not in the code breaks the mapping
	 * silently.
	 */
	public PDWebPortalPaymentSession() {
		CREATE                  = getSQLInsert();
		STORE                   = getSQLUpdate();
		REMOVE                  = getSQLDelete();
		LOAD                    = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO   = getLockAndGetUpdateInfo();
	}
	
	@Override
	public ArrayList<WebPortalPaymentSession> getCollection(SelectionCriteria sc) throws ServerArchipelException{
		
		// The connection belongs to Transaction and is not closed here; the finally block closes
		// only the result set and statement.
		Connection           con   = Transaction.getConnection();
		PreparedStatement    stmt  = null;
		ResultSet            rs    = null;
		String               sqlStatement;
		String               sqlWhere;
		ArrayList<WebPortalPaymentSession>   al = null;
		
		try{
			// The select text ends in "where 0 = 0", so criteria can be appended with AND. For
			// example, criteria producing "CUSTOMER_ID = ?" give "... where 0 = 0 AND CUSTOMER_ID
			// = ?".
			sqlStatement = getSQLSelectAll();
			sqlWhere     = getSQLWhere(sc);
			
			if (sqlWhere != null){
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			}
			
			stmt = con.prepareStatement(sqlStatement);
			
			// Bind variables exist only when criteria added a where fragment, so binding is
			// skipped otherwise.
			if (sqlWhere != null){
				doBindVariables(stmt,sc);
			}
		
			rs = stmt.executeQuery();

			// The fetch size is only the initial list capacity; the list grows as rows are added.
			al = new ArrayList<>(rs.getFetchSize());
			
			while(rs.next()){
				// Columns 1 to 13 are read in getSQLSelectAll order; web user and customer get
				// only their IDs, and loadDetails fills in the rest.
				int index = 1;
				WebPortalPaymentSession webportalpaymentsession = new WebPortalPaymentSession(rs.getLong(index++));
				webportalpaymentsession.setTransactionLookupKey(rs.getLong(index++));
				webportalpaymentsession.setWebUser(new WEBUser(rs.getLong(index++)));
				webportalpaymentsession.setCustomer(new Customer(rs.getLong(index++)));
				webportalpaymentsession.setReference(rs.getString(index++));
				webportalpaymentsession.setStartTimestamp(rs.getTimestamp(index++));
				webportalpaymentsession.setAmount(rs.getDouble(index++));
				webportalpaymentsession.setOpenCreditAmount(rs.getDouble(index++));
				webportalpaymentsession.setEnvironment(rs.getByte(index++));
				webportalpaymentsession.setProcessOpenCredits(rs.getByte(index++));
				webportalpaymentsession.setPaymentSurcharge(rs.getDouble(index++));
				webportalpaymentsession.setSystemUserID(rs.getLong(index++));
				webportalpaymentsession.setTimestamp(rs.getTimestamp(index++));
				
				al.add(webportalpaymentsession);
			}

		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs,stmt);
		}
		return al;
	}
	
	@Override
	public void loadInfo(PreparedStatement stmt, WebPortalPaymentSession webportalpaymentsession) throws SQLException {
		
		int index = 1;
		ResultSet rs = null;
		try {
			// LOAD has a single parameter, the session ID.
			stmt.setLong(1, webportalpaymentsession.getID());

			rs = stmt.executeQuery();
			
			// A missing row becomes an SQLException whose vendor code is NO_DATA_FOUND, so callers
			// can tell "not found" apart from other SQL errors.
			if (!rs.next()) {
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Column 1 is the ID the object already holds, so reading starts at column 2.
			index = 2;
			webportalpaymentsession.setTransactionLookupKey(rs.getLong(index++));
			webportalpaymentsession.setWebUser(new WEBUser(rs.getLong(index++)));
			webportalpaymentsession.setCustomer(new Customer(rs.getLong(index++)));
			webportalpaymentsession.setReference(rs.getString(index++));
			webportalpaymentsession.setStartTimestamp(rs.getTimestamp(index++));
			webportalpaymentsession.setAmount(rs.getDouble(index++));
			webportalpaymentsession.setOpenCreditAmount(rs.getDouble(index++));
			webportalpaymentsession.setEnvironment(rs.getByte(index++));
			webportalpaymentsession.setProcessOpenCredits(rs.getByte(index++));
			webportalpaymentsession.setPaymentSurcharge(rs.getDouble(index++));
			webportalpaymentsession.setSystemUserID(rs.getLong(index++));
			webportalpaymentsession.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
		
	}
	
	@Override
	public void loadDetails(WebPortalPaymentSession webportalpaymentsession) throws ServerArchipelException {
		
		// Loads the full web user and customer objects behind the ID-only references set when the
		// row was read.
		genericLoadInfo(webportalpaymentsession.getWebUser());
		genericLoadInfo(webportalpaymentsession.getCustomer());		
	}
	
	/**
	 * Binds all columns to the prepared insert or update and executes it. It returns the new ID on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, WebPortalPaymentSession webportalpaymentsession, long sysUserID, boolean createOperation) throws SQLException {

		long id = 0;
		int rows;
		int index = 1;
		
		// On create the ID comes from the table's next-ID source, is set on the object and is
		// bound as parameter 1. Any failure fetching it is rethrown as an SQLException with a
		// bundle message.
		if(createOperation) { 
			try {
				id = getTableNextID("WEBPORTALPAYMENTSESSION");       // get the nextID
			} catch (Exception ex) {
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
			}

			webportalpaymentsession.setID(id);
			stmt.setLong(index++, webportalpaymentsession.getID());		
		}
		
		// On update, index is still 1 here, so TRANSACTIONLOOKUPKEY is parameter 1, matching the
		// update's set list. On insert it is parameter 2.
		stmt.setLong(index++, webportalpaymentsession.getTransactionLookupKey());
		stmt.setLong(index++, webportalpaymentsession.getWebUser().getID());
		stmt.setLong(index++, webportalpaymentsession.getCustomer().getID());
		stmt.setString(index++, webportalpaymentsession.getReference());
		stmt.setTimestamp(index++, webportalpaymentsession.getStartTimestamp());
		stmt.setDouble(index++, webportalpaymentsession.getAmount());
		stmt.setDouble(index++, webportalpaymentsession.getOpenCreditAmount());
		stmt.setByte(index++, webportalpaymentsession.getEnvironment());
		stmt.setByte(index++, webportalpaymentsession.getProcessOpenCredits());
		stmt.setDouble(index++, webportalpaymentsession.getPaymentSurcharge());
		// The caller's system user and the current time are written instead of the object's own
		// values; these are the columns the lock query reads back.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		if(!createOperation) {
			// The update's WHERE ID is the last placeholder, parameter 13.
			stmt.setLong(index++, webportalpaymentsession.getID());
		}
		rows = stmt.executeUpdate();                                        // execute update
		
		// An update that matched no row is reported as NO_DATA_FOUND. An insert's row count is not
		// checked.
		if(!createOperation && rows == 0) {
			throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
		return id;
	}
	
	@Override
	public List<WebPortalPaymentSession> getInfoForCustomer(long customerID) throws ServerArchipelException {
		
		int index = 1;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		List<WebPortalPaymentSession> webPortalPaymentSessionList = new ArrayList<WebPortalPaymentSession>();
		
		// get the available portal sessions for the customer
		String sqlStatement = "select WPL.WEBPORTALPAYMENTSESSION_ID, WPL.WEBUSER_ID, WPL.STARTTIMESTAMP\n"
							+ "  from WEBPORTALPAYMENTSESSION WPL\n"
							+ " where WPL.CUSTOMER_ID = ?";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index, customerID);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				// The index is reset for every row because the same counter was used to bind the
				// customer ID.
				index = 1;
				WebPortalPaymentSession webportalpaymentsession = new WebPortalPaymentSession();
				webportalpaymentsession.setID(rs.getLong(index++));
				webportalpaymentsession.setWebUser(new WEBUser(rs.getLong(index++)));
				webportalpaymentsession.setStartTimestamp(rs.getTimestamp(index++));
				
				webPortalPaymentSessionList.add(webportalpaymentsession);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return webPortalPaymentSessionList;
	}
	
	@Override
	public void deleteWebPortalSession(long webUserID, long customerID) throws ServerArchipelException {
		
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = Transaction.getConnection();
			// Removes every session for the given web user and customer pair. This can be zero or
			// many rows, and the count is ignored.
			String sqlStatement = "delete from WEBPORTALPAYMENTSESSION WPS where WPS.WEBUSER_ID = ? and WPS.CUSTOMER_ID = ?";			
			stmt = conn.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, webUserID);
			stmt.setLong(index, customerID);
			
			stmt.executeUpdate();
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			// Only the statement is closed; the connection stays with Transaction.
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public long create(PreparedStatement stmt, WebPortalPaymentSession webportalpaymentsession, long sysUserID) throws SQLException {
		return createOrStore(stmt, webportalpaymentsession, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, WebPortalPaymentSession webportalpaymentsession, long sysUserID) throws SQLException {
		
		createOrStore(stmt, webportalpaymentsession, sysUserID, false);
	}
	
	@Override
	protected void actionsAfterCreatePO(WebPortalPaymentSession webPortalPaymentSession) throws ServerArchipelException{
		// After a create, lines are stored under the new session ID. They are copied into an
		// ArrayList, the type genericStoreAll takes, and only when ABSUtil.isEmpty reports lines
		// present.
		if (!ABSUtil.isEmpty(webPortalPaymentSession.getLines())) {
			genericStoreAll(webPortalPaymentSession.getID(), webPortalPaymentSession.getLines().stream().collect(Collectors.toCollection(ArrayList::new)));
		}
	}

	private static String getSQLSelectAll(){
		// The always-true "0 = 0" lets getCollection append criteria with AND.
		return " select WEBPORTALPAYMENTSESSION_ID, TRANSACTIONLOOKUPKEY, WEBUSER_ID, CUSTOMER_ID, REFERENCE, STARTTIMESTAMP, AMOUNT, OPENCREDITAMOUNT, ENVIRONMENT, PROCESSOPENCREDITS, PAYMENTSURCHARGE, SYSTEMUSER_ID, TIMESTAMP " + 
		       " from WEBPORTALPAYMENTSESSION  where 0 = 0 ";
	}

	private static String getSQLSelectOneRecord(){
		return " select WEBPORTALPAYMENTSESSION_ID, TRANSACTIONLOOKUPKEY, WEBUSER_ID, CUSTOMER_ID, REFERENCE, STARTTIMESTAMP, AMOUNT, OPENCREDITAMOUNT, ENVIRONMENT, PROCESSOPENCREDITS, PAYMENTSURCHARGE, SYSTEMUSER_ID, TIMESTAMP " + 
		       " from WEBPORTALPAYMENTSESSION " +
		       " where WEBPORTALPAYMENTSESSION_ID = ? ";
	}
	
	private static String getSQLInsert(){
		return " insert into WEBPORTALPAYMENTSESSION " +
		       " (WEBPORTALPAYMENTSESSION_ID, TRANSACTIONLOOKUPKEY, WEBUSER_ID, CUSTOMER_ID, REFERENCE, STARTTIMESTAMP, AMOUNT, OPENCREDITAMOUNT, ENVIRONMENT, PROCESSOPENCREDITS, PAYMENTSURCHARGE, SYSTEMUSER_ID, TIMESTAMP ) " +
		       " values ( " + getParams(13) + " )";
	}

	private static String getSQLUpdate(){
		return " update WEBPORTALPAYMENTSESSION " +
		       " set  TRANSACTIONLOOKUPKEY = ?, WEBUSER_ID = ?, CUSTOMER_ID = ?, REFERENCE = ?, STARTTIMESTAMP = ?, AMOUNT = ?, OPENCREDITAMOUNT = ?, ENVIRONMENT = ?, PROCESSOPENCREDITS = ?, PAYMENTSURCHARGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
		       " where WEBPORTALPAYMENTSESSION_ID = ? ";
	}

	private static String getSQLDelete(){
		// This delete is keyed by TRANSACTIONLOOKUPKEY, not by WEBPORTALPAYMENTSESSION_ID, so it
		// removes every row sharing that key.
		return " delete from WEBPORTALPAYMENTSESSION where TRANSACTIONLOOKUPKEY = ? ";
	}
	
	private static String getLockAndGetUpdateInfo(){
		// "for update" locks the session row for the rest of the transaction and returns the last
		// writer and write time that createOrStore stamps.
		return(" select SYSTEMUSER_ID, TIMESTAMP from WEBPORTALPAYMENTSESSION where WEBPORTALPAYMENTSESSION_ID = ? for update ");
	}
}
