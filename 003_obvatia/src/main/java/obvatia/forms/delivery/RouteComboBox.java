/*
 * Fills a Swing combo box with routes fetched from the delivery manager on the application server.
 * Each refresh variant replaces the rows of the shared RouteComboModel with one server result.
 * Some variants store the day, plant and depot they loaded in dayID, plantID and depotID. When the
 * inherited optimiseCombo flag is set, those variants skip the server call if the keys have not
 * changed; -1 in a field means nothing is cached. Each server error goes to ExceptionHandler and
 * leaves the list empty. Depending on the variant, the list holds Route, RouteStop or RouteControl
 * objects.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.models.delivery.RouteComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

public class RouteComboBox extends JABSComboBox {
  /**
   * Backing model; every refresh replaces its rows through setDataArray or clears them with
   * removeAllRows.
   */
  private RouteComboModel model;
  /**
   * Cache key of the last day-based load; -1 makes the next day-based refresh call the server.
   */
  private long dayID = -1L;
  /**
   * Plant of the last plant-scoped load, compared by refresh(Day...) and refresh(long) before they
   * skip a reload; -1 means none.
   */
  private long plantID = -1L;
  /**
   * Depot of the last refresh(Day, long, boolean) load; only that variant reads it.
   */
  private long depotID = -1L;
  /**
   * Sent to the server as the active filter; the route-control queries add an ACTIVE condition
   * only when it is neither null nor empty.
   */
  private String routeActive = "Y";
  /**
   * Per instance. The createComboBox call that built this combo decides the value that
   * refresh(long) passes on to the server.
   */
  private boolean onlyRouteNumbers = false;
  /**
   * Together with prevPlantId, the keys of the last refreshForRouteControls(Date, long) call,
   * compared to skip a repeated load.
   */
  private Date prevDate = null;
  private long prevPlantId = -1L;

  /**
   * Held for callers through getDummyStop and setDummyStop; no refresh reads or changes it.
   */
  private Stop dummyStop;

  RouteComboBox(RouteComboModel myRouteCmbModel) {
    super(myRouteCmbModel);
    this.model = myRouteCmbModel;
  }

  /**
   * Builds a combo with the full column layout. Its onlyRouteNumbers flag is false.
   */
  public static RouteComboBox createComboBox() {
    return createComboBox(false);
  }

  /**
   * The same flag sets the model's column layout and the combo's onlyRouteNumbers, which
   * refresh(long) sends to getAllRoutesForCombo.
   */
  public static RouteComboBox createComboBox(boolean onlyOneColumn) {

    RouteComboModel routeCmbModel = new RouteComboModel(onlyOneColumn);
    // Only this combo's flag is set.
    RouteComboBox routeComboBox = new RouteComboBox(routeCmbModel);
    routeComboBox.onlyRouteNumbers = onlyOneColumn;
    return routeComboBox;
  }

  public void setRouteActive(String activeYN) {
    this.routeActive = activeYN;
  }

  public String getRouteActive() {
    return routeActive;
  }

  /**
   * Makes sure the route is in the list, so it can be selected even where the last load left it
   * out.
   */
  public void refresh(Route route) {
    // The route is looked up by id, so an id already in the list is not added twice; a null route
    // does nothing.
    if (route != null && model.getIndexOf(route.getID()) < 0) {
      try {
        model.addObject(route);
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
      }
    }
  }

  public void refresh(Day day) {
    refresh(day, false);
  }

  public void refresh(Day day, boolean isPackingDay) {
    // A null day empties the list and resets dayID, so a later refresh reloads even for the day
    // that was cached.
    if (day == null) {
      dayID = -1L;
      model.removeAllRows();
      return;
    }

    // The plant always comes from the current business unit, never from a parameter.
    long newPlantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();

    // Example: with optimiseCombo set, a second call for day 4 at plant 10 right after a
    // successful load returns at once and keeps the current rows.
    if (optimiseCombo && this.dayID == day.getID() && plantID == newPlantID) {
      return;
    } else {

      // The cache keys are updated before the call. If the call fails, the rows are cleared and
      // dayID is reset, so an identical call right after reloads.
      dayID = day.getID();
      plantID = newPlantID;
      try {

        model.setDataArray(
            ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForDay(day.getID(), plantID, routeActive,
                isPackingDay));

      } catch (Exception ex) {

        ExceptionHandler.handle(ex);
        dayID = -1L;
        model.removeAllRows();
      }
    }
  }

  /**
   * Loads routes for the day with no plant filter. It does not check the cache and resets
   * plantID, so the next plant-filtered refresh reloads.
   */
  public void refreshAllPlants(Day day) {
    if (day == null) {
      dayID = -1L;
      model.removeAllRows();
      return;
    }

    dayID = day.getID();
    plantID = -1L;

    try {

      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForDay(day.getID(), routeActive));

    } catch (Exception ex) {

      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }

  }

  public void refreshForDayDistrictRouteManager(long dayID, String minDistrictCode, String maxDistrictCode,
      long minRouteMgrNo, long maxRouteMgrNo, long plantID) {

    // A negative plant id falls back to the current business unit's plant. The dayID and plantID
    // parameters shadow the fields, so this load leaves the cache keys unchanged.
    if (plantID < 0)
      plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();

    try {

      model.setDataArray(
          ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForDayDistrictRouteManager(dayID, plantID,
              routeActive, ABSUtil.fromDateToLong(null), minDistrictCode, maxDistrictCode, minRouteMgrNo,
              maxRouteMgrNo));

    } catch (Exception ex) {

      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshOnDayPlant(Day day, long plant_ID) {
    if (day == null) {
      dayID = -1L;
      model.removeAllRows();
      return;
    }

    long newPlantID = plant_ID;

    // No cache check is made, so the server is always called; the stored keys let later cached
    // refreshes compare against this load.
    dayID = day.getID();
    plantID = newPlantID;
    try {

      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForDay(day.getID(), plant_ID,
          routeActive, -999L));

    } catch (Exception ex) {

      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshOnDaySysUser(Day day, long userID) {
    if (day == null) {
      dayID = -1L;
      model.removeAllRows();
      return;
    }

    long newUserID = userID;

    // Only dayID is stored; plantID keeps its previous value.
    dayID = day.getID();
    userID = newUserID;
    try {

      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForDayAndSystemUser(day.getID(),
          userID, routeActive));

    } catch (Exception ex) {

      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }

  }

  public void refresh(Day day, long depot_id) {
    refresh(day, depot_id, false);
  }

  public void refresh(Day day, long depot_id, boolean isPackingDay) {
    if (day == null) {
      dayID = -1L;
      model.removeAllRows();
      return;
    }

    long newPlantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();

    // The depot is part of the cache key, so changing only the depot forces a reload.
    if (optimiseCombo && this.dayID == day.getID() && plantID == newPlantID && depot_id == depotID)
      return;

    // Rows are cleared before the call, so a failed call leaves an empty list rather than the
    // previous routes.
    model.removeAllRows();

    dayID = day.getID();
    plantID = newPlantID;
    depotID = depot_id;
    ArrayList lines = null;

    try {

      lines = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForDay(day.getID(), plantID, routeActive,
          isPackingDay);

    } catch (Exception ex) {

      ExceptionHandler.handle(ex);
      dayID = -1L;
    }

    // After a failure lines is still null, so the method returns with the list empty; the dayID
    // reset makes the next call reload.
    if (lines == null)
      return;

    ArrayList data = new ArrayList();
    Iterator it = lines.iterator();

    while (it.hasNext()) {

      Route route = (Route) it.next();
      // Keeps a route whose depot id equals depot_id; when depot_id is -1, routes without a depot
      // are kept too. Example: depot_id 5 keeps a route at depot 5 and drops one with no depot.
      if (route.getDepot() != null && route.getDepot().getID() == depot_id)
        data.add(route);
      else if (route.getDepot() == null && depot_id == -1)
        data.add(route);
    }

    model.setDataArray(data);
  }

  public void refresh(long plant_id) {

    // Cached by plant only; the day and depot keys are neither checked nor changed.
    if (optimiseCombo && plantID == plant_id)
      return;

    plantID = plant_id;

    try {

      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForCombo(plant_id, routeActive,
          onlyRouteNumbers));
    } catch (Exception ex) {

      ExceptionHandler.handle(ex);
      // Reset so that the same plant is fetched again on the next call.
      plantID = -1L;
      model.removeAllRows();
    }
  }

  public void refresh(ArrayList day, long depot_id) {
    if (day == null) {
      dayID = -1L;
      model.removeAllRows();
      return;
    }

    // Stores the current plant but checks no cache; dayID is left as it was.
    plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
    model.removeAllRows();
    ArrayList lines = null;

    try {

      // Loads every route of the plant with full column data, then filters locally by day and
      // depot.
      lines = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForCombo(plantID, routeActive, false);

    } catch (Exception ex) {

      ExceptionHandler.handle(ex);
    }

    if (lines == null)
      return;

    ArrayList data = new ArrayList();
    Iterator it = lines.iterator();

    while (it.hasNext()) {

      Route route = (Route) it.next();

      // Day membership uses the list's contains, so the route's driving day must equal one of the
      // given Day objects.
      if (day.contains(route.getDrivingDay())) {

        if (route.getDepot() != null && route.getDepot().getID() == depot_id)
          data.add(route);
        else if (route.getDepot() == null && depot_id == -1)
          data.add(route);
      }
    }

    model.setDataArray(data);
  }

  public void refreshForNotCompletedRouteControls(java.sql.Date drivingDate) {

    try {
      SelectionCriteria sc = new SelectionCriteria();
      // The second addCondition argument is the comparison operator, the slot that the full
      // refreshForRouteControls fills from its operator variable.
      sc.addCondition("drivingDate", 1, drivingDate, 9);
      sc.addCondition("plant", 1,
          Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
      sc.addCondition("settlementstatus", 2,
          Integer.valueOf(3), 9);
      if (routeActive != null && !routeActive.equals(""))
        sc.addCondition("ACTIVE", 1, routeActive, 9);

      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesFromRouteControls(sc));
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForRouteControls(java.sql.Date drivingDate, long plantID) {
    // Returns early when compareSQLDates finds the same date and the plant equals the previous
    // one.
    if (ABSUtil.compareSQLDates(prevDate, drivingDate) == 0 && plantID == prevPlantId) {
      return;
    } else {

      try {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("drivingDate", 1, drivingDate, 9);
        sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
        prevPlantId = plantID;
        prevDate = drivingDate;

        ArrayList data = null;
        // With a non-positive plant or a null date, no server call is made and null goes to
        // setDataArray.
        if (plantID > 0 && drivingDate != null)
          data = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesFromRouteControls(sc);
        model.setDataArray(data);
      } catch (Exception ex) {
        ExceptionHandler.handle(ex);
        model.removeAllRows();
      }
    }
  }

  public void refreshForRouteControls(java.sql.Date drivingDate) {
    // With every flag null, only the date, plant and ACTIVE conditions apply, at the current plant
    // and with no scheme restriction.
    refreshForRouteControls(drivingDate, null, null, null);
  }

  public void refreshForRouteControls(java.sql.Date drivingDate, Boolean routeListPrinted) {
    refreshForRouteControls(drivingDate, routeListPrinted, null, null);
  }

  public void refreshForRouteControls(java.sql.Date drivingDate, Boolean routeListPrinted,
      Boolean routeSettlementPrinted, Boolean invoicesGenerated) {
    refreshForRouteControls(drivingDate, routeListPrinted, routeSettlementPrinted, invoicesGenerated,
        ABSSettings.getCurrentBusinessUnit().getPlant().getID(), null);
  }

  public void refreshForRouteControls(java.sql.Date drivingDate, Boolean routeListPrinted,
      Boolean routeSettlementPrinted, Boolean invoicesGenerated, long plantID, ArrayList<DeliveryScheme> dSchemes) {

    try {
      SelectionCriteria sc = new SelectionCriteria();

      sc.addCondition("drivingDate", 1, drivingDate, 9);
      sc.addCondition("plant", 1, Long.valueOf(plantID), 9);

      // Each Boolean filter has three states: null adds no condition, and true or false adds "Y"
      // or "N".
      if (routeListPrinted != null) {

        sc.addCondition("routeListPrinted", 1, routeListPrinted ? "Y" : "N", 9);
      }

      if (routeSettlementPrinted != null) {

        sc.addCondition("routesettlementprinted", 1,
            routeSettlementPrinted ? "Y" : "N", 9);
      }

      if (invoicesGenerated != null) {

        // The flag chooses the operator used against the value 1: operator 2 when true, 1 when
        // false.
        int operator = invoicesGenerated ? 2 : 1;

        sc.addCondition("invoicesGenerated", operator, Integer.valueOf(1), 9);
      }

      if (routeActive != null && !routeActive.equals(""))
        sc.addCondition("ACTIVE", 1, routeActive, 9);

      ArrayList data = null;
      // A non-positive plant or a null date skips the server and leaves null for setDataArray.
      if (plantID > 0 && drivingDate != null) {
        if (dSchemes == null) {
          data = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesFromRouteControls(sc);
        } else {
          // restrict routes to the given delivery schemes only
          data = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForSchemes(sc, dSchemes);
        }
      }
      model.setDataArray(data);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForSoilCountRouteControls(java.sql.Date drivingDate) {

    try {

      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllSoilCountRoutesFromRouteControls(
          ABSUtil.fromDateToLong(drivingDate), ABSSettings.getCurrentBusinessUnit().getPlant().getID(), routeActive));
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForRouteControlsWithPN(java.sql.Date drivingDate) {
    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("drivingDate", 1, drivingDate, 9);
      sc.addCondition("plant", 1,
          Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);

      // Same query as refreshForNotCompletedRouteControls, with a packingstatus condition in place
      // of settlementstatus.
      sc.addCondition("packingstatus", 4,
          Integer.valueOf(2), 9);

      if (routeActive != null && !routeActive.equals(""))
        sc.addCondition("ACTIVE", 1, routeActive, 9);

      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesFromRouteControls(sc));
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForPutUpPrintedRouteControls(java.sql.Date drivingDate) {
    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("drivingDate", 1, drivingDate, 9);
      sc.addCondition("plant", 1,
          Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);

      // Differs from refreshForRouteControlsWithPN only in the packingstatus operator and value.
      sc.addCondition("packingstatus", 2,
          Integer.valueOf(1), 9);

      if (routeActive != null && !routeActive.equals(""))
        sc.addCondition("ACTIVE", 1, routeActive, 9);

      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesFromRouteControls(sc));
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForDeliveryNote(long customerID, long dayID, long deliveryPointID) {
    refreshForDeliveryNote(customerID, dayID, deliveryPointID, false);
    // The keys are reset after loading customer routes, because the list no longer matches them;
    // the next refresh(Day) therefore reloads. The this prefix is needed because the dayID
    // parameter shadows the field.
    this.dayID = -1L;
    this.plantID = -1L;
  }

  public void refreshForDeliveryNote(long customerID, long dayID, long deliveryPointID, boolean isOrderByDayNo) {
    refreshForDeliveryNote(customerID, dayID, deliveryPointID, isOrderByDayNo, null);
  }

  public void refreshForDeliveryNote(long customerID, long dayID, long deliveryPointID, boolean isOrderByDayNo,
      java.sql.Date pnDrivingDate) {
    try {

      // Uses the current business unit's plant; the six-argument overload takes the plant
      // explicitly.
      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForCustomerForDay(customerID,
          dayID, ABSSettings.getCurrentBusinessUnit().getPlant().getID(), deliveryPointID, isOrderByDayNo,
          ABSUtil.fromDateToLong(pnDrivingDate)));

    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForClientDeliveryNote(long plantId, long customerID, long dayID, long deliveryPointID,
      java.sql.Date deliveryDate) {

    try {

      // Fills the list with route stops rather than routes.
      model.setDataArray(
          ProxyAppServer.getInstance().getDeliveryMgr().getAllRouteStopsForCustomerForDay(customerID, dayID,
              plantId, deliveryPointID, ABSUtil.fromDateToLong(deliveryDate)));
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForRouteControls(java.sql.Date drivingDate, Boolean routeListPrinted,
      Boolean routeSettlementPrinted, Boolean invoicesGenerated, ArrayList dSchemes) {
    refreshForRouteControls(drivingDate, routeListPrinted, routeSettlementPrinted, invoicesGenerated,
        ABSSettings.getCurrentBusinessUnit().getPlant().getID(), dSchemes);
  }

  public void refreshForCustAndDate(long customerID, Date deliveryDate) {

    ArrayList routes = null;
    // Rows are cleared first, so if both lookups fail or find nothing, the list stays empty.
    model.removeAllRows();

    try {

      routes = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForCustomerAndDrivingDate(customerID,
          ABSUtil.fromDateToLong(deliveryDate), false);

      // Retries with the last argument true when the first lookup returns null or no routes.
      if (routes == null || routes.size() == 0)
        routes = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForCustomerAndDrivingDate(customerID,
            ABSUtil.fromDateToLong(deliveryDate), true);

    } catch (Exception ex) {

      ExceptionHandler.handle(ex);
    }

    if (routes != null)
      model.setDataArray(routes);
  }

  public void refreshForUseAtSpecialOrders(ArrayList<RouteControl> routeControls) {
    try {

      // No server call is made; the list then holds RouteControl objects, which
      // setFirstRouteUsingDummy cannot cast to Route.
      model.setDataArray(routeControls);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void setFirstRouteUsingDummy() {

    // Requires the list to hold Route objects, because each element is cast to Route.
    ArrayList data = model.getDataArray();

    if (data == null || data.size() == 0) {

      return;
    } else {

      // A single route is selected at once, and the loop below can still replace that selection.
      if (data.size() == 1) {

        // select the record in model.dataArray at 0 index...
        this.setSelectedIndex(0);
      }

      Route firstRouteWithDummy0 = null;
      Route firstRouteWithDummyID = null;
      Iterator it = data.iterator();

      // Despite the variable names, the loop keeps the last matching route of each kind, not the
      // first.
      while (it.hasNext()) {

        Route r = (Route) it.next();

        if (r.getDummy() != null) {

          if (r.getDummy().equals("0"))
            firstRouteWithDummy0 = r;
          else
            firstRouteWithDummyID = r;
        }
      }

      // A route with any dummy other than "0" wins over one with "0". Example: routes A (no
      // dummy), B ("0") and C ("X") select C; with only A and B, B is selected; with several
      // routes and no dummy, the selection is unchanged.
      if (firstRouteWithDummyID != null)
        this.setSelectedItem(firstRouteWithDummyID);
      else if (firstRouteWithDummy0 != null)
        this.setSelectedItem(firstRouteWithDummy0);
    }
  }

  public void refreshForDeliveryNote(long customerID, long dayID, long deliveryPointID, boolean isOrderByDayNo,
      java.sql.Date pnDrivingDate, long plantID) {

    try {

      // Same as the five-argument overload, except that the plant is given rather than read from
      // the current business unit.
      model.setDataArray(ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForCustomerForDay(customerID,
          dayID, plantID, deliveryPointID, isOrderByDayNo, ABSUtil.fromDateToLong(pnDrivingDate)));

    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }
  }

  public void refreshForClientDeliveryNoteWithRoute(long customerID, long plantID, long id, long dayNr,
      long deliveryPointID, java.sql.Date deliveryDate) {

    try {

      ArrayList routes = new ArrayList();

      routes = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForCustomerForDay(customerID, dayNr,
          plantID, deliveryPointID, false, ABSUtil.fromDateToLong(deliveryDate));

      // Wraps each route in a RouteStop with stop id -1, giving the same element type that
      // refreshForClientDeliveryNote loads.
      ArrayList routeStops = new ArrayList(routes.size());
      Iterator it = routes.iterator();

      while (it.hasNext()) {
        RouteStop rs = new RouteStop();
        Route r = (Route) it.next();
        rs.setRoute(r);
        rs.setStopID(-1L);
        routeStops.add(rs);
      }
      model.setDataArray(routeStops);

    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
      model.removeAllRows();
    }

  }

  public Stop getDummyStop() {
    return dummyStop;
  }

  public void setDummyStop(Stop dummyStop) {
    this.dummyStop = dummyStop;
  }
}
