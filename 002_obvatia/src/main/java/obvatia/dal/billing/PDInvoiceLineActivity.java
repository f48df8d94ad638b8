/*
 * Maps InvoiceLineActivity objects to rows of INVOICELINEACTIVITY and back. Each row holds a year,
 * a week, a billed quantity and an amount, with optional references to an invoice line, a
 * processing business unit and a cost center. The constructor sets the statement texts, and create
 * and store fill them through bindValues. loadInfo and getCollection read rows back through
 * readDataIntoObject in the column order of FIELDS.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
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
 * Delegate of InvoiceLineActivity (INVOICELINEACTIVITY).
 */
@Repository
public class PDInvoiceLineActivity extends PersistenceDelegate<InvoiceLineActivity> implements IPDInvoiceLineActivity {

	/**
	 * 10 columns with the ID first, matching getParams(10); the update lists the same columns
	 * after the ID and puts the ID last.
	 */
	private static final String FIELDS = "INVOICELINEACTIVITY_ID,INVOICELINE_ID,PROCESSINGBUSINESSUNIT_ID,YEAR,WEEK,BILLEDQTY,AMOUNT,COSTCENTER_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDInvoiceLineActivity() {
		CREATE = "insert into INVOICELINEACTIVITY (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update INVOICELINEACTIVITY set INVOICELINE_ID = ?, PROCESSINGBUSINESSUNIT_ID = ?, YEAR = ?, WEEK = ?, BILLEDQTY = ?, AMOUNT = ?, COSTCENTER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINEACTIVITY_ID = ?";
		REMOVE = "delete from INVOICELINEACTIVITY where INVOICELINEACTIVITY_ID = ?";
		TABLENAME = "INVOICELINEACTIVITY";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVOICELINEACTIVITY where INVOICELINEACTIVITY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINEACTIVITY where INVOICELINEACTIVITY_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineActivity o, long sysUserID) throws Exception {
		// The ID is drawn and set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "INVOICELINEACTIVITY");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The returned index is not needed here, since the insert ends with the timestamp at 10.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineActivity o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// When no row matches the ID, an SQLException is thrown with NO_DATA_FOUND as its vendor
		// code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceLineActivity o, long sysUserID) throws SQLException {
		// Each of the three references may be missing and is then stored as SQL NULL;
		// readDataIntoObject restores null through wasNull, because getLong gives 0 for NULL.
		if (o.getInvoiceLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInvoiceLine().getID());
		}
		if (o.getProcessingBusinessUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProcessingBusinessUnit().getID());
		}
		// bindValues binds 9 placeholders and returns idx + 9: 11 from create, and 10 from store,
		// which is the ID's index in the update.
		stmt.setInt(idx++, o.getYear());
		stmt.setInt(idx++, o.getWeek());
		stmt.setDouble(idx++, o.getBilledQty());
		stmt.setDouble(idx++, o.getAmount());
		if (o.getCostCenter() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCostCenter().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of this call, not the object's own.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineActivity o) throws Exception {
		ResultSet rs = null;
		try {
			// Expects the LOAD statement, with the ID as its only placeholder; only the result set
			// is closed here.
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
	public int readDataIntoObject(ResultSet rs, InvoiceLineActivity o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long invoiceLineID = rs.getLong(idx++);
		o.setInvoiceLine(rs.wasNull() ? null : new InvoiceLine(invoiceLineID));
		long processingBusinessUnitID = rs.getLong(idx++);
		o.setProcessingBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processingBusinessUnitID));
		o.setYear(rs.getInt(idx++));
		o.setWeek(rs.getInt(idx++));
		o.setBilledQty(rs.getDouble(idx++));
		o.setAmount(rs.getDouble(idx++));
		long costCenterID = rs.getLong(idx++);
		o.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<InvoiceLineActivity> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceLineActivity> result = new ArrayList<InvoiceLineActivity>();
		try {
			// Here the criteria clause opens the where itself, so with no conditions the query
			// selects the whole table, ordered by ID.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INVOICELINEACTIVITY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by INVOICELINEACTIVITY_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineActivity o = new InvoiceLineActivity();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the caller gets the rows read before the
			// failure, never null.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// The criteria must therefore name columns as they appear in FIELDS, for example YEAR or
		// WEEK.
		return property;
	}
}
