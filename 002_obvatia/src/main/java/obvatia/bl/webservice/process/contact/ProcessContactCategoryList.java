package obvatia.bl.webservice.process.contact;

import java.io.Serializable;

/**
 * Process Contact Category List of the contact domain, as its callers use it.
 */
public class ProcessContactCategoryList implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessContactCategoryList() {
	}
}
