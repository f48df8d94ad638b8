package obvatia.bl.pwb;

import java.io.Serializable;

/**
 * DTOSelect Product Size Fin Method of the pwb domain, as its callers use it.
 */
public class DTOSelectProductSizeFinMethod implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOSelectProductSizeFinMethod() {
	}
}
