package obvatia.dto.customer;

import java.io.Serializable;

/**
 * A customer that has rag reasons of its own: its ID, number and name.
 */
public class DTOCustomerForRagReason implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	private long customerNumber;
	private String customerName;

	public DTOCustomerForRagReason() {
	}

	public DTOCustomerForRagReason(long customerID, long customerNumber, String customerName) {
		this.customerID = customerID;
		this.customerNumber = customerNumber;
		this.customerName = customerName;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}
}
