/*
 * Maps INVOICELINETAXEXPORT rows, each tied to an invoice line, an optional invoice header and a
 * line number, to InvoiceLineTaxExport objects. A row's ID equals the ID of its invoice line. So
 * create takes the ID from the object and writes it twice, into the ID column and into
 * INVOICELINE_ID, and reads step over that last column. create and store share bindValues for the
 * header, line number, user and time, while loadInfo and getCollection share readDataIntoObject.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineTaxExport;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of InvoiceLineTaxExport (INVOICELINETAXEXPORT).
 */
@Repository
public class PDInvoiceLineTaxExport extends PersistenceDelegate<InvoiceLineTaxExport> implements IPDInvoiceLineTaxExport {

	/**
	 * INVOICELINE_ID comes last so readDataIntoObject can read the first five columns and skip it.
	 */
	private static final String FIELDS = "INVOICELINETAXEXPORT_ID,INVOICEHEADER_ID,LINENUMBER,SYSTEMUSER_ID,TIMESTAMP,INVOICELINE_ID";

	public PDInvoiceLineTaxExport() {
		CREATE = "insert into INVOICELINETAXEXPORT (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update INVOICELINETAXEXPORT set INVOICEHEADER_ID = ?, LINENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICELINETAXEXPORT_ID = ?";
		REMOVE = "delete from INVOICELINETAXEXPORT where INVOICELINETAXEXPORT_ID = ?";
		TABLENAME = "INVOICELINETAXEXPORT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVOICELINETAXEXPORT where INVOICELINETAXEXPORT_ID = ?";
		// Locks the row and returns its last user and time of change.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICELINETAXEXPORT where INVOICELINETAXEXPORT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceLineTaxExport o, long sysUserID) throws Exception {
		// the export of an invoice line has the line's ID
		long id = o.getID();
		stmt.setLong(1, id);
		// bindValues fills 2 to 5 and returns 6, the INVOICELINE_ID placeholder, which gets the
		// same ID as parameter 1.
		int idx = bindValues(stmt, 2, o, sysUserID);
		stmt.setLong(idx, id);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceLineTaxExport o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		// bindValues fills 1 to 4 and returns 5, the where parameter of STORE. INVOICELINE_ID is
		// not updated.
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceLineTaxExport o, long sysUserID) throws SQLException {
		// The header ID is a boxed Long, and null is written as NULL.
		if (o.getInvoiceHeaderID() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getInvoiceHeaderID());
		}
		stmt.setInt(idx++, o.getLineNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLineTaxExport o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, InvoiceLineTaxExport o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long invoiceHeaderID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull maps a missing header back to null.
		o.setInvoiceHeaderID(rs.wasNull() ? null : invoiceHeaderID);
		o.setLineNumber(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// INVOICELINE_ID: the line's ID, which the row's ID is
		return idx + 1;
	}

	@Override
	public ArrayList<InvoiceLineTaxExport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is made before the try, so if ExceptionHandlerServer.handle returns, the rows
		// read so far are returned instead of null.
		ArrayList<InvoiceLineTaxExport> result = new ArrayList<InvoiceLineTaxExport>();
		try {
			// The query has no constant where clause, so the criteria, when present, are joined on
			// with " where ".
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INVOICELINETAXEXPORT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by INVOICELINETAXEXPORT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineTaxExport o = new InvoiceLineTaxExport(0);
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<InvoiceLineTaxExport> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceLineTaxExport> result = new ArrayList<InvoiceLineTaxExport>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters are bound by position in the order given, and setObject picks the SQL
				// type from each value's Java type.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceLineTaxExport o = new InvoiceLineTaxExport(0);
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
	public boolean existsInvoiceLineTaxExport(long invoiceLineID) throws ServerArchipelException {
		// The row ID is the line's ID, so counting by INVOICELINETAXEXPORT_ID finds the export of
		// that line.
		return SqlHelper.queryLong(0, "select count(*) from INVOICELINETAXEXPORT where INVOICELINETAXEXPORT_ID = ?", invoiceLineID) > 0;
	}
}
