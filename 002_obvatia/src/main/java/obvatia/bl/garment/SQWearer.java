/*
 * Serializable record for a StatusQuoHeader that counts, for one distribution point and one wearer
 * function, the active wearers and the lockers in use as plain ints. Values are set and read back
 * unchanged; the class neither totals them nor checks that they are non-negative.
 */
package obvatia.bl.garment;

import java.io.Serializable;
import obvatia.bl.customer.DistributionPoint;

public class SQWearer implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The count applies only to the single wearerFunction held by this object.
	 */
	private int activeWearersWithFunction;
	private DistributionPoint distributionPoint;
	private int lockersInUse;
	private StatusQuoHeader statusQuoHeader;
	private WearerFunction wearerFunction;

	public SQWearer() {
	}

	public int getActiveWearersWithFunction() {
		return activeWearersWithFunction;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public int getLockersInUse() {
		return lockersInUse;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setActiveWearersWithFunction(int activeWearersWithFunction) {
		this.activeWearersWithFunction = activeWearersWithFunction;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setLockersInUse(int lockersInUse) {
		this.lockersInUse = lockersInUse;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}
}
