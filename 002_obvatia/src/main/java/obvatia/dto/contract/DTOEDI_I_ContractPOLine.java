/*
 * Holds one line of an EDI purchase order: the product code as sent, the abssolute product code
 * and description, the price and quantity, the service type and an error.
 */
package obvatia.dto.contract;

import java.io.Serializable;

public class DTOEDI_I_ContractPOLine implements Serializable {

	private static final long serialVersionUID = 1L;

	private String abssoluteProductCode;
	/**
	 * Description, service type and error are typed Object and stored as passed, so callers cast
	 * them when reading.
	 */
	private Object abssoluteProductDesc;
	private Object error;
	/**
	 * Price is a double and quantity an int, both 0 until set; no line total is computed here.
	 */
	private double price;
	private int quantity;
	private Object serviceType;
	private String uspsProductCode;

	public DTOEDI_I_ContractPOLine() {
	}

	public String getAbssoluteProductCode() {
		return abssoluteProductCode;
	}

	public Object getAbssoluteProductDesc() {
		return abssoluteProductDesc;
	}

	public Object getError() {
		return error;
	}

	public double getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public Object getServiceType() {
		return serviceType;
	}

	public String getUspsProductCode() {
		return uspsProductCode;
	}
	public void setAbssoluteProductCode(String abssoluteProductCode) {
		this.abssoluteProductCode = abssoluteProductCode;
	}

	public void setAbssoluteProductDesc(Object abssoluteProductDesc) {
		this.abssoluteProductDesc = abssoluteProductDesc;
	}

	public void setError(Object error) {
		this.error = error;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setServiceType(Object serviceType) {
		this.serviceType = serviceType;
	}

	public void setUspsProductCode(String uspsProductCode) {
		this.uspsProductCode = uspsProductCode;
	}
}
