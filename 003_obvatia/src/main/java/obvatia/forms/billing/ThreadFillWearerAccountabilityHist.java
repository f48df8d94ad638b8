/*
 * Runs the server-side fill of the wearer accountability history for a list of route controls on a
 * background thread while a progress dialog is shown. The constructor opens the dialog and starts
 * a CallbackThread that feeds it from a CallbackObject keyed by this thread's hash code. run then
 * starts the process and hands the same callback object to the delivery manager. On failure the
 * dialog is ended, or disposed if ending throws, and the error is shown.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class ThreadFillWearerAccountabilityHist extends Thread {

    public static final String SPACE = " ";
    private JGenerationProgress progressDlg;
    private ABSResourceBundle res;
    private ArrayList<RouteControl> routeControls = null;

    public ThreadFillWearerAccountabilityHist(ArrayList<RouteControl> routeControls) throws RemoteException {
        this.routeControls = routeControls;
        res = ABSResourceBundle.getBundle("RouteStatusControl_Res");

        progressDlg = new JGenerationProgress(res.getString("titleRetrieveWearerAccountability"), false, true, true);


        progressDlg.setSize(800, 500);
        progressDlg.setVisible(true);

        // The key is this object's hashCode as text.
        CallbackObject callbackObj = new CallbackObject(hashCode() + "");
        progressDlg.setCallbackObject(callbackObj);
        CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
        // The callback listener is already running before start() is called on this thread.
        callbackThread.start();

    }

    public void run() {

        try {
            progressDlg.startProcess();

            // The success path does not end the process here; only the failure branch does.
            ProxyAppServer.getInstance().getDeliveryMgr().fillWearerAccountabilityHist(progressDlg.getCallbackObject(), routeControls);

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
