package obvatia.bl.customer;

public class CustomerLink extends Customer {

	private static final long serialVersionUID = 1L;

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

	/** @param number the customer's number, -1 while it is not known */
	public CustomerLink(long id, long number) {
		super(id);
		setNumber(number);
	}

	public CustomerLink(long id, int number) {
		this(id, (long) number);
	}

	/** @return the customer that the link stands for: the link itself */
	public Customer getCustomer() {
		return this;
	}

	public long getCustomerNumber() {
		return getNumber();
	}
}
