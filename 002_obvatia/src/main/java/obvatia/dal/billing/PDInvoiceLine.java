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
import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceCorrectionType;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineAdjust;
import obvatia.bl.billing.InvoiceLineDetail;
import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.exceptions.IntegrityConstraintException;
import obvatia.exceptions.NoDataFoundException;
import java.util.HashSet;
import java.util.Set;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.WearerEmploymentLink;
import java.sql.Timestamp;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.util.ABSUtil;
import obvatia.bl.billing.CostCenterInvoiceAmounts;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.WearerInventory;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import obvatia.bl.Main;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.invgen.InvoiceUtilityBean;
import java.util.Map;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Language;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Debtor;
import obvatia.bl.billing.CostReportExtraInfo;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.pwb.Client;
import obvatia.bl.billing.InvoiceLineClientRent;
import obvatia.util.ABSResourceBundle;
import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.bl.billing.InvoiceLineVariousCurrency;
import obvatia.dto.ws.taxhu.DTOInvoiceLineRequest;
import obvatia.dto.ws.taxhu.DTOInvoiceVATSummary;

/**
 * Persistence delegate for invoice lines. The base INVOICELINE row has optional detail rows in the
 * product, various and excess amount tables, plus special charges, all keyed by the invoice line
 * id.
 */
@Repository
public final class PDInvoiceLine extends PersistenceDelegate<InvoiceLine> implements IPDInvoiceLine {

    private final String CREATE_PRODUCT_LINE;
    private final String STORE_PRODUCT_LINE;
	// Query texts are assigned in the constructor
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

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean loadAdjustments,
			boolean loadSpecialChargeInvLine, boolean loadFoapalCode,
			boolean loadInvoiceLineDetails, boolean loadInvoiceLineActivities,
			boolean loadPlpcMinInfo) throws ServerArchipelException {
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null, stmtAdjust = null;
		ResultSet rs = null, rsAdjust = null;
		ArrayList al = null;
		try {
			String sqlStatement = "select A.INVOICELINE_ID, A.INVOICEHEADER_ID, A.LINENUMBER,  A.INVOICELINETYPE_ID, A.CODE, A.DESCRIPTION, A.ADJUSTEDAMOUNT, A.ADJUSTEDPRICE,  A.ADJUSTMENTBILLEDQTY, A.EXTEND, A.AMOUNT, A.DISCOUNTPERCENTAGE, A.PRICE, A.BILLEDQTY,  A.ADJUSTMENTREASON_ID, A.TAXGROUPCODE, A.TAXTYPE,  A.SUBJECTTOMINIMUM, A.TURNOVERGROUP_ID, A.SYSTEMUSER_ID, A.TIMESTAMP,  "
					+ getCFsDescriptionSubSelect("A.INVOICELINETYPE_ID", "INVOICELINETYPE", " ? ") + ", D.TYPE, B.INVOICELINE_ID, C.INVOICELINE_ID,  A.INVOICELINESUBTYPE, B.PRODUCT_LINK_ID, B.SIZEDEFINITION_LINK_ID,  B.FINISHINGMETHOD_ID, B.WEIGHINGCATEGORY_LINK_ID, B.PRODUCTSHORTDESCRIPTION,  B.WEAREREMPLOYMENT_LINK_ID, B.WEARERNAME, B.WEARERLOCKER, B.WEARERBANK,  B.WEARERADMINNR, B.WEARERNUMBER, B.SIZECODE, B.FINISHINGMETHODDESCRIPTION,  B.FINISHINGMETHODCODE, B.SIZEDESCRIPTION, B.INVOICEQTYCOLUMN, B.INVENTORYQTY,  B.DELIVEREDQTY, B.PRODUCTGROUPDESCRIPTION, B.PRODUCTGROUPCODE,  B.ABUSEDQUANTITY, B.SOILQUANTITY, B.SOILCOUNTMETHOD, B.BILLINGMETHOD,  C.TRANSACTIONTYPE, C.TRANSACTIONDATE, A.REMARK, C.PERCENTAGE,  (select e.typeofmerchandise from product e where b.product_link_id = e.product_id) as typeofmerchandise,  B.DELAYEDEVENEXCHANGE,  F.CODE, F.INVENTORYTRIGGER,  " + getCFsDescriptionSubSelect("A.ADJUSTMENTREASON_ID", "REASONCODE", " ? ") + ",  C.OVERAMOUNT, B.RELATEDPRODUCT, D.TAXTYPE, B.DELIVERYSCHEMECODE,  D.DEFINESPECIALCHARGE, D.INCLUDEINMINIMUMCALC ,B.ADJUSTMENTDELIVEREDQTY ,B.MINIMUMQUANTITY, B.MINIMUMPERCENTAGE, A.CREDIT, B.PRICEFACTOR "
					+ (loadFoapalCode ? " , (select fm.creditfoapalcode from finishingmethod fm " + "    where fm.finishingmethod_id = B.finishingmethod_id) " : ", ' ' ")
					+ ", (select ds.frequency from deliveryscheme ds where ds.code = b.deliveryschemecode) frequency " + ",  nvl((select ils_d.description\n" + "             from invoicelinesubtype_desc ils_d, invoicelinesubtype ils\n"
					+ "            where ils_d.invoicelinesubtype_id = ils.invoicelinesubtype_id\n" + "              and ils.invoicelinetype_id = A.invoicelinetype_id\n"
					+ "              and ils.subtype = A.invoicelinesubtype\n" + "              and ils_d.language_id = ?),\n" + "           (select ils.factorydescription\n"
					+ "              from invoicelinesubtype ils\n" + "             where ils.invoicelinetype_id = A.invoicelinetype_id\n"
					+ "               and ils.subtype = A.invoicelinesubtype)) InvoicelinesubtypeDescription " + "\n,B.STARTDATE, B.ENDDATE, B.BASEPRICE, B.CORRECTIONTYPE_ID, B.CORRECTED_INVOICEHEADER_ID "
					+ ",A.PROCESSINGBUSINESSUNIT_ID "
					+ ", A.creditinvoiceline_id, (select ihh.invoicenumber from invoiceheader ihh, invoiceline ill where ihh.invoiceheader_id = ill.invoiceheader_id\n"
					+ "          and ill.invoiceline_id = A.creditinvoiceline_id) " + ",BU.CODE " + ",IH.DELTOCUSTOMER_LINK_ID, ST.STATES_ID, ST.CODE"
					+ ",(select e.maxcartqty from product e where b.product_link_id = e.product_id) as maxcartqty " + ",(select e.packinggroup from product e where b.product_link_id = e.product_id) as packinggroup "
					+ ", ilea.invoiceline_id, ilea.invoiceto, ilea.invoicecustomer_link_id, ilea.insurancepolicynumber, ilea.cappedamount, A.budgetcode, A.originalamount,  BU.DESCRIPTION "
					+ (loadPlpcMinInfo ? " , plpc.productlistpercustomer_id       , plpc.minimumfrequency       , plpc.soilcountmethod       , plpc.straightevenexchange       , plpc.srcmethod       , case plpc.srcmethod\r\n         when 1 then\r\n          plpc.srcpercentagesoilcount\r\n         when 2 then\r\n          plpc.srcpercentageinventory\r\n         when 4 then\r\n          plpc.srcpercentagebilledqty\r\n        else\r\n          0\r\n       end "
							: " ")
					+ ", A.CONTRACTPURCHASEORDER_ID, D.INCLUDEPOCHECK, A.CONTRACTPURCHASEORDERLINE_ID " + ",(select e.code from product e where b.product_link_id = e.product_id) as productcode, "
					+ getCFsDescriptionSubSelect("b.product_link_id", "PRODUCT", " ? ") + ", B.NUMBEROFWEEKS, A.LOSSWEEKSTOGO, IH.ENDDATE " + " FROM INVOICELINE A "
					+ "      left outer join invoicelineproduct b on a.invoiceline_id = b.invoiceline_id " + (loadPlpcMinInfo ? " left outer join productlistpercustomer plpc\n" + "    on b.productlistpercustomer_id = plpc.productlistpercustomer_id "
							: " ")
					+ "      left outer join INVOICELINEVARIOUS C on A.INVOICELINE_ID = C.INVOICELINE_ID       left outer join invoicelineexcessamount ilea on a.invoiceline_id = ilea.invoiceline_id       left outer join REASONCODE F on F.REASONCODE_ID = A.ADJUSTMENTREASON_ID        left outer join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = A.PROCESSINGBUSINESSUNIT_ID     , INVOICELINETYPE D      , INVOICEHEADER IH  left outer join CUSTOMER CU left outer join STATES ST on CU.STATES_ID = ST.STATES_ID                                           on IH.DELTOCUSTOMER_LINK_ID = CU.CUSTOMER_ID  WHERE  A.INVOICELINETYPE_ID = D.INVOICELINETYPE_ID  AND A.INVOICEHEADER_ID = IH.INVOICEHEADER_ID";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			sqlStatement = sqlStatement.concat(" ORDER BY A.LINENUMBER ");
			stmt = con.prepareStatement(sqlStatement);
			String sqlStatementAdjust = "select reasoncode_id, quantity, startdate, enddate from invoicelineadjust where invoiceline_id = ?";

			stmtAdjust = con.prepareStatement(sqlStatementAdjust);
			// The four language parameters bind the placeholders inside the SELECT list in order:
			// invoice line type description, invoice line subtype description, reason code
			// description and product description; the criteria values therefore start at index 5.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, getSession().getCurrentLanguage().getID());
			// Criteria values are bound only when a WHERE fragment was appended, matching the
			// placeholders that fragment adds.
			if (sqlWhere != null) {
				doBindVariables(5, stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			int i = 1;
			InvoiceLine invoiceline = null;
			InvoiceLineProduct invoicelineP = null;
			InvoiceLineVarious invoicelineV = null;
			InvoiceLineExcessAmount invoicelineE = null;
			long id;
			// The subtype is chosen by which detail table joined: product (24), various (25) or
			// excess amount (88). Later matches overwrite earlier ones, so a line with an excess
			// amount row becomes an InvoiceLineExcessAmount even if it also has a product row.
			while (rs.next()) {
				// invoicelineP is reset on each row because later steps use it to tell product
				// lines apart, both for the credited line type and for the product list per
				// customer block.
				invoicelineP = null;
				id = rs.getLong(1);
				// This read replaces the invoice line id read just before it; the subtype
				// constructors take their id from the detail table join, which matches the line
				// id.
				id = rs.getLong(24);
				if (!rs.wasNull()) {
					invoicelineP = new InvoiceLineProduct(id);
					invoiceline = invoicelineP;
				}
				id = rs.getLong(25);
				if (!rs.wasNull()) {
					invoicelineV = new InvoiceLineVarious(id);
					invoiceline = invoicelineV;
				}

				id = rs.getLong(88);
				if (!rs.wasNull()) {
					invoicelineE = new InvoiceLineExcessAmount(id);
					invoiceline = invoicelineE;
				}

				invoiceline.setInvoiceHeader(new InvoiceHeader(rs.getLong(2)));
				invoiceline.setLineNumber(rs.getInt(3));

				InvoiceLineType invoiceLineType = new InvoiceLineType(rs.getLong(4));
				invoiceLineType.setType(rs.getInt(23));
				invoiceLineType.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoiceLineType.getID()));

				// Line type 11 gets a resource bundle label in place of its stored description
				// only when EasyCare is enabled, and only for the current language.
				if (invoiceLineType.getType() == 11 && hasEasyCare()) {
					DescriptionObject descObjectOverUse = invoiceLineType.getDescription(getSession().getCurrentLanguage());
					if (descObjectOverUse != null) {
						descObjectOverUse.setDescription(getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare"));
					}
				}

				invoiceLineType.setTaxType(rs.getInt(62));
				invoiceLineType.setDefineSpecialCharge("Y".equals(rs.getString(64)));
				invoiceLineType.setIncludeInMinimumCalc("Y".equals(rs.getString(65)));
				invoiceline.setInvoiceLineType(invoiceLineType);
				invoiceline.setCode(rs.getString(5));
				invoiceline.setDescription(rs.getString(6));

				invoiceline.setAdjustmentAmount(rs.getDouble(7));
				invoiceline.setAdjustmentPrice(rs.getDouble(8));
				invoiceline.setAdjustmentBilledQty(rs.getDouble(9));
				invoiceline.setExtend("Y".equals(rs.getString(10)));
				invoiceline.setAmount(rs.getDouble(11));
				invoiceline.setDiscountPercentage(rs.getDouble(12));
				invoiceline.setPrice(rs.getDouble(13));

				// -999 marks a missing price
				if (rs.wasNull()) {
					invoiceline.setPrice(-999);
				}

				invoiceline.setRemark(rs.getString(53));

				invoiceline.setBilledQty(rs.getDouble(14));
				long id15 = rs.getLong(15);
				if (rs.wasNull()) {
					invoiceline.setAdjustmentReason(null);
				} else {
					ReasonCode rc = new ReasonCode(id15);
					rc.setCode(rs.getString(57));
					rc.setInventoryTrigger(rs.getInt(58));
					rc.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(59)));
					invoiceline.setAdjustmentReason(rc);
				}
				invoiceline.setTaxType(rs.getInt(17));
				// Column 62 is the tax type of the line type, not of the line; under the US tax
				// definition a zero tax type means there is no tax group at all.
				int taxType = rs.getInt(62);
				String taxGroupCode = rs.getString(16);
				if (isTaxDefinitionUS && taxType == 0) {
					invoiceline.setTaxGroup(null);
				} else if (rs.wasNull()) {
					invoiceline.setTaxGroup(null);
				} else {
					invoiceline.setTaxGroup(new TaxGroup());
					invoiceline.getTaxGroup().setCode(taxGroupCode);
				}

				invoiceline.setSubjectToMinimum("Y".equals(rs.getString(18)));
				long id20 = rs.getLong(19);
				if (rs.wasNull()) {
					invoiceline.setTurnoverGroup(null);
				} else {
					invoiceline.setTurnoverGroup(new TurnoverGroup(id20));
				}
				// A turnover group is only referenced by id in the row, so its remaining fields
				// are loaded separately.
				if (invoiceline.getTurnoverGroup() != null)
					genericLoadInfo(invoiceline.getTurnoverGroup());
				invoiceline.setSystemUserID(rs.getLong(20));
				invoiceline.setTimestamp(rs.getTimestamp(21));

				invoiceline.setInvoiceLineSubType(rs.getLong(26));
				invoiceline.setInvoicelineSubTypeDescription(rs.getString(73));

				// Subtypes 0 and 19 to 25 of line type 11 have EasyCare labels; any other subtype
				// leaves descSubtype empty and the database description stays.
				if (hasEasyCare() && invoiceline.getInvoiceLineType().getType() == 11) {
					String descSubtype = "";
					switch ((int) invoiceline.getInvoiceLineSubType()) {
						case 0:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCarePricePerProduct");
							break;
						case 19:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareRep");
							break;
						case 20:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareLoss");
							break;
						case 21:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareRepLoss");
							break;
						case 22:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareResVal");
							break;
						case 23:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareRelResVal");
							break;
						case 24:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareResValLoss");
							break;
						case 25:
							descSubtype = getResourceBundle("InvoiceLineType_Res").getString("descEasyCareRepLossResVal");
							break;
					}

					if (!descSubtype.equals("")) {
						invoiceline.setInvoicelineSubTypeDescription(descSubtype);
						if (invoiceLineType.getType() == 11) {
							invoiceline.setDescription(descSubtype);
						}
					}
				}

				long procBUID = rs.getLong(79);
				if (!rs.wasNull()) {
					invoiceline.setProcessingBusinessUnit(new BusinessUnit(procBUID));
					invoiceline.getProcessingBusinessUnit().setCode(rs.getString(82));
					invoiceline.getProcessingBusinessUnit().setDescription(rs.getString(95));
				} else {
					invoiceline.setProcessingBusinessUnit(null);
				}

				// The customer and state come from outer joins, so either can be null while the
				// line still loads.
				long custId = rs.getLong(83);
				if (!rs.wasNull()) {
					invoiceline.getInvoiceHeader().setCustomer(new Customer(custId));
					long statesId = rs.getLong(84);
					if (!rs.wasNull()) {
						invoiceline.getInvoiceHeader().getCustomer().setStates(new States(statesId));
						invoiceline.getInvoiceHeader().getCustomer().getStates().setCode(rs.getString(85));
					}
				}

				if (invoiceline instanceof InvoiceLineProduct) {
					long idProduct = rs.getLong(27);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setProduct(null);
					} else {
						((InvoiceLineProduct) invoiceline).setProduct(new Product(idProduct));
						((InvoiceLineProduct) invoiceline).getProduct().setShortDescription(rs.getString(31));
						((InvoiceLineProduct) invoiceline).getProduct().setCode(((InvoiceLineProduct) invoiceline).getCode());
						((InvoiceLineProduct) invoiceline).getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), ((InvoiceLineProduct) invoiceline).getDescription()));
						((InvoiceLineProduct) invoiceline).getProduct().setTypeOfMerchandise(rs.getInt(55));

					}

					long idSizeDefinition = rs.getLong(28);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setSizeDefinition(null);
					} else {
						((InvoiceLineProduct) invoiceline).setSizeDefinition(new SizeDefinition(idSizeDefinition));
						((InvoiceLineProduct) invoiceline).getSizeDefinition().setCode(rs.getString(38));
						((InvoiceLineProduct) invoiceline).getSizeDefinition().addDescription(new DescriptionObject('X', null, rs.getString(41)));
					}

					long idFinMeth = rs.getLong(29);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setFinishingMethod(null);
					} else {
						((InvoiceLineProduct) invoiceline).setFinishingMethod(new FinishingMethod(idFinMeth));
						((InvoiceLineProduct) invoiceline).getFinishingMethod().setCode(rs.getString(40));
						((InvoiceLineProduct) invoiceline).getFinishingMethod().addDescription(new DescriptionObject('X', null, rs.getString(39)));
					}

					long idWeighCateg = rs.getLong(30);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setWeighingCategory(null);
					} else {
						((InvoiceLineProduct) invoiceline).setWeighingCategory(new WeighingCategory(idWeighCateg));
						// Each weighing category and its registration unit are loaded by extra
						// calls for every such row.
						pdWeighingCategory.loadInfo(((InvoiceLineProduct) invoiceline).getWeighingCategory());
						if (((InvoiceLineProduct) invoiceline).getWeighingCategory().getRegistrationUnit() != null) {
							pdRegistrationUnit.loadInfo(((InvoiceLineProduct) invoiceline).getWeighingCategory().getRegistrationUnit());
						}
					}

					long idWearerEmp = rs.getLong(32);
					if (rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setWearerEmployment(null);
					} else {
						((InvoiceLineProduct) invoiceline).setWearerEmployment(new WearerEmployment(idWearerEmp));
						((InvoiceLineProduct) invoiceline).getWearerEmployment().setWearer(new Wearer());
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getWearer().setWearerNumber(rs.getLong(37));
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getWearer().setFullName(rs.getString(33));
						((InvoiceLineProduct) invoiceline).getWearerEmployment().setLocker(new Locker());
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getLocker().setLocker(rs.getString(34));
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getLocker().setBank(rs.getString(35));

						// Wearer employee number...
						((InvoiceLineProduct) invoiceline).getWearerEmployment().getWearer().setCustomerEmployeeNumber(rs.getString(36));

					}

					((InvoiceLineProduct) invoiceline).setInvoiceQtyColumn(rs.getLong(42));
					((InvoiceLineProduct) invoiceline).setInventoryQty(rs.getDouble(43));
					((InvoiceLineProduct) invoiceline).setDeliveredQty(rs.getDouble(44));

					((InvoiceLineProduct) invoiceline).setProductGroup(new ProductGroup());
					((InvoiceLineProduct) invoiceline).getProductGroup().setCode(rs.getString(46));
					((InvoiceLineProduct) invoiceline).getProductGroup().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(45)));

					((InvoiceLineProduct) invoiceline).setAbusedQuantity(rs.getLong(47));
					((InvoiceLineProduct) invoiceline).setSoilQuantity(rs.getLong(48));
					((InvoiceLineProduct) invoiceline).setSoilCountMethod(rs.getInt(49));
					((InvoiceLineProduct) invoiceline).setBillingMethod(rs.getInt(50));
					((InvoiceLineProduct) invoiceline).setDelayedEvenExchange(rs.getInt(56));
					((InvoiceLineProduct) invoiceline).setRelatedProduct(rs.getInt(61));
					((InvoiceLineProduct) invoiceline).setService(invoiceline.getServiceFromInvoiceLineType());
					((InvoiceLineProduct) invoiceline).setDeliverySchemeCode(rs.getString(63));
					((InvoiceLineProduct) invoiceline).setAdjustmentDeliveredQty(rs.getDouble(66));
					((InvoiceLineProduct) invoiceline).setMinQuantity(rs.getLong(67));
					((InvoiceLineProduct) invoiceline).setMinPercentage(rs.getDouble(68));
					((InvoiceLineProduct) invoiceline).setPriceFactor(rs.getInt(70));

					// Column 71 is a real credit code only when loadFoapalCode is set; otherwise
					// the SELECT puts a blank placeholder there to keep the later positions the
					// same.
					if (loadFoapalCode) {
						if (((InvoiceLineProduct) invoiceline).getFinishingMethod() != null)
							((InvoiceLineProduct) invoiceline).getFinishingMethod().setCreditFoapalCode(rs.getString(71));
					}

					// A delivery scheme frequency is set only when the scheme code matched a
					// scheme, so the setter's default is kept for NULL.
					int dsFrequency = rs.getInt(72);
					if (!rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setDeliverySchemeFrequency(dsFrequency);
					}

					((InvoiceLineProduct) invoiceline).setStartdate(rs.getDate(74));
					((InvoiceLineProduct) invoiceline).setEnddate(rs.getDate(75));
					((InvoiceLineProduct) invoiceline).setBasePrice(rs.getDouble(76));

					long invoiceCorrectionType = rs.getLong(77);
					if (!rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setInvoiceCorrectionType(new InvoiceCorrectionType(invoiceCorrectionType));
					}

					long correctedInvoiceHeader = rs.getLong(78);
					if (!rs.wasNull()) {
						((InvoiceLineProduct) invoiceline).setCorrectedInvoiceHeader(new InvoiceHeader(correctedInvoiceHeader));

					}

					// Detail lines are loaded only for product lines, with one extra query per
					// line.
					if (loadInvoiceLineDetails) {
						SelectionCriteria sc1 = new SelectionCriteria();
						sc1.addCondition("invoiceLine_id", 1, invoiceline.getID(), 9);
						invoiceline.setAllInvoiceLineDetails(genericGetAll(sc1, InvoiceLineDetail.class));
					}

					if (((InvoiceLineProduct) invoiceline).getProduct() != null) {
						((InvoiceLineProduct) invoiceline).getProduct().setMaxCartQty(rs.getInt(86));
						((InvoiceLineProduct) invoiceline).getProduct().setPackingGroup(rs.getInt(87));
					}
				}

				// Activities are loaded for every line type; their processing business units are
				// gathered without duplicates, using the units' equals.
				if (loadInvoiceLineActivities) {
					SelectionCriteria sc1 = new SelectionCriteria();
					sc1.addCondition("invoiceLine_id", 1, invoiceline.getID(), 9);
					ArrayList allInvoiceLineActivities = genericGetAll(sc1, InvoiceLineActivity.class);
					invoiceline.setAllInvoiceLineActivities(allInvoiceLineActivities);

					ArrayList allBusinessUnitsForInvoiceLineActivities = new ArrayList();
					for (Iterator it = allInvoiceLineActivities.iterator(); it.hasNext();) {
						InvoiceLineActivity ila = (InvoiceLineActivity) it.next();
						BusinessUnit bu = ila.getProcessingBusinessUnit();
						if (bu != null && !allBusinessUnitsForInvoiceLineActivities.contains(bu)) {
							allBusinessUnitsForInvoiceLineActivities.add(bu);
						}
					}

					invoiceline.setAllBusinessUnitsForInvoiceLineActivities(allBusinessUnitsForInvoiceLineActivities);
				}

				if (invoiceline instanceof InvoiceLineExcessAmount) {
					// Excess amount fields occupy columns 89 to 92, right after the excess amount
					// id in column 88.
					int index = 89;
					((InvoiceLineExcessAmount) invoiceline).setInvoiceTo(rs.getByte(index++));
					((InvoiceLineExcessAmount) invoiceline).setInvoiceCustomer(new Customer(rs.getLong(index++)));
					((InvoiceLineExcessAmount) invoiceline).setInsurancePolicyNumber(rs.getString(index++));
					((InvoiceLineExcessAmount) invoiceline).setCustomerInvoiceLineID(-999);
					((InvoiceLineExcessAmount) invoiceline).setInvoicedToCustomer(false);
					((InvoiceLineExcessAmount) invoiceline).setCappedAmount(rs.getDouble(index++));

				}

				long creditInvLineID = rs.getLong(80);
				if (!rs.wasNull()) {
					// The credited line is given the same subtype as this line only to the extent
					// of product or not; excess amount lines get an InvoiceLineVarious.
					invoiceline.setCreditedInvoiceLine(invoicelineP != null ? (new InvoiceLineProduct(creditInvLineID)) : (new InvoiceLineVarious(creditInvLineID)));
					invoiceline.getCreditedInvoiceLine().setInvoiceHeader(new InvoiceHeader());
					invoiceline.getCreditedInvoiceLine().getInvoiceHeader().setInvoiceNumber(rs.getLong(81));
				} else {
					invoiceline.setCreditedInvoiceLine(null);
				}

				String bugetCode = rs.getString(93);
				if (rs.wasNull()) {
					invoiceline.setBudgetCode(null);
				} else {
					invoiceline.setBudgetCode(bugetCode);
				}
				invoiceline.setOriginalAmount(rs.getDouble(94));

				if (invoiceline instanceof InvoiceLineVarious) {
					int transType = rs.getInt(51);
					// -999 marks a missing transaction type, since rs.getInt returns 0 for NULL.
					if (rs.wasNull()) {
						((InvoiceLineVarious) invoiceline).setTransactionType(-999);
					} else {
						((InvoiceLineVarious) invoiceline).setTransactionType(transType);
					}
					((InvoiceLineVarious) invoiceline).setTransactionDate(rs.getDate(52));
					((InvoiceLineVarious) invoiceline).setRemark(rs.getString(53));
					((InvoiceLineVarious) invoiceline).setPercentage(rs.getDouble(54));
					((InvoiceLineVarious) invoiceline).setOverAmount(rs.getDouble(60));
					((InvoiceLineVarious) invoiceline).setService(invoiceline.getServiceFromInvoiceLineType());
				}

				invoiceline.setCredit("Y".equals(rs.getString(69)));

				// One adjustments query runs per invoice line on the same prepared statement; each
				// execute replaces the previous result set, so only the last one is closed in the
				// finally block.
				stmtAdjust.setLong(1, invoiceline.getID());
				rsAdjust = stmtAdjust.executeQuery();

				ArrayList alAdjustments = new ArrayList(rsAdjust.getFetchSize());
				InvoiceLineAdjust invoicelineA;
				while (rsAdjust.next()) {
					invoicelineA = new InvoiceLineAdjust(rsAdjust.getLong(1));
					invoicelineA.setDbFlag('X');
					// The reason code is built from the adjustment id, which column 1 of the
					// adjustments query fills from reasoncode_id; its details are loaded only when
					// loadAdjustments is set.
					invoicelineA.setReasonCode(new ReasonCode(invoicelineA.getID()));
					invoicelineA.setQuantity(rsAdjust.getLong(2));
					invoicelineA.setStartDate(rsAdjust.getDate(3));
					invoicelineA.setEndDate(rsAdjust.getDate(4));
					if (loadAdjustments) {
						genericLoadInfo(invoicelineA.getReasonCode());
					}
					alAdjustments.add(invoicelineA);
				}

				invoiceline.setAllAdjustments(alAdjustments);

				// columns after the fixed ones depend on the optional product-list-per-customer block
				int index = 96;
				// With loadPlpcMinInfo the SELECT adds six columns: the list id, minimum
				// frequency, soil count method, straight even exchange, source method and a single
				// CASE value holding the matching source percentage.
				if (loadPlpcMinInfo) {
					id = rs.getLong(index++);
					// The id read above has already taken one of the six columns, so when the list
					// is absent or the line is not a product line the remaining five are skipped
					// to stay aligned.
					if (!rs.wasNull() && invoicelineP != null) {
						invoicelineP.setProductListPerCustomer(new ProductListPerCustomer(id));
						invoicelineP.getProductListPerCustomer().setMinFrequency(rs.getInt(index++));
						invoicelineP.getProductListPerCustomer().setSoilCountMethod(rs.getInt(index++));
						invoicelineP.getProductListPerCustomer().setStraightEvenExchange("Y".equals(rs.getString(index++)));
						invoicelineP.getProductListPerCustomer().setSrcMethod(rs.getInt(index++));
						// The CASE column holds a value for source methods 1, 2 and 4 only and
						// zero otherwise; the default branch still advances past it so the count
						// of six is kept.
						switch (invoicelineP.getProductListPerCustomer().getSrcMethod()) {
							case 1:
								invoicelineP.getProductListPerCustomer().setSrcPercentageSoilCount(rs.getFloat(index++));
								break;
							case 2:
								invoicelineP.getProductListPerCustomer().setSrcPercentageInventory(rs.getFloat(index++));
								break;
							case 4:
								invoicelineP.getProductListPerCustomer().setSrcPercentageBilledQty(rs.getFloat(index++));
								break;
							default:
								index++;
								break;
						}
					} else {
						index = index + 5;
					}
				}

				// When loadPlpcMinInfo is false these reads start at 96, which is where the
				// contract purchase order column sits without the optional block; with it they
				// start at 102.
				long contractPOID = rs.getLong(index++);
				if (rs.wasNull()) {
					invoiceline.setContractPO(null);
				} else {
					invoiceline.setContractPO(new ContractPurchaseOrder(contractPOID));
					genericLoad(invoiceline.getContractPO());
				}

				invoiceline.getInvoiceLineType().setIncludePOCheck("Y".equals(rs.getString(index++)));

				contractPOID = rs.getLong(index++);
				if (rs.wasNull()) {
					invoiceline.setContractPOLine(null);
				} else {
					invoiceline.setContractPOLine(new ContractPurchaseOrderLine(contractPOID));
					genericLoad(invoiceline.getContractPOLine());
				}

				// Product code and product description are always selected and number of weeks
				// follows them, so three columns are consumed here on every row whatever the line
				// type.
				if (invoiceline instanceof InvoiceLineProduct) {
					if (((InvoiceLineProduct) invoiceline).getProduct() != null) {
						((InvoiceLineProduct) invoiceline).setLaundryProductCode(rs.getString(index++));
						((InvoiceLineProduct) invoiceline).setLaundryProductDescription(rs.getString(index++));
					} else {
						// Product code and description are skipped when there is no product, so
						// that number of weeks is still read from its own column.
						index = index + 2;
					}

					((InvoiceLineProduct) invoiceline).setNumberOfWeeks(rs.getInt(index++));

				} else {
					// Non-product lines skip the three product-only columns so that loss weeks to
					// go and the header end date line up.
					index = index + 3;
				}

				invoiceline.setLossWeeksToGo(rs.getInt(index++));

				invoiceline.getInvoiceHeader().setEndDate(rs.getDate(index++));

				if (loadSpecialChargeInvLine) {
					loadAllSpecialCharge(invoiceline);
				}

				al.add(invoiceline);
			}
		} catch (SQLException e) {
			// SQL errors are passed to the handler; if it returns instead of throwing, the method
			// returns the lines collected so far, or null when the failure came before the list
			// was made.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				DbUtils.close(rsAdjust);
				DbUtils.close(stmt);
				DbUtils.close(stmtAdjust);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}


    /**
     * Loads any special charge applied to InvoiceLine
     * @param invoiceline
     * @throws ServerArchipelException
     */
    private void loadAllSpecialCharge(InvoiceLine invoiceline) throws ServerArchipelException
	{
		ResultSet rsSpecialCharge = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmtSpecialCharge = null;
		try
		{
			// Left outer joins keep every special charge code stored on the line, even without a
			// SPECIALCHARGE row or a customer price. In those cases the ID, minimum or maximum
			// columns come back null.
			String sqlStatementSpecialCharge = "select SPECIALCHARGECODE,\r\n" + 
					"       SC.SPECIALCHARGE_ID,\r\n" + 
					"       COALESCE(CSCP.MINIMUMAMOUNT, SC.MINIMUMAMOUNT),\r\n" + 
					"       COALESCE(CSCP.MAXIMUMAMOUNT, SC.MAXIMUMAMOUNT)\r\n" + 
					"  from SPECIALCHARGEPERINVLINE SCINV\r\n" + 
					"  left outer join SPECIALCHARGE SC\r\n" + 
					"    on SCINV.SPECIALCHARGECODE = SC.CODE\r\n" + 
					"  left outer join CUSTOMERSPECIALCHARGEPRICE CSCP\r\n" + 
					"    on CSCP.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID\r\n" + 
					"    and CSCP.STARTDATE <= ? \r\n" + 
					"    and CSCP.CUSTOMER_ID = ? \r\n" + 
					"  where SCINV.INVOICELINE_ID = ? \r\n" + 
					"  order by SC.SPECIALCHARGE_ID asc, CSCP.STARTDATE desc";

			stmtSpecialCharge = con.prepareStatement(sqlStatementSpecialCharge);
			// Parameters bind in SQL order: header end date limits which customer prices apply,
			// then customer ID, then this line's ID. The invoice header and its customer must
			// already be set, or this fails before the query runs.
			stmtSpecialCharge.setDate(1,  invoiceline.getInvoiceHeader().getEndDate());
			stmtSpecialCharge.setLong(2,  invoiceline.getInvoiceHeader().getCustomer().getID());
			stmtSpecialCharge.setLong(3,  invoiceline.getID());
			
			rsSpecialCharge = stmtSpecialCharge.executeQuery();
			// The fetch size is only a sizing hint for the set. Its value does not limit how many
			// rows are read.
			Set<SpecialCharge> allSpecialCharges = new HashSet<>(rsSpecialCharge.getFetchSize());
			while (rsSpecialCharge.next())
			{

				SpecialCharge specialCharge = new SpecialCharge();
				specialCharge.setCode(rsSpecialCharge.getString(1));
				specialCharge.setFixedAmount(false);
				long scID = rsSpecialCharge.getLong(2);
				
				// The ID is set only when a matching SPECIALCHARGE row exists. Otherwise the
				// charge keeps only its code.
				if (!rsSpecialCharge.wasNull())
				{
					specialCharge.setID(scID);
				}
				
				// A customer price in force on the header end date takes priority over the special
				// charge's default minimum; COALESCE falls back to the default. When both are
				// null, the charge is marked as having no minimum and the amount is stored as 0.0,
				// so 0.0 alone does not mean "no minimum".
				double min = rsSpecialCharge.getDouble(3);
				if (rsSpecialCharge.wasNull())
				{
					specialCharge.setHasMinim(false);
					specialCharge.setMinimumAmount(0.0);
				}
				else {
					specialCharge.setHasMinim(true);
					specialCharge.setMinimumAmount(min);
				}
				
				// The maximum follows the same rule as the minimum, using the has-maximum flag to
				// tell "no maximum" apart from 0.0.
				double max = rsSpecialCharge.getDouble(4);
				if (rsSpecialCharge.wasNull())
				{
					specialCharge.setHasMaxim(false);
					specialCharge.setMaximumAmount(0.0);
				}
				else {
					specialCharge.setHasMaxim(true);
					specialCharge.setMaximumAmount(max);
				}

				
				// A charge with several customer price rows (different start dates) yields one
				// object per row. Whether these collapse into one depends on SpecialCharge
				// equality, which the set applies.
				allSpecialCharges.add(specialCharge);
			}

			// The list order follows the set's iteration order, not the SQL ordering.
			invoiceline.setAllSpecialCharges(new ArrayList<>(allSpecialCharges));
			
		} catch (Exception e)
		{
			// Errors are passed to the handler and the method returns without setting the special
			// charges, so the line keeps whatever list it had before.
			ExceptionHandlerServer.handle(e);
			return;
		} finally
		{
			DbUtils.close(rsSpecialCharge, stmtSpecialCharge);
		}
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void loadInfo(InvoiceLine obj) throws ServerArchipelException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
		long sysUserID = 0;

        try
        {
            conn = Transaction.getConnection();
            // The base LOAD query always runs first and fills the common InvoiceLine fields. The
            // subtype queries below then add to the same object.
            stmt = conn.prepareStatement(LOAD);
            loadInfo(stmt, obj);

            if (obj instanceof InvoiceLineProduct) {
                // Each subtype gets its own statement. The previous one is closed first so only
                // one statement is open at a time, and the finally block closes the last.
                DbUtils.close(stmt);
                stmt = conn.prepareStatement(LOAD_PRODUCT_LINE);
                loadProductInfo(stmt, obj);
			}
            if (obj instanceof InvoiceLineVarious) {
                DbUtils.close(stmt);
                stmt = conn.prepareStatement(LOAD_VAR_LINE);
                loadVarInfo(stmt, obj);
            }

			if (obj instanceof InvoiceLineExcessAmount) {
				DbUtils.close(stmt);
				stmt = conn.prepareStatement(LOAD_EXCESS_AMOUNT_LINE);
				loadExcesssAmountInfo(stmt, obj);
			}

        } catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        } finally
        {
            DbUtils.close(stmt);
        }
    }

	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceLine po) throws Exception 
	{
		ResultSet rs = null;
		try 
		{
			InvoiceLine invoiceline = (InvoiceLine) po;
			int idx = 1;
			// idx starts at 1 for the single ID parameter. After the increment it is 2, so result
			// columns are read from 2 onward; column 1 of LOAD is skipped. The column order in
			// LOAD must match the order of the reads below exactly.
			stmt.setLong(idx++, invoiceline.getID());

			rs = stmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("", "");

			long invoiceHeaderID=rs.getLong(idx++);

			if (rs.wasNull())
				invoiceline.setInvoiceHeader(null);
			else
				invoiceline.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));

			invoiceline.setLineNumber(rs.getInt(idx++));

			long invoiceLineTypeID=rs.getLong( idx++);

			if (rs.wasNull())
				invoiceline.setInvoiceLineType(null);
			else
				invoiceline.setInvoiceLineType(new InvoiceLineType(invoiceLineTypeID));

			invoiceline.setCode(rs.getString( idx++));
			invoiceline.setDescription(rs.getString( idx++));
			invoiceline.setAdjustmentAmount(rs.getDouble( idx++));
			invoiceline.setAdjustmentPrice(rs.getDouble( idx++));

			invoiceline.setAdjustmentBilledQty(rs.getDouble( idx++));
			invoiceline.setExtend("Y".equals(rs.getString( idx++)));
			invoiceline.setAmount(rs.getDouble( idx++));
			invoiceline.setDiscountPercentage(rs.getDouble( idx++));
			double price=rs.getDouble( idx++);

			// A null price is stored as -999, so callers can tell "no price" apart from a price of
			// 0.
			if (rs.wasNull())
				invoiceline.setPrice(-999);
			else
				invoiceline.setPrice(price);

			invoiceline.setBilledQty(rs.getDouble( idx++));
			long adjReasonID=rs.getLong( idx++);

			if (rs.wasNull())
				invoiceline.setAdjustmentReason(null);
			else
				invoiceline.setAdjustmentReason(new ReasonCode(adjReasonID));

			String taxGroupCode=rs.getString( idx++);

			if (!rs.wasNull())
			{
				invoiceline.setTaxGroup(new TaxGroup());
				invoiceline.getTaxGroup().setCode(taxGroupCode);
			}
			else
				invoiceline.setTaxGroup(null);

			invoiceline.setTaxType(rs.getInt( idx++));

			invoiceline.setSubjectToMinimum("Y".equals(rs.getString( idx++)));

			long turnoverGroupID=rs.getLong( idx++);

			if (rs.wasNull())
				invoiceline.setTurnoverGroup(null);
			else
				invoiceline.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
            
            invoiceline.setSystemUserID(rs.getLong( idx++));
            invoiceline.setTimestamp(rs.getTimestamp( idx++));
            invoiceline.setRemark(rs.getString( idx++));
            invoiceline.setGenerated("Y".equals(rs.getString( idx++)));

			invoiceline.setInvoiceLineSubType(rs.getLong( idx++));
			invoiceline.setLossWeeksToGo(rs.getInt( idx++));
			invoiceline.setCredit("Y".equals(rs.getString( idx++)));

			long processingBusinessUnitID=rs.getLong( idx++);

			if (rs.wasNull())
				invoiceline.setProcessingBusinessUnit(null);
			else
				invoiceline.setProcessingBusinessUnit(new BusinessUnit(processingBusinessUnitID));

			long creditInvLineID=rs.getLong( idx++);

			// A credited line is always created as an InvoiceLineProduct reference, whatever the
			// actual subtype of the credited line.
			if (rs.wasNull())
				invoiceline.setCreditedInvoiceLine(null);
			else
				invoiceline.setCreditedInvoiceLine(new InvoiceLineProduct(creditInvLineID));

			invoiceline.setInventoryCategoryID(rs.getLong( idx++));
			invoiceline.setInventoryCategoryCode(rs.getString( idx++));

			String budgetCode = rs.getString( idx++);

			if (rs.wasNull())
				invoiceline.setBudgetCode(null);
			else
				invoiceline.setBudgetCode(budgetCode);

			invoiceline.setOriginalAmount(rs.getDouble( idx++));


			long contractPOID=rs.getLong( idx++);
			if (rs.wasNull())
				invoiceline.setContractPO(null);
			else
				invoiceline.setContractPO(new ContractPurchaseOrder(contractPOID));

			// contractPOID is reused here for the purchase order line ID, read from the next
			// column.
			contractPOID=rs.getLong( idx++);
			if (rs.wasNull())
				invoiceline.setContractPOLine(null);
			else
				invoiceline.setContractPOLine(new ContractPurchaseOrderLine(contractPOID));
			
			invoiceline.setRepairNumberOfMinutes(rs.getInt(idx++));
			invoiceline.setRepairPricePerMinute(rs.getDouble(idx++));
			double contractCoefficient=rs.getDouble( idx++);
			// A null coefficient is stored as -999, the same marker used for price.
			if (rs.wasNull())
				invoiceline.setContractCoefficient(-999);
			else
				invoiceline.setContractCoefficient(contractCoefficient);

		}finally
		{
			DbUtils.close(rs);
		}
	}

    /**
     * Loads Invoice Line Product (Product, Size Definition etc.)
     */    
    private void loadProductInfo(PreparedStatement stmt, PersistentObject po) throws Exception
	{
		ResultSet rs = null;
		try
		{
			InvoiceLineProduct invoicelineproduct = (InvoiceLineProduct)po;
			// Parameter 1 is the session language, which picks the description text. Parameter 2
			// is the line ID.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, invoicelineproduct.getID());
			
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("", "");

			// Result columns are read by fixed position and not in order, for example 13 then 16
			// for the size definition, 15 then 14 for the finishing method, and 46 before 45.
			// LOAD_PRODUCT_LINE must keep this exact column layout.
			long idProduct = rs.getLong(2);
			if (rs.wasNull())
				invoicelineproduct.setProduct(null);
			else
			{
				invoicelineproduct.setProduct(new Product(idProduct));
				invoicelineproduct.getProduct().setShortDescription(rs.getString(6));
				// The product code and description are copied from the invoice line itself, not
				// read from the product columns.
				invoicelineproduct.getProduct().setCode(invoicelineproduct.getCode());
				invoicelineproduct.getProduct().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),invoicelineproduct.getDescription()));
			}
			long idSizeDefinition = rs.getLong(3);
			if (rs.wasNull())
				invoicelineproduct.setSizeDefinition(null);
			else
			{
				invoicelineproduct.setSizeDefinition(new SizeDefinition(idSizeDefinition));
				invoicelineproduct.getSizeDefinition().setCode(rs.getString(13));
				invoicelineproduct.getSizeDefinition().addDescription(new DescriptionObject('X',null,rs.getString(16)));
			}
			long idFinMeth = rs.getLong(4);
			if (rs.wasNull())
				invoicelineproduct.setFinishingMethod(null);
			else
			{
				invoicelineproduct.setFinishingMethod(new FinishingMethod(idFinMeth));
				invoicelineproduct.getFinishingMethod().setCode(rs.getString(15));
				invoicelineproduct.getFinishingMethod().addDescription(new DescriptionObject('X',null,rs.getString(14)));
			}
			long idWeighCateg = rs.getLong(5);
			if (rs.wasNull())
				invoicelineproduct.setWeighingCategory(null);
			else
			{
				invoicelineproduct.setWeighingCategory(new WeighingCategory(idWeighCateg));
			}
			long idWearerEmp = rs.getLong(7);

			if (rs.wasNull())
				invoicelineproduct.setWearerEmployment(null);
			else
			{
				invoicelineproduct.setWearerEmployment(new WearerEmployment(idWearerEmp));
				// Only the wearer and locker fields needed for display are filled. The objects are
				// otherwise empty.
				invoicelineproduct.getWearerEmployment().setWearer(new Wearer());
				invoicelineproduct.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(12));
				invoicelineproduct.getWearerEmployment().getWearer().setFullName(rs.getString(8));
				invoicelineproduct.getWearerEmployment().setLocker(new Locker());
				invoicelineproduct.getWearerEmployment().getLocker().setLocker(rs.getString(9));
				invoicelineproduct.getWearerEmployment().getLocker().setBank(rs.getString(10));
				invoicelineproduct.getWearerEmployment().getWearer().setCustomerEmployeeNumber(rs.getString(11));
			}
			invoicelineproduct.setInvoiceQtyColumn(rs.getLong(17));
			invoicelineproduct.setInventoryQty(rs.getDouble(18));
			invoicelineproduct.setDeliveredQty(rs.getDouble(19));
			// A ProductGroup is always created, even when its columns are null.
			invoicelineproduct.setProductGroup(new ProductGroup());
			invoicelineproduct.getProductGroup().setCode(rs.getString(21));
			invoicelineproduct.getProductGroup().addDescription(new DescriptionObject('X',getSession().getCurrentLanguage(),rs.getString(20)));
			invoicelineproduct.setAbusedQuantity(rs.getLong(22));
			invoicelineproduct.setSoilQuantity(rs.getLong(23));
			invoicelineproduct.setSoilCountMethod(rs.getInt(24));

			invoicelineproduct.setBillingMethod(rs.getInt(25));

			invoicelineproduct.setSystemUserID(rs.getLong(26));
			invoicelineproduct.setTimestamp(rs.getTimestamp(27));
			invoicelineproduct.setDelayedEvenExchange(rs.getInt(28));
			invoicelineproduct.setReplacementPrice(rs.getDouble(29));

			// wasNull refers to column 29, so a null replacement price is overwritten with the
			// -999 marker.
			if (rs.wasNull())
				invoicelineproduct.setReplacementPrice(-999);

			invoicelineproduct.setRelatedProduct(rs.getInt(30));
			
			invoicelineproduct.setDeliverySchemeCode(rs.getString(31));
			invoicelineproduct.setSoil1(rs.getLong(32));
			invoicelineproduct.setSoil2(rs.getLong(33));
			invoicelineproduct.setSoilAverage(rs.getDouble(34));
			invoicelineproduct.setMinQuantity(rs.getLong(35));
			invoicelineproduct.setMinPercentage(rs.getDouble(36));
			
			double qtyUnder = rs.getDouble(37);
            // Over/under use stays null when the column is null, unlike most doubles here, which
            // default to 0.
            if(!rs.wasNull())
                invoicelineproduct.setQtyOverUnderUse(qtyUnder);
            else
                invoicelineproduct.setQtyOverUnderUse(null);
			
			invoicelineproduct.setAdjustmentDeliveredQty(rs.getDouble(38));
			
			invoicelineproduct.setPriceFactor(rs.getInt(39));
			invoicelineproduct.setStartdate(rs.getDate(40));
			invoicelineproduct.setEnddate(rs.getDate(41));
			invoicelineproduct.setBasePrice(rs.getDouble(42));

			long invoiceCorrectionType = rs.getLong(43);
			if (rs.wasNull())
				invoicelineproduct.setInvoiceCorrectionType(null);
			else
				invoicelineproduct.setInvoiceCorrectionType(new InvoiceCorrectionType(invoiceCorrectionType));
							
			long correctedInvoiceHeader = rs.getLong(44);
			if (rs.wasNull())
				invoicelineproduct.setCorrectedInvoiceHeader(null);
			else
				invoicelineproduct.setCorrectedInvoiceHeader(new InvoiceHeader(correctedInvoiceHeader));

			long plpcID = rs.getLong(46);
			if (rs.wasNull())
				invoicelineproduct.setProductListPerCustomer(null);
			else
				invoicelineproduct.setProductListPerCustomer(new ProductListPerCustomer(plpcID));

			invoicelineproduct.setNumberOfWeeks(rs.getInt(45));


			invoicelineproduct.setSwingSuitBilledQty(rs.getLong(47));

			// Laundry product fields are read only when a product is present.
			if (invoicelineproduct.getProduct()!=null) {
				invoicelineproduct.setLaundryProductCode(rs.getString(48));
				invoicelineproduct.setLaundryProductDescription(rs.getString(49));
			}

		}finally
		{
			DbUtils.close(rs);
		}
	}

    /**
     * Loads the various invoiceline
     * @param stmt
     * @param po
     * @throws Exception
     */
    private void loadVarInfo(PreparedStatement stmt, PersistentObject po) throws Exception 
	{
		ResultSet rs = null;
		try
		{
			InvoiceLineVarious invoicelinevarious = (InvoiceLineVarious)po;
			stmt.setLong(1, invoicelinevarious.getID());
			
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("", "");

			int transType = rs.getInt(2);
			// A null transaction type is stored as -999.
			if (rs.wasNull())
				invoicelinevarious.setTransactionType(-999);
			else
				invoicelinevarious.setTransactionType(transType);
			invoicelinevarious.setTransactionDate(rs.getDate(3));
			invoicelinevarious.setPercentage(rs.getDouble(4));
            invoicelinevarious.setOverAmount(rs.getDouble(5));
            invoicelinevarious.setSystemUserID(rs.getLong(6));
            invoicelinevarious.setTimestamp(rs.getTimestamp(7));
			invoicelinevarious.setMinimumAmount(rs.getDouble(8));
			invoicelinevarious.setMaximumAmount(rs.getDouble(9));

		}finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(InvoiceLine po) throws ServerArchipelException 
	{
		InvoiceLine invoiceLine = (InvoiceLine) po;
		// The invoice line type is loaded unconditionally, so it is expected to be non-null here.
		genericLoadInfo(invoiceLine.getInvoiceLineType());
		if (invoiceLine.getProcessingBusinessUnit()!=null)
			genericLoadInfo(invoiceLine.getProcessingBusinessUnit());
		invoiceLine.setAllAdjustments(genericLoadAll(po.getID(),InvoiceLineAdjust.class));
		// Contract references are loaded only when they have a positive ID.
		if (invoiceLine.getContractPO()!=null && invoiceLine.getContractPO().getID() > 0)
			genericLoad(invoiceLine.getContractPO());
		if (invoiceLine.getContractPOLine()!=null && invoiceLine.getContractPOLine().getID() > 0)
			genericLoad(invoiceLine.getContractPOLine());

		if(invoiceLine instanceof InvoiceLineExcessAmount ){
			// Rest amounts for the client are fetched only when the excess amount line has an
			// invoice customer with a positive ID.
			if (((InvoiceLineExcessAmount )invoiceLine).getInvoiceCustomer() != null && ((InvoiceLineExcessAmount )invoiceLine).getInvoiceCustomer().getID() > 0) {
				SelectionCriteria scr = new SelectionCriteria();
            	scr.addCondition("invoicecustomer_link_id", 1, Long.valueOf(((InvoiceLineExcessAmount )invoiceLine).getInvoiceCustomer().getID()), 9);
            	((InvoiceLineExcessAmount )invoiceLine).setAllClientRestAmounts(getCollectionForClientRestExcessAmounts(scr));
			}
		}


		if (hasInvoiceCurrency())
			invoiceLine.setAllInvoiceLineCurrency(pdInvoiceLineCurrency.getCollectionWithInvoiceHeaderCurrency(invoiceLine.getID()));

	}

	@Override
	public long createInfo(InvoiceLine obj) throws ServerArchipelException {
		try {
			return super.createInfo(obj);
		}catch (IntegrityConstraintException ice){
			// Only product and various lines add detail to the message. For other subtypes
			// addMessage stays null, and string concatenation adds the text "null" to the message.
			String addMessage = null;
			if (obj instanceof InvoiceLineProduct) {
				// product integrity error
				InvoiceLineProduct ilp = (InvoiceLineProduct) obj;
				addMessage = getServerResourceBundle().getString("msgProduct") + " " + ((ilp.getProduct() != null) ? ilp.getProduct().getCode() : "null")+" " +
						getServerResourceBundle().getString("msg_Size") + " " + ((ilp.getSizeDefinition() != null) ? ilp.getSizeDefinition().getCode() : "null")+" " +
						getServerResourceBundle().getString("msg_Fin_Meth") + " " + ((ilp.getFinishingMethod() != null) ? ilp.getFinishingMethod().getCode() : "null")+" " +
						getServerResourceBundle().getString("msg_Weighing_Category") + " " + ((ilp.getWeighingCategory() != null) ? ilp.getWeighingCategory().getCode() : "null")+" " +
						getServerResourceBundle().getString("msg_Wearer_Employment") + " " + ((ilp.getWearerEmployment() != null) ? String.valueOf(ilp.getWearerEmployment().getWearer().getWearerNumber()) : "null");
			}
			if (obj instanceof InvoiceLineVarious) {
				// various line integrity error
				InvoiceLineVarious ilv = (InvoiceLineVarious)obj;
				addMessage=getServerResourceBundle().getString("msgVarious_invoice_line");
			}
			//translates the correct error
			throw new IntegrityConstraintException(ice.getMessage() + addMessage, ice.getOriginalMessage());
		}
	}

	@Override
	protected void actionsAfterStorePO(InvoiceLine obj) throws ServerArchipelException {
		InvoiceLine invoiceLine = (InvoiceLine) obj;
		// The adjustments are stored after the line itself, so they can refer to the line's ID.
		genericStoreAll(invoiceLine.getID(),invoiceLine.getAllAdjustments());
	}


    /**
     * Binds every INVOICELINE column in statement order. On create the new ID comes first, and on
     * update the ID comes last as the WHERE key. On create it returns the new ID, which is also
     * set on po, and on update it returns 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
      AppServer appServer = AppServer.getInstance();
      boolean isTaxDefinitionUS = appServer.isTaxDefinitionUS(getSession());
      boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(appServer.getCompanyShortName());
      
      long id = 0L;
      InvoiceLine invoiceline = (InvoiceLine)po;
      if ((invoiceline.getCode() == null) || (invoiceline.getCode().trim().equals(""))) {
        invoiceline.setCode("-");
      }
      if ((invoiceline.getDescription() == null) || (invoiceline.getDescription().trim().equals(""))) {
        invoiceline.setDescription("-");
      }
      // Line type 18 keeps whatever tax type it already has. All other types get their tax type
      // recalculated here.
      if (invoiceline.getInvoiceLineType().getType() != 18)
      {
        if ((invoiceline.getTaxGroup() != null) && (isTaxDefinitionUS)) {
          // AMM customers in "AL" states with tax groups 05, 09 or 11 get tax type 3 on line type 1, sub types 0..5
          if ((isAMM)  &&(invoiceline.getInvoiceHeader().getCustomer().getStates() != null)
                  && (invoiceline.getInvoiceHeader().getCustomer().getStates().getCode() != null) && (invoiceline.getInvoiceHeader().getCustomer().getStates().getCode().startsWith("AL")) 
                  && (invoiceline.getTaxGroup() != null) && ((invoiceline.getTaxGroup().getCode().equals("05")) || (invoiceline.getTaxGroup().getCode().equals("09")) || (invoiceline.getTaxGroup().getCode().equals("11"))))
          {
             // Tax type 3 is used only for line type ID 1 with sub type 0 to 5. Every other line
             // type takes its default tax type.
             if ((invoiceline.getInvoiceLineType().getID() == 1) && ((invoiceline.getInvoiceLineSubType() == 0) || (invoiceline.getInvoiceLineSubType() == 1) 
                     || (invoiceline.getInvoiceLineSubType() == 2)
                     || (invoiceline.getInvoiceLineSubType() == 3)
                     || (invoiceline.getInvoiceLineSubType() == 4)
                     || (invoiceline.getInvoiceLineSubType() == 5))) {
               invoiceline.setTaxType(3);
             }
             else
             {
               invoiceline.setTaxType(invoiceline.getInvoiceLineType().getTaxType());
             }
          }
          else
          {
            invoiceline.setTaxType(invoiceline.getInvoiceLineType().getTaxType());
          }
        }
        else {
          // With no tax group, or outside US tax definition, the line is stored as tax type 0.
          invoiceline.setTaxType(0);
        }
      }
      int index = 1;
      if (createOperation)
      {
        // The ID is taken on the transaction's connection and written back to po. Product, various
        // and excess amount rows later reuse it through po.getID().
        id = getTableNextID(Transaction.getConnection(), "INVOICELINE");
        
        stmt.setLong(index++, id);
        
        po.setID(id);
      }
      stmt.setLong(index++, invoiceline.getInvoiceHeader().getID());
      stmt.setLong(index++, invoiceline.getLineNumber());
      stmt.setLong(index++, invoiceline.getInvoiceLineType().getID());
      // Code, description, tax group code and remark are cut to 16, 40, 6 and 300 characters. The
      // cut is written back to the object, so the caller sees the truncated values too.
      if ((invoiceline.getCode() != null) && (invoiceline.getCode().length() > 16)) {
        invoiceline.setCode(invoiceline.getCode().substring(0, 16));
      }
      stmt.setString(index++, invoiceline.getCode());
      if ((invoiceline.getDescription() != null) && (invoiceline.getDescription().length() > 40)) {
        invoiceline.setDescription(invoiceline.getDescription().substring(0, 40));
      }
      stmt.setString(index++, invoiceline.getDescription());
      stmt.setDouble(index++, invoiceline.getAdjustmentAmount());
      stmt.setDouble(index++, invoiceline.getAdjustmentPrice());
      stmt.setDouble(index++, invoiceline.getAdjustmentBilledQty());
      stmt.setString(index++, invoiceline.isExtend() ? "Y" : "N");
      stmt.setDouble(index++, invoiceline.getAmount());
      stmt.setDouble(index++, invoiceline.getDiscountPercentage());
      // -999 marks an unset value, stored as NULL
      if (invoiceline.getPrice() == -999.0D) {
        // The value 2 is java.sql.Types.NUMERIC, and 12 further down is Types.VARCHAR.
        stmt.setNull(index++, 2);
      } else {
        stmt.setDouble(index++, invoiceline.getPrice());
      }
      stmt.setDouble(index++, invoiceline.getBilledQty());
      if ((invoiceline.getAdjustmentReason() == null)) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getAdjustmentReason().getID());
      }
      if ((invoiceline.getTaxGroup() != null) && (invoiceline.getTaxGroup().getCode() != null) && (invoiceline.getTaxGroup().getCode().length() > 6)) {
        invoiceline.getTaxGroup().setCode(invoiceline.getTaxGroup().getCode().substring(0, 6));
      }
      stmt.setString(index++, invoiceline.getTaxGroup() == null ? null : invoiceline.getTaxGroup().getCode());
      
      stmt.setInt(index++, invoiceline.getTaxType());
      stmt.setString(index++, invoiceline.isSubjectToMinimum() ? "Y" : "N");
      if (invoiceline.getTurnoverGroup() == null) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getTurnoverGroup().getID());
      }
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      if ((invoiceline.getRemark() != null) && (invoiceline.getRemark().length() > 300)) {
        invoiceline.setRemark(invoiceline.getRemark().substring(0, 300));
      }
      stmt.setString(index++, invoiceline.getRemark());
      stmt.setString(index++, invoiceline.isGenerated() ? "Y" : "N");
      stmt.setLong(index++, invoiceline.getInvoiceLineSubType());
      stmt.setInt(index++, invoiceline.getLossWeeksToGo());
      stmt.setString(index++, invoiceline.isCredit() ? "Y" : "N");
      if (invoiceline.getProcessingBusinessUnit() == null) {
        stmt.setNull(index++, 2);
      } else if (invoiceline.getProcessingBusinessUnit().getID() == -1L) {
        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
      } else {
        stmt.setLong(index++, invoiceline.getProcessingBusinessUnit().getID());
      }
      if ((invoiceline.getCreditedInvoiceLine() == null)) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getCreditedInvoiceLine().getID());
      }
      stmt.setLong(index++, invoiceline.getInventoryCategoryID());
      stmt.setString(index++, invoiceline.getInventoryCategoryCode());
      if (invoiceline.getBudgetCode() == null) {
        stmt.setNull(index++, 12);
      } else {
        stmt.setString(index++, invoiceline.getBudgetCode());
      }
      stmt.setDouble(index++, invoiceline.getOriginalAmount());
      if ((invoiceline.getContractPO() == null)) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getContractPO().getID());
        // The PO and contract info is loaded here because the next bind reads the contract's
        // purchase order type.
        this.pdContractPurchaseOrder.loadInfo(invoiceline.getContractPO());
        this.pdContract.loadInfo(invoiceline.getContractPO().getContract());
      }
      // This reads getContractPO() whenever a PO line is set, so a PO line without a PO throws
      // NullPointerException. Purchase order types 0 and 3 store no PO line.
      if ((invoiceline.getContractPOLine() == null) || (invoiceline.getContractPO().getContract().getPurchaseOrderType() == 0) || (invoiceline.getContractPO().getContract().getPurchaseOrderType() == 3)) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setLong(index++, invoiceline.getContractPOLine().getID());
      }
      stmt.setInt(index++, invoiceline.getRepairNumberOfMinutes());
      stmt.setDouble(index++, invoiceline.getRepairPricePerMinute());
      if (invoiceline.getContractCoefficient() == -999.0D) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setDouble(index++, invoiceline.getContractCoefficient());
      }
      // On update, the ID is the last parameter. If no row is updated, NoDataFoundException is
      // thrown, while create only executes the statement.
      if (!createOperation)
      {
        stmt.setLong(index++, po.getID());
        
        int rows = stmt.executeUpdate();
        if (rows == 0) {
          throw new NoDataFoundException("Error", "");
        }
      }
      else
      {
        stmt.execute();
      }
      return id;
    }

    /**
     * Binds the product detail row for an invoice line, using the same statement shape for create
     * and update. The value po.getID() must already hold the INVOICELINE ID.
     */
    private long createOrStoreProductInfo(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
      throws Exception
    {
      long id = 0L;
      InvoiceLineProduct invoicelineproduct = (InvoiceLineProduct)po;
      if (invoicelineproduct.getProduct() == null) {
        stmt.setNull(1, 2);
        stmt.setNull(5, 12);
      } else {
        stmt.setLong(1, invoicelineproduct.getProduct().getID());
        String productShortDescr = invoicelineproduct.getProduct().getShortDescription();
        if ((productShortDescr != null) && (productShortDescr.length() > 6)) {
          productShortDescr = productShortDescr.substring(0, 6);
        }
        stmt.setString(5, productShortDescr);
      }
      if (invoicelineproduct.getSizeDefinition() == null) {
        stmt.setNull(2, 2);
        stmt.setNull(12, 12);
        stmt.setNull(15, 12);
      } else {
        stmt.setLong(2, invoicelineproduct.getSizeDefinition().getID());
        String sizeCode = invoicelineproduct.getSizeDefinition().getCode();
        if ((sizeCode != null) && (sizeCode.length() > 12)) {
          sizeCode = sizeCode.substring(0, 12);
        }
        String sizeDescription = invoicelineproduct.getSizeDefinition().getStrDescription();
        if ((sizeDescription != null) && (sizeDescription.length() > 30)) {
          sizeDescription = sizeDescription.substring(0, 30);
        }
        stmt.setString(12, sizeCode);
        stmt.setString(15, sizeDescription);
      }
      if (invoicelineproduct.getFinishingMethod() == null) {
        stmt.setNull(3, 2);
        stmt.setNull(14, 12);
        stmt.setNull(13, 12);
      } else {
        stmt.setLong(3, invoicelineproduct.getFinishingMethod().getID());
        String fmCode = invoicelineproduct.getFinishingMethod().getCode();
        if ((fmCode != null) && (fmCode.length() > 6)) {
          fmCode = fmCode.substring(0, 6);
        }
        String fmDescription = invoicelineproduct.getFinishingMethod().getStrDescription();
        if ((fmDescription != null) && (fmDescription.length() > 30)) {
          fmDescription = fmDescription.substring(0, 30);
        }
        stmt.setString(14, fmCode);
        stmt.setString(13, fmDescription);
      }
      if (invoicelineproduct.getWeighingCategory() == null) {
        stmt.setNull(4, 2);
      } else {
        stmt.setLong(4, invoicelineproduct.getWeighingCategory().getID());
      }
      if (invoicelineproduct.getWearerEmployment() == null)
      {
        stmt.setNull(6, 2);
        stmt.setNull(11, 2);
        stmt.setNull(7, 12);
        stmt.setNull(8, 12);
        stmt.setNull(9, 12);
        stmt.setNull(10, 2);
      }
      else
      {
        stmt.setLong(6, invoicelineproduct.getWearerEmployment().getID());
        // A wearer employment without a loaded wearer is logged and then filled from
        // WearerEmploymentLink instead.
        if (invoicelineproduct.getWearerEmployment().getWearer() == null)
        {
          ExceptionHandlerServer.addToLogOnly("WearerEmplyment should not be null during this invoice generation. LineType = " + (
            invoicelineproduct.getInvoiceLineType() != null ? invoicelineproduct.getInvoiceLineType().getID() : -1L) + "weEmploymentID = " + invoicelineproduct.getWearerEmployment().getID());
            
          // This repeats the outer null test, so it is always true here and the else branch never
          // runs.
          if (invoicelineproduct.getWearerEmployment().getWearer() == null)
          {
            // wearer not loaded: fetch number and name through the employment link
            WearerEmploymentLink wlink = new WearerEmploymentLink(invoicelineproduct.getWearerEmployment().getID());
            
            // The link is loaded on the statement's own connection, so it reads within the current
            // transaction. Only the wearer number and name come from it, and locker, bank and
            // employee number stay NULL.
            this.pdWearerEmploymentLink.loadRelatedInfo(stmt.getConnection(), wlink);
            stmt.setLong(11, wlink.getWearerNumber());
            stmt.setString(7, wlink.getWearerName());
            stmt.setNull(8, 12);
            stmt.setNull(9, 12);
            stmt.setNull(10, 2);
          }
          else
          {
            stmt.setNull(11, 2);
            stmt.setNull(7, 12);
            stmt.setNull(8, 12);
            stmt.setNull(9, 12);
            stmt.setNull(10, 2);
          }
        }
        else
        {
          stmt.setLong(11, invoicelineproduct.getWearerEmployment().getWearer().getWearerNumber());
          String wFullName = invoicelineproduct.getWearerEmployment().getWearer().getFullName();
          if ((wFullName != null) && (wFullName.length() > 40)) {
            wFullName = wFullName.substring(0, 40);
          }
          stmt.setString(7, wFullName);
          if (invoicelineproduct.getWearerEmployment().getLocker() != null)
          {
            String locker = invoicelineproduct.getWearerEmployment().getLocker().getLocker();
            if ((locker != null) && (locker.length() > 6)) {
              locker = locker.substring(0, 6);
            }
            String bank = invoicelineproduct.getWearerEmployment().getLocker().getBank();
            if ((bank != null) && (bank.length() > 6)) {
              bank = bank.substring(0, 6);
            }
            stmt.setString(8, locker);
            stmt.setString(9, bank);
          }
          else
          {
            stmt.setNull(8, 12);
            stmt.setNull(9, 12);
          }
          String adminNr = invoicelineproduct.getWearerEmployment().getWearer().getCustomerEmployeeNumber();
          if ((adminNr != null) && (adminNr.length() > 10)) {
            adminNr = adminNr.substring(0, 10);
          }
          stmt.setString(10, adminNr);
        }
      }
      // Columns 1 to 15 are bound by fixed position above and not in order, so the running index
      // starts at 16. Every later bind must keep the column order of the product statement.
      int idx = 16;
      



      stmt.setLong(idx++, invoicelineproduct.getInvoiceQtyColumn());
      



      stmt.setDouble(idx++, invoicelineproduct.getInventoryQty());
      // A delivered quantity of -999 is stored as 0, not NULL, and the object is changed to 0 as
      // well.
      if (invoicelineproduct.getDeliveredQty() == -999.0D) {
        invoicelineproduct.setDeliveredQty(0.0D);
      }
      stmt.setDouble(idx++, invoicelineproduct.getDeliveredQty());
      if (invoicelineproduct.getProductGroup() == null)
      {
        stmt.setNull(idx++, 12);
        stmt.setNull(idx++, 12);
      }
      else
      {
        String pgDescr = invoicelineproduct.getProductGroup().getStrDescription();
        if ((pgDescr != null) && (pgDescr.length() > 30)) {
          pgDescr = pgDescr.substring(0, 30);
        }
        String pgCode = invoicelineproduct.getProductGroup().getCode();
        if ((pgCode != null) && (pgCode.length() > 12)) {
          pgCode = pgCode.substring(0, 12);
        }
        stmt.setString(idx++, pgDescr);
        stmt.setString(idx++, pgCode);
      }
      stmt.setLong(idx++, invoicelineproduct.getAbusedQuantity());
      stmt.setLong(idx++, invoicelineproduct.getSoilQuantity());
      stmt.setInt(idx++, invoicelineproduct.getSoilCountMethod());
      stmt.setInt(idx++, invoicelineproduct.getBillingMethod());
      stmt.setLong(idx++, sysUserID);
      stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
      stmt.setInt(idx++, invoicelineproduct.getDelayedEvenExchange());
      if (invoicelineproduct.getReplacementPrice() == -999.0D) {
        stmt.setNull(idx++, 2);
      } else {
        stmt.setDouble(idx++, invoicelineproduct.getReplacementPrice());
      }
      stmt.setInt(idx++, invoicelineproduct.getRelatedProduct());
      if ((invoicelineproduct.getDeliverySchemeCode() != null) && (invoicelineproduct.getDeliverySchemeCode().length() > 6)) {
        invoicelineproduct.setDeliverySchemeCode(invoicelineproduct.getDeliverySchemeCode().substring(0, 6));
      }
      stmt.setString(idx++, invoicelineproduct.getDeliverySchemeCode());
      stmt.setLong(idx++, invoicelineproduct.getSoil1());
      stmt.setLong(idx++, invoicelineproduct.getSoil2());
      stmt.setDouble(idx++, invoicelineproduct.getSoilAverage());
      stmt.setLong(idx++, invoicelineproduct.getMinQuantity());
      stmt.setDouble(idx++, invoicelineproduct.getMinPercentage());
      if (invoicelineproduct.getQtyOverUnderUse() != null) {
        stmt.setDouble(idx++, invoicelineproduct.getQtyOverUnderUse().doubleValue());
      } else {
        stmt.setNull(idx++, 2);
      }
      stmt.setDouble(idx++, invoicelineproduct.getAdjustmentDeliveredQty());
      stmt.setInt(idx++, invoicelineproduct.getPriceFactor());
      if (invoicelineproduct.getStartdate() != null) {
        stmt.setDate(idx++, invoicelineproduct.getStartdate());
      } else {
        // The value 91 is java.sql.Types.DATE.
        stmt.setNull(idx++, 91);
      }
      if (invoicelineproduct.getEnddate() != null) {
        stmt.setDate(idx++, invoicelineproduct.getEnddate());
      } else {
        stmt.setNull(idx++, 91);
      }
      if (invoicelineproduct.getBasePrice() == -999.0D) {
        stmt.setNull(idx++, 2);
      } else {
        stmt.setDouble(idx++, invoicelineproduct.getBasePrice());
      }
      if (invoicelineproduct.getInvoiceCorrectionType() != null) {
        stmt.setLong(idx++, invoicelineproduct.getInvoiceCorrectionType().getID());
      } else {
        stmt.setNull(idx++, 2);
      }
      if (invoicelineproduct.getCorrectedInvoiceHeader() != null) {
        stmt.setLong(idx++, invoicelineproduct.getCorrectedInvoiceHeader().getID());
      } else {
        stmt.setNull(idx++, 2);
      }
      stmt.setInt(idx++, invoicelineproduct.getNumberOfWeeks());
      if (invoicelineproduct.getProductListPerCustomer() != null) {
        stmt.setLong(idx++, invoicelineproduct.getProductListPerCustomer().getID());
      } else {
        stmt.setNull(idx++, 2);
      }
      stmt.setLong(idx++, invoicelineproduct.getSwingSuitBilledQty());
      // The special size group flag is bound only on create, so the create and update product
      // statements differ in parameter count. The line ID is always bound last.
      if (createOperation) {
        stmt.setString(idx++, invoicelineproduct.isSpecialSizeGroupPrice() ? "Y" : "N");
      }
      // The product row reuses the InvoiceLine ID that createOrStore has already set on the
      // object. This method therefore has to run after createOrStore.
      stmt.setLong(idx++, invoicelineproduct.getID());
      
      stmt.execute();
      
      return invoicelineproduct.getID();
    }

    /**
     * Binds the various-line detail row. On create the ID comes first, and on update it comes
     * last. A transaction type or percentage of -999 is stored as NULL.
     */
    private long createOrStoreVarInfo(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
      throws Exception
    {
      long id = 0L;
      InvoiceLineVarious invoicelinevarious = (InvoiceLineVarious)po;
      int index = 1;
      if (createOperation) {
        stmt.setLong(index++, invoicelinevarious.getID());
      }
      if (invoicelinevarious.getTransactionType() == -999) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setInt(index++, invoicelinevarious.getTransactionType());
      }
      // The transaction date has no null check here, unlike the optional dates on product lines.
      stmt.setDate(index++, invoicelinevarious.getTransactionDate());
      if (invoicelinevarious.getPercentage() == -999.0D) {
        stmt.setNull(index++, 2);
      } else {
        stmt.setDouble(index++, invoicelinevarious.getPercentage());
      }
      stmt.setDouble(index++, invoicelinevarious.getOverAmount());
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
      stmt.setDouble(index++, invoicelinevarious.getMinimumAmount());
      stmt.setDouble(index++, invoicelinevarious.getMaximumAmount());
      if (!createOperation) {
        stmt.setLong(index++, invoicelinevarious.getID());
      }
      stmt.execute();
      
      return invoicelinevarious.getID();
    }

    /**
     * Inserts the base line first, so its ID exists before the subtype row and the special charges
     * that reference it are written.
     */
    @Override
    public long create(PreparedStatement stmt, InvoiceLine po, long sysUserID)
      throws Exception
    {
      long id = createOrStore(stmt, po, sysUserID, true);
      PreparedStatement stmt1 = null;
      PreparedStatement stmt2 = null;
      
      // All special charges of the line share one timestamp.
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      try
      {
        // Each subtype test is its own if statement, so exactly one applies only while the
        // subtypes stay disjoint. If two matched, the first statement would be replaced without
        // being closed.
        if ((po instanceof InvoiceLineProduct))
        {
          stmt1 = Transaction.getConnection().prepareStatement(this.CREATE_PRODUCT_LINE);
          createOrStoreProductInfo(stmt1, po, sysUserID, true);
        }
        if ((po instanceof InvoiceLineVarious))
        {
          stmt1 = Transaction.getConnection().prepareStatement(this.CREATE_VAR_LINE);
          createOrStoreVarInfo(stmt1, po, sysUserID, true);
        }
        if ((po instanceof InvoiceLineExcessAmount))
        {
          stmt1 = Transaction.getConnection().prepareStatement(this.CREATE_EXCESS_AMOUNT_LINE);
          createOrStoreExcessAmountInfo(stmt1, po, sysUserID, true);
        }
        InvoiceLine il = po;
        if ((il.getAllSpecialCharges() != null) && (il.getAllSpecialCharges().size() != 0))
        {
          stmt2 = Transaction.getConnection().prepareStatement(this.ADD_SPEC_CHARGE);
          // Each special charge becomes one row keyed by the new line ID and the charge code. A
          // null or empty charge list writes nothing.
          for (Iterator it = il.getAllSpecialCharges().iterator(); it.hasNext();)
          {
            SpecialCharge sc = (SpecialCharge)it.next();
            
            stmt2.setLong(1, id);
            stmt2.setString(2, sc.getCode());
            stmt2.setLong(3, sysUserID);
            stmt2.setTimestamp(4, timestamp);
            
            stmt2.execute();
          }
        }
      }
      catch (Exception ex)
      {
        // Failures in the subtype or charge inserts are passed to the handler and not rethrown
        // here, so the ID is still returned. The base row from createOrStore is not undone by this
        // method.
        ExceptionHandlerServer.handle(ex);
      }
      finally
      {
        // Both statements are closed even when an insert fails.
        if (stmt1 != null) {
          stmt1.close();
        }
        if (stmt2 != null) {
          stmt2.close();
        }
      }
      return id;
    }


    /**
     * Writes the common INVOICELINE row first, then the row of the subtype table that matches the
     * runtime class. The instanceof checks are independent, so a class matching more than one
     * would get more than one subtype write.
     */
    @Override
    public void store(PreparedStatement stmt, InvoiceLine po, long sysUserID) throws Exception {
        // stmt are prepared for InvoiceLine
        createOrStore(stmt, po, sysUserID, false);

        PreparedStatement stmt1 = null;

        // Only the subtype statement is closed here; the base statement stmt belongs to the
        // caller. Errors from the subtype write go to ExceptionHandlerServer and are not rethrown
        // from this block.
        try {
            if (po instanceof InvoiceLineProduct) {
                stmt1 = Transaction.getConnection().prepareStatement(STORE_PRODUCT_LINE);
                createOrStoreProductInfo(stmt1, po, sysUserID, false);
            }
            if (po instanceof InvoiceLineVarious) {
                stmt1 = Transaction.getConnection().prepareStatement(STORE_VAR_LINE);
                createOrStoreVarInfo(stmt1, po, sysUserID, false);
            }
            if (po instanceof InvoiceLineExcessAmount) {
                stmt1 = Transaction.getConnection().prepareStatement(STORE_EXCESS_AMOUNT_LINE);
                createOrStoreExcessAmountInfo(stmt1, po, sysUserID, false);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            if (stmt1 != null) {
                stmt1.close();
            }
        }
    }

    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("invoiceHeader")) {
            return "A.INVOICEHEADER_ID";
        }
        if (property.equals("subjectToMinimum")) {
            return "A.SUBJECTTOMINIMUM";
        }
        if (property.equals("invoiceLineType")) {
            return "D.TYPE";
        }
        if (property.equals("invoiceLine_id")) {
            return "A.INVOICELINE_ID";
        }
        if (property.equals("code")) {
            return "A.CODE";
        }
        if (property.equals("extend")) {
            return "A.EXTEND";
        }
        if (property.equals("taxGroup")) {
            return "A.TAXGROUPCODE";
        }
        if (property.equals("taxType")) {
            return "A.TAXTYPE";
        }
        if (property.equals("invoiceLineType_id")) {
            return "A.INVOICELINETYPE_ID";
        }
        if (property.equals("invoiceLineSubType")) {
            return "A.INVOICELINESUBTYPE";
        }
        if (property.equals("invoicecustomer_link_id")) {
            return "ilea.invoicecustomer_link_id";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    @Override
    public int getMaxLineNumber(long invoiceHeaderID, int minStartRange, int maxStartRange) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select max(LINENUMBER) from INVOICELINE " +
                    " WHERE LINENUMBER >= " + String.valueOf(minStartRange) +
                    " AND LINENUMBER < " + String.valueOf(maxStartRange) +
                    " and INVOICEHEADER_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                int nextVal = rs.getInt(1);
                // A maximum of maxStartRange - 1 means the range is full, because the next number
                // would fall outside it.
                if (nextVal == maxStartRange - 1) {
                    String serverMessage = getServerResourceBundle().getString("msgInvoice_line_cannot");
                    String serverParam = getServerResourceBundle().getString("msgMaximum_possible");
                    throw new SeqNextValFailure(serverMessage, serverParam);
                }
                // A value of 0 covers both NULL and no rows. As a result, the first line in a
                // range is numbered minStartRange + 1, never minStartRange itself.
                if (nextVal != 0) {
                    return ++nextVal;
                } else {
                    return ++minStartRange;
                }
            } else {
                return ++minStartRange;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // -1 is returned only after the handler has dealt with the exception without
            // rethrowing it.
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public InvoiceLineType getInvoiceLineTypeForInvoiceLine(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        InvoiceLineType invoiceLineType = null;
        try {
            stmt = con.prepareStatement("select INVOICELINETYPE_ID from INVOICELINE where INVOICELINE_ID = ? ");
            stmt.setLong(1, invoiceLineID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                invoiceLineType = new InvoiceLineType(rs.getLong(1));
                genericLoadInfo(invoiceLineType);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return invoiceLineType;
    }

    @Override
    public double getSumOfInvoiceLineAmounts(SelectionCriteria sc) throws ServerArchipelException {
        return getSumAmount("A.AMOUNT", "INVOICELINE A", sc);
    }

	@Override
	public void updateAmount(long invoiceLineID, double amount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("UPDATE INVOICELINE SET AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE INVOICELINE.INVOICELINE_ID = ? ");

			stmt.setDouble(1, amount);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new java.sql.Timestamp (System.currentTimeMillis()));
			stmt.setLong(4, invoiceLineID);
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

        @Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge) throws ServerArchipelException
	{
	    updateAmountForSpecialChargeInvoiceLine(invoiceLineVarious, custSpecialCharge, 0) ;
	}

        @Override
	public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge, int roundTotalAmntInvoice) 
                throws ServerArchipelException
	{
            updateAmountForSpecialChargeInvoiceLine(invoiceLineVarious, custSpecialCharge, roundTotalAmntInvoice, null) ;
        }

    @Override
    public void updateAmountForSpecialChargeInvoiceLine(InvoiceLineVarious invoiceLineVarious, SpecialCharge custSpecialCharge, int roundTotalAmntInvoice, GenericSpecialChargePrice currentPrice)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Reads the currency decimals before the try block, so an incomplete header fails here
        // rather than through the handler.
        int decimals = invoiceLineVarious.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals();

        try {
            String sqlStatement;
            double overAmount = 0;
            sqlStatement = " SELECT SUM(A.AMOUNT) FROM INVOICELINE A, SPECIALCHARGEPERINVLINE  "
                    + "where SPECIALCHARGEPERINVLINE.INVOICELINE_ID = A.INVOICELINE_ID AND "
                    + " SPECIALCHARGEPERINVLINE.SPECIALCHARGECODE = ? AND A.INVOICEHEADER_ID = ? "
                    + "AND A.EXTEND = 'Y' ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, invoiceLineVarious.getCode());
            stmt.setLong(2, invoiceLineVarious.getInvoiceHeader().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                overAmount = rs.getDouble(1);
            }
            
            // A roundTotalAmntInvoice value of 3 rounds to whole units; any other value rounds to
            // the currency decimals. For example, 10 percent of 250.456 with 2 decimals gives
            // 25.05, and with mode 3 gives 25.
            double amount = roundTotalAmntInvoice == 3 ? ABSUtil.round(invoiceLineVarious.getPercentage() * overAmount / 100, 0) : ABSUtil.round(invoiceLineVarious.getPercentage() * overAmount / 100, decimals);
            double spcMinAmount = 0, spcMaxAmount=0;	
            // A price of -999.0 means no value is set for that bound, so the charge's own bound is
            // used. A price that does carry a bound also switches on hasMinim or hasMaxim on the
            // passed SpecialCharge, which changes that object for later callers.
            if(currentPrice!=null){
		if (currentPrice.getMinimumAmount() != -999.0){
                    spcMinAmount = currentPrice.getMinimumAmount();
                    custSpecialCharge.setHasMinim(true);
		}
		else{
                    spcMinAmount = custSpecialCharge.getMinimumAmount();
		}	
				
                if (currentPrice.getMaximumAmount() != -999.0){
                    spcMaxAmount = currentPrice.getMaximumAmount();
                    custSpecialCharge.setHasMaxim(true);
                }
                else{
                    spcMaxAmount = custSpecialCharge.getMaximumAmount();
                }							
            }else{
                // Without a current price, a bound applies only when the charge already has it
                // enabled; otherwise it stays 0.
                if (custSpecialCharge.isHasMinim())
                    spcMinAmount = custSpecialCharge.getMinimumAmount();
                if (custSpecialCharge.isHasMaxim())
                   spcMaxAmount = custSpecialCharge.getMaximumAmount();
            }
            // The minimum is applied only when there is a base amount. For example, a computed
            // amount of 25.05 with a minimum of 30 becomes 30.
            if (custSpecialCharge.isHasMinim() && amount < spcMinAmount && overAmount != 0){
                    amount = spcMinAmount;
            }
	
            // The maximum is applied only when it is greater than the minimum, so a maximum of 0
            // or a maximum below the minimum is ignored and the minimum wins.
            if (custSpecialCharge.isHasMaxim() && amount > spcMaxAmount && spcMaxAmount > spcMinAmount && overAmount != 0){ 
                    amount = spcMaxAmount;
            }
		
            // if the overamount is zero then delete the invoice line.
            if (overAmount == 0) {
                // The method returns right after the delete, so OVERAMOUNT and AMOUNT are not
                // written and the in-memory amount is left unchanged.
                sqlStatement = "DELETE INVOICELINE WHERE INVOICELINE.INVOICELINE_ID = ? ";
                DbUtils.close(stmt);
                stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, invoiceLineVarious.getID());
                stmt.execute();
                return;
            }

			// update invoice line various
            DbUtils.close(stmt);
            sqlStatement = "UPDATE INVOICELINEVARIOUS SET INVOICELINEVARIOUS.SYSTEMUSER_ID = ?, "
                    + " INVOICELINEVARIOUS.TIMESTAMP = ?, INVOICELINEVARIOUS.OVERAMOUNT = ? "
                    + " WHERE INVOICELINEVARIOUS.INVOICELINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setDouble(3, overAmount);
            stmt.setLong(4, invoiceLineVarious.getID());
            stmt.execute();

            DbUtils.close(stmt);
            sqlStatement = "UPDATE INVOICELINE SET INVOICELINE.SYSTEMUSER_ID = ?, "
                    + " INVOICELINE.TIMESTAMP = ?, INVOICELINE.AMOUNT = ? "
                    + " WHERE INVOICELINE.INVOICELINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setDouble(3, amount);
            stmt.setLong(4, invoiceLineVarious.getID());
            stmt.execute();
            // Keeps the passed object in step with the row that was just written.
            invoiceLineVarious.setAmount(amount);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public InvoiceLineVarious getSpecialChargeInvoiceLine(String specialChargeCode, long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " SELECT A.INVOICELINE_ID, B.PERCENTAGE  " +
                        "FROM INVOICELINE A, INVOICELINETYPE, INVOICELINEVARIOUS B  " +
                        "where A.CODE = ? AND A.INVOICELINETYPE_ID = INVOICELINETYPE.INVOICELINETYPE_ID  " +
                        " AND INVOICELINETYPE.TYPE = ? " +
                        "AND A.INVOICEHEADER_ID = ?  " +
                        " and B.INVOICELINE_ID = A.INVOICELINE_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, specialChargeCode);
            stmt.setInt(2, 16);
            stmt.setLong(3, invoiceHeaderID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                InvoiceLineVarious ilv = new InvoiceLineVarious(rs.getLong(1));

                // After loadInfo, the code is set from the argument because that is the value the
                // query matched on.
                loadInfo(ilv);
                genericLoadInfo(ilv.getInvoiceLineType());
                ilv.setCode(specialChargeCode);
                return ilv;
            } else {
                return null;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getSoilCountInvLines(long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {

            String sqlStatement = "select INVLINE.LINENUMBER, INVLINEPROD.PRODUCT_LINK_ID, " +
                    "INVLINEPROD.SIZEDEFINITION_LINK_ID, INVLINEPROD.FINISHINGMETHOD_ID, " +
                    "INVLINEPROD.INVENTORYQTY, INVLINEPROD.DELAYEDEVENEXCHANGE " +
                    "from INVOICELINE INVLINE, INVOICELINEPRODUCT INVLINEPROD " +

                    "where INVLINE.INVOICEHEADER_ID = ? and INVLINE.INVOICELINETYPE_ID = 1 and " +
                    "INVLINE.INVOICELINE_ID = INVLINEPROD.INVOICELINE_ID and INVLINEPROD.BILLINGMETHOD != 0 " +
                    "and INVLINEPROD.SOILCOUNTMETHOD in (1, 3) " +

                    "union all " +

                    "select INVLINE.LINENUMBER, INVLINEPROD.PRODUCT_LINK_ID, " +
                    "INVLINEPROD.SIZEDEFINITION_LINK_ID, INVLINEPROD.FINISHINGMETHOD_ID, " +
                    "INVLINEPROD.INVENTORYQTY, INVLINEPROD.DELAYEDEVENEXCHANGE " +
                    "from INVOICELINE INVLINE, INVOICELINEPRODUCT INVLINEPROD " +

                    "where INVLINE.INVOICEHEADER_ID = ? and INVLINE.INVOICELINETYPE_ID = 2 and " +
                    "INVLINE.INVOICELINE_ID = INVLINEPROD.INVOICELINE_ID and INVLINEPROD.BILLINGMETHOD != 0 " +
                    "and INVLINEPROD.SOILCOUNTMETHOD in (1, 3) and not exists " +
                    "(select * from INVOICELINE INVLINE1, INVOICELINEPRODUCT INVLINEPROD1 " +
                    "where INVLINE1.INVOICEHEADER_ID = ? and INVLINE1.INVOICELINETYPE_ID = 1 and " +
                    "INVLINE1.INVOICELINE_ID = INVLINEPROD1.INVOICELINE_ID and INVLINEPROD1.BILLINGMETHOD != 0 " +
                    "and INVLINEPROD1.PRODUCT_LINK_ID = INVLINEPROD.PRODUCT_LINK_ID and " +
                    "INVLINEPROD1.SIZEDEFINITION_LINK_ID = INVLINEPROD.SIZEDEFINITION_LINK_ID and " +
                    "INVLINEPROD1.FINISHINGMETHOD_ID = INVLINEPROD.FINISHINGMETHOD_ID and INVLINEPROD.SOILCOUNTMETHOD in (1, 3) )" +
                    "order by 2, 4, 3";

            // The invoice header id fills three placeholders: one in each union branch and one in
            // the NOT EXISTS subquery.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);
            stmt.setLong(2, invoiceHeaderID);
            stmt.setLong(3, invoiceHeaderID);

            rs = stmt.executeQuery();

            // getFetchSize is only a sizing hint; the list grows as rows are added. Results are
            // ordered by product, then finishing method, then size.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                InvoiceLineProduct invLineProduct = new InvoiceLineProduct();
                invLineProduct.setLineNumber(rs.getInt(1));
                invLineProduct.setProduct(new Product(rs.getLong(2)));
                invLineProduct.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
                invLineProduct.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
                invLineProduct.setInventoryQty(rs.getDouble(5));
                invLineProduct.setDelayedEvenExchange(rs.getInt(6));

                al.add(invLineProduct);
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Returns null rather than an empty list after a handled error, so callers must check
            // for both.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public double getSumOfAmountsOrAdjustments(long invoiceHeaderID) throws ServerArchipelException {

        SelectionCriteria sc = new SelectionCriteria();
        // Restricts the sum to extended lines of one invoice whose type id differs from 14.
        sc.addCondition("invoiceHeader", 1, Long.valueOf(invoiceHeaderID), 9);
        sc.addCondition("extend", 1, "Y", 9);
        sc.addCondition("invoiceLineType_id", 2, Integer.valueOf(14), 9);

        return getSumOfAmountsOrAdjustments(sc);
    }

    @Override
    public double getSumOfAmountsOrAdjustments(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        double totalAmounts = 0;

        try {

            // The two queries cover disjoint sets of rows. The first takes ADJUSTEDAMOUNT where
            // AMOUNT is 0 or an adjustment reason exists. The second takes AMOUNT where AMOUNT is
            // non-zero and there is no reason, with nvl treating a null reason as 0. Each row is
            // therefore counted once.
            String sqlStatement = " select SUM(A.ADJUSTEDAMOUNT) from INVOICELINE A WHERE 0 = 0 ";

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement += "AND" + sqlWhere;
            }
			
            stmt = con.prepareStatement(sqlStatement + " AND ( A.AMOUNT = 0 OR A.adjustmentreason_id is not null) ");

			// The bind variables are applied again to each new statement because they are not
			// carried over between statements.
			if (sc != null){
				doBindVariables(stmt, sc);
			}
            rs = stmt.executeQuery();

            // SUM over no rows gives NULL, which getDouble reads as 0.
            if (rs.next()) {
                totalAmounts = rs.getDouble(1);
            }
            rs.close();
            stmt.close();


            sqlStatement = " select SUM(A.AMOUNT) from INVOICELINE A WHERE 0 = 0 ";
            if (sqlWhere != null) {
                sqlStatement += "AND" + sqlWhere;
            }

			stmt = con.prepareStatement(sqlStatement + " AND A.AMOUNT != 0 AND nvl(A.adjustmentreason_id, 0) = 0 ");
		
			if (sc != null){
				doBindVariables(stmt, sc);
			}
            rs = stmt.executeQuery();

            if (rs.next()) {
                totalAmounts += rs.getDouble(1);
            }
            return totalAmounts;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0.0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public boolean shouldAddMinInvAmountLine(double minInvoiceAmountPerCustomer, InvoiceLine invoiceLine, boolean isCalledForDelete) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        String sqlStatement = "";

        try {
            double totalAmount = 0;                  
                                                            
            sqlStatement = " select SUM(IL.AMOUNT) from INVOICELINE IL "
                            + "WHERE  IL.INVOICEHEADER_ID = ? AND IL.SUBJECTTOMINIMUM = 'Y' "
                            + "and  IL.EXTEND = 'Y' ";

            // Lines with an id of 0 or less have no stored row yet, so there is nothing to exclude
            // and only one placeholder is bound.
            if (invoiceLine.getID() > 0) {
                sqlStatement += " AND IL.INVOICELINE_ID <> ? ";
            }
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, invoiceLine.getInvoiceHeader().getID());
            if (invoiceLine.getID() > 0) {
                stmt.setLong(2, invoiceLine.getID());
            }
            rs = stmt.executeQuery();

            if (rs.next()) {
                totalAmount = rs.getDouble(1);
            }

            if (invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc() && !isCalledForDelete) {
                totalAmount += invoiceLine.getAmount();
            }

            // A negative total, such as one made up mostly of credits, never triggers the minimum
            // line.
            if (totalAmount < 0 || totalAmount >= minInvoiceAmountPerCustomer) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {

            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public double getSumOfInvoiceLinePlusAdjustments(long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Sums only upward adjustments: lines with a reason whose adjusted amount exceeds the
            // original, on extended lines whose type id is not 14. For example, an AMOUNT of 80
            // adjusted to 100 adds 20, while a line adjusted down adds nothing.
            stmt = con.prepareStatement(" select SUM(IL.ADJUSTEDAMOUNT-IL.AMOUNT) from INVOICELINE IL " +
                    "WHERE  IL.INVOICEHEADER_ID = ? AND IL.adjustmentreason_id is not null " +
                    "and  IL.ADJUSTEDAMOUNT-IL.AMOUNT > 0 and IL.EXTEND = 'Y'   AND IL.INVOICELINETYPE_ID != " + String.valueOf(14));

            stmt.setLong(1, invoiceHeaderID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0.0;
            }
            return rs.getDouble(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0.0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


	/**
	 * Counts lines with the given code and line type 16 on headers whose status of type "IN" has
	 * code "1"; any count above zero yields true.
	 */
	public boolean hasUnSettledInvoiceLine(String specialChargeCode)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasUnSettledInvoiceLine = false;

		try {
			stmt = con.prepareStatement(" select COUNT(*) " +
					"from INVOICEHEADER IH, STATUS S, INVOICELINE IL " +
					"WHERE  IH.STATUS_ID = S.STATUS_ID AND S.STATUSTYPE = ? " +
					" AND S.CODE = ? " +
					" AND IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID" +
					" AND IL.INVOICELINETYPE_ID = ? " +
					" AND IL.CODE = ? ");

			stmt.setString(1, "IN");
			stmt.setString(2, "1");
			stmt.setString(3, String.valueOf(16));
			stmt.setString(4, specialChargeCode);

			rs = stmt.executeQuery();
			// COUNT always returns one row, so the NO_DATA_FOUND branch is reached only if the
			// driver returns none.
			if (rs.next()) {
				long rows = rs.getLong(1);
				hasUnSettledInvoiceLine = rows > 0;
			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} catch (Exception e) {
			// If the handler does not rethrow, the method falls through and reports false.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return hasUnSettledInvoiceLine;
	}

	/**
	 * Only adjusted lines with extend flag 'Y', a positive remaining difference and a line type
	 * other than 14 are summed; for an amount of 100 adjusted to 80 the line adds 20.
	 */
	public double getSumOfInvoiceLineMinusAdjustments(long invoiceHeaderID) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(" select SUM(IL.AMOUNT-IL.ADJUSTEDAMOUNT) " +
					"from INVOICELINE IL " +
					"WHERE  IL.INVOICEHEADER_ID = ? AND IL.adjustmentreason_id is not null and  IL.AMOUNT-IL.ADJUSTEDAMOUNT > 0 and IL.EXTEND = 'Y' " +
					" AND IL.INVOICELINETYPE_ID != " + String.valueOf(14));

			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// SUM over no rows yields SQL NULL, which getDouble reads as 0.
				return rs.getDouble(1);
			} else {
				return 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	public void createCostCenterReport(long invoiceLineID, ArrayList costReportInfoLines) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		// One timestamp is taken before the loop, so every row written by this call carries the
		// same time.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			sqlStatement = "insert into COSTREPORTINFO" +
					"(INVOICELINE_ID, COSTCENTER_LINK_ID, WEEK, YEAR, QUANTITY, AMOUNT, SYSTEMUSER_ID, TIMESTAMP, MINIMUMQTY, DELIVEREDQTY) " +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			stmt = con.prepareStatement(sqlStatement);

			// Each element must be a CostCenterReport with a non-null cost center; any other
			// element type fails the cast and ends the loop through the handler, leaving rows
			// already inserted in place.
			Iterator it = costReportInfoLines.iterator();
			while (it.hasNext()) {
				CostCenterReport cri = (CostCenterReport) it.next();

				// A single prepared statement is reused for every element, so parameters are
				// cleared before each row is bound.
				stmt.clearParameters();
				stmt.setLong(1, invoiceLineID);
				stmt.setLong(2, cri.getCostCenter().getID());
				stmt.setLong(3, cri.getWeek());
				stmt.setLong(4, cri.getYear());
				stmt.setDouble(5, cri.getQuantity());
				stmt.setDouble(6, cri.getAmount());
				stmt.setLong(7, getSysUserID());
				stmt.setTimestamp(8, timestamp);
				stmt.setDouble(9, cri.getMinimumQty());
				stmt.setDouble(10, cri.getDeliveredQty());
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void createCostCenterInvoiceLines(long invoiceLineID,
			ArrayList costCenterInvoiceLines) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			sqlStatement = "insert into COSTCENTERINVOICELINE" +
					"(INVOICELINE_ID, COSTCENTER_LINK_ID, QUANTITY, AMOUNT,ORIGINALAMOUNT, SYSTEMUSER_ID, TIMESTAMP) " +
					"values (?, ?, ?, ?, ?, ?, ?) ";
			stmt = con.prepareStatement(sqlStatement);

			Iterator it = costCenterInvoiceLines.iterator();
			int idx = 1;
			while (it.hasNext()) {
				// The index is reset for each element so that binding always starts at parameter
				// 1.
				idx = 1;
				CostCenterInvoiceLine cri = (CostCenterInvoiceLine) it.next();

				stmt.clearParameters();
				stmt.setLong(idx++, invoiceLineID);
				stmt.setLong(idx++, cri.getCostCenter().getID());
				stmt.setDouble(idx++, cri.getQuantity());
				stmt.setDouble(idx++, cri.getAmount());
				stmt.setDouble(idx++, cri.getOriginalAmount());
				stmt.setLong(idx++, getSysUserID());
				stmt.setTimestamp(idx++, timestamp);
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public void createInvoiceLineAddition(long invoiceLineID, ArrayList invoiceLineAdditions) throws
			ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement;
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			sqlStatement = "insert into INVOICELINEADDITION" +
					"(INVOICELINE_ID, WEAREREMPLOYMENT_LINK_ID, WEEK, YEAR, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, SEQUENCENUMBER) " +
					"values (?, ?, ?, ?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);

			Iterator it = invoiceLineAdditions.iterator();
			while (it.hasNext()) {
				InvoiceLineAddition ila = (InvoiceLineAddition) it.next();

				stmt.clearParameters();
				stmt.setLong(1, invoiceLineID);
				// A line addition without a wearer employment is stored with a NULL link instead
				// of failing.
				if(ila.getWearerEmployment() != null)
				{
					stmt.setLong(2, ila.getWearerEmployment().getID());
				}
				else
					stmt.setNull(2, java.sql.Types.NUMERIC);
				stmt.setLong(3, ila.getWeek());
				stmt.setLong(4, ila.getYear());
				stmt.setDouble(5, ila.getQuantity());
				stmt.setLong(6, getSysUserID());
				stmt.setTimestamp(7, timestamp);
				stmt.setLong(8, ila.getSequenceNumber());
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public ArrayList getCostCenterReports(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		int minYear, maxYear, minWeek, maxWeek;
		ArrayList costReportInfoLines = new ArrayList();

		try {
			sqlStatement = "SELECT MIN(YEAR), MAX(YEAR) FROM COSTREPORTINFO " +
					"WHERE INVOICELINE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// MIN and MAX always return one row, so with no matching rows both read as 0
				// through getInt and the early return is never taken; the details loop then adds
				// nothing after the four bounds.
				minYear = rs.getInt(1);
				maxYear = rs.getInt(2);
			} else
				return costReportInfoLines;
			DbUtils.close(stmt);

			sqlStatement =
					"SELECT MIN(WEEK) FROM COSTREPORTINFO " +
					"WHERE INVOICELINE_ID = ? AND YEAR = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			stmt.setInt(2, minYear);
			rs = stmt.executeQuery();
			if (rs.next()) {
				minWeek = rs.getInt(1);
			} else
				return costReportInfoLines;
			DbUtils.close(stmt);

			sqlStatement =
					"SELECT MAX(WEEK) FROM COSTREPORTINFO " +
					"WHERE INVOICELINE_ID = ? AND YEAR = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			// Only the week in the last year is wanted, so the minimum week comes from the first
			// year and the maximum week from the last; for rows spanning years 2023 to 2024 the
			// range runs from the first week of 2023 to the last week of 2024.
			stmt.setInt(2, maxYear);
			rs = stmt.executeQuery();
			if (rs.next()) {
				maxWeek = rs.getInt(1);
			} else
				return null;

			// Callers get the four period bounds as Integer values at positions 0 to 3, in the
			// order minYear, maxYear, minWeek, maxWeek, followed by one CostCenterInvoiceAmounts
			// per cost center.
			costReportInfoLines.add(Integer.valueOf(minYear));
			costReportInfoLines.add(Integer.valueOf(maxYear));
			costReportInfoLines.add(Integer.valueOf(minWeek));
			costReportInfoLines.add(Integer.valueOf(maxWeek));
			DbUtils.close(stmt);

			// get details
			sqlStatement = " SELECT COSTREPORTINFO.COSTCENTER_LINK_ID, CODE, DESCRIPTION, WEEK, YEAR, QUANTITY, MINIMUMQTY, DELIVEREDQTY " +
					" FROM COSTREPORTINFO, COSTCENTER_LINK WHERE INVOICELINE_ID = ? AND " +
					" COSTREPORTINFO.COSTCENTER_LINK_ID = COSTCENTER_LINK.COSTCENTER_LINK_ID " +
					" ORDER BY CODE, YEAR, WEEK ";
			stmt = con.prepareStatement(sqlStatement);
			long previousCCID = -1L;
			CostCenterInvoiceAmounts ccia = null;
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();

            boolean newCostCenter = false;
			while (rs.next()) {
				CostCenter cc = new CostCenter(rs.getLong(1));
				cc.setCode(rs.getString(2));
				cc.setDescription(rs.getString(3));

				// The assignment inside the test sets newCostCenter on every row, so each
				// accumulator is added to the list once, on the first row of its cost center. Rows
				// are ordered by CODE first, so rows of one cost center must arrive together for
				// this grouping to hold.
				if (newCostCenter = cc.getID() != previousCCID) {
					previousCCID = cc.getID();
					ccia = new CostCenterInvoiceAmounts(cc, minYear, maxYear);
				}

				int crtWeek = rs.getInt(4);
				int crtYear = rs.getInt(5);
				double amount = rs.getDouble(6);
				// Column 6 is QUANTITY, so the per-week value stored here is the reported quantity
				// rather than the AMOUNT column.
				ccia.setAmount(crtYear, crtWeek, amount);

				if (newCostCenter)
					costReportInfoLines.add(ccia);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}

		return costReportInfoLines;
	}

	public void deleteCostCenterInfo(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// The three child tables are cleared in turn under the same invoice line; a failure
			// stops the remaining deletes, and rollback depends on the surrounding transaction.
			stmt = con.prepareStatement("delete COSTREPORTINFO where INVOICELINE_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.execute();

			DbUtils.close(stmt);
			stmt = con.prepareStatement("delete COSTCENTERINVOICELINE where INVOICELINE_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.execute();

			DbUtils.close(stmt);
			stmt = con.prepareStatement("delete INVOICELINEADDITION where INVOICELINE_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * This overload clears only the report and cost center rows for one cost center; line
	 * additions are kept.
	 */
	public void deleteCostCenterInfo(long invoiceLineID, long costCenterID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("delete COSTREPORTINFO where INVOICELINE_ID = ? and COSTCENTER_LINK_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.setLong(2, costCenterID);
			stmt.execute();

			DbUtils.close(stmt);
			stmt = con.prepareStatement("delete COSTCENTERINVOICELINE where INVOICELINE_ID = ? and COSTCENTER_LINK_ID = ? ");
			stmt.setLong(1, invoiceLineID);
			stmt.setLong(2, costCenterID);
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public CostCenter getCostCenter(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		try {
			sqlStatement = "SELECT DISTINCT COSTCENTER_LINK_ID FROM COSTREPORTINFO " +
					"WHERE INVOICELINE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			// -1 marks an id that was not found, so a stored COSTCENTER_LINK_ID of -1 would be
			// taken as absent.
			long id1 = -1, id2 = -1;
			boolean gata = false;
			// Reading stops after the second distinct id, so only the first two cost centers are
			// kept; with no rows id1 stays -1 and the returned CostCenter carries -1 as its ID.
			while (rs.next() && !gata) {
				if (id1 == -1) {
					id1 = rs.getLong(1);
				} else {
					id2 = rs.getLong(1);
					gata = true;
				}
			}
			// The caller must read getSystemUserID as the second cost center ID, where -999 means
			// only one was found.
			CostCenter cc = new CostCenter(id1);
			// the system user ID carries the second cost center ID, or -999 when there is only one
			if (id2 == -1)
				cc.setSystemUserID(-999L);
			else
				cc.setSystemUserID(id2);
			return cc;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public double getAmountForTax(long invoiceHeaderID, int taxType, String taxGroupCode) throws ServerArchipelException {
		// The tax setting decides whether lines are matched on TAXTYPE or on TAXGROUPCODE, and the
		// second parameter is bound to match.
		boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Lines of the tax line type 18 are left out, so tax lines never feed into the base
			// they are computed from.
			InvoiceLineType invoiceLineTypeTax = pdInvoiceLineType.getInvoiceLineTypeForType(18, false);
			double overAmount = 0;
			String sqlStatement = " SELECT SUM(AMOUNT) " +
					"FROM INVOICELINE  " +
					"where INVOICELINE.INVOICEHEADER_ID = ? " +
					"AND INVOICELINE.EXTEND = 'Y' " +
					"AND INVOICELINE.INVOICELINETYPE_ID <> " +
					String.valueOf(invoiceLineTypeTax.getID());
			if (isTaxDefinitionUS)
				sqlStatement += " AND INVOICELINE.TAXTYPE = ? ";
			else
				sqlStatement += " AND INVOICELINE.TAXGROUPCODE = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			if (isTaxDefinitionUS)
				stmt.setInt(2, taxType);
			else
				stmt.setString(2, taxGroupCode);
			rs = stmt.executeQuery();
			if (rs.next())
				overAmount = rs.getDouble(1);
			return overAmount;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public double getAmountForStatesForTaxEU(long invoiceHeaderID, String taxGroupCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			InvoiceLineType invoiceLineTypeTax = pdInvoiceLineType.getInvoiceLineTypeForType(18);
			double overAmount = 0;
			String sqlStatement = " SELECT SUM(AMOUNT) " +
					"FROM INVOICELINE  " +
					"where INVOICELINE.INVOICEHEADER_ID = ? " +
					"AND INVOICELINE.EXTEND = 'Y' " +
					"AND INVOICELINE.INVOICELINETYPE_ID <> " +
					String.valueOf(invoiceLineTypeTax.getID()) +
					" AND  INVOICELINE.TAXGROUPCODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setString(index++, taxGroupCode);
			rs = stmt.executeQuery();
			if (rs.next())
				overAmount = rs.getDouble(1);
			return overAmount;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public double getAmountForStatesForTaxUS(long invoiceHeaderID, int taxType, long taxGroupID,
			long statesID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			InvoiceLineType invoiceLineTypeTax = pdInvoiceLineType.getInvoiceLineTypeForType(18, false);
			double overAmount = 0;
			String sqlStatement =
					" SELECT SUM(AMOUNT) " +
					"FROM INVOICELINE  " +
					"where INVOICELINE.INVOICEHEADER_ID = ? " +
					"AND INVOICELINE.EXTEND = 'Y' " +
					"AND INVOICELINE.INVOICELINETYPE_ID <> " +
					String.valueOf(invoiceLineTypeTax.getID()) +
					" AND not exists (select stg.states_id from statetaxgroup stg, statestaxrate str, TAXGROUP TG \n" +
					" where stg.states_id = str.states_id and str.taxtype = INVOICELINE.TAXTYPE and\n" +
					" stg.taxgroup_id = TG.TAXGROUP_ID \n" +
					" and INVOICELINE.TAXGROUPCODE = TG.CODE and stg.suppressstatetax = 'Y' and stg.states_id = ? )  " +
					" AND INVOICELINE.TAXTYPE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setLong(index++, statesID);
			stmt.setInt(index++, taxType);
			rs = stmt.executeQuery();
			if (rs.next())
				overAmount = rs.getDouble(1);
			return overAmount;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

    @Override
	public long updateAmountForTaxInvoiceLine(InvoiceLineVarious taxInvoiceLine, int taxType, String taxGroupCode)
			throws ServerArchipelException {
		// Delegates with 0 as the last argument.
		return updateAmountForTaxInvoiceLine(taxInvoiceLine, taxType, taxGroupCode, 0);
	}


    /**
     * Recalculates a percentage tax line from the base amount over the invoice's tax group. The
     * line is deleted and -1 returned when the rounded amount is zero; otherwise the line amount
     * and the base (OVERAMOUNT) are stored and the line id returned.
     */
    @Override
    public long updateAmountForTaxInvoiceLine( 
        InvoiceLineVarious taxInvoiceLine, 
        int taxType,  
        String taxGroupCode,   
        int roundTotalAmntInvoice  
        ) throws ServerArchipelException 	{
           double overAmount;
           AppServer.getInstance().isTaxDefinitionUS(getSession());
           overAmount = 
             getAmountForTax(
                 taxInvoiceLine.getInvoiceHeader().getID(), 
                 taxType,  
                 taxGroupCode);
             
           Connection con = Transaction.getConnection();
           PreparedStatement stmt = null;
           try {
             int decimals = 
                 taxInvoiceLine.getInvoiceHeader().getCurrency().
                     getInvoiceAmountDecimals(); 			
             double amount;
             // roundTotalAmntInvoice 3 rounds to whole units instead of the currency's invoice
             // decimals. Example: base 123.45 at 8% gives 9.876, stored as 10 with mode 3 or 9.88
             // with 2 decimals.
             if ( roundTotalAmntInvoice == 3 )
                 amount = ABSUtil.round(overAmount*taxInvoiceLine.getPercentage()/100,0);
             else
                 amount = ABSUtil.round(overAmount*taxInvoiceLine.getPercentage()/100,decimals);
             // Only the INVOICELINE row is deleted; the INVOICELINEVARIOUS row is not touched
             // here.
             if (amount == 0) {
                 // delete the invoice line
                 String sqlStatement = "DELETE INVOICELINE " + 
                     "WHERE INVOICELINE.INVOICELINE_ID = ? " ;   
                 stmt = con.prepareStatement( sqlStatement );    

                 stmt.setLong(1, taxInvoiceLine.getID()); 
                 stmt.execute();
                 return -1;
             } else {
                 String sqlStatement = "UPDATE INVOICELINE SET " + 
                   "INVOICELINE.SYSTEMUSER_ID = ?, " + 
                   " INVOICELINE.TIMESTAMP = ?, " + 
                   "INVOICELINE.AMOUNT = ? " + 
                   " WHERE INVOICELINE.INVOICELINE_ID = ? " ;   
                 stmt = con.prepareStatement(sqlStatement);                    
                 stmt.setLong(1, getSysUserID()); 
                 stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));        
                 stmt.setDouble(3, amount); 
                 stmt.setLong(4,taxInvoiceLine.getID());                               
                 stmt.execute();
                 // Closed before reuse so the first statement does not stay open; the finally
                 // block closes the second.
                 DbUtils.close(stmt);
                 sqlStatement = "UPDATE INVOICELINEVARIOUS SET " + 
                     "INVOICELINEVARIOUS.SYSTEMUSER_ID = ?, " + 
                     " INVOICELINEVARIOUS.TIMESTAMP = ?, " + 
                     "INVOICELINEVARIOUS.OVERAMOUNT = ? " + 
                     " WHERE INVOICELINEVARIOUS.INVOICELINE_ID = ? " ;   
                 stmt = con.prepareStatement(sqlStatement);                    
                 stmt.setLong(1, getSysUserID()); 
                 stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));        
                 stmt.setDouble(3, overAmount); 
                 stmt.setLong(4,taxInvoiceLine.getID());                               
                 stmt.execute();
                 return taxInvoiceLine.getID();
             }       
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return taxInvoiceLine.getID();
        }
        finally {
            try {
               DbUtils.close(stmt);
            } catch (Exception e) {
               ExceptionHandlerServer.handle(e);
            }
        }        
    }

    /**
     * Keeps the currency's decimal rounding (mode 0).
     */
    @Override
    public long updateAmountForStatesTaxInvoiceLine( 
        InvoiceLineVarious taxInvoiceLine, 
        double overAmountForStates 
        ) throws ServerArchipelException {
        return updateAmountForStatesTaxInvoiceLine(
               taxInvoiceLine, overAmountForStates, 0);       
    }

    /**
     * Unlike the method above, the given base amount is rounded first and the zero test applies to
     * the base, not to the resulting tax. A nonzero base with a tax that rounds to 0 still keeps
     * the line with amount 0.
     */
    @Override
    public long updateAmountForStatesTaxInvoiceLine( 
        InvoiceLineVarious taxInvoiceLine, 
        double overAmountForStates,
        int roundTotalAmntInvoice 
        ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            int decimals = 
                taxInvoiceLine.getInvoiceHeader().getCurrency().
                    getInvoiceAmountDecimals(); 			
            if ( roundTotalAmntInvoice == 3 )
               overAmountForStates = ABSUtil.round(overAmountForStates,0);
            else 
               overAmountForStates = ABSUtil.round(overAmountForStates,decimals);
            if (overAmountForStates == 0) {
                // delete the invoice line
                String sqlStatement = "DELETE INVOICELINE " + 
                    "WHERE INVOICELINE.INVOICELINE_ID = ? " ;   
                stmt = con.prepareStatement( sqlStatement );    

                stmt.setLong(1, taxInvoiceLine.getID()); 
                stmt.execute();
                return -1;
            } else {
                String sqlStatement = "UPDATE INVOICELINE SET " + 
                  "INVOICELINE.SYSTEMUSER_ID = ?, " + 
                  " INVOICELINE.TIMESTAMP = ?, " + 
                  "INVOICELINE.AMOUNT = ? " + 
                  " WHERE INVOICELINE.INVOICELINE_ID = ? " ;   
                stmt = con.prepareStatement(sqlStatement);                    
                stmt.setLong(1, getSysUserID()); 
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));        
                // The tax amount is computed from the already rounded base. Example: base 100.004
                // with 2 decimals becomes 100.00, and 6% gives 6.00.
                if ( roundTotalAmntInvoice == 3 )
                   stmt.setDouble(3, ABSUtil.round(
                       overAmountForStates*taxInvoiceLine.getPercentage()/100,0)); 
                else
                   stmt.setDouble(3, ABSUtil.round(
                       overAmountForStates*taxInvoiceLine.getPercentage()/100,decimals)); 
                stmt.setLong(4,taxInvoiceLine.getID());                               
                stmt.execute();
                DbUtils.close(stmt);
                sqlStatement = "UPDATE INVOICELINEVARIOUS SET " + 
                    "INVOICELINEVARIOUS.SYSTEMUSER_ID = ?, " + 
                    " INVOICELINEVARIOUS.TIMESTAMP = ?, " + 
                    "INVOICELINEVARIOUS.OVERAMOUNT = ? " + 
                    " WHERE INVOICELINEVARIOUS.INVOICELINE_ID = ? " ;   
                stmt = con.prepareStatement(sqlStatement);                    
                stmt.setLong(1, getSysUserID()); 
                stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));        
                stmt.setDouble(3, overAmountForStates); 
                stmt.setLong(4,taxInvoiceLine.getID());                               
                stmt.execute();
                return taxInvoiceLine.getID();
            }       
        }
        catch (Exception e ) {
           ExceptionHandlerServer.handle(e);
           return taxInvoiceLine.getID();
        }
        finally {
           try {
              DbUtils.close(stmt);
           } catch (Exception e) {
              ExceptionHandlerServer.handle(e);
           }
        }
        
    }

    /**
     * Only for garmentInsurance 2 or 3; otherwise null is returned. Returns null as well when
     * processLossInSettlement is false, even though the rows are updated.
     */
    @Override
    public ArrayList processPossibleLossInvoiceLine(
        long customerID,
        Date invoiceDate, 
        int garmentInsurance, 
        int weeksWarnLossCharge,  
        boolean processLossInSettlement        
        ) throws ServerArchipelException {
        
        ArrayList wiLines = null;
        
        if ( !(garmentInsurance == 2 || garmentInsurance == 3) )
            return wiLines;
        
        // The cutoff date lies weeksWarnLossCharge weeks before the invoice date. Example: 4 weeks
        // gives invoiceDate minus 28 days.
        List<WearerInventory> wiList = pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customerID, 
              ABSUtil.getDatePlusDays(invoiceDate,-1*weeksWarnLossCharge*7),              
	      weeksWarnLossCharge,true);
        
        if ( wiList == null || wiList.size() < 1 )
            return wiLines;
        
        if ( processLossInSettlement )
            wiLines = new ArrayList(wiList.size());  
        
        Iterator it = wiList.iterator();          
        while (it.hasNext()) {
            WearerInventory wi = (WearerInventory) it.next();
            // Sets RETURNEDQTY to the full circulating inventory, marking every circulating piece
            // of that record as returned.
            updateColumn(
                      "WEARERINVENTORY", 
                      "RETURNEDQTY", 
                      wi.getID(), 
                      Integer.valueOf(wi.getCircInventory()), 
                      java.sql.Types.INTEGER);     
            if ( processLossInSettlement )           
                wiLines.add(wi);          
        }
        
        return wiLines;    
    
    }

    @Override
    public ArrayList processLossInvoiceLine(
         long customerID, long productID, 
         long sizeID, long finMethID, long wearerEmploymentID, 
         Date invoiceDate, double billedQty, 
         long subType, int relatedProduct, 
         String referenceNumber, 
         int processLossInSettlement, 
         boolean weeksLossChargePeriod, 
         boolean isManualInvoice, 
         long invoiceLineID) throws ServerArchipelException {
      ArrayList wiLines = null;      
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      int rows = 0;	
	    int processLossManualInvoice = 0;
	    // A missing or unreadable setting is only logged and treated as 0, so losses are then
	    // always booked on the product list.
	    try {
	      processLossManualInvoice = AppServer.getIntSettingValue("PROCESSLOSSMANUALINVOICE");
	    } catch( Exception e ) {
	       ExceptionHandlerServer.handleWithLogOnly(e, "");
		     processLossManualInvoice = 0;
	    }
      try {
        // The returned quantity on the customer's product list is only adjusted for the main
        // product (subType 0, not a related product). With setting PROCESSLOSSMANUALINVOICE = 1 a
        // manual invoice only counts when its line has been credited.
        if (subType == 0 && relatedProduct == 0 &&
           (processLossManualInvoice == 0 ||
           (processLossManualInvoice == 1 && (!isManualInvoice || isInvoiceLineCredited(invoiceLineID)))) ) {
            // Only the product list row with the latest dateinactive for this customer, product,
            // size and finishing method is updated, and only if that date lies before the invoice
            // date; otherwise no row matches and nothing changes.
            stmt = con.prepareStatement(
                "update productlistpercustomer " + 
                "\tset quantityreturned = quantityreturned + ?, " + 
                "systemuser_id = ?, " + 
                "timestamp = ? " + 
                "\twhere customer_id = ? and " + 
                "       product_id = ? and " + 
                "       sizedefinition_id = ? and " + 
                "       finishingmethod_id = ? and " + 
                "\t\t\t\tdateinactive < ? and " + 
                "       dateinactive = (select max(dateinactive) " + 
                "                       from productlistpercustomer " + 
                "                       where customer_id = ? and " + 
                "                             product_id = ? and " + 
                "                             sizedefinition_id = ? and " + 
                "                             finishingmethod_id = ?) ");
            stmt.setDouble(1, billedQty);  
            stmt.setLong(2, getSysUserID()); 
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis())); 
            stmt.setLong(4, customerID);
            stmt.setLong(5, productID);
            stmt.setLong(6, sizeID);
            stmt.setLong(7, finMethID);
            stmt.setDate(8, invoiceDate);
            stmt.setLong(9, customerID);
            stmt.setLong(10, productID);
            stmt.setLong(11, sizeID);
            stmt.setLong(12, finMethID);
            rows = stmt.executeUpdate();
            stmt.close();
            // to prevent that quantityreturned stays negative, reset it to 0 
            // if it has become negative
            stmt = con.prepareStatement(
                "update productlistpercustomer " + 
                "\tset quantityreturned = 0 " + 
                "\twhere customer_id = ? and " + 
                "       product_id = ? and " + 
                "       sizedefinition_id = ? and " + 
                "       finishingmethod_id = ? and " + 
                "       quantityreturned < 0 and " + 
                "\t\t\t\tdateinactive < ? and " + 
                "       dateinactive = (select max(dateinactive) " + 
                "                       from productlistpercustomer " + 
                "                       where customer_id = ? and " + 
                "                             product_id = ? and " + 
                "                             sizedefinition_id = ? and " + 
                "                             finishingmethod_id = ?) ");
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finMethID);
            stmt.setDate(5, invoiceDate);
            stmt.setLong(6, customerID);
            stmt.setLong(7, productID);
            stmt.setLong(8, sizeID);
            stmt.setLong(9, finMethID);
            rows = stmt.executeUpdate();   
            stmt.close();                        
        }
        // Wearer inventory is only touched for the listed loss subtypes and never for related
        // products.
        if ((subType == 33 || subType == 36 || subType == 35 || subType == 34 || 
                             subType == 39 || subType == 1) && relatedProduct == 0) {         

            // The amount added to returnedqty depends on processLossInSettlement: with 2 (and
            // subType not 36 or 39) the SQL adds the row's own CIRCINVENTORY and binds no value,
            // so the parameter indexes below shift by one; in every other case a "?" is bound
            // first.
            stmt = con.prepareStatement(
                "update wearerinventory  " + 
                "\tset returnedqty = returnedqty + " + 
                (processLossInSettlement == 2 && subType != 36 && subType
                     != 39 ? " CIRCINVENTORY " : " ? ") + ", " + 
                "systemuser_id = ?, " + 
                "timestamp = ? " + 
                (subType != 36 ? " " : "") +    
                 "  where exists (select 1\n"   
                + "          from uniqueitemfixedinfo, uniqueitemnonpool unp\n"  
                + "         where uniqueitemfixedinfo.losschargeinvoiceline_id = ?\n"      
                + "         and uniqueitemfixedinfo.uniqueitem_id = unp.uniqueitem_id\n"   
                + "         and unp.wearerinventory_id = wearerinventory.wearerinventory_id\n"
                + "        union\n"
                + "        select 1\n"    
                + "          from nonuniqueitem non\n"           
                + "         where non.losschargeinvoiceline_id = ?\n" 
                + "         and non.wearerinventory_id = wearerinventory.wearerinventory_id ) ");                    
            // Parameter binding must mirror the SQL built above. For processLossInSettlement 0
            // billedQty is added, for 1 zero is added, and for 2 only subTypes 36 and 39 bind a
            // zero; any other value with subType 36 or 39 would leave the placeholder unbound.
            int i = 1;
            if (processLossInSettlement == 0)
               stmt.setDouble(i++, billedQty); 
            else if (processLossInSettlement == 1)
               stmt.setDouble(i++, 0);
            else { 
               if (subType == 36 || subType == 39)
                   stmt.setDouble(i++, 0);
            }
            stmt.setLong(i++, getSysUserID()); 
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis())); 
            // The same invoice line id is bound twice, once for the unique-item branch and once
            // for the non-unique-item branch of the union.
            stmt.setLong(i++, invoiceLineID);
            stmt.setLong(i++, invoiceLineID);
            rows = stmt.executeUpdate();
            stmt.close();              
            i = 1;

            // The loss charge date is set to the invoice date only when a loss charge period
            // applies; subTypes 36 and 39 are excluded here as in the SQL above.
            if (weeksLossChargePeriod && (subType != 36 && subType != 39)) {
                String updateUIF =
                   "update uniqueitemfixedinfo\n" +
                   "set systemuser_id = ?, timestamp = ? , " +
                   "losschargedate = ? " + 
                   " where uniqueitemfixedinfo.losschargeinvoiceline_id = ?";
                stmt = con.prepareStatement(updateUIF);                
                stmt.setLong(i++, getSysUserID());          
                stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis())); 
                stmt.setDate(i++, invoiceDate);               
                stmt.setLong(i++, invoiceLineID);                
                rows = stmt.executeUpdate();
                stmt.close(); 
            }

            // to prevent that returnedqty becomes more than circinventory 
            // set returnedqty = circinventory (as the case that it is more occurs)                      
            stmt = con.prepareStatement(
                "update wearerinventory  " + 
                "\tset returnedqty = circinventory " + 
                "\twhere returnedqty > circinventory and " 
                + "  exists (select 1\n"   
                + "          from uniqueitemfixedinfo, uniqueitemnonpool unp\n"  
                + "         where uniqueitemfixedinfo.losschargeinvoiceline_id = ?\n"      
                + "         and uniqueitemfixedinfo.uniqueitem_id = unp.uniqueitem_id\n"   
                + "         and unp.wearerinventory_id = wearerinventory.wearerinventory_id\n"
                + "        union\n"
                + "        select 1\n"    
                + "          from nonuniqueitem non\n"           
                + "         where non.losschargeinvoiceline_id = ?\n" 
                + "         and non.wearerinventory_id = wearerinventory.wearerinventory_id) ");              
            i = 1;
            stmt.setLong(i++, invoiceLineID);
            stmt.setLong(i++, invoiceLineID);
            rows = stmt.executeUpdate();
                     
            stmt.close();        
            
            // to prevent that returnedqty becomes negative
            // set returnedqty = 0 (as the case that it is less occurs)                      
            stmt = con.prepareStatement(
                "update wearerinventory  " + 
                "\tset returnedqty = 0 " +
                "\twhere returnedqty < 0 and "
                + "  exists (select 1\n"   
                + "          from uniqueitemfixedinfo, uniqueitemnonpool unp\n"  
                + "         where uniqueitemfixedinfo.losschargeinvoiceline_id = ?\n"      
                + "         and uniqueitemfixedinfo.uniqueitem_id = unp.uniqueitem_id\n"   
                + "         and unp.wearerinventory_id = wearerinventory.wearerinventory_id\n"
                + "        union\n"
                + "        select 1\n"    
                + "          from nonuniqueitem non\n"           
                + "         where non.losschargeinvoiceline_id = ?\n" 
                + "         and non.wearerinventory_id = wearerinventory.wearerinventory_id)");              
            i = 1;
            stmt.setLong(i++, invoiceLineID);
            stmt.setLong(i++, invoiceLineID);
            rows = stmt.executeUpdate();
            stmt.close();              
            
            // when losses are processed in the settlement, or a loss charge period
            // applies and it is not the loss of not-paid circulars, collect the
            // wearer's inventory records for this product and size
            if ( processLossInSettlement > 0 || (weeksLossChargePeriod && 
                   (subType != 36 && subType != 39 )) ) {
                 stmt = con.prepareStatement(
                     "select wi.wearerinventory_id " + 
                     "\tfrom weareremployment we, wearerinventory wi " + 
                     "\twhere we.weareremployment_id = wi.weareremployment_id and " + 
                     "\twe.weareremployment_id = ? and " + 
                     "\twi.product_id = ? and " + 
                     "\twi.sizedefinition_id = ? ");
                 stmt.setLong(1, wearerEmploymentID);
                 stmt.setLong(2, productID);
                 stmt.setLong(3, sizeID);
                 rs = stmt.executeQuery();
                 wiLines = new ArrayList();
                 while ( rs.next() )
                     wiLines.add(Long.valueOf(rs.getLong(1)));
            }
            
        }
	   // Related product 2 is booked as an unrelated loan, independent of the subType branches
	   // above.
	   if ( relatedProduct == 2 )
	      pdUnrelatedLoan.processUnrelatedLoan(customerID, productID, sizeID,
           billedQty, referenceNumber, 
           "billedforlossqty", true);
        
      } catch (Exception e ) {      
         ExceptionHandlerServer.handle(e);
      }
      finally {
            try {
               DbUtils.close(rs);
               DbUtils.close(stmt);
            } catch (Exception e) {
               ExceptionHandlerServer.handle(e);
            }
      }
      return wiLines;
    }

  /**
   * The overloads below each pass null for the next added parameter until the full variant is
   * reached; updateInvoiceLine defaults to true.
   */
  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, turnoverGroups, customer, currency, turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, true);
  }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, turnoverGroups, customer, currency, turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, updateInvoiceLine, null);
  }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, turnoverGroups, customer, currency, turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, updateInvoiceLine, taxAuthoritiesUS, null);
  }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, turnoverGroups, customer, currency, turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, updateInvoiceLine, taxAuthoritiesUS, turnoverGroupsPerSubtypesRepair, null);
  }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, 
      ArrayList taxes, boolean isTaxDefinitionUS, 
      TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, 
      boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, 
      boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, 
      TurnoverGroup[] turnoverGroupsPerSubtypesRepair, 
      TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts) throws ServerArchipelException {         
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, 
                                      turnoverGroups, customer, currency, 
                                      turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, 
                                      updateInvoiceLine, taxAuthoritiesUS, 
                                      turnoverGroupsPerSubtypesRepair, turnoverGroupsPerSubtypesServiceCosts, null);
  }

   @Override
   public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, 
      ArrayList taxes, boolean isTaxDefinitionUS, 
      TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, 
      boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, 
      boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, 
      TurnoverGroup[] turnoverGroupsPerSubtypesRepair, 
      TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts,
      HashMap turnoverGroupsPerSubtypesLoss ) throws ServerArchipelException {         
   updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, 
                                      turnoverGroups, customer, currency, 
                                      turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, 
                                      updateInvoiceLine, taxAuthoritiesUS, 
                                      turnoverGroupsPerSubtypesRepair, 
                                      turnoverGroupsPerSubtypesServiceCosts, 
                                      turnoverGroupsPerSubtypesLoss,null);
   }

  @Override
  public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, 
      ArrayList taxes, boolean isTaxDefinitionUS, 
      TurnoverGroup[] turnoverGroups, Customer customer, Currency currency, 
      boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, 
      boolean updateInvoiceLine, ArrayList taxAuthoritiesUS, 
      TurnoverGroup[] turnoverGroupsPerSubtypesRepair, 
      TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts,
      HashMap turnoverGroupsPerSubtypesLoss ,
      TurnoverGroup[] turnoverGroupsPerSubtypesBudget) throws ServerArchipelException {
    updateTurnoverGroupForInvoiceLine(invoiceline, taxes, isTaxDefinitionUS, 
                                      turnoverGroups, customer, currency, 
                                      turnoverGroupObligated, getTurnoverGroupOnCustomerLevel, 
                                      updateInvoiceLine, taxAuthoritiesUS, 
                                      turnoverGroupsPerSubtypesRepair, 
                                      turnoverGroupsPerSubtypesServiceCosts, 
                                      turnoverGroupsPerSubtypesLoss, 
                                      turnoverGroupsPerSubtypesBudget, null);
  }


	/**
	 * Recompute the turnovergroup for the invoiceline.
	 * 
	 * @param customer
	 *            The customer on whom the turnovergroup should be searched for.
	 * @param currency
	 *            The currency in which the turnovergroup should be searched
	 *            for.
	 * @param turnoverGroupObligated
	 *            Whether the existence of a turnover group is obligated.
	 * @throws ServerArchipelException
	 *             On a technical error
	 */
	@Override
	public void updateTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, ArrayList taxes, boolean isTaxDefinitionUS, TurnoverGroup[] turnoverGroups,
			Customer customer, Currency currency, boolean turnoverGroupObligated, boolean getTurnoverGroupOnCustomerLevel, boolean updateInvoiceLine,
			ArrayList taxAuthoritiesUS, TurnoverGroup[] turnoverGroupsPerSubtypesRepair, TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts,
			HashMap turnoverGroupsPerSubtypesLoss, TurnoverGroup[] turnoverGroupsPerSubtypesBudget, HashMap turnoverGroupsPerSubtypesEmblem) throws ServerArchipelException {
		InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);

		// The default turnover group for each invoice line type is keyed by the type number. Calls
		// such as get(16) box the int to an Integer key.
		Map<Integer, TurnoverGroup> mapTurnoverGroup = utilityBean.retrievTurnoverGroupPerInvoiceLineType();

		// Set only for type 14 and for zero-amount miscellaneous lines. A skipped line keeps
		// whatever turnover group it had, and nothing is validated or stored.
		boolean skip = false;

		Product product = null;
		WeighingCategory weighingCategory = null;
		TurnoverGroup tgSC = null;
		boolean hasEasyCare = false;
		// If the module check throws, the module is treated as not installed.
		try {
			hasEasyCare = AppServer.getInstance().hasModule("EASYCARE");
		} catch (Exception e) {

		}
		boolean hasAUSCUSTOM = false;
		try {
			hasAUSCUSTOM = AppServer.getInstance().hasModule("AUSCUSTOM");
		} catch (Exception e) {
			hasAUSCUSTOM = false;
		}

		boolean hasBudgetProtection = false;
		try {
			hasBudgetProtection = AppServer.getInstance().hasModule("BUDGETPROTECTION");
		} catch (Exception e) {

		}
		// load all relevant data. Note difference between product and
		// weightingcategory
		try {
			// The first switch only loads what the second switch needs: the product for
			// product-based line types and the weighing category for types 3 and 4. Type 16
			// already picks its special-charge turnover group here. No turnover group is decided
			// for the other types at this point.
			switch ((int) invoiceline.getInvoiceLineType().getID()) {
			case 1:
			case 2:
			case 5:
			case 7:
			case 8:
			case 9:
			case 26:
			case 30:
				// a Trade product sale of subtype 5 does not look up the product
				if (hasTrade() && invoiceline.getInvoiceLineType().getID() == 5L
						&& invoiceline.getInvoiceLineSubType() == 5L) {
					// This leaves product null on purpose. Case 5 in the second switch handles a
					// null product for this Trade subtype.
					break;
				} else {
					product = ((InvoiceLineProduct) invoiceline).getProduct();
					if (product != null) {
						this.genericLoadInfo(product);
						// For a model product, the turnover groups are read from its parent
						// product. The parent then replaces the model for the rest of the method.
						if (product.isModel()) {
							product = product.getParentProduct();
							this.genericLoadInfo(product);
						}
					}
					break;
				}
			case 3:
			case 4:
				weighingCategory = ((InvoiceLineProduct) invoiceline).getWeighingCategory();
				this.genericLoadInfo(weighingCategory);
				break;
			case 16:
				// Trade special charges of subtype 2 use the turnovergroup of the subtype
				if (hasTrade() && invoiceline.getInvoiceLineSubType() == 2L) {
					// For Trade subtype 2, the subtype-specific group is preferred and the type 16
					// default is used when none is defined.
					tgSC = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(16L, 2);
					if (tgSC != null) {
						invoiceline.setTurnoverGroup(tgSC);
					} else {
						invoiceline.setTurnoverGroup(mapTurnoverGroup.get(16));
					}
				} else {
					// For other special charges the group is looked up by the charge code. It is
					// assigned to the line in the second switch.
					tgSC = this.getTGOfSpecialCharge(invoiceline.getCode());
				}
				break;
			default:
				break;
			}
		} catch (ClassCastException cce) {
			// A line whose type says it carries a product must be an InvoiceLineProduct. If the
			// cast fails, the error is reported as a settlement message instead of a raw
			// ClassCastException.
			throw new ServerArchipelException(this.getSettlementResourceBundle().getString("msgCompleteSettlement_20"), "");
		}

		String lineType = "";
		String message = "";
		switch ((int) invoiceline.getInvoiceLineType().getID()) {
		case 1:
			if (product != null) {
				lineType = product.getCode();
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			} else {
				lineType = this.getServerResourceBundle().getString("msgRENT");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(1));
				break;
			}
			// In this condition && binds tighter than ||. Subtype 8 always takes the corrections
			// group. Subtypes 4 and 0 take it only when the invoice header exists and has a next
			// period start date.
			if (invoiceline.getInvoiceLineSubType() == 7L) {
				invoiceline.setTurnoverGroup(product.getAdvanceTurnoverGroup());
			} else if (invoiceline.getInvoiceLineSubType() == 8L
					|| (invoiceline.getInvoiceLineSubType() == 4L
							|| invoiceline.getInvoiceLineSubType() == 0L)
							&& invoiceline.getInvoiceHeader() != null && invoiceline.getInvoiceHeader().getNextPeriodStartDate() != null) {
				invoiceline.setTurnoverGroup(product.getCorrectionsTurnoverGroup());
			} else if (invoiceline.getInvoiceLineSubType() == 41L
					|| invoiceline.getInvoiceLineSubType() == 42L) {
				invoiceline.setTurnoverGroup(product.getLoanTurnoverGroup());
			} else if (invoiceline.getInvoiceLineSubType() == 44L) {
				invoiceline.setTurnoverGroup(product.getRentNotRetTurnoverGroup());
			} else {
				invoiceline.setTurnoverGroup(product.getRentTurnoverGroup());
			}
			break;
		case 2:
			if (invoiceline.getInvoiceLineSubType() == 15L) {
				lineType = product.getCode();
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
				invoiceline.setTurnoverGroup(product.getWashCOGTurnoverGroup());
				break;
			}
		// Case 2 with any subtype other than 15 falls through to here and gets the wash turnover
		// group.
		case 26:
			lineType = product.getCode();
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			invoiceline.setTurnoverGroup(product.getWashTurnoverGroup());
			break;
		case 3:
			lineType = weighingCategory.getCode();
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_weighing_category");
			invoiceline.setTurnoverGroup(weighingCategory.getTurnoverGroup());
			break;
		case 4:
			lineType = weighingCategory.getCode();
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_weighing_category");
			invoiceline.setTurnoverGroup(weighingCategory.getTurnoverGroup());
			break;
		case 5:
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			// Package Trade
			if (hasTrade() && invoiceline.getInvoiceLineSubType() == 5L) {
				// Trade package sales take the group defined for type 5 subtype 5, falling back to
				// the type 5 default. The product code is only used in the message when a product
				// is present.
				TurnoverGroup tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(5L, 5);
				if (tg != null) {
					invoiceline.setTurnoverGroup(tg);
				} else {
					if (product != null) {
						lineType = product.getCode();
					}
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(5));
				}
			} else {
				lineType = product.getCode();
				invoiceline.setTurnoverGroup(product.getSalesTurnoverGroup());
			}
			break;
		case 6:
			if (!hasAUSCUSTOM) {

				lineType = this.getServerResourceBundle().getString("msgREPAIR");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				// test if repair turnovergroup per subtype specified
				if (turnoverGroupsPerSubtypesRepair != null && turnoverGroupsPerSubtypesRepair[(int) invoiceline.getInvoiceLineSubType()] != null) {
					invoiceline.setTurnoverGroup(turnoverGroupsPerSubtypesRepair[(int) invoiceline.getInvoiceLineSubType()]);
				} else {
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(6));
				}
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 6, turnoverGroups);
			}
			break;
		case 7:
			lineType = product.getCode();
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			invoiceline.setTurnoverGroup(product.getReplacementTurnoverGroup());
			// subtype 1 continues with the loss turnovergroup
			if (invoiceline.getInvoiceLineSubType() != 1L) {
				break;
			}
		// Case 7 with subtype 1 falls through to here. The loss group then replaces the
		// replacement group that was just set.
		case 9:
			if (product != null) {
				lineType = product.getCode();
				invoiceline.setTurnoverGroup(product.getLossTurnoverGroup());
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
			} else {
				lineType = this.getServerResourceBundle().getString("msgLOSS");
				// test if turnovergroup per invoicelinesubtype is specified
				if (turnoverGroupsPerSubtypesLoss != null && turnoverGroupsPerSubtypesLoss.get(invoiceline.getInvoiceLineSubType()) != null) {
					invoiceline.setTurnoverGroup((TurnoverGroup) turnoverGroupsPerSubtypesLoss.get(invoiceline.getInvoiceLineSubType()));
				} else {
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(9));
				}
			}
			break;
		case 8:
			if (!hasAUSCUSTOM) {
				if (product != null) {
					lineType = product.getCode();
					message = this.getServerResourceBundle().getString("msqTg_notdef_for_product");
					invoiceline.setTurnoverGroup(product.getReplacementTurnoverGroup());
				} else {
					lineType = this.getServerResourceBundle().getString("msgAUTOREPLACEMENT");
					message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(8));
				}
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 8, turnoverGroups);
			}
			break;
		case 10:
			lineType = this.getServerResourceBundle().getString("msgRESIDUALVALUE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(10));
			break;
		case 11:
			if (!hasAUSCUSTOM) {
				// With the EASYCARE module installed, the overuse line is named with its EasyCare
				// label in the error message.
				lineType = hasEasyCare ? this.getServerResourceBundle().getString("msgOVERUSEEasyCare") : this.getServerResourceBundle().getString("msgOVERUSE");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				// Package budgetprotection
				if (hasBudgetProtection) {
					// With budget protection, an overuse line first looks for a group defined for
					// its subtype under type 11.
					TurnoverGroup tg = pdTurnoverGroup.getTurnoverGroupForInvoiceLineSubType(11L, (int) invoiceline.getInvoiceLineSubType());
					if (tg != null) {
						invoiceline.setTurnoverGroup(tg);
					} else {
						invoiceline.setTurnoverGroup(mapTurnoverGroup.get(11));
					}
				} else {
					invoiceline.setTurnoverGroup(mapTurnoverGroup.get(11));
				}
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 11, turnoverGroups);
			}
			break;
		case 12:
			lineType = this.getServerResourceBundle().getString("msgPREPEMBLEM");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			if (turnoverGroupsPerSubtypesEmblem != null && turnoverGroupsPerSubtypesEmblem.get(invoiceline.getInvoiceLineSubType()) != null) {
				invoiceline.setTurnoverGroup((TurnoverGroup) turnoverGroupsPerSubtypesEmblem.get(invoiceline.getInvoiceLineSubType()));
			} else {
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(12));
			}
			break;
		case 13:
			lineType = this.getServerResourceBundle().getString("msgFINANCE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(13));
			break;
		case 14:
			// skip this line
			skip = true;
			break;
		case 15:
			lineType = this.getServerResourceBundle().getString("msgMISCELLANEOUS");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");

			// set turnovergroup if amount != 0
			if (invoiceline.getTurnoverGroup() == null && invoiceline.getAmount() != 0.0) {
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(15));
			}

			// skip this line if tg is null and amount is 0
			if (invoiceline.getTurnoverGroup() == null && invoiceline.getAmount() == 0.0d) {
				skip = true;
			}
			break;
		case 16:
			lineType = this.getServerResourceBundle().getString("msgSPECIALCHARGE") + " " + invoiceline.getCode();
			if (invoiceline.getInvoiceLineSubType() == 2L) {
				// Subtype 2 special charges are named by this fixed label instead of the line
				// code.
				lineType = this.getServerResourceBundle().getString("msgSPECIALCHARGE") + " " + "SUBTYPE POSTAGE TRANSPORT COSTS";
			}
			message = this.getServerResourceBundle().getString("msqTg_notdef_for");

			invoiceline.setTurnoverGroup(tgSC);
			break;
		case 17:
			lineType = this.getServerResourceBundle().getString("msgMINIMUMINVOICEAMOUNT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(17));
			break;
		case 18:
			message = this.getServerResourceBundle().getString("msqTg_notdef_for");
			if (!isTaxDefinitionUS) {
				lineType = this.getServerResourceBundle().getString("msgTAX") + " " + invoiceline.getCode();
				// The tax lookup is tried first with the flag false and, only if that gives null,
				// again with true.
				invoiceline.setTurnoverGroup(pdTaxGroup.getTurnoverForTax(taxes, invoiceline.getCode(), false));
				if (invoiceline.getTurnoverGroup() == null) {
					// retry with the other lookup mode
					invoiceline.setTurnoverGroup(pdTaxGroup.getTurnoverForTax(taxes, invoiceline.getCode(), true));
				}
			} else {
				// USA tax definition, find correct tg via authority
				lineType = this.getServerResourceBundle().getString("msgSTATE") + "/" + this.getServerResourceBundle().getString("msgCITY") + "/"
						+ this.getServerResourceBundle().getString("msgCOUNTY");
				// Clearing first means that if no authority code matches, the line ends with no
				// turnover group instead of a stale one. The fallback below does not apply to type
				// 18.
				invoiceline.setTurnoverGroup(null);
				if (taxAuthoritiesUS != null) {
					// The list is read by position: index 0 is the state, 1 the city and 2 the
					// county. Any entry may be null. The first authority whose code equals the
					// line code wins.
					States state = (States) taxAuthoritiesUS.get(0);
					CityCounty city = (CityCounty) taxAuthoritiesUS.get(1);
					CityCounty county = (CityCounty) taxAuthoritiesUS.get(2);
					if (state != null && state.getCode().equals(invoiceline.getCode())) {
						lineType = this.getServerResourceBundle().getString("msgSTATE") + " " + state.getCode();
						invoiceline.setTurnoverGroup(state.getTurnoverGroup());
					} else if (city != null && city.getTaxAuthorityCode().equals(invoiceline.getCode())) {
						lineType = this.getServerResourceBundle().getString("msgCITY") + " " + city.getName();
						invoiceline.setTurnoverGroup(city.getTurnoverGroup());
					} else if (county != null && county.getTaxAuthorityCode().equals(invoiceline.getCode())) {
						lineType = this.getServerResourceBundle().getString("msgCOUNTY") + " " + county.getName();
						invoiceline.setTurnoverGroup(county.getTurnoverGroup());
					}
				}
			}
			break;
		case 19:
			lineType = this.getServerResourceBundle().getString("msgEMBLEMRENT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(19));
			break;
		case 20:
			lineType = this.getServerResourceBundle().getString("msgLOCKERRENT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(20));
			break;
		case 21:
			lineType = this.getServerResourceBundle().getString("msgLOCKERSERVICE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(21));
			break;
		case 22:
			if (!hasAUSCUSTOM) {
				lineType = this.getServerResourceBundle().getString("msgLEASE");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(22));
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 22, turnoverGroups);
			}
			break;
		case 23:
			lineType = this.getServerResourceBundle().getString("msgSTOCKCHARGE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(23));
			break;
		case 24:
			if (!hasAUSCUSTOM) {
				lineType = this.getServerResourceBundle().getString("msgLOST_CUST_RESVAL_CHARGE");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(24));
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 25, turnoverGroups);
			}
			break;
		case 25:
			if (!hasAUSCUSTOM) {
				lineType = this.getServerResourceBundle().getString("msgLOST_REVENUE_CHARGE");
				message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(25));
			} else {
				determineTurnoverGroupForInvoiceLine(invoiceline, 24, turnoverGroups);
			}
			break;
		case 27:
			lineType = this.getServerResourceBundle().getString("msgRESIDENTIAL_LABELS");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(27));
			break;
		case 28:
			lineType = this.getServerResourceBundle().getString("msgSERVICECOSTS");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");

			// test if service costs turnovergroup per subtype specified

			if (turnoverGroupsPerSubtypesServiceCosts != null && turnoverGroupsPerSubtypesServiceCosts[(int) invoiceline.getInvoiceLineSubType()] != null) {
				invoiceline.setTurnoverGroup(turnoverGroupsPerSubtypesServiceCosts[(int) invoiceline.getInvoiceLineSubType()]);
			} else {
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(28));
			}
			break;
		case 29:
			lineType = this.getServerResourceBundle().getString("msgCAPPED_EXCESS_AMOUNTS");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(29));
			break;
		case 30:
			lineType = this.getServerResourceBundle().getString("msgCLIENT_RENT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(product.getRentTurnoverGroup());
			break;
		case 31:
			lineType = this.getServerResourceBundle().getString("msgBUDGET");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");

			// test if budget turnovergroup per subtype specified

			if (turnoverGroupsPerSubtypesBudget != null && turnoverGroupsPerSubtypesBudget[(int) invoiceline.getInvoiceLineSubType()] != null) {
				invoiceline.setTurnoverGroup(turnoverGroupsPerSubtypesBudget[(int) invoiceline.getInvoiceLineSubType()]);
			} else {
				invoiceline.setTurnoverGroup(mapTurnoverGroup.get(31));
			}
			break;
		case 32:
			lineType = this.getServerResourceBundle().getString("msgDOWN_PAYMENT");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(32));
			break;
		case 33:
			lineType = this.getServerResourceBundle().getString("msgSTATEMENT_FEE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(33));
			break;
		case 34:
			lineType = this.getServerResourceBundle().getString("msgCUSTOM_GARMENT_CHARGE");
			message = this.getServerResourceBundle().getString("msqTg_notdef_for_invlinetype");
			invoiceline.setTurnoverGroup(mapTurnoverGroup.get(34));
			break;
		default:
			// Unknown line types get no turnover group here. They can still receive one from the
			// tax group fallback below.
			message = this.getServerResourceBundle().getString("msgInvoice_not_finalized_not_implemented");
			invoiceline.setTurnoverGroup(null);
			break;
		}
		// fall back to the turnovergroup of the tax group, except for special
		// charge and tax lines
		if (invoiceline.getInvoiceLineType().getID() != 16L && invoiceline.getInvoiceLineType().getID() != 18L && !skip
				&& invoiceline.getTurnoverGroup() == null) {
			if (invoiceline.getTaxGroup() != null) {
				invoiceline.setTurnoverGroup(pdTaxGroup.getTurnoverForTax(taxes, invoiceline.getTaxGroup().getCode(), true));
			}
		}

		if (!skip) {
			if (turnoverGroupObligated && invoiceline.getTurnoverGroup() == null) {
				// The text is the resource message followed by lineType. For a product line that
				// is the message and the product code, ending with a full stop. When
				// turnoverGroupObligated is false, a null group is allowed through.
				throw new ServerArchipelException(message + " " + lineType + ".", message + " " + lineType + ".");
			}

			// the customer turnovergroup is filled except for Trade product
			// sales of subtype 5
			if (!hasTrade() || invoiceline.getInvoiceLineType().getID() != 5L
					|| invoiceline.getInvoiceLineSubType() != 5L) {
				this.fillCustomerTurnoverGroupForInvoiceLine(invoiceline, customer, currency, isTaxDefinitionUS, getTurnoverGroupOnCustomerLevel);
			}

			// update invoice line
			if (updateInvoiceLine) {
				Connection conn = Transaction.getConnection();
				PreparedStatement stmt = null;

				try {
					// The update runs on the current transaction's connection, so it commits or
					// rolls back with that transaction. Errors go to the server exception handler
					// and are not rethrown here.
					stmt = conn.prepareStatement("update invoiceline  set turnovergroup_id = ?, systemuser_id = ?, timestamp = ?  where invoiceline_id = ?");

					stmt.setLong(1, invoiceline.getTurnoverGroup().getID());
					stmt.setLong(2, this.getSysUserID());
					// The row timestamp comes from the application server clock, not the database.
					stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmt.setLong(4, invoiceline.getID());

					stmt.executeUpdate();
				} catch (Exception ex) {
					ExceptionHandlerServer.handle(ex);
				} finally {
					DbUtils.close(stmt);
				}
			}
		}
	}


    /**
     * Bepaal turnovergroep voor de invoorlijn.
     */
    @Override
    public void determineTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, int invLineType,
                                                     TurnoverGroup turnoverGroups[]) throws ServerArchipelException {

        // Ophalen turnovergroup code van invoorlijn
        String tgCodeA = pdTurnoverGroup.getTurnoverGroupCodeForInvoiceLineType(invLineType);
        // Ophalen turnovergroup code van huurproduct
        String tgCodeB = "";
        // Only product lines with a product contribute the second half of the code; for all other
        // lines it stays empty.
        if (invoiceline instanceof InvoiceLineProduct && ((InvoiceLineProduct) invoiceline).getProduct() != null) {
            tgCodeB = pdTurnoverGroup.getRentTurnoverGroupCodeForProduct(((InvoiceLineProduct) invoiceline).getProduct().getID());
        }
        // Opbouw van nieuwe turnovergroup code
        String newTgCode = "";
        // Keeps only the first five characters of the line-type code, e.g. "ABCDE-X" gives
        // "ABCDE"; a shorter code leaves this part empty.
        if (tgCodeA.length() >= 5) {
            newTgCode = tgCodeA.substring(0, 5);
        }
        // Appends a dot and the last four characters of the rent product code, e.g. "ABCDE" and
        // "P0012345" give "ABCDE.2345". If either part is missing, the lookup runs with a partial
        // or empty code.
        if (tgCodeB.length() >= 4) {
            newTgCode = newTgCode + "." + tgCodeB.substring(tgCodeB.length() - 4);
        }
        // Bepaal id van nieuwe turnovergroup
        long tgID = -1;
        // Any lookup failure lands in the catch below, where the line gets the default group for
        // its line type instead.
        try {
            tgID = HelperService.getIDByCode(
                    "TURNOVERGROUP",
                    "CODE",
                    "TURNOVERGROUP_ID",
                    newTgCode);
            invoiceline.setTurnoverGroup(new TurnoverGroup(tgID));
        } catch (Exception ex) {
            // The defaults array is indexed by the line type, so it must hold an entry at every
            // type this method is called with, or this throws ArrayIndexOutOfBoundsException.
            invoiceline.setTurnoverGroup(turnoverGroups[invLineType]);
            // Turnover group {0} is niet gedefinieerd
            ExceptionHandlerServer.addToLog(getServerResourceBundle().getString("msgTurnoverGroup") + " " +
                    newTgCode + " " + getServerResourceBundle().getString("msgNotDefinedTg"), false, 2, true);
        }
    }

    /**
     * Geeft de turnovergroup van een bepaalde specialcharge
     *
     * @param specialChargeCode String
     * @return TurnoverGroup
     * @throws ServerArchipelException bij een fout
     */
    private TurnoverGroup getTGOfSpecialCharge(String specialChargeCode) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        TurnoverGroup tg = null;
        try {
            stmt = conn.prepareStatement(
                    "select turnovergroup_id" +
                            " from specialcharge" +
                            " where code = ?"
            );
            stmt.setString(1, specialChargeCode);
            rs = stmt.executeQuery();
            // A missing special charge row is raised as NO_DATA_FOUND and goes through the
            // handler. A row whose group column is NULL returns null, not an exception.
            if (rs.next()) {
                tg = new TurnoverGroup(rs.getLong(1));
                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell "no group"
                // apart from group id 0.
                if (rs.wasNull()) {
                    tg = null;
                }
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Also null when the handler swallows the NO_DATA_FOUND raised above, so callers must
        // check for null.
        return tg;
    }

    /**
     * Vul de klant turnovergroep per factuurlijn.
     */
    @Override
    public void fillCustomerTurnoverGroupForInvoiceLine(InvoiceLine invoiceline, Customer customer,
                                                        Currency currency, boolean isTaxDefinitionUS,
                                                        boolean getTurnoverGroupOnCustomerLevel)
            throws ServerArchipelException {
        // With the US tax definition, the whole amount goes to one key,
        // "turnoverGroupId||currentBuId", and customer-level definitions are never used. This path
        // needs a turnover group on the line.
        if (isTaxDefinitionUS) {
            HashMap map = new HashMap(1);
            map.put(invoiceline.getTurnoverGroup().getID() + "||" + getSession().getCurrentBusinessUnit().getID(), invoiceline.getAmount());
            invoiceline.setAmountPerCustomerTurnoverGroupAndBU(map);
        } else {
            // Default amount per customer turnover group, toepassen op invoiceline
            if (getTurnoverGroupOnCustomerLevel) {
                // Dispatches on the invoice line type id to the customer definition table for that
                // kind of line. Types not listed clear the map, so the fallback below applies.
                switch ((int) invoiceline.getInvoiceLineType().getID()) {
                    case 1:
                        // Type 1 lines whose header has a next period start date, and whose
                        // subtype is 8, 4 or 0, skip the customer product definition. All other
                        // type 1 lines fall through to the product handling of case 2.
                        if (invoiceline.getInvoiceHeader().getNextPeriodStartDate() != null &&
                                (invoiceline.getInvoiceLineSubType() == 8L ||
                                        invoiceline.getInvoiceLineSubType() == 4L ||
                                        invoiceline.getInvoiceLineSubType() == 0L)) {
                            invoiceline.setAmountPerCustomerTurnoverGroupAndBU(null);
                            break;
                        }
                        // fall through: verder per product
                    case 2:
                    case 5:
                    case 7:
                    case 8:
                        // The cast assumes every line of types 1, 2, 5, 7 and 8 is an
                        // InvoiceLineProduct; any other class throws ClassCastException.
                        if (((InvoiceLineProduct) invoiceline).getProduct() != null) {
                            // Bij een model wordt het bovenliggende product gebruikt
                            invoiceline.setAmountPerCustomerTurnoverGroupAndBU(
                                    pdCustomerProductTogDef.getCustomerProductTogForInvoiceLine(
                                            customer.getID(),
                                            ((InvoiceLineProduct) invoiceline).getProduct().isModel() ?
                                                    ((InvoiceLineProduct) invoiceline).getProduct().
                                                            getParentProduct().getID() :
                                                    ((InvoiceLineProduct) invoiceline).getProduct().getID(),
                                            invoiceline.getInvoiceLineType().getID(),
                                            invoiceline.getAmount(),
                                            currency.getInvoiceAmountDecimals(),
                                            invoiceline.getInvoiceLineSubType(),
                                            invoiceline.getAllInvoiceLineActivities(), invoiceline));
                        }
                        break;
                    // Weighing category lines are also cast to InvoiceLineProduct and need a
                    // weighing category, or this throws NullPointerException.
                    case 3:
                    case 4:
                        invoiceline.setAmountPerCustomerTurnoverGroupAndBU(
                                pdCustomerWeighingCategTogDef.getCustomerProductTogForInvoiceLine(
                                        customer.getID(),
                                        ((InvoiceLineProduct) invoiceline).getWeighingCategory().getID(),
                                        invoiceline.getAmount(),
                                        currency.getInvoiceAmountDecimals(),
                                        invoiceline.getAllInvoiceLineActivities()));
                        break;
                    case 6:
                    case 10:
                    case 11:
                    case 12:
                    case 17:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        invoiceline.setAmountPerCustomerTurnoverGroupAndBU(
                                pdCustomerInvLineTypeTogDef.getCustomerProductTogForInvoiceLine(
                                        customer.getID(),
                                        invoiceline.getInvoiceLineType().getID(),
                                        invoiceline.getAmount(),
                                        currency.getInvoiceAmountDecimals(),
                                        invoiceline.getAllInvoiceLineActivities()));
                        break;
                    // Special charge lines are matched on the line code, not on an id.
                    case 16:
                        invoiceline.setAmountPerCustomerTurnoverGroupAndBU(
                                pdCustomerSpecialChargeTogDef.getCustomerProductTogForInvoiceLine(
                                        customer.getID(),
                                        invoiceline.getCode(),
                                        invoiceline.getAmount(),
                                        currency.getInvoiceAmountDecimals(),
                                        invoiceline.getAllInvoiceLineActivities()));
                        break;
                    default:
                        invoiceline.setAmountPerCustomerTurnoverGroupAndBU(null);
                }
            }
            // Invoerlijn heeft geen default amount per customer turnover group
            if (invoiceline.getAmountPerCustomerTurnoverGroupAndBU() == null && invoiceline.getTurnoverGroup() != null) {
                long buID = -1;
                if (invoiceline.getProcessingBusinessUnit() != null) {
                    buID = invoiceline.getProcessingBusinessUnit().getID();
                }
                // No BU set
                if (buID == -1 || buID == 0) {
                    buID = getSession().getCurrentBusinessUnit().getID();
                }
                HashMap map = new HashMap();
                ArrayList invoiceLineActivities = invoiceline.getAllInvoiceLineActivities();
                // When activities exist, each activity's own processing BU replaces buID. Amounts
                // with the same "group||bu" key are summed, e.g. activities of 10.0 and 5.5 on BU
                // 7 with group 3 give {"3||7": 15.5}.
                if (invoiceLineActivities != null && invoiceLineActivities.size() > 0) {
                    Iterator it = invoiceLineActivities.iterator();
                    InvoiceLineActivity ilA = null;
                    while (it.hasNext()) {
                        ilA = (InvoiceLineActivity) it.next();
                        // Every activity needs a processing business unit; unlike the line-level
                        // BU above, this one has no null check.
                        buID = ilA.getProcessingBusinessUnit().getID();
                        if (map.get(invoiceline.getTurnoverGroup().getID() + "||" + buID) != null) {
                            map.put(invoiceline.getTurnoverGroup().getID() + "||" + buID,
                                    ilA.getAmount() + ((Double) map.get(invoiceline.getTurnoverGroup().getID() +
                                            "||" + buID)).doubleValue());
                        } else {
                            map.put(invoiceline.getTurnoverGroup().getID() + "||" + buID, ilA.getAmount());
                        }
                    }
                } else {
                    // Without activities, the full line amount is booked on the line's, or the
                    // session's, business unit.
                    map.put(invoiceline.getTurnoverGroup().getID() + "||" + buID, invoiceline.getAmount());
                }
                invoiceline.setAmountPerCustomerTurnoverGroupAndBU(map);
            }
        }
    }

    /**
     * Geeft de code en description van een artikel uit een factuurlijn
     *
     * @param type                3 of 4 voor een weighingcategory,
     *                            1, 2, 5, 7, 9, 11, 26 of 30 voor een product
     * @param itemID              long
     * @param plpcID              long
     * @param customerLanguageID  long
     * @param plantLanguageID long
     * @return ArrayList
     * @throws ServerArchipelException bij fout
     */
    @Override
    public ArrayList getInvoiceLineCodeAndDescription(
            int type, long itemID, long plpcID, long customerLanguageID,
            long plantLanguageID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        ArrayList codeAndDescr = new ArrayList();
        String code = "";
        String description = "";
        try {
            switch (type) {
                case 1:
                case 2:
                case 5:
                case 7:
                case 9:
                case 11:
                case 26:
                case 30:
                    // -1 means there is no per-customer product list entry, and the product table
                    // is used directly.
                    if (plpcID != -1) {
                        sqlStatement = "select CUSTOMCODE, CUSTOMDESCRIPTION from PRODUCTLISTPERCUSTOMER where " +
                                "PRODUCTLISTPERCUSTOMER_ID = ? ";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, plpcID);
                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            code = rs.getString(1);
                            description = rs.getString(2);
                            // The product query below replaces rs and stmt, so the first result
                            // set is closed here, and its statement is closed just before the
                            // second prepare.
                            rs.close();
                        }
                    }
                    // The customer-specific code and description win. A blank value of either one
                    // triggers the product lookup, which fills only the blank ones.
                    if ((code == null || code.trim().equals("")) || (description == null || description.trim().equals(""))) {
                        DbUtils.close(stmt);
                        sqlStatement = "select PRODUCT.CODE, " +
                                getCFsDescriptionSubSelect(
                                        "PRODUCT.PRODUCT_ID",
                                        "PRODUCT",
                                        String.valueOf(customerLanguageID)) +
                                ", " +
                                getCFsDescriptionSubSelect(
                                        "PRODUCT.PRODUCT_ID",
                                        "PRODUCT",
                                        String.valueOf(plantLanguageID)) +
                                "   from PRODUCT " +
                                " where PRODUCT.PRODUCT_ID = ? ";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, itemID);
                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            if (code == null || code.trim().equals("")) {
                                code = rs.getString(1);
                            }
                            // The description is taken in this order: customer language, then
                            // plant language, then a single space. The result is never blank when
                            // the product row exists.
                            if (description == null || description.trim().equals("")) {
                                description = rs.getString(2);
                            }
                            if (description == null || description.trim().equals("")) {
                                description = rs.getString(3);
                            }
                            if (description == null || description.trim().equals("")) {
                                description = " ";
                            }
                        }
                    }
                    break;
                case 3:
                case 4:
                    // stmt is always null on this path; the close only keeps the pattern of the
                    // product branch.
                    DbUtils.close(stmt);
                    sqlStatement = "select  WEIGHINGCATEGORY.CODE, " +
                            getCFsDescriptionSubSelect(
                                    "WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID",
                                    "WEIGHINGCATEGORY",
                                    String.valueOf(customerLanguageID)) +
                            ", " +
                            getCFsDescriptionSubSelect(
                                    "WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID",
                                    "WEIGHINGCATEGORY",
                                    String.valueOf(plantLanguageID)) +
                            "  from WEIGHINGCATEGORY " +
                            " where WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID = ? ";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, itemID);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        code = rs.getString(1);
                        description = rs.getString(2);
                        if (description == null || description.trim().equals("")) {
                            description = rs.getString(3);
                        }
                        // Unlike the product branch, this check does not trim, so a description
                        // made only of spaces is kept as it is.
                        if (description == null || description.equals("")) {
                            description = " ";
                        }
                    }
                    break;
            }
            // The list always holds two entries, [code, description]. An unknown type, or an item
            // with no row, yields two empty strings. A failure yields two single spaces.
            codeAndDescr.add(code);
            codeAndDescr.add(description);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            codeAndDescr.add(" ");
            codeAndDescr.add(" ");
        } finally {
            DbUtils.close(rs, stmt);
        }
        return codeAndDescr;
    }

    /**
     * Haalt van een hurende partij, een product en een maat in een bepaalde
     * periode de gefactureerde huuraantallen op.
     */
    @Override
    public int getBilledAmountRentGenerated(
            long delToCustomerID, long productID, long sizeDefinitionID, long finishingMethodID,
            Date startDate, Date endDate, boolean extend)
            throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(
                    "select --+index(ih XSPINVOICEHEADER_DELTO) \n " +
                            " sum(ILP.DELIVEREDQTY) " +
                            "from INVOICELINE IL, INVOICELINEPRODUCT ILP, INVOICEHEADER IH " +
                            "where IL.INVOICELINE_ID = ILP.INVOICELINE_ID " +
                            "and IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " +
                            "and IH.DOCUMENTTYPE = 1 " +
                            "and IH.INVOICETYPE = 1 " +
                            "and IH.STATUS_ID <> ? " +
                            "and IL.INVOICELINETYPE_ID = 1 " +
                            "and IL.EXTEND = " + (extend ? "'Y'" : "'N'") + " " +
                            "and ILP.PRODUCT_LINK_ID = ? " +
                            "and ILP.SIZEDEFINITION_LINK_ID = ? " +
                            "and ILP.FINISHINGMETHOD_ID = ? " +
                            "and IH.DELTOCUSTOMER_LINK_ID = ? " +
                            "and IH.INVOICEDATE >= ? " +
                            "and IH.INVOICEDATE <= ? ");
            // The binding order must follow the placeholders in the SQL: status, product, size,
            // finishing, customer, start date, end date.
            int idx = 1;
            stmt.setLong(idx++, getCancelledInvoiceStatusID());
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefinitionID);
            stmt.setLong(idx++, finishingMethodID);
            stmt.setLong(idx++, delToCustomerID);
            stmt.setDate(idx++, startDate);
            stmt.setDate(idx++, endDate);
            rs = stmt.executeQuery();
            // An aggregate without group by always returns one row. If nothing matches, the sum is
            // NULL, and getInt turns it into 0.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            // Errors are reported to the handler and this method returns 0, so 0 cannot tell
            // "nothing billed" apart from a failure.
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // voor een klant, een product een maat en een afwerking in een bepaald jaar.
    @Override
    public HashMap<Integer, Integer> getBilledAmountRentGenerated(
            long delToCustomerID, long productID, long sizeDefinitionID,
            long finishingMethodID, int year)
            throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        HashMap<Integer, Integer> res = new HashMap<Integer, Integer>();
        // cancelledstatusID ophalen
        long cancelledStatusID = AppServer.getInstance().getStatusID(
                "IN",
                "3",
                getSession().getLocale());

        try {
            // Only uncredited invoices count: the not exists clause drops any header that another
            // header credits. The result maps week to summed quantity for the given year.
            String sqlStatement =
                    "select /*+ USE_NL(IL IH) INDEX(IH XIF56INVOICEHEADER) */ \n " +
                            "CRI.WEEK, sum(CRI.QUANTITY) \n " +
                            " from INVOICEHEADER IH, INVOICELINE IL \n " +
                            "inner join INVOICELINEPRODUCT ILP \n " +
                            "   on ILP.INVOICELINE_ID = IL.INVOICELINE_ID \n " +
                            "inner join COSTREPORTINFO CRI \n " +
                            "   on CRI.INVOICELINE_ID = IL.INVOICELINE_ID \n " +
                            "where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n " +
                            "  and IH.DELTOCUSTOMER_LINK_ID = ? \n " +
                            "  and IH.DOCUMENTTYPE = ? \n " +
                            "  and IH.INVOICETYPE = ? \n " +
                            "  and IH.STATUS_ID != ? \n " +
                            "  and not exists \n " +
                            "      (select 1 \n " +
                            "         from INVOICEHEADER IHC \n " +
                            "        where IHC.CREDITEDINVOICEHEADER_ID = IH.INVOICEHEADER_ID) \n " +
                            "  and IL.INVOICELINETYPE_ID = ? \n " +
                            "  and IL.EXTEND = 'Y' \n " +
                            "  and ILP.PRODUCT_LINK_ID = ? \n " +
                            "  and ILP.SIZEDEFINITION_LINK_ID = ? \n " +
                            "  and ILP.FINISHINGMETHOD_ID = ? \n " +
                            "  and CRI.YEAR = ? \n " +
                            "  group by CRI.WEEK \n " +
                            "  order by WEEK";
            stmt = conn.prepareStatement(sqlStatement);
            // The three int parameters set to 1 are the document type, the invoice type and the
            // line type, in the placeholder order of the SQL.
            int index = 1;
            stmt.setLong(index++, delToCustomerID);
            stmt.setInt(index++, 1);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, cancelledStatusID);
            stmt.setInt(index++, 1);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            stmt.setInt(index++, year);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The SQL groups by week, so every key appears only once. The map is empty on no
                // data and also on failure.
                res.put(rs.getInt(1), rs.getInt(2));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return res;
    }

    @Override
    public ArrayList getSpecChargeCodes(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select distinct SIL.SPECIALCHARGECODE " +
                            "from SPECIALCHARGEPERINVLINE SIL " +
                            "where SIL.INVOICELINE_ID = ? " +
                            "order by SIL.SPECIALCHARGECODE ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);
            ArrayList al = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next()) {
                al.add(rs.getString(1));
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    public ArrayList getSpecialChargesPerInvoiceLine(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Same query as getSpecChargeCodes; here each code is wrapped in a SpecialCharge with
            // only its code set.
            String sqlStatement =
                    "select distinct SIL.SPECIALCHARGECODE " +
                            "from SPECIALCHARGEPERINVLINE SIL " +
                            "where SIL.INVOICELINE_ID = ? " +
                            "order by SIL.SPECIALCHARGECODE ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);
            ArrayList al = new ArrayList();
            rs = stmt.executeQuery();
            while (rs.next()) {
                SpecialCharge sc = new SpecialCharge();
                sc.setCode(rs.getString(1));
                al.add(sc);
            }
            return al;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // Haalt de kostenplaatssubregels op uit een factuurlijn
    @Override
    public ArrayList<CostCenterInvoiceLine> getCostCenterInvoiceLines(long invoiceLineID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The inner join drops lines whose cost center no longer exists. Null is returned
            // after a failure.
            String sqlStatement =
                    "select CCIL.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION, " +
                            "CCIL.QUANTITY, CCIL.AMOUNT,CCIL.ORIGINALAMOUNT, " +
                            "CCIL.SYSTEMUSER_ID, CCIL.TIMESTAMP " +
                            "from COSTCENTERINVOICELINE CCIL, " +
                            "COSTCENTER CC " +
                            "where CCIL.INVOICELINE_ID = ? " +
                            "and CCIL.COSTCENTER_LINK_ID = CC.COSTCENTER_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);
            rs = stmt.executeQuery();
            CostCenterInvoiceLine ccil = null;
            ArrayList result = new ArrayList();
            while (rs.next()) {
                ccil = new CostCenterInvoiceLine();
                ccil.setCostCenter(new CostCenter(rs.getLong(1)));
                ccil.getCostCenter().setCode(rs.getString(2));
                ccil.getCostCenter().setDescription(rs.getString(3));
                ccil.setQuantity(rs.getDouble(4));
                ccil.setAmount(rs.getDouble(5));
                ccil.setOriginalAmount(rs.getDouble(6));
                // getLong and getDouble give 0 for SQL NULL, so missing quantities, amounts or
                // users come back as 0.
                ccil.setSystemUserID(rs.getLong(7));
                ccil.setTimestamp(rs.getTimestamp(8));
                result.add(ccil);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Haal kostenplaats van deze factuur op.
     *
     * @param invoiceHeaderID ID van de factuur
     * @return -1 als er geen kostenplaats op de factuur wordt gevonden of
     * als de kostenplaatsen niet consistent zijn.
     */
    @Override
    public long getCostCenterIdFromCostCenterInvoiceLines(long invoiceHeaderID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "select CCIL.COSTCENTER_LINK_ID " +
                            "from COSTCENTERINVOICELINE CCIL, " +
                            "INVOICELINE IL " +
                            "where CCIL.INVOICELINE_ID = IL.INVOICELINE_ID " +
                            "and IL.INVOICEHEADER_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);
            rs = stmt.executeQuery();
            // -1 is the marker for "not set yet". A real cost center id of -1 would break the
            // consistency check.
            long costCenterID = -1;
            while (rs.next()) {
                if (costCenterID == -1) {
                    costCenterID = rs.getLong(1);
                } else {
                    // The first differing cost center makes the answer -1 at once, as does having
                    // no cost center lines or a failure.
                    if (costCenterID != rs.getLong(1)) {
                        return -1;
                    }
                }
            }
            return costCenterID;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Returns the cost center report rows of the line, ordered by year and week. Rows whose cost
     * center link has no COSTCENTER match are left out by the join.
     */
    @Override
    public ArrayList getCostCenterReportLines(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select CRI.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION, CRI.QUANTITY, CRI.YEAR, CRI.WEEK, CRI.SYSTEMUSER_ID, CRI.TIMESTAMP, CRI.AMOUNT, CRI.MINIMUMQTY, CRI.DELIVEREDQTY from COSTREPORTINFO CRI, COSTCENTER CC"
                    + " where CRI.INVOICELINE_ID = ? and CRI.COSTCENTER_LINK_ID = CC.COSTCENTER_ID order by CRI.YEAR, CRI.WEEK ";
            stmt = con.prepareStatement(sqlStatement);
            int j = 1;
            stmt.setLong(j++, invoiceLineID);
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            while (rs.next()) {
                CostCenterReport cri = new CostCenterReport();
                j = 1;
                cri.setCostCenter(new CostCenter(rs.getLong(j++)));
                cri.getCostCenter().setCode(rs.getString(j++));
                cri.getCostCenter().setDescription(rs.getString(j++));
                cri.setQuantity(rs.getDouble(j++));
                cri.setYear(rs.getInt(j++));
                cri.setWeek(rs.getInt(j++));
                cri.setSystemUserID(rs.getLong(j++));
                cri.setTimestamp(rs.getTimestamp(j++));
                cri.setAmount(rs.getDouble(j++));
                cri.setMinimumQty(rs.getDouble(j++));
                cri.setDeliveredQty(rs.getDouble(j++));
                result.add(cri);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the additions of the line in the order the database delivers them, since the query
     * has no order by.
     */
    @Override
    public ArrayList getInvoiceLinesAddition(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select ILA.WEAREREMPLOYMENT_LINK_ID, ILA.QUANTITY, ILA.YEAR, ILA.WEEK, ILA.SYSTEMUSER_ID, ILA.TIMESTAMP, ILA.SEQUENCENUMBER from INVOICELINEADDITION ILA"
                    + " where ILA.INVOICELINE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int j = 1;
            stmt.setLong(j++, invoiceLineID);
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            while (rs.next()) {
                InvoiceLineAddition ila = new InvoiceLineAddition();
                j = 1;
                long weID = rs.getLong(j++);
                // A null employment link leaves the addition without a WearerEmployment, rather
                // than creating one with id 0.
                if (!rs.wasNull()) {
                    ila.setWearerEmployment(new WearerEmployment(weID));
                }
                ila.setQuantity(rs.getDouble(j++));
                ila.setYear(rs.getInt(j++));
                ila.setWeek(rs.getInt(j++));
                ila.setSystemUserID(rs.getLong(j++));
                ila.setTimestamp(rs.getTimestamp(j++));
                ila.setSequenceNumber(rs.getInt(j++));
                result.add(ila);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns one copy of the header per billing year/week, each holding the product lines for
     * that week. The list is empty when nothing qualifies.
     */
    @Override
    public ArrayList getLinesForEDIFaktSeeburger(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select CRI.YEAR, CRI.WEEK, IL.INVOICELINE_ID, IL.INVOICELINETYPE_ID, IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.PRICE, IL.DISCOUNTPERCENTAGE, ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID, IL.TAXGROUPCODE, sum(CRI.QUANTITY), sum(CRI.AMOUNT)"
                    + " from COSTREPORTINFO CRI, INVOICELINE IL, INVOICELINEPRODUCT ILP"
                    + " where CRI.INVOICELINE_ID = IL.INVOICELINE_ID and IL.INVOICELINE_ID = ILP.INVOICELINE_ID and IL.INVOICEHEADER_ID = ? and IL.EXTEND = 'Y' and IL.INVOICELINETYPE_ID in ( 1, 2, 5 )"
                    + " group by CRI.YEAR, CRI.WEEK, IL.INVOICELINE_ID, IL.INVOICELINETYPE_ID, IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.PRICE, IL.DISCOUNTPERCENTAGE, ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID, IL.TAXGROUPCODE order by 1, 2 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeader.getID());
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            int lastYear = 0;
            int lastWeek = 0;
            InvoiceHeader ih = null;
            while (rs.next()) {
                double qty = rs.getDouble(14);
                // Lines without quantity are skipped, except those of line type 10
                if (qty == 0 && 10L != rs.getLong(4)) {
                    continue;
                }
                int year = rs.getInt(1);
                int week = rs.getInt(2);
                // Each year/week group gets its own copy of the invoice header
                if ((year != lastYear) || (week != lastWeek)) {
                    lastYear = year;
                    lastWeek = week;
                    ih = (InvoiceHeader)invoiceHeader.makeCopy();
                    // The invoice date of each group is day 2 of that year/week.
                    ih.setInvoiceDate(ABSUtil.getDateFromYearWeekDay(year, week, 2));
                    ih.setInvoiceLines(new ArrayList());
                    result.add(ih);
                }
                // Columns 1 and 2 (year and week) were read above, so the line fields start at
                // column 3.
                int j = 3;
                InvoiceLineProduct ilp = new InvoiceLineProduct(rs.getLong(j++));
                ilp.setInvoiceLineType(new InvoiceLineType(rs.getLong(j++)));
                ilp.setLineNumber(rs.getInt(j++));
                ilp.setCode(rs.getString(j++));
                ilp.setDescription(rs.getString(j++));
                ilp.setPrice(rs.getDouble(j++));
                ilp.setDiscountPercentage(rs.getDouble(j++));
                long id = rs.getLong(j++);
                // getLong returns 0 for SQL NULL, so wasNull is what decides whether a reference
                // object is created.
                ilp.setProduct((rs.wasNull()) ? null : new Product(id));
                id = rs.getLong(j++);
                ilp.setSizeDefinition((rs.wasNull()) ? null : new SizeDefinition(id));
                id = rs.getLong(j++);
                ilp.setFinishingMethod((rs.wasNull()) ? null : new FinishingMethod(id));
                String taxGroupCode = rs.getString(j++);
                if (!rs.wasNull()) {
                    ilp.setTaxGroup(new TaxGroup());
                    ilp.getTaxGroup().setCode(taxGroupCode);
                }
                ilp.setBilledQty(qty);
                ilp.setAmount(rs.getDouble(j++));
                // A type 10 line is sent as a single unit priced at its amount. For example, an
                // amount of 42.50 becomes price 42.50 with billed quantity 1.
                if (ilp.getInvoiceLineType().getID() == 10L) {
                    ilp.setPrice(ilp.getAmount());
                    ilp.setBilledQty(1);
                }
                ih.getInvoiceLines().add(ilp);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Only the first type 10 line of the header is returned, as one unit priced at its amount.
     * Returns null when there is none.
     */
    @Override
    public InvoiceLineProduct getResidualLineForEDIFaktSeeburger(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select IL.INVOICELINE_ID, IL.INVOICELINETYPE_ID, IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.PRICE, IL.DISCOUNTPERCENTAGE, IL.TAXGROUPCODE, IL.AMOUNT"
                    + " from INVOICELINE IL"
                    + " where IL.INVOICEHEADER_ID = ? and IL.EXTEND = 'Y' and IL.INVOICELINETYPE_ID = 10 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeader.getID());
            rs = stmt.executeQuery();
            InvoiceLineProduct ilp = null;
            // Any further type 10 rows are ignored.
            if (rs.next()) {
                int j = 1;
                ilp = new InvoiceLineProduct(rs.getLong(j++));
                ilp.setInvoiceLineType(new InvoiceLineType(rs.getLong(j++)));
                ilp.setLineNumber(rs.getInt(j++));
                ilp.setCode(rs.getString(j++));
                ilp.setDescription(rs.getString(j++));
                ilp.setPrice(rs.getDouble(j++));
                ilp.setDiscountPercentage(rs.getDouble(j++));
                String taxGroupCode = rs.getString(j++);
                if (!rs.wasNull()) {
                    ilp.setTaxGroup(new TaxGroup());
                    ilp.getTaxGroup().setCode(taxGroupCode);
                }
                ilp.setAmount(rs.getDouble(j++));
                ilp.setPrice(ilp.getAmount());
                ilp.setBilledQty(1);
            }
            return ilp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns one header copy per out-of-circulation year/week, each holding
     * OutOfCirculationHistory entries in place of regular invoice lines.
     */
    @Override
    public ArrayList getResValueLinesForEDIFaktSeeburger(InvoiceHeader invoiceHeader, long plantLanguageID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "SELECT och.outofcircyear, och.outofcircweek, och.outofcircdate, och.outofcirculationhistory_id,"
                    + "        och.quantity, och.amount, och.residualvalue,"
                    + "        och.product_link_id, p.code , (select pd.description from product_link_desc pd, languages l  "
                    + "                where pd.product_link_id = p.product_link_id and pd.language_id = l.language_id and l.code = cl.languagecode) c_desc , (select pd.description from product_link_desc pd where pd.product_link_id = p.product_link_id and pd.language_id = "+ plantLanguageID +") p_desc , sl.sizedefinition_link_id, sl.code ,"
                    + " cu.currency_id, cu.invoiceamountdecimals, cu.decimals ,"
                    + " och.weareremployment_link_id, we.wearer_id, wel.wearername"
                    + " FROM outofcirculationhistory och  left outer join (weareremployment_link wel "
                    + "        left outer join weareremployment we on we.weareremployment_id = wel.weareremployment_id) "
                    + "        on wel.weareremployment_link_id = och.weareremployment_link_id ,"
                    + " product_link p, customer_link cl, sizedefinition_link sl, currency cu , invoiceheader ih"
                    + " where och.invoiceheader_id = ? and"
                    + "        och.status = " + 0 + " and och.chargetype = " + 1 + " and"
                    + "        p.product_link_id = och.product_link_id and"
                    + "        sl.sizedefinition_link_id = och.sizedefinition_link_id and"
                    + "       cl.customer_link_id = och.customer_link_id"
                    + "       and cu.currency_id = ih.currency_id"
                    + "       and ih.invoiceheader_id = och.invoiceheader_id"
                    + "       and och.amount > 0 order by 1, 2 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeader.getID());
            rs = stmt.executeQuery();
            ArrayList result = new ArrayList();
            int lastYear = 0;
            int lastWeek = 0;
            InvoiceHeader ih = null;
            while (rs.next()) {
                int year = rs.getInt(1);
                int week = rs.getInt(2);
                // Each year/week group gets its own copy of the invoice header
                if ((year != lastYear) || (week != lastWeek)) {
                    lastYear = year;
                    lastWeek = week;
                    ih = (InvoiceHeader)invoiceHeader.makeCopy();
                    Date ocdate = rs.getDate(3);
                    // The group date comes from the out-of-circulation date itself, converted to
                    // its year-of-week and week and then to day 2 of that week. It does not come
                    // from the year and week columns.
                    ih.setInvoiceDate(ABSUtil.getDateFromYearWeekDay(ABSUtil.getYearNumberOfWeek(ocdate), ABSUtil.getWeekNumber(ocdate), 2));
                    ih.setInvoiceLines(new ArrayList());
                    result.add(ih);
                }
                // Columns 1 to 3 are read separately (year, week, date), so the history fields
                // start at column 4.
                int j = 4;
                OutOfCirculationHistory och = new OutOfCirculationHistory(rs.getLong(j++));
                och.setOutOfCircYear(year);
                och.setOutOfCircWeek(week);
                och.setOutOfCircDate(rs.getTimestamp(3));
                och.setQuantity(rs.getInt(j++));
                och.setAmount(rs.getDouble(j++));
                och.setResidualValue(rs.getDouble(j++));
                Product p = new Product(rs.getLong(j++));
                p.setCode(rs.getString(j++));
                // Customer language description first, plant language description as fallback
                String hlpDesc = rs.getString(j++);
                // wasNull refers to the description just read. When the customer language has no
                // description, or it is empty, the plant language description in the next column
                // is used instead.
                if (rs.wasNull() || hlpDesc == null || hlpDesc.equals("")) {
                    hlpDesc = rs.getString(j);
                }
                // The column index moves past the plant description whether or not it was read, so
                // the columns after it stay aligned.
                j++;
                // If the fallback was not read, wasNull still refers to the customer description;
                // in both cases a null or empty result becomes "".
                if (rs.wasNull() || hlpDesc==null || hlpDesc.equals("")) {
                    hlpDesc = "";
                }
                p.addDescription(new DescriptionObject('X', new Language(plantLanguageID), hlpDesc));
                och.setProduct(p);
                SizeDefinition s = new SizeDefinition(rs.getLong(j++));
                s.setCode(rs.getString(j++));
                och.setSizeDefinition(s);
                Currency cu = new Currency(rs.getLong(j++));
                cu.setInvoiceAmountDecimals(rs.getInt(j++));
                cu.setDecimals(rs.getInt(j++));
                och.setCurrency(cu);
                long id = rs.getLong(j++);
                // The wearer id and name columns are read only when a wearer employment link
                // exists.
                if (!rs.wasNull()) {
                    och.setWearerEmployment(new WearerEmployment(id));
                    id = rs.getLong(j++);
                    // An employment without a wearer gets a Wearer with id -1 instead of 0.
                    if (rs.wasNull()) {
                        id = -1;
                    }
                    och.getWearerEmployment().setWearer(new Wearer(id));
                    och.getWearerEmployment().getWearer().setFullName(rs.getString(j++));
                }
                ih.getInvoiceLines().add(och);
            }
            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the highest percentage on type 18 lines of invoices that have status code '2', fall
     * within the given dates (both ends inclusive), and belong to the current business unit and
     * the given master account.
     */
    @Override
    public double getTaxPercForEDIFaktSeeburger(long masterAccountID, Date startDate, Date endDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select max(ILV.PERCENTAGE)"
                    + " from INVOICELINE IL, INVOICELINEVARIOUS ILV, INVOICEHEADER IH, CUSTOMER DEBT, STATUS"
                    + " where ILV.INVOICELINE_ID = IL.INVOICELINE_ID and IL.INVOICELINETYPE_ID = 18 and IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and IH.INVOICEBUSINESSUNIT_ID = ? and IH.INVOICEDATE >= ? and IH.INVOICEDATE <= ? and IH.STATUS_ID = STATUS.STATUS_ID "
                    + "and STATUS.CODE = '2' "
                    + "and IH.BILLTOCUSTOMER_LINK_ID = DEBT.CUSTOMER_ID "
                    + "and DEBT.MASTERACCOUNT_ID = ? and DEBT.MASTERACCOUNT <> 1 ";
            stmt = con.prepareStatement(sqlStatement);
            // The business unit is taken from the session, not from a parameter.
            stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(2, startDate);
            stmt.setDate(3, endDate);
            stmt.setLong(4, masterAccountID);
            rs = stmt.executeQuery();
            // max over no rows still yields one row holding NULL, and getDouble turns that into 0.
            if (rs.next()) {
                return rs.getDouble(1);
            } else {
                return 0;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


	/**
	 * Returns the invoice lines of one header for this export. When an exception is handled rather
	 * than rethrown, null is returned instead of a list, so callers must allow for null.
	 */
	@Override
	public ArrayList getLinesForEDIFaktRipplinger(InvoiceHeader pInvoiceHeader) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Two branches joined by UNION: product lines of types 1, 2 and 5 with their product
			// details, and type 10 lines padded with constants so both branches have the same
			// column count and order. Only lines with extend = 'Y' and a non-zero amount are
			// returned, sorted by line number (column 2).
			String sqlStatement = "" +
					"select il.invoiceline_id, il.linenumber, il.invoicelinetype_id, ilt.type, il.amount," +
					"        il.price, il.billedqty, il.code, il.description, " +
					"        ilp.inventoryqty, ilp.wearernumber, ilp.wearername," +
					"        (select MIN(cl.code) from costcenterinvoiceline cil, costcenter_link cl" +
					"        where cl.costcenter_link_id = cil.costcenter_link_id" +
					"               and cil.invoiceline_id = il.invoiceline_id) cc_code," +
					"        ilp.sizedefinition_link_id, ilp.sizecode, " +
					"        ilp.finishingmethod_id, ilp.finishingmethodcode," +
					"        ilp.weighingcategory_link_id, ilt.eannumber ilt_ean, ilp.PRODUCT_LINK_ID " +
					" from invoiceline il, invoicelineproduct ilp, invoicelinetype ilt " +
					" where il.invoicelinetype_id = ilt.invoicelinetype_id" +
					"        and il.invoiceline_id = ilp.invoiceline_id" +
					"        and il.extend = 'Y' and il.amount <> 0" +
					"       and il.invoiceheader_id = ?" +
					"        and ((ilt.type = " + String.valueOf(1) + ")" +
					"            or (ilt.type = " + String.valueOf(2) + ")" +
					"            or (ilt.type = " + String.valueOf(5) + "))" +
					"  " +
					"UNION " +
					"select il.invoiceline_id, il.linenumber, il.invoicelinetype_id, ilt.type, il.amount," +
					"        il.amount, 1, il.code, il.description, " +
					"        0, 0, '',"+
					"        (select MIN(cl.code) from costcenterinvoiceline cil, costcenter_link cl" +
					"        where cl.costcenter_link_id = cil.costcenter_link_id" +
					"               and cil.invoiceline_id = il.invoiceline_id) cc_code," +
					"        null, '', null, '', null, ilt.eannumber ilt_ean, null " +
					"from invoiceline il, invoicelinetype ilt " +
					"where il.invoicelinetype_id = ilt.invoicelinetype_id" +
					"        and il.extend = 'Y' and il.amount <> 0" +
					"       and il.invoiceheader_id = ?" +
					"        and (ilt.type = " + String.valueOf(10) + ") " +
					" order by 2 asc ";

			stmt = con.prepareStatement(sqlStatement);
			// The header id is bound twice because each UNION branch has its own placeholder; both
			// must stay in step if either branch changes.
			stmt.setLong(1, pInvoiceHeader.getID());
			stmt.setLong(2, pInvoiceHeader.getID());
			rs = stmt.executeQuery();
			InvoiceLine il = null;
			InvoiceLineProduct ilp = null;
			InvoiceLineVarious ilv = null;
			
			ArrayList result = new ArrayList();
			while (rs.next()) {
				int lineType = rs.getInt(4);
				long lineID = rs.getLong(1);
				// Type 10 rows come only from the second UNION branch, which has no product
				// columns, so they become InvoiceLineVarious; types 1, 2 and 5 come from the first
				// branch and become InvoiceLineProduct.
				if(lineType == 10) {
					ilv = new InvoiceLineVarious(lineID);
					il = ilv;
				} else {
					ilp = new InvoiceLineProduct(lineID);
					il = ilp;
				}
				il.setLineNumber(rs.getInt(2));
				il.setInvoiceLineType(new InvoiceLineType(rs.getLong(3)));
				il.getInvoiceLineType().setType(rs.getInt(4));
				il.setAmount(rs.getDouble(5));
				if(il instanceof InvoiceLineProduct) {
					il.setPrice(rs.getDouble(6));
					il.setBilledQty(rs.getDouble(7));
				} else {
					// For type 10 lines the price is the amount and the billed quantity is 1, the
					// same values the SQL branch selects, so price times quantity equals the
					// amount.
					il.setPrice(il.getAmount());
					il.setBilledQty(1);
				}
				il.setCode(rs.getString(8));
				il.setDescription(rs.getString(9));
				if(il instanceof InvoiceLineProduct) {
					((InvoiceLineProduct)il).setInventoryQty(rs.getDouble(10));

					((InvoiceLineProduct)il).setWearerEmployment(new WearerEmployment());
					((InvoiceLineProduct)il).getWearerEmployment().setWearer(new Wearer());
					((InvoiceLineProduct)il).getWearerEmployment().getWearer().setWearerNumber(rs.getLong(11));
					((InvoiceLineProduct)il).getWearerEmployment().getWearer().setFullName(rs.getString(12));
					// getLong returns 0 for SQL NULL, so wasNull is checked right after each read
					// to tell a missing link from id 0; it must directly follow the getLong it
					// refers to.
					long idSizeDefinition = rs.getLong(14);
					if (rs.wasNull()){
						((InvoiceLineProduct)il).setSizeDefinition(null);
					} else {
						((InvoiceLineProduct)il).setSizeDefinition(new SizeDefinition(idSizeDefinition));
						((InvoiceLineProduct)il).getSizeDefinition().setCode(rs.getString(15));
					}
					long idFinMeth = rs.getLong(16);
					if(rs.wasNull()) {
						((InvoiceLineProduct)il).setFinishingMethod(null);
					} else {
						((InvoiceLineProduct)il).setFinishingMethod(new FinishingMethod(idFinMeth));
						((InvoiceLineProduct)il).getFinishingMethod().setCode(rs.getString(17));
					}
					long idWeighCateg = rs.getLong(18);
					if(rs.wasNull()) {
						((InvoiceLineProduct)il).setWeighingCategory(null);
					} else {
						((InvoiceLineProduct)il).setWeighingCategory(new WeighingCategory(idWeighCateg));
					}
					((InvoiceLineProduct)il).setProduct(new Product(rs.getLong(20)));
				}
				// Column 19 is read outside the product branch because both UNION branches select
				// the line type EAN number.
				il.getInvoiceLineType().setEANNumber(rs.getLong(19));
				// Only one cost center is attached, with just its code: the subquery picks
				// MIN(code) when a line is split over several cost centers, and yields null when
				// it has none.
				ArrayList c = new ArrayList();
				CostCenterInvoiceLine cil = new CostCenterInvoiceLine();
				cil.setCostCenter(new CostCenter());
				cil.getCostCenter().setCode(rs.getString(13));
				c.add(cil);
				il.setAllCostCenterInvoiceLines(c);
				il.setInvoiceHeader(pInvoiceHeader);
				result.add(il);
			}
			return result;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;

	}

	/**
	 * Links a soil ticket line to its invoice line through the invoice number and line number.
	 * Returns 0 when no row matches; if several rows match, only the first is read.
	 */
	@Override
	public double getDeliveryQtyForSoilTicketLine(long soilTicketLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select ilp.deliveredqty from invoiceline il, invoicelineproduct ilp, invoiceheader ih, soilticketline sl, soilticket sh" +
					" where sh.soilticket_id = sl.soilticket_id" +
					"       and sh.invoicenumber = ih.invoicenumber" +
					"       and ih.invoiceheader_id = il.invoiceheader_id" +
					"       and il.linenumber = sl.invoicelinenumber" +
					"       and ilp.invoiceline_id = il.invoiceline_id" +
					"       and sl.soilticketline_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, soilTicketLineID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			return rs.getDouble(1);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Adds two sums for one header, counting only extend = 'Y' lines. The first covers every line
	 * whose type id is not 16, 17 or 18. The second covers type 16 lines whose code matches a
	 * special charge that either has no min or max invoice amount, or is linked once to the given
	 * charge code through INVOICELINETYPECHARGE. Example: 100 from normal lines plus 20 from
	 * matching type 16 lines gives 120.
	 */
	@Override
	public double getOverAmountForInvAmtDependentSpecialCharge(long invoiceHeaderID, String crtSpecialChargeCode)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			double overAmt = 0;
			String sqlStatement = "select SUM(A.AMOUNT) FROM INVOICELINE A WHERE " + "A.INVOICEHEADER_ID = ? and  A.EXTEND = 'Y' " + "AND A.INVOICELINETYPE_ID <> ? "
			+ "AND  A.INVOICELINETYPE_ID <> ? and A.INVOICELINETYPE_ID <> ? ";
			String sqlStatement2 = "select SUM(A.AMOUNT) FROM INVOICELINE A,SPECIALCHARGE SP where "
			+ "A.INVOICEHEADER_ID = ? and A.EXTEND = 'Y' and A.INVOICELINETYPE_ID = ? "
			+ "AND  A.CODE = SP.CODE AND (nvl(SP.MININVOICEAMOUNT, 0) = 0 "
			+ "AND nvl(SP.MAXINVOICEAMOUNT, 0) = 0 or "
			+ " ((SP.MININVOICEAMOUNT IS NOT NULL or SP.MAXINVOICEAMOUNT IS NOT NULL) "
			+ "AND " + "  (select count(1) from INVOICELINETYPECHARGE ILTC, SPECIALCHARGE SC "
			+ " 	where ILTC.INVOICELINETYPE_ID = A.INVOICELINETYPE_ID " + "and ILTC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID "
			+ "and SC.CODE = ?) = 1)) ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setInt(index++, 16);
			stmt.setInt(index++, 18);
			stmt.setInt(index++, 17);
			rs = stmt.executeQuery();
			if (rs.next()) {
				double overAmtNormalLines = rs.getDouble(1);
				// SUM gives NULL when no row matches, so wasNull keeps a missing sum from being
				// added as 0 by accident while still leaving the total unchanged.
				if (!rs.wasNull())
					overAmt += overAmtNormalLines;
			}
			// The first statement is closed before the variable is reassigned, because the finally
			// block closes only the last statement.
			stmt.close();
			stmt = con.prepareStatement(sqlStatement2);
			index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setInt(index++, 16);
			stmt.setString(index++, crtSpecialChargeCode);
			rs = stmt.executeQuery();
			if (rs.next()) {
				double overAmtNormalLines = rs.getDouble(1);
				if (!rs.wasNull())
					overAmt += overAmtNormalLines;
			}
			return overAmt;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Returns null when the line has no entry for that cost center. Only the first matching row is
	 * read.
	 */
	@Override
	public CostCenterInvoiceLine getCostCenterInvoiceLine(long invoiceLineID, long costCenterID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "" +
					"select CCIL.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION, CCIL.QUANTITY, CCIL.AMOUNT," +
					" CCIL.ORIGINALAMOUNT, CCIL.SYSTEMUSER_ID, CCIL.TIMESTAMP from COSTCENTERINVOICELINE" +
					" CCIL, COSTCENTER CC where CCIL.INVOICELINE_ID = ? " + "and CCIL.COSTCENTER_LINK_ID = CC.COSTCENTER_ID and CC.COSTCENTER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			stmt.setLong(2, costCenterID);
			rs = stmt.executeQuery();
			ArrayList costCenterInvoiceLines = new ArrayList();
			if (!rs.next())
				return null;
			CostCenterInvoiceLine ccil = new CostCenterInvoiceLine();
			ccil.setCostCenter(new CostCenter(rs.getLong(1)));
			ccil.getCostCenter().setCode(rs.getString(2));
			ccil.getCostCenter().setDescription(rs.getString(3));
			ccil.setQuantity(rs.getDouble(4));
			ccil.setAmount(rs.getDouble(5));
			ccil.setOriginalAmount(rs.getDouble(6));
			ccil.setSystemUserID(rs.getLong(7));
			ccil.setTimestamp(rs.getTimestamp(8));
			return ccil;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Same lookup against COSTREPORTINFO, which also carries the year and week plus the minimum
	 * and delivered quantities. Returns null when nothing matches.
	 */
	@Override
	public CostCenterReport getCostCenterReportLine(long invoiceLineID, long costCenterID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "" +
					"select CRI.COSTCENTER_LINK_ID, CC.CODE, CC.DESCRIPTION, CRI.QUANTITY, CRI.YEAR," +
					" CRI.WEEK, CRI.SYSTEMUSER_ID, CRI.TIMESTAMP, CRI.AMOUNT, CRI.MINIMUMQTY, CRI.DELIVEREDQTY" +
					" from COSTREPORTINFO CRI, COSTCENTER CC where CRI.INVOICELINE_ID = ?" +
					" and CRI.COSTCENTER_LINK_ID = CC.COSTCENTER_ID and CC.COSTCENTER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			stmt.setLong(2, costCenterID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			CostCenterReport cri = new CostCenterReport();
			cri.setCostCenter(new CostCenter(rs.getLong(1)));
			cri.getCostCenter().setCode(rs.getString(2));
			cri.getCostCenter().setDescription(rs.getString(3));
			cri.setQuantity(rs.getDouble(4));
			cri.setYear(rs.getInt(5));
			cri.setWeek(rs.getInt(6));
			cri.setSystemUserID(rs.getLong(7));
			cri.setTimestamp(rs.getTimestamp(8));
			cri.setAmount(rs.getDouble(9));
			cri.setMinimumQty(rs.getDouble(10));
			cri.setDeliveredQty(rs.getDouble(11));
			return cri;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns a list of [sum of amounts, sum of quantities] for one header, tax group, cost center
	 * and year/week, or null when no extend = 'Y' line matches. The count query comes first
	 * because SUM over no rows still returns one row of NULLs, which getDouble would read as 0.
	 */
	@Override
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderID, String taxGroupCode,
			long costCenterID, int year, int week) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(CRI.INVOICELINE_ID) from COSTREPORTINFO CRI, INVOICELINE IL where CRI.INVOICELINE_ID = IL.INVOICELINE_ID and " +
					"     IL.INVOICEHEADER_ID = ? and CRI.COSTCENTER_LINK_ID = ? and " +
					"     IL.TAXGROUPCODE = ? AND IL.EXTEND = 'Y' AND CRI.YEAR = ? AND CRI.WEEK = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, costCenterID);
			stmt.setString(3, taxGroupCode);
			stmt.setInt(4, year);
			stmt.setInt(5, week);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			if (rs.getInt(1) == 0)
				return null;
			// This is closed before the reassignment for the same reason as above: only the last
			// statement is closed in the finally block.
			stmt.close();
			sqlStatement = "select sum(CRI.AMOUNT), SUM(CRI.QUANTITY) from COSTREPORTINFO CRI, INVOICELINE IL where CRI.INVOICELINE_ID = IL.INVOICELINE_ID and " +
					"     IL.INVOICEHEADER_ID = ? and CRI.COSTCENTER_LINK_ID = ? and " +
					"     IL.TAXGROUPCODE = ? AND IL.EXTEND = 'Y' AND CRI.YEAR = ? AND CRI.WEEK = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, costCenterID);
			stmt.setString(3, taxGroupCode);
			stmt.setInt(4, year);
			stmt.setInt(5, week);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			ArrayList amtAndQty = new ArrayList();
			amtAndQty.add(Double.valueOf(rs.getDouble(1)));
			amtAndQty.add(Double.valueOf(rs.getDouble(2)));
			return amtAndQty;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Same as the overload above, but over COSTCENTERINVOICELINE with no year/week filter. The
	 * result is null when nothing matches, otherwise [amount sum, quantity sum].
	 */
	@Override
	public ArrayList getSumAmountAndQtyForTaxAndCostCenter(long invoiceHeaderID, String taxGroupCode, long costCenterID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(CCIL.INVOICELINE_ID)  from COSTCENTERINVOICELINE CCIL, INVOICELINE IL where " +
					"CCIL.INVOICELINE_ID = IL.INVOICELINE_ID and " +
					"      IL.INVOICEHEADER_ID = ? and CCIL.COSTCENTER_LINK_ID = ? and " +
					"      IL.TAXGROUPCODE = ? AND IL.EXTEND = 'Y' ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, costCenterID);
			stmt.setString(3, taxGroupCode);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			if (rs.getInt(1) == 0)
				return null;
			stmt.close();

			sqlStatement = "select sum(CCIL.AMOUNT), SUM(CCIL.QUANTITY) from COSTCENTERINVOICELINE CCIL, INVOICELINE IL where " +
					"CCIL.INVOICELINE_ID = IL.INVOICELINE_ID and " +
					"      IL.INVOICEHEADER_ID = ? and CCIL.COSTCENTER_LINK_ID = ? and " +
					"      IL.TAXGROUPCODE = ? AND IL.EXTEND = 'Y' ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, costCenterID);
			stmt.setString(3, taxGroupCode);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			ArrayList amtAndQty = new ArrayList();
			amtAndQty.add(Double.valueOf(rs.getDouble(1)));
			amtAndQty.add(Double.valueOf(rs.getDouble(2)));
			return amtAndQty;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ArrayList getLinesToRecordLostCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList invLines = new ArrayList();
		Date today = new Date(System.currentTimeMillis());
		// Year and week are encoded as year * 100 + week, matching 100 * CRI.YEAR + CRI.WEEK in
		// the SQL. Example: week 12 of 2024 gives 2023 * 100 + 12 = 202312, so the last 52 or 53
		// weeks are included.
		int yearWeek_OneYearInThePast = (ABSUtil.getYearNumberOfWeek(today) - 1) * 100 +
		ABSUtil.getWeekNumber(today);
		try {
			// The value per product is quantity times unit price (price divided by price factor)
			// minus the discount percentage. Example: 10 * (50 / 5) * (100 - 20) / 100 = 80. Rows
			// with a null price are excluded.
			String sqlStatement = "select ILP.PRODUCT_LINK_ID, P.CODE, SUM(CRI.QUANTITY * (IL.PRICE / ILP.PRICEFACTOR) * (100 - IL.DISCOUNTPERCENTAGE)/100), " +
					"MIN(100 * CRI.YEAR + CRI.WEEK), MAX(100 * CRI.YEAR + CRI.WEEK) from INVOICELINE IL, INVOICELINEPRODUCT ILP, COSTREPORTINFO CRI, " +
					" INVOICEHEADER IH, PRODUCT P where IH.DOCUMENTTYPE = ? AND " +
					" IH.DELTOCUSTOMER_LINK_ID = ? AND IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID AND " +
					" IL.INVOICELINETYPE_ID = ? AND " +
					" IL.INVOICELINE_ID = CRI.INVOICELINE_ID AND " +
					" IL.INVOICELINE_ID = ILP.INVOICELINE_ID AND " +
					" ILP.PRODUCT_LINK_ID = P.PRODUCT_ID AND IL.PRICE is not null AND 100 * CRI.YEAR + CRI.WEEK >= ? " + // Only last year
					"GROUP BY ILP.PRODUCT_LINK_ID, P.CODE" +
					"	 ORDER BY P.CODE ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The parameters are bound in the order of the placeholders: document type, delivery
			// customer, line type id, then the earliest year-week.
			stmt.setInt(index++, 1);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, 2L);
			stmt.setInt(index++, yearWeek_OneYearInThePast);
			rs = stmt.executeQuery();
			while (rs.next()){
				InvoiceLineProduct invoiceLineProduct = new InvoiceLineProduct();
				invoiceLineProduct.setProduct(new Product(rs.getLong(1)));
				invoiceLineProduct.getProduct().setCode(rs.getString(2));
				invoiceLineProduct.setAmount(rs.getDouble(3));
			    // The earliest and latest year-week values are stored in the abused-quantity and
			    // billing-method fields, so readers of these lines must decode them as year * 100
			    // + week.
			    invoiceLineProduct.setAbusedQuantity(rs.getInt(4));
				invoiceLineProduct.setBillingMethod(rs.getInt(5));
				invLines.add(invoiceLineProduct);
			}
			return invLines;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Any failure while checking for the module is treated as the module being absent.
	 */
	private boolean hasEasyCare(){
		try {
			return AppServer.getInstance().hasModule("EASYCARE");
		} catch (Exception e) {
			return false;
		}
	}


    /**
     * Reads the lines of one invoice header for the Rotaform export, leaving out type 18 lines and
     * ordering them by type, subtype and line number. Errors are passed to ExceptionHandlerServer,
     * and whatever lines were read are still returned.
     */
    @Override
    public ArrayList getLinesRotaformExport_NormalInvoice(final long invoiceHeaderID, final Language language) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList invLines = new ArrayList();
        try {
			final String sqlStatement = "select il.invoiceline_id, il.linenumber, il.code, il.description, " +
			" il.invoicelinetype_id, ilt.type, " +
			" (select iltd.description from invoicelinetype_desc iltd " +
			"    where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?),  " +
			" il.invoicelinesubtype, il.billedqty, il.price, il.amount, il.discountpercentage " +
			", ilp.pricefactor, " +
			" (select pli.suppressprinting \n " +
								"from plantinvoicelinetype pli, businessunit bu, " +
								"invoiceheader h " +
								" where h.invoicebusinessunit_id=bu.businessunit_id \n " +
								"and bu.plant_id=pli.plant_id \n " +
								"and pli.invoicelinetype_id=il.invoicelinetype_id \n " +
								"and h.invoiceheader_id=il.invoiceheader_id)" +
			"from invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id " +
			"     , invoicelinetype ilt " +
			"where il.invoiceheader_id = ? " +
			"  and il.invoicelinetype_id = ilt.invoicelinetype_id " +
			"  and ilT.Type <> 18" +
			" order by ilT.Type, il.invoicelinesubtype, IL.LINENUMBER ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, language.getID());
            stmt.setLong(idx++, invoiceHeaderID);
        	int pf   = 0;
            InvoiceLineProduct line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineProduct(rs.getLong(idx++));
                line.setLineNumber(rs.getInt(idx++));
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                line.setInvoiceLineType(new InvoiceLineType(rs.getLong(idx++)));
                line.getInvoiceLineType().setType(rs.getInt(idx++));
                if (line.getInvoiceLineType().getType() == 11 && hasEasyCare()) {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare")));
                    // The easy-care label replaces the database description for type 11, so the
                    // description column must still be stepped over to keep idx aligned with the
                    // select list.
                    idx++;
                } else {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                }
                line.setInvoiceLineSubType(rs.getLong(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setPrice(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                line.setDiscountPercentage(rs.getDouble(idx++));

                // -999 marks a line without a price factor
                pf = rs.getInt(idx++);
                // getInt returns 0 for a SQL null, so wasNull is the only way to tell "no price
                // factor" apart from a factor of 0.
                if (rs.wasNull()) {
                    line.setPriceFactor(-999);
                } else {
                    line.setPriceFactor(pf);
                }
                // The last column is the plant's suppressprinting flag for this line type, taken
                // from the invoice's business unit; it is stored as the line's service value.
                line.setService(rs.getInt(idx++));
                invLines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return invLines;
    }

    /**
     * Reads the lines of the child invoices of a consolidated invoice. The header given itself is
     * left out by the parentinvoiceheader_id <> invoiceheader_id condition, and every line gets
     * the next-period and week data of its own child header.
     */
    @Override
    public ArrayList getLinesRotaformExport_ConsInvoice(final long invoiceHeaderID, final Language language) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList invLines = new ArrayList();
        try {
			final String sqlStatement = "select il.invoiceline_id, il.linenumber, il.code, il.description, " +
			" il.invoicelinetype_id, ilt.type, " +
			" (select iltd.description from invoicelinetype_desc iltd " +
			"    where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?),  " +
			" il.invoicelinesubtype, il.billedqty, il.price, il.amount, il.discountpercentage " +
			", h.nextperiodstartdate, h.nextperiodstartweek, h.nextperiodendweek, h.nextperiodnoweeks " +
			", h.startweek, h.endweek " +
			", ilp.pricefactor, " +
			" (select pli.suppressprinting \n " +
								"from plantinvoicelinetype pli, businessunit bu \n " +
								"where h.invoicebusinessunit_id=bu.businessunit_id \n " +
								"and bu.plant_id=pli.plant_id \n " +
								"and pli.invoicelinetype_id=il.invoicelinetype_id \n " +
								"and h.invoiceheader_id=il.invoiceheader_id)" +
			"from invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id " +
			"     , invoicelinetype ilt, invoiceheader h " +
			"where il.invoiceheader_id = h.invoiceheader_id " +
			"  and h.parentinvoiceheader_id = ? " +
			"  and h.parentinvoiceheader_id <> h.invoiceheader_id " +
			"  and il.invoicelinetype_id = ilt.invoicelinetype_id " +
			"  and ilT.Type <> 18" +
			" order by ilT.Type, il.invoicelinesubtype, IL.LINENUMBER ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, language.getID());
            stmt.setLong(idx++, invoiceHeaderID);
            InvoiceLineProduct line = null;
            Date dDate = null;
        	int pf   = 0;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineProduct(rs.getLong(idx++));
                line.setLineNumber(rs.getInt(idx++));
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                line.setInvoiceLineType(new InvoiceLineType(rs.getLong(idx++)));
                line.getInvoiceLineType().setType(rs.getInt(idx++));
                if (line.getInvoiceLineType().getType() == 11 && hasEasyCare()) {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare")));
                    // The description column is skipped here as well, so that the later reads stay
                    // on their own columns.
                    idx++;
                } else {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                }
                line.setInvoiceLineSubType(rs.getLong(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setPrice(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                line.setDiscountPercentage(rs.getDouble(idx++));
                // The header object carries the parent id passed in, not the child header id,
                // while the period and week values come from the child header of the row.
                line.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
                dDate = rs.getDate(idx++);
                if (rs.wasNull()) {
                    line.getInvoiceHeader().setNextPeriodStartDate(null);
                } else {
                    line.getInvoiceHeader().setNextPeriodStartDate(dDate);
                }
                line.getInvoiceHeader().setNextPeriodStartWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setNextPeriodEndWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setNextPeriodNoWeeks(rs.getInt(idx++));
                line.getInvoiceHeader().setStartWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setEndWeek(rs.getInt(idx++));

                pf = rs.getInt(idx++);
                // As in the normal invoice export, -999 marks a line whose left-joined product row
                // gives no price factor.
                if (rs.wasNull()) {
                    line.setPriceFactor(-999);
                } else {
                    line.setPriceFactor(pf);
                }
                // Stores the plant suppressprinting flag of the line type as the line's service
                // value, as in the normal invoice export.
                line.setService(rs.getInt(idx++));

                invLines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return invLines;
    }

    /**
     * Same column layout as the consolidated export, but for one header and without the
     * suppressprinting column, so nothing is read after the price factor.
     */
    @Override
    public ArrayList getLinesRotaformExport_ConsInvoiceLayout3(final long invoiceHeaderID, final Language language) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList invLines = new ArrayList();
        try {
			final String sqlStatement = "select il.invoiceline_id, il.linenumber, il.code, il.description, " +
			" il.invoicelinetype_id, ilt.type, " +
			" (select iltd.description from invoicelinetype_desc iltd " +
			"    where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?),  " +
			" il.invoicelinesubtype, il.billedqty, il.price, il.amount, il.discountpercentage " +
			", h.nextperiodstartdate, h.nextperiodstartweek, h.nextperiodendweek, h.nextperiodnoweeks " +
			", h.startweek, h.endweek " +
			", ilp.pricefactor " +
			"from invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id " +
			"     , invoicelinetype ilt, invoiceheader h " +
			"where il.invoiceheader_id = h.invoiceheader_id " +
			"  and h.invoiceheader_id = ? " +
			"  and il.invoicelinetype_id = ilt.invoicelinetype_id " +
			"  and ilT.Type <> 18" +
			" order by ilT.Type, il.invoicelinesubtype, IL.LINENUMBER ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, language.getID());
            stmt.setLong(idx++, invoiceHeaderID);
            InvoiceLineProduct line = null;
            Date dDate = null;
        	int pf = 0;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineProduct(rs.getLong(idx++));
                line.setLineNumber(rs.getInt(idx++));
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                line.setInvoiceLineType(new InvoiceLineType(rs.getLong(idx++)));
                line.getInvoiceLineType().setType(rs.getInt(idx++));
                if (line.getInvoiceLineType().getType() == 11 && hasEasyCare()) {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare")));
                    // The description column is skipped even when the easy-care label is used, so
                    // that the subtype and later columns are read from the right positions.
                    idx++;
                } else {
                    line.getInvoiceLineType().addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
                }
                line.setInvoiceLineSubType(rs.getLong(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setPrice(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                line.setDiscountPercentage(rs.getDouble(idx++));
                line.setInvoiceHeader(new InvoiceHeader(invoiceHeaderID));
                dDate = rs.getDate(idx++);
                if (rs.wasNull()) {
                    line.getInvoiceHeader().setNextPeriodStartDate(null);
                } else {
                    line.getInvoiceHeader().setNextPeriodStartDate(dDate);
                }
                line.getInvoiceHeader().setNextPeriodStartWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setNextPeriodEndWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setNextPeriodNoWeeks(rs.getInt(idx++));
                line.getInvoiceHeader().setStartWeek(rs.getInt(idx++));
                line.getInvoiceHeader().setEndWeek(rs.getInt(idx++));

                pf = rs.getInt(idx++);
                // -999 marks a line without a price factor, since getInt alone would give 0 for
                // null.
                if (rs.wasNull()) {
                    line.setPriceFactor(-999);
                } else {
                    line.setPriceFactor(pf);
                }

                invLines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return invLines;
    }

    /**
     * Returns one addition per invoice line, wearer employment and sequence number. The quantity
     * is the minimum over the grouped weeks, and the number of weeks counts distinct yyyyww
     * values. Rows are sorted by wearer name, employment link, code, minyearweek and year.
     */
    @Override
    public ArrayList getLinesRotaformExport_Additions(final long invoiceHeaderID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList additions = new ArrayList();
        try {
			final String sqlStatement = " select il.linenumber, ILADD.weareremployment_link_id, " +
			"       (CASE WHEN (welk.wearername is null) THEN '' " +
			"               ELSE welk.wearername END) wearername, " +
			"        il.code, il.description, iladd.minyearweek, iladd.year, iladd.week, ILADD.NO_OF_WEEKS, " +
			"        iladd.quantity, il.price, ILADD.sequencenumber, \t\t\t\t(select pli.suppressprinting \n " +
			"                                        from plantinvoicelinetype pli, invoiceheader ih, businessunit bu \n " +
			"                     where ih.invoicebusinessunit_id=bu.businessunit_id \n " +
			"                     and bu.plant_id=pli.plant_id \n " +
			"                     and pli.invoicelinetype_id=il.invoicelinetype_id \n " +
			"                     and ih.invoiceheader_id=il.invoiceheader_id), il.extend \n" +
			"from invoiceline il, " +
			"     (select ia.invoiceline_id, ia.weareremployment_link_id, ia.sequencenumber, \t" +
			"      MIN(ia.year) YEAR, MIN(ia.week) WEEK, MIN(ia.year*100+ia.week) minyearweek, " +
			"        MIN(ia.quantity) QUANTITY, COUNT(distinct (IA.YEAR*100+IA.WEEK)) NO_OF_WEEKS" +
			"      from invoicelineaddition ia  " +
			"      group by ia.invoiceline_id, ia.weareremployment_link_id, ia.sequencenumber) " +
			"      iladd    " +
			" left outer join weareremployment_link welk " +
			"      on iladd.weareremployment_link_id = welk.weareremployment_link_id" +
			" where il.invoiceheader_id = ? " +
			" and il.invoiceline_id = iladd.invoiceline_id " +
			" order by 3, 2, 4, 6, 7, 10 ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            long id = -1;
            stmt.setLong(idx++, invoiceHeaderID);
        	int minyearweek = 0;
            InvoiceLineAddition line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineAddition();
                line.setInvoiceLine(new InvoiceLineProduct());
                line.getInvoiceLine().setLineNumber(rs.getInt(idx++));
                line.setWearerEmployment(new WearerEmployment());
                id = rs.getLong(idx++);
                // A null wearer employment link is stored as -1, because getLong would give 0.
                if (rs.wasNull()) {
                    id = -1;
                }
                line.getWearerEmployment().setID(id);
                line.getWearerEmployment().setWearer(new Wearer());
                line.getWearerEmployment().getWearer().setFullName(rs.getString(idx++));
                line.getInvoiceLine().setCode(rs.getString(idx++));
                line.getInvoiceLine().setDescription(rs.getString(idx++));
                // year and week are taken from minyearweek (yyyyww); their own columns are skipped
                minyearweek = rs.getInt(idx++);
                int week = minyearweek % 100;
                // Splits a yyyyww value into its parts, e.g. 202407 gives week 7 and year 2024.
                // The year and week columns are skipped because the separately taken minimums of
                // year and week can come from different rows, while minyearweek is the earliest
                // real week.
                int year = (minyearweek - minyearweek % 100) / 100;
                line.setYear(year); idx++;
                line.setWeek(week); idx++;
                line.setNumberOfDistinctWeeks(rs.getInt(idx++));
                line.setQuantity(rs.getDouble(idx++));
                line.getInvoiceLine().setPrice(rs.getDouble(idx++)); 
                line.setSequenceNumber(rs.getInt(idx++));
                line.setPlantSuppressPrinting(rs.getInt(idx++));
                // Only an extend value of exactly "Y" counts as extended, so null or any other
                // value gives false.
                line.setExtended("Y".equals(rs.getString(idx++)));
                additions.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return additions;
    }

    /**
     * Sums quantity and amount of the extended, non-type-18 lines over all child invoices of the
     * parent, with one row for each line type, subtype, code, description, tax group, price and
     * discount.
     */
    @Override
    public ArrayList getAllLinesForConsolidatedVolvoExport(final long parentInvoiceHeaderID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList lines = new ArrayList();
        try {
			final String sqlStatement = "select il.code, il.description, il.price, il.discountpercentage, " +
			"        sum(il.billedqty), sum(il.amount), " +
			"        il.taxgroupcode " +
			" from invoiceheader ih, invoiceline il, invoicelinetype ilt " +
			" where ih.invoiceheader_id = il.invoiceheader_id " +
			"       and il.invoicelinetype_id = ilt.invoicelinetype_id " +
			"       and ilt.type <> ? " +
			"       and il.extend = 'Y' " +
			"       and ih.parentinvoiceheader_id = ? " +
			"group by il.invoicelinetype_id, il.invoicelinesubtype, il.code, il.description, il.taxgroupcode, il.price, il.discountpercentage ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            double price = 0;
            String str = null;
            // Type 18 lines are left out here and are read separately by
            // getAllTaxLinesForVolvoExport.
            stmt.setInt(idx++, 18);
            stmt.setLong(idx++, parentInvoiceHeaderID);
            InvoiceLineProduct line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineProduct();
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                price = rs.getDouble(idx++);
                // A null price becomes 0, since price is part of the grouping and may be null.
                if (!rs.wasNull()) {
                    line.setPrice(price);
                } else {
                    line.setPrice(0);
                }
                line.setDiscountPercentage(rs.getDouble(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                str = rs.getString(idx++);
                // Lines without a tax group code get a null TaxGroup instead of one with an empty
                // code.
                if (!rs.wasNull() && str != null) {
                    line.setTaxGroup(new TaxGroup());
                    line.getTaxGroup().setCode(str);
                } else {
                    line.setTaxGroup(null);
                }
                lines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    /**
     * Same as the consolidated export, but per line for a single header, and the product, size and
     * finishing ids are added when an invoicelineproduct row exists.
     */
    @Override
    public ArrayList getAllLinesForVolvoExport(final long invoiceHeaderID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList lines = new ArrayList();
        try {
			final String sqlStatement = "select ilp.invoiceline_id, ilp.product_link_ID, ilp.sizedefinition_link_id, ilp.finishingmethod_id, il.code, il.description, il.price, il.discountpercentage, \n" +
			"        il.billedqty, il.amount, \n" +
			"        il.taxgroupcode \n" +
			" from invoiceheader ih, invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id, invoicelinetype ilt \n" +
			" where ih.invoiceheader_id = il.invoiceheader_id \n" +
			"       and il.invoicelinetype_id = ilt.invoicelinetype_id \n" +
			"       and ilt.type <> ? \n" +
			"       and il.extend = 'Y' \n" +
			"       and ih.invoiceheader_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            double price = 0;
            String str = null;
            stmt.setInt(idx++, 18);
            stmt.setLong(idx++, invoiceHeaderID);
            InvoiceLineProduct line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                // The invoiceline_id column of invoicelineproduct is read as a string so that null
                // can be told apart from zero before parsing.
                if (rs.getString(idx) != null) {// null when the line has no product row
                    line = new InvoiceLineProduct(Integer.parseInt(rs.getString(idx++)));
                    line.setProduct(new Product(rs.getLong(idx++)));
                    line.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                    line.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                } else {
                    line = new InvoiceLineProduct();
                    // Skips the four invoicelineproduct columns, which the left outer join leaves
                    // null for lines without a product row, so that code is read from the fifth
                    // column.
                    idx = idx + 4;
                }
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                price = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    line.setPrice(price);
                } else {
                    line.setPrice(0);
                }
                line.setDiscountPercentage(rs.getDouble(idx++));
                line.setBilledQty(rs.getDouble(idx++));
                line.setAmount(rs.getDouble(idx++));
                str = rs.getString(idx++);
                if (!rs.wasNull() && str != null) {
                    line.setTaxGroup(new TaxGroup());
                    line.getTaxGroup().setCode(str);
                } else {
                    line.setTaxGroup(null);
                }
                lines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    /**
     * Reads only the type 18 lines of one header with their over-amount and percentage, and null
     * values become 0. The inner join means type 18 lines without an invoicelinevarious row are
     * not returned.
     */
    @Override
    public ArrayList getAllTaxLinesForVolvoExport(final long invoiceHeaderID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList lines = new ArrayList();
        try {
			final String sqlStatement = "select il.code, il.description, il.amount, ilv.overamount, ilv.percentage \n" +
			" from invoiceheader ih, invoiceline il, invoicelinevarious ilv, invoicelinetype ilt \n" +
			" where ih.invoiceheader_id = il.invoiceheader_id \n" +
			"       and il.invoiceline_id = ilv.invoiceline_id \n" +
			"       and il.invoicelinetype_id = ilt.invoicelinetype_id \n" +
			"       and ilt.type = ? \n" +
			"       and ih.invoiceheader_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            double price = 0;
            String str = null;
            stmt.setInt(idx++, 18);
            stmt.setLong(idx++, invoiceHeaderID);
            InvoiceLineVarious line = null;
            rs = stmt.executeQuery();
            while (rs.next()) {
                idx = 1;
                line = new InvoiceLineVarious();
                line.setCode(rs.getString(idx++));
                line.setDescription(rs.getString(idx++));
                line.setAmount(rs.getDouble(idx++));
                price = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    line.setOverAmount(price);
                } else {
                    line.setOverAmount(0);
                }
                price = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    line.setPercentage(price);
                } else {
                    line.setPercentage(0);
                }
                lines.add(line);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }


  @Override
  public long getInvoiceLineForLossCharge(long wiID) throws ServerArchipelException
  {
    Connection   con    = Transaction.getConnection();
    PreparedStatement     stmt   = null;
    ResultSet    rs     = null;
    long invoiceID = 0;

    try
    {
      String sqlStatement = " select  uifi.losschargeinvoiceline_id from uniqueitemnonpool uinp, uniqueitemfixedinfo uifi "
     		            + " where uinp.wearerinventory_id = ? and "
     		            + "  uinp.uniqueitem_id = uifi.uniqueitem_id and uifi.losschargeinvoiceline_id > 0 \n"
    		            + "UNION \n"
    		            + " select nu.losschargeinvoiceline_id from nonuniqueitem nu where nu.wearerinventory_id = ? and nu.losschargeinvoiceline_id > 0 ";
      
      stmt = con.prepareStatement( sqlStatement );

      stmt.setLong( 1, wiID );
      stmt.setLong( 2, wiID );

      rs = stmt.executeQuery();

      // The first query collects loss charge lines from unique items and from non-unique items.
      // When more than one distinct line id is found, the result is -1.
      if( rs.next() )
      {
        invoiceID = rs.getLong( 1 );
        if( rs.next() )
        {
          invoiceID = -1;
          return invoiceID;
        }
      }
      
      rs.close();
      stmt.close();
      
      sqlStatement = " select distinct ri.losschargeinvoiceline_id from raggeditem ri, weareremployment_link wel, wearerinventory wi " 
                   + "  where ri.losschargeinvoiceline_id <> 0 and ri.weareremployment_link_id = wel.weareremployment_link_id and " 
                   + " wel.weareremployment_id = wi.weareremployment_id " 
                   + " and  wi.wearerinventory_id = ? ";
      
      stmt = con.prepareStatement(sqlStatement);
      
      stmt.setLong(1, wiID);
      rs = stmt.executeQuery();
      
      // Raggeditem lines count as well. A line found here while a positive id is already known, or
      // a second row here, also gives -1. When nothing is found anywhere, the result stays 0.
      if (rs.next())
      {
        if (invoiceID > 0)
        {
          invoiceID = -1;
          return invoiceID;
        }
        
        invoiceID = rs.getLong(1);
          if( rs.next() ) {
            invoiceID = -1;
            return invoiceID;
          }
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return invoiceID;
  }

  @Override
  public ArrayList getInvoiceLinesCorrection( InvoiceHeader invoiceHeader ) throws ServerArchipelException
  {
    Connection   con    = Transaction.getConnection();
    PreparedStatement     stmt   = null;
    ResultSet    rs     = null;

    ArrayList lines = new ArrayList();

    // This is the status id of settled invoices, for status code "IN" and "2", and it is bound as
    // the fourth parameter.
    long settledStatusID = AppServer.getInstance().getStatusID( "IN", "2", getSession().getLocale() );

    try {
      // The NOT EXISTS clause leaves out corrections whose credited invoice is already credited
      // for the same customer and period.
      String sqlStatement = "select ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID,\n" + 
    		                "       ILP.DELIVERYSCHEMECODE, CRI.COSTCENTER_LINK_ID, CRI.YEAR, CRI.WEEK, il.price, SUM(CRI.QUANTITY)\n" + 
    		                "from INVOICELINEPRODUCT ILP, INVOICELINE IL, COSTREPORTINFO CRI, INVOICEHEADER correctionIH\n" + 
    		                "WHERE IL.INVOICEHEADER_ID  = correctionIH.INVOICEHEADER_ID AND \n" + 
    		                "      correctionIH.INVOICETYPE = ? AND correctionIH.DELTOCUSTOMER_LINK_ID = ? AND\n" + 
    		                "      correctionIH.INVOICEBUSINESSUNIT_ID = ? AND correctionIH.STATUS_ID = ? AND\n" + 
    		                "      correctionIH.STARTDATE = ? AND correctionIH.ENDDATE = ? AND\n" + 
    		                "      not EXISTS (select finalCreditedIH.INVOICEHEADER_ID from INVOICEHEADER finalCreditedIH \n" + 
    		                "              where finalCreditedIH.INVOICEHEADER_ID = correctionIH.creditedINVOICEHEADER_ID AND finalCreditedIH.CREDITED > 0 AND \n" + 
    		                "              finalCreditedIH.DELTOCUSTOMER_LINK_ID = correctionIH.DELTOCUSTOMER_LINK_ID and\n" + 
    		                "              finalCreditedIH.startdate  = correctionIH.startdate and finalCreditedIH.enddate = correctionIH.enddate) AND\n" + 
    		                "     \n" + 
    		                "     ILP.INVOICELINE_ID = IL.INVOICELINE_ID AND \n" + 
    		                "     CRI.INVOICELINE_ID = IL.INVOICELINE_ID AND IL.INVOICELINETYPE_ID = ? \n" + 
    		                "    -- AND IL.INVOICELINESUBTYPE = 7 \n" + 
    		                "          \n" + 
    		                "\n" + 
    		                "GROUP BY ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID,\n" + 
    		                "ILP.DELIVERYSCHEMECODE, CRI.COSTCENTER_LINK_ID, CRI.YEAR, CRI.WEEK, il.price\n" + 
    		                "ORDER BY ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID,\n" + 
    		                "ILP.DELIVERYSCHEMECODE, CRI.COSTCENTER_LINK_ID, CRI.YEAR, CRI.WEEK, il.price";

      stmt = con.prepareStatement( sqlStatement );

      // Parameter 1 restricts the query to correction headers of invoice type 6. Parameter 7 keeps
      // only invoice line type 1.
      stmt.setInt ( 1, 6 );
      stmt.setLong( 2, invoiceHeader.getCustomer().getID() );
      stmt.setLong( 3, invoiceHeader.getInvoiceBusinessUnit().getID() );
      stmt.setLong( 4, settledStatusID );
      stmt.setDate( 5, invoiceHeader.getStartDate() );
      stmt.setDate( 6, invoiceHeader.getEndDate() );

      stmt.setInt( 7, 1 );
      
      rs = stmt.executeQuery();

      InvoiceLineProduct line = null;
      CostCenterReport   ccr  = null;

      // Each grouped row gives its own line, carrying a single cost center report, so the same
      // product can appear more than once, split by cost center, week and price.
      while( rs.next() )
      {
        line = new InvoiceLineProduct();

        line.setProduct( new Product( rs.getLong( 1 ) ) );
        line.setSizeDefinition( new SizeDefinition( rs.getLong( 2 ) ) );
        line.setFinishingMethod( new FinishingMethod( rs.getLong( 3 ) ) );

        line.setDeliverySchemeCode( rs.getString( 4 ) );
        
        ccr = new CostCenterReport();
        ccr.setCostCenter( new CostCenter( rs.getLong( 5 ) ) );
        ccr.setYear( rs.getInt( 6 ) );
        ccr.setWeek( rs.getInt( 7 ) );
        
        line.setPrice( rs.getDouble( 8 ) );
        
        ccr.setQuantity( rs.getLong( 9 ) );
          
        line.setAllCostCenterReportLines( new ArrayList() );
        line.getAllCostCenterReportLines().add( ccr );

        lines.add( line );
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return( lines );
  }

  @Override
  public ArrayList getAllInvoiceLinesForStralforsExport( long invoiceHeaderID, long parentInvoiceHeaderID, boolean isLayout2, 
      int selectType, Language lang, boolean loadCostReportLines ) throws ServerArchipelException {
    // This overload never sums up lines.
    return( getAllInvoiceLinesForStralforsExport( invoiceHeaderID, parentInvoiceHeaderID, isLayout2, 
        selectType, lang, loadCostReportLines, false ) );
  }

  @Override
  public ArrayList getAllInvoiceLinesForStralforsExport( long invoiceHeaderID, long parentInvoiceHeaderID, boolean isLayout2, 
      int selectType, Language lang, boolean loadCostReportLines, boolean sumUpLines ) throws ServerArchipelException {
    Connection   con    = Transaction.getConnection();
    PreparedStatement     stmt   = null;
    ResultSet    rs     = null;

    ArrayList lines = new ArrayList();

    long prevCustID = -1;
    
    try
    {
      String sqlStatement = "select ilp.invoiceline_id, ilv.invoiceline_id, ih.invoiceheader_id, \n" + 
                            "        il.code, il.description, ilt.invoicelinetype_id, ilt.type, il.invoicelinesubtype,  \n" + 
                            "        il.billedqty, il.price, il.discountpercentage, il.amount  \n" + 
                            "        , (case when il.invoicelinetype_id = "
                                             + 12 + "  or il.invoicelinetype_id = " + 6 + " then \n" + 
                            "            (select coalesce(ilstd.description, ilst.factorydescription)\n" + 
                            "                    from  invoicelinesubtype ilst, invoicelinesubtype_desc ilstd\n" + 
                            "                    where il.invoicelinesubtype = ilst.subtype\n" + 
                            "                          and ilst.invoicelinesubtype_id = ilstd.invoicelinesubtype_id\n" +
                            "\t\t\t\t\t\t\t\t\t\t\t\t\t and il.invoicelinetype_id = ilst.invoicelinetype_id\n" + 
                            "                          and ilstd.Language_Id = ? )\n" +
                            "            else (select iltd.description from invoicelinetype_desc iltd \n" + 
                            "                            where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?)  \n" +  
                            "          end)  \n" +  
                            "        , (select iltd.description from invoicelinetype_desc iltd \n" + 
                            "                                    where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?)" +  
                        "        , ilv.percentage  \n" + 
                            "        , ilp.product_link_id, ilp.productgroupcode, ilp.productgroupdescription, ilp.billingmethod  \n" + 
                            "        , ilp.sizedefinition_link_id, ilp.sizecode, ilp.sizedescription  \n" + 
                            "        , ilp.finishingmethod_id, ilp.finishingmethodcode, ilp.finishingmethoddescription  \n" + 
                            "        , ilp.deliveryschemecode \n" + 
                            "        , (select MAX(tiv.percentage) from invoiceheader tih, invoiceline til, invoicelinevarious tiv \n" + 
                            "          where "

          + (invoiceHeaderID > 0 ? "                tih.invoiceheader_id = " + invoiceHeaderID + " and \n "
                      : "                tih.parentinvoiceheader_id = " + parentInvoiceHeaderID + " and \n ")

          + "                tih.invoiceheader_id = til.invoiceheader_id and \n " 
          			  + "                til.invoiceline_id = tiv.invoiceline_id and \n " 
          		  + "                til.code = il.taxgroupcode and \n " 
          		  + "                til.invoicelinetype_id = " + 18 + " ) "
          		  + "\t\t\t\t, delto.customer_id " 
                     + "from invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id \n" + 
                            "                     left outer join invoicelinevarious ilv on il.invoiceline_id = ilv.invoiceline_id \n" + 
                            "      , invoiceheader ih, businessunit ibu \n" + 
                            "      , plantinvoicelinetype pilt, invoicelinetype ilt \n" + 
                            "      , customer delto, businessunit bu \n" + 
                            " where il.invoiceheader_id = ih.invoiceheader_id \n" + 
                            "       and ih.invoicebusinessunit_id = ibu.businessunit_id \n" + 
                            "       and ibu.plant_id = pilt.plant_id \n" + 
                            "       and pilt.invoicelinetype_id = il.invoicelinetype_id \n" + 
                            "       and ilt.invoicelinetype_id = il.invoicelinetype_id \n" + 
                            "       and delto.customer_id = ih.deltocustomer_link_id \n" + 
                            "       and delto.defaultbusinessunit_id = bu.businessunit_id \n ";

      // The filter and the parameter order have to match the bindings below: three language ids,
      // then one header or parent id, then selectType whenever it is non-zero. A positive
      // selectType keeps only that type, and a negative one excludes the type equal to that same
      // negative value.
      if( invoiceHeaderID > 0 )
      {
        sqlStatement += " and ih.invoiceheader_id = ? ";
        if( selectType  > 0 ) sqlStatement += "      and ilt.type = ? \n ";
        if( selectType  < 0 ) sqlStatement += "      and ilt.type <> ? \n ";
      }
      else
      {
        // With no header id and selectType 18, the parent id is matched directly against
        // invoiceheader_id. Otherwise the children of the parent are selected, excluding the
        // parent header itself.
        if( selectType == 18 )
          sqlStatement += " and ih.invoiceheader_id = ? and ilt.type = ? \n ";
        else
        {
          sqlStatement += " and ih.parentinvoiceheader_id = ? and ih.invoiceheader_id <> ih.parentinvoiceheader_id ";
          if( selectType  > 0 ) sqlStatement += "      and ilt.type = ? \n ";
          if( selectType  < 0 ) sqlStatement += "      and ilt.type <> ? \n ";
        }
      }

      // The split-up code is part of the sort only when invoiceHeaderID is negative. The last sort
      // key is the earliest year*100+week of the line's cost reports, so week 5 of a year maps to
      // year*100+5.
      sqlStatement += "order by " + ( isLayout2 ? " ih.invoicenumber, " : " " )

                  + "   bu.code, ih.deltocustomernumber,"

                  + ( invoiceHeaderID < 0 ? "ih.splitupcode," : "" )

                  + " pilt.sequencenumber, ilp.productgroupcode, il.code, ilp.sizecode, ilp.finishingmethodcode " 
                    + " , (select min(cri.year*100 + cri.week) from costreportinfo cri where cri.invoiceline_id = il.invoiceline_id) ";

      stmt = con.prepareStatement( sqlStatement );

      int idx = 1;
      
      stmt.setLong ( idx++, lang.getID() );
      stmt.setLong ( idx++, lang.getID() );
      stmt.setLong ( idx++, lang.getID() );
      if( invoiceHeaderID > 0 ) stmt.setLong( idx++, invoiceHeaderID       );
      else                      stmt.setLong( idx++, parentInvoiceHeaderID );

      if( selectType != 0 ) stmt.setInt( idx++, selectType );


      InvoiceLine line = null;
      InvoiceLine prevLine = null;
      long id = -1;
      double price = 0;
      
      rs = stmt.executeQuery();

      while( rs.next() ) {

        idx = 1;
        
        // Each row comes from an outer join to both the product and the various detail tables. A
        // non-null first column marks a product line, whose id is then read from that column. In
        // that case the second id column is skipped so that idx stays aligned with the select
        // list.
        id = rs.getLong( idx++ );
        if( !rs.wasNull() ) {
          line = new InvoiceLineProduct( id );
          idx++;
        }
        else
        {
          id = rs.getLong( idx++ );
          line = new InvoiceLineVarious( id );
          
        }

        line.setInvoiceHeader( new InvoiceHeader( rs.getLong( idx++ ) ) );

        line.setCode             ( rs.getString( idx++ ) );
        line.setDescription      ( rs.getString( idx++ ) );
        line.setInvoiceLineType  ( new InvoiceLineType( rs.getLong( idx++ ) ) );
        line.getInvoiceLineType().setType( rs.getInt( idx++ ) );

        line.setInvoiceLineSubType( rs.getLong( idx++ ) );
        line.setBilledQty        ( rs.getDouble( idx++ ) );

        price = rs.getDouble( idx++ );
        if( !rs.wasNull() ) line.setPrice( price );
        else 
          line.setPrice( 0 );
        line.setDiscountPercentage ( rs.getDouble( idx++ ) );
        line.setAmount             ( rs.getDouble( idx++ ) );
        
        // For a type 11 line with easy care, the description column is skipped and a resource text
        // is used in its place. The idx++ in this branch keeps every later column read at the
        // right position.
        if (line.getInvoiceLineType().getType() ==  11 && hasEasyCare())
        {
          line.getInvoiceLineType().addDescription(new DescriptionObject('X', lang, getResourceBundle("InvoiceLineType_Res").
                getString("invoiceLineTypeEasyCare")));
          
          idx++;
        }
        else
           line.getInvoiceLineType().addDescription   ( new DescriptionObject( 'X', lang, rs.getString( idx++ ) ) );
        
        line.setInvoicelineSubTypeDescription( rs.getString( idx++ ) );
        
        // The percentage column is always in the select list, so it is consumed even for product
        // lines. Otherwise the product columns would be read one position too early.
        if( line instanceof InvoiceLineVarious )
          ( ( InvoiceLineVarious ) line ).setPercentage( rs.getDouble( idx++ ) );
        else
          idx++;
        
        // Only product lines read the product, size, finishing and delivery scheme columns.
        // Various lines leave idx in front of those columns, and the next read lands on the first
        // of them rather than on the tax percentage.
        if( line instanceof InvoiceLineProduct )
        {
          id = rs.getLong( idx++ );
          if( !rs.wasNull() )
            ( ( InvoiceLineProduct ) line ).setProduct( new Product( id ) );
          else
          {
            ( ( InvoiceLineProduct ) line ).setProduct( null );
          }
          
          ( ( InvoiceLineProduct ) line ).setProductGroup        ( new ProductGroup() );
          ( ( InvoiceLineProduct ) line ).getProductGroup().setCode( rs.getString( idx++ ) );
          ( ( InvoiceLineProduct ) line ).getProductGroup().addDescription( new DescriptionObject( 'X', lang, rs.getString( idx++ ) ) );
          ( ( InvoiceLineProduct ) line ).setBillingMethod( rs.getInt( idx++ ) );
          
          // When the size id is null, its code and description columns are stepped over with two
          // increments. The finishing method columns follow the same rule.
          id = rs.getLong( idx++ );
          if( !rs.wasNull() ) {
            ( ( InvoiceLineProduct ) line ).setSizeDefinition(  new SizeDefinition( id ) );
            ( ( InvoiceLineProduct ) line ).getSizeDefinition().setCode( rs.getString( idx++ ) );
            ( ( InvoiceLineProduct ) line ).getSizeDefinition().addDescription( new DescriptionObject( 'X', lang, rs.getString( idx++ ) ) );
          } else {
            idx++;
            idx++;
          }
          
          
          id = rs.getLong( idx++ );
          if( !rs.wasNull() ) {
            ( ( InvoiceLineProduct ) line ).setFinishingMethod(  new FinishingMethod( id ) );
            ( ( InvoiceLineProduct ) line ).getFinishingMethod().setCode( rs.getString( idx++ ) );
            ( ( InvoiceLineProduct ) line ).getFinishingMethod().addDescription( new DescriptionObject( 'X', lang, rs.getString( idx++ ) ) );
          } else {
            idx++;
            idx++;
          }
          
          ( ( InvoiceLineProduct ) line ).setDeliverySchemeCode( rs.getString( idx++ ) );
          
        }
        
        // This is the highest tax percentage among type 18 lines of the same header or parent,
        // matched on tax group code. With no matching tax line the value is null, and it is then
        // stored as 0.
        double prc = rs.getDouble( idx++ );
        if( rs.wasNull() )
          line.setAdjustmentBilledQty( 0 );
        else
          line.setAdjustmentBilledQty( prc );
        
        long custID = rs.getLong( idx++ );
        
        if (loadCostReportLines) {
          line.setAllCostCenterReportLines( getCostReportInfoInvoiceLineRecordsForStralforsExport(line.getID()) );
        } else {
          line.setAllCostCenterReportLines( null );
        }
          
        // now try to decide if we should add this line or should
        // add at the end  the quantity of the previous line
        // that is, try to sum up this line with the previous line 
        
        boolean changed = true;
  
        // Summing only takes place between consecutive product lines. The result set is ordered by
        // customer, sequence, product group and code, so equal lines sit next to each other. A
        // various line in between ends a run, because it is never stored as prevLine.
        if (sumUpLines && prevLine != null && 
            prevLine instanceof InvoiceLineProduct && line instanceof InvoiceLineProduct) { 
  
          InvoiceLineProduct prevILP = (InvoiceLineProduct) prevLine;
          InvoiceLineProduct  nowILP = (InvoiceLineProduct) line;
          
          // Lines merge only when they share the customer, the line type, the same non-null
          // product and delivery scheme, and exactly equal price and discount, since the doubles
          // are compared with ==.
          if (prevCustID == custID && 
              prevILP.getInvoiceLineType().getID() == nowILP.getInvoiceLineType().getID() &&
              prevILP.getProduct() != null && nowILP.getProduct() != null &&
              prevILP.getProduct().getID() == nowILP.getProduct().getID() &&
              prevILP.getDeliverySchemeCode() != null && nowILP.getDeliverySchemeCode() != null &&
              prevILP.getDeliverySchemeCode().equals(nowILP.getDeliverySchemeCode()) &&
              prevILP.getPrice() == nowILP.getPrice() &&
              prevILP.getDiscountPercentage() == nowILP.getDiscountPercentage()) {
                      
              // Quantity and amount are added into the first line of the run. For example,
              // quantities 3 and 2 with amounts 30.0 and 20.0 give 5 and 50.0 on prevLine.
              prevLine.setBilledQty  (prevLine.getBilledQty()   + line.getBilledQty());
              prevLine.setAmount     (prevLine.getAmount()      + line.getAmount());
              // cost report lines are only present when they were loaded
              if (prevLine.getAllCostCenterReportLines() != null && line.getAllCostCenterReportLines() != null) {
                prevLine.getAllCostCenterReportLines().addAll(line.getAllCostCenterReportLines());
              }
              
              // The merged line is still added to the result, but with id -1, so callers have to
              // skip it. prevLine stays unchanged, which lets a third equal line fold into the
              // same first line.
              line.setID(-1);
              changed = false;
          }
        }
            
        // prevLine and prevCustID only move forward on a line that was not merged away.
        if (changed) {
          prevLine     = line;
          prevCustID   = custID;
        }
    
        lines.add( line );
        
      } // repeat for every InvoiceLine

    }
    catch( SQLException e ) {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }
    
    return( lines );
  }

  /**
   * Cost reports of one invoice line are summed per year and week, in ascending order.
   */
  private ArrayList getCostReportInfoInvoiceLineRecordsForStralforsExport( long  invoicelineID ) throws ServerArchipelException
  {
    Connection   con    = Transaction.getConnection();
    PreparedStatement     stmt   = null;
    ResultSet    rs     = null;

    ArrayList lines = new ArrayList();

    try
    {
      String sqlStatement = 
          "select cri.year, cri.week, sum(cri.quantity), sum(cri.amount) \n" +
          " from costreportinfo cri \n" + 
          " where cri.invoiceline_id = ? \n"  +
          " group by cri.year, cri.week \n" + 
          " order by cri.year, cri.week ";
      
      stmt = con.prepareStatement( sqlStatement );

      int idx = 1;
      stmt.setLong ( idx++, invoicelineID );

      CostCenterReport line = null;

      rs = stmt.executeQuery();

      while( rs.next() )
      {
        idx = 1;
        
        line = new CostCenterReport();
        
        line.setYear( rs.getInt( idx++ ) );
        line.setWeek( rs.getInt( idx++ ) );
        
        line.setQuantity( rs.getDouble( idx++ ) );
        
        line.setAmount( rs.getDouble( idx++ ) );

        lines.add( line );
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return( lines );
  }


  /**
   * @return cost center report lines for the Stralfors export
   */
  @Override
  public ArrayList getAllInvoiceLinesForStralforsExportCostReport(long invoiceheaderID, long parentInvoiceHeaderID, Language lang) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    final ArrayList lines = new ArrayList();

    try {
      // Only lines that have cost report info are returned, one row per cost center and week, and
      // type 18 lines are left out. The subtype description falls back to the factory description
      // when no translation exists for the language.
      String sqlStatement =
        "select \n" +
        "        ilp.invoiceline_id, ilv.invoiceline_id,  \n" +
        "        ih.invoiceheader_id, ih.billtocustomer_link_id, ih.deltocustomer_link_id, ih.deltocustomernumber, ih.deltocustomername, \n" +
        "        ih.totalamountexclvat, ih.paythisamount, \n" +
        "        ih.deltostreet, ih.deltostreet2, ih.deltocity, ih.deltocounty, ih.deltostate, ih.deltozipcode, \n" +
        "        ih.invoicecomments, ih.splitupcode, ih.splitupdescription, \n" +
        "        ih.invoicefrequency_id, ifq.invoicefrequencynumber, \n" +
        "        cri.costcenter_link_id, ccl.code, ccl.description, \n" +
        "        il.invoicelinetype_id, ilt.type, \n" +
        "        (select iltd.description from invoicelinetype_desc iltd where iltd.invoicelinetype_id = ilt.invoicelinetype_id and iltd.language_id = ?), \n" +
        "        nvl((select ils_d.description \n" +
        "             from invoicelinesubtype_desc ils_d, invoicelinesubtype ils \n" +
        "            where ils_d.invoicelinesubtype_id = ils.invoicelinesubtype_id \n" +
        "              and ils.invoicelinetype_id = il.invoicelinetype_id \n" +
        "              and ils.subtype = il.invoicelinesubtype \n" +
        "              and ils_d.language_id = ?), \n" +
        "           (select ils.factorydescription \n" +
        "              from invoicelinesubtype ils \n" +
        "             where ils.invoicelinetype_id = il.invoicelinetype_id \n" +
        "               and ils.subtype = il.invoicelinesubtype)) InvoicelineSubtypeDescription, \n" +
        "       il.code, il.description, il.invoicelinesubtype, \n" +
        "        il.price, \n" +
        "        ilp.product_link_id, ilp.productgroupcode, ilp.productgroupdescription, ilp.billingmethod, \n" +
        "        ilp.sizedefinition_link_id, ilp.sizecode, ilp.sizedescription, \n" +
        "        ilp.finishingmethod_id, ilp.finishingmethodcode, ilp.finishingmethoddescription, \n" +
        "        ilp.deliveryschemecode, \n" +
        "        cri.quantity, cri.week, cri.year, cri.amount \n" +
        " from invoiceheader ih, businessunit bu, invoicefrequency ifq, \n" +
        "      invoiceline il left outer join invoicelineproduct ilp on il.invoiceline_id = ilp.invoiceline_id \n" +
        "                     left outer join invoicelinevarious ilv on il.invoiceline_id = ilv.invoiceline_id, \n" +
        "      invoicelinetype ilt, plantinvoicelinetype pilt, \n" +
        "      costreportinfo cri, costcenter_link ccl \n" +
        " where ih.invoiceheader_id = il.invoiceheader_id \n " +
        ((parentInvoiceHeaderID > 0) ?
          "      and ih.parentinvoiceheader_id = ? \n " :
          "      and ih.invoiceheader_id = ? \n ") +
        "      and ih.invoicebusinessunit_id = bu.businessunit_id \n " +
        "       and ih.invoicefrequency_id = ifq.invoicefrequency_id \n " +
        "       and il.invoicelinetype_id = ilt.invoicelinetype_id \n " +
        "       and pilt.plant_id = bu.plant_id \n " +
        "       and pilt.invoicelinetype_id = il.invoicelinetype_id \n " +
        "       and il.invoiceline_id = cri.invoiceline_id \n " +
        "       and cri.costcenter_link_id = ccl.costcenter_link_id \n " +
        "       and ilt.type <> 18 \n ";

      // Rows come out grouped per business unit and delivery customer, then in plant line type
      // sequence, then per week in time order within one line.
      sqlStatement +=
        "order by   bu.code, ih.deltocustomernumber, pilt.sequencenumber, ilp.productgroupcode, il.code, ilp.sizecode, ilp.finishingmethodcode  " +
        ", cri.year, cri.week ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The language id is bound twice, first for the type description subselect and then for the
      // subtype description subselect, in the order they appear in the select.
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      // The same branch decides the where clause above, so the third parameter is the parent
      // header id when one is given and the header id otherwise.
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceheaderID);
      }
      CostCenterReport ccr = null;
      InvoiceHeader ih = null;
      long id = -1;
      rs = stmt.executeQuery();
      while (rs.next()) {
        idx = 1;
        ccr = new CostCenterReport();
        // The first column is null when the line has no product row, so the type is chosen by that
        // null; a product line skips the various id column to keep idx aligned.
        id = rs.getLong(idx++);
        if (!rs.wasNull()) {
          ccr.setInvoiceLine(new InvoiceLineProduct(id));
          idx++; // skip
        } else {
          ccr.setInvoiceLine(new InvoiceLineVarious(rs.getLong(idx++)));
        }
        ih = new InvoiceHeader(rs.getLong(idx++));
        ih.setDebtor(new Debtor(rs.getLong(idx++)));
        ih.getDebtor().setLanguage(lang);
        ccr.getInvoiceLine().setInvoiceHeader(ih);

        // Without a delivery customer the number and name columns are still consumed so later
        // columns keep their positions.
        id = rs.getLong(idx++);
        if (!rs.wasNull()) {
          ih.setCustomer(new Customer(id));
          ih.getCustomer().setNumber(rs.getLong(idx++));
          ih.getCustomer().setName(rs.getString(idx++));
        } else {
          ih.setCustomer(null);
          idx++; // skip
          idx++; // skip
        }
        ih.setTotalAmountExclVAT(rs.getDouble(idx++));
        ih.setPayThisAmount(rs.getDouble(idx++));
        ih.setDeliveryAddress(new Address());
        ih.getDeliveryAddress().setStreet(rs.getString(idx++));
        ih.getDeliveryAddress().setStreet2(rs.getString(idx++));
        ih.getDeliveryAddress().setCity(rs.getString(idx++));
        ih.getDeliveryAddress().setCounty(rs.getString(idx++));
        ih.getDeliveryAddress().setState(rs.getString(idx++));
        String zipCode = rs.getString(idx++);
        // A null zip code becomes an empty string, so the delivery address never holds a null zip.
        if (rs.wasNull()) {
          ih.getDeliveryAddress().setZipCode("");
        } else {
          ih.getDeliveryAddress().setZipCode(zipCode);
        }
        ih.setInvoiceComments(rs.getString(idx++));
        ih.setSplitUpCode(rs.getString(idx++));
        ih.setSplitUpDesc(rs.getString(idx++));
        ih.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(idx++)));
        ih.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(idx++));
        // costcenter
        ccr.setCostCenter(new CostCenter(rs.getLong(idx++)));
        ccr.getCostCenter().setCode(rs.getString(idx++));
        ccr.getCostCenter().setDescription(rs.getString(idx++));
        // invoice line type
        ccr.getInvoiceLine().setInvoiceLineType(new InvoiceLineType(rs.getLong(idx++)));
        ccr.getInvoiceLine().getInvoiceLineType().setType(rs.getInt(idx++));
        // For type 11 with easy care the resource text is used instead of the translated type
        // description, and the description column is skipped so the next reads stay aligned.
        if (ccr.getInvoiceLine().getInvoiceLineType().getType() == 11 && hasEasyCare()) {
          // the resource text replaces the type description column
          ccr.getInvoiceLine().getInvoiceLineType().addDescription(new DescriptionObject('X', lang,
                  getResourceBundle("InvoiceLineType_Res").getString("invoiceLineTypeEasyCare")));
          idx++; // skip
        } else {
          ccr.getInvoiceLine().getInvoiceLineType().addDescription(new DescriptionObject('X', lang,
                  rs.getString(idx++)));
        }
        ccr.getInvoiceLine().setInvoicelineSubTypeDescription(rs.getString(idx++));

        ccr.getInvoiceLine().setCode(rs.getString(idx++));
        ccr.getInvoiceLine().setDescription(rs.getString(idx++));
        ccr.getInvoiceLine().setInvoiceLineSubType(rs.getLong(idx++));
        ccr.getInvoiceLine().setPrice(rs.getDouble(idx++));
        if (ccr.getInvoiceLine() instanceof InvoiceLineProduct) {
          id = rs.getLong(idx++);
          if (!rs.wasNull()) {
            ((InvoiceLineProduct)ccr.getInvoiceLine()).setProduct(new Product(id));
          } else {
            ((InvoiceLineProduct)ccr.getInvoiceLine()).setProduct(null);
          }
          ((InvoiceLineProduct)ccr.getInvoiceLine()).setProductGroup(new ProductGroup());
          ((InvoiceLineProduct)ccr.getInvoiceLine()).getProductGroup().setCode(rs.getString(idx++));
          ((InvoiceLineProduct)ccr.getInvoiceLine()).getProductGroup().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
          ((InvoiceLineProduct)ccr.getInvoiceLine()).setBillingMethod(rs.getInt(idx++));

          // When no size definition is linked the size stays unset and its code and description
          // columns are skipped.
          id = rs.getLong(idx++);
          if (!rs.wasNull()) {
            ((InvoiceLineProduct)ccr.getInvoiceLine()).setSizeDefinition(new SizeDefinition(id));
            ((InvoiceLineProduct)ccr.getInvoiceLine()).getSizeDefinition().setCode(rs.getString(idx++));
            ((InvoiceLineProduct)ccr.getInvoiceLine()).getSizeDefinition().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
          } else {
            idx++; //skip sizecode/description
            idx++;
          }
          // finishing method
          id = rs.getLong(idx++);
          if (!rs.wasNull()) {
            ((InvoiceLineProduct)ccr.getInvoiceLine()).setFinishingMethod(new FinishingMethod(id));
            ((InvoiceLineProduct)ccr.getInvoiceLine()).getFinishingMethod().setCode(rs.getString(idx++));
            ((InvoiceLineProduct)ccr.getInvoiceLine()).getFinishingMethod().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
          } else {
            idx++; // skip finishing method code and description
            idx++;
          }
          ((InvoiceLineProduct)ccr.getInvoiceLine()).setDeliverySchemeCode(rs.getString(idx++));
        } else {
          // These eleven skips match the product columns from product_link_id to
          // deliveryschemecode; adding or removing a product column in the select means changing
          // this count too.
          idx++; // skip
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
          idx++;
        }

        ccr.setQuantity(rs.getDouble(idx++));
        ccr.setWeek(rs.getInt(idx++));
        ccr.setYear(rs.getInt(idx++));
        ccr.setAmount(rs.getDouble(idx++));

        lines.add(ccr);
      }
    } catch (Exception e) {
      // Errors are handed to the handler, and whatever lines were read before the failure are
      // still returned.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return lines;
  }

  /**
   * @param customerID id of the customer
   * @param date any day of the week to cumulate
   * @return list of cost centers, products, sizes, finishing methods and quantities
   */
  @Override
  public ArrayList getCummulatedInvoiceLineInfo(long customerID, Date date) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList lines = new ArrayList();
    // The given date is widened to its whole week; year and week are taken from the same date so
    // the invoice date range and the cost report week refer to one week.
    Date firstDayOfDate = ABSUtil.getDateFirstDayOfWeek(date);
    Date lastDayOfDate = ABSUtil.getDateLastDayOfWeek(date);
    int year = ABSUtil.getYearNumberOfWeek(date);
    int week = ABSUtil.getWeekNumber(date);
    try {
      // Quantities are summed per cost center, product, size and finishing method over the
      // customer's invoices of that week, leaving out credited invoices, credit notes and child
      // headers that are not their own parent.
      String sqlStatement =
          "  SELECT SUM(CRI.QUANTITY), CRI.COSTCENTER_LINK_ID, " +
          "         ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID " +
          "  FROM INVOICEHEADER IH, INVOICELINE IL, INVOICELINEPRODUCT ILP, COSTREPORTINFO CRI " +
          "  WHERE IL.INVOICELINETYPE_ID = ? and IL.INVOICELINE_ID = ILP.INVOICELINE_ID AND " +
          "        IL.INVOICELINE_ID = CRI.INVOICELINE_ID AND " +
          "        IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID AND " +
          "        IH.INVOICEFREQUENCY_ID = ? AND IH.DELTOCUSTOMER_LINK_ID = ? AND " +
          "        IH.INVOICETYPE = ? AND " +
          "         IH.INVOICEDATE >= ? AND IH.INVOICEDATE <= ? AND " +
          "        IH.STATUS_ID != ? and IH.DOCUMENTTYPE = ? AND " +
          "        (nvl(IH.PARENTINVOICEHEADER_ID, 0) = 0 or " +
          "        IH.PARENTINVOICEHEADER_ID <> IH.INVOICEHEADER_ID) AND " +
          "        nvl(IH.CREDITEDINVOICEHEADER_ID, 0) = 0 AND " +
          "        ih.credited = 0 AND " +
          "        CRI.YEAR = ? AND CRI.WEEK = ?  " +
          "  GROUP BY CRI.COSTCENTER_LINK_ID, ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID ";


      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, 1); // IL.INVOICELINETYPE_ID = ? and
      stmt.setLong(idx++, 0); //IH.INVOICEFREQUENCY_ID = ? AND
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, 1); // IH.INVOICETYPE = ? AND
      stmt.setDate(idx++, firstDayOfDate);
      stmt.setDate(idx++, lastDayOfDate);
      // Invoices with this status are excluded from the sum.
      stmt.setLong(idx++, AppServer.getInstance().getStatusID("IN", "3",
                getSession().getLocale()));
      stmt.setLong(idx++, 1); // IH.DOCUMENTTYPE = ? AND
      stmt.setInt(idx++, year);
      stmt.setInt(idx++, week);

      rs = stmt.executeQuery();
      while (rs.next()) {
        double qty = rs.getDouble(1);
        // Groups whose quantities cancel out to zero are not returned.
        if (qty == 0) {
          continue;
        }
        CostCenterInvoiceLine ccil = new CostCenterInvoiceLine();
        ccil.setQuantity(qty);
        ccil.setCostCenter(new CostCenter(rs.getLong(2)));

        // Each result row becomes its own product line with exactly one cost center line holding
        // the summed quantity.
        InvoiceLineProduct sumILP = new InvoiceLineProduct();
        sumILP.setProduct(new Product(rs.getLong(3)));
        sumILP.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
        sumILP.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
        ArrayList ccils = new ArrayList();
        ccils.add(ccil);
        sumILP.setAllCostCenterInvoiceLines(ccils);
        lines.add(sumILP);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return lines;
  }

  /**
   * Returns InvoiceLineProduct/InvoiceLineVarious objects holding only their id, without details.
   */
  @Override
  public ArrayList getCollectionSimple(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try {
      // Construct the  JDBC statement.
      String sqlStatement = "select A.INVOICELINE_ID, B.INVOICELINE_ID, C.INVOICELINE_ID FROM INVOICELINE A " +
                            "      left outer join  INVOICELINEPRODUCT B on A.INVOICELINE_ID = B.INVOICELINE_ID " +
                            "      left outer join INVOICELINEVARIOUS C on A.INVOICELINE_ID = C.INVOICELINE_ID " +
                            " WHERE 0=0 ";
      // A null where clause means no criteria, so nothing is bound; the "0=0" lets criteria always
      // be added with AND.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      sqlStatement = sqlStatement.concat(" ORDER BY A.LINENUMBER ");

      stmt = con.prepareStatement(sqlStatement);
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }

      rs = stmt.executeQuery();

      // The fetch size only sizes the list initially; the list still grows with every row.
      al = new ArrayList(rs.getFetchSize());
      int i = 1;
      long id = 0;
      // The variable is not reset per row, so a row with neither a product nor a various id adds
      // the object of the previous row, or null for the first row.
      InvoiceLine invoiceline = null;
      while (rs.next()) {
        // Push resultset on standard colletion
        id = rs.getLong(1);
        id = rs.getLong(2);
        if (!rs.wasNull()) {
          invoiceline = new InvoiceLineProduct(id);
        }
        id = rs.getLong(3);
        if (!rs.wasNull()) {
          // When both a product and a various row exist, the various line wins.
          invoiceline = new InvoiceLineVarious(id);
        }
        al.add(invoiceline);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // The list is null when the query fails before it is created.
    return al;
  }

  @Override
  public void createInvoiceLineDetail(InvoiceLine invoiceLine, ArrayList invoiceLineDetails) throws ServerArchipelException {
    try {
      Iterator it = invoiceLineDetails.iterator();
      while (it.hasNext()) {
        InvoiceLineDetail ild = (InvoiceLineDetail) it.next();
        // Each detail is linked to the line and its header before it is stored, so details must be
        // created after the line has its header set.
        ild.setInvoiceLine(invoiceLine);
        ild.setInvoiceHeader(invoiceLine.getInvoiceHeader());
        genericCreate(ild);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * @return total of invoiceLines, only meant for invoiceLine.extend = 'Y'
   */
  @Override
  public double getTotalInvoiceAmount(long invoiceHeaderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // The sum is null when no extended line exists, which reads as 0.
      double tia = 0;
      String sqlStatement =
          " SELECT SUM(AMOUNT) FROM INVOICELINE " +
          " where INVOICELINE.INVOICEHEADER_ID = ? AND INVOICELINE.EXTEND = 'Y' ";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, invoiceHeaderID);

      rs = stmt.executeQuery();

      if (rs.next()) {
        tia = rs.getDouble(1);
      }
      return tia;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only after an error was handled, so a failure yields 0 rather than an exception.
    return 0;
  }

  /**
   * @return true when the product, size and finishing method are already invoiced for image care
   *         for the delivery customer between minDate and maxDate
   * @throws ServerArchipelException
   */
  @Override
  public boolean isPlpcAlreadyInvoicedForImageCareInSameWeek(Date minDate, Date maxDate, long delToCustomerID,
                                                             long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
    boolean exists = false;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
              "select ih.invoiceheader_id, ih.invoicenumber \n" +
              "from invoicelineproduct ilp, invoiceline il, invoiceheader ih \n" +
              "where ilp.invoiceline_id = il.invoiceline_id \n" +
              "      and il.invoiceheader_id = ih.invoiceheader_id \n" +
              "      and ih.status_id <> ? \n" +
              "      and ih.deltocustomer_link_id = ? \n" +
              "      and ih.invoicedate >= ? and ih.invoicedate <= ? \n" +
              "      and ilp.product_link_id = ? \n" +
              "      and ilp.sizedefinition_link_id = ? \n" +
              "      and ilp.finishingmethod_id = ? \n" +
              "      and il.invoicelinetype_id = 11 \n" +
              "      and il.invoicelinesubtype >= 19 \n" +
              "      and il.invoicelinesubtype <= 25 \n";

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, getCancelledInvoiceStatusID());
      stmt.setLong(idx++, delToCustomerID);
      stmt.setDate(idx++, minDate);
      stmt.setDate(idx++, maxDate);
      stmt.setLong(idx++, productID);
      stmt.setLong(idx++, sizeID);
      stmt.setLong(idx++, finishingMethodID);

      rs = stmt.executeQuery();
      // One matching row is enough; the selected columns are not read.
      if (rs.next()) {
        exists = true;
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return exists;
  }

  /**
   * @return cost center of the first invoice line of the header that has one, otherwise null
   */
  @Override
  public CostCenter getFirstCostCenterInvLineForInvHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException {

    ArrayList costCenterAr = new ArrayList();
    CostCenter costCenter = null;
    InvoiceLine invoiceLine = null;
    try {
      ArrayList invLine = invoiceHeader.getInvoiceLines();
      if (invLine != null) {
        Iterator invLineIt = invLine.iterator();
        while (invLineIt.hasNext()) {

          invoiceLine = (InvoiceLine) invLineIt.next();
          // Cost center lines are loaded per invoice line until the first line that has one, so
          // cost is one query per line before the match.
          costCenterAr = getCostCenterInvoiceLines(invoiceLine.getID());
          if (costCenterAr != null) {
            if (costCenterAr.size() > 0) {
              costCenter = ((CostCenterInvoiceLine) costCenterAr.get(0)).getCostCenter();
              break;
            }
          }
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    // Null when the header has no lines, no line has a cost center, or an error was handled.
    return costCenter;
  }


	@Override
	public void updateCostCenterInvLines(long invoiceHeaderID,long costCenterID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		try{
			String sqlStatement=" UPDATE Costcenterinvoiceline ccil \n"+
					" SET ccil.costcenter_link_id = ? \n"+
					" WHERE ccil.invoiceline_id IN (SELECT il.invoiceline_id \n"+
					" FROM invoiceline il,invoiceheader ih \n"+
					" WHERE il.invoiceheader_id=ih.invoiceheader_id \n"+
					" AND ih.invoiceheader_id = ? ) ";
			stmt=con.prepareStatement(sqlStatement);
			int idx=1;
			stmt.setLong(idx++,costCenterID);
			stmt.setLong(idx++,invoiceHeaderID);
			stmt.execute();

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				DbUtils.close(stmt);
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public String getInvoiceLineSubTypeDescription(long invoiceLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		String sqlStatement;
		int index=-1;
		String invoiceLineSubTypeDescription=null;
		try{
			//get custom
			sqlStatement=" SELECT ils_d.description\n"+
					" FROM invoicelinesubtype_desc ils_d, invoicelinesubtype ils,invoiceline il\n"+
					" WHERE ils_d.invoicelinesubtype_id = ils.invoicelinesubtype_id\n"+
					"   AND ils.invoicelinetype_id = il.invoicelinetype_id\n"+
					"   AND ils.subtype = il.invoicelinesubtype\n"+
					"   AND ils_d.language_id = ? \n"+
					"   AND il.invoiceline_id = ?";
			stmt=con.prepareStatement(sqlStatement);
			index=1;
			// Asks first for the description in the session language. The factory description
			// below is the fallback when no translation exists.
			stmt.setLong(index++,getSession().getCurrentLanguage().getID());
			stmt.setLong(index++,invoiceLineID);
			rs=stmt.executeQuery();
			if (rs.next()){
				invoiceLineSubTypeDescription=rs.getString(1);
			} else {
				//get default
				rs.close();
				stmt.close();
				sqlStatement=" SELECT ils.factorydescription\n"+
						" FROM invoicelinesubtype ils,invoiceline il\n"+
						" WHERE ils.invoicelinetype_id = il.invoicelinetype_id\n"+
				"   AND ils.subtype = il.invoicelinesubtype\n"+
				"   AND il.invoiceline_id = ?";
				stmt=con.prepareStatement(sqlStatement);
				index=1;
				stmt.setLong(index++,invoiceLineID);
				rs=stmt.executeQuery();
				if (rs.next()){
					invoiceLineSubTypeDescription=rs.getString(1);
				}
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return invoiceLineSubTypeDescription;
	}

	@Override
	public InvoiceLineProduct getInvoiceLineProductForAdjustInSettlement(long invoiceLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		ResultSet rs=null;
		InvoiceLineProduct ilp=null;
		try {
			sqlStatement=" SELECT IH.DELTOCUSTOMER_LINK_ID, ILP.PRODUCT_LINK_ID, ILP.SIZEDEFINITION_LINK_ID, ILP.FINISHINGMETHOD_ID, \n"+
					"                        RC.DRIVINGDATE \n"+
					"                        FROM INVOICELINEPRODUCT ILP, INVOICELINE IL, INVOICEHEADER IH, ROUTECONTROL RC\n"+
					"                       WHERE ILP.INVOICELINE_ID = IL.INVOICELINE_ID  \n"+
					"                       AND IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n"+
					"                       AND IH.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\n"+
					"                       AND ILP.INVOICELINE_ID = ? ";
			stmt=con.prepareStatement(sqlStatement);
			stmt.setLong(1,invoiceLineID);
			rs=stmt.executeQuery();

			// Returns null when the line has no product row or its header has no route control,
			// because the joins are inner joins.
			if (!rs.next()){
				return null;
			}
			else{
				ilp=new InvoiceLineProduct(invoiceLineID);
				// Builds placeholder objects holding only the IDs and driving date needed for
				// settlement adjustment.
				ilp.setInvoiceHeader(new InvoiceHeader());
				ilp.getInvoiceHeader().setCustomer(new Customer(rs.getLong(1)));
				ilp.setProduct(new Product(rs.getLong(2)));
				ilp.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
				ilp.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
				ilp.getInvoiceHeader().setRouteControl(new RouteControl());
				ilp.getInvoiceHeader().getRouteControl().setDrivingDate(rs.getDate(5));
			}
		}
		catch (SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
			return null;
		}
		finally {
			DbUtils.close(rs,stmt);
		}
		return ilp;
	}

	@Override
	public void updateCreditInvoiceLine(long origInvLineID,long creditInvLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		try {
			sqlStatement=" update invoiceline set creditinvoiceline_id = ? where invoiceline_id = ? ";
			stmt=con.prepareStatement(sqlStatement);
			int idx=1;
			stmt.setLong(idx++,creditInvLineID);
			stmt.setLong(idx++,origInvLineID);
			stmt.executeUpdate();
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public boolean isInvoiceLineCredited(long invLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		ResultSet rs=null;
		try {
			// Answers whether some line already names this ID as its credit line. The column is
			// set by updateCreditInvoiceLine.
			sqlStatement=" select 1\n"+
					" from invoiceline il\n"+
					" where il.creditinvoiceline_id = ?";
			stmt=con.prepareStatement(sqlStatement);
			int idx=1;
			stmt.setLong(idx++,invLineID);
			rs=stmt.executeQuery();
			if (!rs.next()){
				return false;
			}
			return true;
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs,stmt);
		}
		// Reached only when an exception was handled, so failures report false.
		return false;
	}

	@Override
	public void createCostReportExtraInfo(long invoiceLineID,ArrayList costReportExtraInfoLines) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		CostReportExtraInfo cri=null;
		Iterator it=null;
		// One timestamp is shared by all rows inserted in this call.
		Timestamp timestamp=new Timestamp(System.currentTimeMillis());
		try {
			sqlStatement="insert into COSTREPORTEXTRAINFO(INVOICELINE_ID, COSTCENTER_LINK_ID, WEEK, YEAR, STANDARDQUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?) ";
			stmt=con.prepareStatement(sqlStatement);
			it=costReportExtraInfoLines.iterator();
			while (it.hasNext()){
				cri=(CostReportExtraInfo)it.next();
				// The statement is reused for each entry, with every parameter rebound before each
				// insert.
				stmt.clearParameters();
				stmt.setLong(1,invoiceLineID);
				// The entry's ID is stored as the cost-center link.
				stmt.setLong(2,cri.getID());
				stmt.setLong(3,cri.getWeek());
				stmt.setLong(4,cri.getYear());
				stmt.setDouble(5,cri.getStandardQuantity());
				stmt.setLong(6,getSysUserID());
				stmt.setTimestamp(7,timestamp);
				stmt.execute();
			}
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Binds and runs an insert or update of an excess-amount row on a statement prepared by the
	 * caller. The placeholder order must match that SQL: on create the row ID comes first, on
	 * update the row ID comes last as the WHERE key. The returned id is always 0.
	 */
	public long createOrStoreExcessAmountInfo(PreparedStatement stmt,PersistentObject po,long sysUserID,boolean createOperation) throws Exception{
		long id=0;
		int index=1;
		InvoiceLineExcessAmount ilea=(InvoiceLineExcessAmount)po;

		if (createOperation){
			stmt.setLong(index++,ilea.getID());
		}


		stmt.setByte(index++,ilea.getInvoiceTo());
		stmt.setLong(index++,ilea.getInvoiceCustomer().getID());
		stmt.setString(index++,ilea.getInsurancePolicyNumber());
		// -999 marks "no customer invoice line" and is stored as SQL NULL. Loading maps NULL back
		// to -1, not -999, so a loaded object saved again binds -1 instead of NULL.
		if (ilea.getCustomerInvoiceLineID()==-999) {
			stmt.setNull(index++,java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++,ilea.getCustomerInvoiceLineID());
		}

		stmt.setString(index++,ilea.isInvoicedToCustomer()?"Y":"N");
		stmt.setDouble(index++,ilea.getCappedAmount());
		stmt.setLong(index++,sysUserID);
		stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));

		if (!createOperation){
			stmt.setLong(index++,po.getID());
		}

		int rows=stmt.executeUpdate();

		// An update that matched no row is raised as NO_DATA_FOUND, so a missing row is not
		// ignored. A create never checks the row count.
		if ((!createOperation) && rows==0) throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}

	/**
	 * Reads one excess-amount row keyed by the object's ID into that object. Column 1 is the key,
	 * so reading starts at column 2. No row raises NO_DATA_FOUND.
	 */
	private void loadExcesssAmountInfo(PreparedStatement stmt,PersistentObject po) throws Exception{
		ResultSet rs=null;
		try{
			int index=1;
			InvoiceLineExcessAmount ilea=(InvoiceLineExcessAmount)po;
			stmt.setLong(1,ilea.getID());
			rs=stmt.executeQuery();

			if (!rs.next()) {
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			}else {
				index=2;
				ilea.setInvoiceTo(rs.getByte(index++));
				ilea.setInvoiceCustomer(new Customer(rs.getLong(index++)));
				// Replaces the customer holding only the bare ID with the aggregated customer
				// record. That call returns null when the customer has no open, uninvoiced excess
				// amounts in the current business unit and status, and the null is set as is.
				ilea.setInvoiceCustomer(getCustomerForInvoiceLineExcessAmount(ilea.getInvoiceCustomer().getID()));
				ilea.setInsurancePolicyNumber(rs.getString(index++));
				long id=rs.getLong(index++);
				// getLong returns 0 for NULL, so wasNull is checked to store -1 instead.
				if (rs.wasNull()) ilea.setCustomerInvoiceLineID(-1);
				else ilea.setCustomerInvoiceLineID(id);
				ilea.setInvoicedToCustomer("Y".equals(rs.getString(index++)));
				ilea.setCappedAmount(rs.getDouble(index++));
				ilea.setSystemUserID(rs.getLong(index++));
				ilea.setTimestamp(rs.getTimestamp(index++));
			}




		}finally{
			DbUtils.close(rs);
		}
	}

	@Override
	public InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long ihID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		InvoiceLineExcessAmount ilea=null;

		try{
			// Aggregates the header's open excess-amount lines into one dummy object. The MIN
			// values pick one representative line, and the adjustment price is the negated line
			// total. For lines of 30 and 20 the price is -50. With no matching lines the aggregate
			// still returns one row of NULLs, so an object with ID 0 is returned, not null.
			String sqlStatement=" select  min(ilea.invoiceline_id), min(ilea.insurancepolicynumber) ,  min(ilea.systemuser_id), min(ilea.timestamp) , (-1) * sum (il.amount) from invoicelineexcessamount ilea, invoiceheader ih, invoiceline il, invoiceheaderclient ihc \n"+
					"where ilea.invoiceline_id = il.invoiceline_id\n"+
					"and ih.invoiceheader_id = il.invoiceheader_id\n"+
					"and ihc.invoiceheader_id = ih.invoiceheader_id\n"+
					"and ilea.customerinvoiceline_id is null \n"+
					"and ih.invoiceheader_id =  ?";

			stmt=con.prepareStatement(sqlStatement);

			int idx=1;
			stmt.setLong(idx++,ihID);
			rs=stmt.executeQuery();
			if ((rs.next())){
				idx=1;
				ilea=new InvoiceLineExcessAmount(rs.getLong(idx++));
				ilea.setInsurancePolicyNumber(rs.getString(idx++));
				ilea.setSystemUserID(rs.getLong(idx++));
				ilea.setTimestamp(rs.getTimestamp(idx++));
				ilea.setAdjustmentPrice(rs.getDouble(idx++));
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return ilea;
	}

	@Override
	public ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria sc) throws ServerArchipelException{

		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList al=null;
		InvoiceHeader ih;
		InvoiceHeaderClient ihc;
		Client client;
		InvoiceLineExcessAmount ilea;
		try{

			// One row per invoice number for open excess amounts whose header has the status
			// fetched below. MIN is applied to columns that are not grouped so they can be
			// selected. The negated sum becomes the header's line total.
			String sqlStatement=" select min(ih.invoiceheader_id), ih.invoicenumber, min(ih.invoicedate), min(ih.deltocustomer_link_id) , min(ih.deltocustomername), min(ih.deltocustomernumber),(-1) * sum (il.amount), min(ihc.client_link_id), min(ihc.clientnumber), min(ihc.name), min(ihc.roomnumber), \n"+
					"min(ilea.invoiceline_id), min(ilea.insurancepolicynumber) ,  min(ilea.systemuser_id), min(ilea.timestamp)\n"+
					"from invoicelineexcessamount ilea, invoiceheader ih, invoiceline il, invoiceheaderclient ihc \n"+
					"where ilea.invoiceline_id = il.invoiceline_id\n"+
					"and ih.invoiceheader_id = il.invoiceheader_id\n"+
					"and ihc.invoiceheader_id = ih.invoiceheader_id\n"+
					"and ilea.customerinvoiceline_id is null and ih.status_id = ? \n";

			// The optional criteria are appended after the fixed status filter. Their bind
			// variables therefore start at index 2.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere!=null){
				sqlStatement=sqlStatement+" and "+sqlWhere;
			}
			sqlStatement=sqlStatement.concat(" group by ih.invoicenumber ");

			stmt=con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setLong(index++,AppServer.getInstance().getStatusID("IN","2",getSession().getLocale()));

			if (sqlWhere!=null){
				doBindVariables(index,stmt,sc);
			}
			rs=stmt.executeQuery();

			// The fetch size is only a starting capacity. The list still grows to hold every row.
			al=new ArrayList(rs.getFetchSize());
			while (rs.next()){
				index=1;
				ih=new InvoiceHeader(rs.getLong(index++));
				ih.setInvoiceNumber(rs.getLong(index++));
				ih.setInvoiceDate(rs.getDate(index++));
				ih.setCustomer(new Customer(rs.getLong(index++)));
				ih.getCustomer().setName(rs.getString(index++));
				ih.getCustomer().setNumber(rs.getLong(index++));
				// Runs one extra query per result row to fill the customer's default business
				// unit.
				ih.getCustomer().setDefaultBU(pdCustomer.getCustomerDefalutBU(ih.getCustomer().getID()));
				ih.setSumInvoiceLineAmounts(rs.getDouble(index++));
				ihc=new InvoiceHeaderClient();
				client=new Client(rs.getLong(index++));
				client.setClientNumber(rs.getLong(index++));
				client.setName(rs.getString(index++));
				ihc.setClient(client);
				ihc.setRoomNumber(rs.getString(index++));
				ih.setInvoiceHeaderClient(ihc);
				ilea=new InvoiceLineExcessAmount(rs.getLong(index++));
				ilea.setInsurancePolicyNumber(rs.getString(index++));
				ilea.setSystemUserID(rs.getLong(index++));
				ilea.setTimestamp(rs.getTimestamp(index++));
				ih.setInvoicelineExcess(ilea);
				al.add(ih);
			}

		}catch(SQLException e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	@Override
	public void updateInvoiceLineExcessAmount(ArrayList invoiceLines,long invoiceLineID) throws ServerArchipelException{
		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		String sqlStatement=null;
		try{
			// One placeholder per ID in the IN list, after the two SET values. An empty list
			// produces "in ()", which is invalid SQL. The list elements must be Long, or the cast
			// fails.
			sqlStatement=" update invoicelineexcessamount ilea set ilea.customerinvoiceline_id = ? , ilea.invoicedtocustomer_yn = ? where ilea.invoiceline_id  in ("+getParams(invoiceLines.size())+") " ;
			stmt=con.prepareStatement(sqlStatement);
			int idx=1;

			stmt.setLong(idx++,invoiceLineID);
			stmt.setString(idx++,"Y");
			for(int i=0;i<invoiceLines.size();i++){
				stmt.setLong(idx++,((Long)invoiceLines.get(i)).longValue());
			}
			stmt.execute();
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria sc) throws ServerArchipelException{

		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		ArrayList al=null;
		InvoiceLineExcessAmount ilea;
		long buID=getSession().getCurrentBusinessUnit().getID();

		try{

			// Groups open, not-yet-invoiced excess amounts ("N") by customer number, limited to
			// the session's business unit and the status fetched below. The hint names the index
			// on the excess-amount table to use.
			String sqlStatement=" select /*+index(i XIE1INVOICEEXCESSAMOUNT)*/ min(i.invoiceline_id), min(c.customer_id), c.customernumber, min(c.name), (-1) * sum(il.amount) ,count(distinct(ih.invoiceheader_id))  \n"+
					"                    from invoicelineexcessamount i, customer c, invoiceline il, invoiceheader ih\n"+
					"                    where c.customer_id = i.invoicecustomer_link_id\n"+
					"                    and il.invoiceline_id = i.invoiceline_id\n"+
					"                    and ih.invoiceheader_id = il.invoiceheader_id\n"+
					"                    and i.customerinvoiceline_id is null\n"+
					"                    and i.invoicedtocustomer_yn = ? \n"+
					"                    and ih.invoicebusinessunit_id = ? \n"+	
					"                    and ih.status_id = ? \n"+			
					"                    group by c.customernumber \n"+
					"                    order by c.customernumber\n"+
					"                    ";
			stmt=con.prepareStatement(sqlStatement);

			int index=1;
			stmt.setString(index++,"N");
			stmt.setLong(index++,buID);
			stmt.setLong(index++,AppServer.getInstance().getStatusID("IN","2",getSession().getLocale()));
			rs=stmt.executeQuery();
			al=new ArrayList(rs.getFetchSize());
			while (rs.next()){
				index=1;
				ilea=new InvoiceLineExcessAmount(rs.getLong(index++));
				Customer cust=new Customer(rs.getLong(index++));
				cust.setNumber(rs.getLong(index++));
				cust.setName(rs.getString(index++));
				// Column 5 is the negated sum of line amounts and column 6 is the count of
				// distinct invoices. They are stored as the minimum invoice amount and the
				// allocation method.
				cust.setMinimumInvoiceAmount(rs.getDouble(index++));
				cust.setAllocationMethod(rs.getInt(index++));
				ilea.setInvoiceCustomer(cust);
				al.add(ilea);
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	/**
	 * Same aggregation as the collection query, limited to one customer. Returns null when no row
	 * matches. There is no GROUP BY, so the aggregate returns one row even then, and a customer
	 * with ID 0 is built from its NULLs.
	 */
	public Customer getCustomerForInvoiceLineExcessAmount(long custID) throws ServerArchipelException{

		Connection con=Transaction.getConnection();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		Customer cust=null;
		long buID=getSession().getCurrentBusinessUnit().getID();

		try{

			String sqlStatement="select  min(c.customer_id), min(c.customernumber), min(c.name), (-1) * sum(il.amount) ,count(distinct(ih.invoiceheader_id)) \n"+
					"                    from invoicelineexcessamount i, customer c, invoiceline il, invoiceheader ih\n"+
					"                    where c.customer_id = i.invoicecustomer_link_id\n"+
					"                    and il.invoiceline_id = i.invoiceline_id\n"+
					"                    and ih.invoiceheader_id = il.invoiceheader_id\n"+
					"                    and i.customerinvoiceline_id is null\n"+
					"                    and i.invoicedtocustomer_yn = ?  \n"+
					"                    and ih.invoicebusinessunit_id = ? \n"+
					"                    and ih.status_id = ?\n"+
					"                    and i.invoicecustomer_link_id = ? ";

			stmt=con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setString(index++,"N");
			stmt.setLong(index++,buID);
			stmt.setLong(index++,AppServer.getInstance().getStatusID("IN","2",getSession().getLocale()));
			stmt.setLong(index++,custID);
			rs=stmt.executeQuery();

			while (rs.next()){
				index=1;
				cust=new Customer(rs.getLong(index++));
				cust.setNumber(rs.getLong(index++));
				cust.setName(rs.getString(index++));
				cust.setMinimumInvoiceAmount(rs.getDouble(index++));
				cust.setAllocationMethod(rs.getInt(index++));
			}

		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs,stmt);
		}

		return cust;

	}


	@Override
	public ArrayList getCostReportExtraInfoLines(long invoiceLineID)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows come back ordered by year and then week, so callers receive the entries in
			// chronological order.
			String sqlStatement =
				"select INVOICELINE_ID, " +
					"COSTCENTER_LINK_ID, " +
					"WEEK, " +
					"YEAR, " +
					"STANDARDQUANTITY, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP " +
					"from COSTREPORTEXTRAINFO CREI " +
					"where INVOICELINE_ID = ? "+
					"order by YEAR, WEEK ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();

			ArrayList result = new ArrayList();
			while (rs.next()) {
				CostReportExtraInfo cri = new CostReportExtraInfo();
				// The second column is the cost center link, not the INVOICELINE_ID; it is what
				// ends up as the ID of each CostReportExtraInfo.
				cri.setID(rs.getLong(2)); //set costCenter to costReportLines
				cri.setWeek(rs.getInt(3));
				cri.setYear(rs.getInt(4));
				cri.setStandardQuantity(rs.getDouble(5));
				cri.setSystemUserID(rs.getLong(6));
				cri.setTimestamp(rs.getTimestamp(7));
				result.add(cri);
			}
			return result;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns false both when the TRADE module is absent and when the check itself throws; the
	 * exception is only logged.
	 */
	private boolean hasTrade() {
		boolean hasTrade = false;
		try {
			hasTrade = AppServer.getInstance().hasModule("TRADE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasTrade;
	}
	@Override
	public void createInvoiceLineClientRents(long invoiceLineID, ArrayList invoiceLineClientRents)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// All client rent rows from one call share this single timestamp.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement =
				"insert into INVOICELINECLIENTRENT(INVOICELINE_ID, " +
					"CLIENT_LINK_ID, " +
					"QUANTITY, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP) " +
					"values " +
					"(?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);
			InvoiceLineClientRent ilcr;
			for (Iterator it = invoiceLineClientRents.iterator(); it.hasNext();) {
				ilcr = (InvoiceLineClientRent)it.next();
				// Parameters are cleared per row, so no value from the previous line can carry
				// over into the next insert.
				stmt.clearParameters();

				stmt.setLong(1, invoiceLineID);
				stmt.setLong(2, ilcr.getClient().getID());
				stmt.setDouble(3, ilcr.getQuantity());
				stmt.setLong(4, getSysUserID());
				stmt.setTimestamp(5, timestamp);
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Creates all invoicelineactivity lines for given invoiceline
	 */
	@Override
	public void createInvoiceLineActivitiesPerProcBU(long invoiceLineID,
	                                                 ArrayList invoiceLineActivitiesPerProcBU) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// One timestamp is taken before the loop, so all rows inserted by this call carry the same
		// TIMESTAMP value.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement = "insert into INVOICELINEACTIVITY(INVOICELINEACTIVITY_ID," +
			" INVOICELINE_ID,"+
			" PROCESSINGBUSINESSUNIT_ID,"+
			" YEAR," +
			" WEEK," +
			" BILLEDQTY," +
			" AMOUNT," +
			" SYSTEMUSER_ID," +
			" TIMESTAMP)" +
			" values"+
			" (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			stmt = con.prepareStatement(sqlStatement);
			InvoiceLineActivity ilA;
			long id = 0;
			// Lines are merged first so that no two inserted rows break the table's unique
			// constraint; the list is then replaced by the collapsed result, and every later step
			// sees only the merged lines.
			invoiceLineActivitiesPerProcBU = collapsLinesForUniqueConstraint(invoiceLineActivitiesPerProcBU);
			for (Iterator it = invoiceLineActivitiesPerProcBU.iterator(); it.hasNext();) {
				ilA = (InvoiceLineActivity)it.next();
				stmt.clearParameters();
				
				if(ilA.getProcessingBusinessUnit() == null){
					ExceptionHandlerServer.addToLogOnly("InvoiceGeneration error : ProcessBu is not set up on the invoicelineactivity, default is taken!!!!" +
							" invoicelineID : "+invoiceLineID);
				}
				// A fresh ID is fetched from the table sequence for every row, on the same
				// connection, so IDs come from the same transaction as the inserts; a failure here
				// becomes an SQLException with a localized message and goes to the handler.
				try{
					id = getTableNextID(con, "INVOICELINEACTIVITY");
				}catch(Exception ex){
					throw new SQLException(getResourceBundle("InvoiceLineType_Res").getString("msgFail_to_get_nextID"));
				}
				stmt.setLong(1, id); 
				stmt.setLong(2, invoiceLineID);
				// A missing processing business unit does not abort the insert: the current
				// session's business unit is written instead, and the warning logged above is the
				// only trace of it.
				stmt.setLong(3, (ilA.getProcessingBusinessUnit()!=null? 
						ilA.getProcessingBusinessUnit().getID()
						:getSession().getCurrentBusinessUnit().getID()));
				stmt.setInt(4, ilA.getYear());
				stmt.setInt(5, ilA.getWeek());
				stmt.setDouble(6, ilA.getBilledQty());
				stmt.setDouble(7, ilA.getAmount());
				stmt.setLong(8, getSysUserID());
				stmt.setTimestamp(9, timestamp);
				stmt.execute();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getWearerInventoriesToCreditLossChargeLine(long productID, long sizeID, long wearerEmploymentID) throws
		ServerArchipelException {
		ArrayList wiLines = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
				"select wi.wearerinventory_id " +
				" from weareremployment we, wearerinventory wi " +
				" where we.weareremployment_id = wi.weareremployment_id " +
					"and  we.weareremployment_id = ? " +
					"and  wi.product_id = ? " +
					"and  wi.sizedefinition_id = ? ");
			stmt.setLong(1, wearerEmploymentID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			rs = stmt.executeQuery();

			wiLines = new ArrayList();
			while (rs.next())
				wiLines.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null is returned only when the handler swallows an exception before the list is created;
		// otherwise the list may be empty.
		return wiLines;
	}

	@Override
	public int getDeliveredQtyForSoilTicketLine(long soilTicketLineID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// decode returns 0 when the soil ticket line has invoice line number 0, and the
			// invoiced delivered quantity otherwise; only the first matching row is read.
			stmt = conn.prepareStatement(
				"select decode(stl.invoicelinenumber, 0, 0, ilp.deliveredqty)\n" +
				"  from soilticket         st,\n" +
				"       invoiceheader      ih,\n" +
				"       soilticketline     stl,\n" +
				"       invoiceline        il,\n" +
				"       invoicelineproduct ilp\n" +
				" where st.processbusinessunit_id = ih.invoicebusinessunit_id\n" +
				"   and st.invoicenumber = ih.invoicenumber\n" +
				"   and stl.soilticket_id = st.soilticket_id\n" +
				"   and ih.invoiceheader_id = il.invoiceheader_id\n" +
				"   and stl.product_id = ilp.product_link_id\n" +
				"   and stl.sizedefinition_id = ilp.sizedefinition_link_id\n" +
				"   and stl.finishingmethod_id = ilp.finishingmethod_id\n" +
				"   and il.invoiceline_id = ilp.invoiceline_id\n" +
				"   and stl.soilticketline_id = ?");
			stmt.setLong(1, soilTicketLineID);
			rs = stmt.executeQuery();
			// No matching invoice gives 0, the same value returned after a handled exception.
			if(!rs.next()) return 0;
			
			return rs.getInt(1);
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return 0;
	}

	@Override
	public void removeAllInvoiceLineAdjustments(long invoiceID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(
					"UPDATE INVOICELINE INV " +
					"SET INV.ADJUSTEDAMOUNT = 0, " +
					"INV.ADJUSTMENTBILLEDQTY = 0, " +
					"INV.ADJUSTMENTREASON_ID = NULL, " +
					"INV.SYSTEMUSER_ID = ?, " +
					"INV.TIMESTAMP = ? " +
					" WHERE INV.INVOICEHEADER_ID = ? "
			);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, invoiceID);
			stmt.executeUpdate();
			// The first statement is closed here before the variable is reused; the finally block
			// only closes whichever statement is assigned last.
			stmt.close();
			
			// Product-level adjustments are reset for every line of the same header, so the line
			// and product adjustments are cleared together.
			stmt = con.prepareStatement(
					"UPDATE INVOICELINEPRODUCT INVP " +
					"SET INVP.ADJUSTMENTDELIVEREDQTY = 0, " +
					"INVP.SYSTEMUSER_ID = ?, " +
					"INVP.TIMESTAMP = ? " +
					"WHERE INVP.INVOICELINE_ID IN " +
					"(SELECT INL.INVOICELINE_ID " +
					"FROM INVOICELINE INL " +
					"WHERE INL.INVOICEHEADER_ID = ?) "
			);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, invoiceID);
			stmt.executeUpdate();
			stmt.close();
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long invoiceHeaderID,
	                                                                   long productID,
	                                                                   long sizeID,
	                                                                   long fmID,
	                                                                   int lineNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
					" select il.invoiceline_id " +
					" from invoiceline il, invoicelineproduct ilp, invoicelinetype ilt " +
					" where il.invoiceheader_id = ? " +
					"  and il.invoicelinetype_id = ilt.invoicelinetype_id " +
					" and ilt.type = 8 " +
					" and ilp.invoiceline_id = il.invoiceline_id " +
					" and ilp.product_link_id = ? " +
					" and ilp.sizedefinition_link_id = ? " +
					" and ilp.finishingmethod_id = ? " +
					"and il.linenumber = ? "
			);
			stmt.setLong(1, invoiceHeaderID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, fmID);
			stmt.setInt(5, lineNumber);
			rs = stmt.executeQuery();
			// Null means no line was found; null is also returned after a handled exception.
			if(!rs.next()) return null;
			
			InvoiceLineProduct ilp = new InvoiceLineProduct(rs.getLong(1));
			load(ilp);
			
			return ilp;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public int getBilledAmountReplacementGenerated(long delToCustomerID, long productID,
			long sizeDefinitionID, long finishingMethodID, int invoiceLineSubType, Date startDate, Date endDate, boolean extend) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// The leading comment is an optimizer hint that steers the query to the delivered-to
			// index on the invoice header.
			stmt = conn.prepareStatement("select --+index(ih XSPINVOICEHEADER_DELTO) \n"+
				"  sum(ILP.DELIVEREDQTY) from INVOICELINE IL, INVOICELINEPRODUCT ILP, INVOICEHEADER IH "+
				"where IL.INVOICELINE_ID = ILP.INVOICELINE_ID and IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID " +
				"and IH.DOCUMENTTYPE = ? and IH.INVOICETYPE = ? and IH.STATUS_ID <> ? and IL.INVOICELINETYPE_ID = ? and IL.INVOICELINESUBTYPE = ? " +
				"and IL.EXTEND = ? "+
				" and ILP.PRODUCT_LINK_ID = ? and ILP.SIZEDEFINITION_LINK_ID = ? and ILP.FINISHINGMETHOD_ID = ? "+
				"and IH.DELTOCUSTOMER_LINK_ID = ? and IH.INVOICEDATE >= ? and IH.INVOICEDATE <= ? ");
			int idx = 1;
			// The document type and invoice type are both bound to 1, cancelled invoices are
			// excluded, and the line type is fixed at 7.
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			stmt.setLong(idx++, getCancelledInvoiceStatusID());
			stmt.setInt(idx++, 7);
			stmt.setInt(idx++, invoiceLineSubType);	
			// The boolean is stored as the character flag 'Y' or 'N' in EXTEND.
			stmt.setString(idx++, extend ? "Y" : "N");	
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefinitionID);
			stmt.setLong(idx++, finishingMethodID);
			stmt.setLong(idx++, delToCustomerID);
			stmt.setDate(idx++, startDate);
			stmt.setDate(idx++, endDate);
			rs = stmt.executeQuery();
			// An aggregate always returns one row, so this branch is not expected to run; SUM over
			// no rows yields null, which getInt reads as 0.
			if(!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
			// The summed quantity is read as an int, so any fractional part of DELIVEREDQTY is
			// dropped.
			return rs.getInt(1);
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public Date getLastInvoicedBillingDateForPLPC(long delToCustomerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date lastInvoicedBillingDateForPLPC = null;
		try{
			stmt = conn.prepareStatement(
				"SELECT MAX(IH.INVOICEDATE)\n" +
					"  FROM INVOICEHEADER IH, INVOICELINE IL, INVOICELINEPRODUCT ILP\n" +
					" WHERE IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
					"   AND IL.INVOICELINE_ID = ILP.INVOICELINE_ID\n" +
					"   AND IH.DOCUMENTTYPE = ?\n" +
					"   AND IH.INVOICETYPE = ?\n" +
					"   AND IH.INVOICEFREQUENCY_ID = ? \n" +
					"   AND IH.STATUS_ID <> ?\n" +
					"   AND IL.INVOICELINETYPE_ID = ?\n" +
					"   AND IL.EXTEND = ?\n" +
					"   AND ILP.PRODUCT_LINK_ID = ?\n" +
					"   AND ILP.SIZEDEFINITION_LINK_ID = ?\n" +
					"   AND ILP.FINISHINGMETHOD_ID = ?\n" +
					"   AND IH.DELTOCUSTOMER_LINK_ID = ?");
			int idx = 1;
			stmt.setInt(idx++, 1);
			stmt.setInt(idx++, 1);
			// The invoice frequency ID is bound to 0, and only lines with EXTEND set to 'Y' count.
			stmt.setLong(idx++, 0L);
			stmt.setLong(idx++, getCancelledInvoiceStatusID());
			stmt.setInt(idx++, 7);
			stmt.setString(idx++, "Y");
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefinitionID);
			stmt.setLong(idx++, finishingMethodID);
			stmt.setLong(idx++, delToCustomerID);
			rs = stmt.executeQuery();
			if(!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
			// MAX over no rows returns null, so a product that was never invoiced gives null, not
			// an exception.
			return rs.getDate(1);
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handle( ex );
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public boolean existsInvoiceLineForContractPOCustomer(long contractPurchaseOrderID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
					" select 1 " +
					" from invoiceline il, invoiceheader ih " +
					" where il.invoiceheader_id = ih.invoiceheader_id " +
					" and il.contractpurchaseorder_id = ? " +
					" and ih.deltocustomer_link_id = ? "
			);
			
			stmt.setLong(1, contractPurchaseOrderID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// Only existence is checked: the first row answers, and the rest are never read.
			if(!rs.next()) return false;
			
			return true;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}

	@Override
	public double getSumInvoiceLineAmountWithoutPO(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		double totalAmounts = 0;
		try {
			// Only extended lines of types flagged INCLUDEPOCHECK that have no contract purchase
			// order are summed; a null sum reads as 0.
			String sqlStatement = " SELECT SUM(A.AMOUNT) FROM INVOICELINE A, INVOICELINETYPE ILT WHERE A.INVOICEHEADER_ID = ? AND A.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID AND ILT.INCLUDEPOCHECK = 'Y' AND CONTRACTPURCHASEORDER_ID IS NULL AND A.EXTEND = 'Y'";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				totalAmounts += rs.getDouble(1);
			}

			return totalAmounts;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public boolean existsInvoiceLineWithoutContractPO(long invoiceHeaderID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
					" select 1 " +
					" from invoiceline il, invoiceheader ih " +
					" where il.invoiceheader_id = ih.invoiceheader_id " +
					"and ih.invoiceheader_id = ? "+
					" and il.contractpurchaseorder_id is null " +
					"and il.extend = 'Y' " +
					" and il.invoicelinetype_id <> ? and il.invoicelinetype_id <> ? " +
					" and ih.deltocustomer_link_id = ?");
			
			stmt.setLong(1, invoiceHeaderID);
			// Invoice line types 14 and 18 are left out of the check.
			stmt.setLong(2, 14L);
			stmt.setLong(3, 18L);
			stmt.setLong(4, customerID);
			rs = stmt.executeQuery();
			if(!rs.next()) return false;
			
			return true;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}

	private ABSResourceBundle getServerResourceBundle() {
		return getResourceBundle("ServerMessages_Res");
	}

	private ABSResourceBundle getSettlementResourceBundle() {
		return getResourceBundle("CompleteSettlement_Res");
	}

	@Override
	public boolean hasSpecialChargeLinePercForLoss(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(
					"select 1\r\n" +
					"  from invoiceline             il,\r\n" +
					"       specialchargeperinvline spl,\r\n" +
					"       specialcharge           sp,\r\n" +
					"       invoicelinetypecharge   ilc\r\n" +
					" where il.invoiceline_id = ?\r\n" +
					"   and spl.invoiceline_id = il.invoiceline_id\r\n" +
					"   and spl.specialchargecode = sp.code\r\n" +
					"   and sp.fixedamount = 'N'\r\n" +
					"   and ilc.specialcharge_id = sp.specialcharge_id\r\n" +
					"   and ilc.invoicelinetype_id = ?\r\n");
			int idx = 0;
			stmt.setLong(++idx, invoiceLineID);
			// The line type of the charge link is fixed at 9; only special charges that are not
			// fixed amounts match.
			stmt.setLong(++idx, 9L);
			rs = stmt.executeQuery();
			if(!rs.next()) return false;
			
			return true;
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	@Override
	public long getWearerInventoryIdForInvoiceLine(long invoiceLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String stmtString = "select WI.WEARERINVENTORY_ID\r\n" +
					"  from INVOICELINE IL, INVOICELINEPRODUCT ILP, WEARERINVENTORY WI\r\n" +
					" where IL.INVOICELINE_ID = ILP.INVOICELINE_ID\r\n" +
					"   and WI.PRODUCT_ID = ILP.PRODUCT_LINK_ID\r\n" +
					"   and WI.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID\r\n" +
					"   and WI.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID\r\n" +
					"   and WI.WEAREREMPLOYMENT_ID = ILP.WEAREREMPLOYMENT_LINK_ID\r\n" +
					"   and IL.INVOICELINE_ID = ? \r\n";
			stmt = con.prepareStatement(stmtString);
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			// -1 marks "no wearer inventory found" and is also returned after a handled exception;
			// only the first matching row is used.
			if(!rs.next())
				return -1L;
			
			return rs.getLong(1);
		}
		catch(Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return -1L;
	}


	/**
	 * Merges activity lines with the same business unit, week, year and invoice line,
	 * summing their billed quantities and amounts.
	 */
	private ArrayList<InvoiceLineActivity> collapsLinesForUniqueConstraint(ArrayList<InvoiceLineActivity> invoiceLineActivities) {
		// Returns null, not an empty list, for null or empty input; callers must check for null.
		if(invoiceLineActivities == null || invoiceLineActivities.size() == 0) {
			return null;
		}

		boolean removed = false;
		ArrayList<InvoiceLineActivity> lineCollapsed = new ArrayList();
		// Each incoming line is either merged into the first matching entry already kept or added
		// as a new entry; the kept objects are the input objects themselves, so their quantity and
		// amount are changed in place.
		for(Iterator it = invoiceLineActivities.iterator(); it.hasNext();) {
			InvoiceLineActivity ila = (InvoiceLineActivity) it.next();
			boolean found = false;
			for(InvoiceLineActivity il : lineCollapsed) {
				// IDs are compared with ==, which is a value comparison only while getID returns a
				// primitive.
				if(ila.getProcessingBusinessUnit().getID() == il.getProcessingBusinessUnit().getID()
						&& ila.getWeek() == il.getWeek()
						&& ila.getYear() == il.getYear()
						&& ila.getInvoiceLine().getID() == il.getInvoiceLine().getID()) {
					// Example: two lines for the same unit, week 12, year and invoice line with
					// quantities 3 and 4 and amounts 30 and 40 collapse into one with quantity 7
					// and amount 70.
					il.setBilledQty(il.getBilledQty() + ila.getBilledQty());
					il.setAmount(il.getAmount() + ila.getAmount());
					found = true;
				}
			}
			if(found == false) {
				lineCollapsed.add(ila);
			}
		}

		return lineCollapsed;
	}

	private boolean hasInvoiceCurrency() {
		boolean hasInvoiceCurrency = false;
		try {
			// A lookup failure is only logged, and the method then answers false as if the module
			// were absent.
			hasInvoiceCurrency = AppServer.getInstance().hasModule("INVOICECURRENCY");
		}
		catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return hasInvoiceCurrency;
	}

	@Override
	public void createInvoiceLineCurrency(long invoiceLineID, ArrayList invoiceLineCurrencies) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try{

			String sqlStatement = "insert into INVOICELINECURRENCY " +
					"(" +
					"INVOICELINE_ID, " + //1
					"CURRENCY_ID, " + //2
					"INVOICECURRENCYTYPE, " +//3
					"PRICE, " +//4
					"AMOUNT, " +//5
					"REPAIRPRICEPERMINUTE, " +//6
					"SYSTEMUSER_ID, " + //7
					"TIMESTAMP " + //8
					") " +
					"values (?, ?, ?, ?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);

			// Elements are cast to InvoiceLineCurrency; a list holding any other type fails with a
			// ClassCastException routed to the handler.
			for(Iterator it = invoiceLineCurrencies.iterator(); it.hasNext();) {

				InvoiceLineCurrency ilc = (InvoiceLineCurrency)it.next();

				// Parameters are cleared per row so a value left from the previous row can never
				// leak into the next insert.
				stmt.clearParameters();
				int index = 1;
				stmt.setLong(index++, invoiceLineID);
				stmt.setLong(index++, ilc.getCurrency().getID());
				stmt.setInt(index++, ilc.getInvoiceCurrencyType());
				stmt.setDouble(index++, ilc.getPrice());
				stmt.setDouble(index++, ilc.getAmount());
				stmt.setDouble(index++, ilc.getRepairPricePerMinute());
				// Every row gets the current session user and a fresh timestamp, so rows in one
				// batch may differ by milliseconds.
				stmt.setLong(index++, getSysUserID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				// Each row is executed on its own; a failure part-way leaves earlier rows inserted
				// within the surrounding transaction, and the error goes to the central handler.
				stmt.execute();
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void createInvoiceLineVariousCurrency(long invoiceLineID, ArrayList invoiceLineCurrencies) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			String sqlStatement = "insert into INVOICELINEVARIOUSCURRENCY " +
					"(" +
					"INVOICELINE_ID, " + //1
					"CURRENCY_ID, " + //2
					"INVOICECURRENCYTYPE, " +//3
					"OVERAMOUNT, " +//4
					"VATAMOUNT, " +//5
					"MINIMUMAMOUNT, " +//6
					"MAXIMUMAMOUNT, " +//7
					"PRICE, " +//8
					"SYSTEMUSER_ID, " + //9
					"TIMESTAMP" + //10
					")  " +
					"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);

			for(Iterator it = invoiceLineCurrencies.iterator(); it.hasNext();) {

				// Elements must be InvoiceLineVariousCurrency; the raw list type gives no
				// compile-time check.
				InvoiceLineVariousCurrency ilc = (InvoiceLineVariousCurrency)it.next();

				stmt.clearParameters();
				int index = 1;
				stmt.setLong(index++, invoiceLineID);
				stmt.setLong(index++, ilc.getCurrency().getID());
				stmt.setInt(index++, ilc.getInvoiceCurrencyType());
				stmt.setDouble(index++, ilc.getOverAmount());
				stmt.setDouble(index++, ilc.getVatAmount());
				stmt.setDouble(index++, ilc.getMinimumAmount());
				stmt.setDouble(index++, ilc.getMaximumAmount());
				stmt.setDouble(index++, ilc.getPrice());
				stmt.setLong(index++, getSysUserID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.execute();
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForConsolidatedHUTaxExport(long parentInvoiceHeaderID, long languageID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOInvoiceLineRequest> lines = new ArrayList();

		try {
			String sqlStatement =
					"select  IL.INVOICELINE_ID, \n" +
					"       IL.DESCRIPTION, \n" +
					"       IL.PRICE, \n" +
					"       IL.BILLEDQTY,\n" +
					"       IL.AMOUNT,\n" +
					"\t\t(select ILV.PERCENTAGE\n" +
					"          from INVOICELINEVARIOUS ILV\n" +
					"         where ILV.INVOICELINE_ID =\n" +
					"               (select IL2.INVOICELINE_ID\n" +
					"                  from INVOICELINE IL2\n" +
					"                 where IL2.INVOICEHEADER_ID = ?\n" +
					"                   and IL2.CODE = IL.TAXGROUPCODE)),\n" +
					"\t\tCOALESCE((select RUDESC.DESCRIPTION\n" +
					"          from REGISTRATIONUNIT      RU,\n" +
					"               REGISTRATIONUNIT_DESC RUDESC,\n" +
					"               PRODUCT               P,\n" +
					"               INVOICELINEPRODUCT    ILP\n" +
					"         where ILP.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
					"           and P.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"           and RUDESC.LANGUAGE_ID = ?),\n" +
					"\t\t\t\t\t\t(select RUDESC.DESCRIPTION\n" +
					"                   from REGISTRATIONUNIT      RU,\n" +
					"                        REGISTRATIONUNIT_DESC RUDESC,\n" +
					"                        WEIGHINGCATEGORY      WC,\n" +
					"                        INVOICELINEPRODUCT    ILP\n" +
					"                  where ILP.WEIGHINGCATEGORY_LINK_ID = WC.WEIGHINGCATEGORY_ID\n" +
					"                    and WC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"                    and RUDESC.LANGUAGE_ID = ?))\n" +
					"  from INVOICEHEADER IH, INVOICELINE IL, INVOICELINETYPE ILT \n" ;

					sqlStatement += 
							" where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID \n" +
							"   and IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID \n" +
							"   and ILT.TYPE <> ?\n" +
							"   and IL.EXTEND = ?\n" +
							"   and IH.PARENTINVOICEHEADER_ID = ? order by IL.INVOICEHEADER_ID, IL.LINENUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The tax-rate subquery looks up the tax group line under this header ID, while the
			// outer filter matches child headers by PARENTINVOICEHEADER_ID, so the two IDs play
			// different roles.
			stmt.setLong(index++, parentInvoiceHeaderID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			// Line types whose TYPE equals 18 are left out of the export; the same filter is bound
			// in the regular and credited queries, so change all three together.
			stmt.setInt(index++, 18);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, parentInvoiceHeaderID);
			int lineNumber = 1;
			rs = stmt.executeQuery();
			while(rs.next()) {
				
				index = 1;

					DTOInvoiceLineRequest line = new DTOInvoiceLineRequest();

					line.setInvoiceLineID(rs.getLong(index++));
					line.setDescription(rs.getString(index++));
					line.setPrice(rs.getDouble(index++));
					line.setBilledQty(rs.getDouble(index++));
					line.setAmount(rs.getDouble(index++));
					// getDouble returns 0 when no tax group line matches, so a missing rate is
					// indistinguishable from a zero rate.
					line.setTaxRate(rs.getDouble(index++));
					// COALESCE prefers the product's registration unit description and falls back
					// to the weighing category's; null when neither exists in the requested
					// language.
					line.setRegistrationUnit(rs.getString(index++));
					line.setLineNumber(lineNumber++);
					lines.add(line);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForRegularInvoicesHUTaxExport(long invoiceHeaderID, long languageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOInvoiceLineRequest> lines = new ArrayList();

		try {
			String sqlStatement =
					"select IL.INVOICELINE_ID,\n" +
					"       IL.DESCRIPTION,\n" +
					"       IL.PRICE,\n" +
					"       IL.BILLEDQTY,\n" +
					"       IL.AMOUNT,\n" +
					"\t\t(select ILV.PERCENTAGE\n" +
					"          from INVOICELINEVARIOUS ILV\n" +
					"         where ILV.INVOICELINE_ID =\n" +
					"               (select IL2.INVOICELINE_ID\n" +
					"                  from INVOICELINE IL2\n" +
					"                 where IL2.INVOICEHEADER_ID = ?\n" +
					"                   and IL2.CODE = IL.TAXGROUPCODE)),\n" +
					"\t\tCOALESCE((select RUDESC.DESCRIPTION\n" +
					"          from REGISTRATIONUNIT      RU,\n" +
					"               REGISTRATIONUNIT_DESC RUDESC,\n" +
					"               PRODUCT               P,\n" +
					"               INVOICELINEPRODUCT    ILP\n" +
					"         where ILP.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
					"           and P.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"           and RUDESC.LANGUAGE_ID = ?),\n" +
					"\t\t\t\t\t\t(select RUDESC.DESCRIPTION\n" +
					"                   from REGISTRATIONUNIT      RU,\n" +
					"                        REGISTRATIONUNIT_DESC RUDESC,\n" +
					"                        WEIGHINGCATEGORY      WC,\n" +
					"                        INVOICELINEPRODUCT    ILP\n" +
					"                  where ILP.WEIGHINGCATEGORY_LINK_ID = WC.WEIGHINGCATEGORY_ID\n" +
					"                    and WC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"                    and RUDESC.LANGUAGE_ID = ?))\n" +
					"  from INVOICELINE IL, INVOICELINETYPE ILT\n" +
					" where IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID\n" +
					"   and ILT.TYPE <> ?\n" +
					"   and IL.EXTEND = ?\n" +
					"   and IL.INVOICEHEADER_ID = ? order by IL.LINENUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setInt(index++, 18);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, invoiceHeaderID);
			int lineNumber = 1;
			rs = stmt.executeQuery();
			while(rs.next()) {

				index = 1;
				DTOInvoiceLineRequest line = new DTOInvoiceLineRequest();

				line.setInvoiceLineID(rs.getLong(index++));
				line.setDescription(rs.getString(index++));
				line.setPrice(rs.getDouble(index++));
				line.setBilledQty(rs.getDouble(index++));
				line.setAmount(rs.getDouble(index++));
				line.setTaxRate(rs.getDouble(index++));
				line.setRegistrationUnit(rs.getString(index++));
				line.setLineNumber(lineNumber++);
				lines.add(line);

			}


		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	public List<DTOInvoiceLineRequest> getAllLinesForCreditedInvoicesHUTaxExport(long invoiceHeaderID, long creditedInvoiceHeaderID, long languageID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOInvoiceLineRequest> lines = new ArrayList();

		try {
			String sqlStatement =
					"select IL.INVOICELINE_ID,\n" +
					"       IL.DESCRIPTION,\n" +
					"       IL.PRICE,\n" +
					"       IL.BILLEDQTY,\n" +
					"       IL.AMOUNT,\n" +
					"\t\t(select ILV.PERCENTAGE\n" +
					"          from INVOICELINEVARIOUS ILV\n" +
					"         where ILV.INVOICELINE_ID =\n" +
					"               (select IL2.INVOICELINE_ID\n" +
					"                  from INVOICELINE IL2\n" +
					"                 where IL2.INVOICEHEADER_ID = ?\n" +
					"                   and IL2.CODE = IL.TAXGROUPCODE)),\n" +
					"\t\tCOALESCE((select RUDESC.DESCRIPTION\n" +
					"          from REGISTRATIONUNIT      RU,\n" +
					"               REGISTRATIONUNIT_DESC RUDESC,\n" +
					"               PRODUCT               P,\n" +
					"               INVOICELINEPRODUCT    ILP\n" +
					"         where ILP.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
					"           and P.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"           and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"           and RUDESC.LANGUAGE_ID = ?),\n" +
					"\t\t\t\t\t\t(select RUDESC.DESCRIPTION\n" +
					"                   from REGISTRATIONUNIT      RU,\n" +
					"                        REGISTRATIONUNIT_DESC RUDESC,\n" +
					"                        WEIGHINGCATEGORY      WC,\n" +
					"                        INVOICELINEPRODUCT    ILP\n" +
					"                  where ILP.WEIGHINGCATEGORY_LINK_ID = WC.WEIGHINGCATEGORY_ID\n" +
					"                    and WC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and RUDESC.REGISTRATIONUNIT_ID = RU.REGISTRATIONUNIT_ID\n" +
					"                    and ILP.INVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"                    and RUDESC.LANGUAGE_ID = ?)),\n" +
// for credited original lines linked to tax export line
					"\t\t  ORIGINALLINES.INVOICELINE_ID,\n" +
					"       ILTAX.LINENUMBER,\n" +
					"       (select max(LEXP.LINENUMBER)\n" +
					"          from INVOICELINETAXEXPORT LEXP\n" +
					"         where LEXP.INVOICEHEADER_ID = ?)\n" +
					"  from INVOICEHEADER        IH,\n" +
					"       INVOICELINE          IL,\n" +
					"       INVOICELINETYPE      ILT,\n" +
					"       INVOICELINE          ORIGINALLINES,\n" +
					"       INVOICELINETAXEXPORT ILTAX\n" +
					" where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
					"   and IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID\n"+
					"   and ILTAX.INVOICELINE_ID = ORIGINALLINES.INVOICELINE_ID\n" +
					"   and ORIGINALLINES.CREDITINVOICELINE_ID = IL.INVOICELINE_ID\n" +
					"   and ILT.TYPE <> ?\n" +
					"   and IL.EXTEND = ?\n" +
					"   and IH.INVOICEHEADER_ID = ?\n order by IL.LINENUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Binding order must follow the placeholders in the SQL text: tax-rate subquery
			// header, two language IDs for the COALESCE branches, credited header, line type,
			// EXTEND flag, then the credit note header.
			stmt.setLong(index++, invoiceHeaderID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			// The fourth placeholder is the max-line-number subquery on INVOICELINETAXEXPORT, so
			// it is scoped to the credited invoice, not to the credit note being exported.
			stmt.setLong(index++, creditedInvoiceHeaderID);
			stmt.setInt(index++, 18);
			stmt.setString(index++, "Y");
			stmt.setLong(index++, invoiceHeaderID);
			int lineNumber = 1;
			rs = stmt.executeQuery();
			while(rs.next()) {


				index = 1;
				DTOInvoiceLineRequest line = new DTOInvoiceLineRequest();

				line.setInvoiceLineID(rs.getLong(index++));
				line.setDescription(rs.getString(index++));
				line.setPrice(rs.getDouble(index++));
				line.setBilledQty(rs.getDouble(index++));
				line.setAmount(rs.getDouble(index++));
				line.setTaxRate(rs.getDouble(index++));

				line.setRegistrationUnit(rs.getString(index++));

				// ORIGINALLINES is joined through CREDITINVOICELINE_ID, so a credit line credited
				// against several original lines yields one row per original line, each with its
				// own export line number.
				line.setOriginalInvoiceLineID(rs.getLong(index++));
				// The ninth column, the max export line number of the credited invoice, is
				// selected but never read here.
				line.setOriginalLineNumber(rs.getInt(index++));
				// Line numbers are renumbered from 1 in result order rather than copied from
				// IL.LINENUMBER; in the consolidated export they keep counting across all child
				// invoices.
				line.setLineNumber(lineNumber++);
				lines.add(line);

			}




		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	public void changeContractPO(long contractPurchaseOrderID, long newContractPurchaseOrderID, long invoiceHeaderID)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try{
			// Only lines of the given header that point at the old purchase order are moved; lines
			// with no purchase order are untouched.
			String sqlStatement = "update INVOICELINE IL set IL.CONTRACTPURCHASEORDER_ID = ? where IL.CONTRACTPURCHASEORDER_ID = ? and IL.INVOICEHEADER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, newContractPurchaseOrderID);
			stmt.setLong(2, contractPurchaseOrderID);
			stmt.setLong(3, invoiceHeaderID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public double getInvoiceAmountForPO(long contractPurchaseOrderID, long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			String sqlStatement = "select sum(IL.AMOUNT) from INVOICELINE IL where IL.CONTRACTPURCHASEORDER_ID = ? and IL.INVOICEHEADER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPurchaseOrderID);
			stmt.setLong(2, invoiceHeaderID);
			rs = stmt.executeQuery();
			// An aggregate query always returns one row, so this branch is not reached in
			// practice; with no matching lines sum yields null, which getDouble reads as 0.
			if(rs.next() == false){
				return 0;
			}
			return rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only after the handler returns without throwing; the caller then sees 0 rather
		// than an error.
		return 0;
	}

	@Override
	public String getInvoiceLinesAndDescriptionConnectedToCPO(long contractPurchaseOrderID, long invoiceHeaderID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			// LISTAGG joins "line number description" pairs with "; "; ordering by 1 orders by a
			// constant, so the pair order is not guaranteed.
			String sqlStatement = " select LISTAGG(IL.LINENUMBER || ' ' || ILTD.DESCRIPTION, '; ' ) within group (order by 1)  from INVOICELINE IL, INVOICELINETYPE_DESC ILTD  where IL.CONTRACTPURCHASEORDER_ID = ?   and IL.INVOICEHEADER_ID = ?   and ILTD.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID   and ILTD.LANGUAGE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPurchaseOrderID);
			stmt.setLong(2, invoiceHeaderID);
			// Descriptions use the session's current language, not a parameter.
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			rs = stmt.executeQuery();
			if(rs.next() == false){
				return "";
			}
			// With no matching lines LISTAGG yields null, so this can return null rather than "".
			return rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	@Override
	public double getAmountOfInvoiceLinesWithNoAttachedPO(long invoiceHeaderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			String sqlStatement = "select sum(IL.AMOUNT)\n" +
					"  from INVOICEHEADER IH\n" +
					"  join INVOICELINE IL\n" +
					"    on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
					" where IL.CONTRACTPURCHASEORDER_ID is null\n" +
					"   and IH.INVOICEHEADER_ID = ?\n" ;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceHeaderID);
			rs = stmt.executeQuery();
			if(rs.next() == false){
				return 0;
			}
			return rs.getDouble(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}


    @Override
    public List<DTOInvoiceVATSummary> getAllTaxLinesforHUTaxExport(long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<DTOInvoiceVATSummary> taxLines = new ArrayList<>();
        try {
            // Inner joins drop any line without an INVOICELINEVARIOUS row, and ROUNDINGAMOUNT
            // comes from the header, so every row of one invoice carries the same value.
            String sqlStatement = "select IL.INVOICELINE_ID, IL.AMOUNT, ILV.OVERAMOUNT, ILV.PERCENTAGE, IH.ROUNDINGAMOUNT\n" +
                    "  from INVOICEHEADER      IH,\n" +
                    "       INVOICELINE        IL,\n" +
                    "       INVOICELINEVARIOUS ILV,\n" +
                    "       INVOICELINETYPE    ILT\n" +
                    " where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
                    "   and IL.INVOICELINE_ID = ILV.INVOICELINE_ID\n" +
                    "   and IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID\n" +
                    "   and ILT.TYPE = ?\n" +
                    "   and IH.INVOICEHEADER_ID = ?" +
                    " ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Binds line type 18 to ILT.TYPE, then the header; keep this order in step with the
            // placeholders.
            stmt.setInt(index++, 18);
            stmt.setLong(index++, invoiceHeaderID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The reset keeps column reads aligned with the select list order.
                index = 1;
                DTOInvoiceVATSummary taxLine = new DTOInvoiceVATSummary();
                taxLine.setInvoiceLineID(rs.getLong(index++));
                taxLine.setVatAmount(rs.getDouble(index++));
                taxLine.setOverAmount(rs.getDouble(index++));
                taxLine.setVatPercentage(rs.getDouble(index++));
                taxLine.setRoundingAmount(rs.getDouble(index++));
                taxLines.add(taxLine);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // An empty list means either no matching lines or a failure the handler did not rethrow.
        return taxLines;
    }

    @Override
    public boolean existsReplacementInvoicedForCustomer(long delToCustomerID) throws ServerArchipelException {

        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.prepareStatement(
                    "SELECT 1\n" +
                            "  FROM INVOICEHEADER IH, INVOICELINE IL\n" +
                            " WHERE IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n" +
                            "   AND IH.DOCUMENTTYPE = ? \n" +
                            "   AND IH.INVOICETYPE = ?\n" +
                            "   AND IH.INVOICEFREQUENCY_ID = ? \n" +
                            "   AND IH.STATUS_ID <> ?\n" +
                            "   AND IH.DELTOCUSTOMER_LINK_ID = ?\n" +
                            "   AND IL.INVOICELINETYPE_ID = ?\n" +
                            "   AND IL.EXTEND = ?\n");
            int idx = 1;

            // Binds in SQL order: document type 1, invoice type 1, frequency 0, status not
            // cancelled, the customer, line type 7, EXTEND 'Y'.
            stmt.setInt(idx++, 1);
            stmt.setInt(idx++, 1);
            stmt.setLong(idx++, 0);
            stmt.setLong(idx++, getCancelledInvoiceStatusID());
            stmt.setLong(idx++, delToCustomerID);
            stmt.setInt(idx++, 7);
            stmt.setString(idx++, "Y");
            rs = stmt.executeQuery();
            // Any single matching line is enough; the row count and content are not read.
            return rs.next();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Reached only when the exception handler returns without throwing, so a failed query
        // reads as no replacement found.
        return false;
    }

    @Override
    public int sumOfDeliveredQtysForGarmentWash(
            long delToCustomer,
            long productID,
            long sizeID,
            long fmID,
            Date invoiceDate,
            boolean isLog
    ) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            long settledStatusID = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
            String sqlStatement = " select sum(ilp.deliveredqty) " +
                    " from invoiceline il, invoicelineproduct ilp, invoicelinetype ilt, invoiceheader ih, " +
                    "packingnoteline pnl, packingnote pn, PACKINGNOTELINEDELIVINV pld " +
                    "where il.invoicelinetype_id = ilt.invoicelinetype_id " +
                    " \tand ilp.invoiceline_id = il.invoiceline_id " +
                    " \tand ih.invoiceheader_id = il.invoiceheader_id " +
                    "\t and pld.invoiceheader_id = ih.invoiceheader_id " +
                    " and pnl.packingnoteline_id = pld.packingnoteline_id " +
                    " \tand pnl.packingnote_id = pn.packingnote_id " +
                    "\t \tand ilt.type = ? " +
                    " \tand il.extend = 'N' " +
                    "\tand ih.deltocustomer_link_id = ? " +
                    "\tand pnl.product_id = ? " +
                    (sizeID != pdProductListPerCustomer.getSpecialSizeID() ? "and pnl.sizedefinition_id = ? " : "") +
                    "\tand pnl.product_id = ilp.product_link_id " +
                    "\t\tand pnl.sizedefinition_id = ilp.sizedefinition_link_id " +
                    "\t\tand pnl.finishingmethod_id = ilp.finishingmethod_id " +
                    " \tand pnl.finishingmethod_id = ? " +
                    "\t\tand pnl.invoiceheader_id is null " +
                    "\t " +
                    "\tand ih.status_id != ? " +
                    "\t \tand ih.status_id = ? " +
                    " \tand ih.invoicedate < ? " +
                    (isLog ? "   and pnl.DELIVEREDCOGQTY <=0 " : "");

            stmt = con.prepareStatement(sqlStatement);

            int count = 0;
            int idx = 1;
            stmt.setLong(idx++, 2L);
            stmt.setLong(idx++, delToCustomer);
            stmt.setLong(idx++, productID);
            // This condition must match the one used to build the SQL above, or every later
            // placeholder shifts by one and binds to the wrong column.
            if (sizeID != pdProductListPerCustomer.getSpecialSizeID()) {
                stmt.setLong(idx++, sizeID);
            }
            stmt.setLong(idx++, fmID);
            stmt.setLong(idx++, getCancelledInvoiceStatusID());
            stmt.setLong(idx++, settledStatusID);
            stmt.setDate(idx++, invoiceDate);

            rs = stmt.executeQuery();
            // SUM over no rows yields one row holding SQL NULL, which getInt reads as 0, so no
            // match and a zero total look the same.
            if (rs.next()) {
                count = rs.getInt(1);
            }

            return count;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {

            // Closed by hand instead of through DbUtils, so a close failure is passed to the
            // handler too.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }

        }

        // Reached only after the exception handler returns instead of throwing; -1 lets callers
        // tell a failure from a real zero sum.
        return -1;

    }

    @Override
    public void removeCreditInvoiceLineIDFromOriginalLines(long creditInvoiceheaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Clears the back-link on original lines that point to any line of the given credit
            // invoice, so those lines no longer show as credited; the credit's own lines are not
            // changed.
            String sqlStatement = " update INVOICELINE " +
                    " set CREDITINVOICELINE_ID = null " +
                    " where CREDITINVOICELINE_ID in " +
                    " (select IL.INVOICELINE_ID from INVOICELINE IL where IL.INVOICEHEADER_ID = ?) ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, creditInvoiceheaderID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
