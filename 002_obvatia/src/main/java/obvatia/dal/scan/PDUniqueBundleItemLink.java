/*
 * Maps UniqueBundleItemLink objects to rows of UNIQUEBUNDLEITEMLINK. Each row ties a unique bundle
 * to an item's link row, with the date the bundle was scanned. The constructor fills the inherited
 * statement strings. create, store and loadInfo bind and read the columns in the order of FIELDS,
 * and one bind method serves both the insert and the update. getCollection lists rows by ID for
 * selection criteria. getDBColumnByProperty maps the criteria's property names to columns.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.bl.scan.UniqueItem;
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
 * The UniqueBundleItemLink rows of the UNIQUEBUNDLEITEMLINK table.
 */
@Repository
public class PDUniqueBundleItemLink extends PersistenceDelegate<UniqueBundleItemLink> implements IPDUniqueBundleItemLink {
	/**
	 * The order of these columns is the order of the insert parameters and of readDataIntoObject.
	 * uniqueitem_link_id holds the item's ID.
	 */
	private static final String FIELDS = "uniquebundleitemlink_id, uniquebundle_id, bundlescandate, uniqueitem_link_id, systemuser_id, timestamp";

	public PDUniqueBundleItemLink() {
		TABLENAME = "UNIQUEBUNDLEITEMLINK";
		TABLENAME_ID = "UNIQUEBUNDLEITEMLINK_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UNIQUEBUNDLEITEMLINK (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update UNIQUEBUNDLEITEMLINK set uniquebundle_id = ?, bundlescandate = ?, uniqueitem_link_id = ?, systemuser_id = ?, timestamp = ? where uniquebundleitemlink_id = ?";
		LOAD = "select " + FIELDS + " from UNIQUEBUNDLEITEMLINK where uniquebundleitemlink_id = ?";
		REMOVE = "delete from UNIQUEBUNDLEITEMLINK where uniquebundleitemlink_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from UNIQUEBUNDLEITEMLINK where uniquebundleitemlink_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, UniqueBundleItemLink obj, long sysUserID) throws SQLException {
		// A missing bundle or item is stored as SQL NULL.
		if (obj.getUniqueBundle() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getUniqueBundle().getID());
		// A null scan date binds as null. Any other date is passed as a Timestamp, keeping its
		// time of day.
		stmt.setTimestamp(idx++, obj.getBundleScanDate() == null ? null : new Timestamp(obj.getBundleScanDate().getTime()));
		if (obj.getUniqueItem() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getUniqueItem().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Five columns are bound: from index 2 (create) the method returns 7, and from 1 (store)
		// it returns 6, the index of the where-clause ID.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueBundleItemLink obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long uniqueBundleID = rs.getLong(idx++);
		// Only a non-NULL ID sets a bundle. wasNull tells NULL apart from the 0 that getLong
		// returns for it.
		if (!rs.wasNull())
			obj.setUniqueBundle(new UniqueBundle(uniqueBundleID));
		obj.setBundleScanDate(rs.getTimestamp(idx++));
		long uniqueItemID = rs.getLong(idx++);
		if (!rs.wasNull()) {
			// The item is built with the no-argument constructor and setID, so it holds only its
			// ID.
			UniqueItem uniqueItem = new UniqueItem();
			uniqueItem.setID(uniqueItemID);
			obj.setUniqueItem(uniqueItem);
		}
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, UniqueBundleItemLink obj, long sysUserID) throws Exception {
		// The ID is drawn before the insert and set on the object.
		long id = getTableNextID(Transaction.getConnection(), "UNIQUEBUNDLEITEMLINK");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueBundleItemLink obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// An update that changes no row means the ID is unknown, and it is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueBundleItemLink obj) throws Exception {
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
	public ArrayList<UniqueBundleItemLink> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + FIELDS + " from UNIQUEBUNDLEITEMLINK where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<UniqueBundleItemLink> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by uniquebundleitemlink_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<UniqueBundleItemLink> result = new ArrayList<UniqueBundleItemLink>();
			while (rs.next()) {
				UniqueBundleItemLink obj = new UniqueBundleItemLink();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only when the handler returns instead of throwing. The caller then gets
			// null, not an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "UNIQUEBUNDLEITEMLINK.UNIQUEBUNDLEITEMLINK_ID";
		if (property.equals("bundleScanDate"))
			return "UNIQUEBUNDLEITEMLINK.BUNDLESCANDATE";
		// The uniqueItem property maps to the link column, so a condition on it compares against
		// the item's ID as stored there.
		if (property.equals("uniqueItem"))
			return "UNIQUEBUNDLEITEMLINK.UNIQUEITEM_LINK_ID";
		if (property.equals("uniqueBundle"))
			return "UNIQUEBUNDLEITEMLINK.UNIQUEBUNDLE_ID";
		// An unknown property is passed through unchanged and used as a column name.
		return property;
	}
}
