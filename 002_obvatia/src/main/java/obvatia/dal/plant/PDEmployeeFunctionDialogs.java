/*
 * Maps rows of EMPLOYEEFUNCTIONDIALOG to EmployeeFunctionDialogs objects and back over JDBC. The
 * constructor fills the SQL texts inherited from PersistenceDelegate. create and store both bind
 * their parameters through bindValues: create puts the new ID first and the values from parameter
 * 2 on, while store binds the values from parameter 1 and the ID last for its where clause.
 * loadInfo and getCollection both read rows through readDataIntoObject, which follows the column
 * order of FIELDS.
 */
package obvatia.dal.plant;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.EmployeeFunctionDialogs;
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
 * Delegate of EmployeeFunctionDialogs (EMPLOYEEFUNCTIONDIALOG).
 */
@Repository
public class PDEmployeeFunctionDialogs extends PersistenceDelegate<EmployeeFunctionDialogs> implements IPDEmployeeFunctionDialogs {

	/**
	 * The order here is the order in which readDataIntoObject reads and CREATE is bound, so a new
	 * column must be added in all three places.
	 */
	private static final String FIELDS = "EMPLOYEEFUNCTIONDIALOG_ID,EMPLOYEEFUNCTION_ID,SELECTABLE,DIALOG_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDEmployeeFunctionDialogs() {
		// Six placeholders, one for each column of FIELDS.
		CREATE = "insert into EMPLOYEEFUNCTIONDIALOG (" + FIELDS + ") values (" + getParams(6) + ")";
		// The SET list follows the order of bindValues, and the ID comes last because store binds
		// it after the values.
		STORE = "update EMPLOYEEFUNCTIONDIALOG set EMPLOYEEFUNCTION_ID = ?, SELECTABLE = ?, DIALOG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMPLOYEEFUNCTIONDIALOG_ID = ?";
		REMOVE = "delete from EMPLOYEEFUNCTIONDIALOG where EMPLOYEEFUNCTIONDIALOG_ID = ?";
		TABLENAME = "EMPLOYEEFUNCTIONDIALOG";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from EMPLOYEEFUNCTIONDIALOG where EMPLOYEEFUNCTIONDIALOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from EMPLOYEEFUNCTIONDIALOG where EMPLOYEEFUNCTIONDIALOG_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, EmployeeFunctionDialogs o, long sysUserID) throws Exception {
		// The new key comes from getTableNextID before the insert and is set on the object, so the
		// object carries its key after create.
		long id = getTableNextID(Transaction.getConnection(), "EMPLOYEEFUNCTIONDIALOG");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Fills parameters 2 to 6 in this order: employee function, selectable, dialog, user,
		// timestamp.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmployeeFunctionDialogs o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// If no row was updated, the ID is unknown, and this is reported as an SQLException with
		// the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, EmployeeFunctionDialogs o, long sysUserID) throws SQLException {
		// A missing reference is written as SQL NULL, which readDataIntoObject reads back as null.
		if (o.getEmployeeFunction() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getEmployeeFunction().getID());
		}
		// Booleans are stored as 'Y' or 'N'.
		stmt.setString(idx++, o.isSelectable() ? "Y" : "N");
		if (o.getDialogs() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDialogs().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp written is the current time, not the object's own timestamp, and the
		// object is not updated with it here.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// Starting from idx 1, the method returns 6, which is the slot for the ID in STORE.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmployeeFunctionDialogs o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, EmployeeFunctionDialogs o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// getLong returns 0 for NULL, so wasNull is what tells a missing reference apart from ID
		// 0.
		long employeeFunctionID = rs.getLong(idx++);
		o.setEmployeeFunction(rs.wasNull() ? null : new EmployeeFunction(employeeFunctionID));
		// Any value other than "Y", NULL included, reads as false.
		o.setSelectable("Y".equals(rs.getString(idx++)));
		long dialogsID = rs.getLong(idx++);
		o.setDialogs(rs.wasNull() ? null : new Dialogs(dialogsID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<EmployeeFunctionDialogs> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<EmployeeFunctionDialogs> result = new ArrayList<EmployeeFunctionDialogs>();
		try {
			// A null result means there are no conditions, so the query gets no where clause.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from EMPLOYEEFUNCTIONDIALOG"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by EMPLOYEEFUNCTIONDIALOG_ID");
			if (sqlWhere != null) {
				// Variables are bound only when a where clause exists, so the placeholders match
				// the SQL text.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				EmployeeFunctionDialogs o = new EmployeeFunctionDialogs();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns without throwing, the rows read before the failure are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		// Property names are used unchanged as column names, so the criteria must name columns
		// such as SELECTABLE.
		return property;
	}
}
