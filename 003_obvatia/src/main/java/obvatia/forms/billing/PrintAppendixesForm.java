/*
 * Dialog that prints invoice appendixes. The user picks one or more appendixes and chooses one of
 * three ways to select invoices: by cluster, by invoice frequency plus a customer range, or by
 * invoice number plus a date range. A radio group switches which input fields are enabled, and the
 * OK button stays disabled until at least one appendix is chosen. A cluster choice copies that
 * cluster's frequency into the frequency box, and the frequency box's listener reloads the
 * customer range. actionOk checks the fields for the chosen mode and starts MyThread. MyThread
 * fetches the list to print from the billing manager, prints each appendix against its invoice,
 * and can then run a CSV export.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ClusterComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Listens to property changes from the appendix field only, and uses them to turn the OK button on
 * or off.
 */
public class PrintAppendixesForm extends ABSReportFormSelectionDialog implements PropertyChangeListener {

    /**
     * Loaded in initializeMainPanel; every label and message text comes through it, so nothing
     * that reads it may run before that method.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblInvoiceSelection;
    private JLabel lblInvoiceBU;
    private JABSRedisplayField txtBusinessUnit;
    private JLabel lblAppendixes;
    private InvoiceAppendixField txtAppendix;
    private JLabel lblSelectInvoicesBy;
    private ABSRBBtnGroup btnGroupSelectInvoicesBy;
    private JABSCheckBox cbExcludeCustInACluster;
    private JLabel lblCluster;
    private ClusterComboBox cmbCluster;
    private JLabel lblForFrequency;
    private InvoiceFrequencyComboBox cmbFrequency;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JLabel lblFromInvoiceNumber;
    private JABSNumberTextField fromInvoiceNumber;
    private JLabel lblToInvoiceNumber;
    private JABSNumberTextField toInvoiceNumber;
    private JLabel lblFromInvoiceDate;
    private JABSDateField dfFromInvoiceDate;
    private JABSRedisplayDate rdFromInvoiceDate;
    private JLabel lblToInvoiceDate;
    private JABSDateField dfToInvoiceDate;
    private JABSRedisplayDate rdToInvoiceDate;
    private JABSCheckBox cbApplyAppendixFrequency;

    /**
     * The constructor reads res right after super(f), so initializeMainPanel must already have run
     * by then, or setTitle fails on a null bundle.
     */
    public PrintAppendixesForm(Frame f) throws Exception {
        super(f);

        this.setTitle(res.getString("Print_Invoices"));
        
        dlgName = getDialogName();

    }

    /**
     * Option values 1, 2 and 3 are the codes that MyRBChangeListener and actionOk switch on;
     * renumbering them here means changing both switches.
     */
    private class SelectInvoicesByRBBtnGroup extends ABSRBBtnGroupModel {

        SelectInvoicesByRBBtnGroup() {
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
     * Sets the from/to customer fields to the lowest and highest customer of the current business
     * unit for the selected frequency. Frequency number 200 clears the frequency filter and uses
     * getMinCustomer/getMaxCustomer. Any other frequency filters both fields by its ID and uses
     * getMinInvCustomer/getMaxInvCustomer. With no frequency selected, nothing changes.
     */
    private void refreshCustomers() {
        if (cmbFrequency.getSelectedItem() != null) {
            Customer minCustomer = null;
            Customer maxCustomer = null;
            // The test uses getInvoiceFrequencyNumber, but the filter in the else branch uses
            // getID; the two are different fields.
            if (((InvoiceFrequency) cmbFrequency.getSelectedItem()).getInvoiceFrequencyNumber() == 200) {	//If the selected Invoice Frequency is "All", display all customers.
                try {
                    minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, true);
                    maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, true, ABSSettings.getCurrentBusinessUnit().getID(), false, true);
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }

                // A filter of -1 is what these fields get for "no frequency restriction".
                srfFromCustomer.setFilterForInvoiceFrequency(-1);
                srfToCustomer.setFilterForInvoiceFrequency(-1);

                // If the server call failed, both customers are still null here and null is passed
                // to the fields.
                srfFromCustomer.setPersistentObject(minCustomer);
                srfToCustomer.setPersistentObject(maxCustomer);
            } else {
                InvoiceFrequency invoiceFrequency = new InvoiceFrequency();
                invoiceFrequency = (InvoiceFrequency) cmbFrequency.getSelectedItem();
                // Both search fields get the same filter, so the user can only pick bounds within
                // the selected frequency.
                srfFromCustomer.setFilterForInvoiceFrequency(invoiceFrequency.getID());
                srfToCustomer.setFilterForInvoiceFrequency(invoiceFrequency.getID());
                try {
                    // Both bounds are scoped to the current business unit and to this frequency
                    // ID.
                    minCustomer = ProxyAppServer.getInstance().getCustomerMgr().getMinInvCustomer(ABSSettings.getCurrentBusinessUnit().getID(), invoiceFrequency.getID());
                    maxCustomer = ProxyAppServer.getInstance().getCustomerMgr().getMaxInvCustomer(ABSSettings.getCurrentBusinessUnit().getID(), invoiceFrequency.getID());
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }

                srfFromCustomer.setPersistentObject(minCustomer);
                srfToCustomer.setPersistentObject(maxCustomer);
            }
        }
    }

    /**
     * Clears the cluster before disabling it, so a disabled box does not keep showing a stale
     * choice.
     */
    private void setClusterSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbCluster.clearField();
        }
        cmbCluster.setEnabled(enabled);
    }

    /**
     * Frequency and both customer bounds are one group: disabling it clears all three together.
     */
    private void setFrequencySelectionEnabled(boolean enabled) {

        if (!enabled) {
            cmbFrequency.clearField();
            srfFromCustomer.clearField();
            srfToCustomer.clearField();
        }
        cmbFrequency.setEnabled(enabled);
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);
    }

    /**
     * Only the to-date is switched here. The from-date stays editable in every mode because
     * actionOk requires it in all three; the to-date is read only in mode 3 and is not cleared
     * when disabled.
     */
    private void setInvoiceNumberSelectionEnabled(boolean enabled) {
        if (!enabled) {
            fromInvoiceNumber.clearField();
            toInvoiceNumber.clearField();
        }
        fromInvoiceNumber.setEnabled(enabled);
        toInvoiceNumber.setEnabled(enabled);
        dfToInvoiceDate.setEnabled(enabled);
    }

    /**
     * Reacts only to events whose source is the selection radio group. Each branch enables exactly
     * one criteria group and disables the other two.
     */
    private class MyRBChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() == btnGroupSelectInvoicesBy) {
                switch (btnGroupSelectInvoicesBy.getSelectedValue()) {
                    case 1:
                        setClusterSelectionEnabled(true);
                        setFrequencySelectionEnabled(false);
                        setInvoiceNumberSelectionEnabled(false);
                        // Excluding clustered customers only makes sense for the
                        // frequency/customer mode, so modes 1 and 3 uncheck it, and MyThread
                        // always receives false for them.
                        cbExcludeCustInACluster.setEnabled(false);
                        cbExcludeCustInACluster.setSelected(false);
                        break;
                    case 2:
                        setClusterSelectionEnabled(false);
                        setFrequencySelectionEnabled(true);
                        setInvoiceNumberSelectionEnabled(false);
                        cbExcludeCustInACluster.setEnabled(true);
                        break;
                    case 3:
                        setClusterSelectionEnabled(false);
                        setFrequencySelectionEnabled(false);
                        setInvoiceNumberSelectionEnabled(true);
                        cbExcludeCustInACluster.setEnabled(false);
                        cbExcludeCustInACluster.setSelected(false);
                        break;
                }
            }
        }
    }

    /**
     * Needs every component to exist, which is why initializeMainPanel calls it last. Mode 1 is
     * selected and cluster input is enabled explicitly, and the frequency box is aligned with
     * whatever cluster is preselected.
     */
    private void fillDefaults() {
        txtBusinessUnit.setText(ABSSettings.getCurrentBusinessUnit().getCode(), ABSSettings.getCurrentBusinessUnit().getDescription());
        btnGroupSelectInvoicesBy.setSelectedValue(1);
        setClusterSelectionEnabled(true);
        redisplayClusterFrequency();
        // Appendix frequency is applied by default; the user can untick it before pressing OK.
        cbApplyAppendixFrequency.setSelected(true);
    }

    /**
     * Copies the selected cluster's invoice frequency into the frequency box. An empty cluster box
     * leaves the frequency untouched.
     */
    private void redisplayClusterFrequency() {
        if (cmbCluster.getSelectedItem() != null) {
            Cluster cluster = null;

            cluster = (Cluster) cmbCluster.getSelectedItem();
            cmbFrequency.setSelectedItem(cluster.getInvoiceFrequency());
        }
    }

    /**
     * Copies the from number into the to number, so a single invoice needs typing once: from 1050
     * gives to 1050. A value of 0 counts as empty and is not copied.
     */
    private void updateToInvoiceNumber() {
        if (fromInvoiceNumber.getValue() != 0) {
            toInvoiceNumber.setValue(fromInvoiceNumber.getValue());
        }
    }

    /**
     * Builds every component and the grid layout, wires the listeners, then fills defaults. res is
     * loaded before the first getString call.
     */
    @Override
    public void initializeMainPanel() throws Exception {

        // A failed module lookup counts as the module being absent, so the dialog still opens.
        try {
            hasModuleCUSTOMERAUDITREPORTS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERAUDITREPORTS");
        } catch (Exception e) {
            hasModuleCUSTOMERAUDITREPORTS = false;
        }

        try {
            hasModuleDPCOSTSPECIFICATION = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DPCOSTSPECIFICATION");
        } catch (Exception e) {
            hasModuleDPCOSTSPECIFICATION = false;
        }

        res = ABSResourceBundle.getBundle("PrintAppendixes_Res");


        lblInvoiceSelection = new JABSFaddingLabel();
        lblInvoiceSelection.setText(res.getString("lblInvoiceSelection_Text"));
        lblInvoiceBU = new JLabel();
        lblInvoiceBU.setText(res.getString("lblInvoiceBU_Text"));
        txtBusinessUnit = new JABSRedisplayField();
        txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblAppendixes = new JLabel();
        lblAppendixes.setText(res.getString("lblAppendixes_Text"));
        txtAppendix = new InvoiceAppendixField();
        // Ties the OK button to the appendix selection through propertyChange below.
        txtAppendix.addPropertyChangeListener(this);
        lblAppendixes.setLabelFor(txtAppendix);
        lblSelectInvoicesBy = new JLabel();
        lblSelectInvoicesBy.setText(res.getString("lblSelectInvoicesBy_Text"));
        btnGroupSelectInvoicesBy = (new SelectInvoicesByRBBtnGroup()).createABSRBBtnGroup();
        // The listener is added before fillDefaults selects mode 1, so that default choice can
        // also go through the listener.
        btnGroupSelectInvoicesBy.addPropertyChangeListener(new MyRBChangeListener());
        cbExcludeCustInACluster = new JABSCheckBox();
        cbExcludeCustInACluster.setText(res.getString("cbExcludeCustInACluster"));
        lblCluster = new JLabel();
        lblCluster.setText(res.getString("Cluster"));
        cmbCluster = ClusterComboBox.createComboBox();
        cmbCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Choosing a cluster pushes its frequency into cmbFrequency; see
        // redisplayClusterFrequency.
        cmbCluster.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                redisplayClusterFrequency();
            }
        });

        lblForFrequency = new JLabel();
        lblForFrequency.setText(res.getString("lblForFrequency"));
        cmbFrequency = InvoiceFrequencyComboBox.createComboBox();
        cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any action on the frequency box reloads the customer bounds through refreshCustomers.
        cmbFrequency.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshCustomers();
            }
        });

        cmbCluster.refresh();
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        // Both customer fields are created before cmbFrequency.refresh further down.
        // refreshCustomers, reached through the frequency box's listener, writes to both of them.
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterForInvoicedBU(true);
        srfFromCustomer.setFilterForActive(true);
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer_Text"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setFilterForInvoicedBU(true);
        srfToCustomer.setFilterForActive(true);
        // Links the from and to customer fields as one range pair.
        linkFromToField(srfFromCustomer, srfToCustomer);

        // The last argument is true only when neither CUSTOMERAUDITREPORTS nor DPCOSTSPECIFICATION
        // is available; a lookup that threw counts as unavailable.
        cmbFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1, false, (!(hasModuleCUSTOMERAUDITREPORTS || hasModuleDPCOSTSPECIFICATION)));

        lblFromInvoiceNumber = new JLabel();
        lblFromInvoiceNumber.setText(res.getString("lblFromInvoiceNumber_Text"));
        fromInvoiceNumber = new JABSNumberTextField(18);
        // Only non-negative invoice numbers are accepted; 0 is treated as "not entered" by the
        // checks in actionOk.
        fromInvoiceNumber.setPositive(true);
        fromInvoiceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // When focus leaves the from number, a non-zero value is copied to the to number, e.g.
        // 2001 gives 2001..2001. The user can then widen the range. Leaving the from number blank
        // (0) keeps the old to number.
        fromInvoiceNumber.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                if (fromInvoiceNumber.getValue() != 0) {
                    toInvoiceNumber.setValue(fromInvoiceNumber.getValue());
                }
            }
        });
        lblToInvoiceNumber = new JLabel();
        // The to-number and to-date labels reuse the lblToCustomer_Text resource key.
        lblToInvoiceNumber.setText(res.getString("lblToCustomer_Text"));
        toInvoiceNumber = new JABSNumberTextField(18);
        toInvoiceNumber.setPositive(true);
        toInvoiceNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromInvoiceDate = new JLabel();
        lblFromInvoiceDate.setText(res.getString("lblFromInvoiceDate_Text"));
        dfFromInvoiceDate = new JABSDateField();
        rdFromInvoiceDate = new JABSRedisplayDate();
        rdFromInvoiceDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // The redisplay field shows the from date picked in dfFromInvoiceDate next to it.
        rdFromInvoiceDate.setRedisplayFor(dfFromInvoiceDate);
        lblToInvoiceDate = new JLabel();
        lblToInvoiceDate.setText(res.getString("lblToCustomer_Text"));
        dfToInvoiceDate = new JABSDateField();
        rdToInvoiceDate = new JABSRedisplayDate();
        rdToInvoiceDate.setRedisplayFor(dfToInvoiceDate);
        rdToInvoiceDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        // Links the two date fields as a from/to pair, as was done for the customers.
        linkFromToField(dfFromInvoiceDate, dfToInvoiceDate);
        cbApplyAppendixFrequency = new JABSCheckBox();
        cbApplyAppendixFrequency.setText(res.getString("cbApplyAppendixFrequency"));



        // All components go into one grid panel. The three radio buttons take three consecutive
        // first coordinates (7, 8, 9). The exclude checkbox shares coordinate 8 with button 2, the
        // frequency/customer mode, which is the only mode that enables it.
        mainPanel = new ABSGridBagPanel();

        mainPanel.addComponent(lblInvoiceBU, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(txtBusinessUnit, 1, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblAppendixes, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(txtAppendix, 2, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addFilledComponent(lblInvoiceSelection, 6, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblSelectInvoicesBy, 7, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(btnGroupSelectInvoicesBy.getRBButton(1), 7, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(btnGroupSelectInvoicesBy.getRBButton(2), 8, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(cbExcludeCustInACluster, 8, 6, 3, 1);
        mainPanel.addComponent(btnGroupSelectInvoicesBy.getRBButton(3), 9, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblCluster, 10, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(cmbCluster, 10, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblForFrequency, 11, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(cmbFrequency, 11, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblFromCustomer, 12, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(srfFromCustomer, 12, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblToCustomer, 12, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(srfToCustomer, 12, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblFromInvoiceNumber, 13, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(fromInvoiceNumber, 13, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblToInvoiceNumber, 13, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(toInvoiceNumber, 13, 6, 3, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblFromInvoiceDate, 14, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(dfFromInvoiceDate, 14, 2, 1, 1);
        mainPanel.addComponent(rdFromInvoiceDate, 14, 3, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(lblToInvoiceDate, 14, 5, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(dfToInvoiceDate, 14, 6, 1, 1);
        mainPanel.addComponent(rdToInvoiceDate, 14, 7, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1);
        mainPanel.addComponent(cbApplyAppendixFrequency, 15, 2, 3, 1);

        // Runs last because it touches the business-unit field, the radio group, the cluster box
        // and the appendix-frequency checkbox.
        fillDefaults();
    }

    /**
     * Runs for any property change fired by the appendix field. An empty or missing appendix list
     * writes the prompt into the field's text box and disables OK, so actionOk is never reached
     * without appendixes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events can arrive before btnOk is assigned; returning here avoids a NullPointerException
        // on setEnabled.
        if (btnOk == null) {
            return;
        }

        if (txtAppendix.getAppendixes() == null || txtAppendix.getAppendixes().size() == 0) {
            txtAppendix.txtField.setText(res.getString("msgPleaseSelect"));
            btnOk.setEnabled(false);
        } else {
            btnOk.setEnabled(true);
        }
    }
    
    /**
     * Asks the billing manager whether the to-be-returned garments appendix has data for this
     * customer, language and invoice header. A failed call is reported and counts as "no records".
     */
    private boolean toBeReturnedGarmentsReportHasRecords(long customerNumber, String languageCode, long invHeaderId) {
        boolean reportOK = false;
        try {
            reportOK = ProxyAppServer.getInstance().getBillingMgr().checkAppendixToBeReturnedGarments(customerNumber, languageCode, invHeaderId);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            reportOK = false;
        }
        return reportOK;
    }
    
    /**
     * Returns the server's list of flags for the garment charges subreports. On failure it returns
     * seven false entries at indexes 0 to 6, so a caller reading any of those indexes still gets a
     * value.
     */
    private ArrayList garmentChargesSubreportHasRecords(long invID, String languageCode){
        ArrayList rs = new ArrayList(7);
        try {
            rs = ProxyAppServer.getInstance().getBillingMgr().checkAppendixGarmentCharges(invID, languageCode);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            rs.add(0, false);
            rs.add(1, false);
            rs.add(2, false);
            rs.add(3, false);
            rs.add(4, false);
            rs.add(5, false);
            rs.add(6, false);
        }
        return rs;
    }
    
    /**
     * Single-flag check for the garment charges appendix of one invoice header; failure is
     * reported and gives false.
     */
    private boolean garmentChargesReportHasRecords(long invHeaderID) {
        boolean reportOK = false;
        try {
            reportOK = ProxyAppServer.getInstance().getBillingMgr().checkAppendixGarmentCharges(invHeaderID);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            reportOK = false;
        }
        return reportOK;
    }

    /**
     * Checks the fields for the selected mode, showing an error dialog and returning false at the
     * first missing value. It returns true once the print thread has started. Criteria that do not
     * belong to the chosen mode stay at -1 (or null for the max date).
     */
    @Override
    public boolean actionOk() {
        long clusterID = -1;
        long frequencyID = -1;
        long minCustomerNumber = -1;
        long maxCustomerNumber = -1;
        long minInvoiceNumber = -1;
        long maxInvoiceNumber = -1;
        // The minimum invoice date is required in every mode, not only in the number/date mode.
        if (dfFromInvoiceDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Invoice_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        Date minInvoiceDate = dfFromInvoiceDate.getSQLDate();
        Date maxInvoiceDate = null;
        int selectInvoicesBy = btnGroupSelectInvoicesBy.getSelectedValue();
        // There is no default branch. A value outside 1 to 3 sends only the minimum date, with
        // every other criterion at -1.
        switch (selectInvoicesBy) {
            case 1:
                //Cluster
                if (cmbCluster.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgCluster_should_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                clusterID = ((Cluster) cmbCluster.getSelectedItem()).getID();
                break;
            case 2:
                //Frequency and Customer
                if (cmbFrequency.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgInvoice_frequency"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                frequencyID = ((InvoiceFrequency) cmbFrequency.getSelectedItem()).getID();
                if (srfFromCustomer.getSelectedCustomer() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                minCustomerNumber = srfFromCustomer.getSelectedCustomer().getNumber();
                if (srfToCustomer.getSelectedCustomer() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                maxCustomerNumber = srfToCustomer.getSelectedCustomer().getNumber();
                break;
            case 3:
                //Invoice Number and Date
                if (fromInvoiceNumber.getValue() == 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Invoice"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                minInvoiceNumber = fromInvoiceNumber.getValue();
                if (toInvoiceNumber.getValue() == 0) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Invoice"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                maxInvoiceNumber = toInvoiceNumber.getValue();
                if (dfToInvoiceDate.getDate() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Invoice_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // Only mode 3 sets a maximum date; modes 1 and 2 pass null to MyThread.
                maxInvoiceDate = dfToInvoiceDate.getSQLDate();
                break;
        }
        try {
            (new MyThread(clusterID, frequencyID, minCustomerNumber, maxCustomerNumber, minInvoiceNumber, maxInvoiceNumber, minInvoiceDate, maxInvoiceDate, txtAppendix.getAppendixes(), cbExcludeCustInACluster.isSelected(), cbApplyAppendixFrequency.isSelected())).start();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Holds a snapshot of the selection criteria, opens the progress window when constructed, and
     * does the server work and printing in run, off the dialog's thread.
     */
    private class MyThread
            extends Thread {

        long clusterID;
        long frequencyID;
        long minCustomerNr;
        long maxCustomerNr;
        long minInvoiceNr;
        long maxInvoiceNr;
        Date minInvoiceDate;
        Date maxInvoiceDate;
        boolean excludeCustInACluster;
        ArrayList appendixes;
        boolean applyAppendixFrequency;
        JGenerationProgress progress;

        MyThread(long clusterID, long frequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, java.sql.Date minInvoiceDate, java.sql.Date maxInvoiceDate, ArrayList appendixes, boolean excludeCustInACluster, boolean applyAppendixFrequency) throws RemoteException {
            super();
            // A daemon thread does not keep the JVM alive if the application exits during
            // printing.
            this.setDaemon(true);
            this.clusterID = clusterID;
            this.frequencyID = frequencyID;
            this.minCustomerNr = minCustomerNr;
            this.maxCustomerNr = maxCustomerNr;
            this.minInvoiceNr = minInvoiceNr;
            this.maxInvoiceNr = maxInvoiceNr;
            this.minInvoiceDate = minInvoiceDate;
            this.maxInvoiceDate = maxInvoiceDate;
            this.excludeCustInACluster = excludeCustInACluster;
            this.appendixes = appendixes;
            this.applyAppendixFrequency = applyAppendixFrequency;

            // The progress window is created and shown in the constructor, so it appears before
            // start() is called.
            progress = new JGenerationProgress(res.getString("Print_Invoice"), true);
            progress.setVisible(true);
            progress.show();
        }

        /**
         * Fetches the mixed list of headers and appendixes, prints it in order, optionally exports
         * CSV, and always ends the progress window in one of the two branches below.
         */
        public void run() {
            ArrayList returnData = null;
            try {
                // A failed fetch is reported and leaves returnData null, which leads to the "no
                // invoices" branch.
                returnData = ProxyAppServer.getInstance().getBillingMgr().getInvoiceAppendixesToPrint(clusterID, frequencyID, minCustomerNr, maxCustomerNr, minInvoiceNr, maxInvoiceNr, ABSUtil.fromDateToLong(minInvoiceDate), ABSUtil.fromDateToLong(maxInvoiceDate), appendixes, excludeCustInACluster, applyAppendixFrequency);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }

            // The list mixes InvoiceHeader and InvoiceAppendix objects. Each appendix is printed
            // against the latest header before it, so the server's order matters; an appendix
            // before any header is printed with a null header.
            if (returnData != null && returnData.size() != 0) {
                int nrPrinted = 0;
                try {
                    Iterator it = returnData.iterator();
                    InvoiceAppendix ia = null;
                    InvoiceHeader ih = null;
                    progress.setMessage("\r\n");
                    long csvExportSessionNo = -1;
                    boolean useExportToCSV = false;
                    try {
                        // A failed lookup leaves CSV export off, and the session number then stays
                        // -1.
                        useExportToCSV = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTTOCSV");
                    } catch (Exception e) {
                        ExceptionHandler.handle(e);
                    }
                    if (useExportToCSV) {
                        try {
                            csvExportSessionNo = ProxyAppServer.getInstance().getBillingMgr().getCsvExportSessionNo();
                        } catch (Exception ex) {
                            ExceptionHandler.handle(ex);
                        }
                    }
                    // A session number of -1 means no CSV export session.
                    PrintAppendixesReports par = new PrintAppendixesReports(null, csvExportSessionNo);
                    while (it.hasNext()) {
                        Object obj = it.next();
                        // Only an exact InvoiceHeader class match counts as a header; every other
                        // object is cast to InvoiceAppendix.
                        if (obj.getClass() == InvoiceHeader.class) {
                            ih = (InvoiceHeader) obj;
                            progress.setMessage(res.getString("msgPrintInvoice") + ih.getInvoiceNumber());
                        } else {
                            ia = (InvoiceAppendix) obj;

                            // One tab indents appendix lines under their invoice line; the no-data
                            // message below gets two tabs.
                            progress.setMessage(TAB + res.getString("msgPrintAppendix") + ia.getCode() + " " + ia.getReportName());
                            // nrPrinted counts appendixes that printed, not invoices. For example,
                            // two invoices with three appendixes each, one of them without data,
                            // gives 5.
                            if (par.doPrintAppendix(ih, ia)) {
                                nrPrinted++;
                            } else {
                                progress.setMessage(TAB + TAB + res.getString("msgNoDataForAppendix"));
                            }
                        }
                    }
                    // Uses the session number read back from par, not the local value, and exports
                    // only when it is not -1.
                    if (useExportToCSV && par.getCsvExportSessionNo() != -1) {
                        try {
                            ProxyAppServer.getInstance().getBillingMgr().exportToCSV(par.getCsvExportSessionNo());
                        } catch (Exception ex) {
                            ExceptionHandler.handle(ex);
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                } finally {
                    try {
                        progress.setMessage(nrPrinted + " " + res.getString("msgInvoices"));
                        progress.endProcess();
                    } catch (Exception e) {
                    }
                }
            } else {
                // Reached when the fetch failed or returned an empty list; the window shows the
                // no-invoices message and is ended.
                try {
                    progress.setMessage(res.getString("msgNoInvoices"));
                    progress.setMessage(" ");
                    progress.endProcess();
                } catch (Exception e) {
                }
            }
        }
    }
    private String dlgName;
    /**
     * Separate from the local variable of the same name in MyThread.run, which is the one that
     * decides the CSV export.
     */
    boolean useExportToCSV;
    /**
     * Set in initializeMainPanel from the plant's module list and used only for the frequency box
     * refresh.
     */
    private boolean hasModuleCUSTOMERAUDITREPORTS = false;
    private boolean hasModuleDPCOSTSPECIFICATION = false;
    /**
     * Indentation for progress messages: one TAB for an appendix line, two for its no-data note.
     */
    private static final String TAB = "\t";
}
