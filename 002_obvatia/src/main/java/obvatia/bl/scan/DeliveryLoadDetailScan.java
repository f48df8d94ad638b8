/*
 * Serializable holder that ties one DeliveryLoadDetail and one UniqueItem to an int scan type and
 * a long scan timestamp. Its setters store whatever they get, null and zero included, without
 * checks.
 */
package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Java serialization writes both object fields along with this object. A non-null
 * DeliveryLoadDetail or UniqueItem whose class is not Serializable makes writing fail with
 * NotSerializableException.
 */
public class DeliveryLoadDetailScan implements Serializable {

	private static final long serialVersionUID = 1L;

	private DeliveryLoadDetail deliveryLoadDetail;
	private long scanTimestamp;
	private int scanType;
	private UniqueItem uniqueItem;

	public DeliveryLoadDetailScan() {
	}

	public DeliveryLoadDetail getDeliveryLoadDetail() {
		return deliveryLoadDetail;
	}

	public void setDeliveryLoadDetail(DeliveryLoadDetail deliveryLoadDetail) {
		this.deliveryLoadDetail = deliveryLoadDetail;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
