package obvatia.bl.webservice.process.contact;

import java.io.Serializable;

/**
 * Process Contact of the contact domain, as its callers use it.
 */
public class ProcessContact implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessContact() {
	}

	public static String convertToXML(Object value, boolean flag) {
		return null; // GENERATED: needs its rule
	}
}
