package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * Transaction Debug Parameters of the applicationaccess domain, as its callers use it.
 */
public class TransactionDebugParameters implements Serializable {

	private static final long serialVersionUID = 1L;


	public TransactionDebugParameters() {
	}
}
