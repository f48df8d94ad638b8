/*
 * Shows the containers picked up for one route control in a RouteControlContainersPickedUpTable,
 * inside an 800 by 600 dialog centred on screen. Construction runs jbInit, sets the titles, adds
 * the table and fills its header from the route control. It then asks the delivery manager to add
 * container pick-ups if needed, and only after that populates the table. The Frame-only
 * constructor leaves the route control null. Errors go to ExceptionHandler and do not stop
 * construction.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

public class RouteControlContainersPickedUpDialog extends ABSSimpleDialog {
  private ABSResourceBundle res = ABSResourceBundle.getBundle("RouteStatusControl_Res");
  private RouteControl routeControl;
  private RouteControlContainersPickedUpTable routeControlContainersPickedUpTable;

  public RouteControlContainersPickedUpDialog(Frame frame) {
    this(frame, null);
  }

  public RouteControlContainersPickedUpDialog(RouteControl routeControl) {
    this(MainFrame.getInstance(), routeControl);
  }

  public RouteControlContainersPickedUpDialog(Frame frame,
      RouteControl routeControl) {
    super(frame);
    this.routeControl = routeControl;
    initialize();
    setSize(800, 600);
    setLocationRelativeTo(null); // needed to align the dialog to middle of screen
  }

  private void initialize() {
    try {
      jbInit();
      setTitle(res.getString("titleRouteControlContainersPickedUp"));
      titleForm.setText(res.getString("titleRouteControlContainersPickedUp"));
      routeControlContainersPickedUpTable = new RouteControlContainersPickedUpTable();
      add(routeControlContainersPickedUpTable);
      routeControlContainersPickedUpTable.displayTableHeaderInfo(routeControl);

      // This runs before populate, so the table loads after the server call.
      addContainerPickedUpsIfNeededAtInitialization();

      routeControlContainersPickedUpTable.populate();
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  private void addContainerPickedUpsIfNeededAtInitialization(){
    try {
      // ServerArchipelException is handled here; any other exception reaches the catch in
      // initialize.
      ProxyAppServer.getInstance().getDeliveryMgr().addContainerPickedUpsIfNeededAtInitialization(routeControl);
    } catch (ServerArchipelException e) {
      ExceptionHandler.handle(e);
    }
  }

  @Override
  public boolean actionsBeforeClosing() {
    return true;
  }
}
