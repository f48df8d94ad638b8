/*
 * Builds a dialog that collects the criteria for a sales journal report and runs the report on a
 * background thread. The criteria are a date window, from/to ranges of plants, business units,
 * processing business units, depots, routes and sales journal groups, and level and output
 * options. initializeMainPanel creates the controls, wires their listeners, lays them out and ends
 * with fillDefaults. Each All checkbox drives a matching set...SelectionEnabled method, and a
 * single chosen plant or processing business unit decides whether depots and routes may be
 * narrowed, refreshing their lists for that ID. actionOk validates the inputs in a fixed order,
 * turns each All box into fixed outer bounds, copies every value into a MyThread and starts it,
 * and that thread prints or previews the report.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection criteria form for the sales journal report.
 */
public class ReportSalesJournalForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle assigned in initializeMainPanel. The dialog title, every label text and
     * every validation message come from it, so no lookup may run before that method has assigned
     * it.
     */
    ABSResourceBundle res;
    /**
     * Heading shown above the level checkboxes; it is the only component placed with
     * addFilledComponent.
     */
    JABSFaddingLabel lblShowLevels;
    /**
     * Each criterion has a from label and control, a to label and control and, for all but the
     * dates, an All checkbox. While All is selected, the matching set...SelectionEnabled method
     * keeps the from/to controls cleared and disabled.
     */
    private JLabel lblFromDate;
    private JABSDateField dfMinDate;
    private JLabel lblToDate;
    private JABSDateField dfMaxDate;
    private JLabel lblFromPlant;
    private PlantComboBox cmbMinPlant;
    private JLabel lblToPlant;
    private PlantComboBox cmbMaxPlant;
    private JABSCheckBox cbAllPlants;
    private JLabel lblFromBusinessUnit;
    private BusinessUnitComboBox cmbMinBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbMaxBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    private JLabel lblFromPrcBusinessUnit;
    private BusinessUnitComboBox cmbMinPrcBusinessUnit;
    private JLabel lblToPrcBusinessUnit;
    private BusinessUnitComboBox cmbMaxPrcBusinessUnit;
    private JABSCheckBox cbAllPrcBusinessUnits;
    private JLabel lblFromDepot;
    private JLabel lblToDepot;
    private DepotComboBox cmbFromDepot;
    private DepotComboBox cmbToDepot;
    private JABSCheckBox cbAllDepots;
    private JLabel lblFromRoute;
    private RouteComboBox cmbMinRoute;
    private JLabel lblToRoute;
    private RouteComboBox cmbMaxRoute;
    private JABSCheckBox cbAllRoutes;
    private JLabel lblFromSalesJournalGroup;
    private SalesJournalGroupComboBox cmbMinSalesJournalGroup;
    private JLabel lblToSalesJournalGroup;
    private SalesJournalGroupComboBox cmbMaxSalesJournalGroup;
    private JABSCheckBox cbAllSalesJournals;
    /**
     * Level and output flags are read once in actionOk and passed to the report as "true"/"false"
     * strings; cbPageBreak is tied to cbRouteLevel through checkRouteLevelSelected.
     */
    private JABSCheckBox cbBusinessUnitLevel;
    private JABSCheckBox cbRouteLevel;
    private JABSCheckBox cbDepotLevel;
    private JABSCheckBox cbTurnoverGroupLevel;
    private JABSCheckBox cbPageBreak;
    private JABSCheckBox cbPrintSelections;
    private JABSCheckBox cbPreview;

    Plant minPlant;
    Plant maxPlant;


    /**
     * The title lookup uses res, which is only assigned in initializeMainPanel, so that method
     * must already have run by the time super(f) returns.
     */
    public ReportSalesJournalForm( Frame f ) throws Exception {
        super( f );
        setTitle( res.getString( "titleSales_Journal" ) );


    }


    /**
     * Puts every control into its starting state: a one-week date window, All selected for every
     * range, all level options on and preview on. It touches every component, so it may only run
     * after initializeMainPanel has created them.
     */
    private void fillDefaults()
    {

        // The window ends today and starts seven days earlier. Both ends come from the current
        // clock at the moment the defaults are filled, not when the report is run.
        dfMinDate.setDate( ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()),-7) );
        dfMaxDate.setDate( new Date( System.currentTimeMillis() ) );

        // Plants are reset first because setPlantSelectionEnabled(false) also resets the business
        // unit, processing business unit and route boxes to All. The explicit calls that follow
        // then restate the same state.
        setPlantSelectionEnabled( false );
        cbAllPlants.setSelected( true );
        cbAllPlants.setEnabled( true );
        cmbMinPlant.clearField();
        cmbMaxPlant.clearField();

        setBusinessUnitSelectionEnabled( false );
        cbAllBusinessUnits.setSelected( true );
        cbAllBusinessUnits.setEnabled( true );

        setPrcBusinessUnitSelectionEnabled( false );
        cbAllPrcBusinessUnits.setSelected( true );
        cbAllPrcBusinessUnits.setEnabled( true );

        // The depot and route All boxes start selected but disabled. They only become enabled once
        // checkPlantSelection sees a single plant, or a single processing business unit is chosen.
        setDepotSelectionEnabled( false );
        cbAllDepots.setSelected(true);
        cbAllDepots.setEnabled(false);

        setRouteSelectionEnabled( false );

        cbAllRoutes.setSelected( true );
        cbAllRoutes.setEnabled( false );

        setSalesJournalSelectionEnabled( false );

        cbAllSalesJournals.setSelected( true );
        cbAllSalesJournals.setEnabled( true );

        // With cbRouteLevel on, checkRouteLevelSelected would also leave cbPageBreak selected and
        // enabled, so both start on together.
        cbBusinessUnitLevel.setSelected( true );
        cbDepotLevel.setSelected( true );
        cbRouteLevel.setSelected( true );
        cbTurnoverGroupLevel.setSelected( true );
        cbPageBreak.setSelected( true );
        cbPrintSelections.setSelected( true );


        cbPreview.setSelected( true );

        // The business unit lists are loaded with the same -1 argument used elsewhere whenever no
        // single plant is chosen.
        cmbMinBusinessUnit.refreshForCurrentUserGroup(-1);
        cmbMaxBusinessUnit.refreshForCurrentUserGroup(-1);
        cmbMinPrcBusinessUnit.refreshForCurrentUserGroup(-1);
        cmbMaxPrcBusinessUnit.refreshForCurrentUserGroup(-1);
    }

    /**
     * Runs whenever either plant combo fires an action. When both ends name the same plant it
     * unlocks the depot and route All boxes and reloads every dependent list for that plant.
     * Otherwise it locks depots and routes to All and reloads the lists with -1. It does nothing
     * while either end is empty, which is the case while cbAllPlants is selected, because the
     * plant combos are cleared then.
     */
    public void checkPlantSelection() {
        if ((cmbMinPlant.getSelectedItem() != null)&&(cmbMaxPlant.getSelectedItem() != null)) {
            // Equality is by Plant.equals, not by code or ID, so the same plant chosen at both
            // ends is what unlocks the narrower criteria.
            if (((Plant) cmbMinPlant.getSelectedItem()).equals((Plant) cmbMaxPlant.getSelectedItem()) ) {
                // The All boxes stay selected and only become clickable. Narrowing depots or
                // routes still needs the user to untick them, which calls setDepotSelectionEnabled
                // or setRouteSelectionEnabled.
                cbAllDepots.setSelected(true);
                cbAllDepots.setEnabled( true );
                setDepotSelectionEnabled( false );

                cbAllRoutes.setSelected(true);
                cbAllRoutes.setEnabled(true);
                setRouteSelectionEnabled(false);

                // The single plant's ID scopes the business unit, processing business unit, depot
                // and route lists below.
                long plantID = ((Plant)cmbMinPlant.getSelectedItem()).getID();
                cmbMinBusinessUnit.refreshForCurrentUserGroup(plantID);
                cmbMaxBusinessUnit.refreshForCurrentUserGroup(plantID);

                // Any exception from the two processing business unit refreshes is caught and
                // dropped, so the depot and route refreshes below still run.
                try{cmbMinPrcBusinessUnit.refreshForCurrentUserGroup(plantID);}catch(Exception e){}
                try{cmbMaxPrcBusinessUnit.refreshForCurrentUserGroup(plantID);}catch(Exception e){}

                cmbFromDepot.refresh(plantID);
                cmbToDepot.refresh(plantID);

                cmbMinRoute.refresh(plantID);
                cmbMaxRoute.refresh(plantID);
            } else {
                // Differing plants lock depots and routes to All, because their lists can only be
                // loaded for one plant.
                cbAllDepots.setSelected(true);
                cbAllDepots.setEnabled(false);
                setDepotSelectionEnabled(false);

                cbAllRoutes.setSelected(true);
                cbAllRoutes.setEnabled(false);
                setRouteSelectionEnabled(false);

                cmbMinBusinessUnit.refreshForCurrentUserGroup(-1);
                cmbMaxBusinessUnit.refreshForCurrentUserGroup(-1);

                cmbMinPrcBusinessUnit.refreshForCurrentUserGroup(-1);
                cmbMaxPrcBusinessUnit.refreshForCurrentUserGroup(-1);

                cmbFromDepot.refresh(-1);
                cmbToDepot.refresh(-1);
                cmbMinRoute.refresh(-1);
                cmbMaxRoute.refresh(-1);

            }
            // Whichever branch ran, the business unit, processing business unit and route
            // selections are cleared, because they may belong to the lists that were just
            // replaced. The depot fields were already cleared by setDepotSelectionEnabled(false)
            // in both branches.
            cmbMinBusinessUnit.clearField();
            cmbMaxBusinessUnit.clearField();

            cmbMinPrcBusinessUnit.clearField();
            cmbMaxPrcBusinessUnit.clearField();

            cmbMinRoute.clearField();
            cmbMaxRoute.clearField();
        }
    }

    /**
     * Page break is only offered while the route level is shown. Turning the route level off
     * clears and disables it, and turning it back on always re-selects it, so an earlier manual
     * untick is not remembered.
     */
    public void checkRouteLevelSelected() {
        if (!cbRouteLevel.isSelected()){
            cbPageBreak.setSelected(false);
            cbPageBreak.setEnabled(false);
        } else {
            cbPageBreak.setSelected(true);
            cbPageBreak.setEnabled(true);
        }
    }

    /**
     * Shared pattern of the set...SelectionEnabled methods. Disabling clears both ends before
     * locking them. Enabling unlocks them and selects the whole list, with the first entry in the
     * from combo and the last in the to combo.
     */
    private void setSalesJournalSelectionEnabled(boolean enabled) {
        if (!enabled)
        {
            cmbMinSalesJournalGroup.clearField();
            cmbMaxSalesJournalGroup.clearField();
        }
        cmbMinSalesJournalGroup.setEnabled(enabled);
        cmbMaxSalesJournalGroup.setEnabled(enabled);
        if(enabled)
        {
            // For a list of 5 groups, the from combo gets index 0 and the to combo gets index 4,
            // so the default narrowed range still spans every group.
            cmbMinSalesJournalGroup.setSelectedIndex(0);
            cmbMaxSalesJournalGroup.setSelectedIndex(cmbMaxSalesJournalGroup.getModel().getSize()-1);
        }
    }

    /**
     * Called with the negation of cbAllBusinessUnits, and with false from fillDefaults and
     * setPlantSelectionEnabled. It affects only the two business unit combos.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbMinBusinessUnit.clearField();
            cmbMaxBusinessUnit.clearField();

        }
        cmbMinBusinessUnit.setEnabled(enabled);
        cmbMaxBusinessUnit.setEnabled(enabled);

        if(enabled)
        {
            cmbMinBusinessUnit.setSelectedIndex(0);
            cmbMaxBusinessUnit.setSelectedIndex(cmbMaxBusinessUnit.getModel().getSize()-1);
        }
    }

    /**
     * Same clear/lock or unlock/full-range pattern as the other ranges, and additionally decides
     * whether depots and routes can be narrowed. That is allowed only when the from and to
     * processing business units have the same ID, and the depot and route lists are then reloaded
     * for that ID.
     */
    private void setPrcBusinessUnitSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbMinPrcBusinessUnit.clearField();
            cmbMaxPrcBusinessUnit.clearField();

        }
        cmbMinPrcBusinessUnit.setEnabled(enabled);
        cmbMaxPrcBusinessUnit.setEnabled(enabled);

        if(enabled)
        {
            cmbMinPrcBusinessUnit.setSelectedIndex(0);
            cmbMaxPrcBusinessUnit.setSelectedIndex(cmbMaxPrcBusinessUnit.getModel().getSize()-1);

            // Right after the full-range selection, both ends match only when the list holds a
            // single unit. For example, with 3 units, indexes 0 and 2 differ, so depots and routes
            // fall to the locked All state below.
            if ((cmbMinPrcBusinessUnit.getSelectedItem() != null)&&(cmbMaxPrcBusinessUnit.getSelectedItem() != null)&&
                    (((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID() ==
                            ((BusinessUnit) cmbMaxPrcBusinessUnit.getSelectedItem()).getID())) {
                cbAllDepots.setEnabled(true);
                cmbFromDepot.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                cmbToDepot.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
            } else {
                // This branch disables the depot and route combos directly without clearing them,
                // and forces their All boxes on, so actionOk ignores whatever they still show.
                cbAllDepots.setEnabled(false);
                cbAllDepots.setSelected(true);
                cmbFromDepot.setEnabled(false);
                cmbToDepot.setEnabled(false);
            }

            if ((cmbMinPrcBusinessUnit.getSelectedItem() != null) && (cmbMaxPrcBusinessUnit.getSelectedItem() != null) &&
                    (((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID() ==
                            ((BusinessUnit) cmbMaxPrcBusinessUnit.getSelectedItem()).getID())) {
                cbAllRoutes.setEnabled(true);
                cmbMinRoute.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                cmbMaxRoute.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
            } else {
                cbAllRoutes.setEnabled(false);
                cbAllRoutes.setSelected(true);
                cmbMinRoute.setEnabled(false);
                cmbMaxRoute.setEnabled(false);
            }
        } else {
            // Ticking All for processing business units disables both the depot and route All
            // boxes but leaves their selected state and their combos as they were.
            cbAllDepots.setEnabled(false);
            cbAllRoutes.setEnabled(false);
        }
    }

    /**
     * Used by the depot All box and by checkPlantSelection. When enabling, it selects the first
     * and last entries of whatever list the last refresh loaded.
     */
    private void setDepotSelectionEnabled(boolean enabled) {
        if (!enabled)
        {
            cmbFromDepot.clearField();
            cmbToDepot.clearField();
        }

        cmbFromDepot.setEnabled(enabled);
        cmbToDepot.setEnabled(enabled);

        if (enabled) {
            cmbFromDepot.setSelectedIndex(0);
            cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() - 1);
        }

    }

    /**
     * Route counterpart of setDepotSelectionEnabled. The full-range default means the narrowed
     * range starts at the lowest and ends at the highest route number in the loaded list.
     */
    private void setRouteSelectionEnabled(boolean enabled)
    {
        if (! enabled)
        {
            cmbMinRoute.clearField();
            cmbMaxRoute.clearField();
        }

        cmbMinRoute.setEnabled( enabled );
        cmbMaxRoute.setEnabled( enabled );

        if(enabled)
        {
            cmbMinRoute.setSelectedIndex( 0 );
            cmbMaxRoute.setSelectedIndex( cmbMaxRoute.getModel().getSize()-1 );
        }
    }

    /**
     * Called with the negation of cbAllPlants. Disabling clears both plant ends and resets
     * business units, processing business units and routes to All. The second block re-runs the
     * processing business unit check for depots and routes. The last block reloads the business
     * unit lists, either unscoped or for the from plant.
     */
    private void setPlantSelectionEnabled( boolean enabled )
    {
        if(! enabled)
        {
            cmbMinPlant.clearField();
            cmbMaxPlant.clearField();
            cbAllBusinessUnits.setSelected(true);
            cbAllBusinessUnits.setEnabled(true);
            setBusinessUnitSelectionEnabled(false);

            cbAllPrcBusinessUnits.setEnabled(true);
            cbAllPrcBusinessUnits.setSelected(true);
            setPrcBusinessUnitSelectionEnabled(false);

            cbAllRoutes.setSelected(true);
            cbAllRoutes.setEnabled(false);
            setRouteSelectionEnabled(false);
        }

        // After a disable, cbAllPrcBusinessUnits has just been selected, so this block only runs
        // when plants are being enabled while a specific processing business unit range is in
        // effect.
        if (! cbAllPrcBusinessUnits.isSelected()) {
            if ((cmbMinPrcBusinessUnit.getSelectedItem() != null)&&(cmbMaxPrcBusinessUnit.getSelectedItem() != null)&&
                    (((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID() ==
                            ((BusinessUnit) cmbMaxPrcBusinessUnit.getSelectedItem()).getID())) {
                cbAllDepots.setEnabled(true);
                cmbFromDepot.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                cmbToDepot.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
            } else {
                cbAllDepots.setEnabled(false);
                cbAllDepots.setSelected(true);
                cmbFromDepot.setEnabled(false);
                cmbToDepot.setEnabled(false);
            }

            if ((cmbMinPrcBusinessUnit.getSelectedItem() != null) && (cmbMaxPrcBusinessUnit.getSelectedItem() != null) &&
                    (((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID() ==
                            ((BusinessUnit) cmbMaxPrcBusinessUnit.getSelectedItem()).getID())) {
                cbAllRoutes.setEnabled(true);
                cmbMinRoute.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                cmbMaxRoute.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
            } else {
                cbAllRoutes.setEnabled(false);
                cbAllRoutes.setSelected(true);
                cmbMinRoute.setEnabled(false);
                cmbMaxRoute.setEnabled(false);
            }
        }

        cmbMinPlant.setEnabled( enabled );
        cmbMaxPlant.setEnabled( enabled );

        // Enabling selects the first plant in the from combo and the last in the to combo. With
        // more than one plant they differ, so checkPlantSelection would keep depots and routes
        // locked.
        if (enabled)
        {
            cmbMinPlant.setSelectedIndex(0);
            cmbMaxPlant.setSelectedIndex(cmbMaxPlant.getModel().getSize()-1);
        }

        // The disable path always leaves cbAllRoutes selected, so it reloads the business unit
        // lists with -1.
        if (cbAllRoutes.isSelected()) {
            cmbMinBusinessUnit.refreshForCurrentUserGroup(-1);
            cmbMaxBusinessUnit.refreshForCurrentUserGroup(-1);

            cmbMinPrcBusinessUnit.refreshForCurrentUserGroup(-1);
            cmbMaxPrcBusinessUnit.refreshForCurrentUserGroup(-1);
        } else {
            // Reached only when cbAllRoutes is unticked, so the from plant combo must hold a plant
            // here. The cast and getID are applied to its selection without a null check.
            long plantID = ((Plant)cmbMinPlant.getSelectedItem()).getID();
            cmbMinBusinessUnit.refreshForCurrentUserGroup(plantID);
            cmbMaxBusinessUnit.refreshForCurrentUserGroup(plantID);

            cmbMinPrcBusinessUnit.refreshForCurrentUserGroup(plantID);
            cmbMaxPrcBusinessUnit.refreshForCurrentUserGroup(plantID);
        }
    }

    /**
     * Creates every control, attaches its listener and places it on the grid, then calls
     * fillDefaults. The bundle is loaded first because every text below and the constructor's
     * title come from res.
     */
    @Override
    public void initializeMainPanel() throws Exception {
        // The bundle name is used exactly as written; a lookup with a different spelling would
        // load a different bundle.
        res = ABSResourceBundle.getBundle("ReportSalesJurnal_Res");
        lblFromDate = new JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfMinDate = new JABSDateField();
        lblFromDate.setLabelFor(dfMinDate);
        lblToDate = new JLabel();
        lblToDate.setText(res.getString("lblToDate_Text"));
        dfMaxDate = new JABSDateField();
        lblToDate.setLabelFor(dfMaxDate);
        dfMinDate.setNotNull(true);
        dfMinDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        dfMaxDate.setNotNull(true);
        dfMaxDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        linkFromToField(dfMinDate, dfMaxDate);

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        cmbMinPlant = PlantComboBox.createComboBox(false);
        cmbMinPlant.setNotNull(true);
        cmbMinPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromPlant.setLabelFor(cmbMinPlant);
        // Both plant combos call checkPlantSelection, so the depot and route state is re-evaluated
        // whichever end changes last.
        cmbMinPlant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkPlantSelection();
            }});

        lblToPlant = new JLabel();
        // All the to labels in this form share the lblToDate_Text key.
        lblToPlant.setText(res.getString( "lblToDate_Text" ) );
        cmbMaxPlant = PlantComboBox.createComboBox(false);
        cmbMaxPlant.setNotNull(true);
        cmbMaxPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToPlant.setLabelFor(cmbMaxPlant);
        linkFromToField(cmbMinPlant, cmbMaxPlant);
        cmbMaxPlant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkPlantSelection();
            }});
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString( "lblAll" ) );
        // Ticking All locks the plant range; unticking it unlocks the combos and selects the full
        // plant list.
        cbAllPlants.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setPlantSelectionEnabled(!cbAllPlants.isSelected());
            }
        } );


        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbMinBusinessUnit = new BusinessUnitComboBox();
        cmbMinBusinessUnit.setNotNull(true);
        cmbMinBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromBusinessUnit.setLabelFor(cmbMinBusinessUnit);
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString( "lblToDate_Text" ) );
        cmbMaxBusinessUnit = new BusinessUnitComboBox();
        cmbMaxBusinessUnit.setNotNull(true);
        cmbMaxBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToBusinessUnit.setLabelFor(cmbMaxBusinessUnit);
        linkFromToField(cmbMinBusinessUnit, cmbMaxBusinessUnit);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString( "lblAll" ) );
        // Only the business unit combos react; unlike processing business units, this range has no
        // effect on depots or routes.
        cbAllBusinessUnits.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        } );
        lblFromPrcBusinessUnit = new JLabel();
        lblFromPrcBusinessUnit.setText(res.getString("lblFromPrcBusinessUnit_Text"));
        cmbMinPrcBusinessUnit = new BusinessUnitComboBox();
        cmbMinPrcBusinessUnit.setNotNull(true);
        cmbMinPrcBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Choosing a processing business unit re-checks whether depots and routes can be narrowed.
        // As with the max-side listener, differing units reset the "All" boxes and lock the
        // combos.
        cmbMinPrcBusinessUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {

                if ((cmbMinPrcBusinessUnit.getSelectedItem() != null)&&(cmbMaxPrcBusinessUnit.getSelectedItem() != null)&&
                        (((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID() ==
                                ((BusinessUnit) cmbMaxPrcBusinessUnit.getSelectedItem()).getID())) {
                    cbAllDepots.setEnabled(true);
                    cmbFromDepot.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                    cmbToDepot.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                } else {
                    cbAllDepots.setEnabled(false);
                    cbAllDepots.setSelected(true);
                    cmbFromDepot.setEnabled(false);
                    cmbToDepot.setEnabled(false);
                }

                if ((cmbMinPrcBusinessUnit.getSelectedItem() != null)&&(cmbMaxPrcBusinessUnit.getSelectedItem() != null)&&
                        (((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID() ==
                                ((BusinessUnit) cmbMaxPrcBusinessUnit.getSelectedItem()).getID())) {
                    cbAllRoutes.setEnabled(true);
                    cmbMinRoute.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                    cmbMaxRoute.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                } else {
                    cbAllRoutes.setEnabled(false);
                    cbAllRoutes.setSelected(true);
                    cmbMinRoute.setEnabled(false);
                    cmbMaxRoute.setEnabled(false);
                }

            }});
        lblFromPrcBusinessUnit.setLabelFor(cmbMinPrcBusinessUnit);
        lblToPrcBusinessUnit = new JLabel();
        lblToPrcBusinessUnit.setText(res.getString( "lblToDate_Text" ) );
        cmbMaxPrcBusinessUnit = new BusinessUnitComboBox();
        cmbMaxPrcBusinessUnit.setNotNull(true);
        cmbMaxPrcBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToPrcBusinessUnit.setLabelFor(cmbMaxPrcBusinessUnit);
        linkFromToField(cmbMinPrcBusinessUnit, cmbMaxPrcBusinessUnit);
        // Mirrors the from-side listener, so the equality test runs after whichever end changes.
        // Depot and route lists are reloaded from the from unit's ID, which in that branch equals
        // the to unit's ID.
        cmbMaxPrcBusinessUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {

                if ((cmbMinPrcBusinessUnit.getSelectedItem() != null)&&(cmbMaxPrcBusinessUnit.getSelectedItem() != null)&&
                        (((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID() ==
                                ((BusinessUnit) cmbMaxPrcBusinessUnit.getSelectedItem()).getID())) {
                    cbAllDepots.setEnabled(true);
                    cmbFromDepot.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                    cmbToDepot.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                } else {
                    cbAllDepots.setEnabled(false);
                    cbAllDepots.setSelected(true);
                    cmbFromDepot.setEnabled(false);
                    cmbToDepot.setEnabled(false);
                }

                if ((cmbMinPrcBusinessUnit.getSelectedItem() != null)&&(cmbMaxPrcBusinessUnit.getSelectedItem() != null)&&
                        (((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID() ==
                                ((BusinessUnit) cmbMaxPrcBusinessUnit.getSelectedItem()).getID())) {
                    cbAllRoutes.setEnabled(true);
                    cmbMinRoute.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                    cmbMaxRoute.refresh(((BusinessUnit) cmbMinPrcBusinessUnit.getSelectedItem()).getID());
                } else {
                    cbAllRoutes.setEnabled(false);
                    cbAllRoutes.setSelected(true);
                    cmbMinRoute.setEnabled(false);
                    cmbMaxRoute.setEnabled(false);
                }

            }});

        cbAllPrcBusinessUnits = new JABSCheckBox();
        cbAllPrcBusinessUnits.setText(res.getString("lblAll"));
        // Routes through setPrcBusinessUnitSelectionEnabled so the depot and route locks are
        // recomputed together with the range.
        cbAllPrcBusinessUnits.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setPrcBusinessUnitSelectionEnabled(!cbAllPrcBusinessUnits.isSelected());
            }
        } );

        lblFromDepot = new JLabel();
        lblFromDepot.setText(res.getString("lblFromDepot_Text"));
        cmbFromDepot = DepotComboBox.createComboBox();
        cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDepot.setNotNull(true);
        lblToDepot = new JLabel();
        lblToDepot.setText(res.getString( "lblToDate_Text" ) );
        cmbToDepot = DepotComboBox.createComboBox();
        cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDepot.setNotNull(true);
        linkFromToField(cmbFromDepot, cmbToDepot);

        cbAllDepots = new JABSCheckBox();
        cbAllDepots.setText(res.getString("lblAll"));
        // The depot All box can only be clicked once a single plant or processing business unit
        // has enabled it, so unticking it always finds a scoped depot list.
        cbAllDepots.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDepotSelectionEnabled(!cbAllDepots.isSelected());
            }
        });

        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));
        cmbMinRoute = RouteComboBox.createComboBox(true);
        cmbMinRoute.setRouteActive("");
        cmbMinRoute.setNotNull(true);
        cmbMinRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromRoute.setLabelFor(cmbMinRoute);
        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString( "lblToDate_Text" ) );
        cmbMaxRoute = RouteComboBox.createComboBox(true);
        cmbMaxRoute.setRouteActive("");
        cmbMaxRoute.setNotNull(true);
        cmbMaxRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToRoute.setLabelFor(cmbMaxRoute);

        linkFromToField(cmbMinRoute, cmbMaxRoute);
        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString( "lblAll" ) );
        // As with depots, this box is only enabled after a single plant or processing business
        // unit has scoped the route list.
        cbAllRoutes.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setRouteSelectionEnabled( ! cbAllRoutes.isSelected() );
            }
        } );

        lblFromSalesJournalGroup = new JLabel();
        lblFromSalesJournalGroup.setText	(res.getString("lblFromSalesJournalGroup_Text"));
        cmbMinSalesJournalGroup = SalesJournalGroupComboBox.createComboBox();
        cmbMinSalesJournalGroup.setNotNull(true);
        cmbMinSalesJournalGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromSalesJournalGroup.setLabelFor(cmbMinSalesJournalGroup);
        lblToSalesJournalGroup = new JLabel();
        lblToSalesJournalGroup.setText(res.getString( "lblToDate_Text" ) );
        cmbMaxSalesJournalGroup = SalesJournalGroupComboBox.createComboBox();
        cmbMaxSalesJournalGroup.setNotNull(true);
        cmbMaxSalesJournalGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToSalesJournalGroup.setLabelFor(cmbMaxSalesJournalGroup);
        linkFromToField(cmbMinSalesJournalGroup, cmbMaxSalesJournalGroup);
        cbAllSalesJournals = new JABSCheckBox();
        cbAllSalesJournals.setText(res.getString( "lblAll" ) );
        // Sales journal groups do not depend on any other criterion, so this All box is enabled
        // from the start.
        cbAllSalesJournals.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                setSalesJournalSelectionEnabled( ! cbAllSalesJournals.isSelected() );
            }
        } );

        lblShowLevels = new JABSFaddingLabel();
        lblShowLevels.setText(res.getString("lblShowLevels_Text"));
        cbBusinessUnitLevel = new JABSCheckBox();
        cbBusinessUnitLevel.setText(res.getString("cbBusinessUnitLevel_Text"));
        cbDepotLevel = new JABSCheckBox();
        cbDepotLevel.setText(res.getString("cbDepotLevel_Text"));
        cbRouteLevel = new JABSCheckBox();
        cbRouteLevel.setText(res.getString("cbRouteLevel_Text"));
        // Keeps cbPageBreak in step with the route level each time the route level box is clicked.
        cbRouteLevel.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                checkRouteLevelSelected();

            }
        } );
        cbTurnoverGroupLevel = new JABSCheckBox();
        cbTurnoverGroupLevel.setText(res.getString("cbTurnoverGroupLevel_Text"));
        cbPageBreak = new JABSCheckBox();
        cbPageBreak.setText(res.getString("cbPageBreak_Text"));
        cbPrintSelections = new JABSCheckBox();
        cbPrintSelections.setText(res.getString("cbPrintSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        // now layout
        mainPanel = new ABSGridBagPanel();
        // Each criterion's label, from control, to label, to control and All box share the first
        // number, so each criterion forms one line of the grid, in the same order actionOk
        // validates them.
        mainPanel.addComponent(lblFromDate,2,1);
        mainPanel.addComponent(dfMinDate,2,2,3,1);
        mainPanel.addComponent(lblToDate,2,5);
        mainPanel.addComponent(dfMaxDate,2,6,3,1);
        mainPanel.addComponent(lblFromPlant,3,1);
        mainPanel.addComponent(cmbMinPlant,3,2,3,1);
        mainPanel.addComponent(lblToPlant,3,5);
        mainPanel.addComponent(cmbMaxPlant,3,6,3,1);
        mainPanel.addComponent(cbAllPlants,3,9,1,1);
        mainPanel.addComponent(lblFromBusinessUnit,4,1);
        mainPanel.addComponent(cmbMinBusinessUnit,4,2,3,1);
        mainPanel.addComponent(lblToBusinessUnit,4,5);
        mainPanel.addComponent(cmbMaxBusinessUnit,4,6,3,1);
        mainPanel.addComponent(cbAllBusinessUnits,4,9,1,1);
        mainPanel.addComponent(lblFromPrcBusinessUnit,5,1);
        mainPanel.addComponent(cmbMinPrcBusinessUnit,5,2,3,1);
        mainPanel.addComponent(lblToPrcBusinessUnit,5,5);
        mainPanel.addComponent(cmbMaxPrcBusinessUnit,5,6,3,1);
        mainPanel.addComponent(cbAllPrcBusinessUnits,5,9,1,1);
        mainPanel.addComponent(lblFromDepot,6,1);
        mainPanel.addComponent(cmbFromDepot,6,2,3,1);
        mainPanel.addComponent(lblToDepot,6,5);
        mainPanel.addComponent(cmbToDepot,6,6,3,1);
        mainPanel.addComponent(cbAllDepots,6,9,1,1);
        mainPanel.addComponent(lblFromRoute,7,1);
        mainPanel.addComponent(cmbMinRoute,7,2,3,1);
        mainPanel.addComponent(lblToRoute,7,5);
        mainPanel.addComponent(cmbMaxRoute,7,6,3,1);
        mainPanel.addComponent(cbAllRoutes,7,9,1,1);
        mainPanel.addComponent(lblFromSalesJournalGroup,8,1);
        mainPanel.addComponent(cmbMinSalesJournalGroup,8,2,3,1);
        mainPanel.addComponent(lblToSalesJournalGroup,8,5);
        mainPanel.addComponent(cmbMaxSalesJournalGroup,8,6,3,1);
        mainPanel.addComponent(cbAllSalesJournals,8,9,1,1);
        // The levels heading spans the full width of the grid, and the option boxes are placed
        // below it.
        mainPanel.addFilledComponent(lblShowLevels,9,1, 9,1,2);
        mainPanel.addComponent(cbBusinessUnitLevel,10,2,3,1);
        mainPanel.addComponent(cbPrintSelections,10,6,3,1);
        mainPanel.addComponent(cbDepotLevel,11,2,3,1);
        mainPanel.addComponent(cbPreview,11,6,3,1);
        // The route level box takes a single cell so the page break box, placed on the next line
        // one cell to the right, sits indented under it.
        mainPanel.addComponent(cbRouteLevel,12,2, 1,1);
        mainPanel.addComponent(cbPageBreak,13,3,1,1);
        mainPanel.addComponent(cbTurnoverGroupLevel,14,2,3,1);

        // Defaults are applied last because they drive the listeners' helper methods, which read
        // and change components created above.
        fillDefaults();
    }

    /**
     * Validates the selections in a fixed order: dates, plants, business units, processing
     * business units, depots, routes and sales journal groups. It stops at the first failure with
     * an error dialog and returns false. On success it copies every value into a MyThread and
     * starts it, returning true at once without waiting for the report.
     */
    @Override
    public boolean actionOk() {
        // A missing from date is reported before a missing to date, so only one message appears
        // even when both are empty.
        if (dfMinDate.getDate() == null)
        {
            JOptionPane.showMessageDialog( this,
                    res.getString( "Min_date_should_be" ),
                    res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }
        else
            if (dfMaxDate.getDate() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Max_date_should_be" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }

        // The SQL dates are read only after both null checks, so the comparisons below always have
        // two values.
        Date minDate = dfMinDate.getSQLDate();
        Date maxDate = dfMaxDate.getSQLDate();
        // Equal dates pass, so a one-day window is allowed.
        if( minDate.compareTo( maxDate ) > 0 )
        {
            JOptionPane.showMessageDialog( this,
                    res.getString( "Min_date_Max_date_" ),
                    res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }

        // java.util.Date.compareTo returns exactly -1, 0 or 1, so == 1 means strictly later. A to
        // date exactly twelve months after the from date passes; one day later is rejected.
        if ((maxDate.compareTo(ABSUtil.getDatePlusMonths( minDate, 12))) == 1) {
            JOptionPane.showMessageDialog( this,
                    res.getString("Maximum_one_year"),
                    res.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String minPlantCode ;
        String maxPlantCode ;
        // A specific plant range needs both ends, and their codes must be in String order. For
        // example, "10" sorts before "9", so 10 to 9 is accepted, while "B" to "A" is rejected.
        if (!cbAllPlants.isSelected())
        {
            if (cmbMinPlant.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Min_plant_should_be" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            else
            {
                minPlantCode = ((Plant)cmbMinPlant.getSelectedItem()).getCode();
            }
            if (cmbMaxPlant.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Max_plant_should_be" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            else
            {
                maxPlantCode = ((Plant)cmbMaxPlant.getSelectedItem()).getCode();
            }

            if(minPlantCode.compareTo( maxPlantCode ) > 0)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Minimum_plant_should1" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }

        }
        else
        {
            // With All selected, the plant range runs from a single space to six Zs, so the report
            // always receives both bounds.
            minPlantCode = " ";
            maxPlantCode = "ZZZZZZ";
        }

        String minBusinessUnitCode ;
        String maxBusinessUnitCode ;
        if (!cbAllBusinessUnits.isSelected())
        {
            if (cmbMinBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Min_BU_should_be" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            else
            {
                minBusinessUnitCode = ((BusinessUnit)cmbMinBusinessUnit.getSelectedItem()).getCode();
            }
            if (cmbMaxBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Max_BU_should_be" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            else
            {
                maxBusinessUnitCode = ((BusinessUnit)cmbMaxBusinessUnit.getSelectedItem()).getCode();
            }

            // Business unit codes are ordered the same way as plant codes, by String.compareTo.
            if(minBusinessUnitCode.compareTo( maxBusinessUnitCode ) > 0)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Minimum_BU_should1" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }

        }
        else
        {
            // With All selected, the business unit bounds are the same fixed pair used for plants.
            minBusinessUnitCode = " ";
            maxBusinessUnitCode = "ZZZZZZ";
        }

        //add Prc Business Unit
        String minPrcBusinessUnitCode ;
        String maxPrcBusinessUnitCode ;
        // Processing business units reuse the business unit messages, so an error here reads the
        // same as one for the business unit row.
        if (!cbAllPrcBusinessUnits.isSelected())
        {
            if (cmbMinPrcBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Min_BU_should_be" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            else
            {
                minPrcBusinessUnitCode = ((BusinessUnit)cmbMinPrcBusinessUnit.getSelectedItem()).getCode();
            }
            if (cmbMaxPrcBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Max_BU_should_be" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            else
            {
                maxPrcBusinessUnitCode = ((BusinessUnit)cmbMaxPrcBusinessUnit.getSelectedItem()).getCode();
            }

            if(minPrcBusinessUnitCode.compareTo( maxPrcBusinessUnitCode ) > 0)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Minimum_BU_should1" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }

        }
        else
        {
            minPrcBusinessUnitCode = " ";
            maxPrcBusinessUnitCode = "ZZZZZZ";
        }

        String minDepotCode;
        String maxDepotCode;
        // The depot combos only hold values when the depot All box could be unticked, which
        // requires a single plant or processing business unit.
        if(! cbAllDepots.isSelected())
        {
            if (cmbFromDepot.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "msgMinimum_Depot" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minDepotCode = ((Depot)cmbFromDepot.getSelectedItem()).getCode();

            if (cmbToDepot.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "msgMaximum_Depot" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxDepotCode = ((Depot)cmbToDepot.getSelectedItem()).getCode();
            if(minDepotCode.compareTo( maxDepotCode ) > 0)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "msgMaximum_Depot1" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }

        }
        else
        {
            minDepotCode = " ";
            // The upper depot bound is twelve Zs, twice the length of the other code bounds.
            maxDepotCode = "ZZZZZZZZZZZZ";
        }

        int minRouteNo;
        int maxRouteNo;
        // Routes are compared by number, not by code. For example, routes 5 to 12 pass, while 12
        // to 5 is rejected.
        if(! cbAllRoutes.isSelected())
        {
            if (cmbMinRoute.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Min_route_should" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minRouteNo = ((Route)cmbMinRoute.getSelectedItem()).getRouteNumber();

            if (cmbMaxRoute.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Max_route_should" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxRouteNo = ((Route)cmbMaxRoute.getSelectedItem()).getRouteNumber();
            if(maxRouteNo < minRouteNo)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Minimum_route_should1" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }

        }
        else
        {
            // With All selected, the route range is 0 to 999999, passed to the report as decimal
            // text.
            minRouteNo = 0;
            maxRouteNo = 999999;
        }

        String minSalesJournalGroupCode;
        String maxSalesJournalGroupCode;
        if (!cbAllSalesJournals.isSelected())
        {
            if (cmbMinSalesJournalGroup.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Min_sales_journal" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            minSalesJournalGroupCode = ((SalesJournalGroup)cmbMinSalesJournalGroup.getSelectedItem()).getCode();
            if (cmbMaxSalesJournalGroup.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Max_sales_journal" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }
            maxSalesJournalGroupCode = ((SalesJournalGroup)cmbMaxSalesJournalGroup.getSelectedItem()).getCode();
            // Sales journal group codes follow the same String ordering rule as the other code
            // ranges.
            if(minSalesJournalGroupCode.compareTo( maxSalesJournalGroupCode ) > 0)
            {
                JOptionPane.showMessageDialog( this,
                        res.getString( "Minimum_SALES_should1" ),
                        res.getString( "Error" ), JOptionPane.ERROR_MESSAGE );
                return false;
            }

        }
        else
        {
            minSalesJournalGroupCode = " ";
            maxSalesJournalGroupCode = "ZZZZZZ";
        }

        // Every flag is read here on the event thread, so the worker thread never touches a Swing
        // component.
        boolean businessUnitLevel = cbBusinessUnitLevel.isSelected();
        boolean depotLevel = cbDepotLevel.isSelected();
        boolean routeLevel = cbRouteLevel.isSelected();
        boolean turnoverGroupLevel = cbTurnoverGroupLevel.isSelected();
        boolean pageBreak = cbPageBreak.isSelected();
        boolean printSelections = cbPrintSelections.isSelected();
        boolean preview = cbPreview.isSelected();

        try {
            // The constructor declares RemoteException; any exception from it lands in the catch
            // below, and no thread is started.
            MyThread thr = new MyThread(minDate,
                    maxDate, 
                    minPlantCode,
                    maxPlantCode, 
                    minBusinessUnitCode,
                    maxBusinessUnitCode,
                    minPrcBusinessUnitCode,
                    maxPrcBusinessUnitCode,
                    minDepotCode, 
                    maxDepotCode, 
                    minRouteNo, 
                    maxRouteNo,
                    minSalesJournalGroupCode,
                    maxSalesJournalGroupCode,
                    businessUnitLevel,           
                    depotLevel,
                    routeLevel,
                    turnoverGroupLevel,
                    pageBreak,
                    printSelections,
                    preview);
            
            // Once the thread has started, failures while building or printing the report go to
            // ExceptionHandler inside run and do not reach this method.
            thr.start();
            
            // True is returned as soon as the thread starts, before the report has been produced.
            return true;

        }
        catch( Exception e ) {
            // The error is passed to ExceptionHandler and false is returned, so the caller sees
            // the same result as for a failed validation.
            ExceptionHandler.handle( e );
            return false;
        }
    }


    /**
     * Worker thread that holds a snapshot of the validated criteria and, in run, fills the
     * report's parameters and sends it to the printer or to preview.
     */
    private class MyThread extends Thread{
        /**
         * Values copied from the form by actionOk; plant, business unit, depot and sales journal
         * group ranges are codes, and route ranges are numbers.
         */
        Date minDate;
        Date maxDate;
        String minPlantCode;
        String maxPlantCode;
        String minBusinessUnitCode;
        String maxBusinessUnitCode;
        String minPrcBusinessUnitCode;
        String maxPrcBusinessUnitCode;
        String minDepotCode; 
        String maxDepotCode;
        int minRouteNo;
        int maxRouteNo;
        String minSalesJournalGroupCode;
        String maxSalesJournalGroupCode;
        boolean businessUnitLevel;
        boolean depotLevel;
        boolean routeLevel;
        boolean turnoverGroupLevel;
        boolean pageBreak;
        boolean printSelections;
        boolean preview;



        /**
         * Only stores the arguments and marks the thread as a daemon; no report work happens until
         * start() invokes run.
         */
        MyThread(Date minDate, 
                 Date maxDate, 
                 String minPlantCode, 
                 String maxPlantCode, 
                 String minBusinessUnitCode,
                 String maxBusinessUnitCode,
                 String minPrcBusinessUnitCode,
                 String maxPrcBusinessUnitCode,
                 String minDepotCode,
                 String maxDepotCode,                      
                 int minRouteNo, 
                 int maxRouteNo, 
                 String minSalesJournalGroupCode,
                 String maxSalesJournalGroupCode,
                 boolean businessUnitLevel,
                 boolean depotLevel, 
                 boolean routeLevel, 
                 boolean turnoverGroupLevel, 
                 boolean pageBreak, 
                 boolean printSelections, 
                 boolean preview)  throws RemoteException{
            // As a daemon thread it does not keep the JVM alive, so an application exit can end a
            // report still being produced.
            this.setDaemon(true);
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.minBusinessUnitCode = minBusinessUnitCode;
            this.maxBusinessUnitCode = maxBusinessUnitCode;
            this.minPrcBusinessUnitCode = minPrcBusinessUnitCode;
            this.maxPrcBusinessUnitCode = maxPrcBusinessUnitCode;
            this.minPlantCode = minPlantCode;
            this.maxPlantCode = maxPlantCode;
            this.minDepotCode= minDepotCode;
            this.maxDepotCode= maxDepotCode;
            this.minRouteNo = minRouteNo;
            this.maxRouteNo = maxRouteNo;
            this.minSalesJournalGroupCode = minSalesJournalGroupCode;
            this.maxSalesJournalGroupCode = maxSalesJournalGroupCode;
            this.depotLevel = depotLevel;
            this.routeLevel = routeLevel;
            this.turnoverGroupLevel = turnoverGroupLevel;
            this.businessUnitLevel = businessUnitLevel;
            this.pageBreak = pageBreak;
            this.printSelections = printSelections;
            this.preview = preview;


        }

        /**
         * Builds a ReportEngineNew for the sales journal report, passes every range, the plant
         * name, a language code and the display flags as string parameters, then prints or
         * previews it. Any exception along the way goes to ExceptionHandler, and nothing is
         * reported back to the form.
         */
        @Override
        public void run() {
            try
            {
                ReportEngineNew ren  = new ReportEngineNew("SalesJournal.rpt");
                // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
                ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(minDate));
                ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(maxDate));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}",minBusinessUnitCode);
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}",maxBusinessUnitCode);
                ren.setParameter("{?PARAM_MIN_PRCBUSINESSUNIT}",minPrcBusinessUnitCode);
                ren.setParameter("{?PARAM_MAX_PRCBUSINESSUNIT}",maxPrcBusinessUnitCode);
                ren.setParameter("{?PARAM_MIN_PLANT}", minPlantCode);
                ren.setParameter("{?PARAM_MAX_PLANT}", maxPlantCode);
                ren.setParameter("{?PARAM_MIN_DEPOT}",minDepotCode);
                ren.setParameter("{?PARAM_MAX_DEPOT}",maxDepotCode);
                ren.setParameter("{?PARAM_MIN_SALESJOURNALGROUP}",minSalesJournalGroupCode);
                ren.setParameter("{?PARAM_MAX_SALESJOURNALGROUP}",maxSalesJournalGroupCode);
                // Route bounds go over as decimal text; with All selected they are "0" and
                // "999999".
                ren.setParameter("{?PARAM_MIN_ROUTE}",String.valueOf(minRouteNo));
                ren.setParameter("{?PARAM_MAX_ROUTE}",String.valueOf(maxRouteNo));


                // This parameter is the name of the current business unit's plant from
                // ABSSettings, not of the plant range chosen on the form.
                ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());

                Language language = null;
                // When the current language has isTranslateDescription set, it is used; otherwise
                // the language of the current business unit's plant is used.
                if(ABSSettings.getCurrentLanguage().isTranslateDescription())
                {
                    language = ABSSettings.getCurrentLanguage();
                }
                else
                {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                }
                // The chosen language is reloaded by ID through the customer manager, and the code
                // sent to the report is read from the loaded object.
                language = (Language)ProxyAppServer.getInstance().getCustomerMgr().
                    genericLoad(language.getID(),Language.class);
                
                ren.setParameter("{?PARAM_LANGUAGECODE}",
                language.getCode());

                // Each level flag is sent as "true" or "false"; the page break flag is passed
                // separately, whatever the route level flag says.
                ren.setParameter("{?PARAM_SHOW_BUSINESSUNIT}",String.valueOf(businessUnitLevel));
                ren.setParameter("{?PARAM_SHOW_DEPOT}",String.valueOf(depotLevel));
                ren.setParameter("{?PARAM_SHOW_ROUTE}",String.valueOf(routeLevel));
                ren.setParameter("{?PARAM_SHOW_TURNOVERGROUP}",String.valueOf(turnoverGroupLevel));
                ren.setParameter("{?PARAM_PAGEBREAKPERROUTE}",String.valueOf(pageBreak));
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}",String.valueOf(printSelections));
                // The preview flag chooses between sending the report straight to print and
                // opening a print preview.
                if(!preview){
                    PrintingEngineManager.getInstance().print(ren);
                }
                else{
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            }
            catch( Exception e )
            {         
                // Errors are handled on this worker thread; the dialog has already returned true
                // by this point.
                ExceptionHandler.handle(e);

            }

        }



    }

}
