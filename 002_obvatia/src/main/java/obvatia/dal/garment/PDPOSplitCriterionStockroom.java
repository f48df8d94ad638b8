/*
 * Keeps rows of POSPLITCRITERIONSTOCKROOM, each tied to a split criterion type through
 * POSPLITCRITERIONTYPE_ID, the parent ID for loadAll and create. Besides ID and parent, only the
 * audit columns are bound: create writes the parent once, and store rewrites only the user and
 * timestamp. All reads go through readDataIntoObject, and removePoSplitCriterionStockroom deletes
 * by stockroom and criterion type together.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.POSplitCriterionStockroom;
import obvatia.bl.garment.POSplitCriterionType;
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
 * Delegate of POSplitCriterionStockroom (POSPLITCRITERIONSTOCKROOM).
 */
@Repository
public class PDPOSplitCriterionStockroom extends PDPOChild<POSplitCriterionStockroom> implements IPDPOSplitCriterionStockroom {

	/**
	 * Create binds the ID at 1, the parent type at 2, the user at 3 and the timestamp at 4; the
	 * update binds the user at 1, the timestamp at 2 and the ID at 3.
	 */
	private static final String FIELDS = "POSPLITCRITERIONSTOCKROOM_ID,POSPLITCRITERIONTYPE_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPOSplitCriterionStockroom() {
		super("insert into POSPLITCRITERIONSTOCKROOM (" + FIELDS + ") values (" + getParams(4) + ")",
				"update POSPLITCRITERIONSTOCKROOM set SYSTEMUSER_ID = ?, TIMESTAMP = ? where POSPLITCRITERIONSTOCKROOM_ID = ?",
				"delete from POSPLITCRITERIONSTOCKROOM where POSPLITCRITERIONSTOCKROOM_ID = ?");
		TABLENAME = "POSPLITCRITERIONSTOCKROOM";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from POSPLITCRITERIONSTOCKROOM where POSPLITCRITERIONSTOCKROOM_ID = ?";
		// Reads the last user and timestamp of one row while locking it with for update.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from POSPLITCRITERIONSTOCKROOM where POSPLITCRITERIONSTOCKROOM_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, POSplitCriterionStockroom o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "POSPLITCRITERIONSTOCKROOM");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The parent is bound from parentID, not from the object, so the object's own criterion
		// type is not consulted here.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, POSplitCriterionStockroom o, long sysUserID) throws Exception {
		// Only the user and timestamp change; the parent column stays as inserted.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated raises an SQLException with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, POSplitCriterionStockroom o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		// The audit timestamp is the server's current time and is not copied to the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, POSplitCriterionStockroom o) throws Exception {
		ResultSet rs = null;
		try {
			// Zero rows for the ID raise the NO_DATA_FOUND SQLException.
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
	public int readDataIntoObject(ResultSet rs, POSplitCriterionStockroom o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong yields 0 for SQL NULL, so wasNull decides between a null type and a
		// POSplitCriterionType holding only the ID.
		long poSplitCriterionTypeID = rs.getLong(idx++);
		o.setPoSplitCriterionType(rs.wasNull() ? null : new POSplitCriterionType(poSplitCriterionTypeID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The criterion type must be set; a row read with a NULL type leaves it null.
		return ((POSplitCriterionStockroom) po).getPoSplitCriterionType().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "POSplitCriterionStockroom " + po.getID();
	}

	@Override
	public ArrayList<POSplitCriterionStockroom> loadAll(long parentID) throws ServerArchipelException {
		// The rows of one criterion type, ascending by ID.
		return select("select " + FIELDS + " from POSPLITCRITERIONSTOCKROOM where POSPLITCRITERIONTYPE_ID = ? order by POSPLITCRITERIONSTOCKROOM_ID", parentID);
	}

	@Override
	public ArrayList<POSplitCriterionStockroom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<POSplitCriterionStockroom> result = new ArrayList<POSplitCriterionStockroom>();
		try {
			// With no criteria every row is returned; bind variables apply only when a where
			// clause was built.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from POSPLITCRITERIONSTOCKROOM"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by POSPLITCRITERIONSTOCKROOM_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// After construction with 0, readDataIntoObject sets the ID and the other columns
				// from the row.
				POSplitCriterionStockroom o = new POSplitCriterionStockroom(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Errors go to ExceptionHandlerServer.handle; if it returns, the list built so far is
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<POSplitCriterionStockroom> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<POSplitCriterionStockroom> result = new ArrayList<POSplitCriterionStockroom>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position from 1 through setObject.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				POSplitCriterionStockroom o = new POSplitCriterionStockroom(0);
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
	public void removePoSplitCriterionStockroom(long stockroomID, long poSplitCriterionTypeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deletes every row that matches both the stockroom and the criterion type.
			stmt = Transaction.getConnection().prepareStatement("delete from POSPLITCRITERIONSTOCKROOM where STOCKROOM_ID = ? and POSPLITCRITERIONTYPE_ID = ?");
			stmt.setLong(1, stockroomID);
			stmt.setLong(2, poSplitCriterionTypeID);
			// The count of deleted rows is ignored, so unlike store, a delete that matches no row
			// raises no NO_DATA_FOUND error.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
