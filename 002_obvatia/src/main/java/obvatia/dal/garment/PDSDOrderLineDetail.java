/*
 * Maps SDOrderLineDetail objects to rows of the SDORDERLINEDETAIL table with plain JDBC on the
 * connection held by Transaction. The constructor gives the inherited statement fields their SQL.
 * loadInfo, create and store then read or bind statements prepared from that SQL, all relying on
 * one fixed column order: ID, work order line, customer link, customer-owned flag, ordered,
 * cancelled, origin, prewash, user, timestamp. getCollection runs the select-all query plus
 * criteria, and the remaining methods issue their own SQL for duplicate checks, counts and bulk
 * cancellation updates. createSDOrderLineForPOLineDetail combines the duplicate check with create.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.SDOrderLineDetail;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSDOrderLineDetail extends PersistenceDelegate<SDOrderLineDetail> implements IPDSDOrderLineDetail {

    /**
     * The SQL put into these inherited fields fixes the column and placeholder positions that
     * getCollection, loadInfo and createOrStore count against, so a column added here must be
     * added at the same position in those methods.
     */
    public PDSDOrderLineDetail () {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Joins the criteria SQL from getSQLWhere to the select-all query, binds its variables and
     * builds one object per row. The statement and result set are closed here, but the connection
     * belongs to Transaction and stays open. If ExceptionHandlerServer.handle returns after an
     * error, the list returned may be partly filled or null.
     */
    @Override
    public ArrayList<SDOrderLineDetail> getCollection (final SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SDOrderLineDetail> al = null;

        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // The select-all query ends in where 0=0, so criteria can always be joined with AND;
            // with no criteria nothing is bound.
            if ( sqlWhere != null ) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            if ( sqlWhere != null ) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list grows as rows are added.
            al = new ArrayList<SDOrderLineDetail>(rs.getFetchSize());
            while ( rs.next() ) {
                long id = rs.getLong(1);
                // Column 1 is the ID read just above, so the field reads start at column 2.
                int index = 1;
                index++;

                SDOrderLineDetail sdorderlinedetail = new SDOrderLineDetail(id);

                // WORKORDERLINE_ID
                sdorderlinedetail.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));

                // CUSTOMER_LINK_ID
                long customerLinkID = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing customer link
                // from a link with ID 0.
                if (rs.wasNull())
                    sdorderlinedetail.setCustomerLink(null);
                else
                    sdorderlinedetail.setCustomerLink(new CustomerLink(customerLinkID));

                // CUSTOMEROWNED
                sdorderlinedetail.setCustomerOwned("Y".equals(rs.getString(index++)));

                // QUANTITYORDERED
                sdorderlinedetail.setQuantityOrdered(rs.getInt(index++));

                // QUANTITYCANCELLED
                sdorderlinedetail.setQuantityCancelled(rs.getInt(index++));

                // ORIGIN
                sdorderlinedetail.setOrigin(rs.getInt(index++));

                // PREWASH
                sdorderlinedetail.setPrewash(rs.getInt(index++));

                // Columns 9 and 10 hold the user and time of the last write, which createOrStore
                // refreshes on both create and store.
                sdorderlinedetail.setSystemUserID(rs.getLong(index++));
                sdorderlinedetail.setTimestamp(rs.getTimestamp(index++));

                al.add(sdorderlinedetail);
            }
        } catch ( Exception e ) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch ( Exception e ) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }

    /**
     * Binds the object's ID to the one placeholder of the LOAD query and copies the row into that
     * same object, starting at column 2. A missing row raises an SQLException carrying
     * ExceptionHandlerServer.NO_DATA_FOUND. The customer-owned flag is true only for the value Y,
     * so NULL or any other stored value reads as false.
     */
    @Override
    public void loadInfo (PreparedStatement stmt, final SDOrderLineDetail sdorderlinedetail) throws Exception {
        int index = 1;
        ResultSet rs = null;

        try {
            //
            // Set values for the prepared statement and execute the sql query.
            //
            stmt.setLong(1, sdorderlinedetail.getID());
            rs = stmt.executeQuery();

            //
            // Get result set.
            //
            if ( ! rs.next() )
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            //
            // Set attribute values.
            //
            index = 2;

            // WORKORDERLINE_ID
            sdorderlinedetail.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));

            // CUSTOMER_LINK_ID
            long customerLinkID = rs.getLong(index++);
            // Same NULL test as in getCollection: without wasNull an absent link would turn into a
            // CustomerLink with ID 0.
            if (rs.wasNull())
                sdorderlinedetail.setCustomerLink(null);
            else
                sdorderlinedetail.setCustomerLink(new CustomerLink(customerLinkID));

            // CUSTOMEROWNED
            sdorderlinedetail.setCustomerOwned("Y".equals(rs.getString(index++)));

            // QUANTITYORDERED
            sdorderlinedetail.setQuantityOrdered(rs.getInt(index++));

            // QUANTITYCANCELLED
            sdorderlinedetail.setQuantityCancelled(rs.getInt(index++));

            // ORIGIN
            sdorderlinedetail.setOrigin(rs.getInt(index++));

            // PREWASH
            sdorderlinedetail.setPrewash(rs.getInt(index++));

            sdorderlinedetail.setSystemUserID(rs.getLong(index++));
            sdorderlinedetail.setTimestamp(rs.getTimestamp(index++));
        } finally {
            // Only the result set is closed, since the statement was passed in by the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * Binds every placeholder of either the INSERT or the UPDATE, which hold the same columns at
     * different positions. On create the new ID takes position 1 and the columns run from 2 to 10.
     * On store the columns run from 1 to 9 and the ID goes to position 10 for the where clause.
     * Returns the new ID on create and 0 on store.
     */
    public long createOrStore (PreparedStatement stmt, final SDOrderLineDetail sdorderlinedetail, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;

        if (createOperation) {
            //
            // On create operations we must to get the next ID for the new record.
            //
            try {
                // Any failure here is replaced by an SQLException with the resource bundle's
                // message, and the original exception is not attached to it.
                id = getTableNextID(Transaction.getConnection(), "SDORDERLINEDETAIL");
            } catch (Exception ex) {
                //
                // Set predefined exception here.
                //
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            //
            // Store calculated nextID in the object to fill up the where clause.
            //
            sdorderlinedetail.setID(id);

            //
            // On Create operation we must set the id as the first binding variable.
            //
            stmt.setLong(1, sdorderlinedetail.getID());
            // Shifts the column bindings by one, so WORKORDERLINE_ID lands at 2 and TIMESTAMP at
            // 10, matching the INSERT column list.
            index++;
        }

        //
        // Set attribute values for the prepared statement
        //

        //
        // WORKORDERLINE_ID
        //
        stmt.setLong(index++, sdorderlinedetail.getWorkOrderLine().getID());

        //
        // CUSTOMER_LINK_ID
        //
        if (sdorderlinedetail.getCustomerLink() == null) {
            // The absent link is written as SQL NULL, which loadInfo and getCollection read back
            // as a null CustomerLink.
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sdorderlinedetail.getCustomerLink().getID());
        }

        //
        // CUSTOMEROWNED
        //
        stmt.setString(index++, sdorderlinedetail.isCustomerOwned() ? "Y" : "N");

        //
        // QUANTITYORDERED
        //
        stmt.setInt(index++, sdorderlinedetail.getQuantityOrdered());

        //
        // QUANTITYCANCELLED
        //
        stmt.setInt(index++, sdorderlinedetail.getQuantityCancelled());

        //
        // ORIGIN
        //
        stmt.setInt(index++, sdorderlinedetail.getOrigin());

        //
        // PREWASH
        //
        stmt.setInt(index++, sdorderlinedetail.getPrewash());

        //
        // SYSTEMUSER_ID & TIMESTAMP
        //
        stmt.setLong(index++, sysUserID);
        // The timestamp comes from the server clock at write time, so the timestamp held in the
        // object is not what gets written.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        //
        // Add ID to values if store operation.
        //
        if ( ! createOperation ) {
            // On store index has reached 10 here, the where-clause placeholder. If that ID matches
            // no row, executeUpdate returns 0 and NO_DATA_FOUND is thrown; on create the row count
            // is not checked.
            stmt.setLong(index++, sdorderlinedetail.getID());
        }

        //
        // Store the record in the data base
        //
        int rows = stmt.executeUpdate();

        //
        // Check if nothing was stored in the data base.
        //
        if ( ! createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        //
        // Return ID of stored object.
        //
        return id;
    }

    /**
     * Passing true makes createOrStore draw a new ID and put it into the object before binding.
     */
    @Override
    public long create (PreparedStatement stmt, final SDOrderLineDetail sdorderlinedetail, long sysUserID) throws Exception {
        return createOrStore (stmt, sdorderlinedetail, sysUserID, true);
    }

    /**
     * Passing false binds the object's existing ID into the where clause; the 0 that createOrStore
     * returns for store is dropped.
     */
    @Override
    public void store (PreparedStatement stmt, final SDOrderLineDetail sdorderlinedetail, long sysUserID) throws Exception {
        createOrStore (stmt, sdorderlinedetail, sysUserID, false);
    }

    /**
     * Selects every row, and getCollection reads these columns by position in this order.
     */
    private static String getSQLSelectAll() {
        return " select SDORDERLINEDETAIL_ID, WORKORDERLINE_ID, CUSTOMER_LINK_ID, CUSTOMEROWNED, QUANTITYORDERED, QUANTITYCANCELLED, ORIGIN, PREWASH, SYSTEMUSER_ID, TIMESTAMP "
            + " from SDORDERLINEDETAIL "
            + " where 0=0"
            ;
    }

    /**
     * Same columns as the select-all query, limited to the one ID that loadInfo binds at position
     * 1.
     */
    private static String getSQLSelectOneRecord() {
        return " select SDORDERLINEDETAIL_ID, WORKORDERLINE_ID, CUSTOMER_LINK_ID, CUSTOMEROWNED, QUANTITYORDERED, QUANTITYCANCELLED, ORIGIN, PREWASH, SYSTEMUSER_ID, TIMESTAMP "
            + " from SDORDERLINEDETAIL "
            + " where SDORDERLINEDETAIL_ID = ? "
            ;
    }

    /**
     * Ten columns and ten placeholders, in the order createOrStore binds them on create.
     */
    private static String getSQLInsert() {
        return " insert into SDORDERLINEDETAIL "
            + " (SDORDERLINEDETAIL_ID, WORKORDERLINE_ID, CUSTOMER_LINK_ID, CUSTOMEROWNED, QUANTITYORDERED, QUANTITYCANCELLED, ORIGIN, PREWASH, SYSTEMUSER_ID, TIMESTAMP ) "
            + " values ( " + getParams(10) + " )"
            ;
    }

    /**
     * The key is the last placeholder, which is why createOrStore binds the ID only after the nine
     * column values on store.
     */
    private static String getSQLUpdate() {
        return " update SDORDERLINEDETAIL "
            + " set "
            + " WORKORDERLINE_ID = ?, CUSTOMER_LINK_ID = ?, CUSTOMEROWNED = ?, QUANTITYORDERED = ?, QUANTITYCANCELLED = ?, ORIGIN = ?, PREWASH = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
            + " where SDORDERLINEDETAIL_ID = ? "
            ;
    }

    private static String getSQLDelete() {
        return " delete from SDORDERLINEDETAIL where SDORDERLINEDETAIL_ID = ? ";
    }

    /**
     * Reads the user and timestamp of the last write and locks the row with for update, so the
     * lock is held until the surrounding transaction ends.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP from SDORDERLINEDETAIL where SDORDERLINEDETAIL_ID = ? for update ";
    }

    /**
     * Builds a new detail for the work order line from the purchase order line detail's values. It
     * is created only when existsSDODetails finds no row with the same line, customer link,
     * ownership, origin and prewash; quantities are not part of that test. The object is returned
     * either way, so when a match exists the caller gets an object that was not written.
     */
    @Override
    public SDOrderLineDetail createSDOrderLineForPOLineDetail (long wolID, PurchaseOrderLineDetail pold) throws ServerArchipelException {
        SDOrderLineDetail sdOrderLineDetail = new SDOrderLineDetail();
        sdOrderLineDetail.setWorkOrderLine(new WorkOrderLine(wolID));
        sdOrderLineDetail.setCustomerLink(pold.getCustomerLink());
        sdOrderLineDetail.setCustomerOwned(pold.isCustomerOwned());
        sdOrderLineDetail.setQuantityOrdered(pold.getQuantityOrdered());
        sdOrderLineDetail.setQuantityCancelled(pold.getQuantityCancelled());
        sdOrderLineDetail.setOrigin(pold.getOrigin());
        sdOrderLineDetail.setPrewash(pold.getPrewash());

        //
        // check for similar records are not on DB
        //
        if ( !this.existsSDODetails(wolID, pold))
            this.create(sdOrderLineDetail);

        return sdOrderLineDetail;
    }

    /**
     * Counts the rows for the work order line and reports true only for two or more; for example,
     * a count of 1 gives false. If ExceptionHandlerServer.handle returns after an error, false is
     * returned too.
     */
    @Override
    public boolean existsMultipleSDODetails(long wolID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement
                 = " select count(1) \n"
                 + "  from SDORDERLINEDETAIL SDOD \n"
                 + " where SDOD.WORKORDERLINE_ID = ? \n"
                 ;

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wolID);
            rs = stmt.executeQuery();

            if ( !rs.next() )
                return false;
            else
                return rs.getInt(1) > 1;
        } catch ( Exception e ) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Counts rows that match the purchase order line detail on line, customer link, ownership
     * flag, origin and prewash, and reports true for one or more.
     */
    @Override
    public boolean existsSDODetails(long wolID, 
                                    PurchaseOrderLineDetail pold) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // In SQL a NULL column never equals a bound value, so a missing customer link needs
            // the is null form, which has no placeholder.
            String sqlStatement
                 = " select count(1)\n"
                 + "  from SDORDERLINEDETAIL SDOD\n"
                 + " where SDOD.WORKORDERLINE_ID = ? \n"
                 + ((pold.getCustomerLink() != null) ? "   and SDOD.CUSTOMER_LINK_ID = ? \n" : "and SDOD.CUSTOMER_LINK_ID is null \n ")
                 + "   and SDOD.CUSTOMEROWNED = ? \n"
                 + "   and SDOD.ORIGIN = ? \n"
                 + "   and SDOD.PREWASH = ? \n"
                 ;

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, wolID);

            // Binding follows the SQL. With a link there are five placeholders: line, link, flag,
            // origin and prewash at 1 to 5. Without a link the flag moves to 2 and prewash to 4.
            if (pold.getCustomerLink() != null)
                stmt.setLong(idx++, pold.getCustomerLink().getID());

            stmt.setString(idx++, pold.isCustomerOwned() ? "Y" : "N");
            stmt.setInt(idx++, pold.getOrigin());
            stmt.setInt(idx++, pold.getPrewash());

            rs = stmt.executeQuery();

            if ( !rs.next() )
                return false;
            else
                return rs.getInt(1) > 0;
        } catch ( Exception e ) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Adds quantity to QUANTITYCANCELLED on every row of the work order line, not just one. Each
     * row is stamped with the current time and the session user's ID rather than a passed-in user.
     * A negative quantity lowers the total.
     */
    @Override
    public void updateCancelledQuantity(long workOrderLineID, int quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        int index = 1;
        try {
            String sqlStatement
                 = "UPDATE SDORDERLINEDETAIL \n"
                 + "   SET QUANTITYCANCELLED = QUANTITYCANCELLED + ?, \n"
                 + "       TIMESTAMP      = ?, \n"
                 + "       SYSTEMUSER_ID  = ? \n"
                 + " WHERE WORKORDERLINE_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setInt(index++, quantity);
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, workOrderLineID);

            // No row count is checked, so a line with no details changes nothing and raises
            // nothing.
            stmt.execute();
        } catch ( Exception e ) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
