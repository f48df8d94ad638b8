/*
 * Builds a dialog where the user picks a delivery date, a range of plant departments and
 * generation options, and then asks a StockCountOrderStatusTable to generate packing notes for
 * them. initializeMainPanel reads plant modules and settings, builds the widgets and lays them
 * out. The constructor then sets the starting date, which defaultDate holds and the Earlier, Later
 * and setDefaultDate actions move. On OK, validateRouteStatusControl may ask whether to go on for
 * routes already in progress, and the answer is stored in generatePackingNotesForRouteInProgress.
 * actionOk then hands every choice to the table in one call and disposes the dialog.
 */
package obvatia.forms.delivery;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.PlantDepartment;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTimeField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog to select the delivery date to generate the packing notes
 */
public class ChooseGenerationDeliveryDateDialog extends ABSSelectionDialog {

    //fields
    JLabel lblDate;
    /**
     * Shows the chosen date; defaultDate, not this field, is what gets validated and passed on.
     */
    JABSRedisplayDate dfDate;
    JLabel lblDay;
    /**
     * Shows the same date as dfDate, built with a different constructor argument.
     */
    JABSRedisplayDate txtDay;
    JButton btnEarlier;
    JButton btnLater;
    JABSCheckBox cbAllDepartments;
    JABSCheckBox cbPrintTransportLabels;
    JABSCheckBox cbGeneratePrePackingNotes;
    ABSResourceBundle res;
    JABSTablePanel tablePanel;
    /**
     * Single source of the chosen date, kept in step with dfDate and txtDay by every method that
     * changes it.
     */
    Date defaultDate = null;
    /**
     * Set from the PRINTTRANSPORTLABELSINADV module; when false, cbPrintTransportLabels is never
     * built and stays null.
     */
    private boolean hasPrintTransportLabelsInAdv;
    private boolean hasLinenSmoothener;

    private boolean hasRelatedLoanBilling;

    /**
     * True only when the LINENSMOOTHENER module is on and RELATEDLOANBILLING is off; guards every
     * use of cbGeneratePrePackingNotes.
     */
    private boolean showCbGeneratePrePackingNotes;

    /**
     * Value of the ROUTESTATUSRESTRICTIONS setting; only 1 turns on the route check in
     * validateRouteStatusControl, and 0 is used when the lookup fails.
     */
    private int routeStatusRestrictionsSetting;
    /**
     * Customer IDs whose routes are checked; filled by the constructor for a distribution point or
     * replaced through setCustomers.
     */
    private ArrayList arCustomers;
    private int generatePackingNotesForRouteInProgress = 0; // 0 = Not selected, 1 = No, 2 = Yes

    private JLabel lblFrom;
    private JLabel lblTo;

    private JLabel lblPackingDep;
    private PlantDepartmentComboBox cmbFromPlantDepartment;
    private PlantDepartmentComboBox cmbToPlantDepartment;

    JABSCheckBox cbSpecificProductionDate;
    JABSCheckBox cbSpecificDeadline;

    JABSDateField dfProductionDate;
    JABSTimeField tfSpecificDeadline;

    /**
     * Set from the PACKINGNOTEBYREFERENCE module; when false, cbSplitByReference is never built.
     */
    private boolean hasPackingNoteByReference;
    private JABSCheckBox cbSplitByReference;


    /**
     * Constructor
     */
    public ChooseGenerationDeliveryDateDialog() {
        // Passes a null table panel, so no next delivery date is looked up and today's date is
        // used.
        this(MainFrame.getInstance(), null, true);
    }

    /**
     * Constructor
     * @param frame
     * @param tablePanel
     * @param showAllDepChecBox
     */
    public ChooseGenerationDeliveryDateDialog(Frame frame, JABSTablePanel tablePanel, boolean showAllDepChecBox) {
        super(frame);
        this.tablePanel = tablePanel;

        // cbAllDepartments and res are used right after super(frame), so they must already be
        // built by the time it returns.
        if (!showAllDepChecBox) cbAllDepartments.setVisible(false);
        setTitle(res.getString("titleChooseDeliveryDate"));

        defaultDate = new Date(System.currentTimeMillis());

        // If called from a Child Table, get the next DeliveryDate based on the DistributionPoint
        if (tablePanel != null && tablePanel.getClass() == DeliveryVariationsChildTable.class) {
            DistributionPoint dp = (DistributionPoint) tablePanel.getParentObject();

            try {
                // Asks the contract manager for the next delivery date from today for this
                // customer department; if the call fails, the error is handled and today's date
                // stays the default.
                defaultDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDate(
                    ABSUtil.fromDateToLong(defaultDate), dp.getDepartment().getCustomer().getID(), dp.getDepartment().getID(),
                    1, true, false, 0, -2));
            }
            catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            long customerID = dp.getDepartment().getCustomer().getID();

            if (arCustomers == null) arCustomers = new ArrayList();
            // Stores the customer ID boxed as a Long, so validateRouteStatusControl checks this
            // customer's routes.
            arCustomers.add(customerID);
        }

        dfDate.setDate(defaultDate);
        txtDay.setDate(defaultDate);
        btnOk.requestFocus();
    }

    /**
     * Initialize the form
     */
    public void initializeMainPanel() {
        // Each module flag starts false and stays false if its lookup throws, so a failed lookup
        // hides the matching option.
        hasPrintTransportLabelsInAdv = false;
        try {
            hasPrintTransportLabelsInAdv = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTTRANSPORTLABELSINADV");
        }
        catch (Exception e) {
            ExceptionHandler.handle(e, "");
        }

        routeStatusRestrictionsSetting = 0;
        try {
            routeStatusRestrictionsSetting = ProxyAppServer.getInstance().getIntegerSettingValue("ROUTESTATUSRESTRICTIONS");
        }
        catch (Exception e) {
            // A failed setting lookup is only logged, and 0 leaves the route check off.
            routeStatusRestrictionsSetting = 0;
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }

        hasLinenSmoothener = false;
        try {
            hasLinenSmoothener = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "LINENSMOOTHENER");
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        hasRelatedLoanBilling = false;
        try {
            hasRelatedLoanBilling = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "RELATEDLOANBILLING");
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        // Unlike the other flags, this one is not reset first, so it keeps its previous value if
        // the lookup throws.
        try {
            hasPackingNoteByReference = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),  "PACKINGNOTEBYREFERENCE");
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        showCbGeneratePrePackingNotes = hasLinenSmoothener && !hasRelatedLoanBilling;

        res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");

        lblDate = new JLabel();
        lblDate.setText(res.getString("lblDate_Text"));
        dfDate = new JABSRedisplayDate(4);

        lblDay = new JLabel();
        lblDay.setText(res.getString("lblDay_Text"));
        txtDay = new JABSRedisplayDate(0);

        lblPackingDep = new JLabel();
        lblPackingDep.setText(res.getString("lblPackingDep_Text"));

        lblFrom = new JLabel();
        lblFrom.setText(res.getString("lblFrom_Text"));

        cmbFromPlantDepartment = PlantDepartmentComboBox.createComboBox();
        cmbFromPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblTo = new JLabel();
        lblTo.setText(res.getString("lblTo_Text"));

        cmbToPlantDepartment = PlantDepartmentComboBox.createComboBox();
        cmbToPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cmbFromPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cmbToPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

        // With SETDFWSPLANTDEPALLDIALOGS at 1, both combos are preset to the workstation's
        // department; for example, workstation department X gives the range X to X.
        int setDFWSPlant = ProxyAppServer.getInstance().getIntegerSettingValue("SETDFWSPLANTDEPALLDIALOGS");
        // When the setting is not used as its default it counts as fixed, and both combos are
        // locked to the preset department.
        boolean fixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("SETDFWSPLANTDEPALLDIALOGS");

        // Selecting the minimum and maximum first makes the default range cover every department,
        // and the workstation preset below only narrows it.
        cmbFromPlantDepartment.setMinValueSelected();
        cmbToPlantDepartment.setMaxValueSelected();
        if (setDFWSPlant == 1) {
            if (ABSSettings.getWorkstationSettings() != null && ABSSettings.getWorkstationSettings().getPlantDepartment() != null) {
                cmbFromPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
                cmbToPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
            }
            if (fixed) {
                cmbFromPlantDepartment.setEnabled(false);
                cmbToPlantDepartment.setEnabled(false);
            }
        }

        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("cbGenerateALLDep"));

        if (hasPrintTransportLabelsInAdv) {
            cbPrintTransportLabels = new JABSCheckBox();
            cbPrintTransportLabels.setText(res.getString("cbPrintTransportLabels"));
            cbPrintTransportLabels.setSelected(true);
        }

        if (showCbGeneratePrePackingNotes) {
            cbGeneratePrePackingNotes = new JABSCheckBox();
            cbGeneratePrePackingNotes.setText(res.getString("cbGeneratePrePackingNotes_Text"));
            // Choosing pre-packing notes clears transport label printing and disables it; clearing
            // the box enables it again but leaves it unchecked.
            cbGeneratePrePackingNotes.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Guarded because cbPrintTransportLabels exists only when the module is on.
                    if (hasPrintTransportLabelsInAdv) {
                        cbPrintTransportLabels.setSelected(false);
                        cbPrintTransportLabels.setEnabled(!cbGeneratePrePackingNotes.isSelected());
                    }
                }
            });
        }

        btnEarlier = new JButton();
        btnEarlier.setFont(lblDate.getFont());
        btnEarlier.setText(res.getString("btnEarlier_Text"));
        btnEarlier.setPreferredSize(new Dimension(100, 65));
        btnEarlier.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { actionEarlier(); }
        });
        btnEarlier.setFocusPainted(false);
        btnEarlier.setRequestFocusEnabled(false);

        btnLater = new JButton();
        btnLater.setFont(lblDate.getFont());
        btnLater.setText(res.getString("btnLater_Text"));
        btnLater.setPreferredSize(new Dimension(100, 65));
        btnLater.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { actionLater(); }
        });
        btnLater.setFocusPainted(false);
        btnLater.setRequestFocusEnabled(false);

        // Captured once when the panel is built, so the lower bound for the production date is the
        // date the dialog was opened.
        final Date currentDate = new Date(System.currentTimeMillis());
        dfProductionDate = new JABSDateField();
        dfProductionDate.setEnabled(false);
        dfProductionDate.addDateChangeListener(new DateChangeListener() {
            public void dateChanged(DateChangeEvent e) {
                // When compareSQLDates returns 1 for today against the chosen production date, an
                // error is shown and the field is set back to today.
                if (ABSUtil.compareSQLDates(currentDate, dfProductionDate.getDate()) == 1) {
                    JOptionPane.showMessageDialog(null, res.getString("msgInvalidDate"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    dfProductionDate.setDate(currentDate);
                }
            }
        });

        tfSpecificDeadline = new JABSTimeField();
        tfSpecificDeadline.setEnabled(false);

        cbSpecificProductionDate = new JABSCheckBox();
        cbSpecificProductionDate.setText(res.getString("cbSpecificProductionDate_Text"));
        cbSpecificProductionDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dfProductionDate.setEnabled(cbSpecificProductionDate.isSelected());
            }
        });

        cbSpecificDeadline = new JABSCheckBox();
        cbSpecificDeadline.setText(res.getString("cbSpecificDeadline_Text"));
        cbSpecificDeadline.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tfSpecificDeadline.setEnabled(cbSpecificDeadline.isSelected());
            }
        });

        // PNSPLITBYDVREFERENCE decides the starting state of the split option; when the setting is
        // not used as its default, the box is disabled and keeps the configured value.
        if (hasPackingNoteByReference) {
            int ssSplitByReference = ProxyAppServer.getInstance().getIntegerSettingValue("PNSPLITBYDVREFERENCE");
            final boolean isSsSplitByReferenceDefault = ProxyAppServer.getInstance().isSettingUsedAsDefault("PNSPLITBYDVREFERENCE");

            cbSplitByReference = new JABSCheckBox(res.getString("cbSplitByReference"));
            cbSplitByReference.setVisible(true);
            if (!isSsSplitByReferenceDefault) cbSplitByReference.setEnabled(false);
            if (ssSplitByReference == 1) cbSplitByReference.setSelected(true);
        }

        mainPanel = new ABSGridBagPanel();

        // line is increased only on the component that ends a row, so components added with the
        // same value share a row; optional checkboxes take a row only when they exist, and the
        // rows below move up.
        int line = 1;
        mainPanel.addComponent(btnEarlier, line, 1, 1, 2);
        mainPanel.addComponent(lblDate, line, 2, 1, 1);
        mainPanel.addComponent(dfDate, line, 3, 1, 1);
        mainPanel.addComponent(btnLater, line++, 4, 1, 2);

        mainPanel.addComponent(lblDay, line, 2, 1, 1);
        mainPanel.addComponent(txtDay, line++, 3, 1, 1);
        mainPanel.addComponent(lblPackingDep, line++, 2, 2, 1);
        mainPanel.addComponent(lblFrom, line, 2, 1, 1);
        mainPanel.addComponent(cmbFromPlantDepartment, line++, 3, 1, 1);
        mainPanel.addComponent(lblTo, line, 2, 1, 1);
        mainPanel.addComponent(cmbToPlantDepartment, line++, 3, 1, 1);
        mainPanel.addComponent(cbAllDepartments, line++, 2, 2, 1);

        if (hasPrintTransportLabelsInAdv) {
            mainPanel.addComponent(cbPrintTransportLabels, line++, 2, 1, 1);
        }

        if (showCbGeneratePrePackingNotes) {
            mainPanel.addComponent(cbGeneratePrePackingNotes, line++, 2, 1, 1);
        }

        mainPanel.addComponent(cbSpecificProductionDate, line, 2, 1, 1);
        mainPanel.addComponent(dfProductionDate, line++, 3, 1, 1);

        mainPanel.addComponent(cbSpecificDeadline, line, 2, 1, 1);
        mainPanel.addComponent(tfSpecificDeadline, line++, 3, 1, 1);

        if (hasPackingNoteByReference) {
            mainPanel.addComponent(cbSplitByReference, line++, 2, 1, 1);
        }
    }

    /**
     * Moves the selected date one day earlier
     */
    private void actionEarlier() {
        // Changes defaultDate first and then copies it to both display fields, so the date shown
        // and the date used stay equal.
        defaultDate = ABSUtil.getDatePlusDays(defaultDate, -1);
        dfDate.setDate(defaultDate);
        txtDay.setDate(defaultDate);
    }

    /**
     * Moves the selected date one day later
     */
    private void actionLater() {
        defaultDate = ABSUtil.getDatePlusDays(defaultDate, 1);
        dfDate.setDate(defaultDate);
        txtDay.setDate(defaultDate);
    }

    /**
     * Invoked when the ok button is pushed
     */
    public boolean actionOk() {
        // The route check can only record the user's answer in
        // generatePackingNotesForRouteInProgress before generation runs.
        if (!validateRouteStatusControl()) return false;

        try {
            // The ternary and the guards below avoid reading checkboxes that were never built
            // because their module is off.
            boolean generatePrePackingNotes = showCbGeneratePrePackingNotes ? cbGeneratePrePackingNotes.isSelected() : false;
            boolean isSplitByReference = false;
            if (hasPackingNoteByReference)
                isSplitByReference = cbSplitByReference.isSelected();

             ((StockCountOrderStatusTable)tablePanel).generatePackingNotes(defaultDate,
                    cbAllDepartments.isSelected(),
                    hasPrintTransportLabelsInAdv && cbPrintTransportLabels.isSelected(),
                    generatePackingNotesForRouteInProgress,
                    ((PlantDepartment)cmbFromPlantDepartment.getSelectedItem()).getCode(),
                    ((PlantDepartment)cmbToPlantDepartment.getSelectedItem()).getCode(),
                    generatePrePackingNotes,
                    cbSpecificProductionDate.isSelected(),
                    dfProductionDate.getSQLDate(),
                    cbSpecificDeadline.isSelected(),
                    tfSpecificDeadline.getTime(),
                    isSplitByReference);
            // Drops the table reference once generation has been started and before the dialog is
            // disposed.
            tablePanel = null;

            dispose();

            return true;
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Sets the default date
     *
     * @param date
     */
    public void setDefaultDate(Date date) {
        // Replaces the date chosen in the constructor, so it also overrides a next delivery date
        // that was looked up there.
        defaultDate = date;
        dfDate.setDate(defaultDate);
        txtDay.setDate(defaultDate);
    }

    /**
     * Setting the Customers list
     * @param customers
     */
    public void setCustomers (ArrayList customers) {
        // Replaces the whole list, including the customer the constructor may have added.
        this.arCustomers = customers;
    }

    /**
     * Check PocketPC status of routes Customer belongs to
     */
    public boolean validateRouteStatusControl () {
        // With the setting off, or with no customers, no route is queried and
        // generatePackingNotesForRouteInProgress stays 0.
        if (routeStatusRestrictionsSetting == 1) {
            ArrayList routeControls = null;

            if (arCustomers != null && arCustomers.size() > 0) {
                try {
                    // Queries route controls for the chosen date and the listed customers; on
                    // failure the list is set to null, which skips the prompt.
                    routeControls = ProxyAppServer.getInstance().getDeliveryMgr().getRouteControlForSelectedDeliveryDate(
                        ABSUtil.fromDateToLong(defaultDate), arCustomers);
                }
                catch (Exception e) {
                    ExceptionHandler.handle(e);
                    routeControls = null;
                }
            }

            if (routeControls != null && routeControls.size() > 0) {
                for (Iterator itRouteControls = routeControls.iterator(); itRouteControls.hasNext();) {
                    RouteControl rc = (RouteControl)itRouteControls.next();
                    // A route counts as in progress when its PocketPC status is 1 or 3, its
                    // packing status is not 1, or its soil count status is 2.
                    if (rc != null &&
                            (rc.getPocketPCStatus() == 1 || rc.getPocketPCStatus() == 3 || rc.getPackingstatus() != 1 || rc.getSoilcountstatus() == 2)) {

                        int option = JOptionPane.showConfirmDialog(this, res.getString("msg_Route") + " " + res.getString("msg_Route_already_in_progress"),
                                res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                        // The first Yes or No answer stores 2 or 1 and ends the scan, so at most
                        // one answer is recorded; closing the prompt instead moves on to the next
                        // flagged route.
                        if (option == JOptionPane.YES_OPTION) {
                            this.generatePackingNotesForRouteInProgress = 2;
                            return true;
                        }
                        if (option == JOptionPane.NO_OPTION) {
                            this.generatePackingNotesForRouteInProgress = 1;
                            return true;
                        }
                    }
                }

                return true;
            }
        }
        
        // Every path returns true, so the prompt's outcome reaches generation only through
        // generatePackingNotesForRouteInProgress.
        return true;
    }
}
