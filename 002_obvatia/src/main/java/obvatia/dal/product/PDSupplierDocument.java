/*
 * Maps SupplierDocument objects to rows of SUPPLIERDOCUMENT. create and store both bind through
 * bindValues: create after the new ID at parameter 1, store before the ID in its where clause.
 * readDataIntoObject reads the columns back in the order of FIELDS for loadInfo and getCollection.
 * The supplier is held as a plain ID, not as an object.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierDocument;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of SupplierDocument (SUPPLIERDOCUMENT).
 */
@Repository
public class PDSupplierDocument extends PersistenceDelegate<SupplierDocument> implements IPDSupplierDocument {

	/**
	 * Here the user and timestamp columns sit before SUPPLIER_ID and STARTDATE, and bindValues and
	 * readDataIntoObject follow that same order.
	 */
	private static final String FIELDS = "SUPPLIERDOCUMENT_ID,DOCUMENTNAME,DOCUMENTTYPE,SYSTEMUSER_ID,TIMESTAMP,SUPPLIER_ID,STARTDATE";

	public PDSupplierDocument() {
		// The listed columns are those of FIELDS in the same order, so the order of bindValues
		// fits both statements.
		CREATE = "insert into SUPPLIERDOCUMENT (SUPPLIERDOCUMENT_ID,DOCUMENTNAME,DOCUMENTTYPE,SYSTEMUSER_ID,TIMESTAMP,SUPPLIER_ID,STARTDATE) values (" + getParams(7) + ")";
		STORE = "update SUPPLIERDOCUMENT set DOCUMENTNAME = ?, DOCUMENTTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SUPPLIER_ID = ?, STARTDATE = ? where SUPPLIERDOCUMENT_ID = ?";
		REMOVE = "delete from SUPPLIERDOCUMENT where SUPPLIERDOCUMENT_ID = ?";
		TABLENAME = "SUPPLIERDOCUMENT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SUPPLIERDOCUMENT where SUPPLIERDOCUMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIERDOCUMENT where SUPPLIERDOCUMENT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SupplierDocument o, long sysUserID) throws Exception {
		// The new ID from getTableNextID is set on o and bound first; the six values follow at 2
		// to 7.
		long id = getTableNextID(Transaction.getConnection(), "SUPPLIERDOCUMENT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SupplierDocument o, long sysUserID) throws Exception {
		// bindValues returns 7, the placeholder for SUPPLIERDOCUMENT_ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SupplierDocument o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getDocumentName());
		stmt.setInt(idx++, o.getDocumentType());
		stmt.setLong(idx++, sysUserID);
		// The current time is placed between the user and SUPPLIER_ID, as the statements list
		// them.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// The supplier ID is bound as a long as it stands; this column is never set to NULL here.
		stmt.setLong(idx++, o.getSupplierID());
		// A null start date is bound as SQL NULL.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SupplierDocument o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed here; the statement belongs to the caller.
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
	public int readDataIntoObject(ResultSet rs, SupplierDocument o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDocumentName(rs.getString(idx++));
		o.setDocumentType(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// A NULL SUPPLIER_ID is read as 0.
		o.setSupplierID(rs.getLong(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SupplierDocument> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierDocument> result = new ArrayList<SupplierDocument>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Conditions from getSQLWhere, if any, get their values bound by doBindVariables; the
			// rows come back in ID order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SUPPLIERDOCUMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SUPPLIERDOCUMENT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierDocument o = new SupplierDocument();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the list holds the rows read before the failure.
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
}
