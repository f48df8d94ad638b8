/*
 * Builds a dialog that collects a date range, optional plant, depot, route and reason-code ranges
 * and a show level, checks them, and launches the StockRoomActivity report. initializeMainPanel
 * loads the resource bundle, creates and lays out every field, and wires each All checkbox to its
 * matching set...SelectionEnabled method. It ends with fillDefaults, which ticks every All box so
 * only the dates must be entered. actionOk validates the fields in order and replaces each ticked
 * All range with fixed wide bounds; the first failed check shows an error and returns false, which
 * keeps the dialog open. On success the values are copied into a daemon MyThread, which stores
 * them as a ReportParam on the application server, passes them and the returned run ID to the
 * report engine, and prints or previews the report.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSRedisplayDate;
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

public class ReportStockRoomActivityForm extends ABSReportFormSelectionDialog  
{
	/**
	 * Resource bundle for every label and message. It stays null until initializeMainPanel assigns
	 * it, so anything that reads it, including the constructor's title, needs that method to have
	 * run first.
	 */
	ABSResourceBundle res; 

	/**
	 * Fading label used as a section header across the grid, above the show-level row.
	 */
	JABSFaddingLabel lblShowLevels;

	private JLabel             lblFromDate;
	private JLabel             lblToDate;
	/**
	 * Both date fields are marked not null, and fillDefaults gives them no value, so the user must
	 * enter both before actionOk accepts.
	 */
	private JABSDateField      dfFromDate;
	private JABSDateField      dfToDate;
	private JABSRedisplayDate  rdFromDate;
	private JABSRedisplayDate  rdToDate;

	private JLabel             lblFromPlant;
	private JLabel             lblToPlant;
	/**
	 * From/To plant pair. Whenever the All box is cleared, both start on the current business
	 * unit's plant.
	 */
	private PlantComboBox      cmbFromPlant;
	private PlantComboBox      cmbToPlant;
	private JABSCheckBox       cbAllPlants;

	private JLabel             lblFromDepot;
	private JLabel             lblToDepot;
	/**
	 * Loaded with the depots of the current business unit's plant; clearing All selects the first
	 * and last entries.
	 */
	private DepotComboBox      cmbFromDepot;
	private DepotComboBox      cmbToDepot;
	private JABSCheckBox       cbAllDepots;

	private JLabel             lblFromRoute;
	private JLabel             lblToRoute;
	/**
	 * Free-entry route bounds read as numbers. Unlike the other ranges, they get no preset value
	 * when All is cleared.
	 */
	private JABSNumberTextField txtRouteMax;
	private JABSNumberTextField txtRouteMin;
	private JABSCheckBox       cbAllRoutes;

	private JLabel             lblFromReasonCode;
	private JLabel             lblToReasonCode;
	/**
	 * Garment reason codes; the list is reloaded each time the All box is cleared.
	 */
	private ReasonCodeComboBox cmbFromReasonCode;
	private ReasonCodeComboBox cmbToReasonCode;
	private JABSCheckBox       cbAllReasonCodes;

	private JLabel             lblShow;
	/**
	 * Holds the selected option value 0, 1 or 2 from ShowLevelBtnGroup, which is sent to the
	 * report as PARAM_SHOWLEVEL.
	 */
	private ABSRBBtnGroup      btnShowLevelGroup;

	private JABSCheckBox       cbPreview;
	private JABSCheckBox       cbSelections;


	/**
	 * Report file opened by MyThread. fillDefaults looks up the print configuration under the same
	 * file name as a separate literal, so the two must change together.
	 */
	private static final String reportName = "StockRoomActivity.rpt";
	int defaultWeek = 0;



	public ReportStockRoomActivityForm(Frame f) throws Exception 
	{
		super(f);
		// setTitle reads res, which is only assigned in initializeMainPanel, so that method must
		// already have run by this point.
		setTitle(res.getString("titleStockRoomActivity"));

	}




	/**
	 * Puts the form into its starting state: every All box ticked with its range fields disabled
	 * and cleared, plant level chosen and Selections on, while the dates are left for the user. It
	 * must run after initializeMainPanel has created every component it touches.
	 */
	private void fillDefaults()
	{
		// ALl plants enabled  
		cbAllPlants.setSelected(true);
		setPlantSelectionEnabled(false);

		// ALl depots enabled  
		setDepotSelectionEnabled(false); 
		cbAllDepots.setSelected(true);
		cbAllDepots.setEnabled(true);

		// ALl routes enabled  
		setRouteSelectionEnabled(false);
		cbAllRoutes.setSelected(true);
		cbAllRoutes.setEnabled(true);

		// ALl reasoncodes for garment enabled  
		setReasonCodeSelectionEnabled(false);
		cbAllReasonCodes.setSelected(true);
		cbAllReasonCodes.setEnabled(true);

		// Value 0 is SHOW_LEVEL_PLANT, so the report groups by plant unless the user changes it.
		btnShowLevelGroup.setSelectedValue(0); 
		cbSelections.setSelected(true);
		
		// A null result means no saved configuration exists for this form on this workstation, and
		// preview then defaults to on.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStockRoomActivity", "StockRoomActivity.rpt", ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc!=null?fpc.isPreview():true);

	}


	/**
	 * Called with the negation of the All box, so clearing All enables the pair. Disabling empties
	 * both combos. Enabling puts both on the current business unit's plant, so the range starts as
	 * that single plant.
	 */
	private void setPlantSelectionEnabled(boolean enabled)
	{
		if (!enabled) 
		{
			cmbFromPlant.clearField(); 
			cmbToPlant.clearField();
		}
		
		cmbFromPlant.setEnabled(enabled);
		cmbToPlant.setEnabled(enabled);
		
		if (enabled)
		{
			cmbFromPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
			cmbToPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
			actionCheckPlantSelection();
		}
	}



	public void actionCheckPlantSelection()
	{
		if (cmbFromPlant.getSelectedItem()==null || cmbToPlant.getSelectedItem()==null) return;
		
	}


	/**
	 * Enabling selects index 0 and the last index, so the range covers every depot in the list. On
	 * an empty list the To index works out as 0 - 1 = -1.
	 */
	private void setDepotSelectionEnabled(boolean enabled)
	{
		if (!enabled) {cmbFromDepot.clearField(); cmbToDepot.clearField();}
		cmbFromDepot.setEnabled(enabled);
		cmbToDepot.setEnabled(enabled);
		if (enabled)
		{
			cmbFromDepot.setSelectedIndex(0);
			cmbToDepot.setSelectedIndex(cmbToDepot.getModel().getSize()-1);
		}
	}


	/**
	 * Before preselecting, both lists are reloaded with refreshGarmentReason, so the first and
	 * last indexes refer to the fresh entries. Disabling only clears the selections.
	 */
	private void setReasonCodeSelectionEnabled(boolean enabled)
	{
		cmbFromReasonCode.setEnabled(enabled);
		cmbToReasonCode.setEnabled(enabled);
		if (!enabled) {cmbFromReasonCode.clearField(); cmbToReasonCode.clearField();}
		if (enabled) 
		{
			cmbFromReasonCode.refreshGarmentReason(); 
			cmbToReasonCode.refreshGarmentReason(); 
			cmbFromReasonCode.setSelectedIndex(0);
			cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize()-1);
		}
		
	}


	/**
	 * Radio-button model for the report's grouping level. Each option's value equals its index: 0
	 * plant, 1 depot, 2 route. The option texts come from res, so the model can only be built
	 * after res is loaded.
	 */
	private class ShowLevelBtnGroup extends ABSRBBtnGroupModel
	{
		public static final int SHOW_LEVEL_PLANT = 0;
		public static final int SHOW_LEVEL_DEPOT = 1;
		public static final int SHOW_LEVEL_ROUTE = 2;

		ShowLevelBtnGroup()
		{
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = SHOW_LEVEL_PLANT; 
			optionText[0] = res.getString("rbPlant_Text");
			optionValues[1] = SHOW_LEVEL_DEPOT; 
			optionText[1] = res.getString("rbDepot_Text");
			optionValues[2] = SHOW_LEVEL_ROUTE; 
			optionText[2] = res.getString("rbRoute_Text");
		}
	}



	/**
	 * Disabling turns both route fields off and empties them. Enabling leaves them empty, so
	 * actionOk will ask for both numbers.
	 */
	private void setRouteSelectionEnabled(boolean enabled)
	{
		if (!enabled) 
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


	/**             Initialize the MainPanel    	*/
	public void initializeMainPanel() throws Exception 
	{

		// Loaded first because every label and option text below reads from it.
		res = ABSResourceBundle.getBundle("ReportStockRoomActivity_Res");

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField(); 
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setRedisplayFor(dfToDate);
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblFromPlant = new JLabel();
		lblFromPlant.setText(res.getString("lblFromPlant_Text"));
		cmbFromPlant = PlantComboBox.createComboBox(false);
		cmbFromPlant.refreshForSystemUser(null);
		cmbFromPlant.setNotNull(true);
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromPlant.addActionListener(new ActionListener()
	            {
					public void actionPerformed(ActionEvent e)
					{
						actionCheckPlantSelection();
					}
				}
									  );
		
		lblToPlant = new JLabel();
		lblToPlant.setText(res.getString("lblTo"));
		cmbToPlant = PlantComboBox.createComboBox(false);
		cmbToPlant.refreshForSystemUser(null);
		cmbToPlant.setNotNull(true);
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToPlant.addActionListener(new ActionListener()
	            {
					public void actionPerformed(ActionEvent e)
					{
						actionCheckPlantSelection();
					}
				}
									  );

		linkFromToField(cmbFromPlant, cmbToPlant);

		cbAllPlants = new JABSCheckBox();
		cbAllPlants.setText(res.getString("lblAll"));
		// Each All box's listener passes the negated tick state. Ticking All therefore disables
		// and clears the pair, and unticking enables it with its starting values.
		cbAllPlants.addActionListener(new ActionListener()
	            {
					public void actionPerformed(ActionEvent e)
					{
						setPlantSelectionEnabled(!cbAllPlants.isSelected());
					}
				}
									  );

		lblFromDepot = new JLabel();
		lblFromDepot.setText(res.getString("lblFromDepot_Text"));
		cmbFromDepot = DepotComboBox.createComboBox();
		// Depots are loaded once, for the current business unit's plant.
		cmbFromDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbFromDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromDepot.setNotNull(true);

		lblToDepot = new JLabel();
		lblToDepot.setText(res.getString("lblTo"));
		cmbToDepot = DepotComboBox.createComboBox();
		cmbToDepot.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbToDepot.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToDepot.setNotNull(true);

		linkFromToField(cmbFromDepot, cmbToDepot);

		cbAllDepots = new JABSCheckBox();
		cbAllDepots.setText(res.getString("lblAll"));
		cbAllDepots.addActionListener(new ActionListener()
	            {
					public void actionPerformed(ActionEvent e)
					{
						setDepotSelectionEnabled(!cbAllDepots.isSelected());
					}
				}
									  );

		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute_Text"));
		txtRouteMin = new JABSNumberTextField();
		txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMin.isPositive();

		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblTo"));
		txtRouteMax = new JABSNumberTextField();
		txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMax.isPositive();

		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll"));
		cbAllRoutes.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		}
		);

		lblFromReasonCode = new JLabel();
		lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));
		cmbFromReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
		cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromReasonCode.setNotNull(true);

		lblToReasonCode = new JLabel();
		lblToReasonCode.setText(res.getString("lblTo"));
		cmbToReasonCode = ReasonCodeComboBox.createComboBoxForGarment();
		cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReasonCode.setNotNull(true);

		linkFromToField(cmbFromReasonCode, cmbToReasonCode);

		cbAllReasonCodes = new JABSCheckBox();
		cbAllReasonCodes.setText(res.getString("lblAll"));
		cbAllReasonCodes.addActionListener(new ActionListener()
	            {
					public void actionPerformed(ActionEvent e)
					{
						setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
					}
				}
									  );


		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblMiscSelections_Text"));

		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShowLevel_Text"));  
		// The model creates the button group; getSelectedValue later returns one of its option
		// values, 0 to 2.
		btnShowLevelGroup = new ShowLevelBtnGroup().createABSRBBtnGroup();

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));


		// Rows are numbered from 1 and columns run from 1 to 7. Each row's last component is added
		// with line++, so the next row starts below it.
		mainPanel = new ABSGridBagPanel();

		int line = 1;

		mainPanel.addComponent(lblFromDate, line, 1);
		mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
		mainPanel.addAnchoredComponent(rdFromDate, line, 3, 1, 1, GridBagConstraints.WEST);
		mainPanel.addComponent(lblToDate, line, 4, 1, 1);
		mainPanel.addComponent(dfToDate, line, 5, 1, 1);
		mainPanel.addAnchoredComponent(rdToDate, line++, 6, 2, 1, GridBagConstraints.WEST);

		mainPanel.addComponent(lblFromPlant, line, 1);
		mainPanel.addFilledComponent(cmbFromPlant, line, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblToPlant, line, 4);
		mainPanel.addFilledComponent(cmbToPlant, line, 5, 2, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbAllPlants, line++, 7, 1, 1);

		mainPanel.addComponent(lblFromDepot, line, 1);
		mainPanel.addFilledComponent(cmbFromDepot, line, 2, 2, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(lblToDepot, line, 4, 1, 1);
		mainPanel.addFilledComponent(cmbToDepot, line, 5, 2, 1, GridBagConstraints.HORIZONTAL);
		mainPanel.addComponent(cbAllDepots, line++, 7, 1, 1);

		mainPanel.addComponent(lblFromRoute, line, 1);
		mainPanel.addComponent(txtRouteMin, line, 2, 3, 1);
		mainPanel.addComponent(lblToRoute, line, 4, 1, 1);
		mainPanel.addComponent(txtRouteMax, line, 5, 3, 1);
		mainPanel.addComponent(cbAllRoutes, line++, 7, 1, 1);

		mainPanel.addComponent(lblFromReasonCode, line, 1);
		mainPanel.addComponent(cmbFromReasonCode, line, 2, 3, 1);
		mainPanel.addComponent(lblToReasonCode, line, 4);
		mainPanel.addComponent(cmbToReasonCode, line, 5, 3, 1);
		mainPanel.addComponent(cbAllReasonCodes, line++, 7, 1, 1);

		// The header spans 9 columns across the whole form.
		mainPanel.addFilledComponent(lblShowLevels, line++, 1, 9, 1, GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblShow, line, 1);
		// The three level buttons stack in column 2 on consecutive rows, with Selections and
		// Preview placed beside the first two.
		mainPanel.addComponent(btnShowLevelGroup.getRBButton(ShowLevelBtnGroup.SHOW_LEVEL_PLANT), line, 2, 3, 1);
		mainPanel.addComponent(cbSelections, line++, 5, 1, 1);

		mainPanel.addComponent(btnShowLevelGroup.getRBButton(ShowLevelBtnGroup.SHOW_LEVEL_DEPOT), line, 2, 3, 1);
		mainPanel.addComponent(cbPreview, line++, 5, 1, 1);

		mainPanel.addComponent(btnShowLevelGroup.getRBButton(ShowLevelBtnGroup.SHOW_LEVEL_ROUTE), line, 2, 3, 1);

		// Runs last because it touches every component created above.
		fillDefaults();      
	}






	/**    User pressed the ok button - need to return true to destroy the dialog*/
	public boolean actionOk()
	{    
		//	 Start with the Dates!		
		Date minDate = null;
		// Dates, plants, depots, routes and reason codes are checked in that order. The first
		// failure shows an error and returns false, so the dialog stays open with the user's
		// input. A range is rejected only when From is greater than To, so equal bounds select a
		// single value.
		Date maxDate = null;

		if (dfFromDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("Min_Date_should_be"),  res.getString("Error"), JOptionPane.ERROR_MESSAGE);        
			return false;
		}
		else
			minDate = dfFromDate.getSQLDate();

		if (dfToDate.getDate() == null)
		{
			JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be"),  res.getString("Error"), JOptionPane.ERROR_MESSAGE);        
			return false;
		}
		else
			maxDate = dfToDate.getSQLDate();

		// compareTo above zero means the From date is after the To date; the same day in both
		// fields passes.
		if(minDate.compareTo(maxDate) > 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("Max_date_should_be1"),  res.getString("Error"), JOptionPane.ERROR_MESSAGE);        
			return false;
		}


		// Plants
		String minPlant="";
		// These bounds stay empty only until one of the branches below sets them.
		String maxPlant="";

		if(!cbAllPlants.isSelected())
		{
			if(cmbFromPlant.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
			else
				minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();

			if(cmbToPlant.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
			else
				maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();


			// Plant codes are compared as Strings, character by character. For the codes A9 and
			// A10, A10 is lower because '1' sorts before '9', so From A9 To A10 is rejected.
			if(minPlant.compareTo(maxPlant) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
		}
		else
		{
			// With All ticked, the fixed bounds of a single space and six Z's are sent instead of
			// chosen codes, so the report always receives non-empty strings.
			minPlant = " ";
			maxPlant = "ZZZZZZ";
		}

		// Depots
		String minDepotCode="";
		String maxDepotCode="";

		if (!cbAllDepots.isSelected())
		{
			if(cmbFromDepot.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Depot"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
			else
				minDepotCode = ((Depot)cmbFromDepot.getSelectedItem()).getCode();

			if(cmbToDepot.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Depot"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
			else
				maxDepotCode = ((Depot)cmbToDepot.getSelectedItem()).getCode();

			// The same String ordering as for plants applies to depot codes.
			if(minDepotCode.compareTo(maxDepotCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Depot1"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
		}
		else
		{
			minDepotCode = " ";
			// Depots use the same single-space lower bound, with twelve Z's as the upper bound.
			maxDepotCode = "ZZZZZZZZZZZZ";
		}


		// Routes
		long minRouteNo=0;
		long maxRouteNo=0;

		if (cbAllRoutes.isSelected())
		{
			// All routes become the numeric range 0 to 999999.
			minRouteNo = 0;
			maxRouteNo = 999999;
		}
		else
		{
			// Empty text is checked before getValue, so a blank field is reported to the user
			// rather than read as a number.
			if (txtRouteMin.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinRoute"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
			if (txtRouteMax.getText().equals(""))
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxRoute"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}

			minRouteNo = txtRouteMin.getValue();
			maxRouteNo = txtRouteMax.getValue();

			// This is a numeric comparison, so route 9 to route 10 passes here, unlike the String
			// comparison used for codes.
			if (minRouteNo > maxRouteNo)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Route1"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
		}    


		// Reason Codes
		String minReasonCode="";
		String maxReasonCode="";
		if (!cbAllReasonCodes.isSelected())
		{
			if (cmbFromReasonCode.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMinReason"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
			else
				minReasonCode = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();


			if (cmbToReasonCode.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxReason"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
			else 
				maxReasonCode = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode(); 

			// Reason codes follow the same String ordering as plants and depots.
			if (minReasonCode.compareTo(maxReasonCode) > 0)
			{
				JOptionPane.showMessageDialog(this, res.getString("msgMaxReason1"),  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);        
				return false;
			}
		}
		else
		{
			// The same space and six-Z bounds as plants are sent when all reason codes are chosen.
			minReasonCode = " ";
			maxReasonCode = "ZZZZZZ";
		}


		// Checkbox values are read here, on the event thread, and handed to MyThread as plain
		// values.
		boolean preview = cbPreview.isSelected();
		boolean selections = cbSelections.isSelected();

		try 
		{
			// The show level is passed as the selected option value, 0, 1 or 2. Returning true
			// lets the dialog close while the report runs on the thread. If building or starting
			// the thread throws, the error is handled and false keeps the dialog open.
			new MyThread(minDate, maxDate, minPlant, maxPlant, minDepotCode, maxDepotCode,minRouteNo,maxRouteNo,minReasonCode,maxReasonCode, btnShowLevelGroup.getSelectedValue(),  selections, preview).start();
			return true;
		} catch (Exception e) {ExceptionHandler.handle(e);}


		return false;

	}


	/**
	 * Carries one validated set of report inputs to a background thread. Every field is set in the
	 * constructor before start and is only read in run.
	 */
	private class MyThread extends Thread
	{
		Date minDate;
		Date maxDate;
		String minPlant;
		String maxPlant;
		String minDepotCode;
		String maxDepotCode;
		long minRouteNo;
		long maxRouteNo;
		String minReasonCode;
		String maxReasonCode;
		int showLevel;
		boolean selections;
		boolean preview;

		MyThread(Date minDate, Date maxDate, String minPlant, String maxPlant, String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, String minReasonCode, String maxReasonCode, int showLevel, boolean selections, boolean preview) throws RemoteException
		{

			// Marked as a daemon, so a running report does not keep the JVM alive when the
			// application exits.
			this.setDaemon(true);
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minPlant = minPlant;
			this.maxPlant = maxPlant;
			this.minDepotCode = minDepotCode;
			this.maxDepotCode = maxDepotCode; 
			this.minRouteNo = minRouteNo; 
			this.maxRouteNo = maxRouteNo; 
			this.minReasonCode = minReasonCode; 
			this.maxReasonCode = maxReasonCode; 
			this.showLevel = showLevel;
			this.selections = selections;
			this.preview = preview;
		}

		public void run()
		{
			try
			{
				ReportEngineNew ren = new ReportEngineNew(reportName);
				Language language = null;

				// Descriptions are printed in the user's language when it is marked for
				// translation, otherwise in the language of the business unit's plant.
				if (ABSSettings.getCurrentLanguage().isTranslateDescription())
					language = ABSSettings.getCurrentLanguage();
				else
					language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

				// The chosen language is reloaded from the server by its ID before its code is
				// read for the report.
				language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);


				// The same inputs are stored server-side in one ReportParam: dates in slots 1 and
				// 2, code ranges in string slots 1 to 6, the language code in string slot 8, and
				// the level, routes, business unit and user in the number slots.
				ReportParam rp = new ReportParam();
				rp.setDateValue1(minDate);
				rp.setDateValue2(maxDate);
				rp.setStringValue1(minPlant);
				rp.setStringValue2(maxPlant);
				rp.setStringValue3(minDepotCode);
				rp.setStringValue4(maxDepotCode);
				rp.setStringValue5(minReasonCode);
				rp.setStringValue6(maxReasonCode);
				rp.setStringValue8(language.getCode());
				rp.setNumberValue(showLevel);
				rp.setNumber1Value(minRouteNo);
				rp.setNumber2Value(maxRouteNo);
				rp.setNumber3Value(ABSSettings.getCurrentBusinessUnit().getID());
				rp.setNumber4Value(ProxyAppServer.getInstance().getCurrentSysUserID());


				ArrayList parameters= new ArrayList();
				parameters.add(rp);

				// If storing the parameters fails, the failure is reported and the report is not run.
				long reportRunID = -1;
				try
				{
					// The returned ID links this run's stored parameters to the report through
					// PARAM_REPORT_RUN_ID. reportRunID keeps its -1 value only until this call
					// succeeds.
					reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
					return;
				}


				// Every report parameter is passed as text. String.valueOf on a java.sql.Date
				// gives yyyy-mm-dd, the route numbers become decimal digits, and the Selections
				// flag becomes true or false.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
				ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
				ren.setParameter("{?PARAM_MIN_DEPOT}", minDepotCode);
				ren.setParameter("{?PARAM_MAX_DEPOT}", maxDepotCode);
				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRouteNo));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRouteNo));
				ren.setParameter("{?PARAM_MIN_REASONCODE}", String.valueOf(minReasonCode));
				ren.setParameter("{?PARAM_MAX_REASONCODE}", String.valueOf(maxReasonCode));
				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(selections));
				// The business unit and user IDs are read here from the same sources as the values
				// stored in the ReportParam above.
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
				ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
				ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));


				// The Preview box chooses between sending the report straight to the printer and
				// opening a preview.
				if (!preview)
					PrintingEngineManager.getInstance().print(ren); 
				else
					PrintingEngineManager.getInstance().printPreview(ren);

			} catch (Exception e)	{ExceptionHandler.handle(e);}
		}
	}
}
