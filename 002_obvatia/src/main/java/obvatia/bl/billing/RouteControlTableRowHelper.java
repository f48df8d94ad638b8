package obvatia.bl.billing;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;

/**
 * The row of the route control table (RouteControlTableModel).
 */
public class RouteControlTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The language of the packing day's description. */
	private final Language language;

	public RouteControlTableRowHelper(Language language) {
		this.language = language;
	}

	/**
	 * @return the row of a route control: ID, route number, route description, packing day,
	 *         truck code, driver name, driving date, active stock completed, packing status (the
	 *         number, which the table model turns into its text) and bulk put up completed
	 */
	public ArrayList mapObjectToRow(Object value) {
		RouteControl rc = (RouteControl) value;
		ArrayList row = new ArrayList(10);
		Route route = rc.getRoute() != null ? rc.getRoute() : rc.getDTORoute();
		row.add(Long.valueOf(rc.getID()));
		row.add(route == null ? null : Integer.valueOf(route.getRouteNumber()));
		row.add(route == null ? null : route.getDescription());
		DescriptionObject day = rc.getPackingDay() == null ? null : rc.getPackingDay().getCode(language);
		row.add(day == null ? null : day.getDescription());
		if (rc.getTruck() != null) {
			row.add(rc.getTruck().getCode());
		} else {
			row.add(rc.getDTOTruck() != null ? rc.getDTOTruck().getCode() : rc.getTruckcode());
		}
		if (rc.getDriver() != null) {
			row.add(rc.getDriver().getName());
		} else {
			row.add(rc.getDTODriver() == null ? null : rc.getDTODriver().getName());
		}
		row.add(rc.getDrivingDate());
		row.add(Boolean.valueOf(rc.isActiveStockCompleted()));
		row.add(Integer.valueOf(rc.getPackingstatus()));
		row.add(Boolean.valueOf(rc.isBulkPutUpRouteCompleted()));
		return row;
	}
}
