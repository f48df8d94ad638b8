package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInvLineTypeTogDef;
import obvatia.dal.customer.IPDCustomerProductTogDef;
import obvatia.dal.customer.IPDCustomerSpecialChargeTogDef;
import obvatia.dal.customer.IPDCustomerWeighingCategTogDef;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDWearerEmploymentLink;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDRegistrationUnit;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for invoice lines. The base INVOICELINE row has optional detail rows in the
 * product, various and excess amount tables, plus special charges, all keyed by the invoice line
 * id.
 */
@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

    private final String CREATE_PRODUCT_LINE;
    private final String STORE_PRODUCT_LINE;
    private final String LOAD_PRODUCT_LINE;
    private final String CREATE_VAR_LINE;
    private final String STORE_VAR_LINE;
    private final String LOAD_VAR_LINE;

    private final String ADD_SPEC_CHARGE;
    private final String CREATE_EXCESS_AMOUNT_LINE;
    private final String STORE_EXCESS_AMOUNT_LINE;
    private final String LOAD_EXCESS_AMOUNT_LINE;
    private IPDInvoiceLineType pdInvoiceLineType;
    private IPDWeighingCategory pdWeighingCategory;
    private IPDUnrelatedLoan pdUnrelatedLoan;
    private IPDTaxGroup pdTaxGroup;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearerEmploymentLink pdWearerEmploymentLink;
    private IPDCustomerInvLineTypeTogDef pdCustomerInvLineTypeTogDef;
    private IPDCustomerProductTogDef pdCustomerProductTogDef;
    private IPDCustomerSpecialChargeTogDef pdCustomerSpecialChargeTogDef;
    private IPDCustomerWeighingCategTogDef pdCustomerWeighingCategTogDef;
    private IPDRegistrationUnit pdRegistrationUnit;
    private IPDCustomer pdCustomer;
    private IPDTurnoverGroup pdTurnoverGroup;
    private IPDInvoiceLineCurrency pdInvoiceLineCurrency;
    private final DescriptionObjectPDHelper pdDescriptionObject;
    private IPDContract pdContract;
    private IPDContractPurchaseOrder pdContractPurchaseOrder;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    /**
     * A single space used when joining SQL fragments.
     */
    private static final String SP = " ";

    @Autowired
    public PDInvoiceLine(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;

        // The column list and the 37 placeholders must stay in the same count and order; adding a
        // column means adding one "?" and one bind call in the same position.
        CREATE
                = "insert into INVOICELINE (invoiceline_id, invoiceheader_id, linenumber, invoicelinetype_id, code, description "
                + "\t, adjustedamount, adjustedprice, adjustmentbilledqty, extend, amount, discountpercentage "
                + "\t, price, billedqty, adjustmentreason_id, taxgroupcode, taxtype "
                + "\t, subjecttominimum, turnovergroup_id, systemuser_id, timestamp, remark, generated, INVOICELINESUBTYPE  "
                + ", LOSSWEEKSTOGO, Credit, processingbusinessunit_id, creditinvoiceline_id, inventorycategory_id, inventorycategorycode, budgetcode, originalamount "
                + ", contractpurchaseorder_id, contractpurchaseorderline_id, repairnumberofminutes, repairpriceperminute, contractcoefficient) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // The parameter order is the CREATE column order with invoiceline_id moved to the last
        // position for the where clause, so binding code shared with CREATE must shift every index
        // by one.
        STORE
                = "update INVOICELINE set invoiceheader_id = ?, linenumber = ?, invoicelinetype_id = ?, code = ?, "
                + " \tdescription = ?, adjustedamount = ?, adjustedprice = ?, adjustmentbilledqty = ?, extend = ?, amount = ?, "
                + " \tdiscountpercentage = ?, price = ?, billedqty = ?, adjustmentreason_id = ?, taxgroupcode = ?, "
                + " \ttaxtype = ?, subjecttominimum = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ?, remark = ?, "
                + " \tgenerated = ?, INVOICELINESUBTYPE = ?, LOSSWEEKSTOGO = ?, Credit = ?, processingbusinessunit_id = ?, creditinvoiceline_id = ?, "
                + " inventorycategory_id = ?, inventorycategorycode = ?, budgetcode = ?, originalamount = ?, "
                + " contractpurchaseorder_id = ?, contractpurchaseorderline_id = ? , repairnumberofminutes = ?, repairpriceperminute = ?, contractcoefficient = ? "
                + " where invoiceline_id = ?";
        // Only the INVOICELINE row is deleted by this statement; rows in INVOICELINEPRODUCT,
        // INVOICELINEVARIOUS, INVOICELINEEXCESSAMOUNT and SPECIALCHARGEPERINVLINE keyed on the
        // same INVOICELINE_ID are not touched by it.
        REMOVE
                = "delete from INVOICELINE where invoiceline_id = ?";
        LOAD
                = "select invoiceline_id, invoiceheader_id, linenumber, invoicelinetype_id, code, description "
                + "\t, adjustedamount, adjustedprice, adjustmentbilledqty, extend, amount, discountpercentage "
                + "\t, price, billedqty, adjustmentreason_id, taxgroupcode, taxtype "
                + "\t, subjecttominimum, turnovergroup_id, systemuser_id, timestamp, remark, generated, INVOICELINESUBTYPE"
                + ", LOSSWEEKSTOGO, Credit  "
                + ", processingbusinessunit_id, creditinvoiceline_id, inventorycategory_id, inventorycategorycode, budgetcode, originalamount "
                + ", contractpurchaseorder_id, contractpurchaseorderline_id "
                + ", repairnumberofminutes, repairpriceperminute, contractcoefficient "
                + " from INVOICELINE where invoiceline_id = ? ";
        // INVOICELINE_ID comes last here, while the VARIOUS and EXCESS AMOUNT inserts put it
        // first; each insert needs its own bind order.
        CREATE_PRODUCT_LINE
                = "insert into INVOICELINEPRODUCT (PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
                + "    WEIGHINGCATEGORY_LINK_ID, PRODUCTSHORTDESCRIPTION, WEAREREMPLOYMENT_LINK_ID, WEARERNAME, WEARERLOCKER, WEARERBANK, WEARERADMINNR, WEARERNUMBER,"
                + "    SIZECODE, FINISHINGMETHODDESCRIPTION, FINISHINGMETHODCODE, SIZEDESCRIPTION, INVOICEQTYCOLUMN, INVENTORYQTY, DELIVEREDQTY, PRODUCTGROUPDESCRIPTION,"
                + "    PRODUCTGROUPCODE, ABUSEDQUANTITY, SOILQUANTITY, SOILCOUNTMETHOD, BILLINGMETHOD, SYSTEMUSER_ID, TIMESTAMP, DELAYEDEVENEXCHANGE, REPLACEMENTPRICE,"
                + "    RELATEDPRODUCT, DELIVERYSCHEMECODE, SOIL1, SOIL2, SOILAVERAGE, MINIMUMQUANTITY, MINIMUMPERCENTAGE, QTYOVERUNDERUSE, ADJUSTMENTDELIVEREDQTY, PRICEFACTOR,"
                + "    STARTDATE, ENDDATE, BASEPRICE, CORRECTIONTYPE_ID, CORRECTED_INVOICEHEADER_ID, NUMBEROFWEEKS, PRODUCTLISTPERCUSTOMER_ID, SWINGSUITBILLEDQTY, SPECIALSIZEGROUPPRICE,"
                + " INVOICELINE_ID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        // SPECIALSIZEGROUPPRICE is inserted by CREATE_PRODUCT_LINE but is neither updated here nor
        // selected by LOAD_PRODUCT_LINE, so binding code cannot reuse the insert parameter list
        // unchanged.
        STORE_PRODUCT_LINE
                = "update INVOICELINEPRODUCT set PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?,"
                + "    WEIGHINGCATEGORY_LINK_ID = ?, PRODUCTSHORTDESCRIPTION = ?, WEAREREMPLOYMENT_LINK_ID = ?, WEARERNAME = ?, WEARERLOCKER = ?, WEARERBANK = ?, WEARERADMINNR = ?,"
                + "    WEARERNUMBER = ?, SIZECODE = ?, FINISHINGMETHODDESCRIPTION = ?, FINISHINGMETHODCODE = ?, SIZEDESCRIPTION = ?, INVOICEQTYCOLUMN = ?, INVENTORYQTY = ?, DELIVEREDQTY = ?,"
                + "    PRODUCTGROUPDESCRIPTION = ?, PRODUCTGROUPCODE = ?, ABUSEDQUANTITY = ?, SOILQUANTITY = ?, SOILCOUNTMETHOD = ?, BILLINGMETHOD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?,"
                + "    DELAYEDEVENEXCHANGE = ?, REPLACEMENTPRICE = ?, RELATEDPRODUCT = ?, DELIVERYSCHEMECODE = ?, SOIL1 = ?, SOIL2 = ?, SOILAVERAGE = ?, MINIMUMQUANTITY = ?, MINIMUMPERCENTAGE = ?,"
                + "    QTYOVERUNDERUSE = ? , ADJUSTMENTDELIVEREDQTY = ?, PRICEFACTOR = ?, STARTDATE = ?, ENDDATE = ?, BASEPRICE = ?, CORRECTIONTYPE_ID = ?, CORRECTED_INVOICEHEADER_ID = ?,"
                + "    NUMBEROFWEEKS = ?, PRODUCTLISTPERCUSTOMER_ID = ?, SWINGSUITBILLEDQTY = ? "
                + " where INVOICELINE_ID = ? ";
        // The first "?" belongs to the description sub-select and the last to INVOICELINE_ID, so
        // the description parameter must be bound before the line id.
        LOAD_PRODUCT_LINE
                = "select INVOICELINE_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, WEIGHINGCATEGORY_LINK_ID, PRODUCTSHORTDESCRIPTION,"
                + "    WEAREREMPLOYMENT_LINK_ID, WEARERNAME, WEARERLOCKER, WEARERBANK, WEARERADMINNR, WEARERNUMBER, SIZECODE, FINISHINGMETHODDESCRIPTION, FINISHINGMETHODCODE, SIZEDESCRIPTION,"
                + "    INVOICEQTYCOLUMN, INVENTORYQTY, DELIVEREDQTY, PRODUCTGROUPDESCRIPTION, PRODUCTGROUPCODE, ABUSEDQUANTITY, SOILQUANTITY, SOILCOUNTMETHOD, BILLINGMETHOD, SYSTEMUSER_ID, TIMESTAMP,"
                + "    DELAYEDEVENEXCHANGE, REPLACEMENTPRICE, RELATEDPRODUCT, DELIVERYSCHEMECODE, SOIL1, SOIL2, SOILAVERAGE, MINIMUMQUANTITY, MINIMUMPERCENTAGE, QTYOVERUNDERUSE, ADJUSTMENTDELIVEREDQTY,"
                + "    PRICEFACTOR, STARTDATE, ENDDATE, BASEPRICE, CORRECTIONTYPE_ID, CORRECTED_INVOICEHEADER_ID, NUMBEROFWEEKS, PRODUCTLISTPERCUSTOMER_ID, SWINGSUITBILLEDQTY "
                + ",(select e.code from product e where product_link_id = e.product_id) as productcode, "
                + getCFsDescriptionSubSelect("PRODUCT_LINK_ID", "PRODUCT", " ? ")
                + " from INVOICELINEPRODUCT where INVOICELINE_ID = ? ";
        CREATE_VAR_LINE
                = "insert into INVOICELINEVARIOUS (INVOICELINE_ID, TRANSACTIONTYPE, TRANSACTIONDATE, PERCENTAGE, OVERAMOUNT, SYSTEMUSER_ID, TIMESTAMP, MINIMUMAMOUNT, MAXIMUMAMOUNT) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Like the other detail tables, the update is keyed by INVOICELINE_ID alone, which assumes
        // at most one INVOICELINEVARIOUS row per invoice line.
        STORE_VAR_LINE
                = "update INVOICELINEVARIOUS set TRANSACTIONTYPE = ?, TRANSACTIONDATE = ?,"
                + "    PERCENTAGE = ?, OVERAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, MINIMUMAMOUNT = ?, MAXIMUMAMOUNT = ? "
                + " where INVOICELINE_ID = ? ";
        LOAD_VAR_LINE
                = "select INVOICELINE_ID, TRANSACTIONTYPE, TRANSACTIONDATE, PERCENTAGE, OVERAMOUNT, SYSTEMUSER_ID, TIMESTAMP, MINIMUMAMOUNT, MAXIMUMAMOUNT "
                + "  from INVOICELINEVARIOUS where INVOICELINE_ID = ? ";
        // getParams(9) must produce exactly one placeholder per listed column; the count has to
        // change together with the column list.
        CREATE_EXCESS_AMOUNT_LINE
                = "insert into INVOICELINEEXCESSAMOUNT (INVOICELINE_ID, INVOICETO, INVOICECUSTOMER_LINK_ID, INSURANCEPOLICYNUMBER, CUSTOMERINVOICELINE_ID, INVOICEDTOCUSTOMER_YN, CAPPEDAMOUNT,\n"
                + "SYSTEMUSER_ID, TIMESTAMP) "
                + " values ( " + getParams(9) + " )";
        // The trailing literal has no leading space, so the text reads "TIMESTAMP = ?where"; any
        // edit to these fragments must keep the statement separable into tokens.
        STORE_EXCESS_AMOUNT_LINE
                = "update INVOICELINEEXCESSAMOUNT  set INVOICETO = ?, INVOICECUSTOMER_LINK_ID = ?, INSURANCEPOLICYNUMBER = ?, "
                + "    CUSTOMERINVOICELINE_ID = ?, INVOICEDTOCUSTOMER_YN = ?, CAPPEDAMOUNT = ?,\n"
                + "    SYSTEMUSER_ID = ?, TIMESTAMP = ?"
                + "where INVOICELINE_ID = ?";
        LOAD_EXCESS_AMOUNT_LINE
                = "select INVOICELINE_ID, INVOICETO, INVOICECUSTOMER_LINK_ID, INSURANCEPOLICYNUMBER, CUSTOMERINVOICELINE_ID, INVOICEDTOCUSTOMER_YN, CAPPEDAMOUNT,\n"
                + "       SYSTEMUSER_ID, TIMESTAMP"
                + " from INVOICELINEEXCESSAMOUNT where invoiceline_id = ? ";
        // Special charges are only inserted here; one row is added per call, so calling it twice
        // with the same code writes two rows unless the table rejects it.
        ADD_SPEC_CHARGE
                = "insert into SPECIALCHARGEPERINVLINE (INVOICELINE_ID, SPECIALCHARGECODE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
    }

    @PostConstruct
    public void initialize() {
        // Runs after injection so the description helper is set up for invoice line type
        // descriptions before any query uses it.
        pdDescriptionObject.initialize("INVOICELINETYPE_DESC");
    }

    /**
     * Looks up the status id for category "IN", code "3" in the session locale. Any failure is
     * logged and swallowed, and 0 is returned, so callers get 0 rather than an exception and must
     * treat 0 as "not found".
     */
    private long getCancelledInvoiceStatusID() {
        long invoiceStatusID_Cancelled = 0;
        try {
            invoiceStatusID_Cancelled = AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return invoiceStatusID_Cancelled;
    }

    /**
     * Each overload fills in the next flag and delegates one step down the chain. All flags
     * default to false except loadInvoiceLineActivities, which defaults to true when the caller
     * passes loadInvoiceLineDetails explicitly.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return getCollection(sc, false);
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments) throws ServerArchipelException {
        return getCollection(sc, loadAdjustments, false);
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine) throws ServerArchipelException {
        return getCollection(sc, loadAdjustments, loadSpecialChargeInvLine, false);
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine, boolean loadFoapalCode) throws ServerArchipelException {
        return getCollection(sc, loadAdjustments, loadSpecialChargeInvLine, loadFoapalCode, false);
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine, boolean loadFoapalCode, boolean loadInvoiceLineDetails) throws ServerArchipelException {
        return getCollection(sc, loadAdjustments, loadSpecialChargeInvLine, loadFoapalCode, loadInvoiceLineDetails, true);
    }

    /**
     * The trailing option added by this overload is always false; the final getCollection is
     * inherited or declared elsewhere in the class.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments, boolean loadSpecialChargeInvLine, boolean loadFoapalCode, boolean loadInvoiceLineDetails, boolean loadInvoiceLineActivities) throws ServerArchipelException {
        return getCollection(sc, loadAdjustments, loadSpecialChargeInvLine, loadFoapalCode, loadInvoiceLineDetails, loadInvoiceLineActivities, false);
    }
}
