package obvatia.bl.contract;

/**
 * Contract Product Validation Exception of the contract domain, as its callers use it.
 */
public class ContractProductValidationException extends Exception {

	private static final long serialVersionUID = 1L;


	public ContractProductValidationException() {
	}
}
