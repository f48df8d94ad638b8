/*
 * Maps authorization rule definitions to rows of EMPLOYEEFUNCTIONAUTHDEF. Each rule optionally
 * points to an EmployeeFunctionAuth. create takes a new key, binds it first and the values after
 * it, and store binds the same values with the key last. After a rule is created, its detail rows
 * are created with the rule's new key. Before a rule is removed, its detail rows are deleted by
 * key, so removing a rule here also removes its details. Collections are sorted by key and can be
 * filtered by the parent authorization.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of EmployeeFunctionAuthDef (EMPLOYEEFUNCTIONAUTHDEF).
 */
@Repository
public class PDEmployeeFunctionAuthDef extends PersistenceDelegate<EmployeeFunctionAuthDef> implements IPDEmployeeFunctionAuthDef {

	/**
	 * The column order here is the order readDataIntoObject reads and CREATE binds: the key first,
	 * then bindValues' order.
	 */
	private static final String FIELDS = "EMPLOYEEFUNCTIONAUTHDEF_ID,EMPLOYEEFUNCTIONAUTH_ID,ORDERPRIORITYCATEGORY,PERIODDEFINITION,AUTHORIZATIONTYPE,STARTDATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmployeeFunctionAuthDef() {
		// The 8 matches the eight columns of FIELDS.
		CREATE = "insert into EMPLOYEEFUNCTIONAUTHDEF (" + FIELDS + ") values (" + getParams(8) + ")";
		// STORE also rewrites EMPLOYEEFUNCTIONAUTH_ID, so storing can link a rule to another
		// authorization; the key comes last.
		STORE = "update EMPLOYEEFUNCTIONAUTHDEF set EMPLOYEEFUNCTIONAUTH_ID = ?, ORDERPRIORITYCATEGORY = ?, PERIODDEFINITION = ?, AUTHORIZATIONTYPE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEEFUNCTIONAUTHDEF_ID = ?";
		REMOVE = "delete from EMPLOYEEFUNCTIONAUTHDEF where EMPLOYEEFUNCTIONAUTHDEF_ID = ?";
		TABLENAME = "EMPLOYEEFUNCTIONAUTHDEF";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMPLOYEEFUNCTIONAUTHDEF where EMPLOYEEFUNCTIONAUTHDEF_ID = ?";
		// The for update clause locks the rule's row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONAUTHDEF where EMPLOYEEFUNCTIONAUTHDEF_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, EmployeeFunctionAuthDef o, long sysUserID) throws Exception {
		// The key must be on the rule before actionsAfterCreatePO runs, since that step hands
		// o.getID() to each detail.
		long id = getTableNextID(Transaction.getConnection(), "EMPLOYEEFUNCTIONAUTHDEF");
		o.setID(id);
		stmt.setLong(1, id);
		// From 2, bindValues fills 2 authorization, 3 priority category, 4 period, 5 type, 6 start
		// date, 7 user and 8 timestamp.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmployeeFunctionAuthDef o, long sysUserID) throws Exception {
		// Here bindValues fills 1 to 7 and returns 8, the key placeholder.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no row has this key; it is raised with NO_DATA_FOUND as the
		// vendor code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmployeeFunctionAuthDef o, long sysUserID) throws SQLException {
		// A rule without a parent authorization writes NULL, and readDataIntoObject then leaves
		// its parent unset.
		if (o.getEmployeeFunctionAuth() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getEmployeeFunctionAuth().getID());
		}
		stmt.setInt(idx++, o.getOrderPriorityCategory());
		stmt.setInt(idx++, o.getPeriodDefinition());
		stmt.setInt(idx++, o.getAuthorizationType());
		// The start date is converted through its millisecond value, so its time of day is kept.
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setLong(idx++, sysUserID);
		// Each write stamps the row with the server's current time.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the budget per currency of a new rule is made with it */
	@Override
	protected void actionsAfterCreatePO(EmployeeFunctionAuthDef o) throws ServerArchipelException {
		// A null list means the new rule has no details. Each detail gets the rule's key before
		// genericCreate, so its row points at this rule.
		if (o.getEmployeeFunctionAuthDefDetList() != null) {
			for (EmployeeFunctionAuthDefDet det : o.getEmployeeFunctionAuthDefDetList()) {
				det.setEmployeeFunctionAuthDefID(o.getID());
				genericCreate(det);
			}
		}
	}

	/** the budget of a rule goes with it */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// This runs with the rule's key before the rule's own row is deleted.
		SqlHelper.execute("delete from EMPLOYEEFUNCTIONAUTHDEFDET where EMPLOYEEFUNCTIONAUTHDEF_ID = ?", id);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmployeeFunctionAuthDef o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// With no row for the key, no field of the rule is changed before the failure.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, EmployeeFunctionAuthDef o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long employeeFunctionAuthID = rs.getLong(idx++);
		// The parent becomes an object holding only its ID. A NULL column leaves the field
		// untouched rather than setting it to null.
		if (!rs.wasNull()) {
			o.setEmployeeFunctionAuth(new EmployeeFunctionAuth());
			o.getEmployeeFunctionAuth().setID(employeeFunctionAuthID);
		}
		o.setOrderPriorityCategory(rs.getInt(idx++));
		o.setPeriodDefinition(rs.getInt(idx++));
		o.setAuthorizationType(rs.getInt(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<EmployeeFunctionAuthDef> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmployeeFunctionAuthDef> result = new ArrayList<EmployeeFunctionAuthDef>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Sorted by key, so rules come back in creation order of their keys.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from EMPLOYEEFUNCTIONAUTHDEF"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by EMPLOYEEFUNCTIONAUTHDEF_ID");
			// Variables are bound only when the criteria produced a where clause.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row becomes a new rule with a bare parent; its detail list is not filled
				// here.
				EmployeeFunctionAuthDef o = new EmployeeFunctionAuthDef();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Exceptions go to ExceptionHandlerServer.handle; if it returns, the rules read so far
			// are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria select by the authorization rule; other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// The match is exact and lowercase: "employeefunctionauth" maps to the foreign key, while
		// "employeeFunctionAuth" would be used as a column unchanged.
		if (property.equals("employeefunctionauth"))
			return "EMPLOYEEFUNCTIONAUTH_ID";
		return property;
	}
}
