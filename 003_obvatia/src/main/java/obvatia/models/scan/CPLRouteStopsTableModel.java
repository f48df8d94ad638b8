/*
 * Feeds a read-only four-column table from RouteStop rows. getValueAt reads colour, number and
 * description from the stop's route and the container number from the stop itself. getColumnClass
 * has the table treat column 0 as a Color and column 1 as an Integer. getColumnName loads its
 * header texts from two resource bundles on first use.
 */
package obvatia.models.scan;

import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

/**
 * Read-only route stops of one customer process list detail: the route's colour, number and
 * description, and the container number of the stop.
 */
@SuppressWarnings("serial")
public class CPLRouteStopsTableModel extends ABSPOTableModel {
	private transient ABSResourceBundle res;
	private transient ABSResourceBundle resRoute;

	@Override
	public Object getValueAt(int row, int col) {
		// The cast assumes every row object is a RouteStop, and a null row gives an empty row of
		// cells.
		RouteStop rs = (RouteStop) getObjectAt(row);
		if (rs == null) {
			return null;
		}
		Route route = rs.getRoute();
		switch (col) {
			// The route's colour is held as a hex string and turned into a Color; a stop with no
			// route, or a route with no colour, gives null.
			case 0: return (route != null && route.getColor() != null) ? ABSUtil.getColorFromHexaValue(route.getColor()) : null;
			case 1: return route != null ? Integer.valueOf(route.getRouteNumber()) : null;
			case 2: return route != null ? route.getDescription() : null;
			case 3: return rs.getContainerNumber();
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		// Both bundles are loaded together, so testing res alone is enough; being transient, they
		// are loaded again after deserialization.
		if (res == null) {
			res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
			resRoute = ABSResourceBundle.getBundle("Route_Res");
		}
		switch (col) {
			case 0: return res.getString("Color");
			case 1: return resRoute.getString("Route_Number");
			case 2: return resRoute.getString("Route_Description");
			case 3: return res.getString("route_Container");
		}
		// Any column outside 0 to 3 gets an empty header.
		return "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			case 0: return java.awt.Color.class;
			case 1: return java.lang.Integer.class;
		}
		return java.lang.String.class;
	}
}
