/*
 * Every field has both a getter and a setter. The garment links to its customer, product, size
 * definition and wearer inventory entry by id.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A garment (unique item) of a customer on the routes as the route assistant's handheld gets it.
 */
public class GarmentIdDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * primaryID is a String code kept apart from the numeric id, and neither is derived from the
	 * other.
	 */
	private String primaryID;
	private long customerID;
	private long productID;
	private long sizeDefinitionID;
	private long wearerInventoryID;

	public GarmentIdDTO() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getWearerInventoryID() {
		return wearerInventoryID;
	}

	public void setWearerInventoryID(long wearerInventoryID) {
		this.wearerInventoryID = wearerInventoryID;
	}
}
