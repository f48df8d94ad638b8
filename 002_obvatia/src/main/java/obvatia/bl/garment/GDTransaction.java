/*
 * Holds one GD transaction as a persistent record: the wearer, the garment and product, the
 * dispenser and customer, batch and export data, and a numeric type and status. Each setter that
 * takes a java.util.Date stores a new java.sql.Date, or for the creation date a
 * java.sql.Timestamp, built from the argument's millisecond value. A null argument clears the
 * field, so these fields only ever hold SQL types or null. The static getExportGDTransactionType
 * turns a type number into its export text. All other members are plain accessors with no checks.
 */
package obvatia.bl.garment;

import obvatia.util.ABSUtil;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

public class GDTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed java.sql.Date, but setAcceptDate takes any java.util.Date and builds a new object from
	 * its milliseconds, so a later change to the Date the caller passed does not reach this field.
	 */
	private java.sql.Date acceptDate;
	private String adminNr;
	private java.sql.Date batchDate;
	private long batchNumber;
	private BusinessUnit businessUnit;
	private String cardNumber;
	private int changesPerWeek;
	private String costCenterCode;
	/**
	 * The only Timestamp field; setCreationDate builds it from the same millisecond value as the
	 * other date setters but keeps the SQL timestamp type, while the other dates use
	 * java.sql.Date.
	 */
	private java.sql.Timestamp creationDate;
	private int credit;
	private Customer customer;
	private boolean customerOwned;
	private long departmentNumber;
	/**
	 * Boxed so it can also be null, meaning never set, besides true and false; the two
	 * setDummyForPool overloads are the only ways to change it.
	 */
	private Boolean dummyForPool;
	private java.sql.Date exportDate;
	private int fieldIndex;
	private String functionCode;
	private String garmentDispenserCode;
	private GarmentDispenserMessage garmentDispenserMessage;
	/**
	 * A bare type number with no range checked here; getExportGDTransactionType renders such a
	 * number as the two-character text of the export file.
	 */
	private int gdTransactionType;
	private String gradeCode;
	private java.sql.Date lastIssueDate;
	private long numberOfWashings;
	private String oldAdminNumber;
	private String oldGDCode;
	private String oldGDNumber;
	private boolean personalizedItem;
	private String primaryID;
	private int priority;
	private String productCode;
	private String productDescription;
	private java.sql.Date productTransactionDate;
	/**
	 * The caller's StringBuffer object itself is kept and returned, not a copy, so appending to
	 * the buffer passed to setRemark or returned by getRemark also changes this record.
	 */
	private StringBuffer remark;
	private String secondaryID;
	private String sex;
	private String sizeCode;
	private Status status;
	private java.sql.Date wearerDateActive;
	private java.sql.Date wearerDateInactive;
	private String wearerFirstName;
	private String wearerName;
	private long wearerNumber;

	/**
	 * Leaves every field at its Java default: numbers 0, booleans false, the boxed dummyForPool
	 * and all references null.
	 */
	public GDTransaction() {
	}

	/**
	 * Builds a record that already carries the given persistent ID, handed to the PersistentObject
	 * constructor; all other fields start at their defaults as in the no-argument constructor.
	 */
	public GDTransaction(long id) {
		super(id);
	}

	public java.sql.Date getAcceptDate() {
		return acceptDate;
	}

	public void setAcceptDate(java.util.Date acceptDate) {
		// Null clears the field; otherwise the value is copied through getTime into a new
		// java.sql.Date, e.g. a java.util.Date of 1000 ms becomes new java.sql.Date(1000).
		this.acceptDate = acceptDate == null ? null : new java.sql.Date(acceptDate.getTime());
	}

	public String getAdminNr() {
		return adminNr;
	}

	public void setAdminNr(String adminNr) {
		this.adminNr = adminNr;
	}

	public java.sql.Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(java.util.Date batchDate) {
		this.batchDate = batchDate == null ? null : new java.sql.Date(batchDate.getTime());
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public java.sql.Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(java.util.Date creationDate) {
		// Same null rule as the date setters, but the copy is a java.sql.Timestamp, so the value
		// keeps the SQL timestamp type.
		this.creationDate = creationDate == null ? null : new java.sql.Timestamp(creationDate.getTime());
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	/**
	 * Returns the boxed value, which is null until a setter ran; unboxing that null in a boolean
	 * test throws a NullPointerException.
	 */
	public Boolean isDummyForPool() {
		return dummyForPool;
	}

	/**
	 * Autoboxes the primitive, so after this overload the getter returns TRUE or FALSE, never
	 * null.
	 */
	public void setDummyForPool(boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	/**
	 * The boxed overload also accepts null, which resets the field to unset.
	 */
	public void setDummyForPool(Boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public java.sql.Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(java.util.Date exportDate) {
		this.exportDate = exportDate == null ? null : new java.sql.Date(exportDate.getTime());
	}

	/** @return the transaction type as written in the dispenser export file: its two digits */
	public static String getExportGDTransactionType(int gdTransactionType) {
		// Pads the decimal text on the left with '0' to two characters: type 5 gives "5", padded
		// to "05"; type 12 is already two characters and gives "12".
		return ABSUtil.LeftPad(String.valueOf(gdTransactionType), 2, '0');
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}

	public String getGarmentDispenserCode() {
		return garmentDispenserCode;
	}

	public void setGarmentDispenserCode(String garmentDispenserCode) {
		this.garmentDispenserCode = garmentDispenserCode;
	}

	public GarmentDispenserMessage getGarmentDispenserMessage() {
		return garmentDispenserMessage;
	}

	public void setGarmentDispenserMessage(GarmentDispenserMessage garmentDispenserMessage) {
		this.garmentDispenserMessage = garmentDispenserMessage;
	}

	public int getGdTransactionType() {
		return gdTransactionType;
	}

	public void setGdTransactionType(int gdTransactionType) {
		this.gdTransactionType = gdTransactionType;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public java.sql.Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(java.util.Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate == null ? null : new java.sql.Date(lastIssueDate.getTime());
	}

	public long getNumberOfWashings() {
		return numberOfWashings;
	}

	public void setNumberOfWashings(long numberOfWashings) {
		this.numberOfWashings = numberOfWashings;
	}

	public String getOldAdminNumber() {
		return oldAdminNumber;
	}

	public void setOldAdminNumber(String oldAdminNumber) {
		this.oldAdminNumber = oldAdminNumber;
	}

	public void setOldGDCode(String oldGDCode) {
		this.oldGDCode = oldGDCode;
	}

	public String getOldGDNumber() {
		return oldGDNumber;
	}

	public boolean isPersonalizedItem() {
		return personalizedItem;
	}

	public void setPersonalizedItem(boolean personalizedItem) {
		this.personalizedItem = personalizedItem;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public java.sql.Date getProductTransactionDate() {
		return productTransactionDate;
	}

	public void setProductTransactionDate(java.util.Date productTransactionDate) {
		this.productTransactionDate = productTransactionDate == null ? null : new java.sql.Date(productTransactionDate.getTime());
	}

	public StringBuffer getRemark() {
		return remark;
	}

	public void setRemark(StringBuffer remark) {
		this.remark = remark;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public Status getStatus() {
		return status;
	}

	public java.sql.Date getWearerDateActive() {
		return wearerDateActive;
	}

	public void setWearerDateActive(java.util.Date wearerDateActive) {
		this.wearerDateActive = wearerDateActive == null ? null : new java.sql.Date(wearerDateActive.getTime());
	}

	public java.sql.Date getWearerDateInactive() {
		return wearerDateInactive;
	}

	public void setWearerDateInactive(java.util.Date wearerDateInactive) {
		this.wearerDateInactive = wearerDateInactive == null ? null : new java.sql.Date(wearerDateInactive.getTime());
	}

	public String getWearerFirstName() {
		return wearerFirstName;
	}

	public void setWearerFirstName(String wearerFirstName) {
		this.wearerFirstName = wearerFirstName;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public void setOldGDNumber(String oldGDNumber) {
		this.oldGDNumber = oldGDNumber;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
