/*
 * Collects filter ranges for a yearly report of delivered products per plant, validates them and
 * prints or previews the report on a background thread. initializeMainPanel creates the controls,
 * wires the listeners that keep dependent ranges consistent, lays them out and ends with
 * fillDefaults. Each All check box switches its pair of from and to fields through a set...Enabled
 * method, and a change in the plant range or product group range resets the business unit or
 * product range below it. actionOk reads and checks every control, loads the language and business
 * unit list from the application server, and hands copies of all values to MyThread, which sets
 * the report parameters and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.MarketSegmentComboBox;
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
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Form for the Delivered Products Report
 */
public class ReportYearDeliveredProductsPerPlantForm extends ABSReportFormSelectionDialog {
	
    /**
     * Resource bundle for every caption and every error message. It is looked up at the start of
     * initializeMainPanel and is assigned nowhere else, so anything that reads it depends on that
     * method having run.
     */
    ABSResourceBundle res;

    /**
     * Section header labels. They have no listeners and serve only as titles over the groups of
     * rows in mainPanel.
     */
    JABSFaddingLabel lblWeekSelection;
    JABSFaddingLabel lblPlantSelection;
    JABSFaddingLabel lblProductSelections;
    JABSFaddingLabel lblShowLevels;
    JABSFaddingLabel lblMiscellaneousSelection;
    /**
     * None of the control fields below has an initializer. Java runs a subclass's field
     * initializers only after super(f) returns, so an initializer here would overwrite anything
     * assigned while the superclass constructor was still running.
     */
    private JLabel lblFromYear;
    /**
     * Year bounds of the report window. initializeMainPanel limits them to 1980 through 2099, and
     * actionOk treats a read-back value of 0 as a missing year.
     */
    private JABSSpinField dfMinYear;
    private JLabel lblToYear;
    private JABSSpinField dfMaxYear;    
    
    /**
     * Period bounds, limited to 1 through 13. actionOk turns a period p into weeks (p-1)*4+1
     * through p*4, except that period 13 runs to week 53.
     */
    private JLabel lblFromPeriod;
    private JABSSpinField dfMinPeriod;
    private JLabel lblToPeriod;
    private JABSSpinField dfMaxPeriod;    
    
    /**
     * Plant range. Both boxes hold Plant objects, and actionOk compares their codes as strings.
     * When cbAllPlants is ticked, the boxes are cleared and disabled, and the business unit range
     * is forced to All.
     */
    private JLabel lblFromPlant;
    private JLabel lblToPlant;
    private PlantComboBox cmbFromPlant;
    private PlantComboBox cmbToPlant;
    private JABSCheckBox  cbAllPlants;
    
    /**
     * Business unit range. The two lists are filled only by setBusinessUnitSelectionEnabled(true),
     * from the plant in cmbFromPlant. cbAllBusinessUnits is enabled by fillDefaults and
     * checkPlantSelection only while both plant boxes hold equal plants.
     */
    private JLabel lblFromBusinessUnit;
    private JLabel lblToBusinessUnit;
    private BusinessUnitComboBox cmbFromBusinessUnit;
    private BusinessUnitComboBox cmbToBusinessUnit;
    private JABSCheckBox cbAllBusinessUnits;
    
    /**
     * Market segment range. Unlike the other ranges, turning it off sets both boxes to no selected
     * item rather than calling clearField.
     */
    private JLabel lblFromMarketSegment;
    private JLabel lblToMarketSegment;
    private MarketSegmentComboBox cmbFromMarketSegment;
    private MarketSegmentComboBox cmbToMarketSegment;
    private JABSCheckBox cbAllMarketSegments;

    /**
     * Five merchandise type boxes plus an All box. With All ticked, actionOk treats all five types
     * as chosen, whatever the boxes show. Otherwise at least one box must be ticked.
     */
    private JLabel lblTypeOfMerchandise;
    private JABSCheckBox cbGarments;
    private JABSCheckBox cbNonGarments;
    private JABSCheckBox cbEmblems;
    private JABSCheckBox cbSales;
    private JABSCheckBox cbResidentialItems;
    private JABSCheckBox cbAllMerchandiseTypes;
    
    /**
     * Product group range. A change in either box runs checkProductGroupSelection, which re-ticks
     * cbAllProducts and lets it be unticked only when both boxes hold equal groups.
     */
    private JLabel lblFromProductGroup;
    private JLabel lblToProductGroup;
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;
    
    /**
     * Product range, entered in search fields instead of combo boxes. When enabled, the fields are
     * filtered by the group in cmbFromProductGroup. When disabled, they are cleared and the group
     * filter is set to -1L.
     */
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    
    /**
     * Finishing method range. Nothing else in the form depends on it, and its boxes are refreshed
     * in fillDefaults.
     */
    private JLabel lblFromFinishingMethod;
    private JLabel lblToFinishingMethod;
    private FinishingMethodComboBox cmbFromFinishingMethod;
    private FinishingMethodComboBox cmbToFinishingMethod;
    private JABSCheckBox cbAllFinishingMethods;

    /**
     * Report level switches. Their listeners keep the business unit level from being on while the
     * plant level is off: unticking plant unticks business unit, and ticking business unit ticks
     * plant. The other five switches go to the report as they stand.
     */
    private JABSCheckBox cbShowPlantLevel;
    private JABSCheckBox cbShowBusinessUnitLevel;
    private JABSCheckBox cbShowMarketSegmentLevel;
    private JABSCheckBox cbShowProductGroupLevel;
    private JABSCheckBox cbShowSizeLevel;
    private JABSCheckBox cbShowPackContents;
    private JABSCheckBox cbShowModels;

    /**
     * cbSelections defaults to ticked. cbPreview defaults to the stored print configuration for
     * this workstation, and MyThread uses it to choose between preview and direct printing.
     */
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPreview;

    /**
     * Report file opened by ReportEngineNew in MyThread.run. fillDefaults passes the same file
     * name as a literal when it looks up the print configuration, so the two strings must name the
     * same report for the stored preview setting to apply.
     */
    private final static String reportName = "YearReportDeliveredProductsPerPlant.rpt"; 

    /**
     * Constructor
     */
    public ReportYearDeliveredProductsPerPlantForm(Frame f) throws Exception {
        // setTitle reads res, and res is assigned only in initializeMainPanel. So by the time
        // super(f) returns, that method must already have run, or getString would be called on
        // null.
        super(f);
        setTitle(res.getString("titleYearDeliveredProductsPerPlantReport"));
    }

    /**
     * Ticks all five type boxes first and only then enables or disables them. When disabled under
     * All, the boxes stay ticked, which matches how actionOk treats All. When All is unticked, the
     * user starts from a full set to narrow down rather than from an empty one.
     */
    private void setMerchandiseTypeSelectionEnabled(boolean enabled) {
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
     * Fill default values
     */
    private void fillDefaults() {

        Calendar cal =  Calendar.getInstance();
        Date d2 = new Date( cal.getTime().getTime() );
       	// The default window is worked out from the date one week before now, not from today.
       	d2 = ABSUtil.getDatePlusWeeks(d2, -1);
        
       	// The week number of that date, divided by 4 with integer division, becomes the default
       	// last period. Week 22 gives 22 / 4 = 5, and week 53 gives 13.
       	dfMaxPeriod.setIntValue(ABSUtil.getWeekNumber(d2)/4);
        int maxperiod = dfMaxPeriod.getIntValue();
        // A result of 0 (week numbers 1 to 3 divide to 0) selects no period of that week's year.
        // The defaults then fall back to periods 1 through 13 of the year before, with both year
        // fields set to getYearNumberOfWeek minus one.
        if (maxperiod == 0) 
        	{
        	dfMaxPeriod.setIntValue(13);
            dfMinPeriod.setIntValue(1);
        	dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2)-1);
            dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2)-1);
        	}
        else
        	{
            // Otherwise the window starts at the period after the last one. With maxperiod 5, the
            // range is period 6 of the previous year to period 5 of this year, 13 periods in all.
            // With maxperiod 13, 13 % 13 + 1 = 1 and the year offset is 0, giving periods 1 to 13
            // of one year. Both cases pass the 13-period rule in actionOk.
            dfMinPeriod.setIntValue(maxperiod % 13 + 1);
            dfMinYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2) - (maxperiod >= 13 ? 0 : 1));
            dfMaxYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
        	}
            
        // Plants default to an explicit full range, not to All. setPlantSelectionEnabled(true)
        // selects the first and last plant and runs checkPlantSelection.
        cbAllPlants.setSelected(false);
        setPlantSelectionEnabled(true);
        
        // This repeats what checkPlantSelection does. It also handles a plant box with no
        // selection, where checkPlantSelection returns early, by disabling cbAllBusinessUnits
        // outright.
        cbAllBusinessUnits.setSelected(true);
        if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
        {
            cbAllBusinessUnits.setEnabled(false);
        }
        else
        {
            cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
        }
        setBusinessUnitSelectionEnabled(false);

        // Market segments, merchandise types, product groups and finishing methods all start at
        // All, with their own fields disabled or locked.
        cbAllMarketSegments.setSelected(true);
        cbAllMarketSegments.setEnabled(true);
        setMarketSegmentSelectionEnabled(false);
        
        cbAllMerchandiseTypes.setSelected(true);
        setMerchandiseTypeSelectionEnabled(false);
        
        cbAllProductGroups.setSelected(true);
        setProductGroupSelectionEnabled(false);
        
        // The two finishing method boxes are refreshed here, before their All box is ticked and
        // setFinishingMethodSelectionEnabled(false) clears them.
        cmbFromFinishingMethod.refresh();
        cmbToFinishingMethod.refresh();
        cbAllFinishingMethods.setSelected(true);
        setFinishingMethodSelectionEnabled(false);

        cbSelections.setSelected(true);
        // The stored configuration is looked up by form name, report file and workstation
        // settings. When none exists, fpc is null and the report defaults to preview instead of
        // direct printing.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportYearDeliveredProductsPerPlant", 
																		"YearReportDeliveredProductsPerPlant.rpt", 
																		ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }


    /**
     * Turning the group range off clears both boxes. It also ticks and disables cbAllProducts and
     * clears the product fields, so a product range can never stay active without a chosen group.
     */
    private void setProductGroupSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromProductGroup.clearField();
            cmbToProductGroup.clearField();
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled(false);
            setProductSelectionEnabled(false);
        }

        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);

        // Enabling starts from the widest range, from the first item to the last. It then lets
        // checkProductGroupSelection decide whether cbAllProducts may be unticked; with a single
        // group in the list, both ends are equal and it can be.
        if (enabled) {
            cmbFromProductGroup.setSelectedIndex(0);
            cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
            checkProductGroupSelection();
        }
    }

    /**
     * Enabling returns early, leaving the existing group filter in place, while either group box
     * is empty. checkProductGroupSelection enables cbAllProducts only when both boxes hold equal
     * groups, which is why the group in cmbFromProductGroup is used for both search fields.
     */
    private void setProductSelectionEnabled(boolean enabled) {
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);

        if (enabled) {
            if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
                return;

            srfFromProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
            srfToProduct.setFilterForProductGroup(((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID());
        }
        else {
            // A filter value of -1L is set on both fields when the product range is turned off,
            // and then both fields are cleared.
            srfFromProduct.setFilterForProductGroup(-1L);
            srfToProduct.setFilterForProductGroup(-1L);

            srfFromProduct.clearField();
            srfToProduct.clearField();
        }

    }


    /**
     * Disabling clears both boxes. Enabling selects the first and last method, so the user starts
     * from the whole list.
     */
    private void setFinishingMethodSelectionEnabled(boolean enabled) {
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
     * Disabling sets no selected item in either box. Enabling selects the first and last segment,
     * so unticking All starts from the full range.
     */
    private void setMarketSegmentSelectionEnabled(boolean enabled) {
        cmbFromMarketSegment.setEnabled(enabled);
        cmbToMarketSegment.setEnabled(enabled);
        if (!enabled)
        {
        	cmbFromMarketSegment.setSelectedItem(null);
        	cmbToMarketSegment.setSelectedItem(null);
        }


        if ( enabled ){
        	cmbFromMarketSegment.setSelectedIndex(0);
        	cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize()-1);
        }
        
    }

    /**
     * Turning the plant range off clears both boxes and forces business units to All, disabled and
     * with nothing selected. Turning it on selects the first and last plant and runs
     * checkPlantSelection, which decides whether cbAllBusinessUnits may be unticked.
     */
    private void setPlantSelectionEnabled(boolean enabled) {
        if (!enabled) {
            cmbFromPlant.clearField();
            cmbToPlant.clearField();
            cbAllBusinessUnits.setSelected(true);
            cbAllBusinessUnits.setEnabled(false);
            setBusinessUnitSelectionEnabled(false);
        }

        cmbFromPlant.setEnabled(enabled);
        cmbToPlant.setEnabled(enabled);

        if (enabled) {
            cmbFromPlant.setSelectedIndex(0);
            cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize()-1);
            checkPlantSelection();
        }
    }

    /**
     * Both business unit lists are repopulated each time the range is turned on, so they follow
     * the current plant choice. If either plant box is empty, the boxes are enabled but neither
     * filled nor given a selection.
     */
    private void setBusinessUnitSelectionEnabled(boolean enabled) {
        if (!enabled) {
        	cmbFromBusinessUnit.setSelectedItem(null);
        	cmbToBusinessUnit.setSelectedItem(null);
        }
        cmbFromBusinessUnit.setEnabled(enabled);
        cmbToBusinessUnit.setEnabled(enabled);
        if (enabled) {
            if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
                return;
            // cbAllBusinessUnits is enabled by checkPlantSelection and fillDefaults only when both
            // plant boxes hold equal plants. That is why the plant in cmbFromPlant is used to fill
            // both lists.
            cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant)cmbFromPlant.getSelectedItem()).getID());
            cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant)cmbFromPlant.getSelectedItem()).getID());
            cmbFromBusinessUnit.setSelectedIndex(0);
            cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize()-1);
        }
    }

    /**
     * Put field labels and fields on the panel..
     */
    public void initializeMainPanel() throws Exception {
        // resource
        res = (ABSResourceBundle)ABSResourceBundle.getBundle("ReportYearDeliveredProductsPerPlantForm_Res");
        
        // labels
        lblWeekSelection = new JABSFaddingLabel();
        // Every caption below comes from res, so the bundle lookup just above must stay first in
        // this method.
        lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
        
        lblFromYear = new JLabel();
        lblFromYear.setText(res.getString("lblFromYear_Text"));
        // fields
        dfMinYear = new JABSSpinField();
        dfMinYear.setMinMaxValues(1980, 2099);
        lblFromYear.setLabelFor(dfMinYear); 
        
        lblToYear = new JLabel();
        lblToYear.setText(res.getString("lblToYear_Text"));
        // fields
        dfMaxYear = new JABSSpinField();
        dfMaxYear.setMinMaxValues(1980, 2099);
        lblToYear.setLabelFor(dfMaxYear);

        lblFromPeriod = new JLabel();
        lblFromPeriod.setText(res.getString("lblFromPeriod_Text"));
        // fields
        dfMinPeriod = new JABSSpinField();
        dfMinPeriod.setMinMaxValues(1, 13);
        lblFromPeriod.setLabelFor(dfMinPeriod); 
        
        lblToPeriod = new JLabel();
        lblToPeriod.setText(res.getString("lblTo"));
        // fields
        dfMaxPeriod = new JABSSpinField();
        dfMaxPeriod.setMinMaxValues(1, 13);
        lblToPeriod.setLabelFor(dfMaxPeriod);
        
        // labels
        lblPlantSelection = new JABSFaddingLabel(); 
        lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));
        
        lblFromPlant = new JLabel();
        lblFromPlant.setText(res.getString("lblFromPlant_Text"));
        // fields
        cmbFromPlant = PlantComboBox.createComboBox(false);
        // Both plant boxes are filled by the same call with the same argument. The first-to-last
        // default in setPlantSelectionEnabled relies on the two lists matching.
        cmbFromPlant.refreshForSystemUser(null);
        cmbFromPlant.setNotNull(true);
        cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change of the From plant goes through checkPlantSelection, which puts business units
        // back to All and re-evaluates whether they may be narrowed. The To plant below gets the
        // same listener.
        cmbFromPlant.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkPlantSelection();
            }
        });
        // to label
        lblToPlant = new JLabel();
        lblToPlant.setText(res.getString("lblTo"));
        // to field
        cmbToPlant = PlantComboBox.createComboBox(false);
        cmbToPlant.refreshForSystemUser(null);
        cmbToPlant.setNotNull(true);
        cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToPlant.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkPlantSelection();
            }
        });

        // link these two fields together
        linkFromToField(cmbFromPlant, cmbToPlant);

        // all
        cbAllPlants = new JABSCheckBox();
        cbAllPlants.setText(res.getString("lblAll"));
        // Ticking All clears and locks the plant boxes and the business unit range. Unticking it
        // restores the full plant range.
        cbAllPlants.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setPlantSelectionEnabled(!cbAllPlants.isSelected());
            }
        });

        
        // BUSINESSUNIT
        // from label
        lblFromBusinessUnit = new JLabel();
        lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
        // from field
        cmbFromBusinessUnit = new BusinessUnitComboBox();
        // Business unit boxes start empty. They get their items only when the business unit All
        // box is unticked, which requires one plant to be chosen.
        cmbFromBusinessUnit.setNotNull(true);
        cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // to label
        lblToBusinessUnit = new JLabel();
        lblToBusinessUnit.setText(res.getString("lblTo"));
        // to field
        cmbToBusinessUnit = new BusinessUnitComboBox();
        cmbToBusinessUnit.setNotNull(true);
        cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // link these two fields together
        linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
        // all
        cbAllBusinessUnits = new JABSCheckBox();
        cbAllBusinessUnits.setText(res.getString("lblAll"));
        // Ticking All empties and disables the business unit boxes. Unticking fills them for the
        // chosen plant and selects the first and last unit.
        cbAllBusinessUnits.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
            }
        });

        // select marketsegment
        lblFromMarketSegment = new JLabel();
        lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
        // from field
        cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
        // Market segment boxes are marked not null like the other range boxes. Their All listener
        // below enables them with the full range or sets them to no selection.
        cmbFromMarketSegment.setNotNull(true);
        cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        // to label
        lblToMarketSegment = new JLabel();
        lblToMarketSegment.setText(res.getString("lblTo"));
        // to field
        cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
        cmbToMarketSegment.setNotNull(true);
        cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        // link
        linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);

        // all
        cbAllMarketSegments = new JABSCheckBox();
        cbAllMarketSegments.setText(res.getString("lblAll"));
        cbAllMarketSegments.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
            }
        });
        
        // Product selections
        lblProductSelections = new JABSFaddingLabel(); 
        lblProductSelections.setText(res.getString("lblProductSelections_Text"));

	    // type of merchandise
	    lblTypeOfMerchandise = new JLabel();
	    lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));

        // type of merchandise checkboxes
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
        // Ticking All disables the five type boxes, and unticking enables them.
        // setMerchandiseTypeSelectionEnabled re-ticks all five in both cases.
        cbAllMerchandiseTypes.addActionListener(new ActionListener()
		{
		    public void actionPerformed(ActionEvent e)
		    {
		        setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
		    }
		});
	
	    // Product groups
		lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        // from field
        cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbFromProductGroup.setNotNull(true);
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Any change of either group box runs checkProductGroupSelection. The product range is
        // then put back to All and its search fields are cleared.
        cmbFromProductGroup.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkProductGroupSelection();
            }
        });
        // to label
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("lblTo"));
        // to field
        cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
        cmbToProductGroup.setNotNull(true);
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checkProductGroupSelection();
            }
        });
        // link these two fields together
        linkFromToField(cmbFromProductGroup, cmbToProductGroup);
        // all
        cbAllProductGroups = new JABSCheckBox();
        cbAllProductGroups.setText(res.getString("lblAll"));
        // Ticking All clears and locks the group boxes and forces products to All. Unticking
        // restores the full group range.
        cbAllProductGroups.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
            }
        });

	    // Products
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        // from field
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        // The To search field below gets the same type, allowed merchandise types,
        // search-for-not-existing and active-filter settings. Both ends therefore search the same
        // set of products.
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfFromProduct.setSearchForNotExisting(true);
        srfFromProduct.setFilterForActive(false);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // to label
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("lblTo"));
        // to field
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
        srfToProduct.setSearchForNotExisting(true);
        srfToProduct.setFilterForActive(false);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // link these two fields together
        linkFromToField(srfFromProduct, srfToProduct);
        // all
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        // Unticking All enables both search fields filtered by the chosen group. Ticking it clears
        // them and removes the filter with -1L.
        cbAllProducts.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });

	    // Finishing methods
        lblFromFinishingMethod = new JLabel();
        lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
        // from field
        cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromFinishingMethod.setNotNull(true);
        // to label
        lblToFinishingMethod = new JLabel();
        lblToFinishingMethod.setText(res.getString("lblTo"));
        // to field
        cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToFinishingMethod.setNotNull(true);
        // link these two fields together
        linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
        // all
        cbAllFinishingMethods = new JABSCheckBox();
        cbAllFinishingMethods.setText(res.getString("lblAll"));
        cbAllFinishingMethods.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
            }
        });
		
        // show levels
        lblShowLevels = new JABSFaddingLabel();
        lblShowLevels.setText(res.getString("lblShowLevels_Text"));
        
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

        cbShowPlantLevel = new JABSCheckBox();
        cbShowPlantLevel.setText(res.getString("cbShowPlantLevel_Text"));
        // setSelected on a Swing check box does not fire action events. So the change made here
        // does not trigger the business unit listener, and the two listeners cannot loop.
        cbShowPlantLevel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if ( !cbShowPlantLevel.isSelected() )
                    cbShowBusinessUnitLevel.setSelected(false);
            }
        });
        
        cbShowBusinessUnitLevel = new JABSCheckBox();
        cbShowBusinessUnitLevel.setText(res.getString("cbShowBusinessUnitLevel_Text"));
        // This is the other half of the plant and business unit rule: a business unit level
        // without the plant level above it is never left selected by the user.
        cbShowBusinessUnitLevel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (cbShowBusinessUnitLevel.isSelected() )
                    cbShowPlantLevel.setSelected(true);
                
            }
        });
        
        cbShowMarketSegmentLevel = new JABSCheckBox();
        cbShowMarketSegmentLevel.setText(res.getString("cbShowMarketSegmentLevel_Text"));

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
        
        // main panel
        mainPanel = new ABSGridBagPanel();
        
        // Each filter row below places a from label and field, a to label and field, and an All
        // box at the same column arguments as the other rows. Only the first argument changes from
        // row to row.
        mainPanel.addFilledComponent(lblWeekSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        // Year Selection
        mainPanel.addComponent(lblFromYear, 2, 1);
        mainPanel.addComponent(dfMinYear, 2, 2, 1, 1);
        mainPanel.addComponent(lblToYear, 2, 5);        
        mainPanel.addComponent(dfMaxYear, 2, 6, 1, 1);
        
        // Period selection
        mainPanel.addComponent(lblFromPeriod, 3, 1);
        mainPanel.addComponent(dfMinPeriod, 3, 2, 1, 1);
        mainPanel.addComponent(lblToPeriod, 3, 5);        
        mainPanel.addComponent(dfMaxPeriod, 3, 6, 1, 1);
        
        // Plant Selection
        mainPanel.addFilledComponent(lblPlantSelection, 4, 1, 9, 1, GridBagConstraints.HORIZONTAL);

        mainPanel.addComponent(lblFromPlant, 5, 1);
        mainPanel.addComponent(cmbFromPlant, 5, 2, 3, 1);
        mainPanel.addComponent(lblToPlant, 5, 5);        
        mainPanel.addComponent(cmbToPlant, 5, 6, 3, 1);
        mainPanel.addComponent(cbAllPlants, 5, 9, 1, 1);
        
        mainPanel.addComponent(lblFromBusinessUnit, 6, 1);
        mainPanel.addComponent(cmbFromBusinessUnit, 6, 2, 3, 1);
        mainPanel.addComponent(lblToBusinessUnit, 6, 5);        
        mainPanel.addComponent(cmbToBusinessUnit, 6, 6, 3, 1);
        mainPanel.addComponent(cbAllBusinessUnits, 6, 9, 1, 1);

        mainPanel.addComponent(lblFromMarketSegment, 7, 1);        
        mainPanel.addComponent(cmbFromMarketSegment, 7, 2, 3, 1);
        mainPanel.addComponent(lblToMarketSegment, 7, 5);        
        mainPanel.addComponent(cmbToMarketSegment, 7, 6, 3, 1);
        mainPanel.addComponent(cbAllMarketSegments, 7, 9, 1, 1);

        // Product Selection Section
        mainPanel.addFilledComponent(lblProductSelections, 8, 1, 9, 1, GridBagConstraints.HORIZONTAL);
	
        mainPanel.addComponent(lblTypeOfMerchandise, 9, 1);
        mainPanel.addComponent(cbNonGarments, 9, 2, 1, 1);
        mainPanel.addComponent(cbGarments, 9, 3, 1, 1);
        mainPanel.addComponent(cbSales, 9, 4, 1, 1);
        mainPanel.addComponent(cbEmblems, 9, 6, 1, 1);
        mainPanel.addComponent(cbResidentialItems, 9, 7, 1, 1);
        mainPanel.addComponent(cbAllMerchandiseTypes, 9, 9, 1, 1);

        mainPanel.addComponent(lblFromProductGroup, 10, 1);
        mainPanel.addComponent(cmbFromProductGroup, 10, 2, 3, 1);
        mainPanel.addComponent(lblToProductGroup, 10, 5);        
        mainPanel.addComponent(cmbToProductGroup, 10, 6, 3, 1);
        mainPanel.addComponent(cbAllProductGroups, 10, 9, 1, 1);

        mainPanel.addComponent(lblFromProduct, 11, 1);
        mainPanel.addComponent(srfFromProduct, 11, 2, 3, 1);
        mainPanel.addComponent(lblToProduct, 11, 5);        
        mainPanel.addComponent(srfToProduct, 11, 6, 3, 1);
        mainPanel.addComponent(cbAllProducts, 11, 9, 1, 1);
        
        mainPanel.addComponent(lblFromFinishingMethod, 12, 1);                
        mainPanel.addComponent(cmbFromFinishingMethod, 12, 2, 3, 1);
        mainPanel.addComponent(lblToFinishingMethod, 12, 5);        
        mainPanel.addComponent(cmbToFinishingMethod, 12, 6, 3, 1);
        mainPanel.addComponent(cbAllFinishingMethods, 12, 9, 1, 1);

        // Levels
        mainPanel.addFilledComponent(lblShowLevels, 13, 1, 5, 1, GridBagConstraints.HORIZONTAL);
        
        // Miscellaneous Section
        mainPanel.addFilledComponent(lblMiscellaneousSelection, 13, 6, 4, 1, GridBagConstraints.HORIZONTAL);

        // The show-level boxes and the two miscellaneous boxes share rows side by side under their
        // two headers.
        mainPanel.addComponent(cbShowPlantLevel, 14, 1, 2, 1);
        mainPanel.addComponent(cbSelections, 14, 6, 2, 1);

        mainPanel.addComponent(cbShowBusinessUnitLevel, 15, 1, 2, 1);
        mainPanel.addComponent(cbPreview, 15, 6, 2, 1);

        mainPanel.addComponent(cbShowMarketSegmentLevel, 16, 1, 2, 1);

        mainPanel.addComponent(cbShowProductGroupLevel, 17, 1, 2, 1);

        mainPanel.addComponent(cbShowSizeLevel, 18, 1, 2, 1);
        
        mainPanel.addComponent(cbShowPackContents, 19, 1, 2, 1);

        mainPanel.addComponent(cbShowModels, 20, 1, 2, 1);
        
        // set default values
        fillDefaults();
    }

    /**
     * Constructs a thread to generate the report.
     */
    public boolean actionOk() {
        // A 0 read back from any of the four spin fields is reported as missing before any range
        // rule is checked.
        int minyear = dfMinYear.getIntValue();
        int maxyear = dfMaxYear.getIntValue();
        int minperiod = dfMinPeriod.getIntValue();
        int maxperiod = dfMaxPeriod.getIntValue();
        
        // check requirements
        if (minyear == 0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMinimum_Year_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (maxyear == 0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMaximum_Year_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (minperiod == 0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMinimum_period_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (maxperiod == 0) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMaximum_period_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // The end year may not be before the start year. Further rules below allow at most one
        // year boundary.
        if (maxyear < minyear) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMaximum_year_should"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Within one year, the start period may not come after the end period. For example,
        // periods 4 to 4 give a single period and pass.
        if (maxyear == minyear) {
            if (minperiod > maxperiod) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaximum_period_should"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        // More than one year apart always exceeds 13 periods, so this is refused with the same
        // message as the next check.
        if (maxyear > (minyear + 1)) {
            JOptionPane.showMessageDialog(this,
                                          res.getString("msgMaximum_13_periods"),
                                          res.getString("msgError"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Across two years, the end period must be below the start period, which caps the window
        // at 13 periods. Year Y period 6 to Y+1 period 5 is 13 periods and passes. Y period 6 to
        // Y+1 period 6 would be 14 and is refused.
        if (maxyear == (minyear + 1)) {
            if (maxperiod >= minperiod) {
                JOptionPane.showMessageDialog(this,
                        res.getString("msgMaximum_13_periods"),
        res.getString("msgError"),
    JOptionPane.ERROR_MESSAGE);
    return false;
            }
        }
        
        // Each period covers four weeks. Min period 3 gives min week (3-1)*4+1 = 9, and max period
        // 12 gives max week 48. Period 13 is stretched to week 53 instead of 52.
        int minweek = (minperiod -1) * 4 + 1;
        int maxweek = 0;
        if ( maxperiod == 13 )
        	maxweek = 53;
        else
        	maxweek = maxperiod * 4;
        
        // The week count comes from the start year only. It is passed to the report along with the
        // week bounds.
        int weeksinyear = ABSUtil.getWeeksInYear(minyear);   
        
        // START OF PLANT SELECTION DATA ====================================
        String minPlant = null;
        String maxPlant = null;
        // Both plants must be chosen and their codes in order. Codes are compared with
        // String.compareTo, so ordering is by character: "10" sorts before "9".
        if (!cbAllPlants.isSelected()) {
            if (cmbFromPlant.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinPlant"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minPlant = ((Plant)cmbFromPlant.getSelectedItem()).getCode();

            if (cmbToPlant.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxPlant"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxPlant = ((Plant)cmbToPlant.getSelectedItem()).getCode();

            if (minPlant.compareTo(maxPlant) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxPlant1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            // With All ticked, the range is sent as a single space to "ZZZZZZ". Codes are compared
            // as strings, so any code that sorts between those two falls inside. Business units,
            // market segments, product groups and finishing methods use the same pair.
            minPlant = " ";
            maxPlant = "ZZZZZZ";
        }
        // END OF PLANT SELECTION DATA ======================================
        
        
        // START OF BUSINESSUNIT SELECTION DATA ==========================================
        String minBusinessUnit = null;
        String maxBusinessUnit = null;
        // Same checks as for plants: each end must be chosen, and the From code may not sort after
        // the To code.
        if (!cbAllBusinessUnits.isSelected()) {
            if (cmbFromBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinBusinessUnit"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minBusinessUnit = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();

            if (cmbToBusinessUnit.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxBusinessUnit"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxBusinessUnit = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();

            if (minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxBusinessUnit1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minBusinessUnit = " ";
            maxBusinessUnit = "ZZZZZZ";
        }

        // END OF BUSINESSUNIT SELECTION DATA ==================================
        
        // START OF MARKETSEGMENT SELECTION DATA ================================
        String minMarketSegment = null;
        String maxMarketSegment = null;
        // Same checks as for plants, applied to market segment codes.
        if (!cbAllMarketSegments.isSelected()) {
            if (cmbFromMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinMarketSegment"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minMarketSegment = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();

            if (cmbToMarketSegment.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxMarketSegment"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxMarketSegment = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();

            if (minMarketSegment.compareTo(maxMarketSegment) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxMarketSegment1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minMarketSegment = " ";
            maxMarketSegment = "ZZZZZZ";
        }
                
        // END OF MARKETSEGMENT SELECTION DATA ===================================
        
        // START OF TYPE OF MERCHANDISE DATA =====================================
        boolean type_Garments;
        boolean type_NonGarments;
        boolean type_Emblems;
        boolean type_Sales;
        boolean type_ResidentialItems;
        // At least one type must remain ticked when All is off; otherwise MyThread would build an
        // empty type list.
        if (!cbAllMerchandiseTypes.isSelected()) {
        	type_Garments = cbGarments.isSelected();
        	type_NonGarments = cbNonGarments.isSelected();
        	type_Emblems = cbEmblems.isSelected();
        	type_Sales = cbSales.isSelected();
        	type_ResidentialItems = cbResidentialItems.isSelected();
            if (!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales && !type_ResidentialItems) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMerchandise_type"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            type_Garments = true;
            type_NonGarments = true;
            type_Emblems = true;
            type_Sales = true;
            type_ResidentialItems = true;
        }
        // END OF TYPE OF MERCHANDISE DATA =======================================

        // START OF PRODUCTGROUP SELECTION DATA ==================================
        String minProductGroup = null;
        String maxProductGroup = null;
        // Same checks as for plants, applied to product group codes.
        if (!cbAllProductGroups.isSelected()) {
            if (cmbFromProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinProductGroup"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();

            if (cmbToProductGroup.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxProductGroup"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();

            if (minProductGroup.compareTo(maxProductGroup) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxProductGroup1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZ";
        }
        // END OF PRODUCTGROUP SELECTION DATA ====================================

        // START OF PRODUCT SELECTION DATA ==================================
        String minProduct = null;
        String maxProduct = null;
        // Products are read through getSelectedProduct instead of a combo box selection, but they
        // follow the same rules: both ends chosen and codes in order.
        if (!cbAllProducts.isSelected()) {
            if (srfFromProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinProduct"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode();

            if (srfToProduct.getSelectedProduct() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxProduct"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxProduct = srfToProduct.getSelectedProduct().getCode();

            if (minProduct.compareTo(maxProduct) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxProduct1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minProduct = " ";
            // The product upper bound is twelve Z characters, where the other ranges use six.
            maxProduct = "ZZZZZZZZZZZZ";
        }
        // END OF PRODUCT SELECTION DATA ====================================

        // START OF FINISHINGMETHOD SELECTION =============================        
        String minFinishingMethod = null;
        String maxFinishingMethod = null;		
        if (!cbAllFinishingMethods.isSelected()) {
            if (cmbFromFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMinFinishingMethod"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();

            if (cmbToFinishingMethod.getSelectedItem() == null) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxFinishingMethod"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();

            if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgMaxFinishingMethod1"),
                                              res.getString("msgError"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        else {
            minFinishingMethod = " ";
            maxFinishingMethod = "ZZZZZZ";
            }
        
        // END OF FINISHINGMETHOD SELECTION =============================
        	
        // START OF SHOW LEVELS AND MISCELLANEOUS SELECTION  =============================        
        boolean showPackContents = cbShowPackContents.isSelected();
        boolean showModels = cbShowModels.isSelected();        
        boolean plantLevel = cbShowPlantLevel.isSelected();
        boolean businessUnitLevel = cbShowBusinessUnitLevel.isSelected();
        boolean marketSegmentLevel = cbShowMarketSegmentLevel.isSelected();
        boolean productGroupLevel = cbShowProductGroupLevel.isSelected();
        boolean sizeLevel = cbShowSizeLevel.isSelected();                
        boolean selections = cbSelections.isSelected();
        boolean preview = cbPreview.isSelected();
        Language language = null;
        // The session language is used when it is marked to translate descriptions. Otherwise the
        // language of the current business unit's plant is used.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription())
        	{
        	language = ABSSettings.getCurrentLanguage();
        	}
        else
        	{
        	language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();	
        	}
        ArrayList businessUnits = new ArrayList();
        // Both server calls share one try block. If either fails, the error goes to
        // ExceptionHandler and no report is started.
        try { 
            // The Language is reloaded by its ID from the server, and only its code is passed to
            // the report.
            language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
            // The business unit list is fetched for the plant and business unit bounds computed
            // above, so it follows the same ranges that go to the report.
            businessUnits = ProxyAppServer.getInstance().getPlantMgr().getAllBUPerSystemUser(minPlant, maxPlant, minBusinessUnit, maxBusinessUnit);
            } 
        catch (Exception ex) 
        {
            ExceptionHandler.handle(ex);
            return false;
        }
    	// Only the code leaves the form; MyThread never sees the Language object.
    	String languageCode = language.getCode(); 
        try
        {
            // Every value is passed to the thread as a copy or a fresh local. The thread reads no
            // controls, so later changes in the dialog do not affect a report that is already
            // running.
            Thread t = new MyThread( minyear, maxyear, minperiod, maxperiod, minweek, maxweek, weeksinyear,
                    				minPlant, maxPlant, minBusinessUnit, maxBusinessUnit, minMarketSegment, maxMarketSegment,                     
                    				type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems, 
                    				minProductGroup, maxProductGroup,
                    				minProduct, maxProduct, minFinishingMethod, maxFinishingMethod, 
                    				plantLevel, businessUnitLevel, marketSegmentLevel, productGroupLevel, sizeLevel,
                    				showPackContents, showModels, selections, preview, languageCode, businessUnits);
            // true is returned as soon as the thread starts. Errors during report generation are
            // reported later by ExceptionHandler inside run, not through this return value.
            t.start();
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return false;
        }
    }
   
    /**
     * When the product group range changes, reset the product selection to all products
     * and clear the product search fields.
     */
    public void checkProductGroupSelection() {
        // Does nothing while either box has no selection. Groups are compared with equals on the
        // selected objects, so picking the same group at both ends is what makes a product range
        // available.
        if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
            return;

        cbAllProducts.setSelected(true);
        cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));

        setProductSelectionEnabled(false);
    }

    /**
     * When the plant range changes, reset the business unit selection to all business units.
     */
    public void checkPlantSelection() {
        // Does nothing while either box has no selection. Only equal plants at both ends let
        // cbAllBusinessUnits be unticked, and setBusinessUnitSelectionEnabled(false) then empties
        // and locks the business unit boxes.
        if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
            return;

        cbAllBusinessUnits.setSelected(true);
        cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));

        setBusinessUnitSelectionEnabled(false);
    }


    /**
     * Thread that generates the report with given parameter values.
     */
    private class MyThread
    extends Thread
    {
		/**
		 * Copy of the validated selections taken in actionOk. The fields are set once by the
		 * constructor and are read only by run.
		 */
		String languageCode;
        int minyear;
        int maxyear;
        int minperiod;
        int maxperiod;
        int minweek;
        int maxweek;
        int weeksinyear; 
        String minPlant;
        String maxPlant;
        String minBusinessUnit;
        String maxBusinessUnit;
        String minMarketSegment;
        String maxMarketSegment;
        boolean type_Garments;
        boolean type_NonGarments;
        boolean type_Emblems;
        boolean type_Sales;
        boolean type_ResidentialItems;
        String minProductGroup;
        String maxProductGroup;
        String minProduct;
        String maxProduct;
        String minFinishingMethod;
        String maxFinishingMethod;
    	boolean plantLevel;
		boolean businessUnitLevel;
		boolean marketSegmentLevel;
		boolean productGroupLevel;
		boolean sizeLevel;
		boolean showPackContents;
		boolean showModels;
		boolean selections;
		boolean preview;
		ArrayList businessUnits;

        MyThread(int minyear, int maxyear, int minperiod, int maxperiod, int minweek, int maxweek, int weeksinyear,
                 String minPlant, String maxPlant, String minBusinessUnit, String maxBusinessUnit, String minMarketSegment, String maxMarketSegment,  
                 boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, boolean type_ResidentialItems, 
                 String minProductGroup, String maxProductGroup, 
                 String minProduct, String maxProduct, String minFinishingMethod, String maxFinishingMethod,

                 boolean plantLevel, boolean businessUnitLevel, boolean marketSegmentLevel, boolean productGroupLevel, boolean sizeLevel,
                 boolean showPackContents, boolean showModels, boolean selections, boolean preview, String languageCode, ArrayList businessUnits)
        throws RemoteException
        {
            super();
            // A daemon thread does not keep the JVM running once all non-daemon threads have
            // ended.
            setDaemon(true);
            
            this.minyear = minyear;
            this.maxyear = maxyear;
            this.minperiod = minperiod;
            this.maxperiod = maxperiod;
            this.minweek = minweek;
            this.maxweek = maxweek;
            this.weeksinyear = weeksinyear;
            
            this.minPlant = minPlant;
            this.maxPlant = maxPlant;
            this.minBusinessUnit = minBusinessUnit;
            this.maxBusinessUnit = maxBusinessUnit;
            this.minMarketSegment = minMarketSegment;
            this.maxMarketSegment = maxMarketSegment;
            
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
            this.marketSegmentLevel = marketSegmentLevel;
            this.productGroupLevel = productGroupLevel;
            this.sizeLevel = sizeLevel;

            this.showPackContents = showPackContents;
            this.showModels = showModels;
            
            this.selections = selections;
            this.preview = preview;
           
            this.languageCode = languageCode;
            
    		this.businessUnits = businessUnits;
        }

        public void run()
        {
            try
            { 	
            	// Each parameter is set by name. Every value is turned into a string first, so the
            	// booleans reach the report as "true" or "false".
            	ReportEngineNew ren = new ReportEngineNew(ReportYearDeliveredProductsPerPlantForm.reportName);
            	ren.setParameter("{?PARAM_MIN_YEAR}", String.valueOf(minyear));
                ren.setParameter("{?PARAM_MAX_YEAR}", String.valueOf(maxyear));
                ren.setParameter("{?PARAM_MIN_PERIOD}", String.valueOf(minperiod));
                ren.setParameter("{?PARAM_MAX_PERIOD}", String.valueOf(maxperiod));            
                ren.setParameter("{?PARAM_MIN_WEEK}", String.valueOf(minweek));
                ren.setParameter("{?PARAM_MAX_WEEK}", String.valueOf(maxweek));
                ren.setParameter("{?PARAM_WEEKS_IN_YEAR}", String.valueOf(weeksinyear));
                
                ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
                ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
                ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnit));
                ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnit));
                ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
                ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
                
            	// Each ticked type adds its code to the one comma separated parameter, in the order
            	// 2, 1, 4, 3, 5. With All ticked, all five are in it. The codes are the same
            	// five allowed in the product search fields.
            	String types = "";
            	if (type_Garments)  types += ",2";
            	if (type_NonGarments)  types += ",1";
            	if (type_Emblems)  types += ",4";
            	if (type_Sales)  types += ",3";
            	if (type_ResidentialItems)  types += ",5";
            	// substring(1) drops the leading comma, so Garments plus Sales turn ",2,3" into
            	// "2,3". actionOk refuses a selection with no type, so types is never empty here.
            	ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
 
            	ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
                ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
                ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
                ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
                ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
                ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
                ren.setParameter("{?PARAM_SHOW_PLANTS}", String.valueOf(plantLevel));
                ren.setParameter("{?PARAM_SHOW_BUSINESSUNITS}", String.valueOf(businessUnitLevel));
                ren.setParameter("{?PARAM_SHOW_MARKETSEGMENTS}", String.valueOf(marketSegmentLevel));
                ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(productGroupLevel));
                ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(sizeLevel));
                ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}", String.valueOf(showPackContents));
                ren.setParameter("{?PARAM_SHOW_MODELS}", String.valueOf(showModels));
                ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
                ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
                
                // One setStringParameter call is made per business unit, all under the same
                // parameter name and in list order. An empty list adds none.
                for (int k=0; k<businessUnits.size(); k++) {
      			  String code = ((BusinessUnit)businessUnits.get(k)).getCode();
      			  ren.setStringParameter("{?PARAM_BUSINESSUNITS}", String.valueOf(code));
      			}
                // When preview is false the report goes straight to the printer; when it is true
                // it is shown as a preview.
                if (!preview) PrintingEngineManager.getInstance().print(ren);
				else PrintingEngineManager.getInstance().printPreview(ren);
            }
            catch (Exception e)
            {
                // Any failure while building or printing the report goes to ExceptionHandler, and
                // the thread then ends.
                ExceptionHandler.handle(e);
            }
        }
    }
    
    
}
