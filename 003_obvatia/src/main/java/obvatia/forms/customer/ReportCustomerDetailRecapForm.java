/*
 * Collects selection ranges for a customer detail recap report and passes them to a background
 * thread, which fills the report parameters and then prints or previews. Each range row pairs
 * from/to fields with an "all" checkbox that clears and disables them. actionOk reads each row,
 * uses wide default bounds where "all" is ticked, and stops with an error dialog at the first
 * missing bound. Business unit and status build a shared SelectionCriteria that both customer
 * search fields use. The chosen customers decide which delivery days are offered, and the day
 * decides which routes the route combos list. The ROUTESELECTION setting decides once whether
 * routes are picked from combo boxes or typed as numbers.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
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
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportCustomerDetailRecapForm extends ABSReportFormSelectionDialog{

	/**
	 * Bundle loaded at the start of initializeMainPanel; every label, title and error message in
	 * the dialog is looked up through it.
	 */
	ABSResourceBundle res;

	JLabel lblBusinessUnit;
	BusinessUnitComboBox cmbBusinessUnit;
	
	JLabel lblFromCustomer;
	JLabel lblToCustomer;
	JABSCustomerSearchField srfFromCustomer;
	JABSCustomerSearchField srfToCustomer;
	JABSCheckBox cbAllCustomers;
	
	JLabel lblStatus;
	ABSRBBtnGroup rbStatus;
	
	JLabel lblDeliveryDay;
	DayComboBox cmbDeliveryDay;
	JABSCheckBox cbAllDays;

	JLabel lblFromRoute;
	JLabel lblToRoute;
	RouteComboBox cmbFromRoute;
	RouteComboBox cmbToRoute;
	JABSCheckBox cbAllRoutes;
	
	JLabel lblFromMarketSegment;
	JLabel lblToMarketSegment;
	MarketSegmentComboBox cmbFromMarketSegment;
	MarketSegmentComboBox cmbToMarketSegment;
	JABSCheckBox cbAllMS;
	
	JLabel lblFromSalesArea;
	JLabel lblToSalesArea;
	SalesAreaComboBox cmbFromSalesArea;
	SalesAreaComboBox cmbToSalesArea;
	JABSCheckBox cbAllSalesArea;

	JABSCheckBox cbShowWearerInventory;
	
	JABSCheckBox cbPagePerCustomer;
	
	/**
	 * Latest criteria built by applyCustomerCriteria; null when no business unit is selected and
	 * status is 3, so the search fields then get no extra restriction. Unticking "all customers"
	 * applies it again.
	 */
	SelectionCriteria scCustomer;
	
	JABSFaddingLabel lblMiscellaneousSelection;
	JABSFaddingLabel lblShowOnReport;
	
	JABSCheckBox cbConsumptionPointLogistics;
	
	JLabel lblLayout;
	JABSCheckBox cbPreview;
	JABSCheckBox cbSelections;
	JABSCheckBox cbContactPersons;
	JABSCheckBox cbContracts;
	JABSCheckBox cbRoutes;
	JABSCheckBox cbSpecialCharges;
	JABSCheckBox cbProductList;
	
	/**
	 * Only one route pair is ever created: these number fields when selectionEU is false,
	 * cmbFromRoute/cmbToRoute when it is true. The other pair stays null, which is why every route
	 * access below checks selectionEU first.
	 */
	JABSNumberTextField txtRouteMin;
	JABSNumberTextField txtRouteMax;
	
	
	/**
	 * Used both to open the report in the engine and to look up the saved print configuration in
	 * fillDefaults.
	 */
	private static final String reportName = "CustomerDetailRecap.rpt";

	/**
	 * True only when the ROUTESELECTION setting equals "EU" exactly (case-sensitive). It is set
	 * once in initializeMainPanel and decides which route widgets exist for the dialog's lifetime.
	 */
	boolean selectionEU;
	
	public ReportCustomerDetailRecapForm(Frame parent) throws Exception{
		super(parent);
		// The title text comes from the bundle that initializeMainPanel loads into res.
		setTitle(res.getString("titleReport_Customer"));

	}

	/**
	 * Creates every widget and wires its listener, places them on a grid, and calls fillDefaults
	 * last. fillDefaults clicks checkboxes whose listeners touch the combos and fields built here,
	 * so it must come after all of them exist.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportCustomerDetailRecap_Res");
		
		String routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
		// Any value other than exactly "EU", such as "eu", selects the typed numeric route range.
		if(routeSelection.equals("EU") == true){
			selectionEU = true;
		}else{
			selectionEU = false;
		}
	
		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
		cmbBusinessUnit = new BusinessUnitComboBox();
		// Offers the business units of the session's current plant.
		cmbBusinessUnit.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblBusinessUnit.setLabelFor(cmbBusinessUnit);
		// A new business unit rebuilds the customer criteria and empties both customer fields, so
		// a customer from another unit cannot remain selected.
		cmbBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionBusinessUnitSelected();
			}
		});
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both customer fields share one handler, so the delivery-day and route lists are
		// recomputed whichever end of the range changes.
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCustomerSelected();
			}
		});
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblToCustomer_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCustomerSelected();
			}
		});

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionAllCustomerSelected();
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		
		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus_Text"));
		// Option values are 1 active, 2 inactive and 3 all, as defined in StatusRBBtnGroup.
		// Changes reach StatusChangeListener.
		rbStatus = new StatusRBBtnGroup().createABSRBBtnGroup();
		rbStatus.addPropertyChangeListener(new StatusChangeListener());

		lblDeliveryDay = new JLabel();
		lblDeliveryDay.setText(res.getString("lblDeliveryDay_Text"));
		cmbDeliveryDay = DayComboBox.createComboBox();
		cmbDeliveryDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDeliveryDay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDaySelected();
				
			}
		});
		cbAllDays = new JABSCheckBox();
		cbAllDays.setText(res.getString("lblAll"));
		// Ticking clears and locks the day, then actionDaySelected runs. In EU mode a null day
		// empties both route combos and forces cbAllRoutes on and disabled, so a route range can
		// only be picked after a day is chosen.
		cbAllDays.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(cbAllDays.isSelected() == true){
					cmbDeliveryDay.setSelectedItem(null);
					cmbDeliveryDay.setEnabled(false);
				}else{
					cmbDeliveryDay.setEnabled(true);
				}
				actionDaySelected();
				
			}
		});

		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		// EU mode offers route objects in combos; otherwise routes are typed as numbers.
		if(selectionEU == true){
			cmbFromRoute = RouteComboBox.createComboBox(true);
			cmbFromRoute .setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}
		else{
			txtRouteMin = new JABSNumberTextField();
			txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtRouteMin.isPositive();
		}
		
		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblToCustomer_Text"));
		if(selectionEU == true){
			cmbToRoute = RouteComboBox.createComboBox(true);
			cmbToRoute .setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}
		else{
			txtRouteMax = new JABSNumberTextField();
			txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtRouteMax.isPositive();
		}
		
		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll"));
		// Only the combo pair is linked; the numeric text fields are left independent.
		if(selectionEU == true){
			linkFromToField(cmbFromRoute, cmbToRoute);
		}
		// Ticking clears and disables whichever route pair exists; unticking only re-enables it.
		// Bounds are then read in actionOk only when this box is unticked.
		cbAllRoutes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectionEU){
					if(cbAllRoutes.isSelected() == true){
						cmbFromRoute.setSelectedItem(null);
						cmbFromRoute.setEnabled(false);
						cmbToRoute.setSelectedItem(null);
						cmbToRoute.setEnabled(false);
					}else{
						cmbFromRoute.setEnabled(true);
						cmbToRoute.setEnabled(true);
					}
				}
				else{
					if(cbAllRoutes.isSelected() == true){
						txtRouteMin.clearField();
						txtRouteMin.setEnabled(false);
						txtRouteMax.clearField();
						txtRouteMax.setEnabled(false);
					}else{
						txtRouteMin.setEnabled(true);
						txtRouteMax.setEnabled(true);
					}
				}
			}
		});
		
		lblFromMarketSegment = new JLabel();
		lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
		cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToMarketSegment = new JLabel();
		lblToMarketSegment.setText(res.getString("lblToCustomer_Text"));
		cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbAllMS = new JABSCheckBox();
		cbAllMS.setText(res.getString("lblAll"));
		linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
		// Ticking empties both market segment combos so actionOk falls back to the " " to "ZZZZZZ"
		// range.
		cbAllMS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(cbAllMS.isSelected() == true){
					cmbFromMarketSegment.setSelectedItem(null);
					cmbFromMarketSegment.setEnabled(false);
					cmbToMarketSegment.setSelectedItem(null);
					cmbToMarketSegment.setEnabled(false);
				}else{
					cmbFromMarketSegment.setEnabled(true);
					cmbToMarketSegment.setEnabled(true);
				}
			}
		});
		
		lblFromSalesArea = new JLabel();
		lblFromSalesArea.setText(res.getString("lblFromSalesArea_Text"));
		cmbFromSalesArea = SalesAreaComboBox.createComboBox();
		cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToSalesArea = new JLabel();
		lblToSalesArea.setText(res.getString("lblToCustomer_Text"));
		cmbToSalesArea = SalesAreaComboBox.createComboBox();
		cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbAllSalesArea = new JABSCheckBox();
		cbAllSalesArea.setText(res.getString("lblAll"));
		linkFromToField(cmbFromSalesArea, cmbToSalesArea);
		// Same pattern as market segments: ticked means the full " " to "ZZZZZZ" code range is
		// sent.
		cbAllSalesArea.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(cbAllSalesArea.isSelected() == true){
					cmbFromSalesArea.setSelectedItem(null);
					cmbFromSalesArea.setEnabled(false);
					cmbToSalesArea.setSelectedItem(null);
					cmbToSalesArea.setEnabled(false);
				}else{
					cmbFromSalesArea.setEnabled(true);
					cmbToSalesArea.setEnabled(true);
				}
			}
		});

		lblLayout = new JLabel();
		lblLayout.setText(res.getString("lblLayout"));
		
		cbContactPersons = new JABSCheckBox();
		cbContactPersons.setText(res.getString("lblContactPersons"));
		
		cbContracts = new JABSCheckBox();
		cbContracts.setText(res.getString("lblContracts"));
		
		cbRoutes = new JABSCheckBox();
		cbRoutes.setText(res.getString("lblRoutes"));
		
		cbSpecialCharges = new JABSCheckBox();
		cbSpecialCharges.setText(res.getString("cbSpecialCharges_Text"));
		
		cbProductList = new JABSCheckBox();
		cbProductList.setText(res.getString("lblProductLists"));
		
		cbShowWearerInventory = new JABSCheckBox();
		cbShowWearerInventory.setText(res.getString("cbShowWearerInventory_Text"));
		
		cbPagePerCustomer = new JABSCheckBox();
		cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		cbConsumptionPointLogistics = new JABSCheckBox();
		cbConsumptionPointLogistics.setText(res.getString("cbConsumptionPointLogistics_Text"));
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));
		
		lblShowOnReport = new JABSFaddingLabel();
		lblShowOnReport.setText(res.getString("lblShowOnReport"));		
		
		// Coordinates are row then column, followed by width and height where given. Ranges use
		// rows 1 to 10. The left column from row 12 holds status and layout options, and column 4
		// from row 12 holds the "show on report" checkboxes.
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent(lblBusinessUnit, 1,1);
		mainPanel.addComponent(cmbBusinessUnit, 1,2, 1,1);
		
		mainPanel.addComponent(lblFromCustomer, 2,1);
		mainPanel.addComponent(srfFromCustomer, 2,2, 1,1);
		mainPanel.addComponent(lblToCustomer, 2,3, 1,1);
		mainPanel.addComponent(srfToCustomer, 2,4, 1,1);
		mainPanel.addComponent(cbAllCustomers, 2,5, 1,1);
		
		mainPanel.addComponent(lblDeliveryDay, 7,1);
		mainPanel.addComponent(cmbDeliveryDay, 7,2, 1,1);
		mainPanel.addComponent(cbAllDays, 7,4, 1,1);
		
		mainPanel.addComponent(lblFromRoute, 8,1);
		if(selectionEU)
			mainPanel.addComponent(cmbFromRoute, 8,2, 1,1);
		else
			mainPanel.addComponent(txtRouteMin, 8,2, 1,1);
		
		mainPanel.addComponent(lblToRoute, 8,3, 1,1);
		if(selectionEU)
			mainPanel.addComponent(cmbToRoute, 8,4, 1,1);
		else
			mainPanel.addComponent(txtRouteMax, 8,4, 1,1);
		
		mainPanel.addComponent(cbAllRoutes, 8,5, 1,1);

		mainPanel.addComponent(lblFromMarketSegment, 9,1);
		mainPanel.addComponent(cmbFromMarketSegment, 9,2, 1,1);
		mainPanel.addComponent(lblToMarketSegment, 9,3, 1,1);
		mainPanel.addComponent(cmbToMarketSegment, 9,4, 1,1);
		mainPanel.addComponent(cbAllMS,9,5, 1,1);
	
		mainPanel.addComponent(lblFromSalesArea, 10,1);
		mainPanel.addComponent(cmbFromSalesArea, 10,2, 1,1);
		mainPanel.addComponent(lblToSalesArea, 10,3, 1,1);
		mainPanel.addComponent(cmbToSalesArea, 10,4, 1,1);
		mainPanel.addComponent(cbAllSalesArea,10,5, 1,1);
		
		// Section headings spanning several columns above the two option columns.
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 11,1, 3,1, 2);
		mainPanel.addFilledComponent(lblShowOnReport, 11,4, 6,1, 2);
		
		mainPanel.addComponent(lblStatus, 12,1);
		mainPanel.addComponent(rbStatus.getRBButton(1), 12,2, 1,1);
		mainPanel.addComponent(rbStatus.getRBButton(2), 13,2, 1,1);
		mainPanel.addComponent(rbStatus.getRBButton(3), 14,2, 1,1);

		mainPanel.addComponent(lblLayout, 16,1);
		mainPanel.addComponent(cbPagePerCustomer, 16,2,3,1);
		mainPanel.addComponent(cbSelections, 17,2,3,1);

		mainPanel.addComponent(cbPreview, 18,2,3,1);

		mainPanel.addComponent(cbContactPersons, 12,4, 1,1);
		mainPanel.addComponent(cbContracts, 13,4, 1,1);
		mainPanel.addComponent(cbRoutes, 14,4, 1,1);
		mainPanel.addComponent(cbSpecialCharges, 15,4, 1,1);
		mainPanel.addComponent(cbProductList, 16,4, 1,1);
		mainPanel.addComponent(cbShowWearerInventory, 17,4, 1,1);
		mainPanel.addComponent(cbConsumptionPointLogistics, 18,4, 1,1);

		// Must run after all widgets exist, because its clicks fire listeners that use them.
		fillDefaults();
	}
	
	
	/**
	 * Sets the first state of the dialog. doClick is used where the listener must run, so day,
	 * market segment and sales area widgets are cleared and disabled as a side effect. cbAllRoutes
	 * uses setSelected, which fires no action listener. For example, cbAllDays.doClick ticks the
	 * box, nulls and locks the day, and calls actionDaySelected; in EU mode that empties and
	 * disables the route combos.
	 */
	private void fillDefaults(){
		// doClick toggles the box; this trace assumes it starts unticked so the click turns it on.
		cbAllDays.doClick();
		if(selectionEU == false){
			cbAllRoutes.setSelected(true);
		}
		else{
			cbAllRoutes.setSelected(true);
		}
		cbAllMS.doClick();
		cbAllSalesArea.doClick();
		// Status 3 means all customers regardless of the active flag.
		rbStatus.setSelectedValue(3);
		cbSelections.setSelected(false);
		// Preview defaults to the saved configuration for this report and workstation, or to true
		// when none is stored.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportCustomerDetailRecap", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		cbContactPersons.setSelected(true);
		cbContracts.setSelected(true);
		cbRoutes.setSelected(true);
		cbSpecialCharges.setSelected(false);
		cbProductList.setSelected(true);
		cbPagePerCustomer.setSelected(true);
		cbConsumptionPointLogistics.setSelected(false);
		
		// In numeric route mode nothing else disables the route fields at startup, so they are
		// disabled here to match the ticked cbAllRoutes.
		if(selectionEU == false){
			txtRouteMin.setEnabled(false);
			txtRouteMax.setEnabled(false);
		}
		
	}
	
	/**
	 * Rebuilds the route combos for the chosen delivery day; does nothing in numeric route mode.
	 * Both combos are disabled in either branch, and cbAllRoutes is set with setSelected, which
	 * fires no listener. The user must untick it before its listener re-enables the combos.
	 */
	protected void actionDaySelected(){
		if(selectionEU == false)
			return;
		
		cmbFromRoute.setEnabled(false);
		cmbToRoute.setEnabled(false);

		// With no day there is nothing to list, so routes are emptied and "all routes" is forced
		// on and locked.
		if(cmbDeliveryDay.getSelectedItem() == null){
			cmbFromRoute.clearField();
			cmbToRoute.clearField();
			cbAllRoutes.setEnabled(false);
			cbAllRoutes.setSelected(true);
		}else{
			cbAllRoutes.setEnabled(true);
			cbAllRoutes.setSelected(true);
			// The plant of the selected business unit wins; the session's current plant is the
			// fallback when none is selected.
			long plantID = ABSSettings.getCurrentBusinessUnit().getPlant().getID();
			if(cmbBusinessUnit.getSelectedItem() != null)
				plantID = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getPlant().getID();
			
			
			cmbFromRoute.refreshOnDayPlant((Day)cmbDeliveryDay.getSelectedItem(), plantID);
			cmbToRoute.refreshOnDayPlant((Day)cmbDeliveryDay.getSelectedItem(), plantID);
		}
		
	}
	
	/**
	 * Ticking clears and locks both customer ends. Unticking unlocks them and reapplies
	 * scCustomer, so searches again respect the business unit and status filter.
	 */
	protected void actionAllCustomerSelected(){
		if(cbAllCustomers.isSelected() == true){
			srfFromCustomer.setPersistentObject(null);
			srfFromCustomer.setEnabled(false);
			srfToCustomer.setPersistentObject(null);
			srfToCustomer.setEnabled(false);
		}else{
			srfFromCustomer.setEnabled(true);
			srfFromCustomer.setAdditionalSelectionCriteria(scCustomer);
			srfToCustomer.setEnabled(true);
			srfToCustomer.setAdditionalSelectionCriteria(scCustomer);
		}
	}
	
	
	/**
	 * A delivery day may only be chosen when both ends name the same customer. Example: from = to
	 * = customer A loads A's delivery days; if the refresh leaves one selected, the day combo is
	 * unlocked and "all days" unticked. Any other pair, or a missing end, locks the day to "all".
	 * Routes are refreshed only when both ends are set.
	 */
	protected void actionCustomerSelected(){
		if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null){
			cbAllDays.setSelected(true);
			cbAllDays.setEnabled(false);
			cmbDeliveryDay.setSelectedItem(null);
			cmbDeliveryDay.setEnabled(false);
			
		}else{
			if(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()) == true){
				cbAllDays.setEnabled(true);
				// Loads only the delivery days of that single customer, keyed by its ID.
				cmbDeliveryDay.refreshCustomerDeliveryDays(srfFromCustomer.getSelectedCustomer().getID());
				// If the refresh leaves nothing selected, the checkbox keeps its current state.
				if(cmbDeliveryDay.getSelectedItem() != null){
					cbAllDays.setSelected(false);
					cmbDeliveryDay.setEnabled(true);
				}
			}else{
				cbAllDays.setSelected(true);
				cbAllDays.setEnabled(false);
				cmbDeliveryDay.setSelectedItem(null);
				cmbDeliveryDay.setEnabled(false);
			}
			actionDaySelected();
		}
	}
	
	/**
	 * A null selection is ignored. Criteria are rebuilt before the fields are emptied, so new
	 * searches already use the new unit. Calling actionCustomerSelected with both ends empty then
	 * locks the day to "all".
	 */
	protected void actionBusinessUnitSelected(){
		if(cmbBusinessUnit.getSelectedItem() == null)
			return;
		
		applyCustomerCriteria();
		srfFromCustomer.setPersistentObject(null);
		srfToCustomer.setPersistentObject(null);
		actionCustomerSelected();
	}

	/**
	 * Combines the business unit and status into one criteria object and gives it to both customer
	 * fields. Examples: status 1 adds active_YN = "Y"; status 2 adds "N"; status 3 adds nothing.
	 * With no business unit and status 3 the result is null.
	 */
	private void applyCustomerCriteria(){
		SelectionCriteria sc = null;
		if(cmbBusinessUnit.getSelectedItem() != null){
			sc = new SelectionCriteria();
			sc.addCondition("defaultbu_id",1,Long.valueOf(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID()),9);
		}
		int st = rbStatus.getSelectedValue();
		if(st == 1 || st == 2){
			if(sc == null)
				sc = new SelectionCriteria();
			sc.addCondition("active_YN",1,st == 1 ? "Y" : "N",9);
		}
		scCustomer = sc;
		srfFromCustomer.setAdditionalSelectionCriteria(scCustomer);
		srfToCustomer.setAdditionalSelectionCriteria(scCustomer);
	}
	
	/**
	 * Turns the form into report bounds and starts the report thread. It returns false, keeping
	 * the dialog open, after an error dialog for the first missing required value. It returns true
	 * once the thread is started.
	 */
	public boolean actionOk() {
		// These defaults are the bounds sent when a range's "all" box is ticked: customers 0 to
		// 9999999999999999, day 0, routes 0 to 999999, codes " " to "ZZZZZZ".
		long minCustomerNr = 0;
		long maxCustomerNr = 9999999999999999L;
		int day = 0;
		long minRoute = 0;
		long maxRoute = 999999;
		String minMarketSegment = " ";
		String maxMarketSegment = "ZZZZZZ";
		String minSalesArea = " ";
		String maxSalesArea = "ZZZZZZ";
		
		if(cmbBusinessUnit.getSelectedItem() == null){
			JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgBusinessunit_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String buCode = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getCode();
		
		// Customer bounds are customer numbers, not IDs; the from end is checked and read before
		// the to end.
		if(cbAllCustomers.isSelected() == false){
			if(srfFromCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMinimum_customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			
			minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();

			if(srfToCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMaximum_customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			
			maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();
		}
			
		int status = rbStatus.getSelectedValue();
		
		if(cbAllDays.isSelected() == false){
			if(cmbDeliveryDay.getSelectedItem() == null){
				JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgDelivery_day_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			
			// The day is sent as the Day's ID narrowed to int; 0 stays for "all days".
			day = (int)((Day)cmbDeliveryDay.getSelectedItem()).getID();
		}

		if(cbAllRoutes.isSelected() == false){
			if(selectionEU == true){
				if(cmbFromRoute.getSelectedItem() == null){
					JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMinimum_route_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
					return false;
				}
				
				minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
				
				if(cmbToRoute.getSelectedItem() == null){
					JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMaximum_route_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
					return false;
				}
				
				maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
			}
			else{
				// Only emptiness is checked here; the number itself comes from getValue.
				if(txtRouteMin.getText().equals("")){
					JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMinimum_route_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
					return false;
				}
				
				minRoute =  txtRouteMin.getValue();
				
				if(txtRouteMax.getText().equals("")){
					JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMaximum_route_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
					return false;
				}
				
				maxRoute = txtRouteMax.getValue();
			}
		}

		if(cbAllMS.isSelected() == false){
			if(cmbFromMarketSegment.getSelectedItem() == null){
				JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMinimum_market"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			
			minMarketSegment = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
			
			if(cmbToMarketSegment.getSelectedItem() == null){
				JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMaximum_market"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			
			maxMarketSegment = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
		}
	
		if(cbAllSalesArea.isSelected() == false){
			if(cmbFromSalesArea.getSelectedItem() == null){
				JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMinimum_sales_area"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			
			minSalesArea = ((SalesArea)cmbFromSalesArea.getSelectedItem()).getCode();
			
			if(cmbToSalesArea.getSelectedItem() == null){
				JOptionPane.showMessageDialog(ReportCustomerDetailRecapForm.this, res.getString("msgMaximum_sales_area"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);				
				return false;
			}
			
			maxSalesArea = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();
		}
		
		// Descriptions use the user's language when it is marked for translation, otherwise the
		// language of the current plant.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		}
		else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		
		// Reloads the language from the server. If the load throws, the language taken from
		// settings above is kept.
		try {
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception e) {
		}
	
		String languageCode = language.getCode();
													
		try {
			// The report runs on a separate thread, so the dialog can close while it prints. Any
			// exception while building or starting the thread is reported and keeps the dialog
			// open.
			new MyThread(buCode,
					minCustomerNr,
					maxCustomerNr,
					status,
					day,
					minRoute,
					maxRoute,
					minMarketSegment,
					maxMarketSegment,
					minSalesArea,
					maxSalesArea,
					languageCode,
					cbContactPersons.isSelected(),
					cbContracts.isSelected(),
					cbRoutes.isSelected(),
					cbSpecialCharges.isSelected(),
					cbProductList.isSelected(),
					cbShowWearerInventory.isSelected(),
					cbPagePerCustomer.isSelected(),
					cbSelections.isSelected(),
					cbPreview.isSelected(),
					cbConsumptionPointLogistics.isSelected()).start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;		
		}
		
		return true;
	}
	
	
	/**
	 * Defines the three status options for rbStatus: values 1, 2 and 3 with the active, inactive
	 * and all labels. It loads the same bundle under its own field for the label text.
	 */
	private class StatusRBBtnGroup extends ABSRBBtnGroupModel{
		
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReportCustomerDetailRecap_Res");
		
		StatusRBBtnGroup(){
			optionValues = new int[3];
			optionText = new String[3];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("lblActive");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblInactive");
			optionValues[2] = 3;
			optionText[2] = res.getString("lblAll");
		}
		
	}
	
	
	/**
	 * Keeps the customer search fields in line with the chosen status. It turns off the fields'
	 * own active/inactive filters so only the rebuilt criteria restrict them. Each already chosen
	 * customer is then looked up again by number under the new criteria and set back into its
	 * field.
	 */
	private class StatusChangeListener implements PropertyChangeListener{

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
				
			if (evt.getSource() == rbStatus){
				srfFromCustomer.setFilterForActive(false);
				srfToCustomer.setFilterForActive(false);
	
				srfFromCustomer.setFilterForInactive(false);
				srfToCustomer.setFilterForInactive(false);
	
				applyCustomerCriteria();
				
				if(srfFromCustomer.getSelectedCustomer() != null)
					srfFromCustomer.setPersistentObject(srfFromCustomer.getPersistentObjectForCode(String.valueOf(srfFromCustomer.getSelectedCustomer().getNumber())));
		
				if(srfToCustomer.getSelectedCustomer() != null)
					srfToCustomer.setPersistentObject(srfToCustomer.getPersistentObjectForCode(String.valueOf(srfToCustomer.getSelectedCustomer().getNumber())));
			}
		}
	}
	
	/**
	 * Background job holding a snapshot of every selection, taken on the calling thread in
	 * actionOk, so run reads no dialog widgets. Only the plant name and the module flag are read
	 * from settings and the server at run time.
	 */
	private class MyThread extends Thread {
	    	String buCode; 
	    	long minCustomerNr;
	    	long maxCustomerNr;
	    	int status;
	    	int day;
	    	long minRoute;
	    	long maxRoute;
	    	String minMarketSegment;
	    	String maxMarketSegment;
	    	String minSalesArea;
	    	String maxSalesArea;
	    	String languageCode;
	    	boolean showWearerInventory;
	    	boolean pagePerCustomer;
	    	boolean contactPersons;
	    	boolean contracts;
	    	boolean routes;
	    	boolean specialCharges;
	    	boolean productLists;
	    	boolean selections;
	    	boolean preview;
	    	boolean showCPL;
	    	
	    	
	    		    	
			/**
			 * Parameter order differs from the field declaration order; the call in actionOk
			 * passes values in this constructor's order, so both must change together.
			 */
			MyThread(String buCode,
					long minCustomerNr,
					long maxCustomerNr,
					int status,
					int day,
					long minRoute,
					long maxRoute,
					String minMarketSegment,
					String maxMarketSegment,
					String minSalesArea,
					String maxSalesArea,
					String languageCode,
					boolean contactPersons,
					boolean contracts,
					boolean routes,
					boolean specialCharges,
					boolean productList,
					boolean showWearerInventory,
					boolean pagePerCustomer,
					boolean selections,
					boolean preview,
					boolean showCPL) throws RemoteException{
			
				// Daemon thread, so a running report does not by itself keep the JVM alive.
				setDaemon(true);
		            	this.buCode = buCode;
		                this.minCustomerNr = minCustomerNr;
		                this.maxCustomerNr = maxCustomerNr;
		                this.status = status;
		                this.day = day;
		                this.minRoute = minRoute;
		                this.maxRoute = maxRoute;
		                this.minMarketSegment = minMarketSegment;
		                this.maxMarketSegment = maxMarketSegment;
		                this.minSalesArea = minSalesArea;
		                this.maxSalesArea = maxSalesArea;
		                this.languageCode = languageCode;
		                this.contactPersons = contactPersons;
						this.contracts = contracts;
						this.routes = routes;
						this.specialCharges = specialCharges;
						this.selections = selections;
						this.preview = preview;
						this.showWearerInventory = showWearerInventory;
						this.pagePerCustomer = pagePerCustomer;
						this.productLists = productList;
						this.showCPL = showCPL;
			}
		    
			/**
			 * Fills every report parameter as a string; flags become "true" or "false" and numbers
			 * their decimal text. It then previews or prints through PrintingEngineManager. The
			 * thread has no caller to return to, so any exception goes to ExceptionHandler.
			 */
			public void run() {
				try {
					ReportEngineNew ren = new ReportEngineNew(reportName);
					 
					ren.setParameter("{?PARAM_BUSINESSUNIT}", buCode);
					// The plant name comes from the session's current business unit, not the
					// selected one.
					ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
					ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNr));				
					ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNr));
					ren.setParameter("{?PARAM_STATUS}", String.valueOf(status));
					ren.setParameter("{?PARAM_DELIVERYDAYS}", String.valueOf(day));
					ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
					ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
					ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
					ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
					ren.setParameter("{?PARAM_MIN_SALESAREA}", String.valueOf(minSalesArea));
					ren.setParameter("{?PARAM_MAX_SALESAREA}", String.valueOf(maxSalesArea));
					ren.setParameter("{?PARAM_SHOW_CONTACTPERSONS}", String.valueOf(contactPersons));
					ren.setParameter("{?PARAM_SHOW_CONTRACTS}", String.valueOf(contracts));
					ren.setParameter("{?PARAM_SHOWROUTES}", String.valueOf(routes));
					ren.setParameter("{?PARAM_SHOW_SPECIALCHARGES}", String.valueOf(specialCharges));
					ren.setParameter("{?PARAM_SHOW_PRODUCTLIST}", String.valueOf(productLists));
					ren.setParameter("{?PARAM_SHOWWEARERINV}", String.valueOf(showWearerInventory));
					ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
					ren.setParameter("{?PARAM_PAGEBREAK}", String.valueOf(pagePerCustomer));
					ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
					// Tells the report whether the current plant has the MASTERACCOUNTMANAGEMENT
					// module, checked against the server when the thread runs.
					ren.setParameter("{?PARAM_MAMANAGEMENT}", String.valueOf(ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT")));
					ren.setParameter("{?PARAM_SHOWCPL}", String.valueOf(showCPL));
					
					// The preview flag was captured from cbPreview when OK was pressed.
					if(preview == true){
						PrintingEngineManager.getInstance().printPreview(ren);
					}else{
						PrintingEngineManager.getInstance().print(ren);
					}
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
	    }
}
