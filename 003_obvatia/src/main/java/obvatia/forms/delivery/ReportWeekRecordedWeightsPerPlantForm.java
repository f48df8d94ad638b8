/*
 * A report dialog collects a year and week, a soil or clean weight choice, from/to ranges for
 * plant, business unit, market segment and weighing category, and level and output flags, then
 * runs the report on a background thread. initializeMainPanel builds and lays out the widgets and
 * ends by calling fillDefaults, so every field exists before any default is set. The "All"
 * checkboxes and plant combo listeners keep the ranges consistent: the business unit range opens
 * only when one plant is chosen. actionOk checks each range, turns selections into code bounds,
 * loads the report language and the matching business units, and passes all values to a MyThread
 * that fills the report parameters and prints or previews.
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
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog form for the weekly recorded weights per plant report, built on the shared report
 * selection dialog base class, which supplies mainPanel, linkFromToField and the OK handling that
 * calls actionOk.
 */
public class ReportWeekRecordedWeightsPerPlantForm  extends ABSReportFormSelectionDialog {

    /**
     * Text bundle for all labels and messages; it is assigned only in initializeMainPanel, so
     * nothing may read it before that method has run.
     */
    ABSResourceBundle res;

    /**
     * Section heading labels, each placed above or beside a group of related fields in the grid.
     */
    JABSFaddingLabel lblWeekSelection;
    JABSFaddingLabel lblWeightSelection;
    JABSFaddingLabel lblPlantSelection;
    JABSFaddingLabel lblWeighingCategorySelection;
    JABSFaddingLabel lblShowLevelsSelection;
    JABSFaddingLabel lblMiscellaneousSelection;

    private javax.swing.JLabel lblYear;
    private JABSSpinField dfYear;
    private javax.swing.JLabel lblWeek;
    private JABSSpinField dfWeek;

    /**
     * Radio group whose option value 1 means soil weights and 2 means clean weights; actionOk
     * turns value 1 into the soil flag.
     */
    private ABSRBBtnGroup btnGroupSoilClean;

    private JLabel lblFromPlant;
    private JLabel lblToPlant;
    private PlantComboBox cmbFromPlant;
    private PlantComboBox cmbToPlant;
    /**
     * When ticked, the plant range is cleared and disabled and the report gets fixed bounds
     * instead of plant codes; the other "All" boxes below work the same way for their ranges.
     */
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

    private static final String reportName = "WeekRecordedWeightsPerPlant.rpt";

    /**
     * The title is read from res, which is assigned only in initializeMainPanel, so that method
     * must already have run by the time setTitle is called here.
     */
    public ReportWeekRecordedWeightsPerPlantForm(java.awt.Frame f) throws Exception {

        super(f);
        setTitle(res.getString("titleWeekRecordedWeightsPerPlant") );
    }

    /**
     * Puts every field in its starting state: previous week, soil weights, full plant range with
     * all business units, all market segments, all weighing categories, selections shown, and
     * preview taken from the saved print setup. It depends on every widget already being created,
     * which is why initializeMainPanel calls it last.
     */
    private void fillDefaults() {
        // Default to the previous week
        Calendar cal = Calendar.getInstance();
        // java.sql.Date is built from the current time in milliseconds because the week helpers
        // work on that type.
        Date date = new Date(cal.getTime().getTime());
        date = obvatia.util.ABSUtil.getDatePlusWeeks(date,-1);
        // Year and week both come from the same shifted date, so the two spin fields describe one
        // and the same week.
        dfYear.setIntValue(obvatia.util.ABSUtil.getYearNumberOfWeek(date));
        dfWeek.setIntValue(obvatia.util.ABSUtil.getWeekNumber(date));

        // Value 1 is the soil weights option of SoilCleanRBBtnGroup.
        btnGroupSoilClean.setSelectedValue(1);

        // Plant
        cbAllPlants.setSelected(false);
        // Enabling the plant range selects the first and last plant and then runs
        // checkPlantSelection, which already resets the business unit fields.
        setPlantSelectionEnabled(true);

        // Business Unit
        cbAllBusinessUnits.setSelected(true);
        // The business unit "All" box can only be unticked when one plant is chosen; with a
        // missing plant it stays disabled and ticked.
        if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) {
            cbAllBusinessUnits.setEnabled(false);
        } else {
            cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
        }
        setBusinessUnitSelectionEnabled(false);

        // Market segment
        cbAllMarketSegments.setSelected(true);
        cbAllMarketSegments.setEnabled(true);
        setMarketSegmentSelectionEnabled(false);

        // Weighing category
        cmbFromWeighingCategory.loadDataFromLinkTable();
        cmbToWeighingCategory.loadDataFromLinkTable();
        cbAllWeighingCategories.setSelected(true);
        setWeighingCategorySelectionEnabled(false);

        cbSelections.setSelected(true);

        // Looks up a stored print setup for this form and report on this workstation; when none
        // exists, preview is switched on by default.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportWeekRecordedWeightsPerPlant",
                "WeekRecordedWeightsPerPlant.rpt", ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }

    /**
     * Called whenever either plant combo fires an action, and from setPlantSelectionEnabled. Any
     * plant change resets the business unit range to "All" and allows unticking "All" only when
     * from and to plant are the same item. For example, from plant P1 and to plant P1 enable the
     * box, while P1 to P3 leaves it disabled.
     */
    public void checkPlantSelection() {
        // During clearing or loading one combo may be empty; the business unit state is then left
        // as it is.
        if(cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) {
            return;
        }
        cbAllBusinessUnits.setSelected(true);
        cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(
                cmbToPlant.getSelectedItem()));
        setBusinessUnitSelectionEnabled(false);
    }

    /**
     * Switches the weighing category range on or off. Disabling clears both combos so no stale
     * range stays visible; enabling selects the first entry in the from combo and the last in the
     * to combo, giving the widest range.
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
            cmbToWeighingCategory.setSelectedIndex(cmbToWeighingCategory.getModel().getSize()-1);
        }

    }

    /**
     * Same on and off pattern as for weighing categories, but the combos are emptied by selecting
     * null instead of calling clearField.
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
            cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize()-1);
        }
    }

    /**
     * Switches the plant range on or off. With no plant range there is no single plant, so the
     * business unit box is forced to ticked and disabled and its combos are cleared too.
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
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize()-1);
            // The range was just reset to first and last plant, so the business unit checkbox
            // state has to be worked out again from the new selection.
            checkPlantSelection();
        }
    }

    /**
     * Switches the business unit range on or off. Business units depend on the chosen plant, so
     * the lists are filled only when enabled and only after a plant is selected in both plant
     * combos.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        if(!enabled) {
            cmbFromBusinessUnit.setSelectedItem(null);
            cmbToBusinessUnit.setSelectedItem(null);
        }

        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);

        if(enabled) {
            // Without both plants there is no plant to load units for, so the combos stay enabled
            // but empty.
            if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
                return;
            // Both combos are filled from the from plant's ID; the range can only be opened when
            // from and to plant are equal, so this is the single chosen plant.
            cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant)cmbFromPlant.getSelectedItem()).getID());
            cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant)cmbFromPlant.getSelectedItem()).getID());
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
        }
    }

    /**
     * Creates every widget, wires the checkbox and combo listeners, and places everything in a
     * grid panel that becomes mainPanel. The final fillDefaults call needs all the fields below,
     * so new widgets must be created before that call.
     */
    public void initializeMainPanel() throws Exception  {
        // res must be loaded first because almost every following line reads text from it.
        res = ABSResourceBundle.getBundle("ReportWeekRecordedWeightsPerPlantForm_Res");

        lblWeekSelection = new JABSFaddingLabel();
        lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));

        // Year
        lblYear = new javax.swing.JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        dfYear = new obvatia.swing.JABSSpinField();
        // The year accepts 1980 to 2099; actionOk separately rejects a value of 0.
        dfYear.setMinMaxValues(1980, 2099);
        lblYear.setLabelFor(dfYear);

        // Week
        lblWeek = new javax.swing.JLabel();
        lblWeek.setText(res.getString("lblWeek_Text"));
        dfWeek = new obvatia.swing.JABSSpinField();
        // Week numbers run from 1 to 53, since a year can have a 53rd week.
        dfWeek.setMinMaxValues(1, 53);

        // Label Weight selection
        lblWeightSelection = new JABSFaddingLabel();
        lblWeightSelection.setText(res.getString("lblWeightSelection_Text"));


        // Soil / Clean radio buttons
        btnGroupSoilClean= new SoilCleanRBBtnGroup().createABSRBBtnGroup();

        lblPlantSelection = new JABSFaddingLabel();
        lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));


        lblFromPlant = new javax.swing.JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        cmbFromPlant = PlantComboBox.createComboBox(false);
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each plant combo runs checkPlantSelection on every change so the business unit checkbox
        // tracks whether one plant is chosen.
        cmbFromPlant.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        checkPlantSelection();
                    }
                });
        
        lblToPlant = new javax.swing.JLabel();
        lblToPlant.setText(res.getString("lblTo"));
        cmbToPlant = PlantComboBox.createComboBox(false);
        cmbToPlant.refreshForSystemUser(null);
        cmbToPlant.setNotNull(true);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        checkPlantSelection();
                    }
                });

        this.linkFromToField(cmbFromPlant, cmbToPlant);

        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        // Ticking "All" disables the range and unticking enables it, hence the negation; the same
        // pattern is used for the other three ranges.
        cbAllPlants.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        setPlantSelectionEnabled(!cbAllPlants.isSelected());
                    }}
                );

        // Business unit selection
        lblFromBusinessUnit = new javax.swing.JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToBusinessUnit = new javax.swing.JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        this.linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
                    }}
                );


        // Market segment selection
        lblFromMarketSegment = new javax.swing.JLabel();
        lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
        cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbFromMarketSegment.setNotNull(true);
        cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToMarketSegment = new javax.swing.JLabel();
        lblToMarketSegment.setText(res.getString("lblTo"));
        cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbToMarketSegment.setNotNull(true);
        cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);

        cbAllMarketSegments = new JABSCheckBox();
        cbAllMarketSegments.setText(res.getString("lblAll"));
        cbAllMarketSegments.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
                    }
                });


        // Weighing category selection
        lblWeighingCategorySelection = new JABSFaddingLabel();
        lblWeighingCategorySelection.setText(res.getString("lblWeighingCategorySelection_Text"));

        lblFromWeighingCategory = new javax.swing.JLabel();
        lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));
        cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbFromWeighingCategory.setNotNull(true);
        cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToWeighingCategory = new javax.swing.JLabel();
        lblToWeighingCategory.setText(res.getString("lblTo"));
        cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbToWeighingCategory.setNotNull(true);
        cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        this.linkFromToField(cmbFromWeighingCategory, cmbToWeighingCategory);

        cbAllWeighingCategories = new JABSCheckBox();
        cbAllWeighingCategories.setText(res.getString("lblAll"));
        cbAllWeighingCategories.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
                    }
                });

        // Show levels label
        lblShowLevelsSelection = new JABSFaddingLabel();
        lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text"));

        // Miscellaneous selection label
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        // Show plant level checkbox
        cbShowPlantLevel = new JABSCheckBox();
        cbShowPlantLevel.setText(res.getString("cbShowPlantLevel_Text"));
        // Unticking the plant level also unticks the business unit level, because business units
        // are shown only within plants.
        cbShowPlantLevel.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        if(!cbShowPlantLevel.isSelected()) {
                            cbShowBusinessUnitLevel.setSelected(false);
                        }
                    }
                });

        // Show business unit level checkbox
        cbShowBusinessUnitLevel = new JABSCheckBox();
        cbShowBusinessUnitLevel.setText(res.getString("cbShowBusinessUnitLevel_Text"));
        // Ticking the business unit level forces the plant level on, keeping the same rule from
        // the other side.
        cbShowBusinessUnitLevel.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        if(cbShowBusinessUnitLevel.isSelected()) {
                            cbShowPlantLevel.setSelected(true);
                        }
                    }
                });

        cbShowMarketSegmentLevel = new JABSCheckBox();
        cbShowMarketSegmentLevel.setText(res.getString("cbShowMarketSegmentLevel_Text"));

        // Show Selections checkbox
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));

        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
        
        // Arguments after the component are row, column, width and height in grid cells; for
        // example the week fields fill rows 2 and 3 of columns 1 and 2, and weight selection uses
        // column 6 of the same rows.
        mainPanel = new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblWeekSelection,1,1,5,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblYear,2,1);
        mainPanel.addComponent(dfYear,2,2,1,1);
        // Week
        mainPanel.addComponent(lblWeek,3,1);
        mainPanel.addComponent(dfWeek,3,2,1,1);

        // "Weight selection " label
        mainPanel.addFilledComponent(lblWeightSelection,1,6,4,1,GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(btnGroupSoilClean.getRBButton(1),2,6);
        mainPanel.addComponent(btnGroupSoilClean.getRBButton(2),3,6);

        // "Plant selection " label
        mainPanel.addFilledComponent(lblPlantSelection,4,1,9,1,GridBagConstraints.HORIZONTAL);

        // Plant selection
        mainPanel.addComponent(lblFromPlant,5,1);
        mainPanel.addComponent(cmbFromPlant,5,2,3,1);  // 3 cells wide
        mainPanel.addComponent(lblToPlant,5,5);
        mainPanel.addComponent(cmbToPlant,5,6,3,1);    // 3 cells wide
        mainPanel.addComponent(cbAllPlants,5,9,1,1);   // 1 cell wide

        // Business unit selection
        mainPanel.addComponent(lblFromBusinessUnit,6,1);
        mainPanel.addComponent(cmbFromBusinessUnit,6,2,3,1);
        mainPanel.addComponent(lblToBusinessUnit,6,5);
        mainPanel.addComponent(cmbToBusinessUnit,6,6,3,1);
        mainPanel.addComponent(cbAllBusinessUnits,6,9,1,1);

        // Market segment selection
        mainPanel.addComponent(lblFromMarketSegment,7,1);
        mainPanel.addComponent(cmbFromMarketSegment,7,2,3,1);
        mainPanel.addComponent(lblToMarketSegment,7,5);
        mainPanel.addComponent(cmbToMarketSegment,7,6,3,1);
        mainPanel.addComponent(cbAllMarketSegments,7,9,1,1);

        // Weighing category
        mainPanel.addFilledComponent(lblWeighingCategorySelection,8,1,8,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(lblFromWeighingCategory,9,1);
        mainPanel.addComponent(cmbFromWeighingCategory,9,2,3,1);
        mainPanel.addComponent(lblToWeighingCategory,9,5);
        mainPanel.addComponent(cmbToWeighingCategory,9,6,3,1);
        mainPanel.addComponent(cbAllWeighingCategories,9,9,1,1);

        // Show levels
        mainPanel.addFilledComponent(lblShowLevelsSelection,10,1,5,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addFilledComponent(lblMiscellaneousSelection,10,6,4,1,GridBagConstraints.HORIZONTAL);
        mainPanel.addComponent(cbShowPlantLevel,11,1,2,1);
        mainPanel.addComponent(cbSelections,11,6,2,1);
        mainPanel.addComponent(cbShowBusinessUnitLevel,12,1,2,1);
        mainPanel.addComponent(cbPreview,12,6,2,1);
        mainPanel.addComponent(cbShowMarketSegmentLevel,13,1,2,1);

        // Defaults are set only now that every field exists and is placed.
        fillDefaults();
    }

    /**
     * Checks the input and starts the report. Each failed check shows an error dialog and returns
     * false without starting anything; true is returned only once the report thread has started.
     * Checks run in this order: year, week, plant, business unit, market segment, weighing
     * category, so only the first problem is reported.
     */
    public boolean actionOk()  {
        int year = dfYear.getIntValue();
        int week;
        String minPlant;
        String maxPlant;
        String minBusinessUnit;
        String maxBusinessUnit;
        String minMarketSegment;
        String maxMarketSegment;
        String minWeighingCategory;
        String maxWeighingCategory;

        boolean showPlantLevel;
        boolean showBusinessUnitLevel;
        boolean showMarketSegmentLevel;
        boolean showSelections;
        boolean showSoilCleanWeights;
        boolean showPreview;

        ArrayList businessUnits = new ArrayList();

        // A year or week of 0 counts as not filled in.
        if(year == 0) {
            JOptionPane.showMessageDialog(this,res.getString("msgYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        week = dfWeek.getIntValue();
        if(week == 0) {
            JOptionPane.showMessageDialog(this,res.getString("msgWeek"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // With a range chosen, both ends must be set and the from code must not sort after the to
        // code.
        if(!cbAllPlants.isSelected()) {
            if(cmbFromPlant.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,res.getString("msgMinPlant"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();

            if(cmbToPlant.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxPlant"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();
            // Codes are compared as strings, not numbers: "B10" against "A20" fails, and "10"
            // sorts before "9", so 10 to 9 is accepted.
            if(minPlant.compareTo(maxPlant) > 0) {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxPlant1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            // When All is ticked, fixed bounds of a single space and six Zs are sent instead of
            // codes from the combo boxes; the other three ranges use the same pair.
            minPlant = " ";
            maxPlant = "ZZZZZZ";
        }

        // The business unit range can only be unticked when one plant is chosen, so these codes
        // belong to that plant.
        if(!cbAllBusinessUnits.isSelected()) {
            if(cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,res.getString("msgMinBusinessUnit"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnit = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();

            if(cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnit = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
            if(minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minBusinessUnit = " ";
            maxBusinessUnit = "ZZZZZZ";
        }

        if(!cbAllMarketSegments.isSelected()) {
            if(cmbFromMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,res.getString("msgMinMarketSegment"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minMarketSegment = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();

            if(cmbToMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxMarketSegment"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxMarketSegment = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
            if(minMarketSegment.compareTo(maxMarketSegment) > 0) {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxMarketSegment1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minMarketSegment = " ";
            maxMarketSegment = "ZZZZZZ";
        }

        if(!cbAllWeighingCategories.isSelected()) {
            if(cmbFromWeighingCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,res.getString("msgMinWeighingCategory"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWeighingCategory = ((WeighingCategory)cmbFromWeighingCategory.getSelectedItem()).getCode();

            if(cmbToWeighingCategory.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxWeighingCategory"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWeighingCategory = ((WeighingCategory)cmbToWeighingCategory.getSelectedItem()).getCode();
            if(minWeighingCategory.compareTo(maxWeighingCategory) > 0) {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxWeighingCategory1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minWeighingCategory = " ";
            maxWeighingCategory = "ZZZZZZ";
        }

        showPlantLevel = cbShowPlantLevel.isSelected();
        showBusinessUnitLevel = cbShowBusinessUnitLevel.isSelected();
        showMarketSegmentLevel = cbShowMarketSegmentLevel.isSelected();
        showSelections = cbSelections.isSelected();
        // Option value 1 is soil weights; any other value, including 2 for clean, sends false.
        showSoilCleanWeights = btnGroupSoilClean.getSelectedValue() == 1;
        showPreview = cbPreview.isSelected();

        Language language = null;
        // The report language is the user's current language when it translates descriptions,
        // otherwise the language of the plant of the current business unit.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
            language = ABSSettings.getCurrentLanguage();
        } else {
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        // If loading the language or the business unit list throws, the error is reported and the
        // report is not started.
        try {
            // The language is loaded again by its ID so its code can be read from the server copy.
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().
                    genericLoad(language.getID(), Language.class);
            // The business unit list is limited by the plant and business unit bounds only; market
            // segment and weighing category bounds go to the report as separate parameters.
            businessUnits=ProxyAppServer.getInstance().getPlantMgr().getAllBUPerSystemUser
                    (minPlant,maxPlant,minBusinessUnit,maxBusinessUnit);
            
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return false;
        }

        // language cannot be null here, because any failure in loading it has already returned
        // false.
        String languageCode = language.getCode();

        try {
            // The report runs on its own thread so that printing or previewing does not block the
            // dialog; failure to create or start it is reported and returns false.
            MyThread thread = new MyThread(year, week, minPlant, maxPlant,
                    minBusinessUnit, maxBusinessUnit, minMarketSegment, maxMarketSegment,
                    minWeighingCategory, maxWeighingCategory, showPlantLevel, showBusinessUnitLevel,
                    showMarketSegmentLevel,showSelections, showPreview, showSoilCleanWeights, languageCode,businessUnits);
            thread.start();
        } catch(Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }

    /**
     * Supplies the two weight options as parallel arrays: index 0 is value 1 with the soil text
     * and index 1 is value 2 with the clean text.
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
     * Background thread that holds a copy of every value taken from the form, so the report does
     * not read the widgets while they may change.
     */
    private class MyThread extends Thread
    {
        int year;
        int week;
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
        ArrayList businessUnits;

        MyThread(int year, int week, String minPlant, String maxPlant, String minBusinessUnit,
                 String maxBusinessUnit, String minMarketSegment, String maxMarketSegment,
                 String minWeighingCategory, String maxWeighingCategory, boolean plantLevel,
                 boolean businessUnitLevel, boolean marketSegmentLevel, boolean selections,
                 boolean preview, boolean soil, String languageCode,ArrayList businessUnits) throws java.rmi.RemoteException {
            // As a daemon thread it does not keep the JVM running on exit, even while a report is
            // still being produced.
            setDaemon(true);
            this.year = year;
            this.week = week;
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
            this.businessUnits=businessUnits;
        }

        /**
         * Fills every report parameter from the stored values, reads one server setting, then
         * prints directly or shows a preview. Any exception from building or printing is caught
         * and handled here, since nothing on the calling thread waits for the result.
         */
        public void run() {
            try {
                ReportEngineNew ren = new ReportEngineNew("WeekRecordedWeightsPerPlant.rpt");
                // Numbers and flags become text through String.valueOf, so booleans arrive as
                // "true" or "false".
                ren.setParameter("{?PARAM_YEAR}" ,String.valueOf(year));
                ren.setParameter("{?PARAM_WEEK}",String.valueOf(week));
                ren.setParameter("{?PARAM_MIN_PLANT}",String.valueOf(minPlant));
                ren.setParameter("{?PARAM_MAX_PLANT}",String.valueOf(maxPlant));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}",String.valueOf(minBusinessUnit));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}",String.valueOf(maxBusinessUnit));
                ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}",String.valueOf(minMarketSegment));
                ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}",String.valueOf(maxMarketSegment));
                ren.setParameter("{?PARAM_MIN_WEIGHINGCATEGORY}",String.valueOf(minWeighingCategory));
                ren.setParameter("{?PARAM_MAX_WEIGHINGCATEGORY}",String.valueOf(maxWeighingCategory));
                ren.setParameter("{?PARAM_SHOW_PLANTS}",String.valueOf(plantLevel));
                ren.setParameter("{?PARAM_SHOW_BUSINESSUNITS}",String.valueOf(businessUnitLevel));
                ren.setParameter("{?PARAM_SHOW_MARKETSEGMENTS}",String.valueOf(marketSegmentLevel));
                ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
                String code;
                // The same parameter name is set once per business unit code in list order; with
                // an empty list it is never set.
                for(int k=0;k<businessUnits.size();k++){
                    code=((BusinessUnit)businessUnits.get(k)).getCode();
                    ren.setStringParameter("{?PARAM_BUSINESSUNITS}",String.valueOf(code));
                }
                ren.setParameter("{?PARAM_SOIL}",String.valueOf(soil));
                // The delivery days setting defaults to false if the server call fails; that error
                // is only logged, and the report still runs.
                boolean delDays=false;

                try {
                    delDays=ProxyAppServer.getInstance().getBooleanSettingValue("DELIVERYDAYS_US");
                } catch (Exception e) {
                    ExceptionHandler.handleWithLogOnly(e,"");
                    delDays=false;
                }
                ren.setParameter("{?PARAM_DELIVERYDAYS_US}",String.valueOf(delDays));

                // The preview flag chosen in the form decides between sending the report straight
                // to the printer and opening a preview.
                if(!preview) {
                    PrintingEngineManager.getInstance().print(ren);
                } else {
                    PrintingEngineManager.getInstance().printPreview(ren);
                }
            } catch (Exception e) {
                // Errors raised while building or printing the report are handled on this thread,
                // after actionOk has already returned true.
                ExceptionHandler.handle(e);
            }
        }
    }
}
