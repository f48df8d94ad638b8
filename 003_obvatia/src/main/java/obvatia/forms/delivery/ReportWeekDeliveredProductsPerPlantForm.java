/*
 * Collects a report week, From/To ranges for plants, business units, product groups, products and
 * finishing methods, merchandise types and display options. It then starts a background thread
 * that turns them into report parameters and prints or previews the report. Each range has an All
 * box whose listener calls a helper that clears or pre-fills the From/To fields and toggles them.
 * Business unit ranges follow the plants: checkPlantSelection resets them to All on any plant
 * change and allows a choice only when both plants match. initializeMainPanel builds every field
 * before fillDefaults runs; actionOk validates, loads server data and starts MyThread.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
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

/**
  * This class defines the Form for the WeekDeliveredProductsPerPlant Report
  *
 **/
public class ReportWeekDeliveredProductsPerPlantForm extends ABSReportFormSelectionDialog {

    /**
     * Resource bundle for every label and message text. It is assigned in initializeMainPanel, yet
     * the constructor reads it right after super(f), so it must already be set by the time
     * super(f) returns.
     */
    ABSResourceBundle res;
    /**
     * Heading labels for the week, plant, product, show-levels and miscellaneous groups; each is
     * added across the width of its panel row.
     */
    JABSFaddingLabel lblWeekSelection, 
                     lblPlantSelection,
                     lblProductSelections,
                     lblShowLevels,
                     lblMiscellaneousSelection;
    private JLabel lblYear;
    /**
     * Year spinner limited to 1980–2099 in initializeMainPanel; actionOk treats a value of 0 as no
     * year entered, and does the same for the week spinner below.
     */
    private JABSSpinField dfYear;
    private JLabel lblWeek;
    private JABSSpinField dfWeek;
    private JLabel lblFromPlant, lblToPlant;
    /**
     * Plant range. When the range is enabled, both combos start on the first and last list
     * entries, and a change in either combo runs checkPlantSelection.
     */
    private PlantComboBox cmbFromPlant, cmbToPlant;
    private JABSCheckBox cbAllPlants;
    private JLabel lblFromBusinessUnit, lblToBusinessUnit;
    /**
     * Business unit range. It is filled from the server only when a single plant is chosen and All
     * is unticked; otherwise both combos are set to no selection and disabled.
     */
    private BusinessUnitComboBox cmbFromBusinessUnit, cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    private JLabel lblTypeOfMerchandise;
    /**
     * Five merchandise type boxes plus All. While All is ticked, all five are forced ticked and
     * disabled; when All is off, actionOk requires at least one of them ticked.
     */
    private JABSCheckBox cbGarments, cbNonGarments, cbEmblems, cbSales, cbResidentialItems, cbAllMerchandiseTypes;
    private JLabel lblFromProductGroup, lblToProductGroup; 
    private ProductGroupComboBox cmbFromProductGroup, cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;
    private JLabel lblFromProduct, lblToProduct; 
    private JABSProductSearchField srfFromProduct, srfToProduct; 
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromFinishingMethod, lblToFinishingMethod; 
    private FinishingMethodComboBox cmbFromFinishingMethod, cmbToFinishingMethod; 
    private JABSCheckBox cbAllFinishingMethods;
    /**
     * Show-level boxes kept consistent by their listeners: ticking business unit level also ticks
     * plant level, and unticking plant level also unticks business unit level.
     */
    private JABSCheckBox cbShowPlantLevel,
                         cbShowBusinessUnitLevel;
    private JABSCheckBox cbShowProductGroupLevel,
                         cbShowSizeLevel,
                         cbShowPackContents,
                         cbShowModels;
    /**
     * Ticked by default in fillDefaults and sent to the report as PARAM_SHOW_SELECTION.
     */
    private JABSCheckBox cbSelections;
    /**
     * Defaults from the saved print configuration; in MyThread.run it decides between print and
     * printPreview.
     */
    private JABSCheckBox cbPreview;
    
    /**
     * Report file name given to ReportEngineNew. fillDefaults also uses it, together with the form
     * name and workstation settings, as the key for the saved print configuration.
     */
    private static final String reportName = "WeekDeliveredProductsPerPlant.rpt";    

        
           
    /**
     * The title text comes from res, which must already be loaded when super(f) returns.
     */
    public ReportWeekDeliveredProductsPerPlantForm(Frame f) throws Exception {
        super(f);
        setTitle(res.getString("titleWeekDeliveredProductsPerPlantReport"));        
    }
    
    
    /**
     * Ticks all five type boxes before toggling them, whether enabling or disabling. Unticking All
     * therefore starts with every type selected, and the user unticks the unwanted ones; ticking
     * All again restores the full set, matching the all-true flags actionOk uses.
     */
    private void setMerchandiseTypeSelectionEnabled(boolean enabled) 
    {
        cbGarments.setSelected(true);
        cbNonGarments.setSelected(true);
        cbEmblems.setSelected(true);
        cbSales.setSelected(true);
        cbResidentialItems.setSelected(true);
        
        cbNonGarments.setEnabled(enabled);
        cbGarments.setEnabled(enabled);
        cbEmblems.setEnabled(enabled);
        cbSales.setEnabled(enabled);
        cbResidentialItems.setEnabled(enabled);
    }
    
    
    /**
     * Puts the form in its starting state: last week, an explicit plant range from first to last
     * plant, and All for every other range. It touches nearly every component, so
     * initializeMainPanel calls it only after creating them all.
     */
    private void fillDefaults() 
    {
       
       Calendar cal = Calendar.getInstance();
     
        // Get year and week number by taking last week of today's date.
        java.sql.Date d2 = new java.sql.Date(cal.getTime().getTime());
        // Shifts today back by one week. Year and week are both read from this same shifted date,
        // so they stay consistent with each other across a year boundary.
        d2 = ABSUtil.getDatePlusWeeks(d2, -1);

        dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        dfWeek.setIntValue(ABSUtil.getWeekNumber(d2));

        // Plants start as an explicit full range rather than All. setPlantSelectionEnabled(true)
        // picks the first and last plant and then runs checkPlantSelection.
        cbAllPlants.setSelected(false);
        setPlantSelectionEnabled(true);
        
        cbAllBusinessUnits.setSelected(true);
        // Business units may be narrowed only when both plant combos hold the same plant; if
        // either side has no plant, the All box stays disabled. Example: with one plant in the
        // list, first and last are equal and the box is enabled; with several plants it is
        // disabled.
        if (  ((cmbFromPlant.getSelectedItem() != null) && (cmbToPlant.getSelectedItem() != null) )  )
        {
            cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()) );
        } else {
            cbAllBusinessUnits.setEnabled(false);
        }
        // Clears and disables the business unit combos, so they show nothing until a single plant
        // is chosen and All is unticked.
        setBusinessUnitSelectionEnabled(false);
        
        cbAllMerchandiseTypes.setSelected(true);
        setMerchandiseTypeSelectionEnabled(false);
        
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        // Reloads the finishing method lists before they are cleared and disabled, so a later
        // enable picks its first and last entries from the refreshed list.
        cmbFromFinishingMethod.refresh();
        cmbToFinishingMethod.refresh();
        cbAllFinishingMethods.setSelected(true);
        setFinishingMethodSelectionEnabled(false);
        
        cbSelections.setSelected(true);
        // Retrieve from fpc whether user wants preview or no
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportWeekDeliveredProductsPerPlant", reportName, ABSSettings.getWorkstationSettings());        
        // When no saved configuration exists, preview defaults to ticked.
        cbPreview.setSelected(fpc!=null?fpc.isPreview():true);
        
    }
    

    /**
     * Disabling clears both combos before disabling them. Enabling selects the first and last list
     * entries, so the range initially covers the whole list from its first to its last entry.
     */
    private void setProductGroupSelectionEnabled(boolean enabled) 
    {
        
       if (!enabled) {
           cmbFromProductGroup.clearField();
           cmbToProductGroup.clearField();
       }
       
       cmbFromProductGroup.setEnabled(enabled);
       cmbToProductGroup.setEnabled(enabled);
       
       if (enabled) {
        
           cmbFromProductGroup.setSelectedIndex(0);
           // The last index is size minus one; for a list of 10 groups this selects index 9.
           cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
       }  
       
    }

    
    /**
     * Unlike the combo-based helpers, enabling leaves both search fields empty. The user must
     * therefore pick both products before actionOk accepts the range.
     */
    private void setProductSelectionEnabled(boolean enabled) 
    {
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
        
        if (!enabled) {
           srfFromProduct.clearField();
           srfToProduct.clearField();
        }
    }
    

    /**
     * Same pattern as the product groups: clear, then disable, when turning off; enable, then
     * select the first and last entries, when turning on.
     */
    private void setFinishingMethodSelectionEnabled(boolean enabled) 
    {
       if (!enabled) {
           cmbFromFinishingMethod.clearField();
           cmbToFinishingMethod.clearField();
       }
       
       cmbFromFinishingMethod.setEnabled(enabled);
       cmbToFinishingMethod.setEnabled(enabled);
       
       if (enabled) {
           cmbFromFinishingMethod.setSelectedIndex(0);
           cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
       }    
    }


    /**
     * Turning plants off (All ticked) clears them and forces business units back to All with their
     * box disabled, because business units are narrowed only within one chosen plant. Turning
     * plants on selects the first and last plant, and checkPlantSelection then decides whether
     * business units may be chosen.
     */
    private void setPlantSelectionEnabled(boolean enabled) 
    {
        
        if (!enabled) 
        {
            cmbFromPlant.clearField();
            cmbToPlant.clearField();
            cbAllBusinessUnits.setSelected(true);
            cbAllBusinessUnits.setEnabled(false);
            // enabled is false in this branch, so the business unit combos are set to no selection
            // and disabled.
            setBusinessUnitSelectionEnabled(enabled);            
        }
        
        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);

        if (enabled) {
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize()-1);            
            // With several plants the first and last entries differ, so this leaves the business
            // unit All box ticked and disabled.
            checkPlantSelection();
        }
    }
    
    
    /**
     * Disabling sets both combos to no selection. Enabling fills both from the server for the From
     * plant and selects their first and last entries, giving a full range to start from.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled)
    {
        if (!enabled)
        {
            cmbFromBusinessUnit.setSelectedItem(null);
            cmbToBusinessUnit.setSelectedItem(null);
        }

        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        
        if (enabled)
        {
            // No list can be loaded without a plant, so if either plant is missing the combos stay
            // enabled but unfilled.
            if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) return;
            // Both lists use the From plant's ID. The only call with true comes from the business
            // unit All box, and that box is enabled only when the From and To plants are equal, so
            // this ID is the one chosen plant.
            cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant( ((Plant)cmbFromPlant.getSelectedItem()).getID() );
            cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant( ((Plant)cmbFromPlant.getSelectedItem()).getID() );
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);  
        }
    }
    
    
    
    /**
     * This method initializes the main panel for the WeekDeliveredProductsPerPlant report form.
     * The main panel is added to the ABSReportFormSelectionDialog container.
     **/
    @Override
    public void initializeMainPanel() throws Exception {

        // Loaded first because every setText call below reads from res.
        res=ABSResourceBundle.getBundle("ReportWeekDeliveredProductsPerPlantForm_Res");
        
        lblWeekSelection=new JABSFaddingLabel();        
        lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
        
        lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear_Text"));
        dfYear=new JABSSpinField();
        dfYear.setMinMaxValues(1980, 2099);
        lblYear.setLabelFor(dfYear);

        lblWeek = new JLabel();
        lblWeek.setText(res.getString("lblWeek_Text"));
        dfWeek=new JABSSpinField();
        dfWeek.setMinMaxValues(1, 53);
        
        lblPlantSelection=new JABSFaddingLabel();
        lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));
        
        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        cmbFromPlant=PlantComboBox.createComboBox(false);
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Every action event from the From plant combo re-runs checkPlantSelection, and the To
        // plant combo below does the same.
        cmbFromPlant.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                   checkPlantSelection();
                }

         });
        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblTo"));
        cmbToPlant=PlantComboBox.createComboBox(false);
        cmbToPlant.refreshForSystemUser(null);
        cmbToPlant.setNotNull(true);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {
                   checkPlantSelection();
                }

         });
        linkFromToField(cmbFromPlant,cmbToPlant);
        cbAllPlants=new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        // The All box's state is inverted into the enabled flag: ticking All disables the explicit
        // range, and unticking it enables the range. The other All boxes below follow the same
        // rule.
        cbAllPlants.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setPlantSelectionEnabled(!(cbAllPlants.isSelected()));
                    };
        });
        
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
        linkFromToField(cmbFromBusinessUnit,cmbToBusinessUnit);
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        cbAllBusinessUnits.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setBusinessUnitSelectionEnabled(!(cbAllBusinessUnits.isSelected()));
                    };
        });

        lblProductSelections=new JABSFaddingLabel();
        lblProductSelections.setText(res.getString("lblProductSelections_Text"));
        
        lblTypeOfMerchandise = new JLabel();
        lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));
        
        cbNonGarments = new JABSCheckBox();
        cbNonGarments.setText(res.getString("cbNonGarments_Text"));
        cbGarments = new JABSCheckBox();
        cbGarments.setText(res.getString("cbGarments_Text"));
        cbSales = new JABSCheckBox();
        cbSales.setText(res.getString("cbSales_Text"));
        cbEmblems = new JABSCheckBox();
        cbEmblems.setText(res.getString("cbEmblems_Text"));
        cbResidentialItems = new JABSCheckBox();
        cbResidentialItems.setText(res.getString("ResidentialItems"));
        cbAllMerchandiseTypes = new JABSCheckBox();
        cbAllMerchandiseTypes.setText(res.getString("lblAll"));
        cbAllMerchandiseTypes.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setMerchandiseTypeSelectionEnabled(!(cbAllMerchandiseTypes.isSelected()));
                    };
        });        
        
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        cmbFromProductGroup=ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setNotNull(true);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        cmbToProductGroup=ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setNotNull(true);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(cmbFromProductGroup,cmbToProductGroup);
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        cbAllProductGroups.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setProductGroupSelectionEnabled(!(cbAllProductGroups.isSelected()));
                    };
        });
        
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linkFromToField(srfFromProduct, srfToProduct);
        
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setProductSelectionEnabled(!(cbAllProducts.isSelected()));
                };
        });
                
        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
        cmbFromFinishingMethod=FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromFinishingMethod.setNotNull(true);
        
        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("lblTo"));
        cmbToFinishingMethod=FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToFinishingMethod.setNotNull(true);
        linkFromToField(cmbFromFinishingMethod,cmbToFinishingMethod);
        
        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("lblAll"));
        cbAllFinishingMethods.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setFinishingMethodSelectionEnabled(!(cbAllFinishingMethods.isSelected()));
                    };
        });
        
        lblShowLevels=new JABSFaddingLabel();
        lblShowLevels.setText(res.getString("lblShowLevels_Text"));

        lblMiscellaneousSelection=new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
        
        cbShowPlantLevel = new JABSCheckBox();
        cbShowPlantLevel.setText(res.getString("cbShowPlantLevel_Text"));
        // Keeps the rule that business unit level needs plant level: unticking plant level also
        // unticks business unit level.
        cbShowPlantLevel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (!cbShowPlantLevel.isSelected()) 
                            cbShowBusinessUnitLevel.setSelected(false);
                    };
        });

        cbShowBusinessUnitLevel = new JABSCheckBox();
        cbShowBusinessUnitLevel.setText(res.getString("cbShowBusinessUnitLevel_Text"));
        // The other half of the same rule: ticking business unit level forces plant level on.
        cbShowBusinessUnitLevel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (cbShowBusinessUnitLevel.isSelected()) 
                            cbShowPlantLevel.setSelected(true);
                    };
        });
        
        cbShowProductGroupLevel = new JABSCheckBox();
        cbShowProductGroupLevel.setText(res.getString("cbShowProductGroupLevel_Text"));

        cbShowSizeLevel = new JABSCheckBox();
        cbShowSizeLevel.setText(res.getString("cbShowSizeLevel_Text"));
        
        cbShowPackContents = new JABSCheckBox();
        cbShowPackContents.setText(res.getString("cbShowPackContents_Text"));

        cbShowModels = new JABSCheckBox();
        cbShowModels.setText(res.getString("cbShowModels_Text"));
        
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));
     
        
        // Each selection row places label, From field, To label, To field and All box at the same
        // positions, and the headings span the row above their group. The show-level boxes fill
        // the left column of the last block, and Selections and Preview fill the right column.
        mainPanel=new ABSGridBagPanel();
        mainPanel.addFilledComponent(lblWeekSelection,1,1,9,1,2);
        mainPanel.addComponent(lblYear,2,1);
        mainPanel.addComponent(dfYear,2,2,1,1);
        mainPanel.addComponent(lblWeek,3,1);
        mainPanel.addComponent(dfWeek,3,2,1,1);

        mainPanel.addFilledComponent(lblPlantSelection,4,1,9,1,2);
        mainPanel.addComponent(lblFromPlant,5,1);
        mainPanel.addComponent(cmbFromPlant,5,2,3,1);
        mainPanel.addComponent(lblToPlant,5,5);
        mainPanel.addComponent(cmbToPlant,5,6,3,1);
        mainPanel.addComponent(cbAllPlants,5,9,1,1);

        mainPanel.addComponent(lblFromBusinessUnit,6,1);
        mainPanel.addComponent(cmbFromBusinessUnit,6,2,3,1);
        mainPanel.addComponent(lblToBusinessUnit,6,5);
        mainPanel.addComponent(cmbToBusinessUnit,6,6,3,1);
        mainPanel.addComponent(cbAllBusinessUnits,6,9,1,1);
                
        mainPanel.addFilledComponent(lblProductSelections, 7, 1, 9, 1, 2);
        mainPanel.addComponent(lblTypeOfMerchandise,8,1);
        mainPanel.addComponent(cbNonGarments,8,2,1,1);
        mainPanel.addComponent(cbGarments,8,3,1,1);
        mainPanel.addComponent(cbSales,8,4,1,1);
        mainPanel.addComponent(cbEmblems,8,6,1,1);
        mainPanel.addComponent(cbResidentialItems,8,7,1,1);
        mainPanel.addComponent(cbAllMerchandiseTypes,8,9,1,1);

        mainPanel.addComponent(lblFromProductGroup,9,1);
        mainPanel.addComponent(cmbFromProductGroup,9,2,3,1);
        mainPanel.addComponent(lblToProductGroup,9,5);
        mainPanel.addComponent(cmbToProductGroup,9,6,3,1);
        mainPanel.addComponent(cbAllProductGroups,9,9,1,1);

        mainPanel.addComponent(lblFromProduct,10,1);
        mainPanel.addComponent(srfFromProduct,10,2,3,1);
        mainPanel.addComponent(lblToProduct,10,5);
        mainPanel.addComponent(srfToProduct,10,6,3,1);
        mainPanel.addComponent(cbAllProducts,10,9,1,1);

        mainPanel.addComponent(lblFromFinishingMethod,11,1);
        mainPanel.addComponent(cmbFromFinishingMethod,11,2,3,1);
        mainPanel.addComponent(lblToFinishingMethod,11,5);
        mainPanel.addComponent(cmbToFinishingMethod,11,6,3,1);
        mainPanel.addComponent(cbAllFinishingMethods,11,9,1,1);

        mainPanel.addFilledComponent(lblShowLevels, 12, 1, 5, 1, 2);
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 6, 4, 1, 2);
        mainPanel.addComponent(cbShowPlantLevel, 13, 1, 2, 1);
        mainPanel.addComponent(cbSelections, 13, 6, 2, 1);

        mainPanel.addComponent(cbShowBusinessUnitLevel, 14, 1, 2, 1);
        mainPanel.addComponent(cbPreview, 14, 6, 2, 1);
        
        mainPanel.addComponent(cbShowSizeLevel, 15, 1, 2, 1);
                
        mainPanel.addComponent(cbShowProductGroupLevel, 16, 1, 2, 1);
        
        mainPanel.addComponent(cbShowPackContents, 17, 1, 2, 1);

        mainPanel.addComponent(cbShowModels, 18, 1, 2, 1);

        
        // Runs last because it reads and sets almost every component created above.
        fillDefaults();
        
    }

    /**
     * Ok button for this form has been pressed.  First do validations
     * and if all data is correct, launch the Report by initializing
     * the corresponding thread.
     * @return boolean True if actionOK was performed, false otherwise
     */
    @Override
    public boolean actionOk() 
    {
        // Validation follows screen order. Each failure shows one error dialog and returns false
        // before any server call, so no report thread is started.
        String minPlant, maxPlant;
        String minBusinessUnit, maxBusinessUnit;
        String minProductGroup, maxProductGroup;
        String minProduct, maxProduct;
        String minFinishingMethod, maxFinishingMethod;
        boolean type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems;
        boolean showPackContents, showModels;
        boolean plantLevel, businessUnitLevel, productGroupLevel, sizeLevel;
        boolean selections, preview;
        Language language=null;
        
        
        // A value of 0 is treated as an empty field; the week below is checked the same way.
        int year = dfYear.getIntValue();
        if (year ==0)
        { 
            JOptionPane.showMessageDialog(this,res.getString("msgYear"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);      
            return false;  
        }
     
        int week = dfWeek.getIntValue();
        if (week ==0)
        { 
            JOptionPane.showMessageDialog(this,res.getString("msgWeek"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
            return false;  
        }
        
        // For each range with All unticked, both ends must be chosen and the From code must not
        // sort after the To code.
        if (!cbAllPlants.isSelected()) 
        {
            if (cmbFromPlant.getSelectedItem()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMinPlant"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;  
            }
            minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();
            
            if (cmbToPlant.getSelectedItem()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMaxPlant"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;  
            }       
            maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();         
            // String.compareTo compares codes character by character. For example, From "P20" and
            // To "P100" is rejected because '2' is greater than '1' at the second position.
            if (minPlant.compareTo(maxPlant) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxPlant1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else 
        {
            // With All ticked, the range is sent as a single space to six Z's. These bounds, not
            // real codes, go to both the server call and the report.
            minPlant = " ";
            maxPlant = "ZZZZZZ";
        }
        
        // checkPlantSelection re-ticks this box on every plant change, so an unticked box means
        // the From and To plants were equal at that change.
        if (!cbAllBusinessUnits.isSelected()) 
        {
            if (cmbFromBusinessUnit.getSelectedItem()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMinBusinessUnit"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;  
            }
            minBusinessUnit = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
            
            if (cmbToBusinessUnit.getSelectedItem()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;  
            }       
            maxBusinessUnit = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();         
            if (minBusinessUnit.compareTo(maxBusinessUnit) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxBusinessUnit1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minBusinessUnit = " ";
            maxBusinessUnit = "ZZZZZZ";
        }
        
        
        // With All off the flags mirror the boxes, and at least one is required; with All on, all
        // five are true. Example: only Garments ticked gives type_Garments true and the rest
        // false, so the report receives just "2".
        if (!cbAllMerchandiseTypes.isSelected()) 
        {
           type_Garments = cbGarments.isSelected();
           type_NonGarments = cbNonGarments.isSelected();
           type_Emblems = cbEmblems.isSelected();
           type_Sales = cbSales.isSelected();
           type_ResidentialItems = cbResidentialItems.isSelected();
           if (!(type_Garments) && !(type_NonGarments) && !(type_Emblems) && !(type_Sales) && !(type_ResidentialItems)) {
                JOptionPane.showMessageDialog(this,res.getString("msgMerchandise_type"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false; 
            }
        } else {
           type_Garments = true;
           type_NonGarments = true;
           type_Emblems = true;
           type_Sales = true;
           type_ResidentialItems = true;                     
        }        
        
        
        if (!cbAllProductGroups.isSelected()) 
        {
            if (cmbFromProductGroup.getSelectedItem()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMinProductGroup"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;  
            }
            minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            
            if (cmbToProductGroup.getSelectedItem()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMaxProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;  
            }       
            maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();         
            if (minProductGroup.compareTo(maxProductGroup) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxProductGroup1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        
        // Products come from search fields rather than combos, and their upper bound for All is
        // twelve Z's instead of six.
        if (!cbAllProducts.isSelected()) 
        {
            if (srfFromProduct.getSelectedProduct()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMinProduct"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;  
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();
            
            if (srfToProduct.getSelectedProduct()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;  
            }       
            maxProduct = srfToProduct.getSelectedProduct().getCode();         
            if (minProduct.compareTo(maxProduct) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxProduct1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }        
        
        if (!cbAllFinishingMethods.isSelected()) 
        {
            if (cmbFromFinishingMethod.getSelectedItem()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMinFinishingMethod"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;  
            }
            minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
            
            if (cmbToFinishingMethod.getSelectedItem()==null)
            { 
                JOptionPane.showMessageDialog(this,res.getString("msgMaxFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;  
            }       
            maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();         
            if (minFinishingMethod.compareTo(maxFinishingMethod) > 0)
            {
                JOptionPane.showMessageDialog(this,res.getString("msgMaxFinishingMethod1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            minFinishingMethod = " ";
            maxFinishingMethod = "ZZZZZZ";
        }
        
        
        
        showPackContents = cbShowPackContents.isSelected();
        showModels = cbShowModels.isSelected();
        
        plantLevel = cbShowPlantLevel.isSelected();
        businessUnitLevel = cbShowBusinessUnitLevel.isSelected();
        productGroupLevel = cbShowProductGroupLevel.isSelected();
        sizeLevel = cbShowSizeLevel.isSelected();
        
        selections = cbSelections.isSelected();
        preview = cbPreview.isSelected();

        // Chooses the report language: the current language when its descriptions are translated,
        // otherwise the language of the current business unit's plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
           language =ABSSettings.getCurrentLanguage();
        } else {
           language= ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }

        
        // Starts as an empty list until the server call below fills it.
        ArrayList businessUnits = new ArrayList();
        try
        {
            // reload the language and fetch the business units within the selected ranges
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);       
            businessUnits = ProxyAppServer.getInstance().getPlantMgr().getAllBUPerSystemUser(minPlant, maxPlant, minBusinessUnit, maxBusinessUnit);
        }
        catch(Exception ex)
        {
            // A failure in either server call ends here, so no report thread starts and the method
            // returns false.
            ExceptionHandler.handle(ex);
            return false;
        }
        
        // The reload above succeeded when this line is reached, so the reloaded Language is used.
        String languageCode = language.getCode();            
        
        try
        {
            // Every value is handed to the thread as a plain argument. The constructor may throw
            // RemoteException, which, like any failure in start, is reported and leads to false.
            // Returning true only means the thread started; errors while producing the report are
            // handled inside the thread.
            new MyThread(year, week, minPlant, maxPlant, minBusinessUnit, maxBusinessUnit,
                         type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems, minProductGroup, maxProductGroup,
                         minProduct, maxProduct, minFinishingMethod, maxFinishingMethod, plantLevel, businessUnitLevel, productGroupLevel,
                         sizeLevel, showPackContents, showModels, selections, preview, languageCode, businessUnits).start();

            return true;
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }

        return false;
   } 
   
     
   /**
    * This method is called when the Plant value is changed. Its used to check if the BusinessUnitSelection should be enabled
    */
   public void checkPlantSelection()
   {
       // Does nothing while either combo has no plant, for example after the plant fields have
       // been cleared.
       if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) return;
       // Each plant change resets business units to All. The box becomes uncheckable only when
       // both combos hold equal plants, for example when From and To are set to the same plant.
       cbAllBusinessUnits.setSelected(true);
       cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
       // Clears and disables the business unit combos, so a list loaded for a previous plant is
       // not kept.
       setBusinessUnitSelectionEnabled(false); 
   }
   
   
   /**
    * The thread that launches the report engine
    *
    **/
    private class MyThread extends Thread
    {
        //variables for report
        int year, week;
        /**
         * Copies of the validated selections; run reads only these fields, never the form's
         * components.
         */
        String minPlant, maxPlant;
        String minBusinessUnit, maxBusinessUnit;
        boolean type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems;
        String minProductGroup, maxProductGroup;
        String minProduct, maxProduct;
        String minFinishingMethod, maxFinishingMethod;
        boolean plantLevel, businessUnitLevel, productGroupLevel, sizeLevel;
        boolean showPackContents, showModels;
        boolean selections;
        boolean preview;
        String languageCode;
        ArrayList businessUnits;

        //Constructor
        MyThread(int year, int week, 
                 String minPlant, String maxPlant,
                 String minBusinessUnit, String maxBusinessUnit,
                 boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, boolean type_ResidentialItems,
                 String minProductGroup, String maxProductGroup,
                 String minProduct, String maxProduct,
                 String minFinishingMethod, String maxFinishingMethod,
                 boolean plantLevel, boolean businessUnitLevel, boolean productGroupLevel, boolean sizeLevel, 
                 boolean showPackContents, boolean showModels, 
                 boolean selections, boolean preview, String languageCode, ArrayList businessUnits) throws RemoteException    
        {
            
            // Daemon thread, so it does not on its own keep the JVM running.
            this.setDaemon(true);
            this.year = year;
            this.week = week;
            this.minPlant = minPlant;
            this.maxPlant = maxPlant;
            this.minBusinessUnit = minBusinessUnit;
            this.maxBusinessUnit = maxBusinessUnit;
            this.type_NonGarments = type_NonGarments;
            this.type_Garments = type_Garments;
            this.type_Sales = type_Sales;
            this.type_Emblems = type_Emblems;
            this.type_ResidentialItems = type_ResidentialItems;
            this.minProductGroup = minProductGroup;
            this.maxProductGroup = maxProductGroup;
            this.minProduct = minProduct;
            this.maxProduct = maxProduct;
            this.minFinishingMethod = minFinishingMethod;
            this.maxFinishingMethod = maxFinishingMethod;
            this.plantLevel = plantLevel;
            this.businessUnitLevel = businessUnitLevel;
            this.productGroupLevel = productGroupLevel;
            this.sizeLevel = sizeLevel;
            this.showPackContents = showPackContents;
            this.showModels = showModels;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;
            this.businessUnits = businessUnits;
        }
        
        
        /**
         * Builds the engine for reportName, sets each parameter as text, then prints directly or
         * opens a preview. Any exception is passed to ExceptionHandler.handle on this thread,
         * because actionOk has already returned by then.
         */
        public void run()
        {
            try
            {
                ReportEngineNew ren = new ReportEngineNew(reportName); 
                
                // Numbers and booleans are sent as their String.valueOf text; for example, week 7
                // becomes "7" and a ticked level becomes "true".
                ren.setParameter("{?PARAM_YEAR}",String.valueOf(year));
                ren.setParameter("{?PARAM_WEEK}",String.valueOf(week));
                ren.setParameter("{?PARAM_MIN_PLANT}",String.valueOf(minPlant));
                ren.setParameter("{?PARAM_MAX_PLANT}",String.valueOf(maxPlant));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}",String.valueOf(minBusinessUnit));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}",String.valueOf(maxBusinessUnit));
                // Each ticked type adds its own code to the comma separated list: garments 2,
                // non-garments 1, emblems 4, sales 3, residential items 5. These are the same
                // codes passed to setAllowedTypesOfMerchandize on the product search fields.
                String types = "";
                if (type_Garments)
                     types += ",2";
                if (type_NonGarments)
                     types += ",1";
                if (type_Emblems)
                     types += ",4";
                if (type_Sales)
                     types += ",3";      
                if (type_ResidentialItems)
                     types += ",5";    
                // substring(1) drops the leading comma: Garments and Sales ticked gives ",2,3",
                // which becomes "2,3". actionOk guarantees at least one flag is true, so types is
                // never empty here.
                ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
                ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}",String.valueOf(minProductGroup));
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}",String.valueOf(maxProductGroup));
                ren.setParameter("{?PARAM_MIN_PRODUCT}",String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}",String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}",String.valueOf(minFinishingMethod));
                ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}",String.valueOf(maxFinishingMethod));
                
                ren.setParameter("{?PARAM_SHOW_PLANTS}",String.valueOf(plantLevel));
                ren.setParameter("{?PARAM_SHOW_BUSINESSUNITS}",String.valueOf(businessUnitLevel));
                ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}",String.valueOf(productGroupLevel));
                ren.setParameter("{?PARAM_SHOW_SIZE}",String.valueOf(sizeLevel));
                
                ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}",String.valueOf(showPackContents));
                ren.setParameter("{?PARAM_SHOW_MODELS}",String.valueOf(showModels));
                
                ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
                
                
                // One setStringParameter call is made per business unit, all under the same
                // parameter name. When the list is empty, no call is made.
                for (int k=0; k<businessUnits.size(); k++)
                {
                    // Each entry is a BusinessUnit from the list that actionOk fetched with
                    // getAllBUPerSystemUser for the chosen plant and business unit bounds.
                    String code = ((BusinessUnit)businessUnits.get(k)).getCode();  
                    ren.setStringParameter("{?PARAM_BUSINESSUNITS}",String.valueOf(code));  
                }
                
                
                // If the setting cannot be read, the error is only logged and the value stays
                // false, so the report still runs.
                boolean delDays = false;
                try {
                    delDays = ProxyAppServer.getInstance().getBooleanSettingValue("DELIVERYDAYS_US");
                } catch (Exception e) {
                    // just put log that value of setting is not there, must not give error to user
                    ExceptionHandler.handleWithLogOnly(e, "");
                    delDays = false;
                }
                ren.setParameter("{?PARAM_DELIVERYDAYS_US}",String.valueOf(delDays));

                // An unticked preview box sends the report straight to the printing engine; a
                // ticked one opens the preview instead.
                if (!preview)
                {      
                    PrintingEngineManager.getInstance().print(ren);
                }
                else 
                {
                   PrintingEngineManager.getInstance().printPreview(ren);
                }
                       
            }
            catch (Exception e)
            {
                 ExceptionHandler.handle(e);
            }
             
        }

    }
  

}
