/*
 * A dialog for moving a list of billing stops from one route control (a route on a driving date)
 * to a destination route and date that the user picks. The constructor drops stops that may not be
 * moved, then fillInfo shows the source route and date and gathers the delivery schemes of the
 * stops' customers. Those schemes limit the routes offered in the destination combo box, which is
 * refreshed whenever the destination date changes. actionOk checks the choice and calls the
 * billing manager's moveStops. When the WASHROOM module is active, it also checks pick lists and
 * truck stockrooms and then previews a truck move report.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
   * <p>Description: Perform moving stops to other routes</p>
 */
public class MoveStopForm extends ABSSelectionDialog {
  private String SPACE = " ";
  /**
   * Assigned only in initializeMainPanel, so that method must have run before the constructor body
   * calls setTitle and fillInfo.
   */
  ABSResourceBundle res;
  JLabel lblMoveStops;

  JLabel lblDate;
  JABSDateField dfDate;
  JABSRedisplayDate txtRedisplayDate;
  JLabel lblRoute;
  JABSRedisplayField txtRoute;

  JABSFaddingLabel titleDestinationRoute;
  JLabel lblDestDate;
  JABSDateField dfDestDate;
  JABSRedisplayDate txtDestRedisplayDate;
  JLabel lblDestRoute;
  RouteComboBox cmbDestRoute;

  ArrayList stops;
  RouteControl rc;

  /**
   * Stays null until fillInfo builds it; the destination-date listener checks this before
   * refreshing the route combo.
   */
  ArrayList<DeliveryScheme> allSchemes = null;

  /**
   * True when the current plant has the WASHROOM module. It turns on the pick-list and
   * truck-stockroom checks and the move report in actionOk; a failed lookup counts as false.
   */
  boolean moduleWASHROOM;
  /**
   * Filled at the end of fillInfo and passed to the truck move report as its user group parameter.
   */
  long userGroupID = 0;

  /**
   * When true, the stop filter also depends on the route control's PocketPC status. A lookup
   * failure is only logged and leaves it false.
   */
  private boolean hasRouteAssitantPDS;

  public MoveStopForm() throws Exception {
    this(MainFrame.getInstance(), new ArrayList(), new RouteControl(-1));
  }

  public MoveStopForm(Frame f, ArrayList stops, RouteControl rc) throws Exception {
    super(f);

    try {
      moduleWASHROOM = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
    } catch (Exception ex) {
      moduleWASHROOM = false;
    }

    hasRouteAssitantPDS = false;
    try {
      hasRouteAssitantPDS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTPDS");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }

    // The loop below removes entries from the caller's list itself, because the field and the
    // parameter are the same ArrayList.
    this.stops = stops;

    Iterator it = stops.iterator();
    while (it.hasNext()) {
      Stop stop = (Stop) it.next();
      // Stops with status 0 or 4 are kept, and status 3 is kept only when it has a reason code.
      // For example, status 3 with no reason code, or status 1, is removed.
      if ((stop.getStatus() != 0) && (stop.getStatus() != 4) && ((stop.getStatus() != 3) ||
          (stop.getReasonCode() == null))) {
        it.remove();
      }
      else {
        if (hasRouteAssitantPDS) {
          // A PocketPC status of 0 keeps every stop. Status 2 keeps stops that have a reason code,
          // or that have neither a reason code nor an arrival time. Any other status removes all
          // remaining stops.
          boolean isEnabled = (rc.getPocketPCStatus() == 0) ||
              (rc.getPocketPCStatus() == 2 && stop.getReasonCode() != null) ||
              (rc.getPocketPCStatus() == 2 && (stop.getReasonCode() == null && stop.getArrivalTime() == null));
          if (!isEnabled) {
            it.remove();
          }
        }
      }
    }

    // Assigned only after filtering, because fillInfo reads this.rc while the loop uses the
    // parameter.
    this.rc = rc;
    setTitle(res.getString("titleMove_Stops"));
    fillInfo();
  }
  public void fillInfo() {
    // The count shown is the number of stops left after the constructor's filter.
    lblMoveStops.setText(res.getString("lblMoveStops_Text") + " " + stops.size() + " " + res.getString("lblMoveStops_Text2"));
    dfDate.setDate(rc.getDrivingDate());
    dfDate.setEnabled(false);
    txtRedisplayDate.setDate(rc.getDrivingDate());
    if (rc.getRoute() != null) {
      txtRoute.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
    }
    // When the route control also has a DTO route, its number and description replace the regular
    // route's text.
    if (rc.getDTORoute() != null) {
      txtRoute.setText(String.valueOf(rc.getDTORoute().getRouteNumber()), rc.getDTORoute().getDescription());
    }
    // If setting this date fires the destination-date listener, the refresh there is skipped,
    // because allSchemes is only built below; the refresh at the end of this method loads the
    // combo.
    dfDestDate.setDate(rc.getDrivingDate());
    txtDestRedisplayDate.setDate(rc.getDrivingDate());

    allSchemes =new ArrayList<DeliveryScheme>();
    Iterator it = stops.iterator();

    while (it.hasNext()){
      Stop stop = (Stop)it.next();
      RouteStop rs = stop.getRouteStop();
      try {
        // Reloads the stop's route stop from the server. If this throws, including when the stop
        // has no route stop, rs keeps the stop's own value.
        rs =(RouteStop)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(rs.getID(), RouteStop.class);
      }
      catch (Exception e){
        ExceptionHandler.handle(e);
      }

      ArrayList<DeliveryScheme> ar = null;

      try {
        long customerId = -1;
        int drivingDay = -1;

        // A loaded route stop supplies the customer and its route's driving day. Without one, the
        // stop's customer and the weekday of the source driving date are used instead.
        if (rs != null) {
          customerId = rs.getCustomer().getID();
          drivingDay = (int) rs.getRoute().getDrivingDay().getID();
        }

        else {
          customerId = stop.getCustomer().getID();
          drivingDay = ABSUtil.getJAVADayOfWeek(rc.getDrivingDate());
        }
        ar = ProxyAppServer.getInstance().getCustomerMgr().
            getCustomerDeliverySchemeForDay(customerId, drivingDay, true);
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      if (ar != null) {
        // Schemes are appended for each stop with no de-duplication, so stops of the same customer
        // add the same schemes again.
        allSchemes.addAll(ar);
      }
    }

    // Lists only the routes that fit the collected schemes on the source date. This overload takes
    // no plant ID, unlike the listener's refresh.
    cmbDestRoute.refreshForRouteControls(rc.getDrivingDate(),null,false,false,allSchemes);
    userGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
  }

  public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

    lblMoveStops = new JLabel("      ");

    lblDate = new javax.swing.JLabel();
    lblDate.setText(res.getString("lblDate_Text1"));
    dfDate = new JABSDateField();
    txtRedisplayDate = new JABSRedisplayDate(0);

    lblRoute = new javax.swing.JLabel();
    lblRoute.setText(res.getString("lblRoute_Text1"));
    txtRoute = new JABSRedisplayField();
    txtRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    titleDestinationRoute = new JABSFaddingLabel();
    titleDestinationRoute.setText(res.getString("titleDestinationRoute_Text"));

    lblDestDate = new javax.swing.JLabel();
    lblDestDate.setText(res.getString("lblDate_Text1"));
    dfDestDate = new JABSDateField();
    dfDestDate.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        // Only selectedItem changes react. The redisplay field follows the new date, and the route
        // list is rebuilt for that date and the current plant.
        if (evt.getPropertyName().equals("selectedItem")) {
          txtDestRedisplayDate.setDate(dfDestDate.getSQLDate());
          if (allSchemes != null) {
            cmbDestRoute.refreshForRouteControls(dfDestDate.getSQLDate(), null, false, false,
            ABSSettings.getCurrentBusinessUnit().getPlant().getID(), allSchemes);
          }
        }
      }
    });

    txtDestRedisplayDate = new JABSRedisplayDate(0);

    lblDestRoute = new javax.swing.JLabel();
    lblDestRoute.setText(res.getString("lblRoute_Text1"));
    cmbDestRoute = RouteComboBox.createComboBox();
    cmbDestRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

    mainPanel = new ABSGridBagPanel();

    mainPanel.addComponent(lblMoveStops, 1, 2);

    mainPanel.addComponent(lblDate, 2, 1);
    mainPanel.addComponent(dfDate, 2, 2);
    mainPanel.addComponent(txtRedisplayDate, 2, 3);
    mainPanel.addComponent(lblRoute, 3, 1);
    mainPanel.addFilledComponent(txtRoute, 3, 2, 2, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addFilledComponent(titleDestinationRoute, 4, 1, 3, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblDestDate, 5, 1);
    mainPanel.addComponent(dfDestDate, 5, 2);
    mainPanel.addComponent(txtDestRedisplayDate, 5, 3);
    mainPanel.addComponent(lblDestRoute, 6, 1);
    mainPanel.addFilledComponent(cmbDestRoute, 6, 2, 2, 1, GridBagConstraints.HORIZONTAL);
  }

  public boolean actionOk() {
    ArrayList<PickList> pickListL = new ArrayList<PickList>();
    long sourceStockroomLocID = -1, targetStockroomLocID = -1;
    String truckSource = "",truckTarget ="";

    // Both a destination route and a destination date are required.
    if (cmbDestRoute.getSelectedItem() == null ||
       (dfDestDate.getSQLDate()== null)) {
      JOptionPane.showMessageDialog(this,res.getString("msgYou_must_select_a"));
      return false;
    }
    else if(rc.getRoute() != null && rc.getRoute().getID()==((Route)cmbDestRoute.getSelectedItem()).getID()
            && ABSUtil.compareSQLDates(dfDate.getSQLDate(),dfDestDate.getSQLDate())==0) {
      JOptionPane.showMessageDialog(this,res.getString("msgYou_cannot_move_to"));
      return false;
    }
    else if(rc.getPackingstatus() == 2) {
      JOptionPane.showMessageDialog(this,res.getString("msgAlready_printed"));
    }
    else if(rc.getPackingstatus() > 2) {
      JOptionPane.showMessageDialog(this,res.getString("msgAlready_printed1"));
    }

    try {
      Date destDate = dfDestDate.getSQLDate();
      long plantId = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
      // If the destination date is a non-business day for the plant, the move is refused.
      // Exceptions in this block are reported and checking continues.
      boolean isNonBusinessDayForPlant = ProxyAppServer.getInstance().getCustomerMgr().isNonBusinessDayForPlant(plantId,ABSUtil.fromDateToLong(destDate));
      if (isNonBusinessDayForPlant) {
        JOptionPane.showMessageDialog(this,res.getString("msgNonBusinessDayForPlant"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // The server returns the ID of a stop whose customer does not do business on that date. The
      // loop finds that stop so its customer number and stop number can be shown in the message.
      long stopId = ProxyAppServer.getInstance().getCustomerMgr().getCustomerWithNonBusinessDay(stops,ABSUtil.fromDateToLong(destDate));
      if (stopId > 0) {
        boolean found = false;
        Iterator it = stops.iterator();
        Stop s = null;
        while (it.hasNext() && !found) {
          s = (Stop)it.next();
          found = s.getID()==stopId;
        }
        JOptionPane.showMessageDialog(this,res.getString("msgNonBusinessDayForCust1") + " " + s.getCustomer().getNumber() + " " + res.getString("msgNonBusinessDayForCust2") + " " + s.getStopNumber() + " " + res.getString("msgNonBusinessDayForCust3"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }

    try {

      if(moduleWASHROOM) {

        String reasonCode = null;
        long plId = 0;
        long reasonCodeID;
        try {

          Plant plant = (Plant) ProxyAppServer.getInstance().getPlantMgr().genericLoad(ABSSettings.getCurrentBusinessUnit().
              getPlant().getID(), Plant.class);
          plId = plant.getID();
          // The reason code comes from a plant system setting. Any failure to read it, or to
          // resolve it to an ID, aborts with a dialog.
          reasonCode = (String) ProxyAppServer.getInstance().getSettingValue(plant, "REASONCODEMOVETRUCKSTOCK");
          reasonCodeID = -1;


        } catch (Exception ex) {

          ExceptionHandler.handleWithDialog(ex,
              "Error when determine reasoncode based on REASONCODEMOVETRUCKSTOCK system setting for plantID = " +
              plId + " please check !");
          return false;
        }

        try {

          // The ID lookup is skipped when the setting has no value.
          if (reasonCode != null) {
            reasonCodeID = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("REASONCODE","CODE","REASONCODE_ID",reasonCode);
          }

        } catch (Exception ex) {

          ExceptionHandler.handleWithDialog(ex,
              "Error when determine reasoncode based on REASONCODEMOVETRUCKSTOCK system setting for plantID = " +
              plId + " please check !");
          return false;
        }

        // These are the pick lists tied to the source route control.
        pickListL = ProxyAppServer.getInstance().getStockRoomMgr().getPickListsForMoveStops(rc.getID());
        Iterator it = pickListL.iterator();
        // After the loop, pl holds the last pick list checked, or a new empty one if there were
        // none; the missing-stockroom message below uses its processing stockroom.
        PickList pl = new PickList();
        // every pick list of the route must be in status 30 before the stops can be moved
        while (it.hasNext()){
          pl = (PickList)it.next();
          if (!pl.getStatus().getCode().equals("30")){
            JOptionPane.showMessageDialog(this,res.getString("msgNot_confirmed1") +" "+pl.getPicklistNumber()+" "+ res.getString("msgNot_confirmed2"));
            return false;
          }
        }

          // Finds the truck assigned to the destination route on the destination date. The move is
          // refused if there is no truck or the truck has no stockroom.
          VStockRoomPerRoute vStockRoomPerRoute = ProxyAppServer.getInstance().getDeliveryMgr().
              getRouteFromVStockRoomPerRoute(((Route) cmbDestRoute.getSelectedItem()).getID(),ABSUtil.fromDateToLong(dfDestDate.getSQLDate()));

          if(vStockRoomPerRoute.getTruck() == null){
            JOptionPane.showMessageDialog(this,res.getString("msgNot_truck1") +" "+  vStockRoomPerRoute.getRoute().getRouteNumber() + "." + res.getString("msgNot_truck2") );
            return false;
          }
          if(vStockRoomPerRoute.getTruck().getStockRoom() == null){
            JOptionPane.showMessageDialog(this,res.getString("msgNot_stockroom1") +" "+  vStockRoomPerRoute.getRoute().getRouteNumber()+" " + res.getString("msgNot_stockroom2") + " "+  vStockRoomPerRoute.getRouteControl().getTruckcode() + ". " + (pl.getProcessingStockroom()!=null?res.getString("msgNot_stockroom3") + " "+  pl.getProcessingStockroom().getCode() + " " + res.getString("msgNot_stockroom4")  + "." : ""));

            return false;
          }
          // Uses -1 when the destination truck has no stockroom location.
          targetStockroomLocID = vStockRoomPerRoute.getTruck().getStockRoomLocation()!=null?(vStockRoomPerRoute.getTruck().getStockRoomLocation().getID()):-1;
          truckTarget =vStockRoomPerRoute.getRouteControl().getTruckcode();

          // The source truck is found from the regular route and the source driving date, and its
          // location also falls back to -1.
          VStockRoomPerRoute sourceStockRoomPerRoute = ProxyAppServer.getInstance().getDeliveryMgr().
              getRouteFromVStockRoomPerRoute(rc.getRoute().getID(),ABSUtil.fromDateToLong(rc.getDrivingDate()));

          sourceStockroomLocID = sourceStockRoomPerRoute.getTruck().getStockRoomLocation()!=null?(sourceStockRoomPerRoute.getTruck().getStockRoomLocation().getID()):-1;
          truckSource =sourceStockRoomPerRoute.getRouteControl().getTruckcode();
        }
      }
      catch (Exception e) {
        ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_move_stops"));
        return false;
      }

      try {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Without WASHROOM, both stockroom location IDs stay -1 and both truck codes stay empty.
        ArrayList idS = ProxyAppServer.getInstance().getBillingMgr().moveStops(stops,ABSUtil.fromDateToLong(dfDestDate.getSQLDate()),(Route)cmbDestRoute.getSelectedItem(),rc.getPackingstatus(),ABSUtil.fromDateToLong(rc.getDrivingDate()),sourceStockroomLocID,targetStockroomLocID);
        // The report is previewed only when pick lists were found and moveStops returned a
        // non-empty ID list.
        if(moduleWASHROOM && pickListL != null && pickListL.size()>0 && idS != null && idS.size()>0){

          Language language = null;
          // The current language is used if it translates descriptions; otherwise the plant's
          // language is used. It is then reloaded so its code can be read.
          if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
             language = ABSSettings.getCurrentLanguage();
          }else{
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
          }
          language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);

          ReportEngineNew ren = new ReportEngineNew("ReportTruckMoveList.rpt");

          ren.setParameter("{?PARAM_FROM_TRUCK}", truckSource);
          ren.setParameter("{?PARAM_TO_TRUCK}", truckTarget);
          ren.setParameter("{?PARAM_PROCESS_DATE}", String.valueOf(dfDestDate.getSQLDate()));
          ren.setParameter("{?PARAM_PAGEBREAK_PER_TRUCK}","false");
          ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
          ren.setParameter("{?PARAM_USERGROUP_ID}", String.valueOf(userGroupID));
          PrintingEngineManager.getInstance().printPreview(ren);

        }

      }
      catch (Exception e) {
        // Errors from the move or from the report preview are shown in a dialog, and the method
        // returns true in that case too.
        ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_move_stops"));
        return true;
      }
      finally {
        // Restores the normal cursor on every path after the wait cursor was set.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
      return true;
    }
  }
