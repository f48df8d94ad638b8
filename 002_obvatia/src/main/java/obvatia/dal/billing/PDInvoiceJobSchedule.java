/*
 * Maps InvoiceJobSchedule objects to rows of INVOICEJOBSCHEDULE and adds the queries and partial
 * updates used around an invoice generation run. The constructor sets the statement texts on
 * PersistenceDelegate. create and store fill CREATE and STORE through bind, and every read path
 * turns rows into objects through readDataIntoObject in the column order of FIELDS.
 * getInvoiceJobSchedules lists schedules by processing date and priority, optionally for one date
 * and only with status SCHEDULED. updateStatus and updateAfterGeneratingProcess change a few
 * columns of an existing row without rewriting the rest.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The InvoiceJobSchedule rows of the INVOICEJOBSCHEDULE table.
 */
@Repository
public class PDInvoiceJobSchedule extends PersistenceDelegate<InvoiceJobSchedule> implements IPDInvoiceJobSchedule {
	/**
	 * 26 columns with the ID first; getParams(26), the 25 placeholders of bind and
	 * readDataIntoObject all rely on this count and order.
	 */
	private static final String FIELDS = "invoicejobschedule_id, autoschedulenextrun, clientinvoices, corrections, cutoffdate, exportrevenue, fromdate, fromdatenextperiod, generatecreditinvoice, invoicecreated, invoicedate, invoicefailed, invoicejob_id, priority, processingdate, residentialservices, status, todate, todatenextperiod, totalvalueexclvat, totalvalueinclvat, typerun, weekstatistics, weeksinadvance, systemuser_id, timestamp";

	public PDInvoiceJobSchedule() {
		TABLENAME = "INVOICEJOBSCHEDULE";
		TABLENAME_ID = "INVOICEJOBSCHEDULE_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into INVOICEJOBSCHEDULE (" + FIELDS + ") values (" + getParams(26) + ")";
		// Same columns as FIELDS without the ID, which moves to the last placeholder, index 26.
		STORE = "update INVOICEJOBSCHEDULE set autoschedulenextrun = ?, clientinvoices = ?, corrections = ?, cutoffdate = ?, exportrevenue = ?, fromdate = ?, fromdatenextperiod = ?, generatecreditinvoice = ?, invoicecreated = ?, invoicedate = ?, invoicefailed = ?, invoicejob_id = ?, priority = ?, processingdate = ?, residentialservices = ?, status = ?, todate = ?, todatenextperiod = ?, totalvalueexclvat = ?, totalvalueinclvat = ?, typerun = ?, weekstatistics = ?, weeksinadvance = ?, systemuser_id = ?, timestamp = ? where invoicejobschedule_id = ?";
		LOAD = "select " + FIELDS + " from INVOICEJOBSCHEDULE where invoicejobschedule_id = ?";
		REMOVE = "delete from INVOICEJOBSCHEDULE where invoicejobschedule_id = ?";
		// Locks the row until the transaction ends and returns the last user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from INVOICEJOBSCHEDULE where invoicejobschedule_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, InvoiceJobSchedule obj, long sysUserID) throws SQLException {
		// Binds 25 placeholders and returns idx + 25: 27 from create, and 26 from store, where the
		// ID follows. Booleans go in as "Y" or "N".
		stmt.setString(idx++, obj.isAutoScheduleNextRun() ? "Y" : "N");
		stmt.setString(idx++, obj.isClientInvoices() ? "Y" : "N");
		stmt.setString(idx++, obj.isCorrections() ? "Y" : "N");
		stmt.setDate(idx++, obj.getCutOffDate());
		stmt.setString(idx++, obj.isExportRevenue() ? "Y" : "N");
		stmt.setDate(idx++, obj.getFromDate());
		stmt.setDate(idx++, obj.getFromDateNextPeriod());
		stmt.setString(idx++, obj.isGenerateCreditInvoice() ? "Y" : "N");
		stmt.setInt(idx++, obj.getInvoiceCreated());
		stmt.setDate(idx++, obj.getInvoiceDate());
		stmt.setInt(idx++, obj.getInvoiceFailed());
		// A missing invoice job is stored as SQL NULL, which readDataIntoObject turns back into
		// null through wasNull.
		if (obj.getInvoiceJob() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getInvoiceJob().getID());
		// priority and weeksInAdvance are bound as short, and status and typeRun as byte;
		// readDataIntoObject reads them back with the same widths.
		stmt.setShort(idx++, obj.getPriority());
		stmt.setDate(idx++, obj.getProcessingDate());
		stmt.setInt(idx++, obj.getResidentialServices());
		stmt.setByte(idx++, obj.getStatus());
		stmt.setDate(idx++, obj.getToDate());
		stmt.setDate(idx++, obj.getToDateNextPeriod());
		stmt.setDouble(idx++, obj.getTotalValueExclVAT());
		stmt.setDouble(idx++, obj.getTotalValueInclVAT());
		stmt.setByte(idx++, obj.getTypeRun());
		stmt.setString(idx++, obj.isWeekStatistics() ? "Y" : "N");
		stmt.setShort(idx++, obj.getWeeksInAdvance());
		stmt.setLong(idx++, sysUserID);
		// The written timestamp is the time of the call, never the object's own.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceJobSchedule obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// Any value other than "Y", NULL included, reads as false.
		obj.setAutoScheduleNextRun("Y".equals(rs.getString(idx++)));
		obj.setClientInvoices("Y".equals(rs.getString(idx++)));
		obj.setCorrections("Y".equals(rs.getString(idx++)));
		obj.setCutOffDate(rs.getDate(idx++));
		obj.setExportRevenue("Y".equals(rs.getString(idx++)));
		obj.setFromDate(rs.getDate(idx++));
		obj.setFromDateNextPeriod(rs.getDate(idx++));
		obj.setGenerateCreditInvoice("Y".equals(rs.getString(idx++)));
		obj.setInvoiceCreated(rs.getInt(idx++));
		obj.setInvoiceDate(rs.getDate(idx++));
		obj.setInvoiceFailed(rs.getInt(idx++));
		// getLong returns 0 for NULL, so wasNull, not the value, decides whether there is a job.
		long invoiceJobID = rs.getLong(idx++);
		obj.setInvoiceJob(rs.wasNull() ? null : new InvoiceJob(invoiceJobID));
		obj.setPriority(rs.getShort(idx++));
		obj.setProcessingDate(rs.getDate(idx++));
		obj.setResidentialServices(rs.getInt(idx++));
		obj.setStatus(rs.getByte(idx++));
		obj.setToDate(rs.getDate(idx++));
		obj.setToDateNextPeriod(rs.getDate(idx++));
		obj.setTotalValueExclVAT(rs.getDouble(idx++));
		obj.setTotalValueInclVAT(rs.getDouble(idx++));
		obj.setTypeRun(rs.getByte(idx++));
		obj.setWeekStatistics("Y".equals(rs.getString(idx++)));
		obj.setWeeksInAdvance(rs.getShort(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceJobSchedule obj, long sysUserID) throws Exception {
		// The ID is drawn and set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "INVOICEJOBSCHEDULE");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceJobSchedule obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// When no row matches the ID, an SQLException is thrown with NO_DATA_FOUND as its vendor
		// code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceJobSchedule obj) throws Exception {
		// Expects the LOAD statement, with the ID as its only placeholder; the caller keeps the
		// statement, and only the result set is closed here.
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
	public ArrayList<InvoiceJobSchedule> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// where 0 = 0 lets select append criteria with " and ".
		return select("select " + FIELDS + " from INVOICEJOBSCHEDULE where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<InvoiceJobSchedule> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// The text is sql, then the criteria clause if there is one, then the ordering by ID.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by invoicejobschedule_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<InvoiceJobSchedule> result = new ArrayList<InvoiceJobSchedule>();
			while (rs.next()) {
				InvoiceJobSchedule obj = new InvoiceJobSchedule();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns instead of throwing, the caller gets null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Unmapped properties, such as systemUserID or timestamp, come back unchanged.
		if (property.equals("id"))
			return "INVOICEJOBSCHEDULE.INVOICEJOBSCHEDULE_ID";
		if (property.equals("autoScheduleNextRun"))
			return "INVOICEJOBSCHEDULE.AUTOSCHEDULENEXTRUN";
		if (property.equals("clientInvoices"))
			return "INVOICEJOBSCHEDULE.CLIENTINVOICES";
		if (property.equals("corrections"))
			return "INVOICEJOBSCHEDULE.CORRECTIONS";
		if (property.equals("cutOffDate"))
			return "INVOICEJOBSCHEDULE.CUTOFFDATE";
		if (property.equals("exportRevenue"))
			return "INVOICEJOBSCHEDULE.EXPORTREVENUE";
		if (property.equals("fromDate"))
			return "INVOICEJOBSCHEDULE.FROMDATE";
		if (property.equals("fromDateNextPeriod"))
			return "INVOICEJOBSCHEDULE.FROMDATENEXTPERIOD";
		if (property.equals("generateCreditInvoice"))
			return "INVOICEJOBSCHEDULE.GENERATECREDITINVOICE";
		if (property.equals("invoiceCreated"))
			return "INVOICEJOBSCHEDULE.INVOICECREATED";
		if (property.equals("invoiceDate"))
			return "INVOICEJOBSCHEDULE.INVOICEDATE";
		if (property.equals("invoiceFailed"))
			return "INVOICEJOBSCHEDULE.INVOICEFAILED";
		if (property.equals("invoiceJob"))
			return "INVOICEJOBSCHEDULE.INVOICEJOB_ID";
		if (property.equals("priority"))
			return "INVOICEJOBSCHEDULE.PRIORITY";
		if (property.equals("processingDate"))
			return "INVOICEJOBSCHEDULE.PROCESSINGDATE";
		if (property.equals("residentialServices"))
			return "INVOICEJOBSCHEDULE.RESIDENTIALSERVICES";
		if (property.equals("status"))
			return "INVOICEJOBSCHEDULE.STATUS";
		if (property.equals("toDate"))
			return "INVOICEJOBSCHEDULE.TODATE";
		if (property.equals("toDateNextPeriod"))
			return "INVOICEJOBSCHEDULE.TODATENEXTPERIOD";
		if (property.equals("totalValueExclVAT"))
			return "INVOICEJOBSCHEDULE.TOTALVALUEEXCLVAT";
		if (property.equals("totalValueInclVAT"))
			return "INVOICEJOBSCHEDULE.TOTALVALUEINCLVAT";
		if (property.equals("typeRun"))
			return "INVOICEJOBSCHEDULE.TYPERUN";
		if (property.equals("weekStatistics"))
			return "INVOICEJOBSCHEDULE.WEEKSTATISTICS";
		if (property.equals("weeksInAdvance"))
			return "INVOICEJOBSCHEDULE.WEEKSINADVANCE";
		return property;
	}

	/** status of a schedule that waits for its run */
	private static final int SCHEDULED = 1;

	/**
	 * @return the schedules that match the criteria, processed on the date (any date when null), with
	 *         onlyScheduledJobs only those still waiting for their run; by processing date and priority
	 */
	@Override
	public ArrayList getInvoiceJobSchedules(SelectionCriteria sc, Date date, boolean onlyScheduledJobs) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// The pieces are appended in order: the criteria, then the date test, then the status
			// test. SCHEDULED is written into the text rather than bound, so the status test needs
			// no placeholder.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INVOICEJOBSCHEDULE where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + (date != null ? " and processingdate = ?" : "")
					+ (onlyScheduledJobs ? " and status = " + SCHEDULED : "") + " order by processingdate, priority, invoicejobschedule_id");
			// idx counts past the criteria's bind variables to reach the date placeholder;
			// criteria binding two variables put the date at 3, and with no criteria it is at 1.
			int idx = 1;
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
				// getNoOfConditionsUsedToBindVariables must equal the number of placeholders in
				// the criteria clause, or the date binds to the wrong index.
				idx += sc.getNoOfConditionsUsedToBindVariables();
			}
			if (date != null)
				stmt.setDate(idx, date);
			rs = stmt.executeQuery();
			// The return type is a raw ArrayList, but each element is an InvoiceJobSchedule.
			ArrayList<InvoiceJobSchedule> result = new ArrayList<InvoiceJobSchedule>();
			while (rs.next()) {
				InvoiceJobSchedule obj = new InvoiceJobSchedule();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns instead of throwing, the caller gets null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** sets the status of the schedule */
	@Override
	public void updateStatus(long status, long invoiceJobScheduleID) throws ServerArchipelException {
		// The status is boxed into a Long for updateColumn, along with the table, the column and
		// the row ID.
		updateColumn("INVOICEJOBSCHEDULE", "STATUS", invoiceJobScheduleID, Long.valueOf(status));
	}

	/** stores the outcome of the run: its status, the invoices created and failed and their totals */
	@Override
	public void updateAfterGeneratingProcess(InvoiceJobSchedule invoiceJobSched) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Writes only the run's outcome columns plus the user and the time; dates, flags and
			// the rest of the row keep their stored values.
			stmt = Transaction.getConnection().prepareStatement("update INVOICEJOBSCHEDULE set status = ?, invoicecreated = ?, invoicefailed = ?,"
					+ " totalvalueexclvat = ?, totalvalueinclvat = ?, systemuser_id = ?, timestamp = ? where invoicejobschedule_id = ?");
			stmt.setByte(1, invoiceJobSched.getStatus());
			stmt.setInt(2, invoiceJobSched.getInvoiceCreated());
			stmt.setInt(3, invoiceJobSched.getInvoiceFailed());
			stmt.setDouble(4, invoiceJobSched.getTotalValueExclVAT());
			stmt.setDouble(5, invoiceJobSched.getTotalValueInclVAT());
			// The user comes from getSysUserID rather than from a parameter, unlike create and
			// store, which receive it.
			stmt.setLong(6, getSysUserID());
			stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(8, invoiceJobSched.getID());
			// The count of updated rows is ignored: unlike store, an unknown ID updates nothing
			// and raises no error.
			stmt.executeUpdate();
		} catch (Exception ex) {
			// Failures go to the handler, and the statement is closed either way.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
