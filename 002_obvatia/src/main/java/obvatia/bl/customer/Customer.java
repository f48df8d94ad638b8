/*
 * Holds one customer record; nearly every member is a plain getter or setter that stores or
 * returns the given value or reference unchanged. A few members derive answers from that state.
 * The two date-aware active checks combine the active flag with the active and inactive dates. The
 * delivered and billed checks turn a date into a weekday and search the garment, linen or pwb
 * delivery-day lists through hasDeliveryDayOn, and getMinimumInvoiceAmount scales the minimum by
 * the weeks an invoice covers. setScansOnDeliveryNote is the only setter that writes several
 * fields, and the date setters store a new java.sql.Date built from any java.util.Date.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.CityCounty;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.States;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.ServiceTeam;
import obvatia.bl.pwb.CustomerResidentialSettings;

/**
 * A customer of the laundry: its identity and addresses, the settings that delivery, invoicing
 * and garment handling read, its delivery days and its links to contracts and price lists.
 */
public class Customer extends PersistentObject implements IPOActive, IFlexFieldsAwarePO {

	private static final long serialVersionUID = 1L;

	private AcquisitionCode acquisitionCode;
	/**
	 * False after every constructor, so isActive, isActiveAlsoConsideringDates and
	 * isActiveAlsoConsideringInactiveDate all return false until setActive(true) is called,
	 * whatever the dates hold.
	 */
	private boolean active;
	private Date addFlagStartDate;
	/**
	 * Typed as Object, like allInsurancePrices, allRestockingFeePrices and allStockChargePrices:
	 * the setter takes any object and readers must cast what the getter returns, so a wrong type
	 * shows up only as a ClassCastException at the reader.
	 */
	private Object allCodeLabelLayoutPrices;
	private ArrayList<CustomerActivities> allCustomerActivities;
	private ArrayList<CustomerLabelLayoutPrice> allCustomerLabelLayoutPrices;
	/**
	 * A raw ArrayList, like the other untyped list fields: element types are not checked, and each
	 * setter keeps the caller's list object, so later edits to that list show through the getter
	 * and the other way round.
	 */
	private ArrayList allCustomersPerCluster;
	private ArrayList allDeliverySchemes;
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	private Object allInsurancePrices;
	/**
	 * Derived from bit value 1 of scansOnDeliveryNote, and setScansOnDeliveryNote is its only
	 * writer; outscanFromStockItems, returnedToStockItems and scansOnDeliveryNoteProductLevel are
	 * filled the same way from bits 2, 4 and 8.
	 */
	private boolean allOutscannedItems;
	private ArrayList allPrepChargePrices;
	private Object allRestockingFeePrices;
	private ArrayList allSpecialCharges;
	private Object allStockChargePrices;
	private int allocationMethod;
	private boolean allowAutomaticSales;
	private int allowChargeMinRent;
	private boolean allowNegativeStockCount;
	private boolean allowOtherContracts;
	private boolean allowOtherPriceLists;
	private boolean allowPartialInvoicing;
	private int allowRecalcPlannedData;
	private boolean allowWearerTotalPrice;
	private int associationType;
	private boolean autoLoadPacking;
	/** the number of the customer that is billed, as the route exports write it */
	private long billToCustomer;
	private double bonus;
	private int bonusInterval;
	private boolean bonusPayable;
	private boolean boxDeliveryDocument;
	private boolean bulkDelivery;
	/**
	 * Reached through isCOGAllowedOnlyPLPC and setCOGAllowedOnlyPLPC, whose capitals differ from
	 * this field's name; a rename must keep all three in step.
	 */
	private boolean cogAllowedOnlyPLPC;
	private int cgpSeal;
	private int cgpSortDefinition;
	private Chain chain;
	private boolean chargeLossCharge;
	private boolean chargePreCharge;
	private int chargeRepairCog;
	private int chargeRepairs;
	private boolean chargeResidualValue;
	private boolean chargeRestockingFee;
	private boolean chargeStockCharge;
	private boolean chargeWashFirstIssue;
	/**
	 * The city and county tax authorities share the CityCounty type but are set separately, and no
	 * member here falls back from one to the other.
	 */
	private CityCounty cityTaxAuthority;
	private String cocNumber;
	private boolean codeGarmentsUniquely;
	/**
	 * The code and name label layouts are two separate LabelLayout references, and each getter
	 * returns only its own field.
	 */
	private LabelLayout codeLabelLayout;
	/**
	 * Like otherCustomer, relatedCustomer, soldToCustomer and sortCustomer, this field holds
	 * another Customer object, whereas billToCustomer holds a long; each of these references is
	 * null unless assigned.
	 */
	private Customer commonCustomer;
	private CommunicationMethod communicationMethod;
	private boolean completnessCheckContainer;
	private FormLayout consignmentNoteLayout;
	private int consignmentNoteLevel;
	private boolean consignmentnoteToEmail;
	/**
	 * getContractCoefficient returns this value whatever useContractCoefficient holds, because the
	 * flag and the coefficient are set independently.
	 */
	private double contractCoefficient;
	private int contractPurchaseOrderType;
	/**
	 * A value of 0 makes allowNotCustomerContractPriceLists true on its own; any other value
	 * leaves the answer to allowOtherPriceLists.
	 */
	private int contractUsage;
	private long contractWeeksLeft;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private Country country;
	private CityCounty countyTaxAuthority;
	private Currency currency;
	private long custInterfaceID;
	private boolean customGarmentCharge;
	private CustomerBillingInfo customerBillingInfo;
	private boolean customerBudgetDef;
	private CustomerBudgetProtection customerBudgetProtection;
	private List<CustomerContainerType> customerContainerTypes;
	private CustomerEDIInfo customerEDIInfo;
	private CustomerExtraInfo customerExtraInfo;
	private CustomerInternetOptions customerInternetOptions;
	private CustomerLockerManagement customerLockerManagement;
	private CustomerRanking customerRanking;
	private int customerRelated;
	private CustomerResidentialSettings customerResidentialSettings;
	private CustomerRouteInfo customerRouteInfo;
	private int customerType;
	/**
	 * Inclusive start of the span that isActiveAlsoConsideringDates checks: a date equal to it
	 * passes, and null leaves the span open at the start. isActiveAlsoConsideringInactiveDate
	 * never reads it.
	 */
	private java.sql.Date dateActive;
	/**
	 * Exclusive end of the active span: a date equal to it fails both date-aware checks, while one
	 * a millisecond earlier passes; null means the span has no end.
	 */
	private java.sql.Date dateInactive;
	/**
	 * Stored as a short, so the setter takes a short and an int argument needs a cast; values
	 * range from -32768 to 32767. daysSpecialGrade is held the same way.
	 */
	private short daysNoPrepCharge;
	private short daysSpecialGrade;
	private Debtor debtor;
	/**
	 * The default and default-invoice business units are separate BusinessUnit references with no
	 * fallback between them in this class.
	 */
	private BusinessUnit defaultBU;
	private BusinessUnit defaultInvoiceBU;
	private FormLayout deliveryNoteLayout;
	private boolean deliveryNoteWithPrices;
	private DeliveryTerm deliveryTerm;
	private int delnoteForBulkputupItems;
	private boolean depositStockAllowed;
	private boolean directInvAllServices;
	private boolean directInvCleanWeights;
	private boolean directInvDeliveries;
	private double directInvMinimumAmount;
	private boolean directInvSalesNotes;
	private boolean directInvSoilWeights;
	private boolean displayInactive;
	private String eMail;
	private int ediMethod;
	/** the customer's EDI info, whose identifiers its EDI values fill */
	private EDIInfo ediInfo;
	private int emblemSpecification;
	private Object exportDateFin;
	private boolean exportDelNoteInfo;
	private String extraname1;
	private String extraname2;
	private String faxNo;
	/**
	 * firstDaysGrade, firstIssueGrade and qualityGrade are three independent QualityGrade
	 * references; each getter returns only its own field.
	 */
	private QualityGrade firstDaysGrade;
	private QualityGrade firstIssueGrade;
	private boolean flatRatedTypeCharge;
	private int garmentBatchSorting;
	/**
	 * Searched by isDeliveredGarmOnDate and isBilledGarmOnDate: only DeliveryDay elements count,
	 * and a null list makes both checks return false.
	 */
	private ArrayList garmentDeliveryDays;
	private int garmentInsurance;
	private int garmentRentSpecification;
	private boolean hasRagReasons;
	private boolean hasReasonCodes;
	private long ilnNumber;
	private boolean importOccupancyHHT;
	private boolean inOutscanConfirmDept;
	private boolean informPriceUpdate;
	/**
	 * Written by setInheritMaPriceList, whose spelling differs in case from this field and from
	 * the getter isInheritMAPriceList.
	 */
	private boolean inheritMAPriceList;
	private boolean inscanBasedForecast;
	private int insurancePriceType;
	private java.sql.Date insuranceStartDate;
	private boolean internetOrdering;
	private int invWearerBreakdown;
	/**
	 * invoiceAddress, mailAddress and visitAddress are three separate Address references; no
	 * getter falls back to another one when its own is null.
	 */
	private Address invoiceAddress;
	private Cluster invoiceCluster;
	/**
	 * invoiceComment and statementComment are both CustomerBillingComment objects, but each is
	 * stored and returned on its own.
	 */
	private CustomerBillingComment invoiceComment;
	private int invoiceCopies;
	private String invoiceCouplingCode;
	/**
	 * currency, invoiceCurrency and plantCurrency are separate Currency references; nothing in
	 * this class converts amounts between them or defaults one to another.
	 */
	private Currency invoiceCurrency;
	private InvoiceFrequency invoiceFrequency;
	private boolean invoiceFrequencyDirectCustomer;
	/**
	 * The invoice, delivery note and consignment note layouts are separate FormLayout references,
	 * each with its own getter and setter.
	 */
	private FormLayout invoiceLayout;
	private String labelColor;
	private Language language;
	private String legacyCustomerNumber;
	private String legalName;
	/**
	 * Searched by isDeliveredLinenOnDate and isBilledLinenOnDate under the same rules as
	 * garmentDeliveryDays.
	 */
	private ArrayList linenDeliveryDays;
	private int linenOrderingMethod;
	private int linenReduceFactor;
	private String loadingProgram;
	private boolean lockerManagement;
	private Object lostBusiness;
	private java.sql.Date lostDate;
	private Address mailAddress;
	private int mainCustomerType;
	private MarketSegment marketSegment;
	private String markingGarment;
	private MasterAccount masterAccount;
	private int masterAccountRelation;
	private int minInvoiceAmountToBeReached;
	private boolean minInvoicePerSplitGroup;
	private int minRentWeeks;
	/**
	 * The base minimum per invoice: getMinimumInvoiceAmount() returns it unchanged, while the
	 * InvoiceHeader overload multiplies it by the weeks covered when weeklyMinInvAmount is true.
	 */
	private double minimumInvoiceAmount;
	private String name;
	private LabelLayout nameLabelLayout;
	private NationalAccount nationalAccount;
	/**
	 * The two-argument constructor, setNumber and setCustomerNumber all write this one field, and
	 * makeCustomerLink copies it into the link it builds.
	 */
	private long number;
	private StockRoom orderingStockRoom;
	private Customer otherCustomer;
	private int outScanSort;
	private boolean outscanFromStockItems;
	private boolean outscanconfirmwearerchng;
	private boolean ownDebtor;
	private boolean ownMasterAccount;
	private int ownedContainer;
	private boolean passerByCustomer;
	private int paymentMethod;
	private int paymentType;
	private int phasedDeliverySalesNotes;
	private int phasedDeliveryWO;
	private String phoneNo;
	private Currency plantCurrency;
	private PlantDepartment plantDepartment;
	private String pnNumber;
	private int poRequired;
	private int preWashForGarments;
	private String priceConcernCode;
	/**
	 * Held as a byte, so its setter needs a byte argument and values range from -128 to 127.
	 */
	private byte printLoadOptimizerDocument;
	/**
	 * Searched by isDeliveredPWBOnDate, which accepts both 'B' and 'D' entries for the weekday.
	 */
	private ArrayList pwbDeliveryDays;
	private QualityGrade qualityGrade;
	private Customer relatedCustomer;
	private String remark;
	private int rentPeriod;
	private int repairSpecifOnInvoice;
	private boolean restrictOnMAProducts;
	private int returnGarments;
	private int returnLinen;
	private int returnRentWeeks;
	private boolean returnSameContainer;
	private boolean returnedToStockItems;
	private boolean routeAssistantOnSiteSoilScan;
	private SalesArea salesArea;
	private double salesOrderDisc;
	/**
	 * Stored exactly as given, bits above value 8 included; only bit values 1, 2, 4 and 8 are
	 * decoded into flags.
	 */
	private int scansOnDeliveryNote;
	private boolean scansOnDeliveryNoteProductLevel;
	private String searchName;
	private boolean seasonAutoflagAllowed;
	private int sendInvoiceTo;
	private Employee serviceEmployee;
	private ServiceTeam serviceTeam;
	private boolean showReasonCodeOutscan;
	private String sicCode;
	private long sicCodeId;
	private boolean signatureRequired;
	private boolean soilCount;
	private Customer soldToCustomer;
	private Customer sortCustomer;
	private int splitInvoices;
	private boolean splitInvoicesPerActivity;
	private int standardQtyDefinition;
	private int standardsBasedOn;
	private CustomerBillingComment statementComment;
	private States states;
	private boolean suppressPrintDelNote;
	private boolean suppressPrintDelNoteBatch;
	private boolean swingSuitDelivery;
	private Object taxExemptCode;
	private boolean taxable;
	private long tdcCode;
	private long transferId;
	private ArrayList transportArticles;
	private boolean useContractCoefficient;
	private boolean useCoverPage;
	private int useMasterAccount;
	private boolean useProdSizeSurchargePricing;
	private boolean usesBundles;
	private boolean usesGarmentDispenser;
	private int variableServices;
	private String vatNumber;
	private Address visitAddress;
	/** the months in which the customer is visited (VisitingMonth), flagged as the visiting months field changed them */
	private ArrayList visitingMonths;
	private boolean wearerGarmentsBudget;
	/**
	 * Switches getMinimumInvoiceAmount(InvoiceHeader) between the flat minimum and the minimum
	 * times the weeks covered.
	 */
	private boolean weeklyMinInvAmount;
	/**
	 * Its accessors keep the lower-case first letter of the field name, as in
	 * getcNTUsageReportContactPerson and setcNTUsageReportContactPerson; cNTUsageReportToEmail is
	 * read through iscNTUsageReportToEmail.
	 */
	private ContactPerson cNTUsageReportContactPerson;
	/** the customer's segment of the turnover that the MIS interface reports */
	private obvatia.bl.product.MISTurnoverSegment misTurnoverSegment;
	private boolean cNTUsageReportToEmail;

	/**
	 * Leaves every field at its Java default: flags false, numbers 0, and strings, references and
	 * lists null. List getters therefore return null, not an empty list, until a setter runs.
	 */
	public Customer() {
	}

	/**
	 * Passes the ID to PersistentObject; number stays 0 until it is set.
	 */
	public Customer(long id) {
		super(id);
	}

	/**
	 * Sets the ID and the customer number together; every other field keeps its default.
	 */
	public Customer(long id, long number) {
		super(id);
		this.number = number;
	}

	public AcquisitionCode getAcquisitionCode() {
		return acquisitionCode;
	}

	public void setAcquisitionCode(AcquisitionCode acquisitionCode) {
		this.acquisitionCode = acquisitionCode;
	}

	/**
	 * The bare flag: unlike the two date-aware checks below, it ignores dateActive and
	 * dateInactive.
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * When dateActive or dateInactive is set, date must not be null, because date.before is then
	 * called on it; with both dates null the result is just active. Example: with dateActive day
	 * 10 and dateInactive day 20, day 10 and day 19 give true, and day 9 and day 20 give false.
	 */
	public boolean isActiveAlsoConsideringDates(Date date) {
		// active, and the date lies in [dateActive, dateInactive); a missing date leaves that side open
		return active && (dateActive == null || !date.before(dateActive))
				&& (dateInactive == null || date.before(dateInactive));
	}

	/**
	 * Reads only dateInactive, so a customer whose dateActive still lies ahead counts as active
	 * here. Example: with dateActive day 10, dateInactive day 20 and active true, day 5 gives true
	 * here but false in isActiveAlsoConsideringDates.
	 */
	public boolean isActiveAlsoConsideringInactiveDate(Date date) {
		// active, and not yet inactive on the date
		return active && (dateInactive == null || date.before(dateInactive));
	}

	public Date getAddFlagStartDate() {
		return addFlagStartDate;
	}

	public void setAllCodeLabelLayoutPrices(Object allCodeLabelLayoutPrices) {
		this.allCodeLabelLayoutPrices = allCodeLabelLayoutPrices;
	}

	/** the customer's label layout prices (CustomerLabelLayoutPrice) to store with it */
	public Object getAllCodeLabelLayoutPrices() {
		return allCodeLabelLayoutPrices;
	}

	public ArrayList<CustomerActivities> getAllCustomerActivities() {
		return allCustomerActivities;
	}

	public ArrayList<CustomerLabelLayoutPrice> getAllCustomerLabelLayoutPrices() {
		return allCustomerLabelLayoutPrices;
	}

	public void setAllCustomerLabelLayoutPrices(ArrayList<CustomerLabelLayoutPrice> allCustomerLabelLayoutPrices) {
		this.allCustomerLabelLayoutPrices = allCustomerLabelLayoutPrices;
	}

	public ArrayList getAllCustomersPerCluster() {
		return allCustomersPerCluster;
	}

	public void setAllCustomersPerCluster(ArrayList allCustomersPerCluster) {
		this.allCustomersPerCluster = allCustomersPerCluster;
	}

	public ArrayList getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public void setAllDeliverySchemes(ArrayList allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public void setAllInsurancePrices(Object allInsurancePrices) {
		this.allInsurancePrices = allInsurancePrices;
	}

	public Object getAllInsurancePrices() {
		return allInsurancePrices;
	}

	public boolean isAllOutscannedItems() {
		return allOutscannedItems;
	}

	public ArrayList getAllPrepChargePrices() {
		return allPrepChargePrices;
	}

	public void setAllPrepChargePrices(ArrayList allPrepChargePrices) {
		this.allPrepChargePrices = allPrepChargePrices;
	}

	public void setAllRestockingFeePrices(Object allRestockingFeePrices) {
		this.allRestockingFeePrices = allRestockingFeePrices;
	}

	public Object getAllRestockingFeePrices() {
		return allRestockingFeePrices;
	}

	public ArrayList getAllSpecialCharges() {
		return allSpecialCharges;
	}

	public void setAllSpecialCharges(ArrayList allSpecialCharges) {
		this.allSpecialCharges = allSpecialCharges;
	}

	public void setAllStockChargePrices(Object allStockChargePrices) {
		this.allStockChargePrices = allStockChargePrices;
	}

	public Object getAllStockChargePrices() {
		return allStockChargePrices;
	}

	public int getAllocationMethod() {
		return allocationMethod;
	}

	public void setAllocationMethod(int allocationMethod) {
		this.allocationMethod = allocationMethod;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public int getAllowChargeMinRent() {
		return allowChargeMinRent;
	}

	public void setAllowChargeMinRent(int allowChargeMinRent) {
		this.allowChargeMinRent = allowChargeMinRent;
	}

	public boolean isAllowNegativeStockCount() {
		return allowNegativeStockCount;
	}

	public boolean isAllowOtherContracts() {
		return allowOtherContracts;
	}

	public boolean isAllowOtherPriceLists() {
		return allowOtherPriceLists;
	}

	public void setAllowOtherPriceLists(boolean allowOtherPriceLists) {
		this.allowOtherPriceLists = allowOtherPriceLists;
	}

	public void setAllowPartialInvoicing(boolean allowPartialInvoicing) {
		this.allowPartialInvoicing = allowPartialInvoicing;
	}

	public boolean isAllowPartialInvoicing() {
		return allowPartialInvoicing;
	}

	public void setAllowRecalcPlannedData(int allowRecalcPlannedData) {
		this.allowRecalcPlannedData = allowRecalcPlannedData;
	}

	public boolean isAllowWearerTotalPrice() {
		return allowWearerTotalPrice;
	}

	public int getAssociationType() {
		return associationType;
	}

	public void setAssociationType(int associationType) {
		this.associationType = associationType;
	}

	public boolean isAutoLoadPacking() {
		return autoLoadPacking;
	}

	public void setAutoLoadPacking(boolean autoLoadPacking) {
		this.autoLoadPacking = autoLoadPacking;
	}

	public long getBillToCustomer() {
		return billToCustomer;
	}

	/**
	 * Passes onlyBilled true, so only 'B' entries for the weekday count; a 'D' entry makes
	 * isDeliveredGarmOnDate true but this check false.
	 */
	public boolean isBilledGarmOnDate(Date date) {
		return hasDeliveryDayOn(garmentDeliveryDays, date, true);
	}

	/**
	 * Same rule as isBilledGarmOnDate, applied to linenDeliveryDays.
	 */
	public boolean isBilledLinenOnDate(Date date) {
		return hasDeliveryDayOn(linenDeliveryDays, date, true);
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public void setBonusInterval(int bonusInterval) {
		this.bonusInterval = bonusInterval;
	}

	public void setBonusPayable(boolean bonusPayable) {
		this.bonusPayable = bonusPayable;
	}

	public boolean isBoxDeliveryDocument() {
		return boxDeliveryDocument;
	}

	public void setBoxDeliveryDocument(boolean boxDeliveryDocument) {
		this.boxDeliveryDocument = boxDeliveryDocument;
	}

	public boolean isBulkDelivery() {
		return bulkDelivery;
	}

	public void setBulkDelivery(boolean bulkDelivery) {
		this.bulkDelivery = bulkDelivery;
	}

	public boolean isCOGAllowedOnlyPLPC() {
		return cogAllowedOnlyPLPC;
	}

	public void setCOGAllowedOnlyPLPC(boolean cogAllowedOnlyPLPC) {
		this.cogAllowedOnlyPLPC = cogAllowedOnlyPLPC;
	}

	public int getCgpSeal() {
		return cgpSeal;
	}

	public int getCgpSortDefinition() {
		return cgpSortDefinition;
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public boolean isChargePreCharge() {
		return chargePreCharge;
	}

	public void setChargePreCharge(boolean chargePreCharge) {
		this.chargePreCharge = chargePreCharge;
	}

	public int getChargeRepairCog() {
		return chargeRepairCog;
	}

	public void setChargeRepairCog(int chargeRepairCog) {
		this.chargeRepairCog = chargeRepairCog;
	}

	public int getChargeRepairs() {
		return chargeRepairs;
	}

	public void setChargeRepairs(int chargeRepairs) {
		this.chargeRepairs = chargeRepairs;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public boolean isChargeRestockingFee() {
		return chargeRestockingFee;
	}

	public void setChargeRestockingFee(boolean chargeRestockingFee) {
		this.chargeRestockingFee = chargeRestockingFee;
	}

	public boolean isChargeStockCharge() {
		return chargeStockCharge;
	}

	public void setChargeStockCharge(boolean chargeStockCharge) {
		this.chargeStockCharge = chargeStockCharge;
	}

	public boolean isChargeWashFirstIssue() {
		return chargeWashFirstIssue;
	}

	public void setChargeWashFirstIssue(boolean chargeWashFirstIssue) {
		this.chargeWashFirstIssue = chargeWashFirstIssue;
	}

	public CityCounty getCityTaxAuthority() {
		return cityTaxAuthority;
	}

	public void setCityTaxAuthority(CityCounty cityTaxAuthority) {
		this.cityTaxAuthority = cityTaxAuthority;
	}

	public String getCocNumber() {
		return cocNumber;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public boolean isCodeGarmentsUniquely() {
		return codeGarmentsUniquely;
	}

	public void setCodeGarmentsUniquely(boolean codeGarmentsUniquely) {
		this.codeGarmentsUniquely = codeGarmentsUniquely;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public Customer getCommonCustomer() {
		return commonCustomer;
	}

	public void setCommonCustomer(Customer commonCustomer) {
		this.commonCustomer = commonCustomer;
	}

	public CommunicationMethod getCommunicationMethod() {
		return communicationMethod;
	}

	public void setCommunicationMethod(CommunicationMethod communicationMethod) {
		this.communicationMethod = communicationMethod;
	}

	public boolean isCompletnessCheckContainer() {
		return completnessCheckContainer;
	}

	public void setCompletnessCheckContainer(boolean completnessCheckContainer) {
		this.completnessCheckContainer = completnessCheckContainer;
	}

	public void setConsignmentNoteLayout(FormLayout consignmentNoteLayout) {
		this.consignmentNoteLayout = consignmentNoteLayout;
	}

	public FormLayout getConsignmentNoteLayout() {
		return consignmentNoteLayout;
	}

	public int getConsignmentNoteLevel() {
		return consignmentNoteLevel;
	}

	public void setConsignmentNoteLevel(int consignmentNoteLevel) {
		this.consignmentNoteLevel = consignmentNoteLevel;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public double getContractCoefficient() {
		return contractCoefficient;
	}

	public void setContractCoefficient(double contractCoefficient) {
		this.contractCoefficient = contractCoefficient;
	}

	public int getContractPurchaseOrderType() {
		return contractPurchaseOrderType;
	}

	public int getContractUsage() {
		return contractUsage;
	}

	public void setContractUsage(int contractUsage) {
		this.contractUsage = contractUsage;
	}

	public long getContractWeeksLeft() {
		return contractWeeksLeft;
	}

	public void setContractWeeksLeft(long contractWeeksLeft) {
		this.contractWeeksLeft = contractWeeksLeft;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public CityCounty getCountyTaxAuthority() {
		return countyTaxAuthority;
	}

	public void setCountyTaxAuthority(CityCounty countyTaxAuthority) {
		this.countyTaxAuthority = countyTaxAuthority;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public long getCustInterfaceID() {
		return custInterfaceID;
	}

	public void setCustInterfaceID(long custInterfaceID) {
		this.custInterfaceID = custInterfaceID;
	}

	public boolean isCustomGarmentCharge() {
		return customGarmentCharge;
	}

	public void setCustomGarmentCharge(boolean customGarmentCharge) {
		this.customGarmentCharge = customGarmentCharge;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public boolean isCustomerBudgetDef() {
		return customerBudgetDef;
	}

	public void setCustomerBudgetDef(boolean customerBudgetDef) {
		this.customerBudgetDef = customerBudgetDef;
	}

	public CustomerBudgetProtection getCustomerBudgetProtection() {
		return customerBudgetProtection;
	}

	public void setCustomerBudgetProtection(CustomerBudgetProtection customerBudgetProtection) {
		this.customerBudgetProtection = customerBudgetProtection;
	}

	public List<CustomerContainerType> getCustomerContainerTypes() {
		return customerContainerTypes;
	}

	public CustomerEDIInfo getCustomerEDIInfo() {
		return customerEDIInfo;
	}

	public void setCustomerEDIInfo(CustomerEDIInfo customerEDIInfo) {
		this.customerEDIInfo = customerEDIInfo;
	}

	public CustomerExtraInfo getCustomerExtraInfo() {
		return customerExtraInfo;
	}

	public CustomerInternetOptions getCustomerInternetOptions() {
		return customerInternetOptions;
	}

	public void setCustomerInternetOptions(CustomerInternetOptions customerInternetOptions) {
		this.customerInternetOptions = customerInternetOptions;
	}

	public CustomerLockerManagement getCustomerLockerManagement() {
		return customerLockerManagement;
	}

	public void setCustomerLockerManagement(CustomerLockerManagement customerLockerManagement) {
		this.customerLockerManagement = customerLockerManagement;
	}

	/**
	 * Writes the same number field as setNumber; there is no separate customer-number field to
	 * keep in step.
	 */
	public void setCustomerNumber(long customerNumber) {
		this.number = customerNumber;
	}

	public CustomerRanking getCustomerRanking() {
		return customerRanking;
	}

	public void setCustomerRanking(CustomerRanking customerRanking) {
		this.customerRanking = customerRanking;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public CustomerResidentialSettings getCustomerResidentialSettings() {
		return customerResidentialSettings;
	}

	public void setCustomerResidentialSettings(CustomerResidentialSettings customerResidentialSettings) {
		this.customerResidentialSettings = customerResidentialSettings;
	}

	public CustomerRouteInfo getCustomerRouteInfo() {
		return customerRouteInfo;
	}

	public void setCustomerRouteInfo(CustomerRouteInfo customerRouteInfo) {
		this.customerRouteInfo = customerRouteInfo;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	/**
	 * Stores a new java.sql.Date with the same millisecond value, time of day included, so later
	 * changes to the caller's object do not reach this field; null stays null. The getter returns
	 * the stored object itself.
	 */
	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive == null ? null : new java.sql.Date(dateActive.getTime());
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	/**
	 * Converted the same way as in setDateActive; the stored moment is the exclusive end that both
	 * date-aware active checks use.
	 */
	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public short getDaysNoPrepCharge() {
		return daysNoPrepCharge;
	}

	public void setDaysNoPrepCharge(short daysNoPrepCharge) {
		this.daysNoPrepCharge = daysNoPrepCharge;
	}

	public short getDaysSpecialGrade() {
		return daysSpecialGrade;
	}

	public void setDaysSpecialGrade(short daysSpecialGrade) {
		this.daysSpecialGrade = daysSpecialGrade;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public BusinessUnit getDefaultBU() {
		return defaultBU;
	}

	public void setDefaultBU(BusinessUnit defaultBU) {
		this.defaultBU = defaultBU;
	}

	public BusinessUnit getDefaultInvoiceBU() {
		return defaultInvoiceBU;
	}

	public void setDefaultInvoiceBU(BusinessUnit defaultInvoiceBU) {
		this.defaultInvoiceBU = defaultInvoiceBU;
	}

	/**
	 * Passes onlyBilled false, so both 'B' and 'D' entries count, and every day that
	 * isBilledGarmOnDate accepts is accepted here too.
	 */
	public boolean isDeliveredGarmOnDate(Date date) {
		return hasDeliveryDayOn(garmentDeliveryDays, date, false);
	}

	/**
	 * Same rule as isDeliveredGarmOnDate, applied to linenDeliveryDays.
	 */
	public boolean isDeliveredLinenOnDate(Date date) {
		return hasDeliveryDayOn(linenDeliveryDays, date, false);
	}

	/**
	 * Same rule as isDeliveredGarmOnDate, applied to pwbDeliveryDays.
	 */
	public boolean isDeliveredPWBOnDate(Date date) {
		return hasDeliveryDayOn(pwbDeliveryDays, date, false);
	}

	/**
	 * true when the weekday of the date is in the list of delivery days with type 'B' (delivered
	 * and billed) or, when onlyBilled is false, 'D' (delivered, not billed)
	 */
	private static boolean hasDeliveryDayOn(List deliveryDays, Date date, boolean onlyBilled) {
		// A null list or date gives false instead of an exception, so a customer without delivery
		// days is never delivered or billed on any date.
		if (deliveryDays == null || date == null)
			return false;
		// Calendar.getInstance uses the JVM's default time zone, so the weekday is the one in that
		// zone; the same moment can fall on a neighbouring weekday in another zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Turns Calendar's Sunday 1 to Saturday 7 into Monday 1 to Sunday 7, the numbering
		// compared with getDayNumber. Example: a Wednesday has DAY_OF_WEEK 4 and becomes 3, and a
		// Sunday has 1 and becomes 7.
		int absDay = cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1;
		// Elements that are not DeliveryDay are skipped; when several entries share the weekday,
		// each is tried in turn until one has a qualifying type.
		for (Object o : deliveryDays) {
			if (o instanceof DeliveryDay && ((DeliveryDay) o).getDayNumber() == absDay) {
				char type = ((DeliveryDay) o).getDeliveryType();
				// A type other than 'B' or 'D' never qualifies, whatever onlyBilled says.
				if (type == 'B' || (!onlyBilled && type == 'D'))
					return true;
			}
		}
		return false;
	}

	public void setDeliveryNoteLayout(FormLayout deliveryNoteLayout) {
		this.deliveryNoteLayout = deliveryNoteLayout;
	}

	public boolean isDeliveryNoteWithPrices() {
		return deliveryNoteWithPrices;
	}

	public void setDeliveryNoteWithPrices(boolean deliveryNoteWithPrices) {
		this.deliveryNoteWithPrices = deliveryNoteWithPrices;
	}

	public DeliveryTerm getDeliveryTerm() {
		return deliveryTerm;
	}

	public void setDeliveryTerm(DeliveryTerm deliveryTerm) {
		this.deliveryTerm = deliveryTerm;
	}

	public int getDelnoteForBulkputupItems() {
		return delnoteForBulkputupItems;
	}

	public void setDelnoteForBulkputupItems(int delnoteForBulkputupItems) {
		this.delnoteForBulkputupItems = delnoteForBulkputupItems;
	}

	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public void setDepositStockAllowed(boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}

	public boolean isDirectInvAllServices() {
		return directInvAllServices;
	}

	public void setDirectInvAllServices(boolean directInvAllServices) {
		this.directInvAllServices = directInvAllServices;
	}

	public boolean isDirectInvCleanWeights() {
		return directInvCleanWeights;
	}

	public void setDirectInvCleanWeights(boolean directInvCleanWeights) {
		this.directInvCleanWeights = directInvCleanWeights;
	}

	public boolean isDirectInvDeliveries() {
		return directInvDeliveries;
	}

	public void setDirectInvDeliveries(boolean directInvDeliveries) {
		this.directInvDeliveries = directInvDeliveries;
	}

	public double getDirectInvMinimumAmount() {
		return directInvMinimumAmount;
	}

	public void setDirectInvMinimumAmount(double directInvMinimumAmount) {
		this.directInvMinimumAmount = directInvMinimumAmount;
	}

	public boolean isDirectInvSalesNotes() {
		return directInvSalesNotes;
	}

	public void setDirectInvSalesNotes(boolean directInvSalesNotes) {
		this.directInvSalesNotes = directInvSalesNotes;
	}

	public boolean isDirectInvSoilWeights() {
		return directInvSoilWeights;
	}

	public void setDirectInvSoilWeights(boolean directInvSoilWeights) {
		this.directInvSoilWeights = directInvSoilWeights;
	}

	public boolean isDisplayInactive() {
		return displayInactive;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public EDIInfo getEdiInfo() {
		return ediInfo;
	}

	public void setEdiInfo(EDIInfo ediInfo) {
		this.ediInfo = ediInfo;
	}

	public int getEdiMethod() {
		return ediMethod;
	}

	public void setEdiMethod(int ediMethod) {
		this.ediMethod = ediMethod;
	}

	public int getEmblemSpecification() {
		return emblemSpecification;
	}

	public void setEmblemSpecification(int emblemSpecification) {
		this.emblemSpecification = emblemSpecification;
	}

	public Object getExportDateFin() {
		return exportDateFin;
	}

	public void setExportDateFin(Object exportDateFin) {
		this.exportDateFin = exportDateFin;
	}

	public boolean isExportDelNoteInfo() {
		return exportDelNoteInfo;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public QualityGrade getFirstDaysGrade() {
		return firstDaysGrade;
	}

	public void setFirstDaysGrade(QualityGrade firstDaysGrade) {
		this.firstDaysGrade = firstDaysGrade;
	}

	public QualityGrade getFirstIssueGrade() {
		return firstIssueGrade;
	}

	public void setFirstIssueGrade(QualityGrade firstIssueGrade) {
		this.firstIssueGrade = firstIssueGrade;
	}

	public boolean isFlatRatedTypeCharge() {
		return flatRatedTypeCharge;
	}

	public void setFlatRatedTypeCharge(boolean flatRatedTypeCharge) {
		this.flatRatedTypeCharge = flatRatedTypeCharge;
	}

	public int getGarmentBatchSorting() {
		return garmentBatchSorting;
	}

	public void setGarmentBatchSorting(int garmentBatchSorting) {
		this.garmentBatchSorting = garmentBatchSorting;
	}

	public ArrayList getGarmentDeliveryDays() {
		return garmentDeliveryDays;
	}

	/**
	 * Keeps the caller's list itself, so entries added to it later are seen by the garment
	 * delivered and billed checks.
	 */
	public void setGarmentDeliveryDays(ArrayList garmentDeliveryDays) {
		this.garmentDeliveryDays = garmentDeliveryDays;
	}

	public int getGarmentInsurance() {
		return garmentInsurance;
	}

	public void setGarmentInsurance(int garmentInsurance) {
		this.garmentInsurance = garmentInsurance;
	}

	public int getGarmentRentSpecification() {
		return garmentRentSpecification;
	}

	public void setGarmentRentSpecification(int garmentRentSpecification) {
		this.garmentRentSpecification = garmentRentSpecification;
	}

	/** @return whether the customer has reason codes of its own */
	public boolean isHasReasonCodes() {
		return hasReasonCodes;
	}

	public void setHasReasonCodes(boolean hasReasonCodes) {
		this.hasReasonCodes = hasReasonCodes;
	}

	public boolean isHasRagReasons() {
		return hasRagReasons;
	}

	public void setHasRagReasons(boolean hasRagReasons) {
		this.hasRagReasons = hasRagReasons;
	}

	public long getIlnNumber() {
		return ilnNumber;
	}

	public void setIlnNumber(long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public boolean isImportOccupancyHHT() {
		return importOccupancyHHT;
	}

	public void setImportOccupancyHHT(boolean importOccupancyHHT) {
		this.importOccupancyHHT = importOccupancyHHT;
	}

	public boolean isInOutscanConfirmDept() {
		return inOutscanConfirmDept;
	}

	public void setInOutscanConfirmDept(boolean inOutscanConfirmDept) {
		this.inOutscanConfirmDept = inOutscanConfirmDept;
	}

	public void setInformPriceUpdate(boolean informPriceUpdate) {
		this.informPriceUpdate = informPriceUpdate;
	}

	public boolean isInheritMAPriceList() {
		return inheritMAPriceList;
	}

	public void setInheritMaPriceList(boolean inheritMaPriceList) {
		this.inheritMAPriceList = inheritMaPriceList;
	}

	public boolean isInscanBasedForecast() {
		return inscanBasedForecast;
	}

	public void setInscanBasedForecast(boolean inscanBasedForecast) {
		this.inscanBasedForecast = inscanBasedForecast;
	}

	public int getInsurancePriceType() {
		return insurancePriceType;
	}

	public void setInsurancePriceType(int insurancePriceType) {
		this.insurancePriceType = insurancePriceType;
	}

	public java.sql.Date getInsuranceStartDate() {
		return insuranceStartDate;
	}

	/**
	 * Converted like setDateActive: a new java.sql.Date with the same milliseconds, or null.
	 */
	public void setInsuranceStartDate(Date insuranceStartDate) {
		this.insuranceStartDate = insuranceStartDate == null ? null : new java.sql.Date(insuranceStartDate.getTime());
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public int getInvWearerBreakdown() {
		return invWearerBreakdown;
	}

	public void setInvWearerBreakdown(int invWearerBreakdown) {
		this.invWearerBreakdown = invWearerBreakdown;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public Cluster getInvoiceCluster() {
		return invoiceCluster;
	}

	public CustomerBillingComment getInvoiceComment() {
		return invoiceComment;
	}

	public void setInvoiceComment(CustomerBillingComment invoiceComment) {
		this.invoiceComment = invoiceComment;
	}

	public int getInvoiceCopies() {
		return invoiceCopies;
	}

	public void setInvoiceCopies(int invoiceCopies) {
		this.invoiceCopies = invoiceCopies;
	}

	public void setInvoiceCouplingCode(String invoiceCouplingCode) {
		this.invoiceCouplingCode = invoiceCouplingCode;
	}

	public Currency getInvoiceCurrency() {
		return invoiceCurrency;
	}

	public void setInvoiceCurrency(Currency invoiceCurrency) {
		this.invoiceCurrency = invoiceCurrency;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public boolean isInvoiceFrequencyDirectCustomer() {
		return invoiceFrequencyDirectCustomer;
	}

	public FormLayout getInvoiceLayout() {
		return invoiceLayout;
	}

	public void setInvoiceLayout(FormLayout invoiceLayout) {
		this.invoiceLayout = invoiceLayout;
	}

	public String getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(String labelColor) {
		this.labelColor = labelColor;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public ArrayList getLinenDeliveryDays() {
		return linenDeliveryDays;
	}

	/**
	 * Keeps the caller's list itself, which the linen delivered and billed checks then read.
	 */
	public void setLinenDeliveryDays(ArrayList linenDeliveryDays) {
		this.linenDeliveryDays = linenDeliveryDays;
	}

	public int getLinenOrderingMethod() {
		return linenOrderingMethod;
	}

	public int getLinenReduceFactor() {
		return linenReduceFactor;
	}

	public void setLoadingProgram(String loadingProgram) {
		this.loadingProgram = loadingProgram;
	}

	public String getLoadingProgram() {
		return loadingProgram;
	}

	public boolean isLockerManagement() {
		return lockerManagement;
	}

	public void setLockerManagement(boolean lockerManagement) {
		this.lockerManagement = lockerManagement;
	}

	public void setLostBusiness(Object lostBusiness) {
		this.lostBusiness = lostBusiness;
	}

	public java.sql.Date getLostDate() {
		return lostDate;
	}

	/**
	 * Converted like setDateActive: a new java.sql.Date with the same milliseconds, or null.
	 */
	public void setLostDate(Date lostDate) {
		this.lostDate = lostDate == null ? null : new java.sql.Date(lostDate.getTime());
	}

	public Address getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(Address mailAddress) {
		this.mailAddress = mailAddress;
	}

	public int getMainCustomerType() {
		return mainCustomerType;
	}

	public void setMainCustomerType(int mainCustomerType) {
		this.mainCustomerType = mainCustomerType;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public String getMarkingGarment() {
		return markingGarment;
	}

	public void setMarkingGarment(String markingGarment) {
		this.markingGarment = markingGarment;
	}

	public MasterAccount getMasterAccount() {
		return masterAccount;
	}

	public void setMasterAccount(MasterAccount masterAccount) {
		this.masterAccount = masterAccount;
	}

	public int getMasterAccountRelation() {
		return masterAccountRelation;
	}

	public void setMasterAccountRelation(int masterAccountRelation) {
		this.masterAccountRelation = masterAccountRelation;
	}

	public int getMinInvoiceAmountToBeReached() {
		return minInvoiceAmountToBeReached;
	}

	public void setMinInvoiceAmountToBeReached(int minInvoiceAmountToBeReached) {
		this.minInvoiceAmountToBeReached = minInvoiceAmountToBeReached;
	}

	public boolean isMinInvoicePerSplitGroup() {
		return minInvoicePerSplitGroup;
	}

	public void setMinInvoicePerSplitGroup(boolean minInvoicePerSplitGroup) {
		this.minInvoicePerSplitGroup = minInvoicePerSplitGroup;
	}

	public int getMinRentWeeks() {
		return minRentWeeks;
	}

	public void setMinRentWeeks(int minRentWeeks) {
		this.minRentWeeks = minRentWeeks;
	}

	/**
	 * Returns the stored base even when weeklyMinInvAmount is true; only the InvoiceHeader
	 * overload applies the weekly scaling.
	 */
	public double getMinimumInvoiceAmount() {
		return minimumInvoiceAmount;
	}

	/**
	 * A null header or weeklyMinInvAmount false returns the base unscaled. Example: a base of 50.0
	 * and a header covering 4 weeks give 200.0 when the minimum is weekly, and 50.0 otherwise.
	 */
	public double getMinimumInvoiceAmount(InvoiceHeader invoiceHeader) {
		// a weekly minimum counts once for each week that the invoice covers
		if (weeklyMinInvAmount && invoiceHeader != null)
			return minimumInvoiceAmount * invoiceHeader.getNoWeeksCovered();
		return minimumInvoiceAmount;
	}

	public void setMinimumInvoiceAmount(double minimumInvoiceAmount) {
		this.minimumInvoiceAmount = minimumInvoiceAmount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public NationalAccount getNationalAccount() {
		return nationalAccount;
	}

	public void setNationalAccount(NationalAccount nationalAccount) {
		this.nationalAccount = nationalAccount;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public StockRoom getOrderingStockRoom() {
		return orderingStockRoom;
	}

	public void setOrderingStockRoom(StockRoom orderingStockRoom) {
		this.orderingStockRoom = orderingStockRoom;
	}

	public Customer getOtherCustomer() {
		return otherCustomer;
	}

	public void setOtherCustomer(Customer otherCustomer) {
		this.otherCustomer = otherCustomer;
	}

	public int getOutScanSort() {
		return outScanSort;
	}

	public void setOutScanSort(int outScanSort) {
		this.outScanSort = outScanSort;
	}

	public boolean isOutscanFromStockItems() {
		return outscanFromStockItems;
	}

	public boolean isOutscanconfirmwearerchng() {
		return outscanconfirmwearerchng;
	}

	public void setOutscanconfirmwearerchng(boolean outscanconfirmwearerchng) {
		this.outscanconfirmwearerchng = outscanconfirmwearerchng;
	}

	public boolean isOwnDebtor() {
		return ownDebtor;
	}

	public void setOwnDebtor(boolean ownDebtor) {
		this.ownDebtor = ownDebtor;
	}

	public boolean isOwnMasterAccount() {
		return ownMasterAccount;
	}

	public int getOwnedContainer() {
		return ownedContainer;
	}

	public void setOwnedContainer(int ownedContainer) {
		this.ownedContainer = ownedContainer;
	}

	public boolean isPasserByCustomer() {
		return passerByCustomer;
	}

	public void setPasserByCustomer(boolean passerByCustomer) {
		this.passerByCustomer = passerByCustomer;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setPhasedDeliverySalesNotes(int phasedDeliverySalesNotes) {
		this.phasedDeliverySalesNotes = phasedDeliverySalesNotes;
	}

	public int getPhasedDeliveryWO() {
		return phasedDeliveryWO;
	}

	public void setPhasedDeliveryWO(int phasedDeliveryWO) {
		this.phasedDeliveryWO = phasedDeliveryWO;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public Currency getPlantCurrency() {
		return plantCurrency;
	}

	public void setPlantCurrency(Currency plantCurrency) {
		this.plantCurrency = plantCurrency;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public void setPnNumber(String pnNumber) {
		this.pnNumber = pnNumber;
	}

	public int getPoRequired() {
		return poRequired;
	}

	public int getPreWashForGarments() {
		return preWashForGarments;
	}

	public void setPreWashForGarments(int preWashForGarments) {
		this.preWashForGarments = preWashForGarments;
	}

	public void setPriceConcernCode(String priceConcernCode) {
		this.priceConcernCode = priceConcernCode;
	}

	public byte getPrintLoadOptimizerDocument() {
		return printLoadOptimizerDocument;
	}

	public void setPrintLoadOptimizerDocument(byte printLoadOptimizerDocument) {
		this.printLoadOptimizerDocument = printLoadOptimizerDocument;
	}

	public ArrayList getPwbDeliveryDays() {
		return pwbDeliveryDays;
	}

	/**
	 * Keeps the caller's list itself, which isDeliveredPWBOnDate then reads.
	 */
	public void setPwbDeliveryDays(ArrayList pwbDeliveryDays) {
		this.pwbDeliveryDays = pwbDeliveryDays;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRentPeriod() {
		return rentPeriod;
	}

	public void setRentPeriod(int rentPeriod) {
		this.rentPeriod = rentPeriod;
	}

	public int getRepairSpecifOnInvoice() {
		return repairSpecifOnInvoice;
	}

	public void setRepairSpecifOnInvoice(int repairSpecifOnInvoice) {
		this.repairSpecifOnInvoice = repairSpecifOnInvoice;
	}

	public boolean isRestrictOnMAProducts() {
		return restrictOnMAProducts;
	}

	public void setRestrictOnMAProducts(boolean restrictOnMAProducts) {
		this.restrictOnMAProducts = restrictOnMAProducts;
	}

	public int getReturnGarments() {
		return returnGarments;
	}

	public void setReturnGarments(int returnGarments) {
		this.returnGarments = returnGarments;
	}

	public int getReturnLinen() {
		return returnLinen;
	}

	public void setReturnLinen(int returnLinen) {
		this.returnLinen = returnLinen;
	}

	public int getReturnRentWeeks() {
		return returnRentWeeks;
	}

	public void setReturnRentWeeks(int returnRentWeeks) {
		this.returnRentWeeks = returnRentWeeks;
	}

	public boolean isReturnSameContainer() {
		return returnSameContainer;
	}

	public boolean isReturnedToStockItems() {
		return returnedToStockItems;
	}

	public boolean isRouteAssistantOnSiteSoilScan() {
		return routeAssistantOnSiteSoilScan;
	}

	public SalesArea getSalesArea() {
		return salesArea;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public void setSalesOrderDisc(double salesOrderDisc) {
		this.salesOrderDisc = salesOrderDisc;
	}

	public int getScansOnDeliveryNote() {
		return scansOnDeliveryNote;
	}

	/**
	 * The scans shown on the customer's delivery notes, a sum of flags: 1 all outscanned items, 2 the items delivered
	 * from stock, 4 the items returned to stock, 8 the quantities per product (else per product and size).
	 */
	public void setScansOnDeliveryNote(int scansOnDeliveryNote) {
		// Every call recomputes all four flags from the new value, so they always mirror the last
		// value given and none of them can be set on its own. Example: 5 (1 + 4) sets
		// allOutscannedItems and returnedToStockItems and clears outscanFromStockItems and
		// scansOnDeliveryNoteProductLevel.
		this.scansOnDeliveryNote = scansOnDeliveryNote;
		allOutscannedItems = (scansOnDeliveryNote & 1) != 0;
		outscanFromStockItems = (scansOnDeliveryNote & 2) != 0;
		returnedToStockItems = (scansOnDeliveryNote & 4) != 0;
		// A value such as 16 sets none of the four flags, while 24 (16 + 8) sets only this one.
		scansOnDeliveryNoteProductLevel = (scansOnDeliveryNote & 8) != 0;
	}

	public boolean isScansOnDeliveryNoteProductLevel() {
		return scansOnDeliveryNoteProductLevel;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public boolean isSeasonAutoflagAllowed() {
		return seasonAutoflagAllowed;
	}

	public void setSeasonAutoflagAllowed(boolean seasonAutoflagAllowed) {
		this.seasonAutoflagAllowed = seasonAutoflagAllowed;
	}

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	public Employee getServiceEmployee() {
		return serviceEmployee;
	}

	/** @return the service team of the customer as ID, code and description; null without one */
	public obvatia.dto.DTOCodeDesc getDTOServiceTeam() {
		// Builds a new DTOCodeDesc on each call from the team's ID, code and description, so two
		// calls give two distinct objects.
		return serviceTeam == null ? null
				: new obvatia.dto.DTOCodeDesc(serviceTeam.getID(), serviceTeam.getCode(), serviceTeam.getDescription());
	}

	public ServiceTeam getServiceTeam() {
		return serviceTeam;
	}

	public boolean isShowReasonCodeOutscan() {
		return showReasonCodeOutscan;
	}

	public void setShowReasonCodeOutscan(boolean showReasonCodeOutscan) {
		this.showReasonCodeOutscan = showReasonCodeOutscan;
	}

	public String getSicCode() {
		return sicCode;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
	}

	public long getSicCodeId() {
		return sicCodeId;
	}

	public void setSicCodeId(long sicCodeId) {
		this.sicCodeId = sicCodeId;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public Customer getSoldToCustomer() {
		return soldToCustomer;
	}

	public Customer getSortCustomer() {
		return sortCustomer;
	}

	public void setSortCustomer(Customer sortCustomer) {
		this.sortCustomer = sortCustomer;
	}

	public int getSplitInvoices() {
		return splitInvoices;
	}

	public void setSplitInvoices(int splitInvoices) {
		this.splitInvoices = splitInvoices;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}

	public int getStandardQtyDefinition() {
		return standardQtyDefinition;
	}

	public void setStandardQtyDefinition(int standardQtyDefinition) {
		this.standardQtyDefinition = standardQtyDefinition;
	}

	public int getStandardsBasedOn() {
		return standardsBasedOn;
	}

	public void setStandardsBasedOn(int standardsBasedOn) {
		this.standardsBasedOn = standardsBasedOn;
	}

	public CustomerBillingComment getStatementComment() {
		return statementComment;
	}

	public void setStatementComment(CustomerBillingComment statementComment) {
		this.statementComment = statementComment;
	}

	public States getStates() {
		return states;
	}

	public void setStates(States states) {
		this.states = states;
	}

	public boolean isSuppressPrintDelNote() {
		return suppressPrintDelNote;
	}

	public void setSuppressPrintDelNote(boolean suppressPrintDelNote) {
		this.suppressPrintDelNote = suppressPrintDelNote;
	}

	public boolean isSuppressPrintDelNoteBatch() {
		return suppressPrintDelNoteBatch;
	}

	public void setSuppressPrintDelNoteBatch(boolean suppressPrintDelNoteBatch) {
		this.suppressPrintDelNoteBatch = suppressPrintDelNoteBatch;
	}

	public boolean isSwingSuitDelivery() {
		return swingSuitDelivery;
	}

	public void setSwingSuitDelivery(boolean swingSuitDelivery) {
		this.swingSuitDelivery = swingSuitDelivery;
	}

	public void setTaxExemptCode(Object taxExemptCode) {
		this.taxExemptCode = taxExemptCode;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public long getTdcCode() {
		return tdcCode;
	}

	public void setTdcCode(long tdcCode) {
		this.tdcCode = tdcCode;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public ArrayList getTransportArticles() {
		return transportArticles;
	}

	public boolean isUseContractCoefficient() {
		return useContractCoefficient;
	}

	public void setUseContractCoefficient(boolean useContractCoefficient) {
		this.useContractCoefficient = useContractCoefficient;
	}

	public void setUseCoverPage(boolean useCoverPage) {
		this.useCoverPage = useCoverPage;
	}

	public boolean isUseCoverPage() {
		return useCoverPage;
	}

	public int getUseMasterAccount() {
		return useMasterAccount;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}

	public boolean isUseProdSizeSurchargePricing() {
		return useProdSizeSurchargePricing;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

	public boolean isUsesBundles() {
		return usesBundles;
	}

	public void setUsesBundles(boolean usesBundles) {
		this.usesBundles = usesBundles;
	}

	public boolean isUsesGarmentDispenser() {
		return usesGarmentDispenser;
	}

	public void setUsesGarmentDispenser(boolean usesGarmentDispenser) {
		this.usesGarmentDispenser = usesGarmentDispenser;
	}

	public int getVariableServices() {
		return variableServices;
	}

	public void setVariableServices(int variableServices) {
		this.variableServices = variableServices;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public Address getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(Address visitAddress) {
		this.visitAddress = visitAddress;
	}

	public ArrayList getVisitingMonths() {
		return visitingMonths;
	}

	public void setVisitingMonths(ArrayList visitingMonths) {
		this.visitingMonths = visitingMonths;
	}

	public boolean isWearerGarmentsBudget() {
		return wearerGarmentsBudget;
	}

	public boolean isWeeklyMinInvAmount() {
		return weeklyMinInvAmount;
	}

	public void setWeeklyMinInvAmount(boolean weeklyMinInvAmount) {
		this.weeklyMinInvAmount = weeklyMinInvAmount;
	}

	/**
	 * Example: contractUsage 2 with allowOtherPriceLists false gives false, the same with the flag
	 * true gives true, and contractUsage 0 gives true either way.
	 */
	public boolean allowNotCustomerContractPriceLists() {
		// a customer without contract usage takes any price list; one with contracts only when
		// other price lists are allowed
		return contractUsage == 0 || allowOtherPriceLists;
	}

	public ContactPerson getcNTUsageReportContactPerson() {
		return cNTUsageReportContactPerson;
	}

	public void setcNTUsageReportContactPerson(ContactPerson cNTUsageReportContactPerson) {
		this.cNTUsageReportContactPerson = cNTUsageReportContactPerson;
	}

	public obvatia.bl.product.MISTurnoverSegment getMisTurnoverSegment() {
		return misTurnoverSegment;
	}

	public void setMisTurnoverSegment(obvatia.bl.product.MISTurnoverSegment misTurnoverSegment) {
		this.misTurnoverSegment = misTurnoverSegment;
	}

	public boolean iscNTUsageReportToEmail() {
		return cNTUsageReportToEmail;
	}

	public void setcNTUsageReportToEmail(boolean cNTUsageReportToEmail) {
		this.cNTUsageReportToEmail = cNTUsageReportToEmail;
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}

	public FormLayout getDeliveryNoteLayout() {
		return deliveryNoteLayout;
	}

	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setServiceEmployee(Employee serviceEmployee) {
		this.serviceEmployee = serviceEmployee;
	}

	public void setServiceTeam(ServiceTeam serviceTeam) {
		this.serviceTeam = serviceTeam;
	}

	public void setTransportArticles(ArrayList transportArticles) {
		this.transportArticles = transportArticles;
	}

	public void setExportDelNoteInfo(boolean exportDelNoteInfo) {
		this.exportDelNoteInfo = exportDelNoteInfo;
	}

	public void setWearerGarmentsBudget(boolean wearerGarmentsBudget) {
		this.wearerGarmentsBudget = wearerGarmentsBudget;
	}

	public void setCustomerContainerTypes(List<CustomerContainerType> customerContainerTypes) {
		this.customerContainerTypes = customerContainerTypes;
	}

	/** @return the link to this customer: its ID, number and name */
	public CustomerLink makeCustomerLink() {
		// Each call makes a new CustomerLink from the ID, number and name as they are at that
		// moment.
		CustomerLink link = new CustomerLink(getID());
		link.setNumber(getNumber());
		link.setName(getName());
		return link;
	}

	public void setReturnSameContainer(boolean returnSameContainer) {
		this.returnSameContainer = returnSameContainer;
	}
}
