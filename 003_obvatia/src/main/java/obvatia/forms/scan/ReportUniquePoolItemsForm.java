/*
 * Dialog that gathers filter ranges and display options for a unique pool items report, then hands
 * them to a background thread that fills a report engine and prints or previews it.
 * initializeMainPanel builds and wires every widget and ends with fillDefaults; the constructor
 * then loads the stay list, which both the stay combo boxes and the report thread read. The
 * listeners cascade: changing customers resets departments and distribution points, changing
 * departments resets distribution points, and changing products resets sizes. Each narrower "All"
 * box is made uncheckable unless the From and To of the level above are equal. actionOk validates
 * each range, puts wide bounds in place where "All" is checked, and starts the thread with a
 * snapshot of the values.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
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
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportUniquePoolItemsForm extends ABSReportFormSelectionDialog {
  /**
   * Texts for the form's labels and messages. It is assigned in initializeMainPanel, so everything
   * that reads it needs that method to have run first.
   */
  ABSResourceBundle res;
  JABSFaddingLabel lblLocationSelection ;
  JABSFaddingLabel lblProductSelection ;
  JABSFaddingLabel lblShowLevelsSelection ;
  JABSFaddingLabel lblMiscellaneousSelection ;

  private JLabel                  lblBusinessUnit;
  private BusinessUnitComboBox    cmbBusinessUnit;
  /**
   * Location choice with values 1 (at customer) and 2 (in laundry), as built by
   * LocationRBBtnGroup; actionOk, MyThread.run and MyRBChangeListener all compare against these
   * two values.
   */
  private ABSRBBtnGroup btnGroupLocation;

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

  private JLabel lblNoOfDays;
  private JABSNumberTextField nfNoOfDays;

  private JABSCheckBox cbShowDepartmentLevel;
  private JABSCheckBox cbShowDistributionPointLevel;
  private JABSCheckBox cbShowSizeLevel;
  private JABSCheckBox cbShowIDCodes;
  private JABSCheckBox cbPreview;
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPgBreak;

  /**
   * Lowest and highest customer, loaded once in fillDefaults and put back into the customer fields
   * whenever customer selection is re-enabled. Either may be null if the lookup failed or returned
   * nothing.
   */
  Customer minCustomer;
  Customer maxCustomer;

  /**
   * Stays loaded in the constructor; they fill both stay combo boxes and are scanned again by
   * MyThread.run to build the stay parameter.
   */
  private ArrayList stays;

  public ReportUniquePoolItemsForm(Frame f) throws Exception {
    super(f);
    // res and the stay combo boxes are read here, so they must already have been created by
    // initializeMainPanel by the time super returns; otherwise these lines would hit null.
    this.setTitle(res.getString("titleReport"));

    // Stays offered in the laundry stay selection
    stays = new ArrayList();
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("stayType", 1, Integer.valueOf(1), 9);
    sc.addCondition("stayNr", 1, Integer.valueOf(10), 9);
    sc.addCondition("stayType", 1, Integer.valueOf(1), 10);
    sc.addCondition("stayNr", 4, Integer.valueOf(30), 9);
    // The server returns the stays matching all four conditions of the criteria; the numeric
    // arguments are passed through unchanged.
    stays = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Stay.class);

    // Both ends of the stay range get the same list, so a first-to-last selection in
    // setStaySelectionEnabled spans every loaded stay.
    cmbFromStay.refresh(stays);
    cmbToStay.refresh(stays);
  }
  /**
   * Puts the form into its starting state: "at customer", the full customer range from min to max,
   * and "All" checked for every other level. It is called at the end of initializeMainPanel, after
   * every component it touches exists.
   */
  private void fillDefaults(){
      // Default to the current business unit
    cmbBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());

    // 1 = at customer
    btnGroupLocation.setSelectedValue(1);
    
    // The customer range starts unchecked so the min and max customers loaded below appear as an
    // explicit, editable range.
    cbAllCustomers.setSelected(false);
    try{
        // get the min and max customers
        minCustomer =  (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false,
                ABSSettings.getCurrentBusinessUnit().getID(), true, null);
        maxCustomer =  (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false,
                ABSSettings.getCurrentBusinessUnit().getID(), true, null);
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      cbAllDepartments.setSelected(true);
      // Departments can be narrowed only for a single customer. The checkbox becomes checkable
      // when the min and max customer are the same non-null object; with two different customers
      // it stays checked and disabled.
      cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
      setDepartmentSelectionEnabled(false);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);
    }catch(Exception e){
        ExceptionHandler.handle(e);
    }

    cbAllStays.setSelected(true);
    cbAllStays.setEnabled(false);
    setStaySelectionEnabled(false);

    // The product "All" box is the only lower-level box left checkable from the start, because
    // products do not depend on the customer choice.
    cbAllProducts.setSelected(true);
    cbAllProducts.setEnabled(true);
    setProductSelectionEnabled(false);

    cbAllSizes.setSelected(true);
    cbAllSizes.setEnabled(false);
    setSizeSelectionEnabled(false);

    cbSelections.setSelected(true);

    cbPreview.setSelected(true);
    cbPgBreak.setSelected(false);
  }

  /**
   * Enables or disables the customer range. In both cases the department and distribution point
   * filters are first reset to "All" and locked, because any earlier narrowing belonged to a
   * customer range that no longer applies.
   */
  private void setCustomerSelectionEnabled(boolean enabled){
      cbAllDepartments.setSelected(true);
      setDepartmentSelectionEnabled(false);
      cbAllDistributionPoints.setSelected(true);
      cbAllDistributionPoints.setEnabled(false);
      setDistributionPointSelectionEnabled(false);

      if(!enabled){
      srfFromCustomer.clearField();
      srfToCustomer.clearField();
      cbAllDepartments.setEnabled(false);
    }

    srfFromCustomer.setEnabled(enabled);
    srfToCustomer.setEnabled(enabled);

    // Re-enabling restores the stored min and max customers rather than leaving the fields empty.
    // The department box is made checkable again only when both are present and equal; with a null
    // bound the early return leaves its enabled state as it was.
    if(enabled) {
      srfFromCustomer.setPersistentObject(minCustomer);
      srfToCustomer.setPersistentObject(maxCustomer);
      if(maxCustomer == null || minCustomer == null) return;
      cbAllDepartments.setEnabled(minCustomer.equals(maxCustomer));
    }
  }
  /**
   * Enabling selects the first and last stay, so the initial range covers the whole loaded list.
   * Disabling clears both fields.
   */
  private void setStaySelectionEnabled(boolean enabled){
    cmbFromStay.setEnabled(enabled);
    cmbToStay.setEnabled(enabled);
    if(!enabled){
      cmbFromStay.clearField();
      cmbToStay.clearField();
    }
    if(enabled) {
      cmbFromStay.setSelectedIndex(0);
      cmbToStay.setSelectedIndex(cmbToStay.getModel().getSize()-1);
    }
  }
  /**
   * Any product change invalidates a size narrowing, so sizes go back to "All" and are locked.
   * Both product fields are cleared whether the range is being enabled or disabled.
   */
  private void setProductSelectionEnabled(boolean enabled){
      cbAllSizes.setSelected(true);
      cbAllSizes.setEnabled(false);
      setSizeSelectionEnabled(false);
      srfFromProduct.clearField();
      srfToProduct.clearField();

      srfFromProduct.setEnabled(enabled);
      srfToProduct.setEnabled(enabled);
  }
  /**
   * Sizes belong to one product. The size "All" box is made checkable by checkProductSelection
   * only when From and To product are equal, so loading sizes for the To product gives the same
   * list that the From product would.
   */
  private void setSizeSelectionEnabled(boolean enabled){
    if(!enabled){
      cmbFromSize.clearField();
      cmbToSize.clearField();
    }
    cmbFromSize.setEnabled(enabled);
    cmbToSize.setEnabled(enabled);
    if(enabled) {
      // Without both products chosen there is nothing to load sizes for, so the combos stay
      // enabled but empty.
      if(srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) return;
      cmbFromSize.refresh(srfToProduct.getSelectedProduct().getID());
      cmbToSize.refresh(srfToProduct.getSelectedProduct().getID());
      cmbFromSize.setSelectedIndex(0);
      cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
    }
  }
  /**
   * Departments are loaded for the From customer only. This works because the department "All" box
   * is made checkable only when From and To customer are equal.
   */
  private void setDepartmentSelectionEnabled(boolean enabled){
    cmbFromDepartment.setEnabled(enabled);
    cmbToDepartment.setEnabled(enabled);
    if(!enabled){
      cmbFromDepartment.clearField();
      cmbToDepartment.clearField();
    }
    if(enabled) {
      // Without both customers chosen, the department combos remain enabled but unloaded.
      if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
      cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
      cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
      cmbFromDepartment.setSelectedIndex(0);
      cmbToDepartment.setSelectedIndex(cmbToDepartment.getModel().getSize()-1);
    }
  }
  /**
   * Distribution points are looked up by customer number and department number, not by ID. Both
   * combos use the From department, which matches the To department whenever
   * checkDepartmentSelection has made the "All" box checkable.
   */
  private void setDistributionPointSelectionEnabled(boolean enabled){
    cmbFromDistributionPoint.setEnabled(enabled);
    cmbToDistributionPoint.setEnabled(enabled);
    if(!enabled){
      // Disabling sets the selection to null here, while the other filter levels use clearField.
      cmbFromDistributionPoint.setSelectedItem(null);
      cmbToDistributionPoint.setSelectedItem(null);
    }
    if(enabled) {
      if(srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
      if(cmbFromDepartment.getSelectedItem() == null || cmbToDepartment.getSelectedItem() == null) return;
      cmbFromDistributionPoint.refresh( srfFromCustomer.getSelectedCustomer().getNumber(),
                             ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
      // After both loads, From shows the first and To shows the last distribution point, giving
      // the full range as the starting selection.
      cmbFromDistributionPoint.setSelectedIndex(0);

      cmbToDistributionPoint.refresh( srfFromCustomer.getSelectedCustomer().getNumber(),
                             ((Department)cmbFromDepartment.getSelectedItem()).getNumber());
      cmbToDistributionPoint.setSelectedIndex(cmbToDistributionPoint.getModel().getSize()-1);
    }
  }


  /**
   * Creates, configures and lays out every widget, then calls fillDefaults last because it reads
   * and sets most of the fields built here.
   */
  public void initializeMainPanel() throws Exception{
    res = ABSResourceBundle.getBundle("ReportUniquePoolItemsForm_Res");

// Initialize the form fields
    lblBusinessUnit = new JLabel();
    lblBusinessUnit.setText(res.getString("lblBusinessUnit_Text"));

    cmbBusinessUnit = new BusinessUnitComboBox();
    cmbBusinessUnit.setNotNull(true);
    cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbBusinessUnit.populateWithBusinessUnitsPerSystemUser();

    lblLocationSelection= new JABSFaddingLabel();
    lblLocationSelection.setText(res.getString("lblLocationSelection_Text"));


    // The group is created from LocationRBBtnGroup, so its two buttons carry the values 1 and 2
    // and the texts from that model.
    btnGroupLocation = new LocationRBBtnGroup().createABSRBBtnGroup();
    btnGroupLocation.addPropertyChangeListener(new MyRBChangeListener());

    lblFromCustomer = new JLabel();
    lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
    srfFromCustomer = new JABSCustomerSearchField();
    srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
    srfFromCustomer.setNotNull(true);

    // Either customer field changing resets the department and distribution point filters through
    // checkCustomerSelection.
    srfFromCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkCustomerSelection();
      }
    });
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
    // linkFromToField is applied to every From/To pair on the form. What it does to the pair is
    // defined in the superclass.
    linkFromToField(srfFromCustomer, srfToCustomer);

    cbAllCustomers = new JABSCheckBox();
    cbAllCustomers.setText(res.getString("All"));
    // Checking "All" disables the customer fields and clears them; unchecking re-enables them with
    // the stored min and max customers.
    cbAllCustomers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
      }
    });

    lblFromDepartment = new JLabel();
    lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
    cmbFromDepartment = DepartmentComboBox.createComboBox();
    cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromDepartment.setNotNull(true);
    // Either department changing resets the distribution point filter and recomputes whether it
    // may be narrowed.
    cmbFromDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();
      }
    });
    lblToDepartment = new JLabel();
    lblToDepartment.setText(res.getString("to"));
    cmbToDepartment = DepartmentComboBox.createComboBox();
    cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToDepartment.setNotNull(true);
    cmbToDepartment.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkDepartmentSelection();
      }
    });
    linkFromToField(cmbFromDepartment, cmbToDepartment);

    cbAllDepartments = new JABSCheckBox();
    cbAllDepartments.setText(res.getString("All"));
    cbAllDepartments.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
      }
    });

    lblFromDistributionPoint = new JLabel();
    lblFromDistributionPoint.setText(res.getString("lblFromDistributionPoint_Text"));

    cmbFromDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbFromDistributionPoint.setNotNull(true);
    cmbFromDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToDistributionPoint = new JLabel();
    lblToDistributionPoint.setText(res.getString("to"));

    cmbToDistributionPoint = DistributionPointComboBox.createComboBox();
    cmbToDistributionPoint.setNotNull(true);
    cmbToDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromDistributionPoint, cmbToDistributionPoint);

    cbAllDistributionPoints = new JABSCheckBox();
    cbAllDistributionPoints.setText(res.getString("All"));
    cbAllDistributionPoints.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDistributionPointSelectionEnabled(!cbAllDistributionPoints.isSelected());
      }
    });

    lblFromStay = new JLabel();
    lblFromStay.setText(res.getString("lblFromStay_Text"));

    cmbFromStay = StayComboBox.createComboBox();
    cmbFromStay.setNotNull(true);
    cmbFromStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblToStay = new JLabel();
    lblToStay.setText(res.getString("to"));
    cmbToStay = StayComboBox.createComboBox();
    cmbToStay.setNotNull(true);
    cmbToStay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    linkFromToField(cmbFromStay, cmbToStay);
    cbAllStays = new JABSCheckBox();
    cbAllStays.setText(res.getString("All"));

    cbAllStays.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setStaySelectionEnabled(!cbAllStays.isSelected());
      }
    });

    lblProductSelection= new JABSFaddingLabel();
    lblProductSelection.setText(res.getString("lblProductSelection_Text"));

    lblFromProduct = new JLabel();
    lblFromProduct.setText(res.getString("lblFromProduct_Text"));
    srfFromProduct = new JABSProductSearchField();
    // Both product fields are configured the same way, so the From and To searches accept the same
    // products. The letter and the allowed type numbers are passed through as given.
    srfFromProduct.setType('B');
    srfFromProduct.setAllowedTypesOfMerchandize(new int[]{1, 2, 4, 3});
    srfFromProduct.setSearchForNotExisting(true);
    srfFromProduct.setFilterForActive(false);
    srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfFromProduct.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkProductSelection();
      }
    });

    lblToProduct = new JLabel();
    lblToProduct.setText(res.getString("to"));
    srfToProduct = new JABSProductSearchField();
    srfToProduct.setType('B');
    srfToProduct.setAllowedTypesOfMerchandize(new int[]{1, 2, 4, 3});
    srfToProduct.setSearchForNotExisting(true);
    srfToProduct.setFilterForActive(false);
    srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    srfToProduct.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkProductSelection();
      }
    });
    linkFromToField(srfFromProduct, srfToProduct);

    cbAllProducts = new JABSCheckBox();
    cbAllProducts.setText(res.getString("All"));
    cbAllProducts.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setProductSelectionEnabled(!cbAllProducts.isSelected());
      }
    });

    lblFromSize = new JLabel();
    lblFromSize.setText(res.getString("lblFromSize_Text"));
    cmbFromSize = SizeDefinitionComboBox.createComboBox();
    cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbFromSize.setNotNull(true);
    lblToSize = new JLabel();
    lblToSize.setText(res.getString("to"));
    cmbToSize = SizeDefinitionComboBox.createComboBox();
    cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    cmbToSize.setNotNull(true);
    linkFromToField(cmbFromSize, cmbToSize);

    cbAllSizes = new JABSCheckBox();
    cbAllSizes.setText(res.getString("All"));
    cbAllSizes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setSizeSelectionEnabled(!cbAllSizes.isSelected());
      }
    });

    lblNoOfDays = new JLabel();
    lblNoOfDays.setText(res.getString("lblNoOfDays_Text"));
    nfNoOfDays = new JABSNumberTextField(0,3);
    nfNoOfDays.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    lblNoOfDays.setLabelFor(nfNoOfDays);

    lblShowLevelsSelection = new JABSFaddingLabel();
    lblShowLevelsSelection.setText(res.getString("lblShowLevelsSelection_Text"));

    lblMiscellaneousSelection = new JABSFaddingLabel();
    lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

    cbShowDepartmentLevel = new JABSCheckBox();
    cbShowDepartmentLevel.setText(res.getString("cbShowDepartmentLevel_Text"));
    // Unchecking the department level also unchecks the distribution point level, because
    // distribution points are shown inside departments.
    cbShowDepartmentLevel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(!cbShowDepartmentLevel.isSelected()){
          cbShowDistributionPointLevel.setSelected(false);
        }
      }
    });
    cbShowDistributionPointLevel = new JABSCheckBox();
    cbShowDistributionPointLevel.setText(res.getString("cbShowDistributionPointLevel_Text"));
    // The reverse rule: checking the distribution point level also checks the department level.
    // Together the two listeners keep "distribution points shown" implying "departments shown".
    cbShowDistributionPointLevel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if(cbShowDistributionPointLevel.isSelected()){
              cbShowDepartmentLevel.setSelected(true);
            }
        }
      });

    cbShowSizeLevel = new JABSCheckBox();
    cbShowSizeLevel.setText(res.getString("cbShowSizeLevel_Text"));
    cbShowIDCodes = new JABSCheckBox();
    cbShowIDCodes.setText(res.getString("cbShowIDCodes_Text"));

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview_Text"));
    cbSelections = new JABSCheckBox();
    cbSelections.setText(res.getString("cbSelections_Text"));
    cbPgBreak = new JABSCheckBox();
    cbPgBreak.setText(res.getString("cbPgBreak_Text"));

    // Each range takes one grid row laid out the same way: label, From field spanning three cells,
    // "to" label, To field spanning three cells, then the "All" box.
    mainPanel = new ABSGridBagPanel();
    mainPanel.addFilledComponent(lblLocationSelection, 1, 1, 9, 1, 2);

    mainPanel.addComponent(lblBusinessUnit, 2, 1);
    mainPanel.addComponent(cmbBusinessUnit, 2, 2, 3, 1);

    // The location radio buttons are placed separately. Button 1 sits above the customer,
    // department and distribution point rows it governs, and button 2 sits above the stay row.
    mainPanel.addComponent(btnGroupLocation.getRBButton(1), 3, 1,4, 1 );
    mainPanel.addComponent(lblFromCustomer,       4, 1);
    mainPanel.addComponent(srfFromCustomer,        4, 2, 3, 1);
    mainPanel.addComponent(lblToCustomer,          4, 5);
    mainPanel.addComponent(srfToCustomer,          4, 6, 3, 1);
    mainPanel.addComponent(cbAllCustomers, 4, 9, 1, 1);

    mainPanel.addComponent(lblFromDepartment,       5, 1);
    mainPanel.addComponent(cmbFromDepartment,        5, 2, 3, 1);
    mainPanel.addComponent(lblToDepartment,          5, 5);
    mainPanel.addComponent(cmbToDepartment,          5, 6, 3, 1);
    mainPanel.addComponent(cbAllDepartments, 5, 9, 1, 1);

    mainPanel.addComponent(lblFromDistributionPoint,       6, 1);
    mainPanel.addComponent(cmbFromDistributionPoint,        6, 2, 3, 1);
    mainPanel.addComponent(lblToDistributionPoint,          6, 5);
    mainPanel.addComponent(cmbToDistributionPoint,          6, 6, 3, 1);
    mainPanel.addComponent(cbAllDistributionPoints, 6, 9, 1, 1);

    mainPanel.addComponent(btnGroupLocation.getRBButton(2), 7,1,4,1);
    mainPanel.addComponent(lblFromStay,       8, 1);
    mainPanel.addComponent(cmbFromStay,        8, 2, 3, 1);
    mainPanel.addComponent(lblToStay,          8, 5);
    mainPanel.addComponent(cmbToStay,          8, 6, 3, 1);
    mainPanel.addComponent(cbAllStays, 8, 9, 1, 1);

    mainPanel.addFilledComponent(lblProductSelection, 9, 1, 9, 1, 2);

    mainPanel.addComponent(lblFromProduct,       10, 1);
    mainPanel.addComponent(srfFromProduct,        10, 2, 3, 1);
    mainPanel.addComponent(lblToProduct,          10, 5);
    mainPanel.addComponent(srfToProduct,          10, 6, 3, 1);
    mainPanel.addComponent(cbAllProducts, 10, 9, 1, 1);

    mainPanel.addComponent(lblFromSize,       11, 1);
    mainPanel.addComponent(cmbFromSize,        11, 2, 3, 1);
    mainPanel.addComponent(lblToSize,          11, 5);
    mainPanel.addComponent(cmbToSize,          11, 6, 3, 1);
    mainPanel.addComponent(cbAllSizes, 11, 9, 1, 1);

    mainPanel.addComponent(lblNoOfDays,12, 1);
    mainPanel.addFilledComponent(nfNoOfDays, 12, 2,1,1, 2);

    // The two section headers share row 13. Level options go in the left columns below it and
    // miscellaneous options in the right columns.
    mainPanel.addFilledComponent(lblShowLevelsSelection, 13, 1, 5, 1, 2);
    mainPanel.addFilledComponent(lblMiscellaneousSelection, 13, 6, 4, 1, 2);

    mainPanel.addComponent(cbShowDepartmentLevel, 14, 2, 2, 1);
    mainPanel.addComponent(cbSelections, 14, 6, 3, 1);
    mainPanel.addComponent(cbShowDistributionPointLevel, 15, 2, 2, 1);
    mainPanel.addComponent(cbPreview, 15, 6, 3, 1);

    mainPanel.addComponent(cbShowSizeLevel, 16, 2, 2, 1);
    mainPanel.addComponent(cbPgBreak, 16, 6, 2, 1);
    
    mainPanel.addComponent(cbShowIDCodes,17,2,2,1);

    fillDefaults();
  }

  /**
   * Validates the form and, if all checks pass, starts the report thread and returns true. It
   * returns false when a check fails, after showing the matching error message, or when starting
   * the thread throws. Errors inside the running report are handled on that thread, not through
   * this return value.
   */
  public boolean actionOk(){
    // Validate the form
    int locationType = btnGroupLocation.getSelectedValue();

    if(cmbBusinessUnit.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    String buCode = ((BusinessUnit)cmbBusinessUnit.getSelectedItem()).getCode();

    long minCustomerNo, maxCustomerNo;
    if(!cbAllCustomers.isSelected()){
      if(srfFromCustomer.getSelectedCustomer() == null){
        JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

      if(srfToCustomer.getSelectedCustomer() == null){
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();

      // Numbers are compared, so customer 200 to 1000 passes. The range is rejected only when the
      // To number is smaller than the From number.
      if(maxCustomerNo < minCustomerNo){
        JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    else{
      // With "All" checked, the range runs from 0 to a twelve-digit maximum, which lets the report
      // filter on a range in every case.
      minCustomerNo =0;
      maxCustomerNo = 999999999999L;
}

    long minDepartmentCode, maxDepartmentCode ;
    if(!cbAllDepartments.isSelected()){
    if(cmbFromDepartment.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
    minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();

    if(cmbToDepartment.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
	maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();

    if(maxDepartmentCode < minDepartmentCode){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    }
    else{
      // Department bounds when all departments are wanted; the maximum has six digits, unlike the
      // customer and distribution point maxima.
      minDepartmentCode =0;
      maxDepartmentCode = 999999;
    }

    long minDistributionPointNo, maxDistributionPointNo;
    if(!cbAllDistributionPoints.isSelected()){
    if(cmbFromDistributionPoint.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMinDistributionPoint") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
	minDistributionPointNo= ((DistributionPoint)cmbFromDistributionPoint.getSelectedItem()).getDistributionPointNumber();

    if(cmbToDistributionPoint.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDistributionPoint") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
    maxDistributionPointNo = ((DistributionPoint)cmbToDistributionPoint.getSelectedItem()).getDistributionPointNumber();

    if(maxDistributionPointNo < minDistributionPointNo){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxDistributionPoint1") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    }
    else{
      minDistributionPointNo =0;
      maxDistributionPointNo = 999999999;
    }


    String minStay, maxStay;
    if(!cbAllStays.isSelected()){
    if(cmbFromStay.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMinStay") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
	minStay = ((Stay)cmbFromStay.getSelectedItem()).getCode();

    if(cmbToStay.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxStay") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
	maxStay = ((Stay)cmbToStay.getSelectedItem()).getCode();

    // Stay codes are strings and are compared lexicographically. For example, min "10" and max "9"
    // is rejected because "10" sorts before "9" as text, so "10".compareTo("9") is negative and
    // max "9" with min "10" gives a positive result.
    if(minStay.compareTo(maxStay) > 0){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxStay1") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    }
    else{
	// With all stays selected, the bounds become the fixed codes "10" and "99" rather than the
	// first and last loaded stay.
	minStay = "10";
	maxStay = "99";
    }
    

    String minProduct, maxProduct;
    if(!cbAllProducts.isSelected()){
    if(srfFromProduct.getSelectedProduct() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMinProduct") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
	minProduct = srfFromProduct.getSelectedProduct().getCode();

    if(srfToProduct.getSelectedProduct() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
	maxProduct = srfToProduct.getSelectedProduct().getCode();

    // Product codes are also compared as text. So From "B2" with To "B10" is rejected:
    // "B2".compareTo("B10") is positive because '2' sorts after '1'.
    if(minProduct.compareTo(maxProduct) > 0){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
    }
    else{
      // The wide bounds run from a single space, which sorts before letters and digits, to a run
      // of twelve Z characters, so any ordinary code of up to twelve uppercase letters or digits
      // falls inside them.
      minProduct = " ";
      maxProduct = "ZZZZZZZZZZZZ";
    }

    String minSize, maxSize;
    if(!cbAllSizes.isSelected()){
    if(cmbFromSize.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMinSize") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
	minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode();

    if(cmbToSize.getSelectedItem() == null){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxSize") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
      }
	maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();

    if(minSize.compareTo(maxSize) > 0){
      JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1") , res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return false;
    }
    }
    else{
      minSize = " ";
      maxSize = "ZZZZZZZZZZZZ";
    }

    long noOfDays = nfNoOfDays.getValue();

    boolean showDepartmentLevel;
    showDepartmentLevel =  cbShowDepartmentLevel.isSelected();
    boolean showDistributionPointLevel;
    showDistributionPointLevel =  cbShowDistributionPointLevel.isSelected();
    boolean showSizeLevel;
    showSizeLevel =  cbShowSizeLevel.isSelected();
    boolean showIDCodes;
    showIDCodes =  cbShowIDCodes.isSelected();
    boolean preview;
    preview =  cbPreview.isSelected();
    boolean selections;
    selections =  cbSelections.isSelected();
    boolean pgBreak;
    pgBreak =  cbPgBreak.isSelected();
    Language language = null;

    // The report language is the user's current language when descriptions are translated,
    // otherwise the language of the current business unit's plant.
    if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
      language = ABSSettings.getCurrentLanguage();
    }
    else{
      language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }
      try {
          // The language is reloaded from the server before its code is read. If the reload
          // throws, the exception is handled and the unreloaded language object is kept, so its
          // code is still used.
          language = (Language) (ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class));
      } catch (Exception ex) {
          ExceptionHandler.handle(ex);
      }

      String languageCode = language.getCode();

    try{
      // All values are copied into the thread's fields here, so the report run never reads the
      // Swing components. The dialog can therefore close while the report is still being built.
      new MyThread(
              buCode,locationType, minCustomerNo,  maxCustomerNo, minDepartmentCode, maxDepartmentCode,
                minDistributionPointNo,  maxDistributionPointNo, minStay, maxStay, minProduct, maxProduct,
                minSize, maxSize, noOfDays, showDepartmentLevel, showDistributionPointLevel, showSizeLevel,
                showIDCodes,
                preview, selections,
                pgBreak,languageCode
                ).start();

    } catch(Exception e){
      ExceptionHandler.handle(e);
      return false;
    }
    return true;
  }
  /**
   * Resets sizes to "All" and locks them, then makes the size "All" box checkable only when From
   * and To product are both set and equal.
   */
  public void checkProductSelection(){
    cbAllSizes.setSelected(true);
    setSizeSelectionEnabled(false);
    cbAllSizes.setEnabled(false);
    if( srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) return;
    cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
  }
  /**
   * Resets distribution points and departments to "All" and locks both. It then lets departments
   * be narrowed only when both customer fields hold equal customers.
   */
  public void checkCustomerSelection(){
    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);
    cbAllDepartments.setSelected(true);
    cbAllDepartments.setEnabled(false);
    setDepartmentSelectionEnabled(false);
    // With a customer missing, both lower levels stay locked on "All".
    if( srfFromCustomer.getSelectedCustomer() == null ||  srfToCustomer.getSelectedCustomer() == null) return;
    cbAllDepartments.setEnabled(srfFromCustomer.getSelectedCustomer().equals(
      srfToCustomer.getSelectedCustomer()));
  }
  /**
   * Locks distribution points on "All" and makes that box checkable only when both department
   * selections are set and equal.
   */
  public void checkDepartmentSelection(){
    cbAllDistributionPoints.setSelected(true);
    cbAllDistributionPoints.setEnabled(false);
    setDistributionPointSelectionEnabled(false);
    if( cmbFromDepartment.getSelectedItem() == null ||  cmbToDepartment.getSelectedItem() == null) return;
    cbAllDistributionPoints.setEnabled(cmbFromDepartment.getSelectedItem().equals(
      cmbToDepartment.getSelectedItem()));
  }

      /****************************************************
       *                     M Y T H R E A D              *
       ***************************************************/
  private class MyThread extends Thread {

      String buCode;
      int locationType;
      long minCustomerNo, maxCustomerNo, minDepartmentCode,
              maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo;
      String minStay, maxStay, minProduct, maxProduct, minSize, maxSize;
      long noOfDays;
      boolean showDepartmentLevel;
      boolean showDistributionPointLevel;
      boolean showSizeLevel;
      boolean showIDCodes;
      boolean preview;
      boolean selections;
      boolean pgBreak;
      String languageCode;

       MyThread(
         String buCode ,int locationType, long minCustomerNo, long maxCustomerNo, long minDepartmentCode,
         long  maxDepartmentCode, long  minDistributionPointNo, long  maxDistributionPointNo,
         String minStay, String maxStay, String minProduct, String maxProduct,
         String minSize, String maxSize, long noOfDays,
         boolean showDepartmentLevel, boolean showDistributionPointLevel, boolean showSizeLevel,
         boolean showIDCodes,
         boolean preview, boolean selections,
         boolean pgBreak,String languageCode
        )throws RemoteException{
                // As a daemon thread, it does not keep the JVM alive if the application exits
                // while a report is still running.
                setDaemon(true);
                this.buCode = buCode;
                this.locationType = locationType;
                this.minCustomerNo = minCustomerNo;
                this.maxCustomerNo = maxCustomerNo;
                this.minDepartmentCode = minDepartmentCode;
                this.maxDepartmentCode = maxDepartmentCode;
                this.minDistributionPointNo = minDistributionPointNo;
                this.maxDistributionPointNo = maxDistributionPointNo;
                this.minStay = minStay;
                this.maxStay = maxStay;
                this.minProduct = minProduct;
                this.maxProduct = maxProduct;
                this.minSize = minSize;
                this.maxSize = maxSize;
                this.noOfDays = noOfDays;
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
         * Builds and outputs the report. Any exception, whether from loading the report, setting a
         * parameter or printing, is passed to ExceptionHandler rather than propagated.
         */
        public void run(){

        try {
          // Report prints per customer
            // Report prints per stay (location type 2 = in laundry)
            String reportName = "UniquePoolItemsAtCustomer.rpt";
            // Location 2 selects the laundry report. Every other value keeps the at-customer
            // report.
            if(locationType == 2)
            {
                reportName = "UniquePoolItemsInLaundry.rpt";
            }
                  ReportEngineNew ren = new ReportEngineNew(reportName);

          ren.setParameter("{?PARAM_BUSINESSUNIT}", String.valueOf(buCode));
          // The laundry report receives stay bounds but no customer, department or distribution
          // point parameters. The at-customer report receives the reverse set.
          if(locationType == 2){
            ren.setParameter("{?PARAM_MIN_STAY}", String.valueOf(minStay));
            ren.setParameter("{?PARAM_MAX_STAY}", String.valueOf(maxStay));
              // Reads the stays field of the enclosing form. setParameter is called with the stay
              // parameter once for each stay whose code lies between minStay and maxStay
              // inclusive, compared as text. With the all-stays bounds "10" and "99", a stay coded
              // "30" qualifies.
              Iterator it = stays.iterator();
              while (it.hasNext()) {
                  Stay st = (Stay) it.next();
                  if(minStay.compareTo(st.getCode())<=0 && maxStay.compareTo(st.getCode())>=0)
                    ren.setParameter("{?PARAM_STAYS}", String.valueOf(st.getCode()));
            }
          }
          else {
            ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomerNo));
            ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomerNo));
            ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
            ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
            ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(minDistributionPointNo));
            ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(maxDistributionPointNo));
            ren.setParameter("{?PARAM_SHOW_DEPARTMENTS}", String.valueOf(showDepartmentLevel));
            ren.setParameter("{?PARAM_SHOW_DISTRIBUTIONPOINTS}", String.valueOf(showDistributionPointLevel));
          }
          // The parameters from here on are sent for both locations.
          ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
          ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
          ren.setParameter("{?PARAM_MIN_SIZE}", String.valueOf(minSize));
          ren.setParameter("{?PARAM_MAX_SIZE}", String.valueOf(maxSize));
          ren.setParameter("{?PARAM_NUMBER_OF_DAYS}", String.valueOf(noOfDays));
          ren.setParameter("{?PARAM_SHOW_SIZE}", String.valueOf(showSizeLevel));
          ren.setParameter("{?PARAM_PAGE_BREAK_PER_CUSTOMER}", String.valueOf(pgBreak));
          ren.setParameter("{?PARAM_SHOW_IDCODES}", String.valueOf(showIDCodes));
          ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(selections));
          ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

          // The preview flag only decides between printing directly and opening a preview; the
          // engine is filled the same way in both cases.
          if(!preview){
            PrintingEngineManager.getInstance().print(ren);
          }
          else{
            PrintingEngineManager.getInstance().printPreview(ren);
          }
        } catch (Exception e){
          ExceptionHandler.handle(e);
        }
      }

    }
  /**
   * Reacts to property changes fired by the location group and reconfigures the filters for the
   * selected location.
   */
  private class MyRBChangeListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() == btnGroupLocation) {
        switch (btnGroupLocation.getSelectedValue()) {
          // At customer: restores the stored customer range and resets the dependent levels
          // through checkCustomerSelection. Stays are fixed to "All" and locked, and the level and
          // page break options are enabled again.
          case 1: // at customer
            // This call already locks departments and distribution points. checkCustomerSelection
            // below then recomputes whether departments may be narrowed for the restored
            // customers.
            setCustomerSelectionEnabled(true);
            cbAllCustomers.setSelected(false);
            cbAllCustomers.setEnabled(true);
            checkCustomerSelection();
            cbAllStays.setSelected(true);
            setStaySelectionEnabled(false);
            cbAllStays.setEnabled(false);
            cbShowDepartmentLevel.setEnabled(true);
            cbShowDistributionPointLevel.setEnabled(true);
            cbPgBreak.setEnabled(true);
            break;
          // In laundry: customers, departments and distribution points are forced to "All" and
          // locked, and stays become narrowable. Department and distribution point levels are
          // unchecked and disabled, since the laundry report gets no parameters for them.
          case 2: // in laundry
            setCustomerSelectionEnabled(false);
            cbAllCustomers.setSelected(true);
            cbAllCustomers.setEnabled(false);
            cbAllDepartments.setSelected(true);
            cbAllDepartments.setEnabled(false);
            setDepartmentSelectionEnabled(false);
            cbAllDistributionPoints.setSelected(true);
            cbAllDistributionPoints.setEnabled(false);
            setDistributionPointSelectionEnabled(false);
            cbAllStays.setSelected(true);
            setStaySelectionEnabled(false);
            cbAllStays.setEnabled(true);
            cbShowDepartmentLevel.setSelected(false);
            cbShowDepartmentLevel.setEnabled(false);
            cbShowDistributionPointLevel.setSelected(false);
            cbShowDistributionPointLevel.setEnabled(false);
            // The page break box is disabled but keeps its checked state, and MyThread sends its
            // value for both reports.
            cbPgBreak.setEnabled(false);
            break;
        }
      }
    }
  }
  /**
   * Radio button model with exactly two options: value 1 for at customer and value 2 for in
   * laundry. The option texts come from the form's resource bundle.
   */
  private class LocationRBBtnGroup extends ABSRBBtnGroupModel{
    /**
     * This model loads its own copy of the bundle in its field initializer, so its texts do not
     * depend on the enclosing form's res field.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportUniquePoolItemsForm_Res");

    LocationRBBtnGroup(){
      optionValues = new int[2];
      optionText = new String[2];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbAtCustomer");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbInLaundry");
    }
  }
}
