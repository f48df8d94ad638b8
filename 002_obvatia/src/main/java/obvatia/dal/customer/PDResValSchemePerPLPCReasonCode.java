/*
 * Reads and writes the rows of RESVALSCHEMEPERPLPCREASONCODE, which link a residual value scheme
 * to a reason code, and answers which scheme a customer's product line uses for a reason code.
 * create and store share bindValues, so the insert and the update bind the value columns in one
 * order. readDataIntoObject reads them back in the order of FIELDS for loadInfo, getCollection and
 * the private select. A link's scheme and reason code are built from their IDs alone, so
 * getResidualValSchemeForPLPCReasonCode loads the full scheme before returning it.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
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
 * Delegate of ResValSchemePerPLPCReasonCode (RESVALSCHEMEPERPLPCREASONCODE).
 */
@Repository
public class PDResValSchemePerPLPCReasonCode extends PersistenceDelegate<ResValSchemePerPLPCReasonCode> implements IPDResValSchemePerPLPCReasonCode {

	/**
	 * The column order here is the order CREATE binds and readDataIntoObject reads; a new column
	 * has to be added in the same place in bindValues, readDataIntoObject and STORE.
	 */
	private static final String FIELDS = "RESVALSCHEMEPERPLPCREASONCODE_ID,RESIDUALVALUESCHEME_ID,REASONCODE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDResValSchemePerPLPCReasonCode() {
		CREATE = "insert into RESVALSCHEMEPERPLPCREASONCODE (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update RESVALSCHEMEPERPLPCREASONCODE set RESIDUALVALUESCHEME_ID = ?, REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RESVALSCHEMEPERPLPCREASONCODE_ID = ?";
		REMOVE = "delete from RESVALSCHEMEPERPLPCREASONCODE where RESVALSCHEMEPERPLPCREASONCODE_ID = ?";
		TABLENAME = "RESVALSCHEMEPERPLPCREASONCODE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from RESVALSCHEMEPERPLPCREASONCODE where RESVALSCHEMEPERPLPCREASONCODE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESVALSCHEMEPERPLPCREASONCODE where RESVALSCHEMEPERPLPCREASONCODE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, ResValSchemePerPLPCReasonCode o, long sysUserID) throws Exception {
		// The ID is taken before the insert and put on the object, so the caller sees the same ID
		// that parameter 1 writes.
		long id = getTableNextID(Transaction.getConnection(), "RESVALSCHEMEPERPLPCREASONCODE");
		o.setID(id);
		stmt.setLong(1, id);
		// Parameter 1 is the ID, so the values start at 2; the index bindValues returns is not
		// needed because the timestamp is the insert's last parameter.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ResValSchemePerPLPCReasonCode o, long sysUserID) throws Exception {
		// In STORE the ID comes last, in the where clause: 1 scheme, 2 reason code, 3 user, 4
		// timestamp, so the ID goes at index 5.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means the row is gone, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ResValSchemePerPLPCReasonCode o, long sysUserID) throws SQLException {
		// A link without a scheme or a reason code is written as NULL in that column, and
		// readDataIntoObject turns the NULL back into null.
		if (o.getResidualValueScheme() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getResidualValueScheme().getID());
		}
		if (o.getReasonCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getReasonCode().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The time of binding is written to the row; the object's own timestamp is left as it was.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ResValSchemePerPLPCReasonCode o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is passed in and is not closed here; only the result set opened by
			// this method is.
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
	public int readDataIntoObject(ResultSet rs, ResValSchemePerPLPCReasonCode o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long residualValueSchemeID = rs.getLong(idx++);
		// getLong gives 0 for SQL NULL, so wasNull is what tells a missing scheme from an ID of 0.
		o.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(residualValueSchemeID));
		long reasonCodeID = rs.getLong(idx++);
		o.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<ResValSchemePerPLPCReasonCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResValSchemePerPLPCReasonCode> result = new ArrayList<ResValSchemePerPLPCReasonCode>();
		try {
			// getDBColumnByProperty passes names through unchanged, so the criteria's fields must
			// be column names; when getSQLWhere gives null, every row is selected and nothing is
			// bound.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from RESVALSCHEMEPERPLPCREASONCODE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by RESVALSCHEMEPERPLPCREASONCODE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResValSchemePerPLPCReasonCode o = new ResValSchemePerPLPCReasonCode();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read before the error are returned.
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
	private ArrayList<ResValSchemePerPLPCReasonCode> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResValSchemePerPLPCReasonCode> result = new ArrayList<ResValSchemePerPLPCReasonCode>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters count from 1, so parameters[0] binds the first placeholder.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ResValSchemePerPLPCReasonCode o = new ResValSchemePerPLPCReasonCode();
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
	public ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID) throws ServerArchipelException {
		// the residual value scheme that the line uses for the reason code, or null
		ArrayList<ResValSchemePerPLPCReasonCode> found = select("select " + FIELDS + " from RESVALSCHEMEPERPLPCREASONCODE where PRODUCTLISTPERCUSTOMER_ID = ? and REASONCODE_ID = ?",
				plpcID, reasonCodeID);
		// Only the first matching row counts, and a link whose scheme column is NULL gives null
		// just as no link does.
		if (found.isEmpty() || found.get(0).getResidualValueScheme() == null) {
			return null;
		}
		ResidualValueScheme scheme = found.get(0).getResidualValueScheme();
		// The scheme from the link holds only its ID; genericLoadInfo fills in the rest before it
		// is returned.
		genericLoadInfo(scheme);
		return scheme;
	}

	@Override
	public ArrayList loadAllResValSchemePerPLPCReasonCodes(long plpcID) throws ServerArchipelException {
		// All links of the product line, in the order of their IDs.
		return select("select " + FIELDS + " from RESVALSCHEMEPERPLPCREASONCODE where PRODUCTLISTPERCUSTOMER_ID = ? order by RESVALSCHEMEPERPLPCREASONCODE_ID", plpcID);
	}
}
