/*
 * Stores and queries the rows that link a stock count schedule to its distribution points, each
 * with a count sequence number, and answers scheduling questions built on those rows. The
 * constructor hands the insert, update and delete SQL to the PDPOSequence superclass. create and
 * store fill those statements' parameters in the column order the SQL names, and loadInfo reads
 * the single-row LOAD select. Before an insert or update, a sequence number of -1 is replaced by a
 * number from the database. Most query methods join STOCKCOUNTSCHEDULE, STOCKCOUNTSCHEDULEDAY,
 * DISTRIBUTIONPOINT or DEPARTMENT, pass any failure to ExceptionHandlerServer.handle, and return
 * null, false, -1 or an empty or partial list if that call returns. Two delivery-date methods
 * combine these lookups with ABSUtil weekday arithmetic.
 */
package obvatia.dal.delivery;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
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

import org.springframework.stereotype.Repository;

/**
 * A Spring repository bean whose only state is the SQL text set in the constructor; every method
 * takes its connection from Transaction.getConnection().
 */
@Repository
public class PDStockCountScheduleDist extends PDPOSequence<StockCountScheduleDist> implements IPDStockCountScheduleDist {
    /**
     * Selects every row of one parent schedule, ordered by countsequence. Column 1 is the row ID,
     * followed by the point, sequence, user and timestamp; the schedule ID is left out because
     * loadAll already has it as parentID.
     */
    private final String LOAD_ALL;


    public PDStockCountScheduleDist()
    {
        // The insert takes six parameters in the order ID, schedule, point, sequence, user,
        // timestamp, which create binds as indexes 1 to 6. The update puts the row ID sixth, after
        // the five SET values, which is the order store binds.
        super("insert into STOCKCOUNTSCHEDULEDIST (stockcountscheduledist_id, stockcountschedule_id, " +
                  "distributionpoint_id, countsequence, systemuser_id, timestamp) " +
                  "values (?, ?, ?, ?, ?, ?)",
              "update STOCKCOUNTSCHEDULEDIST set " +
                  "stockcountschedule_id = ?, distributionpoint_id = ?, " +
                  "countsequence = ?, systemuser_id = ?, " +
                  " \ttimestamp = ? " +
                  "  where stockcountscheduledist_id = ?",
              "delete from STOCKCOUNTSCHEDULEDIST where stockcountscheduledist_id = ?");

        // The column order here is what loadInfo relies on when it reads indexes 2 to 6.
        LOAD = "select StockCountScheduleDist_ID, " +
               "STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID, " +
               "COUNTSEQUENCE, SYSTEMUSER_ID, " +
               "TIMESTAMP " +
               " from StockCountScheduleDist where StockCountScheduleDist_ID = ?";

        LOAD_ALL = "select stockcountscheduledist_id, distributionpoint_id, " +
                   "countsequence, systemuser_id, timestamp " +
                   " from StockCountScheduleDist " +
                   "where stockcountschedule_id = ? order by countsequence";

               // A row-locking select of systemuser_id and timestamp for one row ID.
               LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
        }

    /**
     * Binds the update in SET-clause order and puts the row ID last for the WHERE clause. parentID
     * becomes the schedule column, and the timestamp written is the current server time, not the
     * object's own timestamp.
     */
    @Override
    protected void store(PreparedStatement stmt, long parentID,
                         StockCountScheduleDist obj, long sysUserID) throws SQLException {
        StockCountScheduleDist sc = (StockCountScheduleDist)obj;
        int index = 1;
        stmt.setLong(index++, parentID);
        stmt.setLong(index++, sc.getDistributionPoint().getID());
        stmt.setShort(index++, sc.getSequenceNumber());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, obj.getID());

        //no updated rows means the record was not found
        int rows = stmt.executeUpdate();
        // When no row matches the ID, this throws an SQLException whose vendor code is
        // NO_DATA_FOUND, so a missing row is reported like any other no-data case.
        if (rows == 0) {
            throw new SQLException("", "",
                                   ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    /**
     * Fetches a new table ID before binding anything, stores it on the object, then runs the
     * insert and returns the same ID.
     */
    @Override
    protected long create(PreparedStatement stmt, long parentID,
                          StockCountScheduleDist obj, long sysUserID) throws SQLException {
        StockCountScheduleDist sc = (StockCountScheduleDist)obj;
        long id = 0;
        try {
            // Any failure to obtain the next ID becomes an SQLException that carries only the
            // localized message.
            id = getTableNextID(Transaction.getConnection(),
                                "StockCountScheduleDist");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle().
                                   getString("msgFail_to_get_nextID"));
        }
        stmt.setLong(1, id);
        // The object takes its ID before the insert executes, so it still holds that ID if execute
        // throws.
        obj.setID(id);
        stmt.setLong(2, parentID);
        stmt.setLong(3, sc.getDistributionPoint().getID());
        stmt.setShort(4, sc.getSequenceNumber());
        stmt.setLong(5, sysUserID);
        stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
        stmt.execute();
        return id;
    }

    /**
     * Binds the object's ID to LOAD and fills the object from the single result row. Schedule and
     * point are set as instances holding only their IDs, with no further loading. Only the result
     * set is closed here; the statement belongs to the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmt,
                         StockCountScheduleDist obj) throws Exception {
        ResultSet rs = null;
        try {
            StockCountScheduleDist sc = (StockCountScheduleDist)obj;
            stmt.setLong(1, sc.getID());
            rs = stmt.executeQuery();
            // No row means the ID is not in the table, which is reported with the NO_DATA_FOUND
            // vendor code.
            if (!rs.next()) {
                throw new SQLException("", "",
                                   ExceptionHandlerServer.NO_DATA_FOUND);
            }
            sc.setStockCountSchedule(new StockCountSchedule(rs.getLong(2)));
            sc.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
            sc.setSequenceNumber(rs.getShort(4));
            sc.setSystemUserID(rs.getLong(5));
            sc.setTimestamp(rs.getTimestamp(6));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public ArrayList<StockCountScheduleDist> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        throw new UnsupportedOperationException("Method PDStockCountScheduleDist.getCollection not implemented yet");
    }

    /**
     * Loads all rows of one schedule ordered by sequence. Unlike loadAll, it reads the schedule ID
     * from each row and loads each point through genericLoadInfo, but not the point's department.
     * If handle returns after a failure, the result is null when the failure came before the list
     * was created, and a partly filled list otherwise.
     */
    public ArrayList<StockCountScheduleDist> getAllStockCountScheduleDist(long stockCountSchedule_id) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StockCountScheduleDist> al = null;
        try {
            String sqlStatement = "SELECT StockCountScheduleDist_ID, " +
                "STOCKCOUNTSCHEDULE_ID, DISTRIBUTIONPOINT_ID, " +
                "COUNTSEQUENCE, SYSTEMUSER_ID, " +
                "TIMESTAMP " +
              " FROM StockCountScheduleDist  " +
              " WHERE STOCKCOUNTSCHEDULE_ID = ? " +
              "ORDER BY COUNTSEQUENCE ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockCountSchedule_id);
            rs = stmt.executeQuery();
            // The fetch size serves only as an initial capacity; the list still grows past it.
            al = new ArrayList<StockCountScheduleDist>(rs.getFetchSize());
            while(rs.next()) {
                long id = rs.getLong(1);
                StockCountScheduleDist scs = new StockCountScheduleDist(id);
                scs.setStockCountSchedule(new StockCountSchedule(rs.getLong(2)));
                DistributionPoint dep =new DistributionPoint(rs.getLong(3));
                // Fills the point from the database, which runs one extra load for each result
                // row.
                this.genericLoadInfo(dep);
                scs.setDistributionPoint(dep);
                scs.setSequenceNumber(rs.getShort(4));
                scs.setSystemUserID(rs.getLong(5));
                scs.setTimestamp(rs.getTimestamp(6));
                al.add(scs);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    /**
     * The parent of a row is its schedule, so the schedule reference must be set before this is
     * called.
     */
    @Override
    protected long getParentID(PersistentObject po)
    {
        StockCountScheduleDist scsd = (StockCountScheduleDist)po;
        return scsd.getStockCountSchedule().getID();
    }

	/**
	 * Returns the highest countsequence among rows of the same schedule as po. When the schedule
	 * has no rows, max returns one row holding SQL NULL, and getInt turns that into 0. The
	 * schedule ID is a long, so it is appended straight into the SQL text.
	 */
	public int getMaxSequenceNumber(PersistentObject po) throws ServerArchipelException {
        StockCountScheduleDist scsd = (StockCountScheduleDist)po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int seqNo = 0;
        try {
            String sqlStatement = "select max(COUNTSEQUENCE) from StockCountScheduleDist " +
                                  "where STOCKCOUNTSCHEDULE_ID = " +
                                  scsd.getStockCountSchedule().getID();
            stmt = con.prepareStatement(sqlStatement);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
            seqNo = rs.getInt(1);
            // Closing and nulling here means the finally block only closes what an exception left
            // open.
            rs.close();     rs = null;
            stmt.close();   stmt = null;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Exceptions from closing are swallowed.
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {}
        }
        return seqNo;
    }

    /**
     * Joins the localized schedule label, the object's string form and a fixed English suffix.
     */
    @Override
    protected String getErrorMessage(PersistentObject po)
    {
        StockCountScheduleDist scsd = (StockCountScheduleDist)po;
        return getResourceBundle().getString("Stock_count_schedule") + scsd +
            " cannot be saved. ";
    }

    /**
     * Builds the full list for one schedule. Each row gets a new schedule instance holding only
     * parentID, and its point is loaded and then the point's department. If handle returns after
     * an SQLException, null is returned. A failure while closing is also passed to handle.
     */
    @Override
    public ArrayList<StockCountScheduleDist> loadAll(long parentID) throws ServerArchipelException
    {
        ArrayList<StockCountScheduleDist> objectList;
        StockCountScheduleDist scsd;

        ResultSet rs = null;
        PreparedStatement stmtLoadAll = null;
        Connection con = Transaction.getConnection();
        try {

            try {
                stmtLoadAll = con.prepareStatement(LOAD_ALL);
                stmtLoadAll.setLong(1, parentID);
                rs = stmtLoadAll.executeQuery();

                objectList = new ArrayList<StockCountScheduleDist>();
                while (rs.next()) {
                    scsd = new StockCountScheduleDist(rs.getLong(1));
                    scsd.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
                    scsd.setSequenceNumber(rs.getShort(3));
                    scsd.setSystemUserID(rs.getLong(4));
                    scsd.setTimestamp(rs.getTimestamp(5));
                    scsd.setStockCountSchedule(new StockCountSchedule(parentID));
                    genericLoadInfo(scsd.getDistributionPoint());
                    // The department is only known after the point itself has been loaded, so
                    // these two calls must stay in this order.
                    genericLoadInfo(scsd.getDistributionPoint().getDepartment());
                    objectList.add(scsd);
                }
                return objectList;
            } catch (java.sql.SQLException sqle) {
                ExceptionHandlerServer.handle(sqle);
                return null;
            }
        } finally {
            try {
                DbUtils.close(rs);
                if(stmtLoadAll != null)
                stmtLoadAll.close();
            } catch (java.sql.SQLException sqle1) {
                ExceptionHandlerServer.handle(sqle1);
            }
        }
    }

    /**
     * The "for update" clause locks the selected row until the current transaction ends.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select systemuser_id, timestamp from STOCKCOUNTSCHEDULEDIST where stockcountscheduledist_id = ? for update";
    }

    /**
     * Runs the superclass hook first. A sequence of -1 marks a number not yet assigned, and it is
     * replaced before the row is inserted.
     */
    @Override
    protected void actionsBeforeCreate( StockCountScheduleDist po ) throws ServerArchipelException
    {
        super.actionsBeforeCreate(po);
        StockCountScheduleDist sc = po;
        
        // Any other value, including 0, is inserted as given.
        if(sc.getSequenceNumber() == -1) {
            updateSequenceNumber(po);
        }
    }

    /**
     * Takes the next number as the maximum plus one over all rows of the same distribution point,
     * across every schedule, while getMaxSequenceNumber works per schedule. Example: a point
     * holding 1, 2 and 4 gets 5, and a point with no rows gets coalesce(NULL, 0)+1 = 1. If the
     * query fails and handle returns, the number stays -1.
     */
    private void updateSequenceNumber(PersistentObject po) throws ServerArchipelException {
        StockCountScheduleDist sc = (StockCountScheduleDist)po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        short seq = -1;
        try {
            String sqlStatement = "select coalesce(max(COUNTSEQUENCE), 0)+1 from StockCountScheduleDist " +
                                  "where DISTRIBUTIONPOINT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sc.getDistributionPoint().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                seq = rs.getShort(1);
                sc.setSequenceNumber(seq);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Runs the superclass hook first. On update, a sequence of -1 is replaced by the value already
     * stored for this row ID, so the existing number is kept rather than overwritten with -1.
     */
    @Override
    protected void actionsBeforeStore( StockCountScheduleDist po )  throws ServerArchipelException
    {
        super.actionsBeforeStore(po);
        StockCountScheduleDist sc = po;
        if(sc.getSequenceNumber() == -1) {
            updateCountSequenceNumber(po);
        }
    }
    
    /**
     * Reads the stored countsequence by row ID. If no row has that ID, or handle returns after a
     * failure, the object keeps -1.
     */
    private void updateCountSequenceNumber(PersistentObject po) throws ServerArchipelException {
        StockCountScheduleDist sc = (StockCountScheduleDist)po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        short seq = -1;
        try {
            String sqlStatement = "select COUNTSEQUENCE from StockCountScheduleDist " +
                                  "where StockCountScheduleDist_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sc.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                seq = rs.getShort(1);
                sc.setSequenceNumber(seq);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Lists the customer's distribution points that appear in any schedule row, each with its
     * department number and description. DISTINCT covers the whole selected row, and because the
     * other columns all come from the same point and its department, each point appears once.
     */
    @Override
    public ArrayList<DistributionPoint> getAllConsumptionPointsForStockCountSchedule(long stockCountSchedID, long custID, String findText) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            try {
                String sqlStatement =
                    "select distinct(dp.distributionpoint_id), dp.distributionpointnumber, " +
                    "dp.description, d.department_id, d.departmentnumber, d.description " +
                    "from stockcountscheduledist s, distributionpoint dp, department d " +
                    "where " +
                    " s.distributionpoint_id = dp.distributionpoint_id " +
                    "and dp.department_id = d.department_id " +
                    "and d.customer_id = ? " +
                    ((findText != null)
                     ? " and UPPER(d.description) like UPPER(?)" : "");
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, custID);
                if (findText != null) {
                    // The text is wrapped in wildcards, so "ward" becomes "%ward%". Any % or _
                    // inside findText still acts as a wildcard.
                    stmt.setString(2, "%" + findText + "%");
                }
                rs = stmt.executeQuery();
                ArrayList<DistributionPoint> objectList = new ArrayList<DistributionPoint>();
                int idx = 1;
                while (rs.next()) {
                    // idx is reset for each row so that columns 1 to 6 are read in select order.
                    idx = 1;
                    DistributionPoint dp = new DistributionPoint(rs.getLong(idx++));
                    dp.setDistributionPointNumber(rs.getLong(idx++));
                    dp.setDescription(rs.getString(idx++));

                    dp.setDepartment(new Department(rs.getLong(idx++)));
                    dp.getDepartment().setNumber(rs.getLong(idx++));
                    dp.getDepartment().setDescription(rs.getString(idx++));
                    objectList.add(dp);
                }
                return objectList;
            } catch (SQLException sqle) {
                ExceptionHandlerServer.handle(sqle);
                return null;
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * For a customer, a weekday ID and a point, finds schedule days whose schedule includes that
     * point, and uses only the first row returned. The result has two elements: the delivery day
     * ID as a Long and the pack-on-count flag as a Boolean. null is returned when no row matches
     * or after a handled failure.
     */
    @Override
    public ArrayList<Object> getDeliveryDay(long custID, long dayID, long distribPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select scsd.deliveryday_id " +
                                  ", scs.packoncountday " +
                                  "from stockcountscheduleday scsd, stockcountschedule scs " +
                                  "where scsd.stockcountschedule_id = scs.stockcountschedule_id " +
                                  "and scs.customer_id = ? " +
                                  "and scsd.day_id = ? " +
                                  "and exists " +
                                  "(select scsdept.stockcountscheduledist_id " +
                                  "from stockcountscheduledist scsdept " +
                                  "where scsdept.stockcountschedule_id = scs.stockcountschedule_id " +
                                  "and scsdept.distributionpoint_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, distribPointID);
            rs = stmt.executeQuery();
            ArrayList<Object> result = new ArrayList<Object>();
            if(!rs.next()) {
                return null;
            }
            result.add(rs.getLong(1));
            // Comparing with "Y".equals turns a NULL or any other value into false.
            result.add("Y".equals(rs.getString(2)));
            return result;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Uses the same join as getDeliveryDay and returns true only when the first matching
     * schedule's PACKONCOUNTDAY is "Y". No match, or a handled failure, gives false.
     */
    @Override
    public boolean isPackOnCountDay(long custID, long dayID, long distribuionPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select scs.PACKONCOUNTDAY " +
                                  "from stockcountscheduleday scsd, stockcountschedule scs " +
                                  "where scsd.stockcountschedule_id = scs.stockcountschedule_id " +
                                  "and scs.customer_id = ? " +
                                  "and scsd.day_id = ? " +
                                  "and exists " +
                                  "(select scsdept.stockcountscheduledist_id " +
                                  "from stockcountscheduledist scsdept " +
                                  "where scsdept.stockcountschedule_id = scs.stockcountschedule_id " +
                                  "and scsdept.distributionpoint_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, distribuionPointID);
            rs = stmt.executeQuery();
            if(!rs.next()) {
                return false;
            }
            String result = rs.getString(1);
            if(!result.equals("Y"))
            return false;
            return true;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Uses the same join and returns the first matching schedule's deliverydaydetermination. -1
     * means no match or a handled failure, and a NULL column reads as 0.
     */
    @Override
    public int getDeliveryDayDetermination(long custID, long dayID, long distribuionPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select scs.deliverydaydetermination " +
                                  "from stockcountscheduleday scsd, stockcountschedule scs " +
                                  "where scsd.stockcountschedule_id = scs.stockcountschedule_id " +
                                  "and scs.customer_id = ? " +
                                  "and scsd.day_id = ? " +
                                  "and exists " +
                                  "(select scsdept.stockcountscheduledist_id " +
                                  "from stockcountscheduledist scsdept " +
                                  "where scsdept.stockcountschedule_id = scs.stockcountschedule_id " +
                                  "and scsdept.distributionpoint_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            stmt.setLong(2, dayID);
            stmt.setLong(3, distribuionPointID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return -1;
            }
            return rs.getInt(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the distinct day IDs of every schedule that includes the point, each Day loaded
     * through genericLoadInfo. The query sets no ORDER BY, so the order of days is not fixed.
     */
    @Override
    public ArrayList<Day> getCountingDaysForDistribuionPoint(long distribPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select distinct DAY_ID " +
                                  "from STOCKCOUNTSCHEDULEDIST, STOCKCOUNTSCHEDULEDAY " +
                                  "where STOCKCOUNTSCHEDULEDIST.DISTRIBUTIONPOINT_ID = ? " +
                                  "and STOCKCOUNTSCHEDULEDIST.STOCKCOUNTSCHEDULE_ID = STOCKCOUNTSCHEDULEDAY.STOCKCOUNTSCHEDULE_ID";


            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribPointID);
            rs = stmt.executeQuery();
            ArrayList<Day> result = new ArrayList<Day>(rs.getFetchSize());
            while (rs.next()) {
                Day day = new Day(rs.getLong(1));
                genericLoadInfo(day);
                result.add(day);
            }
            return result;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    /**
     * Same as the point version, but it reaches schedules through every distribution point of the
     * department.
     */
    @Override
    public ArrayList<Day> getCountingDaysForDepartment(long departmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select distinct DAY_ID from STOCKCOUNTSCHEDULEDIST, " +
                                  "STOCKCOUNTSCHEDULEDAY , distributionpoint dp " +
                                  " where STOCKCOUNTSCHEDULEDIST.DISTRIBUTIONPOINT_ID = dp.distributionpoint_id " +
                                  " and dp.department_id = ? " +
                                  " and STOCKCOUNTSCHEDULEDIST.STOCKCOUNTSCHEDULE_ID = STOCKCOUNTSCHEDULEDAY.STOCKCOUNTSCHEDULE_ID ";


            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentID);
            rs = stmt.executeQuery();
            ArrayList<Day> result = new ArrayList<Day>(rs.getFetchSize());
            while (rs.next()) {
                Day day = new Day(rs.getLong(1));
                genericLoadInfo(day);
                result.add(day);
            }
            return result;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }



    /**
     * Reports whether the point belongs to any schedule. count(*) always returns exactly one row,
     * which is why rs.next() is not checked.
     */
    @Override
    public boolean isDistribuionPointCounted(long distribPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
            "select count(*) from STOCKCOUNTSCHEDULEDIST where DISTRIBUTIONPOINT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribPointID);
            rs = stmt.executeQuery();
            rs.next();
            return rs.getLong(1) != 0;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns one or two Booleans. The first tells whether a schedule containing the point has
     * day_id as a count day with PACKONCOUNTDAY set to Y. Only when it is true, a second element
     * tells whether INTERNETORDER rows with status 3 exist for the point on productionDate. After
     * a handled failure the list can be empty or hold only the first element.
     */
    @Override
    public ArrayList isDepartmentPackedOnDay_IsStockCountFound(long distribPoint_id, long day_id, java.sql.Date productionDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultTwoElem = new ArrayList();
        try{
            String sqlStatement =
                "select PACKONCOUNTDAY from STOCKCOUNTSCHEDULE ss, STOCKCOUNTSCHEDULEDIST ssdt , STOCKCOUNTSCHEDULEDAY ssda "+
                "where ssdt.DISTRIBUTIONPOINT_ID =  ?  "+ 
                "and ss.STOCKCOUNTSCHEDULE_ID = ssdt.STOCKCOUNTSCHEDULE_ID " +
                "and ss.STOCKCOUNTSCHEDULE_ID = ssda.STOCKCOUNTSCHEDULE_ID " +
                "and ssda.DAY_ID = ? and PACKONCOUNTDAY = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribPoint_id);
            stmt.setLong(2, day_id);
            stmt.setString(3, "Y");
            rs = stmt.executeQuery();
            if(rs.next()){
                resultTwoElem.add(true);
                // The first result set and statement are closed before the variables are reused,
                // so the finally block closes the second query's objects.
                DbUtils.close(rs, stmt);
                sqlStatement = "select COUNT(1) from INTERNETORDER, DISTRIBUTIONPOINT "+
                               "where INTERNETORDER.DISTRIBUTIONPOINT_LINK_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID "+
                               "and DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID = ? "+
                               "and INTERNETORDER.ORDERDATE = ? "+ 
                               "and INTERNETORDER.STATUS = 3";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, distribPoint_id);
                stmt.setDate(2,productionDate);
                rs = stmt.executeQuery();
                // COUNT always yields a row, so normally the else branch runs. For example, 2
                // matching orders give true and 0 give false.
                if (!rs.next())
                    resultTwoElem.add(false);
                else
                    resultTwoElem.add(rs.getLong(1)>0);
            }
            else{
                resultTwoElem.add(false);
            }                   
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
       return resultTwoElem;
    }
    
    
    /**
     * True when any schedule containing the point has day_id as a count day with PACKONCOUNTDAY
     * set to Y. Otherwise false, including after a handled failure.
     */
    @Override
    public boolean isDistribuionPointPackedOnDay(long distribpoint_id, long day_id) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{
            String sqlStatement =
                "select PACKONCOUNTDAY from STOCKCOUNTSCHEDULE ss, STOCKCOUNTSCHEDULEDIST ssdt , STOCKCOUNTSCHEDULEDAY ssda "+
                "where ssdt.DISTRIBUTIONPOINT_ID =  ?  "+ 
                "and ss.STOCKCOUNTSCHEDULE_ID = ssdt.STOCKCOUNTSCHEDULE_ID " +
                "and ss.STOCKCOUNTSCHEDULE_ID = ssda.STOCKCOUNTSCHEDULE_ID " +
                "and ssda.DAY_ID = ? and PACKONCOUNTDAY = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribpoint_id);
            stmt.setLong(2,day_id);
            stmt.setString(3, "Y");
            rs=stmt.executeQuery();
            if(rs.next()){
                return true;
            }
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
       return false;

    }
    
    
    /**
     * Same test as the point version, but true if it holds for any distribution point of the
     * department.
     */
    @Override
    public boolean isDepartmentPackedOnDay(long department_id, long day_id) throws ServerArchipelException {
       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet rs = null;
        try{
            String sqlStatement =
            "select PACKONCOUNTDAY  from STOCKCOUNTSCHEDULE ss, STOCKCOUNTSCHEDULEDIST ssdt , STOCKCOUNTSCHEDULEDAY ssda , distributionpoint dp "+
            "where dp.department_id =  ?  " + 
            "and   ss.STOCKCOUNTSCHEDULE_ID = ssdt.STOCKCOUNTSCHEDULE_ID and  ss.STOCKCOUNTSCHEDULE_ID = ssda.STOCKCOUNTSCHEDULE_ID and ssdt.DISTRIBUTIONPOINT_ID = dp.distributionpoint_id "+
            "and ssda.DAY_ID = ? and PACKONCOUNTDAY = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, department_id);
            stmt.setLong(2, day_id);
            stmt.setString(3, "Y");
            rs = stmt.executeQuery();
            if(rs.next()){
               return  true; 
            }
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
           return false;
    }

    /**
     * Returns ID-only instances of the active ('Y') points in the given schedule. The list is
     * empty when there are none, and may be partial after a handled failure. The embedded \r\n
     * breaks are ordinary whitespace to the database.
     */
    @Override
    public ArrayList<DistributionPoint> getConsumptionPointsForSpecificStockCountSchedule(long stockCountSchedID)throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DistributionPoint> consumptionPoints = new ArrayList<>();        
        try{
            String sql = 
                    "select scd.distributionpoint_id\r\n" +
                    "  from stockcountscheduledist scd, distributionpoint cp\r\n" +
                    " where cp.distributionpoint_id = scd.distributionpoint_id\r\n" +
                    "   and scd.stockcountschedule_id = ?\r\n" +
                    "   and cp.active = 'Y'";            
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, stockCountSchedID);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                consumptionPoints.add(new DistributionPoint(rs.getLong(1)));
            }
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }                  
        return consumptionPoints;        
    }
    /**
     * Looks up the delivery weekday and pack flag for the count date's weekday, starting from the
     * point's department customer, so the point, its department and the customer must all be set.
     */
    @Override
        public java.sql.Date getDeliveryDateVarManualDetermination(DistributionPoint dp, java.sql.Date countDate)throws ServerArchipelException{
        
        ArrayList deliveryDayResults = getDeliveryDay(dp.getDepartment().getCustomer().getID(), 
                                                                  ABSUtil.getABSDayOfWeek(countDate),
                                                                  dp.getID()); 
        
        // A null lookup gives deliveryDay -1 and packoncountday false.
        long deliveryDay = deliveryDayResults==null ? -1: (Long) deliveryDayResults.get(0);
        boolean packoncountday= deliveryDayResults==null? false: (Boolean)deliveryDayResults.get(1);
        
        // The conversion also runs for -1, but its result is only used when a delivery day was
        // found.
        int deliveryDayABS = ABSUtil.fromABSToJavaDayOfWeek((int)deliveryDay);
        java.sql.Date deliveryDateVar;
            // next delivery day after the count date
            if (deliveryDay!=-1) {
            // With a delivery day, the date comes from getNextDayAfterDate for that weekday;
            // without one, the count date itself is used.
            deliveryDateVar = ABSUtil.getNextDayAfterDate
            (countDate, deliveryDayABS);
            } else {
            deliveryDateVar = countDate;
            }
            // Without pack-on-count, a delivery weekday equal to the count weekday pushes the date
            // a further 7 days. Example: count and delivery on the same weekday with the flag off
            // gives getNextDayAfterDate's result plus 7.
            if (!packoncountday) {
                if (deliveryDay==ABSUtil.getABSDayOfWeek(countDate)) {
                deliveryDateVar = ABSUtil.getDatePlusDays(deliveryDateVar,7);
                }
            }
        return deliveryDateVar;
        }
    
    /**
     * A schedule that packs on the order date's weekday delivers on the order date itself.
     * Otherwise the DeliverySchemeProcedures bean computes the next delivery date, with
     * merchandise type 3 passed as 1 and every other type passed unchanged.
     */
    @Override
    public java.sql.Date getDeliveryVarAutomaticalDetermination(long customerID, int typeOfMerchandise, 
                                                                java.sql.Date orderDate, long departmentID , long distribPointID) throws ServerArchipelException{

               java.sql.Date deliveryDateVar;

                if(isPackOnCountDay(customerID, ABSUtil.getABSDayOfWeek(orderDate), distribPointID)) deliveryDateVar = orderDate;
                 else 

                     if (typeOfMerchandise==3) {
                    deliveryDateVar = ((DeliverySchemeProcedures)Main.getBean(DeliverySchemeProcedures.class)).getNextDeliveryDate(orderDate,
                     customerID, departmentID, 1, false);
                 } else
                    deliveryDateVar = ((DeliverySchemeProcedures)Main.getBean(DeliverySchemeProcedures.class)).getNextDeliveryDate(orderDate, customerID,
                     departmentID, typeOfMerchandise, false);
            return deliveryDateVar;
    }

}
