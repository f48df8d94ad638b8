/*
 * Runs one dynamic SQL query over PRODUCTLISTPERCUSTOMER and turns each result row into a
 * ProductListPerCustomer for a products-in-service table. A caller first calls initialize with the
 * row helper and three flags, then dynamicGetCollection. That method forces some columns visible
 * in the SelectionCriteria and turns the conditions it knows into hand-written WHERE fragments
 * with placeholders. It leaves the remaining conditions to pdPLPC, then has pdh build the final
 * SQL, passing this object so getDBColumnNameByIndex maps each column index to a SQL expression.
 * Values are then bound in the order their placeholders were added, and prices are filled per row
 * when loadPrices is set.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.product.DTOProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.TableRowHelper;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point its own instance. That matters here because
 * initialize stores the row helper and the per-use flags in fields that every later call reads.
 */
@Service
@Scope("prototype")
public class ProductInServiceTableHelper implements IDynamicSqlHelper, MethodObject {

    /**
     * Supplies LAST_COLUMN_ID and the indexes of the on-site inventory and price columns.
     * getDBColumnNameByIndex tests these indexes only after the fixed indexes 0 to 57, so a helper
     * index inside that range would get the fixed mapping instead.
     */
    private ProductsInServiceTableRowHelper productsInServiceTableRowHelper;
    /**
     * When false, column 53 is removed from the visible columns and getCirculatingInventory yields
     * an empty expression, so no rental-quantity date is bound and no circulating inventory is
     * read.
     */
    private boolean loadRentalQty;
    /**
     * Enables the on-site inventory column: its date placeholder is bound only when this is set,
     * and the value is read from a row only when column 11 is also visible.
     */
    private boolean recordOnSiteInventory;
    /**
     * When true, seven price columns are appended after the ten fixed ones, twelve more columns
     * are forced visible, idxFixed moves from 11 to 18, and every row gets its prices through
     * pdPLPC.fillPrices.
     */
    private boolean loadPrices;
    /**
     * Created in initialize; it builds the final SQL and answers both row-number override getters,
     * so all of those need initialize to have run first.
     */
    private PersistenceDelegateHelper pdh;
    /**
     * Renders and binds the WHERE text for conditions left in the criteria, computes the
     * visible-column flags, supplies the sales-area operator text, and loads price and discount
     * lists for price filling.
     */
    private PDProductListPerCustomer pdPLPC;

    public ArrayList<?> getCollection(SelectionCriteria s) throws ServerArchipelException {
        return null;
    }

    /**
     * Must be called before dynamicGetCollection or either override getter, because pdh is created
     * here and the three flags steer both SQL building and row reading. Calling it again on the
     * same instance replaces pdh and overwrites all four fields.
     */
    public void initialize(final ProductsInServiceTableRowHelper helper,
            final boolean loadPrices,
            final boolean loadRentalQty,
            final boolean recordOnSiteInventory) {
        this.productsInServiceTableRowHelper = helper;
        this.loadRentalQty = loadRentalQty;
        this.recordOnSiteInventory = recordOnSiteInventory;
        this.loadPrices = loadPrices;
        pdh = new PersistenceDelegateHelper(getClass());
    }

    /**
     * Computes whether customer filters are present, forces required columns visible, and
     * assembles FROM and WHERE, turning special conditions into placeholders. It lets pdPLPC
     * render the rest, builds the SQL through pdh, binds the values, then reads either a single
     * count or one object per row. The SelectionCriteria passed in is changed in place: visible
     * columns are added or removed and handled conditions are deleted, so a caller reusing it sees
     * those changes.
     */
    public ArrayList<?> dynamicGetCollection(SelectionCriteria sc)
            throws ServerArchipelException {
        // Returned as is when an SQLException is handled below, so the caller then receives
        // whatever rows were added before the failure, or an empty list.
        ArrayList<Object> dataArray = new ArrayList<Object>();
        // Only the result set and statement are closed in finally; the connection obtained here is
        // left open.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlTables = "";
        try {
            // Taken once so that every date and week binding and the price and discount lookups in
            // the row loop all refer to the same day.
            Date currentDate = new Date(System.currentTimeMillis());
            // True when any customer-level filter is present. It only decides whether customer
            // name, number and currency code (columns 50, 49, 51) are forced visible; the filters
            // themselves are turned into SQL further down either way.
            final boolean connectedCustomerTable = sc.getConditionForField("PostalZipCode") != null
                    || sc.getConditionForField("DeliveryZipCode") != null
                    || sc.getConditionForField("InvoicingZipCode") != null
                    || sc.getConditionForField("City") != null
                    || sc.getConditionForField("BillToCustomerNumber") != null
                    || sc.getConditionForField("MasterAccountNumber") != null
                    || sc.getConditionForField("Chain") != null
                    || sc.getConditionForField("NationalAccount") != null
                    || sc.getConditionForField("Ranking") != null
                    || sc.getConditionForField("SalesArea") != null;

            boolean[] columns;
            // Column 39 (PRODUCTLISTPERCUSTOMER.TIMESTAMP) and column 56 (LOCATION) are always
            // added, so every row carries its timestamp and location. Each contains check keeps an
            // index from being added a second time.
            if (!sc.getVisibleColumns().contains(39)) {
                sc.getVisibleColumns().add(Integer.valueOf(39));
            }
            if (!sc.getVisibleColumns().contains(56)) {
                sc.getVisibleColumns().add(Integer.valueOf(56));
            }
            String columnsForPrices = null;
            // With prices, twelve more columns are forced visible. Per getDBColumnNameByIndex they
            // are type of merchandise (35), billing method (8), changes per week (12), the active
            // and inactive dates (6, 7) and rent price per frequency (13). The rest are soil
            // weight (10), on-site inventory count (11), soil count method (16), SRC method (18),
            // delayed even exchange (32) and inventory billing type (40).
            if (loadPrices) {
                if (!sc.getVisibleColumns().contains(35)) {
                    sc.getVisibleColumns().add(Integer.valueOf(35));
                }
                if (!sc.getVisibleColumns().contains(8)) {
                    sc.getVisibleColumns().add(Integer.valueOf(8));
                }
                if (!sc.getVisibleColumns().contains(12)) {
                    sc.getVisibleColumns().add(Integer.valueOf(12));
                }
                if (!sc.getVisibleColumns().contains(6)) {
                    sc.getVisibleColumns().add(Integer.valueOf(6));
                }
                if (!sc.getVisibleColumns().contains(7)) {
                    sc.getVisibleColumns().add(Integer.valueOf(7));
                }
                if (!sc.getVisibleColumns().contains(13)) {
                    sc.getVisibleColumns().add(Integer.valueOf(13));
                }
                if (!sc.getVisibleColumns().contains(10)) {
                    sc.getVisibleColumns().add(Integer.valueOf(10));
                }
                if (!sc.getVisibleColumns().contains(11)) {
                    sc.getVisibleColumns().add(Integer.valueOf(11));
                }
                if (!sc.getVisibleColumns().contains(16)) {
                    sc.getVisibleColumns().add(Integer.valueOf(16));
                }
                if (!sc.getVisibleColumns().contains(18)) {
                    sc.getVisibleColumns().add(Integer.valueOf(18));
                }
                if (!sc.getVisibleColumns().contains(32)) {
                    sc.getVisibleColumns().add(Integer.valueOf(32));
                }
                if (!sc.getVisibleColumns().contains(40)) {
                    sc.getVisibleColumns().add(Integer.valueOf(40));
                }

                // The leading comma joins these seven columns onto the fixed list. The row loop
                // reads them in exactly this order right after TOTALINCIRCULATION, so reordering
                // or adding one here needs the same change there and in idxFixed.
                columnsForPrices = ",PRODUCTLISTPERCUSTOMER.invoicefreqrelatedrentprice, "
                        + "                PRODUCTLISTPERCUSTOMER.PRICEUSAGE, "
                        + "                PRODUCTLISTPERCUSTOMER.CHARGEWASHESONLYFORCOG, "
                        + "                minimumfrequency, "
                        + "deliverreplacementqty, "
                        + "                  chargerentinactiveseason, "
                        + "chargewashespack  ";
            }
            // Shows customer name, number and currency code whenever a customer filter narrows the
            // rows.
            if (connectedCustomerTable) {
                if (!sc.getVisibleColumns().contains(50)) {
                    sc.getVisibleColumns().add(Integer.valueOf(50));
                }
                if (!sc.getVisibleColumns().contains(49)) {
                    sc.getVisibleColumns().add(Integer.valueOf(49));
                }
                if (!sc.getVisibleColumns().contains(51)) {
                    sc.getVisibleColumns().add(Integer.valueOf(51));
                }
            }

            // Currency decimals (column 52) is always shown, with or without prices.
            if (!sc.getVisibleColumns().contains(52)) {
                sc.getVisibleColumns().add(Integer.valueOf(52));
            }

            // Without rental quantities getCirculatingInventory returns an empty string, so column
            // 53 is dropped to keep that empty expression out of the select list. Boxing with
            // Integer.valueOf selects remove(Object), so the value 53 is removed rather than the
            // element at position 53 of a list.
            if (!loadRentalQty && sc.getVisibleColumns().contains(53)) {
                sc.getVisibleColumns().remove(Integer.valueOf(53));
            }
            // LAST_COLUMN_ID + 1 is the size of the flag array, so every index from 0 up to and
            // including the last helper column has a flag; a last id of 70 gives flags 0 to 70.
            columns = pdPLPC.getVisibleColumns(sc,
                    (productsInServiceTableRowHelper.getLAST_COLUMN_ID() + 1));

            // Washing process, season type, finishing code and residual value scheme are left
            // outer joins, so rows whose reference is null still appear. Product, finishing
            // method, size definition, customer, currency and business unit are inner-joined
            // through the WHERE below, so a row lacking any of those is dropped.
            sqlTables = " from PRODUCTLISTPERCUSTOMER "
                    + " left outer join WASHINGPROCESS on PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID "
                    + "= WASHINGPROCESS.WASHINGPROCESS_ID "
                    + " left outer join SEASONTYPE on PRODUCTLISTPERCUSTOMER.SEASONTYPE_ID "
                    + "= SEASONTYPE.SEASONTYPE_ID "
                    + " left outer join FINISHINGCODE on PRODUCTLISTPERCUSTOMER.FINISHINGCODE_ID "
                    + "= FINISHINGCODE.FINISHINGCODE_ID "
                    + " left outer join RESIDUALVALUESCHEME on PRODUCTLISTPERCUSTOMER.RESIDUALVALUESCHEME_ID "
                    + "= RESIDUALVALUESCHEME.RESIDUALVALUESCHEME_ID "
                    + " , PRODUCT, FINISHINGMETHOD, SIZEDEFINITION "
                    + " , CUSTOMER, CURRENCY, BUSINESSUNIT  ";

            // Every row must have a customer whose currency and default business unit exist, and a
            // matching product, finishing method and size definition.
            String where = " where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "
                    + "and CUSTOMER.CURRENCY_ID = CURRENCY.CURRENCY_ID "
                    + "and PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID "
                    + "and PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID "
                    + "and PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID "
                    + " and CUSTOMER.DEFAULTBUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID ";

            // A marker condition: it adds a fixed ACTIVE = 'Y' test and is removed so it is not
            // rendered again with the remaining conditions.
            if (sc != null && sc.getConditionForField("onlyactivecustomers") != null) {
                where += " and CUSTOMER.ACTIVE = 'Y' ";
                sc.removeCondition(sc.getConditionForField("onlyactivecustomers"));
            }
            String productGroupCode = null;
            // The group code becomes a placeholder bound after the column placeholders and before
            // the business-unit ids. EXISTS filters without multiplying rows when several groups
            // share the code.
            if (sc != null && sc.getConditionForField("productGroupCode") != null) {
                // String.valueOf on a null value yields the text "null", which would then be bound
                // and matched as a code.
                productGroupCode = String.valueOf((String) sc.getConditionForField("productGroupCode").value);
                where = where.concat(" and exists(select pg.code from productgroup pg "
                        + " where pg.productgroup_id = PRODUCT.productgroup_id "
                        + " and pg.code = ? )");
                sc.removeCondition(sc.getConditionForField("productGroupCode"));
            }

            // -1 marks an absent filter. Each value must be a non-null Long, or the cast and
            // unboxing throw.
            long invBUID = -1L;
            long procBUID = -1L;
            SelectionCriteria.ConditionObject cond = sc.getConditionForField("INV_BU");
            if (cond != null) {
                invBUID = ((Long) cond.value).longValue();
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("PROC_BU");
            if (cond != null) {
                procBUID = ((Long) cond.value).longValue();
                sc.removeCondition(cond);
            }
            // With only INV_BU the fragment ends "CA.INVOICEBUSINESSUNIT_ID = ? )". With both, it
            // becomes "CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ? )", matching
            // the two setLong calls made later in the same order.
            if (invBUID != -1L || procBUID != -1L) {
                where = where.concat(" AND CUSTOMER.CUSTOMER_ID IN(SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE ");
                if (invBUID != -1L) {
                    where = where.concat("CA.INVOICEBUSINESSUNIT_ID = ?" + (procBUID != -1L ? " OR " : ""));
                }
                if (procBUID != -1L) {
                    where = where.concat("CA.PROCESSBUSINESSUNIT_ID = ?");
                }
                where = where.concat(" )");
            }
            // The location binding comes from TableRowHelper.getBinding. When it is empty,
            // location becomes null, only the operator text is appended with no placeholder, and
            // nothing is bound for it later, so the SQL rests on the operator text alone.
            cond = sc.getConditionForField("location");

            String location = null;
            if (cond != null) {
                location = TableRowHelper.getBinding(cond.value, cond.relOperator);
                if (location.isEmpty()) {
                    location = null;
                }
                where = where.concat(" AND  PRODUCTLISTPERCUSTOMER.LOCATION " + TableRowHelper.getRelationalOperator(cond.relOperator)
                        + (location != null ? " ? " : ""));
                sc.removeCondition(cond);
            }
            final ArrayList<String> customerStr = new ArrayList<String>();
            // Each customer filter below appends one placeholder and adds its binding to
            // customerStr.
            cond = sc.getConditionForField("searchName");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND UPPER(CUSTOMER.SEARCHNAME) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? ");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("customerNumber");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND UPPER(CUSTOMER.CUSTOMERNUMBER) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? ");
                sc.removeCondition(cond);
            }
            // Zip and city filters match through an ADDRESS subselect on one of the customer's
            // address ids: mail for postal zip, visit for delivery zip and city, and invoice for
            // invoicing zip. The column side is upper-cased in SQL; the bound value is passed as
            // getBinding returns it.
            cond = sc.getConditionForField("PostalZipCode");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.MAILADDRESS_ID IN (SELECT A.ADDRESS_ID FROM ADDRESS A WHERE "
                        + "UPPER(A.ZIPCODE) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("DeliveryZipCode");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.VISITADDRESS_ID IN (SELECT A.ADDRESS_ID FROM ADDRESS A WHERE "
                        + "UPPER(A.ZIPCODE) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("InvoicingZipCode");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.INVOICEADDRESS_ID IN (SELECT A.ADDRESS_ID FROM ADDRESS A WHERE "
                        + "UPPER(A.ZIPCODE) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("City");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.VISITADDRESS_ID IN (SELECT A.ADDRESS_ID FROM ADDRESS A WHERE "
                        + "UPPER(A.CITY) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            // Bill-to and master-account filters look up another CUSTOMER row by its upper-cased
            // number and match its id against DEBTOR_ID or MASTERACCOUNT_ID of the row's customer.
            cond = sc.getConditionForField("BillToCustomerNumber");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.DEBTOR_ID IN (SELECT CCCC.CUSTOMER_ID from CUSTOMER CCCC where "
                        + "UPPER(CCCC.CUSTOMERNUMBER) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("MasterAccountNumber");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.MASTERACCOUNT_ID IN (SELECT CCCC.CUSTOMER_ID from CUSTOMER CCCC where "
                        + "UPPER(CCCC.CUSTOMERNUMBER) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            // Chain, national account and ranking filters each match the customer's foreign key
            // against a subselect on the code, name or ranking text of the referenced table.
            cond = sc.getConditionForField("Chain");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.CHAIN_ID IN (SELECT CCCC.CHAIN_ID from CHAIN CCCC where "
                        + "UPPER(CCCC.CODE) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("NationalAccount");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.NATIONALACCOUNT_ID IN (SELECT NA.NATIONALACCOUNT_ID from NATIONALACCOUNT NA where "
                        + "UPPER(NA.NAME) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("Ranking");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.CUSTOMERRANKING_ID IN (SELECT CR.CUSTOMERRANKING_ID from CUSTOMERRANKING CR where "
                        + "UPPER(CR.RANKING) " + TableRowHelper.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            // Unlike the other filters, the current language id is concatenated into the SQL text
            // rather than bound, and the operator text comes from pdPLPC. The description value
            // still goes through customerStr as the last customer binding.
            cond = sc.getConditionForField("SalesArea");
            if (cond != null) {
                customerStr.add(TableRowHelper.getBinding(cond.value, cond.relOperator));
                where = where.concat(" AND CUSTOMER.SALESAREA_ID IN (SELECT SAD.SALESAREA_ID FROM SALESAREA_DESC SAD "
                        + "  WHERE SAD.LANGUAGE_ID = " + getSession().getCurrentLanguage().getID() + " "
                        + "   AND UPPER(SAD.DESCRIPTION) " + pdPLPC.getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }

            // Only conditions still in sc are rendered here. Each condition handled above was
            // removed first, so none appears twice. A null result means nothing is left, and then
            // pdPLPC binds nothing either.
            String whereClause = pdPLPC.getSQLWhere(sc);
            if (whereClause != null) {
                where += " and " + whereClause;
            }

            // Starts with " from", so this is the FROM-plus-WHERE tail that prepareDynamicSql
            // combines with the select list.
            String sqlStatement = sqlTables + where;

            // Ten leading columns that the row loop reads by position. Adding the seven price
            // columns makes seventeen, which is why idxFixed is 11 or 18.
            String fixedColumns = "PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID,"
                    + "PRODUCTLISTPERCUSTOMER.PRODUCT_ID,"
                    + "PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID,"
                    + "PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID, "
                    + "PRODUCTLISTPERCUSTOMER.RESIDUALVALUESCHEME_ID,"
                    + "PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID,"
                    + "PRODUCTLISTPERCUSTOMER.SEASONTYPE_ID ,"
                    + "CUSTOMER.CUSTOMER_ID,"
                    + "CURRENCY.CURRENCY_ID,"
                    + " PRODUCTLISTPERCUSTOMER.TOTALINCIRCULATION";

            // columnsForPrices is only non-null when loadPrices is set, so the two checks always
            // agree.
            if (loadPrices && columnsForPrices != null) {
                fixedColumns += columnsForPrices;
            }

            // The primary key column is named separately. This object is passed as the
            // IDynamicSqlHelper whose getDBColumnNameByIndex gives the SQL expression for each
            // visible column index.
            String sqlToExecute = pdh.prepareDynamicSql(sc, sqlStatement, fixedColumns, "PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID", this);
            stmt = con.prepareStatement(sqlToExecute);

            // Running 1-based parameter index that each set call pre-increments, so the first
            // value goes to parameter 1. The calls below must follow the order in which the
            // placeholders appear in the generated SQL.
            int numberOfConditions = 0;
            // For a non-count select where column 53 is still visible, binds the single date used
            // by getCirculatingInventory.
            if (!PersistenceDelegate.isCountSelect(sc)) {
                if (loadRentalQty && sc.getVisibleColumns().contains(53)) {
                    stmt.setDate(++numberOfConditions, currentDate);
                }
            }

            // Binds the thirteen placeholders of getFixedQuantity in textual order: the date for
            // the delivery line window, then the week for the season check. Next come year, week,
            // year for the stop-start test and year, week, year for the stop-end test. Last are
            // three weeks for the week-range stop and two dates for the date-range stop. This
            // happens only when the begin row is non-zero and column 54 is shown.
            if (sc.getBeginRow() != 0 && TableRowHelper.isColumnShown(54, columns)) {
                final int currentYear = ABSUtil.getYearNumberOfWeek(currentDate);
                final int currentWeek = ABSUtil.getWeekNumber(currentDate);
                stmt.setDate(++numberOfConditions, currentDate);
                stmt.setInt(++numberOfConditions, currentWeek);
                stmt.setInt(++numberOfConditions, currentYear);
                stmt.setInt(++numberOfConditions, currentWeek);
                stmt.setInt(++numberOfConditions, currentYear);
                stmt.setInt(++numberOfConditions, currentYear);
                stmt.setInt(++numberOfConditions, currentWeek);
                stmt.setInt(++numberOfConditions, currentYear);
                stmt.setInt(++numberOfConditions, currentWeek);
                stmt.setInt(++numberOfConditions, currentWeek);
                stmt.setInt(++numberOfConditions, currentWeek);
                stmt.setDate(++numberOfConditions, currentDate);
                stmt.setDate(++numberOfConditions, currentDate);
            }

            // Binds the single date of getRecordOnSiteInventory for non-count selects when
            // recording is enabled and the helper's on-site inventory column is visible.
            if (!PersistenceDelegate.isCountSelect(sc)) {
                if (recordOnSiteInventory && sc.getVisibleColumns().contains(productsInServiceTableRowHelper.getIdxOnSiteInventory())) {
                    stmt.setDate(++numberOfConditions, currentDate);
                }
            }
            // Counts the remaining conditions whose operator is neither 13 nor 14; this count
            // later advances the parameter index past what pdPLPC binds.
            int noOfConditions = 0;
            if (sc.getConditions() != null) {
                for (final SelectionCriteria.ConditionObject co : sc.getConditions()) {
                    if (co.relOperator != 13 && co.relOperator != 14) {
                        noOfConditions++;
                    }
                }
            }
            // Same order as the placeholders were appended to where: product group, invoice unit,
            // process unit, location, then the customer filter values.
            if (productGroupCode != null) {
                stmt.setString(++numberOfConditions, productGroupCode);
            }
            if (invBUID != -1L) {
                stmt.setLong(++numberOfConditions, invBUID);
            }
            if (procBUID != -1L) {
                stmt.setLong(++numberOfConditions, procBUID);
            }
            if (location != null) {
                stmt.setString(++numberOfConditions, location);
            }
            // One string per customer filter that was present, in the order they were checked:
            // search name, customer number, postal, delivery and invoicing zip, and city. Then
            // come bill-to, master account, chain, national account, ranking and sales area.
            for (final String customerValue : customerStr) {
                stmt.setString(++numberOfConditions, customerValue);
            }
            // pdPLPC binds its values starting right after the hand-written ones. The counter is
            // then advanced by the count computed above, while the row-load binding that follows
            // does not take this counter.
            if (whereClause != null && sc != null) {
                pdPLPC.doBindVariables(numberOfConditions + 1, stmt, sc);
                numberOfConditions += noOfConditions;
            }

            // Binds the row-load values for sc after everything else.
            PersistenceDelegate.doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();
            dataArray = new ArrayList<Object>();

            // A count select returns a one-element list holding the Long from the first column. If
            // the count query yields no row, the loop below finds nothing and an empty list is
            // returned.
            if (PersistenceDelegate.isCountSelect(sc) && rs.next()) {
                dataArray.add(Long.valueOf(rs.getLong(1)));
                return dataArray;
            }
            // Base passed to getIdxColumnShown for the dynamic columns. Without prices the fixed
            // columns fill positions 1 to 10, giving 11; with prices the seven extra columns fill
            // 11 to 17, giving 18.
            int idxFixed = loadPrices ? 18 : 11;

            // Each row yields one ProductListPerCustomer. The first reads must match fixedColumns
            // position by position, because idx only counts upward.
            while (rs.next()) {
                int idx = 1;
                // Each referenced object starts with just the id from the fixed columns; the
                // dynamic columns below fill in codes and descriptions when visible.
                ProductListPerCustomer plpcObject = new ProductListPerCustomer(rs.getLong(idx++));
                plpcObject.setDTOProduct(new DTOProduct(rs.getLong(idx++)));
                plpcObject.setDTOFinMethod(new DTOCodeDesc(rs.getLong(idx++)));
                plpcObject.setDTOSizeDefinition(new DTOCodeDesc(rs.getLong(idx++)));
                plpcObject.setDTOResidualValueScheme(new DTOCodeDesc(rs.getLong(idx++)));
                plpcObject.setWashProcess(new WashingProcess(rs.getLong(idx++)));
                plpcObject.setSeasonType(new SeasonType(rs.getLong(idx++)));
                plpcObject.setDTOCustomer(new DTOCustomer(rs.getLong(idx++)));
                // The customer id is also stored on the entry itself; the price branch uses it to
                // build the Customer for the list lookups.
                plpcObject.setCustomerID(plpcObject.getDTOCustomer().getID());
                plpcObject.getDTOCustomer().setCurrency(new Currency(rs.getLong(idx++)));
                plpcObject.setTotalInCirculation(rs.getInt(idx++));

                // Reads the price columns in the order of columnsForPrices. "Y".equals turns "Y"
                // into true and any other value, including null, into false.
                if (loadPrices) {
                    plpcObject.setInvoiceFreqRelatedRentPrice("Y".equals(rs.getString(idx++)));
                    plpcObject.setPriceUsage(rs.getInt(idx++));
                    plpcObject.setChargeWashesOnlyForCOG(rs.getInt(idx++));
                    plpcObject.setMinFrequency(rs.getInt(idx++));
                    plpcObject.setDeliverReplaceQty("Y".equals(rs.getString(idx++)));
                    plpcObject.setChargeRentInactiveSeason("Y".equals(rs.getString(idx++)));
                    plpcObject.setChargeWashesPack(rs.getInt(idx++));
                }
                // Each dynamic column is read only when its flag is set, at the position
                // getIdxColumnShown derives from the flags and idxFixed. A column that is not
                // visible leaves its property at the object's default.
                if (TableRowHelper.isColumnShown(0, columns)) {
                    plpcObject.getDTOProduct().setCode(rs.getString(TableRowHelper.getIdxColumnShown(0, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(1, columns)) {
                    String desc = rs.getString(TableRowHelper.getIdxColumnShown(1, columns, idxFixed));
                    // Descriptions are tagged with the session's current language, the same
                    // language whose id the description subselects in getDBColumnNameByIndex use.
                    plpcObject.getDTOProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }
                if (TableRowHelper.isColumnShown(2, columns)) {
                    plpcObject.getDTOSizeDefinition().setCode(rs.getString(TableRowHelper.getIdxColumnShown(2, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(3, columns)) {
                    String desc = rs.getString(TableRowHelper.getIdxColumnShown(3, columns, idxFixed));
                    plpcObject.getDTOSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }
                if (TableRowHelper.isColumnShown(4, columns)) {
                    plpcObject.getDTOFinMethod().setCode(rs.getString(TableRowHelper.getIdxColumnShown(4, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(5, columns)) {
                    String desc = rs.getString(TableRowHelper.getIdxColumnShown(5, columns, idxFixed));
                    plpcObject.getDTOFinMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }
                if (TableRowHelper.isColumnShown(6, columns)) {
                    plpcObject.setDateActive(rs.getDate(TableRowHelper.getIdxColumnShown(6, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(7, columns)) {
                    plpcObject.setDateInactive(rs.getDate(TableRowHelper.getIdxColumnShown(7, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(8, columns)) {
                    plpcObject.setBillingMethod(rs.getInt(TableRowHelper.getIdxColumnShown(8, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(9, columns)) {
                    // These flag reads call equals on the column value itself, so the column must
                    // be non-null whenever it is visible.
                    plpcObject.setCodeUniquely(rs.getString(TableRowHelper.getIdxColumnShown(9, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(10, columns)) {
                    plpcObject.setSoilWeight(rs.getDouble(TableRowHelper.getIdxColumnShown(10, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(11, columns)) {
                    plpcObject.setOnSiteInventoryCount(rs.getString(TableRowHelper.getIdxColumnShown(11, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(12, columns)) {
                    plpcObject.setChangesPerWeek(rs.getString(TableRowHelper.getIdxColumnShown(12, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(13, columns)) {
                    plpcObject.setRentPriceFrequency(rs.getString(TableRowHelper.getIdxColumnShown(13, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(14, columns)) {
                    plpcObject.setPercentageAfterDepreciation(rs.getInt(TableRowHelper.getIdxColumnShown(14, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(15, columns)) {
                    plpcObject.setCleanCount(rs.getString(TableRowHelper.getIdxColumnShown(15, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(16, columns)) {
                    plpcObject.setSoilCountMethod(rs.getInt(TableRowHelper.getIdxColumnShown(16, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(17, columns)) {
                    plpcObject.setSoilBasedDelivery(rs.getString(TableRowHelper.getIdxColumnShown(17, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(18, columns)) {
                    plpcObject.setSrcMethod(rs.getInt(TableRowHelper.getIdxColumnShown(18, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(19, columns)) {
                    plpcObject.setSrcPercentageSoilCount(rs.getFloat(TableRowHelper.getIdxColumnShown(19, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(20, columns)) {
                    plpcObject.setSrcPercentageInventory(rs.getFloat(TableRowHelper.getIdxColumnShown(20, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(21, columns)) {
                    plpcObject.setSrcQuantity(rs.getInt(TableRowHelper.getIdxColumnShown(21, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(22, columns)) {
                    plpcObject.setSrcFrequency(rs.getInt(TableRowHelper.getIdxColumnShown(22, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(23, columns)) {
                    plpcObject.setInventoryMinDelivery(rs.getInt(TableRowHelper.getIdxColumnShown(23, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(24, columns)) {
                    plpcObject.setChargeOverUse(rs.getString(TableRowHelper.getIdxColumnShown(24, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(25, columns)) {
                    plpcObject.setMinimumTurnAround(rs.getInt(TableRowHelper.getIdxColumnShown(25, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(26, columns)) {
                    plpcObject.setMinimumQuantity(rs.getInt(TableRowHelper.getIdxColumnShown(26, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(27, columns)) {
                    plpcObject.setQtyFreeOfCharge(rs.getInt(TableRowHelper.getIdxColumnShown(27, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(28, columns)) {
                    plpcObject.setChargeStockRoomInventory(rs.getString(TableRowHelper.getIdxColumnShown(28, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(29, columns)) {
                    plpcObject.setCustomCode(rs.getString(TableRowHelper.getIdxColumnShown(29, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(30, columns)) {
                    plpcObject.setCustomDescription(rs.getString(TableRowHelper.getIdxColumnShown(30, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(31, columns)) {
                    plpcObject.setCustomBundleSize(rs.getInt(TableRowHelper.getIdxColumnShown(31, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(32, columns)) {
                    plpcObject.setDelayedEvenExchange(rs.getInt(TableRowHelper.getIdxColumnShown(32, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(33, columns)) {
                    plpcObject.getDTOResidualValueScheme().setCode(rs.getString(TableRowHelper.getIdxColumnShown(33, columns,
                            idxFixed)));
                }
                if (TableRowHelper.isColumnShown(34, columns)) {
                    plpcObject.getDTOResidualValueScheme().setDescription(rs.getString(TableRowHelper.getIdxColumnShown(34, columns,
                            idxFixed)));
                }
                if (TableRowHelper.isColumnShown(35, columns)) {
                    plpcObject.getDTOProduct().setTypeOfMerchandise(rs.getInt(TableRowHelper.getIdxColumnShown(35, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(36, columns)) {
                    plpcObject.getDTOProduct().setModel(rs.getString(TableRowHelper.getIdxColumnShown(36, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(37, columns)) {
                    plpcObject.getDTOProduct().setPack(rs.getString(TableRowHelper.getIdxColumnShown(37, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(38, columns)) {
                    plpcObject.setSystemUserID(rs.getLong(TableRowHelper.getIdxColumnShown(38, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(39, columns)) {
                    plpcObject.setTimestamp(rs.getTimestamp(TableRowHelper.getIdxColumnShown(39, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(40, columns)) {
                    plpcObject.setInventoryBillingType(rs.getInt(TableRowHelper.getIdxColumnShown(40, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(41, columns)) {
                    plpcObject.getWashProcess().setCode(rs.getString(TableRowHelper.getIdxColumnShown(41, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(42, columns)) {
                    String desc = rs.getString(TableRowHelper.getIdxColumnShown(42, columns, idxFixed));
                    plpcObject.getWashProcess().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }
                if (TableRowHelper.isColumnShown(43, columns)) {
                    plpcObject.setAutomaticSales(rs.getString(TableRowHelper.getIdxColumnShown(43, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(44, columns)) {
                    plpcObject.setCustomerRelated(rs.getString(TableRowHelper.getIdxColumnShown(44, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(45, columns)) {
                    plpcObject.setAutoReplAfterLifeTime(rs.getString(TableRowHelper.getIdxColumnShown(45, columns, idxFixed)).equals("Y"));
                }
                if (TableRowHelper.isColumnShown(46, columns)) {
                    plpcObject.getSeasonType().setCode(rs.getString(TableRowHelper.getIdxColumnShown(46, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(47, columns)) {
                    String desc = rs.getString(TableRowHelper.getIdxColumnShown(47, columns, idxFixed));
                    plpcObject.getSeasonType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }
                // Customer number is read as a long from CUSTOMER.CUSTOMERNUMBER.
                if (TableRowHelper.isColumnShown(49, columns)) {
                    plpcObject.getDTOCustomer().setNumber(rs.getLong(TableRowHelper.getIdxColumnShown(49, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(50, columns)) {
                    plpcObject.getDTOCustomer().setName(rs.getString(TableRowHelper.getIdxColumnShown(50, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(50, columns)) {
                    plpcObject.getDTOCustomer().setName(rs.getString(TableRowHelper.getIdxColumnShown(50, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(51, columns)) {
                    plpcObject.getDTOCustomer().getCurrency().setCode(rs.getString(TableRowHelper.getIdxColumnShown(51, columns, idxFixed)));
                }
                // Currency decimals is always visible because of the forced column 52.
                if (TableRowHelper.isColumnShown(52, columns)) {
                    plpcObject.getDTOCustomer().getCurrency().setDecimals(rs.getInt(TableRowHelper.getIdxColumnShown(52, columns,
                            idxFixed)));
                }
                if (TableRowHelper.isColumnShown(53, columns)) {
                    plpcObject.setInventoryInCirc(rs.getInt(TableRowHelper.getIdxColumnShown(53, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(54, columns)) {
                    plpcObject.setFixedQuantity(rs.getInt(TableRowHelper.getIdxColumnShown(54, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(55, columns)) {
                    plpcObject.setStraightEvenExchange(rs.getString(TableRowHelper.getIdxColumnShown(55, columns, idxFixed)).equals("Y"));
                }
                // On-site inventory is read only when recording is enabled and both the on-site
                // inventory count flag (column 11) and the helper's on-site inventory column are
                // visible.
                if (recordOnSiteInventory && TableRowHelper.isColumnShown(11, columns) && TableRowHelper.isColumnShown(
                        productsInServiceTableRowHelper.getIdxOnSiteInventory(), columns)) {
                    plpcObject.setOnSiteInventory(rs.getInt(TableRowHelper.getIdxColumnShown(productsInServiceTableRowHelper.getIdxOnSiteInventory(), columns,
                            idxFixed)));
                }
                if (TableRowHelper.isColumnShown(56, columns)) {
                    plpcObject.setLocation(rs.getString(TableRowHelper.getIdxColumnShown(56, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(57, columns)) {
                    plpcObject.getDTOCustomer().setDefaultBUcode(rs.getString(TableRowHelper.getIdxColumnShown(57, columns, idxFixed)));
                }
                if (TableRowHelper.isColumnShown(48, columns)) {
                    plpcObject.setSpecificPutUpType(rs.getInt(TableRowHelper.getIdxColumnShown(48, columns, idxFixed)));
                }
                Customer cust = null;
                // Price loading runs once per row: a new Customer holding only the id, then all
                // price lists and all discount lists for that customer at currentDate. So rows for
                // the same customer each repeat the lookups.
                if (loadPrices) {
                    cust = new Customer(plpcObject.getCustomerID());
                    HashMap<?, ?> allPricelists = pdPLPC.getAllPricelists(cust, currentDate);
                    HashMap<?, ?> allDiscountlists = pdPLPC.getAllDiscountlists(cust, currentDate);

                    plpcObject.setCustomer(cust);
                    // The Product, FinishingMethod and SizeDefinition given to fillPrices carry
                    // only the ids, plus the type of merchandise read from column 35, which
                    // loadPrices forces visible.
                    plpcObject.setProduct(new Product());
                    plpcObject.getProduct().setID(plpcObject.getDTOProduct().getID());
                    plpcObject.getProduct().setTypeOfMerchandise(plpcObject.getDTOProduct().getTypeOfMerchandise());

                    plpcObject.setFinishingMethod(new FinishingMethod(plpcObject.getDTOFinMethod().getID()));
                    plpcObject.setSizeDefinition(new SizeDefinition(plpcObject.getDTOSizeDefinition().getID()));
                    pdPLPC.fillPrices(plpcObject, allPricelists, allDiscountlists, currentDate, false, 0, true);
                }
                dataArray.add(plpcObject);
            }
        } catch (SQLException e) {
            // SQLExceptions go to the shared handler. If it returns, the method falls through and
            // returns the rows collected so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Runs on every exit, including the early return for a count select.
            DbUtils.close(rs, stmt);
        }
        return dataArray;
    }

    /**
     * Maps a visible column index to its select-list expression. Indexes 0 to 57 have fixed
     * meanings, and description columns use a subselect in the session's current language. Indexes
     * 17 and 23 are the constants 'N' and 0, and all ten helper price columns are the constant 0.
     * The helper's on-site inventory index returns its correlated subselect; any other index
     * returns an empty string.
     */
    @Override
    public String getDBColumnNameByIndex(int index) {
        // The language id as text, computed on every call even for indexes that do not use it.
        final String lang = String.valueOf(getSession().getCurrentLanguage().getID());
        if (index == 0) {
            return "PRODUCT.CODE";
        } else if (index == 1) {
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.PRODUCT_ID", "PRODUCT", lang);

        } else if (index == 2) {
            return "SIZEDEFINITION.CODE";

        } else if (index == 3) {
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID", "SIZEDEFINITION", lang);

        } else if (index == 4) {
            return "FINISHINGMETHOD.CODE";
        } else if (index == 5) {
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID", "FINISHINGMETHOD", lang);
        } else if (index == 6) {
            return "PRODUCTLISTPERCUSTOMER.DATEACTIVE";
        } else if (index == 7) {
            return "PRODUCTLISTPERCUSTOMER.DATEINACTIVE";
        } else if (index == 8) {
            return "PRODUCTLISTPERCUSTOMER.BILLINGMETHOD";
        } else if (index == 9) {
            return "PRODUCTLISTPERCUSTOMER.CODEUNIQUELY";
        } else if (index == 10) {
            return "PRODUCTLISTPERCUSTOMER.SOILWEIGHT";
        } else if (index == 11) {
            return "PRODUCTLISTPERCUSTOMER.ONSITEINVENTORYCOUNT";
        } else if (index == 12) {
            return "PRODUCTLISTPERCUSTOMER.CHANGESPERWEEK";
        } else if (index == 13) {
            return "PRODUCTLISTPERCUSTOMER.RENTPRICEPERFREQUENCY";
        } else if (index == 14) {
            return "PRODUCTLISTPERCUSTOMER.PERCENTAGEAFTERDEPRECIATION";
        } else if (index == 15) {
            return "PRODUCTLISTPERCUSTOMER.CLEANCOUNT";
        } else if (index == 16) {
            return "PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD";
        } else if (index == 17) {
            return "'N'";
        } else if (index == 18) {
            return "PRODUCTLISTPERCUSTOMER.SRCMETHOD";
        } else if (index == 19) {
            return "PRODUCTLISTPERCUSTOMER.SRCPERCENTAGESOILCOUNT";
        } else if (index == 20) {
            return "PRODUCTLISTPERCUSTOMER.SRCPERCENTAGEINVENTORY";
        } else if (index == 21) {
            return "PRODUCTLISTPERCUSTOMER.SRCQUANTITY";
        } else if (index == 22) {
            return "PRODUCTLISTPERCUSTOMER.SRCFREQUENCY";
        } else if (index == 23) {
            return "0";
        } else if (index == 24) {
            return "PRODUCTLISTPERCUSTOMER.CHARGEOVERUSE";
        } else if (index == 25) {
            return "PRODUCTLISTPERCUSTOMER.MINIMUMTURNAROUND";
        } else if (index == 26) {
            return "PRODUCTLISTPERCUSTOMER.MINIMUMQUANTITY";
        } else if (index == 27) {
            return "PRODUCTLISTPERCUSTOMER.QTYFREEOFCHARGE";
        } else if (index == 28) {
            return "PRODUCTLISTPERCUSTOMER.CHARGESTOCKROOMINVENTORY";
        } else if (index == 29) {
            return "PRODUCTLISTPERCUSTOMER.CUSTOMCODE";
        } else if (index == 30) {
            return "PRODUCTLISTPERCUSTOMER.CUSTOMDESCRIPTION";
        } else if (index == 31) {
            return "PRODUCTLISTPERCUSTOMER.CUSTOMBUNDLESIZE";
        } else if (index == 32) {
            return "PRODUCTLISTPERCUSTOMER.DELAYEDEVENEXCHANGE";
        } else if (index == 33) {
            return "RESIDUALVALUESCHEME.CODE";
        } else if (index == 34) {
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.RESIDUALVALUESCHEME_ID", "RESIDUALVALUESCHEME", lang);
        } else if (index == 35) {
            return "PRODUCT.TYPEOFMERCHANDISE";
        } else if (index == 36) {
            return "PRODUCT.MODEL";
        } else if (index == 37) {
            return "PRODUCT.PACK";
        } else if (index == 38) {
            return "PRODUCTLISTPERCUSTOMER.SYSTEMUSER_ID";
        } else if (index == 39) {
            return "PRODUCTLISTPERCUSTOMER.TIMESTAMP";
        } else if (index == 40) {
            return "PRODUCTLISTPERCUSTOMER.INVENTORYBILLINGTYPE";
        } else if (index == 41) {
            return "WASHINGPROCESS.CODE";
        } else if (index == 42) {
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID", "WASHINGPROCESS", lang);
        } else if (index == 43) {
            return "PRODUCTLISTPERCUSTOMER.AUTOMATICSALES";
        } else if (index == 44) {
            return "PRODUCTLISTPERCUSTOMER.CUSTOMERRELATED";
        } else if (index == 45) {
            return "PRODUCTLISTPERCUSTOMER.AUTOREPLAFTERLIFETIME";
        } else if (index == 46) {
            return "SEASONTYPE.CODE";
        } else if (index == 47) {
            return PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.SEASONTYPE_ID", "SEASONTYPE", lang);
        } else if (index == 48) {
            return "PRODUCTLISTPERCUSTOMER.SPECIFICPUTUPTYPE";
        } else if (index == 49) {
            return "CUSTOMER.CUSTOMERNUMBER";
        } else if (index == 50) {
            return "CUSTOMER.NAME";
        } else if (index == 51) {
            return "CURRENCY.CODE";
        } else if (index == 52) {
            return "CURRENCY.DECIMALS";
        } else if (index == 53) {
            // Empty when loadRentalQty is false; dynamicGetCollection removes column 53 in that
            // case.
            return getCirculatingInventory();
        } else if (index == 54) {
            // Carries thirteen placeholders that dynamicGetCollection binds only under its own
            // conditions.
            return getFixedQuantity();
        } else if (index == 55) {
            return "PRODUCTLISTPERCUSTOMER.STRAIGHTEVENEXCHANGE";
        } else if (index == 56) {
            return "PRODUCTLISTPERCUSTOMER.LOCATION";
        } else if (index == 57) {
            return "BUSINESSUNIT.CODE";
        } else if (index == productsInServiceTableRowHelper.getIdxCurrentPriceDiscountRent()
                || index == productsInServiceTableRowHelper.getIdxCurrentPriceDiscountWash()
                || index == productsInServiceTableRowHelper.getIdxCurrentPriceRent()
                || index == productsInServiceTableRowHelper.getIdxCurrentPriceReplacement()
                || index == productsInServiceTableRowHelper.getIdxCurrentPriceSales()
                || index == productsInServiceTableRowHelper.getIdxCurrentPriceWash()
                || index == productsInServiceTableRowHelper.getIdxNetPriceRent()
                || index == productsInServiceTableRowHelper.getIdxNetPriceSales()
                || index == productsInServiceTableRowHelper.getIdxNetPriceReplacement()
                || index == productsInServiceTableRowHelper.getIdxNetPriceWash()) {
            return "0";
        } else if (index == productsInServiceTableRowHelper.getIdxOnSiteInventory()) {
            // Carries one date placeholder bound by dynamicGetCollection.
            return getRecordOnSiteInventory();
        }
        return "";
    }

    /**
     * Correlated subselect that sums rental quantity adjustments for the row's product, size and
     * finishing method. It covers every distribution point of every department of the row's
     * customer, limited to products with type of merchandise 1 or 2. Only adjustments dated no
     * later than the earlier of the bound date and DATEINACTIVE count, and COALESCE turns no
     * adjustments into 0.
     */
    private String getCirculatingInventory() {
        return loadRentalQty ? "( select coalesce(sum(RENTALQTYADJUSTMENT.QUANTITY), 0)      "
                + "from RENTALQTYADJUSTMENT, PRODUCTLISTPERDISTRIBPOINT, DISTRIBUTIONPOINT, DEPARTMENT,PRODUCT       "
                + "where RENTALQTYADJUSTMENT.PRODUCTLISTPERDISTRIBPOINT_ID = PRODUCTLISTPERDISTRIBPOINT.PRODUCTLISTPERDISTRIBPOINT_ID and        "
                + "PRODUCTLISTPERDISTRIBPOINT.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID and        "
                + "DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and        "
                + "DEPARTMENT.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID and        "
                + "PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID and        "
                + "PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID = PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID and        "
                + "PRODUCTLISTPERDISTRIBPOINT.FINISHINGMETHOD_ID = PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID and        "
                + "PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID and        PRODUCT.typeofmerchandise IN (1,2) and        "
                + "ADJUSTMENTDATE <= LEAST(?,PRODUCTLISTPERCUSTOMER.DATEINACTIVE) )" : "";
    }

    /**
     * Rows with billing method 1 and CHANGESPERWEEK 'N' get a sum of FIXEDRENTQUANTITY; all other
     * rows get NULL. The sum covers standard delivery lines for the same product, size and
     * finishing method at the customer's distribution points that are active on the bound date.
     * Each line must have no season (null or 0) or a season containing the current week, and no
     * temporary stop matching the current year-week, week or date.
     */
    private String getFixedQuantity() {
        // Week stops may wrap the year end: with start 50, end 3 and current week 2, 2 >= 50 is
        // false but 2 <= 3 is true, so the line is excluded. Year-week stops compare year first:
        // start year Y week 40, end year Y+1 week 5, now year Y+1 week 3 gives Y+1 > Y and 3 <= 5,
        // so that line is excluded too. Any change to these placeholders must be mirrored in the
        // thirteen bindings in dynamicGetCollection.
        return " case when PRODUCTLISTPERCUSTOMER.Billingmethod = 1 "
                + "and PRODUCTLISTPERCUSTOMER.Changesperweek = 'N' "
                + "then  ( select coalesce(sum(SDL.FIXEDRENTQUANTITY), 0)"
                + "      from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PLPDP, "
                + "            STANDARDDELIVERY SD, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP "
                + "      where SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID and "
                + "            SD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and "
                + "            DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and "
                + "            SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and "
                + "            DEP.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.Customer_Id and "
                + "            PLPDP.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.Product_Id and "
                + "            PLPDP.SIZEDEFINITION_ID = PRODUCTLISTPERCUSTOMER.Sizedefinition_Id and "
                + "            PLPDP.FINISHINGMETHOD_ID = PRODUCTLISTPERCUSTOMER.Finishingmethod_Id and "
                + "            ? between SDL.DATEACTIVE and SDL.DATEINACTIVE and"
                + "            (nvl(SDL.SEASON_ID, 0) = 0 or "
                + "             exists (select 1 from SEASONWEEK SW where SW.SEASON_ID = SDL.SEASON_ID and SW.WEEKNUMBER = ?)) and"
                + "            not exists (select 1 from temporarydeliverystop yws "
                + "            where yws.standarddeliveryline_id = sdl.standarddeliveryline_id and "
                + "                  yws.tempstoprentforyearweek = 'Y' and yws.temporarystopstartyear != 0 and "
                + "                  ((? = yws.temporarystopstartyear and ? >= yws.tempstopstartweekforyear) or ? > yws.temporarystopstartyear) and "
                + "                  ((? = yws.temporarystopendyear and ? <= yws.tempstopendweekforyear) or ? < yws.temporarystopendyear)) and "
                + "     not exists (select 1 from temporarydeliverystop ws "
                + "            where ws.standarddeliveryline_id = sdl.standarddeliveryline_id and "
                + "                  ws.tempstoprentforweek = 'Y' and ws.temporarystopstartweek != 0 and "
                + "                  ((ws.temporarystopstartweek <= ws.temporarystopendweek and "
                + "                   ? between ws.temporarystopstartweek and ws.temporarystopendweek) or "
                + "                  (ws.temporarystopstartweek > ws.temporarystopendweek and "
                + "                   (? >= ws.temporarystopstartweek or ? <= ws.temporarystopendweek))))  "
                + "     and not exists (select 1 from temporarydeliverystop ws "
                + "            where ws.standarddeliveryline_id = sdl.standarddeliveryline_id  "
                + "              and ws.tempstoprentfordate = 'Y' "
                + "              and ws.startdate <= ? "
                + "              and ws.enddate >= ? ) "
                + " ) else null end ";
    }

    /**
     * For rows with SOILCOUNTMETHOD above 0, sums on-site inventory adjustment quantities dated up
     * to the bound date for the same product, size and finishing method. The sum runs over the
     * distribution points of the customer's departments; other rows get 0. The inner PLPC alias is
     * tied back to the outer row through its id.
     */
    private String getRecordOnSiteInventory() {
        return "case when PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD > 0 "
                + "then (select coalesce(SUM(QUANTITY), 0) "
                + " from ONSITEINVENTORYADJUSTMENT OSIA, PRODUCTLISTPERDISTRIBPOINT PLPDP, "
                + "DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, PRODUCTLISTPERCUSTOMER PLPC "
                + " where PLPC.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID and "
                + "OSIA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and OSIA.INVENTORYDATE <= ? and "
                + "PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID and "
                + "PLPDP.PRODUCT_ID = PLPC.PRODUCT_ID and PLPDP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and "
                + "PLPDP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID) "
                + " else 0 end ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        return null;
    }

    /**
     * Both override getters delegate to pdh, so they need initialize to have run first.
     */
    @Override
    public Object[][] getAdditionalColumnsByRowNumOverride() {
        return pdh.getAdditionalColumnsByRowNumOverride();
    }

    @Override
    public int[][] getDuplicateColumnsByRowNumOverride() {
        return pdh.getDuplicateColumnsByRowNumOverride();
    }

    /**
     * The session for the current call, taken from AppServer; it provides the language used for
     * descriptions, description subselects and the sales area filter.
     */
    private Session getSession() {
        return AppServer.getCurrentSession();
    }
}
