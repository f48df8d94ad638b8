/*
 * Reads product-list-per-customer rows with one dynamically built SQL select and turns each row
 * into a ProductListPerCustomer, optionally with prices, quantities and related lookups filled in.
 * The caller's visible-column string sets instance flags. Together with plant settings and modules
 * read at the start of each call, these flags decide which joins, sub-selects and optional columns
 * go into the statement and how the result set is read back. Placeholders are bound in the order
 * they appear in the SQL text: description language IDs, the conversion status, optional quantity
 * dates and weeks, generic criteria values, then customer, business unit, customer filter and
 * active-date values. Result columns 1 to 116 are read by fixed position and later ones through a
 * running index, so the column list and the reader must change together. Conditions handled here
 * are removed from the caller's SelectionCriteria before the rest go to PDProductListPerCustomer
 * for generic where-clause building and binding.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSupplier;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTOFinishingMethodCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.customer.DTOCustomer;
import obvatia.dto.product.DTOProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each container lookup a new instance, but one instance must still not run
 * two dynamicGetCollection calls at once, since both would overwrite the same visibility flags and
 * language-parameter counter.
 */
@Service
@Scope("prototype")
public class ProductListPerCustomerPDHelper implements MethodObject
{
    /**
     * Together with pdProductConversionSize, loads details for the product conversion found on a
     * row; both are called once per row that has a conversion id, each time with a map holding
     * only that conversion.
     */
    private IPDProductConversion pdProductConversion;
    private IPDProductConversionSize pdProductConversionSize;
    /**
     * Supplies the outstanding loan per row when the RELATEDLOANBILLING module is present; one
     * call is made for every row read.
     */
    private IPDRentalQuantityAdjustment pdRentQtyAdj;
    /**
     * Loads the full default supplier for each row whose DEFAULTSUPPLIER_ID is not NULL, and only
     * when the DEFINEDEFAULTSUPPLIERPLPC setting is 1.
     */
    private IPDSupplier pdSupplier;
    /**
     * dynamicGetCollection declares a local variable with this name, taken from Main.getBean, and
     * uses that local for its price lookups instead of this field.
     */
    private IPricesPDHelper pdPrices;


    /**
     * Visibility flags for column groups, assigned at the start of each dynamicGetCollection call
     * by setVisibleColumns or setVisibleColumnsProdInService. When a flag is false, its column
     * helper emits literal columns, the related join is dropped, and the row reader does not read
     * that group.
     */
    private boolean SHOW_PRODUCT;
    private boolean SHOW_FINMETHOD;
    private boolean SHOW_SIZEDEF;

    /**
     * Gain reason joins GAINLOSTREASON under alias GR and lost reason joins the same table under
     * LR, so both can be shown in one statement.
     */
    private boolean SHOW_GAINREASON;
    private boolean SHOW_LOSTREASON;
    /**
     * SHOW_LOSTTO and SHOW_GAINFROM only decide whether the competitor columns are read back; the
     * two COMPETITOR joins and their columns are in the statement in every case.
     */
    private boolean SHOW_LOSTTO;
    private boolean SHOW_GAINFROM;
    private boolean SHOW_REZVALUESCHEME;
    private boolean SHOW_EMBLEMTEMP;
    private boolean SHOW_WASHPROCESSES;
    /**
     * Also forced to true when a PLPC_SALESEMPLOYEE1_NAME condition is present, so the EMPLOYEE
     * join exists whenever that filter is used.
     */
    private boolean SHOW_SALES;
    /**
     * Adds COLOR to the from list and a PRODUCT.COLOR_ID join predicate; the colour is stored on
     * the DTOProduct, so it is read back only when SHOW_PRODUCT is true as well.
     */
    private boolean SHOW_COLOR;
    /**
     * Only takes effect together with the loadFixedQuantity argument; both must be true for the
     * fixed rent quantity sub-select and its eleven or thirteen placeholders.
     */
    private boolean SHOW_LOADFIXQTY;
    /**
     * SHOW_RENTQTY pairs with loadRentalQuantity and SHOW_SITEINV with the RECORDONSITEINVENTORY
     * setting; either pairing being active also pulls in the STANDARDDELIVERYLINE and
     * PRODUCTLISTPERDISTRIBPOINT joins.
     */
    private boolean SHOW_RENTQTY;
    private boolean SHOW_SITEINV;
    /**
     * Decides whether CUSTOMER and CURRENCY are in the from list and their predicates in the where
     * clause. setVisibleColumns clears it, and dynamicGetCollection sets it when prices are loaded
     * or any customer filter is present, because those filters write predicates against CUSTOMER
     * columns.
     */
    private boolean SHOW_CUSTOMER;

    /**
     * Adds the default stockroom id and fixed flag. After the rest of each row is read, it also
     * fills in a stockroom, either loaded by its id or resolved by a separate lookup when the plpc
     * has none.
     */
    private boolean SHOW_STOCKROOM;
    /**
     * Adds the purchase order and purchase order line columns together with their two left joins.
     */
    private boolean SHOW_CONTRACT_PO;
    /**
     * SHOW_MINTURNAROUNDVALUE and SHOW_WEEKLYCHARGE only act when the BM2EXCESS module is present.
     * Either one adds the chargeable circulating inventory sub-select behind the minimum
     * turnaround value, and the weekly charge is derived from that value.
     */
    private boolean SHOW_MINTURNAROUNDVALUE;
    private boolean SHOW_WEEKLYCHARGE;
    // Budget development compatibility
    private boolean SHOW_WEARERBUDGET;
    /**
     * Its columns are selected only with the TEXTILECONTROLLING or BUDGETMGMTINVOICING module, or
     * with both BUDGETCONTROL and WEBPORTALBI; the three budget definition joins depend on this
     * flag alone.
     */
    private boolean SHOW_TEXTILECONTROLLING;
    /**
     * Adds SELFPAYMENT only when the SELFPAYINGCLIENTS module is present as well.
     */
    private boolean SHOW_SELF_PAYMENT;
    /**
     * Adds SEASONALRENT with no module check.
     */
    private boolean SHOW_SEASONAL_RENT;


    /**
     * Number of two-argument description sub-selects left out of the column list.
     * dynamicGetCollection resets it, the hidden branches of the column helpers increment it, and
     * the language-ID binding subtracts it from nine.
     */
    private int nrOfConditionDecrease = 0;

    public ProductListPerCustomerPDHelper()
    {
    }

    /**
     * Sets every visibility flag for the standard list from a comma-separated list of visible grid
     * column numbers. Each flag is true when at least one of its numbers appears. A null or empty
     * list makes every flag except SHOW_CUSTOMER true.
     */
    private void setVisibleColumns(String visibleColumns)
    {
        // Wrapping the list in commas lets isVisibleCol match whole numbers only. For example,
        // '1,12' becomes ',1,12,', so a search for column 2 looks for ',2,' and does not hit the
        // 12.
        if (visibleColumns != null && !visibleColumns.equals(""))
        {
            visibleColumns = "," + visibleColumns + ",";
        }
        else
        {
            // A lone comma is the marker isVisibleCol treats as every column visible.
            visibleColumns = ",";
        }

        // Customer columns start hidden here; dynamicGetCollection switches them on later when
        // prices are loaded or a customer filter is present.
        SHOW_CUSTOMER = false;
        //Product
        SHOW_PRODUCT = isVisibleCol(visibleColumns, new int[]{1,2,44,45,46},5);
        //Finishing method
        SHOW_FINMETHOD = isVisibleCol(visibleColumns, new int[]{5,6},2);
        //Size definition
        SHOW_SIZEDEF = isVisibleCol(visibleColumns, new int[]{3,4},2);

        //Gain reason from plpc
        SHOW_GAINREASON = isVisibleCol(visibleColumns, new int[]{34, 35, 36}, 3);

        //Lost reason from plpc
        SHOW_LOSTREASON = isVisibleCol(visibleColumns, new int[]{36, 37}, 2);

        //Lost to from plpc
        SHOW_LOSTTO = isVisibleCol(visibleColumns, new int[]{38, 39}, 2);

        //Gained from plpc
        SHOW_GAINFROM = isVisibleCol(visibleColumns, new int[]{40, 41}, 2);


        //Rezidual value template
        SHOW_REZVALUESCHEME = isVisibleCol(visibleColumns, new int[]{42, 43}, 2);


        //Emblem template
        SHOW_EMBLEMTEMP = isVisibleCol(visibleColumns, new int[]{50, 51}, 2);

        //Wash processes
        SHOW_WASHPROCESSES = isVisibleCol(visibleColumns, new int[]{52, 53}, 2);

        //Sales
        SHOW_SALES = isVisibleCol(visibleColumns, new int[]{65, 66}, 2);

        //Color(product)
        SHOW_COLOR = isVisibleCol(visibleColumns, new int[]{63, 64}, 2);

        //Load Fixed Quantity
        SHOW_LOADFIXQTY = isVisibleCol(visibleColumns, new int[]{69}, 1);

        //Rental Quantity
        SHOW_RENTQTY = isVisibleCol(visibleColumns, new int[]{60}, 1);

        //On Site Inventory
        SHOW_SITEINV = isVisibleCol(visibleColumns, new int[]{60, 126}, 2);

        //Stockroom
        SHOW_STOCKROOM = isVisibleCol(visibleColumns, new int[]{78,79,80,81}, 4);

        // Contract purchase order columns and joins follow this flag alone, with no module check.
        SHOW_CONTRACT_PO = isVisibleCol(visibleColumns, new int[]{159,160,161}, 3);

        //Turnarounc value
        SHOW_MINTURNAROUNDVALUE = isVisibleCol(visibleColumns, new int[]{133}, 1);

        //Weekly Charge Value
        SHOW_WEEKLYCHARGE = isVisibleCol(visibleColumns, new int[]{134}, 1);

        // Wearer garments budget
        SHOW_WEARERBUDGET = isVisibleCol(visibleColumns, new int[]{137, 136}, 1);
        
        // Textile controlling
        SHOW_TEXTILECONTROLLING = isVisibleCol(visibleColumns, new int[]{138, 139, 140, 167, 168, 169, 170}, 7);

        SHOW_SELF_PAYMENT = isVisibleCol(visibleColumns, new int[]{148}, 1);

        SHOW_SEASONAL_RENT = isVisibleCol(visibleColumns, new int[]{158}, 1);
    }

    /**
     * Variant used when a prodInService pseudo-condition was passed. Its column numbers belong to
     * a different grid layout, and it derives the customer columns from the list instead of
     * clearing them. Gain, lost, emblem, sales, colour, stockroom and contract purchase order
     * groups are switched off outright.
     */
    private void setVisibleColumnsProdInService(String visibleColumns){
        // Same comma wrapping and all-visible marker as in setVisibleColumns.
        if (visibleColumns != null && !visibleColumns.equals(""))
        {
            visibleColumns = "," + visibleColumns + ",";
        }
        else
        {
            visibleColumns = ",";
        }
        //Product
        SHOW_PRODUCT = isVisibleCol(visibleColumns, new int[]{0,1,35,36,37},5);
        //Customer
        SHOW_CUSTOMER = isVisibleCol(visibleColumns, new int[]{49, 50, 51, 52},4);
        //Finishing method
        SHOW_FINMETHOD = isVisibleCol(visibleColumns, new int[]{4,5},2);
        //Size definition
        SHOW_SIZEDEF = isVisibleCol(visibleColumns, new int[]{2,3},2);

        //Gain reason from plpc
        SHOW_GAINREASON = false;

        //Lost reason from plpc
        SHOW_LOSTREASON = false;

        //Lost to from plpc
        SHOW_LOSTTO = false;

        //Gained from plpc
        SHOW_GAINFROM = false;


        //Rezidual value template
        SHOW_REZVALUESCHEME = isVisibleCol(visibleColumns, new int[]{33, 34},2);


        //Emblem template
        SHOW_EMBLEMTEMP = false;

        //Wash processes
        SHOW_WASHPROCESSES = isVisibleCol(visibleColumns, new int[]{41, 42},2);

        //Sales
        SHOW_SALES = false;

        //Color(product)
        SHOW_COLOR = false;

        //Load Fixed Quantity
        SHOW_LOADFIXQTY = isVisibleCol(visibleColumns, new int[]{54},1);

        //Rental Quantity
        SHOW_RENTQTY = isVisibleCol(visibleColumns, new int[]{53},1);

        //On Site Inventory
        SHOW_SITEINV = isVisibleCol(visibleColumns, new int[]{53},1);

        //Stockroom
        SHOW_STOCKROOM = false;

        // SHOW_MINTURNAROUNDVALUE, SHOW_WEEKLYCHARGE, SHOW_WEARERBUDGET, SHOW_TEXTILECONTROLLING,
        // SHOW_SELF_PAYMENT and SHOW_SEASONAL_RENT are not assigned in this variant, so they keep
        // whatever value the instance already holds, which is false on a fresh one.
        SHOW_CONTRACT_PO = false;
    }

    /** Checks if any of the given columns is visible
     * @param visibleColumns	the String that contains all visible columns, comma separated
     * 				and enclosed in commas (",2,9,13,"); "," means all columns are visible.
     * @param col1		the column numbers to check
     * @param colNr		how many entries of col1 to check
     * @return True, if one of the columns is visible, False otherwise...
     */
    private boolean isVisibleCol(String visibleColumns, int[] col1, int colNr)
    {
        int it;
        String tmp;
        it = 0;
        // colNr must not exceed the array length, or the indexing throws
        // ArrayIndexOutOfBoundsException. Example: ',5,9,' checked against {3,4} with colNr 2
        // looks for ',3,' and then ',4,', finds neither, and returns false.
        while (it < colNr) {
            tmp = "," + String.valueOf(col1[it]) + ",";
            // The all-visible test sits inside the loop, so with colNr 0 the method returns false
            // even for ','.
            if ((visibleColumns.equals(",")) || (visibleColumns.indexOf(tmp) >= 0))
                return true;
            it++;
        }
        return false;
    }





    /**
     * Returns the residual value scheme fragment. Both branches yield three columns (scheme id,
     * code, description), so the absolute positions 51 to 53 read later stay the same whether or
     * not the group is shown.
     */
    private String getRezValueStr(PDProductListPerCustomer pdProductListPerCustomer)
    {
        if (!SHOW_REZVALUESCHEME){
            // The shown branch's description sub-select is one of the nine language-ID
            // placeholders bound later, so hiding it must lower that count by one.
            nrOfConditionDecrease++;
            return "PRODUCTLISTPERCUSTOMER.RESIDUALVALUESCHEME_ID,'' C0, '' C1, ";
        }else{
            // RVSCODE relies on the RESIDUALVALUESCHEME join that the from clause adds under the
            // same flag.
            return "PRODUCTLISTPERCUSTOMER.RESIDUALVALUESCHEME_ID, RESIDUALVALUESCHEME.CODE RVSCODE, "+
                    PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.RESIDUALVALUESCHEME_ID", "RESIDUALVALUESCHEME")+" RVSDESC, ";
        }
    }

    /**
     * Returns the lost reason fragment at positions 42 to 44, three columns in both branches.
     * LR.CODE only resolves because the from clause adds the LR join under the same flag.
     */
    private String getGainLostStr(PDProductListPerCustomer pdProductListPerCustomer)
    {
        if (!SHOW_LOSTREASON){
            // Counts the missing lost-reason description sub-select against the language-ID
            // placeholders.
            nrOfConditionDecrease++;
            return "PRODUCTLISTPERCUSTOMER.LOSTREASON_ID, '' B0, '' B1, ";
        }else{
            return
                    "PRODUCTLISTPERCUSTOMER.LOSTREASON_ID, LR.CODE LRCODE, "+
                            PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.LOSTREASON_ID", "GAINLOSTREASON") +"LRDESC, ";
        }
    }

    /**
     * Returns the gain reason fragment at positions 39 to 41, three columns either way. GR.CODE
     * depends on the GR join that is added only when SHOW_GAINREASON is true.
     */
    private String getGainReasonStr(PDProductListPerCustomer pdProductListPerCustomer)
    {
        if (!SHOW_GAINREASON){
            // Counts the missing gain-reason description sub-select against the language-ID
            // placeholders.
            nrOfConditionDecrease++;
            return "PRODUCTLISTPERCUSTOMER.GAINREASON_ID, '' A0, '' A1, ";
        }else{
            return
                    "PRODUCTLISTPERCUSTOMER.GAINREASON_ID, GR.CODE GRCODE, "+
                            PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.GAINREASON_ID", "GAINLOSTREASON") +" GRDESC, ";
        }
    }

    /**
     * Emblem template fragment, three columns either way. The shown branch takes the description
     * straight from EMBLEMTEMPLATE instead of a description sub-select, so neither branch changes
     * nrOfConditionDecrease.
     */
    private String getEmblemStr()
    {
        if (!SHOW_EMBLEMTEMP){
            return "PRODUCTLISTPERCUSTOMER.EMBLEMTEMPLATE_ID , '' E0, '' E1, ";
        }else{
            return "PRODUCTLISTPERCUSTOMER.EMBLEMTEMPLATE_ID, EMBLEMTEMPLATE.CODE ETCODE, EMBLEMTEMPLATE.DESCRIPTION ETDESC, ";
        }
    }

    /**
     * Colour fragment at positions 82 to 84. The colour id comes from the joined COLOR table
     * rather than from the plpc, so the hidden branch emits three literals to keep the same column
     * count.
     */
    private String getColorStr(PDProductListPerCustomer pdProductListPerCustomer)
    {
        if (!SHOW_COLOR){
            // Counts the missing colour description sub-select against the language-ID
            // placeholders.
            nrOfConditionDecrease++;
            return "'' K0, '' K1, '' K2, ";
        }else{
            return "COLOR.COLOR_ID CLID, COLOR.CODE CLCODE, "+
                    PersistenceDelegate.getCFsDescriptionSubSelect("COLOR.COLOR_ID", "COLOR") +" CLDESC, ";
        }
    }

    /**
     * Sales employee fragment at positions 85 to 87. Both branches start with the plpc's
     * SALESEMPLOYEE_ID and add two more columns. Number and name come from EMPLOYEE directly, so
     * no language placeholder is involved and the counter is left alone.
     */
    private String getSalesStr()
    {
        if (!SHOW_SALES){
            return " PRODUCTLISTPERCUSTOMER.SALESEMPLOYEE_ID, 0 L0, '' L1,";
        }else{
            return "PRODUCTLISTPERCUSTOMER.SALESEMPLOYEE_ID PLPCSID, EMPLOYEE.EMPLOYEENUMBER, EMPLOYEE.NAME EMPNAME, ";
        }
    }

    /**
     * Wash process fragment at positions 65 to 67, three columns either way; the shown branch
     * needs the WASHINGPROCESS join added under the same flag.
     */
    private String getWashStr(PDProductListPerCustomer pdProductListPerCustomer)
    {
        if (!SHOW_WASHPROCESSES){
            // Counts the missing wash-process description sub-select against the language-ID
            // placeholders.
            nrOfConditionDecrease++;
            return " PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID, '' E0, '' E1,";
        }else{
            return
                    "PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID, WASHINGPROCESS.CODE WPCODE, "+
                            PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID", "WASHINGPROCESS") +" WPDESC, ";
        }
    }

    /** Doubles single quotes so the value can be placed inside an SQL string literal.
     */
    private static String escapeSqlLiteral(String value) {
        // Example: A'B becomes A''B, which the product group filters then place between single
        // quotes in the SQL text.
        return value == null ? null : value.replace("'", "''");
    }


    /** Gets the relational operator from the most frequently used relational operators
     * that are handled by the doSetValueForField method.
     * @param index is an integer that represents a code for one of the available relational
     * operator for a SelectionCriteria.ConditionObject object.
     * @return the sql representation of the relational operator.
     */
    protected String getRelationalOperator(int index) {
        // Codes 11 and 12 both map to LIKE and differ only in the wildcards getBinding adds to the
        // bound value. Any other code yields null.
        switch (index) {
            case 1 :
                return "=";
            case 11 :
                return "LIKE";
            case 12 :
                return "LIKE";
            default:
                return null;
        }
    }

    /** Gets the value to bind for a condition, with wildcards added for LIKE operators.
     * @param value the condition value
     * @param relOperator the relational operator code of the condition
     * @return the value to bind
     */
    protected String getBinding(Object value, int relOperator) {
        // Example for the value AB: code 11 binds AB%, code 12 binds %AB%, and code 1 binds AB
        // unchanged. value must not be null, since toString is called on it in every branch.
        switch (relOperator) {
            // begins with
            case 11 :
                return value.toString() + "%";
            // contains
            case 12 :
                return "%" + value.toString() + "%";
            default:
                return value.toString();
        }
    }



    /**
     * Builds, binds and runs one select and returns a list of ProductListPerCustomer, or a
     * one-element list with the row count for a count select. A customerID above zero restricts
     * rows to that customer and orders them by product, size and finishing method code. Otherwise
     * rows of all matching customers come back ordered by customer. loadPrices, loadRentalQuantity
     * and loadFixedQuantity add price filling and quantity sub-selects, and
     * enableRentOnStockAtCustomerLevel is one of four conditions for charging rent on stock.
     */
    public ArrayList dynamicGetCollection(Session session, SelectionCriteria sc, long customerID,
                                          boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity,
                                          Date currentDateParam, boolean checkFixedQuantityForDate, String visibleColumn,
                                          PDProductListPerCustomer pdProductListPerCustomer,
                                          ITableRowHelper tableRowHelper, boolean enableRentOnStockAtCustomerLevel)
            throws  ServerArchipelException
    {
        // A null criteria object is replaced by an empty one so the many condition lookups below
        // need no null checks.
        if (sc == null)
        {
            sc = new SelectionCriteria();
        }

        // Settings and modules are looked up for the plant of the session's current business unit.
        // RECORDONSITEINVENTORY gates the on-site inventory sub-select. RELATEDLOANBILLING
        // switches the rental quantity function, adds a loan column and triggers an
        // outstanding-loan lookup per row.
        boolean recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        boolean hasRelatedLoanBilling = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "RELATEDLOANBILLING");

        // Fetched from Main.getBean on every call; it is passed to fillPLPCSpecialSizePrices and
        // also used by findPrice when prices were not preloaded.
        IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);

        // Reused for every row: it is cleared and refilled with that row's single conversion
        // before the conversion details are loaded.
        HashMap allProdConversions = new HashMap();

        // Each setting or module lookup below falls back to 0 or false if it throws, so a failing
        // lookup does not stop the list from loading. Some fallbacks log the exception and others
        // drop it silently.
        int minMaxQtyToDeliverSetting = 0;
        try{
            minMaxQtyToDeliverSetting = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "MINMAXQTYTODELIVER");
        }catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            minMaxQtyToDeliverSetting = 0;
        }

        // EDIFAKT adds the NANNUMBER column.
        boolean hasEdiFakt = false;
        try{
            hasEdiFakt = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKT");
        }catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            hasEdiFakt = false;
        }

        // INTERNALCALC adds the two internal calculation percentages; an exception here is dropped
        // without logging.
        boolean hasInternalCalc = false;
        try{
            hasInternalCalc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        }catch (Exception e)
        {
            hasInternalCalc = false;
        }
        // BM2EXCESS gates the minimum turnaround and weekly charge columns together with their
        // visibility flags.
        boolean hasBM2Excess = false;
        try{
            hasBM2Excess = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BM2EXCESS");
        }catch (Exception e) {
            hasBM2Excess = false;
        }

        // Budget development compatibility
        boolean hasWearerGarmentsBudget = false;
        // WEARERGARMENTSBUDGET adds the two allow-modification flags when SHOW_WEARERBUDGET is
        // also true.
        try{
            hasWearerGarmentsBudget = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "WEARERGARMENTSBUDGET");
        }catch (Exception e) {
            hasWearerGarmentsBudget = false;
        }
        // TEXTILECONTROLLING is one of three ways to enable the sixteen budget columns.
        boolean hasTextileControlling = false;
        try{
            hasTextileControlling = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "TEXTILECONTROLLING");
        }catch (Exception e) {
            hasTextileControlling = false;
        }
        boolean hasBudgetMGMInvoiceing = false;
        try {
            hasBudgetMGMInvoiceing = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETMGMTINVOICING");
        } catch (Exception ex) {
            hasBudgetMGMInvoiceing = false;
        }

        boolean hasWebPortalBI = false;
        try {
            hasWebPortalBI = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "WEBPORTALBI");
        } catch (Exception ex) {
            hasWebPortalBI = false;
        }
        boolean hasBudgetControl = false;
        try {
            hasBudgetControl = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETCONTROL");
        } catch (Exception ex) {
            hasBudgetControl = false;
        }
        // Budget BI counts only when both BUDGETCONTROL and WEBPORTALBI are present.
        boolean hasBudgetBI = hasBudgetControl && hasWebPortalBI;

        // SELFPAYINGCLIENTS adds SELFPAYMENT together with its flag; a failed lookup is logged and
        // treated as absent.
        boolean hasSelfPayingClients = false;
        try{
            hasSelfPayingClients = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "SELFPAYINGCLIENTS");
        }catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            hasSelfPayingClients = false;
        }
        // COMMISSION adds the commission payable flag and end date.
        boolean hasCommission = false;
        try{
            hasCommission = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
        }catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            hasCommission = false;
        }

        // The integer settings below are compared with 1. Any other value, including the fallback
        // 0, leaves their column out. DEFINEDEFAULTSUPPLIERPLPC adds the default supplier id and a
        // supplier load per row.
        int settingDEFINEDEFAULTSUPPLIERPLPC = 0;
        try
        {
            settingDEFINEDEFAULTSUPPLIERPLPC = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFINEDEFAULTSUPPLIERPLPC");
        }
        catch (Exception e) {
            settingDEFINEDEFAULTSUPPLIERPLPC = 0;
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        // PLPCRESETRVONREISSUE adds RESETRVUPONREISSUE. The catch only logs, so the variable keeps
        // its initial 0; PLPCDETERMINEENDRENTDATE below works the same way for ENDRENTDATEMETHOD.
        int settingPLPCRESETRVONREISSUE = 0;
        try
        {
            settingPLPCRESETRVONREISSUE = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PLPCRESETRVONREISSUE");
        }
        catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        int settingPLPCDETERMINEENDRENTDATE = 0;
        try
        {
            settingPLPCDETERMINEENDRENTDATE = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PLPCDETERMINEENDRENTDATE");
        }
        catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        // MINRESIDUALVALUEAMOUNT adds one Y/N column.
        boolean hasMinResidualValueAmount = false;
        try {
            hasMinResidualValueAmount = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "MINRESIDUALVALUEAMOUNT");
        } catch (Exception ex) {
            hasMinResidualValueAmount = false;
        }

        // CHARGESPECIALSIZE only matters when prices are loaded, inside fillPLPCSpecialSizePrices.
        boolean hasChargeSpecialSize = false;
        try {
            hasChargeSpecialSize = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CHARGESPECIALSIZE");
        } catch (Exception ex) {
            hasChargeSpecialSize = false;
        }

        // CONTRACTMANAGEMENT adds the contract code sub-select. That column is read back only when
        // prices are loaded and skipped otherwise.
        boolean hasContractManagement = false;
        try {
            hasContractManagement = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
        } catch (Exception ex) {
            hasContractManagement = false;
        }
        // Contract Brand Management module
        boolean hasContractManagementBrand = false;
        // CONTRACTMANAGEMENTBRAND adds two left joins through the contract product link and the
        // BRANDLESS column as the very last one.
        try {
            hasContractManagementBrand = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENTBRAND");
        } catch (Exception ex) {
            hasContractManagementBrand = false;
        }


        //Declare all the local data structures needed when executing this method...
        Connection con = Transaction.getConnection();
        // Only the statement and result set are closed in the finally block; the connection
        // obtained from Transaction is left open.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlColumns = null;
        // Must be reset before the column helpers run, since they only ever increment it and this
        // instance may have served an earlier call.
        nrOfConditionDecrease = 0;
        long languageID = session.getCurrentLanguage().getID();
        boolean testInvoicePeriodClosed = false;
        boolean prodInService = false;

        // testInvoicePeriodClosed and prodInService are control flags passed in as
        // pseudo-conditions; they are pulled out of sc here so the generic where-clause builder
        // never sees them.
        if(sc.getConditionForField("testInvoicePeriodClosed") != null){
            testInvoicePeriodClosed = true;
            sc.removeCondition(sc.getConditionForField("testInvoicePeriodClosed"));
        }

        // A loop rather than an if, so every prodInService condition is removed, however many were
        // added.
        while(sc.getConditionForField("prodInService") != null){
            prodInService = true;
            sc.removeCondition(sc.getConditionForField("prodInService"));
        }

        // The visibility flags must be set first: the column helpers, the join choices and the
        // result reading further down all consult them.
        try
        {
            //Load the columns that should be visible in non-load mode....
            if(prodInService) setVisibleColumnsProdInService(visibleColumn);
            else setVisibleColumns(visibleColumn);


            //Load Employee when employee1 is selected as column or filter
            boolean hasEmployee1InSc = false;

            Iterator it;
            SelectionCriteria.ConditionObject co;
            // Scans for a filter on the first sales employee's name; such a filter needs the
            // EMPLOYEE join, which is only added when SHOW_SALES is true.
            if (sc.getConditions() != null) {
                it = sc.getConditions().iterator();
                while (it.hasNext()) {
                    co = (SelectionCriteria.ConditionObject) it.next();
                    if(co == null) continue;
                    if(co.field.equals("PLPC_SALESEMPLOYEE1_NAME")){
                        hasEmployee1InSc = true;
                    }
                }
            }

            if(hasEmployee1InSc)
                SHOW_SALES = true;

            //Load the Customer (relevant columns) when this is not set and when any customer related
            //filter is given
            boolean connectedCustomerTable =
                        sc.getConditionForField("searchName") != null ||
                        sc.getConditionForField("customerNumber") != null ||
                        sc.getConditionForField("customerDefaultBusinessUnitID") != null ||
                        sc.getConditionForField("INV_BU") != null ||
                        sc.getConditionForField("PROC_BU") != null ||
                        sc.getConditionForField("onlyactivecustomers") != null ||
                        sc.getConditionForField("PostalZipCode") != null ||
                        sc.getConditionForField("DeliveryZipCode") != null ||
                        sc.getConditionForField("InvoicingZipCode") != null ||
                        sc.getConditionForField("City") != null ||
                        sc.getConditionForField("BillToCustomerNumber") != null ||
                        sc.getConditionForField("MasterAccountNumber") != null ||
                        sc.getConditionForField("Chain") != null ||
                        sc.getConditionForField("NationalAccount") != null ||
                        sc.getConditionForField("Ranking") != null ||
                        sc.getConditionForField("SalesArea") != null;



            // Every customer filter handled further down writes predicates against CUSTOMER
            // columns, so CUSTOMER and CURRENCY must be in the from list whenever one is present,
            // and prices need them too. The check runs before those filters are removed from sc.
            if(loadPrices || connectedCustomerTable)
                SHOW_CUSTOMER = true;

            // Price and discount lists are cached per customer. They are filled here when a
            // customerID is given and reloaded in the row loop only when a row's customer differs
            // from prevCustomerID.
            HashMap allPricelists = null;
            HashMap allDiscountlists = null;
            // currDate is the system date used for price lookups; the only-active filter uses the
            // currentDateParam argument instead.
            Date currDate = new Date(System.currentTimeMillis());
            Customer cust = null;
            long cust_id;
            long prevCustomerID = 0;

            if ((customerID > 0) && (loadPrices))
            {
                cust = new Customer(customerID);

                allPricelists = pdProductListPerCustomer.getAllPricelists(cust, currDate);
                allDiscountlists = pdProductListPerCustomer.getAllDiscountlists(cust, currDate);
                prevCustomerID = customerID;
            }

            // Fixed column list. Positions 1 to 116 are read by absolute index later, so adding,
            // removing or reordering anything here, including the three-column helper fragments,
            // shifts every later read. The helpers are called while this string is built, and that
            // is when nrOfConditionDecrease gets its value. The trailing sub-select takes the
            // product conversion status, bound right after the language IDs.
            sqlColumns =
                    " distinct " +
                            "PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERCUSTOMER.DATEACTIVE, "+
                            "PRODUCTLISTPERCUSTOMER.DATEINACTIVE, PRODUCTLISTPERCUSTOMER.CODEUNIQUELY, "+
                            "PRODUCTLISTPERCUSTOMER.SOILWEIGHT, PRODUCTLISTPERCUSTOMER.ONSITEINVENTORYCOUNT, "+
                            "PRODUCTLISTPERCUSTOMER.RENTPRICEPERFREQUENCY, PRODUCTLISTPERCUSTOMER.CHANGESPERWEEK, "+
                            "PRODUCTLISTPERCUSTOMER.PERCENTAGEAFTERDEPRECIATION, "+
                            "PRODUCTLISTPERCUSTOMER.BILLINGMETHOD, PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD, "+
                            "PRODUCTLISTPERCUSTOMER.SRCMETHOD, PRODUCTLISTPERCUSTOMER.CLEANCOUNT, "+

                            "PRODUCTLISTPERCUSTOMER.SRCPERCENTAGESOILCOUNT, "+
                            "PRODUCTLISTPERCUSTOMER.SRCPERCENTAGEINVENTORY, PRODUCTLISTPERCUSTOMER.SRCQUANTITY, "+
                            "PRODUCTLISTPERCUSTOMER.SRCFREQUENCY, PRODUCTLISTPERCUSTOMER.CHARGEOVERUSE, "+
                            "PRODUCTLISTPERCUSTOMER.CHARGESTOCKROOMINVENTORY, "+
                            "PRODUCTLISTPERCUSTOMER.MINIMUMTURNAROUND, PRODUCTLISTPERCUSTOMER.MINIMUMQUANTITY, "+
                            "PRODUCTLISTPERCUSTOMER.QTYFREEOFCHARGE, "+
                            "PRODUCTLISTPERCUSTOMER.CUSTOMCODE, PRODUCTLISTPERCUSTOMER.CUSTOMDESCRIPTION, "+
                            "PRODUCTLISTPERCUSTOMER.CUSTOMBUNDLESIZE, "+

                            "PRODUCTLISTPERCUSTOMER.DELAYEDEVENEXCHANGE, PRODUCTLISTPERCUSTOMER.SYSTEMUSER_ID,  "+
                            "PRODUCTLISTPERCUSTOMER.TIMESTAMP, "+

                            "PRODUCTLISTPERCUSTOMER.PRODUCT_ID, PRODUCT.CODE, "+
                            PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.PRODUCT_ID", "PRODUCT") + " PRODUCTDESC, "+

                            "PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID, FINISHINGMETHOD.CODE FMCODE, "+
                            PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " FMDESC, FINISHINGMETHOD.COLOR, "+

                            "PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID, SIZEDEFINITION.CODE SDCODE, "+
                            PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID", "SIZEDEFINITION") +
                            "SDDESC, "+

                            getGainReasonStr(pdProductListPerCustomer)+
                            getGainLostStr(pdProductListPerCustomer)+

                            "PRODUCTLISTPERCUSTOMER.GAINCOMPETITOR_ID, GC.CODE GCCODE, GC.NAME GCNAME, "+
                            "PRODUCTLISTPERCUSTOMER.LOSTCOMPETITOR_ID, LC.CODE LCCODE, LC.NAME LCNAME, "+

                            getRezValueStr(pdProductListPerCustomer)+
                            "PRODUCT.TYPEOFMERCHANDISE, PRODUCT.PACK, PRODUCT.MODEL, 0 D0, PRODUCTLISTPERCUSTOMER.INVENTORYBILLINGTYPE,  "+

                            getEmblemStr()+
                            "PRODUCTLISTPERCUSTOMER.AUTOMATICSALES, PRODUCTLISTPERCUSTOMER.CUSTOMERRELATED, "+
                            "PRODUCTLISTPERCUSTOMER.AUTOREPLAFTERLIFETIME, "+

                            getWashStr(pdProductListPerCustomer)+

                            "PRODUCTLISTPERCUSTOMER.SEASONTYPE_ID, SEASONTYPE.CODE STCODE, "+
                            PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTLISTPERCUSTOMER.SEASONTYPE_ID", "SEASONTYPE") +" STDESC, "+
                            "PRODUCTLISTPERCUSTOMER.SPECIFICPUTUPTYPE, "+

                            "PRODUCTLISTPERCUSTOMER.CUSTOMER_ID PLPCCID, "+
                            (!SHOW_CUSTOMER ? " 0 F0,'' F1, " :  " CUSTOMER.CUSTOMERNUMBER CUSTNO, CUSTOMER.NAME CUSTNAME,")+
                            (!SHOW_CUSTOMER ? " 0 G0,'' G1,0 G2, " : "CURRENCY.CURRENCY_ID CID, CURRENCY.CODE CCODE, CURRENCY.DECIMALS,")+


                            " PRODUCTLISTPERCUSTOMER.STRAIGHTEVENEXCHANGE, PRODUCTLISTPERCUSTOMER.EANNUMBER,  "+
                            "PRODUCTLISTPERCUSTOMER.FINISHINGCODE_ID PLPCFCID, FINISHINGCODE.FINISHINGCODE FCCODE, "+
                            getColorStr(pdProductListPerCustomer)+
                            getSalesStr()+
                            "PRODUCTLISTPERCUSTOMER.CHARGEWASHESONLYFORCOG, "+



                            "PRODUCTLISTPERCUSTOMER.RETURNSTOCKALLOWED, PRODUCTLISTPERCUSTOMER.MAXWASHES, "+
                            "PRODUCTLISTPERCUSTOMER.NUMBERWASHESSPECIALTREATMENT, PRODUCTLISTPERCUSTOMER.DEPOSITSTOCKALLOWED CDEPALLOWED, "+
                            "PRODUCTLISTPERCUSTOMER.DEPOSITSTOCKLOCATION, PRODUCTLISTPERCUSTOMER.DEPOSITSTOCKCHARGEPERCENTAGE,"+
                            (!SHOW_CUSTOMER ?" '' M0,  " : "CUSTOMER.DEPOSITSTOCKALLOWED, ")+
                            "PRODUCTLISTPERCUSTOMER.ALLOWTOREPLACE, PRODUCTLISTPERCUSTOMER.REMARK, "+
                            "PRODUCTLISTPERCUSTOMER.WEARERGARMENTSBUDGETVALUE, PRODUCTLISTPERCUSTOMER.LOCATION, "+
                            "PRODUCTLISTPERCUSTOMER.CHARGERESVALUENEWONLY, PRODUCTLISTPERCUSTOMER.UNIQUELOCATION, "+
                            "PRODUCTLISTPERCUSTOMER.AUTOREPLACEMENTDIFFERENCE, PRODUCTLISTPERCUSTOMER.PRICEUSAGE, "+
                            "PRODUCTLISTPERCUSTOMER.SRCCHARGERENT, PRODUCTLISTPERCUSTOMER.SPECIFICFILLPERCENTAGE, "+

                            "PRODUCTLISTPERCUSTOMER.IMAGECARE, PRODUCTLISTPERCUSTOMER.CHARGERENTNORETURNPOOLAFTERWKS, "+

                            " TCS.TREATMENTCHECKSCHEME_ID, TCS.CODE TCSCODE, TCS.DESCRIPTION TCSDESC, PRODUCTLISTPERCUSTOMER.BUDGETRELEVANT, "+

                            "PRODUCTLISTPERCUSTOMER.CLIENTFILTERSTANDARD, "+

                            " LL.LABELLAYOUT_ID, LL.CODE LLCODE, LL.DESCRIPTION LLDESC, "+

                            "  (   select min(pcl.productconversion_id)" +
                            "     from productconversionline pcl, productconversion pc" +
                            "    where pcl.sourceplpc_id = productlistpercustomer.productlistpercustomer_id" +
                            "      and pc.productconversion_id = pcl.productconversion_id" +
                            "      and pc.status = ? ) PCLPCID";

            // Fixed rent quantity, column P00. For rows with billing method 1 and CHANGESPERWEEK
            // 'N', it sums FIXEDRENTQUANTITY of delivery lines active on the bound date. A line
            // counts if it has no season or its season contains the current week, and no temporary
            // stop applies. Other rows get NULL. The eleven placeholders are, in order: date,
            // week, year, week, year, year, week, year, week, week, week.
            if(loadFixedQuantity && SHOW_LOADFIXQTY){
                sqlColumns = sqlColumns +
                        ", case when PRODUCTLISTPERCUSTOMER.Billingmethod = 1 and PRODUCTLISTPERCUSTOMER.Changesperweek = 'N' then " +
                        " ( select coalesce(sum(SDL1.FIXEDRENTQUANTITY), 0)" +
                        "     from STANDARDDELIVERYLINE SDL1" +
                        "     where SDL1.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID" +
                        " and " +
                        "           ? between SDL1.DATEACTIVE and SDL1.DATEINACTIVE " +
                        "  " +
                        "           and " +
                        "           (nvl(SDL1.SEASON_ID, 0) = 0 or " +
                        "              exists (select 1 " +
                        "                 from SEASONWEEK SW " +
                        "                where SW.SEASON_ID = SDL1.SEASON_ID " +
                        "                  and SW.WEEKNUMBER = ?)) " +
                        "and not exists (select 1 from temporarydeliverystop yws " +
                        "            where yws.standarddeliveryline_id = sdl1.standarddeliveryline_id " +
                        "              and yws.tempstoprentforyearweek = 'Y' " +
                        "              and yws.temporarystopstartyear != 0 " +
                        "              and ((? = yws.temporarystopstartyear and ? >= yws.tempstopstartweekforyear) or ? > yws.temporarystopstartyear) " +
                        "              and ((? = yws.temporarystopendyear and ? <= yws.tempstopendweekforyear) or ? < yws.temporarystopendyear)) " +
                        "and not exists " +
                        "(select 1 from temporarydeliverystop ws " +
                        "            where ws.standarddeliveryline_id = sdl1.standarddeliveryline_id " +
                        "              and ws.tempstoprentforweek = 'Y' " +
                        "              and ws.temporarystopstartweek != 0 " +
                        "              and ((ws.temporarystopstartweek <= ws.temporarystopendweek and " +
                        "                   ? between ws.temporarystopstartweek and ws.temporarystopendweek) or " +
                        "                  (ws.temporarystopstartweek > ws.temporarystopendweek and " +
                        "                   (? >= ws.temporarystopstartweek or ? <= ws.temporarystopendweek)))) ";
                // With checkFixedQuantityForDate, delivery lines under a date-range stop covering
                // the bound date are excluded as well; this adds two date placeholders after the
                // eleven above.
                if(checkFixedQuantityForDate){
                    sqlColumns = sqlColumns + "and not exists (select 1 from temporarydeliverystop ws " +
                            "            where ws.standarddeliveryline_id = sdl1.standarddeliveryline_id " +
                            "              and ws.tempstoprentfordate = 'Y' " +
                            "              and ws.startdate <= ? " +
                            "              and ws.enddate >= ? ) ";
                }
                // Closes the sum sub-select and the CASE; the else branch yields NULL for rows
                // that do not qualify, which the reader stores as -999.
                sqlColumns = sqlColumns + " ) else null end P00";
            }
            // One date placeholder. With RELATEDLOANBILLING the database function
            // f_get_rqa_forRelLoanBilling replaces f_get_rqa; either result is read back as the
            // row's inventory in circulation.
            if(loadRentalQuantity && SHOW_RENTQTY){
                sqlColumns = sqlColumns + ( hasRelatedLoanBilling ? ", f_get_rqa_forRelLoanBilling(PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID, ?) FGETRQALOAN" : ", f_get_rqa(PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID, ?) FGETRQA");
            }

            // On-site inventory: for rows whose SOILCOUNTMETHOD is above 0, sums on-site
            // adjustment quantities up to the bound date across the plpc's delivery lines; other
            // rows get 0. Its one date placeholder follows the rental quantity one in the text.
            if(recordOnSiteInventory && SHOW_SITEINV){
                sqlColumns = sqlColumns +
                        "\n,  case \n           when PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD > 0 then \n" +
                        " " +
                        "           (select COALESCE(sum(OSIA.QUANTITY), 0) \n" +
                        "               from ONSITEINVENTORYADJUSTMENT OSIA, STANDARDDELIVERYLINE B \n              where OSIA.PRODUCTLISTPERDISTRIBPOINT_ID = \n                    B.PRODUCTLISTPERDISTRIBPOINT_ID \n                " +
                        "and B.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.productlistpercustomer_id " +
                        "and OSIA.INVENTORYDATE <= ? )" +
                        "\n           else \n            0 \n         end   FGETOSIA \n";

            }

            // With testInvoicePeriodClosed, the column is 'N' when the customer has a cutoff date
            // for this row's activity that is earlier than the plpc's DATEINACTIVE, and 'Y'
            // otherwise. Without it the column is the constant 'Y'. Either way exactly one column
            // is added, so the running index stays aligned.
            if(testInvoicePeriodClosed)
                sqlColumns = sqlColumns + ",CASE WHEN EXISTS " +
                        "    (SELECT CA.CUTOFFDATE " +
                        "           FROM CUSTOMERACTIVITIES CA" +
                        "          WHERE ACTIVITY.ACTIVITY_ID = CA.ACTIVITY_ID" +
                        "            AND CA.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID " +
                        "            AND CA.CUTOFFDATE IS NOT NULL" +
                        "            AND PRODUCTLISTPERCUSTOMER.DATEINACTIVE > CA.CUTOFFDATE) THEN" +
                        "    'N'" +
                        "   ELSE" +
                        "    'Y'" +
                        "  END  P01";
            else
                sqlColumns = sqlColumns + ", 'Y' P0 ";

            // From here on columns are read through a running index that starts after the optional
            // quantity columns, so these always-present columns have no fixed positions.
            sqlColumns = sqlColumns + ",PRODUCTLISTPERCUSTOMER.INVOICEFREQRELATEDRENTPRICE, PRODUCTLISTPERCUSTOMER.TOTALINCIRCULATION, PRODUCTLISTPERCUSTOMER.TOTALINCIRCULATIONCHARGED, PRODUCT.ACTIVE PACTIVE, FINISHINGMETHOD.ACTIVE FMACTIVE";
            //"Custom" fields
            sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.SALESEMPLOYEE2_ID, EMPLOYEE2.NAME EMPLNAME, PRODUCTLISTPERCUSTOMER.ALLOWRETURNTOSTOCK ";
            // Minimum and maximum quantity to deliver are added only when the MINMAXQTYTODELIVER
            // setting is exactly 1.
            if(minMaxQtyToDeliverSetting == 1)
                sqlColumns = sqlColumns + " , PRODUCTLISTPERCUSTOMER.MINQTYTODELIVER, PRODUCTLISTPERCUSTOMER.MAXQTYTODELIVER ";

            // Five columns: purchase order id, number and expiration date, then line id and line
            // number. The reader skips two or one of them respectively when an id is NULL.
            if(SHOW_CONTRACT_PO)
                sqlColumns = sqlColumns + " , PRODUCTLISTPERCUSTOMER.CONTRACTPURCHASEORDER_ID, CONTRACTPURCHASEORDER.PURCHASEORDERNUMBER, CONTRACTPURCHASEORDER.EXPIRATIONDATE CPOEXPDATE " +
                                          " , PRODUCTLISTPERCUSTOMER.CONTRACTPURCHASEORDERLINE_ID, CONTRACTPURCHASEORDERLINE.LINENUMBER ";

            //The default stockroom
            if(SHOW_STOCKROOM)
                sqlColumns = sqlColumns + " , PRODUCTLISTPERCUSTOMER.DEFAULTSTOCKROOM_ID, PRODUCTLISTPERCUSTOMER.FIXEDSTOCKROOM ";
            // Cost specification code and description come from the CCS join. Its id is not
            // selected, so the object built from them gets the ID -1.
            sqlColumns = sqlColumns + " , CCS.CODE CCSCODE, CCS.DESCRIPTION CCSDESC, PRODUCTLISTPERCUSTOMER.CHARGESERVICECOSTS, PRODUCTLISTPERCUSTOMER.CHARGESERVICECOSTSFOR, PRODUCTLISTPERCUSTOMER.CHARGEWASHESPACK ";
            // The three-argument description form receives the language ID as text and is not
            // among the nine bound language IDs. Product theoretical weight and weighing category
            // come from correlated sub-selects on PRODUCT.
            sqlColumns = sqlColumns + " , PRODUCTLISTPERCUSTOMER.SPECIFICWEIGHINGCATEGORY_ID, PRODUCTLISTPERCUSTOMER.COSTPRICEINCLWASHSALESPRICE, PRODUCTLISTPERCUSTOMER.COSTPRICEINCLRENTPRICE, PRODUCTLISTPERCUSTOMER.COSTPRICEINCLWEIGHTPRICE, PRODUCTLISTPERCUSTOMER.COSTPRICEINCLCOSTREPORTPRICE, "+
                    PersistenceDelegate.getCFsDescriptionSubSelect(
                    "PRODUCTLISTPERCUSTOMER.SPECIFICWEIGHINGCATEGORY_ID",
                    "weighingcategory",String.valueOf(languageID)) +" PLPCSPECIFICDESC," +
                    "(select wcl.code from weighingcategory_link wcl where " +
                    "wcl.weighingcategory_link_id=PRODUCTLISTPERCUSTOMER.SPECIFICWEIGHINGCATEGORY_ID) WCLCODE," +
                    "(select p.theoreticalweight from product p where p.product_id = PRODUCTLISTPERCUSTOMER.PRODUCT_ID) PTHEORETICALW," +
                    "(select p.weighingcategory_id from product p where p.product_id=PRODUCTLISTPERCUSTOMER.PRODUCT_ID) PWEIGHINGCAT";
            if(hasEdiFakt)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.NANNUMBER ";

            // Always selected and read back as the row's allow-sales value.
            sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.BM4ALLOWSALES ";
            // Two internal calculation percentages, read as doubles with -999 standing for NULL.
            if(hasInternalCalc)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.INTERNALCALCPERCENTAGELOG, PRODUCTLISTPERCUSTOMER.INTERNALCALCPERCENTAGECOG ";

            // Product Group info
            sqlColumns = sqlColumns + ", PRODUCTGROUP.PRODUCTGROUP_ID, PRODUCTGROUP.CODE PGCODE, "+
                    PersistenceDelegate.getCFsDescriptionSubSelect("PRODUCTGROUP.PRODUCTGROUP_ID", "PRODUCTGROUP",String.valueOf(languageID))
                    ;
            // Completes the product group description alias opened above and adds the activity id,
            // code and description, again with the language ID written in as text.
            sqlColumns = sqlColumns + " PGDESC , ACTIVITY.ACTIVITY_ID, ACTIVITY.CODE ACTCODE, "+
                    PersistenceDelegate.getCFsDescriptionSubSelect("ACTIVITY.ACTIVITY_ID", "ACTIVITY",String.valueOf(languageID))
                    +" ACTDESC";
            // Business Unit for rent billing

            sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID,"+
                    "            BU.CODE BUCODE,"+
                    "            BU.DESCRIPTION BUDESC ";
            // Sums non-sample rental quantity adjustments up to today for the row's distribution
            // point, leaving out origin 2, and defaults to 0. It refers to the PLPD alias, whose
            // join is added further down under the same condition.
            if((SHOW_MINTURNAROUNDVALUE || SHOW_WEEKLYCHARGE) && hasBM2Excess)
            {
                sqlColumns = sqlColumns +
                        " , nvl((select sum(rqa.quantity)\n" +
                        "  from rentalqtyadjustment rqa\n" +
                        " where rqa.adjustmentDate <= trunc(sysdate)\n" +
                        "   and rqa.origin <> 2 /*not Loan*/\n" +
                        "   and rqa.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id\n" +
                        "   and rqa.sampleitem = 'N'\n" +
                        "),0) actual_chargeable_circ_inv ";
            }
            // Two Y/N flags for modifying sales and rent, read back as booleans.
            if(SHOW_WEARERBUDGET && hasWearerGarmentsBudget)
            {
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.ALLOWMODIFICATIONSFORSALES, PRODUCTLISTPERCUSTOMER.ALLOWMODIFICATIONSFORRENT";
            }
            
            // Sixteen columns: budget usage, then id, code, description, start date and end date
            // for each of the general, rent and sales budget definitions.
            if(SHOW_TEXTILECONTROLLING && (hasTextileControlling || hasBudgetMGMInvoiceing || hasBudgetBI))
            {
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.BUDGETUSAGE, " +
                        "PRODUCTLISTPERCUSTOMER.CUSTOMERBUDGETDEFINITION_ID CBDID, " +
                        "CUSTOMERBUDGETDEFINITION.CODE CBDCODE, " +
                        "CUSTOMERBUDGETDEFINITION.DESCRIPTION CBDDESC, " +
                        "CUSTOMERBUDGETDEFINITION.STARTDATE CBDSTARTD, " +
                        "CUSTOMERBUDGETDEFINITION.ENDDATE CBDENDDATE , " +
                        "PRODUCTLISTPERCUSTOMER.RENTCUSTBUDGETDEFINITION_ID,  " +
                        "CUSTOMERBUDGETDEFINITIONRENT.CODE CBDR, " +
                        "CUSTOMERBUDGETDEFINITIONRENT.DESCRIPTION CBDRDESC,  " +
                        "CUSTOMERBUDGETDEFINITIONRENT.STARTDATE CBDRSTARTDATE, " +
                        "CUSTOMERBUDGETDEFINITIONRENT.ENDDATE CBDRENDDATE , " +
                        "PRODUCTLISTPERCUSTOMER.SALESCUSTBUDGETDEFINITION_ID,  " +
                        "CUSTOMERBUDGETDEFINITIONSALES.CODE CBDSCODE, " +
                        "CUSTOMERBUDGETDEFINITIONSALES.DESCRIPTION CBDSDESC,  " +
                        "CUSTOMERBUDGETDEFINITIONSALES.STARTDATE CBDSSTARTDATE, " +
                        "CUSTOMERBUDGETDEFINITIONSALES.ENDDATE CBDSENDDATE ";
            }

            // Read back as an integer self-payment value.
            if(SHOW_SELF_PAYMENT && hasSelfPayingClients){
               sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.SELFPAYMENT ";
            }

            // Commission payable flag and end date, read back in this order.
            if(hasCommission)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.COMMISSIONPAYABLE, PRODUCTLISTPERCUSTOMER.COMMISSIONENDDATE ";

            // Y/N flag read back as not charging outstanding loans.
            if(hasRelatedLoanBilling)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.NOTCHARGEOUTSTANDINGLOANS ";

            // Always present; read back as a float.
            sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.SRCPERCENTAGEBILLEDQTY ";

            // Default supplier id, whose non-NULL values each trigger a supplier load.
            if(settingDEFINEDEFAULTSUPPLIERPLPC == 1)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.DEFAULTSUPPLIER_ID ";

            if(settingPLPCRESETRVONREISSUE == 1)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.RESETRVUPONREISSUE ";

            if(settingPLPCDETERMINEENDRENTDATE == 1)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.ENDRENTDATEMETHOD ";

            // Seasonal rent column, read back as an integer.
            if (SHOW_SEASONAL_RENT)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.SEASONALRENT ";
            
            // Three always-present columns read back in this order: FOC rent on invoice flag,
            // prewash value and GD import flag.
            sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.SHOWFOCRENTONINVOICE, " +
                " PRODUCTLISTPERCUSTOMER.ALLOWPREWASH, PRODUCTLISTPERCUSTOMER.GDIMPORTRELEVANT ";

            // One Y/N column read back as a boolean.
            if(hasMinResidualValueAmount)
                sqlColumns = sqlColumns + ", PRODUCTLISTPERCUSTOMER.MINRESIDUALVALUEAMOUNT ";

            // Contract coefficient of the customer of each plpc
            sqlColumns = sqlColumns + ", (select CC.CONTRACTCOEFFICIENT from CUSTOMER CC where CC.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID) COEFF ";
            // Contract code linked to the plpc through CONTRACTPRODUCTPLPC. This column, and COEFF
            // before it, are consumed only when prices are loaded and skipped otherwise.
            if(hasContractManagement){
                sqlColumns = sqlColumns + ", (select CT.CODE\n" +
                        "  from CONTRACT CT, CONTRACTPRODUCT CP, CONTRACTPRODUCTPLPC CPLPC\n" +
                        " where CT.CONTRACT_ID = CP.CONTRACT_ID\n" +
                        "   and CP.CONTRACTPRODUCT_ID = CPLPC.CONTRACTPRODUCT_ID\n" +
                        "   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID) CONTRACTNO ";

            }
            // The last columns before the optional BRANDLESS; RECORDPASSIVESTOCK is used only as
            // one condition for charge rent on stock.
            sqlColumns = sqlColumns + ",PRODUCT.RECORDPASSIVESTOCK, PRODUCTLISTPERCUSTOMER.CHARGERENTONSTOCK ";

            // Contract brandless
            if(hasContractManagementBrand) {
                // Comes from the CONTRACTPRODUCTMISCELLANEOUS join added in the from clause under
                // the same module check.
                sqlColumns = sqlColumns + " ,CONTRACTPRODUCTMISCELLANEOUS.BRANDLESS ";
            }

            // Left joins keep plpc rows whose optional references are NULL. Joins of hidden groups
            // are omitted, which is why hidden helpers emit literals instead of columns of those
            // tables. Tables in the trailing comma list are inner-joined through predicates in
            // sqlWhere. The delivery line and distribution point joins come in when any quantity
            // or BM2 column needs them. 'distinct' collapses rows that come out identical.
            String sqlFromWhere =
                    " from PRODUCTLISTPERCUSTOMER " +
                            " left outer join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID " +
                            " left outer join TREATMENTCHECKSCHEME TCS on TCS.TREATMENTCHECKSCHEME_ID = PRODUCTLISTPERCUSTOMER.TREATMENTCHECKSCHEME_ID " +
                            " left outer join LABELLAYOUT LL on LL.LABELLAYOUT_ID = PRODUCTLISTPERCUSTOMER.DELIVERYLABELLAYOUT_ID "+
                            (!SHOW_GAINREASON ? "" :" "+"  left outer join GAINLOSTREASON GR on PRODUCTLISTPERCUSTOMER.GAINREASON_ID = GR.GAINLOSTREASON_ID ")+
                            (!SHOW_LOSTREASON ? "" :" "+"  left outer join GAINLOSTREASON LR on PRODUCTLISTPERCUSTOMER.LOSTREASON_ID = LR.GAINLOSTREASON_ID ")+
                            " "+
                            "                    "+
                            " left outer join COMPETITOR GC on PRODUCTLISTPERCUSTOMER.GAINCOMPETITOR_ID = GC.COMPETITOR_ID "+
                            " "+
                            " left outer join COMPETITOR LC on PRODUCTLISTPERCUSTOMER.LOSTCOMPETITOR_ID = LC.COMPETITOR_ID "+
                            (!SHOW_EMBLEMTEMP ? "" :" "+"  left outer join EMBLEMTEMPLATE on PRODUCTLISTPERCUSTOMER.EMBLEMTEMPLATE_ID = EMBLEMTEMPLATE.EMBLEMTEMPLATE_ID ")+
                            (!SHOW_WASHPROCESSES ? "" :" "+"  left outer join WASHINGPROCESS on PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID = WASHINGPROCESS.WASHINGPROCESS_ID ")+
                            (!SHOW_TEXTILECONTROLLING ? "" :" "+" left outer join CUSTOMERBUDGETDEFINITION on PRODUCTLISTPERCUSTOMER.CUSTOMERBUDGETDEFINITION_ID = CUSTOMERBUDGETDEFINITION.CUSTOMERBUDGETDEFINITION_ID "+
                            "  left outer join CUSTOMERBUDGETDEFINITION CUSTOMERBUDGETDEFINITIONRENT on PRODUCTLISTPERCUSTOMER.RENTCUSTBUDGETDEFINITION_ID = CUSTOMERBUDGETDEFINITIONRENT.CUSTOMERBUDGETDEFINITION_ID  " +
                            "left outer join CUSTOMERBUDGETDEFINITION CUSTOMERBUDGETDEFINITIONSALES on PRODUCTLISTPERCUSTOMER.SALESCUSTBUDGETDEFINITION_ID = CUSTOMERBUDGETDEFINITIONSALES.CUSTOMERBUDGETDEFINITION_ID " )+
                            " "+
                            "                     left outer join SEASONTYPE on PRODUCTLISTPERCUSTOMER.SEASONTYPE_ID = SEASONTYPE.SEASONTYPE_ID "+
                            " "+
                            "                     left outer join FINISHINGCODE on PRODUCTLISTPERCUSTOMER.FINISHINGCODE_ID = FINISHINGCODE.FINISHINGCODE_ID "+
                            " "+
                            "                     left outer join EMPLOYEE EMPLOYEE2 on PRODUCTLISTPERCUSTOMER.SALESEMPLOYEE2_ID = EMPLOYEE2.EMPLOYEE_ID "+
                            (!SHOW_SALES ? "" :" "+" "+"    left outer join EMPLOYEE on PRODUCTLISTPERCUSTOMER.SALESEMPLOYEE_ID = EMPLOYEE.EMPLOYEE_ID ")+
                            (!SHOW_REZVALUESCHEME ? "" :" "+" left outer join RESIDUALVALUESCHEME on PRODUCTLISTPERCUSTOMER.RESIDUALVALUESCHEME_ID = RESIDUALVALUESCHEME.RESIDUALVALUESCHEME_ID "+" ")+
                            " LEFT OUTER JOIN CUSTOMERCOSTSPECIFICATION CCS ON CCS.CUSTOMERCOSTSPECIFICATION_ID = PRODUCTLISTPERCUSTOMER.CUSTOMERCOSTSPECIFICATION_ID "+
                            ( SHOW_CONTRACT_PO ? " left outer join CONTRACTPURCHASEORDER on CONTRACTPURCHASEORDER.CONTRACTPURCHASEORDER_ID = PRODUCTLISTPERCUSTOMER.CONTRACTPURCHASEORDER_ID " +
                                                " left outer join CONTRACTPURCHASEORDERLINE on CONTRACTPURCHASEORDERLINE.CONTRACTPURCHASEORDERLINE_ID = PRODUCTLISTPERCUSTOMER.CONTRACTPURCHASEORDERLINE_ID " : "") +

                            // Contract brandless
                            (hasContractManagementBrand ? "left outer join CONTRACTPRODUCTPLPC                      " +
                            "on CONTRACTPRODUCTPLPC.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID                   " +
                            "left outer join CONTRACTPRODUCTMISCELLANEOUS                   \t  " +
                            "on CONTRACTPRODUCTMISCELLANEOUS.CONTRACTPRODUCT_ID = CONTRACTPRODUCTPLPC.CONTRACTPRODUCT_ID " : "") +
                            ( (loadRentalQuantity && SHOW_RENTQTY) || (recordOnSiteInventory && SHOW_SITEINV) ||(loadFixedQuantity && SHOW_LOADFIXQTY) || ( (SHOW_MINTURNAROUNDVALUE || SHOW_WEEKLYCHARGE) && hasBM2Excess) ?
                                    " left outer join STANDARDDELIVERYLINE SDL on SDL.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID\n left outer join PRODUCTLISTPERDISTRIBPOINT PLPD\n    on SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID" : "")
                            +
                            ", PRODUCT, FINISHINGMETHOD, SIZEDEFINITION  "+
                            (SHOW_CUSTOMER ? " , CUSTOMER, CURRENCY " : "")+
                            (!SHOW_COLOR ? "" : ", COLOR ")+
                            ", PRODUCTGROUP, ACTIVITY";

            // The customer id placeholder sits at the start of sqlWhere, which follows the generic
            // where clause in the text, so it is bound after the generic condition values.
            String sqlWhere = customerID > 0 ? " PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = "+"?"+" and " : " ";
            // Inner-join predicates for the comma-listed tables. The CUSTOMER and CURRENCY
            // predicates appear only with SHOW_CUSTOMER, and the COLOR one only with SHOW_COLOR,
            // matching the from list.
            sqlWhere = sqlWhere + (SHOW_CUSTOMER ? "PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and CUSTOMER.CURRENCY_ID = CURRENCY.CURRENCY_ID and " :"")+
                    "PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID and "+
                    "PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = FINISHINGMETHOD.FINISHINGMETHOD_ID and "+
                    "PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID   "+
                    (!SHOW_COLOR ? "" : " AND PRODUCT.COLOR_ID = COLOR.COLOR_ID ");

            //Product Group
            if(sc.getConditionForField("productGroupMIN") != null && sc.getConditionForField("productGroupMAX") != null){
                String minProductGroupCode, maxProductGroupCode;

                // Both range conditions must be present for this block to handle them. The values
                // are written in as quoted literals rather than bound, so they add no placeholder.
                // The bounds are inclusive and compared as text.
                minProductGroupCode = (String)sc.getConditionForField("productGroupMIN").value;
                maxProductGroupCode = (String)sc.getConditionForField("productGroupMAX").value;
                sqlWhere = sqlWhere.concat(" and exists(select pg.code from productgroup pg " +
                        " where pg.productgroup_id = PRODUCT.productgroup_id " +
                        " and pg.code >= '" + escapeSqlLiteral(minProductGroupCode) +"' and pg.code <= '"+escapeSqlLiteral(maxProductGroupCode)+"')");
                // Removed so that getSQLWhere and doBindVariables do not process these fields a
                // second time.
                sc.removeCondition(sc.getConditionForField("productGroupMIN"));
                sc.removeCondition(sc.getConditionForField("productGroupMAX"));
            }
            if(sc.getConditionForField("productGroupCode") != null){
                String productGroupCode;

                // Exact product group code, written into the SQL the same way as the range and
                // removed afterwards.
                productGroupCode = (String)sc.getConditionForField("productGroupCode").value;
                sqlWhere = sqlWhere.concat(" and exists(select pg.code from productgroup pg " +
                        " where pg.productgroup_id = PRODUCT.productgroup_id " +
                        " and pg.code = '" + escapeSqlLiteral(productGroupCode) +"' )");
                sc.removeCondition(sc.getConditionForField("productGroupCode"));
            }


            /*****************************************
             ** 									**
             **	[begin] Database customer part     **
             ** 									**
             *****************************************/

            if(sc.getConditionForField("customerDefaultBusinessUnitID") != null)
            {
                // The business unit id is written into the SQL as a number, not bound. The
                // condition is removed even when its value is null, in which case no predicate is
                // added.
                Long buID = (Long)sc.getConditionForField("customerDefaultBusinessUnitID").value;
                if(buID != null)
                {
                    sqlWhere = sqlWhere.concat(" AND CUSTOMER.DEFAULTBUSINESSUNIT_ID = "+buID.longValue()+" ");
                }
                sc.removeCondition(sc.getConditionForField("customerDefaultBusinessUnitID"));
            }

            // -1 marks an absent invoice or process business unit filter; any other value,
            // including 0, is treated as given.
            long invBUID = -1;
            long procBUID = -1;
            SelectionCriteria.ConditionObject cond = null;

            cond = sc.getConditionForField("INV_BU");
            if(cond != null){
                // The condition value must be a Long, since it is cast and unboxed directly.
                invBUID = ((Long)cond.value).longValue();
                sc.removeCondition(cond);
            }

            cond = sc.getConditionForField("PROC_BU");
            if(cond != null){
                procBUID = ((Long)cond.value).longValue();
                sc.removeCondition(cond);
            }

            // With both filters the predicates are joined by OR inside the sub-select, as in
            // 'CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?', so a customer
            // matches if either fits. The placeholders are bound invoice first, then process.
            if(invBUID != -1 || procBUID != -1)
            {
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.CUSTOMER_ID IN(SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE ");
                if(invBUID != -1)
                {
                    sqlWhere = sqlWhere.concat("CA.INVOICEBUSINESSUNIT_ID = ?"+ ((procBUID != -1) ? " OR " : ""));
                }
                if(procBUID != -1)
                {
                    sqlWhere = sqlWhere.concat("CA.PROCESSBUSINESSUNIT_ID = ?");
                }
                sqlWhere = sqlWhere.concat(" )");
            }

            // Every customer filter's value is kept in marker order and bound in that same
            // order.
            ArrayList<String> customerStr = new ArrayList<String>();
            cond = sc.getConditionForField("searchName");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND UPPER(CUSTOMER.SEARCHNAME) "+getRelationalOperator(cond.relOperator) + " ? ");
                sc.removeCondition(cond);
            }

            cond = sc.getConditionForField("customerNumber");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND UPPER(CUSTOMER.CUSTOMERNUMBER) "+getRelationalOperator(cond.relOperator) + " ? ");
                sc.removeCondition(cond);
            }
            // The three zip code filters look in the mail, visit and invoice address respectively;
            // the City filter further down also uses the visit address.
            cond = sc.getConditionForField("PostalZipCode");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.MAILADDRESS_ID IN (SELECT A.ADDRESS_ID FROM ADDRESS A WHERE UPPER(A.ZIPCODE) " +
                        "" +getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("DeliveryZipCode");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.VISITADDRESS_ID IN (SELECT A.ADDRESS_ID FROM ADDRESS A WHERE UPPER(A.ZIPCODE) " +
                        "" +getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("InvoicingZipCode");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.INVOICEADDRESS_ID IN (SELECT A.ADDRESS_ID FROM ADDRESS A WHERE UPPER(A.ZIPCODE) " +
                        "" +getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("City");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.VISITADDRESS_ID IN (SELECT A.ADDRESS_ID FROM ADDRESS A WHERE UPPER(A.CITY) " +
                        "" +getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            // Bill-to and master account filters match on the customer number of the referenced
            // customer, not on that of the plpc's own customer.
            cond = sc.getConditionForField("BillToCustomerNumber");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.DEBTOR_ID IN (SELECT CCCC.CUSTOMER_ID from CUSTOMER CCCC where " +
                        "UPPER(CCCC.CUSTOMERNUMBER) "+getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("MasterAccountNumber");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.MASTERACCOUNT_ID IN (SELECT CCCC.CUSTOMER_ID from CUSTOMER CCCC where " +
                        "UPPER(CCCC.CUSTOMERNUMBER) "+getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            // Chain, national account and ranking filters match on the chain code, national
            // account name and ranking text through sub-selects.
            cond = sc.getConditionForField("Chain");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.CHAIN_ID IN (SELECT CCCC.CHAIN_ID from CHAIN CCCC where UPPER(CCCC.CODE) " +
                        "" +getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("NationalAccount");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.NATIONALACCOUNT_ID IN (SELECT NA.NATIONALACCOUNT_ID from NATIONALACCOUNT NA " +
                        "where UPPER(NA.NAME) " +getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            cond = sc.getConditionForField("Ranking");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.CUSTOMERRANKING_ID IN (SELECT CR.CUSTOMERRANKING_ID from CUSTOMERRANKING CR " +
                        "where UPPER(CR.RANKING) " +getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }
            // SalesArea
            cond = sc.getConditionForField("SalesArea");
            if(cond != null)
            {
                customerStr.add(getBinding(cond.value, cond.relOperator));
                // The sales area description is matched in the session language, whose id is
                // written into the SQL as a number rather than bound.
                sqlWhere = sqlWhere.concat(" AND CUSTOMER.SALESAREA_ID IN (SELECT SAD.SALESAREA_ID FROM SALESAREA_DESC SAD " +
                                                        "\t WHERE SAD.LANGUAGE_ID = "+session.getCurrentLanguage().getID()+"" +
                                                        "\t\t AND UPPER(SAD.DESCRIPTION) "+getRelationalOperator(cond.relOperator) + " ? )");
                sc.removeCondition(cond);
            }

            /*****************************************
             ** 									**
             **	Database customer part [end]       **
             ** 									**
             *****************************************/

            //handle the only active clause when given...
            if (onlyActive)
            {
                // Bound last among the where-clause values, with the currentDateParam argument
                // rather than the system date.
                sqlWhere = sqlWhere.concat(" and ? between PRODUCTLISTPERCUSTOMER.DATEACTIVE and PRODUCTLISTPERCUSTOMER.DATEINACTIVE ");
            }
            //Only active customers when requested
            if(sc.getConditionForField("onlyactivecustomers") != null){
                // Needs the CUSTOMER join, which is present because this condition is one of those
                // that set SHOW_CUSTOMER.
                sqlWhere = sqlWhere + " and CUSTOMER.ACTIVE = 'Y' ";
                sc.removeCondition(sc.getConditionForField("onlyactivecustomers"));
            }

            // Join Activity and Product Group
            sqlWhere += "AND PRODUCT.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID AND PRODUCTGROUP.ACTIVITY_ID = ACTIVITY.ACTIVITY_ID ";

            // Runs only after every condition handled above has been removed, so the generic
            // builder gets just the remaining ones. Its clause comes before sqlWhere in the text,
            // so its values are bound first.
            String wCl = pdProductListPerCustomer.getSQLWhere(sc);



            if (wCl!= null) sqlFromWhere = sqlFromWhere + " where " + wCl + " and " + sqlWhere;
            else sqlFromWhere = sqlFromWhere + " where " + sqlWhere;

            // Without a single customer, rows are ordered by customer. This keeps each customer's
            // rows together, so the price list cache in the loop reloads once per customer.
            if(customerID <= 0)
                sqlFromWhere = sqlFromWhere + " order by PRODUCTLISTPERCUSTOMER.CUSTOMER_ID ";
            else
                sqlFromWhere = sqlFromWhere + " order by PRODUCT.CODE, SIZEDEFINITION.CODE, FINISHINGMETHOD.CODE ";


            String sqlStatement = "select " + sqlColumns + sqlFromWhere;

            // The text actually executed comes from prepareDynamicSql, which receives the pieces,
            // the key column and the assembled statement; doBindRowLoadVariables binds its further
            // values after all others.
            String sqlToEx = pdProductListPerCustomer.getPersistenceDelegate().prepareDynamicSql(sc,sqlFromWhere,sqlColumns,"PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID",pdProductListPerCustomer,sqlStatement);



            //Prepare the statement...
            stmt = con.prepareStatement(sqlToEx);


            // Holds the index of the last bound placeholder; each bind below increments it first.
            int numberOfConditions=0;

            // Column placeholders are bound only for a row select; for a count select binding
            // starts with the generic condition values.
            if (!PersistenceDelegate.isCountSelect(sc)) {
                // Nine language-ID placeholders come from the two-argument description
                // sub-selects: product, finishing method, size definition, gain reason, lost
                // reason, residual value scheme, wash process, season type and colour. Example:
                // with gain reason and colour hidden, nrOfConditionDecrease is 2, the language IDs
                // go to placeholders 1 to 7 and the conversion status to 8.
                numberOfConditions=9;

                //Bind the languageID's since the description sub select requires
                //such environement...
                numberOfConditions -=nrOfConditionDecrease;
                for(int i = 1; i<=numberOfConditions;i++){
                    stmt.setLong(i, languageID);
                } //Binding of the product conversion status
                // The product conversion status, bound as 1, follows the language IDs because its
                // sub-select is the last column of the fixed list.
                numberOfConditions++;
                stmt.setInt(numberOfConditions, 1);

                // The quantity sub-selects use today's system date, not the currentDateParam
                // argument.
                Date currentDate = new Date(System.currentTimeMillis());
                //Bind the current date in case we load a fixed rent quantity


                if(loadFixedQuantity && SHOW_LOADFIXQTY){


                    // Binds follow the text: date, week, then three values each for the start and
                    // end of a year-week stop, then three for the week-only stop. A week-only stop
                    // whose start exceeds its end wraps over the year end: start 50 and end 3
                    // match weeks from 50 upward and weeks 1 to 3.
                    int currentYear = ABSUtil.getYearNumberOfWeek(currentDate);
                    int currentWeek = ABSUtil.getWeekNumber(currentDate);

                    numberOfConditions++;
                    stmt.setDate(numberOfConditions, currentDate);

                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentWeek);

                    // Example year-week stop from week 50 of one year to week 3 of the next,
                    // evaluated in week 2 of the next year: the start test passes because the year
                    // is greater than the start year, and the end test because the year equals the
                    // end year and 2 <= 3.
                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentYear);
                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentWeek);
                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentYear);
                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentYear);

                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentWeek);
                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentYear);

                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentWeek);
                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentWeek);
                    numberOfConditions++;
                    stmt.setInt(numberOfConditions, currentWeek);

                    // The two date-stop placeholders, both bound with today's date.
                    if(checkFixedQuantityForDate){
                        numberOfConditions++;
                        stmt.setDate(numberOfConditions, currentDate);
                        numberOfConditions++;
                        stmt.setDate(numberOfConditions, currentDate);
                    }

                }


                // One date each for the rental and on-site sub-selects, in the order they appear
                // in the column list.
                if(loadRentalQuantity && SHOW_RENTQTY){
                    numberOfConditions++;
                    stmt.setDate(numberOfConditions, currentDate);
                }

                if(SHOW_SITEINV && recordOnSiteInventory){
                    numberOfConditions++;
                    stmt.setDate(numberOfConditions, currentDate);
                }

            }
            //end bind date results
            int noOfConditions = 0;
            // Counts the generic condition values so the running index can jump past them after
            // doBindVariables has bound them.
            if (sc.getConditions()!= null){

                //count the conditions that are bound as variables
                it = sc.getConditions().iterator();

                while (it.hasNext())
                {
                    co = (SelectionCriteria.ConditionObject) it.next();

                    // Operator codes 13 and 14 are left out of the count, since only conditions
                    // bound as variables are counted.
                    if (co.relOperator == 13
                            || co.relOperator == 14) {
                        continue;
                    }
                    else{
                        noOfConditions++;
                    }
                }

            }

            // Generic values are bound only when getSQLWhere produced a clause.
            if(wCl != null)
            {
                co = sc.getConditionForField("ALLOWSALES");

                if(co != null)
                {
                    // ALLOWSALES arrives as Y or N text but is bound as 1 or 0; the condition
                    // object inside the caller's sc is changed in place.
                    if(((String)co.value).equals("Y")){
                        co.value = 1;
                    }else{
                        co.value = 0;
                    }
                }

                // Binding starts right after the column placeholders. Example: nine language IDs
                // plus the status make 10, so the first generic value goes to 11, and with two
                // counted conditions the customer id then goes to 13.
                pdProductListPerCustomer.doBindVariables(numberOfConditions + 1, stmt, sc);
                numberOfConditions += noOfConditions;
            }

            // The remaining binds follow the placeholder order in sqlWhere: customer id, invoice
            // and process business units, customer filter strings, then the only-active date.
            if (customerID > 0)
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, customerID);
            }

            if(invBUID != -1)
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, invBUID);
            }
            if (procBUID != -1)
            {
                numberOfConditions++;
                stmt.setLong(numberOfConditions, procBUID);
            }

            for (int i = 0; i < customerStr.size(); i++)
            {
                numberOfConditions++;
                stmt.setString(numberOfConditions, customerStr.get(i));
            }

            if (onlyActive)
            {
                numberOfConditions++;
                stmt.setDate(numberOfConditions, currentDateParam);
            }

            //bind the row load variables
            PersistenceDelegate.doBindRowLoadVariables(stmt, sc);

            //Execute the statement...
            rs = stmt.executeQuery();

            //Create the array that will hold the result
            resultArrayList = new ArrayList();
            // These objects exist only when prices are loaded; later a non-null prod signals that
            // the product weight columns are read.
            Product prod = null;
            SizeDefinition sizeDef = null;
            FinishingMethod finMethod = null;

            if(loadPrices){
                prod = new Product();
                sizeDef = new SizeDefinition();
                finMethod = new FinishingMethod();
            }

            // A new Product, SizeDefinition and FinishingMethod are created for every row, and a
            // new Customer for every change of customer, so each plpc keeps its own IDs.
            if(loadPrices && (cust == null)) cust = new Customer();

            ProductListPerCustomer plpc = null;

            //Return the count of rows when required...
            if (PersistenceDelegate.isCountSelect(sc) && rs.next()) {
                // For a count select, the single value in column 1 is returned as a Long. If there
                // is no row, execution falls through to the empty row loop and an empty list is
                // returned.
                resultArrayList.add(rs.getLong(1));
                return resultArrayList;
            }


            // Columns 1 to 28 and a set of fixed positions between 62 and 104 feed the
            // constructor, and Y/N text columns become booleans by comparison with 'Y'. The
            // customer passed in is the customerID argument, which is 0 or less when several
            // customers are listed. The row's own customer is read from column 72 further down.
            while (rs.next()){
                //Load the plpc basic properties...
                plpc = new ProductListPerCustomer(rs.getLong(1), customerID, rs.getDate(2), rs.getDate(3), rs.getString(4).equals("Y"), rs.getDouble(5),rs.getString(6).equals("Y"),
                        rs.getString(7).equals("Y"),rs.getString(8).equals("Y"),rs.getInt(9),rs.getInt(10),rs.getInt(11),rs.getInt(12),rs.getString(13).equals("Y"),rs.getFloat(14),

                        rs.getFloat(15), rs.getInt(16),rs.getInt(17),rs.getString(18).equals("Y"),

                        rs.getString(19).equals("Y"), rs.getDouble(20), rs.getInt(21),rs.getInt(22),rs.getString(23),rs.getString(24),rs.getInt(25),rs.getInt(26), rs.getString(62).equals("Y"),

                        rs.getString(63).equals("Y"), rs.getString(64).equals("Y"), rs.getInt(71), rs.getInt(88), rs.getString(89).equals("Y"), rs.getInt(90), rs.getInt(91), rs.getString(92).equals("Y"),rs.getString(93), rs.getDouble(94),

                        rs.getString(96).equals("Y"), rs.getString(97), rs.getInt(98),  rs.getString(99),  rs.getString(100).equals("Y"), rs.getString(101).equals("Y"), rs.getString(102).equals("Y"), rs.getInt(103), rs.getInt(104),rs.getLong(27),rs.getTimestamp(28));


                //fill the Product DTO object
                if(SHOW_PRODUCT || loadPrices) {
                    // Product id, code and description at 29 to 31; type of merchandise, pack and
                    // model at 54 to 56. Loading prices forces the product, finishing method and
                    // size DTOs to be built, because the price block reads their ids.
                    plpc.setDTOProduct(new DTOProduct(rs.getLong(29), rs.getString(30), new DescriptionObject('X', session.getCurrentLanguage(), rs.getString(31)),
                            rs.getInt(54), rs.getString(55).equals("Y"), rs.getString(56).equals("Y")));

                }
                //fill the Finishing method DTO object

                if(SHOW_FINMETHOD || loadPrices){
                    plpc.setDTOFinMethod(new DTOFinishingMethodCodeDesc(rs.getLong(32), rs.getString(33), new DescriptionObject
                            ('X', session.getCurrentLanguage(), rs.getString(34)), rs.getString(35)));
                }
                //fill the Size definition DTO object
                if(SHOW_SIZEDEF || loadPrices){
                    plpc.setDTOSizeDefinition(new DTOCodeDesc(rs.getLong(36), rs.getString(37), new DescriptionObject
                            ('X', session.getCurrentLanguage(), rs.getString(38))));
                }
                //fill the Gain Reason object
                if(SHOW_GAINREASON){
                    // Reason and competitor groups share one pattern: getLong returns 0 for SQL
                    // NULL, so wasNull decides between setting null and building the object.
                    long id = rs.getLong(39);
                    if(rs.wasNull()){
                        plpc.setGainReason(null);
                    }else{
                        plpc.setGainReason(new GainLostReason(id, rs.getString(40), new
                                DescriptionObject('X', session.getCurrentLanguage(), rs.getString(41))));
                    }
                }
                //fill the Lost Reason object
                if(SHOW_LOSTREASON) {
                    long id = rs.getLong(42);
                    if(rs.wasNull()){
                        plpc.setLostReason(null);
                    }else{
                        plpc.setLostReason(new GainLostReason(id, rs.getString(43), new
                                DescriptionObject('X', session.getCurrentLanguage(), rs.getString(44))));
                    }
                }

                //fill the Gained From object
                if(SHOW_GAINFROM){
                    // Competitor columns 45 to 50 are selected in every case; only these flags
                    // decide whether they are read.
                    long id = rs.getLong(45);
                    if(rs.wasNull()){
                        plpc.setGainedFrom(null);
                    }else{
                        plpc.setGainedFrom(new Competitor(id, rs.getString(46), rs.getString(47)));
                    }
                }
                //fill the Lost To object
                if(SHOW_LOSTTO){
                    long id = rs.getLong(48);
                    if(rs.wasNull()){
                        plpc.setLostTo(null);
                    }else{
                        plpc.setLostTo(new Competitor(id, rs.getString(49), rs.getString(50)));
                    }
                }
                //Residual Value
                if(SHOW_REZVALUESCHEME){
                    long id = rs.getLong(51);
                    if(rs.wasNull()){
                        plpc.setDTOResidualValueScheme(null);
                    }else{
                        plpc.setDTOResidualValueScheme(new DTOCodeDesc(id, rs.getString(52), new DescriptionObject
                                ('X', session.getCurrentLanguage(), rs.getString(53))));
                    }
                }

                //InventoryBillingType
                plpc.setInventoryBillingType(rs.getInt(58));


                //Emblem Template
                if(SHOW_EMBLEMTEMP){
                    long id = rs.getLong(59);
                    if(rs.wasNull()){
                        plpc.setDTOEmblemTemplate(null);
                    }else{
                        plpc.setDTOEmblemTemplate(new DTOCodeDesc(id, rs.getString(60), rs.getString(61)));
                    }
                }

                //Wash Processes
                if(SHOW_WASHPROCESSES){
                    long id = rs.getLong(65);
                    if(rs.wasNull()){
                        plpc.setWashProcess(null);
                    }else{
                        plpc.setWashProcess(new WashingProcess(id, rs.getString(66), new DescriptionObject
                                ('X', session.getCurrentLanguage(), rs.getString(67))));
                    }
                }

                //Season Type
                long id = rs.getLong(68);
                // Season type is read for every row, since its columns and join are always
                // present.
                if(rs.wasNull()){
                    plpc.setSeasonType(null);
                }else{
                    plpc.setSeasonType(new SeasonType(id, rs.getString(69), new DescriptionObject('X',
                            session.getCurrentLanguage(), rs.getString(70))));
                }

                //Fill the pricelists
                cust_id = rs.getLong(72);

                //when changing customer, we must load the corresponding pricelists and discounts
                //this in case we load prices obviously
                if ((prevCustomerID != cust_id) && (loadPrices))
                {
                    // A new Customer per change of customer, so earlier rows keep the object they
                    // were given; price and discount lists are refreshed for the same currDate.
                    cust = new Customer(cust_id);
                    allPricelists = pdProductListPerCustomer.getAllPricelists(cust, currDate);
                    allDiscountlists = pdProductListPerCustomer.getAllDiscountlists(cust, currDate);
                    prevCustomerID = cust_id;
                }



                //Load the customer dependent properties
                if(SHOW_CUSTOMER){
                    // Customer number and name at 73 and 74, currency id, code and decimals at 75
                    // to 77; when SHOW_CUSTOMER is false these positions hold literals and are not
                    // read.
                    plpc.setDTOCustomer(new DTOCustomer(cust_id, rs.getLong(73), rs.getString(74), new Currency(rs.getLong(75), rs.getString(76), 0, rs.getInt(77))));
                }

                //Straight even exchange
                plpc.setStraightEvenExchange("Y".equals(rs.getString(78)));

                //EANNumber
                plpc.setEANNumber(rs.getLong(79));

                // -999 marks a missing EAN number, since getLong reports NULL as 0.
                if(rs.wasNull()){
                    plpc.setEANNumber(-999L);
                }

                //Finishing code DTO
                long id79 = rs.getLong(80);
                if(rs.wasNull()){
                    plpc.setFinishingCode(null);
                }
                else{
                    plpc.setFinishingCode(new FinishingCode(id79, rs.getString(81)));
                }
                //Load the color (product)
                if(SHOW_PRODUCT && SHOW_COLOR){
                    // The SHOW_PRODUCT check ensures getDTOProduct is not null here.
                    plpc.getDTOProduct().setDTOColor(new DTOCodeDesc(rs.getLong(82), rs.getString(83),new DescriptionObject
                            ('X', session.getCurrentLanguage(), rs.getString(84))));
                }

                //Load the sales person
                if(SHOW_SALES){
                    // Sales person id, number and name at positions 85 to 87.
                    long id84 = rs.getLong(85);
                    if(rs.wasNull()){
                        plpc.setDTOSalesPerson(null);
                    }else{
                        plpc.setDTOSalesPerson(new DTONumber(id84, rs.getLong(86), rs.getString(87)));
                    }
                }

                //Load the specificFillPercentage)
                int specificFillPercentage = rs.getInt(105);
                // A NULL fill percentage is kept as null, distinct from 0.
                if (rs.wasNull()) {
                    plpc.setSpecificFillPercentage(null);
                } else {
                    plpc.setSpecificFillPercentage(Integer.valueOf(specificFillPercentage));
                }
                //Load the imageCare
                plpc.setImageCare(rs.getInt(106));

                //Load the chargeRentNoReturnPoolAfterWeeks
                plpc.setChargeRentNoReturnPoolAfterWeeks(rs.getInt(107));
                
                // From here columns are read through a running index starting after position 107.
                // Every branch that skips an object must still advance the index by that object's
                // column count, or all later reads shift.
                int index = 107;

                // Load the TREATMENTCHECKSCHEME
                long theID = rs.getLong(++index);
                if (rs.wasNull()) {
                    plpc.setTreatmentCheckScheme(null);
                    // Skips the code and description columns of a missing treatment check scheme.
                    index += 2;
                } else {
                    TreatmentCheckScheme tcs = new TreatmentCheckScheme(theID);
                    tcs.setCode(rs.getString(++index));
                    tcs.setDescription(rs.getString(++index));
                    plpc.setTreatmentCheckScheme(tcs);
                }

                //Load the budgetrelevant
                plpc.setBudgetRelevant("Y".equals(rs.getString(++index)));
                //Load the clientfilterstandard
                plpc.setClientFilterStandardProductFm(rs.getInt(++index));

                // Delivery label layout
                theID = rs.getLong(++index);
                if (rs.wasNull()) {
                    plpc.setDeliveryLabelLayout(null);
                    // Skips the code and description columns of a missing label layout.
                    index += 2;
                } else {
                    LabelLayout ll = new LabelLayout(theID);
                    ll.setCode(rs.getString(++index));
                    ll.setDescription(rs.getString(++index));
                    plpc.setDeliveryLabelLayout(ll);
                }

                // Column 116: the smallest product conversion id that has this plpc as source and
                // the bound status; NULL means there is none.
                theID = rs.getLong(++index);
                if(!rs.wasNull())
                {
                    ProductConversion pc = new ProductConversion(theID);
                    plpc.setProductConversion(pc);
                    // The map is cleared first, so it only ever holds this row's conversion and
                    // both loads work on one conversion at a time.
                    allProdConversions.clear();
                    allProdConversions.put(pc.getID(), pc);

                    if(allProdConversions.size() != 0)
                    {
                        pdProductConversion.loadInfoForAllProdConversions(allProdConversions);
                        pdProductConversionSize.loadInfoForAllProdConversionSizes(allProdConversions);
                    }
                }



                //Fixed quantity
                if(loadFixedQuantity && SHOW_LOADFIXQTY){
                    // NULL from the CASE else branch is stored as -999.
                    int val = rs.getInt(++index);
                    if(rs.wasNull()) plpc.setFixedQuantity(-999);
                    else plpc.setFixedQuantity(val);
                }

                //Rental Quantity
                if(loadRentalQuantity && SHOW_RENTQTY){
                    plpc.setInventoryInCirc(rs.getInt(++index));
                }

                //On site inventory quantity
                if(recordOnSiteInventory && SHOW_SITEINV){
                    plpc.setOnSiteInventory(rs.getInt(++index));
                }


                // The P0 or P01 column; the flag is true when its value is Y in any letter case.
                plpc.setInvoicePeriodClosed(rs.getString(++index).equalsIgnoreCase("Y"));
                plpc.setInvoiceFreqRelatedRentPrice(rs.getString(++index).equalsIgnoreCase("Y"));
                plpc.setTotalInCirculation(rs.getInt(++index));
                plpc.setTotalInCirculationCharged(rs.getInt(++index));
                plpc.setProductActive(rs.getString(++index).equalsIgnoreCase("Y"));
                plpc.setFinishingMethodActive(rs.getString(++index).equalsIgnoreCase("Y"));

                // Custom fields
                long emplId = rs.getLong(++index);
                // When the second sales employee is missing, its name column is skipped so the
                // index stays aligned.
                if(!rs.wasNull())
                {
                    plpc.setDTOSalesEmployee2(new DTONumber(emplId, 0L, rs.getString(++index)));
                }
                else
                {
                    index++;
                }

                plpc.setAllowReturnToStock(rs.getInt(++index));

                if(minMaxQtyToDeliverSetting == 1)
                {
                    int res = rs.getInt(++index);
                    if(rs.wasNull())
                    {
                        // -1 marks a NULL minimum or maximum quantity to deliver.
                        plpc.setMinQtyToDeliver(-1);
                    }
                    else
                    {
                        plpc.setMinQtyToDeliver(res);
                    }
                    res = rs.getInt(++index);
                    if(rs.wasNull())
                    {
                        plpc.setMaxQtyToDeliver(-1);
                    }
                    else
                    {
                        plpc.setMaxQtyToDeliver(res);
                    }
                }


                // Purchase order columns: a NULL order id skips its number and expiration date,
                // and a NULL line id skips the line number.
                if(SHOW_CONTRACT_PO)
                {
                    long idContractPo = rs.getLong(++index);
                    if (rs.wasNull())
                    {
                        plpc.setContractPurchaseOrder(null);
                        index++;
                        index++;
                    }
                    else
                    {
                        plpc.setContractPurchaseOrder(new ContractPurchaseOrder(idContractPo));
                        plpc.getContractPurchaseOrder().setPurchaseOrderNumber(rs.getString(++index));
                        plpc.getContractPurchaseOrder().setExpirationDate(rs.getDate(++index));
                    }


                    long idContractPol = rs.getLong(++index);
                    if (rs.wasNull())
                    {
                        plpc.setContractPurchaseOrderLine(null);
                        index++;
                    }
                    else
                    {
                        plpc.setContractPurchaseOrderLine(new ContractPurchaseOrderLine(idContractPol));
                        plpc.getContractPurchaseOrderLine().setLineNumber(rs.getInt(++index));
                    }
                }
                //Stock
                if(SHOW_STOCKROOM)
                {
                    // The stockroom is created here with only its id; code and name are loaded at
                    // the end of the row.
                    long idStock = rs.getLong(++index);
                    if (rs.wasNull())
                        plpc.setDefaultStockroom(null);
                    else
                        plpc.setDefaultStockroom(new StockRoom(idStock));

                    plpc.setFixedStockRoom("Y".equalsIgnoreCase(rs.getString(++index)));
                }
                ////Load the CUSTOMERCOSTSPECIFIVATION field
                String ccsCode = rs.getString(++index);
                String ccsDescription = rs.getString(++index);
                // Only the description's NULL state is checked. A cost specification is built
                // whenever the description is not NULL, with ID -1 because its id is not selected.
                if (rs.wasNull()) {
                    plpc.setCustomerCostSpecification(null);
                } else {
                    CustomerCostSpecification ccs = new CustomerCostSpecification(-1L);
                    plpc.setCustomerCostSpecification(ccs);
                    plpc.getCustomerCostSpecification().setCode(ccsCode);
                    plpc.getCustomerCostSpecification().setDescription(ccsDescription);
                }
                plpc.setChargeServiceCosts(rs.getInt(++index));
                plpc.setChargeServiceCostsFor(rs.getInt(++index));
                plpc.setChargeWashesPack(rs.getInt(++index));

                long specificWCateg = rs.getLong(++index);
                if (rs.wasNull())
                {
                    plpc.setSpecificWeighingCategory(null);
                }
                else
                {
                    plpc.setSpecificWeighingCategory(new WeighingCategory(specificWCateg));
                }
                plpc.setCostPriceInclWashSalesPrice(rs.getInt(++index));
                plpc.setCostPriceInclRentPrice(rs.getInt(++index));
                plpc.setCostPriceInclWeightPrice(rs.getInt(++index));
                plpc.setCostPriceInclCostReportPrice(rs.getInt(++index));

                // Description and code of the specific weighing category are read only when a
                // category was set; otherwise both columns are skipped.
                if (plpc.getSpecificWeighingCategory() != null)
                {
                    plpc.getSpecificWeighingCategory().addDescription(new DescriptionObject('X', session.getCurrentLanguage(), rs.getString(++index)));
                    plpc.getSpecificWeighingCategory().setCode(rs.getString(++index));
                }
                else
                {
                    index++;
                    index++;
                }
                // prod is non-null only when prices are loaded. In that case a fresh Product per
                // row receives the theoretical weight and weighing category; otherwise both
                // columns are skipped.
                if (prod != null)
                {
                    prod = new Product();
                    prod.setTheoreticalWeight(rs.getDouble(++index));
                    prod.setWeighingCategory(new WeighingCategory(rs.getLong(++index)));
                }
                else
                {
                    index++;
                    index++;
                }

                if(hasEdiFakt)
                    plpc.setNANNumber(rs.getLong(++index));  // field "nannumber"

                plpc.setAllowSales(rs.getInt(++index));

                if(hasInternalCalc) {
                    double intCalc = rs.getDouble(++index);
                    // -999 marks a NULL internal calculation percentage, for both the LOG and the
                    // COG value.
                    if (rs.wasNull()) plpc.setInternalCalcPercentageLog(-999);
                    else plpc.setInternalCalcPercentageLog(intCalc);

                    intCalc = rs.getDouble(++index);
                    if (rs.wasNull()) plpc.setInternalCalcPercentageCog(-999);
                    else plpc.setInternalCalcPercentageCog(intCalc);
                }

                // Load the product group
                id = rs.getLong(++index);
                // Product group and activity are stored on the DTOProduct; if none was built, a
                // placeholder with ID -1 is created to hold them.
                if(rs.wasNull()){
                    if(plpc.getDTOProduct() == null) plpc.setDTOProduct(new DTOProduct(-1L));
                    plpc.getDTOProduct().setDTOProductGroup(null);
                    index++;
                    index++;
                }
                else
                {
                    if(plpc.getDTOProduct() == null) plpc.setDTOProduct(new DTOProduct(-1L));
                    plpc.getDTOProduct().setDTOProductGroup(new DTOCodeDesc(id, rs.getString(++index), new DescriptionObject('X', session.getCurrentLanguage(), rs.getString(++index))));
                }

                // Activity
                id = rs.getLong(++index);
                if(rs.wasNull()){
                    if(plpc.getDTOProduct() == null) plpc.setDTOProduct(new DTOProduct(-1L));
                    plpc.getDTOProduct().setDTOActivity(null);
                    index++;
                    index++;
                }
                else
                {
                    if(plpc.getDTOProduct() == null) plpc.setDTOProduct(new DTOProduct(-1L));
                    plpc.getDTOProduct().setDTOActivity(new DTOCodeDesc(id, rs.getString(++index), new
                            DescriptionObject('X', session.getCurrentLanguage(), rs.getString(++index))));
                }

                // Rent billing business unit
                long buID = rs.getLong(++index);
                // No NULL check here: a missing rent business unit gives a BusinessUnit with ID 0,
                // since getLong returns 0 for NULL.
                plpc.setRentBusinessUnit(new BusinessUnit(buID));
                plpc.getRentBusinessUnit().setCode(rs.getString(++index));
                plpc.getRentBusinessUnit().setDescription(rs.getString(++index));

                // When MINIMUMTURNAROUND is non-zero, the value is MINIMUMTURNAROUND times the
                // chargeable circulating inventory divided by 100, rounded: 85 and 45 give 38.25,
                // stored as 38. Otherwise a non-zero MINIMUMQUANTITY is used. The inventory column
                // is skipped whenever it is not used.
                if((SHOW_MINTURNAROUNDVALUE || SHOW_WEEKLYCHARGE) && hasBM2Excess) {
                    //Calculate the minimumTurnAroundValue;
                    if (plpc.getMinimumTurnAround() != 0) {
                        double minimumTurnAround = plpc.getMinimumTurnAround();
                        plpc.setMinimumTurnAroundValue(Math.round((minimumTurnAround * rs.getLong(++index)) / 100));
                    } else if (plpc.getMinimumQuantity() != 0) {
                        plpc.setMinimumTurnAroundValue(plpc.getMinimumQuantity());
                        index++;
                    } else
                        index++;
                }

                // Wearer garments budget
                if(SHOW_WEARERBUDGET && hasWearerGarmentsBudget)
                {
                    plpc.setAllowModificationsForSales("Y".equalsIgnoreCase(rs.getString(++index)));
                    plpc.setAllowModificationsForRent("Y".equalsIgnoreCase(rs.getString(++index)));
                }
                
                // Textile controlling
                if(SHOW_TEXTILECONTROLLING && (hasTextileControlling || hasBudgetMGMInvoiceing || hasBudgetBI))
                {
                    // Each budget definition occupies five columns (id, code, description, start
                    // date, end date), and a NULL id skips the other four. Only the general
                    // definition is explicitly set to null; missing rent and sales definitions are
                    // left untouched.
                    plpc.setBudgetUsage(rs.getInt(++index));
                    id = rs.getLong(++index);
                    if (rs.wasNull()) {
                        plpc.setCustomerBudegetDef(null);
                        index++;
                        index++;
                        index++;
                        index++;
                    } else {
                        plpc.setCustomerBudegetDef(new CustomerBudgetDefinition(id));
                        plpc.getCustomerBudegetDef().setCode(rs.getString(++index));
                        plpc.getCustomerBudegetDef().setDescription(rs.getString(++index));
                        plpc.getCustomerBudegetDef().setStartDate(rs.getDate(++index));
                        plpc.getCustomerBudegetDef().setEndDate(rs.getDate(++index));
                    }
                    id = rs.getLong(++index);
                    if (rs.wasNull()) {
                        index++;
                        index++;
                        index++;
                        index++;
                    } else {
                        plpc.setRentCustBudgetDefinition(new CustomerBudgetDefinition(id));
                        plpc.getRentCustBudgetDefinition().setCode(rs.getString(++index));
                        plpc.getRentCustBudgetDefinition().setDescription(rs.getString(++index));
                        plpc.getRentCustBudgetDefinition().setStartDate(rs.getDate(++index));
                        plpc.getRentCustBudgetDefinition().setEndDate(rs.getDate(++index));
                    }
                    
                    id = rs.getLong(++index);
                    if (rs.wasNull()) {
                        index++;
                        index++;
                        index++;
                        index++;
                    } else {
                        plpc.setSalesCustBudgetDefinition(new CustomerBudgetDefinition(id));
                        plpc.getSalesCustBudgetDefinition().setCode(rs.getString(++index));
                        plpc.getSalesCustBudgetDefinition().setDescription(rs.getString(++index));
                        plpc.getSalesCustBudgetDefinition().setStartDate(rs.getDate(++index));
                        plpc.getSalesCustBudgetDefinition().setEndDate(rs.getDate(++index));
                    }
                }
                if(SHOW_SELF_PAYMENT && hasSelfPayingClients){
                    plpc.setSelfPayment(rs.getInt(++index));
                }
                if(hasCommission)
                {
                    plpc.setCommissionPayable("Y".equals(rs.getString(++index)));
                    plpc.setCommissionEndDate(rs.getDate(++index));
                }

                if(hasRelatedLoanBilling)
                {
                    plpc.setNotChargeOutstandingLoans("Y".equals(rs.getString(++index)));
                }

                // Always present and read as a float.
                plpc.setSrcPercentageBilledQty(rs.getFloat(++index));

                if(settingDEFINEDEFAULTSUPPLIERPLPC == 1)
                {
                    // Each supplier found triggers its own load, so one extra load runs per row
                    // that has a default supplier.
                    long supplierId = rs.getLong(++index);
                    if (rs.wasNull())
                    {
                        plpc.setDefaultSupplier(null);
                    }
                    else
                    {
                        Supplier supplier = new Supplier(supplierId);
                        pdSupplier.load(supplier);
                        plpc.setDefaultSupplier(supplier);
                    }
                }

                if(settingPLPCRESETRVONREISSUE == 1)
                    plpc.setResetRvUponReissue(rs.getInt(++index));

                if(settingPLPCDETERMINEENDRENTDATE == 1)
                    plpc.setEndRentDateMethod(rs.getInt(++index));

                if (SHOW_SEASONAL_RENT)
                {
                    plpc.setSeasonalRent(rs.getInt(++index));
                }
                plpc.setShowFOCRentOnInvoice("Y".equals(rs.getString(++index)));

                plpc.setAllowPreWash(rs.getInt(++index));

                plpc.setGdImportRelevant("Y".equals(rs.getString(++index)));

                if(hasMinResidualValueAmount)
                    plpc.setMinResidualValueAmount("Y".equals(rs.getString(++index)));

                // The shared Customer object takes this row's customer id. COEFF, and the contract
                // code when that module is present, are read only in this branch and skipped in
                // the else branch.
                if (loadPrices) {
                    cust.setID(cust_id);
                    plpc.setCustomer(cust);

                    // Both branches store the coefficient on the same Customer object.
                    if(plpc.getCustomer() != null && plpc.getCustomer().getNumber() > 0) {
                        plpc.getCustomer().setContractCoefficient(rs.getDouble(++index));
                    } else {
                        cust.setContractCoefficient(rs.getDouble(++index));
                        plpc.setCustomer(cust);
                    }

                    if(hasContractManagement)
                    {
                        plpc.setContractCode(rs.getString(++index));
                    }

                    // The product, finishing method and size DTOs exist here because loadPrices
                    // forced them to be built earlier in the row.
                    prod.setID(plpc.getDTOProduct().getID());
                    prod.setTypeOfMerchandise(plpc.getDTOProduct().getTypeOfMerchandise());
                    plpc.setProduct(prod);


                    finMethod = new FinishingMethod();
                    finMethod.setID(plpc.getDTOFinMethod().getID());
                    plpc.setFinishingMethod(finMethod);

                    sizeDef = new SizeDefinition();
                    sizeDef.setID(plpc.getDTOSizeDefinition().getID());
                    plpc.setSizeDefinition(sizeDef);



                    //Make sure the current prices are fetched as well...
                    pdProductListPerCustomer.fillPrices(plpc, allPricelists, allDiscountlists, currDate, false, 0, true);

                    // Special-size prices are added after the regular prices, and only for size
                    // code '*' with CHARGESPECIALSIZE present.
                    fillPLPCSpecialSizePrices(pdPrices,hasChargeSpecialSize,currDate,allPricelists,plpc);
              } else
              {
                  // Skips COEFF, plus the contract code when CONTRACTMANAGEMENT is present,
                  // keeping the index aligned with the selected columns.
                  index++;
                  if(hasContractManagement)
                    index++;
              }

                // Reads RECORDPASSIVESTOCK and then CHARGERENTONSTOCK.
                index++;
                boolean recordPassiveStock = "Y".equals(rs.getString(index));
                index++;
                // True only when all four hold: the plpc's flag is Y, the caller enables rent on
                // stock at customer level, the product records passive stock, and the plpc is
                // coded uniquely.
                plpc.setChargeRentOnStock("Y".equals(rs.getString(index)) && enableRentOnStockAtCustomerLevel && recordPassiveStock && plpc.isCodeUniquely());

                // Brandless with contracts
                if(hasContractManagementBrand)
                {
                    plpc.setBrandless("Y".equals(rs.getString(++index)));
                }

                if(SHOW_STOCKROOM)
                {
                    // Without its own stockroom, a default is resolved from the row's customer,
                    // product, size and finishing method.
                    if (plpc.getDefaultStockroom() == null)
                    {
                        // Passes the row's customer (72), product (29), size definition (36) and
                        // finishing method (32) IDs read by absolute position.
                        plpc.setDefaultStockroom(pdProductListPerCustomer.getDefaultStockroomForPLPC(cust_id, rs.getLong(29), rs.getLong(36), rs.getLong(32), -1L, false));
                    }
                    else
                    {
                        // The id-only stockroom is replaced by one loaded with code and name, and
                        // the plpc's fixed flag is copied onto it.
                        plpc.setDefaultStockroom(pdProductListPerCustomer.getDefaultStockroomCodeAndName(plpc.getDefaultStockroom().getID()));
                        plpc.getDefaultStockroom().setFixedStockroom(plpc.isFixedStockRoom());
                        plpc.getDefaultStockroom().setStockroomDefinedAtLevel(10);
                        plpc.getDefaultStockroom().setStockroomIsNotOfPLPC(false);
                    }
                }

                if(hasRelatedLoanBilling)
                {
                     // One query per row, evaluated with today's system date.
                     plpc.setOutstandingLoan(pdRentQtyAdj.getOustandingLoanPerPLPCustomerForPLPC(rs.getLong(72), rs.getLong(29), rs.getLong(36), rs.getLong(32), new Date(System.currentTimeMillis()), -1L));
                }



                // Weekly charge based on the rent price (price type 2)
                if(SHOW_WEEKLYCHARGE && hasBM2Excess)
                {
                    // Weekly charge is the minimum turnaround value times the current rent price:
                    // 38 with a price of 2.50 gives 95.0. With prices loaded, the price already on
                    // the plpc is used; otherwise findPrice looks it up. Without a price the
                    // weekly charge stays unset.
                    GenericPrice gp = null;
                    if(loadPrices)
                    {
                        gp = plpc.getCurrentPrice(2);
                    }
                    else
                    {
                       gp = pdPrices.findPrice(2, plpc, currDate, true);
                    }
                    if(gp != null)
                    {
                        plpc.setWeeklyCharge(plpc.getMinimumTurnAroundValue() * gp.getPrice());
                    }
                }
                //Add the DTO to the array list...
                resultArrayList.add(plpc);
            }
            cust = null;

            return resultArrayList;
        }
        catch (SQLException e){
            // If the handler returns, the caller gets null instead of a list, unlike the empty
            // list returned when no rows match.
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            // Runs on every exit, including the early return of the count.
            DbUtils.close(rs,stmt);
        }
    }
    /**
     * Adds rent, sales and replacement prices for a plpc whose size definition code is '*', each
     * from the price lists of the matching type. plpc.getSizeDefinition() must not be null when
     * the module is present.
     */
    public static void fillPLPCSpecialSizePrices(IPricesPDHelper pdPrices,boolean hasChargeSpecialSize,Date currDate,HashMap allPricelists,ProductListPerCustomer plpc)
            throws ServerArchipelException {
        // Charge rent based on specific size; price lists are keyed by price type (2 rent, 3 replacement, 4 sales)
        if(hasChargeSpecialSize && "*".equals(plpc.getSizeDefinition().getCode())){
            // Rent prices come from list 2, sales from list 4 and replacement from list 3; a type
            // with no list reaches the helper as null.
            pdPrices.fillRentSpecialSizePrices((ArrayList) allPricelists.get(2), plpc, currDate, true);
            pdPrices.fillSalesSpecialSizePrices((ArrayList) allPricelists.get(4), plpc, currDate);
            pdPrices.fillReplacementSpecialSizePrices((ArrayList) allPricelists.get(3), plpc, currDate);
        }
    }
}
