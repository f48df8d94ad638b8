/*
 * Maps the rows of table UNIQUEORPACKCART, which record which cart an OR pack is on, to
 * UniqueORPackCart objects and back. The constructor fills the SQL strings the inherited
 * persistence delegate runs. create, store, loadInfo and readDataIntoObject bind or read the
 * columns in FIELDS order, and the shared bind method serves both insert and update. The row key
 * is the pack's unique item ID, so create takes it from the unique item. Queries run on the
 * transaction's connection; getCollection filters by selection criteria and select runs the fixed
 * statements of the two existence checks.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.Cart;
import obvatia.bl.ors.UniqueORPackCart;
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
 * The OR packs loaded on the carts; a pack is on one cart at a time, so the ID is the ID of the pack (its unique item).
 */
@Repository
public class PDUniqueORPackCart extends PersistenceDelegate<UniqueORPackCart> implements IPDUniqueORPackCart {
	/**
	 * The order here is the order CREATE binds and readDataIntoObject reads, so reordering it
	 * shifts every index.
	 */
	private static final String FIELDS = "uniqueitem_id,cart_id,systemuser_id,timestamp";

	public PDUniqueORPackCart() {
		TABLENAME = "UNIQUEORPACKCART";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UNIQUEORPACKCART (" + FIELDS + ") values (" + getParams(4) + ")";
		// The key comes last here, which is why store binds it at the index bind returns.
		STORE = "update UNIQUEORPACKCART set cart_id = ?, systemuser_id = ?, timestamp = ? where uniqueitem_id = ?";
		LOAD = "select " + FIELDS + " from UNIQUEORPACKCART where uniqueitem_id = ?";
		REMOVE = "delete from UNIQUEORPACKCART where uniqueitem_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from UNIQUEORPACKCART where uniqueitem_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, UniqueORPackCart obj, long sysUserID) throws SQLException {
		// A missing cart is written as SQL NULL; readDataIntoObject turns it back into a null
		// cart.
		if (obj.getCart() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getCart().getID());
		stmt.setLong(idx++, sysUserID);
		// The time is taken from the server clock when the statement is bound, not from the
		// object.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueORPackCart obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long cartID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull is what tells "no cart" apart from a cart with ID
		// 0.
		obj.setCart(rs.wasNull() ? null : new Cart(cartID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, UniqueORPackCart obj, long sysUserID) throws Exception {
		// The unique item must be set; the returned ID is that item's ID, not a generated one.
		long id = obj.getUniqueItem().getID();
		stmt.setLong(1, id);
		// Parameter 1 is the key, so bind fills cart, user and time as parameters 2 to 4.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueORPackCart obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 3 and returns 4, the index of the where-clause key.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the pack has no row, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueORPackCart obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// LOAD selects by key, so at most one row exists and only the first is read.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<UniqueORPackCart> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "0 = 0" lets the optional criteria be appended with " and " without a separate
			// first-condition case.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UNIQUEORPACKCART where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by uniqueitem_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<UniqueORPackCart> result = new ArrayList<UniqueORPackCart>();
			while (rs.next()) {
				UniqueORPackCart obj = new UniqueORPackCart();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If handle returns instead of throwing, the caller gets null rather than a list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UniqueORPackCart> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC parameters count from 1; the boxed longs are bound with setObject.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<UniqueORPackCart> result = new ArrayList<UniqueORPackCart>();
			while (rs.next()) {
				UniqueORPackCart obj = new UniqueORPackCart();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Both "id" and "uniqueItem" map to UNIQUEITEM_ID because the key is the pack's ID; other
		// names pass through unchanged as column names.
		if (property.equals("id"))
			return "UNIQUEITEM_ID";
		if (property.equals("cart"))
			return "CART_ID";
		if (property.equals("uniqueItem"))
			return "UNIQUEITEM_ID";
		return property;
	}

	/** @return whether the pack is on the cart */
	@Override
	public boolean existUniqueORPackCartForUniqueItem(long uniqueItemID, long cartID) throws ServerArchipelException {
		ArrayList<UniqueORPackCart> rows = select("select " + FIELDS + " from UNIQUEORPACKCART where uniqueitem_id = ? and cart_id = ?",
				uniqueItemID, cartID);
		// A null result from a handled failure and an empty result both count as "not on the
		// cart".
		return rows != null && !rows.isEmpty();
	}

	/** @return the ID of the cart the pack is on, -1 when it is on none */
	@Override
	public long existUniqueORPackForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		ArrayList<UniqueORPackCart> rows = select("select " + FIELDS + " from UNIQUEORPACKCART where uniqueitem_id = ?", uniqueItemID);
		// A row whose cart is NULL also gives -1; a row with cart 12 gives 12.
		return rows == null || rows.isEmpty() || rows.get(0).getCart() == null ? -1 : rows.get(0).getCart().getID();
	}
}
