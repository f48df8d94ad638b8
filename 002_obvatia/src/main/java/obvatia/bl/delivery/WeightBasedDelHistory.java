package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Weight Based Del History of the delivery domain, as its callers use it.
 */
public class WeightBasedDelHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WeightBasedDelHistory(long id) {
		super(id);
	}
}
