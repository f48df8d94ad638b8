/*
 * Builds and runs the dialog for the scans-per-customer report. initializeMainPanel creates every
 * widget, lays them out on a grid and then calls fillDefaults. Listeners on the checkboxes, search
 * fields and radio groups keep the customer, department and product range fields enabled or
 * cleared in step with each other. minCustomer and maxCustomer cache the lowest and highest
 * customer the search fields can find, and are reused whenever the customer range is switched back
 * on. actionOk validates the selections, turns each 'All' choice into wide bounds and hands a
 * snapshot to a daemon thread, which stores a ReportParam row on the application server and then
 * prints or previews the report with the returned run ID.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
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

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class sets the layout for the 'Report Scans per Customer' form.
 */
public class ReportScanningsPerCustomerForm extends ABSReportFormSelectionDialog implements PropertyChangeListener
{
  /**
   * Loaded at the start of initializeMainPanel; every label, message and radio text reads from it,
   * so the button-group models must be constructed after it is set.
   */
  ABSResourceBundle res;
  JABSFaddingLabel lblSelection;
  private JLabel lblCustomer;
  private JLabel lblDummy;
  private ABSRBBtnGroup btnCustomer;
  private JLabel lblCustomerSelection;
  private JLabel lblFromCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  private ABSRBBtnGroup btnCustomerBu;
  private JLabel lblFromDepartment;
  private DepartmentComboBox cmbFromDepartment;
  private JLabel lblToDepartment;
  private DepartmentComboBox cmbToDepartment;
  private JABSCheckBox cbAllDepartments;
  private JLabel lblDataSelection;
  private ABSRBBtnGroup btnProductBu;
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  private JLabel lblFromDate;
  private JABSDateField dfFromDate;
  private JLabel lblToDate;
  private JABSDateField dfToDate;
  JABSFaddingLabel lblColumnSelections;
  private JLabel lblStockroomActivities;
  private JABSCheckBox cbReturn;
  private JABSCheckBox cbIssued;
  private JABSCheckBox cbRagged;
  private JLabel lblProductionActivities;
  private JABSCheckBox cbInscan;
  private JABSCheckBox cbCheck;
  private JABSCheckBox cbOther;
  private JABSCheckBox cbOutscan;
  private JLabel lblRewashOut;
  private JABSCheckBox cbRewashPieces;
  private JABSCheckBox cbRewashPerc;
  private JLabel lblRepairOut;
  private JABSCheckBox cbRepairPieces;
  private JABSCheckBox cbRepairPerc;
  JABSFaddingLabel lblMiscellaneousSelection;
  private JABSCheckBox cbShowDepartments;
  private JABSCheckBox cbShowDetailedScanInfo;
  private JABSCheckBox cbPreview;
  private JABSCheckBox cbPgBreak;
  /**
   * Lowest and highest customer reported by the search fields' getMinMaxValue. They are refreshed
   * in fillDefaults and whenever the business-unit option changes, and they stay null if the
   * lookup in fillDefaults throws.
   */
  Customer minCustomer;
  Customer maxCustomer;
  /**
   * Detailed report layout; it is also the file name used to look up the stored print
   * configuration that decides the preview default, even when the condensed layout is printed.
   */
  private static final String reportName = "ScanningsPerCustomer.rpt";
  /**
   * Set in fillDefaults to whether ABSSettings reports exactly one business unit; the layout code
   * adds the business-unit radio rows only while it is false.
   */
  private boolean onlyOneBU;
  /**
   * Whether the current plant has the INTERNALCALC module; it is set once in initializeMainPanel,
   * is false when that check throws, and is passed to the customer search fields only under the
   * current-business-unit option.
   */
  private boolean hasINTERNALCALC;
  
  /*---------
  * Constructor
  */
  public ReportScanningsPerCustomerForm(Frame f) throws Exception
  {
    super(f);
    // res is assigned only in initializeMainPanel, so that method must already have run when this
    // line is reached, or the lookup fails on a null bundle.
    setTitle(res.getString("titleScannings"));
  }

  /**
   * Disabling clears both department combos; enabling reloads both from the from-customer's
   * departments and preselects the first entry in the from combo and the last in the to combo, so
   * the default range spans every department, e.g. with 4 departments indexes 0 and 3.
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
      // With either customer missing the combos are left enabled but keep whatever content they
      // had.
      if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
        return;
      // if enabled => default-select min & max departments of customer-range      
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
      cmbFromDepartment.setSelectedIndex(0);
      // Both combos are filled from the from-customer: the All-departments box is enabled only
      // when from and to are the same customer (see checkCustomerSelection and fillDefaults), so
      // both get the same list.
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), false, true);
      // The last index is taken from the from combo's model, which holds the same list just loaded
      // into the to combo.
      cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
    }
  }
  
  /**
   * Driven by the All-customers checkbox. Turning the range off clears both fields and forces
   * All-departments on and locked, because a department range needs a single chosen customer;
   * turning it back on restores the cached min and max customers and re-runs the department rule.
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

  /**
   * Department rule, applied only for option 1 (customers). Both branches check All-departments
   * and clear the department combos; they differ only in whether the user may uncheck it. Example:
   * from 100 to 100 leaves it enabled, from 100 to 250 locks it. Called from both search fields'
   * action listeners, from setCustomerSelectionEnabled, the business-unit listener and
   * propertyChange.
   */
  public void checkCustomerSelection()
  {
    if (btnCustomer.getSelectedValue() == 1) // only for Customers
    {
      // If either field is empty the checkbox keeps its current checked and enabled state.
      if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null)
        return;  
      // if equal => enable Departments
      if (!srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()))
      {                  
        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled(false);
        setDepartmentSelectionEnabled(false);
      }
      else
      { 
        cbAllDepartments.setSelected(true);
        cbAllDepartments.setEnabled(true);
        setDepartmentSelectionEnabled(false);
      }
    }
  }
  
  
  
  /**
   * Disabling clears both product fields; actionOk then ignores them and uses fixed text bounds.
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
  
  /*---------
  * RB-group: customers of the current or of all business units
  */
  private class CustomerBuRBBtnGroup extends ABSRBBtnGroupModel
  {
    /**
     * Option 1 (current business unit) becomes customerBuFilter = true in actionOk and selects the
     * processed-or-default-BU search filter in MyRBChangeListener; option 2 turns both filters
     * off.
     */
    CustomerBuRBBtnGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  }
  
  /*---------
  * RB-group: products of the current or of all business units
  */
  private class ProductBuRBBtnGroup extends ABSRBBtnGroupModel
  {
    /**
     * Uses the same resource keys as the customer group; option 1 becomes productBuFilter = true
     * in actionOk. This group has no listener, so changing it affects only the report parameters.
     */
    ProductBuRBBtnGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomerCurBu");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbCustomerAllBu");
    }
  }
 
  /*----------
  * Set defaults for the form
  */
  private void fillDefaults()
  {
    // Evaluated here, after the layout in initializeMainPanel has already been built.
    onlyOneBU = ABSSettings.getAllBusinessUnits().size() == 1 ? true : false;
    btnCustomer.setSelectedValue(1);
    try
    {
      // For Customers
      minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
      maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
    }
    catch (Exception e)
    {
      // On failure the cached customers keep their previous values, null on first use, which
      // leaves All-departments disabled below.
      ExceptionHandler.handle(e);
    }
    btnCustomerBu.setSelectedValue(1);
    cbAllDepartments.setSelected(true);
    // Department choice is offered only when the whole customer range is one customer, matching
    // checkCustomerSelection.
    cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
    setDepartmentSelectionEnabled(false);
    btnProductBu.setSelectedValue(1);
    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    // Preview defaults to the stored setting for this form, report file and workstation; without a
    // stored configuration preview is on.
    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportScanningsPerCustomer",
        ReportScanningsPerCustomerForm.reportName, ABSSettings.getWorkstationSettings());
    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    cbPgBreak.setSelected(false);
    // Columns all true 
    cbReturn.setSelected(true);
    cbIssued.setSelected(true);
    cbRagged.setSelected(true);
    cbInscan.setSelected(true);
    cbCheck.setSelected(true);
    cbOther.setSelected(true);
    cbOutscan.setSelected(true);
    cbRewashPieces.setSelected(true);
    cbRewashPerc.setSelected(true);
    cbRepairPieces.setSelected(true);
    cbRepairPerc.setSelected(true);
    cbShowDetailedScanInfo.setSelected(false);
  }

  /*----------------
  * To handle button click events
  */
  private class MyRBChangeListener implements PropertyChangeListener
  {
    /**
     * Reacts only to the customer business-unit group; its search filters change which customers
     * the fields can find, so the cached bounds are re-read afterwards.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
      if (evt.getSource() == btnCustomerBu)
      {
        switch (btnCustomerBu.getSelectedValue())
        {
        case 1: // current & default BU
          srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
          srfToCustomer.setFilterForProcessedOrDefaultBU(true);
          // The internal-processing filter applies only to the current-BU option; choosing all
          // business units switches it off.
          srfFromCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(
                hasINTERNALCALC);
          srfToCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(
                hasINTERNALCALC);
          break;
        case 2: // all BU
          srfFromCustomer.setFilterForProcessedOrDefaultBU(false);
          srfToCustomer.setFilterForProcessedOrDefaultBU(false);
          srfFromCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(false);
          srfToCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(false);
          break;
        default:
            break;
        }
            
        // Re-read after the filter change, since the lowest and highest customer may differ under
        // the new filter.
        minCustomer = (Customer) srfFromCustomer.getMinMaxValue(true);
        maxCustomer = (Customer) srfToCustomer.getMinMaxValue(false);
        // With All-customers checked the fields stay cleared; only the cached bounds change, and
        // setCustomerSelectionEnabled uses them when the range is switched back on.
        if (!cbAllCustomers.isSelected())
        {
          srfFromCustomer.setPersistentObject(minCustomer);
          srfToCustomer.setPersistentObject(maxCustomer);
          checkCustomerSelection();
        }
        repaint();
      }
    }
  }

  /**
   * Initialize the main part of the form. This will have all the required 
   * components.
   * @throws Exception
   */
  public void initializeMainPanel() 
      throws Exception
  {
    try
    {
      // The module is checked for the plant of the current business unit; any exception is only
      // logged and the flag falls back to false.
      hasINTERNALCALC = 
        ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().
            getPlant().getCode(), "INTERNALCALC");
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithLogOnly(ex, "Cannot check module INTERNALCALC");
      hasINTERNALCALC = false;
    }  
    res = ABSResourceBundle.getBundle("ReportScanningsPerCustomer_Res");
    lblSelection = new JABSFaddingLabel();
    lblSelection.setText(res.getString("titleSelections"));
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("For"));

    lblDummy = new JLabel();
    // Blank text only occupies column 1 of the second radio-button row.
    lblDummy.setText("                                         ");

    btnCustomer = new CustomerRBBtnGroup().createABSRBBtnGroup();
    // The form itself listens to the customer-type group; its propertyChange switches the search
    // fields between customers, debtors and master accounts.
    btnCustomer.addPropertyChangeListener(this);
    lblCustomerSelection = new JLabel();
    lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("srfFrom"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setNotNull(true);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.addActionListener(new ActionListener()
    {
      // Choosing a customer in either field re-applies the department rule, so departments unlock
      // only when from and to are equal.
      public void actionPerformed(ActionEvent e)
      {
        checkCustomerSelection();
      }
    });
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("to"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.setNotNull(true);
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkCustomerSelection();          
      }
    });
    // Link From to To field
    linkFromToField(srfFromCustomer, srfToCustomer);
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("All"));
    // Checking All-customers disables and clears the range; unchecking restores the cached min and
    // max customers.
    cbAllCustomers.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());          
      }
    });

    btnCustomerBu = new CustomerBuRBBtnGroup().createABSRBBtnGroup();
    // The business-unit group uses its own listener so it does not trigger the customer-type
    // handling in propertyChange.
    btnCustomerBu.addPropertyChangeListener(new MyRBChangeListener());
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDepartment.setNotNull(true);
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("to"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.setNotNull(true);
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("All"));
    // Unchecking All-departments reloads the department lists and preselects the full range;
    // checking it clears them.
    cbAllDepartments.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());          
      }
    });
    lblDataSelection = new JLabel();
    lblDataSelection.setText(res.getString("lblDataSelection_Text"));
    // No listener is attached; this group's value is read only in actionOk.
    btnProductBu = new ProductBuRBBtnGroup().createABSRBBtnGroup();

    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("srfFrom_Product"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromProduct.setNotNull(true);
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("to"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToProduct.setNotNull(true);
    // Link From to To field
    linkFromToField(srfFromProduct, srfToProduct);
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("All"));
    // Checking All-products clears and disables the product range.
    cbAllProducts.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setProductSelectionEnabled(!cbAllProducts.isSelected());          
      }
    });
    lblFromDate = new JLabel();
    lblFromDate.setText(res.getString("From_Date"));
    dfFromDate = new JABSDateField();
    dfFromDate.setNotNull(true);
    lblToDate = new JLabel();
    lblToDate.setText(res.getString("to"));
    dfToDate = new JABSDateField();
    dfToDate.setNotNull(true);
    lblColumnSelections = new JABSFaddingLabel();
    lblColumnSelections.setText(res.getString("titleColumnSelections"));
    lblStockroomActivities = new JLabel();
    lblStockroomActivities.setText(res.getString("lblStockroomActivities_Text"));
    cbReturn = new JABSCheckBox();
    cbReturn.setText(res.getString("cbReturn"));
    cbIssued = new JABSCheckBox();
    cbIssued.setText(res.getString("cbIssued"));
    cbRagged = new JABSCheckBox();
    cbRagged.setText(res.getString("cbRagged"));
    lblProductionActivities = new JLabel();
    lblProductionActivities.setText(res.getString("lblProductionActivities_Text"));
    cbInscan = new JABSCheckBox();
    cbInscan.setText(res.getString("cbInscan"));
    cbCheck = new JABSCheckBox();
    cbCheck.setText(res.getString("cbCheck"));
    cbOther = new JABSCheckBox();
    cbOther.setText(res.getString("cbOther"));
    cbOutscan = new JABSCheckBox();
    cbOutscan.setText(res.getString("cbOutscan"));
    lblRewashOut = new JLabel();
    lblRewashOut.setText(res.getString("lblRewashOut_Text"));
    cbRewashPieces = new JABSCheckBox();
    cbRewashPieces.setText(res.getString("cbRewashPieces"));
    cbRewashPerc = new JABSCheckBox();
    cbRewashPerc.setText(res.getString("cbRewashPerc"));
    
    lblRepairOut = new JLabel();
    lblRepairOut.setText(res.getString("lblRepairOut_Text"));

    cbRepairPieces = new JABSCheckBox();
    cbRepairPieces.setText(res.getString("cbRepairPieces"));
    
    cbRepairPerc = new JABSCheckBox();
    cbRepairPerc.setText(res.getString("cbRepairPerc"));
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("titleMiscellaneous"));
    cbShowDepartments = new JABSCheckBox();
    cbShowDepartments.setText(res.getString("cbShowDepartments_Text"));
    cbShowDetailedScanInfo = new JABSCheckBox();
    cbShowDetailedScanInfo.setText(res.getString("cbShow_Detailed_Scan_Info"));
    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Before_Print"));
    cbPgBreak = new JABSCheckBox();
    cbPgBreak.setText(res.getString("cbPgBreak_Text"));
    mainPanel = new ABSGridBagPanel();
    // Row counter for the grid; each row increments it, and the business-unit radio rows, added
    // only when onlyOneBU is false, shift all later rows down by one.
    int i = 1;

    mainPanel.addFilledComponent(lblSelection, i, 1, 7, 1, 2);
    i++;
    mainPanel.addComponent(lblCustomer, i, 1, 1, 1);
    mainPanel.addComponent(btnCustomer.getRBButton(1), i, 2, 4, 1);
    i++;
    mainPanel.addComponent(lblDummy, i, 1, 1, 1);
    mainPanel.addComponent(btnCustomer.getRBButton(2), i, 2, 4, 1);
    i++;
    mainPanel.addComponent(btnCustomer.getRBButton(3), i, 2, 4, 1);
    i++;
    if  (!onlyOneBU)
    {
      mainPanel.addComponent(lblCustomerSelection, i, 1, 1, 1);
      mainPanel.addComponent(btnCustomerBu.getRBButton(1), i, 2, 2, 1);
      mainPanel.addComponent(btnCustomerBu.getRBButton(2), i, 5, 2, 1);
      i++;
    }
    mainPanel.addComponent(lblFromCustomer, i, 1, 1, 1);
    mainPanel.addComponent(srfFromCustomer, i, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer, i, 5);
    mainPanel.addComponent(srfToCustomer, i, 6, 1, 1);
    mainPanel.addComponent(cbAllCustomers, i, 7, 1, 1);
    i++;
    mainPanel.addComponent(lblFromDepartment, i, 1, 1, 1);
    mainPanel.addComponent(cmbFromDepartment, i, 2, 3, 1);
    mainPanel.addComponent(lblToDepartment, i, 5);
    mainPanel.addComponent(cmbToDepartment, i, 6, 1, 1);
    mainPanel.addComponent(cbAllDepartments, i, 7, 1, 1);
    i++;
    if  (!onlyOneBU)
    {
      mainPanel.addComponent(lblDataSelection, i, 1, 1, 1);
      mainPanel.addComponent(btnProductBu.getRBButton(1), i, 2, 3, 1);
      mainPanel.addComponent(btnProductBu.getRBButton(2), i, 5, 2, 1);
      i++;
    }
    mainPanel.addComponent(lblFromProduct, i, 1, 1, 1);
    mainPanel.addComponent(srfFromProduct, i, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, i, 5);
    mainPanel.addComponent(srfToProduct, i, 6, 1, 1);
    mainPanel.addComponent(cbAllProducts, i, 7, 1, 1);
    i++;
    mainPanel.addComponent(lblFromDate, i, 1, 1, 1);
    mainPanel.addComponent(dfFromDate, i, 2, 3, 1);
    mainPanel.addComponent(lblToDate, i, 5, 1, 1);
    mainPanel.addComponent(dfToDate, i, 6, 1, 1);
    i++;
    mainPanel.addFilledComponent(lblColumnSelections, i, 1, 7, 1, 2);
    i++;
    mainPanel.addComponent(lblStockroomActivities, i, 1, 1, 1);
    mainPanel.addComponent(cbReturn, i, 2, 1, 1);
    mainPanel.addComponent(cbIssued, i, 3, 1, 1);
    mainPanel.addComponent(cbRagged, i, 4, 1, 1);
    i++;
    mainPanel.addComponent(lblProductionActivities, i, 1, 1, 1);
    mainPanel.addComponent(cbInscan, i, 2, 1, 1);
    mainPanel.addComponent(cbCheck, i, 3, 1, 1);
    mainPanel.addComponent(cbOther, i, 4, 1, 1);
    mainPanel.addComponent(cbOutscan, i, 5, 2, 1);
    i++;
    mainPanel.addComponent(lblRewashOut, i, 1, 1, 1);
    mainPanel.addComponent(cbRewashPieces, i, 2, 1, 1);
    mainPanel.addComponent(cbRewashPerc, i, 3, 1, 1);
    i++;
    mainPanel.addComponent(lblRepairOut, i, 1, 1, 1);
    mainPanel.addComponent(cbRepairPieces, i, 2, 1, 1);
    mainPanel.addComponent(cbRepairPerc, i, 3, 1, 1);
    i++;
    mainPanel.addFilledComponent(lblMiscellaneousSelection, i, 1, 7, 1, 2);
    i++;
    // Placed at fixed row 17 rather than at the counter; propertyChange re-adds it at the same row
    // 17 for the customer option.
    mainPanel.addComponent(cbShowDepartments, 17, 2, 2, 1);
    mainPanel.addComponent(cbPreview, i, 5, 2, 1);
    i++;
    mainPanel.addComponent(cbShowDetailedScanInfo, i, 2, 2, 1);
    mainPanel.addComponent(cbPgBreak, i, 5, 2, 1);
    
    // Runs after the panel is filled, since it sets values on the components placed above.
    fillDefaults();
  }
  
  /*--------------
  * Called when user pushes the OK-button
  */
  public boolean actionOk()
  {
    Date minDate;
    Date maxDate;
    minDate = maxDate = null;
    long minCustomerNo;
    long maxCustomerNo;
    long minDepartmentNo;
    long maxDepartmentNo;
    String minProduct;
    String maxProduct;
    // 1 = customer, 2 = debtor, 3 = master account (see CustomerRBBtnGroup); it picks the error
    // text, whether departments apply, and is sent to the report.
    int custType = btnCustomer.getSelectedValue();
    if (cbAllCustomers.isSelected())
    {
      // 'All customers' is expressed as bounds 0 to 999999999999 for customers and 0 to 999999 for
      // departments instead of a separate flag.
      minCustomerNo = 0;
      maxCustomerNo = 999999999999L;
      minDepartmentNo = 0;
      maxDepartmentNo = 999999L;
    }
    else
    {
      // Rejected when either field is empty or the from number exceeds the to number, e.g. from
      // 250 to 100.
      if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null ||
          srfFromCustomer.getSelectedCustomer().getNumber() > srfToCustomer.getSelectedCustomer().getNumber())
      {
        // Message is msgWrong, then the name of the selected customer type, then msgSelection,
        // joined by spaces.
        String errorMsg = res.getString("msgWrong") + " ";
        if (custType == 1)
          errorMsg += res.getString("rbCustomer");
        else
          if(custType == 2)
            errorMsg += res.getString("rbDebtor");
          else
            errorMsg += res.getString("rbMasterAccount");
        errorMsg += (" " + res.getString("msgSelection"));
        JOptionPane.showMessageDialog(this,
            errorMsg,
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
        maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
        // Department bounds are only taken from the combos for customers; debtors and master
        // accounts always get the full 0 to 999999 range.
        if (custType == 1)
        {
          if (!cbAllDepartments.isSelected())
          {
            // Minimum Department
            if (cmbFromDepartment.getSelectedItem() == null)
            {
              JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"),
                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
              return false;
            }
            else
              minDepartmentNo = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if (cmbToDepartment.getSelectedItem() == null)
            {
              JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"),
                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
              return false;
            }
            else
              maxDepartmentNo = ((Department)cmbToDepartment.getSelectedItem()).getNumber();
            // A reversed range such as from department 5 to department 3 is rejected.
            if (maxDepartmentNo < minDepartmentNo)
            {
              JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"),
                  res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
              return false;
            } 
          } 
          else // cbAll selected
          {
            minDepartmentNo = 0;
            maxDepartmentNo = 999999L;
          }
        }
        else
        {
          minDepartmentNo = 0;
          maxDepartmentNo = 999999L;
        }
      }
    }
    // Option 1 (current business unit) becomes true for both filters.
    boolean customerBuFilter = (btnCustomerBu.getSelectedValue() == 1);
    boolean productBuFilter = (btnProductBu.getSelectedValue() == 1);
    // Product Selection
    if (!cbAllProducts.isSelected())
    {
      // Codes are compared with String.compareTo, so ordering is by character: "B10" after "A99"
      // is rejected even though 10 is less than 99.
      if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null || 
          srfFromProduct.getSelectedProduct().getCode().compareTo(srfToProduct.getSelectedProduct().getCode()) > 0)
      {
        JOptionPane.showMessageDialog(this,
          res.getString("msgWrong") + " " + res.getString("Product") + " " + res.getString("msgSelection"),
          res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      else
      {
        minProduct = srfFromProduct.getSelectedProduct().getCode();
        maxProduct = srfToProduct.getSelectedProduct().getCode();
      }
    }
    else
    {
      minProduct = " "; // there might be (blank) product codes
      // Upper text bound used when all products are selected.
      maxProduct = "ZZZZZZ";
    }
    /*-----------------------------------------------------------
    * Date Selection
    *-----------------------------------------------------------*/
    if (dfFromDate.getDate() == null || dfToDate.getDate() == null
      || dfFromDate.getSQLDate().compareTo(dfToDate.getSQLDate()) > 0)
    {
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),
        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else
    {
      minDate = dfFromDate.getSQLDate();
      maxDate = dfToDate.getSQLDate();
    }
     // Columns
    boolean retur = cbReturn.isSelected();
    boolean issued = cbIssued.isSelected();
    boolean ragged = cbRagged.isSelected();
    boolean inscan = cbInscan.isSelected();
    boolean check = cbCheck.isSelected();
    boolean other = cbOther.isSelected();
    boolean outscan = cbOutscan.isSelected();
    boolean rewashPieces = cbRewashPieces.isSelected();
    boolean rewashPerc = cbRewashPerc.isSelected();
    boolean repairPieces = cbRepairPieces.isSelected();
    boolean repairPerc = cbRepairPerc.isSelected();
    // Showing departments is only possible for customers; for debtors and master accounts it is
    // forced to false whatever the checkbox shows.
    boolean departmentLevel = false;
    if (custType == 1) //department selection active for Customer_type
    {
      departmentLevel = cbShowDepartments.isSelected();
    } 
    boolean showDetailedScanInfo = cbShowDetailedScanInfo.isSelected();
    boolean preview = cbPreview.isSelected();
    boolean pgBreak = cbPgBreak.isSelected();
    // All selections made&checked; Now call the Report
    try
    {
      // The thread receives plain copies of every selection, so its run method reads no widgets.
      MyThread mt = new MyThread(custType,
                                 minCustomerNo,
                                 maxCustomerNo,
                                 customerBuFilter,
                                 minDepartmentNo,
                                 maxDepartmentNo,
                                 productBuFilter,
                                 minProduct,
                                 maxProduct, 
                                 minDate,
                                 maxDate,
                                 preview, 
                                 departmentLevel,
                                 showDetailedScanInfo,
                                 pgBreak,
                                 retur,
                                 issued,
                                 ragged,
                                 inscan,
                                 check,
                                 other,
                                 outscan,
                                 rewashPieces,
                                 rewashPerc,
                                 repairPieces,
                                 repairPerc);
      // start returns at once; errors inside the thread are reported through ExceptionHandler
      // there and do not change this method's result.
      mt.start();
    }
    catch (Exception e)
    {
      // Reached when the thread constructor, which declares RemoteException, or start throws.
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }

  /**
   * Snapshot of the validated selections; run builds the report parameters from these fields only.
   */
  private class MyThread extends Thread
  {
    int custType;
    Date minDate = null;
    Date maxDate = null;
    long minCustomerNo;
    long maxCustomerNo;
    boolean customerBuFilter;
    long minDepartmentNo;
    long maxDepartmentNo;
    boolean productBuFilter;
    String minProduct;
    String maxProduct;
    boolean preview;
    boolean departmentLevel;
    boolean showDetailedScanInfo;
    boolean pgBreak;
    boolean retur;
    boolean issued;
    boolean ragged;
    boolean inscan;
    boolean check;
    boolean other;
    boolean outscan;
    boolean rewashPieces;
    boolean rewashPerc;
    boolean repairPieces;
    boolean repairPerc;
    
    MyThread(int custType,
             long minCustomerNo,
             long maxCustomerNo,
             boolean customerBuFilter,
             long minDepartmentNo,
             long maxDepartmentNo,
             boolean productBuFilter,
             String minProduct,
             String maxProduct,
             Date minDate,
             Date maxDate,
             boolean preview,
             boolean departmentLevel,
             boolean showDetailedScanInfo,
             boolean pgBreak,
             boolean retur,
             boolean issued,
             boolean ragged,
             boolean inscan,
             boolean check,
             boolean other,
             boolean outscan,
             boolean rewashPieces,
             boolean rewashPerc,
             boolean repairPieces,
             boolean repairPerc
             ) throws RemoteException
    {
      // As a daemon thread it does not keep the JVM running if the application exits while the
      // report is being produced.
      setDaemon(true);
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minCustomerNo = minCustomerNo;
      this.maxCustomerNo = maxCustomerNo;
      this.customerBuFilter = customerBuFilter;
      this.minDepartmentNo = minDepartmentNo;
      this.maxDepartmentNo = maxDepartmentNo;
      this.productBuFilter = productBuFilter;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.custType = custType;
      this.preview = preview;
      this.pgBreak = pgBreak;
      this.departmentLevel = departmentLevel;
      this.showDetailedScanInfo = showDetailedScanInfo;
      this.retur = retur;
      this.issued = issued;
      this.ragged = ragged;
      this.inscan = inscan;
      this.check = check;
      this.other = other;
      this.outscan = outscan;
      this.rewashPieces = rewashPieces;
      this.rewashPerc = rewashPerc;
      this.repairPieces = repairPieces;
      this.repairPerc = repairPerc;
      
    }

    /*------
    * The call to the printing engine
    */
    public void run()
    {
      try
      {
        // Translate headers?
        String languageCode = "";
        Language language = null;
        // Uses the user's current language when it translates descriptions, otherwise the language
        // of the current plant.
        if (ABSSettings.getCurrentLanguage().isTranslateDescription())
          language = ABSSettings.getCurrentLanguage();
        else
          language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        try
        {
          // Reloads the full Language by ID from the server; if that fails the object chosen above
          // is kept and its code is still used.
          language = (Language)ProxyAppServer.getInstance().getCustomerMgr().
              genericLoad(language.getID(), Language.class);
        }
        catch (Exception ex)
        {
          ExceptionHandler.handle(ex);
        }
        languageCode = language.getCode(); 
        
        ReportEngineNew ren = null;
        // Detailed scan info selects the layout named by reportName; otherwise the condensed
        // layout is used.
        if (showDetailedScanInfo)
          ren = new ReportEngineNew(ReportScanningsPerCustomerForm.reportName);
        else
          ren = new ReportEngineNew("CondensedScansPerCustomer.rpt");
        
        // Every value is passed as text via String.valueOf: booleans become "true" or "false",
        // numbers their decimal digits, and java.sql.Date values yyyy-mm-dd.
        ren.setParameter("{?PARAM_CUSTOMER_BU_FILTER}", String.valueOf(customerBuFilter));
        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
        ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentNo));
        ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentNo));
        ren.setParameter("{?PARAM_PRODUCT_BU_FILTER}", String.valueOf(productBuFilter));
        ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
        ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        ren.setParameter("{?PARAM_TYPE}", String.valueOf(custType));
        ren.setParameter("{?PARAM_SHOW_DEPARTMENT}", String.valueOf(departmentLevel));
        ren.setParameter("{?PARAM_SHOW_DETAILS}", String.valueOf(showDetailedScanInfo));
        ren.setParameter("{?PARAM_PAGE_BREAK_PER_CUSTOMER}", String.valueOf(pgBreak));
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
        ren.setParameter("{?PARAM_COL_RETURN}", String.valueOf(retur));
        ren.setParameter("{?PARAM_COL_ISSUED}", String.valueOf(issued));
        ren.setParameter("{?PARAM_COL_RAGGED}", String.valueOf(ragged));
        ren.setParameter("{?PARAM_COL_INSCAN}", String.valueOf(inscan));
        ren.setParameter("{?PARAM_COL_CHECK}", String.valueOf(check));
        ren.setParameter("{?PARAM_COL_OTHER}", String.valueOf(other));
        ren.setParameter("{?PARAM_COL_OUTSCAN}", String.valueOf(outscan));
        ren.setParameter("{?PARAM_COL_REWASH_PCS}", String.valueOf(rewashPieces));
        ren.setParameter("{?PARAM_COL_REWASH_PERC}", String.valueOf(rewashPerc));
        ren.setParameter("{?PARAM_COL_REPAIR_PCS}", String.valueOf(repairPieces));
        ren.setParameter("{?PARAM_COL_REPAIR_PERC}", String.valueOf(repairPerc));
        // The same selection is also stored as a row on the server in numbered slots; the report
        // later locates that row through the run ID.
        ReportParam rp = new ReportParam(0L);
        rp.setNumber1Value(minCustomerNo);
        rp.setNumber2Value(maxCustomerNo);
        rp.setNumber3Value(minDepartmentNo);
        rp.setNumber4Value(maxDepartmentNo);
        rp.setNumber5Value(custType); 
        rp.setNumber9Value(ABSSettings.getCurrentBusinessUnit().getID());
        rp.setStringValue(languageCode);            
        rp.setStringValue1(minProduct);
        rp.setStringValue2(maxProduct);
        rp.setStringValue3(String.valueOf(customerBuFilter));
        rp.setStringValue4(String.valueOf(productBuFilter));
        rp.setStringValue5(String.valueOf(showDetailedScanInfo));
        rp.setDateValue1(minDate);
        // The stored end date is the day after the chosen to-date, e.g. a to-date of the 10th is
        // stored as the 11th, while PARAM_MAX_DATE keeps the chosen day.
        rp.setDateValue2(ABSUtil.getDatePlusDays(maxDate, 1));
        ArrayList parameters = new ArrayList();
        parameters.add(rp);
        // Stays -1 only on the failure path, which returns without printing.
        long reportRunID = -1L;
        try
        {
          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr()
              .createReportParams(parameters);
        } 
        catch (Exception e)
        {
          ExceptionHandler.handle(e);
          return;
        }
        // The run ID lets the report find the row stored by createReportParams.
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        
        // The preview choice comes from the checkbox, whose default follows the stored print
        // configuration.
        if (!preview)
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
      }
    }
  }

  /*-------------
  * Interface-member PropertyChangeListener (catches click on a RB)
  */
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Customers, Debtors or Master Accounts
    if (btnCustomer.getSelectedValue() == 1)
    {
      srfFromCustomer.setFilterForMasterAccount(false);
      srfToCustomer.setFilterForMasterAccount(false);
      lblFromCustomer.setText( res.getString("srfFrom") + " " + res.getString("rbCustomer"));
      srfFromCustomer.setSearchForDebtor( false );
      srfToCustomer.setSearchForDebtor( false );
      // unhide departments
      mainPanel.addComponent(lblFromDepartment, 7, 1);
      mainPanel.addComponent(cmbFromDepartment, 7, 2, 3, 1);
      mainPanel.addComponent(lblToDepartment, 7, 5);
      mainPanel.addComponent(cmbToDepartment, 7, 6, 1, 1);  
      mainPanel.addComponent(cbAllDepartments, 7, 7, 1, 1);
      // unhide Departments checkbox
      mainPanel.addComponent(cbShowDepartments, 17, 2, 2, 1);
      setDepartmentSelectionEnabled(false);
      checkCustomerSelection();
    }
    else
    {
      // Debtors search by debtor and keep All-departments disabled.
      if (btnCustomer.getSelectedValue() == 2)
      {
        srfFromCustomer.setFilterForMasterAccount(false);
        srfToCustomer.setFilterForMasterAccount(false);
        lblFromCustomer.setText( res.getString("srfFrom") + " " + res.getString("rbDebtor"));
        srfFromCustomer.setSearchForDebtor( true );
        srfToCustomer.setSearchForDebtor( true );
        cbAllDepartments.setEnabled(false);
        setDepartmentSelectionEnabled(false);
      }
      else // == Master Account
      {
        // Master accounts switch on the master-account filter in both fields and keep
        // All-departments disabled.
        lblFromCustomer.setText( res.getString("srfFrom") + " " + res.getString("rbMasterAccount"));
        srfFromCustomer.setFilterForMasterAccount(true);
        srfFromCustomer.setSearchForDebtor( false );
        srfToCustomer.setFilterForMasterAccount(true);
        srfToCustomer.setSearchForDebtor( false );
        cbAllDepartments.setEnabled(false);
        setDepartmentSelectionEnabled(false);
      }
    }
    // Resizes the dialog to fit the components after the label text and layout changes.
    this.pack();
  }

  /*--------------
  * RB-group: Customers, Debtors or Master Accounts
  */
  private class CustomerRBBtnGroup extends ABSRBBtnGroupModel
  {
    /**
     * Values 1, 2 and 3 flow through actionOk as custType into PARAM_TYPE and the ReportParam's
     * number5 slot.
     */
    CustomerRBBtnGroup()
    {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbCustomer");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbDebtor");
      optionValues[2] = 3;
      optionText[2] = res.getString("rbMasterAccount");
    }
  }
}
