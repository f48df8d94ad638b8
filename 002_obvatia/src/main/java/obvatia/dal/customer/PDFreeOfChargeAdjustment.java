/*
 * Stores and queries free-of-charge adjustment rows in the FREEOFCHARGEADJUSTMENT table, where
 * each row belongs to one product-list-per-distribution-point parent. It also computes quantity
 * sums over those rows. The constructor hands the insert, update and delete SQL to the PDPOChild
 * base, and create and store both go through createOrStore, which binds parameters in the column
 * order of those strings. The query methods use the connection from Transaction and pass failures
 * to ExceptionHandlerServer; if the handler returns, they fall through to their default result.
 * actionsAfterCreateFromDialog uses the type value (1 to 4) to choose which follow-up rows to
 * create, reduce, delete or re-date.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
import java.util.Hashtable;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. It is typed on FreeOfChargeAdjustment through PDPOChild,
 * so the base class's create, store and delete work on this entity.
 */
@Repository
public final class PDFreeOfChargeAdjustment extends PDPOChild<FreeOfChargeAdjustment> implements IPDFreeOfChargeAdjustment {

    /**
     * Built once when the class loads. load() reads its eleven columns by position: ID, parent,
     * date, quantity, remark, user, timestamp, type, expiration, renew flag and autoprocessed.
     */
    private final static String LOAD = getSQLSelectOneRecord();
    
    public PDFreeOfChargeAdjustment() {
        // The insert lists the ID first and then ten data columns. The update sets the same ten
        // data columns and puts the ID in its where clause. createOrStore depends on both of these
        // orders.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /**
     * Loads all adjustments of one parent using the seven-column getSQLSelectAll query, so type,
     * expiration date, renew flag and autoprocessed are not set here. Returns null if a failure
     * happens before the list is created and the handler returns.
     */
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;

        ResultSet rs = null;
        ArrayList al = null;
        try {
            stmtLoadAll = con.prepareStatement(getSQLSelectAll());
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1, the ID, has already been read. index is pre-incremented, so the first
                // read below is column 2, the parent ID.
                int index = 1;
                FreeOfChargeAdjustment fca = new FreeOfChargeAdjustment(id);
                // The parent is a new ProductListPerDistributionPoint that carries only its ID; it
                // is not a loaded object.
                fca.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(
                        rs.getLong(++index))); 
                fca.setAdjustmentDate(rs.getDate(++index));
                fca.setQuantity(rs.getInt(++index));
                fca.setRemark(rs.getString(++index));
                fca.setSystemUserID(rs.getLong(++index));
                fca.setTimestamp(rs.getTimestamp(++index));

                al.add(fca);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // A failure while closing is also passed to the handler rather than thrown out of the
            // finally block.
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) stmtLoadAll.close();
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        return al;
    }
    
    /**
     * Fills the given object in place from LOAD, using its ID. If no row is found, an SQLException
     * with the NO_DATA_FOUND vendor code is raised and goes to the handler like any other failure.
     */
    public void load(FreeOfChargeAdjustment po) throws ServerArchipelException {
        int index = 1;
        FreeOfChargeAdjustment fca = po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(1, fca.getID());
            ++index;
            rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException("", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            // The ID is already known, so reading starts at column 2 and steps through LOAD's
            // column order with a post-increment.
            index=2;
            fca.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(
                    rs.getLong(index++))); 
            fca.setAdjustmentDate(rs.getDate(index++));
            fca.setQuantity(rs.getInt(index++));
            fca.setRemark(rs.getString(index++));
            fca.setSystemUserID(rs.getLong(index++)); // SYSTEMUSER_ID
            fca.setTimestamp(rs.getTimestamp(index++)); // TIMESTAMP
            fca.setAdjustmentType(rs.getInt(index++)); // ADJUSTMENTTYPE
            fca.setExpirationDate(rs.getDate(index++)); // EXPIRATIONDATE
            fca.setRenewOnExpirationDate(rs.getInt(index++)); // RENEWONEXPIRATIONDATE
            fca.setAutoProcessed(rs.getInt(index++)); // AUTOPROCESSED

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Binds one adjustment to a statement prepared from the constructor's insert or update SQL,
     * runs it, and returns the new ID (0 for an update). Example for an insert: ID at 1, parent at
     * 2, and so on up to autoprocessed at 11. For an update: parent at 1, up to autoprocessed at
     * 10, and the ID at 11 for the where clause.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po,
                              long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        FreeOfChargeAdjustment fca = (FreeOfChargeAdjustment) po;
        int rows;
        int index = 1;
        if (createOperation) {
            try {
                // Any failure to get the next ID is replaced by an SQLException that carries only
                // a localized message.
                id = getTableNextID(Transaction.getConnection(), "FREEOFCHARGEADJUSTMENT");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is set on the object before binding, so the caller's object holds the new
            // key.
            fca.setID(id);
            stmt.setLong(1, fca.getID()); // FREEOFCHARGEADJUSTMENT_ID
            // For an insert, this moves past the ID slot so the data columns start at 2. For an
            // update, index stays at 1.
            ++index;
        } 
        // The parent comes from the parentID argument, not from the object's own parent reference.
        stmt.setLong(index++, parentID); // PRODUCTLISTPERDISTRIBPOINT_ID
        stmt.setDate(index++, fca.getAdjustmentDate()); // ADJUSTMENTDATE
        stmt.setInt(index++, fca.getQuantity()); // QUANTITY
        stmt.setString(index++, fca.getRemark()); // REMARK
        // The user comes from the argument and the timestamp from the current clock, so every
        // insert or update refreshes both audit columns.
        stmt.setLong(index++, sysUserID); // SYSTEMUSER_ID
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); // TIMESTAMP
        stmt.setInt(index++, fca.getAdjustmentType()); // ADJUSTMENTTYPE
        stmt.setDate(index++, fca.getExpirationDate()); // EXPIRATIONDATE
        stmt.setInt(index++, fca.getRenewOnExpirationDate()); // RENEWONEXPIRATIONDATE
        stmt.setInt(index++, fca.getAutoProcessed()); // AUTOPROCESSED

        if (!createOperation)
            stmt.setLong(index++, po.getID());

        rows = stmt.executeUpdate();
        // An update that touches zero rows means the ID is no longer in the table, which is
        // reported as NO_DATA_FOUND. Inserts are not checked this way.
        if (!createOperation && rows == 0)
            throw new SQLException("", "",
                    ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }
    
    /**
     * Selects ten columns, without autoprocessed, and orders them by adjustment date. A WHERE
     * clause is added only when the criteria produce one. Variables are bound only in that case,
     * so the placeholders and the bindings come from the same criteria.
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = "select FREEOFCHARGEADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY, REMARK" +
                                  ", ADJUSTMENTTYPE, EXPIRATIONDATE, RENEWONEXPIRATIONDATE, SYSTEMUSER_ID, TIMESTAMP " +
                                  "from FREEOFCHARGEADJUSTMENT ";

            // A null result means no restriction, so every row is returned.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
            }

            sqlStatement = sqlStatement.concat(" ORDER BY ADJUSTMENTDATE ");

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) doBindVariables(stmt, sc);

            rs = stmt.executeQuery();

            // The driver's fetch size is only a starting capacity; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());
            FreeOfChargeAdjustment fca = null;
            int idx = 1;

            while (rs.next()) {
                // Reset for each row. The order below (type, expiration, renew, then user and
                // timestamp) follows this select, not the one used by loadAll.
                idx = 1;
                fca = new FreeOfChargeAdjustment(rs.getLong(idx++));
                fca.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(rs.getLong(idx++)));
                fca.setAdjustmentDate(rs.getDate(idx++));
                fca.setQuantity(rs.getInt(idx++));
                fca.setRemark(rs.getString(idx++));
                fca.setAdjustmentType(rs.getInt(idx++));
                fca.setExpirationDate(rs.getDate(idx++));
                fca.setRenewOnExpirationDate(rs.getInt(idx++));
                fca.setSystemUserID(rs.getLong(idx++));
                fca.setTimestamp(rs.getTimestamp(idx++));
                al.add(fca);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }
    
    public long create(PreparedStatement stmt, long parentID, FreeOfChargeAdjustment po, long sysUserID)
            throws SQLException {
        // Inserts through createOrStore and returns the generated ID.
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    public void store(PreparedStatement stmt, long parentID, FreeOfChargeAdjustment po, long sysUserID)
            throws SQLException {
        // Updates the row with the object's ID. If no row matches, an SQLException with
        // NO_DATA_FOUND propagates to the caller.
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * Gives the base class the parent ID, or -1 when the adjustment has no parent reference.
     */
    public long getParentID(PersistentObject po) {
        FreeOfChargeAdjustment fca = ((FreeOfChargeAdjustment) po);
        if (fca.getProductListPerDistributionPoint() != null)
            return fca.getProductListPerDistributionPoint().getID();
        else
            return -1;
    }
    
    public String getErrorMessage(PersistentObject po) {
        FreeOfChargeAdjustment fca = (FreeOfChargeAdjustment) po;
        // Text for error messages, with a fixed message when the object is null.
        return (fca == null) ? "FreeOfChargeAdjustment is null!" : fca.toString();
    }
    
    private static String getSQLSelectAll() {
        // Seven columns, limited to one parent.
        return "select FREEOFCHARGEADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY, REMARK" +
                "        , SYSTEMUSER_ID, TIMESTAMP " +
                "from FREEOFCHARGEADJUSTMENT " +
                "where PRODUCTLISTPERDISTRIBPOINT_ID = ? ";
    }

    private static String getSQLSelectOneRecord() {
        return "select FREEOFCHARGEADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY, REMARK" +
                "        , SYSTEMUSER_ID, TIMESTAMP, ADJUSTMENTTYPE, EXPIRATIONDATE, RENEWONEXPIRATIONDATE, AUTOPROCESSED " +
                "from FREEOFCHARGEADJUSTMENT where FREEOFCHARGEADJUSTMENT_ID = ? ";
    }

    private static String getSQLInsert() {
        // getParams(11) provides the values part for the eleven listed columns.
        return "insert into FREEOFCHARGEADJUSTMENT " +
                "      (FREEOFCHARGEADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY, REMARK " +
                "      , SYSTEMUSER_ID, TIMESTAMP, ADJUSTMENTTYPE, EXPIRATIONDATE, RENEWONEXPIRATIONDATE, AUTOPROCESSED) values ( "
                + getParams(11) + " )";
    }

    private static String getSQLUpdate() {
        // Ten SET columns followed by the ID, the order createOrStore binds for an update.
        return "update FREEOFCHARGEADJUSTMENT set PRODUCTLISTPERDISTRIBPOINT_ID = ?, ADJUSTMENTDATE = ?, QUANTITY = ?, REMARK = ? " +
                "   , SYSTEMUSER_ID = ?, TIMESTAMP = ?, ADJUSTMENTTYPE = ?, EXPIRATIONDATE = ?, RENEWONEXPIRATIONDATE = ?, AUTOPROCESSED = ? " +
                "where FREEOFCHARGEADJUSTMENT_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from FREEOFCHARGEADJUSTMENT where FREEOFCHARGEADJUSTMENT_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Reads the audit columns of one row and locks it with FOR UPDATE until the transaction
        // ends.
        return "select SYSTEMUSER_ID, TIMESTAMP from FREEOFCHARGEADJUSTMENT where FREEOFCHARGEADJUSTMENT_ID = ? for update ";
    }
    
    /**
     * Maps a selection property name to its column for criteria where clauses. The match is exact
     * and case-sensitive. Only two names are known, and any other name throws
     * IllegalArgumentException.
     */
    public String getDBColumnByProperty(String property) {
        if (property.equals("PRODUCTLISTPERDISTRIBUTIONPOINT"))
            return "PRODUCTLISTPERDISTRIBPOINT_ID";
        else if (property.equals("ADJUSTMENTDATE"))
            return "ADJUSTMENTDATE";
        else
            throw new IllegalArgumentException("Wrong property : " + property);
    }
    
    /**
     * Uses the transaction connection. Returns 0 if a failure reaches the handler and the handler
     * returns.
     */
    public int getFreeOfChargeAmountPerPLPDip(long plpdpID) throws ServerArchipelException {
        Connection conn = null;
        try {
            conn = Transaction.getConnection();
            return getFreeOfChargeAmountPerPLPDip(conn, plpdpID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return 0;
    }
    
    /**
     * Sums the quantities of all the parent's adjustments dated up to now, regardless of type or
     * expiration. SUM over no rows is SQL NULL, which getInt reads as 0. Example: +10 earlier, -4
     * earlier and +5 dated tomorrow sum to 6. Only the result set and statement are closed; the
     * connection belongs to the caller.
     */
    public int getFreeOfChargeAmountPerPLPDip(Connection conn, long plpdpID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int freeOfChargeAmount = 0;

        try {
            String sqlStatement = "select sum(QUANTITY) "
                    + "from FREEOFCHARGEADJUSTMENT "
                    + "where PRODUCTLISTPERDISTRIBPOINT_ID = ? "
                    + "and ADJUSTMENTDATE <= ? ";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, plpdpID);
            // The current instant as a java.sql.Date, compared with ADJUSTMENTDATE.
            stmt.setDate(2, new Date(System.currentTimeMillis()));
            rs = stmt.executeQuery();
            if (rs.next())
                freeOfChargeAmount = rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return freeOfChargeAmount;
    }
    
    /**
     * Runs a statement prepared by the caller, which stays open and belongs to that caller. The
     * SQL must take the end date first and the parent ID second, and return the quantity in column
     * 1 and the date in column 2.
     */
    public java.util.Hashtable loadAllFreeOfChargeAdjustmentsPerWeeks(PreparedStatement stmt, long plpdpID, java.sql.Date startDate, 
                    java.sql.Date endDate) throws ServerArchipelException {

        ResultSet rs = null;
        Hashtable freeOfChargeQtyPerWeek = null;
        int freeOfChargeAmount = 0;
        int week = -1, year = -1;
        int index = 1;
        java.sql.Date date = null;
        try {
            freeOfChargeQtyPerWeek = new Hashtable();

            stmt.setDate(index++, endDate);
            stmt.setLong(index++, plpdpID);
            rs = stmt.executeQuery();
            // running total of the quantity, keyed by adjustment date
            while (rs.next()) {
                freeOfChargeAmount += rs.getInt(1);
                date = rs.getDate(2);
                freeOfChargeQtyPerWeek.put(date, freeOfChargeAmount);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }

        return freeOfChargeQtyPerWeek;
    }
    
    /**
     * Returns the expiration date of the latest type 1 or 4 adjustment dated on or before
     * beforeDate for this parent, or null if there is none. The descending order makes the first
     * row the latest one.
     */
    public Date getExpirationDateOfReferenceContract(Date beforeDate, long plpdID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        Date adjustmentDateOfReferenceContract = null;
        try {
            String sqlStatement = "select EXPIRATIONDATE "
                    + "from FREEOFCHARGEADJUSTMENT "
                    + "where ADJUSTMENTTYPE in (1,4) "
                    + "and ADJUSTMENTDATE <= ? "
                    + "and PRODUCTLISTPERDISTRIBPOINT_ID = ? "
                    + "order by ADJUSTMENTDATE desc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, beforeDate);
            stmt.setLong(2, plpdID);
            rs = stmt.executeQuery();
            if (rs.next())
                adjustmentDateOfReferenceContract = rs.getDate(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return adjustmentDateOfReferenceContract;

    }
    
    /**
     * Finds an adjustment of the given type for this parent other than fcaID, filling in only its
     * ID and date. There is no ORDER BY, so when several rows match, which one comes first is up
     * to the database.
     */
    public FreeOfChargeAdjustment getFreeOfChargeAdjustment(int adjustmentType, long plpdID, long fcaID) 
                   throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        FreeOfChargeAdjustment foca = null;
        try {
            String sqlStatement = "select FREEOFCHARGEADJUSTMENT_ID, ADJUSTMENTDATE "
                    + "from FREEOFCHARGEADJUSTMENT "
                    + "where ADJUSTMENTTYPE = ? "
                    + "and PRODUCTLISTPERDISTRIBPOINT_ID = ? "
                    + "and FREEOFCHARGEADJUSTMENT_ID <> ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, adjustmentType);
            stmt.setLong(2, plpdID);
            stmt.setLong(3, fcaID);
            
            rs = stmt.executeQuery();
            if (rs.next()) {
                foca = new FreeOfChargeAdjustment(rs.getLong(1));
                foca.setAdjustmentDate(rs.getDate(2));
            }
                
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return foca;
    }
    
    /**
     * Returns the ID and quantity of the first matching row, or null.
     */
    public FreeOfChargeAdjustment getFOCA(Date adjustmentDate, int adjustmentType, long plpdID, boolean dateEqual) 
                throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        FreeOfChargeAdjustment foca = null;
        try {
            // The type filter is included only when adjustmentType > 0, so -1 matches any type.
            // dateEqual chooses between = and strictly after. Example: (d, -1, p, true) gives
            // "ADJUSTMENTDATE = ? and PRODUCTLISTPERDISTRIBPOINT_ID = ?".
            String sqlStatement = "select FREEOFCHARGEADJUSTMENT_ID, QUANTITY "
                    + "from FREEOFCHARGEADJUSTMENT "
                    + "where " + (adjustmentType > 0 ? " ADJUSTMENTTYPE = ? and " : "")
                    + (dateEqual ? " ADJUSTMENTDATE = ? " : " ADJUSTMENTDATE > ? ")
                    + "and PRODUCTLISTPERDISTRIBPOINT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Binding follows the same condition as the SQL text, which keeps the placeholder
            // positions aligned.
            if (adjustmentType > 0)
                stmt.setInt(index++, adjustmentType);
            stmt.setDate(index++, adjustmentDate);
            stmt.setLong(index++, plpdID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                foca = new FreeOfChargeAdjustment(rs.getLong(1));
                foca.setQuantity(rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return foca;
    }
    
    /**
     * True when a type 1 or 4 adjustment for this parent starts strictly before the date and
     * expires strictly after it, so both ends are excluded. The finally block still closes
     * resources after the early return.
     */
    public boolean existsFreeOfChargeAdjustmentType1or4(Date adjustmentDate, long plpdID) 
                throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        try {
            String sqlStatement = "select FREEOFCHARGEADJUSTMENT_ID "
                    + "from FREEOFCHARGEADJUSTMENT "
                    + "where ADJUSTMENTTYPE in (1,4) "
                    + "and ADJUSTMENTDATE < ? "
                    + " and ? < EXPIRATIONDATE" 
                    + " and PRODUCTLISTPERDISTRIBPOINT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, adjustmentDate);
            stmt.setDate(2, adjustmentDate);
            stmt.setLong(3, plpdID);
            rs = stmt.executeQuery();
            if (rs.next())
                return true;
            else
                return false;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return false;
    }
    
    
    /**
     * Runs follow-up work after a dialog creates an adjustment, based on its type. Types other
     * than 1 to 4 do nothing.
     */
    public void actionsAfterCreateFromDialog(FreeOfChargeAdjustment fca) throws ServerArchipelException {
        if (fca.getAdjustmentType() == 1 || fca.getAdjustmentType() == 4) {
            // Adds a closing type-3 row on the expiration date, unless some row already exists on
            // that date.
            createType3(fca);
        } else if (fca.getAdjustmentType() == 2) {
            
            // Looks for the type-3 row on this adjustment's expiration date, which is where
            // createType3 places it.
            FreeOfChargeAdjustment fcaType3 = getFOCA(fca.getExpirationDate(), 3, 
                                                    fca.getProductListPerDistributionPoint().getID(), true);
            if (fcaType3 == null) {
                fcaType3 = createType3(fca);
            }
            // The type-3 row's quantity drops by this row's quantity. Example: -20 with a type-2
            // quantity of 5 is written as -25.
            updateQuantity(fcaType3, -fca.getQuantity());
        } else if (fca.getAdjustmentType() == 3) { 
            // The cut-off for deletion is this row's expiration date, not its adjustment date.
            deleteFutureAdjustments(fca);
            int qtyForEndType = getSumQuantityPerDip(fca.getProductListPerDistributionPoint().getID(), fca.getAdjustmentDate());
            // Example: if the adjustments in effect on this row's date sum to 12, this row is
            // stored with -12 and marked as autoprocessed.
            fca.setQuantity(-qtyForEndType);
            fca.setAutoProcessed(1);
            store(fca);
            // Runs after store, so the stored row is also included in the re-dating at this row's
            // expiration date.
            resetExpirationDate(fca);
        }
    }
    
    /**
     * Deletes every adjustment of the parent, of any type, dated strictly after the given row's
     * expiration date. Rows dated on that exact day are kept.
     */
    public void deleteFutureAdjustments(FreeOfChargeAdjustment fca) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        String sqlString = "delete from FREEOFCHARGEADJUSTMENT "
                + "where ADJUSTMENTDATE > ? "
                + "and PRODUCTLISTPERDISTRIBPOINT_ID = ?";
        try {
            stmt = con.prepareStatement(sqlString);
            int index = 1;
            stmt.setDate(index++, fca.getExpirationDate());
            stmt.setLong(index++, fca.getProductListPerDistributionPoint().getID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Every adjustment of the parent that starts on or before the cut-off (this row's expiration
     * date) and expires after it is cut back to expire at the cut-off. It is also marked
     * autoprocessed and stamped with the session user and the time. Example: with the cut-off at
     * day 60, a row running from day 0 to day 365 becomes day 0 to day 60.
     */
    public void resetExpirationDate(FreeOfChargeAdjustment fca) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        String sqlString = "update FREEOFCHARGEADJUSTMENT "
                + "  set EXPIRATIONDATE = ?, AUTOPROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + "where ADJUSTMENTDATE <= ? "
                + "  and EXPIRATIONDATE > ? "
                + "  and PRODUCTLISTPERDISTRIBPOINT_ID = ?";
        try {
            stmt = con.prepareStatement(sqlString);
            int index = 1;
            stmt.setDate(index++, fca.getExpirationDate());
            stmt.setInt(index++, 1);
            // The session user, not the argument-based user that createOrStore writes.
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setDate(index++, fca.getExpirationDate());
            stmt.setDate(index++, fca.getExpirationDate());
            stmt.setLong(index++, fca.getProductListPerDistributionPoint().getID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Returns null without creating anything if any row, of any type, already exists on the
     * expiration date.
     */
    public FreeOfChargeAdjustment createType3(FreeOfChargeAdjustment fca) throws ServerArchipelException {
        if (getFOCA(fca.getExpirationDate(), -1, fca.getProductListPerDistributionPoint().getID(), true) != null)
            return null;
        // Sums the rows dated on or after this adjustment's date that expire exactly on the same
        // expiration date. Example: +10 and +5 give a closing row of -15.
        int qty = getSumQuantityInPeriod(fca.getProductListPerDistributionPoint().getID(), 
                            fca.getAdjustmentDate(), fca.getExpirationDate(), false);
        FreeOfChargeAdjustment fcaClose = new FreeOfChargeAdjustment();
        fcaClose.setProductListPerDistributionPoint(fca.getProductListPerDistributionPoint());
        fcaClose.setAdjustmentDate(fca.getExpirationDate());
        fcaClose.setQuantity(qty * -1);
        fcaClose.setAdjustmentType(3);
        fcaClose.setExpirationDate(fca.getExpirationDate());
        fcaClose.setRenewOnExpirationDate(fca.getRenewOnExpirationDate());
        fcaClose.setAutoProcessed(fca.getAutoProcessed());
        // Stored through the base class create, then returned with the values that were written.
        create(fcaClose);
        return fcaClose;
    }
    
    /**
     * Makes a type-4 renewal that starts the day after the expiration date E, expires one year
     * after E, and copies the quantity and remark, with the renew flag set to 1. Returns null if
     * any row already exists on E+1.
     */
    public FreeOfChargeAdjustment createType4(FreeOfChargeAdjustment fca) throws ServerArchipelException {
        if (getFOCA(ABSUtil.getDatePlusDays(fca.getExpirationDate(), 1), -1, fca.getProductListPerDistributionPoint().getID(), true) != null)
            return null;
        FreeOfChargeAdjustment fcaNew = new FreeOfChargeAdjustment();
        fcaNew.setProductListPerDistributionPoint(fca.getProductListPerDistributionPoint());
        fcaNew.setAdjustmentDate(ABSUtil.getDatePlusDays(fca.getExpirationDate(), 1));
        fcaNew.setQuantity(fca.getQuantity());
        fcaNew.setRemark(fca.getRemark());
        fcaNew.setAdjustmentType(4);
        fcaNew.setExpirationDate(ABSUtil.getDatePlusYears(fca.getExpirationDate(), 1));
        fcaNew.setRenewOnExpirationDate(1);
        create(fcaNew);
        return fcaNew;
    }
    
    /**
     * Adds the delta to the quantity held in the passed object, not to a value re-read from the
     * table, then writes it with the audit columns by ID. The object itself is left unchanged.
     */
    public void updateQuantity(FreeOfChargeAdjustment fca, int qty) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        String sqlString = "update FREEOFCHARGEADJUSTMENT set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FREEOFCHARGEADJUSTMENT_ID = ?";
        try {
            stmt = con.prepareStatement(sqlString);
            int index = 1;
            stmt.setInt(index++, (fca.getQuantity() + qty));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, fca.getID());
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Sums the adjustments in effect on the date: dated on or before it and expiring strictly
     * after it. A NULL expiration fails the comparison and is left out. Example: 10 expiring at
     * d+5 and 3 expiring exactly at d give 10. If no rows match, the result is 0.
     */
    public int getSumQuantityPerDip(long plpdpID, Date adjustmentDate) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int freeOfChargeAmount = 0;
        Connection conn = Transaction.getConnection();

        try {
            String sqlStatement = "select sum(QUANTITY) "
                    + "from FREEOFCHARGEADJUSTMENT "
                    + "where PRODUCTLISTPERDISTRIBPOINT_ID = ? "
                    + "and ADJUSTMENTDATE <= ? " // the adjustment date
                    + "and ? < EXPIRATIONDATE"; // the adjustment date
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, plpdpID);
            stmt.setDate(2, adjustmentDate);
            stmt.setDate(3, adjustmentDate);
            rs = stmt.executeQuery();
            if (rs.next())
                freeOfChargeAmount = rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return freeOfChargeAmount;
    }
    
    /**
     * Returns the latest type 1 or 4 adjustment that covers the reference date, where start ≤ date
     * < expiration. The returned object holds only the two dates and no ID. Returns null if there
     * is none.
     */
    public FreeOfChargeAdjustment getMostRecentFOCA(Date referenceDate, long plpdID)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection con = Transaction.getConnection();
        FreeOfChargeAdjustment foca = null;
        try {
            String sqlStatement = "select ADJUSTMENTDATE, EXPIRATIONDATE "
                    + "from FREEOFCHARGEADJUSTMENT "
                    + "where ADJUSTMENTTYPE in (1,4) "
                    + "and ADJUSTMENTDATE <= ? "
                    + "and ? < EXPIRATIONDATE "
                    + "and PRODUCTLISTPERDISTRIBPOINT_ID = ? "
                    + "order by ADJUSTMENTDATE desc";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, referenceDate);
            stmt.setDate(2, referenceDate);
            stmt.setLong(3, plpdID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                foca = new FreeOfChargeAdjustment();
                foca.setAdjustmentDate(rs.getDate(1));
                foca.setExpirationDate(rs.getDate(2));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return foca;
    }
    
   
    /**
     * Selects unprocessed adjustments (AUTOPROCESSED 0, type > 0) expiring on or before
     * renewalDate for one plant, reached through the customer's default business unit. The
     * customer, department and point must be active, and the parent must have frequency value 2
     * and a positive period. Rows are ordered by customer number, parent and adjustment date.
     */
    public List<FreeOfChargeAdjustment> collectDataForProcess(long plantID, Date renewalDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<FreeOfChargeAdjustment> list = new ArrayList<FreeOfChargeAdjustment>();
        try {
            String sqlStatement = "select FOCA.FREEOFCHARGEADJUSTMENT_ID, C.CUSTOMERNUMBER, D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER," +
                                 " PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, " +
                                 "       (select P.CODE from PRODUCT P where P.PRODUCT_ID = PLPD.PRODUCT_ID)," +
                                 "       (select SZ.CODE from SIZEDEFINITION SZ where SZ.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID), " +
                                 "\t\t\t\tFOCA.ADJUSTMENTDATE, FOCA.QUANTITY," +
                                 "       FOCA.REMARK, FOCA.EXPIRATIONDATE, FOCA.ADJUSTMENTTYPE, FOCA.RENEWONEXPIRATIONDATE " +
                                 " from PRODUCTLISTPERDISTRIBPOINT PLPD," +
                                 "       DISTRIBUTIONPOINT          DP," +
                                 "       DEPARTMENT                 D," +
                                 "       CUSTOMER                   C," +
                                 "       BUSINESSUNIT               BU," +
                                 "       FREEOFCHARGEADJUSTMENT     FOCA" +
                                 " where PLPD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID" + 
                                 "   and DP.DEPARTMENT_ID = D.DEPARTMENT_ID" +
                                 " and D.CUSTOMER_ID = C.CUSTOMER_ID" +
                                 " and C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID" + 
                                 "   and FOCA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID" + 
                                 "   and BU.PLANT_ID = ?" +
                                 "   and C.DATEINACTIVE > sysdate and D.ACTIVE = 'Y' and DP.ACTIVE = 'Y'" + 
                                 "   and PLPD.FREEQTYFREQUENCY = 2" +
                                 " and PLPD.FREEQTYPERIOD > 0 and FOCA.ADJUSTMENTTYPE > 0" +
                                 "   and FOCA.AUTOPROCESSED = 0" +
                                 " and FOCA.EXPIRATIONDATE <= ? " +
                                 "order by C.CUSTOMERNUMBER, PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, " +
                                 "FOCA.ADJUSTMENTDATE";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            stmt.setDate(2, renewalDate);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Reset for each row. The thirteen columns are read in the order of the select.
                int index = 1;
                FreeOfChargeAdjustment foca = new FreeOfChargeAdjustment(rs.getLong(index++));
                Customer customer = new Customer();
                Department dep = new Department();
                DistributionPoint dip = new DistributionPoint();
                customer.setNumber(rs.getLong(index++));
                dep.setNumber(rs.getLong(index++));
                dip.setDistributionPointNumber(rs.getLong(index++));
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(index++));
                Product product = new Product();
                SizeDefinition sizeDefinition = new SizeDefinition();
                product.setCode(rs.getString(index++));
                sizeDefinition.setCode(rs.getString(index++));
                
                // Builds a minimal object graph from adjustment to parent to distribution point to
                // department to customer, holding only numbers and codes. The business unit and
                // the audit columns are not loaded.
                plpdp.setProduct(product);
                plpdp.setSizeDefinition(sizeDefinition);
                dep.setCustomer(customer);
                dip.setDepartment(dep);
                plpdp.setDistributionPoint(dip);
                foca.setProductListPerDistributionPoint(plpdp);
                foca.setAdjustmentDate(rs.getDate(index++));
                foca.setQuantity(rs.getInt(index++));
                foca.setRemark(rs.getString(index++));
                foca.setExpirationDate(rs.getDate(index++));
                foca.setAdjustmentType(rs.getInt(index++));
                foca.setRenewOnExpirationDate(rs.getInt(index++));
                list.add(foca);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }
    
    /**
     * Sums the quantities of the parent's rows dated on or after adjustmentDate whose expiration
     * equals expirationDate exactly. onlyRenew adds a renew flag = 1 condition. Example: +10
     * (renew 1) and +5 (renew 0) give 15, or 10 with onlyRenew. If nothing matches, the result is
     * 0.
     */
    public int getSumQuantityInPeriod(long plpdpID, Date adjustmentDate, Date expirationDate, boolean onlyRenew) 
                       throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int freeOfChargeAmount = 0;
        Connection conn = Transaction.getConnection();

        try {
            String sqlStatement = "select sum(QUANTITY) "
                    + "from FREEOFCHARGEADJUSTMENT "
                    + "where PRODUCTLISTPERDISTRIBPOINT_ID = ? "
                    + "and ADJUSTMENTDATE >= ? " 
                    + "and ? = EXPIRATIONDATE"
                    + (onlyRenew ? " and RENEWONEXPIRATIONDATE = 1" : ""); 
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, plpdpID);
            stmt.setDate(2, adjustmentDate);
            stmt.setDate(3, expirationDate);
            rs = stmt.executeQuery();
            if (rs.next())
                freeOfChargeAmount = rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return freeOfChargeAmount;
    }
    
}
