package obvatia.bl.customer;

/**
 * General Wash Discount of the customer domain, as its callers use it.
 */
public class GeneralWashDiscount extends GenericDiscount {

	private static final long serialVersionUID = 1L;


	public GeneralWashDiscount() {
	}
}
