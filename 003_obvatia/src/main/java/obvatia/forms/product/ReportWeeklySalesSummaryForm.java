/*
 * Builds and runs a dialog that gathers the filters for a weekly sales summary report and then
 * prints or previews it. initializeMainPanel creates and lays out the controls and calls
 * fillDefaults to preset them. Listeners keep the controls in step: changing the plant reloads the
 * business units, invoice line types and turnover groups, and each "all" check box turns off its
 * from/to range. actionOk checks the selection, turns each "all" choice into fixed wide bounds,
 * picks a language code, and passes every value to a daemon thread. That thread fills the report
 * parameters and sends the report to the printing engine.
 */
package obvatia.forms.product;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.billing.InvoiceLineTypeComboBox;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSContainerOrderFocusTraversalPolicy;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JOptionPane;

public class ReportWeeklySalesSummaryForm extends ABSReportFormSelectionDialog {

	/**
	 * Bundle for this dialog's texts. It is only assigned in initializeMainPanel, so that method
	 * must have run before the constructor's setTitle reads it.
	 */
	ABSResourceBundle res;

	/**
	 * Section headers that split the panel into a sales selection block and a miscellaneous block.
	 */
	JABSFaddingLabel lblSalesSelection;
	JABSFaddingLabel lblMiscellaneous;

	private javax.swing.JLabel lblPlant;
	private obvatia.forms.plant.PlantComboBox cmbPlant;

	private javax.swing.JLabel lblBusinessUnit;
	private obvatia.forms.plant.BusinessUnitComboBox cmbBusinessUnit;

	private javax.swing.JLabel lblYear;
	private obvatia.swing.JABSSpinField dfYear;

	private javax.swing.JLabel lblWeek;
	private obvatia.swing.JABSSpinField dfWeek;

	private javax.swing.JLabel lblFromRoute;
	private javax.swing.JLabel lblToRoute;
	private obvatia.swing.JABSNumberTextField txtRouteMax;
	private obvatia.swing.JABSNumberTextField txtRouteMin;
	private obvatia.swing.JABSCheckBox cbAllRoutes;
	
	private javax.swing.JLabel lblFromInvoiceLineType;
	private javax.swing.JLabel lblToInvoiceLineType;
	private obvatia.forms.billing.InvoiceLineTypeComboBox cmbFromInvoiceLineType;
	private obvatia.forms.billing.InvoiceLineTypeComboBox cmbToInvoiceLineType;
	private obvatia.swing.JABSCheckBox cbAllInvoiceLineTypes;
	
	private javax.swing.JLabel lblFromTurnovergroup;
	private javax.swing.JLabel lblToTurnovergroup;
	private obvatia.forms.billing.TurnoverGroupComboBox cmbFromTurnovergroup;
	private obvatia.forms.billing.TurnoverGroupComboBox cmbToTurnovergroup;
	private obvatia.swing.JABSCheckBox cbAllTurnovergroups;
	

	/**
	 * Radio groups built from OptionRBBtnGroup and SubtotalsRBBtnGroup; the selected value, 0 or
	 * 1, goes straight to the report as the show level and subtotal parameters.
	 */
	private obvatia.swing.ABSRBBtnGroup btnShowLevelOption;
	private obvatia.swing.ABSRBBtnGroup btnSubtotalsOption;

	private obvatia.swing.JABSCheckBox cbPrintSelections;
	private obvatia.swing.JABSCheckBox cbPreview;
	private obvatia.swing.JABSCheckBox cbPageBreak;
	private javax.swing.JLabel lblShowLevel;
	private javax.swing.JLabel lblSubtotalsPer;


	public ReportWeeklySalesSummaryForm(java.awt.Frame f) throws java.lang.Exception {
		super(f);
		// Called after super(f), so it depends on res already being loaded by then.
		setTitle(res.getString("titleReportWeeklySalesSummary"));	//$NON-NLS-1$
	}

	/**
	 * Presets every control; runs once, at the end of initializeMainPanel, after all controls
	 * exist. Plant and business unit come from the session's current business unit. The dependent
	 * lists are refreshed here only when that plant is found in the plant list; if it is not, the
	 * business unit list is cleared with -1.
	 */
	private void fillDefaults() {
		cmbPlant.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		if (cmbPlant.getSelectedItem() != null) {
			cmbBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbPlant.getSelectedItem()).getID());
			// Index 0 is selected before the lookup by ID of the current business unit.
			cmbBusinessUnit.setSelectedIndex(0);
			cmbBusinessUnit.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getID());
			cmbFromInvoiceLineType.refresh((Plant) cmbPlant.getSelectedItem());
			cmbToInvoiceLineType.refresh((Plant) cmbPlant.getSelectedItem());
			this.cmbFromTurnovergroup.refreshForPlant(((Plant) cmbPlant.getSelectedItem()).getID());
			this.cmbToTurnovergroup.refreshForPlant(((Plant) cmbPlant.getSelectedItem()).getID());
		} else {
			cmbBusinessUnit.refresh(-1);
		}
		// Option 0 on both groups; page break is enabled to match, because the show-level listener
		// only allows it for option 0.
		btnShowLevelOption.setSelectedValue(0);
		btnSubtotalsOption.setSelectedValue(0);
		cbPageBreak.setEnabled(true);
		cbPageBreak.setSelected(false);
		cbPrintSelections.setSelected(true);
		cbPreview.setSelected(true);
		// The default period is the week before today. Year and week are both taken from the same
		// shifted date d2, so the pair names one week even when last week falls in the previous
		// year.
		Calendar cal = Calendar.getInstance();
		Date d2 = new Date(cal.getTime().getTime());
		d2 = ABSUtil.getDatePlusWeeks(d2, -1);
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
		dfWeek.setIntValue(ABSUtil.getWeekNumber(d2));
		
		// Every range starts as "all", so each from/to pair is cleared and disabled until the user
		// unticks its box.
		this.cbAllRoutes.setSelected(true);
		this.cbAllRoutes.setEnabled(true);
		setRouteSelectionEnabled(false);
		
		this.cbAllInvoiceLineTypes.setSelected(true);
		this.cbAllInvoiceLineTypes.setEnabled(true);
		setInvoiceLineTypeSelectionEnabled(false);
		
		this.cbAllTurnovergroups.setSelected(true);
		this.cbAllTurnovergroups.setEnabled(true);
		setTurnovergroupSelectionEnabled(false);
	}

	/**********************************************************************************************
	 ************************************* Classes ************************************************
	 **********************************************************************************************/
	private class OptionRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Each inner model loads the bundle itself, so it does not depend on the outer res having
		 * been assigned.
		 */
		ABSResourceBundle res = ABSResourceBundle
		.getBundle("ReportWeeklySalesSummaryForm_Res");	//$NON-NLS-1$

		OptionRBBtnGroup(){
			super();

			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 0;
			optionText[0] = res.getString("rbDetailedPerRoute");	//$NON-NLS-1$

			optionValues[1] = 1;
			optionText[1] = res.getString("rbSummarizedAllRoutes");	//$NON-NLS-1$
		}
	}

	/**
	 * Radio model for the subtotal grouping: value 0 is the product group text and value 1 the
	 * turnover group text.
	 */
	private class SubtotalsRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle
		.getBundle("ReportWeeklySalesSummaryForm_Res");	//$NON-NLS-1$

		SubtotalsRBBtnGroup(){
			super();

			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 0;
			optionText[0] = res.getString("rbProductGroup");	//$NON-NLS-1$

			optionValues[1] = 1;
			optionText[1] = res.getString("rbTurnovergroup");	//$NON-NLS-1$
		}
	}

	/**
	 * Turns the route range on or off. Turning it off also clears both fields, so actionOk, which
	 * ignores them while "all" is ticked, sees no stale numbers if the box is unticked later.
	 */
	private void setRouteSelectionEnabled(boolean b){
		if (!b) { 
			txtRouteMin.clearField();
			txtRouteMax.clearField();
		}
		txtRouteMin.setEnabled(b);
		txtRouteMax.setEnabled(b);
	}
	
	/**
	 * Turns the invoice line type range on or off. Off clears both selections. On selects the
	 * first and the last entry, so the range starts out covering the whole list; with 5 entries
	 * that is index 0 and index 4 (size 5 minus 1).
	 */
	private void setInvoiceLineTypeSelectionEnabled(boolean b){
		if (!b) { 
			cmbFromInvoiceLineType.setSelectedItem(null);
			cmbToInvoiceLineType.setSelectedItem(null);
		}
		cmbFromInvoiceLineType.setEnabled(b);
		cmbToInvoiceLineType.setEnabled(b);
		if (b) {
			cmbFromInvoiceLineType.setSelectedIndex(0);
			cmbToInvoiceLineType.setSelectedIndex(cmbToInvoiceLineType.getModel().getSize()-1);
		}
	}
	
	/**
	 * Same pattern as the invoice line type range: off clears both turnover group combos, on spans
	 * the first to the last entry.
	 */
	private void setTurnovergroupSelectionEnabled(boolean b){
		if (!b) { 
			cmbFromTurnovergroup.setSelectedItem(null);
			cmbToTurnovergroup.setSelectedItem(null);
		}
		cmbFromTurnovergroup.setEnabled(b);
		cmbToTurnovergroup.setEnabled(b);
		if (b) {
			cmbFromTurnovergroup.setSelectedIndex(0);
			cmbToTurnovergroup.setSelectedIndex(cmbToTurnovergroup.getModel().getSize()-1);
		}
	}

	/**
	 * Listener target for business unit changes; only reads the selected entry when one is
	 * present.
	 */
	private void checkBUSelection() {
		if (cmbBusinessUnit.getSelectedItem() == null)
			return;

		((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
	}

	/**
	 * ID of the plant the dependent lists were last loaded for; -1 after the plant is cleared, and
	 * 0 (the field default) until the first plant event. It lets repeated action events for the
	 * same plant skip reloading.
	 */
	private long lastPlantID;
	private void checkPlantSelection() {
		// No plant: every dependent list is emptied and lastPlantID is reset, so choosing any
		// plant afterwards reloads everything.
		if (cmbPlant.getSelectedItem() == null) {
			lastPlantID = -1;
			cmbBusinessUnit.refresh(-1);
			cmbFromInvoiceLineType.refresh(null);
			cmbToInvoiceLineType.refresh(null);
			this.cmbFromTurnovergroup.refreshForPlant(-1);
			this.cmbToTurnovergroup.refreshForPlant(-1);
			return;
		}
		Plant _plant = (Plant) cmbPlant.getSelectedItem();
		// Same plant as last time: the lists are already right, and reloading would wipe the
		// user's range choices.
		if (lastPlantID == _plant.getID())
			return;
		lastPlantID = _plant.getID();
		cmbBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbPlant.getSelectedItem()).getID());
		cmbBusinessUnit.setSelectedIndex(0);
		cmbBusinessUnit.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getID());
		cmbFromInvoiceLineType.refresh(_plant);
		cmbToInvoiceLineType.refresh(_plant);
		// The refreshes above replace the lists, so the enabled state and the first/last preset
		// are applied again from the current "all" box.
		setInvoiceLineTypeSelectionEnabled(!cbAllInvoiceLineTypes.isSelected());
		this.cmbFromTurnovergroup.refreshForPlant(_plant.getID());
		this.cmbToTurnovergroup.refreshForPlant(_plant.getID());
		setTurnovergroupSelectionEnabled(!cbAllTurnovergroups.isSelected());
	}

	/**********************************************************************************************
	 ************************************* Main Panel *********************************************
	 **********************************************************************************************/
	@Override
	public void initializeMainPanel() throws Exception {
		// Builds all controls first, then places them on mainPanel by row, then fills defaults.
		// fillDefaults must stay last because it touches nearly every control created here.
		res = ABSResourceBundle.getBundle("ReportWeeklySalesSummaryForm_Res");	//$NON-NLS-1$

		lblSalesSelection = new JABSFaddingLabel();
		lblSalesSelection.setText(res.getString("lblSalesSelection"));	//$NON-NLS-1$
		lblMiscellaneous = new JABSFaddingLabel();
		lblMiscellaneous.setText(res.getString("lblMiscellaneous"));	//$NON-NLS-1$

		lblPlant = new javax.swing.JLabel();
		lblPlant.setText(res.getString("lblPlant"));	//$NON-NLS-1$
		// Plant list for the system user; a plant change triggers checkPlantSelection, which
		// reloads the dependent lists.
		cmbPlant = PlantComboBox.createComboBox(false);
		cmbPlant.setNotNull(true);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlant.setLabelFor(cmbPlant);
		cmbPlant.refreshForSystemUser(null);
		cmbPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkPlantSelection();
			}
		});
		
		lblBusinessUnit = new javax.swing.JLabel();
		lblBusinessUnit.setText(res.getString("lblBusinessUnit"));	//$NON-NLS-1$

		cmbBusinessUnit = new obvatia.forms.plant.BusinessUnitComboBox();
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbBusinessUnit.setNotNull(true);
		lblBusinessUnit.setLabelFor(cmbBusinessUnit);
		cmbBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkBUSelection();
			}
		});

		lblYear = new javax.swing.JLabel();
		lblYear.setText(res.getString("lblYear_Text"));	//$NON-NLS-1$

		dfYear = new obvatia.swing.JABSSpinField();
		// Year is limited to 1980..2099 and week to 1..53. The spin fields hold the year and week
		// that actionOk turns into a date.
		dfYear.setMinMaxValues(1980,2099);
		lblYear.setLabelFor(dfYear);

		lblWeek = new javax.swing.JLabel();
		lblWeek.setText(res.getString("lblWeek_Text"));	//$NON-NLS-1$

		dfWeek = new obvatia.swing.JABSSpinField();
		dfWeek.setMinMaxValues(1,53);

		lblFromRoute = new javax.swing.JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute"));	//$NON-NLS-1$

		txtRouteMin = new obvatia.swing.JABSNumberTextField();
		txtRouteMin.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMin.isPositive();

		lblToRoute = new javax.swing.JLabel();
		lblToRoute.setText(res.getString("lblTo"));	//$NON-NLS-1$

		txtRouteMax = new obvatia.swing.JABSNumberTextField();
		txtRouteMax.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtRouteMax.isPositive();

		// Ticking "all" disables and clears the route fields; unticking enables them.
		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll"));	//$NON-NLS-1$
		cbAllRoutes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		});
		
		// i is the write position while the accepted invoice line type codes are filled in.
		int i = 0;
		int[] acceptedLineType = new int[18];
		acceptedLineType[i++] = 1;
		acceptedLineType[i++] = 2;
		acceptedLineType[i++] = 3;
		acceptedLineType[i++] = 4;
		acceptedLineType[i++] = 5;
		acceptedLineType[i++] = 6;
		acceptedLineType[i++] = 7;
		acceptedLineType[i++] = 8;
		acceptedLineType[i++] = 9;
		acceptedLineType[i++] = 22;
		acceptedLineType[i++] = 24;
		acceptedLineType[i++] = 25;
		
		lblFromInvoiceLineType = new javax.swing.JLabel();
		lblFromInvoiceLineType.setText(res.getString("lblFromInvoiceLineType"));	//$NON-NLS-1$

		cmbFromInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
		cmbFromInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both combos get the same array, so the from and to lists hold the same filtered set of
		// line types.
		cmbFromInvoiceLineType.setAcceptedLineTypes(acceptedLineType);

		lblToInvoiceLineType = new javax.swing.JLabel();
		lblToInvoiceLineType.setText(res.getString("lblTo"));	//$NON-NLS-1$

		cmbToInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
		cmbToInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToInvoiceLineType.setAcceptedLineTypes(acceptedLineType);
		
		linkFromToField(cmbFromInvoiceLineType, cmbToInvoiceLineType);

		cbAllInvoiceLineTypes = new JABSCheckBox();
		cbAllInvoiceLineTypes.setText(res.getString("lblAll"));	//$NON-NLS-1$
		// Same toggle as the routes, applied to the invoice line type range.
		cbAllInvoiceLineTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setInvoiceLineTypeSelectionEnabled(!cbAllInvoiceLineTypes.isSelected());
			}
		});
		
		lblFromTurnovergroup = new javax.swing.JLabel();
		lblFromTurnovergroup.setText(res.getString("lblFromTurnovergroup"));	//$NON-NLS-1$

		cmbFromTurnovergroup = TurnoverGroupComboBox.createComboBox();
		cmbFromTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToTurnovergroup = new javax.swing.JLabel();
		lblToTurnovergroup.setText(res.getString("lblTo"));	//$NON-NLS-1$

		cmbToTurnovergroup = TurnoverGroupComboBox.createComboBox();
		cmbToTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		linkFromToField(cmbFromTurnovergroup, cmbToTurnovergroup);

		cbAllTurnovergroups = new JABSCheckBox();
		cbAllTurnovergroups.setText(res.getString("lblAll"));	//$NON-NLS-1$
		cbAllTurnovergroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTurnovergroupSelectionEnabled(!cbAllTurnovergroups.isSelected());
			}
		});
		
		lblShowLevel = new javax.swing.JLabel();
		lblShowLevel.setText(res.getString("lblShowLevel"));	//$NON-NLS-1$

		cbPrintSelections = new JABSCheckBox();
		cbPrintSelections.setText(res.getString("cbPrintSelections"));	//$NON-NLS-1$

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview"));	//$NON-NLS-1$

		cbPageBreak = new JABSCheckBox();
		cbPageBreak.setText(res.getString("cbPageBreak"));	//$NON-NLS-1$

		lblSubtotalsPer = new javax.swing.JLabel();
		lblSubtotalsPer.setText(res.getString("lblSubtotalsPer"));	//$NON-NLS-1$

		btnShowLevelOption = new OptionRBBtnGroup().createABSRBBtnGroup();
		// Page break is allowed only while show level 0 is selected. With option 1 it is disabled
		// and also unticked, so a hidden true value can never reach the report.
		btnShowLevelOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbPageBreak.setEnabled(btnShowLevelOption.getSelectedValue() == 0);
				if (!cbPageBreak.isEnabled())
					cbPageBreak.setSelected(false);
				
			}
		});

		btnSubtotalsOption = new SubtotalsRBBtnGroup().createABSRBBtnGroup();

		// idx is the row for each addComponent call and moves on (idx++) only with the last
		// component of a row. The result is plant in row 1, business unit in row 2, year and week
		// in row 3, and the sales header in row 4. Routes, line types and turnover groups take
		// rows 5 to 7, with from in columns 2-4, to in columns 6-8 and "all" in column 9. The
		// miscellaneous header is row 8.
		mainPanel = new ABSGridBagPanel();

		/******************************************************************************************/

		int idx = 1;

		mainPanel.addComponent(lblPlant, idx, 1);
		mainPanel.addComponent(cmbPlant, idx++, 2, 3, 1);
		
		mainPanel.addComponent(lblBusinessUnit, idx, 1);
		mainPanel.addComponent(cmbBusinessUnit, idx++, 2, 3, 1);
		
		mainPanel.addComponent(lblYear, idx, 1);
		mainPanel.addComponent(dfYear, idx, 2,1,1);
		
		mainPanel.addComponent(lblWeek, idx, 3);
		mainPanel.addComponent(dfWeek, idx++, 4, 1,1);

		// SALES
		mainPanel.addFilledComponent(lblSalesSelection, idx++, 1, 9, 1, 2);
		
		mainPanel.addComponent(lblFromRoute, idx, 1);
		mainPanel.addComponent(txtRouteMin, idx, 2, 3, 1);
		mainPanel.addComponent(lblToRoute, idx, 5);
		mainPanel.addComponent(txtRouteMax, idx, 6, 3, 1);
		mainPanel.addComponent(cbAllRoutes, idx++, 9,1,1);
		
		mainPanel.addComponent(lblFromInvoiceLineType, idx, 1);
		mainPanel.addComponent(cmbFromInvoiceLineType, idx, 2,3,1);
		mainPanel.addComponent(lblToInvoiceLineType, idx, 5);
		mainPanel.addComponent(cmbToInvoiceLineType, idx, 6,3,1);
		mainPanel.addComponent(cbAllInvoiceLineTypes, idx++, 9,1,1);
		
		mainPanel.addComponent(lblFromTurnovergroup, idx, 1);
		mainPanel.addComponent(cmbFromTurnovergroup, idx, 2,3,1);
		mainPanel.addComponent(lblToTurnovergroup, idx, 5);
		mainPanel.addComponent(cmbToTurnovergroup, idx, 6,3,1);
		mainPanel.addComponent(cbAllTurnovergroups, idx++, 9,1,1);

		// Miscelaneous
		mainPanel.addFilledComponent(lblMiscellaneous, idx++, 1, 9, 1, 2);

		mainPanel.addComponent(lblShowLevel, idx, 1,1,1);

		// Show-level option 0 is in row 9 and option 1 in row 11. The page break box sits between
		// them in row 10, starting at column 3, so it appears beneath the detailed option it
		// depends on.
		mainPanel.addComponent(btnShowLevelOption.getRBButton(0), idx, 2,3,1);
		mainPanel.addComponent(cbPrintSelections, idx++, 6,1,1);

		mainPanel.addComponent(cbPageBreak, idx, 3,2,1);
		mainPanel.addComponent(cbPreview, idx++, 6,1,1);

		mainPanel.addComponent(btnShowLevelOption.getRBButton(1), idx++, 2,3,1);

		mainPanel.addComponent(lblSubtotalsPer, idx, 1,1,1);
		
		mainPanel.addComponent(btnSubtotalsOption.getRBButton(0), idx++, 2,3,1);
		mainPanel.addComponent(btnSubtotalsOption.getRBButton(1), idx++, 2,3,1);

		// Focus moves through the controls in container order, which follows the order they were
		// added above.
		this.setFocusTraversalPolicy(new ABSContainerOrderFocusTraversalPolicy());
		fillDefaults();
	}

	/**********************************************************************************************
	 ************************************* Start Report *******************************************
	 **********************************************************************************************/
	@Override
	public boolean actionOk() {

		// Plant
		if (cmbPlant.getSelectedItem() == null) {
			// actionOk checks in a fixed order: plant, business unit, invoice line types, routes,
			// turnover groups. The first failure shows its message and returns false before any
			// report thread starts.
			JOptionPane.showMessageDialog(this,
					res.getString("msgPlant"), //$NON-NLS-1$
					res.getString("msgError"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		long plantID = ((Plant) cmbPlant.getSelectedItem()).getID();
		
		// Business Unit
		if (cmbBusinessUnit.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgBusinessUnit"), //$NON-NLS-1$
					res.getString("msgError"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		long businessUnitID = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
		
		int weekNo = dfWeek.getIntValue();
		int yearNo = dfYear.getIntValue();
		// Calendar.getMinimum(DAY_OF_WEEK) is Calendar.SUNDAY (1). That day number is passed with
		// the year and week to get the date sent as the weekday parameter.
		Date firstDayOfWeek = ABSUtil.getDateFromYearWeekDay(yearNo, weekNo, Calendar.getInstance().getMinimum(Calendar.DAY_OF_WEEK));
	
		// Invoice Line Type
		int minInvoiceLineTypeCode;
		// The codes come from InvoiceLineType.getType(), and the to code must not be below the
		// from code. With "all" ticked the range is 0..99.
		int maxInvoiceLineTypeCode;
		if (!cbAllInvoiceLineTypes.isSelected()) {
			if (cmbFromInvoiceLineType.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimumInvoiceL"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minInvoiceLineTypeCode = ((InvoiceLineType) cmbFromInvoiceLineType.getSelectedItem()).getType();
			if (cmbToInvoiceLineType.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximumInvoiceL"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxInvoiceLineTypeCode = ((InvoiceLineType) cmbToInvoiceLineType.getSelectedItem()).getType();
			if (maxInvoiceLineTypeCode < minInvoiceLineTypeCode) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximumInvoiceL1"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minInvoiceLineTypeCode = 0;
			maxInvoiceLineTypeCode = 99;
		}
		
		// From Route
		long minRoute;
		// Typed route bounds are required when "all" is unticked, and from must not exceed to.
		// With "all" ticked the range is 0..999999.
		long maxRoute;
		if (!cbAllRoutes.isSelected()) {
			if (txtRouteMin.getText().equals("")) { //$NON-NLS-1$
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_Route"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRoute = txtRouteMin.getValue();
			
			if (txtRouteMax.getText().equals("")) { //$NON-NLS-1$
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Route"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRoute = txtRouteMax.getValue();
			if (minRoute > maxRoute) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Route1"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minRoute = 0;
			maxRoute = 999999;
		}

		// From Turnover group
		String minTurnovergroup;
		// Turnover groups are compared by code with String.compareTo, so the order is
		// lexicographic: from "B" to "AZ" is rejected because "B" sorts after "AZ". With "all"
		// ticked the bounds are a single space and a run of Z's.
		String maxTurnovergroup;
		if (!cbAllTurnovergroups.isSelected()) {
			if (cmbFromTurnovergroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_Turnover"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minTurnovergroup = ((TurnoverGroup) cmbFromTurnovergroup.getSelectedItem()).getCode();
			if (cmbToTurnovergroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Turnover"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxTurnovergroup = ((TurnoverGroup) cmbToTurnovergroup.getSelectedItem()).getCode();
			if (minTurnovergroup.compareTo(maxTurnovergroup) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_Turnover1"), //$NON-NLS-1$
						res.getString("msgError"), //$NON-NLS-1$
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minTurnovergroup = " ";
			maxTurnovergroup = "ZZZZZZZZZZZZ";
		}
			
		// Subtotals
		int subTotals = btnSubtotalsOption.getSelectedValue();

		int showLevel = btnShowLevelOption.getSelectedValue();

		boolean pageBreak = cbPageBreak.isSelected();
		boolean printSel = cbPrintSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		
		// Language code
		Language language = null;
		// The report language is either the user's current language, when its
		// translate-description flag is set, or the language of the plant of the session's current
		// business unit.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		}
		else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		
		try {
			// Reloads the full Language by ID from the server before its code is read. If the load
			// throws, the exception is handled and the object chosen above still supplies the
			// code.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		
		try {
			// All values are copied into the thread now, so edits made in the dialog after OK do
			// not affect the running report. Only a failure while creating or starting the thread
			// makes actionOk return false; errors inside the report run are handled in run().
			new MyThread(plantID, businessUnitID, firstDayOfWeek, weekNo, yearNo, minRoute, maxRoute, minInvoiceLineTypeCode, maxInvoiceLineTypeCode, minTurnovergroup, maxTurnovergroup, 
					showLevel, subTotals, pageBreak, printSel, preview, languageCode).start();

		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}
	/**
	 * Holds one frozen set of report arguments and builds the report away from the calling thread.
	 * Because it is a daemon thread, an unfinished report does not keep the JVM running.
	 */
	private class MyThread extends Thread {

		long plantID;
		long businessUnitID;
		Date firstDayOfWeek;
		int weekNo;
		int yearNo;
		long minRoute;
		long maxRoute;
		int minInvoiceLineTypeCode;
		int maxInvoiceLineTypeCode;
		String minTurnovergroup;
		String maxTurnovergroup; 
		int showLevel; 
		int subTotals; 
		boolean pageBreak; 
		boolean printSel; 
		boolean preview;
		String languageCode;

		/**************************************************************************************
		 ******************************* Thread methods **************************************
		 **************************************************************************************/
		MyThread(long plantID, long businessUnitID, Date firstDayOfWeek, int weekNo, int yearNo, long minRoute, long maxRoute, int minInvoiceLineTypeCode, int maxInvoiceLineTypeCode, 
				String minTurnovergroup, String maxTurnovergroup, int showLevel, int subTotals, boolean pageBreak, boolean printSel, boolean preview, String languageCode)
		throws RemoteException {
			super();
			setDaemon(true);

			this.plantID = plantID;
			this.businessUnitID = businessUnitID; 
			this.firstDayOfWeek = firstDayOfWeek;
			this.weekNo = weekNo;
			this.yearNo = yearNo;
			this.minRoute = minRoute;
			this.maxRoute = maxRoute;
			this.minInvoiceLineTypeCode = minInvoiceLineTypeCode;
			this.maxInvoiceLineTypeCode = maxInvoiceLineTypeCode;
			this.minTurnovergroup = minTurnovergroup;
			this.maxTurnovergroup = maxTurnovergroup;
			this.showLevel = showLevel;
			this.subTotals = subTotals;
			this.pageBreak = pageBreak;
			this.printSel = printSel;
			this.preview = preview;
			this.languageCode = languageCode;
	   }


		/**
		 * Each value becomes a string parameter of the named report file. java.sql.Date prints as
		 * yyyy-mm-dd and booleans as "true"/"false". Any failure while building, printing or
		 * previewing goes to ExceptionHandler, by which point actionOk has already returned true.
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew("WeeklySalesSummaryByProduct.rpt");
				ren.setParameter("{?PARAM_PLANT_ID}", String.valueOf(plantID));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessUnitID));
				ren.setParameter("{?PARAM_YEAR}", String.valueOf(yearNo));
				ren.setParameter("{?PARAM_WEEK}", String.valueOf(weekNo));
				ren.setParameter("{?PARAM_WEEKDAY}", String.valueOf(firstDayOfWeek));
				ren.setParameter("{?PARAM_MIN_ROUTE}", String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTE}", String.valueOf(maxRoute));
				ren.setParameter("{?PARAM_MIN_INVOICELINETYPE}", String.valueOf(minInvoiceLineTypeCode));
				ren.setParameter("{?PARAM_MAX_INVOICELINETYPE}", String.valueOf(maxInvoiceLineTypeCode));
				ren.setParameter("{?PARAM_MIN_TURNOVERGROUP}", minTurnovergroup);
				ren.setParameter("{?PARAM_MAX_TURNOVERGROUP}", maxTurnovergroup);
				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
				ren.setParameter("{?PARAM_SUBTOTALS}", String.valueOf(subTotals));
				ren.setParameter("{?PARAM_PAGEBREAKPERROUTE}", String.valueOf(pageBreak));
				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(printSel));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
				// The preview check box decides between showing a preview and printing directly.
				if (preview)
					PrintingEngineManager.getInstance().printPreview(ren);
				else
					PrintingEngineManager.getInstance().print(ren);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

}
