/*
 * Presents a list of Truck objects as a read-only table of 19 columns. The constructor reads one
 * module flag and one setting once, and every later call uses them to decide what columns 6
 * through 13 hold and whether they appear. Column 7 is shared: with the route assistant module on
 * and passive truck stock off it carries mileage, otherwise the stock room code. getValueAt,
 * getColumnName and getColumnProperty all apply the same test, so value, header and property stay
 * matched. getColumnClass and isColumnSuposeToShow give the type and visibility for each index.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

public class TruckTableModel extends ABSPOTableModel {

  /**
   * Bundle for the column headers, loaded when the model is created.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Truck_Res");
  /**
   * Set once in the constructor from whether the current plant has the route assistant module;
   * stays false if the lookup fails.
   */
  protected boolean isModuleRouteAssistant = false;
  /**
   * Set once in the constructor from the boolean setting for passive truck stock; stays false if
   * that read fails, or if the module lookup before it throws, since both share one try block.
   */
  protected boolean isRecordPassiveTruckStock = false;

  /** Creates new TruckTableModel */
  public TruckTableModel() {

    // Both values are read once here rather than per cell, so a change on the server is only seen
    // by a newly created model.
    try {
      //Cache modules
      isModuleRouteAssistant = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTEU");
      //Cache setting of how trucks/vehicles are tracked
      isRecordPassiveTruckStock = ProxyAppServer.getInstance().getBooleanSettingValue(
          "RECORDPASSIVETRUCKSTOCK");
    } catch (Exception e) {
      // Failures are logged and swallowed, leaving the table with both flags false, which hides
      // columns 6 through 13.
      ExceptionHandler.handleWithLogOnly(e, e.getMessage());
    }
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // The row object is expected to be a Truck; the cast fails for anything else.
    Truck truck = (Truck) getObjectAt(rowIndex);

    switch (columnIndex) {
      case 0:
        return truck.getCode();

      case 1:
        return truck.getDescription();

      case 2:
        // Missing relations such as the driver, stock room or location give null instead of
        // throwing.
        return truck.getDefaultDriver() == null ? null : truck.getDefaultDriver().
            getName();

      case 3:
        return truck.getMaxWeight();

      case 4:
        return truck.getMaxContainers();

      case 5:
        return ProxyAppServer.getInstance().getSysUserName(truck.getSystemUserID());

      case 6:
        return truck.getTimestamp();

      case 7:
        // Mileage is shown here only when the route assistant is on without passive stock; in that
        // case columns 8 to 12 are hidden, so mileage is not shown twice. Example: both flags true
        // puts the stock room code here and mileage in column 12.
        if (isModuleRouteAssistant && !isRecordPassiveTruckStock) {
          // Mileage is passed through ABSUtil.round with 2 and turned into a String, which is why
          // getColumnClass reports String for columns 7 and 12.
          return String.valueOf(ABSUtil.round(truck.getMileage(), 2));
        } else {
          return truck.getStockRoom() == null ? null : truck.getStockRoom().getCode();
        }

      case 8:
        return truck.getStockRoom() == null ? null : truck.getStockRoom().getName();

      case 9:
        return truck.getStockRoomLocation() == null ? null : truck.getStockRoomLocation().
            getRowCode();

      case 10:
        return truck.getStockRoomLocation() == null ? null : truck.getStockRoomLocation().
            getLocationCode();

      case 11:
        return truck.getStockRoomLocation() == null ? null : truck.getStockRoomLocation().
            getUniqueID();

      case 12:
        return String.valueOf(ABSUtil.round(truck.getMileage(), 2));

      case 13:
        return truck.getLastCheckDate() == null ? null : truck.getLastCheckDate();

      case 14:
        return truck.getNextServiceDueDate() == null ? null : truck.getNextServiceDueDate();

      case 15:
        return String.valueOf(ABSUtil.round(truck.getNextServiceDueMilage(), 2));

      case 16:
        return truck.getServiceRemark();

      case 17:
        return truck.getLastServiceUser() == null ? null : truck.getLastServiceUser().
            getName();

      case 18:
        return truck.getLastServiceTimestamp() == null ? null : truck.
            getLastServiceTimestamp();

    }
    // Any index beyond 18 falls through to null.
    return null;
  }

  /**
   * Left empty, and isCellEditable always answers false, so edits from the table have no effect on
   * the trucks.
   */
  public void setValueAt(Object object, int rowIndex, int columnIndex) {
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  /**
   * Must equal the highest index handled in getValueAt and getColumnName plus one, here 18 + 1.
   */
  public int getColumnCount() {
    return 19;
  }

  @Override
  public boolean isColumnSuposeToShow(int columnIndex) {

    if (columnIndex == 6) {
      return isRecordPassiveTruckStock || isModuleRouteAssistant; //Timestamp is removed if both (not-active Truck Stock Room and Modules Route Assistant EU are not active).

    } else if (columnIndex == 7) {

      return isModuleRouteAssistant || isRecordPassiveTruckStock;

    } else if (columnIndex == 8 || columnIndex == 9 || columnIndex == 10 || columnIndex == 11 || columnIndex == 12) {

      return isRecordPassiveTruckStock;

    } else if (columnIndex == 13) {

      // Example: route assistant on and passive stock off shows columns 0 to 7 and 14 to 18, with
      // column 7 as mileage.
      return isRecordPassiveTruckStock && isModuleRouteAssistant;

    } else {

      return true;
    }

  }

  public String getColumnName(int column) {
    switch (column) {

      case 0:
        return res.getString("lblCode");

      case 1:
        return res.getString("lblDescription");

      case 2:
        return res.getString("lblDefault_Driver_Name");

      case 3:
        return res.getString("lblMax_Weight");

      case 4:
        return res.getString("lblMax_Containers");

      case 5:
        return res.getString("lblSystem_User");

      case 6:
        return res.getString("Timestamp");

      case 7:
        // Same test as in getValueAt, so the header follows the content of column 7.
        if (isModuleRouteAssistant && !isRecordPassiveTruckStock) {
          return res.getString("lblMileage");
        } else {
          return res.getString("lblStockRoomCode");
        }

      case 8:
        return res.getString("lblStockRoomName");

      case 9:
        return res.getString("lblStockRoomLocRowCode");

      case 10:
        return res.getString("lblStockRoomLocCode");

      case 11:
        return res.getString("lblStockRoomLocUniqueID");

      case 12:
        return res.getString("lblMileage");

      case 13:
        return res.getString("lblLastCheckDate");

      case 14:
        return res.getString("lblNextServiceDueDate");

      case 15:
        return res.getString("lblNextServiceDueMilage");

      case 16:
        return res.getString("lblServiceRemark");

      case 17:
        return res.getString("lblLastServiceUser");

      case 18:
        return res.getString("lblLastServiceTimestamp");

      default:
        return "";
    }
  }

  @Override
  public Class getColumnClass(int columnIndex) {

    // Columns 3 and 4 are Integer, 6 and 18 are timestamps and 13 and 14 are dates; the mileage
    // columns are String because getValueAt returns them as text.
    switch (columnIndex) {
      case 0:
        return String.class;

      case 1:
        return String.class;

      case 2:
        return String.class;

      case 3:
        return Integer.class;

      case 4:
        return Integer.class;

      case 5:
        return String.class;

      case 6:
        return java.sql.Timestamp.class;

      case 7:
        return String.class;

      case 8:
        return String.class;

      case 9:
        return String.class;

      case 10:
        return String.class;

      case 11:
        return String.class;

      case 12:
        return String.class;

      case 13:
        return java.sql.Date.class;

      case 14:
        return java.sql.Date.class;

      case 15:
        return String.class;

      case 16:
        return String.class;

      case 17:
        return String.class;

      case 18:
        return java.sql.Timestamp.class;

      default:
        return String.class;
    }
  }

  @Override
  public String getColumnProperty(int columnIndex) {

    // Property name tied to each column; columns 5, 6, 8, 10 and 11 and every index above 13 give
    // null. Column 7 switches between mileage and stockRoom under the same test as its value.
    switch (columnIndex) {
      case 0:
        return "code";

      case 1:
        return "description";

      case 2:
        return "defaultDriver";

      case 3:
        return "maxWeight";

      case 4:
        return "maxContainers";

      case 5:
        return null;

      case 6:
        return null;

      case 7:
        if (isModuleRouteAssistant && !isRecordPassiveTruckStock) {
          return "mileage";
        } else {
          return "stockRoom";
        }

      case 8:
        return null;

      case 9:
        return "stockRoomLocation";

      case 10:
        return null;

      case 11:
        return null;

      case 12:
        return "mileage";

      case 13:
        return "lastCheckDate";

      default:
        return null;
    }
  }

}
