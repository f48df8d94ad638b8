package obvatia.dto.contract;

import java.io.Serializable;

/**
 * DTOContract Product PLPC of the contract domain, as its callers use it.
 */
public class DTOContractProductPLPC implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOContractProductPLPC() {
	}
}
