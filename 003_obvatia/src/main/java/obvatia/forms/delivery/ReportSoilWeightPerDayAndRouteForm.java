/*
 * Collects a date range, a route range and one of three report types, then builds the soil weight
 * per day and route report on a background thread. initializeMainPanel loads the resource bundle,
 * creates and lays out the widgets, and sets the defaults: all routes, with option value 1
 * selected. actionOk checks the inputs in a fixed order and turns "all routes" into the numeric
 * range 0 to 999999. It then starts MyThread, which sends everything to ReportEngineNew as string
 * parameters, registers a report run on the application server and opens a print preview. The
 * bundle res has to be loaded before MyRBBtnGroup is built, because that constructor reads its
 * option labels from it.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportSoilWeightPerDayAndRouteForm extends ABSReportFormSelectionDialog
{
	/**
	 * Assigned only in initializeMainPanel; actionOk's error texts and MyRBBtnGroup's labels both
	 * read it, so it is null before that method runs.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblRouteSelection;
	JLabel           lblFromRoute;
	JLabel           lblToRoute;
	RouteComboBox    cmbFromRoute;
	RouteComboBox    cmbToRoute;
	JABSCheckBox     cbAllRoutes;

	JLabel         lblFromDate;
	JLabel         lblToDate;
	JABSDateField  dfFromDate;
	JABSDateField  dfToDate;
	JABSFaddingLabel lblMiscellaneousSelection;
	JLabel           lblShow;
	/**
	 * Offers the values 1, 2 and 3 defined in MyRBBtnGroup; the selected value is sent to the
	 * report as PARAM_REPORT_TYPE.
	 */
	ABSRBBtnGroup    btnGroupMiscSelections;

	public ReportSoilWeightPerDayAndRouteForm(Frame f) throws Exception
	{
		super(f);
	}

	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("ReportSoilWeightPerDayAndRoute_Res");

		lblRouteSelection = new JABSFaddingLabel();
		lblRouteSelection.setText(res.getString("lblRouteSelection_Text"));

		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		cmbFromRoute = RouteComboBox.createComboBox(true);
		cmbFromRoute.setNotNull(true);
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblToRoute_Text"));
		cmbToRoute = RouteComboBox.createComboBox(true);
		cmbToRoute.setNotNull(true);
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromRoute, cmbToRoute);

		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("cbAllRoutes_Text"));
		// Checking the box disables and clears both route combos, and unchecking it enables them
		// with a full first-to-last range.
		cbAllRoutes.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		});

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblToDate_Text"));
		dfToDate = new JABSDateField();
		linkFromToField(dfFromDate, dfToDate);

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow_Text"));
		// Must come after getBundle above, since the MyRBBtnGroup constructor calls res.getString.
		btnGroupMiscSelections = new MyRBBtnGroup().createABSRBBtnGroup();

		mainPanel = new ABSGridBagPanel();

		mainPanel.addFilledComponent(lblRouteSelection, 1, 1, 5, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblFromRoute, 2, 1);
		mainPanel.addComponent(cmbFromRoute, 2, 2);
		mainPanel.addComponent(lblToRoute, 2, 3);
		mainPanel.addComponent(cmbToRoute, 2, 4);
		mainPanel.addComponent(cbAllRoutes, 2, 5);
		mainPanel.addComponent(lblFromDate, 3, 1);
		mainPanel.addComponent(dfFromDate, 3, 2);
		mainPanel.addComponent(lblToDate, 3, 3);
		mainPanel.addComponent(dfToDate, 3, 4);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 4, 1, 5, 1,
				GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(
				btnGroupMiscSelections.getRBButton(1), 5, 2, 3, 1);
		mainPanel.addComponent(
				btnGroupMiscSelections.getRBButton(2), 6, 2, 3, 1);
		mainPanel.addComponent(
				btnGroupMiscSelections.getRBButton(3), 7, 2, 3, 1);

		// The combos are disabled here by a direct call rather than through the checkbox listener,
		// so the form opens with an empty, locked route selection.
		cbAllRoutes.setSelected(true);
		setRouteSelectionEnabled(false);
		btnGroupMiscSelections.setSelectedValue(1);
	}

	/**
	 * Disabling clears both combos before locking them. Enabling loads the current plant's routes
	 * only when the From list is still empty, so the server is asked once per dialog. It then
	 * selects the first entry in From and the last in To; with five routes that gives From index 0
	 * and To index 4, which covers the whole list.
	 */
	private void setRouteSelectionEnabled(boolean enabled)
	{
		if (!enabled)
		{
			cmbFromRoute.clearField();
			cmbToRoute.clearField();
		}
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
		if (enabled)
		{
			// Only the From model's size is checked, because both combos are always refreshed
			// together.
			if (cmbFromRoute.getModel().getSize() == 0) {
				cmbFromRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
				cmbToRoute.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
			}
			cmbFromRoute.setSelectedIndex(0);
			cmbToRoute.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
		}
	}

	/**
	 * Shows an error dialog and returns false at the first failed check, in this order: from date,
	 * to date, then, when specific routes are chosen, from route, to route and route order. It
	 * returns true once the report thread has been started.
	 */
	public boolean actionOk()
	{
		if (dfFromDate.getSQLDate() == null)
		{
			JOptionPane.showMessageDialog(this,res.getString("From_Date_should_be"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		}

		java.sql.Date minDate = dfFromDate.getSQLDate();

		if (dfToDate.getSQLDate() == null)
		{
			JOptionPane.showMessageDialog(this,res.getString("To_Date_should_be"),
							res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		}

		java.sql.Date maxDate = dfToDate.getSQLDate();

		// Both branches below overwrite these zeros, so they only satisfy definite assignment.
		long minRouteNo = 0l;
		long maxRouteNo = 0l;
		if (!cbAllRoutes.isSelected()) 
		{
			if (cmbFromRoute.getSelectedItem() == null) 
			{
				JOptionPane.showMessageDialog(this,res.getString("From_Route_should_be"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minRouteNo = ((Route)cmbFromRoute.getSelectedItem()).getRouteNumber();
			if (cmbToRoute.getSelectedItem() == null) 
			{
				JOptionPane.showMessageDialog(this,res.getString("To_Route_should_be"),
						res.getString("Error"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			maxRouteNo = ((Route)cmbToRoute.getSelectedItem()).getRouteNumber();

			// Compares route numbers, not positions in the combos; for example, from route 120 to
			// route 80 is rejected.
			if (maxRouteNo < minRouteNo)
			{
				JOptionPane.showMessageDialog(this,res.getString("To_route_should_be"),
						             res.getString("Error"),
								 JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
		else 
		{
			// "All routes" is passed as the inclusive number range 0 to 999999 rather than as a
			// separate flag to the report.
			minRouteNo = 0;
			maxRouteNo = 999999;
		}

		try
		{
			// Returning true here does not mean the report succeeded, because failures inside run
			// are handled on the worker thread and never reach this catch.
			new MyThread(minRouteNo, maxRouteNo, minDate, maxDate, 
					     btnGroupMiscSelections.getSelectedValue()).start();
			return true;
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Holds a snapshot of the validated selection, so run reads no Swing widgets off the event
	 * thread.
	 */
	private class MyThread extends Thread
	{
		long minRouteNo;
		long maxRouteNo;
		java.sql.Date minDate;
		java.sql.Date maxDate;
		int reportType;

		MyThread(long minRouteNo, long maxRouteNo, java.sql.Date minDate,
				 java.sql.Date maxDate, int reportType) throws RemoteException
		{
			// As a daemon thread, a report still being built does not keep the JVM alive at exit.
			this.setDaemon(true);

			this.minRouteNo = minRouteNo;
			this.maxRouteNo = maxRouteNo;
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.reportType = reportType;
		}

		public void run()
		{
			try
			{
				ReportEngineNew ren = new ReportEngineNew("SoilWeightPerDayAndRoute.rpt");
				ren.setParameter("{?PARAM_PLANT}",
						ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(this.minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(this.maxDate));
				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(this.minRouteNo));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(this.maxRouteNo));
				ren.setParameter("{?PARAM_REPORT_TYPE}", String.valueOf(this.reportType));
				ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(true));
				
				Language language = null;
				// Uses the user's current language when it translates descriptions, otherwise the
				// plant's language; the object is then reloaded from the server before its code is
				// read.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
					language =ABSSettings.getCurrentLanguage();
				}else{
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
				}
			
				// If the reload fails, the error is reported and the language object chosen above
				// is still used for its code, so the report continues.
				try{
					language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
				}catch(Exception ex){
				  ExceptionHandler.handle(ex);
				}
				String languageCode = language.getCode();	
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
				  //Fill in the params
				  ArrayList parameters = new ArrayList();
				  // A single ReportParam carries the business unit ID in its number9 slot; the
				  // server stores it and returns the run ID that is passed to the report as
				  // PARAM_REPORT_RUN_ID.
				  ReportParam rp = new ReportParam();
					rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
				  parameters.add(rp);

				  //Post params and retrieve a ReportRun id
				  long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().
				                     createReportParams(parameters);

				  //Set the string param
				  ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

				// This form always previews; it has no option to print directly.
				PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * Supplies three options with values 1 to 3; the labels come from res, so it can only be built
	 * after the bundle is loaded.
	 */
	private class MyRBBtnGroup extends ABSRBBtnGroupModel
	{
		MyRBBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("Weighing_Categories");

			optionValues[1] = 2;
			optionText[1] = res.getString("Customers_and");

			optionValues[2] = 3;
			optionText[2] = res.getString("Customers_and_Total");
		}
	}
}
