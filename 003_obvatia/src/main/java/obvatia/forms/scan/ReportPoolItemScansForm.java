/*
 * Collects filter ranges and display options for a report of pool-item scans, checks them, and
 * hands them to a background thread that fills the report's parameters and then prints or previews
 * it. initializeMainPanel builds every control, wires the listeners, lays them out and then calls
 * fillDefaults, which puts each range into its All state; the constructor then loads the stays
 * into the two stay lists. The ranges form a cascade: a department range is offered only when one
 * customer is chosen, a distribution point range only when one department is chosen, and a size
 * range only when one product is chosen, and each check method resets the levels below it.
 * actionOk turns every range into a minimum and a maximum, using wide fixed bounds where All is
 * ticked. It passes a copy of those values to MyThread, so the report runs after actionOk has
 * returned.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.applicationaccess.WorkstationComboBox;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.StayComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each range on the form is a From control, a To control and an All check box; ticking All
 * disables and clears the pair, and unticking it enables the pair and preselects both ends.
 */
public class ReportPoolItemScansForm extends ABSReportFormSelectionDialog {
    /**
     * Bundle for every caption and message. It is assigned at the start of initializeMainPanel, so
     * nothing that reads a string may run before that method.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblLocationSelection;
    JABSFaddingLabel lblProductSelection;
    JABSFaddingLabel lblShowLevelsSelection;
    JABSFaddingLabel lblMiscellaneousSelection;
    private JLabel lblShowLevel;
    private JLabel lblBusinessUnit;
    private BusinessUnitComboBox cmbBusinessUnit;
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    private JABSCheckBox cbAllCustomers;
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    private JLabel lblFromDistributionPoint;
    private JLabel lblToDistributionPoint;
    private DistributionPointComboBox cmbFromDistributionPoint;
    private DistributionPointComboBox cmbToDistributionPoint;
    private JABSCheckBox cbAllDistributionPoints;
    private JLabel lblFromStay;
    private JLabel lblToStay;
    private StayComboBox cmbFromStay;
    private StayComboBox cmbToStay;
    private JABSCheckBox cbAllStays;
    private JLabel lblFromWorkstation;
    private JLabel lblToWorkstation;
    private WorkstationComboBox cmbFromWorkstation;
    private WorkstationComboBox cmbToWorkstation;
    private JABSCheckBox cbAllWorkstation;
    private JLabel lblFromScandate;
    private JLabel lblToScandate;
    private JABSDateField dfFromScandate;
    private JABSDateField dfToScandate;
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    private JLabel lblFromSize;
    private JLabel lblToSize;
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;
    private JABSCheckBox cbShowWorkstationLevel;
    private JABSCheckBox cbShowDepartmentLevel;
    private JABSCheckBox cbShowDistributionPointLevel;
    private JABSCheckBox cbShowSizeLevel;
    private JABSCheckBox cbShowIDCodes;
    private JABSCheckBox cbPreview;
    private JABSCheckBox cbSelections;
    private JABSCheckBox cbPgBreak;
    /**
     * Lowest and highest customer, fetched once in fillDefaults; they prefill the customer fields
     * whenever All Customers is unticked, and they stay null if the fetch fails.
     */
    Customer minCustomer;
    Customer maxCustomer;
    /**
     * Prefill values for the product fields when All Products is unticked; when either is null,
     * setProductSelectionEnabled returns early and leaves the size range locked.
     */
    Product minProduct;
    Product maxProduct;

    /**
     * Stay list shared by both stay combos so From and To offer the same entries.
     */
    private ArrayList stays;


  /**
   * res, cmbFromStay and cmbToStay must already exist when super(f) returns, because they are
   * dereferenced right after it; a failure while loading stays leaves this constructor as its
   * declared exception, since nothing here catches it.
   */
  public ReportPoolItemScansForm(Frame f) throws Exception {
    super(f);
    setTitle(res.getString("titleReport"));

    stays = new ArrayList();
    // The condition on stayType limits which stays are loaded; both combos get the same list.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("stayType",1,Integer.valueOf(1),9);
    stays = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc,Stay.class);
    cmbFromStay.refresh(stays);
    cmbToStay.refresh(stays);
  }

  /**
   * Builds the start state: every range on All, All Sizes locked, distribution point level
   * unticked and locked, and selections and preview ticked. It runs at the end of
   * initializeMainPanel because it touches every control created there.
   */
  private void fillDefaults() {
    cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
    // The bounds are fetched here so that unticking All Customers later needs no server call; on
    // failure the error goes to ExceptionHandler and both fields stay null.
    try {
      minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
          getMinCustomer(false, false, 0L, false, null);
      maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
          getMaxCustomer(false, false, 0L, false, null);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    cbAllCustomers.setSelected(true);
    // Disabling the customer pair also locks All Departments, so the enable call just below has to
    // come after this one to leave that box usable.
    setCustomerSelectionEnabled(false);

    cbAllDepartments.setSelected(true);
    cbAllDepartments.setEnabled(true);
    setDepartmentSelectionEnabled(false);

    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(true);
    setDistributionPointSelectionEnabled(false);

    cbAllWorkstation.setSelected(true);
    cbAllWorkstation.setEnabled(true);
    setWorkstationSelectionEnabled(false);

    cbAllStays.setSelected(true);
    cbAllStays.setEnabled(true);
    setStaySelectionEnabled(false);

    cbAllProducts.setSelected(true);
    cbAllProducts.setEnabled(true);
    setProductSelectionEnabled(false);

    // Sizes start ticked and locked because no single product is chosen yet; only
    // checkProductSelection or setProductSelectionEnabled can unlock them.
    cbAllSizes.setSelected(true);
    cbAllSizes.setEnabled(false);
    setSizeSelectionEnabled(false);

    cbShowWorkstationLevel.setEnabled(true);
    cbShowDepartmentLevel.setEnabled(true);
    // Distribution point level starts unticked and locked, which matches the department-level
    // listener's rule that it is usable only while the department level is ticked.
    cbShowDistributionPointLevel.setSelected(false);
    cbShowDistributionPointLevel.setEnabled(false);
    cbShowSizeLevel.setEnabled(true);
    cbShowIDCodes.setEnabled(true);
    cbSelections.setSelected(true);
    cbPreview.setSelected(true);
    cbPgBreak.setSelected(false);

  }

  /**
   * Disabling clears both customer fields and locks All Departments. Enabling prefills the lowest
   * and highest customer and unlocks All Departments only when those two are the same customer;
   * for example, when only one customer exists, min equals max and departments can be chosen at
   * once.
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      cbAllDepartments.setEnabled(false);
    }
    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);
    if (enabled) {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      // With either bound missing, the method stops, and All Departments keeps the state it had
      // before.
      if (maxCustomer == null || minCustomer == null) {
        return;
      }
      cbAllDepartments.setEnabled(minCustomer.equals(maxCustomer));
    }
  }

  /**
   * Enabling selects the first and last entries, so the explicit range at first covers the whole
   * list; disabling clears both. When enabling, the list is assumed not to be empty, because index
   * 0 is selected without a check.
   */
  private void setStaySelectionEnabled(boolean enabled) {
    cmbFromStay.setEnabled(enabled);
    cmbToStay.setEnabled(enabled);
    if (!enabled) {
      cmbFromStay.clearField();
      cmbToStay.clearField();
    }
    if (enabled) {
      cmbFromStay.setSelectedIndex(0);
      cmbToStay.setSelectedIndex(cmbToStay.getModel().getSize()-1);
    }
  }

  /**
   * Any change of product mode first resets sizes to All and locks them, because a size list is
   * loaded for a single product. Enabling prefills the product bounds and unlocks All Sizes only
   * when the two bounds are equal.
   */
  private void setProductSelectionEnabled(boolean enabled) {
    cbAllSizes.setSelected(true);
    setSizeSelectionEnabled(false);
    cbAllSizes.setEnabled(false);
    if (!enabled) {
      srfFromProduct.clearField();
      srfToProduct.clearField();
    }
    srfFromProduct.setEnabled(enabled);
    srfToProduct.setEnabled(enabled);
    if(enabled) {
      srfFromProduct.setPersistentObject(minProduct);
      srfToProduct.setPersistentObject(maxProduct);
    // With either bound null, the method stops here and All Sizes stays locked from the reset
    // above.
    if(maxProduct == null||minProduct == null)
      return;
    cbAllSizes.setEnabled(minProduct.equals(maxProduct));
    }
  }

  /**
   * Enabling loads the chosen product's sizes into both combos and selects the first and last
   * size; it stops without loading if either product field is empty. Disabling clears both combos.
   */
  private void setSizeSelectionEnabled(boolean enabled) {

    cmbFromSize.setEnabled(enabled);
    cmbToSize.setEnabled(enabled);
    if (!enabled) {
      cmbFromSize.clearField();
      cmbToSize.clearField();
    }

    cmbFromSize.setEnabled(enabled);
    cmbToSize.setEnabled(enabled);
    if (enabled) {
      if(srfFromProduct.getSelectedProduct()==null||srfToProduct.getSelectedProduct()==null)
        return;
      // Both lists are loaded from the To product's ID. All Sizes is only unlocked when From and
      // To hold the same product, so this is the same product's sizes at both ends.
      cmbFromSize.refresh(srfToProduct.getSelectedProduct().getID());
      cmbToSize.refresh(srfToProduct.getSelectedProduct().getID());
      cmbFromSize.setSelectedIndex(0);
      cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
    }
  }

  /**
   * Enabling loads the departments of the From customer into both combos, passing true to refresh,
   * and defaults From and To to the first and last department. If either customer field is empty,
   * it returns with the lists unloaded.
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    if (!enabled) {
      cmbFromDepartment.clearField();
      cmbToDepartment.clearField();
    }
    if (enabled) {
      if(srfFromCustomer.getSelectedCustomer()==null||srfToCustomer.getSelectedCustomer()==null)
        return;
      // Only the From customer is used. All Departments is unlocked only when both customer fields
      // name the same customer, so both ends agree.
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(),true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.setSelectedIndex(cmbToDepartment.getModel().getSize()-1);
    }
  }

  /**
   * Disabling clears the selection with setSelectedItem(null) instead of clearField. Enabling
   * needs both customers and both departments chosen, and otherwise returns without loading.
   */
  private void setDistributionPointSelectionEnabled(boolean enabled) {
    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    if (!enabled) {
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);
    }
    if (enabled) {
      if(srfFromCustomer.getSelectedCustomer()==null||srfToCustomer.getSelectedCustomer()==null)
        return;
      if(cmbFromDepartment.getSelectedItem()==null||cmbToDepartment.getSelectedItem()==null)
        return;
      // Distribution points are looked up by customer number and department number, not by ID as
      // departments are. Both combos use the From department, which equals the To department
      // whenever All Distribution Points can be unticked.
      cmbFromDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(),((Department)cmbFromDepartment.getSelectedItem()).getNumber());
      cmbFromDistributionPoint.setSelectedIndex(0);
      cmbToDistributionPoint.refresh(srfFromCustomer.getSelectedCustomer().getNumber(), ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
      cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
    }
  }

  /**
   * Enabling loads the workstations connected to the selected business unit into both combos and
   * selects the first and last; a business unit must be selected, because its ID is read without a
   * null check.
   */
  private void setWorkstationSelectionEnabled(boolean enabled) {
    if (!enabled) {
      cmbFromWorkstation.clearField();
      cmbToWorkstation.clearField();
    }
    cmbFromWorkstation.setEnabled(enabled);
    cmbToWorkstation.setEnabled(enabled);
    if (enabled) {
      cmbFromWorkstation.refreshForConnectedToBU(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID());
      cmbFromWorkstation.setSelectedIndex(0);
      cmbToWorkstation.refreshForConnectedToBU(((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getID());
      cmbToWorkstation.setSelectedIndex(cmbToWorkstation.getModel().getSize()-1);
    }
  }

  /**
   * Creates every control in one pass, each with its caption from res, and then places them on
   * mainPanel. The bundle is loaded first because every caption comes from it, and fillDefaults is
   * called last because it sets state on all of these controls.
   */
  @Override
  public void initializeMainPanel() throws Exception {
    //////////////////////////////////// resource bundle ///////////////////////////////////////////////
    res = ABSResourceBundle.getBundle("ReportPoolItemsScan_Res");
    //////////////////////////////////// Location Selection ///////////////////////////////////////////////
    lblLocationSelection = new JABSFaddingLabel();
    lblLocationSelection.setText(res.getString("lblLocationSelection_Text"));
    //////////////////////////////////// Business Unit ///////////////////////////////////////////////
    lblBusinessUnit = new JLabel();
    lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));
    cmbBusinessUnit = new BusinessUnitComboBox();
    cmbBusinessUnit.setNotNull(true);
    cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();
    //////////////////////////////////// Min Customer ///////////////////////////////////////////////
    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setNotNull(true);
    // A change in either customer field reruns checkCustomerSelection, which resets the department
    // and distribution point ranges below it.
    srfFromCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    //////////////////////////////////// Max Customer ///////////////////////////////////////////////
    lblToCustomer = new JLabel();
    lblToCustomer.setText(res.getString("to"));
    srfToCustomer = new JABSCustomerSearchField();
    srfToCustomer.setFilterForProcessedOrDefaultBU(true);
    srfToCustomer.setNotNull(true);
    srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
    linkFromToField(srfFromCustomer, srfToCustomer);
    //////////////////////////////////// All Customers ///////////////////////////////////////////////
    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("All"));
    // Ticking All hands the opposite flag to setCustomerSelectionEnabled: ticked disables and
    // clears the pair, unticked enables and prefills it.
    cbAllCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });
    //////////////////////////////////// Min Department ///////////////////////////////////////////////
    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDepartment.setNotNull(true);
    // A change in either department combo reruns checkDepartmentSelection, which resets the
    // distribution point range.
    cmbFromDepartment.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e ){
        checkDepartmentSelection();
        }
    });
    //////////////////////////////////// Max Department ///////////////////////////////////////////////
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("to"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.setNotNull(true);
    cmbToDepartment.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e ){
        checkDepartmentSelection();
        }
    });
    linkFromToField(cmbFromDepartment, cmbToDepartment);
    //////////////////////////////////// All Departments ///////////////////////////////////////////////
    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("All"));
    cbAllDepartments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
      }
    });
    //////////////////////////////////// From Distribution Point ///////////////////////////////////////////////
    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));
    // The distribution point combos have no action listeners, because nothing on the form depends
    // on them.
    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setNotNull(true);
    cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    //////////////////////////////////// To Distribution Point ///////////////////////////////////////////////
    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("to"));
    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setNotNull(true);
    cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);
    //////////////////////////////////// All Distribution Points ///////////////////////////////////////////////
    cbAllDistributionPoints = new JABSCheckBox();
    cbAllDistributionPoints.setText(res.getString("All"));
      cbAllDistributionPoints.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
      }
    });
    //////////////////////////////////// From Stay ///////////////////////////////////////////////
    lblFromStay = new JLabel();
    lblFromStay.setText(res.getString("lblFromStay_Text"));
    // The stay combos are created empty here; the constructor fills them after this method has
    // run.
    cmbFromStay = StayComboBox.createComboBox();
    cmbFromStay.setNotNull(true);
    cmbFromStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    //////////////////////////////////// To Stay ///////////////////////////////////////////////
    lblToStay = new JLabel();
    lblToStay.setText(res.getString("to"));
    cmbToStay = StayComboBox.createComboBox();
    cmbToStay.setNotNull(true);
    cmbToStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromStay, cmbToStay);
    //////////////////////////////////// All Stays ///////////////////////////////////////////////
    cbAllStays = new JABSCheckBox();
    cbAllStays.setText(res.getString("All"));
    cbAllStays.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setStaySelectionEnabled(!cbAllStays.isSelected());
      }
    });
    //////////////////////////////////// From Workstation ///////////////////////////////////////////////
    lblFromWorkstation = new JLabel();
    lblFromWorkstation.setText(res.getString("lblFromWorkstation_Text"));
    cmbFromWorkstation = WorkstationComboBox.createComboBox();
    cmbFromWorkstation.setNotNull(true);
    cmbFromWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    //////////////////////////////////// To Workstation ///////////////////////////////////////////////
    lblToWorkstation = new JLabel();
    lblToWorkstation.setText(res.getString("to"));
    cmbToWorkstation = WorkstationComboBox.createComboBox();
    cmbToWorkstation.setNotNull(true);
    cmbToWorkstation.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromWorkstation, cmbToWorkstation);
    //////////////////////////////////// All Workstation ///////////////////////////////////////////////
    cbAllWorkstation = new JABSCheckBox();
    cbAllWorkstation.setText(res.getString("All"));
    cbAllWorkstation.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setWorkstationSelectionEnabled(!cbAllWorkstation.isSelected());
      }
    });
    //////////////////////////////////// From Date ///////////////////////////////////////////////////
    lblFromScandate = new JLabel();
    lblFromScandate.setText(res.getString("lblFromScandate_Text"));
    // The scan dates have no All box, so both fields are marked not-null and actionOk insists on
    // both.
    dfFromScandate = new JABSDateField();
    dfFromScandate.setNotNull(true);
    //////////////////////////////////// To Date ///////////////////////////////////////////////////
    lblToScandate = new JLabel();
    lblToScandate.setText(res.getString("to"));
    dfToScandate = new JABSDateField();
    dfToScandate.setNotNull(true);
    //////////////////////////////////// Product Selection ///////////////////////////////////////////////
    lblProductSelection = new JABSFaddingLabel();
    lblProductSelection.setText(res.getString("lblProductSelection_Text"));
    //////////////////////////////////// Min Product ///////////////////////////////////////////////
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("uniquePoolItem",1,"Y",9);
    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromProduct.setAdditionalSelectionCriteria(sc);
    // A change in either product field reruns checkProductSelection, which resets the size range.
    srfFromProduct.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkProductSelection();
      }
    });
    //////////////////////////////////// Max Product ///////////////////////////////////////////////
    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("to"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToProduct.setAdditionalSelectionCriteria(sc);
    srfToProduct.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkProductSelection();
      }
    });
    linkFromToField(srfFromProduct, srfToProduct);
    //////////////////////////////////// All Products ///////////////////////////////////////////////
    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("All"));
    cbAllProducts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });
    //////////////////////////////////// From Size ///////////////////////////////////////////////////
    lblFromSize = new JLabel();
    lblFromSize.setText(res.getString("lblFromSize_Text"));
    cmbFromSize = SizeDefinitionComboBox.createComboBox();
    cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromSize.setNotNull(true);
    //////////////////////////////////// To Size ///////////////////////////////////////////////////
    lblToSize = new JLabel();
    lblToSize.setText(res.getString("to"));
    cmbToSize = SizeDefinitionComboBox.createComboBox();
    cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToSize.setNotNull(true);
    linkFromToField(cmbFromSize, cmbToSize);
    //////////////////////////////////// All Sizes ///////////////////////////////////////////////
    cbAllSizes = new JABSCheckBox();
    cbAllSizes.setText(res.getString("All"));
    cbAllSizes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setSizeSelectionEnabled(!cbAllSizes.isSelected());
      }
    });
    //////////////////////////////////// Show Level Selection ///////////////////////////////////////////////
    lblShowLevel = new JLabel();
    lblShowLevel.setText(res.getString("lblShowLevel_Text"));
    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
    //////////////////////////////////// Show Workstation Level ///////////////////////////////////////////////
    cbShowWorkstationLevel = new JABSCheckBox();
    cbShowWorkstationLevel.setText(res.getString("cbShowWorkstationLevel_Text"));
    //////////////////////////////////// Show Department Level ///////////////////////////////////////////////
    cbShowDepartmentLevel = new JABSCheckBox();
    cbShowDepartmentLevel.setText(res.getString("cbShowDepartmentLevel_Text"));
    // Either branch unticks the distribution point level; that box is enabled only while the
    // department level is ticked. cbShowDistributionPointLevel is assigned a few lines further on,
    // which is fine because the listener only runs on user clicks after this method has finished.
    cbShowDepartmentLevel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if(!cbShowDepartmentLevel.isSelected()){
          cbShowDistributionPointLevel.setSelected(false);
          cbShowDistributionPointLevel.setEnabled(false);
        }else{
          cbShowDistributionPointLevel.setEnabled(true);
          cbShowDistributionPointLevel.setSelected(false);
        }
      }
    });

    //////////////////////////////////// Show Distribution Point Level ///////////////////////////////////////////////
    cbShowDistributionPointLevel = new JABSCheckBox();
    cbShowDistributionPointLevel.setText(res.getString("cbShowDistributionPointLevel_Text"));
    //////////////////////////////////// Show Size Level ///////////////////////////////////////////////
    cbShowSizeLevel = new JABSCheckBox();
    cbShowSizeLevel.setText(res.getString("cbShowSizeLevel_Text"));
    //////////////////////////////////// Show IDCodes  ///////////////////////////////////////////////
    cbShowIDCodes = new JABSCheckBox();
    cbShowIDCodes.setText(res.getString("cbShowIDCodes_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));

    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));

    cbPgBreak = new JABSCheckBox();
    cbPgBreak.setText(res.getString("cbPgBreak_Text"));


//////////////////////////////////// populate main panel ///////////////////////////////////////////////
    mainPanel = new ABSGridBagPanel();
    mainPanel.addFilledComponent(lblLocationSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblBusinessUnit, 2, 1);
    mainPanel.addComponent(cmbBusinessUnit, 2, 2, 3, 1);
    mainPanel.addComponent(lblFromCustomer, 3, 1);
    mainPanel.addComponent(srfFromCustomer, 3, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer, 3, 5);
    mainPanel.addComponent(srfToCustomer, 3, 6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, 3, 9, 1, 1);
    mainPanel.addComponent(lblFromDepartment, 4, 1);
    mainPanel.addComponent(cmbFromDepartment, 4, 2, 3, 1);
    mainPanel.addComponent(lblToDepartment, 4, 5);
    mainPanel.addComponent(cmbToDepartment, 4, 6, 3, 1);
    mainPanel.addComponent(cbAllDepartments, 4, 9, 1, 1);
    mainPanel.addComponent(lblFromDistributionPoint, 5, 1);
    mainPanel.addComponent(cmbFromDistributionPoint, 5, 2, 3, 1);
    mainPanel.addComponent(lblToDistributionPoint, 5, 5);
    mainPanel.addComponent(cmbToDistributionPoint, 5, 6, 3, 1);
    mainPanel.addComponent(cbAllDistributionPoints, 5, 9, 1, 1);
    mainPanel.addComponent(lblFromStay, 6, 1);
    mainPanel.addComponent(cmbFromStay, 6, 2, 3, 1);
    mainPanel.addComponent(lblToStay, 6, 5);
    mainPanel.addComponent(cmbToStay, 6, 6, 3, 1);
    mainPanel.addComponent(cbAllStays, 6, 9, 1, 1);
    mainPanel.addComponent(lblFromWorkstation, 7, 1);
    mainPanel.addComponent(cmbFromWorkstation, 7, 2, 3, 1);
    mainPanel.addComponent(lblToWorkstation, 7, 5);
    mainPanel.addComponent(cmbToWorkstation, 7, 6, 3, 1);
    mainPanel.addComponent(cbAllWorkstation, 7, 9, 1, 1);
    mainPanel.addComponent(lblFromScandate, 8, 1);
    mainPanel.addComponent(dfFromScandate, 8, 2, 3, 1);
    mainPanel.addComponent(lblToScandate, 8, 5);
    mainPanel.addComponent(dfToScandate, 8, 6, 3, 1);
    // Section headers span all nine columns and stretch horizontally.
    mainPanel.addFilledComponent(lblProductSelection, 9, 1, 9, 1, GridBagConstraints.HORIZONTAL);
    mainPanel.addComponent(lblFromProduct, 10, 1);
    mainPanel.addComponent(srfFromProduct, 10, 2, 3, 1);
    mainPanel.addComponent(lblToProduct, 10, 5);
    mainPanel.addComponent(srfToProduct, 10, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, 10, 9, 1, 1);
    mainPanel.addComponent(lblFromSize, 11, 1);
    mainPanel.addComponent(cmbFromSize, 11, 2, 3, 1);
    mainPanel.addComponent(lblToSize, 11, 5);
    mainPanel.addComponent(cmbToSize, 11, 6, 3, 1);
    mainPanel.addComponent(cbAllSizes, 11, 9, 1, 1);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 4, 1, GridBagConstraints.HORIZONTAL);
    // The show-level boxes stack in column 2 from row 13, with the distribution point level
    // indented to column 4 under the department level; the output options sit in column 7 of the
    // same rows.
    mainPanel.addComponent(lblShowLevel, 13, 1,2,1);
    mainPanel.addComponent(cbShowWorkstationLevel, 13, 2,2,1);
    mainPanel.addComponent(cbShowDepartmentLevel, 14, 2,2,1);
    mainPanel.addComponent(cbShowDistributionPointLevel, 15, 4);
    mainPanel.addComponent(cbShowSizeLevel, 16, 2, 2,1);
    mainPanel.addComponent(cbShowIDCodes, 17, 2, 2,1);
    mainPanel.addComponent(cbSelections, 13, 7, 3,1);
    mainPanel.addComponent(cbPreview, 14, 7, 3,1);
    mainPanel.addComponent(cbPgBreak, 15, 7, 2,1);
      fillDefaults();
    }

  /**
   * Checks the ranges in form order and stops at the first problem, showing an error dialog and
   * returning false. On success it starts the report thread and returns true without waiting for
   * the report. Each explicit range needs both ends, with From not above To; a ticked All range
   * gets fixed bounds instead.
   */
  @Override
  public boolean actionOk() {

    Date minScandate=null;
    Date maxScandate=null;
    ////////////////////////// Business Unit //////////////////////
    if (cmbBusinessUnit.getSelectedItem() == null) {
      JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit"),
                                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The selected unit goes to the report as ID, code and description; the plant name sent later
    // is taken from the current business unit in ABSSettings instead.
    BusinessUnit bu = (BusinessUnit) cmbBusinessUnit.getSelectedItem();
    ////////////////////////// Customer Selection //////////////////////
    long minCustomerNo, maxCustomerNo;
    if (!cbAllCustomers.isSelected()) {
      if (srfFromCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();
      if (srfToCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
      // Customer numbers compare as numbers: From 120 and To 45 is rejected, while From equal to
      // To is allowed.
      if (maxCustomerNo < minCustomerNo) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // With All ticked, the customer range is widened to fixed numeric bounds, and the report
      // receives them like any explicit range.
      minCustomerNo = 0;
      maxCustomerNo = 999999999999L;
    }
    /////////////////////////// department selection ///////////////////////////
    long minDepartmentCode, maxDepartmentCode;
    if (!cbAllDepartments.isSelected()) {
      if (cmbFromDepartment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Departments are compared by their numbers, not by their order in the combo.
      minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
      if (cmbToDepartment.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDepartmentCode =  ((Department)cmbToDepartment.getSelectedItem()).getNumber();
      if (maxDepartmentCode < minDepartmentCode ) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      minDepartmentCode = 0;
      maxDepartmentCode = 999999;
    }
    /////////////////////////// distribution point selection ///////////////////////////
    long minDistributionPointNo, maxDistributionPointNo;

    if (!cbAllDistributionPoints.isSelected()) {
      if (cmbFromDistributionPoint.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDistributionPoint"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Distribution points are compared by their distribution point numbers.
      minDistributionPointNo = ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).
          getDistributionPointNumber();
      if (cmbToDistributionPoint.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDistributionPoint"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDistributionPointNo =  ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).
          getDistributionPointNumber();
      if (maxDistributionPointNo < minDistributionPointNo ) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDistributionPoint1"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      minDistributionPointNo = 0;
      maxDistributionPointNo = 999999999;
    }
    /////////////////////////// stay selection ///////////////////////////
    String minStay, maxStay;

    if (!cbAllStays.isSelected()) {
      if (cmbFromStay.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinStay"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minStay = ((Stay)cmbFromStay.getSelectedItem()).getCode();
      if (cmbToStay.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxStay"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxStay =  ((Stay)cmbToStay.getSelectedItem()).getCode();
      // Stay codes compare as text, character by character: From "20" and To "15" is rejected
      // because '2' sorts after '1'.
      if (minStay.compareTo(maxStay) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxStay1"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // The All bounds for stays are the two-character texts "10" and "99", unlike the blank and Z
      // bounds used for the other text ranges.
      minStay = "10";
      maxStay = "99";
    }

    /////////////////////////// workstation selection ///////////////////////////
    String minWorkstation, maxWorkstation;

    if (!cbAllWorkstation.isSelected()) {
      if (cmbFromWorkstation.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinWorkstation"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minWorkstation = ((Workstation)cmbFromWorkstation.getSelectedItem()).getCode();
      if (cmbToWorkstation.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxWorkstation"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxWorkstation =  ((Workstation)cmbToWorkstation.getSelectedItem()).getCode();
      if (minWorkstation.compareTo(maxWorkstation) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxWorkstation1"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      // A single space sorts before digits and capital letters in character order, and twelve Z
      // characters sort after codes made of digits and capitals up to that length, so these bounds
      // span such codes.
      minWorkstation = " ";
      maxWorkstation = "ZZZZZZZZZZZZ";
    }
    ////////////////////////// Scan Date Selection //////////////////////////
    if (dfFromScandate.getSQLDate() == null) {
                JOptionPane.showMessageDialog(this, res.getString("Minimum_Date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                  return false;
                 }
                 minScandate = dfFromScandate.getSQLDate();

                 if (dfToScandate.getSQLDate() == null) {
                   JOptionPane.showMessageDialog(this, res.getString("Maximum_Date_should"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                   return false;
                 }
                 maxScandate = dfToScandate.getSQLDate();

                 if (minScandate.compareTo(maxScandate) > 0) {
                   JOptionPane.showMessageDialog(this, res.getString("Minimum_Date_should1"),
                                                 res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                   return false;
                 }
   ////////////////////////////// Products Selection ////////////////////////////
    String minProduct, maxProduct ;
    // Product codes follow the same text comparison and All bounds as workstations.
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
      maxProduct = "ZZZZZZZZZZZZ";
    }
   /////////////////////////// size selection ///////////////////////////
    String minSize,maxSize ;

    // The size range can be explicit only when checkProductSelection or setProductSelectionEnabled
    // has unlocked All Sizes, which needs From and To to be the same product.
    if (!cbAllSizes.isSelected()) {
      if (cmbFromSize.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinSize"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();
      if (cmbToSize.getSelectedItem() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
      if (minSize.compareTo(maxSize) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"),
                                      res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else {
      minSize = " ";
      maxSize = "ZZZZZZZZZZZZ";
    }

    ////////////////////// Show Level and Missellanious Selection
    boolean showWorkstationLevel = cbShowWorkstationLevel.isSelected();
    boolean showDepartmentLevel = cbShowDepartmentLevel.isSelected();
    boolean showDistributionPointLevel = cbShowDistributionPointLevel.isSelected();
    boolean showSizeLevel = cbShowSizeLevel.isSelected();
    boolean showIDCodes = cbShowIDCodes.isSelected();
    boolean preview = cbPreview.isSelected();
    boolean selections = cbSelections.isSelected();
    boolean pgBreak = cbPgBreak.isSelected();
    Language language=null;

    // When the current language translates descriptions it is used; otherwise the language of the
    // current business unit's plant is used.
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
          language = ABSSettings.getCurrentLanguage();
      }
      else {
          language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
      }
      try{
          // The language is loaded again from the server by ID. If that fails, the error is
          // reported and the code of the language object already held is used.
          language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class );
      }catch(Exception ex){
          ExceptionHandler.handle(ex);
      }
      String languageCode = language.getCode();

    // The thread is started and actionOk returns at once. Errors inside run are handled by the
    // thread itself, so this catch covers only creating and starting the thread.
    try {
      (new MyThread(bu,minCustomerNo,maxCustomerNo,minDepartmentCode,maxDepartmentCode,minDistributionPointNo,
                    maxDistributionPointNo,minStay, maxStay,minWorkstation,maxWorkstation,minScandate,maxScandate, minProduct,maxProduct,minSize,maxSize,
                    showWorkstationLevel,showDepartmentLevel,showDistributionPointLevel,showSizeLevel,showIDCodes, preview,selections,pgBreak,languageCode)).
          start();
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
      return false;
    }

    return true;
  }

  /**
   * Runs on every change in either product field. It resets sizes to All, clears and locks them,
   * and then unlocks All Sizes only when both fields hold the same product; for example, the same
   * product at both ends unlocks sizes, while two different products keep sizes on All.
   */
  public void checkProductSelection(){
    cbAllSizes.setSelected(true);
    setSizeSelectionEnabled(false);
    cbAllSizes.setEnabled(false);
    if( srfFromProduct.getSelectedProduct()==null || srfToProduct.getSelectedProduct()==null)
      return;
    cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
  }

  /**
   * Runs on every change in either customer field. It resets distribution points and departments
   * to All and locks both, and then unlocks All Departments only when both fields hold the same
   * customer. All Distribution Points stays locked until checkDepartmentSelection finds equal
   * departments.
   */
  public void checkCustomerSelection(){
    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);
    cbAllDepartments.setSelected(true);
    cbAllDepartments.setEnabled(false);
    setDepartmentSelectionEnabled(false);
    if( srfFromCustomer.getSelectedCustomer()==null || srfToCustomer.getSelectedCustomer()==null)
      return;
      cbAllDepartments.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));

  }

  /**
   * Runs on every change in either department combo. It resets distribution points to All and
   * locks them, and then unlocks All Distribution Points only when both combos hold equal
   * Department objects.
   */
  public void checkDepartmentSelection(){
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    if( cmbFromDepartment.getSelectedItem()==null || cmbToDepartment.getSelectedItem()==null)
      return;
      cbAllDistributionPoints.setEnabled(cmbFromDepartment.getSelectedItem().equals(cmbToDepartment.getSelectedItem()));

  }


  /**
   * Holds a copy of every checked value, so the report runs on the values as they were at OK time,
   * whatever is edited on the form afterwards.
   */
  private class MyThread extends Thread {
  BusinessUnit bu;
  long minCustomerNo, maxCustomerNo;
  long minDepartmentCode, maxDepartmentCode;
  long minDistributionPointNo, maxDistributionPointNo;
  String minStay, maxStay;
  String minWorkstation, maxWorkstation;
  String minProduct, maxProduct;
  String minSize, maxSize;
  boolean showWorkstationLevel;
  boolean showDepartmentLevel;
  boolean showDistributionPointLevel;
  boolean showSizeLevel;
  boolean showIDCodes;
  boolean preview;
  boolean selections;
  boolean pgBreak;
  Date minScandate=null;
  Date maxScandate=null;
  String languageCode;

  MyThread(BusinessUnit bu,
           long minCustomerNo, long maxCustomerNo,
           long minDepartmentCode, long maxDepartmentCode,
           long minDistributionPointNo, long maxDistributionPointNo,
           String minStay, String maxStay,
           String minWorkstation, String maxWorkstation,
           Date minScandate,Date maxScandate,
           String minProduct, String maxProduct,
           String minSize, String maxSize,
           boolean showWorkstationLevel,
           boolean showDepartmentLevel, boolean showDistributionPointLevel,
           boolean showSizeLevel, boolean showIDCodes, boolean preview, boolean selections, boolean pgBreak,String languageCode) throws RemoteException {
    // The thread is a daemon, so a report still running does not keep the JVM alive; setDaemon has
    // to be called before start, which the constructor guarantees.
    setDaemon(true);
    this.bu = bu;
    this.minCustomerNo = minCustomerNo;
    this.maxCustomerNo = maxCustomerNo;
    this.minDepartmentCode = minDepartmentCode;
    this.maxDepartmentCode = maxDepartmentCode;
    this.minDistributionPointNo = minDistributionPointNo;
    this.maxDistributionPointNo = maxDistributionPointNo;
    this.minStay = minStay;
    this.maxStay = maxStay;
    this.minWorkstation = minWorkstation;
    this.maxWorkstation = maxWorkstation;
    this.minScandate = minScandate;
    this.maxScandate = maxScandate;
    this.minProduct = minProduct;
    this.maxProduct = maxProduct;
    this.minSize = minSize;
    this.maxSize = maxSize;
    this.showWorkstationLevel = showWorkstationLevel;
    this.showDepartmentLevel = showDepartmentLevel;
    this.showDistributionPointLevel = showDistributionPointLevel;
    this.showSizeLevel = showSizeLevel;
    this.showIDCodes = showIDCodes;
    this.preview = preview;
    this.pgBreak = pgBreak;
    this.selections = selections;
    this.languageCode = languageCode;
  }

  /**
   * Builds a ReportEngineNew for PoolItemScans.rpt, sets each parameter as text, and then prints
   * directly or opens a preview. Any exception is handed to ExceptionHandler on this thread and
   * never reaches actionOk.
   */
  @Override
  public void run() {
    try {
      String reportName = "PoolItemScans.rpt";
      ReportEngineNew ren = new ReportEngineNew(reportName);
      // Each value goes in as a string; for example, the long 0 becomes "0" and the boolean true
      // becomes "true".
      ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(bu.getID()));
      ren.setParameter("{?PARAM_BU_CODE}", String.valueOf(bu.getCode()));
      ren.setParameter("{?PARAM_BU_DESC}", String.valueOf(bu.getDescription()));
      ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
      ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
      ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
      ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
      ren.setParameter("{?PARAM_MIN_CONSPOINT}", String.valueOf(minDistributionPointNo));
      ren.setParameter("{?PARAM_MAX_CONSPOINT}", String.valueOf(maxDistributionPointNo));
      ren.setParameter("{?PARAM_MIN_STAYNR}", String.valueOf(minStay));
      ren.setParameter("{?PARAM_MAX_STAYNR}", String.valueOf(maxStay));
      ren.setParameter("{?PARAM_MIN_WORKSTATION}", String.valueOf(minWorkstation));
      ren.setParameter("{?PARAM_MAX_WORKSTATION}", String.valueOf(maxWorkstation));
      // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form, for example "2024-03-05" for
      // that date.
      ren.setParameter("{?PARAM_MIN_SCANDATE}", String.valueOf(minScandate));
      ren.setParameter("{?PARAM_MAX_SCANDATE}", String.valueOf(maxScandate));

      // The plant name is read from the current business unit in ABSSettings when the thread runs,
      // not from the bu chosen on the form.
      ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());

      ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
      ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
      ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
      ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
      ren.setParameter("{?PARAM_SHOW_WORKSTATION}", String.valueOf(showWorkstationLevel));
      ren.setParameter("{?PARAM_SHOW_DEPARTMENT}", String.valueOf(showDepartmentLevel));
      ren.setParameter("{?PARAM_SHOW_CONSPOINT}", String.valueOf(showDistributionPointLevel));
      ren.setParameter("{?PARAM_SHOW_IDCODE}", String.valueOf(showIDCodes));
      ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(showSizeLevel));
      ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));
      ren.setParameter("{?PARAM_PAGEBREAK}", String.valueOf(pgBreak));
      // The system user ID is read from the application server proxy when the thread runs.
      ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String.valueOf(ProxyAppServer.getInstance().getCurrentSysUserID()));
      ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

      // The preview flag taken at OK time decides between sending the report straight to the
      // printer and showing it in a preview.
      if (!preview ) {
        PrintingEngineManager.getInstance().print(ren);
      }
      else {
        PrintingEngineManager.getInstance().printPreview(ren);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }
  }
  }
