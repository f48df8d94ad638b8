/*
 * Carries one row of stock at a location: customer, product, size and quality grade values with a
 * quantity, a non-unique quantity, a volume and two flags. Every value is a plain number, string
 * or boolean rather than a reference to a loaded object, and each setter stores its argument as
 * given.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class ProductPerLocation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Both the customer's ID and its number are kept; nothing here checks that they belong to the
	 * same customer.
	 */
	private long customerID;
	private long customerNumber;
	private boolean customerOwned;
	private boolean oos;
	private String productCode;
	private String productDescription;
	private String qualityGradeCode;
	/**
	 * qualityID and qualityGradeCode are stored separately, just like sizeDefinitionID and the
	 * size code and description, with no check that they match.
	 */
	private long qualityID;
	/**
	 * quantity and quantityNonUnique are independent longs; the class neither adds nor compares
	 * them.
	 */
	private long quantity;
	private long quantityNonUnique;
	private String sizeCode;
	private long sizeDefinitionID;
	private String sizeDescription;
	/**
	 * An int, unlike the long quantities, so it cannot hold values above Integer.MAX_VALUE.
	 */
	private int volume;

	/**
	 * The only constructor, so each row needs an ID when built.
	 */
	public ProductPerLocation(long id) {
		super(id);
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	/**
	 * Accessor names use the upper-case OOS form, so JavaBeans introspection reports a property
	 * named OOS while the field is oos.
	 */
	public boolean isOOS() {
		return oos;
	}

	public void setOOS(boolean oos) {
		this.oos = oos;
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

	public String getQualityGradeCode() {
		return qualityGradeCode;
	}

	public void setQualityGradeCode(String qualityGradeCode) {
		this.qualityGradeCode = qualityGradeCode;
	}

	public long getQualityID() {
		return qualityID;
	}

	public void setQualityID(long qualityID) {
		this.qualityID = qualityID;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getQuantityNonUnique() {
		return quantityNonUnique;
	}

	public void setQuantityNonUnique(long quantityNonUnique) {
		this.quantityNonUnique = quantityNonUnique;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
}
