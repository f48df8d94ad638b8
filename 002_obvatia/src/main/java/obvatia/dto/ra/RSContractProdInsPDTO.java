/*
 * Holds one insurance entry for a contract product: an insurance type code, a percentage and a
 * price, plus its own ID.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RSContractProdInsPDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private double percentage;
	/**
	 * Boxed so it can be null, while percentage is a primitive that defaults to 0.0; setPrice has
	 * both a double and a Double overload.
	 */
	private Double price;
	private String insuranceTypeCode;

	public RSContractProdInsPDTO() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setInsuranceTypeCode(String insuranceTypeCode) {
		this.insuranceTypeCode = insuranceTypeCode;
	}
}
