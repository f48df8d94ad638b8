package obvatia.bl.delivery;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.PostConstruct;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantService;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.sql.Time;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import java.util.Collections;
import java.util.List;
import obvatia.bl.Main;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.AmountPerDay;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.DeadlockException;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.UniqueConstrainedException;
import java.util.Map;
import java.text.MessageFormat;
import java.io.Serializable;
import java.util.Comparator;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.product.PlantProductSettings;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import obvatia.bl.product.PackContents;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.garment.Stay;
import java.util.Arrays;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.TreeMap;

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

    /**
     * getClass() makes subclasses log under their own name.
     */
    protected Logger logger = Logger.getLogger(this.getClass());
    ABSResourceBundle res;

    private static final String TAB = "\t";
    private static final String BLANK = " ";
    /**
     * Captured once when the instance is built. With prototype scope each lookup gets a new
     * instance, so every generator stays bound to the session that was current at its
     * construction, not at the time its methods run.
     */
    private Session session = AppServer.getCurrentSession();

    /**
     * Maintain a status for generation.
     */
    private Status genPackingNoteStatus;

    /**
     * Maintain a status for pre-packing note generation.
     */
    private Status prePackingNoteStatus;

    /**
     * Maintain a reference to DeliveryService.
     */
    private DeliveryService deliveryService;

    /**
     * Maintain a reference to HelperService.
     */
    private HelperService helperService;

    /**
     * Maintain a reference to BillingService.
     */
    private BillingService billingService;

    /**
     * Maintain a reference to pdCustomer.
     */
    private IPDCustomer pdCustomer;

    /**
     * Maintain a reference to pdDepartment.
     */
    private IPDDepartment pdDepartment;

    /**
     * Maintain a reference to pdDistributionPoint.
     */
    private IPDDistributionPoint pdDistributionPoint;

    /**
     * Maintain a reference to pdNonBusinessDay.
     */
    private IPDNonBusinessDay pdNonBusinessDay;

    /**
     * Maintain a reference to pdStandardDelivery.
     */
    private IPDStandardDelivery pdStandardDelivery;

    /**
     * Maintain a reference to pdStandardDeliveryLine.
     */
    private IPDStandardDeliveryLine pdStandardDeliveryLine;

    /**
     * Maintain a reference to pdProductListPerCustomer.
     */
    private IPDProductListPerCustomer pdProductListPerCustomer;

    /**
     * Maintain a reference to pdProductListPerDistributionPoint.
     */
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

    /**
     * Maintain a reference to pdDeliveryVariations.
     */
    private IPDDeliveryVariations pdDeliveryVariations;

    /**
     * Maintain a reference to pdPackingNote.
     */
    private IPDPackingNote pdPackingNote;

    /**
     * Maintain a reference to pdPackingNoteLine.
     */
    private IPDPackingNoteLine pdPackingNoteLine;

    /**
     * Maintain a reference to pdPlantDepartment.
     */
    private IPDPlantDepartment pdPlantDepartment;

    /**
     * Maintain a reference to pdRoute.
     */
    private IPDRoute pdRoute;

    /**
     * Maintain a reference to pdRouteStop.
     */
    private IPDRouteStop pdRouteStop;

    /**
     * Maintain a reference to pdStop.
     */
    private IPDStop pdStop;

    /**
     * Maintain a reference to pdRouteControl.
     */
    private IPDRouteControl pdRouteControl;

    /**
     * Maintain a reference to pdStockCountScheduleDist.
     */
    private IPDStockCountScheduleDist pdStockCountScheduleDist;

    /**
     * Maintain a reference to pdRentalQuantityAdjustment.
     */
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

    /**
     * Maintain a reference to pdProductConversion.
     */
    private IPDProductConversion pdProductConversion;

    /**
     * Maintain a reference to pdDeliveryPoint.
     */
    private IPDDeliveryPoint pdDeliveryPoint;

    /**
     * Maintain a reference to pdCustomerDeliveryScheme.
     */
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

    /**
     * Maintain a reference to pdProduct.
     */
    private IPDProduct pdProduct;

    /**
     * Maintain a reference to pdSizeDefinition.
     */
    private IPDSizeDefinition pdSizeDefinition;

    /**
     * Maintain a reference to pdFinishingMethod.
     */
    private IPDFinishingMethod pdFinishingMethod;

    /**
     * Maintain a reference to pdLanguage.
     */
    private IPDLanguage pdLanguage;

    /**
     * Maintain a reference to pdCustomerWashPrice.
     */
    private IPDCustomerWashPrice pdCustomerWashPrice;

    /**
     * Maintain a reference to pdPlantProductSettings.
     */
    private IPDPlantProductSettings pdPlantProductSettings;

    /**
     * Maintain a reference to pdTransportArticle.
     */
    private IPDTransportArticle pdTransportArticle;

    /**
     * Maintain a reference to pdBusinessUnit.
     */
    private IPDBusinessUnit pdBusinessUnit;

    /**
     * Maintain a reference to pdReasonCode.
     */
    private IPDReasonCode pdReasonCode;

    /**
     * Maintain a reference to pdPackContent.
     */
    private IPDPackContents pdPackContent;

    /**
     * Maintain a reference to pdBagTag.
     */
    private IPDBagTag pdBagTag;

    /**
     * Maintain a reference to pdStay.
     */
    private IPDStay pdStay;

    /**
     * Maintain a reference to pdStraightEvenReturn.
     */
    private IPDStraightEvenReturn pdStraightEvenReturn;

    /**
     * Maintain a reference to pdProductGroup.
     */
    private IPDProductGroup pdProductGroup;

    /**
     * Indicates if route control has to be created.
     */
    private boolean createRouteControl;

    /**
     * Indicates if settlement is active.
     */
    private boolean settlementActive;

    /**
     * Indicates if delivery variations split rental quantity adjustment setting
     * is active.
     */
    private boolean rentalqtyadjsplitup = false;

    /**
     * Indicates if delivery variations has to be created for bundle rounding.
     */
    private boolean delVarForBundleRounding;

    /**
     * Indicates of order based sorting module is present.
     */
    private boolean hasOrderBasedSortingModule;

    /**
     * Indicates of unique bundle module is present.
     */
    private boolean hasUniqueBundles;

    /**
     * Indicates of fill percentage module is present.
     */
    private boolean hasFillPercentage;

    /**
     * Indicates of load optimizer module is present.
     */
    private boolean hasLoadOptimiser;

    /**
     * Indicates of linen delivery stabilizer module is present.
     */
    private boolean hasLINENDELIVERYSTABILIZER;

    /**
     * Indicates if one packing note line has to be created for each delivery
     * scheme.
     */
    private boolean createPnlLinePerDelScheme;

    /**
     * Indicates of automatic replace difference module is present.
     */
    private boolean hasAutoReplDiff;

    /**
     * Indicates of route optimizer TCS module is present.
     */
    private boolean hasROUTEOPTTCS;

    /**
     * Indicates of delivery variations have to be created for rental quantity
     * adjustments.
     */
    private boolean createDelVarForRQA;

    /**
     * Indicates if duplicate CPL is allowed.
     */
    private boolean allowDuplicteCPL;

    /**
     * Indicates if delivery variations are allowed without rental quantity
     * adjustments.
     */
    private boolean isAllowDelvarWithoutRQA;

    /**
     * Indicates if packing note lines are allowed without rental quantity
     * adjustments.
     */
    private boolean isAllowDNLinesWithoutRQA;

    /**
     * Indicates if process is called from delivery variations form
     */
    private boolean isCalledFromDeliveryVarForm;

    /**
     * Indicates if packers module is present.
     */
    private boolean hasPackers;

    /**
     * Indicates if internal calculation module is present.
     */
    private boolean hasInternalcalc;

    /**
     * Indicates if ORS module is present.
     */
    private boolean hasORS;

    /**
     * Indicates if BM2 excess module is present.
     */
    private boolean hasBM2Excess;

    /**
     * Indicates if fixed delivery adjust circulation module is present.
     */
    private boolean hasFixedDeliveryAdjustCirc;

	// To indicate if the bag tags are asked to create for this process
	private boolean hasBagTags;

	// not assigned to any customer already)will be created
	private boolean hasExtraBags;

    /**
     * Indicates if related loan billing module is present.
     */
    private boolean hasRelatedLoanBilling;

    /**
     * Indicates if scrutiny module is present.
     */
    private boolean hasScrutinyModule;

    /**
     * Indicates if customer packing note module is present.
     */
    private boolean hasCustomerPackingNote;

    /**
     * Indicates if phaseInOutPlpc module is present.
     */
    private boolean hasPhaseInOutPlpcModule;

    /**
     * Indicates of customer is LLG.
     */
    private boolean isCustomerLLG;

    /**
     * Indicates of customer is ANG.
     */
    private boolean isCustomerANG;

    /**
     * Indicates of customer is SHL.
     */
    private boolean isCustomerSHL;

    /**
     * Indicates if pre packing notes have to be generated.
     */
    private boolean generatePrePackingNotes;

    /**
     * Indicates if route is obligated.
     */
    private boolean isRouteObligated;

    /**
     * Stores setting value of fill delivered amount.
     */
    private int fillDeliveredAmount;

    /**
     * Stores setting value of no delivery.
     */
    private int srcNoDelivery;

    /**
     * Stores setting value of force picking from stock.
     */
    private int settingForcePickingFromStock;

    /**
     * Stores setting value of always consider delivery stop CPL.
     */
    private int settingALWAYSCONSIDERDELSTOPCPL;

    /**
     * Stores setting value of delivery variation reason.
     */
    private int ssDeliveryVarReason;

    /**
     * Stores value of shortage / overdelivery.
     */
    private int shortageOverdelivery;

    /**
     * Stores setting value of product transport article.
     */
    private int settingProductTransportArticles;

    /**
     * Stores setting value of always deliver manual delivery variation.
     */
    private int settingAlwaysDeliverManualDV;

    /**
     * Stores setting value of bundle round method.
     */
    private int bundleRoundMethod;

    /**
     * Stores setting value of deliver soil abuse quantity.
     */
    private int deliverSoilAbuseQuantity;

    /**
     * Maintain a list of delivery variations to be updated.
     */
    private java.util.ArrayList<String> dvToBeUpdated;

    /**
     * Maintain reference to default plant department.
     */
    private PlantDepartment defPlantDepart;

    private HashMap<Long, DistributionPoint> hashDistribPoint = new HashMap<Long, DistributionPoint>();

    /**
     * Holds whether the last checked standard delivery line had a temporary stop.
     */
    private ABSUtil.MyBoolean hasSDLTemporaryStop = new ABSUtil.MyBoolean();

    /**
     * Runs once after Spring has built the bean and before it is used. Every flag and setting
     * below is read here only, so a setting changed later is not seen by this instance; obtain a
     * new prototype instance to pick it up.
     */
    @PostConstruct
    public void initialize() {
        // Forces DEBUG on this class's logger whatever the logging configuration says. The logger
        // is named from getClass(), so a subclass logs under its own name.
        logger.setLevel(Level.DEBUG);
        // A ServerArchipelException from any read in this block ends the block at that point.
        // Fields not yet reached keep their Java defaults (false or 0), and the handler below only
        // logs it. Other exception types are not caught here and leave initialize.
        try {
            // locale as per selected language of user
            res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
            // All plant settings come from the plant of the session's current business unit.
            // Module checks below use the plant code instead of the plant object.
            settlementActive = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
            int val = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
            // Only the values 2 and 4 turn route control creation on. Any other value, including 1
            // and 3, leaves it off.
            createRouteControl = val == 2 || val == 4;
            val = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DELIVERYVARIATIONSPLIT");
            // Only exactly 1 enables the split. Any other value, or a failed read before this
            // line, leaves it false.
            rentalqtyadjsplitup = val == 1;
            delVarForBundleRounding = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "DELVARFORBUNDLEROUNDING");
            settingForcePickingFromStock = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FORCEPICKINGFROMSTOCK");
            hasOrderBasedSortingModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "ORDERBASEDSORTING");
            hasUniqueBundles = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "UNIQUEBUNDLES");
            hasFillPercentage = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "FILLPERCENTAGE");
            hasLoadOptimiser = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "LOADOPTIMIZER");
            hasLINENDELIVERYSTABILIZER = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "LINENDELIVERYSTABILIZER");
            createPnlLinePerDelScheme = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CREATEPNLINEPERDELSCHEME");
            fillDeliveredAmount = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "FILLDELIVEREDAMOUNT");
            srcNoDelivery = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "SRCNODELIVERY");
            hasAutoReplDiff = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "AUTOREPLACEDIFFERENCE");
            hasROUTEOPTTCS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEOPTTCS");
            allowDuplicteCPL = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALLOWDUPLICATECPL");
            hasPackers = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "PACKERS");
            settingALWAYSCONSIDERDELSTOPCPL = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALWAYSCONSIDERDELSTOPCPL");
            hasInternalcalc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
            hasORS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "ORS");
            hasBM2Excess = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BM2EXCESS");
            hasFixedDeliveryAdjustCirc = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "FIXEDDELIVERYADJUSTCIRC");
            hasBagTags = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BAGTAGS");
            hasExtraBags = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EXTRABAGS");
            hasRelatedLoanBilling = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "RELATEDLOANBILLING");
            hasScrutinyModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "SCRUTINY");
            hasCustomerPackingNote = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERPACKINGNOTE");
            hasPhaseInOutPlpcModule = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "PHASEINOUTPLPC");

            // Kept in its own try so a failure to read the database code clears only the three
            // customer flags. The outer handler is not reached, and the module reads above are
            // already done.
            try {
                String customerCode = AppServer.getInstance().getDatabaseCode();
                // A null database code leaves all three customer flags at false. The codes are
                // compared ignoring case, so at most one flag can be true when the three codes
                // differ.
                if (customerCode != null) {
                    isCustomerLLG = CustomerCode.LLG.getCode().equalsIgnoreCase(customerCode);
                    isCustomerANG = CustomerCode.ANG.getCode().equalsIgnoreCase(customerCode);
                    isCustomerSHL = CustomerCode.SHL.getCode().equalsIgnoreCase(customerCode);
                }
            } catch (Exception ae) {
                // Catches any Exception, not only ServerArchipelException, and treats the customer
                // as none of the three.
                isCustomerLLG = false;
                isCustomerANG = false;
                isCustomerSHL = false;
            }
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing"));
        }

        // Each remaining setting is read in its own try, so one failing read does not skip the
        // ones after it. The default is set before the read and again in the handler, so a failed
        // read always leaves a known value. Here that value is false.
        isRouteObligated = false;
        try {
            // Caught broadly, so even an unexpected runtime error from the setting lookup leaves
            // route obligation off and only logs it.
            isRouteObligated = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "ROUTEOBLIGATED");
        } catch (Exception ex) {
            this.isRouteObligated = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        // get setting value of Always deliver manual delivery variations
        try {
            // No default is assigned before this read. On failure the field keeps the value it
            // already has, which is 0 on a freshly built instance.
            settingAlwaysDeliverManualDV = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ALWAYSDELIVERMANUALDV");
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        // Defaults to true, so delivery variations stay allowed without rental quantity
        // adjustments unless the setting is read and returns false.
        this.isAllowDelvarWithoutRQA = true;
        try {
            this.isAllowDelvarWithoutRQA = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "ALLOWDELVARWITHOUTRQA");
        } catch (Exception ex) {
            this.isAllowDelvarWithoutRQA = true;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        // Defaults to true like the flag above. Packing note lines stay allowed without rental
        // quantity adjustments unless the setting says otherwise.
        this.isAllowDNLinesWithoutRQA = true;
        try {
            this.isAllowDNLinesWithoutRQA = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "ALLOWDNLINESWITHOUTRQA");
        } catch (Exception ex) {
            this.isAllowDNLinesWithoutRQA = true;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        // 0 is the fallback reason setting whenever the lookup fails for any reason.
        this.ssDeliveryVarReason = 0;
        try {
            ssDeliveryVarReason = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DELIVERYVARREASONCODE");
        } catch (Exception ex) {
            this.ssDeliveryVarReason = 0;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            // Like the manual delivery variation setting, no default is set first. A failed read
            // leaves the field at 0.
            settingProductTransportArticles = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "PRODUCTTRANSPORTARTICLES");
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        // Only ServerArchipelException is caught here. Any other exception from this lookup leaves
        // initialize and skips the deliver soil abuse read below.
        this.bundleRoundMethod = 0;
        try {
            bundleRoundMethod = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BUNDLEROUNDMETHOD");
        } catch (ServerArchipelException e) {
            this.bundleRoundMethod = 0;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        // 0 is the fallback when the lookup throws a ServerArchipelException. Other exception
        // types propagate out of initialize.
        this.deliverSoilAbuseQuantity = 0;
        try {
            deliverSoilAbuseQuantity = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "DELIVERSOILABUSEQUANTITY");
        } catch (ServerArchipelException e) {
            this.deliverSoilAbuseQuantity = 0;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
    }

    /**
     * Key for de-duplicating route stops by route stop ID together with customer ID.
     */
    public static class UniqueRouteStop {
        private long ID;
        private long customerID;

        public UniqueRouteStop(long ID, long customerID) {
            this.ID = ID;
            this.customerID = customerID;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof UniqueRouteStop)) {
                return false;
            }

            UniqueRouteStop r = (UniqueRouteStop) obj;

            return (this.ID == r.ID && this.customerID == r.customerID);
        }

        @Override
        public int hashCode() {
            // Concatenating without a separator makes different pairs share a hash (1,23 and 12,3
            // both give "123"). This only costs collisions, because equals compares both fields.
            return ("" + ID + customerID).hashCode();
        }
    }

    /**
     * Generates packing notes for each route control in the list, one route stop at a time. An
     * empty or null list returns before the sequence lock is taken. Cancellation rolls back the
     * open transaction. A sequence failure ends the run without a message. Any other error is
     * reported and logged. The finally block always releases the lock, flushes dvToBeUpdated and
     * ends progress reporting.
     */
    public void generatePackingNotes(CallbackObject pl, long plantID, long businessUnitID, Date deliveryDate,
                                     ArrayList routeControls, String minPackingDepartmentCode, String maxPackingDepartmentCode,
                                     Date productionDate, Time packDeadlineDate, boolean skipDepartments, String dialogCode, int ssRestrictGeneratePN, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        BusinessUnit processBU = new BusinessUnit(businessUnitID);
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "GeneratePackingNotes", session);

        if (routeControls == null || routeControls.isEmpty()) {
            return;
        } else {
            dvToBeUpdated = new ArrayList<>();
        }

        try {
            // The delivery note sequence stays locked for the whole run. The finally block
            // releases it on every exit path.
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
            proxyPL.startProcess();
            writePNSelections(proxyPL, plantID, businessUnitID, deliveryDate, routeControls, minPackingDepartmentCode, maxPackingDepartmentCode, productionDate, packDeadlineDate, skipDepartments);
            processBU = pdBusinessUnit.getBusinessUnitCodeAndDesc(businessUnitID);
            genPackingNoteStatus = deliveryService.getStatus("PN", "10");
            if (generatePrePackingNotes) {
                prePackingNoteStatus = deliveryService.getStatus("PN", "60");
            }
            // Resets the per-customer record of bag tags created, which processExtraBagTags reads
            // after all routes are done.
            pdPackingNote.setBtCreatedPerCust(new Hashtable<>());
            Iterator it = routeControls.iterator();
            int noOfRouteStops = 0;
            // First pass: loads each route's active route stops and inactive stops, and counts the
            // stops so the progress bar gets its total. Routes whose invoices are already
            // generated (status 3), or that have scrutiny status 10 with the scrutiny module on,
            // are left unloaded. The second pass only warns for those routes.
            while (it.hasNext()) {
                RouteControl routeControl = (RouteControl) it.next();
                if (routeControl.getRoute() == null) {
                    pdRouteControl.loadInfo(routeControl);
                }
                pdRoute.loadInfo(routeControl.getRoute());
                if ((routeControl.getInvoicesGenStatus() != 3)) {
                    if (!hasScrutinyModule || (hasScrutinyModule && routeControl.getScrutinyStatus() != 10)) {
                        routeControl.getRoute().setAllRouteStops(pdRouteStop.getRouteStopsAtCustomersToDeliver(routeControl, (routeControl.getRoute().getPutUpReportPerCustomer() == 1)));
                        if (routeControl.getRoute().getAllRouteStops() != null) {
                            noOfRouteStops += routeControl.getRoute().getAllRouteStops().size();
                        }
                        routeControl.getRoute().setAllInactiveStops(pdStop.getInactiveStopsForInactiveCustomers(routeControl, (routeControl.getRoute().getPutUpReportPerCustomer() == 1)));
                    }
                }
            }

            proxyPL.setNoOfUnitsBar(noOfRouteStops);

            it = routeControls.iterator();
            while (it.hasNext()) {
                RouteControl routeControl = (RouteControl) it.next();
                proxyPL.setMessage(res.getString("Process_Route_Control") + " " + routeControl.getRoute().getRouteNumber());
                Date pnProductionDate = productionDate;
                Date pnProductionDateCalc = productionDate;
                int packDay = -1;
                if(productionDate == null) {
                    // loadInfo may replace the route object, so the route with its already loaded
                    // stops is kept and put back afterwards.
                    Route r = routeControl.getRoute();
                    pdRouteControl.loadInfo(routeControl);
                    routeControl.setRoute(r);
                    pnProductionDate = routeControl.getDrivingDate();
                    packDay = routeControl.getPackingDay() != null ? (int) routeControl.getPackingDay().getID() : -1;
                    // Shift the production date to the packing day before the driving date,
                    // falling back to the driving date when that day is already past
                    if (packDay > 0) {
                        int drivingDay = ABSUtil.getABSDayOfWeek(pnProductionDate);
                        // Moves back to the packing day of the same week. For example, packDay 2
                        // with drivingDay 4 adds -2 days.
                        if (packDay < drivingDay) {
                            pnProductionDate = ABSUtil.getDatePlusDays(pnProductionDate, packDay - drivingDay);
                        } else if (packDay > drivingDay) {
                            pnProductionDate = ABSUtil.getDatePlusDays(pnProductionDate, packDay - drivingDay - 7);
                        }

                        // A production date already in the past falls back to the driving date.
                        // For example, a Tuesday pack day for a Wednesday drive gives the Tuesday
                        // before, but if that Tuesday has gone by, the date stays on Wednesday.
                        if (ABSUtil.compareSQLDates(new java.util.Date(System.currentTimeMillis()), pnProductionDate) > 0) {
                            pnProductionDate = routeControl.getDrivingDate();
                        }
                    }
                    pnProductionDateCalc = pnProductionDate;
                }

                if (routeControl.getInvoicesGenStatus() == 3) {
                    proxyPL.setWarningMessage("\t" + res.getString("Invoices_are_already"));
                } else if (hasScrutinyModule && routeControl.getScrutinyStatus() == 10) {
                    proxyPL.setWarningMessage("\t" + res.getString("ScrutinyStatus_not_started"));
                } else if (routeControl.getRoute().getAllRouteStops() == null || routeControl.getRoute().getAllRouteStops().isEmpty()) {
                    proxyPL.setWarningMessage("\t" + res.getString("No_data_found_"));
                } else {
                    Iterator itInactiveStops = routeControl.getRoute().getAllInactiveStops().iterator();
                    while (itInactiveStops.hasNext()) {
                        Stop stop = (Stop) itInactiveStops.next();
                        // Each inactive stop commits on its own. A failure there is logged and the
                        // loop moves on. Cancellation and sequence failures still abort the whole
                        // run.
                        try {
                            if (stop.getID() > 0) {
                                pdStraightEvenReturn.updateRecordsForStopPerPlantDepartment(stop.getCustomer().getID(), routeControl.getDrivingDate(), stop.getID(),
                                        stop.getRouteStop() != null ? stop.getRouteStop().getDeliveryPoint() : null, routeControl.getPlant().getID(), minPackingDepartmentCode, maxPackingDepartmentCode);
                                Transaction.commit();
                            }
                        } catch (ProcessCancelledException pce) {
                            throw pce;
                        } catch (SeqNextValFailure snvfe) {
                            throw snvfe;
                        } catch (Exception ex) {
                            proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
                            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
                        }
                        proxyPL.incrementBar();
                    }

                    // A route can list the same route stop and customer pair more than once. Each
                    // pair is processed only once, so the progress bar can end short of
                    // noOfRouteStops.
                    Set<UniqueRouteStop> alreadyProcessedRouteStopSet = new HashSet<>();
                    Iterator itInner = routeControl.getRoute().getAllRouteStops().iterator();
                    while (itInner.hasNext()) {
                        RouteStop rs = (RouteStop) itInner.next();
                        UniqueRouteStop urs = new UniqueRouteStop(rs.getID(), rs.getCustomer().getID());
                        if (alreadyProcessedRouteStopSet.contains(urs)) {
                            continue;
                        } else {
                            alreadyProcessedRouteStopSet.add(urs);
                        }
                        proxyPL.setMessage(res.getString("Route_Stop") + " " + String.valueOf(rs.getStopNumber()) + " " + res.getString("Customer") + " " + Long.toString(rs.getCustomer().getNumber()));
                        // Resets to the route-level date, because a previous moved-in stop may
                        // have overwritten pnProductionDate.
                        pnProductionDate = pnProductionDateCalc;
                        try {
                            Stop stop;
                            // A route stop without a stop record (ID not above 0) gets a new
                            // status-0 stop created through setStopFields.
                            stop = new Stop(rs.getStopID());
                            if (stop.getID() > 0) {
                                pdStop.loadInfo(stop);
                                pdRouteControl.loadInfo(stop.getRouteControl());
                            } else {
                                setStopFields(routeControl, rs, stop);
                            }
                            // Straight/even-return records are refreshed only for stops that will
                            // get a packing note. Statuses 1, 2 and 4, service-only stops, and
                            // stops whose scrutiny status is not 10 or 30 are skipped; these are
                            // the same cases that only produce warnings below.
                            if (stop.getStatus() != 1 && stop.getStatus() != 4 && stop.getStatus() != 2 && stop.getServices() != 1 && (!hasScrutinyModule || (stop.getScrutinyStatus() == 10 || stop.getScrutinyStatus() == 30))) {
                                pdStraightEvenReturn.updateRecordsForStopPerPlantDepartment(stop.getCustomer().getID(), routeControl.getDrivingDate(), stop.getID(),
                                        stop.getDeliveryPoint() != null ? stop.getDeliveryPoint() : null, routeControl.getPlant().getID(), minPackingDepartmentCode, maxPackingDepartmentCode);
                                Transaction.commit();
                            }
                            // A moved-in stop (status 3) with a source stop takes its production
                            // date from the source route control's driving and packing day, using
                            // the same shift as for the route. This applies only when no explicit
                            // production date was passed.
                            if (productionDate == null && stop.getStatus() == 3 && stop.getMoveOutStop() != null) {
                                pdRouteControl.loadInfo(stop.getMoveOutStop().getRouteControl());
                                pnProductionDate = stop.getMoveOutStop().getRouteControl().getDrivingDate();
                                packDay = stop.getMoveOutStop().getRouteControl().getPackingDay() != null ? (int) stop.getMoveOutStop().getRouteControl().getPackingDay().getID() : -1;
                                if (packDay > 0) {
                                    int drivingDay = ABSUtil.getABSDayOfWeek(pnProductionDate);
                                    if (packDay < drivingDay) {
                                        pnProductionDate = ABSUtil.getDatePlusDays(pnProductionDate, packDay - drivingDay);
                                    } else if (packDay > drivingDay) {
                                        pnProductionDate = ABSUtil.getDatePlusDays(pnProductionDate, packDay - drivingDay - 7);
                                    }

                                    if (ABSUtil.compareSQLDates(new java.util.Date(System.currentTimeMillis()), pnProductionDate) > 0) {
                                        pnProductionDate = stop.getMoveOutStop().getRouteControl().getDrivingDate();
                                    }
                                }
                            }
                            if (stop.getStatus() == 1) {
                                proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_2"));
                            } else if (stop.getStatus() == 4) {
                                proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_3"));
                            } else if (stop.getStatus() == 2) {
                                try {
                                    pdStop.loadInfo(stop.getMoveToStop());
                                    pdRouteStop.loadInfo(stop.getMoveToStop().getRouteStop());
                                    pdRoute.loadInfo(stop.getMoveToStop().getRouteStop().getRoute());
                                    Date rcDrivingDate = loadDrivingDateForMoveStopRouteControl(stop.getMoveToStop().getRouteControl().getID());
                                    proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_4") + " " + stop.getMoveToStop().getRouteStop().getRoute().getRouteNumber() + " " +
                                            stop.getMoveToStop().getRouteStop().getRoute().getDescription() + " " + res.getString("Generate_Packing_5") + " " + ABSUtil.getDefaultDateFormat().format(rcDrivingDate));
                                } catch (Exception sqe) {
                                    proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_7"));
                                }
                            } else if (stop.getServices() == 1) {
                                proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_Services_1"));
                            } else if (hasScrutinyModule && (stop.getScrutinyStatus() != 10 && stop.getScrutinyStatus() != 30)) {
                                if (stop.getCustomer() != null && stop.getCustomer().getNumber() <= 0) {
                                    pdCustomer.loadCustomerShortInfo(stop.getCustomer());
                                }
                                logScrutinyStatus(proxyPL, stop);
                            } else {
                                if (stop.getStatus() == 3) {
                                    // Looks up the stop this one was moved out of. If there is
                                    // none, the stop only gets a warning and no packing note.
                                    stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
                                    if (stop.getMoveOutStop() == null) {
                                        pdCustomer.loadCustomerShortInfo(stop.getCustomer());
                                        proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_6") + " " + stop.getStopNumber() + " " + stop.getCustomer().getName());
                                    } else {
                                        Date rcDrivingDate = loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                        stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
                                        pdCustomer.loadInfo(rs.getCustomer());
                                        pdLanguage.loadInfo(rs.getCustomer().getLanguage());
                                        // For a moved-in stop, the delivery date is the source
                                        // route control's driving date, while the route's own
                                        // driving date is still passed separately.
                                        processCustomer(proxyPL, rs.getCustomer(), routeControl, routeControl.getRoute(),
                                                rs, stop, processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), routeControl.getPackingDeadline(), pnProductionDate, false, skipDepartments, false, minPackingDepartmentCode, maxPackingDepartmentCode,
                                                -1, -1, -1, -1, true, routeControl.getDrivingDate(), false, ssRestrictGeneratePN, fromExchangeCart, isSplitByReference);
                                    }
                                } else {
                                    pdCustomer.loadInfo(rs.getCustomer());
                                    pdLanguage.loadInfo(rs.getCustomer().getLanguage());
                                    processCustomer(proxyPL, rs.getCustomer(), routeControl, routeControl.getRoute(), rs, stop, processBU, routeControl.getDrivingDate(),
                                            routeControl.getPackingDeadline(), pnProductionDate, false, skipDepartments, false, minPackingDepartmentCode,
                                            maxPackingDepartmentCode, -1, -1, -1, -1, true, routeControl.getDrivingDate(),
                                            false, ssRestrictGeneratePN, fromExchangeCart, isSplitByReference);
                                }
                            }
                            // Runs after every stop, including the ones that only produced
                            // warnings. The stop-type-4 stops created here are removed again when
                            // no packing note resulted.
                            checkAndDeleteStopIfNoPN(stop);
                        } catch (ProcessCancelledException pce) {
                            throw pce;
                        } catch (SeqNextValFailure snvfe) {
                            throw snvfe;
                        } catch (Exception ex) {
                            proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
                            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
                        }
                        proxyPL.incrementBar();
                    }
                    // The route's packing status is updated only after all of its stops are
                    // processed, including those that failed.
                    pdRouteControl.updateRouteControlPackingStatus(routeControl);
                    Transaction.commit();
                }
            }
            // Extra bag tags need both options on, and they are processed once for all customers
            // collected during the run.
            if (hasBagTags && hasExtraBags) {
                processExtraBagTags(processBU, pdPackingNote.getBtCreatedPerCust());
            }
        } catch (ProcessCancelledException pce) {
            Transaction.rollback();
        } catch (SeqNextValFailure snvfe) {
        } catch (Exception ex) {
            proxyPL.setErrorMessage(res.getString("Error_") + " " + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
        } finally {
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
            updateProcessedDVNotOnPN(dvToBeUpdated);
            proxyPL.endProcess(session);
        }
    }

    /**
     * Reads the driving date of a route control directly by its ID.
     */
    private Date loadDrivingDateForMoveStopRouteControl(long routeControlID) throws ServerArchipelException {
        return HelperService.getObjectByCode("ROUTECONTROL", "DRIVINGDATE", 1, new String[]{"ROUTECONTROL_ID"}, new Object[]{routeControlID}, Date.class);
    }

    /**
     * Warns about a stop blocked by scrutiny status. Statuses other than 11, 20 and 21 add no
     * status text to the message.
     */
    private void logScrutinyStatus(ProxyCallbackProgressListener proxyPL, Stop stop) {
        String stopScrutStatus = "";
        switch (stop.getScrutinyStatus()) {
            case 11:
                stopScrutStatus = "Not Checked";
                break;
            case 20:
                stopScrutStatus = "Not Approved (Soil receiving). ";
                break;
            case 21:
                stopScrutStatus = "Not Approved (Delivery variation).";
                break;
        }
        proxyPL.setWarningMessage("\t\t" + res.getString("Stop") + " " + stop.getStopNumber() + " " + res.getString(" proxyPL_Message59")
                + " " + stop.getCustomer().getNumber() + " " + res.getString("Generate_Packing_Scrutiny_2") + stopScrutStatus);
    }

    /**
     * Fills a new stop from the route stop: status 0, marked as having contact. The stop is
     * created immediately so it has an ID before any further processing.
     */
    private void setStopFields(RouteControl routeControl, RouteStop rs, Stop stop) throws ServerArchipelException {
        stop.setRouteControl(routeControl);
        stop.setRouteStop(rs);
        stop.setCustomer(rs.getCustomer());
        stop.setStatus(0);
        stop.setStopNumber(rs.getStopNumber());
        stop.setHasContact(true);
        stop.setID(pdStop.create(stop));
    }

    /**
     * Deletes a contact stop on a route stop of type 4 when no packing notes exist for its
     * customer, route and driving date. Errors are only logged so that the caller's loop keeps
     * going.
     */
    private void checkAndDeleteStopIfNoPN(Stop stop) {
        try {
            if (stop != null && stop.isHasContact() && stop.getRouteStop() != null && stop.getRouteStop().getStopType() == 4 && stop.getRouteStop().getCustomer() != null && stop.getRouteControl() != null && stop.getRouteControl().getRoute() != null
                    && !pdPackingNote.arePackingNotesForCustomerRouteDate(stop.getRouteStop().getCustomer() != null ? stop.getRouteStop().getCustomer().getID() : -1, stop.getRouteControl().getRoute().getID(), stop.getRouteControl().getDrivingDate(), true)) {
                pdStop.remove(stop.getID());
                Transaction.commit();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Delegates with deliveriesType 1 and no dialog code, reference or remarks.
     */
    public ArrayList<PackingNote> generatePackingNotes(CallbackObject pl, long businessUnitID,
                                                          ArrayList<DistributionPoint> distributionPoints, Date deliveryDate,
                                                          Date productionDate, Time packDeadlineDate, boolean isCalledFromDeliveryVarForm,
                                                          boolean isCalledFromPDA, int ssRestrictGeneratePN, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        return generatePackingNotes(pl, businessUnitID, distributionPoints, deliveryDate, productionDate, packDeadlineDate, isCalledFromDeliveryVarForm, null, isCalledFromPDA, 1, null, ssRestrictGeneratePN, null, null, fromExchangeCart, isSplitByReference);
    }

    public ArrayList<PackingNote> generatePackingNotes(CallbackObject pl, long businessUnitID,
                                                          ArrayList<DistributionPoint> distributionPoints, Date deliveryDate,
                                                          Date productionDate, Time packDeadlineDate, boolean isCalledFromDeliveryVarForm,
                                                          String dialogCode, boolean isCalledFromPDA, int deliveriesType, String reference, int ssRestrictGeneratePN, String pnRemark, String dnRemark, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        // Delegates with generatePackingNotesForRouteInProgress set to 0.
        return generatePackingNotes(pl, businessUnitID, distributionPoints, deliveryDate, productionDate,
                packDeadlineDate, isCalledFromDeliveryVarForm, dialogCode, isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, 0, pnRemark, dnRemark, fromExchangeCart, isSplitByReference);
    }

    public ArrayList<PackingNote> generatePackingNotes(CallbackObject pl, long businessUnitID,
                                                      ArrayList<DistributionPoint> distributionPoints, Date deliveryDate,
                                                      Date productionDate, Time packDeadlineDate, boolean isCalledFromDeliveryVarForm,
                                                      String dialogCode, boolean isCalledFromPDA, int deliveriesType, String reference, int ssRestrictGeneratePN, int generatePackingNotesForRouteInProgress, String pnRemark, String dnRemark, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        // Delegates with "" and "ZZZZZZZZZZ" as the packing department code bounds.
        return generatePackingNotes(pl, businessUnitID, distributionPoints, deliveryDate, productionDate, packDeadlineDate, isCalledFromDeliveryVarForm, dialogCode,
                isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, generatePackingNotesForRouteInProgress,
                pnRemark, dnRemark, "", "ZZZZZZZZZZ", fromExchangeCart, isSplitByReference);
    }


    /**
     * Pairs a date with its close status. When the customer's standard quantity definition is 2,
     * the last entry in the helper date list becomes the packing note's end date for use.
     */
    public static class HelperDay {
        public Date date;
        public int closeStatus;
        HelperDay(Date date, int closeStatus){
            this.date = date;
            this.closeStatus = closeStatus;
        }
    }

    /**
     * Builds packing notes for each distribution point on the delivery date under the business
     * unit's delivery note sequence lock. It returns the collected notes, or null on a null list,
     * on cancellation or on an unexpected error.
     */
    public ArrayList<PackingNote> generatePackingNotes(CallbackObject pl, long businessUnitID, ArrayList<DistributionPoint> distributionPoints, Date deliveryDate, Date productionDate, Time packDeadlineDate,
            boolean isCalledFromDeliveryVarForm, String dialogCode, boolean isCalledFromPDA, int deliveriesType, String reference,
            int ssRestrictGeneratePN, int generatePackingNotesForRouteInProgress, String pnRemark, String dnRemark,
            String minPackingDepartmentCode, String maxPackingDepartmentCode, boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        // A null list returns before the sequence lock is taken, so nothing needs releasing.
        if (distributionPoints == null) {
            return null;
        }
        this.isCalledFromDeliveryVarForm = isCalledFromDeliveryVarForm;
        dvToBeUpdated = new ArrayList();
        BusinessUnit processBU = new BusinessUnit(businessUnitID);

        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "GeneratePackingNotes", session, true);
        }
        ArrayList<PackingNote> arrayPackNotes = new ArrayList<PackingNote>();
        // Starts a fresh per-customer map of created bag tags for this run; the extra bag tag step
        // after the loop reads the same map back.
        pdPackingNote.setBtCreatedPerCust(new Hashtable<Long, ArrayList<BagTag>>());

        try {
            try {
                // Taken before any packing note is built so that delivery note numbers for the
                // current business unit are drawn by one generator at a time; the matching unlock
                // is in the finally block.
                PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
                if (proxyPL != null) {
                    proxyPL.startProcess();
                }

                genPackingNoteStatus = deliveryService.getStatus("PN", "10");
                // The pre packing note status is only loaded when pre packing notes are generated;
                // otherwise it keeps its earlier value.
                if (generatePrePackingNotes) {
                    prePackingNoteStatus = deliveryService.getStatus("PN", "60");
                }

                // With an empty list and a listener the run ends with a warning. Without a
                // listener the empty loop returns an empty list.
                if (distributionPoints.isEmpty() && proxyPL != null) { // No distribution points found
                    proxyPL.setWarningMessage(res.getString("No_departements/distributionPoints_active"));
                    return null;
                }

                ArrayList<HelperDay> helperDates = new ArrayList<HelperDay>();
                boolean firstDeliveryOfWeek = true;
                boolean lastDeliveryOfWeek = true;
                if (proxyPL != null) {
                    proxyPL.setNoOfUnitsBar(distributionPoints.size());
                }
                if (generatePrePackingNotes) {
                    pl.setMessage(res.getString("GeneratePrePackingNotes"));
                }

                boolean daysPriorToDeltoGenPacN = getDaysPriorToDeltoGenPacN();
                defPlantDepart = pdPlantDepartment.getDefaultPlantDepartment(session.getCurrentBusinessUnit().getPlant().getID());
                for (DistributionPoint dPoint : distributionPoints) {
                    pdDistributionPoint.loadInfo(dPoint);

                    // if the packing note is generated from the open DV or adhoc form
                    if (isCalledFromDeliveryVarForm) {
                        String txtRemarkOnPN = dPoint.getRemarkOnPackingNote();
                        Date dateRemarkPN = dPoint.getPackRemarkEndDate();
                        String txtRemarkOnDN = dPoint.getRemarkOnDeliveryNote();
                        Date dateRemarkDN = dPoint.getDeliverRemarkEndDate();
                        dPoint.setRemarkOnPackingNote(txtRemarkOnPN);
                        dPoint.setPackRemarkEndDate(dateRemarkPN);
                        dPoint.setRemarkOnDeliveryNote(txtRemarkOnDN);
                        dPoint.setDeliverRemarkEndDate(dateRemarkDN);
                    }

                    pdDepartment.loadInfo(dPoint.getDepartment());
                    pdCustomer.loadInfo(dPoint.getDepartment().getCustomer());
                    pdLanguage.loadInfo(dPoint.getDepartment().getCustomer().getLanguage());

                    if (proxyPL != null) {
                        proxyPL.setMessage(res.getString("Processing_Customer") + " " + dPoint.getDepartment().getCustomer().getNumber());
                    }
                    PackingNote bulkPackingNote = null;

                    // Bulk delivery customers are reported and skipped here unless the department
                    // is excluded from bulk delivery. This only happens when a progress listener
                    // is present.
                    if (dPoint.getDepartment().getCustomer().isBulkDelivery() && !dPoint.getDepartment().isExcludeFromBulkDelivery() && proxyPL != null) {
                        proxyPL.setErrorMessage("	" + res.getString("msgBulkDelivery"));
                        continue;
                    }

                    StandardDelivery stdDelivery = pdStandardDelivery.getDeliveryStandard(dPoint.getID(), (byte) 1, true);
                    // A distribution point is skipped without any message when it has no standard
                    // delivery of type 1. It is also skipped when the days-prior setting is on and
                    // its packing notes are not yet due for this delivery date.
                    if (stdDelivery == null || (daysPriorToDeltoGenPacN && isStandardDeliveryDaysPriorDelayed(proxyPL, deliveryDate, stdDelivery))) {
                        // No standard delivery, or its packing notes are not to be generated for this date yet
                        continue;
                    }
                    stdDelivery.setDistributionPoint(dPoint);

                    boolean depOK = true;
                    if (!depOK && proxyPL != null) {
                        proxyPL.setMessage("	" + res.getString("Processing_Department") + " " + stdDelivery.getDistributionPoint().getDepartment().getNumber() + ": Not delivered");
                        continue;
                    }

                    NonBusinessDay nbd = pdNonBusinessDay.getDepartmentNonBusinessDay(stdDelivery.getDistributionPoint().getDepartment(), deliveryDate);
                    // The department's non-business day for the delivery date decides whether it
                    // is delivered. When it is not, the close status of nbd selects the message
                    // shown below: 1 is closed, 2 is closed for delivery, and any other value
                    // means closed including rent stop.
                    depOK = checkNonBusinessDays(stdDelivery, nbd);

                    if (depOK) {
                        // standard quantities defined by delivery date: build the helper dates
                        if (dPoint.getDepartment().getCustomer().getStandardQtyDefinition() == 2) {
                            helperDates = buildHelperDatesPerDepartment(deliveryDate, stdDelivery.getDistributionPoint().getDepartment(), nbd, pdNonBusinessDay);
                        }
                        firstDeliveryOfWeek = isFirstDeliveryOfWeek(deliveryDate, stdDelivery.getDistributionPoint().getDepartment());
                        lastDeliveryOfWeek = isLastDeliveryOfWeek(deliveryDate, stdDelivery.getDistributionPoint().getDepartment());

                        long customerID = dPoint.getDepartment().getCustomer().getID();
                        long deliveryPointID = dPoint.getDeliveryPoint().getID();
                        RouteStop routeStop = null;
                        // Day, week and year use the week-based year, so a date in early January
                        // can belong to the last week of the previous year.
                        int day = ABSUtil.getABSDayOfWeek(deliveryDate);
                        int week = ABSUtil.getWeekNumber(deliveryDate);
                        int year = ABSUtil.getYearNumberOfWeek(deliveryDate);

                        ArrayList<DeliveryScheme> delSchemes = pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, day, true);

                        // Takes the first delivery scheme whose frequency and week offset make
                        // this week a delivery week and that yields a route stop. The customer's
                        // own delivery point is tried first, then the default delivery point -2.
                        if ((delSchemes != null) && (delSchemes.size() > 0)) {
                            Iterator iterator = delSchemes.iterator();
                            while (iterator.hasNext()) {
                                DeliveryScheme ds = (DeliveryScheme) iterator.next();
                                if (DeliverySchemeProcedures.isWeekDeliveryWeek(year, week, ds.getFrequency(), ds.getOffsetWeek()) == true) {
                                    routeStop = pdRouteStop.getRouteStopForCustomerForDate(customerID, deliveryDate, deliveryPointID, processBU.getID());
                                    if (routeStop == null) {
                                        routeStop = pdRouteStop.getRouteStopForCustomerForDate(customerID, deliveryDate, -2/*defaultdeliveryPointID*/, processBU.getID());
                                    }
                                    if (routeStop != null) {
                                        break;
                                    }
                                }
                            }
                        }
                        Route route = (routeStop == null) ? null : routeStop.getRoute();
                        RouteControl routeControl = null;
                        if (route != null) {
                            routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
                        }
                        // A missing route control for the route and date is only created when
                        // createRouteControl is set; otherwise the code falls back to looking up a
                        // stop directly.
                        if ((route != null) && (routeControl == null) && createRouteControl) {
                            routeControl = createNewRouteControl(route, deliveryDate);
                        }
                        Stop stop = null;
                        if (routeControl != null) {
                            stop = billingService.getStopForRouteControlAndCustomer(dPoint.getDepartment().getCustomer(), routeControl, routeStop, routeControl.getDrivingDate());
                        } else {
                            stop = pdStop.getStopForCustomerForDate(dPoint.getDepartment().getCustomer().getID(), deliveryDate, false, dPoint.getDeliveryPoint().getID(), processBU.getID());
                            // The missing route is only reported when routes are obligated;
                            // processing of the distribution point still continues without a stop.
                            if ((stop == null) && isRouteObligated && (proxyPL != null)) {
                                String deliveryPointCode = (String) HelperService.getObjectByCode("DELIVERYPOINT", "CODE", 1, new String[]{"DELIVERYPOINT_ID"}, new Object[]{dPoint.getDeliveryPoint().getID()});
                                proxyPL.setErrorMessage(res.getString("msgErrRouteDelPointDate1") + " " + deliveryPointCode + " " + res.getString("msgErrRouteDelPointDate2"));
                            }
                            // A stop found without a route control supplies the route control and
                            // route. The route stop is cleared because the stop, not the scheme,
                            // now defines the route.
                            if (stop != null) {
                                pdRouteControl.loadInfo(stop.getRouteControl());

                                pdRoute.loadInfo(stop.getRouteControl().getRoute());
                                routeControl = stop.getRouteControl();
                                route = routeControl.getRoute();
                                routeStop = null;
                            }
                        }

                        // Every stop moved into this customer on the delivery date gets its own
                        // packing notes below. The stop already handled as the main stop is
                        // removed so it is not processed twice.
                        ArrayList<Stop> movedInStops = pdStop.getAllMoveInStops(dPoint.getDepartment().getCustomer().getID(), deliveryDate);
                        if ((movedInStops != null) && (stop != null) && (movedInStops.contains(stop))) {
                            movedInStops.remove(stop);
                        }
                        // check whether a route of the customer is already in progress
                        if (generatePackingNotesForRouteInProgress != 0) {
                            boolean continueWithNextDept = false;
                            ArrayList arCustomers = new ArrayList();
                            arCustomers.add(customerID);
                            ArrayList routeControls = null;
                            try {
                                routeControls = pdPackingNote.getRouteControlForSelectedDeliveryDate(deliveryDate, arCustomers);
                            } catch (Exception e) {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                                routeControls = null;
                            }
                            if (routeControls != null && routeControls.size() > 0) {
                                Iterator itRouteControls = routeControls.iterator();
                                while (itRouteControls.hasNext()) {
                                    RouteControl rc = (RouteControl) itRouteControls.next();
                                    if (rc == null) {
                                        continue;
                                    }
                                    if (rc.getPocketPCStatus() == 2 || rc.getSoilcountstatus() == 3) {
                                        proxyPL.setErrorMessage(res.getString("No_packing_note_for_cust") + " " + dPoint.getDepartment().getCustomer().getNumber() + res.getString("department") + " " + dPoint.getDepartment().getNumber()
                                                + res.getString("cons_point") + " " + dPoint.getDistributionPointNumber() + " " + res.getString("can_be_generated") + " " + route.getRouteNumber());
                                        continueWithNextDept = true;
                                        break;
                                    } else if (rc.getPocketPCStatus() == 1 || rc.getPocketPCStatus() == 3 || rc.getPackingstatus() != 1 || rc.getSoilcountstatus() == 2) {
                                        if (generatePackingNotesForRouteInProgress == 2) {
                                            proxyPL.setWarningMessage(res.getString("Route") + " " + (route != null ? route.getRouteNumber() : "") + " " + res.getString("is_in_progress") + " " + res.getString("Packing_notes_for_cust") + " " + (dPoint.getDepartment().getCustomer() != null ? dPoint.getDepartment().getCustomer().getNumber() : "")
                                                    + res.getString("department") + " " + dPoint.getDepartment().getNumber() + res.getString("cons_point") + " " + dPoint.getDistributionPointNumber() + " " + res.getString("will_be_created"));
                                        } else if (generatePackingNotesForRouteInProgress == 1) {
                                            proxyPL.setWarningMessage(res.getString("Route") + " " + route.getRouteNumber() + " " + res.getString("is_in_progress") + " " + res.getString("Packing_notes_for_cust") + " " + dPoint.getDepartment().getCustomer().getNumber() + res.getString("department") + " " + dPoint.getDepartment().getNumber()
                                                    + res.getString("cons_point") + " " + dPoint.getDistributionPointNumber() + " " + res.getString("will_not_be_created"));
                                            continueWithNextDept = true;
                                        }
                                    }
                                }
                                if (continueWithNextDept) {
                                    continue;
                                }
                            }
                        }

                        try {
                            // Status 0 or no stop at all goes to the normal path below. Statuses
                            // 1, 2 and 4 only report a warning and produce no packing note for the
                            // main stop. Status 3 is built using the driving date of the stop it
                            // was moved out of.
                            if (stop != null && stop.getStatus() != 0) {
                                if (stop.getStatus() == 1) {
                                    if (proxyPL != null) {
                                        proxyPL.setWarningMessage("		" + res.getString("Generate_Packing_2"));
                                    }
                                } else if (stop.getStatus() == 4) {
                                    if (proxyPL != null) {
                                        proxyPL.setWarningMessage("		" + res.getString("Generate_Packing_3"));
                                    }
                                } else if (stop.getStatus() == 2) {
                                    if (proxyPL != null) {
                                        proxyPL.setWarningMessage("		" + res.getString("Generate_Packing_4") + " " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber()
                                                + " " + stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " " + res.getString("Generate_Packing_5") + " "
                                                + ABSUtil.getDefaultDateFormat().format(stop.getMoveToStop().getRouteControl().getDrivingDate()));
                                    }
                                } else if (stop.getStatus() == 3) {
                                    stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
                                    // The driving date of the moved-out stop's route control is
                                    // reloaded and set before processStandardDelivery reads it as
                                    // the delivery date.
                                    Date rcDrivingDate = loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                    stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
                                    pdRouteControl.loadInfo(stop.getRouteControl());
                                    ArrayList<PackingNote> resArray = processStandardDelivery(proxyPL, stdDelivery, routeControl, route, routeStop, stop, processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), packDeadlineDate, productionDate, false, helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, minPackingDepartmentCode, maxPackingDepartmentCode, bulkPackingNote, false, null, isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, pnRemark, dnRemark,fromExchangeCart, isSplitByReference);
                                    if (resArray != null) {
                                        arrayPackNotes.addAll(resArray);
                                    }
                                }
                            } else {
                                ArrayList<PackingNote> resArray = processStandardDelivery(proxyPL, stdDelivery, routeControl, route, routeStop, stop, processBU, deliveryDate, packDeadlineDate, productionDate, false, helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, minPackingDepartmentCode, maxPackingDepartmentCode, bulkPackingNote, false, null, isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, pnRemark, dnRemark, fromExchangeCart,isSplitByReference);
                                if (resArray != null) {
                                    arrayPackNotes.addAll(resArray);
                                }
                            }
                            if (movedInStops != null) {
                                Iterator itStops = movedInStops.iterator();
                                while (itStops.hasNext()) {
                                    // Reuses the stop variable, so after this loop it holds the
                                    // last moved-in stop.
                                    stop = (Stop) itStops.next();
                                    // Skips a moved-in stop only when both delivery points are
                                    // known and differ; a stop or distribution point without a
                                    // delivery point is always processed.
                                    if (!((stop.getDeliveryPoint() == null || dPoint.getDeliveryPoint() == null) || (stop.getDeliveryPoint().getID() == dPoint.getDeliveryPoint().getID()))) {
                                        continue;
                                    }
                                    pdRouteControl.loadInfo(stop.getRouteControl());
                                    stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
                                    Date rcDrivingDate = loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                    stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
                                    // Moved-in stops use their own route control, route and route
                                    // stop, and the driving date of the route control they were
                                    // moved out of as the delivery date.
                                    ArrayList<PackingNote> resArray = processStandardDelivery(proxyPL, stdDelivery, stop.getRouteControl(), stop.getRouteControl().getRoute(), stop.getRouteStop(), stop, processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), packDeadlineDate, productionDate, false, helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, minPackingDepartmentCode, maxPackingDepartmentCode, bulkPackingNote, false, null, isCalledFromPDA, deliveriesType, reference, ssRestrictGeneratePN, pnRemark, dnRemark,fromExchangeCart, isSplitByReference);
                                    if (resArray != null) {
                                        arrayPackNotes.addAll(resArray);
                                    }
                                }
                            }
                        } catch (ProcessCancelledException pce) {
                            throw pce;
                        } catch (SeqNextValFailure snvfe) {
                            throw snvfe;
                        } catch (Exception ex) {
                            if (proxyPL != null) {
                                proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
                            }
                            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
                        }
                        // Runs after the packing notes for this distribution point are processed,
                        // even when processing failed. It receives whatever stop the moved-in loop
                        // assigned last, so with moved-in stops it is the last of those rather
                        // than the stop found for the route.
                        checkAndDeleteStopIfNoPN(stop);
                    } else if (proxyPL != null) {
                        proxyPL.setMessage("	" + res.getString("Processing_Department") + " " + stdDelivery.getDistributionPoint().getDepartment().getNumber() + ": "
                                + ((nbd.getCloseStatus() == 1) ? res.getString("Closed") : ((nbd.getCloseStatus() == 2) ? res.getString("Closed_for_delivery")
                                        : res.getString("Closed_including_rent_stop"))));
                    }
                    if (proxyPL != null) {
                        proxyPL.incrementBar();
                    }
                }//End for.
                // Extra bag tags are created once for the whole run from the bag tags collected
                // per customer, and then committed before the rollback in the finally block.
                if (hasBagTags && hasExtraBags) {
                    processExtraBagTags(processBU, pdPackingNote.getBtCreatedPerCust());
                    Transaction.commit();
                }
                return arrayPackNotes;
            } catch (ProcessCancelledException pce) {
                Transaction.rollback();
                return null;
            } catch (SeqNextValFailure snvfe) {
            } catch (Exception ex) {
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
                }
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
                return null;
            }

            return null;
        } finally {
            // The sequence lock taken at the start of the outer try is released here on every exit
            // path, including early null returns, cancellation and logged errors, so no business
            // unit is left holding the delivery note sequence.
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");

            // Work still open when the method leaves is rolled back here; only work committed
            // earlier, such as the extra bag tag step after the loop, survives this rollback.
            Transaction.rollback();
            // Runs after the rollback, so the delivery variations collected in dvToBeUpdated
            // during this run are handled on every exit, not only on success.
            updateProcessedDVNotOnPN(dvToBeUpdated);
            if (proxyPL != null) {
                proxyPL.endProcess(session);
            }
            // The flag is a field on a prototype-scoped bean and is reset here so a later call on
            // the same instance does not inherit the delivery variation form mode.
            if (isCalledFromDeliveryVarForm) {
                isCalledFromDeliveryVarForm = false;
            }
        }
    }


	/**
	 * Creates the extra bag tags for the packing notes of every customer
	 * that got bag tags in this process.
	 */
	private void processExtraBagTags(BusinessUnit processBU, Hashtable <Long,ArrayList<BagTag>> hs) throws ServerArchipelException {
		// A null or empty table means no bag tags were created, so nothing is done.
		if(hs!=null && hs.size()>0) {
		//getting packingNotePerCust
			ArrayList<BagTag> bagTagsPerCustomer = new ArrayList<BagTag>();
			Iterator it1 = hs.keySet().iterator();
			while (it1.hasNext()) {
				Long i = (Long)it1.next();
				bagTagsPerCustomer = (ArrayList<BagTag>) hs.get(i);
				ArrayList<PackingNote> packingNotePerCustomer = new ArrayList<PackingNote>();
				for (int j=0 ; j<bagTagsPerCustomer.size(); j++) { 
					PackingNote pn= (PackingNote) bagTagsPerCustomer.get(j).getPackingNote();
					// Each bag tag's packing note is reloaded before use, and one list of notes
					// per customer key is passed on.
					pdPackingNote.load(pn);
					packingNotePerCustomer.add(pn);
				}
				createExtraBagsBT(packingNotePerCustomer, processBU.getID());
			}
		}
	}

	/**
	 * generate packingNotes: selects the route stops for the given criteria
	 * and generates the packing notes for every customer found.
	 */
	public void generatePackingNotes(CallbackObject pl,
									 int selectionType,
									 int sortingType,
									 long plantID,
									 long businessUnitID,
									 Date deliveryDate,
									 boolean skipDepartments,
									 boolean stdDelOnly,
									 String minDepotCode,
									 String maxDepotCode,
									 int minRouteNumber,
									 int maxRouteNumber,
									 long minCustomerNumber,
									 long maxCustomerNumber,
									 long minDepartmentCode,
									 long maxDepartmentCode,
									 long minDistributionPointNo,
									 long maxDistributionPointNo,
									 String minPackingDepartmentCode,
									 String maxPackingDepartmentCode,
									 Date productionDate,
									 Time packDeadlineDate,
									 boolean includeHolidayUsageFactor,
					 	 			 String dialogCode,
									 int ssRestrictGeneratePN,
									 boolean fromExchangeCart,
									 boolean isSplitByReference
									 ) throws ServerArchipelException {
		// Plant Setting for Creation Of Route Control
		createRouteControl = false;
		int val = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ROUTECONTROLCREATION");
		// Route controls are created automatically only when the plant setting
		// ROUTECONTROLCREATION is 2 or 4; any other value leaves routes without a control for the
		// date unprocessed through the route-control branch.
		createRouteControl = (val == 2 || val == 4) ? true : false;
		this.dvToBeUpdated = new ArrayList<String>();
	    List <RouteStop> routeStops = null;
	    BusinessUnit processBU = new BusinessUnit(businessUnitID);
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "GeneratePackingNotes",session , true);
	    // Bag tags created during this run are collected per customer here and used afterwards by
	    // processExtraBagTags.
	    pdPackingNote.setBtCreatedPerCust (new Hashtable<Long, ArrayList<BagTag>>());
		try {
			// avoid double creation of sequence --------------------------------------
			PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
			proxyPL.startProcess();
			writePNSelections(proxyPL, selectionType, sortingType, deliveryDate,
				skipDepartments, stdDelOnly, minDepotCode, maxDepotCode, minRouteNumber,
                maxRouteNumber, minCustomerNumber, maxCustomerNumber,
                minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minPackingDepartmentCode, maxPackingDepartmentCode,
                productionDate, packDeadlineDate);
			// Status "10" is the status for generated packing notes; status "60" is loaded only
			// when pre-packing notes are requested.
			genPackingNoteStatus = deliveryService.getStatus("PN", "10");
			if (generatePrePackingNotes) {
			    prePackingNoteStatus = deliveryService.getStatus("PN", "60");	
			}

			routeStops = buildCustomerRouteStopMap(proxyPL, selectionType, deliveryDate,
													plantID,businessUnitID,minDepotCode,
													maxDepotCode,minRouteNumber,maxRouteNumber,minCustomerNumber,
													maxCustomerNumber,minDistributionPointNo,
													maxDistributionPointNo,minDepartmentCode,
													maxDepartmentCode);

	    if (routeStops != null && !routeStops.isEmpty()) {
			// Sort ArrayList and Iterate groups of all CustomerCounters
			Collections.sort(routeStops, new MyCustomerComparatorOnRoute(sortingType));
			proxyPL.setNoOfUnitsBar(routeStops.size());
			Iterator itRouteStops = routeStops.iterator();
			long prevCustomerNumber = -1;
			while(itRouteStops.hasNext()){
				RouteStop rs = (RouteStop)itRouteStops.next();
				Customer cust = rs.getCustomer();
				// A route stop whose ID is the negated customer ID marks a customer with no route;
				// it is cleared so the stop lookup below falls back to searching by customer and
				// date.
				if (rs.getID() == -cust.getID()) {
					// No Route and Stops associated to this customer
					rs = null;
				}
                Route route = rs == null ? null : rs.getRoute();
				
				// sorting type 3: by customer
				if ( sortingType == 3) {
				    // For sorting type 3 the message changes only when the customer number
				    // changes, so several stops of one customer produce a single message.
				    if (prevCustomerNumber != cust.getNumber()) {
					    proxyPL.setMessage(res.getString("Processing_Customer") + " " + cust.getNumber());
					    prevCustomerNumber = cust.getNumber();			        
				    }
				} else {
				    proxyPL.setMessage(res.getString("Processing_Route")+ " "
				        + ((route == null) ? "" : String.valueOf(route.getRouteNumber())) 
				        + " " + res.getString("Route_Stop1") + " "
				        + ((rs == null) ? "" : String.valueOf(rs.getStopNumber())) + " " 
				        + res.getString("Customer") + " " + cust.getNumber() );    				    
				}
			
				
				RouteControl routeControl = null;
				
				//Select Control for Route
				if(route != null){                       
                    routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), deliveryDate);
				}
				
				// the program will create route control as per plant setting if no route control
				// exists yet for the route and date.
				if (route != null && routeControl == null && createRouteControl) {
				    routeControl = createNewRouteControl(route, deliveryDate);
				}
				// If the route control is not found, that might have been a move in route that the user has to process 
				
				Stop stop = null;
				
				// Select Stop for the customer on the route
				if(routeControl != null) {                     
                    stop = billingService.getStopForRouteControlAndCustomer(cust, routeControl, rs);   
				}
				else {        
                    // With no route control, the customer's stop for the date is looked up
                    // directly, and its route control and route replace the ones from the route
                    // stop. rs is cleared because it no longer matches that route.
                    stop = pdStop.getStopForCustomerForDate(cust.getID(), deliveryDate);
                    //route control
                    if (stop != null) {
                        pdRouteControl.loadInfo(stop.getRouteControl());
                        pdRoute.loadInfo(stop.getRouteControl().getRoute());
                        routeControl = stop.getRouteControl();
                        route = routeControl.getRoute();
                        rs = null;
                    }
				}

				if(isDistributionPointSelected(cust.getID(), minDepartmentCode, maxDepartmentCode, minDistributionPointNo, 
                    maxDistributionPointNo, rs, stop)) {
                    
                    // Remove the default stop if also a move in stop and set as not processed move in stop
                    ArrayList<Stop> movedInStops = pdStop.getAllMoveInStops(cust.getID(), deliveryDate);
                    // A stop that is both the default stop and a move-in stop is removed from the
                    // move-in list so the customer is not processed twice for it.
                    if (movedInStops != null && stop != null && movedInStops.contains(stop)) {
                        movedInStops.remove(stop);                   
                    }
                    
					try {
						// Status 0 is a normal stop. Statuses 1 and 4 only log a warning and
						// produce no packing note. Status 2 reports the route and driving date the
						// stop was moved to. Status 3 is processed with the move-out stop's
						// driving date instead of the delivery date.
						if (stop != null && stop.getStatus() != 0) {

							if (stop.getStatus() == 1) {
								proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_2"));
							} else if (stop.getStatus() == 4) {
								proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_3"));
							} else if (stop.getStatus() == 2) {
								pdStop.loadInfo(stop.getMoveToStop());
								pdRouteStop.loadInfo(stop.getMoveToStop().getRouteStop());
								pdRoute.loadInfo(stop.getMoveToStop().getRouteStop().getRoute());
                                Date rcDrivingDate = this.loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
								proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_4") + " "
														  + stop.getMoveToStop().getRouteStop().getRoute().getRouteNumber() + " " + stop.getMoveToStop().getRouteStop().getRoute().getDescription() + " "
														  + res.getString("Generate_Packing_5") + " "
														  + ABSUtil.getDefaultDateFormat().format(rcDrivingDate));
							} else if (stop.getStatus() == 3) {
								// The move-out stop is loaded before its route control is read;
								// the driving date is then loaded and set on that route control so
								// processCustomer receives it.
								stop.setMoveOutStop ( pdStop.getMoveOutStop(stop.getID()));
								// Load Driving Date for move out stop
                                Date rcDrivingDate = this.loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
								pdCustomer.loadInfo(cust);
                                pdLanguage.loadInfo(cust.getLanguage());
								processCustomer(proxyPL, cust, routeControl, route, rs,
												stop,
												processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), packDeadlineDate,
												productionDate, stdDelOnly, skipDepartments, (sortingType == 3),
												minPackingDepartmentCode,maxPackingDepartmentCode,
												minDepartmentCode, maxDepartmentCode,
												minDistributionPointNo, maxDistributionPointNo, true, deliveryDate, includeHolidayUsageFactor,
												ssRestrictGeneratePN, fromExchangeCart, isSplitByReference);
							}
						} else if (movedInStops != null && movedInStops.size() > 0) {
							Iterator<Stop> itStops = movedInStops.iterator();
							while (itStops.hasNext()) {
								stop = itStops.next();

								pdRouteControl.loadInfo(stop.getRouteControl());
								stop.setMoveOutStop(pdStop.getMoveOutStop(stop.getID()));
								// Load Driving Date for move out stop
                                Date rcDrivingDate = this.loadDrivingDateForMoveStopRouteControl(stop.getMoveOutStop().getRouteControl().getID());
                                stop.getMoveOutStop().getRouteControl().setDrivingDate(rcDrivingDate);
								pdCustomer.loadInfo(cust);
			                    pdLanguage.loadInfo(cust.getLanguage());

								processCustomer(proxyPL, cust, stop.getRouteControl(), stop.getRouteControl().getRoute(),
												stop.getRouteStop(), stop,
												processBU, stop.getMoveOutStop().getRouteControl().getDrivingDate(), packDeadlineDate,
												productionDate, stdDelOnly, skipDepartments,
												(sortingType == 3), minPackingDepartmentCode,
												maxPackingDepartmentCode, minDepartmentCode, maxDepartmentCode,  minDistributionPointNo,
												maxDistributionPointNo, true, deliveryDate, includeHolidayUsageFactor, ssRestrictGeneratePN, 
										  		fromExchangeCart, isSplitByReference);
							}
						} else {
							pdCustomer.loadInfo(cust);
			                pdLanguage.loadInfo(cust.getLanguage());

							processCustomer(proxyPL, cust, routeControl, route, rs,
											stop, processBU,
											deliveryDate, packDeadlineDate,
											productionDate, stdDelOnly, skipDepartments,
											(sortingType == 3),
											minPackingDepartmentCode,
											maxPackingDepartmentCode,
											minDepartmentCode,maxDepartmentCode,
											minDistributionPointNo,
											maxDistributionPointNo, true, deliveryDate, includeHolidayUsageFactor,ssRestrictGeneratePN, fromExchangeCart, isSplitByReference);
						}
                        // Runs after every branch with the last stop used, which is the final
                        // move-in stop when several were processed.
                        this.checkAndDeleteStopIfNoPN(stop);
					} catch (ProcessCancelledException pce) {
						// relay it - the process is cancelled
						throw pce;
                    } catch (SeqNextValFailure snvfe) {
                        // throw it
                        throw snvfe;
					} catch (Exception ex) {
						//  proceed with processing another customer
						proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
						ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
					}
				}
				// The bar advances once per route stop, including skipped ones, to match
				// setNoOfUnitsBar(routeStops.size()).
				proxyPL.incrementBar();
			}
			// Extra bag tags are created only after all customers are done, so that each
			// customer's packing notes are known first.
			if (hasBagTags && hasExtraBags ) {

				processExtraBagTags(processBU, pdPackingNote.getBtCreatedPerCust());

			}
		
		} else {
	    		proxyPL.setWarningMessage(res.getString("No_data_found"));
	    	}
		} catch (ProcessCancelledException pce) {
			// Cancelling rolls back the whole transaction; the finally block still ends the
			// progress listener, updates the collected delivery periods and releases the sequence
			// lock.
			Transaction.rollback();
		} catch (SeqNextValFailure snvfe) {
            // do not processed further
        } catch (Exception ex) {
	    //  abort process
	     proxyPL.setErrorMessage(res.getString("Error_") + ex.getMessage());
		 ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_packing1"));
		} finally {
			proxyPL.endProcess(session);
			// Update all Delivery Period which has any null PackingNotes to Processed
			updateProcessedDVNotOnPN(dvToBeUpdated);
			// release the lock
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
		}
	}

	/**
	 * Returns true unless a delivery point is known and both distribution point bounds are
	 * positive; only then is the range checked against the data layer. The stop's delivery point
	 * takes precedence over the route stop's.
	 */
	protected boolean isDistributionPointSelected(long customerID, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo,
            long maxDistributionPointNo, RouteStop rs, Stop stop) throws ServerArchipelException {
        
        boolean result = true;
        long deliveryPointID = -1;
        if (stop != null && stop.getDeliveryPoint() != null ) {
            deliveryPointID = stop.getDeliveryPoint().getID();
        } else if(rs != null && rs.getDeliveryPoint() != null ) {
            deliveryPointID = rs.getDeliveryPoint().getID();
        }
	    if (deliveryPointID != -1 && minDistributionPointNo > 0 && maxDistributionPointNo > 0) {
            result = pdDeliveryPoint.existsDeliveryPointForDistributionPoints(deliveryPointID, customerID, minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo);
        }
	    return result;
	}

	/**
	 * static method to add the new Route Control in table, with packing status 2,
	 * the current plant, and committing afterwards.
	 */
	public static RouteControl createNewRouteControl(final Session session, IPDRouteControl pdRouteControl, Route route, Date deliveryDate) throws ServerArchipelException {
        return createNewRouteControl(session, pdRouteControl, route, deliveryDate, null, 2, true);
	}

    /**
     * static method to add the new Route Control in table.
     */
    public static RouteControl createNewRouteControl(final Session session, IPDRouteControl pdRouteControl, Route route, Date deliveryDate, Plant plant, int packingstatus, boolean shouldCommit)
            throws ServerArchipelException {
        // -1 marks a route control not yet stored; pdRouteControl.create is expected to store it.
        RouteControl routeControl = new RouteControl(-1L);
        if (plant != null) {
            routeControl.setPlant(plant);
        } else {
            routeControl.setPlant(session.getCurrentBusinessUnit().getPlant());
        }

        routeControl.setDrivingDate(deliveryDate);
        routeControl.setRoute(route);
        // The original driving date starts equal to the driving date, so a later move of the route
        // control can be compared against it.
        routeControl.setOriginalDrivingDate(deliveryDate);
        routeControl.setPackingstatus(packingstatus);
        routeControl.setSettlementstatus(1);
        routeControl.setSoilcountstatus(1);
        routeControl.setInvoicesGenStatus(1);
        routeControl.setSoilTicketPrinted(false);
        routeControl.setRouteListPrinted(false);
        routeControl.setDriver(route.getDriver());
        routeControl.setPackingDay(route.getPackingDay());
        routeControl.setPackingDeadline(route.getPackingDeadLine());
        routeControl.setLoadingDock(route.getLoadingDock());
        routeControl.setStartTime(null);
        routeControl.setReturnDate(null);
        routeControl.setReturnTime(null);
        routeControl.setTotalChargePreBilled(0.0);
        routeControl.setTotalChargeMinusAdj(0.0);
        routeControl.setTotalChargePlusAdj(0.0);
        routeControl.setTotalChargeUndelivered(0.0);
        routeControl.setTotalChargePayThisAmnt(0.0);
        routeControl.setTotalCodPreBilled(0.0);
        routeControl.setTotalCodMinusAdj(0.0);
        routeControl.setTotalCodPlusAdj(0.0);
        routeControl.setTotalCodUndelivered(0.0);
        routeControl.setTotalCodPayThisAmnt(0.0);
        routeControl.setTotalCodDelayed(0.0);
        routeControl.setTotalCashCollected(0.0);
        routeControl.setVoucherAmount(0.0);
        routeControl.setOverageAmount(0.0);
        routeControl.setTotalChargeCollections(0.0);
        routeControl.setTruck(route.getTruck());
        routeControl.setScrutinyStatus(10);
        routeControl.setPackingNoteGeneration(1);
        
        pdRouteControl.create(routeControl);
        // With shouldCommit false the caller must commit; otherwise the new route control stays in
        // the open transaction.
        if (shouldCommit) {
            Transaction.commit();
        }
        
        return routeControl;
    }

    private RouteControl createNewRouteControl(Route route, Date deliveryDate) throws ServerArchipelException {
        return createNewRouteControl(this.session, this.pdRouteControl, route, deliveryDate);
    }


	/**
	 * Unchecked, so it passes through the generation code. It is rethrown after dvToBeUpdated is
	 * cleared.
	 */
	public static class MaxCartException extends RuntimeException {
		public MaxCartException(String message) {
			super(message);
		}
	}

    private void processCustomer(ProxyCallbackProgressListener proxyPL,
            Customer customer, RouteControl routeControl, Route route,
            RouteStop routeStop, Stop stop, BusinessUnit processBU,
            Date deliveryDate, Time packDeadlineDate, Date productionDate,
            boolean stdDelOnly, boolean skipDepartments, boolean truckPosSort,
            String minPackingDepartmentCode, String maxPackingDepartmentCode,
            long minDepartmentCode, long maxDepartmentCode,
            long minDistributionPointNo, long maxDistributionPointNo,
            boolean checkDeliveryPoint, Date bulkDeliveryDate,
            boolean includeHolidayUsageFactor, int ssRestrictGeneratePN,
            boolean fromExchangeCart, boolean isSplitByReference) throws ServerArchipelException {
        try {
            ArrayList<PackingNote> generatePackNotes = null;
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            // The visit check applies only when there is no persisted stop (stop null or ID <= 0)
            // and the route stop is either absent or persisted (ID > 0); a route stop with ID <= 0
            // bypasses it entirely.
            if ( (routeStop == null || routeStop.getID() > 0) &&
                 (stop == null || stop.getID() <= 0) &&
                 !deliverySchemeProcedures.isCustomerVisited(deliveryDate, customer.getID(), false)) {
                throw new ServerArchipelException("Customer is not visited on this date !","");
            }
            if (routeStop != null && routeStop.getID() > 0) {
                pdRouteStop.loadInfo(routeStop);
            }
            // Returns -1 when delivery-point checking is off or neither stop nor route stop
            // carries a delivery point; -1 is passed on to the standard-delivery query as is.
            long deliveryPointID = getStopDeliveryPoint(routeStop, stop, checkDeliveryPoint);
            PackingNote bulkPackingNote = null;
            // For bulk customers every standard delivery below is given this one bulk note; it may
            // be null when a matching note already exists for the default plant department.
            if (customer.isBulkDelivery()) {
                bulkPackingNote = createBulkPackingNote(proxyPL, customer,
                        processBU, bulkDeliveryDate, packDeadlineDate,
                        productionDate, routeControl, route, routeStop, stop);
            }
            boolean daysPriorToDeltoGenPacN = getDaysPriorToDeltoGenPacN();
            ArrayList<StandardDelivery> standardDeliveries = pdStandardDelivery.getStandardDeliveries(customer.getID(), deliveryDate, false,
                    minPackingDepartmentCode, maxPackingDepartmentCode, minDepartmentCode,
                    maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo,
                    truckPosSort, deliveryPointID);
            // With no standard deliveries the method returns before the SRC no-delivery pass, so
            // that pass never runs for such a customer.
            if (standardDeliveries == null || standardDeliveries.isEmpty()) {
                proxyPL.setWarningMessage("\t" + res.getString("No_data_found_1"));
                return;
            }
            Department lastDepartment = null;
            ArrayList<HelperDay> helperDates = null;
            boolean departmentOK = false;
            boolean firstDeliveryOfWeek = true;
            boolean lastDeliveryOfWeek = true;
            proxyPL.setNoOfSubunitsBar(standardDeliveries.size());
            // Department-level checks run only when the department changes between consecutive
            // standard deliveries, so departmentOK, helperDates and the week flags carry over to
            // later deliveries of the same department; this relies on the query returning
            // deliveries grouped by department.
            for (Iterator<StandardDelivery> it = standardDeliveries.iterator(); it.hasNext() ;
            ) {
                StandardDelivery stdDelivery = it.next();
                stdDelivery.getDistributionPoint().getDepartment().setCustomer(customer);
                // A transport-article count of zero or less is raised to 1 before processing.
                if (stdDelivery.getNumberOfTransportArticles() <= 0) {
                    stdDelivery.setNumberOfTransportArticles((byte) 1);
                }
                // A delayed delivery is skipped before the department check, so it never becomes
                // lastDepartment; the progress bar is advanced inside
                // isStandardDeliveryDaysPriorDelayed.
                if (daysPriorToDeltoGenPacN && isStandardDeliveryDaysPriorDelayed(proxyPL, deliveryDate, stdDelivery)) {
                    continue;
                }
                if (lastDepartment == null || !lastDepartment.equals(stdDelivery.getDistributionPoint().getDepartment())) {
                    lastDepartment = stdDelivery.getDistributionPoint().getDepartment();
                    NonBusinessDay nbd = pdNonBusinessDay.getDepartmentNonBusinessDay(stdDelivery.getDistributionPoint().getDepartment(),
                            deliveryDate);
                    departmentOK = checkNonBusinessDays(stdDelivery, nbd);
                    if (departmentOK) {
                        if (skipDepartments) {
                            // Element 0 says whether the department is packed/counted on the
                            // production day; element 1, when present, decides whether it may
                            // still be processed. A counted department with only one element is
                            // treated as not OK.
                            ArrayList resultTwoElem = pdStockCountScheduleDist.isDepartmentPackedOnDay_IsStockCountFound(stdDelivery.getDistributionPoint().getID(),
                                    ABSUtil.getABSDayOfWeek(productionDate), productionDate);
                            boolean depCounted = (Boolean) resultTwoElem.get(0);
                            if (depCounted) {
                                if (resultTwoElem.size() == 2) {
                                    departmentOK = (boolean) resultTwoElem.get(1);
                                } else {
                                    departmentOK = false;
                                }
                                if (!departmentOK) {
                                    proxyPL.setMessage("\t" + res.getString("Processing_Department") +
                                            " " + stdDelivery.getDistributionPoint().getDepartment().getNumber() + ": " +
                                            res.getString("Stock_Count_not"));
                                }
                            }
                        }
                        // Helper dates are rebuilt only for standard quantity definition 2;
                        // otherwise the value left by an earlier department (or null) is passed
                        // on.
                        if (customer.getStandardQtyDefinition() == 2) {
                            helperDates = buildHelperDatesPerDepartment(deliveryDate,
                                    stdDelivery.getDistributionPoint().getDepartment(),
                                    nbd, pdNonBusinessDay);
                        }
                        firstDeliveryOfWeek = isFirstDeliveryOfWeek(deliveryDate,
                                stdDelivery.getDistributionPoint().getDepartment());
                        lastDeliveryOfWeek = isLastDeliveryOfWeek(deliveryDate,
                                stdDelivery.getDistributionPoint().getDepartment());
                    } else {
                        proxyPL.setMessage("\t" + res.getString("Processing_Department") + " " +
                                stdDelivery.getDistributionPoint().getDepartment().getNumber() + ": " +
                                (getNonBusinessDayStatus(nbd)));
                    }
                }
                // Deliveries of a rejected department are skipped but still counted on the
                // progress bar, keeping it in step with standardDeliveries.size().
                if (!departmentOK) {
                    proxyPL.incrementSubUnitsBar();
                    continue;
                }
                // Only the result of the last processed standard delivery is kept; the SRC pass
                // below sees packing notes from that call only.
                generatePackNotes = processStandardDelivery(proxyPL, stdDelivery, routeControl, route, routeStop, stop, processBU,
                        deliveryDate, packDeadlineDate, productionDate, stdDelOnly, helperDates,
                        firstDeliveryOfWeek, lastDeliveryOfWeek, minPackingDepartmentCode,
                        maxPackingDepartmentCode, bulkPackingNote,
                        includeHolidayUsageFactor, ssRestrictGeneratePN, fromExchangeCart, 
                        isSplitByReference);
                proxyPL.incrementSubUnitsBar();
            }
            // skip running this depending on src no delivery settings
            // and auto-replacement and number of distribution points.
            if (srcNoDelivery == 1 && !hasAutoReplDiff &&
                    pdDistributionPoint.getNoDistrPointsPerCustomer(customer.getID(),
                    true) == 1) {
                proxyPL.setMessage(res.getString("Processing_SRC_NO_Delivery"));
                ArrayList<ProductListPerCustomer> plpcList = pdProductListPerCustomer.getAllActiveProductListPerCustomerPerDate(
                        customer.getID(), deliveryDate, processBU.getID());
                if (plpcList != null && plpcList.size() > 0 &&
                        generatePackNotes != null && generatePackNotes.size() > 0) {
                    deleteAlreadyProcessedPLPC(plpcList, generatePackNotes);
                }
                if (plpcList != null && plpcList.size() > 0) {
                    boolean lineCreated = false;
                    boolean invoiceWhenNoSoilCount = true;
                    for (ProductListPerCustomer plpc : plpcList) {
                        plpc.setCustomer(customer);
                        if (plpc.getSrcMethod() == 3 || plpc.getSrcMethod() == 2) {
                            // Reset for each product list entry, so a skip caused by one entry
                            // does not suppress invoicing of the next.
                            invoiceWhenNoSoilCount = true; 
                            proxyPL.setMessage("\t" + res.getString("Product_Code") +
                                    " " + plpc.getProduct().getCode() + ", " +
                                    res.getString("Size") + " " + plpc.getSizeDefinition().getCode() + ", " +
                                    res.getString("Finishing_Method") + " " + plpc.getFinishingMethod().getCode() + ", " +
                                    res.getString("SrcMethod") + " " + plpc.getSrcMethod());
                            if (generatePackNotes != null && generatePackNotes.size() > 0) {
                                for (PackingNote pn : generatePackNotes) {
                                    ArrayList<PackingNoteLine> pnLines = pn.getAllPackingNoteLines();
                                    if (pnLines != null && pnLines.size() > 0) {
                                        for (Iterator<PackingNoteLine> pnLineIt = pnLines.iterator(); pnLineIt.hasNext() ;
                                        ) {
                                            PackingNoteLine pnl = pnLineIt.next();
                                            if (isPNLForPLPC(plpc, pnl)) {
                                                // A matching line with a delivered amount or
                                                // auto-replacement quantity is removed from the
                                                // in-memory note and blocks the SRC line for this
                                                // product list entry.
                                                if (pnl.getDeliveredAmount() != 0 || pnl.getAutoReplacementQty() != 0) {
                                                    pnLineIt.remove();
                                                    invoiceWhenNoSoilCount = false;
                                                    proxyPL.setMessage("\t" +
                                                            res.getString("product_skipped") +
                                                            res.getString("because_a_packing") +
                                                            " : " + pn.getNoteNumber());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (invoiceWhenNoSoilCount) {
                                // generatePackNotes is overwritten here, so later product list
                                // entries compare against the notes produced by the previous
                                // processPLPC call.
                                generatePackNotes = processPLPC(proxyPL, null, routeControl, route, routeStop, stop, processBU,
                                    deliveryDate, packDeadlineDate, productionDate,
                                    stdDelOnly, helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek,
                                    minPackingDepartmentCode, maxPackingDepartmentCode,
                                    bulkPackingNote, includeHolidayUsageFactor, plpc, 
                                    fromExchangeCart, isSplitByReference);
                                if (generatePackNotes != null && generatePackNotes.size() > 0) {
                                    lineCreated = true;
                                }
                            }
                        }
                    }
                    if (!lineCreated) {
                        proxyPL.setMessage(res.getString("_No_products_to_be"));
                    }
                } else {
                    proxyPL.setMessage(res.getString("_No_products_to_be"));
                }
            }
        } catch (ProcessCancelledException pce) {
            throw pce;
        } catch (SeqNextValFailure snvfe) {
            throw snvfe;
        } catch (ServerArchipelException sae) {
            proxyPL.setErrorMessage("\t" + res.getString("Error_") + sae.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(sae, res.getString("Generate_Packing"));
            Transaction.rollback();
        } catch (MaxCartException ex) {
            if (hasLoadOptimiser) {
                proxyPL.setErrorMessage("\t" + res.getString("Unexpected_Error_") + " " + ex.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Packing"));
            }
            Transaction.rollback();
        } catch (Exception ex) {
            proxyPL.setErrorMessage("\t" + res.getString("Unexpected_Error_") + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_Packing"));
            Transaction.rollback();
        }
    }

    private boolean checkNonBusinessDays(StandardDelivery stdDelivery, NonBusinessDay nbd) throws ServerArchipelException {
        // Close status 3 counts as open for this check. Example: a department closed (status 1) on
        // the delivery date is still OK if it is quantity definition 2, has moveDays != 0, and the
        // moved date has no non-business day or one with status 3.
        boolean departmentOK = (nbd == null || nbd.getCloseStatus() == 3);
        if (!departmentOK) {
            if (stdDelivery.getDistributionPoint().getDepartment().getCustomer().getStandardQtyDefinition() == 2) {
                if (nbd.getMoveDays() != 0) {
                    NonBusinessDay nonBusinessDaysForMovedDate = pdNonBusinessDay.getDepartmentNonBusinessDay(stdDelivery.getDistributionPoint().getDepartment(),
                            nbd.getMovedDate());
                    departmentOK = (nonBusinessDaysForMovedDate == null || nonBusinessDaysForMovedDate.getCloseStatus() == 3);
                }
            }
        }
        return departmentOK;
    }

    private String getNonBusinessDayStatus(NonBusinessDay nbd) {
        // Status 1 and 2 have their own texts; every other status, including 3, is shown as closed
        // including rent stop.
        return (nbd.getCloseStatus() == 1 ? res.getString("Closed") : (nbd.getCloseStatus() == 2 ? res.getString("Closed_for_delivery") : res.getString("Closed_including_rent_stop")));
    }

    private long getStopDeliveryPoint(RouteStop routeStop, Stop stop, boolean checkDeliveryPoint) {
        long deliveryPointID = -1;
        if (checkDeliveryPoint) {
            if (stop != null && stop.getDeliveryPoint() != null) {
                deliveryPointID = stop.getDeliveryPoint().getID();
            }
        }
        // A stop's delivery point takes precedence; the route stop's is used only when checking is
        // on and the stop gave none.
        if (checkDeliveryPoint && deliveryPointID < 0) {
            if (routeStop != null && routeStop.getDeliveryPoint() != null) {
                deliveryPointID = routeStop.getDeliveryPoint().getID();
            }
        }
        return deliveryPointID;
    }

    private boolean getDaysPriorToDeltoGenPacN() {
        boolean daysPriorToDeltoGenPacN = false;
        try {
            daysPriorToDeltoGenPacN = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "DAYSPRIORTODELTOGENPACN");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return daysPriorToDeltoGenPacN;
    }

    private boolean isStandardDeliveryDaysPriorDelayed(ProxyCallbackProgressListener proxyPL, Date deliveryDate, StandardDelivery stdDelivery) {
        if (stdDelivery.getMaxDaysBeforeToGenPackN() > 0) {
            Date currentDate = new Date(System.currentTimeMillis());
            // Example: delivery on day 10 with a maximum of 3 days gives day 7; if today is before
            // day 7 the delivery is not generated yet.
            if (ABSUtil.compareSQLDates(ABSUtil.getDatePlusDays(deliveryDate, -stdDelivery.getMaxDaysBeforeToGenPackN()), currentDate) > 0) {
                proxyPL.incrementSubUnitsBar();
                return true;
            }
        }
        return false;
    }

    private PackingNote createBulkPackingNote(ProxyCallbackProgressListener proxyPL,
            Customer customer, BusinessUnit processBU, Date deliveryDate,
            Time packDeadlineDate, Date productionDate, RouteControl routeControl,
            Route route, RouteStop rs, Stop stop) throws ServerArchipelException {
        long depID = pdDepartment.getBulkDepartmentOfCustomer(customer.getID());
        // -1 means the customer has no bulk department.
        if (depID == -1) {
            throw new ServerArchipelException(res.getString("msgNoBulkDepartment"));
        }
        long dipID = pdDistributionPoint.getFirstDistributionPointOfDepartment(depID, false);
        DistributionPoint dip = new DistributionPoint(dipID);
        pdDistributionPoint.loadInfo(dip);
        pdDistributionPoint.loadRelatedInfo(dip);
        pdLanguage.loadInfo(dip.getDepartment().getCustomer().getLanguage());
        // An existing not-yet-invoiced note of origin 6 for this distribution point and date is
        // reused instead of creating a second bulk note.
        PackingNote packNote = pdPackingNote.getNotInvoicedPackingNote(dip.getID(),
                deliveryDate, 6);
        if (packNote != null) {
            proxyPL.setMessage("\t" + res.getString("_Reuse_bulk_packing_note") +
                    " " + packNote.getNoteNumber());
            return packNote;
        }
        // the default plant department is looked up once and cached
        if (defPlantDepart == null) {
            defPlantDepart = pdPlantDepartment.getDefaultPlantDepartment(session.getCurrentBusinessUnit().getPlant().getID());
        }
        PlantDepartment plantDepartment = defPlantDepart;
        // When a note of origin 6 already exists for this plant department, null is returned and
        // no bulk note is attached.
        if (pdPackingNote.isPackingNoteFound(dip.getID(), deliveryDate,
                6, plantDepartment.getID(), -1)) {
            return null;
        }
        packNote = setFieldsForPackingNote(processBU, deliveryDate, packDeadlineDate,
                productionDate, dip, plantDepartment);
        if (generatePrePackingNotes) {
            int standardDeliveryLinenReduction = pdStandardDelivery.getLinenReduction(dipID, 1);
            computeStatusAndReduceFactorForPrePackingNotes(packNote,
                    customer.getLinenReduceFactor(), standardDeliveryLinenReduction);
        }
        // Without a stop the route stop is looked up by the bulk delivery point first, then with
        // -2; the route control and stop are then derived from it, overwriting the passed route
        // stop, route and route control.
        if (stop == null) {
            rs = pdRouteStop.getRouteStopForCustomerForDate(customer.getID(),
                    deliveryDate, dip.getDeliveryPoint().getID(), processBU.getID());
            if (rs == null) {
                rs = pdRouteStop.getRouteStopForCustomerForDate(customer.getID(),
                        deliveryDate, -2, processBU.getID());
            }
            route = (rs == null ? null : rs.getRoute());
            routeControl = null;
            if (route != null) {
                routeControl = pdRouteControl.getRouteControlForRouteAndDate(route.getID(),
                        deliveryDate);
            }
            if (routeControl != null) {
                stop = billingService.getStopForRouteControlAndCustomer(customer,
                        routeControl, rs);
            } else {
                stop = pdStop.getStopForCustomerForDate(customer.getID(), deliveryDate);
                if (stop != null) {
                    pdRouteControl.loadInfo(stop.getRouteControl());
                    pdRoute.loadInfo(stop.getRouteControl().getRoute());
                }
            }
        }
        if (stop != null) {
            pdStop.loadInfo(stop);
            pdRouteControl.loadInfo(stop.getRouteControl());
            pdRoute.loadInfo(stop.getRouteControl().getRoute());
            packNote.setRoute(stop.getRouteControl().getRoute());
            packNote.setRouteControl(stop.getRouteControl());
            packNote.setStop(stop);
            packNote.setStopNumber(stop.getStopNumber());
        }
        return packNote;
    }

    private PackingNote setFieldsForPackingNote(BusinessUnit processBU,
            Date deliveryDate, Time packDeadlineDate, Date productionDate,
            DistributionPoint dip, PlantDepartment pd) throws ServerArchipelException {
        // Each new note gets the table default transport article for the session locale.
        TransportArticle ta = new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", session.getLocale()));
        PackingNote packNote = new PackingNote();
        // Note number 0 marks a note not yet numbered.
        packNote.setNoteNumber(0L);

        packNote.setProductionDate(productionDate);
        packNote.setDeliveryDate(deliveryDate);
        packNote.setEndDateForUse(deliveryDate);
        packNote.setOriginalDate(deliveryDate);
        packNote.setStatus(genPackingNoteStatus);
        packNote.setDistributionPoint(dip);
        packNote.setDeliveryPoint(dip.getDeliveryPoint());
        packNote.setPlantDepartment(pd);
        packNote.setTransportArticle(ta);
        packNote.setEmployee(null);
        packNote.setProcessBU(processBU);
        packNote.setInvoiceBU(processBU);
        packNote.setInternalProcessingBU(processBU);
        packNote.setDeadline(packDeadlineDate);
        packNote.setRemark(dip.getRemarkOnDeliveryNote(deliveryDate));
        packNote.setPnRemark(dip.getRemarkOnPackingNote(deliveryDate));
        packNote.setCleanReturn(false);
        packNote.setOccupancy((short) 100);
        packNote.setSequenceNumber((byte) 1);
        // Origin is 16 when customer packing notes are enabled, otherwise 6; the reuse and
        // existence checks above look only for origin 6.
        packNote.setOrigin(hasCustomerPackingNote ? 16 : 6);
        packNote.setConsignmentNoteID(-1);
        packNote.setStraightEvenReturn(false);
        return packNote;
    }


	/**
	 * Reuses the standard-delivery path by passing a null StandardDelivery and the customer's
	 * product list, so both sources share one generation routine.
	 */
	private ArrayList<PackingNote> processPLPC(ProxyCallbackProgressListener proxyPL, StandardDelivery stdDelivery, RouteControl routeControl, Route route,
			RouteStop rs, Stop stop, BusinessUnit processBU, Date deliveryDate,
			Time packDeadlineDate,	Date productionDate, boolean stdDelOnly, ArrayList<HelperDay> helperDates, 
			boolean firstDeliveryOfWeek,	boolean lastDeliveryOfWeek, String minPackingDepartmentCode, 
			String maxPackingDepartmentCode, PackingNote bulkPackingNote, boolean includeHolidayUsageFactor, 
			ProductListPerCustomer plpc, boolean fromExchangeCart, boolean isSplitByReference) 
					throws Exception {
		
		// Processes the customer's product list instead of a standard delivery.
		ArrayList<PackingNote> packingNotes = processStandardDelivery( proxyPL, null, routeControl, route,
				rs, stop, processBU, deliveryDate, packDeadlineDate,
				productionDate, stdDelOnly, helperDates, firstDeliveryOfWeek,
				lastDeliveryOfWeek, minPackingDepartmentCode,
				maxPackingDepartmentCode, bulkPackingNote, includeHolidayUsageFactor, plpc, false, 1, null, -1, null, null, fromExchangeCart, isSplitByReference);
		return packingNotes;
	}

	/**
	 * Overload for a plain standard delivery; callers that hold a product list go through
	 * processPLPC instead.
	 */
	private ArrayList<PackingNote> processStandardDelivery(
			ProxyCallbackProgressListener proxyPL, StandardDelivery stdDelivery, RouteControl routeControl,
			Route route, RouteStop rs, Stop stop, BusinessUnit processBU, Date deliveryDate,
			Time packDeadlineDate,	Date productionDate, boolean stdDelOnly, ArrayList<HelperDay> helperDates, 
			boolean firstDeliveryOfWeek,
			boolean lastDeliveryOfWeek, String minPackingDepartmentCode, 
			String maxPackingDepartmentCode, PackingNote bulkPackingNote, boolean includeHolidayUsageFactor, 
			int ssRestrictGeneratePN, boolean fromExchangeCart, boolean isSplitByReference)
			throws Exception {
		
		// Delegates to the full overload with no product list (null), so the standard delivery
		// alone drives the notes; ssRestrictGeneratePN is passed through, whereas processPLPC
		// passes -1 there.
		ArrayList<PackingNote> packingNotes = processStandardDelivery( proxyPL, stdDelivery, routeControl, route,
				rs, stop, processBU, deliveryDate, packDeadlineDate,
				productionDate, stdDelOnly, helperDates, firstDeliveryOfWeek,
				lastDeliveryOfWeek, minPackingDepartmentCode,
				maxPackingDepartmentCode, bulkPackingNote, includeHolidayUsageFactor, null, false, 1, null, ssRestrictGeneratePN, null, null, fromExchangeCart, isSplitByReference);
		return packingNotes;
	}


	private ArrayList<PackingNote> processStandardDelivery(ProxyCallbackProgressListener proxyPL,
			StandardDelivery stdDelivery, RouteControl routeControl, Route route, RouteStop rs, Stop stop,
			BusinessUnit processBU, Date deliveryDate, Time packDeadlineDate, Date productionDate,
			boolean stdDelOnly,
			ArrayList<HelperDay> helperDates, boolean firstDeliveryOfWeek, boolean lastDeliveryOfWeek,
			String minPackingDepartmentCode, String maxPackingDepartmentCode, PackingNote bulkPackingNote,
			boolean includeHolidayUsageFactor, ProductListPerCustomer plpc,
			boolean isCalledFromPDA,
			int deliveriesType, String reference, int ssRestrictGeneratePN, String pnRemark, String dnRemark,
			boolean fromExchangeCart, boolean isSplitByReference)
			throws Exception {
		try {

			ArrayList<PackingNote> generatePackNotes = new ArrayList<PackingNote>();
			ArrayList<StandardDeliveryLine> stdDelLines = null;
			ArrayList<DeliveryVariations> delVarLines = null;
			DistributionPoint distributionPoint = null;
			DeliverySchemeProcedures deliverySchemeProcedures = (DeliverySchemeProcedures) Main
					.getBean(DeliverySchemeProcedures.class);

			if (plpc == null && stdDelivery != null) {
				boolean lockOk = false;
				int tryIdx = 1;
				POUpdateInfo poUpdateInfo = null;
				if (isCalledFromPDA) {
					// PDA calls try the NOWAIT lock at most five times (tryIdx 1 to 5), pausing
					// one second after each busy or deadlock failure, so they give up after
					// roughly five seconds instead of blocking.
					for (; !lockOk && tryIdx < 6; tryIdx++) {
						try {
							poUpdateInfo = pdStandardDelivery.lockAndGetUpdateInfo(stdDelivery, "NOWAIT");
							lockOk = true;
						} catch (ResourceBusyException ex) {
							ExceptionHandlerServer
									.addToLog("ResourceBusyException - standard delivery line can not be locked - other process is started on del standard id = "
											+ stdDelivery.getID());
							try {
								Thread.sleep(1000); // wait 1000 milliseconds
							} catch (InterruptedException ex2) {
							}
						} catch (DeadlockException ex) {
							ExceptionHandlerServer
									.addToLog(" DeadlockException - standard delivery line can not be locked - other process is started on del standard id = "
											+ stdDelivery.getID());
							try {
								Thread.sleep(1000); // wait 1000 milliseconds
							} catch (InterruptedException ex2) {
							}
						} catch (Exception ex) {
							Transaction.rollback();
							throw ex;
						}
					}
					// Unlike the non-PDA path, which propagates lock errors, exhausting the
					// retries returns null rather than an empty list, so callers must tell
					// "skipped" apart from "nothing generated".
					if (!lockOk) {
						ExceptionHandlerServer.addToLog(res.getString("Generate_Packing")
								+ " error when locking standard delivery record id = " + stdDelivery.getID());
						Transaction.rollback();
						return null;
					}
				} else {
					poUpdateInfo = pdStandardDelivery.lockAndGetUpdateInfo(stdDelivery);
				}
				// Copying the user and timestamp from the locked row keeps the in-memory standard
				// delivery in step with the database before it is processed further.
				stdDelivery.setSystemUserID(poUpdateInfo.getSystemUserID());
				stdDelivery.setTimestamp(poUpdateInfo.getTimestamp());

				// Types 2 and 3 never load standard delivery lines; only delivery variations can
				// feed the packing note then.
				if (deliveriesType != 2 && deliveriesType != 3) {
					// load the standard delivery lines
					DTOStandardDeliveryLineLoadParameters sdlLoadDTO = createSDLLoadParams(stdDelivery, rs,
							deliveryDate);
					stdDelLines = pdStandardDeliveryLine.loadAll(sdlLoadDTO);
				}

				if (!stdDelOnly) {

					Date dvDate;

					// take the later of the two driving dates when the stop was moved out
					if (stop != null && stop.getStatus() == 3 && stop.getMoveOutStop() != null
							&& stop.getMoveOutStop().getRouteControl() != null
							&& stop.getMoveOutStop().getRouteControl().getDrivingDate() != null
							&& stop.getRouteControl() != null && stop.getRouteControl().getDrivingDate() != null) {
						if (ABSUtil.compareSQLDates(stop.getMoveOutStop().getRouteControl().getDrivingDate(),
								stop.getRouteControl().getDrivingDate()) < 0) {
							dvDate = stop.getRouteControl().getDrivingDate();
						} else {
							dvDate = stop.getMoveOutStop().getRouteControl().getDrivingDate();
						}
					} else {
						dvDate = deliveryDate;
					}

					delVarLines = pdDeliveryVariations.lockNotProcessedDeliveryVariations(
							stdDelivery.getDistributionPoint().getID(), dvDate, reference,
							(!isCalledFromDeliveryVarForm && hasInternalcalc), (deliveriesType == 3) ? true : false);
					Iterator delVarsIT = delVarLines.iterator();
					while (delVarsIT.hasNext()) {
						DeliveryVariations deliveryVariations = (DeliveryVariations) delVarsIT.next();

						boolean processOutstandingDV = false;
						boolean itRemoved = false;
						// if above setting is true, check first for a delivery stop
						if (settingALWAYSCONSIDERDELSTOPCPL == 1) {

							Date newDeliveryDate = null;
							boolean hasDeliveryStop = deliveryService.existsTemporaryDeliveryStop(deliveryDate,
									stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
									stdDelivery.getDistributionPoint().getID(),
									deliveryVariations.getProduct().getID(),
									deliveryVariations.getSizeDefinition().getID(),
									deliveryVariations.getFinishingMethod().getID());

							// when a delivery stop exists on that day, move the delivery variation to the
							// next delivery date after the delivery day
							if (hasDeliveryStop) {
								// The search starts the day after the delivery date, so the
								// variation can never land on the blocked day again.
								newDeliveryDate = deliverySchemeProcedures.getNextDeliveryDate(
										ABSUtil.getDatePlusDays(deliveryDate, 1),
										stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
										stdDelivery.getDistributionPoint().getDepartment().getID(),
										deliveryVariations.getProduct().getTypeOfMerchandise(), false);

								deliveryVariations.setDeliveryDate(newDeliveryDate);

								try {
									pdDeliveryVariations.store(deliveryVariations);
								} catch (UniqueConstrainedException e) {
									DeliveryVariations duplicateDV = pdDeliveryVariations
											.getDeliveryVariationsByUniqueIndex(
													stdDelivery.getDistributionPoint().getID(),
													deliveryVariations.getProduct().getID(),
													deliveryVariations.getSizeDefinition().getID(),
													deliveryVariations.getFinishingMethod().getID(), -1, false,
													newDeliveryDate, deliveryVariations.getOrigin(),
													deliveryVariations.getCauseNote() == null ? -1
															: deliveryVariations.getCauseNote().getID(),
													deliveryVariations.isUpdateRentQty(), -1, null,
													deliveryVariations.getWebOrderLine() != null
															? deliveryVariations.getWebOrderLine().getID()
															: -1,
													deliveryVariations.getID(),
													deliveryVariations.getReasonCode() != null
															? deliveryVariations.getReasonCode().getID()
															: -1,
													deliveryVariations.getAdjustmentReason() != null
															? deliveryVariations.getAdjustmentReason().getID()
															: -1);
									if (duplicateDV != null) {
										duplicateDV.setAmount(
												duplicateDV.getAmount() + deliveryVariations.getAmount());
										pdDeliveryVariations.store(duplicateDV);
										pdDeliveryVariations.remove(deliveryVariations.getID());
									}
								}

								// itRemoved ensures the iterator's remove() is called at most once
								// per element; a second call for the same element would throw
								// IllegalStateException. Later branches still run for the moved
								// variation but skip removing it again.
								if (!itRemoved) {
									delVarsIT.remove(); // remove it from delivery variations because it was moved
														// to another day
									itRemoved = true;
								}
							}
						}

						ProductListPerCustomer plpcForDVCheck = new ProductListPerCustomer();
						plpcForDVCheck
								.setCustomer(new Customer(stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID()));
						plpcForDVCheck.setProduct(new Product(deliveryVariations.getProduct().getID()));
						plpcForDVCheck.setSizeDefinition(new SizeDefinition(deliveryVariations.getSizeDefinition().getID()));
						plpcForDVCheck.setFinishingMethod(new FinishingMethod(deliveryVariations.getFinishingMethod().getID()));

						int plpcCheck = pdProductListPerCustomer.existsProductListPerCustomer(plpcForDVCheck, true, true,
								deliveryDate);

						// Results 1 and 3 from the PLPC check mean the variation is set aside as
						// outstanding. It only stays on the packing note if isProcessOutstandingDV
						// says so.
						if (plpcCheck == 1 ||
								plpcCheck == 3) {
							processOutstandingDV = isProcessOutstandingDV(stdDelivery, deliveryVariations);
							deliveryVariations.setOutstanding(true);
							if (!processOutstandingDV) {
								// The variation is marked processed and its ID queued in
								// dvToBeUpdated, but it is dropped from this packing note.
								deliveryVariations.setProcessed(true);
								dvToBeUpdated.add(String.valueOf(deliveryVariations.getID()));
								if (!itRemoved) {
									delVarsIT.remove(); // remove it from delivery variations so it won't be included
														// on the packing note
								}
								proxyPL.setMessage("Delivery variation for customer "
										+ stdDelivery.getDistributionPoint().getDepartment().getCustomer().getNumber()
										+ ", product " + deliveryVariations.getProduct().getCode() + ", size "
										+ deliveryVariations.getSizeDefinition().getCode() + ", finishing method "
										+ deliveryVariations.getFinishingMethod().getCode() + ", date "
										+ ABSUtil.getABSDateFormatted(session.getLocale(), deliveryDate)
										+ " is not added on the packingnote because the PLPC is not active.");
							}
						} else {
							// No active standard delivery line exists for this product, size and
							// finishing method at the distribution point.
							if (!pdStandardDeliveryLine.checkActiveSDLForPNGeneration(
									stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
									deliveryVariations.getProduct().getID(),
									deliveryVariations.getSizeDefinition().getID(),
									deliveryVariations.getFinishingMethod().getID(),
									stdDelivery.getDistributionPoint().getID(), deliveryDate)) {
								DTOProductConversion dtopc = null;
								try {
									dtopc = this.pdProductConversion.getProductConversionDTO(
											stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
											deliveryVariations.getProduct().getID(), true, 1,
											stdDelivery.getDistributionPoint().getID());
								} catch (Exception e) {
									ExceptionHandlerServer.handleWithLogOnly(e, "");
									dtopc = null;
								}
								// Without the setting and without a product conversion, the
								// variation is left untouched in the list. It is neither marked
								// outstanding nor removed.
								if (settingALWAYSCONSIDERDELSTOPCPL != 1 && dtopc == null) {
									continue;
								}

								processOutstandingDV = isProcessOutstandingDV(stdDelivery, deliveryVariations);
								deliveryVariations.setOutstanding(true);
								if (!processOutstandingDV) {
									deliveryVariations.setProcessed(true);
									dvToBeUpdated.add(String.valueOf(deliveryVariations.getID()));
									if (!itRemoved) {
										delVarsIT.remove();
									}
									if (settingALWAYSCONSIDERDELSTOPCPL == 1) {
										proxyPL.setErrorMessage("\t" + res.getString("msgDVCust") + " "
												+ stdDelivery.getDistributionPoint().getDepartment().getCustomer()
														.getNumber()
												+ ", " + res.getString("tproxyPL_Message14") + deliveryVariations.getProduct().getCode()
												+ res.getString("msg_Size") + deliveryVariations.getSizeDefinition().getCode()
												+ res.getString("_Finishing_Method_")
												+ deliveryVariations.getFinishingMethod().getCode() + "," + res.getString("Date")
												+ ABSUtil.getABSDateFormatted(session.getLocale(),deliveryDate) + " "
												+ res.getString("msgNotAdded"));
									}
								}
							}
						}
					} // while
				}
			} else if (plpc != null && hashDistribPoint != null) {
				// Distribution points are cached per customer ID for the life of this
				// prototype-scoped instance. The department's customer is reset on every use so it
				// is always the current PLPC's customer object.
				if (hashDistribPoint.containsKey(plpc.getCustomer().getID())) {
					distributionPoint = hashDistribPoint.get(plpc.getCustomer().getID());
				} else {
					distributionPoint = pdDistributionPoint
							.getFirstActiveDistrbutionPoints(plpc.getCustomer().getID());
					if (distributionPoint.getDepartment() != null) {
						distributionPoint.getDepartment().setCustomer(plpc.getCustomer());
					}

					hashDistribPoint.put(plpc.getCustomer().getID(), distributionPoint);
				}
				if (distributionPoint.getDepartment() != null) {
					distributionPoint.getDepartment().setCustomer(plpc.getCustomer());
				}
			}

			// The restriction only applies when not splitting by reference. A run counts as having
			// content if any standard delivery line has an amount above zero, or any delivery
			// variation has origin 1, 2, 3 or 6.
			boolean hasSomethingToGenerateOn = false;
			if (ssRestrictGeneratePN == 1 && !isSplitByReference) {
				if (stdDelLines != null) {
					for (StandardDeliveryLine sdl : stdDelLines) {
						if (sdl.getAllAmounts() != null && !sdl.getAllAmounts().isEmpty()) {
							for (AmountPerDay amt : sdl.getAllAmounts()) {
								if (amt.getAmount() > 0) {
									hasSomethingToGenerateOn = true;
									break;
								}
							}
						}
						if (hasSomethingToGenerateOn) {
							break;
						}
					}
				}
				if (!hasSomethingToGenerateOn && delVarLines != null && delVarLines.size() > 0) {
					for (DeliveryVariations deliveryLine : delVarLines) {
						int origin = deliveryLine.getOrigin();
						if (origin == 1 || origin == 2 || origin == 3 || origin == 6) {
							hasSomethingToGenerateOn = true;
						}
					}
				}
			}
			if (ssRestrictGeneratePN == 1 && !hasSomethingToGenerateOn && !isSplitByReference) {
				ArrayList stdDeliveryInfo = pdStandardDelivery.getInfoForLog(stdDelivery.getID());
				proxyPL.setMessage(res.getString("msgRestrictGeneratePNNoPNCreated1") + " "
						+ (stdDeliveryInfo != null && stdDeliveryInfo.size() > 0 ? stdDeliveryInfo.get(0) : "") + " "
						+ res.getString("msgRestrictGeneratePNNoPNCreated2") + " "
						+ (stdDeliveryInfo != null && stdDeliveryInfo.size() > 0 ? stdDeliveryInfo.get(1) : "") + " "
						+ res.getString("msgRestrictGeneratePNNoPNCreated3"));
				// Returns an empty list, not null, when the restriction stops generation.
				return generatePackNotes;
			}

			boolean atLeastOnePlantDepartmentProcessed = false;
			if (stdDelivery != null && stdDelivery.getPlantDepartment() != null) {
				pdPlantDepartment.loadPlantDepartment(stdDelivery.getPlantDepartment(), false);
				boolean packNoteFound = pdPackingNote.isPackingNoteFound(
						stdDelivery.getDistributionPoint().getID(), deliveryDate, 0,
						stdDelivery.getPlantDepartment().getID(), (bulkPackingNote == null ? -1 : bulkPackingNote.getID()));
				// An existing packing note means the standard lines were already applied, so only
				// the delivery variations are passed on, which avoids doubling the standard
				// quantities.
				if (packNoteFound)
					stdDelLines = null;

				// The plant department code must lie within the min and max codes, both bounds
				// included.
				if (ABSUtil.compareStrings(minPackingDepartmentCode, stdDelivery.getPlantDepartment().getCode()) <= 0
						&& ABSUtil.compareStrings(maxPackingDepartmentCode,
								stdDelivery.getPlantDepartment().getCode()) >= 0) {

					if (isSplitByReference)
					{
						// generatePNByReference receives the list built so far and its result
						// replaces it.
						generatePackNotes = generatePNByReference(proxyPL, stdDelivery, routeControl, route, rs, stop,
								processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly, helperDates,
								firstDeliveryOfWeek, lastDeliveryOfWeek, bulkPackingNote, includeHolidayUsageFactor,
								plpc, pnRemark, dnRemark, fromExchangeCart, generatePackNotes, distributionPoint,
								stdDelivery.getPlantDepartment(), packNoteFound, stdDelLines, delVarLines);
						atLeastOnePlantDepartmentProcessed = true;
					} else {
						generatePackNotes.addAll(createPackingNote(proxyPL, stdDelivery, routeControl, route, rs, stop,
								processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly, helperDates,
								firstDeliveryOfWeek, lastDeliveryOfWeek, stdDelivery.getPlantDepartment(), stdDelLines,
								delVarLines, packNoteFound, bulkPackingNote, includeHolidayUsageFactor, pnRemark,
								dnRemark, fromExchangeCart, false));
						atLeastOnePlantDepartmentProcessed = true;
					}
				}
				if (!atLeastOnePlantDepartmentProcessed) {
					proxyPL.setMessage("\t" + res.getString("msgGeneratePN_NoEligiblePackingDepartment"));
				}
			} else {
				// Without a fixed plant department, the lines are grouped per plant department and
				// each group is handled separately.
				ArrayList<PlantDepartment> plantDepartments = getAllPlantDepartments(stdDelLines, delVarLines);
				for (PlantDepartment pd : plantDepartments) {
					pdPlantDepartment.loadPlantDepartment(pd, false);
					boolean packNoteFound = false;
					PackingNote pn = null;
					if (plpc == null) {
						packNoteFound = pdPackingNote.isPackingNoteFound(
								stdDelivery != null ? stdDelivery.getDistributionPoint().getID()
										: distributionPoint.getID(),
								deliveryDate, 0, pd.getID(), (bulkPackingNote == null ? -1 : bulkPackingNote.getID()));

					} else {
						// Straight-even exchange, or specific put-up type 2, 4 or 5, looks for the
						// straight-even-return packing note.
						boolean pnStr = ((plpc.isStraightEvenExchange() || plpc.getSpecificPutUpType() == 2)
								|| plpc.getSpecificPutUpType() == 4
								|| plpc.getSpecificPutUpType() == 5);
						pn = pdPackingNote.getPackingNoteFound(
								stdDelivery != null ? stdDelivery.getDistributionPoint().getID()
										: distributionPoint.getID(),
								deliveryDate, 0, pd.getID(), pnStr);
						packNoteFound = pn != null;
					}

					ArrayList<StandardDeliveryLine> myStdDelLines = new ArrayList<StandardDeliveryLine>();
					ArrayList<DeliveryVariations> myDelVarLines = new ArrayList<DeliveryVariations>();
					fillPlantDepartmentLines(pd, stdDelLines, delVarLines, myStdDelLines, myDelVarLines);

					// An existing note for a PLPC is paired with a counterpart of the opposite
					// straight-even-return kind. The counterpart is a copy with no lines, so the
					// PLPC lines can go onto the right one.
					if (plpc != null && packNoteFound) {
						PackingNote packNote = null;
						PackingNote packNoteStr = null;
						if (pn.isStraightEvenReturn()) {
							packNote = (PackingNote) pn.makeCopy();
							packNote.setStraightEvenReturn(false);
							packNote.setAllPackingNoteLines(new ArrayList<>());
							packNoteStr = pn;
						} else {
							packNote = pn;
							packNoteStr = (PackingNote) pn.makeCopy();
							packNoteStr.setStraightEvenReturn(true);
							packNoteStr.setAllPackingNoteLines(new ArrayList<>());
						}

						addLinesToPackingNote(proxyPL, packNote, packNoteStr, null, null,
								(stdDelivery != null ? stdDelivery.isGeneratingZeroLines() : true),
								helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, includeHolidayUsageFactor, plpc,
								(settingALWAYSCONSIDERDELSTOPCPL == 1 && stdDelivery != null ? stdDelivery.getID()
										: -1),
								fromExchangeCart);
						// The line set is stored against the note that was actually found in the
						// database.
						if (!pn.isStraightEvenReturn()) {
							pdPackingNoteLine.storeAll(packNote.getID(), pn.getAllPackingNoteLines());
						} else {
							pdPackingNoteLine.storeAll(packNoteStr.getID(), packNoteStr.getAllPackingNoteLines());
						}

						atLeastOnePlantDepartmentProcessed = true;
						// Committed per plant department, so the closing rollback cannot undo this
						// department's lines.
						Transaction.commit();
					} else {

						// Standard lines are dropped when the existing note already holds the
						// standard delivery, which avoids doubling its quantities.
						if (packNoteFound && pdPackingNote.isStandardDeliveryProcessedOnPackingNote(
								stdDelivery != null ? stdDelivery.getDistributionPoint().getID()
										: distributionPoint.getID(),
								deliveryDate, 0, pd.getID(),
								(bulkPackingNote == null ? -1 : bulkPackingNote.getID()))) {
							myStdDelLines = null;
						}

						if (ABSUtil.compareStrings(minPackingDepartmentCode, pd.getCode()) <= 0
								&& ABSUtil.compareStrings(maxPackingDepartmentCode, pd.getCode()) >= 0) {

							if (isSplitByReference) {
								generatePackNotes = generatePNByReference(proxyPL, stdDelivery, routeControl, route, rs,
										stop, processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly,
										helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, bulkPackingNote,
										includeHolidayUsageFactor, plpc, pnRemark, dnRemark, fromExchangeCart,
										generatePackNotes, distributionPoint, pd, packNoteFound, myStdDelLines,
										myDelVarLines);
								atLeastOnePlantDepartmentProcessed = true;
							} else {
								generatePackNotes.addAll(createPackingNote(proxyPL, stdDelivery, routeControl, route,
										rs, stop, processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly,
										helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek, pd, myStdDelLines,
										myDelVarLines, packNoteFound, bulkPackingNote, includeHolidayUsageFactor,
										plpc, distributionPoint, pnRemark, dnRemark, fromExchangeCart, false));
								atLeastOnePlantDepartmentProcessed = true;
							}
						}
					}
				}
				if (!atLeastOnePlantDepartmentProcessed) {
					proxyPL.setMessage("\t" + res.getString("msgGeneratePN_NoEligiblePackingDepartment"));
				}

				// list the product groups of the processed lines
				ArrayList<ProductGroup> productGroups = new ArrayList<>(); // distinct list
				if (stdDelLines != null && stdDelLines.size() != 0) {
					for (StandardDeliveryLine sdl : stdDelLines) {
						if (!productGroups.contains(sdl.getProductListPerDistrPoint().getProduct().getProductGroup())) {
							productGroups.add(sdl.getProductListPerDistrPoint().getProduct().getProductGroup());
						}
					}
				}
				if (delVarLines != null && delVarLines.size() != 0) {
					for (DeliveryVariations dv : delVarLines) {
						if (!productGroups.contains(dv.getProduct().getProductGroup())) {
							productGroups.add(dv.getProduct().getProductGroup());
						}
					}
				}
				if (productGroups != null && productGroups.size() != 0) {

					if (proxyPL != null) {
						proxyPL.setMessage("\t" + res.getString("Processing_Department") + " "
								+ stdDelivery.getDistributionPoint().getDepartment().getNumber() + " "
								+ res.getString("_Consumption_Point") + " "
								+ stdDelivery.getDistributionPoint().getDistributionPointNumber() + ": " + res.getString("msgPNGen1"));
					}
					for (ProductGroup pg : productGroups) {
						if (proxyPL != null) {
							proxyPL.setWarningMessage("\t\t" + pg.getCode() + " "
									+ pg.getDescription(session.getCurrentLanguage()));
						}
					}
				}
			}


			return generatePackNotes;
		} catch (ProcessCancelledException pce) {
			// Clearing dvToBeUpdated on failure keeps the queued variations from being marked
			// processed.
			dvToBeUpdated.clear();
			throw pce;
		} catch (SeqNextValFailure snvfe) {
			// The commit keeps the work done before the sequence ran out. The finally block's
			// rollback then has nothing left to undo.
			Transaction.commit();

			if (proxyPL != null) {
				proxyPL.setErrorMessage(res.getString("Error_Maximum"));
			}
			throw snvfe;
		} catch (ServerArchipelException sae) {
			if (proxyPL != null && stdDelivery != null && stdDelivery.getDistributionPoint() != null) {
				proxyPL.setMessage("\t" + res.getString("Processing_Department") + " "
						+ (stdDelivery.getDistributionPoint().getDepartment() != null
								? stdDelivery.getDistributionPoint().getDepartment().getNumber()
								: "")
						+ " " + res.getString("_Consumption_Point") + " "
						+ stdDelivery.getDistributionPoint().getDistributionPointNumber());
			}

			if (proxyPL != null)
				proxyPL.setErrorMessage("\t\t" + res.getString("Error") + sae.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(sae, res.getString("Generate_Packing"));
			Transaction.rollback();
			dvToBeUpdated.clear();
			// A ServerArchipelException is reported and swallowed, and null is returned, so the
			// caller can move on to the next delivery.
			return null;
		} catch (MaxCartException ex) {
			dvToBeUpdated.clear();
			throw ex;
		} catch (Exception ex) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage("\t" + res.getString("Unexpected_Error_") + " " + ex.getMessage());
			}
			dvToBeUpdated.clear();
			throw ex;
		} finally {
			// Runs on every exit, including a normal return. Anything not committed by then is
			// discarded, so only work committed inside this method (the commits below) or by the
			// called methods survives.
			Transaction.rollback();
		}
	}


    private ArrayList<PackingNote> generatePNByReference(//
            ProxyCallbackProgressListener proxyPL, //
            StandardDelivery stdDelivery, //
            RouteControl routeControl, //
            Route route, RouteStop rs, //
            Stop stop, BusinessUnit processBU, //
            Date deliveryDate, Time packDeadlineDate, //
            Date productionDate, boolean stdDelOnly, //
            ArrayList<HelperDay> helperDates, //
            boolean firstDeliveryOfWeek, //
            boolean lastDeliveryOfWeek, //
            PackingNote bulkPackingNote, //
            boolean includeHolidayUsageFactor, //
            ProductListPerCustomer plpc, //
            String pnRemark, //
            String dnRemark, //
            boolean fromExchangeCart, //
            ArrayList<PackingNote> generatePackNotes, //
            DistributionPoint distributionPoint, //
            PlantDepartment pd, //
            boolean packNoteFound, //
            ArrayList<StandardDeliveryLine> myStdDelLines, //
            ArrayList<DeliveryVariations> myDelVarLines) throws Exception {

        Map<String, List<DeliveryVariations>> allDelVar = splitDeliveryVariationsByReference(myDelVarLines);

        if (myStdDelLines != null) {
            // Any fixed-amount variation takes the place of the standard line with the same
            // product, size and finishing method, so that standard line is dropped before the
            // notes are built. This covers variations with a reference as well as those without
            // one.
            removeSDLforFixedDV(myDelVarLines, myStdDelLines);
        }

        // variations without a reference are grouped under this key
        ArrayList<DeliveryVariations> delVarWithoutReference = (ArrayList<DeliveryVariations>) allDelVar.remove("ZZZZZZZZZZZZZZZ");

        // One progress message is posted per reference group.
        for (Map.Entry<String, List<DeliveryVariations>> entry : allDelVar.entrySet()) {

            proxyPL.setMessage("\t" + res.getString("msgSplitByReference"));

            ArrayList<DeliveryVariations> dvWithReference = (ArrayList<DeliveryVariations>) entry.getValue();
            // Each reference gets its own packing note holding only that reference's variations.
            // It gets an empty standard-line list, so standard lines appear only on the note
            // without a reference. Passing true marks the note as split by reference.
            generatePackNotes.addAll(
                    createPackingNote(proxyPL, //
                            stdDelivery, routeControl, //
                            route, rs, //
                            stop, processBU, deliveryDate, packDeadlineDate, productionDate, //
                            stdDelOnly, //
                            helperDates, //
                            firstDeliveryOfWeek, lastDeliveryOfWeek,
                            pd, (ArrayList<StandardDeliveryLine>) new ArrayList<StandardDeliveryLine>(), //
                            dvWithReference, //
                            packNoteFound, bulkPackingNote, //
                            includeHolidayUsageFactor, //
                            plpc, distributionPoint, //
                            pnRemark, dnRemark, fromExchangeCart, //
                            true));

        }

        // The note without a reference is only created when there is something left for it:
        // unreferenced variations, or standard lines that survived the fixed-amount removal.
        if (delVarWithoutReference != null && !delVarWithoutReference.isEmpty()
                || myStdDelLines != null && !myStdDelLines.isEmpty()) {

            generatePackNotes.addAll(createPackingNote(proxyPL, //
                    stdDelivery, //
                    routeControl, route, rs, stop, processBU, deliveryDate, packDeadlineDate, productionDate, stdDelOnly, //
                    helperDates, //
                    firstDeliveryOfWeek, //
                    lastDeliveryOfWeek, pd, //
                    myStdDelLines, // 
                    delVarWithoutReference, //
                    packNoteFound, bulkPackingNote, includeHolidayUsageFactor, plpc, //
                    distributionPoint, //
                    pnRemark, dnRemark, fromExchangeCart, //
                    false));
        }

        return generatePackNotes;
    }

    private void removeSDLforFixedDV(ArrayList<DeliveryVariations> deliveryVariations, ArrayList<StandardDeliveryLine> sdlLines) {
        for (DeliveryVariations dv : deliveryVariations) {

            if (!dv.isFixedAmount()) {
                continue;
            }

            sdlLines.removeIf(sdl
                    -> dv.getProduct().equals(sdl.getProductListPerCustomer().getProduct())
                    && dv.getSizeDefinition().equals(sdl.getProductListPerCustomer().getSizeDefinition())
                    && dv.getFinishingMethod().equals(sdl.getProductListPerCustomer().getFinishingMethod())
            );

        }
    }

    private boolean isProcessOutstandingDV(StandardDelivery stdDelivery, DeliveryVariations deliveryVariations) throws ServerArchipelException {

        // for outstanding orders only 

        boolean processOutstandingDV = deliveryVariations.getAmount() < 0 && deliveryVariations.isUpdateRentQty()
                || deliveryVariations.getOrigin() == 1;

        // The rental lookup runs only when the first condition already holds, because the &&
        // short-circuits. A variation counts as outstanding only when the customer still has a
        // positive rent amount for this distribution point, product, size and finishing method at
        // the maximum date.
        processOutstandingDV = processOutstandingDV
                && pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(stdDelivery.getDistributionPoint().getDepartment().getCustomer().getID(),
                        deliveryVariations.getProduct().getID(),
                        deliveryVariations.getSizeDefinition().getID(),
                        deliveryVariations.getFinishingMethod().getID(),
                        ABSUtil.getABSMaxDate(),
                        stdDelivery.getDistributionPoint().getID(),
                        -1,
                        false) > 0;
        return processOutstandingDV;
    }

    private DTOStandardDeliveryLineLoadParameters createSDLLoadParams(StandardDelivery stdDelivery, RouteStop rs, Date deliveryDate) {

        DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
        sdlLoadDTO.setId(stdDelivery.getID());
        sdlLoadDTO.setDate(deliveryDate);
        // The value is -1 when the route stop or its customer is absent.
        sdlLoadDTO.setCustID(rs != null && rs.getCustomer() != null ? rs.getCustomer().getID() : -1L);
        sdlLoadDTO.setLoadPLPC(true);
        sdlLoadDTO.setOnlyForProcBU(true);

        return sdlLoadDTO;
    }

    /**
     * Collects the distinct plant departments of all standard lines and variations, deduplicated
     * with contains. Lines whose product group has no department are skipped. The returned list is
     * never empty.
     */
    private ArrayList<PlantDepartment> getAllPlantDepartments(ArrayList<StandardDeliveryLine> stdDelLines, ArrayList<DeliveryVariations> delVarLines) throws Exception {

        ArrayList<PlantDepartment> plantDepartments = new ArrayList<>();

        if (stdDelLines != null) {
            for (StandardDeliveryLine sdl : stdDelLines) {
                PlantDepartment pd = sdl.getProductListPerDistrPoint().getProduct().getProductGroup().getPlantDepartment();
                if (pd != null && !plantDepartments.contains(pd)) {
                    plantDepartments.add(pd);
                }
            }
        }

        if (delVarLines != null) {
            for (DeliveryVariations dv : delVarLines) {
                PlantDepartment pd = dv.getProduct().getProductGroup().getPlantDepartment();
                if (pd != null && !plantDepartments.contains(pd)) {
                    plantDepartments.add(pd);
                }
            }
        }

        // if no plant department found, use the default one of the current plant
        if (plantDepartments == null || plantDepartments.isEmpty()) {
            // The default department is looked up once per generator instance and reused
            // afterwards. The class has prototype scope, so each injected generator does its own
            // lookup.
            if (defPlantDepart == null) {
                defPlantDepart = pdPlantDepartment.getDefaultPlantDepartment(//
                        session.getCurrentBusinessUnit().getPlant().getID());
            }

            // Falls back to a single default entry when no line names a department, so callers
            // always have at least one department to iterate.
            plantDepartments.add(defPlantDepart);
        }

        return plantDepartments;
    }

    /**
     * Moves the lines belonging to the given department from the input lists into the "my" lists.
     * The inputs are changed in place, so repeated calls over several departments leave only
     * unassigned lines behind. Departments are matched by ID, and lines with no department are
     * never moved.
     */
    private void fillPlantDepartmentLines(//
            PlantDepartment pd, //
            ArrayList<StandardDeliveryLine> stdDelLines, ArrayList<DeliveryVariations> delVarLines, //
            ArrayList<StandardDeliveryLine> myStdDelLines, ArrayList<DeliveryVariations> myDelVarLines) {

        if (stdDelLines != null) {

            for (Iterator it = stdDelLines.iterator(); it.hasNext();) {

                StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
                PlantDepartment pd1 = sdl.getProductListPerDistrPoint().getProduct().getProductGroup().getPlantDepartment();

                if (pd1 != null && pd1.getID() == pd.getID()) {
                    myStdDelLines.add(sdl);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is being walked.
                    it.remove();
                }
            }

        }

        if (delVarLines != null) {

            for (Iterator it1 = delVarLines.iterator(); it1.hasNext();) {
                DeliveryVariations dv = (DeliveryVariations) it1.next();
                PlantDepartment pd1 = dv.getProduct().getProductGroup().getPlantDepartment();

                if (pd1 != null && pd1.getID() == pd.getID()) {
                    myDelVarLines.add(dv);
                    it1.remove();
                }
            }
        }
    }

    /**
     * <p>
     * generate packing note and its packing note lines for given delivery
     * </p>
     *
     * @throws java.lang.Exception
     *
     *
     */
    private ArrayList<PackingNote> createPackingNote(//
            ProxyCallbackProgressListener proxyPL, //
            StandardDelivery stdDelivery, //
            RouteControl routeControl, Route route, RouteStop rs, //
            Stop stop, BusinessUnit processBU, //
            Date deliveryDate, Time packDeadlineDate, //
            Date productionDate, boolean stdDelOnly, //
            ArrayList<HelperDay> helperDates, //
            boolean firstDeliveryOfWeek, //
            boolean lastDeliveryOfWeek, //
            PlantDepartment plantDepartment, //
            ArrayList<StandardDeliveryLine> stdDelLines, //
            ArrayList<DeliveryVariations> delVarLines, //
            boolean packNoteFound, //
            PackingNote bulkPackingNote, //
            boolean includeHolidayUsageFactor, //
            String pnRemark, String dnRemark, boolean fromExchangeCart, boolean isSplitByReference) throws Exception {

        // This overload supplies null for the product list per customer and the distribution
        // point.
        return createPackingNote(proxyPL, stdDelivery, routeControl, route, rs, stop, processBU,
                deliveryDate, packDeadlineDate, productionDate, stdDelOnly,
                helperDates, firstDeliveryOfWeek, lastDeliveryOfWeek,
                plantDepartment, stdDelLines, delVarLines, packNoteFound,
                bulkPackingNote, includeHolidayUsageFactor,
                null, null, pnRemark, dnRemark, fromExchangeCart, isSplitByReference);
    }

    /**
     * Returns -1 when the note has no line list, which sets that case apart from a note whose
     * lines sum to 0. For example, lines of 3 and 4 give 7.
     */
    private int getToBeDeliveredAmount(PackingNote packNote) {
        if (packNote.getAllPackingNoteLines() == null) {
            return -1;
        }
        return packNote.getAllPackingNoteLines().stream().mapToInt(pnl -> pnl.getToBeDeliveredAmount()).sum();
    }

    /**
     * Same convention as getToBeDeliveredAmount: -1 when there are no lines, otherwise the sum of
     * the replace-no-delivery quantities.
     */
    private int getReplaceNoDelAmount(PackingNote packNote) {
        if (packNote.getAllPackingNoteLines() == null) {
            return -1;
        }
        return packNote.getAllPackingNoteLines().stream().mapToInt(pnl -> pnl.getReplaceNoDelQty()).sum();
    }


// <editor-fold defaultstate="collapsed" desc="createPackingNote">
    private ArrayList<PackingNote> createPackingNote(ProxyCallbackProgressListener proxyPL,
            StandardDelivery stdDelivery, RouteControl rc, Route route, RouteStop rs, Stop stop,
            BusinessUnit processBU,
            Date deliveryDate, Time packDeadlineDate, Date productionDate, boolean onlyStandard,
            ArrayList helperDates, boolean firstDeliveryOfWeek,
            boolean lastDeliveryOfWeek, PlantDepartment pd,
            ArrayList<StandardDeliveryLine> stdDelLines,
            ArrayList<DeliveryVariations> delVarLines, boolean packNoteFound,
            PackingNote bulkPN, boolean useUsageFactorHoliday, ProductListPerCustomer plpc,
            DistributionPoint standaloneDP, String pnRemark, String dnRemark,
            boolean exchgCart, boolean byRef) throws Exception {

        // Builds the packing notes for one distribution point and delivery date. Up to two notes
        // are saved: a straight even return note and a normal note. A cancel note may also be
        // created. Returns only the notes that savePackingNote saved.
        ArrayList<PackingNote> generatePackNotes = new ArrayList<>();
        long prevDepartment = -1;
        // Once a packing note already exists, plpc is dropped. Every later branch that needs a
        // non-null plpc is then skipped: the standalone quantity definition check and the
        // standalone linen reduce factor.
        if(packNoteFound)
            plpc = null;

        boolean writeDA = false;
        // prevDepartment is always -1 in this method, so the department message is written
        // whenever the department number is not -1.
        writeDA =
                prevDepartment != (stdDelivery != null ? stdDelivery.getDistributionPoint().getDepartment().getNumber() : standaloneDP.getDepartment().getNumber());

        if(proxyPL != null && writeDA)
            proxyPL.setMessage("\t" + res.getString("Processing_department") + " "
                    + (stdDelivery != null ? stdDelivery.getDistributionPoint().getDepartment().getNumber() : standaloneDP.getDepartment().getNumber()) + " "
                    + res.getString("_Consumption_Point") + " "
                    + (stdDelivery != null ? stdDelivery.getDistributionPoint().getDistributionPointNumber() : standaloneDP.getDistributionPointNumber()) + " "
                    + res.getString("msgPNGen2") + " " + pd.getCode());
        // A stop with services equal to 1 unlinks the note from all route data. A null stop counts
        // as linked.
        boolean link = stop != null ? stop.getServices() != 1 : true;
        if(!link) {
            rc = null;
            route = null;
            rs = null;
            stop = null;
            if(proxyPL != null)
                proxyPL.setWarningMessage("\t\t" + res.getString("Generate_Packing_Services_2"));
        }

        PackingNote packNote = new PackingNote();
        packNote.setNoteNumber(0L);
        packNote.setProductionDate(productionDate);
        
        /* A stop with status 3 gives the packing note the driving date of the route control. */
        if(stop != null && stop.getStatus() == 3 && rc != null) {
            packNote.setDeliveryDate(rc.getDrivingDate());
        }else
            packNote.setDeliveryDate(deliveryDate);
        packNote.setEndDateForUse(deliveryDate);
        // With standard quantity definition 2, the end date for use becomes the date of the last
        // helper day. In that case helperDates must not be empty.
        if(stdDelivery != null && (stdDelivery.getDistributionPoint().getDepartment()
                .getCustomer().getStandardQtyDefinition() == 2 ||
                (plpc != null && standaloneDP.getDepartment().getCustomer().getStandardQtyDefinition() == 2))) {
            HelperDay hd = (HelperDay) helperDates.get(helperDates.size() - 1);
            packNote.setEndDateForUse(hd.date);
        }
        packNote.setOriginalDate(deliveryDate);
        packNote.setStatus(genPackingNoteStatus);
        packNote.setDistributionPoint(stdDelivery != null ? stdDelivery.getDistributionPoint() : standaloneDP);
        packNote.setDeliveryPoint(stdDelivery != null ? stdDelivery.getDistributionPoint().getDeliveryPoint() : standaloneDP.getDeliveryPoint());
        packNote.setPlantDepartment(pd);
        packNote.setTransportArticle(stdDelivery != null ? stdDelivery.getTransportArticle() : (TransportArticle) pdTransportArticle.getDefaultTransportArticle());
        packNote.setEmployee(null);

        packNote.setProcessBU(processBU);
        //by default, invoice by the processing BU
        packNote.setInvoiceBU(processBU);

        // A customer-specific invoice business unit from the product layer overrides the
        // processing business unit set just above.
        BusinessUnit invBU = pdProduct.getInvoiceBusinessUnit(packNote.getDistributionPoint().getDepartment().getCustomer().getID(), -1L);
        if(invBU != null)
            packNote.setInvoiceBU(invBU);
        packNote.setInternalProcessingBU(hasInternalcalc ? processBU : null);

        packNote.setRoute(route);
        packNote.setRouteControl(rc);
        packNote.setDeadline(packDeadlineDate);
        DistributionPoint dipForRemark = (stdDelivery != null ? stdDelivery.getDistributionPoint() : standaloneDP);
        packNote.setRemark(dnRemark == null
                ? dipForRemark.getRemarkOnDeliveryNote(deliveryDate)
                : dnRemark);
        packNote.setPnRemark(pnRemark == null
                ? dipForRemark.getRemarkOnPackingNote(deliveryDate)
                : pnRemark);
        packNote.setCleanReturn(false);
        packNote.setOccupancy(stdDelivery != null ? stdDelivery.getDistributionPoint()
                .getDepartment().getOccupancy() : standaloneDP.getDepartment().getOccupancy());
        // A new note is given sequence number 1 unless it already holds 2. Sequence 2 is used
        // below for cancel notes.
        if(packNote.getSequenceNumber() != 2)
            packNote.setSequenceNumber((byte) 1);
        packNote.setOrigin(0);
        packNote.setConsignmentNoteID(-1L);
        packNote.setStraightEvenReturn(false);
        packNote.setStop(stop);
        // With byRef, the reference is taken from the first delivery variation only.
        if(byRef && delVarLines != null && !delVarLines.isEmpty())
            packNote.setReferenceNumber(delVarLines.get(0).getReference());
        if(stop != null)
            packNote.setStopNumber(stop.getStopNumber());
        else
            packNote.setStopNumber(rs == null ? 0 : rs.getStopNumber());
        // Standalone distribution points get -999 as their combined transportation number.
        packNote.setCombinedTransportationNr(stdDelivery != null ? stdDelivery.getCombinedTransportationNr() : -999);
        // Set status and reduction factor
        if(generatePrePackingNotes) {
            int standardDeliveryLinenReduction = stdDelivery != null ? stdDelivery.getLinenReduction()
                    : pdStandardDelivery.getLinenReduction(standaloneDP.getID(), 1);
            int customerLinenReduceFactor = 0;
            
            if(stdDelivery != null)
                customerLinenReduceFactor = stdDelivery.getDistributionPoint().getDepartment().getCustomer().getLinenReduceFactor();
            else if(plpc != null)
                customerLinenReduceFactor = standaloneDP.getDepartment().getCustomer().getLinenReduceFactor();
            computeStatusAndReduceFactorForPrePackingNotes(packNote, customerLinenReduceFactor, standardDeliveryLinenReduction);
        }

        // The copy is taken after every header field is set, so both notes share the same header.
        // Its lines are cleared so the two notes never share a line list.
        PackingNote packNoteStr = (PackingNote) packNote.makeCopy();
        /* The copy holds the straight even return lines */
        packNoteStr.setStraightEvenReturn(true);
        packNoteStr.setAllPackingNoteLines(new ArrayList<>());

        /* Add all the lines and return the processed delivery variations */
        ArrayList<DeliveryVariations> delVarsProcessed =
                addLinesToPackingNote(proxyPL, packNote, packNoteStr, stdDelLines, delVarLines,
                stdDelivery != null ? stdDelivery.isGeneratingZeroLines() : true, helperDates,
                firstDeliveryOfWeek, lastDeliveryOfWeek, useUsageFactorHoliday, plpc,
                settingALWAYSCONSIDERDELSTOPCPL == 1 && stdDelivery != null ? stdDelivery.getID() : -1L,
                exchgCart);
        /* The Packing/Delivery stop need to match the Delivery Point of the packing notes that were generated */
        boolean linkToRouteStop = true;
        // If the delivery point of the stop or route stop differs from the distribution point's
        // delivery point, all lines and processed variations are emptied. Nothing is then saved,
        // and linkToRouteStop selects the message shown at the end.
        if(delVarsProcessed != null && !delVarsProcessed.isEmpty() && stdDelivery != null
                && stdDelivery.getDistributionPoint().getDeliveryPoint() != null) {
            long curDelPoint = stdDelivery.getDistributionPoint().getDeliveryPoint().getID();
            if(stop != null && (stop.getDeliveryPoint() != null && stop.getDeliveryPoint().getID() != curDelPoint) ||
                    (rs != null && rs.getDeliveryPoint() != null && rs.getDeliveryPoint().getID() != curDelPoint)) {
                linkToRouteStop = false;
                ABSUtil.removeAll(delVarsProcessed);
                ABSUtil.removeAll(packNote.getAllPackingNoteLines());
                ABSUtil.removeAll(packNoteStr.getAllPackingNoteLines());
            }
        }

        /* If all quantities on the delivery stop are 0, then no packing note needs to be created */
        boolean pnToCancel = hasFixedDeliveryAdjustCirc && packNote.getAllPackingNoteLines() != null && packNote.getAllPackingNoteLines().size() != 0
                ? getToBeDeliveredAmount(packNote) + getReplaceNoDelAmount(packNote) == 0
                : false;
        /* If both the normal packing note and the straight even return need to be create, all field problems needs to be added to the normal only. */
        boolean bothPN = packNoteStr.getAllPackingNoteLines() != null && packNoteStr.getAllPackingNoteLines().size() != 0 &&
                packNote.getAllPackingNoteLines() != null && packNote.getAllPackingNoteLines().size() != 0
                && !pnToCancel;

        ArrayList<DeliveryVariations> delVarsSER = new ArrayList<>();
        // When both notes will be saved, each persisted variation (ID > 0) whose product, size and
        // finishing method match a straight even return line moves to that note. The rest stay
        // with the normal note. The list must not be null here.
        Iterator it = delVarsProcessed.iterator();
        while(bothPN && it.hasNext()) {
            DeliveryVariations dv = (DeliveryVariations) it.next();
            for(PackingNoteLine pnLineSER : packNoteStr.getAllPackingNoteLines()) {
                if(dv.getID() > 0 && pnLineSER.getProduct().getID() == dv.getProduct().getID()
                        && pnLineSER.getSizeDefinition().getID() == dv.getSizeDefinition().getID()
                        && pnLineSER.getFinishingMethod().getID() == dv.getFinishingMethod().getID()) {
                    delVarsSER.add(dv);
                    it.remove();
                }
            }
        }
        boolean pnCreated = false;
        /* Store Straight Even Return Lines */
        if(packNoteStr.getAllPackingNoteLines() != null && packNoteStr.getAllPackingNoteLines().size() != 0) {
            pnCreated = true;
            // The seventh argument is true only when the normal note has no lines.
            generatePackNotes.addAll(savePackingNote(proxyPL, packNoteStr, rc, rs, bothPN ? delVarsSER : delVarsProcessed,
                    stdDelivery != null ? (int) stdDelivery.getNumberOfTransportArticles() : 1,
                    packNote.getAllPackingNoteLines() == null || (packNote.getAllPackingNoteLines() != null &&
                    packNote.getAllPackingNoteLines().isEmpty()),
                    bulkPN,
                    stdDelivery != null ? stdDelivery.isGeneratingZeroLines() : false,
                    exchgCart));
            // The last packing date is recorded and committed here only when no normal note
            // follows. Otherwise the normal-note branch does it, so the standard delivery is
            // stored once.
            if(packNote.getAllPackingNoteLines() == null || (packNote.getAllPackingNoteLines() != null &&
                    packNote.getAllPackingNoteLines().isEmpty())) {
                if(stdDelivery != null) {
                    stdDelivery.setLastPackingDate(deliveryDate);
                    pdStandardDelivery.storeInfo(stdDelivery);
                }
                Transaction.commit();
            }
        }
        /* Store Normal Lines */
        //All problem lines are only to be added to the normal packing note.
        if(packNote.getAllPackingNoteLines() != null && packNote.getAllPackingNoteLines().size() != 0 && !pnToCancel) {
            pnCreated = true;
            generatePackNotes.addAll(savePackingNote(proxyPL, packNote, rc, rs, delVarsProcessed,
                    stdDelivery != null ? (int) stdDelivery.getNumberOfTransportArticles() : 1,
                    true, bulkPN,
                    stdDelivery != null ? stdDelivery.isGeneratingZeroLines() : false,
                    exchgCart));
            if(stdDelivery != null) {
                stdDelivery.setLastPackingDate(deliveryDate);
                pdStandardDelivery.storeInfo(stdDelivery);
            }
            Transaction.commit();
        }

        // Moves the production date back by the service days. It then moves back one more day for
        // each non-business day or day 6 or 7 between that date and the delivery date, inclusive.
        // For example: delivery on day 5 with 2 service days gives day 3. If days 3 to 5 hold one
        // plant holiday, the result is day 2.
        if(hasORS && hasInternalcalc && deliveryDate != null) {
            int nrServiceDays = pdPackingNote.getServiceDaysForPackingNoteProdDate(packNote.getID());
            if(nrServiceDays > 0) {
                Date newProductionDate = ABSUtil.getDatePlusDays(deliveryDate, -nrServiceDays);

                // Count non-business days and weekends up to the delivery date.
                Date currentDate = new Date(System.currentTimeMillis());
                int decrease = 0;
                for(Date dateCheck = newProductionDate; ABSUtil.compareSQLDates(dateCheck, deliveryDate) <= 0; dateCheck = ABSUtil.getDatePlusDays(dateCheck, 1)) {
                    if(pdNonBusinessDay.isNonBusinessDay(1, packNote.getPlantDepartment().getPlant().getID(), dateCheck) ||
                            pdNonBusinessDay.isNonBusinessDay(2, packNote.getCustomer().getID(), dateCheck) ||
                            pdNonBusinessDay.isNonBusinessDay(3, packNote.getDepartment().getID(), dateCheck) ||
                            ABSUtil.getABSDayOfWeek(dateCheck) == 6 ||
                            ABSUtil.getABSDayOfWeek(dateCheck) == 7) {
                        decrease++;
                    }
                }
                newProductionDate = ABSUtil.getDatePlusDays(newProductionDate, -decrease);
                // A result on day 6 moves back one day and a result on day 7 moves back two days,
                // so both land on day 5.
                if(ABSUtil.getABSDayOfWeek(newProductionDate) == 6)
                    newProductionDate = ABSUtil.getDatePlusDays(newProductionDate, -1);
                if(ABSUtil.getABSDayOfWeek(newProductionDate) == 7)
                    newProductionDate = ABSUtil.getDatePlusDays(newProductionDate, -2);
                // Do not go back in the past.
                if(ABSUtil.compareSQLDates(newProductionDate, new Date(System.currentTimeMillis())) < 0)
                    newProductionDate = currentDate;
                packNote.setProductionDate(newProductionDate);
                pdPackingNote.updatePNProductionDate(packNote.getID(), newProductionDate);
                Transaction.commit();
                if(proxyPL != null)
                    proxyPL.setWarningMessage(res.getString("msgChangeProductionDate") + " " + newProductionDate);
            }
        }
        if(delVarsProcessed != null && delVarsProcessed.size() != 0) {
            boolean notOnlyProcessedDelVars = false;
            for(DeliveryVariations delVars : delVarsProcessed) {
                if(!delVars.isOnlyProcessed()){
                    notOnlyProcessedDelVars = true;
                    break;
                }
            }
            // A cancel note is created with status PN 40 and sequence 2 when any variation is more
            // than only processed, or when all quantities added up to zero. The note number is
            // reset so create assigns a new one.
            if(notOnlyProcessedDelVars || pnToCancel) {
                pnCreated = true;
                packNote.setNoteNumber(0L);
                packNote.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "40", session.getLocale())));
                packNote.setSequenceNumber((byte) 2);
                pdPackingNote.create(packNote);
                if(proxyPL != null) {
                    proxyPL.setMessage("\t\t" + res.getString("_Create_cancel_packing_note") + " " + packNote.getNoteNumber());
                }
            }
            for(Iterator<DeliveryVariations> itDelVars = delVarsProcessed.iterator(); itDelVars.hasNext();) {
                DeliveryVariations delVars = itDelVars.next();
                // Only-processed variations are detached from any note and marked processed. They
                // are stored here only when no note ID exists; otherwise the loop below stores
                // them.
                if(delVars.isOnlyProcessed()) {
                    delVars.setPackingNote(null);
                    delVars.setProcessed(true);
                    if(proxyPL != null) {
                        proxyPL.setMessage("\t\t" + res.getString("The_Following_Product") + " " + delVars.getProduct().getCode()
                                + " " + res.getString("having") + res.getString("msgSPSize") + " " + delVars.getSizeDefinition().getCode()
                                + " " + res.getString("and") + res.getString("Finishing_Method") + " " + delVars.getFinishingMethod().getCode()
                                + " " + res.getString("not_active_counted_and_processed"));
                    }
                    if(packNote.getID() == -1)
                        pdDeliveryVariations.storeInfo(delVars);
                }
                if(packNote.getID() != -1) {
                    // Unsaved variations get this note as their cause note. On a unique-index
                    // clash, the amount is added to the existing row instead. If no such row is
                    // found, the original exception is rethrown.
                    if(delVars.getID() == -1) {
                        delVars.setCauseNote(packNote);
                        try {
                            pdDeliveryVariations.create(delVars);
                        }catch(UniqueConstrainedException ex) {
                            DeliveryVariations delVarTemp =
                                    pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(),
                                    delVars.getProduct().getID(), delVars.getSizeDefinition().getID(),
                                    delVars.getFinishingMethod().getID(),
                                    delVars.getPackingNote() != null ? delVars.getPackingNote().getID() : -1,
                                    delVars.isProcessed(), delVars.getDeliveryDate(), delVars.getOrigin(),
                                    delVars.getCauseNote() != null ? delVars.getCauseNote().getID() : -1,
                                    delVars.isUpdateRentQty(), delVars.getSoilCountSubType(),
                                    delVars.getReference(), delVars.getWebOrderLine() == null ? -1 : delVars.getWebOrderLine().getID(),
                                    delVars.getID(),
                                    delVars.getReasonCode() != null ? delVars.getReasonCode().getID() : -1,
                                    delVars.getAdjustmentReason() != null ? delVars.getAdjustmentReason().getID() : -1);
                            if(delVarTemp != null) {
                                delVarTemp.setAmount(delVarTemp.getAmount() + delVars.getAmount());
                                pdDeliveryVariations.storeInfo(delVarTemp);
                            }else
                                throw ex;
                        }
                    }else {
                        // Variations that already exist are linked to this note and updated.
                        delVars.setPackingNote(packNote);
                        pdDeliveryVariations.storeInfo(delVars);
                    }
                }
            }
            Transaction.commit();
        }
        // Explains why no note was made. A stop delivery point mismatch takes precedence over an
        // existing packing note.
        if(!pnCreated) {
            String messageStr = "\t\t" + res.getString("_No_products_to_be");
            if(!linkToRouteStop)
                messageStr += " " + res.getString("msgStopDeliveryPointNotMatch");
            else if(packNoteFound) {
                // Looks up the existing note for the same distribution point, date, plant
                // department and bulk note so that its number can be reported.
                PackingNote dupPack = pdPackingNote.getPackingNote(stdDelivery != null ? stdDelivery.getDistributionPoint().getID() : standaloneDP.getID(),
                        deliveryDate, 0, pd != null ? pd.getID() : -1, bulkPN != null ? bulkPN.getID() : -1);
                if(dupPack == null)
                    messageStr += " " + res.getString("because_a_packing");
                else {
                    String pattern = res.getString("because_a_packing_note_number");
                    MessageFormat message1 = new MessageFormat("");
                    message1.applyPattern(pattern);
                    // The note number is passed as a string so MessageFormat does not apply locale
                    // digit grouping to it.
                    String message = message1.format(new String[]{"" + dupPack.getNoteNumber()});
                    messageStr += " " + message;
                    // The original and changed delivery dates are added only when the existing
                    // note's delivery date was moved.
                    if(ABSUtil.compareSQLDates(dupPack.getOriginalDate(), dupPack.getDeliveryDate()) != 0) {
                        pattern = res.getString("msgDeliveryDateChanged");
                        message1 = new MessageFormat("");
                        message1.applyPattern(pattern);
                        message = message1.format(new String[]{"" + dupPack.getOriginalDate(), "" + dupPack.getDeliveryDate()});
                        messageStr += " " + message;
                    }
                }
            }
            if(proxyPL != null)
                proxyPL.setMessage(messageStr);
        }
        return generatePackNotes;
    }

    private static class Old_MySequenceComparator implements Comparator<PackingNoteLine>, Serializable {
        public int compare(PackingNoteLine pnl1, PackingNoteLine pnl2) {
            int val = compareNumbers(pnl1.getPackingSequence(), pnl2.getPackingSequence());
            if (val != 0) {
                return val;
            }
            // Fill percentage of one cart. Example: 7 to be delivered with a max cart qty of 10
            // gives 70. A max cart qty of 0 makes the double division produce infinity, which the
            // cast clamps to Integer.MAX_VALUE.
            int perc1 = (int) Math.round(pnl1.getToBeDeliveredAmount() * 100 / (double)pnl1.getProduct().getMaxCartQty());
            int perc2 = (int) Math.round(pnl2.getToBeDeliveredAmount() * 100 / (double)pnl2.getProduct().getMaxCartQty());
            // The comparison is negated so that, within the same packing sequence, fuller lines
            // sort first.
            return -compareNumbers(perc1, perc2);
        }
    }

    private static class MyPNSequenceComparator implements Comparator<PackingNote>, Serializable {

        @Override
        public int compare(PackingNote pn1, PackingNote pn2) {
            // Each packing note is ordered by the packing sequence of its first line, so every
            // note compared must have at least one line.
            PackingNoteLine pnl1 = (PackingNoteLine) pn1.getAllPackingNoteLines().get(0);
            PackingNoteLine pnl2 = (PackingNoteLine) pn2.getAllPackingNoteLines().get(0);
            return compareNumbers(pnl1.getPackingSequence(), pnl2.getPackingSequence());
        }

    }

    private ArrayList<PackingNote> savePackingNote(ProxyCallbackProgressListener proxyPL, PackingNote packNote, RouteControl routeControl, RouteStop rs, ArrayList<DeliveryVariations> processedDelVars, int noOfCopies, boolean connectAllDelvars, PackingNote bulkPackingNote, boolean isGeneratingZeroLines, boolean fromExchangeCart) throws ServerArchipelException {
        ArrayList<PackingNote> generatePackNotes = new ArrayList();
        // Skips a note with nothing to deliver or replace when a matching note already exists, so
        // a zero-line note is not generated twice. This never applies to calls from the delivery
        // variation form.
        if (!this.isCalledFromDeliveryVarForm && (isGeneratingZeroLines) && getToBeDeliveredAmount(packNote) + getReplaceNoDelAmount(packNote) == 0 && this.pdPackingNote.isPackingNoteFound(packNote.getDistributionPoint().getID(), packNote.getDeliveryDate(), packNote.getOrigin(), packNote.getPlantDepartment().getID(), packNote.getBulkPackingNoteID())) {
            return generatePackNotes;
        }
        if (routeControl != null) {
            if ((routeControl.getDriver() == null) && (rs.getRoute() != null)) {
                routeControl.setDriver(rs.getRoute().getDriver());
            }
            routeControl.setPackingstatus(2);
            // An ID of -1 means the route control is not persisted yet, so it is created.
            // Otherwise only its packing status is updated.
            if (routeControl.getID() == -1L) {
                this.pdRouteControl.create(routeControl);
            } else {
                this.pdRouteControl.updateRouteControlPackingStatus(routeControl.getID(), 2);
            }
        }
        long statusCancelled = AppServer.getInstance().getStatusID("PN", "40", this.session.getLocale());
        ArrayList<PackingNote> packingNotes = new ArrayList();
        if ((bulkPackingNote != null) && (!packNote.isStraightEvenReturn()) && (!packNote.getDistributionPoint().getDepartment().isExcludeFromBulkDelivery())) {
            // The first use of a new bulk note creates it with note number 0 and registers it.
            // Later uses lock the existing bulk note before its lines are merged below.
            if (bulkPackingNote.getID() == -1L) {
                bulkPackingNote.setNoteNumber(0L);
                this.pdPackingNote.create(bulkPackingNote);
                this.pdPackingNote.setBulkPackingNote(bulkPackingNote.getID());
                if (proxyPL != null) {
                    proxyPL.setMessage("\t" + this.res.getString("_Create_bulk_packing_note") + " " + bulkPackingNote.getNoteNumber());
                    proxyPL.addProcessedObject(bulkPackingNote.createVO());
                }
                generatePackNotes.add(bulkPackingNote);
            } else {
                this.pdPackingNote.lockAndGetUpdateInfo(bulkPackingNote);
            }
            // Notes under a bulk note of origin 6 are stored as cancelled; only the bulk note
            // carries the goods.
            if (bulkPackingNote.getOrigin() == 6) {
                packNote.setStatus(new Status(statusCancelled));
                packNote.getStatus().setCode("40");
            }
            packNote.setBulkPackingNoteID(bulkPackingNote.getID());
        }
        // This condition must match the one at the link step below. Both decide whether the note
        // is split into carts and whether variations are linked per cart.
        if ((!fromExchangeCart) && (this.hasLoadOptimiser) && (bulkPackingNote == null) &&packNote.getDistributionPoint().getDepartment().getCustomer().isAutoLoadPacking()) {
            if (!this.isCustomerANG && !this.isCustomerSHL) {
                packingNotes.addAll(splitPackingNotesToCarts(packNote));
            } else {
                packingNotes.addAll(old_splitPackingNotesToCarts(packNote));
            }
        }
        else {
            packingNotes.add(packNote);
        }
        Iterator it = packingNotes.iterator();
        while (it.hasNext())
        {
            PackingNote pn = (PackingNote)it.next();
            // The invoice and internal business units are looked up from the product on the first
            // line only.
            PackingNoteLine pnl = (PackingNoteLine)pn.getAllPackingNoteLines().get(0);
            BusinessUnit invBU = this.pdProduct.getInvoiceBusinessUnit(pn.getDistributionPoint().getDepartment().getCustomer().getID(), pnl.getProduct().getID());
            if (invBU != null) {
                pn.setInvoiceBU(invBU);
            }
            BusinessUnit internalBU = this.pdProduct.getInternalProcessingBusinessUnitForProduct(pn.getProcessBU().getID(), pn.getDistributionPoint().getDepartment().getCustomer().getID(), pnl.getProduct().getID());
            if (internalBU != null) {
                pn.setInternalProcessingBU(internalBU);
            }
            for (int i = 0; i < noOfCopies; i++)
            {
                // The note number is reset before each create, so every copy is stored as a new
                // note. The same object is added once per copy, and each create overwrites its ID.
                pn.setNoteNumber(0L);
                // With fixed delivery adjustment, a note with nothing to deliver is still created,
                // but as cancelled and with sequence number 2.
                if ((this.hasFixedDeliveryAdjustCirc) && (getToBeDeliveredAmount(pn) == 0))
                {
                    pn.setStatus(new Status(statusCancelled));
                    pn.setSequenceNumber((byte)2);
                }
                pn.setID(this.pdPackingNote.create(pn));
                if (proxyPL != null)
                {
                    if (pn.getStatus().getID() == statusCancelled) {
                        proxyPL.setMessage("\t\t" + this.res.getString("_Create_cancel_packing_note") + " " + pn.getNoteNumber());
                    } else {
                        proxyPL.setMessage("\t\t" + this.res.getString("_Create_packing_note") + " " + pn.getNoteNumber());
                    }
                    proxyPL.addProcessedObject(pn.createVO());
                }
                generatePackNotes.add(pn);
            }
        }
        // The lines are moved onto the bulk note with their amounts multiplied by the number of
        // copies. Delivery, replacement and location data are cleared because the bulk line is a
        // fresh aggregate.
        if ((bulkPackingNote != null) && (!packNote.isStraightEvenReturn()) && (!packNote.getDistributionPoint().getDepartment().isExcludeFromBulkDelivery())) {
            for (PackingNoteLine pnline : packNote.getAllPackingNoteLines()) {
                int savToBeDelivered = pnline.getToBeDeliveredAmount();
                int savStandard = pnline.getStandardAmount();
                int savVarAmount = pnline.getVariationAmount();
                pnline.setID(-1L);
                pnline.setPackingNote(bulkPackingNote);
                pnline.setToBeDeliveredAmount(savToBeDelivered * noOfCopies);
                pnline.setVariationAmount(savVarAmount * noOfCopies);
                pnline.setStandardAmount(savStandard * noOfCopies);
                pnline.setDeliveredAmount(0);
                pnline.setDeliveredCogQty(0);
                pnline.setLocation(null);
                pnline.setRemarkForPackingInstructions(null);
                pnline.setAutoReplacementQty(0);
                pnline.setReplacementQty(0);
                pnline.setReplacementLossQty(0);
                pnline.setUpdateRentQty(0);
                pnline.setOrigin('\001');
                try {
                    this.pdPackingNoteLine.create(pnline, false);
                } catch (UniqueConstrainedException uce) {
                    this.pdPackingNoteLine.updateBulkPackingNoteLine(bulkPackingNote.getID(), pnline.getProduct().getID(), pnline.getSizeDefinition().getID(), pnline.getFinishingMethod().getID(), savToBeDelivered * noOfCopies, savVarAmount * noOfCopies, savStandard * noOfCopies);
                }
            }
        }
        if ((!fromExchangeCart) && (this.hasLoadOptimiser) && (bulkPackingNote == null) && packNote.getDistributionPoint().getDepartment().getCustomer().isAutoLoadPacking()) {
            ArrayList<DeliveryVariations> delVarsSplit = new ArrayList();
            // Only stored, unprocessed variations are pulled out for linking to carts. The others
            // stay for the generic pass below.
            Iterator<DeliveryVariations> itDelVarsSplit = processedDelVars.iterator();
            while (itDelVarsSplit.hasNext()) {
                DeliveryVariations delVars = itDelVarsSplit.next();
                if ((delVars.getID() > 0L) && (!delVars.isOnlyProcessed())) {
                    delVarsSplit.add(delVars);
                    itDelVarsSplit.remove();
                }
            }
            // The running delivered totals are reset before the variations are linked, and again
            // afterwards so that none of the linking totals are left on the lines.
            updateDeliveredAmountNoPickup(packingNotes);
            Collections.sort(delVarsSplit, new LoadOptimizerDeliveryVariationsComparator());
            if (delVarsSplit.size() > 0) {
                Iterator<DeliveryVariations> itDelVars = delVarsSplit.iterator();
                while (itDelVars.hasNext()) {
                    DeliveryVariations delVars = itDelVars.next();
                    linkDeliveryVariations(packingNotes, delVars);
                }
            }
            updateDeliveredAmountNoPickup(packingNotes);
            // The linked variations are added back so that the loop below still stores or removes
            // them.
            processedDelVars.addAll(delVarsSplit);
        }
        Iterator<DeliveryVariations> itDelVars = processedDelVars.iterator();
        while (itDelVars.hasNext()) {
            DeliveryVariations delVars = itDelVars.next();
            if (delVars.isOnlyProcessed()) {
                delVars.setPackingNote(null);
                delVars.setProcessed(true);
                if (proxyPL != null) {
                    proxyPL.setMessage("\t\t" + this.res.getString("The_Following_Product") + " " + delVars.getProduct().getCode() + " "
                            + this.res.getString("having") + this.res.getString("msgSPSize") +
                            " " + delVars.getSizeDefinition().getCode() + " " + this.res.getString("and") + this.res.getString("Finishing_Method") + " " +
                            delVars.getFinishingMethod().getCode() + " " + this.res.getString("not_active_counted_and_processed"));
                }
                this.pdDeliveryVariations.storeInfo(delVars);
            } else if (delVars.getID() == -1L) {
                // New variations are saved only if they belong to this note or if all variations
                // are to be connected. Otherwise they stay in the list for a later note.
                if ((delVars.getCauseNote().equals(packNote)) || (connectAllDelvars)) {
                    delVars.setCauseNote(getMatchingPackingNote(delVars, packingNotes));
                    try {
                        this.pdDeliveryVariations.create(delVars);
                    } catch (UniqueConstrainedException ex) {
                        DeliveryVariations delVarTemp = this.pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(), delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(), delVars.getPackingNote() != null ? delVars.getPackingNote().getID() : -1L, delVars.isProcessed(), delVars.getDeliveryDate(), delVars.getOrigin(), delVars.getCauseNote() != null ? delVars.getCauseNote().getID() : -1L, delVars.isUpdateRentQty(), delVars.getSoilCountSubType(), delVars.getReference(), delVars.getWebOrderLine() == null ? -1L : delVars.getWebOrderLine().getID(), delVars.getID(), delVars.getReasonCode() != null ? delVars.getReasonCode().getID() : -1L, delVars.getAdjustmentReason() != null ? delVars.getAdjustmentReason().getID() : -1L);
                        if (delVarTemp == null) {
                            throw ex;
                        }
                        delVarTemp.setAmount(delVarTemp.getAmount() + delVars.getAmount());
                        this.pdDeliveryVariations.storeInfo(delVarTemp);
                    }
                    itDelVars.remove();
                }
            } else if ((delVars.getPackingNote() == null) || (delVars.getPackingNote().getID() == -1L) || (delVars.getPackingNote().equals(packNote)) || (connectAllDelvars)) {
                // Under the load optimiser, variations already linked to a stored cart keep that
                // link and are only dropped from the list.
                if ((!this.hasLoadOptimiser) || (bulkPackingNote != null) || (!packNote.getDistributionPoint().getDepartment().getCustomer().isAutoLoadPacking()) || (delVars.getPackingNote() == null) || (delVars.getPackingNote().getID() == -1L)) {
                    delVars.setPackingNote(getMatchingPackingNote(delVars, packingNotes));
                    try {
                        this.pdDeliveryVariations.store(delVars);
                    } catch (UniqueConstrainedException ex) {
                        DeliveryVariations delVarTemp = this.pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(), delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(), delVars.getPackingNote() != null ? delVars.getPackingNote().getID() : -1L, delVars.isProcessed(), delVars.getDeliveryDate(), delVars.getOrigin(), delVars.getCauseNote() != null ? delVars.getCauseNote().getID() : -1L, delVars.isUpdateRentQty(), delVars.getSoilCountSubType(), delVars.getReference(), delVars.getWebOrderLine() == null ? -1L : delVars.getWebOrderLine().getID(), delVars.getID(), delVars.getReasonCode() != null ? delVars.getReasonCode().getID() : -1L, delVars.getAdjustmentReason() != null ? delVars.getAdjustmentReason().getID() : -1L);
                        if (delVarTemp == null) {
                            throw ex;
                        }
                        delVarTemp.setAmount(delVarTemp.getAmount() + delVars.getAmount());
                        this.pdDeliveryVariations.storeInfo(delVarTemp);
                        // The amount now lives on the existing row, so this duplicate row is
                        // deleted.
                        this.pdDeliveryVariations.remove(delVars.getID());
                    }
                }
                itDelVars.remove();
            }
        }
        return generatePackNotes;
    }

    /**
     * Spreads a variation across cart lines that have spare capacity. Each overflow is split off
     * into a new supplementary variation on the full cart, and whatever is left moves on to later
     * carts. If no line has room, the variation keeps its remaining amount and is not stored here.
     */
    private void linkDeliveryVariations(ArrayList<PackingNote> packingNotes, DeliveryVariations delVars) throws ServerArchipelException {
        if (packingNotes.isEmpty()) {
            return;
        }
        for (PackingNote pn : packingNotes) {
            for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
                if (isSameDVAndPNLProductSizeFM(delVars, pnl) &&
                        pnl.getToBeDeliveredAmount() > pnl.getDeliveredAmountNoPickup()) {
                    // A positive variation that is not of origin 1 and whose reason code does not
                    // have inventory trigger 11 first raises a negative running total back to
                    // zero.
                    if (this.hasRelatedLoanBilling) {
                        if ((delVars.getAmount() > 0) && (delVars.getOrigin() != 1) &&
                                (delVars.getReasonCode() == null || delVars.getReasonCode().getInventoryTrigger() != 11) &&
                                (pnl.getDeliveredAmountNoPickup() < 0)) {
                            pnl.setDeliveredAmountNoPickup(0);
                        }
                    }
                    // If the whole amount fits, the variation is linked to this note and the
                    // search stops. Example: 10 to be delivered, 6 already used and an amount of 3
                    // fits. An amount of 5 would split 4 off onto this cart and carry 1 on.
                    if (pnl.getToBeDeliveredAmount() >= pnl.getDeliveredAmountNoPickup() + delVars.getAmount()) {
                        delVars.setPackingNote(pn);
                        pnl.setDeliveredAmountNoPickup(pnl.getDeliveredAmountNoPickup() + delVars.getAmount());
                        this.pdDeliveryVariations.store(delVars);
                        return;
                    } else {
                        DeliveryVariations dvSupplimentary = (DeliveryVariations) delVars.makeCopy();
                        dvSupplimentary.setID(-1L);
                        dvSupplimentary.setAmount(pnl.getToBeDeliveredAmount() - pnl.getDeliveredAmountNoPickup());
                        dvSupplimentary.setPackingNote(pn);
                        pnl.setDeliveredAmountNoPickup(pnl.getDeliveredAmountNoPickup() + dvSupplimentary.getAmount());
                        delVars.setAmount(delVars.getAmount() - dvSupplimentary.getAmount());
                        this.pdDeliveryVariations.create(dvSupplimentary);
                    }
                }
            }
        }
    }

    private void updateDeliveredAmountNoPickup(ArrayList<PackingNote> packingNotes) {
        if (packingNotes.size() > 0) {
            packingNotes.stream()
                    .flatMap(packingNote -> packingNote.getAllPackingNoteLines().stream())
                    .forEach(pnl -> pnl.setDeliveredAmountNoPickup(0));
        }
    }

    private boolean isSameDVAndPNLProductSizeFM(DeliveryVariations delVars, PackingNoteLine pnl) {
        return delVars.getProduct().getID() == pnl.getProduct().getID() &&
                delVars.getSizeDefinition().getID() == pnl.getSizeDefinition().getID() &&
                delVars.getFinishingMethod().getID() == pnl.getFinishingMethod().getID();
    }

    /**
     * Builds the reverse entry for a temporary loan. It is a new, unprocessed variation with the
     * negated amount, dated at the loan's end date, which updates the rent quantity and points
     * back to the original packing note as its cause.
     */
    public DeliveryVariations fillDeliveryVariationsForTemporaryLoan(DeliveryVariations delVars) {
        DeliveryVariations tempLoanDelVars = (DeliveryVariations)delVars.makeCopy();
        tempLoanDelVars.setID(-1L);
        tempLoanDelVars.setAmount(delVars.getAmount() * -1);
        tempLoanDelVars.setDeliveryDate(delVars.getEndDate());
        tempLoanDelVars.setUpdateRentQty(true);
        tempLoanDelVars.setPackingNote(null);
        tempLoanDelVars.setCauseNote(delVars.getPackingNote());
        tempLoanDelVars.setProcessed(false);
        tempLoanDelVars.setEndDate(null);
        return tempLoanDelVars;
    }

    private ArrayList<PackingNote> old_splitPackingNotesToCarts(PackingNote packNote) throws ServerArchipelException {
        ArrayList<PackingNote> packNotes = new ArrayList<>();
        PackingNote pn0 = old_makePackingNote(packNote, 0);
        pn0 = addProductsWithZeroMaxCartQty(pn0, packNote);
        Iterator<PackingNoteLine> it = packNote.getAllPackingNoteLines().iterator();
        while (it.hasNext())
        {
            PackingNoteLine pnl = (PackingNoteLine) it.next();
            // A zero max cart qty would divide by zero below. The product is loaded first so that
            // the error message can show its code.
            if (pnl.getProduct().getMaxCartQty() == 0) {
                this.pdProduct.loadInfo(pnl.getProduct());
                throw new PackingNoteGenerator.MaxCartException("Product " + pnl.getProduct().getCode() + ": Max Cart Quantity is 0 !");
            }
            // Whole carts only; the remainder is handled below. Example: to-be-delivered 25 with a
            // max cart qty of 10 gives 2 full-cart notes and a remainder of 5.
            int noOfNotes = pnl.getToBeDeliveredAmount() / pnl.getProduct().getMaxCartQty();
            int stdQty = pnl.getStandardAmount();
            int updateRentQtyOrg = pnl.getUpdateRentQty();
            int restToBeDelivered = pnl.getToBeDeliveredAmount() - pnl.getProduct().getMaxCartQty() * noOfNotes;
            for (int i = 0; i < noOfNotes; i++)
            {
                PackingNote pn = (PackingNote)packNote.makeCopy();
                pn.setAllPackingNoteLines(new ArrayList());
                pn.setAllPNContainers(packNote.getAllPNContainers());
                PackingNoteLine pnl1 = (PackingNoteLine)pnl.makeCopy();
                pnl1.setToBeDeliveredAmount(pnl.getProduct().getMaxCartQty());
                if (pnl1.getDeliveredAmount() > 0) {
                    pnl1.setDeliveredAmount(pnl.getProduct().getMaxCartQty());
                }
                if (pnl1.getDeliveredCogQty() > 0) {
                    pnl1.setDeliveredCogQty(pnl1.getDeliveredAmount());
                }
                // Standard quantity fills the full carts first, in order. Example: standard 15 and
                // cart size 10 give the first cart standard 10 and the second standard 5; any
                // later cart gets standard 0.
                if (stdQty > 0) {
                    if (pnl1.getToBeDeliveredAmount() <= stdQty)
                    {
                        pnl1.setStandardAmount(pnl1.getToBeDeliveredAmount());
                        stdQty -= pnl1.getStandardAmount();
                    }
                    else
                    {
                        pnl1.setStandardAmount(stdQty);
                        stdQty = 0;
                    }
                }
                else {
                    pnl1.setStandardAmount(0);
                }
                // Whatever in the cart is not standard counts as variation, so standard plus
                // variation always equals the max cart qty on these lines.
                pnl1.setVariationAmount(pnl.getProduct().getMaxCartQty() - pnl1.getStandardAmount());
                // The rent-update quantity is capped by each cart's variation. Only the very last
                // note, and only when no remainder follows, takes the whole uncapped rest, so
                // nothing is lost when there is no remainder line to carry it.
                if (i < noOfNotes - 1) {
                    pnl1.setUpdateRentQty(Math.min(pnl1.getVariationAmount(), updateRentQtyOrg));
                } else if (restToBeDelivered > 0) {
                    pnl1.setUpdateRentQty(Math.min(pnl1.getVariationAmount(), updateRentQtyOrg));
                } else {
                    pnl1.setUpdateRentQty(updateRentQtyOrg);
                }
                // Keeps a running balance of the rent-update quantity not yet handed out. It never
                // goes below zero, and whatever is left stays on the remainder line.
                if (updateRentQtyOrg > pnl1.getUpdateRentQty()) {
                    updateRentQtyOrg -= pnl1.getUpdateRentQty();
                } else {
                    updateRentQtyOrg = 0;
                }
                pnl1.setStockCountQty(0);
                pnl1.setNormStockLevel(0);
                pnl1.setPrevDeliveredQty(0);
                pnl1.setPrevStandardQty(0);
                // Only the first full-cart note for a line keeps the replacement quantity, so it
                // is not multiplied across the copies.
                if (i > 0) {
                    pnl1.setReplacementQty(0);
                }
                pn.getAllPackingNoteLines().add(pnl1);
                packNotes.add(pn);
            }
            // The source line keeps only the remainder. If nothing is left, it is removed, so only
            // partial carts reach the grouping loop below.
            pnl.setToBeDeliveredAmount(restToBeDelivered);
            // The leftover standard is written back only when positive. Otherwise the line keeps
            // its previous standard amount.
            if (stdQty > 0) {
                pnl.setStandardAmount(stdQty);
            }
            pnl.setUpdateRentQty(updateRentQtyOrg);
            if (pnl.getToBeDeliveredAmount() == 0) {
                it.remove();
            }
        }
        // Orders the remaining lines by packing sequence and then by how full a cart they would
        // make, fullest first, before they are grouped per sequence.
        Collections.sort(packNote.getAllPackingNoteLines(), new Old_MySequenceComparator());
        // This loop ends only if old_makePackingNote takes the lines it packs out of packNote's
        // list. Each pass starts a note at the packing sequence of the first remaining line.
        while (!packNote.getAllPackingNoteLines().isEmpty())
        {
            PackingNoteLine pnl = (PackingNoteLine)packNote.getAllPackingNoteLines().get(0);
            PackingNote pn = old_makePackingNote(packNote, pnl.getPackingSequence());
            packNotes.add(pn);
        }
        if (packNotes.size() > 0) {
            Collections.sort(packNotes, new MyPNSequenceComparator());
        }
        // The note built for products with a zero max cart qty always goes last, after the
        // sequence sort.
        if (pn0 != null) {
            packNotes.add(pn0);
        }
        return packNotes;
    }


    // maybe split over several carts
    private ArrayList splitPackingNotesToCarts(PackingNote packNote) throws ServerArchipelException {
        ArrayList<PackingNote> packNotes = new ArrayList<PackingNote>();
        int loadSequenceNr = 1;
        PackingNote packNoteNotOnCart = makePackingNoteNotonCart(packNote);
        // packNote contains only cart lines now

        // fillpercentage of cart! (65x65x65...)
        double maxFillPerc = (double)packNote.getTransportArticle().getMaxFillPercentage() / 100.0;
        // loop product by product
        Collections.sort(packNote.getAllPackingNoteLines(), new MyLoadOptimizerComparator());
        Iterator it = packNote.getAllPackingNoteLines().iterator();
        int packGroup = -1;
        PackingNote packNoteTemp = null;
        ArrayList<PackingNote> packingNotesPerGroup = new ArrayList<PackingNote>();
        while (it.hasNext()) {
            PackingNoteLine pnl = (PackingNoteLine) it.next();
            // creates 1 PackingNote per different packingGroup !!
            if (pnl.getProduct().getPackingGroup() != packGroup) {
                // Each group starts as a copy of the cart note, and its lines are added
                // afterwards, so lines are not shared between groups.
                packNoteTemp = (PackingNote) packNote.makeCopy();
                packGroup = pnl.getProduct().getPackingGroup();
                //create new packingNoteGroup
                packingNotesPerGroup.add(packNoteTemp);
            }
            packNoteTemp.addPackingNoteLine(pnl);        
        }    
        
        //per packGroup
        for (int j = 0; j < packingNotesPerGroup.size(); j++){
            ArrayList<PackingNote> packNotesGroup = new ArrayList<PackingNote>();
            PackingNote packNoteGroup = packingNotesPerGroup.get(j);

            // loop product by product
            it = packNoteGroup.getAllPackingNoteLines().iterator();
            boolean hasBaseProduct = false;

            while (it.hasNext()) {
                PackingNoteLine pnl = (PackingNoteLine) it.next();
                
                if (!hasBaseProduct && pnl.getProduct().getPackingProductType() == 1) {
                    hasBaseProduct = true;
                }
                // leave loop at the first supplement article once a base packingtype is detected
                // in that case no supplement article may be loaded onto the cart!
                if (pnl.getProduct().getPackingProductType() == 2 && hasBaseProduct) {
                    break;
                }
                
    
                double volumeFactor = pnl.isIgnoreVolumeFactorFromTransportArticle() ? 1.0 : packNoteGroup.getTransportArticle().getVolumeFactor();
                // The fill percentage only limits carts that hold a base product; supplement-only
                // groups may use the full cart capacity times the volume factor.
                double aux = pnl.getProduct().getMaxCartQty() * volumeFactor * (hasBaseProduct ? maxFillPerc : 1.0);
                int maxFillQty = (int) aux;
                // Truncation can turn a small positive capacity into 0, which would make the
                // division below by zero; any positive capacity is therefore raised to at least
                // one bundle.
                if (maxFillQty == 0 && aux > 0){
                    maxFillQty = 1;
                }
    
                // take multiple of bundle !! eg: 64 + 48 => 48 => 2 packing notes 48+ 16
                // dryerpoeder PB 64 kg
                int noOfNotes = pnl.getToBeDeliveredAmount() / (maxFillQty * pnl.getBundleQty());
                // The remainder stays on the original line and is later either combined into
                // another group note or placed in the free space of an existing note; with
                // maxFillQty 48 and bundle 1, 112 to deliver gives 2 full notes of 48 and a rest
                // of 16.
                int restToBeDelivered = pnl.getToBeDeliveredAmount() % (maxFillQty * pnl.getBundleQty());
                // save changed values adjust at end of method!
                int stdQty = pnl.getStandardAmount();
                int updateRentQtyOrg = pnl.getUpdateRentQty();
                int variationAmount = pnl.getVariationAmount();
                int prevRejects = pnl.getNoChargePrevRejected();
                int prevShortages = pnl.getNoChargePrevShortage();
                for (int i = 0; i < noOfNotes; i++) {
                    PackingNote pn = (PackingNote) packNoteGroup.makeCopy();
                    pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
                    pn.setAllPNContainers(packNote.getAllPNContainers());
    
                    PackingNoteLine newLine = (PackingNoteLine) pnl.makeCopy();
                    newLine.setToBeDeliveredAmount(maxFillQty * pnl.getBundleQty());
    
                    // split excessQty also
                    newLine.setDeliveredExclExcessQty(
                            pnl.getDeliveredExclExcessQty() > newLine.getToBeDeliveredAmount() ? newLine.getToBeDeliveredAmount()
                                    : pnl.getDeliveredExclExcessQty());
                    // The original keeps only what was not given to this note, so the excess
                    // quantity over all split lines adds up to the starting value.
                    pnl.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty() - newLine.getDeliveredExclExcessQty());
    
                    // split qtysold
                    newLine.setQtySold(pnl.getQtySold() > newLine.getToBeDeliveredAmount() ? newLine.getToBeDeliveredAmount() : pnl.getQtySold());
                    pnl.setQtySold(pnl.getQtySold() - newLine.getQtySold());
    
                    newLine.setHeavySoilQty(pnl.getHeavySoilQty());
                    // Heavy soil quantity moves entirely to the first split note; later notes copy
                    // the already-zeroed value.
                    pnl.setHeavySoilQty(0);
    
                    // Replacement quantities are cleared on the original after copying, so only
                    // the first split note carries them.
                    pnl.setReplacementQty(0);
                    pnl.setReplacementLossQty(0);
    
                    if (newLine.getDeliveredAmount() > 0) {
                        newLine.setDeliveredAmount(maxFillQty * pnl.getBundleQty());
                    }
                    if (newLine.getDeliveredCogQty() > 0) {
                        newLine.setDeliveredCogQty(newLine.getDeliveredAmount());
                    }
    
                    // adapt standardQty from old value
                    if (stdQty > 0) {
                        if (newLine.getToBeDeliveredAmount() <= stdQty) {
                                newLine.setStandardAmount(newLine.getToBeDeliveredAmount());
                                stdQty = stdQty - newLine.getStandardAmount();
                        } else{
                                newLine.setStandardAmount(stdQty);
                                stdQty = 0;
                        }
                    } else{
                        newLine.setStandardAmount(0);
                    }
                    // adapt variation Qty from old value
                    if (variationAmount > 0 && (newLine.getStandardAmount()<newLine.getToBeDeliveredAmount())) {
                        if (newLine.getToBeDeliveredAmount() <= variationAmount + newLine.getStandardAmount()) {
                            newLine.setVariationAmount(newLine.getToBeDeliveredAmount() - newLine.getStandardAmount());
                            variationAmount = variationAmount - newLine.getVariationAmount();
                        } else{
                                newLine.setVariationAmount(variationAmount);
                                variationAmount = 0;
                        }
                        
                    }else{
                        newLine.setVariationAmount(0);
                    }
                    // adapt prevRejects Qty from old value
                    if (prevRejects > 0) {
                        if (newLine.getToBeDeliveredAmount() <= prevRejects) {
                            newLine.setNoChargePrevRejected(newLine.getToBeDeliveredAmount());
                            prevRejects = prevRejects - newLine.getNoChargePrevRejected();
                        } else{
                            newLine.setNoChargePrevRejected(prevRejects);
                            prevRejects = 0;
                        }
                    } else{
                        newLine.setNoChargePrevRejected(0);
                    }
                    // adapt prevShortages Qty from old value
                    if (prevShortages > 0) {
                        if (newLine.getToBeDeliveredAmount() <= prevShortages) {
                            newLine.setNoChargePrevShortage(newLine.getToBeDeliveredAmount());
                            prevShortages = prevShortages - newLine.getNoChargePrevShortage();
                        } else{
                            newLine.setNoChargePrevShortage(prevShortages);
                            prevShortages = 0;
                        }
                    } else{
                        newLine.setNoChargePrevShortage(0);
                    }
    
    
                    // adapt rentQty from old value
                    if (i < noOfNotes - 1) {
                        // all but last note
                        newLine.setUpdateRentQty(Math.min(newLine.getVariationAmount(), updateRentQtyOrg));
                    } else {
                        // last note
                        if (restToBeDelivered > 0) {
                            newLine.setUpdateRentQty(Math.min(newLine.getVariationAmount(), updateRentQtyOrg)); // rest of update Rent
                                                                                                                // in last note!!
                        } else {
                            newLine.setUpdateRentQty(updateRentQtyOrg);
                        }
    
                    }
    
                    // Kept from going negative when a note takes more rent quantity than is left.
                    if (updateRentQtyOrg > newLine.getUpdateRentQty()) {
                        updateRentQtyOrg = updateRentQtyOrg - newLine.getUpdateRentQty();
                    } else {
                        updateRentQtyOrg = 0;
                    }
    
    
                    // Stock count and previous-delivery figures are not copied to split notes.
                    newLine.setStockCountQty(0);
                    newLine.setNormStockLevel(0);
                    newLine.setPrevDeliveredQty(0);
                    newLine.setPrevStandardQty(0);
    
                    if (newLine.getToBeDeliveredAmount() != 0) {
                        pn.getAllPackingNoteLines().add(newLine);
                    }
    
    
                    if (pn.getCustomer().getPrintLoadOptimizerDocument() == 1){
                        pn.setPackingNoteReportType((short) 1);
                    }
    
                    // The sequence number is incremented even when the note is dropped below for
                    // having no lines, so numbers can have gaps.
                    pn.setLoadSequenceNr(loadSequenceNr++);
                    if (pn.getAllPackingNoteLines() != null && pn.getAllPackingNoteLines().size() > 0) {
                        packNotesGroup.add(pn);
                    }
                }
    
                pnl.setToBeDeliveredAmount(restToBeDelivered);
                pnl.setStandardAmount(stdQty);
                pnl.setVariationAmount(variationAmount);
                pnl.setUpdateRentQty(updateRentQtyOrg);
                pnl.setNoChargePrevRejected(prevRejects);
                pnl.setNoChargePrevShortage(prevShortages);
    
                if (pnl.getToBeDeliveredAmount() == 0) {
                    it.remove();
                }
            }
    
            // vrije plaats . samen met onderstaande loop herschrijven extra product op cart te combineren
            Collections.sort(packNoteGroup.getAllPackingNoteLines(), new MySequenceComparator(packNoteGroup));
            while (!packNoteGroup.getAllPackingNoteLines().isEmpty()) {
                PackingNoteLine pnl = (PackingNoteLine) packNoteGroup.getAllPackingNoteLines().get(0);
                if (pnl.getProduct().getPackingProductType() == 2) {
                    break;
                }
    
                // makePackingNote removes the lines it packs from packNoteGroup; if it never
                // removes a line, this loop would not end.
                PackingNote pn = makePackingNote(packNoteGroup, true);
                if (pn != null) {
                    if (pn.getCustomer().getPrintLoadOptimizerDocument() == 1){
                        pn.setPackingNoteReportType((short) 1);
                    }
                    pn.setLoadSequenceNr(loadSequenceNr++);
                    packNotesGroup.add(pn);
                }
            }
    
    
            // plaats overige artikelen
            Iterator<PackingNoteLine> itRest = packNoteGroup.getAllPackingNoteLines().iterator();
            // start packing from last bon to allow first bon to be filled up
            Collections.reverse(packNotesGroup);
            while (itRest.hasNext()) {
                PackingNoteLine pnl = itRest.next();
                // loop through notes
                Iterator<PackingNote> itNotes = packNotesGroup.iterator();
                while (itNotes.hasNext() && pnl.getToBeDeliveredAmount() > 0) {
                    PackingNote pnn = itNotes.next();
                    int newPerc = 0;
                    // vrije plaats berekenen. als kist van 85 % is opgevuld moet onderzocht worden of
                    // andere artikelen
                    // op het vrije stuk ruimte op kist met kist-max-vulpercentage kunnen geladen
                    // worden
                    int percBase = 0;
                    int percSupp = 0;
                    
                    for (PackingNoteLine noteLine : pnn.getAllPackingNoteLines()) {
                        double volumeFactor = noteLine.isIgnoreVolumeFactorFromTransportArticle() ? 1.0 : pnn.getTransportArticle().getVolumeFactor();
                        double fillPerc = volumeFactor * pnn.getTransportArticle().getMaxFillPercentage() / 100.0;
    
                        if (noteLine.getProduct().getPackingProductType() == 1) {
                            // Base
                            percBase = percBase + (int) Math.round(
                                    ((double) noteLine.getToBeDeliveredAmount() / noteLine.getBundleQty())
                                    * 100.0 / (noteLine.getProduct().getMaxCartQty() * fillPerc));
                        } else {
                            // supplement
                            percSupp = percSupp + (int) Math.round(
                                    ((double) noteLine.getToBeDeliveredAmount() / noteLine.getBundleQty())
                                    * 100.0 / (noteLine.getProduct().getMaxCartQty() * volumeFactor));
                        }
                    }
                    // vrije ruimte berekenen
                    if (pnl.getProduct().getPackingProductType() == 2) {
                        // For a supplement, base usage is scaled back to real cart space: with max
                        // fill 85 and percBase 100, 100 - 85 - percSupp of the cart is still free.
                        newPerc = 100 - (int) Math.round(pnn.getTransportArticle().getMaxFillPercentage() * (double)percBase / 100.0) - percSupp;
                    } else {
                        newPerc = 100 - percBase;
                    }
    
                    // No line is added when the note has no free space; the next note is tried
                    // instead.
                    if (newPerc > 0) {
                        double volumeFactor = pnl.isIgnoreVolumeFactorFromTransportArticle() ? 1.0 : packNoteGroup.getTransportArticle().getVolumeFactor();
                        int maxFillQty = (int) ((pnl.getProduct().getMaxCartQty() * volumeFactor * newPerc) / 100.0);
                        PackingNoteLine newLine = (PackingNoteLine) pnl.makeCopy();
    
                        int prevRejects = newLine.getNoChargePrevRejected();
                        int prevShortages = newLine.getNoChargePrevShortage();
    
                        newLine.setHeavySoilQty(pnl.getHeavySoilQty());
                        pnl.setHeavySoilQty(0);
    
                        // Capacity is capped at the whole bundles still to deliver, so a line
                        // never receives more than remains.
                        if (maxFillQty * pnl.getBundleQty() > pnl.getToBeDeliveredAmount()) {
                            // maximaal beschikbare artikelen op cart
                            maxFillQty = pnl.getToBeDeliveredAmount() / pnl.getBundleQty();
                        }
    
                        newLine.setToBeDeliveredAmount(maxFillQty * pnl.getBundleQty());
    
                        // split excessQty also
                        newLine.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty() > newLine.getToBeDeliveredAmount()
                                ? newLine.getToBeDeliveredAmount() : pnl.getDeliveredExclExcessQty());
                        pnl.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty() - newLine.getDeliveredExclExcessQty());
    
                        // split qtysold
                        newLine.setQtySold(pnl.getQtySold() > newLine.getToBeDeliveredAmount() ? newLine.getToBeDeliveredAmount() : pnl.getQtySold());
                        pnl.setQtySold(pnl.getQtySold() - newLine.getQtySold());
    
                        if (newLine.getDeliveredAmount() > 0) {
                            newLine.setDeliveredAmount(maxFillQty * pnl.getBundleQty());
                        }
                        if (newLine.getDeliveredCogQty() > 0) {
                            newLine.setDeliveredCogQty(newLine.getDeliveredAmount());
                        }
    
                        // adapt standardQty
                        if (newLine.getStandardAmount() > 0) {
                            if (newLine.getToBeDeliveredAmount() <= newLine.getStandardAmount()) {
                                newLine.setStandardAmount(newLine.getToBeDeliveredAmount());
                            }
                        }else{
                            newLine.setStandardAmount(0);
                        }
                        // adapt prevRejects Qty from old value
                        if (prevRejects > 0) {
                            if (newLine.getToBeDeliveredAmount() <= prevRejects) {
                                newLine.setNoChargePrevRejected(newLine.getToBeDeliveredAmount());
                                prevRejects = prevRejects - newLine.getNoChargePrevRejected();
                            } else{
                                newLine.setNoChargePrevRejected(prevRejects);
                                prevRejects = 0;
                            }
                        } else{
                            newLine.setNoChargePrevRejected(0);
                        }
                        // adapt prevShortages Qty from old value
                        if (prevShortages > 0) {
                            if (newLine.getToBeDeliveredAmount() <= prevShortages) {
                                newLine.setNoChargePrevShortage(newLine.getToBeDeliveredAmount());
                                prevShortages = prevShortages - newLine.getNoChargePrevShortage();
                            } else{
                                newLine.setNoChargePrevShortage(prevShortages);
                                prevShortages = 0;
                            }
                        } else{
                            newLine.setNoChargePrevShortage(0);
                        }
    
                        // Here variation is derived from the standard amount instead of shared out
                        // like in the full-cart split.
                        newLine.setVariationAmount(newLine.getToBeDeliveredAmount() - newLine.getStandardAmount());
                        pnl.setVariationAmount(pnl.getVariationAmount() - newLine.getVariationAmount());
                        pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() - newLine.getToBeDeliveredAmount());
                        pnl.setNoChargePrevRejected(prevRejects);
                        pnl.setNoChargePrevShortage(prevShortages);
    
                        if (newLine.getToBeDeliveredAmount() != 0) {
                            pnn.addPackingNoteLine(newLine);
                        }
                    }
                }
    
                // Only fully placed lines leave the group; anything left over gets new notes in
                // the loop below.
                if (pnl.getToBeDeliveredAmount() == 0) {
                    itRest.remove();
                }
            }
            Collections.reverse(packNotesGroup);
            // nieuwe nota maken
            while (!packNoteGroup.getAllPackingNoteLines().isEmpty()) {
                PackingNote pn = makePackingNote(packNoteGroup, false);
                if (pn != null) {
                    if (pn.getCustomer().getPrintLoadOptimizerDocument() == 1){
                        pn.setPackingNoteReportType((short) 1);
                    }
                    pn.setLoadSequenceNr(loadSequenceNr++);
                    packNotesGroup.add(pn);
                }
            }
            packNotes.addAll(packNotesGroup);
        }
        // Lines not carried on a cart always go last, with the highest load sequence number.
        if (packNoteNotOnCart != null) {
            packNoteNotOnCart.setLoadSequenceNr(loadSequenceNr++);
            packNotes.add(packNoteNotOnCart);
        }
        return packNotes;
    }
    // Fills a packing note with the lines of the given packing sequence, up to 100% of the cart
    private PackingNote old_makePackingNote(PackingNote packNote, int sequence) throws ServerArchipelException {
        PackingNote pn = (PackingNote) packNote.makeCopy();
        pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
        pn.setAllPNContainers(packNote.getAllPNContainers());

        int currentPercentage = 0;
        Iterator it = packNote.getAllPackingNoteLines().iterator();
        while (it.hasNext()) {
            PackingNoteLine pnl = (PackingNoteLine) it.next();
            if (pnl.getPackingSequence() == sequence) {
                if (sequence != 0) {
                    if (pnl.getProduct().getMaxCartQty() == 0) {
                        pdProduct.loadInfo(pnl.getProduct());
                        // The product info is loaded before throwing so the message can name its
                        // code; a max cart quantity of 0 would otherwise divide by zero.
                        throw new MaxCartException("Product " + pnl.getProduct().getCode() + ": Max Cart Quantity is 0 !");
                    }
                    // Percentage of the cart taken by this line, e.g. 30 of a max of 120 gives 25.
                    int newPerc = (int)Math.round(((double)(pnl.getToBeDeliveredAmount()*100) / pnl.getProduct().getMaxCartQty()));
                    // Lines are taken in list order and the note is closed at the first line that
                    // no longer fits, even if later lines would still fit.
                    if (newPerc + currentPercentage <= 100) {
                        if (pnl.getDeliveredAmount() > 0) {
                            pnl.setDeliveredAmount(pnl.getToBeDeliveredAmount());
                        }
                        if (pnl.getDeliveredCogQty() > 0) {
                            pnl.setDeliveredCogQty(pnl.getDeliveredAmount());
                        }
                        pnl.setVariationAmount(pnl.getToBeDeliveredAmount() - pnl.getStandardAmount());
                        pn.getAllPackingNoteLines().add(pnl);
                        it.remove();
                        currentPercentage = currentPercentage + newPerc;
                        if (currentPercentage == 100) {
                            return pn;
                        }
                    } else {
                        // doesn't fit anymore on Transportarticle, return packingnote
                        return pn;
                    }
                } else {
                    // Lines with sequence 0 do not count toward the cart percentage and are always
                    // added.
                    pn.getAllPackingNoteLines().add(pnl);
                    it.remove();
                }
            }
        }
        // Null means no line matched the sequence, so callers must handle a missing note.
        if (pn.getAllPackingNoteLines().isEmpty()) {
            return null;
        } else {
            return pn;
        }
    }


	/*
	 * Builds one packing note from the lines of packNote, filling it up to 100 percent of the
	 * transport article. Lines or quantities taken into the new note are removed from packNote.
	 */
	private PackingNote makePackingNote(PackingNote packNote, boolean onlyBase) throws ServerArchipelException {
		PackingNote pn= (PackingNote) packNote.makeCopy();
		pn.setAllPackingNoteLines(new ArrayList<>());
		pn.setAllPNContainers(packNote.getAllPNContainers());
		
		double currentPercentage=0;		
		
		Iterator<PackingNoteLine> it= packNote.getAllPackingNoteLines().iterator();
		
		double newPerc;
		
		boolean isBase= false;
		
		PackingNoteLine prevPnl= null;
		
		while(it.hasNext()) {
			PackingNoteLine pnl= it.next();
			
			if(pnl.getProduct().getPackingProductType()== 1) {
				isBase= true;
			} else if(onlyBase) {
				// only the deferred base line may still be packed
				pnl= prevPnl;
				prevPnl= null;
				if(pnl== null) return pn;

			}
			
			PackingNoteLine pnl2= (PackingNoteLine) pnl.makeCopy();
			pnl2.setVariationAmount(pnl.getVariationAmount());
			
			int prevRejects=pnl2.getNoChargePrevRejected();
			int prevShortages=pnl2.getNoChargePrevShortage();
			pnl.setHeavySoilQty(0);
			
			int noOfNotes;
			
			double volumeFactor= pnl.isIgnoreVolumeFactorFromTransportArticle()?1:packNote.getTransportArticle().getVolumeFactor();
			
			double fillPerc= volumeFactor * packNote.getTransportArticle().getMaxFillPercentage()/100;
			
			newPerc= (((double) pnl.getToBeDeliveredAmount()/pnl.getBundleQty())*100)/(pnl.getProduct().getMaxCartQty()*(pnl.getProduct().getPackingProductType()== 1?fillPerc:volumeFactor));
			
			int maxFillPerc= packNote.getTransportArticle().getMaxFillPercentage();
			double aux= pnl.getProduct().getMaxCartQty() * volumeFactor * maxFillPerc;
			int maxFillQty= (int) aux;
			// Truncation to int could make a small positive capacity zero; forcing it to 1 keeps
			// the divisor in the next line from being zero.
			if(maxFillQty==0 && aux>0) maxFillQty=1;
			// Integer division, so this counts only whole full-capacity notes; it is 0 when the
			// line fits on less than one full transport article, which is what allows the line to
			// be deferred below.
			noOfNotes= (int)(pnl.getToBeDeliveredAmount()/(maxFillQty*pnl.getBundleQty()));
			
			// switching from base to supplement products scales the used percentage by the max fill percentage
			if(isBase) {
				if(pnl.getProduct().getPackingProductType()== 2) {
					// Example: 40 percent used on base products with a max fill percentage of 80
					// becomes 32 percent of the supplement scale.
					currentPercentage = (packNote.getTransportArticle().getMaxFillPercentage() * currentPercentage)/100;
					isBase=false;
				}
			}
			
			boolean overfill=false;
				
			if(newPerc>100) {
				// The line needs more than a whole note, so only the free remainder of this note
				// is offered to it.
				newPerc= 100-currentPercentage;
				
				int qtyToFit= (int) ((pnl.getProduct().getMaxCartQty() * pnl.getBundleQty() * newPerc * volumeFactor)/100);
				int noOfBundles= qtyToFit/pnl.getBundleQty();
				
				if(noOfBundles>0) {
					int qtyToBeDelivered= noOfBundles*pnl.getBundleQty();
					pnl2.setToBeDeliveredAmount(qtyToBeDelivered);
					overfill=(qtyToFit== qtyToBeDelivered);
					// When bundle rounding leaves room unused, the percentage shrinks in
					// proportion. Example: 45 fit, bundles of 10 give 40, so 60 percent becomes 60
					// * 40/45, about 53.3.
					newPerc= overfill?newPerc:newPerc * qtyToBeDelivered/qtyToFit;
				} else continue;
			}
			if(newPerc> 0 && (newPerc+currentPercentage)<=100) {
				if(pnl2.getDeliveredAmount() > 0) pnl2.setDeliveredAmount(pnl2.getToBeDeliveredAmount());
				if(pnl.getDeliveredCogQty() > 0) pnl2.setDeliveredCogQty(pnl2.getDeliveredAmount());
				pn.getAllPackingNoteLines().add(pnl2);
				
				// The copy takes the whole remaining quantity, so the source line is removed;
				// otherwise the quantities taken are subtracted from the source line below.
				if(pnl.getToBeDeliveredAmount() <= pnl2.getToBeDeliveredAmount()) {
					// The variation of the copy is capped so that standard plus variation never
					// exceeds the quantity delivered in the copy.
					if(pnl2.getToBeDeliveredAmount() <= pnl.getVariationAmount() + pnl2.getStandardAmount()) {
						pnl2.setVariationAmount(pnl2.getToBeDeliveredAmount() - pnl2.getStandardAmount());
					} else {
						pnl2.setVariationAmount(pnl.getVariationAmount());
					}
					it.remove();
				} else {
					int stdQty= pnl.getStandardAmount();
					
					if(stdQty>0) {
						if(pnl2.getToBeDeliveredAmount() <= stdQty) {
							pnl2.setStandardAmount(pnl2.getToBeDeliveredAmount());
							stdQty= stdQty-pnl2.getStandardAmount();
						} else {
							pnl2.setStandardAmount(stdQty);
							pnl.setStandardAmount(0);
							stdQty= 0;
						}
					} else pnl2.setStandardAmount(0);
					
					if(pnl2.getToBeDeliveredAmount() <= pnl.getVariationAmount() + pnl2.getStandardAmount()) {
						pnl2.setVariationAmount(pnl2.getToBeDeliveredAmount() - pnl2.getStandardAmount());
				} else {
					pnl2.setVariationAmount(pnl.getVariationAmount());
				}
					
					pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() - pnl2.getToBeDeliveredAmount());
					pnl.setVariationAmount(pnl.getVariationAmount() - pnl2.getVariationAmount());
					pnl.setStandardAmount(stdQty);
				}
				
				// Free previous rejects are handed to the copy up to its quantity; any remainder
				// stays on the source line for later notes.
				if(prevRejects>0) {
					if(pnl2.getToBeDeliveredAmount() <= prevRejects) {
						pnl2.setNoChargePrevRejected(pnl2.getToBeDeliveredAmount());
						prevRejects= prevRejects-pnl2.getNoChargePrevRejected();
					} else {
						pnl2.setNoChargePrevRejected(prevRejects);
						prevRejects=0;
					}
				} else pnl2.setNoChargePrevRejected(0);
				
				if(prevShortages>0) {
					// Unlike the other branch, a copy's shortage within the remaining total keeps
					// its own value and is only subtracted from the total.
					if(pnl2.getNoChargePrevShortage() <= prevShortages) {
						prevShortages= prevShortages-pnl2.getNoChargePrevShortage();
					} else {
						pnl2.setNoChargePrevShortage(prevShortages);
						prevShortages=0;
					}
				} else pnl2.setNoChargePrevShortage(0);
				
				currentPercentage+= newPerc;
				
				pnl.setNoChargePrevRejected(prevRejects);
				pnl.setNoChargePrevShortage(prevShortages);

				// Exact comparison of doubles: the note ends only when the sum hits 100 exactly,
				// otherwise the loop tries further lines.
				if(currentPercentage==100) break;
			} else if(newPerc>0 && (newPerc+currentPercentage)>100) {
				newPerc= 100 - currentPercentage;
				
				int qtyToFit= (int) ((pnl.getProduct().getMaxCartQty() * pnl.getBundleQty() * newPerc * volumeFactor)/100);

				// the line does not fit; keep it aside and try the following lines first
				if(qtyToFit< pnl.getToBeDeliveredAmount() && noOfNotes==0 && it.hasNext()) {
					prevPnl=pnl;
					continue;
				}
				
				int noOfBundles= qtyToFit/pnl.getBundleQty();
				
				if(noOfBundles>0) {
					int qtyToBeDelivered= noOfBundles*pnl.getBundleQty();
					pnl2.setToBeDeliveredAmount(qtyToBeDelivered);
					overfill=(qtyToFit== qtyToBeDelivered);
					if(pnl2.getDeliveredAmount() > 0) pnl2.setDeliveredAmount(pnl2.getToBeDeliveredAmount());
					if(pnl.getDeliveredCogQty() > 0) pnl2.setDeliveredCogQty(pnl2.getDeliveredAmount());
					pn.getAllPackingNoteLines().add(pnl2);
					
					if(pnl.getToBeDeliveredAmount() <= pnl2.getToBeDeliveredAmount()) {
						if(pnl2.getToBeDeliveredAmount() <= pnl.getVariationAmount() + pnl2.getStandardAmount()) {
							pnl2.setVariationAmount(pnl2.getToBeDeliveredAmount() - pnl2.getStandardAmount());
						} else {
							pnl2.setVariationAmount(pnl.getVariationAmount());
						}
						it.remove();
					} else {
						int stdQty= pnl.getStandardAmount();
						
						if(stdQty>0) {
							if(pnl2.getToBeDeliveredAmount()  <= stdQty) {
								pnl2.setStandardAmount(pnl2.getToBeDeliveredAmount());
								stdQty= stdQty-pnl2.getStandardAmount();
								// A negative variation on the copy is taken off its standard
								// amount so the two still add up to the quantity delivered.
								if(pnl2.getVariationAmount()<0) {
									pnl2.setStandardAmount(pnl2.getStandardAmount()+pnl2.getVariationAmount());
								}
							} else {
								pnl2.setStandardAmount(stdQty);
								pnl.setStandardAmount(0);
								stdQty= 0;
							}
						} else pnl2.setStandardAmount(0);
						
						if(pnl2.getToBeDeliveredAmount() <= pnl.getVariationAmount() + pnl2.getStandardAmount()) {
							pnl2.setVariationAmount(pnl2.getToBeDeliveredAmount() - pnl2.getStandardAmount());
					} else {
						pnl2.setVariationAmount(pnl.getVariationAmount());
					}
											
						pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() - pnl2.getToBeDeliveredAmount());
						pnl.setVariationAmount(pnl.getVariationAmount() - pnl2.getVariationAmount());
						pnl.setStandardAmount(stdQty);
					}
					
					if(prevRejects>0) {
						if(pnl2.getToBeDeliveredAmount() <= prevRejects) {
							pnl2.setNoChargePrevRejected(pnl2.getToBeDeliveredAmount());
							prevRejects= prevRejects-pnl2.getNoChargePrevRejected();
						} else {
							pnl2.setNoChargePrevRejected(prevRejects);
							prevRejects=0;
						}
					} else pnl2.setNoChargePrevRejected(0);
					
					if(prevShortages>0) {
						if(pnl2.getToBeDeliveredAmount() <= prevShortages) {
							pnl2.setNoChargePrevShortage(pnl2.getToBeDeliveredAmount());
							prevShortages= prevShortages-pnl2.getNoChargePrevShortage();
						} else {
							pnl2.setNoChargePrevShortage(prevShortages);
							prevShortages=0;
						}
					} else pnl2.setNoChargePrevShortage(0);
					
					pnl.setNoChargePrevRejected(prevRejects);
					pnl.setNoChargePrevShortage(prevShortages);
					
					// The copy gets at most its delivered quantity of the excess-free amount, and
					// the source line keeps the rest.
					pnl2.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty() > pnl2.getToBeDeliveredAmount() ? pnl2.getToBeDeliveredAmount() : pnl.getDeliveredExclExcessQty());
					pnl.setDeliveredExclExcessQty(pnl.getDeliveredExclExcessQty()-pnl2.getDeliveredExclExcessQty());					
					
					// An exact bundle fit or a zero fit quantity marks the note as full, which
					// ends it at the next check.
					currentPercentage= (overfill || qtyToFit==0)?100:currentPercentage + (newPerc * qtyToBeDelivered/qtyToFit);

					if(currentPercentage==100) break;
				}
			}
		}
		
		// A note with no lines is reported as null rather than empty.
		if(pn.getAllPackingNoteLines().isEmpty()) {
			return null;
		}
		return pn;
	}

	/**
	 * Moves every line whose product has a max cart quantity of 0 from packNote into pn0, creating
	 * pn0 from packNote if null. Returns null when no such line exists.
	 */
	private PackingNote addProductsWithZeroMaxCartQty(PackingNote pn0, PackingNote packNote) {
		if(pn0==null) {
			pn0= (PackingNote) packNote.makeCopy();
			pn0.setAllPackingNoteLines(new ArrayList<>());
			pn0.setAllPNContainers(packNote.getAllPNContainers());
		}
		
		Iterator it= packNote.getAllPackingNoteLines().iterator();
		while(it.hasNext()) {
			PackingNoteLine pnl= (PackingNoteLine) it.next();
			if(pnl.getProduct().getMaxCartQty()==0) {
				pn0.getAllPackingNoteLines().add(pnl);
				it.remove();
			}
		}
		
		if(pn0.getAllPackingNoteLines().isEmpty()) {
			return null;
		}
		return pn0;
	}

	/**
	 * Returns the first note holding a line that matches delVars, or the first note when none
	 * matches; null only for an empty list.
	 */
	private PackingNote getMatchingPackingNote(DeliveryVariations delVars, ArrayList<PackingNote> notes) {
		if(notes.isEmpty()) return null;
		
		for(PackingNote pn : notes) {
			for(PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
				if(isSameDVAndPNLProductSizeFM(delVars, pnl)) {
					return pn;
				}
			}
		}
		
		return notes.get(0);
	}

	/**
	 * Returns the first matching line across all notes, skipping notes without lines; null when
	 * nothing matches or the list is null or empty.
	 */
	private PackingNoteLine getMatchingPackingNoteLine(DeliveryVariations delVars, ArrayList<PackingNote> notes) {
		if(notes==null||notes.isEmpty()) return null;
		
		for(PackingNote pn : notes) {
			if(pn.getAllPackingNoteLines()==null || pn.getAllPackingNoteLines().size()<1) continue;
			
			for(PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
				if(isSameDVAndPNLProductSizeFM(delVars, pnl)) {
					return pnl;
				}
			}
		}
		
		return null;
	}


	/**
	 * Builds the lines of one packing note in three passes: standard delivery lines, then the
	 * remaining delivery variations, then an optional line for plpcCreator. Lines go to
	 * packingNote or to packingNoteStr depending on straight even exchange and put-up type. It
	 * returns every delivery variation that addLineToPackNote reported as processed across all
	 * three passes.
	 */
	private ArrayList<DeliveryVariations> addLinesToPackingNote(ProxyCallbackProgressListener pl, PackingNote packingNote, PackingNote packingNoteStr,
			ArrayList<StandardDeliveryLine> stdDelLines, ArrayList<DeliveryVariations> delVarLines, boolean generateZeroLines, ArrayList<HelperDay> helperDates,
			boolean firstDeliveryOfWeek, boolean lastDeliveryOfWeek, boolean includeHolidayUsageFactor, ProductListPerCustomer plpcCreator, long stdDeliveryID,
			boolean fromExchangeCart) throws ServerArchipelException {
		ArrayList<DeliveryVariations> processedDelVars = new ArrayList<DeliveryVariations>();
		PackingNoteLinePerDelScheme pnlds = null;
		boolean statusMovedIn = false;
		HashMap shouldIgnorePLPC = new HashMap();
		HashMap shouldIgnorePLPCforDV = new HashMap();
		// A stop with status 3 switches several date choices below from the delivery date to the
		// original date.
		if ((packingNote.getStop() != null) && (packingNote.getStop().getStatus() == 3)) {
			statusMovedIn = true;
		}

		Set<String> existsDVPositiveRQA = new HashSet<String>();

		boolean delVarLinesAvailable = false;
		if ((delVarLines != null) && (delVarLines.size() > 0)) {
			for (DeliveryVariations dv : delVarLines) {
				// Variations that update the rent quantity with an amount of zero or less neither
				// make the variation pass run nor count as a positive rent quantity. Only positive
				// rent quantity updates are recorded by product, size and finishing method.
				if ((dv.isUpdateRentQty()) && (dv.getAmount() <= 0)) {
					continue;
				} else {
					delVarLinesAvailable = true;
				}
				if (dv.isUpdateRentQty() && (dv.getAmount() > 0)) {
					existsDVPositiveRQA.add(buildKeyForSetExistsDVPositiveRQA(dv.getProduct(), dv.getSizeDefinition(), dv.getFinishingMethod()));
				}
			}
		}
		logger.debug("-addLinesToPackingNote. stdDelLines=" + stdDelLines);
		if (stdDelLines != null) {
			// The caller's stdDelLines list is consumed. Each pass takes the head, and the inner
			// loop removes every later line with the same product, size and finishing method, so
			// the list is empty afterwards.
			while (stdDelLines.size() > 0) {
				packingNote.setStandardDeliveryIncluded(1);
				PackingNoteLine packNoteLine;
				StandardDeliveryLine stdDelHistLine = stdDelLines.get(0);
				stdDelLines.remove(0);
				logger.debug("--addLinesToPackingNote.stdDelHistLine.getTemporaryDeliveryStops()=" + stdDelHistLine.getTemporaryDeliveryStops());
				if (shouldIgnoreSDL(stdDelHistLine, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn)) {
					logger.debug("---addLinesToPackingNote.shouldIgnoreSDL=" + stdDelHistLine);
					// This stores the value hasSDLTemporaryStop holds right after shouldIgnoreSDL
					// ran for this line. The mark makes cleanDVForStoppedSDL drop variations of
					// this PLPC.
					shouldIgnorePLPC.put(stdDelHistLine.getProductListPerCustomerID(), hasSDLTemporaryStop());
					continue;
				}

				// a line of the same PLPC that is not stopped clears the ignore mark
				if (shouldIgnorePLPC.containsKey(stdDelHistLine.getProductListPerCustomerID())
						&& (!shouldIgnoreSDL(stdDelHistLine, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn))) {
					shouldIgnorePLPC.remove(stdDelHistLine.getProductListPerCustomerID());
				}

				String key = buildKeyForSetExistsDVPositiveRQA(stdDelHistLine.getProductListPerDistrPoint().getProduct(), stdDelHistLine
						.getProductListPerDistrPoint().getSizeDefinition(), stdDelHistLine.getProductListPerDistrPoint().getFinishingMethod());
				// Without a positive rent quantity variation for the same product, size and
				// finishing method, a line that noDeliveryWithoutRQA rejects is dropped. Lines
				// merged into it later are never reached.
				if (!existsDVPositiveRQA.contains(key)
						&& (noDeliveryWithoutRQA(pl, stdDelHistLine.getProductListPerCustomer(), stdDelHistLine.getProductListPerDistrPoint(),
								packingNote.getDeliveryDate()))) {
					continue;
				}
				packNoteLine = new PackingNoteLine();
				packNoteLine.setDetPlantProductSettings(false);
				packNoteLine.setProduct(stdDelHistLine.getProductListPerDistrPoint().getProduct());
				packNoteLine.setSizeDefinition(stdDelHistLine.getProductListPerDistrPoint().getSizeDefinition());
				packNoteLine.setFinishingMethod(stdDelHistLine.getProductListPerDistrPoint().getFinishingMethod());
				packNoteLine.setLocation(stdDelHistLine.getLocation());
				packNoteLine.setRemarkForPackingInstructions(stdDelHistLine.getRemarkForPackingInstructions());

				packNoteLine = pdPackingNoteLine.getProductPlantSettings(packNoteLine, packingNote.getDistributionPoint().getID());

				// The maximum cart quantity is not set when the customer flag is ANG or SHL.
				if (!isCustomerANG && !isCustomerSHL) {
					setMaxCartQty(packNoteLine, packingNote, fromExchangeCart);
				}

				ProductListPerCustomer plpc = stdDelHistLine.getProductListPerCustomer();

				// When the stop has status 3, amounts and the weekday are computed from the
				// original date instead of the delivery date.
				Date dataDelivery = statusMovedIn ? packingNote.getOriginalDate() : packingNote.getDeliveryDate();
				boolean delSchemeOk = calculateStdAmounts(packNoteLine, stdDelHistLine, dataDelivery, packingNote.getDistributionPoint().getDepartment(),
						helperDates, includeHolidayUsageFactor, plpc);
				int totalAmount = packNoteLine.getStandardAmount();

				int dayNR = ABSUtil.getABSDayOfWeek(dataDelivery);
				createPackingNoteLineDetails(packNoteLine, stdDelHistLine, dayNR);

				// With this flag on, the packing note line keeps references to every standard line
				// merged into it.
				if (hasROUTEOPTTCS) {
					packNoteLine.addStandardDeliveryLine(stdDelHistLine);
				}
				// straight even exchange lines and, when enabled, all other lines get a line per delivery scheme
				if (plpc.isStraightEvenExchange()) {
					createPNLPerDelScheme(packNoteLine, stdDelHistLine);
				} else if (createPnlLinePerDelScheme) {
					if (stdDelHistLine.getDeliveryScheme() == null) {
						ExceptionHandlerServer.addToLog("PnLinePerDelSchemeNonSee not created because DeliveryScheme is null");
					} else {
						createPNLPerDelSchemeNonSee(packNoteLine, stdDelHistLine);
					}
				}
				// Later lines with the same product, size definition and finishing method merge
				// into this one packing note line. Each is removed from the list whether it is
				// stopped or not, so it is never processed as a head of its own.
				Iterator<StandardDeliveryLine> it = stdDelLines.iterator();
				while (it.hasNext()) {
					StandardDeliveryLine sdl = it.next();
					if ((sdl.getProductListPerDistrPoint().getProduct().getID() == stdDelHistLine.getProductListPerDistrPoint().getProduct().getID())
							&& (sdl.getProductListPerDistrPoint().getSizeDefinition().getID() == stdDelHistLine.getProductListPerDistrPoint()
									.getSizeDefinition().getID())
							&& (sdl.getProductListPerDistrPoint().getFinishingMethod().getID() == stdDelHistLine.getProductListPerDistrPoint()
									.getFinishingMethod().getID())) {
						if (!shouldIgnoreSDL(sdl, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn)) {
							if (packNoteLine.getLocation() == null) {
								packNoteLine.setLocation(sdl.getLocation());
							}
							if (packNoteLine.getRemarkForPackingInstructions() == null) {
								packNoteLine.setRemarkForPackingInstructions(sdl.getRemarkForPackingInstructions());
							}
							// The standard amount is reset so the next call yields only this
							// line's share, which is then summed. For example, a head line gives
							// 10 and a merged line gives 6, so totalAmount is 16, which is written
							// back below.
							packNoteLine.setStandardAmount(0);
							boolean delSchemeOk1 = calculateStdAmounts(packNoteLine, sdl, dataDelivery, packingNote.getDistributionPoint().getDepartment(),
									helperDates, includeHolidayUsageFactor, plpc);
							// The delivery scheme counts as ok if any merged line produced an ok
							// result.
							delSchemeOk = delSchemeOk || delSchemeOk1;
							totalAmount += packNoteLine.getStandardAmount();
							createPackingNoteLineDetails(packNoteLine, sdl, dayNR);
							if (hasROUTEOPTTCS) {
								packNoteLine.addStandardDeliveryLine(sdl);
							}
							if (plpc.isStraightEvenExchange()) {
								createPNLPerDelScheme(packNoteLine, sdl);
							} else if (createPnlLinePerDelScheme) {
								createPNLPerDelSchemeNonSee(packNoteLine, sdl);
							}
						} else {
							// A stopped merged line marks the PLPC of the head line, not of its
							// own line.
							shouldIgnorePLPC.put(stdDelHistLine.getProductListPerCustomerID(), hasSDLTemporaryStop());
							logger.debug("----addLinesToPackingNote shouldIgnoreSDL=" + stdDelHistLine);
						}
						it.remove();
					}
				}
				packNoteLine.setStandardAmount(totalAmount);

				// Packers working from the delivery variation form always get put-up type 3,
				// regardless of the PLPC.
				if (hasPackers && isCalledFromDeliveryVarForm) {
					packNoteLine.setPutUpType(3);
				} else {
					packNoteLine.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(plpc, packNoteLine.getProduct().getID()));
				}

				PackingNote pn = ((!plpc.isStraightEvenExchange()) && (packNoteLine.getPutUpType() != 2)
						&& (packNoteLine.getPutUpType() != 4) && (packNoteLine.getPutUpType() != 5)) ? packingNote : packingNoteStr;

				// The variations are cleaned on every pass with the marks collected so far. A PLPC
				// marked by a later head line only affects later passes.
				delVarLines = cleanDVForStoppedSDL(shouldIgnorePLPC, delVarLines, packingNote, stdDeliveryID);
				// The rent quantity is read before the line is added so the stand reduction check
				// can compare it with the value after the add.
				int previousRQA = getRQA(packNoteLine, pn);
				// Zero lines are generated only when the setting allows them and at least one
				// merged line had an ok delivery scheme.
				ArrayList<DeliveryVariations> currProcessedDelVars = addLineToPackNote(pl, pn, packNoteLine, delVarLines, delSchemeOk && generateZeroLines,
						stdDelHistLine.getProductListPerDistrPoint().getRentalQuantity(), firstDeliveryOfWeek, lastDeliveryOfWeek, plpc, false);
				checkAndProcessStandReductionForPNL(pl, packNoteLine, pn, previousRQA);
				if ((currProcessedDelVars != null) && (currProcessedDelVars.size() > 0)) {
					processedDelVars.addAll(currProcessedDelVars);
					logger.debug("------addLinesToPackingNote processedDelVars=" + processedDelVars);
					// Processed variations with origin 3 and a delivery scheme get their own
					// per-scheme entry flagged 'I'. This applies when they have no reason code or
					// a reason code whose inventory trigger is not 11.
					for (DeliveryVariations dv : currProcessedDelVars) {
						// dali novoto dv pravi promeni na delivery scheme
						if ((dv.getOrigin() == 3)
								&& ((dv.getReasonCode() != null && dv.getReasonCode().getInventoryTrigger() != 11) || (dv
										.getReasonCode() == null)) && (dv.getDeliveryScheme() != null)) {
							pnlds = new PackingNoteLinePerDelScheme();
							pnlds.setPackingNoteLine(packNoteLine);
							pnlds.setDeliveryScheme(dv.getDeliveryScheme());
							pnlds.setStartDate(dv.getDeliveryDate());
							pnlds.setDeliveredQty(dv.getAmount());
							pnlds.setToBeDeliveredQty(dv.getAmount());
							pnlds.setDbFlag('I');
							logger.debug("---.addLinesToPackingNote dv=" + dv);
							packNoteLine.addPackingNoteLinePerDeliveryScheme(pnlds);
						}
					}
				}
				checkCOGandSetDelCOGQty(packNoteLine, plpc);
			}
		}

		if ((delVarLines != null) && (delVarLines.size() > 0) && delVarLinesAvailable) {
			DeliveryVariations delVarLine = null;
			PackingNoteLine packNoteLine = null;
			ProductListPerCustomer plpc = null;
			ArrayList<StandardDeliveryLine> stdDelLinesForStoppedDV;

			// With this setting at 1, the standard lines are reloaded to find stopped PLPCs for
			// the variation pass. The marks from the first pass are not reused here.
			if (settingALWAYSCONSIDERDELSTOPCPL == 1) {
				DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
				sdlLoadDTO.setId(stdDeliveryID);
				sdlLoadDTO.setDate(packingNote.getDeliveryDate());
				sdlLoadDTO.setCustID(packingNote.getCustomer().getID());
				sdlLoadDTO.setOnlyForProcBU(true);
				stdDelLinesForStoppedDV = pdStandardDeliveryLine.loadAll(sdlLoadDTO);
				if (stdDelLinesForStoppedDV != null && stdDelLinesForStoppedDV.size() > 0) {

					for (StandardDeliveryLine stdDelHistLineStoppedDV : stdDelLinesForStoppedDV) {

						if (shouldIgnoreSDL(stdDelHistLineStoppedDV, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn)) {

							logger.debug("--- deliveryVar only.  addLinesToPackingNote.shouldIgnoreSDL=" + stdDelHistLineStoppedDV);
							shouldIgnorePLPCforDV.put(stdDelHistLineStoppedDV.getProductListPerCustomerID(), hasSDLTemporaryStop());
							continue;
						}

						// a line of the same PLPC that is not stopped clears the ignore mark
						if (shouldIgnorePLPCforDV.containsKey(stdDelHistLineStoppedDV.getProductListPerCustomerID())
								&& (!shouldIgnoreSDL(stdDelHistLineStoppedDV, packingNote.getDeliveryDate(), packingNote.getOriginalDate(), statusMovedIn))) {
							shouldIgnorePLPCforDV.remove(stdDelHistLineStoppedDV.getProductListPerCustomerID());
						}
					}
				}
				delVarLines = cleanDVForStoppedSDL(shouldIgnorePLPCforDV, delVarLines, packingNote, stdDeliveryID);
			}

			logger.debug("-.addLinesToPackingNote.delVarLines=" + delVarLines);
			// This loop ends only when delVarLines is empty. The only removal done here is the
			// skip branch, so every other pass must shrink the list through cleanDVForStoppedSDL
			// or addLineToPackNote.
			while (delVarLines.size() > 0) {
				delVarLine = delVarLines.get(0);
				plpc = pdProductListPerCustomer.getPLPCForPNGeneration(packingNote.getDeliveryDate(),
						packingNote.getDistributionPoint().getDepartment().getCustomer().getID(), delVarLine.getProduct().getID(), delVarLine
								.getSizeDefinition().getID(), delVarLine.getFinishingMethod().getID());
				logger.debug("-.addLinesToPackingNote.plpc=" + plpc);
				ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint();
				plpd.setDistributionPoint(delVarLine.getDistributionPoint());
				plpd.setProduct(delVarLine.getProduct());
				plpd.setSizeDefinition(delVarLine.getSizeDefinition());
				plpd.setFinishingMethod(delVarLine.getFinishingMethod());
				String key = buildKeyForSetExistsDVPositiveRQA(delVarLine.getProduct(), delVarLine.getSizeDefinition(), delVarLine.getFinishingMethod());

				if ((delVarLine.getProductConversionCPL() == null)
						&& (!existsDVPositiveRQA.contains(key))
						&& (noDeliveryWithoutRQA(pl, plpc, plpd, packingNote.getDeliveryDate()))) {
					delVarLines.remove(delVarLine);
					continue;
				}
				packNoteLine = new PackingNoteLine();
				packNoteLine.setDetPlantProductSettings(false);
				packNoteLine.setProduct(delVarLine.getProduct());
				packNoteLine.setSizeDefinition(delVarLine.getSizeDefinition());
				packNoteLine.setFinishingMethod(delVarLine.getFinishingMethod());
				packNoteLine.setLocation(null);
				packNoteLine.setRemarkForPackingInstructions(null);
				packNoteLine = pdPackingNoteLine.getProductPlantSettings(packNoteLine, packingNote.getDistributionPoint().getID());

				if (!isCustomerANG && !isCustomerSHL) {
					setMaxCartQty(packNoteLine, packingNote, fromExchangeCart);
				}

				packNoteLine.setStandardAmount(0);
				packNoteLine.setDeliveredAmount(0);
				packNoteLine.setReasonCode(delVarLine.getReasonCode());
				if (hasPackers && isCalledFromDeliveryVarForm) {
					packNoteLine.setPutUpType(3);
				} else {
					packNoteLine.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(plpc, packNoteLine.getProduct().getID()));
				}

				// Here plpc may be null, and a null plpc sends the line to packingNote unless the
				// put-up type is 2, 4 or 5. The standard-line pass calls isStraightEvenExchange on
				// plpc without this check.
				PackingNote pn = ((plpc != null) && (plpc.isStraightEvenExchange())) || (packNoteLine.getPutUpType() == 2)
						|| (packNoteLine.getPutUpType() == 4) || (packNoteLine.getPutUpType() == 5) ? packingNoteStr : packingNote;

				// drop the delivery variations of PLPCs whose standard delivery is stopped
				delVarLines = cleanDVForStoppedSDL(shouldIgnorePLPCforDV, delVarLines, packingNote, stdDeliveryID);

				int previousRQA = getRQA(packNoteLine, pn);
				ArrayList<DeliveryVariations> currProcessedDelVars = addLineToPackNote(pl, pn, packNoteLine, delVarLines, generateZeroLines,
						getAllRentalQtyFromAllPLPDForPLPC(plpc), firstDeliveryOfWeek, lastDeliveryOfWeek, plpc, true);
				checkAndProcessStandReductionForPNL(pl, packNoteLine, pn, previousRQA);
				if ((currProcessedDelVars != null) && (currProcessedDelVars.size() > 0)) {
					processedDelVars.addAll(currProcessedDelVars);
					logger.debug("--.addLinesToPackingNoteprocessedDelVars=" + processedDelVars);
					for (DeliveryVariations dv : currProcessedDelVars) {
						// dali novoto dv pravi promeni na delivery scheme
						if ((dv.getOrigin() == 3)
								&& ((dv.getReasonCode() != null && dv.getReasonCode().getInventoryTrigger() != 11) || (dv
										.getReasonCode() == null)) && (dv.getDeliveryScheme() != null)) {
							pnlds = new PackingNoteLinePerDelScheme();
							pnlds.setPackingNoteLine(packNoteLine);
							pnlds.setDeliveryScheme(dv.getDeliveryScheme());
							pnlds.setStartDate(dv.getDeliveryDate());
							pnlds.setDeliveredQty(dv.getAmount());
							pnlds.setToBeDeliveredQty(dv.getAmount());
							pnlds.setDbFlag('I');
							logger.debug("---.addLinesToPackingNote dv=" + dv);
							packNoteLine.addPackingNoteLinePerDeliveryScheme(pnlds);
						}
					}
				}
			}
		}

		if (plpcCreator != null) {
			PackingNoteLine packNoteLine = null;
			ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint();
			plpd.setDistributionPoint(packingNote.getDistributionPoint());
			plpd.setProduct(plpcCreator.getProduct());
			plpd.setSizeDefinition(plpcCreator.getSizeDefinition());
			plpd.setFinishingMethod(plpcCreator.getFinishingMethod());
			String key = buildKeyForSetExistsDVPositiveRQA(plpcCreator.getProduct(), plpcCreator.getSizeDefinition(), plpcCreator.getFinishingMethod());
			// The creator line is added only when noDeliveryWithoutRQA is false. This is the
			// reverse of the other passes, which skip when it is true.
			if (!existsDVPositiveRQA.contains(key) && !noDeliveryWithoutRQA(pl, plpcCreator, plpd, packingNote.getDeliveryDate())) {
				packNoteLine = new PackingNoteLine();
				packNoteLine.setDetPlantProductSettings(false);
				packNoteLine.setProduct(plpcCreator.getProduct());
				packNoteLine.setSizeDefinition(plpcCreator.getSizeDefinition());
				packNoteLine.setFinishingMethod(plpcCreator.getFinishingMethod());
				packNoteLine.setLocation(null);
				packNoteLine.setRemarkForPackingInstructions(null);
				packNoteLine = pdPackingNoteLine.getProductPlantSettings(packNoteLine, packingNote.getDistributionPoint().getID());

				if (!isCustomerANG && !isCustomerSHL) {
					setMaxCartQty(packNoteLine, packingNote, fromExchangeCart);
				}

				packNoteLine.setStandardAmount(0);
				packNoteLine.setDeliveredAmount(0);
				if (hasPackers && isCalledFromDeliveryVarForm) {
					packNoteLine.setPutUpType(3);
				} else {
					packNoteLine.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(plpcCreator, packNoteLine.getProduct().getID()));
				}

				PackingNote pn = ((!plpcCreator.isStraightEvenExchange()) && (packNoteLine.getPutUpType() != 2)
						&& (packNoteLine.getPutUpType() != 4) && (packNoteLine.getPutUpType() != 5)) ? packingNote : packingNoteStr;

				// drop the delivery variations of PLPCs whose standard delivery is stopped
				delVarLines = cleanDVForStoppedSDL(shouldIgnorePLPCforDV, delVarLines, packingNote, stdDeliveryID);

				int previousRQA = getRQA(packNoteLine, pn);
				ArrayList currProcessedDelVars = addLineToPackNote(pl, pn, packNoteLine, delVarLines, generateZeroLines,
						getAllRentalQtyFromAllPLPDForPLPC(plpcCreator), firstDeliveryOfWeek, lastDeliveryOfWeek, plpcCreator, true);
				checkAndProcessStandReductionForPNL(pl, packNoteLine, pn, previousRQA);
				if ((currProcessedDelVars != null) && (currProcessedDelVars.size() > 0)) {
					processedDelVars.addAll(currProcessedDelVars);
				}
			}
		}

		logger.debug("----.addLinesToPackingNote processedDelVars=" + processedDelVars);
		return processedDelVars;
	}


    private PnLinePerDelSchemeNonSee createPNLPerDelSchemeNonSee(
            PackingNoteLine packNoteLine, StandardDeliveryLine sdl) {
        PnLinePerDelSchemeNonSee pnldsNonSee = new PnLinePerDelSchemeNonSee();
        pnldsNonSee.setPackingNoteLine(packNoteLine);
        pnldsNonSee.setDeliveryScheme(sdl.getDeliveryScheme());
        pnldsNonSee.setStartDate(sdl.getDateActive());
        // Delivered and to-be-delivered quantities both start at the line's standard amount.
        pnldsNonSee.setDeliveredQty(packNoteLine.getStandardAmount());
        pnldsNonSee.setToBeDeliveredQty(packNoteLine.getStandardAmount());
        pnldsNonSee.setDbFlag('I');
        // The new record is linked both ways: it points to the line, and the line holds it.
        packNoteLine.addPnLinePerDelSchemeNonSee(pnldsNonSee);

        return pnldsNonSee;
    }

    private PackingNoteLinePerDelScheme createPNLPerDelScheme(
            PackingNoteLine packNoteLine, StandardDeliveryLine sdl) {
        PackingNoteLinePerDelScheme pnlds = new PackingNoteLinePerDelScheme();
        pnlds.setPackingNoteLine(packNoteLine);
        pnlds.setDeliveryScheme(sdl.getDeliveryScheme());
        pnlds.setStartDate(sdl.getDateActive());
        pnlds.setDeliveredQty(packNoteLine.getStandardAmount());
        pnlds.setToBeDeliveredQty(packNoteLine.getStandardAmount());
        pnlds.setDbFlag('I');
        packNoteLine.addPackingNoteLinePerDeliveryScheme(pnlds);

        return pnlds;
    }

    /** Builds the key "productID,sizeDefinitionID,finishingMethodID".
     */
    protected String buildKeyForSetExistsDVPositiveRQA(Product product,
            SizeDefinition sizeDefinition, FinishingMethod finishingMethod) {
        // For product 12, size 3 and finishing method 7 the key is "12,3,7". Callers must build
        // keys the same way for lookups to match.
        return product.getID() + "," + sizeDefinition.getID() + ","
        + finishingMethod.getID();
    }

    private ArrayList cleanDVForStoppedSDL(HashMap shouldIgnorePLPC, ArrayList<DeliveryVariations> delVarLines,
            PackingNote packingNote, long stdDeliveryID) {
        // Null or empty input is returned as given.
        if (delVarLines != null && !delVarLines.isEmpty()) {
            // With any other setting value the variations are returned untouched.
            if (settingALWAYSCONSIDERDELSTOPCPL == 1){
                try {
                    ArrayList<ProductListPerCustomer> plpcList = new ArrayList<ProductListPerCustomer>();
                    Iterator itDVStop = delVarLines.iterator();
                    ProductListPerCustomer plpc = null;
                    Stop packingNoteStop = packingNote.getStop();
                    boolean existsManualRouteStop = false;
                    if (packingNoteStop != null && packingNoteStop.getRouteStop() != null && packingNote.getRouteControl() != null){
                        existsManualRouteStop = pdStop.existsManualStopForRouteStop(packingNoteStop.getRouteStop().getID(), packingNote.getRouteControl().getID());
                    }
                    // A manual stop on the packing note is a stop that has no route stop, or whose
                    // route stop has a manual stop in this route control, and whose status is 0 or
                    // 3. When there is one, temporary stops recorded per product list are not used
                    // to drop variations.
                    boolean hasPackingNoteManualStop = packingNoteStop != null && (packingNoteStop.getRouteStop() == null || existsManualRouteStop) && (packingNoteStop.getStatus() == 0 || packingNoteStop.getStatus() == 3);
                    while(itDVStop.hasNext()){
                        DeliveryVariations dv = (DeliveryVariations)itDVStop.next();
                        plpc = retrievePLPC(packingNote, plpcList, dv);
                        logger.debug("-----.addLinesToPackingNote settingALWAYSCONSIDERDELSTOPCPL="+settingALWAYSCONSIDERDELSTOPCPL);
                        boolean ignorePLPC = false;
                        if (!hasPackingNoteManualStop) {
                            // The map is keyed by the customer product list ID, with -1 used when
                            // no list was found. The lookup key is an autoboxed Long, so entries
                            // must be stored under Long keys or they are never matched.
                            Boolean hasSDLTemporaryStop = (Boolean)shouldIgnorePLPC.get(plpc != null ? plpc.getID() : -1L);
                            if (hasSDLTemporaryStop != null){
                                ignorePLPC = hasSDLTemporaryStop.booleanValue();
                            }
                        }
                        // A variation is dropped if its product list is marked to be ignored, or
                        // if the standard delivery line is only inactive on the packing note's
                        // original date.
                        if (ignorePLPC || pdStandardDeliveryLine.isSDLOnlyNotActive(stdDeliveryID, dv, packingNote.getOriginalDate())){
                            logger.debug("------.addLinesToPackingNote remove dv=" + dv);
                            // Removal goes through the iterator so the list can shrink while it is
                            // being walked without a ConcurrentModificationException.
                            itDVStop.remove();
                        }
                    }
                } catch (ServerArchipelException sae){
                    // The failure is only logged. The list is returned with whatever removals were
                    // already made, so it may be only partly cleaned.
                    ExceptionHandlerServer.addToLogOnly(sae.getMessage());
                }
            }
            return delVarLines;
        }
        return delVarLines;
    }

    private ProductListPerCustomer retrievePLPC(PackingNote packingNote,
            ArrayList<ProductListPerCustomer> plpcList, DeliveryVariations dv)
    throws ServerArchipelException {
        ProductListPerCustomer plpc = null;
        long sizeStarID = pdSizeDefinition.getSizeStarID();
        // The cache is searched before the database. A size definition equal to the size-star ID
        // matches any size of the variation, and the first match wins.
        for (ProductListPerCustomer plpcIter : plpcList) {
            if (plpcIter.getProduct().getID() == dv.getProduct().getID()
                    && (plpcIter.getSizeDefinition().getID() == dv.getSizeDefinition().getID() ||
                            plpcIter.getSizeDefinition().getID() == sizeStarID)
                            && plpcIter.getFinishingMethod().getID() == dv.getFinishingMethod().getID()){
                plpc = plpcIter;
                break;
            }
        }
        if (plpc == null){
            plpc = pdProductListPerCustomer.getPLPCForPNGeneration(packingNote.getDeliveryDate(), packingNote.getDistributionPoint().getDepartment().getCustomer().getID(), dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID());
            // Only found lists are cached. A null result is queried again for the next variation
            // with the same product.
            if (plpc != null){
                plpcList.add(plpc);
            }
        }
        return plpc;
    }

    public int getAllRentalQtyFromAllPLPDForPLPC(ProductListPerCustomer plpc)
    throws ServerArchipelException {
        ArrayList<ProductListPerDistributionPoint> plpds = null;
        if (plpc != null && plpc.getProduct() != null && plpc.getSizeDefinition() != null && plpc.getFinishingMethod() != null){
            plpds = pdProductListPerDistributionPoint.getAllPLPDP(plpc.getCustomerID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
        }
        if (plpds != null){
            // Adds the rental quantities of every distribution point list for this customer,
            // product, size and finishing method. For example, quantities 4, 0 and 6 give 10.
            return plpds.stream().mapToInt(plpdp -> plpdp.getRentalQuantity()).sum();
        }
        // Also returns 0 when the customer list or any of its product, size or finishing method is
        // missing.
        return 0;
    }

    private boolean shouldIgnoreSDL(StandardDeliveryLine stdDelHistLine,
            Date deliveryDate, Date originalDeliveryDate, boolean stopMovedIn)
                    throws ServerArchipelException {
        // The temporary-stop flag is reset on every call, so it reflects only this line. It is set
        // only for year-week, week or date stops, not for scheme checks.
        foundSDLTemporaryStop(false);
        if (stdDelHistLine.hasYearWeekStop(deliveryDate)
                || stdDelHistLine.hasWeekStop(deliveryDate)
                || stdDelHistLine.hasDateStop(deliveryDate)) {
            foundSDLTemporaryStop(true);
            return true;
        }
        // A line without a delivery scheme is only subject to the temporary-stop checks above.
        if (stdDelHistLine.getDeliveryScheme() != null) {
            // When the stop was moved in, the weekday and scheme activity are judged on the
            // original delivery date rather than the moved date.
            if (!isSDLDelivered(stdDelHistLine.getAllAmounts(), ABSUtil.getABSDayOfWeek(stopMovedIn ? originalDeliveryDate : deliveryDate))) {
                return true;
            }
            //if the allAmounts indicate a delivery but scheme and schemeDates indicate a non-active scheme return true

            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            if (!DeliverySchemeProcedures.isDeliverySchemeActive(stdDelHistLine.getDeliveryScheme(), stopMovedIn ? originalDeliveryDate : deliveryDate))
                return true;
        }
        return false;
    }

    /**
     * Method to check if: 1. DV withut RQA are not allowed and 2. there is an error for a DV without RQA
     * @return
     * @throws ServerArchipelException
     */
    public boolean noDeliveryWithoutRQA(ProxyCallbackProgressListener proxyPL,
            ProductListPerCustomer plpc,
            ProductListPerDistributionPoint plpd, Date deliveryDate)
                    throws ServerArchipelException {
        // Returns true, after setting the error message on the listener, only when variations
        // without a rental quantity are not allowed and both lists are present. Any other case
        // returns false.
        if (!isAllowDelvarWithoutRQA && plpc != null && plpd != null) {
            if (plpc.shouldBeCheckedForAllowDelVarWithoutRQA() && deliveryService.checkRentAmount(plpd, deliveryDate)){
                proxyPL.setErrorMessage(res.getString("msgErrDVWithoutRQA") + " " +
                        res.getString("msgProductCode") + " " + plpd.getProduct().getCode() + ", " +
                        res.getString("msgSizeCode") + " " + plpd.getSizeDefinition().getCode() + ", " +
                        res.getString("msgFinMethod") + " " + plpd.getFinishingMethod().getCode());
                return true;
            }
        }
        return false;
    }

    /*
     * Delegates to the overload taking an additional last argument, passing null for it
     */
    private ArrayList<DeliveryVariations> addLineToPackNote(ProxyCallbackProgressListener pl,
            PackingNote packNote, PackingNoteLine packNoteLine,
            ArrayList delVarLines, boolean generateZeroLines, int rentalAmount,
            boolean firstDeliveryOfWeek, boolean lastDeliveryOfWeek,
            ProductListPerCustomer plpc, boolean fromDelivVariations)
                    throws ServerArchipelException {
        // Passes null as the final argument of the full overload.
        return addLineToPackNote(pl,
                packNote, packNoteLine,
                delVarLines, generateZeroLines, rentalAmount,
                firstDeliveryOfWeek, lastDeliveryOfWeek, plpc, fromDelivVariations, null);
    }


    /**
     * here the delivery variations are processed
     *
     * @return processed delivery variations
     */
    private ArrayList<DeliveryVariations> addLineToPackNote(ProxyCallbackProgressListener pl, PackingNote packNote, PackingNoteLine packNoteLine, ArrayList delVarLines, boolean generateZeroLines,
            int rentalAmount, boolean firstDeliveryOfWeek, boolean lastDeliveryOfWeek, ProductListPerCustomer plpc, boolean fromDelivVariations, String reference) throws ServerArchipelException {
        shortageOverdelivery = 0;

        boolean delAmountFixedDelAdjustCirc = false;
        ProductListPerDistributionPoint plpd = null;
        if (hasFixedDeliveryAdjustCirc) {
            // Only looked up when the setting is on. plpd stays null otherwise and is passed on
            // like that to processRQAFixedDelivery.
            plpd = pdProductListPerDistributionPoint.getPLPD(packNote.getDistributionPoint().getID(), packNoteLine.getProduct().getID(), packNoteLine.getSizeDefinition().getID(), packNoteLine.getFinishingMethod().getID()); 
            delAmountFixedDelAdjustCirc = (plpd != null && plpd.getAdjustCircInventory() == 1); 
        } 

        ArrayList<DeliveryVariations> processedDelVars = calculateReplaceShortageRejectedAmount(packNote, packNoteLine, delVarLines, delAmountFixedDelAdjustCirc);

        // second calculate the amount to deliver
        // by adding the packingnote lines for the delivery variations made by the user
        processedDelVars.addAll(calculateDeliveredAmount(packNote, packNoteLine, delVarLines, plpc));

        // Earlier no-charge rejected and shortage amounts are added before any override, so every
        // later rule works on the total.
        packNoteLine.setDeliveredAmount(packNoteLine.getDeliveredAmount() + packNoteLine.getNoChargePrevRejected() + packNoteLine.getNoChargePrevShortage());
        // when everything is calculated
        int delAmount;
        int autoReplaceAmount = 0;

        int soilAmount = calculateSoilAmount(processedDelVars);
        int heavyAndCleanAmount = calculateHeavyAndCleanAmount(processedDelVars);
        int correctLoansAmount = calculateAmountForLoanCorrection(processedDelVars);

        try {
            // Without a product list line for this customer, a soil count can only be booked back
            // on an older list, and the method then returns only the origin-1 variations of
            // sub-type 1 or 7, marked as only processed. Without a soil count it returns an empty
            // list, unless it was called from delivery variations.
            if (plpc == null) {
                if (!fromDelivVariations) {
                    // Product, size and finishing codes are loaded only when empty, so that the
                    // warning message shows readable codes.
                    if (packNoteLine.getProduct().getCode() == null || packNoteLine.getProduct().getCode().equals("")) {
                        pdProduct.loadInfo(packNoteLine.getProduct());
                    }
                    if (packNoteLine.getSizeDefinition().getCode() == null || packNoteLine.getSizeDefinition().getCode().equals("")) {
                        pdSizeDefinition.loadInfo(packNoteLine.getSizeDefinition());
                    }
                    if (packNoteLine.getFinishingMethod().getCode() == null || packNoteLine.getFinishingMethod().getCode().equals("")) {
                        pdFinishingMethod.loadInfo(packNoteLine.getFinishingMethod());
                    }

                    if (pl != null) {
                        pl.setWarningMessage("\t\t" + res.getString("No_valid_Product_List") + " " + packNoteLine.getProduct().getCode() + " "
                                + res.getString("_Size_Definition_") + " " + packNoteLine.getSizeDefinition().getCode()
                                + " " + res.getString("_Finishing_Method_") + " " + packNoteLine.getFinishingMethod().getCode());
                    }
                }
                if (soilAmount != 0) {
                    ProductListPerCustomer oldPLPC = pdProductListPerCustomer.getOldProductListPerCustomer(packNote.getDeliveryDate(), packNote.getDistributionPoint().getDepartment().getCustomer().getID(),
                            packNoteLine.getProduct().getID(), packNoteLine.getSizeDefinition().getID(), packNoteLine.getFinishingMethod().getID());

                    if (oldPLPC != null) {
                        pdProductListPerCustomer.lockAndGetUpdateInfo(oldPLPC);
                        oldPLPC.setQuantityReturned(oldPLPC.getQuantityReturned() + soilAmount);
                        pdProductListPerCustomer.storeInfo(oldPLPC);

                        ArrayList<DeliveryVariations> result = new ArrayList<DeliveryVariations>();
                        for (DeliveryVariations delVar : processedDelVars) {
                            if (delVar.getOrigin() == 1 && (delVar.getSoilCountSubType() == 1 || delVar.getSoilCountSubType() == 7)) {
                                delVar.setOnlyProcessed(true);
                                result.add(delVar);
                            }
                        }
                        return result;
                    } else {
                        if (pl != null && !fromDelivVariations) {
                            pl.setWarningMessage("\t\t\t" + res.getString("No_Old_Product_List"));
                        }
                    }

                }

                if (!fromDelivVariations) {
                    return new ArrayList<>();
                }
            }
            createDelVarForRQA = false;
            boolean allUpdateRentQtyAndNegative = false;

            if (soilAmount + correctLoansAmount + heavyAndCleanAmount == 0) { // if there is soilcount, negative or loan correction. than the allUpdateRentQtyAndNegative is false
                // Only evaluated when there is no soil count, loan correction or heavy/clean
                // amount. It is true only if every variation updates the rent quantity with an
                // amount of 0 or less. For an empty list it is also true, because anyMatch is
                // false.
                allUpdateRentQtyAndNegative = !(processedDelVars.stream().anyMatch((dv) -> (!dv.isUpdateRentQty() || dv.getAmount() > 0))); // true if all are isUpdateRentQty with amount <= 0
            }
            int processedDelVarsBefSize = processedDelVars.size();
            int addToVarAmount = 0;
            if (rentalqtyadjsplitup && !settlementActive) {
                addToVarAmount = plpc != null ? processRentalQuantityAdjustmentsSplitUp(soilAmount + correctLoansAmount + heavyAndCleanAmount, packNote, packNoteLine, processedDelVars, plpc) : 0;
            } else {
                addToVarAmount = plpc != null ? processRentalQuantityAdjustments(soilAmount + correctLoansAmount + heavyAndCleanAmount, packNote, packNoteLine, processedDelVars, plpc) : 0;
            }

            int calculatedDeliveredAmount = 0;

            if (hasRelatedLoanBilling) {
                // -999 marks a line with no manual amount. When manual variations must always be
                // delivered, the line is raised to standard plus manual amount, and the shortfall,
                // less any extra delivery, is kept as a negative calculatedDeliveredAmount.
                if (packNoteLine.getManualAmount() != -999 && settingAlwaysDeliverManualDV == 1) {
                    if (packNoteLine.getDeliveredAmount() < (packNoteLine.getStandardAmount() + packNoteLine.getManualAmount())) {
                        calculatedDeliveredAmount = packNoteLine.getDeliveredAmount() - packNoteLine.getExtraDelivery();
                        packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount() + packNoteLine.getManualAmount());
                    }
                }
            }

            // With a fixed delivery that adjusts the circulating inventory, the line goes back to
            // its standard amount plus any positive extra delivery. The difference from standard
            // is kept in calculatedDeliveredAmount.
            if (delAmountFixedDelAdjustCirc) {
                if (calculatedDeliveredAmount == 0) {
                    calculatedDeliveredAmount = packNoteLine.getDeliveredAmount() - packNoteLine.getStandardAmount();
                } else {
                    calculatedDeliveredAmount -= packNoteLine.getStandardAmount();
                }
                packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount() + (packNoteLine.getExtraDelivery() > 0 ? packNoteLine.getExtraDelivery() : 0));
            }

            // Outstanding amounts block delivery of this line completely.
            if (isOutstandingAmount(processedDelVars)) {
                packNoteLine.setDeliveredAmount(0);
                packNoteLine.setToBeDeliveredAmount(0);
            }

            // Auto replacement runs for frequency 0 or 1, for frequency 2 on the first delivery of
            // the week, and for frequency 3 on the last one. Percentages are rounded up: 15% of a
            // soil count of 7 gives 1.05, which becomes 2.
            if (plpc != null && plpc.getSrcMethod() != 0
                    && ((plpc.getSrcFrequency() == 0 || plpc.getSrcFrequency() == 1) || (plpc.getSrcFrequency() == 2 && firstDeliveryOfWeek)
                    || (plpc.getSrcFrequency() == 3 && lastDeliveryOfWeek))) {
                switch (plpc.getSrcMethod()) {
                    case 1:
                        autoReplaceAmount = (int) ABSUtil.roundUp((plpc.getSrcPercentageSoilCount() * soilAmount) / (float) 100);
                        break;
                    case 2:
                        autoReplaceAmount = (int) ABSUtil.roundUp((plpc.getSrcPercentageInventory() * rentalAmount) / (float) 100);
                        break;
                    case 3:
                        autoReplaceAmount = plpc.getSrcQuantity();
                        break;
                }
            }
            packNoteLine.setAutoReplacementQty(autoReplaceAmount);

            delAmount = packNoteLine.getDeliveredAmount();
            if (plpc != null && plpc.isDeliverReplaceQty()) {
                delAmount += autoReplaceAmount;
            }

            int notMultipleAmount = delAmount;
            int roundedAmount = 0;
            boolean createVar = delVarForBundleRounding || delAmount < 0;
            int stdPackAmount = packNoteLine.getBundleQty();

            if (delAmount > 0) {  // positive amount
                if (stdPackAmount > 1 && packNote.getDistributionPoint().getDepartment().isStandardPackAmount()) {
                    // The bundle-rounded amount replaces delAmount here, while notMultipleAmount
                    // keeps the amount before rounding. roundedAmount is therefore the unrounded
                    // amount minus the rounded one. It is negative when rounding went up and
                    // positive when rounding went down, and that signed difference is what a
                    // delivery variation carries forward.
                    delAmount = calculateDelAmountBasedOnBundleQty(delAmount, stdPackAmount);
                }
                roundedAmount = notMultipleAmount - delAmount;

                if (calculatedDeliveredAmount < 0) {
                    // A negative calculatedDeliveredAmount means the line was forced above its
                    // calculated amount. That negative difference goes into the variation: it is
                    // added to the rounding difference when a variation was already due, and it
                    // replaces the rounding difference otherwise. In both cases a variation is
                    // forced.
                    roundedAmount = createVar ? (roundedAmount + calculatedDeliveredAmount) : calculatedDeliveredAmount;
                    createVar = true;
                }
            } else {

                // When delAmount equals addToVarAmount, the negative amount came only from the
                // rental quantity adjustment handled above, so no minimum-amount variation is
                // derived from it here.
                if (delAmount < 0 && delAmount != addToVarAmount) { // min amount
                    roundedAmount = delAmount;

                    if (calculatedDeliveredAmount != 0) {  // and user has changed amount
                        roundedAmount = calculatedDeliveredAmount;
                        if (roundedAmount > 0) {
                            // delVar should be deleted if existing and there should not be an addition from setting to the delVar
                            createVar = false;
                        }
                    }

                    if (delAmountFixedDelAdjustCirc) {
                        delAmount = packNoteLine.getStandardAmount();
                    }
                }
            }

            // if there are fixed delivery? or something in the line will be update the info into the packnotelines
            // generate zero lines and packingnote should be created from product list
            // If a delVar determins that a packNoteLine should be added then the packNoteLine will be added
            // there can be delVar without packNoteLine if the difference is variation amount and the deloverall amount together is zero
            boolean pnlNeedsToBeAdded = false;
            // The line is only a candidate when the list of delivery variations did not shrink
            // during the rental quantity adjustment. It is also a candidate when the list shrank
            // but some variations remain, or when every variation was a non-positive rent-quantity
            // update.
            if ((processedDelVarsBefSize <= processedDelVars.size()) || (processedDelVarsBefSize > processedDelVars.size()
                    && (processedDelVars.size() > 0 || allUpdateRentQtyAndNegative))) {
                if (plpc != null && plpc.isCreatePackingNote()
                        || (generateZeroLines && (delAmount <= 0 && packNoteLine.getNoChargePrevRejected() >= 0 && packNoteLine.getNoChargePrevShortage() >= 0))
                        || delAmount > 0) {

                    // Negative amounts are written as 0. The variation amount compares the amount
                    // before bundle rounding with the standard amount.
                    packNoteLine.setDeliveredAmount(delAmount > 0 ? delAmount : 0);
                    packNoteLine.setToBeDeliveredAmount(delAmount > 0 ? delAmount : 0);
                    packNoteLine.setVariationAmount(notMultipleAmount - packNoteLine.getStandardAmount());
                    pnlNeedsToBeAdded = true;
                }
            }

            // This only applies to a rounding variation with no manual override, where the
            // variation amount exceeds what is delivered. The STANDARDDELIVERY setting
            // CORRECTSHORTAGES for this distribution point and sequence can then stop the
            // variation from being created. A cleanroom batch, or a product group with shortage
            // correction, still forces it.
            if (createVar && calculatedDeliveredAmount == 0) {
                if (roundedAmount > 0 && packNoteLine.getVariationAmount() > packNoteLine.getToBeDeliveredAmount()) {
                    boolean dsCorrectShortages = "Y".equals(HelperService.getObjectByCode("STANDARDDELIVERY", "CORRECTSHORTAGES", 2, new String[]{"DISTRIBUTIONPOINT_ID", "SEQUENCENUMBER"}, new Object[]{Long.valueOf(packNote.getDistributionPoint().getID()), Byte.valueOf(packNote.getSequenceNumber())}));
                   // getProductGroupForProduct is dereferenced without a null check, so every
                   // product reaching this branch is expected to belong to a product group.
                   ProductGroup pg = pdProductGroup.getProductGroupForProduct(packNoteLine.getProduct().getID());
                   createVar = !dsCorrectShortages || packNote.isCleanroomBatch() || pg.isCorrectionShortages();
                }
            } 

            // No variation is made when there is no rounding difference. None is made either when
            // the rental quantity adjustment created one itself (createDelVarForRQA), or when a
            // nonzero addToVarAmount is not offset to a positive total by soil, loan and
            // heavy/clean amounts. The new variation has ID -1 to mark it as unsaved, origin 4,
            // and falls due on the next day.
            if (roundedAmount != 0 && createVar
                    && (soilAmount + correctLoansAmount + addToVarAmount + heavyAndCleanAmount > 0 || addToVarAmount == 0) && !createDelVarForRQA) {
                DeliveryVariations delVars = new DeliveryVariations();
                delVars.setID(-1);
                delVars.setAmount(roundedAmount);
                delVars.setCauseNote(packNote);
                delVars.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(), 1));
                delVars.setDistributionPoint(packNote.getDistributionPoint());
                delVars.setProduct(packNoteLine.getProduct());
                delVars.setSizeDefinition(packNoteLine.getSizeDefinition());
                delVars.setFinishingMethod(packNoteLine.getFinishingMethod());
                delVars.setFixedAmount(false);
                delVars.setOrigin(4);
                delVars.setPackingNote(null);
                delVars.setProcessed(false);
                if (packNoteLine.getReference() == null) {
                    delVars.setReference(reference);
                } else {
                    delVars.setReference(packNoteLine.getReference());
                }
                delVars.setReasonCode(packNoteLine.getReasonCode());

                processedDelVars.add(delVars);

            } else if (delAmount < 0) { /// there is  no shortageOverdelivery when it is a min amount in delVar. then loans should get correct.
                // the loans should just be lowered before it was higher than missing amount.
                int processedAmount = 0;
                int unprocessedAmount = 0;
                for (DeliveryVariations processedDeliveryVariations : processedDelVars) {
                    if (processedDeliveryVariations.isProcessed()) {
                        processedAmount += processedDeliveryVariations.getAmount();
                    } else {
                        unprocessedAmount += processedDeliveryVariations.getAmount();
                    }
                }
                // With loan billing, negative non-soil variations are copied as new unprocessed
                // origin-4 variations for the next day. toBeProcessed is the processed total minus
                // the unprocessed total, and it limits how much is carried over.
                int toBeProcessed = processedAmount - unprocessedAmount;
                ArrayList<DeliveryVariations> preservedDeliveryVariations = new ArrayList<>();
                for (DeliveryVariations processedDeliveryVariations : processedDelVars) {
                    if (hasRelatedLoanBilling) {
                        if (!processedDeliveryVariations.isUpdateRentQty()) {
                            if (processedDeliveryVariations.getOrigin() != 1) {
                                if (processedDeliveryVariations.getAmount() < 0 && toBeProcessed != 0) {
                                    DeliveryVariations processedDeliveryVariationsClone = (DeliveryVariations) processedDeliveryVariations.makeCopy();
                                    processedDeliveryVariationsClone.setID(-1);
                                    processedDeliveryVariationsClone.setCauseNote(packNote);
                                    processedDeliveryVariationsClone.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(), 1));
                                    processedDeliveryVariationsClone.setFixedAmount(false);
                                    processedDeliveryVariationsClone.setOrigin(4);
                                    processedDeliveryVariationsClone.setPackingNote(null);
                                    processedDeliveryVariationsClone.setProcessed(false);
                                    if (processedDeliveryVariationsClone.getReference() == null) {
                                        processedDeliveryVariationsClone.setReference(reference);
                                    }
                                    // Both values are usually negative here. Example:
                                    // toBeProcessed -3 and clone amount -5 give -3 > -5, so the
                                    // clone takes -3 and the rest is 0. With toBeProcessed -8, the
                                    // clone keeps -5 and -3 remains for the next variation.
                                    if (toBeProcessed > processedDeliveryVariationsClone.getAmount()) {
                                        processedDeliveryVariationsClone.setAmount(toBeProcessed);
                                        toBeProcessed = 0;
                                    } else {
                                        toBeProcessed -= processedDeliveryVariationsClone.getAmount();
                                    }

                                    preservedDeliveryVariations.add(processedDeliveryVariationsClone);
                                }
                            }
                        }
                    }
                }
                processedDelVars.addAll(preservedDeliveryVariations);
            }

            if (delAmountFixedDelAdjustCirc) {
                int M_SoilCount = 0;
                int M_OutstandingLoans = 0;
                int M_ShortageOverDelivery = 0;

                // Ends up as the ID of the last saved variation in the list, or -1 if there is
                // none.
                long delVarId = -1;

                for (DeliveryVariations delVar : processedDelVars) {
                    if (delVar.getID() > 0) {
                        // Only saved variations (ID > 0) count. Soil count covers origin 1 and
                        // inventory trigger 11. Outstanding loans are the negative amounts without
                        // trigger 11, and they are capped at the soil count below. Example: soil
                        // 10 and loans 12 give a delivery of 0.
                        if (delVar.getOrigin() == 1 || (delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger() == 11)) {
                            M_SoilCount += delVar.getAmount();
                        }
                        if (delVar.getAmount() < 0) {
                            if (delVar.getReasonCode() == null || delVar.getReasonCode().getInventoryTrigger() != 11) {
                                M_OutstandingLoans += (-delVar.getAmount());
                            }
                        }
                        if (delVar.getOrigin() == 5 && !delVar.isUpdateRentQty()) {
                            M_ShortageOverDelivery = delVar.getAmount();
                        }
                        delVarId = delVar.getID();

                    }
                }

                // M_outstanding loans can't be higher than soilcount
                if (M_OutstandingLoans > M_SoilCount) {
                    M_OutstandingLoans = M_SoilCount;
                }

                delAmount = M_SoilCount - M_OutstandingLoans; 
                processRQAFixedDelivery(pl, packNote, packNoteLine, delAmount, plpd, delVarId);
            }

            // Passive-stock information must be set before calculateDeliveredAmountForPNL, which
            // reads it.
            packNoteLine.getProduct().setRecordPassiveStock(pdProduct.isRecordPassiveStock(packNoteLine.getProduct().getID()));

            calculateDeliveredAmountForPNL(packNote, packNoteLine, plpc);

            if (hasOrderBasedSortingModule) {
                if (packNoteLine.getProduct().getTypeOfMerchandise() == 2) {
                    // For order-based sorting, type-2 products are not delivered by the plant
                    // department with code METRIC.
                    if (packNote.getPlantDepartment().getCode().toUpperCase().equals("METRIC")) {
                        // don't deliver
                        packNoteLine.setDeliveredAmount(0);
                    }
                }
            }
            // Unique pool items that are packs, or that have a packing amount greater than 1, are
            // set to 0 in fill modes 0 and 1. This comes after calculateDeliveredAmountForPNL, so
            // it overrides that method.
            if ((fillDeliveredAmount == 0 || fillDeliveredAmount == 1) && hasUniqueBundles) {
                if (packNoteLine.getProduct().isUniquePoolItem()) {
                    if (packNoteLine.getProduct().isPack() || packNoteLine.getProduct().getPackingAmount() > 1) {
                        packNoteLine.setDeliveredAmount(0);
                    }
                }
            }

            checkCOGandSetDelCOGQty(packNoteLine, plpc);
            if (pnlNeedsToBeAdded) {
                addOrChangeExistingPNL(packNote, packNoteLine);
            } else {
                if (processedDelVars.size() > 0) {
                    for (Object delVarRS : processedDelVars) {
                        DeliveryVariations delVar = (DeliveryVariations) delVarRS;

                        // Without a packing note line to attach to, soil count variations of
                        // sub-type 2 or 3 are detached from the packing note.
                        if (delVar.getOrigin() == 1 && (delVar.getSoilCountSubType() == 2
                                || delVar.getSoilCountSubType() == 3)) {
                            delVar.setPackingNote(null);
                        }
                    }
                }
            }
            return processedDelVars;

        } catch (ProcessCancelledException pce) {
            // Cancellation is passed on. Any other failure is reported and gives null, so callers
            // must handle a null result.
            throw pce;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Packing_note"));
            return null;
        }
    }

    /**
     * calculate delivery amount for the packNoteLine, based on product
     */
    private void calculateDeliveredAmountForPNL(PackingNote packNote, PackingNoteLine packNoteLine, ProductListPerCustomer plpc) {
        // fillDeliveredAmount selects the mode. 0: unique pool items, and forced-stock passive
        // type-3 products, are not filled. 1: unique pool items are filled only when the customer
        // does not code them uniquely. 2: nothing is filled. 3: unique pool items get the
        // to-be-delivered amount and packs get 0.
        if (fillDeliveredAmount == 0) {
            if (packNoteLine.getProduct().isUniquePoolItem() || (packNoteLine.getProduct().getTypeOfMerchandise() == 3 && packNoteLine.getProduct().isRecordPassiveStock() && settingForcePickingFromStock == 1)) {
                packNoteLine.setDeliveredAmount(0);
            }
        } else if (fillDeliveredAmount == 1) {
            if (packNoteLine.getProduct().isUniquePoolItem()) {
                if (plpc != null) {
                    if (plpc.isCodeUniquely()) {
                        // dont deliver
                        packNoteLine.setDeliveredAmount(0);
                    } else {
                        // we deliver the delivery amount but there should be an override
                        packNoteLine.setDeliveredAmount(packNoteLine.getToBeDeliveredAmount());
                        // A non-positive amount is kept only for packing notes of origin 3; for
                        // any other origin it becomes 0.
                        packNoteLine.setDeliveredAmount((packNoteLine.getDeliveredAmount() <= 0 && packNote.getOrigin() != 3) ? 0 : packNoteLine.getDeliveredAmount());
                    }
                }
            } else if (packNoteLine.getProduct().getTypeOfMerchandise() == 3 && packNoteLine.getProduct().isRecordPassiveStock() && settingForcePickingFromStock == 1) {
                packNoteLine.setDeliveredAmount(0);
            }
        } else if (fillDeliveredAmount == 2) {
            packNoteLine.setDeliveredAmount(0);
        } else if (fillDeliveredAmount == 3) {
            if (packNoteLine.getProduct().isUniquePoolItem()) {
                packNoteLine.setDeliveredAmount(packNoteLine.getToBeDeliveredAmount());
            }
            if (packNoteLine.getProduct().isPack()) {
                packNoteLine.setDeliveredAmount(0);
            }
        }
    }

    /**
     * calculate delivered amount rounded to the bundle quantity
     */
    private int calculateDelAmountBasedOnBundleQty(int delAmount, int stdPackAmount) {
        // Two rounding modes. With bundleRoundMethod >= 1 the amount goes to the nearest whole
        // bundle, and a remainder of exactly half a bundle rounds up. With a value of 0 or less
        // the amount becomes a multiple of stdPackAmount found by ABSUtil.getMultipleOfBiggerThan.
        // The caller only gets here with delAmount > 0 and stdPackAmount > 1, so the division
        // cannot be by zero.
        if (bundleRoundMethod >= 1) {
            int bundlesNr = delAmount / stdPackAmount;
            int difference = delAmount % stdPackAmount;

            // Bundle size 10: 14 gives 1 bundle (10), 15 gives 2 (20), 26 gives 3 (30). With
            // bundleRoundMethod 1, an amount under one bundle, such as 3, still becomes one bundle
            // (10) rather than 0. With bundleRoundMethod 2 it rounds to 0.
            if (difference >= ((double) stdPackAmount / 2D) || (bundleRoundMethod == 1 && bundlesNr == 0)) {
                bundlesNr++;
            }
            delAmount = bundlesNr * stdPackAmount;
        } else {
            delAmount = (int) ABSUtil.getMultipleOfBiggerThan(stdPackAmount, delAmount);
        }
        return delAmount;
    }


	public int processRentalQuantityAdjustments(int soilAmount, PackingNote packNote, PackingNoteLine packNoteLine,
			ArrayList<DeliveryVariations> processedDelVars, ProductListPerCustomer plpc)
					throws ServerArchipelException
	{
		if (processedDelVars==null || processedDelVars.isEmpty())
			return 0;

		int rentalQuantityAmount = 0;
		ReasonCode negReasonCode = null;
		ReasonCode negAdjustmentReasonCode = null;
		String negReference = null;
		ReasonCode posReasonCode = null;
		ReasonCode posAdjustmentReasonCode = null;
		String posReference = null;
		int posAmount = 0;
		Date chargeStartDate = null;
		PlantDepartment pd = null;

		// sort the rental quantity to keep the order of the processing, since the 
		// soilcount can be processed next
		if (! isCustomerLLG) 
			Collections.sort(processedDelVars,new MyNegativeRQADeliveryVariationsComparator());
		Iterator it = processedDelVars.iterator();
		// define variables used to determine the earliest reference to an rental adjustment
		DeliveryVariations delVarFound = null;
		ArrayList<DeliveryVariations> soilCountDelVars = new ArrayList<DeliveryVariations>();
		ArrayList negDelVars = new ArrayList();
		while(it.hasNext())
		{
			DeliveryVariations delVar = (DeliveryVariations) it.next();
			// Variations that do not update the rental quantity, are already on an existing
			// packing note, or are non-negative under related loan billing only count as soil
			// counts when they come from origin 1 or a reason with inventory trigger 11.
			if (!delVar.isUpdateRentQty() || delVar.isAddToExistingPN() || (hasRelatedLoanBilling && (delVar.getAmount() >= 0))) 
			{
				if (delVar.getOrigin()==1 || (delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger()==11))
					soilCountDelVars.add(delVar);
			}
			else
			{			
				rentalQuantityAmount+= delVar.getAmount();
				if (delVar.getAmount() < 0) {
					negDelVars.add(delVar);
					// The first negative variation in sorted order supplies the reason, reference
					// and found variation used for any new loss variation and for the settlement
					// adjustment.
					if (negAdjustmentReasonCode == null)
					{
						negAdjustmentReasonCode = delVar.getAdjustmentReason();
						negReasonCode = delVar.getReasonCode();
						negReference = delVar.getReference();
						delVarFound = delVar;
					}
					if (delVar.getChargeStartDate() != null)
					{
						chargeStartDate = ABSUtil.getMaxDateAcceptNull(chargeStartDate,delVar.getChargeStartDate());
					}
				}
				// The posAdjustmentReasonCode null check stops this after the first positive
				// variation that sets it; the amount check only matters while that reason is still
				// null.
				if ((posAdjustmentReasonCode == null) && (delVar.getAmount() > 0) && ( posAmount < delVar.getAmount())) 
				{
					posAdjustmentReasonCode = delVar.getAdjustmentReason();
					posReasonCode = delVar.getReasonCode();
					posReference = delVar.getReference();
					posAmount = delVar.getAmount();
					delVarFound = delVar;
				}

				if ((pd==null) && (delVar.getPlantDepartment()!=null))
					pd = delVar.getPlantDepartment();
			}
		}
		if (rentalQuantityAmount==0)
		{
			return 0;
		}

		int addToVarAmount = 0;
		int quantity = 0;
		DeliveryVariations delVars = new DeliveryVariations();
		if (rentalQuantityAmount<0)
		{
			// With no soil counted but a soil count method in use, qualifying negative rental
			// variations are taken out of the list and off the delivered amount rather than turned
			// into losses.
			if(soilAmount==0 && plpc.getSoilCountMethod()>0)
			{
				int qtyRemoved = 0;
				it = processedDelVars.iterator();
				
				while(it.hasNext())
				{
					DeliveryVariations delVar = (DeliveryVariations) it.next();
					//Skip soil counts of these sub types, variations that don't update the rental quantity and those already on an existing packing note.
					if((delVar.getOrigin() == 1 && (delVar.getSoilCountSubType() == 1 || delVar.getSoilCountSubType() == 7 || delVar.getSoilCountSubType() == 4 || delVar.getSoilCountSubType() == 5))  ||
							(!delVar.isUpdateRentQty() || delVar.isAddToExistingPN() || (hasRelatedLoanBilling && delVar.getAmount() >= 0)))
					{
						continue;
					}
					else
					{
						qtyRemoved+=delVar.getAmount();
						// Removing through the iterator keeps the loop valid while shrinking
						// processedDelVars, which the caller sees since the list is shared.
						it.remove();
					}
				}
				// qtyRemoved is negative, so this raises the delivered amount by the size of the
				// removed negatives.
				packNoteLine.setDeliveredAmount(packNoteLine.getDeliveredAmount() - qtyRemoved);
				
				rentalQuantityAmount-=qtyRemoved;
				if(packNoteLine.getDeliveredCogQty()>0)
					packNoteLine.setDeliveredCogQty(packNoteLine.getDeliveredAmount());
				// If the removed variations made up the whole net rental change, there is nothing
				// left to adjust and the removed total is returned instead.
				if(rentalQuantityAmount==0)
				{
					return qtyRemoved;	
				}
			} 

			if ((soilAmount==0)&& plpc.getSoilCountMethod()==0)
			{
				quantity = rentalQuantityAmount; 
			}
			else if((soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage())>=0) {
				addToVarAmount = soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage();
				quantity = rentalQuantityAmount; 
				packNoteLine.setVariationAmount(soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
			}
			else if (((soilAmount>rentalQuantityAmount) && (rentalQuantityAmount>=0)) ||
					((soilAmount+rentalQuantityAmount)>0 && (rentalQuantityAmount < 0))) 
			// if the gross variation is positive or the net rental is positive
			{
				quantity = rentalQuantityAmount; 
				packNoteLine.setVariationAmount(soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
			}
			else
			{
				// The soil count cannot cover the loss, so the rental quantity drops by only the
				// soil amount and the uncovered part becomes a new variation dated the day after
				// delivery.
				quantity = -soilAmount; 
				if (! hasRelatedLoanBilling) { 
					// ID -1 marks the variation as new.
					delVars.setID(-1);
					delVars.setAmount(soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
					delVars.setCauseNote(packNote);
					delVars.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(),1));
					delVars.setDistributionPoint(packNote.getDistributionPoint());
					delVars.setProduct(packNoteLine.getProduct());
					delVars.setSizeDefinition(packNoteLine.getSizeDefinition());
					delVars.setFinishingMethod(packNoteLine.getFinishingMethod());
					delVars.setFixedAmount(false);
					delVars.setOrigin(4);
					delVars.setPackingNote(null);
					delVars.setProcessed(false);
					delVars.setReference(negReference);
					delVars.setReasonCode(negReasonCode);
					delVars.setAdjustmentReason(negAdjustmentReasonCode);
					delVars.setUpdateRentQty((negAdjustmentReasonCode!= null));
					delVars.setChargeStartDate(chargeStartDate);
					delVars.setPlantDepartment(pd);
					processedDelVars.add(delVars);
				}
				else {
					// related billing, so negative Delivery Variation does not lead to actual variation only adjusting rental quantity!
					Iterator it1 = negDelVars.iterator();
					int qty = soilAmount;
					ReasonCode adjustmentReasonCode = null;
					ReasonCode reasonCode = null;
					int minNegAmount = 0;
					while (it1.hasNext()) {
						DeliveryVariations delVar = (DeliveryVariations) it1.next();
						DeliveryVariations delVarNew = (DeliveryVariations) delVar.makeCopy();
						delVarNew.setID(-1);
						chargeStartDate=null;
						if (delVar.getChargeStartDate() != null)
						{
							chargeStartDate = ABSUtil.getMaxDateAcceptNull(chargeStartDate,delVar.getChargeStartDate());
						}
						// Each copy nets the soil count still unused (qty) against this negative
						// variation, plus the no-charge previous rejected and shortage counts;
						// e.g. qty 3 and amount -5 with no no-charge counts give -2.
						delVarNew.setAmount(qty+delVar.getAmount()+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
						delVarNew.setCauseNote(packNote);
						delVarNew.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(),1));
						delVarNew.setFixedAmount(false);
						delVarNew.setOrigin(4);
						delVarNew.setPackingNote(null);
						reasonCode = delVar.getReasonCode();
						adjustmentReasonCode = delVar.getAdjustmentReason();
						minNegAmount = delVar.getAmount();
						delVarNew.setReasonCode(reasonCode);
						delVarNew.setAdjustmentReason(adjustmentReasonCode);
						delVarNew.setProcessed(false);
						// The copy only marks the rental quantity as updated when its source
						// carried an adjustment reason.
						delVarNew.setUpdateRentQty((adjustmentReasonCode!= null));
						delVarNew.setChargeStartDate(chargeStartDate);
						if (delVarNew.getAmount()<0) { // create only additional corresponding delivery variation if it leads to actual loss
							reasonCode = null;
							adjustmentReasonCode = null;
							minNegAmount = 0;
							processedDelVars.add(delVarNew);							
						}
						// The unused soil count is carried into the next negative variation and
						// floored at 0, so soil absorbs the earliest losses first; e.g. soil 3
						// against -5 then -4 leaves 0 for the second, which becomes -4.
						if (qty+delVar.getAmount() <= 0) 
							qty = 0;
						else 
							qty= qty+delVar.getAmount();
					}
					
				}
				// Flags that variations for rental quantity adjustment were created in this run.
				createDelVarForRQA = true;
			}
		} 
		else if (rentalQuantityAmount>0) 
		{
			addToVarAmount = rentalQuantityAmount;			
			if (! settlementActive) {
				// With settlement active, a positive change is tracked only through a rental
				// quantity adjustment below, not on the line itself.
				packNoteLine.setUpdateRentQty(rentalQuantityAmount);
				packNoteLine.setAdjustmentReason(posAdjustmentReasonCode);
			}
			quantity = rentalQuantityAmount; 
		}

		long plpdpID = determineProductListPerDistributionPoint(packNote, packNoteLine);

		if (quantity < 0) 
		{
			// Negative quantities always go to the full adjustment computation, whether or not
			// settlement is active.
			computeRentalQuantityAdjustments(packNote,packNoteLine,processedDelVars,soilCountDelVars,plpdpID, false);
		}
		else if (quantity >= 0 && settlementActive) 
		{
			//When quantity is >= 0 and settlementActive we don't change the rental quantity, but create a rentalquantityadjustment to track in settlement and billing of customer.
			RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();
			rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
			rentalQtyAdjustment.setAdjustmentDate(new java.sql.Date(System.currentTimeMillis()));
			rentalQtyAdjustment.setQuantity(quantity);

			if (rentalQuantityAmount < 0)
			{
				rentalQtyAdjustment.setReasonCode(negAdjustmentReasonCode != null ? negAdjustmentReasonCode : negReasonCode);
				rentalQtyAdjustment.setRemark(negReference);
			}
			else
			{
				rentalQtyAdjustment.setReasonCode(posAdjustmentReasonCode != null ? posAdjustmentReasonCode : posReasonCode);
				rentalQtyAdjustment.setRemark(posReference);
			}
			rentalQtyAdjustment.setDeliveryVariation(delVarFound);
			// An existing adjustment matched by getUnique is increased by this quantity instead of
			// creating a duplicate.
			long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
			if (rqaID > 0)
			{	
				rentalQtyAdjustment.setID(rqaID);
				pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);		
				rentalQtyAdjustment.setQuantity(quantity+ rentalQtyAdjustment.getQuantity());
				rentalQtyAdjustment.setDeliveryVariation(delVarFound);
				if (rentalQuantityAmount < 0)
				{
					rentalQtyAdjustment.setRemark(negReference);
				}
				else
				{
					rentalQtyAdjustment.setRemark(posReference);
				}
				pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
			}
			else 
			{
				rqaID = pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
			}

			//We must pass the rentalQtyAdjustmentID to the packing note line, because we want link it to the packing note line so we can remove it in case of packing note form is canceled.
			if(packNoteLine.getRqaIDS() == null)
			{
				packNoteLine.setRqaIDS(new ArrayList<Long>());
			}

			// The adjustment ID is kept on the line so the adjustment can be removed if the
			// packing note form is cancelled.
			packNoteLine.getRqaIDS().add(Long.valueOf(rqaID));
		}

		// Returns the net rental change, or the removed total on the early return above.
		return rentalQuantityAmount;
	}

	public int processRentalQuantityAdjustmentsSplitUp(int soilAmount, PackingNote packNote, PackingNoteLine packNoteLine,
			ArrayList<DeliveryVariations> processedDelVars, ProductListPerCustomer plpc)
					throws ServerArchipelException
	{
		if (processedDelVars==null || processedDelVars.isEmpty())
		{
			return 0;
		}
		// Sorted unconditionally here, unlike the non-split path, which skips sorting for LLG
		// customers.
		Collections.sort(processedDelVars,new MyNegativeRQADeliveryVariationsComparator());
		// compute sum of negative and positive Rental Quantity adjustments
		int negrentalQuantityAmount = 0;
		int posrentalQuantityAmount = 0;
		ReasonCode negReasonCode = null;
		ReasonCode posReasonCode = null;
		ReasonCode dvRC = null;

		Date chargeStartDate = null;
		ArrayList<DeliveryVariations> negDelVars = new ArrayList<DeliveryVariations>();
		ArrayList<DeliveryVariations> soilCountDelVars = new ArrayList<DeliveryVariations>();
		for(DeliveryVariations delVar : processedDelVars) 
		{
			
			// Negative and positive rental changes are summed apart, so a gain and a loss on one
			// line are both applied rather than cancelling out.
			if (delVar.isUpdateRentQty()) 
			{
				if (delVar.getAmount() < 0) 
				{
					negrentalQuantityAmount+= delVar.getAmount();
				}
				if (delVar.getAmount() > 0) 
				{
					posrentalQuantityAmount+= delVar.getAmount();
				}
				if (delVar.getAmount() < 0 ) 
				{
					if (negReasonCode== null) 
					{
						negReasonCode = delVar.getAdjustmentReason();
					}
					if (delVar.getChargeStartDate() != null) 
					{
						chargeStartDate = ABSUtil.getMaxDateAcceptNull(chargeStartDate,delVar.getChargeStartDate());
					}
					negDelVars.add(delVar);
				}
				if (posReasonCode == null && delVar.getAmount() > 0) 
				{
					posReasonCode = delVar.getAdjustmentReason() ;
					dvRC = delVar.getReasonCode();
				}
			}
			else if(delVar.getAmount() > 0 && (delVar.getOrigin()==1 || delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger()==11))
			{
				soilCountDelVars.add(delVar);
			}
		}
		if (negrentalQuantityAmount==0 && posrentalQuantityAmount==0)
		{
			return 0;
		}
		
		// if negative adjustment of rental quantity needed
		if (negrentalQuantityAmount<0) 
		{
			if(soilAmount==0 && plpc.getSoilCountMethod()>0)
			{
				int qtyRemoved = 0;
				Iterator it1 = processedDelVars.iterator();
				
				while(it1.hasNext())
				{
					DeliveryVariations delVar = (DeliveryVariations) it1.next();
					//Skip soil counts of these sub types, variations that don't update the rental quantity, those already on an existing packing note and non-negative ones.
					if((delVar.getOrigin() == 1 && (delVar.getSoilCountSubType() == 1 || delVar.getSoilCountSubType() == 7 || delVar.getSoilCountSubType() == 4 || delVar.getSoilCountSubType() == 5)) || 
							(!delVar.isUpdateRentQty() || delVar.isAddToExistingPN() || (delVar.getAmount() >= 0)))
					{
						continue;
					}
					else
					{
						qtyRemoved+=delVar.getAmount();
						it1.remove();
					}
				}
				packNoteLine.setDeliveredAmount(packNoteLine.getDeliveredAmount() - qtyRemoved);
				
				// qtyRemoved is not greater than 0, so the net negative amount moves toward 0 by
				// what was removed.
				negrentalQuantityAmount-=qtyRemoved;
			}
			int newDelVar = soilAmount+ negrentalQuantityAmount +packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage();
			if(newDelVar >= 0){//New Delivery Variations will be >= 0, so no new delivery variations needed	
				packNoteLine.setVariationAmount(newDelVar);
			}
			else //New Rental Quantity must be Adjusted
			{		
				int qty = soilAmount;
				Iterator it = negDelVars.iterator();
				while (it.hasNext()) 
				{
					DeliveryVariations delVar = (DeliveryVariations) it.next();
					DeliveryVariations delVarNew = (DeliveryVariations) delVar.makeCopy();
					delVarNew.setID(-1);
					chargeStartDate = null;
					if (delVar.getChargeStartDate() != null) 
					{
						chargeStartDate = ABSUtil.getMaxDateAcceptNull(chargeStartDate,delVar.getChargeStartDate());
					}
					// Same netting as the non-split path: the soil count left after earlier
					// negatives offsets this one, and only a negative result becomes a new
					// variation.
					delVarNew.setAmount(qty + delVar.getAmount()  + packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
					delVarNew.setCauseNote(packNote);
					delVarNew.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(),1));
					delVarNew.setFixedAmount(false);
					delVarNew.setOrigin(4);
					delVarNew.setPackingNote(null);
					delVarNew.setProcessed(false);
					delVarNew.setChargeStartDate(chargeStartDate);
					if (delVarNew.getAmount()<0) //Inner If statment will be > 0 when soilAmount is larger than negative Variations.
					{
						//Only add new Variations when the Delivery Variation lead to an actual loss in rental products of the customer.
  						processedDelVars.add(delVarNew);
					}
					// The carried soil count never goes below 0, so a large negative cannot make
					// later variations larger losses.
					if ((qty+delVar.getAmount()) <= 0) 
					{
						qty = 0;
					}
					else 
					{
						qty=qty+delVar.getAmount();
					}
				}				
				createDelVarForRQA = true;
				// newDelVar is negative here, so subtracting it raises the delivered amount by the
				// uncovered loss; it is floored at 0 below.
				packNoteLine.setDeliveredAmount(packNoteLine.getDeliveredAmount() - newDelVar);
			}
			
			if(packNoteLine.getDeliveredAmount() < 0)
				packNoteLine.setDeliveredAmount(0);
			if(packNoteLine.getDeliveredCogQty()>0)
				packNoteLine.setDeliveredCogQty(packNoteLine.getDeliveredAmount());
			
			long plpdpID = determineProductListPerDistributionPoint(packNote, packNoteLine);
			computeRentalQuantityAdjustments(packNote,packNoteLine,processedDelVars,soilCountDelVars,plpdpID, true);

		}

		if(posrentalQuantityAmount > 0) 
		{
			packNoteLine.setUpdateRentQty(posrentalQuantityAmount);
			packNoteLine.setAdjustmentReason(posReasonCode);
			// Phase in/out adjustments are only made when the module is on and the reason code
			// with the phase-in/out flag can be found; if it cannot, the ID stays -1 and only a
			// warning is logged.
			if(ssDeliveryVarReason != 0 && hasPhaseInOutPlpcModule)
			{
				long reasonCodePhaseOutID = -1;
				try{
					reasonCodePhaseOutID = HelperService.getIDByCode("REASONCODE", "PHASEINOUTPRODUCTS","REASONCODE_ID", String.valueOf("Y"));
				} catch (ExhaustedResultSetException ex) {
					ExceptionHandlerServer.addToLogOnly(res.getString("msgWarningNoReasonCodePhaseInoutProductToProcessRqa"));
				}
				if(((posReasonCode != null && posReasonCode.getID() == reasonCodePhaseOutID) || (dvRC != null && dvRC.getID() == reasonCodePhaseOutID)))
				{
					long plpdpID = determineProductListPerDistributionPoint(packNote, packNoteLine);
					for(DeliveryVariations dv : processedDelVars){
						if(dv.getReasonCode()!=null && dv.getReasonCode().getID() == reasonCodePhaseOutID){
							createRentalQuantityAdjustment(plpdpID, dv.getAmount(), dv.getAdjustmentReason(),dv.getReference(),dv.getID(),(dv.getAdjustmentReason() != null?dv.getAdjustmentReason().isSampleIssue():false),dv.getChargeStartDate(),packNote.getDeliveryDate(),packNoteLine,dv.getOrigin(),packNote.getDeliveryDate(),packNote.getDeliveryDate(),rentalqtyadjsplitup,true,0);
						}
					}
				}
			}
		}

		// Returns the sum of both directions, which may be 0 even when adjustments were made.
		return negrentalQuantityAmount + posrentalQuantityAmount ;

	}

	/**
	 * Looks up the product list entry for the distribution point, product, size and finishing
	 * method, creating it with a standard delivery line when getPLPDPID returns -1.
	 */
	private long determineProductListPerDistributionPoint(PackingNote packNote, PackingNoteLine packNoteLine) throws ServerArchipelException
	{
		long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(packNote.getDistributionPoint().getID(), packNoteLine.getProduct().getID(), packNoteLine.getSizeDefinition().getID(), packNoteLine.getFinishingMethod().getID());
		if (plpdpID==-1) 
		{
			ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
			plpdp.setProduct(packNoteLine.getProduct());
			plpdp.setSizeDefinition(packNoteLine.getSizeDefinition());
			plpdp.setFinishingMethod(packNoteLine.getFinishingMethod());
			plpdp.setDistributionPoint(packNote.getDistributionPoint());
			plpdp.setOrderingMethod((byte)2); 
			plpdp.setHolydayUsageFactor(100);
			// The new entry is counted after all existing entries of the distribution point.
			int seq = pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(packNote.getDistributionPoint().getID())+1;
			plpdp.setCountSequence((short)seq);
			pdProductListPerDistributionPoint.create(plpdp); 
			plpdpID = plpdp.getID();	
			pdStandardDeliveryLine.createNotExistingSDL(plpdpID,packNoteLine.getProduct().getID(),
					packNoteLine.getSizeDefinition().getID(),packNoteLine.getFinishingMethod().getID());				
		}
		return plpdpID;
	}


    private void computeRentalQuantityAdjustments(PackingNote packNote, PackingNoteLine packNoteLine, ArrayList<DeliveryVariations> processedDelVars, ArrayList<DeliveryVariations> soilCountDelVars, long plpdpID, boolean rentalqtyadjsplitup) throws ServerArchipelException {
        int scIdx = 0;
        int dvIdx = 0;
    
        int scQty = 0;
        int dvQty = 0;
        int mQty = 0;
        int alReadyProcessedQuantities =0;
        boolean soilRead = false;
        boolean dvRead = false;
    
        DeliveryVariations soilCountDelVar = null;
        DeliveryVariations dv = null;
    
        ArrayList<DeliveryVariations> onlyPozitiveDelVars = new ArrayList<DeliveryVariations>();
        int soilnegative = 0;
    
        for (DeliveryVariations delVar : soilCountDelVars) {
            if (delVar.getAmount() < 0) {
                soilnegative = soilnegative + delVar.getAmount();
            } else {
                onlyPozitiveDelVars.add(delVar);
            }
        }
    
        ArrayList<DeliveryVariations> delVarsForUpdRQA = new ArrayList<DeliveryVariations>();
    
        for (DeliveryVariations d1 : processedDelVars) {
            if ((d1.getOrigin() == 1)
                    || (d1.isUpdateRentQty() && d1.getAmount() < 0 && !d1.isAddToExistingPN())) {
                delVarsForUpdRQA.add(d1);
            }
        }
    
        soilCountDelVars = onlyPozitiveDelVars;
    
        // Pairs soil counts with rental-updating variations like a merge: each pass books one
        // adjustment of mQty, then advances whichever side was used up and carries the rest of the
        // other into the next pass. The loop stops as soon as either list runs out, so leftover
        // quantity on the other side gets no adjustment.
        while (scIdx < soilCountDelVars.size() && dvIdx < delVarsForUpdRQA.size()) {
    
            if (!soilRead) {
                soilCountDelVar = soilCountDelVars.get(scIdx);
                scQty = soilCountDelVar.getAmount();
                soilRead = true;
                // Negative soil counts were summed in soilnegative and are offset against positive
                // counts in list order. For example, soilnegative -5 and counts 3 then 4 give -2
                // after the first, which is skipped, then 2 after the second, which becomes scQty.
                if (soilnegative < 0) {
                    soilnegative = soilnegative + scQty;
                    scQty = soilnegative;
                }
                // While the net is still negative and more positive counts remain, the pass just
                // moves on so the next count can absorb the rest. soilRead stays true, so scIdx is
                // not advanced here.
                if ((soilnegative < 0) && (scIdx < (soilCountDelVars.size() - 1))) {
                    continue;
                }
            }
    
            if (!dvRead) {
                dv = delVarsForUpdRQA.get(dvIdx);
                // skip variations that must not update the rental quantity
                while ((!dv.isUpdateRentQty() || dv.getID() <= 0 || (hasRelatedLoanBilling && dv.getAmount() >= 0)) && dvIdx < delVarsForUpdRQA.size()) {
                    dvIdx++;
                    if (dvIdx < delVarsForUpdRQA.size()) {
                        if (soilCountDelVar.getProduct().getID() == dv.getProduct().getID()
                                && soilCountDelVar.getSizeDefinition().getID() == dv.getSizeDefinition().getID()
                                && soilCountDelVar.getFinishingMethod().getID() == dv.getFinishingMethod().getID()) {
                            dv = delVarsForUpdRQA.get(dvIdx);
                        }
                    }
                }
                // Every remaining variation was skipped, so nothing is left to pair and the method
                // ends with no further adjustments.
                if (dvIdx == delVarsForUpdRQA.size()) {
                    return;
                }
    
                dvRead = true;
                dvQty = dv.getAmount();
            }
    
            // Variation amounts here are normally negative while scQty is positive, so mQty is the
            // one closer to zero. For example, dvQty -3 and scQty 5 give -3, and dvQty -8 and
            // scQty 5 give -5.
            if (dvQty >= -scQty) {
                mQty = dvQty;
            } else {
                mQty = -scQty;
            }
            
            // For an LLG customer whose reason has inventory trigger 2, the adjustment is dated by
            // the packing note delivery date instead of the variation's own date.
            boolean dvAdjustmentLLG = isCustomerLLG && dv.getAdjustmentReason() != null && dv.getAdjustmentReason().getInventoryTrigger() == 2;
    
            createRentalQuantityAdjustment(
                    plpdpID,
                    mQty,
                    dv.getAdjustmentReason(),
                    dv.getReference(),
                    dv.getID(),
                    ((dv.getAdjustmentReason() != null) ? dv.getAdjustmentReason().isSampleIssue() : false),
                    dv.getChargeStartDate(),
                    soilCountDelVar.getOrigin() == 3 ? soilCountDelVar.getDeliveryDate() : soilCountDelVar.getSoilCountDate(),
                    packNoteLine,
                    dv.getOrigin(),
                    dvAdjustmentLLG ? packNote.getDeliveryDate() : dv.getDeliveryDate(),
                    dv.getDeliveryDate(),
                    rentalqtyadjsplitup,
                    false,
                    alReadyProcessedQuantities);
    
            // Running total of quantities booked so far in this call.
            // createRentalQuantityAdjustment uses it so that earlier adjustments count against the
            // loan stock still available.
            alReadyProcessedQuantities = alReadyProcessedQuantities+mQty;
            // When mQty equals -scQty the soil count is used up and the next one is read.
            // Otherwise the negative mQty is added, which reduces the remaining scQty.
            if (mQty == -scQty) {
                scIdx++;
                soilRead = false;
            } else {
                scQty = scQty + mQty;
            }
            // Same rule for the variation side: either move to the next one, or keep the unused
            // remainder in dvQty.
            if (mQty == dvQty) {
                dvIdx++;
                dvRead = false;
            } else {
                dvQty = dvQty - mQty;
            }
        }
    
    }

    /**
     * Creates or extends one rental quantity adjustment and records its ID on the packing note
     * line. If the lookup by unique key finds an existing row, the quantity is added to it. Loan
     * adjustments (origin 2) are capped at the rented stock that is still open.
     */
    private void createRentalQuantityAdjustment(
            long plpdpID,
            int quantity,
            ReasonCode reasonCode,
            String reference,
            long delVarID,
            boolean sampleItem,
            java.sql.Date chargeStartDate,
            java.sql.Date soilCountDate,
            PackingNoteLine packNoteLine,
            int origin,
            java.sql.Date deliveryDate,
            java.sql.Date originalDeliveryDate,
            boolean rentalqtyadjsplitup,
            boolean phaseInLinenORS,
            int alReadyProcessedQuantities) throws ServerArchipelException {
    
        // A zero quantity books nothing and adds no ID to the line.
        if (quantity == 0) {
            return;
        }
        
        boolean dvAdjustmentLLG = isCustomerLLG && reasonCode != null && reasonCode.getInventoryTrigger() == 2;

        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
        java.sql.Date adjustmentDate = null;
    
        // Without split-up, a charge start date acts as a lower bound on the adjustment date.
        // Without it, origin 3 and LLG trigger 2 use the delivery date, and all others use the
        // soil count date, or today when that is missing. With split-up the date is always today.
        if (!rentalqtyadjsplitup) {
            if (chargeStartDate == null) {
                if (origin == 3 || dvAdjustmentLLG) {
                    adjustmentDate = deliveryDate;
                } else {
                    if (soilCountDate == null) {
                        adjustmentDate = currentDate;
                    } else {
                        adjustmentDate = soilCountDate;
                    }
                }
            } else {
                if (soilCountDate == null) {
                    adjustmentDate = ABSUtil.getMaxDateAcceptNull(currentDate, chargeStartDate);
                } else {
                    adjustmentDate = ABSUtil.getMaxDateAcceptNull(soilCountDate, chargeStartDate);
                }
            }
        } else {
            adjustmentDate = currentDate;
        }
    
        RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();
        rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
        // For phase-in the delivery date replaces the computed date, even though that date was
        // still calculated above.
        rentalQtyAdjustment.setAdjustmentDate(phaseInLinenORS ? deliveryDate : adjustmentDate);
        rentalQtyAdjustment.setQuantity(quantity);
        rentalQtyAdjustment.setReasonCode(reasonCode);
        rentalQtyAdjustment.setRemark(reference);
        // Only inventory trigger 3 marks the adjustment as a loan (origin 2); every other case
        // gets 0.
        rentalQtyAdjustment.setOrigin((reasonCode != null && reasonCode.getInventoryTrigger() == 3) ? 2 : 0);
        rentalQtyAdjustment.setDeliveryVariation(new DeliveryVariations(delVarID));
        rentalQtyAdjustment.setSampleItem(sampleItem);
    
        long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
        int totalLoanRQAs = 0;
        // For loan adjustments, fetch the customer's current rented quantity for this product,
        // size and finishing method as of the chosen date. It is used below to keep the balance
        // from going negative.
        if (rentalQtyAdjustment.getOrigin() == 2) {
            pdProductListPerDistributionPoint.loadInfo(rentalQtyAdjustment.getProductListPerDistributionPoint());
            long customerID = pdDistributionPoint.getCustomerOfDistributionPoint(rentalQtyAdjustment.getProductListPerDistributionPoint().getDistributionPoint().getID());
            totalLoanRQAs = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(customerID,
                    rentalQtyAdjustment.getProductListPerDistributionPoint().getProduct().getID(),
                    rentalQtyAdjustment.getProductListPerDistributionPoint().getSizeDefinition().getID(),
                    rentalQtyAdjustment.getProductListPerDistributionPoint().getFinishingMethod().getID(),
                    rentalqtyadjsplitup ? currentDate : ABSUtil.getMaxDateAcceptNull(chargeStartDate != null ? chargeStartDate : originalDeliveryDate, adjustmentDate),
                    rentalQtyAdjustment.getProductListPerDistributionPoint().getDistributionPoint().getID(),
                    2,
                    false);
        }
        if (rqaID > 0) {
            rentalQtyAdjustment.setID(rqaID);
            pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);
            // loadInfo overwrites these two fields with the stored row, so they are set again from
            // the current call.
            rentalQtyAdjustment.setDeliveryVariation(new DeliveryVariations(delVarID));
            rentalQtyAdjustment.setRemark(reference);
           
            // The loaded quantity, less what this call already booked, would take the loan balance
            // below zero. The requested quantity is appended to the remark, and the stored
            // quantity is reduced only by the rented amount. For example, stored -2, rented 5 and
            // already booked -4 give -2 + 5 + 4 = 7, which is not below zero, so the normal branch
            // applies.
            if (rentalQtyAdjustment.getOrigin() == 2 && rentalQtyAdjustment.getQuantity() < 0 
            		&& (totalLoanRQAs + rentalQtyAdjustment.getQuantity()-alReadyProcessedQuantities) < 0 ) {  
            	// si il n'y a pas suffisamment de qté en location on ajoute un écart de valorisation
            	rentalQtyAdjustment.setRemark((rentalQtyAdjustment.getRemark() !=null ? rentalQtyAdjustment.getRemark() : "")+";"+String.valueOf(rentalQtyAdjustment.getQuantity()));
            	rentalQtyAdjustment.setQuantity( rentalQtyAdjustment.getQuantity() + totalLoanRQAs*-1);
            	
            } else {
            	// The normal case adds the new quantity to the one already stored.
            	rentalQtyAdjustment.setQuantity(quantity + rentalQtyAdjustment.getQuantity());
            }
    
            pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
        } else {
        	
        	// si il n'y a pas suffisamment de qté en location on ajoute un écart de valorisation
        	if (totalLoanRQAs != 0 && rentalQtyAdjustment.getOrigin() == 2 && rentalQtyAdjustment.getQuantity() < 0 &&
        		totalLoanRQAs + rentalQtyAdjustment.getQuantity()< 0) {
        		rentalQtyAdjustment.setRemark((rentalQtyAdjustment.getRemark() !=null ? rentalQtyAdjustment.getRemark() : "")+";"+String.valueOf(rentalQtyAdjustment.getQuantity()));
        		rentalQtyAdjustment.setQuantity( totalLoanRQAs*-1);
            }
            rqaID = pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
        }
    
        // The ID list is created lazily, because a line may carry several adjustment IDs.
        if (packNoteLine.getRqaIDS() == null) {
            packNoteLine.setRqaIDS(new ArrayList<Long>());
        }
        packNoteLine.getRqaIDS().add(Long.valueOf(rqaID));
    }

    private boolean calculateStdAmounts(PackingNoteLine packNoteLine,
            StandardDeliveryLine stdDelHistory,
            java.sql.Date deliveryDate,
            Department department,
            ArrayList<HelperDay> helperDates,
            boolean includeHolidayUsageFactor,
            ProductListPerCustomer plpc) throws ServerArchipelException{
    
        // With no delivery scheme the standard amount is 0.
        if (stdDelHistory.getDeliveryScheme() == null) {
            packNoteLine.setStandardAmount(0);
            return true;
        } else {
            int dayNo = ABSUtil.getABSDayOfWeek(deliveryDate);
    
            // Standard quantity definition 1 uses only the delivery weekday, scaled in turn by the
            // holiday usage factor, occupancy and fill percentage, each rounded up. For example,
            // 10 at 75% gives 8. Every other definition adds up the helper dates.
            if (department.getCustomer().getStandardQtyDefinition() == 1) {
                int stdDelAmount = getStdAmountPerDay(stdDelHistory.getAllAmounts(), dayNo);
    
                if (includeHolidayUsageFactor) {
                    stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * stdDelHistory.getProductListPerDistrPoint().getHolydayUsageFactor() / 100);
                }
                if (stdDelHistory.getProductListPerDistrPoint().getProduct().isOccupancyRelated()) {
                    stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * department.getOccupancy() / 100);
                }
                if (hasFillPercentage) {
                    // Fill percentage order: a customer-specific value first, then the plant
                    // product settings, then 100 if neither gives one or the lookup fails.
                    long fillPercentage = 100;
                    if (plpc != null && plpc.getSpecificFillPercentage() != null) {
                        fillPercentage = plpc.getSpecificFillPercentage();
                    } else {
                        PlantProductSettings pps = null;
                        if (plpc != null) {
                            try {
                                pps = pdPlantProductSettings.getUnique(session.getCurrentBusinessUnit().getPlant().getID(), plpc.getProduct().getID());
                            } catch (Exception ex) {
                                // only log it; the default of 100 is used
                                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                            }
                        }
                        if (pps != null && pps.getFillPercentage() != null) {
                            fillPercentage = pps.getFillPercentage();
                        }
                    }
                    stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * fillPercentage / 100);
                }
                packNoteLine.setStandardAmount(stdDelAmount);
                return true;
            } else {
                int totalAmount = 0;
                for (HelperDay hd : helperDates) {
                    int stdDelAmount = getStdAmountPerDay(stdDelHistory.getAllAmounts(), ABSUtil.getABSDayOfWeek(hd.date));
    
                    // Close status 2 applies the holiday usage factor, and 1 means a closed day
                    // that contributes nothing. The holiday factor for the delivery date itself is
                    // applied only on an open day (status 0). Fill percentage is not applied in
                    // this branch.
                    if (hd.closeStatus == 2) {
                        stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * stdDelHistory.getProductListPerDistrPoint().getHolydayUsageFactor() / 100);
                    }
                    if (hd.closeStatus == 1) {
                        stdDelAmount = 0;
                    }
                    if (includeHolidayUsageFactor
                            && ABSUtil.compareSQLDates(deliveryDate, hd.date) == 0
                            && hd.closeStatus == 0) {
                        stdDelAmount = (int) ABSUtil.roundUp((double) stdDelAmount * stdDelHistory.getProductListPerDistrPoint().getHolydayUsageFactor() / 100);
                    }
                    totalAmount += stdDelAmount;
                }
    
                if (stdDelHistory.getProductListPerDistrPoint().getProduct().isOccupancyRelated()) {
                    totalAmount = (int) ABSUtil.roundUp((double) totalAmount * department.getOccupancy() / 100);
                }
    
                packNoteLine.setStandardAmount(totalAmount);
    
                return true;
            }
        }
    
    }

    /**
     * Returns the amount for the matching day number. A null list, an empty list or no match gives
     * 0, and the first match wins.
     */
    private int getStdAmountPerDay(ArrayList<AmountPerDay> amountsPerDay, int dayNo) {
        if (amountsPerDay == null || amountsPerDay.isEmpty()) {
            return 0;
        }
        for (AmountPerDay amountPerDay : amountsPerDay) {
            if (amountPerDay.getDayNumber() == dayNo) {
                return amountPerDay.getAmount();
            }
        }
        return 0;
    }

    private boolean isSDLDelivered(ArrayList<AmountPerDay> amountsPerDay, int dayNo) {
        if (amountsPerDay == null || amountsPerDay.isEmpty()) {
            return false;
        }
        for (AmountPerDay amountPerDay : amountsPerDay) {
            if (amountPerDay.getDayNumber() == dayNo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the matching replacement, shortage, rejection and, when enabled, fixed overdelivery
     * variations out of toProcessDelVars. Each one is linked to the packing note, marked processed
     * and summed per kind onto the line. The input list is changed in place.
     */
    private ArrayList<DeliveryVariations> calculateReplaceShortageRejectedAmount(PackingNote packNote, PackingNoteLine packNoteLine, ArrayList toProcessDelVars, boolean delAmountFixedDelAdjustCirc) {

        ArrayList<DeliveryVariations> processedDelVars = new ArrayList<DeliveryVariations>();

        if (toProcessDelVars == null || toProcessDelVars.isEmpty()) {
            return processedDelVars;
        }

        Product product = packNoteLine.getProduct();
        SizeDefinition sizeDefinition = packNoteLine.getSizeDefinition();
        FinishingMethod finishingMethod = packNoteLine.getFinishingMethod();

        int replaceAmount = 0;
        int shortageAmount = 0;
        int rejectedAmount = 0;
        int replaceLossAmount = 0;
        DeliveryVariations delVar;

        for (Iterator it = toProcessDelVars.iterator(); it.hasNext();) {

            delVar = (DeliveryVariations) it.next();
            
                if ((delVar.getOrigin() == 7
                        || (delVar.getOrigin() == 1
                        && (delVar.getSoilCountSubType() == 3 || delVar.getSoilCountSubType() == 2))
                        || (delAmountFixedDelAdjustCirc && delVar.getOrigin() == 5 && !delVar.isUpdateRentQty()))
                        && delVar.getProduct().equals(product)
                        && delVar.getSizeDefinition().equals(sizeDefinition)
                        && delVar.getFinishingMethod().equals(finishingMethod)) {
    
                    // An origin 7 variation with subtype 0 counts as replacement. Subtype 6 counts
                    // as replacement loss. Other origin 7 subtypes are still removed and marked
                    // processed but add to no total.
                    if (delVar.getOrigin() == 7 
                    		&& delVar.getSoilCountSubType() == 0) {
                        replaceAmount += delVar.getAmount();
                    }
                    
                    if (delVar.getOrigin() == 7 
                    		&& delVar.getSoilCountSubType() == 6) {
                        replaceLossAmount += delVar.getAmount();
                    } else if (delVar.getOrigin() == 1 && delVar.getSoilCountSubType() == 2) {
                        shortageAmount += delVar.getAmount();
                    } else if (delVar.getOrigin() == 1 && delVar.getSoilCountSubType() == 3) {
                        rejectedAmount += delVar.getAmount();
                    } else if(delVar.getOrigin() == 5 && !delVar.isUpdateRentQty()) {
                        // This adds to an instance field that is never reset here, so the total
                        // builds up across lines for as long as this generator instance lives.
                        shortageOverdelivery += delVar.getAmount();
                    }
    
                    it.remove();
                    
                    delVar.setPackingNote(packNote);
                    delVar.setProcessed(true);
                    processedDelVars.add(delVar);
                }
            
        }

        packNoteLine.setReplacementQty(replaceAmount);
        packNoteLine.setReplacementLossQty(replaceLossAmount);
        packNoteLine.setNoChargePrevShortage(shortageAmount);
        packNoteLine.setNoChargePrevRejected(rejectedAmount);
        // Only when deliverSoilAbuseQuantity is 2 is the replacement amount also recorded as
        // replaced without delivery.
        packNoteLine.setReplaceNoDelQty(deliverSoilAbuseQuantity == 2 ? replaceAmount : 0);

        return processedDelVars;
    }

    /**
     * Sums origin 1 soil counts with subtypes 0, 1 and 7. Shortage (2) and rejected (3) are
     * handled separately above.
     */
    private int calculateSoilAmount(ArrayList<DeliveryVariations> processedDelVars) {

        if (processedDelVars == null || processedDelVars.isEmpty()) {
            return 0;
        }

        int soilAmount = 0;

        for (DeliveryVariations delVar : processedDelVars) {

            if (delVar.getOrigin() == 1
                    && (delVar.getSoilCountSubType() == 1 || delVar.getSoilCountSubType() == 0
                    || delVar.getSoilCountSubType() == 7)) {
                soilAmount += delVar.getAmount();
            }
        }

        return soilAmount;
    }

    /**
     * Sums the amounts of variations whose reason code has inventory trigger 11. Variations
     * without a reason code are left out.
     */
    private int calculateAmountForLoanCorrection(ArrayList<DeliveryVariations> processedDelVars) {

        if (processedDelVars == null || processedDelVars.isEmpty()) {
            return 0;
        }

        int soilAmount = 0;

        for (DeliveryVariations delVar : processedDelVars) {

            if (delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger() == 11) {
                soilAmount += delVar.getAmount();
            }
        }

        return soilAmount;
    }


  /**
   * Calculates the delivered amount of a packing note line from the delivery variations and returns the delivery
   * variations that were processed for it.
   * @param packNote - Packing note.
   * @param packNoteLine - Packing note line.
   * @param toProcessDelVars - Delivery variations still to process.
   * @param plpc - Product list per customer, used for the excess calculation.
   * @return processedDelVars
   * @throws ServerArchipelException -
   */
  private ArrayList<DeliveryVariations> calculateDeliveredAmount(PackingNote packNote, PackingNoteLine packNoteLine, ArrayList<DeliveryVariations> toProcessDelVars,
          ProductListPerCustomer plpc) throws ServerArchipelException {
    ArrayList<DeliveryVariations> processedDelVars = new ArrayList<>();
    Product product = packNoteLine.getProduct();
    SizeDefinition sizeDefinition = packNoteLine.getSizeDefinition();
    FinishingMethod finishingMethod = packNoteLine.getFinishingMethod();
    boolean delAmountFixedDelAdjustCirc = false;
    if (hasFixedDeliveryAdjustCirc) {
      // The PLPD flag is read once per line. When it equals 1, the standard amount is taken off
      // the calculated amount in the follow-up loop, and a negative result forces the variation's
      // reason code onto the line.
      ProductListPerDistributionPoint plpd = pdProductListPerDistributionPoint.getPLPD(packNote.getDistributionPoint().getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID());
      delAmountFixedDelAdjustCirc = plpd != null && plpd.getAdjustCircInventory() == 1;
    }
    if ((toProcessDelVars != null) && !toProcessDelVars.isEmpty()) {
      // The sort must come before the search below, because the follow-up loop treats the first
      // entry with a different product, size or finishing method as the end of this line's
      // variations.
      Collections.sort(toProcessDelVars, new MyAmountDeliveryVariationsComparator(isCustomerLLG));
    }

    int varAmount = 0;
    int manualAmount = 0;
    ReasonCode reasonCode = null;
    String reference = null;
    int loanAmount = 0;
    boolean hasManualDV = false;
    DeliveryVariations delVar = null;

    // Find the product/size/finishing combination in the list of delivery-variations. If not found, we can stop processing and the delivered amount
    // will be equal to the standard amount.
    boolean found = false;
    Iterator it = null;
    // Looks for the first variation of this line's product, size and finishing method, skipping
    // origin 7. The iterator is kept open so the later loop continues right after the match, which
    // only works because the list was sorted above.
    if ((toProcessDelVars != null) && (toProcessDelVars.size() != 0)) {
      it = toProcessDelVars.iterator();
      while (it.hasNext() && !found) {
        delVar = (DeliveryVariations) it.next();
        if (delVar.getOrigin() != 7) {
          found = delVar.getProduct().equals(product) && delVar.getSizeDefinition().equals(sizeDefinition) && delVar.getFinishingMethod().equals(finishingMethod);
        }
      }
    }

    // With no matching variation nothing is marked processed and the returned list is empty. The
    // delivered amount is the standard amount, with no reduction for replaced no-delivery
    // quantity.
    if (!found) {
      packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount());
      return processedDelVars;
    }

    int stockCountQty = 0;
    int normStockLevel = 0;
    int prevPrevDeliveredQty = 0;
    int prevPrevStandardQty = 0;
    boolean customerFreeOfCharge = plpc != null ? pdCustomer.isCustomerReturnCleanPerPLPC(plpc.getID()) : false;
    boolean fixedAmount = delVar.isFixedAmount();

    // A fixed amount replaces the standard amount
    if (fixedAmount) {
      // This is done before the amount is computed. A fixed variation makes amount equal varAmount
      // alone, and the zeroed standard amount is also what is saved on the line.
      packNoteLine.setStandardAmount(0);
    }

    boolean toBeSold = delVar.getReasonCode() == null ? false : delVar.getReasonCode().getInventoryTrigger() == 9;

    // Remove the adjustment for the current product/size/finishing combination from the list
    // (so it's not processed again when cycling through toProcessDelVars again)
    it.remove();

    // Holds the previous standard amount at index 0 and the previous delivered amount at index 1.
    // A null result from the data layer is replaced with zeros, which then counts as "no previous
    // data".
    int[] prevAmounts = new int[2];
    java.sql.Date prevLinenOrderingMethodDate = null;

    // Special case for the linen delivery stabilizer
    if (hasLINENDELIVERYSTABILIZER && (packNote.getCustomer().getLinenOrderingMethod() == 1) && !delVar.isFixedAmount() &&
            delVar.getStockCountDate() != null) {
      prevAmounts = pdPackingNoteLine.computePrevStdAndNormAmounts(packNote.getDistributionPoint().getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID(), delVar.getStockCountDate());
      if (prevAmounts == null) {
        prevAmounts = new int[2];
      }
      prevLinenOrderingMethodDate = delVar.getStockCountDate();

      if (delVar.getReasonCode() != null) {
        // A reason code is copied to the line only for a net reduction. Since varAmount is still 0
        // here, that means only when the variation amount is negative.
        if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)) {
          reasonCode = delVar.getReasonCode();
          reference = delVar.getReference();
        }
      }
      prevPrevStandardQty = prevAmounts[0];
      prevPrevDeliveredQty = prevAmounts[1];
      // The stabilizer adds the shortfall of the previous delivery to this one. For example,
      // previous standard 20 and previous delivered 15 with a variation of +2 give varAmount 0 + 2
      // + 20 − 15 = 7. If either previous value is 0, only the variation amount is added.
      if (prevPrevStandardQty == 0 || prevPrevDeliveredQty == 0) {
        varAmount += delVar.getAmount();
      } else {
        varAmount = varAmount + delVar.getAmount() + prevPrevStandardQty - prevPrevDeliveredQty;
      }
      stockCountQty += delVar.getStockCountQty();
      normStockLevel = delVar.getNormStockLevel();
    } else { // Normal processing
      if (delVar.getReasonCode() != null) {
        if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)) {
          reasonCode = delVar.getReasonCode();
          reference = delVar.getReference();
        }
      }
      // Here varAmount is assigned rather than added to. It is still 0 at this point, so the
      // result is the same as adding.
      varAmount = delVar.getAmount();

      // Add the amount to DeliveredExclExcessQty when appropriate only (when excess is to be charged).
      if (hasBM2Excess && (delVar.getAmount() > 0) && (plpc != null) &&
              (plpc.getChargeExcess() != 0) &&
              ((delVar.getReasonCode() != null && delVar.getReasonCode().isExcludeExcessCharge())
                      || ((delVar.getOrigin() == 1)
                      && (delVar.getSoilCountSubType() == 5) &&
                      customerFreeOfCharge)
              )) {
        packNoteLine.setDeliveredExclExcessQty(packNoteLine.getDeliveredExclExcessQty() + delVar.getAmount());
      }

      // Heavy soil quantity
      if ((delVar.getOrigin() == 1) && delVar.getSoilCountSubType() == 4) {
        packNoteLine.setHeavySoilQty(packNoteLine.getHeavySoilQty() + delVar.getAmount());
      }

      // Positive variations of origin 3 count as manual amount unless their reason code has
      // inventory trigger 11. A missing reason code also counts.
      if ((delVar.getOrigin() == 3) && (delVar.getAmount() > 0) && ((delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger() != 11) ||
              (delVar.getReasonCode() == null))) { // or without reasoncode
        manualAmount += delVar.getAmount();
        hasManualDV = true;
      }
      // Loan amount, shown as extra delivery
      if ((delVar.getOrigin() == 3) && (delVar.getAmount() != 0) && // takes positive or negative
              (delVar.getReasonCode() != null) && ((delVar.getReasonCode().getInventoryTrigger() == 3) ||
                      (delVar.getReasonCode().getInventoryTrigger() != 11))) {
        loanAmount += delVar.getAmount();
        packNoteLine.setExtraDelivery(loanAmount);
      }
    }
    packNoteLine.setReasonCode(reasonCode);
    packNoteLine.setReference(reference);

    // Mark the adjustment as being processed
    delVar.setPackingNote(packNote);
    delVar.setProcessed(true);
    processedDelVars.add(delVar);

    // Now cycle through the rest (if any) of the adjustments. In order to do this the product/size/finishing combination for the next item must
    // be equal to the current item.
    boolean finish = false;
    // This is the running delivered amount. Once it reaches zero or below the loop stops, and any
    // remaining variations for this combination stay in the list unprocessed.
    int amount = fixedAmount ? varAmount : (varAmount + packNoteLine.getStandardAmount());
    while (it.hasNext() && !finish) {
      if (amount <= 0) {
        break;
      }

      delVar = (DeliveryVariations) it.next();
      // The loop stops at the first different combination, and this relies on the sort order.
      // Origin 7 entries with the same combination are skipped and stay in the list.
      if (delVar.getProduct().equals(product) && delVar.getSizeDefinition().equals(sizeDefinition) && delVar.getFinishingMethod().equals(finishingMethod)) {
        if (!(delVar.getOrigin() == 7)) {
          // Fixed amounts are only marked as processed and stored
          if (delVar.isFixedAmount() &&
                  !(delVar.getOrigin() == 3)
                  && !(delVar.getOrigin() == 6)) {
            try {
              delVar.setProcessed(true);
              pdDeliveryVariations.store(delVar);
            } catch (ServerArchipelException e) {
              ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
          } else {
            delVar.setProcessed(true);
            // Special case for the linen delivery stabilizer
            if (hasLINENDELIVERYSTABILIZER && (packNote.getCustomer().getLinenOrderingMethod() == 1) && !delVar.isFixedAmount() &&
                    delVar.getStockCountDate() != null) {
              // Previous amounts are fetched again only when the stock count date differs from the
              // last one used, so variations sharing a date reuse a single lookup.
              if (ABSUtil.compareSQLDates(prevLinenOrderingMethodDate, delVar.getStockCountDate()) != 0) {
                prevAmounts = pdPackingNoteLine.computePrevStdAndNormAmounts(packNote.getDistributionPoint().getID(), product.getID(), sizeDefinition.getID(), finishingMethod.getID(), delVar.getStockCountDate());
                if (prevAmounts == null) {
                  prevAmounts = new int[2];
                }
                prevLinenOrderingMethodDate = delVar.getStockCountDate();
              }
              prevPrevStandardQty = prevAmounts[0];
              prevPrevDeliveredQty = prevAmounts[1];

              if (prevPrevStandardQty == 0 || prevPrevDeliveredQty == 0) {
                if (delVar.getReasonCode() != null) {
                  if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)) {
                    reasonCode = delVar.getReasonCode();
                    reference = delVar.getReference();
                  }
                }
                varAmount += delVar.getAmount();
              } else {
                if (delVar.getReasonCode() != null) {
                  if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)) {
                    reasonCode = delVar.getReasonCode();
                    reference = delVar.getReference();
                  }
                }
                // The previous shortfall is added once per variation, not once per date. Two
                // variations with the same date therefore each add prevStandard − prevDelivered.
                varAmount = varAmount + delVar.getAmount() + prevPrevStandardQty - prevPrevDeliveredQty;
              }
              stockCountQty += delVar.getStockCountQty();
              normStockLevel = delVar.getNormStockLevel();
              delVar.setPackingNote(packNote);
              processedDelVars.add(delVar);
            } else { // Normal processing
              // This is the trial amount including this variation. It is used only for the
              // reason-code decision, while varAmount itself is updated further down.
              int newVariationAmount = varAmount + delVar.getAmount(); // Previous packing note line variation + new variation amount
              int calculatedDeliveredAmount = 0;
              int deliveredAmount = fixedAmount ? newVariationAmount : (newVariationAmount + packNoteLine.getStandardAmount());
              // With related loan billing and manual variations, a delivery below standard plus
              // manual is measured net of the extra delivery. The result is used below only in the
              // reason-code test under delAmountFixedDelAdjustCirc.
              if (hasRelatedLoanBilling && (manualAmount != 0)) {
                if (deliveredAmount < packNoteLine.getStandardAmount() + manualAmount) {
                  calculatedDeliveredAmount = deliveredAmount - packNoteLine.getExtraDelivery();
                }
              }
              if (delAmountFixedDelAdjustCirc) {
                if (calculatedDeliveredAmount == 0) {
                  calculatedDeliveredAmount = deliveredAmount - packNoteLine.getStandardAmount();
                } else {
                  calculatedDeliveredAmount -= packNoteLine.getStandardAmount();
                }
              }
              if (delVar.getReasonCode() != null) {
                if ((delVar.getAmount() + varAmount < 0 && delVar.getAmount() < varAmount)
                        || (delAmountFixedDelAdjustCirc && calculatedDeliveredAmount < 0)) {
                  reasonCode = delVar.getReasonCode();
                  reference = delVar.getReference();
                }
              }

              delVar.setPackingNote(packNote);
              varAmount += delVar.getAmount();
              processedDelVars.add(delVar);

              // Add the amount to DeliveredExclExcessQty when appropriate only (when excess is to be charged).
              if (hasBM2Excess && (delVar.getAmount() > 0) && (plpc != null) &&
                      (plpc.getChargeExcess() != 0) &&
                      ((delVar.getReasonCode() != null && delVar.getReasonCode().isExcludeExcessCharge()) ||
                              ((delVar.getOrigin() == 1) && (delVar.getSoilCountSubType() == 5) && customerFreeOfCharge)
                      )) {
                packNoteLine.setDeliveredExclExcessQty(packNoteLine.getDeliveredExclExcessQty() + delVar.getAmount());
              }

              // Heavy soil quantity
              if ((delVar.getOrigin() == 1) && delVar.getSoilCountSubType() == 4) {
                packNoteLine.setHeavySoilQty(packNoteLine.getHeavySoilQty() + delVar.getAmount());
              }

              if ((delVar.getOrigin() == 3) && (delVar.getAmount() > 0) && ((delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger() != 11) ||
                      (delVar.getReasonCode() == null))) { // or without reasoncode
                manualAmount += delVar.getAmount();
                hasManualDV = true;
              }
              // Loan amount, shown as extra delivery
              if ((delVar.getOrigin() == 3) && (delVar.getAmount() != 0) && // takes positive or negative
                      (delVar.getReasonCode() != null) && ((delVar.getReasonCode().getInventoryTrigger() == 3) ||
                              (delVar.getReasonCode().getInventoryTrigger() != 11))) {
                loanAmount += delVar.getAmount();
                packNoteLine.setExtraDelivery(loanAmount);
              }
            }
          }
          packNoteLine.setReasonCode(reasonCode);
          packNoteLine.setReference(reference);

          // Remove the adjustment for the current product/size/finishing combination from the list
          // (so it's not processed again when cycling through toProcessDelVars again)
          it.remove();
        }
      } else {
        finish = true;
      }
      // The amount is recomputed after every variation, including skipped origin 7 entries, so the
      // check at the top of the loop sees the latest varAmount.
      amount = fixedAmount ? varAmount : (varAmount + packNoteLine.getStandardAmount());
    } // while

    if (hasRelatedLoanBilling && (hasManualDV)) {
      packNoteLine.setManualAmount(manualAmount);
    }

    // The replaced no-delivery quantity is subtracted from the final amount, so the delivered
    // amount can turn out negative.
    amount -= packNoteLine.getReplaceNoDelQty();
    packNoteLine.setDeliveredAmount(amount);
    // The whole delivered amount counts as sold when the first variation's reason code has
    // inventory trigger 9, or when the product's merchandise type is 3. Otherwise it is 0.
    packNoteLine.setQtySold(toBeSold || packNoteLine.getProduct().getTypeOfMerchandise() == 3 ? packNoteLine.getDeliveredAmount() : 0);
    packNoteLine.setStockCountQty(stockCountQty);
    packNoteLine.setNormStockLevel(normStockLevel);
    packNoteLine.setPrevDeliveredQty(prevPrevDeliveredQty);
    packNoteLine.setPrevStandardQty(prevPrevStandardQty);

    // When excess is not charged, this overwrites any exempt quantity added above with the full
    // delivered amount.
    if (hasBM2Excess && (plpc != null) && (plpc.getChargeExcess() == 0)) {
      packNoteLine.setDeliveredExclExcessQty(amount); // When excess is not to be charged the amount delivered excl excess equals the amount delivered
    }

    return processedDelVars;

  }

  /**
   * Writes the chosen selection criteria to the progress listener. Each message is a separate
   * line, and unknown selection or sorting types add no line for that switch.
   */
  private void writePNSelections(ProxyCallbackProgressListener pl,
                                 int selectionType, int sortingType, Date deliveryDate,
                                 boolean skipDepartments, boolean stdDelOnly,
                                 String minDepotCode, String maxDepotCode,
                                 int minRouteNumber, int maxRouteNumber,
                                 long minCustomerNumber, long maxCustomerNumber,
                                 long minDepartmentCode, long maxDepartmentCode,
                                 long minDistributionPointNo, long maxDistributionPointNo,
                                 String minPackingDepartmentCode, String maxPackingDepartmentCode,
                                 Date productionDate, Time packDeadlineDate) {

    switch (selectionType) {
      case 1:
        pl.setMessage(res.getString("Selection_on_Date"));
        break;
      case 2:
        pl.setMessage(res.getString("Selection_on_Route"));
        break;
      case 3:
        pl.setMessage(res.getString("Selection_on_Customer"));
        break;
    }

    switch (sortingType) {
      case 1:
        pl.setMessage(res.getString("Sort_Notes_on_Route"));
        break;
      case 2:
        pl.setMessage(res.getString("Sort_Notes_on"));
        break;
      case 3:
        pl.setMessage(res.getString("Sort_Notes_on1"));
        break;
    }

    pl.setMessage(res.getString("Delivery_date") + "\t" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(deliveryDate) + " " + new SimpleDateFormat("EEEEE 'week' ww").format(deliveryDate));

    if (skipDepartments) {
      pl.setMessage(res.getString("Skip_departments_if"));
    }
    if (stdDelOnly) {
      pl.setMessage(res.getString("Process_Standard"));
    }
    switch (selectionType) {
      case 3:
        pl.setMessage(res.getString("From_customer") + "\t" + minCustomerNumber + "\t" + " to " + "\t" + maxCustomerNumber);
        // Narrower ranges are reported only when the wider range is a single value: departments
        // for one customer, and distribution points for one department.
        if (minCustomerNumber == maxCustomerNumber) {
          pl.setMessage(res.getString("From_department") + "\t" + minDepartmentCode + "\t" + " to " + "\t" + maxDepartmentCode);
          if (minDepartmentCode == maxDepartmentCode) {
            pl.setMessage(res.getString("From_distribution") + "\t" + minDistributionPointNo + "\t" + " to " + "\t" + maxDistributionPointNo);
          }
        }
        break;
      case 2:
        pl.setMessage(res.getString("From_depot") + "\t" + minDepotCode + "\t" + " to " + "\t" + maxDepotCode);
        // A null minimum depot code also reports the route range. A null maximum with a non-null
        // minimum does not.
        if (minDepotCode == null || minDepotCode.equals(maxDepotCode)) {
          pl.setMessage(res.getString("From_route") + "\t" + minRouteNumber + "\t" + " to " + "\t" + maxRouteNumber);
        }
        break;
    }


    pl.setMessage(res.getString("From_packing") + "\t" + minPackingDepartmentCode + "\t" + " to " + "\t" + maxPackingDepartmentCode);

    pl.setMessage(res.getString("Production_date") + "\t" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(productionDate) + " " + new SimpleDateFormat("EEEEE 'week' ww").format(productionDate));
    pl.setMessage(res.getString("Packing_deadline") + "\t" + packDeadlineDate);

    if (generatePrePackingNotes) {
      pl.setMessage(res.getString("GeneratePrePackingNotes"));
    }

  }

  /**
   * This overload reports route-control based generation. Null dates are left out rather than
   * formatted, and a null route control list counts as 0.
   */
  private void writePNSelections(ProxyCallbackProgressListener proxyPL, long plantID, long businessUnitID,
                                 Date deliveryDate, ArrayList routeControls, String minPackingDepartmentCode,
                                 String maxPackingDepartmentCode, Date productionDate,
                                 Time packDeadlineDate, boolean skipDepartments) {

    int noOfRouteControls = routeControls == null ? 0 : routeControls.size();
    proxyPL.setMessage("" + noOfRouteControls + " " + res.getString("Route_Controls"));

    if (deliveryDate != null) {
      proxyPL.setMessage(res.getString("Delivery_date") + "\t" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(deliveryDate) + " " + new SimpleDateFormat("EEEEE 'week' ww").format(deliveryDate));
    }
    proxyPL.setMessage(res.getString("From_packing") + "\t" + minPackingDepartmentCode + "\t" + " to " + "\t" + maxPackingDepartmentCode);

    if (productionDate != null) {
      proxyPL.setMessage(res.getString("Production_date") + "\t" + DateFormat.getDateInstance(DateFormat.MEDIUM).format(productionDate) + " " + new SimpleDateFormat("EEEEE 'week' ww").format(productionDate));
    }
    if (packDeadlineDate != null) {
      proxyPL.setMessage(res.getString("Packing_deadline") + "\t" + packDeadlineDate);
    }

    if (skipDepartments) {
      proxyPL.setMessage(res.getString("Skip_departments_if"));
    }

    if (generatePrePackingNotes) {
      proxyPL.setMessage(res.getString("GeneratePrePackingNotes"));
    }

  }

  /**
   * Builds up map with stops per customer in function of the chosen criteria.
   *
   * @throws ServerArchipelException
   */
  private List<RouteStop> buildCustomerRouteStopMap(ProxyCallbackProgressListener pl,
                                                    int selectionType, Date deliveryDate, long plantID, long businessUnitID,
                                                    String minDepotCode, String maxDepotCode, int minRouteNumber, int maxRouteNumber,
                                                    long minCustomerNumber, long maxCustomerNumber,
                                                    long minDistributionPointNo, long maxDistributionPointNo, long minDepartmentCode,
                                                    long maxDepartmentCode) throws ServerArchipelException {
    // An unknown selection type returns null.
    List<RouteStop> customerRouteStopMap = null;
    pl.setMessage(res.getString("Find_customers"));
    ArrayList<Customer> customers = null;
    switch (selectionType) {
      case 1: // no range
        // With no range, -1 is passed for both route numbers together with null depots.
        customerRouteStopMap = pdRoute.getCustomerRouteStopsToDeliver(deliveryDate, plantID, businessUnitID, null, null, -1, -1);
        break;
      case 2:
        customers = pdCustomer.getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID(deliveryDate, plantID, businessUnitID, minDepotCode, maxDepotCode, minRouteNumber, maxRouteNumber);
        customerRouteStopMap = pdRoute.getCustomerRouteStopsToDeliver(deliveryDate, plantID, businessUnitID, minDepotCode, maxDepotCode, minRouteNumber, maxRouteNumber);
        //if customer has delivery variations and no routestop we add to the customerRouteStopMap with id = -customer.getID()
        addCustomersWithoutRouteStop(customerRouteStopMap, customers);
        break;
      case 3:
        customers = pdCustomer.getAllActiveCustomersProcessedByBU(deliveryDate, businessUnitID, minCustomerNumber, maxCustomerNumber, plantID);
        customerRouteStopMap = pdRoute.getCustomerRouteStopsToDeliver(deliveryDate, plantID, businessUnitID, minCustomerNumber, maxCustomerNumber, minDistributionPointNo, maxDistributionPointNo, minDepartmentCode, maxDepartmentCode);
        //if customer has delivery variations and no routestop we add to the customerRouteStopMap with id = -customer.getID()
        addCustomersWithoutRouteStop(customerRouteStopMap, customers);
        break;
    }
    return customerRouteStopMap;
  }

  /**
   * Adds the customers that have no route stop yet to the CustomerRouteStopMap.
   */
  private void addCustomersWithoutRouteStop(List<RouteStop> customerRouteStopMap, ArrayList<Customer> customers) {
    if (customers == null) {
      return;
    }
    // A null list is replaced only locally, so the customers added to it never reach the caller,
    // whose map stays null.
    if (customerRouteStopMap == null) {
      customerRouteStopMap = new ArrayList<>();
    }
    for (Customer customer : customers) {
      boolean contained = isCustomerContained(customer, customerRouteStopMap);
      if (!contained) {
        // we fill up a temp RouteStop with an artificial id (negative of the customer.id)
        RouteStop dummyRS = new RouteStop(-customer.getID());
        dummyRS.setCustomer(customer);
        customerRouteStopMap.add(dummyRS);
      }
    }
  }

  /**
   * Check if a customer is contained within the list of RouteStops
   */
  private boolean isCustomerContained(Customer customer, List<RouteStop> customerRouteStopMap) {
    // Customers are matched by ID, and every stop in the list must have a customer, or this
    // throws.
    return customerRouteStopMap.stream().anyMatch(rs -> (rs.getCustomer().getID() == customer.getID()));
  }

  /**
   * Is first delivery of week
   */
  private boolean isFirstDeliveryOfWeek(Date deliveryDate, Department department) throws ServerArchipelException {
    // Checks every earlier day of the same week, from day 1 up to the day before currDayNo. Any
    // delivery on those days means this is not the first one. On day 1 the loop does not run and
    // the result is true.
    int currDayNo = ABSUtil.getABSDayOfWeek(deliveryDate);
    for (int i = 1; i < currDayNo; i++) {
      Date prevDate = ABSUtil.getDatePlusDays(deliveryDate, i - currDayNo);
      boolean isDelivery = isDelivery(prevDate, department);
      if (isDelivery) {
        return false;
      }
    }
    return true;
  }


    private boolean isLastDeliveryOfWeek(Date deliveryDate, Department department) throws ServerArchipelException {
        /* Returns true when no later day of the same week is a delivery day
           for the department.
         */
        int currDayNo = ABSUtil.getABSDayOfWeek(deliveryDate);
        // Day numbers run from 1 to 7; any later day of the same week that is a delivery day means
        // this is not the last delivery. A day-7 date always returns true.
        for (int i = currDayNo + 1; i <= 7; i++) {
            Date prevDate = ABSUtil.getDatePlusDays(deliveryDate, i - currDayNo);
            if (isDelivery(prevDate, department)) {
                return false;
            }
        }
        return true;
    }

    private boolean isDelivery(Date date, Department department) throws ServerArchipelException {
        /**
         * Checks whether the department is open on the given date and
         * gets a delivery on it.
         */
        int depCloseStatus = pdNonBusinessDay.getCloseStatusForDepartment(department.getID(), date);
        // A department close status of 0 falls back to the customer's close status for that date.
        if (depCloseStatus == 0) {
            depCloseStatus = pdNonBusinessDay.getCloseStatusForCustomer(department.getCustomer().getID(), date);
        }
        // With standard quantity definition 2, a date that a delivery was moved to also counts as
        // a delivery day, even when the weekday is not one.
        if (department.getCustomer().getStandardQtyDefinition() == 2) {
            if (isDeptOpenned(depCloseStatus)) {
                if (department.isDeliveredOn(ABSUtil.getABSDayOfWeek(date))
                        || pdNonBusinessDay.isDateAMovedDeliveryDate(department, date)) {
                    return true;
                }
            }
        } else {
            if (department.isDeliveredOn(ABSUtil.getABSDayOfWeek(date)) && isDeptOpenned(depCloseStatus)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<HelperDay> buildHelperDatesPerDepartment(Date deliveryDate,
            Department department,
            NonBusinessDay nbd,
            IPDNonBusinessDay pdNonBusinessDay) throws ServerArchipelException {
        /**
        Builds the days, with their close status, from the delivery date up to
        the next delivery day of the department.
         */
        ArrayList<HelperDay> helperDates = new ArrayList<>();
        Date nextDate = deliveryDate;
        // A null non-business day means status 0, which counts as open.
        int depCloseStatus = nbd == null ? 0 : nbd.getCloseStatus();
        // A moved delivery starts the list at the moved date and takes that date's close status.
        if (nbd != null && nbd.getMoveDays() != 0) {
            nextDate = ABSUtil.getDatePlusDays(deliveryDate, nbd.getMoveDays());
            nbd = pdNonBusinessDay.getDepartmentNonBusinessDay(department, nextDate);
            depCloseStatus = nbd == null ? 0 : nbd.getCloseStatus();
        }
        boolean nextDelDayFound = false;
        // The loop ends only at a delivery day that is open, or a moved delivery date; the found
        // day itself is not added. If the department is never delivered and has no moved dates,
        // the loop never ends.
        while (!nextDelDayFound) {
            helperDates.add(new HelperDay(nextDate, depCloseStatus));
            nextDate = ABSUtil.getDatePlusDays(nextDate, 1);
            int dayNo = ABSUtil.getABSDayOfWeek(nextDate);
            NonBusinessDay nbd1 = pdNonBusinessDay.getDepartmentNonBusinessDay(department, nextDate);
            depCloseStatus = nbd1 == null ? 0 : nbd1.getCloseStatus();
            nextDelDayFound = department.isDeliveredOn(dayNo) && isDeptOpenned(depCloseStatus);
            // An open day that is not a regular delivery day can still end the loop when a
            // delivery was moved to it.
            if (!department.isDeliveredOn(dayNo) && isDeptOpenned(depCloseStatus)) {
                nextDelDayFound = pdNonBusinessDay.isDateAMovedDeliveryDate(department, nextDate);
            }
        }
        return helperDates;
    }

    // close statuses 1, 2 and 4 count as closed
    private static boolean isDeptOpenned(int depCloseStatus) {
        return depCloseStatus != 1
                && depCloseStatus != 2
                && depCloseStatus != 4;
    }

    private void checkCOGandSetDelCOGQty(PackingNoteLine pnl, ProductListPerCustomer plpc) throws ServerArchipelException {
        if (plpc != null) {
            // Wash-only quantities apply only to merchandise types 1 and 2. Billing method 4 with
            // setting 3 counts the whole delivered amount. Billing method 3 with price usage 3
            // counts it only when setting 1 is used and the wash price applies to these goods
            // alone.
            if ((pnl.getProduct().getTypeOfMerchandise() == 1)
                    || (pnl.getProduct().getTypeOfMerchandise() == 2)) {
                if (plpc.getBillingMethod() == 4) {
                    if (plpc.getChargeWashesOnlyForCOG() == 3) {
                        pnl.setDeliveredCogQty(pnl.getDeliveredAmount());
                    }
                } else if (plpc.getBillingMethod() == 3) {
                    if (plpc.getPriceUsage() == 3) {
                        if (plpc.getChargeWashesOnlyForCOG() == 1
                                && pdCustomerWashPrice.isOnlyCOGWashPrice(plpc.getID(),
                                        plpc.getProduct().getID(),
                                        plpc.getSizeDefinition().getID(),
                                        plpc.getFinishingMethod().getID())) {
                            pnl.setDeliveredCogQty(pnl.getDeliveredAmount());
                        }
                    }
                }
            }
        }
    }

    private static class MyCustomerComparatorOnRoute implements Comparator<RouteStop> {

        private int selectionType;

        MyCustomerComparatorOnRoute(int selectionType) {
            this.selectionType = selectionType;
        }

        @Override
        public int compare(RouteStop o1, RouteStop o2) {
            int compValue = compareObjectsAsc(o1, o2);
            // Selection type 2 reverses the order, but a sign of plus or minus 2 is left as it is,
            // so null stops stay at the end.
            if (selectionType == 2
                    && compValue != 2
                    && compValue != -2) {
                compValue = compValue * -1;
            }
            return compValue;
        }

        private int compareObjectsAsc(RouteStop rs1, RouteStop rs2) {
            if (rs1 == null && rs2 == null) {
                return 0;
            }
            if (rs1 == null && rs2 != null) {
                // null->goes to the end
                return 2;
            }
            if (rs1 != null && rs2 == null) {
                // null->goes to the end
                return -2;
            }
            Customer cust1 = rs1.getCustomer();
            Customer cust2 = rs2.getCustomer();
            // A stop whose ID is the negative of its customer's ID is treated as having no route
            // stop, and is compared by customer number only.
            if (rs1.getID() == -cust1.getID()) {
                rs1 = null;
            }
            if (rs2.getID() == -cust2.getID()) {
                rs2 = null;
            }
            if (rs1 == null && rs2 == null) {
                return compareNumbers(cust1.getNumber(), cust2.getNumber());
            }
            // Selection type 3 sorts by customer number only.
            if (selectionType == 3) {
                return compareNumbers(cust1.getNumber(), cust2.getNumber());
            }
            // a customer without a route stop comes before a route stop, as a stop without a route does
            if (rs1 == null || rs2 == null) {
                return rs1 == null ? -1 : 1;
            }
            int compValue = 0;
            // Stops without a route come before stops with a route; ties are then broken by route
            // number, stop number and customer number.
            if (rs1 != null
                    && rs1.getRoute() == null
                    && rs2 != null
                    && rs2.getRoute() != null) {
                // rs1 without route comes first
                compValue = -1;
            } else if (rs1 != null
                    && rs1.getRoute() != null
                    && rs2 != null
                    && rs2.getRoute() == null) {
                // rs2 without route comes first
                compValue = 1;
            } else if (rs1 != null
                    && rs1.getRoute() == null
                    && rs2 != null
                    && rs2.getRoute() == null) {
                // both equal
                compValue = 0;
            } else {
                compValue = rs1 != null
                        && rs1.getRoute() != null
                        && rs2 != null
                        && rs2.getRoute() != null
                        ? compareNumbers(rs1.getRoute().getRouteNumber(), rs2.getRoute().getRouteNumber()) : 0;
            }
            if (compValue != 0) {
                return compValue;
            }
            compValue = compareNumbers(rs1.getStopNumber(), rs2.getStopNumber());
            if (compValue != 0) {
                return compValue;
            }
            return compareNumbers(cust1.getNumber(), cust2.getNumber());
        }

    }

    private static class MySequenceComparator implements Comparator<PackingNoteLine>, Serializable {

        private PackingNote packNoteGroup;

        MySequenceComparator(PackingNote packNoteGroup) {
            this.packNoteGroup = packNoteGroup;
        }

        @Override
        public int compare(PackingNoteLine pnl1, PackingNoteLine pnl2) {
            int val = compareNumbers(pnl1.getProduct().getPackingProductType(), pnl2.getProduct().getPackingProductType());
            if (val != 0) {
                return val;
            }
            val = compareNumbers(pnl1.getProduct().getPackingSequence(), pnl2.getProduct().getPackingSequence());
            if (val != 0) {
                return val;
            }

            // The fill limit applies only when the first line is a base product (packing type 1).
            // Lines reaching this point share the same packing type and sequence.
            boolean baseProduct = pnl1.getProduct().getPackingProductType() == 1;

            double volumeFactor1 = pnl1.isIgnoreVolumeFactorFromTransportArticle() ? 1 : packNoteGroup.getTransportArticle().getVolumeFactor();
            double volumeFactor2 = pnl2.isIgnoreVolumeFactorFromTransportArticle() ? 1 : packNoteGroup.getTransportArticle().getVolumeFactor();

            double fillPerc1 = baseProduct ? ((volumeFactor1 * packNoteGroup.getTransportArticle().getMaxFillPercentage()) / (double) 100) : 1;
            double fillPerc2 = baseProduct ? ((volumeFactor2 * packNoteGroup.getTransportArticle().getMaxFillPercentage()) / (double) 100) : 1;
            // fuller lines come first
            int perc1 = (int) Math.round(pnl1.getToBeDeliveredAmount() / pnl1.getBundleQty() * 100 / (pnl1.getProduct().getMaxCartQty() * fillPerc1));
            int perc2 = (int) Math.round(pnl2.getToBeDeliveredAmount() / pnl2.getBundleQty() * 100 / (pnl2.getProduct().getMaxCartQty() * fillPerc2));
            // The sign is negated so that fuller lines sort first.
            return -compareNumbers(perc1, perc2);
        }

    }

    /**
     * A long comparison that returns only -1, 0 or 1, with no subtraction that could overflow.
     */
    private static int compareNumbers(long n1, long n2) {
        if (n1 == n2) {
            return 0;
        }
        return n1 < n2 ? -1 : 1;
    }

    public ArrayList addToDeliveryNote(PackingNote pn, ArrayList delVarID, boolean isToBeDeliveredForAddToPN, boolean fromExchangeCart) throws ServerArchipelException {
        /**
         * Adds the given delivery variations to the packing note, updating
         * existing packing note lines or creating new ones, and returns the
         * touched lines.
         */
        if (pn == null || delVarID == null || delVarID.size() == 0) {
            return null;
        }
        ArrayList<PackingNoteLine> delVarReturned = new ArrayList<>();
        Iterator itDelVar = delVarID.iterator();
        ArrayList<DeliveryVariations> verifDelVar = new ArrayList<>();
        try {
            while (itDelVar.hasNext()) {
                long idDV = ((Long) itDelVar.next());
                DeliveryVariations delVars = new DeliveryVariations(idDV);
                pdDeliveryVariations.loadInfo(delVars);

                ArrayList pns = new ArrayList();
                pns.add(pn);
                PackingNoteLine pnl = getMatchingPackingNoteLine(delVars, pns);

                // if not found in the packing note, check whether the packing note line exists
                long pnlID = 0;
                // Only a stored packing note (positive ID) can already hold a line in the database
                // that is not yet in its in-memory list.
                if (pnl == null && pn.getID() > 0) {
                    try {
                        pnlID = pdPackingNoteLine.getPackingNoteLine(pn.getID(), delVars.getProduct().getID(), delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID());
                        if (pnlID > 0) {
                            pnl = new PackingNoteLine(pnlID);
                            pnl.setProduct(delVars.getProduct());
                            pnl.setSizeDefinition(delVars.getSizeDefinition());
                            pnl.setFinishingMethod(delVars.getFinishingMethod());
                            pnl.setID(pnlID);
                            pdPackingNoteLine.loadInfo(pnl);
                        }
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                    }
                }
                if (pnl != null) {
                    pnl.setProduct(delVars.getProduct());
                    pnl.setSizeDefinition(delVars.getSizeDefinition());
                    pnl.setFinishingMethod(delVars.getFinishingMethod());
                    if (pnlID > 0) {
                        pnl.setID(pnlID);
                    }
                    pdPackingNoteLine.loadInfo(pnl);

                    // Add mode changes the amount still to be delivered and creates pack contents;
                    // otherwise the variation is booked as already delivered.
                    if (isToBeDeliveredForAddToPN) {
                        pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() + delVars.getAmount());
                        createPackingNoteLinePackContents(pn, delVars, pnl);
                    } else {
                        pnl.setDeliveredAmount(pnl.getDeliveredAmount() + delVars.getAmount());
                    }

                    pnl.setVariationAmount(pnl.getVariationAmount() + delVars.getAmount());
                    // A variation that updates rent quantity adds to the line's rent-update
                    // amount; only the other kind sets the adjustment reason.
                    if (delVars.isUpdateRentQty()) {
                        pnl.setUpdateRentQty(pnl.getUpdateRentQty() + delVars.getAmount());
                    } else {
                        pnl.setAdjustmentReason(delVars.getAdjustmentReason());
                    }
                    pnl.setPackingNote(pn);
                    pdPackingNoteLine.store(pnl);

                    if (!delVarReturned.contains(pnl)) {
                        delVarReturned.add(pnl);
                    }
                } else {

                    // A negative variation cannot create a new line, because there is no existing
                    // amount to subtract from.
                    if (delVars.getAmount() < 0) {
                        throw new ServerArchipelException(res.getString("msgAddToExistingMinusDV"));
                    }
                    // Only the first variation per distribution point, product, size and finishing
                    // method in this call creates a line; later matches are skipped here but still
                    // marked processed below.
                    Iterator itList = verifDelVar.iterator();
                    boolean foundDelVar = false;
                    while (itList.hasNext() && !foundDelVar) {
                        DeliveryVariations delVarList = (DeliveryVariations) itList.next();
                        if (delVarList.getDistributionPoint().getID() == delVars.getDistributionPoint().getID()
                                && delVarList.getProduct().getID() == delVars.getProduct().getID()
                                && delVarList.getSizeDefinition().getID() == delVars.getSizeDefinition().getID()
                                && delVarList.getFinishingMethod().getID() == delVars.getFinishingMethod().getID()) {
                            foundDelVar = true;
                        }
                    }
                    if (!foundDelVar) {

                        int amount = delVars.getAmount();
                        int minQty = 0;
                        ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCForPNGeneration(
                                pn.getDeliveryDate(),
                                pn.getDistributionPoint().getDepartment().getCustomer().getID(),
                                delVars.getProduct().getID(),
                                delVars.getSizeDefinition().getID(),
                                delVars.getFinishingMethod().getID());
                        // For billing method 2 the new line is raised to a minimum: the fixed
                        // minimum quantity if it is set, otherwise the turnaround percentage of
                        // the rental amount, rounded up. For example, 15 percent of 40 gives 6.
                        if (plpc != null && plpc.getBillingMethod() == 2) {
                            if (plpc.getMinimumQuantity() > 0) {
                                minQty = plpc.getMinimumQuantity();
                            } else {
                                int newRentalAmount = pdRentalQuantityAdjustment.getRentAmountForCustomerAndProduct(
                                        delVars.getDistributionPoint().getDepartment().getCustomer().getID(),
                                        delVars.getProduct().getID(),
                                        delVars.getSizeDefinition().getID(),
                                        delVars.getFinishingMethod().getID(),
                                        pn.getDeliveryDate());
                                minQty = (int) ABSUtil.roundUp(plpc.getMinimumTurnAround() * newRentalAmount / (double) 100);
                            }
                        }
                        if (minQty != 0 && (minQty > amount)) {
                            amount = minQty;
                        }

                        PackingNoteLine packNoteLine = new PackingNoteLine();
                        packNoteLine.setDetPlantProductSettings(false);
                        packNoteLine.setProduct(delVars.getProduct());
                        packNoteLine.setSizeDefinition(delVars.getSizeDefinition());
                        packNoteLine.setFinishingMethod(delVars.getFinishingMethod());
                        packNoteLine.setLocation(null);
                        packNoteLine.setRemarkForPackingInstructions(null);
                        packNoteLine.setPackingNote(new PackingNote(pn.getID()));
                        packNoteLine = pdPackingNoteLine.getProductPlantSettings(packNoteLine, pn.getDistributionPoint().getID());

                        // ANG and SHL customers keep the cart quantity from the plant settings.
                        if (!isCustomerANG && !isCustomerSHL) {
                            setMaxCartQty(packNoteLine, pn, fromExchangeCart);
                        }
                        int stdPackAmount = packNoteLine.getBundleQty();

                        // The amount is adjusted to the bundle size only when bundles hold more
                        // than one piece and the department uses standard pack amounts.
                        if ((stdPackAmount > 1) && pn.getDistributionPoint().getDepartment().isStandardPackAmount()) {
                            amount = calculateDelAmountBasedOnBundleQty(amount, stdPackAmount);
                        }

                        if (isToBeDeliveredForAddToPN) {
                            packNoteLine.setToBeDeliveredAmount(amount + packNoteLine.getToBeDeliveredAmount());
                        } else {
                            packNoteLine.setDeliveredAmount(amount + packNoteLine.getDeliveredAmount());
                        }
                        packNoteLine.setVariationAmount(amount + packNoteLine.getVariationAmount());

                        if (!delVarReturned.contains(packNoteLine)) {
                            delVarReturned.add(packNoteLine);
                        }

                        // The line is created before its contents, because the content rows refer
                        // to the new line ID.
                        packNoteLine.setID(pdPackingNoteLine.create(packNoteLine));

                        if (isToBeDeliveredForAddToPN) {
                            ArrayList contents = pdPackContent.getAggregateContent(packNoteLine.getProduct().getID(), pn.getDeliveryDate());
                            if (contents != null) {
                                packNoteLine.getProduct().setAllPackContents(contents);
                                packNoteLine.getProduct().setPack(true);
                                Iterator it = contents.iterator();
                                while (it.hasNext()) {
                                    PackContents packContent = (PackContents) it.next();
                                    // Contents already present for this line are not created
                                    // again, so repeating the call does not duplicate them.
                                    if (!pdPackingNoteLine.existsPackingNoteLineContentForPNL(packNoteLine.getID(),
                                            packContent.getProduct().getID(),
                                            packContent.getSizeDefinition().getID(),
                                            packContent.getFinishingMethod().getID())) {
                                        pdPackingNoteLine.createPackingNoteLineContents(packNoteLine,
                                                packContent.getProduct().getID(),
                                                packContent.getSizeDefinition().getID(),
                                                packContent.getFinishingMethod().getID(),
                                                packContent.getAmount());
                                    }
                                }

                            }
                        }
                        verifDelVar.add(delVars);
                    }
                }
                try {
                    if (pn.getID() > 0) {
                        delVars.setPackingNote(pn);
                    }
                    delVars.setProcessed(true);
                    // if the total becomes negative, a correction variation is created for the next day
                    DeliveryVariations delVarsExist = (DeliveryVariations) delVars.makeCopy();
                    long idExist = -1;
                    int dvAmount = 0;
                    try {
                        idExist = pdDeliveryVariations.getUnique(delVarsExist);
                    } catch (Exception ex) {
                        // no delvar found with same attrib
                        ExceptionHandlerServer.addToLogOnly(ex.getMessage());
                    }
                    // When a variation with the same attributes already exists, the amounts are
                    // merged into it and this variation is removed, so only one row remains for
                    // those attributes.
                    if (idExist > 0) {
                        delVarsExist.setAmount(delVarsExist.getAmount() + delVars.getAmount());
                        pdDeliveryVariations.store(delVarsExist);
                        pdDeliveryVariations.remove(delVars.getID());

                    } else {
                        pdDeliveryVariations.store(delVars);
                    }
                    try {
                        // The total is read even when the lookup above fails; a failure leaves the
                        // amount at 0, so no correction variation is created.
                        dvAmount = pdDeliveryVariations.getExistenDeliveryVariationsTotalAmount(delVarsExist);
                    } catch (Exception ex) {
                        // no delvar found with same attrib zero amount found
                        ExceptionHandlerServer.addToLogOnly(ex.getMessage());
                    }
                    // A negative running total is carried to the next day as an unprocessed
                    // variation with origin 4, caused by this packing note. For example, a total
                    // of -3 on a note for the 10th becomes a -3 variation dated the 11th.
                    if (dvAmount < 0) {
                        delVars.setProcessed(false);
                        delVars.setCauseNote(delVars.getPackingNote());
                        delVars.setDeliveryDate(ABSUtil.getDatePlusDays(delVars.getPackingNote().getDeliveryDate(), 1));
                        delVars.setPackingNote(null);
                        delVars.setAmount(dvAmount);
                        delVars.setOrigin(4);
                        delVars.setReference(null);
                        delVars.setID(-1);
                        // If an identical correction variation already exists, its amount is
                        // increased instead; any other unique-constraint failure is rethrown.
                        try {
                            pdDeliveryVariations.create(delVars);
                        } catch (UniqueConstrainedException ex) {
                            DeliveryVariations delVarTemp = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(
                                    delVars.getDistributionPoint().getID(),
                                    delVars.getProduct().getID(),
                                    delVars.getSizeDefinition().getID(),
                                    delVars.getFinishingMethod().getID(),
                                    delVars.getPackingNote() != null ? delVars.getPackingNote().getID() : -1,
                                    delVars.isProcessed(),
                                    delVars.getDeliveryDate(),
                                    delVars.getOrigin(),
                                    delVars.getCauseNote() != null ? delVars.getCauseNote().getID() : -1,
                                    delVars.isUpdateRentQty(),
                                    delVars.getSoilCountSubType(),
                                    delVars.getReference(),
                                    delVars.getWebOrderLine() == null ? -1 : delVars.getWebOrderLine().getID(),
                                    delVars.getID(),
                                    delVars.getReasonCode() != null ? delVars.getReasonCode().getID() : -1,
                                    delVars.getAdjustmentReason() != null ? delVars.getAdjustmentReason().getID() : -1
                                    );
                            if (delVarTemp != null) {
                                delVarTemp.setAmount(delVarTemp.getAmount() + delVars.getAmount());
                                pdDeliveryVariations.storeInfo(delVarTemp);
                            } else {
                                throw ex;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while merging or correcting is rewrapped with only its message
                    // and reaches the outer handler, which stops processing the remaining ids.
                    throw new Exception(ex.getMessage());
                }
            }
            return delVarReturned;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return null;
    }


	/*
	 * Get pack contents and add them to the generated packing note line
	 */
	private void createPackingNoteLinePackContents(PackingNote pn,
			DeliveryVariations delVars, PackingNoteLine pnl)
					throws ServerArchipelException {
		// When no contents are found, the product is not marked as a pack.
		ArrayList contents = pdPackContent
				.getAggregateContent(pnl.getProduct().getID(), pn.getDeliveryDate());
		if (contents != null) {
			pnl.getProduct().setAllPackContents(contents);
			pnl.getProduct().setPack(true);
			Iterator it = contents.iterator();
			while (it.hasNext()) {
				PackContents packContent = (PackContents) it.next();
				// Contents that already exist for the line are skipped, so a repeated call does
				// not duplicate them.
				if (!pdPackingNoteLine.existsPackingNoteLineContentForPNL(
						pnl.getID(),
						packContent.getProduct().getID(),
						packContent.getSizeDefinition().getID(),
						packContent.getFinishingMethod().getID())) {
					// The variation amount is added to each content amount.
					pdPackingNoteLine.createPackingNoteLineContents(
							pnl,
							packContent.getProduct().getID(),
							packContent.getSizeDefinition().getID(),
							packContent.getFinishingMethod().getID(),
							packContent.getAmount() + delVars.getAmount());
				}
			}
		}
	}

	/**
	 * Create packing note line details from standard delivery details
	 *
	 */
	private void createPackingNoteLineDetails(PackingNoteLine packNoteLine, StandardDeliveryLine sdl, int dayNR) {
		//get the sdl details for the proper scheme/day
		ArrayList<StandardDeliveryAmntDetails> standardDeliveryAmtDetailsList = sdl.getAllAmountsDetails(dayNR);

		// A null or empty detail list leaves the line's details unchanged.
		if (standardDeliveryAmtDetailsList != null && standardDeliveryAmtDetailsList.size() > 0) {
			ArrayList<PackingNoteLineDetails> pnldls = new ArrayList<PackingNoteLineDetails>();
			int itemNRIndex = 0;
			//create the packing note line details for the existed sdl details
			for (StandardDeliveryAmntDetails stdAmtDet : standardDeliveryAmtDetailsList) {
				PackingNoteLineDetails pnld = new PackingNoteLineDetails();
				// The offset is looked up only while it is still 0, so once a duplicate is found
				// every later detail of this call shifts by the same amount. For example, existing
				// items 1, 2, 3 and a new item 2 give an offset of 3, so the new item becomes 5.
				if (allowDuplicteCPL && itemNRIndex == 0 && packNoteLine.getPackingNoteLineDetails() != null) {
					itemNRIndex = isItemDuplicated(packNoteLine.getPackingNoteLineDetails(), stdAmtDet.getItemNumber());
				}
				//set the details
				pnld.setItemNumber(stdAmtDet.getItemNumber() + itemNRIndex);
				pnld.setQuantity(stdAmtDet.getQuantity());
				pnld.setInstructions(stdAmtDet.getInstructions());
				//add the details to the collection
				pnldls.add(pnld);
			}
			//add the new collection objects to the existed ones
			if (packNoteLine.getPackingNoteLineDetails() != null) {
				// New details are appended after the existing ones, which the duplicate offset
				// relies on.
				packNoteLine.getPackingNoteLineDetails().addAll(pnldls);
			} else {
				//set new collection to packing note line
				packNoteLine.setPackingNoteLineDetails(pnldls);
			}
		}
	}

	/*
	 * Returns the item number of the last detail when the item number is already used, otherwise 0
	 */
	private int isItemDuplicated(ArrayList<PackingNoteLineDetails> details, int itemNR) {
		for (PackingNoteLineDetails pnlAmtDet : details) {
			if (pnlAmtDet.getItemNumber() == itemNR) {
				// This returns the item number of the last detail in the list, not the highest
				// one, so the offset depends on the order of the details.
				return details.get(details.size() - 1).getItemNumber();
			}
		}
		return 0;
	}

	/*
	 * Performs sorting required for optimal load planning:
	 *   1. packing group (may also be 0)
	 *   2. packing product type
	 *   3. packing sequence
	 *   4. max cart quantity, highest first
	 *   5. product code
	 */
	private static class MyLoadOptimizerComparator
	implements Comparator<PackingNoteLine>, Serializable {
		@Override
		public int compare(PackingNoteLine o1, PackingNoteLine o2) {
			int val;
			Product prod1 = o1.getProduct();
			Product prod2 = o2.getProduct();

			val = compareNumbers(prod1.getPackingGroup(), prod2.getPackingGroup());

			if (val != 0)
				return val;

			val = compareNumbers(prod1.getPackingProductType(), prod2.getPackingProductType());

			if (val != 0)
				return val;

			val = compareNumbers(prod1.getPackingSequence(), prod2.getPackingSequence());

			if (val != 0)
				return val;

			// The result is negated on return so that the higher max cart quantity comes first.
			val = compareNumbers(prod1.getMaxCartQty(), prod2.getMaxCartQty());

			if (val != 0)
				return -val;

			return prod1.getCode().compareTo(prod2.getCode());
		}

	}

	/**
	 * Moves the lines that are not loaded on carts (no max cart quantity, no packing group
	 * or nothing to be delivered) from the given packing note into a copy of it.
	 *
	 * @param packNote
	 * @return the copy holding these lines, or null when there are none
	 * @throws ServerArchipelException
	 */
	private PackingNote makePackingNoteNotonCart(PackingNote packNote) throws ServerArchipelException {
		PackingNote pn = (PackingNote) packNote.makeCopy(); // new instance for the lines not on cart

		pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
		// The copy shares the container list of the original note.
		pn.setAllPNContainers(packNote.getAllPNContainers());

		for (Iterator it = packNote.getAllPackingNoteLines().iterator(); it.hasNext();) {
			PackingNoteLine pnl = (PackingNoteLine) it.next();

			// A line leaves the cart plan when it has no max cart quantity, no packing group, or a
			// to-be-delivered amount of zero or less.
			if (pnl.getProduct().getMaxCartQty() == 0 || 
					pnl.getProduct().getPackingGroup() == 0 ||
					pnl.getToBeDeliveredAmount() <= 0) {
				pn.getAllPackingNoteLines().add(pnl);
				// Removing through the iterator keeps the loop valid while the original note loses
				// the line.
				it.remove();
			}
		}
		if (pn.getAllPackingNoteLines().isEmpty()) {
			return null;
		}
		return pn;
	}

	/**
	 *
	 * @param pl
	 * @param packNote
	 * @param packNoteLine
	 * @param amount
	 * @param plpd
	 * @param delVarID
	 * @throws ServerArchipelException
	 */
	private boolean processRQAFixedDelivery(ProxyCallbackProgressListener pl, PackingNote packNote,
			PackingNoteLine packNoteLine, int amount, ProductListPerDistributionPoint plpd, long delVarID) throws ServerArchipelException {

		boolean rqaCreated = true;

		// The adjustment is the standard amount minus the given amount. For example, 10 minus 7
		// gives an RQA of 3. When the difference is 0, no RQA is created.
		if (packNoteLine.getStandardAmount() - amount != 0 ){
			ReasonCode rc = pdReasonCode.getFixedDeliveryAdjustCircRC();
			if (rc == null){
				rqaCreated = false;
				pl.setWarningMessage("\t" + res.getString("No_RQA_Created"));
			} else{
				RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();
				rentalQtyAdjustment.setProductListPerDistributionPoint(plpd);
				rentalQtyAdjustment.setAdjustmentDate(packNote.getDeliveryDate());
				rentalQtyAdjustment.setQuantity(packNoteLine.getStandardAmount() - amount);
				rentalQtyAdjustment.setRemark("0");
				rentalQtyAdjustment.setOrigin(0);
				rentalQtyAdjustment.setSampleItem(true);
				rentalQtyAdjustment.setReasonCode(rc);
				rentalQtyAdjustment.setDeliveryVariation(new DeliveryVariations(delVarID));

				try {
					// When a matching RQA already exists, its quantity is increased instead of
					// creating a second record.
					long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
					if (rqaID > 0){
						updateRQAForPNL(rentalQtyAdjustment,rqaID);
					} else{
						rqaID = this.createRQAForPnl(rentalQtyAdjustment);
					}
					// This replaces any earlier RQA ids on the line with this single id.
					packNoteLine.setRqaIDS(new ArrayList<Long>(Arrays.asList(rqaID)));
					rqaCreated = true;

				} catch (Exception e) {
					// A failure is only logged, and the method still returns true for it.
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				}
			}
		}

		// With related loan billing, the manual amount is added on top. For example, standard 10,
		// manual 2 and shortage 1 give 13.
		if (hasRelatedLoanBilling && packNoteLine.getManualAmount() > 0) {
			packNoteLine.setToBeDeliveredAmount(packNoteLine.getStandardAmount()
					+ packNoteLine.getManualAmount() + shortageOverdelivery);
			packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount()
					+ packNoteLine.getManualAmount() + shortageOverdelivery);
		} else {
			packNoteLine.setToBeDeliveredAmount(packNoteLine.getStandardAmount() + shortageOverdelivery);
			packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount() + shortageOverdelivery);
		}
		if (packNoteLine.getStandardAmount() == 0 && packNoteLine.getToBeDeliveredAmount() == 0){
			packNoteLine.setVariationAmount(0);
		}

		return rqaCreated;
	}

	/**
	 * Adds the quantity to the existing RQA with the given id and stores it.
	 *
	 * @param rentalQtyAdjustment
	 * @param rqaID
	 * @throws ServerArchipelException
	 */
	private void updateRQAForPNL(RentalQuantityAdjustment rentalQtyAdjustment, long rqaID) throws ServerArchipelException {
		// The new quantity is saved before loadInfo overwrites it with the stored value. For
		// example, a new 3 and a stored 5 are stored as 8.
		int quantity = rentalQtyAdjustment.getQuantity();
		rentalQtyAdjustment.setID(rqaID);
		pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);
		rentalQtyAdjustment.setQuantity(quantity + rentalQtyAdjustment.getQuantity());
		pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
	}

	/**
	 * Create RQA for the pnl
	 *
	 * @param rentalQtyAdjustment
	 * @throws ServerArchipelException
	 */
	private long createRQAForPnl(RentalQuantityAdjustment rentalQtyAdjustment) throws ServerArchipelException {
		//a delivery variation without a valid id is not linked to the RQA
		DeliveryVariations deliveryVariations = rentalQtyAdjustment.getDeliveryVariation();
		// Only a negative id unlinks the variation. An id of 0 or more stays linked.
		if (deliveryVariations != null && deliveryVariations.getID() < 0) {
			rentalQtyAdjustment.setDeliveryVariation(null);
		}

		long rqaID = pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
		return rqaID;
	}

	/**
	 * Creates the extra bag tags for the packing notes of a customer, all linked to the
	 * packing note with the highest id.
	 *
	 * @param packingNotePerCust
	 * @param processBUId
	 * @return the created bag tags, or null when there are no packing notes
	 * @throws ServerArchipelException
	 */
	private ArrayList createExtraBagsBT(ArrayList<PackingNote> packingNotePerCust, long processBUId) throws ServerArchipelException {
		ArrayList<BagTag> extraBagTags = new ArrayList<BagTag>();
		int noRegularBags = 0;
		PackingNote lastGeneratedPN = new PackingNote();
		long lastPNId = 0;
		long noExtraBags = 0;
		if (packingNotePerCust == null || packingNotePerCust.isEmpty()) {
			return null;
		}
		for (PackingNote pn : packingNotePerCust){
			noRegularBags ++;
			// Only notes with a positive id can be chosen. If none has one, the bags point to the
			// empty new PackingNote.
			if (lastPNId < pn.getID()) {
				lastPNId = pn.getID();
				lastGeneratedPN = pn;//Packing note with highest id from all packing notes generated for this customer
			}
			noExtraBags += pdPackingNoteLine.getExtraBagsQty(pn.getID());
		}

		try {
			// The total is the per-note extra bags plus a count based on the business unit and the
			// number of regular bags, which is one per packing note.
			noExtraBags += pdPackingNote.getNumberOfExtraBags(processBUId, noRegularBags);

			long stayID = pdStay.getStayID(6, 10);

			for (int i = 1; i <= noExtraBags; i++) {//assign same packing note for all extra bags
				BagTag bagTag = new BagTag();
				// Every extra bag gets the note number followed by "%" as its primary id.
				bagTag.setPrimaryID(lastGeneratedPN.getNoteNumber() + "%");
				bagTag.setDistributionPoint(lastGeneratedPN.getDistributionPoint());
				bagTag.setPackingNote(lastGeneratedPN);
				bagTag.setStay(new Stay(stayID));
				bagTag.setStatus(0);
				bagTag.setUnexpected(false);
				bagTag.setExtraBag(true);
				bagTag.setPriority(0);
				bagTag.setDeliveryDate(lastGeneratedPN.getDeliveryDate());
				bagTag.setID(pdBagTag.create(bagTag));
				extraBagTags.add(bagTag);
			}
		} catch (Exception e) {
			// Bags created before a failure stay stored and are still returned.
			ExceptionHandlerServer.handle(e);
		}

		return extraBagTags;
	}

	/**
	 * Marks the given delivery variations as processed but not on a packing note and commits.
	 *
	 * @param idArray
	 * @throws ServerArchipelException
	 */
	private void updateProcessedDVNotOnPN(ArrayList idArray) throws ServerArchipelException {
		if (idArray == null || idArray.isEmpty()) {
			return;
		}

		try {
			pdDeliveryVariations.updateProcessedDVNotOnPN(idArray);
			// This commits the whole current transaction, not only this update.
			Transaction.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

	}

	private int calculateHeavyAndCleanAmount(ArrayList<DeliveryVariations> processedDelVars) {
		if (processedDelVars == null || processedDelVars.isEmpty()) {
			return 0;
		}
		// This sums the amounts of origin 1 variations whose soil count subtype is 4 or 5. An
		// empty or null list gives 0.
		return processedDelVars.stream()
				.filter(delVar -> isSoilCountHeavyOrCleanReturn(delVar))
				.mapToInt(DeliveryVariations::getAmount)
				.sum();
	}

	private boolean isSoilCountHeavyOrCleanReturn(DeliveryVariations delVar) {
		return delVar.getOrigin() == 1 &&
				(delVar.getSoilCountSubType() == 4 ||
				delVar.getSoilCountSubType() == 5);
	}

	/**
	 * Orders delivery variations for processing. The loan billing flag changes the second key.
	 */
	public static class MyProcessDeliveryVariationsComparator
	implements Comparator<DeliveryVariations>, Serializable {
		private boolean hasRelatedLoanBilling;

		public MyProcessDeliveryVariationsComparator(boolean hasRelatedLoanBilling) {
			this.hasRelatedLoanBilling = hasRelatedLoanBilling;
		}

		/*
		 * Negative amount before positive amount
		 * Then, with related loan billing, origin 3 variations that are not
		 *  inventory trigger 11 (or have no reason code) first
		 * Then those updating the rent quantity
		 * Then endDate - those without end date at the bottom
		 * Then deliveryDate
		 * then adjustment reason
		 */
		@Override
		public int compare(DeliveryVariations dv1, DeliveryVariations dv2) {

			// A negative product means the two amounts have opposite signs, and the negative one
			// sorts first. Zero amounts skip this step and fall through to the later keys.
			if (dv1.getAmount() * dv2.getAmount() < 0){
				return dv1.getAmount() < 0 && dv2.getAmount() > 0 ? -1 : 1;
			}

			// && binds tighter than ||. The rule applies only when the origins differ and at least
			// one side is origin 3 with no reason code or an inventory trigger other than 11.
			if (hasRelatedLoanBilling && dv1.getOrigin() != dv2.getOrigin() &&
					(dv1.getOrigin() == 3 && (dv1.getReasonCode() != null &&
					dv1.getReasonCode().getInventoryTrigger() != 11 || dv1.getReasonCode() == null ) ||
					dv2.getOrigin() == 3 && (dv2.getReasonCode() != null &&
					dv2.getReasonCode().getInventoryTrigger() != 11 || dv2.getReasonCode() == null) )){
				// That qualifying origin 3 variation is placed first.
				return dv1.getOrigin() == 3 &&
						(dv1.getReasonCode() != null && dv1.getReasonCode().getInventoryTrigger() != 11 || dv1.getReasonCode() == null) ? -1 : 1;
			}

			if (dv1.isUpdateRentQty() != dv2.isUpdateRentQty()){
				return dv1.isUpdateRentQty() ? -1 : 1;
			}

			// Variations without an end date sort last.
			if (dv1.getEndDate() == null && dv2.getEndDate() != null){
				return 1;
			}

			if (dv1.getEndDate() != null && dv2.getEndDate() == null){
				return -1;
			}

			if (!dv1.getDeliveryDate().equals(dv2.getDeliveryDate())){
				return dv1.getDeliveryDate().compareTo(dv2.getDeliveryDate());
			}

			if (dv1.getAdjustmentReason() == null && dv2.getAdjustmentReason() != null){
				return 1;
			}

			if (dv1.getAdjustmentReason() != null && dv2.getAdjustmentReason() == null){
				return -1;
			}

			// Two variations without an adjustment reason compare as equal.
			if (dv1.getAdjustmentReason() == null && dv2.getAdjustmentReason() == null){
				return 0;
			}
			return dv1.getAdjustmentReason().getCode().compareTo(dv2.getAdjustmentReason().getCode());
		}

	}

	/**
	 * Orders delivery variations for load optimizing: negative amounts first, then by inventory
	 * trigger 11, then origin 1 first. A null argument ties.
	 */
	public static class LoadOptimizerDeliveryVariationsComparator implements Comparator, Serializable{

		@Override
		public int compare(Object o1, Object o2) {

			DeliveryVariations dv1 = (DeliveryVariations)o1;
			DeliveryVariations dv2 = (DeliveryVariations)o2;

			if ((dv1==null)||(dv2==null))
				return 0;

			// Unlike the other comparator, this uses <= 0, so a zero amount counts as non-negative
			// and sorts after a negative one.
			if (dv1.getAmount()*dv2.getAmount() <= 0) {
				if ((dv1.getAmount()<0) && (dv2.getAmount()>=0)) {
					return -1;
				} else if ((dv2.getAmount()<0) && (dv1.getAmount()>=0)) {
					return 1;
				}
			}

			// When dv1 has inventory trigger 11, it ties with an origin 1 variation and precedes
			// any other. The next block mirrors this for dv2.
			if (dv1.getReasonCode() != null && !dv1.getReasonCode().equals(dv2.getReasonCode())) {
				if (dv1.getReasonCode().getInventoryTrigger() == 11) {
					if (dv2.getOrigin() == 1) {
						return 0;
					} else {
						return -1;
					}
				}
			}

			if (dv2.getReasonCode() != null && !dv2.getReasonCode().equals(dv1.getReasonCode())) {
				if (dv2.getReasonCode().getInventoryTrigger() == 11) {
					if (dv1.getOrigin() == 1) {
						return 0;
					} else {
						return 1;
					}
				}
			}

			// Among different origins, origin 1 goes first. Any other pair of origins stays tied.
			if (dv1.getOrigin()!=dv2.getOrigin()) {
				if (dv1.getOrigin() == 1) {
					return -1;
				} else if (dv2.getOrigin() == 1) {
					return 1;
				}
			}
			return 0;
		}

	}

	private boolean isOutstandingAmount(ArrayList<DeliveryVariations> processedDelVars) {
		if (processedDelVars == null || processedDelVars.isEmpty()) {
			return false;
		}
		return processedDelVars.stream().anyMatch(delVar -> delVar.isOutstanding());
	}

	private int getRQA(PackingNoteLine packingNoteLine, PackingNote packingNote) throws ServerArchipelException {

		// The rent amount is read only when both "without RQA" options are off and the company
		// short name matches the SMG code. Otherwise 0 is returned, which later disables the
		// reduction check.
		if (!isAllowDelvarWithoutRQA && !isAllowDNLinesWithoutRQA
				&& CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())
				&& packingNoteLine != null && packingNote != null){

			return pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(packingNote.getCustomer().getID(),
					packingNoteLine.getProduct().getID(), packingNoteLine.getSizeDefinition().getID(),
					packingNoteLine.getFinishingMethod().getID(), packingNote.getDeliveryDate(),
					packingNote.getDistributionPoint().getID(),
					0, false, false, false);
		}
		return 0;
	}

	private void checkAndProcessStandReductionForPNL(ProxyCallbackProgressListener proxyPL,
			PackingNoteLine packingNoteLine, PackingNote packingNote, int previousRQA) throws ServerArchipelException {

		if (!isAllowDelvarWithoutRQA && !isAllowDNLinesWithoutRQA
				&& CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())
				&& packingNoteLine != null && packingNote != null) {

			if (previousRQA > 0) {
				int currentRQA = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(packingNote.getCustomer().getID(),
						packingNoteLine.getProduct().getID(), packingNoteLine.getSizeDefinition().getID(),
						packingNoteLine.getFinishingMethod().getID(), packingNote.getDeliveryDate(),
						packingNote.getDistributionPoint().getID(), 0, false, false, false);
				// When a positive rent quantity has dropped to zero or below and items would still
				// go out, the line is reported and all its amounts are zeroed.
				if (currentRQA <= 0 && (packingNoteLine.getDeliveredAmount() > 0 || packingNoteLine.getToBeDeliveredAmount() > 0)) {
					proxyPL.setErrorMessage(res.getString("msgCircInvBecomesZero") + " "
					+ res.getString("msgProductCode") + " " + packingNoteLine.getProduct().getCode() + ", "
					+ res.getString("msgSizeCode") + " " + packingNoteLine.getSizeDefinition().getCode() + ", "
					+ res.getString("msgFinMethod") + " " + packingNoteLine.getFinishingMethod().getCode() + "\n"
					+ res.getString("msgNoItemsDelivered"));
					packingNoteLine.setToBeDeliveredAmount(0);
					packingNoteLine.setDeliveredAmount(0);
					packingNoteLine.setStandardAmount(0);
					packingNoteLine.setVariationAmount(0);
				}
			}
			return;
		}

	}

	/**
	 * Orders delivery variations for negative RQA processing by reason code, update-rent flag,
	 * inventory trigger 3 and sample issue.
	 */
	public static class MyNegativeRQADeliveryVariationsComparator
	implements Comparator<DeliveryVariations>, Serializable {

		@Override
		public int compare(DeliveryVariations dv1, DeliveryVariations dv2) {

			// The "before" conditions are tested first, so a pair that matches both blocks returns
			// -1.
			if(dv1.getReasonCode() != null && (dv2.getReasonCode() == null) ||
					(dv1.isUpdateRentQty() && !dv2.isUpdateRentQty()) ||
					(dv1.getReasonCode() != null && dv1.getReasonCode().getInventoryTrigger() == 3) ||
					(dv1.getReasonCode() != null && dv2.getReasonCode() != null && dv2.getReasonCode().getInventoryTrigger() != 3 
						&& !dv1.getReasonCode().isSampleIssue() )){
				return -1;
			}
			if((dv1.getReasonCode() == null && dv2.getReasonCode() != null ) ||
					(!dv1.isUpdateRentQty() && dv2.isUpdateRentQty()) ||
					(dv2.getReasonCode() != null && dv2.getReasonCode().getInventoryTrigger() == 3)
					|| (dv1.getReasonCode() != null && dv2.getReasonCode() != null && dv1.getReasonCode().isSampleIssue()
					&& !dv2.getReasonCode().isSampleIssue())){
				return 1;
			}
			return 0;
		}

	}


    public static class MyAmountDeliveryVariationsComparator implements Comparator<DeliveryVariations>, Serializable {

        boolean forLLG = false;

        public MyAmountDeliveryVariationsComparator(boolean forLLG) {
            this.forLLG = forLLG;
        }

        public int compare(DeliveryVariations dv1, DeliveryVariations dv2) {
            // Only variations for the same product, size definition and finishing method are
            // ordered against each other; every other pair returns 0, so this is not a total
            // ordering and is only meaningful for lists already grouped by those three keys.
            if (dv1.getProduct().equals(dv2.getProduct())
                    && dv1.getSizeDefinition().equals(dv2.getSizeDefinition())
                    && dv1.getFinishingMethod().equals(dv2.getFinishingMethod())) {
                if (forLLG) {
                    // With forLLG set, two negative variations are ordered by processing priority,
                    // lowest first, and the amount rules below are skipped for that pair.
                    if (dv1.getAmount() < 0 && dv2.getAmount() < 0) {
                        return Integer.compare(dv1.getProcessingPrio(), dv2.getProcessingPrio());
                    } else if (dv1.getAmount() > 0 && dv1.getOrigin() != 1 && dv1.getReasonCode() != null && dv1.getReasonCode().getInventoryTrigger() != 11) {
                        return 1;
                    }
                }
                // Otherwise larger amounts sort first, for example 5 before 2 before -3.
                if (dv1.getAmount() > dv2.getAmount()) {
                    // For two negatives the amount order is dropped: dv1 comes first only if it
                    // updates the rent quantity and dv2 does not, otherwise it comes after.
                    if (dv1.getAmount() < 0 && dv2.getAmount() < 0) {
                        if (dv1.isUpdateRentQty() && !dv2.isUpdateRentQty()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    return -1;
                } else if (dv1.getAmount() < dv2.getAmount()) {
                    if (dv1.getAmount() < 0 && dv2.getAmount() < 0) {
                        if (dv1.isUpdateRentQty() && !dv2.isUpdateRentQty()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    return 1;
                } else {

                    // Equal amounts return 0, so the sort keeps their existing relative order.
                    return 0;
                }
            }
            return 0;
        }
    }

    /**
     * Merges a line into the packing note: a line with the same product, size definition and
     * finishing method absorbs the amounts, otherwise the line is appended as a new insert. A null
     * packing note leaves everything unchanged.
     */
    public void addOrChangeExistingPNL(PackingNote pn, PackingNoteLine pnl) {
        boolean pnlFound = false;
        if (pn != null) {
            if (pn.getAllPackingNoteLines() != null) {
                for (PackingNoteLine packingNoteLine : pn.getAllPackingNoteLines()) {
                    if (packingNoteLine.getProduct().getID() == pnl.getProduct().getID()
                            && packingNoteLine.getSizeDefinition().getID() == pnl.getSizeDefinition().getID()
                            && packingNoteLine.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
                        // A line still flagged for insert stays an insert, because switching it to
                        // update would lose the row insert.
                        if (packingNoteLine.getDbFlag() != 'I') {
                            packingNoteLine.setDbFlag('U');
                        }
                        packingNoteLine.setDeliveredAmount(packingNoteLine.getDeliveredAmount() + pnl.getDeliveredAmount());
                        packingNoteLine.setToBeDeliveredAmount(packingNoteLine.getToBeDeliveredAmount() + pnl.getToBeDeliveredAmount());
                        // Actual delivery grows by the to-be-delivered amount, not by the
                        // delivered amount.
                        packingNoteLine.setActualDelivery(packingNoteLine.getActualDelivery() + pnl.getToBeDeliveredAmount());
                        packingNoteLine.setVariationAmount(packingNoteLine.getVariationAmount() + pnl.getVariationAmount());
                        pnlFound = true;
                    }
                }
            }
            if (!pnlFound) {
                pnl.setDbFlag('I');
                pnl.setPackingNote(pn);
                if (pn.getAllPackingNoteLines() == null) {
                    pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
                }
                pn.getAllPackingNoteLines().add(pnl);
            }
        }
    }

    /**
     * Drops from plpcList, in place, every product-list entry that some generated packing note
     * already covers with a nonzero delivered or auto-replacement quantity. A line with both
     * quantities at 0 does not count.
     */
    public void deleteAlreadyProcessedPLPC(ArrayList<ProductListPerCustomer> plpcList, ArrayList<PackingNote> generatePackNotes) {
        plpcLoop:
        for (Iterator<ProductListPerCustomer> plpcIt = plpcList.iterator(); plpcIt.hasNext();) {
            ProductListPerCustomer plpc = plpcIt.next();
            for (PackingNote pn : generatePackNotes) {
                if (pn.getAllPackingNoteLines() != null && !pn.getAllPackingNoteLines().isEmpty()) {
                    for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
                        if (isPNLForPLPC(plpc, pnl) && (pnl.getDeliveredAmount() != 0 || pnl.getAutoReplacementQty() != 0)) {
                            plpcIt.remove();
                            // One matching line is enough; move on to the next entry so the
                            // iterator is removed from only once.
                            continue plpcLoop;
                        }
                    }
                }
            }
        }
    }

    private boolean isPNLForPLPC(ProductListPerCustomer plpc, PackingNoteLine pnl) {
        return (pnl.getProduct().getID() == plpc.getProduct().getID())
                && (pnl.getSizeDefinition().getID() == plpc.getSizeDefinition().getID())
                && (pnl.getFinishingMethod().getID() == plpc.getFinishingMethod().getID());
    }

    public boolean isGeneratePrePackingNotes() {
        return generatePrePackingNotes;
    }

    public void setGeneratePrePackingNotes(boolean generatePrePackingNotes) {
        this.generatePrePackingNotes = generatePrePackingNotes;
    }

    /**
     * Only with pre-packing-note generation on and a positive customer factor is the note given
     * the pre-packing status. The reduce factor is set only when the standard reduction is 0 or 1:
     * factors 1 to 3 are kept, factors above 4 are capped at 4, except 6 with standard reduction
     * 0, and a factor of exactly 4 leaves the note's factor as it was.
     */
    private void computeStatusAndReduceFactorForPrePackingNotes(PackingNote pn, int customerLinenReduceFactor, int standardDeliveryLinenReduction) {
        if (this.generatePrePackingNotes && customerLinenReduceFactor > 0) {
            pn.setStatus(this.prePackingNoteStatus);
            if (standardDeliveryLinenReduction == 0 || standardDeliveryLinenReduction == 1) {
                if (customerLinenReduceFactor < 4) {
                    pn.setReduceFactor(customerLinenReduceFactor);
                } else if (customerLinenReduceFactor > 4
                        && !(customerLinenReduceFactor == 6 && standardDeliveryLinenReduction == 0)) {
                    pn.setReduceFactor(4);
                }
            }
        }
    }

    private void setMaxCartQty(PackingNoteLine pnl,
            PackingNote pn,
            boolean fromExchangeCart) throws ServerArchipelException {
        // Lines from an exchange cart, or setups without a load optimiser, get no maximum cart
        // quantity.
        if (!fromExchangeCart && this.hasLoadOptimiser) {
            // A missing department means the distribution point has not been loaded yet; it is
            // loaded first so that the customer's auto-load-packing flag can be read and stored.
            if (pn.getDistributionPoint().getDepartment() == null) {
                this.pdDistributionPoint.loadInfo(pn.getDistributionPoint());
                this.pdDepartment.loadInfo(pn.getDistributionPoint().getDepartment());
                String autoLoadPacking = (String) HelperService.getObjectByCode(
                        "CUSTOMER", "AUTOLOADPACKING", 1,
                        new String[]{"CUSTOMER_ID"},
                        new Object[]{Long.valueOf(pn.getDistributionPoint().getDepartment().getCustomer().getID())});
                // Only the code value "Y" turns auto-load packing on; null or any other value
                // turns it off.
                pn.getDistributionPoint().getDepartment().getCustomer().setAutoLoadPacking("Y".equals(autoLoadPacking));
            }
            if (pn.getDistributionPoint().getDepartment().getCustomer().isAutoLoadPacking()) {
                this.pdPackingNoteLine.loadInfoRelatedToMaxCartQty(pnl, pn, settingProductTransportArticles);
            }
        }
    }

    public Map<String, List<DeliveryVariations>> splitDeliveryVariationsByReference(ArrayList<DeliveryVariations> deliveryVariations) {
        // A TreeMap keeps the references in ascending string order, so callers walk them sorted.
        Map<String, List<DeliveryVariations>> deliveryVariationsPerReference = new TreeMap<String, List<DeliveryVariations>>();
        for (DeliveryVariations dv : deliveryVariations) {
            String dvReference = dv.getReference();
            if (dvReference == null || ("").equals(dvReference)) {
                // variations without a reference are sorted last
                dvReference = "ZZZZZZZZZZZZZZZ";
            }
            if (deliveryVariationsPerReference.containsKey(dvReference)) {
                deliveryVariationsPerReference.get(dvReference).add(dv);
            } else {
                // A mutable list is needed because later variations with the same reference are
                // appended to it.
                deliveryVariationsPerReference.put(dvReference, new ArrayList<DeliveryVariations>(Arrays.asList(dv)));
            }
        }
        return deliveryVariationsPerReference;
    }

    private boolean hasSDLTemporaryStop() {
        return hasSDLTemporaryStop.getValue();
    }

    private void foundSDLTemporaryStop(boolean b) {
        hasSDLTemporaryStop.setValue(b);
    }

    public void generatePackingNotesFromInscan(CallbackObject pl, long customerID, long noOfContainers, Date productionDate)
            throws ServerArchipelException {
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        ArrayList<DistributionPoint> distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(
                customerID,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L,
                -1L
        );
        Date currentDate = Date.valueOf(LocalDate.now());
        Date deliveryDate;
        try {
            // Delivery defaults to the customer's next scheduled date from tomorrow on; if that
            // lookup throws, it falls back to a week after today.
            deliveryDate = deliverySchemesProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(currentDate, 1), customerID, -1L, 1, true);
        } catch (ServerArchipelException ex) {
            deliveryDate = ABSUtil.getDatePlusDays(currentDate, 7);
        }
        Time packDeadlineDate = Time.valueOf(LocalTime.now());
        boolean isCalledFromDeliveryVarForm = false;
        String dialogCode = "InScan";
        int ssRestrictGeneratePN = -1;
        int generatePackingNotesForRouteInProgres = 0;
        String minPackingDepartmentCode = "";
        // The department-code range runs from the empty string to this upper bound so that every
        // packing department is included.
        String maxPackingDepartmentCode = "ZZZZZZZZZZ";

        ArrayList<PackingNote> packingNotes = generatePackingNotes(
                pl,
                session.getCurrentBusinessUnit().getID(),
                distributionPoints,
                deliveryDate,
                productionDate,
                packDeadlineDate,
                isCalledFromDeliveryVarForm,
                dialogCode,
                false,
                3,
                "",
                ssRestrictGeneratePN,
                generatePackingNotesForRouteInProgres,
                null,
                null,
                minPackingDepartmentCode,
                maxPackingDepartmentCode,
                false,
                false
        );
        // Only the first generated packing note gets the number of containers; any further notes
        // are not updated.
        if (packingNotes != null && !packingNotes.isEmpty()) {
            PackingNote packingNote = packingNotes.get(0);
            this.pdPackingNote.updateColumn("PACKINGNOTE", "NUMBEROFCOLLI", packingNote.getID(), Long.valueOf(noOfContainers));
        }
    }

}
