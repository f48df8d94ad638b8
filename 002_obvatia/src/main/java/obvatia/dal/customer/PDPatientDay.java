/*
 * Reads and writes PATIENTDAY rows, which hold patient-day and patient counts for a year and
 * either a month (with week 0) or a week (with month 0). A row belongs either to a distribution
 * point or, with no distribution point, to a customer as an adjustment row. Single-row persistence
 * uses the PDPOChild statements given in the constructor together with create, store, remove and
 * the lock query. The bulk readers fill PatientDays slot arrays or PatientDay objects per
 * distribution point, using pdDistributionPoint to list those points. The two update methods walk
 * caller lists and choose delete, update or insert for each entry after an existence check, and
 * the sum queries total patient days by month range, department or cost centre.
 */
package obvatia.dal.customer;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PatientDay;
import obvatia.bl.customer.PatientDays;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * <b>Implementation of class IPDPatientDay.</b>
 *
 * <p> Subclass of PDPOChild
 */
@Repository
public final class PDPatientDay extends PDPOChild<PatientDay> implements IPDPatientDay
{
    
    /**
     * Supplies the active distribution points of a customer to getAllPatientDaysPerYearCustomer
     * and getAllPatientDaysPerYearCustomerWeb. Nothing in this class assigns it, so it must be set
     * before those readers run; otherwise the call fails inside their try block and the exception
     * goes to the handler.
     */
    private IPDDistributionPoint pdDistributionPoint;
    
  //**************************************************************
  //constructor
  //**************************************************************

   /**
    * <b>Constructor</b>
    * <p>Passes the statements to the superclass
    * <BR>and assigns values to variables:
    * <lu><li>LOAD</li>
    *     <li>LOCK_AND_GET_UPD_INFO</li>
    * </lu>
    */
    public PDPatientDay()
    {
        // The three statements go to PDPOChild in insert, update, delete order. The insert takes
        // nine values in the column order listed, which create fills, and getParams(9) builds the
        // placeholder list for them. The delete is keyed by distribution point, month, year and
        // week, the same four values that remove binds.
        super("insert into PATIENTDAY (customer_link_id, distributionpoint_link_id, "
            +  "month, year, patientdays, systemuser_id, timestamp, week, patients) "
            + "values (" + getParams(9) + ")",

            "update PATIENTDAY set distributionpoint_link_id = ?, month = ?, year = ?, "
            + "patientdays = ?, systemuser_id = ?,  \t timestamp = ?, week = ?, patients" 
            + "= ?, customer_link_id = ? "
            + "  where customer_link_id = ? and month = ? and year = ? and week = ? ",

          "delete from PATIENTDAY where distributionpoint_link_id = ? and month = ? "
            + "and year = ? and week = ? ");

        // Selects every period row of one distribution point. load binds only the distribution
        // point id and keeps the first row returned, so the month, year and week of the object are
        // overwritten by that row.
        LOAD = "select distributionpoint_link_id, month, year, patientdays, systemuser_id, "
            + "timestamp, week, patients, customer_link_id  from patientday "
            + "where distributionpoint_link_id = ?";

        // FOR UPDATE makes the database lock the matching row until the surrounding transaction
        // ends, so no other transaction can change it between this read and a later write in the
        // same transaction.
        LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PATIENTDAY where " 
            + "distributionpoint_link_id = ? and month = ? and year = ? and week = ? for update";

    }

    /**
     * Locks the object specified by the WHERE clause and returns the last update system
     * user's id and timestamp.
     * @return POUpdateInfo
     * @param obj PatientDay The info for the object to be retrieved and locked.
     * @exception ServerArchipelException if the statement is not specified or anything goes wrong
     */  

    public POUpdateInfo lockAndGetUpdateInfo(PatientDay obj) throws ServerArchipelException
    {
        // LOCK_AND_GET_UPD_INFO is a field set in the constructor. If it is null, the method
        // throws at once instead of preparing a null statement.
        if(LOCK_AND_GET_UPD_INFO == null)
            throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in "
                + getClass().getName(), null);
            Connection conn = null;
            PreparedStatement stmt = null;
                ResultSet rs = null;
                long sysUserID = 0;

                try
                {
                    // The connection belongs to Transaction. Only the result set and the statement
                    // are closed in the finally block, so the row lock stays in effect after
                    // return.
                    conn = Transaction.getConnection();
                    stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);

                    PatientDay p = (PatientDay)obj;

                    // Binds the same four key values as the WHERE clause: distribution point id,
                    // month, year and week. A PatientDay without a distribution point fails here
                    // with a NullPointerException, which the catch block hands to the handler.
                    stmt.setLong(1, p.getDistributionPoint().getID());
                    stmt.setInt(2, p.getMonth());
                    stmt.setInt(3, p.getYear());
                    stmt.setInt(4, p.getWeek());

                    rs = stmt.executeQuery();

                    // A missing row becomes an SQLException carrying NO_DATA_FOUND as its vendor
                    // code, so the handler sees a not-found condition instead of a null result.
                    if(!rs.next())
                    throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

                    // Column 1 is systemuser_id and column 2 is the timestamp, in the order of the
                    // select list.
                    return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
                    
                }catch(Exception ex)
                {
                    // If the handler returns instead of throwing, control leaves the try block and
                    // reaches the final return null.
                    ExceptionHandlerServer.handle(ex);
                }
                finally
                {
                    try
                    {
                        // Failures while closing go through the same handler.
                        DbUtils.close(rs, stmt);
                    }catch(Exception ex)
                    {
                        ExceptionHandlerServer.handle(ex);
                    }
                }
                
            // Reached only when an exception was handled without being rethrown.
            return null;

    }


  //**************************************************************
  //loadAll
  //**************************************************************

   /**
     * Loads all patient days of a distribution point.
     * @return arraylist
     * @param parentID long the distribution point id.
     * @exception ServerArchipelException if anything goes wrong
     */
   public ArrayList loadAll(long parentID)
        throws ServerArchipelException
    {
        // The connection is fetched before the try block, so a failure of getConnection reaches
        // the caller directly instead of the handler.
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        ResultSet rs = null;

        ArrayList al = null;

    try
        {
        // Joins each patient-day row with its distributionpoint_link row to get the number,
        // description and department id, so each result carries a partly filled DistributionPoint.
        // Only rows of the given distribution point match, and with no ORDER BY the rows come in
        // whatever order the database returns them.
        String sqlStatement =

            "select pd.distributionpoint_link_id, dl.distributionpointnumber, "
            + "dl.description, dl.department_link_id, "
            + "       pd.year, pd.month, pd.week, pd.patientdays, pd.systemuser_id," 
        + " pd.timestamp, pd.patients from patientday pd, distributionpoint_link dl "
            + "where pd.distributionpoint_link_id = ? "
            + "      and pd.distributionpoint_link_id = dl.distributionpoint_link_id "
        ;

        stmt = con.prepareStatement(sqlStatement);

        stmt.setLong(1,parentID);

        rs = stmt.executeQuery();

        // The list is created only after the query has run. If an exception is handled before this
        // point, the method returns null; a query with no rows gives an empty list.
        al = new ArrayList();

        while(rs.next())
        {
            PatientDay pd = new PatientDay();

            // Builds new DistributionPoint and Department objects for every row, even though all
            // rows share the same distribution point. The Department holds only its id.
            DistributionPoint d = new DistributionPoint(rs.getLong(1));
            d.setDistributionPointNumber(rs.getLong(2));
            d.setDescription(rs.getString(3));
            Department dl = new Department(rs.getLong(4));
            d.setDepartment(dl);
            pd.setDistributionPoint(d);

            // Columns 5 to 11 follow the select list: year, month, week, patientdays,
            // systemuser_id, timestamp, patients.
            pd.setYear(rs.getInt(5));
            pd.setMonth(rs.getInt(6));
            pd.setWeek(rs.getInt(7));
            pd.setPatientDays(rs.getInt(8));
            pd.setSystemUserID(rs.getLong(9));
            pd.setTimestamp(rs.getTimestamp(10));
            pd.setPatients(rs.getInt(11));

            al.add(pd);
        }

        }catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }finally
        {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

  //**************************************************************
  //load
  //**************************************************************
    /**
     * Loads the patientday specified by the WHERE clause.
     * If the data record is not found and exception is raised.
     * @param po The info for the object to be retrieved.
     * @exception ServerArchipelException if anything goes wrong
     */
    public void load(PatientDay po)
            throws ServerArchipelException
    {
        PatientDay pd = (PatientDay)po;
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;

        try
        {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);

            // Copies the first row for the distribution point of po into po itself and returns
            // nothing. The object must already carry a distribution point, because its id is the
            // only key bound.
            stmt.setLong(1, pd.getDistributionPoint().getID());
            
            rs = stmt.executeQuery();

            // An empty result becomes an SQLException with NO_DATA_FOUND, handed to the handler
            // like any other error. po then stays unchanged.
            if(!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // Column 1, the distribution point id, is not read back because it is the key just
            // bound. Columns 2 to 9 follow the LOAD select list.
            pd.setMonth(rs.getInt(2));
            pd.setYear(rs.getInt(3));
            pd.setPatientDays(rs.getInt(4));
            pd.setSystemUserID(rs.getLong(5));
            pd.setTimestamp(rs.getTimestamp(6));
            pd.setWeek(rs.getInt(7));
            pd.setPatients(rs.getInt(8));
            pd.setCustomerID(rs.getLong(9));


        }catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);

        }finally
        {
            DbUtils.close(rs, stmt);
        }

    }

  //**************************************************************
  //create
  //**************************************************************
    /**
     * Creates the persistent object by executing the create statement
     * with the parameters extracted from the persistent object
     * and returns 1.
     * @return long
     * @param stmt PreparedStatement
     * @param parentID long
     * @param po PersistentObject
     * @exception SQlException
     */
    public long create(PreparedStatement stmt, long parentID, PatientDay po, long sysUserID)
        throws SQLException
    {
        long id = 0L;
        PatientDay pd = (PatientDay)po;

        // parentID fills customer_link_id, the first insert column. updatePatientDays and
        // updatePatientDaysWeb pass the customer id here.
        stmt.setLong(1, parentID);

        // A PatientDay without a distribution point is stored with a NULL
        // distributionpoint_link_id. That makes it a customer-level row, which the adjust queries
        // find through nvl(..., 0) = 0.
        if(pd.getDistributionPoint() == null)
            stmt.setNull(2, Types.NUMERIC);
        else
            stmt.setLong(2, pd.getDistributionPoint().getID());

        stmt.setInt(3, pd.getMonth());

        stmt.setInt(4, pd.getYear());

        stmt.setInt(5, pd.getPatientDays());

        stmt.setLong(6, sysUserID);

        // The timestamp is the server time at binding, not the timestamp held by the object.
        // Likewise the system user comes from the argument, not from the object.
        stmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));

        stmt.setInt(8,pd.getWeek());

        stmt.setInt(9,pd.getPatients());

        // Runs once per call. The caller reuses the statement for the next entry, and every
        // parameter is bound again here.
        stmt.executeUpdate();

        // Returns the constant 1 whatever row count executeUpdate reports.
        return 1;

    }

    //**************************************************************
    //store
    //**************************************************************
    /**
    * Stores the object using the specified PreparedStatement.
    * @param stmt PreparedStatement
    * @param po PersistentObject
    * @param sysUserID long
    * @exception SQLException
    */

    public void store(PreparedStatement stmt, long parentID, PatientDay po, long sysUserID)
        throws SQLException
    {
        PatientDay pd = (PatientDay)po;

        // The binding order fits the update statements prepared in updatePatientDays and
        // updatePatientDaysWeb. The SET list takes patientdays, patients, systemuser_id, timestamp
        // and customer_link_id, then the key takes parentID, month, year and week.
        stmt.setInt(1, pd.getPatientDays());
        
        stmt.setInt(2, pd.getPatients());
    
        stmt.setLong(3, sysUserID);

        stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
        
        // customer_link_id is rewritten from the object, so an update also sets the row's customer
        // id to whatever the object holds.
        stmt.setLong(5, pd.getCustomerID());
        
        // parentID is either a distribution point id or a customer id, depending on which of the
        // two prepared update statements the caller passes.
        stmt.setLong(6, parentID);
        
        stmt.setInt(7, pd.getMonth());
        
        stmt.setInt(8, pd.getYear());
        
        stmt.setInt(9, pd.getWeek());
       
        stmt.executeUpdate();

    }

    //**************************************************************
    //getParentID
    //**************************************************************
    /**
     * retrieves the parent id.
     * @param po PersistentObject
     * @return long
     */
    public long getParentID(PersistentObject po)
    {
       // The parent is the customer id, not the distribution point, matching the value create
       // writes into customer_link_id.
       PatientDay pd = (PatientDay)po;
        
       return pd.getCustomerID();

    }

    //**************************************************************
    //getErrorMessage
    //**************************************************************
    /**
     * Generates the errror message.
     * @param po PersistentObject
     * @return String
     */
    public String getErrorMessage(PersistentObject po)
    {
        PatientDay pd = (PatientDay)po;

        // Builds a label from the distribution point's string form, the year and the month. Year
        // and month are appended with no separator, so a distribution point shown as D, year 2020
        // and month 3 give "PatientDay D/20203". The week is not included.
        String errorMsg = "PatientDay ";

        if(pd.getDistributionPoint() != null)
            errorMsg += pd.getDistributionPoint() + "/";

        errorMsg = errorMsg + pd.getYear() + pd.getMonth();

        return errorMsg;

    }
    
    /**
     * Removes the patient day of the specified parent.
     * @param stmt PreparedStatement
     * @param po PersistentObject
     * @exception SQLException
     */ 

    protected void remove(PreparedStatement stmt, long parentID, PatientDay po)
            throws SQLException
    {
        PatientDay pd = (PatientDay)po;


        // The parameter order fits both delete statements used by the update methods. parentID is
        // the distribution point id for one and the customer id for the other, followed by month,
        // year and week.
        stmt.setLong(1, parentID);
        
        stmt.setInt(2, pd.getMonth());

        stmt.setInt(3, pd.getYear());
        
        stmt.setInt(4, pd.getWeek());

        int result =  stmt.executeUpdate();

        // Zero deleted rows become an SQLException with NO_DATA_FOUND. The update methods call
        // remove only after existsPatientDay has found a row, so this fires only when that row is
        // gone by then.
        if(result < 1)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    }
    
    //**************************************************************
    //     adjust patientday
    //**************************************************************
   /**
     * Gets the adjust patient days from patientday for a given customer.
     * @return ArrayList
     * @param year int The year.
     * @param customerID long The customer id.
     * @param webUserID long The web user id.
     * @param adjust boolean whether the adjusted values are read
     * @exception ServerArchipelException if an error occurs
     */
    public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID,
        long webUserID, boolean adjust)
        throws ServerArchipelException
    {
        // Defaults checkBudgetRelevant to false and reads monthly rows.
        return getAllMonthlyPatientDaysPerYearCustomer(year, customerID, webUserID, false, adjust);
    }
   /**
     * Gets the adjust patient days from patientday for a given customer.
     * @return ArrayList
     * @param year int The year.
     * @param customerID long The customer id.
     * @param webUserID long The web user id.
     * @param adjust boolean whether the adjusted values are read
     * @exception ServerArchipelException if an error occurs
     */
    public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID,
        long webUserID, boolean checkBudgetRelevant,boolean adjust)
        throws ServerArchipelException
    {
        // Monthly mode: weekly is false and both week bounds are 0, because only rows with week =
        // 0 are read.
        return getAllPatientDaysPerYearCustomer(year, customerID, false, 0, 0,
            webUserID, checkBudgetRelevant,adjust);

    }

    //*****************************************************************
    //adjustweektable weekly
    //*****************************************************************
   /**
     * Gets the adjust weekly days from patientday for a given customer.
     * @return ArrayList
     * @param year int The year.
     * @param customerID long The customer id.
     * @param fromWeek int from week.
     * @param toWeek int to week.
     * @param webUserID long The web user id.
     * @param adjust boolean whether the adjusted values are read
     * @exception ServerArchipelException if an error occurs
     */
    public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID,
        int fromWeek, int toWeek, long webUserID, boolean adjust)
        throws ServerArchipelException
    {
        // Same as the monthly entry point, but forwards weekly = true with the given week bounds;
        // checkBudgetRelevant defaults to false.
        return getAllWeeklyPatientDaysPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID, false, adjust);

    }

    /**
     * Full weekly entry point. The result list holds PatientDays objects whose slots are indexed
     * by week minus one.
     */
    public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID,
        int fromWeek, int toWeek, long webUserID, boolean checkBudgetRelevant,boolean adjust)
        throws ServerArchipelException
    {
        return getAllPatientDaysPerYearCustomer(year, customerID, true, fromWeek, toWeek,
            webUserID, checkBudgetRelevant,  adjust);
    }

    /**
     * Dispatches on adjust. True reads the single customer-level row set; false reads one
     * PatientDays per distribution point.
     */
    private ArrayList getAllPatientDaysPerYearCustomer(int year, long customerID,
        boolean weekly, int fromWeek, int toWeek, long webUserID,boolean checkBudgetRelevant,
        boolean adjust) throws ServerArchipelException
    {
        if (adjust) {
            return getAllAdjustPatientDaysPerYearCustomer(year, customerID, weekly, fromWeek, toWeek,
        webUserID, checkBudgetRelevant);
        }else {
            return getAllPatientDaysPerYearCustomer(year, customerID, weekly, fromWeek, toWeek,
        webUserID, checkBudgetRelevant);
        }
    }
    
    /**
     * Public entry point whose parameter order puts adjust before month. Because the types at the
     * eighth position differ, the call resolves to the overload that takes month, isPeriod and
     * isDays before adjust.
     */
    public ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID,
        boolean weekly, int fromWeek, int toWeek, long webUserID,boolean checkBudgetRelevant,
        boolean adjust, int month, boolean isPeriod, boolean isDays, Locale webLocale) throws ServerArchipelException
    {
        return getAllPatientDaysPerYearCustomerWeb(year, customerID,
        weekly, fromWeek, toWeek, webUserID, checkBudgetRelevant,month, isPeriod, isDays, adjust, webLocale);
    }

    /**
     * Reads the customer's adjustment rows, those with no distribution point, for one year into a
     * single PatientDays with id -1. When the query succeeds, the list always holds that one
     * object. If no rows match, its slots keep their initial values.
     */
    private ArrayList getAllAdjustPatientDaysPerYearCustomer(int year, long customerID,
        boolean weekly, int fromWeek, int toWeek, long webUserID,
        boolean checkBudgetRelevant)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;

        try
        {
            // nvl maps a NULL distribution point link to 0, so rows with NULL and rows with 0 both
            // count as customer-level rows.
            sqlStatement = "select pd.month, pd.week, pd.patientdays, pd.timestamp, " +
                            "pd.patients from patientday pd " +
                            "where pd.year = ? " +
                            "and pd.customer_link_id = ? " +
                            "and nvl(pd.distributionpoint_link_id, 0) = 0 ";

            // Weekly rows are stored with month 0 and monthly rows with week 0, so each mode
            // filters out the other kind. The weekly bounds are inclusive.
            if(weekly)
                sqlStatement += " and pd.month = 0 and pd.week >= ? and pd.week <= ?";

            else
                sqlStatement += " and pd.week = 0 ";

            // Ordering by month and then week keeps rows in slot order. Each row writes its own
            // slot, so if two rows share a slot the later one wins.
            sqlStatement += "order by pd.month, pd.week ";

            stmt = con.prepareStatement(sqlStatement);

            ArrayList al = new ArrayList();
            PatientDays pds;
            
            // Weekly objects get the week range. The id -1 is used because there is no
            // distribution point id to give.
            if(weekly)
                pds = new PatientDays(-1, fromWeek, toWeek);

            else
                pds = new PatientDays(-1);

            pds.setYear(year);
            pds.setDistributionPoint(null);
            pds.setCustomerID(customerID);

            al.add(pds);

            stmt.setInt(1, year);

            stmt.setLong(2, customerID);

            // The week bounds are bound only in weekly mode, matching the two placeholders
            // appended above.
            if(weekly)
            {
                stmt.setInt(3, fromWeek);
                stmt.setInt(4, toWeek);
            }

            rs = stmt.executeQuery();

            while(rs.next())
            {
                // The slot index is the period number minus one: month 3 goes to slot 2 in monthly
                // mode, and week 10 goes to slot 9 in weekly mode.
                int i = weekly ? rs.getInt(2) : rs.getInt(1);

                pds.setPatientDay(i-1, rs.getInt(3));
                pds.setTimestamp(i-1, rs.getTimestamp(4));
                pds.setPatients(i - 1, rs.getInt(5));
            }

            return al;

        }catch(Exception e)
        {
            // A handled error makes the method return null instead of the list.
            ExceptionHandlerServer.handle(e);

            return null;

        }finally
        {
            DbUtils.close(rs, stmt);
        }
    }
    
    
    
    /**
     * Builds the same single customer-level PatientDays with id -1 as
     * getAllAdjustPatientDaysPerYearCustomer, using the same query and the same rule of month or
     * week minus one for the slot.
     */
    private ArrayList getAllAdjustPatientDaysPerYearCustomerWeb(int year, long customerID,
        boolean weekly, int fromWeek, int toWeek, long webUserID,
        boolean checkBudgetRelevant)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;

        try
        {
            sqlStatement = "select pd.month, pd.week, pd.patientdays, pd.timestamp, " +
                            "pd.patients from patientday pd " +
                            "where pd.year = ? " +
                            "and pd.customer_link_id = ? " +
                            "and nvl(pd.distributionpoint_link_id, 0) = 0 ";

            if(weekly)
                sqlStatement += " and pd.month = 0 and pd.week >= ? and pd.week <= ?";

            else
                sqlStatement += " and pd.week = 0 ";

            sqlStatement += "order by pd.month, pd.week ";

            stmt = con.prepareStatement(sqlStatement);

            ArrayList al = new ArrayList();
            PatientDays pds;
            
            if(weekly)
                pds = new PatientDays(-1, fromWeek, toWeek);

            else
                pds = new PatientDays(-1);

            pds.setYear(year);
            pds.setDistributionPoint(null);
            pds.setCustomerID(customerID);

            al.add(pds);

            stmt.setInt(1, year);

            stmt.setLong(2, customerID);

            if(weekly)
            {
                stmt.setInt(3, fromWeek);
                stmt.setInt(4, toWeek);
            }

            rs = stmt.executeQuery();

            while(rs.next())
            {
                int i = weekly ? rs.getInt(2) : rs.getInt(1);

                pds.setPatientDay(i-1, rs.getInt(3));
                pds.setTimestamp(i-1, rs.getTimestamp(4));
                pds.setPatients(i - 1, rs.getInt(5));
            }

            return al;

        }catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);

            return null;

        }finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    //*****************************************************************
    //weekly
    //*****************************************************************
   /**
     * Gets the weekly days from patientday for the distribution points for a given customer.
     * @return ArrayList
     * @param year int The year.
     * @param customerID long The customer id.
     * @param weekly if from week specified
     * @param fromWeek int from week.
     * @param toWeek int to week.
     * @param webUserID long The web user id.
     * @exception ServerArchipelException if an error occurs
     */
   private ArrayList getAllPatientDaysPerYearCustomer(int year, long customerID,
        boolean weekly, int fromWeek, int toWeek, long webUserID, boolean checkBudgetRelevant)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList distributionPoints;
        String sqlStatement;

        try
        {
            // First asks for the distribution points visible to webUserID. If that yields none, it
            // asks again with -1L as the web user id. If both come back null or empty, the method
            // returns null rather than an empty list.
            distributionPoints = pdDistributionPoint.getAllActiveDistrPointsForCust(customerID,
                webUserID, checkBudgetRelevant);
                
            if(distributionPoints == null || distributionPoints.size() == 0)
                distributionPoints = pdDistributionPoint.getAllActiveDistrPointsForCust(customerID,
                    -1L, checkBudgetRelevant);
                    
            if(distributionPoints == null || distributionPoints.size() == 0)
                return null;

            // Capacity is the number of distribution points. One PatientDays is added per
            // distribution point, in the order of the distribution point list.
            ArrayList al = new ArrayList(distributionPoints.size());

            // Unlike the adjust variant, rows are keyed only by distribution point link, not by
            // customer.
            sqlStatement = "select pd.month, pd.week, pd.patientdays, pd.timestamp, " +
                            "pd.patients from patientday pd " +
                            "where pd.year = ? " +
                            "and pd.distributionpoint_link_id = ? ";

            if(weekly)
                sqlStatement += " and pd.month = 0 and pd.week >= ? and pd.week <= ?";

            else
                sqlStatement += " and pd.week = 0 ";

            sqlStatement += "order by pd.month, pd.week ";

            // One statement is prepared once and rebound for each distribution point, so all its
            // parameters are set again inside the loop.
            stmt = con.prepareStatement(sqlStatement);

            Iterator it = distributionPoints.iterator();

            while(it.hasNext())
            {
                DistributionPoint dip = (DistributionPoint)it.next();

                PatientDays pds;

                // Each PatientDays carries the distribution point's id and, in weekly mode, the
                // week range.
                if(weekly)
                    pds = new PatientDays(dip.getID(), fromWeek, toWeek);

                else
                    pds = new PatientDays(dip.getID());

                pds.setYear(year);
                pds.setDistributionPoint(dip);
                pds.setCustomerID(customerID);

                al.add(pds);

                stmt.setInt(1, year);

                stmt.setLong(2, dip.getID());

                if(weekly)
                {
                    stmt.setInt(3, fromWeek);
                    stmt.setInt(4, toWeek);
                }


                rs = stmt.executeQuery();

                while(rs.next())
                {
                    // Same slot rule as the adjust reader, the period number minus one; for
                    // example, week 7 fills slot 6.
                    int i = weekly ? rs.getInt(2) : rs.getInt(1);

                    pds.setPatientDay(i-1, rs.getInt(3));
                    pds.setTimestamp(i-1, rs.getTimestamp(4));
                    pds.setPatients(i-1, rs.getInt(5));
                }
                
                // Each distribution point's result set is closed before the next executeQuery. The
                // last one is also passed to DbUtils.close in the finally block.
                rs.close();

            }

            return al;

        }catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);

            return null;

        }finally
        {
            DbUtils.close(rs, stmt);
        }
    }

   /**
     * Gets the patient days of the requested month or week together with the
     * value of the previous period for the distribution points of a given customer.
     * @return ArrayList
     * @exception ServerArchipelException if an error occurs
     */
    public ArrayList<PatientDay> getAllPatientDaysPerYearCustomerWeb(int year, long customerID,
        boolean weekly, int fromWeek, int toWeek, long webUserID, boolean checkBudgetRelevant,
        int month, boolean isPeriod, boolean isDays, boolean adjust, Locale webLocale)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DistributionPoint> distributionPoints;
        String sqlStatement;

        try
        {
            // Distribution points come from the same two-step lookup as the non-web reader: the
            // web user first, then -1L. Null is returned if none are found.
            distributionPoints = pdDistributionPoint.getAllActiveDistrPointsForCust(customerID,
                webUserID, checkBudgetRelevant);

            if(distributionPoints == null || distributionPoints.size() == 0)
                distributionPoints = pdDistributionPoint.getAllActiveDistrPointsForCust(customerID,
                    -1L, checkBudgetRelevant);

            if(distributionPoints == null || distributionPoints.size() == 0)
                return null;

            //the week before week 1 is the last week of the previous year
            int prevWeek = 0;

            // Only weekly mode starting at week 1 needs prevWeek. ABSUtil.getWeeksInYear gives the
            // week count of the previous year for webLocale, such as 52, and that count serves as
            // the previous week number.
            if(weekly && fromWeek == 1)
                prevWeek = ABSUtil.getWeeksInYear(year - 1, webLocale);

            ArrayList<PatientDay> al = new ArrayList<PatientDay>(distributionPoints.size());

            // Reads two periods per distribution point, the requested one and the one before it,
            // possibly across two years. In adjust mode the distribution point filter is replaced
            // by customer-level rows, plus a customer_link_id condition appended later.
            sqlStatement = "select pd.month, pd.week, pd.patientdays, pd.timestamp, " +
                            "pd.patients, pd.year from patientday pd " +
                            "where pd.year in ( ?, ? )and " +
                            (adjust ? "nvl(pd.distributionpoint_link_id , 0) = 0" : "pd.distributionpoint_link_id = ? ");

            // Weekly binds the previous week and the requested week; monthly binds the requested
            // month and the previous month. The placeholders are filled in order through idx
            // below, so their order in the string must match the binding order.
            if(weekly)
                sqlStatement += " and pd.month = 0 and pd.week in (?, ?) ";

            else
                sqlStatement += " and pd.week = 0 and pd.month in ( ?,? )";

            if(adjust)
                sqlStatement += " and pd.customer_link_id = ? ";

            // Ordering by year, month and week makes the loop below meet previous-year rows first.
            // The break and continue tests depend on that order.
            sqlStatement += "order by  pd.year, pd.month, pd.week ";

            stmt = con.prepareStatement(sqlStatement);

            Iterator<DistributionPoint> it = distributionPoints.iterator();

            while(it.hasNext())
            {
                DistributionPoint dip = it.next();

                PatientDay pds = new PatientDay();

                pds.setYear(year);
                pds.setDistributionPoint(dip);
                pds.setCustomerID(customerID);

                // idx counts placeholders because their number varies. Adjust mode drops the
                // distribution point placeholder and adds a customer placeholder at the end.
                int idx = 1;

                // When neither month nor fromWeek is 1, the previous period lies in the same year,
                // so the second year slot gets -1 and only year is sought; otherwise year - 1 is
                // bound as well. The test checks both values in either mode, so a monthly call
                // with fromWeek 1 also reads the previous year.
                if(month != 1 && fromWeek != 1)
                {
                    stmt.setInt(idx++, year);
                    stmt.setInt(idx++, -1);
                }
                else
                {
                    stmt.setInt(idx++, year);
                    stmt.setInt(idx++, year - 1);
                }

                // Only non-adjust queries have the distribution point placeholder, which comes
                // right after the two years.
                if(!adjust)
                    stmt.setLong(idx++, dip.getID());

                if(weekly)
                {
                    // For example, fromWeek 10 binds weeks 9 and 10. fromWeek 1 binds prevWeek,
                    // say 52, and week 1; together with the two years that picks week 52 of year -
                    // 1 and week 1 of year.
                    stmt.setInt(idx++, fromWeek == 1 ? prevWeek : fromWeek - 1);
                    stmt.setInt(idx++, fromWeek);
                }
                else
                {
                    stmt.setInt(idx++, month);

                    // The month before month 1 is month 12 of the previous year, or month 13 when
                    // isPeriod is set. For example, month 5 binds months 5 and 4, and month 1
                    // binds 1 and 12 (or 13).
                    if(month == 1)
                        stmt.setInt(idx++, isPeriod ? 13 : 12);
                    else
                        stmt.setInt(idx++, month - 1);
                }

                // The customer placeholder comes last because its condition was appended after the
                // period filter.
                if(adjust)
                    stmt.setLong(idx++, customerID);

                rs = stmt.executeQuery();

                while(rs.next())
                {
                    int currentYear = rs.getInt(6);
                    int currentMonth = rs.getInt(1);
                    int currentWeek = rs.getInt(2);

                    // For a week-1 or month-1 request both years are read, so the query also
                    // returns the current year's row for the previous period number. With
                    // ascending year order that row arrives after the wanted row, and the loop
                    // stops on it. For weekly fromWeek 1 with prevWeek 52, rows come as weeks 1
                    // and 52 of year - 1, then weeks 1 and 52 of year, and the last of these ends
                    // the loop.
                    if(weekly && fromWeek == 1 && currentWeek == prevWeek && currentYear == year
                        || !weekly && month == 1 && (isPeriod ? currentMonth == 13 : currentMonth == 12)
                        && currentYear == year)
                        break;

                    // The requested period number in the previous year, such as week 1 of year -
                    // 1, is neither the wanted row nor the previous period, so it is skipped.
                    if(weekly && fromWeek == 1 && currentWeek == 1 && currentYear == year - 1
                        || !weekly && month == 1 && currentMonth == 1 && currentYear == year - 1)
                        continue;

                    //row of the previous period
                    if(weekly && (fromWeek != currentWeek || year != currentYear)
                        || !weekly && (month != currentMonth || year != currentYear))
                    {
                        // isDays decides which count is kept as the previous value: patientdays
                        // when true, patients when false.
                        if(isDays)
                            pds.setPrevPatientDay(rs.getInt(3));
                        else
                            pds.setPrevPatientDay(rs.getInt(5));

                        continue;
                    }

                    // Any remaining row is the requested period, and its values overwrite the
                    // object's fields, including year. If no such row exists, the object keeps
                    // only year, distribution point and customer id, plus any previous value
                    // already set.
                    pds.setMonth(rs.getInt(1));
                    pds.setWeek(rs.getInt(2));
                    pds.setPatientDays(rs.getInt(3));
                    pds.setTimestamp(rs.getTimestamp(4));
                    pds.setPatients(rs.getInt(5));
                    pds.setYear(rs.getInt(6));
                }

                // Closed for each distribution point before the statement is executed again.
                rs.close();

                // Added even when no rows matched, so every distribution point visited yields
                // exactly one entry.
                al.add(pds);

                //adjusted values exist only once per customer
                if(adjust)
                    break;
            }

            return al;

        }catch(Exception e)
        {
            // A handled error returns null.
            ExceptionHandlerServer.handle(e);

            return null;

        }finally
        {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Checks whether a row exists for the key the update methods write next. That key is the
     * distribution point id, or the customer id with a NULL or 0 distribution point, plus year,
     * month and week. Returns false when an error is handled without a rethrow.
     */
    private boolean existsPatientDay(PatientDay pd) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        ArrayList al = null;

        try
        {
            sqlStatement = "select p.patientdays from patientday p ";

            if(pd.getDistributionPoint() == null)
                sqlStatement += " where p.customer_link_id = ? and nvl(p.distributionpoint_link_id, 0) = 0 ";
            else
                sqlStatement += " where p.distributionpoint_link_id = ? ";

            sqlStatement += " and p.year = ? and p.month = ? and p.week = ? ";

            stmt = con.prepareStatement(sqlStatement);
            
            // The first placeholder takes the customer id or the distribution point id, depending
            // on which WHERE clause was chosen above.
            stmt.setLong(1, pd.getDistributionPoint() == null ? 
                pd.getCustomerID():pd.getDistributionPoint().getID());
                
            stmt.setInt(2, pd.getYear());
            
            stmt.setInt(3, pd.getMonth());
            
            stmt.setInt(4, pd.getWeek());

            rs = stmt.executeQuery();

            // Only whether a first row exists matters; the selected value is not read.
            return rs.next();

        }catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);

        }finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return false;
    }

    /**
     * Updates the customer adjusting table values in the database.
     *
     * @throws ServerArchipelException if an error occurs
     */
    public void updatePatientDaysWeb(ArrayList lines)
        throws ServerArchipelException {
            // Writes a list of PatientDay entries one at a time. All five statements are prepared
            // up front on the Transaction connection and reused for every entry, and no commit is
            // issued here.
            PreparedStatement callInsert = null;
        PreparedStatement callRemove1 = null;
        PreparedStatement callRemove2 = null;
        PreparedStatement callUpdate1 = null;
        PreparedStatement callUpdate2 = null;

        try {
            callInsert =
                    Transaction.getConnection().prepareStatement(CREATE);

            // Delete and update each come in two forms: keyed by distribution point, or, for
            // customer-level rows, keyed by customer id with a NULL or 0 distribution point.
            callRemove1 =
                    Transaction.getConnection().prepareStatement("delete from PATIENTDAY where distributionpoint_link_id" +
                    " = ? and month = ? and year = ? and week = ?");

            callRemove2 =
                    Transaction.getConnection().prepareStatement("delete from PATIENTDAY where customer_link_id" +
                    " = ? and nvl(distributionpoint_link_id, 0) = 0 and month = ? and year = ? and week = ?");

            // The SET list and key order of both updates match the binding order in store.
            callUpdate1 =
                    Transaction.getConnection().prepareStatement("update PATIENTDAY set " +
                    "patientdays = ?, patients= ?, systemuser_id = ?, " +
                    "timestamp = ?, customer_link_id = ? " +
                    "where distributionpoint_link_id = ? and month = ? and year = ? " +
                    "and week = ? ");

            callUpdate2 =
                    Transaction.getConnection().prepareStatement(
                "update PATIENTDAY set " + "patientdays = ?, patients= ?, systemuser_id = ?, " +
                "timestamp = ?, customer_link_id = ? " + 
                "where customer_link_id = ? and nvl(distributionpoint_link_id, 0) = 0 and month = ? and year = ? " + 
                "and week = ? ");

            Iterator it = lines.iterator();

            while (it.hasNext()) 
            {
                // Every element must be a PatientDay. Any other type throws ClassCastException,
                // which the catch block hands to the handler.
                PatientDay p = (PatientDay) it.next();

                // An entry with zero patient days and zero patients means delete. The row is
                // removed if it exists, and nothing happens if it does not.
                if(p.getPatientDays() == 0 && p.getPatients() == 0)
                {
                    if(existsPatientDay(p))   
                        {
                            if(p.getDistributionPoint() != null)
                                remove(callRemove1, p.getDistributionPoint().getID(), p);
                            else
                                remove(callRemove2, p.getCustomerID(), p);
                        }
                }
                else
                {
                    // Entries with a nonzero count update an existing row or insert a new one. The
                    // insert always passes the customer id as parent, and create writes the
                    // distribution point id or NULL itself.
                    if(existsPatientDay(p))
                        {
                            if(p.getDistributionPoint() != null)
                            store(callUpdate1, p.getDistributionPoint().getID(),p, getSysUserID());
                            else
                            store(callUpdate2, p.getCustomerID(),p, getSysUserID());
                        }
                    else
                        create(callInsert, p.getCustomerID(), p, getSysUserID());

                }
            }


        } catch (Exception e) {
            // Any failure stops the remaining entries. Writes already made are not undone here.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                // Each statement is closed if it was prepared, and closing errors go to the
                // handler.
                if (callRemove1 != null) {
                    callRemove1.close();
                }

                if (callRemove2 != null) {
                    callRemove2.close();
                }
                
                if (callUpdate1 != null) {
                    callUpdate1.close();
                }

                if (callUpdate2 != null) {
                    callUpdate2.close();
                }

                if (callInsert != null) {
                    callInsert.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }


    //**************************************************************
    //     updates patient days
    //**************************************************************
    //Update patient days
    public void updatePatientDays(ArrayList lines) throws ServerArchipelException {

        // Same write rules as updatePatientDaysWeb, but each list element is a PatientDays holding
        // one slot per month or week. Only slots whose update flag is set are written.
        PreparedStatement callInsert = null;
        PreparedStatement callRemove1 = null;
        PreparedStatement callRemove2 = null;
        PreparedStatement callUpdate1 = null;
        PreparedStatement callUpdate2 = null;

        try {
            callInsert =
                    Transaction.getConnection().prepareStatement(CREATE);

            callRemove1 =
                    Transaction.getConnection().prepareStatement("delete from PATIENTDAY where distributionpoint_link_id" +
                    " = ? and month = ? and year = ? and week = ?");

            callRemove2 =
                    Transaction.getConnection().prepareStatement("delete from PATIENTDAY where customer_link_id" +
                    " = ? and nvl(distributionpoint_link_id, 0) = 0 and month = ? and year = ? and week = ?");

            callUpdate1 =
                    Transaction.getConnection().prepareStatement("update PATIENTDAY set " +
                    "patientdays = ?, patients= ?, systemuser_id = ?, " +
                    "timestamp = ?, customer_link_id = ? " +
                    "where distributionpoint_link_id = ? and month = ? and year = ? " +
                    "and week = ? ");

            callUpdate2 =
                    Transaction.getConnection().prepareStatement(
                "update PATIENTDAY set " + "patientdays = ?, patients= ?, systemuser_id = ?, " +
                "timestamp = ?, customer_link_id = ? " + 
                "where customer_link_id = ? and nvl(distributionpoint_link_id, 0) = 0 and month = ? and year = ? " + 
                "and week = ? ");

            Iterator it = lines.iterator();

            while (it.hasNext()) {
                PatientDays pd = (PatientDays) it.next();

                // The length of the update flag array gives the slot count. Slots without a flag
                // leave their database rows untouched.
                int length = pd.getUpdateFlags().length;

                for (int k = 0; k < length; k++) {
                    if (pd.isUpdateFlag(k)) {
                        // A new PatientDay is built for each flagged slot and takes its
                        // distribution point, customer and year from the PatientDays.
                        PatientDay p = new PatientDay();
                        p.setDistributionPoint(pd.getDistributionPoint());
                        p.setCustomerID(pd.getCustomerID());

                        p.setYear(pd.getYear());

                        // Slot k maps back to a period number. In monthly mode k = 2 gives month 3
                        // and week 0; in weekly mode k = 2 gives month 0 and week 3, the same
                        // encoding the readers use.
                        p.setMonth(pd.isWeekly() ? 0 : k+1);

                        p.setWeek(pd.isWeekly() ? k+1 : 0);

                        p.setPatientDays(pd.getPatientDay(k));

                        p.setPatients(pd.getPatients(k));

                        // The slot timestamp is copied here, but create and store bind the current
                        // time instead.
                        p.setTimestamp(pd.getTimestamp(k));

                        
                        // Zero days and zero patients remove an existing row; anything else
                        // updates or inserts, as in updatePatientDaysWeb.
                        if(p.getPatientDays() == 0 && p.getPatients() == 0)
                        {
                            if(existsPatientDay(p))   
                            {
                                if(p.getDistributionPoint() != null)
                                    remove(callRemove1, p.getDistributionPoint().getID(), p);
                                else
                                    remove(callRemove2, p.getCustomerID(), p);
                            }
                        }
                        else
                        {
                            if(existsPatientDay(p))
                            {
                                if(p.getDistributionPoint() != null)
                                store(callUpdate1, p.getDistributionPoint().getID(),p, getSysUserID());
                                else
                                store(callUpdate2, p.getCustomerID(),p, getSysUserID());
                            }
                            else
                                create(callInsert, p.getCustomerID(), p, getSysUserID());
        
                        }
                    }
                }

            }


        } catch (SQLException e) {
            // Only SQLException is caught here. A ClassCastException, or a ServerArchipelException
            // from existsPatientDay, leaves the method after the finally block has closed the
            // statements.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (callRemove1 != null) {
                    callRemove1.close();
                }

                if (callRemove2 != null) {
                    callRemove2.close();
                }
                
                if (callUpdate1 != null) {
                    callUpdate1.close();
                }

                if (callUpdate2 != null) {
                    callUpdate2.close();
                }

                if (callInsert != null) {
                    callInsert.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * Sums the patient days of the customer for the department number range.
     */
    public int getNoOfPatientDays(long webUserID, long customerID,
                     int minYear, int maxYear, int fromMonth, int toMonth,
                     long fromDepNo, long toDepNo,
                     boolean adjusted)
        throws ServerArchipelException
    {
        
        // A null department list makes the full overload filter by the department number range.
        return getNoOfPatientDays(webUserID, customerID, minYear, maxYear, fromMonth, toMonth,
                     fromDepNo, toDepNo,
                     adjusted, null);
    }
    
    /**
     * Sums the patient days of the customer, either for the listed department numbers
     * or, if the list is null, for the department number range.
     */
    public int getNoOfPatientDays(long webUserID, long customerID,
                     int minYear, int maxYear, int fromMonth, int toMonth,
                     long fromDepNo, long toDepNo,
                     boolean adjusted, long[] departmentsList)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            // Periods are compared as year * 100 + month, so year 2020 month 3 becomes 202003 and
            // a range from minYear/fromMonth to maxYear/toMonth crosses year boundaries correctly.
            // Only monthly rows (week 0) count. The non-adjusted form sums distribution point rows
            // of the customer's departments, filtered by number range when the list is null, by
            // the listed numbers when it is non-empty, and not at all when it is empty. The
            // adjusted form sums customer-level rows and ignores departments.
            String sqlStatement = !adjusted ? "select sum(pdy.patientdays) "
                    + "from patientday pdy, distributionpoint dip, department dep "
                    + "where pdy.year * 100 + pdy.month >= ? and pdy.year * 100 + pdy.month <= ? and pdy.distributionpoint_link_id = dip.distributionpoint_id "
                    + "and dip.department_id = dep.department_id "
                    + "and dep.customer_id = ? "
                    + "and " + (departmentsList== null ? "dep.departmentnumber >= ? "
                    + "and dep.departmentnumber <= ? and " :
                    (departmentsList.length != 0 ? "dep.departmentnumber in ("
                    + getParams(departmentsList.length) + ") and " : ""))
                    + "pdy.week = 0 "
                    :
                    "select sum(pdy.patientdays) "
                    + "from patientday pdy "
                    + "where pdy.year * 100 + pdy.month >= ? and pdy.year * 100 + pdy.month <= ? "
                    + "and pdy.customer_link_id = ? "
                    + "and nvl(pdy.distributionpoint_link_id, 0) = 0 "
                    + "and pdy.week = 0 ";

            stmt = con.prepareStatement(sqlStatement);

            // idx tracks the placeholder position because the department part adds zero, two, or
            // as many parameters as the list has entries.
            int idx = 1;
            
            stmt.setInt(idx++, minYear * 100 + fromMonth);
            stmt.setInt(idx++, maxYear * 100 + toMonth);
            stmt.setLong(idx++, customerID);

            // Department values are bound only in non-adjusted mode, mirroring the SQL built
            // above.
            if(!adjusted)
            {
                if (departmentsList == null) {
                    stmt.setLong(idx++, fromDepNo);
                    stmt.setLong(idx++, toDepNo);
                }else
                {
                    if(departmentsList.length != 0)
                        for (int i=0; i<departmentsList.length; i++)
                        {
                            stmt.setLong(idx++, departmentsList[i]);
                        }
                }
            }

            rs = stmt.executeQuery();

            // A sum without GROUP BY returns one row even when nothing matches. Its value is then
            // SQL NULL, which getInt reports as 0.
            if(!rs.next())
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));

            return rs.getInt(1);

        }catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);

            // When the handler returns, 0 is reported, the same as an empty sum.
            return 0;

        }finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    
        /**
         * Range form with explicit start and end years. The product, size, financing method,
         * product group and activity arguments are passed through unchanged.
         */
        public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID,
                     int minYear, int maxYear, int fromMonth, int toMonth,
                     long fromDepNo, long toDepNo,
                     boolean adjusted, boolean allProducts,
                     String minPrCode, String maxPrCode,
                     boolean allSizes, String minSzCode, String maxSzCode,
                     boolean allFinMeths, String minFmCode, String maxFmCode,
                     boolean allProductGroupss, String minPrGrCode, String maxPrGrCode,
                     boolean allActivities, String minAcCode, String maxAcCode)
                     throws ServerArchipelException
    {
        // Forwards every argument and adds null start and end dates.
        return getNoOfPatientDaysPerCostCentre(webUserID, customerID,
                     minYear, maxYear, fromMonth, toMonth,
                     fromDepNo, toDepNo,
                     adjusted, allProducts,
                     minPrCode, maxPrCode,
                     allSizes, minSzCode, maxSzCode,
                     allFinMeths, minFmCode, maxFmCode,
                     allProductGroupss, minPrGrCode, maxPrGrCode,
                     allActivities, minAcCode, maxAcCode,
                     null, null);
    }
    
    public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID,
                     int year,
                     int fromMonth, int toMonth, long fromDepNo, long toDepNo,
                     boolean adjusted,
                     boolean allProducts, String minPrCode, String maxPrCode,
                     boolean allSizes, String minSzCode, String maxSzCode,
                     boolean allFinMeths, String minFmCode, String maxFmCode,
                     boolean allProductGroupss, String minPrGrCode, String maxPrGrCode,
                     boolean allActivities, String minAcCode, String maxAcCode,
                     Date startDate, Date endDate)
    throws ServerArchipelException
    {
        // Single-year form: the year becomes both fromYear and toYear, so the month range lies
        // within that one year.
        return getNoOfPatientDaysPerCostCentre(webUserID, customerID,
            year, year, fromMonth, toMonth, fromDepNo, toDepNo,
            adjusted, 
            allProducts, minPrCode, maxPrCode,
            allSizes, minSzCode, maxSzCode,
            allFinMeths, minFmCode, maxFmCode,
            allProductGroupss, minPrGrCode, maxPrGrCode,
            allActivities, minAcCode, maxAcCode,
            startDate, endDate);
    }

    /**
     * Sums the patient days per cost centre; the last entry holds the customer total.
     */
    private ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID,
                     int fromYear, int toYear, int fromMonth, int toMonth,
                     long fromDepNo, long toDepNo,
                     boolean adjusted, 
                     boolean allProducts, String minPrCode, String maxPrCode,
                     boolean allSizes, String minSzCode, String maxSzCode,
                     boolean allFinMeths, String minFmCode, String maxFmCode,
                     boolean allProductGroups, String minPrGrCode, String maxPrGrCode,
                     boolean allActivities, String minAcCode, String maxAcCode,
                     Date startDate, Date endDate)
        throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList results = null;

        try
        {
            // The left outer join keeps every distribution point of the customer's departments in
            // the number range, even those without patient-day rows in the period. The period and
            // week = 0 conditions sit in the ON clause so they do not drop such points. A cost
            // centre with no matching rows gets a NULL sum, which getLong reads as 0.
            String sqlStatement = "select cc.costcenter_id, sum(pd.patientdays) "
                + "from "
                    + "distributionpoint dp "
                    + " left outer join patientday pd " 
                    + " on pd.distributionpoint_link_id = dp.distributionpoint_id "
                    + "   and ((pd.year * 100 + pd.month) >= ?) and ((pd.year * 100 + pd.month) <= ?) and pd.week = 0, "
                    + "     costcenter cc, department d "
                + "where dp.costcenter_id = cc.costcenter_id "
                    + "      and dp.department_id = d.department_id "
                    + "      and d.customer_id = ? "
                    + "      and d.departmentnumber >= ? and d.departmentnumber <= ? ";

                    //If webuser specified restrict to the departments to which the webuser has access
                    if(webUserID != -1)
                    {
                        // Access goes through the web user's WEBUSERCUSTOMER rows that link, via
                        // WEBUSERDEPARTMENT, to the distribution point's department.
                        sqlStatement += " and exists (select * from WEBUSERDEPARTMENT, WEBUSERCUSTOMER "
                                            + "where WEBUSERDEPARTMENT.DEPARTMENT_ID = dp.department_id "
                                            + "and WEBUSERDEPARTMENT.WEBUSERCUSTOMER_ID = WEBUSERCUSTOMER.WEBUSERCUSTOMER_ID "
                                            + "and WEBUSERCUSTOMER.WEBUSER_ID = ?) ";
                    }

                    sqlStatement += " group by cc.costcenter_id ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            // Same year * 100 + month encoding as getNoOfPatientDays; for example, year 2020 and
            // month 12 become 202012.
            stmt.setInt(idx++, fromYear * 100 + fromMonth);
            stmt.setInt(idx++, toYear * 100 + toMonth);
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, fromDepNo);
            stmt.setLong(idx++, toDepNo);
            
            // The web user id is the last placeholder and is present only when the EXISTS clause
            // was appended.
            if(webUserID != -1)
                stmt.setLong(idx++, webUserID);

            rs = stmt.executeQuery();

            long sumCust = 0;
            long qty;
            CostCenter cc = null;

            while(rs.next())
            {
                // Each cost centre gets its own Customer object, whose contractWeeksLeft field
                // carries the summed patient days of that cost centre.
                cc = new CostCenter(rs.getLong(1));

                cc.setCustomer(new Customer(customerID));

                qty = rs.getLong(2);

                cc.getCustomer().setContractWeeksLeft(qty);

                // sumCust adds up the per-cost-centre sums for the total entry appended after the
                // loop.
                sumCust += qty;

                if(results == null)
                    results = new ArrayList();

                results.add(cc);
            }

            // When no cost centre rows come back, an ExhaustedResultSetException goes to the
            // handler. results is still null then, and null is returned if the handler does not
            // throw.
            if(results == null || results.size() == 0)
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));

            // The total entry uses cost centre id -1 and holds the customer sum, so the list ends
            // with it and has one more entry than there are cost centres. For example, cost
            // centres with 40 and 60 give a last entry of 100.
            cc = new CostCenter(-1);
            cc.setCustomer(new Customer(customerID));
            cc.getCustomer().setContractWeeksLeft(sumCust);

            results.add(cc);
             
        }catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);

        }finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return results;
    }

        /**
         * Same cost centre sums as the range version, but departments are chosen by an explicit
         * list of numbers. An empty list drops the department filter.
         */
        public ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID,
                     int minYear, int maxYear, int fromMonth, int toMonth,
                     long[] departmentsList)
                     throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList results = null;

        try
        {
            String sqlStatement = "select cc.costcenter_id, sum(pd.patientdays) "
                + "from "
                    + "distributionpoint dp "
                    + " left outer join patientday pd " 
                    + " on pd.distributionpoint_link_id = dp.distributionpoint_id "
                    + "   and ((pd.year * 100 + pd.month) >= ?) and ((pd.year * 100 + pd.month) <= ?) and pd.week = 0, "
                    + "     costcenter cc, department d "
                + "where dp.costcenter_id = cc.costcenter_id "
                    + "      and dp.department_id = d.department_id "
                    + "      and d.customer_id = ? "
                    + (departmentsList.length != 0 ? "      and d.departmentnumber in ("
                    + getParams(departmentsList.length) + ") " : "");

                    //If webuser specified restrict to the departments to which the webuser has access
                    if(webUserID != -1)
                    {
                        sqlStatement += " and exists (select * from WEBUSERDEPARTMENT, WEBUSERCUSTOMER "
                                            + "where WEBUSERDEPARTMENT.DEPARTMENT_ID = dp.department_id "
                                            + "and WEBUSERDEPARTMENT.WEBUSERCUSTOMER_ID = WEBUSERCUSTOMER.WEBUSERCUSTOMER_ID "
                                            + "and WEBUSERCUSTOMER.WEBUSER_ID = ?) ";
                    }

                    sqlStatement += " group by cc.costcenter_id ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setInt(idx++, minYear * 100 + fromMonth);
            stmt.setInt(idx++, maxYear * 100 + toMonth);
            stmt.setLong(idx++, customerID);
            // The list values follow the customer id, in the order of the IN placeholders.
            if(departmentsList.length != 0)
                for (int i=0; i<departmentsList.length; i++)
                {
                    stmt.setLong(idx++, departmentsList[i]);
                }

            if(webUserID != -1)
                stmt.setLong(idx++, webUserID);

            rs = stmt.executeQuery();

            long sumCust = 0;
            long qty;
            CostCenter cc = null;

            while(rs.next())
            {
                cc = new CostCenter(rs.getLong(1));

                cc.setCustomer(new Customer(customerID));

                qty = rs.getLong(2);

                cc.getCustomer().setContractWeeksLeft(qty);

                sumCust += qty;

                if(results == null)
                    results = new ArrayList();

                results.add(cc);
            }

            if(results == null || results.size() == 0)
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));

            cc = new CostCenter(-1);
            cc.setCustomer(new Customer(customerID));
            cc.getCustomer().setContractWeeksLeft(sumCust);

            results.add(cc);
             
        }catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);

        }finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return results;
    }
    
    
    /**
     * For one year, replaces the customer's patient-day rows on distribution points whose cost
     * centre is not budget relevant with copies of the summed rows of budget-relevant distribution
     * points. Nothing changes when the customer has no such distribution points.
     */
    public void updateBudgetNotRelevantPatientInfoForCustomer(long customerID,int year) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            ArrayList distribPoints = new ArrayList();
            // Distribution point ids are collected as Long values, and distinct keeps any id from
            // appearing twice in the IN list.
            String sqlStatement =  "select distinct dp.distributionpoint_id from customer c, department d, distributionpoint dp, costcenter cc "
                                 + "where c.customer_id = d.customer_id "
                                 + "      and d.department_id = dp.department_id "
                                 + "      and dp.costcenter_id = cc.costcenter_id "
                                 + "      and cc.Budgetrelevant <> 'Y' "
                                 + "      and c.customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1,customerID);
            rs = stmt.executeQuery();
            while(rs.next()) {
                 distribPoints.add(rs.getLong(1));
            }
            // distribPoints is never null here, so only the size test decides.
            if(distribPoints != null && distribPoints.size() > 0) {
                /*Delete all patient info for non budget relevant costcenters*/
                /*get all patient info for budget relevant costcenters*/
                DbUtils.close(rs,stmt);
                // The IN list is built by joining the ids with commas; for example, ids 4 and 9
                // give "4,9". The ids are numbers read from the database, and the year is the only
                // bind parameter.
                String inClause = "";
                long id = 0;
                Iterator it = distribPoints.iterator();
                    while(it.hasNext()) {
                            id = (Long)it.next();
                            if(inClause.equals("")) {
                                inClause += id;
                            }else {
                                inClause += "," + id;
                            }
                    }
                // Deletes every period of that year on those distribution points, monthly and
                // weekly, before the copies are inserted.
                sqlStatement = "delete from patientday where distributionpoint_link_id in (" + inClause +")" +
                                "      and year = ? ";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setInt(1,year);
                stmt.executeUpdate();

                rs.close();
                DbUtils.close(stmt);

                // Groups by year, week and month, so each monthly row (week 0) and each weekly row
                // (month 0) of the budget-relevant distribution points becomes one summed
                // PatientDay. Each sum carries the customer id and no distribution point yet.
                sqlStatement = "select d.customer_id, pd.year, pd.week, pd.month, sum(pd.patientdays), sum(pd.patients) "
                               + "from patientday pd, distributionpoint dp, department d, costcenter cc  "
                               + "where pd.distributionpoint_link_id = dp.distributionpoint_id "
                               + "      and dp.department_id = d.department_id "
                               + "      and dp.costcenter_id = cc.costcenter_id "
                               + "      and cc.BudgetRelevant = 'Y' "
                               + "      and d.customer_id = ? "
                               + "      and pd.year = ? group by d.customer_id, pd.year, pd.week,pd.month ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1,customerID);
                stmt.setInt(2,year);
                ArrayList patients = new ArrayList();
                rs = stmt.executeQuery();
                while(rs.next()) {
                    PatientDay pd = new PatientDay();
                    pd.setYear(year);
                    pd.setWeek(rs.getInt(3));
                    pd.setMonth(rs.getInt(4));
                    pd.setPatientDays(rs.getInt(5));
                    pd.setPatients(rs.getInt(6));
                    pd.setCustomerID(rs.getLong(1));
                    pd.setDbFlag('I');
                    
                    patients.add(pd);
                }
                /*for each budget not relevant distribution point create the patient info of budget relevant (only for relevant part).*/
                if(patients != null && patients.size() > 0) {
                    DbUtils.close(rs,stmt);
                    Iterator itr = patients.iterator();
                    // Each summed PatientDay is written once per non-budget-relevant distribution
                    // point. The same object is reused, with a different distribution point set
                    // before each create call. For example, 12 monthly sums and 3 such points give
                    // 36 create calls.
                    while(itr.hasNext()) {
                        PatientDay pd = (PatientDay)itr.next();
                        Iterator itd = distribPoints.iterator();
                        while(itd.hasNext()) {
                            DistributionPoint dp = new DistributionPoint((Long)itd.next());
                            pd.setDistributionPoint(dp);
                            create(pd);
                        }
                    }
                }
            }
        }catch(Exception e)
        {
            // A handled failure leaves the delete and any inserts already made in place; this
            // method does not undo them.
            ExceptionHandlerServer.handle(e);

        }finally
        {
            DbUtils.close(rs, stmt);
        }
    }
}
