/*
 * Deletes the given not-visited stops through the delivery manager on a background thread, with a
 * progress dialog fed through a CallbackObject and CallbackThread that the constructor sets up.
 * run writes a header into the dialog before the server call. Cancellation is ignored, while any
 * other failure ends the dialog, or disposes it if ending throws, and shows the error.
 */
package obvatia.forms.billing;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class ThreadRemoveNotVisitedStops extends Thread {

    public static final String SPACE = " ";
    private JGenerationProgress progressDlg;
    private ABSResourceBundle res;
    private ArrayList stopsList = null;

    public ThreadRemoveNotVisitedStops(ArrayList stopsList) throws RemoteException {
        this.stopsList = stopsList;
        res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

        // Title from the RouteStatusControl_Res bundle; the window is smaller than in the
        // accountability thread.
        progressDlg = new JGenerationProgress(res.getString("titleDeleteNotVisited"), false, true, true);


        progressDlg.setSize(500, 300);
        progressDlg.setVisible(true);

        CallbackObject callbackObj = new CallbackObject(hashCode() + "");
        progressDlg.setCallbackObject(callbackObj);
        CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
        callbackThread.start();

    }

    public void run() {

        try {
            progressDlg.startProcess();

            // A blank line, a title, a tab-separated stop and customer header and a rule appear in
            // the dialog before any output from the delete call.
            progressDlg.setMessage("");
            progressDlg.setMessage(res.getString("txtCustomerNonBusinessDay"));
            progressDlg.setMessage(res.getString("Stop_Number") + "\t" +
                                   res.getString("lblCustomer_Text"));
            progressDlg.setMessage("------------------------------------------------");

            // A ProcessCancelledException from here is swallowed without ending the dialog or
            // reporting it; other exceptions take the failure path.
            ProxyAppServer.getInstance().getDeliveryMgr().deleteNotVisitedStops(progressDlg.getCallbackObject(),
                                                                                stopsList);

        } catch (ProcessCancelledException e) {
        } catch (Exception ex) {
            try {
                progressDlg.endProcess();
            } catch (Exception e) {
                progressDlg.dispose();
            }
            ExceptionHandler.handleWithDialog(ex, "");
        }

    }

}
