package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Delivery Note Remark of the delivery domain, as its callers use it.
 */
public class DeliveryNoteRemark extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DeliveryNoteRemark(long id) {
		super(id);
	}
}
