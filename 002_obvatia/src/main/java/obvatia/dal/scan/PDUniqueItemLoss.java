/*
 * Maps UNIQUEITEMLOSS rows to UniqueItemLoss objects and back over JDBC, and runs the queries and
 * updates used when losses are invoiced, credited and scanned back in. The instance initializer
 * fills the inherited SQL strings. loadInfo, create and store each receive a prepared statement
 * and bind it in the column order of those strings, through readDataIntoObject and createOrStore,
 * so that order is kept in one place. The other methods build their own SQL and take the
 * connection from Transaction.getConnection(). They close only their statements and result sets,
 * and pass any exception to ExceptionHandlerServer.handle. The two return-date updates touch only
 * rows whose returned date still equals ABSUtil.getABSMaxDate().
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.scan.LossPeriods;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.rest.LostAndFoundDTO;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean; the inherited SQL fields are filled by the instance
 * initializer that follows.
 */
@Repository
public final class PDUniqueItemLoss extends PersistenceDelegate<UniqueItemLoss> implements IPDUniqueItemLoss {

    {
        // TABLE_FIELDS fixes the column order that every other string and readDataIntoObject
        // depend on: the ID first, then thirteen data columns ending with SYSTEMUSER_ID and
        // TIMESTAMP. It must be assigned before CREATE and LOAD, which concatenate it.
        TABLE_FIELDS
            = "UNIQUEITEMLOSS_ID, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, "
            + "DISTRIBUTIONPOINT_LINK_ID, LOSSSTATUS, LOSSPERIODS_ID, OUTSCANDATE, "
            + "RETURNEDDATE, LOSSINVOICEHEADER_ID, LOSSAMOUNT, CREDITINVOICEHEADER_ID, "
            + "CREDITAMOUNT, SYSTEMUSER_ID, TIMESTAMP";
        // STORE binds the thirteen data columns as parameters 1 to 13 and the row ID as parameter
        // 14; createOrStore follows that order when createOperation is false.
        STORE
            = " update UNIQUEITEMLOSS "
            + " set "
            + " UNIQUEITEM_LINK_ID = ?, CUSTOMER_LINK_ID = ?, DISTRIBUTIONPOINT_LINK_ID = ?, LOSSSTATUS = ?, LOSSPERIODS_ID = ? "
            + "     , OUTSCANDATE = ?, RETURNEDDATE = ?, LOSSINVOICEHEADER_ID = ?, LOSSAMOUNT = ?, CREDITINVOICEHEADER_ID = ?, CREDITAMOUNT = ? "
            + "     , SYSTEMUSER_ID = ?, TIMESTAMP = ? "
            + " where UNIQUEITEMLOSS_ID = ? ";
        REMOVE
            = " delete from UNIQUEITEMLOSS where UNIQUEITEMLOSS_ID = ? ";
        // The count 14 given to getParams must equal the number of names in TABLE_FIELDS;
        // createOrStore binds the new ID as parameter 1 and the data columns as 2 to 14.
        CREATE
            = " insert into UNIQUEITEMLOSS (" + TABLE_FIELDS + ") values ( " + getParams(14) + " )";
        // LOAD returns the ID in column 1, which is why loadInfo starts reading at column 2.
        LOAD
            = " select " + TABLE_FIELDS
            + " from UNIQUEITEMLOSS where UNIQUEITEMLOSS_ID = ? ";
    }

    /**
     * Reads the audit columns of one row by ID and, through FOR UPDATE, locks that row until the
     * current database transaction ends.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP"
                + " from UNIQUEITEMLOSS where UNIQUEITEMLOSS_ID = ? for update ";
    }

    /**
     * Copies the thirteen data columns, starting at idx, into po in TABLE_FIELDS order and returns
     * the next unread column index; callers read the ID themselves first. With idx 2, columns 2 to
     * 14 are consumed and 15 is returned. The invoice header columns are checked with wasNull
     * because getLong yields 0 for SQL NULL, so a missing header becomes null rather than an
     * InvoiceHeader with ID 0. The other numeric columns are not checked, so a NULL there is read
     * as 0.
     */
    @Override
    public int readDataIntoObject(final ResultSet rs, final UniqueItemLoss po, final int idx) throws SQLException {
        int index       = idx;
        long invoiceHeaderId;
        UniqueItemLoss uniqueitemloss = po;
        uniqueitemloss.setUniqueItemLink(new UniqueItemLink(rs.getLong(index++)));
        uniqueitemloss.setCustomerLink(new CustomerLink(rs.getLong(index++)));
        uniqueitemloss.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
        uniqueitemloss.setLossStatus(rs.getInt(index++));
        uniqueitemloss.setLossPeriods(new LossPeriods(rs.getLong(index++)));
        uniqueitemloss.setOutscanDate(rs.getDate(index++));
        uniqueitemloss.setReturnedDate(rs.getDate(index++));
        invoiceHeaderId = rs.getLong(index++);
        if (rs.wasNull()) {
            uniqueitemloss.setLossInvoiceHeader(null);
        } else {
            uniqueitemloss.setLossInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
        }
        uniqueitemloss.setLossAmount(rs.getDouble(index++));
        invoiceHeaderId = rs.getLong(index++);
        if (rs.wasNull()) {
            uniqueitemloss.setCreditInvoiceHeader(null);
        } else {
            uniqueitemloss.setCreditInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
        }
        uniqueitemloss.setCreditAmount(rs.getDouble(index++));
        uniqueitemloss.setSystemUserID(rs.getLong(index++));
        uniqueitemloss.setTimestamp(rs.getTimestamp(index++));

        return index;
    }

    /**
     * Returns the rows matching sc, each read as ID plus the data columns. The condition from
     * getSQLWhere is appended and bound only when it is non-null; otherwise every row of the table
     * is returned.
     */
    @Override
    public ArrayList<UniqueItemLoss> getCollection(final SelectionCriteria sc) throws ServerArchipelException {

        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<UniqueItemLoss> al = null;

        try {

            // The always-true 0 = 0 lets the optional condition be appended with a plain AND.
            String sqlStatement = " select " + getTableFields("UIL") + "  from UNIQUEITEMLOSS UIL "
                + " where 0 = 0 ";

            final String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            // getFetchSize only sets the initial capacity; the list still grows to hold every row.
            al = new ArrayList<>(rs.getFetchSize());
            int index;
            while (rs.next()) {
                index       = 1;
                // Column 1 is the ID; readDataIntoObject then continues from column 2.
                final UniqueItemLoss uniqueitemloss = new UniqueItemLoss(rs.getLong(index++));
                index = readDataIntoObject(rs, uniqueitemloss, index);
                al.add(uniqueitemloss);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed here; the connection comes from
            // Transaction and is not closed by this method.
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }

        return al;
    }

    /**
     * Binds po's ID to the LOAD statement and fills po from the single row. When no row exists, an
     * SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND as its error code is thrown and
     * po's fields are left as they were.
     */
    @Override
    public void loadInfo(final PreparedStatement stmt, final UniqueItemLoss po) throws Exception {
        int index       = 1;
        UniqueItemLoss uniqueitemloss = po;
        ResultSet rs = null;
        try {
            stmt.setLong(1, uniqueitemloss.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                index       = readDataIntoObject(rs, uniqueitemloss, 2);
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Shared binder for CREATE and STORE, which list the same thirteen data columns but put the ID
     * at opposite ends. On create the next ID comes from getTableNextID, is written back into po
     * and bound as parameter 1, so the data start at 2. On store the data start at 1 and the ID
     * goes last, at 14. For example, on store SYSTEMUSER_ID is parameter 12, TIMESTAMP 13 and the
     * ID 14. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(final PreparedStatement stmt, final PersistentObject po,
                              final long sysUserID, final boolean createOperation) throws Exception {
        long id = 0L;
        int index       = 1;
        final UniqueItemLoss uniqueitemloss = (UniqueItemLoss) po;
        if (createOperation) {
            try {
                // Any failure here surfaces as an SQLException with the msgFail_to_get_nextID text
                // from the resource bundle; po keeps its old ID in that case, because setID runs
                // afterwards.
                id = getTableNextID(Transaction.getConnection(), "UNIQUEITEMLOSS");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            uniqueitemloss.setID(id);
            stmt.setLong(1, uniqueitemloss.getID());
            index++;
        }
        // The four link objects are dereferenced, so each must be non-null; only the two invoice
        // headers have a null branch.
        stmt.setLong(index++, uniqueitemloss.getUniqueItemLink().getID());
        stmt.setLong(index++, uniqueitemloss.getCustomerLink().getID());
        stmt.setLong(index++, uniqueitemloss.getDistributionPointLink().getID());
        stmt.setInt(index++, uniqueitemloss.getLossStatus());
        stmt.setLong(index++, uniqueitemloss.getLossPeriods().getID());
        stmt.setDate(index++, uniqueitemloss.getOutscanDate());
        stmt.setDate(index++, uniqueitemloss.getReturnedDate());
        // A missing header is bound as SQL NULL rather than 0, matching the wasNull check in
        // readDataIntoObject.
        if (uniqueitemloss.getLossInvoiceHeader() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, uniqueitemloss.getLossInvoiceHeader().getID());
        }
        stmt.setDouble(index++, uniqueitemloss.getLossAmount());
        if (uniqueitemloss.getCreditInvoiceHeader() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, uniqueitemloss.getCreditInvoiceHeader().getID());
        }
        stmt.setDouble(index++, uniqueitemloss.getCreditAmount());
        // The audit columns ignore what po holds: the user is the sysUserID argument and the
        // timestamp is the current time, and po's own timestamp is not refreshed by this call.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row means the ID was not found and is reported as
        // NO_DATA_FOUND; the row count of an insert is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        } else {
            return id;
        }
    }

    /**
     * Inserts po under a fresh ID, which is also set on po, and returns that ID.
     */
    @Override
    public long create(final PreparedStatement stmt, final UniqueItemLoss po, final long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(final PreparedStatement stmt, final UniqueItemLoss po, final long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Records a return for the loss rows of the given unique item whose status is at most 1 and
     * whose returned date still equals ABSUtil.getABSMaxDate(). Rows that already carry another
     * returned date, or have a higher status, are left alone, so repeating the call for the same
     * item changes nothing more. Zero matching rows is not treated as an error.
     */
    @Override
    public void updateReturnedDateForInscan(final long uniqueItemId, final Date returnedDate) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement =
                " UPDATE uniqueitemloss uil"
                + "   SET uil.returneddate = ?, uil.systemuser_id = ?, uil.timestamp = ?"
                + "   WHERE uil.uniqueitem_link_id = ?"
                + "         AND uil.lossstatus <= ?"
                + "         AND uil.returneddate = ? "
                               ;
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setDate(idx++, returnedDate);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, uniqueItemId);
            // The status bound is compared with <=, so statuses up to and including 1 qualify.
            stmt.setInt(idx++, 1);
            stmt.setDate(idx++, ABSUtil.getABSMaxDate());

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Collects what is still to be invoiced for one customer in two queries: losses without a loss
     * invoice and credits without a credit invoice. The result is null when neither query returns
     * a row, and each key is present only when its query returned at least one row, so callers
     * must handle a null map and a missing key. Joins with the distribution point and unique item
     * tables add the cost center and business unit IDs.
     */
    @Override
    public HashMap getUniqueItemLossToInvoice(final long customerID, final Date startDate, final Date endDate, final int lossForPoolMethod)
    throws ServerArchipelException {
        HashMap uiLossCredit = null;
        ArrayList uiLoss = null;
        ArrayList uiCredit = null;
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueItemLoss uil = null;

        try {
            // lossForPoolMethod 1 selects losses by the end date of their loss period, between
            // startDate and endDate, and adds that end date as column 7. Any other value selects
            // by the day of the loss charge date up to endDate and leaves startDate unbound.
            String sqlStatement =
                "select uil.uniqueitemloss_id, uil.uniqueitem_link_id, uil.customer_link_id, "
                + "uil.lossstatus,  uil.lossamount, dpl.costcenter_id, "
                + (lossForPoolMethod == 1 ? "lp.enddate," : "")
                + " ui.businessunit_id, uil.returneddate "
                + "from uniqueitemloss uil, distributionpoint dpl, uniqueitem ui"
                + (lossForPoolMethod == 1 ? ", invoicefrequencylossperiod lp " : "")
                + " where uil.customer_link_id = ? and uil.lossstatus = ? and uil.lossinvoiceheader_id is null"
                + (lossForPoolMethod == 1 ?
                   " and uil.invoicefrequencylossperiod_id = lp.invoicefrequencylossperiod_id and lp.enddate >= ? and lp.enddate <= ? " :
                   " and trunc(uil.losschargedate) <= trunc(?)")
                + " and uil.distributionpoint_link_id = dpl.distributionpoint_id "
                + " and ui.uniqueitem_id = uil.uniqueitem_link_id"
                ;
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, customerID);
            // Only losses with status 0 are picked up; setLinesInvoiced later sets the status of
            // invoiced losses to 1.
            stmt.setInt(idx++, 0);
            if (lossForPoolMethod == 1) {
                stmt.setDate(idx++, startDate);
            }
            // endDate is parameter 4 with the period join and parameter 3 without it, matching the
            // placeholders added above.
            stmt.setDate(idx++, endDate);
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (uiLossCredit == null) {
                    uiLossCredit = new HashMap();
                }
                if (uiLoss == null) {
                    uiLoss = new ArrayList();
                    // key 37: losses to invoice
                    uiLossCredit.put(37, uiLoss);
                }
                idx = 1;
                uil = new UniqueItemLoss(rs.getLong(idx++));
                uil.setUniqueItemLink(new UniqueItemLink(rs.getLong(idx++)));
                uil.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
                uil.setLossStatus(rs.getInt(idx++));
                uil.setLossAmount(rs.getDouble(idx++));
                uil.setCostCenterID(rs.getLong(idx++));
                // Only the period end date is known here
                if (lossForPoolMethod == 1) {
                    uil.setLossPeriods(new LossPeriods(-1L));
                    uil.getLossPeriods().setPeriodEndDate(rs.getDate(idx++));
                }
                // The optional column shifts the rest: with lossForPoolMethod 1 the business unit
                // is column 8 and the returned date column 9, otherwise they are 7 and 8.
                uil.setProcessBuID(rs.getLong(idx++));
                uil.setReturnedDate(rs.getDate(idx++));

                // contains uses UniqueItemLoss.equals, so a row equal to one already collected is
                // not added twice.
                if (!uiLoss.contains(uil)) {
                    uiLoss.add(uil);
                }
            }
            // The first result set and statement are closed before the variables are reused; the
            // finally block closes only the second pair.
            rs.close();
            stmt.close();

            // Credits cover statuses from 2 upward except 5, with no credit invoice yet and a
            // returned date on or before endDate; startDate and lossForPoolMethod play no part in
            // this query.
            sqlStatement =
                " select uil.uniqueitemloss_id, uil.uniqueitem_link_id, uil.customer_link_id, "
                + "uil.lossstatus, uil.creditamount, dpl.costcenter_id, ui.businessunit_id "
                + " from uniqueitemloss uil, distributionpoint dpl, uniqueitem ui"
                + " where uil.customer_link_id = ? and uil.lossstatus >= 2 and uil.lossstatus <> 5 "
                + "and uil.creditinvoiceheader_id is null and uil.returneddate <= ? "
                + "and uil.distributionpoint_link_id = dpl.distributionpoint_id "
                + " and ui.uniqueitem_id = uil.uniqueitem_link_id";
            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, customerID);
            stmt.setDate(idx++, endDate);
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (uiLossCredit == null) {
                    uiLossCredit = new HashMap();
                }
                if (uiCredit == null) {
                    uiCredit = new ArrayList();
                    // key 38: credits to invoice
                    uiLossCredit.put(38, uiCredit);
                }
                // Read by fixed positions 1 to 7 because this query has no optional column; unlike
                // the loss list, no duplicate check is made.
                uil = new UniqueItemLoss(rs.getLong(1));
                uil.setUniqueItemLink(new UniqueItemLink(rs.getLong(2)));
                uil.setCustomerLink(new CustomerLink(rs.getLong(3)));
                uil.setLossStatus(rs.getInt(4));
                uil.setCreditAmount(rs.getDouble(5));
                uil.setCostCenterID(rs.getLong(6));
                uil.setProcessBuID(rs.getLong(7));
                uiCredit.add(uil);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return uiLossCredit;
    }

    /**
     * Stamps each UniqueItemLoss in uilist with invoiceHeaderID, on the loss header when loss is
     * true and on the credit header otherwise. A loss line also gets status 1, which takes it out
     * of the status 0 query in getUniqueItemLossToInvoice; a credit line drops out of the credit
     * query because its header is no longer null. One statement is executed once per element, a
     * null or empty list leaves the table unchanged, and each element must be a UniqueItemLoss or
     * the cast fails.
     */
    @Override
    public void setLinesInvoiced(final ArrayList uilist, final long invoiceHeaderID, final boolean loss) throws ServerArchipelException {

        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            final String sqlStatement = " UPDATE uniqueitemloss uil  "
                               + (loss ?
                                  " SET uil.lossinvoiceheader_id = ?,  uil.LOSSSTATUS = ?, " :
                                  " SET uil.creditinvoiceheader_id = ?, ")
                               + " uil.systemuser_id = ?, uil.timestamp = ? "
                               + "  WHERE uil.uniqueitemloss_id = ?  "
                               ;
            stmt = con.prepareStatement(sqlStatement);
            if (uilist != null && uilist.size() > 0) {
                final Iterator it = uilist.iterator();
                long uniqueItemId;
                while (it.hasNext()) {
                    uniqueItemId = ((UniqueItemLoss) it.next()).getID();
                    int idx = 1;
                    // The parameter count depends on loss: five with the status column (header,
                    // status, user, timestamp, ID), four without it, so the ID is parameter 5 or
                    // 4.
                    stmt.setLong(idx++, invoiceHeaderID);
                    if (loss) {
                        stmt.setInt(idx++, 1);
                    }
                    stmt.setLong(idx++, getSysUserID());
                    // Each row receives the time of its own update, so timestamps within one call
                    // can differ slightly.
                    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                    stmt.setLong(idx++, uniqueItemId);

                    stmt.executeUpdate();
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Builds daily lost and found counts for customers whose GALAXIEINCINLOSSPOOLWS column is 'Y',
     * from date through yesterday. Losses are dated by the day of their charge date and founds by
     * their returned date; each is drawn once from unique items and once from ragged items, giving
     * four union branches with identical columns. The outer query groups by day, business unit,
     * customer, department, distribution point and product and counts both types. For example,
     * three Lost rows and one Found row in one group yield LOST_QTY 3 and FOUND_QTY 1. Rows come
     * back in ascending date order.
     */
    @Override
    public List<LostAndFoundDTO> getLostAndFoundInfo(Date date) throws ServerArchipelException {
        final List<LostAndFoundDTO> result = new ArrayList<>();
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                "select X.TRANSACTION_DATE, " +
                "       X.BUSINESSUNITCODE, " +
                "       X.LEGACYCUSTOMERNUMBER, " +
                "       X.DEPARTMENTNUMBER, " +
                "       X.DISTRIBUTIONPOINTNUMBER, " +
                "       X.LEGACYPRODUCTCODE, " +
                "       sum(case " +
                "             when X.TYPE = 'Lost' then " +
                "              1 " +
                "             else " +
                "              0 " +
                "           end) LOST_QTY, " +
                "       sum(case " +
                "             when X.TYPE = 'Found' then " +
                "              1 " +
                "             else " +
                "              0 " +
                "           end) FOUND_QTY " +
                "  from (select U.UNIQUEITEMLOSS_ID SOURCE_ID, " +
                "               'Lost' type, " +
                "               TRUNC(U.LOSSCHARGEDATE) TRANSACTION_DATE, " +
                "               B.CODE BUSINESSUNITCODE, " +
                "               C.LEGACYCUSTOMERNUMBER, " +
                "               D.DEPARTMENTNUMBER, " +
                "               DP.DISTRIBUTIONPOINTNUMBER, " +
                "               P.LEGACYPRODUCTCODE " +
                "          from UNIQUEITEMLOSS U " +
                "          join UNIQUEITEM UI " +
                "            on UI.UNIQUEITEM_ID = U.UNIQUEITEM_LINK_ID " +
                "          join CUSTOMER C " +
                "            on C.CUSTOMER_ID = U.CUSTOMER_LINK_ID " +
                "          join DISTRIBUTIONPOINT DP " +
                "            on DP.DISTRIBUTIONPOINT_ID = U.DISTRIBUTIONPOINT_LINK_ID " +
                "          join DEPARTMENT D " +
                "            on D.DEPARTMENT_ID = DP.DEPARTMENT_ID " +
                "          join PRODUCT P " +
                "            on P.PRODUCT_ID = UI.PRODUCT_ID " +
                "          join BUSINESSUNIT B " +
                "            on B.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID " +
                "\t\t\t\t\twhere TRUNC(U.LOSSCHARGEDATE) between ? and ? " +
                "           and C.GALAXIEINCINLOSSPOOLWS = 'Y' " +
                "        union all " +
                "        select U.UNIQUEITEMLOSS_ID SOURCE_ID, " +
                "               'Lost' type, " +
                "               TRUNC(U.LOSSCHARGEDATE) TRANSACTION_DATE, " +
                "               B.CODE BUSINESSUNITCODE, " +
                "               C.LEGACYCUSTOMERNUMBER, " +
                "               D.DEPARTMENTNUMBER, " +
                "               DP.DISTRIBUTIONPOINTNUMBER, " +
                "               P.LEGACYPRODUCTCODE " +
                "          from UNIQUEITEMLOSS U " +
                "          join RAGGEDITEM RI " +
                "            on RI.RAGGEDITEM_ID = U.UNIQUEITEM_LINK_ID " +
                "          join CUSTOMER C " +
                "            on C.CUSTOMER_ID = U.CUSTOMER_LINK_ID " +
                "          join DISTRIBUTIONPOINT DP " +
                "            on DP.DISTRIBUTIONPOINT_ID = U.DISTRIBUTIONPOINT_LINK_ID " +
                "          join DEPARTMENT D " +
                "            on D.DEPARTMENT_ID = DP.DEPARTMENT_ID " +
                "          join PRODUCT P " +
                "            on P.PRODUCT_ID = RI.PRODUCT_LINK_ID " +
                "          join BUSINESSUNIT B " +
                "            on B.BUSINESSUNIT_ID = RI.BUSINESSUNIT_ID " +
                "\t\t\t\t\twhere TRUNC(U.LOSSCHARGEDATE) between ? and ? " +
                "           and C.GALAXIEINCINLOSSPOOLWS = 'Y' " +
                "        union all " +
                "        select U.UNIQUEITEMLOSS_ID * -1 SOURCE_ID, " +
                "               'Found' type, " +
                "               TRUNC(U.RETURNEDDATE) TRANSACTION_DATE, " +
                "               B.CODE BUSINESSUNITCODE, " +
                "               C.LEGACYCUSTOMERNUMBER, " +
                "               D.DEPARTMENTNUMBER, " +
                "               DP.DISTRIBUTIONPOINTNUMBER, " +
                "               P.LEGACYPRODUCTCODE " +
                "          from UNIQUEITEMLOSS U " +
                "          join UNIQUEITEM UI " +
                "            on UI.UNIQUEITEM_ID = U.UNIQUEITEM_LINK_ID " +
                "          join CUSTOMER C " +
                "            on C.CUSTOMER_ID = U.CUSTOMER_LINK_ID " +
                "          join DISTRIBUTIONPOINT DP " +
                "            on DP.DISTRIBUTIONPOINT_ID = U.DISTRIBUTIONPOINT_LINK_ID " +
                "          join DEPARTMENT D " +
                "            on D.DEPARTMENT_ID = DP.DEPARTMENT_ID " +
                "          join PRODUCT P " +
                "            on P.PRODUCT_ID = UI.PRODUCT_ID " +
                "          join BUSINESSUNIT B " +
                "            on B.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID " +
                "         where U.RETURNEDDATE between ? and ? " +
                "           and C.GALAXIEINCINLOSSPOOLWS = 'Y' " +
                "        union all " +
                "        select U.UNIQUEITEMLOSS_ID * -1 SOURCE_ID, " +
                "               'Found' type, " +
                "               TRUNC(U.RETURNEDDATE) TRANSACTION_DATE, " +
                "               B.CODE BUSINESSUNITCODE, " +
                "               C.LEGACYCUSTOMERNUMBER, " +
                "               D.DEPARTMENTNUMBER, " +
                "               DP.DISTRIBUTIONPOINTNUMBER, " +
                "               P.LEGACYPRODUCTCODE " +
                "          from UNIQUEITEMLOSS U " +
                "          join RAGGEDITEM RI " +
                "            on RI.RAGGEDITEM_ID = U.UNIQUEITEM_LINK_ID " +
                "          join CUSTOMER C " +
                "            on C.CUSTOMER_ID = U.CUSTOMER_LINK_ID " +
                "          join DISTRIBUTIONPOINT DP " +
                "            on DP.DISTRIBUTIONPOINT_ID = U.DISTRIBUTIONPOINT_LINK_ID " +
                "          join DEPARTMENT D " +
                "            on D.DEPARTMENT_ID = DP.DEPARTMENT_ID " +
                "          join PRODUCT P " +
                "            on P.PRODUCT_ID = RI.PRODUCT_LINK_ID " +
                "          join BUSINESSUNIT B " +
                "            on B.BUSINESSUNIT_ID = RI.BUSINESSUNIT_ID " +
                "         where U.RETURNEDDATE between ? and ? " +
                "           and C.GALAXIEINCINLOSSPOOLWS = 'Y') X " +
                " group by X.TRANSACTION_DATE, " +
                "          X.BUSINESSUNITCODE, " +
                "          X.LEGACYCUSTOMERNUMBER, " +
                "          X.DEPARTMENTNUMBER, " +
                "          X.DISTRIBUTIONPOINTNUMBER, " +
                "          X.LEGACYPRODUCTCODE " +
                " order by X.TRANSACTION_DATE asc ";
            stmt = con.prepareStatement(sqlStatement);
            // Yesterday is taken from the JVM's default calendar, one day before the current
            // moment; if date is later than that, every BETWEEN matches nothing and the list is
            // empty.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);
            final Date yesterday = new Date(cal.getTimeInMillis());

            // The eight placeholders are four from-to pairs, one per union branch in query order,
            // so date and yesterday alternate.
            int idx = 1;
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, yesterday);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, yesterday);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, yesterday);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, yesterday);

            rs = stmt.executeQuery();
            while (rs.next()) {
                LostAndFoundDTO dto = new LostAndFoundDTO();
                idx             = 1;
                dto.setTransactionDate(rs.getDate(idx++));
                dto.setBusinessUnitCode(rs.getString(idx++));
                // A NULL customer number or product code becomes an empty string, while the
                // department and distribution point numbers read NULL as 0 through getLong.
                String value = rs.getString(idx++);
                if (rs.wasNull()) {
                    dto.setLegacyCustomerNumber("");
                } else {
                    dto.setLegacyCustomerNumber(value);
                }
                dto.setDepartmentNumber(rs.getLong(idx++));
                dto.setDistributionPointNumber(rs.getLong(idx++));
                value = rs.getString(idx++);
                if (rs.wasNull()) {
                    dto.setLegacyProductCode("");
                } else {
                    dto.setLegacyProductCode(value);
                }
                dto.setLostQuantity(rs.getInt(idx++));
                dto.setFoundQuantity(rs.getInt(idx++));
                result.add(dto);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * Marks the given unique item as returned today, writing the current date and the user from
     * the session profile. Only loss rows with status below 1 and a returned date still equal to
     * ABSUtil.getABSMaxDate() change. updateReturnedDateForInscan differs in taking the date from
     * its caller and in accepting status 1 as well. Zero matching rows is not treated as an error.
     */
    @Override
    public void updateUniqueItemLossReturnedDate(long uniqueItemID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update UNIQUEITEMLOSS\n" +
                "   set RETURNEDDATE = ?, SYSTEMUSER_ID = ?, timestamp = ?\n" +
                " where UNIQUEITEM_LINK_ID = ?\n" +
                "   and LOSSSTATUS < ?\n" +
                "   and RETURNEDDATE = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setDate(index++, new Date(System.currentTimeMillis()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, uniqueItemID);
            // The status bound is compared with <, so only statuses below 1 qualify.
            stmt.setLong(index++, 1L);
            stmt.setDate(index++, ABSUtil.getABSMaxDate());

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

}
