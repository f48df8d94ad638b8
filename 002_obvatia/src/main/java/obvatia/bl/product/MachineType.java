package obvatia.bl.product;

import java.io.Serializable;

/**
 * Machine Type of the product domain, as its callers use it.
 */
public class MachineType implements Serializable {

	private static final long serialVersionUID = 1L;


	public MachineType() {
	}
}
