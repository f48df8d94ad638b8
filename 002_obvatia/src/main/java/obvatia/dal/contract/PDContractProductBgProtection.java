/*
 * Persists the protection settings of a contract product in CONTRACTPRODUCTBGPROTECTION, one row
 * per contract product. Insert and update bind the same seven value columns through bindValues and
 * put the ID last, so both statements end with CONTRACTPRODUCT_ID as the final parameter, while
 * readDataIntoObject reads the ID first. The row has no user or timestamp column, so the user
 * passed to create and store is not written. Three count queries answer yes/no questions about one
 * contract product, through private helpers that bind positional values on the current
 * transaction's connection.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductBgProtection;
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
 * Delegate of ContractProductBgProtection (CONTRACTPRODUCTBGPROTECTION): one row per owner, keyed by CONTRACTPRODUCT_ID, which is also the ID of
 * the object.
 */
@Repository
public class PDContractProductBgProtection extends PersistenceDelegate<ContractProductBgProtection> implements IPDContractProductBgProtection {

	/**
	 * This column order is the bind order of bindValues and, after the ID, the read order of
	 * readDataIntoObject.
	 */
	private static final String VALUE_FIELDS = "COMPLIANCYRULE,GARMENTMAINTENANCE,GARMENTSETUP,GARMENTLOSS,GARMENTREPAIR,MMPSPECIFICPERCENTAGE,MBYOPPERCENTAGE";

	private static final String FIELDS = "CONTRACTPRODUCT_ID," + VALUE_FIELDS;

	public PDContractProductBgProtection() {
		// 8 placeholders: the 7 value columns, then the ID, matching VALUE_FIELDS followed by
		// CONTRACTPRODUCT_ID.
		CREATE = "insert into CONTRACTPRODUCTBGPROTECTION (" + VALUE_FIELDS + ",CONTRACTPRODUCT_ID) values (" + getParams(8) + ")";
		// The replace turns every comma into ' = ?,' and the last column gets ' = ?', so 'A,B'
		// becomes 'A = ?,B = ?'. The 7 set parameters come before the ID at 8.
		STORE = "update CONTRACTPRODUCTBGPROTECTION set " + VALUE_FIELDS.replace(",", " = ?,") + " = ? where CONTRACTPRODUCT_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTBGPROTECTION where CONTRACTPRODUCT_ID = ?";
		TABLENAME = "CONTRACTPRODUCTBGPROTECTION";
		TABLENAME_ID = "CONTRACTPRODUCT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTBGPROTECTION where CONTRACTPRODUCT_ID = ?";
	}

	/** the row takes the ID of its owner, which the object already has */
	@Override
	public long create(PreparedStatement stmt, ContractProductBgProtection o, long sysUserID) throws Exception {
		// No ID is generated, so the object must already carry the contract product's ID. The
		// values take 1 to 7 and the ID goes at 8.
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductBgProtection o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		// No updated row raises NO_DATA_FOUND as the vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of VALUE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractProductBgProtection o) throws SQLException {
		stmt.setInt(idx++, o.getCompliancyRule());
		stmt.setString(idx++, o.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(idx++, o.isGarmentSetup() ? "Y" : "N");
		stmt.setString(idx++, o.isGarmentLoss() ? "Y" : "N");
		// GARMENTREPAIR is kept as 1 or 0, unlike the 'Y'/'N' columns before it, and
		// readDataIntoObject reads it back as == 1.
		stmt.setInt(idx++, o.isGarmentRepair() ? 1 : 0);
		stmt.setDouble(idx++, o.getMmpSpecificPercentage());
		stmt.setInt(idx++, o.getMBYOPercentage());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductBgProtection o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractProductBgProtection o, int idx) throws SQLException {
		// The ID is column idx and the seven values follow; from idx 1 this returns 9.
		o.setID(rs.getLong(idx++));
		long id;
		o.setCompliancyRule(rs.getInt(idx++));
		// Only 'Y' reads as true, so NULL reads as false; NULL in a numeric column reads as 0.
		o.setGarmentMaintenance("Y".equals(rs.getString(idx++)));
		o.setGarmentSetup("Y".equals(rs.getString(idx++)));
		o.setGarmentLoss("Y".equals(rs.getString(idx++)));
		o.setGarmentRepair(rs.getInt(idx++) == 1);
		o.setMmpSpecificPercentage(rs.getDouble(idx++));
		o.setMBYOPercentage(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<ContractProductBgProtection> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause selects every row, and its variables are bound only when there is a
		// where clause.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductBgProtection> result = new ArrayList<ContractProductBgProtection>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRODUCTBGPROTECTION"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductBgProtection o = new ContractProductBgProtection();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the objects read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public boolean getGarmentLossForContractProduct(long contractProductID) throws ServerArchipelException {
		// With one row per contract product the count is 0 or 1, and no row means false.
		return queryLong(0, "select count(*) from CONTRACTPRODUCTBGPROTECTION where CONTRACTPRODUCT_ID = ? and GARMENTLOSS = 'Y'", contractProductID) > 0;
	}

	@Override
	public boolean getGarmentMaintenanceForContractProduct(long contractProductID) throws ServerArchipelException {
		return queryLong(0, "select count(*) from CONTRACTPRODUCTBGPROTECTION where CONTRACTPRODUCT_ID = ? and GARMENTMAINTENANCE = 'Y'", contractProductID) > 0;
	}

	@Override
	public boolean getMBYOForContractProduct(long contractProductID) throws ServerArchipelException {
		// NVL makes a NULL percentage count as 0, so only a positive percentage gives true.
		return queryLong(0, "select count(*) from CONTRACTPRODUCTBGPROTECTION where CONTRACTPRODUCT_ID = ? and NVL(MBYOPPERCENTAGE, 0) > 0", contractProductID) > 0;
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The default comes back when there is no row or the first column is NULL; a count of
			// 0 is returned as 0.
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long v = rs.getLong(1);
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dflt;
	}

	/** runs an insert, update or delete; @return the number of rows */
	private int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			// Returns the affected row count; 0 also comes back when handle returns after a
			// failure.
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		// Parameter indexes start at 1, hence i + 1, and a null is bound as SQL NULL with
		// Types.NULL. The caller closes the returned statement.
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}
}
