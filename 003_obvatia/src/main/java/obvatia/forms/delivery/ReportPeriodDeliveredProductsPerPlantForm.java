/*
 * Builds a report selection dialog for delivered products per plant over a run of weeks, then
 * validates the choices and starts the report. initializeMainPanel loads the translation bundle,
 * creates every control and lays it out, then calls fillDefaults. The "All" boxes, the combo
 * listeners and the set…SelectionEnabled helpers keep the fields in step: business units depend on
 * the plants, products depend on the product groups, and the business unit level needs the plant
 * level. actionOk turns the controls into a week span and code bounds, and loads the language and
 * business units from the application server. It then gives all values to a daemon thread, which
 * sets the report parameters and prints or previews the report.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JOptionPane;

public class ReportPeriodDeliveredProductsPerPlantForm extends ABSReportFormSelectionDialog {
	
	ABSResourceBundle res; // Reference to translation bundle.
	
	/**
	 * Section headings of the panel; they hold only translated text and have no listeners.
	 */
	JABSFaddingLabel lblWeekSelection; 
	JABSFaddingLabel lblPlantSelection;
	JABSFaddingLabel lblProductSelections;
	JABSFaddingLabel lblShowLevels;
	JABSFaddingLabel lblMiscellaneousSelection;
	// Component definition
	private javax.swing.JLabel lblYear;
	private javax.swing.JLabel lblFromWeek;
	private javax.swing.JLabel lblNoOfWeeks;
	/**
	 * Spin fields for the start year, the start week and the number of weeks; actionOk derives the
	 * end year and end week from these three.
	 */
	private JABSSpinField dfYear;
	private JABSSpinField dfMinWeek;
	private JABSSpinField dfNoOfWeeks;
	private javax.swing.JLabel lblFromPlant;
	private javax.swing.JLabel lblToPlant;
	private PlantComboBox cmbFromPlant;
	private PlantComboBox cmbToPlant;
	/**
	 * Each "All" box has a matching set…SelectionEnabled helper that enables or clears its from/to
	 * pair when the box is toggled.
	 */
	private JABSCheckBox cbAllPlants;
	private javax.swing.JLabel lblFromBusinessUnit;
	private javax.swing.JLabel lblToBusinessUnit;
	private BusinessUnitComboBox cmbFromBusinessUnit;
	private BusinessUnitComboBox cmbToBusinessUnit;
	private JABSCheckBox cbAllBusinessUnits;
	private javax.swing.JLabel lblFromMarketSegment;
	private javax.swing.JLabel lblToMarketSegment;
	private MarketSegmentComboBox cmbFromMarketSegment;
	private MarketSegmentComboBox cmbToMarketSegment;
	private JABSCheckBox cbAllMarketSegments;
	private javax.swing.JLabel lblTypeOfMerchandise;
	private JABSCheckBox cbGarments;
	private JABSCheckBox cbNonGarments;
	private JABSCheckBox cbEmblems;
	private JABSCheckBox cbSales;
	private JABSCheckBox cbResidentialItems;
	private JABSCheckBox cbAllMerchandiseTypes;
	private javax.swing.JLabel lblFromProductGroup;
	private javax.swing.JLabel lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox cbAllProductGroups;
	private javax.swing.JLabel lblFromProduct;
	private javax.swing.JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private javax.swing.JLabel lblFromFinishingMethod;
	private javax.swing.JLabel lblToFinishingMethod;
	private FinishingMethodComboBox cmbFromFinishingMethod;
	private FinishingMethodComboBox cmbToFinishingMethod;
	private JABSCheckBox cbAllFinishingMethods;
	/**
	 * Display options read as booleans in actionOk; the plant and business unit level boxes have
	 * listeners that tie them together.
	 */
	private JABSCheckBox cbShowPlantLevel;
	private JABSCheckBox cbShowBusinessUnitLevel;
	private JABSCheckBox cbShowMarketSegmentLevel;
	private JABSCheckBox cbShowProductGroupLevel;
	private JABSCheckBox cbShowSizeLevel;
	private JABSCheckBox cbShowPackContents;
	private JABSCheckBox cbShowModels;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;
	
	
	/**
	 * Used both to look up the stored print configuration in fillDefaults and to create the report
	 * engine in MyThread.run.
	 */
	private static final String reportName= "PeriodDeliveredProductsPerPlant.rpt";
	
	/** Creates new form ReportPeriodDeliveredProductsPerPlantForm */
	public ReportPeriodDeliveredProductsPerPlantForm(Frame f)throws Exception {
		super(f);
		// The title key is read from res, the bundle that initializeMainPanel also uses for every
		// label.
		setTitle(res.getString("titlePeriodDeliveredProductsPerPlantReport"));
		
	}
	
	/**
	 * Ticks all five merchandise types whatever the argument is. Unticking "All" therefore starts
	 * from a full selection, and ticking it again resets any boxes the user cleared.
	 */
	private void setMerchandiseTypeSelectionEnabled(boolean enabled) {
		cbGarments.setSelected(true);
		cbNonGarments.setSelected(true);
		cbEmblems.setSelected(true);
		cbSales.setSelected(true);
		cbResidentialItems.setSelected(true);
		// Only the enabled state depends on the argument, so the boxes stay ticked but locked
		// while "All" is ticked.
		cbNonGarments.setEnabled(enabled);
		cbGarments.setEnabled(enabled);
		cbEmblems.setEnabled(enabled);
		cbSales.setEnabled(enabled);
		cbResidentialItems.setEnabled(enabled);
	}
	
	
	/**
	 * Sets the initial state of every section. It runs at the end of initializeMainPanel because
	 * it touches components created there.
	 */
	private void fillDefaults() {
		// start 4 weeks back from today
		Date d2 = new Date(Calendar.getInstance().getTime().getTime());
		// The start date is four weeks before today, and the year and week number are both taken
		// from that date so they refer to the same week.
		d2 = ABSUtil.getDatePlusWeeks(d2, (-4));
		dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
		dfMinWeek.setIntValue(ABSUtil.getWeekNumber(d2));
		// Five weeks from a start four weeks back covers the start week through the current week,
		// which is also the largest value the spin field allows.
		dfNoOfWeeks.setIntValue(5);

		
		// Plants start as an explicit range rather than "All". setPlantSelectionEnabled(true)
		// selects the first and last plant as that range.
		cbAllPlants.setSelected(false);
		setPlantSelectionEnabled(true);
		
		
		
		
		
		
		// Business unit "All" can only be unticked when one plant is chosen at both ends. With a
		// single plant in the list, first and last are the same item, so the box becomes enabled.
		cbAllBusinessUnits.setSelected(true);
		if ( (cmbFromPlant.getSelectedItem() != null) && (cmbToPlant.getSelectedItem() != null) )
			cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
		else
			cbAllBusinessUnits.setEnabled(false);
		// Locks and clears the business unit combos so they hold no stale values from an earlier
		// plant.
		setBusinessUnitSelectionEnabled(false);
		
		
		
		cbAllMarketSegments.setSelected(true);
		cbAllMarketSegments.setEnabled(true);
		setMarketSegmentSelectionEnabled(false);
		
		// The helper ticks every merchandise type and locks the five boxes while "All" is ticked.
		cbAllMerchandiseTypes.setSelected(true);
		setMerchandiseTypeSelectionEnabled(false); 
		
		
		
	 	// Disabling product groups also forces products to "All" and locks that box, through
	 	// setProductGroupSelectionEnabled.
	 	cbAllProductGroups.setSelected(true);
		setProductGroupSelectionEnabled(false);
		
		
		
		// The finishing method lists are reloaded before the combos are cleared and locked.
		cmbFromFinishingMethod.refresh();
		cmbToFinishingMethod.refresh();
		cbAllFinishingMethods.setSelected(true);
		setFinishingMethodSelectionEnabled(false);
		
		cbSelections.setSelected(true);
                
		//jcheckbox for preview
		FormPrintConfiguration fpc =PrintingEngineManager.getInstance()
                .hasPrintConfiguration("ReportPeriodDeliveredProductsPerPlant", reportName, ABSSettings.getWorkstationSettings());
        // Preview is taken from the stored print configuration for this report and workstation;
        // with no stored configuration it defaults to ticked.
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
		
	}
	
	
	
	
	/**
	 * On disable it clears both group combos and forces products to "All" with the box locked. On
	 * enable it selects the full range, from the first entry to the last, and lets
	 * checkProductGroupSelection decide whether products can be narrowed.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled) {
		if (!enabled)	{
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
			cbAllProducts.setSelected(true);
			cbAllProducts.setEnabled(false);
			setProductSelectionEnabled(false);
		}
		// The enabled state is set between the two branches, so the clearing runs while the combos
		// are still enabled and the first/last selection runs after they are enabled.
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if (enabled)	{
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() -1);
			// Re-evaluates product selection against the newly selected group bounds, for example
			// locking product "All" when first and last differ.
			checkProductGroupSelection();
		}
	}
	
	/**
	 * Switches the product search fields on or off. When on, both fields are filtered by the
	 * selected product group. When off, the filter is reset with -1L and both fields are cleared.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);
		if (enabled)	{
			// With no group chosen on either side, the fields stay enabled but no group filter is
			// applied.
			if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
				return;
			// Both fields use the from group's ID. Product "All" can only be unticked when the
			// from and to groups are the same item (see checkProductGroupSelection), so the from
			// group stands for both.
			srfFromProduct.setFilterForProductGroup( ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID() );
			srfToProduct.setFilterForProductGroup( ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getID() );
		}
		else	{
			srfFromProduct.setFilterForProductGroup(-1L);
			srfToProduct.setFilterForProductGroup(-1L);
			srfFromProduct.clearField();
			srfToProduct.clearField();
		}
	}
	
	/**
	 * Same pattern as the other range helpers: clear on disable, then select first and last on
	 * enable so the default range spans the whole list.
	 */
	private void setFinishingMethodSelectionEnabled(boolean enabled) {
		if (!enabled)	{
			cmbFromFinishingMethod.clearField();
			cmbToFinishingMethod.clearField();
		}
		cmbFromFinishingMethod.setEnabled(enabled);
		cmbToFinishingMethod.setEnabled(enabled);
		if (enabled)	{
			cmbFromFinishingMethod.setSelectedIndex(0);
			// Selecting the last index of the to combo makes the initial range cover every
			// finishing method in the list.
			cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() -1);
		}
	}
	
	/**
	 * Here the combos are enabled or disabled first and only then emptied, by selecting null, or
	 * set to the full first-to-last range.
	 */
	private void setMarketSegmentSelectionEnabled(boolean enabled) {
		cmbFromMarketSegment.setEnabled(enabled);
		cmbToMarketSegment.setEnabled(enabled);
		if (!enabled)	{
			cmbFromMarketSegment.setSelectedItem(null);
			cmbToMarketSegment.setSelectedItem(null);
		}
		if (enabled)	{
			cmbFromMarketSegment.setSelectedIndex(0);
			cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() -1);
		}
	}
	
	/**
	 * On disable the plants are cleared, business units are forced to "All", and that box is
	 * locked, because business units can only be narrowed within one plant.
	 */
	private void setPlantSelectionEnabled(boolean enabled) {
		if (!enabled)	{
			cmbFromPlant.clearField();
			cmbToPlant.clearField();
			cbAllBusinessUnits.setSelected(true);
			cbAllBusinessUnits.setEnabled(false);
			setBusinessUnitSelectionEnabled(false);
		}
		cmbFromPlant.setEnabled(enabled);
		cmbToPlant.setEnabled(enabled);
		if (enabled)	{
			cmbFromPlant.setSelectedIndex(0);
			cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() -1);
			// Selecting the first and last plant changes the combos, so checkPlantSelection is
			// called to reset the business unit state for the new range.
			checkPlantSelection();
		}
	}
	/**
	 * Loads and enables the business unit combos only when both plants are chosen. On disable it
	 * empties them by selecting null.
	 */
	private void setBusinessUnitSelectionEnabled(boolean enabled) {
		if (!enabled)	{
			cmbFromBusinessUnit.setSelectedItem(null);
			cmbToBusinessUnit.setSelectedItem(null);
		}
		cmbFromBusinessUnit.setEnabled(enabled);
		cmbToBusinessUnit.setEnabled(enabled);
		if (enabled)	{
			if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
				return;
			// Both lists are filled from the from plant's ID. Business unit "All" can only be
			// unticked when the from and to plants are the same item (see checkPlantSelection), so
			// one plant serves both ends.
			cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
			cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
			// After loading, the range is set from the first to the last business unit of that
			// plant.
			cmbFromBusinessUnit.setSelectedIndex(0);
			cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() -1);
		}
	}
	
	/** Builds the components of the selection panel and fills in the defaults. */
	@Override
	public void initializeMainPanel() throws Exception {
		// The bundle is loaded first because every label and checkbox text below is read from it.
		res = ABSResourceBundle.getBundle("ReportPeriodDeliveredProductsPerPlantForm_Res");
		
		
		lblWeekSelection = new JABSFaddingLabel();
		lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
		
		
		lblYear = new javax.swing.JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		
		dfYear = new JABSSpinField();
		// Years are limited to 1980–2099, weeks to 1–53, and the number of weeks to 1–5. The end
		// week derived in actionOk is based on these limits.
		dfYear.setMinMaxValues(1980, 2099);
		lblYear.setLabelFor(dfYear);
		
		
		
		lblFromWeek = new javax.swing.JLabel();
		lblFromWeek.setText(res.getString("lblFromWeek_Text"));
		
		dfMinWeek = new JABSSpinField();
		dfMinWeek.setMinMaxValues(1, 53);
		lblFromWeek.setLabelFor(dfMinWeek);
		
		lblNoOfWeeks = new javax.swing.JLabel();
		lblNoOfWeeks.setText(res.getString("lblNoOfWeeks_Text"));
		
		dfNoOfWeeks = new JABSSpinField();
		dfNoOfWeeks.setMinMaxValues(1, 5);
		lblNoOfWeeks.setLabelFor(dfNoOfWeeks);
		
		
		lblPlantSelection = new JABSFaddingLabel();
		lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));
		
		
		lblFromPlant = new javax.swing.JLabel();
		lblFromPlant.setText(res.getString("lblFromPlant_Text"));
		// Both plant combos are built with the same factory call and list refresh, so they hold
		// the same items and an equals test between their selections can succeed.
		cmbFromPlant = PlantComboBox.createComboBox(false);
		cmbFromPlant.refreshForSystemUser(null);
		cmbFromPlant.setNotNull(true);
		cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change of the from or to plant resets business units to "All" and relocks the box
		// unless both ends now name the same plant.
		cmbFromPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				checkPlantSelection();
			}
		});
		lblToPlant = new javax.swing.JLabel();
		lblToPlant.setText(res.getString("lblTo"));
		cmbToPlant = PlantComboBox.createComboBox(false);
		cmbToPlant.refreshForSystemUser(null);
		cmbToPlant.setNotNull(true);
		cmbToPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToPlant.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				checkPlantSelection();
			}
		});
		linkFromToField(cmbFromPlant, cmbToPlant);
		
		cbAllPlants = new JABSCheckBox();
		cbAllPlants.setText(res.getString("lblAll"));
		// Ticking "All" disables the plant range and cascades into business units; unticking
		// re-enables the range with the first and last plant.
		cbAllPlants.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				setPlantSelectionEnabled(!cbAllPlants.isSelected());
			}
		});
		// The business unit combos are created empty here. They are filled only in
		// setBusinessUnitSelectionEnabled, once a single plant is chosen.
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
		linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
		
		cbAllBusinessUnits = new JABSCheckBox();
		cbAllBusinessUnits.setText(res.getString("lblAll"));
		// Unticking this box loads the business units of the chosen plant; ticking it clears and
		// locks both combos.
		cbAllBusinessUnits.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
			}
		});
		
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
		
		// Market segments are independent of the other sections; their box only toggles their own
		// combos.
		cbAllMarketSegments = new JABSCheckBox();
		cbAllMarketSegments.setText(res.getString("lblAll"));
		cbAllMarketSegments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
			}
		});
		
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res.getString("lblProductSelections_Text"));
		
		
		// Five merchandise type boxes. MyThread.run maps them to the codes Garments 2, Non
		// garments 1, Sales 3, Emblems 4 and Residential items 5.
		lblTypeOfMerchandise = new javax.swing.JLabel();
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
		// Unticking "All" unlocks the five type boxes, all ticked; ticking it locks them again,
		// all ticked.
		cbAllMerchandiseTypes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
			}
		});
		
		lblFromProductGroup = new javax.swing.JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setNotNull(true);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Any change of product group resets products to "All" and relocks that box unless both
		// ends name the same group.
		cmbFromProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				checkProductGroupSelection();
			}
		});
		lblToProductGroup = new javax.swing.JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setNotNull(true);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToProductGroup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				checkProductGroupSelection();
			}
		});
		linkFromToField(cmbFromProductGroup, cmbToProductGroup);
		
		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		// Toggling product group "All" cascades into the product section through
		// setProductGroupSelectionEnabled.
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});
		
		lblFromProduct = new javax.swing.JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		// The two product search fields are configured identically, so the from and to ends search
		// the same set of products.
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		// These are the same five merchandise type codes that MyThread.run sends to the report.
		srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfFromProduct.setSearchForNotExisting(true);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		lblToProduct = new javax.swing.JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
		srfToProduct.setSearchForNotExisting(true);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// The search fields start unfiltered by group; setProductSelectionEnabled applies the
		// group filter only when products are narrowed.
		linkFromToField(srfFromProduct, srfToProduct);
		
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		// Unticking product "All" is only possible when the box is enabled, which
		// checkProductGroupSelection allows only for a single product group.
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		lblFromFinishingMethod = new javax.swing.JLabel();
		lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
		// The finishing method lists are filled by refresh in fillDefaults, not here.
		cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromFinishingMethod.setNotNull(true);
		
		lblToFinishingMethod = new javax.swing.JLabel();
		lblToFinishingMethod.setText(res.getString("lblTo"));
		cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
		cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToFinishingMethod.setNotNull(true);
		linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
		
		// Finishing methods are independent of the other sections; the box only toggles their own
		// combos.
		cbAllFinishingMethods = new JABSCheckBox();
		cbAllFinishingMethods.setText(res.getString("lblAll"));
		cbAllFinishingMethods.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
			}
		});
		
		
		lblShowLevels = new JABSFaddingLabel();
		lblShowLevels.setText(res.getString("lblShowLevels_Text"));
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		
		cbShowPlantLevel = new JABSCheckBox();
		cbShowPlantLevel.setText(res.getString("cbShowPlantLevel_Text"));
		// Unticking the plant level also unticks the business unit level, so the business unit
		// level is never shown without the plant level.
		cbShowPlantLevel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (!cbShowPlantLevel.isSelected())
					cbShowBusinessUnitLevel.setSelected(false);
			}
		});
		
		cbShowBusinessUnitLevel = new JABSCheckBox();
		cbShowBusinessUnitLevel.setText(res.getString("cbShowBusinessUnitLevel_Text"));
		// The reverse rule: ticking the business unit level ticks the plant level as well.
		cbShowBusinessUnitLevel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (cbShowBusinessUnitLevel.isSelected())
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
		
		// Whether the chosen selections are printed with the report; fillDefaults ticks it.
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));
		
		// Chooses printPreview over print in MyThread.run; its default comes from the stored print
		// configuration.
		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));
                
		// Each section starts with a heading, followed by rows of a from combo, a to combo and an
		// "All" box in a fixed column.
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addFilledComponent(lblWeekSelection, 1, 1, 9, 1, 2 );
		mainPanel.addComponent(lblYear, 2, 1);
		mainPanel.addComponent(dfYear, 2, 2, 1, 1);
		mainPanel.addComponent(lblFromWeek, 3, 1);
		mainPanel.addComponent(dfMinWeek, 3, 2, 1, 1);
		mainPanel.addComponent(lblNoOfWeeks, 3, 3);
		mainPanel.addComponent(dfNoOfWeeks, 3, 4, 1, 1);
		
		
		mainPanel.addFilledComponent(lblPlantSelection, 4, 1, 9, 1, 2 );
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
		
		
		mainPanel.addFilledComponent(lblProductSelections, 8, 1, 9, 1, 2 );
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
		
		mainPanel.addFilledComponent(lblShowLevels, 13, 1, 5, 1, 2 );
		mainPanel.addFilledComponent(lblMiscellaneousSelection, 13, 6, 4, 1, 2 );
		
		mainPanel.addComponent(cbShowPlantLevel, 14, 1, 2, 1);
		mainPanel.addComponent(cbSelections, 14, 6, 2, 1);
		mainPanel.addComponent(cbShowBusinessUnitLevel, 15, 1, 2, 1);
		mainPanel.addComponent(cbPreview, 15, 6, 2, 1);
		mainPanel.addComponent(cbShowMarketSegmentLevel, 16, 1, 2, 1);
		mainPanel.addComponent(cbShowProductGroupLevel, 17, 1, 2, 1);
		mainPanel.addComponent(cbShowSizeLevel, 18, 1, 2, 1);
		mainPanel.addComponent(cbShowPackContents, 19, 1, 2, 1);
		mainPanel.addComponent(cbShowModels, 20, 1, 2, 1);
		
		// Defaults go in last, after every component exists and is placed.
		fillDefaults();
	}
	
	
	
	/**
	* This method checks the applied selections and if ok runs the report.
	* @return boolean
	* true if all went ok and false if an error occured.
	*/
	@Override
	public boolean actionOk() {
		int minyear;
		int maxyear;
		int minweek;
		int maxweek;
		int noofweeks;
		int weeksinyear;
		
		// Check for week selection
		minyear = dfYear.getIntValue();
		// A value of 0 in any of the three week fields stops the run with an error message and a
		// false return.
		if (minyear == (0)) {
			JOptionPane.showMessageDialog(this, res.getString("msgYear"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		minweek = dfMinWeek.getIntValue();
		if (minweek == (0)){
			JOptionPane.showMessageDialog(this, res.getString("msgWeek"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		noofweeks = dfNoOfWeeks.getIntValue();
		if (noofweeks == (0)){
			JOptionPane.showMessageDialog(this, res.getString("msgNumberOfWeeks"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Derives the end week and year. With 52 weeks in the year, start week 50 and 5 weeks
		// gives 50+5-52 = 3 > 1, so the end is week 2 of the next year (weeks 50, 51, 52, 1, 2).
		weeksinyear = ABSUtil.getWeeksInYear(minyear);
		// With start week 48 and 5 weeks, 48+5-52 = 1 is not > 1, so the span ends at week 52 of
		// the same year without wrapping.
		if (minweek + noofweeks - weeksinyear > 1 ){
			maxweek = minweek + noofweeks - weeksinyear - 1;
			maxyear = minyear + 1;
		}else{
			maxyear = minyear;
			maxweek = minweek + noofweeks - 1;
		}
		
		// Each range section follows the same pattern. If "All" is not ticked, both ends must be
		// chosen and the from code must not sort after the to code; if it is ticked, a space and
		// ZZZZZZ are sent as the bounds.
		String minPlant;
		String maxPlant;
		if (!cbAllPlants.isSelected()) {
			if (cmbFromPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinPlant"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minPlant = ( (Plant) cmbFromPlant.getSelectedItem()).getCode();
			if (cmbToPlant.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxPlant = ( (Plant) cmbToPlant.getSelectedItem()).getCode();
			// The check is a plain String comparison of codes. For example, from "B" and to "A" is
			// rejected, and "9" sorts after "10".
			if (minPlant.compareTo(maxPlant) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxPlant1"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			// A space and "ZZZZZZ" are passed as the plant bounds when all plants are selected;
			// the same bounds feed getAllBUPerSystemUser below.
			minPlant = " ";
			maxPlant = "ZZZZZZ";
		}
		
		
		String minBusinessUnit;
		String maxBusinessUnit;
		// Business units can only be narrowed within one plant, because their "All" box is locked
		// otherwise.
		if (!cbAllBusinessUnits.isSelected()) {
			if (cmbFromBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinBusinessUnit"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minBusinessUnit = ( (BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
			if (cmbToBusinessUnit.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxBusinessUnit = ( (BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
			if (minBusinessUnit.compareTo(maxBusinessUnit) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxBusinessUnit1"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else {
			minBusinessUnit = " ";
			maxBusinessUnit = "ZZZZZZ";
		}
		
		
		String minMarketSegment;
		String maxMarketSegment;
		// Market segment codes are validated the same way as plants.
		if (!cbAllMarketSegments.isSelected()) {
			if (cmbFromMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinMarketSegment"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minMarketSegment = ( (MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
			if (cmbToMarketSegment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxMarketSegment = ( (MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
			if (minMarketSegment.compareTo(maxMarketSegment) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxMarketSegment1"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
		else {
			minMarketSegment = " ";
			maxMarketSegment = "ZZZZZZ";
		}
		
		
		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Emblems;
                boolean type_Sales;
		boolean type_ResidentialItems;
		// When types are narrowed, at least one must remain ticked. This guarantees the list built
		// in MyThread.run is never empty.
		if (!cbAllMerchandiseTypes.isSelected()) {
			type_Garments              = cbGarments.isSelected();
			type_NonGarments           = cbNonGarments.isSelected();
			type_Sales                 = cbSales.isSelected();
			type_Emblems               = cbEmblems.isSelected();
			type_ResidentialItems      = cbResidentialItems.isSelected();
			if (type_Garments == false && type_NonGarments == false && type_Emblems == false  && type_Sales == false  && type_ResidentialItems == false)	{
				JOptionPane.showMessageDialog(this,	res.getString("msgMerchandise_type"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else	{
			type_Garments = true;
			type_NonGarments = true;
			type_Sales = true;
			type_Emblems  = true;
			type_ResidentialItems  = true;
		}
		
		String minProductGroup;
		String maxProductGroup;
		// Product group codes are validated the same way as plants.
		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup = ( (ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup = ( (ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup1"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
		else {
			minProductGroup = " ";
			maxProductGroup = "ZZZZZZ";
		}
		
		
		String minProduct;
		String maxProduct;
		// Products are validated from the selected product of each search field rather than from a
		// combo item.
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
		else {
			minProduct = " ";
			// The upper product bound has twelve Z characters, while the other code bounds have
			// six.
			maxProduct = "ZZZZZZZZZZZZ";
		}
		
		
		String minFinishingMethod;
		String maxFinishingMethod;
		// Finishing method codes are validated the same way as plants.
		if (!cbAllFinishingMethods.isSelected()) {
			if (cmbFromFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
			if (cmbToFinishingMethod.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
			if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"),
							res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
		else {
			minFinishingMethod = " ";
			maxFinishingMethod = "ZZZZZZ";
		}
		boolean showPackContents;
		boolean showModels;
		boolean plantLevel;
		boolean businessUnitLevel;
		boolean marketSegmentLevel;
		boolean productGroupLevel;
		boolean sizeLevel;
		boolean selections;
		boolean preview;
		
		// The display options need no validation and are copied straight from their boxes.
		showPackContents = cbShowPackContents.isSelected();
		showModels = cbShowModels.isSelected();
		plantLevel = cbShowPlantLevel.isSelected();
		businessUnitLevel = cbShowBusinessUnitLevel.isSelected();
		marketSegmentLevel = cbShowMarketSegmentLevel.isSelected();
		productGroupLevel = cbShowProductGroupLevel.isSelected();
		sizeLevel = cbShowSizeLevel.isSelected();
		selections = cbSelections.isSelected();
		preview = cbPreview.isSelected();
		
		Language language = null;
		// The current language is used when it translates descriptions; otherwise the language of
		// the current business unit's plant is used.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		// Starts empty; it is replaced by the list loaded from the server below.
		ArrayList businessUnits = new ArrayList();
		
		try {
			// The language is reloaded from the server by its ID before its code is read.
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(
					language.getID(), Language.class);
			// The business units sent to the report are those of the system user within the plant
			// and business unit bounds chosen above.
			businessUnits =  ProxyAppServer.getInstance().getPlantMgr().getAllBUPerSystemUser(
					minPlant, maxPlant, minBusinessUnit, maxBusinessUnit);
		}
		catch (Exception ex) {
			// A failure loading the language or business units is passed to ExceptionHandler, and
			// no report is started.
			ExceptionHandler.handle(ex);
			return false;
		}
		
		// Reached only when the language and business units above were loaded.
		String languageCode = language.getCode();
		
		try {
			
			// All selections are copied into the thread as plain values, so run reads no dialog
			// components.
			new MyThread(minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear,
			minPlant, maxPlant, minBusinessUnit, maxBusinessUnit,
			minMarketSegment, maxMarketSegment,
			type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems,
			minProductGroup, maxProductGroup,
			minProduct, maxProduct,
			minFinishingMethod, maxFinishingMethod,plantLevel, businessUnitLevel,
			marketSegmentLevel, productGroupLevel, sizeLevel, showPackContents, showModels, selections, preview, languageCode, businessUnits).start();
			// True is returned as soon as the thread starts, before the report has been printed.
			return true;
			
		} 
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}
	
	/**
	 * Called by the product group listeners and on enabling groups. It does nothing unless both
	 * groups are chosen; otherwise it resets products to "All", permits narrowing only for a
	 * single group, and clears the product fields.
	 */
	public void checkProductGroupSelection() {
		if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
			return;
		cbAllProducts.setSelected(true);
		// Equal from and to groups, for example the same group at both ends, enable the product
		// "All" box; any other pair locks it ticked.
		cbAllProducts.setEnabled(cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
		setProductSelectionEnabled(false);
	}
	
	/**
	 * Called by the plant listeners and on enabling plants. It does nothing unless both plants are
	 * chosen; otherwise it resets business units to "All", permits narrowing only for a single
	 * plant, and clears the business unit combos.
	 */
	public void checkPlantSelection() {
		if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null)
			return;
		cbAllBusinessUnits.setSelected(true);
		// Business units belong to one plant, so the box is enabled only when from and to plant
		// are the same item.
		cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
		setBusinessUnitSelectionEnabled(false);
	}
	
	/**
	 * Runs the report off the calling thread, using only the values captured in actionOk.
	 */
	private class MyThread extends Thread {
		int minyear;
		int maxyear;
		int minweek;
		int maxweek;
		int noofweeks;
		int weeksinyear;
		String minPlant;
		String maxPlant;
		String minBusinessUnit;
		String maxBusinessUnit;
		String minMarketSegment;
		String maxMarketSegment;
		boolean type_Garments;
		boolean type_NonGarments;
		boolean type_Sales;
		boolean type_Emblems;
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
		String languageCode;
		ArrayList businessUnits;
		
		MyThread(int minyear, int maxyear, int minweek, int maxweek, int noofweeks, int weeksinyear,
		String minPlant, String maxPlant, String minBusinessUnit, String maxBusinessUnit,
		String minMarketSegment, String maxMarketSegment,
		boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, boolean type_ResidentialItems,
		String minProductGroup, String maxProductGroup,
		String minProduct, String maxProduct,
		String minFinishingMethod, String maxFinishingMethod,
		boolean plantLevel, boolean businessUnitLevel,
		boolean marketSegmentLevel, boolean productGroupLevel, boolean sizeLevel,
		boolean showPackContents, boolean showModels, boolean selections,
		boolean preview, String languageCode, ArrayList businessUnits) throws RemoteException {
			// A daemon thread does not keep the JVM running on its own if the application exits
			// while the report is still being produced.
			this.setDaemon(true);
			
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
		
		/**
		 * Sets every report parameter as a string, adds the business unit codes one at a time,
		 * then prints or previews. Any exception is handed to ExceptionHandler.
		 */
		public void run() {
			try {
				
				// The same report file name is used for the print configuration lookup in
				// fillDefaults.
				ReportEngineNew ren = new ReportEngineNew(reportName);
				
				// The week span derived in actionOk is sent together with the number of weeks and
				// the weeks in the start year.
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
				// The report gets every selected merchandise type, comma separated; at least one is
				// selected.
				String types = "";
				// For example, with Garments and Sales ticked the string becomes ",2,3", and
				// substring(1) drops the leading comma to give "2,3".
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
				ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
				ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}",
				String.valueOf(maxFinishingMethod));
				
				// The show flags are sent as the strings "true" or "false" through String.valueOf.
				ren.setParameter("{?PARAM_SHOW_PLANTS}", String.valueOf(plantLevel));
				ren.setParameter("{?PARAM_SHOW_BUSINESSUNITS}", String.valueOf(businessUnitLevel));
				ren.setParameter("{?PARAM_SHOW_MARKETSEGMENTS}", String.valueOf(marketSegmentLevel));
				ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(productGroupLevel));
				ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(sizeLevel));
				ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}", String.valueOf(showPackContents));
				ren.setParameter("{?PARAM_SHOW_MODELS}", String.valueOf(showModels));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				
				String code;
				
				// setStringParameter is called once per business unit code under the same
				// parameter name, in the order the server returned them.
				for (int k=0; k< businessUnits.size(); k++){
					code = ((BusinessUnit)businessUnits.get(k)).getCode();
					ren.setStringParameter("{?PARAM_BUSINESSUNITS}",  String.valueOf(code));
				}
				
				// with a single business unit a placeholder code is added as a second value
				if (businessUnits.size() == 1) {
					ren.setStringParameter("{?PARAM_BUSINESSUNITS}",String.valueOf(new String("DummyBUCodeWhenOnly1BU")));
				}
				
				// The preview flag chooses between printing directly and showing a preview.
				if (!preview)
					 PrintingEngineManager.getInstance().print(ren);
				else
					 PrintingEngineManager.getInstance().printPreview(ren);
			}
			catch (Exception e) {
				// Errors raised while building or printing the report are handled on this thread;
				// actionOk has already returned true by then.
				ExceptionHandler.handle(e);
			}
		}
	}
}
