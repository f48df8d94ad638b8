/*
 * Builds a selection dialog for a route-level turnover report and starts that report on a
 * background thread. initializeMainPanel reads the ROUTESELECTION setting into selectionEU and
 * creates range widgets for plant, business unit, depot, day, route and delivery scheme, plus
 * sorting and output options. It then wires their listeners, lays them out on a grid and calls
 * fillDefaults. Ticking an "All" box or changing a plant or depot combo runs one of the
 * set...SelectionEnabled or check...Selection helpers, which put the dependent rows further down
 * back to "All" and reload the depot or route lists. actionOk validates the ranges in screen order
 * and turns each "All" row into fixed wide bounds. It then hands the values to MyThread, which
 * sets the report parameters, resolves a language code and either prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.customer.DeliverySchemeComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DepotComboBox;
import obvatia.forms.plant.PlantComboBox;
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
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRouteTurnoverForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for this form's texts. Only initializeMainPanel assigns it, and the
     * constructor's setTitle already depends on it being set.
     */
    ABSResourceBundle res;

    JABSFaddingLabel lblMainSelection;

    private JLabel lblFromPlant;
    private JLabel lblToPlant;
    private PlantComboBox cmbFromPlant;
    private PlantComboBox cmbToPlant;
    private JABSCheckBox cbAllPlants;

    private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;

    private JLabel lblFromDepot;
    private JLabel lblToDepot;
    private DepotComboBox cmbFromDepot;
    private DepotComboBox cmbToDepot;
    private JABSCheckBox cbAllDepots;

    private JLabel lblFromDay;
    private JLabel lblToDay;
    private DayComboBox cmbFromDay;
    private JABSCheckBox cbAllDays;

    private JLabel lblFromRoute;
    private JLabel lblToRoute;
    private RouteComboBox cmbFromRoute;
    private RouteComboBox cmbToRoute;
    private JABSCheckBox cbAllRoutes;

    private JABSNumberTextField txtRouteMax;
    private JABSNumberTextField txtRouteMin;

    private JLabel lblFromDeliveryScheme;
    private JLabel lblToDeliveryScheme;
    private DeliverySchemeComboBox cmbFromDeliveryScheme;
    private DeliverySchemeComboBox cmbToDeliveryScheme;
    private JABSCheckBox cbAllDeliverySchemes;

    private JABSFaddingLabel lblMiscellaneousSelection;

    private JLabel lblSortOn;
    private ABSRBBtnGroup btnGroupSorting;

    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;

    /**
     * All Day records, fetched from the customer manager in the constructor. If that call fails,
     * the error is handled and the list stays null.
     */
    private ArrayList days;

    /**
     * Report file name, used both to build the ReportEngineNew in MyThread and to look up a stored
     * print configuration for the default of the preview checkbox.
     */
    private final static String reportName = "TurnoverOnRouteLevel.rpt";

    /**
     * True when the ROUTESELECTION setting equals "EU". It decides which route controls are built:
     * in EU mode only cmbFromRoute and cmbToRoute exist and txtRouteMin and txtRouteMax stay null,
     * otherwise the reverse. Code that touches one pair therefore checks this flag first, because
     * the other pair is null.
     */
    boolean selectionEU;

    public ReportRouteTurnoverForm(Frame f) throws Exception {
        super(f);

        // res is assigned only in initializeMainPanel, so that method must already have run by the
        // time this line reads it.
        setTitle(res.getString("lblTitle"));

        try {
            // A failed load is handed to ExceptionHandler instead of being thrown, so construction
            // of the dialog still completes.
            days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll( null, obvatia.bl.customer.Day.class );
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Runs whenever either plant combo fires. It puts the depot row back to "All" with its combos
     * disabled, resets days to "All" and resets routes to "All". In EU mode it also locks the
     * route combos; otherwise refreshRoutes brings the min/max route fields in line with the "All
     * routes" box.
     */
    private void checkPlantSelection(){
        cbAllDepots.setSelected(true);
        setDepotSelectionEnabled(false);
        // Both plants must be non-null before equals is called. "All depots" can only be unticked
        // when From and To name the same plant, because setDepotSelectionEnabled loads depots for
        // a single plant ID. Example: From = To = plant X enables the box; From X and To Y, or a
        // cleared field, leaves it disabled.
        if (cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null)
           cbAllDepots.setEnabled( cmbFromPlant.getSelectedItem().equals( cmbToPlant.getSelectedItem() ) );
        else
            cbAllDepots.setEnabled( false );
        cbAllDays.setSelected(true);
        cbAllDays.setEnabled(true);
        setDaySelectionEnabled(false);

        cbAllRoutes.setSelected(true);
        cbAllRoutes.setEnabled(!selectionEU);

        // In EU mode a route list only exists for one specific day, and the day has just been
        // reset to "All", so the route combos are disabled and "All routes" is forced on and
        // locked.
        if (selectionEU) {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
            cbAllRoutes.setEnabled(false);
            cbAllRoutes.setSelected( true );
        }
        else
           refreshRoutes();
    }

    /**
     * Runs whenever either depot combo fires. It leaves the depot range itself alone, clears and
     * disables the day combo, and sets days and routes back to "All". It then applies the same
     * same-plant rule as checkPlantSelection to the "All depots" box.
     */
    private void checkDepotSelection(){
        cbAllDays.setSelected(true);
        cbAllRoutes.setSelected(true);
        cmbFromDay.setEnabled(false);
        cmbFromDay.clearField();
        if (cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null)
           cbAllDepots.setEnabled( cmbFromPlant.getSelectedItem().equals( cmbToPlant.getSelectedItem() ) );
        else
            cbAllDepots.setEnabled( false );
        cbAllDays.setEnabled(true);
        cbAllRoutes.setEnabled(true);
        if (selectionEU) {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
            cbAllRoutes.setEnabled(false);
            cbAllRoutes.setSelected( true );
        }
        else
           refreshRoutes();
    }

    /**
     * Called from the cbAllPlants listener with the negated tick state. Disabling clears both
     * plant combos. Enabling selects the first entry in From and the last in To, so the initial
     * range spans the whole list: with four plants, indices 0 and 3 are chosen.
     */
    private void setPlantSelectionEnabled(boolean enabled){
        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);
        if (!enabled) {
            cmbFromPlant.clearField();
            cmbToPlant.clearField();
        }
        else {
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
        }
        // Every plant change ends with business units, depots, days and routes back in the "All"
        // state, so no range picked for the earlier plants survives.
        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);
        cbAllDepots.setSelected(true);
        setDepotSelectionEnabled(false);
        if (cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null)
           cbAllDepots.setEnabled( cmbFromPlant.getSelectedItem().equals( cmbToPlant.getSelectedItem() ) );
        else
            cbAllDepots.setEnabled( false );
        cbAllDays.setSelected(true);
        cbAllDays.setEnabled(false);
        setDaySelectionEnabled(false);
        cbAllRoutes.setSelected(true);
        cbAllRoutes.setEnabled(!selectionEU);
        if (selectionEU) {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
            cbAllRoutes.setEnabled(false);
            cbAllRoutes.setSelected( true );
        }
        else
           refreshRoutes();
    }

    /**
     * In non-EU mode it first makes the min/max route fields follow the "All routes" box, clearing
     * them when it is ticked. It returns false when cmbFromDay has no selection and true
     * otherwise. Route combos are reloaded only in EU mode when a specific day is chosen; callers
     * in this class ignore the result.
     */
    private boolean refreshRoutes(){
     if (!selectionEU) {
       if (cbAllRoutes.isSelected()){
          txtRouteMin.setEnabled(false);
          txtRouteMax.setEnabled(false);
          txtRouteMin.clearField();
          txtRouteMax.clearField();
       }
       else{
          txtRouteMin.setEnabled(true);
          txtRouteMax.setEnabled(true);
       }
     }

     // With no day selected, for example right after the day combo was cleared, no route list is
     // loaded.
     if (cmbFromDay.getSelectedItem() == null)
         return false;

     if (!cbAllDays.isSelected() && cmbFromDay.getSelectedItem() == null && selectionEU) {
         cmbFromRoute.removeAllItems();
         cmbToRoute.removeAllItems();
         cmbFromRoute.setSelectedItem(null);
         cmbToRoute.setSelectedItem(null);
         cbAllRoutes.setEnabled(false);
         return true;
     }

     Day day = null;
     // While "All days" is ticked, day stays null and the reload below is skipped, so the route
     // combos keep whatever they held before.
     if (!cbAllDays.isSelected())
         day = (Day) cmbFromDay.getSelectedItem();

     // the route combo boxes only exist in EU route selection mode
     if (day != null && selectionEU){

         cbAllRoutes.setEnabled( true );

         //set route list
         if (cmbFromDepot.getSelectedItem() != null && cmbToDepot.getSelectedItem() != null &&
             cmbFromDepot.getSelectedItem().equals( cmbToDepot.getSelectedItem() )){
               cmbFromRoute.refresh(day, ((Depot)cmbFromDepot.getSelectedItem()).getID());
               cmbToRoute.refresh(day, ((Depot)cmbFromDepot.getSelectedItem()).getID());
         }
         else{
           cmbFromRoute.refresh(day);
           cmbToRoute.refresh(day);
         }
     }
     return true;
    }

    /**
     * Both business unit combos are cleared in either case. When enabled, From takes the first
     * entry and To the last, so the starting range covers every listed business unit. Unlike
     * plants and depots, this row sets no other rows back to "All".
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {

        if(!enabled) {
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.clearField();
        }

        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);

        cmbFromBusinessUnit.clearField();
        cmbToBusinessUnit.clearField();

        if(enabled) {

            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * Depot lists are reloaded for a plant only when a plant is selected and From and To name the
     * same plant. Then the first and last entries are selected, as in the other rows.
     */
    private void setDepotSelectionEnabled(boolean enabled) {

       if(!enabled) {
           cmbFromDepot.clearField();
           cmbToDepot.clearField();
       }

       cmbFromDepot.setEnabled(enabled);
       cmbToDepot.setEnabled(enabled);

       if(enabled && (cmbFromPlant.getSelectedItem() != null || cmbToPlant.getSelectedItem() != null)) {
            if(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem())) {
                cmbFromDepot.refresh(((Plant) cmbFromPlant.getSelectedItem()).getID());
                cmbToDepot.refresh(((Plant) cmbFromPlant.getSelectedItem()).getID());
            }
            cmbFromDepot.setSelectedIndex(0);
            cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() - 1);
       }

       // Route lists depend on the depot, so any earlier day or route choice is dropped and both
       // rows go back to "All".
       setDaySelectionEnabled(false);
       cbAllDays.setSelected( true );

       if (selectionEU) {
           cbAllRoutes.setEnabled(false);
           cbAllRoutes.setSelected( true );
           setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
       }
       else {
           cbAllRoutes.setSelected( true );
           refreshRoutes();
       }
    }


    /**
     * In non-EU mode it enables or disables the min/max fields and clears them. It then clears the
     * route combos and sets their enabled state. When enabling, it selects the first route in From
     * and the last in To.
     */
    private void setRouteSelectionEnabled(boolean enabled) {

        if (!selectionEU) {
            txtRouteMin.setEnabled(enabled);
            txtRouteMax.setEnabled(enabled);
            txtRouteMin.clearField();
            txtRouteMax.clearField();
        }

        if (!cbAllDays.isSelected() && cmbFromDay.getSelectedItem() == null) {
             cmbFromRoute.removeAllItems();
             cmbToRoute.removeAllItems();
             cmbFromRoute.setSelectedItem(null);
             cmbToRoute.setSelectedItem(null);
             cbAllRoutes.setEnabled(false);
        }

        if (!enabled) {
              cmbFromRoute.clearField();
              cmbToRoute.clearField();
        }

       cmbFromRoute.setEnabled( enabled );
       cmbToRoute.setEnabled( enabled );

       cmbFromRoute.clearField();
       cmbToRoute.clearField();

        if(enabled){

            // Routes are loaded only when the From list is empty, so lists already filled by
            // refreshRoutes for the current day are not fetched again.
            if (cmbFromRoute.getModel().getSize() == 0)
                refreshRoutes();

            cmbFromRoute.setSelectedIndex(0);
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
        }
    }

    /**
     * cbAllDays is always re-enabled here. cmbFromDay is marked as required only while a specific
     * day is wanted, and it is cleared either way. In non-EU mode the method stops after enabling
     * "All routes". In EU mode "All routes" is disabled and ticked, and only becomes available
     * again once refreshRoutes sees a selected day, which happens when the day combo's listener
     * fires.
     */
    private void setDaySelectionEnabled(boolean enabled) {

       cbAllDays.setEnabled(true);

       cmbFromDay.setNotNull( enabled );
       cmbFromDay.setEnabled( enabled );
       cmbFromDay.clearField();

       cbAllRoutes.setEnabled( !selectionEU );
       if (!selectionEU)
         return;

       cmbFromRoute.clearField();
       cmbToRoute.clearField();

       if(!enabled){
          cbAllRoutes.setSelected( true );
          cmbFromRoute.setEnabled( false );
          cmbToRoute.setEnabled( false );
       }
       else {
          cbAllRoutes.setSelected( true );
       }
       refreshRoutes();
    }

    /**
     * Same first-to-last default as the other rows. The delivery scheme row sets no other rows
     * back to "All".
     */
    private void setDeliverySchemeSelectionEnabled(boolean enabled) {

        if(!enabled) {
            cmbFromDeliveryScheme.clearField();
            cmbToDeliveryScheme.clearField();
        }

        cmbFromDeliveryScheme.setEnabled(enabled);
        cmbToDeliveryScheme.setEnabled(enabled);

        if(enabled) {
            cmbFromDeliveryScheme.setSelectedIndex(0);
            cmbToDeliveryScheme.setSelectedIndex(cmbToDeliveryScheme.getModel().getSize() - 1);
        }
    }

    /**
     * Puts every row into its "All" state; it is called once at the end of initializeMainPanel.
     * Plants go first because setPlantSelectionEnabled also sets business units, depots, days and
     * routes back to "All". Each later row is then set explicitly. Sorting defaults to option
     * value 1.
     */
    private void fillDefaults(){

        cbAllPlants.setSelected( true );
        setPlantSelectionEnabled( false );

        cbAllBusinessUnits.setSelected( true );
        setBusinessUnitSelectionEnabled( false );

        cbAllDepots.setSelected( true );
        setDepotSelectionEnabled( false );

        cbAllDays.setSelected( true );
        cbAllDays.setEnabled( true );
        setDaySelectionEnabled( false );

        // In EU mode the route combos stay disabled until a specific day is chosen. In non-EU mode
        // the "All routes" box can be unticked at once to type a number range.
        if(selectionEU) {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
            cbAllRoutes.setEnabled(false);
        }
        else {
             refreshRoutes();
             cbAllRoutes.setEnabled(true);
        }
        cbAllRoutes.setSelected( true );

        cbAllDeliverySchemes.setSelected( true );
        setDeliverySchemeSelectionEnabled( false );

        btnGroupSorting.setSelectedValue( 1 );
    }

    /**
     * builds the main panel of the form
     */
    public void initializeMainPanel() throws Exception
    {
        // Loaded before anything else, because every label below reads its text from res.
        res = ABSResourceBundle.getBundle("ReportRouteTurnoverForm_Res");

        // "EU" is the fallback. If reading the setting fails, the error is only logged and the
        // form continues in EU route mode.
        String routeSelection = "EU";
        try{
            routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
        } catch(Exception http) {
            ExceptionHandler.handleWithLogOnly(http,"Error getting system setting ROUTESELECTION");
        }

        // Any other value switches the route row to numeric min/max text fields.
        if (routeSelection.equals("EU"))
            selectionEU = true;
        else
            selectionEU = false;

        //Selections
        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        // Both plant combos list the plants available to the system user and are required. Any
        // change in either one reruns checkPlantSelection.
        cmbFromPlant = PlantComboBox.createComboBox(false);
        cmbFromPlant.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e){
              checkPlantSelection();
           }
        });

        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblTo"));
        cmbToPlant = PlantComboBox.createComboBox(false);
        cmbToPlant.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbToPlant.setNotNull(true);
        cmbToPlant.refreshForSystemUser(null);
        cmbToPlant.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e){
              checkPlantSelection();
           }
        });

        //link the From field to the To field
        linkFromToField( cmbFromPlant, cmbToPlant );

        // Ticking disables and clears the plant combos. Unticking enables them with a full
        // first-to-last range and sets the rows below back to "All".
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText( res.getString("lblAll") );
        cbAllPlants.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e){
               setPlantSelectionEnabled( !cbAllPlants.isSelected() );
            }
        });
        cbAllPlants.setSelected( true );

        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.setNotNull(true);
        // Both business unit combos are filled with the business units for the system user. No
        // listener is attached, so changing them affects no other row.
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();

        //link the From field to the To field
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        lblFromDepot = new JLabel();
        lblFromDepot.setText(res.getString("lblFromDepot_Text"));
        cmbFromDepot = DepotComboBox.createComboBox();
        cmbFromDepot.setNotNull(true);
        cmbFromDepot.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        // A change in either depot combo reruns checkDepotSelection, which sets days and routes
        // back to "All".
        cmbFromDepot.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e){
              checkDepotSelection();
           }
        });

        lblToDepot = new JLabel();
        lblToDepot.setText(res.getString("lblTo"));
        cmbToDepot = DepotComboBox.createComboBox();
        cmbToDepot.setNotNull(true);
        cmbToDepot.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        //link the From field to the To field
        linkFromToField(  cmbFromDepot,  cmbToDepot );
        cmbToDepot.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e){
              checkDepotSelection();
           }
        });

        cbAllDepots = new JABSCheckBox();
        cbAllDepots.setText( res.getString("lblAll") );
        cbAllDepots.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDepotSelectionEnabled( !cbAllDepots.isSelected() );
            }
        });

        lblFromDay = new JLabel();
        lblFromDay.setText(res.getString("lblFromDay_Text"));
        // Only a From day combo is placed on the panel, and the report receives a single day
        // number. Changing it reruns refreshRoutes, which loads the route combos for that day in
        // EU mode.
        cmbFromDay = DayComboBox.createComboBox();
        cmbFromDay.setNotNull(true);
        cmbFromDay.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbFromDay.addActionListener( new java.awt.event.ActionListener() {
           public void actionPerformed( ActionEvent e )  {
             refreshRoutes();
           }
        });

        lblToDay = new JLabel();
        lblToDay.setText(res.getString("lblTo"));

        cbAllDays = new JABSCheckBox();
        cbAllDays.setText(res.getString("lblAll"));
        cbAllDays.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDaySelectionEnabled( !cbAllDays.isSelected() );
            }
        });

        // Exactly one pair of route controls is created, depending on selectionEU; the other pair
        // stays null.
        if(!selectionEU) {

            txtRouteMin = new JABSNumberTextField();
            txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMin.isPositive();

            txtRouteMax = new JABSNumberTextField();
            txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMax.isPositive();
        }
        else {
            cmbFromRoute = RouteComboBox.createComboBox();
            cmbFromRoute.setOptimiseCombo( false );
            cmbFromRoute.setPreferredSize( ABSGridBagPanel.LONG_FIELD );

           cmbToRoute = RouteComboBox.createComboBox();
           cmbToRoute.setOptimiseCombo( false );
           cmbToRoute.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        }

        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));

        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblTo"));

        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));
        // The listener toggles whichever route pair exists in the current mode. refreshRoutes then
        // clears the text fields when the box is ticked in non-EU mode, or reloads the combos for
        // a selected day in EU mode.
        cbAllRoutes.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
               if (selectionEU)
                   setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());
               else{
                   txtRouteMin.setEnabled(!cbAllRoutes.isSelected());
                   txtRouteMax.setEnabled(!cbAllRoutes.isSelected());
               }
               refreshRoutes();
            }
        });

        lblFromDeliveryScheme = new JLabel();
        lblFromDeliveryScheme.setText(res.getString("lblFromDeliveryScheme_Text"));
        cmbFromDeliveryScheme = DeliverySchemeComboBox.createComboBox();
        cmbFromDeliveryScheme.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbFromDeliveryScheme.setNotNull(true);

        lblToDeliveryScheme = new JLabel();
        lblToDeliveryScheme.setText(res.getString("lblTo"));
        cmbToDeliveryScheme = DeliverySchemeComboBox.createComboBox();
        cmbToDeliveryScheme.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
        cmbToDeliveryScheme.setNotNull(true);

        //link the From field to the To field
        linkFromToField( cmbFromDeliveryScheme, cmbToDeliveryScheme );

        cbAllDeliverySchemes = new JABSCheckBox();
        cbAllDeliverySchemes.setText( res.getString("lblAll") );
        cbAllDeliverySchemes.addActionListener( new java.awt.event.ActionListener() {
           public void actionPerformed( ActionEvent e )  {
              setDeliverySchemeSelectionEnabled( !cbAllDeliverySchemes.isSelected() );
           }
        });

        // Miscellaneous
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous_Text"));

        lblSortOn = new JLabel();
        lblSortOn.setText(res.getString("lblSortOn"));

        // Two radio options with values 1 and 2 defined in SortingRBBtnGroup. The selected value
        // is sent to the report as PARAM_SORT_ON.
        btnGroupSorting = new SortingRBBtnGroup().createABSRBBtnGroup();

        cbPreview = new JABSCheckBox();
        cbPreview.setText( res.getString("cbPreview_Text") );
        // Preview defaults to the stored print configuration for this report and workstation.
        // Without a stored configuration, preview is on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration( "ReportRouteDefinition", reportName, ABSSettings.getWorkstationSettings() );
        cbPreview.setSelected( fpc != null ? fpc.isPreview() : true );

        cbSelections = new JABSCheckBox();
        cbSelections.setText( res.getString("cbSelections_Text") );
        cbSelections.setSelected(true);


        // Grid layout: row 1 and row 8 are headings, rows 2 to 7 hold plant, business unit, depot,
        // day, route and delivery scheme, and rows 9 and 10 hold sorting and output options.
        // Within a selection row, columns 2–4 hold From, column 5 the "to" label, columns 6–8 To
        // and column 9 the "All" box.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblMainSelection,1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromPlant, 2, 1);
        mainPanel.addComponent(cmbFromPlant, 2, 2, 3, 1);
        mainPanel.addComponent(lblToPlant, 2, 5, 1, 1);
        mainPanel.addComponent(cmbToPlant, 2, 6, 3, 1);
        mainPanel.addComponent(cbAllPlants, 2, 9, 1, 1);
        mainPanel.addComponent( lblFromBusinessUnit, 3, 1 );
        mainPanel.addComponent( cmbFromBusinessUnit, 3, 2, 3, 1 );
        mainPanel.addComponent( lblToBusinessUnit, 3, 5, 1, 1 );
        mainPanel.addComponent( cmbToBusinessUnit, 3, 6, 3, 1 );
        mainPanel.addComponent( cbAllBusinessUnits, 3, 9, 1, 1 );
        mainPanel.addComponent(lblFromDepot, 4, 1);
        mainPanel.addComponent(cmbFromDepot, 4, 2, 3, 1);
        mainPanel.addComponent(lblToDepot, 4, 5, 1, 1);
        mainPanel.addComponent(cmbToDepot, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllDepots, 4, 9, 1, 1);
        mainPanel.addComponent(lblFromDay, 5,1);
        mainPanel.addComponent(cmbFromDay, 5, 2, 3, 1);
        mainPanel.addComponent(cbAllDays, 5,9, 1, 1);
        mainPanel.addComponent(lblFromRoute, 6,1);
        // Row 6 holds the route combos in EU mode and the numeric text fields otherwise.
        if (selectionEU)
           mainPanel.addComponent(cmbFromRoute, 6,2, 3, 1);
        else
           mainPanel.addComponent(txtRouteMin, 6,2, 3, 1);
        mainPanel.addComponent(lblToRoute, 6,5, 1, 1);
        if (selectionEU)
           mainPanel.addComponent(cmbToRoute, 6, 6, 3, 1);
        else
           mainPanel.addComponent(txtRouteMax, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllRoutes, 6, 9, 1, 1);
        mainPanel.addComponent(lblFromDeliveryScheme, 7, 1);
        mainPanel.addComponent(cmbFromDeliveryScheme, 7, 2, 3, 1);
        mainPanel.addComponent(lblToDeliveryScheme, 7, 5, 1, 1);
        mainPanel.addComponent(cmbToDeliveryScheme, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllDeliverySchemes,7, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblSortOn, 9, 1);
        mainPanel.addComponent(btnGroupSorting.getRBButton(1), 9, 2, 6, 1);
        mainPanel.addComponent(btnGroupSorting.getRBButton(2), 10, 2, 6, 1);
        mainPanel.addComponent(cbSelections,9, 6, 2, 1);
        mainPanel.addComponent(cbPreview, 10, 6, 2, 1);

        // Defaults are applied last, once every control exists, because the reset chain touches
        // almost every field.
        fillDefaults();
    }

    /**
     * implementation for <CODE>actionOk()</CODE> from the super-class
     * @return <CODE>true</CODE> if the report was started, <CODE>false</CODE> otherwise
     */
    public boolean actionOk()   {

      // Rows are checked in screen order. The first failure shows an error dialog and returns
      // false without starting the report. Codes are compared with String.compareTo, which is
      // lexicographic: From "10" and To "9" passes because '1' sorts before '9', while From "B"
      // and To "A" is rejected.
      String minPlant, maxPlant;
      if(!cbAllPlants.isSelected()){

          if(cmbFromPlant.getSelectedItem() == null) {
              JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
          minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
          if(cmbToPlant.getSelectedItem() == null) {
              JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
          maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();
          if(minPlant.compareTo(maxPlant) > 0) {
              JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
      }
      else{
          // With "All" ticked, the plant range is sent as the fixed bounds " " and "ZZZZZZ". A
          // space sorts below digits and letters.
          minPlant = " ";
          maxPlant = "ZZZZZZ";
      }

        String minBU, maxBU;
        if(!cbAllBusinessUnits.isSelected()) {
            if(cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBU = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
            if(cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBU = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
            if(minBU.compareTo(maxBU) > 0) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minBU = " ";
            maxBU = "ZZZZZZ";
        }

      String minDepot, maxDepot;
      if(!cbAllDepots.isSelected()){

          if(cmbFromDepot.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this,res.getString("msgMinDepot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
          minDepot = ((Depot) cmbFromDepot.getSelectedItem()).getCode();
          if(cmbToDepot.getSelectedItem() == null) {
              JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
          maxDepot = ((Depot) cmbToDepot.getSelectedItem()).getCode();
          if(minDepot.compareTo(maxDepot) > 0) {
              JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
      }
      else{
          minDepot = " ";
          // The depot upper bound has twelve Z characters, whereas plants, business units and
          // delivery schemes use six.
          maxDepot = "ZZZZZZZZZZZZ";
      }

      byte minDay;
      // minDay is 0 when "All days" is ticked. Otherwise it is the day number of the chosen Day.
      if(cbAllDays.isSelected())
          minDay = 0;
      else{
          if (cmbFromDay.getSelectedItem() == null){
              JOptionPane.showMessageDialog(this, res.getString("msgMinDay"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
          minDay = (((Day)cmbFromDay.getSelectedItem()).getDayNumber());
      }

      long minRouteNo, maxRouteNo;
      // Routes are compared as numbers, not codes: 5 to 12 is accepted and 12 to 5 is rejected.
      // With "All routes" ticked the range is 0 to 999999.
      if (cbAllRoutes.isSelected()){
          minRouteNo = 0;
          maxRouteNo = 999999;
      }
      else{

        // EU mode takes route numbers from the selected Route objects. Non-EU mode reads the typed
        // values, rejecting empty text before getValue is called.
        if (selectionEU) {
            if (cmbFromRoute.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minRouteNo = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
            if (cmbToRoute.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxRouteNo = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();

            if (maxRouteNo < minRouteNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            if(txtRouteMin.getText().equals("")){
                JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minRouteNo = txtRouteMin.getValue();
            if(txtRouteMax.getText().equals("")){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxRouteNo = txtRouteMax.getValue();
            if (maxRouteNo < minRouteNo) {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
      }

      String minDeliveryScheme, maxDeliveryScheme;
      if(!cbAllDeliverySchemes.isSelected()) {
          if(cmbFromDeliveryScheme.getSelectedItem() == null) {
              JOptionPane.showMessageDialog(this, res.getString("msgMinDeliveryScheme"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
          minDeliveryScheme = ((DeliveryScheme) cmbFromDeliveryScheme.getSelectedItem()).getCode();
          if(cmbToDeliveryScheme.getSelectedItem() == null) {
              JOptionPane.showMessageDialog(this, res.getString("msgMaxDeliveryScheme"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
          maxDeliveryScheme = ((DeliveryScheme) cmbToDeliveryScheme.getSelectedItem()).getCode();
          if(minDeliveryScheme.compareTo(maxDeliveryScheme) > 0) {
              JOptionPane.showMessageDialog(this, res.getString("msgMaxDeliveryScheme1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
          }
      }
      else {
          minDeliveryScheme = " ";
          maxDeliveryScheme = "ZZZZZZ";
      }

      // Either 1 or 2, the two option values of SortingRBBtnGroup.
      int sortOn = btnGroupSorting.getSelectedValue();

      boolean preview = cbPreview.isSelected();
      boolean selections = cbSelections.isSelected();

      // The report runs on MyThread, so actionOk returns true straight away. An exception while
      // creating or starting the thread is handled, and false is returned.
      try {
            new MyThread(minPlant, maxPlant, minBU, maxBU, minDepot, maxDepot, minRouteNo, maxRouteNo, minDay, minDeliveryScheme,
                         maxDeliveryScheme, sortOn, preview, selections).start();
            return true;
      }
      catch(Exception e){
         ExceptionHandler.handle(e);
      }
      return false;
    }

    //the thread to run the report in the background
    private class MyThread extends Thread {

         /**
          * Copies of the values gathered in actionOk, so the thread reads no Swing widgets while
          * it builds the report.
          */
         String minPlant, maxPlant, minBU, maxBU, minDepot, maxDepot;
         long minRouteNo, maxRouteNo;
         byte minDay;
         String minDeliveryScheme, maxDeliveryScheme;
         int sortOn;
         boolean preview, selections;

         MyThread(String minPlant, String maxPlant, String minBU, String maxBU, String minDepot, String maxDepot, long minRouteNo, long maxRouteNo,
                  byte minDay, String minDeliveryScheme, String maxDeliveryScheme,
                  int sortOn, boolean preview, boolean selections) throws RemoteException {

            super();
            // As a daemon, this thread does not keep the JVM alive if the application exits while
            // a report is still being produced.
            setDaemon(true);

            this.minPlant = minPlant;
            this.maxPlant = maxPlant;
            this.minBU = minBU;
            this.maxBU = maxBU;
            this.minDepot = minDepot;
            this.maxDepot = maxDepot;
            this.minRouteNo = minRouteNo;
            this.maxRouteNo = maxRouteNo;
            this.minDay = minDay;
            this.minDeliveryScheme = minDeliveryScheme;
            this.maxDeliveryScheme = maxDeliveryScheme;
            this.sortOn = sortOn;
            this.preview = preview;
            this.selections = selections;
         }

         public void run() {

            try   {

              // Each value is sent as a string through String.valueOf: a boolean true becomes
              // "true" and the route bound 999999 becomes "999999". The parameter names must match
              // those the report file declares.
              ReportEngineNew ren = new ReportEngineNew(reportName);//TurnoverOnRouteLevel
              ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf( minPlant) );
              ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf( maxPlant) );
              ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf( minBU) );
              ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf( maxBU) );
              ren.setParameter("{?PARAM_MIN_DEPOT}", minDepot );
              ren.setParameter("{?PARAM_MAX_DEPOT}", maxDepot );
              ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf( minRouteNo) );
              ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf( maxRouteNo) );
              ren.setParameter("{?PARAM_MIN_DAY}", String.valueOf( minDay) );
              ren.setParameter("{?PARAM_MIN_DELIVERYSCHEME}", minDeliveryScheme );
              ren.setParameter("{?PARAM_MAX_DELIVERYSCHEME}", maxDeliveryScheme );
              ren.setParameter("{?PARAM_SORT_ON}", String.valueOf( sortOn) );
              ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf( selections) );

              // Passes the user group ID of the current system user's profile to the report.
              long usertGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
              ren.setParameter("{?PARAM_USERGROUPID}", String.valueOf(usertGroupID));

              // The current language is used when it translates descriptions. Otherwise the
              // language of the current business unit's plant is used.
              Language language = null;
              if ( ABSSettings.getCurrentLanguage().isTranslateDescription() )
                    language = ABSSettings.getCurrentLanguage();
              else
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

             try {
             // The chosen language is reloaded by ID from the server. If that fails, the error is
             // handled and the code of the language object already held is used.
             language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad( language.getID(),obvatia.bl.customer.Language.class );
             }catch(Exception e){
                      ExceptionHandler.handle( e );
              }

             String languageCode = language.getCode();
             ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));



              // The preview checkbox value from actionOk chooses between printing directly and
              // opening a preview.
              if ( !preview )
                  PrintingEngineManager.getInstance().print( ren );
              else
                  PrintingEngineManager.getInstance().printPreview( ren );
            }

          catch (Exception e)  {
               // A failure while building or printing is handled on this thread; actionOk has
               // already returned true by then.
               ExceptionHandler.handle(e);
            }
         }
    }

    //class for handling sorting options in the ABSRBBtnGroup
    private class SortingRBBtnGroup extends ABSRBBtnGroupModel {

    /**
     * Option texts come from the ReportRouteDefinitionForm_Res bundle, not from this form's own
     * bundle.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportRouteDefinitionForm_Res");

       /**
        * optionValues and optionText are parallel arrays: index 0 holds value 1 with the "rbDay"
        * text and index 1 holds value 2 with the "rbDepot" text.
        */
       SortingRBBtnGroup() {
          optionValues = new int[2];
          optionText = new String[2];
          optionValues[0] = 1;
          optionText[0] = res.getString("rbDay");
          optionValues[1] = 2;
          optionText[1] = res.getString("rbDepot");
       }
    }

}
