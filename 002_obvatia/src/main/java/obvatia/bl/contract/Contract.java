/*
 * A contract: its customer, address and contact, its signing, start, end, termination and
 * renegotiation dates and its price increase dates, price indexes and flags on what may be sold
 * outside it, sales staff with commission flags and percentages, purchase order data, gain and
 * lost reasons, and lists of customers, price lists, amendments, purchase orders, secondary
 * contracts and flex fields. Nearly every field is a plain value with a getter and a setter. The
 * date setters copy into java.sql.Date, and isActive derives activity from the status code. As an
 * IPOChild it carries a database flag, and it can refer to a primary contract by ID.
 */
package obvatia.bl.contract;

import obvatia.bl.customer.GeneralPriceList;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.IFlexFieldsAwarePO;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PriceIndex;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.TransactionType;

public class Contract extends PersistentObject implements IFlexFieldsAwarePO, IPOActive, IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw list; like the other raw lists here it fixes no element type, so readers cast elements.
	 */
	private ArrayList plantsPerRSContractList;

	/**
	 * accountManager, salesEmployee, salesEmployee2 and salesLeadEmployee are four Employee
	 * references, and the class ties none of them to another.
	 */
	private Employee accountManager;
	private Address address;
	/**
	 * agreedPriceIndex and notAgreedPriceIndex are two independent PriceIndex references.
	 */
	private PriceIndex agreedPriceIndex;
	/**
	 * Flex field values for IFlexFieldsAwarePO; null until setAllDialogFlexFields is called.
	 */
	private ArrayList<DialogFlexFields> allDialogFlexFields;
	private boolean allowNonContractEmbTemp;
	private boolean allowNonContractProducts;
	private boolean allowNonContractWearerFunc;
	private boolean allowNotAgreedPriceLists;
	/**
	 * The short fields autExtensionPeriod, duration, estimatedweeklysales, termOfNotice,
	 * updateEvery and warnPriceIncreaseDays hold values up to 32767, and this class gives no unit
	 * or range check for them.
	 */
	private short autExtensionPeriod;
	private boolean branded;
	/**
	 * category, garmentsContract and purchaseOrderType are ints with no meaning defined here; they
	 * default to 0.
	 */
	private int category;
	private String code;
	/**
	 * The two commission flags are stored apart from the sales percentages, and nothing here links
	 * them.
	 */
	private boolean commisionPayableAccMgr;
	private boolean commisionPayableSales;
	private CompliancyTemplate compliancyTemplate;
	private ContactPerson contactPerson;
	/**
	 * A free-text name kept beside the contactPerson object; setting one leaves the other
	 * unchanged.
	 */
	private String contactPersonName;
	/**
	 * A flag only; this class does not itself apply the contract to a master account.
	 */
	private boolean contractAlsoForMasterAccount;
	private ArrayList contractAmendments;
	private ArrayList contractCustomer;
	private String contractDocument;
	/**
	 * Document name and URL are separate strings; neither is checked against or derived from the
	 * other.
	 */
	private String contractDocumentURL;
	private ArrayList contractGeneralPricelist;
	/**
	 * Together with allDialogFlexFields, one of the list fields with a fixed element type; it is
	 * null until set.
	 */
	private ArrayList<ContractPurchaseOrder> contractPurchaseOrderList;
	private ContractType contractType;
	private Country country;
	/**
	 * Currency and country are set independently; the class does not derive one from the other or
	 * from the customer.
	 */
	private Currency currency;
	private Customer customer;
	/**
	 * A single ContractCustomer kept beside the contractCustomer list; the class does not keep it
	 * in step with that list.
	 */
	private ContractCustomer customerContractCache;
	private String cvrNumber;
	/**
	 * Starts as a blank space; the meaning of each flag value lies outside this class.
	 */
	private char dbFlag = ' ';
	private String description;
	private short duration;
	private String email;
	/**
	 * Fields typed Date here are java.sql.Date, from the import. The setters take java.util.Date
	 * in full and copy its milliseconds, so any java.util.Date is accepted and stored as a new
	 * java.sql.Date.
	 */
	private Date endDate;
	private short estimatedweeklysales;
	/**
	 * Gain and lost competitor and reason are four separate references; none clears another, so a
	 * contract can hold both a gain reason and a lost reason.
	 */
	private Competitor gainCompetitor;
	private GainLostReason gainReason;
	private int garmentsContract;
	private Competitor lostCompetitor;
	private GainLostReason lostReason;
	/**
	 * A MasterAgreement reference kept apart from the contractAlsoForMasterAccount flag.
	 */
	private MasterAgreement masterAgreement;
	private boolean nameLabelLayoutPresent;
	/**
	 * Price increase dates are only stored here; no next date is computed from the previous date
	 * or from updateEvery.
	 */
	private Date nextSchedulePriceIncrease;
	private PriceIndex notAgreedPriceIndex;
	private String owner;
	private String phoneNumber;
	private Date previousPriceIncrease;
	/**
	 * ID of a primary contract, 0 by default; the (long, boolean) constructor and
	 * setPrimaryContractID both write it.
	 */
	private long primaryContractID;
	private String purchaseOrder;
	/**
	 * Purchase order number, type, value and expiration date are four separate fields with no
	 * cross-check.
	 */
	private Date purchaseOrderExpirationDate;
	private int purchaseOrderType;
	/**
	 * An int, unlike the String purchaseOrder, and stored without checks.
	 */
	private int purchaseOrderValue;
	private boolean quantityManagement;
	private String remark;
	private Date renegotiationDate;
	private Employee salesEmployee;
	/**
	 * The two sales percentages are independent doubles, and nothing checks that they add up, so
	 * 60 and 60 are both kept.
	 */
	private double salesEmployee1Percentage;
	private Employee salesEmployee2;
	private double salesEmployee2Percentage;
	private Employee salesLeadEmployee;
	private boolean secondary;
	/**
	 * Raw list of secondary contracts, null until setSecondaryContractsList is called; the setter
	 * keeps the caller's list.
	 */
	private ArrayList secondaryContractsList;
	private Date signDate;
	private Date startDate;
	private Date startDatePriceIncrease;
	/**
	 * Named staticValue because static is a Java keyword; isStatic and setStatic read and write
	 * it.
	 */
	private boolean staticValue;
	/**
	 * Drives isActive, where a null status counts as active.
	 */
	private Status status;
	private String systemUserName;
	private short termOfNotice;
	private Date terminationDate;
	private TransactionType transactionType;
	private short updateEvery;
	/**
	 * useProdSizeSurchargePricing, quantityManagement, branded and nameLabelLayoutPresent are
	 * plain flags defaulting to false, and no method in this class reads them.
	 */
	private boolean useProdSizeSurchargePricing;
	private UserGroup userGroup;
	/**
	 * warnPriceIncrease and warnPriceIncreaseDays are set separately, and the class applies
	 * neither.
	 */
	private boolean warnPriceIncrease;
	private short warnPriceIncreaseDays;

	/**
	 * Leaves every field at its default: null lists and references, false flags, zero numbers and
	 * a blank database flag.
	 */
	public Contract() {
	}

	/**
	 * Passes the ID to PersistentObject; all other fields keep their defaults.
	 */
	public Contract(long id) {
		super(id);
	}

	/**
	 * The boolean is never read and only tells this constructor apart from Contract(long). The
	 * value goes into primaryContractID, while the persistent ID is left to PersistentObject's
	 * no-argument constructor.
	 */
	public Contract(long primaryContractID, boolean flag) {
		this.primaryContractID = primaryContractID;
	}

	public Employee getAccountManager() {
		return accountManager;
	}

	public void setAccountManager(Employee accountManager) {
		this.accountManager = accountManager;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public PriceIndex getAgreedPriceIndex() {
		return agreedPriceIndex;
	}

	public void setAgreedPriceIndex(PriceIndex agreedPriceIndex) {
		this.agreedPriceIndex = agreedPriceIndex;
	}

	public ArrayList<DialogFlexFields> getAllDialogFlexFields() {
		return allDialogFlexFields;
	}

	public boolean isAllowNonContractEmbTemp() {
		return allowNonContractEmbTemp;
	}

	public void setAllowNonContractEmbTemp(boolean allowNonContractEmbTemp) {
		this.allowNonContractEmbTemp = allowNonContractEmbTemp;
	}

	public boolean isAllowNonContractProducts() {
		return allowNonContractProducts;
	}

	public void setAllowNonContractProducts(boolean allowNonContractProducts) {
		this.allowNonContractProducts = allowNonContractProducts;
	}

	public boolean isAllowNonContractWearerFunc() {
		return allowNonContractWearerFunc;
	}

	public void setAllowNonContractWearerFunc(boolean allowNonContractWearerFunc) {
		this.allowNonContractWearerFunc = allowNonContractWearerFunc;
	}

	public boolean isAllowNotAgreedPriceLists() {
		return allowNotAgreedPriceLists;
	}

	public void setAllowNotAgreedPriceLists(boolean allowNotAgreedPriceLists) {
		this.allowNotAgreedPriceLists = allowNotAgreedPriceLists;
	}

	public short getAutExtensionPeriod() {
		return autExtensionPeriod;
	}

	public void setAutExtensionPeriod(short autExtensionPeriod) {
		this.autExtensionPeriod = autExtensionPeriod;
	}

	public boolean isBranded() {
		return branded;
	}

	public void setBranded(boolean branded) {
		this.branded = branded;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isCommisionPayableAccMgr() {
		return commisionPayableAccMgr;
	}

	public void setCommisionPayableAccMgr(boolean commisionPayableAccMgr) {
		this.commisionPayableAccMgr = commisionPayableAccMgr;
	}

	public boolean isCommisionPayableSales() {
		return commisionPayableSales;
	}

	public void setCommisionPayableSales(boolean commisionPayableSales) {
		this.commisionPayableSales = commisionPayableSales;
	}

	public CompliancyTemplate getCompliancyTemplate() {
		return compliancyTemplate;
	}

	public void setCompliancyTemplate(CompliancyTemplate compliancyTemplate) {
		this.compliancyTemplate = compliancyTemplate;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public boolean isContractAlsoForMasterAccount() {
		return contractAlsoForMasterAccount;
	}

	public void setContractAlsoForMasterAccount(boolean contractAlsoForMasterAccount) {
		this.contractAlsoForMasterAccount = contractAlsoForMasterAccount;
	}

	public ArrayList getContractAmendments() {
		return contractAmendments;
	}

	public ArrayList getContractCustomer() {
		return contractCustomer;
	}

	public void setContractCustomer(ArrayList contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	public String getContractDocument() {
		return contractDocument;
	}

	public void setContractDocument(String contractDocument) {
		this.contractDocument = contractDocument;
	}

	public String getContractDocumentURL() {
		return contractDocumentURL;
	}

	public void setContractDocumentURL(String contractDocumentURL) {
		this.contractDocumentURL = contractDocumentURL;
	}

	/**
	 * Returns the stored list itself under the GeneralPriceList element type.
	 */
	public ArrayList<GeneralPriceList> getContractGeneralPricelist() {
		return contractGeneralPricelist;
	}

	public void setContractGeneralPricelist(ArrayList contractGeneralPricelist) {
		this.contractGeneralPricelist = contractGeneralPricelist;
	}

	/**
	 * Returns the list itself, so additions by a caller change the contract's list.
	 */
	public ArrayList<ContractPurchaseOrder> getContractPurchaseOrderList() {
		return contractPurchaseOrderList;
	}

	public void setContractPurchaseOrderList(ArrayList<ContractPurchaseOrder> contractPurchaseOrderList) {
		this.contractPurchaseOrderList = contractPurchaseOrderList;
	}

	public ContractType getContractType() {
		return contractType;
	}

	public void setContractType(ContractType contractType) {
		this.contractType = contractType;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ContractCustomer getCustomerContractCache() {
		return customerContractCache;
	}

	public void setCustomerContractCache(ContractCustomer customerContractCache) {
		this.customerContractCache = customerContractCache;
	}

	public String getCvrNumber() {
		return cvrNumber;
	}

	public void setCvrNumber(String cvrNumber) {
		this.cvrNumber = cvrNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public short getDuration() {
		return duration;
	}

	public void setDuration(short duration) {
		this.duration = duration;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Returns the stored java.sql.Date itself; a caller that changes it changes the contract's
	 * value.
	 */
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		// Example: passing a java.util.Date stores a new java.sql.Date with the same milliseconds,
		// and passing null clears the end date. The other date setters in this class follow the
		// same pattern.
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public short getEstimatedweeklysales() {
		return estimatedweeklysales;
	}

	public void setEstimatedweeklysales(short estimatedweeklysales) {
		this.estimatedweeklysales = estimatedweeklysales;
	}

	public Competitor getGainCompetitor() {
		return gainCompetitor;
	}

	public void setGainCompetitor(Competitor gainCompetitor) {
		this.gainCompetitor = gainCompetitor;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public int getGarmentsContract() {
		return garmentsContract;
	}

	public void setGarmentsContract(int garmentsContract) {
		this.garmentsContract = garmentsContract;
	}

	public Competitor getLostCompetitor() {
		return lostCompetitor;
	}

	public void setLostCompetitor(Competitor lostCompetitor) {
		this.lostCompetitor = lostCompetitor;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public MasterAgreement getMasterAgreement() {
		return masterAgreement;
	}

	public void setMasterAgreement(MasterAgreement masterAgreement) {
		this.masterAgreement = masterAgreement;
	}

	public boolean isNameLabelLayoutPresent() {
		return nameLabelLayoutPresent;
	}

	public void setNameLabelLayoutPresent(boolean nameLabelLayoutPresent) {
		this.nameLabelLayoutPresent = nameLabelLayoutPresent;
	}

	public Date getNextSchedulePriceIncrease() {
		return nextSchedulePriceIncrease;
	}

	public void setNextSchedulePriceIncrease(java.util.Date nextSchedulePriceIncrease) {
		this.nextSchedulePriceIncrease = nextSchedulePriceIncrease == null ? null : new Date(nextSchedulePriceIncrease.getTime());
	}

	public PriceIndex getNotAgreedPriceIndex() {
		return notAgreedPriceIndex;
	}

	public void setNotAgreedPriceIndex(PriceIndex notAgreedPriceIndex) {
		this.notAgreedPriceIndex = notAgreedPriceIndex;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Date getPreviousPriceIncrease() {
		return previousPriceIncrease;
	}

	public void setPreviousPriceIncrease(java.util.Date previousPriceIncrease) {
		this.previousPriceIncrease = previousPriceIncrease == null ? null : new Date(previousPriceIncrease.getTime());
	}

	/**
	 * Returns 0 when neither setPrimaryContractID nor the (long, boolean) constructor has written
	 * it.
	 */
	public long getPrimaryContractID() {
		return primaryContractID;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public Date getPurchaseOrderExpirationDate() {
		return purchaseOrderExpirationDate;
	}

	public void setPurchaseOrderExpirationDate(java.util.Date purchaseOrderExpirationDate) {
		this.purchaseOrderExpirationDate = purchaseOrderExpirationDate == null ? null : new Date(purchaseOrderExpirationDate.getTime());
	}

	public int getPurchaseOrderType() {
		return purchaseOrderType;
	}

	public void setPurchaseOrderType(int purchaseOrderType) {
		this.purchaseOrderType = purchaseOrderType;
	}

	public int getPurchaseOrderValue() {
		return purchaseOrderValue;
	}

	public void setPurchaseOrderValue(int purchaseOrderValue) {
		this.purchaseOrderValue = purchaseOrderValue;
	}

	public boolean isQuantityManagement() {
		return quantityManagement;
	}

	public void setQuantityManagement(boolean quantityManagement) {
		this.quantityManagement = quantityManagement;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getRenegotiationDate() {
		return renegotiationDate;
	}

	public void setRenegotiationDate(java.util.Date renegotiationDate) {
		this.renegotiationDate = renegotiationDate == null ? null : new Date(renegotiationDate.getTime());
	}

	public Employee getSalesEmployee() {
		return salesEmployee;
	}

	public void setSalesEmployee(Employee salesEmployee) {
		this.salesEmployee = salesEmployee;
	}

	public double getSalesEmployee1Percentage() {
		return salesEmployee1Percentage;
	}

	public void setSalesEmployee1Percentage(double salesEmployee1Percentage) {
		this.salesEmployee1Percentage = salesEmployee1Percentage;
	}

	public Employee getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Employee salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public double getSalesEmployee2Percentage() {
		return salesEmployee2Percentage;
	}

	public void setSalesEmployee2Percentage(double salesEmployee2Percentage) {
		this.salesEmployee2Percentage = salesEmployee2Percentage;
	}

	public Employee getSalesLeadEmployee() {
		return salesLeadEmployee;
	}

	public void setSalesLeadEmployee(Employee salesLeadEmployee) {
		this.salesLeadEmployee = salesLeadEmployee;
	}

	public boolean isSecondary() {
		return secondary;
	}

	/**
	 * Returns the stored raw list itself, or null if none was set.
	 */
	public ArrayList getSecondaryContractsList() {
		return secondaryContractsList;
	}

	public Date getSignDate() {
		return signDate;
	}

	public void setSignDate(java.util.Date signDate) {
		this.signDate = signDate == null ? null : new Date(signDate.getTime());
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate == null ? null : new Date(startDate.getTime());
	}

	public Date getStartDatePriceIncrease() {
		return startDatePriceIncrease;
	}

	public void setStartDatePriceIncrease(java.util.Date startDatePriceIncrease) {
		this.startDatePriceIncrease = startDatePriceIncrease == null ? null : new Date(startDatePriceIncrease.getTime());
	}

	public boolean isStatic() {
		return staticValue;
	}

	public void setStatic(boolean staticValue) {
		this.staticValue = staticValue;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getSystemUserName() {
		return systemUserName;
	}

	public void setSystemUserName(String systemUserName) {
		this.systemUserName = systemUserName;
	}

	public short getTermOfNotice() {
		return termOfNotice;
	}

	public void setTermOfNotice(short termOfNotice) {
		this.termOfNotice = termOfNotice;
	}

	public Date getTerminationDate() {
		return terminationDate;
	}

	public void setTerminationDate(java.util.Date terminationDate) {
		this.terminationDate = terminationDate == null ? null : new Date(terminationDate.getTime());
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public short getUpdateEvery() {
		return updateEvery;
	}

	public void setUpdateEvery(short updateEvery) {
		this.updateEvery = updateEvery;
	}

	public boolean isUseProdSizeSurchargePricing() {
		return useProdSizeSurchargePricing;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public boolean isWarnPriceIncrease() {
		return warnPriceIncrease;
	}

	public void setWarnPriceIncrease(boolean warnPriceIncrease) {
		this.warnPriceIncrease = warnPriceIncrease;
	}

	public short getWarnPriceIncreaseDays() {
		return warnPriceIncreaseDays;
	}

	public void setWarnPriceIncreaseDays(short warnPriceIncreaseDays) {
		this.warnPriceIncreaseDays = warnPriceIncreaseDays;
	}

	public void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields) {
		this.allDialogFlexFields = allDialogFlexFields;
	}

	public void setSecondaryContractsList(ArrayList secondaryContractsList) {
		this.secondaryContractsList = secondaryContractsList;
	}

	public void setContractAmendments(ArrayList contractAmendments) {
		this.contractAmendments = contractAmendments;
	}

	public ArrayList getPlantsPerRSContractList() {
		return plantsPerRSContractList;
	}

	public void setPlantsPerRSContractList(ArrayList plantsPerRSContractList) {
		this.plantsPerRSContractList = plantsPerRSContractList;
	}

	/**
	 * Can overwrite the value given to the (long, boolean) constructor.
	 */
	public void setPrimaryContractID(long primaryContractID) {
		this.primaryContractID = primaryContractID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	/** a contract is active until it is in status 40 or 50, as a master agreement's termination has it */
	public boolean isActive() {
		// Example: status code "30" gives true, and "40" or "50" gives false. A status with a null
		// code also gives true, because equals is called on the literals. Codes are compared
		// exactly, so "40 " with a trailing space counts as active.
		return status == null || !("40".equals(status.getCode()) || "50".equals(status.getCode()));
	}
}
