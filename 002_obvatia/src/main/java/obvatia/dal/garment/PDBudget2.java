package obvatia.dal.garment;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.Budget2;
import obvatia.bl.garment.BudgetUnit;
import obvatia.bl.garment.DepartmentWithBudget;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDepartment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDBudget2 extends PDPOChild<Budget2> implements IPDBudget2 {
	private IPDDepartment pdDepartment;
	private final String loadAll = getSQLSelectAll();
	private final static int NUMBER_OF_MONTHS = 12;
	private final static int NUMBER_OF_PERIODS = 13;

	/**
	 * Data Access to table - BUDGET2.
	 */
	public PDBudget2() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Loads selected Budget2(s) from DB.
	 * 
	 * @param sc
	 *            Selection criteria for the objects to load.
	 * 
	 * @return The loaded Budget2 objects.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			// Handle the Selection criteria
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The select ends in "where 0=0", so extra criteria can always be added with " AND ".
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// Prepare Statement for loading Budget2
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();

			// Read the Budget2-rows
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 has already been read as the ID, so field reading starts at column 2.
				int index = 1;
				index++;
				Budget2 budget2 = new Budget2(id);

				budget2.setBudgetUnit(new BudgetUnit(rs.getLong(index++)));
				budget2.setCustomer(new Customer(rs.getLong(index++)));

				long departmentId = rs.getLong(index++);
				// DEPARTMENT_ID is nullable; getLong returns 0 for NULL, so wasNull is used to
				// keep the department null.
				if (rs.wasNull()) {
					budget2.setDepartment(null);
				} else {
					budget2.setDepartment(new Department(departmentId));
				}
				budget2.setYear(rs.getInt(index++));
				budget2.setMonth(rs.getInt(index++));

				budget2.setQuantity(rs.getInt(index++));
				budget2.setSystemUserID(rs.getLong(index++));
				budget2.setTimestamp(rs.getTimestamp(index++));

				al.add(budget2);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Loads details (info) for the specified po.
	 * 
	 * @param stmt
	 *            Statement with which to load values.
	 * @param po
	 *            Budget2 which to load values for.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Budget2 po) throws Exception {
		int index = 1;
		Budget2 budget2 = (Budget2) po;

		ResultSet rs = null;
		try {
			// The same counter binds the ID as parameter 1 and then reads columns starting at 2.
			// This works only if the statement returns the columns in the order below, without the
			// ID first.
			stmt.setLong(index++, budget2.getID());
			rs = stmt.executeQuery();
			// An ID with no row is reported as NO_DATA_FOUND and does not leave the object half
			// filled.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			budget2.setBudgetUnit(new BudgetUnit(rs.getLong(index++)));
			budget2.setCustomer(new Customer(rs.getLong(index++)));

			long departmentId = rs.getLong(index++);
			if (rs.wasNull()) {
				budget2.setDepartment(null);
			} else {
				budget2.setDepartment(new Department(departmentId));
			}
			budget2.setYear(rs.getInt(index++));
			budget2.setMonth(rs.getInt(index++));

			budget2.setQuantity(rs.getInt(index++));
			budget2.setSystemUserID(rs.getLong(index++));
			budget2.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads details for the specified Budget2, if necessary.
	 * 
	 * @param po
	 *            The Budget2 to load details for.
	 */
	@Override
	public void loadDetails(Budget2 po) throws ServerArchipelException {
	}

	/**
	 * Creates or Stores the specified Budget2 in the database.
	 * 
	 * @param stmt
	 *            Statement to use.
	 * @param parentID
	 *            Not used here.
	 * @param po
	 *            Budget2 to create or store.
	 * @param sysUserID
	 *            Current user.
	 * @param createOperation
	 *            True for create, false for store.
	 * @return ID for the created Budget2 object
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, Budget2 po, long sysUserID,
			boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		Budget2 budget2 = (Budget2) po;

		// On create the BUDGET2_ID is bound first, as in the insert column list; on store it is
		// bound last, for the WHERE clause of the update.
		if (createOperation) // if create Operations
		// Generate next ID for BUDGET2
		{
			try {
				id = getTableNextID(Transaction.getConnection(), "BUDGET2");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			budget2.setID(id);
			stmt.setLong(index++, budget2.getID()); // BUDGET2_ID
		}

		stmt.setLong(index++, budget2.getBudgetUnit().getID()); // BUDGETUNIT_ID
		stmt.setLong(index++, budget2.getCustomer().getID()); // CUSTOMER_ID
		// A department with an ID of 0 or less is stored as NULL, which marks a customer-level
		// budget.
		if (budget2.getDepartment() != null && budget2.getDepartment().getID() > 0) { // DEPARTMENT_ID
			stmt.setLong(index++, budget2.getDepartment().getID());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}

		stmt.setInt(index++, budget2.getYear()); // YEAR
		stmt.setInt(index++, budget2.getMonth()); // MONTH

		stmt.setInt(index++, budget2.getQuantity()); // QUANTITY

		stmt.setLong(index++, sysUserID); // SYSTEMUSER_ID
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); // TIMESTAMP

		if (!(createOperation))
			stmt.setLong(index++, po.getID());

		int rows = stmt.executeUpdate();
		// Only an update that matches no row is an error; an insert result is not checked.
		if (!(createOperation) && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}

	/**
	 * Creates the specified Budget2 in the database.
	 * 
	 * @param stmt
	 *            Statement to use.
	 * @param parentID
	 *            Not used here.
	 * @param po
	 *            Budget2 to create.
	 * @param sysUserID
	 *            Current user.
	 * @return Items ID.
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, Budget2 po, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	/**
	 * Stores the specified Budget2 in the database.
	 * 
	 * @param stmt
	 *            Statement to use.
	 * @param parentID
	 *            Not used here.
	 * @param po
	 *            Budget2 to create.
	 * @param sysUserID
	 *            Current user.
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, Budget2 po, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	/**
	 * Creates / stores the specified Budget in the database
	 * 
	 * @param stmt
	 * @param parentID
	 * @param po
	 * @param sysUserID
	 * @param createOperation
	 * @return
	 * @throws SQLException
	 */
	private long updateBudget(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID,
			boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		Budget2 budget2 = (Budget2) po;

		if (createOperation) // if create Operations
		// Generate next ID for BUDGET2
		{
			try {
				id = getTableNextID(Transaction.getConnection(), "BUDGET2");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			budget2.setID(id);
			stmt.setLong(index++, budget2.getID()); // BUDGET2_ID
		}

		// The bind order follows the update statements in updateBudget2: quantity, user,
		// timestamp, then department or customer, budget unit, month and year.
		stmt.setInt(index++, budget2.getQuantity()); // QUANTITY
		stmt.setLong(index++, sysUserID); // SYSTEMUSER_ID
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); // TIMESTAMP
		// The fourth placeholder takes the department ID when there is one, otherwise the customer
		// ID. This matches the two update statements, which filter on DEPARTMENT_ID or
		// CUSTOMER_ID.
		if (budget2.getDepartment() != null && budget2.getDepartment().getID() > 0) { // DEPARTMENT_ID
			stmt.setLong(index++, budget2.getDepartment().getID());
		} else {
			stmt.setLong(index++, budget2.getCustomer().getID());
		}
		stmt.setLong(index++, budget2.getBudgetUnit().getID()); // BUDGETUNIT_ID
		stmt.setInt(index++, budget2.getMonth()); // MONTH
		stmt.setInt(index++, budget2.getYear()); // YEAR

		int rows = stmt.executeUpdate();
		if (!(createOperation) && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}

	/**
	 * Deletes budgets
	 * 
	 * @param stmt
	 * @param parentID
	 * @param po
	 * @throws SQLException
	 */
	private void removeBudget(PreparedStatement stmt, long parentID, PersistentObject po) throws SQLException {
		Budget2 budget2 = (Budget2) po;
		int index = 1;

		// The first placeholder is the department ID or the customer ID, matching the delete
		// statement chosen by the caller.
		if (budget2.getDepartment() != null && budget2.getDepartment().getID() > 0) { // DEPARTMENT_ID
			stmt.setLong(index++, budget2.getDepartment().getID());
		} else { // CUSTOMER_ID
			stmt.setLong(index++, budget2.getCustomer().getID());
		}
		stmt.setLong(index++, budget2.getBudgetUnit().getID()); // BUDGETUNIT_ID
		stmt.setInt(index++, budget2.getMonth()); // MONTH
		stmt.setInt(index++, budget2.getYear()); // YEAR

		int result = stmt.executeUpdate();
		// Deleting no rows is reported as NO_DATA_FOUND.
		if (result < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * @return Returns a String for a <code>PreparedStatement</code> that retrieves all Budget2-rows.
	 */
	private static String getSQLSelectAll() {
		// The "where 0=0" lets callers add conditions with " AND " without checking whether a
		// WHERE already exists.
		return " select " + "BUDGET2_ID, " + "BUDGETUNIT_ID, " + "CUSTOMER_ID, " + "DEPARTMENT_ID, " + "YEAR, "
				+ "MONTH, " + "QUANTITY, " + "SYSTEMUSER_ID, " + "TIMESTAMP " + " from BUDGET2  " + "where 0=0";
	}

	/**
	 * @return Returns a String for a <code>PreparedStatement</code> that performs the insert SQL-Statement.
	 */
	private static String getSQLInsert() {
		return " insert into BUDGET2 " + " (BUDGET2_ID, " + "BUDGETUNIT_ID, " + "CUSTOMER_ID, " + "DEPARTMENT_ID, "
				+ "YEAR, " + "MONTH, " + "QUANTITY, " + "SYSTEMUSER_ID, " + "TIMESTAMP ) " + " values ( "
				+ getParams(9) + " )";
	}

	/**
	 * @return Returns a String for a <code>PreparedStatement</code> that performs the update SQL-Statement.
	 */
	private static String getSQLUpdate() {
		return " update BUDGET2 " +
		" set  " +
		"BUDGETUNIT_ID = ?, " +
		"CUSTOMER_ID = ?, " +
		"DEPARTMENT_ID = ?, " +
		"YEAR = ?, " +
		"MONTH = ?, " +
		"QUANTITY = ?, " +
		"SYSTEMUSER_ID = ?, " +
		"TIMESTAMP = ?  " +
		"where BUDGET2_ID = ? ";
	}

	/**
	 * @return Returns a String for a <code>PreparedStatement</code> that performs the delete SQL-Statement.
	 */
	private static String getSQLDelete() {
		return " delete from BUDGET2 where BUDGET2_ID = ? ";
	}

	/**
	 * A <code>PreparedStatement</code> that retrieves the timestamp for an Budget2.
	 */
	private static String getLockAndGetUpdateInfo() {
		// "for update" locks the row until the surrounding transaction ends.
		return " select SYSTEMUSER_ID, TIMESTAMP from BUDGET2 where BUDGET2_ID = ? for update ";
	}

	/**
	 * Creates an error message {@link String} for the specified Budget2.
	 * 
	 * @return String An error message {@link String} for the specified Budget2.
	 */
	@Override
	public String getErrorMessage(PersistentObject po) {
		Budget2 budget2 = (Budget2) po;
		return budget2.toString();
	}

	/**
	 * Returns the parent id for the specified Budget2; there is none.
	 * 
	 * @param po
	 * @return Always -1.
	 */
	@Override
	public long getParentID(PersistentObject po) {
		return -1;
	}

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			stmtLoadAll = con.prepareStatement(loadAll);
			// The loadAll statement has no placeholder, so parentID is not bound.
			rs = stmtLoadAll.executeQuery();

			al = new ArrayList();
			while (rs.next()) {
				int index = 1;
				Budget2 budget2 = new Budget2(rs.getLong(index++));
				budget2.setBudgetUnit(new BudgetUnit(rs.getLong(index++)));
				budget2.setCustomer(new Customer(rs.getLong(index++)));
				// Unlike the other loaders, a NULL department here becomes a Department with ID 0.
				budget2.setDepartment(new Department(rs.getLong(index++)));
				budget2.setYear(rs.getInt(index++));
				budget2.setMonth(rs.getInt(index++));
				budget2.setQuantity(rs.getInt(index++));
				budget2.setSystemUserID(rs.getLong(index++));
				budget2.setTimestamp(rs.getTimestamp(index++));
				al.add(budget2);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	/**
	 * Loads all customer's data by budget, customer's budget and date.
	 * 
	 * @param sc
	 *            Selection criteria.
	 * 
	 * @return Loaded departmentsBudget data.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<DepartmentWithBudget> loadAllBudget2s(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DepartmentWithBudget> departmentsWithBudgets = new ArrayList<DepartmentWithBudget>();
		Budget2 budget2 = null;
		DepartmentWithBudget departmentWithBudgets = null;
		final int year;
		final long budgetUnitID;
		final long customerID;
		int index = 0;
		boolean customerLevel = false;

		try {
			// get customer level from criteria
			SelectionCriteria.ConditionObject co = sc.getConditionForField("customerLevel");
			// customerLevel is removed from the criteria before the WHERE is built, so it never
			// becomes an SQL condition; the same is done for year, budgetUnitId and customerId.
			if (co != null) {
				customerLevel = (Boolean) co.value;
				sc.removeCondition(co);
			}

			String sqlStatement = ((customerLevel) ? getSQLCustomerLevel() : getSQLDepartmentLevel());

			if ((co = sc.getConditionForField("year")) != null) {
				year = ((Integer) co.value).intValue();
				sc.removeCondition(co);
			} else {
				// Missing values are bound as 0 or -1, which matches no row.
				year = 0;
			}
			if ((co = sc.getConditionForField("budgetUnitId")) != null) {
				budgetUnitID = ((Long) co.value).longValue();
				sc.removeCondition(co);
			} else {
				budgetUnitID = -1;
			}
			if ((co = sc.getConditionForField("customerId")) != null) {
				customerID = ((Long) co.value).longValue();
				sc.removeCondition(co);
			} else {
				customerID = -1;
			}
			// Remaining selection criteria
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// Year, budget unit and customer are placeholders 1 to 3 in both level queries; any
			// remaining criteria are bound after them.
			stmt.setInt(1, year);
			stmt.setLong(2, budgetUnitID);
			stmt.setLong(3, customerID);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			long prevDefinitionID = -1;
			long ID = -1;
			while (rs.next()) {
				index = 1;
				ID = rs.getLong(index++);

				// Rows arrive grouped by department, so a new DepartmentWithBudget is started only
				// when the department ID changes; later rows for the same department add only
				// their budget columns.
				if (prevDefinitionID != ID) {
					departmentWithBudgets = new DepartmentWithBudget(ID);
					departmentWithBudgets.setNumber(rs.getLong(index++));
					departmentWithBudgets.setDescription(rs.getString(index++));
					if (!customerLevel) {
						departmentWithBudgets.setCostCenter(new CostCenter(rs.getLong(index++)));
						departmentWithBudgets.getCostCenter().setCode(rs.getString(index++));
						departmentWithBudgets.getCostCenter().setDescription(rs.getString(index++));
					}
					departmentWithBudgets.setAllBudgets(new ArrayList<Budget2>());
					departmentWithBudgets.setCustomer(new Customer(customerID));
					departmentWithBudgets.setBudgetUnit(new BudgetUnit(budgetUnitID));
					departmentWithBudgets.setYear(year);

					prevDefinitionID = ID;
					departmentsWithBudgets.add(departmentWithBudgets);
				} else {
					// Skips the department columns already read for this department, so the budget
					// columns start at the same index as on the first row: 4 on customer level, 7
					// on department level.
					index++;
					index++;
					if (!customerLevel) {
						index++;
						index++;
						index++;
					}
				}
				// fill budgets (if exist)
				ID = rs.getLong(index++);
				// Zero means the left join found no BUDGET2 row for this department, so the
				// department is still listed but gets no Budget2.
				if (ID > 0) {
					budget2 = new Budget2(ID);

					// set that as existing budget
					budget2.setDbFlag('X');

					// budget's data
					budget2.setMonth(rs.getInt(index++));
					budget2.setQuantity(rs.getInt(index++));
					budget2.setDepartment(new Department(departmentWithBudgets.getID()));
					budget2.setBudgetUnit(new BudgetUnit(rs.getLong(index++)));
					budget2.setYear(rs.getInt(index++));
					budget2.setCustomer(new Customer(rs.getLong(index++)));
					budget2.setTimestamp(rs.getTimestamp(index++));

					departmentWithBudgets.getAllBudgets().add(budget2);

					// Budget timestamp is the maximum from all the budget2's timestamps.
					if (departmentWithBudgets.getTimestamp() == null
							|| (budget2.getTimestamp().compareTo(departmentWithBudgets.getTimestamp()) > 0)) {
						departmentWithBudgets.setTimestamp(budget2.getTimestamp());
					}
				}
			}

			// For customers we always send the customer and the budget unit to indicate if this customer is relevant for budget's definition or not.
			// Extra boundary restriction is the check of "customerLevel" to be sure we are in so called "Customer level" (for administration).
			if (customerLevel && (departmentsWithBudgets == null || departmentsWithBudgets.size() <= 0)) {
				DepartmentWithBudget dwb = new DepartmentWithBudget();
				dwb.setCustomer(new Customer(customerID));
				dwb.setBudgetUnit(new BudgetUnit(budgetUnitID));
				dwb.setYear(year);
				departmentsWithBudgets.add(dwb);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return departmentsWithBudgets;
	}

	/**
	 * Returns SQL in case if budget shall be selected on customer level.
	 * 
	 * @return
	 */
	private final static String getSQLCustomerLevel() {
		// The filter on b2.department_id is null means d is always null here, so the department
		// ID, number and description come back as 0 or null.
		return "select d.department_id,"// 1
				+ "        d.departmentnumber,"// 2
				+ "        d.description,"// 3
				+ "        b2.budget2_id,"// 4
				+ "        b2.month,"// 5
				+ "        b2.quantity,"// 6
				+ "        b2.budgetunit_id,"// 7
				+ "        b2.year,"// 8
				+ "        b2.customer_id, b2.timestamp"// 9, 10
				+ "   from budget2 b2"
				+ "   left outer join department d"
				+ "     on b2.department_id = d.department_id"
				+ "  where b2.year = ?"
				+ "    and b2.budgetunit_id = ?"
				+ "    and b2.department_id is null"
				+ "    and b2.customer_id = ?";
	}

	/**
	 * Returns SQL in case if budget shall be selected on department level.
	 * 
	 * @return
	 */
	private final static String getSQLDepartmentLevel() {
		// The department is the driving table, so active departments with no budget for the year
		// still appear, with null budget columns.
		return "select d.department_id,"// 1
				+ "        d.departmentnumber,"// 2
				+ "        d.description, cc.costcenter_id, cc.code, cc.description,"// 3, 4, 5, 6
				+ "        b2.budget2_id,"// 7
				+ "        b2.month,"// 8
				+ "        b2.quantity, b2.budgetunit_id, b2.year, b2.customer_id, b2.timestamp"// 9, 10, 11, 12, 13
				+ "  from costcenter cc, department d"
				+ "    left outer join (select bud2.budget2_id,"
				+ "                           bud2.month,"
				+ "                           bud2.quantity, "
				+ "                           bud2.department_id, bud2.budgetunit_id, bud2.year, bud2.customer_id, bud2.timestamp"
				+ "                      from budget2 bud2"
				+ "                     where bud2.year = ?"
				+ "                       and bud2.budgetunit_id = ?"
				+ "                       and bud2.department_id is not null) b2"
				+ "     on b2.department_id = d.department_id"
				+ "  where d.customer_id = ? and d.active = 'Y' and cc.costcenter_id = d.costcenter_id order by d.departmentnumber asc";
	}

	/**
	 * Locks the row of the specified Budget2 and reads its {@link POUpdateInfo}.
	 * 
	 * @return The lock and get update info for the specified object.
	 */
	@Override
	public POUpdateInfo lockAndGetUpdateInfo(Budget2 obj) throws ServerArchipelException {
		// The lock statement is set in the constructor; the check covers the case where it was not
		// set.
		if (LOCK_AND_GET_UPD_INFO == null)
			throw new ServerArchipelException(
					"Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + getClass().getName(), null);

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);

			// Set-get update info.
			Budget2 b2 = (Budget2) obj;
			stmt.setLong(1, b2.getID());

			// Execute and get result.
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Gets all budgets for the customers in the specified year.
	 * 
	 * @param year
	 *            The year which we search by.
	 * @param customerID
	 * @param month
	 *            month (+1) from which we have to load the budgets.
	 * @param webUserID
	 * @param budgetUnitID
	 *            The budget unit to look for.
	 * @return An array with budgets for this year and customer, 'null' if nothing was found.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<Budget2> getAllBudgetsPerYearCustomers(int year, long customerID, int month, long webUserID,
			long budgetUnitID, boolean perDepartment, boolean perPeriod) throws ServerArchipelException {
		// find all departments of this customer's
		ArrayList<Department> departments = pdDepartment.getAllDepartmentsForWEBBudgetRelevant(customerID);

		// With no relevant departments, null is returned and not an empty list.
		if (departments == null || departments.size() == 0)
			return null;

		ArrayList<Budget2> result = new ArrayList<Budget2>(departments.size());

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = ""
					+ "select b.budget2_id,  b.quantity, b.timestamp, b.year, b.month, b.budgetunit_id, b.customer_id \n"
					+ "from budget2 b" + "\n" + "where b.year  in ( ?, ?) "
					+ " and b.budgetunit_id = ? and b.month in ( ?, ? ) "
					+ (perDepartment ? " and b.department_id = ? " : " and b.customer_id = ? and nvl(b.department_id, 0) = 0")
					+ " order by b.year,month ";

			// Prepare Statement for loading Budget2
			stmt = con.prepareStatement(sqlStatement);

			Budget2 budget = null;
			Department dep = null;
			Iterator<Department> it = departments.iterator();
			while (it.hasNext()) {
				dep = it.next();
				budget = new Budget2();
				budget.setYear(year);
				budget.setDepartment(dep);

				stmt.clearParameters();
				int idx = 1;
				stmt.setInt(idx++, year);// for this year
				// For January the query also takes the previous year, so that the last period of
				// last year can be read as the previous period.
				if (month == 1) {
					stmt.setInt(idx++, year - 1);// (if needed) for last year month +1
				} else {
					// No row has year -1, so this keeps the two year placeholders without matching
					// a second year.
					stmt.setInt(idx++, -1);// never -1, only for the query
				}
				stmt.setLong(idx++, budgetUnitID);
				stmt.setLong(idx++, month);
				if (month == 1) {
					// For January the previous period is the last one of the year before: 13 when
					// counting periods, 12 when counting months. Otherwise it is month - 1, for
					// example 5 for month 6.
					stmt.setLong(idx++, perPeriod ? NUMBER_OF_PERIODS : NUMBER_OF_MONTHS);// for last year month +1
				} else {
					stmt.setLong(idx++, month - 1);
				}
				// perform the search on department (customer) level
				if (!perDepartment) {
					stmt.setLong(idx++, customerID);
				} else {
					stmt.setLong(idx++, dep.getID());
				}

				rs = stmt.executeQuery();

				// Load the budgets
				while (rs.next()) {
					// check if this is the month
					final int currentYear = rs.getInt(4);
					final int cuurentMonth = rs.getInt(5);
					// approx check of the last period
					if (month == 1 && ((perPeriod) ? cuurentMonth == NUMBER_OF_PERIODS : cuurentMonth == NUMBER_OF_MONTHS)
							&& currentYear == year) {
						break;
						// last year budget
					} else if (month == 1 && cuurentMonth == 1 && currentYear == year - 1) {
						continue;
					} else if (month == cuurentMonth && year == currentYear) {
						budget.setID(rs.getLong(1));
						budget.setQuantity(rs.getInt(2));
						budget.setQuantityWeb(budget.getQuantity());
						budget.setTimestamp(rs.getTimestamp(3));
						budget.setYear(rs.getInt(4));
						budget.setMonth(rs.getInt(5));
						budget.setBudgetUnit(new BudgetUnit(rs.getLong(6)));
						budget.setCustomer(new Customer(rs.getLong(7)));
					} else {
						budget.setPrevPeriod(rs.getInt(2));
					}
				}
				rs.close();
				result.add(budget);

				// Per customer the query does not depend on the department, so one pass is enough
				// and only one budget is returned.
				if (!perDepartment) {
					break;
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Performs store on budget2 lines.
	 * 
	 * @param lines
	 * @throws ServerArchipelException
	 */
	@Override
	public void updateBudget2(ArrayList<Budget2> lines) throws ServerArchipelException {
		if (lines == null || lines.size() == 0)
			return;

		PreparedStatement callInsert = null, callRemove1 = null, callRemove2 = null, callUpdate1 = null, callUpdate2 = null;

		try {
			callInsert = Transaction.getConnection().prepareStatement(CREATE);
			// by department
			callRemove1 = Transaction.getConnection().prepareStatement(
					"delete from BUDGET2 where DEPARTMENT_ID = ? "
							+ " and BUDGETUNIT_ID = ? and month = ? and year = ? ");
			// by customer
			callRemove2 = Transaction
					.getConnection()
					.prepareStatement(
							"delete from BUDGET2 where CUSTOMER_ID = ? and BUDGETUNIT_ID = ? and month = ? and year = ? and nvl(DEPARTMENT_ID, 0) = 0");
			// by department
			callUpdate1 = Transaction
					.getConnection()
					.prepareStatement(
							"update BUDGET2 set QUANTITY = ?, systemuser_id = ?, timestamp = ? where DEPARTMENT_ID = ?"
									+ " and BUDGETUNIT_ID = ? and  month = ? and year = ?  ");
			// by customer
			callUpdate2 = Transaction
					.getConnection()
					.prepareStatement(
							"update BUDGET2 set QUANTITY = ?, systemuser_id = ?, timestamp = ? where customer_id = ? and nvl(DEPARTMENT_ID, 0) = 0"
									+ " and BUDGETUNIT_ID = ? and month = ? and year = ? ");

			// loop the budgets
			Iterator<Budget2> it = lines.iterator();
			Budget2 budget = null;
			while (it.hasNext()) {
				budget = it.next();

				// handle 0 budget as "not exist"
				if (budget.getQuantity().intValue() == 0) {
					// remove it
					if (existsBudget2(budget)) {
						// depending if department exists or not
						if (budget.getDepartment() != null && budget.getDepartment().getID() > 0) {
							removeBudget(callRemove1, budget.getDepartment().getID(), budget);
						} else {
							removeBudget(callRemove2, budget.getCustomer().getID(), budget);
						}
					}
					continue;
				}

				// Rows are matched by department (or by customer when there is no department),
				// budget unit, month and year, not by BUDGET2_ID.
				if (existsBudget2(budget)) {
					if (budget.getDepartment() != null && budget.getDepartment().getID() > 0) {
						updateBudget(callUpdate1, budget.getDepartment().getID(), budget, getSysUserID(),
								false);
					} else {
						updateBudget(callUpdate2, budget.getCustomer().getID(), budget, getSysUserID(),
								false);
					}
				} else {
					create(callInsert, budget.getCustomer().getID(), budget, getSysUserID());
				}
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (callRemove1 != null)
					callRemove1.close();
				if (callRemove2 != null)
					callRemove2.close();
				if (callUpdate1 != null)
					callUpdate1.close();
				if (callUpdate2 != null)
					callUpdate2.close();
				if (callInsert != null)
					callInsert.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Checks whether a budget for the same department (or customer), year, month and budget unit exists.
	 * 
	 * @param b
	 * @return
	 * @throws ServerArchipelException
	 */
	private boolean existsBudget2(Budget2 b) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select 1 from BUDGET2 b ";
			// A missing department means a customer-level budget, matched where DEPARTMENT_ID is
			// NULL or 0.
			if (b.getDepartment() == null || b.getDepartment().getID() <= 0) {
				sqlStatement += " where nvl(b.DEPARTMENT_ID, 0) = 0 and b.customer_id = ? ";
			} else {
				sqlStatement += " where b.DEPARTMENT_ID = ? ";
			}
			sqlStatement += " and b.year = ? and b.month = ? and b.BUDGETUNIT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if (b.getDepartment() != null && b.getDepartment().getID() > 0) {
				stmt.setLong(idx++, b.getDepartment().getID());
			} else {
				stmt.setLong(idx++, b.getCustomer().getID());
			}
			stmt.setInt(idx++, b.getYear());
			stmt.setInt(idx++, b.getMonth());
			stmt.setLong(idx++, b.getBudgetUnit().getID());
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// A failed check returns false after the error is handled, so the caller goes on to
			// insert.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the column associated with the specified property.
	 * 
	 * @param property
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("TIMESTAMP")) {
			return "b2.timestamp";
		} else if (property.equals("CUSTOMER_ID")) {
			return "cbd.customer_id";
		} else if (property.equals("START_DATE")) {
			return "YEAR(cbd.startdate)";
		} else if (property.equals("END_DATE")) {
			return "YEAR(cbd.enddate)";
		} else
			throw new IllegalArgumentException("Wrong column property " + property);
	}
}
