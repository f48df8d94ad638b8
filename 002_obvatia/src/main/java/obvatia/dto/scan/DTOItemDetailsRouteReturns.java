package obvatia.dto.scan;

import java.io.Serializable;

/**
 * DTOItem Details Route Returns of the scan domain, as its callers use it.
 */
public class DTOItemDetailsRouteReturns implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOItemDetailsRouteReturns() {
	}
}
