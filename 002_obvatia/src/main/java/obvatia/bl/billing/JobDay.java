package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Job Day of the billing domain, as its callers use it.
 */
public class JobDay extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public JobDay(int number, String text) {
	}
}
