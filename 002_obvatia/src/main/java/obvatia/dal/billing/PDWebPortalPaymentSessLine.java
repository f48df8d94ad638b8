/*
 * Persists lines of a web portal payment session, each tying the session to one AR transaction
 * with an amount and a payment discount. The constructor passes the insert, update and delete SQL
 * to PDPOChild. load reads one line by ID and loads its AR transaction in full, and createOrStore
 * binds insert and update parameters in the shared column order. loadAllForProcessPayments joins
 * lines to their session and AR transaction. For each open transaction it gathers the invoice's
 * open balance, the invoice number, and the session's credit, reference and surcharge.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.WebPortalPaymentSessLine;
import obvatia.bl.billing.WebPortalPaymentSession;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWebPortalPaymentSessLine extends PDPOChild<WebPortalPaymentSessLine>  implements IPDWebPortalPaymentSessLine{

	{
		// LOAD and the row-lock query are set here, while the insert, update and delete strings go
		// through the superclass constructor.
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	public PDWebPortalPaymentSessLine() {
		// Arguments to super() cannot call instance methods, which is why the SQL builders are
		// static.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	@Override
	public ArrayList<WebPortalPaymentSessLine> loadAll(long parentID)
			throws ServerArchipelException {
		return null;
	}

	@Override
	public void load(WebPortalPaymentSessLine webportalpaymentsessline)
			throws ServerArchipelException {
		// Fills the given object from one row. Column 1 is the ID already held, so reading starts
		// at index 2, and a missing row raises NO_DATA_FOUND inside the try.
		int index=1;
		Connection con;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		con = Transaction.getConnection();
		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webportalpaymentsessline.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			index = 2;
			webportalpaymentsessline.setWebPortalPaymentSession(new WebPortalPaymentSession(rs.getLong(index++)));
			webportalpaymentsessline.setArTransation(new ARTransaction(rs.getLong(index++)));
			// Loads the full AR transaction record, which adds one more query per load.
			genericLoadInfo(webportalpaymentsessline.getArTransation());
			webportalpaymentsessline.setAmount(rs.getDouble(index++));
			webportalpaymentsessline.setPaymentDiscountAmount(rs.getDouble(index++));
			webportalpaymentsessline.setSystemUserID(rs.getLong(index++));
			webportalpaymentsessline.setTimestamp(rs.getTimestamp(index++));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	//common save
	public long createOrStore(PreparedStatement stmt, long parentID, WebPortalPaymentSessLine webportalpaymentsessline, long sysUserID, boolean createOperation) throws SQLException	{
		// Insert binds seven values with the new ID first. Update binds six data values and then
		// the ID as the where key. The session ID bound is parentID, not the line's own session
		// reference, and the method returns the new ID on create or 0 on store.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A failure to get the next ID becomes an SQLException with a resource-bundle
				// message, so this method only throws SQLException.
				id = getTableNextID("WEBPORTALPAYMENTSESSLINE");
			}
			catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			webportalpaymentsessline.setID(id);
			stmt.setLong(index++,webportalpaymentsessline.getID());
		}

		stmt.setLong(index++,parentID);//  WEBPORTALPAYMENTSESSION_ID
		stmt.setLong(index++,webportalpaymentsessline.getArTransation().getID());//ARTRANSACTION_ID,
		stmt.setDouble(index++,webportalpaymentsessline.getAmount());
		stmt.setDouble(index++,webportalpaymentsessline.getPaymentDiscountAmount());
		stmt.setLong(index++,sysUserID);
		// Stamped with the local date-time at the moment of saving.
		stmt.setTimestamp(index++,Timestamp.valueOf(LocalDateTime.now()));

		if (!createOperation)
			stmt.setLong(index++,webportalpaymentsessline.getID());
		int rows = stmt.executeUpdate();
		// Zero rows on update means no line has this ID, and this is reported as NO_DATA_FOUND.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, WebPortalPaymentSessLine webportalpaymentsessline, long sysUserID) throws SQLException	{
		return  createOrStore(stmt,parentID,webportalpaymentsessline,sysUserID,true);
	}
	@Override
	public void store(PreparedStatement stmt, long parentID, WebPortalPaymentSessLine webportalpaymentsessline, long sysUserID) throws SQLException	{
		createOrStore(stmt,parentID,webportalpaymentsessline,sysUserID,false);
	}
	@Override
	public long getParentID(PersistentObject po) {
		// The parent is the session the line belongs to, read from the line itself.
		WebPortalPaymentSessLine webportalpaymentsessionline = (WebPortalPaymentSessLine)po;
		return webportalpaymentsessionline.getWebPortalPaymentSession().getID();
	}
	@Override
	public String getErrorMessage(PersistentObject po) {		
		WebPortalPaymentSessLine webportalpaymentsessionline = (WebPortalPaymentSessLine)po;
		return webportalpaymentsessionline.toString();
	}

	private static String getSQLSelectAll() {
		return " select WPSL.WEBPORTALPAYMENTSESSLINE_ID,\n" +
				"       WPSL.WEBPORTALPAYMENTSESSION_ID,\n" +
				"       WPSL.ARTRANSACTION_ID,\n"+
				"       WPSL.AMOUNT,\n" +
				"				WPSL.PAYMENTDISCOUNTAMOUNT,\n" +
				"       WPSL.SYSTEMUSER_ID,\n" +
				"       WPSL.TIMESTAMP\n" +
				"  from WEBPORTALPAYMENTSESSLINE WPSL\n" +
				" where WPSL.WEBPORTALPAYMENTSESSION_ID = ?\n";
	}

	private static String getSQLSelectOneRecord() {
		// load reads columns 2 to 7 of this select by position, in this order.
		return 	" select WEBPORTALPAYMENTSESSLINE_ID, " +
				"WEBPORTALPAYMENTSESSION_ID" +
				", ARTRANSACTION_ID, AMOUNT, PAYMENTDISCOUNTAMOUNT"+
				", SYSTEMUSER_ID, TIMESTAMP " +
				" from WEBPORTALPAYMENTSESSLINE " +
				" where WEBPORTALPAYMENTSESSLINE_ID = ? ";
  }

	private static String getSQLInsert() {
		 // getParams(7) supplies the seven placeholders for the seven listed columns.
		 return 	" insert into WEBPORTALPAYMENTSESSLINE " +
			 " (WEBPORTALPAYMENTSESSLINE_ID, WEBPORTALPAYMENTSESSION_ID" +
			 ", ARTRANSACTION_ID, AMOUNT, PAYMENTDISCOUNTAMOUNT" +
			 ", SYSTEMUSER_ID, TIMESTAMP ) " +
			 " values ( " + getParams(7) + " )";
	}

	private static String getSQLUpdate() {
    return 	" update WEBPORTALPAYMENTSESSLINE " +
						" set  WEBPORTALPAYMENTSESSION_ID = ?" +
						", ARTRANSACTION_ID = ?, AMOUNT = ?, PAYMENTDISCOUNTAMOUNT = ?," +
						" SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
						" where WEBPORTALPAYMENTSESSLINE_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from WEBPORTALPAYMENTSESSLINE where WEBPORTALPAYMENTSESSLINE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		// The "for update" locks the line's row while its user and timestamp are read.
		return " select SYSTEMUSER_ID, TIMESTAMP from WEBPORTALPAYMENTSESSLINE where WEBPORTALPAYMENTSESSLINE_ID = ? for update ";
	}


	@Override
	public ArrayList<WebPortalPaymentSessLine> loadAllForProcessPayments(long parentID) throws ServerArchipelException {
		ArrayList<WebPortalPaymentSessLine> al=null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		try {
			String loadAll = getSQLSelectAllForProcessPayments();

			stmtLoadAll = con.prepareStatement(loadAll);
			int index = 1;
			stmtLoadAll.setString(index++,"Y");
			stmtLoadAll.setLong(index, parentID);
			rs = stmtLoadAll.executeQuery();

			al = new ArrayList<WebPortalPaymentSessLine>();
			while (rs.next()){
				// The index restarts for each row. Columns 1 to 7 fill the line, 8 and 9 the
				// invoice header and open amount, 10 to 12 the session, and 13 the invoice number.
				index=1;
				WebPortalPaymentSessLine webportalpaymentsessline = new WebPortalPaymentSessLine(rs.getLong(index++));
				// A new session object is built for each row, so lines of the same session do not
				// share one instance.
				webportalpaymentsessline.setWebPortalPaymentSession(new WebPortalPaymentSession(rs.getLong(index++)));
				webportalpaymentsessline.setArTransation(new ARTransaction(rs.getLong(index++)));
				webportalpaymentsessline.setAmount(rs.getDouble(index++));
				webportalpaymentsessline.setPaymentDiscountAmount(rs.getDouble(index++));
				webportalpaymentsessline.setSystemUserID(rs.getLong(index++));
				webportalpaymentsessline.setTimestamp(rs.getTimestamp(index++));

				webportalpaymentsessline.getArTransation().setInvoiceHeader(new InvoiceHeader(rs.getLong(index++)));
				webportalpaymentsessline.getArTransation().setAmountOpenDifference(rs.getDouble(index++));
				webportalpaymentsessline.getWebPortalPaymentSession().setOpenCreditAmount(rs.getDouble(index++));
				webportalpaymentsessline.getWebPortalPaymentSession().setReference(rs.getString(index++));
				webportalpaymentsessline.getWebPortalPaymentSession().setPaymentSurcharge(rs.getDouble(index++));
				webportalpaymentsessline.getArTransation().setInvoiceNumber(rs.getLong(index++));
				// Set without reading a column because the query returns only transactions with
				// ISOPEN_YN equal to "Y".
				webportalpaymentsessline.getArTransation().setIsOpen_YN(true);

				al.add(webportalpaymentsessline);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}

		return al;
	}

	private static  String getSQLSelectAllForProcessPayments() {
		// The subquery computes the invoice's open amount as PAYTHISAMOUNT minus PAIDAMOUNT, with
		// nvl counting an unpaid invoice as 0 paid. For example, 150 to pay with PAIDAMOUNT NULL
		// gives 150, and with 40 paid it gives 110.
		return " select WPSL.WEBPORTALPAYMENTSESSLINE_ID,\n" +
						"       WPSL.WEBPORTALPAYMENTSESSION_ID,\n" +
						"       WPSL.ARTRANSACTION_ID,\n"+
						"       WPSL.AMOUNT,\n" +
						"				WPSL.PAYMENTDISCOUNTAMOUNT,\n" +
						"       WPSL.SYSTEMUSER_ID,\n" +
						"       WPSL.TIMESTAMP,\n" +
						"       ART.INVOICEHEADER_ID,\n" +
						"       (select IH.PAYTHISAMOUNT - nvl(IH.PAIDAMOUNT, 0)\n" +
						"          from INVOICEHEADER IH\n" +
						"         where IH.INVOICEHEADER_ID = ART.INVOICEHEADER_ID),\n" +
						"				WPS.OPENCREDITAMOUNT, WPS.REFERENCE, WPS.PAYMENTSURCHARGE,\n" +
						"				ART.INVOICENUMBER \n" +
						"  from WEBPORTALPAYMENTSESSLINE WPSL,\n" +
						"       WEBPORTALPAYMENTSESSION  WPS,\n" +
						"       ARTRANSACTION            ART\n" +
						" where WPSL.WEBPORTALPAYMENTSESSION_ID = WPS.WEBPORTALPAYMENTSESSION_ID\n" +
						"   and WPSL.ARTRANSACTION_ID = ART.ARTRANSACTION_ID\n"+
				        "		and ART.ISOPEN_YN = ?\n" +
						"   and WPS.TRANSACTIONLOOKUPKEY = ?\n" +
				        " order by ART.ARTRANSACTIONDATE ";
	}
	


}
