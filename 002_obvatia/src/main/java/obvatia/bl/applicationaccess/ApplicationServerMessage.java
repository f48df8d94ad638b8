package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * Application Server Message of the applicationaccess domain, as its callers use it.
 */
public class ApplicationServerMessage implements Serializable {

	public static final String Type = "Type";

	private static final long serialVersionUID = 1L;


	public ApplicationServerMessage() {
	}
}
