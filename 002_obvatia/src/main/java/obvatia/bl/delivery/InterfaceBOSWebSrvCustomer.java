/*
 * Handles customer web-service requests for the current session's plant. Each prototype instance
 * captures the session when it is built, and reads plant settings and module flags into fields
 * that later serve as defaults and gates. processCustomer picks add, update or retrieve for each
 * request customer from the header transaction type and whether its number exists. It validates
 * fields into a Customer and creates or stores it; a new customer also gets a default cost center,
 * department, delivery point and distribution point. The first error code ends the loop, after
 * which the method rolls back or commits, renders XML, fills msgResponse and logs the request.
 * Most methods after it are helpers it calls.
 */
package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDChain;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDContactPersonFunction;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCountryPostalInfo;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerEDIInfo;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.dal.customer.IPDCustomerLabelLayoutPrice;
import obvatia.dal.customer.IPDCustomerLockerPrice;
import obvatia.dal.customer.IPDCustomerPrepCharge;
import obvatia.dal.customer.IPDCustomerRestockingFeePrice;
import obvatia.dal.customer.IPDCustomerStockChargePrice;
import obvatia.dal.customer.IPDCustomersPerCluster;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDNationalAccount;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDPostalCode;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDFormLayout;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDServiceTeam;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ExceptionHandlerServer;
import javax.annotation.PostConstruct;
import obvatia.bl.customer.WebServiceLog;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import java.sql.Timestamp;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.customer.CustomerLockerPrice;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.CustomerWebSrv;
import obvatia.bl.customer.CustomersPerCluster;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.EDIFactNumber;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.ServiceTeam;
import obvatia.bl.webservice.errors.ErrorMessageDTO;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ObjectFactory;
import java.io.IOException;
import java.sql.Date;
import java.util.Iterator;
import javax.xml.bind.JAXBException;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.CountryPostalInfo;
import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.PostalCode;
import obvatia.bl.garment.LabelLayout;

/*
 * Shared state used by the customer web-service interface: its data-access
 * handles, transaction type and code constants, log levels, and the settings
 * and feature flags.
 */
@Service
@Scope ("prototype")
public class InterfaceBOSWebSrvCustomer implements MethodObject
{
    // Created from this.getClass(), so an instance of a subclass logs under the subclass name.
    // processCustomer writes its debug lines through it only after checking isDebugEnabled, so the
    // string concatenation costs nothing when debug is off.
    protected Logger logger = Logger.getLogger(this.getClass());
    // Instance handle used only when a new customer's distribution point is built, for the default
    // plant department ID and the default transport article. The many getIDByCode lookups in this
    // class are static calls on HelperService, not calls through this field.
    protected HelperService helperService;
    // Used once per new customer, to add the default distribution point together with the
    // customer's shortage and over-delivery correction flags and the derived linen reduction.
    private   CustomerService customerService;

    // Data-access handles for the tables the customer mapping touches. No statement in this class
    // assigns them, and the methods call them without null checks, so each must hold an instance
    // before processCustomer or the lookup helpers run.
    protected IPDDepartment pdDepartment;
    // Used for the customer itself and for every customer it links to: debtor, master account,
    // common customer and pay-by customer are loaded through it, and it performs the final create
    // or store.
    protected IPDCustomer pdCustomer;
    protected IPDCustomersPerCluster pdCustomersPerCluster;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    // Read at the start of processCustomer to detect a resent message, written at the end through
    // isProcessedWebServiceLog, and purged through removeWebSrvLog.
    protected IPDWebServiceLog pdWebServiceLog;
    // Compared only with 2, the NEVER_LOG value: when it equals 2, a failure to save the log
    // record is swallowed without ExceptionHandlerServer.handle. Its default 0 matches ALWAYS_LOG.
    protected int levelLog;
    // Creates the default delivery point, addressed to the visit address, for a newly added
    // customer.
    protected IPDDeliveryPoint pdDeliveryPoint;
    // Queried for the debtor's activities when the OTHERBUBILLTO setting is off and the debtor's
    // business unit must be checked.
    protected IPDCustomerActivities pdCustomerActivities;
    protected IPDBusinessUnit pdBusinessUnit;
    // Asked whether bulk packing notes exist before bulk delivery may be switched off in update
    // mode.
    protected IPDPackingNote pdPackingNote;
    protected IPDPlant pdPlant;
    protected IPDCountry pdCountry;
    protected IPDWorkstation pdWorkstation;
    // Checked for accounts-receivable transactions when DEBTORCHANGE is positive and the requested
    // debtor is a different customer.
    protected IPDARTransaction pdARTransaction;
    // Supplies the plant's highest-frequency delivery scheme when a request delivery scheme
    // carries no code.
    protected IPDDeliveryScheme pdDeliveryScheme;
    protected IPDContactPersonFunction pdContactPersonFunction;
    private IPDQualityGrade pdQualityGrade;
    // Answers whether the customer's default business unit is serviced by, or managed by, the
    // requested ordering stockroom, depending on the customer type.
    private IPDStockRoom pdStockRoom;
    private IPDPostalCode pdPostalCode;
    private IPDCountryPostalInfo pdCountryPostalInfo;
    private IPDEmployee pdEmployee;
    private IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
    private IPDCluster pdCluster;
    private IPDContactPerson pdContactPerson;
    private IPDBankInstitution pdBankInstitution;
    private IPDFormLayout pdFormLayout;
    private IPDCityCounty pdCityCounty;
    private IPDServiceTeam pdServiceTeam;
    private IPDLabelLayout pdLabelLayout;
    private IPDAddress pdAddress;
    private IPDPaymentTerms pdPaymentTerms;
    private IPDCustomerEDIInfo pdCustomerEDIInfo;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    private IPDCostCenter pdCostCenter;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDNationalAccount pdNationalAccount;
    private IPDChain pdChain;
    private IPDInvoiceFrequency pdInvoiceFrequency;
    private IPDCustomerPrepCharge pdCustomerPrepCharge;
    private IPDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;
    private IPDCustomerLabelLayoutPrice pdCustomerLabelLayoutPrice;
    private IPDStates pdStates;
    private IPDCustomerInsurancePrice pdCustomerInsurancePrice;
    private IPDCustomerStockChargePrice pdCustomerStockChargePrice;
    private IPDCustomerLockerPrice pdCustomerLockerPrice;
    protected IPDLanguage pdLanguage;

    // The mode helpers compare header.getTransactionType() with string literals of the same text,
    // not with these constants, so editing a value here leaves mode detection unchanged. Matching
    // is case-sensitive: a header with update in lower case matches no mode.
    public static final String TRANSACTIONTYPE_NEW            = "New";
    public static final String TRANSACTIONTYPE_UPDATE         = "Update";
    public static final String TRANSACTIONTYPE_REMOVE         = "Remove";
    public static final String TRANSACTIONTYPE_RETRIEVE       = "Retrieve";
    public static final String TRANSACTIONTYPE_CREATEORUPDATE = "CreateOrUpdate";

    // Response codes. processCustomer writes the literals OK and ERROR, which have the same text;
    // a replayed message reports the stored code with " - Record already processed" appended.
    public static final String CODE_OK    = "OK";
    public static final String CODE_WARNING = "WARNING";
    public static final String CODE_ERROR = "ERROR";

    //Logging
    public static final int ALWAYS_LOG   = 0;
    // Levels for levelLog, with ALWAYS_LOG at 0 above. isProcessedWebServiceLog tests only for 2,
    // so 0 and 1 behave alike there: a failed log save is handed to ExceptionHandlerServer.handle.
    public static final int ONLY_ERROR   = 1;
    public static final int NEVER_LOG    = 2;

    //Line separator & Space
    protected static final String NEWLINE = "\r\n";
    protected static final String SPACE   = " ";

    // Each instance gets its own formatter, so prototype instances never share it.
    // SimpleDateFormat keeps parse state and is not meant for concurrent use. Pattern example:
    SimpleDateFormat  dateTimeFormat     = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    // Formats whole numbers without grouping separators or decimals: 1234567 gives "1234567". A
    // fractional value is rounded with DecimalFormat's default half-even mode, so 2.5 gives "2"
    // and 3.5 gives "4".
    protected DecimalFormat integerFormat = new DecimalFormat("###0");

    // Per-instance response and result lists. They are not cleared here, so one instance reused
    protected ABSServiceResponse msgResponse;
    protected ArrayList sdResult;
    protected ArrayList fmResult;
    protected ArrayList prodResult;
    protected ArrayList poResult;

    // The session is read once, when the instance is built, not when a method runs. Prototype
    // scope gives each lookup a new instance, so each one holds the session that was current at
	protected Session session = AppServer.getCurrentSession();


    // Null means the layout and grade settings were not loaded. They stay null until something
    String                       settingDeliveryNoteLayout    = null;
    String settingConsignmentNoteLayout=null;
    String settingReplacementGrade=null;

    // Integer settings; a setting that cannot be read keeps 0. Several act as add-mode defaults,
    // for example RETURNLINEN for ReturnLinen. BANKACCOUNTOBLIGATED and BILLINGTAB instead select
    // branches of switch and if chains during validation.
    int settingDebtorChange=0;
    int settingCustomerAssociation=0;
    int settingReturnLinnen=0;
    int settingStandardQtyDefinition=0;
    int settingConsignmentNoteLevel=0;
    int settingInvoiceMethod=0;
    int settingDefaultPaymentType=0;
    int settingBankAccountObligated=0;
    int settingDelinquentAfter=0;
    int settingFinanceChargePutOn=0;
    int settingFinanceChargeDays=0;
    int settingSendStatement=0;
    int settingReturnGarments=0;
    int settingShowOnDeliveryNote=0;
    int settingGarmentRentSpecification=0;
    int settingRepairRented=0;
    int settingRepairCog=0;
    int settingPrepEmblemSpecification=0;
    int settingDaysNoPrepCharge=0;
    int settingSortBatchInterface=0;
    int settingBillingTab=0;

    // Float defaults for a new customer's minimum invoice amount and credit limit, left at 0 when
    // unreadable.
    float settingMinimumInvoiceAmount=0f;
    float settingCreditLimit=0f;

    // Boolean settings, false unless read as true. Some gate validation, such as POSTALCODELOOKUP,
    // CLUSTEROBLIGATED, OTHERBUBILLTO and BANKINSTITUTION. Others are only add-mode defaults. The
    // six rent specification flags decide which garment rent specification values 1 to 6 are
    // accepted.
    boolean settingPostalCodeLookup=false;
    boolean settingOtherBuBillTo=false;
    boolean settingInscanBasedForecast=false;
    boolean settingDeliveryDaysUS=false;
    boolean settingSuppressPrintDelNote=false;
    boolean settingClusterObligated=false;
    boolean settingSoilCount=false;
    boolean settingMinInvoiceAmntTobeReached=false;
    boolean settingBankInstitution=false;
    boolean settingSuppressPrintDelNoteBatch=false;
    boolean settingCodeGarmentsUniquely=false;
    boolean settingCogAllowedOnlyPlpc=false;
    boolean settingAllowAutomaticSales=false;
    boolean settingSwingSuitDelivery=false;
    boolean settingRentSpecification1=false;
    boolean settingRentSpecification2=false;
    boolean settingRentSpecification3=false;
    boolean settingRentSpecification4=false;
    boolean settingRentSpecification5=false;
    boolean settingRentSpecification6=false;
    boolean settingRestockFeeDefault=false;
    boolean settingChargeResidualValue=false;
    boolean settingChargeLossCharge=false;
    boolean settingChargeWashFirstIssue=false;
    boolean settingGeneralPrepChargeDefault=false;
    boolean settingFlatRatedTypeCharge=false;
    // Maximum length of CocNumber and PnNumber; the value 10 also makes both numbers digits-only.
    // initialize leaves it at 10 or 20 and nothing else.
    int                          settingCocDefinition                       = 10;

    // Plant module flags from AppServer.hasModule, false when the module is absent or the lookup
    // fails. They gate request options: without KNT OwnedContainer is forced to 0, without MAG the
    // ordering stockroom is cleared, and hasBde forces settingCocDefinition to 10.
    boolean hasBde=false;
    boolean                      hasPostalCode                              = false;
    boolean hasLvmInternet=false;
    boolean hasBklInternet=false;
    boolean hasSortingSystem=false;
    boolean hasMAG=false;
    boolean hasKNT=false;
    boolean hasKNTCompletness=false;
    boolean hasPointForSale=false;
    boolean hasInvoicePerActivity=false;
    boolean hasExtInvoiceStralfors=false;
    boolean hasFAXModule=false;
    boolean hasEDIFAKT=false;
    boolean hasEDIFAKTOIO=false;
    boolean hasAssistedSorting=false;
    boolean hasAmtsort=false;
    boolean hasExtendedCodeUniqueCog=false;
    boolean hasDepositStock=false;
    boolean hasPWBBASIS=false;

    // COMBINELOCKERGD setting, 0 when unreadable. With 0, a customer cannot combine locker
    // management with a garment dispenser, and processCustomer sets CUS072.
    int                          ssCombineLockerGD                          = 0;



	// settings cannot be read.
	@PostConstruct
	private void initialize()
	{
		// The plant comes from the session captured at construction. This call sits outside any
		// try block, so a session without a current business unit makes initialize fail, and with
		// it Spring's creation of the bean. Each setting below has its own try block, so one
		// unreadable setting is logged and leaves only its own field at the default.
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		
		try
		{
			// A failed read leaves this field null, and a new customer's delivery note layout
			// default is derived from it later.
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
		
		try
		{
			// Any positive DEBTORCHANGE value turns on the accounts-receivable check when a
			// customer points at another customer as debtor.
			settingDebtorChange = AppServer.getInstance().getIntSettingValue(plant, "DEBTORCHANGE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting DEBTORCHANGE");
		}
		try
		{
			// Stored in settingReturnLinnen under the key RETURNLINEN; it becomes a new customer's
			// ReturnLinen when the request leaves that field at -999.
			settingReturnLinnen = AppServer.getInstance().getIntSettingValue(plant, "RETURNLINEN");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting RETURNLINEN");
		}
		try
		{
			// Default consignment note level for a new customer that does not send one.
			settingConsignmentNoteLevel = AppServer.getInstance().getIntSettingValue(plant, "CONSIGNMENTNOTELEVEL");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting CONSIGNMENTNOTELEVEL");
		}
		try
		{
			// Default association type for a new customer with UseMasterAccount 2 when the request
			// omits AssociationType.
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
			// This value is used as a new RentPeriod when the request sends -999 for it.
			settingInvoiceMethod = AppServer.getInstance().getIntSettingValue(plant, "INVOICEMETHOD");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting INVOICEMETHOD");
		}
		try
		{
			// Read with getFloatSettingValue; the default minimum invoice amount of a new
			// customer.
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
			// Selects, in add mode, which payment types make a bank account mandatory: 3 for all,
			// 4 and 7 for type 5, 5 and 8 for type 6, 6 and 9 for either.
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
			// Values 1 and 2 pick the default statement layout type, IN or ST. The value 2 also
			// turns on the state and tax-authority fields for taxable customers.
			settingBillingTab = AppServer.getInstance().getIntSettingValue(plant, "BILLINGTAB");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting BILLINGTAB");
		}
		
		try
		{
			// When false, a debtor whose default business unit code differs from the customer's
			// must have at least one customer activity, else CUS015.
			settingOtherBuBillTo = AppServer.getInstance().getBooleanSettingValue(plant, "OTHERBUBILLTO");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error system setting OTHERBUBILLTO");
		}
		try
		{
			// Postal-code checking of the mail address needs both this setting and the POSTALCODE
			// module.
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
			// When true, a new customer sent without clusters is rejected with ABS007 for Cluster.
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
			// When true, own-debtor customers get bank institution validation; when false their
			// bank institution and IBAN are cleared.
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
		
		try
		{
			// The six reads share one try block. If, say, the third read throws, flags 1 and 2
			// keep their read values and flags 3 to 6 stay false.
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
			// With 20, a CocNumber such as AB-1234567 is accepted; with 10 it has a legal length
			// but fails the digits-only loop on the letters and the dash.
			settingCocDefinition = AppServer.getInstance().getIntSettingValue(plant, "COCDEFINITION");
			if (settingCocDefinition == 2)
				settingCocDefinition = 20;
			else
				settingCocDefinition = 10;
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving system setting COCDEFINITION");
			settingCocDefinition = 10;
		}
		
		try
		{
			// COMBINELOCKERGD, reset to 0 on failure so the locker and dispenser combination stays
			// refused.
			ssCombineLockerGD = AppServer.getInstance().getIntSettingValue(plant, "COMBINELOCKERGD");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving system setting COMBINELOCKERGD");
			ssCombineLockerGD = 0;
		}	
		
		// if BDE module then cocdef=bde
		try
		{
			// Module checks take plant.getCode(), while the setting reads above take the Plant
			// object itself.
			hasBde = AppServer.getInstance().hasModule(plant.getCode(), "BDE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module BDE");
		}		
		
		// This override must run after the COCDEFINITION read; placed earlier, a stored setting of
		// 2 would replace it with 20 on a plant with the BDE module.
		if (hasBde)
		{
			settingCocDefinition = 10;
		}

		try
		{
			// POSTALCODE module, paired with the POSTALCODELOOKUP setting before checkPostalCode
			// runs.
			hasPostalCode = AppServer.getInstance().hasModule(plant.getCode(), "POSTALCODE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module POSTALCODE");
		}
		try
		{
			// Without LVMINTERNET, the internet options for sales items, garment functions and
			// stock levels are switched off for the customer.
			hasLvmInternet = AppServer.getInstance().hasModule(plant.getCode(), "LVMINTERNET");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module LVMINTERNET");
		}
		try
		{
			// Without BKLINTERNET, sales-item ordering and garment functions are switched off for
			// the customer.
			hasBklInternet = AppServer.getInstance().hasModule(plant.getCode(), "BKLINTERNET");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module BKLINTERNET");
		}
		try
		{
			// With the sorting system, a requested InscanBasedForecast true is kept, and
			// OutScanSort 9 may be allowed when SORTBATCHINTERFACE is 1.
			hasSortingSystem = AppServer.getInstance().hasModule(plant.getCode(), "SORTINGSYSTEM");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module SORTINGSYSTEM");
		}
		try
		{
			// MAG gates the ordering stockroom; without it the stockroom is set to null in every
			// mode.
			hasMAG = AppServer.getInstance().hasModule(plant.getCode(), "MAG");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module MAG");
		}
		
		try
		{
			// Without KNT, OwnedContainer is forced to 0 and, unless KNTCOMPLETENESS is present
			// too, the container completeness check is off.
			hasKNT = AppServer.getInstance().hasModule(plant.getCode(), "KNT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module KNT");
		}
		
		try
		{
			hasKNTCompletness = AppServer.getInstance().hasModule(plant.getCode(), "KNTCOMPLETENESS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module KNTCOMPLETENESS");
		}
		
		try
		{
			// Needed for delivery notes with prices, together with the company short name check.
			hasPointForSale = AppServer.getInstance().hasModule(plant.getCode(), "POINTOFSALE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module POINTOFSALE");
		}	
		
		try
		{
			// Splitting invoices per activity is allowed only with this module.
			hasInvoicePerActivity = AppServer.getInstance().hasModule(plant.getCode(), "INVOICEPERACTIVITY");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module INVOICEPERACTIVITY");
		}
		
		try
		{
			// Required for SendInvoiceTo 2 and PaymentType 7, for applying a supplied
			// PrintInvoice, and for the pay-by-customer fields.
			hasExtInvoiceStralfors = AppServer.getInstance().hasModule(plant.getCode(), "EXTINVOICESTRALFORS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module EXTINVOICESTRALFORS");
		}
		
		try
		{
			// Needed for SendInvoiceBy 1.
			hasFAXModule = AppServer.getInstance().hasModule(plant.getCode(), "FAXMODULE");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module FAXMODULE");
		}
		
		try
		{
			// ILN numbers are kept only with both EDIFAKT and EDIFAKTOIO and PaymentType 4.
			hasEDIFAKT = AppServer.getInstance().hasModule(plant.getCode(), "EDIFAKT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module EDIFAKT");
		}
		
		try
		{
			// EdiMethod values 3 and 4 need EDIFAKTOIO.
			hasEDIFAKTOIO = AppServer.getInstance().hasModule(plant.getCode(), "EDIFAKTOIO");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module EDIFAKTOIO");
		}
		
		try
		{
			// OutScanSort 8 needs assisted sorting plus LockerManagement true in the request.
			hasAssistedSorting = AppServer.getInstance().hasModule(plant.getCode(), "ASSISTEDSORTING");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module ASSISTEDSORTING");
		}
		
		try
		{
			// Either this module, or the sorting system with SORTBATCHINTERFACE 1, allows
			// OutScanSort 9.
			hasAmtsort = AppServer.getInstance().hasModule(plant.getCode(), "AMTSORT");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module AMTSORT");
		}
		
		try
		{
			// With this module, COGAllowedOnlyPLPC from an update request is kept only when
			// garments are coded uniquely and a COG price table exists.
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
			// Needed for label layout prices of label type 3.
			hasPWBBASIS = AppServer.getInstance().hasModule(plant.getCode(), "PWBBASIS");
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly (e, "Error retrieving module PWBBASIS");
		}
	}


	/**
	 * Remover records da tabela de webservice log de acordo com o 
	 * valor do setting.
	 * 
	 * @throws ServerArchipelException
	 */
	public void removeWebSrvLog() throws ServerArchipelException {
		
		// Starts at 0 and stays 0 when the REMOVEWEBSERVICELOG setting cannot be read; the purge
		// below still runs with that value.
		int cleanDays = 0;

		//Retrieve the expiration days
		try {
			cleanDays = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REMOVEWEBSERVICELOG");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting REMOVEWEBSERVICELOG");
		}
		try {
			// Which records the day count selects is up to removeFromDate. A failure is logged
			// here and not thrown, although the method declares ServerArchipelException.
			pdWebServiceLog.removeFromDate(cleanDays);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error when remove records from web service log");
		}
		
	}

	/**
	 * @return ABSServiceResponse
	 */
	public ABSServiceResponse getABSServerResponse() throws ServerArchipelException{
		// Returns the response built by the latest processCustomer call on this instance, or null
		// if none has run.
		return msgResponse;
	}

	/**
	 * Saves the web service log record, updating it when it already exists.
	 * 
	 * @param wsLog existing WebServiceLog to be updated
	 * @return true if the log was saved
	 * @throws ServerArchipelException
	 */
	protected boolean isProcessedWebServiceLog(String messageID, String transactionType, String function, String application, String customer, String webUser, String returnCode, String code, String message, String data, WebServiceLog wsLog) throws ServerArchipelException {
			//configure the messagelog
			if (wsLog == null)
				wsLog = new WebServiceLog();
			
			//saves the logs
			try{
			    // The request time is stamped when the log is saved, after processing has
			    // finished. Every field is overwritten, so an existing wsLog passed in has its
			    // content replaced; processCustomer passes null, so a new WebServiceLog is filled
			    // there.
			    wsLog.setRequestTimestamp(new Timestamp (System.currentTimeMillis()));
			    wsLog.setCode(code);
			    wsLog.setFunction(function);
				wsLog.setCustomer(customer);
			    wsLog.setWebUser(webUser);
			    wsLog.setReturnCode(returnCode);
			    wsLog.setMessage(message);
				wsLog.setMessageID(messageID);
				wsLog.setTransactionType(transactionType);
				wsLog.setApplication(application);

			    // Null or empty data is stored as a single space rather than an empty buffer.
			    if ((data != null)&&(!data.equals("")))
			    	wsLog.setData(new StringBuffer(data));
			    else
			    	wsLog.setData(new StringBuffer(" "));

			    //Add/Update the log in the Web Service Log file
			    if (wsLog.getID()>0)
			    	pdWebServiceLog.store(wsLog);
			   	else
			  			pdWebServiceLog.create(wsLog);

			}
			catch(Exception e){
				// Returns false instead of throwing, unless ExceptionHandlerServer.handle itself
				// throws; processCustomer ignores the result.
				if (levelLog!= 2)
					ExceptionHandlerServer.handle(e);
				return false;
			}		
			return true;
	}

	/*
	 * Check if we are in update mode.
	 */
	private boolean isUpdateMode (ABSServiceHeader header, long id) {
		// Operator precedence groups this as Update OR (CreateOrUpdate AND id > 0). Example:
		// Update with id -1 is still update mode, CreateOrUpdate with id 42 is update mode, and
		// CreateOrUpdate with id -1 is not.
		return (header.getTransactionType().equals("Update") ||
				(header.getTransactionType().equals("CreateOrUpdate")) && id>0);
	}

	/*
	 * Check if we are in retrieve mode.
	 */
	private boolean isRetrieveMode (ABSServiceHeader header, long id) {
		// The id is only logged; the Retrieve literal is the sole test, so a retrieve for an
		// unknown number stays in retrieve mode.
		logger.debug("isRetrieveMode id = " + id);
		return (header.getTransactionType().equals("Retrieve"));
	}

	/*
	 * Check if we are in create mode.
	 */
	private boolean isAddMode (ABSServiceHeader header, long id) {
		// Mirror of isUpdateMode: New is add mode for any id, CreateOrUpdate only when id <= 0. So
		// CreateOrUpdate with id 0 or -1 adds, and with 42 it updates.
		return (header.getTransactionType().equals("New") || 
				(header.getTransactionType().equals("CreateOrUpdate")) && id<=0);
	}

	// Only null and "" count as empty; a string of spaces is non-empty, so " " passes mandatory
	// checks such as Name and PhoneNo.
	protected boolean isNotEmpty (String obj) {
		if (obj==null || obj.isEmpty())
			return false;

		return true;
	}


    // Entry point for a customer request. The method carries @AbsTransactional(doCommit = true),
    // and the body also commits and rolls back through Transaction itself. It returns stored data
    // for a replayed message, null-customer XML for Remove or any error, full customer XML for
    // retrieve, and minimal XML otherwise. If JAXB or I/O fails first it returns "". The session
    // parameter hides the field of the same name for the whole body.
    @AbsTransactional(doCommit = true)
    public String processCustomer(Session session, ArrayList customerList, ABSServiceHeader header) throws ServerArchipelException {
        boolean isAddMode = false;
        boolean isUpdateMode = false;
        boolean isRetrieveMode = false;
        String msg = null;
        String returnCode = "";
        // Carries the first failing code and an optional field name. The record loop checks its
        // code before each record and stops once it is non-empty, and the closing block reads it
        // to choose ERROR or OK.
        ErrorMessageDTO errorMessageDTO = new ErrorMessageDTO();
        errorMessageDTO.setCode("");
        errorMessageDTO.setAdditionalMessage("");
        String response = "";
        CustomerDeliveryScheme cds = null;
        ArrayList cdsList = null;
        CustomerBillingInfo customerBillingInfo = null;
        // Billing info used when the request carries billing data; in update mode it is replaced
        // by the stored billing info when the customer is its own debtor.
        CustomerBillingInfo custBillingInfo = new CustomerBillingInfo();
        // Today as java.sql.Date, used for the replay window and as the default start date of
        // price lines.
        Date today = new Date(System.currentTimeMillis());

        // Collects processed customers for the XML response; on error it is not rendered and
        // null-customer XML is returned.
        ArrayList custResultList = new ArrayList();

        try {
            returnCode = "OK";
            // Prepare message block
            ObjectFactory objFactory = new ObjectFactory();
            // A fresh response object per call, so getABSServerResponse reports this call's fields
            // and none left over from an earlier one.
            msgResponse = objFactory.createABSServiceResponse();

            // Remove is refused before any lookup: the response carries ERROR and ABS006, no log
            // record is written, and no transaction call is made.
            if (header.getTransactionType().equals("Remove")) {
                msgResponse.setMessageID(header.getMessageID());
                msgResponse.setResponseCode("ERROR");
                msgResponse.setCode("ABS006");
                msgResponse.setMessage(ErrorMessages.getInstance().getMessage("ABS006"));
                return ProcessCustomer.convertNULLToXML();
            }

            // Check if already processed from WebServiceLog
            WebServiceLog wsLog = null;
            // Looks up an earlier log record for this message ID and application, so a client
            // resending the same message can be answered from the log.
            wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());

            // A replay is answered from the log only when this is not a retrieve, the earlier
            // result was OK, the function matches ignoring case, and ABSUtil.getDaysBetween gives
            // at most 1. Example: a resent message whose first attempt ended in ERROR is processed
            // again, while one whose first attempt was OK gets the stored XML back.
            if (!isRetrieveMode(header, -1) && wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction())
                    && ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
                msgResponse.setMessageID(header.getMessageID());
                msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                msgResponse.setCode(wsLog.getCode());
                // The earlier request time is printed with dateTimeFormat so the client sees when
                // the first attempt ran.
                msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + dateTimeFormat.format(wsLog.getRequestTimestamp()));
                // The stored data goes back unchanged, without a new log record or any transaction
                // call.
                response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                return response;
            }
            Iterator itList = customerList.iterator();
            CustomerWebSrv customer = null;
            ArrayList customerPerClusterDelete = null;
            Customer cust = new Customer();
            Iterator it = null;
            // Stops at the first record that leaves an error code, so later records in the same
            // list are not examined.
            while (itList.hasNext() && !isNotEmpty(errorMessageDTO.getCode())) {
                try {
                    customer = (CustomerWebSrv) itList.next();
                    long custID = -1;
                    try {
                        // Customer number to ID; any exception is mapped to -1, which the mode
                        // helpers read as not found.
                        custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(customer.getNumber()));
                    }
                    catch (Exception e) {
                        custID = -1;
                    }

                    // Mode is decided per record, because CreateOrUpdate depends on whether this
                    // record's number already exists.
                    isAddMode = isAddMode(header, custID);
                    isUpdateMode = isUpdateMode(header, custID);
                    isRetrieveMode = isRetrieveMode(header, custID);

                    customerPerClusterDelete = new ArrayList();
                    // Existing customer: add mode is refused with CUS011, otherwise the stored row
                    // is loaded into cust so update can overlay only the fields the request
                    // supplies. Missing customer: update or retrieve gets CUS001. CreateOrUpdate
                    // never reaches CUS011, since it is add mode only when no row was found.
                    if (custID > 0) {
                        if (isAddMode)
                            errorMessageDTO.setCode("CUS011", null, true);
                        else {
                            cust.setID(custID);
                            pdCustomer.load(cust);
                        }
                    }
                    else if (isUpdateMode || isRetrieveMode(header, custID)) {
                        errorMessageDTO.setCode("CUS001", null, true);
                    }

                    // Retrieve skips all field mapping: referenced objects and price lists are
                    // loaded, the customer is added to the result list here, and continue bypasses
                    // the shared add after the catch block.
                    if (isRetrieveMode) {
                        loadDetailsForRetrieve(cust);
                        custResultList.add(cust);
                        continue;
                    }

                    // Runs in every non-retrieve mode; a number of 0 or below is reported as
                    // ABS007 for Number.
                    if (customer.getNumber() <= 0)
                        errorMessageDTO.setCode("ABS007", "Number", true);
                    cust.setNumber(customer.getNumber());

                    // Mandatory fields if ADD Mode
                    if (isAddMode) {
                        // Name is mandatory only when adding; in update an empty name leaves the
                        // loaded value in place.
                        if (!isNotEmpty(customer.getName()))
                            errorMessageDTO.setCode("ABS007", "Name", true);
                        else
                            cust.setName(customer.getName());
                    }
                    else if (isUpdateMode && isNotEmpty(customer.getName())) { // Optional in UPDATE MODE
                        cust.setName(customer.getName());
                    }

                    // Optional in both Add and Update modes
                    if ((isAddMode || (isUpdateMode && customer.getLegacyCustomerNumber() != null))) {
                        cust.setLegacyCustomerNumber((isNotEmpty(customer.getLegacyCustomerNumber()) && (customer.getLegacyCustomerNumber()).length() > 12)
                                ? customer.getLegacyCustomerNumber().substring(0, 12)
                                : customer.getLegacyCustomerNumber());
                    }

                    if (isAddMode) {
                        // A new customer without a legal name takes its trading name.
                        if (!isNotEmpty(customer.getLegalName()))
                            cust.setLegalName(customer.getName());
                        else
                            cust.setLegalName(customer.getLegalName());
                    }
                    else {
                        if (isUpdateMode && isNotEmpty(customer.getLegalName())) {
                            cust.setLegalName(customer.getLegalName());
                        }
                    }

                    if (isAddMode) {
                        // Default search name for a new customer: a name longer than 10 characters
                        // is cut to 10 and upper-cased, a shorter one is kept unchanged. Example:
                        // Grand Hotel Central becomes GRAND HOTE, while Bakery stays Bakery.
                        if (!isNotEmpty(customer.getSearchName()))
                            cust.setSearchName((isNotEmpty(customer.getName()) && (customer.getName()).length() > 10) ? customer.getName().substring(0, 10).toUpperCase() : customer.getName());
                        else
                            cust.setSearchName(customer.getSearchName());
                    }
                    else {
                        if (isUpdateMode && isNotEmpty(customer.getSearchName()))
                            cust.setSearchName(customer.getSearchName());
                    }

                    // Default business unit is mandatory in add mode and optional in update. The
                    // business unit object is attached and loaded even when the code lookup
                    // failed, after the error is recorded.
                    if (isAddMode || (isUpdateMode && customer.getDefaultBU() != null && isNotEmpty(customer.getDefaultBU().getCode()))) {
                        if (isAddMode && (customer.getDefaultBU() == null || !isNotEmpty(customer.getDefaultBU().getCode()))) {
                            errorMessageDTO.setCode("ABS007", "DefaultBU", true);
                        }
                        else {
                            long buID = -1;
                            try {
                                buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", customer.getDefaultBU().getCode());
                            }
                            catch (Exception e) {
                                buID = -1;
                            }
                            if (buID < 0) {
                                errorMessageDTO.setCode("BUN001", null, true); // BUSINESSUNIT NOT FOUND
                            }
                            cust.setDefaultBU(new BusinessUnit(buID));
                            // loadInfo fills the business unit that later steps read through
                            // cust.getDefaultBU(), such as getDefaultInvoiceFrequency and the
                            // stockroom checks.
                            pdBusinessUnit.loadInfo(cust.getDefaultBU());
                        }
                    }

                    // A request debtor with a number other than the customer's own is validated as
                    // a separate bill-to customer; no debtor, or one with the same number, makes
                    // the customer its own debtor.
                    if (isAddMode || (isUpdateMode && customer.getDebtor() != null)) {
                        if (customer.getDebtor() != null && (customer.getDebtor() == null || customer.getDebtor().getNumber() != customer.getNumber())) {
                            long debtID = -1;
                            try {
                                debtID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(customer.getDebtor().getNumber()));
                            }
                            catch (Exception e) {
                                debtID = -1;
                            }
                            if (debtID <= 0) {
                                errorMessageDTO.setCode("CUS012", null, true);
                            }
                            else {
                                customer.getDebtor().setID(debtID);
                                pdCustomer.load(customer.getDebtor());
                                // The debtor must be active today: a DateActive after today or a
                                // DateInactive on or before today gives CUS013, as
                                // ABSUtil.compareSQLDates orders them.
                                if (ABSUtil.compareSQLDates(customer.getDebtor().getDateActive(), new Date(System.currentTimeMillis())) > 0
                                        || ABSUtil.compareSQLDates(customer.getDebtor().getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {
                                    errorMessageDTO.setCode("CUS013", null, true);
                                }
                                // The debtor must be its own debtor; if its stored debtor points
                                // to another ID, CUS014 is set, which keeps bill-to links one
                                // level deep.
                                if (customer.getDebtor().getDebtor() != null && debtID != customer.getDebtor().getDebtor().getID()) {
                                    errorMessageDTO.setCode("CUS014", null, true);
                                }
                                if (!settingOtherBuBillTo) {
                                    // With OTHERBUBILLTO off, a debtor whose default business unit
                                    // code differs from the customer's needs at least one entry in
                                    // its loaded activity list, otherwise CUS015.
                                    boolean atLeastOneBU = false;
                                    SelectionCriteria sc = new SelectionCriteria();
                                    sc.addCondition("customer_id", 1, Long.valueOf(debtID), 9);
                                    pdCustomerActivities.getCollection(sc);
                                    if (customer.getDebtor().getAllCustomerActivities() != null) {
                                        it = customer.getDebtor().getAllCustomerActivities().iterator();
                                        atLeastOneBU = it.hasNext();
                                    }
                                    pdBusinessUnit.loadInfo(customer.getDebtor().getDefaultBU());
                                    if (!customer.getDefaultBU().getCode().equals(customer.getDebtor().getDefaultBU().getCode()) && !atLeastOneBU) {
                                        errorMessageDTO.setCode("CUS015", null, true);
                                    }
                                }
                                // Pointing at a debtor other than the customer itself is refused
                                // with CUS016 when that debtor already has accounts-receivable
                                // transactions. For a customer not yet stored, custID is -1 and
                                // differs from any debtor ID.
                                if (settingDebtorChange > 0) {
                                    // if Debtor_ID changed, check if the customer already have ar transactions
                                    if (custID != debtID && pdARTransaction.existsARTransactionsForCustomer(debtID)) {
                                        errorMessageDTO.setCode("CUS016", null, true);
                                    }
                                }
                            }
                            // The request debtor, now carrying its resolved ID and loaded fields,
                            // becomes the customer's debtor even if a check above set an error.
                            cust.setDebtor(customer.getDebtor());
                        }
                        else {
                            // The Debtor object takes the customer's ID, -1 for a customer not yet
                            // stored, and its number. isOwnDebtor then gates invoice address, bank
                            // and billing-detail handling below.
                            cust.setOwnDebtor(true);
                            cust.setDebtor(new Debtor(custID));
                            cust.getDebtor().setNumber(customer.getNumber());
                        }
                    }

                    if (isAddMode || (isUpdateMode && customer.getDateActive() != null)) {
                        // A DateActive equal to ABSUtil.getABSNullDate() counts as an invalid date
                        // (ABS004); null only means the date was not sent.
                        if (customer.getDateActive() != null && customer.getDateActive().getTime() == ABSUtil.getABSNullDate().getTime())
                            errorMessageDTO.setCode("ABS004", "DateActive", true);
                        if (isAddMode) {
                            cust.setActive(true);
                            cust.setDateInactive(ABSUtil.getABSMaxDate()); // always insert it as Active .. DateInactive = MaxDate
                        }
                        // Without a request date a new customer becomes active today; in update
                        // the supplied date replaces the stored one.
                        if (isAddMode && customer.getDateActive() == null) {
                            cust.setDateActive(new Date(System.currentTimeMillis()));
                        }
                        else
                            cust.setDateActive(customer.getDateActive());
                    }
                    // Throughout this method -999 marks an integer field the request left unset.
                    // CustomerType accepts 0 or 1, and a new customer without it gets 0.
                    if (isAddMode || (isUpdateMode && customer.getCustomerType() != -999)) {
                        if ((customer.getCustomerType() != -999 && customer.getCustomerType() != 1 && customer.getCustomerType() != 0)) {
                            errorMessageDTO.setCode("ABS005", "CustomerType", true);
                        }
                        else
                            if (isAddMode && customer.getCustomerType() == -999) {
                                cust.setCustomerType(0);
                            }
                            else
                                cust.setCustomerType(customer.getCustomerType());
                    }
                    // E-mail is copied in every mode with no presence check, so in update the
                    // request value replaces the stored one whatever it holds.
                    cust.setEMail(customer.getEMail());

                    // A new customer without a country gets the plant country of the caller's
                    // session. A supplied code is resolved, and an unknown one sets CUS018 but is
                    // still attached with ID -1. loadInfo then fills the country.
                    if (isAddMode || ((isUpdateMode && customer.getCountry() != null && isNotEmpty(customer.getCountry().getCode())))) {
                        if (isAddMode && customer.getCountry() == null) {
                            cust.setCountry(session.getCurrentBusinessUnit().getPlant().getCountry());
                        }
                        else {
                            long countryID = -1;
                            try {
                                countryID = HelperService.getIDByCode("COUNTRY", "CODE", "COUNTRY_ID", customer.getCountry().getCode());
                            }
                            catch (Exception e) {
                                countryID = -1;
                            }

                            if (countryID == -1) {
                                errorMessageDTO.setCode("CUS018", null, true);
                            }
                            customer.getCountry().setID(countryID);
                            cust.setCountry(customer.getCountry());
                        }
                        pdCountry.loadInfo(cust.getCountry());
                    }
                    // The mail address is taken only when both city and zip code are present; a
                    // new customer without them gets ABS007 for MailAddress.
                    if (customer.getMailAddress() != null && isNotEmpty(customer.getMailAddress().getCity()) && isNotEmpty(customer.getMailAddress().getZipCode())) {
                        // Postal validation needs both POSTALCODELOOKUP and the POSTALCODE module,
                        // and checks the zip against the request country's resolved ID.
                        if (settingPostalCodeLookup && hasPostalCode) {
                            if (!checkPostalCode(customer.getMailAddress(), customer.getCountry().getID()))
                                errorMessageDTO.setCode("CUS017", null, true);
                        }
                        // Update replaces the address data but keeps the stored address ID so the
                        // existing row is rewritten: with a stored address 57, the request address
                        // is given ID 57. Without a stored address the ID becomes -1.
                        long mailAddressID = (isUpdateMode && cust.getMailAddress() != null) ? cust.getMailAddress().getID() : -1;
                        cust.setMailAddress(customer.getMailAddress());
                        if (isUpdateMode)
                            cust.getMailAddress().setID(mailAddressID);
                    }
                    else {
                        if (isAddMode)
                            errorMessageDTO.setCode("ABS007", "MailAddress", true);
                    }
                    // PhoneNo is mandatory for a new customer; in update an empty value keeps the
                    // stored number.
                    if (isAddMode && !isNotEmpty(customer.getPhoneNo())) {
                        errorMessageDTO.setCode("ABS007", "PhoneNo", true);
                    }
                    else if (isAddMode || (isUpdateMode && isNotEmpty(customer.getPhoneNo()))) {
                        cust.setPhoneNo(customer.getPhoneNo());
                    }
                    if (isAddMode || (isUpdateMode && customer.getFaxNo() != null)) {
                        // Fax numbers are cut to 15 characters; in update any non-null value
                        // replaces the stored one.
                        cust.setFaxNo((isNotEmpty(customer.getFaxNo()) && (customer.getFaxNo()).length() > 15) ? customer.getFaxNo().substring(0, 15) : customer.getFaxNo());
                    }
                    if (isAddMode || (isUpdateMode && customer.getLanguage() != null && isNotEmpty(customer.getLanguage().getCode()))) {
                        // A new customer without a language gets the caller session's current
                        // language; a supplied code must resolve (CUS019).
                        if (isAddMode && customer.getLanguage() == null) {
                            cust.setLanguage(session.getCurrentLanguage());
                        }
                        else {
                            long languageID = -1;
                            try {
                                languageID = HelperService.getIDByCode("LANGUAGES", "CODE", "LANGUAGE_ID", customer.getLanguage().getCode());
                            }
                            catch (Exception e) {
                                languageID = -1;
                            }

                            if (languageID <= 0) {
                                errorMessageDTO.setCode("CUS019", null, true);
                            }
                            customer.getLanguage().setID(languageID);
                            cust.setLanguage(customer.getLanguage());
                        }
                    }
                    // An employee number of -999 means no service employee. Otherwise getEmployee
                    // must find the number under its plant and dialog filter, else CUS020 is set
                    // and cust receives null.
                    if (((isAddMode || (isUpdateMode && customer.getServiceEmployee().getEmployeeNumber() != -999)) && customer.getServiceEmployee().getEmployeeNumber() != -999)) {
                        Employee empl = getEmployee(customer.getServiceEmployee().getEmployeeNumber());
                        if (empl == null) {
                            errorMessageDTO.setCode("CUS020", null, true);
                        }
                        cust.setServiceEmployee(empl);
                    }

                    // MarketSegment is required: in add mode a missing segment or empty code gives
                    // ABS007, and a code that resolves to no ID gives CUS021.
                    if (isAddMode || (isUpdateMode && customer.getMarketSegment() != null && isNotEmpty(customer.getMarketSegment().getCode()))) {
                        if ((isAddMode && customer.getMarketSegment() == null) || !isNotEmpty(customer.getMarketSegment().getCode()))
                            errorMessageDTO.setCode("ABS007", "MarketSegment", true);

                        long marketSegmentID = -1;
                        try {
                            marketSegmentID = HelperService.getIDByCode("MARKETSEGMENT", "CODE", "MARKETSEGMENT_ID", customer.getMarketSegment().getCode());
                        }
                        catch (Exception e) {
                            marketSegmentID = -1;
                        }
                        if (marketSegmentID <= 0) {
                            errorMessageDTO.setCode("CUS021", null, true);
                        }
                        customer.getMarketSegment().setID(marketSegmentID);
                        cust.setMarketSegment(customer.getMarketSegment());

                    }
                    // SIC codes are cut to 6 characters in every mode, without a presence check.
                    cust.setSicCode(isNotEmpty(customer.getSicCode()) && customer.getSicCode().length() > 6 ? customer.getSicCode().substring(0, 6) : customer.getSicCode());

                    // National account is optional; on an unknown code (CUS022) the object is
                    // attached without a resolved ID.
                    if ((isAddMode || (isUpdateMode && customer.getNationalAccount() != null)) && customer.getNationalAccount() != null) {
                        long nationalAccountID = -1;
                        try {
                            nationalAccountID = HelperService.getIDByCode("NATIONALACCOUNT", "CODE", "NATIONALACCOUNT_ID", customer.getNationalAccount().getCode());
                        }
                        catch (Exception e) {
                            nationalAccountID = -1;
                        }
                        if (nationalAccountID <= 0) {
                            errorMessageDTO.setCode("CUS022", null, true);
                        }
                        else
                            customer.getNationalAccount().setID(nationalAccountID);
                        cust.setNationalAccount(customer.getNationalAccount());
                    }

                    // SalesArea follows the MarketSegment pattern: required in add mode, and an
                    // unresolved code gives CUS023.
                    if (isAddMode || (isUpdateMode && customer.getSalesArea() != null && isNotEmpty(customer.getSalesArea().getCode()))) {
                        if ((isAddMode && customer.getSalesArea() == null) || !isNotEmpty(customer.getSalesArea().getCode()))
                            errorMessageDTO.setCode("ABS007", "SalesArea", true);

                        long salesAreaID = -1;
                        try {
                            salesAreaID = HelperService.getIDByCode("SALESAREA", "CODE", "SALESAREA_ID", customer.getSalesArea().getCode());
                        }
                        catch (Exception e) {
                            salesAreaID = -1;
                        }
                        if (salesAreaID <= 0) {
                            errorMessageDTO.setCode("CUS023", null, true);
                        }
                        customer.getSalesArea().setID(salesAreaID);
                        cust.setSalesArea(customer.getSalesArea());
                    }

                    // Chain is optional in both modes; an unknown code gives CUS024.
                    if ((isAddMode || (isUpdateMode && customer.getChain() != null && isNotEmpty(customer.getChain().getCode())))&& customer.getChain() != null) {
                        long chainID = -1;
                        try {
                            chainID = HelperService.getIDByCode("CHAIN", "CODE", "CHAIN_ID", customer.getChain().getCode());
                        }
                        catch (Exception e) {
                            chainID = -1;
                        }

                        if (chainID <= 0) {
                            errorMessageDTO.setCode("CUS024", null, true);
                        }
                        customer.getChain().setID(chainID);
                        cust.setChain(customer.getChain());
                    }

                    // UseMasterAccount accepts 1, 2 or 3. In update, switching to 2 is refused
                    // with CUS025 when pdCustomer finds customers for the master account and the
                    // value differs from the stored one.
                    if (isAddMode || (isUpdateMode && customer.getMasterAccount() != null && customer.getUseMasterAccount() != -999)) {
                        if (isAddMode && (customer.getMasterAccount() == null || customer.getUseMasterAccount() == -999))
                            cust.setUseMasterAccount(1);
                        if ((customer.getUseMasterAccount() != 1 && customer.getUseMasterAccount() != 2 && customer.getUseMasterAccount() != 3))
                            errorMessageDTO.setCode("ABS005", "MasterAccount", true);
                        boolean existsAnotherCustomers = false;

                        ArrayList ar = pdCustomer.existsCustomersForMasterAccount(customer.getID());

                        if (ar != null && ar.size() > 0)
                            existsAnotherCustomers = true;
                        if (isUpdateMode && customer.getUseMasterAccount() == 2 && existsAnotherCustomers && customer.getUseMasterAccount() != cust.getUseMasterAccount())
                            errorMessageDTO.setCode("CUS025", null, true);

                        cust.setUseMasterAccount(customer.getUseMasterAccount());
                    }

                    // Option 3 links the customer to a master account: its number must name an
                    // existing customer (CUS001) whose own UseMasterAccount is 2 (CUS026).
                    if ((customer.getUseMasterAccount() == 3) && ((isAddMode || (isUpdateMode && customer.getMasterAccount() != null && customer.getMasterAccount().getNumber() != -999)))) {
                        if ((customer.getMasterAccount() == null || customer.getMasterAccount().getNumber() == -999))
                            errorMessageDTO.setCode("ABS007", "MasterAccountNumber", true);

                        long masterAccountID = -1;
                        try {
                            masterAccountID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(customer.getMasterAccount().getNumber()));
                        }
                        catch (Exception e) {
                            masterAccountID = -1;
                        }
                        if (masterAccountID <= 0) {
                            errorMessageDTO.setCode("CUS001", null, true);
                        }
                        else {
                            Customer masterCustomer = new Customer(masterAccountID);
                            pdCustomer.loadInfo(masterCustomer);
                            if (masterCustomer.getUseMasterAccount() != 2)
                                errorMessageDTO.setCode("CUS026", null, true);
                        }
                        customer.getMasterAccount().setID(masterAccountID);
                        cust.setMasterAccount(customer.getMasterAccount());
                    }

                    // AssociationType follows UseMasterAccount: 1 forces 0; 2 allows 0 or 1 and
                    // defaults to CUSTOMERASSOCIATION; 3 allows 2 or 3 and defaults to 2. Example:
                    // UseMasterAccount 3 with AssociationType 1 gives ABS005.
                    if ((isAddMode || (isUpdateMode && customer.getAssociationType() != -999))) {
                       if (customer.getUseMasterAccount() == 1) {
                            cust.setAssociationType(0);
                        }
                        else if (customer.getUseMasterAccount() == 2) {
                            if (isAddMode && customer.getAssociationType() == -999) {
                                cust.setAssociationType(settingCustomerAssociation);
                            }
                            else {
                                if ((customer.getAssociationType() != 0 && customer.getAssociationType() != 1))
                                    errorMessageDTO.setCode("ABS005", "AssociationType", true);
                                else
                                    cust.setAssociationType(customer.getAssociationType());
                            }
                        }
                        else if (customer.getUseMasterAccount() == 3) {
                            if (isAddMode && customer.getAssociationType() == -999) {
                                cust.setAssociationType(2);
                            }
                            else {
                                if ((customer.getAssociationType() != 2 && customer.getAssociationType() != 3))
                                    errorMessageDTO.setCode("ABS005", "AssociationType", true);
                                else
                                    cust.setAssociationType(customer.getAssociationType());
                            }
                        }

                    }

                    // Master-account price inheritance and product restriction default to false
                    // for a new option-2 customer, and are replaced in update only when sent.
                    if ((customer.getUseMasterAccount() == 2 && isAddMode) || (isUpdateMode && customer.getInheritMAPriceListObj() != null)) {
                        if (customer.getInheritMAPriceListObj() == null)
                            cust.setInheritMaPriceList(false);
                        else
                            cust.setInheritMaPriceList(customer.getInheritMAPriceListObj());
                    }

                    if ((customer.getUseMasterAccount() == 2 && isAddMode) || (isUpdateMode && customer.getRestrictOnMAProductsObj() != null)) {
                        if (customer.getRestrictOnMAProductsObj() == null)
                            cust.setRestrictOnMAProducts(false);
                        else
                            cust.setRestrictOnMAProducts(customer.getRestrictOnMAProductsObj());
                    }

                    // A new customer without currency gets the default currency of the session
                    // plant's country, read after loadInfo on that country. A supplied code must
                    // resolve (CUS027).
                    if (isAddMode || (isUpdateMode && customer.getCurrency() != null)) {
                        if (isAddMode && customer.getCurrency() == null) {
                            pdCountry.loadInfo(session.getCurrentBusinessUnit().getPlant().getCountry());
                            cust.setCurrency(session.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency());
                        }
                        else if (customer.getCurrency() != null) {
                            long currencyID = -1;
                            try {
                                currencyID = HelperService.getIDByCode("CURRENCY", "CODE", "CURRENCY_ID", customer.getCurrency().getCode());
                            }
                            catch (Exception e) {
                                currencyID = -1;
                            }

                            if (currencyID <= 0)
                                errorMessageDTO.setCode("CUS027", null, true);
                            customer.getCurrency().setID(currencyID);
                            cust.setCurrency(customer.getCurrency());
                        }
                    }
                    // Remarks are cut to 80 characters in every mode.
                    cust.setRemark(isNotEmpty(customer.getRemark()) && (customer.getRemark()).length() > 80 ? customer.getRemark().substring(0, 80) : customer.getRemark());

                    // A new customer without CocNumber gets "0". A length above
                    // settingCocDefinition gives ABS005, and with the value 10 every character
                    // must be a digit. Example with 10: 12345678901 fails on length, 12A4 on the
                    // letter, 1234 passes. A blank string skips the digit loop.
                    if (isAddMode || (isUpdateMode && customer.getCocNumber() != null)) {
                        if (isAddMode && customer.getCocNumber() == null)
                            cust.setCocNumber("0");
                        else {
                            String str = customer.getCocNumber();
                            if (str != null && str.length() > settingCocDefinition)
                                errorMessageDTO.setCode("ABS005", "CocNumber", true);
                            if (settingCocDefinition == 10 && str != null && !"".equals(str.trim())) {
                                // try to check if they all numbers, because they may have a 1-10 number definition
                                for (int i = 0; i < str.length(); i++) {
                                    char cStr = str.charAt(i);
                                    if (!Character.isDigit(cStr)) {
                                        errorMessageDTO.setCode("ABS005", "CocNumber", true);
                                    }
                                }
                            }
                            cust.setCocNumber(customer.getCocNumber());
                        }
                    }

                    // PnNumber follows the same rules as CocNumber and shares
                    // settingCocDefinition.
                    if (isAddMode || (isUpdateMode && customer.getPnNumber() != null)) {
                        if (isAddMode && customer.getPnNumber() == null)
                            cust.setPnNumber("0");
                        else {
                            String str = customer.getPnNumber();
                            if (str != null && str.length() > settingCocDefinition)
                                errorMessageDTO.setCode("ABS005", "PnNumber", true);
                            if (settingCocDefinition == 10 && str != null && !"".equals(str.trim())) {
                                // try to check if they all numbers, because they may have a 1-10 number definition
                                for (int i = 0; i < str.length(); i++) {
                                    char cStr = str.charAt(i);
                                    if (!Character.isDigit(cStr)) {
                                        errorMessageDTO.setCode("ABS005", "PnNumber", true);
                                    }
                                }
                            }
                            cust.setPnNumber(customer.getPnNumber());
                        }
                    }

                    // Customer ranking is resolved through its RANKING column rather than a code;
                    // an unknown ranking gives CUS028.
                    if ((isAddMode || (isUpdateMode && customer.getCustomerRanking() != null)) && customer.getCustomerRanking() != null) {
                        long customerRankingID = -1;
                        try {
                            customerRankingID = HelperService.getIDByCode("CUSTOMERRANKING", "RANKING", "CUSTOMERRANKING_ID", customer.getCustomerRanking().getRanking());
                        }
                        catch (Exception e) {
                            customerRankingID = -1;
                        }

                        if (customerRankingID <= 0) {
                            errorMessageDTO.setCode("CUS028", null, true);
                        }
                        customer.getCustomerRanking().setID(customerRankingID);
                        cust.setCustomerRanking(customer.getCustomerRanking());
                    }
                    // A common customer is processed in every mode whenever the request sends one.
                    // It must exist (CUS001), be inside its active dates (CUS002), and have no
                    // common customer of its own (CUS029), so common-customer links stay one level
                    // deep.
                    if ((customer.getCommonCustomer() != null)) {
                        long commonCustomerID = -1;
                        try {
                            commonCustomerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(customer.getCommonCustomer().getNumber()));
                        }
                        catch (Exception e) {
                            commonCustomerID = -1;
                        }

                        if (commonCustomerID <= 0) {
                            errorMessageDTO.setCode("CUS001", null, true);
                        }
                        else {
                            customer.getCommonCustomer().setID(commonCustomerID);
                            pdCustomer.load(customer.getCommonCustomer());
                            if (ABSUtil.compareSQLDates(customer.getCommonCustomer().getDateActive(), new Date(System.currentTimeMillis())) >= 0
                                    || ABSUtil.compareSQLDates(customer.getCommonCustomer().getDateInactive(), new Date(System.currentTimeMillis())) < 0) {
                                errorMessageDTO.setCode("CUS002", null, true);
                            }
                            if (customer.getCommonCustomer().getCommonCustomer() != null) {
                                errorMessageDTO.setCode("CUS029", null, true);
                            }
                        }
                        // CUS030 when pdCustomer.existsCommonCustomer reports true and the stored
                        // common customer differs from the requested one.
                        if (pdCustomer.existsCommonCustomer(customer.getID()) && cust.getCommonCustomer().getID() != customer.getCommonCustomer().getID()) {
                            errorMessageDTO.setCode("CUS030", null, true);
                        }
                        cust.setCommonCustomer(customer.getCommonCustomer());
                    }

                    // Acquisition code is optional; a missing or empty code skips the block, and
                    // an unknown one gives CUS031.
                    if ((isAddMode || (isUpdateMode && customer.getAcquisitionCode() != null)) && (customer.getAcquisitionCode() != null && isNotEmpty(customer.getAcquisitionCode().getCode()))) {
                        long acquisitionCodeID = -1;
                        try {
                            acquisitionCodeID = HelperService.getIDByCode("ACQUISITIONCODE", "CODE", "ACQUISITIONCODE_ID", customer.getAcquisitionCode().getCode());
                        }
                        catch (Exception e) {
                            acquisitionCodeID = -1;
                        }

                        if (acquisitionCodeID <= 0) {
                            errorMessageDTO.setCode("CUS031", null, true);
                        }

                        customer.getAcquisitionCode().setID(acquisitionCodeID);
                        cust.setAcquisitionCode(customer.getAcquisitionCode());
                    }
                    if (isAddMode || (isUpdateMode && customer.getSoilCountObj() != null)) {
                        // A new customer without SoilCount takes the SOILCOUNT setting.
                        if (isAddMode && customer.getSoilCountObj() == null)
                            cust.setSoilCount(settingSoilCount);
                        else
                            cust.setSoilCount(customer.getSoilCountObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getReturnLinen() != -999)) {
                        // ReturnLinen accepts 1 to 7; a new customer without it takes the
                        // RETURNLINEN setting.
                        if (isAddMode && customer.getReturnLinen() == -999)
                            cust.setReturnLinen(settingReturnLinnen);
                        else if (customer.getReturnLinen() >= 1 && customer.getReturnLinen() <= 7)
                            cust.setReturnLinen(customer.getReturnLinen());
                        else
                            errorMessageDTO.setCode("ABS005", "ReturnLinen", true);
                    }
                    if (isAddMode || (isUpdateMode && customer.getStandardQtyDefinition() != -999)) {
                        // StandardQtyDefinition accepts 1 or 2, defaulting to the
                        // STANDARDQTYDEFINITION setting.
                        if (isAddMode && customer.getStandardQtyDefinition() == -999) {
                            cust.setStandardQtyDefinition(settingStandardQtyDefinition);
                        }
                        else if (customer.getStandardQtyDefinition() == 1 || customer.getStandardQtyDefinition() == 2) {
                            cust.setStandardQtyDefinition(customer.getStandardQtyDefinition());
                        }
                        else
                            errorMessageDTO.setCode("ABS005", "StandardQtyDefinition", true);
                    }

                    // StandardsBasedOn is copied without a range check whenever it is sent.
                    if ((isAddMode || (isUpdateMode && customer.getStandardsBasedOn() != -999)) && customer.getStandardsBasedOn() != -999) {
                        cust.setStandardsBasedOn(customer.getStandardsBasedOn());
                    }

                    // CommunicationMethod is mandatory for a new customer and must resolve to an
                    // ID (CUS032).
                    if (isAddMode || (isUpdateMode && customer.getCommunicationMethod() != null)) {
                        if (isAddMode && customer.getCommunicationMethod() == null) {
                            errorMessageDTO.setCode("ABS007", "CommunicationMethod", true);
                        }
                        else {
                            long communicationMethodID = -1;
                            try {
                                communicationMethodID = HelperService.getIDByCode("COMMUNICATIONMETHOD", "CODE", "COMMUNICATIONMETHOD_ID", customer.getCommunicationMethod().getCode());
                            }
                            catch (Exception e) {
                                communicationMethodID = -1;
                            }

                            if (communicationMethodID <= 0) {
                                errorMessageDTO.setCode("CUS032", null, true);
                            }
                            customer.getCommunicationMethod().setID(communicationMethodID);
                            cust.setCommunicationMethod(customer.getCommunicationMethod());
                        }
                    }
                    // Internet options are applied only when the request turns internet ordering
                    // on. Garment functions, standard-delivery maintenance and stock-level
                    // maintenance survive only together with garment ordering: garment functions
                    // requested with OrderGarments false end up false.
                    if ((isAddMode || (isUpdateMode && customer.getInternetOrderingObj() != null)) && customer.isInternetOrdering()) {
                        cust.setInternetOrdering(customer.isInternetOrdering());
                        CustomerInternetOptions cio = customer.getCustomerInternetOptions();
                        cio.setGarmentsUseFunctions(cio.isGarmentsUseFunctions() && cio.isOrderGarments());
                        cio.setMaintainStdDeliv(cio.isMaintainStdDeliv() && cio.isOrderGarments());
                        cio.setMaintainStockLevels(cio.isMaintainStockLevels() && cio.isOrderGarments());

                        // check if plant has lvm, bkl
                        if (!hasLvmInternet) {
                            cio.setOrderSalesItems(false);
                            cio.setGarmentsUseFunctions(false);
                            cio.setMaintainStockLevels(false);
                            cio.setMaintainStockLevels(false);
                        }
                        if (!hasBklInternet) {
                            cio.setOrderSalesItems(false);
                            cio.setGarmentsUseFunctions(false);
                        }
                        // The request's options object, adjusted above for garment ordering and
                        // the two modules, replaces the customer's.
                        cust.setCustomerInternetOptions(cio);
                    }

                    if (isAddMode || (isUpdateMode && customer.getImportOccupancyHHTObj() != null)) {
                        if (customer.getImportOccupancyHHTObj() == null)
                            cust.setImportOccupancyHHT(false);
                        else
                            cust.setImportOccupancyHHT(customer.getImportOccupancyHHTObj());
                    }

                    // CustomerRelated accepts 0 to 3; 2 needs a separate debtor (CUS033) and 3
                    // needs UseMasterAccount 3 (CUS034). The value is stored even when one of
                    // those codes is set.
                    if (isAddMode || (isUpdateMode && customer.getCustomerRelated() != -999)) {
                        if (customer.getCustomerRelated() < 0 || customer.getCustomerRelated() > 3) {
                            errorMessageDTO.setCode("ABS005", "CustomerRelated", true);
                        }
                        else {
                            if (customer.getCustomerRelated() == 2 && (customer.getDebtor() == null || customer.getID() == customer.getDebtor().getID())) // 2 = Same debtor
                                errorMessageDTO.setCode("CUS033", null, true);
                        }
                        if (customer.getCustomerRelated() == 3 && customer.getUseMasterAccount() != 3) //3 = Own master account
                            errorMessageDTO.setCode("CUS034", null, true);
                        cust.setCustomerRelated(customer.getCustomerRelated());
                    }

                    if (isAddMode || (isUpdateMode && customer.getInscanBasedForecastObj() != null)) {
                        // A new customer without the flag takes INSCANBASEDFORECAST; a supplied
                        // true is kept only with the sorting system module.
                        if (isAddMode && customer.getInscanBasedForecastObj() == null)
                            cust.setInscanBasedForecast(settingInscanBasedForecast);
                        else
                            cust.setInscanBasedForecast(hasSortingSystem && customer.getInscanBasedForecastObj());
                    }
                    if (hasMAG) {
                        // The ordering stockroom must exist (CUS035) and suit the customer type:
                        // type 0 needs a stockroom servicing the default business unit (CUS036),
                        // type 1 one managing it (CUS037).
                        if ((isAddMode || (isUpdateMode && customer.getOrderingStockRoom() != null)) && customer.getOrderingStockRoom() != null) {
                            long stockroomID = -1;
                            try {
                                stockroomID = HelperService.getIDByCode("STOCKROOM", "CODE", "STOCKROOM_ID", customer.getOrderingStockRoom().getCode());
                            }
                            catch (Exception e) {
                                stockroomID = -1;
                            }
                            if (stockroomID <= 0) {
                                errorMessageDTO.setCode("CUS035", null, true);
                            }
                            if (customer.getCustomerType() == 0) {
                                if (!pdStockRoom.isBUServicingStockroom(stockroomID, cust.getDefaultBU().getID()))
                                    errorMessageDTO.setCode("CUS036", null, true);
                            }
                            else if (customer.getCustomerType() == 1) {
                                if (!pdStockRoom.isBUManagedByStockroom(stockroomID, cust.getDefaultBU().getID()))
                                    errorMessageDTO.setCode("CUS037", null, true);
                            }
                            customer.getOrderingStockRoom().setID(stockroomID);
                            cust.setOrderingStockRoom(customer.getOrderingStockRoom());
                        }
                    }
                    else {
                        // Without MAG any loaded stockroom is cleared, in update as well as add.
                        cust.setOrderingStockRoom(null);
                    }

                    // A new customer must send a visit address (ABS007); update keeps the stored
                    // address ID as with the mail address.
                    if (isAddMode || (isUpdateMode && customer.getVisitAddress() != null)) {
                        if (customer.getVisitAddress() == null) {
                            errorMessageDTO.setCode("ABS007", "VisitAddress", true);
                        }
                        long visitAddressID = (isUpdateMode && cust.getVisitAddress() != null) ? cust.getVisitAddress().getID() : -1;
                        cust.setVisitAddress(customer.getVisitAddress());
                        if (isUpdateMode) {
                            cust.getVisitAddress().setID(visitAddressID);
                        }
                    }

                    // OwnedContainer accepts 0 to 3; 2 needs a debtor other than the customer
                    // (CUS038), and 3 needs UseMasterAccount 3 (CUS039).
                    if (isAddMode || (isUpdateMode && customer.getOwnedContainer() != -999)) {
                        if ((customer.getOwnedContainer() != 0) && (customer.getOwnedContainer() != 1) && (customer.getOwnedContainer() != 2) && (customer.getOwnedContainer() != 3)) {
                            errorMessageDTO.setCode("ABS005", "OwnedContainer", true);
                        }
                        else {
                            if (customer.getOwnedContainer() == 2 && customer.getID() == customer.getDebtor().getID()) { // 2 = Same debtor
                                errorMessageDTO.setCode("CUS038", null, true);
                            }
                            else if (customer.getOwnedContainer() == 3 && customer.getUseMasterAccount() != 3) { // 3 = Own master account
                                errorMessageDTO.setCode("CUS039", null, true);
                            }
                        }
                        cust.setOwnedContainer(customer.getOwnedContainer());
                        if (!hasKNT) {
                            cust.setOwnedContainer(0); //disable ownedcontainer logic when there is no plant module knt
                        }
                    }

                    if (isAddMode || (isUpdateMode && customer.getCompletnessCheckContainerObj() != null)) {
                        if (customer.getCompletnessCheckContainerObj() == null)
                            cust.setCompletnessCheckContainer(false);
                        else
                            cust.setCompletnessCheckContainer(customer.getCompletnessCheckContainerObj());
                        // The completeness check stays off unless the plant has KNT or
                        // KNTCOMPLETENESS.
                        if (!hasKNT && !hasKNTCompletness)
                            cust.setCompletnessCheckContainer(false);
                    }
                    // Bulk delivery defaults to false; in update, switching it off while bulk
                    // packing notes exist for the customer's bulk delivery department gives
                    // CUS040.
                    if (isAddMode || (isUpdateMode && customer.getBulkDeliveryObj() != null)) {
                        if (customer.getBulkDeliveryObj() == null)
                            cust.setBulkDelivery(false);
                        else if (isUpdateMode && (!(customer.getBulkDeliveryObj()) && cust.isBulkDelivery())) {
                            long deptID = pdCustomer.getBulkDeliveryDepartment(custID);
                            if (pdPackingNote.existsBulkPackingNotes(custID, deptID))
                                errorMessageDTO.setCode("CUS040", null, true);
                        }
                        else
                            cust.setBulkDelivery(customer.getBulkDeliveryObj());
                    }

                    if (isAddMode || (isUpdateMode && customer.getOwnedContainer() != -999)) {
                        if ((isAddMode && customer.getOwnedContainer() == -999))
                            cust.setAllocationMethod(!customer.isBulkDelivery() ? 0 : 2);
                        else if (customer.getAllocationMethod() != 0 && customer.getAllocationMethod() != 1 && customer.getAllocationMethod() != 2) {
                            errorMessageDTO.setCode("ABS005", "AllocationMethod", true);
                        }
                        cust.setAllocationMethod(customer.getAllocationMethod());
                    }

                    if (isAddMode || (isUpdateMode && customer.getUsesBundlesObj() != null)) {
                        if (customer.getUsesBundlesObj() == null)
                            cust.setUsesBundles(false);
                        else
                            cust.setUsesBundles(customer.getUsesBundlesObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getCorrectShortagesObj() != null)) {
                        if (customer.getCorrectShortagesObj() == null)
                            cust.setCorrectShortages(false);
                        else
                            cust.setCorrectShortages(customer.getCorrectShortagesObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getCorrectOverDeliveriesObj() != null)) {
                        if (customer.getCorrectOverDeliveriesObj() == null)
                            cust.setCorrectOverDeliveries(false);
                        else
                            cust.setCorrectOverDeliveries(customer.getCorrectOverDeliveriesObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getPasserByCustomerObj() != null)) {
                        if (customer.getPasserByCustomerObj() == null)
                            cust.setPasserByCustomer(false);
                        else
                            cust.setPasserByCustomer(customer.getPasserByCustomerObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getSignatureRequiredObj() != null)) {
                        if (customer.getSignatureRequiredObj() == null)
                            cust.setSignatureRequired(false);
                        else
                            cust.setSignatureRequired(customer.getSignatureRequiredObj());
                    }
                    // Linen delivery days are checked by checkDeliveryDaysRange, which returns an
                    // error code or null, and then copied.
                    if (isAddMode || (isUpdateMode && customer.getLinenDeliveryDays() != null)) {
                        msg = checkDeliveryDaysRange(customer.getLinenDeliveryDays(), custID, settingDeliveryDaysUS);
                        if (msg != null) {
                            errorMessageDTO.setCode(msg, null, true);
                        }
                        cust.setLinenDeliveryDays(customer.getLinenDeliveryDays());
                    }

                    // Each delivery scheme is resolved by code (CUS043 when unknown); one without
                    // a code gets the plant's highest-frequency scheme. Null entries are dropped,
                    // and in update each scheme is marked X and tied to the customer ID before the
                    // store step re-marks it.
                    if ((isAddMode || isUpdateMode) && customer.getAllDeliverySchemes() != null && customer.getAllDeliverySchemes().size() > 0) {
                        it = customer.getAllDeliverySchemes().iterator();
                        cdsList = new ArrayList();
                        long cdsID = -1;
                        while (it.hasNext()) {
                            cds = (CustomerDeliveryScheme) it.next();
                            cdsID = -1;
                            if (cds != null) {
                                if (isNotEmpty(cds.getCode())) {
                                    try {
                                        cdsID = HelperService.getIDByCode("DELIVERYSCHEME", "CODE", "DELIVERYSCHEME_ID", cds.getCode());
                                    }
                                    catch (Exception e) {
                                        cdsID = -1;
                                    }
                                    if (cdsID <= 0) {
                                        errorMessageDTO.setCode("CUS043", null, true);
                                    }
                                    else
                                        cds.setID(cdsID);
                                }
                                else { // check existing delivery frequency for plant
                                    cdsID = pdDeliveryScheme.getDeliverySchemeWithHighFrequency();
                                    cds.setID(cdsID);
                                }
                                if (isUpdateMode) {
                                    cds.setDbFlag('X');
                                    cds.setCustomerID(cust.getID());
                                }
                                cdsList.add(cds);
                            }
                            cust.setAllDeliverySchemes(cdsList);
                        }
                    }

                    // Without a value, a new customer takes SUPPRESSPRINTDELNOTE; in update the
                    // block runs only when a value is sent.
                    if (isAddMode || (isUpdateMode && customer.getSuppressPrintDelNoteObj() != null)) {
                        if (customer.getSuppressPrintDelNoteObj() == null)
                            cust.setSuppressPrintDelNote(settingSuppressPrintDelNote);
                        else
                            cust.setSuppressPrintDelNote(customer.getSuppressPrintDelNoteObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getDeliveryNoteLayout() != null)) {
                        if (isAddMode && customer.getDeliveryNoteLayout() == null) {
                            customer.setDeliveryNoteLayout(new FormLayout(ABSUtil.toInt(settingDeliveryNoteLayout, -1)));
                        }
                        else {
                            long id = -1;
                            try {
                                // Form layouts are identified by the pair of form type and code,
                                // so the same code under another type does not match. The
                                // four-argument getIDByCode calls pass the code column before the
                                // ID column, while these longer calls pass the ID column second,
                                // followed by column and value pairs.
                                id = HelperService.getIDByCode("FormLayout", "FormLayout_ID", "FORMTYPE", customer.getDeliveryNoteLayout().getType(), "CODE", customer.getDeliveryNoteLayout().getCode());
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                errorMessageDTO.setCode("CUS044", null, true);
                            }
                            customer.getDeliveryNoteLayout().setID(id);
                            cust.setDeliveryNoteLayout(customer.getDeliveryNoteLayout());
                        }
                    }
                    // DelnoteForBulkputupItems accepts 0 to 9, default 0.
                    if (isAddMode || (isUpdateMode && customer.getDelnoteForBulkputupItems() != -999)) {
                        if (isAddMode && customer.getDelnoteForBulkputupItems() == -999)
                            cust.setDelnoteForBulkputupItems(0);
                        else if (customer.getDelnoteForBulkputupItems() >= 0 && customer.getDelnoteForBulkputupItems() <= 9)
                            cust.setDelnoteForBulkputupItems(customer.getDelnoteForBulkputupItems());
                        else
                            errorMessageDTO.setCode("ABS005", "DelnoteForBulkputupItems", true);
                    }

                    // Delivery notes with prices need the request flag, the POINTOFSALE module,
                    // and a company short name equal, ignoring case, to CustomerCode.BDE's code;
                    // if any of the three is missing, false is stored.
                    if (isAddMode || (isUpdateMode && customer.getDeliveryNoteWithPricesObj() != null)) {
                        if (customer.getDeliveryNoteWithPricesObj() == null)
                            cust.setDeliveryNoteWithPrices(false);
                        else
                            cust.setDeliveryNoteWithPrices(customer.getDeliveryNoteWithPricesObj() && hasPointForSale && CustomerCode.BDE.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()));
                    }
                    if (isAddMode || (isUpdateMode && customer.getConsignmentNoteLevel() != -999)) {
                        if (isAddMode && customer.getConsignmentNoteLevel() == -999) {
                            cust.setConsignmentNoteLevel(settingConsignmentNoteLevel);
                        }
                        if ((customer.getConsignmentNoteLevel() >= 0 && customer.getConsignmentNoteLevel() <= 3) || (customer.getConsignmentNoteLevel() == -999))
                            cust.setConsignmentNoteLevel(customer.getConsignmentNoteLevel());
                        else
                            errorMessageDTO.setCode("ABS005", "ConsignmentNoteLevel", true);
                    }
                    // Level 0 clears the consignment note layout, whatever the mode.
                    if (customer.getConsignmentNoteLevel() == 0) {
                        cust.setConsignmentNoteLayout(null);
                    }
                    else if (isAddMode || (isUpdateMode && customer.getConsignmentNoteLayout() != null)) {
                        if (isAddMode && customer.getConsignmentNoteLayout() == null) {
                            // A new customer without a consignment layout takes the
                            // CONSIGNMENTNOTELAYOUT setting, converted by ABSUtil.toInt with -1 as
                            // fallback.
                            cust.setConsignmentNoteLayout(new FormLayout(ABSUtil.toInt(settingConsignmentNoteLayout, -1)));
                        }
                        else {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("FormLayout", "FormLayout_ID", "FORMTYPE", customer.getConsignmentNoteLayout().getType(), "CODE", customer.getConsignmentNoteLayout().getCode());
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                errorMessageDTO.setCode("CUS045", null, true);
                            }
                            else {
                                customer.getConsignmentNoteLayout().setID(id);
                                cust.setConsignmentNoteLayout(customer.getConsignmentNoteLayout());
                            }
                        }
                    }

                    if (isAddMode || (isUpdateMode && customer.getInvoiceFrequency() != null)) {
                        // A new customer without an invoice frequency takes the plant default of
                        // its default business unit, and none found gives CUS100 with a text. A
                        // supplied number must exist (CUS046) and be offered by the session plant
                        // (CUS047).
                        if (isAddMode && customer.getInvoiceFrequency() == null) {
                            PlantInvoiceFrequency defaultPlantInvoiceFrequency = getDefaultInvoiceFrequency(cust);
                            if (defaultPlantInvoiceFrequency != null) {
                                cust.setInvoiceFrequency(defaultPlantInvoiceFrequency.getInvoiceFrequency());
                            }
                            else
                                errorMessageDTO.setCode("CUS100", "InvoiceFrequency. Could not find the default InvoiceFrequency", true);
                        }
                        else {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("INVOICEFREQUENCY", "INVOICEFREQUENCYNUMBER", "INVOICEFREQUENCY_ID", Long.valueOf(customer.getInvoiceFrequency().getInvoiceFrequencyNumber()));
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id < 0) {
                                errorMessageDTO.setCode("CUS046", null, true);
                            }
                            else if (!checkExistingInvoiceFrequency(id)) {
                                errorMessageDTO.setCode("CUS047", null, true);
                            }
                            else {
                                customer.getInvoiceFrequency().setID(id);
                                cust.setInvoiceFrequency(customer.getInvoiceFrequency());
                            }
                        }
                    }
                    // Loads the frequency so the RentPeriod, split-per-activity and cluster checks
                    // below can read its number and ID.
                    if (cust.getInvoiceFrequency() != null) {
                        pdInvoiceFrequency.loadInfo(cust.getInvoiceFrequency());
                    }
                    // RentPeriod accepts 0 to 2; with invoice frequency number 115, the values 1
                    // and 2 give CUS048. -999 takes the INVOICEMETHOD setting.
                    if (isAddMode || (isUpdateMode && customer.getRentPeriod() != -999)) {
                        if ((customer.getRentPeriod() != -999 && customer.getRentPeriod() != 0 && customer.getRentPeriod() != 1 && customer.getRentPeriod() != 2)) {
                            errorMessageDTO.setCode("ABS005", "RentPeriod", true);
                        }
                        else {
                            if (cust.getInvoiceFrequency().getInvoiceFrequencyNumber() == 115 && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2))
                                errorMessageDTO.setCode("CUS048", null, true);
                            else if (customer.getRentPeriod() == -999) {
                                cust.setRentPeriod(settingInvoiceMethod);
                            }
                            else
                                cust.setRentPeriod(customer.getRentPeriod());
                        }
                    }

                    // With CLUSTEROBLIGATED, a new customer must send at least one cluster.
                    // checkCustomerCluster resolves the codes only when an invoice frequency is
                    // set.
                    if (isAddMode || (isUpdateMode && customer.getAllCustomersPerCluster() != null && customer.getAllCustomersPerCluster().size() != 0)) {
                        if (settingClusterObligated && (isAddMode && (customer.getAllCustomersPerCluster() == null || customer.getAllCustomersPerCluster().size() == 0))) { // cluster obligated = true = 1
                            errorMessageDTO.setCode("ABS007", "Cluster", true);
                        }
                        else if (customer.getAllCustomersPerCluster() != null && customer.getAllCustomersPerCluster().size() > 0) {
                            msg = null;
                            if (cust.getInvoiceFrequency() != null) {
                                msg = checkCustomerCluster(customer.getAllCustomersPerCluster());
                            }
                            if (msg != null) {
                                errorMessageDTO.setCode(msg, null, true);
                            }
                        }

                        if (isUpdateMode && cust.getAllCustomersPerCluster() != null && cust.getAllCustomersPerCluster().size() > 0) {
                            it = cust.getAllCustomersPerCluster().iterator();
                            while (it.hasNext()) {
                                CustomersPerCluster cpc = (CustomersPerCluster) it.next();
                                cpc.setDbFlag('D');
                                customerPerClusterDelete.add(cpc);
                            }
                        }
                        if (customer.getAllCustomersPerCluster() != null && customer.getAllCustomersPerCluster().size() > 0) {
                            it = customer.getAllCustomersPerCluster().iterator();
                            while (it.hasNext()) {
                                CustomersPerCluster cpc = (CustomersPerCluster) it.next();
                                cpc.setDbFlag('I');
                            }
                            cust.setAllCustomersPerCluster(customer.getAllCustomersPerCluster());
                        }
                    }

                    if (isAddMode || (isUpdateMode && customer.getMinimumInvoiceAmount() != -999.0)) {
                        // MinimumInvoiceAmount must be 0 or more; a new customer without one takes
                        // MINIMUMINVOICEAMOUNT.
                        if (isAddMode && customer.getMinimumInvoiceAmount() == -999.0) {
                            cust.setMinimumInvoiceAmount(settingMinimumInvoiceAmount);
                        }
                        if (customer.getMinimumInvoiceAmount() != -999.0) {
                            if (customer.getMinimumInvoiceAmount() < 0)
                                errorMessageDTO.setCode("ABS005", "MinimumInvoiceAmount", true);
                            else
                                cust.setMinimumInvoiceAmount(customer.getMinimumInvoiceAmount());
                        }
                    }

                    // The weekly minimum applies only with a positive minimum amount: with amount
                    // 0, a requested true is stored as false.
                    if (isAddMode || (isUpdateMode && customer.getWeeklyMinInvAmountObj() != null)) {
                        if (customer.getWeeklyMinInvAmountObj() == null)
                            cust.setWeeklyMinInvAmount(false);
                        else
                            cust.setWeeklyMinInvAmount(customer.getWeeklyMinInvAmountObj() && cust.getMinimumInvoiceAmount() > 0);
                    }

                    // InvoiceCopies must lie between 1 and 99; 0 and 100 both give ABS005.
                    if (isAddMode || (isUpdateMode && customer.getInvoiceCopies() != -999)) {
                        if (isAddMode && customer.getInvoiceCopies() == -999) {
                            cust.setInvoiceCopies(1);
                        }
                        if ((customer.getInvoiceCopies() != -999) && (customer.getInvoiceCopies() < 1) || (customer.getInvoiceCopies() > 99)) {
                            errorMessageDTO.setCode("ABS005", "InvoiceCopies", true);
                        }
                        else
                            cust.setInvoiceCopies(customer.getInvoiceCopies());
                    }
                    if (isAddMode || (isUpdateMode && customer.getMinInvoiceAmountToBeReached() != -999.0)) {
                        // With MININVOICEAMNTTOBEREACHED off, the amount is forced to 0; otherwise
                        // a negative value gives ABS005.
                        if (!settingMinInvoiceAmntTobeReached)
                            cust.setMinInvoiceAmountToBeReached(0);
                        else if (customer.getMinInvoiceAmountToBeReached() != -999.0 && customer.getMinInvoiceAmountToBeReached() < 0) {
                            errorMessageDTO.setCode("ABS005", "MinInvoiceAmountToBeReached", true);
                        }
                        else
                            cust.setMinInvoiceAmountToBeReached(customer.getMinInvoiceAmountToBeReached());
                    }
                    if (isAddMode || (isUpdateMode && customer.getSplitInvoicesPerActivityObj() != null)) {
                        // Splitting invoices per activity needs INVOICEPERACTIVITY and an invoice
                        // frequency number other than 0 and 200; otherwise false is stored.
                        if (hasInvoicePerActivity && (cust.getInvoiceFrequency().getInvoiceFrequencyNumber() != 0 && cust.getInvoiceFrequency().getInvoiceFrequencyNumber() != 200)) {
                            if (customer.getSplitInvoicesPerActivityObj() == null)
                                cust.setSplitInvoicesPerActivity(false);
                            else
                                cust.setSplitInvoicesPerActivity(customer.getSplitInvoicesPerActivityObj());
                        }
                        else
                            cust.setSplitInvoicesPerActivity(false);
                    }

                    if (isAddMode || (isUpdateMode && customer.getSplitInvoices() != -999)) {
                        // SplitInvoices accepts 0 to 3, default 0; the value 2 later gives a new
                        // customer's default cost center its own invoice address.
                        if (customer.getSplitInvoices() != -999 && ((customer.getSplitInvoices() < 0) || (customer.getSplitInvoices() > 3)))
                            errorMessageDTO.setCode("ABS005", "SplitInvoices", true);
                        else if (isAddMode && customer.getSplitInvoices() == -999) {
                            cust.setSplitInvoices(0);
                        }
                        else
                            cust.setSplitInvoices(customer.getSplitInvoices());
                    }

                    if (isAddMode || (isUpdateMode && customer.getInvoiceLayout() != null)) {
                        if (isAddMode && customer.getInvoiceLayout() == null) {
                            // The default invoice layout is the layout flagged default for form
                            // type IN.
                            cust.setInvoiceLayout(getDefaultFormLayout("IN"));
                        }
                        else {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("FormLayout", "FormLayout_ID", "FORMTYPE", customer.getInvoiceLayout().getType(), "CODE", customer.getInvoiceLayout().getCode());
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                errorMessageDTO.setCode("CUS051", null, true);
                            }
                            customer.getInvoiceLayout().setID(id);
                            cust.setInvoiceLayout(customer.getInvoiceLayout());
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getDirectInvDeliveriesObj() != null)) {
                        if (customer.getDirectInvDeliveriesObj() == null)
                            cust.setDirectInvDeliveries(false);
                        else
                            cust.setDirectInvDeliveries(customer.getDirectInvDeliveriesObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getDirectInvCleanWeightsObj() != null)) {
                        if (customer.getDirectInvCleanWeightsObj() == null)
                            cust.setDirectInvCleanWeights(false);
                        else
                            cust.setDirectInvCleanWeights(customer.getDirectInvCleanWeightsObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getDirectInvSoilWeightsObj() != null)) {
                        if (customer.getDirectInvSoilWeightsObj() == null)
                            cust.setDirectInvSoilWeights(false);
                        else
                            cust.setDirectInvSoilWeights(customer.getDirectInvSoilWeightsObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getDirectInvSoilWeightsObj() != null)) {
                        if (customer.getDirectInvSoilWeightsObj() == null)
                            cust.setDirectInvSoilWeights(false);
                        else
                            cust.setDirectInvSoilWeights(customer.getDirectInvSoilWeightsObj());
                    }

                    if (isAddMode || (isUpdateMode && customer.getSplitInvoices() != -999)) {
                        // directInv is true when none of the four direct-invoicing flags is set,
                        // and then the minimum amount is 0. Example: only DirectInvDeliveries true
                        // makes directInv false, and the request amount is kept.
                        boolean directInv = !cust.isDirectInvDeliveries() && !cust.isDirectInvCleanWeights() && !cust.isDirectInvSalesNotes() && !cust.isDirectInvSoilWeights();
                        cust.setDirectInvMinimumAmount(directInv ? 0 : customer.getDirectInvMinimumAmount());
                    }

                    if (isAddMode || (isUpdateMode && customer.getTaxableObj() != null)) {
                        // Taxable defaults to true, which together with BILLINGTAB 2 turns on the
                        // state and tax-authority fields.
                        if (customer.getTaxableObj() == null)
                            cust.setTaxable(true);
                        else
                            cust.setTaxable(customer.getTaxableObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getVatNumber() != null)) {
                        // VAT numbers are cut to 15 characters.
                        cust.setVatNumber((isNotEmpty(customer.getVatNumber()) && (customer.getVatNumber()).length() > 15) ? customer.getVatNumber().substring(0, 15) : customer.getVatNumber());
                    }

                    if ((customer.getSendInvoiceTo() != -999)) {
                        // SendInvoiceTo accepts 0 to 2, and 2 is refused unless the module in the
                        // second check is present; -999 leaves the value untouched.
                        if ((customer.getSendInvoiceTo() != -999 && (customer.getSendInvoiceTo() < 0 || customer.getSendInvoiceTo() > 2)))
                            errorMessageDTO.setCode("ABS005", "SendInvoiceTo", true);
                        else if (!hasExtInvoiceStralfors && customer.getSendInvoiceTo() == 2)
                            errorMessageDTO.setCode("ABS005", "SendInvoiceTo: option 2 is only allowed if plant has module EXTINVOICESTRALFORS.", true);
                        else if (customer.getSendInvoiceTo() != -999) {
                            cust.setSendInvoiceTo(customer.getSendInvoiceTo());
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getExtraname1() != null)) {
                        cust.setExtraname1(customer.getExtraname1());
                    }
                    if (isAddMode || (isUpdateMode && customer.getExtraname2() != null)) {
                        cust.setExtraname2(customer.getExtraname2());
                    }
                    // An invoice address is kept only for an own-debtor customer, and a new one
                    // must send it.
                    if ((isAddMode || (isUpdateMode && customer.getInvoiceAddress() != null)) && cust.isOwnDebtor()) {
                        if (isAddMode && customer.getInvoiceAddress() == null) {
                            errorMessageDTO.setCode("ABS007", "InvoiceAddress", true);
                        }
                        else
                            cust.setInvoiceAddress(customer.getInvoiceAddress());
                    }

                    customerBillingInfo = customer.getCustomerBillingInfo();

                    if (customerBillingInfo != null) {
                        // Update of an own-debtor customer edits its stored billing info;
                        // otherwise the billing object created before the loop is used.
                        if (isUpdateMode && (cust.getDebtor() != null && cust.getCustomerBillingInfo() != null && customer.getNumber() == cust.getDebtor().getNumber()))
                            custBillingInfo = cust.getCustomerBillingInfo();
                        cust.setCustomerBillingInfo(custBillingInfo);
                        // The billing info takes the customer's invoice address as set above, or
                        // null if none was set.
                        custBillingInfo.setInvoiceAddress(cust.getInvoiceAddress());
                        if (isAddMode || (isUpdateMode && customer.getConsolidatedInvoiceObj() != null)) {
                            if (customer.getConsolidatedInvoiceObj() == null)
                                custBillingInfo.setConsolidatedInvoice(false);
                            else
                                custBillingInfo.setConsolidatedInvoice(customer.getConsolidatedInvoiceObj());
                        }
                        // For an own-debtor customer with consolidated invoicing, a supplied
                        // consolidated layout is resolved by type and code (CUS054), otherwise the
                        // default CI layout is used; either way it becomes the customer's invoice
                        // layout.
                        if (cust.isOwnDebtor() && (custBillingInfo.isConsolidatedInvoice()) && (isAddMode || (isUpdateMode && customerBillingInfo.getConsolidatedInvoiceLayout() != null))) {
                            if (customerBillingInfo.getConsolidatedInvoiceLayout() != null) {
                                long id = -1;
                                try {
                                    id = HelperService.getIDByCode("FormLayout", "FormLayout_ID", "FORMTYPE", customerBillingInfo.getConsolidatedInvoiceLayout().getType(), "CODE", customerBillingInfo.getConsolidatedInvoiceLayout().getCode());
                                }
                                catch (Exception e) {
                                    id = -1;
                                }
                                if (id <= 0) {
                                    errorMessageDTO.setCode("CUS054", null, true);
                                }
                                else {
                                    customer.getInvoiceLayout().setID(id);
                                    cust.setInvoiceLayout(customer.getInvoiceLayout());
                                }
                            }
                            else
                                cust.setInvoiceLayout(getDefaultFormLayout("CI"));
                        }
                        if (isAddMode || (isUpdateMode && customerBillingInfo.getPrintInvoice() != -999)) {
                            // PrintInvoice defaults to 1 for a new customer; a supplied value is
                            // applied only with the module checked here and must be 0 to 2.
                            if (isAddMode && customerBillingInfo.getPrintInvoice() == -999) {
                                custBillingInfo.setPrintInvoice(1);
                            }
                            else if (hasExtInvoiceStralfors) {
                                if ((customerBillingInfo.getPrintInvoice() >= 0 && customerBillingInfo.getPrintInvoice() <= 2)) {
                                    custBillingInfo.setPrintInvoice(customerBillingInfo.getPrintInvoice());
                                }
                                else
                                    errorMessageDTO.setCode("ABS005", "PrintInvoice", true);
                            }
                        }
                        if (isAddMode || (isUpdateMode && customerBillingInfo.getSendInvoiceBy() != -999)) {
                            if (customerBillingInfo.getSendInvoiceBy() == -999) {
                                custBillingInfo.setSendInvoiceBy(0);
                            }
                            else {
                                // SendInvoiceBy accepts 0 to 3, and 1 only with FAXMODULE.
                                // PrintInvoice 0 together with SendInvoiceBy 0 is refused with
                                // CUS055.
                                if ((customerBillingInfo.getSendInvoiceBy() >= 0 && customerBillingInfo.getSendInvoiceBy() <= 3) && (hasFAXModule || customerBillingInfo.getSendInvoiceBy() != 1)) {
                                    if (customerBillingInfo.getPrintInvoice() == 0 && customerBillingInfo.getSendInvoiceBy() == 0) {
                                        errorMessageDTO.setCode("CUS055", null, true);
                                    }
                                    else
                                        custBillingInfo.setSendInvoiceBy(customerBillingInfo.getSendInvoiceBy());
                                }
                                else
                                    errorMessageDTO.setCode("ABS005", "SendInvoiceBy", true);
                            }

                            // The switch reads the request value: 1 sets fax, 2 sets e-mail, 0 and
                            // 3 clear both. A value of -999 reaches the default branch and leaves
                            // both flags as they were. SendInvoiceBy 3 also triggers the EDI info
                            // steps below.
                            switch (customerBillingInfo.getSendInvoiceBy()) {
                                case 0:
                                    custBillingInfo.setSendInvoiceByEmail(false);
                                    custBillingInfo.setSendInvoiceByFax(false);
                                    break;
                                case 1:
                                    custBillingInfo.setSendInvoiceByEmail(false);
                                    custBillingInfo.setSendInvoiceByFax(true);
                                    break;
                                case 2:
                                    custBillingInfo.setSendInvoiceByEmail(true);
                                    custBillingInfo.setSendInvoiceByFax(false);
                                    break;
                                case 3:
                                    custBillingInfo.setSendInvoiceByEmail(false);
                                    custBillingInfo.setSendInvoiceByFax(false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    if (isAddMode || (isUpdateMode && customer.getUseCoverPageObj() != null)) {
                        // Cover pages are off for consolidated invoices, whatever the request
                        // says.
                        if (customer.getUseCoverPageObj() == null)
                            cust.setUseCoverPage(false);
                        else
                            cust.setUseCoverPage((customerBillingInfo != null && customerBillingInfo.isConsolidatedInvoice()) ? false : customer.isUseCoverPage());
                    }

                    if (isAddMode || (isUpdateMode && customer.getIlnNumber() != -999)) {
                        // ILN number: -999 stores 0, and a value is kept only with EDIFAKT,
                        // EDIFAKTOIO and PaymentType 4, else 0. It needs 12 digits as written by
                        // "" + value: 123456789012 passes, while 012345678901 loses its leading
                        // zero as a number and counts 11 (CUS056). The stored value combines it
                        // with EDIFactNumber.calculateCheckDigit's result.
                        if (customer.getIlnNumber() == -999)
                            cust.setIlnNumber(0);
                        else if (hasEDIFAKT && hasEDIFAKTOIO && (customer.getPaymentType() == 4)) {
                            if (isAddMode && (hasEDIFAKT || hasEDIFAKTOIO) && customer.getIlnNumber() == -999)
                                errorMessageDTO.setCode("ABS007", "IlnNumber", true);
                            else if (("" + customer.getIlnNumber()).length() != 12)
                                errorMessageDTO.setCode("CUS056", null, true);
                            else
                                cust.setIlnNumber(customer.getIlnNumber() + EDIFactNumber.calculateCheckDigit(customer.getIlnNumber()));
                        }
                        else
                            cust.setIlnNumber(0);
                    }

                    if (isAddMode || (isUpdateMode && customer.getEdiMethod() != -999)) {
                        // EdiMethod accepts 0, 3 or 4; 3 and 4 also need EDIFAKTOIO.
                        if (((customer.getEdiMethod() != 0) && (customer.getEdiMethod() != 3) && (customer.getEdiMethod() != 4)) || (!hasEDIFAKTOIO && ((customer.getEdiMethod() == 3) || (customer.getEdiMethod() == 4)))) {
                            errorMessageDTO.setCode("ABS005", "EdiMethod", true);
                        }
                        else {
                            cust.setEdiMethod(customer.getEdiMethod());
                        }
                    }
                    // With SendInvoiceBy 3 and an EDI contact person, a new customer takes the
                    // request EDI info. An update must name a contact person number already stored
                    // for this customer with no supplier (CUS057).
                    if ((custBillingInfo.getSendInvoiceBy() == 3) && customer.getCustomerEDIInfo().getContactPerson() != null) {
                        if ((isAddMode))
                            cust.setCustomerEDIInfo(customer.getCustomerEDIInfo());
                        if (isUpdateMode && (customer.getCustomerEDIInfo() != null && customer.getCustomerEDIInfo().getContactPerson() != null)) {
                            long id = HelperService.getIDByCode("CONTACTPERSON", "CONTACTPERSON_ID", "CUSTOMER_ID", Long.valueOf(custID), "SUPPLIER_ID", "null", "CONTACTPERSONNUMBER", Long.valueOf(customer.getCustomerEDIInfo().getContactPerson().getContactPersonNumber()));
                            if (id <= 0) {
                                errorMessageDTO.setCode("CUS057", null, true);
                            }
                            else
                                cust.setCustomerEDIInfo(customer.getCustomerEDIInfo());
                        }
                    }

                    // SendInvoiceBy 3 copies the EDI info and, for a new customer, requires a
                    // requisition number and an accounting string.
                    if (custBillingInfo.getSendInvoiceBy() == 3) {
                        cust.setCustomerEDIInfo(customer.getCustomerEDIInfo());
                        if (isAddMode && !isNotEmpty(customer.getCustomerEDIInfo().getRequisitionNumber()))
                            errorMessageDTO.setCode("ABS007", "RequisitionNumber", true);
                        else if (isAddMode && !isNotEmpty(customer.getCustomerEDIInfo().getAccountingString()))
                            errorMessageDTO.setCode("ABS007", "AccountingString", true);
                    }

                    if (isAddMode || (isUpdateMode && customerBillingInfo != null && customerBillingInfo.getPaymentTerms() != null && customerBillingInfo.getPaymentTerms().getCode() != null)) {
                        // Payment terms are looked up twice, once by code (CUS058) and once by
                        // code with ACTIVE Y (CUS059); the second ID is the one kept, so inactive
                        // terms end with a non-positive ID.
                        if (customerBillingInfo != null && customerBillingInfo.getPaymentTerms() != null && customerBillingInfo.getPaymentTerms().getCode() != null) {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("PAYMENTTERMS", "CODE", "PAYMENTTERMS_ID", customerBillingInfo.getPaymentTerms().getCode());
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                errorMessageDTO.setCode("CUS058", null, true);
                            }

                            try {
                                id = HelperService.getIDByCode("PAYMENTTERMS", "PAYMENTTERMS_ID", "CODE", customerBillingInfo.getPaymentTerms().getCode(), "ACTIVE", "Y");
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                errorMessageDTO.setCode("CUS059", null, true);
                            }
                            customerBillingInfo.getPaymentTerms().setID(id);
                            custBillingInfo.setPaymentTerms(customerBillingInfo.getPaymentTerms());
                        }
                        else {
                            custBillingInfo.setPaymentTerms(getDefaultPaymentTerms());
                        }
                    }
                    // Falls back to the payment terms flagged default when none were set.
                    if (custBillingInfo.getPaymentTerms() == null)
                        custBillingInfo.setPaymentTerms(getDefaultPaymentTerms());
                    if (isAddMode || (isUpdateMode && customer.getPaymentType() != -999)) {
                        // PaymentType accepts 0 to 7, and 7 needs the module; -999 takes
                        // DEFAULTPAYMENTTYPE.
                        if ((customer.getPaymentType() != -999 && (customer.getPaymentType() < 0 || customer.getPaymentType() > 7)) || (!hasExtInvoiceStralfors && customer.getPaymentType() == 7)) {
                            errorMessageDTO.setCode("ABS005", "Paymenttype", true);
                        }
                        else if (customer.getPaymentType() == -999) {
                            cust.setPaymentType(settingDefaultPaymentType);
	}
                        else
                            cust.setPaymentType(customer.getPaymentType());
                    }

if (isAddMode || (isUpdateMode && customer.getPaymentType() != -999)) {
// Payment method is derived: type 0 gives method 1, and every other type gives method 2.
if (cust.getPaymentType()==0){
cust.setPaymentMethod(1);
}
else {
cust.setPaymentMethod(2);
}
                    }
                    // Pay-by customer applies only to own-debtor customers with PaymentType 7 and
                    // the module. It must be an existing customer (CUS060) whose billing info has
                    // a positive PayByCustomerType (CUS061).
                    if ((isAddMode || (isUpdateMode && customerBillingInfo.getPayByCustomer() != null)) && (customerBillingInfo != null) && (hasExtInvoiceStralfors) && (customer.getPaymentType() == 7) && cust.isOwnDebtor()) {
                        if (isAddMode && (customerBillingInfo.getPayByCustomer() == null)) {
                            errorMessageDTO.setCode("ABS007", "PayByCustomer", true);
                        }
                        else if (customerBillingInfo.getPayByCustomer() != null) {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(customerBillingInfo.getPayByCustomer().getNumber()));
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0)
                                errorMessageDTO.setCode("CUS060", null, true);
                            if (id > 0) {
                                customerBillingInfo.getPayByCustomer().setID(id);
                                custBillingInfo.setPayByCustomer(customerBillingInfo.getPayByCustomer());
                                if (custBillingInfo.getPayByCustomer() != null) {
                                    custBillingInfo.getPayByCustomer().setID(id);
                                    pdCustomer.load(custBillingInfo.getPayByCustomer());
                                }
                            }

                            if (id <= 0 || (custBillingInfo.getPayByCustomer().getCustomerBillingInfo() != null && custBillingInfo.getPayByCustomer().getCustomerBillingInfo().getPayByCustomerType() <= 0))
                                errorMessageDTO.setCode("CUS061", null, true);
                        }
                    }

                    if (isAddMode || (isUpdateMode && customerBillingInfo.getCreditSqueezePerc() != -999.0)) {
                        // A new customer without credit squeeze gets 0.0.
                        if (isAddMode && customerBillingInfo.getCreditSqueezePerc() == -999.0)
                            custBillingInfo.setCreditSqueezePerc(0.0);
                        else
                            custBillingInfo.setCreditSqueezePerc(customerBillingInfo.getCreditSqueezePerc());
                    }

                    if (isAddMode || (isUpdateMode && customerBillingInfo.getPayByCustomerType() != -999)) {
                        // PayByCustomerType accepts 0 to 3 and is kept only with the module, a
                        // PaymentType other than 7 and an own debtor; otherwise 0.
                        if (isAddMode && customerBillingInfo.getPayByCustomerType() == -999) {
                            custBillingInfo.setPayByCustomerType(0);
                        }
                        else if (customerBillingInfo != null && (customerBillingInfo.getPayByCustomerType() != -999 && (customerBillingInfo.getPayByCustomerType() < 0 || customerBillingInfo.getPayByCustomerType() > 3))) {
                            errorMessageDTO.setCode("ABS005", "PayByCustomer", true);
                        }
                        else if ((customerBillingInfo != null && hasExtInvoiceStralfors && customer.getPaymentType() != 7 && cust.isOwnDebtor())) {
                            custBillingInfo.setPayByCustomerType(customerBillingInfo.getPayByCustomerType());
                        }
                        else
                            custBillingInfo.setPayByCustomerType(0);
                    }

                    if (isAddMode || (isUpdateMode && customerBillingInfo.getBankInstitution() != null)) {
                        // Bank details apply with BANKINSTITUTION on and an own debtor. Payment
                        // types 5 and 6 require both a bank institution and an IBAN, and the
                        // institution must be found by ID code without the laundry filter
                        // (CUS062). Otherwise both fields are cleared.
                        if (customerBillingInfo != null && settingBankInstitution && cust.isOwnDebtor()) {
                            if (customer.getPaymentType() == 6 || customer.getPaymentType() == 5) {
                                if (customerBillingInfo.getBankInstitution() == null)
                                    errorMessageDTO.setCode("ABS007", "BankInstitution", true);
                                else if (customerBillingInfo.getIbanno() == null)
                                    errorMessageDTO.setCode("ABS007", "IBANno", true);
                            }
                            if (customerBillingInfo.getBankInstitution() != null) {
                                BankInstitution bi = getExistingBankInstitution(customerBillingInfo.getBankInstitution().getIdCode(), false);
                                if (customerBillingInfo.getBankInstitution() != null && bi == null)
                                    errorMessageDTO.setCode("CUS062", null, true);

                                custBillingInfo.setBankInstitution(bi);
                                custBillingInfo.setIbanno(customerBillingInfo.getIbanno());
                            }
                        }
                        else {
                            custBillingInfo.setBankInstitution(null);
                            custBillingInfo.setIbanno(null);
                        }
                    }

                    if (customerBillingInfo != null && cust.isOwnDebtor()) {
                        if (isAddMode) {
                            // Cases 4 and 7 require an account only for payment type 5, cases 5
                            // and 8 only for type 6. Example: setting 5 with type 5 and no account
                            // passes, while setting 6 with type 5 and no account gives ABS007.
                            // Other values impose nothing.
                            switch (settingBankAccountObligated) { // depending on the setting, some fields are required
                                case 3:
                                    if (!isNotEmpty(customerBillingInfo.getBankAccount()))
                                        errorMessageDTO.setCode("ABS007", "BankAccount", true);
                                    break;
                                case 4:
                                    if (!isNotEmpty(customerBillingInfo.getBankAccount()) && customer.getPaymentType() == 5) { // giro
                                        errorMessageDTO.setCode("ABS007", "BankAccount", true);
                                    }
                                    break;
                                case 5:
                                    if (!isNotEmpty(customerBillingInfo.getBankAccount()) && customer.getPaymentType() == 6) { // bank
                                        errorMessageDTO.setCode("ABS007", "BankAccount", true);
                                    }
                                    break;
                                case 6:
                                    if (!isNotEmpty(customerBillingInfo.getBankAccount()) && (customer.getPaymentType() == 5 || customer.getPaymentType() == 6)) {
                                        errorMessageDTO.setCode("ABS007", "BankAccount", true);
                                    }
                                    break;
                                case 7:
                                    if (!isNotEmpty(customerBillingInfo.getBankAccount()) && customer.getPaymentType() == 5) {
                                        errorMessageDTO.setCode("ABS007", "BankAccount", true);
                                    }
                                    break;
                                case 8:
                                    if (!isNotEmpty(customerBillingInfo.getBankAccount()) && customer.getPaymentType() == 6) {
                                        errorMessageDTO.setCode("ABS007", "BankAccount", true);
                                    }
                                    break;
                                case 9:
                                    if (!isNotEmpty(customerBillingInfo.getBankAccount()) && (customer.getPaymentType() == 5 || customer.getPaymentType() == 6)) {
                                        errorMessageDTO.setCode("ABS007", "BankAccount", true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The account is copied for a new customer even when empty; in update
                            // only a non-empty value replaces the stored one.
                            custBillingInfo.setBankAccount(customerBillingInfo.getBankAccount());
                        }
                        else
                            if (isUpdateMode && cust.getCustomerBillingInfo() != null && isNotEmpty(customerBillingInfo.getBankAccount())) {
                                custBillingInfo.setBankAccount(customerBillingInfo.getBankAccount());
                            }

                        if (isAddMode || (isUpdateMode && customerBillingInfo.getLaundryBankInstitution() != null)) {
                            // The laundry bank uses the same gate, requires an institution for
                            // payment types 5 and 6, and is looked up with the laundry filter
                            // (CUS063).
                            if (settingBankInstitution && cust.isOwnDebtor()) {
                                if ((customer.getPaymentType() == 6 || customer.getPaymentType() == 5) && customerBillingInfo.getLaundryBankInstitution() == null)
                                    errorMessageDTO.setCode("ABS007", "LaundryBankInstitution", true);

                                if (customerBillingInfo.getLaundryBankInstitution() != null) {
                                    BankInstitution bi = getExistingBankInstitution(customerBillingInfo.getLaundryBankInstitution().getIdCode(), true);
                                    if (customerBillingInfo.getLaundryBankInstitution() != null && bi == null) {
                                        errorMessageDTO.setCode("CUS063", null, true);
                                    }
                                    custBillingInfo.setLaundryBankInstitution(bi);
                                }
                            }
                        }
                        else {
                            custBillingInfo.setLaundryBankInstitution(null);
                        }
                        if (isAddMode || (isUpdateMode && customerBillingInfo.getCreditLimit() != -999.0)) {
                            // A new customer without a credit limit takes CREDITLIMIT.
                            if (isAddMode && customerBillingInfo.getCreditLimit() == -999.0) {
                                custBillingInfo.setCreditLimit(settingCreditLimit);
                            }
                            else if (cust.getCustomerBillingInfo() != null)
                                custBillingInfo.setCreditLimit(customerBillingInfo.getCreditLimit());
                        }
                        if (isAddMode || (isUpdateMode && customerBillingInfo.getDelinquentMarkAfter() != -999)) {
                            if (isAddMode && customerBillingInfo.getDelinquentMarkAfter() == -999) {
                                custBillingInfo.setDelinquentMarkAfter(settingDelinquentAfter);
                            }
                            else {
                                // DelinquentMarkAfter must lie between 0 and 99.
                                if (((customerBillingInfo.getDelinquentMarkAfter() != -999) && (customerBillingInfo.getDelinquentMarkAfter() < 0)) || (customerBillingInfo.getDelinquentMarkAfter() > 99)) {
                                    errorMessageDTO.setCode("ABS005", "DelinquentMarkAfter", true);
                                }
                                else
                                    custBillingInfo.setDelinquentMarkAfter(customerBillingInfo.getDelinquentMarkAfter());
                            }
                        }
                        if (customerBillingInfo.getCollectionResponsible() != null) {
                            // The collection responsible employee is looked up like the service
                            // employee, with CUS064 when not found.
                            Employee empl = getEmployee(customerBillingInfo.getCollectionResponsible().getEmployeeNumber());
                            if (empl == null) {
                                errorMessageDTO.setCode("CUS064", null, true);
                            }
                            custBillingInfo.setCollectionResponsible(empl);
                        }
                        if (isAddMode || (isUpdateMode && customerBillingInfo.getFinanceChargePutOn() != -999)) {
                            // FinanceChargePutOn accepts 1 or 2; unset, a new customer takes
                            // FINANCECHARGEPUTON.
                            if ((customerBillingInfo.getFinanceChargePutOn() != -999) && (customerBillingInfo.getFinanceChargePutOn() < 1 || customerBillingInfo.getFinanceChargePutOn() > 2)) {
                                errorMessageDTO.setCode("ABS005", "FinanceChargePutOn", true);
                            }
                            else if (isAddMode && cust.getCustomerBillingInfo() != null && (customerBillingInfo.getFinanceChargePutOn() == -999)) {
                                custBillingInfo.setFinanceChargePutOn(settingFinanceChargePutOn);
                            }
                            else if (cust.getCustomerBillingInfo() != null)
                                custBillingInfo.setFinanceChargePutOn(customerBillingInfo.getFinanceChargePutOn());
                        }
                        if (isAddMode || (isUpdateMode && customerBillingInfo.getFinanceChargeDays() != -999)) {
                            // FinanceChargeDays is copied without a range check; unset, a new
                            // customer takes FINANCECHARGEDAYS.
                            if (isAddMode && cust.getCustomerBillingInfo() != null && (customerBillingInfo.getFinanceChargeDays() == -999)) {
                                custBillingInfo.setFinanceChargeDays(settingFinanceChargeDays);
                            }
                            else if (cust.getCustomerBillingInfo() != null)
                                custBillingInfo.setFinanceChargeDays(customerBillingInfo.getFinanceChargeDays());
                        }
                        if (isAddMode || (isUpdateMode && customerBillingInfo.getStatementCopies() != -999)) {
                            // StatementCopies accepts 1 to 9, default 1.
                            if ((customerBillingInfo.getStatementCopies() != -999) && (customerBillingInfo.getStatementCopies() < 1 || customerBillingInfo.getStatementCopies() > 9)) {
                                errorMessageDTO.setCode("ABS005", "StatementCopies", true);
                            }
                            else if (isAddMode && cust.getCustomerBillingInfo() != null && (customerBillingInfo.getStatementCopies() == -999)) {
                                custBillingInfo.setStatementCopies(1);
                            }
                            else if (cust.getCustomerBillingInfo() != null)
                                custBillingInfo.setStatementCopies(customerBillingInfo.getStatementCopies());
                        }
                        if (isAddMode || (isUpdateMode && customer.getAttachInvoiceCopiesObj() != null)) {
                            if (customer.getAttachInvoiceCopiesObj() == null && cust.getCustomerBillingInfo() != null)
                                custBillingInfo.setAttachInvoiceCopies(false);
                            else if (customer.getAttachInvoiceCopiesObj() != null)
                                custBillingInfo.setAttachInvoiceCopies(customer.getAttachInvoiceCopiesObj());
                        }
                        if (isAddMode || (isUpdateMode && customerBillingInfo.getSendStatement() != -999)) {
                            // SendStatement accepts 1 to 3, default SENDSTATEMENT; the value 1
                            // enables the statement frequency step below.
                            if ((customerBillingInfo.getSendStatement() != -999) && (customerBillingInfo.getSendStatement() < 1 || customerBillingInfo.getSendStatement() > 3)) {
                                errorMessageDTO.setCode("ABS005", "SendStatement", true);
                            }
                            else if (isAddMode && cust.getCustomerBillingInfo() != null && (customerBillingInfo.getSendStatement() == -999)) {
                                custBillingInfo.setSendStatement(settingSendStatement);
                            }
                            else if (cust.getCustomerBillingInfo() != null)
                                custBillingInfo.setSendStatement(customerBillingInfo.getSendStatement());
                        }
                        if (isAddMode || (isUpdateMode && (customerBillingInfo.getStatementLayout() != null || (custBillingInfo != null && custBillingInfo.getStatementLayout() == null)))) {
                            if (customerBillingInfo.getStatementLayout() == null) {
                                if (cust.getCustomerBillingInfo() != null) {
                                    // When BILLINGTAB is neither 1 nor 2, or no default layout is
                                    // found, the layout stays null and CUS100 is set with a text.
                                    if (settingBillingTab == 1) // 1 = Invoices
                                        custBillingInfo.setStatementLayout(getDefaultFormLayout("IN"));
                                    else if (settingBillingTab == 2) // 2 = States
                                        custBillingInfo.setStatementLayout(getDefaultFormLayout("ST"));
                                    if (custBillingInfo.getStatementLayout() == null)
                                        errorMessageDTO.setCode("CUS100", "StatementLayout. Could not find the default StatementLayout", true);
                                }
                            }
                            else {
                                long id = -1;
                                try {
                                    // A supplied statement layout is resolved by form type and
                                    // code, with CUS065 when unknown.
                                    id = HelperService.getIDByCode("FormLayout", "FormLayout_ID", "FORMTYPE", customerBillingInfo.getStatementLayout().getType(), "CODE", customerBillingInfo.getStatementLayout().getCode());
                                }
                                catch (Exception e) {
                                    id = -1;
                                }
                                if (id <= 0) {
                                    errorMessageDTO.setCode("CUS065", null, true);
                                }
                                customerBillingInfo.getStatementLayout().setID(id);
                                if (cust.getCustomerBillingInfo() != null)
                                    custBillingInfo.setStatementLayout(customerBillingInfo.getStatementLayout());
                            }
                        }
                        if (custBillingInfo.getSendStatement() == 1 && (isAddMode || (isUpdateMode && customerBillingInfo.getStatementFrequency() != null))) { // 1 = per fixed frequency
                            // A new customer takes the plant default frequency of its business
                            // unit. A supplied number must exist (CUS046) and be offered by the
                            // plant (CUS047).
                            if (isAddMode) {
                                if (cust.getCustomerBillingInfo() != null)
                                    custBillingInfo.setStatementFrequency(getDefaultInvoiceFrequency(cust).getInvoiceFrequency());
                            }
                            else {
                                long id = -1;
                                try {
                                    id = HelperService.getIDByCode("INVOICEFREQUENCY", "INVOICEFREQUENCYNUMBER", "INVOICEFREQUENCY_ID", Long.valueOf(customerBillingInfo.getStatementFrequency().getInvoiceFrequencyNumber()));
                                }
                                catch (Exception e) {
                                    id = -1;
                                }
                                if (id <= 0) {
                                    errorMessageDTO.setCode("CUS046", null, true);
                                }
                                else if (!checkExistingInvoiceFrequency(id)) {
                                    errorMessageDTO.setCode("CUS047", null, true);
                                }
                                else
                                    if (cust.getCustomerBillingInfo() != null)
                                        custBillingInfo.setStatementFrequency(customerBillingInfo.getStatementFrequency());
                            }
                        }
                    }
                    // State and tax authorities apply only to taxable customers under BILLINGTAB
                    // 2; otherwise all four tax fields are cleared.
                    if (cust.isTaxable() && settingBillingTab == 2) { // 2 = States
                        if (isAddMode || (isUpdateMode && customer.getStates() != null)) {
                            if (isAddMode && customer.getStates() == null) {
                                errorMessageDTO.setCode("ABS007", "States", true);
                            }
                            long id = -1;
                            try {
                                // States are resolved within the customer's country, so the same
                                // code in another country does not match (CUS066).
                                id = HelperService.getIDByCode("STATES", "STATES_ID", "COUNTRY_ID", Long.valueOf(cust.getCountry().getID()), "CODE", customer.getStates().getCode());
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                errorMessageDTO.setCode("CUS066", null, true);
                            }
                            else {
                                customer.getStates().setID(id);
                                cust.setStates(customer.getStates());
                            }
                        }
                        if (customer.getCountyTaxAuthority() != null && customer.getCountyTaxAuthority().getTaxAuthorityCode() != null) {
                            // Tax authorities are matched by name and type, not by the tax
                            // authority code tested in the condition.
                            CityCounty cityCounty = getCityCounty(2, customer.getCountyTaxAuthority().getName()); // type 2: County
                            if (cityCounty == null) {
                                errorMessageDTO.setCode("CUS067", null, true);
                            }
                            else
                                cust.setCountyTaxAuthority(cityCounty);
                        }
                        if (customer.getCityTaxAuthority() != null && customer.getCityTaxAuthority().getTaxAuthorityCode() != null) {
                            CityCounty cityCounty = getCityCounty(1, customer.getCityTaxAuthority().getName()); //type 1: City
                            if (cityCounty == null) {
                                errorMessageDTO.setCode("CUS068", null, true);
                            }
                            else
                                cust.setCityTaxAuthority(cityCounty);
                        }
                        cust.setTaxExemptCode(customer.getTaxExemptCode());
                    }
                    else {
                        cust.setStates(null);
                        cust.setCountyTaxAuthority(null);
                        cust.setCityTaxAuthority(null);
                        cust.setTaxExemptCode(null);
                    }
                    // Consolidated report and statement-per-customer flags apply to own-debtor
                    // customers with billing info, defaulting to false when adding.
                    if (customerBillingInfo != null && cust.isOwnDebtor() && (cust.getCustomerBillingInfo() != null)) {
                        if (customer.getConsolidatedReportInvoiceObj() != null) {
                            custBillingInfo.setConsolidatedReportInv(customer.getConsolidatedReportInvoiceObj());
                        }
                        else if (isAddMode && customer.getConsolidatedReportInvoiceObj() == null) {
                            custBillingInfo.setConsolidatedReportInv(false);
                        }
                        if (customer.getStatementPerCustomerObj() != null) {
                            custBillingInfo.setStatementPerCustomer(customer.getStatementPerCustomerObj());
                        }
                        else if (isAddMode && customer.getStatementPerCustomerObj() == null) {
                            custBillingInfo.setStatementPerCustomer(false);
                        }
                    }
                    // Garment delivery days are copied only when the list is non-empty.
                    if (customer.getGarmentDeliveryDays() != null && customer.getGarmentDeliveryDays().size() > 0) {
                        cust.setGarmentDeliveryDays(customer.getGarmentDeliveryDays());
                    }
                    if ((isAddMode || (isUpdateMode && customer.getServiceTeam() != null && isNotEmpty(customer.getServiceTeam().getCode())))) {
                        if (customer.getServiceTeam() != null && isNotEmpty(customer.getServiceTeam().getCode())) {
                            long id = -1;
                            try {
                                // Service team codes are resolved within the session plant
                                // (CUS070); a new customer without one gets the plant's first
                                // team.
                                id = HelperService.getIDByCode("SERVICETEAM", "SERVICETEAM_ID", "PLANT_ID", Long.valueOf(session.getCurrentBusinessUnit().getPlant().getID()), "CODE", customer.getServiceTeam().getCode());
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                // serviceTeam doesn't exist
                                errorMessageDTO.setCode("CUS070", null, true);
                            }
                            customer.getServiceTeam().setID(id);
                            cust.setServiceTeam(customer.getServiceTeam());
                        }
                        else if (isAddMode && (customer.getServiceTeam() == null || !isNotEmpty(customer.getServiceTeam().getCode()))) {
                            cust.setServiceTeam((ServiceTeam) pdServiceTeam.getFirstTeamForPlant(session.getCurrentBusinessUnit().getPlant().getID()));
                        }
                    }
                    // ReturnGarments accepts 1 to 7, default RETURNGARMENTS.
                    if (isAddMode || (isUpdateMode && customer.getReturnGarments() != -999)) {
                        if (isAddMode && customer.getReturnGarments() == -999) {
                            cust.setReturnGarments(settingReturnGarments);
                        }
                        else if (customer.getReturnGarments() >= 1 && customer.getReturnGarments() <= 7)
                            cust.setReturnGarments(customer.getReturnGarments());
                        else
                            errorMessageDTO.setCode("ABS005", "ReturnGarments", true);
                    }
                    // OutScanSort accepts 0 to 9, default 0. The value 8 needs ASSISTEDSORTING and
                    // LockerManagement true in the request; 9 needs AMTSORT, or the sorting system
                    // with SORTBATCHINTERFACE 1. Example: 9 on a plant with only the sorting
                    // system and SORTBATCHINTERFACE 0 gives ABS005.
                    if (isAddMode || (isUpdateMode && customer.getOutScanSort() != -999)) {
                        if (isAddMode && customer.getOutScanSort() == -999) {
                            cust.setOutScanSort(0);
                        }
                        else if ((customer.getOutScanSort() >= 0 && customer.getOutScanSort() <= 9)) {
                            if (!(hasAssistedSorting && customer.getLockerManagementObj() != null && customer.getLockerManagementObj())
                                    && customer.getOutScanSort() == 8) {
                                errorMessageDTO.setCode("ABS005", "OutScanSort", true);
                            }
                            else if (!(hasAmtsort || (hasSortingSystem && (settingSortBatchInterface == 1))) && (customer.getOutScanSort() == 9)) {
                                errorMessageDTO.setCode("ABS005", "OutScanSort", true);
                            }
                            else
                                cust.setOutScanSort(customer.getOutScanSort());
                        }
                        else
                            errorMessageDTO.setCode("ABS005", "OutScanSort", true);
                    }
                    // ScansOnDeliveryNote accepts 0 to 15, default SHOWONDELIVERYNOTE.
                    if (isAddMode || (isUpdateMode && customer.getScansOnDeliveryNote() != -999)) {
                        if (isAddMode && customer.getScansOnDeliveryNote() == -999) {
                            cust.setScansOnDeliveryNote(settingShowOnDeliveryNote);
                        }
                        else if (customer.getScansOnDeliveryNote() >= 0 && customer.getScansOnDeliveryNote() <= 15)
                            cust.setScansOnDeliveryNote(customer.getScansOnDeliveryNote());
                        else
                            errorMessageDTO.setCode("ABS005", "ScansOnDeliveryNote", true);
                    }
                    // Without a value, a new customer takes SUPPRESSPRINTDELNOTEBATCH.
                    if (isAddMode || (isUpdateMode && customer.getSuppressPrintDelNoteBatchObj() != null)) {
                        if (customer.getSuppressPrintDelNoteBatchObj() == null)
                            cust.setSuppressPrintDelNoteBatch(settingSuppressPrintDelNoteBatch);
                        else
                            cust.setSuppressPrintDelNoteBatch(customer.getSuppressPrintDelNoteBatchObj());
                    }
                    // Locker management is set before the garment dispenser step, which reads
                    // cust.isLockerManagement().
                    if (isAddMode || (isUpdateMode && customer.getLockerManagementObj() != null)) {
                        if (customer.getLockerManagementObj() == null)
                            cust.setLockerManagement(false);
                        else
                            cust.setLockerManagement(customer.getLockerManagementObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getUsesGarmentDispenserObj() != null)) {
                        if (customer.getUsesGarmentDispenserObj() == null)
                            cust.setUsesGarmentDispenser(false);
                        else {
                            //check license
                            long nrLicenses = ServerMgr.getInstance().getGarmentDispenserLicenses(session.getCurrentBusinessUnit().getPlant().getCode());
                            // Enabling is refused when the plant's licenses are used up: 5
                            // licenses and 5 customers already using a dispenser give CUS071.
                            long nrCustomers = pdCustomer.getNoCustomersUsingGarmentDispenser();

                            if (customer.getUsesGarmentDispenserObj() && nrLicenses <= nrCustomers) {
                                // Invalid number of licenses for Garment Dispenser
                                errorMessageDTO.setCode("CUS071", null, true);
                            }
                            if (cust.isLockerManagement() && customer.getUsesGarmentDispenserObj() && ssCombineLockerGD == 0) { // SS = 0
                                // Combination of Locker Management / Garment Dispenser is not allowed.
                                errorMessageDTO.setCode("CUS072", null, true);
                            }
                            // The request value is stored even when CUS071 or CUS072 was set.
                            cust.setUsesGarmentDispenser(customer.getUsesGarmentDispenserObj());
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getCodeGarmentsUniquelyObj() != null)) {
                        // Unset, a new customer takes CODEGARMENTSUNIQUELY; this step must come
                        // before the COG step, which reads its result.
                        if (isAddMode && customer.getCodeGarmentsUniquelyObj() == null) {
                            cust.setCodeGarmentsUniquely(settingCodeGarmentsUniquely);
                        }
                        else
                            cust.setCodeGarmentsUniquely(customer.getCodeGarmentsUniquelyObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getCOGAllowedOnlyPLPCObj() != null)) {
                        if (isAddMode && customer.getCOGAllowedOnlyPLPCObj() == null) {
                            cust.setCOGAllowedOnlyPLPC(settingCogAllowedOnlyPlpc);
                        }
                        else {
                            // In update, COGAllowedOnlyPLPC changes only with
                            // EXTENDEDCODEUNIQUECOG. It is then kept only if garments are coded
                            // uniquely and checkCOGPrice(1) finds the COG price table, and forced
                            // false otherwise. Without the module the stored value stays.
                            if (hasExtendedCodeUniqueCog) {
                                if (cust.isCodeGarmentsUniquely() && checkCOGPrice(1))
                                    cust.setCOGAllowedOnlyPLPC(customer.getCOGAllowedOnlyPLPCObj());
                                else
                                    cust.setCOGAllowedOnlyPLPC(false);
                            }
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getSwingSuitDeliveryObj() != null)) {
                        // Unset, a new customer takes SWINGSUITDELIVERY.
                        if (isAddMode && customer.getSwingSuitDeliveryObj() == null) {
                            cust.setSwingSuitDelivery(settingSwingSuitDelivery);
                        }
                        else
                            cust.setSwingSuitDelivery(customer.getSwingSuitDeliveryObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getAllowAutomaticSalesObj() != null)) {
                        if (isAddMode && customer.getAllowAutomaticSalesObj() == null) {
                            cust.setAllowAutomaticSales(settingAllowAutomaticSales);
                        }
                        else if (customer.getAllowAutomaticSalesObj())
                            cust.setAllowAutomaticSales(customer.getAllowAutomaticSalesObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getSeasonAutoflagAllowedObj() != null)) {
                        if (isAddMode && customer.getSeasonAutoflagAllowedObj() == null) {
                            cust.setSeasonAutoflagAllowed(false);
                        }
                        else
                            cust.setSeasonAutoflagAllowed(customer.getSeasonAutoflagAllowedObj());
                    }
                    if ((hasDepositStock && isAddMode || (isUpdateMode && customer.getDepositStockAllowedObj() != null)) && customer.getDepositStockAllowedObj()) {
                        cust.setDepositStockAllowed(customer.getDepositStockAllowedObj());
                    }
                    // Garment marking text is cut to 30 characters.
                    if (isAddMode || (isUpdateMode && customer.getMarkingGarment() != null)) {
                        cust.setMarkingGarment((isNotEmpty(customer.getMarkingGarment()) && (customer.getMarkingGarment()).length() > 30) ? customer.getMarkingGarment().substring(0, 30) : customer.getMarkingGarment());
                    }
                    if (isAddMode || (isUpdateMode && customer.getCodeLabelLayout() != null)) {
                        // Label layouts are resolved by code and label type, 1 for code labels and
                        // 2 for name labels (CUS075, CUS076); defaults are the layouts flagged
                        // default for that type.
                        if (isAddMode && customer.getCodeLabelLayout() == null) {
                            cust.setCodeLabelLayout(getDefaultLabelLayout(1));
                        }
                        else {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("LABELLAYOUT", "LABELLAYOUT_ID", "CODE", customer.getCodeLabelLayout().getCode(), "LABELTYPE", Long.valueOf(1L));
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                // label layout doesn't exist
                                errorMessageDTO.setCode("CUS075", null, true);
                            }
                            customer.getCodeLabelLayout().setID(id);
                            cust.setCodeLabelLayout(customer.getCodeLabelLayout());
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getNameLabelLayout() != null)) {
                        if (isAddMode && customer.getNameLabelLayout() == null) {
                            cust.setNameLabelLayout(getDefaultLabelLayout(2));
                        }
                        else {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("LABELLAYOUT", "LABELLAYOUT_ID", "CODE", customer.getNameLabelLayout().getCode(), "LABELTYPE", Long.valueOf(2L));
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                // label layout doesn't exist
                                errorMessageDTO.setCode("CUS076", null, true);
                            }
                            customer.getNameLabelLayout().setID(id);
                            cust.setNameLabelLayout(customer.getNameLabelLayout());
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getDaysSpecialGrade() != -999)) {
                        if (isAddMode && customer.getDaysSpecialGrade() == -999) {
                            customer.setDaysSpecialGrade((short) 0); // default value
                        }
                        else if (customer.getDaysSpecialGrade() != -999 && (customer.getDaysSpecialGrade() < 0 || customer.getDaysSpecialGrade() > 999)) {
                            errorMessageDTO.setCode("ABS005", "DaysSpecialGrade", true);
                        }
                        else
                            cust.setDaysSpecialGrade(customer.getDaysSpecialGrade());
                    }
                    if (isAddMode || (isUpdateMode && customer.getFirstDaysGrade() != null && isNotEmpty(customer.getFirstDaysGrade().getCode()))) {
                        // A new customer without a first-days grade gets
                        // pdQualityGrade.getQualityGradeForHighPriority(true, false); supplied
                        // codes must name a grade with DEFECTITEM N (CUS077).
                        if (isAddMode && (customer.getFirstDaysGrade() == null || !isNotEmpty(customer.getFirstDaysGrade().getCode()))) {
                            cust.setFirstDaysGrade(pdQualityGrade.getQualityGradeForHighPriority(true, false));
                        }
                        else {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("QUALITYGRADE", "QUALITYGRADE_ID", "CODE", customer.getFirstDaysGrade().getCode(), "DEFECTITEM", "N");
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                // quality grade doesn't exist
                                errorMessageDTO.setCode("CUS077", null, true);
                            }
                            else {
                                customer.getFirstDaysGrade().setID(id);
                                cust.setFirstDaysGrade(customer.getFirstDaysGrade());
                            }
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getFirstIssueGrade() != null && isNotEmpty(customer.getFirstIssueGrade().getCode()))) {
                        // The first-issue grade follows the first-days grade rules, with CUS078
                        // for an unknown code.
                        if (isAddMode && (customer.getFirstIssueGrade() == null || !isNotEmpty(customer.getFirstIssueGrade().getCode()))) {
                            cust.setFirstIssueGrade(pdQualityGrade.getQualityGradeForHighPriority(true, false));
                        }
                        else {
                            long id = -1;
                            try {
                                id = HelperService.getIDByCode("QUALITYGRADE", "QUALITYGRADE_ID", "CODE", customer.getFirstIssueGrade().getCode(), "DEFECTITEM", "N");
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                // quality grade doesn't exist
                                errorMessageDTO.setCode("CUS078", null, true);
                            }
                            else {
                                customer.getFirstIssueGrade().setID(id);
                                cust.setFirstIssueGrade(customer.getFirstIssueGrade());
                            }
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getQualityGrade() != null && isNotEmpty(customer.getQualityGrade().getCode()))) {
                        long id = -1;
                        // A new customer without a grade takes the REPLACEMENTGRADE setting's
                        // code; if that code does not resolve, the grade stays unset and no error
                        // is raised.
                        if (isAddMode && (customer.getQualityGrade() == null || !isNotEmpty(customer.getQualityGrade().getCode()))) {
                            try {
                                id = HelperService.getIDByCode("QUALITYGRADE", "CODE", "QUALITYGRADE_ID", settingReplacementGrade);
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id > 0) {
                                cust.setQualityGrade(new QualityGrade(id));
                            }
                        }
                        else {
                            id = -1;
                            try {
                                id = HelperService.getIDByCode("QUALITYGRADE", "QUALITYGRADE_ID", "CODE", customer.getQualityGrade().getCode(), "DEFECTITEM", "N");
                            }
                            catch (Exception e) {
                                id = -1;
                            }
                            if (id <= 0) {
                                // quality grade doesn't exist
                                errorMessageDTO.setCode("CUS079", null, true);
                            }
                            else {
                                customer.getQualityGrade().setID(id);
                                cust.setQualityGrade(customer.getQualityGrade());
                            }
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getGarmentRentSpecification() != -999)) {
                        if (isAddMode && customer.getGarmentRentSpecification() == -999) {
                            cust.setGarmentRentSpecification(settingGarmentRentSpecification);
                        }
                        else if (customer.getGarmentRentSpecification() >= 0 && customer.getGarmentRentSpecification() <= 6) {
                            // Values 1 to 6 each need the matching RENTSPECIFICATION setting, and
                            // 0 reaches the default branch. Example: 3 with RENTSPECIFICATION3
                            // false gives CUS080, 0 also gives CUS080, and 7 gives ABS005.
                            switch (customer.getGarmentRentSpecification()) {
                                case 1:
                                    if (settingRentSpecification1) {
                                        cust.setGarmentRentSpecification(customer.getGarmentRentSpecification());
                                    }
                                    else {
                                        errorMessageDTO.setCode("CUS080", null, true);
                                    }
                                    break;
                                case 2:
                                    if (settingRentSpecification2) {
                                        cust.setGarmentRentSpecification(customer.getGarmentRentSpecification());
                                    }
                                    else {
                                        errorMessageDTO.setCode("CUS080", null, true);
                                    }
                                    break;
                                case 3:
                                    if (settingRentSpecification3) {
                                        cust.setGarmentRentSpecification(customer.getGarmentRentSpecification());
                                    }
                                    else {
                                        errorMessageDTO.setCode("CUS080", null, true);
                                    }
                                    break;
                                case 4:
                                    if (settingRentSpecification4) {
                                        cust.setGarmentRentSpecification(customer.getGarmentRentSpecification());
                                    }
                                    else {
                                        errorMessageDTO.setCode("CUS080", null, true);
                                    }
                                    break;
                                case 5:
                                    if (settingRentSpecification5) {
                                        cust.setGarmentRentSpecification(customer.getGarmentRentSpecification());
                                    }
                                    else {
                                        errorMessageDTO.setCode("CUS080", null, true);
                                    }
                                    break;
                                case 6:
                                    if (settingRentSpecification6) {
                                        cust.setGarmentRentSpecification(customer.getGarmentRentSpecification());
                                    }
                                    else {
                                        errorMessageDTO.setCode("CUS080", null, true);
                                    }
                                    break;
                                default:
                                    errorMessageDTO.setCode("CUS080", null, true);
                                    break;
                            }
                        }
                        else
                            errorMessageDTO.setCode("ABS005", "GarmentRentSpecification", true);
                    }
                    // GarmentInsurance accepts 0 to 7, default 0.
                    if (isAddMode || (isUpdateMode && customer.getGarmentInsurance() != -999)) {
                        if (isAddMode && customer.getGarmentInsurance() == -999) {
                            cust.setGarmentInsurance(0);
                        }
                        else if (customer.getGarmentInsurance() >= 0 && customer.getGarmentInsurance() <= 7)
                            cust.setGarmentInsurance(customer.getGarmentInsurance());
                        else
                            errorMessageDTO.setCode("ABS005", "Insurance", true);
                    }
                    // InsurancePriceType accepts 0 or 1, default 0.
                    if (isAddMode || (isUpdateMode && customer.getInsurancePriceType() != -999)) {
                        if (isAddMode && customer.getInsurancePriceType() == -999) {
                            cust.setInsurancePriceType(0);
                        }
                        else if ((customer.getInsurancePriceType() != -999 && customer.getInsurancePriceType() < 0) || (customer.getInsurancePriceType() > 1)) {
                            errorMessageDTO.setCode("ABS005", "InsurancePriceType", true);
                        }
                        else
                            cust.setInsurancePriceType(customer.getInsurancePriceType());
                    }
                    // Insurance prices are taken only when insurance is on and the price type is
                    // 0.
                    if (cust.getGarmentInsurance() != 0 && cust.getInsurancePriceType() == 0) {
                        cust.setAllInsurancePrices(customer.getAllInsurancePrices());
                    }
                    if (isAddMode || (isUpdateMode && customer.getChargeRestockingFeeObj() != null)) {
                        if (isAddMode && customer.getChargeRestockingFeeObj() == null) {
                            cust.setChargeRestockingFee(settingRestockFeeDefault);
                        }
                        else
                            cust.setChargeRestockingFee(customer.getChargeRestockingFeeObj());
                    }
                    // Restocking fee prices are copied only when the fee is charged.
                    if (cust.isChargeRestockingFee()) {
                        cust.setAllRestockingFeePrices(customer.getAllRestockingFeePrices());
                    }
                    if (isAddMode || (isUpdateMode && customer.getChargeStockChargeObj() != null)) {
                        if (isAddMode && customer.getChargeStockChargeObj() == null) {
                            cust.setChargeStockCharge(false);
                        }
                        else
                            cust.setChargeStockCharge(customer.getChargeStockChargeObj());
                    }
                    // Stock charge prices are copied only when the stock charge is on.
                    if (cust.isChargeStockCharge()) {
                        cust.setAllStockChargePrices(customer.getAllStockChargePrices());
                    }
                    // ChargeRepairs accepts 0 to 2, default REPAIRRENTED.
                    if (isAddMode || (isUpdateMode && customer.getChargeRepairs() != -999)) {
                        if (isAddMode && customer.getChargeRepairs() == -999) {
                            cust.setChargeRepairs(settingRepairRented);
                        }
                        else if ((customer.getChargeRepairs() >= 0 && customer.getChargeRepairs() <= 2)) {
                            cust.setChargeRepairs(customer.getChargeRepairs());
                        }
                        else
                            errorMessageDTO.setCode("ABS005", "ChargeRepairs", true);
                    }
                    // ChargeRepairCog accepts 0 to 2, default REPAIRCOG.
                    if (isAddMode || (isUpdateMode && customer.getChargeRepairCog() != -999)) {
                        if (isAddMode && customer.getChargeRepairCog() == -999) {
                            cust.setChargeRepairCog(settingRepairCog);
                        }
                        else if ((customer.getChargeRepairCog() >= 0 && customer.getChargeRepairCog() <= 2)) {
                            cust.setChargeRepairCog(customer.getChargeRepairCog());
                        }
                        else
                            errorMessageDTO.setCode("ABS005", "ChargeRepairCog", true);
                    }
                    // Residual value, loss charge and first-issue wash flags default to their
                    // settings for a new customer.
                    if (isAddMode || (isUpdateMode && customer.getChargeResidualValueObj() != null)) {
                        if (isAddMode && customer.getChargeResidualValueObj() == null) {
                            cust.setChargeResidualValue(settingChargeResidualValue);
                        }
                        else
                            cust.setChargeResidualValue(customer.getChargeResidualValueObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getChargeLossChargeObj() != null)) {
                        if (isAddMode && customer.getChargeLossChargeObj() == null) {
                            cust.setChargeLossCharge(settingChargeLossCharge);
                        }
                        else
                            cust.setChargeLossCharge(customer.getChargeLossChargeObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getChargeWashFirstIssueObj() != null)) {
                        if (isAddMode && customer.getChargeWashFirstIssueObj() == null) {
                            cust.setChargeWashFirstIssue(settingChargeWashFirstIssue);
                        }
                        else
                            cust.setChargeWashFirstIssue(customer.getChargeWashFirstIssueObj());
                    }
                    if (isAddMode || (isUpdateMode && customer.getChargePreChargeObj() != null)) {
                        if (isAddMode && customer.getChargePreChargeObj() == null) {
                            cust.setChargePreCharge(settingGeneralPrepChargeDefault);
                        }
                        else
                            cust.setChargePreCharge(customer.getChargePreChargeObj());
                    }
                    if (cust.isChargePreCharge()) {
                        // Each prep charge line is marked I. Its reason code must be a garment
                        // reason (CUS081), an ABS null start date gives ABS004, and a missing
                        // start date becomes today.
                        if (customer.getAllPrepChargePrices() != null && customer.getAllPrepChargePrices().size() > 0) {
                            it = customer.getAllPrepChargePrices().iterator();
                            while (it.hasNext()) {
                                long id = -1;
                                CustomerPrepCharge cpc = (CustomerPrepCharge) it.next();
                                cpc.setDbFlag('I');
                                if (cpc.getReasonCode() != null && isNotEmpty(cpc.getReasonCode().getCode())) {
                                    try {
                                        id = HelperService.getIDByCode("REASONCODE", "REASONCODE_ID", "CODE", cpc.getReasonCode().getCode(), "GARMENTREASON", "Y");
                                    }
                                    catch (Exception e) {
                                        id = -1;
                                    }
                                    if (id <= 0) {
                                        errorMessageDTO.setCode("CUS081", null, true);
                                    }
                                }
                                if (cpc.getStartDate() != null && cpc.getStartDate().getTime() == ABSUtil.getABSNullDate().getTime())
                                    errorMessageDTO.setCode("ABS004", "PrepChargePrice.StartDate", true);

                                cpc.getReasonCode().setID(id);
                                if (cpc.getStartDate() == null) {
                                    cpc.setStartDate(today);
                                }
                            }
                        }
                        cust.setAllPrepChargePrices(customer.getAllPrepChargePrices());
                        // The flat-rated type charge is handled only while prep charges are on,
                        // with FLATRATEDTYPECHARGE as the default.
                        if (isAddMode || (isUpdateMode && customer.getFlatRatedTypeChargeObj() != null)) {
                            if (isAddMode && customer.getFlatRatedTypeChargeObj() == null) {
                                cust.setFlatRatedTypeCharge(settingFlatRatedTypeCharge);
                            }
                            else
                                cust.setFlatRatedTypeCharge(customer.getFlatRatedTypeChargeObj());
                        }
                    }
                    if (isAddMode || (isUpdateMode && customer.getDaysNoPrepCharge() != -999)) {
                        // DaysNoPrepCharge accepts 0 to 999; the default DAYSNOPREPCHARGE value is
                        // cast to short.
                        if (isAddMode && customer.getDaysNoPrepCharge() == -999) {
                            cust.setDaysNoPrepCharge((short) settingDaysNoPrepCharge);
                        }
                        else if (customer.getDaysNoPrepCharge() >= 0 && customer.getDaysNoPrepCharge() <= 999)
                            cust.setDaysNoPrepCharge(customer.getDaysNoPrepCharge());
                        else
                            errorMessageDTO.setCode("ABS005", "DaysNoPrepCharge", true);
                    }
                    if (isAddMode || (isUpdateMode && customer.getEmblemSpecification() != -999)) {
                        // EmblemSpecification accepts 1 to 4, default PREPEMBLEMSPECIFICATION.
                        if (isAddMode && customer.getEmblemSpecification() == -999)
                            cust.setEmblemSpecification(settingPrepEmblemSpecification);
                        else if (customer.getEmblemSpecification() >= 1 && customer.getEmblemSpecification() <= 4)
                            cust.setEmblemSpecification(customer.getEmblemSpecification());
                        else
                            errorMessageDTO.setCode("ABS005", "EmblemSpecification", true);
                    }
                    // For label layout price lines, a missing start date becomes today and an ABS
                    // null date gives ABS004. LabelType accepts 1 to 4, with -999 turning into 1;
                    // 3 needs PWBBASIS, and 2 needs a name label layout on the customer.
                    if ((customer.getAllCustomerLabelLayoutPrices() != null) && (customer.getAllCustomerLabelLayoutPrices().size() > 0)) {
                        it = customer.getAllCustomerLabelLayoutPrices().iterator();
                        while (it.hasNext()) {
                            CustomerLabelLayoutPrice customerLabelLayoutPrice = (CustomerLabelLayoutPrice) it.next();
                            if (customerLabelLayoutPrice.getStartDate() != null && (customerLabelLayoutPrice.getStartDate().getTime() == ABSUtil.getABSNullDate().getTime()))
                                errorMessageDTO.setCode("ABS004", "LabelLayoutPrice.StartDate", true);
                            if (customerLabelLayoutPrice.getStartDate() == null) {
                                customerLabelLayoutPrice.setStartDate(today);
                            }
                            // Grouped as (set and below 1) or above 4, so -999 passes this test
                            // and is replaced by 1 in the next branch.
                            if ((customerLabelLayoutPrice.getLabelType() != -999 && (customerLabelLayoutPrice.getLabelType() < 1) || (customerLabelLayoutPrice.getLabelType() > 4))) {
                                errorMessageDTO.setCode("ABS005", "CustomerLabelLayoutPrice.LabelType", true);
                            }
                            else if (customerLabelLayoutPrice.getLabelType() == -999) {
                                customerLabelLayoutPrice.setLabelType(1);
                            }
                            else if ((customerLabelLayoutPrice.getLabelType() == 3) && !(hasPWBBASIS)) {
                                errorMessageDTO.setCode("ABS005", "CustomerLabelLayoutPrice.LabelType", true);
                            }
                            else if ((customerLabelLayoutPrice.getLabelType() == 2) && (cust.getNameLabelLayout() == null)) {
                                errorMessageDTO.setCode("ABS005", "CustomerLabelLayoutPrice.LabelType", true);
                            }
                        }
                        cust.setAllCodeLabelLayoutPrices(customer.getAllCustomerLabelLayoutPrices());
                    }
                    if (customer.getLockerManagementObj() != null) {
                        Timestamp time = null;
                        // The loaded record's timestamp is carried over to the request's locker
                        // object, which replaces the loaded one.
                        if (cust.getCustomerLockerManagement() != null)
                            time = cust.getCustomerLockerManagement().getTimestamp();
                        cust.setCustomerLockerManagement(customer.getCustomerLockerManagement());
                        if (time != null)
                            cust.getCustomerLockerManagement().setTimestamp(time);
                        if (isAddMode || (isUpdateMode && customer.getUseLockerObligatedObj() != null)) {
                            if (customer.getUseLockerObligatedObj() == null)
                                cust.getCustomerLockerManagement().setUseLockerObligated(false);
                            else
                                cust.getCustomerLockerManagement().setUseLockerObligated(customer.getUseLockerObligatedObj());
                        }
                        // ChargeRent accepts 0 to 2, default 0; a non-zero request value enables
                        // the rent price lines below.
                        if (isAddMode || (isUpdateMode && customer.getCustomerLockerManagement().getChargeRent() != -999)) {
                            if (isAddMode && customer.getCustomerLockerManagement().getChargeRent() == -999) {
                                cust.getCustomerLockerManagement().setChargeRent(0);
                            }
                            else if ((customer.getCustomerLockerManagement().getChargeRent() >= 0 && customer.getCustomerLockerManagement().getChargeRent() <= 2)) {
                                cust.getCustomerLockerManagement().setChargeRent(customer.getCustomerLockerManagement().getChargeRent());
                            }
                            else
                                errorMessageDTO.setCode("ABS005", "ChargeRent", true);
                        }
                        if ((customer.getCustomerLockerManagement().getChargeRent() != -999) && (customer.getCustomerLockerManagement().getChargeRent() != 0) && (customer.getCustomerLockerManagement() != null) && (customer.getCustomerLockerManagement().getAllRentPrices() != null) && (customer.getCustomerLockerManagement().getAllRentPrices().size() > 0)) {
                            it = customer.getCustomerLockerManagement().getAllRentPrices().iterator();
                            while (it.hasNext()) {
                                CustomerLockerPrice customerLockerPrice = (CustomerLockerPrice) it.next();
                                if (customerLockerPrice.getStartDate() != null && customerLockerPrice.getStartDate().getTime() == ABSUtil.getABSNullDate().getTime())
                                    errorMessageDTO.setCode("ABS004", "LockerPrice.StartDate", true);

                                if (customerLockerPrice.getStartDate() == null) {
                                    customerLockerPrice.setStartDate(today);
                                }
                                // Price type accepts 1 or 2, with -999 meaning 1; type 2 is
                                // refused when the request ChargeService is 0. Example:
                                // ChargeService -999 lets type 2 through, since only 0 blocks it.
                                if (customerLockerPrice.getPricetype() != -999 && ((customerLockerPrice.getPricetype() < 1) || (customerLockerPrice.getPricetype() > 2))) {
                                    errorMessageDTO.setCode("ABS005", "CustomerLockerManagement.CustomerLockerPrice", true);
                                }
                                else if (customerLockerPrice.getPricetype() == -999) {
                                    customerLockerPrice.setPricetype(1);
                                }
                                else if ((customerLockerPrice.getPricetype() == 2) && (customer.getCustomerLockerManagement().getChargeService() == 0)) {
                                    errorMessageDTO.setCode("ABS005", "CustomerLockerManagement.CustomerLockerPrice", true);
                                }
                            }
                            cust.getCustomerLockerManagement().setAllRentPrices(customer.getCustomerLockerManagement().getAllRentPrices());
                        }
                        // FixedNumberBank accepts 0 to 9999, default 0.
                        if (isAddMode || (isUpdateMode && customer.getCustomerLockerManagement().getFixedNumberBank() != -999)) {
                            if (isAddMode && customer.getCustomerLockerManagement().getFixedNumberBank() == -999) {
                                cust.getCustomerLockerManagement().setFixedNumberBank(0);
                            }
                            else if ((customer.getCustomerLockerManagement().getFixedNumberBank() >= 0 && customer.getCustomerLockerManagement().getFixedNumberBank() <= 9999)) {
                                cust.getCustomerLockerManagement().setFixedNumberBank(customer.getCustomerLockerManagement().getFixedNumberBank());
                            }
                            else
                                errorMessageDTO.setCode("ABS005", "LockerFixedNumberBank", true);
                        }
                        // ChargeService accepts 0 to 2, with -999 stored as 0, and is checked in
                        // every mode.
                        if ((customer.getCustomerLockerManagement().getChargeService() != -999 && ((customer.getCustomerLockerManagement().getChargeService() < 0) || (customer.getCustomerLockerManagement().getChargeService() > 2)))) {
                            errorMessageDTO.setCode("ABS005", "LockerChargeService", true);
                        }
                        else if (customer.getCustomerLockerManagement().getChargeService() == -999) {
                            cust.getCustomerLockerManagement().setChargeService(0);
                        }
                        else
                            cust.getCustomerLockerManagement().setChargeService(customer.getCustomerLockerManagement().getChargeService());
                    }
                    // Price concern and invoice coupling codes are copied in every mode without
                    // checks.
                    cust.setPriceConcernCode(customer.getPriceConcernCode());
                    cust.setInvoiceCouplingCode(customer.getInvoiceCouplingCode());

                    if (isAddMode) {
                        try {
                            // A new customer gets the label color " 0 0 0" when none is set, and
                            // its invoice business unit defaults to its default business unit.
                            cust.setLabelColor(cust.getLabelColor() == null ? " 0 0 0" : cust.getLabelColor());
                            cust.setDefaultInvoiceBU(cust.getDefaultInvoiceBU() == null ? cust.getDefaultBU() : cust.getDefaultInvoiceBU());

                            // create returns the new ID, which is assigned to cust after
                            // actionsAfterCreateCustomerWS has written the EDI contact and EDI
                            // info.
                            long id = pdCustomer.create(cust);
                            actionsAfterCreateCustomerWS(cust);
                            cust.setID(id);
                            // Stores the billing contact person when the billing info carries one.
                            if (cust.getCustomerBillingInfo() != null && cust.getCustomerBillingInfo().getContactPerson() != null) {
                                pdContactPerson.store(cust.getCustomerBillingInfo().getContactPerson());
                            }

                            //create default costCenter
                            CostCenter cc = new CostCenter();
                            // Each new customer gets one cost center with code 1. With
                            // SplitInvoices 2 it takes the customer's invoice address, else the
                            // billing info's. Failing both, for a customer billed through another
                            // debtor, it takes the debtor's invoice address read on the current
                            // connection.
                            cc.setCode("1");
                            cc.setDescription("-");
                            cc.setCustomer(cust);
                            cc.setDbFlag('I');
                            if (cust.getSplitInvoices() == 2) {
                                if (cust.getInvoiceAddress() != null) {
                                    cc.setInvoiceAddress(cust.getInvoiceAddress());
                                } else if (cust.getCustomerBillingInfo() != null) {
                                    cc.setInvoiceAddress(cust.getCustomerBillingInfo().getInvoiceAddress());
                                } else {
                                    if (!cust.isOwnDebtor()) { //load the invoice address from the debtor
                                        cc.setInvoiceAddress(pdCustomerBillingInfo.getInvoiceAddress(Transaction.getConnection(), cust.getDebtor().getID()));
                                    }
                                    pdAddress.loadInfo(cc.getInvoiceAddress());
                                }
                            }
                            pdCostCenter.create(cc);

                            //create default department
                            Department dep = new Department();
                            // The default department has number 1, is active, has 100 percent
                            // occupancy and e-mail delivery notes off, takes bundle use from
                            // UsesBundles, and is linked to the default cost center.
                            dep.setNumber(1);
                            dep.setDescription("-");
                            dep.setActive(true);
                            dep.setCostCenter(cc);
                            dep.setStandardPackAmount(cust.isUsesBundles());
                            dep.setOccupancy((short) 100);
                            dep.setDelNoteToEmail(false);
                            dep.setDistributionPoints(null);
                            ArrayList days = cust.getLinenDeliveryDays() != null ? cust.getLinenDeliveryDays() : new ArrayList();
                            days.add(cust.getGarmentDeliveryDays());
                            dep.setAllDeliveryDays(days);
                            dep.setBulkDeliveries(false);
                            dep.setCustomer(cust);
                            pdDepartment.create(dep);

                            //create default delivery point
                            DeliveryPoint deliveryp = new DeliveryPoint();
                            // The default delivery point, code 1, delivers to the customer's visit
                            // address.
                            deliveryp.setCode("1");
                            deliveryp.setDescription("-");
                            deliveryp.setCustomer(cust);
                            deliveryp.setDeliveryAddress(cust.getVisitAddress());
                            deliveryp.setDbFlag('I');
                            pdDeliveryPoint.create(deliveryp);

                            // create a distribution point linked to the above created objects
                            DistributionPoint dp = new DistributionPoint();
                            // The distribution point ties the default department, delivery point
                            // and cost center together, with both remark end dates at
                            // ABSUtil.getABSMaxDate().
                            dp.setDistributionPointNumber(1);
                            dp.setDescription("-");
                            dp.setActive(true);
                            dp.setPackRemarkEndDate(ABSUtil.getABSMaxDate());
                            dp.setDeliverRemarkEndDate(ABSUtil.getABSMaxDate());
                            dp.setDepartment(dep);
                            dp.setDeliveryPoint(deliveryp);
                            dp.setCostCenter(cc);
                            dp.setDbFlag('I');

                            // The linen reduction passed on is 2 for factor 4 or 6, 1 for any
                            // other positive factor, and unchanged at 0 or below. Example: 4 gives
                            // 2, 3 gives 1, and 0 stays 0.
                            int linenReduction = cust.getLinenReduceFactor();
                            if (linenReduction > 0) {
                                linenReduction = (cust.getLinenReduceFactor() == 4 || cust.getLinenReduceFactor() == 6) ? 2 : 1;
                            }

                            // Adds the distribution point with the customer's shortage and
                            // over-delivery correction, the plant's default plant department for
                            // the session locale, and the default transport article.
                            customerService.addDistributionPoint(
                                    dp, dp.getDepartment().getCustomer().isCorrectShortages(),
                                    dp.getDepartment().getCustomer().isCorrectOverDeliveries(),
                                    new PlantDepartment(helperService.getDefaultPlantDepartmentID(session.getCurrentBusinessUnit().getPlant(),
                                            session.getLocale())),
                                    new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", session.getLocale())),
                                    linenReduction);
                            
                            if (cust.getAllDeliverySchemes() != null) {
                                // Stores the customer's delivery schemes under its new ID.
                                pdCustomerDeliveryScheme.storeAll(cust.getID(), cust.getAllDeliverySchemes());
                            }
                        }
                        catch (Exception ex) {
                            // Any failure while creating is logged and reported as CUS100, which
                            // leads to the rollback below.
                            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                            errorMessageDTO.setCode("CUS100", null, true);
                        }
                    }
                    if (isUpdateMode) {
                        try {
                            // Stored cluster links marked D are written before the customer itself
                            // is stored with its new links.
                            pdCustomersPerCluster.storeAll(customer.getID(), customerPerClusterDelete);
                            pdCustomer.store(cust);
                            if (cust.getCustomerBillingInfo() != null && cust.getCustomerBillingInfo().getContactPerson() != null) {
                                pdContactPerson.store(cust.getCustomerBillingInfo().getContactPerson());
                            }
                            if (cust.getAllDeliverySchemes() != null) {
                                Iterator itDs = cust.getAllDeliverySchemes().iterator();
                                CustomerDeliveryScheme custDelSc;
                                while (itDs.hasNext()) {
                                    custDelSc = (CustomerDeliveryScheme) itDs.next();
                                    if (!pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(custDelSc.getCustomerID(), custDelSc.getID(), -1, (int) custDelSc.getDay().getID())) {
                                        custDelSc.setDbFlag('I');
                                    }
                                    else {
                                        custDelSc.setDbFlag('X');
                                    }
                                }
                                pdCustomerDeliveryScheme.storeAll(cust.getID(), cust.getAllDeliverySchemes());
                            }
                        }
                        catch (Exception ex) {
                            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                            errorMessageDTO.setCode("CUS100", null, true);
                        }
                    }
                    // Runs after the store, so a mismatch between a cluster's invoice frequency
                    // and the customer's only sets CUS050, and the rollback below undoes the
                    // writes.
                    if (!checkCustomerClusterInvoiceFrequency(cust))
                        errorMessageDTO.setCode("CUS050", null, true);
                }
                catch (ServerArchipelException ex1) {
                    // A ServerArchipelException from inside the record keeps an already set code
                    // and field, or reports CUS100 with no field.
                    errorMessageDTO.setCode(!isNotEmpty(errorMessageDTO.getCode()) ? "CUS100" : errorMessageDTO.getCode(), !isNotEmpty(errorMessageDTO.getAdditionalMessage()) ? null : errorMessageDTO.getAdditionalMessage(), false);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Error on processing customer WS: " + ex1.getMessage());
                    }
                }
                // Reached for each record that is not a retrieve, including records that set an
                // error code.
                custResultList.add(cust);
            }
            try {
                // On error, the customer changes are rolled back and the answer is null-customer
                // XML. On success, the changes are committed and the XML is full for retrieve and
                // minimal otherwise. isRetrieveMode holds the last record's mode.
                if (isNotEmpty(errorMessageDTO.getCode())) {
                    returnCode = "ERROR";
                    Transaction.rollback();
                    response = ProcessCustomer.convertNULLToXML();
                    if (logger.isDebugEnabled()) {
                        logger.debug("Webservice Customer Error: " + errorMessageDTO.getCode());
                    }
                }
                else {
                    returnCode = "OK";
                    Transaction.commit();
                    if (isRetrieveMode)
                        response = ProcessCustomer.convertCustomerToXML(custResultList);
                    else
                        response = ProcessCustomer.convertCustomerMinimalToXML(custResultList);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Webservice Customer: OK PROCESSED");
                    }
                }
                msgResponse.setMessageID(header.getMessageID());
                msgResponse.setResponseCode(returnCode);
                msgResponse.setCode(errorMessageDTO.getCode());
                // The message text is filled only for errors: the ErrorMessages text for the code,
                // followed by the field name after a space. Example: ABS007 with Name gives that
                // message followed by " Name".
                if (returnCode.equals("ERROR"))
                    msgResponse.setMessage(ErrorMessages.getInstance().getMessage(errorMessageDTO.getCode()) + (isNotEmpty(errorMessageDTO.getAdditionalMessage()) ? " " + errorMessageDTO.getAdditionalMessage() : ""));
                // The log record is written after the rollback or commit and then committed on its
                // own. The transaction type is upper-cased, and the field appears as " FIELD:
                // Name".
                isProcessedWebServiceLog(header.getMessageID(), header.getTransactionType().toUpperCase(), header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, errorMessageDTO.getCode(),
                        ErrorMessages.getInstance().getMessage(errorMessageDTO.getCode()) + (isNotEmpty(errorMessageDTO.getAdditionalMessage()) ? " FIELD: " + errorMessageDTO.getAdditionalMessage() : ""), response, null);
                Transaction.commit();
            }
            catch (ServerArchipelException ex1) {
                // A failure while logging rolls back and is only logged; the response computed
                // above is still returned.
                Transaction.rollback();
                ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
            }
        }
        catch (IOException | JAXBException ex) {
            // JAXB or I/O failures roll back and are logged; the caller receives whatever response
            // text was built, or "" if none.
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on customer function!"
                    + "error : " + ex.getMessage());
        }
        return response;
    }


    // Checks a zip code against the postal-code table for a country. It returns false when no row
    // is found, when several rows are found, or when the single row's code differs from the zip as
    // written. Any exception is logged and true is returned.
    public boolean checkPostalCode(Address address, long countryID) {

        String zipCode = address.getZipCode() != null ? address.getZipCode() : "";

        try {
            ArrayList pcList = pdPostalCode.getPostalCode(zipCode, countryID);
            PostalCode pc = null;

            if (pcList == null || pcList.size() == 0) {
                return false;
            } else if (pcList.size() == 1) {
                pc = (PostalCode) pcList.get(0);
                // Exact, case-sensitive comparison: a request zip 1234ab does not match a stored
                // 1234AB.
                if (!pc.getPostalCode().equals(address.getZipCode() != null ? address.getZipCode() : "")) {
                    pc = null;
                }
            } else {
                pc = null;
            }

            if (pc == null) {
                return false;
            }

            // The country's postal info decides whether city, state and street may be taken from
            // the postal-code row; each is copied only when the address zip code is empty.
            CountryPostalInfo cpi = new CountryPostalInfo(countryID);
            pdCountryPostalInfo.loadInfo(cpi);

            if (cpi != null && cpi.isPcReturnsCity() && !isNotEmpty(address.getZipCode() != null ? address.getZipCode() : "")) {
                address.setCity(pc.getCity());
            }
            if (cpi.isPcReturnsState() && !isNotEmpty(address.getZipCode() != null ? address.getZipCode() : "")) {
                address.setState(pc.getState());
            }
            if (cpi.isPcReturnsStreet() && !isNotEmpty(address.getZipCode() != null ? address.getZipCode() : "")) {
                address.setStreet(pc.getStreet());
            }

        } catch (Exception ex) {

            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        return true;
    }

    // Finds an employee of the session plant by number, filtered for the customer dialog and for
    // today's date converted by ABSUtil.fromDateToLong, keeping only the first record. Lookup
    // exceptions and an empty result both return null.
    public Employee getEmployee(long employeeNumber) {

        Date today = new java.sql.Date(System.currentTimeMillis());
        // The dialog code includes its single quotes, and is passed both inside the filter values
        // and to getCollectionForSearchField.
        String dialogCode = "'customer'";
        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();

        ArrayList values = new ArrayList();
        values.add(session.getCurrentBusinessUnit().getPlant().getID());
        values.add(ABSUtil.fromDateToLong(today));
        values.add(dialogCode);
        sc.addCondition("filterForActivePlantAndDialog", 1, values, 9);
        sc.addCondition("number", 1, employeeNumber, 9);
        sc.addCondition("justFirstRecord", 1, true, 9);

        try {
            collection = pdEmployee.getCollectionForSearchField(sc, dialogCode);
        } catch (ServerArchipelException sae) {
            return null;
        } catch (Exception ex) {
            return null;
        }

        if (collection.size() > 0) {
            return (Employee) collection.get(0);
        } else {
            return null;
        }

    }

    // Returns ABS005 for a day ID outside 1 to 7. Unless US delivery days are on, each examined
    // day gets delivery type D. A day flagged X gives CUS042 when pdCustomer reports no non-active
    // SDL for the customer, and a lookup failure there is ignored. The parameter hides the field
    // of the same name.
    public String checkDeliveryDaysRange(ArrayList deliveryDays, long customerID, boolean settingDeliveryDaysUS) {

        if (deliveryDays != null) {
            DeliveryDay deliveryDay;
            Iterator it = deliveryDays.iterator();
            int countDeliveryDays = 0;
            while (it.hasNext()) {
                deliveryDay = (DeliveryDay) it.next();
                if (deliveryDay.getID() < 1 || deliveryDay.getID() > 7) {
                    return "ABS005";
                }

                if (!settingDeliveryDaysUS) {
                    deliveryDay.setDeliveryType('D');
                }

                if (deliveryDay.getDbFlag() != 'X') {
                    countDeliveryDays++;
                    return null;
                } else {
                    try {
                        if (!pdCustomer.existsNonActiveSDLPerCustomer(customerID)) {
                            return "CUS042";
                        }
                    } catch (ServerArchipelException sae) {
                    }
                }

            }
        }
        return null;
    }

    // Uses the plant of the customer's default business unit, not the session plant, and returns
    // the first plant frequency flagged default. It returns null when none exists or on any
    // failure, and logs failures other than ServerArchipelException.
    public PlantInvoiceFrequency getDefaultInvoiceFrequency(Customer cust) {

        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, cust.getDefaultBU().getPlant().getID(), 9);
        sc.addCondition("defaultFrequency", 1, "Y", 9);

        try {
            collection = pdPlantInvoiceFrequency.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                return (PlantInvoiceFrequency) collection.get(0);
            } else {
                return null;
            }
        } catch (ServerArchipelException sae) {
            return null;
        } catch (Exception ex) {

            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }

    }

    // True when the session plant offers the given invoice frequency; false when no row matches or
    // the lookup throws.
    public boolean checkExistingInvoiceFrequency(long invoiceFrequencyID) {

        ArrayList collection = null;
        boolean ret = false;

        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, session.getCurrentBusinessUnit().getPlant().getID(), 9);
        sc.addCondition("invoiceFrequency", 1, invoiceFrequencyID, 9);

        try {
            collection = pdPlantInvoiceFrequency.getCollection(sc);
            if (collection != null) {
                if (collection.size() > 0) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (ServerArchipelException sae) {
        }

        return ret;

    }

    // Resolves each cluster code and replaces the entry's cluster with the fully loaded one. An
    // unknown code makes the result CUS049, but the loop continues over the rest; a failing load
    // propagates to the caller.
    public String checkCustomerCluster(ArrayList clusterList) throws ServerArchipelException {
        Iterator it = clusterList.iterator();
        CustomersPerCluster customersPerCluster;
        String ret = null;
        long id = -1;
        while (it.hasNext()) {
            customersPerCluster = (CustomersPerCluster) it.next();
            try {
                id = HelperService.getIDByCode("CUSTOMERCLUSTER", "CODE", "CLUSTER_ID",
                        customersPerCluster.getCluster().getCode());
            } catch (Exception e) {
                id = -1;
            }
            if (id <= 0) {
                ret = "CUS049";
            } else {
                Cluster cluster = new Cluster(id);
                pdCluster.load(cluster);
                customersPerCluster.setCluster(cluster);
            }
        }
        return ret;
    }

    // False when any cluster has an invoice frequency whose ID differs from the customer's;
    // entries where either side has none are skipped. Example: clusters with frequencies 5 and 7
    // and a customer at 5 give false.
    public boolean checkCustomerClusterInvoiceFrequency(Customer customer) throws ServerArchipelException {
        boolean ret = true;

        if (customer.getAllCustomersPerCluster() != null && customer.getAllCustomersPerCluster().size() > 0) {
            CustomersPerCluster cpc;
            Iterator it = customer.getAllCustomersPerCluster().iterator();
            while (it.hasNext()) {
                cpc = (CustomersPerCluster) it.next();
                if (cpc.getCluster() != null && cpc.getCluster().getInvoiceFrequency() != null && customer.getInvoiceFrequency() != null
                        && cpc.getCluster().getInvoiceFrequency().getID() != customer.getInvoiceFrequency().getID()) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    // Returns a FormLayout with only its ID set, for the layout flagged default for the form type;
    // callers pass IN, CI and ST. A ServerArchipelException or a negative ID yields null.
    public FormLayout getDefaultFormLayout(String formLayoutType) {

        FormLayout formLayout = new FormLayout();
        long id = -1;

        try {
            id = HelperService.getIDByCode("FormLayout", "FORMLAYOUT_ID", "DEFAULTLAYOUT", "Y",
                    "FORMTYPE", formLayoutType);
        } catch (ServerArchipelException e) {
            return null;
        }

        if (id < 0) {
            return null;
        } else {
            formLayout.setID(id);
        }

        return formLayout;

    }

    // Returns the first payment terms flagged default, with no plant filter; null when none exist
    // or on failure.
    public PaymentTerms getDefaultPaymentTerms() {

        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("defaultPaymentTerm", 1, "Y", 9);

        try {
            collection = pdPaymentTerms.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                return (PaymentTerms) collection.get(0);
            } else {
                return null;
            }
        } catch (ServerArchipelException sae) {
            return null;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }

    }

    // Returns the first bank institution with the given ID code; isLaundryBank adds the
    // laundry-bank filter. Null when none is found or on ServerArchipelException.
    public BankInstitution getExistingBankInstitution(String idCode, boolean isLaundryBank) {
        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();

        sc.addCondition("idCode", 1, idCode, 9);
        if (isLaundryBank) {
            sc.addCondition("laundryBank", 1, "Y", 9);
        }

        try {
            collection = pdBankInstitution.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                return (BankInstitution) collection.get(0);
            } else {
                return null;
            }
        } catch (ServerArchipelException sae) {
            return null;
        }

    }

    // Prefers the current business unit's default bank institution; otherwise the first
    // institution flagged both laundry bank and default laundry bank, or null.
    public BankInstitution getDefaultBankInstitution() {
        if (session.getCurrentBusinessUnit().getDefaultBankInstitution() != null) {
            return session.getCurrentBusinessUnit().getDefaultBankInstitution();
        }

        ArrayList collection = null;
        BankInstitution ret = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("laundryBank", 1, "Y", 9);
        sc.addCondition("defaultLaundryBank", 1, "Y", 9);
        try {

            collection = pdBankInstitution.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                ret = (BankInstitution) collection.get(0);
            }

        } catch (ServerArchipelException ex) {
        }

        return ret;
    }

    // Returns the first tax authority with this exact name and type, where processCustomer passes
    // 1 for city and 2 for county; null otherwise.
    public CityCounty getCityCounty(int type, String name) {

        ArrayList collection = null;
        CityCounty cityCounty = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("name", 1, name, 9);
        sc.addCondition("type", 1, Long.valueOf(type), 9);

        try {
            collection = pdCityCounty.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                cityCounty = (CityCounty) collection.get(0);
            }
        } catch (ServerArchipelException ex) {
        }

        return cityCounty;
    }

    // Returns the first label layout flagged default for the label type; null when none exists or
    // on failure.
    public LabelLayout getDefaultLabelLayout(long type) {

        ArrayList collection = null;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("labelType", 1, type, 9);
        sc.addCondition("defaultLayout", 1, "Y", 9);

        try {
            collection = pdLabelLayout.getCollection(sc);
            if (collection != null && collection.size() > 0) {
                return (LabelLayout) collection.get(0);
            } else {
                return null;
            }
        } catch (ServerArchipelException sae) {
            return null;
        } catch (Exception ex) {

            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            return null;
        }

    }

    // The COG price table code comes from the COGPRICETABLECODE setting. Any exception, including
    // an unreadable setting, leaves the ID at 0, so the result is false.
    public boolean checkCOGPrice(int type) {
        long cogGenPriceID = 0;
        try {
            cogGenPriceID = HelperService.getIDByCode("GENERALPRICELIST", "GENERALPRICELIST_ID", "CODE",
                    AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "COGPRICETABLECODE"),
                    "PRICETYPE", type);
        } catch (Exception e) {

        }

        return cogGenPriceID > 0;
    }

    // Prefers the function with code --, then the first function of the unfiltered collection. If
    // both fail, an empty ContactPersonFunction is returned rather than null.
    public ContactPersonFunction getFirstContactPersonFunction() {

        ContactPersonFunction contactPersonFunction = new ContactPersonFunction();
        long id = -1;

        try {
            id = HelperService.getIDByCode("CONTACTPERSONFUNCTION", "CODE",
                    "CONTACTPERSONFUNCTION_ID", "--");
        } catch (Exception e) {
            id = -1;
        }

        if (id > 0) {
            contactPersonFunction.setID(id);
            return contactPersonFunction;
        }

        ArrayList collection = null;

        try {
            collection = pdContactPersonFunction.getCollection(null);
            if (collection != null && collection.size() > 0) {
                contactPersonFunction = (ContactPersonFunction) collection.get(0);
            }
        } catch (ServerArchipelException ex) {
        }

        return contactPersonFunction;

    }

    // Acts only for a customer whose EDI info has a contact person. The contact is named EDI when
    // unnamed, marked as not an invoice contact, and given the default function and the customer.
    // It is created before the EDI info that refers to the customer ID.
    public void actionsAfterCreateCustomerWS(Customer customer) throws ServerArchipelException {
        if (customer.getCustomerEDIInfo() != null && customer.getCustomerEDIInfo().getContactPerson() != null) {
            if (!isNotEmpty(customer.getCustomerEDIInfo().getContactPerson().getName())) {
                customer.getCustomerEDIInfo().getContactPerson().setName("EDI");
            }
            customer.getCustomerEDIInfo().getContactPerson().setInvoiceContactPerson(false);
            customer.getCustomerEDIInfo().getContactPerson().setContactPersonFunction(getFirstContactPersonFunction());
            customer.getCustomerEDIInfo().getContactPerson().setCustomer(customer);

            pdContactPerson.create(customer.getCustomerEDIInfo().getContactPerson());

            customer.getCustomerEDIInfo().setCustomerID(customer.getID());

            pdCustomerEDIInfo.create(customer.getCustomerEDIInfo());
        }
    }

    // Fills the references of a retrieved customer so the XML can show their details; each
    // reference is loaded only when it has a positive ID. The first ServerArchipelException ends
    // the loading and is logged, leaving the customer partly filled.
    public void loadDetailsForRetrieve(Customer customer) {
        try {
            if (customer.getNationalAccount() != null && customer.getNationalAccount().getID() > 0) {
                pdNationalAccount.loadInfo(customer.getNationalAccount());
            }

            if (customer.getChain() != null && customer.getChain().getID() > 0) {
                pdChain.loadInfo(customer.getChain());
            }

            if (customer.getCommonCustomer() != null && customer.getCommonCustomer().getID() > 0) {
                pdCustomer.loadInfo(customer.getCommonCustomer());
            }

            if (customer.getInvoiceFrequency() != null && customer.getInvoiceFrequency().getID() > 0) {
                pdInvoiceFrequency.loadInfo(customer.getInvoiceFrequency());
            }

            if (customer.getInvoiceLayout() != null && customer.getInvoiceLayout().getID() > 0) {
                pdFormLayout.loadInfo(customer.getInvoiceLayout());
            }

            if (customer.getCodeLabelLayout() != null && customer.getCodeLabelLayout().getID() > 0) {
                pdLabelLayout.loadInfo(customer.getCodeLabelLayout());
            }

            if (customer.getFirstDaysGrade() != null && customer.getFirstDaysGrade().getID() > 0) {
                pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
            }

            if (customer.getFirstIssueGrade() != null && customer.getFirstIssueGrade().getID() > 0) {
                pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
            }

            customer.setAllPrepChargePrices(pdCustomerPrepCharge.loadAll(customer.getID()));

            if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getStatementLayout() != null && customer.getCustomerBillingInfo().getStatementLayout().getID() > 0) {
                pdFormLayout.loadInfo(customer.getCustomerBillingInfo().getStatementLayout());
            }

            if (customer.getServiceTeam() != null && customer.getServiceTeam().getID() > 0) {
                pdServiceTeam.loadInfo(customer.getServiceTeam());
            }

            if (customer.getQualityGrade() != null && customer.getQualityGrade().getID() > 0) {
                pdQualityGrade.loadInfo(customer.getQualityGrade());
            }

            customer.setAllRestockingFeePrices(pdCustomerRestockingFeePrice.loadAll(customer.getID()));

            customer.setAllCustomerLabelLayoutPrices(pdCustomerLabelLayoutPrice.loadAll(customer.getID()));

            if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getBankInstitution() != null
                    && customer.getCustomerBillingInfo().getBankInstitution().getID() > 0) {
                pdBankInstitution.loadInfo(customer.getCustomerBillingInfo().getBankInstitution());

            }

            if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getLaundryBankInstitution() != null
                    && customer.getCustomerBillingInfo().getLaundryBankInstitution().getID() > 0) {
                pdBankInstitution.loadInfo(customer.getCustomerBillingInfo().getLaundryBankInstitution());
            }

            if (customer.getStates() != null && customer.getStates().getID() > 0) {
                pdStates.loadInfo(customer.getStates());
            }

            if (customer.getCityTaxAuthority() != null && customer.getCityTaxAuthority().getID() > 0) {
                pdCityCounty.loadInfo(customer.getCityTaxAuthority());
            }

            if (customer.getCountyTaxAuthority() != null && customer.getCountyTaxAuthority().getID() > 0) {
                pdCityCounty.loadInfo(customer.getCountyTaxAuthority());
            }

            if (customer.getNameLabelLayout() != null && customer.getNameLabelLayout().getID() > 0) {
                pdLabelLayout.loadInfo(customer.getNameLabelLayout());
            }
            // Load the Customer Insurance Prices
            customer.setAllInsurancePrices(pdCustomerInsurancePrice.loadAll(customer.getID()));
            // Load the Customer Stock Charge Prices
            customer.setAllStockChargePrices(pdCustomerStockChargePrice.loadAll(customer.getID()));
            // Load the Customer Pricing Label LayoutPrices - it is combined list containing all different types
            customer.setAllCustomerLabelLayoutPrices(new ArrayList<>());

            customer.getAllCustomerLabelLayoutPrices().addAll(pdCustomerLabelLayoutPrice.loadAll(customer.getID(), 1));
            customer.getAllCustomerLabelLayoutPrices().addAll(pdCustomerLabelLayoutPrice.loadAll(customer.getID(), 2));
            customer.getAllCustomerLabelLayoutPrices().addAll(pdCustomerLabelLayoutPrice.loadAll(customer.getID(), 3));
            customer.getAllCustomerLabelLayoutPrices().addAll(pdCustomerLabelLayoutPrice.loadAll(customer.getID(), 6));
            // Load the Customer Locker Prices
            if (customer.getCustomerLockerManagement() != null) {
                // Rent prices load as price type 1 and service prices as type 2, the same types
                // the locker price validation accepts.
                customer.getCustomerLockerManagement().setAllRentPrices(pdCustomerLockerPrice.loadAll(customer.getID(), 1));
                customer.getCustomerLockerManagement().setAllServicePrices(pdCustomerLockerPrice.loadAll(customer.getID(), 2));
            }
            // Load customer EDI Info
            if (pdCustomerEDIInfo.existsCustomerEDIInfo(customer.getID())) {
                // EDI info and its contact person are loaded only when a stored EDI record exists
                // for the customer.
                customer.setCustomerEDIInfo(new CustomerEDIInfo(customer.getID()));
                customer.getCustomerEDIInfo().setCustomerID(customer.getID());
                pdCustomerEDIInfo.loadInfo(customer.getCustomerEDIInfo());
                pdContactPerson.loadInfo(customer.getCustomerEDIInfo().getContactPerson());
            }

        } catch (ServerArchipelException sae) {
            ExceptionHandlerServer.handleWithLogOnly(sae, "");
        }
    }

}
