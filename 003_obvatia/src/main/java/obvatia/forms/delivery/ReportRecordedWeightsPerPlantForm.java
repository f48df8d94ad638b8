/*
 * Builds and runs a dialog that collects the filters for a recorded-weights-per-plant report, then
 * produces the report. initializeMainPanel creates the widgets, places them on a grid and calls
 * fillDefaults. Each "All" checkbox turns its From/To pair of combo boxes on or off through the
 * matching set...SelectionEnabled helper, and changing either plant resets the business-unit
 * choice through checkPlantSelection. actionOk checks each range, replaces any range marked "All"
 * with the bounds " " and "ZZZZZZ", and resolves a language code. It then passes everything to a
 * daemon MyThread, which sets the report parameters and either prints or previews the report.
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportRecordedWeightsPerPlantForm extends ABSReportFormSelectionDialog {

	/**
	 * Resource bundle for every label and message; it is assigned in initializeMainPanel, so any
	 * text lookup has to come after that call.
	 */
	ABSResourceBundle res;

	JABSFaddingLabel lblWeightSelection;
	JABSFaddingLabel lblDateSelection;
	JABSFaddingLabel lblPlantSelection;
	JABSFaddingLabel lblWeighingCategorySelection;
	JABSFaddingLabel lblShowLevelsSelection;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromDate;
	private JABSDateField dfMinDate;
	private JLabel lblToDate;
	private JABSDateField dfMaxDate;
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

	private ABSRBBtnGroup btnGroupSoilClean;

	/**
	 * Set once in fillDefaults. It seeds the default date range and is the upper limit that
	 * actionOk enforces on the maximum date.
	 */
	private Date now;

	/**
	 * Used both as the report file given to ReportEngineNew and as the key for the saved print
	 * configuration in fillDefaults.
	 */
	private static final String reportName = "RecordedWeightsPerPlant.rpt";

    public ReportRecordedWeightsPerPlantForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must already have run by the
		// time this line executes.
		setTitle(res.getString("titleReport_Weights_per_Plant"));
	}

	/**
	 * Resets every control to its starting state: dates from the first day of the current year up
	 * to today, the current business unit's plant as both plant bounds, and all business units,
	 * market segments and weighing categories. It also picks soil weights and sets the preview
	 * flag from the stored print configuration. It must run after initializeMainPanel has created
	 * every widget it touches.
	 */
	private void fillDefaults() {
		now = new Date(System.currentTimeMillis());
		dfMinDate.setDate(ABSUtil.getFirstDateOfYear(ABSUtil.getYearNumber(now)));
		dfMaxDate.setDate(now);
		cbAllPlants.setSelected(false);
		// Selecting the current plant in both combos also calls checkPlantSelection, which sets
		// the business-unit checkbox. The lines below repeat that work so the state is still
		// defined when a plant combo stays empty.
		setPlantSelectionEnabled(true);
		cbAllBusinessUnits.setSelected(true);
		// The business-unit range can only be narrowed when From and To name the same plant,
		// because the business-unit lists are loaded for a single plant.
		if(cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null) {
			cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
		} else {
			cbAllBusinessUnits.setEnabled(false);
		}
		setBusinessUnitSelectionEnabled(false);

		cbAllMarketSegments.setSelected(true);
		cbAllMarketSegments.setEnabled(true);
		setMarketSegmentSelectionEnabled(false);

		// Reloads both weighing-category lists before they are cleared, so the entries are current
		// whenever the range is enabled again.
		cmbFromWeighingCategory.loadDataFromLinkTable();
		cmbToWeighingCategory.loadDataFromLinkTable();
		cbAllWeighingCategories.setSelected(true);
		setWeighingCategorySelectionEnabled(false);

		cbSelections.setSelected(true);

		//radiobutton -> soil or clean
		btnGroupSoilClean.setSelectedValue(1);
		// A null result means no configuration is stored for this workstation, and the report then
		// defaults to preview.
		FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportRecordedWeightsPerPlant",reportName,ABSSettings.getWorkstationSettings());
		cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		
	}

	/**
	 * Disabling clears both combos so no stale range is read. Enabling selects the first entry as
	 * From and the last as To, which spans the whole list.
	 */
	private void setWeighingCategorySelectionEnabled(boolean enabled) {
		if(!enabled) {
			cmbFromWeighingCategory.clearField();
			cmbToWeighingCategory.clearField();
		}
		cmbFromWeighingCategory.setEnabled(enabled);
		cmbToWeighingCategory.setEnabled(enabled);
		if(enabled) {
			cmbFromWeighingCategory.setSelectedIndex(0);
			cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize() - 1);
		}
	}

	/**
	 * Same pattern as the weighing-category helper, except that disabling clears the selection
	 * with setSelectedItem(null) after the combos are disabled, not before.
	 */
	private void setMarketSegmentSelectionEnabled(boolean enabled) {
		cmbFromMarketSegment.setEnabled(enabled);
		cmbToMarketSegment.setEnabled(enabled);
		if(!enabled) {
			cmbFromMarketSegment.setSelectedItem(null);
			cmbToMarketSegment.setSelectedItem(null);
		}
		if(enabled) {
			cmbFromMarketSegment.setSelectedIndex(0);
			cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
		}
	}

	/**
	 * Disabling the plant range also forces business units to "All" and locks that checkbox, since
	 * a business-unit choice needs one concrete plant. Enabling preselects the current business
	 * unit's plant as both bounds, then lets checkPlantSelection decide whether the business-unit
	 * checkbox may be used.
	 */
	private void setPlantSelectionEnabled(boolean enabled) {
		if(!enabled) {
			cmbFromPlant.clearField();
			cmbToPlant.clearField();
			cbAllBusinessUnits.setSelected(true);
			cbAllBusinessUnits.setEnabled(false);
			setBusinessUnitSelectionEnabled(false);
		}
		cmbFromPlant.setEnabled(enabled);
		cmbToPlant.setEnabled(enabled);
		if(enabled) {
			cmbFromPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
			cmbToPlant.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant());
			checkPlantSelection();
		}
	}

	/**
	 * When enabled, both business-unit lists are filled from the From plant's ID, and the current
	 * business unit is preselected. If either plant combo is empty, the method returns after
	 * enabling the combos without loading any entries.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if(!enabled) {
			cmbFromBusinessUnit.setSelectedItem(null);
			cmbToBusinessUnit.setSelectedItem(null);
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		if(enabled) {
			if(cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) return;
			cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
			cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
			cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
			cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
		}
	}

	@Override
	public void initializeMainPanel() throws Exception {
		// Loaded first because every widget created below reads its text from this bundle.
		res = ABSResourceBundle.getBundle("ReportRecordedWeightsPerPlantForm_Res");

		lblDateSelection = new JABSFaddingLabel();
		lblDateSelection.setText(res.getString("lblDateSelection_Text"));
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfMinDate = new JABSDateField();
		lblFromDate.setLabelFor(dfMinDate);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo_Text"));
		dfMaxDate = new JABSDateField();
		lblToDate.setLabelFor(dfMaxDate);
		dfMinDate.setNotNull(true);
		dfMinDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		dfMaxDate.setNotNull(true);
		dfMaxDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblPlantSelection = new JABSFaddingLabel();
		lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));
		lblFromPlant = new JLabel();
		lblFromPlant.setText(res.getString("lblFromPlant_Text"));
		// Both plant combos are filled by refreshForSystemUser before the listeners are attached.
		cmbFromPlant = PlantComboBox.createComboBox(false);
		cmbFromPlant.refreshForSystemUser(null);
		cmbFromPlant.setNotNull(true);
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Every selection change on either plant bound calls checkPlantSelection, which resets the
		// business-unit range to "All".
		cmbFromPlant.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				checkPlantSelection();
			}
		});
		lblToPlant = new JLabel();
		lblToPlant.setText(res.getString("lblTo_Text"));
		cmbToPlant = PlantComboBox.createComboBox(false);
		cmbToPlant.refreshForSystemUser(null);
		cmbToPlant.setNotNull(true);
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToPlant.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				checkPlantSelection();
			}
		});
		linkFromToField(cmbFromPlant,cmbToPlant);
		cbAllPlants = new JABSCheckBox();
		cbAllPlants.setText(res.getString("lblAll"));
		// Ticking "All" disables and clears the plant range, and that in turn forces business
		// units back to "All".
		cbAllPlants.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				setPlantSelectionEnabled(!cbAllPlants.isSelected());
			}
		});

		lblFromBusinessUnit = new JLabel();
		lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
		cmbFromBusinessUnit = new BusinessUnitComboBox();
		cmbFromBusinessUnit.setNotNull(true);
		cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToBusinessUnit = new JLabel();
		lblToBusinessUnit.setText(res.getString("lblTo_Text"));
		cmbToBusinessUnit = new BusinessUnitComboBox();
		cmbToBusinessUnit.setNotNull(true);
		cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit);
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		cbAllBusinessUnits.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});

		lblFromMarketSegment= new JLabel();
		lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
		cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbFromMarketSegment.setNotNull(true);
		cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToMarketSegment = new JLabel();
		lblToMarketSegment.setText(res.getString("lblTo_Text"));
		cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbToMarketSegment.setNotNull(true);
		cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromMarketSegment,cmbToMarketSegment);
		cbAllMarketSegments = new JABSCheckBox();
		cbAllMarketSegments.setText(res.getString("lblAll"));
		cbAllMarketSegments.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
			}
		});

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		lblFromWeighingCategory = new JLabel();
		lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));
		cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbFromWeighingCategory.loadDataFromLinkTable();
		cmbFromWeighingCategory.setNotNull(true);
		cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToWeighingCategory = new JLabel();
		lblToWeighingCategory.setText(res.getString("lblTo_Text"));
		cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbToWeighingCategory.loadDataFromLinkTable();
		cmbToWeighingCategory.setNotNull(true);
		cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromWeighingCategory,cmbToWeighingCategory);
		cbAllWeighingCategories = new JABSCheckBox();
		cbAllWeighingCategories.setText(res.getString("lblAll"));
		cbAllWeighingCategories.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
			}
		});

		cbShowPlantLevel = new JABSCheckBox();
		cbShowPlantLevel.setText(res.getString("cbPlantLevel_Text"));
		// The business-unit level depends on the plant level, so unticking the plant level also
		// unticks the business-unit level.
		cbShowPlantLevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!cbShowPlantLevel.isSelected()) {
					cbShowBusinessUnitLevel.setSelected(false);
				}
			}
		});

		cbShowBusinessUnitLevel = new JABSCheckBox();
		cbShowBusinessUnitLevel.setText(res.getString("cbBusinessUnitLevel_Text"));
		// The counterpart of the rule above: ticking the business-unit level also ticks the plant
		// level, so the business-unit level is never on while the plant level is off.
		cbShowBusinessUnitLevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (cbShowBusinessUnitLevel.isSelected()) {
					cbShowPlantLevel.setSelected(true);
				}
			}
		});

		cbShowMarketSegmentLevel = new JABSCheckBox();
		cbShowMarketSegmentLevel.setText(res.getString("cbMarketSegmentLevel_Text"));

		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		// Built only after res is loaded, because the group model reads its option texts from the
		// bundle.
		btnGroupSoilClean = (new SoilCleanRBBtnGroup()).createABSRBBtnGroup();

		lblWeightSelection = new JABSFaddingLabel();
		lblWeightSelection.setText(res.getString("lblWeightSelection_Text"));
		lblWeighingCategorySelection = new JABSFaddingLabel();
		lblWeighingCategorySelection.setText(res.getString("lblWeighingCategorySelection_Text"));
		lblShowLevelsSelection = new JABSFaddingLabel();
		lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text"));
		
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		mainPanel = new ABSGridBagPanel();

		// Section headers span columns 1 to 9. Each From/To row puts its label at column 1, the
		// From combo at 2, the To label at 5, the To combo at 6 and the "All" checkbox at 9.
		mainPanel.addFilledComponent(lblWeightSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(btnGroupSoilClean.getRBButton(1),2,1);
			mainPanel.addComponent(btnGroupSoilClean.getRBButton(2),2,2);

		mainPanel.addFilledComponent(lblDateSelection, 3, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(lblFromDate, 4, 1);
			mainPanel.addComponent(dfMinDate, 4, 2, 1, 1);
			mainPanel.addComponent(lblToDate, 4, 3);
			mainPanel.addComponent(dfMaxDate, 4, 4, 1, 1);

		mainPanel.addFilledComponent(lblPlantSelection, 5, 1, 9, 1, GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(lblFromPlant, 6, 1);
			mainPanel.addComponent(cmbFromPlant, 6, 2, 3, 1);
			mainPanel.addComponent(lblToPlant, 6, 5);
			mainPanel.addComponent(cmbToPlant, 6, 6, 3, 1);
			mainPanel.addComponent(cbAllPlants, 6, 9, 1, 1);

			mainPanel.addComponent(lblFromBusinessUnit, 7, 1);
			mainPanel.addComponent(cmbFromBusinessUnit, 7, 2, 3, 1);
			mainPanel.addComponent(lblToBusinessUnit, 7, 5);
			mainPanel.addComponent(cmbToBusinessUnit, 7, 6, 3, 1);
			mainPanel.addComponent(cbAllBusinessUnits, 7, 9, 1, 1);

			mainPanel.addComponent(lblFromMarketSegment, 8, 1);
			mainPanel.addComponent(cmbFromMarketSegment, 8, 2, 3, 1);
			mainPanel.addComponent(lblToMarketSegment, 8, 5);
			mainPanel.addComponent(cmbToMarketSegment, 8, 6, 3, 1);
			mainPanel.addComponent(cbAllMarketSegments, 8, 9, 1, 1);

		mainPanel.addFilledComponent(lblWeighingCategorySelection, 9, 1, 8, 1, GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(lblFromWeighingCategory, 10, 1);
			mainPanel.addComponent(cmbFromWeighingCategory, 10, 2, 3, 1);
			mainPanel.addComponent(lblToWeighingCategory, 10, 5);
			mainPanel.addComponent(cmbToWeighingCategory, 10, 6, 3, 1);
			mainPanel.addComponent(cbAllWeighingCategories, 10, 9, 1, 1);

		mainPanel.addFilledComponent(lblShowLevelsSelection, 11, 1, 5, 1, GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(cbShowPlantLevel, 12, 1, 4, 1);
			mainPanel.addComponent(cbShowBusinessUnitLevel, 13, 1, 2, 1);
			mainPanel.addComponent(cbShowMarketSegmentLevel, 14, 1, 2, 1);

		// Placed on the same row as the show-levels header but starting at column 6, so the two
		// groups sit side by side.
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 11, 6, 4, 1, GridBagConstraints.HORIZONTAL);
			mainPanel.addComponent(cbSelections, 12, 6, 2, 1);
			mainPanel.addComponent(cbPreview, 13, 6, 2, 1);

		// Called last, because it reads and sets almost every widget created above.
		fillDefaults();
	}

	/**
	 * Checks the inputs in a fixed order: the dates, then plants, business units, market segments
	 * and weighing categories. At the first failure it shows an error and returns false. It
	 * returns true only once the report thread has started.
	 */
	@Override
	public boolean actionOk() {
		Date mindate = dfMinDate.getSQLDate();
		Date maxdate = dfMaxDate.getSQLDate();

		if(mindate == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMinimum_date_should"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(maxdate == null) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_date_should"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// java.sql.Date compareTo compares the instants; a minimum later than the maximum is
		// rejected.
		if(mindate.compareTo(maxdate) > 0) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_date_should1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// now is the moment fillDefaults ran, so the limit is the time the dialog was built, not
		// the moment OK is pressed.
		if(maxdate.compareTo(now) > 0) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_date_should2"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String minPlant;
		String maxPlant;
		if (!cbAllPlants.isSelected()) {
			if(cmbFromPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMinPlant"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();

			if(cmbToPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxPlant"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();

			// Codes are compared as strings, so the order is lexicographic: for example "B10"
			// sorts before "B9", and a From "B9" with a To "B10" is rejected.
			if(minPlant.compareTo(maxPlant) > 0) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxPlant1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// With "All" ticked, the combos are not read; these two bounds are sent as the widest
			// plant range.
			minPlant = " ";
			maxPlant = "ZZZZZZ";
		}

		String minBusinessUnit;
		String maxBusinessUnit;
		if (!cbAllBusinessUnits.isSelected()) {
			if(cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMinBusinessUnit"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnit = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();

			if(cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxBusinessUnit"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnit = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();

			// Business-unit codes follow the same lexicographic rule as plant codes.
			if(minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxBusinessUnit1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Same full-range bounds as for plants.
			minBusinessUnit = " ";
			maxBusinessUnit = "ZZZZZZ";
		}

		String minMarketSegment;
		String maxMarketSegment;
		if (!cbAllMarketSegments.isSelected()) {
			if(cmbFromMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMinMarketSegment"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minMarketSegment = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();

			if(cmbToMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxMarketSegment"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxMarketSegment = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();

			// Market-segment codes follow the same lexicographic rule as plant codes.
			if(minMarketSegment.compareTo(maxMarketSegment) > 0) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxMarketSegment1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Same full-range bounds as for plants.
			minMarketSegment = " ";
			maxMarketSegment = "ZZZZZZ";
		}
		String minWeighingCategory;
		String maxWeighingCategory;
		if (!cbAllWeighingCategories.isSelected()) {
			if(cmbFromWeighingCategory.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMinWeighingCategory"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minWeighingCategory = ((WeighingCategory) cmbFromWeighingCategory.getSelectedItem()).getCode();

			if(cmbToWeighingCategory.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxWeighingCategory"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWeighingCategory = ((WeighingCategory) cmbToWeighingCategory.getSelectedItem()).getCode();

			// Weighing-category codes follow the same lexicographic rule as plant codes.
			if(minWeighingCategory.compareTo(maxWeighingCategory) > 0) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaxWeighingCategory1"),
					res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Same full-range bounds as for plants.
			minWeighingCategory = " ";
			maxWeighingCategory = "ZZZZZZ";
		}

		boolean plantLevel = cbShowPlantLevel.isSelected();
		boolean businessUnitLevel = cbShowBusinessUnitLevel.isSelected();
		boolean marketSegmentLevel = cbShowMarketSegmentLevel.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();

		// Value 1 is the "Soil_Weights" option defined in SoilCleanRBBtnGroup; any other value,
		// including 2 for clean weights, yields false.
		boolean soil = (btnGroupSoilClean.getSelectedValue() == 1) ? true : false;

		// The user's current language is used when it has translateDescription set; otherwise the
		// language of the current business unit's plant is used.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = (ABSSettings.getCurrentBusinessUnit().getPlant()).getLanguage();
		}

		// Reloads the full Language from the application server by its ID. If this fails, the
		// exception handler reports it and the object chosen above is kept.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),
					Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();

		// The report runs on its own thread so the dialog can return at once. If constructing the
		// thread throws, the error is handled and false is returned.
		try {
			new MyThread(mindate, maxdate, minPlant, maxPlant, minBusinessUnit, maxBusinessUnit,
					minMarketSegment, maxMarketSegment, minWeighingCategory, maxWeighingCategory, plantLevel,
					businessUnitLevel, marketSegmentLevel, selections, preview, soil, languageCode).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}

	/**
	 * Does nothing unless both plant bounds are set. Otherwise it forces business units back to
	 * "All" and clears their combos, allowing the checkbox only for a single plant. For example,
	 * P1 to P1 enables it, while P1 to P3 leaves it disabled and ticked.
	 */
	public void checkPlantSelection() {
		if(cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) return;
		cbAllBusinessUnits.setSelected(true);
		cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
		setBusinessUnitSelectionEnabled(false);
	}

	/**
	 * Button-group model with two options held in parallel arrays: value 1 is soil weights and
	 * value 2 is clean weights.
	 */
	private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel {
		SoilCleanRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("Soil_Weights");

			optionValues[1] = 2;
			optionText[1] = res.getString("Clean_Weights");
		}
	}

	/**
	 * Carries a snapshot of the validated inputs, taken in actionOk, so run never reads the Swing
	 * widgets from this background thread.
	 */
	private class MyThread extends Thread {
		Date mindate;
                Date maxdate;
                String minPlant;
                String maxPlant;
                String minBusinessUnit;
                String maxBusinessUnit;
                String minMarketSegment;
                String maxMarketSegment;
                String minWeighingCategory;
                String maxWeighingCategory;
                boolean plantLevel;
                boolean businessUnitLevel;
                boolean marketSegmentLevel;
                boolean selections;
                boolean preview;
                boolean soil;
                String languageCode;

		MyThread(Date mindate, Date maxdate, String minPlant,String maxPlant,
                        String minBusinessUnit,String maxBusinessUnit,String minMarketSegment,
                        String maxMarketSegment,String minWeighingCategory,String maxWeighingCategory,
                        boolean plantLevel, boolean businessUnitLevel, boolean marketSegmentLevel,
                        boolean selections, boolean preview, boolean soil, String languageCode) throws RemoteException {
			// A daemon thread does not keep the JVM alive if the application exits while the
			// report is still being produced.
			this.setDaemon(true);
			this.mindate = mindate;
			this.maxdate = maxdate;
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
                        this.soil = soil;
                        this.preview = preview;
                        this.languageCode = languageCode;
		}

		@Override
		public void run() {
			try {
                                ReportEngineNew ren = new ReportEngineNew(reportName);

                                // For these String fields, String.valueOf returns the value
                                // itself. The weighing-category bounds below are passed directly,
                                // with the same result.
                                ren.setParameter("{?PARAM_MIN_PLANT}",String.valueOf(minPlant));
				ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
				ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnit));
				ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnit));
				ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
				ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
				ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}", minWeighingCategory);
				ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}", maxWeighingCategory);
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(mindate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxdate));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_SHOW_PLANT}", String.valueOf(plantLevel));
				ren.setParameter("{?PARAM_SHOW_BU}", String.valueOf(businessUnitLevel));
				ren.setParameter("{?PARAM_SHOW_MARKETSEGMENT}", String.valueOf(marketSegmentLevel));
				ren.setParameter("{?PARAM_SOIL}", String.valueOf(soil));
		                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                        	// The preview flag comes from the checkbox at the time OK was pressed:
                        	// unticked sends the report straight to print, ticked opens a preview.
                        	if (!preview) {
                                    PrintingEngineManager.getInstance().print(ren);
                                } else {
                                    PrintingEngineManager.getInstance().printPreview(ren);
                                }
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
