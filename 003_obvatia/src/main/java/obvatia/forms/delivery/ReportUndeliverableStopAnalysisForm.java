/*
 * Collects a date range, optional plant, route, customer and reason-code ranges, a sort choice and
 * print options, then runs the undeliverable-stop analysis report on a background thread.
 * initializeMainPanel builds and lays out the widgets, then calls fillDefaults, which sets every
 * range to "all". Each "All" checkbox switches its range fields on or off through a matching
 * set...SelectionEnabled method. actionOk checks the ranges in a fixed order and turns each "all"
 * choice into wide bounds. It then hands copies of the values to MyThread, which passes them to
 * ReportEngineNew as string parameters and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportUndeliverableStopAnalysisForm extends ABSReportFormSelectionDialog {
	/**
	 * Resource bundle for every label, message and radio text; initializeMainPanel assigns it
	 * before any widget is built.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblShowLevels;
	private javax.swing.JLabel lblFromDate;
	private JABSDateField dfFromDate;
	private JLabel lblToDate;
	private JABSDateField dfToDate;
	private javax.swing.JLabel lblFromPlant;
	private PlantComboBox cmbMinPlant;
	private javax.swing.JLabel lblToPlant;
	private PlantComboBox cmbMaxPlant;
	private JABSCheckBox cbAllPlants;
	private javax.swing.JLabel lblFromRoute;
	private javax.swing.JLabel lblToRoute;
	private JABSNumberTextField txtRouteMax;
	private JABSNumberTextField txtRouteMin;
	private JABSCheckBox cbAllRoutes;
	private javax.swing.JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private javax.swing.JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private javax.swing.JLabel lblFromReason;
	private javax.swing.JLabel lblToReason;
	private ReasonCodeComboBox cmbFromReason;
	private ReasonCodeComboBox cmbToReason;
	private JABSCheckBox cbAllReasons;
	private javax.swing.JLabel lblSorted;
	private ABSRBBtnGroup btnGroupShowReportType;
	private JABSCheckBox cbPreview;
	/**
	 * Its state is sent as PARAM_PRINTSELECTIONS.
	 */
	private JABSCheckBox cbSelections;
	/**
	 * Lowest and highest customers for the current business unit, loaded once in fillDefaults.
	 * They are used to refill the customer fields and to spot a selection that spans the whole
	 * range; both stay null if that load failed.
	 */
	private Customer minCustomer;
	private Customer maxCustomer;
	
	/**
	 * The same file name is used to look up the saved print configuration and to build the report
	 * engine.
	 */
	private static final String reportName = "UndeliverableStopAnalysis.rpt"; 
    public ReportUndeliverableStopAnalysisForm(Frame parent) throws Exception {
        super(parent);
        // res has no field initializer, so a value set during the super constructor is not reset
        // here; if it is still null, getString throws.
        this.setTitle(res.getString("titleUndeliverableStopAnalysis"));
    }
    /**
     * Resets the dialog to today's date and "all" for every range. The two server calls are
     * wrapped so that a failed customer lookup is reported and the remaining defaults are still
     * applied.
     */
    private void fillDefaults() {
		dfFromDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		dfToDate.setDate(new java.sql.Date(System.currentTimeMillis()));
		// Disabling plants also forces cbAllRoutes on and disabled, so it must run before
		// cbAllRoutes is enabled again two lines below.
		setPlantSelectionEnabled(false);
		cbAllPlants.setSelected(true);
		cbAllPlants.setEnabled(true);
		cmbMinPlant.clearField();
		cmbMaxPlant.clearField();
		setRouteSelectionEnabled(false);
		cbAllRoutes.setSelected(true);
		cbAllRoutes.setEnabled(true);
		try {
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
				getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
				getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            // These values are cleared again by setCustomerSelectionEnabled(false) below. The
            // cached minCustomer/maxCustomer only reappear when the user clears cbAllCustomers.
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
		}
		catch(Exception e) {
			ExceptionHandler.handle(e);
		}
		cbAllCustomers.setSelected(true);
		setCustomerSelectionEnabled(false);
		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);
		btnGroupShowReportType.setSelectedValue(ReportTypeRBBtnGroup.ROUTE_DATE);
		cbSelections.setSelected(true);
		// Preview defaults to the stored setting for this form, report and workstation; with no
		// stored configuration it defaults to true.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration(
				"ReportUndeliverableStopAnalysis",
				reportName,
				ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }
	/**
	 * Radio-button model for the report's sort order. Each option's int value is what actionOk
	 * reads and sends as PARAM_SORTED, so the 1 to 4 codes must match what the report expects. It
	 * reads res, so it can only be built after the bundle is loaded.
	 */
	private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel {	
		
		public final static int ROUTE_DATE = 1;
		public final static int REASON = 2;
		public final static int REASON_SUMMARIZED = 3;
		public final static int CUSTOMER = 4;
		ReportTypeRBBtnGroup(){
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = ROUTE_DATE;
			optionText[0] = res.getString("rbRouteDate");
			optionValues[1] = REASON;
			optionText[1] = res.getString("rbReason");
			optionValues[2] = REASON_SUMMARIZED;
			optionText[2] = res.getString("rbReasonSummarized");
			optionValues[3] = CUSTOMER;
			optionText[3] = res.getString("rbCustomer");
		}
	}
	/**
	 * Plant range and route range are coupled: routes can only be narrowed while a plant range is
	 * chosen. Disabling clears both plant boxes and locks routes to "all". Enabling unlocks
	 * cbAllRoutes without changing its state and preselects the full list, for example indexes 0
	 * and 4 for five plants.
	 */
	private void setPlantSelectionEnabled(boolean enable) {
		if (!enable) {
			cmbMinPlant.clearField();
			cmbMaxPlant.clearField();
			cbAllRoutes.setSelected(true);
			cbAllRoutes.setEnabled(false);
			setRouteSelectionEnabled(false);
		}
		cmbMinPlant.setEnabled(enable);
		cmbMaxPlant.setEnabled(enable);
		if (enable) {
			cbAllRoutes.setEnabled(true);
			cmbMinPlant.setSelectedIndex(0);
			cmbMaxPlant.setSelectedIndex(cmbMaxPlant.getModel().getSize() - 1);
		}
	}
	/**
	 * Disabling also empties both route fields, so stale numbers are not shown while "all" is in
	 * force.
	 */
	private void setRouteSelectionEnabled(boolean enable) {
		if (!enable) {
			txtRouteMin.setEnabled(false);
			txtRouteMax.setEnabled(false);
			txtRouteMin.clearField();
			txtRouteMax.clearField();
		}
		else {
			txtRouteMin.setEnabled(true);
			txtRouteMax.setEnabled(true);
		}
	}
	/**
	 * On enable, the fields are refilled with the cached lowest and highest customers, so the
	 * initial choice covers everything. If fillDefaults could not load them, null is passed.
	 */
	private void setCustomerSelectionEnabled(boolean enable) {
		if (!enable) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();		
		}
		srfFromCustomer.setEnabled(enable);
		srfToCustomer.setEnabled(enable);
		if (enable) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}

	}	
	/**
	 * Enabling preselects the first and last reason codes, so the initial range is the full list.
	 */
	private void setReasonSelectionEnabled(boolean enable) {
		cmbFromReason.setEnabled(enable);
		cmbToReason.setEnabled(enable);
		if (!enable) {
			cmbFromReason.clearField();
			cmbToReason.clearField();
		}
		else {
			cmbFromReason.setSelectedIndex(0);
			cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize()-1);
		}
	}

    /**
     * Builds every widget, lays them out on a grid and applies defaults. The bundle must be loaded
     * first, because each label, the radio model and fillDefaults read it.
     */
    public void initializeMainPanel() throws Exception
    {
        res = (ABSResourceBundle)ABSResourceBundle.getBundle("ReportUndeliverableStopAnalysisForm_Res");
        lblFromDate = new javax.swing.JLabel();
        lblFromDate.setText(res.getString("lblFromDate_Text"));
        dfFromDate = new JABSDateField();
        dfFromDate.setNotNull(true);
        lblToDate = new javax.swing.JLabel();
        lblToDate.setText(res.getString("lblTo"));
        dfToDate = new JABSDateField();
        dfToDate.setNotNull(true);
        lblFromPlant = new javax.swing.JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        cmbMinPlant = PlantComboBox.createComboBox(false);
        cmbMinPlant.setNotNull(true);
        cmbMinPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblFromPlant.setLabelFor(cmbMinPlant);
        lblToPlant = new javax.swing.JLabel();
        lblToPlant.setText(res.getString("lblTo"));
        cmbMaxPlant = PlantComboBox.createComboBox(false);
        cmbMaxPlant.setNotNull(true);
        cmbMaxPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToPlant.setLabelFor(cmbMaxPlant);
        // Ties the two plant boxes together as a from/to pair; the same is done for customers and
        // reasons.
        this.linkFromToField(cmbMinPlant, cmbMaxPlant);
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        // Each "All" checkbox inverts into its enable method: ticking it disables and clears the
        // range, and unticking it opens the range with full-span defaults.
        cbAllPlants.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setPlantSelectionEnabled(!cbAllPlants.isSelected());
			}
        });
        lblFromRoute = new javax.swing.JLabel();
        lblFromRoute.setText(res.getString("lblFromRoute_Text"));
        txtRouteMin = new JABSNumberTextField();
        txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtRouteMin.isPositive();
        lblToRoute = new javax.swing.JLabel();
        lblToRoute.setText(res.getString("lblTo"));
        txtRouteMax = new JABSNumberTextField();
        txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtRouteMax.isPositive();
        cbAllRoutes = new JABSCheckBox();
        cbAllRoutes.setText(res.getString("lblAll"));
        cbAllRoutes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
        });
        lblFromCustomer = new javax.swing.JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        lblToCustomer = new javax.swing.JLabel();
        lblToCustomer.setText(res.getString("lblTo"));
        srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.setNotNull(true);
        this.linkFromToField(srfFromCustomer, srfToCustomer);
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
        });
        lblFromReason = new javax.swing.JLabel();
        lblFromReason.setText(res.getString("lblFromReason_Text"));
        cmbFromReason = ReasonCodeComboBox.createComboBox();
        cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromReason.setNotNull(true);
        lblToReason = new javax.swing.JLabel();
        lblToReason.setText(res.getString("lblTo"));
        cmbToReason = ReasonCodeComboBox.createComboBox();
        cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToReason.setNotNull(true);
        this.linkFromToField(cmbFromReason, cmbToReason);
        cbAllReasons = new JABSCheckBox();
        cbAllReasons.setText(res.getString("lblAll"));
        cbAllReasons.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setReasonSelectionEnabled(!cbAllReasons.isSelected());
			}
        });
        lblShowLevels = new JABSFaddingLabel();
        lblShowLevels.setText(res.getString("lblMiscSelections_Text"));
        lblSorted = new javax.swing.JLabel();
        lblSorted.setText(res.getString("lblSorted_Text"));
        btnGroupShowReportType = (new ReportTypeRBBtnGroup()).createABSRBBtnGroup();        
        cbPreview =  new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        cbSelections =  new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        // Grid row counter. It is advanced only on the last component of each row, with column 9
        // holding the "All" checkboxes. Rows 1 to 5 are date, plant, route, customer and reason;
        // row 6 is the header; rows 7 to 10 are the four sort options, with selections and preview
        // beside the first two.
        int line = 1;
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(lblFromDate, line, 1);
        mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
        mainPanel.addComponent(lblToDate, line, 5, 1, 1);
        mainPanel.addComponent(dfToDate, line++, 6, 1, 1);
        mainPanel.addComponent(lblFromPlant, line, 1);
        mainPanel.addComponent(cmbMinPlant, line, 2, 3, 1);
        mainPanel.addComponent(lblToPlant, line, 5);
        mainPanel.addComponent(cmbMaxPlant, line, 6, 3, 1);
        mainPanel.addComponent(cbAllPlants, line++, 9, 1, 1);
        mainPanel.addComponent(lblFromRoute, line, 1);
        mainPanel.addComponent(txtRouteMin, line, 2, 3, 1);
        mainPanel.addComponent(lblToRoute, line, 5, 1, 1);
        mainPanel.addComponent(txtRouteMax, line, 6, 3, 1);
        mainPanel.addComponent(cbAllRoutes, line++, 9, 1, 1);
        mainPanel.addComponent(lblFromCustomer, line, 1);
        mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
        mainPanel.addComponent(lblToCustomer, line, 5);
        mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
        mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);
        mainPanel.addComponent(lblFromReason, line, 1);
        mainPanel.addComponent(cmbFromReason, line, 2, 3, 1);
        mainPanel.addComponent(lblToReason, line, 5);
        mainPanel.addComponent(cmbToReason, line, 6, 3, 1);
        mainPanel.addComponent(cbAllReasons, line++, 9, 1, 1);
        // Header label filled across all nine columns, on its own row.
        mainPanel.addFilledComponent(lblShowLevels, line++, 1, 9, 1, 2);
        mainPanel.addComponent(lblSorted, line, 1);
        mainPanel.addComponent(btnGroupShowReportType.getRBButton(ReportTypeRBBtnGroup.ROUTE_DATE), line, 2, 3, 1);
        mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
        mainPanel.addComponent(btnGroupShowReportType.getRBButton(ReportTypeRBBtnGroup.REASON), line, 2, 3, 1);
        mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
        mainPanel.addComponent(btnGroupShowReportType.getRBButton(ReportTypeRBBtnGroup.REASON_SUMMARIZED), line++, 2, 3, 1);
        mainPanel.addComponent(btnGroupShowReportType.getRBButton(ReportTypeRBBtnGroup.CUSTOMER), line++, 2, 3, 1);
        // Runs last because it touches every widget created above.
        this.fillDefaults();
    }
    
    /**
     * Validates in the order date, plant, route, customer and reason. The first failure shows an
     * error and returns false. True only means the report thread was started; the report runs
     * asynchronously and its errors surface in MyThread.
     */
    public boolean actionOk() {
		Date minDate;
		Date maxDate;
		final String minPlantCode;
		final String maxPlantCode;
		final long minRouteNo;
		final long maxRouteNo;
		long minCustomerNo;
		long maxCustomerNo;
		final String minReason;
		final String maxReason;
		final int sorted;
		final boolean selections;
		final boolean preview;

		minDate = maxDate = null;
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		maxDate = dfToDate.getSQLDate();
		// Equal dates pass, so a single day can be reported.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (cbAllPlants.isSelected() == false) {
			if (cmbMinPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minPlantCode = ((Plant) cmbMinPlant.getSelectedItem()).getCode();
			if (cmbMaxPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPlantCode = ((Plant) cmbMaxPlant.getSelectedItem()).getCode();
			// Plant codes are compared as strings, so "B10" sorts before "B9" and is accepted as a
			// lower bound.
			if (minPlantCode.compareTo(maxPlantCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// Unrestricted plants are sent as the wide bounds " " to "ZZZZZZ" rather than left
			// empty, so the report always receives both parameters.
			minPlantCode = " ";
			maxPlantCode = "ZZZZZZ";
		}
		// Unrestricted routes become 0 to 999999.
		if (cbAllRoutes.isSelected()) {
			minRouteNo = 0;
			maxRouteNo = 999999;
		}
		else {
			// Emptiness is checked on the raw text before getValue is read, so a blank field gives
			// a message instead of a number.
			if (txtRouteMin.getText().equals("")) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (txtRouteMax.getText().equals("")) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRouteNo = txtRouteMin.getValue();
			maxRouteNo = txtRouteMax.getValue();
			// Equal bounds pass, selecting one route.
			if (minRouteNo > maxRouteNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if (cbAllCustomers.isSelected() == false) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// If the chosen range is exactly the cached lowest and highest customer, it is sent
			// with the same wide bounds as "all". The null checks cover a failed lookup in
			// fillDefaults.
			if (minCustomer != null && maxCustomer != null
					&& minCustomerNo == minCustomer.getNumber() && maxCustomerNo == maxCustomer.getNumber()) {
				minCustomerNo = 0l;
				// The l suffix is required: 999999999999 has twelve digits and is beyond int
				// range, so it only compiles as a long literal.
				maxCustomerNo = 999999999999l;
			}
		}
		else {
			minCustomerNo = 0l;
			maxCustomerNo = 999999999999l;
		}
		if (cbAllReasons.isSelected() == false) {
			if (cmbFromReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinReason"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = (((ReasonCode)cmbFromReason.getSelectedItem())).getCode();
			if (cmbToReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxReason"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode) (cmbToReason.getSelectedItem())).getCode();
			// Reason codes use string order like plant codes, and equal codes pass.
			if (minReason.compareTo(maxReason) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxReason1"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minReason = " ";
			maxReason = "ZZZZZZ";
		}
		preview = cbPreview.isSelected(); 
		selections = cbSelections.isSelected();
		// One of the four ReportTypeRBBtnGroup values, 1 to 4.
		sorted = btnGroupShowReportType.getSelectedValue();
		//Print
		try {
			// All bounds are final or fixed by now and are copied into the thread, so it never
			// reads the widgets after the dialog returns.
			final MyThread mythread = new MyThread(minDate, maxDate, minPlantCode, maxPlantCode, 
					minRouteNo, maxRouteNo, minCustomerNo, maxCustomerNo, minReason, maxReason, 
					sorted, selections, preview);
			mythread.start();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
    }
    /**
     * Worker that builds and prints the report off the calling thread. It holds its own copies of
     * every validated value.
     */
    private class MyThread extends Thread {		
    	Date minDate = null;
    	Date maxDate = null;
    	String minPlantCode;
    	String maxPlantCode;
    	long minRouteNo;
    	long maxRouteNo;
    	long minCustomerNo;
    	long maxCustomerNo;
    	String minReason;
    	String maxReason;
    	int sorted;
    	boolean selections;
    	boolean preview;
    	
        MyThread(Date minDate, Date maxDate, String minPlantCode, String maxPlantCode, 
        		long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, 
        		String minReason, String maxReason, int sorted, boolean selections, boolean preview)
        throws RemoteException{
			// As a daemon thread, it does not keep the JVM running if the application exits while
			// a report is still printing.
			this.setDaemon(true);
        	this.minDate = minDate;
        	this.maxDate = maxDate;
        	this.minPlantCode = minPlantCode;
        	this.maxPlantCode = maxPlantCode;
        	this.minRouteNo = minRouteNo;
        	this.maxRouteNo = maxRouteNo;
        	this.minCustomerNo = minCustomerNo;
        	this.maxCustomerNo = maxCustomerNo;
        	this.minReason = minReason;
        	this.maxReason = maxReason;
        	this.sorted = sorted;
        	this.selections = selections;
        	this.preview = preview;
        }
        public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				// java.sql.Date's string form is yyyy-mm-dd, so the report receives dates in that
				// fixed format, for example 2020-03-05.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_PLANT}", minPlantCode);
				ren.setParameter("{?PARAM_MAX_PLANT}", maxPlantCode);
				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRouteNo));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRouteNo));
				// Customer numbers go out as plain digits, with the "all" case as "0" and
				// "999999999999".
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_REASON}", String.valueOf(minReason));
				ren.setParameter("{?PARAM_MAX_REASON}", String.valueOf(maxReason));
				// This is the numeric sort value as text, for example "3" for the
				// summarized-by-reason layout.
				ren.setParameter("{?PARAM_SORTED}", String.valueOf(sorted));
		        ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
		        // Descriptions use the user's current language when it is flagged for translation,
		        // otherwise the language of the current business unit's plant. The chosen language
		        // is reloaded from the server by ID before its code is read.
		        Language language = null;
		        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) 
		        	language = ABSSettings.getCurrentLanguage();
		        else {
		        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		        }
		        language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
		        	genericLoad(language.getID(), Language.class);
		        ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
				// The preview flag, taken from cbPreview, decides between sending the report
				// straight to the printer and opening a preview.
				if (!preview) {
					PrintingEngineManager.getInstance().print(ren);
				}
				else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				// Failures are reported here on the worker thread; actionOk has already returned
				// true and is not told.
				ExceptionHandler.handle(e);
			}
        }
    }
}
