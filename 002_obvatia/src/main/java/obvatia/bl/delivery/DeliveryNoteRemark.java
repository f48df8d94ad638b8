package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Delivery Note Remark of the delivery domain, as its callers use it.
 */
public class DeliveryNoteRemark extends PersistentObject {

	private static final long serialVersionUID = 1L;


	private String remark;

	public DeliveryNoteRemark() {
	}

	public DeliveryNoteRemark(long id) {
		super(id);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
