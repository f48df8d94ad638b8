/*
 * Keeps the link rows between a user defined report and the user groups allowed to run it, in
 * USERGROUPPERUSERDEFINEDRPT. Each row is keyed by the pair of report ID and group ID and has no
 * ID column of its own. loadAll joins USERGROUP to add each group's name and description. Create,
 * store and remove bind the report as the parent and the object's ID as the group.
 * removeUserGroupPerUserDefinedRpt deletes one pair directly, with the same statement remove uses.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroupPerUserDefinedRpt;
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

import org.springframework.stereotype.Repository;

/**
 * The user groups that may run a user defined report. The ID of a line is the ID of its user
 * group; the parent is the report.
 */
@Repository
public class PDUserGroupPerUserDefinedRpt extends PDPOChild<UserGroupPerUserDefinedRpt> implements IPDUserGroupPerUserDefinedRpt {

	/**
	 * Passed to the base class as the delete statement and also run directly by
	 * removeUserGroupPerUserDefinedRpt.
	 */
	private static final String DELETE = "delete from USERGROUPPERUSERDEFINEDRPT where userdefinedreport_id = ? and usergroup_id = ?";

	public PDUserGroupPerUserDefinedRpt() {
		super("insert into USERGROUPPERUSERDEFINEDRPT (userdefinedreport_id, usergroup_id, systemuser_id, timestamp) values (?, ?, ?, ?)",
				"update USERGROUPPERUSERDEFINEDRPT set systemuser_id = ?, timestamp = ? where userdefinedreport_id = ? and usergroup_id = ?",
				DELETE);
		TABLENAME = "USERGROUPPERUSERDEFINEDRPT";
	}

	@Override
	public ArrayList<UserGroupPerUserDefinedRpt> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// This is an inner join, so a link whose group is no longer in USERGROUP is not
			// returned.
			stmt = Transaction.getConnection().prepareStatement("select ug.usergroup_id, ug.groupname, ug.description, r.systemuser_id, r.timestamp "
					+ "from USERGROUPPERUSERDEFINEDRPT r, USERGROUP ug where ug.usergroup_id = r.usergroup_id and r.userdefinedreport_id = ? "
					+ "order by ug.groupname");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			ArrayList<UserGroupPerUserDefinedRpt> groups = new ArrayList<UserGroupPerUserDefinedRpt>();
			while (rs.next()) {
				// The line's ID is the group's ID, so create, store and remove can bind it as
				// usergroup_id.
				UserGroupPerUserDefinedRpt group = new UserGroupPerUserDefinedRpt(rs.getLong(1));
				group.setGroupName(rs.getString(2));
				group.setDescription(rs.getString(3));
				group.setSystemUserID(rs.getLong(4));
				group.setTimestamp(rs.getTimestamp(5));
				groups.add(group);
			}
			return groups;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// On failure the handler is called and null is returned instead of a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, UserGroupPerUserDefinedRpt obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// No new key is made, because the report and group pair is the key; the group's ID is
		// returned.
		return obj.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, UserGroupPerUserDefinedRpt obj, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, parentID);
		stmt.setLong(4, obj.getID());
		// Zero updated rows means the pair is not stored; this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, UserGroupPerUserDefinedRpt obj) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getID());
		// Deleting a pair that is not stored is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the lines are stored by storeAll of their report, which knows the parent */
	@Override
	protected long getParentID(PersistentObject po) {
		// Lines are written only by storeAll with the report's ID as parent, so no parent is
		// derived from a line.
		throw new UnsupportedOperationException("UserGroupPerUserDefinedRpt is stored with its report (storeAll)");
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// Names the group in error messages; the name part is empty when po is null.
		return "UserGroupPerUserDefinedRpt " + (po == null ? "" : ((UserGroupPerUserDefinedRpt) po).getGroupName());
	}

	@Override
	public void removeUserGroupPerUserDefinedRpt(long userDefinedReportID, long userGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(DELETE);
			stmt.setLong(1, userDefinedReportID);
			stmt.setLong(2, userGroupID);
			// The update count is not checked here, so a pair that isn't stored gives no error,
			// unlike remove.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
