/*
 * Persists StockRoomProduct objects whose only column is the key STOCKROOMPRODUCT_ID. create draws
 * the next key from the table, store only confirms that the row exists, and the loads and the
 * collection fill nothing but the ID. The constructor's SQL strings and the binding methods agree
 * on a single key placeholder, which the methods must keep if columns are added.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of StockRoomProduct (STOCKROOMPRODUCT).
 */
@Repository
public class PDStockRoomProduct extends PersistenceDelegate<StockRoomProduct> implements IPDStockRoomProduct {

	private static final String FIELDS = "STOCKROOMPRODUCT_ID";

	public PDStockRoomProduct() {
		// One placeholder, the key that create binds.
		CREATE = "insert into STOCKROOMPRODUCT (" + FIELDS + ") values (" + getParams(1) + ")";
		// the object has no columns of its own to change besides its key
		STORE = "update STOCKROOMPRODUCT set STOCKROOMPRODUCT_ID = STOCKROOMPRODUCT_ID where STOCKROOMPRODUCT_ID = ?";
		// Deletes by key and is given the ID by the inherited removal path.
		REMOVE = "delete from STOCKROOMPRODUCT where STOCKROOMPRODUCT_ID = ?";
		TABLENAME = "STOCKROOMPRODUCT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from STOCKROOMPRODUCT where STOCKROOMPRODUCT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, StockRoomProduct o, long sysUserID) throws Exception {
		// The key is taken from the table before the insert and set on the object so the caller
		// holds it.
		long id = getTableNextID(Transaction.getConnection(), "STOCKROOMPRODUCT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues binds nothing and returns idx unchanged, so only placeholder 1 is filled,
		// matching CREATE.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, StockRoomProduct o, long sysUserID) throws Exception {
		// idx comes back as 1, which puts the key on STORE's only placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// The update sets the key to itself, so its row count only tells whether the row exists; 0
		// raises NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, StockRoomProduct o, long sysUserID) throws SQLException {
		// No column is bound here: idx is returned as given.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockRoomProduct o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND. The result set is closed either way, while the
			// statement is left to the caller.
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
	public int readDataIntoObject(ResultSet rs, StockRoomProduct o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<StockRoomProduct> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockRoomProduct> result = new ArrayList<StockRoomProduct>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The where clause is added only when the criteria produce one, and ordering by key
			// keeps the list order stable.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from STOCKROOMPRODUCT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by STOCKROOMPRODUCT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Built with ID 0, which readDataIntoObject overwrites from column 1.
				StockRoomProduct o = new StockRoomProduct(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to the handler. If it returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<StockRoomProduct> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		// Parameters are set positionally with setObject, numbered from 1.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockRoomProduct> result = new ArrayList<StockRoomProduct>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				StockRoomProduct o = new StockRoomProduct(0);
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
}
