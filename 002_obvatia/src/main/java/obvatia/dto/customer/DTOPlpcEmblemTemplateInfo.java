package obvatia.dto.customer;

import java.io.Serializable;

/**
 * DTOPlpc Emblem Template Info of the customer domain, as its callers use it.
 */
public class DTOPlpcEmblemTemplateInfo implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOPlpcEmblemTemplateInfo() {
	}
}
