/*
 * Stores the order and delivery settings of a contract product in a single
 * CONTRACTPRODUCTORDERDELIVERY row, keyed by CONTRACTPRODUCT_ID, which is also the object's ID.
 * The constructor prepares the SQL that the PersistenceDelegate base class hands to create, store
 * and loadInfo. bindValues and readDataIntoObject translate every column by its position in
 * VALUE_FIELDS. getAllowReturnToStockForContractProduct reads one column directly through
 * queryLong and prepare.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductOrderDelivery;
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
 * Delegate of ContractProductOrderDelivery (CONTRACTPRODUCTORDERDELIVERY): one row per owner, keyed by CONTRACTPRODUCT_ID, which is also the ID of
 * the object.
 */
@Repository
public class PDContractProductOrderDelivery extends PersistenceDelegate<ContractProductOrderDelivery> implements IPDContractProductOrderDelivery {

	/**
	 * The 16 value columns in the order bindValues and readDataIntoObject use. Together with
	 * CONTRACTPRODUCT_ID that makes the getParams(17) of CREATE.
	 */
	private static final String VALUE_FIELDS = "COMPLIANCYRULE,ALLOWRETURNTOSTOCK,AUTOMATICSALES,AUTOREPLAFTERLIFETIME,AUTOSOILPERCENTAGE,CLEANCOUNT,CODEUNIQUELY,CUSTOMERRELATED,DEEDELIVERYSCHEME,DELAYEDEVENEXCHANGE,ONSITEINVENTORYCOUNT,ORDERVIAWEB,QUANTITYCONTROL,RAGGEDITEMACTION,SOILCOUNTMETHOD,STRAIGHTEVENEXCHANGE";

	private static final String FIELDS = "CONTRACTPRODUCT_ID," + VALUE_FIELDS;

	public PDContractProductOrderDelivery() {
		CREATE = "insert into CONTRACTPRODUCTORDERDELIVERY (" + VALUE_FIELDS + ",CONTRACTPRODUCT_ID) values (" + getParams(17) + ")";
		// The replace gives "COMPLIANCYRULE = ?,ALLOWRETURNTOSTOCK = ?, …". The last column gets
		// its " = ?" from the literal, and the ID is bound after all 16 values.
		STORE = "update CONTRACTPRODUCTORDERDELIVERY set " + VALUE_FIELDS.replace(",", " = ?,") + " = ? where CONTRACTPRODUCT_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTORDERDELIVERY where CONTRACTPRODUCT_ID = ?";
		TABLENAME = "CONTRACTPRODUCTORDERDELIVERY";
		TABLENAME_ID = "CONTRACTPRODUCT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTORDERDELIVERY where CONTRACTPRODUCT_ID = ?";
	}

	/** the row takes the ID of its owner, which the object already has */
	@Override
	public long create(PreparedStatement stmt, ContractProductOrderDelivery o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductOrderDelivery o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of VALUE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractProductOrderDelivery o) throws SQLException {
		// The encodings differ from column to column, and readDataIntoObject must decode each one
		// the same way. Most flags are "Y" or "N" strings, ORDERVIAWEB is 1 or 0, and the rest are
		// ints or a double.
		stmt.setInt(idx++, o.getCompliancyRule());
		stmt.setInt(idx++, o.getAllowReturnToStock());
		stmt.setString(idx++, o.isAutomaticSales() ? "Y" : "N");
		stmt.setString(idx++, o.isAutoReplAfterLifeTime() ? "Y" : "N");
		stmt.setDouble(idx++, o.getAutoSoilPercentage());
		stmt.setString(idx++, o.isCleanCount() ? "Y" : "N");
		stmt.setString(idx++, o.isCodeUniquely() ? "Y" : "N");
		stmt.setString(idx++, o.isCustomerRelated() ? "Y" : "N");
		// The DEEDELIVERYSCHEME column takes the value of getDeeDeliveryFrequency.
		// readDataIntoObject puts it back through setDeeDeliveryFrequency.
		stmt.setInt(idx++, o.getDeeDeliveryFrequency());
		stmt.setInt(idx++, o.getDelayedEvenExchange());
		stmt.setString(idx++, o.isOnsiteInventoryCount() ? "Y" : "N");
		// ORDERVIAWEB is the one flag stored as a number, not as "Y" or "N".
		stmt.setInt(idx++, o.isOrderViaWeb() ? 1 : 0);
		stmt.setInt(idx++, o.getQuantityControl());
		stmt.setInt(idx++, o.getRaggedItemAction());
		stmt.setInt(idx++, o.getSoilCountMethod());
		stmt.setString(idx++, o.isStraightEvenExchange() ? "Y" : "N");
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductOrderDelivery o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractProductOrderDelivery o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long id;
		o.setCompliancyRule(rs.getInt(idx++));
		o.setAllowReturnToStock(rs.getInt(idx++));
		// Only an exact "Y" reads as true, so NULL or "N" gives false.
		o.setAutomaticSales("Y".equals(rs.getString(idx++)));
		o.setAutoReplAfterLifeTime("Y".equals(rs.getString(idx++)));
		// getDouble gives 0.0 for a NULL column, so a missing percentage reads as 0.
		o.setAutoSoilPercentage(rs.getDouble(idx++));
		o.setCleanCount("Y".equals(rs.getString(idx++)));
		o.setCodeUniquely("Y".equals(rs.getString(idx++)));
		o.setCustomerRelated("Y".equals(rs.getString(idx++)));
		o.setDeeDeliveryFrequency(rs.getInt(idx++));
		o.setDelayedEvenExchange(rs.getInt(idx++));
		o.setOnsiteInventoryCount("Y".equals(rs.getString(idx++)));
		// Any value other than 1, including NULL (read as 0), gives false.
		o.setOrderViaWeb(rs.getInt(idx++) == 1);
		o.setQuantityControl(rs.getInt(idx++));
		o.setRaggedItemAction(rs.getInt(idx++));
		o.setSoilCountMethod(rs.getInt(idx++));
		o.setStraightEvenExchange("Y".equals(rs.getString(idx++)));
		return idx;
	}

	@Override
	public ArrayList<ContractProductOrderDelivery> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductOrderDelivery> result = new ArrayList<ContractProductOrderDelivery>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRODUCTORDERDELIVERY"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductOrderDelivery o = new ContractProductOrderDelivery();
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
	public int getAllowReturnToStockForContractProduct(long contractProductID) throws ServerArchipelException {
		// The result is 0 when the contract product has no row or the column is NULL. The stored
		// int comes back through queryLong as a long and is narrowed back.
		return (int) queryLong(0, "select ALLOWRETURNTOSTOCK from CONTRACTPRODUCTORDERDELIVERY where CONTRACTPRODUCT_ID = ?", contractProductID);
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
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
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Binds the values as parameters 1 to n. A null is bound as Types.NULL, and anything else
	 * through setObject. The caller must close the statement.
	 */
	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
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
