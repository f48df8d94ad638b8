/*
 * Pairs a DTORoute with a stop number and exposes both through getters only.
 */
package obvatia.dto.billing;

import java.io.Serializable;
import obvatia.dto.delivery.DTORoute;

public class DTORouteStop implements Serializable {

	private static final long serialVersionUID = 1L;

	private DTORoute dtoRoute;
	private int stopNumber;

	public DTORouteStop() {
	}

	public DTORoute getDTORoute() {
		return dtoRoute;
	}

	public int getStopNumber() {
		return stopNumber;
	}
}
