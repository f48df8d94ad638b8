package obvatia.scan;

/**
 * The delivery load that the scans of an outscan form are loaded into. The form hands its ID to
 * the server with every scan; 0 or below means no delivery load is active.
 */
public class DeliveryLoadInfo {

	private long deliveryLoadID = -1;

	public long getDeliveryLoadID() {
		return deliveryLoadID;
	}

	public void setDeliveryLoadID(long deliveryLoadID) {
		this.deliveryLoadID = deliveryLoadID;
	}
}
