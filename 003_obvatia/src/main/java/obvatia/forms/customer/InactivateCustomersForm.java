/*
 * Dialog that collects a customer number range, or "all", plus a test-or-final run choice, then
 * inactivates customers on the server from a daemon thread. Both search fields share one extra
 * criterion on dateinactive compared with today's date. Unchecking "all" prefills the range with
 * the first and last customer that the from field's filters return. actionOk validates the range,
 * and MyThread's constructor sets up a progress window tied to a callback object before run sends
 * that callback to inactivateCustomers.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class InactivateCustomersForm extends ABSSelectionDialog {
    ABSResourceBundle res;
    JLabel lblFromCustomer;
    JLabel lblToCustomer;
    JABSCustomerSearchField srfFromCustomer;
    JABSCustomerSearchField srfToCustomer;
    JABSCheckBox cbAll;

    ABSRBBtnGroup rbRun;

    public InactivateCustomersForm(Frame frame) {
        super(frame);
    }

    /**
     * Builds the main panel with the customer range and the run mode selection.
     */
    public void initializeMainPanel() {
        // The bundle must be loaded here before any later getString call, including the ones in
        // RunRBTnGroup and MyThread.
        res = ABSResourceBundle.getBundle("InactivateCustomersForm_Res");
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForBusinessUnit(true);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterForActiveFlag(true);
        // The same criteria object is given to both search fields, so a change to it would affect
        // both.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("dateinactive", 5, new Date(System.currentTimeMillis()), 9);
        srfFromCustomer.setAdditionalSelectionCriteria(sc);

        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer_Text"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForBusinessUnit(true);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setFilterForActiveFlag(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setAdditionalSelectionCriteria(sc);
        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAll = new JABSCheckBox();
        cbAll.setText(res.getString("cbAll_Text"));
        cbAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAll.isSelected());
            }
        });
        // The flag makes this first call clear the fields instead of querying the server while the
        // dialog is being built.
        FirstTimeSelection = true;
        setCustomerSelectionEnabled(true);
        FirstTimeSelection = false;
        // Value 1 is the test run, so the dialog opens with a test run selected.
        rbRun = new RunRBTnGroup().createABSRBBtnGroup();
        rbRun.setSelectedValue(1);

        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblFromCustomer, 1, 1);
        mainPanel.addComponent(srfFromCustomer, 1, 2);
        mainPanel.addComponent(lblToCustomer, 1, 3);
        mainPanel.addComponent(srfToCustomer, 1, 4);
        mainPanel.addComponent(cbAll, 1, 5);
        mainPanel.addComponent(rbRun.getRBButton(1), 2, 2);
        mainPanel.addComponent(rbRun.getRBButton(2), 3, 2);
    }

    /**
     * Defaults to false, so every later call to setCustomerSelectionEnabled(true) loads the range
     * from the server.
     */
    private boolean FirstTimeSelection;

    /**
     * When enabling after the first call, queries customers using the from field's filters and
     * sets from to the first result and to to the last. Disabling clears both fields. An empty or
     * null result leaves the fields unchanged.
     */
    protected void setCustomerSelectionEnabled(boolean b) {
        srfFromCustomer.setEnabled(b);
        srfToCustomer.setEnabled(b);
        if (b && !FirstTimeSelection) {
            SelectionCriteria sc = srfFromCustomer.createSelectionCriteriaFromFilters();
            try {
                ArrayList customers = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomersForSearchField(null, sc, false, false);
                if (customers != null && customers.size() > 0) {
                    srfFromCustomer.setPersistentObject((Customer) customers.get(0));
                    srfToCustomer.setPersistentObject((Customer) customers.get(customers.size() - 1));
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        } else {
            srfFromCustomer.setPersistentObject(null);
            srfToCustomer.setPersistentObject(null);
        }
    }

    /**
     * With "all" checked the range stays 0 to 999999999999999999, the widest value these bounds
     * take here. Otherwise both customers must be chosen, and from's number must not exceed to's.
     * For example, from 500 and to 200 is rejected.
     */
    public boolean actionOk() {
        long minCustomer = 0;
        long maxCustomer = 999999999999999999L;
        if (!cbAll.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("From_customer_should"));
                return false;
            } else {
                minCustomer = srfFromCustomer.getSelectedCustomer().getNumber();
            }
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("To_customer_should_be"));
                return false;
            } else {
                maxCustomer = srfToCustomer.getSelectedCustomer().getNumber();
            }
            if (minCustomer > maxCustomer) {
                JOptionPane.showMessageDialog(this, res.getString("To_customer_should_be1"));
                return false;

            }
        }
        try {
            // start() returns at once, so the finally block re-enables OK right away, not when the
            // server work ends.
            btnOk.setEnabled(false);
            (new MyThread(minCustomer, maxCustomer, srfFromCustomer.createSelectionCriteriaFromFilters(),
                    rbRun.getSelectedValue() == 1)).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        } finally {
            btnOk.setEnabled(true);
        }
        // Returns false after a test run (value 1) and true after a final run (value 2).
        if (rbRun.getSelectedValue() == 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Daemon thread, so an unfinished inactivation does not keep the JVM alive once other threads
     * end.
     */
    private class MyThread extends Thread {
        long minCustomer;
        long maxCustomer;
        SelectionCriteria sc;
        JGenerationProgress progress;
        boolean testRun;

        /**
         * The callback object's ID comes from this thread's hashCode. The callback thread is
         * started in the constructor, so it is already running when run() calls the server.
         */
        MyThread(long minCustomer, long maxCustomer, SelectionCriteria sc, boolean testRun) throws RemoteException {
            this.setDaemon(true);
            this.minCustomer = minCustomer;
            this.maxCustomer = maxCustomer;
            this.sc = sc;
            this.testRun = testRun;
            progress = new JGenerationProgress(res.getString("Inactive_Customers"), true, true, true);
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progress.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
            callbackThread.start();
        }

        /**
         * Server exceptions are handled on this worker thread and are not reported back to
         * actionOk.
         */
        public void run() {
            try {
                ProxyAppServer.getInstance().getCustomerMgr().inactivateCustomers(progress.getCallbackObject(),
                        minCustomer, maxCustomer, sc, testRun);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }

    /**
     * Option values map to the run flag in actionOk, where 1 means test run and 2 means final run.
     */
    private class RunRBTnGroup extends ABSRBBtnGroupModel {
        RunRBTnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("Test_Run");
            optionValues[1] = 2;
            optionText[1] = res.getString("Final_Run");
        }
    }
}
