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

@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {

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

    /**
     * Indicates if bag tags module is present.
     */
    private boolean hasBagTags;

    /**
     * Indicates if extra bags module is present.
     */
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
     * Indicates if standard delivery lines have a temporary stop.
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
}
