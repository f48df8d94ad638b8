/*
 * Builds a selection dialog for the contract expiration report and launches that report in a
 * background thread. initializeMainPanel loads the resource bundle, creates and lays out the date,
 * business unit range, route range and option controls, then applies defaults through
 * fillDefaults. The two "All" checkboxes switch their range combos on and off through
 * setBusinessUnitSelectionEnabled and setRouteSelectionEnabled, which also steer the route-level
 * option. actionOk validates the input, turns "All" into fixed outer bounds, and hands the values
 * to MyThread, which picks a report template, resolves a language and opens a print preview.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportContractExpirationForm extends ABSReportFormSelectionDialog {

	/**
	 * Section headings that visually group the main selection and the miscellaneous options; both
	 * are created in initializeMainPanel.
	 */
	JABSFaddingLabel lblMainSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	
	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbFromRoute;
	private RouteComboBox cmbToRoute;
	private JABSCheckBox cbAllRoutes;
	
	protected JLabel lblDate;
	protected JABSDateField dfFromDate;
	
	protected JABSCheckBox cbActiveCustomers;
	protected JABSCheckBox cbExpiredContracts;
	private JABSCheckBox cbShowRouteLevel;
	
	/**
	 * Loaded in initializeMainPanel and used for every label and message text afterwards, so
	 * nothing may read it before that method has run.
	 */
	ABSResourceBundle res;
	
	public ReportContractExpirationForm(Frame f) throws Exception {
		super(f);
		// Reads res, so initializeMainPanel must already have loaded the bundle by the time this
		// line runs.
		setTitle(res.getString("titleReportContractExpiration"));
	}
	
	/**
	 * Sets the initial state: both range pairs disabled and cleared under a checked "All", both
	 * customer and contract filters on, and route level off. The combos are refreshed first so the
	 * later enable step finds their items in place.
	 */
	private void fillDefaults() {
		cmbFromBusinessUnit.refresh();
		cmbToBusinessUnit.refresh();
		
		// The route combos are loaded with the argument 0L.
		cmbFromRoute.refresh(0L);
		cmbToRoute.refresh(0L);

		setRouteSelectionEnabled(false);
		cbAllRoutes.setSelected(true);
		cbAllRoutes.setEnabled(true);
		
		cbAllBusinessUnits.setSelected(true);
		setBusinessUnitSelectionEnabled(false);
		
		cbAllRoutes.setSelected(true);
		setRouteSelectionEnabled(false);
		
		cbActiveCustomers.setSelected(true);
		cbExpiredContracts.setSelected(true);
		cbShowRouteLevel.setSelected(false);
	}
	
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportContractExpirationForm_Res");
		
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));

		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromBusinessUnit.setNotNull(true);
		
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToBusinessUnit.setNotNull(true);
		
		// Ties the two business unit combos together as a from/to pair; the same is done for the
		// route combos below.
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Checking "All" disables and clears the range; unchecking it enables the combos
				// and preselects the widest range.
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});
		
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
		cbAllRoutes.setText(res.getString("lblAll"));
		cbAllRoutes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		});
		
		cbActiveCustomers = new JABSCheckBox();
		cbActiveCustomers.setText(res.getString("cbActiveCustomers_Text"));
		cbActiveCustomers.setSelected(true);
		
		cbExpiredContracts = new JABSCheckBox();
		cbExpiredContracts.setText(res.getString("cbExpiredContracts_Text"));
		cbExpiredContracts.setSelected(true);
		
		cbShowRouteLevel = new JABSCheckBox();
		cbShowRouteLevel.setText(res.getString("cbShowRouteLevel_Text"));
		cbShowRouteLevel.setSelected(false);
		
		mainPanel = new ABSGridBagPanel();
		// The grid is filled top to bottom, and mainRow advances by one after each row, so
		// inserting a row only needs another increment at that point.
		int mainRow = 1;
		
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text"));
		// The section heading spans nine columns, which is the full width used by the rows below
		// (label, three-column combo, label, three-column combo, checkbox at column 9).
		mainPanel.addFilledComponent(lblMainSelection, mainRow, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainRow++;

		mainPanel.addComponent(lblDate, mainRow, 1, 5, 1);
		mainPanel.addComponent(dfFromDate, mainRow, 6, 1, 1);


		mainRow++;
		   
		mainPanel.addComponent(lblFromBusinessUnit, mainRow, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, mainRow, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, mainRow, 5);
		mainPanel.addComponent(cmbToBusinessUnit, mainRow, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, mainRow, 9, 1, 1);

		mainRow++;
		
		mainPanel.addComponent(lblFromRoute, mainRow, 1);
		mainPanel.addComponent(cmbFromRoute, mainRow, 2, 3, 1);
		mainPanel.addComponent(lblToRoute, mainRow, 5);
		mainPanel.addComponent(cmbToRoute, mainRow, 6, 3, 1);
		mainPanel.addComponent(cbAllRoutes, mainRow, 9, 1, 1);
		
		mainRow++;

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		mainPanel.addFilledComponent(lblMiscellaneousSelection, mainRow, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		mainRow++;
		mainPanel.addComponent(cbActiveCustomers, mainRow, 2);
		mainRow++;
		mainPanel.addComponent(cbExpiredContracts, mainRow, 2);
		mainRow++;
		mainPanel.addComponent(cbShowRouteLevel, mainRow, 2);
		
		fillDefaults();
	}
	
	/**
	 * When disabled, both combos lose their selection and are cleared before being locked. When
	 * enabled, from selects the first entry and to selects the last, e.g. with five units indexes
	 * 0 and 4, which covers the whole list.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromBusinessUnit.setSelectedItem(null);
			cmbFromBusinessUnit.clearField();
			
			cmbToBusinessUnit.setSelectedItem(null);
			cmbToBusinessUnit.clearField();
		}
		
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		
		if (enabled) {
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Besides toggling the route combos, this couples the route-level option to the route choice.
	 * With "All" the option is reset to off and left editable. With an explicit route range it is
	 * forced on and locked, so a limited route selection always uses the route-level report.
	 */
	private void setRouteSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromRoute.clearField();
			cmbToRoute.clearField();
			
			cbShowRouteLevel.setSelected(false);
			cbShowRouteLevel.setEnabled(true);
		} 
		
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
		if(enabled){
			cmbFromRoute.setSelectedIndex(0);
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
			
			cbShowRouteLevel.setEnabled(false);
			cbShowRouteLevel.setSelected(true);
		}
		
	}
	
	@Override
	public boolean actionOk() {
		// A missing date stops submission with an error message and keeps the dialog open by
		// returning false.
		if (dfFromDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date fromDate = dfFromDate.getSQLDate();
		
		String minBUCode;
		String maxBUCode;

		//Business Unit
		if(!cbAllBusinessUnits.isSelected()){
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBUCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
			
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBUCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
			
			if (minBUCode.compareTo(maxBUCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_BusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			// "All" is expressed as outer bounds: a single space sorts before typical letter and
			// digit codes, and "ZZZZZZ" after codes of up to six uppercase letters or digits.
			minBUCode = " ";
			maxBUCode = "ZZZZZZ";
		}
		
		long minRoute;
		long maxRoute;
		//Route
		if(!cbAllRoutes.isSelected()){
			if (cmbFromRoute.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Route"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();
			if (cmbToRoute.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
			// Route numbers are compared numerically; an equal from and to is allowed and selects
			// a single route.
			if (maxRoute < minRoute) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			// "All routes" becomes the numeric span 0 to 999999.
			minRoute = 0l;
			maxRoute = 999999l;
		}

		boolean activeCustomers = cbActiveCustomers.isSelected();
		boolean showExpired = cbExpiredContracts.isSelected();
		boolean showRouteLevel = cbShowRouteLevel.isSelected();
		// The report is built off the dialog's thread, so true is returned as soon as the thread
		// starts, before the report exists. Only failures while creating or starting the thread
		// are caught here; errors inside the report run are handled by MyThread itself.
		try {
			(new MyThread(fromDate, minBUCode, maxBUCode, minRoute, maxRoute, activeCustomers, showExpired, showRouteLevel)).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Carries a snapshot of the validated selections, so later changes in the dialog cannot affect
	 * a report that is already running.
	 */
	private class MyThread extends Thread{
		Date fromDate;
		String minBUCode;
		String maxBUCode;
		long minRoute;
		long maxRoute;
		boolean activeCustomers;
		boolean showExpired;
		boolean showRouteLevel;
		
		MyThread(Date fromDate, String minBUCode, String maxBUCode, long minRoute, long maxRoute, boolean activeCustomers, boolean showExpired, boolean showRouteLevel)throws RemoteException{
			// As a daemon thread it does not keep the JVM alive if the application exits while the
			// report is still being prepared.
			setDaemon(true);
			this.fromDate = fromDate;
			this.minBUCode = minBUCode;
			this.maxBUCode = maxBUCode;
			this.minRoute = minRoute;
			this.maxRoute = maxRoute;
			this.activeCustomers = activeCustomers;
			this.showExpired = showExpired;
			this.showRouteLevel = showRouteLevel;
		}
		@Override
		public void run() {
			try {
				ReportEngineNew ren = null;
				// The route-level flag selects the template. It is not sent as a parameter; the
				// two .rpt files differ instead.
				if (showRouteLevel){
					ren = new ReportEngineNew("ContractExpirationRoute.rpt");
				}
				else{
					ren = new ReportEngineNew("ContractExpiration.rpt");
				}
				
				Language language = null;
				// Uses the user's current language when it is set to translate descriptions,
				// otherwise the language of the current business unit's plant. The chosen language
				// is then reloaded by its ID through the customer manager, and its code becomes
				// PARAM_LANGUAGECODE.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);

 				//parameters
				ren.setParameter("{?PARAM_DATE}", String.valueOf(fromDate));
				
				ren.setParameter("{?PARAM_MIN_BUCODE}", String.valueOf(minBUCode));
				ren.setParameter("{?PARAM_MAX_BUCODE}", String.valueOf(maxBUCode));
				ren.setParameter("{?PARAM_MIN_ROUTENUMBER}", String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTENUMBER}", String.valueOf(maxRoute));
				ren.setParameter("{?PARAM_SHOW_ACTIVE_CUSTOMERS}", String.valueOf(activeCustomers));
				ren.setParameter("{?PARAM_SHOW_EXPIRED_CONTRACTS}", String.valueOf(showExpired));
				// The plant code is taken from the current business unit at run time, not from the
				// business unit range chosen in the dialog.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getCode());
				ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
				
				PrintingEngineManager.getInstance().printPreview(ren);
			} 
			catch (Exception e) {
				// Failures here, such as template, lookup or preview errors, are reported on this
				// worker thread; the dialog has already returned true.
				ExceptionHandler.handle(e);
			}	
		}
	}
}
