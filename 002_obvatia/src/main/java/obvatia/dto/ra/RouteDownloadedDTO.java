package obvatia.dto.ra;

import java.io.Serializable;

/**
 * Route Downloaded DTO of the ra domain, as its callers use it.
 */
public class RouteDownloadedDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeID;

	public RouteDownloadedDTO() {
	}

	public long getRouteID() {
		return routeID;
	}
}
