/*
 * Collects filter ranges for a material availability report and runs the report on a background
 * thread. The ranges are business unit, activity, product group, product and size, each given as a
 * From/To pair or as All, plus a year and a week. initializeMainPanel builds the controls and
 * wires each All box to a set...SelectionEnabled method that clears or seeds its pair of fields,
 * then calls fillDefaults to select the current week and tick every All box. Sizes can only be
 * chosen when From and To hold the same product, and checkProductSelection keeps the size controls
 * in step with the product fields. actionOk validates the input, turns every range into two code
 * strings, resolves a language code and passes everything to MyThread, which sets the report
 * parameters, stores a ReportParam run and prints or previews.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.ActivityComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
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

import javax.swing.JLabel;
import javax.swing.JOptionPane;

///////////////////////////////////// NEW PRINTING ENGINE /////////////////////////////////////
public class ReportMatAvailabilityForm extends ABSReportFormSelectionDialog
{

  /**
   * Bundle holding every label, title and message text. It is assigned only in
   * initializeMainPanel, so any code that reads it, including the constructor's title lookup,
   * needs that method to have run first.
   */
  ABSResourceBundle res;

  /**
   * Section headings laid across the full grid width: one above the business unit and activity
   * rows, one above the product rows, and one above year and week.
   */
  JABSFaddingLabel lblActivitySelection;
  JABSFaddingLabel lblProductSelections;
  JABSFaddingLabel lblMiscellaneousSelection;

  /**
   * Business unit range. Ticking the All box disables and empties both combos, and unticking it
   * seeds them with the full list.
   */
  private JLabel lblFromBusinessUnit;
  private JLabel lblToBusinessUnit;
  private BusinessUnitComboBox cmbFromBusinessUnit;
  private BusinessUnitComboBox cmbToBusinessUnit;
  private JABSCheckBox cbAllBusinessUnits;

  /**
   * Activity range, handled the same way through setActivitySelectionEnabled.
   */
  private JLabel lblFromActivity;
  private JLabel lblToActivity;
  private ActivityComboBox cmbFromActivity;
  private ActivityComboBox cmbToActivity;
  private JABSCheckBox cbAllActivitys;

  /**
   * Product group range, handled the same way through setProductGroupSelectionEnabled.
   */
  private JLabel lblFromProductGroup;
  private JLabel lblToProductGroup;
  private ProductGroupComboBox cmbFromProductGroup;
  private ProductGroupComboBox cmbToProductGroup;
  private JABSCheckBox cbAllProductGroups;

  /**
   * Product range using search fields. A change in either field re-runs checkProductSelection,
   * which decides whether sizes may be chosen.
   */
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;

  /**
   * Size range. Its All box is enabled only while From and To hold the same product, because the
   * size lists are loaded for one product ID.
   */
  private JLabel lblFromSize;
  private JLabel lblToSize;
  private SizeDefinitionComboBox cmbFromSize;
  private SizeDefinitionComboBox cmbToSize;
  private JABSCheckBox cbAllSizes;

  /**
   * Year and week of the first reporting week. MyThread derives the following week from them.
   */
  private JLabel lblYear;
  private JABSSpinField dfYear;
  private JLabel lblWeek;
  private JABSSpinField dfWeek;

  /**
   * Sent to the report as PARAM_PRINTSELECTIONS.
   */
  private JABSCheckBox cbSelections;

  /**
   * Chooses between printPreview and a direct print in MyThread. Its default comes from the stored
   * print configuration.
   */
  private JABSCheckBox cbPreview;

  /**
   * Sets the window title from res, which must already be non-null when super(f) returns because
   * the only assignment to it is in initializeMainPanel.
   */
  public ReportMatAvailabilityForm(Frame f) throws Exception
  {
    super(f);

    this.setTitle(res.getString("titleReportMatAvailability"));
  }

  /**
   * Puts the form into its starting state. It runs at the end of initializeMainPanel because it
   * touches every field created there.
   */
  private void fillDefaults()
  {
    // The year and week come from the same ABSUtil helpers that MyThread uses for the following
    // week, so the defaults and the report share one week numbering.
    Date today = new Date(System.currentTimeMillis());
    dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(today));
    dfWeek.setIntValue(ABSUtil.getWeekNumber(today));
    // Every range starts at All, with its fields disabled and emptied by the matching
    // set...SelectionEnabled(false) call.
    cbAllBusinessUnits.setSelected(true);
    cbAllBusinessUnits.setEnabled(true);
    setBusinessUnitSelectionEnabled(false);
    cbAllActivitys.setSelected(true);
    cbAllActivitys.setEnabled(true);
    setActivitySelectionEnabled(false);
    cbAllProductGroups.setSelected(true);
    cbAllProductGroups.setEnabled(true);
    setProductGroupSelectionEnabled(false);
    cbAllProducts.setSelected(true);
    cbAllProducts.setEnabled(true);
    // This call already runs checkProductSelection, which resets sizes to All. The lines after it
    // repeat that state explicitly.
    setProductSelectionEnabled(false);
    cbAllSizes.setSelected(true);
    // The size All box stays locked because no single product is chosen yet. checkProductSelection
    // unlocks it once From and To hold the same product.
    cbAllSizes.setEnabled(false);
    setSizeDefinitionSelectionEnabled(false);
    cbSelections.setSelected(true);
    // Looks up a stored print configuration for this form and report on the current workstation.
    // If there is none, fpc is null and preview defaults to on.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportMatAvailability", REPORT_NAME, ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
  }

  /**
   * Disabling empties both combos before they are greyed out. Enabling seeds From with the first
   * entry and To with the last, so the first range covers the whole list. For example, with 5
   * groups the indexes are 0 and 4.
   */
  private void setProductGroupSelectionEnabled(boolean enabled)
  {
    if(!enabled)
    {
      cmbFromProductGroup.clearField();
      cmbToProductGroup.clearField();
    }
    cmbFromProductGroup.setEnabled(enabled);
    cmbToProductGroup.setEnabled(enabled);
    if(enabled)
    {
      cmbFromProductGroup.setSelectedIndex(0);
      cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
    }
  }

  /**
   * Enabling only unlocks the fields and leaves the range empty for the user to fill. Disabling
   * empties both fields and then calls checkProductSelection, which now finds no product and
   * forces sizes back to All with the box locked.
   */
  private void setProductSelectionEnabled(boolean enabled)
  {
    if(enabled)
    {
      this.srfFromProduct.setEnabled(true);
      this.srfToProduct.setEnabled(true);
    }
    else
    {
      this.srfFromProduct.clearField();
      this.srfToProduct.clearField();
      this.srfFromProduct.setEnabled(false);
      this.srfToProduct.setEnabled(false);
      this.checkProductSelection();
    }
  }

  /**
   * Disabling empties both combos. Enabling unlocks them, but it seeds them only when both
   * products are set. The size lists are reloaded only when From and To are the same product.
   */
  private void setSizeDefinitionSelectionEnabled(boolean enabled)
  {
    if(!enabled)
    {
      cmbFromSize.clearField();
      cmbToSize.clearField();
    }
    cmbFromSize.setEnabled(enabled);
    cmbToSize.setEnabled(enabled);
    if(enabled)
    {
      // With either product missing, the combos stay enabled but nothing is reloaded or selected.
      // checkProductSelection normally prevents reaching this state, because it keeps the All box
      // locked until both products are present.
      if(srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
        return;

      // Both lists are loaded for the one product's ID, so From and To offer the same sizes. The
      // first and last entries then give the widest range.
      if(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()))
      {
        cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
        cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
      }
      cmbFromSize.setSelectedIndex(0);
      cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
    }
  }

  /**
   * Disabling selects null in both combos rather than clearing them. Enabling seeds From with the
   * first activity and To with the last, as the other range helpers do.
   */
  private void setActivitySelectionEnabled(boolean enabled)
  {
    cmbFromActivity.setEnabled(enabled);
    cmbToActivity.setEnabled(enabled);
    if(!enabled)
    {
      cmbFromActivity.setSelectedItem(null);
      cmbToActivity.setSelectedItem(null);
    }
    else
    {
      cmbFromActivity.setSelectedIndex(0);
      cmbToActivity.setSelectedIndex(cmbToActivity.getModel().getSize()-1);
    }
  }

  /**
   * Disabling selects null in both combos before greying them out. Enabling seeds the first entry
   * into From and the last index into To.
   */
  private void setBusinessUnitSelectionEnabled(boolean enabled)
  {
    if(!enabled)
    {
      cmbFromBusinessUnit.setSelectedItem(null);
      cmbToBusinessUnit.setSelectedItem(null);
    }
    cmbFromBusinessUnit.setEnabled(enabled);
    cmbToBusinessUnit.setEnabled(enabled);
    if(enabled)
    {
      cmbFromBusinessUnit.setSelectedIndex(0);
      cmbToBusinessUnit.setSelectedIndex(cmbFromBusinessUnit.getModel().getSize()-1);
    }
  }

  /**
   * Creates the controls group by group, places them on mainPanel and then applies the defaults.
   * The order matters because fillDefaults and the listeners use fields that must already exist.
   */
  @Override
  public void initializeMainPanel() throws Exception
  {
    // Loaded first because every text that follows is read from it.
    res = ABSResourceBundle.getBundle("ReportMatAvailabilityForm_Res");

    lblActivitySelection = new JABSFaddingLabel();
    lblActivitySelection.setText(res.getString("lblActivitySelection_Text"));

    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
    cmbFromBusinessUnit = new BusinessUnitComboBox();
    // Both combos are filled by the same call, which lists the business units for the current
    // system user.
    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    // Every From and To field in the form is marked not-null in the same way.
    cmbFromBusinessUnit.setNotNull(true);
    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToBusinessUnit = new JLabel();
    lblToBusinessUnit.setText(res.getString("lblTo"));
    cmbToBusinessUnit = new BusinessUnitComboBox();
    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cmbToBusinessUnit.setNotNull(true);
    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Base-class helper that pairs the From and To fields. The same call is made for each range.
    linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("lblAll"));
    // The checkbox state is inverted: ticked means All, so the pair is disabled. Each of the other
    // All boxes is wired the same way.
    cbAllBusinessUnits.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
      }
    });

    lblFromActivity = new JLabel();
    lblFromActivity.setText(res.getString("lblFromActivity_Text"));
    // Activity combos come from the ActivityComboBox factory rather than a constructor.
    cmbFromActivity = ActivityComboBox.createComboBox();
    cmbFromActivity.setNotNull(true);
    cmbFromActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToActivity = new JLabel();
    lblToActivity.setText(res.getString("lblTo"));
    cmbToActivity = ActivityComboBox.createComboBox();
    cmbToActivity.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToActivity.setNotNull(true);
    linkFromToField(cmbFromActivity, cmbToActivity);
    cbAllActivitys = new JABSCheckBox();
    cbAllActivitys.setText(res.getString("lblAll"));
    cbAllActivitys.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setActivitySelectionEnabled(!cbAllActivitys.isSelected());
      }
    });

    lblProductSelections = new JABSFaddingLabel();
    lblProductSelections.setText(res.getString("lblProductSelections_Text"));

    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    cmbFromProductGroup = ProductGroupComboBox.createComboBox();
    // Business unit filtering is switched off and both product group lists are loaded with the
    // same refresh(-1L) call, so From and To show identical lists.
    cmbFromProductGroup.setFilterForBU(false);
    cmbFromProductGroup.refresh(-1L);
    cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromProductGroup.setNotNull(true);

    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblTo"));
    cmbToProductGroup = ProductGroupComboBox.createComboBox();
    cmbToProductGroup.setFilterForBU(false);
    cmbToProductGroup.refresh(-1L);
    cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToProductGroup.setNotNull(true);
    linkFromToField(cmbFromProductGroup, cmbToProductGroup);
    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("lblAll"));
    cbAllProductGroups.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
      }
    });

    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    // Both search fields get the same type and the same merchandise filter, so either end of the
    // range can hold the same products.
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromProduct.setNotNull(true);
    // Any product change re-runs checkProductSelection, so the size controls reset and unlock only
    // while From and To match.
    srfFromProduct.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkProductSelection();
      }
    });
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblTo"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToProduct.setNotNull(true);
    srfToProduct.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkProductSelection();
      }
    });
    linkFromToField(srfFromProduct, srfToProduct);
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("lblAll"));
    cbAllProducts.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });

    lblFromSize = new JLabel();
    lblFromSize.setText(res.getString("lblFromSize_Text"));
    // Size combos start unloaded here. setSizeDefinitionSelectionEnabled fills them for the chosen
    // product when sizes are enabled.
    cmbFromSize = SizeDefinitionComboBox.createComboBox();
    cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromSize.setNotNull(true);
    lblToSize = new JLabel();
    lblToSize.setText(res.getString("lblTo"));
    cmbToSize = SizeDefinitionComboBox.createComboBox();
    cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToSize.setNotNull(true);
    linkFromToField(cmbFromSize, cmbToSize);
    cbAllSizes = new JABSCheckBox();
    cbAllSizes.setText(res.getString("lblAll"));
    cbAllSizes.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setSizeDefinitionSelectionEnabled(!cbAllSizes.isSelected());
      }
    });

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

    lblYear = new JLabel();
    lblYear.setText(res.getString("lblYear"));
    dfYear = new JABSSpinField();
    // The spin bounds allow week 53 in every year. actionOk refuses it later for years that have
    // fewer weeks.
    dfYear.setMinMaxValues(1950,2099);
    lblYear.setLabelFor(dfYear);

    lblWeek = new JLabel();
    lblWeek.setText(res.getString("lblWeek"));
    dfWeek = new JABSSpinField();
    dfWeek.setMinMaxValues(1,53);
    lblWeek.setLabelFor(dfWeek);

    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    // Rows 1 to 11 form a grid of 9 columns. Each range row puts its label in column 1, the From
    // field across columns 2 to 4, the To label in column 5, the To field across 6 to 8 and the
    // All box in column 9.
    mainPanel = new ABSGridBagPanel();
    // Section headings span all 9 columns and stretch horizontally.
    mainPanel.addFilledComponent(lblActivitySelection,  1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblFromBusinessUnit, 	        2, 1);
    mainPanel.addComponent(cmbFromBusinessUnit, 	        2, 2, 3, 1);
    mainPanel.addComponent(lblToBusinessUnit,            2, 5);
    mainPanel.addComponent(cmbToBusinessUnit,            2, 6, 3, 1);
    mainPanel.addComponent(cbAllBusinessUnits, 		        2, 9, 1, 1);
    mainPanel.addComponent(lblFromActivity, 	            3, 1);
    mainPanel.addComponent(cmbFromActivity, 	            3, 2, 3, 1);
    mainPanel.addComponent(lblToActivity,               3, 5);
    mainPanel.addComponent(cmbToActivity,            		3, 6, 3, 1);
    mainPanel.addComponent(cbAllActivitys, 		          3, 9, 1, 1);
    mainPanel.addFilledComponent(lblProductSelections,  4, 1, 9, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblFromProductGroup, 	        5, 1);
    mainPanel.addComponent(cmbFromProductGroup, 	        5, 2, 3, 1);
    mainPanel.addComponent(lblToProductGroup,            5, 5);
    mainPanel.addComponent(cmbToProductGroup,            5, 6, 3, 1);
    mainPanel.addComponent(cbAllProductGroups, 		       5, 9, 1, 1);
    mainPanel.addComponent(lblFromProduct, 	            6, 1);
    mainPanel.addComponent(srfFromProduct, 	            6, 2, 3, 1);
    mainPanel.addComponent(lblToProduct,                6, 5);
    mainPanel.addComponent(srfToProduct,                6, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, 		          6, 9, 1, 1);
    mainPanel.addComponent(lblFromSize, 	              7, 1);
    mainPanel.addComponent(cmbFromSize, 	              7, 2, 3, 1);
    mainPanel.addComponent(lblToSize,                   7, 5);
    mainPanel.addComponent(cmbToSize,                   7, 6, 3, 1);
    mainPanel.addComponent(cbAllSizes, 		              7, 9, 1, 1);
    mainPanel.addFilledComponent(lblMiscellaneousSelection,8,1, 9, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblYear,                     9, 1);
    mainPanel.addComponent(dfYear,                      9, 2, 1, 1);
    mainPanel.addComponent(lblWeek,                     9, 6);
    mainPanel.addComponent(dfWeek,                      9, 7, 1, 1);
    // Both option boxes sit under the week field, from column 6 onward.
    mainPanel.addComponent(cbSelections,                10, 6, 3, 1);
    mainPanel.addComponent(cbPreview,                   11, 6, 3, 1);

    // Applied last, after every control has been created and placed.
    fillDefaults();
  }

  /**
   * Checks the inputs in a fixed order: year, week, business unit, activity, product group,
   * product, then size. The first failure shows its message and returns false. On success it
   * starts MyThread and returns true at once, without waiting for the report.
   */
  public boolean actionOk()
  {
    int year = dfYear.getIntValue();
    // A year or a week of 0 is refused, each with its own message, before any range is read.
    if(year == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgYear"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    int week = dfWeek.getIntValue();
    if(week == 0)
    {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgWeek"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The week must exist in the chosen week-year, so week 53 is refused for years with 52 weeks.
    if(week > ABSUtil.getWeeksInYear(year))
    {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgWeek"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // For each range with All unticked, both ends must be chosen and the To code must not sort
    // before the From code.
    String minBusinessUnitCode, maxBusinessUnitCode;
    BusinessUnit buMin, buMax;

    if(!cbAllBusinessUnits.isSelected())
    {
      buMin = (BusinessUnit)cmbFromBusinessUnit.getSelectedItem();
      if(buMin == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinBusinessUnit"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minBusinessUnitCode = ((BusinessUnit)buMin).getCode();

      buMax = (BusinessUnit)cmbToBusinessUnit.getSelectedItem();
      if(buMax == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxBusinessUnit"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxBusinessUnitCode = buMax.getCode();

      // The comparison ignores case and runs character by character. For example, From "B10" and
      // To "a20" compare as "a" against "b", which gives a negative result, so the range is
      // refused.
      if(buMax.getCode().compareToIgnoreCase(buMin.getCode()) < 0)
      {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxBusinessUnit1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // With All ticked, fixed bounds " " and "ZZZZZZ" are sent in place of codes. Activity,
      // product group and size use the same pair.
      minBusinessUnitCode = " ";
      maxBusinessUnitCode = "ZZZZZZ";
    }

    String minActivityCode, maxActivityCode;
    Activity actMin, actMax;

    if(!cbAllActivitys.isSelected())
    {
      actMin = (Activity)cmbFromActivity.getSelectedItem();
      if(actMin == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinActivity"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minActivityCode = ((Activity)actMin).getCode();

      actMax = (Activity)cmbToActivity.getSelectedItem();
      if(actMax == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxActivity"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxActivityCode = actMax.getCode();

      if(actMax.getCode().compareToIgnoreCase(actMin.getCode()) < 0)
      {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxActivity1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minActivityCode = " ";
      maxActivityCode = "ZZZZZZ";
    }

    String minProductGroup, maxProductGroup;
    ProductGroup prdgrpMin;
    ProductGroup prdgrpMax;
    if(!cbAllProductGroups.isSelected())
    {
      prdgrpMin = (ProductGroup)cmbFromProductGroup.getSelectedItem();
      if(prdgrpMin == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinProductGroup"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProductGroup = ((ProductGroup)prdgrpMin).getCode();

      prdgrpMax = (ProductGroup)cmbToProductGroup.getSelectedItem();
      if(prdgrpMax == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxProductGroup"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProductGroup = prdgrpMax.getCode();

      if(prdgrpMax.getCode().compareToIgnoreCase(prdgrpMin.getCode()) < 0)
      {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxProductGroup1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else
    {
      minProductGroup = " ";
      maxProductGroup = "ZZZZZZ";
    }

    String minProduct, maxProduct;
    if(!cbAllProducts.isSelected())
    {
      if(srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinProduct"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProduct = srfFromProduct.getSelectedProduct().getCode();

      if(srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxProduct"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProduct = srfToProduct.getSelectedProduct().getCode();

      if(maxProduct.compareToIgnoreCase(minProduct) < 0)
      {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxProduct1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else
    {
      minProduct = " ";
      // The upper product bound is twelve Z characters, unlike the six used for the other ranges.
      maxProduct = "ZZZZZZZZZZZZ";
    }

    String minSizeDefinition, maxSizeDefinition;
    SizeDefinition szdefMin;
    SizeDefinition szdefMax;
    if(!cbAllSizes.isSelected())
    {
      szdefMin = (SizeDefinition)cmbFromSize.getSelectedItem();
      if(szdefMin == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinSize"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minSizeDefinition = ((SizeDefinition)szdefMin).getCode();

      szdefMax = (SizeDefinition)cmbToSize.getSelectedItem();
      if(szdefMax == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxSize"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxSizeDefinition = szdefMax.getCode();

      if(szdefMax.getCode().compareToIgnoreCase(szdefMin.getCode()) < 0)
      {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxSize1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else
    {
      minSizeDefinition = " ";
      maxSizeDefinition = "ZZZZZZ";
    }

    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();

    // If the user's language is marked for translated descriptions, that language is used.
    // Otherwise the language of the current business unit's plant is used.
    Language language = null;
    if(ABSSettings.getCurrentLanguage().isTranslateDescription()) language = ABSSettings.getCurrentLanguage();
    else language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

    try
    {
      // Reloads the language by ID through the customer manager. If the load fails, the handler
      // reports the error and the object chosen above is kept, so its code is still read on the
      // next step.
      language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    } catch(Exception ex)
    {
      ExceptionHandler.handle(ex);
    }

    String languageCode = language.getCode();

    try
    {
      // All values are copied into the thread, so later edits to the dialog do not affect a
      // running report. An exception from creating or starting the thread returns false.
      new MyThread(year, week,
                   minBusinessUnitCode, maxBusinessUnitCode,
                   minActivityCode, maxActivityCode,
                   minProductGroup, maxProductGroup,
                   minProduct, maxProduct,
                   minSizeDefinition, maxSizeDefinition,
                   selections, preview, languageCode).start();

    } catch(Exception e)
    {
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }

  /**
   * Fills the base model's two arrays with option values 1 and 2 and the texts "rbMonthly" and
   * "rbWeekly" from res.
   */
  private class LayoutRBBtnGroup extends ABSRBBtnGroupModel
  {
    LayoutRBBtnGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbMonthly");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbWeekly");
    }
  }

  /**
   * Always resets sizes to All and empties the size combos first. The size All box is then
   * unlocked only when both products are set and equal, so a size range is only possible for a
   * single product.
   */
  public void checkProductSelection()
  {
    cbAllSizes.setSelected(true);
    setSizeDefinitionSelectionEnabled(false);
    cbAllSizes.setEnabled(false);

    if(srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null)
      return;

    cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
  }

  /**
   * Builds and prints the report off the calling thread, using the values captured by actionOk.
   */
  private class MyThread extends Thread
  {

    int year;
    int week;
    String minBusinessUnitCode;
    String maxBusinessUnitCode;
    String minActivityCode;
    String maxActivityCode;
    String minProductGroup;
    String maxProductGroup;
    String minProduct;
    String maxProduct;
    String minSizeDefinition;
    String maxSizeDefinition;
    boolean selections;
    boolean preview;
    String languageCode;

    MyThread(int year, int week,
             String minBusinessUnitCode, String maxBusinessUnitCode,
             String minActivityCode, String maxActivityCode,
             String minProductGroup, String maxProductGroup,
             String minProduct, String maxProduct,
             String minSizeDefinition, String maxSizeDefinition,
             boolean selections, boolean preview, String languageCode) throws RemoteException
    {
      // As a daemon thread, it does not keep the JVM alive if the application exits while a report
      // is still running.
      setDaemon(true);

      this.year = year;
      this.week = week;
      this.minBusinessUnitCode = minBusinessUnitCode;
      this.maxBusinessUnitCode = maxBusinessUnitCode;
      this.minActivityCode = minActivityCode;
      this.maxActivityCode = maxActivityCode;
      this.minProductGroup = minProductGroup;
      this.maxProductGroup = maxProductGroup;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.minSizeDefinition = minSizeDefinition;
      this.maxSizeDefinition = maxSizeDefinition;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }

    public void run()
    {
      try
      {
        // REPORT_NAME is the same name fillDefaults uses to look up the print configuration.
        ReportEngineNew ren = new ReportEngineNew(REPORT_NAME);
        ren.setParameter("{?PARAM_MIN_BUSINESSUNIT_CODE}",minBusinessUnitCode);
        ren.setParameter("{?PARAM_MAX_BUSINESSUNIT_CODE}",maxBusinessUnitCode);
        ren.setParameter("{?PARAM_MIN_ACTIVITY_CODE}",String.valueOf(minActivityCode));
        ren.setParameter("{?PARAM_MAX_ACTIVITY_CODE}",String.valueOf(maxActivityCode));
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP_CODE}",minProductGroup);
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP_CODE}",maxProductGroup);
        ren.setParameter("{?PARAM_MIN_PRODUCT_CODE}",minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT_CODE}",maxProduct);
        ren.setParameter("{?PARAM_MIN_SIZEDEFINITION_CODE}",String.valueOf(minSizeDefinition));
        ren.setParameter("{?PARAM_MAX_SIZEDEFINITION_CODE}",String.valueOf(maxSizeDefinition));
        // d1 is the last day of the chosen week, and d2 is the same weekday one week later, so
        // year2 and week2 name the following week. When d2 crosses into the next week-year, year2
        // is year plus one and week2 is that year's first week.
        Date d1 = ABSUtil.getDateFromYearWeekDay(year,week,ABSUtil.getLastDayOfWeek());
        Date d2 = ABSUtil.getDatePlusWeeks(d1,1);
        int year2 = ABSUtil.getYearNumberOfWeek(d2);
        int week2 = ABSUtil.getWeekNumber(d2);
        ren.setParameter("{?PARAM_YEAR1}",String.valueOf(year));
        ren.setParameter("{?PARAM_WEEK1}",String.valueOf(week));
        ren.setParameter("{?PARAM_YEAR2}",String.valueOf(year2));
        ren.setParameter("{?PARAM_WEEK2}",String.valueOf(week2));
        ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
        ren.setParameter("{?PARAM_PRINTSELECTIONS}",String.valueOf(selections));
        ren.setParameter("{?PARAM_PLANT}",
                         ABSSettings.getCurrentBusinessUnit().getPlant().getName());

        // Stores the two weeks and their dates as a single parameter row. The server returns a run
        // ID, and the report receives it as PARAM_REPORT_RUN_ID, so this must happen before
        // printing.
        ReportParam rp = new ReportParam(year);
        rp.setNumber1Value(week);
        rp.setDateValue1(d1);
        rp.setNumber2Value(year2);
        rp.setNumber3Value(week2);
        rp.setDateValue2(d2);
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));

        // Preview opens the report for viewing. Otherwise it is sent straight to print.
        if(!preview)
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);

      } catch(Exception e)
      {
        // Failures here are only reported through the handler, because actionOk has already
        // returned true.
        ExceptionHandler.handle(e);
      }
    }
  }

  /**
   * Report file name shared by the print configuration lookup and ReportEngineNew.
   */
  private final static String REPORT_NAME = "MatAvailability.rpt";

}
