/*
 * Each of the eight fields has both a getter and a setter, so this is a full read/write bean. The
 * customer, product, size definition and finishing method it links are referenced by id value
 * only.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A product of a customer's product list as the route assistant's handheld gets it.
 */
public class CustomerProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long customerID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	private boolean codeUniquely;
	/**
	 * soilCountMethod is a bare int code. Any value is accepted, and it reads 0 until set.
	 */
	private int soilCountMethod;
	private boolean straightEvenExchange;

	public CustomerProductDTO() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	/**
	 * The boolean getters use the get prefix, which JavaBeans introspection accepts for booleans.
	 * The properties are therefore codeUniquely and straightEvenExchange.
	 */
	public boolean getCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public boolean getStraightEvenExchange() {
		return straightEvenExchange;
	}

	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}
}
