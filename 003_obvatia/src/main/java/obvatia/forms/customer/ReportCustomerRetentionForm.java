/*
 * Builds the selection dialog for the customer retention report and starts the report from the
 * user's choices. The user picks from/to ranges of business units, divisions, regions, market
 * segments and sales areas, plus a delivery day, a route range, a year and a goal percentage.
 * initializeMainPanel reads the ROUTESELECTION setting, creates and lays out the controls, and
 * ends with fillDefaults. Each All box clears and disables its pair, and the day and route
 * controls keep each other in step through setDaySelectionEnabled and refreshRouteComboboxes.
 * actionOk checks the choices, turns them into codes, numbers or wide default bounds, and hands
 * them to a daemon thread that fills the report parameters and prints or previews.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Region;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.DivisionComboBox;
import obvatia.forms.plant.RegionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Report selection dialog. mainPanel, linkFromToField and setControlsSelectionEnabled are
 * inherited from the base dialog and are not defined in this class.
 */
public class ReportCustomerRetentionForm extends ABSReportFormSelectionDialog {

	//~ Instance fields --------------------------------------------

	ABSResourceBundle res;
	/**
	 * Fading labels used as section headings for the customer, date and miscellaneous parts of the
	 * grid.
	 */
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblMiscellaneousSelection;

	protected JLabel lblFromBusinessUnit;

	protected JLabel lblToBusinessUnit;

	/**
	 * From/to pairs work like this: when the matching All box is unticked, actionOk requires both
	 * ends and rejects a from code greater than the to code.
	 */
	protected BusinessUnitComboBox cmbFromBusinessUnit;

	protected BusinessUnitComboBox cmbToBusinessUnit;

	protected JABSCheckBox cbAllBusinessUnits;

	protected JLabel lblFromDivision;

	protected JLabel lblToDivision;

	protected DivisionComboBox cmbFromDivision;

	protected DivisionComboBox cmbToDivision;

	protected JABSCheckBox cbAllDivisions;

	protected JLabel lblFromRegion;

	protected JLabel lblToRegion;

	protected RegionComboBox cmbFromRegion;

	protected RegionComboBox cmbToRegion;

	protected JABSCheckBox cbAllRegions;

	protected JLabel lblFromMarketSegment;

	protected JLabel lblToMarketSegment;

	protected MarketSegmentComboBox cmbFromMarketSegment;

	protected MarketSegmentComboBox cmbToMarketSegment;

	protected JABSCheckBox cbAllMarketSegments;

	protected JLabel lblFromSalesArea;

	protected JLabel lblToSalesArea;

	protected SalesAreaComboBox cmbFromSalesArea;

	protected SalesAreaComboBox cmbToSalesArea;

	protected JABSCheckBox cbAllSalesAreas;

	private JLabel lblDay;

	/**
	 * Selected delivery day. In EU mode it decides which routes the route combos offer; its
	 * listener calls refreshRouteComboboxes.
	 */
	private DayComboBox cmbDay;

	private JABSCheckBox cbAllDays;

	private JLabel lblFromRoute;

	/**
	 * Created only when selectionEU is true and null otherwise, so every use of the route combos
	 * is guarded by selectionEU.
	 */
	private RouteComboBox cmbFromRoute;

	private JLabel lblToRoute;

	private RouteComboBox cmbToRoute;

	private JABSCheckBox cbAllRoutes;

	/**
	 * Created only when selectionEU is false. Holds the route bounds the user types as numbers.
	 */
	private JABSNumberTextField txtRouteMax;

	private JABSNumberTextField txtRouteMin;

	private JLabel lblYear;

	/**
	 * Year spin field limited to 1980..2099 and defaulted to the current year by fillDefaults.
	 */
	private JABSSpinField dfYear;

	private JLabel lblGoal;

	/**
	 * Goal percentage, restricted to positive values and sent to the report as PARAM_GOAL.
	 */
	private JABSRealTextField rtPercentage;

	private JLabel lblPercRetention;

	private JABSCheckBox cbPreview;

	/**
	 * Sent to the report as PARAM_SHOW_BY_ROUTE.
	 */
	private JABSCheckBox cbRouteLevel;

	/**
	 * Sent to the report as PARAM_PRINT_SELECTIONS.
	 */
	private JABSCheckBox cbSelections;

	/**
	 * Report file opened by the print thread, also used by fillDefaults to look up a saved print
	 * configuration.
	 */
	private final static String reportName = "CustomerRetention.rpt";

  /**
   * True when the ROUTESELECTION setting is EU. It chooses route combos (true) or numeric route
   * fields (false) and is also passed to the report.
   */
  boolean selectionEU;

  /**
   * Profile of the logged-in system user; it stays null if loading fails.
   */
  SysUserProfile currentUser;

	//~ Methods --------------------------------------------

	public ReportCustomerRetentionForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must already have run by the
		// time the title text is read here.
		this.setTitle(res.getString("titleReportCustomerRetention"));
	}

	/**
	 * Enables or disables the day combo and makes it required only while enabled. In EU mode it
	 * also resets routes to All. Disabling locks the All box and both route combos; enabling only
	 * ticks All, so the user starts from the full range. The route lists are then refreshed.
	 */
	private void setDaySelectionEnabled(boolean enabled) {
		cmbDay.setNotNull(enabled);
		cmbDay.setEnabled(enabled);
    // Non-EU mode has no route combos, so nothing more applies.
    if(!selectionEU) {
      return;
    }

		if (!enabled) {
			cbAllRoutes.setSelected(true);
			cbAllRoutes.setEnabled(false);
			cmbFromRoute.setEnabled(false);
			cmbToRoute.setEnabled(false);
		} else {
			cbAllRoutes.setSelected(true);
		}

		refreshRouteComboboxes();

	}

	/**
	 * Keeps the route controls in step with the All-routes box and the chosen day. In non-EU mode
	 * it only enables the min/max text fields, or disables and clears them when All is ticked. In
	 * EU mode a required but missing day empties both lists and locks All. A chosen day reloads
	 * both lists for that day and the current system user.
	 */
	private void refreshRouteComboboxes() {

    //if route is entered free characters RouteNr ABCD
    //is entered as text min & max
    if(!selectionEU) {
      if (cbAllRoutes.isSelected()) {
        this.txtRouteMin.setEnabled(false);
			  this.txtRouteMax.setEnabled(false);
        txtRouteMin.clearField();
        txtRouteMax.clearField();
      }
      else {
        this.txtRouteMin.setEnabled(true);
			  this.txtRouteMax.setEnabled(true);
      }
      return;
    }
    // A day is required but none is chosen, so no route list can be built. Both combos are emptied
    // and All cannot be changed.
    if (!cbAllDays.isSelected() && cmbDay.getSelectedItem() == null) {
        cmbFromRoute.removeAllItems();
        cmbToRoute.removeAllItems();
        cmbFromRoute.setSelectedItem(null);
        cmbToRoute.setSelectedItem(null);
        cbAllRoutes.setEnabled(false);
        return;
    }

    // With All days ticked, day stays null and the route lists are left as they are.
    Day day = null;
    if (!cbAllDays.isSelected())
      day = (Day) cmbDay.getSelectedItem();

			if (day != null) {
			cbAllRoutes.setEnabled(true);

				// Both combos are loaded with the same day and user, so from and to offer the same
				// routes.
				cmbFromRoute.refreshOnDaySysUser(day, ProxyAppServer.getInstance().getCurrentSysUserID());
				cmbToRoute.refreshOnDaySysUser(day, ProxyAppServer.getInstance().getCurrentSysUserID());
    }

	}

	/**
	 * Loads resources and settings, builds each control with its listeners, lays them out and
	 * applies defaults last. The route mode must be known before the route block, because it
	 * decides which route controls exist.
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportCustomerRetentionForm_Res");

    try {
      // On failure the error is reported and the form is still built, with currentUser left null.
      currentUser = (SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(),SysUserProfile.class);
    }
    catch(Exception ex) {
      ExceptionHandler.handle(ex);
    }

    // Fallback if reading the setting fails: the form then uses EU mode with route combos.
    String routeSelection = "EU";
    try {
      routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
    }
    catch(Exception e) {
      ExceptionHandler.handleWithLogOnly(e,"Error getting system setting ROUTESELECTION");
    }
    // Any value other than EU selects the numeric route text fields.
    if (routeSelection.equals("EU"))
      this.selectionEU = true;
    else
      this.selectionEU = false;


		{
			lblCustomerSelection = new JABSFaddingLabel();
			lblCustomerSelection.setText(res.getString("lblCustomerSelection"));

			lblDateSelection = new JABSFaddingLabel();
			lblDateSelection.setText(res.getString("lblDateSelection"));

			lblMiscellaneousSelection = new JABSFaddingLabel();
			lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection"));

			lblFromBusinessUnit = new JLabel();
			lblFromBusinessUnit.setText(res.getString("lblBusinessUnit"));

			cmbFromBusinessUnit = new BusinessUnitComboBox();
			cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbFromBusinessUnit.setNotNull(true);
			lblFromBusinessUnit.setLabelFor(cmbFromBusinessUnit);

			lblToBusinessUnit = new JLabel();
			lblToBusinessUnit.setText(res.getString("lblTo"));

			cmbToBusinessUnit = new BusinessUnitComboBox();
			cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbToBusinessUnit.setNotNull(true);
			lblToBusinessUnit.setLabelFor(cmbToBusinessUnit);

			this.linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

			cbAllBusinessUnits = new JABSCheckBox();
			cbAllBusinessUnits.setText(res.getString("lblAll"));

			// Ticking All clears and disables both business unit combos. Unticking re-enables them
			// and preselects the current business unit in both, which gives a one-unit range.
			cbAllBusinessUnits.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cbAllBusinessUnits.isSelected()) {
						cmbFromBusinessUnit.setSelectedItem(null);
						cmbFromBusinessUnit.setEnabled(false);

						cmbToBusinessUnit.setSelectedItem(null);
						cmbToBusinessUnit.setEnabled(false);
					} else {
						cmbFromBusinessUnit.setEnabled(true);
						cmbToBusinessUnit.setEnabled(true);

						cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
						cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
					}
				}
			});
		}

		// From Division
		{
			lblFromDivision = new JLabel();
			lblFromDivision.setText(res.getString("lblFromDivision"));

			cmbFromDivision = DivisionComboBox.createComboBox();
			cmbFromDivision.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbFromDivision.setNotNull(true);

			lblToDivision = new JLabel();
			lblToDivision.setText(res.getString("lblTo"));

			cmbToDivision = DivisionComboBox.createComboBox();
			cmbToDivision.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbToDivision.setNotNull(true);

			cbAllDivisions = new JABSCheckBox();
			cbAllDivisions.setText(res.getString("lblAll"));

			this.linkFromToField(cmbFromDivision, cmbToDivision);

			// Unticking All preselects the first entry as from and the last as to, the widest
			// range. The size check keeps it from selecting an index in an empty list.
			cbAllDivisions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cbAllDivisions.isSelected()) {
						cmbFromDivision.setSelectedItem(null);
						cmbFromDivision.setEnabled(false);

						cmbToDivision.setSelectedItem(null);
						cmbToDivision.setEnabled(false);
					} else {
						cmbFromDivision.setEnabled(true);
						cmbToDivision.setEnabled(true);

						if (cmbToDivision.getModel().getSize() >= 1) {
							cmbFromDivision.setSelectedIndex(0);
							cmbToDivision.setSelectedIndex(cmbToDivision.getModel().getSize() - 1);
						}
					}
				}
			});
		}

		// From Region
		{
			lblFromRegion = new JLabel();
			lblFromRegion.setText(res.getString("lblFromRegion"));

			cmbFromRegion = RegionComboBox.createComboBox();
			cmbFromRegion.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbFromRegion.setNotNull(true);

			lblToRegion = new JLabel();
			lblToRegion.setText(res.getString("lblTo"));

			cmbToRegion = RegionComboBox.createComboBox();
			cmbToRegion.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbToRegion.setNotNull(true);

			cbAllRegions = new JABSCheckBox();
			cbAllRegions.setText(res.getString("lblAll"));

			this.linkFromToField(cmbFromRegion, cmbToRegion);

			// Same behaviour as the division All box, applied to regions.
			cbAllRegions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cbAllRegions.isSelected()) {
						cmbFromRegion.setSelectedItem(null);
						cmbFromRegion.setEnabled(false);

						cmbToRegion.setSelectedItem(null);
						cmbToRegion.setEnabled(false);
					} else {
						cmbFromRegion.setEnabled(true);
						cmbToRegion.setEnabled(true);

						if (cmbToRegion.getModel().getSize() >= 1) {
							cmbFromRegion.setSelectedIndex(0);
							cmbToRegion.setSelectedIndex(cmbToRegion.getModel().getSize() - 1);
						}
					}
				}
			});
		}

		// From MarketSegment
		{
			lblFromMarketSegment = new JLabel();
			lblFromMarketSegment.setText(res.getString("lblMarketSegment"));

			cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
			cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbFromMarketSegment.setNotNull(true);

			lblToMarketSegment = new JLabel();
			lblToMarketSegment.setText(res.getString("lblTo"));

			cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
			cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbToMarketSegment.setNotNull(true);

			cbAllMarketSegments = new JABSCheckBox();
			cbAllMarketSegments.setText(res.getString("lblAll"));

			this.linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);

			// Same behaviour as the division All box, applied to market segments.
			cbAllMarketSegments.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cbAllMarketSegments.isSelected()) {
						cmbFromMarketSegment.setSelectedItem(null);
						cmbFromMarketSegment.setEnabled(false);

						cmbToMarketSegment.setSelectedItem(null);
						cmbToMarketSegment.setEnabled(false);
					} else {
						cmbFromMarketSegment.setEnabled(true);
						cmbToMarketSegment.setEnabled(true);

						if (cmbToMarketSegment.getModel().getSize() >= 1) {
							cmbFromMarketSegment.setSelectedIndex(0);
							cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
						}
					}
				}
			});
		}

		// From SalesArea
		{
			lblFromSalesArea = new JLabel();
			lblFromSalesArea.setText(res.getString("lblSalesArea"));

			cmbFromSalesArea = SalesAreaComboBox.createComboBox();
			cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbFromSalesArea.setNotNull(true);

			lblToSalesArea = new JLabel();
			lblToSalesArea.setText(res.getString("lblTo"));

			cmbToSalesArea = SalesAreaComboBox.createComboBox();
			cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbToSalesArea.setNotNull(true);

			cbAllSalesAreas = new JABSCheckBox();
			cbAllSalesAreas.setText(res.getString("lblAll"));

			this.linkFromToField(cmbFromSalesArea, cmbToSalesArea);

			// Same behaviour as the division All box, applied to sales areas.
			cbAllSalesAreas.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cbAllSalesAreas.isSelected()) {
						cmbFromSalesArea.setSelectedItem(null);
						cmbFromSalesArea.setEnabled(false);

						cmbToSalesArea.setSelectedItem(null);
						cmbToSalesArea.setEnabled(false);
					} else {
						cmbFromSalesArea.setEnabled(true);
						cmbToSalesArea.setEnabled(true);

						if (cmbToSalesArea.getModel().getSize() >= 1) {
							cmbFromSalesArea.setSelectedIndex(0);
							cmbToSalesArea.setSelectedIndex(cmbToSalesArea.getModel().getSize() - 1);
						}
					}
				}
			});
		}

		// Day
		{
			lblDay = new JLabel();
			lblDay.setText(res.getString("cmbForDay"));

			cmbDay = DayComboBox.createComboBox();
			cmbDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

			// Each day change reloads the route lists in EU mode, or updates the route text fields
			// otherwise.
			cmbDay.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshRouteComboboxes();
				}
			});

			cbAllDays = new JABSCheckBox();
			cbAllDays.setText(res.getString("lblAll"));

			// Ticking All clears the day before disabling the combo, so no stale day stays
			// selected behind it.
			cbAllDays.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (cbAllDays.isSelected()) {
						cmbDay.setSelectedItem(null);
					}

					setDaySelectionEnabled(!cbAllDays.isSelected());
				}
			});
			// Starts on all days; fillDefaults later calls setDaySelectionEnabled(false) to put
			// the day controls in the matching state.
			cbAllDays.setSelected(true);
		}

		// From Route
		{
			lblFromRoute = new JLabel();
			lblFromRoute.setText(res.getString("cmbFrom_Route"));

      // Non-EU mode takes routes as free positive numbers, while EU mode picks Route objects from
      // a list.
      if(!selectionEU) {
        txtRouteMin = new JABSNumberTextField();
        txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtRouteMin.isPositive();
      }
      else {
			  cmbFromRoute = RouteComboBox.createComboBox();
        cmbFromRoute.setOptimiseCombo(false);
			  cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

			  // Choosing a from route copies it into the to combo, so a single pick selects one
			  // route; the user can then widen the to side.
			  cmbFromRoute.addActionListener(new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
					  cmbToRoute.setSelectedItem(cmbFromRoute.getSelectedItem());
				  }
			  });
      }

			lblToRoute = new JLabel();
			lblToRoute.setText(res.getString("lblTo"));

      if(!selectionEU) {
        txtRouteMax = new JABSNumberTextField();
        txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			  txtRouteMax.isPositive();
      }
      else {
			  cmbToRoute = RouteComboBox.createComboBox();
        cmbToRoute.setOptimiseCombo(false);
			  cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      }

			cbAllRoutes = new JABSCheckBox();
			cbAllRoutes.setText(res.getString("lblAll"));

			// In EU mode toggling All enables or disables the route pair. Both modes then refresh
			// the route controls.
			cbAllRoutes.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
          if(selectionEU)
					  setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, !cbAllRoutes.isSelected());
					refreshRouteComboboxes();
				}
			});
		}

		// Year
		{
			lblYear = new JLabel();
			lblYear.setText(res.getString("lblYear"));

			dfYear = new JABSSpinField();
			dfYear.setMinMaxValues(1980, 2099);
			lblYear.setLabelFor(dfYear);
			dfYear.setNotNull(true);
		}

		// Goal
		{
			lblGoal = new JLabel();
			lblGoal.setText(res.getString("lblGoal"));

			rtPercentage = new JABSRealTextField(5, 2);
			rtPercentage.setPositive(true);

			lblPercRetention = new JLabel();
			lblPercRetention.setText(res.getString("lblPercRetention"));
		}

		{
			cbPreview = new JABSCheckBox();
			cbPreview.setText(res.getString("cbPreview"));

			cbSelections = new JABSCheckBox();
			cbSelections.setText(res.getString("cbShowSel"));

			cbRouteLevel = new JABSCheckBox();
			cbRouteLevel.setText(res.getString("cbRouteLevel"));
		}

		// The section headings span the full width, and each selection row places its from label,
		// from field, to label, to field and All box at the same positions (1, 2, 5, 6, 9), so the
		// columns line up.
		mainPanel = new ABSGridBagPanel();

		// Add components to mainPanel
		mainPanel.addFilledComponent(lblCustomerSelection, 1, 1, 9, 1, 2);

		mainPanel.addComponent(lblFromBusinessUnit, 2, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 2, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 2, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 2, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 2, 9, 1, 1);

		mainPanel.addComponent(lblFromDivision, 3, 1);
		mainPanel.addComponent(cmbFromDivision, 3, 2, 3, 1);
		mainPanel.addComponent(lblToDivision, 3, 5, 1, 1);
		mainPanel.addComponent(cmbToDivision, 3, 6, 3, 1);
		mainPanel.addComponent(cbAllDivisions, 3, 9, 1, 1);

		mainPanel.addComponent(lblFromRegion, 4, 1);
		mainPanel.addComponent(cmbFromRegion, 4, 2, 3, 1);
		mainPanel.addComponent(lblToRegion, 4, 5, 1, 1);
		mainPanel.addComponent(cmbToRegion, 4, 6, 3, 1);
		mainPanel.addComponent(cbAllRegions, 4, 9, 1, 1);

		mainPanel.addComponent(lblFromMarketSegment, 5, 1);
		mainPanel.addComponent(cmbFromMarketSegment, 5, 2, 3, 1);
		mainPanel.addComponent(lblToMarketSegment, 5, 5, 1, 1);
		mainPanel.addComponent(cmbToMarketSegment, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllMarketSegments, 5, 9, 1, 1);

		mainPanel.addComponent(lblFromSalesArea, 6, 1);
		mainPanel.addComponent(cmbFromSalesArea, 6, 2, 3, 1);
		mainPanel.addComponent(lblToSalesArea, 6, 5, 1, 1);
		mainPanel.addComponent(cmbToSalesArea, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllSalesAreas, 6, 9, 1, 1);

		mainPanel.addComponent(lblDay, 7, 1);
		mainPanel.addComponent(cmbDay, 7, 2, 2, 1);
		mainPanel.addComponent(cbAllDays, 7, 9, 1, 1);

		mainPanel.addComponent(lblFromRoute, 8, 1);
    // Only the route controls that exist in the current mode are added.
    if(selectionEU)
		  mainPanel.addComponent(cmbFromRoute, 8, 2, 3, 1);
    else
      mainPanel.addComponent(txtRouteMin, 8, 2, 3, 1);

		mainPanel.addComponent(lblToRoute, 8, 5, 1, 1);
    if(selectionEU)
		  mainPanel.addComponent(cmbToRoute, 8, 6, 3, 1);
    else
		  mainPanel.addComponent(txtRouteMax, 8, 6, 3, 1);

		mainPanel.addComponent(cbAllRoutes, 8, 9, 1, 1);

		mainPanel.addFilledComponent(lblDateSelection, 9, 1, 9, 1, 2);

		mainPanel.addComponent(lblYear, 10, 1);
		mainPanel.addComponent(dfYear, 10, 2, 3, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 1, 9, 1, 2);

		mainPanel.addComponent(lblGoal, 12, 1);
		mainPanel.addComponent(rtPercentage, 12, 2, 1, 1);
		mainPanel.addComponent(lblPercRetention, 12, 3, 1, 1);
		mainPanel.addComponent(cbSelections, 12, 6, 2, 1);
		mainPanel.addComponent(cbRouteLevel, 13, 2, 2, 1);
		mainPanel.addComponent(cbPreview, 13, 6, 2, 1);

		// Defaults need every control to be built, so this call must stay last.
		fillDefaults();
	}

	/**
	 * Puts the form in its start state: business unit lists loaded, every category on All, day and
	 * routes on All, year set to the current year, preview taken from the saved print
	 * configuration, selections printed and route level off.
	 */
	private void fillDefaults() {
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();

		// doClick runs each All box's listener, which for a ticked box clears and disables its
		// from/to pair just as a user click would.
		cbAllBusinessUnits.doClick();
		cbAllDivisions.doClick();
		cbAllRegions.doClick();
		cbAllMarketSegments.doClick();
		cbAllSalesAreas.doClick();

		// Disables the day combo and, in EU mode, locks routes to All and refreshes them.
		this.setDaySelectionEnabled(false);
    if(selectionEU)
		  this.setControlsSelectionEnabled(cmbFromRoute, cmbToRoute, false);
		cbAllRoutes.setSelected(true);

    // In non-EU mode this disables and clears the min/max fields to match the ticked All box. EU
    // mode was already refreshed inside setDaySelectionEnabled.
    if (!selectionEU){
      refreshRouteComboboxes();
    }

		// current year

		dfYear.setIntValue(ABSUtil.getYearNumber(Calendar.getInstance().getTime()));

		// Looks up a saved print configuration for this form, report and workstation. Without one,
		// preview defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
			"ReportCustomerRetention", reportName, ABSSettings.getWorkstationSettings());

		cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);
		cbSelections.setSelected(true);
		cbRouteLevel.setSelected(false);
	}

	/**
	 * Validates the selections in form order and stops at the first problem with an error message
	 * and false. A ticked All box keeps its wide default range; otherwise codes come from the
	 * selected objects. On success it starts the print thread and returns true at once, so
	 * failures while building the report are handled in the thread and not through this return
	 * value.
	 */
	@Override
	public boolean actionOk() {

		// Default bounds used when All is ticked. A single space and ZZZZZZ bracket codes such as
		// A01 in String.compareTo order: the space sorts before A, and A before Z.
		String minBuCode = " ";
		String maxBuCode = "ZZZZZZ";

		String minDivision = " ";
		String maxDivision = "ZZZZZZ";

		String minRegion = " ";
		String maxRegion = "ZZZZZZ";

		String minMarketSegment = " ";
		String maxMarketSegment = "ZZZZZZ";

		String minSalesArea = " ";
		String maxSalesArea = "ZZZZZZ";

		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBU"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBU"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minBuCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			maxBuCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();

			// Codes compare as strings. From B2 and to A9 gives "B2".compareTo("A9") > 0, so the
			// range is rejected; equal codes pass.
			if (minBuCode.compareTo(maxBuCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBU1"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if (!cbAllDivisions.isSelected()) {
			if (cmbFromDivision.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinDivision"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDivision = ((Division) cmbFromDivision.getSelectedItem()).getCode();

			if (cmbToDivision.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDivision"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDivision = ((Division) cmbToDivision.getSelectedItem()).getCode();

			if (minDivision.compareTo(maxDivision) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDivision1"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if (!cbAllRegions.isSelected()) {
			if (cmbFromRegion.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinRegion"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minRegion = ((Region) cmbFromRegion.getSelectedItem()).getCode();
			if (cmbToRegion.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxRegion"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxRegion = ((Region) cmbToRegion.getSelectedItem()).getCode();
			if (minRegion.compareTo(maxRegion) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxRegion1"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if (!cbAllMarketSegments.isSelected()) {
			if (cmbFromMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minMarketSegment = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
			if (cmbToMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxMarketSegment = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
			if (minMarketSegment.compareTo(maxMarketSegment) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		if (!cbAllSalesAreas.isSelected()) {
			if (cmbFromSalesArea.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinSalesArea"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minSalesArea = ((SalesArea) cmbFromSalesArea.getSelectedItem()).getCode();
			if (cmbToSalesArea.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSalesArea"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxSalesArea = ((SalesArea) cmbToSalesArea.getSelectedItem()).getCode();
			if (minSalesArea.compareTo(maxSalesArea) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSalesArea1"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		int dayNr;

		// 0 is sent as the day when All days is ticked.
		if (cbAllDays.isSelected()) {
			dayNr = 0;
		} else {
			if (cmbDay.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msg_Day_should"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			dayNr = ((Day) cmbDay.getSelectedItem()).getDayNumber();
		}

		long minRoute;
		long maxRoute;

		// All routes sends the range 0..999999.
		if (cbAllRoutes.isSelected()) {
			minRoute = 0;
			maxRoute = 999999;
    } else if(selectionEU) {
			// Both route combos must hold a route before their route numbers are read.
			if (cmbFromRoute.getSelectedItem() == null || cmbToRoute.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msg_Route_should"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
			maxRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
    }
    else {
      // An empty text in either field is rejected; otherwise the typed values are used as the
      // bounds.
      if(txtRouteMin.getText().equals("") || txtRouteMax.getText().equals("")) {
      	JOptionPane.showMessageDialog(this, res.getString("msg_Route_should"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
      }
      minRoute = txtRouteMin.getValue();
			maxRoute = txtRouteMax.getValue();
    }

		int year = dfYear.getIntValue();

		// A value of 0 from the spin field is treated as an empty year.
		if (year == 0) {
			JOptionPane.showMessageDialog(this, res.getString("Year_should_be_filled"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Accepted years are 1900..2099; any other value is rejected with a message.
		if (!(year >= 1900 && year <= 2099)) {
			JOptionPane.showMessageDialog(this, res.getString("Year_should_be"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		boolean preview = cbPreview.isSelected();
		double percentage = rtPercentage.getValue();

		try {
			// All values are captured now, so later edits in the dialog do not change a running
			// report.
			new MyThread(minBuCode, maxBuCode, minDivision, maxDivision, minRegion, maxRegion, minMarketSegment,
				maxMarketSegment, minSalesArea, maxSalesArea, dayNr, minRoute, maxRoute, year, percentage,
				preview, cbRouteLevel.isSelected(), cbSelections.isSelected()).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}

		return true;
	}

	/**
	 * Runs one report in the background with the values captured by actionOk, so the dialog does
	 * not wait for printing.
	 */
	private class MyThread extends Thread {

		String minBuCode, maxBuCode;
		String minDivision, maxDivision;
		String minRegion, maxRegion;
		String minMarketSegment, maxMarketSegment;
		String minSalesArea, maxSalesArea;
		int dayNr;
		long minRoute, maxRoute;
		int year;
		double percentage;
		boolean preview, showPerRoute, selections;

		MyThread(String minBuCode, String maxBuCode, String minDivision, String maxDivision,
			String minRegion, String maxRegion, String minMarketSegment, String maxMarketSegment,
			String minSalesArea, String maxSalesArea, int dayNr, long minRoute, long maxRoute,
			int year, double percentage, boolean preview, boolean showPerRoute, boolean selections)
			throws RemoteException {

			// As a daemon thread, it does not keep the JVM alive if the application exits during
			// printing.
			this.setDaemon(true);

			this.minBuCode = minBuCode;
			this.maxBuCode = maxBuCode;
			this.minDivision = minDivision;
			this.maxDivision = maxDivision;
			this.minRegion = minRegion;
			this.maxRegion = maxRegion;
			this.minMarketSegment = minMarketSegment;
			this.maxMarketSegment = maxMarketSegment;
			this.minSalesArea = minSalesArea;
			this.maxSalesArea = maxSalesArea;
			this.dayNr = dayNr;
			this.minRoute = minRoute;
			this.maxRoute = maxRoute;
			this.year = year;
			this.percentage = percentage;
			this.preview = preview;
			this.showPerRoute = showPerRoute;
			this.selections = selections;
		}

		/**
		 * Opens the report file, resolves the language, sets every parameter as a string, then
		 * previews or prints. Any exception is passed to ExceptionHandler.
		 */
		public void run() {
			try {
        ReportEngineNew ren = new ReportEngineNew(reportName);

				Language language = null;

				// Uses the user's current language when it translates descriptions, otherwise the
				// language of the current business unit's plant.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
					language = ABSSettings.getCurrentLanguage();
				} else {
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}

				// Reloads the chosen language by its ID through the customer manager before its
				// code is read.
				language = (Language) ProxyAppServer
					.getInstance()
					.getCustomerMgr()
					.genericLoad(language.getID(), Language.class);

				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBuCode);
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBuCode);
				ren.setParameter("{?PARAM_MIN_DIVISION}", minDivision);
				ren.setParameter("{?PARAM_MAX_DIVISION}", maxDivision);
				ren.setParameter("{?PARAM_MIN_REGION}", minRegion);
				ren.setParameter("{?PARAM_MAX_REGION}", maxRegion);
				ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", minMarketSegment);
				ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", maxMarketSegment);
				ren.setParameter("{?PARAM_MIN_SALESAREA}", minSalesArea);
				ren.setParameter("{?PARAM_MAX_SALESAREA}", maxSalesArea);
				// Numbers and flags are sent as their String.valueOf text, for example "0" for all
				// days, "999999" for the top route and "true" or "false" for the flags.
				ren.setParameter("{?PARAM_DAY}", String.valueOf(dayNr));
				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
				ren.setParameter("{?PARAM_GOAL}", String.valueOf(percentage));
				ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_SHOW_BY_ROUTE}", String.valueOf(showPerRoute));
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
				// Plant code of the current business unit, read when the thread runs.
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
				// selectionEU is read from the dialog when the thread runs, and tells the report
				// which route mode produced the route bounds.
				ren.setParameter("{?PARAM_ROUTESELECTION_EU}",String.valueOf(selectionEU));

				// The preview flag captured from the dialog chooses between preview and direct
				// print.
				if (preview) {
					PrintingEngineManager.getInstance().printPreview(ren);
				} else {
					PrintingEngineManager.getInstance().print(ren);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

}
