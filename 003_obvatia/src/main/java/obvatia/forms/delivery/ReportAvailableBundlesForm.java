/*
 * Shows a selection dialog for the available-bundles report, checks the chosen ranges and hands
 * them to a background thread that fills and previews the report. initializeMainPanel builds and
 * lays out the widgets, wires their listeners and then calls fillDefaults. Each "All" checkbox
 * switches its from/to pair on or off, and depot changes call refreshRouteComboboxes, which
 * filters routes by the weekdays spanned by the delivery dates and by the chosen depot. actionOk
 * turns every selection into a min/max pair, using wide fixed bounds when "All" is ticked, and
 * starts MyThread. MyThread resolves the language and day names, stores the ranges on the server
 * and passes the run id and all bounds to the report before showing the print preview.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.models.delivery.RouteComboModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportAvailableBundlesForm extends ABSReportFormSelectionDialog {

    // General
    ABSResourceBundle res;

    // Dates
    private JLabel lblFromDeliveryDate;
    private JABSDateField dfFromDeliveryDate;
    private JABSRedisplayDate rdFromDeliveryDate;
    private JLabel lblToDeliveryDate;
    private JABSDateField dfToDeliveryDate;
    private JABSRedisplayDate rdToDeliveryDate;

    // Plant Department selections
    private JLabel lblForPlantDepartment;
    private PlantDepartmentComboBox cmbPlantDepartment;
    private JABSCheckBox cbAllPlantDepartments;

    // Depot selections
    private JLabel lblFromDepot;
    private DepotComboBox cmbFromDepot;
    private JLabel lblToDepot;
    private DepotComboBox cmbToDepot;
    private JABSCheckBox cbAllDepots;

    // Route selections
    private JLabel lblFromRoute;
    private RouteComboBox cmbFromRoute;
    private JLabel lblToRoute;
    private RouteComboBox cmbToRoute;
    private JABSCheckBox cbAllRoutes;

    // Product selections
    private JABSFaddingLabel lblProductSelection;
    private JLabel lblFromActivity;
    private ActivityComboBox cmbFromActivity;
    private JLabel lblToActivity;
    private ActivityComboBox cmbToActivity;
    private JABSCheckBox cbAllActivities;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;

    // Miscellaneous
    private JABSFaddingLabel lblMiscellaneousSelection;
    private JABSCheckBox cbSubtotals;
    private JABSCheckBox cbSelections;

    /**
     * All Day records, loaded once in the constructor; refreshRouteComboboxes picks from this list
     * the days that fall inside the delivery-date weekday range. It stays null if the load fails.
     */
    private ArrayList days;

    /*
     * Constructor
     */
    public ReportAvailableBundlesForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("title"));

        try {
            // A failure here is reported but not rethrown, so the dialog still opens; with days
            // left null, the route selection is simply kept disabled.
            days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    /*
     * PlantDepartmentSelectionEnabled
     */
    private void setPlantDepartmentSelectionEnabled(boolean enabled) {
        // Set plant department from workstation settings
        if (enabled) {
            // Turning the selection on resets it to the workstation's own plant department, so the
            // user starts from a concrete value instead of an empty field.
            cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
        } else {
            cmbPlantDepartment.clearField();
        }

        // Not-null follows the enabled state: the field is required only while the user is meant
        // to pick a department, so an empty, disabled field does not fail validation.
        cmbPlantDepartment.setNotNull(enabled);
        cmbPlantDepartment.setEnabled(enabled);
    }

    /**
     * Puts the route selection in its neutral state: "All routes" ticked and locked, both combos
     * cleared and disabled. Called whenever no valid route list can be built, and also as a reset
     * before a new route list is loaded.
     */
    protected void disableRouteComboboxes() {
        cbAllRoutes.setSelected(true);
        cbAllRoutes.setEnabled(false);

        cmbFromRoute.setSelectedItem(null);
        cmbToRoute.setSelectedItem(null);

        cmbFromRoute.setEnabled(false);
        cmbToRoute.setEnabled(false);
    }

    /**
     * Rebuilds the route choices from the delivery-date weekdays and the selected depot. The route
     * combos are always left cleared and disabled; afterwards only the "All routes" checkbox may
     * be enabled, and unticking it is what enables the combos again.
     */
    private void refreshRouteComboboxes() {
        if (days != null) {

            // Without both dates there is no weekday range to filter the routes by.
            if (dfFromDeliveryDate.getSQLDate() == null || dfToDeliveryDate.getSQLDate() == null) {
                disableRouteComboboxes();
                return;
            }

            // Two different depots give no single depot to load routes for, so route selection is
            // switched off in that case.
            if (cmbFromDepot.getSelectedItem() != null && cmbToDepot.getSelectedItem() != null
                    && !cmbToDepot.getSelectedItem().equals(cmbFromDepot.getSelectedItem())) {
                disableRouteComboboxes();
                return;
            }

            // Collects the Day objects whose day numbers fall between the weekday of the from date
            // and the weekday of the to date, inclusive.
            ArrayList daysSelected = new ArrayList();
            int dayNrFrom = ABSUtil.getABSDayOfWeek(dfFromDeliveryDate.getDate());
            int dayNrTo = ABSUtil.getABSDayOfWeek(dfToDeliveryDate.getDate());

            // Plain range when the week does not wrap: with from = 2 and to = 5, days 2, 3, 4 and
            // 5 are taken.
            if (dayNrFrom <= dayNrTo) {
                Iterator it = days.iterator();
                while (it.hasNext()) {
                    Day d = (Day) it.next();
                    if (d.getDayNumber() >= dayNrFrom && d.getDayNumber() <= dayNrTo) {
                        daysSelected.add(d);
                    }
                }
            } else {
                // Wrap-around range, when the from weekday is later than the to weekday: with from
                // = 6 and to = 2, the first test takes days 6 and 7 and the second takes days 1
                // and 2. Since from > to, no day can pass both tests, so none is added twice.
                Iterator it = days.iterator();
                while (it.hasNext()) {
                    Day d = (Day) it.next();
                    if (d.getDayNumber() >= dayNrFrom && d.getDayNumber() <= 7) {
                        daysSelected.add(d);
                    }
                    if (d.getDayNumber() >= 1 && d.getDayNumber() <= dayNrTo) {
                        daysSelected.add(d);
                    }
                }
            }

            // Resets routes and locks "All routes" before reloading, so the checkbox is selected
            // and disabled unless one of the depot cases below enables it again.
            disableRouteComboboxes();

            // Routes are loaded into the from combo only, for the selected weekdays and the from
            // depot's ID, or -1 when no depot is chosen. The same data array is then put into the
            // to combo's model, so both lists show the same routes.
            cmbFromRoute.refresh(daysSelected, cmbFromDepot.getSelectedItem() == null ? -1L : ((Depot) cmbFromDepot.getSelectedItem()).getID());
            RouteComboModel modelcmbFromRoute = (RouteComboModel) ((RouteComboModel) cmbFromRoute.getModel());
            RouteComboModel modelcmbToRoute = (RouteComboModel) ((RouteComboModel) cmbToRoute.getModel());
            ArrayList data = modelcmbFromRoute.getDataArray();
            modelcmbToRoute.setDataArray(data);

            // "All routes" may only be unticked when the route list belongs to one depot (both
            // ends the same) or to no depot filter at all (both empty). A half-filled depot range
            // keeps it ticked and locked.
            if (cmbFromDepot.getSelectedItem() != null && cmbToDepot.getSelectedItem() != null
                    && cmbFromDepot.getSelectedItem().equals(cmbToDepot.getSelectedItem())) {
                cbAllRoutes.setEnabled(true);
            } else if (cmbFromDepot.getSelectedItem() == null && cmbToDepot.getSelectedItem() == null) {
                cbAllRoutes.setEnabled(true);
            } else {
                cbAllRoutes.setSelected(true);
                cbAllRoutes.setEnabled(false);
            }

            // Even after a reload the combos start empty and disabled; unticking "All routes" goes
            // through its listener, which enables them.
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);

            cmbFromRoute.setEnabled(false);
            cmbToRoute.setEnabled(false);
        } else {
            disableRouteComboboxes();
        }

    }

    /*
     * fillDefaults
     */
    private void fillDefaults() {

        // Starts from the current time; the next line moves it to tomorrow, which becomes the
        // default from date.
        Date tomorrow = new Date(System.currentTimeMillis());
        tomorrow = ABSUtil.getDatePlusDays(tomorrow, 1);

        dfFromDeliveryDate.setDate(tomorrow);
        // The to date is four days after the from date. That is the widest range actionOk accepts
        // (to ≤ from + 4), so the defaults give a five-day window that passes validation.
        tomorrow = ABSUtil.getDatePlusDays(tomorrow, 4);
        dfToDeliveryDate.setDate(tomorrow);

        // Sets the workstation department first, but the next call clears it again because "All
        // plant departments" starts ticked.
        cmbPlantDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
        setPlantDepartmentSelectionEnabled(false);

        // Depots start disabled and optional, to match "All depots" being ticked below.
        setControlsSelectionEnabled(cmbFromDepot, cmbToDepot, false);
        cmbFromDepot.setNotNull(false);
        cmbToDepot.setNotNull(false);

        setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);

        setControlsSelectionEnabled(cmbFromActivity, cmbToActivity, false);
        setControlsSelectionEnabled(srfFromProduct, srfToProduct, false);

        cbAllDepots.setSelected(true);
        cbAllRoutes.setSelected(true);
        cbAllActivities.setSelected(true);
        cbAllProducts.setSelected(true);
        cbSubtotals.setSelected(true);
        cbSelections.setSelected(true);

        // Routes start locked under "All", just as refreshRouteComboboxes leaves them, until a
        // depot change builds a route list.
        cbAllRoutes.setEnabled(false);
    }

    @Override
    public void initializeMainPanel() throws Exception {

        // General
        res = ABSResourceBundle.getBundle("ReportAvailableBundles_Res");

        // Dates
        lblFromDeliveryDate = new JLabel();
        lblFromDeliveryDate.setText(res.getString("From_Delivery_Date"));
        dfFromDeliveryDate = new JABSDateField();
        dfFromDeliveryDate.setNotNull(true);
        rdFromDeliveryDate = new JABSRedisplayDate();
        rdFromDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        rdFromDeliveryDate.setRedisplayFor(dfFromDeliveryDate);

        lblToDeliveryDate = new JLabel();
        lblToDeliveryDate.setText(res.getString("to"));
        dfToDeliveryDate = new JABSDateField();
        dfToDeliveryDate.setNotNull(true);
        rdToDeliveryDate = new JABSRedisplayDate();
        rdToDeliveryDate.setRedisplayFor(dfToDeliveryDate);
        rdToDeliveryDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // Plant Department selections
        lblForPlantDepartment = new JLabel();
        lblForPlantDepartment.setText(res.getString("For_Plant_Department"));
        cmbPlantDepartment = PlantDepartmentComboBox.createComboBox();
        cmbPlantDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both the plant department and depot combos are filled for the plant of the current
        // business unit.
        cmbPlantDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        cbAllPlantDepartments = new JABSCheckBox();
        cbAllPlantDepartments.setText(res.getString("All"));
        // Ticking "All" disables and clears the department combo; unticking enables it with the
        // workstation default.
        cbAllPlantDepartments.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setPlantDepartmentSelectionEnabled(!cbAllPlantDepartments.isSelected());
            }
        });
        cbAllPlantDepartments.setSelected(true);

        // Depot selections
        lblFromDepot = new JLabel();
        lblFromDepot.setText(res.getString("From_Depot"));
        cmbFromDepot = DepotComboBox.createComboBox();
        cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        // Picking a from depot copies it to the to depot, so a single click gives a one-depot
        // range, which is the case in which routes can be chosen. The routes are then rebuilt for
        // the new depot.
        cmbFromDepot.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Setting the to depot here may also fire the to combo's own listener, which runs
                // refreshRouteComboboxes as well.
                cmbToDepot.setSelectedItem(cmbFromDepot.getSelectedItem());
                refreshRouteComboboxes();
            }
        }
        );
        lblToDepot = new JLabel();
        lblToDepot.setText(res.getString("to"));
        cmbToDepot = DepotComboBox.createComboBox();
        cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        // Changing only the to depot also rebuilds the routes; if it now differs from the from
        // depot, refreshRouteComboboxes turns route selection off.
        cmbToDepot.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                refreshRouteComboboxes();
            }
        }
        );

        cbAllDepots = new JABSCheckBox();
        cbAllDepots.setText(res.getString("All"));
        cbAllDepots.addActionListener(new ActionListener() {

            // Depots are never required, even while selectable; actionOk checks for empty depot
            // fields itself and shows a specific message.
            public void actionPerformed(ActionEvent e) {
                setControlsSelectionEnabled(cmbFromDepot, cmbToDepot, !cbAllDepots.isSelected());
                cmbFromDepot.setNotNull(false);
                cmbToDepot.setNotNull(false);

                // Ticking "All depots" drops any route range, because route lists are built per
                // depot; this does the same as disableRouteComboboxes.
                if (cbAllDepots.isSelected()) {
                    cbAllRoutes.setSelected(true);
                    cbAllRoutes.setEnabled(false);

                    cmbFromRoute.setSelectedItem(null);
                    cmbToRoute.setSelectedItem(null);

                    cmbFromRoute.setEnabled(false);
                    cmbToRoute.setEnabled(false);
                }
            }
        });



        // Route selections
        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("From_Route"));
        cmbFromRoute = RouteComboBox.createComboBox();
        cmbFromRoute.setNotNull(true);
        cmbFromRoute.setOptimiseCombo(false);
        cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Like the depot pair, choosing a from route copies it to the to route so that a single
        // route is the default range.
        cmbFromRoute.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
            }
        }
        );
        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("to"));
        cmbToRoute = RouteComboBox.createComboBox();
        cmbToRoute.setNotNull(true);
        cmbToRoute.setOptimiseCombo(false);
        cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("All"));
        cbAllRoutes.addActionListener(new ActionListener() {

            // Clearing the combos when "All" is ticked keeps stale route picks from lingering in
            // the disabled fields.
            public void actionPerformed(ActionEvent e) {
                setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());

                if (cbAllRoutes.isSelected()) {
                    cmbFromRoute.setSelectedItem(null);
                    cmbToRoute.setSelectedItem(null);
                }

            }
        });

        // Product selections
        lblProductSelection = new JABSFaddingLabel();
        lblProductSelection.setText(res.getString("Product_Selections"));
        // One criteria object, limited to the current business unit and to active activities, is
        // shared by both activity combos, so they list the same activities.
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("businessUnitId", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        sc.addCondition("active", 1, "Y", 9);
        lblFromActivity = new JLabel();
        lblFromActivity.setText(res.getString("From_Activity"));
        cmbFromActivity = ActivityComboBox.createComboBox(sc);
        cmbFromActivity.setNotNull(true);
        cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Choosing a from activity copies it to the to activity, giving a single-activity range by
        // default.
        cmbFromActivity.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                cmbToActivity.setSelectedItem(cmbFromActivity.getSelectedItem());
            }
        }
        );
        lblToActivity = new JLabel();
        lblToActivity.setText(res.getString("to"));
        cmbToActivity = ActivityComboBox.createComboBox(sc);
        cmbToActivity.setNotNull(true);
        cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        cbAllActivities = new JABSCheckBox();
        cbAllActivities.setText(res.getString("All"));
        cbAllActivities.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setControlsSelectionEnabled(cmbFromActivity, cmbToActivity, !cbAllActivities.isSelected());
            }
        });

        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("From_Product"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setType('B');
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromProduct.setNotNull(true);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setType('B');
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.setNotNull(true);

        // Ties the two product search fields together through the base dialog's helper, like the
        // copy listeners used for the combo pairs.
        linkFromToField(srfFromProduct, srfToProduct);

        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("All"));
        cbAllProducts.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setControlsSelectionEnabled(srfFromProduct, srfToProduct, !cbAllProducts.isSelected());
            }
        });

        // Miscellaneous
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("Miscellaneous"));

        cbSubtotals = new JABSCheckBox();
        cbSubtotals.setText(res.getString("Subtotals"));

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("Print_Selections"));

        // Rows are filled left to right; the last component of each row uses line++, which moves
        // layout to the next row. Columns 2–7 hold the from field, the "to" label, the to field
        // and the "All" checkbox.
        mainPanel = new ABSGridBagPanel();
        int line = 1;

        mainPanel.addComponent(lblFromDeliveryDate, line, 1);
        mainPanel.addComponent(dfFromDeliveryDate, line, 2, 1, 1);
        mainPanel.addComponent(rdFromDeliveryDate, line, 3, 1, 1);
        mainPanel.addComponent(lblToDeliveryDate, line, 4, 1, 1);
        mainPanel.addComponent(dfToDeliveryDate, line, 5, 1, 1);
        mainPanel.addComponent(rdToDeliveryDate, line++, 6, 1, 1);

        mainPanel.addComponent(lblForPlantDepartment, line, 1);
        mainPanel.addComponent(cmbPlantDepartment, line, 2, 2, 1);
        mainPanel.addComponent(cbAllPlantDepartments, line++, 4, 2, 1);

        mainPanel.addComponent(lblFromDepot, line, 1);
        mainPanel.addComponent(cmbFromDepot, line, 2, 2, 1);
        mainPanel.addComponent(lblToDepot, line, 4, 1, 1);
        mainPanel.addComponent(cmbToDepot, line, 5, 2, 1);
        mainPanel.addComponent(cbAllDepots, line++, 7, 1, 1);

        mainPanel.addComponent(lblFromRoute, line, 1);
        mainPanel.addComponent(cmbFromRoute, line, 2, 2, 1);
        mainPanel.addComponent(lblToRoute, line, 4, 1, 1);
        mainPanel.addComponent(cmbToRoute, line, 5, 2, 1);
        mainPanel.addComponent(cbAllRoutes, line++, 7, 1, 1);

        // Section headings span many columns so that they stretch across the whole row.
        mainPanel.addFilledComponent(lblProductSelection, line++, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromActivity, line, 1);
        mainPanel.addComponent(cmbFromActivity, line, 2, 2, 1);
        mainPanel.addComponent(lblToActivity, line, 4, 1, 1);
        mainPanel.addComponent(cmbToActivity, line, 5, 2, 1);
        mainPanel.addComponent(cbAllActivities, line++, 7, 1, 1);

        mainPanel.addComponent(lblFromProduct, line, 1);
        mainPanel.addComponent(srfFromProduct, line, 2, 2, 1);
        mainPanel.addComponent(lblToProduct, line, 4, 1, 1);
        mainPanel.addComponent(srfToProduct, line, 5, 2, 1);
        mainPanel.addComponent(cbAllProducts, line++, 7, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 8, 1, 2);
        mainPanel.addComponent(cbSubtotals, line++, 2, 2, 1);
        mainPanel.addComponent(cbSelections, line, 2, 2, 1);

        // Defaults must come last, because they set values on and enable or disable widgets
        // created above.
        fillDefaults();

    }

    /*
     * actionOk
     */
    @Override
    public boolean actionOk() {

        // Dates
        Date minDate = null;
        Date maxDate = null;

        // Delivery dates
        if (dfFromDeliveryDate.getDate() == null) {
            JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                res.getString("Minimum_Delivery_date"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minDate = dfFromDeliveryDate.getSQLDate();

        if (dfToDeliveryDate.getDate() == null) {
            JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                res.getString("Maximum_Delivery_date"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxDate = dfToDeliveryDate.getSQLDate();

        // The from date must not be after the to date.
        if (minDate.compareTo(maxDate) > 0) {
            JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                res.getString("Minimum_Delivery_Date"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        maxDate = dfToDeliveryDate.getSQLDate();
        // Limits the range to at most five days: if from is day N, the to date may be at most N +
        // 4, and N + 5 is rejected.
        Date tDate = ABSUtil.getDatePlusDays(dfFromDeliveryDate.getSQLDate(), 4);

        if (tDate.compareTo(maxDate) < 0) {
            JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                res.getString("Minimum_Delivery_Date2"),
                res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Plant department
        String minPlantDepartment;
        String maxPlantDepartment;

        // A single chosen department is both the lower and the upper bound.
        if (!cbAllPlantDepartments.isSelected()) {
            if (cmbPlantDepartment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Plant_Department1"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPlantDepartment = ((PlantDepartment) cmbPlantDepartment.getSelectedItem()).getCode();
            maxPlantDepartment = minPlantDepartment;
        } else {    // all plant departments selected
            // For "All", the codes of the first and last entries in the combo model become the
            // bounds. The combo is temporarily selected at each end to read them and is then
            // cleared again.
            cmbPlantDepartment.setSelectedIndex(0);
            minPlantDepartment = ((PlantDepartment) cmbPlantDepartment.getSelectedItem()).getCode();
            cmbPlantDepartment.setSelectedIndex(cmbPlantDepartment.getModel().getSize() - 1);
            maxPlantDepartment = ((PlantDepartment) cmbPlantDepartment.getSelectedItem()).getCode();
            cmbPlantDepartment.clearField();
        }

        // Depots
        String minDepot;
        String maxDepot;
        if (!cbAllDepots.isSelected()) {
            if (cmbFromDepot.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Minimum_Depot_should"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDepot = ((Depot) cmbFromDepot.getSelectedItem()).getCode();
            if (cmbToDepot.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Maximum_Depot_should"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepot = ((Depot) cmbToDepot.getSelectedItem()).getCode();
        } else {
            // For "All", a single space and a run of Z characters serve as bounds wide enough to
            // cover the depot codes; the activity and product sections below do the same.
            minDepot = " ";
            maxDepot = "ZZZZZZZZZZZZ";
        }

        // Routes
        long minRoute;
        long maxRoute;
        if (!cbAllRoutes.isSelected()) {
            if (cmbFromRoute.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Minimum_Route_should"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();

            if (cmbToRoute.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Maximum_Route_should"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
        } else {
            // "All routes" becomes the numeric range 0 to 999999.
            minRoute = 0;
            maxRoute = 999999;
        }

        // Activities
        String minActivity;
        String maxActivity;
        if (!cbAllActivities.isSelected()) {
            if (cmbFromActivity.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Minimum_Activity_should"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minActivity = ((Activity) cmbFromActivity.getSelectedItem()).getCode();
            if (cmbToActivity.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Maximum_Activity_should"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxActivity = ((Activity) cmbToActivity.getSelectedItem()).getCode();
        } else {
            minActivity = " ";
            maxActivity = "ZZZZZZ";
        }

        // Products
        String minProduct;
        String maxProduct;
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Minimum_Product"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(ReportAvailableBundlesForm.this,
                    res.getString("Maximum_Product"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();
        } else {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }

        // Other boolean values
        boolean subtotals = cbSubtotals.isSelected();
        boolean selections = cbSelections.isSelected();

        // Build and print the report
        try {
            // Every value is captured here on the UI thread and copied into the thread object, so
            // the report runs without reading the widgets again.
            new MyThread(minDate, maxDate,
                minPlantDepartment, maxPlantDepartment,
                minDepot, maxDepot,
                minRoute, maxRoute,
                minActivity, maxActivity,
                minProduct, maxProduct,
                subtotals, selections).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }

        return true;
    }

    /**
     * Background worker that builds the report from the captured ranges, so the server calls and
     * the preview run off the dialog's thread.
     */
    private class MyThread extends Thread {

        String minPlantDepartment;
        String maxPlantDepartment;
        long minRoute;
        long maxRoute;
        String minDepot;
        String maxDepot;
        Date minDate = null;
        Date maxDate = null;
        String minActivity;
        String maxActivity;
        String minProduct;
        String maxProduct;
        boolean subtotals;
        boolean selections;

        MyThread(Date minDate, Date maxDate,
            String minPlantDepartment, String maxPlantDepartment,
            String minDepot, String maxDepot,
            long minRoute, long maxRoute,
            String minActivity, String maxActivity,
            String minProduct, String maxProduct,
            boolean subtotals, boolean selections) throws RemoteException {

            // As a daemon thread it does not keep the JVM alive on its own if the application
            // exits while a report is being prepared.
            this.setDaemon(true);
            this.minPlantDepartment = minPlantDepartment;
            this.maxPlantDepartment = maxPlantDepartment;
            this.minDepot = minDepot;
            this.maxDepot = maxDepot;
            this.minRoute = minRoute;
            this.maxRoute = maxRoute;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minActivity = minActivity;
            this.maxActivity = maxActivity;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.subtotals = subtotals;
            this.selections = selections;
        }

        /**
         * Any failure at any step is passed to ExceptionHandler, and no preview is shown.
         */
        public void run() {
            try {
                // Create report
                ReportEngineNew ren = new ReportEngineNew("AvailableBundles.rpt");

                // First load and send language
                String languageCode = "";
                Language language = (Language) null;
                // Uses the user's current language when it translates descriptions; otherwise it
                // uses the plant's language.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                try {
                    // Reloads the language from the server to get a complete record. If this
                    // fails, the error is reported and the object picked above is still used for
                    // its code.
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
                languageCode = language.getCode();


                // Send parameters to the report
                ren.setParameter("{?PARAM_MIN_DELIVERYDATE}", String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DELIVERYDATE}", String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_PLANTDEPARTMENT}", String.valueOf(minPlantDepartment));
                ren.setParameter("{?PARAM_MAX_PLANTDEPARTMENT}", String.valueOf(maxPlantDepartment));
                ren.setParameter("{?PARAM_MIN_DEPOT}", minDepot);
                ren.setParameter("{?PARAM_MAX_DEPOT}", maxDepot);
                ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
                ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
                ren.setParameter("{?PARAM_MIN_ACTIVITY}", minActivity);
                ren.setParameter("{?PARAM_MAX_ACTIVITY}", maxActivity);
                ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
                ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
                ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
                ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(subtotals));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                ren.setParameter("{?PARAM_BUSINESSUNITID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));

                // Now complete the days to group by header
                Day dMin = (Day) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(ABSUtil.getABSDayOfWeek(minDate), Day.class);
                String minDateDesc = "";
                if (dMin.getAllDescriptions() != null && dMin.getAllDescriptions().size() > 0) {
                    minDateDesc = dMin.getDescription(language) != null
                        ? dMin.getDescription(language).getDescription() : "";
                }

                Day dMax = (Day) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(ABSUtil.getABSDayOfWeek(maxDate), Day.class);
                String maxDateDesc = "";
                if (dMax.getAllDescriptions() != null && dMax.getAllDescriptions().size() > 0) {
                    maxDateDesc = dMax.getDescription(language) != null
                        ? dMax.getDescription(language).getDescription() : "";
                }

                ren.setParameter("{?PARAM_MIN_DAY_DESC}", String.valueOf(minDateDesc));
                ren.setParameter("{?PARAM_MAX_DAY_DESC}", String.valueOf(maxDateDesc));
                // PARAM_FIRSTDAYNO is the weekday number of the from date, which is where the
                // report's day grouping begins.
                ren.setParameter("{?PARAM_FIRSTDAYNO}", String.valueOf(dMin.getDayNumber()));
                // The +1 counts both end dates, so a range where getDaysBetween gives 4 becomes 5
                // days.
                ren.setParameter("{?PARAM_NOOFDAYS}", String.valueOf(ABSUtil.getDaysBetween(minDate, maxDate) + 1));

                // Store the selection ranges as report parameters on the server
                ReportParam rp = new ReportParam();
                rp.setNumber1Value(minRoute);
                rp.setNumber2Value(maxRoute);
                rp.setDateValue1(minDate);
                rp.setDateValue2(maxDate);
                rp.setStringValue1(minDepot);
                rp.setStringValue2(maxDepot);
                rp.setStringValue3(minPlantDepartment);
                rp.setStringValue4(maxPlantDepartment);

                ArrayList parameters = new ArrayList();
                parameters.add(rp);
                long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

                // All is set, show the print preview
                PrintingEngineManager.getInstance().printPreview(ren);

            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

        }
    }
}
