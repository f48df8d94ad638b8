/*
 * Persists the product quantities of cleanroom batch boxes in CLEANROOMBATCHPKBOXQTY. Each line
 * refers to a box and a product, either of which may be null, and records the user and time of its
 * last change. create and store share one binding order and readDataIntoObject reads columns in
 * FIELDS order. getCollection filters through selection criteria mapped to columns by
 * getDBColumnByProperty.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatchPKBox;
import obvatia.bl.product.Product;
import obvatia.bl.ors.CleanroomBatchPKBoxQty;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The quantities packed into a box of a cleanroom batch.
 */
@Repository
public class PDCleanroomBatchPKBoxQty extends PersistenceDelegate<CleanroomBatchPKBoxQty> implements IPDCleanroomBatchPKBoxQty {
	/**
	 * Unlike the box delegate, FIELDS here includes the user and timestamp, so loads read them
	 * back; CREATE uses all six.
	 */
	private static final String FIELDS = "cleanroombatchpkboxqty_id,cleanroombatchpkbox_id,product_id,quantity,systemuser_id,timestamp";

	public PDCleanroomBatchPKBoxQty() {
		TABLENAME = "CLEANROOMBATCHPKBOXQTY";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CLEANROOMBATCHPKBOXQTY (" + FIELDS + ") values (" + getParams(6) + ")";
		// The ID comes last, after the five columns that bind fills from 1.
		STORE = "update CLEANROOMBATCHPKBOXQTY set cleanroombatchpkbox_id = ?, product_id = ?, quantity = ?, systemuser_id = ?, timestamp = ? where cleanroombatchpkboxqty_id = ?";
		LOAD = "select " + FIELDS + " from CLEANROOMBATCHPKBOXQTY where cleanroombatchpkboxqty_id = ?";
		REMOVE = "delete from CLEANROOMBATCHPKBOXQTY where cleanroombatchpkboxqty_id = ?";
		// Reads the last user and time and locks the row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CLEANROOMBATCHPKBOXQTY where cleanroombatchpkboxqty_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, CleanroomBatchPKBoxQty obj, long sysUserID) throws SQLException {
		// A missing box or product is written as a NUMERIC NULL.
		if (obj.getCleanroomBatchPKBox() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCleanroomBatchPKBox().getID());
		if (obj.getProduct() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getProduct().getID());
		stmt.setInt(idx++, obj.getQuantity());
		stmt.setLong(idx++, sysUserID);
		// The time of binding replaces any timestamp the object holds.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CleanroomBatchPKBoxQty obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// wasNull after getLong distinguishes a NULL reference from an ID of 0.
		long cleanroombatchpkboxID = rs.getLong(idx++);
		obj.setCleanroomBatchPKBox(rs.wasNull() ? null : new CleanroomBatchPKBox(cleanroombatchpkboxID));
		long productID = rs.getLong(idx++);
		obj.setProduct(rs.wasNull() ? null : new Product(productID));
		obj.setQuantity(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, CleanroomBatchPKBoxQty obj, long sysUserID) throws Exception {
		// The ID is fetched before the insert and returned; obj's own ID is left unchanged here.
		long id = getTableNextID(Transaction.getConnection(), "CLEANROOMBATCHPKBOXQTY");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CleanroomBatchPKBoxQty obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update of no rows raises NO_DATA_FOUND instead of passing silently.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CleanroomBatchPKBoxQty obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CleanroomBatchPKBoxQty> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 0 = 0" lets any filter be appended with " and "; rows are ordered by line ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLEANROOMBATCHPKBOXQTY where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by cleanroombatchpkboxqty_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CleanroomBatchPKBoxQty> result = new ArrayList<CleanroomBatchPKBoxQty>();
			while (rs.next()) {
				CleanroomBatchPKBoxQty obj = new CleanroomBatchPKBoxQty();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, the caller gets null instead of a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "CLEANROOMBATCHPKBOXQTY_ID";
		// Maps the box property to its foreign key so criteria can select the lines of one box;
		// other names such as "product" pass through unchanged.
		if (property.equals("cleanroomBatchPKBox"))
			return "CLEANROOMBATCHPKBOX_ID";
		return property;
	}
}
