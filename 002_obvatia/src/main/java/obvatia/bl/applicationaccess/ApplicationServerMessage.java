package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * A message that the application server shows the users of the clients, by its type and language.
 */
public class ApplicationServerMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the kinds of message */
	public enum Type {
		/** the licence was checked online */
		ONLINE_LICENSE,
		/** patches are being applied server by server */
		ROLLING_PATCHES
	}
}
