package obvatia.dto.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.plant.DTOEmployee;

/**
 * The route as a route control row carries it: ID and number, with the depot, driver and manager
 * that the route control's loading fills in.
 */
public class DTORoute extends Route {

	private static final long serialVersionUID = 1L;

	public DTORoute(long id, int number) {
		super(id);
		setRouteNumber(number);
	}

	public void setNumber(int number) {
		setRouteNumber(number);
	}

	/** the driver as the route control reads it (with its mobile device) */
	@Override
	public DTOEmployee getDriver() {
		return (DTOEmployee) super.getDriver();
	}

	/** the driving day read as ID, code and description only */
	public void setDrivingDay(DTOCodeDesc drivingDay) {
		setDrivingDay(drivingDay == null ? null : new Day(drivingDay.getID()));
	}
}
