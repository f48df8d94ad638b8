/*
 * Reads and writes rows of the PRICELISTPERCUSTOMER table, which ties a customer to a price type,
 * a priority, an optional general price list and an active date range, and it also reads or
 * changes the customer price tables that belong to those lists. The create, store and loadInfo
 * methods receive statements already prepared from the CREATE, STORE and LOAD strings built in the
 * constructor, so their binding order must follow those strings. Every other method opens its own
 * statements on the connection of the current Transaction and closes them in finally blocks.
 * Groups of methods copy a master account's price list to its sub-accounts, follow contract
 * extension, termination and start-date changes, look for free priorities, and list, confirm or
 * delete prices that wait for ratification. SQL errors go to ExceptionHandlerServer, and after it
 * returns the lookup methods fall back to a default such as false, null, -1 or an empty list.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.PriceUpdates;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>Title: PDPriceListPerCustomer</p>
 *
 * <p>Description: This class retrieves PriceListPerCustomer objects from the
 * database and stores them back. For each database operation it uses prepared
 * statements. Extends  PersistenceDelegate, the abstract persistence delegate</p>
 *
 */
@Repository
public class PDPriceListPerCustomer
    extends PersistenceDelegate <PriceListPerCustomer> implements IPDPriceListPerCustomer {

    /**
     * Used by loadDetails to read the full contract customer row once a contract price list has
     * been found for the price list being loaded.
     */
    private IPDContractCustomer pdContractCustomer;

    /**
     * Statement to load the contract price list of a customer
     */
    private static final String sqlStatementCPL =
            "SELECT C.CONTRACT_ID, C.CODE, C.DESCRIPTION, CPL.CONTRACTPRICELIST_ID, CPL.AGREED  " +
            "FROM CONTRACT C, CONTRACTCUSTOMER CC, CONTRACTPRICELIST CPL  " +
            "WHERE C.CONTRACT_ID = CC.CONTRACT_ID AND CC.CUSTOMER_LINK_ID = ? AND  " +
            "CC.STARTDATE <= ? AND CC.ENDDATE > ? AND  " +
            "CPL.GENERALPRICELIST_ID = ? AND CPL.CONTRACT_ID = CC.CONTRACT_ID AND  " +
            "CPL.STARTDATE <= ? and CPL.ENDDATE > ? ";

    /**
     * Constructor - builds all sql sentences
     */
    public PDPriceListPerCustomer() {
        // Eleven placeholders in column order: id, customer, price type, general price list,
        // priority, active date, inactive date, user, timestamp, price index code and lock date.
        // getParams(11) must yield one placeholder per listed column, and both create and
        // addPriceListOfMA bind by exactly these positions, so adding a column means changing the
        // count here and both binding sequences.
        CREATE = "insert into PRICELISTPERCUSTOMER (pricelistpercustomer_id, "
                 +
                 "customer_id, pricetype, generalpricelist_id, priority, dateactive, "
                 +
                 "dateinactive, systemuser_id, timestamp, priceIndexCode, priceUpdateLockDate) values "
                 + "(" + getParams(11) + ")";

        // Only the row id is bound. Column 12 is a scalar sub-select that returns the master
        // account's price list with the same price type, priority and general price list, and only
        // for customers whose MASTERACCOUNT flag is not 1, so a non-null value there marks the
        // list as inherited. loadInfo reads the columns by position, so their order here must stay
        // as it is.
        LOAD =
                "select A.PRICELISTPERCUSTOMER_ID, A.CUSTOMER_ID, A.PRICETYPE, A.GENERALPRICELIST_ID, "
                + "A.PRIORITY, A.DATEACTIVE, A.DATEINACTIVE, A.SYSTEMUSER_ID, A.TIMESTAMP, a.priceIndexCode, "
                + "a.priceUpdateLockDate, "
                + "(SELECT PLC.PRICELISTPERCUSTOMER_ID FROM PRICELISTPERCUSTOMER " +
                " PLC WHERE  " +
                " PLC.CUSTOMER_ID = C.MASTERACCOUNT_ID AND  " +
                " C.MASTERACCOUNT <> 1 AND  " +
                " PLC.PRICETYPE = A.PRICETYPE AND PLC.PRIORITY = A.PRIORITY AND PLC.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID" +
                " ) " +
                "from PRICELISTPERCUSTOMER A , CUSTOMER C where A.PRICELISTPERCUSTOMER_ID = ? and A.CUSTOMER_ID = C.CUSTOMER_ID ";

        REMOVE = "delete from PRICELISTPERCUSTOMER where pricelistpercustomer_id = ?";

        // The ten updated columns come first and the id is the eleventh and last placeholder for
        // the WHERE clause; store binds in exactly this order.
        STORE = "update PRICELISTPERCUSTOMER set CUSTOMER_ID = ?, PRICETYPE = ?, " +
                "GENERALPRICELIST_ID = ?, PRIORITY = ?, DATEACTIVE = ?, DATEINACTIVE= ?, " +
                "SYSTEMUSER_ID = ?, TIMESTAMP = ?, priceIndexCode = ?, priceUpdateLockDate = ? where " +
                "PRICELISTPERCUSTOMER_ID = ? ";

        // Reads the last user and timestamp of one row while taking a row lock with FOR UPDATE, so
        // the row stays locked until the surrounding transaction ends.
        LOCK_AND_GET_UPD_INFO =
                "select systemuser_id, timestamp from PRICELISTPERCUSTOMER where " +
                "pricelistpercustomer_id = ? for update ";

        // TABLENAME is also the key passed to getTableNextID in create, addPriceListOfMA and
        // addPriceListPerCustomer to obtain new ids.
        TABLENAME = "PRICELISTPERCUSTOMER";
        TABLENAME_ID = "PRICELISTPERCUSTOMER_ID";
    }

    /**
     * creates a entry
     * @param stmt The prepared statement
     * @param obj The PriceListPerCustomer object
     * @param sysUserID long the system user ID
     * @throws Exception if something goes wrong
     * @return long the ID
     */
    public long create(PreparedStatement stmt, PriceListPerCustomer obj,
                       long sysUserID) throws Exception {
        PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) obj;
        long id = 0;
        //get the next id
        id = getTableNextID(Transaction.getConnection(), TABLENAME);
        // Position 1 is bound here and then bound again by the first idx step below with the same
        // value, because setID has already copied the new id into the object; both writes put the
        // same id into the statement.
        stmt.setLong(1, id);
        obj.setID(id);
        int idx = 1;
        stmt.setLong(idx++, priceListPerCustomer.getID());
        stmt.setLong(idx++, priceListPerCustomer.getCustomer().getID());
        stmt.setShort(idx++, priceListPerCustomer.getPriceType());
        // A missing general price list is written as SQL NULL with a NUMERIC type hint; idx still
        // advances in both branches, so the following columns keep their positions.
        if (priceListPerCustomer.getGeneralPriceList() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        else {
            stmt.setLong(idx++, priceListPerCustomer.getGeneralPriceList().getID());
        }
        stmt.setShort(idx++, priceListPerCustomer.getPriority());
        stmt.setDate(idx++, priceListPerCustomer.getDateActive());
        stmt.setDate(idx++, priceListPerCustomer.getDateInactive());
        stmt.setLong(idx++, sysUserID);
        // The timestamp is taken from the server clock at insert time, not from the object, and
        // the user comes from the sysUserID argument.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(idx++, priceListPerCustomer.getPriceIndexCode());
        stmt.setDate(idx++, priceListPerCustomer.getPriceUpdateLockDate());
        // Returns the new id, which the object also carries through setID, so callers may use
        // either.
        stmt.execute();
        return priceListPerCustomer.getID();
    }

    /**
     * store
     * @param stmt PreparedStatement
     * @param obj PriceListPerCustomer
     * @param sysUserID long
     * @throws Exception if something goes wrong
     */
    public void store(PreparedStatement stmt, PriceListPerCustomer obj,
                      long sysUserID) throws Exception {
        PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) obj;
        int idx = 1;
        // Binding order mirrors STORE: ten column values first, then the object's id at position
        // 11 for the WHERE clause.
        stmt.setLong(idx++, priceListPerCustomer.getCustomer().getID());
        stmt.setShort(idx++, priceListPerCustomer.getPriceType());
        if (priceListPerCustomer.getGeneralPriceList() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        else {
            stmt.setLong(idx++, priceListPerCustomer.getGeneralPriceList().getID());
        }
        stmt.setShort(idx++, priceListPerCustomer.getPriority());
        stmt.setDate(idx++, priceListPerCustomer.getDateActive());
        stmt.setDate(idx++, priceListPerCustomer.getDateInactive());
        // The passed sysUserID, not the user stored in the object, is written, together with a
        // fresh server timestamp.
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(idx++, priceListPerCustomer.getPriceIndexCode());
        stmt.setDate(idx++, priceListPerCustomer.getPriceUpdateLockDate());
        stmt.setLong(idx++, obj.getID());
        int rows = stmt.executeUpdate();
        // An update that matches no row means the id is no longer in the table; it is raised as an
        // SQLException carrying the NO_DATA_FOUND code instead of passing silently.
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    /**
     * Gets informations about the object
     * @param stmt PreparedStatement
     * @param obj DBPersistent
     * @throws Exception if something goes wrong
     */
    public void loadInfo(PreparedStatement stmt, PriceListPerCustomer obj) throws
            Exception {
        ResultSet rs = null;
        try {
            int idx = 1;
            PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)
                    obj;
            // After the id is bound idx is 2, and the reads below reuse it, so they start at
            // column 2 (CUSTOMER_ID) and skip the id column, which the object already holds.
            stmt.setLong(idx++, priceListPerCustomer.getID());
            rs = stmt.executeQuery();

            // A missing row raises an SQLException with the NO_DATA_FOUND code before any field of
            // the object is overwritten.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Only the customer id is known at this point; number and name are filled later by
            // loadDetails through genericLoadInfo.
            priceListPerCustomer.setCustomer(new Customer(rs.getLong(idx++)));
            priceListPerCustomer.setPriceType(rs.getShort(idx++));

            // getLong returns 0 for a NULL column, so wasNull right after it decides whether a
            // general price list reference is created or null is stored.
            long generalPriceID = rs.getLong(idx++);
            priceListPerCustomer.setGeneralPriceList(rs.wasNull() ? null : new
                    GeneralPriceList(generalPriceID));

            priceListPerCustomer.setPriority(rs.getShort(idx++));
            priceListPerCustomer.setDateActive(rs.getDate(idx++));
            priceListPerCustomer.setDateInactive(rs.getDate(idx++));
            priceListPerCustomer.setSystemUserID(rs.getLong(idx++));
            priceListPerCustomer.setTimestamp(rs.getTimestamp(idx++));
            priceListPerCustomer.setPriceIndexCode(rs.getString(idx++));
            priceListPerCustomer.setPriceUpdateLockDate(rs.getDate(idx++));

            // Column 12 is the inheritance sub-select from LOAD; its value is ignored and only its
            // nullness sets the flag. For example, a sub-account whose master has a list with the
            // same type, priority and general price list gets true, a master account always gets
            // false because of the MASTERACCOUNT condition.
            rs.getLong(idx++);
            priceListPerCustomer.setInheritMAPriceList(!rs.wasNull());
        }
        finally {
            // Only the result set is closed here; the statement belongs to the caller that
            // prepared it.
            DbUtils.close(rs);
        }
    }

    /**
     * Get all the dependent informations about the object
     * @param obj DBPersistent
     * @throws ServerArchipelException if something goes wrong
     */
    public void loadDetails(PriceListPerCustomer obj) throws
            ServerArchipelException {
        PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) obj;
        /*
         * Only the code and name of customer, the ID is provided
         */
        genericLoadInfo(priceListPerCustomer.getCustomer());
        /*
         * get the general price code and description, the ID is always
         * provided
         */
        if (priceListPerCustomer.getGeneralPriceList() != null) {
            genericLoadInfo(priceListPerCustomer.getGeneralPriceList());
            /*
             * Retrieve the contract from which the price list were built
             */
            loadContractListPerCustomer(priceListPerCustomer);
            /*
             * if a contract price list is provided, get the contract
             * customer from the database to provide all its fields
             */
            if (priceListPerCustomer.getGeneralPriceList().getContractPriceList() !=
                null) {
                // The contract id comes from the contract price list that
                // loadContractListPerCustomer has just attached, so this block runs only when that
                // lookup found a contract valid on the list's active date for this customer.
                ContractCustomer contractCustomer = new ContractCustomer();
                contractCustomer.setContractID(priceListPerCustomer.getGeneralPriceList().
                                               getContractPriceList().
                                               getContract().getID());
                contractCustomer.setCustomerID(priceListPerCustomer.getCustomer().getID());
                pdContractCustomer.getUnique(contractCustomer);
                priceListPerCustomer.getGeneralPriceList().getContractPriceList().
                        setContractCustomer(contractCustomer);
            }
        }
    }

    /**
     * Gets a collection of objects from the database based on the specified sc
     * criterias
     * @param sc SelectionCriteria
     * @throws ServerArchipelException if something goes wrong
     * @return ArrayList
     */
    public ArrayList getCollection(SelectionCriteria sc) throws
            ServerArchipelException {
        // Delegates with onlyActive false, so neither the date range nor the customer's active
        // flag filters the result.
        return getCollection(sc, false);
    }

    /**
     * loads all contract list price per customer
     * @param priceListPerCustomer The PriceListPerCustomer object
     * @throws ServerArchipelException if something goes wrong
     */
    protected void loadContractListPerCustomer(PriceListPerCustomer priceListPerCustomer) throws
            ServerArchipelException {
        PreparedStatement stmtCPL = null;
        try {
            Connection con = Transaction.getConnection();
            // Prepares the same six-parameter query as sqlStatementCPL. getContractPriceList binds
            // and runs it, and the statement is closed in this method's finally block because
            // getContractPriceList closes only its result set.
            stmtCPL = con.prepareStatement(
                    "SELECT C.CONTRACT_ID, C.CODE, C.DESCRIPTION, CPL.CONTRACTPRICELIST_ID, CPL.AGREED  " +
                    "FROM CONTRACT C, CONTRACTCUSTOMER CC, CONTRACTPRICELIST CPL  " +
                    "WHERE C.CONTRACT_ID = CC.CONTRACT_ID AND CC.CUSTOMER_LINK_ID = ? AND  " +
                    "CC.STARTDATE <= ? AND CC.ENDDATE > ? AND  " +
                    "CPL.GENERALPRICELIST_ID = ? AND CPL.CONTRACT_ID = CC.CONTRACT_ID AND  " +
                    "CPL.STARTDATE <= ? and CPL.ENDDATE > ? ");
            // Precondition: the general price list is not null, which loadDetails checks before
            // calling. The lookup date is the list's own active date, so both the contract
            // customer link and the contract price list must be valid on that day; when nothing
            // matches, null replaces any contract price list set earlier.
            priceListPerCustomer.getGeneralPriceList().setContractPriceList(
                    getContractPriceList(stmtCPL, priceListPerCustomer.getCustomer().getID(),
                                         priceListPerCustomer.getDateActive(),
                                         priceListPerCustomer.getGeneralPriceList().getID()));
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(stmtCPL);
        }
    }

    /**
     * getCollection
     * @param sc SelectionCriteria
     * @param onlyActive boolean
     * @throws ServerArchipelException if something goes wrong
     * @return ArrayList
     */
    public ArrayList getCollection(SelectionCriteria sc, boolean onlyActive) throws
            ServerArchipelException {
        // Builds one SELECT over PRICELISTPERCUSTOMER joined with CUSTOMER, adds an optional
        // active filter and the criteria from getSQLWhere, and turns each row into a price list
        // with its customer, its loaded general price list and, for usage 1, the matching contract
        // price list. One contract statement is prepared before the loop and reused for every row.
        // If an SQL error is handled, whatever was collected so far, or null when the query never
        // ran, is returned.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtCPL = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;
        /*
         * Check if the IMAGECARE module is included
         */
        boolean hasImageCare = false;
        // A failing module check counts as the module being absent and is only logged, so the
        // listing continues; the same pattern is used for all four modules, and absent modules
        // make the price type 9 filter in the loop apply.
        try {
            hasImageCare = AppServer.getInstance().hasModule("IMAGECARE");
        }
        catch (Exception e) {
            hasImageCare = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        /*
         * Check if the EASYCARE module is included
         */
        boolean hasEasyCare = false;
        try {
            hasEasyCare = AppServer.getInstance().hasModule("EASYCARE");
        }
        catch (Exception e) {
            hasEasyCare = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        /*
         * Check if the CUSTOMERINSURANCEPRICEPRODUCT module is included
         */
        boolean hasCustomerInsurancePriceProduct = false;
        try {
            hasCustomerInsurancePriceProduct = AppServer.getInstance().hasModule(
                    "CUSTOMERINSURANCEPRICEPRODUCT");
        }
        catch (Exception e) {
            hasCustomerInsurancePriceProduct = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        boolean hasBudgetProtection = false;
        try {
            hasBudgetProtection = AppServer.getInstance().hasModule("BUDGETPROTECTION");
        }
        catch (Exception e) {
            hasBudgetProtection = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        try {
            String sqlStatementCPL =
                    "SELECT C.CONTRACT_ID, C.CODE, C.DESCRIPTION, CPL.CONTRACTPRICELIST_ID, CPL.AGREED  " +
                    "FROM CONTRACT C, CONTRACTCUSTOMER CC, CONTRACTPRICELIST CPL  " +
                    "WHERE C.CONTRACT_ID = CC.CONTRACT_ID AND CC.CUSTOMER_LINK_ID = ? AND  " +
                    "CC.STARTDATE <= ? AND CC.ENDDATE > ? AND  " +
                    "CPL.GENERALPRICELIST_ID = ? AND CPL.CONTRACT_ID = CC.CONTRACT_ID AND  " +
                    "CPL.STARTDATE <= ? and CPL.ENDDATE > ? ";
            // Prepared once and reused for every row whose general price list has usage 1, instead
            // of preparing one statement per row.
            stmtCPL = con.prepareStatement(sqlStatementCPL);
            /*
             * Prepare the statement to get all the price lists and
             * customer for each price list
             */
            String sqlColumns =
                    "SELECT A.PRICELISTPERCUSTOMER_ID, A.CUSTOMER_ID, A.PRICETYPE, " +
                    "A.GENERALPRICELIST_ID,  "
                    +
                    "A.PRIORITY, A.DATEACTIVE, A.DATEINACTIVE,  "
                    +
                    "A.SYSTEMUSER_ID, A.TIMESTAMP, A.priceIndexCode, A.priceUpdateLockDate, " +
                    "C.CUSTOMERNUMBER, C.NAME, C.INSURANCEPRICETYPE,  " +
                    "C.MASTERACCOUNT_ID, C.INHERITMAPRICELIST ,  " +
                    "(SELECT PLC.PRICELISTPERCUSTOMER_ID FROM PRICELISTPERCUSTOMER " +
                    " PLC WHERE " +
                    " PLC.CUSTOMER_ID = C.MASTERACCOUNT_ID AND " +
                    " C.MASTERACCOUNT <> 1 AND " +
                    " PLC.PRICETYPE = A.PRICETYPE AND PLC.PRIORITY = A.PRIORITY AND PLC.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID" +
                    " ) ";

            String sqlTables = " FROM PRICELISTPERCUSTOMER A , CUSTOMER C ";

            String whereCondition = " C.CUSTOMER_ID = A.CUSTOMER_ID ";
            // The two active-filter placeholders are placed before any criteria placeholders,
            // which is why criteria binding later starts at the index left after them.
            if (onlyActive) {
                whereCondition = whereCondition.concat(
                        " AND ? between A.DATEACTIVE AND A.DATEINACTIVE AND C.ACTIVE = ? ");
            }

            // A null result means no criteria were given, in which case only the join condition
            // and the optional active filter form the WHERE clause.
            String sqlWhere = getSQLWhere(sc);

            sqlStatement = sqlColumns + sqlTables;
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat("WHERE " + whereCondition + " AND " + sqlWhere);
            }
            else {
                sqlStatement = sqlStatement.concat("WHERE " + whereCondition);
            }
            // Ordering by customer number, priority and activation date keeps each customer's
            // lists together and in priority order in the returned list.
            sqlStatement = sqlStatement.concat(
                    " ORDER BY C.CUSTOMERNUMBER, A.PRIORITY, A.DATEACTIVE ");
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Today's date must lie between the active and inactive dates, both ends included by
            // BETWEEN, and the customer's ACTIVE flag must be 'Y'.
            if (onlyActive) {
                stmt.setDate(index++, new Date(System.currentTimeMillis()));
                stmt.setString(index++, "Y");
            }
            // Criteria binding starts at 3 when the active filter bound two values and at 1
            // otherwise.
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }
            rs = stmt.executeQuery();
            // The initial capacity comes from the driver's fetch size and only sizes the list; it
            // does not limit how many rows are added.
            resultArrayList = new ArrayList(rs.getFetchSize());
            PriceListPerCustomer priceListPerCustomer = null;
            Customer customer = null;
            /*
             * read the rows
             */
            int idx = 1;
            while (rs.next()) {
                // idx is reset for each row and the columns are read in select order, e.g. column
                // 14 is the customer's insurance price type used by the type 9 filter below.
                idx = 1;
                priceListPerCustomer = new PriceListPerCustomer(rs.getLong(idx++));
                customer = new Customer(rs.getLong(idx++));
                priceListPerCustomer.setPriceType(rs.getShort(idx++));
                long generalPriceID = rs.getLong(idx++);
                priceListPerCustomer.setGeneralPriceList(rs.wasNull() ? null : new
                        GeneralPriceList(generalPriceID));
                priceListPerCustomer.setPriority(rs.getShort(idx++));
                priceListPerCustomer.setDateActive(rs.getDate(idx++));
                priceListPerCustomer.setDateInactive(rs.getDate(idx++));
                priceListPerCustomer.setSystemUserID(rs.getLong(idx++));
                priceListPerCustomer.setTimestamp(rs.getTimestamp(idx++));
                priceListPerCustomer.setPriceIndexCode(rs.getString(idx++));
                priceListPerCustomer.setPriceUpdateLockDate(rs.getDate(idx++));
                customer.setNumber(rs.getLong(idx++));
                customer.setName(rs.getString(idx++));
                int insuranceType = rs.getInt(idx++);
                /*
                 * without any of the modules, skip price lists of price type 9
                 * for customers with insurance type 0
                 */
                if (!hasEasyCare && !hasImageCare && !hasCustomerInsurancePriceProduct &&
                    !hasBudgetProtection &&
                    priceListPerCustomer.getPriceType() == 9 &&
                    insuranceType == 0) {
                    continue;
                }
                /*
                 * set the found customer
                 */
                priceListPerCustomer.setCustomer(customer);
                if (priceListPerCustomer.getGeneralPriceList() != null) {
                    // genericLoadInfo must fill the general price list first, because its usage,
                    // which decides whether a contract price list is looked up, is only known
                    // after loading.
                    genericLoadInfo(priceListPerCustomer.getGeneralPriceList());
                    /*
                     * for general price lists with usage 1 the matching
                     * contract price list is loaded
                     */
                    if (priceListPerCustomer.getGeneralPriceList().getUsage() == 1) {
                        priceListPerCustomer.getGeneralPriceList().setContractPriceList(
                                getContractPriceList(stmtCPL, customer.getID(),
                                                     priceListPerCustomer.getDateActive(),
                                                     priceListPerCustomer.getGeneralPriceList().getID()));
                    }
                }

                // Read by absolute position 17 rather than through idx, which stopped at 15 after
                // the insurance type; only nullness matters, as in loadInfo.
                rs.getLong(17);
                priceListPerCustomer.setInheritMAPriceList(!rs.wasNull());
                resultArrayList.add(priceListPerCustomer);
            }
        }
        catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            // The criteria statement and the contract statement are closed separately because both
            // stay open for the whole loop.
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtCPL);
        }
        return resultArrayList;
    }

    /**
     * check if there are any prices for a customer specific price list
     * @param customerId long
     * @param priceListType int
     * @throws ServerArchipelException if something goes wrong
     * @return boolean
     */
    public boolean existsCustomerSpecificPrice(long customerId, int priceListType) throws
            ServerArchipelException {
        // Counts the customer prices in the table that belongs to the price type and reports
        // whether the count is above zero; the price type chooses both the table and how the
        // customer is reached.
        boolean exists = false;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String tableName = null;
            String sqlStatement = null;

            // Type 5 prices hang off weighing categories per customer, so the customer filter goes
            // through WEIGHINGCATEGPERCUSTOMER.
            if (priceListType == 5) {
                sqlStatement = "SELECT COUNT(P.CUSTOMERWEIGHTPRICE_ID) \n" +
                               "FROM CUSTOMERWEIGHTPRICE P, WEIGHINGCATEGPERCUSTOMER W \n" +
                               "WHERE P.WEIGHINGCATEGPERCUSTOMER_ID = W.WEIGHINGCATEGPERCUSTOMER_ID \n" +
                               "      AND W.CUSTOMER_ID = ?";
            }
            else if (priceListType == 1 ||
                     priceListType == 2) {
                // Type 2 reads CUSTOMERRENTPRICE and type 1 CUSTOMERWASHPRICE, both reached
                // through PRODUCTLISTPERCUSTOMER; for example type 2 yields SELECT
                // COUNT(P.CUSTOMERRENTPRICE_ID) over CUSTOMERRENTPRICE joined on the product list.
                tableName = (priceListType == 2 ?
                     "CUSTOMERRENTPRICE" : "CUSTOMERWASHPRICE");
                sqlStatement = "SELECT COUNT(P." + tableName + "_ID) \n" +
                               "FROM " + tableName + " P, PRODUCTLISTPERCUSTOMER PC\n" +
                               "WHERE P.PRODUCTLISTPERCUSTOMER_ID = PC.PRODUCTLISTPERCUSTOMER_ID\n" +
                               "      AND PC.CUSTOMER_ID = ?";
            }
            else {
                // Types 3, 4 and 6 keep CUSTOMER_ID on the price table itself, so a direct count
                // is enough; any other type leaves tableName null and no statement is built.
                switch (priceListType) {
                case 3:
                    tableName = "CUSTOMERREPLACEMENTPRICE";
                    break;
                case 4:
                    tableName = "CUSTOMERSALESPRICE";
                    break;
                case 6:
                    tableName = "CUSTOMERREPAIRPRICE";
                    break;

                default:
                    break;
                }
                if (tableName != null) {
                    sqlStatement = "SELECT COUNT(" + tableName + "_ID) FROM " + tableName +
                                   " WHERE CUSTOMER_ID = ?";
                }
            }
            // Price types without a price table here, such as 9 or 10, skip the query and are
            // reported as having prices.
            if (sqlStatement == null) {
                return true;
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // COUNT without grouping returns one row, so exists becomes true exactly when at
                // least one price row was counted.
                exists = rs.getInt(1) > 0;
            }
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return exists;
    }

    /**
     * Loads the contract price list for the PriceListPerCustomer object
     * @param stmt PreparedStatement
     * @param customerID long
     * @param dateActive  Date
     * @param generalPriceListID long
     * @throws ServerArchipelException if something goes wrong
     * @return ContractPriceList
     */
    public ContractPriceList getContractPriceList(PreparedStatement stmt,
            long customerID, Date dateActive, long generalPriceListID) throws
            ServerArchipelException {
        ResultSet rs = null;
        try {
            // Binding follows the query text: customer link, the date twice for the contract
            // customer range, the general price list, then the date twice for the contract price
            // list range. Both ranges include the start and exclude the end, so a contract whose
            // end date equals dateActive does not match.
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setDate(index++, dateActive);
            stmt.setDate(index++, dateActive);
            stmt.setLong(index++, generalPriceListID);
            stmt.setDate(index++, dateActive);
            stmt.setDate(index++, dateActive);
            rs = stmt.executeQuery();
            // No matching contract gives null, which callers store as the contract price list.
            if (!rs.next()) {
                return null;
            }

            // When several contracts match, only the first row returned is used.
            Contract contract = new Contract(rs.getLong(1));
            contract.setCode(rs.getString(2));
            contract.setDescription(rs.getString(3));
            ContractPriceList cpl = new ContractPriceList(rs.getLong(4));

            // Only the exact value 'Y' in AGREED marks the contract price list as agreed.
            cpl.setAgreed(rs.getString(5).equals("Y"));
            cpl.setContract(contract);
            return cpl;
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally {
            // The statement is owned by the caller and stays open for reuse on the next row; only
            // the result set is closed.
            DbUtils.close(rs);
        }
    }

    /**
     * mapping for the table columns
     * @param property String
     * @return String
     */
    public static String getDBColumnByPropertyName(String property) {
        // Maps selection-criteria property names to qualified columns. A is the
        // PRICELISTPERCUSTOMER alias used in getCollection and getPriceListsPerContractCustomer,
        // while among the queries that apply criteria only getPriceListsPerContractCustomer
        // defines the cpl alias needed for contractID.
        if (property.equals("generalPriceListID")) {
            return "A.GENERALPRICELIST_ID";
        }
        else if (property.equals("customer_id")) {
            return "A.CUSTOMER_ID";
        }
        else if (property.equals("dateactive")) {
            return "A.DATEACTIVE";
        }
        else if (property.equals("dateinactive")) {
            return "A.DATEINACTIVE";
        }
        else if (property.equals("contractID")) {
            return "cpl.CONTRACT_ID";
        }

        // Unknown names fail at once with IllegalArgumentException; for example "priority" is not
        // mapped.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * mapping for the table columns
     * @param property String
     * @return String
     */
    public String getDBColumnByProperty(String property) {
        // Names with the customer. prefix are passed on without it, e.g. customer.name becomes
        // name for PDCustomer's mapping; every other name uses this class's mapping.
        if (property.startsWith("customer.")) {
            return PDCustomer.getDBColumnByPropertyName(property.substring(
                    "customer.".length()));
        }
        else {
            return getDBColumnByPropertyName(property);
        }
    }

    /**
     * Add the MA's price list to its CA's if it is empty
     * @param res ABSResourceBundle
     * @param log ScheduledProcessLogFile
     * @param proxyPL ProxyCallbackProgressListener
     * @param plpc PriceListPerCustomer
     * @throws ServerArchipelException if something goes wrong
     */
    public void addPriceListOfMA(ABSResourceBundle res,
                                 ScheduledProcessLogFile log,
                                 ProxyCallbackProgressListener proxyPL,
                                 PriceListPerCustomer plpc) throws
            ServerArchipelException {
        // Copies the master account's price list to each of its sub-accounts. The procedure stops
        // early if the master has a list of this type without a general price list. Each
        // sub-account is then either skipped with a message, because another list already uses the
        // priority or the same list is already connected, or receives a new row with the master's
        // type, general price list, priority, dates and index settings.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtInsert = null;
        ResultSet rs = null;
        String msgError = "";
        int countExported = 0;
        try {
            /*
             * check if a price list without general price list is defined
             * for the Main Account
             */
            String sqlStatement =
                    "select plpc.pricelistpercustomer_id from " +
                    "pricelistpercustomer plpc where plpc.customer_id = ?  " +
                    "and nvl(plpc.generalpricelist_id, 0) = 0 and plpc.pricetype = ? ";
            stmt = con.prepareStatement(sqlStatement);
            // The customer of plpc is the master account; any row found for it ends the method
            // after the message is written to the log and to the listener.
            stmt.setLong(1, plpc.getCustomer().getID());
            stmt.setInt(2, plpc.getPriceType());
            rs = stmt.executeQuery();
            if (rs.next()) {
                /*
                 * stop the procedure
                 */
                msgError =
                        getResourceBundle().getString("msgMAPriceAlreadyDefined") +
                        "\r\n" +
                        getResourceBundle().getString("msgMANoStartProcedure");
                log.addMessageLine(msgError);
                proxyPL.setErrorMessage(msgError);
                return;
            }
            // Closes the check statement before stmt is reassigned to the sub-account query.
            DbUtils.close(stmt);
            /*
             * get all the customers and check if they have a price list
             */
            sqlStatement =
                    "select c.customer_id, c.customernumber, c.name, plpc.pricelistpercustomer_id, " +
                    "plpc.generalpricelist_id,  plpc.priority  " +
                    "from customer c left outer join pricelistpercustomer plpc on " +
                    "(plpc.customer_id = c.customer_id and    " +
                    "plpc.pricetype = ? and  (plpc.generalpricelist_id = ? or plpc.priority = ?)) " +
                    "  where c.masteraccount_id = ? and c.customer_id <> c.masteraccount_id  " +
                    " order by c.customernumber, plpc.generalpricelist_id,  plpc.priority ";
            // The left outer join gives every sub-account at least one row: one with NULL list
            // columns when it has no list of this type matching either the general price list or
            // the priority, otherwise one row per matching list. The master itself is excluded by
            // customer_id <> masteraccount_id.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setShort(1, plpc.getPriceType());
            stmt.setLong(2, plpc.getGeneralPriceList().getID());
            stmt.setShort(3, plpc.getPriority());
            stmt.setLong(4, plpc.getCustomer().getID());
            rs = stmt.executeQuery();
            // The progress bar length is taken from the driver's fetch size of the sub-account
            // query.
            proxyPL.setNoOfSubunitsBar(rs.getFetchSize());
            int countResult = 0;
            int maxCount = rs.getFetchSize();
            // saveCustID holds the last sub-account that produced a message, so a customer with
            // several joined rows is reported once; the ordering by customer number keeps such
            // rows next to each other.
            long saveCustID = 0;
            /*
             * for each customer, if the price lists is not connected and both
             * the general price list and the priority are unique, add a new
             * price list per customer
             */
            while (rs.next()) {
                // Column 4 is read only to test for NULL: a NULL list id means the sub-account has
                // no matching or clashing list and falls through to the insert below.
                rs.getLong(4);
                if (!rs.wasNull()) {
                    // A sub-account list with no general price list or a different one can only
                    // have joined through the priority. For example, master priority 3 and a
                    // sub-account list on another general list at priority 3 give the
                    // priority-exists message and no insert.
                    long id4 = rs.getLong(5);
                    if (rs.wasNull() ||
                        (id4 != plpc.getGeneralPriceList().getID())) {
                        short priority = rs.getShort(6);
                        if (priority == plpc.getPriority()) {
                            if (saveCustID != rs.getLong(1)) {
                                proxyPL.setErrorMessage(getResourceBundle().
                                        getString("msgMAPricePriorityExist") +
                                        " " + rs.getLong(2) + " " +
                                        rs.getString(3));
                                log.addMessageLine(
                                        getResourceBundle().getString(
                                                "msgMAPricePriorityExist") + " " +
                                        rs.getLong(2) + " " + rs.getString(3));
                            }
                            proxyPL.incrementSubUnitsBar();
                            saveCustID = rs.getLong(1);
                            continue;
                        }
                    }
                    else {
                        // Same general price list: the master's list is already connected for this
                        // sub-account, so it is skipped with a warning instead of being inserted
                        // twice.
                        if (saveCustID != rs.getLong(1)) {
                            proxyPL.setWarningMessage(getResourceBundle().
                                    getString("msgMAPriceConnected") + " " +
                                    rs.getLong(2) + " " + rs.getString(3));
                            log.addMessageLine(getResourceBundle().getString("msgMAPriceConnected") + " " +
                                               rs.getLong(2) + " " +
                                               rs.getString(3));
                        }

                        proxyPL.incrementSubUnitsBar();
                        saveCustID = rs.getLong(1);
                        continue;
                    }
                }
                // A new insert statement is prepared for each sub-account after the previous one
                // has been closed.
                if (stmtInsert != null) {
                    stmtInsert.close();
                }
                stmtInsert = con.prepareStatement(CREATE);
                long id = 0;
                //get the next id
                id = getTableNextID(con, TABLENAME);
                // Positions follow CREATE. The values come from the master's list, except the new
                // id, the sub-account id taken from column 1 and the current user from
                // getSysUserID.
                stmtInsert.setLong(1, id);
                stmtInsert.setLong(2, rs.getLong(1));
                stmtInsert.setShort(3, plpc.getPriceType());
                stmtInsert.setLong(4, plpc.getGeneralPriceList().getID());
                stmtInsert.setShort(5, plpc.getPriority());
                stmtInsert.setDate(6, plpc.getDateActive());
                stmtInsert.setDate(7, plpc.getDateInactive());
                stmtInsert.setLong(8, getSysUserID());
                stmtInsert.setTimestamp(9,
                        new Timestamp(System.currentTimeMillis()));
                stmtInsert.setString(10, plpc.getPriceIndexCode());
                stmtInsert.setDate(11, plpc.getPriceUpdateLockDate());
                stmtInsert.execute();
                proxyPL.setMessage(getResourceBundle().getString(
                        "msgMAPriceAdded") + " " + rs.getLong(2) + " " +
                                   rs.getString(3));
                log.addMessageLine(getResourceBundle().getString(
                        "msgMAPriceAdded") + " " + rs.getLong(2) + " " +
                                   rs.getString(3));
                // countResult counts inserts only; the padding loop after the rows relies on it.
                ++countResult;
                proxyPL.incrementSubUnitsBar();
            }
            // Pads the progress bar with maxCount - countResult + 1 further increments, e.g.
            // maxCount 10 and 4 inserts give 7 more.
            for (; countResult <= maxCount; ++countResult) {
                proxyPL.incrementSubUnitsBar();
            }
        }
        catch (ProcessCancelledException ex) {
            // Cancellation and SQL errors are both shown on the listener and written to the log
            // before the handler runs.
            proxyPL.setErrorMessage(ex.getMessage());
            log.addMessageLine(ex.getMessage());
            ExceptionHandlerServer.handle(ex);
        }
        catch (SQLException ex) {
            proxyPL.setErrorMessage(ex.getMessage());
            log.addMessageLine(ex.getMessage());
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtInsert);
        }
    }

    /**
     * Delete the price list definition where is not changed from the MA
     * @param res ABSResourceBundle
     * @param log ScheduledProcessLogFile
     * @param proxyPL ProxyCallbackProgressListener
     * @param plpc PriceListPerCustomer
     * @throws ServerArchipelException if something goes wrong
     */
    public void deletePriceListOfMA(ABSResourceBundle res,
                                    ScheduledProcessLogFile log,
                                    ProxyCallbackProgressListener proxyPL,
                                    PriceListPerCustomer plpc) throws
            ServerArchipelException {
        // Removes from every sub-account the price list that exactly matches the master's one in
        // type, general price list, priority and both dates, and reports each sub-account that has
        // no such list.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtDelete = null;
        ResultSet rs = null;
        String msgError = "";
        int countExported = 0;
        String sqlStatement = "";
        try {
            /*
             * get all the CA's from the MA and check if they have the price list
             */
            if (plpc.getGeneralPriceList() != null) {
                // Two SQL variants exist because a master list without a general price list is
                // matched with nvl(...,0) = 0, which needs one placeholder fewer, while an
                // equality against NULL never matches a row.
                sqlStatement =
                        "select c.customer_id, c.customernumber, c.name, plpc.pricelistpercustomer_id, " +
                        "plpc.generalpricelist_id,  plpc.priority  " +
                        "from customer c left outer join pricelistpercustomer plpc on  " +
                        "(plpc.customer_id = c.customer_id and  " +
                        "plpc.pricetype = ? and  " +
                        "plpc.generalpricelist_id = ? and plpc.priority = ? and   " +
                        "plpc.dateactive = ? and plpc.dateinactive = ? ) " +
                        " where c.masteraccount_id = ? and c.customer_id <> c.masteraccount_id " +
                        " order by c.customernumber ";
            }
            else {
                sqlStatement =
                        "select c.customer_id, c.customernumber, c.name, plpc.pricelistpercustomer_id, " +
                        "plpc.generalpricelist_id,  plpc.priority  " +
                        "from customer c left outer join pricelistpercustomer plpc on  " +
                        "(plpc.customer_id = c.customer_id and  " +
                        "plpc.pricetype = ? and  " +
                        "nvl(plpc.generalpricelist_id, 0) = 0 and plpc.priority = ? and   " +
                        "plpc.dateactive = ? and plpc.dateinactive = ? ) " +
                        " where c.masteraccount_id = ? and c.customer_id <> c.masteraccount_id " +
                        " order by c.customernumber ";
            }
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setShort(index++, plpc.getPriceType());
            // The general list id is bound only in the first variant, so the later positions shift
            // by one; e.g. the priority is parameter 3 with a general list and parameter 2
            // without.
            if (plpc.getGeneralPriceList() != null) {
                stmt.setLong(index++, plpc.getGeneralPriceList().getID());
            }
            stmt.setShort(index++, plpc.getPriority());
            stmt.setDate(index++, plpc.getDateActive());
            stmt.setDate(index++, plpc.getDateInactive());
            stmt.setLong(index++, plpc.getCustomer().getID());
            rs = stmt.executeQuery();
            int countResult = 0;
            int countMax = rs.getFetchSize();
            proxyPL.setNoOfSubunitsBar(rs.getFetchSize());
            /*
             * for each customer having the matching price list, delete it
             */
            while (rs.next()) {
                // A non-null list id means the join found the exact copy, which is deleted by id
                // through the REMOVE statement.
                long id4 = rs.getLong(4);
                if (!rs.wasNull()) {
                    if (stmtDelete != null) {
                        stmtDelete.close();
                    }
                    stmtDelete = con.prepareStatement(REMOVE);
                    stmtDelete.setLong(1, id4);
                    stmtDelete.execute();
                    // Deletions are reported through the listener's error message, unmatched
                    // sub-accounts through its warning message, and both go to the log.
                    proxyPL.setErrorMessage(getResourceBundle().getString(
                            "msgMACustomer") + " " + rs.getLong(2) + " " +
                            rs.getString(3) + " " +
                            getResourceBundle().getString("msgMAPriceDeleted"));
                    log.addMessageLine(getResourceBundle().getString(
                            "msgMACustomer") + " " + rs.getLong(2) + " " +
                                       rs.getString(3) + " " +
                                       getResourceBundle().getString(
                                               "msgMAPriceDeleted"));
                }
                else {
                    proxyPL.setWarningMessage(getResourceBundle().getString(
                            "msgMACustomer") + " " + rs.getLong(2) + " " +
                            rs.getString(3) + " " +
                            getResourceBundle().getString(
                                    "msgMAPriceNotDefined"));
                    log.addMessageLine(getResourceBundle().getString(
                            "msgMACustomer") + " " + rs.getLong(2) + " " +
                                       rs.getString(3) + " " +
                                       getResourceBundle().getString(
                                               "msgMAPriceNotDefined"));

                }
                proxyPL.incrementSubUnitsBar();
            }
            // countResult stays 0 in this method, so the padding adds fetch size plus one
            // increments after the per-row ones.
            for (; countResult <= countMax; ++countResult) {
                proxyPL.incrementSubUnitsBar();
            }
        }
        catch (ProcessCancelledException ex) {
            proxyPL.setErrorMessage("Error : " + ex.getMessage());
            log.addMessageLine("Error : " + ex.getMessage());
            ExceptionHandlerServer.handle(ex);
        }
        catch (SQLException ex) {
            proxyPL.setErrorMessage("Error : " + ex.getMessage());
            log.addMessageLine("Error : " + ex.getMessage());
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtDelete);
        }
    }

    /**
     * Update the price list for all Ca's from a MA
     * without creating new ones
     * @param res ABSResourceBundle
     * @param log ScheduledProcessLogFile
     * @param proxyPL ProxyCallbackProgressListener
     * @param plpcOld PriceListPerCustomer
     * @param plpc PriceListPerCustomer
     * @throws ServerArchipelException if something goes wrong
     */
    public void updatePriceListOfMA(ABSResourceBundle res,
                                    ScheduledProcessLogFile log,
                                    ProxyCallbackProgressListener proxyPL,
                                    PriceListPerCustomer plpcOld,
                                    PriceListPerCustomer plpc) throws
            ServerArchipelException {
        // Moves the master's change from plpcOld to plpc onto each sub-account's copy: priority
        // and both dates are rewritten, while price type and general price list stay as they were.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpdate = null;
        PreparedStatement stmtSubSelect = null;
        ResultSet rs = null;
        ResultSet rsSubSelect = null;
        String msgError = "";
        int countExported = 0;
        ArrayList arraySubSelect = null;
        try {
            // The scalar sub-select returns the sub-account's list that already uses the new price
            // type and priority, or NULL when there is none.
            String sqlStatement =
                    "select c.customer_id, c.customernumber, c.name, " +
                    " (select plpc.pricelistpercustomer_id " +
                    " from pricelistpercustomer plpc " +
                    " where plpc.customer_id = c.customer_id and " +
                    " plpc.pricetype = ? and plpc.priority = ?)" +
                    " from customer c " +
                    " where c.masteraccount_id = ? and c.customer_id <> c.masteraccount_id " +
                    " order by c.customernumber ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setShort(1, plpc.getPriceType());
            stmt.setShort(2, plpc.getPriority());
            stmt.setLong(3, plpc.getCustomer().getID());
            rs = stmt.executeQuery();
            proxyPL.setNoOfSubunitsBar(rs.getFetchSize());
            int countResult = 0;
            int maxCount = rs.getFetchSize();
            /*
             * if the old price list exists for the CA, update its priority,
             * date active and date inactive
             */
            while (rs.next()) {
                // Column 4 is read only so that wasNull can be tested in the condition that
                // follows.
                rs.getLong(4);
                // A copy may be updated when type and priority are unchanged, or when the new
                // combination is still free on this sub-account; otherwise an error is reported.
                // E.g. moving the master from priority 2 to 5 when the sub-account already has a
                // priority 5 list gives the priority-exists message and no change.
                if ( (plpc.getPriceType() == plpcOld.getPriceType() &&
                      plpc.getPriority() == plpcOld.getPriority()) ||
                    rs.wasNull()) {

                    if (plpcOld.getGeneralPriceList() != null) {
                        // The old copy is located by old type, old priority and old general price
                        // list; without a general list the nvl form is used and placeholder 4 is
                        // left out.
                        sqlStatement =
                                "select plpc.pricelistpercustomer_id, "
                                +
                                " plpc.priority , plpc.pricetype from pricelistpercustomer plpc " +
                                " where plpc.customer_id = ? and " +
                                " (plpc.pricetype = ? and plpc.priority = ? and plpc.generalpricelist_id = ? ) ";
                    }
                    else {
                        sqlStatement =
                                "select plpc.pricelistpercustomer_id, "
                                +
                                " plpc.priority , plpc.pricetype from pricelistpercustomer plpc " +
                                " where plpc.customer_id = ? and " +
                                " (plpc.pricetype = ? and plpc.priority = ? and nvl(plpc.generalpricelist_id, 0) = 0) ";
                    }
                    if (stmtSubSelect != null) {
                        stmtSubSelect.close();
                    }
                    stmtSubSelect = con.prepareStatement(sqlStatement);
                    stmtSubSelect.setLong(1, rs.getLong(1));
                    stmtSubSelect.setShort(2, plpcOld.getPriceType());
                    stmtSubSelect.setShort(3, plpcOld.getPriority());
                    if (plpcOld.getGeneralPriceList() != null) {
                        stmtSubSelect.setLong(4,
                                              plpcOld.getGeneralPriceList().
                                              getID());
                    }
                    rsSubSelect = stmtSubSelect.executeQuery();
                    arraySubSelect = new ArrayList(rsSubSelect.getFetchSize());
                    if (rsSubSelect.next()) {
                        long id1 = rsSubSelect.getLong(1);
                        if (!rs.wasNull()) {
                            if (stmtUpdate != null) {
                                stmtUpdate.close();
                            }
                            // Only priority, both dates, user and timestamp are written; the
                            // statement is prepared anew for each sub-account after the previous
                            // one is closed.
                            stmtUpdate = con.prepareStatement(
                                    "update PRICELISTPERCUSTOMER set " +
                                    "  PRIORITY = ?, DATEACTIVE = ?, DATEINACTIVE= ?, " +
                                    "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                                    " where PRICELISTPERCUSTOMER_ID = ? ");
                            stmtUpdate.setShort(1, plpc.getPriority());
                            stmtUpdate.setDate(2, plpc.getDateActive());
                            stmtUpdate.setDate(3, plpc.getDateInactive());
                            stmtUpdate.setLong(4, getSysUserID());
                            stmtUpdate.setTimestamp(5,
                                    new Timestamp(System.currentTimeMillis()));
                            stmtUpdate.setLong(6, id1);
                            stmtUpdate.execute();
                            proxyPL.setMessage(getResourceBundle().getString(
                                    "msgMACustomer") + " " + rs.getLong(2) +
                                               " " + rs.getString(3) + ": " +
                                               getResourceBundle().getString(
                                                       "msgMAPriceUpdated"));
                            log.addMessageLine(getResourceBundle().getString(
                                    "msgMACustomer") + " " + rs.getLong(2) +
                                               " " + rs.getString(3) + ": " +
                                               getResourceBundle().getString(
                                                       "msgMAPriceUpdated"));
                        }
                    }
                    else {
                        // No copy of the old list exists on this sub-account, so only a warning is
                        // issued and nothing changes.
                        proxyPL.setWarningMessage(getResourceBundle().getString(
                                "msgMACustomer") + " " + rs.getLong(2) + " " +
                                                  rs.getString(3) + ": " +
                                                  getResourceBundle().getString(
                                                          "msgMAPriceNotDefined"));
                        log.addMessageLine(getResourceBundle().getString(
                                "msgMACustomer") + " " + rs.getLong(2) + " " +
                                                  rs.getString(3) + ": " +
                                                  getResourceBundle().getString(
                                                          "msgMAPriceNotDefined"));
                    }
                    // Only sub-accounts that reach this branch advance countResult and the bar in
                    // the loop; those rejected for a priority clash do not.
                    proxyPL.incrementSubUnitsBar();
                    ++countResult;
                    continue;
                }
                else {
                    /*
                     * the CA already has a price list with the new price type
                     * and priority
                     */
                    proxyPL.setErrorMessage(getResourceBundle().getString(
                            "msgMAPricePriorityExist") + " " +
                                            rs.getLong(2) + " " + rs.getString(3));
                    log.addMessageLine(getResourceBundle().getString(
                            "msgMAPricePriorityExist") + " " + rs.getLong(2) + " " +
                                       rs.getString(3));
                }
            }
            // Pads the bar up to the fetch size, as in addPriceListOfMA.
            for (; countResult <= maxCount; ++countResult) {
                proxyPL.incrementSubUnitsBar();
            }
        }
        catch (ProcessCancelledException ex) {
            proxyPL.setErrorMessage(ex.getMessage());
            log.addMessageLine(ex.getMessage());
            ExceptionHandlerServer.handle(ex);
        }
        catch (SQLException ex) {
            proxyPL.setErrorMessage(ex.getMessage());
            log.addMessageLine(ex.getMessage());
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            // Closing is wrapped in its own try because the explicit Statement.close call can
            // throw SQLException.
            try {
                DbUtils.close(rs, stmt);
                DbUtils.close(rsSubSelect, stmtSubSelect);
                if (stmtSubSelect != null) {
                    stmtSubSelect.close();
                }
                DbUtils.close(stmtUpdate);
            }
            catch (Exception ex1) {
                ExceptionHandlerServer.handle(ex1);
            }
        }
    }

    /**
     * Update all the price list for customer when the contract price list has the start date modified
     * @param generalPriceListID long
     * @param newContractPriceListStartDate Date
     *
     * @throws ServerArchipelException If any error occurs.
     */
    public void updatePriceListPerCustomerForContractPriceListStartDate(long
            generalPriceListID, Date newContractPriceListStartDate) throws
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtUpdate = null;
        try {
            // Moves the start of every customer list on this general price list forward to the new
            // contract start and leaves lists that already start on or after it alone; e.g. with a
            // new start in month 3, a list active from month 1 becomes month 3 and one active from
            // month 4 keeps its date.
            String sqlStatement =
                    "update pricelistpercustomer pc \n" +
                    "set pc.dateactive = ?, pc.systemuser_id = ?, pc.timestamp = ? \n" +
                    "where pc.generalpricelist_id = ? and pc.dateactive < ? ";
            stmtUpdate = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmtUpdate.setDate(idx++, newContractPriceListStartDate);
            stmtUpdate.setLong(idx++, getSysUserID());
            stmtUpdate.setTimestamp(idx++,
                                    new Timestamp(System.currentTimeMillis()));
            stmtUpdate.setLong(idx++, generalPriceListID);
            stmtUpdate.setDate(idx++, newContractPriceListStartDate);
            stmtUpdate.executeUpdate();
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        }
        finally {
            DbUtils.close(stmtUpdate);
        }
    }

    /**
     * isProductDefinedInPriceListPerCustomer
     * @param customerID long
     * @param productID long
     * @param sizeDefinitionID long
     * @param finishingMethodID long
     * @return boolean
     * @throws ServerArchipelException if something goes wrong
     */
    public boolean isProductDefinedInPriceListPerCustomer(long customerID,
            long productID, long sizeDefinitionID, long finishingMethodID) throws
            ServerArchipelException {
        // Reports whether the customer has a list not yet inactive today whose active general
        // price list holds a wash, rent or sales price for the product.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        Date today = new Date(System.currentTimeMillis());
        try {
            // A size or finishing method id of -1 or lower drops that filter; the sales branch
            // filters only by product and size. The derived table pp gathers the general price
            // list ids of the three price kinds with UNION ALL, and since only existence is
            // tested, duplicate ids do not matter.
            stmt = con.prepareStatement(
                    "select plc.customer_id\n" +
                    "from pricelistpercustomer plc, generalpricelist gp, (select w.generalpricelist_id from generalwashprice w where w.product_id = ? " +
                    (sizeDefinitionID > -1 ? " and w.sizedefinition_id = ? " : " ") +
                    (finishingMethodID > -1 ?
                     " and w.finishingmethod_id = ? " : " ") +
                    "\n                                                       union all\n" +
                    "                                                      select r.generalpricelist_id from generalrentprice r where r.product_id = ? " +
                    (sizeDefinitionID > -1 ? " and r.sizedefinition_id = ? " : " ") +
                    (finishingMethodID > -1 ?
                     " and r.finishingmethod_id = ? " : " ") +
                    "\n                                                       union all\n" +
                    "                                                      select s.generalpricelist_id from generalsalesprice s where s.product_id = ? " +
                    (sizeDefinitionID > -1 ?
                     " and s.sizedefinition_id = ? " : " ") +
                    " ) pp \n where plc.generalpricelist_id = gp.generalpricelist_id and\n" +
                    "      gp.generalpricelist_id = pp.generalpricelist_id and\n" +
                    "      gp.active = 'Y' and \n" +
                    "      plc.customer_id = ? and \n" +
                    "      ? < plc.dateinactive");
            // Binding repeats the conditions of the SQL text in the same order: e.g. size 7 and
            // finishing method -1 bind product, size, product, size, product, size, customer and
            // today, eight values in all.
            int index = 1;
            stmt.setLong(index++, productID);
            if (sizeDefinitionID > -1) {
                stmt.setLong(index++, sizeDefinitionID);
            }
            if (finishingMethodID > -1) {
                stmt.setLong(index++, finishingMethodID);
            }
            stmt.setLong(index++, productID);
            if (sizeDefinitionID > -1) {
                stmt.setLong(index++, sizeDefinitionID);
            }
            if (finishingMethodID > -1) {
                stmt.setLong(index++, finishingMethodID);
            }
            stmt.setLong(index++, productID);
            if (sizeDefinitionID > -1) {
                stmt.setLong(index++, sizeDefinitionID);
            }
            stmt.setLong(index++, customerID);
            stmt.setDate(index++, today);

            rs = stmt.executeQuery();
            // Any row is enough; the selected customer id is not read.
            if (rs.next()) {
                result = true;
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Gets the price list assigned to the current contract customer
     * @param sc SelectionCriteria
     * @throws ServerArchipelException if something goes wrong
     * @return ArrayList
     */
    public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) throws
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // Joins each customer list to the contract price list with the same general price
            // list, price type and priority, and to the general price list for its code, type,
            // description and usage.
            String sqlStatement =
                    "select A.Pricelistpercustomer_Id, A.dateactive, A.dateinactive, A.systemuser_id, A.timestamp,  \n" +
                    "       gpl.generalpricelist_id, gpl.pricetype, gpl.code, gpl.description, gpl.usage,\n" +
                    "       cpl.contractpricelist_id, cpl.agreed\n" +
                    " from pricelistpercustomer A , contractpricelist cpl, generalpricelist gpl\n" +
                    "   where A.generalpricelist_id = cpl.generalpricelist_id\n" +
                    "     and A.generalpricelist_id = gpl.generalpricelist_id \n" +
                    " " +
                    "\t\t\tAND NVL(CPL.GENERALPRICELIST_ID, -1) = NVL (A.GENERALPRICELIST_ID, -1)  " +
                    "  \t" +
                    "AND A.PRICETYPE = CPL.PRICETYPE  " +
                    "  \tAND A.PRIORITY = CPL.PRIORITY";
            // Criteria are appended with AND; the contractID property maps to cpl.CONTRACT_ID,
            // which is valid here because this query defines the cpl alias.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            sqlStatement = sqlStatement +
                           "   order by gpl.pricetype, gpl.code  ";
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                // No placeholders come before the criteria, so binding starts at the first
                // parameter.
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList();

            int idx = 1;

            while (rs.next()) {
                idx = 1;
                PriceListPerCustomer plc = new PriceListPerCustomer(rs.getLong(idx++));
                plc.setDateActive(rs.getDate(idx++));
                plc.setDateInactive(rs.getDate(idx++));
                plc.setSystemUserID(rs.getLong(idx++));
                plc.setTimestamp(rs.getTimestamp(idx++));
                plc.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
                plc.getGeneralPriceList().setPriceType(rs.getInt(idx++));
                plc.getGeneralPriceList().setCode(rs.getString(idx++));
                plc.getGeneralPriceList().setDescription(rs.getString(idx++));
                plc.getGeneralPriceList().setUsage(rs.getInt(idx++));
                plc.getGeneralPriceList().setContractPriceList(
                        new ContractPriceList(rs.getLong(idx++)));
                // Agreed is true only for the exact value 'Y'.
                plc.getGeneralPriceList().getContractPriceList().setAgreed(
                        rs.getString(idx++).equals("Y"));
                al.add(plc);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * existsCustAndPriceTypeAndPriorityCombination
     * @param cust_id long
     * @param priceType int
     * @param priority int
     * @throws ServerArchipelException if something goes wrong
     * @return boolean
     */
    public boolean existsCustAndPriceTypeAndPriorityCombination(long cust_id, int priceType, int priority) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // -1 is the not-found marker; any row found replaces it with a real id, so true means the
        // customer already uses this type and priority.
        long prlpc = -1;
        try {
            String sqlStatement =
                    " select prlpc.pricelistpercustomer_id from pricelistpercustomer prlpc\n" +
                    " where prlpc.customer_id = ?\n" +
                    "   and prlpc.pricetype = ?\n" + "   and prlpc.priority = ?  ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cust_id);
            stmt.setInt(2, priceType);
            stmt.setInt(3, priority);
            rs = stmt.executeQuery();
            if (rs.next()) {
                prlpc = rs.getLong(1);
            }
            if (prlpc == -1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after an error was passed to the handler.
        return false;
    }

    /**
     * existsCustAndPriceTypeAndPriceListCodeCombination
     * @param cust_id long
     * @param priceType int
     * @param gpl_id long
     * @throws ServerArchipelException if something goes wrong
     * @return boolean
     */
    public boolean existsCustAndPriceTypeAndPriceListCodeCombination(long cust_id, int priceType, long gpl_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Same pattern as the priority check, but keyed by general price list, customer and price
        // type; the priority plays no part.
        long prlpc = -1;
        try {
            String sqlStatement =
                    " select prlpc.pricelistpercustomer_id\n" +
                    "  from pricelistpercustomer prlpc\n" +
                    " where prlpc.generalpricelist_id = ?\n" +
                    "   and prlpc.customer_id = ?\n" +
                    "   and prlpc.pricetype = ?  ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, gpl_id);
            stmt.setLong(2, cust_id);
            stmt.setInt(3, priceType);

            rs = stmt.executeQuery();
            if (rs.next()) {
                prlpc = rs.getLong(1);
            }
            if (prlpc == -1) {
                return false;
            } else {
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
     * getFirstPriorityNotUsed
     * @param cust_id long
     * @param priceType int
     * @param setting boolean
     * @throws ServerArchipelException if something goes wrong
     * @return int
     */
    public int getFirstPriorityNotUsed(long cust_id, int priceType, boolean setting) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int priority = -1;
        ArrayList usedPriorities = new ArrayList();
        int index = 1; // index for priority: 1 for price list per customer and 2 for setting

        try {
            String sqlStatement =
                    " select prlpc.priority \n" +
                    "  from pricelistpercustomer prlpc \n" +
                    " where prlpc.customer_id = ? \n" +
                    "   and prlpc.pricetype = ? \n" +
                    "   order by prlpc.priority asc";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cust_id);
            stmt.setInt(2, priceType);

            rs = stmt.executeQuery();
            // Loads all priorities of the customer's lists of this type in ascending order;
            // duplicates are kept and do not change the outcome.
            while (rs.next()) {
                usedPriorities.add(rs.getInt(1));
            }

            // In setting mode priority 1 is never offered and the search starts at 2.
            if (setting) {
               index = 2; 
            }

            Iterator it = null;
            int pr = index;
            boolean existsPriority = false;

            // Scans from the start index up to 99 and returns the first value not found in the
            // list; e.g. used {1, 2, 4} gives 3 in both modes, used {2, 3} gives 1 normally and 4
            // in setting mode.
            if (usedPriorities != null && usedPriorities.size() > 0) {
                for (int i = index; i <= 99; i++) {
                    it = usedPriorities.iterator();
                    existsPriority = false;
                    while (it.hasNext()) {
                        pr = (Integer)it.next();
                        if (i == pr) {
                            existsPriority = true;
                            break;
                        }
                    }
                    if (! existsPriority) {
                        return i;
                    }
                }
            } else {
                // With no lists of this type the start index itself is free.
                return index;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached when every priority from the start index to 99 is taken or after an error; the
        // start index is returned in that case.
        return index;
    }

    /**
     * getPriceListPerCustomer
     * @param cust_id long
     * @param priceType int
     * @param gpl_id long
     * @param dateActive Date
     * @throws ServerArchipelException if something goes wrong
     * @return PriceListPerCustomer
     */
    public PriceListPerCustomer getPriceListPerCustomer(long cust_id, int priceType, long gpl_id, Date dateActive) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long prlpc = -1;
        try {
            // Finds the list valid on dateActive, with the active date included and the inactive
            // date excluded, for this customer and type; gpl_id -1 or lower selects lists without
            // a general price list, any other value that specific list.
            String sqlStatement =
                    "select plp.pricelistpercustomer_id,\n" +
                    "       plp.customer_id,\n" +
                    "       plp.pricetype,\n" +
                    "       plp.priority,\n" +
                    "       plp.dateactive,\n" +
                    "       plp.dateinactive \n" +
                    "from pricelistpercustomer plp\n" +
                    "where \n" + "plp.dateactive <= ?\n" +
                    "and plp.dateinactive >?\n" +
                    "and plp.customer_id = ?\n" +
                    "and plp.pricetype = ?\n" +
                    (gpl_id <= -1 ?
                     "and nvl(plp.generalpricelist_id,0)=0"
                     :
                     "and plp.generalpricelist_id = ?\n");

            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, dateActive);
            stmt.setDate(2, dateActive);
            stmt.setLong(3, cust_id);
            stmt.setInt(4, priceType);
            // The fifth placeholder exists only in the second form of the SQL text, so it is bound
            // under the same condition.
            if (gpl_id > -1) {
                stmt.setLong(5, gpl_id);
            }
            rs = stmt.executeQuery();
            // Null when nothing matches; when several rows match only the first is returned, and
            // general price list, index code and lock date are not read into it.
            if (!rs.next()) {
                return null;
            }
            PriceListPerCustomer plp = new PriceListPerCustomer(rs.getLong(1));
            plp.setCustomer(new Customer(rs.getLong(2)));
            plp.setPriceType(rs.getShort(3));
            plp.setPriority(rs.getShort(4));
            plp.setDateActive(rs.getDate(5));
            plp.setDateInactive(rs.getDate(6));
            return plp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

	/**
	 * When a price list is selected for a customer, update the priceindexcode and
	 * lock date
	 * @param priceListPerCutomer_id long
	 * @param newPriceIndexCode String
	 * @param newLockDate Date
	 *
	 * @throws ServerArchipelException If any error occurs.
	 */
	public void updatePriceListPerCustomer(long priceListPerCutomer_id, String
			newPriceIndexCode, Date newLockDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		try {
			// A null argument leaves its column out of the SET list, so only given values change,
			// while user and timestamp are updated on every call.
			String sqlStatement =
					"update pricelistpercustomer pc set "
					+ (newPriceIndexCode != null ? "priceindexcode = ?, " : "")
					+ (
					   newLockDate != null ? "priceupdatelockdate = ?, " : "") +
					"pc.systemuser_id = ?, pc.timestamp = ? \n" +
					"where pc.priceListPerCustomer_id = ? ";
			stmtUpdate = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Binding follows the same optional order; e.g. with only a lock date the positions
			// are lock date 1, user 2, timestamp 3, id 4.
			if (newPriceIndexCode != null) {
				stmtUpdate.setString(idx++, newPriceIndexCode);
			}
			if (newLockDate != null) {
				stmtUpdate.setDate(idx++, newLockDate);
			}
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++,
									new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, priceListPerCutomer_id);
			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmtUpdate);
		}
	}

	/**
	 * Create a new PriceListPerCustomer object for the specified
	 * customer and specified general price list
	 * @param customer Customer
	 * @param priceType long
	 * @param priority long
	 * @param generalPriceList_id long
	 *
	 * @throws ServerArchipelException If any error occurs.
	 */
	public void addPriceListPerCustomer(Customer customer, long priceType, long priority, long
										generalPriceList_id) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Timestamp sysDate = new Timestamp(System.currentTimeMillis());
		Date currentDate = new Date(System.currentTimeMillis());
		try {
			// The price index code and lock date are not in the column list, so the new row gets
			// whatever the table defines for them.
			String sqlStatement =
					"INSERT INTO pricelistpercustomer(pricelistpercustomer_id,customer_id,pricetype,priority,generalpricelist_id,dateactive,dateinactive,systemuser_id,timestamp) VALUES (?,?,?,?,?,?,?,?,?)";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			long id = 0;
			//get the next id
			id = getTableNextID(con, TABLENAME);
			stmt.setLong(idx++, id);
			stmt.setLong(idx++, customer.getID());
			stmt.setLong(idx++, priceType);
			stmt.setLong(idx++, priority);
			stmt.setLong(idx++, generalPriceList_id);
			// The active date is today when compareSQLDates reports 1 for today against the
			// insurance start date, otherwise the insurance start date; the inactive date is the
			// application maximum date, so the list stays open.
			if (ABSUtil.compareSQLDates(currentDate,
										customer.getInsuranceStartDate()) ==
				1) {
				stmt.setDate(idx++, currentDate);
			}
			else {
				stmt.setDate(idx++, customer.getInsuranceStartDate());
			}
			stmt.setDate(idx++, ABSUtil.getABSMaxDate());
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, sysDate);
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * inactivateAllPlcsEasyCare
	 * @param customer_id long
	 * @throws ServerArchipelException if something goes wrong
	 */
	public void inactivateAllPlcsEasyCare(long customer_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		Date currentDate = new Date(System.currentTimeMillis());
		try {
			// Ends every price type 9 list of the customer today by setting its inactive date; the
			// rows themselves are kept.
			String sqlStatement =
					"UPDATE pricelistpercustomer plc SET dateinactive = ?" +
					"WHERE plc.customer_id = ? AND plc.pricetype = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;

			stmt.setDate(idx++, currentDate);
			stmt.setLong(idx++, customer_id);
			stmt.setLong(idx++, 9L);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

    /**
     * disconnectPriceListFromContract
     * @param gpl_ID long
     * @param priceType int
     * @throws ServerArchipelException if something goes wrong
     */
    public void disconnectPriceListFromContract(long gpl_ID, int priceType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtUpdate = null;
        HashMap priceListPerPriority = null;
        ArrayList priceLists = null;
        ResultSet rs = null;
        short priority = 0;
        long pricelistpercustomer_id = -1;
        try {
            // First pass: reads all lists of this general price list and type in ascending
            // priority and computes a new priority for each, where anything below 90 becomes 90
            // and 90 or more moves up by one. E.g. priorities 5, 12, 90 and 95 become 90, 90, 91
            // and 96.
            String sqlGetPriceLists =
                    "select plc.pricelistpercustomer_id, plc.priority\n" +
                    "  from pricelistpercustomer plc\n" +
                    " where plc.generalpricelist_id = ?\n" +
                    "   and plc.pricetype = ?\n" +
                    " order by plc.priority asc\n";

            stmtUpdate = con.prepareStatement(sqlGetPriceLists);
            int idx = 1;
            stmtUpdate.setLong(idx++, gpl_ID);
            stmtUpdate.setInt(idx++, priceType);
            rs = stmtUpdate.executeQuery();
            // hash price lists per priority
            while (rs.next()) {
                pricelistpercustomer_id = rs.getLong(1);
                priority = rs.getShort(2);
                if (priority >= 90) {
                    priority++;
                } else {
                   priority = 90;
                }
                if (priceListPerPriority == null) {
                    priceListPerPriority = new HashMap();
                }
                // Lists are grouped by their new priority in a map keyed by the boxed short, so
                // one update statement per target priority is enough.
                if (! priceListPerPriority.containsKey(priority)) {
                    priceListPerPriority.put(priority, new ArrayList());
                }
                ((ArrayList)priceListPerPriority.get(priority)).add(pricelistpercustomer_id);
            }
            rs.close();
            stmtUpdate.close();

            String sqlStatement = "";
            String inClause = "";
            
            // No lists found means there is nothing to renumber.
            if(priceListPerPriority == null || priceListPerPriority.size() == 0) {
                return;
            } else {
                Iterator itCostCenterReportLinesPerPrice = priceListPerPriority.keySet().iterator();
                while (itCostCenterReportLinesPerPrice.hasNext()) {
                    priority = (Short)itCostCenterReportLinesPerPrice.next();
                    priceLists = (ArrayList)priceListPerPriority.get(priority);
                    sqlStatement = "";
                    // The IN condition is built for exactly priceLists.size() values, and the loop
                    // below binds one id per value after the three leading parameters.
                    inClause = ABSUtil.prepareConditionsForSqlInSplitted("pricelistpercustomer_id",
                                                                         priceLists.size());
                    // Each group has its own try, so an error in one group is passed to the
                    // handler inside the loop before the next group is tried.
                    try {
                       if (priceLists != null && priceLists.size() > 0) {
                           sqlStatement = "          update pricelistpercustomer pc  \n" +
                                          "          set pc.priority = ?, pc.systemuser_id = ?, pc.timestamp = ?  \n" +
                                          " where " + inClause;
                           idx = 1;
                           stmtUpdate = con.prepareStatement(sqlStatement);
                           stmtUpdate.setInt(idx++, priority);
                           stmtUpdate.setLong(idx++, getSysUserID());
                           stmtUpdate.setTimestamp(idx++,
                                   new Timestamp(System.currentTimeMillis()));

                           Iterator itPriceLists = priceLists.iterator();
                           while (itPriceLists.hasNext()) {
                               stmtUpdate.setLong(idx++, (Long)itPriceLists.next());
                           }
                           stmtUpdate.executeUpdate();
                           rs.close();
                           stmtUpdate.close();
                       }
                    }
                    catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(rs, stmtUpdate);
        }
    }

    /**
     * isPriceListInUseByCustomers
     * @param priceType int
     * @param gpl_id long
     * @throws ServerArchipelException if something goes wrong
     * @return boolean
     */
    public boolean isPriceListInUseByCustomers(long gpl_id, int priceType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long prlpc = -1;
        try {
            // A list counts as in use when it has no inactive date or its inactive date is still
            // after today, for the given price type and general price list; one such row is
            // enough.
            String sqlStatement =
                    "select plp.pricelistpercustomer_id\n" +
                    "from pricelistpercustomer plp\n" +
                    "where ( (plp.dateinactive is NULL) or ((plp.dateinactive is not NULL) and ? < plp.dateinactive ) ) \n" +
                    "and plp.pricetype = ? \n" +
                    "and plp.generalpricelist_id = ? \n";

                    Date currentdate = new Date(System.currentTimeMillis());
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setDate(1, currentdate);
                    stmt.setInt(2, priceType);
                    stmt.setLong(3, gpl_id);

                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        prlpc = rs.getLong(1);
                    }
                    if (prlpc == -1) {
                        return false;
                    } else {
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
     *
     * @param c Customer
     * @param gpl_id long
     * @throws ServerArchipelException
     * @return boolean
     */
    public boolean customerHasPriceList (Customer c, long gpl_id) throws
    ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
		// Checks only price type 9 lists; other types on the same general price list are not
		// considered.
		String sqlStatement = "SELECT 1 FROM pricelistpercustomer plc " +
		                      "WHERE plc.pricetype = ? " +
		                      "AND plc.customer_id = ? " +
		                      "AND plc.generalpricelist_id = ?";
	    stmt = con.prepareStatement(sqlStatement);

	    int idx = 1;
	    stmt.setLong(idx++, 9L);
	    stmt.setLong(idx++, c.getID());
	    stmt.setLong(idx++, gpl_id);

		rs = stmt.executeQuery();
		if (!rs.next()) {
			return false;
		} else {
			return true;
		}
    }
    catch (Exception e) {
		ExceptionHandlerServer.handle(e);
    } finally {
		DbUtils.close(stmt);
    }
    return false;
    }

    /**
     * changeDefaultGeneralPriceList
     * @param old_id long
     * @param gpl_id long
     * @throws ServerArchipelException
     */
    public void changeDefaultGeneralPriceList (long old_id, long gpl_id) throws
            ServerArchipelException {
    	Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Date currentdate = new Date(System.currentTimeMillis());
        try {//select all insured customers with the old general price list
			String sqlStatement =
					"SELECT c.customer_id, c.insurancestartdate\n" +
					"  FROM pricelistpercustomer plc, customer c\n" +
					" WHERE plc.customer_id = c.customer_id\n" +
					"   AND c.garmentinsurance > 0\n" +
					"   AND plc.generalpricelist_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, old_id);
			rs = stmt.executeQuery();

			// Each insured customer on the old list gets a type 9, priority 99 list on the new
			// one, or fresh dates on it if it already has one. A customer with several lists on
			// the old general price list appears once per list; after the first add, the later
			// rows find the new list and take the update path.
			while (rs.next()) {
				Customer c = new Customer(rs.getLong(1));
				c.setInsuranceStartDate(rs.getDate(2));
				if (!customerHasPriceList(c, gpl_id)) {
					addPriceListPerCustomer(c, 9L, 99, gpl_id);
				} else {
					updatePriceListPerCustomerWithDates(c, gpl_id);
				}
			}

			// The select is closed before stmt and rs are reused for the second statement.
			DbUtils.close(rs, stmt);

			//inactivate all price lists per customer of the old general price list
			sqlStatement =
					"UPDATE pricelistpercustomer plc SET plc.dateinactive = ? " +
					"WHERE plc.generalpricelist_id = ?";
			// Every list on the old general price list ends today, including those of customers
			// without insurance.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, currentdate);
			stmt.setLong(2, old_id);
			rs = stmt.executeQuery();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * updatePriceListPerCustomerWithDates
     * @param c Customer
     * @param gpl_id long
     * @throws ServerArchipelException
     */
    public void updatePriceListPerCustomerWithDates (Customer c, long gpl_id) throws
            ServerArchipelException {
        Connection con    = Transaction.getConnection();
        PreparedStatement stmt = null;
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            // Reopens the customer's lists on this general price list: active from today or the
            // insurance start date under the same rule as addPriceListPerCustomer, inactive at the
            // application maximum date; user and timestamp are left as they were.
            String sqlStatement =
                    "UPDATE pricelistpercustomer plc SET dateactive = ?, dateinactive = ?" +
                    "WHERE plc.customer_id = ? AND plc.generalpricelist_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            //change the dateActive if is needed
            if(ABSUtil.compareSQLDates(currentDate, c.getInsuranceStartDate()) == 1) {
                stmt.setDate(idx++, currentDate);
            } else {
                stmt.setDate(idx++, c.getInsuranceStartDate());
            }
            stmt.setDate(idx++, ABSUtil.getABSMaxDate());
            stmt.setLong(idx++, c.getID());
            stmt.setLong(idx++, gpl_id);
            stmt.executeUpdate();
        } catch (Exception e) {
			ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    // the method handles a variety of cases, depending on whether the price type is known and whether a specific currency has been selected
    /**
     * getCustomerPricesForRatificationDialog
     * @param customerID long
     * @param priceType int
     * @param currencyID long
     * @throws ServerArchipelException
     * @return List
     */
    public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long customerID, int priceType, long currencyID)
                                                                     throws ServerArchipelException {
        Connection         con        = Transaction.getConnection();
        PreparedStatement  stmt       = null;
        ResultSet          rs         = null;
        // Starts as an immutable empty list, so an error before the query runs returns an empty
        // result rather than null.
        List<DTOPriceRatification> resultList = Collections.emptyList();
        String sqlStatement = null;
        // A positive type selects the single statement for that price kind; zero or below combines
        // all eight kinds with UNION ALL. All eight statements share one layout of 28 columns,
        // which the reader loop below maps by position.
        if (priceType > 0) {
        	switch(priceType) {
	          case 1:
	              sqlStatement = getSQLStatementForWashPrice(customerID, currencyID);
	              break;
	          case 2:
	              sqlStatement = getSQLStatementForRentPrice(customerID, currencyID);
	              break;
	          case 3:
	              sqlStatement = getSQLStatementForReplacementPrice(customerID, currencyID);
	              break;
	          case 4:
	              sqlStatement = getSQLStatementForSalesPrice(customerID, currencyID);
	              break;
	          case 5:
	              sqlStatement = getSQLStatementForWeightPrice(customerID, currencyID);
	              break;
	          case 6:
	              sqlStatement = getSQLStatementForRepairPrice(customerID, currencyID);
	              break;
	          case 10:
	          	  sqlStatement = getSQLStatementForSpecialChargePrice(customerID, currencyID);
	          	  break;
	          case 106:
	              sqlStatement = getSQLStatementForResidentialRentPrice(customerID, currencyID);
	              break;
        	}
        } else {
        	StringBuilder sb = new StringBuilder();
        	sb.append("(").append(getSQLStatementForWashPrice(customerID, currencyID)).append(")\r\n");
        	sb.append("union all\r\n");
        	sb.append("(").append(getSQLStatementForRentPrice(customerID, currencyID)).append(")\r\n");
        	sb.append("union all\r\n");
        	sb.append("(").append(getSQLStatementForReplacementPrice(customerID, currencyID)).append(")\r\n");
        	sb.append("union all\r\n");
        	sb.append("(").append(getSQLStatementForSalesPrice(customerID, currencyID)).append(")\r\n");
        	sb.append("union all\r\n");
        	sb.append("(").append(getSQLStatementForWeightPrice(customerID, currencyID)).append(")\r\n");
        	sb.append("union all\r\n");
        	sb.append("(").append(getSQLStatementForRepairPrice(customerID, currencyID)).append(")\r\n");
        	sb.append("union all\r\n");
        	sb.append("(").append(getSQLStatementForSpecialChargePrice(customerID, currencyID)).append(")\r\n");
        	sb.append("union all\r\n");
        	sb.append("(").append(getSQLStatementForResidentialRentPrice(customerID, currencyID)).append(")\r\n");
        	sqlStatement = sb.toString();
        }

        try {
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            long languageID = getSession().getCurrentLanguage().getID();
        	// Binding must visit the statements in the order they were concatenated, because each
        	// mapParameters method continues from the index the previous one returned.
        	if (priceType > 0) {
	        	switch(priceType) {
		          case 1:
		              idx = mapParametersForWashPrice(stmt, idx, customerID, currencyID, languageID);
		              break;
		          case 2:
		              idx = mapParametersForRentPrice(stmt, idx, customerID, currencyID, languageID);
		              break;
		          case 3:
		              idx = mapParametersForReplacementPrice(stmt, idx, customerID, currencyID, languageID);
		              break;
		          case 4:
		              idx = mapParametersForSalesPrice(stmt, idx, customerID, currencyID, languageID);
		              break;
		          case 5:
		              idx = mapParametersForWeightPrice(stmt, idx, customerID, currencyID, languageID);
		              break;
		          case 6:
		              idx = mapParametersForRepairPrice(stmt, idx, customerID, currencyID, languageID);
		              break;
		          case 10:
		          	  idx = mapParametersForSpecialChargePrice(stmt, idx, customerID, currencyID, languageID);
		          	  break;
		          case 106:
		              idx = mapParametersForResidentialRentPrice(stmt, idx, customerID, currencyID, languageID);
		              break;
	        	}
	        } else {
	            idx = mapParametersForWashPrice(stmt, idx, customerID, currencyID, languageID);
	            idx = mapParametersForRentPrice(stmt, idx, customerID, currencyID, languageID);
	            idx = mapParametersForReplacementPrice(stmt, idx, customerID, currencyID, languageID);
	            idx = mapParametersForSalesPrice(stmt, idx, customerID, currencyID, languageID);
	            idx = mapParametersForWeightPrice(stmt, idx, customerID, currencyID, languageID);
	            idx = mapParametersForRepairPrice(stmt, idx, customerID, currencyID, languageID);
	            idx = mapParametersForSpecialChargePrice(stmt, idx, customerID, currencyID, languageID);
	            idx = mapParametersForResidentialRentPrice(stmt, idx, customerID, currencyID, languageID);
	        }
            rs = stmt.executeQuery();
            //list with the selected prices; not sorted
            resultList = new ArrayList<DTOPriceRatification>();
            while (rs.next()) {
                idx = 1;
                DTOPriceRatification gp = new DTOPriceRatification();
                // Column 1 is the literal price kind of the part that produced the row, e.g. 6 for
                // repair prices, and is later used by confirmRatification and
                // deleteForRatification to choose the table.
                gp.setPriceListType(rs.getInt(idx++));
                gp.setID(rs.getLong(idx++));
                gp.setCustomerNumber(rs.getString(idx++));
                gp.setCustomerName(rs.getString(idx++));
                gp.setCurrencyCode(rs.getString(idx++));
                gp.setPrice(rs.getDouble(idx++));
                gp.setRatificationStartDate(rs.getDate(idx++));
                gp.setCreationUser(rs.getString(idx++));
                gp.setCreationTimestamp(rs.getTimestamp(idx++));
                gp.setSystemUser(rs.getString(idx++));
                gp.setTimestamp(rs.getTimestamp(idx++));
                gp.setProductCode(rs.getString(idx++));
                gp.setProductDescription(rs.getString(idx++));
                gp.setSizeCode(rs.getString(idx++));
                gp.setSizeDescription(rs.getString(idx++));
                gp.setFinishingMethodCode(rs.getString(idx++));
                gp.setFinishingMethodDescription(rs.getString(idx++));
                gp.setPriceType(rs.getInt(idx++));
                gp.setChangesPerWeek(rs.getInt(idx++));
                gp.setTypeOfRent(rs.getInt(idx++));
                gp.setInvoiceFrequencyNumber(rs.getInt(idx++));
                gp.setVolumePrice(rs.getInt(idx++));
                gp.setPercentage(rs.getDouble(idx++));
                gp.setMinimumAmount(rs.getDouble(idx++));
                gp.setMaximumAmount(rs.getDouble(idx++));
                gp.setPricePerMinute(rs.getDouble(idx++));
                gp.setSelectableFor(rs.getInt(idx++));
                // Only the weight prices select a real soil value; the other parts select an empty
                // string, so soil is false for them.
                gp.setSoil("Y".equals(rs.getString(idx++)));
                resultList.add(gp);
            }
        } catch (SQLException sqlex) {
            ExceptionHandlerServer.handle(sqlex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultList;
    }

    /**
     * Selects wash prices waiting for ratification: the start date placeholder is bound to the
     * application maximum date, so only prices not yet confirmed appear. Product, size and
     * finishing method come from the product list per customer, and the columns that do not apply
     * to wash prices hold 0 or an empty string to keep the union layout.
     */
    private String getSQLStatementForWashPrice(long customerID, long currencyID) {
    	return
            "select 1,\r\n" +
            "       cwp.customerwashprice_id,\r\n" +
            "       c.customernumber,\r\n" +
            "       c.name,\r\n" +
            "       (select cr.code from currency cr where c.currency_id = cr.currency_id),\r\n" +
            "       cwp.price,\r\n" +
            "       cwp.ratificationstartdate,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = cwp.creationuser_id),\r\n" +
            "       cwp.creationtimestamp,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = cwp.systemuser_id),\r\n" +
            "       cwp.timestamp,\r\n" +
            "       (select p.code from product p where p.product_id = plpc.product_id) p_code,\r\n" +
            getCFsDescriptionSubSelect("plpc.product_id", "product") + ",\r\n" +
            "       (select sd.code\r\n" +
            "          from sizedefinition sd\r\n" +
            "         where sd.sizedefinition_id = plpc.sizedefinition_id) sd_code,\r\n" +
            getCFsDescriptionSubSelect("plpc.sizedefinition_id", "sizedefinition") + ",\r\n" +
            "       (select fm.code\r\n" +
            "          from finishingmethod fm\r\n" +
            "         where fm.finishingmethod_id = plpc.finishingmethod_id) fm_code,\r\n" +
            getCFsDescriptionSubSelect("plpc.finishingmethod_id", "finishingmethod") + ",\r\n" +
            "       cwp.pricetype,\r\n" +
            "       0 changesperweek,\r\n" +
            "       0 typeofrent,\r\n" +
            "       0 invoicefrequencynumber,\r\n" +
            "       0 volumeprice,\r\n" +
            "       0 percentage,\r\n" +
            "       0 minimumAmount,\r\n" +
            "       0 maximumAmount,\r\n" +
            "       0 priceperminute,\r\n" +
            "       0 selectableFor,\r\n" +
            "       '' soil\r\n" +
            "  from customerwashprice cwp, productlistpercustomer plpc, customer c\r\n" +
            " where cwp.productlistpercustomer_id = plpc.productlistpercustomer_id\r\n" +
            "   and plpc.customer_id = c.customer_id\r\n" +
            "   and cwp.startdate = ?\r\n" +
            getSQLWhereForRatification(customerID, currencyID);
    }

    /**
     * Binds one language id per description sub-select, three here, then the maximum date for the
     * start date, then the shared filters; e.g. one customer and no currency give 3 + 1 + 1
     * parameters. These counts must match the SQL text of the wash statement.
     */
    private int mapParametersForWashPrice(PreparedStatement stmt, int idx, long customerID, long currencyID, long languageID)
                                                                 throws SQLException {
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setDate(idx++, ABSUtil.getABSMaxDate());

        idx = mapParametersWhereForRatification(stmt, idx, customerID, currencyID);
        return idx;
    }

    /**
     * Rent variant: changes per week, type of rent and invoice frequency are real values and the
     * price type column is 0.
     */
    private String getSQLStatementForRentPrice(long customerID, long currencyID) {
    	return
            "select 2,\r\n" +
            "       crp.customerrentprice_id,\r\n" +
            "       c.customernumber,\r\n" +
            "       c.name,\r\n" +
            "       (select cr.code from currency cr where c.currency_id = cr.currency_id),\r\n" +
            "       crp.price,\r\n" +
            "       crp.ratificationstartdate,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = crp.creationuser_id),\r\n" +
            "       crp.creationtimestamp,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = crp.systemuser_id),\r\n" +
            "       crp.timestamp,\r\n" +
            "       (select p.code from product p where p.product_id = plpc.product_id) p_code,\r\n" +
            getCFsDescriptionSubSelect("plpc.product_id", "product") + ",\r\n" +
            "       (select sd.code\r\n" +
            "          from sizedefinition sd\r\n" +
            "         where sd.sizedefinition_id = plpc.sizedefinition_id) sd_code,\r\n" +
            getCFsDescriptionSubSelect("plpc.sizedefinition_id", "sizedefinition") + ",\r\n" +
            "       (select fm.code\r\n" +
            "          from finishingmethod fm\r\n" +
            "         where fm.finishingmethod_id = plpc.finishingmethod_id) fm_code,\r\n" +
            getCFsDescriptionSubSelect("plpc.finishingmethod_id", "finishingmethod") + ",\r\n" +
            "       0 pricetype,\r\n" +
            "       crp.changesperweek,\r\n" +
            "       crp.typeofrent,\r\n" +
            "       crp.invoicefrequencynumber,\r\n" +
            "       0 volumeprice,\r\n" +
            "       0 percentage,\r\n" +
            "       0 minimumAmount,\r\n" +
            "       0 maximumAmount,\r\n" +
            "       0 priceperminute,\r\n" +
            "       0 selectableFor,\r\n" +
            "       '' soil\r\n" +
            "  from customerrentprice crp, productlistpercustomer plpc, customer c\r\n" +
            " where crp.productlistpercustomer_id = plpc.productlistpercustomer_id\r\n" +
            "   and plpc.customer_id = c.customer_id\r\n" +
            "   and crp.startdate = ?\r\n" +
            getSQLWhereForRatification(customerID, currencyID);
    }

    /**
     * Same parameter pattern as wash prices: three language ids, the maximum date, then the shared
     * filters.
     */
    private int mapParametersForRentPrice(PreparedStatement stmt, int idx, long customerID, long currencyID, long languageID)
                                                            throws SQLException {
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setDate(idx++, ABSUtil.getABSMaxDate());

        idx = mapParametersWhereForRatification(stmt, idx, customerID, currencyID);
        return idx;

    }

    /**
     * Replacement prices are linked to the customer directly and carry no finishing method, so
     * there are only two description sub-selects and the finishing method columns are empty.
     */
    private String getSQLStatementForReplacementPrice(long customerID, long currencyID) {
    	return
            "select 3,\r\n" +
            "       crpp.customerreplacementprice_id,\r\n" +
            "       c.customernumber,\r\n" +
            "       c.name,\r\n" +
            "       (select cr.code from currency cr where c.currency_id = cr.currency_id),\r\n" +
            "       crpp.price,\r\n" +
            "       crpp.ratificationstartdate,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = crpp.creationuser_id),\r\n" +
            "       crpp.creationtimestamp,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = crpp.systemuser_id),\r\n" +
            "       crpp.timestamp,\r\n" +
            "       (select p.code from product p where p.product_id = crpp.product_id) p_code,\r\n" +
            getCFsDescriptionSubSelect("crpp.product_id", "product") + ",\r\n" +
            "       (select sd.code\r\n" +
            "          from sizedefinition sd\r\n" +
            "         where sd.sizedefinition_id = crpp.sizedefinition_id) sd_code,\r\n" +
            getCFsDescriptionSubSelect("crpp.sizedefinition_id", "sizedefinition") + ",\r\n" +
            "       '' fm_code,\r\n" +
            "       '' fm_desc,\r\n" +
            "       0 pricetype,\r\n" +
            "       0 changesperweek,\r\n" +
            "       0 typeofrent,\r\n" +
            "       0 invoicefrequencynumber,\r\n" +
            "       0 volumeprice,\r\n" +
            "       0 percentage,\r\n" +
            "       0 minimumAmount,\r\n" +
            "       0 maximumAmount,\r\n" +
            "       0 priceperminute,\r\n" +
            "       0 selectableFor,\r\n" +
            "       '' soil\r\n" +
            "  from customerreplacementprice crpp, customer c\r\n" +
            " where crpp.customer_id = c.customer_id\r\n" +
            "   and crpp.startdate = ?\r\n" +
            getSQLWhereForRatification(customerID, currencyID);
    }

    /**
     * Two language ids, one for the product and one for the size description.
     */
    private int mapParametersForReplacementPrice(PreparedStatement stmt, int idx, long customerID, long currencyID, long languageID)
                                                                    throws SQLException {
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setDate(idx++, ABSUtil.getABSMaxDate());

        idx = mapParametersWhereForRatification(stmt, idx, customerID, currencyID);
        return idx;

    }

    /**
     * Sales prices use a direct customer link, product and size descriptions, and the volume price
     * as their only specific column.
     */
    private String getSQLStatementForSalesPrice(long customerID, long currencyID) {
    	return
            "select 4,\r\n" +
            "       csp.customersalesprice_id,\r\n" +
            "       c.customernumber,\r\n" +
            "       c.name,\r\n" +
            "       (select cr.code from currency cr where c.currency_id = cr.currency_id),\r\n" +
            "       csp.price,\r\n" +
            "       csp.ratificationstartdate,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = csp.creationuser_id),\r\n" +
            "       csp.creationtimestamp,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = csp.systemuser_id),\r\n" +
            "       csp.timestamp,\r\n" +
            "       (select p.code from product p where p.product_id = csp.product_id) p_code,\r\n" +
            getCFsDescriptionSubSelect("csp.product_id", "product") + ",\r\n" +
            "       (select sd.code\r\n" +
            "          from sizedefinition sd\r\n" +
            "         where sd.sizedefinition_id = csp.sizedefinition_id) sd_code,\r\n" +
            getCFsDescriptionSubSelect("csp.sizedefinition_id", "sizedefinition") + ",\r\n" +
            "       '' fm_code,\r\n" +
            "       '' fm_desc,\r\n" +
            "       0 pricetype,\r\n" +
            "       0 changesperweek,\r\n" +
            "       0 typeofrent,\r\n" +
            "       0 invoicefrequencynumber,\r\n" +
            "       csp.volumeprice,\r\n" +
            "       0 percentage,\r\n" +
            "       0 minimumAmount,\r\n" +
            "       0 maximumAmount,\r\n" +
            "       0 priceperminute,\r\n" +
            "       0 selectableFor,\r\n" +
            "       '' soil\r\n" +
            "  from customersalesprice csp, customer c\r\n" +
            " where csp.customer_id = c.customer_id\r\n" +
            "   and csp.startdate = ?\r\n" +
            getSQLWhereForRatification(customerID, currencyID);
    }

    /**
     * Two language ids, as for replacement prices.
     */
    private int mapParametersForSalesPrice(PreparedStatement stmt, int idx, long customerID, long currencyID, long languageID)
                                                          throws SQLException {
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setDate(idx++, ABSUtil.getABSMaxDate());

        idx = mapParametersWhereForRatification(stmt, idx, customerID, currencyID);
        return idx;

    }

    /**
     * Weight prices put the weighing category into the product code and description columns; soil
     * is their only real extra column.
     */
    private String getSQLStatementForWeightPrice(long customerID, long currencyID) {
        return
            "select 5,\r\n" +
            "       cwgp.customerweightprice_id,\r\n" +
            "       c.customernumber,\r\n" +
            "       c.name,\r\n" +
            "       (select cr.code from currency cr where c.currency_id = cr.currency_id),\r\n" +
            "       cwgp.price,\r\n" +
            "       cwgp.ratificationstartdate,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = cwgp.creationuser_id),\r\n" +
            "       cwgp.creationtimestamp,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = cwgp.systemuser_id),\r\n" +
            "       cwgp.timestamp,\r\n" +
            "       (select w.code\r\n" +
            "          from weighingcategory w\r\n" +
            "         where w.weighingcategory_id = wcpc.weighingcategory_id) w_code,\r\n" +
            getCFsDescriptionSubSelect("wcpc.weighingcategory_id", "weighingcategory") + ",\r\n" +
            "       '' sd_code,\r\n" +
            "       '' sd_desc,\r\n" +
            "       '' fm_code,\r\n" +
            "       '' fm_desc,\r\n" +
            "       0 pricetype,\r\n" +
            "       0 changesperweek,\r\n" +
            "       0 typeofrent,\r\n" +
            "       0 invoicefrequencynumber,\r\n" +
            "       0 volumeprice,\r\n" +
            "       0 percentage,\r\n" +
            "       0 minimumAmount,\r\n" +
            "       0 maximumAmount,\r\n" +
            "       0 priceperminute,\r\n" +
            "       0 selectableFor,\r\n" +
            "       cwgp.soil\r\n" +
            "  from customerweightprice cwgp, weighingcategpercustomer wcpc, customer c\r\n" +
            " where cwgp.weighingcategpercustomer_id = wcpc.weighingcategpercustomer_id\r\n" +
            "   and wcpc.customer_id = c.customer_id\r\n" +
            "   and cwgp.startdate = ?\r\n" +
            getSQLWhereForRatification(customerID, currencyID);
    }

    /**
     * One language id for the weighing category description.
     */
    private int mapParametersForWeightPrice(PreparedStatement stmt, int idx, long customerID, long currencyID, long languageID)
                                                           throws SQLException {
        stmt.setLong(idx++, languageID);
        stmt.setDate(idx++, ABSUtil.getABSMaxDate());

        idx = mapParametersWhereForRatification(stmt, idx, customerID, currencyID);
        return idx;
    }

    /**
     * Repair prices join the repair type for its code and selectable-for value and expose the
     * price per minute.
     */
    private String getSQLStatementForRepairPrice(long customerID, long currencyID) {
    	return
            "select 6,\r\n" +
            "       crep.customerrepairprice_id,\r\n" +
            "       c.customernumber,\r\n" +
            "       c.name,\r\n" +
            "       (select cr.code from currency cr where c.currency_id = cr.currency_id),\r\n" +
            "       crep.price,\r\n" +
            "       crep.ratificationstartdate,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = crep.creationuser_id),\r\n" +
            "       crep.creationtimestamp,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = crep.systemuser_id),\r\n" +
            "       crep.timestamp,\r\n" +
            "       rt.code rt_code,\r\n" +
            getCFsDescriptionSubSelect("crep.repairtype_id", "repairtype") + ",\r\n" +
            "       '' sd_code,\r\n" +
            "       '' sd_desc,\r\n" +
            "       '' fm_code,\r\n" +
            "       '' fm_desc,\r\n" +
            "       0 pricetype,\r\n" +
            "       0 changesperweek,\r\n" +
            "       0 typeofrent,\r\n" +
            "       0 invoicefrequencynumber,\r\n" +
            "       0 volumeprice,\r\n" +
            "       0 percentage,\r\n" +
            "       0 minimumAmount,\r\n" +
            "       0 maximumAmount,\r\n" +
            "       crep.priceperminute,\r\n" +
            "       rt.selectablefor,\r\n" +
            "       '' soil\r\n" +
            "  from customerrepairprice crep, repairtype rt, customer c\r\n" +
            " where crep.repairtype_id = rt.repairtype_id\r\n" +
            "\t\tand crep.customer_id = c.customer_id\r\n" +
            "   and crep.startdate = ?\r\n" +
            getSQLWhereForRatification(customerID, currencyID);
    }

    /**
     * One language id for the repair type description.
     */
    private int mapParametersForRepairPrice(PreparedStatement stmt, int idx, long customerID, long currencyID, long languageID)
                                                           throws SQLException {
        stmt.setLong(idx++, languageID);
        stmt.setDate(idx++, ABSUtil.getABSMaxDate());

        idx = mapParametersWhereForRatification(stmt, idx, customerID, currencyID);
        return idx;
    }

    /**
     * Special charge prices fill the percentage, minimum amount and maximum amount columns.
     */
    private String getSQLStatementForSpecialChargePrice(long customerID, long currencyID) {
    	return
            "select 10,\r\n" +
            "       cscp.customerspecialchargeprice_id,\r\n" +
            "       c.customernumber,\r\n" +
            "       c.name,\r\n" +
            "       (select cr.code from currency cr where c.currency_id = cr.currency_id),\r\n" +
            "       cscp.price,\r\n" +
            "       cscp.ratificationstartdate,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = cscp.creationuser_id),\r\n" +
            "       cscp.creationtimestamp,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = cscp.systemuser_id),\r\n" +
            "       cscp.timestamp,\r\n" +
            "       (select sc.code\r\n" +
            "          from specialcharge sc\r\n" +
            "         where sc.specialcharge_id = cscp.specialcharge_id) sc_code,\r\n" +
            getCFsDescriptionSubSelect("cscp.specialcharge_id", "specialcharge") + ",\r\n" +
            "       '' sd_code,\r\n" +
            "       '' sd_desc,\r\n" +
            "       '' fm_code,\r\n" +
            "       '' fm_desc,\r\n" +
            "       0 pricetype,\r\n" +
            "       0 changesperweek,\r\n" +
            "       0 typeofrent,\r\n" +
            "       0 invoicefrequencynumber,\r\n" +
            "       0 volumeprice,\r\n" +
            "       cscp.percentage,\r\n" +
            "       cscp.minimumAmount,\r\n" +
            "       cscp.maximumAmount,\r\n" +
            "       0 priceperminute,\r\n" +
            "       0 selectableFor,\r\n" +
            "       '' soil\r\n" +
            "  from customerspecialchargeprice cscp, customer c\r\n" +
            " where cscp.customer_id = c.customer_id\r\n" +
            "   and cscp.startdate = ?\r\n" +
            getSQLWhereForRatification(customerID, currencyID);
    }

    /**
     * One language id for the special charge description.
     */
    private int mapParametersForSpecialChargePrice(PreparedStatement stmt, int idx, long customerID, long currencyID, long languageID)
                                                                      throws SQLException {
        stmt.setLong(idx++, languageID);
        stmt.setDate(idx++, ABSUtil.getABSMaxDate());

        idx = mapParametersWhereForRatification(stmt, idx, customerID, currencyID);
        return idx;
    }

    /**
     * Residential rent prices carry product, size and finishing method on the price row itself, so
     * all three descriptions are present.
     */
    private String getSQLStatementForResidentialRentPrice(long customerID, long currencyID) {
    	return
            "select 106,\r\n" +
            "       crrp.customerresidentalrentprice_id,\r\n" +
            "       c.customernumber,\r\n" +
            "       c.name,\r\n" +
            "       (select cr.code from currency cr where c.currency_id = cr.currency_id),\r\n" +
            "       crrp.price,\r\n" +
            "       crrp.ratificationstartdate,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = crrp.creationuser_id),\r\n" +
            "       crrp.creationtimestamp,\r\n" +
            "       (select su.username\r\n" +
            "          from systemuser su\r\n" +
            "         where su.systemuser_id = crrp.systemuser_id),\r\n" +
            "       crrp.timestamp,\r\n" +
            "       (select p.code from product p where p.product_id = crrp.product_id) p_code,\r\n" +
            getCFsDescriptionSubSelect("crrp.product_id", "product") + ",\r\n" +
            "       (select sd.code\r\n" +
            "          from sizedefinition sd\r\n" +
            "         where sd.sizedefinition_id = crrp.sizedefinition_id) sd_code,\r\n" +
            getCFsDescriptionSubSelect("crrp.sizedefinition_id", "sizedefinition") + ",\r\n" +
            "       (select fm.code\r\n" +
            "          from finishingmethod fm\r\n" +
            "         where fm.finishingmethod_id = crrp.finishingmethod_id) fm_code,\r\n" +
            getCFsDescriptionSubSelect("crrp.finishingmethod_id", "finishingmethod") + ",\r\n" +
            "       0 pricetype,\r\n" +
            "       0 changesperweek,\r\n" +
            "       0 typeofrent,\r\n" +
            "       0 invoicefrequencynumber,\r\n" +
            "       0 volumeprice,\r\n" +
            "       0 percentage,\r\n" +
            "       0 minimumAmount,\r\n" +
            "       0 maximumAmount,\r\n" +
            "       0 priceperminute,\r\n" +
            "       0 selectableFor,\r\n" +
            "       '' soil\r\n" +
            "  from customerresidentialrentprice crrp, customer c\r\n" +
            " where crrp.customer_id = c.customer_id\r\n" +
            "   and crrp.startdate = ?\r\n" +
            getSQLWhereForRatification(customerID, currencyID);
    }

    /**
     * Three language ids, matching the three description sub-selects.
     */
    private int mapParametersForResidentialRentPrice(PreparedStatement stmt, int idx, long customerID, long currencyID, long languageID)
                                                                    throws SQLException {
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setLong(idx++, languageID);
        stmt.setDate(idx++, ABSUtil.getABSMaxDate());

        idx = mapParametersWhereForRatification(stmt, idx, customerID, currencyID);
        return idx;
    }

    /**
     * Appends the shared filters after the start date condition: a currency filter when currencyID
     * is positive, then either one customer or, for zero or below, every active customer whose
     * default business unit, or a process or invoice business unit of one of its activities,
     * belongs to the current user's group.
     */
    private String getSQLWhereForRatification(long customerID, long currencyID) {
    	StringBuilder sb = new StringBuilder();
    	if (currencyID > 0) {
    		sb.append("   and c.currency_id = ?\r\n");
    	}
    	if (customerID > 0) {
    		sb.append("   and c.customer_id = ?\r\n");
    	} else {
        	sb.append("   and c.active = ?\r\n");
        	sb.append("   and (exists (select 1\r\n");
        	sb.append("                  from businessunitsperusergroup buug\r\n");
        	sb.append("                 where buug.businessunit_id = c.defaultbusinessunit_id\r\n");
        	sb.append("                   and buug.usergroup_id = ?) \r\n");
        	sb.append("        or exists\r\n");
        	sb.append("        (select 1\r\n");
        	sb.append("           from customeractivities ca, businessunitsperusergroup buug\r\n");
        	sb.append("          where ca.customer_id = c.customer_id\r\n");
        	sb.append("            and ((buug.businessunit_id = ca.processbusinessunit_id) or\r\n");
        	sb.append("                (buug.businessunit_id = ca.invoicebusinessunit_id))\r\n");
        	sb.append("            and buug.usergroup_id = ?))\r\n");
    	}
		return sb.toString();
    }

    /**
     * Binds the filters in the order getSQLWhereForRatification wrote them: the currency if
     * positive, then the customer id, or 'Y' and the user group id twice; e.g. currency 0 and
     * customer 0 bind three values.
     */
    private int mapParametersWhereForRatification(PreparedStatement stmt, int idx, long customerID, long currencyID)
    throws SQLException {
		if (currencyID > 0) {
			stmt.setLong(idx++, currencyID);
		}
		if (customerID > 0) {
			stmt.setLong(idx++, customerID);
		} else {
			stmt.setString(idx++, "Y");
			stmt.setLong(idx++, getSession().getSysUserProfile().getUserGroup().getID());
			stmt.setLong(idx++, getSession().getSysUserProfile().getUserGroup().getID());
		}
		return idx;
	}

    /**
     * method for ratification
     * @param prices List
     * @throws ServerArchipelException
     */
    public void confirmRatification(List<DTOPriceRatification> prices)
    throws ServerArchipelException {
        Connection         con  = Transaction.getConnection();
        PreparedStatement  stmt = null;
        String tableName = "";
        try {
        	// For each price the table comes from its kind, e.g. kind 1 gives customerWASHprice,
        	// and the update copies ratificationstartdate into startdate while recording the user
        	// and time both as ratifier and as last change; the moved start date takes the row out
        	// of the ratification list.
        	for (DTOPriceRatification gp : prices) {
	            switch(gp.getPriceListType()) {
		            case 1:
			            tableName = "WASH";
			            break;
		            case 2:
		            	tableName = "RENT";
		            	break;
		            case 3:
			            tableName = "REPLACEMENT";
			            break;
		            case 4:
		            	tableName = "SALES";
		            	break;
		            case 5:
			            tableName = "WEIGHT";
			            break;
		            case 6:
		            	tableName = "REPAIR";
		            	break;
		            case 10:
		            	tableName = "SPECIALCHARGE";
		            	break;
		            case 106:
		            	tableName = "RESIDENTIALRENT";
		            	break;
	            }
	            String sqlStatement =
	                "update customer" + tableName + "price gp \r\n" +
	                "   set gp.startdate             = gp.ratificationstartdate,\r\n" +
	                "       gp.ratificationuser_id   = ?,\r\n" +
	                "       gp.ratificationtimestamp = ?,\r\n" +
		            "       gp.systemuser_id         = ?,\r\n" +
	                "       gp.timestamp             = ? \r\n" +
	                " where gp.customer" + tableName + "price_id = ?\r\n";
	            // The statement of the previous price is closed before a new one is prepared,
	            // since the table can differ between items.
	            DbUtils.close(stmt);
	            stmt = con.prepareStatement(sqlStatement);
	            int idx = 1;
	            stmt.setLong(idx++, getSysUserID());
	            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	            stmt.setLong(idx++, getSysUserID());
	            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	            stmt.setLong(idx++,  gp.getID());

	            //overlapping prices are reported through the unique constraint
				try {
					stmt.executeUpdate();
				}
				catch (SQLException ex) {
					/*
					 * Check for constraint error codes. As the unique index or
					 * unique constraint might be implemented either as a unique
					 * index or either as a unique constraint, both error code
					 * should be verified
					 */
					int sqlErrorCode = ex.getErrorCode();
		            // A duplicate-key error becomes a ServerArchipelException with a readable
		            // message naming the price kind and ratification start date; it leaves the
		            // method directly because the outer catch takes only SQLException. Other SQL
		            // errors are rethrown to that outer catch and the handler.
		            if (sqlErrorCode == ExceptionHandlerServer.DUP_VAL_ON_INDEX
			                || sqlErrorCode == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) {
						String msg = getResourceBundle("PriceRatification_Res")
										.getString("msgOverlappingPrices");
						msg += " " +
							   PriceUpdates.getPriceListTypeCode(gp.getPriceListType(), false,
						                                         getSession().getLocale()) +
							   ", " +
						       getResourceBundle("PriceRatification_Res")
						                         .getString("msgRatificationStartDate") +
							   " " + gp.getRatificationStartDate();

						throw new ServerArchipelException(msg);
					} else {
						throw ex;
                    }
				}
	        }
          } catch (SQLException e) {
              ExceptionHandlerServer.handle(e);
              return;
          } finally {
                  DbUtils.close(stmt);
          }
      }

	
    /**
     * method for ratification
     * @param prices List
     * @throws ServerArchipelException
     */
    public void deleteForRatification(List<DTOPriceRatification> prices)
    throws ServerArchipelException {
        Connection         con  = Transaction.getConnection();
        PreparedStatement  stmt = null;
        String tableName = "";
        try {
        	// Deletes each listed price by id from the table of its kind, one statement per item;
        	// the first error ends the loop and goes to the handler, so the deletes of earlier
        	// items have already been executed.
        	for (DTOPriceRatification gp : prices) {
	            switch(gp.getPriceListType()) {
		            case 1:
			            tableName = "WASH";
			            break;
		        case 2:
	                tableName = "RENT";
	                break;
		        case 3:
			            tableName = "REPLACEMENT";
			            break;
		        case 4:
	                tableName = "SALES";
	                break;
		        case 5:
			            tableName = "WEIGHT";
			            break;
	                case 6:
	                    tableName = "REPAIR";
	                    break;
	                case 10:
	                	tableName = "SPECIALCHARGE";
	                	break;
	                case 106:
	                	tableName = "RESIDENTIALRENT";
	                	break;
	            }
	            String sqlStatement =
	                "delete from customer" + tableName + "price gp \r\n" +
	                " where gp.customer" + tableName + "price_id = ?\r\n";
	              DbUtils.close(stmt);
	              stmt = con.prepareStatement(sqlStatement);
	              int idx = 1;
	              stmt.setLong(idx++,  gp.getID());
	              stmt.executeUpdate();
	        }
          } catch (Exception e) {
              ExceptionHandlerServer.handle(e);
              return;
          } finally {
                  DbUtils.close(stmt);
          }
	}

	/**
	 * Without the flag the contract end date, not the termination date, is the cutoff.
	 */
	@Override
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(
											Contract contract, ContractPriceList cpl, ContractCustomer cc) throws ServerArchipelException {

		return getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(contract, cpl, cc, false);
	}

	/**
	 * Returns id and active date of every customer list with a general price list whose inactive
	 * date is on or after the cutoff: the termination date when isTerminate is true, the contract
	 * end date otherwise. The customer comes from cc.
	 */
	@Override
	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(
											Contract contract, ContractPriceList cpl, ContractCustomer cc, boolean isTerminate)
					 								throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		ArrayList<PriceListPerCustomer> priceListPerCustomer = new ArrayList<PriceListPerCustomer>();
		try {
			sqlStatement = "\tselect plc.pricelistpercustomer_id, plc.dateactive   " +
						 " from pricelistpercustomer plc  " +
						 " where plc.customer_id = ?  " +
						 "\t and nvl(plc.generalpricelist_id, -1) <> -1 " +
						 "    and plc.dateinactive >= ? ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, cc.getCustomerID());
			stmt.setDate(index++, isTerminate ? contract.getTerminationDate() : contract.getEndDate());

			rs = stmt.executeQuery();
			while (rs.next()) {
				int index2 = 1;
				PriceListPerCustomer plc = new PriceListPerCustomer(rs.getLong(index2 ++));
				plc.setDateActive(rs.getDate(index2 ++));

				priceListPerCustomer.add(plc);
			}

		} catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		};

		return priceListPerCustomer;
	}

	/**
	 * Extends a list's inactive date to the new end date, never below its active date, and only
	 * when the current inactive date is earlier; e.g. active month 2, inactive month 6 and new end
	 * month 9 give month 9, while a new end in month 4 leaves the row unchanged because month 6 is
	 * not earlier.
	 */
	@Override
	public void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer priceListPerCustomer, long newEndDateLong)
			 																	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
        	Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
        	sqlStatement = "\tupdate pricelistpercustomer plc " +
        							"    set plc.dateinactive = ?, plc.systemuser_id = ?, plc.timestamp = ? " +
        							"  where plc.pricelistpercustomer_id = ? " +
        							"    and plc.dateinactive < ?";

        	stmt = con.prepareStatement(sqlStatement);

        	int index = 1;
        	// The same value is bound twice: as the new inactive date and as the upper bound in
        	// the WHERE clause.
        	stmt.setDate(index ++, ABSUtil.compareSQLDates(newEndDate, priceListPerCustomer.getDateActive()) >= 0 ?
        													newEndDate : priceListPerCustomer.getDateActive());
        	stmt.setLong(index ++, getSession().getSysUserProfile().getID());
        	stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
        	stmt.setLong(index ++, priceListPerCustomer.getID());
        	stmt.setDate(index ++, ABSUtil.compareSQLDates(newEndDate, priceListPerCustomer.getDateActive()) >= 0 ?
					newEndDate : priceListPerCustomer.getDateActive());

        	stmt.executeUpdate();
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}

	/**
	 * Unlike the extension variant the inactive date is set without a condition, so a termination
	 * can shorten the list, still keeping it at or after its active date.
	 */
	@Override
	public void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer priceListPerCustomer, long newEndDateLong)
			 																	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
        	Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
        	sqlStatement = "\tupdate pricelistpercustomer plc " +
        							"    set plc.dateinactive = ?, plc.systemuser_id = ?, plc.timestamp = ? " +
        							"  where plc.pricelistpercustomer_id = ? ";

        	stmt = con.prepareStatement(sqlStatement);

        	int index = 1;
        	stmt.setDate(index ++, ABSUtil.compareSQLDates(newEndDate, priceListPerCustomer.getDateActive()) >= 0 ?
        													newEndDate : priceListPerCustomer.getDateActive());
        	stmt.setLong(index ++, getSession().getSysUserProfile().getID());
        	stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
        	stmt.setLong(index ++, priceListPerCustomer.getID());

        	stmt.executeUpdate();
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}

	/**
	 * Returns the lowest priority at or above the given one among the customer's lists of this
	 * type. MIN over no rows still yields one row holding NULL, which getShort reads as 0, so 0
	 * means no such priority; -1 comes only when no row is returned or after an SQL error is
	 * handled.
	 */
	@Override
	public short getMinPriorityForCustomerAndPriceType(long customerID, short priceType, short priority)
			 				throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		try
		{
			sqlStatement = 	"\tselect min(plc.priority)   " +
							"\tfrom pricelistpercustomer plc " +
							"  where plc.customer_id = ? " +
							" \t and plc.pricetype = ? " +
							" \t and plc.priority >= ? ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index ++, customerID);
			stmt.setShort(index ++, priceType);
			stmt.setShort(index ++, priority);

			rs = stmt.executeQuery();
			if (rs.next())
			{
				return rs.getShort(1);
			}
		} catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		};

		return (short)-1;
	}

	/**
	 * Deletes the customer's list that belongs to the contract price list's general price list,
	 * type and priority when it is still inactive on or after the end date. The general price list
	 * id is bound with setLong, so cpl must have a general price list.
	 */
	@Override
	public void removePriceListPerCustomerForCPLAndCustomer(ContractPriceList cpl, long customerID, long endDateLong)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
        	String sqlStatement = "delete from pricelistpercustomer plc " +
							 " where nvl(plc.generalpricelist_id, -1) = nvl(?, -1) " +
							 "   and plc.pricetype = ? " +
							 "   and plc.priority = ? " +
							 "   and plc.customer_id = ? " +
							 "   and plc.dateinactive >= ? ";

        	stmt = con.prepareStatement(sqlStatement);

        	int index = 1;
        	stmt.setLong(index ++, cpl.getGeneralPriceList().getID());
        	stmt.setShort(index ++, cpl.getPriceType());
        	stmt.setShort(index ++, cpl.getPriority());
        	stmt.setLong(index ++, customerID);
        	stmt.setDate(index ++, ABSUtil.fromLongToDate(endDateLong));

        	stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(stmt);
        }

	}

	/**
	 * Sets the inactive date of the matching list to the end date, or to its active date when the
	 * end date is earlier, and only for rows whose inactive date equals that end date; e.g. a list
	 * active from month 5 whose inactive date is the end date in month 3 ends in month 5.
	 */
	@Override
	public void updatePriceListPerCustomerForCPLAndCustomer(ContractPriceList cpl, long customerID, long endDateLong)
				 						throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
        	String sqlStatement = "update pricelistpercustomer plc " +
			   					  "   set plc.dateinactive = case " +
					              "                            when ? < plc.dateactive then " +
					              "                             plc.dateactive " +
					              "                            else " +
					              "                             ? " +
					              "                          end, " +
					              "       plc.systemuser_id = ?, " +
					              "       plc.timestamp     = ? " +
					              " where nvl(plc.generalpricelist_id, -1) = nvl(?, -1) " +
					              "   and plc.pricetype = ? " +
					              "   and plc.priority = ? " +
					              "   and plc.customer_id = ? " +
					              "   and plc.dateinactive = ?";

        	stmt = con.prepareStatement(sqlStatement);

        	int index = 1;
        	stmt.setDate(index ++, ABSUtil.fromLongToDate(endDateLong));
        	stmt.setDate(index ++, ABSUtil.fromLongToDate(endDateLong));
        	stmt.setLong(index ++, getSession().getSysUserProfile().getID());
        	stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
        	stmt.setLong(index ++, cpl.getGeneralPriceList().getID());
        	stmt.setShort(index ++, cpl.getPriceType());
        	stmt.setShort(index ++, cpl.getPriority());
        	stmt.setLong(index ++, customerID);
        	stmt.setDate(index ++, ABSUtil.fromLongToDate(endDateLong));

        	stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(stmt);
        }
	}

	/**
	 * Price types of all contract price lists whose end date is still after the database's current
	 * date, each listed once.
	 */
	@Override
	public ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		ArrayList<Integer> priceTypes = new ArrayList<Integer>();
		
		try {
			sqlStatement = "select distinct cpl.pricetype " +
							"  from contractpricelist cpl " +
							" where cpl.enddate > sysdate ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				priceTypes.add(rs.getInt(1));
			}
			
		} catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		};
		
		return priceTypes;
	}

	/**
	 * Lists the customer's price lists that sit inside a contract price list of the given
	 * contract: same general price list, with both NULL counting as equal, a price type equal to
	 * the general list's, and an active range within the contract price list range. Returns null
	 * when an error was handled.
	 */
	@Override
	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractID, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PriceListPerCustomer> contractPriceLists = new ArrayList<PriceListPerCustomer>();
        
        try {
        	String sqlStatement = "select plc.pricelistpercustomer_id, " +
					       "       plc.generalpricelist_id, " +
					       "       gpl.code, " +
					       "       gpl.description, " +
					       "\t\t\t\tcpl.contractpricelist_id, " +
					       "\t\t\t\tcpl.startdate, " +
					       "\t\t\t\tcpl.enddate, " +
					       "\t\t\t\tcpl.agreed, " +
					       "       plc.pricetype, " +
					       "       plc.priority, " +
					       "       plc.dateactive, " +
					       "       plc.dateinactive, " +
					       "       plc.systemuser_id, " +
					       "       plc.timestamp " +
					       "  from contractpricelist cpl " +
					       "  left outer join generalpricelist gpl " +
					       "    on cpl.generalpricelist_id = gpl.generalpricelist_id, " +
					       " pricelistpercustomer plc " +
					       " where plc.customer_id = ? " +
					       "   and cpl.contract_id = ? " +
					       "   and nvl(cpl.generalpricelist_id, -1) = nvl(plc.generalpricelist_id, -1) " +
					       "   and plc.pricetype = gpl.pricetype " +
					       "   and plc.dateactive >= cpl.startdate " +
					       "   and plc.dateinactive <= cpl.enddate ";
        	
        	stmt = con.prepareStatement(sqlStatement);
        	
        	int index = 1;
        	stmt.setLong(index ++, customerID);
        	stmt.setLong(index ++, contractID);
        	
        	rs = stmt.executeQuery();
        	
        	while (rs.next()) {
        		int idx = 1;
        		PriceListPerCustomer plc = new PriceListPerCustomer(rs.getLong(idx ++));
        		plc.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx ++)));
        		plc.getGeneralPriceList().setCode(rs.getString(idx ++));
        		plc.getGeneralPriceList().setDescription(rs.getString(idx ++));
        		plc.getGeneralPriceList().setContractPriceList(new ContractPriceList(rs.getLong(idx ++)));
        		plc.getGeneralPriceList().getContractPriceList().setStartDate(rs.getDate(idx ++));
        		plc.getGeneralPriceList().getContractPriceList().setEndDate(rs.getDate(idx ++));
        		plc.getGeneralPriceList().getContractPriceList().setAgreed("Y".equals(rs.getString(idx ++)));
        		plc.setPriceType(rs.getShort(idx ++));
        		plc.setPriority(rs.getShort(idx ++));
        		plc.setDateActive(rs.getDate(idx ++));
        		plc.setDateInactive(rs.getDate(idx ++));
        		plc.setSystemUserID(rs.getLong(idx ++));
        		plc.setTimestamp(rs.getTimestamp(idx ++));
        		contractPriceLists.add(plc);
        	}
        	
        } catch(Exception e) {
        	ExceptionHandlerServer.handle(e);
        	return null;
        } finally {
        	DbUtils.close(rs, stmt);
        }		
		return contractPriceLists;
	}

	/**
	 * Sets the inactive date as given, without the active-date floor used by the contract
	 * variants.
	 */
	@Override
	public void updatePriceListsPerCustomersEndDate(long priceListPerCustomerID, long newEndDateLong)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
        	Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
        	sqlStatement = "\tupdate pricelistpercustomer plc " +
        							"    set plc.dateinactive = ?, plc.systemuser_id = ?, plc.timestamp = ? " +
        							"  where plc.pricelistpercustomer_id = ? ";

        	stmt = con.prepareStatement(sqlStatement);

        	int index = 1;
        	stmt.setDate(index ++, newEndDate);
        	stmt.setLong(index ++, getSession().getSysUserProfile().getID());
        	stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
        	stmt.setLong(index ++, priceListPerCustomerID);

        	stmt.executeUpdate();
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
	}

	/**
	 * Every list of the customer on one general price list; the customer and general price list
	 * objects are built from the arguments instead of being read back.
	 */
	@Override
	public ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long generalPriceListID, long customerID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PriceListPerCustomer> contractPriceLists = new ArrayList<PriceListPerCustomer>();
        
        try {
        	String sqlStatement = "select PLC.PRICELISTPERCUSTOMER_ID, " +
        	                      "       PLC.PRICETYPE, " +
        	                      "       PLC.PRIORITY, " +
        	                      "       PLC.DATEACTIVE, " +
        	                      "       PLC.DATEINACTIVE, " +
        	                      "       PLC.PRICEINDEXCODE, " +
        	                      "       PLC.PRICEUPDATELOCKDATE, " +
        	                      "       PLC.TIMESTAMP, " +
        	                      "       PLC.SYSTEMUSER_ID " +
        	                      "  from PRICELISTPERCUSTOMER PLC " +
        	                      " where PLC.GENERALPRICELIST_ID = ? " +
        	                      "  and PLC.CUSTOMER_ID = ?";

        	stmt = con.prepareStatement(sqlStatement);

        	int index = 1;
        	stmt.setLong(index ++, generalPriceListID);
        	stmt.setLong(index ++, customerID);
        	      
        	rs = stmt.executeQuery();
        	
        	while (rs.next()) {
        		int idx = 1;
        		PriceListPerCustomer plc = new PriceListPerCustomer(rs.getLong(idx ++));
        		plc.setCustomer(new Customer(customerID));
        		plc.setPriceType(rs.getShort(idx ++));
        		plc.setPriority(rs.getShort(idx ++));
        		plc.setGeneralPriceList(new GeneralPriceList(generalPriceListID));
        		plc.setDateActive(rs.getDate(idx ++));
        		plc.setDateInactive(rs.getDate(idx ++));
        		plc.setPriceIndexCode(rs.getString(idx ++));
        		plc.setPriceUpdateLockDate(rs.getDate(idx ++));
        		plc.setTimestamp(rs.getTimestamp(idx ++));
        		// Last column, so the index is not advanced.
        		plc.setSystemUserID(rs.getLong(idx));
        		contractPriceLists.add(plc);
        	}
        	
        } catch(Exception e) {
        	ExceptionHandlerServer.handle(e);
        	return null;
        } finally {
        	DbUtils.close(rs, stmt);
        }		
		return contractPriceLists;
	}

	/**
	 * True when the customer has at least one list of this price type.
	 */
	@Override
	public boolean existsCustAndPriceType(long customerID, int priceType)
			 throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long prlpc = -1;
		try {
			String sqlStatement =
			" select prlpc.pricelistpercustomer_id from pricelistpercustomer prlpc where prlpc.customer_id = ? and prlpc.pricetype = ?\n";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setInt(2, priceType);
			rs = stmt.executeQuery();
			if (rs.next()) {
				prlpc = rs.getLong(1);
			}
			return prlpc != -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Starts at the larger of priority and minValue and steps past used priorities between
	 * minValue and minValue + 9 in ascending order. E.g. priority 3, minValue 1 and used 1, 3, 4,
	 * 6 go 3 to 4 to 5, so 5 is returned. Priorities above minValue + 9 are not checked, and the
	 * result is at least 1.
	 */
	@Override
	public short getAvailablePriorityForCustomerAndPriceType(long customerID, short priceType, short priority, int minValue)
	        throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		ResultSet rs = null;
		short availablePriority = (short)Integer.max(priority, minValue);
		try
		{
			sqlStatement = 	"\tselect PLC.PRIORITY\n" +
			                "  from PRICELISTPERCUSTOMER PLC\n" +
			                " where PLC.CUSTOMER_ID = ?\n" +
			                "   and PLC.PRICETYPE = ?\n" +
			                "   and PLC.PRIORITY >= ? \n" +
			                "   and PLC.PRIORITY <= (? + 9) \n" +
			                " order by PLC.PRIORITY";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setShort(index++, priceType);
			// minValue is bound twice, as the lower bound and as the base of the upper bound.
			stmt.setInt(index++, minValue);
			stmt.setInt(index++, minValue);

			rs = stmt.executeQuery();
			while(rs.next())
			{
				if (availablePriority == (short)rs.getShort(1))
				{
					availablePriority++;
				}
			}
		} catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		};

		return (short)Integer.max(availablePriority, 1);
	}

    /**
     * Search a unique entrance based on some criteria
     * @param obj DBPersistent - the object in which we place the retrieved informations
     * @throws ServerArchipelException if something goes wrong
     * @return long - the id of the object
     */

	public long getUnique(PriceListPerCustomer obj) throws
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
   			/*
             * Define the sql string
             */
            String sqlStatement = "SELECT PLC.PRICELISTPERCUSTOMER_ID " +
            						"  FROM PRICELISTPERCUSTOMER PLC " +
            						" WHERE PLC.CUSTOMER_ID = ? " +
            						"   AND PLC.PRICETYPE = ? " +
            						"   AND PLC.GENERALPRICELIST_ID = ? ";

            // Returns the id of the first list matching customer, price type and general price
            // list, or -1 when none matches or an error was handled; a missing general price list
            // binds NULL to the third comparison.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, obj.getCustomer().getID());
            stmt.setInt(2, obj.getPriceType());

            if (obj.getGeneralPriceList() != null) {
            	stmt.setLong(3, obj.getGeneralPriceList().getID());
            }
            else {
            	stmt.setNull(3, java.sql.Types.NUMERIC);
            }

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        }
        finally {
            DbUtils.close(rs, stmt);
        }
    }

	/**
	 * Method to check access for price list for user group
	 * @param gpl_id long
	 * @param userGrpId long
	 * @throws ServerArchipelException
	 * @return boolean
	 */
	public boolean hasAccessForUserGroup(long gpl_id, long userGrpId) throws
	ServerArchipelException {
		// True when the user group is linked to the general price list in PRICELISTUSERGROUP;
		// false when no link exists or after an error was handled.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long prlpc = -1;
		try {
			String sqlStatement = "SELECT plug.generalpricelist_id FROM PRICELISTUSERGROUP PLUG \r\n"
			                    + "WHERE PLUG.GENERALPRICELIST_ID = ? AND PLUG.USERGROUP_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, gpl_id);
			stmt.setLong(2, userGrpId);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}
