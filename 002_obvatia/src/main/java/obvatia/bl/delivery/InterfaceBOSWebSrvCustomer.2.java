package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;

import javax.annotation.PostConstruct;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point a new instance, so every instance reads the settings
 * and modules of the plant that is current when it is created. A single shared instance would keep
 * the first plant's values.
 */
@Service
@Scope ("prototype")
public class InterfaceBOSWebSrvCustomer implements MethodObject
{
	// This is captured when the field is initialised, before initialize() runs. The plant used for
	// every lookup below is the one belonging to the session current at construction time.
	protected Session session = AppServer.getCurrentSession();	
	
	// Every field below keeps its declared default whenever its lookup throws. The string settings
	// then stay null, the int and float settings stay 0, and the boolean settings and module flags
	// stay false.
	String settingDeliveryNoteLayout = null;	
	String settingConsignmentNoteLayout = null;
	String settingReplacementGrade = null;
	
	int settingDebtorChange = 0;
	int settingCustomerAssociation = 0;
	int settingReturnLinnen = 0;
	int settingStandardQtyDefinition = 0;
	int settingConsignmentNoteLevel = 0;
	int settingInvoiceMethod = 0;
	int settingDefaultPaymentType = 0;
	int settingBankAccountObligated = 0;
	int settingDelinquentAfter = 0;
	int settingFinanceChargePutOn = 0;
	int settingFinanceChargeDays = 0;
	int settingSendStatement = 0;
	int settingReturnGarments = 0;
	int settingShowOnDeliveryNote = 0;
	int settingGarmentRentSpecification = 0;
	int settingRepairRented = 0;
	int settingRepairCog = 0;
	int settingPrepEmblemSpecification = 0;
	int settingDaysNoPrepCharge = 0;
	int settingSortBatchInterface = 0;
	
	int settingBillingTab = 0;
	
	float settingMinimumInvoiceAmount = 0;
	float settingCreditLimit = 0;
	
	boolean settingPostalCodeLookup = false;
	boolean settingOtherBuBillTo = false;
	boolean settingInscanBasedForecast = false;
	boolean settingDeliveryDaysUS = false;
	boolean settingSuppressPrintDelNote = false;
	boolean settingClusterObligated = false;
	boolean settingSoilCount = false;
	boolean settingMinInvoiceAmntTobeReached = false;
	boolean settingBankInstitution = false;
	boolean settingSuppressPrintDelNoteBatch = false;
	boolean settingCodeGarmentsUniquely = false;
	boolean settingCogAllowedOnlyPlpc = false;
	boolean settingAllowAutomaticSales = false;
	boolean settingSwingSuitDelivery = false;
	
	boolean settingRentSpecification1 = false;
	boolean settingRentSpecification2 = false;
	boolean settingRentSpecification3 = false;
	boolean settingRentSpecification4 = false;
	boolean settingRentSpecification5 = false;
	boolean settingRentSpecification6 = false;
	
	boolean settingRestockFeeDefault = false;
	boolean settingChargeResidualValue = false;
	boolean settingChargeLossCharge = false;
	boolean settingChargeWashFirstIssue = false;
	
	boolean settingGeneralPrepChargeDefault = false;
	boolean settingFlatRatedTypeCharge = false;
	
	// Only 10 or 20 are ever stored here. It starts at 10 so that a failed lookup leaves the same
	// value as the fallback in initialize().
	int settingCocDefinition = 10;
	
	boolean hasBde = false;
	boolean hasPostalCode = false;
	boolean hasLvmInternet = false;
	boolean hasBklInternet = false;
	boolean hasSortingSystem = false;
	boolean hasMAG = false;	
	boolean hasKNT = false;
	boolean hasKNTCompletness = false;
	boolean hasPointForSale = false;
	boolean hasInvoicePerActivity = false;
	boolean hasExtInvoiceStralfors = false;
	boolean hasFAXModule = false;
	boolean hasEDIFAKT = false;
	boolean hasEDIFAKTOIO = false;
	boolean hasAssistedSorting = false;
	boolean hasAmtsort = false;
	boolean hasExtendedCodeUniqueCog = false;
	boolean hasDepositStock = false;
	boolean hasPWBBASIS = false;
	
	// This stays 0 when the COMBINELOCKERGD lookup fails.
	int ssCombineLockerGD = 0;
	
	// Loads all plant settings and module flags once, after injection. Each lookup has its own try
	// block, so a missing or unreadable setting is only logged. That field keeps its default and
	// the remaining lookups still run, which means the bean is always created even if some
	// settings cannot be read.
	@PostConstruct
	private void initialize()
	{
		// This line sits outside any try block. If there is no current business unit, or it has no
		// plant, the exception leaves this method and bean creation fails. Every lookup below uses
		// this one plant.
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		
		try
		{
			// String settings are stored as returned and are not trimmed or validated. A failed
			// read leaves the field null, so callers must handle null layouts and a null
			// replacement grade.
			settingDeliveryNoteLayout = AppServer.getInstance().getStringSettingValue(plant, "DELIVERYNOTELAYOUT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting DELIVERYNOTELAYOUT");
		}
				
		try
		{
			settingConsignmentNoteLayout = AppServer.getInstance().getStringSettingValue(plant, "CONSIGNMENTNOTELAYOUT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CONSIGNMENTNOTELAYOUT");
		}
		
		try
		{
			settingReplacementGrade = AppServer.getInstance().getStringSettingValue(plant, "REPLACEMENTGRADE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting REPLACEMENTGRADE");
		}
		
		// The int settings are read raw and are not range-checked here. Callers must accept
		// whatever value is configured, including 0 when the lookup fails.
		try
		{
			settingDebtorChange = AppServer.getInstance().getIntSettingValue(plant, "DEBTORCHANGE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting DEBTORCHANGE");
		}
		try
		{
			// The setting key is RETURNLINEN, spelled differently from the field name
			// settingReturnLinnen. Search by the key string when tracing where it is configured.
			settingReturnLinnen = AppServer.getInstance().getIntSettingValue(plant, "RETURNLINEN");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting RETURNLINEN");
		}
		try
		{
			settingConsignmentNoteLevel = AppServer.getInstance().getIntSettingValue(plant, "CONSIGNMENTNOTELEVEL");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CONSIGNMENTNOTELEVEL");
		}
		try
		{
			settingCustomerAssociation = AppServer.getInstance().getIntSettingValue(plant, "CUSTOMERASSOCIATION");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CUSTOMERASSOCIATION");
		}		
		try
		{
			settingStandardQtyDefinition = AppServer.getInstance().getIntSettingValue(plant, "STANDARDQTYDEFINITION");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting STANDARDQTYDEFINITION");
		}		
		try
		{
			settingInvoiceMethod = AppServer.getInstance().getIntSettingValue(plant, "INVOICEMETHOD");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting INVOICEMETHOD");
		}
		try
		{
			// The float settings fall back to 0 on failure, so a minimum invoice amount or credit
			// limit that cannot be read behaves as 0.
			settingMinimumInvoiceAmount = AppServer.getInstance().getFloatSettingValue(plant, "MINIMUMINVOICEAMOUNT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting MINIMUMINVOICEAMOUNT");
		}
		try
		{
			settingCreditLimit = AppServer.getInstance().getFloatSettingValue(plant, "CREDITLIMIT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CREDITLIMIT");
		}
		try
		{
			settingDefaultPaymentType = AppServer.getInstance().getIntSettingValue(plant, "DEFAULTPAYMENTTYPE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting DEFAULTPAYMENTTYPE");
		}
		try
		{
			settingBankAccountObligated = AppServer.getInstance().getIntSettingValue(plant, "BANKACCOUNTOBLIGATED");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting BANKACCOUNTOBLIGATED");
		}
		try
		{
			settingDelinquentAfter = AppServer.getInstance().getIntSettingValue(plant, "DELINQUENTAFTER");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting DELINQUENTAFTER");
		}
		try
		{
			settingFinanceChargeDays = AppServer.getInstance().getIntSettingValue(plant, "FINANCECHARGEDAYS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting FINANCECHARGEDAYS");
		}
		try
		{
			settingFinanceChargePutOn = AppServer.getInstance().getIntSettingValue(plant, "FINANCECHARGEPUTON");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting FINANCECHARGEPUTON");
		}
		try
		{
			settingSendStatement = AppServer.getInstance().getIntSettingValue(plant, "SENDSTATEMENT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting SENDSTATEMENT");
		}
		try
		{
			settingReturnGarments = AppServer.getInstance().getIntSettingValue(plant, "RETURNGARMENTS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting RETURNGARMENTS");
		}
		try
		{
			settingShowOnDeliveryNote = AppServer.getInstance().getIntSettingValue(plant, "SHOWONDELIVERYNOTE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting SHOWONDELIVERYNOTE");
		}
		try
		{
			settingGarmentRentSpecification = AppServer.getInstance().getIntSettingValue(plant, "GARMENTRENTSPECIFICATION");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting GARMENTRENTSPECIFICATION");
		}
		try
		{
			settingRepairRented = AppServer.getInstance().getIntSettingValue(plant, "REPAIRRENTED");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting REPAIRRENTED");
		}
		try
		{
			settingRepairCog = AppServer.getInstance().getIntSettingValue(plant, "REPAIRCOG");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting REPAIRCOG");
		}
		try
		{
			settingPrepEmblemSpecification = AppServer.getInstance().getIntSettingValue(plant, "PREPEMBLEMSPECIFICATION");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting PREPEMBLEMSPECIFICATION");
		}
		try
		{
			settingDaysNoPrepCharge = AppServer.getInstance().getIntSettingValue(plant, "DAYSNOPREPCHARGE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting DAYSNOPREPCHARGE");
		}
		try
		{
			settingSortBatchInterface = AppServer.getInstance().getIntSettingValue(plant, "SORTBATCHINTERFACE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting SORTBATCHINTERFACE");
		}
		try
		{
			settingBillingTab = AppServer.getInstance().getIntSettingValue(plant, "BILLINGTAB");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting BILLINGTAB");
		}
		
		// The boolean settings are read with the same per-setting isolation. A failed read leaves
		// the flag false, so the feature it guards behaves as switched off for this plant.
		try
		{
			settingOtherBuBillTo = AppServer.getInstance().getBooleanSettingValue(plant, "OTHERBUBILLTO");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting OTHERBUBILLTO");
		}
		try
		{
			settingPostalCodeLookup = AppServer.getInstance().getBooleanSettingValue(plant, "POSTALCODELOOKUP");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting POSTALCODELOOKUP");
		}
		try
		{
			settingSoilCount = AppServer.getInstance().getBooleanSettingValue(plant, "SOILCOUNT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting SOILCOUNT");
		}
		try
		{
			settingInscanBasedForecast = AppServer.getInstance().getBooleanSettingValue(plant, "INSCANBASEDFORECAST");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting INSCANBASEDFORECAST");
		}		
		try
		{
			// The setting key contains an underscore, DELIVERYDAYS_US, unlike the other keys. Keep
			// it exactly as written.
			settingDeliveryDaysUS = AppServer.getInstance().getBooleanSettingValue(plant, "DELIVERYDAYS_US");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting DELIVERYDAYS_US");
		}		
		try
		{
			settingSuppressPrintDelNote = AppServer.getInstance().getBooleanSettingValue(plant, "SUPPRESSPRINTDELNOTE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting SUPPRESSPRINTDELNOTE");
		}		
		try
		{
			settingClusterObligated = AppServer.getInstance().getBooleanSettingValue(plant, "CLUSTEROBLIGATED");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CLUSTEROBLIGATED");
		}
		
		try
		{
			settingMinInvoiceAmntTobeReached = AppServer.getInstance().getBooleanSettingValue(plant, "MININVOICEAMNTTOBEREACHED");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting MININVOICEAMNTTOBEREACHED");
		}
		
		try
		{
			settingBankInstitution = AppServer.getInstance().getBooleanSettingValue(plant, "BANKINSTITUTION");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting BANKINSTITUTION");
		}
		
		try
		{
			settingSuppressPrintDelNoteBatch = AppServer.getInstance().getBooleanSettingValue(plant, "SUPPRESSPRINTDELNOTEBATCH");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting SUPPRESSPRINTDELNOTEBATCH");
		}
		
		try
		{
			settingCodeGarmentsUniquely = AppServer.getInstance().getBooleanSettingValue(plant, "CODEGARMENTSUNIQUELY");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CODEGARMENTSUNIQUELY");
		}
		
		try
		{
			settingCogAllowedOnlyPlpc = AppServer.getInstance().getBooleanSettingValue(plant, "COGALLOWEDONLYPLPC");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting COGALLOWEDONLYPLPC");
		}
		
		try
		{
			settingAllowAutomaticSales = AppServer.getInstance().getBooleanSettingValue(plant, "ALLOWAUTOMATICSALES");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting ALLOWAUTOMATICSALES");
		}
		
		try
		{
			settingSwingSuitDelivery = AppServer.getInstance().getBooleanSettingValue(plant, "SWINGSUITDELIVERY");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting SWINGSUITDELIVERY");
		}
		
		// The six rent specifications share one try block. If reading number k throws, numbers 1
		// to k-1 keep their loaded values and numbers k to 6 stay false. For example, a failure on
		// RENTSPECIFICATION3 leaves 1 and 2 loaded and 3 to 6 false. Only one log entry covers the
		// whole range.
		try
		{
			settingRentSpecification1 = AppServer.getInstance().getBooleanSettingValue(plant, "RENTSPECIFICATION1");
			settingRentSpecification2 = AppServer.getInstance().getBooleanSettingValue(plant, "RENTSPECIFICATION2");
			settingRentSpecification3 = AppServer.getInstance().getBooleanSettingValue(plant, "RENTSPECIFICATION3");
			settingRentSpecification4 = AppServer.getInstance().getBooleanSettingValue(plant, "RENTSPECIFICATION4");
			settingRentSpecification5 = AppServer.getInstance().getBooleanSettingValue(plant, "RENTSPECIFICATION5");
			settingRentSpecification6 = AppServer.getInstance().getBooleanSettingValue(plant, "RENTSPECIFICATION6");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting RENTSPECIFICATION1-RENTSPECIFICATION6");
		}
		
		try
		{
			settingRestockFeeDefault = AppServer.getInstance().getBooleanSettingValue(plant, "RESTOCKFEEDEFAULT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting RESTOCKFEEDEFAULT");
		}
		
		try
		{
			settingChargeResidualValue = AppServer.getInstance().getBooleanSettingValue(plant, "CHARGERESIDUALVALUE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CHARGERESIDUALVALUE");
		}
		
		try
		{
			settingChargeLossCharge = AppServer.getInstance().getBooleanSettingValue(plant, "CHARGELOSSCHARGE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CHARGELOSSCHARGE");
		}
		
		try
		{
			settingChargeWashFirstIssue = AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHFIRSTISSUE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CHARGEWASHFIRSTISSUE");
		}
		
		try
		{
			settingGeneralPrepChargeDefault = AppServer.getInstance().getBooleanSettingValue(plant, "GENERALPREPCHARGEDEFAULT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting GENERALPREPCHARGEDEFAULT");
		}
		
		try
		{
			settingFlatRatedTypeCharge = AppServer.getInstance().getBooleanSettingValue(plant, "FLATRATEDTYPECHARGE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting FLATRATEDTYPECHARGE");
		}
		
		// coc definition, can be 10 (BDE) or 20; setting value 2 maps to 20, anything else to 10
		try
		{
			// The raw setting value is not kept; it is mapped straight away. A value of 2 gives
			// 20, and any other value gives 10, so 0, 1 and 3 all become 10.
			settingCocDefinition = AppServer.getInstance().getIntSettingValue(plant, "COCDEFINITION");
			// Worked values: a setting of 2 stores 20 and a setting of 5 stores 10. If the BDE
			// module is present, both end as 10 after the module check further down.
			if (settingCocDefinition == 2)
				settingCocDefinition = 20;
			else
				settingCocDefinition = 10;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving system setting COCDEFINITION");
			// This reset makes the fallback explicit, so the field is 10 after any failure in this
			// block, whatever it held before.
			settingCocDefinition = 10;
		}
		
		try
		{
			ssCombineLockerGD = AppServer.getInstance().getIntSettingValue(plant, "COMBINELOCKERGD");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving system setting COMBINELOCKERGD");
			// This resets the field to 0 after a failed lookup, matching its declared default.
			ssCombineLockerGD = 0;
		}	
		
		// if BDE module then cocdef=bde
		try
		{
			// The module lookups take the plant code, whereas the settings lookups take the plant
			// object. A failure leaves the flag false, so that module is treated as absent.
			hasBde = AppServer.getInstance().hasModule(plant.getCode(), "BDE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module BDE");
		}		
		
		// This check must stay after the COCDEFINITION block. With the BDE module present it
		// forces 10 even when the setting says 2; moving it earlier would let the setting
		// overwrite it. If the BDE lookup fails, hasBde stays false and the setting's mapped value
		// is kept.
		if (hasBde)
		{
			settingCocDefinition = 10;
		}

		// The module checks that follow do not depend on one another. Any of them can fail without
		// affecting the rest, and only hasBde feeds back into a setting.
		try
		{
			hasPostalCode = AppServer.getInstance().hasModule(plant.getCode(), "POSTALCODE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module POSTALCODE");
		}
		try
		{
			hasLvmInternet = AppServer.getInstance().hasModule(plant.getCode(), "LVMINTERNET");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module LVMINTERNET");
		}
		try
		{
			hasBklInternet = AppServer.getInstance().hasModule(plant.getCode(), "BKLINTERNET");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module BKLINTERNET");
		}
		try
		{
			hasSortingSystem = AppServer.getInstance().hasModule(plant.getCode(), "SORTINGSYSTEM");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module SORTINGSYSTEM");
		}
		try
		{
			hasMAG = AppServer.getInstance().hasModule(plant.getCode(), "MAG");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module MAG");
		}
		
		try
		{
			hasKNT = AppServer.getInstance().hasModule(plant.getCode(), "KNT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module KNT");
		}
		
		try
		{
			// The module code is spelled COMPLETENESS, while the field name drops one E. Search by
			// the string, not the field name.
			hasKNTCompletness = AppServer.getInstance().hasModule(plant.getCode(), "KNTCOMPLETENESS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module KNTCOMPLETENESS");
		}
		
		try
		{
			// The module code is POINTOFSALE, while the field name reads PointForSale. Search by
			// the string when tracing this flag.
			hasPointForSale = AppServer.getInstance().hasModule(plant.getCode(), "POINTOFSALE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module POINTOFSALE");
		}	
		
		try
		{
			hasInvoicePerActivity = AppServer.getInstance().hasModule(plant.getCode(), "INVOICEPERACTIVITY");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module INVOICEPERACTIVITY");
		}
		
		// Each module flag is looked up separately. Adding a new module means adding a field, a
		// try block and a log message naming the same code, so that the log shows which lookup
		// failed.
		try
		{
			hasExtInvoiceStralfors = AppServer.getInstance().hasModule(plant.getCode(), "EXTINVOICESTRALFORS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module EXTINVOICESTRALFORS");
		}
		
		try
		{
			hasFAXModule = AppServer.getInstance().hasModule(plant.getCode(), "FAXMODULE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module FAXMODULE");
		}
		
		try
		{
			hasEDIFAKT = AppServer.getInstance().hasModule(plant.getCode(), "EDIFAKT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module EDIFAKT");
		}
		
		try
		{
			hasEDIFAKTOIO = AppServer.getInstance().hasModule(plant.getCode(), "EDIFAKTOIO");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module EDIFAKTOIO");
		}
		
		try
		{
			hasAssistedSorting = AppServer.getInstance().hasModule(plant.getCode(), "ASSISTEDSORTING");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module ASSISTEDSORTING");
		}
		
		try
		{
			hasAmtsort = AppServer.getInstance().hasModule(plant.getCode(), "AMTSORT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module AMTSORT");
		}
		
		try
		{
			hasExtendedCodeUniqueCog = AppServer.getInstance().hasModule(plant.getCode(), "EXTENDEDCODEUNIQUECOG");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module EXTENDEDCODEUNIQUECOG");
		}
		
		try
		{
			hasDepositStock = AppServer.getInstance().hasModule(plant.getCode(), "DEPOSITSTOCK");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module DEPOSITSTOCK");
		}
		
		try
		{
			hasPWBBASIS = AppServer.getInstance().hasModule(plant.getCode(), "PWBBASIS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module PWBBASIS");
		}
	}
}
