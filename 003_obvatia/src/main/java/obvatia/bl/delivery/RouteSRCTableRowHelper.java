package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.util.ITableRowHelper;

/**
 * The cells of a route in the route search grid: ID, number, description, driving day, plant code,
 * truck code and driver name, then the hidden driving day ID, plant ID and day number that the
 * grid's model reads back.
 */
public class RouteSRCTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	private final Language language;

	public RouteSRCTableRowHelper(Language language) {
		this.language = language;
	}

	public ArrayList mapObjectToRow(Object object) {
		Route route = (Route) object;
		ArrayList row = new ArrayList(10);
		row.add(Long.valueOf(route.getID()));
		row.add(Integer.valueOf(route.getRouteNumber()));
		row.add(route.getDescription());
		DescriptionObject day = route.getDrivingDay() != null ? route.getDrivingDay().getDescription(language) : null;
		row.add(day != null ? day.getDescription() : null);
		row.add(route.getPlant() != null ? route.getPlant().getCode() : null);
		row.add(route.getTruck() != null ? route.getTruck().getCode() : null);
		row.add(route.getDriver() != null ? route.getDriver().getName() : null);
		row.add(route.getDrivingDay() != null ? Long.valueOf(route.getDrivingDay().getID()) : null);
		row.add(route.getPlant() != null ? Long.valueOf(route.getPlant().getID()) : null);
		row.add(route.getDrivingDay() != null ? Byte.valueOf(route.getDrivingDay().getDayNumber()) : null);
		return row;
	}
}
