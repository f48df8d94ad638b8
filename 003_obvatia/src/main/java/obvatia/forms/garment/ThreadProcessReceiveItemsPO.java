/*
 * Receives ID codes into stock for a purchase order line on a background thread while a progress
 * dialog shows the server's progress. The constructor stores every parameter, opens the dialog,
 * and starts a CallbackThread bound to a CallbackObject named after this thread's hash code, so
 * the server can report through it. Once this thread is started, run makes a single server call
 * and passes its result to direct label printing.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class ThreadProcessReceiveItemsPO extends Thread implements ABSProcessListener {

  public final static String SPACE = " ";
  private JGenerationProgress progressDlg;
  private ABSResourceBundle res;

  private ArrayList idCodesList = null;
  private boolean forUnique;
  private boolean customerOwned;
  private boolean isRecordPassiveStock;
  private boolean temporaryID;
  private boolean isUpdatingTransferStock;
  private StockRoom stockroom;
  private Product product;
  private SizeDefinition size;
  private long gradeID;
  private long customerID;
  private long supplierID;
  private long orderID;
  private long orderLineID;
  private ReasonCode reasonCode;
  private ArrayList stockRoomLocationIDs;
  private LabelLayout labelLayout;
  private String lotNumber;

  public ThreadProcessReceiveItemsPO(boolean forUnique, boolean customerOwned,
      boolean isRecordPassiveStock, boolean temporaryID, boolean isUpdatingTransferStock,
      StockRoom stockroom, Product product, SizeDefinition size, long gradeID, long customerID,
      long supplierID, long orderID, long orderLineID, ReasonCode reasonCode,
      LabelLayout labelLayout, ArrayList stockRoomLocationIDs, String lotNumber,
      ArrayList idCodesList) throws RemoteException {
    this.forUnique = forUnique;
    this.customerOwned = customerOwned;
    this.isRecordPassiveStock = isRecordPassiveStock;
    this.temporaryID = temporaryID;
    this.isUpdatingTransferStock = isUpdatingTransferStock;
    this.stockroom = stockroom;
    this.product = product;
    this.size = size;
    this.gradeID = gradeID;
    this.customerID = customerID;
    this.supplierID = supplierID;
    this.orderID = orderID;
    this.orderLineID = orderLineID;
    this.reasonCode = reasonCode;
    this.labelLayout = labelLayout;
    this.stockRoomLocationIDs = stockRoomLocationIDs;
    this.lotNumber = lotNumber;
    this.idCodesList = idCodesList;

    // This runs on the caller's thread, so the dialog and callback thread exist before run starts.
    res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");

    // setup process dialog
    progressDlg = new JGenerationProgress(res.getString("titleProcessIDCodes"), false, true, true);
    progressDlg.setSize(500, 300);
    // listen for process start and finish
    progressDlg.addABSProcessListener(ThreadProcessReceiveItemsPO.this);
    // The dialog is shown here, before the thread starts.
    progressDlg.setVisible(true);

    // pass id of thread to callback object
    CallbackObject callbackObj = new CallbackObject(hashCode() + "");
    progressDlg.setCallbackObject(callbackObj);

    CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
    callbackThread.start();
  }

  /**
   * Process itemCodes by sending request to the server side and by waiting for the server synch
   * calls.
   */
  public void run() {
    try {
      // Holds the server's reply, which goes straight to label printing. A null stockroom is sent
      // as ID -1.
      ArrayList result;

      // The dialog is told the process started before the blocking server call.
      progressDlg.startProcess();

      // 1 ID Code
      ArrayList quantities = new ArrayList();
      quantities.add(Integer.valueOf(1));

      // call into server side
      result =
          ProxyAppServer.getInstance().getStockRoomMgr()
              .receiveIdCodesIntoStockPO(progressDlg.getCallbackObject(), forUnique, false,
                  stockroom == null ? -1 : stockroom.getID(), product.getID(), size.getID(),
                  gradeID, reasonCode.getID(), customerOwned, customerID, stockRoomLocationIDs,
                  quantities, temporaryID, labelLayout, supplierID, isRecordPassiveStock, orderID,
                  orderLineID, isUpdatingTransferStock, lotNumber, idCodesList);

      // Printing happens only when the receive call returns without an exception.
      ProxyAppServer.getInstance().printLabelDirectly(result);

    } catch (ProcessCancelledException ce) {
    } catch (Exception e) {
      // A cancel is swallowed without any message. Other failures close the progress dialog,
      // disposing it if endProcess itself fails, and then report the error.
      try {
        progressDlg.endProcess();
      } catch (Exception ex) {
        progressDlg.dispose();
      }

      ExceptionHandler.handleWithDialog(e, "");
    }
  }

  /**
   * Listener callbacks required by ABSProcessListener. Both do nothing here.
   */
  public void processStarted() {
  }

  public void processFinished() {
  }
}
