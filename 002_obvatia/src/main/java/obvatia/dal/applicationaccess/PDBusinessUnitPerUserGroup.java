/*
 * Stores and queries the links between user groups and business units in the
 * BUSINESSUNITSPERUSERGROUP table, where each row is keyed by the pair of user group ID and
 * business unit ID. The constructor gives the insert, update and delete SQL to the PDPOChild base
 * class, whose protected create, store and remove overrides bind parameters in the order each of
 * those strings expects, with the user group passed as parentID. Each public query method takes
 * the connection from Transaction, runs one prepared statement and closes the result set and
 * statement in a finally block, leaving the connection open. SQL errors go to
 * ExceptionHandlerServer.handle, after which a method that returns normally gives a fallback value
 * such as null, false, -1 or the rows gathered so far.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data provider class implementation for business unit per user group business relations.
 */
@Repository
public class PDBusinessUnitPerUserGroup extends PDPOChild<BusinessUnitPerUserGroup>
                 implements IPDBusinessUnitPerUserGroup {

    /**
     * Columns come back as business unit, user group, system user, timestamp; loadAll reads
     * positions 1, 3 and 4 only, since the user group is already known from the parentID it binds.
     */
    private static final String loadAll =
        "select businessunit_id , usergroup_id, "
        + "systemuser_id, timestamp "
        + " from businessunitsperusergroup where usergroup_id = ? ";

    /**
     * Constructs  a <code>PDBusinessUnitPerUserGroup</code> object.
     */
    public PDBusinessUnitPerUserGroup() {
        // Parameter order differs per statement: insert binds user group, business unit, user,
        // time; update binds user and time first and then the key as business unit, user group;
        // delete binds user group, then business unit.
        super("insert into BUSINESSUNITSPERUSERGROUP (usergroup_id, businessunit_id, systemuser_id, timestamp) "
              + "values (?, ?, ?, ?) ",
              "update BUSINESSUNITSPERUSERGROUP set systemuser_id = ?, timestamp = ? "
              + "  where  businessunit_id = ? and usergroup_id = ? ",
              "delete from BUSINESSUNITSPERUSERGROUP where USERGROUP_ID=? and BUSINESSUNIT_ID=? ");
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#loadAll(long)
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        try {
            // Only one parameter, the user group ID, so this returns every business unit linked to
            // that group.
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            ArrayList objectList = new ArrayList();
            while (rs.next()) {
                // Column 1, the business unit ID, becomes the object's ID; system user and
                // timestamp are set after genericLoadInfo, so the values from this row are the
                // ones the object keeps.
                BusinessUnitPerUserGroup buPerUG = new BusinessUnitPerUserGroup(rs.getLong(1));
                genericLoadInfo(buPerUG, BusinessUnit.class);
                buPerUG.setSystemUserID(rs.getLong(3));
                buPerUG.setTimestamp(rs.getTimestamp(4));
                objectList.add(buPerUG);
                }
            // A group with no links yields an empty list, not null; null comes back only through
            // the SQLException path.
            return objectList;
            }
        catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return null;
            }
        finally {
            try {
                // The result set goes through DbUtils while the statement is closed directly; a
                // close failure is passed to the handler and does not replace the return value.
                DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                    }
                }
            catch (SQLException sqle) {
                ExceptionHandlerServer.handle(sqle);
                }
            }
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#load(obvatia.bl.applicationaccess.BusinessUnitPerUserGroup)
     */
    @Override
    public void load(BusinessUnitPerUserGroup obj) throws ServerArchipelException {
        BusinessUnitPerUserGroup buPerUG = (BusinessUnitPerUserGroup)obj;
        try {
            // Refills the given object in place through genericLoadInfo with BusinessUnit.class;
            // any exception, not just SQL ones, is handed to the handler and nothing is returned.
            genericLoadInfo(buPerUG, BusinessUnit.class);
            }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            }
        }

    /* (non-Javadoc)
     * @see obvatia.dal.PDPOChild#create(java.sql.PreparedStatement, long, obvatia.bl.PersistentObject, long)
     */
    @Override
    protected long create(PreparedStatement stmt, long parentID, BusinessUnitPerUserGroup po,
                                    long sysUserID) throws java.sql.SQLException { 
        BusinessUnitPerUserGroup buPerUG = (BusinessUnitPerUserGroup)po;
        // The timestamp is the server clock at the moment of the insert, not a value carried on
        // the object.
        Timestamp sysDate = new Timestamp(System.currentTimeMillis());
        stmt.setLong(1, parentID);
        // The business unit ID is the object's own ID, so the method returns that same ID instead
        // of a generated key; inserting the same pair twice depends on the table's constraints.
        stmt.setLong(2, buPerUG.getID());
        stmt.setLong(3, sysUserID);
        stmt.setTimestamp(4, sysDate);
        stmt.execute();
        return buPerUG.getID();
        }

    /* (non-Javadoc)
     * @see obvatia.dal.PDPOChild#store(java.sql.PreparedStatement, long, obvatia.bl.PersistentObject, long)
     */
    @Override
    protected void store(PreparedStatement stmt, long parentID, BusinessUnitPerUserGroup po,
                                    long sysUserID) throws java.sql.SQLException { 
        BusinessUnitPerUserGroup buPerUG = (BusinessUnitPerUserGroup)po;
        // Only system user and timestamp change; the business unit and user group pair in the
        // WHERE clause picks the row and is never updated.
        stmt.setLong(1, sysUserID);
        stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setLong(3, buPerUG.getID());
        stmt.setLong(4, parentID);
        int rows = stmt.executeUpdate();
        // A pair with no row raises an SQLException whose vendor code is NO_DATA_FOUND, so a
        // missing link surfaces as an SQL error to the base class.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }

    /* (non-Javadoc)
     * @see obvatia.dal.PDPOChild#getErrorMessage(PersistentObject)
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        BusinessUnitPerUserGroup buPerUG = (BusinessUnitPerUserGroup)po;
        // The text is the bundle entry for key BusinessUnitUserGroup, a space, then the object's
        // code, for example entry text T and code BU01 give "T BU01".
        return getResourceBundle().getString("BusinessUnitUserGroup") + " " + buPerUG.getCode();
        }

    /* (non-Javadoc)
     * @see obvatia.dal.PDPOChild#getParentID(PersistentObject)
     */
    @Override
    protected long getParentID(PersistentObject po) {
        BusinessUnitPerUserGroup buPerUG = (BusinessUnitPerUserGroup)po;
        // Returns -1 for any object passed in.
        return -1L;
        }

    /* (non-Javadoc)
     * @see obvatia.dal.PDPOChild#remove(PreparedStatement, long, obvatia.bl.PersistentObject)
     */
    @Override
    protected void remove(PreparedStatement stmt, long parentID,
                                     BusinessUnitPerUserGroup po) throws SQLException {
        // Binds user group first, then business unit, matching the delete string; deleting nothing
        // throws NO_DATA_FOUND just as store does for updates.
        stmt.setLong(1, parentID);
        stmt.setLong(2, po.getID());
        int result = stmt.executeUpdate();
        if (result < 1) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#removeBusinessUnitPerUserGroup(long, long)
     */
    @Override
    public void removeBusinessUnitPerUserGroup(long parentID, long buID) throws ServerArchipelException {
        // Deletes by plain IDs without an object, binding parentID then buID in the same order as
        // remove.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, parentID);
            stmt.setLong(2, buID);
            int result = stmt.executeUpdate();
            if (result < 1) {
                // This exception is thrown inside the try, so the catch below takes it and hands
                // it to the handler along with any real SQL failure.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
                }
            }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            }
        finally {
            try {
                DbUtils.close(stmt);
                }
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                }
            }        
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#getAllBusinessUnitIdsForUserGroup(long)
     */
    @Override
    public ArrayList<Long> getAllBusinessUnitIdsForUserGroup(long userGroupId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The list is created before the try, so after a failed read the caller receives whatever
        // IDs were added before the error.
        ArrayList<Long> ret = new ArrayList<Long>();
        try {
            String sqlStatement =
                "select B.BUSINESSUNIT_ID" 
                + " from BUSINESSUNITSPERUSERGROUP B" 
                + " where B.USERGROUP_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, userGroupId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                ret.add(rs.getLong(1));
                }
            }
        catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            }
        finally {
            // Unlike the other close blocks, this call has no try around it.
            DbUtils.close(rs, stmt);
            }
        return ret;
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#isExistingRecord(long, long)
     */
    @Override
    public boolean isExistingRecord(long buID, long userGroupID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoad = null;
        ResultSet rs = null;
        try {
            // Filters on both key columns, so at most the one link for this pair is relevant.
            stmtLoad = con.prepareStatement("select businessunit_id from businessunitsperusergroup where " +
                                            "\tbusinessunit_id = ? and usergroup_id = ? ");
            stmtLoad.setLong(1, buID);
            stmtLoad.setLong(2, userGroupID);
            rs = stmtLoad.executeQuery();

            // Only whether a row exists matters; the returned column value is never read.
            if (rs.next()) {
                return true;
                }
            else {
                return false;
                }
            }
        catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return false;
            }
        finally {
            try {
                DbUtils.close(rs);
                if (stmtLoad != null) {
                    stmtLoad.close();
                    }
                }
            catch (SQLException sqle) {
                ExceptionHandlerServer.handle(sqle);
                }
            }
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#getNrOfBUPerUserGroup(long)
     */
    @Override
    public int getNrOfBUPerUserGroup(long userGroupID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Joining usergroup means links for a group ID absent from that table count as zero; a
        // group with three linked units gives 3.
        String sqlStatement =
            "select count(b.businessunit_id)  from businessunitsperusergroup b, usergroup u " +
            " where u.usergroup_id = ?" +
            " and  b.usergroup_id = u.usergroup_id ";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, userGroupID);

            rs = stmt.executeQuery();
            // A count without GROUP BY always returns one row, so this branch runs whenever the
            // query succeeds.
            if (rs.next())	{
                int count = rs.getInt(1);
                return count;
                }
            }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            }
        finally {
            try {
                DbUtils.close(rs, stmt);
                }
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                }
            }
        // Reached only after an error has been handled, so -1 marks failure rather than an empty
        // group.
        return -1;
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#existsBusinessUnitDefinedForUserGroup(long, java.lang.String)
     */
    @Override
    public boolean existsBusinessUnitDefinedForUserGroup(long userGroupID, String buCode)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Matches by business unit code rather than ID, so the caller can check a unit it knows
        // only by code.
        String sqlStatement =
            " SELECT COUNT(1) "
            + " FROM BUSINESSUNITSPERUSERGROUP BUPUG, BUSINESSUNIT BU "
            + " WHERE BUPUG.USERGROUP_ID = ? "
            + " AND BU.CODE = ? "
            + " AND BUPUG.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID ";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, userGroupID);
            stmt.setString(2, buCode);

            rs = stmt.executeQuery();
            if (rs.next())	{
                int no = rs.getInt(1);
                // Any non-zero count, for example 2 rows sharing the code, gives true.
                return (no!=0);
                }
            }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            }
        finally {
            DbUtils.close(rs, stmt);
            }
        return false;
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#existsBusinessUnitDefinedForUserGroupAndPlant(long, long)
     */
    @Override
    public boolean existsBusinessUnitDefinedForUserGroupAndPlant(long userGroupID, long plantID) throws 
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // The subquery collects codes of units on the plant, so a link counts if its unit shares a
        // code with any unit there, even when the linked unit has another plant ID.
        String sqlStatement =
            "SELECT COUNT(1) "
            + "  FROM BUSINESSUNITSPERUSERGROUP BUPUG, BUSINESSUNIT BU "
            + " WHERE BUPUG.USERGROUP_ID = ? "
            + "   AND BU.CODE IN "
            + "       (SELECT BU2.CODE FROM BUSINESSUNIT BU2 WHERE BU2.PLANT_ID = ?) "
            + "   AND BUPUG.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID ";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, userGroupID);
            stmt.setLong(2, plantID);

            rs = stmt.executeQuery();
            if (rs.next())	{
                int no = rs.getInt(1);
                return (no!=0);
                }
            }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            }
        finally {
            DbUtils.close(rs, stmt);
            }
        return false;
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#getFirstBusinessUnitForSystemUser(long)
     */
    @Override
    public BusinessUnit getFirstBusinessUnitForSystemUser(long sysUserID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();
    
            // Follows system user to user group, then to linked units, ordered by code ascending,
            // so the first row is the lowest code in the database's sort order.
            String sqlStatement =
                  " select B.BUSINESSUNIT_ID, B.CODE, B.DESCRIPTION \n"
                + " from BUSINESSUNIT B, BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S \n"
                + " where S.SYSTEMUSER_ID = ? \n"
                + "       and S.USERGROUP_ID = BB.USERGROUP_ID \n"
                + "       and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID \n"
                + " order by B.CODE ASC ";
    
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sysUserID);

            rs = stmt.executeQuery();
            if (rs.next())	{
                // Only ID, code and description are filled; other fields keep their defaults.
                BusinessUnit bu = new BusinessUnit();
                bu.setID(rs.getLong(1));
                bu.setCode(rs.getString(2));
                bu.setDescription(rs.getString(3));
                return bu;
                }
            // A user whose group has no linked units gets null, the same value as after a handled
            // error.
            return null;
            }
        catch (Exception e) {
            // Unlike the other methods, the handler also receives the name from the session's user
            // profile.
            ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
            return null;
            }
        finally {
            DbUtils.close(rs, stmt);
            }
        }

    /* (non-Javadoc)
     * @see obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup#isBusinessUnitDefinedForUser(long, long)
     */
    @Override
    public boolean isBusinessUnitDefinedForUser(long userID, long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Counts links between the user's own group and the given unit, so access comes only
        // through the user group.
        String sqlStatement =
            "select count(1) \n" +
            "  from BUSINESSUNITSPERUSERGROUP BUPUG, SYSTEMUSER SU \n" +
            " where BUPUG.USERGROUP_ID = SU.USERGROUP_ID \n" +
            "   and SU.SYSTEMUSER_ID = ? \n" +
            "   and BUPUG.BUSINESSUNIT_ID = ? ";


        try {
            stmt = con.prepareStatement(sqlStatement);
            // The running index keeps the bind order user, then business unit, matching the
            // placeholders.
            int index = 1;
            stmt.setLong(index++, userID);
            stmt.setLong(index++, buID);

            rs = stmt.executeQuery();
            if (rs.next())	{
                // Any count above zero means the unit is defined for the user; a user with no
                // group row counts zero.
                return (rs.getInt(1) > 0);
                }
            }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            }
        finally {
            DbUtils.close(rs, stmt);
            }
        return false;
        }
    }
