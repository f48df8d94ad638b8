package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.StockCountOrder;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDay;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.bl.delivery.StockCountScheduleMobileDevice;
import obvatia.bl.delivery.StockCountScheduleWeb;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring registers the class as a repository bean. As a PersistenceDelegate for StockCountSchedule
 * it inherits the CREATE, STORE, LOAD and REMOVE template fields and the generic load and store
 * helpers used below, and it fills those templates in for the STOCKCOUNTSCHEDULE table.
 */
@Repository
public class PDStockCountSchedule extends PersistenceDelegate<StockCountSchedule> 
	implements IPDStockCountSchedule{
	
	/**
	 * Link row inserted right after each header insert. createLink binds the schedule ID into both
	 * the link ID column and the schedule ID column, so the link row and the schedule share one
	 * key value.
	 */
	private static final String CREATELINK =
        "insert into STOCKCOUNTSCHEDULE_LINK(STOCKCOUNTSCHEDULE_LINK_ID, " +
        "STOCKCOUNTSCHEDULE_ID, CODE, DESCRIPTION, " +
        "CUSTOMER_LINK_ID, SYSTEMUSER_ID, TIMESTAMP) " + 
        "values (?, ?, ?, ?, ?, ?, ?) ";
    /**
     * Rewrites the link row found by schedule ID, copying code, description and customer from the
     * header so both tables carry the same values. storeLink fills the six placeholders in exactly
     * this order, with the schedule ID last.
     */
    private static final String STORELINK =
        "update STOCKCOUNTSCHEDULE_LINK set " +
        "CODE = ?, " +
        "DESCRIPTION = ?, " +
        "CUSTOMER_LINK_ID = ?, " +
        "SYSTEMUSER_ID = ?, " +
        "TIMESTAMP = ? " +
        "where STOCKCOUNTSCHEDULE_ID = ? ";

	/**
	 * Joins DAY to return the day number next to each DAY_ID. loadStockCountScheduleDays reads the
	 * five columns by position, so their order here must stay as it is.
	 */
	private static final String LOAD_STOCKCOUNTSCHEDULEDAYS = 
        "select STOCKCOUNTSCHEDULEDAY.DAY_ID, DAY.DAYNUMBER, " +
        "STOCKCOUNTSCHEDULEDAY.DELIVERYDAY_ID, " +
        "STOCKCOUNTSCHEDULEDAY.ORDERINGDEADLINE, " + 
        "STOCKCOUNTSCHEDULEDAY.COMPULSORYORDERDAY from " + 
        "STOCKCOUNTSCHEDULEDAY, DAY where " + 
        " STOCKCOUNTSCHEDULEDAY.STOCKCOUNTSCHEDULE_ID = ? and " +
        "       STOCKCOUNTSCHEDULEDAY.DAY_ID = DAY.DAY_ID ";
    
    /**
     * One row per weekday of a schedule; storeStockCountScheduleDays binds the seven placeholders
     * in this column order.
     */
    private static final String ADD_STOCKCOUNTSCHEDULEDAY = 
        "insert into STOCKCOUNTSCHEDULEDAY(STOCKCOUNTSCHEDULE_ID, DAY_ID, " +
        "DELIVERYDAY_ID, SYSTEMUSER_ID, TIMESTAMP, ORDERINGDEADLINE, COMPULSORYORDERDAY) " + 
        "    values (?, ?, ?, ?, ?, ?, ?)";
    /**
     * Run before the days are reinserted, which makes storing a day list a full replace rather
     * than a merge.
     */
    private static final String REMOVEALL_STOCKCOUNTSCHEDULEDAYS = 
        "delete from STOCKCOUNTSCHEDULEDAY " +
        "where STOCKCOUNTSCHEDULE_ID = ? ";

    /**
     * Used only by getAllSchedulesForCustomer to ask whether a web user has departments assigned
     * for a customer; the answer decides whether that query gets its department filter.
     */
    private IPDWEBUserCustomer pdWEBUserCustomer;
    	
	/**
	 * Fills the SQL templates the base class runs for generic create, store, load and remove. The
	 * placeholder order of each template must match the binding order in create, store and
	 * loadInfo, since those methods bind by running index.
	 */
	public PDStockCountSchedule(){
        // Nine placeholders; create binds the new ID first and the current time last, following
        // this column list.
        CREATE = "insert into STOCKCOUNTSCHEDULE (stockcountschedule_id, customer_id, " +
                "code, description, packoncountday, replenishmenttype, deliverydaydetermination, systemuser_id, timestamp)" + 
                " values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // The schedule ID is the last placeholder because it sits in the where clause, which is
        // why store binds it after the timestamp.
        STORE = "update STOCKCOUNTSCHEDULE set customer_id = ?, code = ?, " +
                "description = ?, packoncountday = ?, replenishmenttype = ?, " +
                "deliverydaydetermination = ?,	systemuser_id = ?, timestamp = ? " + 
                "  where stockcountschedule_id = ?";
        // loadInfo reads these columns by position, so reordering the select list would shift
        // every value it copies.
        LOAD = "select stockcountschedule_id, customer_id, code, description, " +
                "packoncountday, replenishmenttype, deliverydaydetermination, systemuser_id " +
                "	, timestamp from STOCKCOUNTSCHEDULE " +
                "where stockcountschedule_id = ? ";
        // Removes the header row only; link rows are detached separately by actionsBeforeRemovePO.
        REMOVE = "delete from STOCKCOUNTSCHEDULE where stockcountschedule_id = ?";
        // Supplies the row-lock query from the static helper below so the base class can read the
        // last user and timestamp of a schedule.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	/**
	 * Returns false when the module lookup throws, after logging the error, so a failed lookup
	 * sends callers down the non-PDAPERL path.
	 */
	private boolean hasPDAPERLInterface(){
		boolean hasPDAPERLInterface = false;
		try{
			hasPDAPERLInterface = AppServer.getInstance().hasModule("PDAPERLINTERFACE");
		}catch (Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
		}
		return hasPDAPERLInterface;
	}
	
	/**
	 * Falls back to true and logs when the setting cannot be read; with true, the delivery-date
	 * rule in the order lists keeps a delivery that lands on the current date.
	 */
	private boolean replenishDelCanBeToday(){
		boolean ssReplenishDelCanBeToday = true;
		try {
			ssReplenishDelCanBeToday = AppServer.getBooleanSettingValue("REPLENISHDELCANBETODAY");
		}
		catch (Exception e) {
			ssReplenishDelCanBeToday = true;
			ExceptionHandlerServer.addToLog("Error when retrieving system setting REPLENISHDELCANBETODAY");
		}
		return ssReplenishDelCanBeToday;
	}

	/**
	 * Binds the nine STORE placeholders by running index in column order, with the schedule ID
	 * last to match the where clause.
	 */
	@Override
	public void store(final PreparedStatement stmt,
		final StockCountSchedule obj, final long sysUserID) throws Exception {
		StockCountSchedule scs = (StockCountSchedule) obj;
        int idx = 1;
        stmt.setLong(idx++, scs.getCustomer().getID());
        stmt.setString(idx++, scs.getCode());
        stmt.setString(idx++, scs.getDescription());
        // The flag is stored as 'Y' or 'N' text; every reader in this class compares with "Y", so
        // any other stored value reads back as false.
        if (scs.isPackOnCountDay())
            stmt.setString(idx++, "Y");
        else
            stmt.setString(idx++, "N");
        stmt.setInt(idx++, scs.getReplenishmentType());
        stmt.setInt(idx++, scs.getDeliveryDayDetermination());
        stmt.setLong(idx++, sysUserID);
        // The timestamp is the application server's clock, not the database time.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(idx++, obj.getID());
        // Zero updated rows means no schedule with this ID exists; that case is raised as a
        // NO_DATA_FOUND SQL error instead of passing silently.
        int rows = stmt.executeUpdate();
        if (rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        PreparedStatement stmtLink = null;
        try
        {
            // The link update runs on the same connection as the header update, so both changes
            // commit or roll back together.
            stmtLink = stmt.getConnection().prepareStatement(PDStockCountSchedule.STORELINK);
            storeLink(stmtLink, scs, sysUserID);
        }
        finally
        {
            // The null check covers the case where prepareStatement itself threw; otherwise the
            // link statement is released even when the update fails.
            if (stmtLink != null)
                stmtLink.close();
        }
	}

	/**
	 * Builds a select with an optional WHERE from the selection criteria and binds values only
	 * when a clause was produced. Each schedule read also loads its day rows with a second query,
	 * so N schedules cost N+1 queries. The select list leaves out DELIVERYDAYDETERMINATION, so
	 * schedules returned here keep the object's default for that field.
	 */
	@Override
	public ArrayList getCollection(final SelectionCriteria sc)
		throws ServerArchipelException {

		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            String sqlStatement = "SELECT STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID, CODE, DESCRIPTION, " + 
                          "PACKONCOUNTDAY, REPLENISHMENTTYPE, SYSTEMUSER_ID, TIMESTAMP " + 
                          " FROM STOCKCOUNTSCHEDULE ";
            // getSQLWhere returns null when the criteria add no condition; the same null check
            // then decides whether doBindVariables runs, keeping placeholders and bound values in
            // step.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
            	int idx = 1;
            	long id = rs.getLong(idx++);
				StockCountSchedule scs = new StockCountSchedule(id);
                scs.setCustomer(new Customer(rs.getLong(idx++)));
                scs.setCode(rs.getString(idx++));
                scs.setDescription(rs.getString(idx++));
                scs.setPackOnCountDay(rs.getString(idx++).equals("Y"));
                scs.setReplenishmentType(rs.getInt(idx++));
                scs.setSystemUserID(rs.getLong(idx++));
                scs.setTimestamp(rs.getTimestamp(idx++));
                // A failure inside loadStockCountScheduleDays is handled there and gives null for
                // the day list, so this row is still added without days.
                scs.setAllStockCountScheduleDays(loadStockCountScheduleDays(Transaction.getConnection(), scs.getID()));
				al.add(scs);
            }
            
        }
        catch (Exception e)
        {
            // If the handler returns instead of throwing, the method returns what it has: the rows
            // collected so far, or null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
	}

	/**
	 * Runs the LOAD statement prepared by the base class. The ID on the object is the key, and the
	 * row's values replace the object's customer, code, description, flags, user and timestamp.
	 */
	@Override
	public void loadInfo(final PreparedStatement stmt,
		final StockCountSchedule obj) throws Exception {
		ResultSet rs = null;
        try
        {
            StockCountSchedule scs = (StockCountSchedule) obj;
            stmt.setLong(1, scs.getID());
            rs = stmt.executeQuery();
            // No row for the ID is reported as NO_DATA_FOUND, matching store.
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            // Column 1 is the ID already held by the object, so reading starts at column 2.
            int idx = 2;
            scs.setCustomer(new Customer(rs.getLong(idx++)));
            scs.setCode(rs.getString(idx++));
            scs.setDescription(rs.getString(idx++));
            scs.setPackOnCountDay(rs.getString(idx++).equals("Y"));
            scs.setReplenishmentType(rs.getInt(idx++));
            scs.setDeliveryDayDetermination(rs.getInt(idx++));
            scs.setSystemUserID(rs.getLong(idx++));
            scs.setTimestamp(rs.getTimestamp(idx++));
            // Day rows are loaded here rather than in loadDetails, so every single-object load
            // carries its days.
            scs.setAllStockCountScheduleDays(loadStockCountScheduleDays(Transaction.getConnection(), scs.getID()));
        }
        finally
        {
            DbUtils.close(rs);
        }
	}

	/**
	 * Fills what loadInfo leaves out: the full customer row and the distribution-point and
	 * mobile-device child lists, both read by the generic child loader keyed on the schedule ID.
	 */
	@Override
	public void loadDetails(final StockCountSchedule obj) throws ServerArchipelException {
		StockCountSchedule scs = (StockCountSchedule) obj;
		genericLoadInfo(scs.getCustomer());
        scs.setAllStockCountScheduleDist(
                (ArrayList<StockCountScheduleDist>) genericLoadAll(scs.getID(),
                StockCountScheduleDist.class));
        scs.setAllStockCountScheduleDevices(
                (ArrayList<StockCountScheduleMobileDevice>) genericLoadAll(scs.getID(),
                StockCountScheduleMobileDevice.class));
    }

	/**
	 * Create and store share one child-writing path, so a new schedule gets its days, distribution
	 * points and devices written exactly as an update writes them.
	 */
	@Override
	public void actionsAfterCreatePO(final StockCountSchedule obj) throws ServerArchipelException {
		actionsAfterStorePO(obj);
	}

	@Override
	public void actionsAfterStorePO(final StockCountSchedule obj) throws ServerArchipelException {
		StockCountSchedule scs = (StockCountSchedule) obj;
        // Day rows use this class's delete-and-insert; distribution points and devices go through
        // genericStoreAll for the same schedule ID.
        storeStockCountScheduleDays(scs.getID(), scs.getAllStockCountScheduleDays());
        genericStoreAll(scs.getID(), scs.getAllStockCountScheduleDist());
        genericStoreAll(scs.getID(), scs.getAllStockCountScheduleDevices());
	}

	/**
	 * Inserts the header with a fresh ID, then inserts the link row on the same connection, and
	 * returns the new ID.
	 */
	@Override
	public long create(final PreparedStatement stmt,
		final StockCountSchedule obj, final long sysUserID) throws Exception {
        StockCountSchedule scs = obj;
        long id = 0;
        // The ID is taken from getTableNextID before the insert and set on obj straight away,
        // because createLink reads obj.getID() for both link key columns.
        id = getTableNextID(Transaction.getConnection(), "STOCKCOUNTSCHEDULE");
        int idx = 1;
        stmt.setLong(idx++, id);
        obj.setID(id);
        stmt.setLong(idx++, scs.getCustomer().getID());
        stmt.setString(idx++, scs.getCode());
        stmt.setString(idx++, scs.getDescription());
        if (scs.isPackOnCountDay())
            stmt.setString(idx++, "Y");
        else
            stmt.setString(idx++, "N");
        stmt.setInt(idx++, scs.getReplenishmentType());
        stmt.setInt(idx++, scs.getDeliveryDayDetermination());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        // The header insert runs before the link insert, so the link row refers to a schedule row
        // that already exists in this transaction.
        stmt.execute();
        PreparedStatement stmtLink = null;
        try
        {
            // Using the header statement's connection keeps both inserts in one transaction.
            stmtLink = stmt.getConnection().prepareStatement(PDStockCountSchedule.CREATELINK);
            createLink(stmtLink, scs, sysUserID);
        }
        finally
        {
            if (stmtLink != null)
                stmtLink.close();
        }
        return id;
	}

	/**
	 * Finds departments through schedule, dist row and distribution point for the customer;
	 * DISTINCT keeps one row per department even when several points or schedules lead to it.
	 */
	@Override
	public ArrayList<Department> getAllDeptForCustomer(final long customer_id)
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Department> al = null;
        try
        {
			String sqlStatement = 
					"SELECT DISTINCT dp.department_id " +
					"FROM STOCKCOUNTSCHEDULE A, STOCKCOUNTSCHEDULEDIST B , distributionpoint dp " +
					"WHERE A.CUSTOMER_ID = ? AND " +
					"A.STOCKCOUNTSCHEDULE_ID = B.STOCKCOUNTSCHEDULE_ID and dp.distributionpoint_id = b.distributionpoint_id ";
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customer_id);
            rs = stmt.executeQuery();
            al = new ArrayList<Department>(rs.getFetchSize());
            Department dep = null;
            while (rs.next()) {
				long id = rs.getLong(1);
					dep = new Department(id);
					// genericLoad fills each department from its own table, one extra query per
					// department found.
					genericLoad(dep);
					al.add(dep);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // Closing is wrapped so a failure while closing goes to the handler instead of
            // escaping the finally block.
            try
            {
			    DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
	}

	/**
	 * Selects departments of the customer's schedules whose code lies in the inclusive range from
	 * minStockCountSchedule to maxStockCountSchedule and that have a day row for day_id, ordered
	 * by count sequence. DISTINCT covers department and count sequence together, so a department
	 * whose points carry different count sequences appears once per sequence.
	 */
	@Override
	public ArrayList getAllDeptScheduledForCustomer(final long customer_id, 
		final String minStockCountSchedule, final String maxStockCountSchedule, 
		final long day_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
        	String sqlStatement = " SELECT DISTINCT dp.department_id , B.COUNTSEQUENCE " +
								"  FROM STOCKCOUNTSCHEDULE A, STOCKCOUNTSCHEDULEDIST B, " +
								"STOCKCOUNTSCHEDULEDAY C , distributionpoint dp " +
								" WHERE A.CUSTOMER_ID = ? " +
								"AND A.STOCKCOUNTSCHEDULE_ID = B.STOCKCOUNTSCHEDULE_ID " +
								"AND   A.CODE >= ? " +
								"AND A.CODE <= ? " +
								"AND    A.STOCKCOUNTSCHEDULE_ID = C.STOCKCOUNTSCHEDULE_ID " +
								"AND C.DAY_ID = ?   " +
								"and dp.distributionpoint_id = b.distributionpoint_id  " +
								"ORDER BY B.COUNTSEQUENCE ";
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customer_id);
            // Codes compare as strings: with min "A" and max "C", the code "B10" is included while
            // "D1" is not.
            stmt.setString(2, minStockCountSchedule);
            stmt.setString(3, maxStockCountSchedule);
            stmt.setLong(4, day_id);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                Department dep = new Department(id);
                genericLoad(dep);
                al.add(dep);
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
        return al;
	}
    
    /**
     * Reads the day rows of one schedule into StockCountScheduleDay objects; each day gets its ID
     * and day number, the delivery day only its ID. On any error the handler is called and null is
     * returned instead of a list.
     */
    private ArrayList loadStockCountScheduleDays(final Connection con, final long stockCountScheduleID)
    throws ServerArchipelException
    {
    	PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
        try
        {
            stmtLoadAll = con.prepareStatement(PDStockCountSchedule.LOAD_STOCKCOUNTSCHEDULEDAYS);
            stmtLoadAll.setLong(1, stockCountScheduleID);
            rs = stmtLoadAll.executeQuery();
            // A schedule with no day rows yields an empty list; null signals an error only.
            ArrayList days = new ArrayList();
            while (rs.next())
            {
                StockCountScheduleDay scsd = new StockCountScheduleDay();
                scsd.setDay(new Day(rs.getLong(1)));
                scsd.getDay().setDayNumber(rs.getByte(2));
                scsd.setDeliveryDay(new Day(rs.getLong(3)));
                scsd.setOrderingDeadline(rs.getTime(4));
                scsd.setCompulsoryorderday(rs.getInt(5));
                days.add(scsd);
            }
            return days;
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally
        {
            try
            {
                if (stmtLoadAll != null)
                    stmtLoadAll.close();
                DbUtils.close(rs);
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }
    
    /**
     * Replaces all day rows of a schedule: every existing row is deleted, then one row is inserted
     * per list entry. A null list or an empty list leaves the schedule with no days.
     */
    private void storeStockCountScheduleDays(final long stockCountScheduleID, final ArrayList days)
    	throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // Taken once before the loop, so all day rows inserted in one call carry the same
        // timestamp.
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        try
        {
            stmt = con.prepareStatement(REMOVEALL_STOCKCOUNTSCHEDULEDAYS);
            stmt.setLong(1, stockCountScheduleID);
            stmt.execute();
            // The delete statement is closed before the variable is reused for the insert, because
            // the finally block only closes the statement held last.
            DbUtils.close(stmt);
            if (days == null)
                return;
            stmt = con.prepareStatement(ADD_STOCKCOUNTSCHEDULEDAY);
            for (Iterator it = days.iterator(); it.hasNext();)
            {
                StockCountScheduleDay scsd = (StockCountScheduleDay) it.next();
                stmt.setLong(1, stockCountScheduleID);
                stmt.setLong(2, scsd.getDay().getID());
                stmt.setLong(3, scsd.getDeliveryDay().getID());
                // The user comes from the session through getSysUserID, not from a parameter.
                stmt.setLong(4, getSysUserID());
                stmt.setTimestamp(5, sysDate);
                stmt.setTime(6, scsd.getOrderingDeadline());
                stmt.setInt(7, scsd.getCompulsoryorderday());
                stmt.execute();
            }
        }
        catch (SQLException sqle)
        {
            // Only SQLException is handled here; runtime exceptions raised by the list entries
            // propagate to the caller.
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * FOR UPDATE locks the schedule row until the transaction ends, so the read of user and
     * timestamp and the update that follows see the same row state.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select systemuser_id, timestamp from STOCKCOUNTSCHEDULE where stockcountschedule_id = ? for update";
    }

	/**
	 * Only "customer_id" has a column mapping; any other property name throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(final String property) {
		if (property.equals("customer_id"))
            return "CUSTOMER_ID";
        throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Lists the day rows of all the customer's schedules, optionally leaving one schedule out; -1
	 * leaves none out. DISTINCT folds repeats of the same day, delivery day and compulsory flag
	 * across schedules. On error the handler gets the user's name and null is returned.
	 */
	@Override
	public ArrayList getScheduledDays(final long customerID,
		final long stockCountScheduleID) throws ServerArchipelException {
		Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList days = new ArrayList();
        try
        {
            con = Transaction.getConnection();
            String sqlStatement = 
            		" SELECT DISTINCT " +
					"STOCKCOUNTSCHEDULEDAY.DAY_ID, STOCKCOUNTSCHEDULEDAY.DELIVERYDAY_ID, " +
					"STOCKCOUNTSCHEDULEDAY.COMPULSORYORDERDAY  " +
					"FROM STOCKCOUNTSCHEDULE, STOCKCOUNTSCHEDULEDAY   " +
					"WHERE STOCKCOUNTSCHEDULE.CUSTOMER_ID = ? AND  " +
					"STOCKCOUNTSCHEDULE.STOCKCOUNTSCHEDULE_ID = STOCKCOUNTSCHEDULEDAY.STOCKCOUNTSCHEDULE_ID ";
            // The extra clause adds a second placeholder, so the statement is prepared only after
            // the SQL text is final. For schedule 42 the bindings are the customer ID and then 42.
            if (stockCountScheduleID != -1)
            {
                sqlStatement = sqlStatement +
                " AND STOCKCOUNTSCHEDULE.STOCKCOUNTSCHEDULE_ID <> ? ";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, customerID);
                stmt.setLong(2, stockCountScheduleID);
            }
            else
            {
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, customerID);
            }
            rs = stmt.executeQuery();
            while (rs.next())
            {
                StockCountScheduleDay scsd = new StockCountScheduleDay();
                scsd.setDay(new Day(rs.getLong(1)));
                scsd.setDeliveryDay(new Day(rs.getLong(2)));
                scsd.setCompulsoryorderday(rs.getInt(3));
                days.add(scsd);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
            // Null rather than an empty list tells the caller that the lookup failed.
            days = null;
        }
        finally
        {
            try
            {
            	DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
            }
        }
        return days;
	}

	/**
	 * True when another schedule of the same customer, with a replenishment type other than 1, has
	 * a day row for dayID and includes distribPointID. Passing -1 as stockCountScheduleID checks
	 * all schedules; any other value excludes that schedule, so it is not reported as clashing
	 * with itself.
	 */
	@Override
	public boolean isDistribuionPointAlreadyScheduled(final long customerID,
		final long stockCountScheduleID, final long distribPointID, final long dayID)
		throws ServerArchipelException {
		Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean deptAlreadyScheduletForDay = false;
        try
        {
            con = Transaction.getConnection();
            String sqlStatement = 
            		" SELECT * FROM STOCKCOUNTSCHEDULE, STOCKCOUNTSCHEDULEDAY  "
			        + "WHERE STOCKCOUNTSCHEDULE.CUSTOMER_ID = ? AND "
			        + "STOCKCOUNTSCHEDULE.STOCKCOUNTSCHEDULE_ID = STOCKCOUNTSCHEDULEDAY.STOCKCOUNTSCHEDULE_ID AND "
			        + "STOCKCOUNTSCHEDULEDAY.DAY_ID = ? AND  "
			        + "STOCKCOUNTSCHEDULE.REPLENISHMENTTYPE != 1 AND "
			        + "EXISTS (SELECT * FROM STOCKCOUNTSCHEDULEDIST WHERE STOCKCOUNTSCHEDULE_ID = " +
			                    "STOCKCOUNTSCHEDULE.STOCKCOUNTSCHEDULE_ID AND "
			        + " DISTRIBUTIONPOINT_ID = ? ) ";
            // Placeholder order is customer, day, point and then the optional excluded schedule,
            // following the order of the clauses in the text.
            if (stockCountScheduleID != -1)
            {
                sqlStatement = sqlStatement +
                " AND STOCKCOUNTSCHEDULE.STOCKCOUNTSCHEDULE_ID <> ? ";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, customerID);
                stmt.setLong(2, dayID);
                stmt.setLong(3, distribPointID);
                stmt.setLong(4, stockCountScheduleID);
            }
            else
            {
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, customerID);
                stmt.setLong(2, dayID);
                stmt.setLong(3, distribPointID);
            }
            rs = stmt.executeQuery();
            // Only whether a row exists matters; none of the selected columns are read.
            if (rs.next())
                deptAlreadyScheduletForDay = true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
            // On error the answer is false, the same as "not scheduled".
            deptAlreadyScheduletForDay = false;
        }
        finally
        {
            try
            {
            	DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
            }
        }
        return deptAlreadyScheduletForDay;
	}

	/**
	 * Returns the distinct days on which the customer has a schedule with at least one
	 * distribution point, ordered by day number; schedules with days but no points are ignored.
	 */
	@Override
	public ArrayList<Day> getAllCountDaysForCustomer(final long customerID)
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Day> al = null;
     	try
        {
			String sqlStatement = 
					"select distinct DAY.DAY_ID, DAY.DAYNUMBER from STOCKCOUNTSCHEDULE SCS, " +
					"STOCKCOUNTSCHEDULEDAY SCSDAY, DAY where " +
					"SCS.CUSTOMER_ID = ? and " +
					"SCS.STOCKCOUNTSCHEDULE_ID = SCSDAY.STOCKCOUNTSCHEDULE_ID and " +
					"SCSDAY.DAY_ID = DAY.DAY_ID and exists " +
					"(select 1 from STOCKCOUNTSCHEDULEDIST SCSDEPT " +
					"where SCSDEPT.STOCKCOUNTSCHEDULE_ID = SCS.STOCKCOUNTSCHEDULE_ID) " +
					" ORDER BY DAY.DAYNUMBER ";
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            al = new ArrayList<Day>(rs.getFetchSize());
            while (rs.next()) {
				Day day = new Day(rs.getLong(1));
				day.setDayNumber(rs.getByte(2));
				al.add(day);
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
        return al;
	}

	/**
	 * Passing -1 makes the overload skip the replenishment-type filter.
	 */
	@Override
	public ArrayList getAllSchedulesForCustomerForDay(final long customerID,
		final long dayID) throws ServerArchipelException {
		return getAllSchedulesForCustomerForDay(customerID, dayID, -1);
	}
		
	/**
	 * Returns the customer's schedules that have a day row whose DAY.DAYNUMBER equals the dayID
	 * argument and at least one distribution point. A replenishmentType of 0 or more adds an exact
	 * filter, while a negative value returns every type. Only ID, code, description and the
	 * pack-on-count-day flag are filled.
	 */
	@Override
	public ArrayList getAllSchedulesForCustomerForDay(final long customerID, 
		final long dayID, final int replenishmentType)
        throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
        	String sqlStatement = 
        		"select SCS.STOCKCOUNTSCHEDULE_ID, SCS.CODE, SCS.DESCRIPTION, " +
				"SCS.PACKONCOUNTDAY from STOCKCOUNTSCHEDULE SCS, " +
				"STOCKCOUNTSCHEDULEDAY SCSDAY, DAY where " +
				"SCS.CUSTOMER_ID = ? and " +
				"SCS.STOCKCOUNTSCHEDULE_ID = SCSDAY.STOCKCOUNTSCHEDULE_ID and " +
				"SCSDAY.DAY_ID = DAY.DAY_ID and DAY.DAYNUMBER = ? and exists " +
				"(select 1 from STOCKCOUNTSCHEDULEDIST SCSDEPT " +
				"where SCSDEPT.STOCKCOUNTSCHEDULE_ID = SCS.STOCKCOUNTSCHEDULE_ID)";
			// The clause and its binding below are guarded by the same test, so the number of
			// placeholders and bound values match.
			if (replenishmentType >= 0)
			{
			    sqlStatement += " and SCS.REPLENISHMENTTYPE = ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, dayID);
			if (replenishmentType >= 0)
			{
			    stmt.setInt(idx++, replenishmentType);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				StockCountSchedule scs = new StockCountSchedule(rs.getLong(1));
				scs.setCode(rs.getString(2));
				scs.setDescription(rs.getString(3));
				scs.setPackOnCountDay(rs.getString(4).equals("Y"));
				al.add(scs);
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
        return al;
    }

	/**
	 * Returns the customer's schedules of replenishment type 1 that have at least one distribution
	 * point, ordered by description; only ID, code and description are filled.
	 */
	@Override
	public ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb(
			final long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StockCountSchedule> data = null;
        try
        {
        	// The EXISTS clause drops schedules that have no distribution points.
        	String sqlStatement =
					"select t.stockcountschedule_id, t.code, t.description \n" +
					"from STOCKCOUNTSCHEDULE t \n" +
					"WHERE t.customer_id = ? \n" +
					"      AND t.replenishmenttype = 1\n" +
					"      AND EXISTS (SELECT 1 FROM stockcountscheduledist scsd " +
					         "WHERE scsd.stockcountschedule_id = t.stockcountschedule_id) \n" +
					"ORDER BY t.description ASC ";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			rs = stmt.executeQuery();
			data = new ArrayList<StockCountSchedule>(rs.getFetchSize());
			StockCountSchedule scs = null;
			while (rs.next()) {
				idx = 1;
				scs = new StockCountSchedule(rs.getLong(idx++));
				scs.setCode(rs.getString(idx++));
				scs.setDescription(rs.getString(idx++));
				data.add(scs);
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
        return data;	
    }

	/**
	 * Builds the web view of upcoming count days, one row per count date and schedule. Candidate
	 * dates come from DAY, the join keeps those whose ABS day number matches a day row of a type 0
	 * schedule of the customer, and scalar subqueries count points to be counted and the point
	 * orders of that date by status. When the web user has departments, an EXISTS clause keeps
	 * only schedules with a point in one of them.
	 */
	@Override
	public ArrayList<StockCountScheduleWeb> getAllSchedulesForCustomer(
            final long customerID, final long languageID, final long webUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StockCountScheduleWeb> al = null;
        try
        {
        	// Decides both whether the department EXISTS clause is appended and whether its two
        	// parameters are bound, so the SQL text and the bindings stay matched.
        	boolean hasDepartments = pdWEBUserCustomer.hasWEBUserDepartments(webUserID, customerID);

        	// trunc(sysdate) + day_id - 1 gives one date per DAY row starting today; if DAY holds
        	// IDs 1 to 7 the dates run from today to six days ahead. The delivery column is count
        	// date plus delivery day minus count day, which can fall before the count date.
        	String sqlStatement = "select d.countdate, " +
					" (select dd.description " +
					"       from day_desc dd " +
					" where " +
					" dd.day_id = scsd.day_id " +
					"   and dd.language_id = ? " +
					"       ), " +
					" d.countdate + scsd.deliveryday_id - scsd.day_id, " +
					" (select dd.description " +
					"       from day_desc dd " +
					" where " +
					" dd.day_id = scsd.deliveryday_id " +
					"   and dd.language_id = ? " +
					"       ), scs.code, scs.description, scs.stockcountschedule_id, " +
					"scsd.day_id, scsd.compulsoryorderday, " +
					"(select count(1) " +
					"   from stockcountscheduledist scsdpt, " +
					"        distributionpoint      dip, " +
					"        department             dpt " +
					"  where dip.distributionpoint_id = scsdpt.distributionpoint_id " +
					"    and dpt.department_id = dip.department_id " +
					"    and dpt.customer_id = scs.customer_id " +
					"    and scsdpt.stockcountschedule_id = scs.stockcountschedule_id " +
					"    and dpt.active = 'Y' " +
					"    and dip.active = 'Y' " +
					"    and exists " +
					"  (select 1 " +
					"           from productlistperdistribpoint plpd " +
					"          where plpd.distributionpoint_id = " +
					"                dip.distributionpoint_id)) diptstobecounted, " +
					"(select count(1) " +
					"  from internetorder io, stockcountscheduledist scsdip " +
					" where scsdip.distributionpoint_id = io.distributionpoint_link_id " +
					"   and io.status = 1 " +	
					"   and io.orderdate = d.countdate " +
					"   and scsdip.stockcountschedule_id = scs.stockcountschedule_id  " +
					"   and exists " +
					" (select 1 " +
					"          from productlistperdistribpoint plpd " +
					"         where plpd.distributionpoint_id = " +
					"               scsdip.distributionpoint_id)) diptsnotcounted, " +
				"(select count(1) " +
					"   from internetorder io, stockcountscheduledist scsdip " +
					"  where scsdip.distributionpoint_id = io.distributionpoint_link_id " +
					"    and io.status = 2 " +	
					"    and io.orderdate = d.countdate " +
					"    and scsdip.stockcountschedule_id = scs.stockcountschedule_id " +
					"    and exists " +
					"  (select 1 " +
					"           from productlistperdistribpoint plpd " +
					"          where plpd.distributionpoint_id = " +
				"                scsdip.distributionpoint_id)) diptscounted, " +
				"(select count(1) " +
					"   from internetorder io, stockcountscheduledist scsdip " +
					"  where scsdip.distributionpoint_id = io.distributionpoint_link_id " +
					"    and io.status = 3 " +	
					"    and io.orderdate = d.countdate " +
					"    and scsdip.stockcountschedule_id = scs.stockcountschedule_id " +
					"    and exists " +
					"  (select 1 " +
					"           from productlistperdistribpoint plpd " +
					"          where plpd.distributionpoint_id = " +
				"                scsdip.distributionpoint_id)) diptsconfirmed, " +

				" scsd.orderingdeadline, " +
				" (select max(io.extendedorderdeadline) " +
				"          from internetorder " +
				"          io, " +
				"               stockcountscheduledist scsdip " +
				"         where scsdip.distributionpoint_id = io.distributionpoint_link_id " +
				"           and io.status in (1,2) " +
				"           and io.orderdate = d.countdate " +
				"           and scsdip.stockcountschedule_id = scs.stockcountschedule_id " +
				"           and exists " +
				"          (select 1 " +
				"                  from productlistperdistribpoint plpd " +
				"                 where plpd.distributionpoint_id = scsdip.distributionpoint_id)) extendeddeadline " +
				" from (select trunc(sysdate) + day_id - 1 countdate " +
				"         from day " +
				"        order by day_id) d, " +
				"      stockcountschedule scs, " +
				"      stockcountscheduleday scsd " +
				" where scsd.stockcountschedule_id = scs.stockcountschedule_id " +
				"       and scs.customer_id = ? " +
				"       and scs.replenishmenttype = 0 " + 
				"       and getabsdaynumber(countdate) = scsd.day_id \r\n" +
					(!hasDepartments ? "" : 
						"     AND EXISTS (SELECT 1 FROM stockcountscheduledist d, distributionpoint dip \r\n" +
			            "                  WHERE d.stockcountschedule_id = scs.stockcountschedule_id \r\n" +
			            "                        AND d.distributionpoint_id = dip.distributionpoint_id \r\n" +
			            "                        AND dip.department_id IN (SELECT wd.department_id FROM webuserdepartment wd, webusercustomer wc \r\n" +
			            "                                                  WHERE wd.webusercustomer_id = wc.webusercustomer_id \r\n" +
			            "                                                        AND wc.webuser_id = ? \r\n" +
		                "                                                        AND wc.customer_id = ?) \r\n" +
			            "                 ) \r\n"
			        ) +
			    " order by d.countdate, scs.code";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Binding order follows the placeholders: language for the count-day and delivery-day
			// descriptions, customer, then web user and customer for the department filter.
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, customerID);
			if (hasDepartments) {
				stmt.setLong(idx++, webUserID);
				stmt.setLong(idx++, customerID);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<StockCountScheduleWeb>(rs.getFetchSize());
			StockCountScheduleWeb scs = null;
			long dummyId = 171236;
			while (rs.next()) {
				idx = 1;
				// Each object gets the next value of a counter starting at the fixed value above
				// and rising by one per row, so IDs within the returned list are distinct.
				scs = new StockCountScheduleWeb(dummyId++);
				Date countDate = rs.getDate(idx++);
				scs.setCountDate(countDate);
				scs.setCountDay(rs.getString(idx++));
				Date deliveryDate = rs.getDate(idx++);
				// A result above zero means the count date is after the delivery date, and the
				// delivery then moves a week later. Count day 5 with delivery day 2 gives count
				// date minus 3, plus 7, so count date plus 4.
				if (ABSUtil.compareSQLDates(countDate, deliveryDate) > 0) {
					deliveryDate = ABSUtil.getDatePlusDays(deliveryDate, 7);
				}
				scs.setDeliveryDate(deliveryDate);
				scs.setDeliveryDay(rs.getString(idx++));
				scs.setCode(rs.getString(idx++));
				scs.setDescription(rs.getString(idx++));
				scs.setScheduleID(rs.getLong(idx++));
				scs.setDayID(rs.getLong(idx++));
				int complusoryOrderDay = rs.getInt(idx++);
				// Only the value 1 counts as compulsory; 0 or any other number gives false.
				scs.setComplusoryOrderDay(complusoryOrderDay == 1 ? true : false);
				scs.setDeptsToBeCalculated(rs.getInt(idx++));
				// Skips the diptsnotcounted column; the not-counted figure is derived below from
				// the other counts.
				idx++;
				scs.setDeptsCounted(rs.getInt(idx++));
				scs.setDeptsConfirmed(rs.getInt(idx++));
				// Not counted is to be counted minus counted minus confirmed; 10 points with 4
				// counted and 3 confirmed give 3.
				scs.setDeptsNotCounted(scs.getDeptsToBeCalculated() - scs.getDeptsCounted() - 
				        scs.getDeptsConfirmed());
				// Deadlines come back as timestamps and keep only their time of day; a null
				// deadline leaves the field unset.
				Timestamp ioOrderingDeadline = rs.getTimestamp(idx++);
				if (ioOrderingDeadline != null) {
                    scs.setOrderingDeadline(new Time(ioOrderingDeadline.getTime()));
                }
				Timestamp ioExtendedOrderingDeadline = rs.getTimestamp(idx++);
				if (ioExtendedOrderingDeadline != null) {
                    scs.setExtendedOrderingDeadline(new Time(ioExtendedOrderingDeadline.getTime()));
                }
				//only add if there are distribution points to be counted
				if (scs.getDeptsToBeCalculated() > 0) {
    				al.add(scs);
				}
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
        return al;
	}

	/**
	 * Lists the expected count order per active point of an active department in a type 0 schedule
	 * that counts on the date's weekday, for customers of the session's business unit active on
	 * that date. Points that already have an order on that date with status 3 or a PDA export
	 * status above 0 are left out. Each row gets status 1, the ID of an existing order if there is
	 * one, and a computed delivery date.
	 */
	@Override
	public ArrayList<StockCountOrder> getExpectedStockCountOrders(final Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<StockCountOrder> al = null;
	    try
	    {
	    	// ABS weekday of the date: bound against the schedule day rows and reused by the
	    	// delivery-date rule.
	    	int daynr = ABSUtil.getABSDayOfWeek(date);
	    	// Columns 9 to 11 hold the device count and the lowest code and description among the
	    	// schedule's devices; columns 22 to 24 read the order of that point on the date, if
	    	// one exists.
	    	String sqlStatement = 
	    	"SELECT a.customernumber, a.name, " +
	    	"b.departmentnumber, b.description, " +
	    	"c.distributionpoint_id, c.distributionpointnumber, " +
	    	"c.description, a.customer_id,        " +
	    	" (  select count(1)             " +
	    	"from mobiledevice md, stockcountdevice scd            " +
	    	"where scd.stockcountschedule_id = d.stockcountschedule_id              and md.mobiledevice_id = scd.mobiledevice_id),        " +
	    	"(  select min(md.code)             from mobiledevice md, stockcountdevice scd            where scd.stockcountschedule_id = d.stockcountschedule_id              and md.mobiledevice_id = scd.mobiledevice_id),        " +
	    	"(  select min(md.description)             from mobiledevice md, stockcountdevice scd            where scd.stockcountschedule_id = d.stockcountschedule_id              and md.mobiledevice_id = scd.mobiledevice_id),        " +
	    	"d.packoncountday, f.orderingdeadline       , d.deliverydaydetermination, f.DELIVERYDAY_ID, (SELECT DD.DESCRIPTION FROM DAY_DESC DD WHERE DD.DAY_ID = f.DELIVERYDAY_ID AND DD.LANGUAGE_ID = ?)       , d.code, d.description, f.compulsoryorderday,       " +
	    	"(select cp.name from contactperson cp where cp.contactperson_id = b.contactperson_id)," +
	    	"\r\n       (select cp.phone from contactperson cp where cp.contactperson_id = b.contactperson_id)," +
	    	"       (select internetorder_id from internetorder where orderdate = ? and distributionpoint_link_id = c.distributionpoint_id),        " +
	    	"(select extendedorderdeadline from internetorder where orderdate = ? and distributionpoint_link_id = c.distributionpoint_id),        " +
	    	"(select skippedorder from internetorder where orderdate = ? and distributionpoint_link_id = c.distributionpoint_id)" +
	    	"from customer a, department b, distributionpoint c, stockcountschedule d," +
	    	"stockcountscheduledist e,stockcountscheduleday f " +
	    	"where d.replenishmenttype = 0 " +
	    	"AND f.day_id = ? " +
	    	"AND f.stockcountschedule_id = d.stockcountschedule_id " +
	    	"AND e.stockcountschedule_id = d.stockcountschedule_id " +
	    	"AND e.distributionpoint_id = c.distributionpoint_id " +
	    	"AND b.customer_id = a.customer_id " +
	    	"AND b.active = 'Y' " +
	    	"and c.active = 'Y' " +
	    	"and a.defaultbusinessunit_id = ? " +
	    	"AND b.department_id = c.department_id " +
	    	"AND a.dateactive  <= ? " +
	    	"AND a.dateinactive > ? " +
	    	"AND not exists (" +
	    	"select distributionpoint_link_id " +
	    	" from internetorder " +
	    	" where orderdate = ? AND (status = 3 OR PDAEXPORTSTATUS > 0)" +
	    	"AND distributionpoint_link_id = c.distributionpoint_id) " +
	    	"ORDER BY a.name, b.departmentnumber, c.distributionpointnumber";
	    	stmt = con.prepareStatement(sqlStatement);
	    	int ix=1;
	    	// Placeholders in text order: language for the delivery-day description, the date
	    	// three times for the order subqueries, the weekday, the business unit, then the date
	    	// for dateactive, dateinactive and the NOT EXISTS order check.
	    	stmt.setLong(ix++, getSession().getCurrentLanguage().getID());
	    	stmt.setDate(ix++, date);
            stmt.setDate(ix++, date);
            stmt.setDate(ix++, date);
            stmt.setInt(ix++, daynr);
            stmt.setLong(ix++, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(ix++, date);
            stmt.setDate(ix++, date);
            stmt.setDate(ix++, date);
	        rs = stmt.executeQuery();
	        al = new ArrayList<StockCountOrder>(rs.getFetchSize());
	        while (rs.next()) {
	        	// -1 marks a row without an order; it is replaced below only when column 22 holds
	        	// a positive order ID, and getLong returns 0 for SQL NULL, so missing orders keep
	        	// -1.
	        	StockCountOrder sco = new StockCountOrder(-1);
	        	sco.setCustomerNumber(rs.getLong(1));
				sco.setCustomerName(rs.getString(2));
				sco.setDepartmentNumber(rs.getLong(3));
				sco.setDepartmentDescription(rs.getString(4));
				sco.setDpointID(rs.getLong(5));
				sco.setDpointNumber(rs.getLong(6));
				sco.setDpointDescription(rs.getString(7));
				// Every expected row starts at status 1, whether or not an order already exists
				// for it.
				sco.setStatus(1);
				sco.setCustomerID(rs.getLong(8));
				sco.setPackOnCountDay("Y".equals(rs.getString(12)));
				//mobile device info
				int idx = 9;
				long mobileCount = rs.getLong(idx++);
				// With the PDAPERL module the lowest code and description are used however many
				// devices the schedule has. Otherwise one device gives its code and description,
				// several give DTOCodeDesc(0), and none leaves the device info unset.
				if (hasPDAPERLInterface()) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(-1, rs
							.getString(idx++), rs.getString(idx++)));
				} else if (mobileCount == 1) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(-1, rs
							.getString(idx++), rs.getString(idx++)));
				} else if (mobileCount > 1) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(0));
					idx++;
					idx++;
				}
				// Read by fixed column number, so the position holds whether or not the device
				// block advanced idx.
				sco.setOrderingDeadline(rs.getTime(13));
				
				int deliverydaydetermination = rs.getInt(14);
				int deliveryDayID = rs.getInt(15);
				String deliveryDay = rs.getString(16);
				// A delivery date is computed only when the determination is 1, picking the next
				// occurrence of the delivery weekday. The same weekday gives the count date when
				// packing on the count day, otherwise a week later. An earlier weekday goes to
				// next week: count day 5 and delivery day 2 give date plus 7 plus 2 minus 5, so
				// date plus 4. A later weekday stays in this week: day 3 to day 6 gives date plus
				// 3.
				if (deliverydaydetermination == 1) {
					sco.setDeliveryDay(deliveryDay);
					// The system date, taken fresh per row, used only in the same-day check below.
					Date today = new Date(System.currentTimeMillis());
					if (deliveryDayID == daynr) {
						if (sco.isPackOnCountDay()) {
							sco.setDeliveryDate(date);
						} else {
							sco.setDeliveryDate(ABSUtil.getDatePlusDays(date, 7));
						}
					} else if (deliveryDayID < daynr) {
						sco.setDeliveryDate(ABSUtil.getDatePlusDays(date, 7
								+ deliveryDayID - daynr));
					} else {
						sco.setDeliveryDate(ABSUtil.getDatePlusDays(date,
								deliveryDayID - daynr));
					}
					//Check if replenish delivery can be today as well
					if (!replenishDelCanBeToday()) {
						if (ABSUtil.compareSQLDates(sco.getDeliveryDate(), today) == 0) {
							sco.setDeliveryDate(ABSUtil.getDatePlusDays(today,
									7));
						}
					}
				}
				// Fixed column numbers continue after the delivery block; idx is not consulted
				// past the device columns.
				sco.setScheduleCode(rs.getString(17));
				sco.setScheduleDescription(rs.getString(18));
				int compulsoryOrderDate = rs.getInt(19);
				if (compulsoryOrderDate == 1) {
					sco.setCompulsoryOrderDate(true);
				} else {
					sco.setCompulsoryOrderDate(false);
				}
				sco.setContactPersonName(rs.getString(20));
				sco.setContactPersonPhone(rs.getString(21));
				// Without an order, getLong gives 0, so only a positive ID replaces the -1.
				long internetOrderId = rs.getLong(22);
				if (internetOrderId > 0) {
					sco.setID(internetOrderId);
				}
				sco.setExtendedOrderDeadline(rs.getTime(23));
				sco.setSkippedOrder(rs.getInt(24));
				
				al.add(sco);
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
	    return al;
	}
	
	/**
	 * Loads one existing order with its point, department, customer and schedule data, matched
	 * through the schedule day row for the ABS weekday of orderDate. Only the first row is used,
	 * and null is returned when none matches.
	 */
	@Override
	public StockCountOrder getStockCountOrderDetails(final long internetOrderId, final Date orderDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    StockCountOrder sco = null;
	    try
	    {
	    	String sqlMobileDevice =
	    		" (  select count(1)             from mobiledevice md, stockcountdevice scd            " +
	    		"where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id),        (" +
	    		"   select min(md.code)             from mobiledevice md, stockcountdevice scd            " +
	    		"where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id),        (" +
	    		"  select min(md.description)             from mobiledevice md, stockcountdevice scd        " +
	    		"    where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id), ";
	    	// With the PDAPERL module the device columns come from the device stored on the order
	    	// itself rather than from the schedule's device list.
	    	if (hasPDAPERLInterface()) {
				sqlMobileDevice = " (" +
				"select count(1) from mobiledevice md " +
				"where md.mobiledevice_id = io.mobiledevice_id), "+
				" (select md.code from mobiledevice md " +
				"where md.mobiledevice_id = io.mobiledevice_id), "+
				" (select md.description from mobiledevice md " +
				"where md.mobiledevice_id = io.mobiledevice_id), ";
			}
	    	
	    	// Joining the schedule day row for the weekday means schedule data comes from a
	    	// schedule that counts this point on that day; a point whose schedules count on other
	    	// weekdays yields no row.
	    	String sqlStatement = 
				" SELECT io.internetorder_id, cust.customernumber, cust.name, dep.departmentnumber, dep.description, " +
				"       dip.distributionpoint_id, dip.distributionpointnumber, dip.description, " +
	    		"       io.timestamp, scs.packoncountday, dep.customer_id, "+
				sqlMobileDevice +
				"       io.pdaexportstatus, io.status, io.extendedorderdeadline, io.skippedorder" +
				" FROM internetorder io, distributionpoint dip, department dep, customer cust, " +
				"      stockcountschedule scs, stockcountscheduledist scdep, stockcountscheduleday scday" +
				" WHERE io.internetorder_id = ? AND " +
				"       io.distributionpoint_link_id = dip.distributionpoint_id AND " +
				"       dip.department_id = dep.department_id AND " +
				"       dep.customer_id = cust.customer_id AND " +
				"       dip.distributionpoint_id = scdep.distributionpoint_id AND " +
				"       scdep.stockcountschedule_id = scday.stockcountschedule_id AND " +
				"       scday.day_id = ? AND " +
				"       scdep.stockcountschedule_id = scs.stockcountschedule_id " ;
	    	stmt = con.prepareStatement(sqlStatement);
	    	int idx =1;
	        stmt.setLong(idx++, internetOrderId);
	        // The weekday is derived from orderDate, so the same order ID can give a result for
	        // one date and null for another.
	        stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(orderDate));
	        rs = stmt.executeQuery();
	        if (rs.next()) {
	        	idx = 1;
	        	sco = new StockCountOrder(rs.getLong(idx++));
	        	sco.setCustomerNumber(rs.getLong(idx++));
				sco.setCustomerName(rs.getString(idx++));
				sco.setDepartmentNumber(rs.getLong(idx++));
				sco.setDepartmentDescription(rs.getString(idx++));
				sco.setDpointID(rs.getLong(idx++));
				sco.setDpointNumber(rs.getLong(idx++));
				sco.setDpointDescription(rs.getString(idx++));
				sco.setTime(rs.getTimestamp(idx++));
				sco.setPackOnCountDay(rs.getString(idx++).equals("Y"));
				sco.setCustomerID(rs.getLong(idx++));
				long mobileCount = rs.getLong(idx++);
				// The device columns are consumed on every branch, read or skipped by two
				// increments, because the columns after them are read by running index.
				if (mobileCount == 1) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(-1, rs.getString(idx++),rs.getString(idx++)));
				} else if (mobileCount > 1) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(0));
					idx++;
					idx++;
				} else {
					idx++;
					idx++;
				}
				sco.setPDAExportStatus(rs.getInt(idx++));
				sco.setStatus(rs.getInt(idx++));
				sco.setExtendedOrderDeadline(rs.getTime(idx++));
				sco.setSkippedOrder(rs.getInt(idx++));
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
	    // Null when no row matched, or when the query failed and the handler returned.
	    return sco;	
	}

	
	/**
	 * Collects received orders (status 3) on the date in the session's business unit whose points
	 * are scheduled on that weekday, across three UNION ALL branches that return a constant status
	 * column: 2 when confirmed on time or not confirmed, 5 when confirmed after the deadline, 4
	 * when a packing note of origin 0 was created before the order. When onlyReceived is false the
	 * not expected orders are appended.
	 */
	@Override
	public ArrayList<StockCountOrder> getReceivedAndNotExpectedStockCountOrders(final Date date, final boolean onlyReceived) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<StockCountOrder> al = null;
	    
	    try
	    {
	    	// The same device-column text is spliced into all three branches so they return the
	    	// same columns in the same order, which UNION ALL needs.
	    	String sqlMobileDevice =
	    		" (  select count(1)             from mobiledevice md, stockcountdevice scd            " +
	    		"where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id),        (" +
	    		"   select min(md.code)             from mobiledevice md, stockcountdevice scd            " +
	    		"where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id),        (" +
	    		"  select min(md.description)             from mobiledevice md, stockcountdevice scd        " +
	    		"    where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id), ";
	    	if (hasPDAPERLInterface()) {
				sqlMobileDevice = 
					 " (select count(1) from mobiledevice md " +
					 "where md.mobiledevice_id = io.mobiledevice_id), "+
					 " (select md.code from mobiledevice md " +
					 "where md.mobiledevice_id = io.mobiledevice_id), "+
					 " (select md.description from mobiledevice md " +
					 "where md.mobiledevice_id = io.mobiledevice_id), ";
			}
	    	// HH24:MI:SS strings are zero-padded, so string order equals time order: against a
	    	// 10:00:00 deadline on the order date, a confirmation at 09:45:00 falls into the first
	    	// branch and one at 10:15:00 into the second. The first two branches exclude orders
	    	// with a packing-note delivery variation or a matching packing note, while the third
	    	// requires that packing note, so an order fits at most one branch.
	    	String sqlStatement = 
	    		"SELECT io.internetorder_id, cust.customernumber, cust.name, dep.departmentnumber, dep.description, " +
	    		"dip.distributionpoint_id, dip.distributionpointnumber, dip.description, " +
	    		"io.timestamp, scs.packoncountday, " +
	    		"2, dep.customer_id, "+
	    		sqlMobileDevice +
	    		"\t\t\t\tscday.orderingdeadline ,  io.pdaexportstatus" +
	    		"       , scs.deliverydaydetermination, scday.DELIVERYDAY_ID, (SELECT DD.DESCRIPTION FROM " +
	    		"DAY_DESC DD WHERE DD.DAY_ID = scday.DELIVERYDAY_ID AND DD.LANGUAGE_ID = ?)       , scs.code, " +
	    		"scs.description, scday.compulsoryorderday,       " +
	    		"(select cp.name from contactperson cp where cp.contactperson_id = dep.contactperson_id),       " +
	    		"(select cp.phone from contactperson cp where cp.contactperson_id = dep.contactperson_id),  " +
	    		" io.extendedorderdeadline, io.skippedorder" +
	    		" FROM internetorder io, distributionpoint dip, department dep, customer cust, " +
	    		"stockcountschedule scs, stockcountscheduledist scdep, stockcountscheduleday scday " +
	    		"WHERE io.orderdate = ? and io.status = 3 AND " +
	    		"io.distributionpoint_link_id = dip.distributionpoint_id AND " +
	    		"dip.department_id = dep.department_id AND " +
	    		"dep.customer_id = cust.customer_id AND " +
	    		"cust.defaultbusinessunit_id = ? AND " +
	    		"dip.distributionpoint_id = scdep.distributionpoint_id AND " +
	    		"scdep.stockcountschedule_id = scday.stockcountschedule_id AND " +
	    		"scday.day_id = ? AND " +
	    		"scdep.stockcountschedule_id = scs.stockcountschedule_id AND " +
	    		" (io.confirmationtimestamp is null OR " +
	    		"(TRUNC(io.confirmationtimestamp) < TRUNC(io.orderdate) OR  \t" +
	    		" (TRUNC(io.confirmationtimestamp) = TRUNC(io.orderdate) AND     " +
	    		"TO_CHAR(io.confirmationtimestamp, 'HH24:MI:SS') <= TO_CHAR(scday.orderingdeadline, 'HH24:MI:SS')))) AND " +
	    		" not exists (SELECT 1  FROM internetorderline iol, deliveryvariations dv  " +
	    		" WHERE (dv.deliveryvariations_id = iol.deliveryvariations_id AND  nvl(dv.packingnote_id, 0) > 0 AND  " +
	    		" iol.internetorder_id = io.internetorder_id ))" +
	    		" AND  not exists (select 1 from packingnote pn where (" +
	    		" dip.distributionpoint_id = pn.distributionpoint_id AND pn.productiondate >= ? AND " +
	    		"pn.origin = 0 AND pn.creationtimestamp < io.timestamp AND pn.creationtimestamp IS NOT NULL)) " +
	    		" UNION ALL" +
	    		" SELECT io.internetorder_id, cust.customernumber, cust.name, dep.departmentnumber, dep.description, " +
	    		"dip.distributionpoint_id, dip.distributionpointnumber, dip.description, " +
	    		"io.timestamp, scs.packoncountday, " +
	    		"5, dep.customer_id, "+
	    		sqlMobileDevice +
	    		"\t\t\t\tscday.orderingdeadline ,  io.pdaexportstatus" +
	    		"       , scs.deliverydaydetermination, scday.DELIVERYDAY_ID, (SELECT DD.DESCRIPTION FROM " +
	    		"DAY_DESC DD WHERE DD.DAY_ID = scday.DELIVERYDAY_ID AND DD.LANGUAGE_ID = ?)       , scs.code, " +
	    		"scs.description, " +
	    		" scday.compulsoryorderday,       " +
	    		"(select cp.name from contactperson cp where cp.contactperson_id = dep.contactperson_id),       " +
	    		"(select cp.phone from contactperson cp where cp.contactperson_id = dep.contactperson_id),  " +
	    		" io.extendedorderdeadline, io.skippedorder" +
	    		" FROM internetorder io, distributionpoint dip, department dep, customer cust, stockcountschedule " +
	    		"scs, stockcountscheduledist scdep, stockcountscheduleday scday " +
	    		"WHERE io.orderdate = ? and io.status = 3 AND " +
	    		"io.distributionpoint_link_id = dip.distributionpoint_id AND " +
	    		"dip.department_id = dep.department_id AND " +
	    		"dep.customer_id = cust.customer_id AND " +
	    		"cust.defaultbusinessunit_id = ? AND " +
	    		"dip.distributionpoint_id = scdep.distributionpoint_id AND " +
	    		"scdep.stockcountschedule_id = scday.stockcountschedule_id AND " +
	    		"scday.day_id = ? AND " +
	    		"scdep.stockcountschedule_id = scs.stockcountschedule_id AND " +
	    		" (io.confirmationtimestamp is not null AND " +
	    		"(TRUNC(io.confirmationtimestamp) > TRUNC(io.orderdate) OR  " +
	    		"    (TRUNC(io.confirmationtimestamp) = TRUNC(io.orderdate) AND     " +
	    		"TO_CHAR(io.confirmationtimestamp, 'HH24:MI:SS') > TO_CHAR(scday.orderingdeadline, 'HH24:MI:SS')))) AND " +
	    		" not exists (SELECT 1  FROM internetorderline iol, deliveryvariations dv  " +
	    		"WHERE (dv.deliveryvariations_id = iol.deliveryvariations_id AND  " +
	    		"nvl(dv.packingnote_id, 0) > 0 AND  iol.internetorder_id = io.internetorder_id ))" +
	    		" AND  not exists (select 1 from packingnote pn where (" +
	    		" dip.distributionpoint_id = pn.distributionpoint_id AND " +
	    		"pn.productiondate >= ? AND " +
	    		"pn.origin = 0 AND pn.creationtimestamp < io.timestamp AND pn.creationtimestamp IS NOT NULL)) " +
	    		" UNION ALL" +
	    		" SELECT io.internetorder_id, cust.customernumber, cust.name, dep.departmentnumber, dep.description, " +
	    		"dip.distributionpoint_id, dip.distributionpointnumber, dip.description, " +
	    		"io.timestamp, scs.packoncountday, " +
	    		"4, dep.customer_id, "+
	    		sqlMobileDevice +
	    		"\t\t\t\tscday.orderingdeadline ,  io.pdaexportstatus" +
	    		"       , scs.deliverydaydetermination, scday.DELIVERYDAY_ID, " +
	    		"(SELECT DD.DESCRIPTION FROM DAY_DESC DD WHERE DD.DAY_ID = scday.DELIVERYDAY_ID AND DD.LANGUAGE_ID = ?)" +
	    		"       , scs.code, " +
	    		"scs.description, scday.compulsoryorderday,       " +
	    		"(select cp.name from contactperson cp where cp.contactperson_id = dep.contactperson_id),       " +
	    		"(select cp.phone from contactperson cp where cp.contactperson_id = dep.contactperson_id),  " +
	    		" io.extendedorderdeadline, io.skippedorder" +
	    		" FROM internetorder io, distributionpoint dip, department dep, customer cust, stockcountschedule scs, "+ 
	    		"stockcountscheduledist scdep, stockcountscheduleday scday " +
	    		"WHERE io.orderdate = ? AND " +
	    		"io.status = 3 AND " +
	    		"io.distributionpoint_link_id = dip.distributionpoint_id AND " +
	    		"dip.department_id = dep.department_id AND " +
	    		"dep.customer_id = cust.customer_id AND " +
	    		"cust.defaultbusinessunit_id = ? AND " +
	    		"dip.distributionpoint_id = scdep.distributionpoint_id AND " +
	    		"scdep.stockcountschedule_id = scday.stockcountschedule_id AND " +
	    		"scday.day_id = ? AND " +
	    		"scdep.stockcountschedule_id = scs.stockcountschedule_id AND  " +
	    		"not exists (SELECT 1  FROM internetorderline iol, deliveryvariations dv  " +
	    		"WHERE (dv.deliveryvariations_id = iol.deliveryvariations_id AND  " +
	    		"nvl(dv.packingnote_id, 0) > 0 AND  " +
	    		"iol.internetorder_id = io.internetorder_id )) " +
	    		"AND  exists (" +
	    		"select 1 from packingnote pn where (" +
	    		"dip.distributionpoint_id = pn.distributionpoint_id AND pn.productiondate >= ? " +
	    		"AND pn.origin = 0 AND pn.creationtimestamp < io.timestamp AND pn.creationtimestamp IS NOT NULL)) ";
	    	// Five placeholders per branch, bound three times in the same order: language, order
	    	// date, business unit, weekday, then the packing-note production date.
	    	stmt = con.prepareStatement(sqlStatement);
	    	int idx = 1;
	    	// Language and business unit come from the session, so results depend on the caller's
	    	// current language and business unit.
	    	stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
	        stmt.setDate(idx++, date);
	        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
	        stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
	        stmt.setDate(idx++, date);
	        
	        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
	        stmt.setDate(idx++, date);
	        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
	        stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
	        stmt.setDate(idx++, date);
	        
	        stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
	        stmt.setDate(idx++, date);
	        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
	        stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
	        stmt.setDate(idx++, date);
	        rs = stmt.executeQuery();
	        al = new ArrayList<StockCountOrder>(rs.getFetchSize());
	        StockCountOrder sco = null;
	        while (rs.next()) {
	        	idx = 1;
	        	sco = new StockCountOrder(rs.getLong(idx++));
	        	sco.setCustomerNumber(rs.getLong(idx++));
				sco.setCustomerName(rs.getString(idx++));
				sco.setDepartmentNumber(rs.getLong(idx++));
				sco.setDepartmentDescription(rs.getString(idx++));
				sco.setDpointID(rs.getLong(idx++));
				sco.setDpointNumber(rs.getLong(idx++));
				sco.setDpointDescription(rs.getString(idx++));
				sco.setTime(rs.getTimestamp(idx++));
				sco.setPackOnCountDay(rs.getString(idx++).equals("Y"));
				// Column 11 is the constant chosen by the branch, so the status shows which branch
				// produced the row rather than the order's stored status.
				sco.setStatus(rs.getInt(idx++));
				sco.setCustomerID(rs.getLong(idx++));
				long mobileCount = rs.getLong(idx++);
				
				if (mobileCount == 1) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(-1, rs
							.getString(idx++), rs.getString(idx++)));
				} else if (mobileCount > 1) {
					sco
							.setMobileDeviceInfo(new DTOCodeDesc(0));
					idx++;
					idx++;
				} else {
					idx++;
					idx++;
				}
				sco.setOrderingDeadline(rs.getTime(idx++));
				sco.setPDAExportStatus(rs.getInt(idx++));
				
				int deliverydaydetermination = rs.getInt(idx++);
				int deliveryDayID = rs.getInt(idx++);
				String deliveryDay = rs.getString(idx++);
				// Same delivery-date rule as the expected orders, applied with the weekday of the
				// requested date.
				int daynr = ABSUtil.getABSDayOfWeek(date);
				if (deliverydaydetermination == 1) {
					sco.setDeliveryDay(deliveryDay);
					Date today = new Date(System.currentTimeMillis());
					if (deliveryDayID == daynr) {
						if (sco.isPackOnCountDay()) {
							sco.setDeliveryDate(date);
						} else {
							sco.setDeliveryDate(ABSUtil.getDatePlusDays(date, 7));
						}
					} else if (deliveryDayID < daynr) {
						sco.setDeliveryDate(ABSUtil.getDatePlusDays(date, 7
								+ deliveryDayID - daynr));
					} else {
						sco.setDeliveryDate(ABSUtil.getDatePlusDays(date,
								deliveryDayID - daynr));
					}
					//Check if replenish delivery can be today as well
					if (!replenishDelCanBeToday()) {
						if (ABSUtil.compareSQLDates(sco.getDeliveryDate(), today) == 0) {
							sco.setDeliveryDate(ABSUtil.getDatePlusDays(today,
									7));
						}
					}
				}
				sco.setScheduleCode(rs.getString(idx++));
				sco.setScheduleDescription(rs.getString(idx++));
				int compulsoryOrderDate = rs.getInt(idx++);
				if (compulsoryOrderDate == 1) {
					sco.setCompulsoryOrderDate(true);
				} else {
					sco.setCompulsoryOrderDate(false);
				}
				sco.setContactPersonName(rs.getString(idx++));
				sco.setContactPersonPhone(rs.getString(idx++));
				sco.setExtendedOrderDeadline(rs.getTime(idx++));
				sco.setSkippedOrder(rs.getInt(idx++));
				
				al.add(sco);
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
	    // Not expected orders are appended after the received ones; getNotExpectedStockCountOrders
	    // gives them status 3 and no schedule data.
	    if (!onlyReceived) {
			//get not expected orders
			al.addAll(getNotExpectedStockCountOrders(date));
	    }
	    return al;
	}
	
	/**
	 * Returns received orders confirmed on the given date but placed for an earlier order date,
	 * for points scheduled on the given date's weekday; all of them are reported with status 5.
	 */
	@Override
	public ArrayList<StockCountOrder> getReceivedWrongDay(final Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<StockCountOrder> al = null;
	    
	    try
	    {
	    	String sqlMobileDevice =
	    		" (  select count(1)             from mobiledevice md, stockcountdevice scd            " +
	    		"where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id),        (" +
	    		"   select min(md.code)             from mobiledevice md, stockcountdevice scd            " +
	    		"where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id),        (" +
	    		"  select min(md.description)             from mobiledevice md, stockcountdevice scd        " +
	    		"    where scd.stockcountschedule_id = scs.stockcountschedule_id              " +
	    		"and md.mobiledevice_id = scd.mobiledevice_id), ";
	    	if (hasPDAPERLInterface()) {
				sqlMobileDevice = " (select count(1) from mobiledevice md " +
				"where md.mobiledevice_id = io.mobiledevice_id), "+
				" (select md.code from mobiledevice md " +
				"where md.mobiledevice_id = io.mobiledevice_id), "+
				" (select md.description from mobiledevice md " +
				"where md.mobiledevice_id = io.mobiledevice_id), ";
			}
	    	

            // The weekday bound here is that of the confirmation date, so the schedule data
            // reflects the day the order was confirmed, not the day it was placed for.
            String sqlStatement =
            "SELECT io.internetorder_id, cust.customernumber, cust.name, dep.departmentnumber, dep.description, " +
            "dip.distributionpoint_id, dip.distributionpointnumber, dip.description, " +
            "io.timestamp, scs.packoncountday, 5, dep.customer_id, " +
            sqlMobileDevice +
            "\t\t\t\tscday.orderingdeadline ,  io.pdaexportstatus" +
            "       , scs.deliverydaydetermination, scday.DELIVERYDAY_ID, (SELECT DD.DESCRIPTION FROM DAY_DESC " +
            "DD WHERE DD.DAY_ID = scday.DELIVERYDAY_ID AND DD.LANGUAGE_ID = ?)       , scs.code, scs.description, " +
            "scday.compulsoryorderday,       " +
            "(select cp.name from contactperson cp where cp.contactperson_id = dep.contactperson_id),       " +
            "(select cp.phone from contactperson cp where cp.contactperson_id = dep.contactperson_id),  " +
            " io.extendedorderdeadline, io.skippedorder" +
            " FROM internetorder io, distributionpoint dip, department dep, customer cust, stockcountschedule scs, " +
            "stockcountscheduledist scdep, stockcountscheduleday scday " +
            "WHERE trunc(io.confirmationtimestamp) = ? AND " +
            "io.status = 3 AND " +
            "io.distributionpoint_link_id = dip.distributionpoint_id AND " +
            "dip.department_id = dep.department_id AND " +
            "dep.customer_id = cust.customer_id AND " +
            "cust.defaultbusinessunit_id = ? AND " +
            "dip.distributionpoint_id = scdep.distributionpoint_id AND " +
            "scdep.stockcountschedule_id = scday.stockcountschedule_id AND " +
            "scday.day_id = ? AND " +
            "scdep.stockcountschedule_id = scs.stockcountschedule_id AND " +
            "io.orderdate < ? ";
	    	stmt = con.prepareStatement(sqlStatement);
	    	int idx = 1;
	    	stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
	        // The first date matches the truncated confirmation timestamp; the last one is the
	        // exclusive upper bound for the order date.
	        stmt.setDate(idx++, date);
	        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
	        stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
	        stmt.setDate(idx++, date);
	        rs = stmt.executeQuery();
	        al = new ArrayList<StockCountOrder>(rs.getFetchSize());
	        StockCountOrder sco = null;
	        while (rs.next()) {
	        	idx = 1;
	        	sco = new StockCountOrder(rs.getLong(idx++));
	        	sco.setCustomerNumber(rs.getLong(idx++));
				sco.setCustomerName(rs.getString(idx++));
				sco.setDepartmentNumber(rs.getLong(idx++));
				sco.setDepartmentDescription(rs.getString(idx++));
				sco.setDpointID(rs.getLong(idx++));
				sco.setDpointNumber(rs.getLong(idx++));
				sco.setDpointDescription(rs.getString(idx++));
				sco.setTime(rs.getTimestamp(idx++));
				sco.setPackOnCountDay(rs.getString(idx++).equals("Y"));
				sco.setStatus(rs.getInt(idx++));
				sco.setCustomerID(rs.getLong(idx++));
				long mobileCount = rs.getLong(idx++);
				
				if (mobileCount == 1) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(-1, rs
							.getString(idx++), rs.getString(idx++)));
				} else if (mobileCount > 1) {
					sco
							.setMobileDeviceInfo(new DTOCodeDesc(0));
					idx++;
					idx++;
				} else {
					idx++;
					idx++;
				}
				sco.setOrderingDeadline(rs.getTime(idx++));
				sco.setPDAExportStatus(rs.getInt(idx++));
				// Replaces the status just read; the query already returns 5 in that column.
				sco.setStatus(5);
				
				int deliverydaydetermination = rs.getInt(idx++);
				int deliveryDayID = rs.getInt(idx++);
				String deliveryDay = rs.getString(idx++);
				int daynr = ABSUtil.getABSDayOfWeek(date);
				if (deliverydaydetermination == 1) {
					sco.setDeliveryDay(deliveryDay);
					Date today = new Date(System.currentTimeMillis());
					if (deliveryDayID == daynr) {
						if (sco.isPackOnCountDay()) {
							sco.setDeliveryDate(date);
						} else {
							sco.setDeliveryDate(ABSUtil.getDatePlusDays(date, 7));
						}
					} else if (deliveryDayID < daynr) {
						sco.setDeliveryDate(ABSUtil.getDatePlusDays(date, 7
								+ deliveryDayID - daynr));
					} else {
						sco.setDeliveryDate(ABSUtil.getDatePlusDays(date,
								deliveryDayID - daynr));
					}
					//Check if replenish delivery can be today as well
					if (!replenishDelCanBeToday()) {
						if (ABSUtil.compareSQLDates(sco.getDeliveryDate(), today) == 0) {
							sco.setDeliveryDate(ABSUtil.getDatePlusDays(today,
									7));
						}
					}
				}
				sco.setScheduleCode(rs.getString(idx++));
				sco.setScheduleDescription(rs.getString(idx++));
				int compulsoryOrderDate = rs.getInt(idx++);
				if (compulsoryOrderDate == 1) {
					sco.setCompulsoryOrderDate(true);
				} else {
					sco.setCompulsoryOrderDate(false);
				}
				sco.setContactPersonName(rs.getString(idx++));
				sco.setContactPersonPhone(rs.getString(idx++));
				sco.setExtendedOrderDeadline(rs.getTime(idx++));
				sco.setSkippedOrder(rs.getInt(idx++));
				
				al.add(sco);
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
	    return al;
	}
	
	/**
	 * Returns received orders (status 3) on the date whose point has no packing note of origin 0
	 * produced on or after that date and is in no type 0 schedule counting on that weekday. Status
	 * is set to 3, and schedule, device and delivery fields stay unset because the query has no
	 * schedule join.
	 */
	public ArrayList getNotExpectedStockCountOrders(final Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList al = null;
	    try
	    {
	    	String sqlStatement =
	    		"SELECT io.internetorder_id, cust.customernumber, cust.name, dep.departmentnumber, " +
	    		"dep.description, " +
	    		"dip.distributionpoint_id, dip.distributionpointnumber, dip.description, " +
	    		"io.timestamp, dep.customer_id, io.pdaexportstatus " +
	    		"FROM customer cust, department dep, distributionpoint dip, internetorder io " +
	    		"WHERE io.orderdate = ? AND io.status = 3 AND " +
	    		"io.distributionpoint_link_id = dip.distributionpoint_id AND " +
	    		"dip.department_id = dep.department_id AND " +
	    		"dep.customer_id = cust.customer_id AND " +
	    		"cust.defaultbusinessunit_id = ? AND " +
	    		"not exists (SELECT distributionpoint_id " +
	    		"FROM packingnote " +
	    		"WHERE productiondate >= ? AND origin = 0 AND " +
	    		"distributionpoint_id = dip.distributionpoint_id) AND " +
				" not exists (SELECT scsdep.stockcountschedule_id\n" +
				"  FROM stockcountscheduledist scsdep, stockcountscheduleday scsday, stockcountschedule scd\n" +
				" WHERE scsday.day_id = ?\n" +
				"   AND scd.stockcountschedule_id = scsdep.stockcountschedule_id\n" +
				"   AND scd.replenishmenttype = 0\n" +
				"   AND scsday.stockcountschedule_id = scsdep.stockcountschedule_id\n" +
				"   AND scsdep.distributionpoint_id = dip.distributionpoint_id) ";
	    	
	    	stmt = con.prepareStatement(sqlStatement);
	    	int idx = 1;
	        stmt.setDate(idx++, date);
	        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
	        stmt.setDate(idx++, date);
	        // Placeholders: order date, business unit, packing-note production date, then the
	        // weekday for the schedule check.
	        stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
	        rs = stmt.executeQuery();
	        al = new ArrayList<StockCountOrder>(rs.getFetchSize());
	        StockCountOrder sco = null;
	        while (rs.next()) {
	        	idx = 1;
	        	sco = new StockCountOrder(rs.getLong(idx++));
	        	sco.setCustomerNumber(rs.getLong(idx++));
				sco.setCustomerName(rs.getString(idx++));
				sco.setDepartmentNumber(rs.getLong(idx++));
				sco.setDepartmentDescription(rs.getString(idx++));
				sco.setDpointID(rs.getLong(idx++));
				sco.setDpointNumber(rs.getLong(idx++));
				sco.setDpointDescription(rs.getString(idx++));
				sco.setStatus(3);
				sco.setTime(rs.getTimestamp(idx++));
				sco.setCustomerID(rs.getLong(idx++));
				sco.setPDAExportStatus(rs.getInt(idx++));
				al.add(sco);
	        }
	    }catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}finally
		{
			DbUtils.close(rs, stmt);
		}
	    return al;
	}

	/**
	 * True when the customer has at least one schedule of replenishment type 0; after an error it
	 * returns false.
	 */
	@Override
	public boolean existsStockCountScheduleForCustomer(final long customerID)
		throws ServerArchipelException {
		Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            con = Transaction.getConnection();
            // Only the existence of a row is checked; the ID is not read.
            String sql = "select sc.stockcountschedule_id from stockcountschedule sc where " + 
                         "sc.customer_id = ? and sc.replenishmenttype = 0";
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;
            else
                return true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            // free cursor and statement resources
            DbUtils.close(rs, stmt);
        }
	}

	/**
	 * Finds the nearest date on or after today that falls on a count day of the customer's
	 * schedules with distribution points, optionally of one replenishment type. Each weekday goes
	 * into the current week when it is today or later, otherwise into the next week, and the
	 * earliest result not before today is kept. Null when no such day exists.
	 */
	@Override
	public Date getNextCountDateForCustomer(final long customerID, final int replenismentType)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date date = null;
     	try
        {
			String sqlStatement = 
					"select distinct DAY.DAY_ID, DAY.DAYNUMBER from STOCKCOUNTSCHEDULE SCS, " +
					"STOCKCOUNTSCHEDULEDAY SCSDAY, DAY where " +
					"SCS.CUSTOMER_ID = ? and " +
					"SCS.STOCKCOUNTSCHEDULE_ID = SCSDAY.STOCKCOUNTSCHEDULE_ID and " +
					"SCSDAY.DAY_ID = DAY.DAY_ID and exists " +
					"(select 1 from STOCKCOUNTSCHEDULEDIST SCSDEPT " +
					"where SCSDEPT.STOCKCOUNTSCHEDULE_ID = SCS.STOCKCOUNTSCHEDULE_ID) ";
			// The clause and its binding share this test, so the second placeholder exists only
			// when it is bound.
			if (replenismentType >= 0) {
                sqlStatement += " and SCS.REPLENISHMENTTYPE = ? ";
			}
			sqlStatement += "ORDER BY DAY.DAYNUMBER ";
     		stmt = con.prepareStatement(sqlStatement);
     		stmt.setLong(1, customerID);
     		if (replenismentType >= 0) {
                stmt.setInt(2,replenismentType);
     		}
     		rs = stmt.executeQuery();
     		// Today's day number, week number, weeks in the year and week-based year come from
     		// ABSUtil and are computed once before the loop.
     		Date today = new Date(System.currentTimeMillis());
	        int currentDayNumber = ABSUtil.getABSDayOfWeek(today);
	        int currentWeek = ABSUtil.getWeekNumber(today);
	        int weeksInyear = ABSUtil.getWeeksInYear(today);
	        int currentYear = ABSUtil.getYearNumberOfWeek(today);
	        // getInstance starts at the current moment in the default locale, so getFirstDayOfWeek
	        // follows that locale; per row only year, week and weekday are overwritten while the
	        // time of day stays.
	        Calendar cal = Calendar.getInstance();
	        Date selectedDate = null;
	        while (rs.next()) {
				Day day = new Day(rs.getLong(1));
				day.setDayNumber(rs.getByte(2));
				// Example: today is ABS day 3 and schedules count on days 1 and 5. Day 5 is at
				// least 3, so it goes into this week, two days ahead; day 1 goes into next week,
				// five days ahead. The day 5 date is earlier and is returned.
				if (currentDayNumber <= day.getDayNumber()) {
				    cal.set(Calendar.YEAR, currentYear);
				    //when calendar weeks start on Sunday, ABS day 7 (Sunday) falls in the next calendar week
				    if (day.getDayNumber() == 7 && cal.getFirstDayOfWeek() == 1){
		                cal.set(Calendar.WEEK_OF_YEAR, currentWeek + 1);
		            } else {
		                cal.set(Calendar.WEEK_OF_YEAR, currentWeek);
		            }
                    // ABS weekday numbers are converted to Calendar constants before DAY_OF_WEEK
                    // is set.
                    cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber()));
                    selectedDate = new Date(cal.getTimeInMillis());
					// When date is still null and selectedDate lies before today, the first test
					// in the else branch is false, so the comparison with the null date is not
					// reached.
					if (date == null && ABSUtil.compareSQLDates(selectedDate, today) >= 0) {
					    date = selectedDate;
					} else {
					    if (ABSUtil.compareSQLDates(selectedDate, today) >= 0 
					            && ABSUtil.compareSQLDates(selectedDate, date) < 0) {
							date = selectedDate;
					    }
					}
				} else {
				    cal.set(Calendar.YEAR, currentYear);
				    // In the last week of the year the next week is week 1 of the following year;
				    // with 52 weeks, week 52 rolls to week 1 of year plus one.
				    if (currentWeek == weeksInyear) {
				        cal.set(Calendar.YEAR, currentYear + 1);
				        cal.set(Calendar.WEEK_OF_YEAR, 1);
				    } else {
		                cal.set(Calendar.WEEK_OF_YEAR, currentWeek + 1);
		                cal.set(Calendar.YEAR, currentYear);
				    }
                    cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber()));
                    selectedDate = new Date(cal.getTimeInMillis());
					if (date == null && ABSUtil.compareSQLDates(selectedDate, today) >= 0) {
					    date = selectedDate;
                    } else {
                        if (ABSUtil.compareSQLDates(selectedDate, today) >= 0 
                                && ABSUtil.compareSQLDates(selectedDate, date) < 0) {
                            date = selectedDate;
                        }
                    }
				}
				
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
     	// Null when no scheduled day qualifies, or when the query failed and the handler returned.
     	return date;	
    }
	
	/**
	 * Builds one DTO per schedule of the customer, of any replenishment type, with a Y/N flag for
	 * each of day rows 1 to 7 (aliased mo to su) and, when showCountDeadlinesToCust is true, the
	 * ordering deadline of each of those days.
	 */
	@Override
	public ArrayList<LAReplenishmentScheduleDTO> getReplenishmentScheduleForCustomerLA(
			final long customerID, final boolean showCountDeadlinesToCust) throws ServerArchipelException {
		ArrayList<LAReplenishmentScheduleDTO> list = new ArrayList<LAReplenishmentScheduleDTO>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			con = Transaction.getConnection();
			// nvl turns a missing day row into 'N' and a present row into 'Y'; a day without a row
			// gives a null deadline column.
			String sql = 
					"select s.stockcountschedule_id replenishmentschedule_id,\n" +
					"       s.customer_id,\n" +
					"       s.code,\n" +
					"       s.description,\n" +
					"       s.replenishmenttype,\n" +
					"       nvl((select 'Y'\n" +
					"             from stockcountscheduleday d\n" +
					"            where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"              and d.day_id = 1),\n" +
					"           'N') mo,\n" +
					"       nvl((select 'Y'\n" +
					"             from stockcountscheduleday d\n" +
					"            where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"              and d.day_id = 2),\n" +
					"           'N') tu,\n" +
					"       nvl((select 'Y'\n" +
					"             from stockcountscheduleday d\n" +
					"            where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"              and d.day_id = 3),\n" +
					"           'N') we,\n" +
					"       nvl((select 'Y'\n" +
					"             from stockcountscheduleday d\n" +
					"            where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"              and d.day_id = 4),\n" +
					"           'N') th,\n" +
					"       nvl((select 'Y'\n" +
					"             from stockcountscheduleday d\n" +
					"            where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"              and d.day_id = 5),\n" +
					"           'N') fr,\n" +
					"       nvl((select 'Y'\n" +
					"             from stockcountscheduleday d\n" +
					"            where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"              and d.day_id = 6),\n" +
					"           'N') sa,\n" +
					"       nvl((select 'Y'\n" +
					"             from stockcountscheduleday d\n" +
					"            where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"              and d.day_id = 7),\n" +
					"           'N') su\n" +
					(showCountDeadlinesToCust ?
					"	     ,(select d.orderingdeadline\n" +
					"					  from stockcountscheduleday d\n" +
					"           where d.stockcountschedule_id = s.stockcountschedule_id " +
					"					   and d.day_id=1) modl,\r\n" +
					"       (select d.orderingdeadline\n " +
					"						from stockcountscheduleday d\n" +
					"           where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"             and d.day_id=2) tudl,\r\n" +
					"       (select d.orderingdeadline\n" +
					"					  from stockcountscheduleday d\n" +
					"           where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"             and d.day_id=3) wedl,\r\n" +
					"       (select d.orderingdeadline\n" +
					"						from stockcountscheduleday d\n" +
					"					 where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"						 and d.day_id=4) thdl,\r\n" +
					"       (select d.orderingdeadline\n" +
					"						from stockcountscheduleday d\n " +
					"				   where d.stockcountschedule_id = s.stockcountschedule_id\n" +
					"						 and d.day_id=5) frdl,\r\n" +
					"       (select d.orderingdeadline\n" +
					"						from stockcountscheduleday d\n" +
		            "					 where d.stockcountschedule_id = s.stockcountschedule_id\n " +
		            "						 and d.day_id=6) sadl,\r\n" +
		            "       (select d.orderingdeadline\n" +
		            "						from stockcountscheduleday d\n" +
				    "					 where d.stockcountschedule_id = s.stockcountschedule_id\n" +
				    "						and d.day_id=7) sudl\r\n" : "") +
					"  from stockcountschedule s\n" +
					" where s.customer_id = ?";
			
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			int index = 1;
			LAReplenishmentScheduleDTO replenishmentScheduleDTO = null;
			while(rs.next()){
				index = 1;
				replenishmentScheduleDTO = new LAReplenishmentScheduleDTO();
				replenishmentScheduleDTO.setReplenishmentScheduleId(rs.getLong(index++));
				replenishmentScheduleDTO.setCustomerId(rs.getLong(index++));
				replenishmentScheduleDTO.setCode(rs.getString(index++));
				replenishmentScheduleDTO.setDescription(rs.getString(index++));
				replenishmentScheduleDTO.setReplenishmentType(rs.getInt(index++));
				// Flags are read in Monday-to-Sunday order to match the aliases; equalsIgnoreCase
				// gives false for null or any value other than Y.
				replenishmentScheduleDTO.setMonday("Y".equalsIgnoreCase(rs.getString(index++)));
				replenishmentScheduleDTO.setTuesday("Y".equalsIgnoreCase(rs.getString(index++)));
				replenishmentScheduleDTO.setWednesday("Y".equalsIgnoreCase(rs.getString(index++)));
				replenishmentScheduleDTO.setThursday("Y".equalsIgnoreCase(rs.getString(index++)));
				replenishmentScheduleDTO.setFriday("Y".equalsIgnoreCase(rs.getString(index++)));
				replenishmentScheduleDTO.setSaturday("Y".equalsIgnoreCase(rs.getString(index++)));
				replenishmentScheduleDTO.setSunday("Y".equalsIgnoreCase(rs.getString(index++)));
				// The seven deadline columns exist only when the flag added them to the select, so
				// the same flag guards reading them.
				if(showCountDeadlinesToCust){
					replenishmentScheduleDTO.setMondayDeadline(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
					replenishmentScheduleDTO.setTuesdayDeadline(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
					replenishmentScheduleDTO.setWednesdayDeadline(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
					replenishmentScheduleDTO.setThursdayDeadline(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
					replenishmentScheduleDTO.setFridayDeadline(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
					replenishmentScheduleDTO.setSaturdayDeadline(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
					replenishmentScheduleDTO.setSundayDeadline(ABSUtil.fromTimestampToLong(rs.getTimestamp(index++)));
				}
				list.add(replenishmentScheduleDTO);
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	/**
	 * Returns one DTO per distribution-point row of any of the customer's schedules, carrying the
	 * dist row ID, customer, schedule, point and count sequence.
	 */
	@Override
	public ArrayList<LAReplenishmentScheduleDeptDTO> getReplenishmentScheduleDeptForCustomerLA(
			final long customerID) throws ServerArchipelException {
		ArrayList<LAReplenishmentScheduleDeptDTO> list = new ArrayList<LAReplenishmentScheduleDeptDTO>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			con = Transaction.getConnection();
			String sql =
				"select sd.stockcountscheduledist_id replscheddepartment_id,\n"+
				"       s.customer_id,\n"+
				"       sd.stockcountschedule_id replenishmentschedule_id,\n"+
				"       sd.distributionpoint_id,\n"+
				"       sd.countsequence\n"+
				"  from stockcountscheduledist sd,\n"+
				"       stockcountschedule s\n"+
				" where s.customer_id = ? AND s.stockcountschedule_id = sd.stockcountschedule_id";
			
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			int index = 1;
			LAReplenishmentScheduleDeptDTO replenishmentScheduleDTO = null;
			while(rs.next()){
				index = 1;
				replenishmentScheduleDTO = new LAReplenishmentScheduleDeptDTO();
				replenishmentScheduleDTO.setReplenishmentScheduleDeptId(rs.getLong(index++));
				replenishmentScheduleDTO.setCustomerId(rs.getLong(index++));
				replenishmentScheduleDTO.setReplenishmentScheduleId(rs.getLong(index++));
				replenishmentScheduleDTO.setDistributionPointId(rs.getLong(index++));
				replenishmentScheduleDTO.setCountsequence(rs.getLong(index++));
				list.add(replenishmentScheduleDTO);
			}
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}
		return list;
	}
	
	/**
	 * Detaches the link rows of a schedule by nulling their schedule ID and stamping the session
	 * user and current time, so they no longer refer to the schedule being removed.
	 */
	@Override
	protected void actionsBeforeRemovePO(final long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try
        {
			String sqlStatement = 
					"update STOCKCOUNTSCHEDULE_LINK set STOCKCOUNTSCHEDULE_ID = null, " +
					"SYSTEMUSER_ID = ? , TIMESTAMP = ? where STOCKCOUNTSCHEDULE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, id);
			stmt.executeUpdate();
			stmt.close();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
			    DbUtils.close(stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
	}
	
	/**
	 * Convenience overload that uses the transaction connection and the session user.
	 */
	public void storeLink(final StockCountSchedule cc)
        throws ServerArchipelException {
        storeLink(Transaction.getConnection(), cc, getSysUserID());
    }
    
    /**
     * Prepares STORELINK, delegates binding and execution, and passes any error to the handler.
     */
    public void storeLink(final Connection con, final StockCountSchedule cc,
    	final long sysUserID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        try
        {
            stmt = con.prepareStatement(PDStockCountSchedule.STORELINK);
            storeLink(stmt, cc, sysUserID);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    /**
     * Binds code, description, customer, user and current time, then the schedule ID for the where
     * clause, runs the update and closes the statement it was given, so the statement is
     * single-use.
     */
    public void storeLink(final PreparedStatement stmt, final StockCountSchedule cc,
    	final long sysUserID) throws SQLException {
        stmt.setString(1, cc.getCode());
        stmt.setString(2, cc.getDescription());
        stmt.setLong(3, cc.getCustomer().getID());
        stmt.setLong(4, sysUserID);
        stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(6, cc.getID());
        stmt.executeUpdate();
        stmt.close();
    }
    
    /**
     * Convenience overload that uses the transaction connection and the session user.
     */
    public void createLink(final StockCountSchedule cc)
        throws ServerArchipelException {
        createLink(Transaction.getConnection(), cc, getSysUserID());
    }
    
    /**
     * Prepares CREATELINK, delegates binding and execution, and passes any error to the handler.
     */
    public void createLink(final Connection con, final StockCountSchedule cc,
    	final long sysUserID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        try
        {
            stmt = con.prepareStatement(PDStockCountSchedule.CREATELINK);
            createLink(stmt, cc, sysUserID);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
    }
    
    /**
     * Inserts the link row from the schedule's ID, code, description and customer, then closes the
     * statement it was given.
     */
    public void createLink(final PreparedStatement stmt, final StockCountSchedule cc,
    	final long sysUserID) throws SQLException {
        // The schedule ID fills both the link's own ID and its schedule reference, so the link row
        // is keyed by the schedule ID and the schedule must already have its ID set.
        stmt.setLong(1, cc.getID());
        stmt.setLong(2, cc.getID());
        stmt.setString(3, cc.getCode());
        stmt.setString(4, cc.getDescription());
        stmt.setLong(5, cc.getCustomer().getID());
        stmt.setLong(6, sysUserID);
        stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
        stmt.executeUpdate();
        stmt.close();
    }

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDStockCountSchedule#updateOrdersPendingRequestInsertInternetOrders(
	 * long, java.lang.String, java.sql.Date)
	 */
	@Override
	public void updateOrdersPendingRequestInsertInternetOrders(final long plantID, 
		final String mobileDeviceCode, final Date orderDate) throws ServerArchipelException {
		// Creates an order for each point of the schedules assigned to the device with this code
		// at this plant, when the schedule counts on orderDate's weekday and the point has no
		// order on that date. New rows get status 1, PDA export status 2, the device ID, the
		// session user and the database time.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// ABS weekday of the order date, used to pick the schedule day rows.
		int daynr = ABSUtil.getABSDayOfWeek(orderDate);
		
		try {
			// The NOT EXISTS on date and point leaves points that already have an order untouched,
			// so running the insert again for the same date adds nothing for them; the update
			// method below is the one that changes existing rows.
			String sqlStatement = "insert into internetorder\r\n" + 
                  "  (internetorder_id,\r\n" + 
                  "   orderdate,\r\n" + 
                  "   status,\r\n" + 
                  "   distributionpoint_link_id,\r\n" + 
                  "   systemuser_id,\r\n" + 
                  "   timestamp,\r\n" + 
                  "   pdaexportstatus,\r\n" + 
                  "   mobiledevice_id)\r\n" + 
                  "  select seq_internetorder.nextval,\r\n" + 
                  "         ?,\r\n" + 
                  "         1,         ssd.distributionpoint_id,\r\n" + 
                  "         ?,\r\n" + 
                  "         sysdate,  " + 
                  "        2,\r\n" + 
                  "         m.mobiledevice_id\r\n" + 
                  "    from stockcountschedule     ss,\r\n" + 
                  "         stockcountdevice       sd,\r\n" + 
                  "         mobiledevice           m,\r\n" + 
                  "         stockcountscheduledist ssd,\r\n" + 
                  "         stockcountscheduleday  sday\r\n" + 
                  "   where sd.stockcountschedule_id = ss.stockcountschedule_id\r\n" + 
                  "     and sd.mobiledevice_id = m.mobiledevice_id\r\n" + 
                  "     and m.code = ?\r\n" + 
                  "     and m.plant_id = ?\r\n" + 
                  "     and ssd.stockcountschedule_id = ss.stockcountschedule_id\r\n" + 
                  "     and sday.stockcountschedule_id = ss.stockcountschedule_id\r\n" + 
                  "     and sday.day_id = ?\r\n" + 
                  "     and not exists\r\n" + 
                  "   (select 1\r\n" + 
                  "            from internetorder io\r\n" + 
                  "           where io.orderdate = ?\r\n" + 
                  "             and io.distributionpoint_link_id = ssd.distributionpoint_id)";
				stmt = con.prepareStatement(sqlStatement);
				// Placeholders: order date for the new rows, user, device code, plant, weekday,
				// then the date again for the NOT EXISTS check.
				stmt.setDate(1, orderDate);
				stmt.setLong(2, getSysUserID());
				stmt.setString(3, mobileDeviceCode);
				stmt.setLong(4, plantID);
				stmt.setInt(5, daynr);
				stmt.setDate(6, orderDate);
				stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Reassigns the existing orders on orderDate for the device's scheduled points to that device,
	 * setting status 1 and PDA export status 2. Orders at PDA export status 3 or higher are left
	 * alone. The device ID comes from a subquery on code and plant.
	 */
	@Override
	public void updateOrdersPendingRequestUpdateInternetOrders(final long plantID, 
		final String mobileDeviceCode, final Date orderDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int daynr = ABSUtil.getABSDayOfWeek(orderDate);
		try {
				// The point list is the same device, schedule and day join as in the insert above.
				String sqlStatement = "update internetorder i\r\n" + 
                  "   set i.status          = 1,\r\n" + 
                  "        i.pdaexportstatus = 2," + 
                  "        i.mobiledevice_id = (select md.mobiledevice_id from mobiledevice md where md.code = ? and md.plant_id = ?),\r\n" + 
                  "       i.systemuser_id   = ?,\r\n" + 
                  "       i.timestamp       = sysdate\r\n" + 
                  " where i.orderdate = ?\r\n" + 
                  "   and i.pdaexportstatus < 3" + 
                  "    and i.distributionpoint_link_id in\r\n" + 
                  "       (select ssd.distributionpoint_id\r\n" + 
                  "          from stockcountschedule     ss,\r\n" + 
                  "               stockcountdevice       sd,\r\n" + 
                  "               mobiledevice           m,\r\n" + 
                  "               stockcountscheduledist ssd,\r\n" + 
                  "               stockcountscheduleday  sday\r\n" + 
                  "         where sd.stockcountschedule_id = ss.stockcountschedule_id\r\n" + 
                  "           and sd.mobiledevice_id = m.mobiledevice_id\r\n" + 
                  "           and m.code = ?\r\n" + 
                  "           and m.plant_id = ?\r\n" + 
                  "           and ssd.stockcountschedule_id = ss.stockcountschedule_id\r\n" + 
                  "           and sday.stockcountschedule_id = ss.stockcountschedule_id\r\n" + 
                  "           and sday.day_id = ?)";
				stmt = con.prepareStatement(sqlStatement);
				// Placeholders: code and plant for the device lookup, user, date, code and plant
				// again for the point list, then the weekday.
				stmt.setString(1, mobileDeviceCode);
				stmt.setLong(2, plantID);
				stmt.setLong(3, getSysUserID());
				stmt.setDate(4, orderDate);
				stmt.setString(5, mobileDeviceCode);
				stmt.setLong(6, plantID);
				stmt.setInt(7, daynr);
				stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Returns orders with PDA export status 1 or 2 on the date in the session's business unit, for
	 * points scheduled on that weekday. Device data comes from the device stored on each order and
	 * the status from the order row itself.
	 */
	@Override
	public ArrayList<StockCountOrder> getPDAPERLStockCountOrders(
			final Date date) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<StockCountOrder> al = null;
	    try
	    {
	    	String sqlStatement = 
				"select i.internetorder_id, c.customernumber,\r\n" + 
                "       c.name,\r\n" + 
                "       d.departmentnumber,\r\n" + 
                "       d.description,\r\n" + 
                "       dp.distributionpoint_id,\r\n" + 
                "       dp.distributionpointnumber,\r\n" + 
                "       dp.description,\r\n" + 
                "  i.timestamp, scs.packoncountday, i.status, c.customer_id," +
                "        (select count(1)\r\n" + 
                "          from mobiledevice md\r\n" + 
                "         where md.mobiledevice_id = i.mobiledevice_id),\r\n" + 
                "       (select md.code\r\n" + 
                "          from mobiledevice md\r\n" + 
                "         where md.mobiledevice_id = i.mobiledevice_id),\r\n" + 
                "       (select md.description\r\n" + 
                "          from mobiledevice md\r\n" + 
                "         where md.mobiledevice_id = i.mobiledevice_id), \r\n" + 
				"\t\t\t\tscday.orderingdeadline ,   i.pdaexportstatus" +
				"       , scs.deliverydaydetermination, scday.DELIVERYDAY_ID, (SELECT DD.DESCRIPTION FROM " +
				"DAY_DESC DD WHERE DD.DAY_ID = scday.DELIVERYDAY_ID AND DD.LANGUAGE_ID = ?)" +
				"       , scs.code, " +
				"scs.description, scday.compulsoryorderday,       " +
				"(select cp.name from contactperson cp where cp.contactperson_id = d.contactperson_id),       " +
				"(select cp.phone from contactperson cp where cp.contactperson_id = d.contactperson_id),  " +
				" i.extendedorderdeadline, i.skippedorder" +
				"   from internetorder i, distributionpoint dp, department d, customer c, stockcountschedule scs, stockcountscheduledist scdep, stockcountscheduleday scday " +
				" where i.pdaexportstatus in (1,2)" +
                "    and i.orderdate = ? and c.defaultbusinessunit_id = ?" +
                "    and dp.distributionpoint_id = i.distributionpoint_link_id\r\n" + 
                "   and d.department_id = dp.department_id\r\n" + 
				"   and dp.distributionpoint_id = scdep.distributionpoint_id" +
				"    and scdep.stockcountschedule_id = scday.stockcountschedule_id" +
				"    and scday.day_id = ?" +
				"    and scdep.stockcountschedule_id = scs.stockcountschedule_id" +
                "    and c.customer_id = d.customer_id";
	    	
	    	stmt = con.prepareStatement(sqlStatement);
	    	
	    	int idx =1;
	    	// Language, date, business unit and weekday, in placeholder order.
	    	stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
	        stmt.setDate(idx++, date);
	        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
	        stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
	        rs = stmt.executeQuery();
	        al = new ArrayList<StockCountOrder>(rs.getFetchSize());
	        StockCountOrder sco = null;
	        while (rs.next()) {
	        	idx = 1;
	        	sco = new StockCountOrder(rs.getLong(idx++));
	        	sco.setCustomerNumber(rs.getLong(idx++));
				sco.setCustomerName(rs.getString(idx++));
				sco.setDepartmentNumber(rs.getLong(idx++));
				sco.setDepartmentDescription(rs.getString(idx++));
				sco.setDpointID(rs.getLong(idx++));
				sco.setDpointNumber(rs.getLong(idx++));
				sco.setDpointDescription(rs.getString(idx++));
				sco.setTime(rs.getTimestamp(idx++));
				sco.setPackOnCountDay(rs.getString(idx++).equals("Y"));
				sco.setStatus(rs.getInt(idx++));
				sco.setCustomerID(rs.getLong(idx++));
				long mobileCount = rs.getLong(idx++);
				if (mobileCount == 1) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(-1, rs.getString(idx++),rs.getString(idx++)));
				} else if (mobileCount > 1) {
					sco.setMobileDeviceInfo(new DTOCodeDesc(0));
					idx++;
					idx++;
				} else {
					idx++;
					idx++;
				}
				sco.setOrderingDeadline(rs.getTime(idx++));
				sco.setPDAExportStatus(rs.getInt(idx++));
				
				int deliverydaydetermination = rs.getInt(idx++);
				int deliveryDayID = rs.getInt(idx++);
				String deliveryDay = rs.getString(idx++);
				// Same delivery-date rule as the other order lists, using the weekday of the
				// requested date.
				int daynr = ABSUtil.getABSDayOfWeek(date);
				if (deliverydaydetermination == 1) {
					sco.setDeliveryDay(deliveryDay);
					Date today = new Date(System.currentTimeMillis());
					if (deliveryDayID == daynr) {
						if (sco.isPackOnCountDay()) {
							sco.setDeliveryDate(date);
						} else {
							sco.setDeliveryDate(ABSUtil.getDatePlusDays(date, 7));
						}
					} else if (deliveryDayID < daynr) {
						sco.setDeliveryDate(ABSUtil.getDatePlusDays(date, 7
								+ deliveryDayID - daynr));
					} else {
						sco.setDeliveryDate(ABSUtil.getDatePlusDays(date,
								deliveryDayID - daynr));
					}
					//Check if replenish delivery can be today as well
					if (!replenishDelCanBeToday()) {
						if (ABSUtil.compareSQLDates(sco.getDeliveryDate(), today) == 0) {
							sco.setDeliveryDate(ABSUtil.getDatePlusDays(today,
									7));
						}
					}
				}
				sco.setScheduleCode(rs.getString(idx++));
				sco.setScheduleDescription(rs.getString(idx++));
				
				int compulsoryOrderDate = rs.getInt(idx++);
				if (compulsoryOrderDate == 1) {
					sco.setCompulsoryOrderDate(true);
				} else {
					sco.setCompulsoryOrderDate(false);
				}
				sco.setContactPersonName(rs.getString(idx++));
				sco.setContactPersonPhone(rs.getString(idx++));
				sco.setExtendedOrderDeadline(rs.getTime(idx++));
				sco.setSkippedOrder(rs.getInt(idx++));
				
				al.add(sco);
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
	    return al;
	}
	
	/**
	 * Moves all orders of the session's business unit from PDA export status 1 to 2, with no date
	 * restriction.
	 */
	@Override
	public void cancelPendingRequest() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try
        {
			// Only the PDA export status changes; status, device and timestamp of the orders stay
			// as they are.
			String sqlStatement = 
					"update internetorder i\r\n" + 
                  "   set i.pdaexportstatus = 2\r\n" +
                  " where i.pdaexportstatus = 1\r\n" +
                  "   and exists\r\n" + 
                  " (select 1\r\n" + 
                  "          from distributionpoint dp, department d, customer c\r\n" + 
                  "         where i.distributionpoint_link_id = dp.distributionpoint_id\r\n" + 
                  "           and d.department_id = dp.department_id\r\n" + 
                  "           and c.customer_id = d.customer_id\r\n" + 
                  "           and c.defaultbusinessunit_id = ?)";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
			stmt.executeUpdate();
			stmt.close();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
			    DbUtils.close(stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }
	}
	
	/**
	 * True when any processed ('Y') delivery variation is linked to a line of the order through
	 * either the primary or the secondary variation ID; false when none is found or after an
	 * error.
	 */
	@Override
	public boolean existsDeliveryVariationProcessedForIO(
			final long internetOrderID) throws ServerArchipelException {
		Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            con = Transaction.getConnection();
            // UNION merges the primary and secondary variation IDs of the order's lines into one
            // list; a line without a secondary ID adds a NULL, which IN does not match.
            String sql = "SELECT DV.DELIVERYVARIATIONS_ID " +
                    "FROM DELIVERYVARIATIONS DV " +
                    "WHERE DV.PROCESSED = 'Y' " +
                    "AND DV.DELIVERYVARIATIONS_ID IN " +
                    "(SELECT IOL.DELIVERYVARIATIONS_ID " +
                    "FROM INTERNETORDERLINE IOL " +
                    "WHERE IOL.INTERNETORDER_ID = ? " +
                    "UNION " +
                    "SELECT IOL.SECONDARYDELIVERYVAR_ID " +
                    "FROM INTERNETORDERLINE IOL " +
                    "WHERE IOL.INTERNETORDER_ID = ?)";
            stmt = con.prepareStatement(sql);
            // The order ID is bound twice, once for each half of the UNION.
            stmt.setLong(1,internetOrderID);
            stmt.setLong(2,internetOrderID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;
            else
                return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            // free cursor and statement resources
            DbUtils.close(rs, stmt);
        }
    }
    
	/**
	 * Mirror of getNextCountDateForCustomer that finds the latest count day on or before today.
	 * Days later in the week than today go into the previous week, using the week count of the
	 * previous year when today is in week 1. Null when no day qualifies.
	 */
	@Override
    public Date getMostRecentCountDateForCustomer(final long customerID, final int replenismentType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date date = null;
        try {
            String sqlStatement = 
                    "select distinct DAY.DAY_ID, DAY.DAYNUMBER from STOCKCOUNTSCHEDULE SCS, " +
                    "STOCKCOUNTSCHEDULEDAY SCSDAY, DAY where " +
                    "SCS.CUSTOMER_ID = ? and " +
                    "SCS.STOCKCOUNTSCHEDULE_ID = SCSDAY.STOCKCOUNTSCHEDULE_ID and " +
                    "SCSDAY.DAY_ID = DAY.DAY_ID and exists " +
                    "(select 1 from STOCKCOUNTSCHEDULEDIST SCSDEPT " +
                    "where SCSDEPT.STOCKCOUNTSCHEDULE_ID = SCS.STOCKCOUNTSCHEDULE_ID) ";
            if (replenismentType >= 0) {
                sqlStatement += " and SCS.REPLENISHMENTTYPE = ? ";
            }
            // Descending order only changes the order rows are visited in; the loop keeps the
            // latest qualifying date whatever the order.
            sqlStatement += "ORDER BY DAY.DAYNUMBER DESC";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            if (replenismentType >= 0) {
                stmt.setInt(2,replenismentType);
            }
            rs = stmt.executeQuery();
            Date today = new Date(System.currentTimeMillis());
            int currentDayNumber = ABSUtil.getABSDayOfWeek(today);
            int currentWeek = ABSUtil.getWeekNumber(today);
            // Computed from the date a week ago, so near the start of a year it gives the number
            // of weeks in the year just ended.
            int weeksInLastyear = ABSUtil.getWeeksInYear(ABSUtil.getDatePlusDays(today, -7));
            int currentYear = ABSUtil.getYearNumberOfWeek(today);
            Calendar cal = Calendar.getInstance();
            Date selectedDate = null;
            while (rs.next()) {
                Day day = new Day(rs.getLong(1));
                day.setDayNumber(rs.getByte(2));
                // Example: today is ABS day 3 and schedules count on days 1 and 5. Day 1 gives
                // this week's day 1, two days ago; day 5 gives last week's day 5, five days ago.
                // This week's day 1 is later and is kept.
                if (currentDayNumber >= day.getDayNumber()) {
                    cal.set(Calendar.YEAR, currentYear);
                    //when calendar weeks start on Sunday, ABS day 7 (Sunday) falls in the next calendar week
                    if (day.getDayNumber() == 7 && cal.getFirstDayOfWeek() == 1) {
                        cal.set(Calendar.WEEK_OF_YEAR, currentWeek + 1);
                    } else {
                        cal.set(Calendar.WEEK_OF_YEAR, currentWeek);
                    }
                    cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber()));
                    selectedDate = new Date(cal.getTimeInMillis());
                    if (date == null && ABSUtil.compareSQLDates(selectedDate, today) <= 0) {
                        date = selectedDate;
                    } else {
                        if (ABSUtil.compareSQLDates(selectedDate, today) <= 0
                                && ABSUtil.compareSQLDates(selectedDate, date) > 0) {
                            date = selectedDate;
                        }
                    }
                } else {
                    // In week 1 the previous week is the last week of the previous year; after a
                    // 53-week year, week 1 goes back to week 53 of that year.
                    if (currentWeek == 1) {
                        cal.set(Calendar.YEAR, currentYear - 1);
                        cal.set(Calendar.WEEK_OF_YEAR, weeksInLastyear);
                    } else {
                        cal.set(Calendar.WEEK_OF_YEAR, currentWeek - 1);
                        cal.set(Calendar.YEAR, currentYear);
                    }
                    cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber()));
                    //when calendar weeks start on Sunday, ABS day 7 (Sunday) falls in the next calendar week
                    if (day.getDayNumber() == 7 && cal.getFirstDayOfWeek() == 1) {
                        // The weekday is set before this check here, so the Sunday case is shifted
                        // by adding seven days to the result instead of by choosing the week
                        // number.
                        cal.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    selectedDate = new Date(cal.getTimeInMillis());
                    if (date == null && ABSUtil.compareSQLDates(selectedDate, today) <= 0) {
                        date = selectedDate;
                    } else {
                        if (ABSUtil.compareSQLDates(selectedDate, today) <= 0
                                && ABSUtil.compareSQLDates(selectedDate, date) > 0) {
                            date = selectedDate;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return date;
    }
    
    /**
     * Soil-count overview for a date: every active point of an active department of a customer
     * active on that date, where the point is in no schedule counting on that weekday, the
     * department has no delivery day row for it, and the customer's product list has a product
     * with soil count method 1 on that point. Four sums over the date's soil-count lines set the
     * flags.
     */
    @Override
    public ArrayList<StockCountOrder> getSoiledCounts(final Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StockCountOrder> al = null;
        try {
            String sqlStatement = 
                    "select c.customer_id,\r\n" + 
                    "       c.customernumber,\r\n" + 
                    "       c.name,\r\n" + 
                    "       d.departmentnumber,\r\n" + 
                    "       d.description,\r\n" + 
                    "       dp.distributionpoint_id,\r\n" + 
                    "       dp.distributionpointnumber,\r\n" + 
                    "       dp.description, " +
                    "      (select sum(sl.countkeypad)\r\n" + 
                    "         from soilcount sc, soilcountline sl\r\n" + 
                    "        where sc.soilcount_id = sl.soilcount_id\r\n" + 
                    "          and sc.distributionpoint_link_id = dp.distributionpoint_id\r\n" + 
                    "          and sc.countdate = ?) cnt,\r\n" +
                    "      (select sum(sl.countrejected)\r\n" +
                    "         from soilcount sc, soilcountline sl\r\n" +
                    "        where sc.soilcount_id = sl.soilcount_id\r\n" +
                    "          and sc.distributionpoint_link_id = dp.distributionpoint_id\r\n" +
                    "          and sc.countdate = ?) cntReject,\r\n" +
                    "      (select sum(sl.countshortage)\r\n" +
                    "         from soilcount sc, soilcountline sl\r\n" +
                    "        where sc.soilcount_id = sl.soilcount_id\r\n" +
                    "          and sc.distributionpoint_link_id = dp.distributionpoint_id\r\n" +
                    "          and sc.countdate = ?) cntShortage,\r\n" +
                    "      (select sum(sl.countabused)\r\n" +
                    "         from soilcount sc, soilcountline sl\r\n" +
                    "        where sc.soilcount_id = sl.soilcount_id\r\n" +
                    "          and sc.distributionpoint_link_id = dp.distributionpoint_id\r\n" +
                    "          and sc.countdate = ?) cntAbused "
;
            // The schedule check has no replenishment-type filter, so a point in a schedule of any
            // type for that weekday is left out.
            String sqlWhere = 
                    "\r\n  from customer c, department d, distributionpoint dp\r\n" + 
                    " where d.customer_id = c.customer_id\r\n" + 
                    "   and d.active = 'Y'\r\n" + 
                    "   and dp.department_id = d.department_id\r\n" + 
                    "   and dp.active = 'Y'\r\n" +
                    "   and c.dateactive <= ? and c.dateinactive > ? " +
                    "   and not exists\r\n" + 
                    " (select 1\r\n" + 
                    "          from stockcountschedule     scs,\r\n" + 
                    "               stockcountscheduledist scsd,\r\n" + 
                    "               stockcountscheduleday  scday\r\n" + 
                    "         where scsd.stockcountschedule_id = scs.stockcountschedule_id\r\n" + 
                    "           and scsd.distributionpoint_id = dp.distributionpoint_id\r\n" + 
                    "           and scday.stockcountschedule_id = scs.stockcountschedule_id\r\n" + 
                    "           and scday.day_id = ?)\r\n" + 
                    "   and not exists (select 1\r\n" + 
                    "          from deliveryday dd\r\n" + 
                    "         where dd.department_id = d.department_id\r\n" + 
                    "           and dd.day_id = ?)\r\n" + 
                    "   and exists\r\n" + 
                    " (select 1\r\n" + 
                    "          from productlistperdistribpoint plpd, productlistpercustomer plpc\r\n" + 
                    "         where plpc.customer_id = c.customer_id\r\n" + 
                    "           and plpc.soilcountmethod = 1\r\n" + 
                    "           and plpd.distributionpoint_id = dp.distributionpoint_id\r\n" + 
                    "           and plpd.product_id = plpc.product_id)\r\n ";
                    
            sqlStatement += sqlWhere;
            stmt = con.prepareStatement(sqlStatement);
            
            // Placeholders: the date four times for the sum subqueries, twice for the customer's
            // active range, then the weekday for the schedule check and for the delivery-day
            // check.
            int idx = 1;
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setInt(idx++,ABSUtil.getABSDayOfWeek(date));
            stmt.setInt(idx++,ABSUtil.getABSDayOfWeek(date));
            rs = stmt.executeQuery();
            al = new ArrayList<StockCountOrder>(rs.getFetchSize());
            StockCountOrder sco = null;
            while (rs.next()) {
                idx = 1;
            	// Built with the no-argument constructor, so no order ID is set on these rows.
            	sco = new StockCountOrder();
            	sco.setCustomerID(rs.getLong(idx++));
                sco.setCustomerNumber(rs.getLong(idx++));
                sco.setCustomerName(rs.getString(idx++));
                sco.setDepartmentNumber(rs.getLong(idx++));
                sco.setDepartmentDescription(rs.getString(idx++));
                sco.setDpointID(rs.getLong(idx++));
                sco.setDpointNumber(rs.getLong(idx++));
                sco.setDpointDescription(rs.getString(idx++));
                // A point without soil-count lines sums to SQL NULL, which getInt returns as 0 and
                // gives status 1; any positive keypad count gives status 2 and marks the point
                // soiled.
                int cnt = rs.getInt(idx++);
                if (cnt > 0) {
                    sco.setStatus(2);
                    sco.setSoiled(true);
                } else {
                    sco.setStatus(1);
                }
                // The reject, shortage and abused flags are switched on only for a positive sum;
                // NULL sums read as 0 and leave them at their defaults.
                int cntReject = rs.getInt(idx++);
                if (cntReject > 0) {
                    sco.setReject(true);
                }
                 int cntShortage = rs.getInt(idx++);
                if (cntShortage > 0) {
                    sco.setShortage(true);
                }
                 int cntAbused = rs.getInt(idx++);
                if (cntAbused > 0) { 
                    sco.setAbused(true);
                }
                //Set a static type
                sco.setType(1);
                al.add(sco); 
            }    
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

}
