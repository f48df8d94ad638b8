/*
 * Holds a wide, read-mostly snapshot of customer master data: names and numbers, addresses and
 * contact details, tax, billing, invoicing and delivery settings, and links to related business
 * objects. Almost every field has only a getter, and the constructor fills none of them. Within
 * this class, only setDaysSpecialGrade and setDeliveryNoteLayout can change a value after
 * construction. Most yes/no settings are Boolean wrappers whose names end in Obj and which start
 * null; a few are typed as Object. Callers must allow for null and, for the Object-typed fields,
 * cast.
 */
package obvatia.bl.customer;

import obvatia.bl.plant.FormLayout;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.States;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.ServiceTeam;

/**
 * Private fields can only be written by this class's own code. The values a reader sees therefore
 * come from the field initialisers, the two setters, or mechanisms outside ordinary calls, such as
 * reflection.
 */
public class CustomerWebSrv extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AcquisitionCode acquisitionCode;
	/**
	 * Starts as an empty raw ArrayList. It and allPrepChargePrices are the only list fields that
	 * are not null as built, so they can be iterated without a null check.
	 */
	private ArrayList allCustomerLabelLayoutPrices = new ArrayList();
	/**
	 * Left null as built, like allDeliverySchemes, garmentDeliveryDays and linenDeliveryDays, so
	 * readers must check for null before iterating.
	 */
	private ArrayList allCustomersPerCluster;
	private ArrayList allDeliverySchemes;
	/**
	 * Typed as Object, so no collection or element type is enforced and a reader must cast to
	 * whatever was stored. The same holds for allRestockingFeePrices and allStockChargePrices.
	 */
	private Object allInsurancePrices;
	private ArrayList allPrepChargePrices = new ArrayList();
	private Object allRestockingFeePrices;
	private Object allStockChargePrices;
	/**
	 * Coded settings held as int start at 0. No allowed range or set of values is checked anywhere
	 * in this class.
	 */
	private int allocationMethod;
	/**
	 * Boolean wrappers like this one have three states: null when never filled, then TRUE or
	 * FALSE. Unboxing a null wrapper into a boolean throws NullPointerException.
	 */
	private Boolean allowAutomaticSalesObj;
	private int associationType;
	private Boolean attachInvoiceCopiesObj;
	private boolean bulkDelivery;
	/**
	 * No code here derives this wrapper from bulkDelivery or the reverse. isBulkDelivery returns
	 * the primitive, which starts false, while getBulkDeliveryObj returns this wrapper, which
	 * starts null.
	 */
	private Boolean bulkDeliveryObj;
	private Boolean cogAllowedOnlyPLPCObj;
	private Chain chain;
	private Boolean chargeLossChargeObj;
	private Boolean chargePreChargeObj;
	private int chargeRepairCog;
	private int chargeRepairs;
	private Boolean chargeResidualValueObj;
	private Boolean chargeRestockingFeeObj;
	private Boolean chargeStockChargeObj;
	private Boolean chargeWashFirstIssueObj;
	private CityCounty cityTaxAuthority;
	private String cocNumber;
	private Boolean codeGarmentsUniquelyObj;
	private LabelLayout codeLabelLayout;
	private Customer commonCustomer;
	private CommunicationMethod communicationMethod;
	private Boolean completnessCheckContainerObj;
	private FormLayout consignmentNoteLayout;
	private int consignmentNoteLevel;
	private Boolean consolidatedInvoiceObj;
	private Boolean consolidatedReportInvoiceObj;
	private Boolean correctOverDeliveriesObj;
	private Boolean correctShortagesObj;
	private Country country;
	private CityCounty countyTaxAuthority;
	private Currency currency;
	private CustomerBillingInfo customerBillingInfo;
	private CustomerEDIInfo customerEDIInfo;
	private CustomerInternetOptions customerInternetOptions;
	private CustomerLockerManagement customerLockerManagement;
	private CustomerRanking customerRanking;
	private int customerRelated;
	private int customerType;
	private Date dateActive;
	/**
	 * Both day counts are shorts that start at 0.
	 */
	private short daysNoPrepCharge;
	private short daysSpecialGrade;
	private Debtor debtor;
	private BusinessUnit defaultBU;
	private FormLayout deliveryNoteLayout;
	private Boolean deliveryNoteWithPricesObj;
	private int delnoteForBulkputupItems;
	private Boolean depositStockAllowedObj;
	private Boolean directInvCleanWeightsObj;
	private Boolean directInvDeliveriesObj;
	/**
	 * Amounts are plain doubles starting at 0.0, so a real amount of 0.0 cannot be told apart from
	 * one that was never filled.
	 */
	private double directInvMinimumAmount;
	private Boolean directInvSoilWeightsObj;
	private String eMail;
	private int ediMethod;
	private int emblemSpecification;
	private String extraname1;
	private String extraname2;
	private String faxNo;
	private QualityGrade firstDaysGrade;
	private QualityGrade firstIssueGrade;
	private Boolean flatRatedTypeChargeObj;
	private ArrayList garmentDeliveryDays;
	private int garmentInsurance;
	private int garmentRentSpecification;
	/**
	 * A long starting at 0, so an unset value reads as 0 rather than null; the same holds for
	 * number.
	 */
	private long ilnNumber;
	private Boolean importOccupancyHHTObj;
	private Boolean inheritMAPriceListObj;
	private Boolean inscanBasedForecastObj;
	private int insurancePriceType;
	private boolean internetOrdering;
	/**
	 * isInternetOrdering reads the boolean field above, while this untyped Object is read by
	 * getInternetOrderingObj. The class never converts between the two, and the Object starts
	 * null.
	 */
	private Object internetOrderingObj;
	private Address invoiceAddress;
	private int invoiceCopies;
	private String invoiceCouplingCode;
	private InvoiceFrequency invoiceFrequency;
	private FormLayout invoiceLayout;
	private Language language;
	private String legacyCustomerNumber;
	private String legalName;
	private ArrayList linenDeliveryDays;
	private Boolean lockerManagementObj;
	private Address mailAddress;
	private MarketSegment marketSegment;
	private String markingGarment;
	private MasterAccount masterAccount;
	private int minInvoiceAmountToBeReached;
	private double minimumInvoiceAmount;
	private String name;
	private LabelLayout nameLabelLayout;
	private NationalAccount nationalAccount;
	private long number;
	private StockRoom orderingStockRoom;
	private int outScanSort;
	private int ownedContainer;
	private Boolean passerByCustomerObj;
	private int paymentType;
	private String phoneNo;
	private String pnNumber;
	private String priceConcernCode;
	private QualityGrade qualityGrade;
	private String remark;
	private int rentPeriod;
	private Boolean restrictOnMAProductsObj;
	private int returnGarments;
	private int returnLinen;
	private SalesArea salesArea;
	private int scansOnDeliveryNote;
	private String searchName;
	private Boolean seasonAutoflagAllowedObj;
	private int sendInvoiceTo;
	private Employee serviceEmployee;
	private ServiceTeam serviceTeam;
	private String sicCode;
	private Boolean signatureRequiredObj;
	private Boolean soilCountObj;
	private int splitInvoices;
	private Boolean splitInvoicesPerActivityObj;
	private int standardQtyDefinition;
	private int standardsBasedOn;
	private Boolean statementPerCustomerObj;
	private States states;
	private Boolean suppressPrintDelNoteBatchObj;
	private Boolean suppressPrintDelNoteObj;
	private Boolean swingSuitDeliveryObj;
	private String taxExemptCode;
	private Boolean taxableObj;
	private boolean useCoverPage;
	/**
	 * Paired with useCoverPage in the same loose way as internetOrdering: the boolean starts
	 * false, this Object starts null, and neither follows the other.
	 */
	private Object useCoverPageObj;
	private Boolean useLockerObligatedObj;
	private int useMasterAccount;
	private Boolean usesBundlesObj;
	private Boolean usesGarmentDispenserObj;
	private String vatNumber;
	private Address visitAddress;
	private Boolean weeklyMinInvAmountObj;

	/**
	 * Leaves every field at its initial value: the two lists empty, all other references and
	 * wrappers null, numbers 0 and primitive booleans false.
	 */
	public CustomerWebSrv() {
	}

	public AcquisitionCode getAcquisitionCode() {
		return acquisitionCode;
	}

	/**
	 * Returns the live list, not a copy, so elements a caller adds or removes show up in this
	 * object. The raw type accepts elements of any type.
	 */
	public ArrayList getAllCustomerLabelLayoutPrices() {
		return allCustomerLabelLayoutPrices;
	}

	public ArrayList getAllCustomersPerCluster() {
		return allCustomersPerCluster;
	}

	public ArrayList getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public Object getAllInsurancePrices() {
		return allInsurancePrices;
	}

	/**
	 * Shares its list with the caller in the same way as getAllCustomerLabelLayoutPrices.
	 */
	public ArrayList getAllPrepChargePrices() {
		return allPrepChargePrices;
	}

	public Object getAllRestockingFeePrices() {
		return allRestockingFeePrices;
	}

	public Object getAllStockChargePrices() {
		return allStockChargePrices;
	}

	public int getAllocationMethod() {
		return allocationMethod;
	}

	public Boolean getAllowAutomaticSalesObj() {
		return allowAutomaticSalesObj;
	}

	public int getAssociationType() {
		return associationType;
	}

	public Boolean getAttachInvoiceCopiesObj() {
		return attachInvoiceCopiesObj;
	}

	public boolean isBulkDelivery() {
		return bulkDelivery;
	}

	public Boolean getBulkDeliveryObj() {
		return bulkDeliveryObj;
	}

	public Boolean getCOGAllowedOnlyPLPCObj() {
		return cogAllowedOnlyPLPCObj;
	}

	public Chain getChain() {
		return chain;
	}

	public Boolean getChargeLossChargeObj() {
		return chargeLossChargeObj;
	}

	public Boolean getChargePreChargeObj() {
		return chargePreChargeObj;
	}

	public int getChargeRepairCog() {
		return chargeRepairCog;
	}

	public int getChargeRepairs() {
		return chargeRepairs;
	}

	public Boolean getChargeResidualValueObj() {
		return chargeResidualValueObj;
	}

	public Boolean getChargeRestockingFeeObj() {
		return chargeRestockingFeeObj;
	}

	public Boolean getChargeStockChargeObj() {
		return chargeStockChargeObj;
	}

	public Boolean getChargeWashFirstIssueObj() {
		return chargeWashFirstIssueObj;
	}

	public CityCounty getCityTaxAuthority() {
		return cityTaxAuthority;
	}

	public String getCocNumber() {
		return cocNumber;
	}

	public Boolean getCodeGarmentsUniquelyObj() {
		return codeGarmentsUniquelyObj;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public Customer getCommonCustomer() {
		return commonCustomer;
	}

	public CommunicationMethod getCommunicationMethod() {
		return communicationMethod;
	}

	public Boolean getCompletnessCheckContainerObj() {
		return completnessCheckContainerObj;
	}

	public FormLayout getConsignmentNoteLayout() {
		return consignmentNoteLayout;
	}

	public int getConsignmentNoteLevel() {
		return consignmentNoteLevel;
	}

	public Boolean getConsolidatedInvoiceObj() {
		return consolidatedInvoiceObj;
	}

	public Boolean getConsolidatedReportInvoiceObj() {
		return consolidatedReportInvoiceObj;
	}

	public Boolean getCorrectOverDeliveriesObj() {
		return correctOverDeliveriesObj;
	}

	public Boolean getCorrectShortagesObj() {
		return correctShortagesObj;
	}

	public Country getCountry() {
		return country;
	}

	public CityCounty getCountyTaxAuthority() {
		return countyTaxAuthority;
	}

	public Currency getCurrency() {
		return currency;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public CustomerEDIInfo getCustomerEDIInfo() {
		return customerEDIInfo;
	}

	public CustomerInternetOptions getCustomerInternetOptions() {
		return customerInternetOptions;
	}

	public CustomerLockerManagement getCustomerLockerManagement() {
		return customerLockerManagement;
	}

	public CustomerRanking getCustomerRanking() {
		return customerRanking;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public int getCustomerType() {
		return customerType;
	}

	/**
	 * Returns the stored mutable java.util.Date itself, so a caller that changes it also changes
	 * this object.
	 */
	public Date getDateActive() {
		return dateActive;
	}

	public short getDaysNoPrepCharge() {
		return daysNoPrepCharge;
	}

	public short getDaysSpecialGrade() {
		return daysSpecialGrade;
	}

	/**
	 * Takes a short, so an int argument needs an explicit cast, and a cast from an int above 32767
	 * wraps. For example, (short) 40000 stores -25536.
	 */
	public void setDaysSpecialGrade(short daysSpecialGrade) {
		this.daysSpecialGrade = daysSpecialGrade;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public BusinessUnit getDefaultBU() {
		return defaultBU;
	}

	public FormLayout getDeliveryNoteLayout() {
		return deliveryNoteLayout;
	}

	public Boolean getDeliveryNoteWithPricesObj() {
		return deliveryNoteWithPricesObj;
	}

	public int getDelnoteForBulkputupItems() {
		return delnoteForBulkputupItems;
	}

	public Boolean getDepositStockAllowedObj() {
		return depositStockAllowedObj;
	}

	public Boolean getDirectInvCleanWeightsObj() {
		return directInvCleanWeightsObj;
	}

	public Boolean getDirectInvDeliveriesObj() {
		return directInvDeliveriesObj;
	}

	public double getDirectInvMinimumAmount() {
		return directInvMinimumAmount;
	}

	public Boolean getDirectInvSoilWeightsObj() {
		return directInvSoilWeightsObj;
	}

	/**
	 * The field is named eMail and the getter getEMail. The value is a plain String with no format
	 * check.
	 */
	public String getEMail() {
		return eMail;
	}

	public int getEdiMethod() {
		return ediMethod;
	}

	public int getEmblemSpecification() {
		return emblemSpecification;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public QualityGrade getFirstDaysGrade() {
		return firstDaysGrade;
	}

	public QualityGrade getFirstIssueGrade() {
		return firstIssueGrade;
	}

	public Boolean getFlatRatedTypeChargeObj() {
		return flatRatedTypeChargeObj;
	}

	/**
	 * Returns the stored list reference, which is null as built. Once filled, changes made through
	 * this reference affect this object.
	 */
	public ArrayList getGarmentDeliveryDays() {
		return garmentDeliveryDays;
	}

	public int getGarmentInsurance() {
		return garmentInsurance;
	}

	public int getGarmentRentSpecification() {
		return garmentRentSpecification;
	}

	public long getIlnNumber() {
		return ilnNumber;
	}

	public Boolean getImportOccupancyHHTObj() {
		return importOccupancyHHTObj;
	}

	public Boolean getInheritMAPriceListObj() {
		return inheritMAPriceListObj;
	}

	public Boolean getInscanBasedForecastObj() {
		return inscanBasedForecastObj;
	}

	public int getInsurancePriceType() {
		return insurancePriceType;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public Object getInternetOrderingObj() {
		return internetOrderingObj;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public int getInvoiceCopies() {
		return invoiceCopies;
	}

	public String getInvoiceCouplingCode() {
		return invoiceCouplingCode;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public FormLayout getInvoiceLayout() {
		return invoiceLayout;
	}

	public Language getLanguage() {
		return language;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public String getLegalName() {
		return legalName;
	}

	/**
	 * Behaves like getGarmentDeliveryDays: the list is null as built, and a filled list is shared
	 * with the caller.
	 */
	public ArrayList getLinenDeliveryDays() {
		return linenDeliveryDays;
	}

	public Boolean getLockerManagementObj() {
		return lockerManagementObj;
	}

	public Address getMailAddress() {
		return mailAddress;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public String getMarkingGarment() {
		return markingGarment;
	}

	public MasterAccount getMasterAccount() {
		return masterAccount;
	}

	public int getMinInvoiceAmountToBeReached() {
		return minInvoiceAmountToBeReached;
	}

	public double getMinimumInvoiceAmount() {
		return minimumInvoiceAmount;
	}

	public String getName() {
		return name;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public NationalAccount getNationalAccount() {
		return nationalAccount;
	}

	public long getNumber() {
		return number;
	}

	public StockRoom getOrderingStockRoom() {
		return orderingStockRoom;
	}

	public int getOutScanSort() {
		return outScanSort;
	}

	public int getOwnedContainer() {
		return ownedContainer;
	}

	public Boolean getPasserByCustomerObj() {
		return passerByCustomerObj;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getPnNumber() {
		return pnNumber;
	}

	public String getPriceConcernCode() {
		return priceConcernCode;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public String getRemark() {
		return remark;
	}

	public int getRentPeriod() {
		return rentPeriod;
	}

	public Boolean getRestrictOnMAProductsObj() {
		return restrictOnMAProductsObj;
	}

	public int getReturnGarments() {
		return returnGarments;
	}

	public int getReturnLinen() {
		return returnLinen;
	}

	public SalesArea getSalesArea() {
		return salesArea;
	}

	public int getScansOnDeliveryNote() {
		return scansOnDeliveryNote;
	}

	public String getSearchName() {
		return searchName;
	}

	public Boolean getSeasonAutoflagAllowedObj() {
		return seasonAutoflagAllowedObj;
	}

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public Employee getServiceEmployee() {
		return serviceEmployee;
	}

	public ServiceTeam getServiceTeam() {
		return serviceTeam;
	}

	public String getSicCode() {
		return sicCode;
	}

	public Boolean getSignatureRequiredObj() {
		return signatureRequiredObj;
	}

	public Boolean getSoilCountObj() {
		return soilCountObj;
	}

	public int getSplitInvoices() {
		return splitInvoices;
	}

	public Boolean getSplitInvoicesPerActivityObj() {
		return splitInvoicesPerActivityObj;
	}

	public int getStandardQtyDefinition() {
		return standardQtyDefinition;
	}

	public int getStandardsBasedOn() {
		return standardsBasedOn;
	}

	public Boolean getStatementPerCustomerObj() {
		return statementPerCustomerObj;
	}

	public States getStates() {
		return states;
	}

	public Boolean getSuppressPrintDelNoteBatchObj() {
		return suppressPrintDelNoteBatchObj;
	}

	public Boolean getSuppressPrintDelNoteObj() {
		return suppressPrintDelNoteObj;
	}

	public Boolean getSwingSuitDeliveryObj() {
		return swingSuitDeliveryObj;
	}

	public String getTaxExemptCode() {
		return taxExemptCode;
	}

	public Boolean getTaxableObj() {
		return taxableObj;
	}

	public boolean isUseCoverPage() {
		return useCoverPage;
	}

	/**
	 * Returns the untyped companion of isUseCoverPage, so callers must cast it and handle null.
	 */
	public Object getUseCoverPageObj() {
		return useCoverPageObj;
	}

	public Boolean getUseLockerObligatedObj() {
		return useLockerObligatedObj;
	}

	public int getUseMasterAccount() {
		return useMasterAccount;
	}

	public Boolean getUsesBundlesObj() {
		return usesBundlesObj;
	}

	public Boolean getUsesGarmentDispenserObj() {
		return usesGarmentDispenserObj;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public Address getVisitAddress() {
		return visitAddress;
	}

	public Boolean getWeeklyMinInvAmountObj() {
		return weeklyMinInvAmountObj;
	}

	/**
	 * One of only two setters in the class. It replaces the reference without copying, so the
	 * FormLayout stays shared with the caller.
	 */
	public void setDeliveryNoteLayout(FormLayout deliveryNoteLayout) {
		this.deliveryNoteLayout = deliveryNoteLayout;
	}
}
