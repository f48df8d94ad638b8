package obvatia.dto.billing;

import java.io.Serializable;

/**
 * The packing status of a route control worked out from its packing notes: how many notes are in
 * status 10 (new), 20 (in progress), 30 (processed) and 40 (completed), counted once.
 */
public class DTORouteControlPackingStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int countStatusNew;
	private int countStatusInProgress;
	private int countStatusProcessed;
	private int countStatusCompleted;
	private boolean counterUpdated;
	private int packingStatusAfterUpdate;

	public DTORouteControlPackingStatus(int packingStatusAfterUpdate) {
		this.packingStatusAfterUpdate = packingStatusAfterUpdate;
	}

	public int getCountStatusInProgress() {
		return countStatusInProgress;
	}

	public int getCountStatusProcessed() {
		return countStatusProcessed;
	}

	public boolean isCounterUpdated() {
		return counterUpdated;
	}

	/** true when any of the chosen statuses (10, 20, 30, 40) has notes */
	public boolean hasCounters(boolean statusNew, boolean statusInProgress, boolean statusProcessed, boolean statusCompleted) {
		return (statusNew && countStatusNew > 0) || (statusInProgress && countStatusInProgress > 0)
				|| (statusProcessed && countStatusProcessed > 0) || (statusCompleted && countStatusCompleted > 0);
	}

	public int getPackingStatusAfterUpdate() {
		return packingStatusAfterUpdate;
	}

	public void setPackingStatusAfterUpdate(int packingStatusAfterUpdate) {
		this.packingStatusAfterUpdate = packingStatusAfterUpdate;
	}

	/** the numbers of notes in status 10, 20, 30 and 40 */
	public void updateCounters(int countNew, int countInProgress, int countProcessed, int countCompleted) {
		this.countStatusNew = countNew;
		this.countStatusInProgress = countInProgress;
		this.countStatusProcessed = countProcessed;
		this.countStatusCompleted = countCompleted;
		this.counterUpdated = true;
	}
}
