package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Stock Count Schedule Link of the delivery domain, as its callers use it.
 */
public class StockCountScheduleLink extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StockCountScheduleLink(long id) {
		super(id);
	}
}
