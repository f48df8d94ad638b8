package obvatia.bl.contract;

import java.io.Serializable;

/**
 * Contract Embroidery Color of the contract domain, as its callers use it.
 */
public class ContractEmbroideryColor implements Serializable {

	private static final long serialVersionUID = 1L;


	public ContractEmbroideryColor() {
	}
}
