/*
 * Presents DeliverySchemesPerStop rows as a 13-column grid. Each cell is read either from the
 * row's own day and delivery scheme or through its RouteStop, which leads to the route, the
 * contact person and the delivery point. Column names, classes, visibility and values are all
 * keyed on the same column index, so changing one column means changing it in every switch.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.RouteStop;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DeliverySchemesPerStop rows, a customer's route stops per day: the day (0 for its code, 1 for its
 * description, as the table's renderers show it), route number and description, stop number, contact person number and
 * name, delivery scheme code (10) and delivery point code (12). The columns between those are none.
 */
public class DeliverySchemesPerStopTableModel extends ABSPOTableModel {

	/**
	 * Resource bundle holding the localised column titles; being transient, it is left out of
	 * default serialisation.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");

	@Override
	public int getColumnCount() {
		return 13;
	}

	@Override
	public boolean isColumnSuposeToShow(int col) {
		// True for columns 0 to 6, 10 and 12; the unused columns 7, 8, 9 and 11 return false.
		return col <= 6 || col == 10 || col == 12;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDayCode");
		case 1:
			return res.getString("lblDay");
		case 2:
			return res.getString("Route_Number");
		case 3:
			return res.getString("Route_Description");
		case 4:
			return res.getString("Stop_number");
		case 5:
			return res.getString("Contact_Person_Number");
		case 6:
			return res.getString("Contact_Person_Name");
		case 10:
			return res.getString("Delivery_Scheme_Code1");
		case 12:
			return res.getString("Delivery_Point_Code");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Columns 0 and 1 are typed Object because both carry the same day object, which the
		// renderers show.
		switch (col) {
		case 0:
		case 1:
			return Object.class;
		case 2:
		case 4:
		case 5:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Any row that is not a DeliverySchemesPerStop, null included, gives null in every column.
		if (!(getObjectAt(row) instanceof DeliverySchemesPerStop)) {
			return null;
		}
		DeliverySchemesPerStop deliverySchemesPerStop = (DeliverySchemesPerStop) getObjectAt(row);
		// The route stop may be null, and every column read through it then yields null instead of
		// throwing.
		RouteStop routeStop = deliverySchemesPerStop.getRouteStop();
		switch (col) {
		case 0:
		case 1:
			// Both day columns return the very same object.
			return deliverySchemesPerStop.getDay();
		case 2:
			return routeStop == null || routeStop.getRoute() == null ? null : routeStop.getRoute().getRouteNumber();
		case 3:
			return routeStop == null || routeStop.getRoute() == null ? null : routeStop.getRoute().getDescription();
		case 4:
			return routeStop == null ? null : routeStop.getStopNumber();
		case 5:
			return routeStop == null || routeStop.getContactPerson() == null
					? null : routeStop.getContactPerson().getContactPersonNumber();
		case 6:
			return routeStop == null || routeStop.getContactPerson() == null ? null : routeStop.getContactPerson().getName();
		case 10:
			return deliverySchemesPerStop.getDeliveryscheme() == null
					? null : deliverySchemesPerStop.getDeliveryscheme().getCode();
		case 12:
			return routeStop == null || routeStop.getDeliveryPoint() == null ? null : routeStop.getDeliveryPoint().getCode();
		default:
			return null;
		}
	}
}
