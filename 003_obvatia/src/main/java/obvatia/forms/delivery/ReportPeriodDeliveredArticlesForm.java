/*
 * Collects the choices for a report of delivered articles over a run of weeks and hands them to a
 * background thread, which fills in the report engine's parameters and then prints or previews the
 * report. initializeMainPanel builds every widget, wires listeners that keep dependent fields in
 * step, lays the fields out row by row and finally calls fillDefaults. Each All box switches its
 * range fields on or off through a matching set...SelectionEnabled method. A single customer, or a
 * single department, chosen at both ends of a range unlocks the next, finer range through
 * checkCustomerSelection and checkDepartmentSelection. actionOk checks the fields, turns each
 * range into concrete bounds, using wide sentinel bounds for no limit, and starts MyThread.
 */
package obvatia.forms.delivery;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.LanguageComboBox;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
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
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportPeriodDeliveredArticlesForm extends ABSReportFormSelectionDialog 
{
  /**
   * Resource bundle for every label and message. It is assigned only in initializeMainPanel, so
   * all uses, including the constructor's title and the radio group texts, depend on that method
   * having run first.
   */
  ABSResourceBundle res;
  // Section labels of the main panel
  JABSFaddingLabel lblWeekSelection;
  JABSFaddingLabel lblCustomerSelection;
  JABSFaddingLabel lblProductSelections;
  JABSFaddingLabel lblShowLevels;
  JABSFaddingLabel lblMiscellaneousSelection;

  // Main panel - Week Selection
  private JLabel lblYear;
  /**
   * Start year of the period. The range is limited in initializeMainPanel, and actionOk treats a
   * value of 0 as not filled in.
   */
  private JABSSpinField dfYear;

  private JLabel lblFromWeek;
  /**
   * First week of the period, limited to 1..53. The end week is derived from it in actionOk.
   */
  private JABSSpinField dfMinWeek;
 
  private JLabel lblNoOfWeeks;
  /**
   * Number of weeks in the period, limited to 1..5. fillDefaults sets it to 5.
   */
  private JABSSpinField dfNoOfWeeks;

  // Main panel - Customer Selection
  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfFromCustomer;

  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;

  private JABSCheckBox cbAllCustomers;
  /**
   * Chooses between the current business unit (value 1) and all business units (value 2). The
   * buttons are not laid out while onlyOneBU is true, so the default of 1 from fillDefaults is the
   * value actionOk reads.
   */
  private ABSRBBtnGroup btnCustomerBu;
  
  private JLabel lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;

  private JLabel lblToDepartment;
  private DepartmentComboBox cmbToDepartment;

  private JABSCheckBox cbAllDepartments;

  private JLabel lblFromDistributionPoint;
  private DistributionPointComboBox cmbFromDistributionPoint;

  private JLabel lblToDistributionPoint;
  private DistributionPointComboBox cmbToDistributionPoint;

  private JABSCheckBox cbAllDistributionPoints;

  // Main panel - Product Selections
  private JLabel lblTypeOfMerchandise;
  private JABSCheckBox cbGarments;
  private JABSCheckBox cbNonGarments;
  private JABSCheckBox cbEmblems;
  private JABSCheckBox cbSales;
  private JABSCheckBox cbResidentialItems;
  /**
   * When ticked, all five type boxes are ticked and disabled, and actionOk passes every type to
   * the report.
   */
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
 
  // Other options 
  private JABSCheckBox cbDepartmentLevel;
  private JABSCheckBox cbDistributionLevel;
  private JABSCheckBox cbProductGroupLevel;
  private JABSCheckBox cbSize;
  private JABSCheckBox cbShowPackContents;
  private JABSCheckBox cbShowModels;
    
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPagePerCustomer;
  private JABSCheckBox cbPreview;
  private JABSCheckBox cbCustomerLanguage;
  private LanguageComboBox cmbLanguage;

  // Min Max customers for current business unit
  Customer minCustomer;
  /**
   * Lowest and highest customer of the current business unit, loaded in fillDefaults. Both stay
   * null if that server call fails, and every reader checks for null before comparing numbers.
   */
  Customer maxCustomer;

  // Name of the report
  private final static String reportName = "PeriodReportDeliveredArticles.rpt";

  /**
   * Construnctor
   */
  public ReportPeriodDeliveredArticlesForm(Frame f) throws Exception 
  {
    // The superclass constructor must bring about initializeMainPanel, because res is assigned
    // only there and the next line reads it.
    super(f);
    
    setTitle( res.getString("titlePeriodReport") );
  }
  
  /**
   * Ticks every merchandise type in both cases, so re-enabling the boxes starts from all types and
   * disabling them leaves a complete selection behind. Only the enabled state depends on the
   * argument.
   */
  private void setMerchandiseTypeSelectionEnabled(boolean enabled)
  { 
    cbGarments.setSelected(true) ;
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
   * Supplies the two options of the business unit radio group. Values are 1 for the current unit
   * and 2 for all units, and actionOk tests for 1.
   */
  private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel
  {
    CustomerBuRBBtnGroup()
    {
      // Values and texts are parallel arrays: index 0 pairs value 1 with its text and index 1
      // pairs value 2.
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  }
  
  
  
  /**
   * Resets every field to its starting state. Called once at the end of initializeMainPanel, after
   * all widgets exist, because it touches nearly all of them. It also loads minCustomer and
   * maxCustomer, which later code reuses as the "full range" marker.
   */
  private void fillDefaults()
  {
    Date d2 = new Date( Calendar.getInstance().getTime().getTime() );
    // Starts the period four weeks back. With five weeks selected below, the default window ends
    // in the current week; for example, today in week 20 gives week 16 as the start and weeks 16
    // to 20 in total.
    d2 = ABSUtil.getDatePlusWeeks(d2,-4);
    
    // The year comes from the shifted date's week-numbering year, not its calendar year, so a
    // start week near a year boundary is paired with the year that week belongs to.
    dfYear.setIntValue(ABSUtil.getYearNumberOfWeek(d2));
    dfMinWeek.setIntValue(ABSUtil.getWeekNumber(d2));
    
    btnCustomerBu.setSelectedValue(1);
    
    dfNoOfWeeks.setIntValue(5);
    
    try
    {
      // Both boundary customers are fetched for the current business unit. On failure the
      // exception handler reports it and the customer fields keep whatever they held.
      minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, true, 
          ABSSettings.getCurrentBusinessUnit().getID(), true, null);
      maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, true, 
          ABSSettings.getCurrentBusinessUnit().getID(), true, null);
      
      srfFromCustomer.setPersistentObject( minCustomer ); 
      srfToCustomer.setPersistentObject( maxCustomer ); 
    }
    catch(Exception ex)
    {
      ExceptionHandler.handle(ex);
    }

    cbAllCustomers.setSelected(false);

    cbAllDepartments.setSelected(true);
    // Picking departments only makes sense for a single customer, so the department All box is
    // unlocked only when the lowest and highest customer are the same record, for example a
    // business unit with just one customer.
    cbAllDepartments.setEnabled( minCustomer != null && 
                                 maxCustomer != null &&
                                 minCustomer.equals(maxCustomer) );
    setDepartmentSelectionEnabled(false);

    cbAllDistributionPoints.setSelected(true);
    // Distribution points need a single department, which is not yet chosen, so their All box
    // starts locked.
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);
    
    cbAllMerchandiseTypes.setSelected(true);
    setMerchandiseTypeSelectionEnabled(false);
    

    cbAllProductGroups.setSelected(true);
    setProductGroupSelectionEnabled(false);
    
    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);

    // The finishing method lists are loaded here before being cleared and disabled, so they are
    // ready when the All box is later cleared.
    cmbFromFinishingMethod.refresh();
    cmbToFinishingMethod.refresh();
    cbAllFinishingMethods.setSelected(true);
    setFinishingMethodSelectionEnabled(false);


    cbSelections.setSelected(true);

    // A stored print configuration for this form and report on this workstation decides the
    // initial preview setting. Without one, preview is on.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().
        hasPrintConfiguration("ReportPeriodDeliveredArticles", reportName,
                              ABSSettings.getWorkstationSettings());

    cbPreview.setSelected( fpc != null ? fpc.isPreview() : true );

    cbPagePerCustomer.setSelected(false);

    cbCustomerLanguage.setSelected(false);
    // The language box may stay empty until Use customer language is ticked; the listener on that
    // box makes it required again.
    cmbLanguage.setNotNull(false);
    cmbLanguage.setSelectedItem(null);
    cmbLanguage.setEnabled(false);
  }
  
  /**
   * Clears both product group boxes when disabling so that stale values cannot reach actionOk.
   * When enabling, it selects the first and last entries so the range covers the whole list. The
   * list contents depend on checkCustomerSelection, which may have narrowed them to one customer.
   */
  private void setProductGroupSelectionEnabled(boolean enabled) 
  {
    if( !enabled ) 
    {
      cmbFromProductGroup.clearField();
      cmbToProductGroup.clearField();
    }
    cmbFromProductGroup.setEnabled(enabled);
    cmbToProductGroup.setEnabled(enabled);
    
    if( enabled )
    {
      cmbFromProductGroup.setSelectedIndex(0);
      // Selects the last index of the To model, so an empty list yields index -1.
      cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
    }
  }
  
  /**
   * Unlike the combo box helpers, the product search fields are left empty when enabled. actionOk
   * then falls back to the open bounds " " and "ZZZZZZZZZZZZ" for either end left empty.
   */
  private void setProductSelectionEnabled(boolean enabled) 
  {
    if( enabled ) 
    {
      srfFromProduct.setEnabled(true);
      srfToProduct.setEnabled(true);
    }
    else
    {
      srfFromProduct.clearField();
      srfToProduct.clearField();
      srfFromProduct.setEnabled(false);
      srfToProduct.setEnabled(false);
    }
  }

  /**
   * Same pattern as the product group helper: clear on disable, select the first and last entries
   * on enable. Both boxes are set not-null, so actionOk rejects an empty end here instead of using
   * a default bound.
   */
  private void setFinishingMethodSelectionEnabled(boolean enabled) 
  {
    if( !enabled ) 
    {
      cmbFromFinishingMethod.clearField();
      cmbToFinishingMethod.clearField();
    }
    cmbFromFinishingMethod.setEnabled(enabled);
    cmbToFinishingMethod.setEnabled(enabled);
    
    if( enabled )
    {
      cmbFromFinishingMethod.setSelectedIndex(0);
      cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1);
    }
  }

  /**
   * Enabling only fills the lists once both customers and both departments are chosen. Otherwise
   * it returns with the boxes enabled but empty, and actionOk then uses the bounds 0 and
   * 999999999.
   */
  private void setDistributionPointSelectionEnabled(boolean enabled)
  {
    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    if( !enabled )
    {
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);
    }
    
    if( enabled )
    {
      if( srfFromCustomer.getSelectedCustomer() == null ||
          srfToCustomer.getSelectedCustomer() == null ) return;
      
      if( cmbFromDepartment.getSelectedItem() == null ||
          cmbToDepartment.getSelectedItem() == null )
        return;
      
      // Both lists are loaded with the customer number and department number taken from the From
      // fields, and the range is preset from the first to the last entry.
      cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
          ((Department)cmbFromDepartment.getSelectedItem()).getNumber() );
      cmbFromDistributionPoint.setSelectedIndex(0);

      cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),
          ((Department)cmbFromDepartment.getSelectedItem()).getNumber() );
      cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
    }
  }
  
  /**
   * Called from the customer All box with the inverse of its state. Disabling clears both
   * customers and forces departments and distribution points back to All, locked, because they
   * depend on a single customer.
   */
  private void setCustomerSelectionEnabled(boolean enabled)
  {
    if( !enabled ) 
    {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(false);
      setDepartmentSelectionEnabled(false);

      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    
    if( enabled )
    {
      // Re-enabling restores the business unit's full customer range rather than leaving the
      // fields empty. checkCustomerSelection then unlocks departments if that range is a single
      // customer.
      srfFromCustomer.setPersistentObject( minCustomer ); 
      srfToCustomer.setPersistentObject( maxCustomer );
      checkCustomerSelection();
    }
  }
  
  /**
   * Called from the department All box and from the customer checks. Enabling loads the
   * departments of the From customer and preselects the whole list, then checkDepartmentSelection
   * decides whether distribution points can be chosen.
   */
  private void setDepartmentSelectionEnabled(boolean enabled)
  {
    if( !enabled )
    {
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
    }
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);

    
    if( enabled )
    {
      // Without both customers there is nothing to load, so the boxes stay enabled but empty, and
      // actionOk falls back to the bounds 0 and 999999.
      if( srfFromCustomer.getSelectedCustomer() == null ||
          srfToCustomer.getSelectedCustomer() == null ) return;

      // Departments are looked up by the customer's ID, whereas distribution points are looked up
      // by customer number.
      cmbFromDepartment.refresh( srfFromCustomer.getSelectedCustomer().getID(),
                                  false, true );
      cmbFromDepartment.setSelectedIndex(0);
      
      cmbToDepartment.refresh( srfFromCustomer.getSelectedCustomer().getID(),
          false, true );
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
      
      checkDepartmentSelection();
    }
    
  }
  
  /**
   * Builds every widget in order: week fields, customer fields, product fields, then print
   * options. It adds them to a grid panel and finishes with fillDefaults. Listeners are attached
   * here, so any state they touch must exist before the user can act.
   */
  @Override
  public void initializeMainPanel() throws Exception 
  {
    res = ABSResourceBundle.getBundle("ReportPeriodDeliveredArticles_Res");
    // Fixed to true, so the business unit radio buttons are never placed on the panel and the
    // business unit filter stays at its default.
    boolean onlyOneBU = true;

    /**
     * Week Selection
     */
    lblWeekSelection = new JABSFaddingLabel();
    lblWeekSelection.setText(res.getString("lblWeekSelection_Text"));
    
    lblYear = new JLabel();
    lblYear.setText(res.getString("lblYear_Text"));
    dfYear = new JABSSpinField();
    // Limits the spin fields to a valid year range; actionOk still rejects 0 separately.
    dfYear.setMinMaxValues(1980, 2099);
    lblYear.setLabelFor(dfYear);

    lblFromWeek = new JLabel();
    lblFromWeek.setText(res.getString("lblFromWeek_Text"));
    dfMinWeek = new JABSSpinField();
    dfMinWeek.setMinMaxValues(1, 53);
    lblFromWeek.setLabelFor(dfMinWeek);

    lblNoOfWeeks = new JLabel();
    lblNoOfWeeks.setText(res.getString("lblNoOfWeeks_Text"));
    dfNoOfWeeks = new JABSSpinField();
    dfNoOfWeeks.setMinMaxValues(1, 5);
    lblNoOfWeeks.setLabelFor(dfNoOfWeeks);

    /**
     * Customer selection
     */
    lblCustomerSelection = new JABSFaddingLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

    srfFromCustomer = new JABSCustomerSearchField();
    // Both customer fields may search for customers that do not exist and include inactive ones,
    // so any customer number can act as a range bound.
    srfFromCustomer.setSearchForNotExisting( true );  
    srfFromCustomer.setFilterForActive(false);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    srfFromCustomer.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          // Each change of either end re-runs checkCustomerSelection, which resets departments and
          // distribution points and re-filters products for a single customer.
          checkCustomerSelection();
        }
      });

    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblToCustomer_Text"));

    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setSearchForNotExisting( true );  
    srfToCustomer.setFilterForActive(false);
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    srfToCustomer.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          checkCustomerSelection();
        }
      });

    // Links the pair as a From/To range. The helper belongs to the superclass and is used for
    // every range on this form.
    linkFromToField(srfFromCustomer,srfToCustomer);
    
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("lblAll"));
    cbAllCustomers.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          // Ticking All disables the fields and clearing it enables them, so the boolean is
          // inverted. The same inversion is used for every All box below.
          setCustomerSelectionEnabled( !cbAllCustomers.isSelected() );
        }
      });
    
    // The group model builds the actual radio button group, and its option values become the
    // values that getSelectedValue returns.
    btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();
    
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    cmbFromDepartment.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          // A changed department re-evaluates whether distribution points can be narrowed down.
          checkDepartmentSelection();
        }
      });

    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblToCustomer_Text"));

    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    cmbToDepartment.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          checkDepartmentSelection();  
        }
      });

    linkFromToField(cmbFromDepartment, cmbToDepartment);
    
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("lblAll"));
    cbAllDepartments.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          setDepartmentSelectionEnabled( !cbAllDepartments.isSelected() );
        }
      });

    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));

    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setPreferredSize( ABSGridBagPanel.LONG_FIELD );

    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("lblToCustomer_Text"));
    
    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setPreferredSize( ABSGridBagPanel.LONG_FIELD );

    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
    
    cbAllDistributionPoints = new JABSCheckBox();
    cbAllDistributionPoints.setText(res.getString("lblAll"));
    cbAllDistributionPoints.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          // Enabling distribution points only fills the lists if customers and departments are
          // set. See setDistributionPointSelectionEnabled.
          setDistributionPointSelectionEnabled( !cbAllDistributionPoints.isSelected() );
       }
      });

    /**
     * Product Selections
     */
    lblProductSelections = new JABSFaddingLabel();
    lblProductSelections.setText(res.getString("lblProductSelections_Text"));
    
    // Type of merchandise
    lblTypeOfMerchandise = new JLabel();
    lblTypeOfMerchandise.setText(res.getString("lblType_Of_Merchandise_Text"));
    
    cbNonGarments= new JABSCheckBox();
    cbNonGarments.setText(res.getString("cbNonGarments_Text"));
    
    cbGarments= new JABSCheckBox();
    cbGarments.setText(res.getString("cbGarments_Text"));

    cbSales = new JABSCheckBox();
    cbSales.setText(res.getString("cbSales_Text"));
    
    cbEmblems = new JABSCheckBox();
    cbEmblems.setText(res.getString("cbEmblems_Text"));
    
    cbResidentialItems = new JABSCheckBox();
    cbResidentialItems.setText(res.getString("ResidentialItems"));
    
    cbAllMerchandiseTypes = new JABSCheckBox();
    cbAllMerchandiseTypes.setText(res.getString("lblAll"));
    cbAllMerchandiseTypes.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          // Ticking or clearing this box always leaves all five types ticked; only their enabled
          // state follows the box.
          setMerchandiseTypeSelectionEnabled( !cbAllMerchandiseTypes.isSelected() );
        }
      });

    lblShowLevels = new JABSFaddingLabel();
    lblShowLevels.setText(res.getString("lblShowLevels_Text"));

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    
    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));

    // Created without a customer filter. checkCustomerSelection later refreshes it for a single
    // customer or for all.
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setPreferredSize( ABSGridBagPanel.LONG_FIELD );

    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblToCustomer_Text"));

    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setPreferredSize( ABSGridBagPanel.LONG_FIELD );

    linkFromToField(cmbFromProductGroup, cmbToProductGroup);

    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("lblAll"));
    cbAllProductGroups.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          setProductGroupSelectionEnabled( !cbAllProductGroups.isSelected() );
        }
      });

    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));

    srfFromProduct = new JABSProductSearchField();
    
    srfFromProduct.setType('B');
    
    // The same five type codes as the merchandise boxes: 1 and 2, then 4, 3 and 5. The codes match
    // those MyThread writes into the type parameter.
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    
    srfFromProduct.setSearchForNotExisting( true );
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblToCustomer_Text"));

    srfToProduct = new JABSProductSearchField();      
    srfToProduct.setType('B');
    
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3, 5);
    
    
    srfToProduct.setSearchForNotExisting( true );
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize( ABSGridBagPanel.LONG_FIELD );

    linkFromToField(srfFromProduct,srfToProduct);
    
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("lblAll"));
    cbAllProducts.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          setProductSelectionEnabled( !cbAllProducts.isSelected() );
        }
      });

    lblFromFinishingMethod = new JLabel();
    lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));

    cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbFromFinishingMethod.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    // Not-null means these boxes cannot be left empty while enabled, which matches actionOk's
    // refusal of an empty finishing method bound.
    cmbFromFinishingMethod.setNotNull(true);

    lblToFinishingMethod = new JLabel();
    lblToFinishingMethod.setText(res.getString("lblToCustomer_Text"));

    cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
    cmbToFinishingMethod.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    cmbToFinishingMethod.setNotNull(true);

    linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

    cbAllFinishingMethods = new JABSCheckBox();
    cbAllFinishingMethods.setText(res.getString("lblAll"));
    cbAllFinishingMethods.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected() );
        }
      });

    /**
     * Print options
     */
    cbDepartmentLevel = new JABSCheckBox();
    cbDepartmentLevel.setText( res.getString("cbDepartmentLevel_Text") );
    cbDepartmentLevel.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          // Distribution level depends on department level, so clearing department level also
          // clears distribution level.
          if (!cbDepartmentLevel.isSelected())
          {
            cbDistributionLevel.setSelected(false);
          }
        }
      });

    cbDistributionLevel = new JABSCheckBox();
    cbDistributionLevel.setText( res.getString("cbDistributionLevel_Text") );
    cbDistributionLevel.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          // The reverse rule: ticking distribution level also ticks department level, so
          // distribution level is never set without department level.
          if (cbDistributionLevel.isSelected())
          {
            cbDepartmentLevel.setSelected(true);
          }
        }
      });

    cbProductGroupLevel = new JABSCheckBox();
    cbProductGroupLevel.setText( res.getString("cbProductGroupLevel_Text") );
    
    cbSize = new JABSCheckBox();
    cbSize.setText( res.getString("cbSize_Text") );
    
    cbShowPackContents = new JABSCheckBox();
    cbShowPackContents.setText( res.getString("cbShowPackContents_Text") );

    cbShowModels = new JABSCheckBox();
    cbShowModels.setText( res.getString("cbShowModels_Text") );
    
    cbSelections = new JABSCheckBox();
    cbSelections.setText( res.getString("cbSelections_Text") );
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText( res.getString("cbPreview_Text") );

    cbPagePerCustomer = new JABSCheckBox();
    cbPagePerCustomer.setText( res.getString("cbPagePerCustomer_Text") );

    cbCustomerLanguage = new JABSCheckBox();
    cbCustomerLanguage.setText( res.getString("cbCustomerLanguage_Text") );
    cbCustomerLanguage.addActionListener( new ActionListener() 
      {
        public void actionPerformed(ActionEvent e)
        { 
          // When ticked, the language becomes required and is preset to the current user language
          // if that language translates descriptions, otherwise to the plant's language. When
          // cleared, the box is emptied, made optional and disabled, as in fillDefaults.
          if( cbCustomerLanguage.isSelected() )
          {
            cmbLanguage.setEnabled(true);
            cmbLanguage.setNotNull(true);
            // Reloads the list with empty selection criteria each time the box is ticked, before
            // the preset item is chosen.
            cmbLanguage.refresh(new SelectionCriteria());
            if( ABSSettings.getCurrentLanguage().isTranslateDescription() )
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
    cmbLanguage.setNotNull( false );
    cmbLanguage.setPreferredSize( ABSGridBagPanel.LONG_FIELD );
    
    // Rows are counted in i, starting at 1. Column 1 holds labels, columns 2 to 4 the From field,
    // 5 the To label, 6 to 8 the To field, and column 9 the All box.
    mainPanel = new ABSGridBagPanel();
    
    int i=1;
    /**
     * Weeks selection
     */
    
    mainPanel.addFilledComponent( lblWeekSelection,  i, 1, 9, 1, 2 );
    
    i++;
    mainPanel.addComponent      ( lblYear,     i, 1 );
    mainPanel.addComponent      ( dfYear,     i, 2, 1, 1 );

    i++;
    mainPanel.addComponent      ( lblFromWeek,     i, 1 );
    mainPanel.addComponent      ( dfMinWeek,     i, 2, 1, 1 );
    mainPanel.addComponent      ( lblNoOfWeeks,   i, 3 );
    mainPanel.addComponent      ( dfNoOfWeeks,  i, 4, 1, 1 );

    /**
     * Customer selection
     */

    i++;
    mainPanel.addFilledComponent ( lblCustomerSelection,  i, 1, 9, 1, 2 );
    
    // Skipped while onlyOneBU is true, so the next row follows the section label directly.
    if (!onlyOneBU)
    {
      i++; 
      mainPanel.addComponent      ( btnCustomerBu.getRBButton( 1 ),     i, 2, 3, 1 );
      mainPanel.addComponent      ( btnCustomerBu.getRBButton( 2 ),     i, 6, 3, 1 );
      
    }

    i++; 
    mainPanel.addComponent      ( lblFromCustomer,     i, 1 );
    mainPanel.addComponent      ( srfFromCustomer,     i, 2, 3, 1 );

    mainPanel.addComponent      ( lblToCustomer,     i, 5 );
    mainPanel.addComponent      ( srfToCustomer,     i, 6, 3, 1 );
    mainPanel.addComponent      ( cbAllCustomers,    i, 9, 1, 1 );
    
    i++; 
    mainPanel.addComponent      ( lblFromDepartment,     i, 1 );
    mainPanel.addComponent      ( cmbFromDepartment,     i, 2, 3, 1 );
    
    mainPanel.addComponent      ( lblToDepartment,     i, 5 );
    mainPanel.addComponent      ( cmbToDepartment,     i, 6, 3, 1 );

    mainPanel.addComponent      ( cbAllDepartments,    i, 9, 1, 1 );

    i++; 
    mainPanel.addComponent      ( lblFromDistributionPoint,     i, 1 );
    mainPanel.addComponent      ( cmbFromDistributionPoint,     i, 2, 3, 1 );
    
    mainPanel.addComponent      ( lblToDistributionPoint,     i, 5 );
    mainPanel.addComponent      ( cmbToDistributionPoint,     i, 6, 3, 1 );

    mainPanel.addComponent      ( cbAllDistributionPoints,    i, 9, 1, 1 );

    /**
     * Product selection
     */
    i++;
    mainPanel.addFilledComponent ( lblProductSelections, i, 1, 9, 1, 2 );
    
    i++;
    mainPanel.addComponent      ( lblTypeOfMerchandise, i, 1 );
    mainPanel.addComponent      ( cbNonGarments, i, 2, 1, 1 );
    mainPanel.addComponent      ( cbGarments,  i, 3, 1, 1 );
    mainPanel.addComponent      ( cbSales,  i, 4, 1, 1 );
    mainPanel.addComponent      ( cbEmblems,  i, 6, 1, 1 );
    mainPanel.addComponent      ( cbResidentialItems,  i, 7, 1, 1 );
    
    mainPanel.addComponent      ( cbAllMerchandiseTypes, i, 9, 1, 1 );
    
    i++; 
    mainPanel.addComponent      ( lblFromProductGroup,     i, 1 );
    mainPanel.addComponent      ( cmbFromProductGroup,     i, 2, 3, 1 );

    mainPanel.addComponent      ( lblToProductGroup,     i, 5 );
    mainPanel.addComponent      ( cmbToProductGroup,     i, 6, 3, 1 );

    mainPanel.addComponent      ( cbAllProductGroups,    i, 9, 1, 1 );
    
    i++; 
    mainPanel.addComponent      ( lblFromProduct,     i, 1 );
    mainPanel.addComponent      ( srfFromProduct,     i, 2, 3, 1 );

    mainPanel.addComponent      ( lblToProduct,     i, 5 );
    mainPanel.addComponent      ( srfToProduct,     i, 6, 3, 1 );
    
    mainPanel.addComponent      ( cbAllProducts,    i, 9, 1, 1 );
    
    i++; 
    mainPanel.addComponent      ( lblFromFinishingMethod,     i, 1 );
    mainPanel.addComponent      ( cmbFromFinishingMethod,     i, 2, 3, 1 );

    mainPanel.addComponent      ( lblToFinishingMethod,     i, 5 );
    mainPanel.addComponent      ( cmbToFinishingMethod,     i, 6, 3, 1 );

    mainPanel.addComponent      ( cbAllFinishingMethods,    i, 9, 1, 1 );

    /**
     * Print options
     */
    
    i++;
    // The print options split into two columns of boxes: levels at columns 1 to 5 and
    // miscellaneous options at 6 to 9.
    mainPanel.addFilledComponent ( lblShowLevels, i, 1, 5, 1, 2 );
    mainPanel.addFilledComponent ( lblMiscellaneousSelection, i, 6, 4, 1, 2 );
    
    i++;
    mainPanel.addComponent      ( cbDepartmentLevel, i, 1, 2, 1 );
    mainPanel.addComponent      ( cbSelections, i, 6, 2, 1 );
    
    i++;
    mainPanel.addComponent      ( cbDistributionLevel, i, 1, 2, 1 );
    mainPanel.addComponent      ( cbPreview, i, 6, 2, 1 );
    
    i++;
    mainPanel.addComponent      ( cbProductGroupLevel, i, 1, 2, 1 );
    mainPanel.addComponent      ( cbPagePerCustomer, i, 6, 2, 1 );
    
    i++;
    mainPanel.addComponent      ( cbSize, i, 1, 2, 1 );
    mainPanel.addComponent      ( cbCustomerLanguage, i, 6, 2, 1 );
    
    i++;
    mainPanel.addComponent      ( cbShowPackContents, i, 1, 2, 1 );
    mainPanel.addComponent      ( cmbLanguage, i, 6, 2, 1 );

    i++;
    mainPanel.addComponent      ( cbShowModels, i, 1, 2, 1 );
    
    
    // Runs last because it sets values on, and calls helpers that use, every widget created above.
    fillDefaults();
  }

  
  /**
   * Runs when the user confirms. It returns false, showing an error, on the first field that
   * fails, which keeps the dialog open. Otherwise it converts each selection into bounds, starts
   * MyThread and returns true, while the report itself runs in the background.
   */
  @Override
  public boolean actionOk()
  {
    int minyear = dfYear.getIntValue();
    // The spin fields limit their ranges, so 0 only means the field was left empty.
    if( minyear == 0 )
    {
      JOptionPane.showMessageDialog(this, 
          res.getString("Year_should_be_filled"), 
          res.getString("msgError"), 
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    int minweek = dfMinWeek.getIntValue();
    if( minweek == 0 ) 
    {
      JOptionPane.showMessageDialog(this, 
          res.getString("msgMinimum_week_should_be_filled"), 
          res.getString("msgError"), 
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    int noofweeks = dfNoOfWeeks.getIntValue();
    if(  noofweeks == 0 ) 
    {
      JOptionPane.showMessageDialog(this, 
          res.getString("msgNumber_Of_Weeks_should_be_filled"), 
          res.getString("msgError"), 
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    int maxyear;
    int maxweek;
    // The end week is derived from the start week and the number of weeks. When the period passes
    // the last week of the start year, it wraps into week 1 of the next year.
    int weeksinyear = ABSUtil.getWeeksInYear( minyear );
    // Example for a start year of 52 weeks with week 50 and 5 weeks: 50 + 5 - 52 = 3, which is
    // greater than 1, so the end is week 2 of the next year (weeks 50, 51, 52, 1, 2). With week 48
    // instead, 48 + 5 - 52 = 1, so the period ends in week 52 of the same year.
    if( minweek + noofweeks - weeksinyear > 1 ) // Report is for two years
    {
      maxweek = minweek + noofweeks-weeksinyear-1;
      maxyear = minyear + 1;      
    }
    else
    {
      maxyear = minyear;
      maxweek = minweek + noofweeks-1;
    }
    Calendar cd = Calendar.getInstance();
    // minDate is built from the start year and week using the calendar's first day of the week.
    // maxDate uses the end year and week, with a day value one below that first day.
    Date minDate = ABSUtil.getDateFromYearWeekDay(minyear,minweek,cd.getFirstDayOfWeek ());
    Date maxDate = ABSUtil.getDateFromYearWeekDay(maxyear,maxweek,cd.getFirstDayOfWeek ()-1);
    
    long minCustomerNo;
    long maxCustomerNo;
    if( !cbAllCustomers.isSelected() ) 
    {
      if( srfFromCustomer.getSelectedCustomer() != null )
        minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      else
      {
        JOptionPane.showMessageDialog(this, 
            res.getString("msgMinimum_customer"), 
            res.getString("msgError"), 
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if( srfToCustomer.getSelectedCustomer() != null )
        maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      else
      {
        JOptionPane.showMessageDialog(this, 
            res.getString("msgMaximum_customer"), 
            res.getString("msgError"), 
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      // If the chosen range is exactly the business unit's lowest to highest customer, it is
      // replaced by the same open bounds as the All box, so the report is not limited to the
      // customers that existed at load time.
      if( minCustomer != null &&
          minCustomerNo == minCustomer.getNumber() &&
          maxCustomer != null &&
          maxCustomerNo == maxCustomer.getNumber() ) 
      {
        minCustomerNo = 0;
        maxCustomerNo = 999999999999L;
      }
    }
    else 
    {
      // Open customer bounds: 0 and a twelve-digit number of nines cover every customer number.
      minCustomerNo = 0;
      maxCustomerNo = 999999999999L;
    }

    // True for the current business unit only, which is the only choice while the radio buttons
    // are hidden.
    boolean customerBuFilter = btnCustomerBu.getSelectedValue() == 1;

    long minDepartmentCode;
    long maxDepartmentCode;
    // Departments left empty while All is cleared fall back to the open bounds 0 and 999999, so
    // one missing end opens that side of the range.
    if( !cbAllDepartments.isSelected() ) 
    {
      if( cmbFromDepartment.getSelectedItem() != null )
        minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
      else
        minDepartmentCode = 0;
      if( cmbToDepartment.getSelectedItem() != null )
        maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
      else
        maxDepartmentCode = 999999;
    }
    else
    {
      minDepartmentCode= 0;
      maxDepartmentCode= 999999;
    }
    
    long minDistributionPointNo;
    long maxDistributionPointNo;
    // Distribution points follow the same rule with the open bounds 0 and 999999999.
    if( !cbAllDistributionPoints.isSelected() ) 
    {
      if( cmbFromDistributionPoint.getSelectedItem() != null )
        minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();
      else
        minDistributionPointNo = 0;
      if( cmbToDistributionPoint.getSelectedItem() != null )
        maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();
      else
        maxDistributionPointNo = 999999999;
    }
    else
    {
      minDistributionPointNo = 0;
      maxDistributionPointNo = 999999999;
    }
    
    boolean type_Garments;
    boolean type_NonGarments;
    boolean type_Emblems;
    boolean type_Sales;
    boolean type_ResidentialItems;
    // With All cleared, at least one type must be ticked. This guarantees that the type string
    // built in MyThread.run is never empty.
    if (!cbAllMerchandiseTypes.isSelected())
    {
        type_Garments = cbGarments.isSelected();
        type_NonGarments = cbNonGarments.isSelected();
        type_Emblems = cbEmblems.isSelected();
        type_Sales = cbSales.isSelected();
        type_ResidentialItems = cbResidentialItems.isSelected();
        
        if (!type_Garments && !type_NonGarments && !type_Emblems && !type_Sales && !type_ResidentialItems)
        {
          JOptionPane.showMessageDialog(this, 
          res.getString("msgMerchandise_type"),
          res.getString("msgError"),
          JOptionPane.ERROR_MESSAGE);
          return false;
        }
    }
    else 
    {
        type_Garments = true;
        type_NonGarments = true;
        type_Emblems = true;
        type_Sales = true;
        type_ResidentialItems = true;
    } 
    String minProductGroup;
    String maxProductGroup;
    // Product group codes are strings, so the open bounds are a single space and "ZZZZZZ". A
    // missing end falls back to these in the same way.
    if( !cbAllProductGroups.isSelected() ) 
    {
      if( cmbFromProductGroup.getSelectedItem() != null )
        minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
      else
        minProductGroup = " ";
      if( cmbToProductGroup.getSelectedItem() != null )
        maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
      else
        maxProductGroup = "ZZZZZZ";
    }
    else
    {
      minProductGroup = " ";
      maxProductGroup = "ZZZZZZ";
    }
    
    String minProduct;
    String maxProduct;
    // Product codes use the longer upper bound "ZZZZZZZZZZZZ", with a single space as the lower
    // bound.
    if( !cbAllProducts.isSelected() ) 
    {
      if( srfFromProduct.getSelectedProduct() != null )
        minProduct = srfFromProduct.getSelectedProduct().getCode();
      else
        minProduct = " ";
      if( srfToProduct.getSelectedProduct() != null )
        maxProduct = srfToProduct.getSelectedProduct().getCode();
      else
        maxProduct = "ZZZZZZZZZZZZ";
    }
    else
    {
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }
    
    String minFinishingMethod;
    String maxFinishingMethod;
    // Unlike the other ranges, an empty finishing method end is rejected rather than replaced,
    // because these boxes are not-null while enabled.
    if( !cbAllFinishingMethods.isSelected() ) 
    {
      if( cmbFromFinishingMethod.getSelectedItem() != null )
        minFinishingMethod = ((FinishingMethod)cmbFromFinishingMethod.getSelectedItem()).getCode();
      else
      {
        JOptionPane.showMessageDialog(this, 
            res.getString("msgMinimum_finishing_method"),
            res.getString("msgError"), 
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if( cmbToFinishingMethod.getSelectedItem() != null )
        maxFinishingMethod = ((FinishingMethod)cmbToFinishingMethod.getSelectedItem()).getCode();
      else
      {
        JOptionPane.showMessageDialog(this, 
            res.getString("msgMaximum_finishing_method"),
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      minFinishingMethod = " ";
      maxFinishingMethod = "ZZZZZZ";
    }
 
    boolean showPackContents = cbShowPackContents.isSelected();
    boolean showModels = cbShowModels.isSelected();
    boolean departmentLevel = cbDepartmentLevel.isSelected();
    boolean distributionLevel = cbDistributionLevel.isSelected();
    boolean productGroupLevel = cbProductGroupLevel.isSelected();
    boolean size = cbSize.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean PagePerCustomer = cbPagePerCustomer.isSelected();
    boolean preview = cbPreview.isSelected();
    boolean useCustomerLanguage = cbCustomerLanguage.isSelected();
    String languageCode;
    // With customer language on, the chosen language is required. Otherwise the language code is
    // taken from the current user language or the plant's language, using the same rule as the
    // language box's listener.
    if( cbCustomerLanguage.isSelected() ) 
    {
      if( cmbLanguage.getSelectedItem() != null )
        languageCode = ((Language)cmbLanguage.getSelectedItem()).getCode();
      else
      {
        JOptionPane.showMessageDialog(this, 
            res.getString("msgLanguage"), 
            res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else
    {
      Language language = null;
      if( ABSSettings.getCurrentLanguage().isTranslateDescription() )
        language = ABSSettings.getCurrentLanguage();
      else
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage(); 
      
      try
      {
        // Reloads the language record from the server by its ID before its code is read.
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
      }
      catch(Exception ex)
      {
      }
      languageCode = language.getCode();
    }

    
    
      try 
      {
        // The report runs on its own thread, so the dialog can close while the report is built.
        // All values are copied into the thread's fields first, so later changes to the form do
        // not affect the run.
        new MyThread(minyear, maxyear, minweek, maxweek, noofweeks, weeksinyear,
            minCustomerNo, maxCustomerNo, customerBuFilter,
            minDepartmentCode, maxDepartmentCode, 
            minDistributionPointNo, maxDistributionPointNo,
            minProductGroup,maxProductGroup,minProduct,maxProduct,
            departmentLevel,distributionLevel,productGroupLevel, size,
            selections, preview, PagePerCustomer, 
            useCustomerLanguage, languageCode, 
            type_Garments, type_NonGarments, type_Emblems, type_Sales, 
            type_ResidentialItems, minFinishingMethod, maxFinishingMethod,
            minDate,maxDate, showPackContents, showModels).start();
      } 
      catch(Exception ex) 
      {
        ExceptionHandler.handle(ex);
        return false;
      }
      return true;
  }
  
  /**
   * Called when either customer end changes and when customer selection is enabled. It does
   * nothing until both ends are set. It always resets departments and distribution points to All,
   * and then chooses which product groups and products can be offered.
   */
  public void checkCustomerSelection()
  {
    if( srfFromCustomer.getSelectedCustomer() == null ||
        srfToCustomer.getSelectedCustomer() == null ) return;
    
    // A single customer (the same at both ends) unlocks the department All box and narrows the
    // product group lists and product searches to that customer.
    if( srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
    {
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(true);
      setDepartmentSelectionEnabled(false);

      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);

      cmbFromProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
      cmbToProductGroup.refresh(srfToCustomer.getSelectedCustomer().getID());
      srfFromProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
      srfToProduct.setFilterForCustomer(srfToCustomer.getSelectedCustomer().getID());
      // Preselects the whole refreshed list only if product group selection is currently enabled;
      // with All ticked the boxes stay as cleared.
      if( cmbFromProductGroup.isEnabled())
      {
        cmbFromProductGroup.setSelectedIndex(0);
        cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
      }
    }
    else
    {
      // For a range of customers, departments are locked to All, and product groups and products
      // are no longer filtered by customer.
      cbAllDepartments.setSelected(true);
      cbAllDepartments.setEnabled(false);
      setDepartmentSelectionEnabled(false);

      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);

      cmbFromProductGroup.refresh();
      cmbToProductGroup.refresh();
      // -1 is passed as the customer ID for the product search filter in this case, where no
      // single customer is chosen.
      srfFromProduct.setFilterForCustomer(-1L);
      srfToProduct.setFilterForCustomer(-1L);
    }
  }

  /**
   * Called when either department end changes and after departments are loaded. Like
   * checkCustomerSelection, it waits for both ends and then resets distribution points to All.
   */
  public void checkDepartmentSelection()
  {
    if( cmbFromDepartment.getSelectedItem() == null ||
        cmbToDepartment.getSelectedItem() == null ) return;
    
    // The distribution point All box is unlocked only for a single department; for a range it
    // stays ticked and locked.
    if( cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()))
    {
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(true);
      setDistributionPointSelectionEnabled(false);
    }
    else
    {
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }
  }

  /**
   * Builds and prints the report in the background.
   */
  private class MyThread extends Thread
  {
    /**
     * Fixed copies of the values from actionOk, read by run on this thread, so run never reads the
     * Swing widgets.
     */
    int minyear;
    int maxyear;
    int minweek;
    int maxweek;
    int noofweeks;
    int weeksinyear;
    long minCustomerNo;
    long maxCustomerNo;
    boolean customerBuFilter;
    long minDepartmentCode;
    long maxDepartmentCode;
    long minDistributionPointNo;
    long maxDistributionPointNo;
    String minProduct;
    String maxProduct;
    String minProductGroup;
    String maxProductGroup;
    boolean departmentLevel;
    boolean distributionLevel;
    boolean productGroupLevel;
    boolean size;
    boolean selections;
    boolean preview;
    boolean PagePerCustomer;
    boolean useCustomerLanguage;
    String languageCode;
    boolean type_Garments;
    boolean type_NonGarments;
    boolean type_Emblems;
    boolean type_Sales;
    boolean type_ResidentialItems;
    String minFinishingMethod;
    String maxFinishingMethod;
    Date minDate;
    Date maxDate;
    boolean showPackContents;
    boolean showModels;
    
    MyThread( int minyear, int maxyear, int minweek, int maxweek, int noofweeks, int weeksinyear,
        long minCustomerNo, long maxCustomerNo, boolean customerBuFilter,
        long minDepartmentCode, long maxDepartmentCode, 
        long minDistributionPointNo, long maxDistributionPointNo,
        String minProductGroup, String maxProductGroup, 
        String minProduct, String maxProduct, 
        boolean departmentLevel,boolean distributionLevel,boolean productGroupLevel, boolean size,
        boolean selections, boolean preview, boolean PagePerCustomer,
        boolean useCustomerLanguage, String languageCode,
        boolean type_Garments, boolean type_NonGarments, boolean type_Emblems, boolean type_Sales, 
        boolean type_ResidentialItems, String minFinishingMethod, String maxFinishingMethod,
        Date minDate, Date maxDate, boolean showPackContents, boolean showModels) 
      throws RemoteException 
    {
      // As a daemon thread, a running report does not keep the application process alive when it
      // exits.
      setDaemon(true);

      this.minyear= minyear;
      this.maxyear= maxyear;
      this.minweek= minweek;
      this.maxweek= maxweek;
      this.noofweeks= noofweeks;
      this.weeksinyear= weeksinyear;
      this.minCustomerNo= minCustomerNo;
      this.maxCustomerNo= maxCustomerNo;
      this.customerBuFilter = customerBuFilter;
      this.minDepartmentCode= minDepartmentCode;
      this.maxDepartmentCode= maxDepartmentCode;
      this.minDistributionPointNo= minDistributionPointNo;
      this.maxDistributionPointNo= maxDistributionPointNo;
      this.minProduct= minProduct;
      this.maxProduct= maxProduct;
      this.minProductGroup= minProductGroup;
      this.maxProductGroup= maxProductGroup;
      this.departmentLevel= departmentLevel;
      this.distributionLevel= distributionLevel;
      this.productGroupLevel= productGroupLevel;
      this.size= size;
      this.selections= selections;
      this.preview= preview;
      this.PagePerCustomer = PagePerCustomer;
      this.useCustomerLanguage = useCustomerLanguage;
      this.languageCode = languageCode;
      this.type_NonGarments= type_NonGarments;
      this.type_Garments= type_Garments;
      this.type_Sales= type_Sales; 
      this.type_Emblems= type_Emblems; 
      this.type_ResidentialItems= type_ResidentialItems; 
      this.minFinishingMethod= minFinishingMethod;
      this.maxFinishingMethod= maxFinishingMethod;
	  this.minDate =minDate;
	  this.maxDate=maxDate;
	  this.showPackContents=showPackContents;
	  this.showModels=showModels;
    }

     /**
      * Fills the report parameters from the copied fields plus the current business unit and
      * plant. It stores a parameter record on the server to get a run ID, then prints or previews.
      * Any failure is reported through the exception handler instead of escaping the thread.
      */
     public void run()
    {
      try 
      {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
        ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));
        ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}",String.valueOf(minDistributionPointNo));
        ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}",String.valueOf(maxDistributionPointNo));
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}",minProductGroup);
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}",maxProductGroup);
        ren.setParameter("{?PARAM_MIN_PRODUCT}",minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct);
        ren.setParameter("{?PARAM_MIN_YEAR}",String.valueOf(minyear));
        ren.setParameter("{?PARAM_MAX_YEAR}",String.valueOf(maxyear));
        ren.setParameter("{?PARAM_MIN_WEEK}",String.valueOf(minweek));
        ren.setParameter("{?PARAM_MAX_WEEK}",String.valueOf(maxweek));
        ren.setParameter("{?PARAM_NUMBER_OF_WEEKS}",String.valueOf(noofweeks));
        ren.setParameter("{?PARAM_WEEKS_IN_YEAR}",String.valueOf(weeksinyear));
        // Dates are passed in the text form that String.valueOf produces for java.sql.Date.
        ren.setParameter("{?PARAM_MIN_DATE}",String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}",String.valueOf(maxDate));
        ren.setParameter("{?PARAM_PLANT}",ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
        ren.setParameter("{?PARAM_SHOW_SIZE}",String.valueOf(size));
        ren.setParameter("{?PARAM_SHOW_PRODUCTGROUPS}",String.valueOf(productGroupLevel));
        ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}",String.valueOf(departmentLevel));
        ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}",String.valueOf(distributionLevel));
        ren.setParameter("{?PARAM_PAGE_PER_CUSTOMER}",String.valueOf(PagePerCustomer));
        ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}",String.valueOf(useCustomerLanguage));
        ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));
        // Builds a list of type codes, each with a leading comma, for example ",2,1,3" for
        // garments, non-garments and sales. actionOk ensures at least one type is set, so
        // substring(1) only drops the first comma.
        String types = "";
        if(type_Garments)types += ",2";
        if(type_NonGarments)types += ",1";
        if(type_Emblems)types += ",4";
        if(type_Sales)types += ",3";
        if(type_ResidentialItems)types += ",5";
        ren.setParameter("{?PARAM_TYPE_OF_MERCHANDISE}", types.substring(1));
        ren.setParameter("{?PARAM_MIN_FINISHINGMETHOD}",String.valueOf(minFinishingMethod));
        ren.setParameter("{?PARAM_MAX_FINISHINGMETHOD}",String.valueOf(maxFinishingMethod));
        ren.setParameter("{?PARAM_SHOW_MODELS}",String.valueOf(showModels));
        ren.setParameter("{?PARAM_SHOW_PACK_CONTENTS}",String.valueOf(showPackContents));
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}",
            String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
        ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}",String.valueOf(customerBuFilter));

        // The parameter record carries the business unit ID and the start and end dates. The run
        // ID returned for it is given to the report as PARAM_REPORT_RUN_ID.
        ReportParam rp = new ReportParam(0L);
        rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
        rp.setDateValue1(minDate);
        rp.setDateValue2(maxDate);

        ArrayList parameters = new ArrayList();
        parameters.add( rp );

        // If createReportParams fails, the error is handled and the report is not run.
        long reportRunID = -1;
        // If the server cannot store the parameters, the error is shown and run returns before
        // anything is printed.
        try
        {
          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        }
        catch(Exception e)
        {
          ExceptionHandler.handle(e);
          return;
        }

        ren.setParameter("{?PARAM_REPORT_RUN_ID}",String.valueOf(reportRunID));
       
        // Preview comes from the form's checkbox, whose default came from the stored print
        // configuration in fillDefaults.
        if( !preview ) 
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);

      }
      catch(Exception e) 
      {
        ExceptionHandler.handle(e);
      }
    }
  }
}
