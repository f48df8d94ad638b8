/*
 * Carries one product of a consumption point to the route assistant's handheld, with its per-day
 * delivery rows nested as a list of ConsumpPointProdDelDTO. Only plpd_id has a getter, so the
 * other values leave the object only through its serialized form, which Java serialization writes
 * for every field whether or not it has a getter.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class ConsumpPointProdDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int billingQuantity;
	private int circulatingInventory;
	/**
	 * The setter keeps the caller's list, not a copy, so later changes to that list show up here.
	 * The field is null until set, and serializing this object also serializes each element.
	 */
	private List<ConsumpPointProdDelDTO> consumpPointProdDelList;
	private long consumptionPoint_id;
	private long customerProduct_id;
	private int deliveryFrequency;
	private boolean futureBQChange;
	private boolean futureCIChange;
	private long plpd_id;

	public ConsumpPointProdDTO() {
	}

	public void setBillingQuantity(int billingQuantity) {
		this.billingQuantity = billingQuantity;
	}

	public void setCirculatingInventory(int circulatingInventory) {
		this.circulatingInventory = circulatingInventory;
	}

	public void setConsumpPointProdDelList(List<ConsumpPointProdDelDTO> consumpPointProdDelList) {
		this.consumpPointProdDelList = consumpPointProdDelList;
	}

	public void setConsumptionPoint_id(long consumptionPoint_id) {
		this.consumptionPoint_id = consumptionPoint_id;
	}

	public void setCustomerProduct_id(long customerProduct_id) {
		this.customerProduct_id = customerProduct_id;
	}

	public void setDeliveryFrequency(int deliveryFrequency) {
		this.deliveryFrequency = deliveryFrequency;
	}

	public void setFutureBQChange(boolean futureBQChange) {
		this.futureBQChange = futureBQChange;
	}

	public void setFutureCIChange(boolean futureCIChange) {
		this.futureCIChange = futureCIChange;
	}

	public long getPlpd_id() {
		return plpd_id;
	}

	public void setPlpd_id(long plpd_id) {
		this.plpd_id = plpd_id;
	}
}
