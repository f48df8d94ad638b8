/*
 * Lets the user choose a customer scope (a customer-number range, a chain or a master account) and
 * a delivery date mode, then regenerates sample invoices on the application server and prints
 * them. actionOk validates the choices, turns them into filter values, and starts MyThread. Each
 * filter is left at 0 unless its option is chosen, and the date defaults to the maximum date.
 * MyThread shows a progress dialog backed by a callback thread, deletes all existing sample
 * invoices and generates new ones. When the progress dialog closes, windowClosed reloads the route
 * controls for the same filters and passes them to printSampleInvoices. The radio-button handlers
 * enable only the fields of the chosen option and clear the others.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * actionOk returns false to reject the input and true once the background run has been started;
 * generation itself continues after it returns.
 */
public class GenerateSampleInvoicesForm extends ABSSelectionDialog {
    
    /**
     * Bundle for every label and message of the form, loaded in initializeMainPanel; transient, so
     * it is not part of the dialog's serialized state.
     */
    private transient ABSResourceBundle res;
    
    private JABSFaddingLabel titleCustomerSelection;
    private JLabel lblCustomerSelection;
    private ABSRBBtnGroup rbCustomerSelectionBy;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JLabel lblChain;
    private ChainComboBox cmbChain;
    private JLabel lblMasterAccount;
    private JABSCustomerSearchField srfMasterAccount;
    
    private JABSFaddingLabel titleDateSelection;
    private JLabel lblDateSelection;
    private ABSRBBtnGroup rbDateSelectionBy;
    private JABSDateField dfDeliveryDate;
    
    /**
     * Progress window of the current run: the MyThread constructor creates and shows it, and run()
     * reads it, so starting another run replaces the reference.
     */
    private JGenerationProgress progressDlg;

    /**
     * True when the current plant has the CUSTOMERAUDITREPORTS module; it stays false if the
     * lookup throws, and it is handed to the invoice print call.
     */
    private boolean hasCUSTOMERAUDITREPORTS;

    public GenerateSampleInvoicesForm(Frame f) {
        super(f);
        // res and all widgets are assigned only in initializeMainPanel, so that method must
        // already have run inside super(f), or these two calls would fail on a null reference.
        setTitle(res.getString("titleGenerateSampleInvoices"));
        setDefaultSelection();
        // A failed module lookup is reported but does not stop the dialog from opening.
        try {
            hasCUSTOMERAUDITREPORTS = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().
                getPlant().getCode(),"CUSTOMERAUDITREPORTS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    
    public boolean actionOk() {
        if (!validateSelections())
            return false;
        try {
            // Each filter is set only when its own option is selected; otherwise it reaches the
            // server as 0.
            long minCustomerNumber = 0;
            long maxCustomerNumber = 0;
            // Button 1 is the customer range, bounded by customer numbers rather than IDs, e.g.
            // from customer 100 to customer 250.
            if (rbCustomerSelectionBy.getRBButton(1).isSelected()) {
                if (srfFromCustomer.isFilled()) {
                    minCustomerNumber = 
                        srfFromCustomer.getSelectedCustomer().getNumber();
                }
                if (srfToCustomer.isFilled()) {
                    maxCustomerNumber = 
                        srfToCustomer.getSelectedCustomer().getNumber();
                }
            }
            long chainID = 0;
            if (rbCustomerSelectionBy.getRBButton(2).isSelected()) {
                if (cmbChain.isFilled()) {
                    // The chain filter is the ID of the Chain item currently selected in the
                    // combo.
                    chainID = ((Chain)cmbChain.getSelectedItem()).getID();
                }
            }
            long masterAccountID = 0;
            if (rbCustomerSelectionBy.getRBButton(3).isSelected()) {
                if (srfMasterAccount.isFilled()) {
                    // Unlike the range, the master account is sent by its ID, not its customer
                    // number.
                    masterAccountID = 
                        srfMasterAccount.getSelectedCustomer().getID();   
                }
            }
            
            // With the first date option the maximum date is sent; a concrete date replaces it
            // only when option 2 is chosen and the field is filled.
            Date deliveryDate = ABSUtil.getABSMaxDate();
            if (rbDateSelectionBy.getRBButton(2).isSelected()) {
                if (dfDeliveryDate.isFilled()) {
                    deliveryDate = dfDeliveryDate.getSQLDate();
                }
            }
            
            // The thread constructor already opens the progress dialog and may throw
            // RemoteException, which the catch below logs before returning false.
            MyThread thread = new MyThread(minCustomerNumber, 
                                           maxCustomerNumber,
                                           chainID,
                                           masterAccountID,
                                           deliveryDate);
            // run() executes in the background, so actionOk returns before generation has
            // finished.
            thread.start();
            return true;
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex,res.getString("msgError"));
            return false;
        }
    }
    
    /**
     * Checks the chosen options in turn and stops at the first gap, showing a single error dialog.
     * It returns true only when every selected option has a value, and the customer range needs
     * both ends.
     */
    private boolean validateSelections() {
        
        if (rbCustomerSelectionBy.getRBButton(1).isSelected() &&
            srfFromCustomer.getPersistentObject() == null) { 
            JOptionPane.showMessageDialog(this,
                    res.getString("msgFromCustomerNotFilled"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } 
        // This is a separate if, but the first branch returns, so control reaches it only when the
        // from customer is set or another option is chosen.
        if (rbCustomerSelectionBy.getRBButton(1).isSelected() &&
            srfToCustomer.getPersistentObject() == null) {
            JOptionPane.showMessageDialog(this,
                    res.getString("msgToCustomerNotFilled"),
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (rbCustomerSelectionBy.getRBButton(2).isSelected() &&
                   cmbChain.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this,
                                      res.getString("msgChainNotFilled"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (rbCustomerSelectionBy.getRBButton(3).isSelected() &&
                   srfMasterAccount.getPersistentObject() == null) {
            JOptionPane.showMessageDialog(this,
                                      res.getString("msgMasterAccountNotFilled"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (rbDateSelectionBy.getRBButton(2).isSelected() &&
                   dfDeliveryDate.getDate() == null) {
            JOptionPane.showMessageDialog(this,
                                      res.getString("msgDeliveryDateNotFilled"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }

    /**
     * Loads the bundle first, because every label and both radio-group models read res. It then
     * creates all widgets and places them last through jbInitComponents.
     */
    public void initializeMainPanel() throws Exception {
        res = ABSResourceBundle.
                getBundle("GenerateSampleInvoicesForm_Res");
        
        titleCustomerSelection = new JABSFaddingLabel();
        titleCustomerSelection.setText(res.getString("titleCustomerSelection"));
        titleCustomerSelection.setName("titleCustomerSelection");
        
        lblCustomerSelection = new JLabel();
        lblCustomerSelection.setText(res.getString("lblSelect"));
        lblCustomerSelection.setName("lblSelectCustomers");
        
        // The group model's constructor reads res, so the bundle must be loaded before this line.
        rbCustomerSelectionBy = new CustomerRBBtnGroup().createABSRBBtnGroup();
        rbCustomerSelectionBy.setName("rbCustomerSelectionBy");
        rbCustomerSelectionBy.addActionListener(ae -> actionCustomerSelection());
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer"));
        lblFromCustomer.setName("lblFromCustomer");
        
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setName("srfFromCustomer");
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setFilterForActiveFlag(true);
        srfFromCustomer.setFilterForNotDebtors(false);
        srfFromCustomer.setFilterForInvoicedBU(true);
        
        lblFromCustomer.setLabelFor(srfFromCustomer);
        // Choosing a from customer copies it into the to field (see actionFromCustomerSelected).
        srfFromCustomer.addActionListener(ae -> actionFromCustomerSelected());
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer"));
        
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setName("srfToCustomer");
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setFilterForActiveFlag(true);
        srfToCustomer.setFilterForNotDebtors(false);
        srfToCustomer.setFilterForInvoicedBU(true);
        lblToCustomer.setLabelFor(srfToCustomer);
        
        lblChain = new JLabel();
        lblChain.setText(res.getString("lblChain"));
        lblChain.setName("lblChain");
        
        // The combo starts empty here; setDefaultSelection loads the chains for the current
        // business unit.
        cmbChain = ChainComboBox.createComboBox(true);
        cmbChain.setName("cmbChain");
        cmbChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblChain.setLabelFor(cmbChain);
        
        lblMasterAccount = new JLabel();
        lblMasterAccount.setText(res.getString("lblMasterAccount"));
        lblMasterAccount.setName("lblMasterAccount");
        
        // Unlike the two range fields, this search field gets the master-account and default-BU
        // filters instead of the not-debtors and invoiced-BU ones.
        srfMasterAccount = new JABSCustomerSearchField();
        srfMasterAccount.setName("srfMasterAccount");
        srfMasterAccount.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfMasterAccount.setFilterForActive(false);
        srfMasterAccount.setFilterForActiveFlag(true);
        srfMasterAccount.setFilterForMasterAccount(true);
        srfMasterAccount.setFilterForDefaultBU(true);
        lblMasterAccount.setLabelFor(srfMasterAccount);
                
        titleDateSelection = new JABSFaddingLabel();
        titleDateSelection.setText(res.getString("titleDateSelection"));
        titleDateSelection.setName("titleDateSelection");
        
        lblDateSelection = new JLabel();
        lblDateSelection.setText(res.getString("lblSelect"));
        lblDateSelection.setName("lblDateSelection");
        
        rbDateSelectionBy = new DeliveryDateRBBtnGroup().createABSRBBtnGroup();
        rbDateSelectionBy.setName("rbDateSelectionBy");
        rbDateSelectionBy.addActionListener(ae -> actionDateSelection());
        
        dfDeliveryDate = new JABSDateField();
        dfDeliveryDate.setName("dfDeliveryDate");
        dfDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        
        jbInitComponents();
    }

    /**
     * Builds a new grid panel row by row. A running line counter is increased on the last
     * component of each row, so the next component starts one row lower.
     */
    private void jbInitComponents() {
        int line = 1;
        mainPanel = new ABSGridBagPanel();
     
        // The customer block takes rows 1 to 7: title, label with option 1, from and to fields,
        // option 2, chain, option 3, master account.
        mainPanel.addFilledComponent(titleCustomerSelection,line++,1,5,1,2);
        mainPanel.addComponent(lblCustomerSelection,line,1);
        mainPanel.addComponent(rbCustomerSelectionBy.getRBButton(1),line++,2);
        mainPanel.addComponent(lblFromCustomer,line,1);
        mainPanel.addComponent(srfFromCustomer,line,2,2,1);
        mainPanel.addAnchoredComponent(lblToCustomer,
                                       line,
                                       4,
                                       GridBagConstraints.CENTER);
        mainPanel.addComponent(srfToCustomer,line++,5,1,1);
        mainPanel.addComponent(rbCustomerSelectionBy.getRBButton(2),line++,2);
        mainPanel.addComponent(lblChain,line,1);
        mainPanel.addComponent(cmbChain,line++,2,2,1);
        mainPanel.addComponent(rbCustomerSelectionBy.getRBButton(3),line++,2);
        mainPanel.addComponent(lblMasterAccount,line,1);
        mainPanel.addComponent(srfMasterAccount,line++,2,2,1);
        // The date block takes rows 8 to 10: title, label with option 1, then option 2 with the
        // date field beside it in column 3.
        mainPanel.addFilledComponent(titleDateSelection,line++,1,5,1,2);
        mainPanel.addComponent(lblDateSelection,line,1);
        mainPanel.addComponent(rbDateSelectionBy.getRBButton(1),line++,2);
        mainPanel.addComponent(rbDateSelectionBy.getRBButton(2),line,2);
        mainPanel.addComponent(dfDeliveryDate,line++,3,1,1);
    }
    
    /**
     * Starts in customer-range mode with the next-delivery date option. The enable helpers are
     * called directly so the field states match the preselected buttons.
     */
    private void setDefaultSelection() {
        // By selection:
        rbCustomerSelectionBy.getRBButton(1).setSelected(true);
        // Fills the chain combo from the current business unit's ID before the customer fields are
        // enabled.
        cmbChain.refreshForDebtorsForBusinessUnit(ABSSettings.
                        getCurrentBusinessUnit().getID());
        enableCustomerSelectionFields(true, false, false);
        rbDateSelectionBy.getRBButton(1).setSelected(true);
        enableDateFilterField(false);
    }

    /**
     * Reads all three buttons and passes them on, so the enabled fields follow whichever option
     * the click left selected.
     */
    private void actionCustomerSelection() {
        boolean selectionByCustomer =
            rbCustomerSelectionBy.getRBButton(1).isSelected();
        boolean selectionByChain =
            rbCustomerSelectionBy.getRBButton(2).isSelected();
        boolean selectionByMasterAccount =
            rbCustomerSelectionBy.getRBButton(3).isSelected();
        enableCustomerSelectionFields(selectionByCustomer, selectionByChain,
                                      selectionByMasterAccount);
    }

    /**
     * Enables and marks as required only the fields of the chosen option. It clears all four
     * values on every call, including those of the option just chosen, so switching options always
     * starts from empty fields.
     */
    private void enableCustomerSelectionFields(boolean selectionByCustomer,
                                        boolean selectionByChain,
                                        boolean selectionByMasterAccount) {
        // Customer
        srfFromCustomer.setEnabled(selectionByCustomer);
        srfFromCustomer.setNotNull(selectionByCustomer);
        srfFromCustomer.setPersistentObject(null);
        srfToCustomer.setEnabled(selectionByCustomer);
        srfToCustomer.setNotNull(selectionByCustomer);
        srfToCustomer.setPersistentObject(null);
        // Chain
        cmbChain.setEnabled(selectionByChain);
        cmbChain.setNotNull(selectionByChain);
        cmbChain.setSelectedItem(null);
        // Master Account
        srfMasterAccount.setEnabled(selectionByMasterAccount);
        srfMasterAccount.setNotNull(selectionByMasterAccount);
        srfMasterAccount.setPersistentObject(null);
    }

    /**
     * Sets the upper bound to the same customer, giving a one-customer range until the user edits
     * the to field. An empty selection leaves the to field unchanged.
     */
    private void actionFromCustomerSelected() {
        Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
        if (fromCustomer != null) {
            srfToCustomer.setPersistentObject(fromCustomer);
        }
    }

    private void actionDateSelection() {
        boolean deliverydateSelected =
            rbDateSelectionBy.getRBButton(2).isSelected();
        enableDateFilterField(deliverydateSelected);
    }

    /**
     * Turning the delivery date on fills in today's date; turning it off clears the field, so
     * actionOk falls back to the maximum date.
     */
    private void enableDateFilterField(boolean deliverydateSelected) {
        dfDeliveryDate.setEnabled(deliverydateSelected);
        dfDeliveryDate.setNotNull(deliverydateSelected);
        if (deliverydateSelected)
            dfDeliveryDate.setDate(new Date(System.currentTimeMillis()));
        else
            dfDeliveryDate.setDate(null);
    }

    /**
     * Three options, in the order the form reads them as buttons 1, 2 and 3: customer range,
     * chain, master account. As an inner class it reads the outer res, which must already be
     * loaded.
     */
    private class CustomerRBBtnGroup extends ABSRBBtnGroupModel {

        CustomerRBBtnGroup() {
            super();
            optionValues = new int[3];
            optionText = new String[3];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblCustomer");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblChain");
            optionValues[2] = 3;
            optionText[2] = res.getString("lblMasterAccount");
        }
    }

    /**
     * Two options: next delivery (button 1) and a specific delivery date (button 2), which enables
     * the date field.
     */
    private class DeliveryDateRBBtnGroup extends ABSRBBtnGroupModel {

        DeliveryDateRBBtnGroup() {
            super();
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = 1;
            optionText[0] = res.getString("lblNextDelivery");
            optionValues[1] = 2;
            optionText[1] = res.getString("lblDeliveryDate");
        }
    }

    /**
     * Carries one run's filters and owns its progress dialog. run() generates the invoices off the
     * calling thread, and windowClosed prints once the dialog closes. The process and other window
     * callbacks are empty.
     */
    private class MyThread extends Thread implements ABSProcessListener,
                                                     WindowListener {
        
        /**
         * A separately loaded bundle; it hides the outer res within this class.
         */
        private ABSResourceBundle res;
        
        private long minCustomerNumber;
        private long maxCustomerNumber;
        private long chainID;
        private long masterAccountID;
        private Date deliveryDate;
        
        MyThread(long minCustomerNumber,
                 long maxCustomerNumber,
                 long chainID,
                 long masterAccountID,
                 Date deliveryDate) throws RemoteException {
            
            res = ABSResourceBundle.
                  getBundle("GenerateSampleInvoicesForm_Res");
            this.minCustomerNumber = minCustomerNumber;
            this.maxCustomerNumber = maxCustomerNumber;
            this.chainID = chainID;
            this.masterAccountID = masterAccountID;
            this.deliveryDate = deliveryDate;
            // Opening the progress dialog here, while actionOk is still running, makes it visible
            // before any server work starts.
            progressDlg = new JGenerationProgress(res.getString("titleGenerateSampleInvoices"),
                                                           false,true,true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            // Registering as window listener is what later triggers printing in windowClosed.
            progressDlg.addWindowListener(this);
            // The callback object is named after this thread's hash code, giving each run its own
            // name. The CallbackThread gets both the dialog and this object, and it is started
            // before run() begins generating.
            CallbackObject callbackObj = new  CallbackObject(this.hashCode()+"");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread cbThread = new CallbackThread(progressDlg,callbackObj);
            cbThread.start();
        }
        
        public void processFinished() {
        }
        
        public void processStarted() {
        }
    
        /**
         * Fires when the progress dialog is closed or disposed. It queries route controls with the
         * same five filters used for generation and prints their sample invoices; any failure goes
         * to ExceptionHandler.
         */
        public void windowClosed(WindowEvent e) {
            try {
                List<RouteControl> routeControls =
                    ProxyAppServer.getInstance().getBillingMgr().
                    getCollectionForSampleInvoices(minCustomerNumber,
                                                   maxCustomerNumber,
                                                   chainID,
                                                   masterAccountID,
                                                   ABSUtil.fromDateToLong(deliveryDate));
                printSampleInvoices(routeControls);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
        }
    
        /**
         * All earlier sample invoices are removed before new ones are generated. Progress goes
         * through the dialog's callback object.
         */
        public void run() {
            try {
                ProxyAppServer.getInstance().getBillingMgr().
                    removeAllSampleInvoices();
                ProxyAppServer.getInstance().getBillingMgr().
                        generateSampleInvoices(progressDlg.getCallbackObject(),
                                               minCustomerNumber,
                                               maxCustomerNumber,
                                               chainID,
                                               masterAccountID,
                                               ABSUtil.
                                               fromDateToLong(deliveryDate));
            } catch (ProcessCancelledException ex) {
                // Do  nothing.
            } catch (Exception ex) {
                // On a failure the listener is removed before dispose, so closing the dialog does
                // not start printing. After a cancellation it stays attached, so closing the
                // dialog still runs windowClosed.
                progressDlg.removeWindowListener(this);
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex,
                          res.getString("msgCannotGenerate"));
            }
        }
    
        public void windowOpened(WindowEvent e) {
        }
    
        public void windowClosing(WindowEvent e) {
        }
    
        public void windowIconified(WindowEvent e) {
        }
    
        public void windowDeiconified(WindowEvent e) {
        }
    
        public void windowActivated(WindowEvent e) {
        }
    
        public void windowDeactivated(WindowEvent e) {
        }
    }
    
    /**
     * Turns route controls into sample invoice numbers and prints them directly in one report. A
     * missing or empty result only shows a warning.
     */
    private void printSampleInvoices(List<RouteControl> routeControls) {
        try {
            List<Long> invoices = ProxyAppServer.getInstance().getBillingMgr().
                                    getSampleInvoicesForRouteControls(routeControls);
            // Both null and an empty list count as nothing to print.
            if (invoices == null || invoices.isEmpty()) {
                JOptionPane.showMessageDialog(this, 
                                              res.getString("msgThereAreNoInvoices"),
                                              res.getString("msgWarning"),
                                              JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            // Copies the returned numbers into a new ArrayList, the list type handed to the print
            // call.
            ArrayList<Long> invoiceNumbers = 
                invoices.stream().collect(Collectors.toCollection(ArrayList::new));        

            // Uses the plant's language unless the user's current language has description
            // translation switched on.
            Language language = 
                ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();            
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            }
            // Reloads the chosen language by ID through the customer manager, and its code is what
            // the report receives.
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr()
                                        .genericLoad(language.getID(),Language.class);
            
            ReportEngineNew ren = new ReportEngineNew(null);

            // The dialog name and the audit-module flag from the constructor are passed with the
            // invoice numbers and language code.
            new PrintInvoiceReportNew(getDialogName(), true). 
              printDirectInvoiceRptImprov(ren,invoiceNumbers,
                                  language.getCode(), 
                                  true, true, true, 
                                  hasCUSTOMERAUDITREPORTS, 
                                  false,true);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

}
