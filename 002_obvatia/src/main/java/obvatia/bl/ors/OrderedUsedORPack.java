/*
 * Holds one imported record of an ordered or used OR pack. It keeps the raw input string with its
 * file name and line number, the customer side down to the distribution point, the product, size
 * and finishing method, and the servicing business unit. It also keeps a packing note, a web user,
 * and int process and email statuses. The three date setters take any java.util.Date and store a
 * fresh java.sql.Timestamp, while the getters hand back that stored object.
 */
package obvatia.bl.ors;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class OrderedUsedORPack extends PersistentObject {

	/**
	 * Each constant is the upper-case name of one field of this class, and nothing in this class
	 * reads them.
	 */
	public static final String CUSTOMER = "CUSTOMER";
	public static final String INPUTSTRING = "INPUTSTRING";
	public static final String ORPACKIDCODE = "ORPACKIDCODE";
	public static final String PROCESSSTATUS = "PROCESSSTATUS";
	public static final String WEBUSER = "WEBUSER";

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * The three date fields can be set only through setters that take java.util.Date, so any Date
	 * subclass, including Timestamp, is accepted.
	 */
	private java.sql.Timestamp deliveryDate;
	private DeliveryPoint deliveryPoint;
	private Department department;
	private DistributionPoint distributionPoint;
	private int emailStatus;
	private FinishingMethod finishingMethod;
	private java.sql.Timestamp importDate;
	private String importFileName;
	private String inputString;
	private long lineNumber;
	private String message;
	private String orPackIDCode;
	private BusinessUnit orServicingBu;
	private PackingNote packingNote;
	/**
	 * processStatus and emailStatus are ints that stay 0 until set; the values they take are
	 * defined outside this class.
	 */
	private int processStatus;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Stored as a plain long ID rather than an object, and 0 until set.
	 */
	private long uniqueItemID;
	private java.sql.Timestamp usageDate;
	private WEBUser webUser;

	public OrderedUsedORPack() {
	}

	/**
	 * Passes the ID to the PersistentObject constructor; all other fields keep their defaults.
	 */
	public OrderedUsedORPack(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Returns the stored Timestamp itself, so a caller that changes it changes this object.
	 */
	public java.sql.Timestamp getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(java.util.Date deliveryDate) {
		// A null date clears the field; otherwise a new Timestamp is built from getTime(), so
		// later changes to the caller's Date do not reach this object. Only milliseconds survive:
		// a Timestamp argument with nanos 123456789 comes back with nanos 123000000.
		this.deliveryDate = deliveryDate == null ? null : new java.sql.Timestamp(deliveryDate.getTime());
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public int getEmailStatus() {
		return emailStatus;
	}

	public void setEmailStatus(int emailStatus) {
		this.emailStatus = emailStatus;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public java.sql.Timestamp getImportDate() {
		return importDate;
	}

	public void setImportDate(java.util.Date importDate) {
		// Same conversion as setDeliveryDate: null stays null, and any other Date is copied into a
		// new Timestamp at millisecond precision.
		this.importDate = importDate == null ? null : new java.sql.Timestamp(importDate.getTime());
	}

	public String getImportFileName() {
		return importFileName;
	}

	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

	public String getInputString() {
		return inputString;
	}

	public void setInputString(String inputString) {
		this.inputString = inputString;
	}

	public long getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(long lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getOrPackIDCode() {
		return orPackIDCode;
	}

	public void setOrPackIDCode(String orPackIDCode) {
		this.orPackIDCode = orPackIDCode;
	}

	public BusinessUnit getOrServicingBu() {
		return orServicingBu;
	}

	public void setOrServicingBu(BusinessUnit orServicingBu) {
		this.orServicingBu = orServicingBu;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public java.sql.Timestamp getUsageDate() {
		return usageDate;
	}

	public void setUsageDate(java.util.Date usageDate) {
		// Same null handling and millisecond conversion as the other two date setters.
		this.usageDate = usageDate == null ? null : new java.sql.Timestamp(usageDate.getTime());
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
