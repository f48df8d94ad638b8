package obvatia.bl.customer;

/**
 * Generic Price Multiple of the customer domain, as its callers use it.
 */
public class GenericPriceMultiple extends GenericPrice {

	private static final long serialVersionUID = 1L;


	public GenericPriceMultiple() {
	}
}
