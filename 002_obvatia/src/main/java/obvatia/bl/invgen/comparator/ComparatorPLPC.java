package obvatia.bl.invgen.comparator;

import java.util.Comparator;

import obvatia.bl.customer.ProductListPerCustomer;

/**
 * Orders product list entries with a specific size before those of the "*" size, then by
 * ascending charge excess, so that the most specific entry comes first.
 */
public class ComparatorPLPC implements Comparator<ProductListPerCustomer> {

	@Override
	public int compare(ProductListPerCustomer plpc1, ProductListPerCustomer plpc2) {
		boolean star1 = plpc1.getSizeDefinition().getCode().equals("*");
		boolean star2 = plpc2.getSizeDefinition().getCode().equals("*");
		if (star1 != star2) {
			return star1 ? 1 : -1;
		}
		return Integer.compare(plpc1.getChargeExcess(), plpc2.getChargeExcess());
	}
}
