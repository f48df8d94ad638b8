package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Base of the delegates of the sort addresses (and folding programs) kept per plant for one object.
 * Each subclass sets LOAD, STORE and CREATE on its table: LOAD and STORE end with
 * "where plant_id=? and key1=? [and key2=?]", CREATE binds the plant, the keys, the address, the
 * user and the timestamp, and an optional new row id as its last parameter. The plant is the one of
 * the session's current business unit.
 */
public abstract class PDSortAddress<T extends PersistentObject> extends PersistenceDelegate<T> {

	/** the kind of sort address (color 3, flag 2, size 8, ...) given by the subclass */
	protected final int modificationID;

	protected PDSortAddress(int modificationID) {
		this.modificationID = modificationID;
	}

	/** sort addresses are read per object, with getSortAddress */
	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " reads the sort address of one object (getSortAddress)");
	}

	/** @return the sort address of the object with the key in the current plant, or null */
	public String getSortAddress(long id) throws ServerArchipelException {
		return getSortAddress(new long[] { id });
	}

	/** stores the sort address of the object with the key in the current plant */
	public void storeSortAddress(long id, String sortAddress) throws ServerArchipelException {
		storeSortAddress(new long[] { id }, sortAddress);
	}

	/** stores the sort address of the object with the two keys, in the order of the statements */
	public void storeSortAddress(long id, long id2, String sortAddress) throws ServerArchipelException {
		storeSortAddress(new long[] { id, id2 }, sortAddress);
	}

	private long getPlantID() {
		return getSession().getCurrentBusinessUnit().getPlant().getID();
	}

	private String getSortAddress(long[] keys) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD);
			int idx = 1;
			stmt.setLong(idx++, getPlantID());
			for (long key : keys) {
				stmt.setLong(idx++, key);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** updates the row of the keys; a missing row is inserted when there is an address to keep */
	private void storeSortAddress(long[] keys, String sortAddress) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		long plantID = getPlantID();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try {
			stmt = con.prepareStatement(STORE);
			int idx = 1;
			stmt.setString(idx++, sortAddress);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, now);
			stmt.setLong(idx++, plantID);
			for (long key : keys) {
				stmt.setLong(idx++, key);
			}
			int rows = stmt.executeUpdate();
			DbUtils.close(stmt);
			stmt = null;
			if (rows > 0 || sortAddress == null || sortAddress.trim().isEmpty()) {
				return;
			}
			stmt = con.prepareStatement(CREATE);
			idx = 1;
			stmt.setLong(idx++, plantID);
			for (long key : keys) {
				stmt.setLong(idx++, key);
			}
			stmt.setString(idx++, sortAddress);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, now);
			if (CREATE.chars().filter(c -> c == '?').count() >= idx) {
				// the table has its own row id, taken from the sequence of the table
				stmt.setLong(idx, getTableNextID(con, getTableName()));
			}
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the table of CREATE */
	private String getTableName() {
		String s = CREATE.trim().substring("insert into".length()).trim();
		return s.substring(0, s.indexOf(' ')).toUpperCase();
	}
}
