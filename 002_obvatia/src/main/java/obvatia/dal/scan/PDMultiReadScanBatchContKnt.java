/*
 * Maps rows of MULTIREADSCANBATCHCONTKNT (ID, system user, timestamp) to MultiReadScanBatchContKnt
 * objects and back. The constructor fills the insert, update, load, delete and lock SQL texts.
 * create, store and loadInfo bind the statements they receive in the placeholder order of those
 * texts, and bind fills the user and time columns for both insert and update. readDataIntoObject
 * reads the three FIELDS columns in order and serves both loadInfo and the list query. A separate
 * count gives the number of rows of a multi read scan batch.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatchContKnt;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The MultiReadScanBatchContKnt rows of the MULTIREADSCANBATCHCONTKNT table.
 */
@Repository
public class PDMultiReadScanBatchContKnt extends PersistenceDelegate<MultiReadScanBatchContKnt> implements IPDMultiReadScanBatchContKnt {
	/**
	 * Column order here is the order readDataIntoObject reads and create binds; changing it means
	 * changing both.
	 */
	private static final String FIELDS = "multireadscanbatchcontknt_id, systemuser_id, timestamp";

	public PDMultiReadScanBatchContKnt() {
		TABLENAME = "MULTIREADSCANBATCHCONTKNT";
		TABLENAME_ID = "MULTIREADSCANBATCHCONTKNT_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into MULTIREADSCANBATCHCONTKNT (" + FIELDS + ") values (" + getParams(3) + ")";
		STORE = "update MULTIREADSCANBATCHCONTKNT set systemuser_id = ?, timestamp = ? where multireadscanbatchcontknt_id = ?";
		LOAD = "select " + FIELDS + " from MULTIREADSCANBATCHCONTKNT where multireadscanbatchcontknt_id = ?";
		REMOVE = "delete from MULTIREADSCANBATCHCONTKNT where multireadscanbatchcontknt_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from MULTIREADSCANBATCHCONTKNT where multireadscanbatchcontknt_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, MultiReadScanBatchContKnt obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at bind time, not a value taken from obj.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, MultiReadScanBatchContKnt obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, MultiReadScanBatchContKnt obj, long sysUserID) throws Exception {
		// The ID is fetched from the table's ID source and set on obj before the insert runs, so
		// obj carries it even if executeUpdate then throws.
		long id = getTableNextID(Transaction.getConnection(), "MULTIREADSCANBATCHCONTKNT");
		obj.setID(id);
		stmt.setLong(1, id);
		// Index 1 holds the ID, so the user and the time fill indexes 2 and 3.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MultiReadScanBatchContKnt obj, long sysUserID) throws Exception {
		// bind fills indexes 1 and 2 and returns 3, which is the placeholder of the where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No row updated means the ID is not in the table; it is reported as an SQLException
		// carrying the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MultiReadScanBatchContKnt obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An unknown ID gives no row and raises the same NO_DATA_FOUND exception as store.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<MultiReadScanBatchContKnt> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The where 0 = 0 lets select always append the criteria with and.
		return select("select " + FIELDS + " from MULTIREADSCANBATCHCONTKNT where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<MultiReadScanBatchContKnt> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Null criteria skip getSQLWhere, so every row is read, ordered by ID.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by multireadscanbatchcontknt_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<MultiReadScanBatchContKnt> result = new ArrayList<MultiReadScanBatchContKnt>();
			while (rs.next()) {
				MultiReadScanBatchContKnt obj = new MultiReadScanBatchContKnt();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// When the handler returns instead of throwing, callers get null rather than an empty
			// list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only id is mapped to a table-qualified column; any other property name is used as the
		// column name as it stands, and a null property throws NullPointerException.
		if (property.equals("id"))
			return "MULTIREADSCANBATCHCONTKNT.MULTIREADSCANBATCHCONTKNT_ID";

		return property;
	}

	/** @return the number of containers scanned into the multi read scan batch */
	@Override
	public DTONumber getNoOfContainersScannedInOutscanPool(long multiScanBatchID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from MULTIREADSCANBATCHCONTKNT where multireadscanbatch_id = ?");
			stmt.setLong(1, multiScanBatchID);
			rs = stmt.executeQuery();
			// count(*) yields one row, so the 0 fallback applies only if none comes back; the
			// DTONumber pairs the batch ID with the count, e.g. 4 rows for batch 17 give (17, 4).
			return new DTONumber(multiScanBatchID, rs.next() ? rs.getLong(1) : 0);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
