/*
 * Persists the miscellaneous settings of a contract product in one CONTRACTPRODUCTMISCELLANEOUS
 * row, keyed by CONTRACTPRODUCT_ID, which is also the object's ID. The constructor's SQL strings
 * go through the PersistenceDelegate base class into create, store and loadInfo. bindValues and
 * readDataIntoObject convert between the object and the columns in VALUE_FIELDS order. References
 * to other objects are written as nullable ID columns and read back as objects that carry only
 * their ID. The uniqueness checks for EAN and NAN numbers run count queries through queryLong and
 * prepare.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractProductMiscellaneous;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.plant.Employee;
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
 * Delegate of ContractProductMiscellaneous (CONTRACTPRODUCTMISCELLANEOUS): one row per owner, keyed by CONTRACTPRODUCT_ID, which is also the ID of
 * the object.
 */
@Repository
public class PDContractProductMiscellaneous extends PersistenceDelegate<ContractProductMiscellaneous> implements IPDContractProductMiscellaneous {

	/**
	 * These are the 15 value columns. bindValues and readDataIntoObject walk them in exactly this
	 * order, so adding or moving a column means changing all three places.
	 */
	private static final String VALUE_FIELDS = "COMMISSIONPAYABLE,CONTRACTPURCHASEORDER_ID,CONTRACTPURCHASEORDERLINE_ID,CUSTOMCODE,CUSTOMDESCRIPTION,EANNUMBER,NANNUMBER,GAINCOMPETITOR_ID,GAINREASON_ID,LOSTCOMPETITOR_ID,LOSTREASON_ID,REMARK,SALESEMPLOYEE_ID,COMPLIANCYRULE,SALESEMPLOYEE2_ID";

	private static final String FIELDS = "CONTRACTPRODUCT_ID," + VALUE_FIELDS;

	public PDContractProductMiscellaneous() {
		// 16 markers: the 15 value columns followed by CONTRACTPRODUCT_ID, which create binds
		// last.
		CREATE = "insert into CONTRACTPRODUCTMISCELLANEOUS (" + VALUE_FIELDS + ",CONTRACTPRODUCT_ID) values (" + getParams(16) + ")";
		STORE = "update CONTRACTPRODUCTMISCELLANEOUS set " + VALUE_FIELDS.replace(",", " = ?,") + " = ? where CONTRACTPRODUCT_ID = ?";
		REMOVE = "delete from CONTRACTPRODUCTMISCELLANEOUS where CONTRACTPRODUCT_ID = ?";
		TABLENAME = "CONTRACTPRODUCTMISCELLANEOUS";
		TABLENAME_ID = "CONTRACTPRODUCT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTPRODUCTMISCELLANEOUS where CONTRACTPRODUCT_ID = ?";
	}

	/** the row takes the ID of its owner, which the object already has */
	@Override
	public long create(PreparedStatement stmt, ContractProductMiscellaneous o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductMiscellaneous o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of VALUE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractProductMiscellaneous o) throws SQLException {
		// Booleans are stored as "Y" or "N". On reading, only an exact "Y" gives true, so NULL or
		// any other text reads as false.
		stmt.setString(idx++, o.isCommissionPayable() ? "Y" : "N");
		// Optional references go through setId, so a missing reference becomes SQL NULL, not 0.
		setId(stmt, idx++, o.getContractPurchaseOrder());
		setId(stmt, idx++, o.getContractPurchaseOrderLine());
		stmt.setString(idx++, o.getCustomCode());
		stmt.setString(idx++, o.getCustomDescription());
		// The EAN and NAN numbers are bound as plain longs, so they are never NULL. An unset
		// number is stored as whatever the getter returns.
		stmt.setLong(idx++, o.getEanNumber());
		stmt.setLong(idx++, o.getNanNumber());
		setId(stmt, idx++, o.getGainCompetitor());
		setId(stmt, idx++, o.getGainReason());
		setId(stmt, idx++, o.getLostCompetitor());
		setId(stmt, idx++, o.getLostReason());
		stmt.setString(idx++, o.getRemark());
		setId(stmt, idx++, o.getSalesEmployee());
		stmt.setInt(idx++, o.getCompliancyRule());
		setId(stmt, idx++, o.getSalesEmployee2());
		return idx;
	}

	/**
	 * Binds the ID of a referenced object, or NUMERIC NULL when there is no object or its ID is 0
	 * or negative. For example, an Employee with ID 0 is stored as NULL, and readDataIntoObject
	 * then reads it back as a null reference.
	 */
	private static void setId(PreparedStatement stmt, int idx, obvatia.bl.PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductMiscellaneous o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ContractProductMiscellaneous o, int idx) throws SQLException {
		// Column 1 of FIELDS is CONTRACTPRODUCT_ID, so the ID is read before the values.
		o.setID(rs.getLong(idx++));
		long id;
		o.setCommissionPayable("Y".equals(rs.getString(idx++)));
		// getLong gives 0 for a NULL column, so wasNull is checked right after each read. That way
		// NULL becomes a null reference instead of an object with ID 0.
		id = rs.getLong(idx++);
		// A non-null column becomes a new object holding only the ID. Its other fields are not
		// loaded here.
		o.setContractPurchaseOrder(rs.wasNull() ? null : new ContractPurchaseOrder(id));
		id = rs.getLong(idx++);
		o.setContractPurchaseOrderLine(rs.wasNull() ? null : new ContractPurchaseOrderLine(id));
		o.setCustomCode(rs.getString(idx++));
		o.setCustomDescription(rs.getString(idx++));
		o.setEanNumber(rs.getLong(idx++));
		o.setNanNumber(rs.getLong(idx++));
		id = rs.getLong(idx++);
		o.setGainCompetitor(rs.wasNull() ? null : new Competitor(id));
		id = rs.getLong(idx++);
		o.setGainReason(rs.wasNull() ? null : new GainLostReason(id));
		id = rs.getLong(idx++);
		o.setLostCompetitor(rs.wasNull() ? null : new Competitor(id));
		id = rs.getLong(idx++);
		o.setLostReason(rs.wasNull() ? null : new GainLostReason(id));
		o.setRemark(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setSalesEmployee(rs.wasNull() ? null : new Employee(id));
		o.setCompliancyRule(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setSalesEmployee2(rs.wasNull() ? null : new Employee(id));
		return idx;
	}

	@Override
	public ArrayList<ContractProductMiscellaneous> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductMiscellaneous> result = new ArrayList<ContractProductMiscellaneous>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CONTRACTPRODUCTMISCELLANEOUS"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by CONTRACTPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductMiscellaneous o = new ContractProductMiscellaneous();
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

	/**
	 * The count excludes the product's own row (CONTRACTPRODUCT_ID <> ?), so saving a product
	 * again with its current EAN still passes. For example, contract 10, product 5 and EAN 123: if
	 * product 7 of the same contract also has 123, the count is 1 and the result is false.
	 */
	@Override
	public boolean isEANNumberUnique(long contractID, long contractProductID, long eanNumber) throws ServerArchipelException {
		// no other product of the contract carries the EAN number
		return queryLong(0, "select count(*) from CONTRACTPRODUCTMISCELLANEOUS M, CONTRACTPRODUCT CP where CP.CONTRACTPRODUCT_ID = M.CONTRACTPRODUCT_ID"
				+ " and CP.CONTRACT_ID = ? and M.CONTRACTPRODUCT_ID <> ? and M.EANNUMBER = ?", contractID, contractProductID, eanNumber) == 0;
	}

	/**
	 * Rows of the same PRODUCT_ID are excluded as well, so contract products of one product may
	 * share a NAN number. Only another product of the same contract holding it makes the count
	 * non-zero and the result false.
	 */
	@Override
	public boolean isNANNumberUnique(long contractID, long productID, long contractProductID, long nanNumber) throws ServerArchipelException {
		// no other product of the contract carries the NAN number; lines of the same product may share it
		return queryLong(0, "select count(*) from CONTRACTPRODUCTMISCELLANEOUS M, CONTRACTPRODUCT CP where CP.CONTRACTPRODUCT_ID = M.CONTRACTPRODUCT_ID"
				+ " and CP.CONTRACT_ID = ? and CP.PRODUCT_ID <> ? and M.CONTRACTPRODUCT_ID <> ? and M.NANNUMBER = ?", contractID, productID, contractProductID,
				nanNumber) == 0;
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
	 * Binds the values to parameters 1, 2 and so on, in the order given. Null values are bound
	 * with setNull as Types.NULL. Other values go through setObject, so the Java type (for example
	 * Long) decides the SQL type. The caller owns the returned statement and must close it.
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
