/*
 * A customer subtype that adds no state or behaviour to Customer.
 */
package obvatia.bl.customer;

public class MasterAccount extends Customer {

	private static final long serialVersionUID = 1L;


	public MasterAccount() {
	}

	public MasterAccount(long id) {
		super(id);
	}
}
