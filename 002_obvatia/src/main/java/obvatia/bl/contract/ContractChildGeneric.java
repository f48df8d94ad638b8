package obvatia.bl.contract;

import java.io.Serializable;

/**
 * Contract Child Generic of the contract domain, as its callers use it.
 */
public class ContractChildGeneric implements Serializable {

	private static final long serialVersionUID = 1L;


	public ContractChildGeneric() {
	}
}
