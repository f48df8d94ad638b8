/*
 * Immutable pair of a status code and the amount delivered under that code, set once by the
 * constructor and read through the getters.
 */
package obvatia.dto.delivery;

import java.io.Serializable;

public class DTODeliveredAmountPerStatusCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private long deliveredAmount;
	private String statusCode;

	public DTODeliveredAmountPerStatusCode(String statusCode, long deliveredAmount) {
		this.statusCode = statusCode;
		this.deliveredAmount = deliveredAmount;
	}

	public long getDeliveredAmount() {
		return deliveredAmount;
	}

	public String getStatusCode() {
		return statusCode;
	}
}
