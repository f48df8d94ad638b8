/*
 * Settles, for one plant, the route controls with route number 1000 and settlement status 1 that
 * match today's driving date, calling completeSettlement for each returned ID. It first checks
 * whether the plant has a named module; the result is passed to every settlement call. Progress is
 * sent through a proxy listener that writes to the plant process's job log, after a server
 * callback thread with a listener that ignores calls has been started. Route failures are only
 * reported, and a null query result means nothing is started or logged.
 */
package obvatia.bl.customer;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.IProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SettleWebCatalogRoutesProcessing implements MethodObject {

  private Session session = AppServer.getCurrentSession();
  /**
   * Set at the start of each run from the module check and passed to completeSettlement for every
   * route.
   */
  boolean hasBlueMartiniModule = false;
  private IPDRouteControl pdRouteControl;

  /**
   * run process
   *
   * @param  plantProcess PlantProcess
   * @throws java.lang.Exception
   */
  public void runProcess(PlantProcess plantProcess) throws Exception {
      try{
        // A result of 0 from hasModule is taken as the module being present; any other result sets
        // the flag false.
        hasBlueMartiniModule = ServerMgr.getInstance().hasModule(plantProcess.getPlant().getCode(), "BLUEMARTINI") == 0;
      }
      catch(Exception e){
          // The error is handled and the run continues with the flag unchanged, which is false on
          // a fresh instance.
          ExceptionHandlerServer.handle(e);
      }

      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("plant", 1, plantProcess.getPlant().getID(), 9);
      sc.addCondition("routenr", 1, 1000L, 9);
      sc.addCondition("settlementstatus", 1, 1L, 9);
      // The date comes from the system clock at each run, so only routes for the current date are
      // selected.
      sc.addCondition("drivingDate", 6, new java.sql.Date(Calendar.getInstance().getTime().getTime()), 9);

      // Obtained as a bean from the container on each run.
      SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);

      ArrayList ids = pdRouteControl.getCollectionForSettleWebCatalogRoutes(sc);
      if (ids != null) {
          Iterator it = ids.iterator();
          long rcID = -1;

          /* We need a callbackObject and a callbackThreadServer for the construction of the proxyPL */
          CallbackObject callbackObj = new CallbackObject("" +  this.hashCode());
          // Uses the server's callback manager; the thread is started before the proxy is built on
          // the same callback object.
          CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new MyDummyProgressListener(), callbackObj, false, ServerMgr.getInstance().getCallbackManager());
          callbackThreadServer.start();

          ProxyCallbackProgressListenerWithLogger proxyPL = null;

          proxyPL = new ProxyCallbackProgressListenerWithLogger(  callbackObj,
                                                                  plantProcess.getAbsLogProcessJob(),
                                                                 "CompleteSettlement", true);

          // startProcess before the loop and endProcess after it bracket every route in one logged
          // process.
          proxyPL.startProcess();
          while (it.hasNext()) {
              // Each ID must be a Long; any other element type throws a ClassCastException outside
              // the per-route try block.
              rcID = ((Long) it.next()).longValue();

              try {
                // The plant process status is left unchanged when a route fails.
                settlementAndSoilCountProcessing.completeSettlement(proxyPL, rcID, hasBlueMartiniModule);

              } catch (Exception e) {
                  //An error on one route is reported but does not stop the remaining routes
                  proxyPL.setMessage("Error: " + e.getMessage());

             }
          }
          // Uses the session captured when this object was built.
          proxyPL.endProcess(this.session);
      }
  }

  /**
   * Progress listener that ignores all calls.
   */
  public static class MyDummyProgressListener implements IProgressListener {

  public void startProcess() {
  }

  public void endProcess() {
  }

  public void setNoOfUnitsBar(int noOfUnits) {
  }

  public void setNoOfSubunitsBar(int noOfSubunits) {
  }

  /**
   * Always reports not cancelled, so nothing reading this listener sees a cancel request.
   */
  public boolean isProcessCancelled() {
    return false;
  }

  public boolean isProcessStarted() {
    return false;
  }

  public boolean isProcessEnded() {
    return false;
  }

  public void setCurrentNoOfUnitsBar(int currentNoOfUnits) {
  }

  public void setCurrentNoOfSubunitsBar(int currentNoOfSubunits) {
  }

  public void appendMessagesToWindow(ArrayList msgLines) {
  }

  public void setProcessedObjects(ArrayList processedObjects) {
  }

  public void setCallbackObject(CallbackObject callbackObj) {
  }

  /**
   * Returns null instead of the object given to setCallbackObject, which is discarded.
   */
  public CallbackObject getCallbackObject() {
    return null;
  }
  }

}
