package obvatia.bl.customer;

/**
 * The price that the cost report gives a customer's product line, from its start date on (CUSTOMERCOSTREPORTPRICE).
 */
public class CustomerCostReportPrice extends CustomerPeriodPrice {

	private static final long serialVersionUID = 1L;

	public CustomerCostReportPrice() {
	}

	public CustomerCostReportPrice(long id) {
		super(id);
	}
}
