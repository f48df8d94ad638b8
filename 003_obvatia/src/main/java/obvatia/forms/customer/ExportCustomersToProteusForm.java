/*
 * Collects a customer number range and export options in a dialog, then runs the customer
 * manager's export on a background thread with a progress window. initializeMainPanel builds the
 * fields and sets the defaults through fillDefaults. The checkbox listeners and propertyChange
 * keep OK enabled only when at least one export kind is chosen. actionOk validates the range, or
 * uses the full range when all customers is ticked, and then starts MyThread, which makes the
 * remote call while a callback thread feeds the progress window.
 */
package obvatia.forms.customer;

import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ExportCustomersToProteusForm extends obvatia.forms.ABSSelectionDialog implements PropertyChangeListener {
    
    /**
     * Assigned only in initializeMainPanel; the constructor and MyThread read it afterwards.
     */
    ABSResourceBundle res;
    JLabel lblFromCustomer;
    JLabel lblToCustomer;
    JABSCustomerSearchField srfFromCustomer;
    JABSCustomerSearchField srfToCustomer;
    JABSCheckBox cbAllCustomers;
    JABSCheckBox cbExportCustomers;
    JABSCheckBox cbExportDepartments;
    
    private ABSRBBtnGroup btnGroupChoiceSelection;
    private JLabel lblChoiceSelection;
    
    JABSFaddingLabel titleMiscellaneous;
    
    public ExportCustomersToProteusForm(Frame frame) {
        super(frame);
        // res is set only in initializeMainPanel, so that method must have run before this line or
        // getString fails on null.
        setTitle(res.getString("titleExportProteusCustomer"));
    }
    
    /**
     * The defaults are all customers with disabled, empty range fields, both export kinds ticked,
     * and choice 0.
     */
    private void fillDefaults() {
        cbExportCustomers.setSelected(true);
        cbAllCustomers.setSelected(true);
        cbExportDepartments.setSelected(true);
        setCustomerSelectionEnabled(false);
        btnGroupChoiceSelection.setSelectedValue(0);
    }
    
    private void setCustomerSelectionEnabled(boolean enabled) {
        // Clearing the fields on disable means a range picked earlier cannot remain in them once
        // all customers is ticked.
        if (!enabled) {
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
    }
    
    public void initializeMainPanel() {
        res = ABSResourceBundle.getBundle("ExportCustomersToProteus_Res");
        
        titleMiscellaneous = new JABSFaddingLabel();
        titleMiscellaneous.setText(res.getString("titleMiscellaneous"));
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer"));
        
        srfFromCustomer = new JABSCustomerSearchField();
        // Both fields are filtered to active customers of the current user's business units.
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForActive(true);
        srfFromCustomer.setFilterForBusinessUnit(true);
        srfFromCustomer.setFilterForBUOfCurrentUserGroup(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer"));
        
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForActive(true);
        srfToCustomer.setFilterForBusinessUnit(true);
        srfToCustomer.setFilterForBUOfCurrentUserGroup(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblcbAll"));
        
        // Ticking all customers disables the range and clears it; unticking it enables the range
        // again.
        cbAllCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });
        
        lblChoiceSelection = new JLabel();
        lblChoiceSelection.setText(res.getString("lblSelect"));
        
        btnGroupChoiceSelection = new DateSelectionRBBtnGroup().createABSRBBtnGroup();
        
        cbExportCustomers = new JABSCheckBox();
        cbExportCustomers.setText(res.getString("lblExportCustomer"));
        // The same rule is used in both listeners: OK is enabled only when customers, departments
        // or both are ticked.
        cbExportCustomers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOk.setEnabled(cbExportCustomers.isSelected() || cbExportDepartments.isSelected());
            }
        });
        cbExportDepartments = new JABSCheckBox();
        cbExportDepartments.setText(res.getString("lblExportDepartment"));
        cbExportDepartments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOk.setEnabled(cbExportCustomers.isSelected() || cbExportDepartments.isSelected());
            }
        });
        
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblFromCustomer, 1, 1);
        mainPanel.addComponent(srfFromCustomer, 1, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, 1, 5);
        mainPanel.addComponent(srfToCustomer, 1, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, 1, 9);
        
        mainPanel.addFilledComponent(titleMiscellaneous, 2, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        
        mainPanel.addComponent(cbExportCustomers, 3, 6, 3, 1);
        mainPanel.addComponent(cbExportDepartments, 4, 6, 3, 1);
        
        mainPanel.addComponent(lblChoiceSelection, 3, 1);
        mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(0), 3, 2, 2, 1);
        mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(1), 4, 2, 2, 1);
        mainPanel.addComponent(btnGroupChoiceSelection.getRBButton(2), 5, 2, 2, 1);
        
        // Runs last, because it touches every component created above.
        fillDefaults();
    }
    
    /**
     * Values 0, 1 and 2 go unchanged to the server as selectedValue; option 0 reuses the
     * all-customers label.
     */
    private class DateSelectionRBBtnGroup extends ABSRBBtnGroupModel {
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("ExportCustomersToProteus_Res");
        
        DateSelectionRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 0;
            optionText[0] = res.getString("lblcbAll");
            optionValues[1] = 1;
            optionText[1] = res.getString("lblOnlyNew");
            optionValues[2] = 2;
            optionText[2] = res.getString("lblNewChanged");
        }
    }
    
    public void propertyChange(PropertyChangeEvent evt) {
        // It can be called before the OK button exists, so it returns early in that case.
        if (btnOk == null) {
            return;
        }
        // Starts from enabled, and each failing check disables OK: a missing from or to customer,
        // or neither export kind ticked.
        btnOk.setEnabled(true);
        if (srfFromCustomer.getSelectedCustomer() == null) {
            btnOk.setEnabled(false);
        }
        if (srfToCustomer.getSelectedCustomer() == null) {
            btnOk.setEnabled(false);
        }
        if (!cbExportCustomers.isSelected() && !cbExportDepartments.isSelected()) {
            btnOk.setEnabled(false);
        }
    }
    
    public boolean actionOk() {
        long minCustomerNo, maxCustomerNo;
        // Example: from customer 120 and to customer 85 fails with the max/min error, while 85 to
        // 120 passes.
        if (!cbAllCustomers.isSelected()) {
            if (srfFromCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Min_Customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            
            if (srfToCustomer.getSelectedCustomer() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Max_Customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            
            maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            
            if (maxCustomerNo < minCustomerNo) {
                JOptionPane.showMessageDialog(this, res.getString("MaxMin_customer_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minCustomerNo = 0;
            // The all-customers bounds are later turned into -1 by MyThread.
            maxCustomerNo = 999999999999L;
        }
        try {
            (new MyThread(minCustomerNo, maxCustomerNo, cbExportCustomers.isSelected(),
                          cbExportDepartments.isSelected(), btnGroupChoiceSelection.getSelectedValue())).start();
            // True means the export was started, not that it finished; the work continues on
            // MyThread.
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }
    
    protected class MyThread extends Thread {
        long minCustomerNo, maxCustomerNo;
        int selectedValue;
        boolean expCust, expDept;
        JGenerationProgress progress;
        
        MyThread(long minCustomerNo, long maxCustomerNo, boolean expCust, boolean expDept,
                 int selectedValue) throws RemoteException {
            // As a daemon, this thread does not keep the JVM running once the other threads end.
            setDaemon(true);
            // the full range is passed on as -1, meaning all customers
            if (minCustomerNo == 0 && maxCustomerNo == 999999999999L) {
                this.minCustomerNo = -1;
                this.maxCustomerNo = -1;
            } else {
                this.minCustomerNo = minCustomerNo;
                this.maxCustomerNo = maxCustomerNo;
            }
            this.expCust = expCust;
            this.expDept = expDept;
            this.selectedValue = selectedValue;
            
            // The progress window and its callback thread are set up here, before start, so
            // progress can be reported from the first server call.
            progress = new JGenerationProgress(res.getString("titleExportProteusCustomer"), false, true, true);
            // The callback object is keyed by this thread's hash code.
            CallbackObject callbackObj = new CallbackObject("" + hashCode());
            progress.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
            callbackThread.start();
        }
        
        public void run() {
            try {
                ProxyAppServer.getInstance().getCustomerMgr().exportToProteus(progress.getCallbackObject(), minCustomerNo, maxCustomerNo, expCust, expDept, selectedValue);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    }
}
