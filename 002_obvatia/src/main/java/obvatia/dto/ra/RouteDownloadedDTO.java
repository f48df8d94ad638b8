/*
 * Carries a single route ID, readable through getRouteID; no setter is declared, so a freshly
 * constructed instance returns 0.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class RouteDownloadedDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeID;

	public RouteDownloadedDTO() {
	}

	public long getRouteID() {
		return routeID;
	}
}
