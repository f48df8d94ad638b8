package obvatia.bl.webservice.process.contact;

import java.io.Serializable;

/**
 * Process Contact Person Function List of the contact domain, as its callers use it.
 */
public class ProcessContactPersonFunctionList implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessContactPersonFunctionList() {
	}
}
