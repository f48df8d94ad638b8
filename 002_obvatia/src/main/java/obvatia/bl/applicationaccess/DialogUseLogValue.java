package obvatia.bl.applicationaccess;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One open instance of a dialog in the server's dialog use map: the ID of its DialogUseLog row and
 * the time it was opened.
 */
public class DialogUseLogValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final Timestamp openTimestamp;

	public DialogUseLogValue(long id, Timestamp openTimestamp) {
		this.id = id;
		this.openTimestamp = openTimestamp;
	}

	public long getID() {
		return id;
	}

	public Timestamp getOpenTimestamp() {
		return openTimestamp;
	}
}
