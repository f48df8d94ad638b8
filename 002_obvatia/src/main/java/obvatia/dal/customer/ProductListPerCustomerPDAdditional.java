/*
 * Data-access helper for copying one customer's product list to other customers. It finds the
 * target customers, reads the source customer's active product-list entries, rebuilds delivery
 * days, and copies prices and discounts with INSERT ... SELECT statements. Every query runs on the
 * connection returned by Transaction.getConnection(). The captured session supplies the user id
 * stamped into rows and the user group that limits which customers are visible. Price copying
 * needs a fixed call order: prepareStatementCustomerSpecificPriceAndDiscount, then
 * createCustomerSpecificPriceAndDiscount once per copied entry, then
 * closeStatementCustomerSpecificPriceAndDiscount, because the six statements live in fields
 * between those calls. Failures are passed to ExceptionHandlerServer.handle, and each method then
 * returns its own fallback value.
 */
package obvatia.dal.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDActivity;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance. That matters because the prepared-statement
 * fields and the captured session are per-instance state for one copy run.
 */
@Service
@Scope("prototype")
public class ProductListPerCustomerPDAdditional implements
        IPDProductListPerCustomerAdditional, MethodObject {

    /**
     * Assigned when the instance is constructed, so it holds the session that was current at
     * creation time. getSysUserID and the user-group filter read it later.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * These six statements are null until prepareStatementCustomerSpecificPriceAndDiscount runs.
     * createCustomerSpecificPriceAndDiscount then binds and executes them repeatedly, and
     * closeStatementCustomerSpecificPriceAndDiscount releases them.
     */
    PreparedStatement stmtCustomerWashPrice;
    PreparedStatement stmtCustomerRentPrice;
    PreparedStatement stmtCustomerSalesPrice;
    PreparedStatement stmtCustomerReplacementPrice;
    PreparedStatement stmtCustomerWashDiscount;
    PreparedStatement stmtCustomerRentDiscount;

    /**
     * Collaborators that fill in details of entities built from query ids; the methods below call
     * their load or loadInfo for each fetched row.
     */
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDCustomer pdCustomer;
    private IPDProduct pdProduct;
    private IPDDeliveryScheme pdDeliveryScheme;
    private IPDActivity pdActivity;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDProductGroup pdProductGroup;

    /**
     * Uses for appends logging messages.
     */
    protected Logger logger = Logger.getLogger(this.getClass());

    public ProductListPerCustomerPDAdditional() {
        // Forcing DEBUG on this class's logger makes the isDebugEnabled checks in
        // getAllActivePLPCforCopy normally pass, so the generated SQL and group parameter get
        // logged whatever the configured level is.
        logger.setLevel(Level.DEBUG);
    }

    /**
     * The current user's id, written into the SYSTEMUSER_ID column of every row this class
     * inserts.
     */
    private long getSysUserID() {
        return session.getSysUserProfile().getID();
    }

    /**
     * Returns the customers that can receive a copied product list. They are active today, have a
     * customer number in the inclusive range, are not the source customer, and pass the optional
     * chain, market-segment and business-unit filters. Their default business unit must also
     * belong to the session user's group. Each Customer is loaded along with its default business
     * unit.
     */
    public ArrayList getAllCustomersForCopyPLPC(long fromCustomerID,
                                                long minCustomerNumber,
                                                long maxCustomerNumber, boolean onlyChain, long chainID,
                                                boolean onlyMarketSegment, long marketSegmentID,
                                                boolean onlyBU, long businessUnitID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // The same date binds both validity bounds, so a customer qualifies only if today falls
        // inside its DATEACTIVE..DATEINACTIVE window, both ends inclusive.
        Date currentDate = new java.sql.Date(System.currentTimeMillis());
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = "select CUSTOMER.CUSTOMER_ID" +
                    " from CUSTOMER" +
                    " where CUSTOMER.CUSTOMERNUMBER >= ?" +
                    " and CUSTOMER.CUSTOMERNUMBER <= ?" +
                    " and CUSTOMER.CUSTOMER_ID <> ?" +
                    " and CUSTOMER.ACTIVE = 'Y'" +
                    " and  CUSTOMER.DATEACTIVE <= ?" +
                    " and CUSTOMER.DATEINACTIVE >= ?" +
                    " ";

            // Optional filters are appended in the fixed order chain, segment, business unit. The
            // binding block below must use the same order, or values land on the wrong
            // placeholders.
            if (onlyChain) {
                sqlStatement += " and CUSTOMER.CHAIN_ID = ?";
            }

            if (onlyMarketSegment) {
                sqlStatement += " and CUSTOMER.MARKETSEGMENT_ID = ?";
            }

            if (onlyBU) {
                sqlStatement += " and CUSTOMER.DEFAULTBUSINESSUNIT_ID = ?";
            }

            // The user-group restriction is always appended last, so its placeholder is bound at
            // whatever index remains after the optional filters.
            sqlStatement +=
                    " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID IN " +
                            " (SELECT BUUG.BUSINESSUNIT_ID " +
                            " FROM BUSINESSUNITSPERUSERGROUP BUUG " +
                            " WHERE BUUG.USERGROUP_ID = ?)) ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, minCustomerNumber);
            stmt.setLong(2, maxCustomerNumber);
            stmt.setLong(3, fromCustomerID);
            stmt.setDate(4, currentDate);
            stmt.setDate(5, currentDate);

            // Example: with onlyChain and onlyBU true and onlyMarketSegment false, the chain id
            // binds at 6, the business unit at 7 and the user group at 8.
            int idx = 6;
            if (onlyChain) {
                stmt.setLong(idx++, chainID);
            }
            if (onlyMarketSegment) {
                stmt.setLong(idx++, marketSegmentID);
            }
            if (onlyBU) {
                stmt.setLong(idx++, businessUnitID);
            }
            stmt.setLong(idx, session.getSysUserProfile()
                    .getUserGroup().getID());

            rs = stmt.executeQuery();

            // getFetchSize is only the driver's rows-per-fetch hint, used here as the initial
            // capacity; it is not the number of result rows.
            al = new ArrayList(rs.getFetchSize());

            Customer cust;
            while (rs.next()) {

                // Each row costs two more lookups, one for the customer's details and one for its
                // default business unit, which loadInfo must have set on cust.
                cust = new Customer(rs.getLong(1));
                pdCustomer.loadInfo(cust);
                pdBusinessUnit.loadInfo(cust.getDefaultBU());
                al.add(cust);
            }
        } catch (Exception e) {
            // Returns whatever al holds at the failure point: null if the query never ran,
            // otherwise the customers loaded before the failing row.
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Return All Products of Select Customer for Copy
     */
    public ArrayList getAllActivePLPCforCopy(long customerID,
                                             long fromProductGroupID, boolean allProductGroups,
                                             boolean allProducts,
                                             String fromProductCode,
                                             String toProductCode,
                                             ArrayList allowedTypesOfMerchandize)
            throws ServerArchipelException {

        // Returns the source customer's product-list entries that are active today, optionally
        // limited to one product group, an inclusive product-code range and a set of merchandise
        // types. Each entry comes back with its delivery scheme, product, product group and that
        // group's activity loaded.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList resultArrayList = null;
        ProductListPerCustomer plpc;
        StringBuilder sqlStatement = null;
        Date currentDate = new java.sql.Date(System.currentTimeMillis());

        try {

            sqlStatement =
                    new StringBuilder(
                            "select PLPC.PRODUCTLISTPERCUSTOMER_ID"
                                    + " from PRODUCTLISTPERCUSTOMER PLPC");

            // PRODUCT is joined only when a P column is filtered on, that is when either flag is
            // false or a merchandise-type list is given. Example: both flags true and a null list
            // produce a query on PRODUCTLISTPERCUSTOMER alone.
            if (!(allProductGroups && allProducts)
                    || (allowedTypesOfMerchandize != null && allowedTypesOfMerchandize
                    .size() > 0)) {
                sqlStatement.append(", PRODUCT P");
            }

            sqlStatement.append(" where PLPC.CUSTOMER_ID = ?"
                    + " and PLPC.DATEACTIVE <= ?"
                    + " and PLPC.DATEINACTIVE >= ? ");

            // Same condition as the FROM clause above, so the join predicate is present exactly
            // when PRODUCT is in the FROM list. Without it the filters below would be applied over
            // a cross product.
            if (!(allProductGroups && allProducts)
                    || (allowedTypesOfMerchandize != null && allowedTypesOfMerchandize
                    .size() > 0)) {
                sqlStatement.append(" and P.PRODUCT_ID ="
                        + " PLPC.PRODUCT_ID");
            }

            if (!allProductGroups) {
                sqlStatement.append(" and P.PRODUCTGROUP_ID = ?");
            }

            // The code range is compared as strings, so it follows the database's lexical ordering
            // rather than numeric order.
            if (!(allProducts)) {
                sqlStatement.append(" and P.CODE >= ?");
                sqlStatement.append(" and P.CODE <= ?");
            }

            // Emits one placeholder per list element. Example: a list of three gives "IN ( ?, ?,
            // ?) ".
            if (allowedTypesOfMerchandize != null
                    && allowedTypesOfMerchandize.size() > 0) {
                sqlStatement.append(" and P.TYPEOFMERCHANDISE IN ( ");

                if (allowedTypesOfMerchandize.size() > 1) {
                    for (int i = 0; i < allowedTypesOfMerchandize.size() - 1; i++) {
                        sqlStatement.append("?, ");
                    }
                }

                sqlStatement.append("?) ");
            }

            if (logger.isDebugEnabled()) {
                logger.debug("sqlStatement = " + sqlStatement);
            }
            stmt = con.prepareStatement(sqlStatement.toString());
            stmt.setLong(1, customerID);
            stmt.setDate(2, currentDate);
            stmt.setDate(3, currentDate);

            int index = 4;

            if (!allProductGroups) {
                if (logger.isDebugEnabled()) {
                    logger.debug("param " + index + " = "
                            + fromProductGroupID);
                }
                stmt.setLong(index++, fromProductGroupID);
            }

            if (!allProducts) {
                stmt.setString(index++, fromProductCode);
                stmt.setString(index++, toProductCode);
            }

            // Binding checks only the Integer values 1 to 5 in ascending order, each at most once,
            // while the placeholder count is list.size(). The list is therefore expected to hold
            // distinct Integers from 1 to 5. An empty list adds no placeholders and binds nothing.
            if (allowedTypesOfMerchandize != null) {
                if (allowedTypesOfMerchandize.contains(1)) {
                    stmt.setInt(index++, 1);
                }
                if (allowedTypesOfMerchandize.contains(2)) {
                    stmt.setInt(index++, 2);
                }
                if (allowedTypesOfMerchandize.contains(3)) {
                    stmt.setInt(index++, 3);
                }
                if (allowedTypesOfMerchandize.contains(4)) {
                    stmt.setInt(index++, 4);
                }
                if (allowedTypesOfMerchandize.contains(5)) {
                    stmt.setInt(index++, 5);
                }

            }

            rs = stmt.executeQuery();

            resultArrayList = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                plpc = new ProductListPerCustomer(rs.getLong(1));

                // load fills the entry itself. The delivery scheme is loaded only when one is
                // referenced with a positive id, so entries without a scheme keep it as is.
                pdProductListPerCustomer.load(plpc);
                if ((plpc.getDeeDeliveryScheme() != null)
                        && (plpc.getDeeDeliveryScheme().getID() > 0)) {
                    pdDeliveryScheme.loadInfo(plpc.getDeeDeliveryScheme());
                }

                pdProduct.loadInfo(plpc.getProduct());

                if ((plpc.getProduct().getProductGroup() != null)
                        && (plpc.getProduct().getProductGroup().getID() > 0)) {

                    // A fresh ProductGroup replaces the one set by pdProduct.loadInfo. It is
                    // loaded with its details and activity, so callers get a fully populated group
                    // on each product.
                    ProductGroup productGroup = new ProductGroup(plpc
                            .getProduct().getProductGroup().getID());
                    pdProductGroup.loadInfo(productGroup);
                    pdActivity.loadInfo(productGroup.getActivity());

                    plpc.getProduct().setProductGroup(productGroup);
                }
                resultArrayList.add(plpc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Unlike getAllCustomersForCopyPLPC, a failure here returns null rather than the
            // entries loaded so far.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }

    /**
     * Check if Customer has Delivery Scheme ID
     */
    public boolean existsCustomerDeliveryScheme(long customerID,
                                                long deliverySchemeID) throws ServerArchipelException {
        // Returns true when at least one CUSTOMERDELIVERYSCHEME row links the customer to the
        // scheme. Only SQLException is caught; it is handled and reported as false.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement = "select 1 from CUSTOMERDELIVERYSCHEME CDS" +
                    " where CDS.CUSTOMER_ID = ?" +
                    " and CDS.DELIVERYSCHEME_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, deliverySchemeID);
            rs = stmt.executeQuery();

            if (rs.next())
                return true;
            else
                return false;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Create Product Delivery day for Product List Per Customer
     */
    public void createProductDeliveryDay(long customerID, long plpcID,
                                         long delschemeID, int typeOfMerchandise)
            throws ServerArchipelException {
        // Rebuilds the delivery days of one product-list entry. It first deletes the existing
        // days, then copies day ids either from the customer's delivery scheme or from the
        // customer's delivery days for the given merchandise type. Every inserted row gets
        // delivery type 'B', the current user and the same timestamp.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        try {
            // The delete makes the call repeatable: calling it twice for the same entry leaves one
            // set of days rather than duplicates. The statement is closed before the variable is
            // reused for the insert.
            stmt = con.prepareStatement(
                    "delete from PRODUCTDELIVERYDAY" +
                            " where PRODUCTLISTPERCUSTOMER_ID = ?");
            stmt.setLong(1, plpcID);
            stmt.executeUpdate();
            DbUtils.close(stmt);

            String sqlStatement = "";
            // A positive delschemeID selects the scheme source. Zero or a negative value, such as
            // the -1 returned by getDEEDeliverySchemeID when no scheme exists, falls back to
            // CUSTOMERDELIVERYDAY rows filtered by typeOfMerchandise.
            if (delschemeID > 0) {
                sqlStatement = "insert into PRODUCTDELIVERYDAY" +
                        "(PRODUCTLISTPERCUSTOMER_ID, DAY_ID, DELIVERYTYPE, SYSTEMUSER_ID, TIMESTAMP)" +
                        " select ?, CDS.DAY_ID, 'B', ?, ?" +
                        " from CUSTOMERDELIVERYSCHEME CDS" +
                        " where CDS.CUSTOMER_ID = ?" +
                        " and CDS.DELIVERYSCHEME_ID = ? ";
            } else {
                sqlStatement = "insert into PRODUCTDELIVERYDAY" +
                        "(PRODUCTLISTPERCUSTOMER_ID, DAY_ID, DELIVERYTYPE, SYSTEMUSER_ID, TIMESTAMP)" +
                        " select ?, CDD.DAY_ID, 'B', ?, ?" +
                        " from CUSTOMERDELIVERYDAY CDD" +
                        " where CDD.CUSTOMER_ID = ?" +
                        " and CDD.TYPEOFMERCHADISE = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            // Both insert variants share parameters 1 to 4; only parameter 5 differs (scheme id
            // versus merchandise type).
            stmt.setLong(1, plpcID);
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, timestamp);
            stmt.setLong(4, customerID);
            if (delschemeID > 0) {
                stmt.setLong(5, delschemeID);
            } else {
                stmt.setInt(5, typeOfMerchandise);
            }

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(stmt);
        }
    }

    public void prepareStatementCustomerSpecificPriceAndDiscount()
            throws ServerArchipelException {
        // Prepares the six copy statements once on the current connection so they can be reused
        // for every entry in a run. If preparation fails partway, the exception is handled and the
        // later fields stay unprepared.
        Connection con = Transaction.getConnection();
        try {
            // Copies wash prices from the source entry (parameters 6 and 7) to the new entry
            // (parameter 1). It takes the row with the latest start date not after the cut-off
            // (parameter 8) plus every row starting after the cut-off (parameter 9). Start dates
            // on or before parameter 2 are moved to parameter 3. Example: source rows start on
            // days 5, 10 and 40, the run is on day 20 and the active date is day 15; the copy gets
            // rows starting on day 15 and day 40, and day 5 is dropped.
            stmtCustomerWashPrice = con.prepareStatement(
                    "insert into CUSTOMERWASHPRICE" +
                            " (customerwashprice_id, productlistpercustomer_id," +
                            " price, startdate,  PRICETYPE," +
                            " systemuser_id, timestamp) " +
                            " select SEQ_CUSTOMERWASHPRICE.nextval, ?, price,  " +
                            "Case   when startdate <= ? then ?  " +
                            "else startdate  end startdate, PRICETYPE, ?, ? " +
                            " from CUSTOMERWASHPRICE where productlistpercustomer_id = ? " +
                            "     and (startdate = (select max(startdate) " +
                            "                        from CUSTOMERWASHPRICE " +
                            "                       where productlistpercustomer_id = ? " +
                            "                         and startdate <= ?) or startdate > ?)");
            // Same latest-plus-future selection and start-date shift as the wash price statement,
            // and it also carries changes per week, type of rent and invoice frequency over to the
            // new entry.
            stmtCustomerRentPrice = con.prepareStatement(
                    "insert into CUSTOMERRENTPRICE" +
                            " (customerrentprice_id, productlistpercustomer_id," +
                            " price, startdate, changesperweek, typeofrent," +
                            "systemuser_id, timestamp, invoicefrequencynumber) " +
                            " select SEQ_CUSTOMERRENTPRICE.nextval, ?, price,  " +
                            "Case   when startdate <= ? then ?\t" +
                            " else startdate  end startdate, changesperweek, typeofrent, ?, ?, invoicefrequencynumber " +
                            " from CUSTOMERRENTPRICE where productlistpercustomer_id = ? " +
                            "     and (startdate = (select max(startdate) " +
                            "                        from CUSTOMERRENTPRICE " +
                            "                       where productlistpercustomer_id = ? " +
                            "                         and startdate <= ?) or startdate > ?)");

            // Sales prices are keyed by product, size and customer rather than by entry. The
            // statement copies only the source customer's row with the maximum start date, past or
            // future. The not-exists guard skips the insert when the target customer already has
            // any sales price for that product and size, so existing target prices are left
            // untouched.
            stmtCustomerSalesPrice = con.prepareStatement(
                    "insert into CUSTOMERSALESPRICE" +
                            " (customersalesprice_id, product_id, sizedefinition_id," +
                            " price, startdate, customer_id, systemuser_id, timestamp) " +
                            " select SEQ_CUSTOMERSALESPRICE.nextval, product_id, sizedefinition_id, price,  " +
                            "Case   when startdate <= ? then ?  " +
                            "else startdate  end startdt, ?, ?, ? " +
                            " from CUSTOMERSALESPRICE where product_id = ? and sizedefinition_id = ? and customer_id = ?" +
                            " and startdate =" +
                            "\n  (SELECT MAX(startdate)" +
                            "\n  FROM customersalesprice" +
                            "\n  WHERE product_id      = ?" +
                            "\n  AND sizedefinition_id = ?" +
                            "\n  AND customer_id       = ?" +
                            "\n  )" +
                            "\n and not exists (select 1 from CUSTOMERSALESPRICE " +
                            "\twhere product_id = ? and sizedefinition_id = ? and customer_id = ?)");

            // Same rule as the sales price statement. The target customer id is the first
            // placeholder here because customer_id is selected as a bound value ahead of the
            // shifted start date.
            stmtCustomerReplacementPrice = con.prepareStatement(
                    "insert into CUSTOMERREPLACEMENTPRICE" +
                            " (customerreplacementprice_id, product_id, sizedefinition_id," +
                            " customer_id, startdate, price, systemuser_id, timestamp) " +
                            "\tselect SEQ_CUSTOMERREPLACEMENTPRICE.nextval, product_id, sizedefinition_id, ?,  " +
                            "Case   when startdate <= ? then ?  " +
                            "else startdate  end startdt, price, ?, ? " +
                            "\tfrom CUSTOMERREPLACEMENTPRICE where product_id = ? and sizedefinition_id = ? and customer_id = ?" +
                            " and startdate =" +
                            "\n  (SELECT MAX(startdate)" +
                            "\n  FROM CUSTOMERREPLACEMENTPRICE" +
                            "\n  WHERE product_id      = ?" +
                            "\n  AND sizedefinition_id = ?" +
                            "\n  AND customer_id       = ?" +
                            "\n  )" +
                            "\n and not exists (select 1 from CUSTOMERREPLACEMENTPRICE " +
                            " where product_id = ? and sizedefinition_id = ? and customer_id = ?)");

            // Discount counterpart of the wash price statement, with the same latest-plus-future
            // selection and start-date shift.
            stmtCustomerWashDiscount = con.prepareStatement(
                    "insert into CUSTOMERWASHDISCOUNT" +
                            " (customerwashdiscount_id, productlistpercustomer_id," +
                            " discount, startdate, systemuser_id, timestamp) " +
                            " select SEQ_CUSTOMERWASHDISCOUNT.nextval, ?, discount,  " +
                            "Case   when startdate <= ? then ?  " +
                            "else startdate  end startdt, ?, ? " +
                            " from CUSTOMERWASHDISCOUNT where productlistpercustomer_id = ? " +
                            "     and (startdate = (select max(startdate) " +
                            "                        from CUSTOMERWASHDISCOUNT " +
                            "                       where productlistpercustomer_id = ? " +
                            "                         and startdate <= ?) or startdate > ?)");
            // Discount counterpart of the rent price statement; it keeps the source row's type of
            // rent.
            stmtCustomerRentDiscount = con.prepareStatement(
                    "insert into CUSTOMERRENTDISCOUNT" +
                            " (customerrentdiscount_id, productlistpercustomer_id," +
                            " discount, startdate, typeofrent, systemuser_id,\ttimestamp) " +
                            " select SEQ_CUSTOMERRENTDISCOUNT.nextval, ?, discount,  " +
                            "Case   when startdate <= ? then ?  " +
                            "else startdate  end startdate, typeofrent, ?, ? " +
                            " from CUSTOMERRENTDISCOUNT where productlistpercustomer_id = ? " +
                            "     and (startdate = (select max(startdate) " +
                            "                        from CUSTOMERRENTDISCOUNT " +
                            "                       where productlistpercustomer_id = ? " +
                            "                         and startdate <= ?) or startdate > ?)");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return;
    }

    public void createCustomerSpecificPriceAndDiscount(long plpcID,
                                                       long newPlpcID, long productID, long sizeID, long fromCustomerID,
                                                       long customerID, Date customerDateActive)
            throws ServerArchipelException {
        // Copies the prices and discounts of one source entry (plpcID) to a new entry (newPlpcID),
        // and the latest sales and replacement prices from fromCustomerID to customerID for the
        // product and size. It requires prepareStatementCustomerSpecificPriceAndDiscount to have
        // run on this instance.
        try {
            int i = 0;
            // One timestamp per call serves as the TIMESTAMP column value and as the cut-off
            // between past and future rows, so all statements in a call agree on "now".
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            // The four entry-keyed statements share one layout: 1 new entry, 2 shift threshold, 3
            // replacement start date, 4 user, 5 timestamp, 6 and 7 source entry, 8 and 9 cut-off.
            stmtCustomerWashPrice.setLong(1, newPlpcID);
            stmtCustomerWashPrice.setDate(2, new Date(System.currentTimeMillis()));
            stmtCustomerWashPrice.setDate(3, customerDateActive);
            stmtCustomerWashPrice.setLong(4, getSysUserID());
            stmtCustomerWashPrice.setTimestamp(5, timestamp);
            stmtCustomerWashPrice.setLong(6, plpcID);
            stmtCustomerWashPrice.setLong(7, plpcID);
            stmtCustomerWashPrice.setTimestamp(8, timestamp);
            stmtCustomerWashPrice.setTimestamp(9, timestamp);
            stmtCustomerWashPrice.executeUpdate();

            stmtCustomerRentPrice.setLong(1, newPlpcID);
            stmtCustomerRentPrice.setDate(2, new Date(System.currentTimeMillis()));
            stmtCustomerRentPrice.setDate(3, customerDateActive);
            stmtCustomerRentPrice.setLong(4, getSysUserID());
            stmtCustomerRentPrice.setTimestamp(5, timestamp);
            stmtCustomerRentPrice.setLong(6, plpcID);
            stmtCustomerRentPrice.setLong(7, plpcID);
            stmtCustomerRentPrice.setTimestamp(8, timestamp);
            stmtCustomerRentPrice.setTimestamp(9, timestamp);
            stmtCustomerRentPrice.executeUpdate();

            stmtCustomerWashDiscount.setLong(1, newPlpcID);
            stmtCustomerWashDiscount.setDate(2, new Date(System.currentTimeMillis()));
            stmtCustomerWashDiscount.setDate(3, customerDateActive);
            stmtCustomerWashDiscount.setLong(4, getSysUserID());
            stmtCustomerWashDiscount.setTimestamp(5, timestamp);
            stmtCustomerWashDiscount.setLong(6, plpcID);
            stmtCustomerWashDiscount.setLong(7, plpcID);
            stmtCustomerWashDiscount.setTimestamp(8, timestamp);
            stmtCustomerWashDiscount.setTimestamp(9, timestamp);
            stmtCustomerWashDiscount.executeUpdate();

            stmtCustomerRentDiscount.setLong(1, newPlpcID);
            stmtCustomerRentDiscount.setDate(2, new Date(System.currentTimeMillis()));
            stmtCustomerRentDiscount.setDate(3, customerDateActive);
            stmtCustomerRentDiscount.setLong(4, getSysUserID());
            stmtCustomerRentDiscount.setTimestamp(5, timestamp);
            stmtCustomerRentDiscount.setLong(6, plpcID);
            stmtCustomerRentDiscount.setLong(7, plpcID);
            stmtCustomerRentDiscount.setTimestamp(8, timestamp);
            stmtCustomerRentDiscount.setTimestamp(9, timestamp);
            stmtCustomerRentDiscount.executeUpdate();

            i = 1;
            /*
             * Copy the latest sales price of the source customer to the target customer.
             */
            stmtCustomerSalesPrice.setDate(i++, new Date(System.currentTimeMillis()));
            stmtCustomerSalesPrice.setDate(i++, customerDateActive);
            stmtCustomerSalesPrice.setLong(i++, customerID); //customerId
            stmtCustomerSalesPrice.setLong(i++, getSysUserID());
            stmtCustomerSalesPrice.setTimestamp(i++, timestamp);
            stmtCustomerSalesPrice.setLong(i++, productID); //productId
            stmtCustomerSalesPrice.setLong(i++, sizeID); //sizeID
            stmtCustomerSalesPrice.setLong(i++, fromCustomerID); //CustomerID
            stmtCustomerSalesPrice.setLong(i++, productID); //productId
            stmtCustomerSalesPrice.setLong(i++, sizeID); //sizeID
            stmtCustomerSalesPrice.setLong(i++, fromCustomerID); //CustomerID
            stmtCustomerSalesPrice.setLong(i++, productID); //productId
            stmtCustomerSalesPrice.setLong(i++, sizeID); //sizeID
            stmtCustomerSalesPrice.setLong(i++, customerID); //CustomerID
            stmtCustomerSalesPrice.executeUpdate();

            i = 1;
            /*
             * Copy the latest replacement price of the source customer to the target customer.
             */
            stmtCustomerReplacementPrice.setLong(i++, customerID); //customerId
            // The customer id was bound first above, so the threshold and replacement start move
            // to positions 2 and 3 compared with the sales price statement.
            stmtCustomerReplacementPrice.setDate(i++, new Date(System.currentTimeMillis()));
            stmtCustomerReplacementPrice.setDate(i++, customerDateActive);
            stmtCustomerReplacementPrice.setLong(i++, getSysUserID());
            stmtCustomerReplacementPrice.setTimestamp(i++, timestamp);
            stmtCustomerReplacementPrice.setLong(i++, productID); //productId
            stmtCustomerReplacementPrice.setLong(i++, sizeID); //sizeID
            stmtCustomerReplacementPrice.setLong(i++, fromCustomerID); //CustomerID
            stmtCustomerReplacementPrice.setLong(i++, productID); //productId
            stmtCustomerReplacementPrice.setLong(i++, sizeID); //sizeID
            stmtCustomerReplacementPrice.setLong(i++, fromCustomerID); //CustomerID
            stmtCustomerReplacementPrice.setLong(i++, productID); //productId
            stmtCustomerReplacementPrice.setLong(i++, sizeID); //sizeID
            stmtCustomerReplacementPrice.setLong(i++, customerID); //CustomerID

            stmtCustomerReplacementPrice.executeUpdate();
        } catch (Exception ex) {
            // A failure in any insert skips the remaining ones in this call; inserts already
            // executed in the call are not reverted here.
            ExceptionHandlerServer.handle(ex);
        }
        return;
    }

    public void closeStatementCustomerSpecificPriceAndDiscount()
            throws ServerArchipelException {
        try {
            // The null checks let this be called even when preparation failed early or never
            // happened, since unprepared fields are null.
            if (stmtCustomerWashPrice != null) {
                stmtCustomerWashPrice.close();
            }
            if (stmtCustomerSalesPrice != null) {
                stmtCustomerSalesPrice.close();
            }
            if (stmtCustomerRentPrice != null) {
                stmtCustomerRentPrice.close();
            }
            if (stmtCustomerReplacementPrice != null) {
                stmtCustomerReplacementPrice.close();
            }
            if (stmtCustomerWashDiscount != null) {
                stmtCustomerWashDiscount.close();
            }
            if (stmtCustomerRentDiscount != null) {
                stmtCustomerRentDiscount.close();
            }


        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * Gets the delivery scheme for DEE with the given frequency
     * or another delivery scheme if such doesn't exist
     * to create product delivery day.
     */
    public long getDEEDeliverySchemeID(long customerID, int deliveryFrequency)
            throws ServerArchipelException {

        // Picks one delivery scheme of the customer. Schemes with exactly the requested frequency
        // sort first (ORD 0), the rest follow (ORD 1), and ties go to the lower frequency; only
        // the first row is used. Example: the customer has schemes with frequencies 1 and 3;
        // asking for 3 returns the frequency-3 scheme, asking for 2 returns the frequency-1
        // scheme.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select CDS.DELIVERYSCHEME_ID, DS.FREQUENCY, 0 ORD" +
                    " from CUSTOMERDELIVERYSCHEME CDS, DELIVERYSCHEME DS" +
                    " where CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID" +
                    " and CDS.CUSTOMER_ID = ?" +
                    " and DS.FREQUENCY = ?" +
                    " union all select CDS.DELIVERYSCHEME_ID, DS.FREQUENCY, 1 ORD" +
                    " from CUSTOMERDELIVERYSCHEME CDS, DELIVERYSCHEME DS" +
                    " where CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID" +
                    " and CDS.CUSTOMER_ID = ?" +
                    " and DS.FREQUENCY <> ? order by ORD, FREQUENCY";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setLong(2, deliveryFrequency);
            stmt.setLong(3, customerID);
            stmt.setLong(4, deliveryFrequency);
            rs = stmt.executeQuery();

            long id;

            if (rs.next()) {
                id = rs.getLong(1);
            } else {
                // -1 means the customer has no delivery scheme at all. Passed to
                // createProductDeliveryDay, it is not positive and so selects that method's
                // delivery-day branch.
                id = -1;
            }

            return id;
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            // A database error gives the same -1 as "no scheme", so callers cannot tell the two
            // cases apart.
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
