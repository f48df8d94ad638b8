/*
 * Settles, for one plant, the route controls with route number 9000 and settlement status 1 that
 * match today's driving date, calling completeSettlement for each returned ID. Progress is sent
 * through a proxy listener that writes to the plant process's job log; a callback thread with a
 * listener that ignores calls is started before the proxy is built. A failing route is reported
 * through the proxy and sets the plant process status to 3, but the remaining routes are still
 * processed. When the query returns null, no process is started or logged.
 */
package obvatia.bl.customer;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dal.billing.IPDRouteControl;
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
public class SettleSubcontractorRoutesProcessing implements MethodObject {

  /**
   * Captured at construction and passed to endProcess once all routes are done.
   */
  private Session session = AppServer.getCurrentSession();
  private IPDRouteControl pdRouteControl;

  /**
   * Passed as the last argument of completeSettlement for every route; nothing in this class sets
   * it.
   */
  boolean hasContractPO = false;

  public SettleSubcontractorRoutesProcessing() {
  }
  /**
   * run process
   *
   * @param  plantProcess PlantProcess
   * @throws java.lang.Exception
   */
  public void runProcess(PlantProcess plantProcess) throws Exception {

      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("plant", 1, plantProcess.getPlant().getID(), 9);
      sc.addCondition("routenr", 1, 9000L, 9);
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

          /* We need a callbackObject and a callbackThread for the construction of the proxyPL */
          CallbackObject callbackObj = new CallbackObject("" +  this.hashCode());
          CallbackThread callbackThread = new CallbackThread(new MyDummyProgressListener(), callbackObj);
          // Started before the proxy is built, since the proxy is constructed on the same callback
          // object.
          callbackThread.start();

          ProxyCallbackProgressListenerWithLogger proxyPL = null;

          proxyPL = new ProxyCallbackProgressListenerWithLogger( callbackObj,
                                                                 plantProcess.getAbsLogProcessJob(),
                                                                 "CompleteSettlement", true);

          // startProcess before the loop and endProcess after it bracket every route in one logged
          // process.
          proxyPL.startProcess();
          while (it.hasNext()) {
              rcID = ((Long) it.next()).longValue();

            try {
              // Each ID must be a Long; any other element type throws a ClassCastException outside
              // this try block.
              settlementAndSoilCountProcessing.completeSettlement(proxyPL, rcID, this.hasContractPO);

            } catch (Exception e) {

                proxyPL.setMessage("Error: " + e.getMessage());
                // Status 3 is set on each failure and is not reset by later successful routes.
                if (plantProcess != null) plantProcess.setStatus(3);

           }
          }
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
