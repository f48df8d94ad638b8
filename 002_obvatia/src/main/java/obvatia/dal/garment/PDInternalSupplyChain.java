/*
 * Maps INTERNALSUPPLYCHAIN rows, each linking a stockroom to a supplier with a definition level
 * and a grade category, to objects over the current Transaction's connection. As a child delegate
 * it takes the parent ID from the supplier (getParentID) and writes it into SUPPLIER_ID on insert.
 * The object's own ID is the stockroom ID, so no new key is generated. readDataIntoObject reads
 * rows back in FIELDS order and turns NULL foreign keys into null references. loadAll lists a
 * supplier's rows, and getInternalSupplyChain returns only supplier IDs for a level and grade
 * category.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.InternalSupplyChain;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomProduct;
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
 * Delegate of InternalSupplyChain (INTERNALSUPPLYCHAIN).
 */
@Repository
public class PDInternalSupplyChain extends PDPOChild<InternalSupplyChain> implements IPDInternalSupplyChain {

	/**
	 * STOCKROOM_ID is the row key and SUPPLIER_ID the parent column; this order is the order of
	 * binding in create and of reading in readDataIntoObject.
	 */
	private static final String FIELDS = "STOCKROOM_ID,SUPPLIER_ID,DEFINITIONLEVEL,STOCKROOMPRODUCT_ID,STOCKDEFINITIONPERITEM_ID,GRADECATEGORY";

	public PDInternalSupplyChain() {
		// The UPDATE changes neither the supplier nor the stockroom, and both UPDATE and DELETE
		// find the row by STOCKROOM_ID alone.
		super("insert into INTERNALSUPPLYCHAIN (" + FIELDS + ") values (" + getParams(6) + ")",
				"update INTERNALSUPPLYCHAIN set DEFINITIONLEVEL = ?, STOCKROOMPRODUCT_ID = ?, STOCKDEFINITIONPERITEM_ID = ?, GRADECATEGORY = ? where STOCKROOM_ID = ?",
				"delete from INTERNALSUPPLYCHAIN where STOCKROOM_ID = ?");
		TABLENAME = "INTERNALSUPPLYCHAIN";
		TABLE_FIELDS = FIELDS;
		// Loads by the stockroom ID, which is the object's ID.
		LOAD = "select " + FIELDS + " from INTERNALSUPPLYCHAIN where STOCKROOM_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, InternalSupplyChain o, long sysUserID) throws Exception {
		// the row is keyed by its stockroom, whose ID the object has
		long id = o.getID();
		stmt.setLong(1, id);
		int idx = 2;
		// Index 2 is SUPPLIER_ID, bound from the parent, so the value columns start at 3 and end
		// at 6.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, InternalSupplyChain o, long sysUserID) throws Exception {
		// Binds the four values at indexes 1 to 4 and the stockroom key at 5, so store never moves
		// a row to another supplier.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, InternalSupplyChain o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getDefinitionLevel());
		// A missing reference is written as SQL NULL, which readDataIntoObject turns back into
		// null.
		if (o.getStockroomProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockroomProduct().getID());
		}
		if (o.getStockDefinitionPerItem() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getStockDefinitionPerItem().getID());
		}
		stmt.setInt(idx++, o.getGradeCategory());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, InternalSupplyChain o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, InternalSupplyChain o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong gives 0 for SQL NULL, so wasNull is checked right after each read to tell NULL
		// apart from ID 0.
		long supplierID = rs.getLong(idx++);
		o.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
		o.setDefinitionLevel(rs.getInt(idx++));
		long stockroomProductID = rs.getLong(idx++);
		o.setStockroomProduct(rs.wasNull() ? null : new StockRoomProduct(stockroomProductID));
		long stockDefinitionPerItemID = rs.getLong(idx++);
		o.setStockDefinitionPerItem(rs.wasNull() ? null : new StockDefinitionPerItem(stockDefinitionPerItemID));
		o.setGradeCategory(rs.getInt(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent of a row is its supplier, so create receives the supplier's ID as parentID.
		return ((InternalSupplyChain) po).getSupplier().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "InternalSupplyChain " + po.getID();
	}

	@Override
	public ArrayList<InternalSupplyChain> loadAll(long parentID) throws ServerArchipelException {
		// Gives all rows of one supplier, ordered by stockroom; the references hold only IDs,
		// because select does not load the referenced objects.
		return select("select " + FIELDS + " from INTERNALSUPPLYCHAIN where SUPPLIER_ID = ? order by STOCKROOM_ID", parentID);
	}

	@Override
	public ArrayList<InternalSupplyChain> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InternalSupplyChain> result = new ArrayList<InternalSupplyChain>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// A null where clause selects every row and binds nothing.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from INTERNALSUPPLYCHAIN"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STOCKROOM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternalSupplyChain o = new InternalSupplyChain();
				// After reading, the supplier is a reference holding only its ID until
				// genericLoadInfo fills it; select and loadAll skip this step.
				readDataIntoObject(rs, o, 1);
				// the grid shows the supplier's number, name and active dates
				genericLoadInfo(o.getSupplier());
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
	private ArrayList<InternalSupplyChain> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<InternalSupplyChain> result = new ArrayList<InternalSupplyChain>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// setObject binds at 1-based positions, so the parameters must follow the order of the
			// placeholders; loadAll passes one boxed long.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				InternalSupplyChain o = new InternalSupplyChain();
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
	public ArrayList<Long> getInternalSupplyChain(long stockRoomID, int supplyChainRuleLevel, int gradeCategory) throws ServerArchipelException {
		// the suppliers for the rule level and grade category of the stockroom (level 1), stockroom product (level 2) or stock
		// definition per item (level 3)
		String column = supplyChainRuleLevel == 3 ? "STOCKDEFINITIONPERITEM_ID" : supplyChainRuleLevel == 2 ? "STOCKROOMPRODUCT_ID" : "STOCKROOM_ID";
		ArrayList<Long> al = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The column is chosen by level, the same level must be in DEFINITIONLEVEL, and a NULL
			// grade category counts as 0. For example, stockRoomID 7, level 2 and grade 0 match
			// rows with STOCKROOMPRODUCT_ID = 7, DEFINITIONLEVEL = 2 and GRADECATEGORY 0 or NULL.
			// Any level other than 2 or 3 compares against STOCKROOM_ID.
			stmt = Transaction.getConnection().prepareStatement("select SUPPLIER_ID from INTERNALSUPPLYCHAIN where " + column + " = ? and DEFINITIONLEVEL = ?"
					+ " and NVL(GRADECATEGORY, 0) = ?");
			stmt.setLong(1, stockRoomID);
			stmt.setInt(2, supplyChainRuleLevel);
			stmt.setInt(3, gradeCategory);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// There is no order by, so the database decides the order of the supplier IDs; an
				// empty list means no row matched.
				al.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If handle returns after an exception, the list is still returned, holding the IDs read
		// until then.
		return al;
	}
}
