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

/*
 * Shared state used by the customer web-service interface: its data-access
 * handles, transaction type and code constants, log levels, and the settings
 * and feature flags.
 */
@Service
@Scope ("prototype")
public class InterfaceBOSWebSrvCustomer implements MethodObject
{
    // getClass() gives the runtime class, so a subclass logs under its own name, not under this
    // one.
    protected Logger logger = Logger.getLogger(this.getClass());
    protected HelperService helperService;
    // Private, so subclasses reach it only through methods of this class.
    private   CustomerService customerService;

    protected IPDDepartment pdDepartment;
    protected IPDCustomer pdCustomer;
    protected IPDCustomersPerCluster pdCustomersPerCluster;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    protected IPDWebServiceLog pdWebServiceLog;
    // Holds one of ALWAYS_LOG, ONLY_ERROR or NEVER_LOG below. Any other value matches none of
    // them.
    protected int levelLog;
    protected IPDDeliveryPoint pdDeliveryPoint;
    protected IPDCustomerActivities pdCustomerActivities;
    protected IPDBusinessUnit pdBusinessUnit;
    protected IPDPackingNote pdPackingNote;
    protected IPDPlant pdPlant;
    protected IPDCountry pdCountry;
    protected IPDWorkstation pdWorkstation;
    protected IPDARTransaction pdARTransaction;
    protected IPDDeliveryScheme pdDeliveryScheme;
    protected IPDContactPersonFunction pdContactPersonFunction;
    // These data-access handles are private. Unlike the protected ones above, subclasses cannot
    // use them directly.
    private IPDQualityGrade pdQualityGrade;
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

    // Transaction types as exact strings. A request value spelled any other way matches none of
    // them.
    public static final String TRANSACTIONTYPE_NEW            = "New";
    public static final String TRANSACTIONTYPE_UPDATE         = "Update";
    public static final String TRANSACTIONTYPE_REMOVE         = "Remove";
    public static final String TRANSACTIONTYPE_RETRIEVE       = "Retrieve";
    public static final String TRANSACTIONTYPE_CREATEORUPDATE = "CreateOrUpdate";

    // Result codes for the response. WARNING sits between a clean OK and an ERROR.
    public static final String CODE_OK    = "OK";
    public static final String CODE_WARNING = "WARNING";
    public static final String CODE_ERROR = "ERROR";

    //Logging
    public static final int ALWAYS_LOG   = 0;
    public static final int ONLY_ERROR   = 1;
    public static final int NEVER_LOG    = 2;

    //Line separator & Space
    protected static final String NEWLINE = "\r\n";
    protected static final String SPACE   = " ";

    // Each instance gets its own formatter, so prototype instances never share it.
    // SimpleDateFormat keeps parse state and is not meant for concurrent use. Pattern example:
    // 05-03-2021 14:07:09, day first and 24-hour clock.
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    // Whole numbers with no grouping separator and no decimals. For example 12345.6 formats as
    // "12346", using DecimalFormat's default half-even rounding.
    protected DecimalFormat integerFormat = new DecimalFormat("###0");

    // Per-instance response and result lists. They are not cleared here, so one instance reused
    // for several calls would carry data over.
    protected ABSServiceResponse msgResponse;
    // Raw ArrayList: element types are not checked at compile time, so callers cast on read.
    protected ArrayList sdResult;
    protected ArrayList fmResult;
    protected ArrayList prodResult;
    protected ArrayList poResult;

    // The session is read once, when the instance is built, not when a method runs. Prototype
    // scope gives each lookup a new instance, so each one holds the session that was current at
    // its creation.
    protected Session session = AppServer.getCurrentSession();


    // Null means the layout and grade settings were not loaded. They stay null until something
    // assigns them.
    String settingDeliveryNoteLayout=null;
    String settingConsignmentNoteLayout=null;
    String settingReplacementGrade=null;

    // Numeric settings start at 0 until set from configuration. 0 is therefore both the default
    // and a possible real value.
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

    // Zero amounts here mean no minimum and no limit was loaded, not a configured zero.
    float settingMinimumInvoiceAmount=0f;
    float settingCreditLimit=0f;

    // Settings flags start off and only become true when assigned.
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
    // The only setting with a non-zero default. It reads 10 even if nothing ever sets it.
    int settingCocDefinition=10;

    // Feature flags are all off by default. Code guarded by them is skipped until they are set
    // true.
    boolean hasBde=false;
    boolean hasPostalCode=false;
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

    int ssCombineLockerGD=0;


}
