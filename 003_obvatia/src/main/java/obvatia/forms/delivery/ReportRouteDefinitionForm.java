/*
 * Collects selection ranges for a route definition report and then prints it or shows a preview.
 * The user picks from/to ranges for plant, business unit, depot, route and delivery scheme, plus
 * one day. Each of these has an "All" check box that disables its fields. Changing a higher level
 * resets the levels below it: plant, then depot, then day, then route. A system setting read once
 * in initializeMainPanel decides whether routes are picked from two route combo boxes or typed
 * into two number fields. actionOk checks the choices and turns each "All" into wide bounds. It
 * then hands those bounds to a daemon thread, which fills the report parameters and sends the
 * report to print or to preview.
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

/**
 * Controls are built in initializeMainPanel, which must have run before the constructor body,
 * because the constructor reads res. actionOk returns false when the selection is invalid and true
 * once the report thread has started.
 */
public class ReportRouteDefinitionForm extends ABSReportFormSelectionDialog
{
    /**
     * Bundle for every label and message. It is assigned only in initializeMainPanel and is read
     * again by the constructor for the window title.
     */
    ABSResourceBundle res;

    // main selection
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
    /**
     * There is only a from day. The day selection is a single day, sent to the report as its
     * minimum day, with 0 meaning all days.
     */
    private JABSCheckBox cbAllDays;

    private JLabel lblFromRoute;
    private JLabel lblToRoute;
    /**
     * The route combos are created only when selectionEU is true; otherwise they stay null.
     */
    private RouteComboBox cmbFromRoute;
    private RouteComboBox cmbToRoute;
    private JABSCheckBox cbAllRoutes;

    /**
     * The route number fields replace the route combos when selectionEU is false, and stay null
     * otherwise.
     */
    private JABSNumberTextField txtRouteMin;
    private JABSNumberTextField txtRouteMax;

    private JLabel lblFromDeliveryScheme;
    private JLabel lblToDeliveryScheme;
    private DeliverySchemeComboBox cmbFromDeliveryScheme;
    private DeliverySchemeComboBox cmbToDeliveryScheme;
    private JABSCheckBox cbAllDeliverySchemes;

    private JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblSortOn;
    /**
     * Sort option group holding the values 1 and 2 from SortingRBBtnGroup. The selected value goes
     * to the report as PARAM_SORT_ON.
     */
    private ABSRBBtnGroup btnGroupSorting;

    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;

    /**
     * Every Day loaded in the constructor. It stays null if that load throws.
     */
    private ArrayList days;

    /**
     * Report file name. It is used both to build the report engine and to look up the stored
     * preview setting for this workstation.
     */
    private static final String reportName = "RouteDefinition.rpt";

    /**
     * True when the ROUTESELECTION setting is exactly "EU", and set once in initializeMainPanel.
     * It decides which pair of route controls exists. It also decides whether All Routes stays
     * unusable until a day is chosen.
     */
    boolean selectionEU;

    public ReportRouteDefinitionForm(Frame f) throws Exception
    {
        // super(f) must leave res assigned, because res is set only in initializeMainPanel and the
        // next line reads it.
        super(f);
        this.setTitle(res.getString("lblTitle"));
        try
        {
            // A failed load is reported through ExceptionHandler, and the constructor still
            // completes with days left null.
            days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Runs when either plant combo fires an action. A depot, day or route picked for the old plant
     * range may not fit the new one, so it resets depots, days and routes to All.
     * setDepotSelectionEnabled(false) already resets the day and refreshes the routes. The steps
     * after it settle which check boxes the user may still toggle.
     */
    private void checkPlantSelection()
    {
        cbAllDepots.setSelected(true);
        setDepotSelectionEnabled(false);

        // Depots are plant specific, so depot selection is only possible when both plants are the same
        if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null))
            cbAllDepots.setEnabled(false);
        else
            cbAllDepots.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));

        // All Days stays usable, so the user can narrow the report to one day again right away.
        cbAllDays.setSelected(true);
        cbAllDays.setEnabled(true);
        setDaySelectionEnabled(false);

        // Here All Routes can be toggled only in number-field mode. In combo mode it waits until a
        // day is picked, and refreshRoutes then enables it.
        cbAllRoutes.setSelected(true);
        cbAllRoutes.setEnabled(!selectionEU);

        if (selectionEU)
        {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
            cbAllRoutes.setEnabled(false);
            cbAllRoutes.setSelected(true);
        }
        else
            refreshRoutes();
    }

    /**
     * Runs when either depot combo changes. It drops any day and route choice and works out again
     * whether All Depots may be used. Unlike checkPlantSelection, it leaves the depot combos
     * alone, so the new depot range stays selected.
     */
    private void checkDepotSelection()
    {
        cbAllDays.setSelected(true);
        cbAllRoutes.setSelected(true);

        // The day combo is disabled and emptied here directly, which matches the All Days box
        // checked above.
        cmbFromDay.setEnabled(false);
        cmbFromDay.clearField();

        if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null))
            cbAllDepots.setEnabled(false);
        else
            cbAllDepots.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem())); // set only if plants are synchronized

        cbAllDays.setEnabled(true);
        cbAllRoutes.setEnabled(true);

        // In combo mode the block takes All Routes back out of use, undoing the enable just above,
        // until a day is chosen again.
        if (selectionEU)
        {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);

            cbAllRoutes.setEnabled(false);
            cbAllRoutes.setSelected(true);
        }
        else
            refreshRoutes();
    }

    /**
     * Called from the All Plants box with the opposite of its state. Enabling preselects the
     * widest range; disabling clears both combos. Either way, business units, depots, days and
     * routes go back to All, since their choices depend on the plants.
     */
    private void setPlantSelectionEnabled(boolean enabled)
    {
        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);

        if (!enabled)
        {
            cmbFromPlant.clearField();
            cmbToPlant.clearField();
        }
        else
        {
            // Example: with plants A, B and C listed, from becomes A (index 0) and to becomes C
            // (index size - 1 = 2).
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
        }

        // Reset the business unit selection to all business units
        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);

        cbAllDepots.setSelected(true);
        setDepotSelectionEnabled(false);

        // Depots are plant specific, so depot selection is only possible when both plants are the same
        if ((cmbFromPlant.getSelectedItem() == null) || (cmbToPlant.getSelectedItem() == null))
            cbAllDepots.setEnabled(false);
        else
            cbAllDepots.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));

        cbAllDays.setSelected(true);
        cbAllDays.setEnabled(false);
        setDaySelectionEnabled(false);

        cbAllRoutes.setSelected(true);
        cbAllRoutes.setEnabled(!selectionEU);

        if (selectionEU)
        {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);

            cbAllRoutes.setEnabled(false);
            cbAllRoutes.setSelected(true);
        }
        else
            refreshRoutes();
    }

    /**
     * Keeps the route controls in step with the All Routes box and the chosen day. In number-field
     * mode it only enables, disables or clears the two fields. In combo mode it reloads both route
     * combos for the chosen day: limited to one depot when from and to depot match, and by day
     * alone otherwise. Returns false when the day combo has no selection and true otherwise. No
     * caller in this class uses the result.
     */
    private boolean refreshRoutes()
    {
        if (!selectionEU)
        {
            // Checking All Routes empties the fields. So when the user unchecks it again, both
            // fields start blank, and actionOk rejects them until both are filled.
            if (cbAllRoutes.isSelected())
            {
                txtRouteMin.setEnabled(false);
                txtRouteMax.setEnabled(false);
                txtRouteMin.clearField();
                txtRouteMax.clearField();
            }
            else
            {
                txtRouteMin.setEnabled(true);
                txtRouteMax.setEnabled(true);
            }
        }

        Day day;

        // Nothing more happens when the day combo has no selection. In combo mode the route lists
        // keep their current contents.
        if (cmbFromDay.getSelectedItem() == null)
            return false;

        if ((!cbAllDays.isSelected()) && (cmbFromDay.getSelectedItem() == null) && (selectionEU == true))
        {
            cmbFromRoute.removeAllItems();
            cmbToRoute.removeAllItems();
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);

            cbAllRoutes.setEnabled(false);
            return true;
        }

        day = null;
        // A day only counts while All Days is unchecked. With All Days checked, day stays null and
        // the route combos are not reloaded.
        if (!cbAllDays.isSelected())
            day = (Day)cmbFromDay.getSelectedItem();

        // Route combos only exist when routes are selected by combo box
        if (day != null && selectionEU)
        {
            // A concrete day is now chosen in combo mode, so All Routes becomes usable again.
            cbAllRoutes.setEnabled(true);

            // refresh the routes depending on whether depots are synced or not
            if ((cmbFromDepot.getSelectedItem() != null) && (cmbToDepot.getSelectedItem() != null))
            {
                // Both depots must be set and equal before routes are limited to a depot. Example:
                // D1 to D1 loads only D1's routes for the day, while D1 to D3 loads routes by day
                // alone.
                if (cmbFromDepot.getSelectedItem().equals(cmbToDepot.getSelectedItem()))
                {
                    // The from depot's ID serves both combos, because the two depots are equal
                    // here.
                    cmbFromRoute.refresh(day, ((Depot) cmbFromDepot.getSelectedItem()).getID());
                    cmbToRoute.refresh(day, ((Depot) cmbFromDepot.getSelectedItem()).getID());
                }
                else
                {
                    cmbFromRoute.refresh(day);
                    cmbToRoute.refresh(day);
                }
            }
            else
            {
                cmbFromRoute.refresh(day);
                cmbToRoute.refresh(day);
            }
        }

        return true;
    }

    /**
     * Enables or disables the business unit range. Both combos are cleared on every call. Enabling
     * then preselects first to last, so the default is the full list, in the same way as for
     * plants.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromBusinessUnit.clearField();
            cmbToBusinessUnit.clearField();
        }

        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);

        cmbFromBusinessUnit.clearField();
        cmbToBusinessUnit.clearField();

        if (enabled == true)
        {
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * Called from the All Depots box and from the plant resets. Enabling loads both depot combos
     * with the depots of the one plant, when from and to plant match, and then preselects first to
     * last depot. Any call resets the day to All and routes to All, since the route lists depend
     * on the depots.
     */
    private void setDepotSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromDepot.clearField();
            cmbToDepot.clearField();
        }

		cmbFromDepot.setEnabled(enabled);
		cmbToDepot.setEnabled(enabled);
        // refresh depots
		if (enabled && ((cmbFromPlant.getSelectedItem() != null) || (cmbToPlant.getSelectedItem() != null)))
		{
			// Depot lists are reloaded only when a single plant is chosen. For a plant range, the
			// combos keep whatever they held before.
			if (cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()))
			{
				cmbFromDepot.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
				cmbToDepot.refresh(((Plant)cmbFromPlant.getSelectedItem()).getID());
			}
			// Example: after a refresh listing depots D1, D2 and D3, from becomes D1 and to
			// becomes D3.
			cmbFromDepot.setSelectedIndex(0);
			cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() - 1);
		}

        // Reset day and route selection whenever the depot selection changes
        setDaySelectionEnabled(false);
        // All Days is checked so that actionOk sends 0 as the minimum day until the user picks
        // one.
        cbAllDays.setSelected(true);

        // In combo mode the route combos are disabled with All Routes checked. In number-field
        // mode refreshRoutes clears and disables the fields, because All Routes was just checked.
        if (selectionEU)
        {
            cbAllRoutes.setEnabled(false);
            cbAllRoutes.setSelected(true);
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false); // disable routes
        }
        else
        {
            cbAllRoutes.setSelected(true);
            refreshRoutes();
        }
    }

    /**
     * Enables or disables the route range. The text-field part runs only in number-field mode. The
     * rest works on the route combos, and when enabling it preselects the first to the last route.
     */
    private void setRouteSelectionEnabled(boolean enabled)
    {
        if (!selectionEU)
        {
            txtRouteMin.setEnabled(enabled);
            txtRouteMax.setEnabled(enabled);
            txtRouteMin.clearField();
            txtRouteMax.clearField();
        }

        // A single day is wanted but none is chosen, so there is nothing to list. Both route
        // combos are emptied and All Routes is taken out of use.
        if ((!cbAllDays.isSelected()) && (cmbFromDay.getSelectedItem() == null))
        {
            cmbFromRoute.removeAllItems();
            cmbToRoute.removeAllItems();
            cmbFromRoute.setSelectedItem(null);
            cmbToRoute.setSelectedItem(null);

            cbAllRoutes.setEnabled(false);
        }

        if (!enabled)
        {
            cmbFromRoute.clearField();
            cmbToRoute.clearField();
        }
        cmbFromRoute.setEnabled(enabled);
        cmbToRoute.setEnabled(enabled);

        cmbFromRoute.clearField();
        cmbToRoute.clearField();

        if (enabled == true)
        {
            // An empty from list triggers refreshRoutes first, so that index 0 can exist for the
            // preselection below.
            if (cmbFromRoute.getModel().getSize() == 0)
            {
                refreshRoutes();
            }

            cmbFromRoute.setSelectedIndex(0);
            cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
        }
    }

    /**
     * Called from the All Days box with the opposite of its state, and with false from every
     * higher-level reset. The day combo is required only while it is in use. Number-field mode
     * stops after the All Routes step. Combo mode also clears both route combos, checks All Routes
     * again and reloads the routes for the new day state.
     */
    private void setDaySelectionEnabled(boolean enabled)
    {
        // The All Days box itself stays usable whatever the new state is, so the user can always
        // switch back.
        cbAllDays.setEnabled(true);

        // Enabled only if All Days is NOT selected
        cmbFromDay.setNotNull(enabled);
        cmbFromDay.setEnabled(enabled);
        cmbFromDay.clearField();

        // In combo mode All Routes is held unusable until refreshRoutes finds a chosen day and
        // turns it back on.
        cbAllRoutes.setEnabled(!selectionEU);

        if (selectionEU == false)
        {
            return;
        }

        cmbFromRoute.clearField();
        cmbToRoute.clearField();

        // All Routes is checked in both cases; the route combos are disabled when All Days is checked
        if (!enabled)

        {
            cbAllRoutes.setSelected(true);
            cmbFromRoute.setEnabled(false);
            cmbToRoute.setEnabled(false);
        }
        else
            cbAllRoutes.setSelected(true);

        refreshRoutes();
    }

    /**
     * Same from/to pattern as business units, except that the combos are cleared only when
     * disabling. Enabling preselects the first to the last delivery scheme.
     */
    private void setDeliverySchemeSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromDeliveryScheme.clearField();
            cmbToDeliveryScheme.clearField();
        }
        cmbFromDeliveryScheme.setEnabled(enabled);
        cmbToDeliveryScheme.setEnabled(enabled);

        if (enabled == true)
        {
            cmbFromDeliveryScheme.setSelectedIndex(0);
            cmbToDeliveryScheme.setSelectedIndex(cmbToDeliveryScheme.getModel().getSize() - 1);
        }
    }

    /**
     * Puts every section back to All, from the top down. Each set...SelectionEnabled(false) call
     * also resets the levels below it, so later steps set again what earlier ones touched. Sorting
     * starts on value 1, the option labelled rbDay.
     */
    private void fillDefaults()
    {
        cbAllPlants.setSelected(true);
        setPlantSelectionEnabled(false);

        cbAllBusinessUnits.setSelected(true);
        setBusinessUnitSelectionEnabled(false);

        cbAllDepots.setSelected(true);
        setDepotSelectionEnabled(false);

        cbAllDays.setSelected(true);
        cbAllDays.setEnabled(true);
        setDaySelectionEnabled(false);

        // The plant reset above has already checked All Routes. So in number-field mode,
        // refreshRoutes disables and clears both fields, and All Routes is then made usable.
        if (selectionEU)
        {
            setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
            cbAllRoutes.setEnabled(false);
        }
        else
        {
            refreshRoutes();
            cbAllRoutes.setEnabled(true);
        }
        cbAllRoutes.setSelected(true);

        cbAllDeliverySchemes.setSelected(true);
        setDeliverySchemeSelectionEnabled(false);

        btnGroupSorting.setSelectedValue(1);
    }

    /**
     * Builds every control, wires the listeners that chain the resets, lays everything out and
     * applies the defaults. The route mode must be known before the route controls are created, so
     * the setting is read first. res is also assigned here, before any label text is looked up.
     */
    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportRouteDefinitionForm_Res");
        // Combo mode is the fallback. If reading ROUTESELECTION throws, the value stays "EU" and
        // the failure is only logged.
        String routeSelection = "EU";
        try
        {
            routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e, "Error getting system setting ROUTESELECTION");
        }

        // Only the exact, case-sensitive value "EU" selects combo mode. Any other value gives
        // number fields.
        if (routeSelection.equals("EU"))
        {
            selectionEU = true;
        }
        else
        {
            selectionEU = false;
        }

        lblMainSelection = new JABSFaddingLabel();
        lblMainSelection.setText(res.getString("lblMainSelection_Text"));

        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));

        cmbFromPlant = PlantComboBox.createComboBox(false);		// false --> Only active items
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.refreshForSystemUser(null);
        // A change in either plant resets depots, days and routes through checkPlantSelection.
        cmbFromPlant.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkPlantSelection();
            }
        });

        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblTo"));

        cmbToPlant = PlantComboBox.createComboBox(false);	// false --> Only active items
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.setNotNull(true);
        cmbToPlant.refreshForSystemUser(null);
        cmbToPlant.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkPlantSelection();
            }
        });

        // Link the two fields
        linkFromToField(cmbFromPlant, cmbToPlant);

        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        cbAllPlants.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setPlantSelectionEnabled(!cbAllPlants.isSelected());
            }
        });
        // fillDefaults checks this box again and disables the plant combos to match.
        cbAllPlants.setSelected(true);

        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));

        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();

        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));

        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();

        // Link the two fields
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        lblFromDepot = new JLabel();
        lblFromDepot.setText(res.getString("lblFromDepot_Text"));
        // The depot combos are filled only by setDepotSelectionEnabled, once from and to plant are
        // the same.
        cmbFromDepot = DepotComboBox.createComboBox();
        cmbFromDepot.setNotNull(true);
        cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // A change in either depot drops the day and route choice through checkDepotSelection.
        cmbFromDepot.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkDepotSelection();
            }
        });

        lblToDepot = new JLabel();
        lblToDepot.setText(res.getString("lblTo"));
        cmbToDepot = DepotComboBox.createComboBox();
        cmbToDepot.setNotNull(true);
        cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // Link the two depots
        linkFromToField(cmbFromDepot, cmbToDepot);
        cmbToDepot.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkDepotSelection();
            }
        });

        cbAllDepots = new JABSCheckBox();
        cbAllDepots.setText(res.getString("lblAll"));
        cbAllDepots.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDepotSelectionEnabled(!cbAllDepots.isSelected());
            }
        });

        lblFromDay = new JLabel();
        lblFromDay.setText(res.getString("lblFromDay_Text"));
        cmbFromDay = DayComboBox.createComboBox();
        cmbFromDay.setNotNull(true);
        cmbFromDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Picking a day reloads the route lists for that day in combo mode. In number-field mode
        // it only updates the field states.
        cmbFromDay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshRoutes();
            }
        });

        lblToDay = new JLabel();
        lblToDay.setText(res.getString("lblTo"));

        cbAllDays = new JABSCheckBox();
        cbAllDays.setText(res.getString("lblAll"));
        cbAllDays.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDaySelectionEnabled(!cbAllDays.isSelected());
            }
        });

        // Only one pair of route controls is created; the other pair stays null for the dialog's
        // lifetime. Any code that reaches route controls must therefore sit on the matching
        // selectionEU branch.
        if (!selectionEU)
        {
            txtRouteMin = new JABSNumberTextField();
            txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMin.isPositive();

            txtRouteMax = new JABSNumberTextField();
            txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            txtRouteMax.isPositive();
        }
        else
        {
            cmbFromRoute = RouteComboBox.createComboBox();
            cmbFromRoute.setOptimiseCombo(false);
            cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbToRoute = RouteComboBox.createComboBox();
            cmbToRoute.setOptimiseCombo(false);
            cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        }

        lblFromRoute = new JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));

        lblToRoute = new JLabel();
        lblToRoute.setText(res.getString("lblTo"));

        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));
        // Toggles whichever route pair exists, then calls refreshRoutes. In number-field mode that
        // also empties the fields when All Routes is checked.
        cbAllRoutes.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (selectionEU)
                {
                    setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());
                }
                else
                {
                    txtRouteMin.setEnabled(!cbAllRoutes.isSelected());
                    txtRouteMax.setEnabled(!cbAllRoutes.isSelected());
                }
                refreshRoutes();
            }
        });

        lblFromDeliveryScheme = new JLabel();
        lblFromDeliveryScheme.setText(res.getString("lblFromDeliveryScheme_Text"));

        cmbFromDeliveryScheme = DeliverySchemeComboBox.createComboBox();
        cmbFromDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromDeliveryScheme.setNotNull(true);
        lblToDeliveryScheme = new JLabel();
        lblToDeliveryScheme.setText(res.getString("lblTo"));
        cmbToDeliveryScheme = DeliverySchemeComboBox.createComboBox();
        cmbToDeliveryScheme.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToDeliveryScheme.setNotNull(true);

        // Link the two fields
        linkFromToField(cmbFromDeliveryScheme, cmbToDeliveryScheme);
        cbAllDeliverySchemes = new JABSCheckBox();
        cbAllDeliverySchemes.setText(res.getString("lblAll"));
        cbAllDeliverySchemes.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDeliverySchemeSelectionEnabled(!cbAllDeliverySchemes.isSelected());
            }
        });

        // miscellaneous selection
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous_Text"));

        lblSortOn = new JLabel();
        lblSortOn.setText(res.getString("lblSortOn"));

        // The sort group holds the two options from SortingRBBtnGroup; fillDefaults selects value
        // 1.
        btnGroupSorting = (new SortingRBBtnGroup()).createABSRBBtnGroup();

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));

        // Retrieve preview setting
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportRouteDefinition", reportName,
                    ABSSettings.getWorkstationSettings());
        // Preview defaults to on when no print configuration is stored for this report and
        // workstation.
        cbPreview.setSelected((fpc != null)?fpc.isPreview():true);

        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        // Selections are printed by default. This state is sent to the report as
        // PARAM_SHOW_SELECTIONS.
        cbSelections.setSelected(true);

        // Add all fields to the grid bag layout
        mainPanel = new ABSGridBagPanel();

        // The grid has nine columns. Each selection line puts its label at 1, the from field
        // across 2-4, the to label at 5, the to field across 6-8 and the All box at 9; the
        // headings span all nine.
        mainPanel.addFilledComponent(lblMainSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblFromPlant, 2, 1);
        mainPanel.addComponent(cmbFromPlant, 2, 2, 3, 1);
        mainPanel.addComponent(lblToPlant,  2, 5, 1, 1);
        mainPanel.addComponent(cmbToPlant, 2, 6,  3, 1);
        mainPanel.addComponent(cbAllPlants, 2, 9,  1, 1);

        mainPanel.addComponent(lblFromBusinessUnit, 3, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 3, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, 3, 5, 1, 1);
        mainPanel.addComponent(cmbToBusinessUnit, 3, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 3, 9, 1, 1);

        mainPanel.addComponent(lblFromDepot, 4, 1);
        mainPanel.addComponent(cmbFromDepot, 4, 2, 3, 1);
        mainPanel.addComponent(lblToDepot, 4, 5, 1, 1);
        mainPanel.addComponent(cmbToDepot, 4, 6, 3, 1);
        mainPanel.addComponent(cbAllDepots, 4, 9, 1, 1);

        mainPanel.addComponent(lblFromDay, 5, 1);
        mainPanel.addComponent(cmbFromDay, 5, 2, 3, 1);
        // The day line has no to label or to field, so columns 5-8 of that line stay empty.
        mainPanel.addComponent(cbAllDays, 5, 9, 1, 1);

        mainPanel.addComponent(lblFromRoute, 6, 1);
        // The route line puts either the combos or the number fields into the same cells,
        // following selectionEU.
        if (selectionEU)
            mainPanel.addComponent(cmbFromRoute, 6, 2, 3, 1);
        else
            mainPanel.addComponent(txtRouteMin, 6, 2, 3, 1);

        mainPanel.addComponent(lblToRoute, 6, 5, 1, 1);
        if (selectionEU)
            mainPanel.addComponent(cmbToRoute, 6, 6, 3, 1);
        else
            mainPanel.addComponent(txtRouteMax, 6, 6, 3, 1);

        mainPanel.addComponent(cbAllRoutes, 6, 9, 1, 1);

        mainPanel.addComponent(lblFromDeliveryScheme, 7, 1);
        mainPanel.addComponent(cmbFromDeliveryScheme, 7, 2, 3, 1);
        mainPanel.addComponent(lblToDeliveryScheme, 7, 5, 1, 1);
        mainPanel.addComponent(cmbToDeliveryScheme, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllDeliverySchemes, 7, 9, 1, 1);

        mainPanel.addFilledComponent(lblMiscellaneousSelection, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblSortOn, 9, 1);
        // The two sort options stack on consecutive lines, next to the selections and preview
        // boxes.
        mainPanel.addComponent(btnGroupSorting.getRBButton(1), 9, 2, 6, 1);
        mainPanel.addComponent(btnGroupSorting.getRBButton(2), 10, 2, 6, 1);

        mainPanel.addComponent(cbSelections, 9, 6, 2, 1);
        mainPanel.addComponent(cbPreview, 10, 6, 2, 1);

        // Defaults are applied last, once every control that the reset methods touch exists.
        fillDefaults();
    }

    /**
     * Checks the selection from the top down and stops at the first problem, with an error dialog
     * and a return of false. Each range left open by its All box is replaced by sentinel bounds: "
     * " to "ZZZZZZ" for codes (twelve Z for depots), 0 to 999999 for routes and 0 for the day.
     * Returns true once the report thread has started. Report errors after that are handled on
     * that thread.
     */
    public boolean actionOk()
    {
        // get parms
        String minPlant, maxPlant;
        // get the min plant
        if (!cbAllPlants.isSelected())
        {
            if (cmbFromPlant.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();

            if (cmbToPlant.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();
            // Codes compare as strings, not numbers. From "B10" to "B2" passes because '1' sorts
            // before '2', while "B2" to "B10" is rejected.
            if (minPlant.compareTo(maxPlant) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minPlant = " "; // one obscure one!
            maxPlant = "ZZZZZZ"; // one obvious one!
        }

        String minBU, maxBU;
        if (!cbAllBusinessUnits.isSelected())
        {
            if (cmbFromBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBU = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();

            if (cmbToBusinessUnit.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBU = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
            if (minBU.compareTo(maxBU) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minBU = " "; // one obscure one!
            maxBU = "ZZZZZZ"; // one obvious one!
        }

        // get the min depot
        String minDepot, maxDepot;

        // Depots are checked with the same from/to rule as plants. The fields can only be used
        // when one plant was chosen.
        if (!cbAllDepots.isSelected())
        {
            if (cmbFromDepot.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDepot = ((Depot)cmbFromDepot.getSelectedItem()).getCode();

            if (cmbToDepot.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepot = ((Depot)cmbToDepot.getSelectedItem()).getCode();

            if (minDepot.compareTo(maxDepot) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepot1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minDepot = " "; // one obscure one!
            maxDepot = "ZZZZZZZZZZZZ"; // one obvious one!
        }

        // get the min day
        byte minDay;
        if (cbAllDays.isSelected())
        {
            // 0 means every day to the report. Only a minimum day is ever sent, never a maximum.
            minDay = 0;
        }
        else
        {
            if (cmbFromDay.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDay"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDay = ((Day)cmbFromDay.getSelectedItem()).getDayNumber();
        }

        long minRouteNo, maxRouteNo;
        if (cbAllRoutes.isSelected())
        {
            // 0 to 999999 is the route range sent when All Routes is checked, in either route
            // mode.
            minRouteNo = 0L;
            maxRouteNo = 999999L;
        }
        else
        {
            if (selectionEU)
            {
                // get the min route
                if (cmbFromRoute.getSelectedItem() == null)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                minRouteNo = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();

                // get the max route
                if (cmbToRoute.getSelectedItem() == null)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                maxRouteNo = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();

                // Route numbers compare as numbers, so route 5 to route 12 is accepted, while 12
                // to 5 is rejected.
                if (maxRouteNo < minRouteNo)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            else
            {
                // Only an empty field is rejected here. The value comes from getValue and is cast
                // to long.
                if (txtRouteMin.getText().equals(""))
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                minRouteNo = (long)txtRouteMin.getValue();

                if (txtRouteMax.getText().equals(""))
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                maxRouteNo = (long)txtRouteMax.getValue();

                if (maxRouteNo < minRouteNo)
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        String minDeliveryScheme;
        String maxDeliveryScheme;
        if (!cbAllDeliverySchemes.isSelected())
        {
            if (cmbFromDeliveryScheme.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMinDeliveryScheme"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDeliveryScheme = ((DeliveryScheme)cmbFromDeliveryScheme.getSelectedItem()).getCode();
            if (cmbToDeliveryScheme.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDeliveryScheme"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDeliveryScheme = ((DeliveryScheme)cmbToDeliveryScheme.getSelectedItem()).getCode();
            // Scheme codes follow the same string order as plant codes.
            if (minDeliveryScheme.compareTo(maxDeliveryScheme) > 0)
            {
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDeliveryScheme1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else
        {
            minDeliveryScheme = " "; // one obscure one!
            maxDeliveryScheme = "ZZZZZZ"; // one obvious one!
        }

        // get sort on
        int sortOn = btnGroupSorting.getSelectedValue();
        boolean preview = cbPreview.isSelected();
        boolean selections = cbSelections.isSelected();

        // everything ok, start the new thread
        try
        {
            // Every value is copied into the thread before it starts, so later changes in the
            // dialog cannot affect a running report.
            new MyThread(minPlant, maxPlant, minBU, maxBU, minDepot, maxDepot, minRouteNo, maxRouteNo,
                         minDay, minDeliveryScheme, maxDeliveryScheme, sortOn, preview, selections).start();
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            // Returns false, so the caller can tell that the report was not started.
            return false;
        }
        return true;
    }

    /**
     * Runs the report away from the calling thread, holding a snapshot of every parameter. Being a
     * daemon thread, it does not keep the JVM alive by itself.
     */
    private class MyThread extends Thread
    {
        String minPlant, maxPlant, minBU, maxBU, minDepot, maxDepot;
        long minRouteNo, maxRouteNo;
        byte minDay;
        String minDeliveryScheme, maxDeliveryScheme;
        int sortOn;
        boolean preview, selections;

        MyThread(String minPlant, String maxPlant, String minBU, String maxBU, String minDepot, String maxDepot,
                 long minRouteNo, long maxRouteNo, byte minDay, String minDeliveryScheme, String maxDeliveryScheme,
                 int sortOn, boolean preview, boolean selections) throws RemoteException
        {
            // setDaemon must be called before start(). actionOk calls start() only after
            // construction, so this call always comes first.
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

        /**
         * Fills every report parameter as a string, adds the user's group ID and a language code,
         * then sends the report to print or to preview. Any failure is passed to ExceptionHandler
         * on this thread, and then nothing is printed or previewed.
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren = new ReportEngineNew(reportName);
                ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
                ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
                ren.setParameter("{?PARAM_MIN_DEPOT}", minDepot);
                ren.setParameter("{?PARAM_MAX_DEPOT}", maxDepot);
                ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRouteNo));
                ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRouteNo));
                // The day goes out as its number, "0" when All Days was checked.
                ren.setParameter("{?PARAM_MIN_DAY}", String.valueOf(minDay));
                ren.setParameter("{?PARAM_MIN_DELIVERYSCHEME}", minDeliveryScheme);
                ren.setParameter("{?PARAM_MAX_DELIVERYSCHEME}", maxDeliveryScheme);
                ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));
                // Sent as "true" or "false" from the selections check box.
                ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
                // set some global settings
                long usertGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
                ren.setParameter("{?PARAM_USERGROUPID}", String.valueOf(usertGroupID));

                // Uses the current language when it is flagged for translated descriptions.
                // Otherwise it uses the language of the current business unit's plant.
                Language language = null;
                //If language will be translated
                if (obvatia.swing.ABSSettings.getCurrentLanguage().isTranslateDescription())
                    language = obvatia.swing.ABSSettings.getCurrentLanguage();
                else
                    //Take language by business unit
                    language = obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

                // The chosen language is reloaded by its ID through the customer manager. If that
                // throws, the error is reported and the object picked above still supplies the
                // code.
                try
                {
                    // reload
                    language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handle(ex);
                }
                String languageCode = language.getCode();

                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

                // Print goes through print() and preview through printPreview(), both on the same
                // prepared engine.
                if (preview == false) // print dlg only if no preview.
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch (Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }
    }

    /**
     * Defines the two sort options: value 1 labelled rbDay and value 2 labelled rbDepot. Its own
     * res field hides the outer one and is set up before the constructor body reads it.
     */
    private class SortingRBBtnGroup extends ABSRBBtnGroupModel
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReportRouteDefinitionForm_Res");

        SortingRBBtnGroup()
        {
            // optionValues and optionText are parallel arrays, so the value at index i pairs with
            // the label at index i.
            optionValues = new int [2];
            optionText = new String [2];
            optionValues[0] = 1;
            optionText[0] = res.getString("rbDay");
            optionValues[1] = 2;
            optionText[1] = res.getString("rbDepot");
        }
    }
}
