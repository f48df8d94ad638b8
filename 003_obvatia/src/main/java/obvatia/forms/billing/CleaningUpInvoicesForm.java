package obvatia.forms.billing;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.pwb.Client;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.pwb.JABSClientSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Selection dialog that counts the matching invoices, asks the user to confirm, then runs the
 * delete or clean-up on the app server in a background thread with a progress dialog.
 */
public class CleaningUpInvoicesForm extends ABSSelectionDialog {
    private transient ABSResourceBundle res;

    //selection panel GUI elements
    JABSFaddingLabel lblInvoiceSelection, lblMiscellaneousSelection, lblClientSelection;

    private javax.swing.JLabel lblInvoiceBU;
    private JABSRedisplayField txtBusinessUnit;

    private javax.swing.JLabel lblAction;
    private ABSRBBtnGroup btnGroupAction;

    private javax.swing.JLabel lblSelectInvoicesBy;
    private ABSRBBtnGroup btnGroupSelectInvoicesBy;

    private JABSCheckBox cbExcludeCustInACluster;

    private javax.swing.JLabel lblCluster;
    private ClusterComboBox cmbCluster;

    private javax.swing.JLabel lblForFrequency;
    private InvoiceFrequencyComboBox cmbFrequency;

    private javax.swing.JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;

    private javax.swing.JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;

    private JABSCheckBox cbAllCustomers;

    private javax.swing.JLabel lblFromInvoiceNumber;
    private JABSNumberTextField fromInvoiceNumber;

    private javax.swing.JLabel lblToInvoiceNumber;
    private JABSNumberTextField toInvoiceNumber;

    private javax.swing.JLabel lblFromInvoiceDate;
    private JABSDateField dfFromInvoiceDate;
    private JABSRedisplayDate rdFromInvoiceDate;

    private javax.swing.JLabel lblToInvoiceDate;
    private JABSDateField dfToInvoiceDate;
    private JABSRedisplayDate rdToInvoiceDate;

    private javax.swing.JLabel lblSelectInvoicesFor;
    private JABSCheckBox cbCustomers;
    private ABSRBBtnGroup btnGroupResidentialServices;
    private JABSCheckBox cbClients;

    private javax.swing.JLabel lblFromClient;
    private JABSClientSearchField srfFromClient;

    private javax.swing.JLabel lblToClient;
    private JABSClientSearchField srfToClient;

    private JABSCheckBox cbAllClients;

    private JABSCheckBox cbRestore;

    //business logic data members
    boolean hasPWB;
    boolean hasInvoicePerActivity;
    int cleanUpWeeks = 0;

    private MyThread myThread;

    /**
     * Constructor.
     */
    public CleaningUpInvoicesForm(Frame f) throws Exception {
        super(f);
        if (res == null) res = ABSResourceBundle.getBundle("CleaningUpInvoices_Res");
        setTitle(res.getString("Cleaning_Up_Invoices"));
        cleanUpWeeks = 0;
        try {
            // cleanUpWeeks is the age limit, in weeks, for cleaning up final invoices. If it
            // cannot be read, it falls back to 104 weeks (2 years).
            cleanUpWeeks = (ProxyAppServer.getInstance().getIntegerSettingValue("CLEANUPWEEKS"));
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Fail to retrieve system setting CLEANUPWEEKS.");
            cleanUpWeeks = 52 * 2;
        }
        //synchronize cbClients, cbAllClients, srfFromClient, srfToClient
        cbClients.setSelected(false);
        cbAllClients.setSelected(false);
        cbAllClients.setEnabled(false);
        srfFromClient.setEnabled(false);
        srfToClient.setEnabled(false);
        MyItemListener myItemListener = new MyItemListener();
        cbAllCustomers.addItemListener(myItemListener);
        cbAllClients.addItemListener(myItemListener);
        cbClients.addItemListener(myItemListener);
        //set default pwb selection button selection
        cbCustomers.setSelected(true);
        // 2 = "all" in ResidentialServicesRBBtnGroup.
        btnGroupResidentialServices.setSelectedValue(2);
    }

    /**
     * Inner class combinig radiogroupbutton model for action to perform.
     */
    private class ActionRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("CleaningUpInvoices_Res");
        ActionRBBtnGroup () {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("Delete_Test_Invoices");

            //only ABSADM may delete final invoices
            SysUserProfile user = null;
            try {
                user = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
                        (ProxyAppServer.getInstance().getCurrentSysUserID()), SysUserProfile.class);
            } catch (ServerArchipelException e) {
                ExceptionHandler.handle(e);
            }
            // For users other than ABSADM, slot 1 stays 0/null. A failed profile load leaves user
            // null, which is treated as not ABSADM.
            if (user != null && "ABSADM".equals(user.getName())) {
                optionValues[1] = 2;
                optionText[1] = res.getString("Delete_Final_Invoices");
            }

            optionValues[2] = 3;
            optionText[2] = res.getString("Clean_Up_Old_Final");
        }
    }

    /**
     * Inner class combinig radiogroupbutton model for 'select invoices by'.
     */
    private class SelectInvoicesByRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("CleaningUpInvoices_Res");
        SelectInvoicesByRBBtnGroup () {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("Cluster");

            optionValues[1] = 2;
            optionText[1] = res.getString("Frequency_Customer");

            optionValues[2] = 3;
            optionText[2] = res.getString("Invoice_Number_Date");
        }
    }

    /**
     * Inner class combinig radiogroupbutton model for residential services.
     */
    private class ResidentialServicesRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("CleaningUpInvoices_Res");
        ResidentialServicesRBBtnGroup () {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbResidentialOnly");

            optionValues[1] = 0;
            optionText[1] = res.getString("rbOtherOnly");

            optionValues[2] = 2;
            optionText[2] = res.getString("rbAll");
        }
    }

    /**
     * Fill the customer from field and to field based on an invoice frequency.
     */
    private void refreshCustomers() {
        // Clearing the combo fires the action listener with no selection, so this return is
        // needed.
        if (cmbFrequency.getSelectedItem() == null) {
            return;
        }
        Customer minCustomer = null;
        Customer maxCustomer = null;
        // Frequency number 200 stands for individual invoices: the range covers all active
        // customers of the BU and the frequency filter is removed. What removes the filter depends
        // on the INVOICEPERACTIVITY module.
        if (((InvoiceFrequency)cmbFrequency.getSelectedItem()).getInvoiceFrequencyNumber() == 200) {
            //for individual invoices, retreive all customers
            try {
                minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(
                        false,true, ABSSettings.getCurrentBusinessUnit().getID(),false,true);
                maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(
                        false,true, ABSSettings.getCurrentBusinessUnit().getID(),false,true);
            } catch (ExhaustedResultSetException ex) {
                minCustomer = null;
                maxCustomer = null;
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            if (hasInvoicePerActivity) {
                srfFromCustomer.setAdditionalSelectionCriteria(null);
                srfToCustomer.setAdditionalSelectionCriteria(null);
            } else {
                srfFromCustomer.setFilterForInvoiceFrequency(-1);
                srfToCustomer.setFilterForInvoiceFrequency(-1);
            }
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        } else {
            //for other frequencies, filter customers on the selected invoice frequency
            InvoiceFrequency invoiceFrequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();
            if (hasInvoicePerActivity) {
                SelectionCriteria sc = new SelectionCriteria();
                // With invoice-per-activity, the frequency is matched via
                // INVOICEFREQUENCYPERACTIVITY criteria instead of the built-in customer frequency
                // filter.
                sc.addCondition("INVOICEFREQUENCYPERACTIVITY", 1, invoiceFrequency.getID(), 9);
                srfFromCustomer.setAdditionalSelectionCriteria(sc);
                srfToCustomer.setAdditionalSelectionCriteria(sc);
            } else {
                srfFromCustomer.setFilterForInvoiceFrequency(invoiceFrequency.getID());
                srfToCustomer.setFilterForInvoiceFrequency(invoiceFrequency.getID());
            }
            try {
                minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinInvCustomer(ABSSettings.getCurrentBusinessUnit().getID(),
                        invoiceFrequency.getID());
                maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxInvCustomer(ABSSettings.getCurrentBusinessUnit().getID(),
                        invoiceFrequency.getID());
            } catch (ExhaustedResultSetException ex) {
                minCustomer = null;
                maxCustomer = null;
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
        }
    }

    /**
     * Enable or disable selection of cluster.
     */
    private void setClusterSelectionEnabled(boolean enabled) {
        // The combo is cleared before it is disabled, and refreshed only after it is enabled, so
        // the list is reloaded each time cluster mode is entered.
        if (!enabled) {
            cmbCluster.clearField();
        }
        cmbCluster.setEnabled(enabled);
        cmbCluster.setNotNull(enabled);
        if (enabled) {
            cmbCluster.refresh();
        }
    }

    /**
     * Enable or disable selection of customer.
     */
    private void setFrequencySelectionEnabled(boolean enabled) {
        // When turned off, the frequency and the customer range are emptied, and "all customers"
        // ends up selected (see below), so disabled fields do not block validation.
        if (!enabled) {
            cmbFrequency.clearField();
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
            cbAllCustomers.setSelected(false);
        }
        cbAllCustomers.setEnabled(enabled);
        cmbFrequency.setEnabled(enabled);
        cmbFrequency.setNotNull(enabled);
        srfFromCustomer.setEnabled(enabled);
        srfFromCustomer.setNotNull(enabled);
        srfToCustomer.setEnabled(enabled);
        srfToCustomer.setNotNull(enabled);

        cbAllCustomers.setEnabled(enabled);
        // Inverted on purpose: when enabled, "all" starts unticked, and when disabled, it is
        // ticked.
        cbAllCustomers.setSelected(!enabled);

    }

    /**
     * Enable or disable selection of invoice numbers and dates.
     */
    private void setInvoiceNumberSelectionEnabled(boolean enabled) {
        if (!enabled) {
            fromInvoiceNumber.clearField();
            toInvoiceNumber.clearField();
        }
        fromInvoiceNumber.setEnabled(enabled);
        fromInvoiceNumber.setNotNull(enabled);
        toInvoiceNumber.setEnabled(enabled);
        toInvoiceNumber.setNotNull(enabled);

        dfToInvoiceDate.setEnabled(enabled);
        dfToInvoiceDate.setNotNull(enabled);
    }

    /**
     * ItemListener class handling JABSCheckBox value change events.
     *  cbAllCustomers, cbAllClients, cbClients
     */
    private class MyItemListener implements ItemListener {
        public void itemStateChanged(java.awt.event.ItemEvent ie) {
            if (ie.getSource() == cbAllCustomers) {
                // Selecting "all customers" locks and empties the range fields. Clearing it
                // unlocks them without refilling them.
                srfFromCustomer.setEnabled(ie.getStateChange() != ItemEvent.SELECTED);
                srfToCustomer.setEnabled(ie.getStateChange() != ItemEvent.SELECTED);
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    srfFromCustomer.setPersistentObject(null);
                    srfToCustomer.setPersistentObject(null);
                }
                // updateClientSrf enables this again once the customer range is known.
                cbAllClients.setEnabled(false); // it will be enabled again in updateClientSrf
                cbAllClients.setSelected(cbClients.isSelected());
                setGroupResidentialServicesState();
            } else if (ie.getSource() == cbAllClients) {
                Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
                Customer toCustomer = srfToCustomer.getSelectedCustomer();
                // Client search fields only make sense for a single customer with the same ID in
                // both fields.
                boolean oneCustomerSelected = ((fromCustomer != null) && (toCustomer != null) && (fromCustomer.getID() == toCustomer.getID()));
                srfFromClient.setEnabled(oneCustomerSelected && (ie.getStateChange() != ItemEvent.SELECTED));
                srfToClient.setEnabled(oneCustomerSelected && (ie.getStateChange() != ItemEvent.SELECTED));
                //clear clients
                srfFromClient.setPersistentObject(null);
                srfToClient.setPersistentObject(null);
            } else if (ie.getSource() == cbClients) {
                updateClientSrf(false);
            }
        }
    }

    /**
     * PropertyChangeListener class handling property change event on the radio button groups.
     */
    private class MyRBChangeListener implements PropertyChangeListener {
        private void enableGroupSelectInvoices (boolean rb1, boolean rb2, boolean rb3) {
            btnGroupSelectInvoicesBy.setOptionEnabled(1, rb1);
            btnGroupSelectInvoicesBy.setOptionEnabled(2, rb2);
            btnGroupSelectInvoicesBy.setOptionEnabled(3, rb3);
        }

        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupAction) {
                switch (btnGroupAction.getSelectedValue()) {
                    // Test invoices are always restored-flagged, and the restore option cannot be
                    // changed. Number/date selection is not offered.
                    case 1://Delete Test Invoices
                        enableGroupSelectInvoices(true, true, false);
                        btnGroupSelectInvoicesBy.setSelectedValue(1);
                        cbRestore.setEnabled(false);
                        cbRestore.setSelected(true);
                        break;
                    case 2://Delete Final Invoices
                        enableGroupSelectInvoices(true, true, true);
                        btnGroupSelectInvoicesBy.setSelectedValue(1);
                        cbRestore.setEnabled(true);
                        cbRestore.setSelected(true);
                        break;
                    // Old final clean-up is only by number/date and never restores.
                    case 3://Clean Up Old Final Invoices
                        enableGroupSelectInvoices(false, false, true);
                        btnGroupSelectInvoicesBy.setSelectedValue(3);
                        cbRestore.setEnabled(false);
                        cbRestore.setSelected(false);
                        break;
                }
            }
            if (evt.getSource() == btnGroupSelectInvoicesBy) {
                switch (btnGroupSelectInvoicesBy.getSelectedValue()) {
                    case 1://Cluster
                        setClusterSelectionEnabled(true);
                        setFrequencySelectionEnabled(false);
                        cbExcludeCustInACluster.setEnabled(false);
                        cbExcludeCustInACluster.setSelected(false);
                        setInvoiceNumberSelectionEnabled(false);
                        break;
                    case 2://Frequency Customer
                        setClusterSelectionEnabled(false);
                        setFrequencySelectionEnabled(true);
                        setInvoiceNumberSelectionEnabled(false);
                        cbExcludeCustInACluster.setEnabled(true);
                        break;
                    case 3://Invoice Number / Date
                        setClusterSelectionEnabled(false);
                        setFrequencySelectionEnabled(false);
                        setInvoiceNumberSelectionEnabled(true);
                        cbExcludeCustInACluster.setEnabled(false);
                        cbExcludeCustInACluster.setSelected(false);
                        break;
                }
            }
            //set default dates for invoice from and to date
            if (evt.getSource() == btnGroupAction) {
                Calendar cal = Calendar.getInstance();
                if (btnGroupAction.getSelectedValue() == 2) { //delete final invoices
                    try {
                        dfFromInvoiceDate.setDate(ABSUtil.fromLongToDate(
                                ProxyAppServer.getInstance().getBillingMgr().getMinInvoiceDate()));
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    if (btnGroupSelectInvoicesBy.getSelectedValue() == 3 &&
                            dfToInvoiceDate.isEnabled()) {
                        // roll changes only the YEAR field and does not carry over into other
                        // fields. The to date becomes one year back, but never before the earliest
                        // invoice date (the from date).
                        cal.roll(Calendar.YEAR, -1); //1 year back
                        Date date = new Date(cal.getTime().getTime());
                        Date fromDate = new Date(dfFromInvoiceDate.getDate().getTime());
                        if (ABSUtil.compareSQLDates(fromDate, date) > 0) {
                            date = fromDate;
                        }
                        dfToInvoiceDate.setDate(date);
                    }
                } else if (btnGroupAction.getSelectedValue() == 3) { //clean up old final invoices
                    // Both dates default to today minus cleanUpWeeks weeks. For example, 104 weeks
                    // gives 728 days back, which is the latest date actionOk accepts.
                    Date dt = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()),
                            -7 * cleanUpWeeks);
                    dfFromInvoiceDate.setDate(dt);
                    if (dfToInvoiceDate.isEnabled()) {
                        dfToInvoiceDate.setDate(dt);
                    }
                } else {
                    dfFromInvoiceDate.setDate(new Date(cal.getTime().getTime()));
                    if (dfToInvoiceDate.isEnabled()) {
                        dfToInvoiceDate.setDate(new Date(cal.getTime().getTime()));
                    }
                }
            }
            // Clears whatever the mode changes above disabled, so stale values never reach
            // actionOk.
            if (!cmbCluster.isEnabled()) {
                cmbCluster.clearField();
            }
            if (!cmbFrequency.isEnabled()) {
                cmbFrequency.clearField();
            }
            if (!fromInvoiceNumber.isEnabled()) {
                fromInvoiceNumber.clearField();
            }
            if (!toInvoiceNumber.isEnabled()) {
                toInvoiceNumber.clearField();
            }
            if (!dfToInvoiceDate.isEnabled()) {
                dfToInvoiceDate.clearField();
                rdToInvoiceDate.setText(null);
            }
        }
    }

    /**
     * Fills the BU screen field with the current logged in BU.
     */
    private void fillDefaults() {
        txtBusinessUnit.setText(ABSSettings.getCurrentBusinessUnit().getCode(),
                ABSSettings.getCurrentBusinessUnit().getDescription());

        // Setting the action fires MyRBChangeListener, which sets the select-by option and the
        // default dates. Option 3 is turned off again afterwards, because action 1 does not allow
        // it.
        btnGroupAction.setSelectedValue(1); //Delete Test Invoices
        btnGroupSelectInvoicesBy.setSelectedValue(1); //Cluster

        // The combo is filled and then cleared, so the user must pick a frequency explicitly.
        cmbFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1, false, true);
        cmbFrequency.setSelectedItem(null);

        btnGroupSelectInvoicesBy.setOptionEnabled(3, false);
        setClusterSelectionEnabled(true);
    }

    /**
     * A cluster implies an invoice frequency. Choosing a cluster sets the frequency combo, which
     * then fires refreshCustomers.
     */
    private void redisplayClusterFrequency() {
        if (cmbCluster.getSelectedItem() != null) {
            Cluster cluster = null;
            cluster = (Cluster)cmbCluster.getSelectedItem();
            cmbFrequency.setSelectedItem(cluster.getInvoiceFrequency());
        }
    }

    /**
     * Makes the range a single invoice when only the from number is given, for example from 1234
     * with an empty to field gives 1234..1234.
     */
    private void updateToInvoiceNumber() {
        if ((fromInvoiceNumber.getValue() != 0) && (toInvoiceNumber.getValue() == 0)) {
            toInvoiceNumber.setValue(fromInvoiceNumber.getValue());
        }
    }

    public void initializeMainPanel() throws Exception {

        //read properties that influence usage of controls
        hasPWB = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");

        hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");

        res = ABSResourceBundle.getBundle("CleaningUpInvoices_Res");

        lblInvoiceSelection = new JABSFaddingLabel();
        lblInvoiceSelection.setText(res.getString("lblInvoiceSelection_Text"));

        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        lblInvoiceBU = new javax.swing.JLabel();
        lblInvoiceBU.setText(res.getString("lblInvoiceBU_Text"));
        txtBusinessUnit = new JABSRedisplayField();
        txtBusinessUnit.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);

        lblAction = new javax.swing.JLabel();
        lblAction.setText(res.getString("lblAction_Text"));
        // The action and select-by groups share one listener class, but each gets its own
        // instance.
        btnGroupAction = (new ActionRBBtnGroup()).createABSRBBtnGroup();
        btnGroupAction.addPropertyChangeListener(new MyRBChangeListener());

        lblSelectInvoicesBy = new javax.swing.JLabel();
        lblSelectInvoicesBy.setText(res.getString("lblSelectInvoicesBy_Text"));
        btnGroupSelectInvoicesBy = (new SelectInvoicesByRBBtnGroup()).createABSRBBtnGroup();
        btnGroupSelectInvoicesBy.addPropertyChangeListener(new MyRBChangeListener());

        cbExcludeCustInACluster = new JABSCheckBox();
        cbExcludeCustInACluster.setText(res.getString("cbExcludeCustInACluster"));

        lblCluster = new javax.swing.JLabel();
        lblCluster.setText(res.getString("Cluster"));
        cmbCluster = ClusterComboBox.createComboBox();
        cmbCluster.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
        cmbCluster.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                redisplayClusterFrequency();
            }
        });

        lblForFrequency = new javax.swing.JLabel();
        // The resource key starts with a space and is used exactly as it stands.
        lblForFrequency.setText(res.getString(" _Text"));
        cmbFrequency = InvoiceFrequencyComboBox.createComboBox();
        cmbFrequency.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
        cmbFrequency.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                refreshCustomers();
            }
        });

        lblFromCustomer = new javax.swing.JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer= new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterForInvoicedBU(true);
        srfFromCustomer.setFilterForActive(true);
        // Choosing a from customer copies it into the to field, so selecting one customer takes a
        // single pick, and client selection is refreshed.
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                Customer selCustomer = srfFromCustomer.getSelectedCustomer();
                if (selCustomer != null) {
                    srfToCustomer.setPersistentObject(selCustomer);
                }
                updateClientSrf(true);
            }
        });
        lblToCustomer = new javax.swing.JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer_Text"));
        srfToCustomer= new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setFilterForInvoicedBU(true);
        srfToCustomer.setFilterForActive(true);
        srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                updateClientSrf(true);
            }
        });
        linkFromToField(srfFromCustomer, srfToCustomer);

        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));

        lblFromInvoiceNumber = new javax.swing.JLabel();
        lblFromInvoiceNumber.setText(res.getString("lblFromInvoiceNumber_Text"));
        // Width of 18 digits. Values must be positive, so 0 is read as "not filled" in
        // updateToInvoiceNumber.
        fromInvoiceNumber = new JABSNumberTextField(18);
        fromInvoiceNumber.setPositive(true);
        fromInvoiceNumber.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
        fromInvoiceNumber.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                updateToInvoiceNumber();
            }
        });

        lblToInvoiceNumber = new javax.swing.JLabel();
        lblToInvoiceNumber.setText(res.getString("lblToCustomer_Text"));
        toInvoiceNumber = new JABSNumberTextField(18);
        toInvoiceNumber.setPositive(true);
        toInvoiceNumber.setPreferredSize(obvatia.swing.ABSGridBagPanel.LONG_FIELD);
        toInvoiceNumber.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
            }
        });

        lblFromInvoiceDate = new javax.swing.JLabel();
        lblFromInvoiceDate.setText(res.getString("lblFromInvoiceDate_Text"));
        dfFromInvoiceDate = new JABSDateField();
        rdFromInvoiceDate = new JABSRedisplayDate();
        rdFromInvoiceDate.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);
        rdFromInvoiceDate.setRedisplayFor(dfFromInvoiceDate);

        lblToInvoiceDate = new javax.swing.JLabel();
        lblToInvoiceDate.setText(res.getString("lblToCustomer_Text"));
        dfToInvoiceDate = new JABSDateField();
        rdToInvoiceDate = new JABSRedisplayDate();

        // Links the from/to fields, the same as for the customer search fields above.
        linkFromToField(dfFromInvoiceDate, dfToInvoiceDate);
        rdToInvoiceDate.setRedisplayFor(dfToInvoiceDate);
        rdToInvoiceDate.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);

        //client selection panel
        lblClientSelection = new JABSFaddingLabel();
        lblClientSelection.setText(res.getString("titleClientSelection"));

        lblSelectInvoicesFor = new javax.swing.JLabel();
        lblSelectInvoicesFor.setText(res.getString("lblSelectInvoicesFor"));

        cbCustomers = new JABSCheckBox();
        cbCustomers.setText(res.getString("cbCustomers"));
        cbCustomers.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setGroupResidentialServicesState();
            }
        });

        cbClients = new JABSCheckBox();
        cbClients.setText(res.getString("cbClients"));

        lblFromClient = new javax.swing.JLabel();
        lblFromClient.setText(res.getString("lblFromClient"));
        srfFromClient= new JABSClientSearchField();
        lblFromClient.setLabelFor(srfFromClient);

        // lblToClient gets no text.
        lblToClient = new javax.swing.JLabel();
        srfToClient= new JABSClientSearchField();
        lblToClient.setLabelFor(srfToClient);

        cbAllClients = new JABSCheckBox();
        cbAllClients.setText(res.getString("lblAll"));

        btnGroupResidentialServices = (new ResidentialServicesRBBtnGroup()).createABSRBBtnGroup();
        btnGroupResidentialServices.addPropertyChangeListener(new MyRBChangeListener());

        cbRestore = new JABSCheckBox();
        cbRestore.setText(res.getString("cbRestore_Text"));

        mainPanel = new ABSGridBagPanel();

        //fill main business group
        int index=1;
        mainPanel.addComponent(lblInvoiceBU, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(txtBusinessUnit, index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        //buttons group
        try {
            // The setting is read again here. The constructor's read happens before the components
            // exist, and this value decides whether action 3 can be used.
            cleanUpWeeks = (ProxyAppServer.getInstance().getIntegerSettingValue("CLEANUPWEEKS"));
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Fail to retrieve system setting CLEANUPWEEKS.");
            cleanUpWeeks = 52 * 2;
        }
        // If CLEANUPWEEKS is 0 or negative, old invoices could be cleaned up as recent as today,
        // so the clean-up action is disabled.
        if (cleanUpWeeks <= 0) {
            btnGroupAction.getRBButton(3).setEnabled(false);
        }
        mainPanel.addComponent(lblAction, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(btnGroupAction.getRBButton(1), index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        //only ABSADM may delete final invoices
        SysUserProfile user = null;
        try {
            user = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(
                    (ProxyAppServer.getInstance().getCurrentSysUserID()), SysUserProfile.class);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
        // The "delete final invoices" button is only laid out for ABSADM. A failed profile load
        // leaves user null, which is treated as not ABSADM.
        if (user != null && "ABSADM".equals(user.getName())) {
            mainPanel.addComponent(btnGroupAction.getRBButton(2), index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        }
        mainPanel.addComponent(btnGroupAction.getRBButton(3), index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        //select invoices by section
        mainPanel.addFilledComponent(lblInvoiceSelection, index++, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblSelectInvoicesBy, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(btnGroupSelectInvoicesBy.getRBButton(1), index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);

        mainPanel.addComponent(btnGroupSelectInvoicesBy.getRBButton(2), index, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(cbExcludeCustInACluster, index++, 6, 3, 1);

        mainPanel.addComponent(btnGroupSelectInvoicesBy.getRBButton(3), index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);

        mainPanel.addComponent(lblCluster, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(cmbCluster, index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);

        mainPanel.addComponent(lblForFrequency, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(cmbFrequency, index++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);

        mainPanel.addComponent(lblFromCustomer, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(srfFromCustomer, index, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(lblToCustomer, index, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(srfToCustomer, index, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(cbAllCustomers, index++, 9, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);

        mainPanel.addComponent(lblFromInvoiceNumber, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(fromInvoiceNumber, index, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(lblToInvoiceNumber, index, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(toInvoiceNumber, index++, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);

        mainPanel.addComponent(lblFromInvoiceDate, index, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(dfFromInvoiceDate, index, 2, 1, 1);
        mainPanel.addComponent(rdFromInvoiceDate, index, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(lblToInvoiceDate, index, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
        mainPanel.addComponent(dfToInvoiceDate, index, 6, 1, 1);
        mainPanel.addComponent(rdToInvoiceDate, index++, 7, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);

        if (hasPWB) {
            //client selection section
            mainPanel.addFilledComponent(lblClientSelection, index++, 1, 9, 1, GridBagConstraints.HORIZONTAL);

            mainPanel.addComponent(lblSelectInvoicesFor, index, 1);
            mainPanel.addComponent(cbCustomers, index, 2);
            // Buttons are added by option value in display order: residential (1), other (0), all
            // (2).
            JPanel myPanel = new JPanel();
            myPanel.add(btnGroupResidentialServices.getRBButton(1));//residential only
            myPanel.add(btnGroupResidentialServices.getRBButton(0));//other only
            myPanel.add(btnGroupResidentialServices.getRBButton(2));//all
            mainPanel.addComponent(myPanel, index++, 3, 6, 1);
            mainPanel.addComponent(cbClients, index++, 2);

            mainPanel.addComponent(lblFromClient, index, 2);
            mainPanel.addComponent(srfFromClient, index, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
            mainPanel.addComponent(lblToClient, index, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
            mainPanel.addComponent(srfToClient, index, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5d, 1.0d);
            mainPanel.addComponent(cbAllClients, index++, 9);
        }

        mainPanel.addFilledComponent(lblMiscellaneousSelection, index++, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(cbRestore, index++, 2, 3, 1);

        //fill default values
        fillDefaults();
    }

    /**
     * Update client search fields values and their enabling.
     */
    private void updateClientSrf(boolean updateClientSelection) {
        // Without the PWBBASIS module the client controls are never added to the panel, so nothing
        // needs to be synchronised.
        if (!hasPWB) {
            //client selection not necessary
            return;
        }
        Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
        Customer toCustomer = srfToCustomer.getSelectedCustomer();
        // When either customer is empty, nothing changes, including the residential group state.
        if ((fromCustomer != null) && (toCustomer != null)) {
            if (fromCustomer.getID() == toCustomer.getID()) {
                //only one customer selected
                if (fromCustomer.getCustomerResidentialSettings() != null) {
                    //residential customer
                    if (cbClients.isSelected()) {
                        cbAllClients.setEnabled(true);
                    } else {
                        cbAllClients.setEnabled(false);
                        cbAllClients.setSelected(false);
                    }
                    //update client search fields for the selected residential customer
                    srfFromClient.setCustomerToFilterFor(fromCustomer);
                    srfToClient.setCustomerToFilterFor(fromCustomer);
                    //enable them
                    srfFromClient.setEnabled(cbClients.isSelected() && !cbAllClients.isSelected());
                    srfToClient.setEnabled(cbClients.isSelected() && !cbAllClients.isSelected());
                    //enable cbClients
                    if (updateClientSelection) {
                        cbClients.setEnabled(true);
                    }
                } else {
                    //other, non residential customer
                    cbAllClients.setEnabled(false);
                    cbAllClients.setSelected(false);
                    //disable pwb clients
                    if (updateClientSelection) {
                        cbClients.setEnabled(false);
                        cbClients.setSelected(false);
                        srfFromClient.setEnabled(false);
                        srfToClient.setEnabled(false);
                    }
                }
            } else {
                //multi customerselection, enable pwb clients selection
                if (updateClientSelection) {
                    cbClients.setEnabled(true);
                }
                cbAllClients.setEnabled(false);
                // With several customers, single-client search is not possible. "All clients"
                // mirrors cbClients and is locked.
                cbAllClients.setSelected(cbClients.isSelected());
            }
            setGroupResidentialServicesState();
        }
    }

    /**
     * The residential/other/all choice is only offered when customers are included and the range
     * is "all", spans several customers, or starts at a residential customer. Otherwise "all"
     * (value 2) is forced.
     */
    private void setGroupResidentialServicesState() {
        boolean areMultipleCustomersSelected = (srfFromCustomer.getSelectedCustomer() != null)
                && (srfToCustomer.getSelectedCustomer() != null)
                && (srfFromCustomer.getSelectedCustomer().getID() !=srfToCustomer.getSelectedCustomer().getID());
        boolean isFromCustomerResidential = (srfFromCustomer.getSelectedCustomer() != null)
                && (srfFromCustomer.getSelectedCustomer().getCustomerResidentialSettings() != null);
        if (cbCustomers.isSelected() && (cbAllCustomers.isSelected() || areMultipleCustomersSelected || isFromCustomerResidential)) {
            btnGroupResidentialServices.setEnabled(true);
        } else {
            btnGroupResidentialServices.setEnabled(false);
            //select "all"
            btnGroupResidentialServices.getRBButton(2).setSelected(true);
        }
    }

    /**
     * After checking input, the engine is invoked.
     */
    public boolean actionOk() {
        // -1 means "not used" for every range and ID. Each selection mode below resets the fields
        // that do not belong to it.
        long clusterID = -1;
        long frequencyID = -1;
        long minCustomerNumber = -1;
        long maxCustomerNumber = -1;
        long minInvoiceNumber = -1;
        long maxInvoiceNumber = -1;
        Date minInvoiceDate = null;
        Date maxInvoiceDate = null;
        String languageCode = "";
        //pwb parameters
        long minClientNumber = -1;
        long maxClientNumber = -1;

        Language language = null;
        //check on action, language required and maximum period within delete action
        int actionType = btnGroupAction.getSelectedValue();
        int selectInvoicesBy = btnGroupSelectInvoicesBy.getSelectedValue();

        // Deleting test invoices needs a language code: the user's language if descriptions are
        // translated, otherwise the plant's language.
        if (actionType == 1) { //Delete Test Invoices
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            } else {
                language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            if (language == null) {
                JOptionPane.showMessageDialog(this, res.getString("No_language_found_for"),
                       res.getString("Error"), JOptionPane.ERROR_MESSAGE);
               return false;
            }
            // The language may only be partly loaded (the code is null), so it is reloaded by ID.
            // A failed reload is ignored and the old code, possibly null, is kept.
            if (language.getCode() == null) {
                try {
                    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
                            language.getID(), Language.class);
                } catch (Exception e) {
                }
            }
            languageCode = language.getCode();
        }
        if (actionType == 3) { //Clean Up Old Final Invoices
            // The clean-up may only touch invoices dated no later than today minus cleanUpWeeks
            // weeks. For example, 104 weeks gives today - 728 days. Both dates are checked, but a
            // null date goes to compareSQLDates unchecked.
            Date refDate = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), -7 * cleanUpWeeks);
            if (ABSUtil.compareSQLDates(dfFromInvoiceDate.getDate(), refDate) > 0 ||
                    ABSUtil.compareSQLDates(dfToInvoiceDate.getDate(), refDate) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgNot_allowed_delete_after") +
                        " " + refDate + ".", res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        switch (selectInvoicesBy) {
            case 1: //Cluster + Invoice Date
                //check on cluster if selected
                if (cmbCluster.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this,  res.getString("Cluster_should_be"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                clusterID = ((Cluster)cmbCluster.getSelectedItem()).getID();
                frequencyID = -1;
                minCustomerNumber = -1;
                maxCustomerNumber = -1;
                minInvoiceNumber = -1;
                maxInvoiceNumber = -1;
                minClientNumber = -1;
                maxClientNumber = -1;

                //check if date is selected
                if (dfFromInvoiceDate.getDate() == null) {
                    JOptionPane.showMessageDialog(this,  res.getString("Invoice_date_should"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // In cluster mode only the from date is sent. The max date is null, and the server
                // gets the result of fromDateToLong(null).
                minInvoiceDate = dfFromInvoiceDate.getSQLDate();
                maxInvoiceDate = null;
                break;
            case 2: //Frequency - Minimum Number - Maximum Number + Invoice Date
                clusterID = -1;

                //check if frequecny is selected
                if (cmbFrequency.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this,  res.getString("Invoice_frequency"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                frequencyID = ((InvoiceFrequency)cmbFrequency.getSelectedItem()).getID();

                //check if minimum number is filled in
                if (!cbAllCustomers.isSelected()) {
                    if (srfFromCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this,  res.getString("Minimum_customer"),
                                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }

                    minCustomerNumber = srfFromCustomer.getSelectedCustomer().getNumber();

                    //check if maximum number is filled in
                    if (srfToCustomer.getSelectedCustomer() == null) {
                        JOptionPane.showMessageDialog(this,  res.getString("Maximum_customer"),
                                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }

                    maxCustomerNumber = srfToCustomer.getSelectedCustomer().getNumber();
                } else {
                    //allcustomers selected
                    minCustomerNumber = 0;
                    maxCustomerNumber = 999999999999L;
                }

                minInvoiceNumber = -1;
                maxInvoiceNumber = -1;

                //check if minimum date is selected
                if (dfFromInvoiceDate.getDate() == null) {
                    JOptionPane.showMessageDialog(this,  res.getString("Invoice_date_should"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                minInvoiceDate = dfFromInvoiceDate.getSQLDate();
                maxInvoiceDate = null;

                // The client range is only validated in the frequency/customer mode. In cluster
                // and number/date modes it stays at -1/-1.
                if (cbClients.isSelected() && !cbAllClients.isSelected()) {
                    //not all clients options
                    if (srfFromClient.getPersistentObject() == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Minimum_client"),
                                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    minClientNumber = ((Client)srfFromClient.getPersistentObject()).getClientNumber();
                    //check if maximum number is filled in
                    if (srfToClient.getPersistentObject() == null) {
                        JOptionPane.showMessageDialog(this, res.getString("Maximum_client"),
                                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    maxClientNumber = ((Client)srfToClient.getPersistentObject()).getClientNumber();
                } else {
                    // When clients are not restricted, the full range 0 to 999999999999 is sent,
                    // just as for all customers.
                    minClientNumber = 0L;
                    maxClientNumber = 999999999999L;
                }
                break;
            case 3: //Invoice Number / Date Range
                clusterID = -1;
                frequencyID = -1;
                minCustomerNumber = -1;
                maxCustomerNumber = -1;
                minClientNumber = -1;
                maxClientNumber = -1;
                minInvoiceNumber = -1;
                maxInvoiceNumber = -1;
                //check on invoice numbers
                if (("".equals(fromInvoiceNumber.getText()) == false) &&
                        ("?".equals(fromInvoiceNumber.getText()) == false) &&
                        ("".equals(toInvoiceNumber.getText()) == false) &&
                        ("?".equals(toInvoiceNumber.getText()) == false)) {
                    minInvoiceNumber = fromInvoiceNumber.getValue();
                    maxInvoiceNumber = toInvoiceNumber.getValue();
                }
                // When either field is empty or "?", both bounds stay -1, so this check passes and
                // the server gets -1/-1. With 500 to 100, 500 > 100 and the dialog rejects it.
                if (minInvoiceNumber > maxInvoiceNumber) {
                    JOptionPane.showMessageDialog(this, res.getString("Entered_number_must"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                //check on invoice dates
                if (dfFromInvoiceDate.getDate() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("Minimum_Invoice_date"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                minInvoiceDate = dfFromInvoiceDate.getSQLDate();
                if (dfToInvoiceDate.getDate() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("Maximum_Invoice_date"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                maxInvoiceDate = dfToInvoiceDate.getSQLDate();
                break;
        }

        //ask how many invoices are impacted and allow the user to abort
        long noOfInv = 0;
        try {
            noOfInv = ProxyAppServer.getInstance().getBillingMgr().countInvoicesToDelete(
                        actionType,
                        clusterID,
                        frequencyID,
                        minCustomerNumber,
                        maxCustomerNumber,
                        minInvoiceNumber,
                        maxInvoiceNumber,
                        ABSUtil.fromDateToLong(minInvoiceDate),
                        ABSUtil.fromDateToLong(maxInvoiceDate),
                        cbExcludeCustInACluster.isSelected(),
                        cbCustomers.isSelected(),
                        btnGroupResidentialServices.getSelectedValue(),
                        cbAllCustomers.isSelected(),
                        cbClients.isSelected(),
                        cbAllClients.isSelected(),
                        minClientNumber,
                        maxClientNumber);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, "");
            return false;
        }
        String extraMsg = "";

        // Only the clean-up of old final invoices adds the second warning, and only when at least
        // one invoice is affected.
        if (actionType == 3 && noOfInv > 0) { //extra warning message if delete invoices from packing
           extraMsg = "\n" + res.getString("msgDelete_invoiced_packing_notes")
                  + "\n" + res.getString("msgAre_you_sure");
        }
        // Only Yes continues. No or closing the dialog (CLOSED_OPTION) aborts.
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgYouAre1") + " " +
                noOfInv + " " + res.getString("msgNoOf") + extraMsg,
                res.getString("msgContinue") + "?", JOptionPane.YES_NO_OPTION)) {
            return false;
        }

        try {
            myThread = new MyThread(actionType, clusterID, frequencyID,
                    minCustomerNumber, maxCustomerNumber, minInvoiceNumber, maxInvoiceNumber,
                    minInvoiceDate, maxInvoiceDate, languageCode,
                    cbRestore.isSelected(), cbExcludeCustInACluster.isSelected(),
                    cbCustomers.isSelected(), btnGroupResidentialServices.getSelectedValue(),
                    cbAllCustomers.isSelected(), cbClients.isSelected(), cbAllClients.isSelected(),
                    minClientNumber, maxClientNumber);
            MainFrame.getInstance().registerABSProcessListener(myThread);
            myThread.start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return false;
    }

    /**
     * Separate thread class for progress bar.
     */
    private class MyThread extends Thread implements ABSProcessListener {
        ABSResourceBundle res = ABSResourceBundle.getBundle("CleaningUpInvoices_Res");
        long clusterID;
        long frequencyID;
        long minCustomerNumber;
        long maxCustomerNumber;
        long minInvoiceNumber;
        long maxInvoiceNumber;
        Date minInvoiceDate;
        Date maxInvoiceDate;
        boolean isRestore = false;

        int actionType;

        JGenerationProgress progressDlg;
        CallbackThread callbackThread;
        CallbackObject callbackObj;

        boolean excludeCustInACluster;

        //pwb parameters
        boolean pwbCustomers;
        boolean pwbClients;
        int pwbSelection;
        boolean allCustomers;
        boolean allClients;
        long minClientNo;
        long maxClientNo;

        boolean clientLoggedOut=false;

        MyThread(int actionType, long clusterID, long frequencyID, long minCustomerNumber,
                long maxCustomerNumber,
                long minInvoiceNumber, long maxInvoiceNumber,
                Date minInvoiceDate, Date maxInvoiceDate,
                String languageCode, boolean isRestore,
                boolean excludeCustInACluster,
                boolean pwbCustomers, int pwbSelection,
                boolean allCustomers, boolean pwbClients, boolean allClients,
                long minClientNo, long maxClientNo) throws RemoteException {
            // Daemon thread, so a running clean-up never keeps the JVM alive on exit; the server
            // call may be cut off if the client exits.
            this.setDaemon(true);
            this.actionType = actionType;
            this.clusterID = clusterID;
            this.frequencyID = frequencyID;
            this.minCustomerNumber = minCustomerNumber;
            this.maxCustomerNumber = maxCustomerNumber;
            this.minInvoiceNumber = minInvoiceNumber;
            this.maxInvoiceNumber = maxInvoiceNumber;
            this.minInvoiceDate = minInvoiceDate;
            this.maxInvoiceDate = maxInvoiceDate;
            this.isRestore = isRestore;
            this.excludeCustInACluster = excludeCustInACluster;
            this.pwbCustomers = pwbCustomers;
            this.pwbSelection = pwbSelection;
            this.allCustomers = allCustomers;
            this.pwbClients = pwbClients;
            this.allClients = allClients;
            this.minClientNo = minClientNo;
            this.maxClientNo = maxClientNo;
            //start progress dialog
            String Hlp_Message = res.getString("Cleanup_invoices");
            progressDlg = new JGenerationProgress(Hlp_Message, false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            callbackThread = new CallbackThread(progressDlg, callbackObj, false, this);
            callbackThread.start();
        }

        public void processFinished() {
        }

        public void processStarted() {
        }

        public void run() {
            try {
                ProxyAppServer.getInstance().getBillingMgr().cleanupInvoices(
                        progressDlg.getCallbackObject(),
                        actionType,
                        clusterID,
                        frequencyID,
                        minCustomerNumber,
                        maxCustomerNumber,
                        minInvoiceNumber,
                        maxInvoiceNumber,
                        ABSUtil.fromDateToLong(minInvoiceDate),
                        ABSUtil.fromDateToLong(maxInvoiceDate),
                        isRestore,
                        excludeCustInACluster,
                        pwbCustomers,
                        pwbSelection,
                        allCustomers,
                        pwbClients,
                        allClients,
                        minClientNo,
                        maxClientNo);
            } catch (ProcessCancelledException e) {
            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog(ex, res.getString("Error_appeared_while"));
            } finally {
                progressDlg.dispose();
            }
        }

        public void destroyProcessListener() {
           clientLoggedOut=true;
           if (progressDlg!=null) {
              progressDlg.endProcess();
              progressDlg.dispose();
           }
           if (callbackObj!=null)
              callbackObj.endProcess();

           if (callbackThread!=null) {
              callbackThread.setKeepAlive(false);
              callbackThread.close();
              try {
                 // The wait is bounded to 3000 ms so logout never hangs on a callback thread that
                 // does not stop.
                 callbackThread.join(3000); // wait max 3 seconds
              } catch (InterruptedException ex) {
                 ExceptionHandler.handleWithLogOnly(ex, "An exception occurred while waiting for the callbackThread to finish");
              }
           }
        }
        public void unregisterProcessListener() {
           // After logout, destroyProcessListener has already torn everything down, so
           // unregistering through MainFrame is skipped.
           if (!clientLoggedOut)
              MainFrame.getInstance().unregisterABSProcessListener(this);
        }
    }
}
