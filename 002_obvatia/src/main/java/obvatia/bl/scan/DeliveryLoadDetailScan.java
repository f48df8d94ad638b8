package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Delivery Load Detail Scan of the scan domain, as its callers use it.
 */
public class DeliveryLoadDetailScan implements Serializable {

	private static final long serialVersionUID = 1L;

	private DeliveryLoadDetail deliveryLoadDetail;
	private long scanTimestamp;
	private int scanType;
	private UniqueItem uniqueItem;

	public DeliveryLoadDetailScan() {
	}

	public void setDeliveryLoadDetail(DeliveryLoadDetail deliveryLoadDetail) {
		this.deliveryLoadDetail = deliveryLoadDetail;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}
}
