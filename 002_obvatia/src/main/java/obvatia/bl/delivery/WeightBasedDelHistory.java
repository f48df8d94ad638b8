/*
 * Persistent record with no fields of its own, created only from an ID.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class WeightBasedDelHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WeightBasedDelHistory(long id) {
		super(id);
	}
}
