package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Quality Test Type of the product domain, as its callers use it.
 */
public class QualityTestType extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public QualityTestType(long id) {
		super(id);
	}
}
