package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AccessRightFieldLists;
import obvatia.bl.applicationaccess.AccessRightsList;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserAccessRightsList;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The access rights lists given to a system user (SYSUSER_ID), stored with the user. Together
 * with those given to the user's group they make the rights of the user in a dialog.
 */
@Repository
public class PDUserAccessRightsList extends PDPOChild<UserAccessRightsList> implements IPDUserAccessRightsList {

	/** the value of a right that is granted, as the forms read it */
	private static final int ALLOWED = 0;

	/** the value of a right that is refused */
	private static final int REFUSED = 1;

	@Autowired
	private IPDAccessRightsList pdAccessRightsList;

	public PDUserAccessRightsList() {
		super("insert into USERACCESSRIGHTSLIST (useraccessrightslist_id, sysuser_id, accessrightslist_id, systemuser_id, timestamp) "
				+ "values (?, ?, ?, ?, ?)",
				"update USERACCESSRIGHTSLIST set accessrightslist_id = ?, systemuser_id = ?, timestamp = ? where useraccessrightslist_id = ?",
				"delete from USERACCESSRIGHTSLIST where useraccessrightslist_id = ?");
		TABLENAME = "USERACCESSRIGHTSLIST";
	}

	@Override
	public ArrayList<UserAccessRightsList> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UserAccessRightsList> rights = new ArrayList<UserAccessRightsList>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select useraccessrightslist_id, accessrightslist_id from USERACCESSRIGHTSLIST "
					+ "where sysuser_id = ? order by useraccessrightslist_id");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserAccessRightsList right = new UserAccessRightsList();
				right.setID(rs.getLong(1));
				right.setArl(new AccessRightsList(rs.getLong(2)));
				right.setSystemUser(new SysUserProfile(parentID));
				rights.add(right);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (UserAccessRightsList right : rights)
			pdAccessRightsList.loadInfo(right.getArl());
		return rights;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, UserAccessRightsList obj, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "USERACCESSRIGHTSLIST");
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		stmt.setLong(3, obj.getArl().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, UserAccessRightsList obj, long sysUserID) throws Exception {
		stmt.setLong(1, obj.getArl().getID());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the lists are stored by storeAll of their user, which knows the parent */
	@Override
	protected long getParentID(PersistentObject po) {
		throw new UnsupportedOperationException("UserAccessRightsList is stored with its system user (storeAll)");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		UserAccessRightsList right = (UserAccessRightsList) po;
		return "UserAccessRightsList " + (right == null || right.getArl() == null ? "" : right.getArl().getCode());
	}

	/**
	 * The rights of the user in the dialog, from the access rights lists of the dialog given to
	 * the user and to the user's group: ADD, MODIFY and DELETE are 0 when a list grants them (or
	 * no list restricts the dialog), else 1; each field of a list has its access right, the
	 * lowest (widest) of the lists.
	 */
	@Override
	public HashMap<String, Integer> getAccessRights(long userId, String dialogCode) throws ServerArchipelException {
		HashMap<String, Integer> rights = new HashMap<String, Integer>();
		ArrayList<Long> listIDs = new ArrayList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct arl.accessrightslist_id from ACCESSRIGHTSLIST arl, "
					+ "USERACCESSRIGHTSLIST uarl, DIALOGS d, SYSTEMUSER su where d.dialog_id = arl.dialog_id and d.code = ? "
					+ "and uarl.accessrightslist_id = arl.accessrightslist_id and su.systemuser_id = ? "
					+ "and (uarl.sysuser_id = su.systemuser_id or uarl.usergroup_id = su.usergroup_id)");
			stmt.setString(1, dialogCode);
			stmt.setLong(2, userId);
			rs = stmt.executeQuery();
			while (rs.next())
				listIDs.add(rs.getLong(1));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		boolean restricted = !listIDs.isEmpty();
		boolean add = !restricted, modify = !restricted, delete = !restricted;
		for (Long listID : listIDs) {
			AccessRightsList list = new AccessRightsList(listID);
			pdAccessRightsList.load(list);
			add |= list.isAdd();
			modify |= list.isModify();
			delete |= list.isDelete();
			if (list.getListArfl() == null)
				continue;
			for (AccessRightFieldLists field : list.getListArfl()) {
				if (field.getFieldsPerDialog() == null || field.getFieldsPerDialog().getField() == null)
					continue;
				String name = field.getFieldsPerDialog().getField().toString();
				Integer right = rights.get(name);
				rights.put(name, right == null ? field.getAccessRight() : Math.min(right, field.getAccessRight()));
			}
		}
		rights.put("ADD", add ? ALLOWED : REFUSED);
		rights.put("MODIFY", modify ? ALLOWED : REFUSED);
		rights.put("DELETE", delete ? ALLOWED : REFUSED);
		return rights;
	}
}
