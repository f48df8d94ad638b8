/*
 * Stores and loads the menu items, each linking a menu group to a dialog with a wizard flag, and
 * answers whether a user group may only read in an item's dialog. The base class runs the SQL set
 * in the constructor and calls create, store, loadInfo and readDataIntoObject, which all follow
 * the column order of FIELDS, with bind shared by create and store.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuGroup;
import obvatia.bl.applicationaccess.MenuItem;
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
 * The items of the menu groups of the client, each opening a dialog, and their rights per user group.
 */
@Repository
public class PDMenuItem extends PersistenceDelegate<MenuItem> implements IPDMenuItem {
	/**
	 * Column order of CREATE, LOAD and getCollection, which readDataIntoObject reads in the same
	 * order.
	 */
	private static final String FIELDS = "menuitem_id,menugroup_id,dialog_id,forwizard,systemuser_id,timestamp";

	/**
	 * STORE takes the five values of bind first and the item ID last, as store binds them.
	 */
	public PDMenuItem() {
		TABLENAME = "MENUITEM";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into MENUITEM (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update MENUITEM set menugroup_id = ?, dialog_id = ?, forwizard = ?, systemuser_id = ?, timestamp = ? where menuitem_id = ?";
		LOAD = "select " + FIELDS + " from MENUITEM where menuitem_id = ?";
		REMOVE = "delete from MENUITEM where menuitem_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from MENUITEM where menuitem_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, MenuItem obj, long sysUserID) throws SQLException {
		// A missing menu group or dialog is written as SQL NULL instead of an ID.
		if (obj.getMenuGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getMenuGroup().getID());
		if (obj.getDialogs() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDialogs().getID());
		stmt.setString(idx++, obj.isForWizard() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * getLong returns 0 for SQL NULL, so wasNull is what tells a missing group or dialog apart;
	 * only their IDs are set, nothing more of them is loaded. Returns idx + 6.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, MenuItem obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long menugroupID = rs.getLong(idx++);
		obj.setMenuGroup(rs.wasNull() ? null : new MenuGroup(menugroupID));
		long dialogID = rs.getLong(idx++);
		obj.setDialogs(rs.wasNull() ? null : new Dialogs(dialogID));
		obj.setForWizard("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * The next ID of MENUITEM goes to parameter 1 and bind fills parameters 2 to 6.
	 */
	@Override
	public long create(PreparedStatement stmt, MenuItem obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "MENUITEM");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, MenuItem obj, long sysUserID) throws Exception {
		// bind fills parameters 1 to 5, so the item ID goes to 6; when no row is updated the
		// NO_DATA_FOUND SQLException is thrown.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MenuItem obj) throws Exception {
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
	public ArrayList<MenuItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The order also uses sequencenumber, which is not read into the item.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MENUITEM where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by menugroup_id, sequencenumber, menuitem_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<MenuItem> result = new ArrayList<MenuItem>();
			while (rs.next()) {
				MenuItem obj = new MenuItem();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns after an error, the caller gets null rather than a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Only id, menuGroup and dialogs are mapped; other property names are used unchanged as column
	 * names.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "MENUITEM_ID";
		if (property.equals("menuGroup"))
			return "MENUGROUP_ID";
		if (property.equals("dialogs"))
			return "DIALOG_ID";
		return property;
	}

	/** @return whether the user group may only read in the dialog of the menu item */
	@Override
	public boolean isMenuItemReadOnly(long userGroupID, long menuItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select readonly from ACCESSRIGHTSPERUSERGROUP where usergroup_id = ? and menuitem_id = ?");
			stmt.setLong(1, userGroupID);
			stmt.setLong(2, menuItemID);
			rs = stmt.executeQuery();
			// Without an access row for the pair the item is not read-only; only the value 'Y'
			// makes it read-only.
			return rs.next() && "Y".equals(rs.getString(1));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// A handled error counts as not read-only.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
