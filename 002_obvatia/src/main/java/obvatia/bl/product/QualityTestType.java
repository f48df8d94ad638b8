package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * Quality Test Type of the product domain, as its callers use it.
 */
public class QualityTestType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public QualityTestType() {
	}

	public QualityTestType(long id) {
		super(id);
	}
}
