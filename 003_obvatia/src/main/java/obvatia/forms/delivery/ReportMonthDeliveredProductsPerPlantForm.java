/*
 * Collects the filters for a monthly report of delivered products per plant and hands them to the
 * printing engine. initializeMainPanel builds the controls and ends by calling fillDefaults, and
 * the res bundle it loads also supplies the title that the constructor sets. Each From/To pair has
 * an All box whose listener turns the pair on or off through a set...SelectionEnabled helper.
 * Choosing plants also resets the business-unit filter, because business units can only be picked
 * when both plant combos hold the same plant. actionOk checks the form, turns each filter into
 * min/max codes, and starts a daemon MyThread that fills the report parameters and prints or
 * previews.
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
import obvatia.forms.customer.MonthComboBox;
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
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog built on ABSReportFormSelectionDialog: this class supplies the main panel and the OK
 * handling, and MyThread produces the report from values copied out of the form.
 */
public class ReportMonthDeliveredProductsPerPlantForm extends ABSReportFormSelectionDialog {
  /**
   * Resource bundle for every caption and message. It is assigned only in initializeMainPanel, so
   * the constructor and actionOk both need that method to have run first.
   */
  ABSResourceBundle res;
  
  /**
   * Section headings that split the grid into month, plant, product, level and miscellaneous
   * areas.
   */
  JABSFaddingLabel lblMonthSelection;
  JABSFaddingLabel lblPlantSelection;
  JABSFaddingLabel lblProductSelections;
  JABSFaddingLabel lblShowLevels;
  JABSFaddingLabel lblMiscellaneousSelection;
  
  private JLabel lblYear;
  private JABSSpinField dfYear;
  private JLabel lblMonth;
  private MonthComboBox cmbMonth;
  private JLabel lblFromPlant;
  private JLabel lblToPlant;
  private PlantComboBox cmbFromPlant;
  private PlantComboBox cmbToPlant;
  /**
   * Each "All" box below sits in column 9 next to its From/To pair. When it is ticked, its helper
   * disables the pair, and actionOk sends the widest code range instead of the pair's values.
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
  private JLabel lblTypeOfMerchandise;
  private JABSCheckBox cbGarments;
  private JABSCheckBox cbNonGarments;
  private JABSCheckBox cbEmblems;
  private JABSCheckBox cbSales;
  private JABSCheckBox cbResidentialItems;
  private JABSCheckBox cbAllMerchandiseTypes;
  private JLabel lblFromProductGroup;
  private JLabel lblToProductGroup;
  private ProductGroupComboBox cmbFromProductGroup;
  private ProductGroupComboBox cmbToProductGroup;
  private JABSCheckBox cbAllProductGroups;
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  private JLabel lblFromFinishingMethod;
  private JLabel lblToFinishingMethod;
  private FinishingMethodComboBox cmbFromFinishingMethod;
  private FinishingMethodComboBox cmbToFinishingMethod;
  private JABSCheckBox cbAllFinishingMethods;
  private JABSCheckBox cbShowPlantLevel;
  private JABSCheckBox cbShowBusinessUnitLevel;
  private JABSCheckBox cbShowMarketSegmentLevel;
  private JABSCheckBox cbProductGroupLevel;
  private JABSCheckBox cbSizeLevel;
  private JABSCheckBox cbShowPackContents;
  private JABSCheckBox cbShowModels;
  private JABSCheckBox cbSelections;
  /**
   * Chooses between printPreview and a direct print. Its default comes from the saved print
   * configuration in fillDefaults.
   */
  private JABSCheckBox cbPreview;
  
  /**
   * Report file name used both to look up the saved print configuration and to create the
   * ReportEngineNew in MyThread.
   */
  private static final String reportName = "MonthReportDeliveredProductsPerPlant.rpt";

  /**
   * Only forwards the frame; all controls are created in initializeMainPanel.
   */
  public ReportMonthDeliveredProductsPerPlantForm(Frame f) throws Exception {
    super(f);
    // Reads res, which is assigned only in initializeMainPanel, so that method must already have
    // run by the time super(f) returns.
    setTitle(res.getString("titleMonthReportProductsPerPlant"));
  }
  
  /**
   * Ticks all five merchandise boxes whatever the argument is, so turning the group on or off
   * always starts from "everything selected". Only the enabled state depends on the argument.
   */
  private void setMerchandiseTypeSelectionEnabled(boolean enabled) {
    cbGarments.setSelected(true);
    cbNonGarments.setSelected(true);
    cbEmblems.setSelected(true);
    cbSales.setSelected(true);
    cbResidentialItems.setSelected(true);
    // When the All box is ticked these are disabled but still ticked. actionOk ignores them in
    // that case and sends all five types itself.
    cbNonGarments.setEnabled(enabled);
    cbGarments.setEnabled(enabled);
    cbEmblems.setEnabled(enabled);
    cbSales.setEnabled(enabled);
    cbResidentialItems.setEnabled(enabled);
  }

  /**
   * Puts the form into its starting state: last week's month, a plant range from the first to the
   * last plant, every other filter on All, the selection summary on, and preview taken from the
   * stored configuration.
   */
  private void fillDefaults() {

    // Goes back one week from today, so early in a month the default is the previous month. For
    // example, on the 3rd of March the date becomes the 24th of February, which gives February of
    // that year. In the first week of January it gives December of the year before.
    Date d2 = new Date(Calendar.getInstance().getTime().getTime());
    d2 = ABSUtil.getDatePlusWeeks(d2, -1);

    Calendar cal = Calendar.getInstance();
    cal.setTime(d2);
    dfYear.setIntValue(cal.get(Calendar.YEAR));
    // The month number minus one is used as the zero-based combo index, so month 2 selects index
    // 1.
    cmbMonth.setSelectedIndex(ABSUtil.getMonthNumber(d2) - 1);

    // Unticking All and enabling the plant pair selects the first and last plants. That in turn
    // runs checkPlantSelection.
    cbAllPlants.setSelected(false);
    setPlantSelectionEnabled(true);

    // Does the same as checkPlantSelection: business units start on All, and their All box can be
    // unticked only when From and To name the same plant. If either combo is empty, the box stays
    // disabled.
    cbAllBusinessUnits.setSelected(true);
    if (cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null) {
      cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
    }
    else {
      cbAllBusinessUnits.setEnabled(false);
    }
    setBusinessUnitSelectionEnabled(false);

    cbAllMarketSegments.setSelected(true);
    cbAllMarketSegments.setEnabled(true);
    setMarketSegmentSelectionEnabled(false);

    // All merchandise types are selected and their individual boxes are locked.
    cbAllMerchandiseTypes.setSelected(true);
    setMerchandiseTypeSelectionEnabled(false);

    cbAllProductGroups.setSelected(true);
    setProductGroupSelectionEnabled(false);

    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);

    // The finishing-method lists are reloaded each time defaults are applied, before both combos
    // are cleared and disabled.
    cmbFromFinishingMethod.refresh();
    cmbToFinishingMethod.refresh();
    cbAllFinishingMethods.setSelected(true);
    setFinishingMethodSelectionEnabled(false);
    cbSelections.setSelected(true);

    // If no print configuration is stored for this form, report and workstation, the result is
    // null and preview is switched on by default.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportMonthDeliveredProductsPerPlant", reportName, ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
  }

  /**
   * Disabling clears both combos before locking them. Enabling opens the widest range, from the
   * first entry to the last one in the To model.
   */
  private void setProductGroupSelectionEnabled(boolean enabled) {
    if (!enabled) {
      // Cleared values matter because actionOk reads the combos only when All is unticked, and the
      // next enable selects fresh bounds anyway.
      cmbFromProductGroup.clearField();
      cmbToProductGroup.clearField();
    }
    cmbFromProductGroup.setEnabled(enabled);
    cmbToProductGroup.setEnabled(enabled);
    if (enabled) {
      cmbFromProductGroup.setSelectedIndex(0);
      // The last index is size minus one. If the list were empty this would be -1, which in Swing
      // clears the selection.
      cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
    }
  }
  
  /**
   * Unlike the combo pairs, enabling the product search fields does not preset any bounds, so the
   * user must fill both before actionOk accepts them.
   */
  private void setProductSelectionEnabled(boolean enabled) {
    if (enabled) {
      srfFromProduct.setEnabled(true);
      srfToProduct.setEnabled(true);
    }
    else {
      srfFromProduct.clearField();
      srfToProduct.clearField();
      srfFromProduct.setEnabled(false);
      srfToProduct.setEnabled(false);
    }

  }

  /**
   * Called from both plant combo listeners and from setPlantSelectionEnabled. Any change of plant
   * sends business units back to All. Their All box is enabled only when From equals To, for
   * example P1..P1 but not P1..P3.
   */
  public void checkPlantSelection() {
    if (cmbFromPlant.getSelectedItem() != null && cmbToPlant.getSelectedItem() != null) {

      cbAllBusinessUnits.setSelected(true);
      // Business units are loaded per plant in setBusinessUnitSelectionEnabled, so a single shared
      // plant is the only case where they can be chosen.
      cbAllBusinessUnits.setEnabled(cmbFromPlant.getSelectedItem().equals(cmbToPlant.getSelectedItem()));
      setBusinessUnitSelectionEnabled(false);
    }
    else {
      // If either plant is missing, the business-unit controls are left exactly as they were.
      return;
    }
  }

  /**
   * Same pattern as the product-group helper: clear and lock when disabled, first-to-last range
   * when enabled.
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
      cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize() - 1);
    }
  }

  /**
   * The enabled state is set first. After that, disabling empties the selection with null, and
   * enabling selects the first and last segments.
   */
  private void setMarketSegmentSelectionEnabled(boolean enabled) {
    cmbFromMarketSegment.setEnabled(enabled);
    cmbToMarketSegment.setEnabled(enabled);

    if (!enabled) {
      cmbFromMarketSegment.setSelectedItem(null);
      cmbToMarketSegment.setSelectedItem(null);
    }

    if (enabled) {
      cmbFromMarketSegment.setSelectedIndex(0);
      cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
    }
  }

  /**
   * Disabling clears both plants and forces business units to All with their box locked, since no
   * single plant is chosen. Enabling selects the full plant range and then rechecks the
   * business-unit rule.
   */
  private void setPlantSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromPlant.clearField();
      cmbToPlant.clearField();
      // This must happen before the combos are cleared and locked, so that business units never
      // stay open once the plant range is gone.
      cbAllBusinessUnits.setSelected(true);
      cbAllBusinessUnits.setEnabled(false);
      setBusinessUnitSelectionEnabled(false);
    }
    cmbFromPlant.setEnabled(enabled);
    cmbToPlant.setEnabled(enabled);

    if (enabled) {
      cmbFromPlant.setSelectedIndex(0);
      cmbToPlant.setSelectedIndex(cmbToPlant.getModel().getSize() - 1);

      // If the plant list has one entry, From and To both land on it and the business-unit All box
      // becomes available. With several plants it stays disabled.
      checkPlantSelection();
    }
  }

  /**
   * Business-unit lists are filled only when the filter is enabled. That can happen only through
   * the All box, which is enabled only when both plant combos hold the same plant.
   */
  private void setBusinessUnitSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromBusinessUnit.setSelectedItem(null);
      cmbToBusinessUnit.setSelectedItem(null);
    }
    cmbFromBusinessUnit.setEnabled(enabled);
    cmbToBusinessUnit.setEnabled(enabled);
    if (enabled) {
      // If either plant is empty, the combos are enabled but stay unpopulated.
      if (cmbFromPlant.getSelectedItem() == null || cmbToPlant.getSelectedItem() == null) {
        return;
      }
      else {
        // Both lists are filled from the From plant's ID. Because both plants are equal whenever
        // this branch can be reached, this is the one selected plant.
        cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
        cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUserAndPlant(((Plant) cmbFromPlant.getSelectedItem()).getID());
        cmbFromBusinessUnit.setSelectedIndex(0);
        cmbToBusinessUnit.setSelectedIndex(cmbToBusinessUnit.getModel().getSize() - 1);
      }
    }
  }

  /**
   * Builds every control, wires the All-box and level listeners, lays them out row by row in a
   * nine-column grid, and finally applies the defaults. The listeners and fillDefaults depend on
   * all fields existing, so fillDefaults has to stay last.
   */
  public void initializeMainPanel() throws Exception {

    // This has to come first: every caption below and the constructor's title read from this
    // bundle.
    res = ABSResourceBundle.getBundle("ReportMonthDeliveredProductsPerPlantForm_Res");

    lblMonthSelection = new JABSFaddingLabel();
    lblMonthSelection.setText(res.getString("lblMonthSelection_Text"));
    lblYear = new JLabel();
    lblYear.setText(res.getString("lblYear_Text"));
    dfYear = new JABSSpinField();
    // The spinner limits the year to 1980–2099. actionOk still rejects the value 0 separately.
    dfYear.setMinMaxValues(1980, 2099);
    lblYear.setLabelFor(dfYear);
    lblMonth = new JLabel();
    lblMonth.setText(res.getString("lblMonth_Text"));
    cmbMonth = new MonthComboBox();
    MonthComboBox.createComboBox();
    lblMonth.setLabelFor(cmbMonth);
    lblPlantSelection = new JABSFaddingLabel();
    lblPlantSelection.setText(res.getString("lblPlantSelection_Text"));
    lblFromPlant = new JLabel();
    lblFromPlant.setText(res.getString("lblFromPlant_Text"));
    cmbFromPlant = PlantComboBox.createComboBox(false);
    cmbFromPlant.refreshForSystemUser(null);
    cmbFromPlant.setNotNull(true);
    cmbFromPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Every change of the From plant reruns the business-unit rule, and the To plant listener
    // below does the same.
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
    this.linkFromToField(cmbFromPlant, cmbToPlant);
    cbAllPlants = new JABSCheckBox();
    cbAllPlants.setText(res.getString("lblAll"));
    // Ticking All locks the plant range and forces business units to All. Unticking reopens the
    // first-to-last plant range.
    cbAllPlants.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setPlantSelectionEnabled(!cbAllPlants.isSelected());
      }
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
    this.linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("lblAll"));
    // This box is enabled only for a single plant, so unticking it fills the business-unit lists
    // for that plant.
    cbAllBusinessUnits.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
      }
    });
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
    this.linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
    cbAllMarketSegments = new JABSCheckBox();
    cbAllMarketSegments.setText(res.getString("lblAll"));
    cbAllMarketSegments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
      }
    });
    lblProductSelections = new JABSFaddingLabel();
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
    cbResidentialItems .setText(res.getString("ResidentialItems"));
    cbAllMerchandiseTypes = new JABSCheckBox();
    cbAllMerchandiseTypes.setText(res.getString("lblAll"));
    cbAllMerchandiseTypes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setMerchandiseTypeSelectionEnabled(!cbAllMerchandiseTypes.isSelected());
      }
    });
    lblShowLevels = new JABSFaddingLabel();
    lblShowLevels.setText(res.getString("lblShowLevels_Text"));
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblTo"));
    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    this.linkFromToField(cmbFromProductGroup, cmbToProductGroup);
    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("lblAll"));
    cbAllProductGroups.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
      }
    });
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setType('B');
    // The same five merchandise codes that MyThread can send in PARAM_TYPE_OF_MERCHANDISE are
    // allowed in both product search fields.
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    // Both product fields are set up the same way, including searching for products that do not
    // exist and not filtering on active products.
    srfFromProduct.setSearchForNotExisting(true);
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblTo"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    srfToProduct.setSearchForNotExisting(true);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    this.linkFromToField(srfFromProduct, srfToProduct);
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("lblAll"));
    cbAllProducts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });
    lblFromFinishingMethod = new JLabel();
    lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
    cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromFinishingMethod.setNotNull(true);
    lblToFinishingMethod = new JLabel();
    lblToFinishingMethod.setText(res.getString("lblTo"));
    cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToFinishingMethod.setNotNull(true);
    this.linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);
    cbAllFinishingMethods = new JABSCheckBox();
    cbAllFinishingMethods.setText(res.getString("lblAll"));
    cbAllFinishingMethods.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
      }
    });
    cbShowPlantLevel = new JABSCheckBox();
    cbShowPlantLevel.setText(res.getString("cbShowPlantLevel_Text"));
    // Showing business units needs the plant level. Unticking plants therefore also unticks
    // business units, and the next listener ticks plants whenever business units are ticked.
    cbShowPlantLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!cbShowPlantLevel.isSelected()) {
          cbShowBusinessUnitLevel.setSelected(false);
        }
      }
    });
    cbShowBusinessUnitLevel = new JABSCheckBox();
    cbShowBusinessUnitLevel.setText(res.getString("cbShowBusinessUnitLevel_Text"));
    cbShowBusinessUnitLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (cbShowBusinessUnitLevel.isSelected()) {
          cbShowPlantLevel.setSelected(true);
        }
      }
    });
    cbShowMarketSegmentLevel = new JABSCheckBox();
    cbShowMarketSegmentLevel.setText(res.getString("cbShowMarketSegmentLevel_Text"));
    cbProductGroupLevel = new JABSCheckBox();
    cbProductGroupLevel.setText(res.getString("cbProductGroupLevel_Text"));
    cbShowPackContents = new JABSCheckBox();
    cbShowPackContents.setText(res.getString("cbShowPackContents_Text"));
    cbShowModels = new JABSCheckBox();
    cbShowModels.setText(res.getString("cbShowModels_Text"));
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    cbSizeLevel = new JABSCheckBox();
    cbSizeLevel.setText(res.getString("cbSizeLevel_Text"));
    // Grid row counter. It is incremented after the last control of each row, so controls added
    // with i (and no ++) share a row. Columns 2–4 hold From, 6–8 hold To, and column 9 holds All.
    int i = 1;
    mainPanel = new ABSGridBagPanel();
    mainPanel.addFilledComponent(lblMonthSelection, i++, 1, 9, 1, 2);
    mainPanel.addComponent(lblYear, i, 1);
    mainPanel.addComponent(dfYear, i++, 2, 1, 1);
    mainPanel.addComponent(lblMonth, i, 1);
    mainPanel.addComponent(cmbMonth, i++, 2, 1, 1);
    mainPanel.addFilledComponent(lblPlantSelection, i++, 1, 9, 1, 2);
    mainPanel.addComponent(lblFromPlant, i, 1);
    mainPanel.addComponent(cmbFromPlant, i, 2, 3, 1);
    mainPanel.addComponent(lblToPlant, i, 5);
    mainPanel.addComponent(cmbToPlant, i, 6, 3, 1);
    mainPanel.addComponent(cbAllPlants, i++, 9, 1, 1);
    mainPanel.addComponent(lblFromBusinessUnit, i, 1);
    mainPanel.addComponent(cmbFromBusinessUnit, i, 2, 3, 1);
    mainPanel.addComponent(lblToBusinessUnit, i, 5);
    mainPanel.addComponent(cmbToBusinessUnit, i, 6, 3, 1);
    mainPanel.addComponent(cbAllBusinessUnits, i++, 9, 1, 1);
    mainPanel.addComponent(lblFromMarketSegment, i, 1);
    mainPanel.addComponent(cmbFromMarketSegment, i, 2, 3, 1);
    mainPanel.addComponent(lblToMarketSegment, i, 5);
    mainPanel.addComponent(cmbToMarketSegment, i, 6, 3, 1);
    mainPanel.addComponent(cbAllMarketSegments, i++, 9, 1, 1);
    mainPanel.addFilledComponent(lblProductSelections, i++, 1, 9, 1, 2);
    mainPanel.addComponent(lblTypeOfMerchandise, i, 1);
    mainPanel.addComponent(cbNonGarments, i, 2, 1, 1);
    mainPanel.addComponent(cbGarments, i, 3, 1, 1);
    mainPanel.addComponent(cbSales, i, 4, 1, 1);
    mainPanel.addComponent(cbEmblems, i, 6, 1, 1);
    mainPanel.addComponent(cbResidentialItems, i, 7, 1, 1);
    mainPanel.addComponent(cbAllMerchandiseTypes, i++, 9, 1, 1);
    mainPanel.addComponent(lblFromProductGroup, i, 1);
    mainPanel.addComponent(cmbFromProductGroup, i, 2, 3, 1);
    mainPanel.addComponent(lblToProductGroup, i, 5);
    mainPanel.addComponent(cmbToProductGroup, i, 6, 3, 1);
    mainPanel.addComponent(cbAllProductGroups, i++, 9, 1, 1);
    mainPanel.addComponent(lblFromProduct, i, 1);
    mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, i, 5);
    mainPanel.addComponent(srfToProduct, i, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, i++, 9, 1, 1);
    mainPanel.addComponent(lblFromFinishingMethod, i, 1);
    mainPanel.addComponent(cmbFromFinishingMethod, i, 2, 3, 1);
    mainPanel.addComponent(lblToFinishingMethod, i, 5);
    mainPanel.addComponent(cmbToFinishingMethod, i, 6, 3, 1);
    mainPanel.addComponent(cbAllFinishingMethods, i++, 9, 1, 1);
    // From here the levels column (starting at 1) and the miscellaneous column (starting at 6)
    // share rows until the miscellaneous boxes run out.
    mainPanel.addFilledComponent(lblShowLevels, i, 1, 5, 1, 2);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, i++, 6, 4, 1, 2);
    mainPanel.addComponent(cbShowPlantLevel, i, 1, 2, 1);
    mainPanel.addComponent(cbSelections, i++, 6, 2, 1);
    mainPanel.addComponent(cbShowBusinessUnitLevel, i, 1, 2, 1);
    mainPanel.addComponent(cbPreview, i++, 6, 2, 1);
    mainPanel.addComponent(cbShowMarketSegmentLevel, i++, 1, 2, 1);
    mainPanel.addComponent(cbSizeLevel, i++, 1, 2, 1);
    mainPanel.addComponent(cbProductGroupLevel, i++, 1, 2, 1);
    mainPanel.addComponent(cbShowPackContents, i++, 1, 2, 1);
    mainPanel.addComponent(cbShowModels, i++, 1, 2, 1);
    // Runs only after every control exists and is placed, because it touches almost all of them.
    fillDefaults();
  }

  /**
   * Checks each filter in order and stops at the first error with a message and false. It then
   * converts the form into min/max codes, finds the language, and starts MyThread. It returns true
   * as soon as the thread starts, before the report runs.
   */
  public boolean actionOk() {

    // Zero is treated as "no year entered".
    int year = dfYear.getIntValue();
    if (year == 0) {
      JOptionPane.showMessageDialog(this,
          res.getString("msgYear"),
          res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // The month combo reports zero when no valid month is chosen.
    int month = cmbMonth.getSelectedABSMonth();
    if (month == 0) {
      JOptionPane.showMessageDialog(this,
          res.getString("msgMonth"),
          res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Each range below follows the same pattern. With All unticked, both ends are required and
    // From may not sort after To. With All ticked, the range goes from a single space to a run of
    // Z's.
    String minPlant;
    String maxPlant;
    if (!cbAllPlants.isSelected()) {
      if (cmbFromPlant.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMinPlant"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        minPlant = ((Plant) cmbFromPlant.getSelectedItem()).getCode();
      }
      if (cmbToPlant.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMaxPlant"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        maxPlant = ((Plant) cmbToPlant.getSelectedItem()).getCode();
      }
      // Codes are compared as plain strings, so "B01" against "A99" gives a positive result and is
      // rejected. "10" sorts before "9", so digit codes are ordered by character, not by number.
      if (minPlant.compareTo(maxPlant) > 0) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMaxPlant1"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // A space sorts before letters and digits in string order, and six Z's sort after any code
      // of up to six letters or digits, so this pair covers every plant code of that kind.
      minPlant = " ";
      maxPlant = "ZZZZZZ";
    }

    String minBusinessUnit;
    String maxBusinessUnit;
    if (!cbAllBusinessUnits.isSelected()) {
      if (cmbFromBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMinBusinessUnit"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        minBusinessUnit = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();
      }
      if (cmbToBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMaxBusinessUnit"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        maxBusinessUnit = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();
      }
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

    String minMarketSegment;
    String maxMarketSegment;
    if (!cbAllMarketSegments.isSelected()) {
      if (cmbFromMarketSegment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMinMarketSegment"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        minMarketSegment = ((MarketSegment) cmbFromMarketSegment.getSelectedItem()).getCode();
      }
      if (cmbToMarketSegment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMaxMarketSegment"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        maxMarketSegment = ((MarketSegment) cmbToMarketSegment.getSelectedItem()).getCode();
      }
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

    boolean type_Garments;
    boolean type_NonGarments;
    boolean type_Emblems;
    boolean type_Sales;
    boolean type_ResidentialItems;
    // With All unticked, at least one type must be chosen. MyThread depends on this, because it
    // strips the leading comma of a list that must not be empty.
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

    String minProductGroup;
    String maxProductGroup;
    if (!cbAllProductGroups.isSelected()) {
      if (cmbFromProductGroup.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMinProductGroup"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        minProductGroup = ((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
      }
      if (cmbToProductGroup.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMaxProductGroup"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        maxProductGroup = ((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
      }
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

    String minProduct;
    String maxProduct;
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMinProduct"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        minProduct = srfFromProduct.getSelectedProduct().getCode();
      }
      if (srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMaxProduct"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        maxProduct = srfToProduct.getSelectedProduct().getCode();
      }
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
      // Product codes get twelve Z's rather than six, so the upper bound also covers longer
      // product codes.
      maxProduct = "ZZZZZZZZZZZZ";
    }

    String minFinishingMethod;
    String maxFinishingMethod;
    if (!cbAllFinishingMethods.isSelected()) {
      if (cmbFromFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMinFinishingMethod"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();
      }
      if (cmbToFinishingMethod.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
            res.getString("msgMaxFinishingMethod"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else {
        maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();
      }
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

    // Level and option flags are read here on the calling thread, so MyThread never has to touch
    // Swing components.
    boolean plantLevel = cbShowPlantLevel.isSelected();
    boolean businessUnitLevel = cbShowBusinessUnitLevel.isSelected();
    boolean marketSegmentLevel = cbShowMarketSegmentLevel.isSelected();
    boolean productGroupLevel = cbProductGroupLevel.isSelected();
    boolean showSizeLevel = cbSizeLevel.isSelected();
    boolean showPackContents = cbShowPackContents.isSelected();
    boolean showModels = cbShowModels.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();
    // The current language is used when it translates descriptions. Otherwise the language of the
    // plant of the current business unit is used.
    Language language = null;
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
      language = ABSSettings.getCurrentLanguage();
    }
    else {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }
    // The language is reloaded from the application server by its ID. If that fails, the error is
    // handled and the object chosen above is kept, so languageCode still gets a value.
    try {
      language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    }
    catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    String languageCode = language.getCode();

    // Every value is copied into the thread before start, so the dialog can close while the report
    // is being built.
    try {
      MyThread thr = new MyThread(year, month, minPlant, maxPlant,
          minBusinessUnit, maxBusinessUnit, minMarketSegment, maxMarketSegment,
          type_Garments, type_NonGarments, type_Emblems, type_Sales, type_ResidentialItems,
          minProductGroup, maxProductGroup, minProduct, maxProduct, minFinishingMethod, maxFinishingMethod,
          plantLevel, businessUnitLevel, marketSegmentLevel, productGroupLevel, 
          showPackContents, showModels, showSizeLevel, selections, preview, languageCode);
      thr.start();
      return true;
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }

  }

  /**
   * Background worker holding a snapshot of the validated filters. It creates the report engine,
   * sets one parameter per filter and then prints or previews, so the user interface is not
   * blocked while the report runs.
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
    boolean showPackContents;
    boolean showModels;
    boolean showSizeLevel;
    boolean selections;
    boolean preview;
    String languageCode;

    MyThread(int year, int month, String minPlant, String maxPlant,
        String minBusinessUnit, String maxBusinessUnit, String minMarketSegment, String maxMarketSegment,
        boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, boolean type_ResidentialItems,
        String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, String minFinishingMethod, String maxFinishingMethod,
        boolean plantLevel, boolean businessUnitLevel, boolean marketSegmentLevel, boolean productGroupLevel, 
        boolean showPackContents, boolean showModels, boolean showSizeLevel, boolean selections, boolean preview, String languageCode) throws RemoteException {

      // Daemon thread: it does not keep the JVM alive if the application exits while a report is
      // still running.
      this.setDaemon(true);

      this.year = year;
      this.month = month;
      this.minPlant = minPlant;
      this.maxPlant = maxPlant;
      this.minBusinessUnit = minBusinessUnit;
      this.maxBusinessUnit = maxBusinessUnit;
      this.minMarketSegment = minMarketSegment;
      this.maxMarketSegment = maxMarketSegment;
      // The merchandise flags are assigned in a different order from the parameter list, but each
      // goes to the field of the same name.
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
      this.showSizeLevel = showSizeLevel;
      this.showPackContents = showPackContents;
      this.showModels = showModels;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }

    /**
     * Any failure while building or printing goes to ExceptionHandler. By then actionOk has
     * already returned true, so the dialog learns nothing about the error.
     */
    public void run() {
      try {

        // Uses the same report file whose print configuration decided the default preview setting.
        ReportEngineNew ren = new ReportEngineNew(reportName);

        ren.setParameter("{?PARAM_MIN_PLANT}", String.valueOf(minPlant));
        ren.setParameter("{?PARAM_MAX_PLANT}", String.valueOf(maxPlant));
        ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBusinessUnit));
        ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBusinessUnit));
        ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
        ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));
        // Builds a comma list in the fixed order garments 2, non-garments 1, emblems 4, sales 3,
        // residential 5. For example, garments plus emblems give ",2,4", which becomes "2,4" after
        // the leading comma is removed.
        String types = "";
        if (type_Garments) {
          types += ",2";
        }
        if (type_NonGarments) {
          types += ",1";
        }
        if (type_Emblems) {
          types += ",4";
        }
        if (type_Sales) {
          types += ",3";
        }
        if (type_ResidentialItems) {
          types += ",5";
        }
        // substring(1) drops the leading comma. It relies on actionOk having made sure at least
        // one type is set, because an empty string would throw here.
        ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
        ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
        ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}", String.valueOf(minFinishingMethod));
        ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}", String.valueOf(maxFinishingMethod));
        // Year and month are sent as decimal text, for example 2024 and 2.
        ren.setParameter("{?PARAM_YEAR}", String.valueOf(year));
        ren.setParameter("{?PARAM_MONTH}", String.valueOf(month));
        // The boolean options are sent as the text "true" or "false".
        ren.setParameter("{?PARAM_SHOW_PLANTS}", String.valueOf(plantLevel));
        ren.setParameter("{?PARAM_SHOW_BUSINESSUNITS}", String.valueOf(businessUnitLevel));
        ren.setParameter("{?PARAM_SHOW_MARKETSEGMENTS}", String.valueOf(marketSegmentLevel));
        ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}", String.valueOf(productGroupLevel));
        ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(showSizeLevel));
        ren.setParameter("{?PARAM_SHOW_MODELS}", String.valueOf(showModels));
        ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}", String.valueOf(showPackContents));
        ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        
        // The preview flag picks the engine call: printPreview when it is set, otherwise print
        // directly.
        if (!preview) {
          PrintingEngineManager.getInstance().print(ren);
        } else {
          PrintingEngineManager.getInstance().printPreview(ren);
        }
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
    }

  }

}
