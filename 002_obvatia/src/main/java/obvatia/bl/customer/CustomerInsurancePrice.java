package obvatia.bl.customer;

/**
 * A customer's garment insurance price per period, from its start date on (CUSTOMERINSURANCEPRICE).
 */
public class CustomerInsurancePrice extends CustomerPeriodPrice {

	private static final long serialVersionUID = 1L;

	public CustomerInsurancePrice() {
	}

	public CustomerInsurancePrice(long id) {
		super(id);
	}
}
