/*
 * Reads and writes the WEBUSERDIALOG rows that link a web user to a web menu dialog, as a child
 * persistence delegate whose parent is the web user. The constructor hands the insert, update and
 * delete statements to the base class, which prepares them and calls create, store and loadInfo.
 * create and store share bindValues for the value columns, and every read goes through
 * readDataIntoObject in the column order of FIELDS. Further methods answer the web portal's menu
 * questions with their own queries: which dialogs a user has, which of them the plant's licence
 * holds, and the active menu groups with their dialogs.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.dto.customer.DTOWebUserDialog;
import obvatia.dal.DbUtils;
import obvatia.dal.IPDPOChild;
import obvatia.dal.PDPOChild;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Delegate of WebUserDialog (WEBUSERDIALOG).
 */
@Repository
public class PDWebUserDialog extends PDPOChild<WebUserDialog> implements IPDWebUserDialog {

	/**
	 * Column order shared by the insert, the load and every select here; readDataIntoObject reads
	 * in this order and create binds in it, so a column added or moved must change all three.
	 */
	private static final String FIELDS = "WEBUSERDIALOG_ID,WEBUSER_ID,WEBMENUDIALOG_ID,REPORTLAYOUTPARAMETER,SYSTEMUSER_ID,TIMESTAMP";

	public PDWebUserDialog() {
		// The insert names the six columns of FIELDS, which create fills as ID, parent, then the
		// four bindValues columns; the update leaves WEBUSER_ID out, so store never moves a dialog
		// to another web user.
		super("insert into WEBUSERDIALOG (" + FIELDS + ") values (" + getParams(6) + ")",
				"update WEBUSERDIALOG set WEBMENUDIALOG_ID = ?, REPORTLAYOUTPARAMETER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSERDIALOG_ID = ?",
				"delete from WEBUSERDIALOG where WEBUSERDIALOG_ID = ?");
		TABLENAME = "WEBUSERDIALOG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEBUSERDIALOG where WEBUSERDIALOG_ID = ?";
		// Locks the row and reads its last changer and change time within the current transaction.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBUSERDIALOG where WEBUSERDIALOG_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WebUserDialog o, long sysUserID) throws Exception {
		// The new ID comes from getTableNextID on the transaction's connection, and is both set on
		// the object and returned.
		long id = getTableNextID(Transaction.getConnection(), "WEBUSERDIALOG");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		// Binding trace: ID at 1, parent at 2, then bindValues fills 3 menu dialog, 4 report
		// layout parameter, 5 user, 6 timestamp and returns 7, one past the insert's six
		// placeholders.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WebUserDialog o, long sysUserID) throws Exception {
		// bindValues fills placeholders 1 to 4 and returns 5, the index of WEBUSERDIALOG_ID in the
		// update's where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row with this ID exists any more, which is reported as
		// NO_DATA_FOUND rather than passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WebUserDialog o, long sysUserID) throws SQLException {
		if (o.getWebMenuDialog() == null) {
			// A dialog without a menu dialog writes NULL, which readDataIntoObject reads back as a
			// null reference.
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWebMenuDialog().getID());
		}
		stmt.setString(idx++, o.getReportLayoutParameter());
		stmt.setLong(idx++, sysUserID);
		// The change time is the server clock at binding, not a value held by the object.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebUserDialog o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// Only the first row is read; no row at all raises NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WebUserDialog o, int idx) throws SQLException {
		// From idx 1 this reads the six columns of FIELDS and returns 7, so a caller reading a
		// wider row can continue from the returned index.
		o.setID(rs.getLong(idx++));
		long webUserID = rs.getLong(idx++);
		// getLong gives 0 for SQL NULL, so wasNull tells a missing web user apart from ID 0 and
		// leaves the reference null.
		o.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		long webMenuDialogID = rs.getLong(idx++);
		o.setWebMenuDialog(rs.wasNull() ? null : new WebMenuDialog(webMenuDialogID));
		o.setReportLayoutParameter(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent is the web user, so a dialog must hold one before it is created.
		return ((WebUserDialog) po).getWebUser().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "WebUserDialog " + po.getID();
	}

	@Override
	public ArrayList<WebUserDialog> loadAll(long parentID) throws ServerArchipelException {
		// Every dialog of one web user, in ID order.
		return select("select " + FIELDS + " from WEBUSERDIALOG where WEBUSER_ID = ? order by WEBUSERDIALOG_ID", parentID);
	}

	@Override
	public ArrayList<WebUserDialog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebUserDialog> result = new ArrayList<WebUserDialog>();
		try {
			// When getSQLWhere gives null the statement has no where clause and nothing is bound;
			// otherwise doBindVariables fills the criteria's placeholders.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEBUSERDIALOG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEBUSERDIALOG_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebUserDialog o = new WebUserDialog();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Any failure goes to ExceptionHandlerServer.handle; if it returns, the rows read so
			// far are returned.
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
	private ArrayList<WebUserDialog> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebUserDialog> result = new ArrayList<WebUserDialog>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind in order from placeholder 1 through setObject, so each must be a
				// type the driver can bind as it is.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WebUserDialog o = new WebUserDialog();
				readDataIntoObject(rs, o, 1);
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
	public void addDialogToWebUsers(long id, long wmdID, boolean allWebUsers) throws ServerArchipelException {
		// the menu dialog goes to all web users, or to those who have a dialog of its group (id), unless they have it already
		PreparedStatement stmt = null;
		try {
			// One insert-select adds a row per matching web user, each with a sequence ID, the
			// menu dialog, the current user and the time; REPORTLAYOUTPARAMETER is left out of the
			// column list.
			stmt = Transaction.getConnection().prepareStatement("insert into WEBUSERDIALOG (WEBUSERDIALOG_ID, WEBUSER_ID, WEBMENUDIALOG_ID, SYSTEMUSER_ID, TIMESTAMP)"
					+ " select SEQ_WEBUSERDIALOG.NEXTVAL, W.WEBUSER_ID, ?, ?, ? from WEBUSER W where (? = 'Y' or exists (select 1 from WEBUSERDIALOG D, WEBMENUDIALOG M"
					+ " where D.WEBUSER_ID = W.WEBUSER_ID and D.WEBMENUDIALOG_ID = M.WEBMENUDIALOG_ID and M.WEBMENUGROUP_ID = ?))"
					+ " and not exists (select 1 from WEBUSERDIALOG D where D.WEBUSER_ID = W.WEBUSER_ID and D.WEBMENUDIALOG_ID = ?)");
			// Bind order: 1 menu dialog, 2 user, 3 time, 4 the Y/N flag, 5 the group ID for the
			// exists test, 6 the menu dialog again for the not-exists test. With allWebUsers true
			// the flag compares 'Y' = 'Y' and the group test is skipped, so every web user lacking
			// the dialog gets it; a second call adds nothing.
			int idx = 1;
			stmt.setLong(idx++, wmdID);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setString(idx++, allWebUsers ? "Y" : "N");
			stmt.setLong(idx++, id);
			stmt.setLong(idx++, wmdID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void deleteWebUserDialog(long webUserID, long webMenuDialogID) throws ServerArchipelException {
		// Removes the rows of this web user and menu dialog pair through the base class's
		// removeRecords.
		removeRecords("WEBUSERDIALOG", "WEBUSER_ID", webUserID, "WEBMENUDIALOG_ID", webMenuDialogID);
	}

	@Override
	public boolean existsNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException {
		// one of the web user's active web dialogs is not in the licence of the web user's plant
		long plantID = webUserPlantID(webUser);
		// The plant is found once, then the loop stops at the first dialog code the licence does
		// not hold; a user without active dialogs gives false.
		ApplicationAccessService service = Main.getBean(ApplicationAccessService.class);
		for (Object[] row : webUserDialogs(webUser)) {
			if (!service.isWorkflowDialogLicensedForPlant((String) row[1], plantID)) {
				return true;
			}
		}
		return false;
	}

	/** the web user's active web dialogs that the licence of the web user's plant holds, in their menu's order */
	@Override
	public ArrayList getAllLicensedWebDialogs(WEBUser webUser) throws ServerArchipelException {
		long plantID = webUserPlantID(webUser);
		ApplicationAccessService service = Main.getBean(ApplicationAccessService.class);
		IPDWebMenuDialog pdWebMenuDialog = Main.getBean(IPDWebMenuDialog.class);
		ArrayList<WebMenuDialog> result = new ArrayList<WebMenuDialog>();
		for (Object[] row : webUserDialogs(webUser)) {
			if (service.isWorkflowDialogLicensedForPlant((String) row[1], plantID)) {
				// The ID column is read through Number, so whichever numeric type the driver
				// returns yields its long value; each licensed dialog is then loaded with its own
				// query.
				WebMenuDialog dialog = new WebMenuDialog(((Number) row[0]).longValue());
				pdWebMenuDialog.load(dialog);
				result.add(dialog);
			}
		}
		return result;
	}

	/** @return the web menu dialog ID and the dialog code of each active web dialog of the web user */
	private List<Object[]> webUserDialogs(WEBUser webUser) throws ServerArchipelException {
		// The left join keeps dialogs without a menu group, whose group columns are null, and NVL
		// counts a null ACTIVE as active. Ordering by group sequence, then group ID, then dialog
		// sequence and ID keeps each group's dialogs together in a stable menu order.
		return SqlHelper.rows("select WMD.WEBMENUDIALOG_ID, D.CODE from WEBUSERDIALOG WUD join WEBMENUDIALOG WMD on WMD.WEBMENUDIALOG_ID = WUD.WEBMENUDIALOG_ID "
				+ "join DIALOGS D on D.DIALOG_ID = WMD.DIALOG_ID left join WEBMENUGROUP G on G.WEBMENUGROUP_ID = WMD.WEBMENUGROUP_ID "
				+ "where WUD.WEBUSER_ID = ? and NVL(WMD.ACTIVE, 'Y') = 'Y' "
				+ "order by G.SEQUENCENUMBER, WMD.WEBMENUGROUP_ID, WMD.SEQUENCENUMBER, WMD.WEBMENUDIALOG_ID", webUser.getID());
	}

	private static long webUserPlantID(WEBUser webUser) throws ServerArchipelException {
		// The plant on the object is used when present; otherwise the user's PLANT_ID is queried,
		// so a user object held without its plant still finds one.
		return webUser.getPlant() != null ? webUser.getPlant().getID()
				: SqlHelper.queryLong(-1, "select PLANT_ID from WEBUSER where WEBUSER_ID = ?", webUser.getID());
	}

	@Override
	public ArrayList getAllWebDialogs(long webUserID) throws ServerArchipelException {
		// the web user's dialogs, as the client's table of them reads them
		ArrayList<DTOWebUserDialog> result = new ArrayList<DTOWebUserDialog>();
		// Menu dialog details are loaded one by one; a row whose menu dialog is null goes into the
		// result without them.
		for (WebUserDialog wud : loadAll(webUserID)) {
			if (wud.getWebMenuDialog() != null) {
				genericLoadInfo(wud.getWebMenuDialog());
			}
			result.add(new DTOWebUserDialog(wud.getID(), wud.getWebUser(), wud.getWebMenuDialog(), wud.getReportLayoutParameter(), wud.getSystemUserID(),
					wud.getTimestamp()));
		}
		return result;
	}

	@Override
	public List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException {
		// -1 turns off the web user filter in menuGroups, so all active groups and dialogs come
		// back.
		return menuGroups(-1);
	}

	@Override
	public ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException {
		return menuGroups(webUserID);
	}

	@Override
	public ArrayList<DTOWebUserPerDialog> getWebUsersPerWebDialog(long webMenuDialogID, boolean onlyActive) throws ServerArchipelException {
		// the web users (login name, and the name of their first customer) who have the web dialog; only the active ones when asked
		ArrayList<DTOWebUserPerDialog> result = new ArrayList<DTOWebUserPerDialog>();
		// min(C.NAME) picks the smallest customer name of each user, or null when the user has no
		// customer. The second parameter 'N' makes the active test true for every user; 'Y' keeps
		// only users whose ACTIVE is 'Y' or null.
		for (Object[] row : SqlHelper.rows("select WU.LOGINNAME, (select min(C.NAME) from WEBUSERCUSTOMER WUC join CUSTOMER C on C.CUSTOMER_ID = WUC.CUSTOMER_ID "
				+ "where WUC.WEBUSER_ID = WU.WEBUSER_ID) from WEBUSERDIALOG WUD join WEBUSER WU on WU.WEBUSER_ID = WUD.WEBUSER_ID "
				+ "where WUD.WEBMENUDIALOG_ID = ? and (? = 'N' or NVL(WU.ACTIVE, 'Y') = 'Y') order by WU.LOGINNAME", webMenuDialogID, onlyActive ? "Y" : "N")) {
			result.add(new DTOWebUserPerDialog((String) row[0], (String) row[1]));
		}
		return result;
	}

	@Override
	public WebUserDialog loadWebUserDialog(WebUserDialog wud) throws ServerArchipelException {
		// the web user's dialog of the web user and menu dialog of wud, or null
		ArrayList<WebUserDialog> found = select("select " + FIELDS + " from WEBUSERDIALOG where WEBUSER_ID = ? and WEBMENUDIALOG_ID = ?",
				wud.getWebUser().getID(), wud.getWebMenuDialog().getID());
		// Both the web user and the menu dialog of wud must be set; the statement has no order by,
		// and an empty result gives null.
		return found.isEmpty() ? null : found.get(0);
	}

	@Override
	public void updateWebUserDialog(WebUserDialog wud) throws ServerArchipelException {
		// the report layout parameter of the web user's dialog
		PreparedStatement stmt = null;
		try {
			// The row is found by its web user and menu dialog pair, not by its ID, so wud needs
			// no ID; unlike store, an update that touches no row raises nothing.
			stmt = Transaction.getConnection().prepareStatement("update WEBUSERDIALOG set REPORTLAYOUTPARAMETER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
					+ " where WEBUSER_ID = ? and WEBMENUDIALOG_ID = ?");
			stmt.setString(1, wud.getReportLayoutParameter());
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, wud.getWebUser().getID());
			stmt.setLong(5, wud.getWebMenuDialog().getID());
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * @return the active menu groups, in their order, with their active dialogs in their order: those of the web user, or all
	 *         when webUserID is -1
	 */
	private ArrayList<WebMenuGroup> menuGroups(long webUserID) throws ServerArchipelException {
		ArrayList<WebMenuGroup> groups = new ArrayList<WebMenuGroup>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Both placeholders get webUserID: -1 makes the first test true and lists every active
			// dialog, any other value keeps only the dialogs this user has. Here ACTIVE must be
			// exactly 'Y', so a group or dialog with a null ACTIVE is left out.
			stmt = Transaction.getConnection().prepareStatement("select G.WEBMENUGROUP_ID, M.WEBMENUDIALOG_ID from WEBMENUGROUP G, WEBMENUDIALOG M"
					+ " where M.WEBMENUGROUP_ID = G.WEBMENUGROUP_ID and G.ACTIVE = 'Y' and M.ACTIVE = 'Y'"
					+ " and (? = -1 or exists (select 1 from WEBUSERDIALOG D where D.WEBMENUDIALOG_ID = M.WEBMENUDIALOG_ID and D.WEBUSER_ID = ?))"
					+ " order by G.SEQUENCENUMBER, G.WEBMENUGROUP_ID, M.SEQUENCENUMBER");
			stmt.setLong(1, webUserID);
			stmt.setLong(2, webUserID);
			rs = stmt.executeQuery();
			WebMenuGroup group = null;
			while (rs.next()) {
				// The order by puts each group's rows next to each other, so a new group starts
				// only when the group ID changes. Example: rows (5,10), (5,11), (7,12) give group
				// 5 with dialogs 10 and 11, then group 7 with dialog 12.
				if (group == null || group.getID() != rs.getLong(1)) {
					group = new WebMenuGroup(rs.getLong(1));
					group.setAllMenuDialogs(new ArrayList<WebMenuDialog>());
					groups.add(group);
				}
				group.getAllMenuDialogs().add(new WebMenuDialog(rs.getLong(2)));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Details are loaded only after the result set and statement are closed, with one load per
		// group and per dialog.
		for (WebMenuGroup group : groups) {
			genericLoadInfo(group);
			for (WebMenuDialog dialog : group.getAllMenuDialogs()) {
				genericLoadInfo(dialog);
			}
		}
		return groups;
	}
}
