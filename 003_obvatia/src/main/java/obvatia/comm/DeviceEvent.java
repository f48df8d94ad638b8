package obvatia.comm;

import java.util.EventObject;

/**
 * One message that a reader received from its device: either a code (getString) or, for a
 * status message, the status fields (getStatus) and no code.
 */
public class DeviceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String string;
	private final String[] status;

	public DeviceEvent(Object source, String string, String[] status) {
		super(source);
		this.string = string;
		this.status = status;
	}

	/** @return the code read, null for a status message */
	public String getString() {
		return string;
	}

	/** @return the fields of a status message (type, side, message), null for a code */
	public String[] getStatus() {
		return status;
	}
}
