/*
 * Describes a bundle of unique items: the customer, distribution point, product, size, finishing
 * method, stay, business unit and status it belongs to, plus counts, an identifier and two dates.
 * Items are appended one at a time through addUniqueItem, which creates the list on first use.
 * Both date setters accept any java.util.Date and store a new java.sql.Date with the same
 * millisecond value. Later changes to the caller's object therefore do not reach the bundle.
 */
package obvatia.bl.scan;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class UniqueBundle extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a raw list that stays null until the first addUniqueItem call. getAllUniqueItems
	 * therefore returns null, not an empty list, for a bundle with no items.
	 */
	private ArrayList allUniqueItems;
	private BusinessUnit businessUnit;
	private String contentsType;
	private java.sql.Date creationDate;
	private Customer customer;
	private long deliveryNoteNumber;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	/**
	 * Kept apart from quantity: neither setter checks one value against the other or against the
	 * size of the item list.
	 */
	private int maxQuantity;
	private java.sql.Date outscanDate;
	private String primaryID;
	private Product product;
	private int quantity;
	private SizeDefinition sizeDefinition;
	private Status status;
	private Stay stay;

	public UniqueBundle() {
	}

	public UniqueBundle(long id) {
		super(id);
	}

	public ArrayList getAllUniqueItems() {
		return allUniqueItems;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getContentsType() {
		return contentsType;
	}

	public void setContentsType(String contentsType) {
		this.contentsType = contentsType;
	}

	public java.sql.Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		// Copying through getTime keeps the milliseconds in a new object. For example, a date
		// whose getTime() is 86400000 is stored as a java.sql.Date of 86400000, and null stays
		// null instead of throwing.
		this.creationDate = creationDate == null ? null : new java.sql.Date(creationDate.getTime());
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public void setDeliveryNoteNumber(long deliveryNoteNumber) {
		this.deliveryNoteNumber = deliveryNoteNumber;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public java.sql.Date getOutscanDate() {
		return outscanDate;
	}

	public void setOutscanDate(Date outscanDate) {
		// Uses the same conversion as setCreationDate: null passes through, and any other value
		// becomes a new java.sql.Date.
		this.outscanDate = outscanDate == null ? null : new java.sql.Date(outscanDate.getTime());
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	/**
	 * The list is created lazily, so the first call allocates it and later calls append in order.
	 * Duplicates and null items are added as given.
	 */
	public void addUniqueItem(UniqueItem uniqueItem) {
		if (allUniqueItems == null) {
			allUniqueItems = new ArrayList();
		}
		allUniqueItems.add(uniqueItem);
	}
}
