package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroupPerWorkflow;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UserGroupPerWorkflow (USERGROUPPERWORKFLOW): the user groups that run a workflow, stored with it. A row
 * is known by its workflow and user group; the object carries the user group's ID, as the workflow form picks it.
 */
@Repository
public class PDUserGroupPerWorkflow extends PDPOChild<UserGroupPerWorkflow> implements IPDUserGroupPerWorkflow {

	public PDUserGroupPerWorkflow() {
		super("insert into USERGROUPPERWORKFLOW (USERGROUPPERWORKFLOW_ID, WORKFLOW_ID, USERGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
				"update USERGROUPPERWORKFLOW set SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKFLOW_ID = ? and USERGROUP_ID = ?",
				"delete from USERGROUPPERWORKFLOW where WORKFLOW_ID = ? and USERGROUP_ID = ?");
	}

	/** @return 0: the object keeps the ID of its user group */
	@Override
	protected long create(PreparedStatement stmt, long workflowID, UserGroupPerWorkflow o, long sysUserID) throws Exception {
		stmt.setLong(1, getTableNextID(Transaction.getConnection(), "USERGROUPPERWORKFLOW"));
		stmt.setLong(2, workflowID);
		stmt.setLong(3, o.getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return 0;
	}

	@Override
	protected void store(PreparedStatement stmt, long workflowID, UserGroupPerWorkflow o, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, workflowID);
		stmt.setLong(4, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** deletes the row of the workflow and user group */
	@Override
	protected void remove(PreparedStatement stmt, long workflowID, UserGroupPerWorkflow o) throws SQLException {
		stmt.setLong(1, workflowID);
		stmt.setLong(2, o.getID());
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the user groups of the workflow, with their names and descriptions, by name */
	@Override
	public ArrayList<UserGroupPerWorkflow> loadAll(long workflowID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UserGroupPerWorkflow> result = new ArrayList<UserGroupPerWorkflow>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select G.USERGROUP_ID, G.GROUPNAME, G.DESCRIPTION, U.SYSTEMUSER_ID, U.TIMESTAMP"
					+ " from USERGROUPPERWORKFLOW U join USERGROUP G on G.USERGROUP_ID = U.USERGROUP_ID where U.WORKFLOW_ID = ? order by G.GROUPNAME");
			stmt.setLong(1, workflowID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UserGroupPerWorkflow o = new UserGroupPerWorkflow();
				o.setID(rs.getLong(1));
				o.setGroupName(rs.getString(2));
				o.setDescription(rs.getString(3));
				o.setSystemUserID(rs.getLong(4));
				o.setTimestamp(rs.getTimestamp(5));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** a user group of a workflow is stored only with its workflow (storeAll), which names it */
	@Override
	protected long getParentID(PersistentObject po) {
		return 0;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "UserGroupPerWorkflow " + ((UserGroupPerWorkflow) po).getGroupName();
	}

	@Override
	public void removeUserGroupPerWorkflow(long workflowID, long userGroupID) throws ServerArchipelException {
		removeRecords("USERGROUPPERWORKFLOW", "WORKFLOW_ID", workflowID, "USERGROUP_ID", userGroupID);
	}
}
