/*
 * Adds nothing to GenericPrice but its own no-argument constructor.
 */
package obvatia.bl.customer;

public class GenericPriceMultiple extends GenericPrice {

	private static final long serialVersionUID = 1L;


	public GenericPriceMultiple() {
	}
}
