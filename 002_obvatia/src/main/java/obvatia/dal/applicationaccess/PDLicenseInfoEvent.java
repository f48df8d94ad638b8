/*
 * Maps license events, each linking a license info record to an application server with a sequence
 * number and activation time, to and from the LICENSEINFOEVENT table through JDBC. Every query
 * takes its connection from Transaction.getConnection(), binds parameters by position, and reads
 * columns by position, so each select list and the setter order that reads it must stay in step.
 * Writes go through createOrStore, which create and store share and which receives an already
 * prepared insert or update statement. getCollection joins in license and server details and uses
 * the companion license DAO to flag events of the latest license. Lookup helpers answer sequence,
 * existence and latest-license questions per server.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.bl.applicationaccess.LicenseInfoEvent;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Title:This class handles the storing, deleting and searching of PersistentObjects.<br>
 */
@Repository
public final class PDLicenseInfoEvent extends PDPOChild<LicenseInfoEvent> implements IPDLicenseInfoEvent {

    /**
     * Companion DAO whose getLatestLicense result getCollection compares against each joined row;
     * getCollection dereferences it at its start, so it must be set before that call.
     */
    private IPDLicenseInfo pdLicenseInfo;

    public PDLicenseInfoEvent(){
        // The statement builders are static because they are evaluated as arguments to the
        // superclass constructor, before this instance exists.
        super( getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }


    /** Load all the LicenseInfoEvents, this applies to all the businessobjects.
     *
     *@param parentID long
     *@throws ServerArchipelException
     *@return ArrayList
     */
    @Override
    public ArrayList<LicenseInfoEvent> loadAll( long parentID) throws ServerArchipelException {
        // Builds one LicenseInfoEvent per row, keyed by column 1, with the related license info
        // and server filled only with their IDs.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<LicenseInfoEvent> al = null;
        try {
            String loadAll = getSQLSelectAll();
            stmtLoadAll = con.prepareStatement( loadAll);
            stmtLoadAll.setLong( 1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList<LicenseInfoEvent>();
            while( rs.next())
            {
                long id = rs.getLong( 1);
                // Column 1 was already read as the ID, so the index is moved to 2 before the
                // remaining six columns are read in select-list order.
                int index = 1;
                index++;
                LicenseInfoEvent licenseinfoevent = new LicenseInfoEvent(id);
                licenseinfoevent.setLicenseInfo(new LicenseInfo(rs.getLong(index++)));
                licenseinfoevent.setApplicationServer( new ApplicationServer( rs.getLong(index++)));
                licenseinfoevent.setSequenceNumber(rs.getLong(index++));
                licenseinfoevent.setActivationTimestamp(rs.getTimestamp(index++));
                licenseinfoevent.setSystemUserID(rs.getLong(index++));
                licenseinfoevent.setTimestamp(rs.getTimestamp(index++));
                al.add( licenseinfoevent);
            }
        } catch( Exception e) {
            // On any failure the exception goes to the shared handler; if the handler returns, the
            // list may be null or hold only the rows read before the failure.
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close( rs, stmtLoadAll);
        }
        return( al);
    }


    /** Load a specific LicenseInfoEvent by the ID which is in the object, this applies to all the businessobjects.
     *
     *@param licenseinfoevent LicenseInfoEvent
     *@throws ServerArchipelException
     */
    @Override
    public void load( LicenseInfoEvent licenseinfoevent) throws ServerArchipelException {
        // Fills the fields of the passed object in place from the single row whose key is its
        // current ID.
        int index = 1;
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement( sqlStatement);
            stmt.setLong( 1, licenseinfoevent.getID());
            index++;    // index = 2
            rs = stmt.executeQuery();
            if( !rs.next())
            {
                // An empty result is turned into a NO_DATA_FOUND SQLException, which the catch
                // below passes to the same handler as any other failure.
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading starts at column 2 because column 1 is the key the caller already holds.
            index = 2;
            licenseinfoevent.setLicenseInfo(new LicenseInfo(rs.getLong(index++)));
            licenseinfoevent.setApplicationServer( new ApplicationServer( rs.getLong( index++)));
            licenseinfoevent.setSequenceNumber(rs.getLong(index++));
            licenseinfoevent.setActivationTimestamp(rs.getTimestamp(index++));
            licenseinfoevent.setSystemUserID(rs.getLong(index++));
            licenseinfoevent.setTimestamp(rs.getTimestamp(index++));
        } catch( Exception e) {
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close( rs, stmt);
        }
    }


    /** Insert a new LicenseInfoEvent or update an existing one, this applies to all the businessobjects.
     *
     *@param stmt PreparedStatement
     *@param parentID long
     *@param licenseinfoevent LicenseInfoEvent
     *@param sysUserID long
     *@param createOperation boolean
     *@throws SQLException
     *@return long
     */
    public long createOrStore( PreparedStatement stmt, long parentID, LicenseInfoEvent licenseinfoevent, long sysUserID, boolean createOperation) throws SQLException {
        // Parameter positions differ between the two statements: the insert takes the new ID at
        // position 1 and the six data columns at 2 to 7, while the update takes the six data
        // columns at 1 to 6 and the ID at 7 for its where clause.
        long id = 0;
        int index = 1;
        // the next seq number is only needed when we want to create a new record
        if( createOperation)
        {
            try {
                // A new key is taken from the table's ID sequence and written into the object, so
                // the caller's instance carries its database ID after a create.
                id = getTableNextID("LICENSEINFOEVENT");
            } catch( Exception ex) {
                // Any failure to obtain the ID is rethrown as an SQLException with a localized
                // message, which drops the original cause.
                throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID"));
            }
            licenseinfoevent.setID( id);
            stmt.setLong( 1, licenseinfoevent.getID());
            index++;
        }
        // The related license info and application server must be set; their IDs are read without
        // a null check.
        stmt.setLong( index++, licenseinfoevent.getLicenseInfo().getID());
        stmt.setLong( index++, licenseinfoevent.getApplicationServer().getID());
        stmt.setLong(index++, licenseinfoevent.getSequenceNumber());
        stmt.setTimestamp( index++, licenseinfoevent.getActivationTimestamp());
        stmt.setLong( index++, sysUserID);
        // The stored timestamp is always the current time of this write, not the value held by the
        // object.
        stmt.setTimestamp( index++, new Timestamp(System.currentTimeMillis()));
        if( !createOperation)
        {
            stmt.setLong( index++, licenseinfoevent.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row, for example because the record was deleted meanwhile, is
        // reported as NO_DATA_FOUND; an insert returns the new ID, while an update returns 0.
        if( !createOperation && rows == 0)
        {
            throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return( id);
    }


    /** Create a new LicenseInfoEvent, this applies to all the businessobjects.
     *
     *@param stmt PreparedStatement
     *@param parentID long
     *@param licenseinfoevent LicenseInfoEvent
     *@param sysUserID long
     *@throws SQLException
     *@return long
     */
    @Override
    public long create( PreparedStatement stmt, long parentID, LicenseInfoEvent licenseinfoevent, long sysUserID) throws SQLException {
        return( createOrStore( stmt, parentID, licenseinfoevent, sysUserID, true));
    }


    /** Update a LicenseInfoEvent, this applies to all the businessobjects.
     *
     *@param stmt PreparedStatement
     *@param parentID long
     *@param licenseinfoevent LicenseInfoEvent
     *@param sysUserID long
     *@throws SQLException
     */
    @Override
    public void store( PreparedStatement stmt, long parentID, LicenseInfoEvent licenseinfoevent, long sysUserID) throws SQLException {
        createOrStore( stmt, parentID, licenseinfoevent, sysUserID, false);
    }


    /** Returns the parent ID; a LicenseInfoEvent has none, so -1 is returned.
     *
     *@param po PersistentObject
     *@return long
     */
    @Override
    public long getParentID( PersistentObject po) {
        return( -1);
    }


    /** Returns the errormessage, this applies to all the businessobjects.
     *
     *@param po PersistentObject
     *@return String
     */
    @Override
    public String getErrorMessage( PersistentObject po) {
        // The cast fails with ClassCastException if anything other than a LicenseInfoEvent is
        // passed.
        LicenseInfoEvent licenseinfoevent = (LicenseInfoEvent) po;
        return licenseinfoevent.toString();
    }


    /** Returns a SQL SELECT statement, this applies to all the businessobjects.
     *
     *@return String
     */
    private static String getSQLSelectAll() {
        return " select LICENSEINFOEVENT_ID, LICENSEINFO_ID, APPLICATIONSERVER_ID, SEQUENCENUMBER, ACTIVATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP "
                + " from LICENSEINFOEVENT "
                + " where 0=0";
    }


    /** Returns a SQL SELECT statement, this applies to all the businessobjects.
     *
     *@return String
     */
    private static String getSQLSelectOneRecord() {
        return " select LICENSEINFOEVENT_ID, LICENSEINFO_ID, APPLICATIONSERVER_ID, SEQUENCENUMBER, ACTIVATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP "
                + " from LICENSEINFOEVENT "
                + " where LICENSEINFOEVENT_ID = ? ";
    }


    /** Returns a SQL INSERT statement, this applies to all the businessobjects.
     *
     *@return String
     */
    private static String getSQLInsert() {
        // getParams(7) supplies the value list for the seven listed columns, in the order
        // createOrStore binds them when creating.
        return " insert into LICENSEINFOEVENT "
                + " (LICENSEINFOEVENT_ID, LICENSEINFO_ID, APPLICATIONSERVER_ID, SEQUENCENUMBER, ACTIVATIONTIMESTAMP,"
                + " SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(7) + " )";
    }


    /** Returns a SQL UPDATE statement, this applies to all the businessobjects.
     *
     *@return String
     */
    private static String getSQLUpdate() {
        // Column order in the set clause matches the positions createOrStore binds on update, with
        // the key bound last.
        return " update LICENSEINFOEVENT "
                + " set  LICENSEINFO_ID = ?, APPLICATIONSERVER_ID = ?, SEQUENCENUMBER = ?, ACTIVATIONTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where LICENSEINFOEVENT_ID = ? ";
    }


    /** Returns a SQL DELETE statement, this applies to all the businessobjects.
     *
     *@return String
     */
    private static String getSQLDelete() {
        return " delete from LICENSEINFOEVENT where LICENSEINFOEVENT_ID = ? ";
    }


    /** Returns a SQL query that help to determine which one is the latest version for an update, for conflict resolution, this applies to all the businessobjects.
     *
     *@return String
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from LICENSEINFOEVENT where LICENSEINFOEVENT_ID = ? for update ";
    }


    @Override
    public long getSequenceNumberForLicenseInfoAndApplicationServer(long licenseInfoID, long applicationServerID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // An aggregate returns one row even when no event matches; its value is then SQL NULL,
            // which getLong reads as 0, so a pair with no events yields 0 whether or not the next
            // check triggers.
            String sql = "select max(LIE.SEQUENCENUMBER)\n" +
                    "  from LICENSEINFOEVENT LIE\n" +
                    " where LIE.LICENSEINFO_ID = ?\n" +
                    "   and LIE.APPLICATIONSERVER_ID = ?";
            // prepare to talk to the database
            stmt = con.prepareStatement( sql);
            int index = 1;
            stmt.setLong( index++, licenseInfoID);
            stmt.setLong( index++, applicationServerID);
            rs = stmt.executeQuery();
            if( !rs.next()){
                return 0;
            }
            index = 1;
            return rs.getLong( index);
        } catch( SQLException sqe) {
            // After a database error the handler is called and 0 is returned, which callers cannot
            // tell apart from "no events yet".
            ExceptionHandlerServer.handle( sqe);
            return 0;
        } finally {
            DbUtils.close( rs, stmt);
        }
    }

    @Override
    public boolean existLicenseInfoEvent(long licenseInfoID, long sequenceNumber, long applicationServerID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sql = "select 1\n" +
                    "  from LICENSEINFOEVENT LIE\n" +
                    " where LIE.LICENSEINFO_ID = ?\n" +
                    "   and LIE.SEQUENCENUMBER = ?\n" +
                    "   and LIE.APPLICATIONSERVER_ID = ?";
            // prepare to talk to the database
            stmt = con.prepareStatement( sql);
            int index = 1;
            stmt.setLong( index++, licenseInfoID);
            stmt.setLong( index++, sequenceNumber);
            stmt.setLong( index++, applicationServerID);
            rs = stmt.executeQuery();
            // True when at least one event exists for the exact license, sequence number and
            // server triple; duplicates still give true.
            return rs.next();
        } catch( SQLException sqe) {
            ExceptionHandlerServer.handle( sqe);
            return false;
        } finally {
            DbUtils.close( rs, stmt);
        }
    }

    @Override
    public long getLatestLicenseInfoID(long applicationServerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The inner query orders the server's events by descending event ID and the outer one
            // keeps the first row, so the license of the most recently created event is returned,
            // judged by key and not by timestamp.
            String sql = "select LICENSEINFO_ID\n" +
                    "  from (select *\n" +
                    "          from LICENSEINFOEVENT LIE\n" +
                    "         where LIE.APPLICATIONSERVER_ID = ?\n" +
                    "         order by LIE.LICENSEINFOEVENT_ID desc)\n" +
                    " where ROWNUM = 1";
            // prepare to talk to the database
            stmt = con.prepareStatement( sql);
            int index = 1;
            stmt.setLong( index, applicationServerID);
            rs = stmt.executeQuery();
            if( !rs.next()){
                // -1 signals that the server has no events, and is also returned after a handled
                // database error.
                return -1;
            }
            // index is still 1 here, so this reads the single selected column.
            return rs.getLong( index);
        } catch( SQLException sqe) {
            ExceptionHandlerServer.handle( sqe);
            return -1;
        } finally {
            DbUtils.close( rs, stmt);
        }
    }

    @Override
    public ArrayList<LicenseInfoEvent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<LicenseInfoEvent> al = null;
        LicenseInfo latestLicenseInfo = pdLicenseInfo.getLatestLicense();
        List<LicenseInfoEvent> latestLicenseInfoEventList = new ArrayList<>();
        long maximumSequenceNumber = 0;
        try {
            // Joins each event with its license info and application server, so only events whose
            // license and server rows both exist are returned.
            String sqlStatement = "select LIE.LICENSEINFOEVENT_ID, LIE.LICENSEINFO_ID, LIE.APPLICATIONSERVER_ID, LIE.SEQUENCENUMBER, LIE.ACTIVATIONTIMESTAMP, "
                    + " LIE.SYSTEMUSER_ID, LIE.TIMESTAMP, LI.LICENSEINFO_ID, LI.LICENSEFILENAME, LI.CREATIONTIMESTAMP, LI.REMARK, APS.SERVERNAME, APS.SERVERPORT "
                    + " from LICENSEINFOEVENT LIE, LICENSEINFO LI, APPLICATIONSERVER APS "
                    + " where LIE.LICENSEINFO_ID = LI.LICENSEINFO_ID and APS.APPLICATIONSERVER_ID = LIE.APPLICATIONSERVER_ID ";
            
            // Extra criteria are appended with AND only when getSQLWhere produces a clause, and
            // variables are bound only in that case, so clause and bindings come from the same
            // criteria object.
            String sqlWhere = getSQLWhere(sc);
            if( sqlWhere != null) {
                sqlStatement = sqlStatement.concat( " AND " + sqlWhere);
            }
            // prepare to talk to the database
            stmt = con.prepareStatement( sqlStatement);
            if( sqlWhere != null){
                doBindVariables( stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList<LicenseInfoEvent>();
            while( rs.next()) {
                long id = rs.getLong( 1);
                int index = 1;
                // here go the mapping
                index++;
                LicenseInfoEvent licenseinfoevent = new LicenseInfoEvent(id);
                licenseinfoevent.setLicenseInfo(new LicenseInfo(rs.getLong(index++)));
                licenseinfoevent.setApplicationServer(new ApplicationServer(rs.getLong(index++)));
                licenseinfoevent.setSequenceNumber(rs.getLong(index++));
                licenseinfoevent.setActivationTimestamp(rs.getTimestamp(index++));
                licenseinfoevent.setSystemUserID(rs.getLong(index++));
                licenseinfoevent.setTimestamp(rs.getTimestamp(index++));
                // Column 8 is the license ID again from the joined table; the join condition makes
                // it equal to column 2, so this only rewrites the same value.
                licenseinfoevent.getLicenseInfo().setID(rs.getLong(index++));
                // Events of the latest license are marked and collected while the highest sequence
                // number among them is tracked; for example, with sequence numbers 3, 7 and 7 the
                // maximum ends at 7.
                if (licenseinfoevent.getLicenseInfo().getID() == latestLicenseInfo.getID()) {
                    if (licenseinfoevent.getSequenceNumber() > maximumSequenceNumber) {
                        maximumSequenceNumber = licenseinfoevent.getSequenceNumber();
                    }
                    licenseinfoevent.getLicenseInfo().setLatestLicense(true);
                    latestLicenseInfoEventList.add(licenseinfoevent);
                }
                // Columns 9 to 13 then fill the license and server details that loadAll and load
                // leave empty.
                licenseinfoevent.getLicenseInfo().setLicenseFilename(rs.getString(index++));
                licenseinfoevent.getLicenseInfo().setCreationTimestamp(rs.getTimestamp(index++));
                licenseinfoevent.getLicenseInfo().setRemark(rs.getString(index++));
                licenseinfoevent.getApplicationServer().setServerName(rs.getString(index++));
                licenseinfoevent.getApplicationServer().setServerPort(rs.getInt(index++));
                al.add( licenseinfoevent);
            }
        } catch( Exception e) {
            // If the handler returns, the events read so far are still flagged below and returned,
            // and al may be null if the failure came before the list was created.
            ExceptionHandlerServer.handle( e);
        } finally {
            DbUtils.close( rs, stmt);
        }
        // Only the latest license's events whose sequence number equals the maximum get the
        // latest-event flag; in the example above both events with 7 are flagged, and because the
        // maximum starts at 0, events with negative numbers would never be flagged.
        final long finalMaximumSequenceNumber = maximumSequenceNumber;
        latestLicenseInfoEventList.stream()
                .filter(licenseInfoEvent -> licenseInfoEvent.getSequenceNumber() == finalMaximumSequenceNumber)
                .forEach(licenseInfoEvent -> licenseInfoEvent.setLatestLicenseInfoEvent(true));
        return( al);
    }


    @Override
    public String getDBColumnByProperty(String property) {
        // Only these two properties map to columns, qualified with the LIE alias used in
        // getCollection's query; any other name throws IllegalArgumentException.
        if (property.equals("APPLICATIONSERVER_ID")) return "LIE.APPLICATIONSERVER_ID";
        if (property.equals("LICENSEINFO_ID")) return "LIE.LICENSEINFO_ID";
        throw new IllegalArgumentException("Wrong column property " + property);
    }
}
