/*
 * Shows Route objects as a read-only table of 43 columns, reading each cell straight from the
 * Route stored at that row. The constructor asks the application server once for several plant
 * module flags, one boolean setting and the full list of Day records. Those cached values later
 * decide which columns isColumnSuposeToShow hides, and how findDay turns day numbers into names.
 * getValueAt, getColumnName, getColumnClass and getColumnProperty all switch on the same column
 * index, so a column added or moved must change in every one of them and in getColumnCount.
 */
package obvatia.models.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class RouteTableModel extends ABSPOTableModel {
  /**
   * Bundle for column headers and for the Normal and Reversed labels returned by getSortOrder.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");

  /**
   * Day records used by findDay. If the constructor's load throws, this stays the empty list, and
   * findDay then returns an empty string for every day number.
   */
  ArrayList days = new ArrayList();
  private boolean useSystemSorting;
  private boolean useCOMMISION;
  private boolean settlementActive;
  private boolean hasWashroom;
  private boolean hasPrintTransportLabelsInAdv;
  private int colSystemSorting = -1;
  private int colCommision = -1;
  private int colSettlementActive = -1;
  private int colSplitPerPackingDept = -1;
  private int colWashroom = -1;
  /**
   * Cached module flag that decides whether column 42 (route code) is shown.
   */
  private boolean hasROUTESORTING;

  /**
   * Each flag is set to false before its own try block. A failing server call therefore hides the
   * matching column instead of stopping construction. Every module lookup uses the plant code of
   * the current business unit.
   */
  public RouteTableModel() {
    useSystemSorting = false;
    try {
      useSystemSorting = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SORTINGSYSTEM");
    }
    catch(Exception e) { ExceptionHandler.handle(e); }

    hasPrintTransportLabelsInAdv = false;
    try {
      hasPrintTransportLabelsInAdv = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTTRANSPORTLABELSINADV");
    }
    catch(Exception e) { ExceptionHandler.handle(e); }

    // Loads every Day once, so findDay can search the list in memory instead of calling the server
    // for each cell.
    try {
      days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
    }
    catch(Exception e) { ExceptionHandler.handle(e); }

    useCOMMISION = false;
    try {
      useCOMMISION = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COMMISSION");
    }
    catch (Exception ex) { ExceptionHandler.handle(ex); }

    settlementActive = false;
    try {
      // Unlike the other flags, this one comes from a server-wide boolean setting and not from a
      // plant module.
      settlementActive = ProxyAppServer.getInstance().getBooleanSettingValue("SETTLEMENTACTIVE");
    }
    catch (Exception ex) { ExceptionHandler.handle(ex); }
    hasWashroom = false;
    try {
      hasWashroom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
    }
    catch (Exception ex) { ExceptionHandler.handle(ex); }
    
    hasROUTESORTING = false;
    try {
      hasROUTESORTING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTESORTING");
    }
    catch (Exception ex) { ExceptionHandler.handle(ex); }
  }

  /**
   * Searches days in order and stops at the first Day whose number equals daynr. It returns that
   * Day's description in the current language. It returns "??" when that lookup throws
   * NullPointerException, and an empty string when no Day matches. For example, daynr 3 with no
   * Day numbered 3 gives an empty string.
   */
  private String findDay(int daynr) {
    Iterator it = days.iterator();
    while (it.hasNext()) {
      Day day = (Day)it.next();
      if (day.getDayNumber() == daynr) {
        try {
          return day.getCode(ABSSettings.getCurrentLanguage()).getDescription();
        }
        catch(NullPointerException npe) {
          return "??";
        }
      }
    }
    return "";
  }

  /**
   * The object at each row must be a Route. Optional references such as depot, driver, truck,
   * scheme and managers give null or an empty string when missing. The driving day and the
   * district plant are used without a null check, so every Route must have them.
   */
  public Object getValueAt(int row, int col) {
    Route route = (Route)getObjectAt(row);

    switch (col) {
      case 0: return findDay(route.getDrivingDay().getDayNumber());
      case 1: return route.getRouteNumber();
      case 2: return route.getDescription();
      case 3: return route.getStartTime();
      case 4: return route.getEndTime();
      // Columns 5 and 6 give null when there is no depot, while columns 24, 29, 31 and 33 give an
      // empty string for a missing reference.
      case 5: return route.getDepot() == null ? null : route.getDepot().getCode();
      case 6: return route.getDepot() == null ? null : route.getDepot().getDescription();
      case 7: return route.getDriver() == null ? null : route.getDriver().getName();
      case 8: return route.getTruck() == null ? null : route.getTruck().getDescription();
      case 9: return route.getCodeOnLabel();
      // The packing day is optional here, unlike the driving day in column 0, which is always
      // dereferenced.
      case 10: return route.getPackingDay() == null ? null : findDay(route.getPackingDay().getDayNumber());
      case 11: return route.getPackingDeadLine();
      case 12: return route.getLoadingDock();
      // Makes a server call each time this cell is read, to turn the stored user ID into a name.
      case 13: return ProxyAppServer.getInstance().getSysUserName(route.getSystemUserID());
      case 14: return route.getTimestamp();
      // The put-up report, order form and bundle tag values are stored as codes and shown as text
      // through getSortOrder.
      case 15: return getSortOrder(route.getPutUpReportPerCustomer());
      case 16: return route.isPutUpReportPerRoute();
      case 17: return route.isPutUpReportPerDepot();
      case 18: return getSortOrder(route.getPutUpReportPerRouteStop());
      case 19: return route.isPrintSoilTicket();
      case 20: return getSortOrder(route.getPrintOrderForm());
      case 21: return getSortOrder(route.getBundleTagsFlatw());
      case 22: return getSortOrder(route.getBundleTagsGarm());
      case 23: return route.isActive();
      case 24: return route.getDeliveryScheme() == null ? "" : route.getDeliveryScheme().getCode();
      // Both the scheme and its description in the current language may be missing; either case
      // gives null.
      case 25: return route.getDeliveryScheme() == null || route.getDeliveryScheme().getDescription(ABSSettings.getCurrentLanguage()) == null ? null : route.getDeliveryScheme().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
      // Columns 26 to 29 call getDistrictPlant() without a null check.
      case 26: return route.getDistrictPlant().getCode();
      case 27: return route.getDistrictPlant().getDescription();
      case 28: return route.getDistrictPlant().getEmployee() == null ? null : route.getDistrictPlant().getEmployee().getEmployeeNumber();
      case 29: return route.getDistrictPlant().getEmployee() == null ? "" : route.getDistrictPlant().getEmployee().getName();
      case 30: return route.getRouteManager() == null ? null : route.getRouteManager().getEmployeeNumber();
      case 31: return route.getRouteManager() == null ? "" : route.getRouteManager().getName();
      case 32: return route.getDriver() == null ? null : route.getDriver().getEmployeeNumber();
      case 33: return route.getSortBatchDefinition() == null ? "" : route.getSortBatchDefinition().getDescription();
      case 34: return route.isCommisionPayableDriver();
      case 35: return route.isSpareRoute();
      case 36: return route.isSplitPerPackingDept();
      case 37: return route.isPrintPickListRSC();
      case 38: return route.isPrintMoutingOrders();
      case 39: return route.isPrintDismountingOrders();
      case 40: return route.isPrintSalesNotes();
      case 41: return route.isPrintTransportLabels();
      case 42: return route.getRouteCode();
      default: return null;
    }
  }

  /**
   * Maps 1 to the Normal label and 2 to the Reversed label. Both 0 and any other value, such as 5,
   * give an empty string.
   */
  protected String getSortOrder(int putUpReport) {
    if (putUpReport == 0) return "";
    else if (putUpReport == 1) return res.getString("rbNormal");
    else if (putUpReport == 2) return res.getString("rbReversed");
    return "";
  }

  /**
   * Ignores every edit. Since isCellEditable always returns false, the table cannot change a Route
   * through this model.
   */
  public void setValueAt(Object value, int row, int col) {

  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }

  /**
   * Must equal the highest case in getValueAt (42) plus one.
   */
  public int getColumnCount() {
    return 43;
  }

  public String getColumnName(int col) {
    switch (col) {
      case 0: return res.getString("lblDay");
      case 1: return res.getString("lblCode");
      case 2: return res.getString("lblDescription");
      case 3: return res.getString("lblStart_Time");
      case 4: return res.getString("lblEnd_Time");
      case 5: return res.getString("lblDepot_Code");
      case 6: return res.getString("lblDepot_Description");
      case 7: return res.getString("lblDriver");
      case 8: return res.getString("lblTruck");
      case 9: return res.getString("lblCodeOnLabel");
      case 10: return res.getString("lblPackingDay");
      case 11: return res.getString("lblPackingDeadline");
      case 12: return res.getString("lblLoadingdock");
      case 13: return res.getString("lblSystem_User");
      case 14: return res.getString("lblTimestamp");
      case 15: return res.getString("lblPutUpReportsPerCustomer");
      case 16: return res.getString("lblPutUpReportsPerRoute");
      case 17: return res.getString("lblPutUpReportsPerDepot");
      case 18: return res.getString("lblPutUpReportsPerRouteStop");
      case 19: return res.getString("lblPrintSoilTicket");
      case 20: return res.getString("cbPrintOrderForm");
      case 21: return res.getString("cbBundleTagsForNonGarments");
      case 22: return res.getString("cbBundleTagsForGarments");
      case 23: return res.getString("lblActive");
      case 24: return res.getString("Delivery_Scheme_Code1");
      case 25: return res.getString("Delivery_Scheme1");
      case 26: return res.getString("District_Code");
      case 27: return res.getString("District_Desc");
      case 28: return res.getString("DistrictPlant_DistrictsManagerNumber");
      case 29: return res.getString("DistrictPlant_DistrictsManagerName");
      case 30: return res.getString("AccountManager_EmployeeNumber");
      case 31: return res.getString("AccountManager_EmployeeName");
      case 32: return res.getString("lblDriverNumber");
      case 33: return res.getString("lblSortBatch");
      case 34: return res.getString("lblCommisionPayable");
      case 35: return res.getString("lblSpareRoute");
      case 36: return res.getString("cbSplitPerPackingDept");
      case 37: return res.getString("cbPrintTruckLoadList");
      case 38: return res.getString("cbPrintMountingOrders");
      case 39: return res.getString("cbPrintDismountOrders");
      case 40: return res.getString("cbPrintSalesNotes");
      case 41: return res.getString("cbPrintTransportLabels");
      case 42: return res.getString("colRouteCode");

      default: return "";
    }
  }

  /**
   * Column types follow what getValueAt returns: Integer for the route number and employee
   * numbers, Time for the start, end and deadline values, and Boolean for flags.
   */
  public Class getColumnClass(int col) {
    switch (col) {
      case 0: return String.class;
      case 1: return Integer.class;
      case 2: return String.class;
      case 3: return Time.class;
      case 4: return Time.class;
      case 5: return String.class;
      case 6: return String.class;
      case 7: return String.class;
      case 8: return String.class;
      case 9: return String.class;
      case 10: return String.class;
      case 11: return Time.class;
      case 12: return String.class;
      case 13: return String.class;
      case 14: return Timestamp.class;
      case 15: return String.class;
      case 16: return Boolean.class;
      case 17: return Boolean.class;
      case 18: return String.class;
      case 19: return Boolean.class;
      case 20: return String.class;
      case 21: return String.class;
      case 22: return String.class;
      case 23: return Boolean.class;
      case 24: return String.class;
      case 25: return String.class;
      case 26: return String.class;
      case 27: return String.class;
      case 28: return Integer.class;
      case 29: return String.class;
      case 30: return Integer.class;
      case 31: return String.class;
      case 32: return Integer.class;
      case 33: return String.class;
      case 34: return Boolean.class;
      case 35: return Boolean.class;
      case 36: return Boolean.class;
      case 37: return Boolean.class;
      case 38: return Boolean.class;
      case 39: return Boolean.class;
      case 40: return Boolean.class;
      case 41: return Boolean.class;
      case 42: return String.class;


      default: return String.class;
    }
  }

  /**
   * Maps a column to a property name string. Columns 13, 14, 34 and 37 to 40 return null, and
   * column 42 falls through to the default null.
   */
  public String getColumnProperty(int col) {
    switch (col) {
      case 0: return "DRIVINGDAY";
      case 1: return "ROUTENUMBER";
      case 2: return "DESCRIPTION";
      case 3: return "SCHEDULEDSTARTTIME";
      case 4: return "SCHEDULEDENDTIME";
      case 5: return "DEPOT.code";
      case 6: return "DEPOT.description";
      case 7: return "DRIVER";
      case 8: return "TRUCK";
      case 9: return "CODEONLABEL";
      case 10: return "PACKINGDAY";
      case 11: return "PACKINGDEADLINE";
      case 12: return "LOADINGDOCK";
      case 13: return null;
      case 14: return null;
      case 15: return "PUTUPREPORTPERCUSTOMER";
      case 16: return "PUTUPREPORTPERROUTE";
      case 17: return "PUTUPREPORTPERDEPOT";
      case 18: return "PUTUPREPORTROUTESTOP";
      case 19: return "PRINTSOILTICKET";
      case 20: return "PRINTORDERFORM";
      case 21: return "BUNDLETAGSFLATW";
      case 22: return "BUNDLETAGSGARM";
      case 23: return "ACTIVE";
      case 24: return "DELIVERYSCHEMECODE";
      case 25: return "DELIVERYSCHEMEDESCRIPTION";
      case 26: return "DISTRICTCODE";
      case 27: return "DISTRICTDESCRIPTION";
      case 28: return "ACCOUNTMANAGERNUMBER";
      case 29: return "ACCOUNTMANAGERNAME";
      case 30: return "ROUTEMANAGER_NUMBER";
      case 31: return "ROUTEMANAGER_NAME";
      case 32: return "EMPLOYEENUMBER";
      case 33: return "SORTBATCHDEFINITION";
      case 34: return null;
      case 35: return "SPAREROUTE";
      case 36: return "SPLITPERPACKINGDEPT";
      case 37: return null;
      case 38: return null;
      case 39: return null;
      case 40: return null;
      case 41: return "PRINTTRANSPORTLABELS";


      default: return null;
    }
  }
  /**
   * A column tied to a module or setting shows only when its cached flag is true; every other
   * column, including 36, always shows. For example, a plant without the WASHROOM module hides
   * columns 37 to 40.
   */
  public boolean isColumnSuposeToShow(int column) {
      if (column == 33) { return useSystemSorting; }
      if (column == 34) { return useCOMMISION; }
      if (column == 35) { return settlementActive; }
      if (column == 37 || column == 38 || column == 39 || column == 40) { return hasWashroom; }
      if (column == 41) { return hasPrintTransportLabelsInAdv; }
      if (column == 42) { return hasROUTESORTING; }
      return true;
  }
}
