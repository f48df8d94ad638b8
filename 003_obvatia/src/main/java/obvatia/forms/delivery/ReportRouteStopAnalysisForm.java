/*
 * Builds a report dialog that collects a year, a week range, a depot range, a route range and
 * display options, checks them, and runs the route stop analysis report. initializeMainPanel
 * creates and lays out the fields and ends by calling fillDefaults. The two "All" check boxes turn
 * their range fields on or off through setDepotSelectionEnabled and setRouteSelectionEnabled.
 * actionOk checks the input in a fixed order, turns "All" choices into fixed wide bounds, and
 * passes a copy of the values to a daemon MyThread. That thread sets the report engine parameters
 * and either prints or previews. The resource bundle res is shared by the constructor, the radio
 * group model and every message.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.plant.Depot;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.DepotComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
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

public class ReportRouteStopAnalysisForm extends ABSReportFormSelectionDialog
{
//resources
	ABSResourceBundle	res;
	
	/**
	 * Section heading for the display options; it is added as a filled component spanning nine
	 * grid columns.
	 */
	JABSFaddingLabel lblShowLevels;

// labels
	private JLabel lblYear;
	/**
	 * Report year, limited to 1980–2099 and marked required; actionOk still rejects a value of 0.
	 */
	private JABSSpinField dfYear;
	/**
	 * Lower week bound (1–53); actionOk rejects 0 and any upper bound below it.
	 */
	private JABSSpinField dfMinWeek;
	private JLabel lblFromWeek;
	private JLabel lblToWeek;
	private JABSSpinField dfMaxWeek;

	private JLabel lblFromDepot;
	private JLabel lblToDepot;
	private DepotComboBox cmbFromDepot;
	private DepotComboBox cmbToDepot;
	/**
	 * When checked, the depot combos are cleared and disabled, and actionOk uses fixed wide
	 * depot-code bounds instead of the combos.
	 */
	private JABSCheckBox cbAllDepots;

	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private JABSNumberTextField txtRouteMax;
	private JABSNumberTextField txtRouteMin;
	/**
	 * When checked, the route fields are cleared and disabled, and actionOk sends the route range
	 * 0 to 999999.
	 */
	private JABSCheckBox cbAllRoutes;

// show
	private JLabel lblShow;
	/**
	 * Radio group whose values are 1 (summary) and 2 (per week); actionOk maps them to report
	 * levels 0 and 1.
	 */
	private ABSRBBtnGroup btnGroupShowReportType;
	private JABSCheckBox cbShowServiceTravel;

	/**
	 * Chooses between printPreview and print in MyThread.run; its default comes from the saved
	 * print configuration.
	 */
	private JABSCheckBox cbPreview;
	private JABSCheckBox cbSelections;
	
	/**
	 * Used both for the print configuration lookup in fillDefaults and to create the report engine
	 * in MyThread.
	 */
	private static final String reportName = "RouteStopAnalysis.rpt";
	
	/**
	 * Current week number; fillDefaults sets both week bounds to it, so the report covers a single
	 * week by default.
	 */
	int defaultWeek = 0;

	
	public ReportRouteStopAnalysisForm(Frame f) throws Exception
	{
		super(f);
		
		// Relies on res already being loaded by initializeMainPanel, so that method must have run
		// before this line.
		this.setTitle(res.getString("titleRouteStopAnalysis"));
	}
	
	/**
	 * Called as the last step of initializeMainPanel, because it writes into components that do
	 * not exist before then.
	 */
	private void fillDefaults()
	{
		//Year number
		Calendar cal= Calendar.getInstance();
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(cal.getTime()));
		
		//default week
		defaultWeek = ABSUtil.getWeekNumber(cal.getTime());
		dfMinWeek.setIntValue(defaultWeek);
		dfMaxWeek.setIntValue(defaultWeek);

		//depot selection
		setDepotSelectionEnabled(false);
		// Checked to match the cleared, disabled combos set just above, so "all depots" is the
		// starting choice.
		cbAllDepots.setSelected(true);
		cbAllDepots.setEnabled(true);

		//route selection
		setRouteSelectionEnabled(false);
		cbAllRoutes.setSelected(true);
		cbAllRoutes.setEnabled(true);

		//show
		btnGroupShowReportType.setSelectedValue(1);
		
		cbSelections.setSelected(true);
		
		// Looks up the saved print configuration for this form and report on this workstation;
		// when none exists (null), preview defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportRouteStopAnalysis", reportName, ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() :  true);
	}
	
	/**
	 * Disabling clears both combos first. Enabling selects the first entry in "from" and the last
	 * in "to", so the range starts out covering the whole list; for 5 depots that is index 0 to
	 * index 4.
	 */
	private void setDepotSelectionEnabled(boolean enabled)
	{
		if(!enabled)
		{
			cmbFromDepot.clearField();
			cmbToDepot.clearField();
		}
		
		cmbFromDepot.setEnabled(enabled);
		cmbToDepot.setEnabled(enabled);
		
		if(enabled)
		{
			cmbFromDepot.setSelectedIndex(0);
			cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize() - 1);
		}
	}
	
	
	//RB Button Groups
	private class ReportTypeRBBtnGroup extends ABSRBBtnGroupModel
	{
		/**
		 * optionValues and optionText are parallel arrays: index 0 holds value 1 (summary) and
		 * index 1 holds value 2 (per week). It reads res, so it may only be built after the bundle
		 * is loaded.
		 */
		ReportTypeRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSummary");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbPerWeeek");
		}
	}
	
	/**
	 * Unlike the depot version, enabling leaves both route fields empty, so the user must type
	 * both bounds or actionOk rejects the input.
	 */
	private void setRouteSelectionEnabled(boolean enabled)
	{
		if(!enabled)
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
	
	// initialize
	public void initializeMainPanel() throws Exception
	{
		// Loaded first because every label text and the radio group model below read from it.
		res = ABSResourceBundle.getBundle("ReportRouteStopAnalysis_Res");

		// format panel
		lblYear = new JLabel(); //YEAR
		lblYear.setText(res.getString("lblYear_Text")); // NOI18N
	
		dfYear = new JABSSpinField();
		dfYear.setMinMaxValues(1980,2099);
		// Only the year is marked required; the week fields are checked for 0 in actionOk instead.
		dfYear.setNotNull(true);
		lblYear.setLabelFor(dfYear);

		lblFromWeek = new JLabel(); //FROM WEEK
		lblFromWeek.setText(res.getString("lblFromWeek_Text")); // NOI18N

		dfMinWeek = new JABSSpinField();
		dfMinWeek.setMinMaxValues(1,53);
		
		lblToWeek= new JLabel(); //TO WEEK
		lblToWeek.setText(res.getString("lblTo")); // NOI18N
		
		dfMaxWeek = new JABSSpinField();
		dfMaxWeek.setMinMaxValues(1,53);

		lblFromDepot = new JLabel(); //FROM DEPOT
		lblFromDepot.setText(res.getString("lblFromDepot_Text")); // NOI18N

		cmbFromDepot = DepotComboBox.createComboBox();
		// Both depot lists are filled for the plant of the current business unit, so "from" and
		// "to" offer the same entries.
		cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepot.setNotNull(true);

		lblToDepot = new JLabel(); //TO DEPOT
		lblToDepot.setText(res.getString("lblTo")); // NOI18N

		cmbToDepot = DepotComboBox.createComboBox();
		cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepot.setNotNull(true);
		linkFromToField(cmbFromDepot, cmbToDepot);

		cbAllDepots = new JABSCheckBox();
		cbAllDepots.setText(res.getString("lblAll")); // NOI18N
		cbAllDepots.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Inverse of the check box: checking "All" disables and clears the combos,
				// unchecking re-enables them with the full range selected.
				setDepotSelectionEnabled(!cbAllDepots.isSelected());

			}});

		lblFromRoute = new JLabel(); //FROM ROUTE
		lblFromRoute.setText(res.getString("lblFromRoute_Text")); // NOI18N

		txtRouteMin = new JABSNumberTextField();
		txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMin.isPositive();
		
		lblToRoute = new JLabel(); //TO ROUTE
		lblToRoute.setText(res.getString("lblTo")); // NOI18N

		txtRouteMax = new JABSNumberTextField();
		txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMax.isPositive();

		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll")); // NOI18N
		cbAllRoutes.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());

			}});

		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblMiscSelections_Text"));
		
		lblShow = new JLabel(); //SHOW
		lblShow.setText(res.getString("lblShow_Text")); // NOI18N

		btnGroupShowReportType = new ReportTypeRBBtnGroup().createABSRBBtnGroup();
		
		cbShowServiceTravel = new JABSCheckBox();  //show Service time & Travel time
		cbShowServiceTravel.setText(res.getString("cbShowServiceTravel_Text"));  // NOI18N

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text")); // NOI18N
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text")); // NOI18N
		
		
		mainPanel = new ABSGridBagPanel();

		// Grid rows start at 1. Columns: label 1, "from" field 2 (spanning 3), "to" label 5, "to"
		// field 6 (spanning 3), "All" check box 9.
		int rowIndex = 1;
		
		mainPanel.addComponent(lblYear, rowIndex, 1);
		mainPanel.addComponent(dfYear, rowIndex, 2, 3, 1);

		rowIndex++;
		
		mainPanel.addComponent(lblFromWeek, rowIndex, 1, 1, 1);
		mainPanel.addComponent(dfMinWeek, rowIndex, 2, 3, 1);
		mainPanel.addComponent(lblToWeek, rowIndex, 5, 1, 1);
		mainPanel.addComponent(dfMaxWeek, rowIndex, 6, 1, 1);

		rowIndex++;

		mainPanel.addComponent(lblFromDepot, rowIndex, 1);
		mainPanel.addComponent(cmbFromDepot, rowIndex, 2, 3, 1);
		mainPanel.addComponent(lblToDepot, rowIndex, 5, 1, 1);
		mainPanel.addComponent(cmbToDepot, rowIndex, 6, 3, 1);
		mainPanel.addComponent(cbAllDepots, rowIndex, 9, 1, 1);

		rowIndex++;

		mainPanel.addComponent(lblFromRoute, rowIndex, 1);
		mainPanel.addComponent(txtRouteMin, rowIndex, 2, 3, 1);
		mainPanel.addComponent(lblToRoute, rowIndex, 5, 1, 1);
		mainPanel.addComponent(txtRouteMax, rowIndex, 6, 3, 1);
		mainPanel.addComponent(cbAllRoutes, rowIndex, 9, 1, 1);

		rowIndex++;

		mainPanel.addFilledComponent(lblShowLevels, rowIndex, 1, 9, 1, 2);
		rowIndex++;

		mainPanel.addComponent(lblShow, rowIndex, 1);
		mainPanel.addComponent(btnGroupShowReportType.getRBButton(1), rowIndex, 2, 3, 1);
		// The second radio button and the service/travel check box sit on the next two rows, below
		// the first button in column 2.
		mainPanel.addComponent(btnGroupShowReportType.getRBButton(2), rowIndex+1, 2, 3, 1);
		mainPanel.addComponent(cbShowServiceTravel, rowIndex+2, 2, 3, 1);
		mainPanel.addComponent(cbSelections, rowIndex, 6, 3, 1);
		mainPanel.addComponent(cbPreview, rowIndex +1, 6, 3, 1);

		// Runs after every component is created and placed, so the defaults overwrite the empty
		// initial state.
		fillDefaults();
	}
	
	/**
	 * Checks the input in order: year, weeks, depots, routes. The first failure shows an error
	 * message and returns false. Returning true means only that the report thread was started.
	 */
	@Override
	public boolean actionOk()
	{
		int minWeek;
		int maxWeek;
		int year;

		String minDepotCode;
		String maxDepotCode;

		long minRouteNo;
		long maxRouteNo;
		
		boolean showServiceTravel;
		boolean selections;
		
		boolean preview;

		// A year of 0 is treated as not entered.
		year = dfYear.getIntValue();
		if(year == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgYear"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		minWeek = dfMinWeek.getIntValue();
		maxWeek = dfMaxWeek.getIntValue();
		
		if(minWeek == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMinWeek"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(maxWeek == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(maxWeek < minWeek)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgMaxWeek1"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (!cbAllDepots.isSelected()){
			if(cmbFromDepot.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Depot"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepotCode = ((Depot)(cmbFromDepot.getSelectedItem())).getCode();
			if(cmbToDepot.getSelectedItem() == null){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Depot"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepotCode =((Depot) (cmbToDepot.getSelectedItem())).getCode(); 
			
			// Depot codes are compared as strings with compareTo, so from "B1" to "A9" is rejected
			// because "B1" sorts after "A9".
			if(minDepotCode.compareTo(maxDepotCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Depot1"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}else{
			// These fixed bounds stand for every depot when "All" is checked.
			minDepotCode = " ";
			maxDepotCode = "ZZZZZZZZZZZZ";
		}

		if (cbAllRoutes.isSelected()){
			minRouteNo = 0;
			maxRouteNo = 999999;
		}
		else
		{
			// Empty text is checked before getValue is called, so a blank bound produces its own
			// message.
			if(txtRouteMin.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(txtRouteMax.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			minRouteNo = txtRouteMin.getValue();
			maxRouteNo = txtRouteMax.getValue();

			// Equal route numbers are accepted and give a single route.
			if (minRouteNo > maxRouteNo){
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		preview = cbPreview.isSelected();
		selections = cbSelections.isSelected();
		showServiceTravel = cbShowServiceTravel.isSelected();

		try
		{
			// The validated values are copied into the thread, so it does not read Swing
			// components while it runs.
			new MyThread(
					year,
					minWeek,
					maxWeek,
					minDepotCode,
					maxDepotCode,
					minRouteNo,
					maxRouteNo,
					btnGroupShowReportType.getSelectedValue() == 1 ?  0: 1,  // summary -> 0, per week -> 1
					showServiceTravel,
					selections,
					preview).start();

			// Returned as soon as the thread starts; errors raised later while the report runs are
			// handled inside the thread and do not change this result.
			return true;
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(e);

			return false;
		}
	}

	/**
	 * Worker that holds a snapshot of the dialog's choices and produces the report off the event
	 * thread.
	 */
	private class MyThread extends Thread
	{
		int year;
		int minWeek;
		int maxWeek;

		String minDepotCode;
		String maxDepotCode;

		long minRouteNo;
		long maxRouteNo;

		int showReportType;
		boolean showServiceTravel;
		boolean selections;
		boolean preview;
		
		MyThread(int year
				,int minWeek
				,int maxWeek

				,String minDepotCode
				,String maxDepotCode

				,long minRouteNo
				,long maxRouteNo

				,int showReportType
				,boolean showServiceTravel
				,boolean selections
				,boolean preview)
				throws RemoteException
		{
			// As a daemon thread, it does not stop the JVM from exiting while a report is still
			// running.
			setDaemon(true);

			this.year = year;

			this.minWeek  = minWeek;
			this.maxWeek  = maxWeek;

			this.minDepotCode = minDepotCode;
			this.maxDepotCode = maxDepotCode;

			this.minRouteNo = minRouteNo;
			this.maxRouteNo = maxRouteNo;

			this.showReportType = showReportType;
			this.showServiceTravel = showServiceTravel;
			this.selections = selections;
			this.preview = preview;

		}

		public void run()
		{
			try
			{
				// Every parameter is passed as a string; the numbers and booleans are converted
				// with String.valueOf, for example "true" or "false".
				ReportEngineNew ren = new ReportEngineNew(reportName); 
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
				
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minWeek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxWeek));

				ren.setParameter("{?PARAM_MIN_DEPOT}", minDepotCode);
				ren.setParameter("{?PARAM_MAX_DEPOT}", maxDepotCode);

				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRouteNo));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRouteNo));
				
				ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());

				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showReportType));
				ren.setParameter("{?PARAM_SHOWTIME}", String.valueOf(showServiceTravel));

				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getCode()); 
				ren.setParameter("{?PARAM_PLANT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID())); 
				
				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
				
				// preview true opens a preview; false sends the report straight to print.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch(Exception e)
			{
				// Because the caller has already returned, failures here are only passed to
				// ExceptionHandler and never reach actionOk.
				ExceptionHandler.handle(e);
			}
		}
	}
}
