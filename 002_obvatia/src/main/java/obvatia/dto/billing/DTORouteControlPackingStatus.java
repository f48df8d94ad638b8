package obvatia.dto.billing;

import java.io.Serializable;

/**
 * DTORoute Control Packing Status of the billing domain, as its callers use it.
 */
public class DTORouteControlPackingStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object countStatusInProgress;
	private Object countStatusProcessed;
	private boolean counterUpdated;
	private int packingStatusAfterUpdate;

	public DTORouteControlPackingStatus(int packingStatusAfterUpdate) {
		this.packingStatusAfterUpdate = packingStatusAfterUpdate;
	}

	public Object getCountStatusInProgress() {
		return countStatusInProgress;
	}

	public Object getCountStatusProcessed() {
		return countStatusProcessed;
	}

	public boolean isCounterUpdated() {
		return counterUpdated;
	}

	public boolean hasCounters(boolean flag, boolean flag2, boolean flag3, boolean flag4) {
		return false; // GENERATED: needs its rule
	}

	public int getPackingStatusAfterUpdate() {
		return packingStatusAfterUpdate;
	}

	public void setPackingStatusAfterUpdate(int packingStatusAfterUpdate) {
		this.packingStatusAfterUpdate = packingStatusAfterUpdate;
	}

	public void updateCounters(int number, int number2, int number3, int number4) {
		// GENERATED: needs its rule
	}
}
