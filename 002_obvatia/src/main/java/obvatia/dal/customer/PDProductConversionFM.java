/*
 * Reads and writes PRODUCTCONVERSIONFM rows, each naming a destination and a source finishing
 * method under a product conversion. The constructor passes the insert, update and delete
 * statements to PDPOChild and fills the inherited load and lock statements. create and store bind
 * through bindValues, and loadInfo, loadAll and getCollection all map rows through
 * readDataIntoObject in FIELDS order. The update rewrites both finishing methods but never the
 * conversion, so a row stays under the conversion it was inserted with.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionFM;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DbUtils;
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
 * Delegate of ProductConversionFM (PRODUCTCONVERSIONFM), the finishing method conversions of a product
 * conversion (PRODUCTCONVERSION_ID).
 */
@Repository
public class PDProductConversionFM extends PDPOChild<ProductConversionFM> implements IPDProductConversionFM {

	/**
	 * The column order fixes the insert parameter order and the read order of readDataIntoObject,
	 * destination before source in both.
	 */
	private static final String FIELDS = "PRODUCTCONVERSIONFM_ID,PRODUCTCONVERSION_ID,DESTINATIONFINMETHOD_ID,SOURCEFINMETHOD_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDProductConversionFM() {
		super("insert into PRODUCTCONVERSIONFM (" + FIELDS + ") values (" + getParams(6) + ")",
				"update PRODUCTCONVERSIONFM set DESTINATIONFINMETHOD_ID = ?, SOURCEFINMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTCONVERSIONFM_ID = ?",
				"delete from PRODUCTCONVERSIONFM where PRODUCTCONVERSIONFM_ID = ?");
		TABLENAME = "PRODUCTCONVERSIONFM";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRODUCTCONVERSIONFM where PRODUCTCONVERSIONFM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTCONVERSIONFM where PRODUCTCONVERSIONFM_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductConversionFM o, long sysUserID) throws Exception {
		// Insert parameters: 1 ID, 2 conversion, then from bindValues 3 destination, 4 source, 5
		// user, 6 timestamp; the ID is set on the object before the insert runs.
		long id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVERSIONFM");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductConversionFM o, long sysUserID) throws Exception {
		// For the update, bindValues fills 1 destination, 2 source, 3 user, 4 timestamp and
		// returns 5, the position of the ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// A zero-row update means the ID no longer exists and is reported with
		// ExceptionHandlerServer.NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ProductConversionFM o, long sysUserID) throws SQLException {
		// Destination is bound before source to match both statements; swapping these two blocks
		// would exchange the methods in the table without any error.
		if (o.getDestinationFM() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDestinationFM().getID());
		}
		if (o.getSourceFM() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSourceFM().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of binding and is not copied back onto the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductConversionFM o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, ProductConversionFM o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long productConversionID = rs.getLong(idx++);
		// Each NULL foreign key becomes a null reference; wasNull must come right after its
		// getLong.
		o.setProductConversion(rs.wasNull() ? null : new ProductConversion(productConversionID));
		long destinationFMID = rs.getLong(idx++);
		o.setDestinationFM(rs.wasNull() ? null : new FinishingMethod(destinationFMID));
		long sourceFMID = rs.getLong(idx++);
		o.setSourceFM(rs.wasNull() ? null : new FinishingMethod(sourceFMID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ProductConversion productConversion = ((ProductConversionFM) po).getProductConversion();
		// A line without a conversion yields 0 here instead of failing.
		return productConversion == null ? 0 : productConversion.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ProductConversionFM " + po.getID();
	}

	@Override
	public ArrayList<ProductConversionFM> loadAll(long parentID) throws ServerArchipelException {
		// Ordering by PRODUCTCONVERSIONFM_ID makes repeated loads list the rows in the same order.
		return select("select " + FIELDS + " from PRODUCTCONVERSIONFM where PRODUCTCONVERSION_ID = ? order by PRODUCTCONVERSIONFM_ID", parentID);
	}

	@Override
	public ArrayList<ProductConversionFM> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversionFM> result = new ArrayList<ProductConversionFM>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// When getSQLWhere returns null, every row of the table is selected and nothing is
			// bound.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRODUCTCONVERSIONFM"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRODUCTCONVERSIONFM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionFM o = new ProductConversionFM();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are returned.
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
	private ArrayList<ProductConversionFM> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductConversionFM> result = new ArrayList<ProductConversionFM>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductConversionFM o = new ProductConversionFM();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
