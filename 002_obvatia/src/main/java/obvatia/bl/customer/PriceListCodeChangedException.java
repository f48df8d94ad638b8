package obvatia.bl.customer;

/**
 * Price List Code Changed Exception of the customer domain, as its callers use it.
 */
public class PriceListCodeChangedException extends Exception {

	private static final long serialVersionUID = 1L;


	public PriceListCodeChangedException(String text) {
		super(text);
	}
}
