package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.dal.DbUtils;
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

import org.springframework.stereotype.Repository;

/**
 * Delegate of EmployeeFunctionAuth (EMPLOYEEFUNCTIONAUTH), the authorization of an employee function for an order type.
 */
@Repository
public class PDEmployeeFunctionAuth extends PersistenceDelegate<EmployeeFunctionAuth> implements IPDEmployeeFunctionAuth {

	private static final String FIELDS = "EMPLOYEEFUNCTIONAUTH_ID,AUTHORIZATIONLEVEL,ORDERTYPE,EMPLOYEEFUNCTION_ID,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * An authorization is stored with its function, which the client saves after changing it while a rule dialog
	 * may have written it already, so its timestamp is not checked (as the function's is not).
	 */
	public PDEmployeeFunctionAuth() {
		CREATE = "insert into EMPLOYEEFUNCTIONAUTH (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update EMPLOYEEFUNCTIONAUTH set AUTHORIZATIONLEVEL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEEFUNCTIONAUTH_ID = ?";
		REMOVE = "delete from EMPLOYEEFUNCTIONAUTH where EMPLOYEEFUNCTIONAUTH_ID = ?";
		TABLENAME = "EMPLOYEEFUNCTIONAUTH";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMPLOYEEFUNCTIONAUTH where EMPLOYEEFUNCTIONAUTH_ID = ?";
	}

	/** the order type and the function are written once; a stored authorization changes only its level */
	@Override
	public long create(PreparedStatement stmt, EmployeeFunctionAuth o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "EMPLOYEEFUNCTIONAUTH");
		o.setID(id);
		stmt.setLong(1, id);
		stmt.setInt(2, o.getAuthorizationLevel());
		stmt.setInt(3, o.getOrderType());
		stmt.setObject(4, o.getEmployeeFunction() == null ? null : Long.valueOf(o.getEmployeeFunction().getID()), Types.NUMERIC);
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmployeeFunctionAuth o, long sysUserID) throws Exception {
		stmt.setInt(1, o.getAuthorizationLevel());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** the rules that a new function's authorization brings along are made with it */
	@Override
	protected void actionsAfterCreatePO(EmployeeFunctionAuth o) throws ServerArchipelException {
		if (o.getEmployeeFunctionAuthorizationsDef() != null) {
			for (EmployeeFunctionAuthDef def : o.getEmployeeFunctionAuthorizationsDef()) {
				def.setEmployeeFunctionAuth(o);
				genericCreate(def);
			}
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmployeeFunctionAuth o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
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
	public int readDataIntoObject(ResultSet rs, EmployeeFunctionAuth o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setAuthorizationLevel(rs.getInt(idx++));
		o.setOrderType(rs.getInt(idx++));
		long employeeFunctionID = rs.getLong(idx++);
		o.setEmployeeFunction(rs.wasNull() ? null : new EmployeeFunction(employeeFunctionID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<EmployeeFunctionAuth> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmployeeFunctionAuth> result = new ArrayList<EmployeeFunctionAuth>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from EMPLOYEEFUNCTIONAUTH"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by EMPLOYEEFUNCTIONAUTH_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmployeeFunctionAuth o = new EmployeeFunctionAuth();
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

	/** the selection criteria select by the employee function; other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("employeefunction"))
			return "EMPLOYEEFUNCTION_ID";
		return property;
	}
}
