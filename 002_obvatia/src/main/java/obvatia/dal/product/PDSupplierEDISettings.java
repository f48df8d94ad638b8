/*
 * Maps SupplierEDISettings objects to rows of SUPPLIEREDISETTINGS. create and store bind the same
 * values through bindValues, and readDataIntoObject reads the FIELDS columns back for loadInfo,
 * getCollection and select. select runs any statement that returns the FIELDS columns, binding its
 * parameters by position. getForSupplier uses it to find a supplier's settings by SUPPLIER_ID, a
 * column that is filtered on here but is not among FIELDS and so is not read or written by this
 * class.
 */
package obvatia.dal.product;

import obvatia.bl.product.SupplierEDISettings;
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
 * Delegate of SupplierEDISettings (SUPPLIEREDISETTINGS).
 */
@Repository
public class PDSupplierEDISettings extends PersistenceDelegate<SupplierEDISettings> implements IPDSupplierEDISettings {

	/**
	 * This order is shared by CREATE, bindValues (after the ID) and readDataIntoObject.
	 */
	private static final String FIELDS = "SUPPLIEREDISETTINGS_ID,ILNNUMBER,POCONFIRMFILEFORMAT,POEXPORTFILEFORMAT,SYSTEMUSER_ID,TIMESTAMP";

	public PDSupplierEDISettings() {
		// Six placeholders: the ID and the five values bindValues binds.
		CREATE = "insert into SUPPLIEREDISETTINGS (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update SUPPLIEREDISETTINGS set ILNNUMBER = ?, POCONFIRMFILEFORMAT = ?, POEXPORTFILEFORMAT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIEREDISETTINGS_ID = ?";
		REMOVE = "delete from SUPPLIEREDISETTINGS where SUPPLIEREDISETTINGS_ID = ?";
		TABLENAME = "SUPPLIEREDISETTINGS";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SUPPLIEREDISETTINGS where SUPPLIEREDISETTINGS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIEREDISETTINGS where SUPPLIEREDISETTINGS_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, SupplierEDISettings o, long sysUserID) throws Exception {
		// The ID from getTableNextID is set on o and bound at 1; the values go to 2 to 6.
		long id = getTableNextID(Transaction.getConnection(), "SUPPLIEREDISETTINGS");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SupplierEDISettings o, long sysUserID) throws Exception {
		// bindValues returns 6, the placeholder for SUPPLIEREDISETTINGS_ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this ID, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SupplierEDISettings o, long sysUserID) throws SQLException {
		// The ILN number is bound as a long and the two file formats as ints, matching the way
		// readDataIntoObject reads them back.
		stmt.setLong(idx++, o.getIlnNumber());
		stmt.setInt(idx++, o.getPoConfirmFileFormat());
		stmt.setInt(idx++, o.getPoExportFileFormat());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SupplierEDISettings o) throws Exception {
		ResultSet rs = null;
		try {
			// Only the result set is closed; the statement belongs to the caller.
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
	public int readDataIntoObject(ResultSet rs, SupplierEDISettings o, int idx) throws SQLException {
		// Primitive getters give 0 for NULL columns, so a NULL ILNNUMBER or file format reads as
		// 0.
		o.setID(rs.getLong(idx++));
		o.setIlnNumber(rs.getLong(idx++));
		o.setPoConfirmFileFormat(rs.getInt(idx++));
		o.setPoExportFileFormat(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<SupplierEDISettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierEDISettings> result = new ArrayList<SupplierEDISettings>();
		try {
			// Conditions from getSQLWhere, if any, get their values bound by doBindVariables; the
			// rows come back in ID order.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SUPPLIEREDISETTINGS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SUPPLIEREDISETTINGS_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierEDISettings o = new SupplierEDISettings(0);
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SupplierEDISettings> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplierEDISettings> result = new ArrayList<SupplierEDISettings>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Element i of the array goes to placeholder i + 1, since JDBC counts from 1;
			// setObject lets the driver pick the SQL type from the Java type, such as the boxed
			// long that getForSupplier passes.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierEDISettings o = new SupplierEDISettings(0);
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

	@Override
	public SupplierEDISettings getForSupplier(long supplierID) throws ServerArchipelException {
		// the EDI settings of the supplier, or null when it has none
		ArrayList<SupplierEDISettings> settings = select("select " + FIELDS + " from SUPPLIEREDISETTINGS where SUPPLIER_ID = ?", supplierID);
		// If one supplier has several rows, the first one the database returns is used, since the
		// query has no order by; if it has none, the result is null.
		return settings.isEmpty() ? null : settings.get(0);
	}
}
