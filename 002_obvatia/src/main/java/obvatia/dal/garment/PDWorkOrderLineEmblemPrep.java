/*
 * Stores how many items of a receive-in-stock history row are prepared for a work order line
 * emblem, in WORKORDERLINEEMBLEMPREP. The object's ID is the history row's ID, which create writes
 * as given instead of drawing a new one, and the emblem's ID is the second key. The update
 * statements use both keys, while the load and delete statements use the history ID alone.
 * readDataIntoObject reads only the ID and the prepared quantity, so loaded objects have no emblem
 * link set. Counts, sums and updates run through queryLong, execute and prepare on the
 * transaction's connection.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblemPrep;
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
 * Delegate of WorkOrderLineEmblemPrep (WORKORDERLINEEMBLEMPREP).
 */
@Repository
public class PDWorkOrderLineEmblemPrep extends PersistenceDelegate<WorkOrderLineEmblemPrep> implements IPDWorkOrderLineEmblemPrep {

	/** a row is keyed by the receive in stock history row, whose ID it takes */
	private static final String FIELDS = "RECEIVEINSTOCKHISTORY_ID,QTYPREPARED";

	public PDWorkOrderLineEmblemPrep() {
		// a new preparation has nothing of it filled yet, which the stock and check-in queries subtract from what is prepared
		CREATE = "insert into WORKORDERLINEEMBLEMPREP (RECEIVEINSTOCKHISTORY_ID, WORKORDERLINEEMBLEM_ID, QTYPREPARED, QTYFILLED) values (?, ?, ?, 0)";
		STORE = "update WORKORDERLINEEMBLEMPREP set QTYPREPARED = ? where RECEIVEINSTOCKHISTORY_ID = ? and WORKORDERLINEEMBLEM_ID = ?";
		// Deletes every row with this history ID, whichever emblems those rows belong to.
		REMOVE = "delete from WORKORDERLINEEMBLEMPREP where RECEIVEINSTOCKHISTORY_ID = ?";
		TABLENAME = "WORKORDERLINEEMBLEMPREP";
		TABLE_FIELDS = FIELDS;
		// Keyed by the history ID alone; when one history row has several emblems, loadInfo reads
		// whichever of their rows comes first.
		LOAD = "select " + FIELDS + " from WORKORDERLINEEMBLEMPREP where RECEIVEINSTOCKHISTORY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, WorkOrderLineEmblemPrep o, long sysUserID) throws Exception {
		// The object's ID must already hold the history row's ID, and its emblem link must be set.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, o.getWorkOrderLineEmblem().getID());
		stmt.setInt(3, o.getQtyPrepared());
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrderLineEmblemPrep o, long sysUserID) throws Exception {
		// Parameters follow the statement: quantity, then history ID, then emblem ID. When no row
		// matches, NO_DATA_FOUND is raised.
		stmt.setInt(1, o.getQtyPrepared());
		stmt.setLong(2, o.getID());
		stmt.setLong(3, o.getWorkOrderLineEmblem().getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderLineEmblemPrep o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row throws rather than leaving the object with its old values.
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
	public int readDataIntoObject(ResultSet rs, WorkOrderLineEmblemPrep o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setQtyPrepared(rs.getInt(idx++));
		return idx;
	}

	@Override
	public ArrayList<WorkOrderLineEmblemPrep> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderLineEmblemPrep> result = new ArrayList<WorkOrderLineEmblemPrep>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WORKORDERLINEEMBLEMPREP"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by QTYPREPARED");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLineEmblemPrep o = new WorkOrderLineEmblemPrep();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WorkOrderLineEmblemPrep> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WorkOrderLineEmblemPrep> result = new ArrayList<WorkOrderLineEmblemPrep>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkOrderLineEmblemPrep o = new WorkOrderLineEmblemPrep();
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
	public boolean existsWorkOrderLineEmblemPrep(long workOrderLineEmblemID, long receiveInStockHistoryID) throws ServerArchipelException {
		// True when at least one row has both keys; a failure returns 0, which reads as false once
		// handle returns.
		return queryLong(0, "select count(*) from WORKORDERLINEEMBLEMPREP where WORKORDERLINEEMBLEM_ID = ? and RECEIVEINSTOCKHISTORY_ID = ?", workOrderLineEmblemID,
				receiveInStockHistoryID) > 0;
	}

	@Override
	public int getQuantityPrepared(long receiveInStockHistoryID) throws ServerArchipelException {
		// Sums over every emblem of the history row. No rows give a NULL sum, returned as 0, and
		// the long is narrowed to int.
		return (int) queryLong(0, "select sum(QTYPREPARED) from WORKORDERLINEEMBLEMPREP where RECEIVEINSTOCKHISTORY_ID = ?", receiveInStockHistoryID);
	}

	@Override
	public void updateQtyPrepared(long workOrderLineEmblemID, long receiveInStockHistoryID, int qtyForCurrentRISH, boolean add) throws ServerArchipelException {
		// add: the quantity is added to what is prepared already, else it replaces it
		execute("update WORKORDERLINEEMBLEMPREP set QTYPREPARED = " + (add ? "NVL(QTYPREPARED, 0) + ?" : "?")
				+ " where WORKORDERLINEEMBLEM_ID = ? and RECEIVEINSTOCKHISTORY_ID = ?", qtyForCurrentRISH, workOrderLineEmblemID, receiveInStockHistoryID);
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			// Only the first row is read; a NULL, or a failure once handle returns, yields the
			// default.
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
