package obvatia.bl.contract;

import java.io.Serializable;

/**
 * EDI_I_Contract PO of the contract domain, as its callers use it.
 */
public class EDI_I_ContractPO implements Serializable {

	private static final long serialVersionUID = 1L;


	public EDI_I_ContractPO() {
	}
}
