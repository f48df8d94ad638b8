package obvatia.bl.billing;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import javax.annotation.PostConstruct;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Invoice generator whose behaviour is fixed by system settings, plant modules and the database
 * code. All of them are read once, in initialize, so a change made after construction is not seen
 * by an existing instance.
 */
public class AbstractInvoiceGenerator_OldMechanism implements MethodObject {

    protected ABSResourceBundle res;

    /**
     * Captured when the instance is built, before initialize runs. The instance must therefore be
     * created on a thread that already has the wanted current session, because every plant lookup
     * below goes through it.
     */
    protected Session session = AppServer.getCurrentSession(); // NO_UCD

    protected int DEBUG_LEVEL = 0; // NO_UCD

    protected String taxDefinition; // NO_UCD
    protected boolean zeroLines; // NO_UCD

    protected boolean deliveryDaysUS; // NO_UCD
    protected int creditSqueezeType; // NO_UCD
    protected int fillARTransactionDateSysSetting; // NO_UCD

    protected boolean noRentOnDeliveryStop = false; // NO_UCD
    protected boolean useLegalNameBillTo = true; // NO_UCD
    protected boolean useLegalNameDelTo = true; // NO_UCD
    protected boolean onlyMinAmountInvoice = false; // NO_UCD

    protected boolean deleteZeroLines; // NO_UCD
    protected boolean useTurnoverGroup; // NO_UCD

    protected boolean creditSqueezeToAR = false; // NO_UCD

    protected boolean recOnSiteInventory; // NO_UCD

    protected boolean sqOnWearerLevel = false; // NO_UCD

    protected int roundTotalAmntInvoice = 0; // Indicates if and how the
    // total amount of the
    // invoice must be rounded NO_UCD

    protected boolean setPricePerChange = false; // NO_UCD

    protected int weightDecimals = 1; // NO_UCD

    protected int weeksWarnLossCharge = 0; // NO_UCD

    protected int warnLossPeriod = 0; // NO_UCD

    protected boolean bFinalizeZeroAmount = false; // NO_UCD
    protected boolean exportProteus; // NO_UCD

    protected boolean hasUnderUse; // NO_UCD
    protected boolean hasModuleWashChangesPerWeek; // NO_UCD
    boolean hasModuleCorrectionsInvoicesInAdvance;
    protected boolean hasVariableServices;

    protected StatusQuoScheduledProcess sqProcess = null; // NO_UCD

    protected int acceptGiroFormat; // NO_UCD

    protected InvoiceFinalization invoiceFinalization; // NO_UCD

    protected boolean invoiceCollapseModels; // NO_UCD

    protected int invoiceInsuranceMethod; // NO_UCD

    protected boolean forCompanySTE; // NO_UCD NOSONAR
    protected boolean isCustomerBNL; // NO_UCD
    protected boolean forCompanyWMU;
    protected boolean forCompanyARW;
    protected boolean forCompanyLLG;
    protected boolean forCompanySGS;
    protected boolean forCompanySMG;

    protected int invoicePriceDeterminationMethod; // NO_UCD

    protected boolean ssCogEnabled = false; // NO_UCD
    protected boolean ssChargeWashChangesWeek = false; // NO_UCD

    protected boolean checkInvoicedBU; // NO_UCD

    protected boolean isNETPRICEONINVOICE; // NO_UCD

    protected boolean hasBDE; // NO_UCD

    protected boolean hasModuleMasterAccountManagement; // NO_UCD

    protected int underUseMethod; // NO_UCD

    protected boolean hasInvoiceSubscriptions; // NO_UCD

    protected boolean hasRENTBASEDONMAX; // NO_UCD

    protected boolean isInvoiceFuturePrice; // NO_UCD

    protected int invoiceInactiveCustomer; // NO_UCD

    protected Logger logger = Logger.getLogger(getClass());

    private boolean fillCluster = false;
    private boolean recordPassiveTruckStock;
    private long soldFromTruckStockID;
    private long soldFromStockID;

    protected boolean hasImageCare = false;
    protected int clusterSelection;
    /**
     * Static, so it is shared by all instances. Every initialize overwrites it with the plant of
     * the session that built the latest instance.
     */
    protected static int settingLogDestination;
    protected boolean specialChargeDelPerPieceRent;
    protected boolean hasLoadOptimizer = false;

    protected int inAdvancePriceDate;
    protected int clientInvoicedBasedOn;

    protected boolean hasSERVICECOSTS = false; // NO_UCD

    protected boolean hasWeekStatistics; // NO_UCD

    protected boolean hasModuleCUSTOMERAUDITREPORTS;
    protected boolean hasModuleDIRECTINVOICEALLSERVICES;
    protected boolean hasModulePWBBASIS;

    protected boolean hasModuleFAKT; // NO_UCD

    private boolean hasExportInvoicesSMG;
    protected boolean hasCappedClientInvoices;
    protected boolean hasResidentialFlatRate;
    protected int settingEmblemsOnSalesNote;
    protected boolean hasTrade;
    protected boolean settlementActive;
    protected boolean hasPWBBasis;
    protected boolean hasPWBRent;
    protected boolean hasBM2Excess;
    protected boolean hasRELATEDLOANBILLING;
    protected boolean hasHeavySoil;

    protected boolean hasTextileControlling; // NO_UCD

    protected boolean hasBUDGETMGMTINVOICING;
    protected boolean databasecodeURM;
    protected int ssSpcChargePerDelNot;
    protected boolean hasRouteAssistant;
    protected boolean hasContractPO;
    protected boolean minimumInvoiceAmtPDA;
    protected int bm2TemporaryStopRentSetting;
    protected boolean isRouteObligated;
    protected int invoiceInactiveCPLProducts;
    protected int lossForPoolMethod;
    protected int bm3RentBasedOnRQA;
    protected boolean hasEasyCare = false;
    protected boolean hasCustomerInsurancePriceProduct;
    protected boolean hasFreeCleanChange;
    protected boolean hasResidualValueHistory;
    protected boolean hasMinResidualValueAmount;
    protected boolean settingStoreTestInvoiceJob;
    protected boolean hasInvoiceCurrency;
    protected int exchangeRateDetermination;
    protected int exchangeRateDateDetermination;
    protected boolean hasBudgetProtection;

    protected boolean hasCustomGarmentCharge; // NO_UCD

    protected int coefficientCalculationSS = 0; // NO_UCD

    @PostConstruct
    private void initialize() throws ServerArchipelException {
        // Loaded first because the error handling for CHECKINVOICEBUSINESSUNIT further down builds
        // its message from this bundle.
        res = ABSResourceBundle.getBundle("InvoiceGenerator_Res", ABSUtil.getLocale(session.getCurrentLanguage()
            .getCode()));

        DEBUG_LEVEL = getIntSystemSetting("DEBUG_LEVEL");

        // get system settings

        /* read TAXDEFINITION */
        taxDefinition = getStringSystemSetting("TAXDEFINITION");

        /* ZEROAMOUNTINVOICELINES */
        zeroLines = (getIntSystemSetting("ZEROAMOUNTINVOICELINES") != 3);

        bFinalizeZeroAmount = getBooleanSystemSetting("FINALIZEZEROAMTINVOICES");
        /* read DELIVERYDAYS_US */
        deliveryDaysUS = getBooleanSystemSetting("DELIVERYDAYS_US");

        /* SQONWEARERLEVEL */
        sqOnWearerLevel = getBooleanSystemSetting("SQONWEARERLEVEL");

        /* USELEGALNAMEBILLTO */
        useLegalNameBillTo = getBooleanSystemSetting("USELEGALNAMEBILLTO");

        /* USELEGALNAMEDELTO */
        useLegalNameDelTo = getBooleanSystemSetting("USELEGALNAMEDELTO");

        /* CREDITSQUEEZETYPE */
        creditSqueezeType = getIntSystemSetting("CREDITSQUEEZETYPE");

        /* FILLARTRANSACTIONDATE */
        fillARTransactionDateSysSetting = getIntSystemSetting("FILLARTRANSACTIONDATE");

        /* CREDITSQUEEZETOAR */
        creditSqueezeToAR = getBooleanSystemSetting("CREDITSQUEEZETOAR");

        /* NORENTONDELIEVERYSTOP */
        noRentOnDeliveryStop = getBooleanSystemSetting("NORENTONDELIEVERYSTOP");

        /* ONLYMINAMOUNTINVOICE */
        onlyMinAmountInvoice = getBooleanSystemSetting("ONLYMINAMOUNTINVOICE");
        /* RECORDONSITEINVENTORY */
        recOnSiteInventory = getBooleanSystemSetting("RECORDONSITEINVENTORY");
        // The same setting as zeroLines, read a second time. Only the value 2 sets this flag.
        deleteZeroLines = (getIntSystemSetting("ZEROAMOUNTINVOICELINES") == 2);

        useTurnoverGroup = getBooleanSystemSetting("USETURNOVERGROUP");
        roundTotalAmntInvoice = getIntSystemSetting("ROUNDTOTALINVOICEAMNT");
        setPricePerChange = getBooleanSystemSetting("SETPRICEPERCHANGE");
        weightDecimals = getIntSystemSetting("WEIGHTDECIMALSMANUALINPUT");
        invoiceCollapseModels = getBooleanSystemSetting("INVCOLLAPSEMODELS");
        invoiceInsuranceMethod = getIntSystemSetting("INVOICEINSURANCEMETHOD");
        isInvoiceFuturePrice = getBooleanSystemSetting("INVOICEFUTUREPRICE");
        invoiceInactiveCustomer = getIntSystemSetting("INVOICEINACTIVECUSTOMER");
        inAdvancePriceDate = getIntSystemSetting("INADVANCEPRICEDATE");
        clientInvoicedBasedOn = getIntSystemSetting("CLIENTINVOICEDBASEDON");
        settingEmblemsOnSalesNote = getIntSystemSetting("EMBLEMSONSALESNOTE");
        bm3RentBasedOnRQA = getIntSystemSetting("BM3RENTBASEDONRQA");

        // an unset insurance method falls back to method 1
        if (invoiceInsuranceMethod == 0) {
            invoiceInsuranceMethod = 1;
        }

        weeksWarnLossCharge = getIntSystemSetting("WEEKSWARNLOSSCHARGE");
        warnLossPeriod = getIntSystemSetting("WARNLOSSPERIOD");

        invoicePriceDeterminationMethod = getIntSystemSetting("INVPRICEDETERMMETHOD");
        underUseMethod = getIntSystemSetting("UNDERUSEMETHOD");

        invoiceInactiveCPLProducts = getIntSystemSetting("INVOICEINACTIVECPLPRODUCT");

        lossForPoolMethod = getIntSystemSetting("LOSSFORPOOLMETHOD");

        coefficientCalculationSS = getIntSystemSetting("COEFFICIENTCALCULATION");

        // When this setting cannot be read, the check is switched on rather than off. This is
        // unlike the module flags below, which fall back to false.
        try {
            checkInvoicedBU = AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "CHECKINVOICEBUSINESSUNIT");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"), res.getString("Error _getting") + " " +                                    // NOI18N
                    "CHECKINVOICEBUSINESSUNIT" + " " + res.getString("systemsetting_"), false, true); // NOI18N               
            checkInvoicedBU = true;// in case of error
        }

        isNETPRICEONINVOICE = getBooleanSystemSetting("NETPRICEONINVOICE");

        // Writes the static field, so the last instance initialized decides the log destination
        // for all instances.
        settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(session.getCurrentBusinessUnit().getPlant());

        // Each module lookup follows the same rule: any exception leaves the module treated as
        // absent.
        try {
            hasUnderUse = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "UNDERUSE") ? true : false);
        } catch (Exception ex) {
            hasUnderUse = false;
        }

        try {
            hasModuleWashChangesPerWeek = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "WASHCHANGESPERWEEK") ? true : false);
        } catch (Exception ex) {
            hasModuleWashChangesPerWeek = false;
        }

        try {
            hasModuleMasterAccountManagement = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "MASTERACCOUNTMANAGEMENT") ? true : false);
        } catch (Exception ex) {
            hasModuleMasterAccountManagement = false;
        }

        try {
            hasModuleCorrectionsInvoicesInAdvance = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "CORRECTIONSINVOICESINADVANCE") ? true : false);
        } catch (Exception ex) {
            hasModuleCorrectionsInvoicesInAdvance = false;
        }

        try {
            hasVariableServices = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "VARIABLESERVICES") ? true : false);
        } catch (Exception ex) {
            hasVariableServices = false;
        }

        try {
            exportProteus = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "EXPORTPROTEUS") ? true : false);
        } catch (Exception ex) {
            exportProteus = false;
        }

        sqProcess = Main.getBean(StatusQuoScheduledProcess.class);

        // Preset to 0 so that a failed read counts as "no accept giro format".
        acceptGiroFormat = 0;
        try {
            acceptGiroFormat = getIntSystemSetting("ACCEPTGIROFORMAT");
        } catch (Exception e) {
            acceptGiroFormat = 0;
        }
        // The InvoiceFinalization bean is fetched only for a non-zero format. When the format is
        // 0, invoiceFinalization stays null, so any use of it must sit behind the same check.
        if (acceptGiroFormat != 0) {
            invoiceFinalization = Main.getBean(InvoiceFinalization.class);
        }

        // Each database-code flag is true only when the code exactly matches the literal
        // (case-sensitive). A null code or a lookup exception leaves the flag false. The code is
        // fetched again for every flag.
        forCompanySTE = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("STE")) {
                forCompanySTE = true;
            }
        } catch (Exception e) {
            forCompanySTE = false;
        }

        isCustomerBNL = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("BNL")) {
                isCustomerBNL = true;
            }
        } catch (Exception e) {
            isCustomerBNL = false;
        }

        forCompanyWMU = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("WMU")) {
                forCompanyWMU = true;
            }
        } catch (Exception e) {
            forCompanyWMU = false;
        }

        forCompanyARW = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("ARW")) {
                forCompanyARW = true;
            }
        } catch (Exception e) {
            forCompanyARW = false;
        }

        forCompanyLLG = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("LLG")) {
                forCompanyLLG = true;
            }
        } catch (Exception e) {
            forCompanyLLG = false;
        }

        forCompanySGS = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("SGS")) {
                forCompanySGS = true;
            }
        } catch (Exception e) {
            forCompanySGS = false;
        }

        forCompanySMG = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("SMG")) {
                forCompanySMG = true;
            }
        } catch (Exception e) {
            forCompanySMG = false;
        }

        Plant plant = session.getCurrentBusinessUnit().getPlant();
        try {
            // Both conditions must hold: the boolean setting and CHANGESWEEKRELATEDTOMAX equal to
            // 2. If either read throws, the error is only logged and the field keeps its initial
            // false.
            ssCogEnabled = (AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCOGCHG/WEEK")
                && AppServer.getInstance().getIntSettingValue(plant, "CHANGESWEEKRELATEDTOMAX") == 2);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
        }

        try {
            // On failure, only a log entry is written and the field stays false.
            ssChargeWashChangesWeek = AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCHG/WEEK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
        }

        try {
            hasBDE = (AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "BDE") ? true : false);
        } catch (Exception ex) {
            hasBDE = false;
        }

        try {
            hasInvoiceSubscriptions = AppServer.getInstance().hasInvoiceSubscriptions(session.getCurrentBusinessUnit().getPlant().getCode());
        } catch (Exception ex) {
            hasInvoiceSubscriptions = false;
        }

        try {
            hasRENTBASEDONMAX = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "RENTBASEDONMAX");
        } catch (Exception ex) {
            hasRENTBASEDONMAX = false;
        }

        try {
            // A failed read is logged and the value falls back to false.
            fillCluster = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "FILLCLUSTER");
        } catch (Exception eFillCluster) {
            fillCluster = false;
            ExceptionHandlerServer.handleWithLogOnly(eFillCluster, "Error finding SystemSetting fillCluster");
        }

        // Preset because the catch below only reports the error. Without the preset, a failed read
        // would leave whatever value the field already had.
        recordPassiveTruckStock = false;
        try {
            recordPassiveTruckStock = AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(),
                "RECORDPASSIVETRUCKSTOCK");

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        // Fixed values assigned here, not read from any setting.
        soldFromTruckStockID = 450L;
        soldFromStockID = 50L;
        try {
            hasImageCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "IMAGECARE");
        } catch (Exception e) {
            hasImageCare = false;
            ExceptionHandlerServer.handle(e);
        }

        try {
            hasEasyCare = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
        } catch (Exception e) {
            hasEasyCare = false;
            ExceptionHandlerServer.handle(e);
        }
        try {
            hasCustomerInsurancePriceProduct = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "CUSTOMERINSURANCEPRICEPRODUCT");
        } catch (Exception e) {
            hasCustomerInsurancePriceProduct = false;
            ExceptionHandlerServer.handle(e);
        }
        try {
            // A failed read falls back to 0, which is the same as the setting being unset.
            clusterSelection = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CLUSTERSELECTION");
        } catch (Exception e) {
            clusterSelection = 0;
            ExceptionHandlerServer.handle(e);
        }
        try {
            specialChargeDelPerPieceRent = AppServer.getInstance()
                    .getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SPECIALCHARGEDELPIECERENT");
        } catch (Exception e) {
            specialChargeDelPerPieceRent = false;
            ExceptionHandlerServer.handle(e);
        }
        try {
            hasLoadOptimizer = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "LOADOPTIMIZER");
        } catch (Exception e) {
            hasLoadOptimizer = false;
            ExceptionHandlerServer.handle(e);
        }

        try {
            hasSERVICECOSTS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "SERVICECOSTS");
        } catch (Exception ex) {
            hasSERVICECOSTS = false;
        }

        try {
            hasWeekStatistics = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "WEEKSTATISTICS");
        } catch (Exception ex) {
            hasWeekStatistics = false;
        }

        try {
            hasModuleCUSTOMERAUDITREPORTS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "CUSTOMERAUDITREPORTS");
        } catch (Exception e) {
            hasModuleCUSTOMERAUDITREPORTS = false;
        }

        try {
            hasModuleFAKT = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "FAKT");
        } catch (Exception e) {
            hasModuleFAKT = false;
        }

        try {
            hasModuleDIRECTINVOICEALLSERVICES = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "DIRECTINVOICEALLSERVICES");
        } catch (Exception e) {
            hasModuleDIRECTINVOICEALLSERVICES = false;
        }

        try {
            hasModulePWBBASIS = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        } catch (Exception e) {
            hasModulePWBBASIS = false;
        }
        hasExportInvoicesSMG = false;
        try {
            hasExportInvoicesSMG = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "EXPORTINVOICESSMG");
        } catch (Exception ex) {
            hasExportInvoicesSMG = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check EXPORTINVOICESSMG module!");
        }

        try {
            hasCappedClientInvoices = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "CAPPEDCLIENTINVOICES");
        } catch (Exception e) {
            hasCappedClientInvoices = false;
        }
        /*  CLIENTCEILINGAMOUNT */
        try {
            // Although the field is called hasResidentialFlatRate, it is driven by the
            // CLIENTCEILINGAMOUNT module.
            hasResidentialFlatRate = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "CLIENTCEILINGAMOUNT");
        } catch (Exception e) {
            hasResidentialFlatRate = false;
        }
        settlementActive = getBooleanSystemSetting("SETTLEMENTACTIVE");

        try {
            hasTrade = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "TRADE");
        } catch (Exception ex) {
            hasTrade = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check TRADE module!");
        }
        try {
            hasTextileControlling = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "TEXTILECONTROLLING");
        } catch (Exception ex) {
            hasTextileControlling = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check TEXTILECONTROLLING module!");
        }
        try {
            hasBUDGETMGMTINVOICING = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "BUDGETMGMTINVOICING");
        } catch (Exception ex) {
            hasBUDGETMGMTINVOICING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check BUDGETMGMTINVOICING module!");
        }
        // Must come after both lookups. With BUDGETMGMTINVOICING present, textile controlling
        // counts as active even when its own module is missing.
        hasTextileControlling = hasTextileControlling || hasBUDGETMGMTINVOICING;

        try {
            hasPWBBasis = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "PWBBASIS");
        } catch (Exception ex) {
            hasPWBBasis = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBBasis module!");
        }
        try {
            hasPWBRent = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "PWBRENT");
        } catch (Exception ex) {
            hasPWBRent = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBRent module!");
        }
        try {
            hasBM2Excess = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "BM2EXCESS");
        } catch (Exception ex) {
            hasBM2Excess = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBBasis module!");
        }
        try {
            hasRELATEDLOANBILLING = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "RELATEDLOANBILLING");
        } catch (Exception ex) {
            hasRELATEDLOANBILLING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBBasis module!");
        }
        try {
            hasHeavySoil = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "HEAVYSOIL");
        } catch (Exception ex) {
            hasHeavySoil = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check hasPWBBasis module!");
        }
        try {
            // Comparing from the literal side keeps a null database code from throwing; null
            // simply gives false.
            databasecodeURM = "URM".equals(AppServer.getInstance().getDatabaseCode());
        } catch (Exception ex) {
            databasecodeURM = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "Fail to check database code!");
        }
        try {
            ssSpcChargePerDelNot = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "SPECCHARGEPRINTEDNOTE");
        } catch (Exception e) {
            ssSpcChargePerDelNot = 0;
            ExceptionHandlerServer.handle(e);
        }

        hasRouteAssistant = false;
        try {
            // Unlike the other module checks, this call gets no plant code. It is true if either
            // of the two modules is present.
            hasRouteAssistant = AppServer.getInstance().hasOneOfModules("ROUTEASSISTANT",
                "ROUTEASSISTANTANDROID");
        } catch (Exception e) {
            hasRouteAssistant = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        minimumInvoiceAmtPDA = false;
        try {
            // Only the value 2 enables this; every other value and any read failure give false.
            minimumInvoiceAmtPDA = (AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                "MINIMUMINVOICEAMTPDA") == 2);
        } catch (Exception e) {
            minimumInvoiceAmtPDA = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        bm2TemporaryStopRentSetting = 0;
        try {
            // Falls back to 0 when the setting cannot be read.
            bm2TemporaryStopRentSetting = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "BM2TEMPORARYSTOPRENT");
        } catch (Exception ex) {
            bm2TemporaryStopRentSetting = 0;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        hasContractPO = false;
        try {
            hasContractPO = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
        } catch (Exception e) {
            hasContractPO = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try {
            isRouteObligated = AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "ROUTEOBLIGATED");
        } catch (Exception ex) {
            isRouteObligated = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            hasFreeCleanChange = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "FREECLEANCHANGE");
        } catch (Exception ex) {
            hasFreeCleanChange = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        try {
            hasResidualValueHistory = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "RESIDUALVALUEHISTORY");
        } catch (Exception ex) {
            hasResidualValueHistory = false;
        }
        try {
            hasMinResidualValueAmount = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "MINRESIDUALVALUEAMOUNT");
        } catch (Exception ex) {
            hasMinResidualValueAmount = false;
        }
        try {
            settingStoreTestInvoiceJob = AppServer.getInstance().getBooleanSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "STORETESTINVINVOICEJOB");
        } catch (Exception ex) {
            settingStoreTestInvoiceJob = false;
        }

        // get invoice currency settings
        try {
            // The three reads share one try block. If the module check throws, neither
            // exchange-rate setting is read and both keep their default 0. If a later read throws,
            // the values read before it are kept.
            hasInvoiceCurrency = AppServer.getInstance().hasModule(session.getCurrentBusinessUnit().getPlant().getCode(),
                "INVOICECURRENCY");

            exchangeRateDetermination = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(), "EXCHANGERATEDETERMINATION");

            exchangeRateDateDetermination = AppServer.getInstance().getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(),
                "EXCHRATEDATEDETERMINATION");

        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }

        // budget protection
        try {
            hasBudgetProtection = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
        } catch (Exception ex) {
            hasBudgetProtection = false;
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // custom garment charge
        try {
            hasCustomGarmentCharge = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMGARMENTCHARGE");
        } catch (Exception ex) {
            hasCustomGarmentCharge = false;
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }
        // Applied last, this sets the class logger to INFO regardless of the external logging
        // configuration, so DEBUG_LEVEL does not change the logger level.
        logger.setLevel(Level.INFO);
    }

}
