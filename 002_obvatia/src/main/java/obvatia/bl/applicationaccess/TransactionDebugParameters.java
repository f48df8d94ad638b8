/*
 * A serializable class with no fields and only a no-argument constructor.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

public class TransactionDebugParameters implements Serializable {

	private static final long serialVersionUID = 1L;


	public TransactionDebugParameters() {
	}
}
