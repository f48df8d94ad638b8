package obvatia.dto.scan;

import java.io.Serializable;

/**
 * DTOScans And Counts Per Route Date of the scan domain, as its callers use it.
 */
public class DTOScansAndCountsPerRouteDate implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOScansAndCountsPerRouteDate() {
	}
}
