package obvatia.bl.erp;

import java.io.Serializable;

/**
 * Erp_I_Dialog Flex Fields of the erp domain, as its callers use it.
 */
public class Erp_I_DialogFlexFields implements Serializable {

	private static final long serialVersionUID = 1L;


	public Erp_I_DialogFlexFields() {
	}
}
