/*
 * Maps InvoiceLineAdjust objects to rows of INVOICELINEADJUST as children of an invoice line,
 * whose ID fills INVOICELINE_ID. The constructor hands the insert, update and delete statements to
 * PDPOChild. create binds the ID and the parent ID before bindValues, while store binds only
 * bindValues and the ID, so an adjustment keeps the line it was created under. loadAll fetches a
 * line's adjustments through select and loadInfo reads one row, both through readDataIntoObject in
 * the column order of FIELDS.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of InvoiceLineAdjust (INVOICELINEADJUST).
 */
@Repository
public class PDInvoiceLineAdjust extends PDPOChild<InvoiceLineAdjust> implements IPDInvoiceLineAdjust {

	/**
	 * 8 columns: the ID, then the parent, then the six columns that bindValues binds.
	 */
	private static final String FIELDS = "INVOICELINEADJUST_ID,INVOICELINE_ID,REASONCODE_ID,QUANTITY,STARTDATE,ENDDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDInvoiceLineAdjust() {
		// The update leaves INVOICELINE_ID out, so the parentID passed to store is never written.
		super("insert into INVOICELINEADJUST (" + FIELDS + ") values (" + getParams(8) + ")",
				"update INVOICELINEADJUST set REASONCODE_ID = ?, QUANTITY = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINEADJUST_ID = ?",
				"delete from INVOICELINEADJUST where INVOICELINEADJUST_ID = ?");
		TABLENAME = "INVOICELINEADJUST";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVOICELINEADJUST where INVOICELINEADJUST_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINEADJUST where INVOICELINEADJUST_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, InvoiceLineAdjust o, long sysUserID) throws Exception {
		// The ID is drawn and set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "INVOICELINEADJUST");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent goes right after the ID and before the value columns, as in the insert's
		// column list.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, InvoiceLineAdjust o, long sysUserID) throws Exception {
		// bindValues binds 6 placeholders, so from 1 it returns 7, the ID's place in the update.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// When no row matches the ID, an SQLException is thrown with NO_DATA_FOUND as its vendor
		// code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceLineAdjust o, long sysUserID) throws SQLException {
		if (o.getReasonCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReasonCode().getID());
		}
		stmt.setLong(idx++, o.getQuantity());
		// Start and end dates are turned into Timestamps from their millisecond value, which keeps
		// the time of day; a missing date is passed as null.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setTimestamp(idx++, o.getEndDate() == null ? null : new java.sql.Timestamp(o.getEndDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineAdjust o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, InvoiceLineAdjust o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// INVOICELINE_ID is read without a wasNull check; getLong gives 0 for NULL, so such a row
		// would get a line with ID 0.
		o.setInvoiceLine(new InvoiceLine(rs.getLong(idx++)));
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		o.setQuantity(rs.getLong(idx++));
		// Dates come back as Timestamps, with the time of day included.
		o.setStartDate(rs.getTimestamp(idx++));
		o.setEndDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Requires the adjustment's invoice line to be set.
		return ((InvoiceLineAdjust) po).getInvoiceLine().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "InvoiceLineAdjust " + po.getID();
	}

	@Override
	public ArrayList<InvoiceLineAdjust> loadAll(long parentID) throws ServerArchipelException {
		// The statement carries its own ordering, and its one placeholder takes parentID, which
		// select binds through setObject as a Long.
		return select("select " + FIELDS + " from INVOICELINEADJUST where INVOICELINE_ID = ? order by INVOICELINEADJUST_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<InvoiceLineAdjust> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceLineAdjust> result = new ArrayList<InvoiceLineAdjust>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind in the order given, from index 1.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineAdjust o = new InvoiceLineAdjust();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the caller gets the rows read so far,
			// possibly an empty list, but never null.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
