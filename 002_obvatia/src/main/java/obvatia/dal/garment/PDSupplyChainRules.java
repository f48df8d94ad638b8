/*
 * Maps supply chain rules, each naming a preferred external and a preferred internal supplier, as
 * children of a stockroom through PDPOChild, with getParentID giving the stockroom's ID. create
 * writes the ID, the parent and both suppliers, while store changes only the suppliers, so a
 * stored rule keeps its stockroom. loadAll, getCollection and select read the four FIELDS columns
 * through readDataIntoObject. getSupplyChainRule runs a separate query that returns the suppliers
 * for a stockroom, a stockroom product or a stock definition per item, at one rule level and grade
 * category.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOSupplyChainRules;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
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
 * Delegate of SupplyChainRules (SUPPLYCHAINRULES).
 */
@Repository
public class PDSupplyChainRules extends PDPOChild<SupplyChainRules> implements IPDSupplyChainRules {

	/**
	 * ID, parent stockroom, then the two suppliers: the order used by CREATE, LOAD and
	 * readDataIntoObject.
	 */
	private static final String FIELDS = "SUPPLYCHAINRULES_ID,STOCKROOM_ID,PREFERREDEXTERNALSUPPLIER_ID,PREFERREDINTERNALSUPPLIER_ID";

	public PDSupplyChainRules() {
		// The insert takes four parameters, the update three (two suppliers and the ID) and the
		// delete one.
		super("insert into SUPPLYCHAINRULES (" + FIELDS + ") values (" + getParams(4) + ")",
				"update SUPPLYCHAINRULES set PREFERREDEXTERNALSUPPLIER_ID = ?, PREFERREDINTERNALSUPPLIER_ID = ? where SUPPLYCHAINRULES_ID = ?",
				"delete from SUPPLYCHAINRULES where SUPPLYCHAINRULES_ID = ?");
		TABLENAME = "SUPPLYCHAINRULES";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SUPPLYCHAINRULES where SUPPLYCHAINRULES_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SupplyChainRules o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "SUPPLYCHAINRULES");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent ID fills STOCKROOM_ID at position 2, and bindValues fills the suppliers at 3
		// and 4.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SupplyChainRules o, long sysUserID) throws Exception {
		// Starting at 1, bindValues returns 3, where the ID goes; the parent ID is not bound
		// because the update leaves STOCKROOM_ID unchanged.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SupplyChainRules o, long sysUserID) throws SQLException {
		// Either supplier may be missing and is then stored as NULL.
		if (o.getPreferredExternalSupplier() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPreferredExternalSupplier().getID());
		}
		if (o.getPreferredInternalSupplier() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPreferredInternalSupplier().getID());
		}
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SupplyChainRules o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, SupplyChainRules o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// wasNull is checked right after each getLong, since a NULL ID reads as 0; a NULL
		// stockroom or supplier gives no object.
		long stockroomID = rs.getLong(idx++);
		o.setStockroom(rs.wasNull() ? null : new StockRoom(stockroomID));
		long preferredExternalSupplierID = rs.getLong(idx++);
		o.setPreferredExternalSupplier(rs.wasNull() ? null : new Supplier(preferredExternalSupplierID));
		long preferredInternalSupplierID = rs.getLong(idx++);
		o.setPreferredInternalSupplier(rs.wasNull() ? null : new Supplier(preferredInternalSupplierID));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent is the rule's stockroom, so a rule must have one for this call.
		return ((SupplyChainRules) po).getStockroom().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "SupplyChainRules " + po.getID();
	}

	@Override
	public ArrayList<SupplyChainRules> loadAll(long parentID) throws ServerArchipelException {
		// The rules of one stockroom, selected by STOCKROOM_ID, in ID order.
		return select("select " + FIELDS + " from SUPPLYCHAINRULES where STOCKROOM_ID = ? order by SUPPLYCHAINRULES_ID", parentID);
	}

	@Override
	public ArrayList<SupplyChainRules> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplyChainRules> result = new ArrayList<SupplyChainRules>();
		try {
			// With no conditions, neither a where clause nor binding is used.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SUPPLYCHAINRULES"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SUPPLYCHAINRULES_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplyChainRules o = new SupplyChainRules(0);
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<SupplyChainRules> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SupplyChainRules> result = new ArrayList<SupplyChainRules>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind by position from 1, and each row is read from column 1, so the
			// statement must select the FIELDS columns first.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplyChainRules o = new SupplyChainRules(0);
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
	public DTOSupplyChainRules getSupplyChainRule(long parentID, int ruleLevel, int gradeCategory) throws ServerArchipelException {
		// the rule is kept per stockroom (level 1), stockroom product (level 2) or stock definition per item (level 3)
		String column = ruleLevel == 3 ? "STOCKDEFINITIONPERITEM_ID" : ruleLevel == 2 ? "STOCKROOMPRODUCT_ID" : "STOCKROOM_ID";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PREFERREDEXTERNALSUPPLIER_ID, PREFERREDINTERNALSUPPLIER_ID from SUPPLYCHAINRULES where "
					+ column + " = ? and DEFINITIONLEVEL = ? and NVL(GRADECATEGORY, 0) = ?");
			stmt.setLong(1, parentID);
			stmt.setInt(2, ruleLevel);
			stmt.setInt(3, gradeCategory);
			rs = stmt.executeQuery();
			// No matching rule gives null; if several rules match, only the first row read is
			// used.
			if (!rs.next()) {
				return null;
			}
			DTOSupplyChainRules dto = new DTOSupplyChainRules();
			// getLong yields 0 for a NULL supplier, so a missing supplier appears as ID 0 in the
			// result.
			dto.setPreferredExternalSupplierID(rs.getLong(1));
			dto.setPreferredInternalSupplierID(rs.getLong(2));
			dto.setSpecificRuleLevel(ruleLevel);
			return dto;
		} catch (Exception e) {
			// After ExceptionHandlerServer receives the failure, null is returned if that call
			// returns.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
