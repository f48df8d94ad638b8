/*
 * Builds the selection dialog for the adjustment verification reports and, once confirmed,
 * previews the chosen reports on a background thread. initializeMainPanel creates the business
 * unit, date, district, route manager and route controls, wires their listeners and lays them out.
 * Most filter listeners lead into adjustRouteFilters. That method either locks the route range to
 * all routes, or enables it and reloads both route lists when the day, district range, route
 * manager range or plant differs from the cached prev values. actionPerformed keeps OK enabled
 * only while the inputs are complete, and actionOk validates the ranges and hands a snapshot of
 * the selection to MyThread, which previews each selected report in a fixed order.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Language;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.DistrictComboBox;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.JABSEmployeeSearchField;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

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

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Listens to its own to-route combo and report type checkboxes through actionPerformed, and to
 * property changes through propertyChange; both paths only recompute whether OK may be pressed.
 */
public class AdjustmentVerificationReportForm extends ABSReportFormSelectionDialog implements ActionListener,
        PropertyChangeListener {

    /**
     * Supplies every label, checkbox caption and error dialog text, including the messages shown
     * by fail.
     */
    ABSResourceBundle res;
    JLabel lblBusinessUnit;
    BusinessUnitComboBox cmbBusinessUnit;
    JLabel lblFromDate;
    JLabel lblToDate;
    JABSDateField txtFromDate;
    JABSDateField txtToDate;
    JLabel lblFromRoute;
    JLabel lblToRoute;
    RouteComboBox cmbFromRoute;
    RouteComboBox cmbToRoute;
    JABSCheckBox cbAll;
    JLabel lblReportType;
    JABSCheckBox cbDetail;
    JABSCheckBox cbSummaryRoute;
    JABSCheckBox cbSummaryDay;
    JABSCheckBox cbSummaryRouteOverTime;
    JABSCheckBox cbSummaryRouteOverTimePerCu;
    JABSCheckBox cbShowSelections;
    JABSCheckBox cbSummaryPerRoute;

    private JLabel lblFromDistrict;
    private DistrictComboBox cmbFromDistrict;
    private JLabel lblToDistrict;
    private DistrictComboBox cmbToDistrict;
    private JABSCheckBox cbAllDistricts;

    private JLabel lblFromRouteManager;
    private JABSEmployeeSearchField srfFromRouteManager;
    private JLabel lblToRouteManager;
    private JABSEmployeeSearchField srfToRouteManager;
    private JABSCheckBox cbAllRouteManagers;

    /**
     * Cache of the filters used for the last route list reload, compared in adjustRouteFilters.
     * The day starts at -2 so it differs from -1, the value for a range longer than one day.
     * Because these fields have initializers, Java assigns them after super(parent) returns,
     * overwriting anything stored in them by code that ran during the super constructor.
     */
    private long prevDaynr = -2;
    private long prevMinEmployee = -1;
    private long prevMaxEmployee = -1;
    private long prevPlantId = -1;
    private String prevMinDistrict = "";
    private String prevMaxDistrict = "";

    public AdjustmentVerificationReportForm(Frame parent) {
        super(parent);
        // The title text comes from res, which only initializeMainPanel assigns, so that method
        // must already have run when super(parent) returns.
        setTitle(res.getString("titleAdjustment"));
    }

    /**
     * Creates all controls before laying any of them out. Nearly every listener added here calls
     * adjustRouteFilters with a null event; only cbAll passes its real event, so
     * adjustRouteFilters can tell that the user just toggled All routes.
     */
    public void initializeMainPanel()

    {

        res = ABSResourceBundle.getBundle("AdjustmentVerificationReport_Res");

        //labels
        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));

        //selection controls
        cmbBusinessUnit = new BusinessUnitComboBox();
        cmbBusinessUnit.setNotNull(true);
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbBusinessUnit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The district lists, the manager filters and the route reloads all key on the id
                // of the plant behind the selected business unit.
                Plant plant = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getPlant();

                // refresh districts
                if (!cbAllDistricts.isSelected()) {
                    cmbFromDistrict.refresh(plant.getID());
                    cmbToDistrict.refresh(plant.getID());
                }
                //refresh route managers
                srfFromRouteManager.setFilterForActivePlantAndDialogSpecificPlant(plant.getID());
                srfFromRouteManager.setCurrentPlant(plant);
                srfToRouteManager.setFilterForActivePlantAndDialogSpecificPlant(plant.getID());
                srfToRouteManager.setCurrentPlant(plant);

                // The new plantId differs from prevPlantId, so if a filter applies and All routes
                // is cleared, both route lists reload for the new plant.
                adjustRouteFilters(null);
            }
        });
        lblBusinessUnit.setLabelFor(cmbBusinessUnit);

        // FromDate
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));

        txtFromDate = new JABSDateField();
        txtFromDate.setNotNull(true);
        //date listeners for day filtering
        txtFromDate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adjustRouteFilters(null);
            }
            ;
        });

        txtFromDate.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                adjustRouteFilters(null);
            }
        });

        // toDate
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblToDate_Text"));

        txtToDate = new JABSDateField();
        txtToDate.setNotNull(true);
        //date listeners for day filtering
        txtToDate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adjustRouteFilters(null);
            }
            ;
        });

        txtToDate.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                adjustRouteFilters(null);
            }
        });

        // FromRoute
        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));

        cmbFromRoute = RouteComboBox.createComboBox();
        cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromRoute.setEnabled(true);
        // From-route starts on the first entry and to-route on the last, so the default range
        // covers the whole list.
        cmbFromRoute.setSelectedIndex(0);

        // ToRoute
        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblToDate_Text"));

        cmbToRoute = RouteComboBox.createComboBox();
        cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The to-route combo reports to actionPerformed, so OK is re-evaluated whenever the end of
        // the route range changes.
        cmbToRoute.addActionListener(this);
        cmbToRoute.setEnabled(true);
        cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);

        // registrate from and to fields for range selection
        linkFromToField(cmbFromRoute, cmbToRoute);

        // All
        cbAll = new JABSCheckBox();
        cbAll.setText(res.getString("cbAll_Text"));
        cbAll.setSelected(false);
        cbAll.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Clearing All routes enables the route combos. Passing the real event makes
                // adjustRouteFilters respect that choice even when no day, district or manager
                // filter applies, instead of checking All again.
                setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAll.isSelected());
                adjustRouteFilters(e);
            }
        });

        lblReportType = new JLabel();
        lblReportType.setText(res.getString("lblReportType_Text"));

        // Detail
        cbDetail = new JABSCheckBox();
        cbDetail.setText(res.getString("cbDetail_Text"));
        // Every report type checkbox re-evaluates OK, because at least one report type has to be
        // checked.
        cbDetail.addActionListener(this);

        // Summary by range of routes
        cbSummaryRoute = new JABSCheckBox();
        cbSummaryRoute.setText(res.getString("cbSummaryRoute_Text"));
        cbSummaryRoute.addActionListener(this);

        // Summary by service day
        cbSummaryDay = new JABSCheckBox();
        cbSummaryDay.setText(res.getString("cbSummaryDay_Text"));
        cbSummaryDay.addActionListener(this);

        // Summary by range of routes and overtime
        cbSummaryRouteOverTime = new JABSCheckBox();
        cbSummaryRouteOverTime.setText(res.getString("cbSummaryRouteOverTime_Text"));
        cbSummaryRouteOverTime.addActionListener(this);

        // Summary by range of routes and overtime per cu
        cbSummaryRouteOverTimePerCu = new JABSCheckBox();
        cbSummaryRouteOverTimePerCu.setText(res.getString("cbSummaryRouteOverTimePerCu_Text"));
        cbSummaryRouteOverTimePerCu.addActionListener(this);

        // showSelection flag
        cbShowSelections = new JABSCheckBox();
        cbShowSelections.setText(res.getString("cbShowSelections_Text"));
        cbShowSelections.setSelected(true);

        // Summary per route
        cbSummaryPerRoute = new JABSCheckBox();
        cbSummaryPerRoute.setText(res.getString("cbSummaryPerRoute_Text"));
        cbSummaryPerRoute.setSelected(false);
        // Along with its siblings, this checkbox also sets the report type number that MyThread
        // sends with the summary layout.
        cbSummaryPerRoute.addActionListener(this);

        //create controls for from and to District
        lblFromDistrict = new JLabel();
        lblFromDistrict.setText(res.getString("cmbFromDistrict"));

        cmbFromDistrict = DistrictComboBox.createComboBox();

        // District pickers start disabled because cbAllDistricts starts checked; they are only
        // filled through refresh once a plant id is known.
        cmbFromDistrict.setEnabled(false);
        cmbFromDistrict.setNotNull(true);
        cmbFromDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToDistrict = new JLabel();
        lblToDistrict.setText(res.getString("lblToDate_Text"));

        cmbToDistrict = DistrictComboBox.createComboBox();

        cmbToDistrict.setEnabled(false);
        cmbToDistrict.setNotNull(true);
        cmbToDistrict.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // registrate from and to fields for range selection
        linkFromToField(cmbFromDistrict, cmbToDistrict);
        // Changing either district bound narrows the route lists through adjustRouteFilters and
        // its cache.
        cmbFromDistrict.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adjustRouteFilters(null);
            }
            ;
        });
        cmbToDistrict.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adjustRouteFilters(null);
            }
            ;
        });

        //all
        cbAllDistricts = new JABSCheckBox();
        cbAllDistricts.setText(res.getString("cbAll_Text"));
        cbAllDistricts.setEnabled(true);
        cbAllDistricts.setSelected(true);

        // listner
        cbAllDistricts.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // onSelection of the checkbox
                if (!cbAllDistricts.isSelected()) {
                    // Reloads the lists for the current plant before enabling them, because the
                    // business unit listener skips the district refresh while All is checked.
                    cmbFromDistrict.refresh(((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getPlant().getID());
                    cmbToDistrict.refresh(((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getPlant().getID());
                }
                setControlsSelectionEnabled(cmbFromDistrict, cmbToDistrict, !cbAllDistricts.isSelected());
                adjustRouteFilters(null);
            }
        });

        //=================================================
        //create controls for from and to route manager
        lblFromRouteManager = new JLabel();
        lblFromRouteManager.setText(res.getString("cmbFromRouteManager"));

        srfFromRouteManager = new JABSEmployeeSearchField("Route");
        // Manager fields start disabled and not required, because cbAllRouteManagers starts
        // checked; actionOk checks for a selection itself once All is cleared.
        srfFromRouteManager.setEnabled(false);
        srfFromRouteManager.setNotNull(false);
        srfFromRouteManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromRouteManager.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adjustRouteFilters(null);
            }
            ;
        });

        lblToRouteManager = new JLabel();
        lblToRouteManager.setText(res.getString("lblToDate_Text"));

        srfToRouteManager = new JABSEmployeeSearchField("Route");
        srfToRouteManager.setEnabled(false);
        srfToRouteManager.setNotNull(false);
        srfToRouteManager.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // registrate from and to fields for range selection
        linkFromToField(srfFromRouteManager, srfToRouteManager);
        srfToRouteManager.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                adjustRouteFilters(null);
            }
            ;
        });

        //all
        cbAllRouteManagers = new JABSCheckBox();
        cbAllRouteManagers.setText(res.getString("cbAll_Text"));
        cbAllRouteManagers.setEnabled(true);
        cbAllRouteManagers.setSelected(true);

        // listner
        cbAllRouteManagers.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // onSelection of the checkbox
                setControlsSelectionEnabled(srfFromRouteManager, srfToRouteManager, !cbAllRouteManagers.isSelected());
                adjustRouteFilters(null);
            }
        });

        mainPanel = new ABSGridBagPanel();
        // BusinessUnit
        mainPanel.addComponent(lblBusinessUnit, 1, 1);
        mainPanel.addComponent(cmbBusinessUnit, 1, 2, 1, 1);
        // FromDate
        mainPanel.addComponent(lblFromDate, 2, 1);
        mainPanel.addFilledComponent(txtFromDate, 2, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        // ToDate
        mainPanel.addComponent(lblToDate, 2, 3, 1, 1);
        mainPanel.addFilledComponent(txtToDate, 2, 4, 1, 1, GridBagConstraints.HORIZONTAL);
        // Rows 1 and 2 hold the business unit and the dates, and the filter groups start at row 4.
        // Each line++ places a component on the current row before moving down, so districts go on
        // row 4, managers on 5, routes on 6, report types on 7 to 12 and show selections on 13.
        int line = 4;
        // FromDistrict
        mainPanel.addComponent(lblFromDistrict, line, 1);
        mainPanel.addComponent(cmbFromDistrict, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        // ToDistrict
        mainPanel.addComponent(lblToDistrict, line, 3, 1, 1);
        mainPanel.addComponent(cmbToDistrict, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        // All
        mainPanel.addComponent(cbAllDistricts, line++, 5, 1, 1);
        //FromRouteManager
        mainPanel.addComponent(lblFromRouteManager, line, 1);
        mainPanel.addComponent(srfFromRouteManager, line, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        // ToRouteManager
        mainPanel.addComponent(lblToRouteManager, line, 3, 1, 1);
        mainPanel.addComponent(srfToRouteManager, line, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        // All
        mainPanel.addComponent(cbAllRouteManagers, line++, 5, 1, 1);
        // FromRoute
        mainPanel.addComponent(lblFromRoute, line, 1);
        mainPanel.addComponent(cmbFromRoute, line, 2, 1, 1);
        // ToRoute
        mainPanel.addComponent(lblToRoute, line, 3, 1, 1);
        mainPanel.addComponent(cmbToRoute, line, 4, 1, 1);
        // All
        mainPanel.addComponent(cbAll, line++, 5, 1, 1);
        // lblReportType
        mainPanel.addComponent(lblReportType, line, 1);
        // Detail
        mainPanel.addComponent(cbDetail, line++, 2, 1, 1);
        // SummaryRoute
        mainPanel.addComponent(cbSummaryRoute, line++, 2, 1, 1);
        // SummaryDay
        mainPanel.addComponent(cbSummaryDay, line++, 2, 1, 1);
        // Summary Route Overtime
        mainPanel.addComponent(cbSummaryRouteOverTime, line++, 2, 1, 1);
        // Summary Route Overtime per cu
        mainPanel.addComponent(cbSummaryRouteOverTimePerCu, line++, 2, 1, 1);
        // cbSummaryPerRoute
        mainPanel.addComponent(cbSummaryPerRoute, line++, 2, 1, 1);
        // Show selection
        mainPanel.addComponent(cbShowSelections, line++, 1);
        // The business units are loaded once the controls that their listener sets exist.
        cmbBusinessUnit.refresh(null);
        // Selecting the session's business unit can fire the listener above. The explicit call
        // that follows also covers the case where the selection does not change and so raises no
        // event.
        cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
        adjustRouteFilters(null);
    }

    /**
     * Switches both route combos together, using the from combo's state to decide. Disabling also
     * clears both selections, which actionOk turns into the full range 0 to 999999, and which
     * actionPerformed accepts because it only checks selections on enabled combos.
     */
    private void routeEnableSelection(boolean enable) {
        if (enable != cmbFromRoute.isEnabled()) {
            cmbFromRoute.setEnabled(enable);
            cmbToRoute.setEnabled(enable);
        }
        if (enable == false) {
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);
        }
    }

    /**
     * Derives the current day, district and route manager filters, then either locks the route
     * range to all routes or enables the range and reloads both lists. The event is non-null only
     * when cbAll triggered the call. Returns at once without a business unit, because every reload
     * needs the plant id.
     */
    private void adjustRouteFilters(ActionEvent e) {

        String minDistrict = null;
        String maxDistrict = null;
        long minEmployee = -1;
        long maxEmployee = -1;

        if (cmbBusinessUnit.getSelectedItem() == null) {
            return;
        }
        long plantId = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getPlant().getID();

        // With All districts checked, both codes stay null, which means no district filter.
        if (!cbAllDistricts.isSelected()) {
            //get districts codes;
            minDistrict = (cmbFromDistrict.getSelectedItem() != null) ? ((District) cmbFromDistrict.getSelectedItem()).getCode() : null;
            maxDistrict = (cmbToDistrict.getSelectedItem() != null) ? ((District) cmbToDistrict.getSelectedItem()).getCode() : null;
        }

        // -1 means no manager filter; it is also used when a field has no employee selected.
        if (!cbAllRouteManagers.isSelected()) {
            //get route manager numbers;
            minEmployee = (srfFromRouteManager.getSelectedEmployee() != null) ? srfFromRouteManager.getSelectedEmployee().getEmployeeNumber() : -1;
            maxEmployee = (srfToRouteManager.getSelectedEmployee() != null) ? srfToRouteManager.getSelectedEmployee().getEmployeeNumber() : -1;
        }

        long daynr = -1L;
        // A day filter applies only when the from and to dates are the same date; daynr is then
        // that date's day of the week as ABSUtil numbers it, otherwise it stays -1 for any day.
        if (ABSUtil.compareSQLDates(txtFromDate.getSQLDate(), txtToDate.getSQLDate()) == 0) {
            daynr = ABSUtil.getABSDayOfWeek(txtFromDate.getSQLDate());
        }

        // if 1 day -> everything from this day
        // if more -> everything
        if (daynr == -1 && minEmployee == -1 && minDistrict == null) {
            // unknown date range or lazy -> all routes
            if (e == null) {
                // not triggered by the all-routes checkbox
                routeEnableSelection(false);
                // select all routes and disable the route selection
                cbAll.setEnabled(true);
                // Reached when there is no single day, no lower district bound, no lower manager
                // bound, and the call did not come from cbAll. The range was just cleared and
                // disabled, and checking All shows that every route is included. Only the lower
                // bounds are tested for this case.
                cbAll.setSelected(true);
            }
        } else {

            // When any filter is active and All routes is cleared, the range is enabled but
            // reloaded only if a filter changed. Repeated focus-loss events therefore do not reset
            // the routes the user picked.
            if (!cbAll.isSelected()) {
                routeEnableSelection(true);

                // A null cached district is turned into "" so the equals calls below cannot throw.
                // A null current district is compared as "" as well, so it matches such a cache.
                if (prevMinDistrict == null) {
                    prevMinDistrict = "";
                }
                if (prevMaxDistrict == null) {
                    prevMaxDistrict = "";
                }

                // Example: the same from and to date with no district or manager filter gives a
                // day number, districts compared as "" and employees -1. If the last reload cached
                // these same values for the same plant, nothing reloads and the current route
                // choice stays.
                if (daynr != prevDaynr
                        || (prevMinDistrict != null && !prevMinDistrict.equals(minDistrict == null ? "" : minDistrict))
                        || (prevMaxDistrict != null && !prevMaxDistrict.equals(maxDistrict == null ? "" : maxDistrict))
                        || minEmployee != prevMinEmployee
                        || maxEmployee != prevMaxEmployee
                        || prevPlantId != plantId) {
                    prevDaynr = daynr;
                    prevMinDistrict = minDistrict;
                    prevMaxDistrict = maxDistrict;
                    prevMinEmployee = minEmployee;
                    prevMaxEmployee = maxEmployee;
                    prevPlantId = plantId;

                    // Both lists get the same filter. Selecting the first and last entries
                    // afterwards restores a full-range default after each reload.
                    cmbFromRoute.refreshForDayDistrictRouteManager(daynr, minDistrict, maxDistrict, minEmployee, maxEmployee, plantId);

                    cmbToRoute.refreshForDayDistrictRouteManager(daynr, minDistrict, maxDistrict, minEmployee, maxEmployee, plantId);
                    cmbFromRoute.setSelectedIndex(0);
                    cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
                }
            } else {
                // While All is checked, the day cache becomes -1. A later call with a single-day
                // filter then differs from it and reloads the lists once All is cleared.
                prevDaynr = -1L;
                routeEnableSelection(false);
            }
            // enable all route choices
            cbAll.setEnabled(true);
        }
    }

    /**
     * Disables OK first and re-enables it only after every check passes, so any early return
     * leaves it disabled. This can run while initializeMainPanel is still building controls, which
     * is why btnOk and the report checkboxes are null-checked. Route selections are required only
     * while the combos are enabled, because disabled combos stand for all routes.
     */
    public void actionPerformed(ActionEvent e) {
        if (btnOk == null) {
            return;
        }
        btnOk.setEnabled(false);
        if (cmbBusinessUnit.getSelectedItem() == null) {
            return;
        }
        if ((txtFromDate.getSQLDate() == null) || (txtToDate.getSQLDate() == null)) {
            return;
        }
        if (cmbFromRoute.isEnabled() && (cmbFromRoute.getSelectedItem() == null)) {
            return;
        }
        if (cmbToRoute.isEnabled() && (cmbToRoute.getSelectedItem() == null)) {
            return;
        }
        if (cbDetail == null || cbSummaryRoute == null || cbSummaryDay == null || cbSummaryRouteOverTime == null || cbSummaryRouteOverTimePerCu == null || cbSummaryPerRoute == null) {
            return;
        }
        // At least one report type must be checked; show selections on its own does not count.
        if ((cbDetail.isSelected() || cbSummaryRoute.isSelected() || cbSummaryDay.isSelected() || cbSummaryRouteOverTime.isSelected() || cbSummaryRouteOverTimePerCu.isSelected() || cbSummaryPerRoute.isSelected()) == false) {
            return;
        }
        btnOk.setEnabled(true);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Property changes take the same path with no event, because actionPerformed never reads
        // its argument.
        actionPerformed(null);
    }

    /**
     * Shows the localized message under a localized Error title and returns false, so actionOk can
     * reject input with a single return statement.
     */
    private boolean fail(String msg) {
        JOptionPane.showMessageDialog(this, res.getString(msg), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
    }

    /**
     * Turns the dialog state into report bounds and starts the report thread. Returns true as soon
     * as the thread has started, before any report is built. Returns false after a validation
     * message, or when an exception occurs while collecting the values.
     */
    public boolean actionOk() {
        try {

            // A null route selection, as left by routeEnableSelection(false), becomes the bounds 0
            // and 999999.
            long fromRoute = 0;
            if (cmbFromRoute.getSelectedItem() != null) {
                fromRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
            }

            long toRoute = 999999;
            if (cmbToRoute.getSelectedItem() != null) {
                toRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
            }

            String minDistrict;
            String maxDistrict;

            if (cbAllDistricts.isSelected()) {
                // All districts is sent as the bounds " " to "ZZZZZZ" rather than as null, so the
                // report always receives two district bounds.
                minDistrict = " ";
                maxDistrict = "ZZZZZZ";
            } else {
                // first district
                if (cmbFromDistrict.getSelectedItem() == null) {
                    return fail("msg_MinDistrict_should");
                }
                // second ditrict
                if (cmbToDistrict.getSelectedItem() == null) {
                    return fail("msg_MaxDistrict_should");
                }
                minDistrict = ((District) cmbFromDistrict.getSelectedItem()).getCode();
                maxDistrict = ((District) cmbToDistrict.getSelectedItem()).getCode();

                // Codes compare as strings: from "B" to "A" is rejected because "A".compareTo("B")
                // is negative, and "10" sorts before "9".
                if (maxDistrict.compareTo(minDistrict) < 0) {
                    return fail("msg_MinMaxDistrict_should");
                }

            }

            // route manager min and max
            long minRouteMgr;
            long maxRouteMgr;

            if (cbAllRouteManagers.isSelected()) {
                // All route managers is sent as employee numbers 0 to 999999.
                minRouteMgr = 0;
                maxRouteMgr = 999999;
            } else {
                // first route manager
                if (srfFromRouteManager.getSelectedEmployee() == null) {
                    return fail("msg_MinRouteManager_should");
                }
                // second route manager
                if (srfToRouteManager.getSelectedEmployee() == null) {
                    return fail("msg_MaxRouteManager_should");
                }
                minRouteMgr = srfFromRouteManager.getSelectedEmployee().getEmployeeNumber();
                maxRouteMgr = srfToRouteManager.getSelectedEmployee().getEmployeeNumber();

                // The comparison is numeric, so from employee 120 to 95 is rejected.
                if (maxRouteMgr < minRouteMgr) {
                    return fail("msg_MinMaxRouteManager_should");
                }

            }

            // Every dialog value is read here and passed by value, so run never reads a Swing
            // control, and later edits in the dialog do not affect reports already in progress.
            new MyThread(((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getCode(),
                    txtFromDate.getSQLDate(), txtToDate.getSQLDate(),
                    fromRoute, toRoute,
                    cbDetail.isSelected(),
                    cbSummaryRoute.isSelected(),
                    cbSummaryDay.isSelected(),
                    cbSummaryRouteOverTime.isSelected(),
                    cbSummaryRouteOverTimePerCu.isSelected(),
                    cbShowSelections.isSelected(),
                    cbSummaryPerRoute.isSelected(),
                    minDistrict, maxDistrict,
                    minRouteMgr, maxRouteMgr, ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getPlant().getName()).start();

            return true;

        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    /**
     * Holds a snapshot of the confirmed selection and, in run, builds and previews each requested
     * report one after another.
     */
    private class MyThread extends Thread {

        String businessUnitCode;
        Date fromDate;
        Date toDate;
        long fromRoute;
        long toRoute;
        boolean detail;
        boolean summaryRoute;
        boolean summaryDay;
        boolean summaryRouteOvertime;
        boolean summaryRouteOvertimePerCu;
        boolean showSelections;
        boolean summaryPerRoute;
        String minDistrict;
        String maxDistrict;
        long minRouteManager;
        long maxRouteManager;
        String plantName;

        MyThread(String businessUnitCode,
                Date fromDate, Date toDate,
                long fromRoute, long toRoute,
                boolean detail,
                boolean summaryRoute,
                boolean summaryDay,
                boolean summaryRouteOvertime,
                boolean summaryRouteOvertimePerCu,
                boolean showSelections,
                boolean summaryPerRoute,
                String minDistrict,
                String maxDistrict,
                long minRouteManager, long maxRouteManager, String plantName) throws RemoteException {
            // Daemon thread, so an unfinished report run does not keep the JVM alive on exit.
            setDaemon(true);
            this.businessUnitCode = businessUnitCode;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.fromRoute = fromRoute;
            this.toRoute = toRoute;
            this.detail = detail;
            this.summaryRoute = summaryRoute;
            this.summaryDay = summaryDay;
            this.summaryRouteOvertime = summaryRouteOvertime;
            this.summaryRouteOvertimePerCu = summaryRouteOvertimePerCu;
            this.showSelections = showSelections;
            this.summaryPerRoute = summaryPerRoute;
            this.minDistrict = minDistrict;
            this.maxDistrict = maxDistrict;
            this.minRouteManager = minRouteManager;
            this.maxRouteManager = maxRouteManager;
            this.plantName = plantName;
        }

        /**
         * Resolves the report language once, then previews in a fixed order: the detail report
         * first, then report types 1 to 5 (route summary, day, route overtime, overtime per cu and
         * per route). Any exception stops the remaining reports and is passed to ExceptionHandler.
         */
        public void run() {
            try {
                ReportEngineNew ren = null;
                Language language = null;
                // Uses the user's language when it is marked for translated descriptions.
                // Otherwise it uses the language of the session's current business unit plant,
                // taken from ABSSettings rather than from the business unit picked in the dialog.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                // Reloads the language from the application server by id, so the code sent to the
                // report comes from the loaded object.
                language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

                // detail report
                if (detail) {
                    // The detail report has its own layout file and gets no report type parameter.
                    ren = new ReportEngineNew("AdjustmentVerificationDetailReport.rpt");
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ren.setParameter("{?PARAM_PLANT}", plantName);
                    ren.setParameter("{?PARAM_BUSINESSUNIT}", businessUnitCode);
                    // java.sql.Date is converted through toString, so dates reach the report in
                    // yyyy-mm-dd form.
                    ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
                    ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
                    ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(fromRoute));
                    ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(toRoute));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}", new String(String.valueOf(showSelections)));

                    // District and manager bounds arrive already widened to the full range when
                    // All was checked in the dialog.
                    ren.setParameter("{?PARAM_MIN_DISTRICT}", String.valueOf(minDistrict));
                    ren.setParameter("{?PARAM_MAX_DISTRICT}", String.valueOf(maxDistrict));
                    ren.setParameter("{?PARAM_MIN_ROUTEMANAGER}", String.valueOf(minRouteManager));
                    ren.setParameter("{?PARAM_MAX_ROUTEMANAGER}", String.valueOf(maxRouteManager));

                    PrintingEngineManager.getInstance().printPreview(ren);
                    try {
                        // Short pause before the next report is built. An interruption is reported
                        // and the run continues with the next report.
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ExceptionHandler.handle(ex);
                    }
                }
                // summary of routes
                if (summaryRoute) {
                    // Every summary variant shares one layout file and differs only in
                    // PARAM_REPORTTYPE, here 1.
                    ren = new ReportEngineNew("AdjustmentVerificationSummaryReport.rpt");
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ren.setParameter("{?PARAM_PLANT}", plantName);
                    ren.setParameter("{?PARAM_BUSINESSUNIT}", businessUnitCode);
                    ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
                    ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
                    ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(fromRoute));
                    ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(toRoute));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(showSelections));
                    ren.setParameter("{?PARAM_REPORTTYPE}", String.valueOf(1));

                    ren.setParameter("{?PARAM_MIN_DISTRICT}", String.valueOf(minDistrict));
                    ren.setParameter("{?PARAM_MAX_DISTRICT}", String.valueOf(maxDistrict));
                    ren.setParameter("{?PARAM_MIN_ROUTEMANAGER}", String.valueOf(minRouteManager));
                    ren.setParameter("{?PARAM_MAX_ROUTEMANAGER}", String.valueOf(maxRouteManager));

                    PrintingEngineManager.getInstance().printPreview(ren);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ExceptionHandler.handle(ex);
                    }
                }
                // summary of days
                if (summaryDay) {
                    // Same summary layout, report type 2.
                    ren = new ReportEngineNew("AdjustmentVerificationSummaryReport.rpt");
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ren.setParameter("{?PARAM_PLANT}", plantName);
                    ren.setParameter("{?PARAM_BUSINESSUNIT}", businessUnitCode);
                    ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
                    ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
                    ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(fromRoute));
                    ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(toRoute));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(showSelections));
                    ren.setParameter("{?PARAM_REPORTTYPE}", String.valueOf(2));

                    ren.setParameter("{?PARAM_MIN_DISTRICT}", String.valueOf(minDistrict));
                    ren.setParameter("{?PARAM_MAX_DISTRICT}", String.valueOf(maxDistrict));
                    ren.setParameter("{?PARAM_MIN_ROUTEMANAGER}", String.valueOf(minRouteManager));
                    ren.setParameter("{?PARAM_MAX_ROUTEMANAGER}", String.valueOf(maxRouteManager));

                    PrintingEngineManager.getInstance().printPreview(ren);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ExceptionHandler.handle(ex);
                    }
                }
                // summary of overtime
                if (summaryRouteOvertime) {
                    // Same summary layout, report type 3.
                    ren = new ReportEngineNew("AdjustmentVerificationSummaryReport.rpt");
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ren.setParameter("{?PARAM_PLANT}", plantName);
                    ren.setParameter("{?PARAM_BUSINESSUNIT}", businessUnitCode);
                    ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
                    ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
                    ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(fromRoute));
                    ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(toRoute));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(showSelections));
                    ren.setParameter("{?PARAM_REPORTTYPE}", String.valueOf(3));

                    ren.setParameter("{?PARAM_MIN_DISTRICT}", String.valueOf(minDistrict));
                    ren.setParameter("{?PARAM_MAX_DISTRICT}", String.valueOf(maxDistrict));
                    ren.setParameter("{?PARAM_MIN_ROUTEMANAGER}", String.valueOf(minRouteManager));
                    ren.setParameter("{?PARAM_MAX_ROUTEMANAGER}", String.valueOf(maxRouteManager));

                    PrintingEngineManager.getInstance().printPreview(ren);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ExceptionHandler.handle(ex);
                    }
                }
                // summary of overtime per cu
                if (summaryRouteOvertimePerCu) {
                    // Same summary layout, report type 4.
                    ren = new ReportEngineNew("AdjustmentVerificationSummaryReport.rpt");
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ren.setParameter("{?PARAM_PLANT}", plantName);
                    ren.setParameter("{?PARAM_BUSINESSUNIT}", businessUnitCode);
                    ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
                    ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
                    ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(fromRoute));
                    ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(toRoute));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(showSelections));
                    ren.setParameter("{?PARAM_REPORTTYPE}", String.valueOf(4));

                    ren.setParameter("{?PARAM_MIN_DISTRICT}", String.valueOf(minDistrict));
                    ren.setParameter("{?PARAM_MAX_DISTRICT}", String.valueOf(maxDistrict));
                    ren.setParameter("{?PARAM_MIN_ROUTEMANAGER}", String.valueOf(minRouteManager));
                    ren.setParameter("{?PARAM_MAX_ROUTEMANAGER}", String.valueOf(maxRouteManager));

                    PrintingEngineManager.getInstance().printPreview(ren);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ExceptionHandler.handle(ex);
                    }
                }

                if (summaryPerRoute) {
                    // Last report in the run, type 5, so no pause follows it.
                    ren = new ReportEngineNew("AdjustmentVerificationSummaryReport.rpt");
                    ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
                    ren.setParameter("{?PARAM_PLANT}", plantName);
                    ren.setParameter("{?PARAM_BUSINESSUNIT}", businessUnitCode);
                    ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(fromDate));
                    ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(toDate));
                    ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(fromRoute));
                    ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(toRoute));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(showSelections));
                    ren.setParameter("{?PARAM_REPORTTYPE}", String.valueOf(5));

                    ren.setParameter("{?PARAM_MIN_DISTRICT}", String.valueOf(minDistrict));
                    ren.setParameter("{?PARAM_MAX_DISTRICT}", String.valueOf(maxDistrict));
                    ren.setParameter("{?PARAM_MIN_ROUTEMANAGER}", String.valueOf(minRouteManager));
                    ren.setParameter("{?PARAM_MAX_ROUTEMANAGER}", String.valueOf(maxRouteManager));

                    PrintingEngineManager.getInstance().printPreview(ren);

                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
}
