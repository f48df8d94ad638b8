package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of EmployeeFunctionAuth (EMPLOYEEFUNCTIONAUTH).
 */
@Repository
public class PDEmployeeFunctionAuth extends PersistenceDelegate<EmployeeFunctionAuth> implements IPDEmployeeFunctionAuth {

	private static final String FIELDS = "EMPLOYEEFUNCTIONAUTH_ID,AUTHORIZATIONLEVEL,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmployeeFunctionAuth() {
		CREATE = "insert into EMPLOYEEFUNCTIONAUTH (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update EMPLOYEEFUNCTIONAUTH set AUTHORIZATIONLEVEL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEEFUNCTIONAUTH_ID = ?";
		REMOVE = "delete from EMPLOYEEFUNCTIONAUTH where EMPLOYEEFUNCTIONAUTH_ID = ?";
		TABLENAME = "EMPLOYEEFUNCTIONAUTH";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMPLOYEEFUNCTIONAUTH where EMPLOYEEFUNCTIONAUTH_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONAUTH where EMPLOYEEFUNCTIONAUTH_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, EmployeeFunctionAuth o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "EMPLOYEEFUNCTIONAUTH");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmployeeFunctionAuth o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmployeeFunctionAuth o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getAuthorizationLevel());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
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
