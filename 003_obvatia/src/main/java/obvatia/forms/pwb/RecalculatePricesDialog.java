/*
 * Shows the year, week and batch number of the batches to reprice as read-only fields, and lets
 * the user choose one of three reprint options. Pressing OK builds a worker thread whose
 * constructor opens a progress dialog and starts a callback thread tied to a new `CallbackObject`.
 * The worker then asks the application server to recalculate prices for the given objects with the
 * chosen option. When a progress listener was passed in, the finished process hands the processed
 * objects to that listener, cast to `BatchTable`, to print client delivery notes.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;

public class RecalculatePricesDialog extends ABSSelectionDialog {
        /**
         * Assigned only in `initializeMainPanel`; the constructor's `setTitle` and `init` read
         * `res` and the text fields, so that method must already have run by then.
         */
        ABSResourceBundle res;

        JLabel lblYearWeek;
        JABSRedisplayField txtWeek;
        JABSRedisplayField txtYear;

        JLabel lblBatchNumber;
        JABSRedisplayField txtBatchNumber;

        JABSFaddingLabel titleReprint;
        JLabel lblReprint;
        ABSRBBtnGroup rbReprint;

        int year;
        int week;
        ArrayList objects;
        ABSProcessListener progressListener;

        /**
         * Uses the main frame, no listener, year and week -1 (shown as "-1") and no objects.
         */
        public RecalculatePricesDialog() {
                this(MainFrame.getInstance(), null, -1, -1, null);
        }

        public RecalculatePricesDialog(Frame f, ABSProcessListener progressListener, int year, int week, ArrayList objects) {
                super(f);
        setTitle(res.getString("Recalculate_Prices"));
                this.year = year;
                this.week = week;
                this.objects = objects;
                this.progressListener = progressListener;
                init();
                pack();
        }

        /**
         * Fills the read-only fields. With more than one batch, the batch field shows a resource
         * text instead of a number; with one, it shows that batch's number; a null list leaves it
         * empty. An empty list reaches the else branch, where `get(0)` throws
         * `IndexOutOfBoundsException`.
         */
        private void init() {
                txtYear.setText(""+year);
                txtWeek.setText(""+week);
                if (objects != null) {
                        if (objects.size() > 1) {
                                txtBatchNumber.setText(res.getString(" txtBatchNumber_Text"));
                        } else {
                                txtBatchNumber.setText(""+((Batch) objects.get(0)).getBatchNumber());
                        }
                }
        }

        public void initializeMainPanel() throws Exception {
                res = ABSResourceBundle.getBundle("Batch_Res");
                lblYearWeek = new JLabel();
                lblYearWeek.setText(res.getString("lblYearWeek_Text"));

                txtYear = new JABSRedisplayField();
                txtYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
                txtWeek = new JABSRedisplayField();
                txtWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

                lblBatchNumber = new JLabel();
                lblBatchNumber.setText(res.getString("lblBatchNumber_Text"));

                txtBatchNumber = new JABSRedisplayField();
                txtBatchNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

                titleReprint = new JABSFaddingLabel();
                titleReprint.setText(res.getString("titleReprint_Text"));

                lblReprint = new JLabel();
                lblReprint.setText(res.getString("lblReprint"));

                // Option 1 is preselected; `ReprintRBBtnGroup` pairs values 1, 2 and 3 with the
                // texts OnlyChanged, All and None.
                rbReprint = (new ReprintRBBtnGroup()).createABSRBBtnGroup();
                rbReprint.setSelectedValue(1);
                mainPanel = new ABSGridBagPanel();

                mainPanel.addComponent(lblYearWeek, 1, 1);
                mainPanel.addComponent(txtYear, 1, 2);
                mainPanel.addComponent(txtWeek, 1, 3);

                mainPanel.addComponent(lblBatchNumber, 2, 1);
                mainPanel.addFilledComponent(txtBatchNumber, 2, 2, 2, 1, GridBagConstraints.HORIZONTAL);
                mainPanel.addFilledComponent(titleReprint, 3, 1, 4, 1, GridBagConstraints.HORIZONTAL);

                mainPanel.addComponent(lblReprint, 4, 1);
                mainPanel.addComponent(rbReprint.getRBButton(1), 4, 2, 2, 1);
                mainPanel.addComponent(rbReprint.getRBButton(2), 5, 2, 2, 1);
                mainPanel.addComponent(rbReprint.getRBButton(3), 6, 2, 2, 1);
        }

        /**
         * The `MyThread` constructor runs here on the calling thread, so the progress dialog and
         * callback thread start before the worker does. Any exception from it is shown in a
         * dialog. The method returns true either way.
         */
        public boolean actionOk() {
                try {
                        new MyThread(rbReprint.getSelectedValue()).start();
                } catch (Exception e) {
                        ExceptionHandler.handleWithDialog(e, res.getString("Error1"));
                }
                return true;
        }

        /**
         * Serves as both the worker thread and a process listener on its own progress dialog.
         */
        private class MyThread extends Thread implements ABSProcessListener {
                ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");
                /**
                 * Field initialisers run before the constructor body, so the bundle and the
                 * progress dialog exist when the constructor configures them.
                 */
                JGenerationProgress progressDlg = new JGenerationProgress(res.getString("Recalculate_Prices"), true, true, true);
                int reprint;

                MyThread(int reprint) throws RemoteException {
                        progressDlg.setSize(600, 300);
                        progressDlg.setVisible(true);
                        // The worker registers itself first, then the outer listener if one was
                        // given, so both are notified by the progress dialog.
                        progressDlg.addABSProcessListener(this);
                        progressDlg.setCreateFinishedThread(true);
                        if (progressListener != null) {
                                progressDlg.addABSProcessListener(progressListener);
                        }
                        this.reprint = reprint;
                        // The callback object is named by this thread's hash code in text form.
                        // Its `CallbackThread` links it to the progress dialog and is started
                        // before `actionOk` starts this thread, so the callback link is running
                        // before the server call in `run`.
                        CallbackObject callbackObj = new CallbackObject(("" + this.hashCode()));
                        progressDlg.setCallbackObject(callbackObj);
                        CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
                        callbackThread.start();
                }

                /**
                 * The outer listener must be a `BatchTable`, or this cast throws
                 * `ClassCastException`. It receives the objects that the progress dialog reports
                 * as processed.
                 */
                public void processFinished() {
                        if (progressListener != null) {
                                ((BatchTable) progressListener).printClientDeliveryNotes(progressDlg.getProcessedObjects());
                        }
                }

                public void processStarted() {
                }

                /**
                 * Sends the callback object, the batch list and the reprint value (1, 2 or 3) to
                 * the server. A `ProcessCancelledException` is ignored silently; any other failure
                 * is shown in an error dialog.
                 */
                public void run() {
                        try {
                                ProxyAppServer.getInstance().getPWBMgr().recalculatePrices(progressDlg.getCallbackObject(), objects, reprint);
                        } catch (ProcessCancelledException e) {} catch (Exception ex) {
                                ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
                        }
                }
        }

        /**
         * The values and texts are paired by array position: index 0 holds value 1, index 1 value
         * 2, and index 2 value 3.
         */
        public class ReprintRBBtnGroup extends ABSRBBtnGroupModel {
                ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

                public ReprintRBBtnGroup() {
                        optionValues = new int[3];
                        optionText = new String[3];

                        optionValues[0] = 1;
                        optionText[0] = res.getString("OnlyChanged");
                        optionValues[1] = 2;
                        optionText[1] = res.getString("All");
                        optionValues[2] = 3;
                        optionText[2] = res.getString("None");
                }

    }

}
