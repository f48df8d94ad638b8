package obvatia.bl.customer;

/**
 * Master Account of the customer domain, as its callers use it.
 */
public class MasterAccount extends Customer {

	private static final long serialVersionUID = 1L;


	public MasterAccount() {
	}

	public MasterAccount(long id) {
		super(id);
	}
}
