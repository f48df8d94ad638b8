/*
 * Stores EmployeeTurnoverGroup objects, each linking one employee to one turnover group, as rows
 * of EMPLOYEETURNOVERGROUP. The constructor sets the SQL texts, and create, store and loadInfo
 * fill in the statements they are handed, so their placeholder order must match CREATE, STORE and
 * LOAD. create and store share bind for the non-ID columns. readDataIntoObject reads columns in
 * the order of FIELDS and serves both loadInfo and the criteria query behind getCollection.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.EmployeeTurnoverGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.Employee;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The EmployeeTurnoverGroup rows of the EMPLOYEETURNOVERGROUP table.
 */
@Repository
public class PDEmployeeTurnoverGroup extends PersistenceDelegate<EmployeeTurnoverGroup> implements IPDEmployeeTurnoverGroup {
	/**
	 * CREATE's value list and readDataIntoObject both follow this column order, so reordering it
	 * means changing both.
	 */
	private static final String FIELDS = "employeeturnovergroup_id, employee_id, turnovergroup_id, systemuser_id, timestamp";

	public PDEmployeeTurnoverGroup() {
		TABLENAME = "EMPLOYEETURNOVERGROUP";
		TABLENAME_ID = "EMPLOYEETURNOVERGROUP_ID";
		TABLE_FIELDS = FIELDS;
		// The five placeholders stand for the five columns of FIELDS, with the ID bound first at
		// index 1.
		CREATE = "insert into EMPLOYEETURNOVERGROUP (" + FIELDS + ") values (" + getParams(5) + ")";
		// create binds the ID first, but this update binds it last, at index 5, after bind has
		// filled indexes 1 to 4.
		STORE = "update EMPLOYEETURNOVERGROUP set employee_id = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ? where employeeturnovergroup_id = ?";
		LOAD = "select " + FIELDS + " from EMPLOYEETURNOVERGROUP where employeeturnovergroup_id = ?";
		REMOVE = "delete from EMPLOYEETURNOVERGROUP where employeeturnovergroup_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from EMPLOYEETURNOVERGROUP where employeeturnovergroup_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, EmployeeTurnoverGroup obj, long sysUserID) throws SQLException {
		// A missing employee or turnover group is written as a SQL NULL rather than failing on a
		// null reference.
		if (obj.getEmployee() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getEmployee().getID());
		if (obj.getTurnoverGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTurnoverGroup().getID());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// From index 2, as in create, this returns 6; from index 1, as in store, it returns 5, the
		// ID's place in STORE.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, EmployeeTurnoverGroup obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long employeeID = rs.getLong(idx++);
		// getLong returns 0 for NULL, so wasNull is what tells an unset link apart from ID 0.
		obj.setEmployee(rs.wasNull() ? null : new Employee(employeeID));
		long turnoverGroupID = rs.getLong(idx++);
		obj.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, EmployeeTurnoverGroup obj, long sysUserID) throws Exception {
		// The ID is taken before the insert and set on the object, so the caller holds the new
		// row's ID.
		long id = getTableNextID(Transaction.getConnection(), "EMPLOYEETURNOVERGROUP");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, EmployeeTurnoverGroup obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Updating zero rows means no row has that ID, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmployeeTurnoverGroup obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An ID with no row is reported as NO_DATA_FOUND. Otherwise reading starts at column
			// 1, because LOAD selects exactly FIELDS.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			// Only the result set is closed here; the statement came from the caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<EmployeeTurnoverGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// "0 = 0" lets select append " and <condition>" whether or not the criteria yield one.
		return select("select " + FIELDS + " from EMPLOYEETURNOVERGROUP where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<EmployeeTurnoverGroup> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by employeeturnovergroup_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<EmployeeTurnoverGroup> result = new ArrayList<EmployeeTurnoverGroup>();
			while (rs.next()) {
				// The ID 0 given here is replaced by the row's ID in readDataIntoObject.
				EmployeeTurnoverGroup obj = new EmployeeTurnoverGroup(0);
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

	@Override
	public String getDBColumnByProperty(String property) {
		// These map criteria property names to qualified columns; any other name is returned
		// unchanged and used as a column as it stands.
		if (property.equals("id"))
			return "EMPLOYEETURNOVERGROUP.EMPLOYEETURNOVERGROUP_ID";
		if (property.equals("employee"))
			return "EMPLOYEETURNOVERGROUP.EMPLOYEE_ID";
		if (property.equals("turnoverGroup"))
			return "EMPLOYEETURNOVERGROUP.TURNOVERGROUP_ID";
		return property;
	}

	/** deletes the turnover group of the employee */
	@Override
	public void removeEmployeeTurnoverGroup(long empID, long turnoverGroupID) throws ServerArchipelException {
		// This deletes every row with both the employee and the turnover group, not just one.
		removeRecords("EMPLOYEETURNOVERGROUP", "employee_id", Long.valueOf(empID), "turnovergroup_id", Long.valueOf(turnoverGroupID));
	}
}
