/*
 * Maps the size conversions of a product conversion between PRODUCTCONVERSIONSIZE rows and
 * ProductConversionSize objects; each row ties a product conversion to a source size and the
 * destination size it becomes. The constructor hands the insert, update and delete statements to
 * PDPOChild and sets the load and lock statements. create and store write a row through
 * bindValues. loadInfo, getCollection and select read rows through readDataIntoObject in FIELDS
 * column order. getProductConversionSize and getSizeToConvertTo tell which size a source size
 * turns into, and loadInfoForAllProdConversionSizes attaches the rows to each conversion of a map.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.product.SizeDefinition;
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
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of ProductConversionSize (PRODUCTCONVERSIONSIZE).
 */
@Repository
public class PDProductConversionSize extends PDPOChild<ProductConversionSize> implements IPDProductConversionSize {

	/**
	 * Column order shared by the insert, the loads and readDataIntoObject; changing it means
	 * changing the bind order in create and the read order together.
	 */
	private static final String FIELDS = "PRODUCTCONVERSIONSIZE_ID,PRODUCTCONVERSION_ID,DESTINATIONSIZEDEFINITION_ID,SOURCESIZEDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDProductConversionSize() {
		// getParams(6) supplies one placeholder per FIELDS column. The update leaves
		// PRODUCTCONVERSION_ID out, so an existing row never moves to another conversion; its
		// placeholders follow the order bindValues fills them, with the row ID last.
		super("insert into PRODUCTCONVERSIONSIZE (" + FIELDS + ") values (" + getParams(6) + ")",
				"update PRODUCTCONVERSIONSIZE set DESTINATIONSIZEDEFINITION_ID = ?, SOURCESIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSIONSIZE_ID = ?",
				"delete from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSIONSIZE_ID = ?");
		TABLENAME = "PRODUCTCONVERSIONSIZE";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSIONSIZE_ID = ?";
		// Reads the last user and timestamp under a row lock (for update), which holds until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSIONSIZE_ID = ? for update";
	}

	/**
	 * Fetches the next table ID and stores it in the object before binding. It binds the ID at 1
	 * and the parent conversion at 2, so bindValues starts at 3 and fills destination, source,
	 * user and timestamp in FIELDS order.
	 */
	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductConversionSize o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVERSIONSIZE");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/**
	 * bindValues fills placeholders 1 to 4 and returns 5, the where clause's ID. No updated row
	 * raises an SQLException with NO_DATA_FOUND, for example when the row was deleted meanwhile.
	 */
	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductConversionSize o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ProductConversionSize o, long sysUserID) throws SQLException {
		// A missing size is written as a NULL number, which readDataIntoObject turns back into a
		// null reference through wasNull.
		if (o.getDestinationSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDestinationSizeDefinition().getID());
		}
		if (o.getSourceSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSourceSizeDefinition().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the current time when the statement is bound, not the object's own
		// timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * No row for the object's ID raises an SQLException with NO_DATA_FOUND. The statement belongs
	 * to the caller; only the result set is closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ProductConversionSize o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ProductConversionSize o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull decides whether a reference is built. A NULL ID
		// leaves the reference null instead of pointing at ID 0.
		long productConversionID = rs.getLong(idx++);
		o.setProductConversion(rs.wasNull() ? null : new ProductConversion(productConversionID));
		long destinationSizeDefinitionID = rs.getLong(idx++);
		o.setDestinationSizeDefinition(rs.wasNull() ? null : new SizeDefinition(destinationSizeDefinitionID));
		long sourceSizeDefinitionID = rs.getLong(idx++);
		o.setSourceSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sourceSizeDefinitionID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * The entry's product conversion must be set, or this throws a NullPointerException.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		return ((ProductConversionSize) po).getProductConversion().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ProductConversionSize " + po.getID();
	}

	/**
	 * Ordered by ID, so the rows of a conversion come back in the same order on every call.
	 */
	@Override
	public ArrayList<ProductConversionSize> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSION_ID = ? order by PRODUCTCONVERSIONSIZE_ID", parentID);
	}

	/**
	 * Without a where clause every row is returned; criteria placeholders are bound only when
	 * getSQLWhere produced text. If ExceptionHandlerServer returns after an error, the rows read
	 * so far come back.
	 */
	@Override
	public ArrayList<ProductConversionSize> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversionSize> result = new ArrayList<ProductConversionSize>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRODUCTCONVERSIONSIZE"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRODUCTCONVERSIONSIZE_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionSize o = new ProductConversionSize();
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
	private ArrayList<ProductConversionSize> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		// Each parameter goes through setObject at position i + 1, so parameters must come in
		// placeholder order.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversionSize> result = new ArrayList<ProductConversionSize>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionSize o = new ProductConversionSize();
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
	public ProductConversionSize getProductConversionSize(long pc_toID, long sizeDefinitionID) throws ServerArchipelException {
		// the size conversion of the source size in the product conversion, or null
		ArrayList<ProductConversionSize> sizes = select("select " + FIELDS + " from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSION_ID = ? and SOURCESIZEDEFINITION_ID = ?",
				pc_toID, sizeDefinitionID);
		// When several rows share conversion and source size, the first row returned counts.
		return sizes.isEmpty() ? null : sizes.get(0);
	}

	@Override
	public long getSizeToConvertTo(long productConversionID, long size_id, long wearerInventoryId) throws ServerArchipelException {
		// the destination size of the source size in the product conversion; the size itself when the conversion keeps it
		ProductConversionSize size = getProductConversionSize(productConversionID, size_id);
		// Example: source size 12 with a row whose destination is 15 gives 15; no row, or a row
		// without a destination, gives 12.
		return size == null || size.getDestinationSizeDefinition() == null ? size_id : size.getDestinationSizeDefinition().getID();
	}

	@Override
	public void loadInfoForAllProdConversionSizes(HashMap allProdConversions) throws ServerArchipelException {
		// the size conversions of each product conversion of the map (ID to conversion)
		for (Object value : allProdConversions.values()) {
			// Each map value must be a ProductConversion; one loadAll query runs per conversion.
			ProductConversion productConversion = (ProductConversion) value;
			productConversion.setAllProductConversionSizes(loadAll(productConversion.getID()));
		}
	}
}
