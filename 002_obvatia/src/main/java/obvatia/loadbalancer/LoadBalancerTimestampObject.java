package obvatia.loadbalancer;

import java.sql.Timestamp;

/**
 * The master's record of a process it monitors: when a heartbeat last showed it running, and
 * whether one has shown it at all.
 */
public class LoadBalancerTimestampObject {

	private Timestamp timestamp;
	private boolean confirmed;

	public LoadBalancerTimestampObject(Timestamp timestamp, boolean confirmed) {
		this.timestamp = timestamp;
		this.confirmed = confirmed;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}
}
