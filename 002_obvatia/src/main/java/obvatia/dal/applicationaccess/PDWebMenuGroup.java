/*
 * Persists WebMenuGroup objects as top-level rows of WEBMENUGROUP, together with their
 * descriptions, which DescriptionObjectPDHelper keeps in WEBMENUGROUP_DESC. create and store write
 * the row first and the descriptions after it. loadInfo, getCollection and select read the row and
 * then load that group's descriptions, one more query per group. getWebMenuGroup assembles a group
 * with its menu dialogs in sequence order. updateAllWebMenuGroupsSequences writes the order of the
 * groups, and updateWebMenuGroup stores a group and, if asked, the order of its dialogs.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of WebMenuGroup (WEBMENUGROUP).
 */
@Repository
public class PDWebMenuGroup extends PersistenceDelegate<WebMenuGroup> implements IPDWebMenuGroup {

	private static final String FIELDS = "WEBMENUGROUP_ID,ACTIVE,REMARK,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * The helper is given its table only in initialize, which must run before any description is
	 * read or stored.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDWebMenuGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		// SEQUENCENUMBER is in neither the insert nor the update, so create and store never touch
		// it; only updateAllWebMenuGroupsSequences writes it.
		CREATE = "insert into WEBMENUGROUP (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update WEBMENUGROUP set ACTIVE = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBMENUGROUP_ID = ?";
		REMOVE = "delete from WEBMENUGROUP where WEBMENUGROUP_ID = ?";
		TABLENAME = "WEBMENUGROUP";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEBMENUGROUP where WEBMENUGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBMENUGROUP where WEBMENUGROUP_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after constructor injection, once the bean is built.
		pdDescr.initialize("WEBMENUGROUP_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, WebMenuGroup o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEBMENUGROUP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// bindValues fills from 2: 2 the active flag, 3 the remark, 4 the user, 5 the timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// The descriptions are stored only after the insert, under the new ID.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebMenuGroup o, long sysUserID) throws Exception {
		// In the update bindValues fills 1 to 4 and returns 5, the index of the ID in the WHERE
		// clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// The descriptions are stored only once the update has found the row.
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WebMenuGroup o, long sysUserID) throws SQLException {
		// readDataIntoObject takes anything other than "Y", NULL included, as inactive.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.getRemark());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebMenuGroup o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// An ID without a row ends in NO_DATA_FOUND before its descriptions are read.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WebMenuGroup o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setRemark(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<WebMenuGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebMenuGroup> result = new ArrayList<WebMenuGroup>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEBMENUGROUP"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEBMENUGROUP_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebMenuGroup o = new WebMenuGroup();
				readDataIntoObject(rs, o, 1);
				// Each row costs one further query for its descriptions.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WebMenuGroup> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebMenuGroup> result = new ArrayList<WebMenuGroup>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebMenuGroup o = new WebMenuGroup();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public WebMenuGroup getWebMenuGroup(long webMenuGroupID) throws ServerArchipelException {
		// the group with its names and its dialogs in their order
		WebMenuGroup group = new WebMenuGroup(webMenuGroupID);
		// load fails for an unknown ID before any dialog is read.
		load(group);
		ArrayList<WebMenuDialog> dialogs = new ArrayList<WebMenuDialog>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the dialog IDs are collected here; each dialog is loaded after this statement
			// is closed.
			stmt = Transaction.getConnection().prepareStatement("select WEBMENUDIALOG_ID from WEBMENUDIALOG where WEBMENUGROUP_ID = ? order by SEQUENCENUMBER");
			stmt.setLong(1, webMenuGroupID);
			rs = stmt.executeQuery();
			while (rs.next())
				dialogs.add(new WebMenuDialog(rs.getLong(1)));
		} catch (Exception ex) {
			// If handle returns instead of throwing, the group gets the dialogs found so far.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (WebMenuDialog dialog : dialogs) {
			// One load per dialog, filling in each shell made from its ID.
			genericLoadInfo(dialog);
		}
		group.setAllMenuDialogs(dialogs);
		return group;
	}

	@Override
	public void updateAllWebMenuGroupsSequences(ArrayList all) throws ServerArchipelException {
		// the groups' order is the order of the list
		for (int i = 0; i < all.size(); i++) {
			// Sequence numbers start at 1 in list order: for the groups [12, 5], group 12 gets 1
			// and group 5 gets 2; each element must be a PersistentObject.
			updateColumn("WEBMENUGROUP", "SEQUENCENUMBER", ((PersistentObject) all.get(i)).getID(), Integer.valueOf(i + 1));
		}
	}

	@Override
	public void updateWebMenuGroup(PersistentObject po, boolean updateSequences) throws ServerArchipelException {
		// stores the group; with updateSequences also the sequence number of each of its dialogs, as its grid's Up and Down set them
		WebMenuGroup group = (WebMenuGroup) po;
		// The group is stored first; the dialogs' numbers are written only with the flag set and a
		// non-null list.
		store(group);
		if (updateSequences && group.getAllMenuDialogs() != null) {
			PreparedStatement stmt = null;
			try {
				// One statement serves every dialog; a dialog whose ID matches no row updates
				// nothing and raises no error.
				stmt = Transaction.getConnection().prepareStatement("update WEBMENUDIALOG set SEQUENCENUMBER = ? where WEBMENUDIALOG_ID = ?");
				for (WebMenuDialog dialog : group.getAllMenuDialogs()) {
					stmt.setShort(1, dialog.getSequenceNumber());
					stmt.setLong(2, dialog.getID());
					stmt.executeUpdate();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			} finally {
				DbUtils.close(stmt);
			}
		}
	}
}
