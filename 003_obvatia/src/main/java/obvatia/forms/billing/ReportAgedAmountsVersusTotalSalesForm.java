/*
 * Collects the selection for the aged amounts versus total sales report and starts it on a
 * background thread. It offers ranges for business unit, chain, depot and route, plus a delivery
 * day, a sales month, a layout and a sort order. initializeMainPanel first reads the
 * ROUTESELECTION setting into selectionEU. That flag decides whether routes are picked from two
 * route combo boxes (value "EU") or typed into two number fields, so only one of the two route
 * widget pairs ever exists and the other stays null. initializeMainPanel then builds and wires the
 * widgets, lays them out and calls fillDefaults. actionOk checks the input, turns each ticked
 * "All" box into wide bounds, finds the language code and hands everything to MyThread, which
 * picks a report file, sets its parameters, registers a ReportParam on the server and previews or
 * prints.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.customer.MonthComboBox;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class is the Form for entering selection for the Report Aged Amounts Versus Total Sales.
 * Only the Thread actually starts the Report.
 *
 */
@SuppressWarnings({"ThrowableResultOfMethodCallIgnored", "UnusedDeclaration", "CaughtExceptionImmediatelyRethrown", "MagicNumber", "ConstantConditions", "OverlyComplexMethod", "JavaDoc"})
public class ReportAgedAmountsVersusTotalSalesForm extends ABSReportFormSelectionDialog {
    ////////////////////////////////////////////////////////////
    //            ABSResourceBundle- 12
    ////////////////////////////////////////////////////////////
    ABSResourceBundle res;
    ////////////////////////////////////////////////////////////
    //            JComboBox - from BusinessUnit - 1
    ////////////////////////////////////////////////////////////
    // JLabel with name of field
    private JLabel lblFromBusinessUnit;
    // JComboBox from field
    private BusinessUnitComboBox cmbFromBusinessUnit;
    // JComboBox to field
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    // JCheckBox ALL
    private JABSCheckBox cbAllBusinessUnits;
    ////////////////////////////////////////////////////////////
    //            JComboBox - from Chain - 2
    ////////////////////////////////////////////////////////////
    // JLabel with name of field
    private JLabel lblFromChain;
    // JComboBox from field
    private ChainComboBox cmbFromChain;
    // JComboBox to field
    private JLabel lblToChain;
    private ChainComboBox cmbToChain;
    // JCheckBox ALL
    private JABSCheckBox cbAllChains;
    ////////////////////////////////////////////////////////////
    //            JComboBox - from Depot - 3
    ////////////////////////////////////////////////////////////
    // JLabel with name of field
    private JLabel lblFromDepot;
    // JComboBox from field
    private DepotComboBox cmbFromDepot;
    // JComboBox to field
    private JLabel lblToDepot;
    private DepotComboBox cmbToDepot;
    // JCheckBox ALL
    private JABSCheckBox cbAllDepots;
    ////////////////////////////////////////////////////////////
    //            JComboBox - Day - 4
    ////////////////////////////////////////////////////////////
    // JLabel with name of field
    private JLabel lblDay;
    // JComboBox from field
    private DayComboBox cmbDay;
    // JCheckBox ALL
    private JABSCheckBox cbAllDays;
    ////////////////////////////////////////////////////////////
    //            JComboBox - Route - 5
    ////////////////////////////////////////////////////////////
    // JLabel with name of field
    private JLabel lblFromRoute;
    // JComboBox from field
    private RouteComboBox cmbFromRoute;
    // Used instead of cmbFromRoute when selectionEU is false; in that mode cmbFromRoute and
    // cmbToRoute are never created, and in combo mode this field and txtRouteMax stay null.
    private JABSNumberTextField txtRouteMin;

    // JComboBox to field
    private JLabel lblToRoute;
    // Exists only when selectionEU is true; it is refilled with the routes of the chosen day by
    // refreshRouteComboboxes.
    private RouteComboBox cmbToRoute;
    private JABSNumberTextField txtRouteMax;

    // JCheckBox ALL
    private JABSCheckBox cbAllRoutes;
    ////////////////////////////////////////////////////////////
    //            JLabel - Miscellaneous selections - 6
    ////////////////////////////////////////////////////////////
    private JABSFaddingLabel lblMiscellaneousSelection;
    ////////////////////////////////////////////////////////////
    //            JComboBox - Month - 7
    ////////////////////////////////////////////////////////////
    // JLabel with name of field
    private JLabel lblSalesMonth;
    // JComboBox from field
    private MonthComboBox cmbSalesMonth;
    ////////////////////////////////////////////////////////////
    //            JABSRBBtnGroup - Show Layout - 8
    ////////////////////////////////////////////////////////////
    // JLabel with name of field
    private JLabel lblShowLayout;
    // JABSRBBtnGroup
    private ABSRBBtnGroup btnLayout;
    ////////////////////////////////////////////////////////////
    //            JABSRBBtnGroup - Sort Order - 9
    ////////////////////////////////////////////////////////////
    // JLabel with name of field
    private JLabel lblSortOrder;
    // JABSRBBtnGroup
    private ABSRBBtnGroup btnGroupSortOrder;
    ////////////////////////////////////////////////////////////
    //            JCheckBox - Selections - 11
    ////////////////////////////////////////////////////////////
    private JABSCheckBox cbSelections;
    // JCheckBox - Preview
    private JABSCheckBox cbPreview;
    ////////////////////////////////////////////////////////////
    //            Private Variables- 13
    ////////////////////////////////////////////////////////////
    boolean selectionEU;
    // Zero-based index into cmbSalesMonth for the month before today, computed in fillDefaults.
    int defMonth;

    /**
     * Constructor for FORM
     * @param f - reference to frame that we will use as parent
     * @throws Exception - indicates failure
     */
    public ReportAgedAmountsVersusTotalSalesForm(Frame f) throws Exception {
        // Only passes the parent frame on; every widget field and res stay null until
        // initializeMainPanel has run.
        super(f);
    }

    /**
     * Enables or disables the day combobox
     * @param enable - enable or disable combobox
     */
    private void setDaySelectionEnabled(boolean enable) {
        // The day combo's not-null flag and its enabled state always follow the argument together.
        cmbDay.setNotNull(enable);
        cmbDay.setEnabled(enable);
        // With typed route numbers the route range does not depend on the day, so nothing more is
        // needed.
        if (selectionEU == false) { return; }
        // Without a specific day no route list can be built, so the route range is forced to All
        // and both route combos are locked.
        if (enable == false) {
            cbAllRoutes.setSelected(true);
            cbAllRoutes.setEnabled(false);
            cmbFromRoute.setEnabled(false);
            cmbToRoute.setEnabled(false);
        }
        else {
            // Enabling a specific day also resets to All routes, so a route range chosen for
            // another day is not kept; the user must untick All to choose routes of the new day.
            cbAllRoutes.setSelected(true);
        }
        // Rebuilds the route lists, or empties them, for the day now chosen.
        refreshRouteComboboxes();
    }

    /**
     * Depending on what is selected will be
     * refreshed the comboboxes of Route
     */
    private void refreshRouteComboboxes() {
        // Number-field mode: All routes is always available; while it is ticked both fields are
        // cleared and disabled, so actionOk later sends 0 to 999999 instead of typed values.
        if (selectionEU == false) {
            cbAllRoutes.setEnabled(true);
            if (cbAllRoutes.isSelected()) {
                txtRouteMin.setEnabled(false);
                txtRouteMax.setEnabled(false);
                txtRouteMin.clearField();
                txtRouteMax.clearField();
            }
            else {
                txtRouteMin.setEnabled(true);
                txtRouteMax.setEnabled(true);
            }
            return;
        }
        // A specific day is wanted but none is chosen yet: both route lists are emptied and All
        // routes is locked until a day is picked, because routes are listed per day.
        if (cbAllDays.isSelected() == false && cmbDay.getSelectedItem() == null) {
            cmbFromRoute.removeAllItems();
            cmbToRoute.removeAllItems();
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);
            cbAllRoutes.setEnabled(false);
            return;
        }
        // Stays null while All days is ticked, in which case the route combos and the All routes
        // box are left exactly as they are.
        Day day = null;
        if (cbAllDays.isSelected() == false) {
            day = (Day)cmbDay.getSelectedItem();
        }
        if (day != null) {
            cbAllRoutes.setEnabled(true);
            // Both ends of the range get the same list, the routes of that one day.
            cmbFromRoute.refresh(day);
            cmbToRoute.refresh(day);
        }
    }

    /**
     * It fill in the text fields with the default values
     */
    private void fillDefaults() {
        Calendar cal = Calendar.getInstance();
        // Runs first so that, in combo mode, All routes is forced on and the route combos are
        // locked before the other boxes are set.
        setDaySelectionEnabled(false);
        setControlsSelectionEnabled(cmbFromBusinessUnit, cmbToBusinessUnit, false);
        setControlsSelectionEnabled(cmbFromChain, cmbToChain, false);
        setControlsSelectionEnabled(cmbFromDepot, cmbToDepot, false);
        if (selectionEU) {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
        }
        cbAllBusinessUnits.setSelected(true);
        cbAllChains.setSelected(true);
        cbAllDepots.setSelected(true);
        // All business units has just been ticked, so this reloads both depot lists with the
        // depots of the current business unit's plant and ticks All depots.
        enableDepotComboBoxSelection();
        cbAllRoutes.setSelected(true);
        // Locked here because, with All days ticked, no route range can be chosen until a specific
        // day is picked.
        cbAllRoutes.setEnabled(false);
        cbAllDays.setSelected(true);
        cbSelections.setSelected(true);
        cbPreview.setSelected(true);
        // default to the previous month
        cal.add(Calendar.MONTH, -1);
        java.sql.Date cDate = new java.sql.Date(cal.getTime().getTime());
        // The -1 turns the month number into a combo index; a month number of 2 selects index 1.
        defMonth = ABSUtil.getMonthNumber(cDate) - 1;
        cmbSalesMonth.setSelectedIndex(defMonth);
        // 0 is ShowCustomerRBBtnGroup.CONDENSED and 1 is SortOrderRBBtnGroup.ROUTE.
        btnLayout.setSelectedValue(0);
        btnGroupSortOrder.setSelectedValue(1);
        // In number-field mode this clears and disables the two route fields, since All routes is
        // ticked; it also enables All routes, which the next line undoes.
        if (selectionEU == false) {refreshRouteComboboxes();}
        cbAllRoutes.setEnabled(false);
    }

    // Decides which depots can be chosen from the business unit selection. All units ticked:
    // depots of the current unit's plant. Both ends the same unit, for example 5 and 5: depots of
    // unit 5 only. Different units, for example 5 and 7: depots forced to All and locked. Either
    // end empty: nothing changes.
    private void enableDepotComboBoxSelection() {
        if (cbAllBusinessUnits.isSelected()) {
            cbAllDepots.setEnabled(true);
            cbAllDepots.setSelected(true);
            cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
            cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
        }
        else if (cmbFromBusinessUnit.getSelectedItem() == null || cmbToBusinessUnit.getSelectedItem() == null) { /* nothing to do*/ }
        else if (((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID() == ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getID()) {
            cbAllDepots.setEnabled(true);
            cmbFromDepot.populateWithDepotsOfSelectedBusinessUnit(((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID());
            cmbToDepot.populateWithDepotsOfSelectedBusinessUnit(((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID());
        }
        else if (((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getID() != ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getID()) {
            cbAllDepots.setSelected(true);
            cbAllDepots.setEnabled(false);
            cmbFromDepot.setEnabled(false);
            cmbToDepot.setEnabled(false);
        }
    }

    @Override
    public void initializeMainPanel() throws Exception {
        // Loaded before any widget, since every label and radio button text is read from it.
        res = ABSResourceBundle.getBundle("ReportAgedAmountsVersusTotalSalesForm_Res");
        // Kept as the route mode when reading the setting fails; the error is only logged, not
        // shown.
        String routeSelection = "EU";
        try {
            routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
        }
        catch (Exception e) {ExceptionHandler.handleWithLogOnly(e, "Error getting system setting ROUTESELECTION");}
        // Any value other than "EU" selects the typed route number fields.
        if (routeSelection.equals("EU")) selectionEU = true;
        else selectionEU = false;
        ////////////////////////////////////////////////////////////
        //            JComboBox - From BussinesUnit
        ////////////////////////////////////////////////////////////
        // JLabel with name of field
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("cmbFrom_BU"));
        // JComboBox from field
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        // Lists only the business units of the current system user.
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbFromBusinessUnit.setNotNull(true);
        // A change to either end of the business unit range recomputes which depots may be chosen.
        cmbFromBusinessUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableDepotComboBoxSelection();
            }
        });
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // JComboBox to field
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("to"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableDepotComboBoxSelection();
            }
        });
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        // JCheckBox ALL
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("cbAll"));
        // Ticking All locks both business unit combos, unticking unlocks them; the depot choice is
        // recomputed either way.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setControlsSelectionEnabled(cmbFromBusinessUnit, cmbToBusinessUnit, !cbAllBusinessUnits.isSelected());
                enableDepotComboBoxSelection();
            }
        });
        ////////////////////////////////////////////////////////////
        //            JComboBox - From Chain
        ////////////////////////////////////////////////////////////
        // JLabel with name of field
        lblFromChain = new JLabel();
        lblFromChain.setText(res.getString("cmbFrom_Chain"));
        // JComboBox from field
        cmbFromChain = ChainComboBox.createComboBox();
        cmbFromChain.setNotNull(true);
        cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // JComboBox to field
        lblToChain = new JLabel();
        lblToChain.setText(res.getString("to"));
        cmbToChain = ChainComboBox.createComboBox();
        cmbToChain.setNotNull(true);
        cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromChain, cmbToChain);
        // JCheckBox ALL
        cbAllChains = new JABSCheckBox();
        cbAllChains.setText(res.getString("cbAll"));
        // Ticking All chains locks the chain range, unticking unlocks it; chains do not affect any
        // other control.
        cbAllChains.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setControlsSelectionEnabled(cmbFromChain, cmbToChain, !cbAllChains.isSelected());
            }
        });
        ////////////////////////////////////////////////////////////
        //            JComboBox - From Depot
        ////////////////////////////////////////////////////////////
        // JLabel with name of field
        lblFromDepot = new JLabel();
        lblFromDepot.setText(res.getString("cmbFrom_Depot"));
        // JComboBox from field
        cmbFromDepot = DepotComboBox.createComboBox();
        cmbFromDepot.setNotNull(true);
        // Starts with the depots of all of the user's business units; enableDepotComboBoxSelection
        // later replaces this list when the business unit selection changes.
        cmbFromDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
        cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // JComboBox to field
        lblToDepot = new JLabel();
        lblToDepot.setText(res.getString("to"));
        cmbToDepot = DepotComboBox.createComboBox();
        cmbToDepot.setNotNull(true);
        cmbToDepot.populateWithDepotsOfBusinessUnitsPerSystemUser();
        cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromDepot, cmbToDepot);
        // JCheckBox ALL
        cbAllDepots = new JABSCheckBox();
        cbAllDepots.setText(res.getString("cbAll"));
        cbAllDepots.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The explicit setEnabled calls below keep both depot combos' enabled state
                // matching the box, whatever setControlsSelectionEnabled does.
                setControlsSelectionEnabled(cmbFromDepot, cmbToDepot, !cbAllDepots.isSelected());
                if (cbAllDepots.isSelected()) {
                    cmbFromDepot.setEnabled(false);
                    cmbToDepot.setEnabled(false);
                }
                else {
                    cmbFromDepot.setEnabled(true);
                    cmbToDepot.setEnabled(true);
                }
            }
        });
        ////////////////////////////////////////////////////////////
        //            JComboBox - Day
        ////////////////////////////////////////////////////////////
        // JLabel with name of field
        lblDay = new JLabel();
        lblDay.setText(res.getString("cmbForDay"));
        // JComboBox from field
        cmbDay = DayComboBox.createComboBox();
        cmbDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each new day choice rebuilds the route lists for that day.
        cmbDay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshRouteComboboxes();
            }
        });
        // JCheckBox ALL
        cbAllDays = new JABSCheckBox();
        cbAllDays.setText(res.getString("cbAll"));
        // Ticking All days clears the chosen day first, so the following refresh sees no day and
        // leaves the routes alone.
        cbAllDays.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cbAllDays.isSelected()) {
                    cmbDay.setSelectedItem(null);
                }

                setDaySelectionEnabled(!cbAllDays.isSelected());
            }
        });
        // Ticked once here while building; fillDefaults ticks it again later.
        cbAllDays.setSelected(true);
        ////////////////////////////////////////////////////////////
        //            JComboBox - From Route
        ////////////////////////////////////////////////////////////
        // JLabel with name of field
        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("cmbFrom_Route"));
        // JComboBox from field
        if (selectionEU == false) {
            txtRouteMin = new JABSNumberTextField();
            txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMin.isPositive();
        }
        else {
            cmbFromRoute = RouteComboBox.createComboBox();
            cmbFromRoute.setOptimiseCombo(false);
            cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            // Listener
            cmbFromRoute.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
                }
            });
        }
        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("to"));
        if (selectionEU == false) {
            txtRouteMax = new JABSNumberTextField();
            txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMax.isPositive();
        }
        else {
            cmbToRoute = RouteComboBox.createComboBox();
            cmbToRoute.setOptimiseCombo(false);
            cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        }
        // JCheckBox ALL
        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("cbAll"));
        // In combo mode All routes locks or unlocks the route combos; in number-field mode the
        // refresh clears and disables, or enables, the two text fields.
        cbAllRoutes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (selectionEU) {
                    setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());
                }
                refreshRouteComboboxes();
            }
        });
        ////////////////////////////////////////////////////////////
        //            JLabel - Miscellaneous selections
        ////////////////////////////////////////////////////////////
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));
        ////////////////////////////////////////////////////////////
        //            JComboBox - Month
        ////////////////////////////////////////////////////////////
        // JLabel with name of field
        lblSalesMonth = new JLabel();
        lblSalesMonth.setText(res.getString("lblSalesMonth"));
        // JComboBox from field
        cmbSalesMonth = new MonthComboBox();
        MonthComboBox.createComboBox();
        cmbSalesMonth.setNotNull(true);
        cmbSalesMonth.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        ////////////////////////////////////////////////////////////
        //            JABSRBBtnGroup - Show Layout
        ////////////////////////////////////////////////////////////
        // JLabel with name of field
        lblShowLayout = new JLabel();
        lblShowLayout.setText(res.getString("lblShowLayout"));
        // radio button group
        btnLayout = (new ShowCustomerRBBtnGroup()).createABSRBBtnGroup();
        btnLayout.addPropertyChangeListener(new MyRBChangeListener());
        ////////////////////////////////////////////////////////////
        //            JABSRBBtnGroup - Sort Order
        ////////////////////////////////////////////////////////////
        // JLabel with name of field
        lblSortOrder = new JLabel();
        lblSortOrder.setText(res.getString("lblSortOrder"));
        // radio button group
        btnGroupSortOrder = (new SortOrderRBBtnGroup()).createABSRBBtnGroup();
        ////////////////////////////////////////////////////////////
        //            JCheckBox - Selections
        ////////////////////////////////////////////////////////////
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbShowSel"));
        ///////////////////////////////////////////////////////////
        //            JCheckBox - Preview
        ////////////////////////////////////////////////////////////
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview"));
        mainPanel = new ABSGridBagPanel();
        // Row counter for the grid; the post-increment on the last component of each row moves the
        // next component to a new row.
        int line = 1;
        mainPanel.addComponent(lblFromBusinessUnit, line, 1, 1, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, line, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, line, 5, 1, 1);
        mainPanel.addComponent(cmbToBusinessUnit, line, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, line++, 9, 1, 1);
        mainPanel.addComponent(lblFromChain, line, 1, 1, 1);
        mainPanel.addComponent(cmbFromChain, line, 2, 3, 1);
        mainPanel.addComponent(lblToChain, line, 5, 1, 1);
        mainPanel.addComponent(cmbToChain, line, 6, 3, 1);
        mainPanel.addComponent(cbAllChains, line++, 9, 1, 1);
        mainPanel.addComponent(lblFromDepot, line, 1, 1, 1);
        mainPanel.addComponent(cmbFromDepot, line, 2, 3, 1);
        mainPanel.addComponent(lblToDepot, line, 5, 1, 1);
        mainPanel.addComponent(cmbToDepot, line, 6, 3, 1);
        mainPanel.addComponent(cbAllDepots, line++, 9, 1, 1);
        mainPanel.addComponent(lblDay, line, 1, 1, 1);
        mainPanel.addComponent(cmbDay, line, 2, 3, 1);
        mainPanel.addComponent(cbAllDays, line++, 5, 1, 1);
        mainPanel.addComponent(lblFromRoute, line, 1, 1, 1);
        // Only the route widgets created for the current route mode are added.
        if (selectionEU) {
            mainPanel.addComponent(cmbFromRoute, line, 2, 3, 1);
        }
        else {
            mainPanel.addComponent(txtRouteMin, line, 2, 3, 1);
        }
        mainPanel.addComponent(lblToRoute, line, 5, 1, 1);
        if (selectionEU) {
            mainPanel.addComponent(cmbToRoute, line, 6, 3, 1);
        }
        else {
            mainPanel.addComponent(txtRouteMax, line, 6, 3, 1, 17, 2, 0.5, 1.0);
        }
        mainPanel.addComponent(cbAllRoutes, line++, 9, 1, 1);
        // The miscellaneous heading takes a row of its own across ten columns.
        mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 10, 1, 2);
        mainPanel.addComponent(lblSalesMonth, line, 1, 1, 1);
        mainPanel.addComponent(cmbSalesMonth, line, 2, 2, 1);
        mainPanel.addComponent(cbSelections, line++, 4,1, 1);
        mainPanel.addComponent(lblShowLayout, line, 1, 1, 1);
        // The two layout buttons are stacked in column 2, with Preview beside the first one.
        mainPanel.addComponent(btnLayout.getRBButton(ShowCustomerRBBtnGroup.CONDENSED), line, 2, 2, 1);
        mainPanel.addComponent(cbPreview, line++, 4, 2, 1);
        mainPanel.addComponent(btnLayout.getRBButton(ShowCustomerRBBtnGroup.ALLCOLUMNS), line++, 2, 2, 1);
        mainPanel.addComponent(lblSortOrder, line, 1, 1, 1);
        // The three sort order buttons each take their own row.
        mainPanel.addComponent(btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.ROUTE), line++, 2, 2, 1);
        mainPanel.addComponent(btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.CHAIN), line++, 2, 2, 1);
        mainPanel.addComponent(btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.TOTAL_OUTSTANDING), line, 2, 2, 1);
        // Runs last because it touches almost every widget created above.
        fillDefaults();
    }

    @Override
    public boolean actionOk() {
        int dayNr;
        long minRoute, maxRoute;
        int minMonth = -1;
        String minBUCode, maxBUCode, minChain, maxChain, minDepot, maxDepot;
        // A specific day was asked for but none chosen; stop with an error before any other check.
        if (cmbDay.getSelectedItem() == null && (cbAllDays.isSelected() == false)) {
            JOptionPane.showMessageDialog(this, res.getString("msgDay_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Ticked All gives the bounds " " and "ZZZZZZ" for the business unit code range; otherwise
        // the codes of the two chosen units are used.
        if (cbAllBusinessUnits.isSelected()) { minBUCode = " "; maxBUCode = "ZZZZZZ"; }
        else if (cmbFromBusinessUnit.getSelectedItem() == null || cmbToBusinessUnit.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgBU_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else { minBUCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode(); maxBUCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode(); }
        // Chains follow the same rule: wide bounds when All is ticked, an error when either end is
        // empty, else the two chain codes.
        if (cbAllChains.isSelected()) { minChain = " "; maxChain = "ZZZZZZ"; }
        else if (cmbFromChain.getSelectedItem() == null || cmbToChain.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgChain_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else { minChain = ((Chain)cmbFromChain.getSelectedItem()).getCode(); maxChain = ((Chain)cmbToChain.getSelectedItem()).getCode(); }
        // Depots use the same bounds rule; a locked depot range from two different business units
        // always has All ticked here.
        if (cbAllDepots.isSelected()) { minDepot = " "; maxDepot = "ZZZZZZ"; }
        else if (cmbFromDepot.getSelectedItem() == null || cmbToDepot.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgDepot_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else { minDepot = ((Depot)cmbFromDepot.getSelectedItem()).getCode(); maxDepot = ((Depot)cmbToDepot.getSelectedItem()).getCode(); }
        // Day number 0 is sent when All days is ticked; otherwise the chosen day's number.
        if (cbAllDays.isSelected()) { dayNr = 0; }
        else if (cmbDay.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgDay_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else { dayNr = ((Day)cmbDay.getSelectedItem()).getDayNumber(); }
        // All routes becomes the numeric range 0 to 999999.
        if (cbAllRoutes.isSelected()) { minRoute = 0; maxRoute = 999999; }
        else {
            // Combo mode takes the route numbers of the chosen routes; number-field mode takes the
            // typed values, and an empty field stops with the same route error.
            if (selectionEU) {
                if (cmbFromRoute.getSelectedItem() == null || cmbToRoute.getSelectedItem() == null) {
                    JOptionPane.showMessageDialog(this, res.getString("msgRoute_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
                maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
            }
            else {
                if (txtRouteMin.getText().equals("") || txtRouteMax.getText().equals("")) {
                    JOptionPane.showMessageDialog(this, res.getString("msgRoute_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                else {
                    minRoute = txtRouteMin.getValue();
                    maxRoute = txtRouteMax.getValue();
                }
            }        }
        // checking if we need to translate or no
        Language language = null;
        // The current language is used when its descriptions are to be translated; otherwise the
        // language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) { language = ABSSettings.getCurrentLanguage(); }
        else { language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage(); }
        // get last version of record from the database
        try {language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);}
        catch(Exception ex) {ExceptionHandler.handle(ex);}
        String langCode = language.getCode();
        // All widget values are read here, on the calling thread, and copied into the thread's
        // fields.
        try {
            (new MyThread(minBUCode, maxBUCode, minChain, maxChain, minDepot, maxDepot, dayNr, minRoute, maxRoute,
                            cmbSalesMonth.getSelectedABSMonth(), btnLayout.getSelectedValue(), btnGroupSortOrder.getSelectedValue(),
                            cbPreview.isSelected(), cbSelections.isSelected(), langCode)).start();
            // The dialog reports success as soon as the thread has started; the report itself runs
            // later in the background.
            return true;
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            // False only when building or starting the thread throws, so the dialog stays open.
            return false;
        }
    }

    /**
     *  This class is the Thread that StartsReport.
     */
    private class MyThread extends Thread {
        /**
         * Copies of the selection taken in actionOk, so the report does not depend on widget
         * changes made after OK.
         */
        String minBUCode, maxBUCode, minChain, maxChain, minDepot, maxDepot;
        int dayNr, groupSortOrder;
        long minRoute, maxRoute;
        int month;
        boolean preview, selections;
        int groupShowLayout;
        String langCode;

        MyThread(String minBUCode, String maxBUCode, String minChain, String maxChain, String minDepot, String maxDepot, int dayNr, long minRoute, long maxRoute,
                    int month, int groupShowLayout, int groupSortOrder, boolean preview, boolean selections, String langCode) throws RemoteException {
            // A daemon thread does not keep the JVM running if the application closes while the
            // report is still being built.
            setDaemon(true);
            this.minBUCode = minBUCode;
            this.maxBUCode = maxBUCode;
            this.minChain = minChain;
            this.maxChain = maxChain;
            this.minDepot = minDepot;
            this.maxDepot = maxDepot;
            this.dayNr = dayNr;
            this.minRoute = minRoute;
            this.maxRoute = maxRoute;
            this.month = month;
            this.groupShowLayout = groupShowLayout;
            this.groupSortOrder = groupSortOrder;
            this.preview = preview;
            this.selections = selections;
            this.langCode = langCode;
        }

        @Override
        public void run() {
            try {
                // Stays 0 when the ARAGINGMETHOD setting cannot be read; the error is shown and
                // the report still runs.
                int arAggingMethod = 0;
                try{arAggingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");}
                catch (Exception e){ExceptionHandler.handle(e);}
                // get proper REPORT file name
                ReportEngineNew ren = null;
                // The layout is read live from btnLayout, while the sort order comes from the
                // copied field. CONDENSED with any sort order, or ALLCOLUMNS sorted by ROUTE, uses
                // file 1; ALLCOLUMNS sorted by CHAIN or TOTAL_OUTSTANDING uses file 2.
                if (btnLayout.getSelectedValue() == ShowCustomerRBBtnGroup.CONDENSED
                        || (groupSortOrder == SortOrderRBBtnGroup.ROUTE && (btnLayout.getSelectedValue() == ShowCustomerRBBtnGroup.ALLCOLUMNS))) {
                    ren = new ReportEngineNew("AgedAmountsVersusTotalSales1.rpt");
                }
                else if (btnLayout.getSelectedValue() == ShowCustomerRBBtnGroup.ALLCOLUMNS
                        && (groupSortOrder == SortOrderRBBtnGroup.CHAIN || groupSortOrder == SortOrderRBBtnGroup.TOTAL_OUTSTANDING)) {
                    ren = new ReportEngineNew("AgedAmountsVersusTotalSales2.rpt");
                }
                // Every parameter is passed as a string; numbers and booleans go through
                // String.valueOf, for example day 0 becomes "0".
                ren.setParameter("{?PARAM_FROM_BUSINESSUNIT}", minBUCode);
                ren.setParameter("{?PARAM_TO_BUSINESSUNIT}", maxBUCode);
                ren.setParameter("{?PARAM_FROM_ARCHAIN}", minChain);
                ren.setParameter("{?PARAM_TO_ARCHAIN}", maxChain);
                ren.setParameter("{?PARAM_FROM_DEPOT}", minDepot);
                ren.setParameter("{?PARAM_TO_DEPOT}", maxDepot);
                ren.setParameter("{?PARAM_DELIVERYDAY}", String.valueOf(dayNr));
                ren.setParameter("{?PARAM_FROM_ROUTE}", String.valueOf(minRoute));
                ren.setParameter("{?PARAM_TO_ROUTE}", String.valueOf(maxRoute));
                ren.setParameter("{?PARAM_MONTH}", String.valueOf(month));
                ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(groupShowLayout));
                ren.setParameter("{?PARAM_SORTORDER}", String.valueOf(groupSortOrder));
                ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
                // The current system user's ID is read from the server here, on the report thread.
                ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
                ren.setParameter("{?PARAM_LANGUAGE}", langCode);
                
                //create report object
                ReportParam rp = new ReportParam(arAggingMethod);
                Date cDate = new Date(System.currentTimeMillis());
                // Aging method 2 gets an extra per-month date calculation based on today's date.
                if(arAggingMethod == 2){
                    ABSUtil.fillDateValuesForAggingMethodPerMonth(cDate, arAggingMethod);
                }
                ArrayList parameters = new ArrayList<>();
                parameters.add(rp);
                // Stays -1 until the server returns the ID of the stored report parameters.
                long reportRunID = -1;
                try{reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);}
                catch (Exception e){ExceptionHandler.handle(e); return;}
                // If creating the report parameters failed, the error is shown and the report is
                // not run.
                ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
                
                // show a preview or print directly
                if (preview) {PrintingEngineManager.getInstance().printPreview(ren);}
                else {PrintingEngineManager.getInstance().print(ren);}
            }
            catch (Exception e) {ExceptionHandler.handle(e);}
        }
    }

    // Keeps the sort order, day and route controls consistent with the layout. Condensed forces
    // ROUTE sort with every sort button locked, All days and All routes ticked and locked, and
    // empty typed route fields. The other layout unlocks the sort buttons and All days but resets
    // to ROUTE and All days; in combo mode All routes stays locked until a day is chosen.
    private class MyRBChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // The listener is added only to btnLayout, and this check limits it to events from
            // that group.
            if (evt.getSource() == btnLayout) {
                if (btnLayout.getSelectedValue() == ShowCustomerRBBtnGroup.CONDENSED) {
                    btnGroupSortOrder.setSelectedValue(SortOrderRBBtnGroup.ROUTE);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.ROUTE).setEnabled(false);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.CHAIN).setEnabled(false);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.TOTAL_OUTSTANDING).setEnabled(false);
                    cbAllDays.setSelected(true);
                    cbAllDays.setEnabled(false);
                    cmbDay.setEnabled(false);
                    cbAllRoutes.setSelected(true);
                    cbAllRoutes.setEnabled(false);
                    if (selectionEU == false) {
                        txtRouteMin.setText("");
                        txtRouteMax.setText("");
                        txtRouteMin.setEnabled(false);
                        txtRouteMax.setEnabled(false);
                    }
                }
                else {
                    btnGroupSortOrder.setSelectedValue(SortOrderRBBtnGroup.ROUTE);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.ROUTE).setEnabled(true);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.CHAIN).setEnabled(true);
                    btnGroupSortOrder.getRBButton(SortOrderRBBtnGroup.TOTAL_OUTSTANDING).setEnabled(true);
                    cbAllDays.setSelected(true);
                    cbAllDays.setEnabled(true);
                    // The day combo stays disabled because All days has just been ticked;
                    // unticking it runs setDaySelectionEnabled, which enables the combo.
                    cmbDay.setEnabled(false);
                    if (selectionEU == false) {
                        cbAllRoutes.setEnabled(true);
                    }
                }
            }
        }
    }

    /** Creates the radio buttons for Group Sort Order
     * 
     */
    private class SortOrderRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * These values are what btnGroupSortOrder.getSelectedValue returns and what is sent as
         * PARAM_SORTORDER; fillDefaults selects 1, ROUTE.
         */
        static final int ROUTE = 1;
        static final int CHAIN = 2;
        static final int TOTAL_OUTSTANDING = 3;

        /**
         * Each index pairs a sort value with its label from res, so this inner class can only be
         * created after initializeMainPanel has loaded the bundle.
         */
        SortOrderRBBtnGroup() {
            optionValues = new int[4];
            optionText = new String[4];

            optionValues[0] = ROUTE;
            optionText[0] = res.getString("rbRoute");

            optionValues[1] = CHAIN;
            optionText[1] = res.getString("rbChain");

            optionValues[2] = TOTAL_OUTSTANDING;
            optionText[2] = res.getString("rbDescOutstanding");
        }
    }

    /** Creates the radio buttons for Group Showing Layout
     *
     */
    private class ShowCustomerRBBtnGroup extends ABSRBBtnGroupModel {
        /**
         * These values are sent as PARAM_LAYOUT and also decide the report file in MyThread;
         * fillDefaults selects 0, CONDENSED.
         */
        static final int CONDENSED = 0;
        static final int ALLCOLUMNS = 1;

        /**
         * Pairs each layout value with its label from res, in the same way as SortOrderRBBtnGroup.
         */
        ShowCustomerRBBtnGroup() {
            optionValues = new int[3];
            optionText = new String[3];

            optionValues[0] = CONDENSED;
            optionText[0] = res.getString("rbCondensed");

            optionValues[1] = ALLCOLUMNS;
            optionText[1] = res.getString("rbDetailed");
        }
    }
}
