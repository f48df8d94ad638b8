package obvatia.dal.ors;

import obvatia.bl.ors.CartUniqueID;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the unique ID of a cart (CARTUNIQUEID): the primary ID of the cart, one row per cart, under the ID of
 * its cart (CART_ID), as PDCart creates, loads and stores it with the cart and reads it back in its own queries.
 */
@Repository
public class PDCartUniqueID extends PersistenceDelegate<CartUniqueID> implements IPDCartUniqueID {

	public PDCartUniqueID() {
		TABLENAME = "CARTUNIQUEID";
		TABLE_FIELDS = "CART_ID,PRIMARYID";
		CREATE = "insert into CARTUNIQUEID (PRIMARYID, CART_ID) values (?, ?)";
		STORE = "update CARTUNIQUEID set PRIMARYID = ? where CART_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from CARTUNIQUEID where CART_ID = ?";
		REMOVE = "delete from CARTUNIQUEID where CART_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CartUniqueID o, long sysUserID) throws Exception {
		bind(stmt, o);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CartUniqueID o, long sysUserID) throws Exception {
		bind(stmt, o);
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static void bind(PreparedStatement stmt, CartUniqueID o) throws SQLException {
		stmt.setString(1, o.getPrimaryID());
		stmt.setLong(2, o.getID());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CartUniqueID o) throws Exception {
		loadInfoByID(stmt, o);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CartUniqueID o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPrimaryID(rs.getString(idx++));
		return idx;
	}

	@Override
	public ArrayList<CartUniqueID> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		return selectCollection("select " + TABLE_FIELDS + " from CARTUNIQUEID" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by PRIMARYID",
				sqlWhere == null ? null : sc, CartUniqueID::new);
	}
}
