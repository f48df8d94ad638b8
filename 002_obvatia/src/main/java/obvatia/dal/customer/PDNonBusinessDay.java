/*
 * Reads and writes non-business-day rows in the NONBUSINESSDAY table, where each row is a date
 * scoped to a plant, a customer, a department or a stockroom, with a close status and a MOVEDAYS
 * count. Single-row create, store and load bind the CREATE, STORE and LOAD statements set in the
 * constructor, so their binding order must follow those column lists. The query methods layer
 * scopes: a department row wins over a customer row, and a customer row over a row for the plant
 * of the customer's default business unit. A null or 0 customer or department id marks a row as
 * belonging to the wider scope. Every query uses the connection from Transaction.getConnection,
 * sends failures to ExceptionHandlerServer, and closes its statement and result set in finally
 * through DbUtils.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean that implements IPDNonBusinessDay on top of the generic
 * PersistenceDelegate base, which holds the CREATE, LOAD, STORE and REMOVE statement strings.
 */
@Repository
public class PDNonBusinessDay
	extends PersistenceDelegate<NonBusinessDay>
	implements IPDNonBusinessDay
{

	/**
	 * Sets the four statement strings. create binds its ten values in the CREATE column order, and
	 * store binds nine values followed by the id for the WHERE clause. loadInfo reads result
	 * columns in LOAD's order, which puts department before customer, unlike the select lists that
	 * fillNonBusinessDay reads.
	 */
	public PDNonBusinessDay()
	{
		// Column order here is id, date, department, customer, plant, close status, move days,
		// stockroom, user, timestamp; create binds in exactly this sequence, so reordering columns
		// means reordering those binds.
		CREATE = "insert into NONBUSINESSDAY (nonbusinessday_id, nonbusinessday, department_id, customer_id, plant_id, closestatus \t, movedays, stockroom_id, systemuser_id, timestamp) values ("+
			getParams(10) + ")";
		LOAD = "select nonbusinessday_id, nonbusinessday, department_id, customer_id, plant_id, closestatus \t, movedays, stockroom_id, systemuser_id, timestamp from NONBUSINESSDAY where nonbusinessday_id = ? ";
		// The id comes last because it only feeds the WHERE clause; store binds it as the tenth
		// parameter after the nine SET values.
		STORE = "update NONBUSINESSDAY set nonbusinessday = ?, department_id = ?, customer_id = ?, plant_id = ?, \tclosestatus = ?, movedays = ?, stockroom_id = ?, systemuser_id = ?, timestamp = ?  where nonbusinessday_id = ? ";
		REMOVE = "delete from NONBUSINESSDAY where nonbusinessday_id = ? ";
	}

	/**
	 * Binds every STORE column from the object and updates the row by id. The object's own
	 * timestamp is not written; the current server time is used instead.
	 */
	@Override
	public void store(PreparedStatement stmt,
					  NonBusinessDay obj,
					  long sysUserID)
		throws Exception
	{
		NonBusinessDay bd = obj;
		int index = 1;

		// Each nullable reference is written as SQL NULL typed NUMERIC when absent, otherwise as
		// its id; index is advanced after each if/else so both branches fill the same slot.
		stmt.setDate(index++, bd.getNonBusinessDay());
		if (bd.getDepartment() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, bd.getDepartment().getID());
		index++;

		if (bd.getCustomer() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, bd.getCustomer().getID());
		index++;

		if (bd.getPlant() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, bd.getPlant().getID());
		index++;

		stmt.setInt(index++, bd.getCloseStatus());
		stmt.setInt(index++, bd.getMoveDays());

		if (bd.getStockroom() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, bd.getStockroom().getID());
		index++;

		// The user id comes from the caller rather than the object, so the row records who saved
		// it, not the user held on the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// Parameter 10 is the WHERE key; if obj has an id that no row carries, the update touches
		// nothing.
		stmt.setLong(index++, obj.getID());

		int rows = stmt.executeUpdate();

		// Zero updated rows is turned into an SQLException carrying NO_DATA_FOUND as its vendor
		// code, so a missing row surfaces as an error instead of a silent no-op.
		if (rows == 0)
			throw new SQLException("",
							   "",
							   ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria obj)
		throws ServerArchipelException
	{
		throw new UnsupportedOperationException(
			"Method getCollection() not yet implemented.");
	}

	/**
	 * Passes only the customer and department references to genericLoadInfo, and only when they
	 * are set; plant and stockroom stay as the id-only objects that loadInfo created.
	 */
	@Override
	public void loadDetails(NonBusinessDay obj)
		throws ServerArchipelException
	{
		NonBusinessDay bd = obj;
		if (bd.getCustomer() != null)
			genericLoadInfo(bd.getCustomer());
		if (bd.getDepartment() != null)
			genericLoadInfo(bd.getDepartment());
	}

	/**
	 * Loads one row by the object's id into the same object. References are rebuilt as new id-only
	 * Department, Customer, Plant and StockRoom objects, or null when the column is NULL.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt,
						 NonBusinessDay obj)
		throws Exception
	{
		ResultSet rs = null;
		int index = 1;
		try
		{

			NonBusinessDay bd = obj;
			// After binding parameter 1, index is 2, and the same counter then reads result
			// columns, so column 1 (the id, already known) is skipped and reading starts at the
			// date.
			stmt.setLong(index++, bd.getID());
			rs = stmt.executeQuery();
			// No matching id raises the same NO_DATA_FOUND SQLException that store uses.
			if (!rs.next())
				throw new SQLException(
					"", "", ExceptionHandlerServer.NO_DATA_FOUND);

			bd.setNonBusinessDay(rs.getDate(index++));
			long idDepartment = rs.getLong(index++);

			// getLong returns 0 for NULL, so wasNull is checked right after each read to tell a
			// missing reference apart from id 0.
			if (rs.wasNull())
				bd.setDepartment(null);
			else
				bd.setDepartment(new Department(idDepartment));

			long idCustomer = rs.getLong(index++);
			if (rs.wasNull())
				bd.setCustomer(null);
			else
				bd.setCustomer(new Customer(idCustomer));

			long idPlant = rs.getLong(index++);
			if (rs.wasNull())
				bd.setPlant(null);
			else
				bd.setPlant(new Plant(idPlant));
			bd.setCloseStatus(rs.getInt(index++));
			bd.setMoveDays(rs.getInt(index++));

			long idStockroom = rs.getLong(index++);
			if (rs.wasNull())
				bd.setStockroom(null);
			else
				bd.setStockroom(new StockRoom(idStockroom));

			// Columns 9 and 10 are the saving user and time; the cast to long is redundant but
			// harmless, since getLong already returns a long.
			bd.setSystemUserID((long) rs.getLong(index++));
			bd.setTimestamp(rs.getTimestamp(index++));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts a new row and returns the id it received. The id is taken from getTableNextID on the
	 * transaction connection, not from the object, so any id already on obj is overwritten.
	 */
	@Override
	public long create(PreparedStatement stmt,
					   NonBusinessDay obj,
					   long sysUserID)
		throws Exception
	{
		NonBusinessDay bd = obj;
		long id = 0;
		int index = 1;

		id = getTableNextID(Transaction.getConnection(), "NONBUSINESSDAY");

		stmt.setLong(index++,id);
		// The id is stored on the object before execute, so if the insert then fails, obj still
		// carries an id that no row has.
		obj.setID(id);
		stmt.setDate(index++, bd.getNonBusinessDay());
		if (bd.getDepartment() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, bd.getDepartment().getID());
		index++;

		if (bd.getCustomer() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, bd.getCustomer().getID());
		index++;

		if (bd.getPlant() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, bd.getPlant().getID());
		index++;

		// Close status and move days are plain ints and are never NULL in this insert, unlike the
		// four reference columns around them.
		stmt.setInt(index++, bd.getCloseStatus());
		stmt.setInt(index++, bd.getMoveDays());

		if (bd.getStockroom() == null)
			stmt.setNull(index, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index, bd.getStockroom().getID());
		index++;

		stmt.setLong(index++, sysUserID);
		// The timestamp is the server clock at insert time; no id parameter follows, since CREATE
		// has exactly ten columns, with the id first.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.execute();

		return id;
	}

	/**
	 * Returns an ArrayList of <code>NonBusinessDay</code>s relative to a Plant object identified by the ID passed in the arguments
	 * and which occur inside a given year.
	 * @param  plantID	the plant object identifier
	 * @param  year	    the year
	 * @return ArrayList	the ArrayList of NonBusinessDays
	 * @exception	ServerArchipelException if an exception occurs.
	 */
	@Override
	public ArrayList getPlantCollection(long plantID, int year)
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try {
			String sqlStatement =
			"select A.NONBUSINESSDAY_ID, A.NONBUSINESSDAY, A.CUSTOMER_ID, A.DEPARTMENT_ID, A.PLANT_ID, A.STOCKROOM_ID, A.CLOSESTATUS, A.MOVEDAYS ," +
			"A.SYSTEMUSER_ID, A.TIMESTAMP  from NONBUSINESSDAY A  WHERE A.PLANT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			// The SQL returns every row for the plant whatever its customer, department or
			// stockroom; the year filter runs in Java through getYear, so rows from other years
			// are read and dropped.
			while (rs.next()) {
				NonBusinessDay nbd = new NonBusinessDay();
				fillNonBusinessDay(nbd, rs);
				if (nbd.getYear() == year)
					all.add(nbd);
			}
		}
		catch (Exception e) {
			// If handle returns instead of throwing, the rows added before the failure are still
			// returned.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return (all);
	}

	/**
	 * Returns an ArrayList of <code>NonBusinessDay</code>s relative to a Customer object identified by the ID passed in the arguments
	 * and which occur inside a given year.
	 * @param  customerID	the customer object identifier
	 * @param  year	        the year
	 * @return ArrayList	the ArrayList of NonBusinessDays
	 * @exception	ServerArchipelException if an exception occurs.
	 */
	@Override
	public ArrayList getCustomerCollection(long customerID, int year)
		throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try {
			// The first branch takes plant-level rows (no customer, no department) for the plant
			// of the customer's default business unit; the second takes the customer's own rows
			// without a department. UNION removes rows that are identical across all ten columns.
			String sqlStatement =
				"select A.NONBUSINESSDAY_ID, A.NONBUSINESSDAY, A.CUSTOMER_ID, A.DEPARTMENT_ID, A.PLANT_ID, A.STOCKROOM_ID, A.CLOSESTATUS, A.MOVEDAYS, A.SYSTEMUSER_ID, A.TIMESTAMP  " +
				"from NONBUSINESSDAY A,CUSTOMER B ,BUSINESSUNIT C  " +
				"WHERE B.CUSTOMER_ID = ? AND B.DEFAULTBUSINESSUNIT_ID = C.BUSINESSUNIT_ID AND  A.PLANT_ID = C.PLANT_ID AND nvl(A.CUSTOMER_ID, 0) = 0 and nvl(A.DEPARTMENT_ID, 0) = 0  " +
				"UNION  " +
				"select A.NONBUSINESSDAY_ID, A.NONBUSINESSDAY, A.CUSTOMER_ID, A.DEPARTMENT_ID, A.PLANT_ID, A.STOCKROOM_ID, "+
				" A.CLOSESTATUS, A.MOVEDAYS, A.SYSTEMUSER_ID, A.TIMESTAMP " +
				" from NONBUSINESSDAY A " +
				" WHERE A.CUSTOMER_ID = ? AND nvl(DEPARTMENT_ID, 0) = 0 ";

			stmt = con.prepareStatement(sqlStatement);
			// Both placeholders are the customer id: the first joins through CUSTOMER and
			// BUSINESSUNIT, the second matches the row's CUSTOMER_ID.
			stmt.setLong(1, customerID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				NonBusinessDay nbd = new NonBusinessDay();
				fillNonBusinessDay(nbd, rs);
				// As with the plant query, the year test runs after loading, and it is an exact
				// match here, while the date-list queries below use year-or-later.
				if (nbd.getYear() == year)
					all.add(nbd);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Delegates with plantID -1, which leaves out the extra plant union branch in the
	 * four-argument version.
	 */
	@Override
	public ArrayList getNonBusinessDatesForCustomer(long customerID,
													int year,
													Date date)
		throws ServerArchipelException
	{
		return getNonBusinessDatesForCustomer(customerID,
											  year,
											  date,
											  -1);
	}

	/**
	 * Returns the sorted dates on or after the start of the given year (and on or after date, when
	 * it is given) that count as closed for the customer. Plant-level dates apply unless a
	 * customer row with close status 3 exists; customer rows with close status 1 or 2 are added; a
	 * plantID other than -1 adds plant rows with status 1 or 2 directly.
	 */
	@Override
	public ArrayList getNonBusinessDatesForCustomer(long customerID,
													int year,
													Date date,
													long plantID)
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try {
			// Each optional date filter adds one placeholder per branch, so the bind section below
			// must repeat the same date-null test in the same order to keep positions aligned.
			String sqlStatement =
			"select A.NONBUSINESSDAY " +
			"from NONBUSINESSDAY A,CUSTOMER B ,BUSINESSUNIT C " +
			"WHERE B.CUSTOMER_ID = ? AND B.DEFAULTBUSINESSUNIT_ID = C.BUSINESSUNIT_ID AND A.PLANT_ID = C.PLANT_ID AND nvl(A.CUSTOMER_ID, 0) = 0 and nvl(A.DEPARTMENT_ID, 0) = 0 AND  extract(year from A.NONBUSINESSDAY) >= ? AND " +
                            (date != null ? " A.NONBUSINESSDAY >= ? AND " : "") +
                            "NOT EXISTS (select NONBUSINESSDAY_ID " +
			"from NONBUSINESSDAY " +
			" WHERE CUSTOMER_ID = ? AND nvl(DEPARTMENT_ID, 0) = 0 AND  extract(year from A.NONBUSINESSDAY) >= ? AND " + (date != null ? " A.NONBUSINESSDAY >= ? AND " : "") +
			"CLOSESTATUS = 3) " +
			"UNION " +
			"select  A.NONBUSINESSDAY " +
			"from NONBUSINESSDAY A " +
			"WHERE A.CUSTOMER_ID = ? AND nvl(DEPARTMENT_ID, 0) = 0 AND  extract(year from A.NONBUSINESSDAY) >= ? AND " + (date != null ? " A.NONBUSINESSDAY >= ? AND " : "") +
                            "(A.CLOSESTATUS = 1 OR A.CLOSESTATUS = 2) ";

			// Only the -1 check matters: plantID itself is never bound. The branch joins through
			// the customer's default business unit and ignores the customer and department columns
			// of the plant rows.
			if(plantID!=-1){
				     sqlStatement+=" UNION " +
				     " select A.NONBUSINESSDAY " +
				     "  from NONBUSINESSDAY A, customer c, businessunit bu " +
				     " WHERE c.defaultbusinessunit_id = bu.businessunit_id "+
				     "   and a.plant_id = bu.plant_id "+
				     "   and c.CUSTOMER_ID = ? AND  extract( year from A.NONBUSINESSDAY) >= ? AND " + (date != null ? " A.NONBUSINESSDAY >= ? AND " : "") +
				     "( A.CLOSESTATUS = 1 OR A.CLOSESTATUS = 2) ";
			}
			
		// ORDER BY 1 applies to the whole UNION and sorts by the single date column; UNION also
		// drops duplicate dates across branches.
		sqlStatement+= " ORDER BY 1 ";
	
			stmt = con.prepareStatement(sqlStatement);
			// Binding runs customer, year, optional date, once per branch. With date null and
			// plantID -1 that is 6 placeholders; with a date and a plant it is 4 groups of 3, so
			// 12.
			int i = 1;
			stmt.setLong(i++, customerID);
			stmt.setInt(i++, year);
			if (date != null)
				stmt.setDate(i++, date);
			stmt.setLong(i++, customerID);
			stmt.setInt(i++, year);
			if (date != null)
				stmt.setDate(i++, date);
			stmt.setLong(i++, customerID);
			stmt.setInt(i++, year);
			if (date != null)
				stmt.setDate(i++, date);
                        
                        if (plantID!=-1){
                                stmt.setLong(i++,customerID);
                                stmt.setInt(i++,year);
                                 if (date!=null)
                                 	stmt.setDate(i++,date);
                        
                        }

			rs = stmt.executeQuery();
			while (rs.next()) {
				// Only the date column is read, so callers get java.sql.Date values, not
				// NonBusinessDay objects.
				all.add(rs.getDate(1));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Lists closed dates for the customer between startDate and endDate, inclusive at both ends.
	 * Only rows with close status 1 and MOVEDAYS 0 count, from either the plant of the default
	 * business unit or the customer itself.
	 */
	@Override
	public ArrayList getClosedDaysForCustomer(long customerID,
											  Date startDate,
											  Date endDate)
		throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		// In the plant branch, NOT EXISTS drops any plant date for which the customer has its own
		// department-less row, whatever that row's status, so a customer row for a date overrides
		// the plant row even when it is not itself closed.
		try {
			// Parameters 1 to 6 bind in order to the placeholders: customer, start, end, customer,
			// start, end.
			String sqlStatement =
					"select NONBUSINESSDAY " +
					"from NONBUSINESSDAY, CUSTOMER, BUSINESSUNIT " +
					"where CUSTOMER.CUSTOMER_ID = ? " +
					"and CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID " +
					"and NONBUSINESSDAY.PLANT_ID = BUSINESSUNIT.PLANT_ID " +
					"and nvl(NONBUSINESSDAY.CUSTOMER_ID, 0) = 0 " +
					"and nvl(NONBUSINESSDAY.DEPARTMENT_ID, 0) = 0 " +
		            "and CLOSESTATUS = 1 " +
		            "and MOVEDAYS = 0 " +
		            "and NONBUSINESSDAY >= ? " +
		            "and NONBUSINESSDAY <= ? " +
					"and not exists " +
					"(select NONBUSINESSDAY " +
					"from NONBUSINESSDAY NBD1 " +
					"where NBD1.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
					"and nvl(NBD1.DEPARTMENT_ID, 0) = 0 " +
					"and NBD1.NONBUSINESSDAY = NONBUSINESSDAY.NONBUSINESSDAY) " +
					"union " +
					"select NONBUSINESSDAY " +
					"from NONBUSINESSDAY " +
					"where CUSTOMER_ID = ? " +
                    "and nvl(DEPARTMENT_ID, 0) = 0 " +
					"and CLOSESTATUS = 1 " +
					"and MOVEDAYS = 0 " +
		            "and NONBUSINESSDAY >= ? " +
		            "and NONBUSINESSDAY <= ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
                        stmt.setDate(2, startDate);
                        stmt.setDate(3, endDate);
                        stmt.setLong(4, customerID);
                        stmt.setDate(5, startDate);
                        stmt.setDate(6, endDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				all.add(rs.getDate(1));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	* Returns an ArrayList of <code>NonBusinessDay</code>s relative to a Department object identified by the ID passed in the arguments
	* plus the NonBusinessDay relative to the Customer identified by the ID passed in the arguments
	* and which occur inside a given year.
	* @param  customerID	the customer object identifier
	* @param  departmentID	the department object identifier
	* @param  year	        the year
	* @return  List	the List of NonBusinessDays
	* @exception	ServerArchipelException if an exception occurs.
	*/
	@Override
	public List<NonBusinessDay> getDepartmentCollection(long customerID, long departmentID, int year)
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<NonBusinessDay> all = new ArrayList<NonBusinessDay>();
		try {
			// Three-way union for one department: plant-level rows of the customer's default
			// business-unit plant, the customer's own rows without a department, and the
			// department's own rows. The optimizer hint applies only to the first branch.
			String sqlStatement =
				"select /*+INDEX(A XAK1NONBUSINESSDAY)*/ A.NONBUSINESSDAY_ID, A.NONBUSINESSDAY, A.CUSTOMER_ID, A.DEPARTMENT_ID, A.PLANT_ID, A.STOCKROOM_ID, A.CLOSESTATUS, A.MOVEDAYS, A.SYSTEMUSER_ID, A.TIMESTAMP  " +
                                "from NONBUSINESSDAY A,CUSTOMER B ,BUSINESSUNIT C  " +
				"WHERE B.CUSTOMER_ID = ? AND B.DEFAULTBUSINESSUNIT_ID = C.BUSINESSUNIT_ID AND  A.PLANT_ID = C.PLANT_ID"+
                                " AND nvl(A.CUSTOMER_ID, 0) = 0 and nvl(A.DEPARTMENT_ID, 0) = 0  " +
                                "UNION  " +
                                "select A.NONBUSINESSDAY_ID, A.NONBUSINESSDAY, A.CUSTOMER_ID, A.DEPARTMENT_ID, A.PLANT_ID, A.STOCKROOM_ID, A.CLOSESTATUS, A.MOVEDAYS, A.SYSTEMUSER_ID, A.TIMESTAMP  " +
                                "from NONBUSINESSDAY A  " +
				"WHERE A.CUSTOMER_ID = ? AND nvl(A.DEPARTMENT_ID, 0) = 0  " +
				"UNION  " +
				"select A.NONBUSINESSDAY_ID, A.NONBUSINESSDAY, A.CUSTOMER_ID, A.DEPARTMENT_ID, A.PLANT_ID, A.STOCKROOM_ID,  " +
				"A.CLOSESTATUS, A.MOVEDAYS, A.SYSTEMUSER_ID, A.TIMESTAMP  " +
				"from NONBUSINESSDAY A  " +
				"WHERE A.DEPARTMENT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,customerID);
            stmt.setLong(2,customerID);
            // The first two placeholders take the customer id and the third takes the department
            // id; the method does not check that the department belongs to that customer.
            stmt.setLong(3, departmentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				NonBusinessDay nbd = new NonBusinessDay();
				fillNonBusinessDay(nbd, rs);
				// The three scopes can each hold a row for the same date, and all of them are
				// returned; callers must choose which one applies.
				if (nbd.getYear() == year)
					all.add(nbd);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return all;
	}

    /**
     * Creates, updates or removes the given NonBusinessDays according to their db flags.
     * @param objectList ArrayList
     * @throws obvatia.exceptions.ServerArchipelException
     */
    @Override
    public void storeAllNonBusinessDays(ArrayList objectList)
            throws ServerArchipelException{
        
        // A null or empty list returns at once, before any statement is prepared or a user id is
        // fetched.
        if (objectList==null || objectList.size()<1){
            return;
        }
        
        NonBusinessDay currentpo = null;
        Connection con = Transaction.getConnection();
        // One user id is fetched for the whole batch and passed to every create and store call, so
        // all rows in one call are stamped with the same user.
        long sysUserID = getSysUserID();
        PreparedStatement   stmtCreate = null,
        stmtStore = null,
        stmtRemove = null;
        try {
            stmtCreate = con.prepareStatement(CREATE);
            stmtStore = con.prepareStatement(STORE);
            stmtRemove = con.prepareStatement(REMOVE);


            Iterator  it = objectList.iterator();
            while (it.hasNext()){
                NonBusinessDay po = (NonBusinessDay) it.next();
                currentpo = po;
                // The object's db flag chooses the action: 'I' inserts, 'U' updates, 'D' deletes
                // by id through the inherited remove. Any other flag, such as the 'X' that
                // fillNonBusinessDay sets, is skipped.
                switch (po.getDbFlag()) {
                    case 'I':
                        create(stmtCreate, po, sysUserID);
                        break;
                    case 'U':
                        store(stmtStore, po, sysUserID);
                        break;
                    case 'D':
                        remove(po.getID());
                        break;
                }
            }
        }
        catch (Exception sqle) {
            // The first failing element ends the loop, so later elements are not processed; what
            // happens to the ones already written depends on the surrounding transaction.
            ExceptionHandlerServer.handle(sqle);
        }
        finally {
            // Each statement is closed on its own null check, and a failure while closing is only
            // logged, so it cannot hide an exception raised in the try block.
            try {
                if(stmtCreate != null) {
                    stmtCreate.close();
                }
                if(stmtStore != null) {
                    stmtStore.close();
                }
                if(stmtRemove != null) {
                    stmtRemove.close();
                }
            } catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex,"");
            }

        }
    }


	/**
         * Returns an integer value that corresponds to the close status of the NonBusinessDay
         * for a given customer, at a given date.
         * @param customerID long
         * @param date Date
         * @throws ServerArchipelException
         * @return int
         */
	@Override
	public int getCloseStatusForCustomer(long customerID, Date date)
		throws ServerArchipelException
{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try
	{
		//first look for dates in NonBusinessDay table with NBD.CUSTOMER = customer
		String sqlStatement =
			"select CLOSESTATUS from NONBUSINESSDAY where NONBUSINESSDAY = ? and CUSTOMER_ID = ? and nvl(DEPARTMENT_ID, 0) = 0";
		// Step one looks for the customer's own department-less row on that date; if one exists,
		// its status is returned at once and the plant is not consulted.
		stmt = con.prepareStatement(sqlStatement);
		stmt.setDate(1, date);
		stmt.setLong(2, customerID);
		rs = stmt.executeQuery();
		if (rs.next())
			return rs.getInt(1);

		//Next, if no NBD close day found, look for a nbd from the plant of the customer's default business unit
		DbUtils.close(rs, stmt);

		// Fallback to plant-level rows of the customer's default business-unit plant. With neither
		// row present, the result is 0, so 0 means that no row was found.
		sqlStatement = "select CLOSESTATUS from CUSTOMER, NONBUSINESSDAY, BUSINESSUNIT where CUSTOMER.CUSTOMER_ID = ?" +
			" and CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID" +
			" and BUSINESSUNIT.PLANT_ID = NONBUSINESSDAY.PLANT_ID" +
			" and nvl(NONBUSINESSDAY.CUSTOMER_ID, 0) = 0 and nvl(NONBUSINESSDAY.DEPARTMENT_ID, 0) = 0" +
			" and NONBUSINESSDAY.NONBUSINESSDAY = ?";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setDate(2,date);
		rs = stmt.executeQuery();
		if (!rs.next())
			return 0;
		else
			return rs.getInt(1);
	}
	catch (Exception e)
	{
		ExceptionHandlerServer.handle(e);
		// A handled failure also yields 0, which looks the same to callers as a date with no row.
		return 0;
	}
	finally
	{
		DbUtils.close(rs,stmt);
	}
}

	/**
		   * Returns an integer value that corresponds to the close status of the NonBusinessDay
		   * for a given department, at a given date.
		   * @param departmentID long
		   * @param date Date
		   * @throws ServerArchipelException
		   * @return int
		   */
		   @Override
		   public int getCloseStatusForDepartment(long departmentID, Date date)
			   throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			//look for dates in NonBusinessDay table with NBD.DEPARTMENT = department
			String sqlStatement = "select CLOSESTATUS from NONBUSINESSDAY where NONBUSINESSDAY = ? and DEPARTMENT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, date);
			stmt.setLong(2, departmentID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
			else
				return 0;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Tries to locate a NonBusinessDay for the given Department on the given date. If no
	 * NonBusinessDay was found, it tries to locate a NonBusinessDay for the given Customer on the given date,
	 * and then one for the plant of the Customer's default business unit.
	 * @param dep Department
	 * @param date Date
	 * @return NonBusinessDay
	 */
	@Override
	public NonBusinessDay getDepartmentNonBusinessDay(Department dep, Date date)
		throws ServerArchipelException
    {
        // Requires dep and dep.getCustomer() to be non-null, because both ids are read to bind the
        // queries.
        PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String sqlStatement =
				"select NBD.NONBUSINESSDAY_ID, NBD.NONBUSINESSDAY, NBD.CUSTOMER_ID, NBD.DEPARTMENT_ID, " +
				"NBD.PLANT_ID, NBD.STOCKROOM_ID, NBD.CLOSESTATUS, NBD.MOVEDAYS, NBD.SYSTEMUSER_ID, NBD.TIMESTAMP " +
				"from NONBUSINESSDAY NBD " +
				"where NBD.NONBUSINESSDAY = ? " +
				"and NBD.DEPARTMENT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, date);
			stmt.setLong(2, dep.getID());
			rs = stmt.executeQuery();
			// Each fallback closes the previous result set and statement by hand before
			// reassigning them; only the last pair reaches the finally block.
			if (!rs.next()) {
				//A NonBusinessDay was not found for the Department. Search for the Customer's NonBusinessDay
				rs.close();
				stmt.close();
				sqlStatement =
						"select NBD.NONBUSINESSDAY_ID, NBD.NONBUSINESSDAY, NBD.CUSTOMER_ID, NBD.DEPARTMENT_ID, NBD.PLANT_ID, NBD.STOCKROOM_ID," +
						"NBD.CLOSESTATUS, NBD.MOVEDAYS, NBD.SYSTEMUSER_ID, NBD.TIMESTAMP " +
						"from NONBUSINESSDAY NBD " +
						"where NBD.NONBUSINESSDAY = ? " +
						"and NBD.CUSTOMER_ID = ? " +
						"and nvl(NBD.DEPARTMENT_ID, 0) = 0 ";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setDate(1, date);
				stmt.setLong(2, dep.getCustomer().getID());
				rs = stmt.executeQuery();
				if (!rs.next()) {
					//A NonBusinessDay was not found for the Customer either. Search for the Plant's NonBusinessDay
					rs.close();
					stmt.close();
					sqlStatement =
							"select NBD.NONBUSINESSDAY_ID, NBD.NONBUSINESSDAY, NBD.CUSTOMER_ID, NBD.DEPARTMENT_ID, NBD.PLANT_ID, NBD.STOCKROOM_ID," +
							"NBD.CLOSESTATUS, NBD.MOVEDAYS, NBD.SYSTEMUSER_ID, NBD.TIMESTAMP " +
							"from NONBUSINESSDAY NBD, CUSTOMER CUST, BUSINESSUNIT BU " +
							"where NBD.NONBUSINESSDAY = ? " +
							"and CUST.CUSTOMER_ID = ? " +
							"and CUST.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " +
							"and BU.PLANT_ID = NBD.PLANT_ID " +
							"and nvl(NBD.CUSTOMER_ID, 0) = 0 " +
                                                        "and nvl(NBD.DEPARTMENT_ID, 0) = 0";
					stmt = con.prepareStatement(sqlStatement);
					stmt.setDate(1, date);
					stmt.setLong(2, dep.getCustomer().getID());
					rs = stmt.executeQuery();
					// Null is returned only when the department, customer and plant lookups all
					// find nothing for that date.
					if (!rs.next())
						return null;
				}
			}
			// Whichever of the three queries matched, rs is positioned on its first row and all
			// three share the same ten-column order, so one fillNonBusinessDay call handles them
			// all.
			NonBusinessDay nbd = new NonBusinessDay();
			fillNonBusinessDay(nbd, rs);
			return nbd;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
    }

	/**
	 * Checks if date is now, or will be at some point in the future, a delivery date, using the
	 * MOVEDAYS value of the NonBusinessDay records of the given Department or Customer.
	 * @param dep Department
	 * @param date Date
	 * @return boolean
	 */
	@Override
	public boolean isDateAMovedDeliveryDate(Department dep, Date date)
		throws ServerArchipelException
    {
        PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			// Matches rows whose date shifted by MOVEDAYS equals the given date; for example, a
			// row for 10 May with MOVEDAYS 2 matches 12 May. Customer rows count only if the
			// department has no row of its own for the same date.
			String sqlStatement =
				"select NBD.NONBUSINESSDAY_ID " +
				"from NONBUSINESSDAY NBD " +
				"where NBD.DEPARTMENT_ID = ? " +
				"and NBD.NONBUSINESSDAY + NBD.MOVEDAYS = ? " +
				"union all " +
				"select NBD.NONBUSINESSDAY_ID " +
				"from NONBUSINESSDAY NBD " +
				"where NBD.CUSTOMER_ID = ? " +
				"and nvl(NBD.DEPARTMENT_ID, 0) = 0 " +
				"and NBD.NONBUSINESSDAY + NBD.MOVEDAYS = ? " +
				"and not exists (select * " +
				"from NONBUSINESSDAY NBD1 " +
				"where NBD1.NONBUSINESSDAY = NBD.NONBUSINESSDAY " +
				"and NBD1.DEPARTMENT_ID = ? )";
			stmt = con.prepareStatement(sqlStatement);
			// Placeholders 1 and 5 are both the department id: the first selects department rows,
			// the second feeds the NOT EXISTS check that lets department rows override customer
			// rows.
			stmt.setLong(1, dep.getID());
			stmt.setDate(2, date);
			stmt.setLong(3, dep.getCustomer().getID());
			stmt.setDate(4, date);
			stmt.setLong(5, dep.getID());
			rs = stmt.executeQuery();
			// Any single matching row is enough; UNION ALL is used because only the existence of a
			// row matters, not duplicates.
			return rs.next();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
    }

	/**
	 * Maps one row of the ten-column select used by the collection and lookup queries: id, date,
	 * customer, department, plant, stockroom, close status, move days, user, timestamp. Callers
	 * must keep their select lists in exactly this order.
	 */
	private void fillNonBusinessDay(NonBusinessDay nbd, ResultSet rs)
		throws SQLException
{
	int index = 1;
	nbd.setID(rs.getLong(index++));
	nbd.setNonBusinessDay(rs.getDate(index++));
	long customer_id = rs.getLong(index++);
	if (rs.wasNull())
		nbd.setCustomer(null);
	else
		nbd.setCustomer(new Customer(customer_id));
	long department_id = rs.getLong(index++);
	if (rs.wasNull())
		nbd.setDepartment(null);
	else
		nbd.setDepartment(new Department(department_id));
	long plant_id = rs.getLong(index++);
	if (rs.wasNull())
		nbd.setPlant(null);
	else
		nbd.setPlant(new obvatia.bl.plant.Plant(plant_id));
	long stockroom_id = rs.getLong(index++);
	if (rs.wasNull())
		nbd.setStockroom(null);
	else
		nbd.setStockroom(new StockRoom(stockroom_id));
	nbd.setCloseStatus(rs.getInt(index++));
	nbd.setMoveDays(rs.getInt(index++));
	nbd.setSystemUserID(rs.getLong(index++));
	nbd.setTimestamp(rs.getTimestamp(index++));
        // 'X' is a flag that storeAllNonBusinessDays does not act on, so a loaded object is not
        // written back unless its flag is changed.
        nbd.setDbFlag('X');
}

@Override
public ArrayList<java.sql.Date> areDatesNonBusinessDatesForCustomer(long customerID, ArrayList<java.sql.Date> dates)
		throws ServerArchipelException{
        // Returns null, not an empty list, for null or empty input; callers must test for null.
        if ((dates == null) || (dates.size() == 0)) {
		return null;
	}
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<java.sql.Date> all = new ArrayList<java.sql.Date>();
		
	// Builds one placeholder per date, for example "(?,?,?)" for three dates. The same string is
	// used three times in the SQL, so the statement has 3 + 3n placeholders.
	String inClause = "(";
	boolean first = true;
	Iterator<java.sql.Date> it = dates.iterator();
	StringBuilder builder = new StringBuilder(inClause);
	Date dt = null;
	while (it.hasNext()){
		dt = it.next();
		if (!first){
			ABSUtil.concatenateStringsToStringBuilder(builder,new String[]{","});
		}
		ABSUtil.concatenateStringsToStringBuilder(builder,new String[]{"?"});
		first = false;
	}
	ABSUtil.concatenateStringsToStringBuilder(builder,new String[]{")"});
	inClause = builder.toString();
	try
	{
		//plant dates of the customer's default business unit, plus the customer's own closed dates
        String sqlStatement =
			"select A.NONBUSINESSDAY " +
			"from NONBUSINESSDAY A,CUSTOMER B ,BUSINESSUNIT C " +
			"WHERE B.CUSTOMER_ID = ? AND B.DEFAULTBUSINESSUNIT_ID = C.BUSINESSUNIT_ID AND A.PLANT_ID = C.PLANT_ID AND nvl(A.CUSTOMER_ID, 0) = 0 and nvl(A.DEPARTMENT_ID, 0) = 0 " +
                        "AND A.NONBUSINESSDAY in "+inClause+" AND NOT EXISTS (select NONBUSINESSDAY_ID " +
			"from NONBUSINESSDAY " +
			" WHERE CUSTOMER_ID = ? AND nvl(DEPARTMENT_ID, 0) = 0 AND NONBUSINESSDAY in "+inClause+" " +
			"AND CLOSESTATUS = 3) " +
			"UNION " +
			"select  A.NONBUSINESSDAY " +
			"from NONBUSINESSDAY A " +
			"WHERE A.CUSTOMER_ID = ? AND nvl(DEPARTMENT_ID, 0) = 0 AND A.NONBUSINESSDAY in "+inClause+" " +
			"AND (A.CLOSESTATUS = 1 OR A.CLOSESTATUS = 2) ";
        stmt = con.prepareStatement(sqlStatement);
		// With two dates the positions are 1 customer, 2 and 3 dates, 4 customer, 5 and 6 dates, 7
		// customer, 8 and 9 dates; i is incremented before each date bind so it always points at
		// the next free slot.
		int i = 1;
		stmt.setLong(i, customerID);
		it = dates.iterator();
		
		while (it.hasNext()){
			i++;
			dt = it.next();
			stmt.setDate(i, dt);
		}
		i++;
		stmt.setLong(i, customerID);
		it = dates.iterator();
		while (it.hasNext()){
			i++;
			dt = it.next();
			stmt.setDate(i, dt);
		}
		i++;
		stmt.setLong(i, customerID);
		it = dates.iterator();
		while (it.hasNext()){
			i++;
			dt = it.next();
			stmt.setDate(i, dt);
		}
		rs = stmt.executeQuery();
		while (rs.next()) {
			all.add(rs.getDate(1));
		}
		// Only the dates that matched are returned, in no set order, since this query has no ORDER
		// BY.
		return all;
	}
	catch (Exception e)
	{
		ExceptionHandlerServer.handle(e);
		// A handled failure returns null, the same value as for empty input.
		return null;
	}
	finally
	{
		DbUtils.close(rs, stmt);
	}
}

@Override
public boolean isDateNonBusinessDateForCustomer(long customerID, java.sql.Date date)
		throws ServerArchipelException{
        // A null date is answered false without touching the database.
        if (date == null) {
		return false;
	}
	ArrayList<java.sql.Date> dates = new ArrayList<java.sql.Date>(1);
	dates.add(date);
	ArrayList<java.sql.Date> nbd = null;
	nbd = areDatesNonBusinessDatesForCustomer(customerID,dates);
	// The null and empty checks cover the null result for empty input or failure; containsDate
	// then confirms that the single requested date is in the result.
	if ((nbd != null) && (!nbd.isEmpty()) && ABSUtil.containsDate(nbd, date)) {
		return true;
	}
	return false;
}
	@Override
	public ArrayList getClosedDayForCustomerToInvoice(long customerID,
											  Date startDate,
											  Date endDate,
											  int closeStatus)
		throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList nonBusinessDaysInfo = new ArrayList();
		try {
			// Selects the customer's own dates with the given close status, MOVEDAYS 0 and no
			// department within the range, sorted ascending so the first row is the earliest date
			// and the last row the latest.
			String sqlStatement =
					 "select NONBUSINESSDAY " +
					 "from NONBUSINESSDAY " +
					 "where CUSTOMER_ID = ? " +
                	 "and nvl(DEPARTMENT_ID, 0) = 0 " +
					 "and CLOSESTATUS = ? " +
		             "and MOVEDAYS = 0 " +
		             "and NONBUSINESSDAY >= ? " +
		             "and NONBUSINESSDAY <= ? order by 1";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setInt(2, closeStatus);
            stmt.setDate(3, startDate);
            stmt.setDate(4, endDate);
			rs = stmt.executeQuery();
			int i = 0;
			int noOfNonBusinessDays = 0;
			Date auxDate = null;
			ArrayList<java.sql.Date> allNonBusinessDates = new ArrayList<java.sql.Date>();
			while (rs.next()) {
				allNonBusinessDates.add(rs.getDate(1));
				// The startDate and endDate parameters are reused to hold the first and last dates
				// found; the caller's own Date objects are not changed, only the local references.
				if (i == 0)
				{
					//First Date
					startDate = rs.getDate(1);
				}
				//Keep the latest date, which at the end of the loop is the last closed day
				endDate = rs.getDate(1);
				i++;
			}
			// The result is [first date, last date, count], or an empty list when nothing matched.
			// For example, rows for 3, 4 and 7 June give [3 June, 7 June, 3]; the count is an
			// Integer.
			if ( i > 0)
			{
				nonBusinessDaysInfo.add(startDate);
				nonBusinessDaysInfo.add(endDate);
				nonBusinessDaysInfo.add(i);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return nonBusinessDaysInfo;
        }



    /**
     * Reports whether any delivery activity exists between the two dates for a plant (level 1), a
     * customer (level 2) or a department (level 3), with parentId as that entity's id. Each branch
     * is a UNION of SELECT 1 queries, so any single row makes the result true.
     */
    @Override
    public boolean hasDeliveriesForNonBusinessDays(int level, long parentId, Date startDate, Date endDate)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
        boolean ret = false;

        try
        {
            int idx = 1;
            String sqlStatement = "";
            switch (level)
            {
                case 1:
                    sqlStatement =
                    "SELECT 1 \n" +
                    "FROM routecontrol rc \n" +
                    "WHERE rc.plant_id = ? \n" +
                    "      AND rc.drivingdate >= ? AND rc.drivingdate <= ? \n" +
                    "UNION \n" +
                    "SELECT 1 \n" +
                    "FROM packingnote pn, businessunit bu \n" +
                    "WHERE pn.processbusinessunit_id = bu.businessunit_id \n" +
                    "      AND bu.plant_id = ? \n" +
                    "      AND pn.status_id <> ? \n" +
                    "      AND pn.deliverydate >= ? AND pn.deliverydate <= ? \n" +
                    "UNION \n" +
                    "SELECT 1 \n" +
                    "FROM deliveryscan ds, businessunit bu, routecontrol rc \n" +
                    "WHERE ds.businessunit_id = bu.businessunit_id \n" +
                    "      AND bu.plant_id = ? \n" +
                    "      AND ds.routecontrol_id = rc.routecontrol_id \n" +
                    "      AND rc.drivingdate >= ? AND rc.drivingdate <= ?";
					
					// Level 1 binds the plant id, start and end for route controls, then the plant
					// id, excluded packing-note status, start and end, then the plant id, start
					// and end for delivery scans: ten parameters in all.
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, parentId);
					stmt.setDate(idx++, startDate);
					stmt.setDate(idx++, endDate);
					stmt.setLong(idx++, parentId);
					// The excluded packing-note status id is looked up by code through AppServer
					// with the session locale on each call.
					stmt.setLong(idx++, AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale()));
					stmt.setDate(idx++, startDate);
					stmt.setDate(idx++, endDate);
					stmt.setLong(idx++, parentId);
					stmt.setDate(idx++, startDate);
					stmt.setDate(idx++, endDate);
					rs = stmt.executeQuery();
					ret = rs.next();

                    break;
                case 2:
                    sqlStatement =
                    "SELECT 1 \n" +
                    "FROM STOP s, routecontrol rc \n" +
                    "WHERE s.routecontrol_id = rc.routecontrol_id \n" +
                    "      AND s.customer_link_id = ? \n" +
                    "      AND s.status <> ? \n" +
                    "      AND s.status <> ? \n" +
                    "      AND rc.drivingdate >= ? AND rc.drivingdate <= ? \n" +
                    "UNION \n" +
                    "SELECT 1 \n" +
                    "FROM packingnote pn, distributionpoint dp, department d \n" +
                    "WHERE pn.distributionpoint_id = dp.distributionpoint_id \n" +
                    "      AND dp.department_id = d.department_id \n" +
                    "      AND d.customer_id = ? \n" +
                    "      AND pn.status_id <> ? \n" +
                    "      AND pn.deliverydate >= ? AND pn.deliverydate <= ? \n" +
                    "UNION \n" +
                    "SELECT 1 \n" +
                    "FROM deliveryscan ds, routecontrol rc \n" +
                    "WHERE ds.customer_link_id = ? \n" +
                    "      AND ds.routecontrol_id = rc.routecontrol_id \n" +
                    "      AND rc.drivingdate >= ? AND rc.drivingdate <= ?";

					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, parentId);
					// Stops whose status is 1 or 2 are left out of the level 2 check.
					stmt.setInt(idx++, 1);
					stmt.setInt(idx++, 2);
					stmt.setDate(idx++, startDate);
					stmt.setDate(idx++, endDate);
					stmt.setLong(idx++, parentId);
					stmt.setLong(idx++, AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale()));
					stmt.setDate(idx++, startDate);
					stmt.setDate(idx++, endDate);
					stmt.setLong(idx++, parentId);
					stmt.setDate(idx++, startDate);
					stmt.setDate(idx++, endDate);
					rs = stmt.executeQuery();
					ret = rs.next();

                    break;
                case 3:
                    sqlStatement =
                    "SELECT 1 \n" +
                    "FROM packingnote pn, distributionpoint dp \n" +
                    "WHERE pn.distributionpoint_id = dp.distributionpoint_id \n" +
                    "      AND dp.department_id = ? \n" +
                    "      AND pn.status_id <> ? \n" +
                    "      AND pn.deliverydate >= ? AND pn.deliverydate <= ? \n" +
                    "UNION \n" +
                    "SELECT 1 \n" +
                    "FROM deliveryscan ds, distributionpoint dp, routecontrol rc \n" +
                    "WHERE ds.distributionpoint_link_id = dp.distributionpoint_id \n" +
                    "      AND dp.department_id = ? \n" +
                    "      AND ds.routecontrol_id = rc.routecontrol_id \n" +
                    "      AND rc.drivingdate >= ? AND rc.drivingdate <= ?";

					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					// Level 3 only checks packing notes and delivery scans through the
					// department's distribution points; it has no route-control branch of its own.
					stmt.setLong(idx++, parentId);
					stmt.setLong(idx++, AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale()));
					stmt.setDate(idx++, startDate);
					stmt.setDate(idx++, endDate);
					stmt.setLong(idx++, parentId);
					stmt.setDate(idx++, startDate);
					stmt.setDate(idx++, endDate);
					rs = stmt.executeQuery();
					ret = rs.next();

                    break;
                default:
                    // This exception is not caught by the catch below, which only takes
                    // SQLException and ServerArchipelException, so it reaches the caller after
                    // finally runs.
                    throw new IllegalArgumentException("invalid value for 'level' parameter: "+level+"!");
            }

        }
		catch (SQLException | ServerArchipelException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

        return ret;
    }

    /**
     * Tells whether a row exists for the entity on that date with any close status other than 3.
     * The levels match hasDeliveriesForNonBusinessDays: 1 plant, 2 customer, 3 department.
     */
    @Override
    public boolean isNonBusinessDay(int level, long parentId, Date date)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
        boolean ret = false;

        try
        {
            int idx = 1;
            String sqlStatement = "";
            switch (level)
            {
                case 1:
                    // At plant level only rows with no customer and no department count, so
                    // customer and department exceptions do not make a plant date non-business.
                    sqlStatement =
                    "SELECT nb.nonbusinessday_id \n" +
                    "FROM nonbusinessday nb \n" +
                    "WHERE nb.plant_id = ? \n" +
                    "      AND nvl(nb.CUSTOMER_ID, 0) = 0 \n" +
                    "      AND nvl(nb.DEPARTMENT_ID, 0) = 0 \n" +
                    "      AND nb.nonbusinessday = ? \n" +
                    "      AND nb.closestatus <> ? ";

					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, parentId);
					stmt.setDate(idx++, date);
					stmt.setInt(idx++, 3);
					rs = stmt.executeQuery();
					ret = rs.next();

                    break;
                case 2:
                    sqlStatement =
                    "SELECT nb.nonbusinessday_id \n" +
                    "FROM nonbusinessday nb \n" +
                    "WHERE nb.customer_id = ? \n" +
                    "      AND nvl(nb.DEPARTMENT_ID, 0) = 0 \n" +
                    "      AND nb.nonbusinessday = ? \n" +
                    "      AND nb.closestatus <> ?";

					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, parentId);
					stmt.setDate(idx++, date);
					stmt.setInt(idx++, 3);
					rs = stmt.executeQuery();
					ret = rs.next();

                    break;
                case 3:
                    // At department level no customer or plant condition applies; only the
                    // department id and the date are matched.
                    sqlStatement =
                    "SELECT nb.nonbusinessday_id \n" +
                    "FROM nonbusinessday nb \n" +
                    "WHERE nb.department_id = ? \n" +
                    "      AND nb.nonbusinessday = ? \n" +
                    "      AND nb.closestatus <> ?";

					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setLong(idx++, parentId);
					stmt.setDate(idx++, date);
					stmt.setInt(idx++, 3);
					rs = stmt.executeQuery();
					ret = rs.next();

                    break;
                default:
                    // As in hasDeliveriesForNonBusinessDays, an unknown level escapes the
                    // SQLException-only catch and is thrown to the caller.
                    throw new IllegalArgumentException("invalid value for 'level' parameter: "+level+"!");
            }

        }
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

        return ret;
    }

    @Override
    public ArrayList getAllClosedDaysForCustomer(long customerID,
											  Date startDate,
											  Date endDate,
											  int closeStatus)
		throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try {
			// Same filter as getClosedDayForCustomerToInvoice, but every matching date is
			// returned, in ascending order, instead of a first, last and count summary.
			String sqlStatement =
					 "select NONBUSINESSDAY " +
					 "from NONBUSINESSDAY " +
					 "where CUSTOMER_ID = ? " +
                	 "and nvl(DEPARTMENT_ID, 0) = 0 " +
					 "and CLOSESTATUS = ? " +
		             "and MOVEDAYS = 0 " +
		             "and NONBUSINESSDAY >= ? " +
		             "and NONBUSINESSDAY <= ? order by 1";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setInt(2, closeStatus);
            stmt.setDate(3, startDate);
            stmt.setDate(4, endDate);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				all.add(rs.getDate(1));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
			return all;
	}
/**
 * getAllClosedDaysForCustomer
 *
 * @param customerID long
 * @param startDate Date
 * @param endDate Date
 * @return ArrayList<Date>
 * @throws ServerArchipelException
 */
@Override
public ArrayList<Date> getAllClosedDaysForCustomer(long customerID,
											  Date startDate,
											  Date endDate)
		throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Date> all = new ArrayList<Date>();
		try {
			String sqlStatement =
				"SELECT nbd.nonbusinessday \n"+
				"FROM nonbusinessday nbd \n"+
				"WHERE nbd.customer_id = ? \n"+
				"      AND NVL(nbd.department_id, 0) = 0 \n"+
				"      AND nbd.closestatus <> ? \n"+
				"      AND nbd.nonbusinessday >= ? \n"+
				"      AND nbd.nonbusinessday <= ? \n"+
				"ORDER BY nbd.nonbusinessday \n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			// This overload binds close status 3 into a not-equal test and has no MOVEDAYS
			// condition, so it returns every customer date whose status is not 3, including moved
			// days.
			stmt.setInt(idx++, 3);
            stmt.setDate(idx++, startDate);
            stmt.setDate(idx++, endDate);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				all.add(rs.getDate(1));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return all;
	}
	/**
	 * Returns a list of NonBusinessDay objects for a Customer or Department, having a certain
	 * close status value, if not 0, and in an interval having as limits two given dates.
     *
	 * @param customerID long
	 * @param departmentID long
	 * @param closeStatus int
	 * @param startDate Date
	 * @param endDate Date
	 * @return ArrayList
	 * @throws ServerArchipelException if an exception occurs.
	 */
	@Override
	public ArrayList<NonBusinessDay> getNonBusinessDaysForCustomer(long customerID,
		long departmentID,
		int closeStatus,
		Date startDate,
		Date endDate
		)
		throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<NonBusinessDay> all = new ArrayList<NonBusinessDay>();
		try {
			// Builds a per-call statement: department rows when departmentID > 0, otherwise
			// customer rows whose department_id IS NULL. Here a department id of 0 does not count
			// as customer level, unlike the nvl checks used elsewhere. Outer joins add the
			// customer or department numbers.
			String sqlStatement =
				"SELECT n.nonbusinessday_id, n.nonbusinessday, n.closestatus \n"+
				"       , c.customer_id, c.customernumber \n"+
				"       , d.department_id, d.departmentnumber, dc.customer_id, dc.customernumber \n"+
				"FROM nonbusinessday n \n"+
				"     LEFT OUTER JOIN customer c ON n.customer_id = c.customer_id \n"+
				"     LEFT OUTER JOIN (department d JOIN customer dc ON dc.customer_id = d.customer_id) ON n.department_id = d.department_id \n"+
				"WHERE n.nonbusinessday >= ? \n"+
				"      AND n.nonbusinessday <= ? \n"+
				((departmentID > 0) ? "      AND n.department_id = ? " : "      AND n.customer_id = ? AND n.department_id IS NULL ")+"\n"+
				((closeStatus > 0) ? "      AND n.closestatus = ? \n" : "") +
				((closeStatus == -3) ? "      AND n.closestatus != 3 \n" : "") +
				"ORDER BY n.nonbusinessday \n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setDate(idx++, startDate);
			stmt.setDate(idx++, endDate);
			if (departmentID > 0)
				stmt.setLong(idx++, departmentID);
			else
				stmt.setLong(idx++, customerID);
			if (closeStatus > 0)
				stmt.setInt(idx++, closeStatus);
			rs = stmt.executeQuery();
			NonBusinessDay n = null;
			while (rs.next())
			{
				// Result columns are id, date, status, customer id and number, then department id,
				// department number, department customer id and customer number: nine in all. idx
				// must advance past the number columns even when an id is NULL.
				idx = 1;
				n = new NonBusinessDay(rs.getLong(idx++));
				n.setNonBusinessDay(rs.getDate(idx++));
				n.setCloseStatus(rs.getInt(idx++));
				// Only id, date, close status and the customer or department references are
				// filled; move days, plant, stockroom, user and timestamp are not read into these
				// objects.
				long id = rs.getLong(idx++); //Customer id. can be null
				if (!rs.wasNull())
				{
					n.setCustomer(new Customer(id));
					n.getCustomer().setNumber(rs.getLong(idx++));
				}
				else idx++;

				// After a NULL customer id, idx is 6 here; after a set one it is also 6, because
				// the number was read instead of skipped.
				id = rs.getLong(idx++); //Department id. can be null
				if (!rs.wasNull())
				{
					n.setDepartment(new Department(id));
					n.getDepartment().setNumber(rs.getLong(idx++));
					n.getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
					n.getDepartment().getCustomer().setNumber(rs.getLong(idx++));
				}
				else
				{
					// Skips the department number and the two department-customer columns so that
					// the column positions stay aligned for any later reads.
					idx++;
					idx++;
					idx++;
				}

				all.add(n);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return all;
	}

	/**
	 * Sets the given close status on every row in the inclusive date range for the department, or
	 * for the customer's department-less rows when departmentID is not positive, and stamps the
	 * current user and time. There is no filter on the rows' current status.
	 */
	@Override
	public void updateNonBusinessDaysForCustomer(long customerID,
												 long departmentID,
												 int closeStatus,
												 Date startDate,
												 Date endDate)
		throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement =
					 "UPDATE nonbusinessday n \n"+
					 "SET n.closestatus = ?, n.systemuser_id = ?, n.timestamp = ? \n"+
					 "WHERE n.nonbusinessday >= ? \n"+
				     "      AND n.nonbusinessday <= ? \n"+
					 ((departmentID > 0) ? "      AND n.department_id = ? " : "      AND n.customer_id = ? AND n.department_id IS NULL ")+"\n";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setInt(idx++, closeStatus);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setDate(idx++, startDate);
            stmt.setDate(idx++, endDate);
			if (departmentID > 0)
				stmt.setLong(idx++, departmentID);
			else
				stmt.setLong(idx++, customerID);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Deletes NonBusinessDay objects of a Customer or Department, having a certain
	 * close status value, if not 0, and in an interval having as limits two given dates.
     *
	 * @param customerID long
	 * @param departmentID long
	 * @param closeStatus int
	 * @param startDate Date
	 * @param endDate Date
	 * @throws ServerArchipelException if an exception occurs.
	 */
	@Override
	public void deleteNonBusinessDaysForCustomer(long customerID,
		long departmentID,
		int closeStatus,
		Date startDate,
		Date endDate
		)
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Deletes in the same scope as the update above; a closeStatus > 0 limits the delete
			// to rows with that status, while zero or negative deletes every row in the range.
			String sqlStatement =
					 "DELETE nonbusinessday n \n"+
					 "WHERE n.nonbusinessday >= ? \n"+
				     "      AND n.nonbusinessday <= ? \n"+
					 ((departmentID > 0) ? "      AND n.department_id = ? " : "      AND n.customer_id = ? AND n.department_id IS NULL ")+"\n"+
					 ((closeStatus > 0) ? "      AND n.closestatus = ? \n" : "") +
					 "";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
            stmt.setDate(idx++, startDate);
            stmt.setDate(idx++, endDate);
			if (departmentID > 0)
				stmt.setLong(idx++, departmentID);
			else
				stmt.setLong(idx++, customerID);
			if (closeStatus > 0)
				stmt.setInt(idx++, closeStatus);

			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Tries to find a NonBusinessDay that corresponds to a given NonBusinessDay instance. The unique
	 * criteria are the date, the Customer, the Department and the Plant.
	 * @param po NonBusinessDay
	 * @return long The id, if there was a unique NonBusinessDay, -1 otherwise.
	 */
		@Override
		public long getUnique(NonBusinessDay po)
			throws ServerArchipelException
		{
		NonBusinessDay nbd = po;
		if (nbd == null)
			return -1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Each null reference on po drops its condition, so it then matches rows with any
			// value in that column, not only NULL. The first row's id is returned, and with no
			// ORDER BY, which row comes first is not fixed when several match.
			String sqlStatement =
				"SELECT n.nonbusinessday_id \n" +
				"FROM nonbusinessday n \n" +
				"WHERE n.nonbusinessday = ? \n" +
				((nbd.getCustomer() != null) ? "      AND n.customer_id = ? \n" : "") +
				((nbd.getDepartment() != null) ? "      AND n.department_id = ? \n" : "") +
				((nbd.getPlant() != null) ? "      AND n.plant_id = ? \n" : "") +
				"";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			stmt.setDate(idx++, nbd.getNonBusinessDay());
			if (nbd.getCustomer() != null)
				stmt.setLong(idx++, nbd.getCustomer().getID());
			if (nbd.getDepartment() != null)
				stmt.setLong(idx++, nbd.getDepartment().getID());
			if (nbd.getPlant() != null)
				stmt.setLong(idx++, nbd.getPlant().getID());

			rs = stmt.executeQuery();

			// Both no match and a handled failure return -1, so callers cannot tell the two apart.
			if (!rs.next()) {
				return -1;
			}
			return rs.getLong(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return -1;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

    /**
     * All rows for the stockroom are read and filtered by exact year in Java, as in
     * getPlantCollection.
     */
    @Override
    public ArrayList getStockroomCollection(long stockroomID,int year)
		 throws ServerArchipelException{
      Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList all = new ArrayList();
		try {
			String sqlStatement =
				" select A.NONBUSINESSDAY_ID, A.NONBUSINESSDAY, A.CUSTOMER_ID, A.DEPARTMENT_ID, A.PLANT_ID, A.STOCKROOM_ID,  A.CLOSESTATUS, A.MOVEDAYS ," +
			    "A.SYSTEMUSER_ID, A.TIMESTAMP  from NONBUSINESSDAY A  WHERE A.STOCKROOM_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockroomID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				NonBusinessDay nbd = new NonBusinessDay();
				fillNonBusinessDay(nbd, rs);
				if (nbd.getYear() == year)
					all.add(nbd);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		 return all;
    }
	 @Override
	 public ArrayList<Date> getNonBusinessDatesForStockroom(long stockroomID,int year,
																java.sql.Date date) throws ServerArchipelException{

	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
    ArrayList<java.sql.Date>  nonBusinessDays = new ArrayList<java.sql.Date>();
	try {
		String
		sqlStatement =
		" SELECT NBD.NONBUSINESSDAY " +
                " FROM NONBUSINESSDAY NBD  WHERE NBD.STOCKROOM_ID = ?  AND EXTRACT(YEAR FROM NBD.NONBUSINESSDAY) >= ?  AND NBD.NONBUSINESSDAY >= ?  " +
                "ORDER BY NBD.NONBUSINESSDAY ASC";

		stmt = con.prepareStatement(sqlStatement);
	    int index = 1;
        stmt.setLong(index++,stockroomID);
        stmt.setInt(index++,year);
        stmt.setDate(index++,date);
		rs = stmt.executeQuery();
		while (rs.next()) {
		   nonBusinessDays.add(rs.getDate(1));
		}
	}
	catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	}
	finally {
		DbUtils.close(rs, stmt);
	}
	return nonBusinessDays;
}

	@Override
	public ArrayList<Date> getNonBusinessDatesForPlant(long plantID,int year,
																java.sql.Date date) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<java.sql.Date>  nonBusinessDays = new ArrayList<java.sql.Date>();
		try {
			// Only rows without a customer count here, but rows with a department are not filtered
			// out explicitly; the year and date filters match the stockroom query.
			String sqlStatement =
				" SELECT NBD.NONBUSINESSDAY " +
				" FROM NONBUSINESSDAY NBD  " +
				"WHERE NBD.PLANT_ID = ?  " +
				"AND NBD.CUSTOMER_ID IS NULL  " +
				"AND EXTRACT(YEAR FROM NBD.NONBUSINESSDAY) >= ?  " +
				"AND NBD.NONBUSINESSDAY >= ?  ORDER BY NBD.NONBUSINESSDAY ASC";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
            		stmt.setLong(index++,plantID);
	    		stmt.setInt(index++,year);
	    		stmt.setDate(index++,date);
	    		rs = stmt.executeQuery();
	    		while (rs.next())
	    		{
	    		   	nonBusinessDays.add(rs.getDate(1));
	    		}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return nonBusinessDays;
	}

//Adds addDays to the date and returns the number of non-business days that push the resulting date further.

@Override
public int addNonBusinessDaysForStockroom(int addDays,long stockroomID,
										java.sql.Date minimumFutureDate) throws ServerArchipelException{
	// Starts at minimumFutureDate plus addDays and pushes that date one day for each stored date
	// on or before it. For example, 1 May plus 3 is 4 May; with stored dates 2, 4 and 9 May, 2 May
	// pushes it to 5 May, 4 May to 6 May, and 9 May is later, so 2 is returned.
	int nonBusinessDays = 0;
	ArrayList dates = null;
       try{
	// The year passed is the year of minimumFutureDate, and the query also uses that date as its
	// lower bound, so only dates from minimumFutureDate onward are counted.
	dates = getNonBusinessDatesForStockroom(stockroomID, ABSUtil.getYearNumber(minimumFutureDate), minimumFutureDate);
	java.sql.Date calculatedDate = ABSUtil.getDatePlusDays(minimumFutureDate,addDays);
        Iterator itDates = dates.iterator();
        while (itDates.hasNext())
        {
        	//if calculated date < date then
            java.sql.Date currentNonBusinessDate = (java.sql.Date)itDates.next();
            // The first stored date strictly after the moving date ends the count; since the list
            // is ascending, no later stored date can push it further.
            if (ABSUtil.compareSQLDates(calculatedDate, currentNonBusinessDate) < 0)
            {
            	return nonBusinessDays;
            }

            //calculatedDate++
            calculatedDate = ABSUtil.getDatePlusDays(calculatedDate,1);
   	    nonBusinessDays++;
	}
   }
   catch(Exception ex)
   {
       // A failure is only logged and the count reached so far is returned, so a failed lookup
       // looks like zero or partial extra days.
       ExceptionHandlerServer.handleWithLogOnly(ex,"");
   }
   return nonBusinessDays;
}

 /**
  * Same counting as addNonBusinessDaysForStockroom, but over the plant dates returned by
  * getNonBusinessDatesForPlant.
  */
 @Override
 public int addNonBusinessDaysForProcessingBU(int addDays,long plantID,
										java.sql.Date minimumFutureDate) throws ServerArchipelException{
	int nonBusinessDays = 0;
	ArrayList dates = null;
       try{
	// Any failure here, including in the query, ends in the log-only handler below, and the count
	// so far is returned.
	dates = getNonBusinessDatesForPlant(plantID, ABSUtil.getYearNumber(minimumFutureDate), minimumFutureDate);
	java.sql.Date calculatedDate = ABSUtil.getDatePlusDays(minimumFutureDate,addDays);
        Iterator itDates = dates.iterator();
        while (itDates.hasNext())
        {
        //if calculated date < date then
            java.sql.Date currentNonBusinessDate = (java.sql.Date)itDates.next();
            if (ABSUtil.compareSQLDates(calculatedDate, currentNonBusinessDate) < 0)
            {
            	return nonBusinessDays;
            }

            //calculatedDate++
            calculatedDate = ABSUtil.getDatePlusDays(calculatedDate, 1);
            nonBusinessDays++;
	}
   }
   catch(Exception ex)
   {
       ExceptionHandlerServer.handleWithLogOnly(ex,"");
   }
   return nonBusinessDays;
}

    /**
     *  Method returns the first date after the given date that is a business  day.
     *  @param stockroomID long
     *  @param date Date
     *  @return Date
     *  @exception ServerArchipelException
     *
     * **/
   @Override
   public  Date getFirstBusinessDateForStockroom(long stockroomID,Date date)throws ServerArchipelException{
             Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The candidate starts the day after date, so date itself is never returned even when it
		// is a business day.
		Date businessDay = ABSUtil.getDatePlusDays(date,1);

        try
        {
		String
		sqlStatement = " SELECT NBD.NONBUSINESSDAY " +
                " FROM NONBUSINESSDAY NBD  WHERE NBD.STOCKROOM_ID = ?  " +
                "AND NBD.NONBUSINESSDAY >= ?  " +
                "ORDER BY NBD.NONBUSINESSDAY ASC";

		stmt = con.prepareStatement(sqlStatement);
	    int index = 1;
        stmt.setLong(index++,stockroomID);
        // Stored dates before the candidate are excluded by the query, so each row read is on or
        // after the candidate and the loop only moves forward.
        stmt.setDate(index++,businessDay);
		rs = stmt.executeQuery();

		// Ascending order ensures that the first stored date later than the candidate proves the
		// candidate free; if all rows are consumed, the candidate past the last one is returned
		// after the loop.
		while (rs.next()) {
		   Date currentNonBusinessDate = rs.getDate(1);
		   // Starts the day after the given date and steps forward past each stored date that is
		   // on or before the candidate. Example: date 5 May with stored dates 6 and 7 May gives 8
		   // May.
		   if (ABSUtil.compareSQLDates(businessDay,currentNonBusinessDate)<0)
		       return businessDay;
               else
		       businessDay = ABSUtil.getDatePlusDays(businessDay,1);
		}
	}
	catch (Exception e) {
		ExceptionHandlerServer.handle(e);
                // On a handled failure the current candidate is still returned, which may be a
                // stored non-business date if the loop stopped partway.
                return businessDay;
	}
	finally {
		DbUtils.close(rs, stmt);
	}
	return businessDay;
    }
}
