/*
 * Flattens one product list per customer entry into a serializable row: its id, the product, size
 * and finishing method each as a code with a description, and the customer's id, number and name.
 * Every field has a plain getter and setter, so the object is filled field by field and read back
 * unchanged.
 */
package obvatia.dto.contract;

import java.io.Serializable;

public class DTOContractProductPLPC implements Serializable {

	private static final long serialVersionUID = 1L;


	/**
	 * Id of the product list per customer entry this row describes; like the other long fields it
	 * reads 0 until set, because the no-argument constructor assigns nothing.
	 */
	private long productListPerCustomerID;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String sizeDescription;
	private String finishingMethodCode;
	private String finishingMethodDescription;
	/**
	 * Customer id and customer number are kept as two separate values; neither is derived from the
	 * other here.
	 */
	private long customerID;
	private long customerNumber;
	private String customerName;

	public DTOContractProductPLPC() {
	}

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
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

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public String getFinishingMethodDescription() {
		return finishingMethodDescription;
	}

	public void setFinishingMethodDescription(String finishingMethodDescription) {
		this.finishingMethodDescription = finishingMethodDescription;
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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
}
