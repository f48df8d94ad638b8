package obvatia.models.delivery;

import obvatia.bl.delivery.Route;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of Route rows: description.
 * The empty placeholder row shows as empty in every column.
 */
public class RouteComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");

	/** columns: null description only, true route number only, false route number and description */
	private Boolean onlyOneColumn;

	public RouteComboModel() {
	}

	public RouteComboModel(boolean onlyOneColumn) {
		this.onlyOneColumn = Boolean.valueOf(onlyOneColumn);
	}

	/** The model column shown at a place: the route number comes first when it is shown. */
	private int column(int col) {
		return onlyOneColumn == null ? col : col - 1;
	}

	@Override
	public int getColumnCount() {
		return onlyOneColumn == null || onlyOneColumn.booleanValue() ? 1 : 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (column(col)) {
		case -1:
			return res.getString("colRouteNumber");
		case 0:
			return res.getString("colDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (column(col)) {
		case -1:
			return Integer.class;
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		Route route = (Route) getObjectAt(row);
		switch (column(col)) {
		case -1:
			return Integer.valueOf(route.getRouteNumber());
		case 0:
			return route.getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (column(col)) {
		case -1:
			return "routeNumber";
		case 0:
			return "description";
		default:
			return null;
		}
	}
}
