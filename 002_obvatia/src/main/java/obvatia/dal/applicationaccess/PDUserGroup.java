/*
 * Maps user groups to rows of USERGROUP and back. One column list, FIELDS, drives the insert, the
 * load, getCollection and the workflow finder, and bind and readDataIntoObject walk it in the same
 * order. A new column must therefore go into FIELDS, the insert's parameter count, STORE, bind and
 * readDataIntoObject together. Yes/no flags are kept as 'Y'/'N' strings and the small numbers as
 * bytes. The business units of a group are a child list held by pdBusinessUnitPerUserGroup:
 * loadDetails reads them and the after-create and after-store hooks write them. The finders hand
 * failures to ExceptionHandlerServer and then give null.
 */
package obvatia.dal.applicationaccess;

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
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * The user groups: their rights, password rules and the business units their users work in.
 */
@Repository
public class PDUserGroup extends PersistenceDelegate<UserGroup> implements IPDUserGroup {
	/**
	 * Column order as the code reads and writes it: usergroup_id first, then the 26 group values,
	 * then systemuser_id and timestamp, 29 in all; getDBColumnByPropertyName also checks property
	 * names against it.
	 */
	private static final String FIELDS = "usergroup_id,groupname,description,remark,active,allowchngcustpaymentterm,allowcontractcoefficient,allowinvoiceperiodclosedate,authrightscontract,authrightspricelist,contactmanageractive,dashboard,dashboardclient,dashboarddepartment,dashboardwearer,disableexporttable,disableprinttable,enableleasebuyback,fullaccesssterilizationruns,invoicedtilldate,minpasswordlength,multipleloginallowed,passwordchangeallowed,passwordcomplexity,passwordrequired,settlementadjustments,singletask,systemuser_id,timestamp";

	/**
	 * Reads and writes the business units of a group, keyed by the group's ID.
	 */
	@Autowired
	private IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;

	public PDUserGroup() {
		TABLENAME = "USERGROUP";
		TABLE_FIELDS = FIELDS;
		// There are 29 placeholders, one per column of FIELDS; create binds the ID at 1 and bind
		// fills 2 to 29.
		CREATE = "insert into USERGROUP (" + FIELDS + ") values (" + getParams(29) + ")";
		// The 28 set columns follow bind's order from index 1, so store puts the group's ID at
		// index 29 for the where clause.
		STORE = "update USERGROUP set groupname = ?, description = ?, remark = ?, active = ?, allowchngcustpaymentterm = ?, allowcontractcoefficient = ?, allowinvoiceperiodclosedate = ?, authrightscontract = ?, authrightspricelist = ?, contactmanageractive = ?, dashboard = ?, dashboardclient = ?, dashboarddepartment = ?, dashboardwearer = ?, disableexporttable = ?, disableprinttable = ?, enableleasebuyback = ?, fullaccesssterilizationruns = ?, invoicedtilldate = ?, minpasswordlength = ?, multipleloginallowed = ?, passwordchangeallowed = ?, passwordcomplexity = ?, passwordrequired = ?, settlementadjustments = ?, singletask = ?, systemuser_id = ?, timestamp = ? where usergroup_id = ?";
		LOAD = "select " + FIELDS + " from USERGROUP where usergroup_id = ?";
		REMOVE = "delete from USERGROUP where usergroup_id = ?";
		// Locks the row with for update and reads the user and time of its last change.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from USERGROUP where usergroup_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, UserGroup obj, long sysUserID) throws SQLException {
		// The order must match the columns of FIELDS after usergroup_id; each flag is written as
		// 'Y' or 'N', so a flag column never receives null from here.
		stmt.setString(idx++, obj.getGroupName());
		stmt.setString(idx++, obj.getDescription());
		stmt.setString(idx++, obj.getRemark());
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setString(idx++, obj.isAllowChngCustPaymentTerm() ? "Y" : "N");
		stmt.setString(idx++, obj.isAllowContractCoefficient() ? "Y" : "N");
		stmt.setString(idx++, obj.isAllowInvoicePeriodCloseDate() ? "Y" : "N");
		stmt.setString(idx++, obj.isAuthRightsContract() ? "Y" : "N");
		stmt.setString(idx++, obj.isAuthRightsPricelist() ? "Y" : "N");
		stmt.setString(idx++, obj.isContactManagerActive() ? "Y" : "N");
		// Dashboard values go in as single bytes and are read back with getByte.
		stmt.setByte(idx++, obj.getDashboard());
		stmt.setByte(idx++, obj.getDashboardClient());
		stmt.setByte(idx++, obj.getDashboardDepartment());
		stmt.setByte(idx++, obj.getDashboardWearer());
		stmt.setString(idx++, obj.isDisableExportTable() ? "Y" : "N");
		stmt.setString(idx++, obj.isDisablePrintTable() ? "Y" : "N");
		stmt.setString(idx++, obj.isEnableLeaseBuyBack() ? "Y" : "N");
		stmt.setString(idx++, obj.isFullAccessSterilizationRuns() ? "Y" : "N");
		stmt.setString(idx++, obj.isInvoicedTillDate() ? "Y" : "N");
		stmt.setByte(idx++, obj.getMinPasswordLength());
		stmt.setString(idx++, obj.isMultipleLoginAllowed() ? "Y" : "N");
		stmt.setString(idx++, obj.isPasswordChangeAllowed() ? "Y" : "N");
		stmt.setByte(idx++, obj.getPasswordComplexity());
		stmt.setString(idx++, obj.isPasswordRequired() ? "Y" : "N");
		stmt.setString(idx++, obj.isSettlementAdjustments() ? "Y" : "N");
		stmt.setString(idx++, obj.isSingleTask() ? "Y" : "N");
		// The last two columns record who made this write and when, taken from the caller's user
		// ID and the clock, not from the object.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Returns the index after timestamp: starting from 1 this is 29, starting from 2 it is 30.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UserGroup obj, int idx) throws SQLException {
		// Reads from idx on in FIELDS order; with idx 1 the ID is column 1, the timestamp is
		// column 29, and 30 is returned.
		obj.setID(rs.getLong(idx++));
		obj.setGroupName(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setRemark(rs.getString(idx++));
		// Any value other than 'Y', including null, reads as false.
		obj.setActive("Y".equals(rs.getString(idx++)));
		obj.setAllowChngCustPaymentTerm("Y".equals(rs.getString(idx++)));
		obj.setAllowContractCoefficient("Y".equals(rs.getString(idx++)));
		obj.setAllowInvoicePeriodCloseDate("Y".equals(rs.getString(idx++)));
		obj.setAuthRightsContract("Y".equals(rs.getString(idx++)));
		obj.setAuthRightsPricelist("Y".equals(rs.getString(idx++)));
		obj.setContactManagerActive("Y".equals(rs.getString(idx++)));
		// getByte gives 0 for a SQL NULL.
		obj.setDashboard(rs.getByte(idx++));
		obj.setDashboardClient(rs.getByte(idx++));
		obj.setDashboardDepartment(rs.getByte(idx++));
		obj.setDashboardWearer(rs.getByte(idx++));
		obj.setDisableExportTable("Y".equals(rs.getString(idx++)));
		obj.setDisablePrintTable("Y".equals(rs.getString(idx++)));
		obj.setEnableLeaseBuyBack("Y".equals(rs.getString(idx++)));
		obj.setFullAccessSterilizationRuns("Y".equals(rs.getString(idx++)));
		obj.setInvoicedTillDate("Y".equals(rs.getString(idx++)));
		obj.setMinPasswordLength(rs.getByte(idx++));
		obj.setMultipleLoginAllowed("Y".equals(rs.getString(idx++)));
		obj.setPasswordChangeAllowed("Y".equals(rs.getString(idx++)));
		obj.setPasswordComplexity(rs.getByte(idx++));
		obj.setPasswordRequired("Y".equals(rs.getString(idx++)));
		obj.setSettlementAdjustments("Y".equals(rs.getString(idx++)));
		obj.setSingleTask("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, UserGroup obj, long sysUserID) throws Exception {
		// The new ID is fetched before binding and is what create returns for the object.
		long id = getTableNextID(Transaction.getConnection(), "USERGROUP");
		stmt.setLong(1, id);
		// bind fills parameters 2 to 29, after the ID at 1.
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UserGroup obj, long sysUserID) throws Exception {
		// bind starts at 1 because STORE has no leading ID; it returns 29, the where parameter.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means the group is gone; the SQLException carries NO_DATA_FOUND for the
		// exception handler.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UserGroup obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row is reported as NO_DATA_FOUND rather than leaving the object unchanged.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Only the result set is closed here; the statement comes from the caller.
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<UserGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// getSQLWhere turns the criteria into a condition, or null when there is none; the '0
			// = 0' lets the query append it with "and" either way.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from USERGROUP where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by groupname");
			// Values are bound only when there is a condition to bind them to.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<UserGroup> result = new ArrayList<UserGroup>();
			while (rs.next()) {
				UserGroup obj = new UserGroup();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// On failure the handler is called and the caller gets null, not an empty list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UserGroup> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters bind by position, the first vararg to placeholder 1; setObject chooses
			// the SQL type from the Java type, so a boxed long goes as a long.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<UserGroup> result = new ArrayList<UserGroup>();
			while (rs.next()) {
				UserGroup obj = new UserGroup();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** loads the business units of the user group */
	@Override
	public void loadDetails(UserGroup obj) throws ServerArchipelException {
		// Replaces the group's business unit list with what is stored for its ID.
		obj.setAllBusinessUnits(pdBusinessUnitPerUserGroup.loadAll(obj.getID()));
	}

	@Override
	protected void actionsAfterCreatePO(UserGroup obj) throws ServerArchipelException {
		// Creation saves the business units the same way as a change does.
		actionsAfterStorePO(obj);
	}

	/** stores the business units of the user group, when they were loaded */
	@SuppressWarnings("unchecked")
	@Override
	protected void actionsAfterStorePO(UserGroup obj) throws ServerArchipelException {
		// A null list means the units were never loaded, so the stored ones are left as they are;
		// an empty list is still passed on to storeAll.
		if (obj.getAllBusinessUnits() != null)
			pdBusinessUnitPerUserGroup.storeAll(obj.getID(), obj.getAllBusinessUnits());
	}

	/** @return the active user groups with a business unit of the plant */
	@Override
	public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException {
		// The exists test keeps each group once, however many of its business units belong to the
		// plant; inactive groups are left out.
		return select("select " + getTableFields("ug") + " from USERGROUP ug where ug.active = 'Y' and exists (select 1 "
				+ "from BUSINESSUNITSPERUSERGROUP bug, BUSINESSUNIT bu where bug.usergroup_id = ug.usergroup_id "
				+ "and bu.businessunit_id = bug.businessunit_id and bu.plant_id = ?) order by ug.groupname", plantID);
	}

	/** @return the active user groups, which the steps of a workflow can be assigned to */
	@Override
	public ArrayList<UserGroup> getUserGroupsForWorkflow() throws ServerArchipelException {
		// Only groups with active = 'Y' are listed, ordered by name.
		return select("select " + FIELDS + " from USERGROUP where active = 'Y' order by groupname");
	}

	/** @return whether the group of the user may change the invoiced-till date */
	@Override
	public boolean isUserGroupAllowInvoicedTill(long systemUserID) throws ServerArchipelException {
		// The user reaches one group through SYSTEMUSER.usergroup_id, so at most one row is
		// expected; only the first is read.
		ArrayList<UserGroup> groups = select("select " + getTableFields("ug") + " from USERGROUP ug, SYSTEMUSER su "
				+ "where su.usergroup_id = ug.usergroup_id and su.systemuser_id = ?", systemUserID);
		// A failed select (null), no row (unknown user or group) and a group without the flag all
		// give false.
		return groups != null && !groups.isEmpty() && groups.get(0).isInvoicedTillDate();
	}

	/**
	 * @param property a property of the user group (id, groupName, description, active) or a
	 *            column of USERGROUP
	 * @return the column of USERGROUP, qualified with the table
	 */
	public static String getDBColumnByPropertyName(String property) {
		// The four named properties map directly; for example, 'groupName' gives
		// USERGROUP.GROUPNAME.
		if (property.equals("id"))
			return "USERGROUP.USERGROUP_ID";
		if (property.equals("groupName"))
			return "USERGROUP.GROUPNAME";
		if (property.equals("description"))
			return "USERGROUP.DESCRIPTION";
		if (property.equals("active"))
			return "USERGROUP.ACTIVE";
		// Any other name passes only as a whole column of FIELDS, compared in lower case and
		// padded with commas, so 'password' can't match inside 'passwordrequired'; for example,
		// 'minPasswordLength' gives USERGROUP.MINPASSWORDLENGTH.
		if (("," + FIELDS + ",").contains("," + property.toLowerCase() + ","))
			return "USERGROUP." + property.toUpperCase();
		// A name matching neither is refused; a null property fails earlier, at the first equals
		// call, with a NullPointerException.
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		return getDBColumnByPropertyName(property);
	}
}
