/*
 * Lets the user pick a driving date and an optional route range, then produces the to-be-visited
 * customers report on a background thread. A driving date is required, and changing it reloads
 * both route combos with the routes for that day. The "All" box enables or clears the route range.
 * actionOk checks the input and passes the date, the route numbers and the preview flag to
 * MyThread, which sets the report parameters and then prints or previews.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportToBeVisitedCustomersForm extends ABSReportFormSelectionDialog {

	//resource bundle
	ABSResourceBundle res ;
	
	private JABSFaddingLabel 	lblMainSelection;
	private JLabel 				lblDrivingDate;
	private JABSDateField 		dfDrivingDate; 
	
	private JLabel 						lblFromRoute;
	private JLabel 						lblToRoute; 
	private RouteComboBox 				cmbFromRoute; 
	private RouteComboBox 				cmbToRoute; 
	private JABSCheckBox 				cbAllRoutes; 

	private JABSFaddingLabel 	lblMiscellaneousSelection;
	private JABSCheckBox 		cbPreview; 
	
	/**
	 * Report file name handed to ReportEngineNew for every run of this dialog.
	 */
	private static final String reportName = "ToBeVisitedCustomers.rpt"; //$NON-NLS-1$

	/**
	 * res is assigned only in initializeMainPanel, so that method must already have run when this
	 * line executes.
	 */
	public ReportToBeVisitedCustomersForm(Frame f) throws Exception{
		super(f);
		this.setTitle(res.getString("lblTitleToBeVisitedCustomers")); //$NON-NLS-1$
	}
	
	/**
	 * Enabling selects the first route in From and the last in To, so the default range covers
	 * every listed route; disabling clears both selections first.
	 */
	private void setRouteSelectionEnabled(boolean enabled){
		if (!enabled){
			cmbFromRoute.setSelectedItem(null);
			cmbToRoute.setSelectedItem(null);
		}
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
		if (enabled){
			cmbFromRoute.setSelectedIndex(0);
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize()-1);
		}
	}
	
	/**
	 * repopulate Routes combos depending on the day of the selected driving date
	 */
	public void repopulateRoutes() {
		// Without a date there is no day to filter by, so the current route lists are left as they
		// are.
		if (dfDrivingDate.getDate() == null){
			return;
		}
		// The weekday of the chosen date becomes a Day, and both combos are refreshed for it. From
		// is then set to the first route and To to the last, which resets any range the user had
		// chosen.
		int dayNr = ABSUtil.getABSDayOfWeek(dfDrivingDate.getDate());
		cmbFromRoute.refreshAllPlants(new Day(dayNr));
		cmbFromRoute.setSelectedIndex(0);
		cmbToRoute.refreshAllPlants(new Day(dayNr));
		cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize()-1);
	}
	
	/**
	 * Disables the range with "All" ticked, then loads both combos for the plant of the current
	 * business unit; the routes are reloaded per day only once a date is chosen.
	 */
	private void fillDefaults() {
		cbAllRoutes.setSelected(true);
		setRouteSelectionEnabled(false);
		cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
	}
	
	public void initializeMainPanel() throws Exception {

		//  Get resource bundle
		res = ABSResourceBundle.getBundle("ReportVisitsPerCustomerForm_Res"); //$NON-NLS-1$
		
		// Main selection
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMainSelection_Text")); //$NON-NLS-1$
		
		// Driving Date
		lblDrivingDate = new JLabel();
		lblDrivingDate.setText(res.getString("lblDrivingDate_Text")); //$NON-NLS-1$
		dfDrivingDate = new JABSDateField();
		dfDrivingDate.setNotNull(true);
		// Each change of the date reloads the route lists for that day.
		dfDrivingDate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				repopulateRoutes();
			}
		});
		
		// from route
    	lblFromRoute = new JLabel();
    	lblFromRoute.setText(res.getString("lblFromRoute_Text")); //$NON-NLS-1$
    	// Both route combos are required, and setOptimiseCombo(false) is applied to each of them.
    	cmbFromRoute = RouteComboBox.createComboBox(true);
    	cmbFromRoute.setNotNull(true);
    	cmbFromRoute.setOptimiseCombo(false);
    	cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// to route
    	lblToRoute = new JLabel();
    	lblToRoute.setText(res.getString("lblTo")); //$NON-NLS-1$
    	cmbToRoute = RouteComboBox.createComboBox(true);
    	cmbToRoute.setNotNull(true);
    	cmbToRoute.setOptimiseCombo(false);
    	cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    	
	    linkFromToField(cmbFromRoute, cmbToRoute); 
		
		// all routes
		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll")); //$NON-NLS-1$
		// After disabling, ticking "All" also calls clearField on both combos on top of the null
		// selection made by the setter.
		cbAllRoutes.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						setRouteSelectionEnabled(!cbAllRoutes.isSelected());
						if (cbAllRoutes.isSelected()){
							cmbToRoute.clearField();
							cmbFromRoute.clearField();
						}
					}
		});
		
		// Miscellaneous
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneous_Text")); //$NON-NLS-1$

		// preview before print
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text")); //$NON-NLS-1$
		
		// fill main panel
		mainPanel = new ABSGridBagPanel();
		// Fixed row numbers are used here, so rows 3, 5 and 7 stay empty between the sections.
		mainPanel.addFilledComponent(lblMainSelection,1,1, 9,1,2);
		
		mainPanel.addComponent(lblDrivingDate,			2, 1,1,1);
		mainPanel.addComponent(dfDrivingDate,  			2, 2,3,1);
		
		mainPanel.addComponent(lblFromRoute, 		4, 1,1,1);
		mainPanel.addComponent(cmbFromRoute, 		4, 2,3,1);
		mainPanel.addComponent(lblToRoute, 		4, 5,1,1);
		mainPanel.addComponent(cmbToRoute, 		4, 6,3,1);
		mainPanel.addComponent(cbAllRoutes,		4, 9,1,1);
		
		mainPanel.addFilledComponent(lblMiscellaneousSelection,6,1, 9,1,2);

		mainPanel.addComponent(cbPreview,		8,6, 3,1);
		
		fillDefaults();
		
	} //initializeMainPanel()

	/**
	 * Returns false and keeps the dialog open on a missing date or a bad route range; returns true
	 * once the report thread has started.
	 */
	public boolean actionOk() {
		
		Date minDate = null; 
		long minRouteNo;
		long maxRouteNo;
		
		//driving date
		if (dfDrivingDate.getDate() == null){
			JOptionPane.showMessageDialog(ReportToBeVisitedCustomersForm.this,res.getString("msgMinDate"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}else{
			// The SQL date is what MyThread passes on, so the report receives the driving date
			// without a time part.
			minDate = dfDrivingDate.getSQLDate();
		}
		//route
		if (!cbAllRoutes.isSelected()){
			if (cmbFromRoute.getSelectedItem() == null){
				JOptionPane.showMessageDialog(ReportToBeVisitedCustomersForm.this,res.getString("msgMinRoute"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}else{
				// Routes are compared by their route number as longs, not as text.
				minRouteNo = new Long(((Route)cmbFromRoute.getSelectedItem()).getRouteNumber()).longValue();
			}
			
			if (cmbToRoute.getSelectedItem() == null){
				JOptionPane.showMessageDialog(ReportToBeVisitedCustomersForm.this,res.getString("msgMaxRoute"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}else{
				maxRouteNo = new Long(((Route)cmbToRoute.getSelectedItem()).getRouteNumber()).longValue();
			}
			
			// The comparison is numeric: From 12 to To 7 is rejected, while From 7 to To 12
			// passes.
			if (maxRouteNo < minRouteNo ){
				JOptionPane.showMessageDialog(ReportToBeVisitedCustomersForm.this,res.getString("msgMaxRoute1"),res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With every route selected the range runs from 0 to 999999, so route numbers above
			// that are not covered.
			minRouteNo = 0; //start from the start
			maxRouteNo = 999999L; //limited, but practically enough
		}
        
		boolean preview = cbPreview.isSelected();
		
		try {
			new MyThread(minDate,minRouteNo,maxRouteNo,preview).start();
		} catch (Exception e){
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	} //actionOk()
	
	/**
	 * Holds a snapshot of the validated date, route range and preview flag for the report run.
	 */
	private class MyThread extends Thread {
		Date minDate;
		long minRouteNo;
		long maxRouteNo;
		boolean preview;
		
		MyThread(Date minDate, long minRouteNo, long maxRouteNo, boolean preview) 
		throws java.rmi.RemoteException{
			// A daemon thread does not keep the JVM alive if the application exits during a
			// report.
			this.setDaemon(true);
			this.minDate = minDate;
			this.minRouteNo = minRouteNo;
			this.maxRouteNo = maxRouteNo;
			this.preview = preview;
		}
		
		public void run() {
			try {
				// Every value is sent as text; String.valueOf on the java.sql.Date gives the
				// yyyy-mm-dd form, and actionOk guarantees that the date is not null.
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
		        //Pass parameters to crystal report:
			
				//DRIVING DATE
				ren.setParameter("{?PARAM_DRIVINGDATE}" ,String.valueOf(this.minDate));
				//MINROUTE
				ren.setParameter("{?PARAM_MIN_ROUTE}" ,String.valueOf(minRouteNo));
				//MAXROUTE
				ren.setParameter("{?PARAM_MAX_ROUTE}" ,String.valueOf(maxRouteNo));
		        
				// The preview box chooses between printing directly and opening a preview; errors
				// from either path are handled below.
				if( !preview ){
						PrintingEngineManager.getInstance().print(ren);
				}else{
						PrintingEngineManager.getInstance().printPreview(ren);
	
				}
				
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	
}//end class
