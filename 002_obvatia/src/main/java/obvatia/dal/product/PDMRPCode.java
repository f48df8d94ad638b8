/*
 * Maps MRP codes to MRPCODE rows: a code and a description, plus the user and time of the last
 * write. bindValues writes user and time before code and description, which matches both STORE and
 * the FIELDS columns after the ID; readDataIntoObject reads in FIELDS order. getCollection can
 * narrow the codes to those allowed by product filters built from the criteria by
 * PDProduct.productFilters, and binds those filters ahead of the generic criteria.
 */
package obvatia.dal.product;

import obvatia.bl.product.MRPCode;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of MRPCode (MRPCODE).
 */
@Repository
public class PDMRPCode extends PersistenceDelegate<MRPCode> implements IPDMRPCode {

	/**
	 * The order is ID, user, timestamp, code, description; CREATE, LOAD and readDataIntoObject
	 * depend on it.
	 */
	private static final String FIELDS = "MRPCODE_ID,SYSTEMUSER_ID,TIMESTAMP,CODE,DESCRIPTION";

	public PDMRPCode() {
		// MRPCODE_ID takes mark 1 and bindValues fills marks 2 to 5.
		CREATE = "insert into MRPCODE (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update MRPCODE set SYSTEMUSER_ID = ?, TIMESTAMP = ?, CODE = ?, DESCRIPTION = ? where MRPCODE_ID = ?";
		REMOVE = "delete from MRPCODE where MRPCODE_ID = ?";
		TABLENAME = "MRPCODE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MRPCODE where MRPCODE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MRPCODE where MRPCODE_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, MRPCode o, long sysUserID) throws Exception {
		// The new ID is set on the object as well as returned.
		long id = getTableNextID(Transaction.getConnection(), "MRPCODE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MRPCode o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If no row was updated, the code's ID is unknown and NO_DATA_FOUND is raised.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MRPCode o, long sysUserID) throws SQLException {
		// Fills four marks from idx on. From store (idx 1) that is marks 1 to 4, and the returned
		// 5 is used for MRPCODE_ID.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MRPCode o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// With no row for the ID, NO_DATA_FOUND is raised; only the result set is closed
			// afterwards.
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
	public int readDataIntoObject(ResultSet rs, MRPCode o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		return idx;
	}

	@Override
	public ArrayList<MRPCode> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MRPCode> result = new ArrayList<MRPCode>();
		try {
			// the MRP codes of the products that the purchase request's filters allow
			List<Object> params = new ArrayList<Object>();
			// Returns the product clause and adds its values to params; a null result means there
			// is no product filter.
			String products = PDProduct.productFilters(sc, "MRPCODE.MRPCODE_ID", params);
			String sqlWhere = getSQLWhere(sc);
			// The product clause comes before the criteria clause, either one may be missing, and
			// with neither there is no where.
			String where = products == null ? sqlWhere : sqlWhere == null ? products : products + " and " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MRPCODE"
					+ (where != null ? " where " + where : "") + " order by MRPCODE_ID");
			// The product values take the first marks because their clause comes first; with two
			// of them, the criteria start at mark 3.
			int idx = 1;
			for (Object param : params)
				stmt.setObject(idx++, param);
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The placeholder ID 0 is replaced by the ID that readDataIntoObject reads.
				MRPCode o = new MRPCode(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns without throwing, the codes read so far are returned.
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
