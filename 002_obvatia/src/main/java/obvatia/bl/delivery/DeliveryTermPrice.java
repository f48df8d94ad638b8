package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Delivery Term Price of the delivery domain, as its callers use it.
 */
public class DeliveryTermPrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DeliveryTerm deliveryTerm;
	private int fromWeight;
	private Date startDate;

	public DeliveryTermPrice() {
	}

	public void setDeliveryTerm(DeliveryTerm deliveryTerm) {
		this.deliveryTerm = deliveryTerm;
	}

	public int getFromWeight() {
		return fromWeight;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
