/*
 * Builds a report dialog that collects range filters for a new-customer report and launches that
 * report in print preview. The filters are business unit, route, market segment, sales area,
 * turnover group, a customer active-date period and an invoice-date period. initializeMainPanel
 * creates and lays out every widget, then calls fillDefaults to set the starting state through the
 * "All" checkbox listeners. actionOk turns the current selections into min/max bounds,
 * substituting wide default bounds for any group whose "All" box is ticked, and rejects incomplete
 * or reversed input with an error dialog. On success it hands the bounds to a daemon MyThread,
 * which fills the report parameters and opens the preview off the calling thread.
 */
package obvatia.forms.customer;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * ABS Reports Masters - Report New Customers
 */
public class ReportNewCustomerForm extends ABSReportFormSelectionDialog {
	
	// Business Unit
	protected JLabel lblFromBusinessUnit;
	protected BusinessUnitComboBox cmbFromBusinessUnit;
	protected JLabel lblToBusinessUnit;
	protected BusinessUnitComboBox cmbToBusinessUnit;
	protected JABSCheckBox cbAllBusinessUnits;
	
	// Route
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbFromRoute;
	private RouteComboBox cmbToRoute;
	private JABSCheckBox cbAllRoutes;
	
	// Market Segments
	protected JLabel lblFromMarketSegment;
	protected JLabel lblToMarketSegment;
	protected MarketSegmentComboBox cmbFromMarketSegment;
	protected MarketSegmentComboBox cmbToMarketSegment;
	protected JABSCheckBox cbAllMarketSegments;
	
	// Sales Areas
	protected JLabel lblFromSalesArea;
	protected JLabel lblToSalesArea;
	protected SalesAreaComboBox cmbFromSalesArea;
	protected SalesAreaComboBox cmbToSalesArea;
	protected JABSCheckBox cbAllSalesAreas;
	
	// Turnover Group
	protected JLabel lblFromTurnoverGroup;
	protected JLabel lblToTurnoverGroup;
	protected TurnoverGroupComboBox cmbFromTurnoverGroup;
	protected TurnoverGroupComboBox cmbToTurnoverGroup;
	protected JABSCheckBox cbAllTurnoverGroups;
	
	// Period
	protected JLabel lblFromDateActive;
	protected JABSDateField dfFromDateActive;
	protected JLabel lblToDateActive;
	protected JABSDateField dfToDateActive;
	
	// Date Invoice
	protected JLabel lblFromInvoiceDate;
	protected JABSDateField dfFromInvoiceDate;
	protected JLabel lblToInvoiceDate;
	protected JABSDateField dfToInvoiceDate;
	
	//Checkbox
	protected JABSCheckBox cbDetail;
	protected JABSCheckBox cbShowPerRoute;
	
	// Other
	protected JABSCheckBox cbSelections;
	
	
	
	/**
	 * Loaded in initializeMainPanel rather than here; because it has no initializer, a value
	 * assigned while the superclass constructor runs is not overwritten afterwards.
	 */
	ABSResourceBundle res;

	/**
	 * The title lookup dereferences res, so initializeMainPanel must already have run by the time
	 * super(f) returns; otherwise this line throws a NullPointerException.
	 */
	public ReportNewCustomerForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleReportNewCustomer"));
	}

	/* 
	 * @see ABSReportFormSelectionDialog#initializeMainPanel()
	 */
	public void initializeMainPanel() throws Exception {
		// Must come first: every label text and message further down, including the error dialogs
		// in actionOk, is read from this bundle.
		res = ABSResourceBundle.getBundle("ReportNewCustomer_Res");
		
		// Business Unit
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("cmbBusinessUnit"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblFromBusinessUnit.setLabelFor(cmbFromBusinessUnit);
		// Both business-unit boxes forward their changes to actionBusinessUnitSelected, which is
		// empty in this class, so a subclass can react to a new selection by overriding it.
		cmbFromBusinessUnit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				actionBusinessUnitSelected();
			}
		});
		
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToBusinessUnit.setLabelFor(cmbToBusinessUnit);
		cmbToBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionBusinessUnitSelected();
			}
		});
		
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("cbAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Ticking "All" clears and disables both ends, and actionOk then skips validation
				// and uses its widest default codes. Unticking re-enables both ends and puts the
				// current business unit on each, so the range starts as that single unit.
				if (cbAllBusinessUnits.isSelected()){
					cmbFromBusinessUnit.setSelectedItem(null);
					cmbFromBusinessUnit.setEnabled(false);
					cmbToBusinessUnit.setSelectedItem(null);
					cmbToBusinessUnit.setEnabled(false);
				}
				else{
					cmbFromBusinessUnit.setEnabled(true);
					cmbToBusinessUnit.setEnabled(true);
					cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
					cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
				}
			}
		});
		
		// Route
		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		cmbFromRoute = RouteComboBox.createComboBox(true);
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRoute.setNotNull(true);
		
		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblTo"));
		cmbToRoute = RouteComboBox.createComboBox(true);
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRoute.setNotNull(true);
		
		linkFromToField(cmbFromRoute, cmbToRoute);
		
		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("cbAll"));
		// Unlike the other groups, the route toggle is delegated to setRouteSelectionEnabled,
		// which fillDefaults also calls directly.
		cbAllRoutes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		});
		
		// Market Segments
		lblFromMarketSegment = new JLabel();
		lblFromMarketSegment.setText(res.getString("cmbMarketSegment"));
		cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToMarketSegment = new JLabel();
		lblToMarketSegment.setText(res.getString("lblTo"));
		cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbAllMarketSegments = new JABSCheckBox();
		cbAllMarketSegments.setText(res.getString("cbAll"));
		
		linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
		// Same "All" pattern as business units, except that unticking selects the full list as the
		// range. With 4 segments loaded, from becomes index 0 and to becomes index 3; on an empty
		// list both stay unselected.
		cbAllMarketSegments.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (cbAllMarketSegments.isSelected()){
					cmbFromMarketSegment.setSelectedItem(null);
					cmbFromMarketSegment.setEnabled(false);
					cmbToMarketSegment.setSelectedItem(null);
					cmbToMarketSegment.setEnabled(false);
				}
				else{
					cmbFromMarketSegment.setEnabled(true);
					cmbToMarketSegment.setEnabled(true);
					if (cmbToMarketSegment.getModel().getSize() >= 1){
						cmbFromMarketSegment.setSelectedIndex(0);
						cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
					}
				}
			}
		});
		
		// Sales Areas
		lblFromSalesArea = new JLabel();
		lblFromSalesArea.setText(res.getString("cmbSalesArea"));
		cmbFromSalesArea = SalesAreaComboBox.createComboBox();
		cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToSalesArea = new JLabel();
		lblToSalesArea.setText(res.getString("lblTo"));
		cmbToSalesArea = SalesAreaComboBox.createComboBox();
		cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbAllSalesAreas = new JABSCheckBox();
		cbAllSalesAreas.setText(res.getString("cbAll"));
		
		linkFromToField(cmbFromSalesArea, cmbToSalesArea);
		// Identical to the market-segment toggle: disable and clear on tick, and select
		// first-to-last entry on untick when the list is non-empty.
		cbAllSalesAreas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cbAllSalesAreas.isSelected()){
					cmbFromSalesArea.setSelectedItem(null);
					cmbFromSalesArea.setEnabled(false);
					cmbToSalesArea.setSelectedItem(null);
					cmbToSalesArea.setEnabled(false);
				}
				else{
					cmbFromSalesArea.setEnabled(true);
					cmbToSalesArea.setEnabled(true);
					if (cmbToSalesArea.getModel().getSize() >= 1){
						cmbFromSalesArea.setSelectedIndex(0);
						cmbToSalesArea.setSelectedIndex(cmbToSalesArea.getModel().getSize() - 1);
					}
				}
			}
		});
		
		// Turnover Group
		lblFromTurnoverGroup = new JLabel();
		lblFromTurnoverGroup.setText(res.getString("cmbTurnoverGroup"));
		cmbFromTurnoverGroup = new TurnoverGroupComboBox();
		cmbFromTurnoverGroup.refreshForNotAllocatable();
		cmbFromTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToTurnoverGroup = new JLabel();
		lblToTurnoverGroup.setText(res.getString("lblTo"));
		cmbToTurnoverGroup = new TurnoverGroupComboBox();
		cmbToTurnoverGroup.refreshForNotAllocatable();
		cmbToTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cbAllTurnoverGroups = new JABSCheckBox();
		cbAllTurnoverGroups.setText(res.getString("cbAll"));

		linkFromToField(cmbFromTurnoverGroup, cmbToTurnoverGroup);
		// Identical to the market-segment toggle, applied to the turnover-group boxes.
		cbAllTurnoverGroups.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (cbAllTurnoverGroups.isSelected()){
					cmbFromTurnoverGroup.setSelectedItem(null);
					cmbFromTurnoverGroup.setEnabled(false);
					cmbToTurnoverGroup.setSelectedItem(null);
					cmbToTurnoverGroup.setEnabled(false);
				}
				else{
					cmbFromTurnoverGroup.setEnabled(true);
					cmbToTurnoverGroup.setEnabled(true);
					if (cmbToTurnoverGroup.getModel().getSize() >= 1){
						cmbFromTurnoverGroup.setSelectedIndex(0);
						cmbToTurnoverGroup.setSelectedIndex(cmbToTurnoverGroup.getModel().getSize() - 1);
					}
				}
			}
		});

		// ...Check Box
		cbDetail = new JABSCheckBox();
		// cbDetail decides which report file MyThread opens, while cbSelections and cbShowPerRoute
		// become true/false report parameters. MyThread reads all three when it runs, not when OK
		// is pressed.
		cbDetail.setText(res.getString("cbPrintDetail")); 
				 
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbPrintSelections"));
		
		cbShowPerRoute = new JABSCheckBox();
		cbShowPerRoute.setText(res.getString("cbShowPerRoute"));
		 
		// ...Date
		lblFromDateActive = new JLabel();
		// No dates are set by default. actionOk refuses to run unless all four date fields hold a
		// value and each pair is in order.
		lblFromDateActive.setText(res.getString("dfDate"));
		dfFromDateActive = new JABSDateField();
		lblToDateActive = new JLabel();
		lblToDateActive.setText(res.getString("lblTo"));
		dfToDateActive = new JABSDateField();	
		lblFromInvoiceDate = new JLabel();
		lblFromInvoiceDate.setText(res.getString("dfInvoiceDate"));
		dfFromInvoiceDate = new JABSDateField();
		lblToInvoiceDate = new JLabel();
		lblToInvoiceDate.setText(res.getString("lblTo"));
		dfToInvoiceDate = new JABSDateField();
		

		
		// Assemble
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent(lblFromBusinessUnit, 1, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 1, 2, 1, 1);
		mainPanel.addComponent(lblToBusinessUnit, 1, 3);
		mainPanel.addComponent(cmbToBusinessUnit, 1, 4, 1, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 1, 5, 1, 1);
		
		mainPanel.addComponent(lblFromRoute, 2, 1);
		mainPanel.addComponent(cmbFromRoute, 2, 2, 1, 1);
		mainPanel.addComponent(lblToRoute, 2, 3);
		mainPanel.addComponent(cmbToRoute, 2, 4, 1, 1);
		mainPanel.addComponent(cbAllRoutes, 2, 5, 1, 1);
		
		mainPanel.addComponent(lblFromMarketSegment, 3, 1);
		mainPanel.addComponent(cmbFromMarketSegment, 3, 2, 1, 1);
		mainPanel.addComponent(lblToMarketSegment, 3, 3, 1, 1);
		mainPanel.addComponent(cmbToMarketSegment, 3, 4, 1, 1);
		mainPanel.addComponent(cbAllMarketSegments, 3, 5, 1, 1);
		
		mainPanel.addComponent(lblFromSalesArea, 4, 1);
		mainPanel.addComponent(cmbFromSalesArea, 4, 2, 1, 1);
		mainPanel.addComponent(lblToSalesArea, 4, 3, 1, 1);
		mainPanel.addComponent(cmbToSalesArea, 4, 4, 1, 1);
		mainPanel.addComponent(cbAllSalesAreas, 4, 5, 1, 1);
		
		mainPanel.addComponent(lblFromTurnoverGroup, 5, 1);
		mainPanel.addComponent(cmbFromTurnoverGroup, 5, 2, 1, 1);
		mainPanel.addComponent(lblToTurnoverGroup, 5, 3, 1, 1);
		mainPanel.addComponent(cmbToTurnoverGroup, 5, 4, 1, 1);
		mainPanel.addComponent(cbAllTurnoverGroups, 5, 5, 1, 1);
		
		mainPanel.addComponent(lblFromDateActive, 6, 1);
		mainPanel.addComponent(dfFromDateActive, 6, 2, 1, 1);
		mainPanel.addComponent(lblToDateActive, 6, 3, 1, 1);
		mainPanel.addComponent(dfToDateActive, 6, 4, 1, 1);
		
		mainPanel.addComponent(lblFromInvoiceDate, 7, 1);
		mainPanel.addComponent(dfFromInvoiceDate, 7, 2, 1, 1);
		mainPanel.addComponent(lblToInvoiceDate, 7, 3, 1, 1);
		mainPanel.addComponent(dfToInvoiceDate, 7, 4, 1, 1);
		
		
		

		mainPanel.addComponent(cbDetail, 8, 2, 1, 1);
		mainPanel.addComponent(cbShowPerRoute, 8, 4, 1, 1);
		mainPanel.addComponent(cbSelections, 9, 2, 1, 1);

		// Runs only after every component exists, because the checkbox listeners it fires touch
		// the combo boxes of several groups.
		fillDefaults();
	}
	
	/**
	 * Clearing happens before disabling so that a disabled route box never keeps a stale
	 * selection. Enabling selects the first and the last entry, so the range covers the whole
	 * loaded route list.
	 */
	private void setRouteSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromRoute.clearField();
			cmbToRoute.clearField();
		}
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
		if (enabled) {
			// Takes the first and last index of the loaded model. Because these boxes are
			// refreshed in fillDefaults, the range reflects the routes of the current business
			// unit's plant.
			cmbFromRoute.setSelectedIndex(0);
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
		}
		
	}
	
	/**
	 * Sets up the starting state of the dialog: both business-unit ends show the current unit, and
	 * routes, market segments, sales areas and turnover groups all start as "All".
	 */
	private void fillDefaults() {
		cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		// Routes are loaded only for the plant of the current business unit. Changing the
		// business-unit selection later does not reload them here.
		cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		// In Swing, setSelected does not fire ActionListeners, so the route boxes are disabled by
		// the explicit call below rather than by the checkbox listener.
		cbAllRoutes.setSelected(true);
		setRouteSelectionEnabled(false);
		// doClick toggles each still-unticked box to ticked and fires its listener, which clears
		// and disables that group's combo boxes. A second call would untick them again.
		cbAllMarketSegments.doClick(); 
		cbAllSalesAreas.doClick();
		cbAllTurnoverGroups.doClick();
		
	}

	/**
	 * Call back on business unit selected action
	 */
	protected void actionBusinessUnitSelected() {
	}

	/* 
	 * @see ABSReportFormSelectionDialog#actionOk()
	 */
	public boolean actionOk() {
		// Business Unit
		String minBuCode = " ";
		// Each group starts with wide default bounds that are sent to the report unchanged when
		// its "All" box is ticked; only unticked groups overwrite them with the codes of the
		// selected items.
		String maxBuCode = "ZZZZZZ";
		
		// Route
		long minRoute = 0;
		// Numeric default range for routes; route numbers are compared as longs below.
		long maxRoute = 999999;
		
		// Market Segments
		String minMarketSegment = " ";
		String maxMarketSegment = "ZZZZZZ";
		
		// Sales Areas
		String minSalesArea = " ";
		String maxSalesArea = "ZZZZZZ";
		
		// Turnover
		String minTurnoverGroup = " ";
		// The turnover-group upper default is longer than the other code defaults.
		String maxTurnoverGroup = "ZZZZZZZZZZZZ";
		
		
		
		// Check field value
		if (!cbAllBusinessUnits.isSelected()){
			// Groups are checked in screen order, and the first missing value shows its own
			// message and returns false, so no report thread is started.
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBU"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBU"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// Business-unit codes are taken as selected; unlike routes, their order is not
			// compared, so a reversed range is passed through as it stands.
			minBuCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			maxBuCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
		}
		
		if (!cbAllRoutes.isSelected()){
			if (cmbFromRoute.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The minimum route number is read before the maximum box is checked, but nothing is
			// sent unless both checks pass.
			minRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
			if (cmbToRoute.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
			
			// Only routes get an order check. For example, from 120 to 80 is rejected, while from
			// 80 to 80 passes as a single-route range.
			if (maxRoute < minRoute) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		if (!cbAllMarketSegments.isSelected()){
			if (cmbFromMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Market-segment, sales-area and turnover-group codes are only null-checked; a
			// reversed range is passed to the report as it stands.
			minMarketSegment = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
			if (cmbToMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxMarketSegment = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
		}
		
		if (!cbAllSalesAreas.isSelected()){
			if (cmbFromSalesArea.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinSalesArea"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minSalesArea = ((SalesArea) cmbFromSalesArea.getSelectedItem()).getCode();
			if (cmbToSalesArea.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxSalesArea"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxSalesArea = ((SalesArea) cmbToSalesArea.getSelectedItem()).getCode();
		}
		
		if (!cbAllTurnoverGroups.isSelected()){
			if (cmbFromTurnoverGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinTurnover"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minTurnoverGroup = ((TurnoverGroup) cmbFromTurnoverGroup.getSelectedItem()).getCode();
			if (cmbToTurnoverGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxTurnover"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxTurnoverGroup = ((TurnoverGroup) cmbToTurnoverGroup.getSelectedItem()).getCode();
		}

		
		
		//check of dates entered
		if (dfFromDateActive.getSQLDate() == null || dfToDateActive.getSQLDate() == null || dfFromDateActive.getSQLDate().after(dfToDateActive.getSQLDate())) {
			// Reached when either active date is empty or the from date is strictly after the to
			// date; equal dates pass as a one-day period.
			JOptionPane.showMessageDialog(this, res.getString("msgInvalid1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The same rule applies to the invoice period, with its own message. Both periods are
		// required even when every other group is "All".
		if (dfFromInvoiceDate.getSQLDate() == null || dfToInvoiceDate.getSQLDate() == null || dfFromInvoiceDate.getSQLDate().after(dfToInvoiceDate.getSQLDate())) {
			JOptionPane.showMessageDialog(this, res.getString("msgInvalid2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		
		// Start the report thread
		try {
			// The date fields are read again here rather than cached, so the thread gets the same
			// values that were just validated. true is returned as soon as the thread starts,
			// before the report is built.
			new MyThread(minBuCode, maxBuCode, minRoute, maxRoute, minMarketSegment, maxMarketSegment, minSalesArea, maxSalesArea, minTurnoverGroup, maxTurnoverGroup, dfFromDateActive.getSQLDate(), dfToDateActive.getSQLDate(), dfFromInvoiceDate.getSQLDate(), dfToInvoiceDate.getSQLDate()).start();
			return true;
		} catch(Exception e) {
			// Failure to create or start the thread is reported through the shared handler, and
			// the dialog result is false.
			ExceptionHandler.handle(e);
			return false;
		}	
	}

	
	///////////////////////////////////////////////
	//	MyThread
	///////////////////////////////////////////////
	private class MyThread extends Thread {
		/**
		 * A snapshot of the bounds computed in actionOk, taken at construction so that later edits
		 * in the dialog do not change a running report.
		 */
		String minBuCode;
		String maxBuCode;
		long minRoute;
		long maxRoute;
		String minMarketSegment;
		String maxMarketSegment;
		String minSalesArea;
		String maxSalesArea;
		String minTurnoverGroup;
		String maxTurnoverGroup;
		Date minDateActive;
		Date maxDateActive;
		Date minInvoiceDate;
		Date maxInvoiceDate;
		
		
		
		
		MyThread(String minBuCode, String maxBuCode, long minRoute, long maxRoute, String minMarketSegment, String maxMarketSegment, String minSalesArea, String maxSalesArea, String minTurnoverGroup, String maxTurnoverGroup,Date minDateActive,Date maxDateActive,Date minInvoiceDate,Date maxInvoiceDate)throws RemoteException {
			// As a daemon, this thread does not keep the JVM alive if the application exits while
			// the report is still being prepared.
			setDaemon(true);
			this.minBuCode = minBuCode;
			this.maxBuCode = maxBuCode;
			this.minRoute = minRoute;
			this.maxRoute = maxRoute;
			this.minMarketSegment = minMarketSegment;
			this.maxMarketSegment = maxMarketSegment;
			this.minSalesArea = minSalesArea;
			this.maxSalesArea = maxSalesArea;
			this.minTurnoverGroup = minTurnoverGroup;
			this.maxTurnoverGroup = maxTurnoverGroup;
			this.minDateActive = minDateActive;
			this.maxDateActive = maxDateActive;
			this.minInvoiceDate = minInvoiceDate;
			this.maxInvoiceDate = maxInvoiceDate;
			
			
			
		}
		public void run() {
			try {
				ReportEngineNew ren = null;
				// The detail checkbox switches between the two report definitions; all parameters
				// below are set identically for either one.
				if (cbDetail.isSelected()) {
					ren = new ReportEngineNew("NewCustomerDetailAnalysis.rpt");
				}
				else{
					ren = new ReportEngineNew("NewCustomerAnalysis.rpt");
				}
				Language language = null;
				// The user's current language is used when it is marked to translate descriptions;
				// otherwise the language of the current business unit's plant is used.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
					language = ABSSettings.getCurrentLanguage();
				} else {
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
				
				// Reloads the chosen language by its ID through the application server's customer
				// manager, and its code is then passed as the report language parameter.
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				
				// Business Unit
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", minBuCode);
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", maxBuCode);
				
				// Route
				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
				// The plant code always comes from the current business unit, even when several
				// business units are selected.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
				
				// Market Segments
				ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", minMarketSegment);
				ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", maxMarketSegment);
				
				// Sales Areas
				ren.setParameter("{?PARAM_MIN_SALESAREA}", minSalesArea);
				ren.setParameter("{?PARAM_MAX_SALESAREA}", maxSalesArea);
				
				// Turnover
				ren.setParameter("{?PARAM_MIN_TURNOVERGROUP}", minTurnoverGroup);
				ren.setParameter("{?PARAM_MAX_TURNOVERGROUP}", maxTurnoverGroup);
				
				// Period
				ren.setParameter("{?PARAM_MIN_DATE_CUSTOMER}",String.valueOf(minDateActive));
				// java.sql.Date formats itself as yyyy-mm-dd, so the report receives the dates as
				// ISO text; actionOk guarantees they are non-null here.
				ren.setParameter("{?PARAM_MAX_DATE_CUSTOMER}",String.valueOf(maxDateActive));
				
				// Date Invoice
				ren.setParameter("{?PARAM_MIN_DATE_TURNOVER}",String.valueOf(minInvoiceDate));
				ren.setParameter("{?PARAM_MAX_DATE_TURNOVER}",String.valueOf(maxInvoiceDate));

				// Checkbox states are read now on this background thread, and the report receives
				// them as the literal strings "true" or "false".
				ren.setParameter("{?PARAM_SHOW_SELECTION}", cbSelections.isSelected() ? "true" : "false");
				ren.setParameter("{?PARAM_SHOW_CUSTOMERS_PER_ROUTE}", cbShowPerRoute.isSelected() ? "true" : "false");
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

				// Opens the filled report in preview through the shared printing manager; printing
				// is left to the preview.
				PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e){
				// Any failure while loading the language or building the report is routed to the
				// shared handler, because nothing on this thread returns a result to the dialog.
				ExceptionHandler.handle(e);
			}
		}
	}
	
	/**
	 * Copies a changed active-period date into the matching invoice-period field, so that editing
	 * the customer period also presets the invoice period.
	 */
	public class MyDateListener implements DateChangeListener{
		public MyDateListener(){}
		public void dateChanged(DateChangeEvent e) {
			// The source is compared with each active-date field in turn: a from-date change
			// updates only the invoice from-date, and a to-date change updates only the invoice
			// to-date.
			if (e.getSource().equals(dfFromDateActive)){
				dfFromInvoiceDate.setDate(dfFromDateActive.getSQLDate());
			}
			if (e.getSource().equals(dfToDateActive)){
				dfToInvoiceDate.setDate(dfToDateActive.getSQLDate());
			}
			
			
		}
		
	}

}
