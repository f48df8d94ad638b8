/*
 * Holds one customer's exchange cart entry, keyed by an ID set at construction. It carries the
 * customer, the address, the number of containers and the number scanned in.
 */
package obvatia.dto.delivery;

import java.io.Serializable;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;

public class DTOCustomerPerExchangeCarts implements Serializable {

	private static final long serialVersionUID = 1L;

	private Address address;
	/**
	 * Both counts are plain ints that stay 0 until set; the class keeps no relation between them.
	 */
	private int containersNumber;
	private Customer customer;
	private long id;
	private int scannedInContainers;

	public DTOCustomerPerExchangeCarts(long id) {
		this.id = id;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setContainersNumber(int containersNumber) {
		this.containersNumber = containersNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getID() {
		return id;
	}

	public void setScannedInContainers(int scannedInContainers) {
		this.scannedInContainers = scannedInContainers;
	}
}
