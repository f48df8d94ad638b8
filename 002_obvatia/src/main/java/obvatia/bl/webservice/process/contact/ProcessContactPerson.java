package obvatia.bl.webservice.process.contact;

import java.io.Serializable;

/**
 * Process Contact Person of the contact domain, as its callers use it.
 */
public class ProcessContactPerson implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessContactPerson() {
	}
}
