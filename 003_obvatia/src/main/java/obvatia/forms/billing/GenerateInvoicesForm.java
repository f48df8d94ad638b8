/*
 * Collects the criteria for one invoice generation run, checks them, and hands a copy of the
 * values to a background thread that calls the billing manager's generateInvoices. Module and
 * setting lookups in initializeMainPanel decide which optional controls are created and placed,
 * and later code tests the same flags or null-checks before touching those controls. The customer,
 * residential and date sections are tied together by this form's own property, item and action
 * handlers plus a few anonymous listeners, which cascade through selectInvoiceType,
 * enableDatesForInvTypeSelection, enableDatesInAdvanceSelection and the default-date fillers.
 * actionOk validates first, then detaches the form's listeners before reading the fields, and
 * reattaches them only when starting the run fails. The static getMinMaxDatesForInvoicePeriod
 * helpers compute the week or month block that contains a given invoice date.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Client;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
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
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Acts as its own listener for the three radio groups, both combo boxes, both customer search
 * fields and several check boxes, telling the sources apart by comparing getSource with the
 * fields; addListeners and removeListeners keep the list of sources it is attached to.
 */
public class GenerateInvoicesForm extends ABSSelectionDialog implements PropertyChangeListener, ItemListener, ActionListener {
    
    
    /**
     * Relies on the components built in initializeMainPanel already existing once super(f)
     * returns, since it configures the customer search fields, the radio groups and the cluster
     * combo directly.
     */
    public GenerateInvoicesForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("Generate_Invoices"));
        srfFromCustomer.setFilterForInvoicedBU(true);
        srfToCustomer.setFilterForInvoicedBU(true);
        
        // Attached before the defaults below are chosen, so any change events those setters raise
        // reach this form's handlers just as a user's choice would.
        addListeners();
        
        // default selection depends on whether any clusters exist
        if (countAllClusters() == 0) {
            // With no clusters, or when countAllClusters fails and returns 0, frequency mode is
            // preselected; otherwise cluster mode is.
            btnGroupSelectCustomersBy.setSelectedValue(SelectCustomersByRBBtnGroup.OPTION_FREQUENCY);
        } else {
            btnGroupSelectCustomersBy.setSelectedValue(SelectCustomersByRBBtnGroup.OPTION_CLUSTER);
        }
        // 'not yet invoiced' is the default date selection
        btnGroupDateSelection.setSelectedValue(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED);
        
        // Shows the current business unit's code and description; validation and the generation
        // thread read the unit again from ABSSettings, not from this field.
        txtInvoiceBU.setText(ABSSettings.getCurrentBusinessUnit().getCode(), ABSSettings.getCurrentBusinessUnit().getDescription());
        
        // fill cluster combobox
        cmbCluster.refresh();
        
        // determine today: used to check for cut-off dates in the future
        today=new java.sql.Date(System.currentTimeMillis());
        
        // Client-level selection starts switched off: clients unticked, all-clients disabled and
        // cleared, and both client range fields disabled. updateClientSrf and the all-clients
        // handler enable them later, once a customer range is chosen. Residential services reset
        // to all services.
        cbClients.setSelected(false);
        cbAllClients.setEnabled(false);
        cbAllClients.setSelected(false);
        srfFromClient.setEnabled(false);
        srfToClient.setEnabled(false);
        btnGroupResidentialServices.setSelectedValue(ResidentialSelectionRBBtnGroup.OPTION_ALLSERVICES);
    }
    
    /**
     * Builds every component, reads the module and setting flags that decide which optional
     * controls exist, and places the controls on mainPanel. Controls created only under a flag
     * stay null when the flag is off, which is why later methods test the flag or the field before
     * use.
     */
    @Override
    public void initializeMainPanel() throws Exception {
        // The plant code of the current business unit keys each module lookup. These first four
        // lookups, like the settings reads further down, are not guarded, so a failure leaves this
        // method; the three lookups that follow fall back to false and only log.
        boolean hasSalesInvoicing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SALESINVOICING");
        hasPWB = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBBASIS");
        hasInvoiceSubscriptions = ProxyAppServer.getInstance().getAppServerMgr().hasInvoiceSubscriptions(ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
        hasCorrectionsInvoicesInAdvance = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CORRECTIONSINVOICESINADVANCE");
        // A failed lookup here is logged and treated as the module being absent, which removes the
        // per-activity controls and every branch that tests hasInvoicePerActivity.
        try {
            hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INVOICEPERACTIVITY");
            hasInvoicePerActivity = false;
        }
        try {
            hasBM2Excess = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BM2EXCESS");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BM2EXCESS");
            hasBM2Excess = false;
        }
        try {
            hasDownPayments = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DOWNPAYMENTS");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module DOWNPAYMENTS");
            hasDownPayments = false;
        }
        // Read once while the form is built; later checks use these cached values, so a setting
        // change on the server only affects a newly built form.
        hasMinInvoiceAmntToBeReached = ProxyAppServer.getInstance().getBooleanSettingValue("MININVOICEAMNTTOBEREACHED");
        // The integer setting counts as on only when it equals exactly 1; 0, 2 or any other value
        // leaves the flag false. The flag becomes the default tick of the close-activities box in
        // not-yet-invoiced mode.
        closeActivitiesForPeriod = ProxyAppServer.getInstance().getIntegerSettingValue("CLOSEACTIVITIESFORPERIOD") == 1;
        isRestrictInvoiceDate = ProxyAppServer.getInstance().getBooleanSettingValue("RESTRICTINVOICEDATE");
        
        // Loaded before any getString call below; the constructor's setTitle also reads this field
        // after super(f) returns.
        res = ABSResourceBundle.getBundle("GenerateInvoicesForm_Res");
        
        lblInvoiceBU = new JLabel();
        lblInvoiceBU.setText(res.getString("lblInvoiceBU_Text"));
        
        txtInvoiceBU = new JABSRedisplayField();
        txtInvoiceBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        titleCustomerSelection = new JABSFaddingLabel();
        titleCustomerSelection.setText(res.getString("titleCustomerSelection_Text"));
        
        lblSelectCustomersBy = new JLabel();
        lblSelectCustomersBy.setText(res.getString("lblSelectCustomersBy_Text"));
        
        // The model object builds the actual button group; options are read back later by value
        // through getRBButton, getSelectedValue and setSelectedValue.
        btnGroupSelectCustomersBy = new SelectCustomersByRBBtnGroup().createABSRBBtnGroup();
        
        cbExcludeCustInACluster = new JABSCheckBox();
        cbExcludeCustInACluster.setText(res.getString("cbExcludeCustInACluster"));
        // Registered here rather than in addListeners, so removeListeners leaves this box attached
        // while actionOk runs.
        cbExcludeCustInACluster.addItemListener(this);
        
        lblCluster = new JLabel();
        lblCluster.setText(res.getString("Cluster"));
        
        cmbCluster = ClusterComboBox.createComboBox();
        cmbCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCluster.setLabelFor(cmbCluster);
        
        // The end-of-year box exists only when the minimum-amount setting is on; actionOk reads it
        // only under that same flag.
        if (hasMinInvoiceAmntToBeReached) {
            cbEndOfYearInvoicing = new JABSCheckBox();
            cbEndOfYearInvoicing.setText(res.getString("cbEndOfYearInvoicing"));
        }
        
        lblFrequency = new JLabel();
        lblFrequency.setText(res.getString("lblFrequency_Text"));
        
        // Created empty and then filled once for the current business unit; the list is not
        // reloaded later in this form.
        cmbFrequency = InvoiceFrequencyComboBox.createEmptyComboBox();
        cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFrequency.refresh(ABSSettings.getCurrentBusinessUnit(), 1, true, false, true);
        lblFrequency.setLabelFor(cmbFrequency);
        // This anonymous listener runs besides the form's own actionPerformed registered by
        // addListeners, and removeListeners does not detach it. It also runs in cluster mode,
        // where actionPerformed returns at once.
        cmbFrequency.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Frequency number 5 disables not-yet-invoiced, down payments and period in
                // advance and forces additional invoices; any other frequency, or none, recomputes
                // the allowed options through selectInvoiceType.
                if (cmbFrequency.getSelectedItem() != null && ((InvoiceFrequency)cmbFrequency.getSelectedItem()).getInvoiceFrequencyNumber() ==
                        5) {         
                    btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED).setEnabled(false);
                    btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS).setEnabled(false);
                    btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE).setEnabled(false);
                    btnGroupDateSelection.setSelectedValue(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES);
                } else {
                    selectInvoiceType();
                }
            }
        });
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both customer range fields also offer inactive customers, and the constructor limits
        // them to invoiced business units; refreshCustomerSearchFields adds frequency and cluster
        // conditions on top.
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setFilterForActiveFlag(true);
        lblFromCustomer.setLabelFor(srfFromCustomer);
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("lblToCustomer_Text"));
        
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setFilterForActiveFlag(true);
        lblToCustomer.setLabelFor(srfToCustomer);
        
        // When ticked, the customer range fields are cleared and disabled, and actionOk sends
        // allCustomers true with both customer numbers left at 0.
        cbAllCustomers = new JABSCheckBox(res.getString("cbAll"));
        
        titleResidentialSelection = new JABSFaddingLabel();
        titleResidentialSelection.setText(res.getString("titleResidentialSelection_Text"));
        
        lblInvoiceFor = new JLabel(res.getString("lblInvoiceFor_Text"));
        
        cbCustomers = new JABSCheckBox(res.getString("cbCustomers"));
        // Ticked by default, so a plain customer run is selected even when the residential section
        // is not shown because hasPWB is false.
        cbCustomers.setSelected(true);
        
        btnGroupResidentialServices = new ResidentialSelectionRBBtnGroup().createABSRBBtnGroup();
        btnGroupResidentialServices.setSelectedValue(ResidentialSelectionRBBtnGroup.OPTION_ALLSERVICES);
        
        cbClients = new JABSCheckBox(res.getString("cbClients"));
        
        lblFromClient = new JLabel(res.getString("lblFromClient"));
        srfFromClient = new JABSClientSearchField();
        // Client fields accept inactive clients; updateClientSrf narrows them to one customer's
        // clients when a single customer is chosen.
        srfFromClient.setFilterForActiveAllowInactive(true);
        srfFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromClient.setLabelFor(srfFromClient);
        
        lblToClient = new JLabel(res.getString("lblToClient"));
        srfToClient = new JABSClientSearchField();
        srfToClient.setFilterForActiveAllowInactive(true);
        srfToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToClient.setLabelFor(srfToClient);
        
        cbAllClients = new JABSCheckBox(res.getString("cbAll"));
        
        titleDateSelection = new JABSFaddingLabel();
        titleDateSelection.setText(res.getString("titleDateSelection_Text"));
        
        // Four date modes: not yet invoiced, additional invoices, period in advance and down
        // payments; selectInvoiceType decides which of them are enabled.
        btnGroupDateSelection = new DateSelectionRBBtnGroup().createABSRBBtnGroup();
        
        lblCutOffDate = new JLabel();
        lblCutOffDate.setText(res.getString("lblCutOffDate_Text"));
        
        // Cut-off date of not-yet-invoiced mode; enableDatesForInvTypeSelection enables it only in
        // that mode and fills it from getDefaultCutOffDate.
        dfCutOffDate = new JABSDateField();
        dfCutOffDate.setToolTipText(res.getString("dfCutOffDate_ToolTipText"));
        lblCutOffDate.setLabelFor(dfCutOffDate);
        
        txtCutOffDate = new JABSRedisplayDate();
        // Each JABSRedisplayDate is paired with the date field it redisplays, and the enable and
        // clear routines clear both halves of a pair.
        txtCutOffDate.setRedisplayFor(dfCutOffDate);
        
        cbCloseActivities = new JABSCheckBox();
        cbCloseActivities.setText(res.getString("cbCloseActivities"));
        
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        
        dfFromDate = new JABSDateField();
        dfFromDate.setName("dfFromDate");
        lblFromDate.setLabelFor(dfFromDate);
        
        txtFromDate = new JABSRedisplayDate();
        txtFromDate.setName("txtFromDate");
        txtFromDate.setRedisplayFor(dfFromDate);
        
        lblToDate = new JLabel();
        // Reuses the to-customer label text for the to-date label; both in-advance labels do the
        // same with their resource keys.
        lblToDate.setText(res.getString("lblToCustomer_Text"));
        
        dfToDate = new JABSDateField();
        dfToDate.setName("dfToDate");
        lblToDate.setLabelFor(dfToDate);
        
        txtToDate = new JABSRedisplayDate();
        txtToDate.setName("txtToDate");
        txtToDate.setRedisplayFor(dfToDate);
        
        cbOnlySalesInvoice = new JABSCheckBox();
        cbOnlySalesInvoice.setText(res.getString("cbOnlySalesInvoice"));
        
        lblFromDateInAdvance = new JLabel();
        lblFromDateInAdvance.setText(res.getString("lblFromDate_Text"));
        
        dfFromDateInAdvance = new JABSDateField();
        dfFromDateInAdvance.setName("dfFromDateInAdvance");
        lblFromDateInAdvance.setLabelFor(dfFromDateInAdvance);
        
        txtFromDateInAdvance = new JABSRedisplayDate();
        txtFromDateInAdvance.setName("txtFromDateInAdvance");
        txtFromDateInAdvance.setRedisplayFor(dfFromDateInAdvance);
        
        // When the in-advance start changes and a frequency is chosen, the end becomes one day
        // before the next frequency date. For example, if getNextDateForFrequency gives the first
        // of the next month for a start on the first of a month, the end is the last day of the
        // start month. actionDatesInAdvanceChanged then runs even when no end could be derived.
        dfFromDateInAdvance.addDateChangeListener(new DateChangeListener() {
            @Override
            public void dateChanged(DateChangeEvent e) {
                if (cmbFrequency.getSelectedItem() != null && dfFromDateInAdvance.getSQLDate() != null) {
                    dfToDateInAdvance.setDate(ABSUtil.getDatePlusDays(((InvoiceFrequency)cmbFrequency.getSelectedItem()).
                            getNextDateForFrequency(dfFromDateInAdvance.getSQLDate(), 1), -1));
                }
                actionDatesInAdvanceChanged();
            }
        });
        
        lblToDateInAdvance = new JLabel();
        lblToDateInAdvance.setText(res.getString("lblToCustomer_Text"));
        
        dfToDateInAdvance = new JABSDateField();
        dfToDateInAdvance.setName("dfToDateInAdvance");
        lblToDateInAdvance.setLabelFor(dfToDateInAdvance);
        
        txtToDateInAdvance = new JABSRedisplayDate();
        txtToDateInAdvance.setName("txtToDateInAdvance");
        txtToDateInAdvance.setRedisplayFor(dfToDateInAdvance);
        
        // A manual end change leaves the start alone and only refreshes the week count and the
        // cut-off dates.
        dfToDateInAdvance.addDateChangeListener(new DateChangeListener() {
            @Override
            public void dateChanged(DateChangeEvent e) {
                actionDatesInAdvanceChanged();
            }
        });
        
        lblNoOfWeeks = new JLabel();
        lblNoOfWeeks.setText(res.getString("lblNoOfWeeks"));
        
        // Display-only week count, filled from getNoOfWeeksInBetween whenever the in-advance dates
        // are set and blanked when period in advance is left.
        txtNoOfWeeks = new JABSRealRedisplayField(4, 0);
        txtNoOfWeeks.setEnabled(false);
        
        titleMiscSelection = new JABSFaddingLabel();
        titleMiscSelection.setText(res.getString("titleMiscSelection_Text"));
        
        lblInvoiceDate = new JLabel();
        lblInvoiceDate.setText(res.getString("lblInvoiceDate_Text"));
        
        dfInvoiceDate = new JABSDateField();
        // Only period-in-advance mode reacts to a new invoice date. With the per-activity module
        // the in-advance dates are refilled from the invoice date; with BM2Excess the generic
        // filler runs, which itself hands allowed frequencies to the per-activity filler. With
        // both modules on, both run in that order and the second result stays.
        dfInvoiceDate.addDateChangeListener(new DateChangeListener() {
            @Override
            public void dateChanged(DateChangeEvent e) {
                if (hasInvoicePerActivity && btnGroupDateSelection != null) {
                    switch (btnGroupDateSelection.getSelectedValue()) {
                        case DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE:
                            fillDefaultDatesInAdvanceInvoicePerActivity();
                            break;
                        default:
                    }
                }
                if (hasBM2Excess &&  btnGroupDateSelection != null) {
                    switch (btnGroupDateSelection.getSelectedValue()) {
                        case DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE:
                            fillDefaultDatesInAdvance();
                            break;
                        default:
                    }
                }
            }
        });
        // Initial date mode; the constructor selects the same mode again after the listeners are
        // attached.
        btnGroupDateSelection.setSelectedValue(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED);
        dfInvoiceDate.setToolTipText(res.getString("dfInvoiceDate_ToolTipText"));
        lblInvoiceDate.setLabelFor(dfInvoiceDate);
        
        txtInvoiceDate = new JABSRedisplayDate();
        txtInvoiceDate.setRedisplayFor(dfInvoiceDate);
        
        // Both subscription boxes exist only with invoice subscriptions; every later use is
        // guarded by hasInvoiceSubscriptions or a null test.
        if (hasInvoiceSubscriptions) {
            cbOnlyGenerateCorectionInv = new JABSCheckBox();
            cbOnlyGenerateCorectionInv.setText(res.getString("cbOnlyGenerateCorectionInv"));
            
            cbGenerateCreditInvoice = new JABSCheckBox();
            cbGenerateCreditInvoice.setText(res.getString("cbOnlyGenerateCreditInvoice"));
        }
        
        // Corrections-only exists only with the per-activity module and is shown only for
        // frequency numbers 160 and 170 in period-in-advance mode.
        if (hasInvoicePerActivity) {
            cbCorectionsOnly = new JABSCheckBox();
            cbCorectionsOnly.setText(res.getString("cbCorectionsOnly"));
        }
        
        lblCutOffDateForInAdvance = new JLabel();
        lblCutOffDateForInAdvance.setText(res.getString("lblCutOffDate_Text"));
        
        // Separate cut-off for period in advance; actionOk sends it in place of the general
        // cut-off when the corrections-in-advance module is on and both this date and the
        // in-advance start are filled.
        dfCutOffDateForInAdvance = new JABSDateField();
        dfCutOffDateForInAdvance.setToolTipText(res.getString("dfCutOffDate_ToolTipText"));
        lblCutOffDateForInAdvance.setLabelFor(dfCutOffDateForInAdvance);
        
        txtCutOffDateForInAdvance = new JABSRedisplayDate();
        txtCutOffDateForInAdvance.setRedisplayFor(dfCutOffDateForInAdvance);
        
        // Created even without the down-payments module because enableDatesForInvTypeSelection and
        // actionOk use it without a flag test; it is placed on the panel only when hasDownPayments
        // is set.
        dfDownPayments = new JABSDateField();
        txtDownPayments = new JABSRedisplayDate();
        txtDownPayments.setRedisplayFor(dfDownPayments);
        
        // Components go on a grid in which the first number of each call is the row, as the row
        // counter further down shows. Optional controls leave gaps rather than shifting the fixed
        // rows; only the rows from the counter onward close up.
        mainPanel = new ABSGridBagPanel();
        
        mainPanel.addComponent(lblInvoiceBU,1,1,2,1);
        mainPanel.addComponent(txtInvoiceBU,1,3,2,1);
        
        // Section titles span the form's width with horizontal fill.
        mainPanel.addFilledComponent(titleCustomerSelection,2,1,8,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblSelectCustomersBy,3,1,2,1);
        mainPanel.addComponent(btnGroupSelectCustomersBy.getRBButton(SelectCustomersByRBBtnGroup.OPTION_CLUSTER),3,3,2,1);
        mainPanel.addComponent(btnGroupSelectCustomersBy.getRBButton(SelectCustomersByRBBtnGroup.OPTION_FREQUENCY),4,3,2,1);
        mainPanel.addComponent(cbExcludeCustInACluster,4,5,2,1);
        mainPanel.addComponent(lblCluster,5,1,2,1);
        mainPanel.addComponent(cmbCluster,5,3,2,1);
        if (hasMinInvoiceAmntToBeReached) {
            mainPanel.addComponent(cbEndOfYearInvoicing,5,5,2,1);
        }
        mainPanel.addComponent(lblFrequency,6,1,2,1);
        mainPanel.addComponent(cmbFrequency,6,3,2,1);
        mainPanel.addComponent(lblFromCustomer,7,1,2,1);
        mainPanel.addComponent(srfFromCustomer,7,3,2,1);
        mainPanel.addAnchoredComponent(lblToCustomer,7,5,GridBagConstraints.CENTER);
        mainPanel.addComponent(srfToCustomer,7,6,2,1);
        mainPanel.addComponent(cbAllCustomers,7, 8);
        // Without hasPWB the residential controls are built but not shown; actionOk still reads
        // them, so their defaults of customers ticked, clients unticked and all services are what
        // the server receives.
        if (hasPWB) {
            mainPanel.addFilledComponent(titleResidentialSelection,8,1,8,1,GridBagConstraints.HORIZONTAL);
            mainPanel.addComponent(lblInvoiceFor, 9, 1, 2, 1);
            mainPanel.addComponent(cbCustomers, 9, 3);
            mainPanel.addComponent(btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_RESONLY), 9, 4);
            mainPanel.addComponent(btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_OTHERONLY), 9, 6);
            mainPanel.addComponent(btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_ALLSERVICES), 9, 7);
            mainPanel.addComponent(cbClients, 10, 3);
            mainPanel.addComponent(lblFromClient, 11, 1, 2, 1);
            mainPanel.addComponent(srfFromClient, 11, 3, 2, 1);
            mainPanel.addAnchoredComponent(lblToClient,11,5,GridBagConstraints.CENTER);
            mainPanel.addComponent(srfToClient, 11,6, 2, 1);
            mainPanel.addComponent(cbAllClients, 11, 8);
        }
        
        mainPanel.addFilledComponent(titleDateSelection, 12, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED), 13, 1, 4, 1);
        // A fixed-width strut indents the cut-off fields under their radio button.
        mainPanel.addComponent(Box.createHorizontalStrut(50), 14, 1);
        mainPanel.addComponent(lblCutOffDate, 14, 2);
        mainPanel.addComponent(dfCutOffDate, 14, 3);
        mainPanel.addComponent(txtCutOffDate, 14, 4);
        if (hasInvoicePerActivity) {
            mainPanel.addComponent(cbCloseActivities, 14, 5, 2, 1);
        }
        mainPanel.addComponent(btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES), 15, 1, 4, 1);
        mainPanel.addComponent(lblFromDate, 16, 2);
        mainPanel.addComponent(dfFromDate, 16, 3);
        mainPanel.addComponent(txtFromDate, 16, 4);
        mainPanel.addAnchoredComponent(lblToDate, 16, 5, GridBagConstraints.CENTER);
        mainPanel.addComponent(dfToDate, 16, 6);
        mainPanel.addComponent(txtToDate, 16, 7, 2, 1);
        // The sales-only box is created in every case but shown only with the sales-invoicing
        // module; it is enabled only in additional-invoices mode and unticked otherwise.
        if (hasSalesInvoicing) {
            mainPanel.addComponent(cbOnlySalesInvoice, 17, 2, 6, 1);
        }
        mainPanel.addComponent(btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE), 18, 1, 4, 1);
        mainPanel.addComponent(lblFromDateInAdvance, 18, 2);
        mainPanel.addComponent(dfFromDateInAdvance, 18, 3);
        mainPanel.addComponent(txtFromDateInAdvance, 18, 4);
        mainPanel.addAnchoredComponent(lblToDateInAdvance, 18, 5, GridBagConstraints.CENTER);
        mainPanel.addComponent(dfToDateInAdvance, 18, 6);
        mainPanel.addComponent(txtToDateInAdvance, 18, 7, 2, 1);
        mainPanel.addComponent(lblNoOfWeeks, 19, 2);
        mainPanel.addComponent(txtNoOfWeeks, 19, 3);
        // With both invoice subscriptions and the per-activity module, only-correction-invoices
        // and corrections-only are added to the same cell.
        if (hasInvoiceSubscriptions) {
            mainPanel.addComponent(cbOnlyGenerateCorectionInv, 19, 4);
            mainPanel.addComponent(cbGenerateCreditInvoice, 19, 6);
        }
        if (hasInvoicePerActivity) {
            mainPanel.addComponent(cbCorectionsOnly, 19, 4);
        }
        
        // Rows from 20 on depend on the optional modules. With both corrections-in-advance and
        // down payments, the in-advance cut-off takes row 20, down payments row 21, the title row
        // 22 and the invoice date row 23; with neither module, the title takes row 20 and the
        // invoice date row 21.
        int row=20;
        if (hasCorrectionsInvoicesInAdvance) {
            mainPanel.addComponent(lblCutOffDateForInAdvance, row, 2);
            mainPanel.addComponent(dfCutOffDateForInAdvance, row, 3);
            mainPanel.addComponent(txtCutOffDateForInAdvance, row++, 4);
        }
        if (hasDownPayments) {
            mainPanel.addComponent(btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS), row, 1, 4, 1);
            mainPanel.addComponent(dfDownPayments, row, 3);
            mainPanel.addComponent(txtDownPayments, row++, 4);
        }
        mainPanel.addFilledComponent(titleMiscSelection, row++, 1, 8, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblInvoiceDate, row, 2);
        mainPanel.addComponent(dfInvoiceDate, row, 3);
        mainPanel.addComponent(txtInvoiceDate, row, 4);
    }
    
    /**
     * Returns false with no side effects when validation fails. On success the listeners stay
     * detached and the run continues on MyThread; when reading the fields or creating the thread
     * throws, the error is logged, the listeners are reattached and false is returned.
     */
    @Override
    public boolean actionOk() {
        if (!validateSelections()) {
            return false;
        }
        
        // Detached before anything is read, so neither the reads nor later changes to the form set
        // off the cascading handlers while the run starts.
        removeListeners();
        try {
            // synchronize cutoffdate fields
            if (dfCutOffDateForInAdvance != null) {
                // Copies the reference, not the component, so both names point at the same date
                // field.
                dfCopyCutOffDateForInAdvance = dfCutOffDateForInAdvance;
            }
            // 0 marks an unset bound; each number is read only when its search field is filled.
            long minCustomerNo = 0;
            long maxCustomerNo = 0;
            long minClientNo = 0;
            long maxClientNo = 0;
            if (srfFromCustomer.isFilled()) minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
            if (srfToCustomer.isFilled()) maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            // The client search fields hand back a generic persistent object, cast to Client here
            // to get its client number.
            if (srfFromClient.isFilled()) minClientNo = ((Client)srfFromClient.getPersistentObject()).getClientNumber();
            if (srfToClient.isFilled()) maxClientNo = ((Client)srfToClient.getPersistentObject()).getClientNumber();
            
            java.sql.Date cutOffDate = dfCutOffDate.getSQLDate();
            java.sql.Date fromDate = dfFromDate.getSQLDate();
            java.sql.Date toDate = dfToDate.getSQLDate();
            java.sql.Date invoiceDate = dfInvoiceDate.getSQLDate();
            java.sql.Date fromDateInAdvance = dfFromDateInAdvance.getSQLDate();
            java.sql.Date toDateInAdvance = dfToDateInAdvance.getSQLDate();
            java.sql.Date downPaymentsDate = dfDownPayments.getSQLDate();
            boolean excludeCustInACluster = cbExcludeCustInACluster.isSelected();
            // The module flag is tested first, so a check box that was never created is not read.
            boolean onlyGenerateCorectionInv = hasInvoiceSubscriptions && cbOnlyGenerateCorectionInv.isSelected();
            boolean generateCreditInvoice = hasInvoiceSubscriptions && cbGenerateCreditInvoice.isSelected();
            boolean corectionsOnly = hasInvoicePerActivity && cbCorectionsOnly.isSelected();
            boolean isAdditionalInvoice = btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES;
            // Three-valued: null when the minimum-amount setting is off or for additional
            // invoices, otherwise true or false from the end-of-year box. For example, with the
            // setting on in not-yet-invoiced mode an unticked box sends false, while
            // additional-invoices mode sends null whatever the box shows.
            Boolean isEndOfYearInvoicing = null;
            if (hasMinInvoiceAmntToBeReached && !isAdditionalInvoice) {
                isEndOfYearInvoicing = hasMinInvoiceAmntToBeReached && cbEndOfYearInvoicing.isSelected();
            } else {
                isEndOfYearInvoicing = null;
            }
            // For a period-in-advance run with the corrections-in-advance module, the in-advance
            // cut-off replaces the general cut-off sent to the server.
            if (fromDateInAdvance != null && hasCorrectionsInvoicesInAdvance && dfCopyCutOffDateForInAdvance.getSQLDate() != null) {
                cutOffDate = dfCopyCutOffDateForInAdvance.getSQLDate();
            }
            
            // In frequency mode the cluster is normally null because propertyChange cleared it; in
            // cluster mode the frequency is the one the cluster handler copied from the chosen
            // cluster.
            Cluster cluster = (Cluster)cmbCluster.getSelectedItem();
            InvoiceFrequency frequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();
            
            boolean allCustomers = cbAllCustomers.isSelected();
            boolean onlySalesInvoice = cbOnlySalesInvoice.isSelected();
            
            boolean customers = cbCustomers.isSelected();
            // Sent as the raw option value: 1 for residential only, 0 for other only, 2 for all
            // services.
            int residentialServices = btnGroupResidentialServices.getSelectedValue();
            boolean clients = cbClients.isSelected();
            boolean allClients = cbAllClients.isSelected();
            boolean closeActivitiesForPeriod = hasInvoicePerActivity && cbCloseActivities.isSelected();
            
            // The thread constructor runs here and opens the progress dialog; the generation call
            // itself runs on the new thread after start.
            new MyThread(cluster,
                    frequency,
                    minCustomerNo,
                    maxCustomerNo,
                    allCustomers,
                    cutOffDate,
                    fromDate,
                    toDate,
                    invoiceDate,
                    excludeCustInACluster,
                    fromDateInAdvance,
                    toDateInAdvance,
                    onlySalesInvoice,
                    customers,
                    residentialServices,
                    clients,
                    minClientNo,
                    maxClientNo,
                    allClients,
                    onlyGenerateCorectionInv,
                    generateCreditInvoice,
                    isEndOfYearInvoicing,
                    corectionsOnly,
                    closeActivitiesForPeriod,
                    downPaymentsDate).start();
            return true;
        } catch (Exception ex) {
            // Only failures of this method land here; errors during generation are reported by
            // MyThread.run.
            ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
            addListeners();
            return false;
        }
    }
    
    /**
     * Checks run in a fixed order and stop at the first failure, which shows an error dialog and
     * returns false: customer scope, client range, invoice date, closed invoice period, the fields
     * of the chosen date mode, and last the month limit on the invoice date. A cut-off that is not
     * before today only asks for confirmation.
     */
    private boolean validateSelections() {
        // compare invoice date with invoice period close date
        java.sql.Date invoicePeriodCloseDateFromBU = ABSSettings.getCurrentBusinessUnit().getInvoicePeriodCloseDate();
        // A business unit without an invoice period close date skips every closed-period check
        // below.
        LocalDate invocePeriodCloseDate = invoicePeriodCloseDateFromBU == null ? null : invoicePeriodCloseDateFromBU.toLocalDate();
        LocalDate invoiceDate = dfInvoiceDate.getSQLDate() == null ? null :  dfInvoiceDate.getSQLDate().toLocalDate();
        LocalDate cutOffDate = dfCutOffDate.getSQLDate() == null ? null : dfCutOffDate.getSQLDate().toLocalDate();
        LocalDate fromDate = dfFromDate.getSQLDate() == null ? null : dfFromDate.getSQLDate().toLocalDate();
        // The closed-period checks apply only while the ENDOFTHEMONTH setting is on.
        boolean ssEndOfTheMonth = ProxyAppServer.getInstance().getBooleanSettingValue("ENDOFTHEMONTH");
        
        // Cluster mode needs only the cluster; the customer range is not checked in that mode.
        if (btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_CLUSTER) {
            if (!cmbCluster.isFilled()) {
                JOptionPane.showMessageDialog(this, res.getString("Cluster_must_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // for frequency cust no from & to are mandatory
            if (!cmbFrequency.isFilled()) {
                JOptionPane.showMessageDialog(this, res.getString("Frequency_must_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // With all customers ticked the range checks are skipped; otherwise both ends are
            // required and customer numbers, not IDs, are compared: from 120 with to 100 is
            // refused, while equal numbers make a single-customer run.
            if (!cbAllCustomers.isSelected()) {
                if (!srfFromCustomer.isFilled()) {
                    JOptionPane.showMessageDialog(this, res.getString("From_Customer_must_be"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (!srfToCustomer.isFilled()) {
                    JOptionPane.showMessageDialog(this, res.getString("To_Customer_must_be"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // check if fromcust<=tocust, if not then return false
                if (srfFromCustomer.getSelectedCustomer().getNumber() > srfToCustomer.getSelectedCustomer().getNumber()) {
                    JOptionPane.showMessageDialog(this, res.getString("From_Customer_should"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        
        // for clients from & to are mandatory unless all clients are selected
        if (cbClients.isSelected() && !cbAllClients.isSelected()) {
            // Client ranges matter only when clients are ticked and all clients is not; both ends
            // are required and the from client number may not exceed the to client number.
            if (!srfFromClient.isFilled()) {
                JOptionPane.showMessageDialog(this, res.getString("From_Client_must_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (!srfToClient.isFilled()) {
                JOptionPane.showMessageDialog(this, res.getString("To_Client_must_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // check if fromclient<=toclient, if not then return false
            if (((Client)(srfFromClient.getPersistentObject())).getClientNumber() 
                    > ((Client)(srfToClient.getPersistentObject())).getClientNumber()) {
                JOptionPane.showMessageDialog(this, res.getString("From_Client_should"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        // The invoice date is required in every mode.
        if (!dfInvoiceDate.isFilled()) {
            JOptionPane.showMessageDialog(this, res.getString("Invoice_Date_must_be"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The invoice date must fall after the close date: with the close date on the last day of
        // a month, an invoice date on that day is refused and one on the next day passes.
        if (ssEndOfTheMonth && invocePeriodCloseDate != null && invoiceDate != null && (invoiceDate.isBefore(invocePeriodCloseDate) || invoiceDate.isEqual(invocePeriodCloseDate))) {
            JOptionPane.showMessageDialog(this, res.getString("InvoicePeriodClosedSelectAnotherDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED) {
            // The second test also catches a filled field that yields no SQL date.
            if (!dfCutOffDate.isFilled() || dfCutOffDate.getSQLDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Cut_Off_Date_must_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Same closed-period rule, applied to the cut-off date.
            if (ssEndOfTheMonth && invocePeriodCloseDate != null && cutOffDate != null && (cutOffDate.isBefore(invocePeriodCloseDate) || cutOffDate.isEqual(invocePeriodCloseDate))) {
                JOptionPane.showMessageDialog(this, res.getString("InvoicePeriodClosedSelectAnotherDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // verify that cutoff date in general < today, if not then ask to continue?
            if (ABSUtil.compareSQLDates(dfCutOffDate.getSQLDate(), today) >= 0) {
                // today was taken when the form was built, so a form left open overnight compares
                // with the previous day. A cut-off on or after today returns 0 or more and asks
                // the user; any answer but yes cancels.
                int option = JOptionPane.showConfirmDialog(this, res.getString("Cut_Off_Date_future"),
                        res.getString("Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (option != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
        } else if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES) {
            // for additionalinvoices from + to date are mandatory
            if (!dfFromDate.isFilled()) {
                JOptionPane.showMessageDialog(this, res.getString("From_Date_must_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Both additional-invoice dates are required; from after to is then refused, while
            // equal dates give a one-day range and pass.
            if (!dfToDate.isFilled()) {
                JOptionPane.showMessageDialog(this, res.getString("To_Date_must_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // check if fromdate<=todate, if not then return false
            if (ABSUtil.compareSQLDates(dfFromDate.getSQLDate(), dfToDate.getSQLDate()) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("From_Date_should_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Only the from date is checked against the closed period.
            if (ssEndOfTheMonth && invocePeriodCloseDate != null && fromDate != null && (fromDate.isBefore(invocePeriodCloseDate) || fromDate.isEqual(invocePeriodCloseDate))) {
                JOptionPane.showMessageDialog(this, res.getString("InvoicePeriodClosedSelectAnotherDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE) {
            // only need to validate if not onlygeneratecorrectionsinvoices
            boolean shouldFillInAdvDates = true;
            // With only-correction-invoices ticked the in-advance dates are cleared and disabled,
            // so none of the in-advance checks run.
            if (hasInvoiceSubscriptions) {
                if (cbOnlyGenerateCorectionInv.isSelected()) {
                    shouldFillInAdvDates = false;
                }
            }
            if (shouldFillInAdvDates) {
                if (dfInvoiceDate.isFilled()) {
                    // With BM2Excess, an invoice date later than now must have the same month
                    // number as the current date, as returned by getMonthNumber.
                    if (hasBM2Excess && ABSUtil.compareSQLDates(dfInvoiceDate.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) > 0) {
                        if (ABSUtil.getMonthNumber(dfInvoiceDate.getSQLDate()) != ABSUtil.getMonthNumber(new java.sql.Date(System.currentTimeMillis()))) {
                            JOptionPane.showMessageDialog(this, res.getString("msgInvoiceDateNotAllowed"),
                                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                }
                if (!dfFromDateInAdvance.isFilled()) {
                    JOptionPane.showMessageDialog(this, res.getString("InAdvFrom_Date_must_be"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (!dfToDateInAdvance.isFilled()) {
                    JOptionPane.showMessageDialog(this, res.getString("InAdvTo_Date_must_be"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // check if fromdate<=todate, if not then return false
                if (ABSUtil.compareSQLDates(dfFromDateInAdvance.getSQLDate(), dfToDateInAdvance.getSQLDate()) > 0) {
                    JOptionPane.showMessageDialog(this, res.getString("InAdvFrom_Date_should_be"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The in-advance cut-off is required only while enabled, which
                // enableDatesInAdvanceSelection allows only when per-activity defaults do not
                // apply.
                if (dfCutOffDateForInAdvance.isEnabled() && (!dfCutOffDateForInAdvance.isFilled() || dfCutOffDateForInAdvance.getSQLDate() == null)) {
                    JOptionPane.showMessageDialog(this, res.getString("Cut_Off_Date_must_be"),
                            res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        } else if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS) {
            // Same pattern for down payments: the date is required only while its field is
            // enabled.
            if (dfDownPayments.isEnabled() && (!dfDownPayments.isFilled() || dfDownPayments.getSQLDate() == null)) {
                JOptionPane.showMessageDialog(this, res.getString("DownPaymentsDate_must_be"),
                        res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        
        // Applied after every mode: with RESTRICTINVOICEDATE on, an invoice date in a month before
        // the current one is refused, while the current or a later month passes.
        if (dfInvoiceDate.isFilled() && isRestrictInvoiceDate && ABSUtil.compareSQLDateMonths(dfInvoiceDate.getSQLDate(), new java.sql.Date(System.currentTimeMillis())) < 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgInvoiceDateBeforeCurrentMonth"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }
    
    /**
     * Called by both in-advance date listeners. Besides the week count, it recomputes the cut-off
     * dates in period-in-advance mode, and when clients are ticked it empties both in-advance
     * dates again and disables only-correction-invoices.
     */
    public void actionDatesInAdvanceChanged() {
        txtNoOfWeeks.setText("" + getNoOfWeeksInBetween());
        if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE) {
            // With the per-activity module the general cut-off comes from the frequency and
            // invoice date; without it both cut-offs become the day before the in-advance start,
            // for example the last day of the previous month for a start on the first.
            if (hasInvoicePerActivity && cmbFrequency.getSelectedItem() != null) {
                dfCutOffDate.setDate(getDefaultCutOffDate((InvoiceFrequency)cmbFrequency.getSelectedItem()));
            } else {
                dfCutOffDate.setDate(ABSUtil.getDatePlusDays(dfFromDateInAdvance.getSQLDate(), -1));
                dfCutOffDateForInAdvance.setDate(ABSUtil.getDatePlusDays(dfFromDateInAdvance.getSQLDate(), -1));
            }
            // With clients ticked the in-advance period stays empty; selectInvoiceType also
            // disables period in advance in that case.
            if (cbClients.isSelected()) {
                dfFromDateInAdvance.setDate(null);
                dfToDateInAdvance.setDate(null);
                if (cbOnlyGenerateCorectionInv != null)
                    cbOnlyGenerateCorectionInv.setEnabled(false);
            }
        }
    }
    
    /**
     * Dispatches on the radio group that changed: customer selection mode, date mode, or
     * residential services.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() == btnGroupSelectCustomersBy) {
            // Cluster mode enables only the cluster box; frequency mode enables the frequency box,
            // the customer range, all-customers and the exclude-cluster box.
            cmbCluster.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_CLUSTER);
            cmbFrequency.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_FREQUENCY);
            cbAllCustomers.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_FREQUENCY);
            // Disabling all-customers also unticks it, so a choice the user can no longer see
            // cannot reach actionOk.
            if (!cbAllCustomers.isEnabled()) cbAllCustomers.setSelected(false);
            srfFromCustomer.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_FREQUENCY);
            srfToCustomer.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_FREQUENCY);
            cbExcludeCustInACluster.setEnabled(btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_FREQUENCY);
            
            // Switching mode in either direction empties the frequency, cluster and both customer
            // fields and moves the mandatory flags to the fields of the new mode.
            if (btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_CLUSTER) {
                //frequency field not mandatory and emptied
                cmbFrequency.setNotNull(false);
                cmbFrequency.setSelectedItem(null);
                //cluster field mandatory
                cmbCluster.setNotNull(true);
                cmbCluster.setSelectedItem(null);
                //empty customer fields
                srfFromCustomer.setNotNull(false); srfFromCustomer.setPersistentObject(null);
                srfToCustomer.setNotNull(false); srfToCustomer.setPersistentObject(null);
                //clear cbExcludeCustInACluster
                cbExcludeCustInACluster.setSelected(false);
            } else {
                //frequency field mandatory
                cmbFrequency.setNotNull(true);
                cmbFrequency.setSelectedItem(null);
                //cluster field not mandatory and emptied
                cmbCluster.setNotNull(false);
                cmbCluster.setSelectedItem(null);
                //customer fields mandatory and emptied
                srfFromCustomer.setNotNull(true); srfFromCustomer.setPersistentObject(null);
                srfToCustomer.setNotNull(true); srfToCustomer.setPersistentObject(null);
            }
        } else if (evt.getSource() == btnGroupDateSelection) {
            enableDatesForInvTypeSelection();
        } else if (evt.getSource() == btnGroupResidentialServices) {
            // Residential only disables the whole date group and forces additional invoices;
            // selectInvoiceType then recomputes the single options.
            btnGroupDateSelection.setEnabled(btnGroupResidentialServices.getSelectedValue() != ResidentialSelectionRBBtnGroup.OPTION_RESONLY);
            if (btnGroupResidentialServices.getSelectedValue() == ResidentialSelectionRBBtnGroup.OPTION_RESONLY) {
                btnGroupDateSelection.setSelectedValue(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES);
            }
            selectInvoiceType();
        }
    }
    
    /**
     * Counts weeks from the week of the in-advance start to the week of the end-of-week date
     * ABSUtil derives from the in-advance end, taking each date's week-based year rather than its
     * calendar year.
     */
    protected int getNoOfWeeksInBetween() {
        int nextPeriodStartYear = ABSUtil.getYearNumberOfWeek(dfFromDateInAdvance.getSQLDate());
        int nextPeriodStartWeek = ABSUtil.getWeekNumber(dfFromDateInAdvance.getSQLDate());
        java.sql.Date prevWeekend = ABSUtil.getPrevEndOfWeekBeforeDate(dfToDateInAdvance.getSQLDate());
        int nextPeriodEndYear = ABSUtil.getYearNumberOfWeek(prevWeekend);
        int nextPeriodEndWeek = ABSUtil.getWeekNumber(prevWeekend);
        int noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween(nextPeriodStartYear, nextPeriodStartWeek, nextPeriodEndYear, nextPeriodEndWeek);
        return noOfWeeksInBetween;
    }
    
    /**
     * Derives the in-advance start, end and both cut-offs from the invoice date through the
     * InvoiceFrequency per-activity helpers, and does nothing without a frequency or an invoice
     * date. Frequency mode passes a plain calendar year; cluster mode passes the cluster's
     * financial flag and year start.
     */
    private void fillDefaultDatesInAdvanceInvoicePerActivity() {
        InvoiceFrequency invoiceFrequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();
        if (invoiceFrequency == null || dfInvoiceDate.getSQLDate() == null) {
            return;
        }
        
        java.sql.Date invoiceDate = dfInvoiceDate.getSQLDate();
        int invFreqNr = -1;
        boolean clusterFinancial = false;
        int clusterFinancialStartAt = 1;
        int priceFrequency = 0;
        switch (btnGroupSelectCustomersBy.getSelectedValue()) {
            case SelectCustomersByRBBtnGroup.OPTION_FREQUENCY:
                invFreqNr = invoiceFrequency.getInvoiceFrequencyNumber();
                clusterFinancial = false;
                clusterFinancialStartAt = 1;
                priceFrequency = invoiceFrequency.getPriceFrequencyNumber();
                break;
            // In cluster mode without a selected cluster the defaults -1, false, 1 and 0 stay and
            // are still passed to the helpers.
            case SelectCustomersByRBBtnGroup.OPTION_CLUSTER:
                Cluster c = null;
                if (cmbCluster.getSelectedItem() != null) {
                    c = (Cluster)cmbCluster.getSelectedItem();
                }
                if (c != null) {
                    clusterFinancial = c.isFinancialCluster();
                    clusterFinancialStartAt = c.getFinancialYearStart();
                    invFreqNr = invoiceFrequency.getInvoiceFrequencyNumber();
                    priceFrequency = invoiceFrequency.getPriceFrequencyNumber();
                }
                break;
            default:
        }
        
        dfFromDateInAdvance.setDate(InvoiceFrequency.getDefaultStartDateAdvanceForInvoicePerActivity(invoiceDate, invFreqNr, clusterFinancial, clusterFinancialStartAt, priceFrequency));
        dfToDateInAdvance.setDate(InvoiceFrequency.getDefaultEndDateAdvanceForInvoicePerActivity(invoiceDate, invFreqNr, clusterFinancial, clusterFinancialStartAt, priceFrequency));
        // The week count is set after start and end so that it reads the new dates.
        dfCutOffDate.setDate(InvoiceFrequency.getDefaultCutOffDateForInvoicePerActivity(invoiceDate, invFreqNr, clusterFinancial, clusterFinancialStartAt));
        txtNoOfWeeks.setText("" + getNoOfWeeksInBetween());
        // The in-advance cut-off receives the same value as the general cut-off.
        dfCutOffDateForInAdvance.setDate(InvoiceFrequency.getDefaultCutOffDateForInvoicePerActivity(invoiceDate, invFreqNr, clusterFinancial, clusterFinancialStartAt));
    }
    
    /**
     * Generic default for the in-advance period: the start snaps to a week or month start, the end
     * is one frequency step later minus a day, and the cut-offs are recomputed. With the
     * per-activity module, frequencies allowed for it go to the per-activity filler instead.
     */
    protected void fillDefaultDatesInAdvance() {
        InvoiceFrequency invoiceFrequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();
        if (invoiceFrequency == null) {
            return;
        }
        if (hasInvoicePerActivity && InvoiceFrequency.isInvoiceFrequencyAllowedForInvoicePerActivity(invoiceFrequency.getInvoiceFrequencyNumber())) {
            fillDefaultDatesInAdvanceInvoicePerActivity();
            return;
        }
        
        // The base date is today; with BM2Excess, a filled invoice date and a frequency ID above
        // 100 it becomes one month after the invoice date. An ID of exactly 100 keeps today here
        // yet takes the month branch below.
        java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
        if (hasBM2Excess && dfInvoiceDate.getSQLDate() != null) {
            if (invoiceFrequency.getID() > 100L) {
                date = ABSUtil.getDatePlusMonths(dfInvoiceDate.getSQLDate(), 1);
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // IDs below 100 snap to Monday of the base date's week, others to the first of its month.
        // Calendar.set with DAY_OF_WEEK stays inside the week as the locale defines it, so where
        // weeks begin on Sunday a Sunday base date moves forward one day.
        if (invoiceFrequency.getID() < 100L) {
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        } else {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        date = new java.sql.Date(cal.getTime().getTime());
        dfFromDateInAdvance.setDate(date);
        // For example, a start on the first of a month whose next frequency date is the first of
        // the following month gets an end on the last day of the start month.
        dfToDateInAdvance.setDate(ABSUtil.getDatePlusDays(invoiceFrequency.getNextDateForFrequency(date, 1), -1));
        // With BM2Excess and an invoice date the general cut-off is the day before the new start;
        // otherwise it comes from getDefaultCutOffDate, as the in-advance cut-off does in both
        // cases.
        if (hasBM2Excess && dfInvoiceDate.getSQLDate() != null) {
            dfCutOffDate.setDate(ABSUtil.getDatePlusDays(dfFromDateInAdvance.getSQLDate(), -1));
        } else {
            dfCutOffDate.setDate(getDefaultCutOffDate(invoiceFrequency));
        }
        txtNoOfWeeks.setText("" + getNoOfWeeksInBetween());
        dfCutOffDateForInAdvance.setDate(getDefaultCutOffDate(invoiceFrequency));
    }
    
    /**
     * Refreshes dates after the frequency changes: in period-in-advance mode every in-advance
     * default, otherwise just the general cut-off. Without a frequency nothing changes.
     */
    protected void setCutOffDate() {
        InvoiceFrequency invoiceFrequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();
        if (invoiceFrequency == null) {
            return;
        }
        if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE) {
            fillDefaultDatesInAdvance();
        } else {
            dfCutOffDate.setDate(getDefaultCutOffDate(invoiceFrequency));
        }
    }
    
    /**
     * Decides which date modes are enabled from the customers and clients boxes, the residential
     * option and the frequency, moves the selection off a mode that became unusable, and then
     * reapplies the field enabling for the current mode.
     */
    protected void selectInvoiceType() {
        // Frequency number 5 switches off every date mode in the branches that use this flag.
        boolean invFreqDirectAllServices = cmbFrequency.getSelectedItem() != null && 
                ((InvoiceFrequency)cmbFrequency.getSelectedItem()).getInvoiceFrequencyNumber() == 5;
        // Clients together with customers outside residential only allow not-yet-invoiced and
        // additional invoices; clients alone, or with residential only, allow no choice and force
        // additional invoices.
        if (cbClients.isSelected()) {
            if (cbCustomers.isSelected() && btnGroupResidentialServices.getSelectedValue() != ResidentialSelectionRBBtnGroup.OPTION_RESONLY) {
                btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED).setEnabled(!invFreqDirectAllServices);
                btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES).setEnabled(!invFreqDirectAllServices);
                btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE).setEnabled(false);
                btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS).setEnabled(false);
                // Period in advance is disabled here, so a selection of it falls back to not yet
                // invoiced.
                if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE) {
                    btnGroupDateSelection.setSelectedValue(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED);
                }
            } else {
                btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED).setEnabled(false);
                btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES).setEnabled(false);
                btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE).setEnabled(false);
                btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS).setEnabled(false);
                btnGroupDateSelection.setSelectedValue(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES);
            }
        } else if (cbCustomers.isSelected() && btnGroupResidentialServices.getSelectedValue() == ResidentialSelectionRBBtnGroup.OPTION_RESONLY) {
            btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED).setEnabled(false);
            btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES).setEnabled(false);
            btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE).setEnabled(false);
            btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS).setEnabled(false);
            btnGroupDateSelection.setSelectedValue(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES);
        } else {
            // Plain customer runs allow all four modes unless the frequency number is 5.
            btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED).setEnabled(!invFreqDirectAllServices);
            btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES).setEnabled(!invFreqDirectAllServices);
            btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE).setEnabled(!invFreqDirectAllServices);
            btnGroupDateSelection.getRBButton(DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS).setEnabled(!invFreqDirectAllServices);
        }
        
        enableDatesForInvTypeSelection();
    }
    
    // enable the in-advance date fields when period in advance is selected
    protected void enableDatesInAdvanceSelection(boolean inAdvanceSelected, boolean changeEnable) {
        // The in-advance fields stay disabled when per-activity defaults apply, that is when the
        // module is on and the frequency is allowed for it; with no frequency the number -1 is
        // tested. With changeEnable false the start and end keep their enabled state and only the
        // in-advance cut-off is adjusted.
        int freqNr = -1;
        if (cmbFrequency.getSelectedItem() != null) {
            freqNr = ((InvoiceFrequency)cmbFrequency.getSelectedItem()).getInvoiceFrequencyNumber();
        }
        boolean freqOk = InvoiceFrequency.isInvoiceFrequencyAllowedForInvoicePerActivity(freqNr);
        dfCutOffDateForInAdvance.setEnabled(inAdvanceSelected && (!hasInvoicePerActivity || !freqOk));
        if (changeEnable) {
            // Start and end are also kept read-only with BM2Excess, where they follow the invoice
            // date, and while clients are ticked.
            dfFromDateInAdvance.setEnabled(inAdvanceSelected && (!hasInvoicePerActivity || !freqOk) && !hasBM2Excess && !cbClients.isSelected());
            dfToDateInAdvance.setEnabled(inAdvanceSelected && (!hasInvoicePerActivity || !freqOk) && !hasBM2Excess && !cbClients.isSelected());
        }
        // Leaving period in advance clears the in-advance dates, week count and cut-off and hides
        // corrections-only; entering it fills the defaults through fillDefaultDatesInAdvance.
        if (!inAdvanceSelected) {
            dfFromDateInAdvance.setDate(null);
            txtFromDateInAdvance.setText(null);
            dfToDateInAdvance.setDate(null);
            txtToDateInAdvance.setText(null);
            txtNoOfWeeks.setText("");
            dfCutOffDateForInAdvance.setDate(null);
            txtCutOffDateForInAdvance.setText("");
            if (hasInvoicePerActivity) {
                cbCorectionsOnly.setVisible(false);
                cbCorectionsOnly.setSelected(false);
            }
        } else {
            fillDefaultDatesInAdvance();
        }
    }
    
    // selection enable of date fields based on selected invoicetype
    protected void enableDatesForInvTypeSelection() {
        // Enables only the date fields of the chosen mode, delegates the in-advance fields to
        // enableDatesInAdvanceSelection with changeEnable true, and then clears or prefills the
        // dates of each mode.
        int freqNr = -1;
        if (cmbFrequency.getSelectedItem() != null) {
            freqNr = ((InvoiceFrequency)cmbFrequency.getSelectedItem()).getInvoiceFrequencyNumber();
        }
        dfCutOffDate.setEnabled(btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED);
        dfFromDate.setEnabled(btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES);
        dfToDate.setEnabled(btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES);
        dfDownPayments.setEnabled(btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS);
        cbOnlySalesInvoice.setEnabled(btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES);
        if (!cbOnlySalesInvoice.isEnabled()) {
            cbOnlySalesInvoice.setSelected(false);
        }
        
        enableDatesInAdvanceSelection(btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE, true);
        
        // Not yet invoiced refills the cut-off from the frequency, which leaves it empty when no
        // frequency is chosen, and clears the other modes' dates.
        if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_NOTYETINVOICED) {
            dfCutOffDate.setDate(getDefaultCutOffDate((InvoiceFrequency)cmbFrequency.getSelectedItem()));
            dfFromDate.setDate(null);
            txtFromDate.setText(null);
            dfToDate.setDate(null);
            txtToDate.setText(null);
            if (hasInvoiceSubscriptions) {
                cbOnlyGenerateCorectionInv.setVisible(false);
                cbGenerateCreditInvoice.setVisible(false);
            }
            if (hasInvoicePerActivity) {
                cbCorectionsOnly.setVisible(false);
                // Close-activities is editable only when the server reports
                // CLOSEACTIVITIESFORPERIOD as used as default, and is ticked from the value read
                // at build time.
                cbCloseActivities.setEnabled(ProxyAppServer.getInstance().isSettingUsedAsDefault("CLOSEACTIVITIESFORPERIOD"));
                cbCloseActivities.setSelected(closeActivitiesForPeriod);
            }
            dfDownPayments.setDate(null);
            txtDownPayments.setText(null);
        } else if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_ADDITIONALINVOICES) {
            dfCutOffDate.setDate(null);
            txtCutOffDate.setText(null);
            if (hasInvoiceSubscriptions) {
                cbOnlyGenerateCorectionInv.setVisible(false);
                cbGenerateCreditInvoice.setVisible(false);
            }
            if (hasInvoicePerActivity) {
                cbCorectionsOnly.setVisible(false);
                cbCloseActivities.setEnabled(false);
                cbCloseActivities.setSelected(false);
            }
            dfDownPayments.setDate(null);
            txtDownPayments.setText(null);
        } else if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_PERIODINADVANCE) {
            // Period in advance shows both subscription boxes unticked; only-correction-invoices
            // can be ticked only without the per-activity module and without clients, and credit
            // invoice stays disabled until itemStateChanged enables it from that box.
            if (hasInvoiceSubscriptions) {
                cbOnlyGenerateCorectionInv.setVisible(true);
                cbOnlyGenerateCorectionInv.setSelected(false);
                cbOnlyGenerateCorectionInv.setEnabled(!hasInvoicePerActivity && !cbClients.isSelected());
                cbGenerateCreditInvoice.setVisible(true);
                cbGenerateCreditInvoice.setSelected(false);
                cbGenerateCreditInvoice.setEnabled(false);
            }
            if (hasInvoicePerActivity) {
                InvoiceFrequency invoiceFrequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();
                // Corrections-only is shown and enabled only for frequency numbers 160 and 170,
                // and is unticked on each entry into this mode.
                boolean isVisibleCorectionsOnly = (invoiceFrequency != null && 
                        (freqNr == 160 || freqNr == 170));  
                
                cbCorectionsOnly.setVisible(isVisibleCorectionsOnly);
                cbCorectionsOnly.setSelected(false);
                cbCorectionsOnly.setEnabled(isVisibleCorectionsOnly);
                cbCloseActivities.setEnabled(false);
                cbCloseActivities.setSelected(false);
            }
            dfDownPayments.setDate(null);
            txtDownPayments.setText(null);
        } else if (btnGroupDateSelection.getSelectedValue() == DateSelectionRBBtnGroup.OPTION_DOWNPAYMENTS) {
            // clear cut-off and from/to dates
            dfCutOffDate.setDate(null);
            txtCutOffDate.setText(null);
            dfFromDate.setDate(null);
            txtFromDate.setText(null);
            dfToDate.setDate(null);
            txtToDate.setText(null);
            // Down payments default to today, and the other modes' dates are cleared;
            // enableDatesInAdvanceSelection has already cleared the in-advance dates.
            dfDownPayments.setDate(new java.sql.Date(System.currentTimeMillis()));
        }
    }
    
    /**
     * Returns a two-element list of start and end of the block holding invoiceDate, or null.
     * Frequency numbers 10, 20, 30, 40 and 80 go to the week-based search, 120, 130, 140, 160 and
     * 170 to the month-based one, and any other number gives null.
     */
    public static ArrayList getMinMaxDatesForInvoicePeriod(java.sql.Date invoiceDate, int invoiceFrequencyNumber, boolean clusterFinancial, int clusterFinacialYearStart) {
        switch (invoiceFrequencyNumber) {
            case 10:
            case 20:
            case 30:
            case 40:
            case 80:
                ArrayList weekData = getMinMaxDatesForInvoicePeriodWeekly(invoiceDate, invoiceFrequencyNumber, clusterFinancial, clusterFinacialYearStart);
                return weekData;
            case 170:
            case 160:
            case 140:
            case 130:
            case 120:
                ArrayList monthData = getMinMaxDatesForInvoicePeriodMonthly(invoiceDate, invoiceFrequencyNumber, clusterFinancial, clusterFinacialYearStart);
                return monthData;
            default:
                return null;
        }
    }
    
    /**
     * Splits a twelve-month year into equal blocks of periodSplit months and returns the block
     * holding invoiceDate as the first day of its first month and the day before the first day of
     * the month after its last month, or null.
     */
    private static ArrayList getMinMaxDatesForInvoicePeriodMonthly(java.sql.Date invoiceDate, int invoiceFrequencyNumber, boolean clusterFinancial, int clusterFinacialYearStart) {
        // 170 gives blocks of 12 months, 160 of 6, 140 of 4, 130 of 3 and 120 of 2; for example
        // 130 gives 12 / 3 = 4 blocks.
        int periodSplit = 0;
        switch (invoiceFrequencyNumber) {
            case 170:
                periodSplit = 12;
                break;
            case 160:
                periodSplit = 6;
                break;
            case 140:
                periodSplit = 4;
                break;
            case 130:
                periodSplit = 3;
                break;
            case 120:
                periodSplit = 2;
                break;
            default:
                periodSplit = 0;
        }
        // A number outside that list, or a null invoice date, returns null at once.
        if (periodSplit != 0 && invoiceDate != null) {
            int year = ABSUtil.getYearNumberOfMonth(invoiceDate);
            int noOfGroups = 12/periodSplit;
            int[][] monthGroups = new int[noOfGroups][periodSplit];
            int[] years = new int[12];
            java.sql.Date[] minDateGroups = new java.sql.Date[noOfGroups];
            java.sql.Date[] maxDateGroups = new java.sql.Date[noOfGroups];
            
            // Month indexes run from 0 to 11. A financial cluster whose year starts at 4 begins at
            // index 3; a start of 1, or a non-financial cluster, begins at 0.
            int m = (clusterFinancial && clusterFinacialYearStart > 1) ? clusterFinacialYearStart - 1 : 0;
            
            int group = -1;
            int y = year;
            // Walks the twelve months in order, wrapping from index 11 to 0 and moving to the next
            // year. With split 3 and start index 3 the blocks are 3-5, 6-8 and 9-11 of the invoice
            // date's year and 0-2 of the following year.
            for (int nr=0;nr<noOfGroups;nr++) {
                for (int s=0; s<periodSplit; s++) {
                    if (m>11) {
                        m = 0;
                        y++;
                    }
                    monthGroups[nr][s] = m;
                    years[nr*periodSplit + s] = y;
                    m++;
                }
                // calculate maxmindates
                minDateGroups[nr] = ABSUtil.getDateFromYearMonthDay(years[nr*periodSplit], monthGroups[nr][0], 1);
                // The end takes y, the year of the block's last month, so a block that wraps into
                // the next year ends in that year.
                maxDateGroups[nr] = ABSUtil.getDatePlusDays(ABSUtil.getDateFromYearMonthDay(y, monthGroups[nr][periodSplit - 1] + 1, 1), -1);
                // Both bounds are inclusive, and the first block holding invoiceDate is returned.
                if (ABSUtil.compareSQLDates(minDateGroups[nr], invoiceDate) <=0 && ABSUtil.compareSQLDates(invoiceDate, maxDateGroups[nr]) <= 0) {
                    group = nr;
                    ArrayList data = new ArrayList(2);
                    data.add(minDateGroups[nr]);
                    data.add(maxDateGroups[nr]);
                    return data;
                }
            }
            // No block matched, as when invoiceDate lies before the financial year start of its
            // own year. In the example above a date in month index 1 falls in none of the blocks,
            // so every month's year is lowered by one and the blocks are tested again; block 0-2
            // then lies in the invoice date's year and matches.
            if (group < 0) {
                // retry with the previous year
                for (int nr=0;nr<noOfGroups;nr++) {
                    for (int s=0; s<periodSplit; s++) {
                        // Each block is retested after each of its months is moved back, and at
                        // each step the end date takes its year from the month just moved.
                        years[nr*periodSplit + s] = years[nr*periodSplit + s] - 1;
                        y = years[nr*periodSplit + s];
                        // calculate maxmindates
                        minDateGroups[nr] = ABSUtil.getDateFromYearMonthDay(years[nr*periodSplit], monthGroups[nr][0], 1);
                        maxDateGroups[nr] = ABSUtil.getDatePlusDays(ABSUtil.getDateFromYearMonthDay(y, monthGroups[nr][periodSplit - 1] + 1, 1), -1);
                        
                        if (ABSUtil.compareSQLDates(minDateGroups[nr], invoiceDate) <=0 && ABSUtil.compareSQLDates(invoiceDate, maxDateGroups[nr]) <= 0) {
                            group = nr;
                            ArrayList data = new ArrayList(2);
                            data.add(minDateGroups[nr]);
                            data.add(maxDateGroups[nr]);
                            return data;
                        }
                    }
                }
            }
            
            // Still no match in either pass: null.
            return null;
        } else {
            return null;
        }
    }
    
    /**
     * Weekly version of the block search, working on week numbers with weeks starting on Monday.
     * Frequencies 40, 30, 20 and 10 give blocks of 4, 3, 2 and 1 weeks. Frequency 80 makes the
     * block the whole week-year. Frequency 80 reaches the default case here with split 0 and gets
     * its split once the week-year is known. Returns [first Monday, day before the Monday after the
     * last week], or null.
     */
    private static ArrayList getMinMaxDatesForInvoicePeriodWeekly(java.sql.Date invoiceDate, int invoiceFrequencyNumber, boolean clusterFinancial, int clusterFinacialYearStart) {
        int periodSplit = 0;
        switch (invoiceFrequencyNumber) {
            case 40:
                periodSplit = 4;
                break;
            case 30:
                periodSplit = 3;
                break;
            case 20:
                periodSplit = 2;
                break;
            case 10:
                periodSplit = 1;
                break;
            default:
                periodSplit = 0;
        }
        // Frequency 80 passes this test although its split is still 0 at this point.
        if ((periodSplit != 0 || invoiceFrequencyNumber == 80) && invoiceDate != null) {
            int year = ABSUtil.getYearNumberOfWeek(invoiceDate);
            // maxWeeks is the week count of invoiceDate's week-based year; for frequency 80 it
            // also becomes the block size, giving a single block.
            int maxWeeks = ABSUtil.getWeeksInYear(year);
            if (invoiceFrequencyNumber == 80) {
                periodSplit = maxWeeks;
            }
            // Integer division sets the number of blocks, for example 52 weeks in blocks of 4 give
            // 13 blocks.
            int noOfGroups = maxWeeks/periodSplit;
            
            // calculate the groups weeks
            int[][] weekGroups = new int[noOfGroups][periodSplit];
            int[] years = new int[noOfGroups * periodSplit];
            java.sql.Date[] minDateGroups = new java.sql.Date[noOfGroups];
            java.sql.Date[] maxDateGroups = new java.sql.Date[noOfGroups];
            
            // A financial cluster with year start 5 begins counting at week 4; otherwise counting
            // begins at week 1.
            int w = (clusterFinancial && clusterFinacialYearStart > 1) ? clusterFinacialYearStart - 1 : 1;
            
            int group = -1;
            int y = year;
            for (int nr=0;nr<noOfGroups;nr++) {
                for (int s=0; s<periodSplit; s++) {
                    // After the year's last week numbering restarts at week 1 of the next year.
                    if (w>maxWeeks) {
                        w = 1;
                        y++;
                    }
                    weekGroups[nr][s] = w;
                    years[nr*periodSplit + s] = y;
                    w++;
                }
                // calculate maxmindates
                minDateGroups[nr] = ABSUtil.getDateFromYearWeekDay(years[nr*periodSplit], weekGroups[nr][0], Calendar.MONDAY);
                // The end is the Monday of the week after the block's last week minus one day, so
                // each block runs Monday to Sunday.
                maxDateGroups[nr] = ABSUtil.getDatePlusDays(ABSUtil.getDateFromYearWeekDay(y, weekGroups[nr][periodSplit - 1] + 1, Calendar.MONDAY), -1);
                // Inclusive test; the first matching block is returned.
                if (ABSUtil.compareSQLDates(minDateGroups[nr], invoiceDate) <=0 && ABSUtil.compareSQLDates(invoiceDate, maxDateGroups[nr]) <= 0) {
                    group = nr;
                    ArrayList data = new ArrayList(2);
                    data.add(minDateGroups[nr]);
                    data.add(maxDateGroups[nr]);
                    return data;
                }
            }
            // No match in invoiceDate's week-year: the whole grouping is rebuilt for the previous
            // week-year with that year's week count and, for frequency 80, its own block size.
            if (group < 0) {
                // retry with the previous year
                year = ABSUtil.getYearNumberOfWeek(invoiceDate) - 1;
                maxWeeks = ABSUtil.getWeeksInYear(year);
                if (invoiceFrequencyNumber == 80) {
                    periodSplit = maxWeeks;
                }
                noOfGroups = maxWeeks/periodSplit;
                // calculate the groups weeks
                weekGroups = new int[noOfGroups][periodSplit];
                years = new int[noOfGroups * periodSplit];
                minDateGroups = new java.sql.Date[noOfGroups];
                maxDateGroups = new java.sql.Date[noOfGroups];
                w = (clusterFinancial && clusterFinacialYearStart > 1) ? clusterFinacialYearStart - 1 : 1;
                group = -1;
                y = year;
                for (int nr=0;nr<noOfGroups;nr++) {
                    for (int s=0; s<periodSplit; s++) {
                        if (w>maxWeeks) {
                            w = 1;
                            y++;
                        }
                        weekGroups[nr][s] = w;
                        years[nr*periodSplit + s] = y;
                        w++;
                    }
                    // calculate maxmindates
                    minDateGroups[nr] = ABSUtil.getDateFromYearWeekDay(years[nr*periodSplit], weekGroups[nr][0], Calendar.MONDAY);
                    maxDateGroups[nr] = ABSUtil.getDatePlusDays(ABSUtil.getDateFromYearWeekDay(y, weekGroups[nr][periodSplit - 1] + 1, Calendar.MONDAY), -1);
                    if (ABSUtil.compareSQLDates(minDateGroups[nr], invoiceDate) <=0 && ABSUtil.compareSQLDates(invoiceDate, maxDateGroups[nr]) <= 0) {
                        group = nr;
                        ArrayList data = new ArrayList(2);
                        data.add(minDateGroups[nr]);
                        data.add(maxDateGroups[nr]);
                        return data;
                    }
                }
            }
            
            return null;
        } else {
            return null;
        }
    }
    
    /**
     * Handles the cluster combo and the check boxes. The combo, customers, clients, all-customers
     * and all-clients are attached by addListeners, as is only-correction-invoices with
     * subscriptions; the exclude-cluster box is attached in initializeMainPanel.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == cmbCluster) {
            Cluster cluster = (Cluster)cmbCluster.getSelectedItem();
            // A cluster brings its own invoice frequency into the frequency combo, and clearing
            // the cluster clears the frequency. actionPerformed ignores frequency events in
            // cluster mode, so the date fields and cut-off are refreshed here.
            cmbFrequency.setSelectedItem(cluster == null ? null : cluster.getInvoiceFrequency());
            enableDatesForInvTypeSelection();
            //fill cutoff or default dates in advance
            setCutOffDate();
        } else if (e.getSource() == cbCustomers) {
            // Ticking customers enables the three residential options and unticking disables them;
            // either way the option resets to all services.
            boolean enab = (e.getStateChange() == ItemEvent.SELECTED);
            btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_OTHERONLY).setEnabled(enab);
            btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_RESONLY).setEnabled(enab);
            btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_ALLSERVICES).setEnabled(enab);
            btnGroupResidentialServices.setSelectedValue(ResidentialSelectionRBBtnGroup.OPTION_ALLSERVICES);
            // Client controls are recomputed from the customer range only when customers are
            // ticked.
            if (enab) {
                updateClientSrf(true);
            }
            selectInvoiceType();
        } else if (e.getSource() == cbClients) {
            // With false, updateClientSrf leaves the clients box and residential options alone and
            // only resyncs all-clients and the client range fields.
            updateClientSrf(false);
            selectInvoiceType();
            // Ticking clients also ticks all clients and unticking clears it; the client range
            // fields start disabled either way.
            if (cbClients.isSelected() && !cbAllClients.isSelected()) {
                cbAllClients.setSelected(true);
            }
            if (!cbClients.isSelected()) {
                cbAllClients.setSelected(false);
            }
            srfFromClient.setEnabled(false);
            srfToClient.setEnabled(false);
            
            // Every date field is cleared so that the mode chosen by selectInvoiceType starts
            // without stale dates.
            dfCutOffDate.setDate(null);
            dfFromDate.setDate(null);
            dfToDate.setDate(null);
            dfFromDateInAdvance.setDate(null);
            dfToDateInAdvance.setDate(null);
            dfCutOffDateForInAdvance.setDate(null);
            dfDownPayments.setDate(null);
            if (cbOnlyGenerateCorectionInv != null)
                cbOnlyGenerateCorectionInv.setEnabled(false);
        } else if (e.getSource() == cbAllCustomers) {
            // All customers clears and disables the customer range and drops its mandatory flag;
            // unticking enables the range and makes it mandatory again.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                //empty fields & set notnull to false
                srfFromCustomer.setEnabled(false); srfFromCustomer.setPersistentObject(null); srfFromCustomer.setNotNull(false);
                srfToCustomer.setEnabled(false); srfToCustomer.setPersistentObject(null); srfToCustomer.setNotNull(false);
            } else {
                //set fields enabled
                srfFromCustomer.setEnabled(true); srfFromCustomer.setNotNull(true);
                srfToCustomer.setEnabled(true); srfToCustomer.setNotNull(true);
            }
            // While all customers is ticked the client range is cleared and disabled, and all
            // clients is locked, ticked if clients are ticked.
            if (cbAllCustomers.isSelected()) {
                if (cbClients.isSelected()) {
                    cbAllClients.setSelected(true);
                }
                cbAllClients.setEnabled(false);
                srfFromClient.setEnabled(false); srfFromClient.setNotNull(!cbAllClients.isSelected());
                srfToClient.setEnabled(false); srfToClient.setNotNull(!cbAllClients.isSelected());
                srfFromClient.setPersistentObject(null); srfToClient.setPersistentObject(null);
            }
        } else if (e.getSource() == cbAllClients) {
            // All clients and the client range exclude each other: ticked clears and disables the
            // range, unticked enables it and makes it mandatory.
            srfFromClient.setEnabled(!cbAllClients.isSelected()); srfFromClient.setNotNull(!cbAllClients.isSelected());
            srfToClient.setEnabled(!cbAllClients.isSelected()); srfToClient.setNotNull(!cbAllClients.isSelected());
            srfFromClient.setPersistentObject(null); srfToClient.setPersistentObject(null);
        } else if (cbOnlyGenerateCorectionInv != null && e.getSource() == cbOnlyGenerateCorectionInv) {
            // Ticking only-correction-invoices enables and ticks credit invoice and clears and
            // disables the in-advance dates; unticking clears credit invoice and refills the
            // in-advance defaults.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                cbGenerateCreditInvoice.setEnabled(true);
                cbGenerateCreditInvoice.setSelected(true);
                // clear and disable the in-advance date fields
                enableDatesInAdvanceSelection(false, true);
            } else {
                cbGenerateCreditInvoice.setEnabled(false);
                cbGenerateCreditInvoice.setSelected(false);
                enableDatesInAdvanceSelection(true, true);
            }
        } else if (e.getSource() == cbExcludeCustInACluster) {
            // refresh the customer search fields based on selected frequency & value of excludecustincluster
            refreshCustomerSearchFields();
        }
    }
    
    /**
     * Restricts both customer search fields to customers of the chosen frequency, on the
     * per-activity frequency column with that module and on the plain frequency column otherwise.
     * With exclude-cluster ticked a further condition on cluster_id with a null value is added.
     * Without a frequency the earlier criteria stay in place.
     */
    protected void refreshCustomerSearchFields() {
        InvoiceFrequency invoiceFrequency = (InvoiceFrequency)cmbFrequency.getSelectedItem();
        if (invoiceFrequency == null) {
            return;
        }
        boolean excludeCustomersInACluster = cbExcludeCustInACluster.isSelected();
        // A new criteria object replaces the previous one on both fields, so unticking
        // exclude-cluster drops that condition.
        SelectionCriteria sc = new SelectionCriteria();
        if (hasInvoicePerActivity) {
            sc.addCondition("INVOICEFREQUENCYPERACTIVITY", 1, Long.valueOf(invoiceFrequency.getID()), 9);
        } else {
            sc.addCondition("invoicefrequency", 1, Long.valueOf(invoiceFrequency.getID()), 9);
        }
        if (excludeCustomersInACluster) {
            sc.addCondition("cluster_id", 13, null, 9);
        }
        srfFromCustomer.setAdditionalSelectionCriteria(sc);
        srfToCustomer.setAdditionalSelectionCriteria(sc);
    }
    
    /**
     * Handles the frequency combo and both customer fields. In cluster mode it returns at once,
     * since the cluster handler drives the frequency there.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (btnGroupSelectCustomersBy.getSelectedValue() == SelectCustomersByRBBtnGroup.OPTION_CLUSTER) return;
        if (e.getSource() == cmbFrequency) {
            enableDatesForInvTypeSelection();
            // An empty frequency clears the customer range, the general cut-off and the in-advance
            // dates; the in-advance cut-off is disabled while start and end keep their enabled
            // state.
            if (cmbFrequency.getSelectedItem() == null) {
                // empty customer search fields and cutoffdate
                srfFromCustomer.setPersistentObject(null);
                srfToCustomer.setPersistentObject(null);
                dfCutOffDate.setDate(null);
                enableDatesInAdvanceSelection(false, false);
            } else {
                // restrict customer search fields to customers with this frequency
                refreshCustomerSearchFields();
                // fill cutoff or default dates in advance
                setCutOffDate();
            }
        }
        // Picking a from customer copies it into the to customer, so one pick gives a
        // single-customer range; client controls are then recomputed.
        if (e.getSource() == srfFromCustomer) {
            // set the to-customer equal to the from-customer
            Customer selCustomer = srfFromCustomer.getSelectedCustomer();
            if (selCustomer != null) {
                srfToCustomer.setPersistentObject(selCustomer);
            }
            updateClientSrf(true);
        }
        if (e.getSource() == srfToCustomer) {
            updateClientSrf(true);
        }
    }
    
    /**
     * Recomputes client controls from the customer range, only when hasPWB is set and both range
     * ends are filled. With updateClientSelection true it also sets the clients box and
     * residential options, which the clients handler itself skips.
     */
    private void updateClientSrf(boolean updateClientSelection) {
        // enable client selection depending on the selected customers
        if (!hasPWB) {
            return;
        }
        Customer fromCustomer = srfFromCustomer.getSelectedCustomer();
        Customer toCustomer = srfToCustomer.getSelectedCustomer();
        if (fromCustomer == null || toCustomer == null) {
            return;
        }
        // A single customer allows client selection only when it has residential settings, and the
        // client fields are then filtered to that customer.
        if (fromCustomer.getID() == toCustomer.getID()) {
            if (fromCustomer.getCustomerResidentialSettings() != null) {
                // refresh enabled for clients
                if (cbClients.isSelected()) {
                    // With clients ticked all clients is enabled and ticked, so the client range
                    // fields start disabled.
                    cbAllClients.setEnabled(true);
                    cbAllClients.setSelected(true);
                } else {
                    cbAllClients.setEnabled(false);
                    cbAllClients.setSelected(false);
                }
                srfFromClient.setCustomerToFilterFor(fromCustomer);
                srfToClient.setCustomerToFilterFor(fromCustomer);
                srfFromClient.setEnabled(cbClients.isSelected() && !cbAllClients.isSelected()); 
                srfToClient.setEnabled(cbClients.isSelected() && !cbAllClients.isSelected());
                if (updateClientSelection) {
                    // enable client and residential selection
                    cbClients.setEnabled(true);
                    btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_OTHERONLY).setEnabled(true);
                    btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_RESONLY).setEnabled(true);
                    btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_ALLSERVICES).setEnabled(true);
                }
            } else {
                // customer has no residential settings: no client selection
                cbAllClients.setEnabled(false);
                cbAllClients.setSelected(false);
                // Without residential settings clients are switched off and unticked, and only the
                // other-services option stays selectable and selected.
                if (updateClientSelection) {
                    cbClients.setEnabled(false);
                    cbClients.setSelected(false);
                    srfFromClient.setEnabled(false); srfToClient.setEnabled(false);
                    btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_OTHERONLY).setEnabled(true);
                    btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_RESONLY).setEnabled(false);
                    btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_ALLSERVICES).setEnabled(false);
                    btnGroupResidentialServices.setSelectedValue(ResidentialSelectionRBBtnGroup.OPTION_OTHERONLY);
                }
            }
        } else {
            // multiple customers selected: no individual client selection
            if (updateClientSelection) {
                // enable client and residential selection
                cbClients.setEnabled(true);
                btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_OTHERONLY).setEnabled(true);
                btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_RESONLY).setEnabled(true);
                btnGroupResidentialServices.getRBButton(ResidentialSelectionRBBtnGroup.OPTION_ALLSERVICES).setEnabled(true);
            }
            // A range of several customers allows clients only as a whole: all clients follows the
            // clients box and the range fields stay disabled.
            cbAllClients.setEnabled(false);
            cbAllClients.setSelected(cbClients.isSelected());
            srfFromClient.setEnabled(false);
            srfToClient.setEnabled(false);
        }
    }
    
    /**
     * Detaches the form from the sources addListeners attaches, except only-correction-invoices;
     * the anonymous date and frequency listeners and the exclude-cluster box stay attached.
     */
    protected void removeListeners() {
        btnGroupSelectCustomersBy.removePropertyChangeListener(this);
        btnGroupDateSelection.removePropertyChangeListener(this);
        btnGroupResidentialServices.removePropertyChangeListener(this);
        cmbCluster.removeItemListener(this);
        cmbFrequency.removeActionListener(this);
        srfFromCustomer.removeActionListener(this);
        srfToCustomer.removeActionListener(this);
        cbAllCustomers.removeItemListener(this);
        cbAllClients.removeItemListener(this);
        cbCustomers.removeItemListener(this);
        cbClients.removeItemListener(this);
    }
    
    /**
     * Pairs with removeListeners; actionOk calls it again after a failure.
     * Only-correction-invoices is attached only with subscriptions because the box is null
     * otherwise.
     */
    protected void addListeners() {
        btnGroupSelectCustomersBy.addPropertyChangeListener(this);
        btnGroupDateSelection.addPropertyChangeListener(this);
        btnGroupResidentialServices.addPropertyChangeListener(this);
        cmbCluster.addItemListener(this);
        cmbFrequency.addActionListener(this);
        srfFromCustomer.addActionListener(this);
        srfToCustomer.addActionListener(this);
        cbAllCustomers.addItemListener(this);
        cbAllClients.addItemListener(this);
        cbCustomers.addItemListener(this);
        cbClients.addItemListener(this);
        if (hasInvoiceSubscriptions) {
            cbOnlyGenerateCorectionInv.addItemListener(this);
        }
    }
    
    /**
     * Chooses parameters like fillDefaultDatesInAdvanceInvoicePerActivity, without the price
     * frequency. Returns null without a frequency or an invoice date; in cluster mode without a
     * cluster the defaults -1, false and 1 are passed.
     */
    private Date getDefaultCutOffDateForInvoicePerActivity(InvoiceFrequency invoiceFrequency) {
        if (invoiceFrequency == null || dfInvoiceDate.getSQLDate() == null) {
            return null;
        }
        
        java.sql.Date invoiceDate = dfInvoiceDate.getSQLDate();
        int invFreqNr = -1;
        boolean clusterFinancial = false;
        int clusterFinancialStartAt = 1;
        switch (btnGroupSelectCustomersBy.getSelectedValue()) {
            case SelectCustomersByRBBtnGroup.OPTION_FREQUENCY:
                invFreqNr = invoiceFrequency.getInvoiceFrequencyNumber();
                clusterFinancial = false;
                clusterFinancialStartAt = 1;
                break;
            case SelectCustomersByRBBtnGroup.OPTION_CLUSTER:
                Cluster c = null;
                if (cmbCluster.getSelectedItem() != null) {
                    c = (Cluster)cmbCluster.getSelectedItem();
                }
                if (c != null) {
                    clusterFinancial = c.isFinancialCluster();
                    clusterFinancialStartAt = c.getFinancialYearStart();
                    invFreqNr = invoiceFrequency.getInvoiceFrequencyNumber();
                }
                break;
            default:
        }
        return InvoiceFrequency.getDefaultCutOffDateForInvoicePerActivity(invoiceDate, invFreqNr, clusterFinancial, clusterFinancialStartAt);
    }
    
    /**
     * Default cut-off: the per-activity rule for allowed frequencies when that module is on,
     * otherwise, counted from today, the day before the current week for IDs below 100 or the day
     * before the current month for other IDs. Null without a frequency.
     */
    private Date getDefaultCutOffDate(InvoiceFrequency invoiceFrequency) {
        if (invoiceFrequency == null) {
            return null;
        }
        
        if (hasInvoicePerActivity && InvoiceFrequency.isInvoiceFrequencyAllowedForInvoicePerActivity(invoiceFrequency.getInvoiceFrequencyNumber())) {
            return getDefaultCutOffDateForInvoicePerActivity(invoiceFrequency);
        }
        
        if (invoiceFrequency.getID() < 100L) {
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Steps back one day at a time to the Calendar's first day of week; with Monday as
            // first day and today a Wednesday it stops on Monday and returns the Sunday before. If
            // today is the first day of the week, the result is yesterday.
            while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
                date = ABSUtil.getDatePlusDays(date, -1);
                cal.setTime(date);
            }
            return ABSUtil.getDatePlusDays(date, -1);
        } else {
            java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The first of the current month minus one day gives the last day of the previous
            // month.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            date = new java.sql.Date(cal.getTime().getTime());
            return ABSUtil.getDatePlusDays(date, -1);
        }
    }
    
    /**
     * Counts all clusters via the customer manager; any failure is logged and counted as 0, which
     * makes the constructor start in frequency mode.
     */
    public static int countAllClusters() {
        try {
            ArrayList clusters = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Cluster.class);
            return (clusters != null ? clusters.size() : 0);            
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            return 0;
        }
    }
    
    //variables
    private ABSResourceBundle res;
    private JLabel lblInvoiceBU;
    private JABSRedisplayField txtInvoiceBU;
    
    // FIRST INPUT GROUP: Customers selection
    private JABSFaddingLabel titleCustomerSelection;
    private JLabel lblSelectCustomersBy;
    /**
     * Customer selection mode; its value decides which of the cluster and frequency combos is
     * mandatory and read.
     */
    private ABSRBBtnGroup btnGroupSelectCustomersBy;
    private JABSCheckBox cbExcludeCustInACluster;
    private JLabel lblCluster;
    private ClusterComboBox cmbCluster;
    /**
     * Null unless MININVOICEAMNTTOBEREACHED is on.
     */
    private JABSCheckBox cbEndOfYearInvoicing;
    private JLabel lblFrequency;
    /**
     * Has two action listeners: this form and the anonymous one added in initializeMainPanel.
     */
    private InvoiceFrequencyComboBox cmbFrequency;
    private JLabel lblFromCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    
    // SECOND INPUT GROUP: Residential selection
    private JABSFaddingLabel titleResidentialSelection;
    private JLabel lblInvoiceFor;
    private JABSCheckBox cbCustomers;
    /**
     * Holds a ResidentialSelectionRBBtnGroup value, sent unchanged to the server.
     */
    private ABSRBBtnGroup btnGroupResidentialServices;
    private JABSCheckBox cbClients;
    private JLabel lblFromClient;
    private JABSClientSearchField srfFromClient;
    private JLabel lblToClient;
    private JABSClientSearchField srfToClient;
    private JABSCheckBox cbAllClients;
    
    // THIRD INPUT GROUP: Date selection
    private JABSFaddingLabel titleDateSelection;
    /**
     * Holds one of the DateSelectionRBBtnGroup values; most enabling and clearing in the form
     * depends on it.
     */
    private ABSRBBtnGroup btnGroupDateSelection;
    private JLabel lblCutOffDate;
    private JABSDateField dfCutOffDate;
    private JABSRedisplayDate txtCutOffDate;
    private JABSCheckBox cbCloseActivities;
    private JLabel lblFromDate;
    private JABSDateField dfFromDate;
    private JABSRedisplayDate txtFromDate;
    private JLabel lblToDate;
    private JABSDateField dfToDate;
    private JABSRedisplayDate txtToDate;
    private JABSCheckBox cbOnlySalesInvoice;
    private JLabel lblFromDateInAdvance;
    private JABSDateField dfFromDateInAdvance;
    private JABSRedisplayDate txtFromDateInAdvance;
    private JLabel lblToDateInAdvance;
    private JABSDateField dfToDateInAdvance;
    private JABSRedisplayDate txtToDateInAdvance;
    private JLabel lblNoOfWeeks;
    private JABSRealRedisplayField txtNoOfWeeks;
    
    // FOURTH INPUT GROUP: Invoice date group
    private JABSFaddingLabel titleMiscSelection;
    private JLabel lblInvoiceDate;
    private JABSDateField dfInvoiceDate;
    private JABSRedisplayDate txtInvoiceDate;
    /**
     * Null without invoice subscriptions, as is the credit invoice box.
     */
    private JABSCheckBox cbOnlyGenerateCorectionInv;
    /**
     * Null without the per-activity module.
     */
    private JABSCheckBox cbCorectionsOnly;
    private JABSCheckBox cbGenerateCreditInvoice;
    
    private JLabel lblCutOffDateForInAdvance;
    private JABSDateField dfCutOffDateForInAdvance;
    /**
     * Set in actionOk to the same component as the in-advance cut-off field; null before that.
     */
    private JABSDateField dfCopyCutOffDateForInAdvance;
    private JABSRedisplayDate txtCutOffDateForInAdvance;
    
    // progress dialog
    private JGenerationProgress progressDlg;
    
    /**
     * Taken at construction; validateSelections compares the cut-off with it.
     */
    private java.sql.Date today;
    /**
     * Module flags, all set in initializeMainPanel and left unchanged for the life of the form.
     */
    private boolean hasPWB;
    private boolean hasInvoiceSubscriptions;
    private boolean hasCorrectionsInvoicesInAdvance;
    private boolean hasInvoicePerActivity;
    private boolean hasMinInvoiceAmntToBeReached;
    /**
     * Default tick for close-activities, true when CLOSEACTIVITIESFORPERIOD equals 1; MyThread
     * keeps its own field of the same name with the value actually sent.
     */
    private boolean closeActivitiesForPeriod;
    private boolean hasBM2Excess;
    private boolean hasDownPayments;
    
    private JABSDateField dfDownPayments;
    private JABSRedisplayDate txtDownPayments;
    
    /**
     * From RESTRICTINVOICEDATE; turns on the month check at the end of validateSelections.
     */
    private boolean isRestrictInvoiceDate;
    
    /**
     * Two options, cluster as 1 and frequency as 2, with texts from the form's resource bundle;
     * being static it needs no form instance.
     */
    public static class SelectCustomersByRBBtnGroup extends ABSRBBtnGroupModel {
        public static final int OPTION_CLUSTER = 1;
        public static final int OPTION_FREQUENCY = 2;
        
        ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateInvoicesForm_Res");
        
        SelectCustomersByRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            
            optionValues[0] = OPTION_CLUSTER;
            optionText[0] = res.getString("Cluster");
            optionValues[1] = OPTION_FREQUENCY;
            optionText[1] = res.getString("Frequency_Customer");
        }
    }
    
    /**
     * Date mode options 1 to 4. Unlike the other two models it is a non-static inner class, so it
     * is created from within a form instance.
     */
    private class DateSelectionRBBtnGroup extends ABSRBBtnGroupModel {
        public static final int OPTION_NOTYETINVOICED = 1;
        public static final int OPTION_ADDITIONALINVOICES = 2;
        public static final int OPTION_PERIODINADVANCE = 3;
        public static final int OPTION_DOWNPAYMENTS = 4;
        ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateInvoicesForm_Res");
        
        DateSelectionRBBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];
            
            optionValues[0] = OPTION_NOTYETINVOICED;
            optionText[0] = res.getString("Not_yet_invoiced");
            optionValues[1] = OPTION_ADDITIONALINVOICES;
            optionText[1] = res.getString("Additional_invoices");
            optionValues[2] = OPTION_PERIODINADVANCE;
            optionText[2] = res.getString("PeriodInAdvance");
            optionValues[3] = OPTION_DOWNPAYMENTS;
            optionText[3] = res.getString("DownPayments");
        }
    }
    
    /**
     * Option values differ from their positions: residential only is 1 at position 0, other only 0
     * at position 1 and all services 2 at position 2. The values, not the positions, reach the
     * server.
     */
    public static class ResidentialSelectionRBBtnGroup extends ABSRBBtnGroupModel {
        public static final int OPTION_RESONLY = 1;
        public static final int OPTION_OTHERONLY = 0;
        public static final int OPTION_ALLSERVICES = 2;
        ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateInvoicesForm_Res");
        
        ResidentialSelectionRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];
            
            optionValues[0] = OPTION_RESONLY;
            optionText[0] = res.getString("Residential_Only");
            optionValues[1] = OPTION_OTHERONLY;
            optionText[1] = res.getString("Other_Only");
            optionValues[2] = OPTION_ALLSERVICES;
            optionText[2] = res.getString("All_Services");
        }
    }
    
    /**
     * Carries the chosen criteria to a background run. Its constructor runs on the caller's thread
     * and opens the progress dialog and a callback thread; run then performs the remote generation
     * call.
     */
    private class MyThread extends Thread implements ABSProcessListener {
        ABSResourceBundle res = ABSResourceBundle.getBundle("GenerateInvoicesForm_Res");
        Cluster cluster;
        InvoiceFrequency frequency;
        long minCustomerNo, maxCustomerNo;
        boolean allCustomers;
        java.sql.Date cutOffDate, fromDate, toDate, invoiceDate;
        boolean excludeCustInACluster;
        java.sql.Date fromDateInAdvance, toDateInAdvance;
        boolean onlySalesInvoice;
        boolean customers;
        boolean clients;
        boolean allClients;
        int residentialServices;
        long minClientNo, maxClientNo;
        boolean onlyGenerateCorectionInv;
        boolean generateCreditInvoice;
        Boolean isEndOfYearInvoicing;
        boolean corectionsOnly;
        boolean closeActivitiesForPeriod;
        java.sql.Date downPaymentsDate;
        
        MyThread(Cluster cluster,
                InvoiceFrequency frequency,
                long minCustomerNo,
                long maxCustomerNo,
                boolean allCustomers,
                java.sql.Date cutOffDate,
                java.sql.Date fromDate,
                java.sql.Date toDate,
                java.sql.Date invoiceDate,
                boolean excludeCustInACluster,
                java.sql.Date fromDateInAdvance,
                java.sql.Date toDateInAdvance,
                boolean onlySalesInvoice,
                boolean customers,
                int residentialServices,
                boolean clients,
                long minClientNo,
                long maxClientNo,
                boolean allClients,
                boolean onlyGenerateCorectionInv,
                boolean generateCreditInvoice,
                Boolean isEndOfYearInvoicing,
                boolean corectionsOnly,
                boolean closeActivitiesForPeriod,
                java.sql.Date downPaymentsDate) throws RemoteException {
            // Every argument is stored as given, so later edits to the form do not alter the run.
            this.cluster = cluster;
            this.frequency = frequency;
            this.minCustomerNo = minCustomerNo;
            this.maxCustomerNo = maxCustomerNo;
            this.allCustomers = allCustomers;
            this.cutOffDate = cutOffDate;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.invoiceDate = invoiceDate;
            this.excludeCustInACluster = excludeCustInACluster;
            this.fromDateInAdvance = fromDateInAdvance;
            this.toDateInAdvance = toDateInAdvance;
            this.onlySalesInvoice = onlySalesInvoice;
            this.customers = customers;
            this.residentialServices = residentialServices;
            this.clients = clients;
            this.minClientNo = minClientNo;
            this.maxClientNo = maxClientNo;
            this.allClients = allClients;
            this.onlyGenerateCorectionInv = onlyGenerateCorectionInv;
            this.generateCreditInvoice = generateCreditInvoice;
            this.isEndOfYearInvoicing = isEndOfYearInvoicing;
            this.corectionsOnly = corectionsOnly;
            this.closeActivitiesForPeriod = closeActivitiesForPeriod;
            this.downPaymentsDate = downPaymentsDate;
            
            // Stored in the outer form's progressDlg field, which run reads for the callback
            // object and disposes on failure.
            progressDlg = new JGenerationProgress(res.getString("Generate_Invoices"), false, true, true, true, true, 1000000L);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            
            // The callback object is named after this thread's hash code and is shared by the
            // progress dialog and the CallbackThread started next.
            CallbackObject callbackObj = new CallbackObject(""+hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        /**
         * Registered on the progress dialog as a process listener; neither callback takes any
         * action.
         */
        @Override
        public void processStarted(){
        }
        
        @Override
        public void processFinished() {
        }
        
        @Override
        public void run() {
            // Dates travel as longs through ABSUtil.fromDateToLong, and the arguments
            // "GenerateInvoices" and false are fixed for this form.
            try {
                ProxyAppServer.getInstance().getBillingMgr().generateInvoices(progressDlg.getCallbackObject(), ABSSettings.getCurrentBusinessUnit(), cluster, frequency,
                        minCustomerNo, maxCustomerNo, allCustomers,
                        ABSUtil.fromDateToLong(cutOffDate), ABSUtil.fromDateToLong(fromDate), ABSUtil.fromDateToLong(toDate), ABSUtil.fromDateToLong(invoiceDate),
                        excludeCustInACluster, ABSUtil.fromDateToLong(fromDateInAdvance), ABSUtil.fromDateToLong(toDateInAdvance),
                        onlySalesInvoice, customers, residentialServices, clients,
                        minClientNo, maxClientNo, allClients, onlyGenerateCorectionInv, generateCreditInvoice, 
                        isEndOfYearInvoicing, corectionsOnly, "GenerateInvoices", false, closeActivitiesForPeriod, ABSUtil.fromDateToLong(downPaymentsDate));
            } catch (ProcessCancelledException ex) {               
            } catch (Exception ex) {
                // A cancellation ends the run with no message and without disposing the dialog
                // here; any other failure closes the progress dialog and reports the error in a
                // dialog.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_Generate"));
            }
        }
    }
}
