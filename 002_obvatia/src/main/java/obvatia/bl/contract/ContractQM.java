package obvatia.bl.contract;

/**
 * Contract QM of the contract domain, as its callers use it.
 */
public class ContractQM extends ContractChildGeneric<ContractProduct, ContractCustomerQM> {

	private static final long serialVersionUID = 1L;


	public ContractQM() {
	}
}
