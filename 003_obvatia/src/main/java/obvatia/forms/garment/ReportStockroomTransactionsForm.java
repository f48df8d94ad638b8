/*
 * Collects a stockroom transactions report selection and sends it to the report engine on a
 * background thread. initializeMainPanel builds the labels, From/To fields and "All" check boxes,
 * lays them out in a grid and ends by calling fillDefaults. Each "All" box toggles its range
 * through a set...SelectionEnabled helper. Changes to the customer range go through
 * checkCustomerSelection, which allows department and wearer ranges only when both ends name the
 * same customer. actionOk checks every range, turns ticked "All" boxes into wide bounds and hands
 * the values to MyThread, which sets the report parameters and prints or previews. The fields
 * minCustomer, maxCustomer and hasSiccodes are set during setup and read by later handlers.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSSicCodeSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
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
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/*
 * Form for selection of stockroom transactions report
 */
public class ReportStockroomTransactionsForm extends ABSReportFormSelectionDialog
{
  /**
   * Resource bundle for every text on the form. It is assigned only in initializeMainPanel, but
   * the constructor reads it right after super(f), so that method must already have run by then.
   * By Java's rules an initializer on this field would run after super(f) returns and overwrite
   * any value set during it; the same holds for hasSiccodes.
   */
  ABSResourceBundle res;
  
  // Labels
  JABSFaddingLabel lblDateSelection;
  /**
   * Section headings for dates, customers, products and miscellaneous options; each one is placed
   * across all nine grid columns as its own row.
   */
  JABSFaddingLabel lblCustomerSelection;
  JABSFaddingLabel lblProductSelections;
  JABSFaddingLabel lblMiscellaneousSelection;
  
  // Date
  private JLabel lblFromDate;
  private JLabel lblToDate;
  /**
   * Both date fields are set to required, and fillDefaults gives them no value, so actionOk
   * rejects the form until both dates are entered. Each field has a JABSRedisplayDate next to it,
   * bound through setRedisplayFor.
   */
  private JABSDateField dfFromDate;
  private JABSDateField dfToDate;
  private JABSRedisplayDate rdFromDate;
  private JABSRedisplayDate rdToDate;

  // Customer
  private JLabel lblFromCustomer;
  private JLabel lblToCustomer;
  /**
   * The customer range controls other ranges. When both ends hold the same customer,
   * checkCustomerSelection enables the department and wearer "All" boxes and filters the product
   * search fields to that customer.
   */
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers; 

  // Business Unit
  private JLabel lblFromBusinessUnit;
  private JLabel lblToBusinessUnit;
  /**
   * Filled in fillDefaults with the business units listed per system user. Unlike most ranges,
   * "All business units" starts unticked, with both ends set to the current business unit.
   */
  private BusinessUnitComboBox cmbFromBusinessUnit;
  private BusinessUnitComboBox cmbToBusinessUnit;
  private JABSCheckBox cbAllBusinessUnits; 

  // Market Segment
  private JLabel lblFromMarketSegment;
  private JLabel lblToMarketSegment;
  private MarketSegmentComboBox cmbFromMarketSegment;
  private MarketSegmentComboBox cmbToMarketSegment;
  private JABSCheckBox cbAllMarketSegments; 
  
  // SIC Code
  private JLabel lblFromSICCode;
  private JLabel lblToSICCode;
  /**
   * Used only when hasSiccodes is true: only then is this row added to the panel, given defaults
   * in fillDefaults and checked in actionOk.
   */
  private JABSSicCodeSearchField srfFromSICCode;
  private JABSSicCodeSearchField srfToSICCode;
  private JABSCheckBox cbAllSICCodes; 
  
  // Department
  private JLabel lblFromDepartment;
  private JLabel lblToDepartment;
  /**
   * These combos get their contents only through refresh, for the selected customer's ID, when
   * setDepartmentSelectionEnabled(true) runs.
   */
  private DepartmentComboBox cmbFromDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;

  // Wearer number
  private JLabel lblFromWearer;
  private JLabel lblToWearer;
  /**
   * When enabled, both wearer fields are filtered to the customer in the From customer field.
   */
  private JABSWearerEmploymentSearchField srfFromWearer;
  private JABSWearerEmploymentSearchField srfToWearer;
  private JABSCheckBox cbAllWearers;

  // Product & size 
  ProductGroupComboBox cmbFromProductGroup;
  ProductGroupComboBox cmbToProductGroup;
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JLabel lblFromProductGroup;
  private JLabel lblToProductGroup;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProductGroups;
  private JABSCheckBox cbAllProducts;
  private JLabel lblFromSize;
  private JLabel lblToSize;
  private SizeDefinitionComboBox cmbFromSize;
  private SizeDefinitionComboBox cmbToSize;
  private JABSCheckBox cbAllSizes;
  
  // Reason code
  private JLabel lblFromReasonCode;
  private JLabel lblToReasonCode;
  private ReasonCodeComboBox cmbFromReasonCode;
  private ReasonCodeComboBox cmbToReasonCode;
  private JABSCheckBox cbAllReasonCodes;

  // Other
  private JABSCheckBox cbShowProductLevel;
  private JABSCheckBox cbShowIDs;
  /**
   * The selected value is one of the SortingRBBtnGroup constants and reaches the report unchanged
   * as PARAM_REPORT_TYPE. Values 5 and 6 (the summarized reports) clear and lock the product
   * level, IDs and page-per-customer boxes.
   */
  private ABSRBBtnGroup btnGroupSorting;
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;
  private JABSCheckBox cbPagePerCustomer;
  private JABSCheckBox cbCustomerLanguage;
  /**
   * Enabled and required only while cbCustomerLanguage is ticked; otherwise it is empty and
   * actionOk works out the language itself.
   */
  private LanguageComboBox cmbLanguage;

  // Objects
  Customer minCustomer;
  Customer maxCustomer;
  
  // Report name
  private static final String reportName = "StockroomTransactions.rpt";
  
  /**
   * True when the current business unit's plant has the "SICCODES" module. It decides whether the
   * SIC row exists, whether fillDefaults and actionOk touch the SIC fields, and the value sent as
   * PARAM_SHOW_SICCODE. It stays false if the lookup throws.
   */
  protected boolean hasSiccodes;
  
  /**
   * The title comes from res, which only initializeMainPanel assigns, so this line needs that
   * method to have run inside super(f).
   */
  public ReportStockroomTransactionsForm(Frame f) throws Exception
  {
    super(f);
    this.setTitle(res.getString("titleStockroomTransactionsReport"));
  }

  /**
   * Ticking "All" clears both business unit combos; unticking sets both to the current business
   * unit, so the range starts as that single unit and the user can widen it.
   */
  private void setBUSelectionEnabled(boolean enab)
  {
    cmbFromBusinessUnit.setEnabled(enab);
    cmbToBusinessUnit.setEnabled(enab);
    if (enab)
    {
      cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
      cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
    }
    else
    {
      cmbFromBusinessUnit.setSelectedItem(null);
      cmbToBusinessUnit.setSelectedItem(null);
    }
  }
  
  /**
   * Runs once, as the last step of initializeMainPanel, after every widget exists. Order matters:
   * minCustomer and maxCustomer are loaded before the department and wearer "All" boxes are
   * enabled or disabled by comparing them. Apart from dates, the defaults are all business units
   * of the current one, the full customer range, and "All" for every other range.
   */
  private void fillDefaults()
  {
    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cbAllBusinessUnits.setSelected(false);
    setBUSelectionEnabled(!cbAllBusinessUnits.isSelected());
    try
    {
      // The same arguments go to both lookups, so the two ends come from the same filter. If
      // either call throws, ExceptionHandler gets the error and the form still opens; a customer
      // not fetched stays null.
      minCustomer  = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
      maxCustomer  = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);      
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    cbAllMarketSegments.setSelected(true);
    setMarketSegmentSelectionEnabled(false);
    // Without the SIC module these fields are never shown, so they are left untouched, and
    // actionOk then always uses wide SIC bounds.
    if (hasSiccodes)
    {
      cbAllSICCodes.setSelected(true);
      setSICCodeSelectionEnabled(false);
    }
    // The customer range starts active and filled with the lowest and highest customer rather than
    // through the "All" box, so department and wearer choice can open as soon as both ends are the
    // same customer.
    cbAllCustomers.setSelected(false);
    cbAllDepartments.setSelected(true);  
    // Example: if the lowest and highest customer are the same record, the "All departments" box
    // can be unticked; with two or more customers it stays ticked and disabled.
    cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
    setDepartmentSelectionEnabled(false);

    cbAllWearers.setSelected(true);
    // Wearer searching is only offered for a single customer: its All box can then be unticked,
    // and the wearer fields are filtered to that customer.
    cbAllWearers.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
    setWearerSelectionEnabled(false);

    cbAllProductGroups.setSelected(true);
    setProductGroupSelectionEnabled(false);

    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    
    cbAllSizes.setSelected(true);
    setSizeSelectionEnabled(false);
    
    cbAllReasonCodes.setSelected(true);
    setReasonCodeSelectionEnabled(false);

    cbSelections.setSelected(true);
    // Looks up a saved print configuration for this form and report file at this workstation.
    // Preview defaults to that configuration's setting, or to true when none exists.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStockroomTransactions", 
                                                                                           reportName, 
                                                                                           ABSSettings.getWorkstationSettings());
    cbPreview.setSelected((fpc != null ? fpc.isPreview() : true));
    cbPagePerCustomer.setSelected(false);
    cbCustomerLanguage.setSelected(false);
    // The language combo starts not required, empty and disabled; only ticking cbCustomerLanguage
    // switches it on.
    cmbLanguage.setNotNull(false);
    cmbLanguage.setSelectedItem(null);
    cmbLanguage.setEnabled(false);
    // The first sort option is the default; it is not a summarized type, so the product level, IDs
    // and page-per-customer boxes start usable.
    btnGroupSorting.setSelectedValue(SortingRBBtnGroup.REPORT_PER_BILLTOCUSTOMER);
  }
  
  /**
   * Radio button model for the report layout. Each constant is the value stored in the button
   * group and passed as PARAM_REPORT_TYPE; for example, "summarized per plant" is sent as "6".
   */
  private class SortingRBBtnGroup extends ABSRBBtnGroupModel
  {
    final static int REPORT_PER_BILLTOCUSTOMER = 1;
    final static int REPORT_PER_CUSTOMER = 2;
    final static int REPORT_DETAILS_PER_DEPARTMENT = 3;
    final static int REPORT_DETAILS_PER_WEARER = 4;
    final static int REPORT_SUMMARIZED_PER_CUSTOMER = 5;
    final static int REPORT_SUMMARIZED_PER_PLANT = 6;

    /**
     * Loads the same bundle name as the outer form into its own field, which hides the outer res
     * inside this class. It runs as a field initializer, so the texts exist before the constructor
     * body reads them.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStockroomTransactionsForm_Res");

    SortingRBBtnGroup()
    {
      // optionValues and optionText are parallel: index i pairs a value with its label. A new
      // option needs both array sizes raised, an entry at the next index, and a getRBButton row in
      // the layout.
      optionValues = new int[6];
      optionText = new String[6];

      optionValues[0] = REPORT_PER_BILLTOCUSTOMER;
      optionText[0] = res.getString("rbReportPerBillToCustomer_Text");
      
      optionValues[1] = REPORT_PER_CUSTOMER;
      optionText[1] = res.getString("rbReportPerCustomer_Text");
      
      optionValues[2] = REPORT_DETAILS_PER_DEPARTMENT;
      optionText[2] = res.getString("rbReportDetailsPerDepartment_Text");
      
      optionValues[3] = REPORT_DETAILS_PER_WEARER;
      optionText[3] = res.getString("rbReportDetailsPerWearer_Text");
      
      optionValues[4] = REPORT_SUMMARIZED_PER_CUSTOMER;
      optionText[4] = res.getString("rbReportSummarizedPerCustomer_Text");
      
      optionValues[5] = REPORT_SUMMARIZED_PER_PLANT;
      optionText[5] = res.getString("rbReportSummarizedPerPlant_Text");
    }
  }
  
  /**
   * Ticking "All" clears both combos and locks them; unticking enables them and selects the first
   * and last entries, so the range starts as every product group.
   */
  private void setProductGroupSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      cmbFromProductGroup.setSelectedItem(null);
      cmbFromProductGroup.clearField();
      cmbToProductGroup.setSelectedItem(null);
      cmbToProductGroup.clearField();
    }
    cmbFromProductGroup.setEnabled(enabled);
    cmbToProductGroup.setEnabled(enabled);
    if (enabled)
    {
      // As with JComboBox, these selections fire the combos' action events, which reach
      // checkProductGroupSelection. Example: with groups A, B and C the ends are A and C, which
      // differ, so products are ticked to "All" and locked; with a single group both ends match
      // and the product fields open.
      cmbFromProductGroup.setSelectedIndex(0);
      cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
    }
  }
  
  /**
   * Disabling clears both product fields; enabling leaves them empty, so the user must pick both
   * products before actionOk accepts the form.
   */
  private void setProductSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      srfFromProduct.clearField();
      srfToProduct.clearField();
    }
    srfFromProduct.setEnabled(enabled);
    srfToProduct.setEnabled(enabled);
  }
  
  /**
   * Same pattern as product groups: "All" clears and locks both size combos, while unticking
   * selects the first and last sizes from the list loaded at build time.
   */
  private void setSizeSelectionEnabled(boolean enabled)
  {
    cmbFromSize.setEnabled(enabled);
    cmbToSize.setEnabled(enabled);
    if (!enabled)
    {
      cmbFromSize.clearField();
      cmbToSize.clearField();
    }
    if (enabled)
    {
      cmbFromSize.setSelectedIndex(0);
      cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
    }
  }

  /**
   * Ticking "All" clears and locks both reason code combos; unticking enables them with the first
   * and last reason codes, covering the whole list.
   */
  private void setReasonCodeSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      cmbFromReasonCode.setSelectedItem(null);
      cmbFromReasonCode.clearField();
      cmbToReasonCode.setSelectedItem(null);
      cmbToReasonCode.clearField();
    }
    cmbFromReasonCode.setEnabled(enabled);
    cmbToReasonCode.setEnabled(enabled);
    if (enabled)
    {
      cmbFromReasonCode.setSelectedIndex(0);
      cmbToReasonCode.setSelectedIndex(cmbToReasonCode.getModel().getSize()-1);
    }
  }

  /**
   * Disabling also drops the required flag and empties both fields, so an empty wearer pair is
   * valid while "All wearers" is ticked.
   */
  private void setWearerSelectionEnabled(boolean enabled)
  {
    srfFromWearer.setEnabled(enabled);
    srfToWearer.setEnabled(enabled);
    if (!enabled)
    {
      srfFromWearer.setNotNull(false);
      srfToWearer.setNotNull(false);
      srfFromWearer.setPersistentObject(null);  
      srfToWearer.setPersistentObject(null);  
    }

    if (enabled)
    {
      // With either customer missing, the wearer fields stay enabled but unfiltered and not
      // required; actionOk still asks for both wearers while "All wearers" is unticked.
      if (srfFromCustomer.getSelectedCustomer() == null) return;
      if (srfToCustomer.getSelectedCustomer() == null) return;
      srfFromWearer.setNotNull(true);
      srfToWearer.setNotNull(true);
      srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
      srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
    }
  }

  /**
   * Switching customers off empties both customer fields and forces departments and wearers to
   * "All" with their boxes disabled, since both depend on one selected customer. Switching back on
   * restores the lowest and highest customer from fillDefaults and re-runs checkCustomerSelection,
   * which decides again whether those two boxes may be used.
   */
  private void setCustomerSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      cbAllDepartments.setSelected(true);  
      cbAllDepartments.setEnabled(false);  
      setDepartmentSelectionEnabled(false);
      cbAllWearers.setSelected(true);
      cbAllWearers.setEnabled(false);      
      setWearerSelectionEnabled(false);      
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    if (enabled)
    {
      srfFromCustomer.setPersistentObject(minCustomer);  
      srfToCustomer.setPersistentObject(maxCustomer);
      checkCustomerSelection();
    }
  }
  
  private void setSICCodeSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      // Disabling clears both SIC fields before they are locked, so a later enable does not show
      // an old selection.
      srfFromSICCode.clearField();
      srfToSICCode.clearField();
    }
    srfFromSICCode.setEnabled(enabled);
    srfToSICCode.setEnabled(enabled);
    if (enabled)
    {
      srfFromSICCode.setPersistentObject(minCustomer);  
      srfToSICCode.setPersistentObject(maxCustomer);
      checkCustomerSelection();
    }
  }
  
  /**
   * Ticking "All" clears both department combos. Unticking requires both customers to be set; the
   * lists are then reloaded for the From customer's ID, which equals the To customer, because the
   * "All" box is only enabled for a single customer.
   */
  private void setDepartmentSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
    }
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    if (enabled)
    {
      if (srfFromCustomer.getSelectedCustomer() == null) return;
      if (srfToCustomer.getSelectedCustomer() == null) return;
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),false, true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),false, true);
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
    }
  }
  
  /**
   * Ticking "All" clears and locks both market segment combos; unticking enables them on the first
   * and last segments, so the range starts as every segment.
   */
  private void setMarketSegmentSelectionEnabled(boolean enabled)
  {
    if (!enabled)
    {
      cmbFromMarketSegment.clearField();
      cmbToMarketSegment.clearField();
    }
    cmbFromMarketSegment.setEnabled(enabled);
    cmbToMarketSegment.setEnabled(enabled);
    if (enabled)
    {
      cmbFromMarketSegment.setSelectedIndex(0);
      cmbToMarketSegment.setSelectedIndex(cmbToMarketSegment.getModel().getSize() - 1);
    }
  }
  
  /**
   * Called whenever the sort group reports a property change. For the two summarized types (5 and
   * 6) the product level, IDs and page-per-customer boxes are unticked and locked; for every other
   * type they are unlocked. Page-per-customer is unticked in both branches. Because IDs end up
   * unticked, the seven-day date limit in actionOk never applies to summarized reports.
   */
  private void setSummarizedPerCustomerSelectionEnabled()
  {
    if ((btnGroupSorting.getSelectedValue() == SortingRBBtnGroup.REPORT_SUMMARIZED_PER_CUSTOMER) ||
        (btnGroupSorting.getSelectedValue() == SortingRBBtnGroup.REPORT_SUMMARIZED_PER_PLANT))
    {
      cbShowIDs.setSelected(false);
      cbShowIDs.setEnabled(false);
      cbShowProductLevel.setSelected(false);
      cbShowProductLevel.setEnabled(false);
      cbPagePerCustomer.setEnabled(false);
      cbPagePerCustomer.setSelected(false);
    }
    else
    {
      cbShowProductLevel.setEnabled(true);
      cbShowIDs.setEnabled(true);
      cbPagePerCustomer.setEnabled(true);
      cbPagePerCustomer.setSelected(false);
    }
  }
  
  @Override
  public void initializeMainPanel() throws Exception
  {
    // The bundle is loaded before anything else, since every label text below reads from it.
    res = ABSResourceBundle.getBundle("ReportStockroomTransactionsForm_Res");

    hasSiccodes = false;
    try
    {
      // The module is checked for the plant of the current business unit. The result must be known
      // before the layout, because it decides whether the SIC row is added.
      hasSiccodes = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SICCODES");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    lblDateSelection = new JABSFaddingLabel();
    lblDateSelection.setText(res.getString("lblDateSelection_Text"));

    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("lblFromDate_Text"));

    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);

    rdFromDate = new JABSRedisplayDate();
    rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    rdFromDate.setRedisplayFor(dfFromDate);

    lblToDate = new JLabel();
    lblToDate.setText(res.getString("lblTo"));

    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);

    rdToDate = new JABSRedisplayDate();
    rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    rdToDate.setRedisplayFor(dfToDate);
    
    // Business Unit
    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit"));
    lblToBusinessUnit = new JLabel();
    lblToBusinessUnit.setText(res.getString("lblTo"));
    cmbFromBusinessUnit = new BusinessUnitComboBox();
    cmbFromBusinessUnit.setNotNull(true);
    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToBusinessUnit = new BusinessUnitComboBox();
    cmbToBusinessUnit.setNotNull(true);
    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);

    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("lblAll"));
    // Each range's "All" box follows the same pattern: its listener passes the inverse of the
    // box's state to the matching set...SelectionEnabled helper.
    cbAllBusinessUnits.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setBUSelectionEnabled(!cbAllBusinessUnits.isSelected());
      }
    });

    // Market segments
    lblFromMarketSegment = new JLabel();
    lblFromMarketSegment.setText(res.getString("lblFromMarketSegment_Text"));
    cmbFromMarketSegment = MarketSegmentComboBox.createComboBox();
    cmbFromMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromMarketSegment.setNotNull(true);
    lblToMarketSegment = new JLabel();
    lblToMarketSegment.setText(res.getString("lblTo"));
    cmbToMarketSegment = MarketSegmentComboBox.createComboBox();
    cmbToMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToMarketSegment.setNotNull(true);
    linkFromToField(cmbFromMarketSegment, cmbToMarketSegment);
    cbAllMarketSegments = new JABSCheckBox();
    cbAllMarketSegments.setText(res.getString("lblAll"));
    cbAllMarketSegments.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setMarketSegmentSelectionEnabled(!cbAllMarketSegments.isSelected());
      }
    });
    
    // SIC codes
    lblFromSICCode = new JLabel();
    lblFromSICCode.setText(res.getString("lblFromSICCode_Text"));
    srfFromSICCode = new JABSSicCodeSearchField();
    srfFromSICCode.setNotNull(true);
    srfFromSICCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToSICCode = new JLabel();
    lblToSICCode.setText(res.getString("lblTo"));
    srfToSICCode = new JABSSicCodeSearchField();
    srfToSICCode.setNotNull(true);
    srfToSICCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromSICCode, srfToSICCode);
    cbAllSICCodes = new JABSCheckBox();
    cbAllSICCodes.setText(res.getString("lblAll"));
    cbAllSICCodes.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setSICCodeSelectionEnabled(!cbAllSICCodes.isSelected());
      }
    });

    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setNotNull(true);
    srfFromCustomer.setSearchForNotExisting(true);
    srfFromCustomer.setFilterForActive(false);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Every change in either customer field runs checkCustomerSelection, which resets department
    // and wearer selection to "All" and works out again whether the range is a single customer.
    srfFromCustomer.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkCustomerSelection();
      }
    });
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setNotNull(true);
    srfToCustomer.setSearchForNotExisting(true);
    srfToCustomer.setFilterForActive(false);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkCustomerSelection();
      }
    });
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll"));
    // Unticking "All customers" refills the range with the lowest and highest customer; ticking it
    // clears both ends and locks department and wearer choice.
    cbAllCustomers.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });

    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setNotNull(true);
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblTo"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setNotNull(true);
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    cbAllDepartments  = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("lblAll"));
    cbAllDepartments.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
      }
    });

    lblFromWearer = new JLabel();
    lblFromWearer.setText(res.getString("lblFromWearer_Text"));
    srfFromWearer = new JABSWearerEmploymentSearchField();
    srfFromWearer.setNotNull(true);
    srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromWearer.setFilterForActive(false);
    lblToWearer = new JLabel();
    lblToWearer.setText(res.getString("lblTo"));
    srfToWearer = new JABSWearerEmploymentSearchField();  
    srfToWearer.setNotNull(true);
    srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToWearer.setFilterForActive(false);
    linkFromToField(srfFromWearer, srfToWearer);
    cbAllWearers = new JABSCheckBox();
    cbAllWearers.setText(res.getString("lblAll"));
    cbAllWearers.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setWearerSelectionEnabled(!cbAllWearers.isSelected());
      }
    });

    lblProductSelections = new JABSFaddingLabel();
    lblProductSelections.setText(res.getString("lblProductSelections_Text"));

    // Product group
    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    // No selection is set here (index -1), so both product group ends stay empty until their "All"
    // box is unticked.
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setSelectedIndex(-1);
    cmbFromProductGroup.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The check runs only while the combo reports isVisible, and then compares the From and To
        // groups.
        if (cmbFromProductGroup.isVisible())
          checkProductGroupSelection();
      }
    });
    lblFromProductGroup.setLabelFor(cmbFromProductGroup);
    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setSelectedIndex(-1);
    cmbToProductGroup.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (cmbToProductGroup.isVisible())
          checkProductGroupSelection();
      }
    });
    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblTo"));
    lblToProductGroup.setLabelFor(cmbToProductGroup);
    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("lblAll"));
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
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setNotNull(true);
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblTo"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setNotNull(true);
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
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
    
    // Sizes
    lblFromSize = new JLabel();
    lblFromSize.setText(res.getString("lblFromSize_Text"));
    cmbFromSize = SizeDefinitionComboBox.createComboBox();
    cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromSize.setNotNull(true);
    // The size lists are loaded now, so that unticking "All sizes" later can select the first and
    // last entries at once.
    cmbFromSize.refresh();
    lblToSize = new JLabel();
    lblToSize.setText(res.getString("lblTo"));
    cmbToSize = SizeDefinitionComboBox.createComboBox();
    cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToSize.setNotNull(true);
    cmbToSize.refresh();
    linkFromToField(cmbFromSize, cmbToSize);
    cbAllSizes = new JABSCheckBox();
    cbAllSizes.setText(res.getString("lblAll"));
    cbAllSizes.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setSizeSelectionEnabled(!cbAllSizes.isSelected());
      }
    });

    // Reason code
    lblFromReasonCode = new JLabel();
    lblFromReasonCode.setText(res.getString("lblFromReasonCode_Text"));
    cmbFromReasonCode = ReasonCodeComboBox.createComboBox();
    cmbFromReasonCode.setNotNull(true);
    cmbFromReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToReasonCode = new JLabel();
    lblToReasonCode.setText(res.getString("lblTo"));
    cmbToReasonCode = ReasonCodeComboBox.createComboBox();
    cmbToReasonCode.setNotNull(true);
    cmbToReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromReasonCode, cmbToReasonCode);
    cbAllReasonCodes = new JABSCheckBox();
    cbAllReasonCodes.setText(res.getString("lblAll"));
    cbAllReasonCodes.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setReasonCodeSelectionEnabled(!cbAllReasonCodes.isSelected());
      }
    });

    // Other
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    cbShowProductLevel = new JABSCheckBox();
    cbShowProductLevel.setText(res.getString("cbShowProductLevel_Text"));
    cbShowIDs = new JABSCheckBox();
    cbShowIDs.setText(res.getString("cbShowIDs_Text"));
    // The group is built from a new SortingRBBtnGroup model; its property change listener keeps
    // the check boxes that summarized reports cannot use locked.
    btnGroupSorting = new SortingRBBtnGroup().createABSRBBtnGroup();
    btnGroupSorting.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        setSummarizedPerCustomerSelectionEnabled();
      }
    });

    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    cbPagePerCustomer = new JABSCheckBox();
    cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));

    cbCustomerLanguage = new JABSCheckBox();
    cbCustomerLanguage.setText(res.getString("cbCustomerLanguage_Text"));
    // Ticking enables the language combo, makes it required, reloads it with an empty
    // SelectionCriteria and preselects a language: the user's current language if it has
    // translated descriptions, otherwise the plant's language. actionOk uses the same rule when
    // the box is unticked. Unticking empties the combo and locks it again.
    cbCustomerLanguage.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (cbCustomerLanguage.isSelected())
        {
          cmbLanguage.setEnabled(true);
          cmbLanguage.setNotNull(true);
          cmbLanguage.refresh(new SelectionCriteria());
          if (ABSSettings.getCurrentLanguage().isTranslateDescription())
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentLanguage());
          else
            cmbLanguage.setSelectedItem(ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage());
        }
        else
        {
          cmbLanguage.setNotNull(false);
          cmbLanguage.setSelectedItem(null);
          cmbLanguage.setEnabled(false);
        }
      }
    });
    cmbLanguage = LanguageComboBox.createComboBox();
    cmbLanguage.setNotNull(false);
    cmbLanguage.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

    mainPanel = new ABSGridBagPanel();

    // Put all components on the mainPanel
    int idx = 1;
    // idx counts grid rows and goes up by one per row. Range rows share one column pattern: From
    // label at 1, From field at 2, To label at 5, To field at 6 and "All" box at 9, so the columns
    // line up down the form.
    mainPanel.addFilledComponent(lblDateSelection, idx, 1, 9, 1, 2);
    idx++;
    mainPanel.addComponent(lblFromDate, idx, 1);
    mainPanel.addComponent(dfFromDate, idx, 2, 1, 1);
    mainPanel.addComponent(rdFromDate, idx, 3, 2, 1);
    mainPanel.addComponent(lblToDate, idx, 5);
    mainPanel.addComponent(dfToDate, idx, 6, 1, 1);
    mainPanel.addComponent(rdToDate, idx, 7, 2, 1);

    idx++;
    mainPanel.addFilledComponent(lblCustomerSelection, idx, 1, 9, 1, 2);
    // Business Unit
    idx++;
    mainPanel.addComponent(lblFromBusinessUnit, idx, 1);
    mainPanel.addComponent(cmbFromBusinessUnit, idx, 2, 3, 1);
    mainPanel.addComponent(lblToBusinessUnit, idx, 5);
    mainPanel.addComponent(cmbToBusinessUnit, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllBusinessUnits, idx, 9, 1, 1);
    // Market Segment
    idx++;
    mainPanel.addComponent(lblFromMarketSegment, idx, 1);
    mainPanel.addComponent(cmbFromMarketSegment, idx, 2, 3, 1);
    mainPanel.addComponent(lblToMarketSegment, idx, 5);
    mainPanel.addComponent(cmbToMarketSegment, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllMarketSegments, idx, 9, 1, 1);
    // SIC Code
    if (hasSiccodes)
    {
      // The SIC row is added only with the module present; without it every row below sits one row
      // higher.
      idx++;
      mainPanel.addComponent(lblFromSICCode, idx, 1);
      mainPanel.addComponent(srfFromSICCode, idx, 2, 3, 1);
      mainPanel.addComponent(lblToSICCode, idx, 5);
      mainPanel.addComponent(srfToSICCode, idx, 6, 3, 1);
      mainPanel.addComponent(cbAllSICCodes, idx, 9, 1, 1);
    }
    // Customer
    idx++;
    mainPanel.addComponent(lblFromCustomer, idx, 1);
    mainPanel.addComponent(srfFromCustomer, idx, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer, idx, 5);
    mainPanel.addComponent(srfToCustomer, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, idx, 9, 1, 1);
    // Department
    idx++;
    mainPanel.addComponent(lblFromDepartment, idx, 1);
    mainPanel.addComponent(cmbFromDepartment, idx, 2, 3, 1);
    mainPanel.addComponent(lblToDepartment, idx, 5);
    mainPanel.addComponent(cmbToDepartment, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllDepartments, idx, 9, 1, 1);
    // Wearer
    idx++;
    mainPanel.addComponent(lblFromWearer, idx, 1);
    mainPanel.addComponent(srfFromWearer, idx, 2, 3, 1);
    mainPanel.addComponent(lblToWearer, idx, 5);
    mainPanel.addComponent(srfToWearer, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllWearers, idx, 9, 1, 1);
    
    // Product selections
    idx++;
    mainPanel.addFilledComponent(lblProductSelections, idx, 1, 9, 1, 2);
    // Product group
    idx++;
    mainPanel.addComponent(lblFromProductGroup, idx, 1);
    mainPanel.addComponent(cmbFromProductGroup, idx, 2, 3, 1);
    mainPanel.addComponent(lblToProductGroup, idx, 5);
    mainPanel.addComponent(cmbToProductGroup, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllProductGroups, idx, 9, 1, 1);
    // Products
    idx++;
    mainPanel.addComponent(lblFromProduct, idx, 1);
    mainPanel.addComponent(srfFromProduct, idx, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, idx, 5);
    mainPanel.addComponent(srfToProduct, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, idx, 9, 1, 1);
    // Size
    idx++;
    mainPanel.addComponent(lblFromSize, idx, 1);
    mainPanel.addComponent(cmbFromSize, idx, 2, 3, 1);
    mainPanel.addComponent(lblToSize, idx, 5);
    mainPanel.addComponent(cmbToSize, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllSizes, idx, 9, 1, 1);
    // Reason code
    idx++;
    mainPanel.addComponent(lblFromReasonCode, idx, 1);
    mainPanel.addComponent(cmbFromReasonCode, idx, 2, 3, 1);
    mainPanel.addComponent(lblToReasonCode, idx, 5);
    mainPanel.addComponent(cmbToReasonCode, idx, 6, 3, 1);
    mainPanel.addComponent(cbAllReasonCodes, idx, 9, 1, 1);

    // Miscellaneous selections
    idx++;
    mainPanel.addFilledComponent(lblMiscellaneousSelection, idx, 1, 9, 1, 2);
    idx++;
    // Option boxes fill the column that starts at 6, beside the sort radio buttons in the column
    // that starts at 2; each button comes from the group by its constant value.
    mainPanel.addComponent(cbShowProductLevel, idx, 2, 3, 1);
    mainPanel.addComponent(cbPreview, idx, 6, 3, 1);
    idx++;
    mainPanel.addComponent(cbShowIDs, idx, 2, 3, 1);
    mainPanel.addComponent(cbSelections, idx, 6, 3, 1);
    idx++;
    mainPanel.addComponent(btnGroupSorting.getRBButton(SortingRBBtnGroup.REPORT_PER_BILLTOCUSTOMER), idx, 2, 3, 1);
    mainPanel.addComponent(cbPagePerCustomer, idx, 6, 3, 1);
    idx++;
    mainPanel.addComponent(btnGroupSorting.getRBButton(SortingRBBtnGroup.REPORT_PER_CUSTOMER), idx, 2, 3, 1);
    mainPanel.addComponent(cbCustomerLanguage, idx, 6, 3, 1);
    idx++;
    mainPanel.addComponent(btnGroupSorting.getRBButton(SortingRBBtnGroup.REPORT_DETAILS_PER_DEPARTMENT), idx, 2, 3, 1);
    mainPanel.addComponent(cmbLanguage, idx, 6, 3, 1);
    idx++;
    mainPanel.addComponent(btnGroupSorting.getRBButton(SortingRBBtnGroup.REPORT_DETAILS_PER_WEARER), idx, 2, 3, 1);
    idx++;
    mainPanel.addComponent(btnGroupSorting.getRBButton(SortingRBBtnGroup.REPORT_SUMMARIZED_PER_CUSTOMER), idx, 2, 3, 1);
    idx++;
    mainPanel.addComponent(btnGroupSorting.getRBButton(SortingRBBtnGroup.REPORT_SUMMARIZED_PER_PLANT), idx, 2, 3, 1);

    // Defaults are applied last, because fillDefaults touches nearly every widget built above.
    fillDefaults();
  }
  
  /**
   * Checks every range from top to bottom, stopping at the first error with a message and false,
   * so the dialog stays open. Each range unticked from "All" needs both ends filled and From not
   * after To. A ticked "All" becomes wide fixed bounds. Returns true as soon as the report thread
   * has started.
   */
  @Override
  public boolean actionOk()
  {
    // Check the Date selection
    if (dfFromDate.getDate() == null)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Equal From and To dates pass, giving a one-day report; only From later than To is rejected.
    Date minDate = dfFromDate.getSQLDate();
    if (dfToDate.getDate() == null)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    Date maxDate = dfToDate.getSQLDate();
    if (minDate.compareTo(maxDate) > 0)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // With IDs shown, the span is limited: it is rejected when ABSUtil.getDaysBetween reports more
    // than 7 days between the two dates.
    if (cbShowIDs.isSelected())
    {
      if (ABSUtil.getDaysBetween(maxDate, minDate) > 7)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    
    // Check the Business Unit selection
    String minBUCode;
    String maxBUCode;
    // Business unit codes are compared as Strings, character by character. Example: "10" to "9"
    // passes, since "10".compareTo("9") is negative, while "9" to "10" is rejected.
    if (!cbAllBusinessUnits.isSelected())
    {
      if (cmbFromBusinessUnit.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimumBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minBUCode = ((BusinessUnit)cmbFromBusinessUnit.getSelectedItem()).getCode();
      if (cmbToBusinessUnit.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumBusinessUnit"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxBUCode = ((BusinessUnit)cmbToBusinessUnit.getSelectedItem()).getCode();
      if (minBUCode.compareTo(maxBUCode) > 0)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumBusinessUnit1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // Wide bounds for "All". In String order a space sorts before digits and uppercase letters,
      // and "ZZZZZZ" after uppercase codes of up to six characters.
      minBUCode = " ";
      maxBUCode = "ZZZZZZ";
    }

    // Check the Market Segment selection
    String minMarketSegmentCode;
    String maxMarketSegmentCode;
    if (!cbAllMarketSegments.isSelected())
    {
      if (cmbFromMarketSegment.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimumMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minMarketSegmentCode = ((MarketSegment)cmbFromMarketSegment.getSelectedItem()).getCode();
      if (cmbToMarketSegment.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumMarketSegment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxMarketSegmentCode = ((MarketSegment)cmbToMarketSegment.getSelectedItem()).getCode();
      if (minMarketSegmentCode.compareTo(maxMarketSegmentCode) > 0)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumMarketSegments1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minMarketSegmentCode = " ";
      maxMarketSegmentCode = "ZZZZZZ";
    }

    // Check the SIC Code selection
    String minSICCode;
    String maxSICCode;
    // hasSiccodes is checked first, so without the module the SIC range is always wide, whatever
    // state the hidden "All" box has.
    if (hasSiccodes && !cbAllSICCodes.isSelected())
    {
      if (srfFromSICCode.getPersistentObject() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimumSICCode"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minSICCode = srfFromSICCode.getDisplayedCode();
      if (srfToSICCode.getPersistentObject() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumSICCode"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxSICCode = srfToSICCode.getDisplayedCode();
      if (minSICCode.compareTo(maxSICCode) > 0)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumSICCode1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minSICCode = " ";
      maxSICCode = "ZZZZZZ";
    }

    // Check the Customer selection
    long minCustomerNo;    
    long maxCustomerNo;    
    // Customers are compared by number, not by code text. Example: From 120 and To 95 is rejected
    // because 95 < 120.
    if (!cbAllCustomers.isSelected())
    {
      if (srfFromCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      if (srfToCustomer.getSelectedCustomer() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      if (maxCustomerNo < minCustomerNo)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_customer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // "All customers" is sent as 0 through 999999999.
      minCustomerNo = 0;
      maxCustomerNo = 999999999;  
    }

    // Check the Department selection
    long minDepartmentCode;    
    long maxDepartmentCode;    
    if (!cbAllDepartments.isSelected())
    {
      if (cmbFromDepartment.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_department"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
      if (cmbToDepartment.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
      if (maxDepartmentCode < minDepartmentCode)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_department1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // "All departments" is sent as department numbers 0 through 999999.
      minDepartmentCode = 0;
      maxDepartmentCode = 999999;
    }

    // Check the WEARER selection
    long minWearerNo;
    long maxWearerNo;
    if (!cbAllWearers.isSelected())
    {
      if (srfFromWearer.getPersistentObject() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_wearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // The wearer number comes from the wearer behind the selected employment record, not from
      // the employment itself.
      minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
      if (srfToWearer.getPersistentObject() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_wearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
      if (maxWearerNo < minWearerNo)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_wearer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minWearerNo = 0;
      // The L suffix is required: 999999999999 is larger than Integer.MAX_VALUE (2147483647), so
      // it must be a long literal.
      maxWearerNo = 999999999999L;  
    }

    String minProductGroup;
    String maxProductGroup;
    if (!cbAllProductGroups.isSelected())
    {
      if (cmbFromProductGroup.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimumProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
      if (cmbToProductGroup.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumProductGroup"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
      if (minProductGroup.compareTo(maxProductGroup) > 0)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumProductGroup1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      // Product groups use the same wide code bounds as business units.
      minProductGroup = " ";
      maxProductGroup = "ZZZZZZ";  
    }
    
    // Check the Product selection
    String minProduct;    
    String maxProduct;    
    if (!cbAllProducts.isSelected())
    {
      if (srfFromProduct.getSelectedProduct() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProduct = srfFromProduct.getSelectedProduct().getCode();
      if (srfToProduct.getSelectedProduct() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProduct = srfToProduct.getSelectedProduct().getCode();
      if (minProduct.compareTo(maxProduct) > 0)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minProduct = " ";
      // Product codes get a wider upper bound of twelve Zs; sizes below use the same.
      maxProduct = "ZZZZZZZZZZZZ";  
    }
    
    String minSize;
    String maxSize;
    if (!cbAllSizes.isSelected())
    {
      if (cmbFromSize.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimumSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
      if (cmbToSize.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
      if (minSize.compareTo(maxSize) > 0)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximumSize1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minSize = " ";
      maxSize = "ZZZZZZZZZZZZ";
    }
    
    // Check the reason code selection
    String minReasonCode;
    String maxReasonCode;    
    if (!cbAllReasonCodes.isSelected())
    {
      if (cmbFromReasonCode.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_reason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minReasonCode = ((ReasonCode)cmbFromReasonCode.getSelectedItem()).getCode();
      if (cmbToReasonCode.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_reason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxReasonCode = ((ReasonCode)cmbToReasonCode.getSelectedItem()).getCode();
      if (minReasonCode.compareTo(maxReasonCode) > 0)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_reason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minReasonCode = " ";
      maxReasonCode = "ZZZZZZ";  
    }

    // Other
    boolean selections = cbSelections.isSelected();
    int sortBy = btnGroupSorting.getSelectedValue();
    boolean showProductLevel = cbShowProductLevel.isSelected();
    boolean showIDs = cbShowIDs.isSelected(); 
    boolean pagePerCustomer = cbPagePerCustomer.isSelected(); 
    boolean preview = cbPreview.isSelected();
    boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
    String languageCode;
    // With customer language ticked, a language must be picked in the combo. Otherwise the code
    // follows the rule used by the combo's preselection: the user's language if it has translated
    // descriptions, else the plant's.
    if (cbCustomerLanguage.isSelected())
    {
      if (cmbLanguage.getSelectedItem() == null)
      {
        JOptionPane.showMessageDialog(this, res.getString("msgLanguage"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
    }
    else
    {
      Language language = null;
      if (ABSSettings.getCurrentLanguage().isTranslateDescription())
        language = ABSSettings.getCurrentLanguage();
      else
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      try
      {
        // The language is reloaded by ID through the customer manager before its code is read. If
        // the load throws, the language object already in hand is used as it is.
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
      }
      catch (Exception e)
      {
      }
      languageCode = language.getCode();
    }

    try
    {
      // Every selection is passed by value into the thread, so the report reads no widget and
      // later edits to the form do not change a report already started.
      MyThread thread = new MyThread(minDate, 
                                     maxDate,
                                     minBUCode, 
                                     maxBUCode,
                                     minMarketSegmentCode, 
                                     maxMarketSegmentCode,
                                     minSICCode, 
                                     maxSICCode,
                                     minCustomerNo, 
                                     maxCustomerNo,
                                     minDepartmentCode,
                                     maxDepartmentCode,
                                     minWearerNo, 
                                     maxWearerNo, 
                                     minProductGroup, 
                                     maxProductGroup, 
                                     minProduct, 
                                     maxProduct, 
                                     minSize, 
                                     maxSize, 
                                     minReasonCode, 
                                     maxReasonCode, 
                                     showProductLevel,  
                                     sortBy, 
                                     selections, 
                                     preview, 
                                     pagePerCustomer, 
                                     useCustomerLanguage,
                                     showIDs,
                                     languageCode,
                                     hasSiccodes);
      // start returns at once, so the report runs while the dialog closes. Errors while building
      // or printing the report go to ExceptionHandler from the thread and do not change the return
      // value; false comes back only if creating the thread throws.
      thread.start();
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }

  /**
   * Does nothing until both customer ends are filled. It then sets departments and wearers back to
   * "All" and re-locks their fields. Their "All" boxes become usable and the product fields are
   * filtered to the customer only when both ends are the same customer. Example: customer 500 to
   * 500 allows department and wearer choice; 500 to 600 disables both boxes and passes -1 instead
   * of a customer ID to the product filter.
   */
  public void checkCustomerSelection()
  {
    if (srfFromCustomer.getSelectedCustomer() == null) return;
    if (srfToCustomer.getSelectedCustomer() == null) return;
    cbAllDepartments.setSelected(true);  
    cbAllWearers.setSelected(true);  
    if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
    {
      cbAllDepartments.setEnabled(true);  
      cbAllWearers.setEnabled(true);
      srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
      srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
    }
    else
    {
      cbAllDepartments.setEnabled(false);
      cbAllWearers.setEnabled(false);      
      srfFromProduct.setFilterForCustomer(-1);
      srfToProduct.setFilterForCustomer(-1);
    }
    setDepartmentSelectionEnabled(false);
    setWearerSelectionEnabled(false);      
  }
  
  public void checkDateSelection()
  {
  }

  /**
   * Runs only when both product group ends are set. If they name the same group, product choice
   * opens with "All products" unticked; if not, products are forced to "All" and the box is
   * locked, so a product range is only possible within one group.
   */
  private void checkProductGroupSelection()
  {
    if (cmbFromProductGroup.getSelectedItem() == null) return;
    if (cmbToProductGroup.getSelectedItem() == null) return;
    if (cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()))
    {
      cbAllProducts.setSelected(false);
      cbAllProducts.setEnabled(true);
      setProductSelectionEnabled(true);
    }
    else
    {
      cbAllProducts.setSelected(true);
      cbAllProducts.setEnabled(false);
      setProductSelectionEnabled(false);
    }
  }
  
  /**
   * Background thread that builds and outputs the report. It holds a copy of every value checked
   * in actionOk and takes nothing further from the form's widgets.
   */
  private class MyThread extends Thread
  {
    Date minDate;
    Date maxDate;
    String minBUCode;
    String maxBUCode;
    String minMarketSegment;
    String maxMarketSegment;
    String minSICCode;
    String maxSICCode;
    long minCustomerNo;
    long maxCustomerNo;
    long minDepartmentCode;
    long maxDepartmentCode;
    long minWearerNo;
    long maxWearerNo;
    String minProductGroup;
    String maxProductGroup;
    String minProduct;
    String maxProduct;
    String minSize;
    String maxSize;
    String minReasonCode;
    String maxReasonCode;
    boolean showProductLevel;
    boolean hasSiccodes;
    
    int sortBy;
    boolean selections;
    boolean preview;
    boolean pagePerCustomer;
    boolean useCustomerLanguage;
    boolean showIDs;
    String languageCode;

    MyThread(Date minDate, 
             Date maxDate, 
             String minBUCode, 
             String maxBUCode,
             String minMarketSegment,
             String maxMarketSegment,
             String minSICCode,
             String maxSICCode,
             long minCustomerNo, 
             long maxCustomerNo, 
             long minDepartmentCode,
             long maxDepartmentCode,
             long minWearerNo, 
             long maxWearerNo, 
             String minProductGroup,
             String maxProductGroup,
             String minProduct,
             String maxProduct,
             String minSize, 
             String maxSize, 
             String minReasonCode, 
             String maxReasonCode, 
             boolean showProductLevel,  
             int sortBy,
             boolean selections,
             boolean preview, 
             boolean pagePerCustomer,
             boolean useCustomerLanguage,
             boolean showIDs,
             String languageCode,
             boolean hasSiccodes) throws RemoteException
    {
      // As a daemon thread, it does not keep the JVM running if the application exits before the
      // report is finished.
      this.setDaemon(true);
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minBUCode = minBUCode;
      this.maxBUCode = maxBUCode;
      this.minMarketSegment = minMarketSegment;
      this.maxMarketSegment = maxMarketSegment;
      this.minSICCode = minSICCode;
      this.maxSICCode = maxSICCode;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minDepartmentCode = minDepartmentCode;
      this.maxDepartmentCode = maxDepartmentCode;
      this.minWearerNo = minWearerNo;
      this.maxWearerNo = maxWearerNo;
      this.minProductGroup = minProductGroup;
      this.maxProductGroup = maxProductGroup;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.minSize = minSize;
      this.maxSize = maxSize;
      this.minReasonCode = minReasonCode;
      this.maxReasonCode = maxReasonCode;
      this.showProductLevel = showProductLevel;
      this.hasSiccodes = hasSiccodes;
      this.showIDs = showIDs;
      this.sortBy = sortBy;
      this.selections = selections;
      this.preview = preview;
      this.pagePerCustomer = pagePerCustomer;
      this.useCustomerLanguage = useCustomerLanguage;
      this.languageCode = languageCode;
    }
    
    /**
     * Creates a report engine for the report file, sets every parameter by name as a String, then
     * sends the report to the printer or to a preview depending on the preview flag.
     */
    public void run()
    {
      try
      {
        // Generate report
        ReportEngineNew ren = new ReportEngineNew(reportName);

        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        // The upper date sent is one day after the chosen To date. Example: a range from day 3 to
        // day 10 is sent as day 3 to day 11.
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(ABSUtil.getDatePlusDays(maxDate, 1)));
        
        ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBUCode));
        ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBUCode));

        ren.setParameter("{?PARAM_MIN_MARKETSEGMENT}", String.valueOf(minMarketSegment));
        ren.setParameter("{?PARAM_MAX_MARKETSEGMENT}", String.valueOf(maxMarketSegment));

        ren.setParameter("{?PARAM_MIN_SICCODE}", String.valueOf(minSICCode));
        ren.setParameter("{?PARAM_MAX_SICCODE}", String.valueOf(maxSICCode));

        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
        ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
        ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearerNo));
        ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearerNo));
        
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
        ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
        ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
        ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
        ren.setParameter("{?PARAM_MIN_REASON}", minReasonCode);
        ren.setParameter("{?PARAM_MAX_REASON}", maxReasonCode);
        ren.setParameter("{?PARAM_SHOW_PRODUCT}", String.valueOf(showProductLevel));
        // The sort choice arrives as its number, for example "4" for details per wearer.
        ren.setParameter("{?PARAM_REPORT_TYPE}", String.valueOf(sortBy));
        ren.setParameter("{?PARAM_SHOW_PRIMARYID}", String.valueOf(showIDs));
        ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}", String.valueOf(pagePerCustomer));
        ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
        ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(useCustomerLanguage));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        // The plant name is read from ABSSettings when the thread runs, not when OK was pressed.
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_SHOW_SICCODE}", String.valueOf(hasSiccodes));
        if (!preview)
        {
          // Print the report
          PrintingEngineManager.getInstance().print(ren);
        }
        else
        {
          // Preview the report
          PrintingEngineManager.getInstance().printPreview(ren);
        }
      }
      catch (Exception e)
      {
        // Any failure while building, printing or previewing is handed to ExceptionHandler,
        // because no caller is left to receive it.
        ExceptionHandler.handle(e);
      }
    }
  }
}
