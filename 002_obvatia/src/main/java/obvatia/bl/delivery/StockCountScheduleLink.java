/*
 * Persistent object with no fields of its own, built only from an id that is passed to
 * PersistentObject.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class StockCountScheduleLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StockCountScheduleLink(long id) {
		super(id);
	}
}
