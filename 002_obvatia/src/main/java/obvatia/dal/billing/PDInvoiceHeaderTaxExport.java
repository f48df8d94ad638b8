package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeaderTaxExport;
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
 * Delegate of InvoiceHeaderTaxExport (INVOICEHEADERTAXEXPORT).
 */
@Repository
public class PDInvoiceHeaderTaxExport extends PersistenceDelegate<InvoiceHeaderTaxExport> implements IPDInvoiceHeaderTaxExport {

	private static final String FIELDS = "INVOICEHEADERTAXEXPORT_ID,EXPORTSTATUS,ERRORCODE,MESSAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDInvoiceHeaderTaxExport() {
		CREATE = "insert into INVOICEHEADERTAXEXPORT (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update INVOICEHEADERTAXEXPORT set EXPORTSTATUS = ?, ERRORCODE = ?, MESSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADERTAXEXPORT_ID = ?";
		REMOVE = "delete from INVOICEHEADERTAXEXPORT where INVOICEHEADERTAXEXPORT_ID = ?";
		TABLENAME = "INVOICEHEADERTAXEXPORT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from INVOICEHEADERTAXEXPORT where INVOICEHEADERTAXEXPORT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from INVOICEHEADERTAXEXPORT where INVOICEHEADERTAXEXPORT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, InvoiceHeaderTaxExport o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "INVOICEHEADERTAXEXPORT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, InvoiceHeaderTaxExport o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InvoiceHeaderTaxExport o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getExportStatus());
		stmt.setString(idx++, o.getErrorCode());
		stmt.setString(idx++, o.getMessage());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceHeaderTaxExport o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, InvoiceHeaderTaxExport o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setExportStatus(rs.getInt(idx++));
		o.setErrorCode(rs.getString(idx++));
		o.setMessage(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<InvoiceHeaderTaxExport> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeaderTaxExport> result = new ArrayList<InvoiceHeaderTaxExport>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INVOICEHEADERTAXEXPORT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by INVOICEHEADERTAXEXPORT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeaderTaxExport o = new InvoiceHeaderTaxExport();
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
	private ArrayList<InvoiceHeaderTaxExport> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InvoiceHeaderTaxExport> result = new ArrayList<InvoiceHeaderTaxExport>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InvoiceHeaderTaxExport o = new InvoiceHeaderTaxExport();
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
	public boolean existsRecord(long invoiceHeaderTaxExportID) throws ServerArchipelException {
		return !select("select " + FIELDS + " from INVOICEHEADERTAXEXPORT where INVOICEHEADERTAXEXPORT_ID = ?", invoiceHeaderTaxExportID).isEmpty();
	}
}
