package obvatia.dto.contract;

import java.io.Serializable;

/**
 * DTOCompliancy Product Attributes of the contract domain, as its callers use it.
 */
public class DTOCompliancyProductAttributes implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOCompliancyProductAttributes() {
	}
}
