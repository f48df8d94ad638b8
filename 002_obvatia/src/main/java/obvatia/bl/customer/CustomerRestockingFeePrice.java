package obvatia.bl.customer;

/**
 * A customer's restocking fee, from its start date on (CUSTOMERRESTOCKINGFEEPRICE).
 */
public class CustomerRestockingFeePrice extends CustomerPeriodPrice {

	private static final long serialVersionUID = 1L;

	public CustomerRestockingFeePrice() {
	}

	public CustomerRestockingFeePrice(long id) {
		super(id);
	}
}
