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
    // -----------------------------------------
    private Session session = AppServer.getCurrentSession();
    private HelperService helperService;
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    private GarmentService garmentService;
    private ContractService contractService;

    private boolean fromBatchDeliveryNote;
    private String dialogCode;
    private boolean startedFromScansAndCounts;

    private IPDPackingNote pdPackingNote;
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
    private boolean addToExistingNote;
    private boolean usePointOfSale;
    private boolean hasInternalCalc;
    private boolean showAllInOutscanSortBatch;
    private String taxdefinition;
    private boolean angDatabase;

    /**
     * Origin code kept on the instance. It starts at 2.
     */
    int origin = 2;
    private boolean bDelayInCirc;
    private String reasonCodeForPackingNote;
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
     * When set to true, at least one exception has occured.
     **/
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
     * OutscanNoDelivery
     **/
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


}
