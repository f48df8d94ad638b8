/*
 * Collects filter ranges and layout options for a replacement list report in a dialog, validates
 * them and hands them to a background thread that fills the report parameters and prints or
 * previews the report. initializeMainPanel builds and places every field, registers this form as
 * action listener on the range fields and as property change listener on the "all" checkboxes and
 * the layout group, then applies fillDefaults. propertyChange and actionPerformed keep dependent
 * fields in step: an "all" box disables its range, a chosen "from" value is copied to "to", and
 * the department and wearer ranges open only when a single customer is chosen. actionOk checks the
 * selections, turns them into range bounds and starts MyThread, which stores extra parameters on
 * the application server and sends the report to the printing engine.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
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
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Every registered component routes through propertyChange or actionPerformed, and both methods
 * tell the sources apart by object identity.
 */
public class ReportReplacementListForm extends ABSReportFormSelectionDialog implements PropertyChangeListener,
  ActionListener
{
  /**
   * Resource bundle for labels and error messages; it has no initializer and is assigned only in
   * initializeMainPanel, so every use, including the title lookup in the constructor, needs that
   * method to have run first.
   */
  ABSResourceBundle res;
	
  private JLabel lblFromSalesArea;
  private JLabel lblToSalesArea;
  private SalesAreaComboBox cmbFromSalesArea;
  private SalesAreaComboBox cmbToSalesArea;
  private JABSCheckBox cbAllSalesArea;

  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;



  private JLabel lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private JLabel lblToDepartment;  
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;
  
  private JLabel lblFromWearer;
  private JABSWearerEmploymentSearchField srfFromWearer;
  private JLabel lblToWearer;
  private JABSWearerEmploymentSearchField srfToWearer;
  private JABSCheckBox cbAllWearers;
  
  private JABSFaddingLabel lblProductSelection;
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
  
  /**
   * End-of-full-rent window; both ends are always required and, unlike the other ranges, have no
   * "all" box.
   */
  private JLabel lblFromEndFullRentDate;
  private JLabel lblToEndFullRentDate;
  private JABSDateField dfFromEndFullRentDate;
  private JABSDateField dfToEndFullRentDate;
  
  private JABSFaddingLabel lblMiscellaneousSelection;
  private JLabel lblLayout;
  private ABSRBBtnGroup btnGroupLayout;
  private JABSCheckBox cbShowInactiveWearers;
  private JABSCheckBox cbShowPurchasePrice;
  private JABSCheckBox cbShowCustomerTotal;
  private JABSCheckBox cbShowGrandTotal;
  
  private JABSCheckBox cbPagePerCustomer;
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;  

  /**
   * Report file handed to ReportEngineNew by each MyThread run.
   */
  private final static String reportName = "ReplacementList.rpt";

  public ReportReplacementListForm(Frame f) throws Exception
  {
    super(f);
	  
    // Reads res, which only initializeMainPanel assigns; if that method has not run by the time
    // super(f) returns, res is still null here.
    this.setTitle(res.getString("titleReplacementListReport"));
  }

  /**
   * Puts the dialog in its starting state: every range open through its "all" box, wearer-level
   * layout, inactive wearers, selection printing, preview and page break per customer checked, and
   * a rent window from today to one month ahead.
   */
  private void fillDefaults()
  {

    cbAllSalesArea.setSelected(true);
    cbAllCustomers.setSelected(true);
    
    cbAllDepartments.setSelected(true);
    // With all customers checked this decides the department and wearer sections must be off; if
    // cbAllDepartments is still enabled it disables and unchecks the "all" boxes and clears those
    // fields, so the selection on the line above does not survive, while cbAllWearers is checked
    // again just below.
    enableDepartmentAndWearer();
    cbAllWearers.setSelected(true);
      
    cbAllProductGroups.setSelected(true);
    cbAllProducts.setSelected(true);
    
    // Value 1 is the wearer-level option of LevelsTypeRBBtnGroup.
    btnGroupLayout.setSelectedValue(1); 
    cbShowInactiveWearers.setSelected(true);
    cbSelections.setSelected(true);
    cbPreview.setSelected(true);  
    cbPagePerCustomer.setSelected(true);
    
    Calendar cal = Calendar.getInstance();
    dfFromEndFullRentDate.setDate(new java.sql.Date(cal.getTime().getTime()));
    int currentMonth = cal.get(Calendar.MONTH);
    // Calendar.MONTH is zero-based, 0 for January to 11 for December, so this branch runs for
    // every Gregorian month and the lenient Calendar rolls overflow forward. Example: on 15
    // December month 11 becomes 12, which normalizes to 15 January of the next year; on 31 January
    // month 1 gives 31 February, which normalizes to 3 March, or 2 March in a leap year.
    if (currentMonth < 12)
    {
      cal.set(Calendar.MONTH, currentMonth + 1);
    }
    else
    {
      int currentYear = cal.get(Calendar.YEAR);
      cal.set(Calendar.MONTH, 1);
      cal.set(Calendar.YEAR, currentYear + 1);
    }
    dfToEndFullRentDate.setDate(new java.sql.Date(cal.getTime().getTime()));
    
  }
  
  /**
   * Option model for the layout radio group: values 1, 2 and 3 stand for wearer, customer and
   * product level, and propertyChange compares the selected value against these numbers, so they
   * must stay in step. It loads its own copy of the form's bundle for the option texts.
   */
  private class LevelsTypeRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportReplacementListForm_Res");

    LevelsTypeRBBtnGroup() {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 1;
      optionText[0] = res.getString("WearerLevel");
      optionValues[1] = 2;
      optionText[1] = res.getString("CustomerLevel");
      optionValues[2] = 3;
      optionText[2] = res.getString("ProductLevel");
    }
  }

  private void setCustomerSelectionEnabled(boolean enabled) {
  }
  
  /**
   * Opens the department and wearer sections only when the customer range holds the same customer
   * ID at both ends, for example 17 to 17; any other state, including an empty end, closes them.
   * When the state changes, both "all" boxes are enabled and checked together, making all
   * departments and all wearers the default for a newly chosen single customer. The range fields
   * themselves stay disabled until the user unchecks the matching box, which propertyChange
   * handles.
   */
  public void enableDepartmentAndWearer()
  {

    // The null checks come before getID, so an empty search field yields false instead of an
    // exception.
    boolean enabled = (!cbAllCustomers.isSelected() &&
      srfFromCustomer.getPersistentObject() != null &&
      srfToCustomer.getPersistentObject() != null && 
      srfFromCustomer.getPersistentObject().getID()==srfToCustomer.getPersistentObject().getID()); 

    // Skips the reset when the sections are already in the wanted state, so repeated calls from
    // the customer listeners do not wipe a department or wearer the user already picked.
    if (enabled == cbAllDepartments.isEnabled())
      return;
    
    cbAllDepartments.setEnabled(enabled);
    cbAllDepartments.setSelected(enabled);
    cmbFromDepartment.setNotNull(enabled);
    cmbToDepartment.setNotNull(enabled);
    cmbFromDepartment.setSelectedItem(null);
    cmbToDepartment.setSelectedItem(null);    
    // Disabled in both directions: when opening, the checked "all" box keeps the fields off; when
    // closing, the whole section is off.
    cmbFromDepartment.setEnabled(false);
    cmbToDepartment.setEnabled(false);
    
    cbAllWearers.setEnabled(enabled);
    cbAllWearers.setSelected(enabled);
    srfFromWearer.setNotNull(enabled);
    srfToWearer.setNotNull(enabled);
    srfFromWearer.setPersistentObject(null);
    srfToWearer.setPersistentObject(null);    
    srfFromWearer.setEnabled(false);
    srfToWearer.setEnabled(false);

    
  }  
  
  /**
   * Reacts to the "all" checkboxes, the purchase price box and the layout group; each event runs
   * only the block for its source, except that a layout change feeds a synthetic purchase price
   * event back into this method.
   */
  @Override
public void propertyChange(PropertyChangeEvent evt)
  {

    if (evt.getSource() == cbAllSalesArea)
    {
      // Unchecking "all" enables both ends and makes them required through setNotNull, while
      // checking it disables them; in both directions the selection is cleared so a stale range
      // cannot be read later.
      cmbFromSalesArea.setEnabled(!cbAllSalesArea.isSelected());
      cmbToSalesArea.setEnabled(!cbAllSalesArea.isSelected());
      cmbFromSalesArea.setNotNull(!cbAllSalesArea.isSelected());
      cmbToSalesArea.setNotNull(!cbAllSalesArea.isSelected());
      cmbFromSalesArea.setSelectedItem(null);
      cmbToSalesArea.setSelectedItem(null);
    }
    
    if (evt.getSource() == cbAllCustomers)
    {
      // Customer selections are left as they are here; enableDepartmentAndWearer then re-evaluates
      // whether a single customer is chosen.
      srfFromCustomer.setEnabled(!cbAllCustomers.isSelected());
      srfToCustomer.setEnabled(!cbAllCustomers.isSelected());
      srfFromCustomer.setNotNull(!cbAllCustomers.isSelected());
      srfToCustomer.setNotNull(!cbAllCustomers.isSelected());
      
      enableDepartmentAndWearer();      
    }
    
    if (evt.getSource() == cbAllDepartments)
    {
      cmbFromDepartment.setEnabled(!cbAllDepartments.isSelected());
      cmbToDepartment.setEnabled(!cbAllDepartments.isSelected());
      cmbFromDepartment.setNotNull(!cbAllDepartments.isSelected());
      cmbToDepartment.setNotNull(!cbAllDepartments.isSelected());
      cmbFromDepartment.setSelectedItem(null);
      cmbToDepartment.setSelectedItem(null);
      
    }
    if (evt.getSource() == cbAllWearers)
    {
      srfFromWearer.setEnabled(!cbAllWearers.isSelected());
      srfToWearer.setEnabled(!cbAllWearers.isSelected());
      srfFromWearer.setNotNull(!cbAllWearers.isSelected());
      srfToWearer.setNotNull(!cbAllWearers.isSelected());
      srfFromWearer.setPersistentObject(null);
      srfToWearer.setPersistentObject(null);
      
    }
    
    if (evt.getSource() == cbAllProductGroups)
    {
      cmbFromProductGroup.setEnabled(!cbAllProductGroups.isSelected());
      cmbToProductGroup.setEnabled(!cbAllProductGroups.isSelected());
      cmbFromProductGroup.setNotNull(!cbAllProductGroups.isSelected());
      cmbToProductGroup.setNotNull(!cbAllProductGroups.isSelected());
      cmbFromProductGroup.setSelectedItem(null);
      cmbToProductGroup.setSelectedItem(null);
    }

    if (evt.getSource() == cbAllProducts)
    {
      srfFromProduct.setEnabled(!cbAllProducts.isSelected());
      srfToProduct.setEnabled(!cbAllProducts.isSelected());
      srfFromProduct.setNotNull(!cbAllProducts.isSelected());
      srfToProduct.setNotNull(!cbAllProducts.isSelected());
      srfFromProduct.setPersistentObject(null);
      srfToProduct.setPersistentObject(null);
    }
    
    if (evt.getSource() == cbShowPurchasePrice)
    {
      // Totals depend on prices, and the customer total also needs a layout other than product
      // level (3). Example: prices on with layout 2 enables and checks both totals; prices on with
      // layout 3 gives only the grand total.
      cbShowCustomerTotal.setEnabled(cbShowPurchasePrice.isSelected() && btnGroupLayout.getSelectedValue() != 3);
      cbShowGrandTotal.setEnabled(cbShowPurchasePrice.isSelected());

      cbShowCustomerTotal.setSelected(cbShowPurchasePrice.isSelected() && btnGroupLayout.getSelectedValue() != 3);
      cbShowGrandTotal.setSelected(cbShowPurchasePrice.isSelected());
    }

    if (evt.getSource() == btnGroupLayout)
    {
      // Wearer level (1) offers no purchase price; the other layouts enable the box and check it
      // by default.
      cbShowPurchasePrice.setEnabled(btnGroupLayout.getSelectedValue() != 1);
      cbShowPurchasePrice.setSelected(cbShowPurchasePrice.isEnabled());
      // Re-runs the purchase price block directly, because the totals also depend on the layout
      // and must be recalculated even when the purchase price box kept its value; only the source
      // of this synthetic event is read.
      propertyChange(new PropertyChangeEvent(cbShowPurchasePrice, "", false, false));
      
      // Product level (3) turns off page break per customer; the other layouts enable and check
      // it. Example: after choosing layout 3, purchase price and grand total are checked, while
      // customer total and page break are unchecked and disabled.
      cbPagePerCustomer.setEnabled(btnGroupLayout.getSelectedValue() != 3);
      cbPagePerCustomer.setSelected(btnGroupLayout.getSelectedValue() != 3);
    }
    
  }

  /**
   * When the event comes from the from-field, copies a non-null selection into the to-field so a
   * one-value range is the default; clearing the from-field leaves the to-field untouched.
   */
  private void checkFromChanged(Object source, JABSExclusiveSearchField fromField, JABSExclusiveSearchField toField) 
  {
    if (source == fromField) 
    {
      PersistentObject sel = (PersistentObject) fromField.getPersistentObject();
      if (sel != null)
      	toField.setPersistentObject(sel);
    }
  }
  
  /**
   * Combo box counterpart of the search field version; the compiler picks the overload from the
   * declared field types at each call in actionPerformed.
   */
  private void checkFromChanged(Object source, JABSComboBox fromCombo, JABSComboBox toCombo) 
  {
    if (source == fromCombo) 
    {
      PersistentObject sel = (PersistentObject) fromCombo.getSelectedItem();
      if (sel != null)
      	toCombo.setSelectedItem(sel);
    }
  }

  
  
  /**
   * Handles selections in every range field; the customer fields get their own handling here and
   * are not passed through checkFromChanged.
   */
  @Override
public void actionPerformed(ActionEvent e)
  {

    if (e.getSource() == srfFromCustomer)
    {
      // The copy into the to-field happens before enableDepartmentAndWearer, so its same-customer
      // test already sees both ends equal.
      Customer selCustomer = srfFromCustomer.getSelectedCustomer();
      if (selCustomer != null)
        srfToCustomer.setPersistentObject(selCustomer);

	  enableDepartmentAndWearer();
	  
	  
      // Department lists and wearer searches are narrowed to the from customer, which is the only
      // customer once both ends match.
      if (selCustomer != null)
      {
        cmbFromDepartment.refresh(selCustomer.getID());
        cmbToDepartment.refresh(selCustomer.getID());
        srfFromWearer.setCustomerToFilterFor(selCustomer);
        srfToWearer.setCustomerToFilterFor(selCustomer);
      }

    }
    
    if (e.getSource() == srfToCustomer)
    {
      // Changing only the to customer can turn the range into a single customer or break one, so
      // the sections are re-evaluated.
      enableDepartmentAndWearer();
    }

    
    // Each call does nothing unless the event source is its from-field, so at most one of these
    // acts per event.
    checkFromChanged(e.getSource(), cmbFromDepartment, cmbToDepartment);
    checkFromChanged(e.getSource(), srfFromWearer, srfToWearer);    
    checkFromChanged(e.getSource(), cmbFromSalesArea, cmbToSalesArea);
    checkFromChanged(e.getSource(), cmbFromProductGroup, cmbToProductGroup);
    checkFromChanged(e.getSource(), srfFromProduct, srfToProduct);

  }  
  
  
  
  /**
   * Creates, wires and places every component, then applies defaults; res must be loaded first
   * because every label text comes from it, and fillDefaults must come last because it touches the
   * components created here.
   */
  @Override
public void initializeMainPanel() throws Exception
  {
    res = ABSResourceBundle.getBundle("ReportReplacementListForm_Res");
	  
    lblFromSalesArea = new JLabel();  
    lblFromSalesArea.setText(res.getString("cmbSalesArea_Text"));   
    cmbFromSalesArea = SalesAreaComboBox.createComboBox(); 
    cmbFromSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Range fields report selections through actionPerformed, while the "all" boxes and the layout
    // group report through propertyChange.
    cmbFromSalesArea.addActionListener(this);
    lblToSalesArea = new JLabel();
    lblToSalesArea.setText(res.getString("lblTo_Text"));
	  
    cmbToSalesArea = SalesAreaComboBox.createComboBox();
    cmbToSalesArea.setPreferredSize(ABSGridBagPanel.LONG_FIELD);  	
    cmbToSalesArea.addActionListener(this);
    cbAllSalesArea = new JABSCheckBox(res.getString("cbAll_Text"));
    cbAllSalesArea.addPropertyChangeListener(this); 
    
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.addActionListener(this);
    
    lblFromCustomer.setLabelFor(srfFromCustomer);

    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo_Text"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.addActionListener(this);
    
    lblToCustomer.setLabelFor(srfToCustomer);

    
    cbAllCustomers = new JABSCheckBox(res.getString("cbAll_Text"));
    cbAllCustomers.addPropertyChangeListener(this);
    
    
    
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFrom_Department_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDepartment.addActionListener(this);
    
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("lblTo_Text"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.addActionListener(this);
    linkFromToField(cmbFromDepartment,cmbToDepartment);

    
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("cbAll_Text"));
    cbAllDepartments.addPropertyChangeListener(this);
    
    
    
    lblFromWearer = new JLabel();
    lblFromWearer.setText(res.getString("lblFromWearer_Text"));
    srfFromWearer = new JABSWearerEmploymentSearchField();
    srfFromWearer.setFilterForActive(false);
    srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromWearer.addActionListener(this);
    
    lblToWearer = new JLabel();
    lblToWearer.setText(res.getString("lblTo_Text"));
    srfToWearer = new JABSWearerEmploymentSearchField();
    srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToWearer.setFilterForActive(false);
    linkFromToField(srfFromWearer,srfToWearer);  
    srfToWearer.addActionListener(this);
    

    cbAllWearers = new JABSCheckBox();
    cbAllWearers.setText(res.getString("cbAll_Text"));
    cbAllWearers.addPropertyChangeListener(this);
    
    
    lblProductSelection = new JABSFaddingLabel();
    lblProductSelection.setText(res.getString("lblProductSelection_Text"));
    
    lblFromProductGroup = new JLabel();
    lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
    cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromProductGroup.addActionListener(this);
    
    lblToProductGroup = new JLabel();
    lblToProductGroup.setText(res.getString("lblTo_Text"));
    cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
    cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToProductGroup.addActionListener(this);
    linkFromToField(cmbFromProductGroup,cmbToProductGroup);

    cbAllProductGroups = new JABSCheckBox();
    cbAllProductGroups.setText(res.getString("cbAll_Text"));
    cbAllProductGroups.addPropertyChangeListener(this);
    
    
    
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromProduct.addActionListener(this);
    
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblTo_Text"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToProduct.addActionListener(this);
    linkFromToField(srfFromProduct,srfToProduct);
    
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("cbAll_Text"));
    cbAllProducts.addPropertyChangeListener(this);
    
    
    lblFromEndFullRentDate = new JLabel();
    lblFromEndFullRentDate.setText(res.getString("lblFromEndFullRentDate_Text"));
    dfFromEndFullRentDate = new JABSDateField();
    
    lblToEndFullRentDate = new JLabel();
    lblToEndFullRentDate.setText(res.getString("lblTo_Text"));
    dfToEndFullRentDate = new JABSDateField();
    
    
    
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    
    lblLayout = new JLabel();
    lblLayout.setText(res.getString("lblLayout_Text"));
    
    // The group's selected values are 1 to 3 from LevelsTypeRBBtnGroup, and getRBButton with each
    // value below places one button per option.
    btnGroupLayout = new LevelsTypeRBBtnGroup().createABSRBBtnGroup();
    btnGroupLayout.addPropertyChangeListener(this);

    // This box and the option boxes after it, except cbShowPurchasePrice, get no listener; their
    // states are only read in actionOk.
    cbShowInactiveWearers = new JABSCheckBox();
    cbShowInactiveWearers.setText(res.getString("cbShowInactiveWearers_Text"));
    
    cbShowPurchasePrice = new JABSCheckBox();
    cbShowPurchasePrice.setText(res.getString("cbShowPurchasePrice_Text"));
    cbShowPurchasePrice.addPropertyChangeListener(this);
    
    cbShowCustomerTotal = new JABSCheckBox();    
    cbShowCustomerTotal.setText(res.getString("cbShowCustomerTotal_Text"));
    
    cbShowGrandTotal = new JABSCheckBox();    
    cbShowGrandTotal.setText(res.getString("cbShowGrandTotal_Text"));
    
    cbPagePerCustomer = new JABSCheckBox();    
    cbPagePerCustomer.setText(res.getString("cbPagePerCustomer_Text"));
    
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));   
    
    // Each selection row places the from label and field, the to label and field and the "all" box
    // at the same positions, so the rows line up; the two fading labels are added as section
    // headings between the groups.
    mainPanel = new ABSGridBagPanel();

    mainPanel.addComponent(lblFromSalesArea, 1, 1);
    mainPanel.addComponent(cmbFromSalesArea, 1, 2, 3, 1);
    mainPanel.addComponent(lblToSalesArea, 1, 5);
    mainPanel.addComponent(cmbToSalesArea, 1, 6, 3, 1);
    mainPanel.addComponent(cbAllSalesArea, 1, 9);

    mainPanel.addComponent(lblFromCustomer, 2, 1);
    mainPanel.addComponent(srfFromCustomer, 2, 2, 3, 1);    
    mainPanel.addComponent(lblToCustomer, 2, 5, 1, 1);
    mainPanel.addComponent(srfToCustomer, 2, 6, 3, 1);   
    mainPanel.addComponent(cbAllCustomers, 2, 9);    

    mainPanel.addComponent(lblFromDepartment, 3, 1);
    mainPanel.addComponent(cmbFromDepartment, 3, 2, 3, 1);
    mainPanel.addComponent(lblToDepartment, 3, 5);
    mainPanel.addComponent(cmbToDepartment, 3, 6, 3, 1);
    mainPanel.addComponent(cbAllDepartments, 3, 9, 1, 1);
    
    mainPanel.addComponent(lblFromWearer, 4, 1);
    mainPanel.addComponent(srfFromWearer, 4, 2, 3, 1);
    mainPanel.addComponent(lblToWearer, 4, 5);
    mainPanel.addComponent(srfToWearer, 4, 6, 3, 1);
    mainPanel.addComponent(cbAllWearers, 4, 9, 1, 1);

    mainPanel.addFilledComponent(lblProductSelection, 5, 1, 9, 1, 2);

    mainPanel.addComponent(lblFromProductGroup, 6, 1);
    mainPanel.addComponent(cmbFromProductGroup, 6, 2, 3, 1);
    mainPanel.addComponent(lblToProductGroup, 6, 5);
    mainPanel.addComponent(cmbToProductGroup, 6, 6, 3, 1);
    mainPanel.addComponent(cbAllProductGroups, 6, 9, 1, 1);

    mainPanel.addComponent(lblFromProduct, 7, 1);
    mainPanel.addComponent(srfFromProduct, 7, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, 7, 5);
    mainPanel.addComponent(srfToProduct, 7, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, 7, 9, 1, 1);

    mainPanel.addComponent(lblFromEndFullRentDate, 8, 1);
    mainPanel.addComponent(dfFromEndFullRentDate, 8, 2);
    mainPanel.addComponent(lblToEndFullRentDate, 8, 5);
    mainPanel.addComponent(dfToEndFullRentDate, 8, 6);
    
	mainPanel.addFilledComponent(lblMiscellaneousSelection, 9, 1, 9, 1, 2);

    mainPanel.addComponent(lblLayout, 10, 1);
    mainPanel.addComponent(btnGroupLayout.getRBButton(1), 10,  2, 2, 1);
    mainPanel.addComponent(btnGroupLayout.getRBButton(2), 11,  2, 2, 1);
    mainPanel.addComponent(btnGroupLayout.getRBButton(3), 12,  2, 2, 1);
    
    mainPanel.addComponent(cbShowInactiveWearers, 13, 2, 2, 1);
    
    mainPanel.addComponent(cbShowPurchasePrice, 10, 6, 3, 1);
    mainPanel.addComponent(cbShowCustomerTotal, 11, 7, 3, 1);
    mainPanel.addComponent(cbShowGrandTotal, 12, 7, 3, 1);

    mainPanel.addComponent(cbPagePerCustomer, 13, 6, 3, 1);
	  
    mainPanel.addComponent(cbSelections, 14, 6, 3, 1);
    
    mainPanel.addComponent(cbPreview, 15, 6, 3, 1);
    

    
	fillDefaults();

  }

  /**
   * Returns true, after showing the message for the empty end, when a range end is missing while
   * its "all" box is unchecked; callers stop on true, the opposite sense of validMinMax. The value
   * is read according to the field type, with customer search fields tried first through
   * getSelectedCustomer. The from end is checked before the to end, so at most one message appears
   * per call.
   */
  public boolean isNullErr(Object toBeTested1, Object toBeTested2, String errMessage1, String errMessage2, JABSCheckBox allCkBox)
  {
    Object obj1 = null;
    Object obj2 = null;

    if (toBeTested1 instanceof JABSCustomerSearchField)
      obj1 = ( (JABSCustomerSearchField) toBeTested1).getSelectedCustomer();
    else if (toBeTested1 instanceof JABSComboBox)
      obj1 = ( (JABSComboBox) toBeTested1).getSelectedItem();
    else if (toBeTested1 instanceof JABSExclusiveSearchField)
      obj1 = ( (JABSExclusiveSearchField) toBeTested1).getPersistentObject();

    if ( (obj1 == null) && !allCkBox.isSelected())
    {
      JOptionPane.showMessageDialog(this,
        res.getString(errMessage1),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return true;
    }

    if (toBeTested2 instanceof JABSCustomerSearchField)
      obj2 = ( (JABSCustomerSearchField) toBeTested2).getSelectedCustomer();
    else if (toBeTested1 instanceof JABSComboBox)
      obj2 = ( (JABSComboBox) toBeTested2).getSelectedItem();
    else if (toBeTested1 instanceof JABSExclusiveSearchField)
      obj2 = ( (JABSExclusiveSearchField) toBeTested2).getPersistentObject();

    if ( (obj2 == null) && !allCkBox.isSelected())
    {
      JOptionPane.showMessageDialog(this,
        res.getString(errMessage2),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return true;
    }

    return false;
  }

  /**
   * Returns false and shows the message when min exceeds max; equal bounds pass, so a single-value
   * range such as 42 to 42 is valid.
   */
  public boolean validMinMax(long valmin, long valmax, String errMess)
  {
    if (valmin > valmax)
    {
      JOptionPane.showMessageDialog(this,
        res.getString(errMess),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Compares codes as text with String.compareTo, not as numbers: "B10" to "B9" passes because '1'
   * sorts before '9', while "B9" to "B10" is rejected.
   */
  public boolean validMinMax(String valmin, String valmax, String errMess)
  {
    if (valmin.compareTo(valmax) > 0)
    {
      JOptionPane.showMessageDialog(this,
        res.getString(errMess),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  
  /**
   * Called when the user confirms; returns false to keep the dialog open after an error message,
   * and true as soon as the report thread has started, without waiting for the report.
   */
  @Override
public boolean actionOk()
  {

    
    // All inputs are read here, on the thread calling actionOk, and passed by value to MyThread,
    // which never touches the components.
    int layout      				= btnGroupLayout.getSelectedValue(); 
    boolean showInactiveWearers = cbShowInactiveWearers.isSelected(); 
    boolean showPurchasePrice   = cbShowPurchasePrice.isSelected();
    boolean showCustomerTotal   = cbShowCustomerTotal.isSelected();
    boolean showGrandTotal      = cbShowGrandTotal.isSelected();
    boolean pageBreakPerCustomer   = cbPagePerCustomer.isSelected();
    boolean printSelections     = cbSelections.isSelected();
    boolean preview             = cbPreview.isSelected();    
    long businessUnit           = ABSSettings.getCurrentBusinessUnit().getID();
    
    long minCustomerNo;
    long maxCustomerNo;
    String minSalesArea;
    String maxSalesArea;
    long minDepartment;
    long maxDepartment;
    long minWearer;
    long maxWearer;
    String minProdGroup;
    String maxProdGroup;
    String minProduct;
    String maxProduct;
    Date minRentDate;
    Date maxRentDate;
  
    
    // Open-range bounds used when an "all" box stays checked; they also pass validMinMax, since 0
    // is below 999999999999 and a space sorts before "Z".
    minCustomerNo  = 0;
    maxCustomerNo  = 999999999999L;
    minSalesArea   = " ";
    maxSalesArea   = "ZZZZZZ";
    minDepartment  = 0;
    maxDepartment  = 999999999999L;
    minWearer      = 0;
    maxWearer      = 999999999999L;
    minProdGroup   = " ";
    maxProdGroup   = "ZZZZZZ";
    minProduct     = " ";
    maxProduct     = "ZZZZZZZZZZZZ";
    
    // Required-field checks come first for customers, product groups, products and sales areas;
    // departments and wearers are checked further down, and only when a single customer is chosen.
    if (isNullErr(srfFromCustomer, srfToCustomer, "msgMinCustomer", "msgMaxCustomer",
                 cbAllCustomers))
      return false;
    if (isNullErr(cmbFromProductGroup, cmbToProductGroup, "msgMinProductGroup", "msgMaxProductGroup",
            cbAllProductGroups))
          return false;
    if (isNullErr(srfFromProduct, srfToProduct, "msgMinProduct", "msgMaxProduct",
            cbAllProducts))
          return false;
    
    if (isNullErr(cmbFromSalesArea, cmbToSalesArea, "msgMinSalesArea", "msgMaxSalesArea", cbAllSalesArea))
        return false;
    
    // Both rent dates are required regardless of any checkbox, and after that they must be in
    // order.
    if (dfFromEndFullRentDate.getSQLDate() == null)
    {
      JOptionPane.showMessageDialog(this,
          res.getString("msgMinEndFullRentDate"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
    }
    
    if (dfToEndFullRentDate.getSQLDate() == null)
    {
      JOptionPane.showMessageDialog(this,
          res.getString("msgMaxEndFullRentDate"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
    }
    
    minRentDate = dfFromEndFullRentDate.getSQLDate();
    maxRentDate = dfToEndFullRentDate.getSQLDate();
    
    
    if (ABSUtil.compareSQLDates(minRentDate, maxRentDate) > 0)
    {
      JOptionPane.showMessageDialog(this,
        res.getString("msgMinMaxDate"),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    
    // Once isNullErr has passed, an unchecked "all" box means both customers are set, so the casts
    // and getNumber calls below read non-null objects.
    if (!cbAllCustomers.isSelected())
    {
       minCustomerNo = ( (Customer) srfFromCustomer.getSelectedCustomer()).getNumber();
       maxCustomerNo = ( (Customer) srfToCustomer.getSelectedCustomer()).getNumber();

      // check range from all Customers
      if (!validMinMax(minCustomerNo, maxCustomerNo, "msgMinMaxCustomer"))
        return false;
      
      // only if range of single customer department i.e. wearer can be queryed
      if (minCustomerNo == maxCustomerNo) {
    
        // Mirrors enableDepartmentAndWearer: department and wearer limits apply only when the from
        // and to customer numbers are equal; otherwise they keep the open defaults.
        if (isNullErr(cmbFromDepartment, cmbToDepartment, "msgMinDepartment", "msgMaxDepartment", cbAllDepartments))
          return false;
    
        if (isNullErr(srfFromWearer, srfToWearer, "msgMinWearer", "msgMaxWearer", cbAllWearers))
          return false;
    
  
        if (!cbAllDepartments.isSelected())
        {
          minDepartment = ( (Department) cmbFromDepartment.getSelectedItem()).getNumber();
          maxDepartment = ( (Department) cmbToDepartment.getSelectedItem()).getNumber();
        }        
        if (!cbAllWearers.isSelected())
        {
          // Wearer bounds are wearer numbers reached through the selected employment.
          minWearer = ( (WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
          maxWearer = ( (WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
        }
        
        if (!validMinMax(minDepartment, maxDepartment, "msgMinMaxDepartment"))
          return false;       

        if (!validMinMax(minWearer, maxWearer, "msgMinMaxWearer"))
          return false;   
      }
      
    }
    // These reads follow the null checks above, so each selected object is present whenever its
    // "all" box is unchecked.
    if (!cbAllProductGroups.isSelected())
    {
      minProdGroup  = ( (ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();
      maxProdGroup  = ( (ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();
    }
    if (!cbAllProducts.isSelected())
    {
      minProduct  = srfFromProduct.getSelectedProduct().getCode();
      maxProduct  = srfToProduct.getSelectedProduct().getCode();
    }
    if(!cbAllSalesArea.isSelected())
    {
    	minSalesArea  = ( (SalesArea) cmbFromSalesArea.getSelectedItem()).getCode();
    	maxSalesArea  = ( (SalesArea) cmbToSalesArea.getSelectedItem()).getCode();
    }
    
    if (!validMinMax(minProdGroup, maxProdGroup, "msgMinMaxProdGroup"))
      return false;
    if (!validMinMax(minProduct, maxProduct, "msgMinMaxProduct"))
        return false;
    if (!validMinMax(minSalesArea, maxSalesArea, "msgMinMaxSalesArea"))
        return false;

    Language language = null;
    // Uses the current language when it translates descriptions, otherwise the language of the
    // current business unit's plant.
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()){
      language = ABSSettings.getCurrentLanguage();
    }else{
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }
    
    try {
      // Reloads the language from the application server by its ID before its code is read.
      language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
    } catch (Exception e) {
      // on failure the language already at hand is used
    }     
    // Only the language code is passed on to the report.
    String languageCode = language.getCode();

    
    // siehe auch MyThread unten !!!
    try
    {
      (
        new MyThread(minSalesArea, maxSalesArea, minCustomerNo, maxCustomerNo, minDepartment, maxDepartment, minWearer, maxWearer, minProdGroup, maxProdGroup, minProduct, maxProduct,
                     minRentDate, maxRentDate, 
                     layout, showInactiveWearers, showPurchasePrice, showCustomerTotal, showGrandTotal, pageBreakPerCustomer, printSelections, preview, businessUnit, languageCode
            )
      ).start();
    }
    catch (Exception e)
    {
    	// A failure while building or starting the thread keeps the dialog open.
    	ExceptionHandler.handle(e);
      return false;
    }

    return true;
  }


  /**
   * Background runner holding a snapshot of all report inputs; the constructor's parameter order
   * must match the call in actionOk, where swapping adjacent long or String arguments would still
   * compile.
   */
  private class MyThread extends Thread
  {

	long minCustomer;
	long maxCustomer;
	String minSalesArea;
	String maxSalesArea;
	long minDepartment;
	long maxDepartment;
	long minWearer;
	long maxWearer;
	String minProdGroup;
	String maxProdGroup;
	String minProduct;
	String maxProduct;
	Date minRentDate;
	Date maxRentDate;
    int layout; 
    boolean showInactiveWearers;
    boolean showPurchasePrice;
    boolean showCustomerTotal;
    boolean showGrandTotal;
    boolean pageBreakPerCustomer;
    boolean printSelections;  
    boolean preview; 
    long businessUnit;
    String languageCode;
	  
    MyThread(String minSalesArea, String maxSalesArea, long minCustomer, long maxCustomer, long minDepartment, long maxDepartment, long minWearer, long maxWearer, 
       String minProdGroup, String maxProdGroup, String minProduct, String maxProduct, 
       Date minRentDate, Date maxRentDate,
       int layout, boolean showInactiveWearers, boolean showPurchasePrice, boolean showCustomerTotal, boolean showGrandTotal, boolean pageBreakPerCustomer, boolean printSelections, boolean preview,
       long businessUnit, String languageCode
       ) throws RemoteException
    {
      // A daemon thread, so a pending report job does not keep the JVM alive on exit.
      this.setDaemon(true);
      this.minSalesArea = minSalesArea;
      this.maxSalesArea = maxSalesArea;
      this.minCustomer  = minCustomer;
      this.maxCustomer  = maxCustomer;
      this.minDepartment = minDepartment;
      this.maxDepartment = maxDepartment;
      this.minWearer = minWearer;
      this.maxWearer = maxWearer;
      
      this.minProdGroup = minProdGroup;
      this.maxProdGroup = maxProdGroup;
      this.minProduct   = minProduct;
      this.maxProduct   = maxProduct;
      
      this.minRentDate    = minRentDate;
      this.maxRentDate    = maxRentDate;
      
  	  this.layout 		  = layout; 
      this.showInactiveWearers = showInactiveWearers;      
  	  this.showPurchasePrice   = showPurchasePrice;
  	  this.showCustomerTotal   = showCustomerTotal;
  	  this.showGrandTotal = showGrandTotal;
  	  this.pageBreakPerCustomer = pageBreakPerCustomer;
  	  this.printSelections = printSelections;
  	  this.preview = preview;
  	  this.businessUnit = businessUnit;
  	  this.languageCode = languageCode;

    }

    /**
     * Fills the report parameters, stores the extra parameter record on the server and sends the
     * report to print or preview; any exception goes to ExceptionHandler, and nothing is reported
     * back to the dialog.
     */
    @Override
    public void run()
    {
    try {

      ReportEngineNew ren = new ReportEngineNew(reportName);
      
      // Every parameter is passed as text: String.valueOf gives "true" or "false" for flags and
      // yyyy-mm-dd for the java.sql.Date bounds.
      ren.setParameter("{?PARAM_MIN_SALESAREA}", String.valueOf(minSalesArea));
      ren.setParameter("{?PARAM_MAX_SALESAREA}", String.valueOf(maxSalesArea));
      ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomer));
      ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomer));
      ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartment));
      ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartment));
      ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(minWearer));
      ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(maxWearer));
      ren.setParameter("{?PARAM_MIN_PRODGROUP}", String.valueOf(minProdGroup));
      ren.setParameter("{?PARAM_MAX_PRODGROUP}", String.valueOf(maxProdGroup)); 
      ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
      ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct)); 
      ren.setParameter("{?PARAM_MIN_RENTDATE}", String.valueOf(minRentDate));
      ren.setParameter("{?PARAM_MAX_RENTDATE}", String.valueOf(maxRentDate));
      
      ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(layout));
      ren.setParameter("{?PARAM_SHOWINACTIVEWEARERS}", String.valueOf(showInactiveWearers));
      ren.setParameter("{?PARAM_SHOWPURCHASEPRICE}", String.valueOf(showPurchasePrice));
      ren.setParameter("{?PARAM_SHOW_CUSTOMERTOTAL}", String.valueOf(showCustomerTotal));
      ren.setParameter("{?PARAM_SHOW_GRANDTOTAL}", String.valueOf(showGrandTotal));
      ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(pageBreakPerCustomer));
      ren.setParameter("{?PARAM_PRINTSELECTIONS}", String.valueOf(printSelections));
      
      ren.setParameter("{?PARAM_BUSINESSUNIT}", String.valueOf(businessUnit));
      ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
      
      
      // A single ReportParam carries the purchase price choice as Y or N, the rent date window and
      // the business unit.
      ReportParam rp = new ReportParam();
      
      rp.setStringValue(showPurchasePrice ? String.valueOf('Y') : String.valueOf('N'));
      rp.setDateValue1(minRentDate);
      rp.setDateValue2(maxRentDate);
      rp.setNumberValue(businessUnit);
      
      ArrayList parameters = new ArrayList();
      parameters.add(rp);
      
      // The server stores the parameter list and returns a run ID, which must be known before
      // printing because it is passed to the report as a parameter.
      long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
      
      ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

      
      // The preview flag chooses between a direct print and a preview through the shared
      // PrintingEngineManager instance.
      if (!preview)
    	  PrintingEngineManager.getInstance().print(ren);
      else
    	  PrintingEngineManager.getInstance().printPreview(ren);
      
    }catch(Exception e){
    	ExceptionHandler.handle(e);
    }

    }
  }
}
