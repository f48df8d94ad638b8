/*
 * Maps InvoiceAppendix objects to rows of the INVOICEAPPENDIX table. The constructor sets the
 * insert, update, load, delete and lock statements, and create, store and loadInfo bind or read
 * their columns in the order of FIELDS through bindValues and readDataIntoObject. List queries go
 * through collection, which joins an optional fixed condition with the selection criteria, or
 * through select, which binds positional parameters; both build one object per row with
 * readDataIntoObject. The delivery note queries share CUSTOMER_DN_APPENDIXES, which keeps only
 * appendixes whose type is a delivery note type and is also named by the customer's appendix
 * definitions.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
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
 * Delegate of InvoiceAppendix (INVOICEAPPENDIX).
 */
@Repository
public class PDInvoiceAppendix extends PersistenceDelegate<InvoiceAppendix> implements IPDInvoiceAppendix {

	/**
	 * The order of these eight columns is the order in which bindValues writes and
	 * readDataIntoObject reads them, so a column added here must be added to both at the same
	 * position.
	 */
	private static final String FIELDS = "INVOICEAPPENDIX_ID,CODE,DESCRIPTION,INVOICEAPPENDIXTYPE,REPORTNAME,REPORTTYPE,SYSTEMUSER_ID,TIMESTAMP";

	public PDInvoiceAppendix() {
		// The 8 must equal the number of columns in FIELDS, so that each column gets one
		// placeholder.
		CREATE = "insert into INVOICEAPPENDIX (" + FIELDS + ") values (" + getParams(8) + ")";
		// The seven value columns come first, in the order of bindValues, and the ID comes last as
		// parameter 8.
		STORE = "update INVOICEAPPENDIX set CODE = ?, DESCRIPTION = ?, INVOICEAPPENDIXTYPE = ?, REPORTNAME = ?, REPORTTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEAPPENDIX_ID = ?";
		REMOVE = "delete from INVOICEAPPENDIX where INVOICEAPPENDIX_ID = ?";
		TABLENAME = "INVOICEAPPENDIX";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVOICEAPPENDIX where INVOICEAPPENDIX_ID = ?";
		// The for update clause locks the row in the current transaction while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEAPPENDIX where INVOICEAPPENDIX_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceAppendix o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert, so the caller sees it on the object
		// as well as in the return value.
		long id = getTableNextID(Transaction.getConnection(), "INVOICEAPPENDIX");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The ID takes parameter 1, so bindValues fills parameters 2 to 8 of CREATE.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceAppendix o, long sysUserID) throws Exception {
		// Started at 1, bindValues fills parameters 1 to 7 and returns 8, the index of the ID in
		// the where clause of STORE.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means that no row has this ID, which is reported as NO_DATA_FOUND rather
		// than ignored.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceAppendix o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setInt(idx++, o.getInvoiceAppendixType());
		stmt.setString(idx++, o.getReportName());
		stmt.setInt(idx++, o.getReportType());
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is the time of the write, not the object's own timestamp, and the
		// object is not updated with it.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceAppendix o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An ID with no row raises NO_DATA_FOUND instead of leaving the object unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, InvoiceAppendix o, int idx) throws SQLException {
		// Started at 1 this reads the eight columns 1 to 8 and returns 9.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setInvoiceAppendixType(rs.getInt(idx++));
		o.setReportName(rs.getString(idx++));
		o.setReportType(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<InvoiceAppendix> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return collection(sc, null);
	}

	/** the appendixes of the criteria and of the condition (or null), by ID */
	private ArrayList<InvoiceAppendix> collection(SelectionCriteria sc, String condition) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceAppendix> result = new ArrayList<InvoiceAppendix>();
		try {
			String criteria = getSQLWhere(sc);
			// Both parts null gives no where clause; a condition "X" with criteria "Y" gives "X
			// and Y"; only one of them is used as it stands.
			String sqlWhere = condition == null ? criteria : criteria == null ? condition : condition + " and " + criteria;
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INVOICEAPPENDIX"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by INVOICEAPPENDIX_ID");
			// Only the criteria carry bind variables, so the fixed condition must contain no
			// placeholders.
			if (criteria != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceAppendix o = new InvoiceAppendix();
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
		// The property names of the criteria are used unchanged as column names.
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<InvoiceAppendix> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceAppendix> result = new ArrayList<InvoiceAppendix>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters count from 1, so parameters[0] binds the first placeholder.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceAppendix o = new InvoiceAppendix();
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

	/** the appendixes of the delivery note types (PDInvoiceHeader.DN_APPENDIX_TYPES) that the customer's appendix definitions name */
	private static final String CUSTOMER_DN_APPENDIXES = " from INVOICEAPPENDIX where INVOICEAPPENDIXTYPE in (" + PDInvoiceHeader.DN_APPENDIX_TYPES + ")"
			+ " and INVOICEAPPENDIXTYPE in (select D.INVOICEAPPENDIXTYPE from CUSTOMERINVOICEAPPENDIX CIA, INVOICEAPPENDIXDEFINITION D"
			+ " where D.INVOICEAPPENDIXDEFINITION_ID = CIA.INVOICEAPPENDIXDEFINITION_ID and CIA.CUSTOMER_ID = ?)";

	/** the delivery note appendixes of the direct invoice's delivery customer */
	@Override
	public ArrayList getDNAppendixesForDirectInvoice(long objID) throws ServerArchipelException {
		// The replace turns the customer parameter into a subquery on the invoice header's
		// delivery customer, so objID is an INVOICEHEADER_ID; it only works while the constant
		// holds the exact text "CIA.CUSTOMER_ID = ?".
		return select("select " + FIELDS + CUSTOMER_DN_APPENDIXES.replace("CIA.CUSTOMER_ID = ?",
				"CIA.CUSTOMER_ID = (select DELTOCUSTOMER_LINK_ID from INVOICEHEADER where INVOICEHEADER_ID = ?)") + " order by INVOICEAPPENDIXTYPE, CODE", objID);
	}

	/** the appendixes of the criteria that are delivery notes, the appendixes of direct invoices */
	@Override
	public ArrayList getCollectionForDirectInvoiceAppendixes(SelectionCriteria sc) throws ServerArchipelException {
		// The type condition is joined to the criteria with "and", so the criteria can narrow but
		// never widen the set of delivery note types.
		return collection(sc, "INVOICEAPPENDIXTYPE in (" + PDInvoiceHeader.DN_APPENDIX_TYPES + ")");
	}

	/** whether the customer of the sales note has a delivery note appendix, printed with its direct invoice */
	@Override
	public boolean hasInvoiceAppendixesForSalesNote(long customerCode) throws ServerArchipelException {
		// customerCode is bound to CIA.CUSTOMER_ID, and the result is true when at least one
		// appendix row matches.
		return !select("select " + FIELDS + CUSTOMER_DN_APPENDIXES, customerCode).isEmpty();
	}
}
