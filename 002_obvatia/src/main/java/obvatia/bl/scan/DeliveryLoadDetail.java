/*
 * Holds one line of a DeliveryLoad as a persistent object: the WearerInventory it covers, its sort
 * position and sort string, and counts of the quantity to deliver, personalized items available,
 * items scanned personalized and from the pool, and what is left to do.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerInventory;

public class DeliveryLoadDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DeliveryLoad deliveryLoad;
	private int personalizedAvailableQty;
	private int scannedPersonalized;
	private int scannedPool;
	private int sortPosition;
	private String sortString;
	private int toDeliveryQty;
	private int toDo;
	private WearerInventory wearerInventory;

	/**
	 * Only an id constructor exists, and it passes the id on to PersistentObject.
	 */
	public DeliveryLoadDetail(long id) {
		super(id);
	}

	public DeliveryLoad getDeliveryLoad() {
		return deliveryLoad;
	}

	public void setDeliveryLoad(DeliveryLoad deliveryLoad) {
		this.deliveryLoad = deliveryLoad;
	}

	public int getPersonalizedAvailableQty() {
		return personalizedAvailableQty;
	}

	public void setPersonalizedAvailableQty(int personalizedAvailableQty) {
		this.personalizedAvailableQty = personalizedAvailableQty;
	}

	public int getScannedPersonalized() {
		return scannedPersonalized;
	}

	public void setScannedPersonalized(int scannedPersonalized) {
		this.scannedPersonalized = scannedPersonalized;
	}

	public int getScannedPool() {
		return scannedPool;
	}

	public void setScannedPool(int scannedPool) {
		this.scannedPool = scannedPool;
	}

	public int getSortPosition() {
		return sortPosition;
	}

	public void setSortPosition(int sortPosition) {
		this.sortPosition = sortPosition;
	}

	public String getSortString() {
		return sortString;
	}

	public void setSortString(String sortString) {
		this.sortString = sortString;
	}

	public int getToDeliveryQty() {
		return toDeliveryQty;
	}

	public void setToDeliveryQty(int toDeliveryQty) {
		this.toDeliveryQty = toDeliveryQty;
	}

	/** @return what is left to scan out: the quantity to deliver less what was scanned, personalized or from the pool */
	public int getToDo() {
		return toDo;
	}

	public void setToDo(int toDo) {
		this.toDo = toDo;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}
}
