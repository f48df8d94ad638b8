/*
 * Builds a Swing selection dialog for a monthly report of recorded weights per plant, then prints
 * or previews that report through the printing engine. initializeMainPanel loads the resource
 * bundle, creates every widget and lays out the grid, and calls fillDefaults last, so all widgets
 * exist before any default or listener logic touches them. Listeners keep the ranges consistent:
 * checking an 'All' box clears and disables its from/to pair, and business units can be chosen
 * only while from and to plant are the same. actionOk checks each range and turns 'All' into wide
 * code bounds. It then loads the report language and the business unit list from the application
 * server and passes everything to a daemon thread, which sets the report parameters and prints or
 * previews.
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

public class ReportMonthRecordedWeightsPerPlantForm extends ABSReportFormSelectionDialog {
    
    /**
     * Resource bundle for every caption and message. It is assigned only in initializeMainPanel,
     * so any code that reads it, including the constructor's title and the radio group model,
     * needs that method to have run first.
     */
    ABSResourceBundle res;
    
    // Label components
    JABSFaddingLabel lblMonthSelection;
    JABSFaddingLabel lblWeightSelection;
    JABSFaddingLabel lblPlantSelection;
    JABSFaddingLabel lblWeighingCategorySelection;
    JABSFaddingLabel lblShowLevelsSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    // Date selection objects
    private JLabel lblYear;
    /**
     * Year and month spinners; their integer values go straight into the report's year and month
     * parameters.
     */
    private JABSSpinField dfYear;
    private JLabel lblMonth;
    private JABSSpinField dfMonth;
    
    // Weight selection objects
    private ABSRBBtnGroup btnGroupSoilClean;
    
    // Plant selection objects
    private JLabel lblFromPlant;
    private JLabel lblToPlant;
    private PlantComboBox cmbFromPlant;
    private PlantComboBox cmbToPlant;
    /**
     * When checked, the plant pair is cleared and disabled, and actionOk sends the bounds ' ' and
     * 'ZZZZZZ' instead of plant codes.
     */
    private JABSCheckBox cbAllPlants;
    
    // Business Unit selection objects
    private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    /**
     * Can be unchecked only while it is enabled, which checkPlantSelection allows only when both
     * plant boxes hold the same plant, because the business unit lists are loaded for one plant.
     */
    private JABSCheckBox cbAllBusinessUnits;
    
    // Market Segment selection objects
    private JLabel lblFromMarketSegment;
    private JLabel lblToMarketSegment;
    private MarketSegmentComboBox cmbFromMarketSegment;
    private MarketSegmentComboBox cmbToMarketSegment;
    private JABSCheckBox cbAllMarketSegments;
    
    // Weighing Category selection objects
    private JLabel lblFromWeighingCategory;
    private JLabel lblToWeighingCategory;
    private WeighingCategoryComboBox cmbFromWeighingCategory;
    private WeighingCategoryComboBox cmbToWeighingCategory;
    private JABSCheckBox cbAllWeighingCategories;
    
    // Show level objects
    private JABSCheckBox cbShowPlantLevel;
    /**
     * The listeners in initializeMainPanel tie this box to cbShowPlantLevel: checking it checks
     * the plant level, and unchecking the plant level unchecks it.
     */
    private JABSCheckBox cbShowBusinessUnitLevel;
    private JABSCheckBox cbShowMarketSegmentLevel;
    
    // Miscellaneous selection objects
    private JABSCheckBox cbSelections;
    /**
     * Decides between printPreview and print in the report thread; its default comes from the
     * stored print configuration.
     */
    private JABSCheckBox cbPreview;
    
    /**
     * Report file opened by ReportEngineNew in the worker thread. fillDefaults passes the same
     * name as a literal when it looks up the print configuration, so both must change together.
     */
    private static final String reportName = "MonthRecordedWeightsPerPlant.rpt";
    
    /**
     * The title lookup reads res, so initializeMainPanel must already have loaded the bundle when
     * this line runs.
     */
    public ReportMonthRecordedWeightsPerPlantForm(Frame f) throws java.lang.Exception {
        super(f);
        setTitle(res.getString("titleWeekRecordedWeightsPerPlant"));
    }
    
    /**
     * fillDefaults - Initialize the form's objects
     */
    private void fillDefaults() {
        // Date selection---------------------------------------
        Calendar cal = Calendar.getInstance();
        // The default period is the month of the date one week ago. Example: if today is the 3rd,
        // the date one week back falls in the previous month, so that month is preselected. The
        // year is the calendar year of that date, so it always matches the preselected month.
        Date d2 = new Date(cal.getTime().getTime());
        // Resetting cal to the shifted date makes the YEAR read below come from that date, not
        // from today.
        d2 = ABSUtil.getDatePlusWeeks(d2,-1);
        cal.setTime(d2);
        // Example: in the first days of January the shifted date lies in the previous December, so
        // the year spinner shows the previous year.
        dfYear.setIntValue(cal.get(Calendar.YEAR));
        dfMonth.setIntValue(ABSUtil.getMonthNumber(d2));
        //-----------------------------------------------------
        // Weight selection: soil weights
        btnGroupSoilClean.setSelectedValue(1);
        //-----------------------------------------------------
        // Plant selection--------------------------
        cbAllPlants.setSelected(false);
        // With cbAllPlants unchecked, this selects the first and last plant, so the range covers
        // the whole list. Its checkPlantSelection call then resets the business unit boxes.
        setPlantSelectionEnabled(true);
        //-----------------------------------------------------
        // BusinessUnit selection-------------------
        cbAllBusinessUnits.setSelected(true);
        // Repeats the equality test from checkPlantSelection, but also disables the business unit
        // 'All' box when either plant box is empty. Example: with only one plant in the list, from
        // and to hold the same item and the box stays enabled.
        if(cmbFromPlant.getSelectedItem() != null &&
           cmbToPlant.getSelectedItem()   != null) //nullproof
            {
            cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
            }
        else
            cbAllBusinessUnits.setEnabled(false);
        // Clears and locks the business unit pair to match the checked 'All' box above.
        setBusinessUnitSelectionEnabled(false);
        //-----------------------------------------------------
        // MarketSegment selection------------------
        cbAllMarketSegments.setSelected(true);
        cbAllMarketSegments.setEnabled(true);
        setMarketSegmentSelectionEnabled(false);
        //-----------------------------------------------------
        // WeighingCategory selection---------------
        cmbFromWeighingCategory.loadDataFromLinkTable();
        cmbToWeighingCategory.loadDataFromLinkTable();
        cbAllWeighingCategories.setSelected(true);
        setWeighingCategorySelectionEnabled(false);
        //-----------------------------------------------------
        // Miscellaneous selection------------------
        cbSelections.setSelected(true);
        //-----------------------------------------------------
        // Preview-----------
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportMonthRecordedWeightsPerPlant"
                ,"MonthRecordedWeightsPerPlant.rpt"
                ,ABSSettings.getWorkstationSettings());
        // If no configuration is stored for this form, report and workstation, preview is the
        // default.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }
    
    /**
     * Resets the business unit selection; choosing single business units
     * is only allowed when one plant is selected.
     */
    public void checkPlantSelection() {
        // Does nothing while either plant box is empty. Otherwise it drops any manual business
        // unit range: 'All' is checked again, the pair is cleared and disabled, and the box can be
        // unchecked only if from and to plant are equal.
        if(cmbFromPlant.getSelectedItem() != null &&
                cmbToPlant.getSelectedItem() != null) {
            cbAllBusinessUnits.setSelected(true);
            cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
            setBusinessUnitSelectionEnabled(false);
        }
    }
    
    /**
     * SetWeighingCategorySelectionEnabled
     * 
     * @param enabled 
     */
    private void setWeighingCategorySelectionEnabled(boolean enabled) {
        // The pair is cleared before it is disabled, so a disabled pair never keeps an old value.
        // When the pair is enabled, the first and last entries are picked so the range starts out
        // covering every category.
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
     * SetMarketSegmentSelectionEnabled
     *
     * @param enabled
     */
    private void setMarketSegmentSelectionEnabled(boolean enabled) {
        // Disabling nulls both selections. Enabling starts the range at the first segment in the
        // list and ends it at the last.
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
     * SetPlantSelectionEnabled
     *
     * @param enabled
     */
    private void setPlantSelectionEnabled(boolean enabled) {
        // Turning plants off forces business units to 'All' and disables that box, because single
        // units can be chosen only for one plant.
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
            // Starting from the full plant range and then calling checkPlantSelection leaves
            // business units on 'All'. The 'All' box stays enabled only if the list's first and
            // last plant are the same item.
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize()-1);
            checkPlantSelection();
        }
    }
    
    /**
     * SetBusinessUnitSelectionEnabled
     *
     * @param enabled
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        // Nulls the pair when disabling, so actionOk never sees an old business unit selection.
        if(!enabled){
            cmbFromBusinessUnit.setSelectedItem(null);
            cmbToBusinessUnit.setSelectedItem(null);
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        if(enabled){
            // With either plant box empty, the boxes are enabled but not populated, and actionOk
            // then rejects the empty from business unit.
            if (cmbFromPlant.getSelectedItem()==null||
                    cmbToPlant.getSelectedItem()==null)
                return;
            // Both lists load from the from-plant's ID. This path is reached by unchecking the
            // 'All' box, which checkPlantSelection enables only when from and to plant are the
            // same.
            cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(
                    ((Plant)cmbFromPlant.getSelectedItem()).getID() );
            cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(
                    ((Plant)cmbFromPlant.getSelectedItem()).getID());
            // The first and last entries give a range that spans every unit in the loaded list.
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
        }
    }
    
    /**
     * 
     * Grid creation and initialization
     * 
     * @throws Exception 
     */
    public void initializeMainPanel() throws Exception {
        // The bundle must be loaded first, because every caption below and the SoilCleanRBBtnGroup
        // constructor read it. fillDefaults runs only at the end, after every widget exists and is
        // placed.
        res = ABSResourceBundle.getBundle("ReportWeekRecordedWeightsPerPlantForm_Res");
        //---------------------------------
        // Create MonthSelection label
        lblMonthSelection = new JABSFaddingLabel();
        lblMonthSelection.setText(res.getString("lblMonthSelection_Text"));
        //---------------------------------
        // Create date spinner fields
        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        dfYear = new JABSSpinField();
        // actionOk reads both spinners as plain integers and checks only the year, rejecting 0.
        dfYear.setMinMaxValues(1980,2099);
        lblYear.setLabelFor(dfYear);
        lblMonth = new JLabel();
        lblMonth.setText(res.getString("lblMonth_Text"));
        dfMonth = new JABSSpinField();
        dfMonth.setMinMaxValues(1,12);
        //---------------------------------
        // WeightSelection label
        lblWeightSelection = new JABSFaddingLabel();
        lblWeightSelection.setText(res.getString("lblWeightSelection_Text"));
        // The group is built from the model class below, whose option values are 1 for soil and 2
        // for clean weights.
        btnGroupSoilClean = new SoilCleanRBBtnGroup().createABSRBBtnGroup();
        //--------------------
        // PlantSelection label
        lblPlantSelection = new JABSFaddingLabel();
        lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));
        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        cmbFromPlant = PlantComboBox.createComboBox(false);
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change to either plant resets the business unit selection to 'All' through
        // checkPlantSelection.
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
        linkFromToField(cmbFromPlant,cmbToPlant);
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        // Checking 'All' clears and disables the plant pair. Unchecking it enables the pair again
        // with the full range preselected.
        cbAllPlants.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPlantSelectionEnabled(!cbAllPlants.isSelected());
            }
        });
        //------------------------
        // BusinessUnitSelection fields
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        // The business unit boxes start empty and are filled only in
        // setBusinessUnitSelectionEnabled, once a single plant is chosen.
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Unchecking 'All' loads the units of the chosen plant into both boxes.
        cbAllBusinessUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });
        //---------------------------
        // MarketSegmentSelection fields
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
        linkFromToField(cmbFromMarketSegment,cmbToMarketSegment);
        cbAllMarketSegments = new JABSCheckBox();
        cbAllMarketSegments.setText(res.getString("lblAll"));
        // Unchecking enables the segment pair with the full range preselected; checking nulls it
        // again.
        cbAllMarketSegments.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
            }
        });
        //--------------------------
        // WeighingCategorySelection label
        lblWeighingCategorySelection = new JABSFaddingLabel();
        lblWeighingCategorySelection.setText(res.getString("lblWeighingCategorySelection_Text"));
        lblFromWeighingCategory = new JLabel();
        lblFromWeighingCategory.setText(res.getString("lblFromWeighingCategory_Text"));
        // The category lists are filled later, in fillDefaults, through loadDataFromLinkTable.
        cmbFromWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbFromWeighingCategory.setNotNull(true);
        cmbFromWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToWeighingCategory = new JLabel();
        lblToWeighingCategory.setText(res.getString("lblTo"));
        cmbToWeighingCategory = WeighingCategoryComboBox.createComboBox();
        cmbToWeighingCategory.setNotNull(true);
        cmbToWeighingCategory.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromWeighingCategory,cmbToWeighingCategory);
        cbAllWeighingCategories = new JABSCheckBox();
        cbAllWeighingCategories.setText(res.getString("lblAll"));
        cbAllWeighingCategories.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWeighingCategorySelectionEnabled(!cbAllWeighingCategories.isSelected());
            }
        });
        //---------------------
        // ShowLevelsSelection label
        lblShowLevelsSelection = new JABSFaddingLabel();
        lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text"));
        //---------------------------------------
        // MiscellaneousSelection label
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        //-----------------------
        // ShowPlantLevel checkbox
        cbShowPlantLevel = new JABSCheckBox();
        cbShowPlantLevel.setText(res.getString("cbShowPlantLevel_Text"));
        // Unchecking the plant level also unchecks the business unit level. This keeps the rule
        // that the business unit level is never on without the plant level.
        cbShowPlantLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(!cbShowPlantLevel.isSelected())
                    cbShowBusinessUnitLevel.setSelected(false);
            }
        });
        // ShowBusinessUnitLevel checkbox
        cbShowBusinessUnitLevel = new JABSCheckBox();
        cbShowBusinessUnitLevel.setText(res.getString("cbShowBusinessUnitLevel_Text"));
        // The reverse direction of the same rule: checking the business unit level also checks the
        // plant level.
        cbShowBusinessUnitLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(cbShowBusinessUnitLevel.isSelected())
                    cbShowPlantLevel.setSelected(true);
            }
        });
        // ShowMarketSegmentLevel checkbox
        cbShowMarketSegmentLevel = new JABSCheckBox();
        cbShowMarketSegmentLevel.setText(res.getString("cbShowMarketSegmentLevel_Text"));
        //--------------------
        // Selections checkbox
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        //-----------
        // Preview checkbox
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
    
        // mainPanel is inherited. The components are placed only after all of them have been
        // created above.
        mainPanel = new ABSGridBagPanel();
        //---------------------------------------------
        // MonthSelection components
        // Title label         --lblMonthSelection
        //                 ---->lblYear--dfYear
        //                 ---->lblMonth--dfMonth
        mainPanel.addFilledComponent(lblMonthSelection,
                1, 1, 5, 1, 2);
        mainPanel.addComponent(lblYear,
                2, 1);
        mainPanel.addComponent(dfYear,
                2, 2, 1, 1);
        mainPanel.addComponent(lblMonth,
                3, 1);
        mainPanel.addComponent(dfMonth,
                3, 2, 1, 1);
        //---------------------------
        // WeightSelection components
        mainPanel.addFilledComponent(lblWeightSelection,
                1, 6, 4, 1, 2);
        // The two soil and clean radio buttons sit under the weight title, in the same rows as
        // year and month.
        mainPanel.addComponent(btnGroupSoilClean.getRBButton(1),
                2, 6);
        mainPanel.addComponent(btnGroupSoilClean.getRBButton(2),
                3, 6);
        //---------------------------
        // PlantSelection components
        // Title label     --lblPlantSelection
        //                 ---->lblFromPlant--cmbFromPlant
        //                 ---->lblToPlant--cmbToPlant
        //                 ---->cbAllPlants
        mainPanel.addFilledComponent(lblPlantSelection,
                4, 1, 9, 1, 2);
        mainPanel.addComponent(lblFromPlant,
                5, 1);
        mainPanel.addComponent(cmbFromPlant,
                5, 2, 3, 1);
        mainPanel.addComponent(lblToPlant,
                5, 5);
        mainPanel.addComponent(cmbToPlant,
                5, 6, 3, 1);
        mainPanel.addComponent(cbAllPlants,
                5, 9, 1, 1);
        //---------------------------------
        // BusinessUnitSelection components
        //                 ---->lblFromBusinessUnit--cmbFromBusinessUnit
        //                 ---->lblToBusinessUnit--cmbToBusinessUnit
        //                 ---->cbAllBusinessUnits
        mainPanel.addComponent(lblFromBusinessUnit,
                6, 1);
        mainPanel.addComponent(cmbFromBusinessUnit,
                6, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit,
                6, 5);
        mainPanel.addComponent(cmbToBusinessUnit,
                6, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits,
                6, 9, 1, 1);
        //---------------------------------
        // MarketSegmentSelection components
        //                 ---->lblFromMarketSegment--cmbFromMarketSegment
        //                 ---->lblToMarketSegment--cmbToMarketSegment
        //                 ---->cbAllMarketSegments
        mainPanel.addComponent(lblFromMarketSegment,
                7, 1);
        mainPanel.addComponent(cmbFromMarketSegment,
                7, 2, 3, 1);
        mainPanel.addComponent(lblToMarketSegment,
                7, 5);
        mainPanel.addComponent(cmbToMarketSegment,
                7, 6, 3, 1);
        mainPanel.addComponent(cbAllMarketSegments,
                7, 9, 1, 1);
        //-----------------------------------
        // WeighingCategorySelection components
        // Title label         --lblWeighingCategorySelection
        //                 ---->lblFromWeighingCategory--cmbFromWeighingCategory
        //                 ---->lblToWeighingCategory--cmbToWeighingCategory
        //                 ---->cbAllWeighingCategories
        mainPanel.addFilledComponent(lblWeighingCategorySelection,
                8, 1, 8, 1, 2);
        mainPanel.addComponent(lblFromWeighingCategory,
                9, 1);
        mainPanel.addComponent(cmbFromWeighingCategory,
                9, 2, 3, 1);
        mainPanel.addComponent(lblToWeighingCategory,
                9, 5);
        mainPanel.addComponent(cmbToWeighingCategory,
                9, 6, 3, 1);
        mainPanel.addComponent(cbAllWeighingCategories,
                9, 9, 1, 1);
        //-------------------------------------
        // ShowLevels components
        // Title label --lblShowLevelsSelection
        //			   --lblMiscellaneousSelection
        //			   --cbShowPlantLevel--cbSelections
        //			   --cbShowBusinessUnitLevel--cbPreview
        //			   --cbShowMarketSegmentLevel
        mainPanel.addFilledComponent(lblShowLevelsSelection,
                10, 1, 5, 1, 2);
        // The show-levels and miscellaneous titles share one row, and each heads its own column of
        // checkboxes below.
        mainPanel.addFilledComponent(lblMiscellaneousSelection,
                10, 6, 4, 1, 2);
        mainPanel.addComponent(cbShowPlantLevel,
                11, 1, 2, 1);
        mainPanel.addComponent(cbSelections,
                11, 6, 2, 1);
        mainPanel.addComponent(cbShowBusinessUnitLevel,
                12, 1, 2, 1);
        mainPanel.addComponent(cbPreview,
                12, 6, 2, 1);
        mainPanel.addComponent(cbShowMarketSegmentLevel,
                13, 1, 2, 1);
        //-----
        //Fill the defaults
        fillDefaults();
    }
    
    /**
     *   Print or preview the form
     */
    public boolean actionOk() {
        // Returns false after showing an error dialog or handling an exception. Returns true as
        // soon as the report thread has started, before the report itself is produced. The empty
        // list created here is replaced by the server result further down.
        ArrayList businessUnits = new ArrayList();
        
        // Check year integrity
        int year = dfYear.getIntValue();
        // A year of 0 is rejected. The month gets no check here and goes to the report as read.
        if(year == 0){
            JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgYear"),
                                          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        int month = dfMonth.getIntValue();
        //---------
        // Check PlantSelection
        String minPlant;
        String maxPlant;
        // Each range check follows one pattern: both boxes must hold an item, and the from code
        // must not sort after the to code. Example: from 'P02' and to 'P01' gives a positive
        // compareTo and the msgMaxPlant1 error.
        if(!cbAllPlants.isSelected()) {
            if(cmbFromPlant.getSelectedItem()==null){
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMinPlant"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();
            if(cmbToPlant.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMaxPlant"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();
            // compareTo orders codes character by character, so the check is lexicographic, not
            // numeric: '10' sorts before '9'.
            if(minPlant.compareTo(maxPlant)>0){
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMaxPlant1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            // 'All' is expressed as wide bounds. A single space sorts before any code that starts
            // with a digit or letter, and 'ZZZZZZ' sorts after codes such as 'ABC' or 'Z99'.
            minPlant = " ";
            maxPlant = "ZZZZZZ";
        }
        //---------
        // Check BusinessUnitSelection
        String minBusinessUnit;
        String maxBusinessUnit;
        // If 'All' is unchecked here, it was enabled only while both plants were equal, and both
        // business unit boxes list units of that one plant.
        if(!cbAllBusinessUnits.isSelected()) {
            if(cmbFromBusinessUnit.getSelectedItem()==null){
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMinBusinessUnit"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnit = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
            if(cmbToBusinessUnit.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMaxBusinessUnit"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnit = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
            if(minBusinessUnit.compareTo(maxBusinessUnit)>0){
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMaxBusinessUnit1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minBusinessUnit = " ";
            maxBusinessUnit = "ZZZZZZ";
        }
        //---------
        // Check MarketSegmentSelection
        String minMarketSegment;
        String maxMarketSegment;
        // The market segment bounds are checked but not used in the business unit lookup below;
        // they reach only the report parameters.
        if(!cbAllMarketSegments.isSelected()){
            if(cmbFromMarketSegment.getSelectedItem()==null){
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMinMarketSegment"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minMarketSegment = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
            if(cmbToMarketSegment.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMaxMarketSegment"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxMarketSegment = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
            if(minMarketSegment.compareTo(maxMarketSegment)>0){
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMaxMarketSegment1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minMarketSegment = " ";
            maxMarketSegment = "ZZZZZZ";
        }
        //---------
        // Check WeighingCategorySelection
        String minWeighingCategory;
        String maxWeighingCategory;
        // The weighing category bounds also go only to the report parameters.
        if(!cbAllWeighingCategories.isSelected()){
            if(cmbFromWeighingCategory.getSelectedItem()==null){
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMinWeighingCategory"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWeighingCategory = ((WeighingCategory)cmbFromWeighingCategory.getSelectedItem()).getCode();
            if(cmbToWeighingCategory.getSelectedItem()==null) {
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMaxWeighingCategory"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWeighingCategory = ((WeighingCategory)cmbToWeighingCategory.getSelectedItem()).getCode();
            if(minWeighingCategory.compareTo(maxWeighingCategory)>0){
                JOptionPane.showMessageDialog(ReportMonthRecordedWeightsPerPlantForm.this, res.getString("msgMaxWeighingCategory1"),
                                              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minWeighingCategory = " ";
            maxWeighingCategory = "ZZZZZZ";
        }
        // We have the appropriate values, arrange everything for printing
        boolean plantLevel         = cbShowPlantLevel.isSelected();
        boolean businessUnitLevel = cbShowBusinessUnitLevel.isSelected();
        boolean marketSegmentLevel = cbShowMarketSegmentLevel.isSelected();
        boolean selections         = cbSelections.isSelected();
        // Any radio value other than 1 counts as clean weights.
        boolean soil               = btnGroupSoilClean.getSelectedValue() == 1;
        boolean preview            = cbPreview.isSelected();
        
        // Report language and the business units within the selection
        Language language = null;
        // The report uses the current language when that language translates descriptions;
        // otherwise it uses the language of the current business unit's plant.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription())
            language          = ABSSettings.getCurrentLanguage();
        else
            language          = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try{
            // Only the chosen language's ID is used here. The full object is reloaded from the
            // server before its code is read.
            language          = (Language)ProxyAppServer.getInstance().getCustomerMgr().
            genericLoad(language.getID(),Language.class);
            // The server list is selected only by the plant and business unit bounds, so when both
            // 'All' boxes are checked the wide bounds go into the lookup.
            businessUnits      = ProxyAppServer.getInstance().getPlantMgr().
            getAllBUPerSystemUser(minPlant,maxPlant,minBusinessUnit,maxBusinessUnit);
        }
        catch(Exception ex){
            // Any server failure is reported and false is returned, so no report thread starts.
            ExceptionHandler.handle(ex);
            return false;
        }
        // The language code is taken from the language loaded by the server calls above.
        String languageCode =language.getCode();
        
        try {
            // Every value is handed to the thread as a constructor argument, so later changes to
            // the dialog widgets do not reach a running report.
            MyThread myThread1 = new MyThread(year,month,minPlant,maxPlant,minBusinessUnit,maxBusinessUnit,
                                              minMarketSegment,maxMarketSegment,minWeighingCategory,maxWeighingCategory,
                                              plantLevel,businessUnitLevel,marketSegmentLevel,selections,preview, soil
                                              ,languageCode
                                              ,businessUnits
                                             );
            // start returns at once. Printing happens on the daemon thread, and its errors go to
            // ExceptionHandler, not into this method's result.
            myThread1.start();
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
        return true;
    }
    
    /**
     * Soil/clean weights radio button group model
     * 
     */
    private class SoilCleanRBBtnGroup extends ABSRBBtnGroupModel {
        
        /**
         * The option arrays pair up by index: value 1 goes with the soil weights caption, and
         * value 2 with the clean weights caption.
         */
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
     * Carries one checked selection to a background thread, so report building and printing run
     * off the calling thread.
     */
    private class MyThread extends Thread {
        
        int year;
        int month;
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
        
        MyThread(int year,int month,String minPlant, String maxPlant, String minBusinessUnit, String maxBusinessUnit,
                 String minMarketSegment, String maxMarketSegment, String minWeighingCategory, String maxWeighingCategory,
                 boolean plantLevel, boolean businessUnitLevel, boolean marketSegmentLevel, boolean selections, boolean preview, boolean soil
                 ,String languageCode,ArrayList businessUnits
                ) throws RemoteException {
            
            // As a daemon thread, it does not keep the JVM alive if the application exits while a
            // report is running.
            setDaemon(true);
            this.year               = year;
            this.month              = month;
            this.minPlant           = minPlant;
            this.maxPlant           = maxPlant;
            this.minBusinessUnit         = minBusinessUnit;
            this.maxBusinessUnit         = maxBusinessUnit;
            this.minMarketSegment       = minMarketSegment;
            this.maxMarketSegment       = maxMarketSegment;
            this.minWeighingCategory = minWeighingCategory;
            this.maxWeighingCategory = maxWeighingCategory;
            this.plantLevel        = plantLevel;
            this.businessUnitLevel       = businessUnitLevel;
            this.marketSegmentLevel = marketSegmentLevel;
            this.selections         = selections;
            this.preview            = preview;
            this.soil               = soil;
            this.languageCode=languageCode;
            this.businessUnits=businessUnits;
        }

    /**
     * Every parameter is set as a string: booleans become 'true' or 'false', and year and month
     * become their decimal digits.
     */
    public void run() {
      try {
            ReportEngineNew ren = new ReportEngineNew(reportName);
            ren.setParameter("{?PARAM_YEAR}",String.valueOf(year));
            ren.setParameter("{?PARAM_MONTH}",String.valueOf(month));
            // String.valueOf passes these Strings through unchanged; for 'All' ranges the bounds
            // arrive as ' ' and 'ZZZZZZ'.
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

            // setStringParameter is called once per business unit under the same parameter name;
            // with an empty list this parameter is never set.
            for (int k=0;k<businessUnits.size();k++) {
                String code = ((BusinessUnit)businessUnits.get(k)).getCode();
                ren.setStringParameter("{?PARAM_BUSINESSUNITS}",String.valueOf(code));
            }

            ren.setParameter("{?PARAM_SOIL}",String.valueOf(soil));
            // The preview flag decides which engine call runs; both calls receive the fully
            // configured engine.
            if (!preview) PrintingEngineManager.getInstance().print(ren);
            else          PrintingEngineManager.getInstance().printPreview(ren);
        }
        catch (Exception e) {
            // Failures here cannot change actionOk's result, which has already returned true; they
            // are only passed to ExceptionHandler.
            ExceptionHandler.handle(e);
        }
    }
}
}
