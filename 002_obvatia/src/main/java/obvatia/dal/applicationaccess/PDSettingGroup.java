/*
 * Reads setting groups from SETTINGGROUP. getSettingCollection lists the groups and drops those
 * flagged absaccessonly unless the session user is named ABSADM. loadInfo fills in one group by
 * name, using the LOAD query that the constructor sets and PersistenceDelegate holds.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDSettingGroup extends PersistenceDelegate<SettingGroup> implements IPDSettingGroup {
	/**
	 * The always-true 0=0 lets getSettingCollection append an " and ..." condition without
	 * changing the where clause. The columns here are groupname, password, absaccessonly, which is
	 * not the same order as LOAD.
	 */
	private static final String LOAD_ALL = "select groupname, password, absaccessonly "
			+ " from settinggroup where 0=0 ";

	public PDSettingGroup() {
		// Column order is groupname, absaccessonly, password, so loadInfo reads the flag from
		// index 2 and the password from index 3.
		LOAD = "select groupname, absaccessonly, password "
				+ "from SETTINGGROUP where groupname = ? ";
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getSettingCollection() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();

			// groups reserved for ABS are hidden from every user except ABSADM
			String sqlAdditional = " and absaccessonly = 'N' ";
			boolean isAbsAdmUser = getSession().getSysUserProfile() != null
					&& getSession().getSysUserProfile().getName() != null
					&& getSession().getSysUserProfile().getName()
							.equals("ABSADM");
			// Example: a user named ABSADM runs LOAD_ALL unchanged. Any other user, or a session
			// with no profile or no name, gets the absaccessonly = 'N' filter appended.
			String sqlStatement = LOAD_ALL + (isAbsAdmUser ? "" : sqlAdditional);
			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();

			// The fetch size only seeds the list capacity, and the list grows for every row read.
			ArrayList<SettingGroup> dataArray = new ArrayList<SettingGroup>(
					rs.getFetchSize());
			while (rs.next()) {
				SettingGroup sg = new SettingGroup(rs.getString(1));
				sg.setPassword(rs.getString(2));
				// Any value other than exactly Y, including null, maps to false.
				sg.setABSAccesOnly("Y".equals(rs.getString(3)));
				dataArray.add(sg);
			}
			return dataArray;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns instead of throwing, in which case callers see
			// null rather than an empty list.
			return null;
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SettingGroup obj)
			throws Exception {
		SettingGroup sg = obj;
		stmt.setString(1, sg.getGroupName());

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				sg.setABSAccesOnly(rs.getString(2).equals("Y"));
				sg.setPassword(rs.getString(3));
			} else {
				// A group name with no row is reported as an SQLException that carries the
				// NO_DATA_FOUND code.
				throw new SQLException("", "",
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void store(PreparedStatement stmt, SettingGroup obj, long sysUserID)
			throws Exception {
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getCollection(SelectionCriteria sc) {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, SettingGroup obj, long sysUserID)
			throws Exception {
		return -1;
	}

}
