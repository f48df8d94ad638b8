package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.applicationaccess.IPDEmailDocument;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.customer.IPDOveruseHistory;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDDeliveryNoteRemark;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDExchangeCartCycle;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteExchangeCart;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDShipmentListLine;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDCustomerProcessList;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemLink;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.billing.InvoiceGenerator;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Locale;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SortingColor;
import obvatia.bl.scan.BatchJobContent;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.exceptions.ResourceBusyException;
import obvatia.util.ProcessCancelledException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.io.Serializable;
import java.util.Comparator;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.ExportLCTTransactions;
import obvatia.bl.plant.PlantService;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import obvatia.bl.customer.Department;
import obvatia.exceptions.ExhaustedResultSetException;
import java.math.BigDecimal;
import obvatia.exceptions.RecordChangedException;
import obvatia.util.ExceptionHandler;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dto.DTONumber2;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.scan.Scan;

/**
 * Prototype scope gives every caller its own instance, which matters because initialize stores
 * per-run settings and state in fields. Initialize must be called before other methods use those
 * fields.
 */
@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {
    // -----------------------------------------
    //	Fields
    /**
     * Bound once, when the prototype bean is created, so the instance must be used in the session
     * that created it; business unit and plant lookups below all go through this session.
     */
    private Session session = AppServer.getCurrentSession();
    private HelperService helperService;
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    private GarmentService garmentService;
    private ContractService contractService;

    /**
     * Passed on to createPackingNote for every packing note this instance creates.
     */
    private boolean fromBatchDeliveryNote;
    private String dialogCode;
    private boolean startedFromScansAndCounts;

    /**
     * The business logic object to store and retrieve PackingNotes
     */
    private  IPDPackingNote pdPackingNote;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDPackingNoteContainer pdPackingNoteContainer;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDDeliveryHistory pdDeliveryHistory;
    private IPDWeighingHistory pdWeighingHistory;
    private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private IPDRouteControl pdRouteControl;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDProduct pdProduct;
    private IPDProductGroup pdProductGroup;
    private IPDCustomer pdCustomer;
    private IPDDepartment pdDepartment;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDTransportArticle pdTransportArticle;
    private IPDRoute pdRoute;
    private IPDPlantDepartment pdPlantDepartment;
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemLink pdUniqueItemLink;
    private IPDUniqueItemFlag pdUniqueItemFlag;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDStop pdStop;
    private IPDConsignmentNote pdConsignmentNote;
    private IPDDeliveryPoint pdDeliveryPoint;
    private IPricesPDHelper pdPrices;
    private IPDCountry pdCountry;
    private IPDTaxGroup pdTaxGroup;
    private IPDCurrency pdCurrency;
    private IPDCleanCountDelivery pdCleanCountDelivery;
    private IPDCustomerProcessList pdCustomerProcessList;
    private IPDBatchJobContent pdBatchJobContent;
    private IPDWorkOrder pdWorkOrder;
    private IPDPackContents pdPackContents;
    private IPDStockRoomLocation pdStockRoomLocation;
    private IPDStockQuantity pdStockQuantity;
    private IPDReasonCode pdReasonCode;
    private IPDStockTransaction pdStockTransaction;
    private IPDScan pdScan;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDGarmentSalesHistory pdGarmentSalesHistory;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDBagTag pdBagTag;
    private IPDStay pdStay;
    private IPDWorkstation pdWorkstation;
    private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    private IPDGarmentDispenser pdGarmentDispenser;
    private IPDGDTransaction pdGDTransaction;
    private IPDProductConversionCPL pdProductConversionCPL;
    private IPDProductConversion pdProductConversion;
    private IPDStandardDeliveryLine pdStandardDeliveryLine;
    private IPDShipmentListLine pdShipmentListLine;
    private IPDPlantProcess pdPlantProcess;
    private IPDBatchJob pdBatchJob;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDDeliveryNoteRemark pdDeliveryNoteRemark;
    private IPDExchangeCartCycle pdExchangeCartCycle;
    private IPDPackingNoteExchangeCart pdPackingNoteExchangeCart;

    // -----------------------------------------
    //  Constants
    // -----------------------------------------
    private static final String SPACE = " ";

    // -----------------------------------------
    //  Attributes
    // -----------------------------------------
    private ABSResourceBundle res;
    private boolean useStockModule;
    /**
     * When true, needToCreatePackingNote may still ask for a new packing note even though one
     * already exists for the distribution and delivery point.
     */
    private boolean addToExistingNote;
    private boolean usePointOfSale;
    private boolean hasInternalCalc;
    private boolean showAllInOutscanSortBatch;
    private String taxdefinition;
    private boolean angDatabase;

	/**
	 * Default origin written to notes when the caller passes no positive origin.
	 */
	int origin = 2;
    /**
     * Reset at the start of every run and then kept across scans, so once set it applies to the
     * circulation updates of all later scans in the same run.
     */
    private boolean bDelayInCirc;
    private String reasonCodeForPackingNote;
    /**
     * Holds the packing note last produced by processDeliveryScans for the current customer. It is
     * reset to null before and after each customer so loan quantities never read a note from
     * another customer.
     */
    private PackingNote lastPN = null;

    /**
     * Debug level, read from system setting DEBUG_LEVEL.
     */
    protected int debugLevel;

    /**
     * true if sorting is supported.
     **/
    private boolean hasSortingSupport;
    int settingForcePickingFromStock;
    /**
     * true if RelatedLoanBilling
     **/
    private boolean hasRelatedLoanBilling;

    /**
     * true if FixedDeliveryAdjustCirc
     **/
    private boolean hasFixedDeliveryAdjustCirc;
    /**
     * in packing note
     **/
    private int deliveryDetermination;

    /**
     * When false at the end of the run, the progress bar gets one extra increment. It is always
     * reset to false before the method returns normally.
     */
    private boolean errorsAdded = false;

    /**
     * Tells if it is for company LLG.
     */
    private boolean forCompanyLLG;

    /**
     * retrieved from system settings. defaults to 0.
     */
    private int rentBusinessUnitSystemSetting;

    private boolean delVarForBundleRounding;

    /**
     * Together with hasBatchJob this decides whether a new packing note with nothing on it is
     * given the cancel status before it is created.
     */
    private boolean hasOutScanNoDelivery;

    private boolean hasBatchJob;

    /**
     * in packing note
     **/
    private int linkToInvoicedRC;
    
     /**
     * true if the exchange carts module is licensed
     **/
    private boolean hasExchangeCarts;

    private IPersistenceDelegate<PlantProcess> pdContainer;
    private IPDUniqueORPack pdUniqueORPack;

    private IPDRaggedItem pdRaggedItem;

    private IPDIssueHistory pdIssueHistory;

    private IPDOveruseHistory pdOveruseHistory;

    private IPDEmailDocument pdEmailDocument;

    private IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;

    private IPDEmailSetting pdEmailSetting;

    private IPDEmployee pdEmployee;

    private IPDPlant pdPlant;
    /**
     * Initializes this instance by reading the system settings and modules.
     *
     * @param fromBatchDeliveryNote
     * @param dialogCode
     * @throws ServerArchipelException
     */
    public void initialize(boolean fromBatchDeliveryNote, String dialogCode) throws ServerArchipelException {


        // set the given parameters
        this.fromBatchDeliveryNote = fromBatchDeliveryNote;
        this.dialogCode = dialogCode;
        // The null check is redundant with equals, but this flag also forces addToExistingNote
        // below to true.
        startedFromScansAndCounts = dialogCode != null && "ComplenenessCheckScansAndCounts".equals(dialogCode);

        // The price helper is fetched from the bean container at initialize time, not injected.
        this.pdPrices = Main.getBean(PricesPDHelper.class);

        // initialize the stock module boolean
        this.useStockModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "MAG");

        // initialize the resource bundle
        this.res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));

        // determine if scans are added to an existing packing note
        this.addToExistingNote = this.startedFromScansAndCounts || AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "BATCHADDTOEXISTINGNOTE");

        //// determine if we use point of sale
        usePointOfSale = false;
        // Each module or setting lookup below is wrapped on its own, so a failure only logs and
        // leaves that field at its preset default. The rest of the initialization continues.
        try { usePointOfSale = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "POINTOFSALE"); }
        catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, "Error"); }

        //// determine if we use internal calculation
        hasInternalCalc = false;
        try { hasInternalCalc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC"); }
        catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, "Error"); }

        //// determine whether to show all in- and outscans in sorting batch
        showAllInOutscanSortBatch = false;
        try { showAllInOutscanSortBatch = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SHOWALLINOUTSCANSORTBATCH"); }
        catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, "Error"); }

        /* determine if sorting is supported. */
        try { hasSortingSupport = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSUPPORT"); }
        catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, "Error"); }

        // determine the tax definition to be used.
        taxdefinition = "";
        try { taxdefinition = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION"); }
        catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, "Error"); }

        // determine reasoncode for Packingnote
        reasonCodeForPackingNote = "";
        try { reasonCodeForPackingNote = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "REASONCODEFORPACKINGNOTE"); }
        catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, "Error"); }

        /* determine if we have to forcepick unique items. */
        try { settingForcePickingFromStock = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FORCEPICKINGFROMSTOCK"); }
        catch (Exception e) { ExceptionHandlerServer.handleWithLogOnly(e, "Error"); }

        //Debug level
        try{
            // When the lookup fails, this stays 0.
            debugLevel = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEBUG_LEVEL");
        }catch (Exception e){ExceptionHandlerServer.handleWithLogOnly(e, "Error");}

        //for RelatedLoanBilling
        try{
            hasRelatedLoanBilling = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "RELATEDLOANBILLING");
        }catch (Exception e){ExceptionHandlerServer.handleWithLogOnly(e, "Error");}

        // determine if deliveryadjustcirc module is licenced.
        try{
            hasFixedDeliveryAdjustCirc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "FIXEDDELIVERYADJUSTCIRC");
        }catch (Exception e){ExceptionHandlerServer.handleWithLogOnly(e, "Error");}

        // read the delivery determination setting
        deliveryDetermination = 0;
        try {
            deliveryDetermination = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"DELIVERYDETERMINATION");
        } catch( Exception ex ){
            // 0 is an accepted value, so it serves as the fallback.
            deliveryDetermination = 0; // valid value.
            ExceptionHandlerServer.handleWithLogOnly(ex, "DELIVERYDETERMINATIONerror Reading systemsetting");
        }

        // determine if this is the ANG database
        this.angDatabase = AppServer.getInstance().getDatabaseCode().equals(CustomerCode.ANG.getCode());

        /*
         * Tells if it is for company LLG.
         */
        this.forCompanyLLG = false;
        try {
            // A failure here is swallowed without logging, and the result counts as not LLG.
            String customerCode = AppServer.getInstance().getDatabaseCode() ;
            if (customerCode != null && customerCode.equals("LLG")) {
                forCompanyLLG = true;
            }
        } catch (Exception e) {
            forCompanyLLG = false;
        }

        // read the rent business unit setting
        rentBusinessUnitSystemSetting = 0; // valid value
        try {
            // Falls back to 0 when the setting cannot be read.
            rentBusinessUnitSystemSetting = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"RENTBUSINESSUNIT");
        } catch( Exception ex ){
            ExceptionHandlerServer.handleWithLogOnly(ex, "RENTBUSINESSUNIT error Reading systemsetting");
        }

        //determine if using OutScan No Delivery
        hasOutScanNoDelivery = false;
        try {
            hasOutScanNoDelivery = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "OUTSCANNODELIVERY");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            hasOutScanNoDelivery = false;
        }

         //determine if using BatchJob
        hasBatchJob = false;
        try {
            hasBatchJob = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            hasBatchJob = false;
        }

         //determine if using ExchangeCarts
        hasExchangeCarts = false;
        try {
            hasExchangeCarts = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EXCHANGECARTS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
            hasExchangeCarts = false;
        }


        // read the link to invoiced RC setting
        linkToInvoicedRC = 0; // valid value.
        // Falls back to 0 when the setting cannot be read.
        try { linkToInvoicedRC = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),"LINKTOINVOICEDRC"); }
        catch( Exception ex ){
            linkToInvoicedRC = 0; // valid value.
            ExceptionHandlerServer.handleWithLogOnly(ex, "LINKTOINVOICEDRCerror Reading systemsetting");
        }
    }

    /**
     * Returns the first tax whose tax group code equals code, or null for a null or empty list or
     * when none match. A null tax group code on an entry would throw.
     */
    public PackingNoteTax getPackingNoteTaxForCode(ArrayList taxes, String code) {
        if (taxes == null || taxes.size() == 0) return null;
        Iterator it = taxes.iterator();
        while (it.hasNext()) {
            PackingNoteTax pnt = (PackingNoteTax)it.next();
            if (pnt.getTaxGroupCode().equals(code)) return pnt;
        }
        return null;
    }

    /**
     * Creates delivery variations for the shortage on the packing note line,
     * using previous no-charge shortages and rejects first.
     *
     * @param proxyPL
     * @param pnl
     * @param dv
     * @param qty
     */
    private void distributeShortages(ProxyCallbackProgressListenerWithLogger proxyPL, PackingNoteLine pnl, DeliveryVariations dv, int qty) throws ServerArchipelException {

        int totShortage = 0;

        int delivering = pnl.getToBeDeliveredAmount();
        // Without bundle rounding the target is the unrounded standard plus variation, not the
        // rounded to-be-delivered amount.
        if (!this.delVarForBundleRounding) {
            delivering = pnl.getStandardAmount() + pnl.getVariationAmount();
        }

        // A negative qty means more is being added, so it lowers the shortage. Example: delivering
        // 10, delivered 6, qty -2 gives a shortage of 2. With qty 2 it gives 6.
        if (qty < 0) { // add more
            totShortage = delivering - pnl.getDeliveredAmount() + qty;
        }
        else { // less
            totShortage = delivering - pnl.getDeliveredAmount() - qty;
        }

        // Zero or negative means nothing is short, so no variation is written and dv keeps
        // whatever values the caller set.
        if (totShortage <= 0) return;

        // there is a previous shortage, than forget about the ability to split the count
        if (pnl.getNoChargePrevShortage() + pnl.getNoChargePrevRejected() > 0) {

            if (pnl.getNoChargePrevShortage() + pnl.getNoChargePrevRejected() < totShortage) {
                // Only the part of the shortage not covered by the no-charge pools becomes a
                // soil-count variation. Example: totShortage 10, prev shortage 3, prev rejected 2,
                // so 5 goes to soil count, 3 to previous shortage and 2 to rejected.
                int maxShortageSoilCount = totShortage - (pnl.getNoChargePrevShortage() + pnl.getNoChargePrevRejected());

                // now we have a shortage, which is only partially caused by a previous shortage.
                // what we actually want is that the previous shortage will add to the same shortage
                // as it was before, so calculate the variation amount and the new stuff should be
                // noncharge_previous_soil and if necessary soilcount

                // shortage
                if (maxShortageSoilCount > 0) {
                    // Origin 5 with subtype 0 marks soil count. Origin 1 below is used with
                    // subtype 2 for previous shortage and subtype 3 for rejected.
                    dv.setAmount(maxShortageSoilCount);
                    dv.setOrigin(5);
                    // SoilCount, even if the shortage was more....
                    dv.setSoilCountSubType(0);
                    // create is called with false. On failure, accumulateDeliveryVariation gets a
                    // chance to fold the amount into an existing variation. The error is only
                    // raised if that returns false.
                    try { this.pdDeliveryVariations.create(dv, false); }
                    catch (Exception e) {
                        // The same accumulate-or-handle pattern follows every create below, so a
                        // failed create does not stop the remaining variations from being
                        // distributed.
                        if ( !this.accumulateDeliveryVariation(dv, e) ) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                }

                if (pnl.getNoChargePrevShortage() > 0) {
                    // previous shortage
                    dv.setAmount(pnl.getNoChargePrevShortage());
                    dv.setOrigin(1);
                    dv.setSoilCountSubType(2);
                    try { this.pdDeliveryVariations.create(dv, false); }
                    catch (Exception e) {
                        if ( !this.accumulateDeliveryVariation(dv, e) ) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    // Both pools are set to zero here because this branch covers only the case
                    // where the shortage is larger than their sum, so each pool is fully used.
                    pnl.setNoChargePrevShortage(0);
                }

                if (pnl.getNoChargePrevRejected() > 0) {
                    // rejected
                    dv.setAmount(pnl.getNoChargePrevRejected());
                    dv.setOrigin(1);
                    dv.setSoilCountSubType(3);
                    try { this.pdDeliveryVariations.create(dv, false); }
                    catch (Exception e) {
                        if ( !this.accumulateDeliveryVariation(dv, e) ) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    pnl.setNoChargePrevRejected(0);
                }

            }
            else {
                // ((pnl.getNoChargePrevShortage() + pnl.getNoChargePrevRejected()) >= totShortage)

                // we have more than enough previous soil to play with
                int maxShortageOther = totShortage;

                // if previous rejected, try that first
                maxShortageOther -= pnl.getNoChargePrevRejected();
                if (pnl.getNoChargePrevRejected() > 0) {
                    // there is enough previously rejected stuff
                    if (pnl.getNoChargePrevRejected() > totShortage) {
                        dv.setAmount(totShortage);
                        dv.setOrigin(1);
                        dv.setSoilCountSubType(3);
                        try { this.pdDeliveryVariations.create(dv, false); }
                        catch (Exception e) {
                            if ( !this.accumulateDeliveryVariation(dv, e) ) {
                                ExceptionHandlerServer.handle(e);
                            }
                        }
                        // The unused rejected remainder stays on the line for later shortages.
                        // Example: rejected 7, shortage 4, so 3 is left.
                        pnl.setNoChargePrevRejected(pnl.getNoChargePrevRejected() - totShortage);
                        maxShortageOther = 0;
                    }
                    else {
                        dv.setAmount(pnl.getNoChargePrevRejected());
                        dv.setOrigin(1);
                        dv.setSoilCountSubType(3);
                        try { this.pdDeliveryVariations.create(dv, false); }
                        catch (Exception e) {
                            if ( !this.accumulateDeliveryVariation(dv, e) ) {
                                ExceptionHandlerServer.handle(e);
                            }
                        }
                        pnl.setNoChargePrevRejected(0);
                    }
                }

                if (pnl.getNoChargePrevShortage() > 0) {
                    // The guard maxShortageOther > 0 skips a zero-amount variation when rejected
                    // items already covered the shortage. If the previous shortage is less than
                    // the rest, no previous-shortage variation is written in this branch.
                    if ((pnl.getNoChargePrevShortage() >= maxShortageOther) && (maxShortageOther > 0)) {
                        // give the rest of the shortage to previous shortage
                        dv.setAmount(maxShortageOther);
                        dv.setOrigin(1);
                        dv.setSoilCountSubType(2);
                        try { this.pdDeliveryVariations.create(dv, false); }
                        catch (Exception e) {
                            if ( !this.accumulateDeliveryVariation(dv, e) ) {
                                ExceptionHandlerServer.handle(e);
                            }
                        }
                        // Keeps the unused part of the previous-shortage pool.
                        pnl.setNoChargePrevShortage(pnl.getNoChargePrevShortage() - maxShortageOther);
                        maxShortageOther = 0;
                    }
                }
            }
        }
        else {
            // With no no-charge pools, the whole shortage is recorded as a single soil-count
            // variation.
            dv.setOrigin(5);
            // SoilCount, even if the shortage was more....
            dv.setSoilCountSubType(0);
            dv.setAmount(totShortage);
            try { this.pdDeliveryVariations.create(dv, false); }
            catch (Exception e) {
                if ( !this.accumulateDeliveryVariation(dv, e) ) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }

        // reset the dv object so no previous values remain in it

        dv.setOrigin(5);
        dv.setSoilCountSubType(0);
        dv.setAmount(0);
    }



    /**
     * Convenience overload with no progress listener and no delivery variations from an outscan
     * sort batch.
     */
    public PackingNote processDeliveryNote(long packingNoteID, Plant plant, boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
        return processDeliveryNote(null, packingNoteID, plant, correctionTicket, onSiteInventory, null);
    }

    /**
     * Same as the full overload, but without delivery variations from an outscan sort batch.
     */
    public PackingNote processDeliveryNote(ProxyCallbackProgressListenerWithLogger proxyPL, long packingNoteID, Plant plant, boolean correctionTicket, boolean onSiteInventory) throws ServerArchipelException {
        return processDeliveryNote(proxyPL, packingNoteID, plant, correctionTicket, onSiteInventory, null);
    }

    /**
     * The order of work is: lock and load the note, price it (or only reset auto-replacement),
     * book per-line history, stock and variations, book container weights, then set status 30 and
     * store. A missing price aborts with an exception before any line-level history is written.
     * Progress messages are sent only when proxyPL is non-null.
     */
    public PackingNote processDeliveryNote(ProxyCallbackProgressListenerWithLogger proxyPL, long packingNoteID, Plant plant, boolean correctionTicket, boolean onSiteInventory, ArrayList deliveryVariationsFromOSB) throws ServerArchipelException {
        PackingNote pn = new PackingNote(packingNoteID);
        boolean binNote = false;
        boolean isSalesOrder = false;
        boolean delToEmail = pdPackingNote.getDepartmentEmailMayBeSent(packingNoteID);
        // A result of zero means the note could not be locked and loaded, so processing stops.
        // Everything below relies on pn being filled by this call.
        int noLocked = pdPackingNote.loadWithLock(pn);
        if (noLocked == 0) {
            throw new ServerArchipelException((res.getString("msgCheckPackingnoteStatus")));
        }
        // Origin 7 marks a bin note. Bin notes skip the legacy-code checks and the delivery
        // history written below.
        if (pn.getOrigin() == 7) {
            binNote = true;
        }
        // Origins 11, 12 and 13 are sales orders. Sales orders skip pricing, stock booking, the
        // outscan sort batch variations and the container weight handling.
        isSalesOrder = pn.getOrigin() == 11 || pn.getOrigin() == 12 || pn.getOrigin() == 13;

        // This runs before the lines are loaded, so lines with a delivered amount of zero never
        // reach the loops below.
        pdPackingNoteLine.removeLinesWithDeliveredAmountZero(pn.getID());


        Date rqaDateCheck = pn.getDeliveryDate();
        int settingOutOfCircHistOpn = getIntSetting(session.getCurrentBusinessUnit().getPlant(), "OUTOFCIRCHISTORYTOPN");
        // ophaal pakbon instellingen
        boolean writeDelToDOS = getBooleanSetting(plant, "ABSDOSWRITEDELHISTORY");
        boolean writeWeightToDOS = getBooleanSetting(plant, "ABSDOSWRITECWEIGHTHIST");
        int sysSettingSCANSANDCOUNTSSHORTAGES = getIntSetting(plant, "SCANSANDCOUNTSSHORTAGES");
        int sysSettingSCANSANDCOUNTSOVERDEL = getIntSetting(plant, "SCANSANDCOUNTSOVERDEL");

        boolean settlementActive = getBooleanSetting(plant, "SETTLEMENTACTIVE");

        boolean recordOnSiteInventory = getBooleanSetting(plant, "RECORDONSITEINVENTORY");
        boolean correction = getBooleanSetting(plant, "DELNOTEALLOWNEGATIVE");
        boolean useStockRoomPriority = getBooleanSetting(plant, "USESTOCKROOMPRIORITY");
        boolean storeNonUniquePerLocation = getBooleanSetting(plant, "STORENONUNIQUEPERLOCATION");
        boolean freeOfChargeInCplPerDate = getBooleanSetting(plant, "FREEOFCHARGEINCPLPERDATE");
        int freeOfChargeCpl = getIntSetting(session.getCurrentBusinessUnit().getPlant(), "FREEOFCHARGECPL");
        long workstationPlantDepartmentId = -1;
        try {
            long workstationId = session.getWorkstation() == null ? -1 : session.getWorkstation().getID();
            if (workstationId > 0) {
                workstationPlantDepartmentId = pdWorkstation.getPlantDepartmentIdForWorkstation(workstationId);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        try {
            // The legacy customer number must parse as a long once spaces are removed. A null
            // number also ends up in the catch. The failure is only fatal when delivery or weight
            // history goes to DOS and the note is not a bin note.
            Long.parseLong(pn.getCustomer().getLegacyCustomerNumber().replace(" ", ""));
        } catch (Exception e) {
            if (!binNote && (writeDelToDOS || writeWeightToDOS)) {
                throw new ServerArchipelException(res.getString("Customer_legacy_code"), e.getMessage());
            }
        }

        boolean recordPassiveTruckStock = getBooleanSetting(plant, "RECORDPASSIVETRUCKSTOCK");
        boolean isAllowDNLinesWithoutRQA = getBooleanSetting(plant, "ALLOWDNLINESWITHOUTRQA");

        boolean isBDE = AppServer.getInstance().getDatabaseCode().equalsIgnoreCase("BDE");
        if (fromBatchDeliveryNote) {
            // The suppress flag only takes effect on the BDE database. On any other database the
            // note is always shown on the invoice appendix. Sales orders are never shown.
            pn.setShowOnInvoiceAppendix(!pdCustomer.isCustomerSuppressPrintDelNoteBatch(pn.getCustomer().getID()) || !isBDE);
        } else if (!isSalesOrder) {
            pn.setShowOnInvoiceAppendix(!pdCustomer.isCustomerSuppressPrintDelNote(pn.getCustomer().getID()) || !isBDE);
        } else {
            pn.setShowOnInvoiceAppendix(false);
        }
        delVarForBundleRounding = getBooleanSetting(session.getCurrentBusinessUnit().getPlant(), "DELVARFORBUNDLEROUNDING");
        try {
            // Same rule as the customer number, but the department legacy code must parse as an
            // int.
            Integer.parseInt(pn.getDepartment().getLegacyDepartmentCode().replace(" ", ""));
        } catch (Exception e) {
            if (!binNote && (writeDelToDOS || writeWeightToDOS)) {
                throw new ServerArchipelException(res.getString("Department_legacy"), e.getMessage());
            }
        }

        ArrayList lines = pdPackingNoteLine.loadAll(packingNoteID);
        boolean isCustomerBDE = AppServer.getInstance().getDatabaseCode() != null && AppServer.getInstance().getDatabaseCode().equals("BDE");
        // Prices are calculated for non-sales orders either on the BDE database or when point of
        // sale, EU tax definition, prices on the delivery note and no free-of-charge reason all
        // hold. Every other case only resets auto-replacement quantities.
        if (!isSalesOrder && ((usePointOfSale && taxdefinition.equals("EU") && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() == null) || isCustomerBDE)) {
            GenericPrice gprice;
            GenericWashPrice gwp;
            GenericWashPrice gwpCOG;

            pdCurrency.loadInfo(pn.getCustomer().getCurrency());
            InvoiceGenerator invoiceGenerator = Main.getBean(InvoiceGenerator.class);
            Country taxableCountry = pdCountry.getTaxableCountry();
            Iterator it2 = lines.iterator();
            ArrayList taxes = new ArrayList();
            double totalAmountExcludingVat = 0.0;
            double totalAmount = 0.0;
            while (it2.hasNext()) {
                PackingNoteLine pnl = (PackingNoteLine) it2.next();
                pnl.setPackingNote(pn);
                boolean sales = false;
                double price = 0.0;
                double priceCOG = 0.0;
                ProductListPerCustomer plpcOLD = pdProductListPerCustomer.getProductListPerCustomer(pn.getDeliveryDate(), pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
                try {

                    // Auto replacement is zeroed when another processed note already carries it,
                    // unless the source method is 1. Any failure here is only logged, so pricing
                    // continues.
                    if (pnl.getAutoReplacementQty() != 0 && plpcOLD != null &&  plpcOLD.getSrcMethod() != 1) {
                        if ( pdPackingNoteLine.existsOtherProcessedPNWithAutoReplacement(pnl)) {
                            pnl.setAutoReplacementQty(0);
                        }
                    }
                } catch (Exception s) {
                    ExceptionHandlerServer.addToLogOnly(s.getMessage());
                }
                // Only billing methods 3 and 4 produce a price. Without a product-list entry, or
                // with any other method, both prices stay 0.0 and the line amount becomes 0.
                if (plpcOLD != null && (plpcOLD.getBillingMethod() == 3 || plpcOLD.getBillingMethod() == 4)) {
                    // Merchandise type 3, or method 4 combined with COG setting 4, is priced as a
                    // sale. The price comes from the generic sales price, and taxes are looked up
                    // with type 4 instead of 2.
                    if (pnl.getProduct().getTypeOfMerchandise() == 3 || ((plpcOLD.getBillingMethod() == 4) && (plpcOLD.getChargeWashesOnlyForCOG() == 4))) {
                        // sales
                        sales = true;
                        ProductListPerCustomer plpc = new ProductListPerCustomer();
                        plpc.setBillingMethod(4);
                        plpc.setCustomerID(pn.getCustomer().getID());
                        plpc.setProduct(pnl.getProduct());
                        plpc.setSizeDefinition(pnl.getSizeDefinition());
                        gprice = pdPrices.findPrice(4, plpc, pn.getDeliveryDate());
                        if (gprice == null) {
                            String msg = res.getString("Product") + " " + pnl.getProduct().getCode() + ", " + res.getString("Size") + " " + pnl.getSizeDefinition().getCode() + ", " + res.getString("finishingmethod") + " " + pnl.getFinishingMethod().getCode() + " : " + res.getString("noSalesPrice") + " " + res.getString("msgDeliveryNoteNotProcessed");
                            throw new ServerArchipelException(msg);
                        }
                        price = gprice.getPrice();
                    } else {
                        // Method 3 with price usage 2 means the line is priced at zero.
                        if (plpcOLD.getBillingMethod() == 3 && plpcOLD.getPriceUsage() == 2) {
                            price = 0.0;
                            priceCOG = 0.0;
                        } else {
                            if (plpcOLD.getBillingMethod() == 3 && plpcOLD.getPriceUsage() == 1) {
                                gwp = pdPrices.findWashPrice(4, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), plpcOLD.getID());
                                if (gwp == null) {
                                    String msg = res.getString("msgCustomer") + " " + pn.getCustomer().getNumber() + "." + res.getString("Product") + " " + pnl.getProduct().getCode() + ", " + res.getString("Size") + " " + pnl.getSizeDefinition().getCode() + ", " + res.getString("finishingmethod") + " " + pnl.getFinishingMethod().getCode() + " : " + res.getString("noWashPrice") + " for SPLIT price type; " + res.getString("msgDeliveryNoteNotProcessed");
                                    throw new ServerArchipelException(msg);
                                }
                                price = gwp.getPrice();
                            } else {
                                // The normal wash price is needed when some delivered pieces are
                                // not COG pieces. On a correction ticket it is needed whenever the
                                // COG setting is not 3.
                                if ((!correctionTicket && (pnl.getDeliveredAmount() != pnl.getDeliveredCogQty())) || (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() != 3)) {
                                    gwp = pdPrices.findWashPrice(1, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), plpcOLD.getID());
                                    if (gwp == null) {
                                        String msg = res.getString("msgCustomer") + " " + pn.getCustomer().getNumber() + "." + res.getString("Product") + " " + pnl.getProduct().getCode() + ", " + res.getString("Size") + " " + pnl.getSizeDefinition().getCode() + ", " + res.getString("finishingmethod") + " " + pnl.getFinishingMethod().getCode() + " : " + res.getString("noWashPrice") + " " + res.getString("msgDeliveryNoteNotProcessed");
                                        throw new ServerArchipelException(msg);
                                    }
                                    price = gwp.getPrice();
                                }
                                if ((!correctionTicket && pnl.getDeliveredCogQty() > 0) || (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() == 3)) {
                                    // The COG wash price (type 2) falls back to the normal wash
                                    // price (type 1). Only when both are missing is the note
                                    // refused.
                                    gwpCOG = pdPrices.findWashPrice(2, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), plpcOLD.getID());
                                    if (gwpCOG == null) {
                                        gwpCOG = pdPrices.findWashPrice(1, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), plpcOLD.getID());
                                        if (gwpCOG == null) {
                                            String msg = res.getString("msgCustomer") + " " + pn.getCustomer().getNumber() + "." + res.getString("Product") + " " + pnl.getProduct().getCode() + ", " + res.getString("Size") + " " + pnl.getSizeDefinition().getCode() + ", " + res.getString("finishingmethod") + " " + pnl.getFinishingMethod().getCode() + " : " + res.getString("noCOGWashPrice") + " " + res.getString("msgDeliveryNoteNotProcessedCOG");
                                            throw new ServerArchipelException(msg);
                                        }
                                    }
                                    priceCOG = gwpCOG.getPrice();
                                }
                            }
                        }
                    }
                }
                // The stored line price is null when every delivered piece is COG, or when a
                // correction ticket is fully COG. The amount below still uses the local price
                // variable.
                if ((plpcOLD == null) ||
                        (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() == 3) ||
                        (!correctionTicket && (pnl.getDeliveredAmount() == pnl.getDeliveredCogQty()))) {
                    pnl.setPrice(null);
                } else {
                    pnl.setPrice(price);
                }
                // The COG price is stored only when COG pieces were delivered, or when a
                // correction ticket has COG setting 3.
                if ((plpcOLD == null) ||
                        (correctionTicket && plpcOLD.getChargeWashesOnlyForCOG() != 3) ||
                        (!correctionTicket && pnl.getDeliveredCogQty() <= 0)) {
                    pnl.setPriceCOG(null);
                } else {
                    pnl.setPriceCOG(priceCOG);
                }

                // Re calculating amount of the packing note dependent on the price set
                // amount has to be calculated dependent on the priceFactor as well

                if (pnl.getFinishingMethod().getPriceFactor() > 1) {
                    // Free first-issue and active-season pieces are not charged. For example:
                    // price 2.00, delivered 10, first issue 1, active season 0, COG 3 at 1.50
                    // gives 2.00*6 + 1.50*3 = 16.50. With price factor 2 the amount is 8.25. The
                    // amount is rounded to the currency's invoice decimals.
                    pnl.setAmount(ABSUtil.round((price * (pnl.getDeliveredAmount() - pnl.getNoChargeFirstIssue() - pnl.getNoChargeActiveSeason() - pnl.getDeliveredCogQty()) + priceCOG * pnl.getDeliveredCogQty()) / pnl.getFinishingMethod().getPriceFactor(), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));

                } else {
                    pnl.setAmount(ABSUtil.round(price * (pnl.getDeliveredAmount() - pnl.getNoChargeFirstIssue() - pnl.getNoChargeActiveSeason() - pnl.getDeliveredCogQty()) + priceCOG * pnl.getDeliveredCogQty(), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));

                }
                double tax = 0.0;
                if (pn.getCustomer().isTaxable() && taxableCountry != null) {
                    TaxGroup taxGroup = invoiceGenerator.getApplicableTaxGroup(2, pnl.getProduct().getID(), taxableCountry.getID(), pn.getCustomer().getID(), sales ? 4 : 2, null);
                    if (taxGroup != null) {
                        pnl.setTaxGroupCode(taxGroup.getCode());
                        TaxGroup foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(), pn.getCustomer().getCountry().getID());
                        if (foundTaxGroup != null) {
                            double factor = foundTaxGroup.getActiveTaxRate(pn.getDeliveryDate());
                            boolean add = false;
                            // One PackingNoteTax per tax group code is built up over all lines and
                            // containers. It is inserted once, after both loops.
                            PackingNoteTax pnt = getPackingNoteTaxForCode(taxes, foundTaxGroup.getCode());
                            if (pnt == null) {
                                add = true;
                                pnt = new PackingNoteTax();
                                pnt.setPackingnoteID(pn.getID());
                                pnt.setTaxGroupCode(foundTaxGroup.getCode());
                                pnt.setTaxGroupDescription(foundTaxGroup.getDescription());
                                pnt.setTaxPercentage(factor);
                            }
                            // Tax is rounded per line and then added to the tax total for its
                            // group. For example, 21 % of 8.25 is 1.7325, which rounds to 1.73
                            // with 2 decimals. The group total can therefore differ from tax on
                            // the summed amount.
                            tax = ABSUtil.round((factor * pnl.getAmount() / 100.0), pn.getCustomer().getCurrency().getInvoiceAmountDecimals());
                            pnt.setAmount(pnt.getAmount() + tax);
                            if (add) {
                                taxes.add(pnt);
                            }
                        }
                    }
                }
                totalAmountExcludingVat += pnl.getAmount();
                totalAmount = totalAmount + pnl.getAmount() + tax;

                pdPackingNoteLine.store(pnl);
            }
            it2 = pn.getAllPNContainers().iterator();
            while (it2.hasNext()) {
                PackingNoteContainer pnc = (PackingNoteContainer) it2.next();
                // Containers without a weighing category add nothing to the totals and are not
                // flagged for update.
                if (pnc.getWeighingCategory() == null) { //not weighed
                    continue;
                }
                WeighingCategoryPerCustomer wcpc = pdWeighingCategoryPerCustomer.getWeighingCategoryPerCustomer(pn.getCustomer().getID(), pnc.getWeighingCategory().getID(), pn.getDeliveryDate());
                // Only invoice methods above 2 price the container, by net weight. Otherwise the
                // container's existing amount is added to the totals as loaded.
                if (wcpc != null && wcpc.getInvoiceMethod() > 2) {
                    pdWeighingCategoryPerCustomer.loadDetails(wcpc);
                    if (wcpc.getPrice() == null) {
                        String msg = res.getString("msgWeighingcategory") + " " + wcpc.getWeighingCategory().getCode() + " " + ((wcpc.getWeighingCategory().getDescription(session.getCurrentLanguage()) == null) ? "" : wcpc.getWeighingCategory().getDescription(session.getCurrentLanguage()).getDescription()) + res.getString("noPriceWasFound") + res.getString("msgDeliveryNoteNotProcessed");
                        throw new ServerArchipelException(msg);
                    }
                    double price = wcpc.getPrice().getPrice();
                    pnc.setPrice(price);
                    // Net weight is gross minus tare. For example, 12.5 kg minus 2.5 kg at 0.80
                    // gives 8.00.
                    pnc.setAmount(ABSUtil.round(price * (pnc.getGrossWeight() - pnc.getTareWeight()), pn.getCustomer().getCurrency().getInvoiceAmountDecimals()));
                }
                double tax = 0.0;
                if (pn.getCustomer().isTaxable() && taxableCountry != null) {
                    TaxGroup taxGroup = null;
                    taxGroup = invoiceGenerator.getApplicableTaxGroup(3, pnc.getWeighingCategory().getID(), taxableCountry.getID(), pn.getCustomer().getID(), 0, pn.getDeliveryDate());
                    if (taxGroup != null) {
                        pnc.setTaxGroupCode(taxGroup.getCode());
                        // A zero container amount gets the tax group code but adds no tax.
                        if (pnc.getAmount() != 0.0) {
                            TaxGroup foundTaxGroup = pdTaxGroup.getTaxGroupForCode(taxGroup.getCode(), pn.getCustomer().getCountry().getID());
                            if (foundTaxGroup != null) {
                                double factor = foundTaxGroup.getActiveTaxRate(pn.getDeliveryDate());
                                boolean add = false;
                                PackingNoteTax pnt = getPackingNoteTaxForCode(taxes, foundTaxGroup.getCode());
                                if (pnt == null) {
                                    add = true;
                                    pnt = new PackingNoteTax();
                                    pnt.setPackingnoteID(pn.getID());
                                    pnt.setTaxGroupCode(foundTaxGroup.getCode());
                                    pnt.setTaxGroupDescription(foundTaxGroup.getDescription());
                                    pnt.setTaxPercentage(factor);
                                }
                                tax = ABSUtil.round((factor * pnc.getAmount() / 100.0), pn.getCustomer().getCurrency().getInvoiceAmountDecimals());
                                pnt.setAmount(pnt.getAmount() + tax);
                                if (add) {
                                    taxes.add(pnt);
                                }
                            }
                        }
                    }
                }
                totalAmountExcludingVat += pnc.getAmount();
                totalAmount = totalAmount + pnc.getAmount() + tax;

                pnc.setDbFlag('U');
            }
            pn.setTotalAmount(totalAmount);
            pn.setTotalAmountExcludingVat(totalAmountExcludingVat);
            // On BDE without the point-of-sale conditions, prices are still calculated here, but
            // the flag stays false.
            pn.setPricesCalculated(usePointOfSale && taxdefinition.equals("EU") && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() == null);
            // taxes
            Iterator it3 = taxes.iterator();
            while (it3.hasNext()) {
                PackingNoteTax pnt = (PackingNoteTax) it3.next();
                pdPackingNote.insertPackingNoteTax(pnt);
            }
        } else {

            // The first exception is logged and ends the loop, so later lines keep their
            // auto-replacement quantity.
            try {
                Iterator it2 = lines.iterator();
                while (it2.hasNext()) {
                    PackingNoteLine pnl = (PackingNoteLine) it2.next();

                    pnl.setPackingNote(pn);
                    ProductListPerCustomer plpcOLD = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(pn.getDeliveryDate(), pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());

                    if (pnl.getAutoReplacementQty() != 0 && plpcOLD != null) {
                        // Unlike the pricing branch, source method 0 is also excluded from the
                        // reset here.
                        if (plpcOLD.getSrcMethod() != 1 && plpcOLD.getSrcMethod() != 0) {
                            if (pdPackingNoteLine.existsOtherProcessedPNWithAutoReplacement(pnl)) {
                                pnl.setAutoReplacementQty(0);
                                pdPackingNoteLine.store(pnl);
                            }
                        }
                    }
                }
            } catch (Exception s){
                ExceptionHandlerServer.addToLogOnly(s.getMessage());
            }
        }
        if (hasExchangeCarts){
            long exchangeCartId = pdPackingNoteExchangeCart.getExchangeCartIdFromPackingNoteExchangeCart(packingNoteID);
            // An id of -1 means no exchange cart is linked to this note.
            if (exchangeCartId > -1){
                PackingNoteContainer pnContainer = pdPackingNoteContainer.getPackingNoteContainerFromPN(packingNoteID);
                pdPackingNoteContainer.load(pnContainer);
                if (pnContainer != null && pnContainer.getContainer() != null){
                    // The container's stay is moved to the stay obtained from pdStay.getStayID(2,
                    // 20).
                    pdContainer.updateColumn("CONTAINER", "STAY_ID", pnContainer.getContainer().getID(), Long.valueOf(pdStay.getStayID(2, 20)));
                }
            }
        }
        if (!isSalesOrder){
            // A note with a free-of-charge reason is still marked as priced, even though the
            // pricing branch above skipped it.
            if (usePointOfSale && taxdefinition.equals("EU") && pn.getCustomer().isDeliveryNoteWithPrices() && pn.getFreeOfChargeReason() != null) {
                pn.setPricesCalculated(true);
            }
        }
        int dayNumber = 0;
        int weekNumber = 0;
        int yearNumber = 0;
        dayNumber = ABSUtil.getABSDayOfWeek(pn.getDeliveryDate());
        weekNumber = ABSUtil.getWeekNumber(pn.getDeliveryDate());
        yearNumber = ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate());


        StandardDelivery ds = pdStandardDelivery.getDeliveryStandard(pn.getDistributionPoint().getID(), pn.getSequenceNumber());
        // This variation is a shared template, reused for every line's shortage or over-delivery.
        // Its product, id and amounts are overwritten per line before each create.
        DeliveryVariations dv = new DeliveryVariations();
        DeliveryHistory dh = null;
        WeighingHistory wh = null;
        Date delDate = pn.getDeliveryDate();
        dv.setDistributionPoint(pn.getDistributionPoint());
        // Corrections from this note are dated the day after delivery.
        dv.setDeliveryDate(ABSUtil.getDatePlusDays(pn.getDeliveryDate(), 1));
        dv.setOrigin(5);

        dv.setCauseNote(pn);
        dv.setFixedAmount(false);
        dv.setProcessed(false);
        StockRoom stockRoom = null;
        if (!isSalesOrder && useStockModule) {
            // The customer's ordering stock room is used unless stock room priority is on or the
            // customer has none. Then the highest-priority room is used.
            if (!useStockRoomPriority && pn.getCustomer().getOrderingStockRoom() != null) {
                stockRoom = pn.getCustomer().getOrderingStockRoom();
            } else {
                stockRoom = stockRoomService.getStockRoomHighestPriority();
            }
        }

        long soldFromStockID = 50L;

        long circIssueTruckStockID = 424L;
        ReasonCode reasonCodeForDN = pdReasonCode.getReasonCodeForDeliveryNote();
        ReasonCode rcForPackingNote = pdReasonCode.getReasonCodeForCode(reasonCodeForPackingNote);
        // Falls back to the general delivery note reason code when the configured packing note
        // code is unknown.
        if (rcForPackingNote == null) {
            rcForPackingNote = reasonCodeForDN;
        }

        pdPackingNote.isPackingNoteOnPickList(pn.getID());
        StockRoomLocation truckLocation = null;
        long soldWithPNTypeID = -1;
        // A truck location is only looked up when the note has route control and passive truck
        // stock is recorded. Otherwise truck bookings below are skipped.
        if (pn.getRouteControl() != null && recordPassiveTruckStock) {
            truckLocation = pdStockRoomLocation.getStockRoomLocationForRouteControl(pn.getRouteControl().getID());
            soldWithPNTypeID = 454L;
        }

        boolean hasCorrectionDeliveryHistory = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CORRECTIONDELIVERYHISTORY");
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            PackingNoteLine pnl = (PackingNoteLine) it.next();
            if (!isSalesOrder && writeDelToDOS) {
                if (!binNote) {
                    // check on legacy product code
                    if (pnl.getDeliveredAmount() + pnl.getVariationAmount() + pnl.getStandardAmount() > 0) {
                        try {
                            Long.parseLong(pnl.getProduct().getLegacyProductCode());
                        } catch (Exception e) {
                            throw new ServerArchipelException(res.getString("Product_legacy_code") + " " + pnl.getProduct().getCode() + "!", e.getMessage());
                        }
                    }
                }
            } else {
                if (!binNote) {
                    // Delivery history is written for non-zero deliveries, for short deliveries,
                    // and always for correction tickets. With DELNOTEALLOWNEGATIVE, negative
                    // amounts on origin-1 notes are included as well.
                    if ((!correction && ((pnl.getDeliveredAmount() != 0) || ((pnl.getVariationAmount() + pnl.getStandardAmount()) > pnl.getDeliveredAmount()))) || (correction && (((pn.getOrigin() == 1) && (pnl.getDeliveredAmount() < 0)) || (pnl.getDeliveredAmount() != 0) || ((pnl.getVariationAmount() + pnl.getStandardAmount()) > pnl.getDeliveredAmount()))) || correctionTicket) {
                        // With the correction delivery history module, a correction reason code
                        // can exclude the line from history.
                        if (!hasCorrectionDeliveryHistory || pnl.getCorrectionReasonCode() == null || pnl.getCorrectionReasonCode().isCorrectDeliveryHistory()) {
                            long idCust = pn.getCustomer().getID();
                            long idDept = pn.getDepartment().getID();
                            long idDP = pn.getDistributionPoint().getID();
                            long idProd = pnl.getProduct().getID();
                            long idSize = pnl.getSizeDefinition().getID();


                            if (pnl.getProduct().getPackType() == 1 || pnl.getProduct().getPackType() == 2 || pnl.getProduct().getPackType() == 3) {
                                pnl.getProduct().setPack(true);
                            }

                            // store this
                            dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd, idSize, pnl.getFinishingMethod().getID(), delDate, pn.getProcessBU().getID(), idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
                            double pieceWeight = 0.0;
                            if (angDatabase) {
                                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(pn.getDeliveryDate(), idCust, idProd, idSize, pnl.getFinishingMethod().getID());
                                if (plpc != null && plpc.getSoilWeight() != 0d) {
                                    pieceWeight = plpc.getSoilWeight();
                                } else {
                                    pieceWeight = pnl.getProduct().getTheoreticalWeight();
                                }
                            }
                            if (dh == null) {
                                long parentID = pdProduct.getParentProductId(pnl.getProduct().getID());
                                dh = new DeliveryHistory();
                                dh.setCustomerLink(new CustomerLink(idCust));
                                dh.setDepartmentLink(new DepartmentLink(idDept));
                                dh.setDistributionPointLink(new DistributionPointLink(idDP));
                                dh.setProductLink(new ProductLink(idProd));
                                dh.setParentPackProductID(idProd);
                                dh.setParentProductID(parentID);
                                dh.setSizeDefinitionLink(new SizeDefinitionLink(idSize));
                                dh.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
                                dh.setCurrency(new Currency(pn.getCustomer().getCurrency().getID()));
                                dh.setDeliveryDate(delDate);
                                dh.setDayNumber(dayNumber);
                                dh.setWeek(weekNumber);
                                dh.setYear(yearNumber);
                                dh.setAmountOrdered(pnl.getStandardAmount() + pnl.getVariationAmount());
                                dh.setAmountDelivered(pnl.getDeliveredAmount());

                                if (pnl.getProduct().isPack()) {
                                    dh.setPackIndication((short) 3);
                                } else {
                                    dh.setPackIndication((short) 1);
                                }

                                if (correctionTicket) {
                                    dh.setAmountShortage(0);
                                } else if (pnl.getDeliveredAmount() >= 0 && pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) {
                                    dh.setAmountShortage(pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
                                } else {
                                    dh.setAmountShortage(0);
                                }
                                dh.setPrice(0.0); // no prices in delivery history
                                dh.setDiscount(0.0);
                                dh.setInternalPrice(0.0);
                                dh.setProcessBusinessUnit(new BusinessUnit(pn.getProcessBU().getID()));
                                dh.setInvoiceBusinessUnit(new BusinessUnit(pn.getInvoiceBU().getID()));
                                dh.setPackingNoteLineID(pnl.getID());
                                dh.setAmountStandard(pnl.getStandardAmount());
                                dh.setPieceWeight(pieceWeight);
                                pdDeliveryHistory.create(dh);
                            } else {
                                DTODeliveredAmountPerStatusCode dtoDeliveredAmountPerStatusCode = pdDeliveryHistory.getSumDeliveryHistoryForProcessingNote(dh.getID(), pnl.getID());
                                // If the history row already holds status-30 deliveries equal to
                                // its delivered amount for this line, the amount is not added
                                // again. This prevents double counting when a note is reprocessed.
                                // Ordered and standard amounts are still added.
                                if (dtoDeliveredAmountPerStatusCode != null && dtoDeliveredAmountPerStatusCode.getStatusCode().equals("30") && dh.getAmountDelivered() == dtoDeliveredAmountPerStatusCode.getDeliveredAmount()){
                                    ExceptionHandlerServer.addToLog("ABS-53353, dh.getID()" + dh.getID() + ", pnl.getID()" + pnl.getID());
                                } else {
                                    dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount());
                                }
                                dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
                                if (!correctionTicket && pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()) {
                                    dh.setAmountShortage(dh.getAmountShortage() + pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmount());
                                }
                                dh.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());
                                dh.setPackingNoteLineID(pnl.getID());
                                dh.setPieceWeight(pieceWeight);
                                pdDeliveryHistory.store(dh);
                            }
                        }
                    }
                }
            }
            // non-unique items not on a pick list are booked directly on the stock room locations
            boolean isPackingNoteLineOnPickList = pdPackingNote.isPackingNoteLineOnPickList(pnl.getID());
            if (!isSalesOrder) {
                if (settingForcePickingFromStock != 1) {
                    if (!isPackingNoteLineOnPickList) {
                        if (useStockModule && stockRoom != null && pnl.getProduct().getTypeOfMerchandise() == 3) {
                            if (pnl.getProduct().isRecordPassiveStock()) {
                                // Without per-location storage, one call adjusts the non-unique
                                // stock. Otherwise the delivered quantity is picked location by
                                // location.
                                if (!storeNonUniquePerLocation) {
                                    stockRoomService.updateNonUniqueStockForNEW(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -pnl.getDeliveredAmount(), pn.getNoteNumber(), pnl);
                                } else {
                                    // pick from stock without using middle tables
                                    StockReservationPerGrade srpg = stockRoomService.findStockReservationPerGrade(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -1, false);
                                    if (srpg != null) {
                                        ArrayList allLoc = pdStockRoomLocation.getStockRoomLocationsWithQty(stockRoom.getID(), srpg.getID());
                                        Iterator itLoc = allLoc.iterator();
                                        // Picking drains locations in the order returned. For
                                        // example, picking 7 from locations holding 5 and 4 takes
                                        // 5 and then 2. A location holding exactly the remaining
                                        // quantity is emptied through the else branch, which
                                        // leaves 0 to pick.
                                        long qtyToPick = pnl.getDeliveredAmount();
                                        while (itLoc.hasNext()) {
                                            StockRoomLocation srl = (StockRoomLocation) itLoc.next();
                                            long qtyOnStock = srl.getNoOfItemsStocked();
                                            int qtyToReduce = 0;
                                            if (qtyToPick > 0) {
                                                if (qtyOnStock > qtyToPick) {
                                                    pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), srl.getID(), qtyToPick, false);
                                                    qtyToReduce = (int) qtyToPick;
                                                    qtyToPick = 0;
                                                } else {
                                                    qtyToPick -= qtyOnStock;
                                                    pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), srl.getID(), qtyOnStock, false);
                                                    qtyToReduce = (int) qtyOnStock;
                                                }
                                                long time = System.currentTimeMillis();
                                                StockTransaction stockTransaction = new StockTransaction(srpg.getID(), new Date(time), reasonCodeForDN.getID(), soldFromStockID, false,
                                                        new Timestamp(time), srl.getID(), -1L, -qtyToReduce);

                                                long stockTransID = pdStockTransaction.create(stockTransaction);
                                                pdStockTransaction.updateStockTransaction(stockTransID, -999L, srpg.getID(), pn.getNoteNumber(), 12);
                                                stockRoomService.createPackingNoteStockTrans(stockTransID, pnl, -qtyToReduce);
                                                // Stock value is reduced FIFO by the same quantity
                                                // that was taken from the location.
                                                stockRoomService.decreaseStockValueFifo(srpg, qtyToReduce, 6, null, null, pn.getNoteNumber());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // update from pass through truck stock which is on the route
                        if (stockRoom != null) {
                            // For lines on a pick list, stock is taken from the truck location,
                            // and the booking is recorded as a truck-stock issue.
                            StockReservationPerGrade srpg = stockRoomService.findStockReservationPerGrade(stockRoom.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), -1, true);
                            if (recordPassiveTruckStock && truckLocation != null) {
                                if (srpg != null) {
                                    pdStockQuantity.decreaseQtyUniqueOrNotUnique(srpg.getID(), truckLocation.getID(), pnl.getDeliveredAmount(), false);
                                }
                            }
                            if (srpg != null) {
                                long stockTransID = -1L;
                                if (truckLocation != null && rcForPackingNote != null) {
                                    stockTransID = stockRoomService.createOrStoreStockTransaction(srpg.getID(), rcForPackingNote.getID(), -pnl.getDeliveredAmount(), false, circIssueTruckStockID, false, pn.getDeliveryDate(), ABSUtil.getTimestampForDateWithSystemTime(pn.getDeliveryDate()), truckLocation.getID(), -1, -1, "");
                                }
                                if (stockTransID > 0) {
                                    pdStockTransaction.updateStockTransaction(stockTransID, circIssueTruckStockID, srpg.getID(), pn.getNoteNumber(), 12);
                                    stockRoomService.createPackingNoteStockTrans(stockTransID, pnl, -pnl.getDeliveredAmount());
                                }
                            }

                        }
                    }
                }
            }

            // Delivery variations are only created for regular note origins, never for clean
            // returns.
            boolean createDV = (pn.getOrigin() != 11) && (pn.getOrigin() != 12)
                    && (pn.getOrigin() != 3)
                    && (pn.getOrigin() != 4)
                    && (pn.getOrigin() != 5)
                    && (pn.getOrigin() != 6)
                    && (pn.getOrigin() != 7)
                    && (pn.getOrigin() != 8)
                    && (pn.getOrigin() != 9)
                    && (pn.getOrigin() != 10)
                    && (pn.getOrigin() != 16)
                    && (pn.getOrigin() != 14)
                    && (!pn.isCleanReturn());
            if (!forCompanyLLG) {
                // Line origin 1 never creates variations. Line origin 2 from scans and counts
                // creates them only when either the shortage or the over-delivery setting is
                // non-zero.
                createDV = createDV && (pnl.getOrigin() != 1
                        && ((pnl.getOrigin() != 2) || !startedFromScansAndCounts || (sysSettingSCANSANDCOUNTSSHORTAGES + sysSettingSCANSANDCOUNTSOVERDEL != 0))
                );
            }
            Date currentDate = new Date(System.currentTimeMillis());
            // Sales permission is checked against today's product list, not the delivery date. A
            // sellable line records its whole delivery as sold and creates no variations.
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerLoadInfo(currentDate, pn.getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
            if (plpc != null) {
                createDV = createDV && (plpc.getAllowSales() != 1);
                if (plpc.getAllowSales() == 1) {
                    pnl.setQtySold(pnl.getDeliveredAmount());
                    pdPackingNoteLine.storeInfo(pnl);
                }
            }
            // Operation 'Adjust the circulation inventory from the delivery history'
            // has no use if the location has a fixed delvery
            ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
            long id = pdProductListPerDistributionPoint.getPLPDPID(pn.getDistributionPoint().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
            plpdp.setID(id);
            // The distribution point entry is only loaded with the fixed-delivery module. Without
            // it, getAdjustCircInventory is never consulted.
            if (hasFixedDeliveryAdjustCirc && plpdp.getID() > 0) {
                pdProductListPerDistributionPoint.loadInfo(plpdp);
            }
            // END operation

            ProductGroup pg = pdProductGroup.getProductGroupForProduct(pnl.getProduct().getID());
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("packingnote_id", 1, Long.valueOf(pn.getID()), 9);
            sc.addCondition("product", 1, Long.valueOf(pnl.getProduct().getID()), 9);
            sc.addCondition("finishingMethod", 1, Long.valueOf(pnl.getFinishingMethod().getID()), 9);
            sc.addCondition("sizeDefinition", 1, Long.valueOf(pnl.getSizeDefinition().getID()), 9);
            sc.addCondition("distributionpoint_id", 1, Long.valueOf(pn.getDistributionPoint().getID()), 9);
            sc.addCondition("amount", 2, Integer.valueOf(0), 9);

            ArrayList deliveryVariations = pdDeliveryVariations.getCollection(sc, false, false, false);
            // The comparator's order matters. The loop below treats only the leading negative
            // variations as outstanding loans and stops at the first positive one.
            Collections.sort(deliveryVariations, new PackingNoteGenerator.MyProcessDeliveryVariationsComparator(hasRelatedLoanBilling));
            int M_outstandingLoans = 0;
            Iterator itdv = deliveryVariations.iterator();
            DeliveryVariations delVarForRQA;
            boolean isFixedDelivery = hasFixedDeliveryAdjustCirc && plpdp.getID() > 0 && plpdp.getAdjustCircInventory() == 1;
            while (itdv.hasNext()) {
                delVarForRQA = (DeliveryVariations) itdv.next();
                if (delVarForRQA.getAmount() > 0) {
                    break;
                }
                // Negative amounts become positive loan totals. For example, -2 and -1 give 3
                // outstanding loans. These variations are removed from the list so the next loop
                // sees only the rest.
                M_outstandingLoans += -(delVarForRQA.getAmount());
                itdv.remove();
            }
            // M_quantity is the delivered quantity still unassigned. Each variation below consumes
            // part of it.
            int M_quantity = pnl.getDeliveredAmount();
            int qtyDVShortage = 0;
            itdv = deliveryVariations.iterator();
            while (itdv.hasNext()) {
                delVarForRQA = (DeliveryVariations) itdv.next();
                // With settlement active, rent-quantity variations and most related-loan
                // variations are left to settlement.
                if (settlementActive && (delVarForRQA.isUpdateRentQty() || (hasRelatedLoanBilling && delVarForRQA.getOrigin() == 3 && (delVarForRQA.getReasonCode() == null || delVarForRQA.getReasonCode().getInventoryTrigger() != 11)))) {
                    continue;
                }

                if (M_quantity > 0) {
                    if (delVarForRQA.isUpdateRentQty()) {
                        rqaDateCheck = delVarForRQA.getChargeStartDate() != null ? ABSUtil.getMinDateAcceptNull(rqaDateCheck, delVarForRQA.getChargeStartDate()) : rqaDateCheck;
                        RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                        rqa.setProductListPerDistributionPoint(plpdp);
                        rqa.setDbFlag('I');
                        rqa.setAdjustmentDate(delVarForRQA.getChargeStartDate() == null ? pn.getDeliveryDate() : delVarForRQA.getChargeStartDate());
                        rqa.setRemark(delVarForRQA.getProductConversionCPL() == null ? delVarForRQA.getReference() : delVarForRQA.getProductConversionCPL().getRemark());
                        rqa.setReasonCode(delVarForRQA.getAdjustmentReason());
                        rqa.setDeliveryVariation(delVarForRQA);
                        rqa.setOrigin(delVarForRQA.getEndDate() == null ? 0 : 2);
                        rqa.setSampleItem(delVarForRQA.getAdjustmentReason() == null ? false : delVarForRQA.getAdjustmentReason().isSampleIssue());

                        // The adjustment never exceeds what is left of the delivery. For example,
                        // variation 10 with 6 remaining gives 6. A zero or negative result creates
                        // nothing.
                        rqa.setQuantity(Math.min(M_quantity, delVarForRQA.getAmount()));
                        if (rqa.getQuantity() > 0) {
                            try {
                                pdRentalQuantityAdjustment.create(rqa);
                            } catch (Exception e) {
                                // On a duplicate key the existing adjustment for the same entry,
                                // date, reason and variation is increased instead. Other errors
                                // propagate and abort the note.
                                if (e instanceof UniqueConstrainedException || (e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                                    // already created try to update
                                    SelectionCriteria sc2 = new SelectionCriteria();
                                    sc2.addCondition("productListPerDistributionPoint", 1, Long.valueOf(rqa.getProductListPerDistributionPoint().getID()), 9);
                                    sc2.addCondition("adjustmentDate", 1, rqa.getAdjustmentDate(), 9);
                                    if (rqa.getReasonCode() != null) {
                                        sc2.addCondition("reasonCode", 1, Long.valueOf(rqa.getReasonCode().getID()), 9);
                                    }
                                    if (rqa.getDeliveryVariation() != null) {
                                        sc2.addCondition("deliveryVariations", 1, Long.valueOf(rqa.getDeliveryVariation().getID()), 9);
                                    }
                                    ArrayList al = pdRentalQuantityAdjustment.getCollection(sc2);
                                    if (al != null && al.size() > 0) {
                                        RentalQuantityAdjustment r = null;
                                        r = (RentalQuantityAdjustment) al.get(0);
                                        pdRentalQuantityAdjustment.load(r);
                                        r.setDbFlag('U');
                                        r.setQuantity(r.getQuantity() + rqa.getQuantity());
                                        r.setRemark(rqa.getRemark());
                                        r.setOrigin(rqa.getOrigin());
                                        r.setSampleItem(rqa.isSampleItem());
                                        pdRentalQuantityAdjustment.store(r);
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                        if (rentBusinessUnitSystemSetting != 0) {
                            pdDeliveryVariations.updateRentBusinessUnitFromPLPC(plpc, pn.getProcessBU().getID());
                        }

                    }
                    if (createDV && (pn.getOrigin() != 2 || (delVarForRQA.getAdjustmentReason() != null && delVarForRQA.getAdjustmentReason().getInventoryTrigger() == 3))) {
                        if (delVarForRQA.isUpdateRentQty() && delVarForRQA.getEndDate() != null) {
                            // A rent variation with an end date gets a negative counterpart on
                            // that end date, sized like the adjustment above.
                            DeliveryVariations dv2 = (DeliveryVariations) delVarForRQA.makeCopy();
                            dv2.setDeliveryDate(delVarForRQA.getEndDate());
                            dv2.setOrigin(5);
                            dv2.setAmount(-Math.min(M_quantity, delVarForRQA.getAmount()));
                            dv2.setCauseNote(pn);
                            dv2.setProcessed(false);
                            if (CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getDatabaseCode())) {
                                dv2.setReference(String.valueOf(delVarForRQA.getID()));
                            }
                            dv2.setPackingNote(null);
                            dv2.setEndDate(null);
                            if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts) {
                                dv2.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                            } else {
                                dv2.setPlantDepartment(pn.getPlantDepartment());
                            }
                            dv2.setID(0L);
                            try {
                                pdDeliveryVariations.create(dv2);
                            } catch (Exception e) {
                                // On a duplicate the amount is added to the existing variation. It
                                // is rethrown only if that variation cannot be found.
                                if (e instanceof UniqueConstrainedException || (e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                                    DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv2.getDistributionPoint().getID(), dv2.getProduct().getID(), dv2.getSizeDefinition().getID(), dv2.getFinishingMethod().getID(), -1, false, dv2.getDeliveryDate(), dv2.getOrigin(), dv2.getCauseNote().getID(), true, dv2.getSoilCountSubType(), dv2.getReference(), dv2.getWebOrderLine() == null ? -1 : dv2.getWebOrderLine().getID(), -1, dv2.getReasonCode() != null ? dv2.getReasonCode().getID() : -1, dv2.getAdjustmentReason() != null ? dv2.getAdjustmentReason().getID() : -1);
                                    if (delVar == null) {
                                        throw e;
                                    } else {
                                        delVar.setAmount(delVar.getAmount() + dv2.getAmount());
                                        pdDeliveryVariations.storeInfo(delVar);
                                    }
                                } else {
                                    throw e;
                                }
                            }
                        }
                        if (!isFixedDelivery && delVarForRQA.getOrigin() != 7) {
                            if (ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() &&
                                    ((!startedFromScansAndCounts || (startedFromScansAndCounts && (sysSettingSCANSANDCOUNTSSHORTAGES == 1))))) {
                                if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || (delVarForRQA.getOrigin() != 3) || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                                    // For example, variation 10, remaining 6 and loans 2: a
                                    // shortage variation is created for the covered 8, and 2 is
                                    // added to the shortage total.
                                    if (delVarForRQA.getAmount() > M_quantity + M_outstandingLoans) {
                                        createDVForShortage(proxyPL, delVarForRQA, M_quantity + M_outstandingLoans, pn, workstationPlantDepartmentId);
                                        qtyDVShortage += delVarForRQA.getAmount() - (M_quantity + M_outstandingLoans);
                                    }
                                } else {
                                    if (delVarForRQA.getAmount() > M_quantity + (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0)) {
                                        createDVForShortage(proxyPL, delVarForRQA, M_quantity + (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0), pn, workstationPlantDepartmentId);
                                        qtyDVShortage += delVarForRQA.getAmount() - M_quantity - (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0);
                                    }
                                }
                            }

                            if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || (delVarForRQA.getOrigin() != 3) || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                                // For example, variation 5, remaining 6 and loans 2: this consumes
                                // 3 of the delivery and then 2 of the loans, leaving 3 and 0.
                                M_quantity -= Math.min(M_quantity, Math.max(delVarForRQA.getAmount() - M_outstandingLoans, 0));
                                M_outstandingLoans -= Math.min(M_outstandingLoans, delVarForRQA.getAmount());
                            } else {
                                if (hasRelatedLoanBilling || dv.getEndDate() != null) {
                                    M_quantity -= Math.min(M_quantity, delVarForRQA.getAmount());
                                } else {
                                    M_quantity -= Math.min(M_quantity, Math.max(delVarForRQA.getAmount() - M_outstandingLoans, 0));
                                    M_outstandingLoans -= Math.min(M_outstandingLoans, delVarForRQA.getAmount());
                                }
                            }

                        }

                    }
                } else {
                    // Reached when the delivery is already used up, so the variation is short by
                    // all but the outstanding loans.
                    if (createDV) {
                        if (ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() &&
                                ((!startedFromScansAndCounts || (startedFromScansAndCounts && (sysSettingSCANSANDCOUNTSSHORTAGES == 1)))) && !isFixedDelivery && delVarForRQA.getOrigin() != 7) {
                            if (!delVarForRQA.isUpdateRentQty() && (!hasRelatedLoanBilling || (delVarForRQA.getOrigin() != 3) || (delVarForRQA.getReasonCode() != null && delVarForRQA.getReasonCode().getInventoryTrigger() == 11))) {
                                if (delVarForRQA.getAmount() > M_outstandingLoans) {
                                    createDVForShortage(proxyPL, delVarForRQA, M_outstandingLoans, pn, workstationPlantDepartmentId);
                                    qtyDVShortage += delVarForRQA.getAmount() - M_outstandingLoans;
                                }
                            } else {
                                createDVForShortage(proxyPL, delVarForRQA, (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0), pn, workstationPlantDepartmentId);
                                qtyDVShortage += delVarForRQA.getAmount() - (!hasRelatedLoanBilling && dv.getEndDate() == null ? M_outstandingLoans : 0);
                            }
                            if (hasRelatedLoanBilling || dv.getEndDate() != null) {
                                M_quantity -= Math.max(M_quantity, delVarForRQA.getAmount());
                            } else {
                                M_quantity -= Math.max(M_quantity, Math.max(delVarForRQA.getAmount() - M_outstandingLoans, 0));
                                M_outstandingLoans -= Math.min(M_outstandingLoans, delVarForRQA.getAmount());
                            }
                        }
                    }
                }
            }
            // in delivery
            if (createDV && (startedFromScansAndCounts || (pnl.getOrigin() != 2))) {
                // The accumulated shortage from the variations is passed on, so
                // distributeShortages can take into account what was already booked.
                if (pnl.getToBeDeliveredAmount() > pnl.getDeliveredAmount() && ds.isCorrectShortages() && !pn.isCleanroomBatch() && !pg.isCorrectionShortages() &&
                        ((!startedFromScansAndCounts || (startedFromScansAndCounts && (sysSettingSCANSANDCOUNTSSHORTAGES == 1))))) {
                    dv.setProduct(pnl.getProduct());
                    dv.setSizeDefinition(pnl.getSizeDefinition());
                    dv.setFinishingMethod(pnl.getFinishingMethod());
                    dv.setID(0);
                    dv.setAdjustmentReason(null);
                    if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts && sysSettingSCANSANDCOUNTSSHORTAGES != 0) {
                        dv.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                    } else {
                        dv.setPlantDepartment(pn.getPlantDepartment());
                    }
                    distributeShortages(proxyPL, pnl, dv, qtyDVShortage);
                } else if (pnl.getDeliveredAmount() > pnl.getToBeDeliveredAmount() && M_quantity > 0 && ds.isCorrectOverDeliveries() && !pn.isCleanroomBatch() && !pg.isCorrectionOverDeliveries() && ((!startedFromScansAndCounts || (startedFromScansAndCounts && (sysSettingSCANSANDCOUNTSOVERDEL == 1))))) {
                    dv.setProduct(pnl.getProduct());
                    dv.setSizeDefinition(pnl.getSizeDefinition());
                    dv.setFinishingMethod(pnl.getFinishingMethod());
                    dv.setPackingNote(null);
                    dv.setDeliveryDate(ABSUtil.getDatePlusDays(pn.getDeliveryDate(), 1));
                    dv.setOrigin(5);
                    dv.setSoilCountSubType(0);
                    // An over-delivery becomes a negative correction for the next day. For
                    // example, 12 delivered of 10 gives -2.
                    dv.setAmount(-1 * (pnl.getDeliveredAmount() - pnl.getToBeDeliveredAmount()));
                    dv.setCauseNote(pn);
                    dv.setProcessed(false);
                    dv.setFixedAmount(false);
                    dv.setReference(null);
                    if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts) {
                        dv.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
                    } else {
                        dv.setPlantDepartment(pn.getPlantDepartment());
                    }
                    try {
                        pdDeliveryVariations.create(dv, false);
                    } catch (Exception e) {
                        // Concurrent bin processing can create the same variation. The amount is
                        // appended rather than failing the note.
                        if (e instanceof UniqueConstrainedException || (e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                            //in bin processing, it is possible that multiple processes occurring at the same time for the same PLPDP item. In this case,
                            //you can get an "uniqueconstrained". In that case, instead of an overwrite, we do an append to the deliveryvariations in the database
                            DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv.getDistributionPoint().getID(), dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), -1, false, dv.getDeliveryDate(), dv.getOrigin(), dv.getCauseNote().getID(), dv.isUpdateRentQty(), dv.getSoilCountSubType(), dv.getReference(), dv.getWebOrderLine() == null ? -1 : dv.getWebOrderLine().getID(), -1, dv.getReasonCode() != null ? dv.getReasonCode().getID() : -1, dv.getAdjustmentReason() != null ? dv.getAdjustmentReason().getID() : -1);
                            if (delVar != null) {
                                delVar.setAmount(delVar.getAmount() + dv.getAmount());
                                pdDeliveryVariations.storeInfo(delVar);
                            } else {
                                ExceptionHandlerServer.handle(e);
                            }
                        } else {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                }
            }
            // Adjusting the circulation inventory gradually from the delivery history.
            deliveryService.checkForNegativeCircInventory(rqaDateCheck, isAllowDNLinesWithoutRQA, pnl, plpc, plpdp.getID());

            // Origin 3 updates on-site inventory only when the caller asks for it and the setting
            // is on. Other origins only need the setting.
            boolean updateOnSiteInventroy = (pn.getOrigin() == 3) ? (onSiteInventory && recordOnSiteInventory) : recordOnSiteInventory;
            // -- Update site inventory for pack contents
            if (pn.getOrigin() != 11 && pn.getOrigin() != 12 && updateOnSiteInventroy) {
                if (pnl.getDeliveredAmount() != 0) {
                    pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(pn.getDeliveryDate(), pn.getCustomer().getID(), pn.getDistributionPoint().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), correctionTicket ? 3 : 2, String.valueOf(pn.getNoteNumber()), pnl.getDeliveredAmount(), true, null, true);
                    // now loop over all pack contents
                    ArrayList pnlc = pdPackContents.getAggregateContent(pnl.getProduct().getID(), pn.getDeliveryDate());
                    if (pnlc != null && pnlc.size() > 0) {
                        Iterator itc = pnlc.iterator();
                        PackContents pc;
                        while (itc.hasNext()) {
                            pc = (PackContents) itc.next();
                            // Each pack component is booked at the delivered packs times its
                            // amount. For example, 4 packs with 5 pieces each gives 20.
                            pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(pn.getDeliveryDate(), pn.getCustomer().getID(), pn.getDistributionPoint().getID(), pc.getProduct().getID(), pc.getSizeDefinition().getID(), pc.getFinishingMethod().getID(), correctionTicket ? 3 : 2, String.valueOf(pn.getNoteNumber()), pnl.getDeliveredAmount() * pc.getAmount());
                        }
                    }
                }
            }
        }
        if (!isSalesOrder && deliveryVariationsFromOSB != null && deliveryVariationsFromOSB.size() > 0) {
            for (int i = 0; i < deliveryVariationsFromOSB.size(); i++) {
                DeliveryVariations dv1 = (DeliveryVariations) deliveryVariationsFromOSB.get(i);
                if (proxyPL != null) {
                    proxyPL.setMessage(" Create Delivery from OutscanSortBatch:  ");
                    proxyPL.setMessage(res.getString("amount: ") + " " + dv1.getAmount());
                }
                try {
                    if (dv1.getAmount() != 0) {
                        pdDeliveryVariations.create(dv1);
                    }
                } catch (UniqueConstrainedException uce) {
                    if (proxyPL != null) {
                        proxyPL.setMessage(" Same dv was already created  " + dv1.getAmount() + " " + (dv1.getAdjustmentReason() == null ? "" : dv1.getAdjustmentReason().getCode()));
                    }
                }
            }
        }
        Iterator it2;
        if (!isSalesOrder && pn.getAllPNContainers() != null) {
            it2 = pn.getAllPNContainers().iterator();
            while (it2.hasNext()) {
                PackingNoteContainer pnc = (PackingNoteContainer) it2.next();
                if (pnc.getGrossWeight() != 0 && pnc.getWeighingCategory() != null) {
                    // opslag van soil gewichten naar GSB
                    double soilPercentage = -1;
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("customer_id", 1, Long.valueOf(pn.getCustomer().getID()), 9);
                    sc.addCondition("weighingcategory_id", 1, Long.valueOf(pnc.getWeighingCategory().getID()), 9);
                    ArrayList wcpc = pdWeighingCategoryPerCustomer.getCollection(sc);
                    // Only the first matching per-customer category supplies the soil percentage.
                    // Without one, no soil portion is added.
                    if (wcpc != null && wcpc.size() > 0) {
                        Iterator itw = wcpc.iterator();
                        if (itw.hasNext()) {
                            WeighingCategoryPerCustomer wc = (WeighingCategoryPerCustomer) itw.next();
                            soilPercentage = wc.getSoilPercentage();
                        }
                    }
                    double val = 0.0;
                    if (soilPercentage > 0) {
                        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
                        // For example, gross 50, tare 10 and 5 % soil give 2.0. The result is
                        // rounded by formatting and parsing with the default locale, to the weight
                        // decimals or else to 1 decimal.
                        val = (pnc.getGrossWeight() - pnc.getTareWeight()) * soilPercentage / 100.0;
                        if (pnc.getWeightDecimals() > 0) {
                            formatter.setMaximumFractionDigits(pnc.getWeightDecimals());
                        } else {
                            formatter.setMaximumFractionDigits(1);
                        }
                        try {
                            val = formatter.parse(formatter.format(val)).doubleValue();
                        } catch (ParseException e) {
                            ExceptionHandlerServer.handle(e);
                        }
                    }
                    // When weights go to DOS, the category code is only validated and no weighing
                    // history is written.
                    if (!binNote && writeWeightToDOS) {
                        int weighingCategoryNr = 0;
                        try {
                            weighingCategoryNr = Integer.parseInt(pnc.getWeighingCategory().getLegacyWeighingCategoryCode());
                        } catch (Exception e) {
                            throw new ServerArchipelException(res.getString("Weighing_category") + " " + pnc.getWeighingCategory().getCode() + "!", e.getMessage());
                        }

                    } else {
                        // store this
                        long idCust = pn.getCustomer().getID();
                        long idDept = pn.getDepartment().getID();
                        long idDP = pn.getDistributionPoint().getID();
                        long idWC = pnc.getWeighingCategory().getID();
                        wh = (WeighingHistory) pdWeighingHistory.getUnique(idCust, idDept, idDP, idWC, pn.getDeliveryDate(), pn.getProcessBU().getID());
                        if (wh == null) {
                            wh = new WeighingHistory();
                            wh.setCustomerLink(new CustomerLink(idCust));
                            wh.setDepartmentLink(new DepartmentLink(idDept));
                            wh.setDistributionPointLink(new DistributionPointLink(idDP));
                            wh.setWeighingCategoryLink(new WeighingCategoryLink(idWC));
                            wh.setWeighingDate(pn.getDeliveryDate());
                            wh.setDayNumber(dayNumber);
                            wh.setWeek(weekNumber);
                            wh.setYear(yearNumber);

                            // Origin 8 notes record soil weight. All others record clean weight,
                            // so both kinds add up on the same history row.
                            if (pn.getOrigin() == 8) {
                                wh.setSoilWeight(pnc.getGrossWeight() - pnc.getTareWeight());
                                wh.setCleanWeight(0.0);
                            } else {
                                wh.setSoilWeight(0.0);
                                wh.setCleanWeight(pnc.getGrossWeight() - pnc.getTareWeight());
                            }
                            wh.setProcessBusinessUnit(pn.getProcessBU());
                            wh.setInvoiceBusinessUnit(pn.getInvoiceBU());

                            pdWeighingHistory.create(wh);
                        } else {
                            if (pn.getOrigin() == 8) {
                                wh.setSoilWeight(wh.getSoilWeight() + pnc.getGrossWeight() - pnc.getTareWeight());
                            } else {
                                wh.setCleanWeight(wh.getCleanWeight() + pnc.getGrossWeight() - pnc.getTareWeight());
                            }
                            pdWeighingHistory.store(wh);
                        }
                    }
                    // The soil portion is added to the gross weight only after the net weight has
                    // gone into history. The history therefore stays without the soil portion.
                    if (pn.getOrigin() != 8) {
                        pnc.setGrossWeight(pnc.getGrossWeight() + val);
                        pnc.setSoilPortion(val);
                        pnc.setDbFlag('U');
                    }
                }
            }
        }

        if (!isSalesOrder && !binNote && writeDelToDOS) {
            session.getCurrentBusinessUnit().getPackNoteNumberPrefix();
        }

        pdRouteControl.updateStatusOfRouteControlAfterProcessingNote(pn);
        if (!isSalesOrder) {
            pdUniqueItemFlag.updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(pn.getID(), pn.getDeliveryDate());
            int noOfGarmentsInLocker = pdDeliveryScan.getNoOfGarmentsInLocker(pn.getID());
            pn.setNoOfGarmentsInLocker(noOfGarmentsInLocker);
            int noOfLockers = pdDeliveryScan.getNoOfLockers(pn.getID());
            pn.setNoOfLockers(noOfLockers);
        }
        // Status 30 marks the note as processed. This is the same status code the delivery history
        // check above looks for.
        Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
        pn.setStatus(status);
        if (isSalesOrder || pn.getDistributionPoint().getDepartment().getCustomer().getConsignmentNoteLevel() > 0) {
            pn.setConsignmentNoteID(-999L);
        }
        // This runs after the -999 assignment, so a correction note with a correction target
        // always ends at -1.
        if (pn.isCorrectConsignmentNote() && pn.getCorrectionForNoteID() > 0) {
            pn.setConsignmentNoteID(-1L);
        }
        // Empty strings replace nulls before the note is stored.
        if (pn.getRemark() == null) {
            pn.setRemark("");
        }
        if (pn.getDistributionPoint().getRemarkOnPackingNote() == null) {
            pn.getDistributionPoint().setRemarkOnPackingNote("");
        }
        if (!isSalesOrder) {
            if (pn.getCustomer().isReturnedToStockItems() || settingOutOfCircHistOpn == 1) {
                pdPackingNote.updateOutOfCirculationHistoryForPackingNote(pn, pn.getCustomer().getScansOnDeliveryNote());
            }

            if (hasSortingSupport) {
                pdPackingNote.updateSortBatchesForPN(pn.getID());
            }

            pn.setEmailMayBeSent(delToEmail);
        }

        if (hasBagTags()) {
            pdBagTag.updateBagTagOnDeliveryNoteProcessing(pn);
        }
        Customer customer = pn.getDistributionPoint().getDepartment().getCustomer();
        if (pdCustomerGarmentDispenser.existsCGDForCustomer(customer.getID(), -1)) {
            GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(customer.getID(), pn.getDistributionPoint().getDeliveryPoint().getID());
            if (gd != null) {
                int interfaceType = pdCustomerGarmentDispenser.getCGDInterfaceType(customer.getID());
                boolean isGeneralPool = pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(customer.getID());
                pdGDTransaction.createGDTransactionSendToGD(pn, gd, interfaceType, isGeneralPool);
            }
        }
        pdUniqueItem.updateUniquePoolItemsDeliveryDate(pn.getNoteNumber(), pn.getDeliveryDate());

        long dnrID = pdDeliveryNoteRemark.getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(plant.getID(), pn.getDeliveryDate());
        if (dnrID > 0) {
            pn.setDeliveryNoteRemark(new DeliveryNoteRemark(dnrID));
        }
        if (hasORSDeposit()) {
            pdUniqueORPack.updateForPackingNote(pn.getID());
        }
        // The note is stored before the workstation's in-process flag is cleared, so the note is
        // not released before it is saved.
        pdPackingNote.store(pn);
        pdPackingNote.updateInProcessAtWorkstation(pn.getID(), session.getWorkstationID(), false);

        boolean pnForOveruse = pn.getOrigin() != 11 && pn.getOrigin() != 12 && pn.getOrigin() != 13;
        // Overuse history is only created for non-sales notes, when free-of-charge counting per
        // date is on and FREEOFCHARGECPL is 2.
        if (freeOfChargeInCplPerDate && freeOfChargeCpl == 2 && pnForOveruse) {
                createOveruseHistoryAndEmailDocument(proxyPL, pn);
        }

        return pn;
    }


    private void createOveruseHistoryAndEmailDocument(ProxyCallbackProgressListenerWithLogger proxyPL, PackingNote pn) throws ServerArchipelException
    {
        boolean emailSettingsAlreadyRead = false;
        // Read once and reused for every line of the packing note
        ArrayList<EmailSetting> alEmailSettings = null;
        Employee                em = null;

        for (PackingNoteLine pnl : pn.getAllPackingNoteLines())
        {
            // Lines with nothing delivered, or lines given out with a free-of-charge reason, never
            // count as overuse.
            if (pnl.getDeliveredAmount() <= 0 || pnl.getFreeOfChargeReason() != null)
                continue;

            long dipID        = pn.getDistributionPoint().getID();
            long productID          = pnl.getProduct().getID();
            long sizeDefintionID = pnl.getSizeDefinition().getID();
            long finishingMethodID  = pnl.getFinishingMethod().getID();

            ProductListPerDistributionPoint plpdp = pdProductListPerDistributionPoint.getPLPD(dipID, productID, sizeDefintionID, finishingMethodID);
            // Overuse is only checked for product-list entries with free-quantity frequency 2 and
            // period 1. Other entries, or no entry at all, produce no history.
            if (plpdp == null || plpdp.getFreeQtyFrequency() != 2 || plpdp.getFreeQtyPeriod() != 1)
                continue;

            FreeOfChargeAdjustment foca = pdFreeOfChargeAdjustment.getMostRecentFOCA(pn.getDeliveryDate(), plpdp.getID());
            if (foca == null)
                continue;

            int totalFreeOfCharge = pdFreeOfChargeAdjustment.getSumQuantityPerDip(plpdp.getID(), pn.getDeliveryDate());
            int limit = totalFreeOfCharge;

            long statusProcessedID = deliveryService.getStatus("PN", "30").getID();

            // The delivered total covers only processed packing notes (status "PN"/"30") inside
            // the validity window of the most recent adjustment.
            int totalDelivered = pdPackingNoteLine.getTotalDelivered(dipID, productID, sizeDefintionID, finishingMethodID,
                                                                     foca.getAdjustmentDate(), foca.getExpirationDate(),
                                                                     statusProcessedID);

            int ssOveruseNotificationLimit = getIntSetting(session.getCurrentBusinessUnit().getPlant(),"OVERUSENOTIFICATIONLIMIT");
            if (ssOveruseNotificationLimit > 0)
               limit = (int) Math.ceil((100 - ssOveruseNotificationLimit) * totalFreeOfCharge / 100.0);

            if (totalDelivered <= limit)
                continue;

            OveruseHistory oh = createOveruseHistory(pn, pnl, totalDelivered, totalFreeOfCharge, limit, plpdp.getID());

            // With notification switched off (setting 0), the history row is stored without an
            // e-mail or service employee.
            if (getIntSetting(session.getCurrentBusinessUnit().getPlant(),"OVERUSENOTIFICATION") == 0)
            {
                pdOveruseHistory.create(oh);
                continue;
            }

            // E-mail settings and the service employee are looked up once per packing note and
            // reused for every later line. All lines share the same customer, so one lookup is
            // enough.
            if (!emailSettingsAlreadyRead)
            {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("PLANT_ID",       1, session.getCurrentBusinessUnit().getPlant().getID(), 9);
                sc.addCondition("documentType",   1, 25L,        9);
                alEmailSettings  = pdEmailSetting.getCollection(sc);

                em = pdEmployee.getServiceEmployeeForCustomer(pn.getCustomer().getID());
                emailSettingsAlreadyRead = true;
            }

            // A missing e-mail setting, service employee or employee address aborts the rest of
            // the loop with an exception. It is checked only once a line actually needs a
            // notification.
            if (alEmailSettings == null || alEmailSettings.isEmpty())
                throw new ServerArchipelException(res.getString("msgNoEmailSetting"));

            if (em == null)
                throw new ServerArchipelException(res.getString("msgNoServiceEmployee") + " " + pn.getCustomer().getNumber());

            if (em.getEmail() == null)
                throw new ServerArchipelException(res.getString("msgNoAddress1") + " " + em.getName() + " " + res.getString("msgNoAddress2"));


            // Only the first matching e-mail setting is used, even when several exist for the
            // plant.
            createEmailDocumentAndOveruseHistory(alEmailSettings.get(0), pn.getCustomer().getID(), em, oh, pn);
        }//for
    }

    private OveruseHistory createOveruseHistory(PackingNote pn, PackingNoteLine pnl, int totalDelivered, int totalFreeOfCharge, int limit, long plpdID) throws ServerArchipelException
    {
        // set OveruseHistory
        int comparationQty = totalFreeOfCharge;
        // If the delivered total is still below the contract quantity, the overuse is measured
        // against the lowered limit. For example, with 50 free, a limit of 45 and 48 delivered,
        // the comparison quantity is 45 and the overuse is 3.
        if (totalDelivered < totalFreeOfCharge)
            comparationQty = limit;

        OveruseHistory oh = new OveruseHistory();
        oh.setPLPD(new ProductListPerDistributionPoint(plpdID));
        oh.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
        oh.setDeliveryDate(pn.getDeliveryDate());
        oh.setYear(ABSUtil.getYearNumber(pn.getDeliveryDate()));
        oh.setWeek(ABSUtil.getWeekNumber(pn.getDeliveryDate()));
        oh.setContractQty(totalFreeOfCharge);
        oh.setComparisonQty(comparationQty);
        oh.setDeliveredQty(totalDelivered);
        oh.setOveruseQty(totalDelivered - comparationQty );

        // Overuse type 1 marks overuse against the full contract quantity. It is not set when the
        // lowered limit was the comparison.
        if (totalFreeOfCharge == comparationQty)
            oh.setOveruseType(1);

        oh.setPackingNoteLine(pnl);

        return oh;
    }

    private void createEmailDocumentAndOveruseHistory(EmailSetting es, long customerLinkID, Employee em, OveruseHistory oh, PackingNote pn) throws ServerArchipelException
    {
        EmailDocument ed = new EmailDocument();
        ed.setPlant(session.getCurrentBusinessUnit().getPlant());
        ed.setFromAddress(es.getFromAccount());
        ed.setToAddress(em.getEmail());
        ed.setCcAddress(es.getToCC());
        ed.setBccAddress(es.getToBCC());
        ed.setEmailSetting(es);
        ed.setStatus(1);
        // Parameters must be replaced on the setting before its subject and body are copied.
        // Otherwise the document would carry the unfilled template.
        es.replaceParametersInEmailSubjectAndBody(oh, pn);
        ed.setSubject(es.getSubject());
        ed.setBody(es.getBody());

        ed.setSource("Process Delivery Notes");
        ed.setCustomerLink(new CustomerLink(customerLinkID));

        // The e-mail document is created first so the history row can reference it.
        pdEmailDocument.create(ed);

        oh.setServiceEmployee(em);
        oh.setEmailDocument(ed);
        pdOveruseHistory.create(oh);
    }

    /**
     * A failed module lookup is logged and treated as the module being absent.
     */
    private boolean hasORSDeposit()
    {
        boolean hasORSDeposit = false;
        try
        {
            hasORSDeposit = AppServer.getInstance().hasModule("ORSDEPOSIT");
        }
        catch (ServerArchipelException e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading module ORSDEPOSIT");
        }
        return hasORSDeposit;
    }

    /**
     * Any failure reading the setting is logged and yields false.
     */
    protected boolean getBooleanSetting(Plant plant, String settingName)
    {
        boolean settingValue = false;
        try
        {
            settingValue = AppServer.getInstance().getBooleanSettingValue( plant, settingName);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting")+" "+settingName);
        }
        return settingValue;
    }

    /**
     * Any failure reading the setting is logged and yields 0. Callers therefore treat an
     * unreadable setting the same as a disabled one.
     */
    protected int getIntSetting(Plant plant, String settingName)
    {
        int settingValue = 0;
        try
        {
            settingValue = AppServer.getInstance().getIntSettingValue( plant, settingName);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_setting")+" "+settingName);
        }
        return settingValue;
    }

    /**
     * Any failure is swallowed without logging and means no bag tags.
     */
    private boolean hasBagTags()
    {
        boolean hasBagTags = false;
        try
        {
            hasBagTags = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
        }
        catch (Exception ex)
        {
            hasBagTags = false;
        }
        return hasBagTags;
    }

    public ArrayList addScansToDeliveryNote(long packingNoteID, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long plantDepartmentID, long internalBUID, long invoiceBU_ID) throws ServerArchipelException
	{
        return addScansToDeliveryNote(packingNoteID, businessUnitID, distributionPointID,
			deliveryPointID, routeControlID, plantDepartmentID, internalBUID, invoiceBU_ID, false);
    }

	/**
	 * Merges the lines built from delivery scans into the packing note, stores them, and links the
	 * scans to the note. The note is locked first. If no row is locked, the note is not in a state
	 * that allows changes and nothing is touched.
	 */
	public ArrayList addScansToDeliveryNote(long packingNoteID, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long plantDepartmentID, long internalBUID, long invoiceBU_ID, boolean calledFromTSPacking) throws ServerArchipelException
	{
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
	ArrayList returned = null;

		PackingNote pn = new PackingNote(packingNoteID);
		int noLocked = pdPackingNote.loadWithLock(pn);
		if (noLocked == 0)
		{
			throw  new ServerArchipelException(res.getString("msgCheckPackingnoteStatus"));
		}

		pdPackingNote.load(pn);
		pdDistributionPoint.loadRelatedInfo(pn.getDistributionPoint());

		//Load the lines of the packing note
		returned = pdPackingNoteLine.loadAll(pn.getID());
		pn.setAllPackingNoteLines(returned);
		boolean checkFirstDS = false;

		// Delivery scans get the first-scan check only for an internal business unit when the note
		// has no lines yet.
		if ( internalBUID > -1L && returned.size() == 0 ) {
			checkFirstDS = true;
		}

		int weekno = ABSUtil.getWeekNumber(pn.getDeliveryDate());

		long originalRouteControlID = routeControlID;
		if (pn.getStop() != null)
			{
			pdStop.loadInfo(pn.getStop());
			// For a stop with status 3, scans are searched under the route control of the move-out
			// stop instead of the given one.
			if (pn.getStop().getStatus() == 3)
			{
				Stop stop = pdStop.getMoveOutStop(pn.getStop().getID());
				if (stop != null)
				{
					originalRouteControlID = stop.getRouteControl().getID();
				}
			}
		}
		ArrayList delScanLines = pdPackingNoteLine.getLinesFromDeliveryScans(businessUnitID, distributionPointID, deliveryPointID,originalRouteControlID,packingNoteID,plantDepartmentID, pn.getCustomer().getID(),  weekno, pn.getDeliveryDate(),false, internalBUID, invoiceBU_ID, checkFirstDS, calledFromTSPacking);


        if (delScanLines == null || delScanLines.size() == 0)
			return returned;

		Iterator itd = delScanLines.iterator();

		// The first element of the result is a PackingNote carrying the delivery scans. Every
		// element after it is a PackingNoteLine.
		PackingNote pnDS = (PackingNote) itd.next();
		while (itd.hasNext())
		{
			PackingNoteLine pnl = (PackingNoteLine) itd.next();
			boolean found = false;
			if (returned != null && returned.size() > 0)
			{
				Iterator itp = returned.iterator();
				while(!found && itp.hasNext())
				{
					PackingNoteLine pnl1 = (PackingNoteLine) itp.next();
					// Lines flagged 'I' are never merge targets, so only lines that existed before
					// this call absorb scanned quantities.
					if (pnl1.getDbFlag() ==  'I')
					{
						//Ignored
					}
					else if (pnl1.getProduct().getID() == pnl.getProduct().getID() && pnl1.getSizeDefinition().getID() == pnl.getSizeDefinition().getID()
						&& pnl1.getFinishingMethod().getID() == pnl.getFinishingMethod().getID())
					{
						found = true;
						// The summed delivered amount is narrowed to short, so totals above 32767
						// wrap.
						pnl1.setDeliveredAmount( (short) (pnl1.getDeliveredAmount() + pnl.getDeliveredAmount()) );
						pnl1.setNoChargeFirstIssue(pnl1.getNoChargeFirstIssue() + pnl.getNoChargeFirstIssue() );
						pnl1.setNoChargeActiveSeason(pnl1.getNoChargeActiveSeason() + pnl.getNoChargeActiveSeason() );
						pnl1.setDeliveredCogQty(pnl1.getDeliveredCogQty() + pnl.getDeliveredCogQty() );
						pnl1.setDbFlag('U');
					}
				}
			}
			if (!found)
			{
				pnl.setDbFlag('I');
				pnl.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(pn.getDeliveryDate(),
					pn.getCustomer().getID(),
					pnl.getProduct().getID(),
					pnl.getSizeDefinition().getID(),
					pnl.getFinishingMethod().getID()));
				pnl.setPackingNote(pn);
				returned.add(pnl);
			}
		}

		// All lines are stored in one call. Afterwards each line's timestamp and user are re-read
		// so later updates pass the concurrency check, and the line is marked 'X' as unchanged.
		pdPackingNoteLine.storeAll(packingNoteID, returned);

		if (returned != null)
		{
			Iterator it = returned.iterator();
			while (it.hasNext())
			{
				PackingNoteLine pnl = (PackingNoteLine) it.next();
				POUpdateInfo po = PersistenceDelegate.getPOUpdateInfo("PACKINGNOTELINE",pnl.getID(),session.getLocale());
				pnl.setDbFlag('X');
				pnl.setTimestamp(po.getTimestamp());
				pnl.setSystemUserID(po.getSystemUserID());
			}
		}


		//Update DeliveryScans
		bDelayInCirc = false;
		Date currentDate = new Date(System.currentTimeMillis());
		// Circulation is delayed only for delivery dates after today, and only when the process is
		// activated for the plant.
		if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), currentDate) > 0)
		{
			boolean isProcessActivated = isProcessActivatedForCurrPlant();
			if (isProcessActivated)
				bDelayInCirc = true;
			else
				bDelayInCirc = false;
		}
		if (pnDS.getDeliveryScans() != null)
		{
			Iterator itas = pnDS.getDeliveryScans().iterator();
			boolean firstTime = true;

			while(itas.hasNext())
			{
				DeliveryScan ds = (DeliveryScan) itas.next();
				// The business units are taken from the first scan only and applied to the whole
				// note. Index 0 of the list is the internal and index 1 the invoice business unit.
				// An internal unit with ID 0 or less falls back to the current business unit.
				if (firstTime)
				{
					//Set the internal processing and invoice business units on the packing note
					pdDeliveryScan.loadInfo(ds);
					ArrayList buList = pdCustomerActivities.getInternalAndInvBUForProduct(ds.getCustomerLink().getID(),
													ds.getProductLink().getID(), pn.getProcessBU().getID());

					if (ds.getInternalProcessingBU() != null)
						pdPackingNote.updateColumn("PACKINGNOTE", "INTERNALPROCESSINGBU_ID", packingNoteID, ds.getInternalProcessingBU().getID());
					else
					{
						pn.setInternalProcessingBU((buList != null && ((BusinessUnit)buList.get(0)).getID() > 0) ? (BusinessUnit)buList.get(0) : session.getCurrentBusinessUnit());
						pdPackingNote.updateColumn("PACKINGNOTE", "INTERNALPROCESSINGBU_ID", packingNoteID, pn.getInternalProcessingBU().getID());
					}

					pn.setInvoiceBU((buList != null  ? (BusinessUnit)buList.get(1) : session.getCurrentBusinessUnit()));
					pdPackingNote.updateColumn("PACKINGNOTE", "INVOICEBUSINESSUNIT_ID", packingNoteID, pn.getInvoiceBU().getID());
					firstTime = false;
				}
				try
				{
					scanProcedures.putAssignedInCirculationOnDeliveryNote(ds.getUniqueItemLink().getID(), pn.getDeliveryDate(), true, bDelayInCirc);
				}
				catch (Exception e)
				{
					// A deadlock is rethrown so the whole call fails. Any other failure drops just
					// that scan, so updatePNDeliveryScans does not link it to the note.
					if (e instanceof SQLException)
					{
						SQLException se = (SQLException) e;

						if (se.getErrorCode() ==  ExceptionHandlerServer.DEADLOCK_DETECTED)
							throw e;
					}
					itas.remove();//Remove it from collection to avoid updatePNDeliveryScans
				}
			}
		}

	   String buCode = "";
	   // The business unit code is needed to draw the note number below, so it is loaded when
	   // missing. A failed lookup is only logged.
	   if(pn.getProcessBU().getCode()==null)
	   {
		   try {
			buCode = (String) HelperService.getObjectByCode("BUSINESSUNIT", "CODE", 1, new String[]
								 { "BUSINESSUNIT_ID" },
								 new Object[]
								 { Long.valueOf( pn.getProcessBU().getID())});
			pn.getProcessBU().setCode(buCode);
		}
		 catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	   }

            // Assign a note number if the packing note has none yet
            if (pn.getNoteNumber() <= 0)
            {
				long noteNumber = pdPackingNote.getNoteNumber(pn.getProcessBU().getCode());
                pn.setNoteNumber(noteNumber);
                pdPackingNote.updateColumn("PACKINGNOTE", "NOTENUMBER", packingNoteID, noteNumber);
                // With INTERNALCALC, stop and route control are recalculated. Only positive values
                // are written back to the note.
                if(AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC"))
                {
                	deliveryService.updateStopAndRouteControl(pn);

                    if (pn.getStop() != null && pn.getStop().getID() > 0)
                    	pdPackingNote.updateColumn("PACKINGNOTE", "STOP_ID", packingNoteID, pn.getStop().getID());

                    if (pn.getStopNumber() > 0)
                    	pdPackingNote.updateColumn("PACKINGNOTE", "StopNumber", packingNoteID, pn.getStopNumber());

                    if (pn.getRouteControl() != null && pn.getRouteControl().getID() > 0)
                    	pdPackingNote.updateColumn("PACKINGNOTE", "ROUTECONTROL_ID", packingNoteID, pn.getRouteControl().getID());
                }
            }

		// Only scans that survived the circulation update are linked to the note here.
		pdDeliveryScan.updatePNDeliveryScans(pnDS.getDeliveryScans(), packingNoteID, true);
		return returned;
	}

	/**
	 * Returns the workstation's plant department, or else the first department of the current
	 * plant. The result can be null. Errors are reported to the listener, when there is one, and
	 * not thrown.
	 */
	protected PlantDepartment getLastPlantDepartment(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException
	{
		//Default to the plant department of the workstation
		Workstation ws = (Workstation) pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
		PlantDepartment plantDepartment = ws.getPlantDepartment();

		try
		{
			//Otherwise take the first plant department of the current plant
			if (plantDepartment == null)
			{
				ArrayList plantDepartments = pdPlantDepartment.loadAll(session.getCurrentBusinessUnit().getPlant().getID());
				if (plantDepartments == null || plantDepartments.size() == 0)
				{
					if (proxyPL != null)
					{
						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage4"));
					}
				}
				else
				{
					Iterator ita = plantDepartments.iterator();
					if (ita.hasNext())
					{
						plantDepartment = (PlantDepartment) ita.next();
					}
				}
			}
		}
		catch(Exception ex)
		{
			if (proxyPL != null)
			{
				proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage5"));
				proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " "+ex.getMessage());
			}
		}
		return plantDepartment;
	}

	public void generateDeliveryNotesFromDeliveryScans(ProxyCallbackProgressListener proxyPL, long employeeID,
			ArrayList deliveryScans, Date deliveryDate, ScanProcedures scanProcedures) throws ServerArchipelException, Exception
	{
		// Origin 4 marks notes generated from delivery scans. Otherwise the field keeps its
		// initial value 2.
		origin = 4;

		PlantDepartment plantDepartment = getLastPlantDepartment(proxyPL);

		if (deliveryScans != null)
		{
			// Scans are sorted before processing so scans that belong together are handled
			// consecutively.
			Collections.sort(deliveryScans, new MyDeliveryScanComparator());
		}

		processDeliveryScans(deliveryScans, proxyPL, employeeID, deliveryDate, plantDepartment, null, 0L, null, new ArrayList(), false, scanProcedures);
	}

	/**
	 * Returns the out-scan-without-delivery quantity of the first line matching the scan's
	 * product, size and finishing method. Lines with no positive quantity are skipped. The result
	 * is 0 when nothing matches or any exception occurs.
	 */
	private long getPackingNoteLineFullfilledQty(PackingNote pn, DeliveryScan ds)
	{
		try
       {
            Iterator it = pn.getAllPackingNoteLines().iterator();
            while (it.hasNext())
            {
                PackingNoteLine pnl = (PackingNoteLine) it.next();

                if (pnl.getOutScanNoDelivery() <= 0)
                    continue;

                if (ds.getProductLink().getID() == pnl.getProduct().getID() &&
                        ds.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID() &&
                        ds.getFinishingMethod().getID() == pnl.getFinishingMethod().getID())
                    return pnl.getOutScanNoDelivery();
            } //while(it.hasNext())
       }
       catch(Exception ex)
       { /*EMPTY BLOCK*/
       }

        return 0;
   }


	public ArrayList generateDeliveryNotesFromDeliveryScans(ProxyCallbackProgressListenerWithLogger proxyPL, long employeeID,
		ArrayList routeControls, ArrayList customers, ArrayList departments, ArrayList distributionPoints, Date deliveryDate, long processingPlantDepartmentID, BatchJobContent bjc,
		boolean showallOutscanSort, long processBU, long internalBusinessUnitId, long internalPlantDepartmentId, HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed,
		int deliveryDateSelectionMode, boolean finalizePackingNotes, int plantDepartmentSelection, Date deliveryScansReferenceDate, HashMap<Long,
			HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId, long garmentBatchID, ArrayList shipmentListIDs, int noOfColli, ArrayList<DeliveryScan> deliveryScans)
			throws ServerArchipelException, Exception {

		// ScanProcedures is initialized here and passed down to processDeliveryScans. It is also
		// used at the end to release sorting colors.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);

		scanProcedures.initialize(null);

		// The return list is mixed. It holds error message strings and finalized PackingNote
		// objects, and later steps tell them apart with instanceof.
		ArrayList errors = new ArrayList();

		// Caching starts before the try block, and the finally block always stops it, including on
		// the early returns.
		Transaction.startCaching(CacheManager.BATCHDELIVERYNOTES);

		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

		try {

			boolean scanByRoute = false;

			try {

				// system setting SCANBYROUTE of the plant:

				scanByRoute = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SCANBYROUTE");

				} catch (Exception ex) {

					// If the setting cannot be read, the run goes on as if scanning is not done by
					// route. The failure is only logged.
					scanByRoute = false;

					ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_getting1") + " " + "SCANBYROUTE" + " " + res.getString("systemsetting_"));

				}

			if (proxyPL!=null) {

				proxyPL.setMessage("(" + (finalizePackingNotes ? res.getString("msgFinalizePackingNote3") : res.getString("msgFinalizePackingNote4")) + ") " + res.getString("msgRetrieveDeliveryScans") + "...");

			}

			// shipment managements:

			List<Long> shipmentListLineIDs = null;

			if (shipmentListIDs!=null && !shipmentListIDs.isEmpty()) {

				// shipment list lines of all departments are loaded once:

				shipmentListLineIDs = pdShipmentListLine.getShipmentListLineListFromShipmentListWorkOrderLine(shipmentListIDs);

			}

			PlantDepartment plantDepartment = null;

			// An explicit processing plant department wins. Otherwise the department comes from
			// the workstation, or as a last resort from the plant.
			if (processingPlantDepartmentID>0) {

				plantDepartment = new PlantDepartment(processingPlantDepartmentID);

			} else {

				try {

					Workstation ws = (Workstation) pdWorkstation.getWorkstation(session.getWorkstationCode(), false);

					plantDepartment = ws.getPlantDepartment();

					// no plant department at the workstation: take the first plant department of the plant:

					if (plantDepartment==null) {

						// plant of the current business unit:

						long plantId = session.getCurrentBusinessUnit().getPlant().getID();

						// With a business unit to process, its plant replaces the session's plant.
						// If the lookup fails, the error is only logged and the session's plant is
						// kept.
						if (processBU>0) {

							try {

								// plant of the business unit to process:

								plantId = ((Long) HelperService.getObjectByCode("BUSINESSUNIT", "PLANT_ID", 1, new String[]{"BUSINESSUNIT_ID"}, new Object[] {processBU})).longValue();

							} catch (Exception ex) {

								ExceptionHandlerServer.handleWithLogOnly(ex, "");

							}

						}

						ArrayList a = pdPlantDepartment.loadAll(plantId);

						// A plant without any plant department ends the run. The error message is
						// returned and no notes are created.
						if (a==null || a.size()==0) {

							if (proxyPL!=null) {

								proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage4"));

							}

							errors.add(res.getString(" proxyPL_ErrorMessage4"));

							return errors;

						}

						Iterator ita = a.iterator();

						// Only the first plant department returned by loadAll is used.
						if (ita.hasNext()) {

							plantDepartment = (PlantDepartment) ita.next();

						}

					}

				} catch (Exception ex) {

					if (proxyPL!=null) {

						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage5"));

						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());

					}

					errors.add(res.getString(" proxyPL_ErrorMessage5"));

					errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());

					return errors;

				}

			}

			Iterator itRC = routeControls.iterator();
			if (routeControls!=null && routeControls.size()>0 && proxyPL!=null) {
			    proxyPL.setNoOfUnitsBar(routeControls.size());
			}

			boolean ret = false;

			Iterator itCust = null;

			RouteControl rcOrig = null;

			long routeControlID = -1;

			RouteControl rc = null;

			SelectionCriteria sc = new SelectionCriteria();
			// For TSPacking, the selection criteria carry a TSPacking condition into every
			// delivery scan query.
			if (dialogCode!=null && dialogCode.equals("TSPacking")) {
	           	sc.addCondition("TSPacking", -1,  null, -1);
	        }

			// For TSPacking the loop body runs even when there are no route controls. In that case
			// the customers list is used, and the break at the end of the body limits the loop to
			// one pass.
			while (itRC.hasNext() || (dialogCode!=null && dialogCode.equals("TSPacking"))) {

				if (itRC.hasNext()) {

					rcOrig = (RouteControl) itRC.next();

					routeControlID = rcOrig.getID();

					// reload the route control together with its route:

					if (routeControlID>0) {

						rc = new RouteControl(routeControlID);

						pdRouteControl.loadInfo(rc);

						pdRoute.loadInfo(rc.getRoute());

						if (proxyPL!=null) {

							proxyPL.setMessage("   ");

							proxyPL.setMessage(res.getString("msgRoute") + " " + rc.getRoute().getRouteNumber());

							proxyPL.setMessage(res.getString("msgRetrieveDeliveryScans"));

						}

					}

				// A route control's own customer list takes precedence. The customers parameter is
				// used only when that list is empty.
				itCust = rcOrig.getCustomerIDList().size()>0? rcOrig.getCustomerIDList().iterator() : customers.iterator();

				} else {

					itCust = customers.iterator();

				}

				CustomerLink cust = null;
				boolean deliveryDateWasNull = false;
				Date nextDeliveryDate=null;
				while (itCust.hasNext()) {
				    cust = (CustomerLink) itCust.next();
				    long customerID = cust.getID();
					boolean processCustomer = true;

					// A null delivery date, or the maximum date, means "next delivery date". It is
					// then worked out per customer and reset after that customer.
					if(deliveryDate==null || ABSUtil.fromDateToLong(deliveryDate)==ABSUtil.fromDateToLong(ABSUtil.getABSMaxDate())){
						deliveryDateWasNull=true;
	                    deliveryDate = contractService.getNextDeliveryDateWithinTrans(nextDeliveryDate, customerID, -1, 2, true, false, 0L, -2);
					}
					if(fromBatchDeliveryNote && customerID>-1){
						try {
							if(deliveryDate == null || deliveryDate.equals(ABSUtil.getABSMaxDate())){
								deliveryDateWasNull = true;
								deliveryDate = contractService.getNextDeliveryDateWithinTrans(deliveryDate, customerID, -1, 2, true, false, 0L, -2);
							}
							// A customer who was not visited is still processed if a stop exists
							// for that customer on the delivery date.
							boolean custVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(deliveryDate, customerID, true);
							if(!custVisited){
								processCustomer = pdStop.getStopForCustomerForDate(customerID, deliveryDate, false) != null;
							}
							// The not-visited warning and the skip apply only when the date was
							// derived, the customer was not visited, and the route control's plant
							// number equals the customer ID.
							if((!processCustomer || !scanByRoute) && !custVisited && deliveryDateWasNull && rcOrig!=null && rcOrig.getDTOPlant()!=null
									&& rcOrig.getDTOPlant().getNumber()==customerID){
								if(proxyPL!=null){
									proxyPL.setMessage(res.getString("Warning_Mgs") + ": " + res.getString("msgCustomer2") + " "  + cust.getCustomerNumber()
										+ " " + res.getString("msgNotVisited")
										+ " " + res.getString("msgOnDate") + deliveryDate.toString());
								}
								processCustomer = false;
							}
						} catch(ProcessCancelledException ex){
							if(proxyPL!=null){
								proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " +  res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
							}
							errors.add(res.getString(" proxyPL_ErrorMessage6") + " " +  res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
							processCustomer = false;
						}
					}

					// Tracks, per department, the distribution points whose scans are already
					// loaded, so that scans of one customer are not loaded twice.
					HashMap<Long, ArrayList<Long>> departmentsCheckedForDelVars = new HashMap();

					if (processCustomer) {

						ArrayList scans = new ArrayList();

						Iterator it = departments.iterator();
						ArrayList loanVariationLines = new ArrayList();
						while (it.hasNext()) {

							long departmentID = ((DepartmentLink) it.next()).getID();

							boolean calledFromScansAndCountsDialog = "ComplenenessCheckScansAndCounts".equals(dialogCode);

							boolean calledFromBatchDNDialog = "BatchDeliveryNote".equals(dialogCode);

							boolean calledFromOutscanDialog = "OutScan".equals(dialogCode);

							// delivery points to process for this route control and customer (may be null):

							ArrayList<Long> deliveryPoints = null;

							boolean useRouteDateOnly = false;

							// When delivery points are given per route control, only the route
							// date is used for selecting scans. The delivery points for this
							// customer may still be null.
							if (deliveryPointsPerCustomerAndRouteControlId!=null && routeControlID>0) {

								useRouteDateOnly = true;

								HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = deliveryPointsPerCustomerAndRouteControlId.get(routeControlID);

								deliveryPoints = deliveryPointsPerCustomerId!=null ? deliveryPointsPerCustomerId.get(customerID) : null;

							}

							// retreive scans for each distribution point of current department:

							ArrayList scans2 = new ArrayList();

							// distribution points from department for which scans are already loaded:

							ArrayList<Long> distrPointsCheckedForDelVars = new ArrayList();

							Iterator itDisp = distributionPoints.iterator();

							long distributionPointID = -1;

							// The department's list from the map is reused, so distribution points
							// added now also count for later iterations.
							if (departmentsCheckedForDelVars.containsKey(departmentID))

								distrPointsCheckedForDelVars = departmentsCheckedForDelVars.get(departmentID);

							while(itDisp.hasNext()){
								DistributionPointLink dispIter=(DistributionPointLink)itDisp.next();
								distributionPointID = dispIter.getID();

								// skip distribution points that are not of the current department:
								if (departmentID!=-1 && distributionPointID!=-1){
									DepartmentLink dispDepartment = dispIter.getDepartmentLink();

									if (dispDepartment==null) {
										// department not loaded: log it and continue with the next distribution point

										String msgError = (res.getString("msgGeneratePNDepartmentNotLoaded01") + " " + dispIter.getDistributionPointNumber() +
											" | " + dispIter.getDescription() + " " +
											res.getString("msgGeneratePNDepartmentNotLoaded02"));

										StringBuilder sbStackTrace = new StringBuilder();

										StackTraceElement[] stElements = Thread.currentThread().getStackTrace();

										// Starting at index 1 leaves out the getStackTrace frame
										// itself. The first frame written is labeled "Stack
										// trace:".
										for (int i=1; i<stElements.length ;) {

											sbStackTrace.append("\n\t" + ((i==1) ? "Stack trace: " : "at ") + stElements[i++]);

										}

										ExceptionHandlerServer.addToLog(Calendar.getInstance().getTime()

											+ " " + "GenerateDeliveryNotes process has been affected by: " + msgError

											+ sbStackTrace

											, false);

										continue;

									} else if (dispDepartment.getID()!=departmentID) {

										// distribution point not for the current department:

										continue;

									}

								}

								// shipment overview:

								SelectionCriteria.ConditionObject shipmentListLineIDsCondition = sc.getConditionForField("shipmentlistline_id");

								// The shipment list line condition is removed first, so each
								// distribution point's query carries only its own lines, not those
								// of the previous point.
								if(shipmentListLineIDsCondition!=null) {

									sc.removeCondition(shipmentListLineIDsCondition);

								}

								if (shipmentListLineIDs!=null && !shipmentListLineIDs.isEmpty()) {

									// shipment list line for department:

									List<Long> shipmentListLines = pdShipmentListLine.getShipmentListLineForDepartment(shipmentListLineIDs, departmentID, distributionPointID);

									sc.addCondition("shipmentlistline_id", 1, shipmentListLines, 9);

								}

								boolean fromOSB = false;

								// Scans count as coming from OSB only when the batch job content
								// has a persisted batch job, meaning an ID above 0.
								if(bjc!=null){

									if(bjc.getBatchJob()!=null){

										if(bjc.getBatchJob().getID()>0){

											fromOSB = true;

										}

									}

								}

								// Scans are loaded once per distribution point within a
								// department, however often the point appears.
								if(!distrPointsCheckedForDelVars.contains(distributionPointID)){

									try {

										// The scans reference date defaults to the delivery date.
										Date referenceDate = (deliveryScansReferenceDate==null ? deliveryDate : deliveryScansReferenceDate);

										ArrayList scans3 = new ArrayList();

										// For OutscanDeliveryLot no scans are queried. The
										// deliveryScans parameter supplies them once all
										// departments have been looped.
										if (!"OutscanDeliveryLot".equals(dialogCode)) {

											scans3 = pdDeliveryScan.getDeliveryScansForDeliveryNote(processBU>0? processBU : session.getCurrentBusinessUnit().getID(),
													customerID, departmentID, distributionPointID,
													routeControlID, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, -1, bjc!=null, referenceDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints, useRouteDateOnly, garmentBatchID, sc, fromOSB, -1);

										}

										scans2.addAll(scans3);

										distrPointsCheckedForDelVars.add(distributionPointID);

									} catch (ResourceBusyException rbe) {

										if (proxyPL!=null) {

											proxyPL.setErrorMessage(res.getString("AnotherUserGeneratesDeliveryNotes"));

										}

										errors.add(res.getString("AnotherUserGeneratesDeliveryNotes"));

										return errors;

									}

								}

							}

							// update map with current distribution points checked for current department:

							departmentsCheckedForDelVars.put(departmentID, distrPointsCheckedForDelVars);

							// add standard delivery and delivery variation lines as delivery scans:

							if (showallOutscanSort) {

								ArrayList standardLines = pdStandardDelivery.getAllStandardDeliveryScansForOutscanSort(deliveryDate, customerID, departmentID,
												processingPlantDepartmentID, session.getCurrentBusinessUnit().getID());

								addListDeliveryScans(scans2, standardLines);

								ArrayList variationLines = pdDeliveryVariations.getAllDeliveryVariationScansForOutscanSort(deliveryDate, customerID, departmentID,
										calledFromScansAndCountsDialog, processBU>0? processBU : session.getCurrentBusinessUnit().getID(),
										processingPlantDepartmentID, internalBusinessUnitId, internalPlantDepartmentId);
								addListDeliveryScans(scans2, variationLines);
								// Loan delivery variation lines are kept so they can be booked
								// after the packing notes have been generated.
								for (int i =0; i< variationLines.size(); i++){
									DeliveryScan varScan =  (DeliveryScan)variationLines.get(i);
									if(varScan.isDeliveryvariationForLoan()){
										loanVariationLines.add(varScan);
									}
								}

							}

							if (scans2!=null && scans2.size()>0)

								scans.addAll(scans2);

						}

						if ("OutscanDeliveryLot".equals(dialogCode)){
							scans.addAll(deliveryScans);
						}

						if (scans.size()>0) {

							// generate packing notes if there are delivery scans:

							lastPN = null;

							if (scans!=null) {

								// Scans are sorted before processing. processDeliveryScans
								// receives them in comparator order.
								Collections.sort(scans, new MyDeliveryScanComparator());

							}

							// The call stands before "|| ret", so it runs for every customer. ret
							// becomes true once any call returns true.
							ret = processDeliveryScans(scans, proxyPL, employeeID, deliveryDate, plantDepartment, rc, processingPlantDepartmentID, bjc, errors, true, showallOutscanSort, processBU,

								internalBusinessUnitId, finalizePackingNotes, internalPlantDepartmentId, noOfColli, scanProcedures) || ret;
							for(int i=0;i<loanVariationLines.size();i++){
								DeliveryScan varScan =  (DeliveryScan)loanVariationLines.get(i);
								// The fulfilled quantity is read from lastPN, as left by the
								// processDeliveryScans call above.
								int fullFilledQty = (int) this.getPackingNoteLineFullfilledQty(lastPN, varScan);
								if(varScan.isDeliveryvariationForLoan()){
									DeliveryVariations dv= new DeliveryVariations(varScan.getDeliveryVariationId());
									pdDeliveryVariations.loadInfo(dv);
									// fill DeliveryVariations
									PackingNoteGenerator pnGenerator=null;
									pnGenerator = Main.getBean(PackingNoteGenerator.class);
									DeliveryVariations tempLoandv = pnGenerator.fillDeliveryVariationsForTemporaryLoan(dv);
								   // Only variations of origin 3 with a nonzero temporary loan
								   // amount are written.
								   if(tempLoandv.getAmount()!=0 && dv.getOrigin() ==(byte)3){
										try {
											tempLoandv.setUpdateRentQty(false);
											pdDeliveryVariations.create(tempLoandv,false);
										} catch (UniqueConstrainedException ex) {
											int amountR = tempLoandv.getAmount();
											long idDelR = pdDeliveryVariations.getUnique(tempLoandv);
											tempLoandv.setID(idDelR);
											tempLoandv.setAmount(tempLoandv.getAmount()+ amountR);
											pdDeliveryVariations.store(tempLoandv);
										}

										long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(varScan.getDistributionPointLink().getID(), varScan.getProductLink().getID(), varScan.getSizeDefinitionLink().getID(), varScan.getFinishingMethod().getID());
										// With no product list entry for this distribution point,
										// product, size and finishing method, one is created. It
										// gets the next count sequence, so a maximum of 5 gives 6,
										// and a standard delivery line is added.
										if(plpdpID==-1){
											ProductListPerDistributionPoint plpdp =  new ProductListPerDistributionPoint();
											plpdp.setProduct(new Product(varScan.getProductLink().getID()));
											plpdp.setSizeDefinition(new SizeDefinition(varScan.getSizeDefinitionLink().getID()));
											plpdp.setFinishingMethod(varScan.getFinishingMethod());
											plpdp.setDistributionPoint(new DistributionPoint(varScan.getDistributionPointLink().getID()));
											plpdp.setOrderingMethod((byte) 2);
											plpdp.setHolydayUsageFactor(100);
											int seq= pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(plpdp.getDistributionPoint().getID())+1;
											plpdp.setCountSequence((short) seq);
											pdProductListPerDistributionPoint.create(plpdp);
											plpdpID = plpdp.getID();
											pdStandardDeliveryLine.createNotExistingSDL(plpdpID, plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(),
												plpdp.getFinishingMethod().getID());
										}
										// A fulfilled quantity of zero writes no rental quantity
										// adjustment.
										if(fullFilledQty!=0){
											RentalQuantityAdjustment rentalQtyAdjustment= new RentalQuantityAdjustment();
											rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
											rentalQtyAdjustment.setAdjustmentDate(deliveryDate);
											rentalQtyAdjustment.setQuantity(fullFilledQty);
											rentalQtyAdjustment.setReasonCode(dv.getAdjustmentReason());
											rentalQtyAdjustment.setRemark(dv.getReference());
											rentalQtyAdjustment.setDeliveryVariation(dv);
											long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
											// An existing adjustment has the fulfilled quantity
											// added to its stored quantity. For example, stored 3
											// plus fulfilled 2 gives 5.
											if(rqaID>0){
												// existing adjustment: add the fulfilled quantity
												rentalQtyAdjustment.setID(rqaID);
												pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);
												rentalQtyAdjustment.setQuantity(fullFilledQty+ rentalQtyAdjustment.getQuantity());
												rentalQtyAdjustment.setDeliveryVariation(dv);
												rentalQtyAdjustment.setRemark(dv.getReference());
												pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
											} else {
												pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
											}

										}

									}
								}
							}
							lastPN = null;
						} else {

							if (proxyPL!=null) {

								proxyPL.setMessage(res.getString("msgNoDeliveryScans"));

							}

						}

						// Finalizing is skipped when the run comes from the batch delivery note.
						if (finalizePackingNotes && !fromBatchDeliveryNote) {

						    if (proxyPL!=null) {

								proxyPL.setMessage(" ");

							}

							// get all distribution points for customer:

							ArrayList<DistributionPoint> distributionPointsList = getDistinctDistributionPoints(cust.getID(), deliveryDate, routeControlID, customerDeliverypointsToBeProcessed, departments, distributionPoints,
								processBU>0? processBU : session.getCurrentBusinessUnit().getID());
							// check the collected packing notes for empty ones:

							ArrayList<Long> pnEmptyIDs = new ArrayList();

							// Only PackingNote entries that are not yet processed are checked. The
							// message strings in the list are skipped.
							Iterator<PackingNote> itPnErr = errors.iterator();

							while (itPnErr.hasNext()) {

								Object pn = itPnErr.next();

								if (pn instanceof PackingNote && !((PackingNote) pn).isProcessed()) {

									if (((PackingNote) pn).getAllPackingNoteLines()==null || ((PackingNote) pn).getAllPackingNoteLines().isEmpty()) {
									((PackingNote) pn).setAllPackingNoteLines(pdPackingNoteLine.loadAll(((PackingNote) pn).getID()));
									}

									if (((PackingNote) pn).getAllPNContainers()==null || ((PackingNote) pn).getAllPNContainers().isEmpty()) {
									((PackingNote) pn).setAllPNContainers(pdPackingNoteContainer.loadAll(((PackingNote) pn).getID()));
									}

									// A note is empty only when it has neither lines nor
									// containers. Lines and containers are loaded from the
									// database first if they are missing in memory.
									if (((((PackingNote) pn).getAllPackingNoteLines()==null || ((PackingNote) pn).getAllPackingNoteLines().isEmpty()) &&

										(((PackingNote) pn).getAllPNContainers()==null || ((PackingNote) pn).getAllPNContainers().isEmpty()))) {

										pnEmptyIDs.add(((PackingNote) pn).getID());

										if (proxyPL!=null) {

											proxyPL.setMessage(res.getString("msgPackingNote1") + " " + ((PackingNote) pn).getNoteNumber() + " " + res.getString("msgPackingNote2"));

										}

								    }

									boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(((PackingNote) pn).getDistributionPoint().getDepartment().getID());

									((PackingNote) pn).setEmailMayBeSent(isEmailDeliveryNote);

									((PackingNote) pn).getDistributionPoint().getDepartment().setDelNoteToEmail(true);

									((PackingNote) pn).setProcessed(true);

								}

							}

							// All empty notes get their status updated in one call.
							if (!pnEmptyIDs.isEmpty()) {

								// update the status of the empty packing notes:

								pdPackingNote.updateStatusEmptyPackingNotes(pnEmptyIDs);

							}

							// finalize the packing note in progress of each distribution point:

							if (distributionPointsList!=null && distributionPointsList.size()>0) {

								long distributionPointID = -1;

								long delPointID = -1;

								DistributionPoint distribPoint = null;

								Iterator<DistributionPoint> itDip2 = distributionPointsList.iterator();

								while (itDip2.hasNext()) {

									distribPoint = itDip2.next();

									distributionPointID = distribPoint.getID();

									distributionPointID = distribPoint.getID();

									delPointID = distribPoint.getDeliveryPoint()!=null ? distribPoint.getDeliveryPoint().getID() : -1;

									// Only a packing note still in progress for the distribution
									// point, delivery point and date is finalized.
									long packingNoteId = pdPackingNote.getPackingNoteInProgress(distributionPointID, delPointID,
											processBU>0? processBU : session.getCurrentBusinessUnit().getID(), deliveryDate, -1, internalBusinessUnitId, startedFromScansAndCounts);

									if (packingNoteId>0) {

										PackingNote pn = pdPackingNote.loadInfoForErrorMessage(packingNoteId);

										if (proxyPL!=null) {

											proxyPL.setMessage(res.getString("msgFinalizePackingNote1") + " " + pn.getNoteNumber() + " " + res.getString("msgFinalizePackingNote2") + " " +

												pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + res.getString("department") + " " +

												pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " " +

												pn.getDistributionPoint().getDistributionPointNumber() + ".");

										}

										// The note is processed first. It is only cancelled
										// afterwards if it has still not been processed and has no
										// lines or containers.
										processDeliveryNote(packingNoteId, session.getCurrentBusinessUnit().getPlant(), false, true);

										if (!pn.isProcessed()) {

											// before cancelling packing note, check if there are lines or containers:

											ArrayList lines = pn.getAllPackingNoteLines();

											if (lines==null || lines.isEmpty()) {

												lines = pdPackingNoteLine.loadAll(packingNoteId);

											}

											if (pn.getAllPNContainers()==null || pn.getAllPNContainers().isEmpty()) {

												pn.setAllPNContainers(pdPackingNoteContainer.loadAll(pn.getID()));

											}

											if ((lines==null || lines.isEmpty()) && (pn.getAllPNContainers()==null || pn.getAllPNContainers().isEmpty())) {

												// no information - cancel...

												try {

													// A failure to cancel is only logged. The note is
													// still marked as processed and returned.
													pdPackingNote.updateColumn("PACKINGNOTE", "STATUS_ID", pn.getID(), Long.valueOf(deliveryService.getStatus("PN", "40").getID()), 2);

													if (proxyPL!=null) {

														proxyPL.setMessage(res.getString("msgPackingNote1") + " " + pn.getNoteNumber() + " " + res.getString("msgPackingNote2"));

													}

												} catch (Exception e) {

													ExceptionHandlerServer.addToLog ("error when cancelling Packing note: " + e.getMessage());

												}

										    }

											boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(pn.getDistributionPoint().getDepartment().getID());

											pn.setEmailMayBeSent(isEmailDeliveryNote);

											pn.setProcessed(true);

											pn.getDistributionPoint().getDepartment().setDelNoteToEmail(true);

									    }

										if (proxyPL!=null) {

											proxyPL.addProcessedObject(pn);

										}

										// Finalized notes go into the returned list. The loop
										// after the route controls commits each of them.
										errors.add(pn);

										errorsAdded = true;

									}

								}

							}

						}

					}

					// A derived delivery date is cleared, so the next customer gets a date of its
					// own.
					if (deliveryDateWasNull) {
						deliveryDateWasNull = false;
						deliveryDate = null;
					}
				} // for each customer

				if (proxyPL!=null) {
					proxyPL.incrementBar();
				}
				if(dialogCode!=null && dialogCode.equals("TSPacking")){
					break;
				}
			}

			// remove used color and delete CPL rows only for batch job content with created deliveries:

			if (bjc!=null && bjc.getID()>0 && ret) {

				// The loop variable replaces bjc, so after this loop bjc refers to the last
				// content handled.
				ArrayList contents = pdBatchJobContent.getAllBatchJobContentsForDeliveryNote(bjc.getDepartment().getID(), bjc.getPlannedDeliveryDate());

				Iterator it3 = contents.iterator();

				while (it3.hasNext()) {

					bjc = (BatchJobContent) it3.next();

					bjc.setStatus(4);

					pdBatchJobContent.updateColumn("BATCHJOBCONTENT", "STATUS", bjc.getID(), Integer.valueOf(4), 2);

					// The batch job is set to status 3 only when no other content of it remains.
					if (!pdBatchJobContent.hasAnotherBatchJobContent(bjc.getBatchJob().getID())) {

						pdBatchJob.updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(), Integer.valueOf(3), 2);

					}

					// The sorting color is read before the customer process list rows are deleted,
					// and released after.
					SortingColor color =  pdCustomerProcessList.getSortingColorOfBJC(bjc.getID());

					// cpl-delete:

					pdCustomerProcessList.deleteCPLForBatchJobContent(bjc.getID());

					scanProcedures.removeUsedColor(color);

				}

			}

			// When no finalized note was added, the bar is advanced once so the progress still
			// moves.
			if (proxyPL!=null && !errorsAdded) {
				proxyPL.incrementBar();
			}
			errorsAdded = false;
			int nrDN = 0;

			Iterator it = errors.iterator();

			while (it.hasNext()) {

				Object obj = it.next();

				if (obj instanceof PackingNote) {

					PackingNote pn = (PackingNote) obj;

					// update packing status of the route control and commit per packing note:

					pdRouteControl.updateRouteControlPackingStatus(pn.getRouteControl());

					Transaction.commit();

					nrDN++;
					if (proxyPL!=null) {
						proxyPL.incrementBar();
					}
				}

			}

			if (proxyPL!=null) {

				proxyPL.setMessage("   ");

				proxyPL.setMessage(res.getString("msgTotalOf") + " " + nrDN + " " + res.getString("msgDeliverynotesCreated"));

			}

		} catch (Exception e) {

			// Exceptions are handled here and not rethrown. Callers receive whatever has been
			// collected up to that point.
			ExceptionHandlerServer.handle (e);

		} finally {

			Transaction.stopCaching();

		}

		return errors;

	}


    /**
     * Builds garment delivery notes from delivery scans per route control and customer. The
     * returned list mixes error strings with PackingNote objects. PackingNote entries are counted
     * as created notes, and their route control packing status is updated and committed. An early
     * return yields only error strings.
     */
    public ArrayList generateGarmentDNFromDeliveryScans(ProxyCallbackProgressListenerWithLogger proxyPL, long employeeID,
                                           ArrayList routeControls, ArrayList customers, ArrayList departments,
                                           ArrayList distributionPoints, Date deliveryDate,
                                           long processingPlantDepartmentID, long processBU,
                                           long internalBusinessUnitId, long internalPlantDepartmentId,
                                           int deliveryDateSelectionMode,
                                           boolean finalizePackingNotes, int plantDepartmentSelection,
                                           Date deliveryScansReferenceDate,
                                           HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId,
                                           int noOfColli)
            throws ServerArchipelException, Exception {

        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        // The scan procedures are initialised once here and handed to every processDeliveryScans
        // call of this run.
        scanProcedures.initialize(null);
        ArrayList errors = new ArrayList();

        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        try {
            boolean scanByRoute = false;
            try {
                // A failure to read the SCANBYROUTE setting is only logged and the flag stays
                // false, so the run continues.
                scanByRoute = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SCANBYROUTE");
            } catch (Exception ex) {
                scanByRoute = false;
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_getting1") + " " + "SCANBYROUTE" + " " + res.getString("systemsetting_"));
            }

            if (proxyPL != null)
                proxyPL.setMessage((finalizePackingNotes ? "(Finalizing)" : "(Generating)") + " Retrieve Delivery Scans...");

            // Search for the department to use for this company for each garment DN
            PlantDepartment plantDepartment = null;
            // An explicit processing plant department wins. Otherwise the workstation's department
            // is used, and then the first department of the plant.
            if (processingPlantDepartmentID > 0)
                plantDepartment = new PlantDepartment(processingPlantDepartmentID);
            else
                try {
                    Workstation ws = (Workstation) pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
                    plantDepartment = ws.getPlantDepartment();

                    if (plantDepartment == null) {
                        long plantId = session.getCurrentBusinessUnit().getPlant().getID();
                        if (processBU > 0) {
                            try {
                                // With a process business unit, that unit's plant replaces the
                                // session plant. A lookup failure is only logged, and the session
                                // plant is kept.
                                plantId = (Long) HelperService.getObjectByCode("BUSINESSUNIT", "PLANT_ID", 1, new String[]{"BUSINESSUNIT_ID"}, new Object[]{processBU});
                            } catch (Exception e) {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                            }
                        }
                        ArrayList plantDepartments = pdPlantDepartment.loadAll(plantId);

                        // Without any plant department no note can be assigned, so the run stops
                        // with this single error.
                        if (plantDepartments == null || plantDepartments.size() == 0) {
                            if (proxyPL != null) {
                                proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage4"));
                            }
                            errors.add(res.getString(" proxyPL_ErrorMessage4"));
                            return errors;
                        } else {
                            // Take the first plant department entry
                            Iterator plantDepartmentIterator = plantDepartments.iterator();
                            if (plantDepartmentIterator.hasNext())
                                plantDepartment = (PlantDepartment) plantDepartmentIterator.next();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while resolving the department aborts the whole run and returns
                    // both messages.
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage5"));
                        proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());
                    }
                    errors.add(res.getString(" proxyPL_ErrorMessage5"));
                    errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());
                    return errors;
                }

            // Process all RouteControls
            // Retrieve entries for customer
            // Retrieve entries for department
            // Process
            Iterator itRC = null;
            // The iterator is taken before the null check below, so a null routeControls list
            // throws here and ends in the outer handler.
            itRC = routeControls.iterator();

            if (routeControls != null && routeControls.size() > 0)
                if (proxyPL != null)
                    proxyPL.setNoOfUnitsBar(routeControls.size());

            boolean ret = false;
            Iterator itCust = null;

            RouteControl rcOrig = null;
            // Declared but not read anywhere in this method.
            long routeControlID1 = -1;
            while (itRC.hasNext()) {
                rcOrig = (RouteControl) itRC.next();
                if (rcOrig.getRoute() != null) {
                    if (proxyPL != null) {
                        proxyPL.setMessage("   ");
                        proxyPL.setMessage(res.getString("msgRoute") + " " + rcOrig.getRoute().getRouteNumber());
                        proxyPL.setMessage(res.getString("msgRetrieveDeliveryScans"));
                    }
                }

                // Every route control in routeControls must have an entry in this map. A missing
                // key throws a NullPointerException, which the outer catch handles, and the
                // remaining route controls are skipped.
                itCust = deliveryPointsPerCustomerAndRouteControlId.get(rcOrig.getID()).keySet().iterator();

                CustomerLink cust = null;
                while (itCust.hasNext()) {
                    long customerID = ((Long) itCust.next()).longValue();
                    // The customer must be in the customers list. indexOf relies on CustomerLink
                    // equality by ID, and a missing customer makes get(-1) throw.
                    cust = (CustomerLink) customers.get(customers.indexOf(new CustomerLink(customerID)));

                    // Check whether the customer is visited on the delivery date; otherwise look for a stop
                    boolean processCustomer = true;
                    // A customer that is not visited on the delivery date is still processed when
                    // a stop exists for that date. If neither is the case, only a warning is
                    // shown.
                    if (customerID > -1) {
                        try {
                            boolean custVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(deliveryDate, customerID, true);
                            if (!custVisited)
                                processCustomer = pdStop.getStopForCustomerForDate(customerID, deliveryDate, false) != null;
                            if (!processCustomer && proxyPL != null)
                                proxyPL.setMessage(res.getString("Warning_Mgs") + ": " + res.getString("msgCustomer2") + " " + cust.getCustomerNumber() + " " + res.getString("msgNotVisited") + " " + res.getString("msgOnDate") + deliveryDate.toString());
                        } catch (ProcessCancelledException ex) {
                            // A cancelled visit check skips only this customer and records an
                            // error. The run continues with the next customer.
                            if (proxyPL != null)
                                proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
                            errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
                            processCustomer = false;
                        }
                    }

                    // Remembers per department which distribution points were already checked,
                    // so their delivery scans are not retrieved twice
                    HashMap<Long, ArrayList<Long>> departmentsCheckedForDelVars = new HashMap<Long, ArrayList<Long>>();

                    if (processCustomer) {
                        ArrayList scans = new ArrayList();
                        Iterator it = departments.iterator();

                        // Delivery scans of temporary loan variations
                        ArrayList loanVariationLines = new ArrayList();

                        while (it.hasNext()) {
                            long departmentID = ((DepartmentLink) it.next()).getID();

                            // the map contains all distributionpoint ids for given customerID
                            // for which there is an entry on this route control
                            ArrayList<Long> deliveryPoints = null;
                            // The map was already dereferenced above, so this null check only
                            // guards the per-customer lookup.
                            if (deliveryPointsPerCustomerAndRouteControlId != null) {
                                HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = deliveryPointsPerCustomerAndRouteControlId.get(rcOrig.getID());
                                deliveryPoints = deliveryPointsPerCustomerId != null ? deliveryPointsPerCustomerId.get(customerID) : null;
                            }

                            ArrayList scans2 = new ArrayList();
                            ArrayList<Long> distrPointsCheckedForDelVars = new ArrayList<Long>();

                            long distributionPointID = -1;

                            if (departmentsCheckedForDelVars.containsKey(departmentID)) {
                                distrPointsCheckedForDelVars = departmentsCheckedForDelVars.get(departmentID);
                            }

                            // Every distribution point is tried for each department. Points
                            // belonging to other departments are filtered out below.
                            for (Object dispObjIter : distributionPoints) {
                                DistributionPointLink dispIter = (DistributionPointLink) dispObjIter;

                                distributionPointID = dispIter.getID();

                                // Skip distribution points whose department is not loaded or does not
                                // match the department being processed
                                if (departmentID != -1 && distributionPointID != -1) {
                                    DepartmentLink dispDepartment = dispIter.getDepartmentLink();
                                    if (dispDepartment == null) {
                                        String msgError = res.getString("msgGeneratePNDepartmentNotLoaded01") + " " + dispIter.getDistributionPointNumber() + " | " + dispIter.getDescription() + " " + res.getString("msgGeneratePNDepartmentNotLoaded02");
                                        StringBuilder sbStackTrace = new StringBuilder();
                                        // The stack is logged to trace where a distribution point
                                        // without a loaded department came from. The point is then
                                        // skipped and does not stop the run.
                                        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
                                        for (int i = 1; i < stElements.length; )
                                            sbStackTrace.append("\n\t" + (i == 1 ? "Stack trace: " : "at ") + stElements[i++]);
                                        ExceptionHandlerServer.addToLog(Calendar.getInstance().getTime() + " " + "GenerateDeliveryNotes process has been affected by: " + msgError + sbStackTrace, false);
                                        continue;
                                    } else if (dispDepartment.getID() != departmentID) {
                                        continue;
                                    }
                                }

                                // Skip distribution points already checked for this department
                                if (!distrPointsCheckedForDelVars.contains(distributionPointID)) {
                                    try {
                                        // Scans are selected against the reference date when one
                                        // is given, otherwise against the delivery date.
                                        Date referenceDate = deliveryScansReferenceDate == null ? deliveryDate : deliveryScansReferenceDate;
                                        ArrayList scans3 = pdDeliveryScan.getDeliveryScansForGarmentDN(
                                                processBU > 0 ? processBU : session.getCurrentBusinessUnit().getID(),
                                                customerID, departmentID, distributionPointID, processingPlantDepartmentID, referenceDate,
                                                internalBusinessUnitId, internalPlantDepartmentId,
                                                plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints, true
                                        );

                                        scans2.addAll(scans3);

                                        // A point is only marked as checked after its scans were
                                        // fetched successfully.
                                        distrPointsCheckedForDelVars.add(distributionPointID);

                                    } catch (ResourceBusyException rbe) {
                                        if (proxyPL != null) {
                                            proxyPL.setErrorMessage(res.getString("AnotherUserGeneratesDeliveryNotes"));
                                        }
                                        errors.add(res.getString("AnotherUserGeneratesDeliveryNotes"));
                                        return errors;
                                    }
                                }
                            }

                            // The checked points are stored per department, so a department that
                            // occurs twice in the list fetches no scans a second time.
                            departmentsCheckedForDelVars.put(departmentID, distrPointsCheckedForDelVars);

                            if (scans2 != null && scans2.size() > 0) {
                                scans.addAll(scans2);
                            }
                        }

                        if (scans.size() > 0) {
                            lastPN = null;
                            // Scans are sorted with MyDeliveryScanComparator before they are
                            // grouped into packing notes.
                            if (scans != null)
                                Collections.sort(scans, new MyDeliveryScanComparator());

                            // ret accumulates with OR, so one customer that produced notes keeps
                            // it true.
                            ret = processDeliveryScans(scans, proxyPL, employeeID, deliveryDate, plantDepartment, rcOrig, processingPlantDepartmentID, null, errors, true, false, processBU, internalBusinessUnitId, finalizePackingNotes, internalPlantDepartmentId, noOfColli, scanProcedures) || ret;
                            int i = 0;
                            // loanVariationLines is never filled in this method, so this loop runs
                            // zero times as written. The code inside it is only reached if lines
                            // are added to that list.
                            while (i < loanVariationLines.size()) {
                                DeliveryVariations dv = null;
                                DeliveryScan varScan = (DeliveryScan) loanVariationLines.get(i);
                                int fullFilledQty = (int) getPackingNoteLineFullfilledQty(lastPN, varScan);
                                if (varScan.isDeliveryvariationForLoan()) {
                                    dv = new DeliveryVariations(varScan.getDeliveryVariationId());
                                    pdDeliveryVariations.loadInfo(dv);

                                    // create/update a new delivery variation entry
                                    PackingNoteGenerator pnGenerator = null;
                                    pnGenerator = Main.getBean(PackingNoteGenerator.class);
                                    DeliveryVariations tempLoandv = pnGenerator.fillDeliveryVariationsForTemporaryLoan(dv);
                                    // Only temporary-loan variations with a non-zero amount and
                                    // origin 3 produce a follow-up variation and rental
                                    // adjustments.
                                    if (tempLoandv.getAmount() != 0 && dv.getOrigin() == 3) {
                                        try {
                                            tempLoandv.setUpdateRentQty(false);
                                            pdDeliveryVariations.create(tempLoandv, false);
                                        } catch (UniqueConstrainedException ex) {
                                            // If the variation already exists, its amount is added
                                            // to the stored row. For example, a new amount of 2
                                            // raises the stored row by 2.
                                            int amountR = tempLoandv.getAmount();
                                            long idDelR = pdDeliveryVariations.getUnique(tempLoandv);
                                            tempLoandv.setID(idDelR);
                                            tempLoandv.setAmount(tempLoandv.getAmount() + amountR);
                                            pdDeliveryVariations.store(tempLoandv);
                                        }

                                        // look up the product list entry of the scanned product
                                        long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(varScan.getDistributionPointLink().getID(), varScan.getProductLink().getID(), varScan.getSizeDefinitionLink().getID(), varScan.getFinishingMethod().getID());
                                        // -1 means the product, size and finishing combination is
                                        // not yet on the distribution point's list, so an entry
                                        // and its standard delivery line are created.
                                        if (plpdpID == -1) {
                                            // create a new ProductListPerDistributionPoint for productVariation
                                            ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();

                                            plpdp.setProduct(new Product(varScan.getProductLink().getID()));
                                            plpdp.setSizeDefinition(new SizeDefinition(varScan.getSizeDefinitionLink().getID()));
                                            plpdp.setFinishingMethod(varScan.getFinishingMethod());
                                            plpdp.setDistributionPoint(new DistributionPoint(varScan.getDistributionPointLink().getID()));
                                            plpdp.setOrderingMethod((byte) 2);
                                            plpdp.setHolydayUsageFactor(100);

                                            // The new entry is placed after the highest existing
                                            // count sequence. For example, a maximum of 7 gives 8.
                                            // The value is narrowed to short.
                                            int seq = pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(plpdp.getDistributionPoint().getID()) + 1;
                                            plpdp.setCountSequence((short) seq);

                                            pdProductListPerDistributionPoint.create(plpdp);
                                            plpdpID = plpdp.getID();
                                            // An new object is created, so we need to create also a new standarddeliveryline
                                            pdStandardDeliveryLine.createNotExistingSDL(plpdpID, plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID());
                                        }

                                        // add a productadjustment per product where there is a loan
                                        if (fullFilledQty != 0) {
                                            RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();

                                            rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
                                            rentalQtyAdjustment.setAdjustmentDate(deliveryDate);
                                            rentalQtyAdjustment.setQuantity(fullFilledQty);
                                            rentalQtyAdjustment.setReasonCode(dv.getAdjustmentReason());
                                            rentalQtyAdjustment.setRemark(dv.getReference());
                                            rentalQtyAdjustment.setDeliveryVariation(dv);

                                            // get the unique rentalqty adj entry
                                            long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
                                            // An existing adjustment for the same key accumulates
                                            // the quantity. For example, 3 stored plus 2 fulfilled
                                            // gives 5.
                                            if (rqaID > 0) {
                                                // it exists already, get it load it, add the possible new qty
                                                // add the delivery variation and update the quantity
                                                rentalQtyAdjustment.setID(rqaID);
                                                pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);
                                                rentalQtyAdjustment.setQuantity(fullFilledQty + rentalQtyAdjustment.getQuantity());
                                                rentalQtyAdjustment.setDeliveryVariation(dv);
                                                rentalQtyAdjustment.setRemark(dv.getReference());
                                                pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
                                            } else {
                                                pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
                                            }
                                        }
                                    }
                                }
                                i++;
                            }
                            lastPN = null;
                        } else {
                            if (proxyPL != null) {
                                proxyPL.setMessage((res.getString("msgNoDeliveryScans")));
                            }
                        }
                    }
                }
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
            }

            if (proxyPL != null && !errorsAdded) {
                proxyPL.incrementBar();
            }
            errorsAdded = false;

            // Each PackingNote found in errors updates its route control status and commits on its
            // own. A later failure does not roll back notes committed earlier.
            int nrDN = 0;
            Iterator it = errors.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof PackingNote) {
                    PackingNote pn = (PackingNote) obj;
                    pdRouteControl.updateRouteControlPackingStatus(pn.getRouteControl());
                    Transaction.commit();
                    nrDN++;
                    if (proxyPL != null) {
                        proxyPL.incrementBar();
                    }
                }
            }

            if (proxyPL != null) {
                proxyPL.setMessage("   ");
                proxyPL.setMessage(res.getString("msgTotalOf") + " " + nrDN + " " + res.getString("msgDeliverynotesCreated"));
            }
        } catch (Exception e) {
            // Exceptions are handled here and not rethrown. The caller receives the errors
            // gathered so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Caching is stopped on every exit path, including the early returns inside the try.
            Transaction.stopCaching();
        }

        return errors;
    }


	public ArrayList<DistributionPoint> getDistinctDistributionPoints(long customerId, Date deliveryDate, long routeControlID, HashMap<Long,ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed, ArrayList departments,
			ArrayList distributionPoints, long processingBusinessUnitId)
			throws ServerArchipelException {
		ArrayList<DistributionPoint> distributionPointsList = new ArrayList<>();

		DistributionPointLink dip = null;
		DistributionPoint distribPoint = null;

		if (customerDeliverypointsToBeProcessed != null) {
			Long key = customerId;
			ArrayList<DeliveryPoint> list = customerDeliverypointsToBeProcessed.get(key);
			boolean allDeliveryPoints = false;

			// A missing entry for the customer, or a single entry whose ID is zero or negative,
			// means all delivery points of the customer are taken instead of a given subset.
			if (list == null || (list.size() == 1 && list.get(0).getID() <= 0)) {
				allDeliveryPoints = true;
			}

			if (allDeliveryPoints) {
				// Load distribution point and all delivery points for
				// customer
				ArrayList distribPointsPerDelPoint = pdDistributionPoint.getDistributionPointForCustomerDelivPoint(customerId, -1L, true, false);

				if (distribPointsPerDelPoint != null && distribPointsPerDelPoint.size() > 0) {
					for (Iterator it5 = distribPointsPerDelPoint.iterator(); it5.hasNext();) {
						DistributionPoint dip5 = (DistributionPoint) it5.next();
						distribPoint = new DistributionPoint(dip5.getID());
						distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
						distribPoint.setDepartment(dip5.getDepartment());
						distribPoint.setDeliveryPoint(dip5.getDeliveryPoint());
						// Entries already present for the same distribution point and delivery
						// point are skipped, so overlapping queries add each pair once.
						if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList)) {
							distributionPointsList.add(distribPoint);
						}
					}
				}
			} else {
				for (Iterator<DeliveryPoint> itDeliverypoint = list.iterator(); itDeliverypoint.hasNext();) {

					DeliveryPoint deliveryPoint = itDeliverypoint.next();

					ArrayList distribPointsPerDelPoint = pdDistributionPoint
							.getDistributionPointForCustomerDelivPoint(customerId, deliveryPoint.getID(), true, false);

					if (distribPointsPerDelPoint != null && distribPointsPerDelPoint.size() > 0) {
						for (Iterator it5 = distribPointsPerDelPoint.iterator(); it5.hasNext();) {
							DistributionPoint dip5 = (DistributionPoint) it5.next();
							distribPoint = new DistributionPoint(dip5.getID());
							distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
							distribPoint.setDepartment(dip5.getDepartment());
							// The delivery point being iterated is stored rather than the one
							// loaded with the row, so every entry refers to the requested delivery
							// point.
							distribPoint.setDeliveryPoint(deliveryPoint);
							if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList)) {
								distributionPointsList.add(distribPoint);
							}
						}
					}

					// Also add the distribution points that have delivery scans
					distribPointsPerDelPoint = pdDistributionPoint
							.getDistributionPointForDeliveryScan(customerId, deliveryPoint.getID(), deliveryDate, routeControlID, processingBusinessUnitId);
					
					
					if (distribPointsPerDelPoint != null && distribPointsPerDelPoint.size() > 0) {
						for (Iterator it5 = distribPointsPerDelPoint.iterator(); it5.hasNext();) {
							DistributionPoint dip5 = (DistributionPoint) it5.next();
							
							distribPoint = new DistributionPoint(dip5.getID());
							distribPoint.setDistributionPointNumber(dip5.getDistributionPointNumber());
							distribPoint.setDepartment(dip5.getDepartment());
							distribPoint.setDeliveryPoint(deliveryPoint);

							if (!distribPoint.compareDistributionPointAndDeliveryPoint(distributionPointsList)) {
								distributionPointsList.add(distribPoint);
							}
						}
					} 
				}
			}
		} else {
			// Without a map of delivery points, the given departments and distribution point links
			// are matched by department ID; a link with no department counts as department -1.
			DepartmentLink dep = null;
			long departmentID = -1, newDepId = -1;
			Iterator itDip = null;
			for (Iterator itDep = departments.iterator(); itDep.hasNext();) {
				dep = (DepartmentLink) itDep.next();
				departmentID = dep.getID();
				// Load list of all distribution points for
				// departmentID
				
				for (itDip = distributionPoints.iterator(); itDip.hasNext();) {
					dip = (DistributionPointLink) itDip.next();
					newDepId = -1;

					if (dip.getDepartmentLink() != null) {
						newDepId = dip.getDepartmentLink().getID();
					}
					if (newDepId != departmentID) {
						continue;
					}
					distribPoint = new DistributionPoint(dip.getID());
					// This check relies on DistributionPoint equality, not the distribution point
					// and delivery point comparison used above.
					if (!distributionPointsList.contains(distribPoint)) {
						pdDistributionPoint.loadDepartmentInfo(distribPoint);
						distribPoint.setDeliveryPoint(dip.getDeliveryPoint());
						distributionPointsList.add(distribPoint);
					}
					// Links with a real ID are removed from the shared list once used, so a later
					// department or call cannot pick them up again; links with ID -1 stay.
					if (dip.getID() != -1) {
						itDip.remove();
					}
				}
				
				// Remove the entry from the department list
				
				boolean excludeCurrentDep = dep.getCustomerLink() == null
						|| (dep.getCustomerLink() != null && dep.getCustomerLink().getID() == customerId);
				if (excludeCurrentDep && (!fromBatchDeliveryNote || dep.getID() != -1)) {
					itDep.remove();
				}
			}
		}
		// Sort the list
		Collections.sort(distributionPointsList, new MyDistributionPointComparator());
		return distributionPointsList;
	}

	  /**
	   * Adds only scans whose product differs from every scan already in the parent list, then
	   * sorts the parent list in place.
	   */
	  private void addListDeliveryScans(List<DeliveryScan> parentlist, List<DeliveryScan> addedList) {
	    for (DeliveryScan addDs:addedList) {
	      if (!containsDeliveryScan(parentlist, addDs)) {
	        parentlist.add(addDs);
	      }
	    }
	    
	    Collections.sort(parentlist, new DeliveryScanComparator());
	    
	  } 

	  /**
	   * Scans are ordered by distribution point, delivery point, product, size, finishing method,
	   * then unique item. The first two keys are used only when both scans have the link;
	   * otherwise the comparison goes on to the next key. Product, size, finishing method and
	   * unique item links must not be null.
	   */
	  private static final class DeliveryScanComparator implements Comparator, Serializable {

	    @Override
	    public int compare(Object ds1, Object ds2) {
	      if (ds1 instanceof DeliveryScan && ds2 instanceof DeliveryScan) {
	        DeliveryScan del1 = (DeliveryScan) ds1;
	        DeliveryScan del2 = (DeliveryScan) ds2;
	        
	        //DP
	        int comp1 = 0;
		    if (del1.getDistributionPointLink() != null && del2.getDistributionPointLink() != null) {
		    	comp1 = ABSUtil.compareLongs(del1.getDistributionPointLink().getID(), del2.getDistributionPointLink().getID());
			    if (comp1 != 0) {
			      return comp1;
			    }
		    }
	        
	        //delivery point
	        int comp2 = 0;
	        if (del1.getDeliveryPointLink() != null && del2.getDeliveryPointLink() != null) {
		        comp2 = ABSUtil.compareLongs(del1.getDeliveryPointLink().getID(), del2.getDeliveryPointLink().getID());
			    if (comp2 != 0) {
			      return comp2;
			    }
	        }

	        //product
	        int comp3 = ABSUtil.compareLongs(del1.getProductLink().getID(), del2.getProductLink().getID());
	        if (comp3 != 0) {
	          return comp3;
	        }
	        
	        //size
	        int comp4 = ABSUtil.compareLongs(del1.getSizeDefinitionLink().getID(), del2.getSizeDefinitionLink().getID());
	        if (comp4 != 0) {
	          return comp4;
	        }
	        
	        //finishing method
	        int comp5 = ABSUtil.compareLongs(del1.getFinishingMethod().getID(), del2.getFinishingMethod().getID());
	        if (comp5 != 0) {
	          return comp5;
	        }
	        
	        //unique item
	        int comp6 = ABSUtil.compareLongs(del1.getUniqueItemLink().getID(), del2.getUniqueItemLink().getID());
	        return comp6;
	      }
	      // When either object is not a DeliveryScan the result is always -1, even with the
	      // arguments swapped, so such lists do not sort consistently.
	      return -1;
	    }
	  }

	  /**
	   * The match is by equalProductTo, so two scans for the same product at different points
	   * still count as one.
	   */
	  private boolean containsDeliveryScan(List<DeliveryScan> scans2, DeliveryScan scan) {
	    //est-ce que cela contient le meme produit que la ligne ajoute ?

	    for (int i = 0; i < scans2.size(); i++) {
	      DeliveryScan initialScan = scans2.get(i);
	     
	      if (initialScan.equalProductTo(scan)) {
	        return true;
	      }
	    }
	    
	    return false;
	  }

	  private boolean processDeliveryScans(ArrayList scans, ProxyCallbackProgressListener proxyPL, long employeeID,
			  Date deliveryDate, PlantDepartment plantDepartment, RouteControl rc, long plantDepartmentID,
			  BatchJobContent bjc, ArrayList errors, boolean decrementScanTimestamp, ScanProcedures scanProcedures) throws Exception {
		  // Default arguments: show all outscan sort false, no process or internal business unit
		  // (-1), finalize packing notes true, no internal plant department (-1), one collo.
		  return processDeliveryScans(scans, proxyPL, employeeID, deliveryDate, plantDepartment, rc, plantDepartmentID,
				  bjc, errors, decrementScanTimestamp, false, -1L, -1L, true, -1L, 1, scanProcedures);

	  }

	  private void testAndSetPutUpType(PackingNote pn, PackingNoteLine pnl) throws ServerArchipelException {
	
		// Only batch delivery notes look up the put-up type from the customer product list;
		// otherwise the value already on the line is kept. A packing note without a customer uses
		// -1 as the customer ID.
		if (fromBatchDeliveryNote) {
			  pnl.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(pn.getDeliveryDate(), pn.getCustomer() != null ? pn.getCustomer().getID() : -1L, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID()));
		}
		//else keep info of deliverynote
	  }

	  /**
	   * @return true si au moins un packing note
	   * @throws Exception
	   */
	  private boolean processDeliveryScans(ArrayList scans, ProxyCallbackProgressListener proxyPL, long employeeID,
	      Date deliveryDate, PlantDepartment plantDepartment, RouteControl rc, long plantDepartmentID,
	      BatchJobContent bjc, ArrayList errors, boolean decrementScanTimestamp, boolean showallOutscanSort,
	      long processBU, long internalBusinessUnitId, boolean finalizePackingNotes, long internalPlantDepartmentId,
	      int noOfColli, ScanProcedures scanProcedures) throws Exception {
	    // The packing note list is used only to tell whether any notes were produced.
	    ArrayList packingNotes = processDeliveryScansToPN(scans, proxyPL, employeeID, deliveryDate, plantDepartment, rc,
	        plantDepartmentID, bjc, errors, decrementScanTimestamp, showallOutscanSort, processBU, internalBusinessUnitId,
	        finalizePackingNotes, internalPlantDepartmentId, true, noOfColli, -1L, -1L, scanProcedures);
	    
	    if (packingNotes != null && packingNotes.size() > 0) {
	      return true;
	    } else {
	      return false;
	    }
	  }


    /**
     * Turns the given delivery scans into packing notes and packing note lines, stores them and,
     * when requested, processes the resulting delivery notes.
     *
     * @return the packing notes built from the scans, or null when no packing note could be made
     */
    public ArrayList<PackingNote> processDeliveryScansToPN(ArrayList scans, ProxyCallbackProgressListener proxyPL, long employeeID,
                                                           Date deliveryDate, PlantDepartment plantDepartment, RouteControl rc, long plantDepartmentID,
                                                           BatchJobContent bjc, ArrayList errors, boolean decrementScanTimestamp, boolean showallOutscanSort, long processBU,
                                                           long internalBusinessUnitId, boolean finalizePackingNotes, long internalPlantDepartmentId, boolean doCommit,
                                                           int noOfColli, long cleanroomBatchID, long cleanroomBatchCustomerID, ScanProcedures scanProcedures) throws ServerArchipelException {
        // Set to false when a packing note fails to store, but the method returns packingNotes
        // regardless, so callers learn of failures only through the errors list.
        boolean ret = true;

        // Must be cleared here because this instance can be reused and the flag is otherwise only
        // ever set to true inside the scan loop.
        bDelayInCirc = false;
        Date oldestCutoffDate;
        Date currentDate = new Date(System.currentTimeMillis());

        // Read once per run; it only decides whether a delivery date after today sets
        // bDelayInCirc.
        final boolean isProcessActivated = isProcessActivatedForCurrPlant();

        oldestCutoffDate = null;

        ArrayList<PackingNote> packingNotes = new ArrayList<PackingNote>();

        // Stays 0 when the setting cannot be read, which turns off the cut-off date check and its
        // messages further down.
        int allowDeliveryBeforeCutOff = 0;
        try {
            allowDeliveryBeforeCutOff = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWDELIVERYBEFORECUTOFF");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        // need to check the system setting CRBDELIVERYNOTEPERBATCH to obtain the value of crbDeliveryNotePerBatch.
        int crbDeliveryNotePerBatchSS = 0;
        try {
            crbDeliveryNotePerBatchSS = AppServer.getIntSettingValue("CRBDELIVERYNOTEPERBATCH");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            crbDeliveryNotePerBatchSS = 0;
        }
        // Any failure reading the database code leaves the SMG behaviour off; only database code
        // comparison decides it.
        boolean isCustomerSMG = false;
        try {
            isCustomerSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            isCustomerSMG = false;
        }

        // With EUT, customer-owned items that are not delivered are counted in separate COG
        // counters instead of the plain no-delivery counters.
        boolean isCustomerEUT = false;
        try{
            isCustomerEUT = CustomerCode.EUT.getCode().equalsIgnoreCase(AppServer.getInstance().getDatabaseCode());
        }catch(Exception e){
            isCustomerEUT = false;
        }

        // Status "40" of type "PN" marks a packing note that is created but not processed or
        // returned. If the lookup fails this stays null, and the cancelStatus.equals calls in the
        // storing loop then throw; that failure is caught per packing note.
        Status cancelStatus = null;
        try{
            cancelStatus = deliveryService.getStatusWithinTrans("PN", "40");
        }
        catch(Exception exception)
        {
            ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + exception.getMessage());
        }

        // With a null or empty list nothing is stored and an empty list is returned.
        if (scans != null && !scans.isEmpty()) {
            Iterator it = scans.iterator();
            boolean firstTime = true;
            PackingNoteLine pnl = null;
            // Every packing note created in this run starts with status "20" of type "PN".
            Status status = new Status(AppServer.getInstance().getStatusID("PN", "20", session.getLocale()));
            TransportArticle ta = null;
            // Without route control the route ID passed on is -1.
            Route route = rc != null ? rc.getRoute() : null;

            DeliveryScan ds = null;
            DeliveryScan prevDs = null;

            PackingNote pn = null;

            // -1 means "not seen yet"; IDs from the scans are expected to be positive so they
            // never equal this marker.
            long dipID = -1;
            long delPointID = -1;
            long prevDipID = -1;
            long prevDelPointID = -1;

            long prodID = -1;
            long prevProdID = -1;

            long sizeID = -1;
            long prevSizeID = -1;

            long fmID = -1;
            long prevFmID = -1;

            long prevUniqueItemID = -1;

            long dipNo = -1;
            long custNo = -1;
            long deptNo = -1;

            int counter = 0;
            int counterWash = 0;
            int counterWashCog = 0;
            int counterCog = 0;
            int counterNoDelivery = 0;
            int counterChargeReturnFromCirc = 0;
            int counterNoDeliveryCOG = 0;
            int counterChargeReturnFromCircCOG = 0;
            int counterFreeCleanChange = 0;
            boolean isFreeCleanChange = false;
            boolean hasDeliveryScans = false;

            int packSeq = 0;

            long firstProductID = 0;

            // Filled by createPackingNoteLine and written only when a batch job content is given.
            ArrayList sCounts = new ArrayList();
            ArrayList cCounts = new ArrayList();
            ArrayList deliveryVariationsFromOSB = new ArrayList();

            final boolean hasExportDelNoteInfo = hasExportDelNoteInfo();
            ExportDeliveryNoteToCSV exporter = null;
            ArrayList notesToExport = null;
            // The single slot is overwritten with each packing note ID before an export, so the
            // exporter always gets a one-element list.
            if (hasExportDelNoteInfo) {
                exporter = Main.getBean(ExportDeliveryNoteToCSV.class);
                exporter.initialize(null, proxyPL);
                notesToExport = new ArrayList();
                notesToExport.add(null);
            }

            final boolean hasLCTTransactions = hasExportLCTTransactions();
            ExportLCTTransactions exportLCTTrans = null;
            if (hasLCTTransactions) {
                exportLCTTrans = Main.getBean(ExportLCTTransactions.class);
            }

            // The scans are expected to be sorted by distribution point, delivery point, product,
            // size and finishing method; a new packing note line starts each time one of these
            // changes, so unsorted input splits the same product over several lines.
            while (it.hasNext()) {

                ds = (DeliveryScan) it.next();

                UniqueItem uniqueItem = null;
                // The customer-owned flag of this item is needed only for the EUT no-delivery
                // counters below; ragged items take it from the ragged item record instead of the
                // unique item.
                if (ds.getUniqueItemLink() != null && ds.getUniqueItemLink().getID() > 0){
                    uniqueItem = new UniqueItemNonPool(ds.getUniqueItemLink().getID());
                    if(!pdRaggedItem.isRaggedItem(ds.getUniqueItemLink().getID()))
                        pdUniqueItem.loadInfo(uniqueItem);
                    else
                    {
                        RaggedItem rg = new RaggedItem(ds.getUniqueItemLink().getID());
                        pdRaggedItem.loadRaggedItemMinInfo(rg);
                        uniqueItem.setCustomerOwned(rg.isCustomerOwned());
                    }
                }

                // Set from the very first scan only and passed to every packing note created in
                // this run.
                if (firstProductID == 0) {
                    firstProductID = ds.getProductLink().getID();
                }

                // These two IDs decide where one packing note ends and the next begins.
                delPointID = ds.getDeliveryPointLink().getID();
                dipID = ds.getDistributionPointLink().getID();

                // Check for standard delivery
                StandardDelivery stdDelivery = pdStandardDelivery.getDeliveryStandard(dipID, (byte) 1, false);
                if (stdDelivery != null) {
                    stdDelivery.setDistributionPoint(new DistributionPoint(dipID));
                }
                ta = stdDelivery != null ? stdDelivery.getTransportArticle() : null;
                if (ta == null) {
                    ta = (TransportArticle) pdTransportArticle.getDefaultTransportArticle();
                }
                if (ta == null) {
                    throw new ServerArchipelException(res.getString("msgTransportArticle"));
                }

                // On the first scan the previous IDs take the current values, so only firstTime
                // opens the first packing note.
                if (prevDipID == -1) {
                    prevDipID = dipID;
                }

                if (prevDelPointID == -1) {
                    prevDelPointID = delPointID;
                }

                // Opens a packing note on the first scan and each time the distribution or
                // delivery point changes; the line still being counted belongs to the previous
                // packing note and must be closed first.
                if (firstTime || (prevDipID != dipID) || (prevDelPointID != delPointID)) {
                    dipNo = ds.getDistributionPointLink().getDistributionPointNumber();
                    deptNo = ds.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
                    custNo = ds.getDistributionPointLink().getDepartmentLink().getCustomerLink().getCustomerNumber();

                    // Nothing has been counted before the first scan, so there is no line to close
                    // yet.
                    if (!firstTime) {
                        // Finish the line counted so far before moving to the next distribution or delivery point
                        pnl = createPackingNoteLine(pn, prodID, packSeq, fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery,
                                bjc, sCounts, cCounts, deliveryVariationsFromOSB, false, showallOutscanSort, processBU, internalBusinessUnitId, plantDepartmentID,
                                internalPlantDepartmentId, ds.getUniqueItemLink() != null ? ds.getUniqueItemLink().getID() : -1, counterFreeCleanChange,
                                counterChargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID, counterNoDeliveryCOG, counterChargeReturnFromCircCOG, false);

                        testAndSetPutUpType(pn, pnl);

                        // Counters start at zero for the new point; the current scan is counted
                        // further down once the product change check starts a fresh line.
                        counter = 0;
                        counterWash = 0;
                        counterWashCog = 0;
                        counterCog = 0;
                        counterNoDelivery = 0;
                        counterChargeReturnFromCirc = 0;
                        counterNoDeliveryCOG = 0;
                        counterChargeReturnFromCircCOG = 0;
                        counterFreeCleanChange = 0;

                        // A line not flagged 'I' already exists on the packing note; if the list
                        // holds it already it is switched to an update and its delivered amount is
                        // adjusted instead of being added twice.
                        if (pnl.getDbFlag() != 'I') {
                            if (!checkPNLFlagForAdding(pn.getAllPackingNoteLines(), pnl.getID(), prodID, fmID, sizeID)) {
                                pnl.setDbFlag('U');
                                updateDeliveredAmmountOnPNL(pnl, pn);
                                ExceptionHandlerServer.addToLog(new Timestamp(System.currentTimeMillis()) + "-PNL already inserted with: prodID=" + prodID + ", sizeID = " + sizeID + ", fmID=" + fmID
                                        + ". Changed flag to -U-");
                            }
                        } else {
                            pn.addPackingNoteLine(pnl);
                        }

                        // The same packing note can be added more than once when it receives
                        // several lines; the storing loop then stores it again.
                        packingNotes.add(pn);
                    }

                    // check for existing pn
                    PackingNote existingPn = pdPackingNote.existsPackingNoteForDistributionPoint(ds.getDistributionPointLink().getID(), ds.getDeliveryPointLink().getID(), deliveryDate,
                            ((cleanroomBatchID > 0) && (crbDeliveryNotePerBatchSS == 0)));
                    if (existingPn != null) // add to existing pn
                    {
                        pn = existingPn;
                    }

                    // A new packing note is created when the rule asks for one or when no packing
                    // note exists yet for this point.
                    if (needToCreatePackingNote(addToExistingNote, existingPn != null, cleanroomBatchID, crbDeliveryNotePerBatchSS)
                            || (pn == null)) {
                        pn = createPackingNote(proxyPL, employeeID, deliveryDate, ds.getDistributionPointLink().getDescription(), ds.getDistributionPointLink()
                                .getLegacyDistributionPointNumber(), dipID, dipNo, deptNo, custNo, ds.getDeliveryPointLink().getID(), plantDepartment, ta, ds.getCustomerLink().getID(),
                                status, new Date(ds.getScanTimeStamp().getTime()), firstProductID, false, fromBatchDeliveryNote, processBU, -1, internalBusinessUnitId, noOfColli,
                                (route != null) ? route.getID() : -1);
                    }

                    // Returns null only when a progress listener is given; without one a null
                    // packing note fails on the next use.
                    if (pn == null && proxyPL != null) {
                        proxyPL.setMessage(res.getString("msgStopMovedOut"));
                        return null;
                    }

                    if (proxyPL != null) {
                        proxyPL.setMessage(res.getString("msgProcess_delivery_scans_for_customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " "
                                + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " "
                                + pn.getDistributionPoint().getDistributionPointNumber() + ".");

                    }

                    if (prevDipID != dipID) {
                        prevDipID = dipID;
                    }

                    if (prevDelPointID != delPointID) {
                        prevDelPointID = delPointID;
                    }
                    // Setting all three previous values to -1 makes the check below treat the
                    // current scan as the first one of a fresh line.
                    prevProdID = -1;
                    prevSizeID = -1;
                    prevFmID = -1;

                    firstTime = false;
                }

                // Read again on every scan so the numbers always match the latest scan.
                dipNo = ds.getDistributionPointLink().getDistributionPointNumber();
                deptNo = ds.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
                custNo = ds.getDistributionPointLink().getDepartmentLink().getCustomerLink().getCustomerNumber();

                // For a line closed on a point change or at the end this is the count of the last
                // scan read.
                packSeq = ds.getTotalNumberOfPieces();

                prodID = ds.getProductLink().getID();
                sizeID = ds.getSizeDefinitionLink().getID();
                fmID = ds.getFinishingMethod().getID();

                // Initialize prevValues with the first iteration objects' values
                if ((prevProdID == -1) && (prevSizeID == -1) && (prevFmID == -1)) {
                    prevProdID = prodID;
                    prevSizeID = sizeID;
                    prevFmID = fmID;

                    try {
                        isFreeCleanChange = pdProductListPerCustomer.isFreeCleanChange(pn.getDeliveryDate(), pn.getCustomer().getID(), prodID, sizeID, fmID);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }
                }

                // Product, size or finishing method changed: close the line for the previous
                // values and start counting the current scan as the first item of the new line.
                if ((prevProdID != prodID) || (prevSizeID != sizeID) || (prevFmID != fmID)) {

                    // The piece count comes from the current scan while product, size and
                    // finishing method are the previous ones.
                    pnl = createPackingNoteLine(pn, prevProdID, ds.getTotalNumberOfPieces(), prevFmID, prevSizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc,
                            sCounts, cCounts, deliveryVariationsFromOSB, false, showallOutscanSort, processBU, internalBusinessUnitId, plantDepartmentID, internalPlantDepartmentId, prevUniqueItemID,
                            counterFreeCleanChange, counterChargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID, counterNoDeliveryCOG, counterChargeReturnFromCircCOG, false);

                    testAndSetPutUpType(pn, pnl);

                    if (pnl.getDbFlag() != 'I') {
                        if (!checkPNLFlagForAdding(pn.getAllPackingNoteLines(), pnl.getID(), pnl.getProduct().getID(), pnl.getFinishingMethod().getID(), pnl.getSizeDefinition().getID())) {
                            ExceptionHandlerServer.addToLog("--PNL already inserted with: prodID=" + prodID + ", sizeID = " + sizeID + ", fmID=" + fmID + ". Changed flag to -U-");
                            pnl.setDbFlag('U');
                            updateDeliveredAmmountOnPNL(pnl, pn);
                        }
                    } else {
                        pn.addPackingNoteLine(pnl);
                    }

                    if (prevProdID != prodID) {
                        prevProdID = prodID;
                    }
                    if (prevSizeID != sizeID) {
                        prevSizeID = sizeID;
                    }
                    if (prevFmID != fmID) {
                        prevFmID = fmID;
                    }

                    // Expects a unique item link on every scan that starts a new line.
                    prevUniqueItemID = ds.getUniqueItemLink().getID();

                    // Reset those parameters to be set from current scanned object
                    if (ds.getDelNoteAdjustment() >= 0)
                        counter = 1;
                    else
                        counter = 0;

                    // counterWash counts items not charged for washing; counterWashCog counts
                    // those that are also customer owned.
                    if (!ds.isChargeWashing())
                        counterWash = 1;
                    else
                        counterWash = 0;

                    if (ds.getUniqueItemLink().isCustomerOwned())
                        counterCog = 1;
                    else
                        counterCog = 0;

                    if (!ds.isChargeWashing() && ds.getUniqueItemLink().isCustomerOwned())
                        counterWashCog = 1;
                    else
                        counterWashCog = 0;

                    // Checked again for the new line's values, since free clean change depends on
                    // product, size and finishing method.
                    try {
                        isFreeCleanChange = pdProductListPerCustomer.isFreeCleanChange(pn.getDeliveryDate(), pn.getCustomer().getID(), prevProdID, prevSizeID, prevFmID);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }

                    // An item counts as a free clean change only when no delivery scan for it is
                    // found at this scan's timestamp.
                    if (isFreeCleanChange) {
                        hasDeliveryScans = pdDeliveryScan.existsDeliveryScanForFreeCleanChange(prevUniqueItemID, ds.getScanTimeStamp());
                        if (!hasDeliveryScans) {
                            counterFreeCleanChange = 1;
                        }
                        else {
                            counterFreeCleanChange = 0;
                        }
                    }
                    else {
                        counterFreeCleanChange = 0;
                    }

                    counterNoDeliveryCOG = 0;
                    counterNoDelivery = 0;
                    counterChargeReturnFromCircCOG = 0;
                    counterChargeReturnFromCirc = 0;

                    // Outscan-no-delivery values other than 0 and 2 mean the item is not
                    // delivered: the delivered counters drop to zero and only the no-delivery
                    // counters are set. The value 8 also counts into the
                    // charge-return-from-circulation counter.
                    if (ds.getOutScanNoDelivery() != 0 && ds.getOutScanNoDelivery() != 2) {
                        counter = 0;
                        counterWash = 0;
                        counterWashCog = 0;
                        counterCog = 0;

                        if(isCustomerEUT && uniqueItem != null && uniqueItem.isCustomerOwned())
                        {
                            counterNoDeliveryCOG = 1;
                            if(ds.getOutScanNoDelivery() == 8)
                            {
                                counterChargeReturnFromCircCOG = 1;
                            }

                        }
                        else
                        {
                            counterNoDelivery = 1;
                            if (ds.getOutScanNoDelivery() == 8) {
                                counterChargeReturnFromCirc = 1;
                            }
                        }

                        counterFreeCleanChange = 0;
                    }
                } else {
                    // With SMG, repeated scans of the same unique item next to each other on one
                    // line are counted once; other databases count every scan.
                    if (!isCustomerSMG || (prevUniqueItemID != ds.getUniqueItemLink().getID())) {
                        prevUniqueItemID = ds.getUniqueItemLink().getID();
                        // Same counting rules as for the first scan of a line, but adding to the
                        // running totals.
                        if (ds.getOutScanNoDelivery() != 0 && ds.getOutScanNoDelivery() != 2) {
                            if(isCustomerEUT && uniqueItem != null && uniqueItem.isCustomerOwned())
                            {
                                counterNoDeliveryCOG++;
                                if (ds.getOutScanNoDelivery() == 8) {
                                    counterChargeReturnFromCircCOG++;
                                }
                            }
                            else
                            {
                                counterNoDelivery++;
                                if (ds.getOutScanNoDelivery() == 8) {
                                    counterChargeReturnFromCirc++;
                                }
                            }

                        } else {
                            if (ds.getDelNoteAdjustment() >= 0) {
                                counter++;
                            }

                            if (!ds.isChargeWashing()) {
                                counterWash++;
                            }

                            if (ds.getUniqueItemLink().isCustomerOwned()) {
                                counterCog++;
                            }

                            if (!ds.isChargeWashing() && ds.getUniqueItemLink().isCustomerOwned()) {
                                counterWashCog++;
                            }
                        }

                        // Reset per scan so the free clean change check uses only this scan's
                        // result.
                        hasDeliveryScans = false;
                        if (isFreeCleanChange) {
                            hasDeliveryScans = pdDeliveryScan.existsDeliveryScanForFreeCleanChange(prevUniqueItemID, ds.getScanTimeStamp());
                            if (!hasDeliveryScans) {
                                counterFreeCleanChange++;
                            }
                        }
                        // A delivery date after today sets bDelayInCirc only when the process is
                        // turned on for the current plant; a date of today or earlier leaves the
                        // flag unchanged.
                        if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), currentDate) > 0) {
                            if (isProcessActivated) {
                                bDelayInCirc = true;
                            } else {
                                bDelayInCirc = false;
                            }
                        }
                    }
                }

                try {
                    // Scans with outscan-no-delivery 8 and scans without a unique item do not
                    // change the circulation assignment.
                    if (ds.getOutScanNoDelivery() != 8) {
                        if (ds.getUniqueItemLink().getID() != 0) {
                            scanProcedures.putAssignedInCirculationOnDeliveryNote(ds.getUniqueItemLink().getID(), deliveryDate, decrementScanTimestamp, bDelayInCirc);
                        }
                    }
                }

                catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage7"));
                    }
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage("\t" + res.getString(" proxyPL_ErrorMessage6") + " " + e.getMessage());
                    }
                    errors.add(ds.getUniqueItemLink().getPrimaryID() + " " + ds.getUniqueItemLink().getID() + " " + res.getString(" proxyPL_ErrorMessage7"));
                    errors.add("\t" + res.getString(" proxyPL_ErrorMessage6") + " " + e.getMessage());

                    //do not throw exception. Instead add it to the errors list

                }

                prevDs = ds;
                // Every scan is attached to the packing note current at that moment, so
                // updatePNDeliveryScans links it to that note when it is stored.
                pn.addDeliveryScans(ds);
            }

            // Reached when the loop did not process any scan.
            if (firstTime) {
                return null;
            }

            // After the loop the previous IDs were already updated to the last scan's IDs, so this
            // block runs only if they disagree.
            if ((prevDipID != dipID) || (prevDelPointID != delPointID)) {

                if (pn != null) {
                    packingNotes.add(pn);
                }

                // Check and validate the existing PNs for the given distribution point
                PackingNote existingPn = pdPackingNote.existsPackingNoteForDistributionPoint(ds.getDistributionPointLink().getID(), ds.getDeliveryPointLink().getID(), deliveryDate,
                        ((cleanroomBatchID > 0) && (crbDeliveryNotePerBatchSS == 0)));

                // Add to existing pn
                if (existingPn != null) {

                    pn = existingPn;
                }

                if (needToCreatePackingNote(addToExistingNote, existingPn != null, cleanroomBatchID, crbDeliveryNotePerBatchSS) || (pn == null)) {
                    pn = createPackingNote(proxyPL, employeeID, deliveryDate, ds.getDistributionPointLink().getDescription(), ds.getDistributionPointLink().getLegacyDistributionPointNumber(),
                            dipID, dipNo, deptNo, custNo, ds.getDeliveryPointLink().getID(), plantDepartment, ta, ds.getCustomerLink().getID(), status, new Date(ds.getScanTimeStamp().getTime()),
                            firstProductID, false, fromBatchDeliveryNote, processBU, -1, internalBusinessUnitId, noOfColli, (route != null) ? route.getID() : -1);
                }

                pn.addDeliveryScans(ds);

                if (proxyPL != null) {
                    proxyPL.setMessage(res.getString("msgProcess_delivery_scans_for_customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " "
                            + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " "
                            + pn.getDistributionPoint().getDistributionPointNumber() + ".");
                }
            }

            // Create the last packing note line(s) from the last delivery scan
            UniqueItem uniqueItem = null;
            if (ds.getUniqueItemLink() != null && ds.getUniqueItemLink().getID() > 0){
                uniqueItem = new UniqueItemNonPool(ds.getUniqueItemLink().getID());
                if(!pdRaggedItem.isRaggedItem(ds.getUniqueItemLink().getID())){
                    // Here the customer-owned flag is read directly from the UNIQUEITEM table,
                    // where "Y" means customer owned.
                    uniqueItem.setCustomerOwned("Y".equals(HelperService.getObjectByCode("UNIQUEITEM", "CUSTOMEROWNED", Integer.valueOf(1),
                                                                                         new String[]{"UNIQUEITEM_ID"}, new Object[]{ds.getUniqueItemLink().getID()})));
                }
                else{
                        RaggedItem rg = new RaggedItem(ds.getUniqueItemLink().getID());
                        pdRaggedItem.loadRaggedItemMinInfo(rg);
                        uniqueItem.setCustomerOwned(rg.isCustomerOwned());
                    }
            }

            pnl = createPackingNoteLine(pn, prodID, ds.getTotalNumberOfPieces(), fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc, sCounts, cCounts,
                    deliveryVariationsFromOSB, false, showallOutscanSort, processBU, internalBusinessUnitId, plantDepartmentID, internalPlantDepartmentId,
                    ds.getUniqueItemLink() != null ? ds.getUniqueItemLink().getID() : -1, counterFreeCleanChange, counterChargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID,
                    counterNoDeliveryCOG, counterChargeReturnFromCircCOG, false);

            testAndSetPutUpType(pn, pnl);

            if (pnl.getDbFlag() != 'I') {
                if (!checkPNLFlagForAdding(pn.getAllPackingNoteLines(), pnl.getID(), prodID, fmID, sizeID)) {
                    ExceptionHandlerServer.addToLog("---PNL already inserted with: prodID=" + prodID + ", sizeID = " + sizeID + ", fmID=" + fmID + ". Changed flag to -U-");
                    pnl.setDbFlag('U');
                    updateDeliveredAmmountOnPNL(pnl, pn);
                }
            } else {
                pn.addPackingNoteLine(pnl);
            }

            // The last packing note is added here; it may already be in the list from an earlier
            // line.
            if (pn != null) {
                packingNotes.add(pn);
            }

            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("msgCreate_delivery_notes"));
            }

            ArrayList notes = new ArrayList();
            if (!packingNotes.isEmpty()) {
                if (proxyPL != null) {
                    proxyPL.setNoOfSubunitsBar(packingNotes.size());
                }

                // The delivery note sequence of the business unit is locked for the whole storing
                // loop and unlocked afterwards.
                PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
                Iterator itp = packingNotes.iterator();
                long id = -1;
                while (itp.hasNext()) {
                    if (proxyPL != null) {
                        proxyPL.incrementSubUnitsBar();
                    }
                    pn = (PackingNote) itp.next();
                    // Decides whether the progress message says created or updated.
                    boolean create = true;
                    try {
                        // A positive ID means the packing note already exists and is updated;
                        // otherwise it is created.
                        if (pn.getID() > 0) {
                            pdPackingNote.store(pn);
                            id = pn.getID();
                            create = false;

                            pdDeliveryScan.updatePNDeliveryScans(pn.getDeliveryScans(), pn.getID(), false);
                        } else {

                            // In a batch job without outscan-no-delivery, a new packing note with
                            // no delivered amount on any line and no container weight is still
                            // created, but with the cancel status.
                            if (!hasOutScanNoDelivery && hasBatchJob) {

                                boolean emptyPackingNote = true;
                                ArrayList packingNoteLines = pn.getAllPackingNoteLines();

                                Iterator packingNoteLinesIterator = packingNoteLines.iterator();
                                while (packingNoteLinesIterator.hasNext()) {
                                    PackingNoteLine packingNoteLine = (PackingNoteLine) packingNoteLinesIterator.next();
                                    if (packingNoteLine.getDeliveredAmount() != 0) {
                                        emptyPackingNote = false;
                                    }
                                }

                                if (emptyPackingNote) {
                                    ArrayList packingNoteContainers = pn.getAllPNContainers();
                                    if (packingNoteContainers != null && !packingNoteContainers.isEmpty()) {
                                        Iterator<PackingNoteContainer> packingNoteContainerIterator = packingNoteContainers.iterator();
                                        while (packingNoteContainerIterator.hasNext()) {
                                            PackingNoteContainer packingNoteContainer = packingNoteContainerIterator.next();
                                            if (packingNoteContainer != null) {
                                                if (packingNoteContainer.getGrossWeight() != 0) {
                                                    emptyPackingNote = false;
                                                }
                                            }
                                        }
                                    }
                                    if (emptyPackingNote) {
                                        pn.setStatus(cancelStatus);
                                    }
                                }
                            }

                            id = pdPackingNote.create(pn);
                            pn.setID(id);

                            pdDeliveryScan.updatePNDeliveryScans(pn.getDeliveryScans(), pn.getID(), false);
                        }

                        // deliveryPointID is always taken from the packing note here.
                        long deliveryPointID = -1;
                        if (deliveryPointID == -1) {
                            deliveryPointID = pn.getDeliveryPoint().getID();
                        }
                        // Soil and clean counts are written once for every stored packing note
                        // while a batch job content is given.
                        if (bjc != null) {
                            pdDeliveryVariations.updateSoilCounts(sCounts);
                            pdCleanCountDelivery.updateCleanCounts(cCounts);
                        }

                        boolean allowProcessDeliveryNote = finalizePackingNotes;
                        // Processing can only be turned off by the cut-off check when a cut-off
                        // setting is active. Example: setting 2 or 3, a delivery date on or before
                        // the oldest cut-off date and a customer without direct invoice deliveries
                        // means the note is stored but not processed.
                        if (allowProcessDeliveryNote && (allowDeliveryBeforeCutOff > 0)) {
                            pdCustomer.loadCustomerInfoForPackingNote(pn.getCustomer());
                            try {
                                oldestCutoffDate = pdCustomerActivities.getMinCutOffDateForPackingNote(pn.getAllPackingNoteLines(), pn.getCustomer().getID());
                            } catch (Exception e) {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                            }

                            // If the PN delivery date is not after the oldest cut off date
                            if (oldestCutoffDate != null) {
                                if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), oldestCutoffDate) <= 0) {
                                    if ((allowDeliveryBeforeCutOff == 2) && (!pn.getCustomer().isDirectInvDeliveries())) {
                                        allowProcessDeliveryNote = false;
                                    }
                                    if ((allowDeliveryBeforeCutOff == 3) && (!pn.getCustomer().isDirectInvDeliveries())) {
                                        allowProcessDeliveryNote = false;
                                    }
                                }
                            }
                        }

                        if (allowProcessDeliveryNote) {
                            // Cancelled packing notes are never processed and never returned in
                            // notes.
                            if(!cancelStatus.equals(pn.getStatus())) {
                            PackingNote pnProc = processDeliveryNote(null, id, session.getCurrentBusinessUnit().getPlant(), false, true, showallOutscanSort ? deliveryVariationsFromOSB : null);


                            // Retrieve Delivery Note Timestamp
                                POUpdateInfo poUpdateInfo = pdPackingNote.lockAndGetUpdateInfo(pn);
                                pn.setTimestamp(poUpdateInfo.getTimestamp());
                                pn.setSystemUserID(poUpdateInfo.getSystemUserID());

                                pn.getCustomer().setBoxDeliveryDocument(pnProc.getDistributionPoint().getDepartment().getCustomer().isBoxDeliveryDocument());
                        }
                        }

                        if(!cancelStatus.equals(pn.getStatus())) {
                            notes.add(pn);
                        }

                        if (proxyPL != null) {
                            proxyPL.setMessage((create ? res.getString("msgCreated_delivery_note") : res.getString("msgUpdated_delivery_note")) + " " + pn.getNoteNumber() + " "
                                    + res.getString("Customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + res.getString("department") + " "
                                    + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " "
                                    + pn.getDistributionPoint().getDistributionPointNumber() + " " + res.getString("Delivery_date") + " "
                                    + new SimpleDateFormat("dd-MM-yyyy").format(pn.getDeliveryDate()) + ".");

                            if (debugLevel == 6) {
                                for (Iterator iterator = pn.getAllPackingNoteLines().iterator(); iterator.hasNext();) {
                                    PackingNoteLine itPnl = (PackingNoteLine) iterator.next();
                                    proxyPL.setMessage(res.getString("PackingNoteLineID") + itPnl.getID() + " " + res.getString("Product") + " " + itPnl.getProduct().getCode() + " " + res.getString("Size1")
                                            + " " + itPnl.getSizeDefinition().getCode() + " " + res.getString("Finishing_Method") + " " + itPnl.getFinishingMethod().getCode() + " " + res.getString("msgQuantity") + " "
                                            + itPnl.getDeliveredAmount());

                                    Set IDs = new HashSet();
                                    for (Iterator iterator2 = pn.getDeliveryScans().iterator(); iterator2.hasNext();) {
                                        DeliveryScan itDs = (DeliveryScan) iterator2.next();

                                        if ((itDs.getProductLink().getID() == itPnl.getProduct().getID()) && (itDs.getSizeDefinitionLink().getID() == itPnl.getSizeDefinition().getID())
                                                && (itDs.getFinishingMethod().getID() == itPnl.getFinishingMethod().getID())) {
                                            IDs.add(itDs.getUniqueItemLink().getID());
                                        }
                                    }
                                    if (!IDs.isEmpty()) {
                                        ArrayList codes = pdUniqueItem.getPrimaryOrSecondaryID(IDs, true);
                                        StringBuffer str = new StringBuffer();
                                        str.append(res.getString("IDCodes") + ": ");

                                        for (int i = 0, j = codes.size(); i < j; i++) {
                                            str.append(codes.get(i).toString());
                                            if (i != (j - 1)) {
                                                str.append(", ");
                                            }
                                        }

                                        proxyPL.setMessage(str.toString());
                                    }
                                }
                            }
                        }

                        // Only messages: setting 1 warns for customers without direct invoice
                        // deliveries and 3 warns for those with them; 2 and 3 report an error for
                        // customers without them.
                        if ((allowDeliveryBeforeCutOff > 0) && (oldestCutoffDate != null) && (ABSUtil.compareSQLDates(pn.getDeliveryDate(), oldestCutoffDate) <= 0)) {
                            if (((allowDeliveryBeforeCutOff == 1) && (!pn.getCustomer().isDirectInvDeliveries()))
                                    || ((allowDeliveryBeforeCutOff == 3) && (pn.getCustomer().isDirectInvDeliveries()))) {
                                if (proxyPL != null) {
                                    proxyPL.setMessage(res.getString("msgCutOffDateLog") + "" + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
                                }
                                errors.add("\t" + res.getString("msgCutOffDateLog") + "" + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
                            } else if (((allowDeliveryBeforeCutOff == 2) || (allowDeliveryBeforeCutOff == 3)) && (!pn.getCustomer().isDirectInvDeliveries())) {
                                if (proxyPL != null) {
                                    proxyPL.setErrorMessage(res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog") + " " + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate)
                                            + res.getString("msgCutOffDateErrorLog2"));
                                }
                                errors.add("\t" + res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog") + " " + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate)
                                        + res.getString("msgCutOffDateErrorLog2"));

                            }
                        }

                        if (hasExportDelNoteInfo && pn.getCustomer().isExportDelNoteInfo()) {
                            notesToExport.set(0, id);
                            exporter.setPackingNoteIDs(notesToExport);
                            exporter.startExport();
                        }

                        // The LCT transaction export runs only for customers whose search name is
                        // "KLM", ignoring case.
                        if (hasLCTTransactions && pn.getCustomer().getSearchName().equalsIgnoreCase("KLM")) {
                            exportLCTTrans.setPackingNoteIDToExport(id);
                            exportLCTTrans.setProxyPL(proxyPL);
                            exportLCTTrans.export();
                        }

                        // With doCommit each packing note is committed on its own, so a later
                        // failure rolls back only the packing note being stored.
                        if (doCommit) {
                            Transaction.commit();
                        }

                    } catch (Exception e) {
                        ret = false;
                        Transaction.rollback();

                        if (proxyPL != null) {
                            proxyPL.setErrorMessage("\t" + res.getString(" proxyPL_ErrorMessage9") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " "
                                    + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " "
                                    + pn.getDistributionPoint().getDistributionPointNumber() + ".");
                        }
                        if (proxyPL != null) {
                            proxyPL.setErrorMessage("\t" + res.getString(" proxyPL_ErrorMessage6") + " " + e.getMessage());
                        }
                        errors.add(res.getString(" proxyPL_ErrorMessage9") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + res.getString("department") + " "
                                + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " " + pn.getDistributionPoint().getDistributionPointNumber() + ".");
                        errors.add("\t" + res.getString(" proxyPL_ErrorMessage6") + " " + e.getMessage());
                    }
                }

                // Not reached if an exception escapes the loop; exceptions inside the loop body
                // are caught per packing note.
                PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
            }
            if (notes != null) {
                Iterator it2 = notes.iterator();
                while (it2.hasNext()) {
                    PackingNote pn2 = (PackingNote) it2.next();
                    if (proxyPL != null) {
                        proxyPL.addProcessedObject(pn2);
                    }
                    // Processed packing notes are added to the errors list together with the error
                    // texts, so callers must tell them apart by type.
                    errors.add(pn2);
                }
            }
        }

        return packingNotes;
    }


	private void updateDeliveredAmmountOnPNL(PackingNoteLine updatedPNL, PackingNote pn) {
		long pnlID = updatedPNL.getID();
		// Assumes a line with the same ID exists on the note; get() throws if it does not.
		PackingNoteLine existingPackingNoteLine = pn.getAllPackingNoteLines().stream().filter(x -> x.getID() == pnlID).findFirst().get();
		// The line is flagged for update only when the delivered amount actually changed, so
		// unchanged lines are not written.
		if (existingPackingNoteLine.getDeliveredAmount() != updatedPNL.getDeliveredAmount()) {
			existingPackingNoteLine.setDeliveredAmount(updatedPNL.getDeliveredAmount());
			existingPackingNoteLine.setDbFlag('U');
		}
	}

	/**
	 * creates and sets up data for packing note
	 * 
	 * @param proxyPL
	 * @param employeeID
	 * @param deliveryDate
	 * @param dipDescr
	 * @param dipID
	 * @param dipNo
	 * @param deptNo
	 * @param custNo
	 * @param delPointID
	 * @param plantDepartment
	 * @param ta
	 * @param customerID
	 * @param status
	 * @param productionDate
	 * @param firstProductID
	 * @return
	 * @throws Exception
	 */
	public PackingNote createPackingNote(ProxyCallbackProgressListener proxyPL, long employeeID, java.sql.Date deliveryDate, String dipDescr, long dipID, long dipNo, long deptNo,
			long custNo, long delPointID, PlantDepartment plantDepartment, TransportArticle ta, long customerID, Status status, Date productionDate, long firstProductID) throws Exception {
		// Delegates with no note remark, not for wear out, and origin -1 so the default origin
		// applies.
		return createPackingNote(proxyPL, employeeID, deliveryDate, dipDescr, null, dipID, dipNo, deptNo, custNo, delPointID, plantDepartment, ta, customerID, status,
				productionDate, firstProductID, false, -1);
	}

	/**
	 * Method for creating PackingNote in Case of Wear Out so there is needed extra parameter origin
	 * 
	 * @param proxyPL
	 * @param employeeID
	 * @param deliveryDate
	 * @param dipDescr
	 * @param pnRemark
	 * @param dipID
	 * @param dipNo
	 * @param deptNo
	 * @param custNo
	 * @param delPointID
	 * @param plantDepartment
	 * @param ta
	 * @param customerID
	 * @param status
	 * @param productionDate
	 * @param firstProductID
	 * @param createForWO
	 * @param packingNoteOrigin
	 * @return
	 * @throws ServerArchipelException
	 */
	public PackingNote createPackingNote(ProxyCallbackProgressListener proxyPL, long employeeID, java.sql.Date deliveryDate, String dipDescr, String pnRemark, long dipID, long dipNo,
			long deptNo, long custNo, long delPointID, PlantDepartment plantDepartment, TransportArticle ta, long customerID, Status status, Date productionDate, long firstProductID,
			boolean createForWO, int packingNoteOrigin) throws ServerArchipelException {
		// Delegates with invoiced route controls not excluded, the session business unit, no
		// internal business unit, one collo and no preferred route.
		return createPackingNote(proxyPL, employeeID, deliveryDate, dipDescr, pnRemark, dipID, dipNo, deptNo, custNo, delPointID, plantDepartment, ta, customerID, status, productionDate,
				firstProductID, createForWO, false, -1, packingNoteOrigin, -1, 1, -1);
	}

	/**
	 * creates and sets up data for packing note
	 * 
	 * @param proxyPL
	 * @param employeeID
	 * @param deliveryDate
	 * @param dipDescr
	 * @param pnRemark
	 * @param dipID
	 * @param dipNo
	 * @param deptNo
	 * @param custNo
	 * @param delPointID
	 * @param plantDepartment
	 * @param ta
	 * @param customerID
	 * @param status
	 * @param productionDate
	 * @param firstProductID
	 * @param createForWO
	 * @param excludeInvoicedRouteControls
	 * @param processBU
	 * @param packingNoteOrigin
	 * @param internalBusinessUnitId
	 * @param noOfColli
	 * @param routeId
	 * @return
	 * @throws ServerArchipelException
	 */
	private PackingNote createPackingNote(ProxyCallbackProgressListener proxyPL, long employeeID, java.sql.Date deliveryDate, String dipDescr, String pnRemark, long dipID, long dipNo,
			long deptNo, long custNo, long delPointID, PlantDepartment plantDepartment, TransportArticle ta, long customerID, Status status, Date productionDate, long firstProductID,
			boolean createForWO, boolean excludeInvoicedRouteControls, long processBU, int packingNoteOrigin, long internalBusinessUnitId, int noOfColli, long routeId) throws ServerArchipelException {
		PackingNote pn = new PackingNote();
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		// An existing in-progress note is reused only when not creating for wear out and
		// addToExistingNote is set; a found note is loaded and returned as is, so none of the
		// setup below is applied to it.
		if (!createForWO && addToExistingNote) {
			// A processBU of zero or less falls back to the session's current business unit, the
			// same rule used for the note's process business unit below.
			long id = pdPackingNote.getPackingNoteInProgress(dipID, delPointID, processBU > 0 ? processBU : session.getCurrentBusinessUnit().getID(), deliveryDate, plantDepartment.getID(), internalBusinessUnitId);
			if (id > 0) {
				pn.setID(id);
				pdPackingNote.load(pn);
				return pn;
			}
		}
		if (employeeID > 0)
			pn.setEmployee(new Employee(employeeID));
		pn.setProductionDate(productionDate);
		pn.setDeliveryDate(deliveryDate);
		pn.setStatus(status);
		pn.setRemark(dipDescr);
		pn.setPnRemark(pnRemark);
		DistributionPoint dp = new DistributionPoint(dipID);
		pdDistributionPoint.loadInfo(dp);
		pn.setOccupancy(dp.getDepartment().getOccupancy());
		Department dept = new Department(dp.getDepartment().getID());
		pdDepartment.loadInfo(dept);
		dp.setDepartment(dept);
		pn.setEmailMayBeSent(dept.isDelNoteToEmail());
		Customer cust = new Customer(customerID);
		boolean isBDE = AppServer.getInstance().getDatabaseCode().equalsIgnoreCase("BDE");
		if (fromBatchDeliveryNote) {
			cust.setSuppressPrintDelNoteBatch(pdCustomer.isCustomerSuppressPrintDelNoteBatch(customerID));
			// The note appears on the invoice appendix unless the customer suppresses printing and
			// the database code is BDE; on any other database it always appears.
			pn.setShowOnInvoiceAppendix(!cust.isSuppressPrintDelNoteBatch() || !isBDE);
		} else {
			cust.setSuppressPrintDelNote(pdCustomer.isCustomerSuppressPrintDelNote(customerID));
			pn.setShowOnInvoiceAppendix(!cust.isSuppressPrintDelNote() || !isBDE);
		}
		cust.setNumber(custNo);
		cust.setExportDelNoteInfo(pdCustomer.isExportDeliveryNotesToCSV(customerID));
		cust.setSearchName((String) HelperService.getObjectByCode("CUSTOMER", "SEARCHNAME", 1, new String[] { "CUSTOMER_ID" }, new Object[] { customerID }));
		dept.setCustomer(cust);
		pn.setDistributionPoint(dp);
		pn.setDeliveryPoint(new DeliveryPoint(delPointID));
		pdDeliveryPoint.loadInfo(pn.getDeliveryPoint());
		pn.setPlantDepartment(plantDepartment);
		pn.setTransportArticle(ta);
		pn.setProcessBU(processBU > 0 ? new BusinessUnit(processBU) : session.getCurrentBusinessUnit());
		// The process business unit is loaded only when its plant is missing, since the plant is
		// needed for the route stop lookup.
		if (pn.getProcessBU().getPlant() == null)
			pdBusinessUnit.loadInfo(pn.getProcessBU());
		ArrayList buList = pdCustomerActivities.getInternalAndInvBUForProduct(customerID, firstProductID, pn.getProcessBU().getID());
		if (buList != null) {
			// The first list entry is the internal processing business unit, used only when its ID
			// is positive; the second is the invoice business unit.
			pn.setInternalProcessingBU(((BusinessUnit) buList.get(0)).getID() > 0 ? (BusinessUnit) buList.get(0) : session.getCurrentBusinessUnit());
			pn.setInvoiceBU((BusinessUnit) buList.get(1));
		} else {
			pn.setInternalProcessingBU(session.getCurrentBusinessUnit());
			pn.setInvoiceBU(session.getCurrentBusinessUnit());
		}
		Route route = null;
		RouteStop routeStop = null;
		// Origin 12 skips route and stop determination entirely, leaving route, route control and
		// stop unset on the new note.
		if (packingNoteOrigin != 12) {
			try {
				routeStop = deliverySchemeProcedures.getRouteStopForCustomer(pn.getDeliveryDate(), pn.getCustomer().getID(), pn.getDeliveryPoint().getID(), pn.getProcessBU().getPlant(), routeId);
				// When a specific route was requested but yields no stop, the lookup is retried
				// with -1 so any route for the customer can match.
				if (routeId > 0 && routeStop == null)
					routeStop = deliverySchemeProcedures.getRouteStopForCustomer(pn.getDeliveryDate(), pn.getCustomer().getID(), pn.getDeliveryPoint().getID(), pn.getProcessBU().getPlant(), -1);
				if (routeStop != null) {
					// A stop moved out for the driving date only matters when
					// deliveryDetermination is 1; then the note is kept only if a moved-in stop
					// exists on exactly the same date.
					if (pdStop.isStopMovedOutForDrivingDate(routeStop.getID(), routeStop.getStopNumber(), pn.getDeliveryDate()) && deliveryDetermination == 1) {
						Stop nextStopMovedIn = pdRoute.getNextDateFromMovedInStops(pn.getDeliveryDate(), null, customerID, delPointID);
						// Dates are compared through fromDateToLong so that two Date objects for
						// the same day compare equal by value rather than by reference.
						if (nextStopMovedIn == null || ABSUtil.fromDateToLong(nextStopMovedIn.getRouteControl().getDrivingDate()) != ABSUtil.fromDateToLong(pn.getDeliveryDate())) {
							// Returning null means no note is created for this date; callers must
							// handle a null result.
							return null;
						} else {
							routeStop.setRoute(nextStopMovedIn.getRouteControl().getRoute());
						}
					}
					route = routeStop.getRoute();
					// linkToInvoicedRC flips the meaning of excludeInvoicedRouteControls: with 0
					// the flag is passed as given, otherwise it is inverted.
					RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), pn.getDeliveryDate(), false,
							linkToInvoicedRC == 0 ? excludeInvoicedRouteControls : !excludeInvoicedRouteControls);
					if (rc != null) {
						pn.setRoute(route);
						// With a route control present, the stop is filled in by the delivery
						// service instead of being taken from the route stop.
						deliveryService.determineAndFillStop(proxyPL, pn, rc,true);
					} else { // no route control so take route and stop
						pn.setRoute(route);
						pn.setRouteControl(null);
						pn.setRoute(route);
						pn.setStopNumber(routeStop.getStopNumber());
					}
					
				} else {
					if (deliveryDetermination == 1) {
						Stop stop = pdRoute.getNextDateFromMovedInStops(pn.getDeliveryDate(), null, customerID, delPointID);
						// A moved-in stop is accepted when it has no delivery point or its
						// delivery point matches delPointID.
						if (stop != null && (stop.getDeliveryPoint() == null || stop.getDeliveryPoint() != null && stop.getDeliveryPoint().getID() == delPointID)) {
							pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
							pn.setRouteControl(stop.getRouteControl());
							pn.setStopNumber(stop.getStopNumber());
							pn.setStop(stop);
						} else {
							// Fallback search that also considers manual stops; it throws when
							// nothing fits the delivery point.
							stop = pdRoute.getNextDateFromMovedInOrManualStops(pn.getDeliveryDate(), null, customerID, delPointID, 0);
							if (stop == null || stop.getDeliveryPoint() != null && (stop.getDeliveryPoint() == null || stop.getDeliveryPoint().getID() != delPointID)) {
								throw new ServerArchipelException("Customer  has no visit days!", "Customer  has no visit days!");
							}
							pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
							pn.setRouteControl(stop.getRouteControl());
							pn.setStopNumber(stop.getStopNumber());
							pn.setStop(stop);
						}
					} else {
						// First tries the stop for this delivery point, then any stop of the
						// customer for the date, before giving up.
						Stop stop = pdStop.getStopForCustomerForDate(pn.getCustomer().getID(), pn.getDeliveryDate(), false, delPointID, -1);
						if (stop == null)
						stop =pdStop.getStopForCustomerForDate(pn.getCustomer().getID(), pn.getDeliveryDate(), false, -1, -1);
						if(stop == null)
						throw new ServerArchipelException("Customer  has no visit days!", "Customer  has no visit days!");
						pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
						pn.setRouteControl(stop.getRouteControl());
						pn.setStopNumber(stop.getStopNumber());
						pn.setStop(stop);
					}
				}
				// A route control with invoice generation status 3 is detached from the note
				// unless linking to invoiced route controls is allowed, so the note is not
				// attached to it.
				if (pn.getRouteControl() != null && pn.getRouteControl().getInvoicesGenStatus() == 3 && linkToInvoicedRC == 0) {
					pn.setRouteControl(null);
					pn.setStop(null);
				}
			} catch (ServerArchipelException ex) {
				// Route errors are handled and swallowed here, so the note is still returned,
				// possibly without route or stop.
				ExceptionHandlerServer.handle(ex, "", "", false, true);
			}
		}
		pn.setCleanReturn(false);
		pn.setSequenceNumber((byte) 1);
		// A packingNoteOrigin of zero or less falls back to the instance field origin, which
		// defaults to 2.
		pn.setOrigin(packingNoteOrigin > 0 ? packingNoteOrigin : origin);
		pn.setOriginalDate(deliveryDate);
		pn.setEndDateForUse(deliveryDate);
		pn.setNumberOfColli(noOfColli);
		return pn;
	}

	/**
	 * creates and sets up packing note line
	 * 
	 * @param pn
	 * @param prodID
	 * @param packSeq
	 * @param fmID
	 * @param sizeID
	 * @param counter
	 * @param counterWash
	 * @param counterWashCog
	 * @param counterCog
	 * @param counterNoDelivery
	 * @param bjc
	 * @param sCounts
	 * @param cCounts
	 * @param createForWO
	 * @return
	 * @throws ServerArchipelException
	 */
	private PackingNoteLine createPackingNoteLine(PackingNote pn, long prodID, int packSeq, long fmID, long sizeID, int counter, int counterWash, int counterWashCog, int counterCog,
			int counterNoDelivery, BatchJobContent bjc, ArrayList sCounts, ArrayList cCounts, boolean createForWO) throws ServerArchipelException {
		// Delegates with all optional IDs set to -1 and the free clean change and circulation
		// charge counters set to 0.
		return createPackingNoteLine(pn, prodID, packSeq, fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc, sCounts, cCounts, null, createForWO, false, -1,
				-1, -1, -1, -1, 0, 0, -1, -1);
	}

	/**
	 * creates and sets up packing note line
	 * 
	 * @param pn
	 * @param prodID
	 * @param packSeq
	 * @param fmID
	 * @param sizeID
	 * @param counter
	 * @param counterWash
	 * @param counterWashCog
	 * @param counterCog
	 * @param counterNoDelivery
	 * @param bjc
	 * @param sCounts
	 * @param cCounts
	 * @param createDV
	 * @param createForWO
	 * @param showallOutscanSort
	 * @param processingBusinessUnitID
	 * @param internalBusinessUnitId
	 * @param processingPlantDepartmentID
	 * @param internalPlantDepartmentId
	 * @param uniqueItemLinkID
	 * @param counterFreeCleanChange
	 * @param chargeReturnFromCirc
	 * @param cleanroomBatchID
	 * @param cleanroomBatchCustomerID
	 * @return
	 * @throws ServerArchipelException
	 */
	private PackingNoteLine createPackingNoteLine(PackingNote pn, long prodID, int packSeq, long fmID, long sizeID, int counter, int counterWash, int counterWashCog, int counterCog,
			int counterNoDelivery, BatchJobContent bjc, ArrayList sCounts, ArrayList cCounts, ArrayList createDV, boolean createForWO, boolean showallOutscanSort, long processingBusinessUnitID,
			long internalBusinessUnitId, long processingPlantDepartmentID, long internalPlantDepartmentId, long uniqueItemLinkID, int counterFreeCleanChange, int chargeReturnFromCirc,
			long cleanroomBatchID, long cleanroomBatchCustomerID) throws ServerArchipelException {
		// Delegates with both COG counters for no delivery and circulation charge set to 0.
		return createPackingNoteLine(pn, prodID, packSeq, fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc, sCounts, cCounts, createDV, createForWO,
				showallOutscanSort, processingBusinessUnitID, internalBusinessUnitId, processingPlantDepartmentID, internalPlantDepartmentId, uniqueItemLinkID, counterFreeCleanChange,
				chargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID, 0, 0);
	}

	/**
	 * creates and sets up packing note line
	 * 
	 * @param pn
	 * @param prodID
	 * @param packSeq
	 * @param fmID
	 * @param sizeID
	 * @param counter
	 * @param counterWash
	 * @param counterWashCog
	 * @param counterCog
	 * @param counterNoDelivery
	 * @param bjc
	 * @param sCounts
	 * @param cCounts
	 * @param deliveryVariationsFromOSB
	 * @param createForWO
	 * @param showallOutscanSort
	 * @param processingBusinessUnitID
	 * @param internalBusinessUnitId
	 * @param processingPlantDepartmentID
	 * @param internalPlantDepartmentId
	 * @param uniqueItemLinkID
	 * @param counterFreeCleanChange
	 * @param chargeReturnFromCirc
	 * @param cleanroomBatchID
	 * @param cleanroomBatchCustomerID
	 * @param counterNoDeliveryCOG
	 * @param chargeReturnFromCircCOG
	 * @return
	 * @throws ServerArchipelException
	 */
	private PackingNoteLine createPackingNoteLine(PackingNote pn, long prodID, int packSeq, long fmID, long sizeID, int counter, int counterWash, int counterWashCog, int counterCog,
			int counterNoDelivery, BatchJobContent bjc, ArrayList sCounts, ArrayList cCounts, ArrayList deliveryVariationsFromOSB, boolean createForWO, boolean showallOutscanSort,
			long processingBusinessUnitID, long internalBusinessUnitId, long processingPlantDepartmentID, long internalPlantDepartmentId, long uniqueItemLinkID, int counterFreeCleanChange,
			int chargeReturnFromCirc, long cleanroomBatchID, long cleanroomBatchCustomerID, int counterNoDeliveryCOG, int chargeReturnFromCircCOG) throws ServerArchipelException {
		// Delegates with the final flag false.
		return createPackingNoteLine(pn, prodID, packSeq, fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc, sCounts, cCounts, deliveryVariationsFromOSB,
				createForWO, showallOutscanSort, processingBusinessUnitID, internalBusinessUnitId, processingPlantDepartmentID, internalPlantDepartmentId, uniqueItemLinkID,
				counterFreeCleanChange, chargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID, counterNoDeliveryCOG, chargeReturnFromCircCOG, false);
	}


	private PackingNoteLine createPackingNoteLine(PackingNote pn, long prodID, int packSeq, long fmID, long sizeID,
			int counter, int counterWash, int counterWashCog, int counterCog, int counterNoDelivery, BatchJobContent bjc, ArrayList sCounts, ArrayList cCounts, ArrayList deliveryVariationsFromOSB, boolean createForWO,
			boolean showallOutscanSort, long processingBusinessUnitID, long internalBusinessUnitId, long processingPlantDepartmentID, long internalPlantDepartmentId,
			long uniqueItemLinkID, int counterFreeCleanChange, int chargeReturnFromCirc, long cleanroomBatchID, long cleanroomBatchCustomerID, int counterNoDeliveryCOG,
			int chargeReturnFromCircCOG, boolean isCustomerOwnedGood) throws ServerArchipelException {
		lastPN = pn;
		boolean addAll = true;
		try {
			int weekno = ABSUtil.getWeekNumber(pn.getDeliveryDate());
			addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(pn.getDeliveryDate(), pn.getCustomer().getID(), prodID, sizeID, fmID, weekno);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error_checking_active"));
			addAll = true;
		}
		boolean addCog = false;
		try {
			addCog = pdProductListPerCustomer.isProductChargeWashForCog(pn.getDeliveryDate(), pn.getCustomer().getID(), prodID, sizeID, fmID);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		// A customer-owned good always counts as COG, whatever the product charge setting says.
		addCog = addCog || isCustomerOwnedGood;
		if (!addCog) {
			counterWashCog = 0;
		}
		PackingNoteLine pnl = new PackingNoteLine();
		pnl.setDbFlag('I');
		boolean packingNoteLineFound;
		// Lookup of an existing line is skipped for work orders and for packing notes without a
		// stored ID, so those always get a new 'I' line.
		if (!createForWO && pn.getID() > 0) {
			try {
				packingNoteLineFound = false;
				// Reuse an already stored line of this packing note for the same product, size and finishing method
				if (pn.getAllPackingNoteLines() != null) {
					for (PackingNoteLine packingNoteLine : (List<PackingNoteLine>) pn.getAllPackingNoteLines()) {
						if (packingNoteLine.getProduct().getID() == prodID && packingNoteLine.getSizeDefinition().getID() == sizeID
								&& packingNoteLine.getFinishingMethod().getID() == fmID) {
							// Only lines already stored (ID > 0) are reused. Unsaved lines with
							// the same key are ignored.
							if (packingNoteLine.getID() > 0) {
								pnl = packingNoteLine;
								pnl.setDbFlag('U');
								packingNoteLineFound = true;
								break;
							}
						}
					}
				}
				if (!packingNoteLineFound) {
					long id = pdPackingNoteLine.getPackingNoteLine(pn.getID(), prodID, sizeID, fmID);
					if (id > 0) {
						pnl.setID(id);
						pdPackingNoteLine.loadInfo(pnl);
						pnl.setDbFlag('U');
					}
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
			}
		}

		pnl.setPackingNote(pn);
		try {
			Product prod = new Product(prodID);
			prod.setCode((String) HelperService.getObjectByCode("product", "code", 1, new String[] { "product_id" }, new Object[] { prodID }));
			pnl.setProduct(prod);
			SizeDefinition size = new SizeDefinition(sizeID);
			size.setCode((String) HelperService.getObjectByCode("sizedefinition", "code", 1, new String[] { "sizedefinition_id" }, new Object[] { sizeID }));
			pnl.setSizeDefinition(size);
			FinishingMethod finMet = new FinishingMethod(fmID);
			finMet.setCode((String) HelperService.getObjectByCode("finishingmethod", "code", 1, new String[] { "finishingmethod_id" }, new Object[] { fmID }));
			pnl.setFinishingMethod(finMet);

			if (uniqueItemLinkID > 0) {
				BigDecimal substituteProduct = ((BigDecimal) HelperService.getObjectByCode("uniqueitem", "substituteforproduct_id", 1, new String[] { "uniqueitem_id" },
						new Object[] { uniqueItemLinkID }));
				pnl.setSubstituteProductID(substituteProduct != null ? substituteProduct.longValue() : -1);
				BigDecimal substituteSize = ((BigDecimal) HelperService.getObjectByCode("uniqueitem", "substituteforsizedefinition_id", 1, new String[] { "uniqueitem_id" },
						new Object[] { uniqueItemLinkID }));
				pnl.setSubstituteSizeID(substituteSize != null ? substituteSize.longValue() : -1);
			}

		} catch (ExhaustedResultSetException e) {
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		// Packing sequence and origin are set only on new lines, so a reused line keeps its stored
		// values.
		if (pnl.getDbFlag() == 'I') {
			pnl.setPackingSequence(packSeq);
		}
		// Delivered, first-issue and COG amounts are added to what the line already holds. This
		// matters when an existing line is reused ('U'). The no-delivery and charge-return values
		// below are overwritten instead.
		pnl.setDeliveredAmount(pnl.getDeliveredAmount() + counter);
		pnl.setNoDeliveryAmount(counterNoDelivery);
		pnl.setNoDeliveryAmountCOG(counterNoDeliveryCOG);
		pnl.setChargeReturnFromCirc(chargeReturnFromCirc);
		pnl.setChargeReturnFromCircCOG(chargeReturnFromCircCOG);
		if (pnl.getDbFlag() == 'I') {
			pnl.setOrigin(origin);
		}
		// Counter-wash pieces are split between two fields. Customer-owned washes (counterWashCog,
		// already zeroed when addCog is false) go to the COG field, and the rest stay non-COG.
		// With counterWash 10 and counterWashCog 4, 6 go to the first field and 4 to the second.
		pnl.setNoChargeFirstIssue(pnl.getNoChargeFirstIssue() + counterWash - counterWashCog);
		pnl.setNoChargeFirstIssueCog(pnl.getNoChargeFirstIssueCog() + counterWashCog);

		// Outside an active charged-washing season, the uncharged part (counter minus counterWash)
		// is recorded as no-charge.
		if (!addAll) {
			pnl.setNoChargeActiveSeason(pnl.getNoChargeActiveSeason() + counter - counterWash);
		}
		if (addCog) {
			pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + counterCog);
		}

		boolean calledFromScansAndCountsDialog = "ComplenenessCheckScansAndCounts".equals(dialogCode);

		// Variations and clean counts are merged only when batch content is given. Otherwise the
		// line holds just the passed counters.
		if (bjc != null) {
			ArrayList soilCounts = pdDeliveryVariations.getDeliveryVariationsAmount(pn.getDistributionPoint().getID(), pn.getDeliveryDate(), true, processingBusinessUnitID,
					internalBusinessUnitId, hasInternalCalc, processingPlantDepartmentID, internalPlantDepartmentId, calledFromScansAndCountsDialog, showAllInOutscanSortBatch,
					pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), cleanroomBatchID, cleanroomBatchCustomerID);
			if (soilCounts != null && soilCounts.size() > 0) {
				for (Iterator it = soilCounts.iterator(); it.hasNext();) {
					DeliveryVariations dv = (DeliveryVariations) it.next();
					pnl.setVariationAmount(pnl.getVariationAmount() + dv.getAmount());
					// Keeps the to-be-delivered amount at zero or above: a negative soil variation
					// can lower it but never below 0. For example, 3 plus -5 gives 0, not -2.
					pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() + dv.getAmount() > 0 ? pnl.getToBeDeliveredAmount() + dv.getAmount() : 0);
					dv.setPackingNote(pn);
					sCounts.add(dv);
				}
			}

			ArrayList cleanCounts = pdCleanCountDelivery.getAmountForCleanCount(pn.getDistributionPoint().getID(), pn.getDeliveryDate(), calledFromScansAndCountsDialog,
					hasInternalCalc, processingBusinessUnitID, internalBusinessUnitId, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(),
					cleanroomBatchID);
			if (cleanCounts != null && cleanCounts.size() > 0) {
				for (Iterator it = cleanCounts.iterator(); it.hasNext();) {
					CleanCountDelivery ccd = (CleanCountDelivery) it.next();
					// COG clean-count quantity is always COG. Plain quantity counts as COG only
					// when addCog holds.
					pnl.setDeliveredAmount(pnl.getDeliveredAmount() + ccd.getQuantity() + ccd.getQuantityCOG());
					pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + ccd.getQuantityCOG());
					if (addCog) {
						pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + ccd.getQuantity());
					}
					ccd.setPackingNote(pn);
					cCounts.add(ccd);
				}
			}

			ArrayList notSoilCounts = pdDeliveryVariations.getDeliveryVariationsAmount(pn.getDistributionPoint().getID(), pn.getDeliveryDate(), false, processingBusinessUnitID,
					internalBusinessUnitId, hasInternalCalc, processingPlantDepartmentID, internalPlantDepartmentId, calledFromScansAndCountsDialog, showAllInOutscanSortBatch,
					pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), cleanroomBatchID, cleanroomBatchCustomerID);

			int notSoilAmount = 0;
			int replacementAmount = 0;
			int loanAmount = 0;
			DeliveryVariations loanVar = null;

			if (notSoilCounts != null && notSoilCounts.size() > 0) {
				DeliveryVariations dv;
				for (int i = 0; i < notSoilCounts.size(); i++) {
					dv = (DeliveryVariations) notSoilCounts.get(i);
					// Origin 7 variations are counted as replacements and kept apart from the
					// other not-soil amounts.
					if (dv.getOrigin() == 7) {
						replacementAmount = replacementAmount + dv.getAmount();
					} else {
						notSoilAmount = notSoilAmount + dv.getAmount();
					}
					dv.setPackingNote(pn);
					if (dv.getAdjustmentReason() != null) {
						ReasonCode rc = dv.getAdjustmentReason();
						pdReasonCode.loadInfo(rc);
						// A loan is inventory trigger 3 on an origin-3 variation. Only the last
						// matching variation is kept in loanVar, but all of their amounts are
						// summed.
						if (rc.getInventoryTrigger() == 3 && dv.getOrigin() == 3) {
							loanAmount += dv.getAmount();
							loanVar = new DeliveryVariations(dv.getID());
							loanVar.setPackingNote(pn);
						}
					}
				}
				if (!showallOutscanSort) {

					sCounts.addAll(notSoilCounts);

					int totalCount = pnl.getDeliveredAmount();
					int soilCount = pnl.getVariationAmount();
					int toBeDel = soilCount + notSoilAmount;
					pnl.setToBeDeliveredAmount(toBeDel);
					pnl.setVariationAmount(soilCount + notSoilAmount);
					pnl.setReplacementQty(replacementAmount);

					// The not-soil and soil total exceeds what was counted. The difference becomes
					// an origin-5 line copied from the first not-soil variation. It carries no
					// packing note or ID, so it is stored as a new row.
					if (totalCount < toBeDel) { // Create a new variation line for the remaining amount
						int newDvLineAmount = toBeDel - totalCount;
						if (newDvLineAmount > 0) {
							DeliveryVariations newLine = new DeliveryVariations(((DeliveryVariations) notSoilCounts.get(0)).getID());
							pdDeliveryVariations.loadInfo(newLine);
							newLine.setAmount(newDvLineAmount);
							newLine.setPackingNote(null);
							newLine.setID(0);
							newLine.setOrigin(5);
							newLine.setDeliveryDate(pn.getDeliveryDate());
							newLine.setCauseNote(pnl.getPackingNote());
							deliveryVariationsFromOSB.add(newLine);

						}
					}
				}
			}

			if (showallOutscanSort) {

				int standardAmount = pdStandardDelivery.getAmountStandardDelivery(pn.getDistributionPoint().getID(), pn.getDeliveryDate(), pnl.getProduct().getID(), pnl
						.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());

				int soilCount = pnl.getVariationAmount();
				int totalCount = pnl.getDeliveredAmount();

				int toBeDel = standardAmount + soilCount + notSoilAmount;
				pnl.setToBeDeliveredAmount(toBeDel);
				pnl.setVariationAmount(soilCount + notSoilAmount);
				pnl.setStandardAmount(standardAmount);

				// The standard amount alone covers what was delivered. The soil variations are
				// dropped from sCounts, and one origin-5 line is made for the shortfall. For
				// example, standard 10 and delivered 7 give 3.
				if (standardAmount >= totalCount) {
					sCounts.removeAll(soilCounts);
					if (loanAmount > 0) {
						sCounts.add(loanVar);
					}
					DeliveryVariations newLine = new DeliveryVariations();
					newLine.setAmount(standardAmount - totalCount);
					newLine.setProduct(new Product(pnl.getProduct().getID()));
					newLine.setDistributionPoint(new DistributionPoint(pn.getDistributionPoint().getID()));
					newLine.setSizeDefinition(new SizeDefinition(pnl.getSizeDefinition().getID()));
					newLine.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
					newLine.setOrigin(5);
					newLine.setDeliveryDate(pn.getDeliveryDate());
					newLine.setID(0);
					newLine.setCauseNote(pnl.getPackingNote());
					// If a matching origin-5 line is already stored, its amount is merged into the
					// new line. The old line is also handed on with this packing note, so the two
					// are not counted twice.
					long oldId = pdDeliveryVariations.getUnique(newLine);
					if (oldId > 0) {
						DeliveryVariations oldLine = new DeliveryVariations(oldId);
						pdDeliveryVariations.loadInfo(oldLine);
						oldLine.setPackingNote(pn);
						sCounts.add(oldLine);
						newLine.setAmount(newLine.getAmount() + oldLine.getAmount());
					}
					deliveryVariationsFromOSB.add(newLine);

				} else if (standardAmount + soilCount >= totalCount && soilCount > replacementAmount) {
					if (loanAmount > 0) {
						sCounts.add(loanVar);
					}

					if (soilCounts != null && soilCounts.size() > 0) {
						DeliveryVariations newLine = new DeliveryVariations(((DeliveryVariations) soilCounts.get(0)).getID());
						pdDeliveryVariations.loadInfo(newLine);
						newLine.setAmount(standardAmount + soilCount - totalCount);
						newLine.setPackingNote(null);
						newLine.setID(0);
						newLine.setOrigin(1);
						newLine.setCauseNote(pnl.getPackingNote());
						newLine.setSoilCountSubType(7);
						deliveryVariationsFromOSB.add(newLine);

					} else {
						DeliveryVariations newLine = new DeliveryVariations();
						newLine.setAmount(standardAmount + soilCount - totalCount);
						newLine.setProduct(new Product(pnl.getProduct().getID()));
						newLine.setDistributionPoint(new DistributionPoint(pn.getDistributionPoint().getID()));
						newLine.setSizeDefinition(new SizeDefinition(pnl.getSizeDefinition().getID()));
						newLine.setFinishingMethod(new FinishingMethod(pnl.getFinishingMethod().getID()));
						newLine.setOrigin(5);
						newLine.setDeliveryDate(pn.getDeliveryDate());
						newLine.setID(0);
						newLine.setCauseNote(pnl.getPackingNote());
						long oldId = pdDeliveryVariations.getUnique(newLine);
						if (oldId > 0) {
							DeliveryVariations oldLine = new DeliveryVariations(oldId);
							pdDeliveryVariations.loadInfo(oldLine);
							oldLine.setPackingNote(pn);
							sCounts.add(oldLine);
							newLine.setAmount(newLine.getAmount() + oldLine.getAmount());
						}
						deliveryVariationsFromOSB.add(newLine);

					}

				} else if (standardAmount + soilCount + loanAmount >= totalCount && soilCount > replacementAmount) {
					if (loanAmount > 0) {
						sCounts.add(loanVar);
					}
					pnl.setOutScanNoDelivery(totalCount - standardAmount - soilCount);
				} else {
					sCounts.addAll(notSoilCounts);
					pnl.setReplacementQty(replacementAmount);

					if (totalCount < toBeDel) { // Create a new variation line for the remaining amount
						int newDvLineAmount = toBeDel - totalCount;
						if (newDvLineAmount > 0) {
							DeliveryVariations newLine = new DeliveryVariations(((DeliveryVariations) notSoilCounts.get(0)).getID());
							pdDeliveryVariations.loadInfo(newLine);
							newLine.setAmount(newDvLineAmount);
							newLine.setPackingNote(null);
							newLine.setID(0);
							newLine.setOrigin(5);
							newLine.setDeliveryDate(pn.getDeliveryDate());
							newLine.setCauseNote(pnl.getPackingNote());
							deliveryVariationsFromOSB.add(newLine);
						}
					}
				}
				// Loaned items still open are carried over to the next day
				if (loanAmount > 0 && standardAmount + soilCount + loanAmount - totalCount > 0) {
					DeliveryVariations newLine = new DeliveryVariations(loanVar.getID());
					pdDeliveryVariations.loadInfo(newLine);
					newLine.setAmount(Math.min(loanAmount, standardAmount + soilCount + loanAmount - totalCount));
					newLine.setPackingNote(null);
					newLine.setID(0);
					newLine.setOrigin(5);
					newLine.setDeliveryDate(ABSUtil.getDatePlusDays(pn.getDeliveryDate(), 1));
					newLine.setCauseNote(pnl.getPackingNote());

					deliveryVariationsFromOSB.add(newLine);

				}

			}

		}

		pnl.setQtyFreeCleanChange(counterFreeCleanChange);
		return pnl;
	}

	/**
	 * For each clean-count delivery, builds a line and then links its variations and the clean
	 * count itself to the packing note. This linking needs pn to have a stored ID.
	 */
	public ArrayList<PackingNoteLine> createPackingNoteLinesForCCD(PackingNote pn, List<CleanCountDelivery> cleanCountDeliveries, BatchJobContent bjc) throws ServerArchipelException {
		ArrayList<PackingNoteLine> ccdPackingNoteLines = new ArrayList<>();
		for (CleanCountDelivery ccd : cleanCountDeliveries) {
			int counter = 0;
			// Only clean counts without a cleanroom batch take their counter from the delivery
			// variations. The others start at 0.
			if (ccd.getCleanroomBatch() == null)
				counter = pdDeliveryVariations.getAmountForAddToCCDPackingNoteLinesCGP(ccd);
			
			PackingNoteLine pnl = createPackingNoteLine(pn, ccd.getProduct().getID(), ccd.getProduct().getPackingSequence(), ccd.getFinishingMethod().getID(), ccd
					.getSizeDefinition().getID(), counter, 0, 0, 0, 0, bjc, new ArrayList(), new ArrayList(), null, false, false, -1L, -1L, -1L, -1L, -1L, 0, 0,
					ccd.getCleanroomBatch() != null ? ccd.getCleanroomBatch().getID() : -1L, -1L);
			ccdPackingNoteLines.add(pnl);

			pdDeliveryVariations.updateDVForCleanCountDeliveriesCGP(ccd, pn.getID());
			pdCleanCountDelivery.updateCleanCountWithPN(pn.getID(), ccd.getID());
		}
		return ccdPackingNoteLines;
	}


    /**
     * Builds or updates one packing note line per clean count delivery, keyed by product, size
     * definition and finishing method. New lines are flagged 'I' and merged ones 'U'; the list
     * returns them in delivery order.
     */
    public ArrayList<PackingNoteLine> createOrUpdatePackingNoteLinesForCCD(PackingNote pn,
                                                                                     List<CleanCountDelivery> cleanCountDeliveries, BatchJobContent bjc)
            throws ServerArchipelException {
        PackingNoteLine pnl;
        ArrayList<PackingNoteLine> ccdPackingNoteLines = new ArrayList<PackingNoteLine>(); // a list of all
        // the ccdpnls

        for (CleanCountDelivery ccd : cleanCountDeliveries)
        {
            // The lines are re-read on each iteration, so a line added to the packing note for an
            // earlier delivery can be matched by a later one with the same product, size and
            // finishing method.
            List<PackingNoteLine> packingNoteLines = pn.getAllPackingNoteLines();

            // Stays null when no line matches, or when the lookup throws; the exception is only
            // logged, so a failed lookup falls through to creating a new line.
            PackingNoteLine existingPNL = null; // try to find a
            // packingnoteline
            // with these
            // correct
            // parameters
            try {
                existingPNL = checkIfPnlExistForCombination(packingNoteLines, ccd.getProduct().getID(),
                        ccd.getSizeDefinition().getID(), ccd.getFinishingMethod().getID());
            } catch (Exception e) {
               ExceptionHandler.handleWithLogOnly(e,"");


            }
            int counter = 0;
            counter = pdDeliveryVariations.getAmountForAddToCCDPackingNoteLinesCGP(ccd);
            // Add amount variations to new or existing packingnotelines
            if (existingPNL == null) // creates new pnl
            {
                // When the clean count delivery has a cleanroom batch, the new line starts with a
                // to-be-delivered amount of 0; otherwise it gets the variation counter. The last
                // argument also dereferences getCleanroomBatch(), so a null batch throws here,
                // before the line is created.
                pnl = createPackingNoteLine(pn, ccd.getProduct().getID(), ccd.getProduct().getPackingSequence(),
                        ccd.getFinishingMethod().getID(), ccd.getSizeDefinition().getID(),
                        ccd.getCleanroomBatch() == null ? counter : 0, 0, 0, 0, 0, bjc, new ArrayList(),
                        new ArrayList(), null, false, false, -1L, -1L, -1L, -1L, -1L, 0, 0, ccd.getCleanroomBatch().getID(),-1L);

                pnl.setDbFlag('I'); // set pnl flag new
                ccdPackingNoteLines.add(pnl);

            }
            else
                // updates packingnoteline
            {
                // Merging into an existing line adds the delivered quantity and the variation
                // counter. For example, delivered 10 with quantity 4 and counter 2 becomes
                // delivered 14, variation +2, to-be-delivered +2.
                existingPNL.setDeliveredAmount(existingPNL.getDeliveredAmount() + ccd.getQuantity());
                existingPNL.setVariationAmount(existingPNL.getVariationAmount() + counter);
                existingPNL.setToBeDeliveredAmount(existingPNL.getToBeDeliveredAmount() + counter);
                existingPNL.setDbFlag('U'); // set pnl flag to update
                // A line matched by several deliveries is added to the returned list once per
                // match, so callers can see duplicates.
                ccdPackingNoteLines.add(existingPNL);

            }
            // Runs after the line is built, for both new and merged lines, so the variations and
            // clean counts are tied to this packing note ID.
            pdDeliveryVariations.updateDVForCleanCountDeliveriesCGP(ccd, pn.getID());
            pdCleanCountDelivery.updateCleanCountWithPNForCleanroomBatch(pn.getID(), ccd.getCleanroomBatch().getID(),
                    ccd);
        }
        return ccdPackingNoteLines;
    }

    /**
     * Cancels a packing note. The new status is stored first; after that, ORS packs, variations,
     * bag tags, rental adjustments, straight even returns, delivery scans and exchange cart cycles
     * are undone. If the store fails, the handler's result decides whether the later steps still
     * run.
     */
    public void cancelPackingNote(ProxyCallbackProgressListener proxyPL, PackingNote pn, long status_id,
                                  boolean restoreDV) throws ServerArchipelException {

        // A packing note with status code "30" is rejected before anything is stored, so no
        // cancellation step runs on it.
        if ("30".equals(pn.getStatus().getCode())) {
            throw new RecordChangedException(new POUpdateInfo(pn.getSystemUserID(), pn.getTimestamp()),
                    "status is Processed and can not be cancelled");
        }
        pn.setStatus(new Status(status_id));
        try {
            pdPackingNote.store(pn);
        } catch (Exception e) {
            if (proxyPL != null)
                proxyPL.setMessage(res.getString("proxyPL_Message104") + " " + pn.getNoteNumber());
            ExceptionHandlerServer.handle(e);
        }
        if (proxyPL != null)
            proxyPL.setMessage(ABSUtil.LeftPad(String.valueOf(pn.getNoteNumber()), 19) + " "
                    + String.valueOf(pn.getDeliveryDate()) + " "
                    + ABSUtil.LeftPad(String.valueOf(pn.getCustomer().getNumber()), 19) + "       "
                    + ABSUtil.LeftPad(String.valueOf(pn.getDepartment().getNumber()), 6) + "        "
                    + ABSUtil.LeftPad(String.valueOf(pn.getDistributionPoint().getDistributionPointNumber()), 6));

        // check if ORS is installed
        boolean hasORS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit()
                .getPlant().getCode(), "ORS");
        // Runs only when the ORS module is installed for the plant of the current business unit.
        if (hasORS)
            restoreORPacks(pn.getID());

        // restore variations
        if (restoreDV)
            restoreDeliveryVariationsForCancelledPackingNote(proxyPL, pn);

        // bagtags
        if (hasBagTags())
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("PACKINGNOTE", 1, Long.valueOf(pn.getID()), 9);
            // Only bag tags of this packing note that are in the stay returned for (6, 10) are
            // removed.
            sc.addCondition("STAY", 1, Long.valueOf(pdStay.getStayID(6, 10)), 9);
            ArrayList bagTagsToDelete = pdBagTag.getCollection(sc);
            for (Iterator it = bagTagsToDelete.iterator(); it.hasNext(); ) {
                pdBagTag.remove(((BagTag) it.next()).getID());
            }
        }

        // delete rentalquantityadjustments
        if (restoreDV)
            pdRentalQuantityAdjustment.deleteRelatedRQAperPN(pn.getNoteNumber());

        // update Straight Even Return Retour for cancel packingnote
        pdStraightEvenReturn.updateRecordsForCancelPackingNote(pn.getID());

        // delete duplicate deliveryscans
        pdDeliveryScan.deleteDeliveryscanDuplicates(pn.getID(), -1L);

        // restore all deliveryscans of the packingnote
        pdDeliveryScan.restoreAllForCancelPackingNote(pn.getID(), -1L);

        // delete deliveryscans
        deleteAllDeliveryScansForCancelPackingNote(pn.getID());
        // update some tables
        updateRecordsForCancelPackingNote(pn.getNoteNumber(), pn.getProcessBU().getID());

        if (hasExchangeCarts)
            pdExchangeCartCycle.updateExchangeCartCycleForCancelledPackingNote(pn.getID());


    }

    /**
     * Unique items, ORS packs and scans are updated first, and the container delivery scans are
     * deleted, before the delivery scans themselves are deleted, because the earlier steps are
     * keyed by packing note ID through those delivery scans.
     */
    public void deleteAllDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
        pdUniqueItem.updateUIforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdUniqueItem.updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdUniqueORPack.updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdScan.updateScansforORDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdScan.updateScansforDeleteDeliveryScansForCancelPackingNote(packingNoteID);
        pdPackingNoteContainer.deletePNContainerDSForCancelPackingNote(packingNoteID);
        pdDeliveryScan.deleteDeliveryScansForCancelPackingNote(packingNoteID);
    }

    /**
     * Same clean-up keyed by note number and business unit, for records linked to the note rather
     * than to its delivery scans.
     */
    public void updateRecordsForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
        pdUniqueItem.updateUniqueItemsForCancelPackingNote(pnNoteNumber, businessUnitID);

        pdUniqueItem.updateUniqueORPacksForCancelPackingNote(pnNoteNumber, businessUnitID);

        pdPackingNoteContainer.deletePNContainerForCancelPackingNote(pnNoteNumber, businessUnitID);

        pdUniqueORPack.updateUniqueORPackForCancelPackingNote(pnNoteNumber, businessUnitID);

        pdScan.updateScansORPacksForCancelPackingNote(pnNoteNumber, businessUnitID);
        pdScan.updateScansForCancelPackingNote(pnNoteNumber, businessUnitID);
    }

    /**
     * Detaches every variation of the note and marks it unprocessed, then deletes or inverts the
     * variations caused by the note. Standard deliveries and clean counts are reset last.
     */
    public void restoreDeliveryVariationsForCancelledPackingNote(ProxyCallbackProgressListener proxyPL, PackingNote pn)
            throws ServerArchipelException, UniqueConstrainedException {

        String dvIDs = "[";

        // The bundle may not be loaded yet when this is called directly rather than through
        // cancelPackingNote.
        if (res == null) {
            res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil
                    .getLocale(session.getCurrentLanguage().getCode()));
        }

        // release all DeliveryVariations of the packing note:
        // set their packing notes to null and mark them unprocessed
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("PACKINGNOTE_ID", 1, Long.valueOf(pn.getID()), 9);

        ArrayList deliveryVariations = null;
        try {

            // Origin 6 uses a separate bulk lookup; the selection criteria are used only for the
            // other origins.
            if (pn.getOrigin() == 6) {
                deliveryVariations = pdDeliveryVariations.getAllWithBulkPackingNote(pn.getID());
            } else {
                deliveryVariations = pdDeliveryVariations.getAllWithPackingNote(sc);
            }
        } catch (Exception e) {
            if (proxyPL != null)
                proxyPL.setMessage(res.getString("proxyPL_Message107") + " " + pn.getNoteNumber());
            ExceptionHandlerServer.handle(e);
        }
        if (deliveryVariations != null) {
            for (Iterator<DeliveryVariations> it = deliveryVariations.iterator(); it.hasNext(); ) {

                DeliveryVariations dv = it.next();
                dv.setPackingNote(null);
                dv.setProcessed(false);
                // The IDs are collected for the closing log line, for example "[12, 15, " which is
                // logged as "[12, 15, ]".
                dvIDs = dvIDs + dv.getID() + ", ";
                try {
                    pdRentalQuantityAdjustment.deleteRelatedRentalQuantityAdjustments(dv.getID());
                    pdDeliveryVariations.store(dv);
                } catch (UniqueConstrainedException ex) {
                    DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv.getDistributionPoint().getID(),
                            dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), -1L,
                            dv.isProcessed(), dv.getDeliveryDate(), dv.getOrigin(), dv.getCauseNote() != null ? dv.getCauseNote().getID() : -1L,
                            dv.isUpdateRentQty(), dv.getSoilCountSubType(), dv.getReference(),
                            dv.getWebOrderLine() == null ? -1L : dv.getWebOrderLine().getID(), dv.getID(),
                            dv.getReasonCode() != null ? dv.getReasonCode().getID() : -1L,
                            dv.getAdjustmentReason() != null ? dv.getAdjustmentReason().getID() : -1L);
                    if (delVarTemp != null) {
                        delVarTemp.setAmount(delVarTemp.getAmount() + dv.getAmount());
                        pdDeliveryVariations.storeInfo(delVarTemp);
                        continue;
                    } else {
                        throw ex;
                    }

                } catch (Exception e) {
                    if (proxyPL != null)
                        proxyPL.setMessage(res.getString(" proxyPL_Message28") + " " + dv.getID() + " "
                                + res.getString(" proxyPL_Message29") + " " + pn.getNoteNumber());

                    ExceptionHandlerServer.addToLogOnly(new Timestamp(System.currentTimeMillis())
                            + " exception-CancelPN- : " + pn.getNoteNumber() + " DV ID= " + dv.getID() + ", "
                            + e.getMessage());
                }
            }
        }

        // The same criteria object is reused for the second query, so its old condition is cleared
        // first.
        sc.resetConditions();
        // find the variations caused by this packing note

        sc.addCondition("causenote_id", 1, Long.valueOf(pn.getID()), 9);
        deliveryVariations = null;
        try {
            deliveryVariations = pdDeliveryVariations.getAllWithPackingNote(sc);
        } catch (Exception e) {
            if (proxyPL != null)
                proxyPL.setMessage(res.getString("proxyPL_Message108") + " " + pn.getNoteNumber());
            ExceptionHandlerServer.handle(e);
        }
        if (deliveryVariations != null) {
            for (Iterator<DeliveryVariations> it = deliveryVariations.iterator(); it.hasNext(); ) {
                DeliveryVariations dv = it.next();
                // delete the unprocessed ones;
                // store the processed ones again unprocessed, without
                // packing note and with inverted amount
                if (!dv.isProcessed()) {
                    try {
                        pdDeliveryVariations.remove(dv.getID());
                    } catch (Exception e) {
                        if (proxyPL != null)
                            proxyPL.setMessage(res.getString("proxyPL_Message109") + " " + dv.getID() + " "
                                    + res.getString(" proxyPL_Message29") + " " + pn.getNoteNumber());
                        ExceptionHandlerServer.handle(e);
                    }
                } else {
                    try {
                        dv.setProcessed(false);
                        dv.setPackingNote(null);
                        dv.setAmount(dv.getAmount() * -1);
                        pdDeliveryVariations.create(dv);
                    } catch (UniqueConstrainedException ex) {
                        DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(dv.getDistributionPoint().getID(),
                                dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(),
                                dv.getPackingNote() != null ? dv.getPackingNote().getID() : -1L,
                                dv.isProcessed(), dv.getDeliveryDate(), dv.getOrigin(), dv.getCauseNote() != null ? dv.getCauseNote().getID() : -1L,
                                dv.isUpdateRentQty(), dv.getSoilCountSubType(), dv.getReference(),
                                dv.getWebOrderLine() == null ? -1L : dv.getWebOrderLine().getID(), dv.getID(),
                                dv.getReasonCode() != null ? dv.getReasonCode().getID() : -1L,
                                dv.getAdjustmentReason() != null ? dv.getAdjustmentReason().getID() : -1L);
                        if (delVarTemp != null) {
                            delVarTemp.setAmount(delVarTemp.getAmount() + dv.getAmount());
                            pdDeliveryVariations.storeInfo(delVarTemp);
                            continue;
                        } else {
                            throw ex;
                        }

                    }
                }
            }
        }

        // update Standard deliveries
        updateStandardDeliveriesForCancelledPN(proxyPL, pn);

        ExceptionHandlerServer.addToLogOnly(new Timestamp(System.currentTimeMillis()) + " CancelPN-- : "
                + pn.getNoteNumber() + " ,DV IDs= " + dvIDs + "], " + res.getString("restore_DV") + " true");
        // The clean counts are restored only after every variation step has completed without an
        // exception leaving the method.
        pdCleanCountDelivery.restoreCleanCounts(pn.getID());
    }

    /**
     * execute the update of the standard deliveries
     *
     * @param pn PackingNote The PackingNote to be processed (required parameter)
     */
    private void updateStandardDeliveriesForCancelledPN(ProxyCallbackProgressListener proxyPL, PackingNote pn)
            throws ServerArchipelException {

        ArrayList standardDeliveries = null;
        try {
            standardDeliveries = pdStandardDelivery.getDeliveryStandardsForPackingNote(pn.getDistributionPoint()
                    .getID(), pn.getSequenceNumber(), pn.getDeliveryDate());
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("proxyPL_Message110") + " " + pn.getNoteNumber());
            }
            ExceptionHandlerServer.handle(e);
        }
        if (standardDeliveries != null) {
            for (Iterator it = standardDeliveries.iterator(); it.hasNext(); ) {
                StandardDelivery sd = (StandardDelivery) it.next();
                // Clearing the last packing date lets these standard deliveries be packed again
                // for this delivery date.
                sd.setLastPackingDate(null);
                try {
                    pdStandardDelivery.store(sd);
                } catch (Exception e) {
                    if (proxyPL != null)
                        proxyPL.setMessage(res.getString(" proxyPL_Message30") + " " + sd.getID() + " "
                                + res.getString(" proxyPL_Message29") + " " + pn.getNoteNumber());
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }


	/**
	 * Processes a bulk packing note: optionally creates a consignment note for
	 * it, updates the delivery histories from its generated packing notes and
	 * its own lines, and sets the bulk note to processed.
	 * 
	 * @param bulkNoteID id of the bulk packing note
	 * @param consignmentNote whether a consignment note is to be created
	 * @return the created consignment note, or null if none was created
	 * @throws ServerArchipelException if the bulk packing note could not be locked
	 */
	public ConsignmentNote processBulkPackingNote(long bulkNoteID, boolean consignmentNote) throws ServerArchipelException {
		// If the setting cannot be read, the error is only logged and on-site inventory is not
		// recorded. Processing continues.
		boolean recordOnSiteInventory = false;
		try {
			recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(session
					.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		PackingNote bulkNote = new PackingNote(bulkNoteID);
		// A result of 0 means the bulk note could not be locked. Processing stops before anything
		// is created, so no consignment note or history is written for it.
		int noLocked = pdPackingNote.loadWithLock(bulkNote);
		if (noLocked == 0) {
			throw new ServerArchipelException(res.getString("msgCheckPackingnoteStatus"));
		}
		ConsignmentNote cn = null;
		if (consignmentNote) {
			cn = new ConsignmentNote();
			cn.setBusinessUnit(session.getCurrentBusinessUnit());
			cn.setCustomer(bulkNote.getCustomer());
			cn.setDeliveryDate(bulkNote.getDeliveryDate());
			cn.setRoute(bulkNote.getRoute());
			cn.setStopNumber(bulkNote.getStopNumber());
			// The consignment note is created first so its id can be assigned to the packing notes
			// selected below.
			cn.setID(pdConsignmentNote.create(cn));

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("origin", 1, Integer.valueOf(7), 9);
			sc.addCondition("statuscode", 2, "40", 9);
			sc.addCondition("bulkpackingnote", 1, Long.valueOf(bulkNote.getID()), 9);

			// This selects notes of origin 7 with a status code other than 40 that belong to this
			// bulk note. The operator code 2 differs from the 1 used in the query below.
			ArrayList binNotes = pdPackingNote.getCollectionForCombo(sc);
			// A null result skips the assignment. The corrections list below is passed on without
			// such a check.
			if (binNotes != null) {
				pdPackingNote.setNotesForConsignment(binNotes, cn.getID());
			}
			List<PackingNote> corrections = pdPackingNote.getNotesForBulkConsignment(bulkNote.getCustomer().getID(),
					bulkNote.getDeliveryDate());

			pdPackingNote.setNotesForConsignment(corrections, cn.getID());
		}
		// This selects notes of origin 0 with status code 40 that were generated for this bulk
		// note. Their lines supply the ordered amounts before the bulk lines are applied.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("origin", 1, Integer.valueOf(0), 9);
		sc.addCondition("statuscode", 1, "40", 9);
		sc.addCondition("bulkpackingnote", 1, Long.valueOf(bulkNote.getID()), 9);

		ArrayList generated = pdPackingNote.getCollection(sc);
		ArrayList deliveryhistories = new ArrayList();
		if (generated != null && generated.size() > 0) {

			Iterator it = generated.iterator();
			// for every calculated packing note the delivery histories are
			// called and created.
			while (it.hasNext()) {
				PackingNote pn = (PackingNote) it.next();
				ArrayList lines = pdPackingNoteLine.loadAll(pn.getID());
				if (lines != null) {
					Iterator it2 = lines.iterator();
					// for every packing note line a delivery history is
					// collected. if there is no (important for correcting the
					// history in case a packing note is entered multiple
					// times), it will be made.
					while (it2.hasNext()) {
						PackingNoteLine pnl = (PackingNoteLine) it2.next();
						long idCust = pn.getCustomer().getID();
						long idDept = pn.getDepartment().getID();
						long idDP = pn.getDistributionPoint().getID();
						long idProd = pnl.getProduct().getID();
						long idSize = pnl.getSizeDefinition().getID();
						DeliveryHistory dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd,
								idSize, pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), pn.getProcessBU()
										.getID(), idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
						if (dh == null) {
							dh = new DeliveryHistory();
							dh.setCustomerLink(new CustomerLink(pn.getCustomer().getID()));
							dh.setDepartmentLink(new DepartmentLink(pn.getDepartment().getID()));
							dh.setDistributionPointLink(new DistributionPointLink(pn.getDistributionPoint().getID()));
							dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
							dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
							dh.setFinishingMethod(pnl.getFinishingMethod());
							dh.setCurrency(pn.getCustomer().getCurrency());
							dh.setDeliveryDate(pn.getDeliveryDate());
							dh.setDayNumber(ABSUtil.getABSDayOfWeek(pn.getDeliveryDate()));
							dh.setWeek(ABSUtil.getWeekNumber(pn.getDeliveryDate()));
							dh.setYear(ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()));
							// A new history starts with nothing delivered. Deliveries are booked
							// from the bulk lines afterwards.
							dh.setAmountOrdered(pnl.getStandardAmount() + pnl.getVariationAmount());
							dh.setAmountStandard(pnl.getStandardAmount());
							dh.setAmountDelivered(0);
							dh.setProcessBusinessUnit(pn.getProcessBU());
							dh.setInvoiceBusinessUnit(pn.getInvoiceBU());
							dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
							dh.setParentPackProductID(pnl.getProduct().getID());
							dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
							dh.setPackingNoteLineID(pnl.getID());
							dh.setID(pdDeliveryHistory.create(dh));
							deliveryhistories.add(dh);
						}
						else {
							// correct the existing delivery histiory with only
							// the packing note lines added.
							int i = deliveryhistories.indexOf(dh);
							// Repeated lines for the same key add up, so a packing note entered
							// several times corrects one history instead of duplicating it.
							dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
							dh.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.store(dh);
							if (i < 0) {
								deliveryhistories.add(dh);
							}
							else {
								deliveryhistories.set(i, dh);
							}
						}
					}
				}
			}
		}
		Date delDate = bulkNote.getDeliveryDate();
		ArrayList bulkLines = pdPackingNoteLine.loadAll(bulkNoteID);
		if (bulkLines != null) {
			Iterator it = bulkLines.iterator();
			// for every line of the bulk packing note the delivery history is
			// updated.
			// Depending on the settings the delivery is seen as fully delivered
			// or partly delivered.
			while (it.hasNext()) {
				PackingNoteLine pnl = (PackingNoteLine) it.next();
				long newOrderedQty = pnl.getStandardAmount() + pnl.getVariationAmount();
				long oldOrderedQty = 0L;
				// The old ordered quantity is the sum over every history collected so far with the
				// same product, size and finishing method. Histories added by earlier bulk lines
				// are included, because they are appended to the same list.
				Iterator itc = deliveryhistories.iterator();
				while (itc.hasNext()) {
					DeliveryHistory dh = (DeliveryHistory) itc.next();
					if (dh.getProductLink().getID() == pnl.getProduct().getID()
							&& dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID()
							&& dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID())
						oldOrderedQty += dh.getAmountOrdered();
				}

				// With allocation method 0 the bulk line is reconciled against the histories of
				// the generated notes. With any other method the delivered amount is booked
				// directly on a history for the bulk note, with nothing ordered on a new one.
				if (bulkNote.getCustomer().getAllocationMethod() == 0) {
					// The three branches below are tested one after another, not as else-ifs.
					// Every exact delivery with equal quantities is settled here. The other two
					// branches each test a strict difference in quantity, so no line enters more
					// than one of them.
					if ((pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount()) && (newOrderedQty == oldOrderedQty)) {
						Iterator it2 = deliveryhistories.iterator();
						while (it2.hasNext()) {
							DeliveryHistory dh = (DeliveryHistory) it2.next();
							if (dh.getProductLink().getID() == pnl.getProduct().getID()
									&& dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID()
									&& dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
								// The ordered amount of every matching history is added to its
								// delivered amount.
								dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
								pdDeliveryHistory.store(dh);
								if (recordOnSiteInventory)
									pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote
											.getDeliveryDate(), dh.getCustomerLink().getID(), dh
											.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh
											.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2,
											String.valueOf(bulkNote.getNoteNumber()), (int) dh.getAmountDelivered());
							}
						}
					}
					// Over-delivery, or an exact delivery with more ordered than the generated
					// notes recorded. Each matching history is first marked fully delivered, and
					// the remainder goes to one history for the bulk note itself. Example:
					// histories ordered 6 and 4, line ordered 12 and delivered 13 gives a bulk
					// history ordered 2, delivered 3. Because && binds tighter than ||, this reads
					// (toBe < delivered) || (toBe == delivered && new > old).
					if ((pnl.getToBeDeliveredAmount() < pnl.getDeliveredAmount())
							|| (pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount())
							&& newOrderedQty > oldOrderedQty) {
						long delivered = 0L;
						Iterator it2 = deliveryhistories.iterator();
						while (it2.hasNext()) {
							DeliveryHistory dh = (DeliveryHistory) it2.next();
							if (dh.getProductLink().getID() == pnl.getProduct().getID()
									&& dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID()
									&& dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
								dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
								delivered += dh.getAmountOrdered();
								pdDeliveryHistory.store(dh);
								if (recordOnSiteInventory)
									pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote
											.getDeliveryDate(), dh.getCustomerLink().getID(), dh
											.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh
											.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2,
											String.valueOf(bulkNote.getNoteNumber()), (int) dh.getAmountDelivered());
							}
						}
						// The remainder history is keyed by the bulk note's own customer,
						// department and distribution point, not by those of the generated notes.
						long idCust = bulkNote.getCustomer().getID();
						long idDept = bulkNote.getDepartment().getID();
						long idDP = bulkNote.getDistributionPoint().getID();
						long idProd = pnl.getProduct().getID();
						long idSize = pnl.getSizeDefinition().getID();
						DeliveryHistory dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd,
								idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(),
								idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
						if (dh == null) {
							dh = new DeliveryHistory();
							dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
							dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
							dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint()
									.getID()));
							dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
							dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
							dh.setFinishingMethod(pnl.getFinishingMethod());
							dh.setDeliveryDate(delDate);
							dh.setCurrency(bulkNote.getCustomer().getCurrency());
							dh.setDayNumber(ABSUtil.getABSDayOfWeek(bulkNote.getDeliveryDate()));
							dh.setWeek(ABSUtil.getWeekNumber(bulkNote.getDeliveryDate()));
							dh.setYear(ABSUtil.getYearNumberOfWeek(bulkNote.getDeliveryDate()));
							// This is the difference between the bulk line and the already
							// collected histories. Example: ordered 12 against 10 already recorded
							// gives 2.
							dh.setAmountOrdered(newOrderedQty - oldOrderedQty);
							dh.setAmountDelivered(pnl.getDeliveredAmount() - delivered);
							dh.setProcessBusinessUnit(bulkNote.getProcessBU());
							dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
							dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
							dh.setParentPackProductID(pnl.getProduct().getID());
							dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.create(dh);
						}
						else {
							dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
							dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount() - delivered);
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.store(dh);
						}
						// The history is added without an index check, so a history fetched again
						// here can appear twice in the list. Later bulk lines with the same key
						// then count it twice in the old ordered quantity.
						deliveryhistories.add(dh);
						if (recordOnSiteInventory)
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh
									.getCustomerLink().getID(), dh.getDistributionPointLink().getID(),
									dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(),
									dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()),(int) dh
											.getAmountDelivered());
					}
					// Under-delivery, or an exact delivery with less ordered than recorded. The
					// same grouping as the branch above applies. Example: histories ordered 6 and
					// 4, line ordered 8 and delivered 7 gives a bulk history ordered -2, delivered
					// -3, so the remainder can be negative.
					if ((pnl.getToBeDeliveredAmount() > pnl.getDeliveredAmount())
							|| (pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount())
							&& newOrderedQty < oldOrderedQty) {
						Iterator it2 = deliveryhistories.iterator();
						long ordered = 0;
						long delivered = 0;
						while (it2.hasNext()) {
							DeliveryHistory dh = (DeliveryHistory) it2.next();
							if (dh.getProductLink().getID() == pnl.getProduct().getID()
									&& dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID()
									&& dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
								dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
								ordered += dh.getAmountOrdered();
								delivered += dh.getAmountOrdered();
								pdDeliveryHistory.store(dh);
								if (recordOnSiteInventory)
									pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote
											.getDeliveryDate(), dh.getCustomerLink().getID(), dh
											.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh
											.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2,
											String.valueOf(bulkNote.getNoteNumber()), (int) dh.getAmountDelivered());
							}
						}
						long idCust = bulkNote.getCustomer().getID();
						long idDept = bulkNote.getDepartment().getID();
						long idDP = bulkNote.getDistributionPoint().getID();
						long idProd = pnl.getProduct().getID();
						long idSize = pnl.getSizeDefinition().getID();
						// The delivery standard is looked up by distribution point and sequence
						// number. Shortages are only set when it exists and asks for them to be
						// corrected.
						StandardDelivery ds = pdStandardDelivery.getDeliveryStandard(bulkNote.getDistributionPoint()
								.getID(), bulkNote.getSequenceNumber());
						DeliveryHistory dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd,
								idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(),
								idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
						if (dh == null) {
							dh = new DeliveryHistory();
							dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
							dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
							dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint()
									.getID()));
							dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
							dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
							dh.setFinishingMethod(pnl.getFinishingMethod());
							dh.setDeliveryDate(delDate);
							dh.setCurrency(bulkNote.getCustomer().getCurrency());
							dh.setDayNumber(ABSUtil.getABSDayOfWeek(bulkNote.getDeliveryDate()));
							dh.setWeek(ABSUtil.getWeekNumber(bulkNote.getDeliveryDate()));
							dh.setYear(ABSUtil.getYearNumberOfWeek(bulkNote.getDeliveryDate()));
							dh.setAmountOrdered(newOrderedQty - oldOrderedQty);
							dh.setAmountDelivered(pnl.getDeliveredAmount() - delivered);
							if (ds != null) {
								if (ds.isCorrectShortages()) {
									// A shortage is only set when at least one generated history
									// matched this line. It is stored as the absolute value of the
									// delivered figure, so a negative remainder such as -3 becomes
									// 3.
									if (ordered != 0)
										dh.setAmountShortage(Math.abs(dh.getAmountDelivered()));
								}
							}
							dh.setProcessBusinessUnit(bulkNote.getProcessBU());
							dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
							dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
							dh.setParentPackProductID(pnl.getProduct().getID());
							dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.create(dh);
						}
						else {
							dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
							dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount() - delivered);
							if (ds != null) {
								if (ds.isCorrectShortages()) {
									if (ordered != 0)
										dh.setAmountShortage(Math.abs(dh.getAmountDelivered()));
								}
							}
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.store(dh);
						}
						deliveryhistories.add(dh);
						if (recordOnSiteInventory)
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh
									.getCustomerLink().getID(), dh.getDistributionPointLink().getID(),
									dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(),
									dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()),(int) dh
											.getAmountDelivered());
					}

				}
				else {
					long idCust = bulkNote.getCustomer().getID();
					long idDept = bulkNote.getDepartment().getID();
					long idDP = bulkNote.getDistributionPoint().getID();
					long idProd = pnl.getProduct().getID();
					long idSize = pnl.getSizeDefinition().getID();
					// The returned standard is not used in this branch.
					pdStandardDelivery.getDeliveryStandard(bulkNote.getDistributionPoint().getID(),
							bulkNote.getSequenceNumber());
					DeliveryHistory dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd,
							idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(), idProd,
							pnl.getProduct().isPack() ? (short) 3 : (short) 1);
					if (dh == null) {
						dh = new DeliveryHistory();
						dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
						dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
						dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint().getID()));
						dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
						dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
						dh.setFinishingMethod(pnl.getFinishingMethod());
						dh.setDeliveryDate(delDate);
						dh.setCurrency(bulkNote.getCustomer().getCurrency());
						dh.setDayNumber(ABSUtil.getABSDayOfWeek(bulkNote.getDeliveryDate()));
						dh.setWeek(ABSUtil.getWeekNumber(bulkNote.getDeliveryDate()));
						dh.setYear(ABSUtil.getYearNumberOfWeek(bulkNote.getDeliveryDate()));
						// A new history gets nothing ordered. Only the delivered amount of the
						// bulk line is booked on it.
						dh.setAmountOrdered(0);
						dh.setAmountDelivered(pnl.getDeliveredAmount());
						dh.setProcessBusinessUnit(bulkNote.getProcessBU());
						dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
						dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
						dh.setParentPackProductID(pnl.getProduct().getID());
						dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
						dh.setPackingNoteLineID(pnl.getID());
						pdDeliveryHistory.create(dh);
					}
					else {
						dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
						dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount());
						dh.setPackingNoteLineID(pnl.getID());
						pdDeliveryHistory.store(dh);
					}
					deliveryhistories.add(dh);
					if (recordOnSiteInventory)
						pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh
								.getCustomerLink().getID(), dh.getDistributionPointLink().getID(), dh.getProductLink()
								.getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2,
								String.valueOf(bulkNote.getNoteNumber()),(int) dh.getAmountDelivered());
				}
			}

		}
		// The bulk note is set to status 30 only after all histories are written. If an exception
		// is thrown earlier, it keeps its previous status.
		Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
		bulkNote.setStatus(status);
		pdPackingNote.store(bulkNote);

		// A failure in the route control update is only logged. The bulk note stays processed and
		// the consignment note is still returned.
		try {
			pdRouteControl.updateStatusOfRouteControlAfterProcessingNote(bulkNote);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// The result is null when no consignment note was requested.
		return cn;
	}


  /**
   * Checks whether delivery scans exist for the given scope.
   *
   * @param packingNoteID Number of the current packingnote
   * @param businessUnitID
   * @param customerID
   * @param distributionPointID
   * @param routeControlID
   * @param stopID
   * @param invoiceBU_ID
   * @param deliveryDate
   * @param deliveryPointID
   * @param plantDepartmentID
   * @return true if there is such a scan, false if not
   * @throws ServerArchipelException
   */
  public boolean areDeliveryScansAvailable(long packingNoteID, long businessUnitID, long customerID, long distributionPointID, long deliveryPointID, long routeControlID, long stopID, long plantDepartmentID, Date deliveryDate, long invoiceBU_ID) throws ServerArchipelException {
    ArrayList delScanLines;
    // Scans are selected by the week number of the delivery date as well as the date itself.
    int weekno = ABSUtil.getWeekNumber(deliveryDate);
    long originalRouteControlID = routeControlID;

    // for a stop with status 3 the route control of its move-out stop is used
    if (stopID > 0) {
      Stop stop = new Stop(stopID);
      pdStop.loadInfo(stop);
      if (stop.getStatus() == 3) {
        Stop stop2 = pdStop.getMoveOutStop(stopID);
        if (stop2 != null) {
          originalRouteControlID = stop2.getRouteControl().getID();
        }
      }
    }

    // The result is true as soon as at least one line comes back; a null result counts as no
    // scans.
    delScanLines = pdPackingNoteLine.getLinesFromDeliveryScans(businessUnitID, distributionPointID, deliveryPointID, originalRouteControlID, packingNoteID, plantDepartmentID, customerID, weekno, deliveryDate, true, -1, invoiceBU_ID, false);
    if (delScanLines != null && delScanLines.size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isProcessActivatedForCurrPlant() throws ServerArchipelException {
    return pdPlantProcess.isProcessActivatedForCurrPlant();
  }

  public ArrayList generateDeliveryNotesFromWorkOrder(ProxyCallbackProgressListener proxyPL, long employeeID, Date deliveryDate, long plantDepartmentID, WorkOrder workOrder) throws Exception {
    bDelayInCirc = false;
    Date currentDate = new Date(System.currentTimeMillis());

    boolean isProcessActivated = this.isProcessActivatedForCurrPlant();

    int allowDeliveryBeforeCutOff = 0;

    ArrayList notes = new ArrayList();

    DeliveryPoint delPoint;
    TransportArticle ta = null;
    try {
      ta = (TransportArticle)pdTransportArticle.getDefaultTransportArticle();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e, res.getString("msgTransportArticle"));
    }
    // A default transport article is required for the note. A failed lookup is reported by the
    // handler and then ends here with an exception.
    if (ta == null) {
      throw new Exception(res.getString("msgTransportArticle"));
    }

    // get syssetting 'AllowDeliveryBeforeCutOffFlag'
    try {
      allowDeliveryBeforeCutOff = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWDELIVERYBEFORECUTOFF");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    PlantDepartment plantDepartment = new PlantDepartment(plantDepartmentID);
    // A plant department ID of -1 means that the last plant department is taken instead.
    if (plantDepartmentID == -1) {
      plantDepartment = getLastPlantDepartment(proxyPL);
    }
    try {
      // The delivery note sequence of the business unit stays locked until the finally block, so
      // note numbers are drawn under the lock. The unlock runs on success and on failure.
      PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");

      pdWorkOrder.loadDetails(workOrder);

      if (proxyPL != null) {
        // The bar gets 3 fixed steps plus one per work order line; further increments follow
        // below.
        proxyPL.setNoOfUnitsBar(3 + workOrder.getAllWorkOrderLines().size());
      }

      // get the product id of the first product in the lines ( needed for creation of the pn )
      long firstProductID = ((WorkOrderLine)workOrder.getAllWorkOrderLines().get(0)).getProduct().getID();

      long statusPN_ProgressID = AppServer.getInstance().getStatusID("PN", "20", session.getLocale());

      // Lines are sorted so that lines with the same product, size and finishing method sit next
      // to each other; the loop below only merges neighbouring lines, so without this sort one
      // combination could produce several packing note lines.
      Collections.sort(workOrder.getAllWorkOrderLines(), new MyWorkOrderLineComparator());
      Iterator it = workOrder.getAllWorkOrderLines().iterator();

      ArrayList deliveryScans = pdDeliveryScan.getDeliveryScansForWorkOrder(session.getCurrentBusinessUnit().getID(), workOrder.getID(), false);

      delPoint = ((workOrder.getWearerEmployment() == null || workOrder.getWearerEmployment().getDistributionPoint() == null) ? null : workOrder.getWearerEmployment().getDistributionPoint().getDeliveryPoint());

      // A locker takes precedence over a garment dispenser, which takes precedence over the
      // employment's own delivery point. Only when none is set does the delivery point of the
      // distribution point remain.
      if (workOrder.getWearerEmployment().getLocker() != null) {
        delPoint = workOrder.getWearerEmployment().getLocker().getDeliveryPoint();
      } else if (workOrder.getWearerEmployment().getGarmentDispenser() != null) {
        delPoint = workOrder.getWearerEmployment().getGarmentDispenser().getDeliveryPoint();
      } else if (workOrder.getWearerEmployment().getDeliveryPoint() != null) {
        delPoint = workOrder.getWearerEmployment().getDeliveryPoint();
      }

      // Only one delivery note is generated for the work order
      PackingNote pn = createPackingNote(proxyPL, employeeID, deliveryDate,
                                         workOrder.getWearerEmployment().getDistributionPoint().getRemarkOnDeliveryNote(deliveryDate),
                                         workOrder.getWearerEmployment().getDistributionPoint().getRemarkOnPackingNote(deliveryDate),
                                         workOrder.getWearerEmployment().getDistributionPoint().getID(),
                                         workOrder.getWearerEmployment().getDistributionPoint().getDistributionPointNumber(),
                                         workOrder.getDepartment().getNumber(),
                                         workOrder.getWearerEmployment().getWearer().getCustomer().getNumber(),
                                         delPoint.getID(),
                                         plantDepartment, ta, workOrder.getWearerEmployment().getWearer().getCustomer().getID(),
                                         new Status(statusPN_ProgressID),
                                         new Date(System.currentTimeMillis()), firstProductID, true, -1);

      ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
      scanProcedures.initialize(null);
      // Origin 4 is set on the note and on each of its lines.
      pn.setOrigin(4);

      long productID = -1;
      long sizeDefinitionID = -1;
      long finishingMethodID = -1;
      int packSeq = 0;
      boolean isCodeUniquely = false;
      int qtyFilled = 0;
      WorkOrderLine workOrderLine = null;
      while (it.hasNext()) {
        workOrderLine = (WorkOrderLine)it.next();
        if (proxyPL != null) {
          proxyPL.incrementBar();
        }
        // If there are different, unique searchcriteria values => create new pnl
        if (productID != workOrderLine.getProduct().getID() ||
            sizeDefinitionID != workOrderLine.getSizeDefinition().getID() ||
            finishingMethodID != workOrderLine.getFinishingMethod().getID()) {
          // On the first pass all three IDs are still -1, so nothing has been collected yet and no
          // line is written.
          if (productID != -1 && sizeDefinitionID != -1 && finishingMethodID != -1) { // (do not save empty pnl when starting)
            int counterWash = 0;
            int counterWashCog = 0;
            int counterCog = 0;
            int deliveredAmount = 0;
            int counterNoDelivery = 0;

            // Code-unique lines take their quantities from the delivery scans of the combination.
            // Amount-unique lines take the quantity filled of the last work order line in the run,
            // not a sum over the run.
            if (isCodeUniquely) {
              ArrayList counters = getCounterQtys(deliveryScans, productID, sizeDefinitionID, finishingMethodID);
              if (counters != null) {
                counterWash = ((Integer)counters.get(0)).intValue();
                counterWashCog = ((Integer)counters.get(1)).intValue();
                counterCog = ((Integer)counters.get(2)).intValue();
                deliveredAmount = ((Integer)counters.get(3)).intValue();
                counterNoDelivery = ((Integer)counters.get(4)).intValue();
              }
            } else { // amount uniquely
              deliveredAmount = qtyFilled;
            }
            PackingNoteLine pnl = createPackingNoteLine(pn, productID, packSeq, finishingMethodID, sizeDefinitionID,
                                                        deliveredAmount, counterWash, counterWashCog, counterCog,
                                                        counterNoDelivery, null, null,
                                                        null, true);

            pnl.setOrigin(4);
            pn.addPackingNoteLine(pnl);

          } //end do-not-save-empty-pnl

          // Set the relevant info from the new workorderline
          productID = workOrderLine.getProduct().getID();
          sizeDefinitionID = workOrderLine.getSizeDefinition().getID();
          finishingMethodID = workOrderLine.getFinishingMethod().getID();
          packSeq = workOrderLine.getProduct().getPackingSequence();
          isCodeUniquely = workOrderLine.isCodeUniquely();
          qtyFilled = workOrderLine.getQuantityFilled();
        }
        else { // same search criteria: take over the values of this workOrderLine
          productID = workOrderLine.getProduct().getID();
          sizeDefinitionID = workOrderLine.getSizeDefinition().getID();
          finishingMethodID = workOrderLine.getFinishingMethod().getID();
          packSeq = workOrderLine.getProduct().getPackingSequence();
          isCodeUniquely = workOrderLine.isCodeUniquely();
          qtyFilled = workOrderLine.getQuantityFilled();
        }
      } // end while

      // Writes the line for the last run, which the loop leaves unwritten. The loop leaves
      // workOrderLine holding the last line, and the method relies on the work order having at
      // least one line, as the read of the first product above already does.
      int counterWash = 0;
      int counterWashCog = 0;
      int counterCog = 0;
      int counterNoDelivery = 0;
      int deliveredAmount = 0;
      ArrayList counters;
      if (workOrderLine.isCodeUniquely()) {

        counters = getCounterQtys(deliveryScans, workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID(), workOrderLine.getFinishingMethod().getID());

        if (counters != null) {
          counterWash = ((Integer)counters.get(0)).intValue();
          counterWashCog = ((Integer)counters.get(1)).intValue();
          counterCog = ((Integer)counters.get(2)).intValue();
          deliveredAmount = ((Integer)counters.get(3)).intValue();
          counterNoDelivery = ((Integer)counters.get(4)).intValue();

          // If no scan matched the ordered product and size, the counters are read again for the
          // substitute product and size recorded in the issue history for this work order. The
          // finishing method of the ordered line is kept for that lookup.
          boolean counterSumZero = (counterWash + counterWashCog + counterCog + deliveredAmount + counterNoDelivery) == 0;

          if (counterSumZero) {
            DTONumber2 dto = pdIssueHistory.getIssuedSubstituteItemsForWorkOrder(workOrderLine.getWorkOrder().getID(), workOrderLine.getProduct().getID(), workOrderLine.getSizeDefinition().getID());
            if (dto != null) {
              // The substitute quantities are still stored on the line of the ordered product;
              // only the scan lookup uses the substitute IDs.
              counters = getCounterQtys(deliveryScans, dto.getNumber(), dto.getNumber2(), workOrderLine.getFinishingMethod().getID());
              if (counters != null) {
                counterWash = ((Integer)counters.get(0)).intValue();
                counterWashCog = ((Integer)counters.get(1)).intValue();
                counterCog = ((Integer)counters.get(2)).intValue();
                deliveredAmount = ((Integer)counters.get(3)).intValue();
                counterNoDelivery = ((Integer)counters.get(4)).intValue();
              }
            }
          }
        }
      } else { // amount uniquely
        deliveredAmount = workOrderLine.getQuantityFilled();
      }

      PackingNoteLine pnl = createPackingNoteLine(pn, productID, packSeq, finishingMethodID, sizeDefinitionID,
                                                  deliveredAmount, counterWash, counterWashCog, counterCog,
                                                  counterNoDelivery, null, null,
                                                  null, true);
      pnl.setOrigin(4);
      pn.addPackingNoteLine(pnl);

      long pnID = pdPackingNote.create(pn);

      if (proxyPL != null) {
        proxyPL.setMessage(res.getString("msgCreated_delivery_note") + " " + pn.getNoteNumber() + " " + res.getString("Customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " " + pn.getDistributionPoint().getDistributionPointNumber() + ".");
      }

      if (proxyPL != null) {
        proxyPL.incrementBar();
        proxyPL.setMessage(res.getString("msgPutAssignInCirc"));
      }
      // A delay in circulation is set only when the delivery date lies after today and the plant
      // process is active. For a date of today or earlier the flag keeps the false value set at
      // the start.
      if (ABSUtil.compareSQLDates(pn.getDeliveryDate(), currentDate) > 0) { //delivery date is future
        if (isProcessActivated) {
          bDelayInCirc = true;
        } else {
          bDelayInCirc = false;
        }
      }
      if (proxyPL != null && bDelayInCirc) {
        proxyPL.incrementBar();
        proxyPL.setMessage(res.getString("msgRemainAssigned"));
      }
      DeliveryScan ds;
      long uniqueItemID;
      long statusID;
      long statusAssigned = AppServer.getInstance().getStatusID("UI", "30", session.getLocale());
      if (deliveryScans != null && deliveryScans.size() > 0) {
        Iterator itd = deliveryScans.iterator();
        while (itd.hasNext()) {
          ds = (DeliveryScan)itd.next();
          uniqueItemID = ds.getUniqueItemLink().getID();
          statusID = ds.getPreviousStay().getID();
          // Only items whose previous stay is the assigned status are put into circulation. The
          // flag bDelayInCirc is passed on so that items for a future delivery can remain
          // assigned.
          if (statusID == statusAssigned) {
            scanProcedures.putAssignedInCirculationOnDeliveryNote(uniqueItemID, pn.getDeliveryDate(), false, bDelayInCirc);
          }
        }
      }
      if (proxyPL != null) {
        proxyPL.incrementBar();
        proxyPL.setMessage(res.getString("msgSetDelScanToPro"));
      }
      // Set all the delivery scans to 'Processed'
      pdDeliveryScan.setDeliveryScansToProcess(session.getCurrentBusinessUnit().getID(), pnID, workOrder.getID());
      if (proxyPL != null) {
        proxyPL.incrementBar();
        proxyPL.setMessage(res.getString("msgProcessPN"));
      }

      boolean allowProcessDeliveryNote = true;

      // delivery before cut-off check
      if (allowDeliveryBeforeCutOff > 0) {
        pdCustomer.loadCustomerInfoForPackingNote(pn.getCustomer());
        Date oldestCutoffDate = null;
        try {
          // oldest cut-off date for the lines of the packing note
          oldestCutoffDate = pdCustomerActivities.getMinCutOffDateForPackingNote(pn.getAllPackingNoteLines(), pn.getCustomer().getID());
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        // The cut-off rule applies only when the delivery date is on or before the oldest cut-off
        // date of the note's lines. If that date cannot be determined, it stays null and the note
        // is processed.
        if (oldestCutoffDate != null &&
            ABSUtil.compareSQLDates(pn.getDeliveryDate(), oldestCutoffDate) <= 0) {

          if ( (allowDeliveryBeforeCutOff == 1) &&
               pn.getCustomer().isDirectInvDeliveries() == false ||
               pn.getCustomer().getInvoiceFrequency().getID() == 5L) {
            if (proxyPL != null) {
              proxyPL.setMessage(res.getString("msgCutOffDateLog") + "" + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
            }

          } else if ( (allowDeliveryBeforeCutOff == 2) &&
                      pn.getCustomer().isDirectInvDeliveries() == false ||
                      pn.getCustomer().getInvoiceFrequency().getID() == 5L) {
            if (proxyPL != null) {
              proxyPL.setErrorMessage(res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog") + " " + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateErrorLog2"));
            }
            allowProcessDeliveryNote = false;
          } else if ( (allowDeliveryBeforeCutOff == 3 &&
                       pn.getCustomer().isInvoiceFrequencyDirectCustomer() == false)) {
            if (proxyPL != null) {
              proxyPL.setErrorMessage(res.getString("Error") + " " + res.getString("msgCutOffDateErrorLog") + " " + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateErrorLog2"));
            }
            allowProcessDeliveryNote = false;
          } else if ( (allowDeliveryBeforeCutOff == 4 &&
                       pn.getCustomer().isInvoiceFrequencyDirectCustomer() == true) &&
                     (proxyPL != null)) {
            proxyPL.setMessage(res.getString("msgCutOffDateLog") + "" + ABSUtil.getABSDateFormatted(Locale.getDefault(), oldestCutoffDate) + res.getString("msgCutOffDateLog2"));
          }
        }
      }

      // A note blocked by the cut-off check is still created and committed with its scans set to
      // processed; only processDeliveryNote is skipped.
      if (allowProcessDeliveryNote) {
        this.processDeliveryNote(pnID, session.getCurrentBusinessUnit().getPlant(), false, true);
      }

      // The commit comes after the note, the circulation changes, the scan status update and the
      // optional processing, so all of them are stored together. Any exception before this point
      // rolls back everything and returns the notes collected so far, which is empty for this
      // method.
      Transaction.commit();
      if (proxyPL != null) {
        proxyPL.addProcessedObject(pn);
      }
      notes.add(pn);
    } catch (Exception e) {

      ExceptionHandlerServer.handleWithLogOnly(e, "");
      Transaction.rollback();

      if (proxyPL != null)
        proxyPL.setErrorMessage("\t  " + res.getString("msgFailWO") + " " + workOrder.getWorkOrderNumber() + "; " + e.getMessage());
      return notes;
    } finally {
      PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
    }
    return notes;
  }

  /**
   * Counts the delivery scans matching product, size and finishing method. The result is null for
   * a null or empty scan list; otherwise it is always a list of five Integers in this order:
   * not-charged washing, not-charged customer-owned, customer-owned, delivered, no-delivery.
   * Example: three matching scans, one of them customer-owned and not charged for washing, give
   * [1, 1, 1, 3, 0].
   */
  protected ArrayList getCounterQtys(ArrayList deliveryScans, long prodID, long sizeID, long finMethID) {
    if (deliveryScans == null || deliveryScans.size() == 0) {
      return null;
    }

    int counterWash = 0;
    int counterWashCog = 0;
    int counterCog = 0;
    int deliveredAmt = 0;
    int counterNoDeliveredAmt = 0;
    DeliveryScan deliveryScan;
    Iterator it = deliveryScans.iterator();
    while (it.hasNext()) {
      deliveryScan = (DeliveryScan)it.next();
      if (deliveryScan.getProductLink().getID() == prodID &&
          deliveryScan.getSizeDefinitionLink().getID() == sizeID &&
          deliveryScan.getFinishingMethod().getID() == finMethID) {
        if (!deliveryScan.isChargeWashing()) {
          counterWash++;
        }
        if (deliveryScan.getUniqueItemLink().isCustomerOwned()) {
          counterCog++;
        }
        // An item counts here only when both conditions above hold, so this count never exceeds
        // either of them.
        if (!deliveryScan.isChargeWashing() && deliveryScan.getUniqueItemLink().isCustomerOwned()) {
          counterWashCog++;
        }
        // Every matching scan counts as delivered, including scans marked as no delivery.
        deliveredAmt++;

        if (deliveryScan.getOutScanNoDelivery() != 0) {
          counterNoDeliveredAmt++;
        }
      }
    }

    ArrayList counters = new ArrayList();
    counters.add(Integer.valueOf(counterWash));
    counters.add(Integer.valueOf(counterWashCog));
    counters.add(Integer.valueOf(counterCog));
    counters.add(Integer.valueOf(deliveredAmt));
    counters.add(Integer.valueOf(counterNoDeliveredAmt));
    return counters;
  }

  /**
   * Returns true once any scan has a no-delivery value of 0. An empty list gives false.
   */
  private boolean atLeastOneScanNormal(ArrayList scans) throws Exception {
    Iterator it = scans.iterator();
    DeliveryScan ds = null;
    while (it.hasNext()) {
      ds = (DeliveryScan)it.next();
      if (ds.getOutScanNoDelivery() == 0) {
          return true;
      }
    }
    return false;
  }

  /**
   * Checks whether no other packing note line with the same product, size and
   * finishing method exists, so that a line with these criteria may be added.
   *
   * @param pnls ArrayList
   * @param checkPnlID long id of the line to ignore
   * @param productID long
   * @param finMethID long
   * @param sizeID long
   * @return true if it's ok for adding, otherwise - false
   * @throws ServerArchipelException
   */
  public boolean checkPNLFlagForAdding(ArrayList pnls, long checkPnlID, long productID, long finMethID, long sizeID) throws
      ServerArchipelException {
    if (pnls == null || (pnls.size() == 0)) {
      return true;
    }

    Iterator it = pnls.iterator();
    PackingNoteLine pnl = null;

    while (it.hasNext()) {
      pnl = (PackingNoteLine)it.next();
      // The line with ID checkPnlID is skipped, so a line may be edited without clashing with
      // itself. A null or empty list always allows adding.
      if (pnl.getID() != checkPnlID &&
          pnl.getProduct().getID() == productID &&
          pnl.getSizeDefinition().getID() == sizeID &&
          pnl.getFinishingMethod().getID() == finMethID) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the first line with the same product, size and finishing method, or null if there is
   * none or the list is null or empty.
   */
  public PackingNoteLine checkIfPnlExistForCombination(List<PackingNoteLine> allPackingNoteLines, long productID, long sizeID, long finMethID) throws Exception {
    if (allPackingNoteLines == null || allPackingNoteLines.isEmpty()) {
      return null;
    }
    for (PackingNoteLine pnl : allPackingNoteLines) {
      if((pnl.getProduct().getID() == productID) &&
          (pnl.getSizeDefinition().getID() == sizeID) &&
          (pnl.getFinishingMethod().getID() == finMethID)) {
        return pnl;
      }
    }
    return null;
  }

  /**
   * Copies the delivered and variation amounts of newPnl into every existing line with the same
   * product, size and finishing method, and flags each one with 'U'. If no line matches, nothing
   * changes; newPnl is not added.
   */
  public void updatePNL(PackingNote pn, PackingNoteLine newPnl) throws ServerArchipelException {
    if (pn.getAllPackingNoteLines() == null || pn.getAllPackingNoteLines().isEmpty()) {
      return;
    }
    for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
      if ((pnl.getProduct().getID() == newPnl.getProduct().getID()) &&
          (pnl.getSizeDefinition().getID() == newPnl.getSizeDefinition().getID()) &&
          (pnl.getFinishingMethod().getID() == newPnl.getFinishingMethod().getID())) {
        pnl.setDeliveredAmount(newPnl.getDeliveredAmount());
        pnl.setVariationAmount(newPnl.getVariationAmount());
        pnl.setDbFlag('U');
      }
    }
  }


    public void restoreORPacks(long packingNoteID) throws ServerArchipelException {
        Status statusSterilized = new Status(AppServer.getInstance().getStatusID("OR", 
                                             "30", session.getLocale()));
        Status statusAssembled = new Status(AppServer.getInstance().getStatusID("OR", 
                                            "20", session.getLocale()));
        
        // Each delivery scan on the note is undone for OR packs. The item returns to sterilized if
        // a sterile OR pack exists for it, otherwise to assembled. It then goes back to its
        // previous stay, its delivery scans are removed and a new scan is written.
        ArrayList uiList = pdDeliveryScan.getAllDeliveryScansForRestoreORPacks(packingNoteID, 3);
        UniqueItemNonPool ui = null;
        UniqueItemNonPool uiPack = null;
        DeliveryScan deliveryScan = null;
        Timestamp today = new Timestamp(System.currentTimeMillis());
        for (Iterator it = uiList.iterator(); it.hasNext(); ) {            
            deliveryScan = (DeliveryScan)it.next();
            ui = new UniqueItemNonPool(deliveryScan.getUniqueItemLink().getID());
            pdUniqueItem.load(ui);
            ui.setPrevStatus(ui.getStatus());
            if (pdUniqueItem.existsORPackSterileForUniqueItem(ui.getID())) {
                ui.setStatus(statusSterilized);
            } else {
                ui.setStatus(statusAssembled);
            }
            ui.setStatusChangeDate(today);
            ui.setStay(ui.getPrevStay());
            ui.setStayChangeDate(today);
            // Clearing the wearer's distribution point detaches the item from the delivery
            // destination before it is stored.
            if (ui.getWearerEmployment() != null) {
                ui.getWearerEmployment().setDistributionPoint(null);
            }
            pdUniqueItem.store(ui);
            //update UniqueItemORPack
            pdUniqueItem.updateUniqueItemORPack(ui.getID());
            //delete deliveryscans
            pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(ui.getID(), packingNoteID);
            //insert new scan, create
            createScanForRestoreORPacks(ui, deliveryScan);       
            //orpack content
            List uiListPackContent = pdUniqueItem.getAllUniqueItemForORPackContent(ui.getID());
            Iterator itPack = uiListPackContent.iterator();
            while(itPack.hasNext()) {
                uiPack = (UniqueItemNonPool)itPack.next();
                pdUniqueItem.load(uiPack);
                // Only pack contents with pool item 2 are also loaded as non-pool items before
                // their stay is restored.
                if (uiPack.getPoolItem() == 2) {
                    pdUniqueItemNonPool.load(uiPack);
                }
                uiPack.setStay(uiPack.getPrevStay());
                uiPack.setStayChangeDate(today);
                if (uiPack.getWearerEmployment() != null) {
                    uiPack.getWearerEmployment().setDistributionPoint(null);
                }
                pdUniqueItem.store(uiPack);
                createScanForRestoreORPacks(uiPack, deliveryScan);       
            }

        }
    }

    /**
     * Every scan written here uses transaction type 645. It takes the customer from the delivery
     * scan being undone and has no wearer, reason code or quality grade.
     */
    public void createScanForRestoreORPacks(UniqueItemNonPool ui, DeliveryScan deliveryScan) throws ServerArchipelException {
        long transactionTypeID = 645;
        Scan scan = ui.makeScan(session.toUserSession(), transactionTypeID);
        scan.setSecondaryID(null);
        scan.setCustomerLink(deliveryScan.getCustomerLink());
        scan.setWearerEmploymentLink(null);
        scan.setReasonCode(null);
        scan.setQualityGrade(null);
        scan.setDaysLate(0);
        pdScan.create(scan, false);        
    }

    /**
     * Any error during the module lookup is passed to the handler. If the handler returns without
     * throwing, false is returned, so the module counts as absent.
     */
    private boolean hasExportDelNoteInfo() throws ServerArchipelException{
        boolean ret = false;
        try {
            ret = AppServer.getInstance().hasModule(
                                session.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTDELNOTEINFO");
		} catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return ret;
    }

    private boolean hasExportLCTTransactions() throws ServerArchipelException{
        boolean ret = false;
        try {
            ret = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "LCTTRANSACTIONS");
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return ret;
    }

    public ArrayList generateDeliveryNotesFromSalesOrder(ProxyCallbackProgressListener proxyPL, long employeeID, 
            Date deliveryDate, long plantDepartmentID, WorkOrder workOrder, String parcelTracking) throws Exception {        
        ArrayList notes = new ArrayList();
        PlantDepartment plantDepartment = new PlantDepartment(plantDepartmentID);
        // A department ID of -1 means no department was chosen, so the last plant department is
        // used instead. A department from the standard delivery, when it has a positive ID,
        // overrides both.
        if (plantDepartmentID == -1) {
            plantDepartment = getLastPlantDepartment(proxyPL);
        }
        
        //Find Transport Article and Plant Department for the distribution point
        DistributionPoint dPoint = workOrder.getDistributionPoint();
        StandardDelivery stdDelivery = null;
        if (dPoint != null) {
            stdDelivery = pdStandardDelivery.getDeliveryStandard(dPoint.getID(),
                    (byte) 1, true);
            if (stdDelivery != null) {
                stdDelivery.setDistributionPoint(dPoint);
            }            
        }
        TransportArticle ta = stdDelivery != null ? stdDelivery
                .getTransportArticle() : null;

        // The standard delivery's transport article takes priority. The default one is the
        // fallback, and with neither no note can be built.
        if (ta == null) { // use default transport article
            ta = (TransportArticle) pdTransportArticle.getDefaultTransportArticle();
        }
        if (ta == null) {
            throw new Exception(res.getString("msgTransportArticle"));
        }
        if (stdDelivery != null && stdDelivery.getPlantDepartment() != null
                && stdDelivery.getPlantDepartment().getID() > 0) {
            plantDepartment = stdDelivery.getPlantDepartment();
        }
        // The delivery-note sequence lock is taken before any work and released in the finally
        // block, so it is freed on success, on failure and on rollback alike; every step up to the
        // commit runs while it is held.
        try {
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
            pdWorkOrder.loadDetails(workOrder);
            // The work order must have at least one line after loadDetails, or get(0) throws and
            // the whole note is rolled back.
            long firstProductID = ((WorkOrderLine)workOrder.getAllWorkOrderLines().get(0)).getProduct().getID();
            long statusPN_ProgressID = AppServer.getInstance().getStatusID("PN", "20", session.getLocale());
            WorkOrderLine workOrderLine = null;
            WorkOrderLineEmblem workOrderLineEmb = null;
            PackingNote pn = null;
            PackingNoteLine pnl = null;
            ArrayList salesLines = pdGarmentSalesHistory.getLinesForPackingNote(workOrder.getID());
            ArrayList workOrderLines = new ArrayList();
            ArrayList workOrderLinesEmblem = new ArrayList();
            GarmentSalesHistory gs = null;
            WorkOrderLine wol = null;
            // Sales history lines are summed per work order line into quantityFilled. Example: two
            // sales lines of 3 and 4 for the same work order line give quantityFilled 7. The first
            // match overwrites any quantity already on the line, and a sales line with no work
            // order line is skipped.
            for (int i = 0; i < salesLines.size(); i++) {
                gs = (GarmentSalesHistory)salesLines.get(i);
                for (int j = 0; j < workOrder.getAllWorkOrderLines().size(); j++) {
                    wol = (WorkOrderLine)workOrder.getAllWorkOrderLines().get(j);
                    if (gs.getWorkOrderLine() != null && gs.getWorkOrderLine().getID() == wol.getID()) {
                        if (workOrderLines.contains(wol)) {
                            wol.setQuantityFilled(wol.getQuantityFilled() + gs.getQuantity());
                        } else {
                            wol.setQuantityFilled(gs.getQuantity());
                            workOrderLines.add(wol);
                        }
                        break;
                    }
                }
            }
            ArrayList workOrderLinesEmblemAll = pdWorkOrderLineEmblem.loadAllWO(workOrder.getID());
            if (proxyPL != null) {
                // The bar counts all emblem lines of the work order, not only those matched to
                // sales lines. It gets one further increment after the note is created.
                proxyPL.setNoOfUnitsBar(workOrderLines.size() + workOrderLinesEmblemAll.size());
            }
            // Same summing as above for emblem lines into qtyIssued. The first match also copies
            // the finishing method from the sales line's emblem onto the emblem's work order line,
            // because the grouping and product list lookup below use that finishing method.
            for (int i = 0; i < salesLines.size(); i++) {
                gs = (GarmentSalesHistory)salesLines.get(i);
                for (int j = 0; j < workOrderLinesEmblemAll.size(); j++) {
                    WorkOrderLineEmblem wole = (WorkOrderLineEmblem)workOrderLinesEmblemAll.get(j);
                    if (gs.getWorkOrderLineEmblem() != null && 
                        gs.getWorkOrderLineEmblem().getID() == wole.getID()) {
                        if (workOrderLinesEmblem.contains(wole)) {
                            wole.setQtyIssued(wole.getQtyIssued() + gs.getQuantity());
                        } else {
                            wole.setQtyIssued(gs.getQuantity());
                            wole.getWorkOrderLine().setFinishingMethod(gs.getWorkOrderLineEmblem().getWorkOrderLine().getFinishingMethod());
                            workOrderLinesEmblem.add(wole);
                        }
                        break;
                    }
                }
            }
            Iterator it  = workOrderLines.iterator();
            Iterator itEmb  = workOrderLinesEmblem.iterator();
            long productID = -1;
            long sizeDefinitionID = -1;
            long finishingMethodID = -1;
            int packSeq = 0;
            int deliveredAmount = 0;
            DeliveryPoint delPoint = workOrder.getDistributionPoint().getDeliveryPoint();
            boolean isActivePLPC = false; 
            ProductListPerCustomer plpc = null;
            // Origin 6 on the work order maps to packing note origin 11, and every other origin
            // maps to 12. The same value is stamped on every packing note line.
            int pnOrigin = (workOrder.getOrigin() == 6) ? 11 : 12; 
            pn = createPackingNote(proxyPL, employeeID, deliveryDate,
                    workOrder.getDistributionPoint().getRemarkOnDeliveryNote(deliveryDate),
					workOrder.getDistributionPoint().getRemarkOnPackingNote(deliveryDate),
					workOrder.getDistributionPoint().getID(), 
					workOrder.getDistributionPoint().getDistributionPointNumber(),
					workOrder.getDistributionPoint().getDepartment().getNumber(),
					workOrder.getCustomer().getNumber(),
					delPoint.getID(), plantDepartment, ta, workOrder.getCustomer().getID(),
					new Status(statusPN_ProgressID), new Date(System.currentTimeMillis()), firstProductID, true, pnOrigin);
            pn.setSequenceNumber((byte)1);
            pn.setParcelTraceCode(parcelTracking);
            pn.setSalesNote(workOrder);
            boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(workOrder.getDistributionPoint().getDepartment().getID());
            pn.getDistributionPoint().getDepartment().setDelNoteToEmail(isEmailDeliveryNote);
			if (workOrder.getInvoiceBusinessUnit() != null) {
				pn.setInvoiceBU(workOrder.getInvoiceBusinessUnit());
			} else {
				pn.setInvoiceBU(workOrder.getCustomer().getDefaultInvoiceBU());
			}
            // For origins 6 and 7, transport costs are calculated only if none have been
            // calculated yet for this work order, so they are charged once.
            if(workOrder.getOrigin() == 6 || workOrder.getOrigin() == 7)
                pn.setCalculateTransportCosts(!pdPackingNote.isTransportCostCalculated(workOrder.getID()));
            while (it.hasNext()) {
                workOrderLine = (WorkOrderLine)it.next();
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
                // Consecutive lines with the same product, size definition and finishing method
                // are merged into the previous packing note line. This only merges neighbours, so
                // two matching lines separated by a different one produce two packing note lines.
                if (productID == workOrderLine.getProduct().getID() &&
                    sizeDefinitionID == workOrderLine.getSizeDefinition().getID() &&
                    finishingMethodID == workOrderLine.getFinishingMethod().getID()) {
                    //add quantity to the existing packing line
                    pnl.setDeliveredAmount(pnl.getDeliveredAmount() + workOrderLine.getQuantityFilled());
                } else {
                    int counterWash = 0;
                    int counterWashCog = 0;
                    int counterCog = 0;
                    int counterNoDelivery = 0;
                    isActivePLPC = true;
                    // A product list entry valid on the delivery date is preferred. If none is
                    // found, a lookup without a date is used and the product is flagged inactive
                    // on the line.
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(
                                    deliveryDate, workOrder.getCustomer().getID(), 
                                    workOrderLine.getProduct().getID(), 
                                    workOrderLine.getSizeDefinition().getID(),
                                    workOrderLine.getFinishingMethod().getID());
                    if (plpc == null) {
                        plpc = pdProductListPerCustomer.getProductListPerCustomer(
                                        null, workOrder.getCustomer().getID(),
                                        workOrderLine.getProduct().getID(),
                                        workOrderLine.getSizeDefinition().getID(),
                                        workOrderLine.getFinishingMethod().getID());
                        isActivePLPC = false; 
                    }
                    // counterWash, counterWashCog, counterCog and counterNoDelivery are always
                    // zero here. Lines built from sales orders carry only the delivered amount.
                    deliveredAmount = workOrderLine.getQuantityFilled();
                    packSeq = workOrderLine.getProduct().getPackingSequence();
                    pnl = createPackingNoteLine(pn, 
                                            workOrderLine.getProduct().getID(), 
                                            packSeq, 
                                            workOrderLine.getFinishingMethod().getID(), 
                                            workOrderLine.getSizeDefinition().getID(), 
                                            deliveredAmount, 
                                            counterWash, 
                                            counterWashCog,
                                            counterCog,
                                            counterNoDelivery,
                                            null,
                                            null,
                                            null,
                                            true);
                    pnl.setOrigin(pnOrigin);
                    pnl.setCustomDesc((plpc != null) ? plpc.getCustomDescription() : null);
                    pnl.setCustomCode((plpc != null) ? plpc.getCustomCode() : null);
                    pnl.setProductListPerCustomer(plpc);
                    if (plpc != null) {
                        pnl.getProductListPerCustomer().setProductActive(isActivePLPC);
                    }
                    pn.addPackingNoteLine(pnl);
                }
                productID = workOrderLine.getProduct().getID();
                sizeDefinitionID = workOrderLine.getSizeDefinition().getID();
                finishingMethodID = workOrderLine.getFinishingMethod().getID();
                // Every merged work order line ID is recorded on its packing note line, so the
                // updateGarmentSalesHistoryForPackingNote call below can reach all of them.
                pnl.getWorkOrderLineIds().add(Long.valueOf(workOrderLine.getID()));
            }     
            
            PackingNoteLine pnlEmblem = null;
            while (itEmb.hasNext()) {
                workOrderLineEmb = (WorkOrderLineEmblem)itEmb.next();
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
                // productID, sizeDefinitionID and finishingMethodID still hold the values of the
                // last work order line, so the first emblem line can match them. In that case
                // pnlEmblem is still null when its amount is read.
                if (productID == workOrderLineEmb.getProduct().getID() &&
                    sizeDefinitionID == workOrderLineEmb.getSizeDefinition().getID() &&
                    finishingMethodID == workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID()) {
                    //add quantity to the existing packing line
                    pnlEmblem.setDeliveredAmount(pnlEmblem.getDeliveredAmount() + workOrderLineEmb.getQtyIssued());
                } else {
                    int deliveredAmountEmb = workOrderLineEmb.getQtyIssued();
                    packSeq = workOrderLineEmb.getProduct().getPackingSequence();
                    int counterWash = 0;
                    int counterWashCog = 0;
                    int counterCog = 0;
                    int counterNoDelivery = 0;
                    isActivePLPC = true;
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(
                                    deliveryDate, workOrder.getCustomer().getID(), 
                                    workOrderLineEmb.getProduct().getID(), 
                                    workOrderLineEmb.getSizeDefinition().getID(),
                                    workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID());
                    if (plpc == null) {
                        plpc = pdProductListPerCustomer.getProductListPerCustomer(
									null, workOrder.getCustomer().getID(),
                                    workOrderLineEmb.getProduct().getID(),
                                    workOrderLineEmb.getSizeDefinition().getID(),
                                    workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID());
                        isActivePLPC = false;
                    }
                    pnlEmblem = createPackingNoteLine(pn,
                                            workOrderLineEmb.getProduct().getID(),
                                            packSeq,
                                            workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID(),
                                            workOrderLineEmb.getSizeDefinition().getID(),
                                            deliveredAmountEmb,
                                            counterWash,
                                            counterWashCog,
                                            counterCog,
                                            counterNoDelivery,
                                            null,
                                            null,
                                            null,
                                            true);
                    pnlEmblem.setOrigin(pnOrigin);
                    pnlEmblem.setProductListPerCustomer(plpc);
                    if (plpc != null) {
                        pnlEmblem.getProductListPerCustomer().setProductActive(isActivePLPC);
                    }
                    pn.addPackingNoteLine(pnlEmblem);
                }
                productID = workOrderLineEmb.getProduct().getID();
                sizeDefinitionID = workOrderLineEmb.getSizeDefinition().getID();
                finishingMethodID = workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID();
                pnlEmblem.getWorkOrderLineEmblemIds().add(Long.valueOf(workOrderLineEmb.getID()));
            }
            
            //check the workstation and system setting for automatic processing of the delivery note
            Workstation ws = (Workstation)pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
            boolean allowProcessDeliveryNote = false;
            int ssPROCESSSALESDN = 0;
            // If the setting cannot be read it counts as 0, which allows automatic processing when
            // the workstation permits it.
            try {
				ssPROCESSSALESDN = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PROCESSSALESDN");
            } catch (Exception ex) {
				ssPROCESSSALESDN = 0;
				ExceptionHandlerServer.handleWithLogOnly(ex, "PROCESSSALESDNerror Reading systemsetting");
			}
            // Processing is automatic only when the workstation value is 1 or 2, and the setting
            // is either 0 or 2. With 2, the customer type must also be 0.
            allowProcessDeliveryNote = (ws.getDelNotePrintAndProcessing() == 1 || 
                            ws.getDelNotePrintAndProcessing() == 2) && 
								(ssPROCESSSALESDN == 0 || (ssPROCESSSALESDN == 2 && workOrder.getCustomer().getCustomerType() == 0)); 
            //process the delivery note directly
            if (allowProcessDeliveryNote) {
                Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
                PackingNoteLine pnlIt = null;
                // Delivery history is written per packing note line before the note is stored,
                // with the product active flag taken as false when no product list entry is set.
                for(Iterator itPnl = pn.getAllPackingNoteLines().iterator(); itPnl.hasNext(); ) {
                    pnlIt = (PackingNoteLine)itPnl.next();
                    garmentService.createOrUpdateDeliveryHistory(deliveryDate, workOrder.getCustomer(), 
                            workOrder.getDistributionPoint().getDepartment(), workOrder.getDistributionPoint(), pnlIt,
                            pnlIt.getProductListPerCustomer(), (pnlIt.getProductListPerCustomer() != null) ? pnlIt.getProductListPerCustomer().isProductActive() : false, 
                            pnlIt.getOrigin());
                }
                pn.setStatus(status);
                long dnrID = pdDeliveryNoteRemark.getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(
                                    session.getCurrentBusinessUnit().getPlant().getID(), pn.getDeliveryDate());
                if (dnrID > 0) {
                    pn.setDeliveryNoteRemark(new DeliveryNoteRemark(dnrID));
                }
            }
            // The note and the sales history update are committed together in one transaction. The
            // listener learns of the note only after the commit.
            pdPackingNote.create(pn); 
            if (proxyPL != null ) {
                proxyPL.setMessage(res.getString("msgCreated_delivery_note") + " " + pn.getNoteNumber() + " " + res.getString("Customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + 
                res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point")+ " " + pn.getDistributionPoint().getDistributionPointNumber() + ".");
            }  
            if (proxyPL != null ) {
                proxyPL.incrementBar();
            }
            if (proxyPL != null ) {
                proxyPL.setMessage(res.getString("msgProcessPN"));
            }
            pdGarmentSalesHistory.updateGarmentSalesHistoryForPackingNote(pn.getAllPackingNoteLines());
            Transaction.commit();
            if (proxyPL != null) {
                proxyPL.addProcessedObject(pn);
            }
            notes.add(pn);
        }
        catch(Exception e) {
            // A failure is logged and rolled back but not rethrown: the caller gets an empty list
            // and, when a listener is given, an error message naming the work order number.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            Transaction.rollback();
            if (proxyPL != null ) {
                proxyPL.setErrorMessage("\t  " + res.getString("msgFailWO") + " " + workOrder.getWorkOrderNumber() + "; " + e.getMessage());
            }
        } finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
        }
        return notes;
    }


    private void createDVForShortage(ProxyCallbackProgressListenerWithLogger proxyPL, DeliveryVariations delVarForRQA,
            int qty, PackingNote pn, long workstationPlantDepartmentId) throws ServerArchipelException{
        // The shortage record starts as a full copy of delVarForRQA, so every field not reset
        // below carries over unchanged.
        DeliveryVariations dv2 = (DeliveryVariations) delVarForRQA.makeCopy();                                                                                         
        dv2.setOrigin(5);
        // a shortage with soil count subtype 7 keeps that subtype, any other gets 0
        if (delVarForRQA.getSoilCountSubType() == 7){
            dv2.setSoilCountSubType(7); 
        }else{
            dv2.setSoilCountSubType(0);
        }
        // The shortage is scheduled for the day after this packing note's delivery date.
        dv2.setDeliveryDate(ABSUtil.getDatePlusDays(pn.getDeliveryDate(),1));
        // Only the part not covered by qty remains a shortage, e.g. an amount of 10 with qty 4
        // gives 6; an amount equal to qty gives 0 and is still created.
        dv2.setAmount(delVarForRQA.getAmount()-qty);
        dv2.setCauseNote(pn); //link shortage with missing items
        dv2.setProcessed(false);
        dv2.setPackingNote(null);
        
        // A workstation department is used only when it is a real id and processing started from
        // scans and counts; otherwise the shortage stays with the packing note's department.
        if (workstationPlantDepartmentId > 0 && startedFromScansAndCounts){
            dv2.setPlantDepartment(new PlantDepartment(workstationPlantDepartmentId));
        }else{
            dv2.setPlantDepartment(pn.getPlantDepartment());
        }
        // Resetting the id makes create insert a new row rather than reuse the copied one.
        dv2.setID(0);
        try{
            pdDeliveryVariations.create(dv2,false);
        }catch(Exception e){
                // A duplicate on the unique index is merged into the existing row; any other
                // failure goes to the exception handler.
                if (!accumulateDeliveryVariation(dv2,e)){
                    ExceptionHandlerServer.handle(e);        
                }                        
        }
    }

    /**
     * Returns true when accumEx is a unique or primary key violation, whether or not a row was
     * found to merge into; false means the caller must handle the exception itself.
     */
    public boolean accumulateDeliveryVariation(DeliveryVariations accumDeliveryVariation, Exception accumEx) throws ServerArchipelException{
        if ((accumEx instanceof UniqueConstrainedException) || ((accumEx instanceof SQLException) &&(((SQLException)accumEx).getErrorCode()==ExceptionHandlerServer.DUP_VAL_ON_INDEX || ((SQLException)accumEx).getErrorCode()==ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))){
            // The lookup uses the same fields that make up the unique index, with -1 for each link
            // that is null and for the fixed -1 arguments.
            DeliveryVariations dv = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(accumDeliveryVariation.getDistributionPoint().getID(),
            accumDeliveryVariation.getProduct().getID(),accumDeliveryVariation.getSizeDefinition().getID(),
            accumDeliveryVariation.getFinishingMethod().getID(),-1,false,accumDeliveryVariation.getDeliveryDate(),
            accumDeliveryVariation.getOrigin(),accumDeliveryVariation.getCauseNote() != null ? accumDeliveryVariation.getCauseNote().getID() : -1,
                accumDeliveryVariation.isUpdateRentQty(),accumDeliveryVariation.getSoilCountSubType(),accumDeliveryVariation.getReference(),
                accumDeliveryVariation.getWebOrderLine() == null ? -1 : accumDeliveryVariation.getWebOrderLine().getID(),
                -1,accumDeliveryVariation.getReasonCode() != null ? accumDeliveryVariation.getReasonCode().getID() : -1,
                accumDeliveryVariation.getAdjustmentReason() != null ? accumDeliveryVariation.getAdjustmentReason().getID() : -1);

            // If the conflicting row cannot be found again, the original exception is passed to
            // the handler instead.
            if (dv != null){
                dv.setAmount(dv.getAmount()+accumDeliveryVariation.getAmount());
                pdDeliveryVariations.storeInfo(dv);
            }else ExceptionHandlerServer.handle(accumEx);
            return true;
        }else return false;
    }

    /**
     * Returns the id of the created phase-out delivery variation, or -1 when there is no
     * conversion, no destination product or the row already exists.
     */
    protected long checkPhaseOutProductAndCreateDV(DeliveryVariations deliveryVariation, Date deliveryDate) throws ServerArchipelException {
        long phaseOutProdID = pdProductConversionCPL.getPhaseOutConversionProduct(deliveryVariation.getProduct().getID(), 
                deliveryVariation.getSizeDefinition().getID(), deliveryVariation.getFinishingMethod().getID(), 
                deliveryVariation.getDistributionPoint().getID(), deliveryVariation.getDeliveryDate());
        if (phaseOutProdID > 0){
            ArrayList prodSizeFM = pdProductConversion.getPhaseOutDestinationProdSizeFM(deliveryVariation.getProduct().getID(), deliveryVariation.getSizeDefinition().getID(),
                deliveryVariation.getFinishingMethod().getID(), phaseOutProdID);            
            // The list is read as product, size and finishing method ids at positions 0, 1 and 2,
            // so a non-empty result is expected to hold all three.
            if (prodSizeFM.size()>0){
                DeliveryVariations dvPhaseOut = (DeliveryVariations)deliveryVariation.makeCopy();
                dvPhaseOut.setProduct(new Product(((Long)prodSizeFM.get(0)).longValue()));
                dvPhaseOut.setSizeDefinition(new SizeDefinition(((Long)prodSizeFM.get(1)).longValue()));
                dvPhaseOut.setFinishingMethod(new FinishingMethod(((Long)prodSizeFM.get(2)).longValue()));
                // The copy uses the given deliveryDate, not the date of the source variation that
                // was used for the conversion lookup.
                dvPhaseOut.setDeliveryDate(deliveryDate);
                try{
                    return pdDeliveryVariations.create(dvPhaseOut, false);
                }catch(UniqueConstrainedException ex){
                    return -1;
                }
            }
        }
        return -1;        
    }

    /**
     * A new note is skipped when the caller allows adding to an existing note, or for a cleanroom
     * batch with one note per batch turned off, and in both cases only if the distribution point
     * already has a note.
     */
    private boolean needToCreatePackingNote(boolean addToExistingNote, boolean existsPackingNoteForDistributionPoint, 
            long cleanroomBatchID, int crbDeliveryNotePerBatchSS){
        boolean needToCreatePackingNote = true;
        if (addToExistingNote && existsPackingNoteForDistributionPoint){
            needToCreatePackingNote=false;
        }
        if (cleanroomBatchID > 0  && 
                crbDeliveryNotePerBatchSS == 0 && 
                existsPackingNoteForDistributionPoint){
            needToCreatePackingNote=false;
        }
        return needToCreatePackingNote;
    }

    /**
     * Orders delivery scans by department number, distribution point number and id, delivery point
     * code and id, then product, size, finishing method and unique item, so scans for the same
     * point and article end up next to each other.
     */
    private static class MyDeliveryScanComparator implements java.util.Comparator, Serializable {
        public int compare (Object o1, Object o2) {
            DeliveryScan ds1 = (DeliveryScan)o1;
            DeliveryScan ds2 = (DeliveryScan)o2;
            long t1;
            long t2;
            int compValue=0;
            
            t1 = ds1.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();
            t2 = ds2.getDistributionPointLink().getDepartmentLink().getDepartmentNumber();            
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = ds1.getDistributionPointLink().getDistributionPointNumber();
            t2 = ds2.getDistributionPointLink().getDistributionPointNumber();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = ds1.getDistributionPointLink().getID();
            t2 = ds2.getDistributionPointLink().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            // Codes are compared through ABSUtil.compareStrings, so their ordering and any null
            // handling follow that method.
            String s1 = ds1.getDeliveryPointLink().getCode();
            String s2 = ds2.getDeliveryPointLink().getCode();
            compValue = ABSUtil.compareStrings(s1, s2);
            if (compValue != 0) return compValue;    
            
            t1 = ds1.getDeliveryPointLink().getID();
            t2 = ds2.getDeliveryPointLink().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;    
            
            t1 = ds1.getProductLink().getID();
            t2 = ds2.getProductLink().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = ds1.getSizeDefinitionLink().getID();
            t2 = ds2.getSizeDefinitionLink().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = ds1.getFinishingMethod().getID();
            t2 = ds2.getFinishingMethod().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;      
            
            t1 = ds1.getUniqueItemLink().getID();
            t2 = ds2.getUniqueItemLink().getID();
            compValue = compareNumbers(t1, t2);            
            return compValue;
        }
        
        /**
         * An explicit comparison avoids the overflow that subtracting two longs and casting to int
         * could cause.
         */
        private int compareNumbers(long n1, long n2){
            if (n1==n2) return 0;
            else return n1<n2 ? -1 : 1;
        }
    }

    /**
     * Orders work order lines by product id, then size id, then finishing method id.
     */
    private static class MyWorkOrderLineComparator implements java.util.Comparator, Serializable {
        public int compare (Object o1, Object o2) {
            WorkOrderLine wol1 = (WorkOrderLine)o1;
            WorkOrderLine wol2 = (WorkOrderLine)o2;
            long t1;
            long t2;
            int compValue=0;
            
            t1 = wol1.getProduct().getID();
            t2 = wol2.getProduct().getID();            
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;            
            
            t1 = wol1.getSizeDefinition().getID();
            t2 = wol2.getSizeDefinition().getID();
            compValue = compareNumbers(t1, t2);
            if (compValue != 0) return compValue;
            
            t1 = wol1.getFinishingMethod().getID();
            t2 = wol2.getFinishingMethod().getID();
            compValue = compareNumbers(t1, t2);                        
            return compValue;
        }
        
        private int compareNumbers(long n1, long n2){
            if (n1==n2) return 0;
            else return n1<n2 ? -1 : 1;
        }
    }

    public void processDeliveryNotePackingNoteOverview(long packingNoteID, Date deliveryDate, 
            long noOfContainers, long employeeID) throws ServerArchipelException {
        // The note is loaded first so that only delivery date, number of colli and employee change
        // when it is stored again.
        PackingNote pn = new PackingNote(packingNoteID);
        pdPackingNote.loadInfo(pn);        
        pn.setDeliveryDate(deliveryDate);
        pn.setNumberOfColli(noOfContainers);
        // An employeeID of zero or less keeps the employee already on the note.
        if (employeeID>0)
            pn.setEmployee(new Employee(employeeID));
       pdPackingNote.storeInfo(pn);
        
        // The plant is found through the note's process business unit before the note itself is
        // processed.
        long plantId = pdPlant.getPlantForBusinessUnit(pn.getProcessBU().getID());
        processDeliveryNote(packingNoteID,new Plant(plantId),false,false);                
    }

}
