/*
 * Holds a customer's ID, number and name as a serializable value that the constructor fixes, since
 * there are no setters; the number is a Long, so it may be null.
 */
package obvatia.dto.customer;

import java.io.Serializable;

public class DTOCustomerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private Long number;

	public DTOCustomerInfo() {
	}

	public DTOCustomerInfo(long id, Long number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
	}

	public long getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getNumber() {
		return number;
	}
}
