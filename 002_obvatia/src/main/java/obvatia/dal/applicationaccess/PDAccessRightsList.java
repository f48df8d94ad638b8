/*
 * Persists AccessRightsList rows of ACCESSRIGHTSLIST together with their per-field rights in
 * ACCESSRIGHTFIELDLISTS. The list row is written with bind and read with readDataIntoObject, both
 * in FIELDS order. loadDetails reads the field rights, and the hooks actionsAfterStorePO and
 * actionsAfterCreatePO rewrite them as a whole. actionsBeforeRemovePO deletes them before a list
 * is removed. getAllForUserGroup reads from USERACCESSRIGHTSLIST the lists given to a user group
 * and loads each one.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AccessRightFieldLists;
import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FieldsPerDialog;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.bl.applicationaccess.UserGroup;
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
 * The access rights lists: for a dialog, whether records may be added, modified and deleted, and
 * the access right to each of its fields (ACCESSRIGHTFIELDLISTS). They are given to user groups
 * and to system users (USERACCESSRIGHTSLIST).
 */
@Repository
public class PDAccessRightsList extends PersistenceDelegate<AccessRightsList> implements IPDAccessRightsList {

	private static final String FIELDS = "accessrightslist_id,code,name,dialog_id,allowadd,allowmodify,allowdelete,systemuser_id,timestamp";

	public PDAccessRightsList() {
		TABLENAME = "ACCESSRIGHTSLIST";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into ACCESSRIGHTSLIST (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update ACCESSRIGHTSLIST set code = ?, name = ?, dialog_id = ?, allowadd = ?, allowmodify = ?, allowdelete = ?, "
				+ "systemuser_id = ?, timestamp = ? where accessrightslist_id = ?";
		LOAD = "select " + FIELDS + " from ACCESSRIGHTSLIST where accessrightslist_id = ?";
		REMOVE = "delete from ACCESSRIGHTSLIST where accessrightslist_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from ACCESSRIGHTSLIST where accessrightslist_id = ? for update";
	}

	/**
	 * Writes the columns after the ID and returns the next index. For create it starts at 2: code
	 * 2, name 3, dialog 4, the three flags 5 to 7, user 8, time 9. For store it starts at 1 and
	 * returns 9 for the ID.
	 */
	private int bind(PreparedStatement stmt, int idx, AccessRightsList obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getName());
		// A missing dialog is written as NULL and read back as null.
		if (obj.getDialog() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDialog().getID());
		// Flags are stored as Y or N.
		stmt.setString(idx++, obj.isAdd() ? "Y" : "N");
		stmt.setString(idx++, obj.isModify() ? "Y" : "N");
		stmt.setString(idx++, obj.isDelete() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AccessRightsList obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setName(rs.getString(idx++));
		long dialogID = rs.getLong(idx++);
		obj.setDialog(rs.wasNull() ? null : new Dialogs(dialogID));
		// Anything but Y, NULL included, reads as false.
		obj.setAdd("Y".equals(rs.getString(idx++)));
		obj.setModify("Y".equals(rs.getString(idx++)));
		obj.setDelete("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, AccessRightsList obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "ACCESSRIGHTSLIST");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AccessRightsList obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no list has this ID; it is reported with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AccessRightsList obj) throws Exception {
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

	/** loads the list's dialog (its code and description) and the access rights to the fields of that dialog */
	@Override
	public void loadDetails(AccessRightsList obj) throws ServerArchipelException {
		// The dialog is loaded only when the list names one; the field rights below then share
		// that loaded dialog object.
		if (obj.getDialog() != null)
			genericLoadInfo(obj.getDialog());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select fieldname, accessright from ACCESSRIGHTFIELDLISTS "
					+ "where accessrightslist_id = ? order by fieldname");
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			ArrayList<AccessRightFieldLists> fields = new ArrayList<AccessRightFieldLists>();
			while (rs.next()) {
				// Each field right gets a FieldsPerDialog built from the list's dialog and the
				// field name; no other field data is read here.
				FieldsPerDialog field = new FieldsPerDialog();
				field.setDlg(obj.getDialog());
				field.setField(rs.getString(1));
				AccessRightFieldLists right = new AccessRightFieldLists();
				right.setFieldsPerDialog(field);
				right.setAccessRight(rs.getInt(2));
				fields.add(right);
			}
			// On a failure that handle does not rethrow, the list keeps its previous field rights.
			obj.setListArfl(fields);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** stores the access rights to the fields, when they were loaded */
	@Override
	protected void actionsAfterStorePO(AccessRightsList obj) throws ServerArchipelException {
		// A null list means the field rights were never loaded, so storing leaves the stored rows
		// untouched; an empty list instead deletes them all.
		if (obj.getListArfl() == null)
			return;
		PreparedStatement stmt = null;
		try {
			// Replace-all: every field row of the list is deleted first, then the kept entries are
			// inserted again.
			stmt = Transaction.getConnection().prepareStatement("delete from ACCESSRIGHTFIELDLISTS where accessrightslist_id = ?");
			stmt.setLong(1, obj.getID());
			stmt.executeUpdate();
			// Closed before the variable is reused for the insert, so the delete statement is not
			// left open.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement("insert into ACCESSRIGHTFIELDLISTS (accessrightslist_id, fieldname, accessright, "
					+ "systemuser_id, timestamp) values (?, ?, ?, ?, ?)");
			for (AccessRightFieldLists right : obj.getListArfl()) {
				// Entries flagged D and entries without a field name are not written back, which
				// is how removed rights disappear.
				if (right.getDbFlag() == 'D' || right.getFieldsPerDialog() == null || right.getFieldsPerDialog().getField() == null)
					continue;
				stmt.setLong(1, obj.getID());
				stmt.setString(2, right.getFieldsPerDialog().getField().toString());
				stmt.setInt(3, right.getAccessRight());
				// The user comes from getSysUserID, since this hook gets no user parameter.
				stmt.setLong(4, getSysUserID());
				stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	protected void actionsAfterCreatePO(AccessRightsList obj) throws ServerArchipelException {
		// A new list has no field rows yet, so the delete finds nothing and only the inserts take
		// effect.
		actionsAfterStorePO(obj);
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Removes the field rights of the list so that none remain once the list row is
			// deleted.
			stmt = Transaction.getConnection().prepareStatement("delete from ACCESSRIGHTFIELDLISTS where accessrightslist_id = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList<AccessRightsList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from ACCESSRIGHTSLIST where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by code");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<AccessRightsList> lists = new ArrayList<AccessRightsList>();
			while (rs.next()) {
				AccessRightsList list = new AccessRightsList();
				readDataIntoObject(rs, list, 1);
				lists.add(list);
			}
			return lists;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Callers get null, not an empty list, after a handled failure.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "ACCESSRIGHTSLIST_ID";
		if (property.equals("code"))
			return "CODE";
		if (property.equals("name"))
			return "NAME";
		if (property.equals("dialog"))
			return "DIALOG_ID";
		return property;
	}

	/** @return the access rights lists given to the user group, each with its list loaded */
	@Override
	public ArrayList<UserAccessRightsList> getAllForUserGroup(long userGroup_id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Created before the try, so rights read before a handled failure are still loaded and
		// returned.
		ArrayList<UserAccessRightsList> rights = new ArrayList<UserAccessRightsList>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select useraccessrightslist_id, accessrightslist_id from USERACCESSRIGHTSLIST "
					+ "where usergroup_id = ? order by useraccessrightslist_id");
			stmt.setLong(1, userGroup_id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserAccessRightsList right = new UserAccessRightsList();
				right.setID(rs.getLong(1));
				right.setArl(new AccessRightsList(rs.getLong(2)));
				// Each entry holds only the IDs of its list and group; the list itself is filled
				// below.
				right.setUserGroup(new UserGroup(userGroup_id));
				rights.add(right);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Lists are loaded only after the result set and statement are closed, one load per list,
		// so their queries never run while this statement is still open.
		for (UserAccessRightsList right : rights)
			load(right.getArl());
		return rights;
	}
}
