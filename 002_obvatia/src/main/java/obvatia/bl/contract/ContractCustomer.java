/*
 * Links a customer to a contract and carries that link's terms: codes and descriptions, the
 * employees and user group involved, purchase order data, counts of price lists, quantity-control
 * flags and a set of dates. Every date setter accepts any java.util.Date, stores a new
 * java.sql.Date holding the same milliseconds and clears the field on null. isActive alone reads
 * the clock; every other method only stores or returns a field.
 */
package obvatia.bl.contract;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.IPOActive;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Employee;

public class ContractCustomer extends PersistentObject implements IPOChild, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean putPricelistEndDate;

	private Employee accountManager;
	private short autExtensionPeriod;
	private String brandCode;
	private String brandDescription;
	private int category;
	private String code;
	private String contactPersonName;
	/**
	 * The Contract reference and contractID are set separately, and setContract does not update
	 * contractID, so a caller that changes one must set the other to keep them matching; customer
	 * and customerID work the same way.
	 */
	private Contract contract;
	private long contractID;
	/**
	 * Raw list, so element types are not checked; the getter and setter pass the same list object
	 * in and out, and it is null until set.
	 */
	private ArrayList contractPOCustomerList;
	private ContractType contractType;
	private boolean cplQtyControl;
	private Customer customer;
	private long customerID;
	/**
	 * Starts as a space character; nothing in this class branches on its value.
	 */
	private char dbFlag = ' ';
	private String description;
	/**
	 * duration, autExtensionPeriod and termOfNotice are shorts, holding whole numbers from -32768
	 * to 32767; a caller passing an int must cast, and casting 40000 wraps to -25536.
	 */
	private short duration;
	private Date endDate;
	private Date endDateCustomerContract;
	private Date expirationDate;
	private Date installDate;
	private String owner;
	private Date poStartDate;
	/**
	 * An int, so a fractional amount such as 1250.75 must be rounded or scaled by the caller
	 * before it can be stored.
	 */
	private int poValue;
	/**
	 * Held under this spelling; getPricelistsAssignedToCustomer and
	 * setPricelistsAssignedToCustomert both read and write this one field.
	 */
	private int pricelistsAssignedToCustomert;
	private int pricelistsInContract;
	private String purchaseOrder;
	private String purchaseOrderNumber;
	private String qmCode;
	private String qmDescription;
	private Employee salesEmployee;
	private Date signDate;
	private Date startDate;
	private Date startDateCustomerContract;
	private short termOfNotice;
	private Date terminationDate;
	private UserGroup userGroup;
	private boolean wearerQtyControl;

	public ContractCustomer() {
	}

	/**
	 * Fills only the customer reference; customerID is not taken from it and stays 0, and the
	 * contract, dates and flags keep their defaults until set.
	 */
	public ContractCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Passes the id to PersistentObject and leaves every field of this class at its default.
	 */
	public ContractCustomer(long id) {
		super(id);
	}

	public Employee getAccountManager() {
		return accountManager;
	}

	public void setAccountManager(Employee accountManager) {
		this.accountManager = accountManager;
	}

	public short getAutExtensionPeriod() {
		return autExtensionPeriod;
	}

	public void setAutExtensionPeriod(short autExtensionPeriod) {
		this.autExtensionPeriod = autExtensionPeriod;
	}

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getBrandDescription() {
		return brandDescription;
	}

	public void setBrandDescription(String brandDescription) {
		this.brandDescription = brandDescription;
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

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public ArrayList getContractPOCustomerList() {
		return contractPOCustomerList;
	}

	public ContractType getContractType() {
		return contractType;
	}

	public void setContractType(ContractType contractType) {
		this.contractType = contractType;
	}

	public boolean isCplQtyControl() {
		return cplQtyControl;
	}

	public void setCplQtyControl(boolean cplQtyControl) {
		this.cplQtyControl = cplQtyControl;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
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

	/**
	 * Returns the stored java.sql.Date itself rather than a copy, so calling setTime on the result
	 * changes this record; every date getter in the class behaves the same way.
	 */
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.util.Date endDate) {
		// Because the instant is copied, setting day 10 and then moving the caller's Date to day
		// 11 still leaves getEndDate on day 10.
		this.endDate = endDate == null ? null : new Date(endDate.getTime());
	}

	public Date getEndDateCustomerContract() {
		return endDateCustomerContract;
	}

	/** A link is active while its end date is after today, as the delegate's active links are. */
	public boolean isActive() {
		// A null end date gives false. The test is strictly after the current instant with
		// milliseconds kept, so an end date equal to now counts as inactive, and one set to
		// midnight at the start of today is already past, making the link inactive for the whole
		// of that day.
		return endDateCustomerContract != null && endDateCustomerContract.after(new java.util.Date());
	}

	public void setEndDateCustomerContract(java.util.Date endDateCustomerContract) {
		this.endDateCustomerContract = endDateCustomerContract == null ? null : new Date(endDateCustomerContract.getTime());
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(java.util.Date expirationDate) {
		this.expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
	}

	public Date getInstallDate() {
		return installDate;
	}

	public void setInstallDate(java.util.Date installDate) {
		this.installDate = installDate == null ? null : new Date(installDate.getTime());
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Date getPOStartDate() {
		return poStartDate;
	}

	public void setPOStartDate(java.util.Date poStartDate) {
		this.poStartDate = poStartDate == null ? null : new Date(poStartDate.getTime());
	}

	public int getPOValue() {
		return poValue;
	}

	public void setPOValue(int poValue) {
		this.poValue = poValue;
	}

	/** the number of price lists assigned to the customer */
	public int getPricelistsAssignedToCustomer() {
		return pricelistsAssignedToCustomert;
	}

	public void setPricelistsAssignedToCustomert(int pricelistsAssignedToCustomert) {
		this.pricelistsAssignedToCustomert = pricelistsAssignedToCustomert;
	}

	public int getPricelistsInContract() {
		return pricelistsInContract;
	}

	public void setPricelistsInContract(int pricelistsInContract) {
		this.pricelistsInContract = pricelistsInContract;
	}

	public String getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(String purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public String getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(String purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public String getQmCode() {
		return qmCode;
	}

	public void setQmCode(String qmCode) {
		this.qmCode = qmCode;
	}

	public String getQmDescription() {
		return qmDescription;
	}

	public void setQmDescription(String qmDescription) {
		this.qmDescription = qmDescription;
	}

	public Employee getSalesEmployee() {
		return salesEmployee;
	}

	public void setSalesEmployee(Employee salesEmployee) {
		this.salesEmployee = salesEmployee;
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

	public Date getStartDateCustomerContract() {
		return startDateCustomerContract;
	}

	public void setStartDateCustomerContract(java.util.Date startDateCustomerContract) {
		this.startDateCustomerContract = startDateCustomerContract == null ? null : new Date(startDateCustomerContract.getTime());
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

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public boolean isWearerQtyControl() {
		return wearerQtyControl;
	}

	public void setWearerQtyControl(boolean wearerQtyControl) {
		this.wearerQtyControl = wearerQtyControl;
	}

	public void setPutPricelistEndDate(boolean putPricelistEndDate) {
		this.putPricelistEndDate = putPricelistEndDate;
	}

	public void setContractPOCustomerList(ArrayList contractPOCustomerList) {
		this.contractPOCustomerList = contractPOCustomerList;
	}
}
