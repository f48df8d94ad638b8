package obvatia.bl.customer;

/**
 * A customer's stock charge price per period, from its start date on (CUSTOMERSTOCKCHARGEPRICE).
 */
public class CustomerStockChargePrice extends CustomerPeriodPrice {

	private static final long serialVersionUID = 1L;

	public CustomerStockChargePrice() {
	}

	public CustomerStockChargePrice(long id) {
		super(id);
	}
}
