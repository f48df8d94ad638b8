package obvatia.bl.customer;

public class Debtor extends Customer {

	private static final long serialVersionUID = 1L;

	private CustomerBillingInfo dtoCustomerBillingInfo;

	public Debtor() {
	}

	public Debtor(long id) {
		super(id);
	}

	public CustomerBillingInfo getDTOCustomerBillingInfo() {
		return dtoCustomerBillingInfo;
	}

	/** the number of the customer that is the debtor */
	public long getCustomerNumber() {
		return getNumber();
	}
}
