/*
 * A checked exception with no message or cause; only its type signals the failure.
 */
package obvatia.bl.contract;

public class ContractProductValidationException extends Exception {

	private static final long serialVersionUID = 1L;


	public ContractProductValidationException() {
	}
}
