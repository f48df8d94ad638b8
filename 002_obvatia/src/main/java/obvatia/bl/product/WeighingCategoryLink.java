/*
 * Carries nothing beyond the ID that its only constructor passes to PersistentObject.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class WeighingCategoryLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WeighingCategoryLink(long id) {
		super(id);
	}
}
