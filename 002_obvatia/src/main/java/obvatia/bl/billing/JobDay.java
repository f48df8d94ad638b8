/*
 * Persistent billing entity that adds no fields to PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class JobDay extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public JobDay(int number, String text) {
	}
}
