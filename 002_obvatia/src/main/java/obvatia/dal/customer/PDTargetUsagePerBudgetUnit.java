/*
 * Maps TargetUsagePerBudgetUnit objects to rows of TARGETUSAGEPERBUDGETUNIT. The constructor sets
 * the SQL texts, and the PersistenceDelegate base hands them back as prepared statements to
 * create, store and loadInfo. Writes go through bindValues, which binds the nine value columns,
 * then the user and a fresh timestamp, in FIELDS order after the ID. Reads go through
 * readDataIntoObject, which walks FIELDS in the same order. A column added to FIELDS must
 * therefore be added at the same position in CREATE, STORE, bindValues and readDataIntoObject.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.garment.BudgetUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
 * Delegate of TargetUsagePerBudgetUnit (TARGETUSAGEPERBUDGETUNIT).
 */
@Repository
public class PDTargetUsagePerBudgetUnit extends PersistenceDelegate<TargetUsagePerBudgetUnit> implements IPDTargetUsagePerBudgetUnit {

	/**
	 * Column order shared by CREATE, LOAD, getCollection and readDataIntoObject; STORE sets the
	 * same columns without the ID, which moves into its where clause.
	 */
	private static final String FIELDS = "TARGETUSAGEPERBUDGETUNIT_ID,DEPARTMENT_ID,ENDDATE,STARTDATE,TARGETUSAGE,WEBUSER_ID,BUDGETUNIT_ID,FINISHINGMETHOD_ID,PRODUCT_ID,SIZEDEFINITION_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDTargetUsagePerBudgetUnit() {
		// getParams(12) gives one placeholder per column of FIELDS, twelve in all.
		CREATE = "insert into TARGETUSAGEPERBUDGETUNIT (" + FIELDS + ") values (" + getParams(12) + ")";
		STORE = "update TARGETUSAGEPERBUDGETUNIT set DEPARTMENT_ID = ?, ENDDATE = ?, STARTDATE = ?, TARGETUSAGE = ?, WEBUSER_ID = ?, BUDGETUNIT_ID = ?, FINISHINGMETHOD_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where TARGETUSAGEPERBUDGETUNIT_ID = ?";
		REMOVE = "delete from TARGETUSAGEPERBUDGETUNIT where TARGETUSAGEPERBUDGETUNIT_ID = ?";
		TABLENAME = "TARGETUSAGEPERBUDGETUNIT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from TARGETUSAGEPERBUDGETUNIT where TARGETUSAGEPERBUDGETUNIT_ID = ?";
		// Locks the row for the rest of the transaction and reads its last writer and write time,
		// the two columns that bindValues rewrites on every write.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TARGETUSAGEPERBUDGETUNIT where TARGETUSAGEPERBUDGETUNIT_ID = ? for update";
	}

	/**
	 * Takes the next ID of the table, sets it on the object before the insert and binds it as
	 * parameter 1, so bindValues fills parameters 2 to 12.
	 */
	@Override
	public long create(PreparedStatement stmt, TargetUsagePerBudgetUnit o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "TARGETUSAGEPERBUDGETUNIT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	/**
	 * bindValues fills parameters 1 to 11 and returns 12, the place of the ID in the where clause;
	 * an update of no row means the ID is not in the table and is raised as NO_DATA_FOUND.
	 */
	@Override
	public void store(PreparedStatement stmt, TargetUsagePerBudgetUnit o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, TargetUsagePerBudgetUnit o, long sysUserID) throws SQLException {
		// Each reference is written as the ID of the referenced object and a null reference as SQL
		// NULL; the two dates are bound as timestamps, with null passed on as null.
		if (o.getDepartment() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getDepartment().getID());
		}
		stmt.setTimestamp(idx++, o.getEndDate() == null ? null : new java.sql.Timestamp(o.getEndDate().getTime()));
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		if (o.getTargetUsage() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setDouble(idx++, o.getTargetUsage());
		}
		if (o.getWebUser() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getWebUser().getID());
		}
		if (o.getBudgetUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getBudgetUnit().getID());
		}
		if (o.getFinishingMethod() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getFinishingMethod().getID());
		}
		if (o.getProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getProduct().getID());
		}
		if (o.getSizeDefinition() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getSizeDefinition().getID());
		}
		// The writing user and the current time always replace what the object holds; example:
		// from idx 2 the nine values take 2 to 10, the user 11, the time 12, and 13 is returned.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Binds the object's ID into LOAD; an empty result raises NO_DATA_FOUND, and only the first
	 * row is read.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, TargetUsagePerBudgetUnit o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, TargetUsagePerBudgetUnit o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// rs.wasNull tests the column just read, so a NULL reference becomes null instead of an
		// object with ID 0, which is what getLong returns for NULL; otherwise the new object holds
		// only the ID.
		long departmentID = rs.getLong(idx++);
		o.setDepartment(rs.wasNull() ? null : new Department(departmentID));
		o.setEndDate(rs.getTimestamp(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		// Kept as a nullable number so that NULL stays apart from 0.0.
		double vTargetUsage = rs.getDouble(idx++);
		o.setTargetUsage(rs.wasNull() ? null : vTargetUsage);
		long webUserID = rs.getLong(idx++);
		o.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		long budgetUnitID = rs.getLong(idx++);
		o.setBudgetUnit(rs.wasNull() ? null : new BudgetUnit(budgetUnitID));
		long finishingMethodID = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		long productID = rs.getLong(idx++);
		o.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(idx++);
		o.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Selects the rows matching sc, or all rows when getSQLWhere gives null, ordered by ID; the
	 * variables are bound only when a where clause was added.
	 */
	@Override
	public ArrayList<TargetUsagePerBudgetUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TargetUsagePerBudgetUnit> result = new ArrayList<TargetUsagePerBudgetUnit>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from TARGETUSAGEPERBUDGETUNIT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by TARGETUSAGEPERBUDGETUNIT_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				TargetUsagePerBudgetUnit o = new TargetUsagePerBudgetUnit();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns without throwing, the rows read before the error are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** "xxx.ID" is the column XXX_ID, the customer is the one of the department; other names are columns */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("customer.ID"))
			return "(select d.CUSTOMER_ID from DEPARTMENT d where d.DEPARTMENT_ID = TARGETUSAGEPERBUDGETUNIT.DEPARTMENT_ID)";
		// Example: "budgetUnit.ID" gives "BUDGETUNIT_ID" and "department.ID" gives
		// "DEPARTMENT_ID"; a name without ".ID" is returned as it is and must already be a column
		// name.
		if (property.endsWith(".ID"))
			return property.substring(0, property.length() - 3).toUpperCase() + "_ID";
		return property;
	}
}
