/*
 * Lets the user choose whether to push default prices to the wearers of one customer and wearer
 * function. The prices can optionally be narrowed to the product and finishing method of a
 * standard inventory. A two-option radio group holds the choice, with 0 for no update and 1 for
 * update all. OK starts a MyThread, whose constructor opens a progress dialog and links it to a
 * callback object and a CallbackThread. The thread's run then logs header lines to that dialog
 * and, for option 1, calls the garment manager with the list of DefaultWearerPrice entries. The
 * progressDlg field is shared between the dialog and the thread, and res is loaded in
 * initializeMainPanel before the thread uses it.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;

public class UpdateWearerPricesDialog extends ABSSelectionDialog
        implements ActionListener {

    ABSResourceBundle res;

    private Customer customer;
    private WearerFunction wearerFunction;
    /**
     * When this is null, run takes the wearer-function update path. When it is set, run takes the
     * standard-inventory path.
     */
    private StandardInventory standardInventory;
    private JLabel lblUpdateWearerPrices;
    private ABSRBBtnGroup rbUpdateWearerPrices;
    /**
     * Passed unchanged to whichever server update runs.
     */
    private ArrayList al;
    /**
     * Created in the MyThread constructor on the calling thread, and later written to and disposed
     * from run on the worker thread.
     */
    private JGenerationProgress progressDlg;
    Frame f;

    public UpdateWearerPricesDialog() {
        // Uses the main frame, a new empty Customer and WearerFunction, and a null price list.
        this(MainFrame.getInstance(), new Customer(), new WearerFunction(), null);
    }

    /**
     * Leaves standardInventory null, so an update goes through updateWearerFunctionPrices.
     */
    public UpdateWearerPricesDialog(Frame f, Customer customer, WearerFunction wearerFunction, ArrayList<DefaultWearerPrice> al) {
        super(f);
        this.f = f;
        setTitle(res.getString("titleUpdateFunctionPrices"));
        this.customer = customer;
        this.wearerFunction = wearerFunction;
        this.al = al;
    }

    /**
     * Setting standardInventory here makes an update go through updateStandarInventoryPrices.
     */
    public UpdateWearerPricesDialog(Frame f, Customer customer, WearerFunction wearerFunction, StandardInventory standardInventory, ArrayList<DefaultWearerPrice> al) {
        super(f);
        this.f = f;
        setTitle(res.getString("titleUpdateFunctionPrices"));
        this.customer = customer;
        this.wearerFunction = wearerFunction;
        this.standardInventory = standardInventory;
        this.al = al;
    }

    @Override
    public void initializeMainPanel() {
        // The bundle loaded here is also read by actionOk and by MyThread.
        res = ABSResourceBundle.getBundle("Wearer_Res");

        rbUpdateWearerPrices = new PriceUsageRBBtnGroup().createABSRBBtnGroup();
        // Preselects option 0, so pressing OK without changing the choice performs no update.
        rbUpdateWearerPrices.setSelectedValue(0);

        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(rbUpdateWearerPrices.getRBButton(0), 1, 1);
        mainPanel.addComponent(rbUpdateWearerPrices.getRBButton(1), 2, 1);

    }

    @Override
    public boolean actionOk() {
        try {
            // The MyThread constructor already shows the progress dialog and starts the callback
            // thread before start is called. A failure there is logged and reported by returning
            // false.
            new MyThread(rbUpdateWearerPrices.getSelectedValue(), customer, wearerFunction, standardInventory, al).start();
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            return false;
        }
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Runs the server update off the calling thread while the progress dialog shows messages and
     * can be cancelled.
     */
    private class MyThread extends Thread implements ABSProcessListener {

        int selectedValue;
        ArrayList al;
        Customer customer;
        WearerFunction wearerFunction;
        StandardInventory standardInventory;

        /**
         * Takes copies of the outer dialog's values, which shadow the outer fields of the same
         * names inside this thread.
         */
        MyThread(int selectedValue, Customer customer, WearerFunction wearerFunction, StandardInventory standardInventory, ArrayList al) throws RemoteException {
            this.selectedValue = selectedValue;
            this.al = al;
            this.customer = customer;
            this.wearerFunction = wearerFunction;
            this.standardInventory = standardInventory;
            progressDlg = new JGenerationProgress(res.getString("titleUpdateFunctionPrices"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);

            // The callback object is keyed by this thread's hash code as text. The same object
            // goes to the progress dialog, to the CallbackThread and to the server call, which
            // ties the three together.
            CallbackObject callbackObj = new CallbackObject(hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        @Override
        public void processStarted() {
        }

        @Override
        public void processFinished() {
        }

        @Override
        public void run() {

            try {
                // Formats the start time as day-month-year followed by 24-hour time.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String hlp = sdf.format(Calendar.getInstance().getTime());

                SysUserProfile sysUser = ProxyAppServer.getInstance().getSysUserProfile();
                progressDlg.setMessage(res.getString("lmsgUpdateFunctionPrices"));
                progressDlg.setMessage(res.getString("lmsgStartDateTime") + ' ' + hlp);
                progressDlg.setMessage(res.getString("lmsgSystemUser") + ' ' + sysUser.getName());
                progressDlg.setMessage(res.getString("lmsgCustomer") + ' ' + customer.getNumber() + ' ' + customer.getName());
                progressDlg.setMessage(res.getString("lmsgFunctionCode") + ' ' + wearerFunction.getCode() + ' ' + wearerFunction.getDescription());

                // Only options 1 and 0 are handled. Any other value falls through and leaves the
                // progress dialog open without an update.
                switch (selectedValue) {
                    case 1:
                        if (standardInventory != null) {
                            // A missing product or finishing method on the standard inventory is
                            // sent as -1.
                            ProxyAppServer.getInstance().getGarmentMgr().updateStandarInventoryPrices(
                                    progressDlg.getCallbackObject(), customer.getID(),
                                    wearerFunction.getID(),
                                    (standardInventory.getProduct() != null) ? standardInventory.getProduct().getID() : -1,
                                    (standardInventory.getFinishingMethod() != null) ? standardInventory.getFinishingMethod().getID() : -1,
                                    (ArrayList) al);
                        } else {
                            ProxyAppServer.getInstance().getGarmentMgr().updateWearerFunctionPrices(
                                    progressDlg.getCallbackObject(), customer.getID(),
                                    wearerFunction.getID(),
                                    (ArrayList) al);
                        }
                        break;
                    case 0:
                        // With no update chosen, the thread only closes the progress dialog that
                        // the constructor opened.
                        progressDlg.dispose();
                        break;
                }
            } catch (ProcessCancelledException e) {
                // cancelled by the user, nothing more to do
            } catch (Exception ex) {
                // Any failure other than a cancellation closes the progress dialog before the
                // error dialog appears. A cancellation is ignored silently.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_update"));
            }
        }
    }

    /**
     * Defines the two radio options. Each option value equals its index, and run's switch relies
     * on 0 meaning none and 1 meaning all.
     */
    public static class PriceUsageRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

        public PriceUsageRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 0;
            optionText[0] = res.getString("rbPriceUpdateNone");
            optionValues[1] = 1;
            optionText[1] = res.getString("rbPriceUpdateAll");
        }
    }
}
