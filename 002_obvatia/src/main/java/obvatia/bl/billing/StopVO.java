package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Stop VO of the billing domain, as its callers use it.
 */
public class StopVO extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StopVO() {
	}
}
