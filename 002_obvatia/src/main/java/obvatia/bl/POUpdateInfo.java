package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The system user who last changed a persistent object and the timestamp of that change, as read
 * from the SYSTEMUSER_ID and TIMESTAMP columns of its row.
 */
public class POUpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long systemUserID;
	private final Timestamp timestamp;

	public POUpdateInfo(long systemUserID, Timestamp timestamp) {
		this.systemUserID = systemUserID;
		this.timestamp = timestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return "[" + systemUserID + ", " + timestamp + "]";
	}
}
