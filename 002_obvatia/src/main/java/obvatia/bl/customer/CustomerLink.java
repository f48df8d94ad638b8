package obvatia.bl.customer;

/**
 * Customer Link of the customer domain, as its callers use it.
 */
public class CustomerLink extends Customer {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private long customerNumber;

	public CustomerLink() {
	}

	public CustomerLink(long id) {
		super(id);
	}

	public CustomerLink(long id, long number, String name) {
		super(id);
		setNumber(number);
		setName(name);
	}

	public CustomerLink(long customerNumber, long id2) {
		this.customerNumber = customerNumber;
	}

	public CustomerLink(long customerNumber, int number) {
		this.customerNumber = customerNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}
}
