/*
 * Reads and writes TEMPORARYDELIVERYSTOP rows over JDBC. Each row belongs to one standard delivery
 * line and describes up to three kinds of period, each switched on by its own 'Y'/'N' flag: a
 * repeating week range, a year-and-week range, and a date range. Plain insert, update and delete
 * use the static SQL helpers handed to the PDPOChild base; createOrStore binds values in the
 * column order those statements share, and readDataIntoObject and TABLE_FIELDS keep the same order
 * for reads. Further queries answer several questions for a customer's product line: whether a
 * stop covers a date, which dates stops cover in a window, and which date-range stops overlap a
 * range (to bulk-update or delete them). They also add or remove one-week stops for a non-business
 * day and match stops by line and interval key for the WS methods. Every method takes its
 * connection from Transaction.getConnection() and none commits.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Extends PDPOChild typed to TemporaryDeliveryStop. It gives the base class its insert, update and
 * delete SQL and implements create, store and getParentID for it, while the other public methods
 * run their own SQL against the same table.
 */
@Repository
public final class PDTemporaryDeliveryStop extends PDPOChild<TemporaryDeliveryStop> implements IPDTemporaryDeliveryStop {

    /**
     * Built once when the class loads and used only by load(); its first column is the ID, which
     * load() skips because the object already carries it.
     */
    private static final String LOAD = PDTemporaryDeliveryStop.getSQLSelectOneRecord();

    /**
     * Used only by hasTemporaryDeliveryStop to find the delivery line for a product at a
     * distribution point on a date; being transient, it is left out when this object is
     * serialized.
     */
    private transient IPDStandardDeliveryLine pdStandardDeliveryLine;

    /**
     * Constructor.
     */
    public PDTemporaryDeliveryStop() {
        // The insert takes 16 placeholders with the ID first, and the update takes 15 SET values
        // followed by the ID in its WHERE clause; createOrStore binds in exactly these two shapes,
        // so a column change must be made in the SQL and the binding together.
        super(PDTemporaryDeliveryStop.getSQLInsert(),
              PDTemporaryDeliveryStop.getSQLUpdate(),
              PDTemporaryDeliveryStop.getSQLDelete());
        // Lists the same 16 columns in the order readDataIntoObject reads them;
        // getTemporaryDeliveryStopForWS selects this list and then calls readDataIntoObject from
        // column 1, so the two must stay in step.
        TABLE_FIELDS =
            "TEMPORARYDELIVERYSTOP_ID, STANDARDDELIVERYLINE_ID, TEMPORARYSTOPSTARTWEEK, "
                    + "TEMPORARYSTOPENDWEEK, TEMPSTOPRENTFORWEEK, TEMPSTOPRENTFORYEARWEEK, "
                    + "TEMPSTOPSTARTWEEKFORYEAR, TEMPSTOPENDWEEKFORYEAR, TEMPORARYSTOPSTARTYEAR, "
                    + "TEMPORARYSTOPENDYEAR, YEARLYSTOPRETURNWEEK, SYSTEMUSER_ID, TIMESTAMP  "
                    + ", TEMPSTOPRENTFORDATE, STARTDATE, ENDDATE ";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int readDataIntoObject(ResultSet rs, TemporaryDeliveryStop po, int index) throws SQLException {
        TemporaryDeliveryStop temporarydeliverystop = (TemporaryDeliveryStop)po;

        // Reads 16 consecutive columns starting at index and returns the index just past them, so
        // a caller can read further columns from the result; starting at 1 returns 17.
        temporarydeliverystop.setID(rs.getLong(index++));
        temporarydeliverystop.setStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(index++)));
        temporarydeliverystop.setTemporaryStopStartWeek(rs.getInt(index++));
        temporarydeliverystop.setTemporaryStopEndWeek(rs.getInt(index++));
        // Flag columns are stored as 'Y' or 'N'; only the exact string "Y" becomes true, so any
        // other value, lowercase included, reads as false.
        temporarydeliverystop.setTempRentStopWeek(
            rs.getString(index++).equals("Y"));
        temporarydeliverystop.setTempRentStopYearWeek(
            rs.getString(index++).equals("Y"));
        temporarydeliverystop.setTemporaryStopStartYearWeek(rs.getInt(index++));
        temporarydeliverystop.setTemporaryStopEndYearWeek(rs.getInt(index++));
        temporarydeliverystop.setTemporaryStopStartYear(rs.getInt(index++));
        temporarydeliverystop.setTemporaryStopEndYear(rs.getInt(index++));
        temporarydeliverystop.setYearlyStopReturnWeek(rs.getInt(index++));
        temporarydeliverystop.setSystemUserID(rs.getLong(index++));
        // System user and timestamp are the audit values last written by createOrStore,
        // updateOverlappingTempDelStops or storeWS.
        temporarydeliverystop.setTimestamp(rs.getTimestamp(index++));

        // The date-range flag and its two dates come last, after the audit columns, matching their
        // position in every select and in the insert and update.
        temporarydeliverystop.setTempStopRentForDate(rs.getString(index++).equals("Y"));
        temporarydeliverystop.setStartDate(rs.getDate(index++));
        temporarydeliverystop.setEndDate(rs.getDate(index++));

        return index;
    }

    @Override
    public ArrayList<TemporaryDeliveryStop> loadAll(long parentID) throws ServerArchipelException {
        // Runs the select-all for one STANDARDDELIVERYLINE_ID and returns one object per row; a
        // line without stops yields an empty list rather than null.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<TemporaryDeliveryStop> al = null;

        try {
            stmtLoadAll = con.prepareStatement(PDTemporaryDeliveryStop.getSQLSelectAll());
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<TemporaryDeliveryStop>();

            while (rs.next()) {
                final long id = rs.getLong(1);
                // The object is built with the row's ID, and readDataIntoObject then starts at
                // column 1 and sets the same ID again before reading the rest.
                TemporaryDeliveryStop temporarydeliverystop = new TemporaryDeliveryStop(id);
                this.readDataIntoObject(rs, temporarydeliverystop, 1);
                al.add(temporarydeliverystop);
            } // end while
        } catch (Exception e) {
            // If the handler returns instead of throwing, the method returns null when the failure
            // came before the list was made, or the rows read so far when it came later.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closing happens in its own try so a failure while closing goes to the handler too
            // instead of replacing the result.
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void load(TemporaryDeliveryStop po) throws ServerArchipelException {
        // The caller's object is filled in place; only its ID is read, to bind the single
        // placeholder of LOAD.
        int index = 1;
        TemporaryDeliveryStop temporarydeliverystop = po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(1, temporarydeliverystop.getID());

            // Moves index to 2 so reading starts at STANDARDDELIVERYLINE_ID and skips the ID
            // column, which the object already has.
            index++;

            rs = stmt.executeQuery();

            if (!rs.next()) {
                // With no row, an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND as
                // its vendor code is raised and then passed to the handler by the catch below like
                // any other failure.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // These reads repeat readDataIntoObject from its second column onward; a column added
            // to LOAD must be read here as well.
            temporarydeliverystop.setStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(index++)));
            temporarydeliverystop.setTemporaryStopStartWeek(rs.getInt(index++));
            temporarydeliverystop.setTemporaryStopEndWeek(rs.getInt(index++));
            temporarydeliverystop.setTempRentStopWeek(
                rs.getString(index++).equals("Y"));
            temporarydeliverystop.setTempRentStopYearWeek(
                rs.getString(index++).equals("Y"));
            temporarydeliverystop.setTemporaryStopStartYearWeek(rs.getInt(index++));
            temporarydeliverystop.setTemporaryStopEndYearWeek(rs.getInt(index++));
            temporarydeliverystop.setTemporaryStopStartYear(rs.getInt(index++));
            temporarydeliverystop.setTemporaryStopEndYear(rs.getInt(index++));
            temporarydeliverystop.setYearlyStopReturnWeek(rs.getInt(index++));
            temporarydeliverystop.setSystemUserID(rs.getLong(index++));
            temporarydeliverystop.setTimestamp(rs.getTimestamp(index++));

            temporarydeliverystop.setTempStopRentForDate(rs.getString(index++).equals("Y"));
            temporarydeliverystop.setStartDate(rs.getDate(index++));
            temporarydeliverystop.setEndDate(rs.getDate(index++));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Shared by create and store. stmt must be the insert statement when createOperation is true
     * and the update statement otherwise, since the ID is bound first for one and last for the
     * other. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po,
                              long sysUserID, boolean createOperation) throws SQLException {

        long id = 0;
        TemporaryDeliveryStop temporarydeliverystop = (TemporaryDeliveryStop) po;

        int index = 1;

        if (createOperation) {
            try {
                // Any failure while getting the next ID becomes a new SQLException with only the
                // localized message, so the original cause is not attached.
                id = getTableNextID(Transaction.getConnection(), "TEMPORARYDELIVERYSTOP");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            // The new ID is written onto po before binding, so the caller's object carries its key
            // as well as getting it back as the return value.
            temporarydeliverystop.setID(id);

            // INSERT OPERATION
            stmt.setLong(index, temporarydeliverystop.getID());
            index++;
        }

        // STANDARDDELIVERYLINE_ID comes from the parentID argument, not from po's line, so on
        // store the row is written under whatever parent the caller passes.
        stmt.setLong(index++, parentID);
        stmt.setInt(index++, temporarydeliverystop.getTemporaryStopStartWeek());
        stmt.setInt(index++, temporarydeliverystop.getTemporaryStopEndWeek());
        stmt.setString(index++, (temporarydeliverystop.isTempRentStopWeek()) ? "Y" : "N");
        stmt.setString(index++, (temporarydeliverystop.isTempRentStopYearWeek()) ? "Y" : "N");
        stmt.setInt(index++, temporarydeliverystop.getTemporaryStopStartYearWeek());
        stmt.setInt(index++, temporarydeliverystop.getTemporaryStopEndYearWeek());
        stmt.setInt(index++, temporarydeliverystop.getTemporaryStopStartYear());
        stmt.setInt(index++, temporarydeliverystop.getTemporaryStopEndYear());
        stmt.setInt(index++, temporarydeliverystop.getYearlyStopReturnWeek());
        stmt.setLong(index++, sysUserID);
        // The timestamp is always the current time and the user is the sysUserID argument; po's
        // own timestamp and user are neither used nor updated here.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // Date-range flag and dates are bound after the audit pair, in the same order as the
        // column lists of getSQLInsert and getSQLUpdate.
        stmt.setString(index++, (temporarydeliverystop.isTempStopRentForDate()) ? "Y" : "N");
        stmt.setDate(index++, temporarydeliverystop.getStartDate());
        stmt.setDate(index++, temporarydeliverystop.getEndDate());

        // On update the ID fills the 16th placeholder, the WHERE clause of getSQLUpdate.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that touches no row raises NO_DATA_FOUND so a vanished row is not silently
        // ignored; inserts are not checked this way.
        if (!createOperation && (rows == 0)) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long create(PreparedStatement stmt, long parentID, TemporaryDeliveryStop po,
                       long sysUserID) throws SQLException {

        // Passing true means stmt must be the insert statement and a fresh ID is drawn for po.
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void store(PreparedStatement stmt, long parentID,  TemporaryDeliveryStop po,
                      long sysUserID) throws SQLException {

        // Passing false means stmt must be the update statement; the returned 0 is discarded.
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        TemporaryDeliveryStop temporarydeliverystop = (TemporaryDeliveryStop) po;
        // Requires the stop's standard delivery line to be set, since its ID is the parent key.
        return temporarydeliverystop.getStandardDeliveryLine().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        TemporaryDeliveryStop temporarydeliverystop = (TemporaryDeliveryStop) po;
        // Identifies the row only by type name and ID, for use in messages about this object.
        return "TemporaryDeliveryStop " + temporarydeliverystop.getID();
    }

    //
    // SQL statements that are static for ANY call of the corresponding SQL statement
    //
    private static String getSQLSelectAll() {
        // Same 16 columns in the same order as TABLE_FIELDS, filtered by the parent line's ID
        // bound in loadAll.
        return "select TEMPORARYDELIVERYSTOP_ID, STANDARDDELIVERYLINE_ID, "
               + "TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPENDWEEK, TEMPSTOPRENTFORWEEK, "
               + "TEMPSTOPRENTFORYEARWEEK, TEMPSTOPSTARTWEEKFORYEAR, TEMPSTOPENDWEEKFORYEAR, "
               + "TEMPORARYSTOPSTARTYEAR, TEMPORARYSTOPENDYEAR, YEARLYSTOPRETURNWEEK, SYSTEMUSER_ID, TIMESTAMP  "
               + ", TEMPSTOPRENTFORDATE, STARTDATE, ENDDATE "
               + "from TEMPORARYDELIVERYSTOP where STANDARDDELIVERYLINE_ID = ? ";
    }

    private static String getSQLSelectOneRecord() {
        return "select TEMPORARYDELIVERYSTOP_ID, STANDARDDELIVERYLINE_ID, "
               + "TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPENDWEEK, TEMPSTOPRENTFORWEEK, "
               + "TEMPSTOPRENTFORYEARWEEK, TEMPSTOPSTARTWEEKFORYEAR, TEMPSTOPENDWEEKFORYEAR, "
               + "TEMPORARYSTOPSTARTYEAR, TEMPORARYSTOPENDYEAR, "
               + "YEARLYSTOPRETURNWEEK, SYSTEMUSER_ID, TIMESTAMP  "
               + ", TEMPSTOPRENTFORDATE, STARTDATE, ENDDATE "
               + "from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ?";
    }

    private static String getSQLInsert() {
        // The 16 placeholders match the 16 values createOrStore binds on create, ID first.
        return "insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, "
               + "STANDARDDELIVERYLINE_ID, TEMPORARYSTOPSTARTWEEK, TEMPORARYSTOPENDWEEK, "
               + "TEMPSTOPRENTFORWEEK, TEMPSTOPRENTFORYEARWEEK, TEMPSTOPSTARTWEEKFORYEAR, "
               + "TEMPSTOPENDWEEKFORYEAR, TEMPORARYSTOPSTARTYEAR, "
               + "TEMPORARYSTOPENDYEAR, YEARLYSTOPRETURNWEEK, SYSTEMUSER_ID, TIMESTAMP, TEMPSTOPRENTFORDATE"
               + ", STARTDATE, ENDDATE "
               + ") values ( "
               + getParams(16)
               + " )";
    }

    private static String getSQLUpdate() {
        // Fifteen SET placeholders and then the ID in WHERE, which is the order createOrStore
        // binds on store.
        return "update TEMPORARYDELIVERYSTOP set STANDARDDELIVERYLINE_ID = ?, "
               + "TEMPORARYSTOPSTARTWEEK = ?, TEMPORARYSTOPENDWEEK = ?, TEMPSTOPRENTFORWEEK = ?, "
               + "TEMPSTOPRENTFORYEARWEEK = ?, TEMPSTOPSTARTWEEKFORYEAR = ?, TEMPSTOPENDWEEKFORYEAR = ?, TEMPORARYSTOPSTARTYEAR = ?, "
               + "TEMPORARYSTOPENDYEAR = ?, YEARLYSTOPRETURNWEEK = ?, "
               + "SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
               + ", TEMPSTOPRENTFORDATE = ?, STARTDATE = ?, ENDDATE = ?  "
               + "where TEMPORARYDELIVERYSTOP_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID = ? for update ";
    }
    
    /**
     * Finds stops of every kind that may touch the window from startDate to endDate for one
     * customer, product, size, finishing method and distribution point. Only lines active
     * somewhere in the window are included. It returns full objects for
     * allDatesForTemporaryDeliveryStopForRent to expand into single days.
     */
    private ArrayList<TemporaryDeliveryStop> getAllTemporaryDeliveryStopForRent(long customerID, long productID,
        long sizeDefID, long finMethID, long dipID, Date startDate, Date endDate) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList<TemporaryDeliveryStop> al = null;

    // The joins lead from the stop through its line and standard delivery to the distribution
    // point, check that the line's product-list entry belongs to that same point, and reach the
    // customer through the department. Weekly stops are kept whatever their weeks, because the
    // caller works out their dates per year. Year-week and date stops are kept only if their start
    // lies in the window, their end lies in it, or they span it.
    String sqlStatement = 
    
            "SELECT TDS.TEMPORARYDELIVERYSTOP_ID, TDS.STANDARDDELIVERYLINE_ID, TDS.TEMPORARYSTOPSTARTWEEK, " + 
            "TDS.TEMPORARYSTOPENDWEEK, TDS.TEMPSTOPRENTFORWEEK, TDS.TEMPSTOPRENTFORYEARWEEK, " + 
            "TDS.TEMPSTOPSTARTWEEKFORYEAR, TDS.TEMPSTOPENDWEEKFORYEAR, TDS.TEMPORARYSTOPSTARTYEAR, " + 
            "TDS.TEMPORARYSTOPENDYEAR, TDS.YEARLYSTOPRETURNWEEK, TDS.SYSTEMUSER_ID, TDS.TIMESTAMP, " + 
            "TDS.TEMPSTOPRENTFORDATE, TDS.STARTDATE, TDS.ENDDATE " + 
            "FROM TEMPORARYDELIVERYSTOP TDS, STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, " + 
            "  DISTRIBUTIONPOINT DIP, PRODUCTLISTPERDISTRIBPOINT PLPDP, DEPARTMENT DEP " + // DEP to get customer_id
            "WHERE TDS.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID AND " + 
            "  SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID AND " + 
            "  SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND " + 
            "  SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID AND " + 
            "  PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID AND " + 
            "  DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND " + 
            "  DEP.CUSTOMER_ID = ? AND " + 
            "  PLPDP.PRODUCT_ID = ? AND " + 
            "  PLPDP.SIZEDEFINITION_ID = ? AND " + 
            "  PLPDP.FINISHINGMETHOD_ID = ? AND " + 
            "  PLPDP.DISTRIBUTIONPOINT_ID = ? AND " + 
            "  SDL.DATEINACTIVE > ? AND " + 
            "SDL.DATEACTIVE <= ?" + 
            " AND  ( (TDS.TEMPSTOPRENTFORWEEK = 'Y'  )  " + 
            "OR ((DECODE( TDS.TEMPSTOPRENTFORYEARWEEK, 'Y', GetDateForWeekYear(1, TDS.TEMPSTOPSTARTWEEKFORYEAR, TDS.TEMPORARYSTOPSTARTYEAR), ?) >= ? AND  " + 
            "DECODE( TDS.TEMPSTOPRENTFORYEARWEEK, 'Y', GetDateForWeekYear(1, TDS.TEMPSTOPSTARTWEEKFORYEAR, TDS.TEMPORARYSTOPSTARTYEAR), ?) <= ?) " + 
            "OR (DECODE( TDS.TEMPSTOPRENTFORYEARWEEK, 'Y', GetDateForWeekYear(1, TDS.TEMPSTOPENDWEEKFORYEAR, TDS.TEMPORARYSTOPENDYEAR), ?) >= ? AND  " + 
            "DECODE( TDS.TEMPSTOPRENTFORYEARWEEK, 'Y', GetDateForWeekYear(1, TDS.TEMPSTOPENDWEEKFORYEAR, TDS.TEMPORARYSTOPENDYEAR), ?) <= ?) " + 
            "OR (DECODE( TDS.TEMPSTOPRENTFORYEARWEEK, 'Y', GetDateForWeekYear(1, TDS.TEMPSTOPSTARTWEEKFORYEAR, TDS.TEMPORARYSTOPSTARTYEAR), ?) <= ? AND  " + 
            "DECODE( TDS.TEMPSTOPRENTFORYEARWEEK, 'Y', GetDateForWeekYear(1, TDS.TEMPSTOPENDWEEKFORYEAR, TDS.TEMPORARYSTOPENDYEAR), ?) >= ?) " + 
            ") " + 
            " OR   " + 
            "(TDS.TEMPSTOPRENTFORDATE = 'Y' AND  " + 
            "  ((TDS.STARTDATE >= ? AND TDS.STARTDATE <= ?) " + 
            "    OR (TDS.ENDDATE >= ? AND TDS.ENDDATE <= ?) " + 
            "    OR (TDS.STARTDATE <= ? AND TDS.ENDDATE >= ?)) " + 
            ") " + 
            ")"
            ;
    try {

        stmtLoadAll = con.prepareStatement(sqlStatement);
        // The first five placeholders are the five key filters in WHERE order; the two dates after
        // them test line activity: DATEINACTIVE after startDate and DATEACTIVE not after endDate.
        stmtLoadAll.setLong(1, customerID);
        stmtLoadAll.setLong(2, productID);
        stmtLoadAll.setLong(3, sizeDefID);
        stmtLoadAll.setLong(4, finMethID);
        stmtLoadAll.setLong(5, dipID);
        int index = 6;
        stmtLoadAll.setDate(index++, startDate);
        stmtLoadAll.setDate(index++, endDate);
        
        // When a row's year-week flag is not 'Y', DECODE returns the bound fallback instead. Each
        // fallback is a minimum or maximum date picked so its comparison fails: minimum tested >=
        // startDate, maximum tested <= endDate, and so on. Provided the window lies strictly
        // between those two dates, rows without the flag can never match a year-week branch.
        stmtLoadAll.setDate(index++, ABSUtil.getABSMinDate());
        stmtLoadAll.setDate(index++, startDate);
        stmtLoadAll.setDate(index++, ABSUtil.getABSMaxDate());
        stmtLoadAll.setDate(index++, endDate);
        
        stmtLoadAll.setDate(index++, ABSUtil.getABSMinDate());
        stmtLoadAll.setDate(index++, startDate);
        stmtLoadAll.setDate(index++, ABSUtil.getABSMaxDate());
        stmtLoadAll.setDate(index++, endDate);
        
        // The spanning case reverses the fallbacks: the maximum date stands in for the start
        // (tested <= startDate) and the minimum for the end (tested >= endDate), so again both
        // fail for rows without the flag.
        stmtLoadAll.setDate(index++, ABSUtil.getABSMaxDate());
        stmtLoadAll.setDate(index++, startDate);
        stmtLoadAll.setDate(index++, ABSUtil.getABSMinDate());
        stmtLoadAll.setDate(index++, endDate);
        
        // Date-range stops: start inside the window, end inside it, or the stop covering the whole
        // window, with both ends inclusive; that is six placeholders, for 25 in total.
        stmtLoadAll.setDate(index++, startDate);
        stmtLoadAll.setDate(index++, endDate);
        stmtLoadAll.setDate(index++, startDate);
        stmtLoadAll.setDate(index++, endDate);
        stmtLoadAll.setDate(index++, startDate);
        stmtLoadAll.setDate(index++, endDate);
        
        rs = stmtLoadAll.executeQuery();
        al = new ArrayList<TemporaryDeliveryStop>();

        while (rs.next()) {
            final long id = rs.getLong(1);
            // Reset per row and moved to 2 so reading begins at the line ID column; the ID itself
            // was read from column 1 above.
            index = 1;
            index++;
            TemporaryDeliveryStop temporarydeliverystop = new TemporaryDeliveryStop(id);
            temporarydeliverystop.setStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(index++)));
            temporarydeliverystop.setTemporaryStopStartWeek(rs.getInt(index++));
            temporarydeliverystop.setTemporaryStopEndWeek(rs.getInt(index++));
            temporarydeliverystop.setTempRentStopWeek(
                rs.getString(index++).equals("Y"));
            temporarydeliverystop.setTempRentStopYearWeek(
                rs.getString(index++).equals("Y"));
            temporarydeliverystop.setTemporaryStopStartYearWeek(rs.getInt(index++));
            temporarydeliverystop.setTemporaryStopEndYearWeek(rs.getInt(index++));
            temporarydeliverystop.setTemporaryStopStartYear(rs.getInt(index++));
            temporarydeliverystop.setTemporaryStopEndYear(rs.getInt(index++));
            temporarydeliverystop.setYearlyStopReturnWeek(rs.getInt(index++));
            temporarydeliverystop.setSystemUserID(rs.getLong(index++));
            temporarydeliverystop.setTimestamp(rs.getTimestamp(index++));

            temporarydeliverystop.setTempStopRentForDate(rs.getString(index++).equals("Y"));
            temporarydeliverystop.setStartDate(rs.getDate(index++));
            temporarydeliverystop.setEndDate(rs.getDate(index++));

            al.add(temporarydeliverystop);
        } // end while
    } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
    } finally {
        try {
            DbUtils.close(rs);
            if (stmtLoadAll != null) {
                stmtLoadAll.close();
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    return al;
    }
    
    @Override
    public  ArrayList<String> allDatesForTemporaryDeliveryStopForRent(long customerID, long productID, long sizeDefID, long finMethID, long dipID, Date startDate, Date endDate) throws ServerArchipelException {
        // Expands each stop into the individual days it blocks inside the window from startDate to
        // endDate, as strings from calculateAllDatesInPeriodToString. One stop may set several
        // flags and then contributes through each branch below. The list is not deduplicated, so a
        // day covered twice is listed twice.
        ArrayList<TemporaryDeliveryStop> allTemporaryDeliveryStops = this.getAllTemporaryDeliveryStopForRent(customerID, productID, sizeDefID, finMethID, dipID, startDate, endDate);
        ArrayList<String> helperDates = new ArrayList<String>();
        Date firstDateWeekStop = null;
        Date lastDateWeekStop = null;

        Iterator<TemporaryDeliveryStop> it = allTemporaryDeliveryStops.iterator();
        while (it.hasNext()) {
            TemporaryDeliveryStop temporarydeliverystop = it.next();
            //week repeatable    
            if (temporarydeliverystop.isTempRentStopWeek()) {
                // Starts one year early so a weekly stop that wraps over the year end is also
                // caught from the previous year. For example, with weeks 50 to 2 and a window in
                // the first weeks of year Y, the Y-1 pass yields week 50 of Y-1 through week 2 of
                // Y.
                for (int year = ABSUtil.getYearNumber(startDate)-1; year <= ABSUtil.getYearNumber(endDate); year++) {
                    // Start week not after end week means the range lies within one year.
                    // Otherwise it wraps, and its end week is taken in the following year.
                    if (temporarydeliverystop.getTemporaryStopStartWeek() <= temporarydeliverystop.getTemporaryStopEndWeek()) {
                        // The stop runs from the first weekday of its start week to the last
                        // weekday of its end week. The first weekday comes from the default
                        // Calendar's locale setting.
                        firstDateWeekStop = ABSUtil.getDateFromYearWeekDay(year, temporarydeliverystop.getTemporaryStopStartWeek(), Calendar.getInstance().getFirstDayOfWeek()); 
                        lastDateWeekStop = ABSUtil.getDateFromYearWeekDay(year, temporarydeliverystop.getTemporaryStopEndWeek(), ABSUtil.getLastDayOfWeek());
                    } else {
                        firstDateWeekStop = ABSUtil.getDateFromYearWeekDay(year, temporarydeliverystop.getTemporaryStopStartWeek(), Calendar.getInstance().getFirstDayOfWeek());
                        lastDateWeekStop = ABSUtil.getDateFromYearWeekDay(year + 1, temporarydeliverystop.getTemporaryStopEndWeek(), ABSUtil.getLastDayOfWeek());
                    }
                    // The stop's span for this year is used only if it overlaps the window,
                    // treating compareSQLDates like compareTo. That means it starts no later than
                    // endDate and ends no earlier than startDate; it is then clipped to the window
                    // before the days are listed.
                    if (ABSUtil.compareSQLDates(endDate, firstDateWeekStop) >= 0
                        && ABSUtil.compareSQLDates(lastDateWeekStop, startDate) >= 0) {

                        if (ABSUtil.compareSQLDates(firstDateWeekStop, startDate) < 0) {
                            firstDateWeekStop = startDate;
                        }
                        if (ABSUtil.compareSQLDates(endDate, lastDateWeekStop) < 0) {
                            lastDateWeekStop = endDate;
                        }
                        helperDates.addAll(ABSUtil.calculateAllDatesInPeriodToString(firstDateWeekStop, lastDateWeekStop));
                    }
                } //for
            } //if week 

            //yearWeek repeatable
            if (temporarydeliverystop.isTempRentStopYearWeek()) {

                // Year-week stops are clipped to the window without a separate overlap test here;
                // the query already limited rows with this flag to ranges touching the window.
                firstDateWeekStop = ABSUtil.getDateFromYearWeekDay(temporarydeliverystop.getTemporaryStopStartYear(), temporarydeliverystop.getTemporaryStopStartYearWeek(), Calendar.getInstance().getFirstDayOfWeek());

                if (ABSUtil.compareSQLDates(firstDateWeekStop, startDate) < 0) {
                    firstDateWeekStop = startDate;
                }

                lastDateWeekStop = ABSUtil.getDateFromYearWeekDay(temporarydeliverystop.getTemporaryStopEndYear(), temporarydeliverystop.getTemporaryStopEndYearWeek(), ABSUtil.getLastDayOfWeek());

                if (ABSUtil.compareSQLDates(endDate, lastDateWeekStop) < 0) {
                    lastDateWeekStop = endDate;
                }

                helperDates.addAll(ABSUtil.calculateAllDatesInPeriodToString(firstDateWeekStop, lastDateWeekStop));
            } //if yearWeek

            //date repeatable
            if (temporarydeliverystop.isTempStopRentForDate()) {
                // Date-range stops are clipped the same way, using their stored start and end
                // dates directly.
                firstDateWeekStop = temporarydeliverystop.getStartDate();
                if (ABSUtil.compareSQLDates(firstDateWeekStop, startDate) < 0) {
                    firstDateWeekStop = startDate;
                }
                lastDateWeekStop = temporarydeliverystop.getEndDate();
                if (ABSUtil.compareSQLDates(endDate, lastDateWeekStop) < 0) {
                    lastDateWeekStop = endDate;
                }
                helperDates.addAll(ABSUtil.calculateAllDatesInPeriodToString(firstDateWeekStop, lastDateWeekStop));
            }
        } //while

        return helperDates;
    } //allDatesForTemporaryDeliveryStopForRent()
    
    /**
     * Returns stops with a date range that overlaps the range given by tempDelStopStartDate and
     * tempDelStopEndDate. The stops must be on lines for this customer's product, size and
     * finishing method at active points and departments. Only the ID, line, audit values, dates
     * and date flag are filled; the other fields keep the values the constructor gave them.
     */
    @Override
    public ArrayList getOverlappingTemporaryDelStops(long customerID, long productID,  
                                                         long sizeID, long fmID, java.sql.Date tempDelStopStartDate,
                                                     java.sql.Date tempDelStopEndDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;
        
        try {
            
            sqlStatement = " select TDS.TEMPORARYDELIVERYSTOP_ID,\n" +
                           "       TDS.STANDARDDELIVERYLINE_ID,"+
                           "       TDS.SYSTEMUSER_ID, TDS.TIMESTAMP, \n" +

                           "       TDS.STARTDATE,\n" +
                           "       TDS.Enddate,\n" +
                           "       TDS.TEMPSTOPRENTFORDATE\n" +
                           "  from STANDARDDELIVERYLINE       SDL,\n" +
                           "       STANDARDDELIVERY           SD,\n" +
                           "       DISTRIBUTIONPOINT          DIP,\n" +
                           "       DEPARTMENT                 DEP,\n" +
                           "       PRODUCTLISTPERDISTRIBPOINT PLPD,\n" +
                           "       TEMPORARYDELIVERYSTOP TDS\n" +
                           " where SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID\n" +
                           "   AND DIP.ACTIVE = 'Y'\n" +
                           "   AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n" +
                           "   AND DEP.ACTIVE = 'Y'\n" +
                           "   AND DEP.CUSTOMER_ID = ?\n" +
                           "   AND SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID\n" +
                           "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                           "   AND PLPD.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID\n" +
                           "   AND PLPD.PRODUCT_ID = ?           \n" +
                           "   AND PLPD.SIZEDEFINITION_ID = ?    \n" +
                           "   AND PLPD.FINISHINGMETHOD_ID = ?   \n" +
                           "   AND SDL.DATEACTIVE <= ?           \n" +
                           "   AND SDL.DATEINACTIVE >= ?         \n" +
                           "   AND TDS.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID \n" +                                       
                           "   AND TDS.STARTDATE is not null AND TDS.ENDDATE is not null             \n" +
                           "   AND ( (TDS.STARTDATE <= ? AND TDS.ENDDATE >= ?) or            \n" + // TDS covers the start of the given interval
                                    "         (TDS.STARTDATE <= ? AND TDS.ENDDATE >= ?) or            \n" + // TDS covers the end of the given interval
                                    "         (TDS.STARTDATE >= ? AND TDS.ENDDATE <= ?) or           \n" + // TDS is inside given interval
                                    "         (TDS.STARTDATE <= ? AND TDS.ENDDATE >= ?)" +  // given interval is inside TDS
                           ")              \n ";
                   
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, fmID);
            // Placeholder 5 takes the range end (line active from no later than it) and 6 the
            // start (line inactive no earlier than it). Pairs 7–8, 9–10, 11–12 and 13–14 then fill
            // the four overlap tests in the order their trailing comments give.
            stmt.setDate(5, tempDelStopEndDate);
            stmt.setDate(6, tempDelStopStartDate);
        
            stmt.setDate(7, tempDelStopStartDate);
            stmt.setDate(8, tempDelStopStartDate);
        
            stmt.setDate(9, tempDelStopEndDate);
            stmt.setDate(10, tempDelStopEndDate);
            
            stmt.setDate(11, tempDelStopStartDate);
            stmt.setDate(12, tempDelStopEndDate);
            
            stmt.setDate(13, tempDelStopStartDate);
            stmt.setDate(14, tempDelStopEndDate);
        
            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity; the list still grows to hold
            // every row.
            resultArrayList = new ArrayList<TemporaryDeliveryStop>(rs.getFetchSize());
            int index = 1;
            TemporaryDeliveryStop temporarydeliverystop;
            while (rs.next()) { 
                index = 1;
                // The column order here is this query's own: ID, line, user, timestamp, start,
                // end, flag. It differs from TABLE_FIELDS, so readDataIntoObject cannot be used.
                final long id = rs.getLong(index++);
                
                temporarydeliverystop = new TemporaryDeliveryStop(id);
                temporarydeliverystop.setStandardDeliveryLine(new StandardDeliveryLine(rs.getLong(index++)));
                temporarydeliverystop.setSystemUserID(rs.getLong(index++));
                temporarydeliverystop.setTimestamp(rs.getTimestamp(index++));

                temporarydeliverystop.setStartDate(rs.getDate(index++));
                temporarydeliverystop.setEndDate(rs.getDate(index++));
                temporarydeliverystop.setTempStopRentForDate(rs.getString(index++).equals("Y"));

                resultArrayList.add(temporarydeliverystop);
            } // end while
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultArrayList;
    }
    
    @Override
    public void removeOverlappingTempStops(ArrayList overlappingTempDelStop_ids) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
           if (overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size()>0) {
               String sqlStatement1 = "delete TEMPORARYDELIVERYSTOP where TEMPORARYDELIVERYSTOP_ID in (? ";
               String sqlStatement = null;
               Iterator itVar = overlappingTempDelStop_ids.iterator();
               final int SUPP_LIMIT = 900;
               Iterator itValue = overlappingTempDelStop_ids.iterator();
               // The loop runs size/900 + 1 times. With 2000 IDs that gives chunks of 900, 900 and
               // 200. With exactly 900, the second pass stops at the hasNext check.
               for (int k = 0; k <= overlappingTempDelStop_ids.size()/SUPP_LIMIT; k++) {
                   sqlStatement = sqlStatement1;
                    if (!itVar.hasNext()) break;
                    
                    itVar.next();
                    int j = 1;
                    // itVar walks ahead only to count one placeholder per ID in this chunk.
                    // itValue below walks the same IDs to bind them, so both iterators advance by
                    // the same amount per chunk and each statement gets exactly as many values as
                    // placeholders.
                    while (itVar.hasNext() && j < SUPP_LIMIT) {
                        itVar.next();                
                        sqlStatement +=",? ";
                        j++;
                    }
                    sqlStatement += " )";
                    if (logger.isDebugEnabled()) {
                        logger.debug("sqlStatement = " + sqlStatement);
                    }
                    stmt = con.prepareStatement(sqlStatement);
                    int i = 1;
                    for (j = 0; itValue.hasNext() && j < SUPP_LIMIT; j++,i++) {
                        long tempDelStopID = (Long)itValue.next();
                        if (logger.isDebugEnabled()) {
                            logger.debug("tempDelStopID = " + i+" "+tempDelStopID);
                        }
                        stmt.setLong(i, tempDelStopID);
                    }
                    stmt.executeUpdate();
                    // Each chunk's statement is closed before the next is prepared; the finally
                    // only has to close the last one.
                    stmt.close();
                }
           }     
        } catch (Exception e) {
            // Any failure becomes a ServerArchipelException holding just the message.
            throw new ServerArchipelException(e.getMessage());
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    
    @Override
    public void updateOverlappingTempDelStops(ArrayList overlappingTempDelStop_ids, Date tempDelStopStartDate, Date tempDelStopEndDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
           if (overlappingTempDelStop_ids != null && overlappingTempDelStop_ids.size()>0) {
               String sqlStatement1 = "UPDATE TEMPORARYDELIVERYSTOP SET STARTDATE = ?, Enddate = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  " + 
                                      " WHERE TEMPORARYDELIVERYSTOP_ID in (? ";
               String sqlStatement = null;
               Iterator itVar = overlappingTempDelStop_ids.iterator();
               final int SUPP_LIMIT = 900;
               Iterator itValue = overlappingTempDelStop_ids.iterator();
               for (int k = 0; k <= overlappingTempDelStop_ids.size()/SUPP_LIMIT; k++) {
                   sqlStatement = sqlStatement1;
                    if (!itVar.hasNext()) break;
                    
                    itVar.next();
                    int j = 1;
                    while (itVar.hasNext() && j < SUPP_LIMIT) {
                        itVar.next();                
                        sqlStatement +=",? ";
                        j++;
                    }
                    sqlStatement += " )";
                    if (logger.isDebugEnabled()) {
                        logger.debug("sqlStatement = " + sqlStatement);
                    }
                    stmt = con.prepareStatement(sqlStatement);
                    // The four SET values take placeholders 1 to 4 on every chunk, so IDs are
                    // bound from 5; a chunk of 900 IDs therefore has 904 placeholders.
                    stmt.setDate(1, tempDelStopStartDate);
                    stmt.setDate(2, tempDelStopEndDate);
                    stmt.setLong(3, getSysUserID());
                    stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                    int i = 5;
                    for (j = 0; itValue.hasNext() && j < SUPP_LIMIT; j++,i++) {
                        long tempDelStopID = (Long)itValue.next();
                        if (logger.isDebugEnabled()) {
                            logger.debug("tempDelStopID = " + i+" "+tempDelStopID);
                        }
                        stmt.setLong(i, tempDelStopID);
                    }
                    stmt.executeUpdate();
                    stmt.close();
                }
           }     
        } catch (Exception e) {
            // Unlike the delete variant, a failure rolls back the current transaction before the
            // wrapped exception is thrown.
            Transaction.rollback();
            throw new ServerArchipelException(e.getMessage());
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Automatic TemporaryDeliveryStops creation
     */
    @Override
    public void createAutomaticTemporaryStopForCustomer(long customerID, Date nonBusinessDay, boolean delete) throws ServerArchipelException {
        // Passing -1 as departmentID turns off the department filter, since the query only adds it
        // for IDs above zero.
        this.createAutomaticTemporaryStopForCustomer(customerID, -1, nonBusinessDay, delete);
    }
    
    @Override
    public void createAutomaticTemporaryStopForCustomer(long customerID, long departmentID, Date nonBusinessDay, boolean delete) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtSDL = null, stmtTDS = null;
        ResultSet rsSDL = null, rsTDS = null;
        String sqlStatementSDL = null, sqlStatementTDS = null, sqlStatementTDSdelete = null;
        TemporaryDeliveryStop tds;
        // Week and year both come from nonBusinessDay; the year is the one the week belongs to,
        // so a late-December day in week 1 is paired with the following year.
        int week = ABSUtil.getWeekNumber(nonBusinessDay), year = ABSUtil.getYearNumberOfWeek(nonBusinessDay);
        
        try {
            // The department condition and its placeholder are both added only when departmentID
            // is above zero, which keeps the binding below at two or three values.
            sqlStatementSDL = "SELECT SDL.STANDARDDELIVERYLINE_ID FROM STANDARDDELIVERY SD, DISTRIBUTIONPOINT DP, DEPARTMENT DT, STANDARDDELIVERYLINE SDL " +
                              "WHERE SD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = DT.DEPARTMENT_ID AND " +
                              "SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID AND SDL.DATEINACTIVE >= ? AND DT.CUSTOMER_ID = ? "+
                              	((departmentID > 0) ? (" AND DT.DEPARTMENT_ID = ? ") : "");
            
            // A covering stop either spans whole years around this year, or has a year-week range
            // whose start is not after this week of this year and whose end is not before it.
            sqlStatementTDS = "SELECT TDS.TEMPORARYDELIVERYSTOP_ID FROM TEMPORARYDELIVERYSTOP TDS WHERE " +
                              " (" + 
                              "   (TDS.TEMPORARYSTOPSTARTYEAR < ? AND" +
                              "     TDS.TEMPORARYSTOPENDYEAR  > ? ) OR " +
                              "  (TDS.TEMPORARYSTOPSTARTYEAR <= ? AND " +
                              "   TDS.TEMPORARYSTOPENDYEAR  >= ? AND " +
                              "   (TDS.TEMPORARYSTOPSTARTYEAR < ? OR TDS.TEMPSTOPSTARTWEEKFORYEAR <= ?) AND " +
                              "   (TDS.TEMPORARYSTOPENDYEAR > ? OR TDS.TEMPSTOPENDWEEKFORYEAR >= ?) ) " +
                              ") AND " +
                              " TDS.TEMPSTOPRENTFORYEARWEEK = ? AND " +
                              " TDS.STANDARDDELIVERYLINE_ID = ? ";  
            
            // Matches the exact row the create branch makes: start and end week-for-year both
            // equal to the week, start and end year both equal to the year, weekly fields zero, no
            // dates, and only the year-week flag set.
            sqlStatementTDSdelete = "SELECT TDS.TEMPORARYDELIVERYSTOP_ID FROM TEMPORARYDELIVERYSTOP TDS WHERE " +
            						" TDS.TEMPSTOPSTARTWEEKFORYEAR = ? AND " +
            						" TDS.TEMPSTOPENDWEEKFORYEAR = ? AND " +
            						" TDS.TEMPORARYSTOPSTARTYEAR = ? AND " +
            						" TDS.TEMPORARYSTOPENDYEAR  = ? AND " +
            						" TDS.TEMPORARYSTOPSTARTWEEK = ? AND " +
            						" TDS.TEMPORARYSTOPENDWEEK = ? AND " +
            						" TDS.TEMPSTOPRENTFORWEEK = ? AND " +
            						" TDS.ENDDATE IS NULL AND " +
            						" TDS.STARTDATE IS NULL AND " +
            						" TDS.TEMPSTOPRENTFORDATE = ? AND " +
            						" TDS.TEMPSTOPRENTFORYEARWEEK = ? AND " +
            						" TDS.STANDARDDELIVERYLINE_ID = ? ";
            
            stmtSDL = con.prepareStatement(sqlStatementSDL);
            // Lines count as current when DATEINACTIVE is not before the moment of the call.
            stmtSDL.setTimestamp(1, new Timestamp(System.currentTimeMillis())); 
            stmtSDL.setLong(2, customerID); 
            if (departmentID > 0)
            	stmtSDL.setLong(3, departmentID); 
            rsSDL = stmtSDL.executeQuery();
            
            if (!delete) {
                // The statement is prepared once with the fixed parameters, and only the line id
                // (10 in both forms) is rebound per line.
                stmtTDS = con.prepareStatement(sqlStatementTDS); 
                // Placeholders 1–2 test a stop spanning whole years around this year; 3–8 test the
                // partial case. For week 1 of year Y, a stop from week 50 of Y-1 to week 2 of Y
                // has start year below Y and end week 2 ≥ 1, so it covers the week and nothing is
                // created.
                stmtTDS.setInt(1, year);
                stmtTDS.setInt(2, year);
                stmtTDS.setInt(3, year);
                stmtTDS.setInt(4, year);
                stmtTDS.setInt(5, year);
                stmtTDS.setInt(6, week);
                stmtTDS.setInt(7, year);
                stmtTDS.setInt(8, week);
                stmtTDS.setString(9, "Y");
            } else {
            	stmtTDS = con.prepareStatement(sqlStatementTDSdelete);
            	stmtTDS.setInt(1, week);
            	stmtTDS.setInt(2, week);
            	stmtTDS.setInt(3, year);
            	stmtTDS.setInt(4, year);
            	// The weekly start and end weeks are 0 and the weekly and date flags 'N', which is
            	// what a stop made by the create branch holds for those fields.
            	stmtTDS.setInt(5, 0);
            	stmtTDS.setInt(6, 0);
            	stmtTDS.setString(7, "N");
            	stmtTDS.setString(8, "N");
            	stmtTDS.setString(9, "Y");
            }
            
            while (rsSDL.next()) {
                if (!delete)
                    stmtTDS.setLong(10, rsSDL.getLong(1)); 
                else 
                	stmtTDS.setLong(10, rsSDL.getLong(1));
                
                // The stop query runs once per line, and its result set is closed at the end of
                // each pass before the next run.
                rsTDS = stmtTDS.executeQuery();
                if (!delete && !rsTDS.next()) {
                    //non business day for customer -> set a stopRentforYearWeek 
                    tds = new TemporaryDeliveryStop();
                    // Only the line and the year-week fields are set; the rest keep the values the
                    // no-argument constructor gives, and the object is passed to the inherited
                    // create(tds).
                    tds.setStandardDeliveryLine(new StandardDeliveryLine(rsSDL.getLong(1)));
                    tds.setTemporaryStopEndYearWeek(week);
                    tds.setTemporaryStopStartYearWeek(week);
                    tds.setTemporaryStopStartYear(year);
                    tds.setTemporaryStopEndYear(year);
                    tds.setTempRentStopYearWeek(true);
                    this.create(tds);
                }
                // Only the first matching row per line is removed, because the result is advanced
                // once.
                if (delete && rsTDS.next()) {
                	// remove stored TempDelStop
                	tds = new TemporaryDeliveryStop(rsTDS.getLong(1)); 
                	tds.setStandardDeliveryLine(new StandardDeliveryLine(rsSDL.getLong(1)));
                	this.remove(tds);
                }
                rsTDS.close();
            }  
	    } catch (SQLException e) {
	   	 	// Only SQLException is caught here; any other exception passes up to the caller after
	   	 	// the finally closes the statements.
	   	 	ExceptionHandlerServer.handle(e);
	    } finally {
			// Both result sets and statements are closed in the finally; rsTDS may already be
			// closed from the loop.
			try {
				if (rsSDL != null)
					rsSDL.close();
				if (stmtSDL != null)
					stmtSDL.close();
				
				if (rsTDS != null)
					rsTDS.close();
				if (stmtTDS != null)
					stmtTDS.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		} 
    }//createAutomaticTemporaryStopForCustomer()
    
    @Override
    public boolean hasTempDelStopForRent(long customerID, long productID, long sizeDefID, long finMethID, long dipID, Date date) throws ServerArchipelException {        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement =    "SELECT count(*)\n" +
                                 "  FROM TEMPORARYDELIVERYSTOP      TDS,\n" +
                                 "       STANDARDDELIVERYLINE       SDL,\n" +
                                 "       STANDARDDELIVERY           SD,\n" +
                                 "       DISTRIBUTIONPOINT          DIP,\n" + 
                                 "       PRODUCTLISTPERDISTRIBPOINT PLPDP,\n" +
                                 "       DEPARTMENT                 DEP\n" +
                                 " WHERE TDS.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID\n" + 
                                 "   AND SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID\n" +
                                 "   AND SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID\n" + 
                                 "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID =\n" + 
                                 "       PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                                 "   AND PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID\n" + 
                                 "   AND DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\n" + 
                                 "   AND DEP.CUSTOMER_ID = ?\n" +
                                 "   AND PLPDP.PRODUCT_ID = ?\n" + 
                                 "   AND PLPDP.SIZEDEFINITION_ID = ?\n" +
                                 "   AND PLPDP.FINISHINGMETHOD_ID = ?\n" +
                                 (dipID != -1 ? " AND PLPDP.DISTRIBUTIONPOINT_ID = ? \n" : " ") +
                                 "   AND SDL.DATEINACTIVE > ?\n" +
                                 "   AND SDL.DATEACTIVE <= ?      \n" +
                        "    and ((tds.tempstoprentforweek = 'Y' and ((tds.temporarystopstartweek <= tds.temporarystopendweek and tds.temporarystopstartweek <= ? and ? <= tds.temporarystopendweek) or (tds.temporarystopstartweek > tds.temporarystopendweek and (tds.temporarystopstartweek <= ? or ? <= tds.temporarystopendweek)))) or\n" +
                        "         (tds.tempstoprentforyearweek = 'Y' and (\n" +
                        "                 (tds.temporarystopstartyear < ? and ? < tds.temporarystopendyear) or\n" +
                        "                 (tds.temporarystopstartyear = ? and ? < tds.temporarystopendyear and tds.tempstopstartweekforyear <= ?) or\n" +
                        "                 (tds.temporarystopstartyear < ? and ? = tds.temporarystopendyear and ? <= tds.tempstopendweekforyear) or\n" +
                        "                 (tds.temporarystopstartyear = ? and ? = tds.temporarystopendyear and tds.tempstopstartweekforyear <= ? and ? <= tds.tempstopendweekforyear)\n" +
                        "                 )\n" +
                        "         ) or\n" +
                        "         (tds.tempstoprentfordate = 'Y' and tds.startdate <= ? and ? <= tds.enddate)\n" +
                        "     )\n";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;            
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefID);
            stmt.setLong(idx++, finMethID);
            if (dipID != -1) {
                stmt.setLong(idx++, dipID);
            }
            // Week and year both come from the week-based calendar, so the year-week tests compare
            // against the year the week belongs to.
            int week = ABSUtil.getWeekNumber(date);
            int year = ABSUtil.getYearNumberOfWeek(date);

            // These two bind the line activity test: DATEINACTIVE after date and DATEACTIVE not
            // after it.
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            
            // These sixteen ints follow the question marks left to right: weekly range (week,
            // week, week, week), then the four year-week cases (year,year / year,year,week / year,year,week /
            // year,year,week,week).
            stmt.setInt(idx++, week);
            stmt.setInt(idx++, week);
            stmt.setInt(idx++, week);
            stmt.setInt(idx++, week);
            // A weekly stop whose start week is after its end week wraps over a year end, and then
            // matches weeks from its start week or up to its end week.
            stmt.setInt(idx++, year);
            stmt.setInt(idx++, year);
            stmt.setInt(idx++, year);
            stmt.setInt(idx++, year);
            stmt.setInt(idx++, week);
            stmt.setInt(idx++, year);
            stmt.setInt(idx++, year);
            stmt.setInt(idx++, week);
            stmt.setInt(idx++, year);
            stmt.setInt(idx++, year);
            stmt.setInt(idx++, week);
            stmt.setInt(idx++, week);

            // A date-range stop covers the day when its start is not after it and its end is not
            // before it, so both ends count.
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            
            rs = stmt.executeQuery();
            // A count above zero means covered; no row, a zero count, or a failure the handler
            // does not rethrow all give false.
            if (rs.next() && rs.getInt(1) > 0) {
                return true;
            }
        } catch (Exception e) {
           ExceptionHandlerServer.handle(e);
        } finally {
           DbUtils.close(rs, stmt);
        }
        return false;
    }
    
    /**
     * Provides additional logic into the SQL clauses in order to handle the 
     * different types of date intervals.
     * 
     * @param choice
     * 		1 - day interval
     * 		2 - year - week interval
     * 		default - week interval
     * 
     * @return the extra logic to add in SQL statement
     */
    private String getExtraSqlForWsMethods(int choice) {
    	// The zero and null tests pin every column that does not belong to the chosen interval
    	// kind. This matches only rows holding that single kind of interval. The placeholders
    	// follow the order bindVariables binds in.
    	String sqlStatement = "";
    	switch(choice) {
    		case 1: // day interval
    			sqlStatement = " AND STARTDATE = ? AND ENDDATE = ? \n" +
    							" AND TEMPORARYSTOPSTARTWEEK = 0 AND TEMPORARYSTOPSTARTYEAR = 0 AND TEMPORARYSTOPENDWEEK = 0 AND TEMPORARYSTOPENDYEAR = 0 \n" +
    							" AND TEMPSTOPSTARTWEEKFORYEAR = 0 AND TEMPSTOPENDWEEKFORYEAR = 0 \n";
    			break;
    		case 2: // year - week interval
    			sqlStatement = " AND STARTDATE IS NULL AND ENDDATE IS NULL \n" +
    							" AND TEMPORARYSTOPSTARTWEEK = 0 AND TEMPORARYSTOPSTARTYEAR = ? AND TEMPORARYSTOPENDWEEK = 0 AND TEMPORARYSTOPENDYEAR = ? \n" +
    							" AND TEMPSTOPSTARTWEEKFORYEAR = ? AND TEMPSTOPENDWEEKFORYEAR = ? \n";
    			break;
    		default: // week interval
    			sqlStatement = " AND STARTDATE IS NULL AND ENDDATE IS NULL \n" +
    							" AND TEMPORARYSTOPSTARTWEEK = ? AND TEMPORARYSTOPSTARTYEAR = 0 AND TEMPORARYSTOPENDWEEK = ? AND TEMPORARYSTOPENDYEAR = 0 \n" +
    							" AND TEMPSTOPSTARTWEEKFORYEAR = 0 AND TEMPSTOPENDWEEKFORYEAR = 0 \n";
    	}
    	return sqlStatement;
    }
    
    /**
     * 
     * @param stmt
     * @param startBindingFrom
     * 		index that shows from which element to start binding
     * @param tds
     * @return
     * 		new index of the element to bind
     * @throws SQLException
     */
    private int bindVariables(PreparedStatement stmt, int startBindingFrom, TemporaryDeliveryStop tds) throws SQLException {
    	// Must be called with the same choice type used for getExtraSqlForWsMethods, or the values
    	// land on the wrong placeholders. Choice 2 binds four values (start year, end year, start
    	// week-for-year, end week-for-year) and returns startBindingFrom + 4; the other choices
    	// bind two.
    	int index = startBindingFrom;
    	switch(tds.getChoiceType()) {
			case 1:
				stmt.setDate(index++, tds.getStartDate());
				stmt.setDate(index++, tds.getEndDate());
				break;
			case 2:
				stmt.setLong(index++, tds.getTemporaryStopStartYear());
				stmt.setLong(index++, tds.getTemporaryStopEndYear()); 
				
				stmt.setLong(index++, tds.getTemporaryStopStartYearWeek());
				stmt.setLong(index++, tds.getTemporaryStopEndYearWeek());
				break;
			default:
				stmt.setLong(index++, tds.getTemporaryStopStartWeek());
				stmt.setLong(index++, tds.getTemporaryStopEndWeek());
    	}
    	return index;
    }
    
    @Override
    public TemporaryDeliveryStop getTemporaryDeliveryStopForWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	TemporaryDeliveryStop ret = null;
    	
    	try {
			// The line ID fills the first placeholder and the interval key follows from
			// bindVariables. Only the first matching row is read; null means none matched.
			String sqlStatement = "select " + TABLE_FIELDS + " \n" +
								  "from TEMPORARYDELIVERYSTOP \n" +
								  "WHERE STANDARDDELIVERYLINE_ID = ? \n" +
								  this.getExtraSqlForWsMethods(tds.getChoiceType()) + 
								  "";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, tds.getStandardDeliveryLine().getID());
			index = bindVariables(stmt, index, tds);
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				ret = new TemporaryDeliveryStop();
		        this.readDataIntoObject(rs, ret, 1);
			}
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    	return ret;
    }
    
    @Override
    public void removeWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	
    	try {
			// Deletes every row on the line whose interval key matches, not just one.
			String sqlStatement = "DELETE FROM TEMPORARYDELIVERYSTOP \n" +
								  "WHERE STANDARDDELIVERYLINE_ID = ? \n" +
								  this.getExtraSqlForWsMethods(tds.getChoiceType()) + 
								  "";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, tds.getStandardDeliveryLine().getID());
			index = bindVariables(stmt, index, tds);
			
			stmt.execute();
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);           
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    @Override
    public void storeWS(TemporaryDeliveryStop tds) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	
    	try {
    		// Updates only the audit pair and the flag of the chosen interval kind, plus the
    		// yearly return week for week intervals; the row is found by line and interval key,
    		// and none of them change.
    		String columnsToUpdate = "";
    		switch(tds.getChoiceType()) {
    			case 1: // day interval
    				columnsToUpdate = " TEMPSTOPRENTFORDATE = ? "; 
    				break;
    			case 2: // year - week interval
    				columnsToUpdate = " TEMPSTOPRENTFORYEARWEEK = ? "; 
    				break;
    			default: // week interval
    				columnsToUpdate = " TEMPSTOPRENTFORWEEK = ?, YEARLYSTOPRETURNWEEK = ? ";
    		}
    		
			// Placeholder order: user, timestamp, the one or two flag values, the line ID, then
			// the interval key from bindVariables.
			String sqlStatement = "UPDATE TEMPORARYDELIVERYSTOP \n" +
								  "SET SYSTEMUSER_ID = ?, TIMESTAMP = ?, " +
								      columnsToUpdate +
								  " \nWHERE STANDARDDELIVERYLINE_ID = ? \n" +
								  this.getExtraSqlForWsMethods(tds.getChoiceType()) + 
								  "";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			
			switch(tds.getChoiceType()) {
    			case 1: // day interval
    				stmt.setString(index++, (tds.isTempStopRentForDate()) ? "Y" : "N");
    				break;
    			case 2: // year - week interval
    				stmt.setString(index++, (tds.isTempRentStopYearWeek()) ? "Y" : "N");
    				break;
    			default: // week interval
    				stmt.setString(index++, (tds.isTempRentStopWeek()) ? "Y" : "N");
    				stmt.setInt(index++, tds.getYearlyStopReturnWeek());
    		}
			
			stmt.setLong(index++, tds.getStandardDeliveryLine().getID());
			
			index = bindVariables(stmt, index, tds);
			
			stmt.executeUpdate();
		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    @Override
    public boolean hasTemporaryDeliveryStop(long productID, long sizeDefID, long finMethID, long dipID, Date deliveryDate) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try {
            // Looks up the line for this distribution point, product, size and finishing method on
            // deliveryDate; without a line there can be no stop, so false is returned before the
            // database function is called.
            StandardDeliveryLine standardDeliveryLine = pdStandardDeliveryLine.getStandardDeliveryLine(dipID, productID, sizeDefID, finMethID, deliveryDate);
            if (null == standardDeliveryLine) {
                return false;
            }
            long sdlID = standardDeliveryLine.getID();
            stmt = conn.prepareCall("{? = call istemporarydeliverystop3(?, ?, ?)}");
            stmt.registerOutParameter(1, Types.INTEGER);
            // The function gets the plain year from getYearNumber and the week from getWeekNumber,
            // then the line ID, and returns an integer.
            stmt.setInt(2, ABSUtil.getYearNumber(deliveryDate));
            stmt.setInt(3, ABSUtil.getWeekNumber(deliveryDate));
            stmt.setLong(4, sdlID);
            stmt.execute();
            
            // Zero means no stop; any other value counts as a stop.
            if (0 == stmt.getInt(1)) {
                return false;
            }
            return true;
        } catch (Exception e) {
           ExceptionHandlerServer.handle(e);
        } finally {
           try {
               DbUtils.close(stmt);
           } catch (Exception e) {
               ExceptionHandlerServer.handleWithLogOnly(e, "");
           }
        }
        // Reached only after a failure that the handler logged or handled without throwing.
        return false;
    }

    @Override
    public void processReceiveIncidentalInventory(String fileContents, long customerID, Date inventoryDate, int factor, int testRun, long abslogprocessjobid, long businessunitID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        Clob myClob = null;
        try {
           stmt = conn.prepareCall("{call pack_incidentalinventory.receive_incidental_inv(?, ?, ?, ?, ?, ?, ?, ?)}");
           // The CLOB is created on the same connection as the call, and the contents are written
           // from position 1.
           myClob = conn.createClob();
           myClob.setString(1, fileContents);

           int idx = 1;
           stmt.setClob(idx++, myClob);
           stmt.setLong(idx++, customerID);
           stmt.setDate(idx++, inventoryDate);
           stmt.setInt(idx++, factor);
           stmt.setInt(idx++, testRun);
           stmt.setLong(idx++, abslogprocessjobid);
           stmt.setLong(idx++, businessunitID);
           stmt.setLong(idx++, getSysUserID());

           stmt.execute();
        } catch (Exception e) {
           ExceptionHandlerServer.handle(e);
        } finally {
           try {
               DbUtils.close(stmt);
               if (myClob != null) {
                   // The CLOB is freed after the statement closes; failures while closing are only
                   // logged, so they do not hide the result.
                   myClob.free();
               }
           } catch (Exception e) {
               ExceptionHandlerServer.handleWithLogOnly(e, "");
           }
        }
    }
}
