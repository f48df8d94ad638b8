/*
 * Holds one day's delivery row of a consumption-point product, tied to its parent by plpd_id.
 * Every field has a setter and none has a getter, so the values are carried only through
 * serialization.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class ConsumpPointProdDelDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int day_id;
	private int deliveryFrequency;
	private long plpd_id;
	private int quantity;

	public ConsumpPointProdDelDTO() {
	}

	public void setDay_id(int day_id) {
		this.day_id = day_id;
	}

	public void setDeliveryFrequency(int deliveryFrequency) {
		this.deliveryFrequency = deliveryFrequency;
	}

	public void setPlpd_id(long plpd_id) {
		this.plpd_id = plpd_id;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
