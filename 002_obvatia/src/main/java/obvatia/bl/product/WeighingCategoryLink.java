package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Weighing Category Link of the product domain, as its callers use it.
 */
public class WeighingCategoryLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WeighingCategoryLink(long id) {
		super(id);
	}
}
