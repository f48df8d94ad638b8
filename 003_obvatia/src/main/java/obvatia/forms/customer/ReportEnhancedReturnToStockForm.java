/*
 * Provides a dialog that collects a date range, sales area, route and customer ranges, a billing
 * day and a layout choice, then prints or previews the EnhancedReturnToStock report.
 * initializeMainPanel builds the widgets and grid and ends with fillDefaults, which checks every
 * "All" box and disables the matching fields. actionOk validates the inputs in a fixed order and
 * turns each "All" choice into wide default bounds. It then hands the values to a daemon thread
 * that sets the report parameters, stores a ReportParam copy on the server to get a run ID, and
 * previews or prints. The ROUTESELECTION server setting decides whether routes are picked from
 * combo boxes or typed as numbers.
 */
package obvatia.forms.customer;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.delivery.Route;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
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
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportEnhancedReturnToStockForm extends ABSReportFormSelectionDialog{
	/**
	 * Resource bundle for all texts; assigned in initializeMainPanel, so anything that reads it,
	 * including ShowLevelRBBtnGroup, must run after that.
	 */
	ABSResourceBundle res;
	
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	/**
	 * Captured once in initializeMainPanel and reused by fillDefaults, so both date fields default
	 * to the day the dialog was built.
	 */
	private Date today;
	
	private JLabel lblFromSalesArea;
	private JLabel lblToSalesArea;
	private SalesAreaComboBox cmbFromSalesArea;
	private SalesAreaComboBox cmbToSalesArea;
	private JABSCheckBox cbAllSalesArea;
	
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	/**
	 * The two route combo boxes are created only when selectionEU is true; otherwise they stay
	 * null and txtRouteMin and txtRouteMax are used instead.
	 */
	private RouteComboBox cmbFromRoute;
	private RouteComboBox cmbToRoute;
	private JABSCheckBox cbAllRoutes;
	
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	
	private JLabel lblBillingDay;
	protected DayComboBox cmbBillingDay;
	private JABSCheckBox cbAllDays;
		
	private JLabel lblReport;
	private ABSRBBtnGroup btnGroupShowLevel;
	
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	/**
	 * Numeric route fields, created only when selectionEU is false; every route branch tests
	 * selectionEU before touching either pair.
	 */
	private JABSNumberTextField txtRouteMin;
	private JABSNumberTextField txtRouteMax;
	/**
	 * True only when the ROUTESELECTION setting is exactly "EU"; fixed for the dialog's lifetime
	 * and read by the layout, the listeners, fillDefaults and actionOk.
	 */
	private boolean selectionEU;

	
	public ReportEnhancedReturnToStockForm(Frame f) throws Exception {
		super(f);
		// setTitle reads res, which is assigned only in initializeMainPanel, so that method must
		// have run by the time super(f) returns.
		setTitle(res.getString("titleReport_Enhanced"));
	}
	
	/**
	 * Reloads both route combo boxes for the current business unit's plant, then selects the first
	 * entry in From and the last entry in To, so unchecking "All" starts with the widest route
	 * range.
	 */
	private void refreshRouteComboboxes() {
		cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());

 		cmbFromRoute.setSelectedIndex(0);
 		// The size check keeps the index for the last entry from becoming -1 when the reloaded
 		// list is empty.
 		if (cmbToRoute.getModel().getSize() >= 1){
 			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
 		}
	}

	
	@Override
	public void initializeMainPanel() throws Exception{		
		today = new Date(System.currentTimeMillis());
		res = ABSResourceBundle.getBundle("ReportEnhancedReturnToStock_Res");
		
		// The route mode is fixed here, before any route widget is created, because every later
		// route branch depends on selectionEU.
		String routeSelection = ProxyAppServer.getInstance().getStringSettingValue("ROUTESELECTION");
		if (routeSelection.equals("EU")){
			selectionEU = true;
		}else{
			selectionEU = false;
		}
		
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setDate(today);
		
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo_Text"));
		dfToDate = new JABSDateField();
		dfToDate.setDate(today);
		
		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection"));
		
		lblFromSalesArea = new JLabel();
		lblFromSalesArea.setText(res.getString("lblFromSalesArea_Text"));
		cmbFromSalesArea = SalesAreaComboBox.createComboBox();
		cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromSalesArea.setNotNull(true);
		
		lblToSalesArea = new JLabel();
		lblToSalesArea.setText(res.getString("lblTo_Text"));
		cmbToSalesArea = SalesAreaComboBox.createComboBox();
		cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToSalesArea.setNotNull(true);
		
		cbAllSalesArea = new JABSCheckBox();
		cbAllSalesArea.setText(res.getString("lblAll"));
		linkFromToField(cmbFromSalesArea, cmbToSalesArea);
		// Checking "All" clears and disables both sales area boxes; unchecking only re-enables
		// them, so the user must pick both ends again before actionOk accepts the range.
		cbAllSalesArea.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(cbAllSalesArea.isSelected()){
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
		
		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		// EU mode uses route combo boxes; any other setting uses two number fields for the route
		// bounds.
		if (selectionEU){
			cmbFromRoute = RouteComboBox.createComboBox(true);
			cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbFromRoute.setNotNull(true);
			cmbFromRoute.setRouteActive("");
		}else{	
			txtRouteMin = new JABSNumberTextField();
			txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtRouteMin.setNotNull(true);
			txtRouteMin.isPositive();
		}
		
		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblTo_Text"));
		if (selectionEU){
			cmbToRoute = RouteComboBox.createComboBox(true);
			cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			cmbToRoute.setNotNull(true);
			cmbToRoute.setRouteActive("");
		}else{
			txtRouteMax = new JABSNumberTextField();
			txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtRouteMax.setNotNull(true);
			txtRouteMax.isPositive();
		}
		
		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll"));
		// Only the combo-box pair is linked; the number fields in non-EU mode are not passed to
		// linkFromToField.
		if (selectionEU){
			linkFromToField(cmbFromRoute, cmbToRoute);
		}
		// In EU mode, unchecking "All" also reloads the route lists and preselects first and last
		// route; in number mode the cleared fields stay empty until the user types values.
		cbAllRoutes.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (selectionEU){
					if(cbAllRoutes.isSelected()){
						cmbFromRoute.setSelectedItem(null);
						cmbFromRoute.setEnabled(false);
						cmbToRoute.setSelectedItem(null);
						cmbToRoute.setEnabled(false);
					}else{
						cmbFromRoute.setEnabled(true);
						cmbToRoute.setEnabled(true);
						refreshRouteComboboxes();
					}						
				}else{
					if(cbAllRoutes.isSelected()){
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
		
		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setFilterForActive(true);
		
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo_Text"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.setFilterForActive(true);
		
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("lblAll"));
		// Enabling follows the inverse of the checkbox, and the fields are cleared only when "All"
		// becomes checked, so unchecking leaves them empty.
		cbAllCustomers.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				srfFromCustomer.setEnabled(!cbAllCustomers.isSelected());
				srfToCustomer.setEnabled(!cbAllCustomers.isSelected());
				if (cbAllCustomers.isSelected()){
					srfFromCustomer.clearField();
					srfToCustomer.clearField();
				}
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous"));
		
		lblBillingDay = new JLabel();
		lblBillingDay.setText(res.getString("lblBillingDay_Text"));
		cmbBillingDay = DayComboBox.createComboBox();
		cmbBillingDay.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbBillingDay.setNotNull(true);
		
		cbAllDays = new JABSCheckBox();
		cbAllDays.setText(res.getString("lblAll"));
		// Same pattern as the customer box: the billing-day box is disabled and cleared while
		// "All" is checked.
		cbAllDays.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cmbBillingDay.setEnabled(!cbAllDays.isSelected());
				if(cbAllDays.isSelected()){
					cmbBillingDay.clearField();
				}
			}
		});
	
		lblReport = new JLabel();
		lblReport.setText(res.getString("lblLayout"));
		// The group exposes three radio buttons, placed below on their own grid rows; the selected
		// value becomes the report's show level.
		btnGroupShowLevel = (new ShowLevelRBBtnGroup()).createABSRBBtnGroup();
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		// Grid row counter: each row's last addComponent call uses line++ so the next row starts
		// one lower. From fields start in column 2, the To label is in column 5, To fields start
		// in column 6 and the "All" boxes sit in column 9.
		int line = 1;
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addComponent(lblFromDate, line, 1);
		mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
		mainPanel.addComponent(lblToDate, line, 5, 1, 1);
		mainPanel.addComponent(dfToDate, line++, 6, 1, 1);

		// Section headings span nine columns so they stretch across the whole row.
		mainPanel.addFilledComponent(lblCustomerSelection, line++, 1, 9, 1, 2);
		
		mainPanel.addComponent(lblFromSalesArea, line, 1);
		mainPanel.addComponent(cmbFromSalesArea, line, 2, 3, 1);		
		mainPanel.addComponent(lblToSalesArea, line, 5, 1, 1);
		mainPanel.addComponent(cmbToSalesArea, line, 6, 3, 1);
		mainPanel.addComponent(cbAllSalesArea, line++, 9, 1, 1);
		
		mainPanel.addComponent(lblFromRoute, line, 1);
		// Only one of the two route widget pairs exists, so the matching pair is placed in the
		// same grid cells.
		if (selectionEU){
			mainPanel.addComponent(cmbFromRoute, line, 2, 3, 1);
		}else{
			mainPanel.addComponent(txtRouteMin, line, 2, 3, 1);
		}
		mainPanel.addComponent(lblToRoute, line, 5, 1, 1);
		if (selectionEU){
			mainPanel.addComponent(cmbToRoute, line, 6, 3, 1);
		}else{
			mainPanel.addComponent(txtRouteMax, line, 6, 3, 1);
		}
		mainPanel.addComponent(cbAllRoutes, line++, 9, 1, 1);
		
		mainPanel.addComponent(lblFromCustomer, line, 1);
		mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
		mainPanel.addComponent(lblToCustomer, line, 5, 1, 1);
		mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
		mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		
		mainPanel.addComponent(lblBillingDay, line, 1);
		mainPanel.addComponent(cbAllDays, line, 3, 1, 1);
		mainPanel.addComponent(cmbBillingDay, line, 2, 1, 1);		
		mainPanel.addComponent(cbSelections, line++, 6, 1, 1);
		
		// Radio button 0 shares its row with the Preview checkbox; buttons 1 and 2 each take a row
		// beneath it in column 2.
		mainPanel.addComponent(lblReport, line, 1);		
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), line, 2, 3, 1);
		mainPanel.addComponent(cbPreview, line++, 6, 1, 1);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), line++, 2, 3, 1);
		mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), line++, 2, 3, 1);
		
		// Defaults are applied last because they enable, disable and clear widgets that must all
		// exist by now.
		fillDefaults();
	}
	
	/**
	 * Puts the dialog in its initial state: both dates today, every "All" box checked with its
	 * fields disabled and emptied, layout 0, and both print selections and preview on.
	 */
	private void fillDefaults() {
		dfFromDate.setDate(today);
		dfToDate.setDate(today);
		
		cbAllSalesArea.setSelected(true);
		cmbFromSalesArea.setEnabled(false);
		cmbToSalesArea.setEnabled(false);
		cmbFromSalesArea.setSelectedItem(null);
		cmbToSalesArea.setSelectedItem(null);
		
		cbAllRoutes.setSelected(true);
		// The null route combo boxes in non-EU mode are never touched; only the number fields are
		// disabled.
		if (selectionEU){
			cmbFromRoute.setEnabled(false);
			cmbToRoute.setEnabled(false);
			cmbFromRoute.setSelectedItem(null);
			cmbToRoute.setSelectedItem(null);
		}else{
			txtRouteMin.setEnabled(false);
			txtRouteMax.setEnabled(false);
		}
		
		cbAllCustomers.setSelected(true);
		srfFromCustomer.setEnabled(false);
		srfToCustomer.setEnabled(false);
		srfFromCustomer.clearField();
		srfToCustomer.clearField();
		
		btnGroupShowLevel.setSelectedValue(0);
		cbAllDays.setSelected(true);
		cmbBillingDay.setEnabled(false);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
		
		if (!selectionEU){
			txtRouteMin.setEnabled(false);
			txtRouteMax.setEnabled(false);
		}
	}
	
	/**
	 * Validates the dialog and starts the report. Returns false after showing an error message for
	 * the first failing check, and true once the report thread has been started. Checks run in
	 * this order: dates, sales area, routes, customers, then billing day.
	 */
	public boolean actionOk() {	
		// Default bounds, sent unchanged when the matching "All" box is checked. billingDay's -1
		// never reaches the report because every later path sets it to 0 or a day number, or
		// returns false.
		String minSalesArea = " ";
		String maxSalesArea = "ZZZZZZ";
		long minRoute = 0;
		long maxRoute = 999999;
		long minCustomerNr = 0;
		long maxCustomerNr = 999999999999l;
		int billingDay = -1;
		
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,  res.getString("msgMinimum_Date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this,  res.getString("msgMaximum_Date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date maxDate = dfToDate.getSQLDate();	
		// Only a From date strictly after the To date is rejected, so equal dates give a one-day
		// range.
		if (minDate.compareTo(maxDate) > 0){
			JOptionPane.showMessageDialog(this,  res.getString("msgMaximum_Date_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!cbAllSalesArea.isSelected()){
			if (cmbFromSalesArea.getSelectedItem() == null){
				 JOptionPane.showMessageDialog(this, res.getString("msgMinimum_sales_area"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				 return false;
			}
				minSalesArea  = ((SalesArea)cmbFromSalesArea.getSelectedItem()).getCode();
			
			if (cmbToSalesArea.getSelectedItem() == null){
				 JOptionPane.showMessageDialog(this, res.getString("msgMaximum_sales_area"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				 return false;
			}
				maxSalesArea = ((SalesArea)cmbToSalesArea.getSelectedItem()).getCode();
			
			// Sales area codes are compared as strings, so the order is lexicographic: from "B" to
			// "A" is rejected, while from "10" to "9" is accepted because '1' sorts before '9'.
			if (minSalesArea.compareTo(maxSalesArea) > 0){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_sales_area1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if (!cbAllRoutes.isSelected()){
			if (selectionEU){
				if (cmbFromRoute.getSelectedItem() == null){
					 JOptionPane.showMessageDialog(this, res.getString("msgMinimum_route_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					 return false;
				}
					minRoute = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
				
				if (cmbToRoute.getSelectedItem() == null){
					 JOptionPane.showMessageDialog(this, res.getString("msgMaximum_route_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					 return false;
				}
					maxRoute = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();
			}else{
				// In number mode only the field text is tested for a value before getValue reads
				// the number.
				if (txtRouteMin.getText().equals("")){
					JOptionPane.showMessageDialog(this, res.getString("msgMinimum_route_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				minRoute = txtRouteMin.getValue();
				
				if (txtRouteMax.getText().equals("")){
					JOptionPane.showMessageDialog(this, res.getString("msgMaximum_route_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				maxRoute = txtRouteMax.getValue();
			}
		    // Applies to both route modes; equal bounds are allowed, so a single route can be
		    // selected.
		    if (maxRoute < minRoute){
			    JOptionPane.showMessageDialog(this, res.getString("msgMaximum_route_should1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
			    return false;
		    }
		}
		if (!cbAllCustomers.isSelected()){
			if (srfFromCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
				minCustomerNr = srfFromCustomer.getSelectedCustomer().getNumber();
			
			if (srfToCustomer.getSelectedCustomer() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
				maxCustomerNr = srfToCustomer.getSelectedCustomer().getNumber();
			
			// Customer numbers are compared as longs; equal numbers select a single customer.
			if (minCustomerNr > maxCustomerNr){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		// Report language: the user's current language if it has translateDescription set,
		// otherwise the language of the current plant. It is then reloaded from the server by ID
		// before its code is read.
		Language language = null;
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            language = ABSSettings.getCurrentLanguage();
        else
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try {
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
        }
        catch (Exception e) {
            // keep the language chosen above
        }
        String languageCode = language.getCode();
				
		// Billing day 0 is sent when all days are wanted; otherwise the selected Day's day number
		// is sent.
		if (cbAllDays.isSelected()){
			billingDay = 0;
		}else{
			if (cmbBillingDay.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgBillingDay_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
				billingDay = ((Day)cmbBillingDay.getSelectedItem()).getDayNumber();
		}
		
		int showLevel = btnGroupShowLevel.getSelectedValue();
		
		try {
			// All validated values and both checkbox states are copied into the thread now, so
			// changes made to the dialog afterwards do not affect the running report.
			new MyThread(minDate, maxDate, minSalesArea, maxSalesArea, minRoute, maxRoute, minCustomerNr, maxCustomerNr, billingDay, showLevel, languageCode, cbSelections.isSelected(), cbPreview.isSelected()).start();	
			return true; 
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		} 
	}	
	
	/**
	 * Background job that fills and runs the report outside the dialog's action handler. It holds
	 * a copy of the validated selection and works only from those fields plus the current business
	 * unit and user ID.
	 */
	private class MyThread extends Thread {
		Date minDate, maxDate;
		String minSalesArea, maxSalesArea;
		long minRoute, maxRoute, minCustomerNr, maxCustomerNr;
		int billingDay;
		int showLevel;
		String languageCode;
		boolean selections;
		boolean preview;
		
		MyThread(Date minDate, Date maxDate, String minSalesArea, String maxSalesArea, long minRoute, long maxRoute, long minCustomerNr, long maxCustomerNr, int billingDay, int showLevel, String languageCode, boolean selections, boolean preview) throws RemoteException{
			// Daemon status means this thread does not keep the JVM running on its own.
			setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minSalesArea = minSalesArea;
			this.maxSalesArea = maxSalesArea;
			this.minRoute = minRoute;			
			this.maxRoute = maxRoute;
			this.minCustomerNr = minCustomerNr;
			this.maxCustomerNr = maxCustomerNr;
			this.billingDay = billingDay;
			this.showLevel = showLevel;
			this.languageCode = languageCode;
			this.selections = selections;
			this.preview = preview;
		}
		/**
		 * Sets every report parameter as a string, obtains a run ID by storing the same values
		 * server-side, and passes that ID before printing. Any failure goes to ExceptionHandler on
		 * this thread, since actionOk has already returned true.
		 */
		public void run() {
			try {				
				ReportEngineNew ren = new ReportEngineNew("EnhancedReturnToStock.rpt");
				
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form, and booleans such
				// as selections become "true" or "false".
				ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_SALESAREA}",String.valueOf(minSalesArea));
				ren.setParameter("{?PARAM_MAX_SALESAREA}",String.valueOf(maxSalesArea));
				ren.setParameter("{?PARAM_MIN_ROUTENR}",String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTENR}",String.valueOf(maxRoute));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNr));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNr));
				ren.setParameter("{?PARAM_BILLINGDAY}",String.valueOf(billingDay));
				ren.setParameter("{?PARAM_SHOWLEVEL}",String.valueOf(showLevel));				
				ren.setParameter("{?PARAM_PRINTSELECTIONS}",String.valueOf(selections));	
		      	ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
		      	ren.setParameter("{?PARAM_CURRENTUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
				ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
				
				// Holds the same selection in numbered slots: dates in 1 and 2, show level in the
				// plain number slot, then billing day, customer bounds, route bounds, business
				// unit and user in number slots 1 to 7, and language and sales area bounds in the
				// string slots. Change this mapping together with whatever reads these slots.
				ReportParam rp  = new ReportParam();
				rp.setDateValue1(minDate);
				rp.setDateValue2(maxDate);
				rp.setNumberValue(showLevel);
				rp.setNumber1Value(billingDay);
				rp.setNumber2Value(minCustomerNr);
				rp.setNumber3Value(maxCustomerNr);
				rp.setNumber4Value(minRoute);
				rp.setNumber5Value(maxRoute);
				rp.setNumber6Value(ABSSettings.getCurrentBusinessUnit().getID());
				rp.setNumber7Value(ProxyAppServer.getInstance().getCurrentSysUserID());
				rp.setStringValue(languageCode);
				rp.setStringValue1(minSalesArea);
				rp.setStringValue2(maxSalesArea);
	
				ArrayList parameters = new ArrayList();
				parameters.add(rp);		
				// The run ID exists only after the ReportParam list is stored, so this call must
				// come before PARAM_REPORT_RUN_ID is set and before print or preview runs.
				long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);		
				ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));
				
				// The Preview checkbox chooses between an on-screen preview and a direct print of
				// the same prepared report.
				if(preview){
					PrintingEngineManager.getInstance().printPreview(ren);
				} else {
					PrintingEngineManager.getInstance().print(ren);
				}
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}	
	/**
	 * Radio model with three options whose values equal their indexes, 0 to 2: customers,
	 * route/day and sales area. The selected value is sent as PARAM_SHOWLEVEL, and fillDefaults
	 * selects 0. The texts come from res, so this must be built after the bundle is loaded.
	 */
	private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {
		ShowLevelRBBtnGroup(){
			optionValues = new int[3];
			optionText = new String[3];

	        optionValues[0] = 0;
	        optionText[0] = res.getString("rbCustomers_Text");
	        
	        optionValues[1] = 1; 
	        optionText[1] = res.getString("rbRouteDay_Text");
		    
	        optionValues[2] = 2; 
	        optionText[2] = res.getString("rbSalesArea_Text");
		}
	}
}
