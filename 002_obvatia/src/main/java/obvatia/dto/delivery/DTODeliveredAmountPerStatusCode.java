package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * DTODelivered Amount Per Status Code of the delivery domain, as its callers use it.
 */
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
