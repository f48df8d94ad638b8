/*
 * Serializable placeholder with no fields and only a no-argument constructor.
 */
package obvatia.bl.erp;

import java.io.Serializable;

public class Erp_I_DialogFlexFields implements Serializable {

	private static final long serialVersionUID = 1L;


	public Erp_I_DialogFlexFields() {
	}
}
