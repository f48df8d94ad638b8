/*
 * Search-result table that declares seven columns and lets RouteSRCTableRowHelper turn each found
 * object into a row list. getObjectAt reverses that mapping, building a partial Route from the
 * list. The list holds ten values in a fixed order: ID, route number, description, driving-day
 * text, plant code, truck code and driver name, then day ID, plant ID and day number. The helper
 * and getObjectAt must keep that same order.
 */
package obvatia.models.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteSRCTableRowHelper;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.util.ArrayList;

public class RouteTableModelForSearch extends ABSDefaultTableModel {
  /**
   * Both fields are transient, so they are not written if the model is serialized.
   */
  private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");
  private transient RouteSRCTableRowHelper tableRowHelper;

  public RouteTableModelForSearch() {
    addColumn("COLUMN_0", "ID", Long.class, false, null);
    addColumn("COLUMN_1", res.getString("Route_Number"), Long.class, true, "ROUTENUMBER");
    addColumn("COLUMN_2", res.getString("Route_Description"), String.class, true, "DESCRIPTION");
    addColumn("COLUMN_3", res.getString("lblDrivingDay"), String.class, true, null);
    addColumn("COLUMN_4", res.getString("lblPlantCode"), String.class, true, null);
    addColumn("COLUMN_5", res.getString("lblTruck_Text"), String.class, true, "TRUCKCODE");
    addColumn("COLUMN_6", res.getString("lblDriverName"), String.class, true, "DRIVER");

    // The helper receives the language in effect at construction, so a later language change does
    // not affect rows it maps.
    tableRowHelper = new RouteSRCTableRowHelper(ABSSettings.getCurrentLanguage());
  }

  protected ArrayList mapObjectToRow(Object obj) {
    return tableRowHelper.mapObjectToRow(obj);
  }

  /**
   * Returns null for a missing or empty row. Otherwise it builds a new Route on every call,
   * filling only the fields carried in the row list. A value of another type than the cast expects
   * throws ClassCastException.
   */
  public Object getObjectAt(int row) {
    ArrayList arrayOnRow = (ArrayList)super.getObjectAt(row);
    if (arrayOnRow == null || arrayOnRow.size() == 0) {
      return null;
    }
    Route route = new Route();
    int idx = 0;

    route.setID((Long)arrayOnRow.get(idx++));
    route.setRouteNumber((Integer)arrayOnRow.get(idx++));
    route.setDescription((String)arrayOnRow.get(idx++));
    route.setDrivingDay(new Day());
    // The driving-day text is stored as a description in the current language, because the row
    // carries no Day code.
    route.getDrivingDay().addDescription(new DescriptionObject('X', ABSSettings.getCurrentLanguage(), (String)arrayOnRow.get(idx++)));
    route.setPlant(new Plant());
    route.getPlant().setCode((String)arrayOnRow.get(idx++));
    route.setTruck(new Truck());
    route.getTruck().setCode((String)arrayOnRow.get(idx++));
	route.setDriver(new Employee());
    route.getDriver().setName((String)arrayOnRow.get(idx++));

    // The last three values are not visible columns; they only restore the IDs and the day number
    // on the rebuilt Route.
    route.getDrivingDay().setID((Long)arrayOnRow.get(idx++));
    route.getPlant().setID((Long)arrayOnRow.get(idx++));
    route.getDrivingDay().setDayNumber((Byte)arrayOnRow.get(idx++));

    return route;
  }

  public ITableRowHelper getRowHelper() {
    return tableRowHelper;
  }
}
