/*
 * Serializable type with no fields besides its serialization version.
 */
package obvatia.bl.billing;

import java.io.Serializable;

public class ARTransactionShadow implements Serializable {

	private static final long serialVersionUID = 1L;


	public ARTransactionShadow() {
	}
}
