/*
 * Starts an HHT count import on the server in a background thread while a progress window follows
 * it. MyThread's constructor builds the progress window, a callback object named after the
 * thread's hash code, and a started CallbackThread joining the two; run passes that callback
 * object to the stock counting manager's importFromHHT. A RemoteException during setup, or any
 * failure of the import, is shown in an error dialog; an import failure closes the progress window
 * first.
 */
package obvatia.forms.delivery;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.rmi.RemoteException;

import javax.swing.JDialog;

public class ImportFromHHTForm extends JDialog {

  ABSResourceBundle res = ABSResourceBundle.getBundle("ImportFromHHT_Res");

  public ImportFromHHTForm(Frame frame) {
    super(frame);

    try {
      MyThread t = new MyThread();
      t.start();
    }
    catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("Error"));
    }
  }

  private class MyThread extends Thread {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ImportFromHHT_Res");
    JGenerationProgress progress = new JGenerationProgress(res.getString("Import_counts_from"), true, false);

    /**
     * Runs on the creating thread, so the callback thread is already started before run begins the
     * import.
     */
    MyThread() throws RemoteException {
      CallbackObject callbackObj = new CallbackObject(hashCode() + "");
      progress.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
      callbackThread.start();
    }

    @Override
    public void run() {
      try {
        ProxyAppServer.getInstance().getStockCountingMgr().importFromHHT(progress.getCallbackObject());
      }
      catch (Exception e) {
        progress.dispose();
        ExceptionHandler.handleWithDialog(e, res.getString("Cannot_read_log_file_"));
      }
    }
  }

}
