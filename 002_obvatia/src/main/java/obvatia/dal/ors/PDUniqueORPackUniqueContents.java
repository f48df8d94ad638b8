/*
 * Stores which OR pack contents a unique item is packed into, in UNIQUEORPACKUNIQUECONTENTS keyed
 * by the item ID. create and store both go through bind, which writes the contents reference and
 * stamps the row with the given user and the current time. loadInfo and getCollection read rows
 * back with readDataIntoObject in FIELDS order. getDBColumnByProperty turns property names from
 * selection criteria into column names.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.UniqueORPackContents;
import obvatia.bl.ors.UniqueORPackUniqueContents;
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
 * The unique items packed as contents of an OR pack; an item is in one pack at a time, so the ID is the ID of the item.
 */
@Repository
public class PDUniqueORPackUniqueContents extends PersistenceDelegate<UniqueORPackUniqueContents> implements IPDUniqueORPackUniqueContents {
	private static final String FIELDS = "uniqueitem_id,uniqueorpackcontents_id,systemuser_id,timestamp";

	public PDUniqueORPackUniqueContents() {
		TABLENAME = "UNIQUEORPACKUNIQUECONTENTS";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UNIQUEORPACKUNIQUECONTENTS (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update UNIQUEORPACKUNIQUECONTENTS set uniqueorpackcontents_id = ?, systemuser_id = ?, timestamp = ? where uniqueitem_id = ?";
		LOAD = "select " + FIELDS + " from UNIQUEORPACKUNIQUECONTENTS where uniqueitem_id = ?";
		REMOVE = "delete from UNIQUEORPACKUNIQUECONTENTS where uniqueitem_id = ?";
		// The for update clause locks the selected row until the transaction that ran it ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from UNIQUEORPACKUNIQUECONTENTS where uniqueitem_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, UniqueORPackUniqueContents obj, long sysUserID) throws SQLException {
		// A null contents reference is stored as NULL, which readDataIntoObject turns back into
		// null.
		if (obj.getUniqueORPackContents() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getUniqueORPackContents().getID());
		stmt.setLong(idx++, sysUserID);
		// The time is taken here and not from the object, so every create or store records the
		// moment of writing.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueORPackUniqueContents obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long uniqueorpackcontentsID = rs.getLong(idx++);
		// getLong yields 0 for NULL; wasNull brings back the null reference.
		obj.setUniqueORPackContents(rs.wasNull() ? null : new UniqueORPackContents(uniqueorpackcontentsID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, UniqueORPackUniqueContents obj, long sysUserID) throws Exception {
		// The key comes from the item reference, so that reference must be set before create; a
		// null item throws NullPointerException here.
		long id = obj.getUniqueItem().getID();
		stmt.setLong(1, id);
		// Position 1 holds the ID, and bind fills positions 2 to 4.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueORPackUniqueContents obj, long sysUserID) throws Exception {
		// bind fills positions 1 to 3 and returns 4, the where-clause position of the ID.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No matching row raises an SQLException with NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueORPackUniqueContents obj) throws Exception {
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
	public ArrayList<UniqueORPackUniqueContents> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The always-true 0 = 0 lets criteria be added with " and " without checking whether a
			// condition comes before them.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UNIQUEORPACKUNIQUECONTENTS where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by uniqueitem_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<UniqueORPackUniqueContents> result = new ArrayList<UniqueORPackUniqueContents>();
			while (rs.next()) {
				UniqueORPackUniqueContents obj = new UniqueORPackUniqueContents();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// When handle does not throw, null is returned rather than an empty list, so callers
			// must check for it.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// property must not be null, since equals is called on it.
		if (property.equals("id"))
			return "UNIQUEITEM_ID";
		if (property.equals("uniqueORPackContents"))
			return "UNIQUEORPACKCONTENTS_ID";
		// Both "id" and "uniqueItem" map to UNIQUEITEM_ID, because the item ID is the row key;
		// other names pass through as they are.
		if (property.equals("uniqueItem"))
			return "UNIQUEITEM_ID";
		return property;
	}
}
