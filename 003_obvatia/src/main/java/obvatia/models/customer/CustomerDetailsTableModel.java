/*
 * Builds the column layout and visibility rules of a customer details table from plant-level
 * module flags and server settings read through ProxyAppServer. The constructor first reads every
 * flag in initModulesAndSetting. It then registers more than two hundred columns in initColumns,
 * some of whose headers and value classes depend on those flags. Last, it hands a snapshot of the
 * flags to a CustomerDetailsTableRowHelper. isColumnSuposeToShow combines the flags with the
 * calledFrom mode to answer, per column index, whether a column should show, and row conversion is
 * delegated to the helper. The nested classes supply the parallel code and text arrays used as
 * value classes of option-typed columns.
 */
package obvatia.models.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerDetailsTableRowHelper;
import obvatia.forms.AccessControllerCustomer;
import obvatia.forms.customer.MasterAccountField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.ITableRowHelper;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class CustomerDetailsTableModel extends ABSDefaultTableModel {


    /**
     * Bundle that initColumns uses for every column header; each model instance loads its own
     * reference at field initialization.
     */
    ABSResourceBundle res	= ABSResourceBundle.getBundle("Customer_Res");
    /**
     * Integer BILLINGTAB setting. isColumnSuposeToShow tests it as greater than 0, equal to 1 or
     * equal to 2, and it stays 0 when reading the setting fails.
     */
    protected int		settingBillingTab;
    protected boolean isMAL             = false;
    protected boolean hasInvoicePerActivity = false;
    /**
     * Evaluated during field initialization, before the constructor body runs, and evaluated again
     * the same way in initModulesAndSetting. Together with isTaxDefinitionUS it picks the header
     * key of COLUMN_74.
     */
    protected boolean isInCanada          = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getCode().equalsIgnoreCase("CA");
    protected String taxdefinition = "";
    /**
     * The initializer only sees the initial taxdefinition value. The comparison against the
     * TAXDEFINITION setting happens in initModulesAndSetting, which must run before initColumns
     * reads this flag.
     */
    protected boolean isTaxDefinitionUS		= taxdefinition.equalsIgnoreCase("US");
    protected boolean hasImageCare		    = false;
    protected boolean hasZipSalesEmpl       = false;
    protected boolean hasExportDelNoteInfo  = false;
    protected boolean hasPrintTransportLabelsInAdv = false;
    /**
     * Read from the server at field initialization with no exception handling, so a failing call
     * here aborts construction. initModulesAndSetting reads the same setting again.
     */
    protected boolean hasMinInvoiceAmntToBeReached = ProxyAppServer.getInstance().getBooleanSettingValue("MININVOICEAMNTTOBEREACHED");
    protected boolean		useCRMCustomerNumber = false;
    /**
     * Raw SHOWCRMCUSTOMERNO value. Only 1 and 2 count toward useCRMCustomerNumber; any other value
     * leaves it false.
     */
    protected int			showCRMCustomerNumber;
    /**
     * Assigned only inside the CRM block of initModulesAndSetting, and only when the setting read
     * before it succeeds.
     */
    protected boolean		hasSalesForce;
    protected boolean useMAG	          = false;


    /**
     * Used alone for index 111 in mode 0, and together with useKntCompleteness for index 135 and
     * for the helper argument.
     */
    protected boolean useModuleKnt           = false;
    protected boolean useMisInterface = false;

    protected boolean useDepositStock        = false;
    protected boolean useRentOnStock = false;
    protected boolean useRouteAssistant = false;
    protected boolean useSortingSystemDVT = false;
    protected boolean useBatchJob			= false;

    /**
     * Either this flag or useRouteAssistant is enough to show index 118 in mode 0.
     */
    protected boolean				hasRouteAssistantEU = false;
    protected boolean              useMicross           = false;
    protected boolean              usePointOfSale   = false;
    protected boolean				useLoadOptimizer = false;
    protected boolean				useKntCompleteness = false;
    protected boolean				useExtendedCodeUniqueCog = false;
    protected boolean				useWearerGarmentsBudget = false;
    protected boolean useModuleEdiFaktLgr = false;
    protected boolean               hasBDE               = false;
    protected boolean fromDashBoard = false;

    protected boolean hasInternalCalc = false;
    protected boolean        hasEDIFaktUS = false;
    protected boolean hasIntertrade = false;
    protected boolean		hasContractPOSubcontractor = false;

    protected boolean               hasTRADE             = false;
    protected boolean               hasBKLINTERNET       = false;
    protected boolean               hasWearerWeb       = false;
    protected boolean hasCUSTOMERBONUS = false;
    protected boolean hasBKLINTERMAINORDERS = false;
    /**
     * Holds -1 only until initModulesAndSetting runs, which resets it to 0 and then loads
     * ACTIVATEMAINORDER. The main order indices need it to equal exactly 1.
     */
    protected int ssACTIVATEMAINORDER = -1;
    protected boolean    isAMM   = false;
    /**
     * Stays -1 when the ALLOWCUSTLOCKERSHARING lookup fails. Indices 169 and 170 show in mode 0
     * only when it equals 1.
     */
    protected int  		ssALLOWCUSTLOCKERSHARING = -1;
    protected boolean hasRentBasedOnReturnWeeks = false;
    protected boolean ssSETTLEMENTACTIVE = false;


    /**
     * Part of the three-way OR that decides index 195 in mode 0, alongside hasBDE and isAMM.
     */
    protected boolean				hasBusinessIntelligence = false;
    /**
     * Selects the visibility rules. 0 uses the flag-driven chain, and 1 and 2 use fixed index
     * lists. Any other value shows every index except 216 while settlement is active. It keeps -1
     * until the last step of the constructor.
     */
    protected byte calledFrom = -1;
    protected boolean hasORS = false;
    protected boolean				hasEasyCare = false;
    protected boolean				hasShipmentCheckScan = false;
    /**
     * These three have no initializer, so they start false by language default until
     * initModulesAndSetting assigns them.
     */
    protected boolean 				hasWebPlannedData;
    protected boolean 				hasWS_FullPaymentOnDelivery;
    protected boolean 				hasCustomGarmentCharge;
    protected boolean               hasBudgetProtection             = false;

    private  AccessControllerCustomer accessControllerCustomer;

    /**
     * Created once by the constructor from the flag values current at that moment. mapObjectToRow,
     * updateObject and getRowHelper all go through it.
     */
    CustomerDetailsTableRowHelper tableRowHelper;

    /**
     * Passes the flags positionally, so the argument order must match the helper constructor
     * exactly. Several slots receive derived values: useModuleKnt && useKntCompleteness,
     * hasRentBasedOnReturnWeeks && !ssSETTLEMENTACTIVE, and hasEDIFaktUS || hasIntertrade.
     * useModuleKnt appears twice. Booleans and ints are copied at call time, so later changes to
     * these fields do not reach the helper. Being protected, it can be overridden by a subclass to
     * supply another helper.
     */
    protected CustomerDetailsTableRowHelper createTableRowHelper() {
        return new CustomerDetailsTableRowHelper( ProxyAppServer.getInstance(),settingBillingTab,useModuleKnt,useModuleEdiFaktLgr, useMisInterface,useRouteAssistant,  hasRouteAssistantEU, useDepositStock,useSortingSystemDVT,useMicross,usePointOfSale,useLoadOptimizer,useBatchJob,(useModuleKnt && useKntCompleteness), useExtendedCodeUniqueCog,useWearerGarmentsBudget,useMAG,isMAL,hasMinInvoiceAmntToBeReached,hasInvoicePerActivity,hasImageCare,hasZipSalesEmpl,hasExportDelNoteInfo,hasPrintTransportLabelsInAdv,useCRMCustomerNumber,useRentOnStock, useModuleKnt, hasBDE,hasInternalCalc,hasTRADE,hasBKLINTERNET,hasWearerWeb,hasCUSTOMERBONUS,hasBKLINTERMAINORDERS,ssACTIVATEMAINORDER, isAMM,ssALLOWCUSTLOCKERSHARING,hasRentBasedOnReturnWeeks && !ssSETTLEMENTACTIVE,hasBusinessIntelligence,hasORS,(hasEDIFaktUS || hasIntertrade),hasShipmentCheckScan,hasWebPlannedData,hasContractPOSubcontractor,hasWS_FullPaymentOnDelivery,hasCustomGarmentCharge,hasBudgetProtection);
    }
    /**
     * Order matters. Flags are loaded first because initColumns picks headers and value classes
     * from them, and the helper is built last so it captures the loaded values.
     */
    public CustomerDetailsTableModel(byte calledFrom) {
        initModulesAndSetting();
        initColumns();
        tableRowHelper = createTableRowHelper();
        // calledFrom is assigned only after the columns and helper exist, so code run during the
        // earlier steps sees the default -1.
        this.calledFrom = calledFrom;
    }

    /**
     * Each block follows the same pattern: reset the flag to its default, query the server for the
     * current plant's code, and on any exception report it and keep the default. Most failures go
     * through ExceptionHandler.handle, and a few use handleWithLogOnly. The method is public and
     * may be called again, but the helper built by the constructor keeps its old copy of the
     * values.
     */
    public void initModulesAndSetting() {
        isMAL = false;
        try {
            // Compares the database code with the MAL customer code, ignoring case. A failure
            // leaves isMAL false, which hides indices 25 and 26 in mode 0.
            isMAL            = CustomerCode.MAL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode() );
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        hasInvoicePerActivity = false;
        try {
            // A lookup failure here is only logged, not reported through handle, and the flag
            // stays false.
            hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "INVOICEPERACTIVITY");
        }  catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
        }

        // Not guarded by try, so an exception from the business unit chain propagates out of this
        // method and out of the constructor.
        isInCanada = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getCode().equalsIgnoreCase("CA");

		taxdefinition = "";
		try {
			// The comparison below sits outside the try block, so it still runs after a failed
			// lookup, against the value reset just above.
			taxdefinition = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		// Combined with isInCanada in initColumns to choose lblProvince_Text over lblStates. For
		// example, a plant with country code ca and TAXDEFINITION us gets the province header,
		// because both comparisons ignore case.
		isTaxDefinitionUS = taxdefinition.equalsIgnoreCase("US");
		hasImageCare = false;
		try {
			// IMAGECARE works in reverse of most modules: its presence hides index 99 in mode 0.
			hasImageCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
        hasZipSalesEmpl = false;
        try {
            // Controls the four indices 147 to 150 in mode 0 as a group.
            hasZipSalesEmpl = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "ZIPSALESEMPLOYEE");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        hasExportDelNoteInfo = false;
        try {
            hasExportDelNoteInfo = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "EXPORTDELNOTEINFO");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        hasPrintTransportLabelsInAdv = false;
        try {
            hasPrintTransportLabelsInAdv = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "PRINTTRANSPORTLABELSINADV");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        // Unlike the other lookups, this one has no try block, so an exception from
        // getBooleanSettingValue propagates to the caller.
        hasMinInvoiceAmntToBeReached = ProxyAppServer.getInstance().getBooleanSettingValue("MININVOICEAMNTTOBEREACHED");


		useCRMCustomerNumber = false;
		try {
			// Both values are read before they are combined. The CRM column shows only when the
			// SALESFORCE module exists and SHOWCRMCUSTOMERNO is 1 or 2. For example, setting 2
			// with the module yields true, and setting 0 or 3 yields false. If the setting read
			// throws, hasSalesForce is not assigned on this call.
			showCRMCustomerNumber = ProxyAppServer.getInstance().getIntegerSettingValue("SHOWCRMCUSTOMERNO");
			hasSalesForce             = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SALESFORCE");
			useCRMCustomerNumber = hasSalesForce && (showCRMCustomerNumber == 1 || showCRMCustomerNumber == 2);
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

        useMAG = false;
        try {
            useMAG            = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "MAG");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }


		// Defaults to 0, which hides every billing-tab range in mode 0.
		settingBillingTab = 0;
		try {
			settingBillingTab = ProxyAppServer.getInstance().getIntegerSettingValue("BILLINGTAB");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		useModuleKnt = false;
		try {
            useModuleKnt = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        useMisInterface = false;
        try {
            useMisInterface = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MISINTERFACE");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

		useDepositStock = false;
		try {
			// Besides visibility, this flag and useRentOnStock choose the header key of
			// COLUMN_117, with rent on stock taking precedence.
			useDepositStock      = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "DEPOSITSTOCK");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

        useRentOnStock = false;
        try {
            useRentOnStock      = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "RENTONSTOCK");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        useRouteAssistant = false;
        try {
            // Either the ROUTEASSISTANT or the ROUTEASSISTANTANDROID module enables the flag. The
            // second lookup runs only when the first returns false.
            useRouteAssistant       = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "ROUTEASSISTANT")  || ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "ROUTEASSISTANTANDROID");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        useSortingSystemDVT = false;
        try {
        	// Case-sensitive comparison against DVT. If the module value is null, equals throws a
        	// NullPointerException, which the catch handles, leaving the flag false.
        	useSortingSystemDVT       = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "SORTINGSYSTEM").equals("DVT");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

		useBatchJob = false;
		try {
			useBatchJob             = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHJOB");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		hasRouteAssistantEU = false;
		try {
			hasRouteAssistantEU = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
		} catch (Exception e) {
			// Like INVOICEPERACTIVITY, a failure here is only logged.
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
        useMicross = false;
        try {
            useMicross       = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "MICROSS");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        usePointOfSale = false;
        try {
            usePointOfSale       = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "POINTOFSALE");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        useLoadOptimizer = false;
        try {
            useLoadOptimizer       = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "LOADOPTIMIZER");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

		useKntCompleteness = false;
		try {
			// Only ever used combined with useModuleKnt, so on its own it changes nothing.
			useKntCompleteness       = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "KNTCOMPLETENESS");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		useExtendedCodeUniqueCog = false;
		try {
			useExtendedCodeUniqueCog       = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "EXTENDEDCODEUNIQUECOG");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		useWearerGarmentsBudget = false;
		try {
			useWearerGarmentsBudget       = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "WEARERGARMENTSBUDGET");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		useModuleEdiFaktLgr = false;
		try {
            useModuleEdiFaktLgr = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "EDIFAKTLGR");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        hasBDE = false;
        try {
            hasBDE            = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "BDE");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        // No reset precedes this try, so on failure hasInternalCalc keeps its prior value, which
        // is false on the first call from the constructor. The same holds for hasEDIFaktUS,
        // hasIntertrade and hasContractPOSubcontractor below.
        try {
            hasInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        hasTRADE = false;
        try {
            hasTRADE            = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "TRADE");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        try {
            hasEDIFaktUS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EDIFAKTUS");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        try {
			hasIntertrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTERTRADE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

        hasBKLINTERNET = false;
        try {
            // Used alone for index 165 and together with hasWearerWeb for indices 188 and 189 in
            // mode 0.
            hasBKLINTERNET            = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "BKLINTERNET");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
		try {
			hasContractPOSubcontractor = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPOSUBCONTRACTOR");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

        hasWearerWeb = false;
        try {
            hasWearerWeb            = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "WEARERWEB");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        hasCUSTOMERBONUS = false;
        try {
            hasCUSTOMERBONUS            = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "CUSTOMERBONUS");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        hasBKLINTERMAINORDERS = false;
        try {
            // The module key BKLINTERNETMAINORDERS differs from the field name. The main order
            // indices need this flag and ssACTIVATEMAINORDER equal to 1.
            hasBKLINTERMAINORDERS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "BKLINTERNETMAINORDERS");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

		// Reset to 0 here, not to the -1 of the field initializer, and a failed read is only
		// logged.
		ssACTIVATEMAINORDER=0;
		try {
			ssACTIVATEMAINORDER= ProxyAppServer.getInstance().getIntegerSettingValue("ACTIVATEMAINORDER");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
		}

        isAMM                       = false;
        try {
            // Case-sensitive equals here, unlike the MAL and NLI checks, which ignore case.
            isAMM                   = ProxyAppServer.getInstance().getDatabaseCode().equals("AMM");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Reset to -1 so a failed read leaves the locker indices hidden, since only the value 1
        // shows them.
        ssALLOWCUSTLOCKERSHARING		= -1;
        try {
            ssALLOWCUSTLOCKERSHARING        = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWCUSTLOCKERSHARING");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        hasRentBasedOnReturnWeeks = false;
        try {
            // This flag and ssSETTLEMENTACTIVE always combine as hasRentBasedOnReturnWeeks &&
            // !ssSETTLEMENTACTIVE, both for the helper and for indices 173 to 176.
            hasRentBasedOnReturnWeeks = (ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RENTBASEDONRETURNWEEKS"));
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        ssSETTLEMENTACTIVE = false;
        try {
            // Besides the return-weeks rule, an active settlement hides index 216 in every mode
            // except 1 and 2.
            ssSETTLEMENTACTIVE = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

		hasBusinessIntelligence = false;
		try {
			hasBusinessIntelligence          = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "BUSINESSINTELLIGENCE");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		hasORS = false;
		try {
            // ORS is the one flag consulted in all three modes, always for index 197.
            hasORS            = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "ORS");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }


		hasEasyCare = false;
		try {
			// EasyCare only changes the garment insurance header in initColumns;
			// isColumnSuposeToShow never reads it.
			hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		hasShipmentCheckScan = false;
		try {
            // Drives indices 208 and 209 in mode 0.
            hasShipmentCheckScan          = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "SHIPMENTCHECKSCAN");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
		hasWebPlannedData = false;
		try {
			hasWebPlannedData          = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "WEBPLANNEDDATA");
		}  catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		hasWS_FullPaymentOnDelivery = false;
		try{
			// The module key carries a WS_ prefix, as the field name does.
			hasWS_FullPaymentOnDelivery = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WS_FULLPAYMENTONDELIVERY");
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		hasCustomGarmentCharge = false;
		try{
			hasCustomGarmentCharge = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMGARMENTCHARGE");
		}catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		hasBudgetProtection = false;
		try
        {
            // Budget protection changes both the header and the value class of COLUMN_100, so it
            // must be known before initColumns runs.
            hasBudgetProtection     = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                "BUDGETPROTECTION");
        }  catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }

    /**
     * Registers columns in a fixed order. Each call passes the key, a header from the bundle, the
     * value class, a boolean and a string that is null for several columns. Option-typed columns
     * use nested classes of this file as their value class. A few headers and classes depend on
     * flags, so initModulesAndSetting must have run first.
     */
    public void initColumns()
    {
		//add Columns
		addColumn("COLUMN_0",   "ID",                                  Long.class,false,null);

		//Main Tab
		addColumn("COLUMN_1",   res.getString("lblCustomer_Number"),   Long.class,true, "customernumber");
		addColumn("COLUMN_2",   res.getString("lblLegal_name"),        String.class, true, "legalname");
		addColumn("COLUMN_3",   res.getString("lblSearch_name"),         String.class, true, "searchname");
		addColumn("COLUMN_4",   res.getString("lblName"),              String.class, true, "name");
		// Some last arguments are dotted paths such as deliveryaddress.zipcode, rather than single
		// names.
		addColumn("COLUMN_5",   res.getString("lblZipcode"),              String.class, true, "deliveryaddress.zipcode");
		addColumn("COLUMN_6",   res.getString("lblCity"),              String.class, true, "deliveryaddress.city");
		addColumn("COLUMN_7",   res.getString("lblStreet"),            String.class, true, "deliveryaddress.street");
		addColumn("COLUMN_8",   res.getString("lblStreet2"),           String.class, true, "deliveryaddress.street2");
		addColumn("COLUMN_9",   res.getString("lblState_Text1"),             String.class, true, "deliveryaddress.state");

		addColumn("COLUMN_10",   res.getString("lblPhone_no"),            String.class, true, "phoneno");
		addColumn("COLUMN_11",  res.getString("lblFaxno"),            String.class, true, "faxno");
		addColumn("COLUMN_12",   res.getString("lblEmail"),             String.class, true, "email");
		// Date here is java.sql.Date from the imports, not java.util.Date.
		addColumn("COLUMN_13",   res.getString("lblDate_Active"),         Date.class, true, "dateactive");
		addColumn("COLUMN_14",   res.getString("lblDate_Inactive"),         Date.class, true, "dateinactive");
		addColumn("COLUMN_15",   res.getString("lblSiccode"),            String.class, true, "siccode");
		addColumn("COLUMN_16",   res.getString("lblRemark"),            String.class, true, "remark");
		addColumn("COLUMN_17",   res.getString("lblOccupancy_from_Stock"),            Boolean.class, true, "occupancy_from_stock");
		addColumn("COLUMN_18",   res.getString("lblLegacy_Customer"), String.class, true, "legacycode");
		addColumn("COLUMN_19",   res.getString("lblDefault_Busines_Unit"), String.class, true, "defaultbu");
		addColumn("COLUMN_20",   res.getString("lblDebtor"),  Long.class, true, "debtor");
		// Uses the nested MasterAccountComboModel as the value class, so this column carries one
		// of its three codes.
		addColumn("COLUMN_21",   res.getString("lblUse_Masteraccount"), MasterAccountComboModel.class, true, "masteraccount");
		addColumn("COLUMN_22",   res.getString("lblPaymentTermsCode_Text"), String.class, true, "PaymentTermsCode");
		//Service
		addColumn("COLUMN_23",   res.getString("colServEmpNo"), Long.class, true, "servEmpNo");
		addColumn("COLUMN_24",   res.getString("colServEmpName"), String.class, true, "servEmpName");


		addColumn("COLUMN_25",   res.getString("lblCRMCustomerNumber"),     String.class,true, "CRMCUSTOMERNUMBER");
		addColumn("COLUMN_26",   res.getString("lblSoldToCustomer"),   String.class, true, "soldtocustomer");
		addColumn("COLUMN_27",   res.getString("lblBillToCustomer"),   String.class, true, "billtocustomer");
		addColumn("COLUMN_28",   res.getString("lblMinInvoiceAmountToBeReached_Text"),    Double.class,true, "MinInvoiceAmountToBeReached");
		addColumn("COLUMN_29",   res.getString("cbSplitInvoicesPerActivity_Text"),    Boolean.class,true, "SplitInvoicesPerActivity");
		
		addColumn("COLUMN_30",   res.getString("cbInternalCustomer_Text"), Boolean.class,true, "customertype");
		addColumn("COLUMN_31",   res.getString("lblDefaultStockroom_Code"), String.class,true, "stkcode");
		addColumn("COLUMN_32",   res.getString("lblDefaultStockroom_Name"), String.class,true, "stkname");
		addColumn("COLUMN_33",   res.getString("lblMasteraccount"),   Long.class,true, "masteraccountnumber");

		addColumn("COLUMN_34",   res.getString("lblMarket_Segment"),   String.class,true, "marketsegment");

		addColumn("COLUMN_35",   res.getString("lblSales_Area"),   String.class,true, "salesarea");
		addColumn("COLUMN_36",   res.getString("lblCurrency"),   String.class,true, "currency");

		addColumn("COLUMN_37",   res.getString("lblCountry"),   String.class,true, "country");
		addColumn("COLUMN_38",   res.getString("lblLanguage"),          String.class, true, "language");
		addColumn("COLUMN_39",   res.getString("lblCommunicationMethod"), String.class, true, "communicationmethod");

		//Options
		addColumn("COLUMN_40",   res.getString("lblSoil_Count"),  Boolean.class, true, "soilcount");
		addColumn("COLUMN_41",   res.getString("lblDeliverynote_Layout"), String.class, true, "deliverynote_layout");
		addColumn("COLUMN_42",   res.getString("lblConsignmentnote"),     String.class, true, "consignmentnote");

		addColumn("COLUMN_43",   res.getString("lblConsignmentNoteLevel"),     ConsignmentNoteLevelRBBtnGroup.class, true, "consignmentlevel");
		addColumn("COLUMN_44",   res.getString("lblInternet_Ordering"),     Boolean.class, true, "internet_ordering");
		addColumn("COLUMN_45",   res.getString("lblImport_occupancy_HHT"),     Boolean.class, true, "import_occupancy");

		addColumn("COLUMN_46",   res.getString("lblReturn_linen"),     ReturnLinenRBBtnGroup.class, true, "returnlinen");
		addColumn("COLUMN_47",   res.getString("lblReturn_garments"),     ReturnLinenRBBtnGroup.class, true, "returngarments");
		addColumn("COLUMN_48",   res.getString("lblCode_garments"),   Boolean.class, true, "codegarmentsuniquely");
		addColumn("COLUMN_49",   res.getString("lblLocker_management"),   Boolean.class, true, "lockermanagement");
		addColumn("COLUMN_50",   res.getString("lblUses_garment"),   Boolean.class, true, "usesgarmentdispenser");
		addColumn("COLUMN_51",   res.getString("lblSwing_suit_delivery"),   Boolean.class, true, "swingsuitdelivery");
		addColumn("COLUMN_52",   res.getString("lblRentSpecification_Text"),   RentSpecificationRBBtnGroup.class, true, "garmentrentspecification");
		addColumn("COLUMN_53",   res.getString("lblCharge_repairs"),   ChargeRepairsComboModel.class, true, "chargerepairs");
		addColumn("COLUMN_54",   res.getString("lblDays_no_prep_charge"),   Integer.class, true, "daysnoprepcharge");
		addColumn("COLUMN_55",   res.getString("lblDays_special_grade"),   Integer.class, true, "daysspecialgrade");
		addColumn("COLUMN_56",   res.getString("lblFirst_days_grade"),   String.class, true, "firstdaysgrade");
		addColumn("COLUMN_57",   res.getString("lblFirst_issue_grade"),   String.class, true, "firstissuegrade");
		addColumn("COLUMN_58",   res.getString("lblQuality_grade"),   String.class, true, "qualitygrade");
		addColumn("COLUMN_59",   res.getString("lblService_team"),   String.class, true, "serviceteam");
		addColumn("COLUMN_60",   res.getString("lblStandard_quantity"),   StandardQuantitiesRBBtnGroup.class, true, "standardqtydefinition");
		addColumn("COLUMN_61",   res.getString("lblCorrect_shortages"),   Boolean.class, true, "correctshortages");
		addColumn("COLUMN_62",   res.getString("lblCorrect_over"),   Boolean.class, true, "correctoverdeliveries");

		addColumn("COLUMN_63",   res.getString("lblInvoice_Layout"),	String.class, true, "invoicelayout");
		addColumn("COLUMN_64",   res.getString("lblInvoiceCopies"),	Integer.class, true, "invoicecopies");
		addColumn("COLUMN_65",   res.getString("lblMinInvoiceAmount"),Double.class,true, "mininvoiceamount");
		addColumn("COLUMN_66",   res.getString("lblTaxable"),	Boolean.class, true, "taxable");
		addColumn("COLUMN_67",   res.getString("lblPaymentType"),	PaymentTypeEURBBtnGroup.class, true, "paymenttype");
		addColumn("COLUMN_68",   res.getString("lblInvoiceFrequency"),	 Long.class, true, "invoicefrequency");
		addColumn("COLUMN_69",   res.getString("Cluster"), 		String.class, true, "invoicecluster");
		addColumn("COLUMN_70",   res.getString("Split_Invoices"), SplitInvoicesComboModel.class, true, "splitinvoices");
		addColumn("COLUMN_71",   res.getString("lblExtraname1"),       String.class, true, "extraname1");
		addColumn("COLUMN_72",   res.getString("lblExtraname2"),       String.class, true, "extraname2");
		addColumn("COLUMN_73",   res.getString("lblPaymentMethod"),		 PaymentMethodRBBtnGroup.class, true, "paymentmethod");
		// The header key is chosen at build time. Only when the plant is in Canada and the tax
		// definition is US does the column get lblProvince_Text; otherwise it gets lblStates. The
		// last argument stays "states" either way.
		addColumn("COLUMN_74",   res.getString(this.isInCanada && this.isTaxDefinitionUS ? "lblProvince_Text" : "lblStates"), 		String.class, true, "states");
		addColumn("COLUMN_75",   res.getString("lblCountyTaxAuthority"), 		String.class, true, "countytax");
		addColumn("COLUMN_76",   res.getString("lblCityTaxAuthority"), 		String.class, true, "citytax");
		addColumn("COLUMN_77",   res.getString("lblCustNameOnLabel_Text"),     String.class, true, "markinggarment");
		addColumn("COLUMN_78",   res.getString("rbTaxExemptCode_Text"), 		String.class, true, "taxexemptcode");
		addColumn("COLUMN_79",   res.getString("Rent_Period"), 			RentPeriodComboModel.class, true, "rentperiod");
		addColumn("COLUMN_80",   res.getString("Vat_Number"), 			String.class, true, "vatnumber");
		addColumn("COLUMN_81",   res.getString("lblILNNumber_Text"),           Long.class, true, "ilnnumber");
		addColumn("COLUMN_82",   res.getString("lblDirInvoiceDeliveryNotes"), Boolean.class, true, "directinvdeliveries");
		addColumn("COLUMN_83",   res.getString("lblDirInvoiceCleanWeighingTickets"), Boolean.class, true, "directinvcleanweights");
		addColumn("COLUMN_84",   res.getString("lblDirInvoiceSoilWeighingTickets"), Boolean.class, true, "directsoilweights");
		addColumn("COLUMN_85",   res.getString("lblDirMinInvAmount"), Double.class, true, "directinvminiumamount");
		addColumn("COLUMN_86",   res.getString("lblDirInvoiceSalesNotes"), Boolean.class, true, "directInvSalesNotes");
		addColumn("COLUMN_87",   res.getString("lblCodeLabelLayout"),String.class, true, "codelabellayout");
		addColumn("COLUMN_88",   res.getString("lblNameLabelLayout"),String.class, true, "namelabellayout");
		addColumn("COLUMN_89",   res.getString("lblAllowPrepChargePerTemplate"), Boolean.class, true, "allowprepchargepertemplate");
		addColumn("COLUMN_90",   res.getString("lblEmblemSpecification"), EmblemSpecificationRBBtnGroup.class, true, "emblemspecification");
		addColumn("COLUMN_91",   res.getString("lblAllowNegativeStockCount"), Boolean.class, true, "allownegativestockcount");
		addColumn("COLUMN_92",   res.getString("lblOutScanSort_Text"),     OutScanSortComboModel.class, true, "outscansort");
		addColumn("COLUMN_93",   res.getString("Charge_Wash_First"),   Boolean.class, true, "chargeWashFirstIssue");
		addColumn("COLUMN_94",   res.getString("Allow_Automatic_Sales"),   Boolean.class, true, "allowAutomaticSales");
		addColumn("COLUMN_95",   res.getString("Customer_Related"),   CustomerRelatedComboModel.class, true, "customerRelated");
		addColumn("COLUMN_96",   res.getString("lblCharge_Residual_Value"),   Boolean.class, true, "chargeResidualValue");
		// The system user and timestamp columns pass null as the last argument, as do several
		// later ones, such as the internet ordering, delivery term and loss charge columns.
		addColumn("COLUMN_97",   res.getString("lblSystem_user"),   String.class, true, null);
		addColumn("COLUMN_98",   res.getString("lblTimestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_99",   res.getString("lblChain"),   String.class, true, "chain");
		// Header priority: the EasyCare label replaces the default garment insurance label, and
		// the budget protection label replaces both because it is assigned last. For example, with
		// both modules present the header comes from colBudgetProtection.
		String garmentInsuranceLabel	= res.getString("lblGarment_Insurance");

		if(this.hasEasyCare){
			garmentInsuranceLabel = res.getString("lblEasyCare_Text");
		}
		
		if(this.hasBudgetProtection)
		{
            garmentInsuranceLabel = res.getString("colBudgetProtection");
		}
		
		// With budget protection, the column becomes a plain String with a null last argument.
		// Otherwise it uses GarmentInsuranceComboModel bound to garmentinsurance.
		addColumn("COLUMN_100",   garmentInsuranceLabel,  this.hasBudgetProtection ? String.class:GarmentInsuranceComboModel.class, true, this.hasBudgetProtection ? null : "garmentinsurance");
		addColumn("COLUMN_101",   res.getString("cbActive_Text"),   Boolean.class,true, "active_YN");
		addColumn("COLUMN_102",   res.getString("cbUsesBundles_Text"),   Boolean.class,true, "usesbundles");
		addColumn("COLUMN_103",   res.getString("lblShowScans"),   ShowScansOnDelNoteComboModel.class, true, "SCANSONDELIVERYNOTE");
		addColumn("COLUMN_104",   res.getString("lblAssociation_Type"),     MasterAccountField.AssociationTypeComboModel.class, true, "associationType");
		addColumn("COLUMN_105",   res.getString("cbUseCoverPage_Text"),   Boolean.class,true, "usecoverpage");
		addColumn("COLUMN_106",   res.getString("lblInternet_Ordering_Sales"),   Boolean.class,true, null);
		addColumn("COLUMN_107",   res.getString("lblInternet_Ordering_Garments"),  Boolean.class,true, null);
		addColumn("COLUMN_108",   res.getString("lblInternet_Ordering_NonGarments"),  Boolean.class, true, null);
		addColumn("COLUMN_109",   res.getString("lblInternet_Ordering_NormStock"),  Boolean.class, true,null);
		addColumn("COLUMN_110",   res.getString("lblInternet_Ordering_DeliveryStandard"),  Boolean.class, true, null);
		addColumn("COLUMN_111",   res.getString("cbBulkDelivery"),  Boolean.class, true, "bulkdelivery");
		addColumn("COLUMN_112",   res.getString("lblOwnedContainer_Text"),  OwnedContainerComboModel.class,true, "ownedcontainer");
		addColumn("COLUMN_113",   res.getString("lblEdiFaktMethod_Text"),     EdiFaktMethodComboModel.class, true, "EDIMETHOD");
		addColumn("COLUMN_114",	  res.getString("cbDelNoteForBulkPutupItems"), Integer.class, true, "delnoteforbulkputupitems");
		addColumn("COLUMN_115",	  res.getString("cbPasserByCustomer"), Boolean.class, true, "passerbycustomer");
		addColumn("COLUMN_116",   res.getString("lblMisTurnoverSegment"),      String.class, true, "misturnoversegment_code");
		// The header key falls through three choices: rent on stock wins over deposit stock, and
		// with neither module the bundle is asked for the key "...".
		addColumn("COLUMN_117",   res.getString(this.useRentOnStock ? "cbChargeRentOnStockAllowed" : (this.useDepositStock ?  "cbDepositStockAllowed" : "...")), Boolean.class, true, "depositStockAllowed");


		addColumn("COLUMN_118",   res.getString("cbSeasonAutoflagAllowed"),      Boolean.class, true, "seasonautoflagallowed");
		addColumn("COLUMN_119",   res.getString("cbSignatureRequired"), Boolean.class, true, "signaturerequired");
		addColumn("COLUMN_120",   res.getString("lblWeeklyMinInvAmount"), Boolean.class, true, "weeklyMinInvAmount");
		addColumn("COLUMN_121",   res.getString("OutscanConfirmWearerChange"), Boolean.class, true, "outscanconfirmwearerchng");
		addColumn("COLUMN_122",   res.getString("lblFlagRatedTypeCharge"),  Boolean.class, true, "flatratedtypecharge");
		addColumn("COLUMN_123",   res.getString("lblInscanBasedForecast"),  Boolean.class, true, "inscanbasedforecast");
		addColumn("COLUMN_124",   res.getString("lblLoadingProgram"),  String.class, true, "loadingprogram");
		addColumn("COLUMN_125",   res.getString("lblDeliveryNotePrices"),  Boolean.class, true, "deliverynotewithprices");
		addColumn("COLUMN_126",   res.getString("lblOptimizedLoadPacking"),  Boolean.class, true, "autoloadpacking");
		addColumn("COLUMN_127",   res.getString("lblChargePreCharges"),  Boolean.class, true, "chargeprecharges");
		addColumn("COLUMN_128",   res.getString("lblChargeRestockingFee"),  Boolean.class, true, "chargerestockingfee");
		addColumn("COLUMN_129",   res.getString("lblChargeStockCharge"),    Boolean.class, true, "chargestockcharge");
		addColumn("COLUMN_130",   res.getString("lblPlantDepartment"),      String.class, true, "plantdepartment");
		addColumn("COLUMN_131",   res.getString("lblChargeLossCharge"),  Boolean.class, true, "chargelosscharge");
		addColumn("COLUMN_132",   res.getString("lblNationalAccount"),  String.class, true, "nationalaccount");
		addColumn("COLUMN_133",   res.getString("lblInheritMAPriceList"),  Boolean.class, true, "inheritmapricelist");
		addColumn("COLUMN_134",   res.getString("lblRestrictOnMAProducts"),  Boolean.class, true, "restrictonmaproducts");
		addColumn("COLUMN_135",   res.getString("lblCharge_repairsCog"), ChargeRepairsComboModel.class, true, "chargerepaircog");
		addColumn("COLUMN_136",   res.getString("cbCompletnessContainer"),  Boolean.class, true, "completnessCheckContainer");
		addColumn("COLUMN_137",   res.getString("lblAllocationMethod"),  AllocationMethodCmbModel.class, true, "allocationmethod");
		addColumn("COLUMN_138",   res.getString("lblAllowCogOnlyPlpc"),  Boolean.class, true, "cogallowedonlyplpc");
		addColumn("COLUMN_139",   res.getString("lblRanking"),              String.class, true, "ranking");
		addColumn("COLUMN_140",   res.getString("lblCoc#"),              String.class, true, "COC#");
		addColumn("COLUMN_141",   res.getString("lblPNNumber"),          String.class, true, "PN-Site");
		addColumn("COLUMN_142",   res.getString("lblUseWearerGarmentsBudget"), Boolean.class, true, "useWearerGarmentsBudget");
		addColumn("COLUMN_143",   res.getString("lblConsolidated_invoice"), Boolean.class, true, "consolidatedinvoice");
		addColumn("COLUMN_144",   res.getString("lblChainName"),   String.class, true, "chainname");
		addColumn("COLUMN_145",   res.getString("lblNationalAccountCode"),   String.class, true, "nacode");
		addColumn("COLUMN_146",   res.getString("lblConsolidatedInvoiceLayoutCode_Text"), String.class, true, "consolidatedinvoicelayout");
		addColumn("COLUMN_147",   res.getString("lblPrintInvoice"),   PrintInvoiceComboModel.class, true, "printInvoice");
		addColumn("COLUMN_148",   res.getString("EmplNumber_1"), Long.class, true, "SALESEMPLNUMBER10");
		addColumn("COLUMN_149",   res.getString("EmplName_1")  , String.class, true, "SALESEMPLNAME1");
		addColumn("COLUMN_150",   res.getString("EmplNumber_2"), Long.class, true, "SALESEMPLNUMBER1");
		addColumn("COLUMN_151",   res.getString("EmplName_2")  , String.class, true, "SALESEMPLNAME2");
		addColumn("COLUMN_152",   res.getString("ExportDelNoteInfo"), Boolean.class, true, "EXPORTDELNOTEINFO");
		// The only column whose value class is java.awt.Color.
		addColumn("COLUMN_153",   res.getString("LabelColor"),        Color.class, true, "LABELCOLOR");
		addColumn("COLUMN_154",   res.getString("lblDefaultInvoiceBU"),           String.class, true, "defaultinvoicebu");
		addColumn("COLUMN_155",   res.getString("lblCPNumber"),   Integer.class, true, "CPNUMBER");
		addColumn("COLUMN_156",   res.getString("lblCP"),   String.class, true, "CPNAME");
		addColumn("COLUMN_157",   res.getString("lblCNemail"),   Boolean.class, true, "CONSIGNMENTNOTETOEMAIL");
		addColumn("COLUMN_158",   res.getString("lblInternalCalcLOG"),        Double.class, true, "INTERNALCALCPERCENTAGELOG");
		addColumn("COLUMN_159",   res.getString("lblInternalCalcCOG"),        Double.class, true, "INTERNALCALCPERCENTAGECOG");
		addColumn("COLUMN_160",   res.getString("lblPrintLoadOptimizerDocument"), Boolean.class, true, "PRINTLOADOPTIMIZERDOCUMENT");
		addColumn("COLUMN_161",   res.getString("colDeliveryTermCode"), String.class, true, null);
		addColumn("COLUMN_162",   res.getString("colDeliveryTermDesc"), String.class, true, null);
		addColumn("COLUMN_163",   res.getString("colAllowPartialInvoicing"), Boolean.class, true, null);
		addColumn("COLUMN_164",   res.getString("lblTransportArticleCode"), String.class, true, null);
		addColumn("COLUMN_165",   res.getString("lblTransportArticleDesc"), String.class, true, null);
		addColumn("COLUMN_166",       res.getString("cbAutoApproveWebWorkOrder"), Boolean.class, true, null);
		addColumn("COLUMN_167",   res.getString("lbMainOrderCutOffDate"), Date.class, true, null);
		addColumn("COLUMN_168",   res.getString("lbMainorderExpectedDvColumn"), Date.class, true, null);
		addColumn("COLUMN_169",   res.getString("lbTargetAccount"), Boolean.class, true, "TARGETACCOUNT");
		addColumn("COLUMN_170",   res.getString("lblcolumnLockerCust"),LockerMainCustomerRBBtnGroup.class, true, "MAIN_LOCKER_CUSTOMER_TYPE");
		addColumn("COLUMN_171",   res.getString("lblMainCustomer"), Long.class, true, "SORT_CUSTOMER");
		addColumn("COLUMN_172",   res.getString("lblCertificate"), Boolean.class, true, "TAXEXEMPTCERTIFICATEDOCUMENT");
		addColumn("COLUMN_173",   res.getString("lblCertifRecDate"), Date.class, true, "TAXEXEMPTCERTIFICATERECEIVED");
		addColumn("COLUMN_174",   res.getString("lblAllowChargeReturnRent"), Boolean.class, true, "ALLOWCHARGERETURNRENT");
		addColumn("COLUMN_175",   res.getString("lblReturnRentWeeks"), Long.class, true, "RETURNRENTWEEKS");
		addColumn("COLUMN_176",   res.getString("lblAllowChargeMinRent"), Boolean.class, true, "ALLOWCHARGEMINRENT");
		addColumn("COLUMN_177",   res.getString("lblMinRentWeeks"), Long.class, true, "MINRENTWEEKS");
		addColumn("COLUMN_178",   res.getString("cbPreWashForGarments"), Boolean.class, true, "PREWASHFORGARMENTS");
		addColumn("COLUMN_179",   res.getString("lblLossChargeDays"), Integer.class, true, null);
		addColumn("COLUMN_180",   res.getString("lblLossGraceSchemeCode"), String.class, true, null);
		addColumn("COLUMN_181",   res.getString("lblLossGraceSchemeDescription"), String.class, true, null);
		addColumn("COLUMN_182",   res.getString("lblLossChargeTrigger"), String.class, true, null);
		addColumn("COLUMN_183",   res.getString("lblChargeLossForPool"), Boolean.class, true, null);
		// Header built from two bundle entries joined by a single space.
		addColumn("COLUMN_184",   res.getString("lblDefault_Busines_Unit") + " " + res.getString("Description"), String.class, true, "defaultbudesc");
		addColumn("COLUMN_185",   res.getString("lblInvoiceFrequencyDesc"), String.class, true, null);
		addColumn("COLUMN_186",   res.getString("lblDeliverySchemeCode"), String.class, true, null);
		addColumn("COLUMN_187",   res.getString("lblDeliverySchemeDesc"), String.class, true, null);
		addColumn("COLUMN_188",   res.getString("lblCommonCustomer"), Long.class, true, "COMMONCUSTOMER");
		addColumn("COLUMN_189",   res.getString("lblWearerInternetOrdering"), Boolean.class, true, "ALLOWWEBWEARERS");
		addColumn("COLUMN_190",   res.getString("lblWearerInternetOrderingReplyAddress"), String.class, true, "WEBWEARERSEMAILADDRESS");
		addColumn("COLUMN_191",   res.getString("lblBonusPaidTo"), Integer.class, true, "BONUSPAIDTO");
		addColumn("COLUMN_192",   res.getString("lblBonusCustomerNo"), String.class, true, "BONUSCUSTOMER_ID");
		addColumn("COLUMN_193",   res.getString("cbBonusPayable"), Boolean.class, true, "BONUSPAYABLE");
		addColumn("COLUMN_194",   res.getString("titleBonus_text"), Double.class, true, "BONUS");
		addColumn("COLUMN_195",   res.getString("lblBonusInterval"), Integer.class, true, "BONUSINTERVAL");
		// Shares the lblCommonCustomer header with COLUMN_188 but holds a String under
		// COMMONCUSTOMER2, while COLUMN_188 holds a Long.
		addColumn("COLUMN_196",   res.getString("lblCommonCustomer"), String.class, true, "COMMONCUSTOMER2");
		addColumn("COLUMN_197",   res.getString("lbl_Other_Customer"), String.class, true, "OTHERCUSTOMER_ID");
		addColumn("Column_198",   res.getString("SecondLanguage"), String.class, true, "secondlanguage");
		addColumn("COLUMN_199",   res.getString("lblEDIInfoCode"), Double.class, true, "ediinfocode");
		addColumn("COLUMN_200",   res.getString("lblEDIInfoDesc"), Double.class, true, "ediinfodescription");
		addColumn("COLUMN_201",   res.getString("lblIdentifier1"), String.class, true, "ediidentifier1");
		addColumn("COLUMN_202",   res.getString("lblIdentifier2"), String.class, true, "ediidentifier2");
		addColumn("COLUMN_203",   res.getString("lblIdentifier3"), String.class, true, "ediidentifier3");
		addColumn("COLUMN_204",   res.getString("lblIdentifier4"), String.class, true, "ediidentifier4");
		addColumn("COLUMN_205",   res.getString("lblEdiValue1"), String.class, true, "edivalue1");
		addColumn("COLUMN_206",   res.getString("lblEdiValue2"), String.class, true, "edivalue2");
		addColumn("COLUMN_207",   res.getString("lblEdiValue3"), String.class, true, "edivalue3");
		addColumn("COLUMN_208",   res.getString("lblEdiValue4"), String.class, true, "edivalue4");
		addColumn("COLUMN_209",   res.getString("lblItemsReceivedFromLaundry"), Boolean.class, true, "receivefromlaundryscan");
		addColumn("COLUMN_210",   res.getString("lblItemsToSendToLaundry"), Boolean.class, true, "sendtolaundryscan");
		addColumn("COLUMN_211",   res.getString("cbAllowRecalcPlannedData"), Boolean.class, true, null);
		addColumn("COLUMN_212",   res.getString("lblSubcontractor"), Boolean.class, true,"subcontractor");
		// Partner code and name use dotted COMPETITOR paths as their last argument.
		addColumn("COLUMN_213",   res.getString("colPartnerCode"), String.class, true,"COMPETITOR.CODE");
		addColumn("COLUMN_214",   res.getString("colPartnerName"), String.class, true,"COMPETITOR.NAME");
		addColumn("COLUMN_215",   res.getString("colFullRentOnDelivery"), Boolean.class, true,"fullPaymentOnDelivery");
		addColumn("COLUMN_216",   res.getString("colCustomGarmentCharge"), Boolean.class, true,"customGarmentCharge");
		addColumn("COLUMN_217",   res.getString("colEmailConsolidatedInvoice"), Boolean.class, true, "EMAILCONSOLIDATEDINVOICE");
     }

	/**
	 * Works only on the numeric columnIndex and never looks at the COLUMN_n keys. In mode 0 an
	 * if-else chain returns on the first matching index or range. Indices it does not match fall
	 * through to the tail below. Modes 1 and 2 return true only for listed indices. Every other
	 * mode, like unmatched mode 0 indices, gets true except for index 216.
	 */
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		// useCRMCustomerNumber already folds the SALESFORCE module and the SHOWCRMCUSTOMERNO
		// setting together.
		if(calledFrom == 0 && columnIndex == 24) {
			return useCRMCustomerNumber;
		} else if(calledFrom == 0 && (columnIndex == 25 || columnIndex == 26)) {
			return isMAL;
		} else if(calledFrom == 0 && columnIndex == 27){
		return hasMinInvoiceAmntToBeReached;
		} else if(calledFrom == 0 && columnIndex == 28){
			return hasInvoicePerActivity;
		}else if(calledFrom == 0 && (columnIndex >= 29 && columnIndex <=31)){
            // The three indices 29 to 31 follow the MAG module together.
            return useMAG;
        }  else if(calledFrom == 0 && columnIndex >= 62 && columnIndex <= 71) {
            return settingBillingTab > 0;
        }  else if(calledFrom == 0 && columnIndex >= 72 && columnIndex <= 77) {
            return settingBillingTab == 2;

        } else if(calledFrom == 0 && columnIndex >= 78 && columnIndex <= 85) {
            return settingBillingTab == 1;

        } else if(calledFrom == 0 && columnIndex == 99) {
          return !hasImageCare;
        } else  if(calledFrom == 0 && columnIndex == 104) {
            return settingBillingTab > 0;
        } else if(calledFrom == 0 && columnIndex == 111) {
			return useModuleKnt;
		} else if(calledFrom == 0 && columnIndex == 112) {
            // Needs both billing tab 1 and the EDIFAKTLGR module.
            return settingBillingTab == 1 && useModuleEdiFaktLgr;
        } else if(calledFrom == 0 && columnIndex == 115) {
			return useMisInterface;
		} else if(calledFrom == 0 && columnIndex == 116) {
            // Shows when either stock module is on.
            return useRentOnStock || useDepositStock;

        } else if(calledFrom == 0 && columnIndex == 118) {
			return useRouteAssistant || hasRouteAssistantEU;

		} else if(calledFrom == 0 && columnIndex == 119) {
            return settingBillingTab == 1;
         }else if(calledFrom == 0 && columnIndex == 122) {
			return useSortingSystemDVT;
		}else if(calledFrom == 0 && columnIndex == 123) {
			return useMicross;
		}else if(calledFrom == 0 && columnIndex == 124) {
			return usePointOfSale;
		}
		else if(calledFrom == 0 && columnIndex == 125) {
			return useLoadOptimizer;
		}
		else if(calledFrom == 0 && columnIndex == 129) {
			return useBatchJob;
		}else if(calledFrom == 0 && columnIndex == 135) {
			return (useModuleKnt && useKntCompleteness);
		}else if(calledFrom == 0 && columnIndex == 137) {
			return useExtendedCodeUniqueCog;
		}else if(calledFrom == 0 && columnIndex == 141) {
			return useWearerGarmentsBudget;
		}else if(calledFrom == 0 && columnIndex >= 147 && columnIndex <= 150) {
			return hasZipSalesEmpl;
        }else if(calledFrom == 0 && columnIndex == 151) {
            return hasExportDelNoteInfo;
        } else if(calledFrom == 0 && columnIndex == 152) {
            return hasPrintTransportLabelsInAdv;
        } else if(calledFrom == 0 && (columnIndex == 157 || columnIndex == 158)) {
            return hasInternalCalc;
        }
        else if(calledFrom == 0 && (columnIndex == 159)) {
            // useLoadOptimizer also governs index 125, and 163 and 164 below, so all four indices
            // appear or vanish together.
            return useLoadOptimizer;
        }
        else if(calledFrom == 0 && (columnIndex >= 160 && columnIndex <= 162)) {
            return hasTRADE;
        }
        else if(calledFrom == 0 && (columnIndex == 163 || columnIndex == 164)) {
            return useLoadOptimizer;
        }
        else if(calledFrom == 0 && (columnIndex == 165)) {
            return hasBKLINTERNET;
        }
        else if(calledFrom == 0 && (columnIndex == 166 || columnIndex == 167)) {
            // Needs both the module and the ACTIVATEMAINORDER value 1. The -1 or 0 defaults keep
            // these indices hidden.
            return hasBKLINTERMAINORDERS && ssACTIVATEMAINORDER==1;
        }
        else if(calledFrom == 0 && (columnIndex == 168)) {
            return isAMM;
        }
        else if(calledFrom == 0 && (columnIndex == 169 || columnIndex == 170)) {
            return ssALLOWCUSTLOCKERSHARING==1;
        }
        else if(calledFrom == 0 && (columnIndex == 171 || columnIndex == 172)) {
            return settingBillingTab == 2;
        }
        else if(calledFrom == 0 && (columnIndex >= 173 && columnIndex <= 176)) {
        // Hidden once settlement is active, even with the return-weeks module, which is the same
        // combination passed to the row helper.
        return hasRentBasedOnReturnWeeks && !ssSETTLEMENTACTIVE;
		}
        else if(calledFrom == 0 && (columnIndex == 188 || columnIndex == 189)) {
            return hasBKLINTERNET && hasWearerWeb;
        }
		else if(calledFrom == 0 && (columnIndex >= 190 && columnIndex <= 194)) {
            return hasCUSTOMERBONUS;
        }
		else if(calledFrom == 0 && (columnIndex == 195)) {
			// Any one of three conditions suffices, including the AMM database code.
			return hasBDE || hasBusinessIntelligence || isAMM;
		}

		else  if(calledFrom == 0 && (columnIndex == 197)) {
			return hasORS;
		}
		else if(calledFrom == 0 && (columnIndex >=183 && columnIndex <= 187)) {
			// Indices 183 to 187 are always hidden in mode 0, whatever the flags, although mode 2
			// lists most of them.
			return false;
		} else if(calledFrom == 0 && (columnIndex >=198 && columnIndex <= 207)) {
			// Either EDI module shows the ten indices 198 to 207, the same OR that is passed to
			// the helper.
			return hasEDIFaktUS || hasIntertrade;
		} else if(calledFrom == 0 && (columnIndex >=208 && columnIndex <= 209)) {
			return hasShipmentCheckScan;
		} else if(calledFrom == 0 && (columnIndex == 210)){
			return hasWebPlannedData;
		} else if (calledFrom == 0 && (columnIndex >= 211 && columnIndex <= 213)){
			return hasContractPOSubcontractor;
		} else if(calledFrom == 0 && (columnIndex == 214)){
			return hasWS_FullPaymentOnDelivery;
		} else if(calledFrom == 0 && (columnIndex == 215)) {
			return hasCustomGarmentCharge;
		}
        // Reached in mode 0 only for indices no earlier branch matched, such as 196 or 216. Those
        // skip both mode blocks and land on the final checks.
        if(calledFrom == 1) {
            // Fixed list for mode 1. Only these indices show, plus 135 under KNT with
            // KNTCOMPLETENESS and 197 under ORS; every other index is hidden.
            if(columnIndex == 0 || (columnIndex == 3) || (columnIndex == 9) ||  (columnIndex == 10) ||  (columnIndex == 15) || (columnIndex == 40) || (columnIndex == 86) || (columnIndex == 87) ||
                    (columnIndex == 96) || (columnIndex == 97) || (columnIndex == 102) ||  (columnIndex == 113))
                return true;
            else if((columnIndex == 135))
                return (useModuleKnt && useKntCompleteness);
            else if(columnIndex == 197){
                return hasORS;
            }
            else
                return false;
        }else if(calledFrom == 2) {
            // Fixed list for mode 2, plus 187 under BDE and 197 under ORS; every other index is
            // hidden.
            if(columnIndex == 0 || (columnIndex == 2) || (columnIndex == 3) || (columnIndex == 4) || (columnIndex == 5) || (columnIndex == 6) || (columnIndex == 9) || (columnIndex == 12) || (columnIndex == 13)
                    || (columnIndex == 18) ||  (columnIndex == 19) || (columnIndex == 32) || (columnIndex == 67) || (columnIndex == 100) || (columnIndex == 138) || (columnIndex == 139) ||
                    (columnIndex == 183) || (columnIndex == 184) || (columnIndex == 185) || (columnIndex == 186) )
				return true;
			else if((columnIndex == 187))
			    return  hasBDE;
			else if(columnIndex == 197)
			    return hasORS;
			else
				return false;
		}else if(columnIndex == 216){
			// Applies to every mode other than 1 and 2, including mode 0, since no mode 0 branch
			// matches 216.
			return !ssSETTLEMENTACTIVE;
        }
        else
			return true;
	}

    @Override
    public ITableRowHelper getRowHelper() {
        // Returns the helper built in the constructor; the field is null until the constructor
        // assigns it.
        return tableRowHelper;
    }


	private AccessControllerCustomer getAccessControllerCustomer() {
		if (accessControllerCustomer == null) {
			accessControllerCustomer = new AccessControllerCustomer();
		}
		return accessControllerCustomer;
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		// Two steps: the helper first converts the incoming view object into its model object,
		// then maps that into the row list the base table stores.
		return tableRowHelper.mapObjectToRow(tableRowHelper.fromViewObjectToModelObject(obj));
	}
	
	@Override
	public void updateObject(int row, Object obj) {
		// Same conversion as mapObjectToRow, but it calls the two-argument
		// fromViewObjectToModelObject with false and replaces the row at the given index instead
		// of appending.
		updateRow(row, tableRowHelper.mapObjectToRow(tableRowHelper.fromViewObjectToModelObject(obj, false)));
		
	}
	@Override
	public void addObject(Object obj)
	{
		// Only objects with a positive ID are added, and an ID of 0 or below is ignored without
		// notice. For example, an object with ID 0 adds no row, while ID 15 appends one. Any
		// argument that is not a PersistentObject fails with a ClassCastException, and a null
		// argument fails with a NullPointerException.
		if(((PersistentObject)obj).getID() > 0L )
			this.addRow(mapObjectToRow(obj));
	}


        /**
         * Stores a flag that isFromDashBoard returns; no other method in this class reads it.
         */
        public void setFromDashBoard(boolean fromDashBoard) {
            this.fromDashBoard = fromDashBoard;
        }

    public boolean isFromDashBoard() {
        return fromDashBoard;
    }

	/**
	 * Value class of the return linen and return garments columns. optionValues and optionText are
	 * parallel arrays of equal length: entry i pairs a stored code with its display text. Codes
	 * here run from 1 to 7 in array order. The bundle is a static field shared by all instances.
	 */
	public static class ReturnLinenRBBtnGroup extends ABSRBBtnGroupModel {
		static ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public ReturnLinenRBBtnGroup()
		{
			super();
			// Both arrays are sized before filling. A size that differs from the number of entries
			// assigned would leave null text slots or throw ArrayIndexOutOfBoundsException.
			this.optionValues	= new int[7];
			this.optionText 	= new String[7];
			optionValues[0]		= 1;
	        optionText[0]		= res.getString("1Next_visit");

	        optionValues[1]		= 2;
	        optionText[1]		= res.getString("2Next_Week_Same_Route");

	        optionValues[2]		= 3;
	        optionText[2]		= res.getString("310_Day_delay_Basis");

	        optionValues[3]		= 4;
	        optionText[3]		= res.getString("4Return_Route_in");

	        optionValues[4]		= 5;
	        optionText[4]		= res.getString("14_Day_delay_Basis");

	        optionValues[5]		= 6;
	        optionText[5]		= res.getString("28_Day_delay_Basis");

            optionValues[6]		= 7;
            optionText[6]		= res.getString("AcordingToDeliveryScheme");

		}
	}

	/**
	 * Two options with codes 1 and 2 for the standard quantity column, with a static bundle like
	 * the class above.
	 */
	public static class StandardQuantitiesRBBtnGroup  extends ABSRBBtnGroupModel{
		static ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public StandardQuantitiesRBBtnGroup(){
			 super();
		     this.optionValues	= new int[2];
		     this.optionText 	= new String[2];
		     optionValues[0]	= 1;
		     optionText[0]		= res.getString("Dlvr_standards");

		     optionValues[1]	= 2;
		     optionText[1]		= res.getString("Usg_Standards");
		}
	}

	/**
	 * Codes 1 and 2 for the payment method column, again with a static bundle.
	 */
	public static class PaymentMethodRBBtnGroup extends ABSRBBtnGroupModel {
		static ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public PaymentMethodRBBtnGroup()
		{
			super();
			this.optionValues	= new int[2];
			this.optionText 	= new String[2];

			optionValues[0]		= 1;
			optionText[0]		= res.getString("Cash_on_delivery");

			optionValues[1]		= 2;
			optionText[1]		= res.getString("Charge");
		}
	}

    /**
     * Codes 0 to 4 and then 7, in six entries, so codes 5 and 6 are not offered. initColumns uses
     * the EU variant below for its payment type column, not this one.
     */
    public static class PaymentTypeRBBtnGroup extends ABSRBBtnGroupModel {
        static ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        public PaymentTypeRBBtnGroup()
        {
            super();
            this.optionValues	= new int[6];
            this.optionText 	= new String[6];
            optionValues[0]		= 0;
            optionText[0]		= res.getString("Cash");
            optionValues[1]		= 1;
            optionText[1]		= res.getString("1Check");
            optionValues[2]		= 2;
            optionText[2]		= res.getString("2Credit_Card");
            optionValues[3]		= 3;
            optionText[3]		= res.getString("3EFT");
            optionValues[4]		= 4;
            optionText[4]		= res.getString("4EDI");
            optionValues[5]		= 7;
            optionText[5]		= res.getString("viaPayByCustomer");
        }
    }

    /**
     * Value class of the payment type column. It has eight entries with codes 0 to 7, each at the
     * array index equal to its code: the six codes of the class above plus 5 and 6.
     */
    public static class PaymentTypeEURBBtnGroup extends ABSRBBtnGroupModel {
        static ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
        public PaymentTypeEURBBtnGroup()
        {
            super();
            this.optionValues	= new int[8];
            this.optionText 	= new String[8];
            optionValues[0]		= 0;
            optionText[0]		= res.getString("Cash");
            optionValues[1]		= 1;
            optionText[1]		= res.getString("1Check");
            optionValues[2]		= 2;
            optionText[2]		= res.getString("2Credit_Card");
            optionValues[3]		= 3;
            optionText[3]		= res.getString("3EFT");
            optionValues[4]		= 4;
            optionText[4]		= res.getString("4EDI");
            optionValues[5]		= 5;
            optionText[5]		= res.getString("Accept_Giro");
            optionValues[6]		= 6;
            optionText[6]		= res.getString("Automatic_Collection");
            optionValues[7]		= 7;
            optionText[7]		= res.getString("viaPayByCustomer");
        }
    }
	/**
	 * Codes 1 to 7 for the garment rent specification column. From here on, each group holds its
	 * bundle in an instance field, which is loaded again for every new instance.
	 */
	public static class RentSpecificationRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public RentSpecificationRBBtnGroup()
		{
			super();
			this.optionValues	= new int[7];
			this.optionText 	= new String[7];

			optionValues[0]		= 1;
			optionText[0]		= res.getString("Products_per_Wearer");

			optionValues[1]		= 2;
			optionText[1]		= res.getString("Products_per_Wearer1");

			optionValues[2]		= 3;
			optionText[2]		= res.getString("Wearers_totals_only");

            optionValues[3]		= 4;
            optionText[3]		= res.getString("Quantities_per");

            optionValues[4]		= 5;
            optionText[4]		= res.getString("Number_of_men_per");

            optionValues[5]		= 6;
            optionText[5]		= res.getString("Per_Wearer_Function");

            optionValues[6]		= 7;
            optionText[6]		= res.getString("Per_Wearer_Function_Fixed_Price");
		}
	}
	/**
	 * Four codes, 1 to 4, for the emblem specification column.
	 */
	public static class EmblemSpecificationRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public EmblemSpecificationRBBtnGroup()
		{
			super();
			this.optionValues	= new int[4];
			this.optionText 	= new String[4];

			optionValues[0]		= 1;
			optionText[0]		= res.getString("Per_Wearer_Detailed");

			optionValues[1]		= 2;
			optionText[1]		= res.getString("Per_Wearer_Summarized");

			optionValues[2]		= 3;
			optionText[2]		= res.getString("Detailed");

            optionValues[3]		= 4;
            optionText[3]		= res.getString("Summarized");

		}
	}
	public static class OutScanSortComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		/**
		 * Codes 0 to 6 for the out scan sort column, each at the array index equal to its code,
		 * with code 7 added under the condition below.
		 */
		public OutScanSortComboModel()
		{
			super();
			// The extra size option applies only when the database code matches NLI, ignoring
			// case. A failing lookup is logged and leaves seven options.
			boolean nli=false;
			try {
				nli            = CustomerCode.NLI.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			}  catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			}
			// The array length is fixed before filling, so index 7 exists only when nli is true.
			// The guarded assignment below must stay in step with this size.
			this.optionValues	= new int[nli ? 8 : 7];
			this.optionText 	= new String[nli ? 8 : 7];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("No_sorting_info");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("Department");

			optionValues[2]		= 2;
			optionText[2]		= res.getString("Bank/Locker");

			optionValues[3]		= 3;
			optionText[3]		= res.getString("Garment_Dispenser");

            optionValues[4]		= 4;
            optionText[4]		= res.getString("Delivery_Point");

            optionValues[5]		= 5;
            optionText[5]		= res.getString("lblServiceTeam_Text");

            optionValues[6]		= 6;
            optionText[6]		= res.getString("lblFinishingMethod");

			if(nli){
				optionValues[7]		= 7;
				optionText[7]		= res.getString("lblSize");
			}
		}
	}

	/**
	 * Codes 0 to 3 for the customer related column.
	 */
	public static class CustomerRelatedComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public CustomerRelatedComboModel()
		{
			super();
			this.optionValues	= new int[4];
			this.optionText 	= new String[4];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("Not_applicable");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("Related_to_this");

			optionValues[2]		= 2;
			optionText[2]		= res.getString("Related_to_bill_to");

			optionValues[3]		= 3;
			optionText[3]		= res.getString("Related_to_master");

		}
	}
	/**
	 * Codes 0 to 2, used by both the charge repairs column and the COG charge repairs column.
	 */
	public static class ChargeRepairsComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public ChargeRepairsComboModel()
		{
			super();
			this.optionValues	= new int[3];
			this.optionText 	= new String[3];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("No_repair_no_charge");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("Allow_repair_no_charge");

			optionValues[2]		= 2;
			optionText[2]		= res.getString("Allow_repair_charge");

		}
	}

	/**
	 * Codes 1 to 3 for the use master account column.
	 */
	public static class MasterAccountComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public MasterAccountComboModel()
		{
			super();
			this.optionValues	= new int[3];
			this.optionText 	= new String[3];

			optionValues[0]		= 1;
			optionText[0]		= res.getString("msg1Is_not_applicable");

			optionValues[1]		= 2;
			optionText[1]		= res.getString("msg2Is_master_account");

			optionValues[2]		= 3;
			optionText[2]		= res.getString("msg3Belongs_to_master");

		}
	}

	/**
	 * Codes are not contiguous: 0 and 2 always, and 4 only with the COSTCENTERGROUP module. A
	 * failed module lookup is only logged and yields the two-entry form. For example, with the
	 * module optionValues is {0, 2, 4}, and without it {0, 2}.
	 */
	public static class SplitInvoicesComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public SplitInvoicesComboModel()
		{
			super();
			boolean hasCostCenterGroup=false;
			try {
				hasCostCenterGroup            = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COSTCENTERGROUP");
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			}
			this.optionValues	= new int[hasCostCenterGroup ? 3:2];
			this.optionText 	= new String[hasCostCenterGroup ? 3:2];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("No_split_up");

			optionValues[1]		= 2;
			optionText[1]		= res.getString("Per_cost_center");
			if (hasCostCenterGroup) {
				optionValues[2] = 4;
				optionText[2] = res.getString("Per_cost_center_group");
			}
		}
	}

	/**
	 * Codes 0 to 2 for the rent period column.
	 */
	public static class RentPeriodComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public RentPeriodComboModel()
		{
			super();
			this.optionValues	= new int[3];
			this.optionText 	= new String[3];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("In_Arrear");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("In_advance_correct_additions");

			optionValues[2]		= 2;
			optionText[2]		= res.getString("In_advance_correct_all");

		}
	}

	/**
	 * Eight codes, 0 to 7. Each text is prefixed with its code and a hyphen, so code 3 shows as
	 * "3-" followed by the bundle text. Used only when budget protection is off.
	 */
	public static class GarmentInsuranceComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public GarmentInsuranceComboModel()
		{
			super();
			this.optionValues	= new int[8];
			this.optionText 	= new String[8];

			optionValues[0]		= 0;
			optionText[0]		= "0-"+res.getString("Not_applicable");

			optionValues[1]		= 1;
			optionText[1]		= "1-"+res.getString("For_repairs");

			optionValues[2]		= 2;
			optionText[2]		= "2-"+res.getString("For_Loss_Charges");

			optionValues[3]		= 3;
			optionText[3]		= "3-"+res.getString("For_Repairs_and_Loss_Charges");

			optionValues[4]		= 4;
			optionText[4]		= "4-"+res.getString("For_ResidualValue");

			optionValues[5]		= 5;
			optionText[5]		= "5-"+res.getString("For_Repairs_and_ResidualValue");

			optionValues[6]		= 6;
			optionText[6]		= "6-"+res.getString("For_ResidualValue_and_Loss");

			optionValues[7]		= 7;
			optionText[7]		= "7-"+res.getString("For_Repairs_and_Loss_and_ResidualValue");

		}
	}

	/**
	 * Sixteen codes, 0 to 15, each at the array index equal to its code. Each is shown with a
	 * code-and-hyphen prefix before the ShowScans bundle entry of the same number.
	 */
	public static class ShowScansOnDelNoteComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public ShowScansOnDelNoteComboModel()
		{
			super();
			this.optionValues	= new int[16];
			this.optionText 	= new String[16];

			optionValues[0]		= 0;
			optionText[0]		= "0-"+res.getString("ShowScans0");

			optionValues[1]		= 1;
			optionText[1]		= "1-"+res.getString("ShowScans1");

			optionValues[2]		= 2;
			optionText[2]		= "2-"+res.getString("ShowScans2");

			optionValues[3]		= 3;
			optionText[3]		= "3-"+res.getString("ShowScans3");

			optionValues[4]		= 4;
			optionText[4]		= "4-"+res.getString("ShowScans4");

			optionValues[5]		= 5;
			optionText[5]		= "5-"+res.getString("ShowScans5");

			optionValues[6]		= 6;
			optionText[6]		= "6-"+res.getString("ShowScans6");

			optionValues[7]		= 7;
			optionText[7]		= "7-"+res.getString("ShowScans7");

			optionValues[8]		= 8;
			optionText[8]		= "8-"+res.getString("ShowScans8");

			optionValues[9]		= 9;
			optionText[9]		= "9-"+res.getString("ShowScans9");

			optionValues[10]	= 10;
			optionText[10]		= "10-"+res.getString("ShowScans10");

			optionValues[11]	= 11;
			optionText[11]		= "11-"+res.getString("ShowScans11");

			optionValues[12]	= 12;
			optionText[12]		= "12-"+res.getString("ShowScans12");

			optionValues[13]	= 13;
			optionText[13]		= "13-"+res.getString("ShowScans13");

			optionValues[14]	= 14;
			optionText[14]		= "14-"+res.getString("ShowScans14");

			optionValues[15]	= 15;
			optionText[15]		= "15-"+res.getString("ShowScans15");

		}
	}

	/**
	 * Codes 0 to 3 for the owned container column.
	 */
	public static class OwnedContainerComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public OwnedContainerComboModel()
		{
			super();
			this.optionValues	= new int[4];
			this.optionText 	= new String[4];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("rbLaundry");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("rbThisCustomer");

			optionValues[2]		= 2;
			optionText[2]		= res.getString("rbBillToCustomer");

			optionValues[3]		= 3;
			optionText[3]		= res.getString("rbMasterAccount");

		}
	}

	/**
	 * Codes 0 to 2 for the EDI method column.
	 */
	public static class EdiFaktMethodComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public EdiFaktMethodComboModel()
		{
			super();
			this.optionValues	= new int[3];
			this.optionText 	= new String[3];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("rbEdiMethodNA");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("rbEdiMethodRipplinger");

			optionValues[2]		= 2;
			optionText[2]		= res.getString("rbEdiMethodSeeberger");

		}
	}

    public static class ConsignmentNoteLevelRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

        public ConsignmentNoteLevelRBBtnGroup()
        {
            super();
            this.optionValues = new int[4];
            this.optionText = new String[4];

            optionValues[0] = 0;
            // Code 0 is paired with empty text instead of a bundle entry, and codes 1 to 3 use
            // bundle text.
            optionText[0] = "";

            optionValues[1] = 1;
            optionText[1] = res.getString("lblCustomer");

            optionValues[2] = 2;
            optionText[2] = res.getString("Department");

            optionValues[3] = 3;
            optionText[3] = res.getString("Delivery_Point");
        }

    }

    /**
     * Codes 0 to 2 for the allocation method column.
     */
    public static class AllocationMethodCmbModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public AllocationMethodCmbModel()
		{
			super();
			this.optionValues	= new int[3];
			this.optionText 	= new String[3];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("lblNoAllocation");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("lblAllocationViaPDA");

			optionValues[2]		= 2;
			optionText[2]		= res.getString("lblAllocationViaWeb");

		}
	}

	/**
	 * Codes 0 to 2 for the print invoice column.
	 */
	public static class PrintInvoiceComboModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public PrintInvoiceComboModel()
		{
			super();
			this.optionValues	= new int[3];
			this.optionText 	= new String[3];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("Not_printed");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("Local");

			optionValues[2]		= 2;
			optionText[2]		= res.getString("External");

		}
	}
	/**
	 * Two codes, 0 and 1. No column in initColumns uses this class as its value class.
	 */
	public static class CreditCardGeneratePaymentRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public CreditCardGeneratePaymentRBBtnGroup()
		{
			super();
			this.optionValues	= new int[2];
			this.optionText 	= new String[2];

			optionValues[0]		= 0;
			optionText[0]		= res.getString("rbCreditCardPaymentManual");

			optionValues[1]		= 1;
			optionText[1]		= res.getString("rbCreditCardPaymentAuto");

		}
	}

	/**
	 * Codes 1 to 3 for the main locker customer column, following the same parallel-array pattern
	 * as the groups above.
	 */
	public static class LockerMainCustomerRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");
		public LockerMainCustomerRBBtnGroup() {
			super();
			this.optionValues	= new int[3];
			this.optionText 	= new String[3];

			optionValues[0]		= 1;
			optionText[0]		= res.getString("rbLockerNotApplicable");

			optionValues[1]		= 2;
			optionText[1]		= res.getString("rbLockerMainCust");

			optionValues[2]		= 3;
			optionText[2]		= res.getString("rbLockerBelongsToCust");
		}
	}
}
