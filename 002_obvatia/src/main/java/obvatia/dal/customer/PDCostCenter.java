/*
 * Maps cost centers to the COSTCENTER table and keeps a COSTCENTER_LINK row per cost center in
 * step with its code, description and customer. Reads also resolve the related address, contact
 * person, benchmark category and cost center group through genericLoadInfo. Row writes bind
 * parameters by position, so the column order of the insert, update and LOAD statements set in the
 * constructor must stay in line with create, store and load. The before-hooks save the invoice
 * address and the after-hooks rewrite flex fields, and flex-field work runs only when the
 * application server reports the FLEXFIELDS module. The query methods pass failures to
 * ExceptionHandlerServer.handle, after which most of them fall back to null, false or a partly
 * filled list.
 */
package obvatia.dal.customer;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.BenchmarkCategory;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. As a PDPOChild of CostCenter it supplies the table SQL
 * and the hooks below, and getParentID names the owning customer.
 */
@Repository
public class PDCostCenter extends PDPOChild<CostCenter> implements IPDCostCenter {

    /**
     * Flex-field DAO used to load, clear and store the dialog flex fields of a cost center; it is
     * only dereferenced after hasFlexFields() returns true.
     */
    private IPDDialogFlexFields pdDialogFlexFields;

    /**
     * Hands the insert, update and delete SQL to the base class. The insert lists 17 columns with
     * costcenter_id first, which create binds as positions 1 to 17. The update sets 16 columns and
     * takes costcenter_id as the 17th placeholder, which is why store binds the ID last.
     */
    public PDCostCenter() {
        super("insert into COSTCENTER (costcenter_id, code, description, customer_id, systemuser_id, timestamp \t, invoiceaddress_id, contactperson_id, benchmarkcategory_id, budgetRelevant  , exportedi, requisitionnumber, accountingstring, eannumber, ponumber, specificSpecialCharge, costcentergroup_id ) values (" + getParams(17) + ")",
                "update COSTCENTER set code = ?, description = ?, customer_id = ?, systemuser_id = ?, \ttimestamp = ?, invoiceaddress_id = ?, contactperson_id = ?, benchmarkcategory_id = ?  , budgetRelevant = ?  , exportedi = ?, requisitionnumber = ?, accountingstring = ?, eannumber = ?, ponumber = ?, specificSpecialCharge = ?, costcentergroup_id = ? where costcenter_id = ? ",
                "delete from COSTCENTER where costcenter_id = ?");
        // LOAD selects the same 17 columns in the insert's order, and load reads them by position
        // 2 to 17, so adding a column means changing both in step.
        LOAD = "select costcenter_id, code, description, customer_id, systemuser_id, timestamp \t, invoiceaddress_id, contactperson_id, benchmarkcategory_id, budgetRelevant  , exportedi, requisitionnumber, accountingstring, eannumber, ponumber, specificSpecialCharge, costcentergroup_id from COSTCENTER where costcenter_id = ? ";
    }

    /**
     * An existing invoice address (ID above 0) is updated and a new one (ID 0 or less) is
     * inserted, so the ID later bound as invoiceaddress_id points at a saved address row. With no
     * address nothing is saved here, and the column is written as NULL.
     */
    @Override
    protected void actionsBeforeCreate(CostCenter po) throws ServerArchipelException {
        CostCenter cc = po;
        if (cc.getInvoiceAddress() != null) {
            if (cc.getInvoiceAddress().getID() > 0) {
                genericStore(cc.getInvoiceAddress());
            } else {
                genericCreate(cc.getInvoiceAddress());
            }
        }
    }

    /**
     * Updates run the same address save as inserts, so an address edited or attached after
     * creation is persisted too.
     */
    @Override
    protected void actionsBeforeStore(CostCenter po) throws ServerArchipelException {
        actionsBeforeCreate(po);
    }

    /**
     * Overridden
     */
    @Override
    public void store(PreparedStatement stmt, CostCenter obj, long sysUserID)
            throws Exception {
        // Uses the cost center's own customer as customer_id; obj.getCustomer() must be set before
        // this overload is called.
        store(stmt, obj.getCustomer().getID(), obj, sysUserID);
    }

    /**
     * Binds the 16 SET values in update-statement order with index++, then the cost center ID for
     * the WHERE clause, executes, and then refreshes the COSTCENTER_LINK row on the same
     * connection. Unlike create, nothing here assigns an ID; obj must already carry the ID of an
     * existing row.
     */
    @Override
    public void store(PreparedStatement stmt, long customerID,
            CostCenter obj, long sysUserID) throws Exception {

        int rows;
        CostCenter cc = (CostCenter) obj;
        int index = 1;

        stmt.setString(index++, cc.getCode());
        stmt.setString(index++, cc.getDescription());
        stmt.setLong(index++, customerID);
        stmt.setLong(index++, sysUserID);
        // The timestamp written is the server's current time, not the value held on the object, so
        // each store moves it forward.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        // Optional references are written as SQL NULL of type NUMERIC when absent, otherwise as
        // their IDs; the same pattern repeats for contact person, benchmark category and cost
        // center group.
        if (cc.getInvoiceAddress() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, cc.getInvoiceAddress().getID());
        }
        if (cc.getContactPerson() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, cc.getContactPerson().getID());
        }
        if (cc.getBenchmarkCategory() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, cc.getBenchmarkCategory().getID());
        }
        // Booleans are stored as the single characters Y and N; load maps only Y back to true.
        stmt.setString(index++, (cc.isBudgetRelevant()) ? "Y" : "N");
        stmt.setInt(index++, cc.getExportEdi());
        stmt.setString(index++, cc.getRequisitionNumber());
        stmt.setString(index++, cc.getAccountingString());
        stmt.setString(index++, cc.getEanNumber());
        stmt.setString(index++, cc.getPONumber());
        stmt.setString(index++, (cc.isSpecificSpecialCharge()) ? "Y" : "N");
        if (cc.getCostCenterGroup() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, cc.getCostCenterGroup().getID());
        }
        // Position 17 is the WHERE costcenter_id placeholder; after the 16 SET values, index has
        // reached 17 here.
        stmt.setLong(index++, obj.getID());
        rows = stmt.executeUpdate();
        // Zero affected rows means no COSTCENTER row has this ID. The SQLException carries
        // ExceptionHandlerServer.NO_DATA_FOUND as its vendor code, with empty reason and SQL
        // state, and the link update below is then skipped.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        PreparedStatement stmtLink = null;
        try {

            // The link statement comes from the same connection as the main update. storeLink
            // closes it itself, and the finally close covers a failure before that; per JDBC, a
            // second close on a closed statement has no effect.
            stmtLink = stmt.getConnection().prepareStatement(STORELINK);
            storeLink(stmtLink, cc, sysUserID);

        } finally {
            if (stmtLink != null) {
                stmtLink.close();
            }
        }
    }

    /** a cost center read by its own ID, as load reads it */
    @Override
    public void loadInfo(CostCenter obj, boolean logNoDataFoundException) throws ServerArchipelException {
        // The logNoDataFoundException flag is not consulted; a missing row goes through the same
        // NO_DATA_FOUND path as load.
        load(obj);
    }

    /**
     * Fills the passed object in place from its ID. Scalar columns are copied, each non-NULL
     * foreign key becomes a reference object that genericLoadInfo then fills, and flex fields are
     * attached last. A missing row raises NO_DATA_FOUND inside the try, so it reaches
     * ExceptionHandlerServer.handle like any other failure.
     */
    @Override
    public void load(CostCenter obj) throws ServerArchipelException {

        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;

        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            CostCenter cc = (CostCenter) obj;

            stmt.setLong(1, cc.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }

            cc.setCode(rs.getString(2));
            cc.setDescription(rs.getString(3));
            // Only the customer ID is set here; the Customer object is not loaded further.
            cc.setCustomer(new Customer(rs.getLong(4)));
            cc.setSystemUserID(rs.getLong(5));
            cc.setTimestamp(rs.getTimestamp(6));
            // getLong returns 0 for SQL NULL, so wasNull() right after the read is what tells an
            // absent address from one with ID 0. The same check is used for columns 8, 9 and 17.
            long invoiceAddressId = rs.getLong(7);
            if (rs.wasNull()) {
                cc.setInvoiceAddress(null);
            } else {
                cc.setInvoiceAddress(new Address(invoiceAddressId));
                genericLoadInfo(cc.getInvoiceAddress());
            }
            long contactPersonId = rs.getLong(8);
            if (rs.wasNull()) {
                cc.setContactPerson(null);
            } else {
                cc.setContactPerson(new ContactPerson(contactPersonId));
                genericLoadInfo(cc.getContactPerson());
            }
            long benchmarkCategoryId = rs.getLong(9);
            if (rs.wasNull()) {
                cc.setBenchmarkCategory(null);
            } else {
                cc.setBenchmarkCategory(new BenchmarkCategory(benchmarkCategoryId));
                genericLoadInfo(cc.getBenchmarkCategory());
            }
            // Only the exact string Y gives true; N or any other value gives false.
            cc.setBudgetRelevant((rs.getString(10).equals("Y")) ? true : false);
            cc.setExportEdi(rs.getInt(11));
            cc.setRequisitionNumber(rs.getString(12));
            cc.setAccountingString(rs.getString(13));
            cc.setEanNumber(rs.getString(14));
            cc.setPONumber(rs.getString(15));
            cc.setSpecificSpecialCharge((rs.getString(16).equals("Y")) ? true : false);
            long costCenterGroupId = rs.getLong(17);
            if (rs.wasNull()) {
                cc.setCostCenterGroup(null);
            } else {
                cc.setCostCenterGroup(new CostCenterGroup(costCenterGroupId));
                genericLoadInfo(cc.getCostCenterGroup());
            }
            //LOAD ALL DIALOG FLEX FIELDS
            if (hasFlexFields()) {
                // Flex fields are keyed by this cost center's ID and the dialog code CostCenter,
                // the same code updateFlexFields resolves when it stores them.
                cc.setAllDialogFlexFields(pdDialogFlexFields.loadAll(cc.getID(), "CostCenter"));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Closes the result set and statement; the connection belongs to Transaction and is
            // not passed here.
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Helper method for create
     */
    @Override
    public long create(PreparedStatement stmt, CostCenter obj,
            long sysUserID) throws Exception {

        // Takes a fresh ID from getTableNextID for COSTCENTER and sets it on both the statement
        // and the object first, so the link row created afterwards and the caller see the new ID.
        // The customer comes from obj.getCustomer(). The link row is written through
        // createLink(Connection, ...), which routes its own failures to
        // ExceptionHandlerServer.handle instead of throwing them as SQL errors.
        CostCenter cc = (CostCenter) obj;
        long id = 0L;
        id = getTableNextID(Transaction.getConnection(), "COSTCENTER");
        stmt.setLong(1, id);
        obj.setID(id);
        stmt.setString(2, cc.getCode());
        stmt.setString(3, cc.getDescription());
        stmt.setLong(4, cc.getCustomer().getID());
        stmt.setLong(5, sysUserID);
        // As in store, the timestamp is the current server time rather than the object's value.
        stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
        if (cc.getInvoiceAddress() == null) {
            stmt.setNull(7, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(7, cc.getInvoiceAddress().getID());
        }
        if (cc.getContactPerson() == null) {
            stmt.setNull(8, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(8, cc.getContactPerson().getID());
        }
        if (cc.getBenchmarkCategory() == null) {
            stmt.setNull(9, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(9, cc.getBenchmarkCategory().getID());
        }
        stmt.setString(10, (cc.isBudgetRelevant()) ? "Y" : "N");
        stmt.setInt(11, cc.getExportEdi());
        stmt.setString(12, cc.getRequisitionNumber());
        stmt.setString(13, cc.getAccountingString());
        stmt.setString(14, cc.getEanNumber());
        stmt.setString(15, cc.getPONumber());
        stmt.setString(16, (cc.isSpecificSpecialCharge()) ? "Y" : "N");
        if (cc.getCostCenterGroup() == null) {
            stmt.setNull(17, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(17, cc.getCostCenterGroup().getID());
        }
        stmt.execute();
        createLink(Transaction.getConnection(), cc, sysUserID);
        return id;
    }

    /**
     * Helper method for create
     */
    @Override
    public long create(PreparedStatement stmt, long customerID,
            CostCenter obj, long sysUserID) throws SQLException {

        // Same binding as the other create overload, except that customer_id comes from the
        // customerID argument. Because this signature only throws SQLException, a failure while
        // getting the next ID is rethrown as an SQLException with the resource-bundle text
        // msgFail_to_get_nextID, without the original cause.
        CostCenter cc = (CostCenter) obj;
        long id = 0;

        try {
            id = getTableNextID(Transaction.getConnection(), "COSTCENTER");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }
        stmt.setLong(1, id);
        obj.setID(id);
        stmt.setString(2, cc.getCode());
        stmt.setString(3, cc.getDescription());
        // customer_id is taken from the argument, but the link row written below takes
        // CUSTOMER_LINK_ID from cc.getCustomer(), so cc must still carry a customer.
        stmt.setLong(4, customerID);
        stmt.setLong(5, sysUserID);
        stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
        if (cc.getInvoiceAddress() == null) {
            stmt.setNull(7, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(7, cc.getInvoiceAddress().getID());
        }
        if (cc.getContactPerson() == null) {
            stmt.setNull(8, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(8, cc.getContactPerson().getID());
        }
        if (cc.getBenchmarkCategory() == null) {
            stmt.setNull(9, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(9, cc.getBenchmarkCategory().getID());
        }
        stmt.setString(10, (cc.isBudgetRelevant()) ? "Y" : "N");
        stmt.setInt(11, cc.getExportEdi());
        stmt.setString(12, cc.getRequisitionNumber());
        stmt.setString(13, cc.getAccountingString());
        stmt.setString(14, cc.getEanNumber());
        stmt.setString(15, cc.getPONumber());
        stmt.setString(16, (cc.isSpecificSpecialCharge()) ? "Y" : "N");
        if (cc.getCostCenterGroup() == null) {
            stmt.setNull(17, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(17, cc.getCostCenterGroup().getID());
        }
        stmt.execute();

        PreparedStatement stmtLink = null;
        try {
            // Here CREATELINK is prepared on the caller's connection, and any SQLException from
            // the link insert propagates to the caller. createLink closes the statement, and the
            // finally close has no effect after that.
            stmtLink = stmt.getConnection().prepareStatement(CREATELINK);
            createLink(stmtLink, cc, sysUserID);
        } finally {
            if (stmtLink != null) {
                stmtLink.close();
            }
        }

        return id;
    }

    @Override
    public ArrayList getCollection(SelectionCriteria obj)
            throws ServerArchipelException {
        return null;
    }

    @Override
    public ArrayList<CostCenter> getInfoCollection(long customerID) throws ServerArchipelException {
        // A group ID of -1 is not positive, so only the customer filter applies; true loads the
        // full details of each referenced object.
        return getInfoCollection(customerID, true, -1L);
    }

    /**
     * Builds the WHERE clause from whichever filter is positive, checking customerID first. For
     * customerID 0 and costCenterGroupID 5, the text ends WHERE  COSTCENTERGROUP_ID = ? ORDER BY
     * CODE DESC and 5 is bound at position 1. When both are positive, only the customer filter is
     * used. Rows come back sorted by code, descending.
     */
    @Override
    public ArrayList<CostCenter> getInfoCollection(long customerID, boolean loadAddInfo, long costCenterGroupID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {

            String sqlStatement = "SELECT COSTCENTER_ID, CODE, DESCRIPTION" +
                    ", INVOICEADDRESS_ID, CONTACTPERSON_ID, BENCHMARKCATEGORY_ID" +
                    ", budgetRelevant" +
                    ",  EXPORTEDI, REQUISITIONNUMBER, ACCOUNTINGSTRING, EANNUMBER" +
                    ", ponumber, specificSpecialCharge, COSTCENTERGROUP_ID " +
                    "FROM COSTCENTER " +
                    "WHERE " +
                    (customerID > 0 ? "CUSTOMER_ID = ? " : (costCenterGroupID > 0 ? " COSTCENTERGROUP_ID = ? " : "")) +
                    "ORDER BY CODE DESC";

            stmt = con.prepareStatement(sqlStatement);
            CostCenter cc;
            int index = 1;
            // Binds with the same precedence as the WHERE text above, so the single placeholder
            // present is the one filled.
            if (customerID > 0) {
                stmt.setLong(index++, customerID);
            } else if (costCenterGroupID > 0) {
                stmt.setLong(index++, costCenterGroupID);
            }
            rs = stmt.executeQuery();
            // The fetch size only sizes the list initially; the list grows as rows are added. If
            // an exception occurs before this line, al stays null, and null is returned once the
            // handler returns.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Rows carry no customer, system user or timestamp; only the columns selected
                // above are set.
                cc = new CostCenter(rs.getLong(1));
                cc.setCode(rs.getString(2));
                cc.setDescription(rs.getString(3));
                long invoiceAddressId = rs.getLong(4);
                if (rs.wasNull()) {
                    cc.setInvoiceAddress(null);
                } else {
                    cc.setInvoiceAddress(new Address(invoiceAddressId));
                    // With loadAddInfo false, each reference keeps only its ID, which saves one
                    // genericLoadInfo call per non-NULL reference per row.
                    if (loadAddInfo) {
                        genericLoadInfo(cc.getInvoiceAddress());
                    }
                }
                long contactPersonId = rs.getLong(5);
                if (rs.wasNull()) {
                    cc.setContactPerson(null);
                } else {
                    cc.setContactPerson(new ContactPerson(contactPersonId));
                    if (loadAddInfo) {
                        genericLoadInfo(cc.getContactPerson());
                    }
                }
                long benchmarkCategoryId = rs.getLong(6);
                if (rs.wasNull()) {
                    cc.setBenchmarkCategory(null);
                } else {
                    cc.setBenchmarkCategory(new BenchmarkCategory(benchmarkCategoryId));
                    if (loadAddInfo) {
                        genericLoadInfo(cc.getBenchmarkCategory());
                    }
                }
                cc.setBudgetRelevant((rs.getString(7).equals("Y")) ? true : false);
                cc.setExportEdi(rs.getInt(8));
                cc.setRequisitionNumber(rs.getString(9));
                cc.setAccountingString(rs.getString(10));
                cc.setEanNumber(rs.getString(11));
                cc.setPONumber(rs.getString(12));
                cc.setSpecificSpecialCharge((rs.getString(13).equals("Y")) ? true : false);

                long costCenterGroupId = rs.getLong(14);
                if (rs.wasNull()) {
                    cc.setCostCenterGroup(null);
                } else {
                    cc.setCostCenterGroup(new CostCenterGroup(costCenterGroupId));
                    if (loadAddInfo) {
                        genericLoadInfo(cc.getCostCenterGroup());
                    }
                }

                al.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList loadAll(long customerID) throws ServerArchipelException {
        // Same result as getInfoCollection(customerID): the customer's cost centers with details,
        // in descending code order.
        return getInfoCollection(customerID);
    }

    /**
     * Joins the localized CostCenter label and the code with a space; for example, label L and
     * code A100 give L A100.
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        CostCenter cc = (CostCenter) po;
        return getResourceBundle().getString("CostCenter") + " " + cc.getCode();
    }

    /**
     * The owning customer's ID serves as the parent ID, so getCustomer() must be set.
     */
    @Override
    protected long getParentID(PersistentObject po) {
        CostCenter cc = (CostCenter) po;
        return cc.getCustomer().getID();
    }

    /**
     * Seven placeholders. createLink binds the cost center ID to both COSTCENTER_LINK_ID and
     * COSTCENTER_ID, so a link row shares its cost center's ID.
     */
    private static final String CREATELINK = "insert into COSTCENTER_LINK(COSTCENTER_LINK_ID, COSTCENTER_ID, CODE, DESCRIPTION, "
            + "                            CUSTOMER_LINK_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?) ";
    /**
     * Matches link rows by COSTCENTER_ID; rows detached by actionsBeforeRemovePO have a NULL
     * COSTCENTER_ID and are no longer reached.
     */
    private static final String STORELINK = "update COSTCENTER_LINK set CODE = ?, "
            + "    DESCRIPTION = ?, "
            + "    CUSTOMER_LINK_ID = ?, "
            + "    SYSTEMUSER_ID = ?, "
            + "    TIMESTAMP = ? where COSTCENTER_ID = ? ";

    /**
     * Uses the current transaction's connection and the session user from getSysUserID().
     */
    public void storeLink(CostCenter cc) throws ServerArchipelException {
        storeLink(Transaction.getConnection(), cc, getSysUserID());
    }

    /**
     * Prepares STORELINK on the given connection and delegates; failures, including a failed
     * close, go to ExceptionHandlerServer.handle.
     */
    public void storeLink(Connection con, CostCenter cc, long sysUserID)
            throws ServerArchipelException {

        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(STORELINK);
            storeLink(stmt, cc, sysUserID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Binds code, description, customer ID, user, current time and the cost center ID in
     * STORELINK's order, and closes the statement when done, so the statement cannot be reused
     * afterwards. If no link row matches, executeUpdate returns 0 and nothing more happens.
     */
    public void storeLink(PreparedStatement stmt, CostCenter cc, long sysUserID)
            throws SQLException {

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
     * Creates the link row on the current transaction's connection as the session user.
     */
    public void createLink(CostCenter cc) throws ServerArchipelException {
        createLink(Transaction.getConnection(), cc, getSysUserID());
    }

    /**
     * Prepares CREATELINK and delegates; failures are handed to ExceptionHandlerServer.handle
     * rather than thrown as SQLException.
     */
    public void createLink(Connection con, CostCenter cc, long sysUserID)
            throws ServerArchipelException {

        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(CREATELINK);
            createLink(stmt, cc, sysUserID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * The cost center must already have its ID, since that ID fills the first two placeholders,
     * and cc.getCustomer() must be set. The statement is closed here after the insert.
     */
    public void createLink(PreparedStatement stmt, CostCenter cc, long sysUserID)
            throws SQLException {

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

    /**
     * Overridden <br>
     * Updates COSTCENTER_LINK table before the costcenter is removed
     *
     * @param id the uniqueID
     * @throws ServerArchipelException
     */
    @Override
    protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
        // Link rows are kept, with COSTCENTER_ID set to NULL and the removing user and time
        // recorded, so later STORELINK updates no longer touch them.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update COSTCENTER_LINK set COSTCENTER_ID = null, SYSTEMUSER_ID = ? "
                    + ", TIMESTAMP = ? where COSTCENTER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(3, id);
            stmt.executeUpdate();
            stmt.close();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Prepare the statement for the CostCenterOverview
     *
     * @param customerNumber
     * @param custType
     * @param selectOnly
     * @return prepared statement
     * @throws ServerArchipelException
     */
    private PreparedStatement prepCostCenterOverviewStmt(long customerNumber, int custType, boolean selectOnly)
            throws ServerArchipelException {
        // Builds one of three queries by custType and binds customerNumber into each placeholder;
        // the caller owns and must close the returned statement. With selectOnly false, the query
        // is wrapped as select 1 from dual where exists ( ... ) and selects the constant 1. With
        // selectOnly true, it selects eight columns, joins businessunit and sorts. On failure the
        // handler is called and null is returned, which both callers test for.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = " ";
            // Example: custType 2 with selectOnly false yields select 1 from dual where exists (
            // select 1 from costcenter cc, customer c, customer debt, customer c1 where ... and
            // c.customernumber = ? ) with one placeholder.
            if (!selectOnly) {
                sqlStatement = sqlStatement + "select 1 from dual where exists ( ";
            }

            //Statements for a invoice Manages Customer
            if (custType == 2) {
                // In select mode the column positions are 1 cost center code, 2 cost center
                // description, 3 unit code, 4 cost center ID, 5 customer ID, 6 unit ID, 7 customer
                // number and 8 unit description; getCostCenterOverview reads them by these
                // positions.
                sqlStatement = sqlStatement + "select "
                        + (selectOnly ? " cc.code, cc.description, b.code, cc.costcenter_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ")
                        + "  from costcenter cc, customer c, customer debt, customer c1 "
                        + (selectOnly ? ", businessunit b " : "")
                        + " where c.debtor_id = debt.customer_id    "
                        + "and c1.debtor_id = debt.customer_id    "
                        + "and c1.customer_id = cc.customer_id    "
                        + "and c.customernumber = ? "
                        + (selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
            }

            // Statements for a master Customer
            if (custType == 3) {
                // For custType 3, the query has the same shape but goes through a shared master
                // account, and the business unit comes from the master account's default rather
                // than from each customer's.
                sqlStatement = sqlStatement + "select "
                        + (selectOnly ? " cc.code, cc.description, b.code, cc.costcenter_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ")
                        + "  from costcenter cc, customer c, customer ma, customer c1"
                        + (selectOnly ? ", businessunit b " : "")
                        + " where c.masteraccount_id = ma.customer_id    "
                        + "and c1.masteraccount_id = ma.customer_id    "
                        + "and c1.customer_id = cc.customer_id    "
                        + "and c.customernumber = ? "
                        + (selectOnly ? "   and ma.defaultbusinessunit_id = b.businessunit_id " : "");
            }

            // Statements for a common customer
            if (custType == 1) {
                // For custType 1, the first part returns the common customer's own cost centers
                // when it does not point at itself (NULL counts as 0). The second part returns
                // those of every customer c1 whose common customer is the same. A self-pointing
                // common customer appears only through the second part, so its cost centers are
                // listed once either way. This branch has two customernumber placeholders.
                sqlStatement = sqlStatement + " select "
                        + (selectOnly ? " cc.code, cc.description, b.code, cc.costcenter_id, coc.customer_id, b.businessunit_id, coc.customernumber, b.description " : " 1 ")
                        + "  from costcenter cc, customer c, customer coc "
                        + (selectOnly ? ", businessunit b " : "")
                        + " where c.customernumber = ? "
                        + " and c.commoncustomer_id = coc.customer_id "
                        + " and coc.customer_id = cc.customer_id "
                        + " and (nvl(coc.commoncustomer_id, 0) = 0 or coc.commoncustomer_id <> coc.customer_id) "
                        + (selectOnly ? "   and coc.defaultbusinessunit_id = b.businessunit_id " : "")
                        + "union all select "
                        + (selectOnly ? " cc.code, cc.description, b.code, cc.costcenter_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ")
                        + "  from costcenter cc, customer c, customer coc, customer c1"
                        + (selectOnly ? ", businessunit b " : "")
                        + " where c.commoncustomer_id = coc.customer_id    "
                        + "and c1.commoncustomer_id = coc.customer_id    "
                        + "and c1.customer_id = cc.customer_id    "
                        + "and c.customernumber = ? "
                        + (selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
            }
            //use this row to sort elements for Select amd close the select for exists with the ")"
            sqlStatement = sqlStatement + (selectOnly ? " order by 2, 7  " : " ) ");
            // The text is complete here: in select mode it is sorted by cost center description
            // (column 2) and then customer number (column 7); in exists mode it is closed by the
            // parenthesis.
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            if (custType == 2) {
                stmt.setLong(index++, customerNumber);
            }
            if (custType == 3) {
                stmt.setLong(index++, customerNumber);
            }
            // custType 1 has two placeholders, one per union part, and both take the same customer
            // number.
            if (custType == 1) {
                stmt.setLong(index++, customerNumber);
                stmt.setLong(index++, customerNumber);
            }

            return stmt;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    /**
     * The list is created on the first row, so an empty result and a handled failure both return
     * null rather than an empty list. Each CostCenter gets a Customer carrying its ID, number and
     * default business unit (ID, code and description) from the query columns.
     */
    @Override
    public ArrayList getCostCenterOverview(long customerNumber, int custType) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList costCenters = null;
        CostCenter cc;
        try {

            stmt = prepCostCenterOverviewStmt(customerNumber, custType, true);
            if (stmt == null) {
                return null;
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                cc = new CostCenter(rs.getLong(4));
                cc.setCode(rs.getString(1));
                cc.setDescription(rs.getString(2));
                cc.setCustomer(new Customer(rs.getLong(5)));
                cc.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(6)));
                cc.getCustomer().getDefaultBU().setCode(rs.getString(3));
                cc.getCustomer().getDefaultBU().setDescription(rs.getString(8));
                cc.getCustomer().setNumber(rs.getLong(7));
                if (costCenters == null) {
                    costCenters = new ArrayList();
                }
                costCenters.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return costCenters;
    }

    /**
     * Runs the exists form of the query and returns true when it yields a row. It returns false
     * when it yields none, when the statement could not be built, or after the handler returns
     * from a failure.
     */
    @Override
    public boolean existsCostCenterOverview(long customerNumber, int custType) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = prepCostCenterOverviewStmt(customerNumber, custType, false);
            if (stmt == null) {
                return false;
            }
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * method to find the CostCenter from the Delivery History Overview If the
     * CostCenter is not available, the CostCenter for the customer will be
     * returned
     *
     * @param distPointLinkID
     * @param customerLinkID
     * @return the costcenter's code and descripiton in an Arraylist, first the
     * code, than the description.
     */
    @Override
    public ArrayList getHistoryCostCenter(long distPointLinkID, long customerLinkID)
            throws ServerArchipelException {
        // Works in two steps. If distPointLinkID is positive, the distribution point link is
        // outer-joined to its distribution point's cost center and to the customer link reached
        // through its department link, and a cost center code found there is returned. Otherwise
        // the customer ID from that join, when present, replaces customerLinkID, and the second
        // step looks up a cost center by customer ID. The list is empty when neither step finds a
        // row.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        /**
         * The arraylist which will store the costcenter's code and description
         * first the code, than the description.
         */
        ArrayList result = new ArrayList(2);

        long customerID = -1;
        String sqlStatement = "";
        try {
            // Starts from customerLinkID, so the second step has a customer even when no
            // distribution point is given or the first query finds nothing.
            customerID = customerLinkID;
            //try to find a costcenter connected to the distribution point
            if (distPointLinkID > 0) {
                /**
                 * fetch the customerid from the department
                 */
                sqlStatement = "SELECT CC.CODE, CC.DESCRIPTION, CUST.CUSTOMER_ID "
                        + "FROM DISTRIBUTIONPOINT_LINK DPL "
                        + "LEFT OUTER JOIN (DISTRIBUTIONPOINT DP "
                        + "JOIN COSTCENTER CC "
                        + "ON DP.COSTCENTER_ID = CC.COSTCENTER_ID "
                        + ")ON DPL.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
                        + "LEFT OUTER JOIN (DEPARTMENT_LINK DEPL "
                        + "JOIN CUSTOMER_LINK CUST "
                        + "ON DEPL.CUSTOMER_LINK_ID = CUST.CUSTOMER_LINK_ID "
                        + ")ON DPL.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_ID "
                        + "WHERE DPL.DISTRIBUTIONPOINT_LINK_ID = ? ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, distPointLinkID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    String ccCode = rs.getString(1);
                    // wasNull() here refers to column 1, the cost center code; only when it is
                    // NULL is column 3 read and, if non-NULL, used as the customer for the
                    // fallback.
                    if (rs.wasNull()) {
                        long custID = rs.getLong(3);
                        if (!rs.wasNull()) {
                            customerID = custID;
                        }
                    } else {
                        result.add(0, ccCode);
                        result.add(1, rs.getString(2));
                    }
                }
                // Closed before the variables are reused, so the finally block only has to close
                // the last pair. If the fallback is skipped, the finally close acts on already
                // closed objects, which JDBC treats as having no effect.
                rs.close();
                stmt.close();
            }
            /**
             * try to fetch the costcenter related to the customerid
             */
            if (result.isEmpty()) {
                // The correlated subquery yields the row's own ID whenever its customer matches,
                // so the query returns every cost center of customerID; without ORDER BY, which
                // row comes first depends on the database.
                sqlStatement = "SELECT CC.CODE, CC.DESCRIPTION "
                        + "FROM COSTCENTER CC "
                        + "WHERE CC.CUSTOMER_ID = ? "
                        + "AND CC.COSTCENTER_ID =  "
                        + "(SELECT CC1.COSTCENTER_ID "
                        + "FROM COSTCENTER CC1 "
                        + "  WHERE CC1.COSTCENTER_ID = CC.COSTCENTER_ID "
                        + "  AND CC1.CUSTOMER_ID = ?) ";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, customerID);
                stmt.setLong(2, customerID);
                rs = stmt.executeQuery();
                // Only the first row is used; any further cost centers of the customer are
                // ignored.
                if (rs.next()) {
                    result.add(0, rs.getString(1));
                    result.add(1, rs.getString(2));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * update all costcenters connected to a customers with new invoiceaddress
     *
     * @param invoiceAddressID
     * @param customerID
     * @throws ServerArchipelException
     */
    @Override
    public void updateCostCenterInvoiceAddressForCustomer(long invoiceAddressID, long customerID) throws ServerArchipelException {
        // Sets the invoice address on every cost center of the customer in one statement;
        // systemuser_id, timestamp and the COSTCENTER_LINK rows are left unchanged.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            //-- Update costcenters
            String sqlStatement = "update costcenter cc  "
                    + "set cc.invoiceaddress_id = ?  "
                    + "where cc.customer_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceAddressID);
            stmt.setLong(2, customerID);
            stmt.executeUpdate();
            stmt.close();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Get all the costcenters for a web customer based on their access rights
     *
     * @param customerID
     * @param webUserID
     * @return a collection of all the costcenters the webuser is able to access
     */
    @Override
    public ArrayList<CostCenter> getAllCostCentersForCustomerForWeb(long customerID, long webUserID)
            throws ServerArchipelException {
        // Returns the distinct cost centers of the customer that have at least one active
        // distribution point in an active department. If the web user has any department rows for
        // this customer, only distribution points in those departments count; if the user has
        // none, the not exists branch lets every active one count. For example, a user assigned
        // only department 10 sees cost centers with an active point there, while an unassigned
        // user sees all of them. No sort order is given.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CostCenter> al = null;
        try {

            String sqlStatement = "select distinct cc.costcenter_id,cc.code,cc.description\n"
                    + "from costcenter cc, distributionpoint dp, department dpt \n"
                    + "where cc.customer_id = ? \n" // 1x: customerID
                    + " and dp.costcenter_id = cc.costcenter_id\n"
                    + "and dpt.department_id = dp.department_id\n"
                    + "and dpt.active = 'Y'\n"
                    + "and dp.active='Y'\n"
                    // This query is repeated 2x in the following
                    + "and ((dp.department_id in (select wd.department_id\n"
                    + "                             from webusercustomer wc, webuserdepartment wd\n"
                    + "                            where wd.webusercustomer_id = wc.webusercustomer_id\n"
                    + "                              and wc.customer_id = ?\n" // 1x: customerID
                    + "                              and wc.webuser_id = ?))\n" // 1x: webUserID
                    + " or  (not exists (select 1\n"
                    + "                    from webusercustomer wc, webuserdepartment wd\n"
                    + "                   where wd.webusercustomer_id = wc.webusercustomer_id\n"
                    + "                     and wc.customer_id = ?\n" // 1x: customerID
                    + "                     and wc.webuser_id = ?)))"; // 1x: webUserID
            stmt = con.prepareStatement(sqlStatement);
            CostCenter cc;

            // The five placeholders are filled in text order: the customer, then customer and web
            // user for the in-list, then customer and web user for the not exists check.
            stmt.setLong(1, customerID);
            stmt.setLong(2, customerID);
            stmt.setLong(3, webUserID);
            stmt.setLong(4, customerID);
            stmt.setLong(5, webUserID);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                cc = new CostCenter(rs.getLong(1));
                cc.setCode(rs.getString(2));
                cc.setDescription(rs.getString(3));

                al.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * check if the selected address is used in one of the costcenters
     *
     * @param invoiceAddressID
     * @return true when address is used in a costcenter.
     * @throws ServerArchipelException
     */
    @Override
    public boolean existsCostCenterWithAddress(long invoiceAddressID) throws ServerArchipelException {
        // Returns true as soon as one cost center references the address; rows beyond the first
        // are not examined.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select cc.costcenter_id "
                    + "from costcenter cc  "
                    + "where cc.invoiceaddress_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceAddressID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Get the first costcenter used in the product lists. This/these costcenter
     * are selected on the following order: departmentNumber ASC,
     * distributionPointNumber ASC
     *
     * @param plpc
     * @return the first costcenter from the departments / distributionpoints
     * the product is ordered for
     * @throws ServerArchipelException
     */
    @Override
    public CostCenter getFirstCostCenterForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException {
        // Looks for distribution points in the customer's departments whose product list entry
        // matches the product, size definition and finishing method and has a standard delivery
        // line active today, meaning dateactive on or before today and dateinactive on or after
        // it. The first row, by department number and then distribution point number, wins, and
        // only its cost center ID is set on the result. Null means no match or a handled failure.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CostCenter cc = null;
        try {
            String sqlStatement = "select DIP.COSTCENTER_ID "
                    + "from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP "
                    + " where PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID "
                    + "and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
                    + "and DEP.CUSTOMER_ID = ? "
                    + "and PLPDP.PRODUCT_ID = ? "
                    + "and PLPDP.SIZEDEFINITION_ID = ? "
                    + "and PLPDP.FINISHINGMETHOD_ID = ? "
                    + "and exists (select 1 "
                    + "from STANDARDDELIVERYLINE SDL "
                    + "where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID "
                    + " AND SDL.DATEACTIVE <= ? "
                    + " AND  SDL.DATEINACTIVE >= ? "
                    /*
                     * Order the items from department with the lowest number
                     * first.
                     */
                    + ") ORDER BY DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpc.getCustomerID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, plpc.getSizeDefinition().getID());
            stmt.setLong(4, plpc.getFinishingMethod().getID());
            // The same current date is bound to both bounds of the active-period check.
            stmt.setDate(5, new Date(System.currentTimeMillis()));
            stmt.setDate(6, new Date(System.currentTimeMillis()));
            rs = stmt.executeQuery();
            if (rs.next()) {
                // A NULL DIP.COSTCENTER_ID on the first row becomes a CostCenter with ID 0, since
                // getLong maps NULL to 0.
                cc = new CostCenter(rs.getLong(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return cc;
    }

    /**
     * Overridden
     */
    @Override
    public void updateCostCenterForReplacedPerson(long contactPersonID, long replaceContactPersonID)
            throws ServerArchipelException {
        // Moves every cost center from contactPersonID to replaceContactPersonID in one update.
        // Only SQLException is caught, and the statement is closed in finally.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
            sqlStatement = "update costcenter c\n"
                    + "   set c.contactperson_id = ?\n"
                    + " where c.contactperson_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, replaceContactPersonID);
            stmt.setLong(2, contactPersonID);

            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Check if the specified customer has one or more specific special charge
     * cost centers
     *
     * @param customerID
     * @return true: customer has cost centers with specificspecialcharge
     * @throws ServerArchipelException
     */
    @Override
    public boolean customerHasCostCenterSpecificSpecialCharge(long customerID) throws ServerArchipelException {
        // Stops at the first row, so the answer is true when at least one of the customer's cost
        // centers has specificspecialcharge Y.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select 1 "
                    + "from costcenter cc "
                    + "where cc.customer_id = ? "
                    + "and cc.specificspecialcharge = 'Y'";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Returns the cost center that cannot contain specific special charges
     * diplayed on invoices
     *
     * @param customerID
     * @return A cost center that has the specificspecialcharge no
     * @throws ServerArchipelException
     */
    @Override
    public CostCenter getNoSpecificSpecialChargeCostCenter(long customerID) throws ServerArchipelException {
        // Returns the customer's cost center with specificspecialcharge N that sorts highest by
        // code, because rows come in CODE DESC order and only the first is kept; for codes B and A
        // the result is B. Null means none exists or a failure was handled.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        CostCenter cc = null;
        try {
            String sqlStatement = "SELECT CC.COSTCENTER_ID, CC.CODE, CC.DESCRIPTION\n"
                    + "  FROM COSTCENTER CC\n"
                    + " WHERE CUSTOMER_ID = ? \n"
                    + "   AND CC.SPECIFICSPECIALCHARGE = 'N'\n"
                    + " ORDER BY CODE DESC";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            boolean firstRecord = false;
            // firstRecord ends the loop after one row. rs.next() is evaluated once more before the
            // flag stops it, which moves the cursor but changes nothing returned.
            while (rs.next() && !firstRecord) {
                cc = new CostCenter(rs.getLong(1));
                cc.setCode(rs.getString(2));
                cc.setDescription(rs.getString(3));
                firstRecord = true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return cc;
    }

    /**
     * update all costcentergroups connected to a customers with new
     * invoiceaddress
     *
     * @param invoiceAddressID
     * @param customerID
     * @throws ServerArchipelException
     */
    @Override
    public void updateCostCenterGroupInvoiceAddressForCustomer(long invoiceAddressID, long customerID)
            throws ServerArchipelException {
        // Sets the invoice address on every cost center group of the customer in one statement,
        // the group-level counterpart of updateCostCenterInvoiceAddressForCustomer.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            //-- Update costcenter groups
            String sqlStatement = "UPDATE COSTCENTERGROUP CCG "
                    + " SET CCG.INVOICEADDRESS_ID = ? "
                    + " WHERE CCG.CUSTOMER_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceAddressID);
            stmt.setLong(2, customerID);
            stmt.executeUpdate();
            stmt.close();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Search for all costcenters where the costcenter group is not connected.
     * Set the costcenter group to the default '-' costcenter or, if not
     * available, create this default costcenter group
     *
     * @param customerID
     * @throws ServerArchipelException
     */
    @Override
    public void connectUnlinkedCostCentersToCostCenterGroup(long customerID)
            throws ServerArchipelException {
        // Runs in three steps: stop unless the customer has a cost center with no group; find the
        // group with code '-' or create it; then point every ungrouped cost center of the customer
        // at that group. Calling it again when all cost centers have a group does nothing.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "SELECT 1 \n"
                    + "  FROM COSTCENTER CC \n"
                    + " WHERE CC.CUSTOMER_ID = ? \n"
                    + "   AND CC.COSTCENTERGROUP_ID IS NULL";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();

            // rs.next() returning true means at least one ungrouped cost center exists; the first
            // result set and statement are closed before the variables are reused.
            if (rs.next()) {
                rs.close();
                stmt.close();

                sqlStatement = "SELECT CCG.COSTCENTERGROUP_ID \n"
                        + "  FROM COSTCENTERGROUP CCG \n"
                        + " WHERE CCG.CUSTOMER_ID = ? \n"
                        + "   AND CCG.CODE = '-'";
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, customerID);
                rs = stmt.executeQuery();

                CostCenterGroup ccg = new CostCenterGroup();
                // With no '-' group, a new one is built with code and description '-' and saved
                // through genericCreate. ccg.getID() is read afterwards for the update, so the
                // update uses the ID that genericCreate leaves on ccg. If several '-' groups
                // exist, the first row's ID is used.
                if (!rs.next()) {
                    ccg.setCustomer(new Customer(customerID));
                    ccg.setCode("-");
                    ccg.setDescription("-");
                    ccg.setSystemUserID(getSysUserID());
                    ccg.setTimestamp(new Timestamp(System.currentTimeMillis()));

                    genericCreate(ccg);
                } else {
                    ccg.setID(rs.getLong(1));
                }

                rs.close();
                stmt.close();

                // The IS NULL filter limits the update to the cost centers found missing a group
                // and leaves grouped ones untouched.
                sqlStatement = "UPDATE COSTCENTER CC \n"
                        + "   SET CC.COSTCENTERGROUP_ID = ? \n"
                        + " WHERE CC.CUSTOMER_ID = ? \n"
                        + "   AND CC.COSTCENTERGROUP_ID IS NULL";
                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, ccg.getID());
                stmt.setLong(2, customerID);

                stmt.executeUpdate();

                stmt.close();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Accepts only the property name COSTCENTERGROUP_ID and returns it unchanged as the column
     * name; any other name throws an IllegalArgumentException naming it.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("COSTCENTERGROUP_ID")) {
            return "COSTCENTERGROUP_ID";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Get the costcenters belonging to the costcentergroup
     *
     * @param customerID
     * @param costCenterGroupID
     * @return the costcenters of the customer in the costcentergroup
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<CostCenter> getAllCostCentersPerCustomerAndCostCenterGroup(long customerID, long costCenterGroupID)
            throws ServerArchipelException {
        // Only ID, code and description are set, and rows are sorted by code ascending, unlike
        // getInfoCollection's descending order. An empty result gives an empty list, while a
        // handled failure before the query gives null.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {

            String sqlStatement = " SELECT COSTCENTER_ID, CODE, DESCRIPTION "
                    + " FROM COSTCENTER "
                    + " WHERE CUSTOMER_ID = ? AND COSTCENTERGROUP_ID = ? "
                    + " ORDER BY CODE ";

            stmt = con.prepareStatement(sqlStatement);
            CostCenter cc;
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, costCenterGroupID);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                cc = new CostCenter(rs.getLong(1));
                cc.setCode(rs.getString(2));
                cc.setDescription(rs.getString(3));

                al.add(cc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Flex fields are rewritten after both insert and update through the same updateFlexFields.
     */
    @Override
    protected void actionsAfterCreate(CostCenter cc) throws ServerArchipelException {
        updateFlexFields(cc);
    }

    @Override
    protected void actionsAfterStore(CostCenter cc) throws ServerArchipelException {
        updateFlexFields(cc);
    }

    /**
     * Resolves the ID of the dialog coded CostCenter and deletes every stored flex field of this
     * cost center for that dialog. It then stamps each field in the object's list with that
     * dialog, this cost center's ID and the insert flag I, and saves the list with
     * genericStoreAll. The delete runs even when the list is null or empty, so clearing the list
     * clears the stored fields. Nothing happens when the FLEXFIELDS module is absent.
     */
    protected void updateFlexFields(CostCenter obj) throws ServerArchipelException {
        if (hasFlexFields()) {
            //STORE
            long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "CostCenter");
            //remove all
            pdDialogFlexFields.removeAllDialogFlexFields(obj.getID(), dialogID);
            //store
            if (obj.getAllDialogFlexFields() != null && obj.getAllDialogFlexFields().size() > 0) {
                // Every entry is marked for insert because all earlier rows were just removed.
                Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator();
                while (it.hasNext()) {
                    DialogFlexFields dff = it.next();
                    dff.setDialog(new Dialogs(dialogID));
                    dff.setEntityID(obj.getID());
                    dff.setDbFlag('I');
                }
                genericStoreAll(obj.getID(), obj.getAllDialogFlexFields());
            }
        }
    }

    /**
     * Checks the FLEXFIELDS module on every call; any exception from the check is treated as the
     * module being absent, so flex-field loading and saving are skipped.
     */
    private boolean hasFlexFields() {
        boolean hasFlexFields = false;
        try {
            hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
        } catch (Exception ex) {
            hasFlexFields = false;
        }
        return hasFlexFields;
    }

}
