/*
 * Builds and runs the selection dialog for an out-of-circulation charges report.
 * initializeMainPanel creates every label, from/to field pair and "All" checkbox, places them on a
 * grid and finishes by calling fillDefaults. Each "All" checkbox toggles its pair through a
 * matching setXSelectionEnabled method. Both customer search fields call checkCustomerSelection,
 * so department and wearer ranges can be narrowed only when the from and to customer are the same.
 * actionOk validates each range in turn, uses wide bounds for ranges left on "All", picks a
 * language code and hands all values to a daemon MyThread that fills the report parameters and
 * prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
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

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Selection dialog for the Out of Circulation Charges report.
 */
public class ReportOutOfCirculationChargesForm extends ABSReportFormSelectionDialog {
  /**
   * Resource bundle for every label and message in the dialog. It is assigned in
   * initializeMainPanel and then read by the constructor for the title and by actionOk for every
   * error dialog.
   */
  ABSResourceBundle   res;
  // Main selection
  JABSFaddingLabel    lblMainSelection;
  private JLabel      lblFromDate;
  private JLabel      lblToDate;
  private JABSDateField dfFromDate;
  private JABSDateField dfToDate;
  /**
   * Tied to dfFromDate through setRedisplayFor in initializeMainPanel. rdToDate is tied to
   * dfToDate in the same way.
   */
  private JABSRedisplayDate rdFromDate;
  private JABSRedisplayDate rdToDate;
  private JLabel      lblFromBusinessUnit;
  private JLabel      lblToBusinessUnit;
  private BusinessUnitComboBox cmbFromBusinessUnit;
  private BusinessUnitComboBox cmbToBusinessUnit;
  private JABSCheckBox cbAllBusinessUnits;
  private JLabel      lblFromChain;
  private JLabel      lblToChain;
  private ChainComboBox cmbFromChain;
  private ChainComboBox cmbToChain;
  private JABSCheckBox cbAllChains;
  private JLabel      lblFromCustomer;
  private JLabel      lblToCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  private JLabel      lblFromDepartment;
  private JLabel      lblToDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;
  private JLabel      lblFromWearer;
  private JLabel      lblToWearer;
  private JABSWearerEmploymentSearchField srfFromWearer;
  private JABSWearerEmploymentSearchField srfToWearer;
  private JABSCheckBox cbAllWearers;
  private JLabel      lblFromProduct;
  private JLabel      lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  private JLabel      lblFromReason;
  private JLabel      lblToReason;
  private ReasonCodeComboBox cmbFromReason;
  private ReasonCodeComboBox cmbToReason;
  private JABSCheckBox cbAllReasons;
  // Miscellaneous selection
  JABSFaddingLabel    lblMiscellaneousSelection;
  private JLabel      lblLayout;
  private ABSRBBtnGroup btnGroupLayout;
  private JLabel      lblSortOrder;
  private ABSRBBtnGroup btnGroupSortOrder;
  private JABSCheckBox cbPageBreakPerCustomer; 
  private JABSCheckBox cbSelections; 
  private JABSCheckBox cbPreview;
  
  /**
   * Lowest and highest customer, fetched from the server in fillDefaults. They are kept so that
   * setCustomerSelectionEnabled(true) can put the full customer range back into the search fields
   * after the "All" box is unchecked.
   */
  private Customer minCustomer;
  private Customer maxCustomer;
  

  /**
   * setTitle reads res, which only initializeMainPanel assigns, so res has to be set by the time
   * the superclass constructor returns or this line fails.
   */
  public ReportOutOfCirculationChargesForm(Frame f) throws Exception {
    super(f);
    setTitle(res.getString("titleReport"));
  }
  
  /**
   * Sets the initial state of all selection fields.
   */
  private void fillDefaults() {
    // Business units start as an explicit range with the box unchecked. Chains start on "All" with
    // their combos disabled. Each setSelected is paired with an explicit enable call so that the
    // fields and the box agree.
    setBusinessUnitSelectionEnabled(true);
    cbAllBusinessUnits.setSelected(false);  
    cbAllBusinessUnits.setEnabled(true);
    setChainSelectionEnabled(false);
    cbAllChains.setSelected(true);
    cbAllChains.setEnabled(true);
    // Customers also start as an explicit range, filled below with the lowest and highest customer
    // so that the range still covers every customer.
    cbAllCustomers.setSelected(false);    
    
    // If either server call throws, the exception goes to ExceptionHandler and the rest of this
    // block is skipped. The date, product, reason and option defaults after the catch are still
    // applied.
    try {
      minCustomer = (Customer)ProxyAppServer.getInstance().
          getCustomerMgr().getMinCustomer(false,false,0,false,null);      
      maxCustomer = (Customer)ProxyAppServer.getInstance().
          getCustomerMgr().getMaxCustomer(false,false,0,false, null);

      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);

      cbAllDepartments.setSelected(true);
      cbAllWearers.setSelected(true);

      // Department and wearer narrowing only make sense for a single customer. For example, min
      // and max both customer 1000 enables the two boxes, while 1000 and 1200 leaves them disabled
      // on "All". A null on either side also keeps them disabled.
      cbAllDepartments.setEnabled(((minCustomer != null) && (maxCustomer != null)) && (minCustomer.equals(maxCustomer)));    
      cbAllWearers.setEnabled(((minCustomer != null) && (maxCustomer != null)) && (minCustomer.equals(maxCustomer)));    

      setDepartmentSelectionEnabled(false);    
      setWearerSelectionEnabled(false);    
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);   
    }
    Calendar cal = Calendar.getInstance();
    // The default from date is today's date passed through getDatePlusWeeks with -1.
    dfFromDate.setDate(ABSUtil.getDatePlusWeeks(new Date(cal.getTime().getTime()), -1));   
    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    cbAllReasons.setSelected(true);  
    setReasonSelectionEnabled(false);
    // Value 0 in both groups is the first option defined in LayoutRBBtnGroup and
    // SortOrderRBBtnGroup.
    btnGroupLayout.setSelectedValue(0);
    btnGroupSortOrder.setSelectedValue(0);
    cbSelections.setSelected(true);
    cbPreview.setSelected(true);
  }
  
  /**
   * Used by the reasons "All" box. Disabling clears both combos. Enabling selects the first entry
   * in the from combo and the last entry in the to combo, so the initial narrowed range still
   * spans every reason code.
   */
  private void setReasonSelectionEnabled(boolean enabled) {
    cmbFromReason.setEnabled(enabled);
    cmbToReason.setEnabled(enabled);
    if (!enabled) {
      cmbFromReason.clearField();
      cmbToReason.clearField();
    }
    if (enabled) {
      cmbFromReason.setSelectedIndex(0);
      cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize()-1);
    }    
  }
  
  /**
   * Disabling the customer range cascades. Department and wearer ranges depend on a single
   * customer, so they are forced back to "All", their boxes are disabled and their fields are
   * cleared.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      cbAllDepartments.setSelected(true);
      cbAllWearers.setSelected(true);
      cbAllDepartments.setEnabled(false);
      cbAllWearers.setEnabled(false);
      setDepartmentSelectionEnabled(false);    
      setWearerSelectionEnabled(false);            
    }
    srfFromCustomer.setEnabled(enabled);  
    srfToCustomer.setEnabled(enabled); 
    // Enabling refills the fields with the cached lowest and highest customer rather than leaving
    // them empty.
    if (enabled) {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    }
  }
  
  /**
   * Wearer search fields get a customer filter only when both customer fields hold a value.
   * Otherwise they are enabled and returned unfiltered.
   */
  private void setWearerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromWearer.clearField();
      srfToWearer.clearField();     
    }
    srfFromWearer.setEnabled(enabled);
    srfToWearer.setEnabled(enabled);     
    if (enabled) {
      if ((srfFromCustomer.getSelectedCustomer() == null)
          || (srfToCustomer.getSelectedCustomer() == null))
        return;
      // Both fields are filtered by the from customer. cbAllWearers is enabled only when the from
      // and to customer are equal (see checkCustomerSelection and fillDefaults), so at that point
      // this is also the to customer.
      srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
      srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
    }    
  }
  
  /**
   * Department combos are reloaded for the from customer's ID each time they are enabled, then set
   * from the first to the last department so the default range covers all of that customer's
   * departments.
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromDepartment.clearField();
      cmbToDepartment.clearField();     
    }
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);    
    if (enabled) {
      if ((srfFromCustomer.getSelectedCustomer() == null)
          || (srfToCustomer.getSelectedCustomer() == null))
        return;
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer()
                             .getID(), true);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer()
                           .getID(), true);    
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
    }
  }
  
  /**
   * Enabling puts the user's current business unit, taken from ABSSettings, into both ends, giving
   * a one-unit range until the user widens it.
   */
  private void setBusinessUnitSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromBusinessUnit.clearField();
      cmbToBusinessUnit.clearField();     
    }
    cmbFromBusinessUnit.setEnabled(enabled);
    cmbToBusinessUnit.setEnabled(enabled);    
    if (enabled) {
      cmbFromBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
      cmbToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
    }
  }
  
  /**
   * Enabling selects the first and last chain, so the initial narrowed range is still all chains.
   */
  private void setChainSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromChain.clearField();
      cmbToChain.clearField();     
    }
    cmbFromChain.setEnabled(enabled);
    cmbToChain.setEnabled(enabled);    
    if (enabled) {
      cmbFromChain.setSelectedIndex(0);
      cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize()-1);
    }    
  }
  
  /**
   * Unlike the other toggles, both product fields are emptied whether the range is being enabled
   * or disabled, so a fresh product range always starts blank.
   */
  private void setProductSelectionEnabled(boolean enabled) {
    srfFromProduct.setEnabled(enabled);
    srfToProduct.setEnabled(enabled);   
    srfFromProduct.setPersistentObject(null);
    srfToProduct.setPersistentObject(null);
  }
  
  /**
   * Runs whenever either customer search field fires an action. If either side is empty it returns
   * at once and leaves the department and wearer state as it was.
   */
  public void checkCustomerSelection() {
    if ((srfFromCustomer.getSelectedCustomer() == null)
        || (srfToCustomer.getSelectedCustomer() == null))
      return;
    // Any change of customer resets departments and wearers to "All" and clears their fields. A
    // department or wearer picked for the old customer therefore cannot survive a customer change.
    cbAllDepartments.setSelected(true);
    cbAllWearers.setSelected(true);
    if (srfFromCustomer.getSelectedCustomer()
                       .equals(srfToCustomer.getSelectedCustomer())) {
      cbAllDepartments.setEnabled(true);
      cbAllWearers.setEnabled(true);     
    } else {
      cbAllDepartments.setEnabled(false);
      cbAllWearers.setEnabled(false);
    }
    setDepartmentSelectionEnabled(false);    
    setWearerSelectionEnabled(false);      
  }

  /**
   * Creates every component, wires the "All" checkboxes and customer listeners, lays out the grid
   * and finally applies fillDefaults. fillDefaults dereferences these fields, so this order is
   * required.
   */
  public void initializeMainPanel() throws Exception {    
    // Loading the bundle first lets every setText below and the constructor's setTitle use it.
    res = ABSResourceBundle.getBundle("ReportOutOfCirculationChargesForm_Res");
    
    lblMainSelection = new JABSFaddingLabel();
    lblMainSelection.setText(res.getString("lblMainSelection_Text"));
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
    lblFromBusinessUnit = new JLabel();
    lblFromBusinessUnit.setText(res.getString("lblFromBusinessUnit_Text"));
    cmbFromBusinessUnit = new BusinessUnitComboBox();
    cmbFromBusinessUnit.setNotNull(true);
    cmbFromBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    cmbFromBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToBusinessUnit = new JLabel();
    lblToBusinessUnit.setText(res.getString("lblTo"));
    cmbToBusinessUnit = new BusinessUnitComboBox();
    cmbToBusinessUnit.setNotNull(true);
    cmbToBusinessUnit.populateWithBusinessUnitsPerSystemUser();    
    cmbToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    // Each from field is passed to linkFromToField together with its to counterpart, once per
    // range.
    linkFromToField(cmbFromBusinessUnit, cmbToBusinessUnit);
    cbAllBusinessUnits = new JABSCheckBox();
    cbAllBusinessUnits.setText(res.getString("cbAll"));
    cbAllBusinessUnits.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setBusinessUnitSelectionEnabled(!cbAllBusinessUnits.isSelected());
          }
    });    
    lblFromChain = new JLabel();
    lblFromChain.setText(res.getString("lblFromChain"));
    cmbFromChain = ChainComboBox.createComboBox();
    cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromChain.setNotNull(true);
    lblToChain = new JLabel();
    lblToChain.setText(res.getString("lblTo"));
    cmbToChain = ChainComboBox.createComboBox();
    cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToChain.setNotNull(true);
    linkFromToField(cmbFromChain, cmbToChain);
    cbAllChains = new JABSCheckBox();
    cbAllChains.setText(res.getString("cbAll"));
    cbAllChains.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setChainSelectionEnabled(!cbAllChains.isSelected());
          }
    });
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setNotNull(true);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    // Both customer fields share the same listener so that changing either end re-evaluates
    // whether department and wearer narrowing is allowed.
    srfFromCustomer.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
              checkCustomerSelection();
      }
    });
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("lblTo"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setNotNull(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
              checkCustomerSelection();
      }
    });    
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("cbAll"));
    cbAllCustomers.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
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
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("cbAll"));
    cbAllDepartments.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
          }
    });        
    lblFromWearer = new JLabel();
    lblFromWearer.setText(res.getString("lblFromWearer_Text"));
    srfFromWearer = new JABSWearerEmploymentSearchField();
    srfFromWearer.setNotNull(true);
    // Wearer search is not limited to active employments, so wearers who have left can still be
    // selected for the range.
    srfFromWearer.setFilterForActive(false);
    srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToWearer = new JLabel();
    lblToWearer.setText(res.getString("lblTo"));
    srfToWearer = new JABSWearerEmploymentSearchField();
    srfToWearer.setNotNull(true);
    srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToWearer.setFilterForActive(false);
    linkFromToField(srfFromWearer, srfToWearer);
    cbAllWearers = new JABSCheckBox();
    cbAllWearers.setText(res.getString("cbAll"));
    cbAllWearers.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
                setWearerSelectionEnabled(!cbAllWearers.isSelected()); 
          }
    });    
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setNotNull(true);
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("lblTo"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setNotNull(true);
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(srfFromProduct, srfToProduct);
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("cbAll"));
    cbAllProducts.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
                 setProductSelectionEnabled(!cbAllProducts.isSelected());
          }
    });    
    lblFromReason = new JLabel();
    lblFromReason.setText(res.getString("lblFromReason_Text"));
    cmbFromReason = ReasonCodeComboBox.createComboBox();
    cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromReason.setNotNull(true);
    lblToReason = new JLabel();
    lblToReason.setText(res.getString("lblTo"));
    cmbToReason = ReasonCodeComboBox.createComboBox();
    cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToReason.setNotNull(true);
    linkFromToField(cmbFromReason, cmbToReason);
    cbAllReasons = new JABSCheckBox();
    cbAllReasons.setText(res.getString("cbAll"));
    cbAllReasons.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setReasonSelectionEnabled(!cbAllReasons.isSelected());     
          }
    });       

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    lblLayout = new JLabel();
    lblLayout.setText(res.getString("lblLayout_Text"));
    // The radio groups are built from the inner model classes below. Their option values are what
    // actionOk later reads with getSelectedValue.
    btnGroupLayout = new LayoutRBBtnGroup().createABSRBBtnGroup();
    lblSortOrder = new JLabel();
    lblSortOrder.setText(res.getString("lblSortOrder_Text"));
    btnGroupSortOrder = new SortOrderRBBtnGroup().createABSRBBtnGroup();
    cbPageBreakPerCustomer = new JABSCheckBox();
    cbPageBreakPerCustomer.setText(res.getString("cbPageBreakPerCustomer_Text"));
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
  
    mainPanel = new ABSGridBagPanel();
    {
      // Grid row counter. Within a row the label sits in column 1, the from field starts at column
      // 2, the "to" label at 5, the to field at 6 and the "All" box at 9. line++ appears only on
      // the last component of each row, so every component of that row shares the same row number.
      int line = 1;
      // Main selection
      mainPanel.addFilledComponent(lblMainSelection, line++, 1, 9, 1, 2);  
      mainPanel.addComponent(lblFromDate, line, 1);
      mainPanel.addComponent(dfFromDate, line, 2, 1, 1);
      mainPanel.addComponent(rdFromDate, line, 3, 2, 1);
      mainPanel.addComponent(lblToDate, line, 5);
      mainPanel.addComponent(dfToDate, line, 6, 1, 1);
      mainPanel.addComponent(rdToDate, line++, 7, 2, 1);
      mainPanel.addComponent(lblFromBusinessUnit, line, 1);
      mainPanel.addComponent(cmbFromBusinessUnit, line, 2, 3, 1);
      mainPanel.addComponent(lblToBusinessUnit, line, 5);
      mainPanel.addComponent(cmbToBusinessUnit, line, 6, 3, 1);
      mainPanel.addComponent(cbAllBusinessUnits, line++, 9, 1, 1);
      mainPanel.addComponent(lblFromChain, line, 1);
      mainPanel.addComponent(cmbFromChain, line, 2, 3, 1);
      mainPanel.addComponent(lblToChain, line, 5);
      mainPanel.addComponent(cmbToChain, line, 6, 3, 1);
      mainPanel.addComponent(cbAllChains, line++, 9, 1, 1);
      mainPanel.addComponent(lblFromCustomer, line, 1);
      mainPanel.addComponent(srfFromCustomer, line, 2, 3, 1);
      mainPanel.addComponent(lblToCustomer, line, 5);
      mainPanel.addComponent(srfToCustomer, line, 6, 3, 1);
      mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);
      mainPanel.addComponent(lblFromDepartment, line, 1);
      mainPanel.addComponent(cmbFromDepartment, line, 2, 3, 1);
      mainPanel.addComponent(lblToDepartment, line, 5);
      mainPanel.addComponent(cmbToDepartment, line, 6, 3, 1);
      mainPanel.addComponent(cbAllDepartments, line++, 9, 1, 1);
      mainPanel.addComponent(lblFromWearer, line, 1);
      mainPanel.addComponent(srfFromWearer, line, 2, 3, 1);
      mainPanel.addComponent(lblToWearer, line, 5);
      mainPanel.addComponent(srfToWearer, line, 6, 3, 1);
      mainPanel.addComponent(cbAllWearers, line++, 9, 1, 1);
      mainPanel.addComponent(lblFromProduct, line, 1);
      mainPanel.addComponent(srfFromProduct, line, 2, 3, 1);
      mainPanel.addComponent(lblToProduct, line, 5);
      mainPanel.addComponent(srfToProduct, line, 6, 3, 1);
      mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);
      mainPanel.addComponent(lblFromReason, line, 1);
      mainPanel.addComponent(cmbFromReason, line, 2, 3, 1);
      mainPanel.addComponent(lblToReason, line, 5);
      mainPanel.addComponent(cmbToReason, line, 6, 3, 1);
      mainPanel.addComponent(cbAllReasons, line++, 9, 1, 1);
      // Miscellaneous selection
      mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);  
      mainPanel.addComponent(lblLayout, line, 1);
      mainPanel.addComponent(btnGroupLayout.getRBButton(0), line, 2, 3, 1);
      mainPanel.addComponent(cbPageBreakPerCustomer, line++, 6, 3, 1);
      mainPanel.addComponent(btnGroupLayout.getRBButton(1), line, 2, 3, 1);
      mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
      mainPanel.addComponent(lblSortOrder, line, 1);
      mainPanel.addComponent(btnGroupSortOrder.getRBButton(0), line, 2, 3, 1);
      mainPanel.addComponent(cbPreview, line++, 6, 3, 1);
      mainPanel.addComponent(btnGroupSortOrder.getRBButton(1), line, 2, 3, 1);
    }
    // Defaults are applied only after every field exists and is laid out.
    fillDefaults();
  }

  /**
   * Called when the OK button is clicked; validates the selection and starts the report.
   * @return true if the report was started.
   */
  public boolean actionOk() {      
   // Main selection
    if (dfFromDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // Each check below shows its message and returns false. The dialog therefore reports only the
    // first problem found, and no report thread is started.
    java.sql.Date minDate = dfFromDate.getSQLDate();
    if (dfToDate.getDate() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    java.sql.Date maxDate = dfToDate.getSQLDate();
    // Only a from date after the to date is rejected. Equal dates are allowed and select a single
    // day.
    if (minDate.compareTo(maxDate) > 0) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("msgMaximum_date1"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    String minBusinessUnitCode;
    String maxBusinessUnitCode;
    // With "All" unchecked, both business units must be chosen and their codes must be in order.
    if (!cbAllBusinessUnits.isSelected()) {
      if (cmbFromBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinimumBusinessUnit"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minBusinessUnitCode = ((BusinessUnit) cmbFromBusinessUnit.getSelectedItem()).getCode();     
      if (cmbToBusinessUnit.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximumBusinessUnit"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxBusinessUnitCode = ((BusinessUnit) cmbToBusinessUnit.getSelectedItem()).getCode();      
      // Codes are compared as strings, character by character. For example, "B10" against "B9"
      // gives a negative result because '1' sorts before '9', so B10 to B9 is accepted as a valid
      // range.
      if (minBusinessUnitCode.compareTo(maxBusinessUnitCode) > 0) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximumBusinessUnit1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // With "All" checked, the range runs from a single space to six Zs. These bounds go
      // unchanged to the report as the from and to business unit parameters.
      minBusinessUnitCode = " ";
      maxBusinessUnitCode = "ZZZZZZ";
    }
    String minChainCode;
    String maxChainCode;
    if (!cbAllChains.isSelected()) {
      if (cmbFromChain.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinimumChain"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Chain codes follow the same string ordering as business unit codes.
      minChainCode = ((Chain) cmbFromChain.getSelectedItem()).getCode();
      if (cmbToChain.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximumChain"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxChainCode = ((Chain) cmbToChain.getSelectedItem()).getCode();
      if (minChainCode.compareTo(maxChainCode) > 0) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximumChain1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // Same single-space to six-Z bounds as for business units when all chains are wanted.
      minChainCode = " ";
      maxChainCode = "ZZZZZZ";
    }
    long minCustomerNo;
    long maxCustomerNo;
    if (!cbAllCustomers.isSelected()) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Customers are bounded by number and compared numerically. For example, 50 to 1200 passes,
      // although as strings "50" would sort after "1200".
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      if (maxCustomerNo < minCustomerNo) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxCustomer1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // For all customers the numeric range is 0 to 999999999999.
      minCustomerNo = 0;
      maxCustomerNo = 999999999999L;
    }   
    long minDepartmentCode;
    long maxDepartmentCode;
    if (!cbAllDepartments.isSelected()) {
      if (cmbFromDepartment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Departments are bounded by their numeric department number, not by a code string.
      minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();
      if (cmbToDepartment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
      if (maxDepartmentCode < minDepartmentCode) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxDepartment1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // For all departments the range is 0 to 999999.
      minDepartmentCode = 0;
      maxDepartmentCode = 999999;
    }
    long minWearerNo;
    long maxWearerNo;
    if (!cbAllWearers.isSelected()) {
      if (srfFromWearer.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // The wearer number is reached through the selected employment's wearer, so the bound is a
      // wearer number even though the field holds an employment.
      minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();
      if (srfToWearer.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
      if (maxWearerNo < minWearerNo) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaxWearer1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // For all wearers the range is 0 to 999999999999, the same as for customers.
      minWearerNo = 0;
      maxWearerNo = 999999999999L;
    } 
    String minProduct;
    String maxProduct;
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Product codes are compared as strings, like business unit and chain codes.
      minProduct = srfFromProduct.getSelectedProduct().getCode();
      if (srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProduct = srfToProduct.getSelectedProduct().getCode();
      if (minProduct.compareTo(maxProduct) > 0) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximum_Product1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      // For all products the upper bound is twelve Zs, wider than the six used for the other
      // string ranges.
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }
    String minReason;
    String maxReason;
    if (!cbAllReasons.isSelected()) {
      if (cmbFromReason.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinimumReason"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      String minReason1 = ((ReasonCode) cmbFromReason.getSelectedItem()).getCode();
      if (cmbToReason.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximumReason"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      String maxReason1 = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
      if (minReason1.compareTo(maxReason1) > 0) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximumReason1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minReason = " ";
      maxReason = "ZZZZZZ";
    }     
    // This block assigns the reason bounds that are passed to the report. Codes are compared as
    // strings, and with "All" checked the range is a single space to six Zs.
    if (!cbAllReasons.isSelected()) {
      if (cmbFromReason.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMinimumReason"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minReason = ((ReasonCode) cmbFromReason.getSelectedItem()).getCode();
      if (cmbToReason.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximumReason"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxReason = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
      if (minReason.compareTo(maxReason) > 0) {
        JOptionPane.showMessageDialog(this,
                                      res.getString("msgMaximumReason1"),
                                      res.getString("msgError"),
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minReason = " ";
      maxReason = "ZZZZZZ";
    }        
   // Miscellaneous selection
    int layout = btnGroupLayout.getSelectedValue();
    // layout and sortOrder are the option values 0 or 1 of the two radio groups. They are sent to
    // the report as their decimal text.
    int sortOrder = btnGroupSortOrder.getSelectedValue();
    boolean pageBreakPer = cbPageBreakPerCustomer.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();
  // Determine language
    Language language = null;
    // If the user's current language translates descriptions, that language is used. Otherwise the
    // language of the current business unit's plant is used.
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
      language = ABSSettings.getCurrentLanguage();
    } else {
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }
    // The chosen language is reloaded from the server by its ID. If that fails, the exception is
    // handled and the code of the language already held is still used.
    try{
      language = (Language)ProxyAppServer.getInstance().getCustomerMgr().
        genericLoad(language.getID(),Language.class);
    }
    catch(Exception ex) {
      ExceptionHandler.handle(ex);      
    }      
    String languageCode = language.getCode();
  // Start reporting engine  
    try {
      // true is returned as soon as the thread has started, before the report is produced.
      // Failures inside the report run are handled within MyThread.run and never reach this return
      // value.
      new MyThread(minDate, maxDate, minBusinessUnitCode, 
                   maxBusinessUnitCode, minChainCode, maxChainCode,
                   minCustomerNo, maxCustomerNo,
                   minDepartmentCode, maxDepartmentCode,
                   minWearerNo, maxWearerNo,
                   minProduct, maxProduct, minReason, maxReason,
                   layout, sortOrder, pageBreakPer, selections, preview, languageCode).start();
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    // Reached only when building or starting the thread throws.
    return false;    
  }

  /**
   * The actual printing happens in a separate thread to avoid locking up the
   * GUI.
   */
  private class MyThread extends Thread {
    /**
     * Copies of every validated selection value. run reads these fields and ABSSettings, never the
     * dialog's components.
     */
    java.sql.Date   minDate;
    java.sql.Date   maxDate;
    String   minBusinessUnitCode;
    String   maxBusinessUnitCode;
    String   minChainCode;
    String   maxChainCode;
    long     minCustomerNo;
    long     maxCustomerNo;
    long     minDepartmentCode;
    long     maxDepartmentCode;
    long     minWearerNo;
    long     maxWearerNo; 
    String   minProduct;
    String   maxProduct; 
    String   minReason;
    String   maxReason;
    int      layout;
    int      sortOrder;
    boolean  pageBreakPer;
    boolean  selections;
    boolean  preview;
    String   languageCode;

    MyThread(java.sql.Date minDate,java.sql.Date maxDate,
             String minBusinessUnitCode, String maxBusinessUnitCode,
             String minChainCode, String maxChainCode,
             long minCustomerNo, long maxCustomerNo,
             long minDepartmentCode, long maxDepartmentCode,
             long minWearerNo, long maxWearerNo,
             String minProduct, String maxProduct,
             String minReason, String maxReason,
             int layout, int sortOrder, boolean pageBreakPer,
             boolean selections, boolean preview,
             String languageCode) throws RemoteException {
      // As a daemon thread, a running report does not keep the JVM alive on its own.
      setDaemon(true);
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minBusinessUnitCode = minBusinessUnitCode;
      this.maxBusinessUnitCode = maxBusinessUnitCode; 
      this.minChainCode = minChainCode;
      this.maxChainCode = maxChainCode; 
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.minDepartmentCode = minDepartmentCode;
      this.maxDepartmentCode = maxDepartmentCode; 
      this.minWearerNo = minWearerNo;
      this.maxWearerNo = maxWearerNo;
      this.minProduct = minProduct ;
      this.maxProduct = maxProduct ;
      this.minReason = minReason;
      this.maxReason = maxReason;
      this.layout = layout;
      this.sortOrder = sortOrder;
      this.pageBreakPer = pageBreakPer;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;      
    }

    public void run() {
      try {        
      // Generate and print report
        ReportEngineNew ren = new ReportEngineNew("OutOfCircCharges.rpt");      
        ren.setParameter("{?PARAM_PLANT_NAME}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        // String.valueOf on a java.sql.Date gives its yyyy-mm-dd text.
        ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_FROM_BUSINESSUNIT}", String.valueOf(minBusinessUnitCode));
        ren.setParameter("{?PARAM_TO_BUSINESSUNIT}", String.valueOf(maxBusinessUnitCode));
        ren.setParameter("{?PARAM_FROM_CHAIN}", String.valueOf(minChainCode));
        ren.setParameter("{?PARAM_TO_CHAIN}", String.valueOf(maxChainCode));
        // Numeric bounds become decimal text. For example, the all-customers upper bound is sent
        // as "999999999999".
        ren.setParameter("{?PARAM_FROM_CUSTOMER}", String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_TO_CUSTOMER}", String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_FROM_DEPARTMENT}", String.valueOf(minDepartmentCode));
        ren.setParameter("{?PARAM_TO_DEPARTMENT}", String.valueOf(maxDepartmentCode));
        ren.setParameter("{?PARAM_FROM_WEARER}", String.valueOf(minWearerNo));      
        ren.setParameter("{?PARAM_TO_WEARER}", String.valueOf(maxWearerNo)); 
        ren.setParameter("{?PARAM_FROM_PRODUCT}", String.valueOf(minProduct)); 
        ren.setParameter("{?PARAM_TO_PRODUCT}", String.valueOf(maxProduct)); 
        ren.setParameter("{?PARAM_FROM_REASON}", String.valueOf(minReason)); 
        ren.setParameter("{?PARAM_TO_REASON}", String.valueOf(maxReason)); 
        ren.setParameter("{?PARAM_LANGUAGE}", String.valueOf(languageCode)); 
        ren.setParameter("{?PARAM_PLANT_CODE}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getCode()));
        
        // Booleans are sent as the text "true" or "false".
        ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));     
        ren.setParameter("{?PARAM_PAGEBREAKPERCUSTOMER}", String.valueOf(pageBreakPer));
        ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(layout));
        ren.setParameter("{?PARAM_SORTORDER}", String.valueOf(sortOrder));
        // The preview checkbox selects between printPreview and a direct print of the same
        // prepared engine.
        if (!preview)
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);   
      } catch (Exception e) {
        // Any failure while filling parameters or printing is passed to ExceptionHandler on this
        // worker thread.
        ExceptionHandler.handle(e);
      }
    }
  }
  
  /**
   * Layout options: summary (0) or detailed (1).
   */
  private class LayoutRBBtnGroup extends ABSRBBtnGroupModel {
    /**
     * This field initializer runs before the constructor body, so the bundle is already loaded
     * when the option texts are read. It shadows the dialog's own res.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle(
        "ReportOutOfCirculationChargesForm_Res");

    LayoutRBBtnGroup() {
      // optionValues and optionText are parallel arrays. Index i holds value i and its label, and
      // value 0 is what fillDefaults selects.
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 0;
      optionText[0] = res.getString("rbSummary_Text");
      optionValues[1] = 1;
      optionText[1] = res.getString("rbDetailed_Text");
    }
  }  
  
  /**
   * Sort order options: by wearer (0) or by out of circulation date (1).
   */
  private class SortOrderRBBtnGroup extends ABSRBBtnGroupModel {
    /**
     * Loaded in a field initializer for the same reason as in LayoutRBBtnGroup.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle(
        "ReportOutOfCirculationChargesForm_Res");

    SortOrderRBBtnGroup() {
      // Same parallel-array layout as LayoutRBBtnGroup. The selected value is sent to the report
      // as the sort order parameter.
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 0;
      optionText[0] = res.getString("rbWearer_Text");
      optionValues[1] = 1;
      optionText[1] = res.getString("rbOutOfCircDate_Text");
    }
  }  
}
