/*
 * Builds and runs the dialog for the recorded-weights-per-plant report over a span of weeks.
 * initializeMainPanel loads the resource bundle, creates and lays out the controls, wires their
 * listeners, then calls fillDefaults to set starting values. The plant, business-unit,
 * market-segment and weighing-category "all" boxes each turn a from/to range on or off, and the
 * business-unit range depends on the plant range. actionOk checks the input, works out the last
 * week and year, loads the language and business units from the application server, and starts a
 * daemon MyThread. That thread sets the report parameters and then either prints the report or
 * shows a preview.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.forms.product.WeighingCategoryComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportPeriodRecordedWeightsPerPlantForm extends ABSReportFormSelectionDialog {
	/**
	 * Assigned only in initializeMainPanel, yet the constructor and SoilCleanRBBtnGroup read it,
	 * so it must be loaded before either of them uses it.
	 */
	ABSResourceBundle res;
	/**
	 * Section headings on the panel; they only carry text from the resource bundle.
	 */
	JABSFaddingLabel lblWeekSelection;
	JABSFaddingLabel lblWeightSelection;
	JABSFaddingLabel lblPlantSelection;
	JABSFaddingLabel lblWeighingCategorySelection;
	JABSFaddingLabel lblShowLevelsSelection;
	JABSFaddingLabel lblMiscellaneousSelection;
	private JLabel lblYear;
	private JABSSpinField dfYear;
	private JLabel lblWeek;
	private JABSSpinField dfMinWeek;
	private JLabel lblToWeek;
	private JABSSpinField dfNoOfWeeks;
	/**
	 * Holds two options built by SoilCleanRBBtnGroup: value 1 for soil weights and value 2 for
	 * clean weights.
	 */
	private ABSRBBtnGroup btnGroupSoilClean;
	private JLabel lblFromPlant;
	private JLabel lblToPlant;
	private PlantComboBox cmbFromPlant;
	private PlantComboBox cmbToPlant;
	private JABSCheckBox cbAllPlants;
	private JLabel lblFromBusinessUnit;
	private JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	private JLabel lblFromMarketSegment;
	private JLabel lblToMarketSegment;
	private MarketSegmentComboBox cmbFromMarketSegment;
	private MarketSegmentComboBox cmbToMarketSegment;
	private JABSCheckBox cbAllMarketSegments;
	private JLabel lblFromWeighingCategory;
	private JLabel lblToWeighingCategory;
	private WeighingCategoryComboBox cmbFromWeighingCategory;
	private WeighingCategoryComboBox cmbToWeighingCategory;
	private JABSCheckBox cbAllWeighingCategories;
	private JABSCheckBox cbShowPlantLevel;
	private JABSCheckBox cbShowBusinessUnitLevel;
	private JABSCheckBox cbShowMarketSegmentLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	/**
	 * fillDefaults uses this name to look up the stored print configuration, and MyThread uses it
	 * to open the report engine.
	 */
	private static final String reportName = "PeriodRecordedWeightsPerPlant.rpt";
	
	public ReportPeriodRecordedWeightsPerPlantForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titlePeriodRecordedWeightsPerPlant"));
	}

	private void fillDefaults() {
		// Starts from today and moves back four weeks, so the default span ends in the current
		// week.
		Date date = new Date(Calendar.getInstance().getTime().getTime());
		date = ABSUtil.getDatePlusWeeks(date, -4);
		
		// The year comes from the week-year helper for the same date as the week number, so the
		// week and year always agree.
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(date));
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(date));
		// Five weeks is the spin field's maximum. For example, if today is in week 20, the start
		// is week 16 and actionOk computes 16 + 5 - 1 = 20 as the last week.
		dfNoOfWeeks.setIntValue(5);
		
		// Selects the soil-weights option.
		btnGroupSoilClean.setSelectedValue(1);
		
		cbAllPlants.setSelected(false);
		// Fills the plant range with the first and last plants and runs checkPlantSelection
		// through setPlantSelectionEnabled.
		setPlantSelectionEnabled(true);
		// if it is the same plant, enable the business unit selection
		cbAllBusinessUnits.setSelected(true);

		// The business-unit "all" box can only be changed when one single plant is chosen. If
		// either plant is empty, it stays disabled.
		if (cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null)
			cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
		else
			cbAllBusinessUnits.setEnabled(false);

		// Clears and disables the business-unit range, which matches the "all" box ticked above.
		setBusinessUnitSelectionEnabled(false);

		cbAllMarketSegments.setSelected(true);
		cbAllMarketSegments.setEnabled(true);
		setMarketSegmentSelectionEnabled(false);
		
		// The weighing-category lists are loaded here, before setWeighingCategorySelectionEnabled
		// could pick their first and last entries.
		cmbFromWeighingCategory.loadDataFromLinkTable();
		cmbToWeighingCategory.loadDataFromLinkTable();
		
		cbAllWeighingCategories.setSelected(true);
		setWeighingCategorySelectionEnabled(false);
		
		cbSelections.setSelected(true);
		
		// Looks for a print configuration saved for this form, this report and this workstation.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportPeriodRecordedWeightsPerPlant", reportName, ABSSettings.getWorkstationSettings());
		// If no configuration is saved, preview is the default.
		cbPreview.setSelected((fpc != null) ? fpc.isPreview() : true);
	}

	/**
	 * Checks the selection of two plants. If both plants are selected,
	 * then check if both are the same. If so, enable the "all business units"
	 * check box, else disable it.
	 */
	public void checkPlantSelection() {
		// both plants selected
		if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
			return;
		// from and to the same plant ?
		cbAllBusinessUnits.setSelected(true);
		// Each plant change resets business units to "all", so a range chosen for one plant's
		// units cannot carry over to another plant. The box is enabled only when the from and to
		// plants are the same object by equals.
		cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
		setBusinessUnitSelectionEnabled(false);
	}
	
	/**
	 * Disabling empties both combos. Enabling selects the first and last entries, so the range
	 * covers the whole list by default.
	 */
	private void setWeighingCategorySelectionEnabled(boolean enable) {
		if (!enable) {
			cmbFromWeighingCategory.clearField();
			cmbToWeighingCategory.clearField();
		}
		cmbFromWeighingCategory.setEnabled(enable);
		cmbToWeighingCategory.setEnabled(enable);
		if (enable) {
			cmbFromWeighingCategory.setSelectedIndex(0);
			cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
		}
	}

	/**
	 * Unlike the other range helpers, this one changes the enabled state first and clears by
	 * setting a null item rather than by clearField.
	 */
	private void setMarketSegmentSelectionEnabled(boolean enable) {
		cmbFromMarketSegment.setEnabled(enable);
		cmbToMarketSegment.setEnabled(enable);
		if (!enable) {
			cmbFromMarketSegment.setSelectedItem(null);
			cmbToMarketSegment.setSelectedItem(null);
		}
		if (enable) {
			cmbFromMarketSegment.setSelectedIndex(0);
			cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
		}
	}

	/**
	 * Enable/disable the from and to plant fields. Clear the fields when
	 * disabled.
	 */
	private void setPlantSelectionEnabled(boolean enable) {
		// Turning plants off clears the range and forces business units back to "all" with the box
		// locked. A business-unit range only makes sense within one chosen plant.
		if (!enable) {
			cmbFromPlant.clearField();
			cmbToPlant.clearField();
			cbAllBusinessUnits.setSelected(true);
			cbAllBusinessUnits.setEnabled(false);
			setBusinessUnitSelectionEnabled(false);
		}
		cmbFromPlant.setEnabled(enable);
		cmbToPlant.setEnabled(enable);

		if (enable) {
			// Reselects the full range, first plant to last plant. checkPlantSelection then
			// decides whether a business-unit range may be chosen.
			cmbFromPlant.setSelectedIndex(0);
			cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);
			checkPlantSelection();
		}
	}

	/**
	 * Enable/disable the from and to business unit fields. Clear the fields when disabled
	 */
	private void setBusinessUnitSelectionEnabled(boolean enable) {
		// Both combos are emptied before being disabled, so actionOk never receives a stale
		// business-unit range.
		if (!enable) {
			cmbFromBusinessUnit.setSelectedItem(null);
			cmbToBusinessUnit.setSelectedItem(null);
		}
		cmbFromBusinessUnit.setEnabled(enable);
		cmbToBusinessUnit.setEnabled(enable);

		if (enable) {
			// If either plant is missing, the method returns with the combos enabled but not
			// refilled.
			if (cmbFromPlant.getSelectedItem() == null
					|| cmbToPlant.getSelectedItem() == null)
				return;
			// Both lists are filled from the from-plant's ID. This range can only be enabled when
			// the from and to plants are equal.
			cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
			cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
			cmbFromBusinessUnit.setSelectedIndex(0);
			// Starts with the full range, from the first unit to the last unit of that plant.
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel()
					.getSize() - 1);
		}
	}

	/**
	 * Creates every control in a set order. res comes first because every label and the soil/clean
	 * options read their text from it, and fillDefaults comes last because it touches every
	 * control.
	 */
	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("ReportPeriodRecordedWeightsPerPlantForm_Res");
		
		//Week Selection
		lblWeekSelection = new JABSFaddingLabel();
		lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		dfYear = new JABSSpinField();
		// The year is limited to 1980–2099, weeks to 1–53, and the span to 1–5 weeks.
		dfYear.setMinMaxValues(1980, 2099);
		lblYear.setLabelFor(dfYear);
		lblWeek = new JLabel();
		lblWeek.setText(res.getString("lblWeek_Text"));
		dfMinWeek = new JABSSpinField();
		dfMinWeek.setMinMaxValues(1, 53);
		lblWeek.setLabelFor(dfMinWeek);
		lblToWeek = new JLabel();
		lblToWeek.setText(res.getString("lblNoOfWeeks_Text"));
		dfNoOfWeeks = new JABSSpinField();
		dfNoOfWeeks.setMinMaxValues(1,5);
		lblToWeek.setLabelFor(dfNoOfWeeks);

		//Weight Selection
		lblWeightSelection = new JABSFaddingLabel();
		lblWeightSelection.setText(res.getString("lblWeightSelection_Text"));
		// Builds the soil/clean radio group from the inner model class, which needs res already
		// set.
		btnGroupSoilClean = new SoilCleanRBBtnGroup().createABSRBBtnGroup();
		
		// Plant selection
		lblPlantSelection = new JABSFaddingLabel();
		lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));
		lblFromPlant = new JLabel();
		lblFromPlant.setText(res.getString("lblFromPlant_Text"));
		cmbFromPlant = PlantComboBox.createComboBox(false);
		cmbFromPlant.refreshForSystemUser(null);
		cmbFromPlant.setNotNull(true);
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Both plant combos run checkPlantSelection on every change, so the business-unit controls
		// follow the current pair of plants.
		cmbFromPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkPlantSelection();
			}
		});
		lblToPlant = new JLabel();
		lblToPlant.setText(res.getString("lblTo"));
		cmbToPlant = PlantComboBox.createComboBox(false);
		cmbToPlant.refreshForSystemUser(null);
		cmbToPlant.setNotNull(true);
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkPlantSelection();
			}
		});
		linkFromToField(cmbFromPlant, cmbToPlant);
		cbAllPlants = new JABSCheckBox();
		cbAllPlants.setText(res.getString("lblAll"));
		cbAllPlants.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking "all" disables the range, and unticking it enables the range again with
				// its first-to-last defaults.
				setPlantSelectionEnabled(!cbAllPlants.isSelected());
			}
		});

		// BusinessUnit selection
		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking "all" disables the business-unit range, and unticking it refills the
				// range from the chosen plant.
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});

		// MarketSegment selection
		lblFromMarketSegment = new JLabel();
		lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
		cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbFromMarketSegment.setNotNull(true);
		cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToMarketSegment = new JLabel();
		lblToMarketSegment.setText(res.getString("lblTo"));
		cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbToMarketSegment.setNotNull(true);
		cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
		cbAllMarketSegments = new JABSCheckBox();
		cbAllMarketSegments.setText(res.getString("lblAll"));
		cbAllMarketSegments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
			}
		});
		
		//WeighingCategory Selection
		lblWeighingCategorySelection = new JABSFaddingLabel();
		lblWeighingCategorySelection.setText(res.getString("lblWeighingCategorySelection_Text"));
		lblFromWeighingCategory = new JLabel();
		lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));
		cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbFromWeighingCategory.setNotNull(true);
		cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToWeighingCategory = new JLabel();
		lblToWeighingCategory.setText(res.getString("lblTo"));
		cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbToWeighingCategory.setNotNull(true);
		cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromWeighingCategory, cmbToWeighingCategory);
		cbAllWeighingCategories = new JABSCheckBox();
		cbAllWeighingCategories.setText(res.getString("lblAll"));
		cbAllWeighingCategories.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
			}
		});
		
		// ShowLevels selection
		lblShowLevelsSelection = new JABSFaddingLabel();
		lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text"));

		//Miscellaneous selection
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		cbShowPlantLevel = new JABSCheckBox();
		cbShowPlantLevel.setText(res.getString("cbShowPlantLevel_Text"));
		cbShowPlantLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unticking plant level also unticks business-unit level. Together with the next
				// listener, business-unit level can only be on when plant level is on.
				if (!cbShowPlantLevel.isSelected())
					cbShowBusinessUnitLevel.setSelected(false);
			}
		});
		cbShowBusinessUnitLevel = new JABSCheckBox();
		cbShowBusinessUnitLevel.setText(res.getString("cbShowBusinessUnitLevel_Text"));
		cbShowBusinessUnitLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking business-unit level also ticks plant level.
				if (cbShowBusinessUnitLevel.isSelected())
					cbShowPlantLevel.setSelected(true);
			}
		});
		cbShowMarketSegmentLevel = new JABSCheckBox();
		cbShowMarketSegmentLevel.setText(res.getString("cbShowMarketSegmentLevel_Text"));
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
		
		// The panel is created after all controls exist. The sections are added in rows: weeks and
		// weight type, then plants, business units, market segments, weighing categories, and
		// finally the level and miscellaneous boxes.
		mainPanel = new ABSGridBagPanel();

		//Week Selection
		mainPanel.addFilledComponent(lblWeekSelection, 1, 1, 5, 1, 2);
		mainPanel.addComponent(lblYear, 2, 1);
		mainPanel.addComponent(dfYear, 2, 2, 1, 1);
		mainPanel.addComponent(lblWeek, 3, 1);
		mainPanel.addComponent(dfMinWeek, 3, 2, 1, 1);
		mainPanel.addComponent(lblToWeek, 3, 3, 1, 1);
		mainPanel.addComponent(dfNoOfWeeks, 3, 4, 1, 1);
		
		//Weight Selection
		mainPanel.addFilledComponent(lblWeightSelection, 1, 6, 4, 1, 2);
		mainPanel.addComponent(btnGroupSoilClean.getRBButton(1), 2, 6);
		mainPanel.addComponent(btnGroupSoilClean.getRBButton(2), 3, 6);

		
		//Plant Selection
		mainPanel.addFilledComponent(lblPlantSelection, 4, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromPlant, 5, 1);
		mainPanel.addComponent(cmbFromPlant, 5, 2, 3, 1);
		mainPanel.addComponent(lblToPlant, 5, 5);
		mainPanel.addComponent(cmbToPlant, 5, 6, 3, 1);
		mainPanel.addComponent(cbAllPlants, 5, 9, 1, 1);
		
		//BusinessUnits Selection
		mainPanel.addComponent(lblFromBusinessUnit, 6, 1);
		mainPanel.addComponent(cmbFromBusinessUnit, 6, 2, 3, 1);
		mainPanel.addComponent(lblToBusinessUnit, 6, 5);
		mainPanel.addComponent(cmbToBusinessUnit, 6, 6, 3, 1);
		mainPanel.addComponent(cbAllBusinessUnits, 6, 9, 1, 1);
		
		//MarketSegment Selection
		mainPanel.addComponent(lblFromMarketSegment, 7, 1);
		mainPanel.addComponent(cmbFromMarketSegment, 7, 2, 3, 1);
		mainPanel.addComponent(lblToMarketSegment, 7, 5);
		mainPanel.addComponent(cmbToMarketSegment, 7, 6, 3, 1);
		mainPanel.addComponent(cbAllMarketSegments, 7, 9, 1, 1);

		//WeighingCategory Selection
		mainPanel.addFilledComponent(lblWeighingCategorySelection, 8, 1, 8, 1, 2);
		mainPanel.addComponent(lblFromWeighingCategory, 9, 1);
		mainPanel.addComponent(cmbFromWeighingCategory, 9, 2, 3, 1);
		mainPanel.addComponent(lblToWeighingCategory, 9, 5);
		mainPanel.addComponent(cmbToWeighingCategory, 9, 6, 3, 1);
		mainPanel.addComponent(cbAllWeighingCategories, 9, 9, 1, 1);
		
		//Miscellaneous Selection
		mainPanel.addFilledComponent(lblShowLevelsSelection, 10, 1, 5, 1, 2);
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 10, 6, 4, 1, 2);
		mainPanel.addComponent(cbShowPlantLevel, 11, 1, 2, 1);
		mainPanel.addComponent(cbSelections, 11, 6, 2, 1);
		mainPanel.addComponent(cbShowBusinessUnitLevel, 12, 1, 2, 1);
		mainPanel.addComponent(cbPreview, 12, 6, 2, 1);
		mainPanel.addComponent(cbShowMarketSegmentLevel, 13, 1, 2, 1);
		
		// Runs last because it sets values on every control created above.
		fillDefaults();
	}

	/**
	 * Checks the input in order and stops at the first error. It shows a message and returns
	 * false. It returns true only once the report thread has started.
	 */
	public boolean actionOk() {
		ArrayList businessUnits = new ArrayList();
		//check the selections
		//TimeInterval
		int minyear = dfYear.getIntValue();
		// A year of 0 counts as missing. The same rule applies to the week and the number of weeks
		// below.
		if(minyear == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgYear"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int minweek = dfMinWeek.getIntValue();
		if(minweek == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgWeek"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}		
		int noofweeks = dfNoOfWeeks.getIntValue();
		if(noofweeks == 0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The week count of the start year decides whether the span runs into the next year.
		int weeksinyear = ABSUtil.getWeeksInYear(minyear);
		int maxweek, maxyear;
		// Example with a 52-week year, week 50 and 5 weeks: 50 + 5 - 52 = 3, which is more than 1,
		// so the end is week 2 of the next year. With week 48 and 5 weeks the result is exactly 1,
		// so the end is week 52 of the same year.
		if(minweek + noofweeks - weeksinyear > 1)
		{
			maxweek = minweek + noofweeks - weeksinyear - 1;
			maxyear = minyear + 1;
		}
		else
		{
			maxyear = minyear;
			maxweek = minweek + noofweeks - 1;
		}

		//Plants
		String minPlant, maxPlant;
		// Both plants are required. Their codes are compared as strings, so the from code must not
		// sort after the to code.
		if (!cbAllPlants.isSelected()) {
			if (cmbFromPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();

			if (cmbToPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();

			if (minPlant.compareTo(maxPlant) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// When all plants are chosen, the report gets the fixed bounds " " and "ZZZZZZ" in
			// place of a chosen range. Business units, market segments and weighing categories
			// below use the same bounds.
			minPlant = " ";
			maxPlant = "ZZZZZZ";
		}

		//BusinessUnits
		String minBusinessUnit, maxBusinessUnit;
		// Same checks as for plants. The combos hold units of the from-plant only.
		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnit = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnit = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			
			if (minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minBusinessUnit = " ";
			maxBusinessUnit = "ZZZZZZ";
		}

		//MarketSegment
		String minMarketSegment, maxMarketSegment;
		// Same required-and-ordered checks as for plants.
		if (!cbAllMarketSegments.isSelected()) {
			if (cmbFromMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minMarketSegment = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
			
			if (cmbToMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxMarketSegment = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
			
			if (minMarketSegment.compareTo(maxMarketSegment) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minMarketSegment = " ";
			maxMarketSegment = "ZZZZZZ";
		}

		//WeighingCategory Selection
		String minWeighingCategory, maxWeighingCategory;
		// Same required-and-ordered checks as for plants.
		if (!cbAllWeighingCategories.isSelected()) {
			if (cmbFromWeighingCategory.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinWeighingCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minWeighingCategory = ((WeighingCategory) cmbFromWeighingCategory.getSelectedItem()).getCode();
			if (cmbToWeighingCategory.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWeighingCategory"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWeighingCategory = ((WeighingCategory) cmbToWeighingCategory.getSelectedItem()).getCode();
			
			if (minWeighingCategory.compareTo(maxWeighingCategory) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWeighingCategory1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minWeighingCategory = " ";
			maxWeighingCategory = "ZZZZZZ";
		}
		
		//checkbox selections
		boolean plantLevel = cbShowPlantLevel.isSelected();
		boolean businessUnitLevel = cbShowBusinessUnitLevel.isSelected();
		boolean marketSegmentLevel = cbShowMarketSegmentLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		// Option value 1 means soil weights. Any other value means clean weights.
		boolean soil = (btnGroupSoilClean.getSelectedValue() == 1) ? true : false;
		boolean preview = cbPreview.isSelected();
		Language language = null;
		// Uses the current language if it translates descriptions. Otherwise it uses the language
		// of the current business unit's plant.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

		try {
			// Replaces the language with a freshly loaded instance so its code is current. If
			// loading fails, the handler runs and no report is started.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
			// Fetches the business units inside the plant and business unit bounds. If this call
			// fails, the handler runs and no report is started.
			businessUnits = ProxyAppServer.getInstance().getPlantMgr().getAllBUPerSystemUser(minPlant, maxPlant, minBusinessUnit, maxBusinessUnit);
		} catch(Exception ex) {
			ExceptionHandler.handle(ex);
			return false;
		}
		// Only the language code goes to the report, taken from the instance reloaded above.
		String languageCode = language.getCode();
		
		// The report runs on its own thread, so the dialog does not wait for it. Any error during
		// the report is handled inside the thread and never changes this return value.
		try {
			new MyThread(minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear, minPlant, maxPlant, 
					minBusinessUnit, maxBusinessUnit, minMarketSegment, maxMarketSegment, minWeighingCategory, 
					maxWeighingCategory, plantLevel, businessUnitLevel, marketSegmentLevel, selections, 
					preview, soil, languageCode, businessUnits).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Supplies the two radio options. Value 1 is soil weights, the default chosen in fillDefaults,
	 * and value 2 is clean weights.
	 */
	private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel {
		SoilCleanRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbSoilWeights");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbCleanWeights");
		}
	}

	/**
	 * Holds a copy of every checked value, so the report thread reads no controls after actionOk
	 * returns.
	 */
	private class MyThread extends Thread {
		int minyear, maxyear;
		int minweek, maxweek;
		int noofweeks, weeksinyear;
		String minPlant, maxPlant;
		String minBusinessUnit, maxBusinessUnit;
		String minMarketSegment, maxMarketSegment;
		String minWeighingCategory, maxWeighingCategory;
		boolean plantLevel, businessUnitLevel, marketSegmentLevel, selections;
		boolean preview, soil;
		String languageCode;
		ArrayList businessUnits;
		MyThread(int minyear, int maxyear, int minweek, int maxweek, 
				 int noofweeks, int weeksinyear, String minPlant, String maxPlant, 
				 String minBusinessUnit, String maxBusinessUnit, String minMarketSegment, 
				 String maxMarketSegment, String minWeighingCategory, String maxWeighingCategory, 
				 boolean plantLevel, boolean businessUnitLevel, boolean marketSegmentLevel, 
				 boolean selections, boolean preview, boolean soil, String languageCode, 
				 ArrayList businessUnits) 
				 throws RemoteException
		{
			super();
			// As a daemon thread, it does not keep the JVM running if the application exits while
			// the report is still being produced.
			setDaemon(true);
			this.minyear = minyear;
			this.maxyear = maxyear;
			this.minweek = minweek;
			this.maxweek = maxweek;
			this.noofweeks = noofweeks;
			this.weeksinyear = weeksinyear;
			this.minPlant = minPlant;
			this.maxPlant = maxPlant;
			this.minBusinessUnit = minBusinessUnit;
			this.maxBusinessUnit = maxBusinessUnit;
			this.minMarketSegment = minMarketSegment;
			this.maxMarketSegment = maxMarketSegment;
			this.minWeighingCategory = minWeighingCategory;
			this.maxWeighingCategory = maxWeighingCategory;
			this.plantLevel = plantLevel;
			this.businessUnitLevel = businessUnitLevel;
			this.marketSegmentLevel = marketSegmentLevel;
			this.selections = selections;
			this.preview = preview;
			this.soil = soil;
			this.languageCode = languageCode;
			this.businessUnits = businessUnits;
		}
		
		/**
		 * Passes every value to the report as a string, including the booleans, which become
		 * "true" or "false".
		 */
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
				ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
				ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
				ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
				ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
				ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}", String.valueOf(noofweeks));
				ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
				ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));	
				ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnit));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnit));
				ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
				ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
				ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}", String.valueOf(minWeighingCategory));
				ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}", String.valueOf(maxWeighingCategory));
				ren.setParameter("{?PARAM_SHOW_PLANTS}", String.valueOf(plantLevel));
				ren.setParameter("{?PARAM_SHOW_BUSINESSUNITS}", String.valueOf(businessUnitLevel));
				ren.setParameter("{?PARAM_SHOW_MARKETSEGMENTS}", String.valueOf(marketSegmentLevel));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				String code;
				// setStringParameter is called once for each business-unit code under the same
				// parameter name. An empty list adds no codes.
				for(int k=0; k < businessUnits.size(); k++) {
					code = ((BusinessUnit)businessUnits.get(k)).getCode();
					ren.setStringParameter("{?PARAM_BUSINESSUNITS}", String.valueOf(code));
				}
				ren.setParameter("{?PARAM_SOIL}", String.valueOf(soil));
				
				// The preview flag decides whether the report goes straight to the printer or to a
				// preview.
				if(!preview)
					PrintingEngineManager.getInstance().print(ren);
				else
					PrintingEngineManager.getInstance().printPreview(ren);
					
			} catch (Exception e) {
				// Handles any failure while building or printing the report here, because nothing
				// in the dialog is waiting for this thread.
				ExceptionHandler.handle(e);
			}
		}
	}

}
