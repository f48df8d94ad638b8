/*
 * Collects filter ranges for a residential scans report in a Swing dialog and hands them to a
 * background thread that fills the report parameters and either prints or previews the report.
 * initializeMainPanel builds the widgets and wires listeners that cascade enable, clear and refill
 * state. Customer changes reset departments and clients, product changes reset sizes and finishing
 * methods, and the scan-mode radio buttons switch between the batch, delivery-note and date
 * widgets. It then lays the widgets out and calls fillDefaults last. actionOk validates each range
 * in turn, puts fixed wide bounds where an All box is ticked, resolves the language and starts
 * MyThread with a snapshot of the values. The res bundle must be loaded before any label text or
 * radio-button model is built, because all of them read it.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FinishingMethodComboBox;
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
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;

/**
 * Report-selection dialog whose subclass part is the main panel built in initializeMainPanel and
 * the OK handling in actionOk, which returns true only once the print thread has started.
 */
public class ReportResidentialScansForm extends ABSReportFormSelectionDialog {

  /**
   * Resource bundle assigned at the start of initializeMainPanel; every label, error message and
   * radio-button caption is read from it, so the inner radio-button models may only be constructed
   * after it is set.
   */
  ABSResourceBundle res;
  
  /** Label faddender1 */
  JABSFaddingLabel lblProductSelection;
  /** Label faddender2 */
  JABSFaddingLabel lblScanSelection;
  /** Label faddender3 */
  JABSFaddingLabel lblMiscellaneousSelection;

  /** Label */
  private JLabel lblCustomer;
  /** Customer selection */
  private JABSCustomerSearchField srfCustomer;
  /** Label */
  private JLabel lblFromDepartment;
  /** Label */
  private JLabel lblToDepartment;
  /** Department selection from */
  private DepartmentComboBox cmbFromDepartment;
  /** Department selection to */
  private DepartmentComboBox cmbToDepartment;
  /** Selection of alle departments */
  private JABSCheckBox cbAllDepartments;
  
  /** Label */
  private JLabel lblFromClient;
  /** Label */
  private JLabel lblToClient;
  /** Client selection from */
  private JABSClientSearchField srfFromClient;
  /** Client selection to */
  private JABSClientSearchField srfToClient;
  /** Selection of all Clients */
  private JABSCheckBox cbAllClients;
    
  /** Label */
  private JLabel lblFromProduct;
  /** Label */
  private JLabel lblToProduct;
  /** From product selection */
  private JABSProductSearchField srfFromProduct;
  /** To product selection */
  private JABSProductSearchField srfToProduct;
  /** Product selection checkbox */
  private JABSCheckBox cbAllProducts;

  /** Label */
  private JLabel lblFromSize;
  /** Label */
  private JLabel lblToSize;
  /** From size cmb selection */
  private SizeDefinitionComboBox cmbFromSize;
  /** To size cmb selection */
  private SizeDefinitionComboBox cmbToSize;
  /** Size checkbox selection */
  private JABSCheckBox cbAllSizes;

  /** Label */
  private JLabel lblFromFinishingMethod;
  /** Label */
  private JLabel lblToFinishingMethod;
  /** From finishing method selection */
  private FinishingMethodComboBox cmbFromFinishingMethod;
  /** To finishing method selection */
  private FinishingMethodComboBox cmbToFinishingMethod;
  /** Finishing method checkbox selection */
  private JABSCheckBox cbAllFinishingMethods;
  
  /** Radio Button */
  private ABSRBBtnGroup btnGroupScanned;
  /** Batch selection */
  private JABSBatchSearchField srfFromBatch;
  /** Label */
  private JLabel lblBatch;
  /** Year */
  private JABSSpinField sfYear;
  /** Week */
  private JABSSpinField sfWeek;
  /** From Date */
  private JABSDateField dfFromDate;
  /** To Date */
  private JABSDateField dfToDate;
  /** Label */
  private JLabel lblToDate;
  /** Client Note Number */
  private JABSNumberTextField txtClientDelNote;
  /** Label */
  private JLabel lblShow;
  /** Label */
  private JLabel lblScanned;
  
  /** Show selections checkbox */
  private JABSCheckBox cbSelections;
  /** Preview checkbox selection */
  private JABSCheckBox cbPreview;
  /** Show presort scanned */
  private JABSCheckBox cbShowPresortScanned; 
  
  /** Radio Button for the showing Level of the product */
  private ABSRBBtnGroup btnGroupShowLevel;
    
  private Customer minCustomer; 
  /**
   * Lowest and highest client of the selected customer, fetched from the app server in
   * setClientSelectionEnabled and used to prefill the client from and to fields so the default
   * range covers every client of that customer.
   */
  private Client maxClient;
  private Client minClient;

  /**
   * The title lookup reads res, so res must already be loaded when this line runs after the base
   * dialog is constructed with the owning frame.
   */
  public ReportResidentialScansForm(Frame f) throws Exception {
    super(f);
    setTitle(res.getString("titleReport"));
  }

  /**
   * Fill default
   */
  private void fillDefaults() {
    // The customer-dependent defaults sit in their own try so that a failure there is reported
    // through ExceptionHandler while the product, scan and display defaults below are still
    // applied.
    try {
        cbAllDepartments.setSelected(true);
        cbAllClients.setSelected(true);
        cbAllDepartments.setEnabled(minCustomer != null);
        // Department and client All boxes start ticked but unusable; checkCustomerSelection
        // enables them once a customer has been picked.
        cbAllDepartments.setEnabled(false);
        cbAllClients.setEnabled(false);
        // Passing false also clears the from and to fields, so no range from an earlier use of the
        // dialog survives a reset.
        setDepartmentSelectionEnabled(false);
        setClientSelectionEnabled(false);
    } catch (Exception e) {
        ExceptionHandler.handle(e);
    }
    // Products start as All; setProductSelectionEnabled(false) clears the product fields and,
    // through checkProductSelection, locks the size and finishing-method All boxes because no
    // product pair is selected.
    cbAllProducts.setSelected(true);
    setProductSelectionEnabled(false);
    cbAllSizes.setSelected(true);
    cbAllSizes.setEnabled(false);
    setSizeSelectionEnabled(false);
    cbAllFinishingMethods.setSelected(true);
    cbAllFinishingMethods.setEnabled(false);
    setFinishingMethodSelectionEnabled(false);
    
    // Show selections and preview are on by default, presort scans off.
    cbSelections.setSelected(true);
    cbPreview.setSelected(true);
    cbShowPresortScanned.setSelected(false);
    // Batch (value 0) is the default scan mode, so the delivery-note field and both date fields
    // start disabled and empty while the year and week spinners stay active.
    txtClientDelNote.setEnabled(false);
    sfYear.setEnabled(true);
    sfWeek.setEnabled(true);
    // Year and week are seeded from the current date through ABSUtil, each from its own
    // System.currentTimeMillis call.
    sfYear.setIntValue(ABSUtil.getYearNumber(new Date(System.currentTimeMillis())));
    sfWeek.setIntValue(ABSUtil.getWeekNumber(new Date(System.currentTimeMillis())));
    txtClientDelNote.clearField(); 
    dfFromDate.setEnabled(false); 
    dfFromDate.clearField();
    dfToDate.setEnabled(false); 
    dfToDate.clearField();
    // Both radio groups go back to their first option: show product ID, and select scans by batch.
    btnGroupShowLevel.setSelectedValue(0);
    btnGroupScanned.setSelectedValue(0); 
  }

  
  /**
   * Set size selection
   * @param enabled
   */
  private void setSizeSelectionEnabled(boolean enabled) {
    // Disabling clears both combos before switching them off, so a hidden range keeps no stale
    // size.
    if (!enabled) {
      cmbFromSize.clearField();
      cmbToSize.clearField();
    }
    cmbFromSize.setEnabled(enabled);
    cmbToSize.setEnabled(enabled);

    // Enabling with either product missing leaves the combos enabled but unfilled. The All box
    // that leads here is only usable when both products are equal (see checkProductSelection), so
    // the from product's ID loads both lists. The from combo then selects entry 0 and the to combo
    // the last entry, e.g. with 4 sizes indices 0 and 3, so the default range spans the whole
    // list.
    if (enabled) {
      if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
        return;
      }

      cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());
      cmbFromSize.setSelectedIndex(0);

      cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());
      cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);
    }
  }

  
  /**
   * Set finishingmethod selection
   * @param enabled
   */
  private void setFinishingMethodSelectionEnabled(boolean enabled) {
    // Same pattern as the size range: clear when disabled, and when enabled with both products
    // set, load each list for the from product's ID and preselect the first and the last entry.
    if (!enabled) {
      cmbFromFinishingMethod.clearField();
      cmbToFinishingMethod.clearField();
    }
    cmbFromFinishingMethod.setEnabled(enabled);
    cmbToFinishingMethod.setEnabled(enabled);

    if (enabled) {
      if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
        return;
      }

      cmbFromFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
      cmbToFinishingMethod.refresh(srfFromProduct.getSelectedProduct().getID());
      
      cmbFromFinishingMethod.setSelectedIndex(0); //min
      cmbToFinishingMethod.setSelectedIndex(cmbToFinishingMethod.getModel().getSize()-1); //max
    }
  }
  
  
  /**
   * Filter the customer-Selection
   * @param enabled
   */
  private void setCustomerSelectionEnabled(boolean enabled) {
    if (!enabled) {
        srfCustomer.clearField();
        cbAllDepartments.setSelected(true);
        cbAllClients.setSelected(true);
        cbAllDepartments.setEnabled(false);
        cbAllClients.setEnabled(false);
        setDepartmentSelectionEnabled(false);
        setClientSelectionEnabled(false);
    }
    srfCustomer.setEnabled(enabled);

    if (enabled) {
        srfCustomer.setPersistentObject(minCustomer);
    }
  }
  
  
  /**
   * Set Client selection
   * @param enabled
   */
  private void setClientSelectionEnabled(boolean enabled) {
     // Disabling clears both client fields before turning them off.
     if (!enabled) {
       srfFromClient.clearField();
       srfToClient.clearField();
     }
     srfFromClient.setEnabled(enabled);
     srfToClient.setEnabled(enabled);
     
     // With no customer chosen the fields are enabled but left unfiltered and empty.
     if (enabled) {
       if (srfCustomer.getSelectedCustomer() == null) {
         return;
       }
       // Restricts both searches to the clients of the selected customer.
       srfFromClient.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());
       srfToClient.setCustomerToFilterFor(srfCustomer.getSelectedCustomer());  
       
       // Asks the app server's PWB manager for the lowest and the highest client of the customer
       // and prefills from and to with them. If either remote call fails, the error is handled;
       // the from field may already be filled while the to field keeps its cleared value.
       try {
        minClient = (Client) ProxyAppServer.getInstance().getPWBMgr().getMinClient(srfCustomer.getSelectedCustomer().getID());
        srfFromClient.setPersistentObject(minClient); 
        maxClient = (Client) ProxyAppServer.getInstance().getPWBMgr().getMaxClient(srfCustomer.getSelectedCustomer().getID());
        srfToClient.setPersistentObject(maxClient);  
       } catch (Exception e) {
         ExceptionHandler.handle(e);
       }
     } 
  }

  
  /**
   * Set department selection
   * @param enabled
   */
  private void setDepartmentSelectionEnabled(boolean enabled) {
     // Disabling clears both department combos before turning them off.
     if (!enabled) {
       cmbFromDepartment.clearField();
       cmbToDepartment.clearField();
     }
     cmbFromDepartment.setEnabled(enabled);
     cmbToDepartment.setEnabled(enabled);
     
     // Enabling needs a selected customer; otherwise the combos stay enabled and empty.
     if (enabled) {
       if (srfCustomer.getSelectedCustomer() == null) {
         return;
       }
       // Both lists are reloaded for the customer's ID, then the first and last entries are
       // preselected so the default range spans every department; the last index is taken from the
       // from combo's entry count.
       cmbFromDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);
       cmbToDepartment.refresh(srfCustomer.getSelectedCustomer().getID(), true);  
       cmbFromDepartment.setSelectedIndex(0);
       cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
     } 
  }
  
  
  /**
   * Set product selectio
   * @param enabled
   */
  private void setProductSelectionEnabled(boolean enabled) {
    // Disabling clears both product fields so actionOk, which reads them only when All is
    // unticked, never sees an old pair.
    if (!enabled) {
      srfFromProduct.clearField();
      srfToProduct.clearField();
    }
    srfFromProduct.setEnabled(enabled);
    srfToProduct.setEnabled(enabled);
    // Every switch of the product range re-derives the size and finishing-method state, which
    // depends on the product pair.
    checkProductSelection();
  }
  
  
  /**
   * Set batch selection
   * @param enabled
   */
  private void setBatchSelectionEnabled(boolean enabled) {
    // Runs from the batch radio button's item listener for both selection and deselection; it
    // toggles the batch search and the year and week spinners together but does not clear the
    // chosen batch.
    srfFromBatch.setEnabled(enabled);
    sfYear.setEnabled(enabled);
    sfWeek.setEnabled(enabled);
  }
  
  
  /**
   * Check the customer selection
   */
  public void checkCustomerSelection(){
    // Called from the customer field's action listener. Without a customer nothing changes;
    // otherwise the department and client All boxes become usable, are ticked again and their
    // ranges cleared, so a range picked for an earlier customer never carries over.
    if (srfCustomer.getSelectedCustomer() == null){
      return;
    }
    cbAllDepartments.setSelected(true);
    cbAllClients.setSelected(true);
    cbAllDepartments.setEnabled(true);
    cbAllClients.setEnabled(true);
    setDepartmentSelectionEnabled(false);
    setClientSelectionEnabled(false);
  }

  
  /**
   * Check the batchselection
   */
  public void checkBatchSelection() {
    // Runs on every change of the year or week spinner. The batch search is refiltered for the new
    // year and week, and the chosen batch is cleared because it may belong to another week.
    int year = sfYear.getIntValue();
    int week = sfWeek.getIntValue();

    srfFromBatch.setYearToFilterFor(year);
    srfFromBatch.setWeekToFilterFor(week);
    srfFromBatch.setYearWeek(year, week);
    srfFromBatch.clearField();

    // Department and client ranges are also reset to All with their All boxes usable, the same
    // reset a customer change performs.
    cbAllDepartments.setSelected(true);
    cbAllClients.setSelected(true);
    cbAllDepartments.setEnabled(true);
    cbAllClients.setEnabled(true);
    setDepartmentSelectionEnabled(false);
    setClientSelectionEnabled(false);
  }
  
  
  /**
   * If user changes product-selection
   */
  public void checkProductSelection() {
    // Called from both product fields' action listeners and from setProductSelectionEnabled. Any
    // product change resets sizes and finishing methods to All with their ranges cleared and
    // disabled.
    cbAllSizes.setSelected(true); //Reset Sizes to all
    setSizeSelectionEnabled(false);            
    cbAllFinishingMethods.setSelected(true);
    setFinishingMethodSelectionEnabled(false);
    // If either end of the product range is empty, the size and finishing-method All boxes are
    // locked so those ranges cannot be opened.
    if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null) {
      cbAllSizes.setEnabled(false);
      cbAllFinishingMethods.setEnabled(false);
      return;
    }
    
    // Size and finishing-method ranges are offered only when from and to are the same product,
    // because their lists load per product; e.g. from A to B keeps both All boxes locked, from A
    // to A unlocks them.
    cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
    cbAllFinishingMethods.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
  }
  
  
  /**
   * Radiobtn - group if selection is batch then Year and 
   * WeekField is enabled.
   */
  private class ScannedRBBtnGroup extends ABSRBBtnGroupModel {

      /**
       * Three options whose values 0, 1 and 2 are what actionOk tests through getSelectedValue,
       * and whose positions match the getRBButton indexes the listeners in initializeMainPanel
       * attach to. The captions come from res, so this must be built after res is loaded.
       */
      ScannedRBBtnGroup() {
          optionValues = new int[3];
          optionText = new String[3];
          
          //Batch ID is selected
          optionValues[0] = 0;
          optionText[0] = res.getString("rbBatch");
          //Note Number is selected
          optionValues[1] = 1;
          optionText[1] = res.getString("rbClientDelNote");
          //DateTime is selected
          optionValues[2] = 2;
          optionText[2] = res.getString("rbOnDate");
      }
  }
  
  
  /**
   * Radiobtn - group
   */
  private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel {

      /**
       * Two options: value 0 shows the product ID, value 1 the product name; actionOk turns 0 into
       * showLevel false and any other value into true.
       */
      ShowLevelRBBtnGroup() {
          optionValues = new int[2];
          optionText = new String[2];

          //Product id shown
          optionValues[0] = 0;
          optionText[0] = res.getString("rbShowID");
          //Product Name is shown
          optionValues[1] = 1;
          optionText[1] = res.getString("rbShowProduct");
      }
  }
  
  
  
  /**
   * Builds every widget, attaches the listeners, places everything on the grid panel and finally
   * applies the defaults.
   */
  public void initializeMainPanel() throws Exception {
      // Must come first: every setText call and both radio-group models below read from res.
      res = ABSResourceBundle.getBundle("ReportResidentialScansForm_Res");
      
      lblCustomer = new JLabel();
      lblCustomer.setText(res.getString("lblCustomer_Text"));

      // The customer is a required field limited by the filters set here; picking one triggers
      // checkCustomerSelection.
      srfCustomer = new JABSCustomerSearchField();
      srfCustomer.setNotNull(true);
      srfCustomer.setFilterForActive(true);
      srfCustomer.setFilterForProcessedOrDefaultBU(true);
      srfCustomer.setFilterForPWB(true);
      srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfCustomer.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              checkCustomerSelection();
          }
      });
      
      lblFromDepartment = new JLabel();
      lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));

      // Department from and to combos are both required and are paired through linkFromToField.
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
      // Ticking All disables and clears the department range; unticking enables it and prefills
      // the first and last department of the selected customer.
      cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
          }
      });
    
      
      lblFromClient = new JLabel();
      lblFromClient.setText(res.getString("lblFromClient_Text"));
      
      // Client from and to search fields are required and paired like the department combos.
      srfFromClient = new JABSClientSearchField();
      srfFromClient.setNotNull(true);
      srfFromClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfFromClient.setFilterForActive(false);
      
      lblToClient = new JLabel();
      lblToClient.setText(res.getString("lblTo"));
      
      srfToClient = new JABSClientSearchField();
      srfToClient.setNotNull(true);
      srfToClient.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfToClient.setFilterForActive(false);
      linkFromToField(srfFromClient, srfToClient);
      
      cbAllClients = new JABSCheckBox();
      cbAllClients.setText(res.getString("cbAll"));
      // Ticking All disables and clears the client range; unticking enables it and prefills the
      // customer's lowest and highest client from the server.
      cbAllClients.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              setClientSelectionEnabled(!cbAllClients.isSelected());
          }
      });
      
      lblProductSelection = new JABSFaddingLabel();
      lblProductSelection.setText(res.getString("lblProductSelection_Text"));
      
      lblFromProduct = new JLabel();
      lblFromProduct.setText(res.getString("lblFromProduct_Text"));

      // Both product search fields get identical type settings, and both listen for actions, so
      // changing either end re-runs checkProductSelection.
      srfFromProduct = new JABSProductSearchField();
      srfFromProduct.setNotNull(true);
      srfFromProduct.setType('B');
      srfFromProduct.setAllowedTypesOfMerchandize(5);
      srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfFromProduct.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
             checkProductSelection();  
          }
      });
      
      lblToProduct = new JLabel();
      lblToProduct.setText(res.getString("lblTo"));
      
      srfToProduct = new JABSProductSearchField();
      srfToProduct.setNotNull(true);
      srfToProduct.setType('B');
      srfToProduct.setAllowedTypesOfMerchandize(5);
      srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      srfToProduct.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              checkProductSelection();
          }
      });
      linkFromToField(srfFromProduct, srfToProduct);
      
      cbAllProducts = new JABSCheckBox();
      cbAllProducts.setText(res.getString("cbAll"));
      // Unticking All opens the product range; ticking it clears both product fields and through
      // checkProductSelection resets sizes and finishing methods.
      cbAllProducts.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              setProductSelectionEnabled(!cbAllProducts.isSelected());
          }
      });
      
      
      lblFromSize = new JLabel();
      lblFromSize.setText(res.getString("lblFromSize_Text"));
      
      //size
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
      cbAllSizes.setText(res.getString("cbAll"));
      // Only reachable when from and to products are equal; unticking loads that product's sizes
      // and preselects the full range.
      cbAllSizes.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              setSizeSelectionEnabled(!cbAllSizes.isSelected());
          }
      });

      
      lblFromFinishingMethod = new JLabel();
      lblFromFinishingMethod.setText(res.getString("lblFromFinishingMethod_Text"));
      
      cmbFromFinishingMethod = FinishingMethodComboBox.createComboBox();
      cmbFromFinishingMethod.setNotNull(true);
      cmbFromFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

      lblToFinishingMethod = new JLabel();
      lblToFinishingMethod.setText(res.getString("lblTo"));
      cmbToFinishingMethod = FinishingMethodComboBox.createComboBox();
      cmbToFinishingMethod.setNotNull(true);
      cmbToFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
      linkFromToField(cmbFromFinishingMethod, cmbToFinishingMethod);

      cbAllFinishingMethods = new JABSCheckBox();
      cbAllFinishingMethods.setText(res.getString("cbAll"));
      // Same as the size box: unticking loads the product's finishing methods and preselects the
      // first and the last one.
      cbAllFinishingMethods.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              setFinishingMethodSelectionEnabled(!cbAllFinishingMethods.isSelected());
          }
      });
      
      
      lblScanSelection = new JABSFaddingLabel();
      lblScanSelection.setText(res.getString("lblScanSelection_Text"));
      
      lblBatch = new JLabel();
      lblBatch.setText(res.getString("lblBatch_Text"));
      
      sfYear = new JABSSpinField();
      // Year is bounded to 1980 to 2099 and week to 1 to 53; any change re-runs
      // checkBatchSelection, which refilters and clears the batch field.
      sfYear.setMinMaxValues(1980, 2099);
      sfYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
      sfYear.addChangeListener(new javax.swing.event.ChangeListener() {
          public void stateChanged(ChangeEvent e) {
              checkBatchSelection();
          }
      });

      sfWeek = new JABSSpinField();
      sfWeek.setMinMaxValues(1, 53);
      sfWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
      sfWeek.addChangeListener(new javax.swing.event.ChangeListener() {
          public void stateChanged(ChangeEvent e) {
             checkBatchSelection();
          }
      });

      
      // The batch search is filtered by the year and week that checkBatchSelection pushes into it.
      srfFromBatch = new JABSBatchSearchField();
      srfFromBatch.setFilterForBusinessUnit(true);
      srfFromBatch.setSelectionOnYearWeek(true);
      srfFromBatch.setNotSelectionOnNewStatus(true);
      
      btnGroupScanned = new ScannedRBBtnGroup().createABSRBBtnGroup();
      // Item listeners fire for both selection and deselection, so the batch widgets turn on when
      // option 0 is chosen and off when another option takes over.
      btnGroupScanned.getRBButton(0).addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent event) {
              JRadioButton source = (JRadioButton) event.getSource();
              setBatchSelectionEnabled(source.isSelected()); 
          }
      });
      
      
      txtClientDelNote = new JABSNumberTextField(0, 9);
      txtClientDelNote.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

      // Choosing the delivery-note option makes the number field enabled and required; leaving it
      // disables it, drops the requirement and clears the value.
      btnGroupScanned.getRBButton(1).addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent event) {
              JRadioButton source = (JRadioButton) event.getSource();
              
              if (source.isSelected()) {
                txtClientDelNote.setEnabled(true);
                txtClientDelNote.setNotNull(true);
              }
              else {
                 txtClientDelNote.setEnabled(false);
                 txtClientDelNote.setNotNull(false);
                 txtClientDelNote.clearField();
              }
          }
      });
      
      // Choosing the date option enables both date fields and sets each to today, so the default
      // range is a single day. This listener uses dfFromDate and dfToDate, which are created
      // further down, so it only works because it runs on later selection changes, after those
      // fields exist.
      btnGroupScanned.getRBButton(2).addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent event) {
              JRadioButton source = (JRadioButton) event.getSource();
              
              if (source.isSelected()) {
                dfFromDate.setEnabled(true);
                dfFromDate.setDate(new Date(Calendar.getInstance().getTime().getTime()));
                dfToDate.setEnabled(true);
                dfToDate.setDate(new Date(Calendar.getInstance().getTime().getTime()));
              }
              else {
                // Leaving the date option disables, unrequires and clears both dates, so actionOk
                // then sends null dates.
                dfFromDate.setEnabled(false);
                dfFromDate.setNotNull(false);
                dfFromDate.clearField(); 
                dfToDate.setEnabled(false);
                dfToDate.setNotNull(false);
                dfToDate.clearField();
              }
            
          }
      });

      lblToDate = new JLabel();
      lblToDate.setText(res.getString("lblTo"));
      
      lblShow = new JLabel();
      lblShow.setText(res.getString("lblShow_Text"));
      
      lblScanned = new JLabel();
      lblScanned.setText(res.getString("lblScanned_Text"));
      
      lblMiscellaneousSelection = new JABSFaddingLabel();
      lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

      
      cbSelections = new JABSCheckBox();
      cbSelections.setText(res.getString("cbSelections_Text"));
      
      cbShowPresortScanned = new JABSCheckBox();
      cbShowPresortScanned.setText(res.getString("cbShowPresortScanned_Text"));
      
      cbPreview = new JABSCheckBox();
      cbPreview.setText(res.getString("cbPreview_Text"));
      
  
      dfFromDate = new JABSDateField();
      dfFromDate.setNotNull(false);
      dfFromDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
  
      dfToDate = new JABSDateField();
      dfToDate.setNotNull(false);
      dfToDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
      
      // Built after res is loaded, as its option captions come from the bundle.
      btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
 
      // Rows follow the dialog's sections: customer, departments, clients, product header,
      // products, sizes, finishing methods, scan header, the three scan modes, miscellaneous
      // header, then show level, selections, preview and presort.
      mainPanel = new ABSGridBagPanel();
      
      mainPanel.addComponent(lblCustomer, 1, 1);
      mainPanel.addComponent(srfCustomer, 1,2,3,1);
      
      mainPanel.addComponent(lblFromDepartment, 2, 1);
      mainPanel.addComponent(cmbFromDepartment, 2, 2, 3, 1);
      mainPanel.addComponent(lblToDepartment, 2, 5, 1, 1);
      mainPanel.addComponent(cmbToDepartment, 2, 6, 2, 1);
      mainPanel.addComponent(cbAllDepartments, 2, 8, 1, 1);
      
      mainPanel.addComponent(lblFromClient, 3, 1);
      mainPanel.addComponent(srfFromClient, 3, 2, 3, 1);
      mainPanel.addComponent(lblToClient, 3, 5, 1, 1);
      mainPanel.addComponent(srfToClient, 3, 6, 2, 1);
      mainPanel.addComponent(cbAllClients, 3, 8, 1, 1);
      
      mainPanel.addFilledComponent(lblProductSelection, 4, 1, 7, 1, 2);
      
      mainPanel.addComponent(lblFromProduct, 5, 1);
      mainPanel.addComponent(srfFromProduct, 5, 2, 3 ,1);
      mainPanel.addComponent(lblToProduct, 5, 5, 1, 1);
      mainPanel.addComponent(srfToProduct, 5 ,6, 2, 1);
      mainPanel.addComponent(cbAllProducts, 5, 8, 1, 1);
        
      mainPanel.addComponent(lblFromSize, 6, 1);
      mainPanel.addComponent(cmbFromSize, 6, 2, 3, 1);
      mainPanel.addComponent(lblToSize, 6, 5, 1, 1);
      mainPanel.addComponent(cmbToSize, 6, 6, 2, 1);
      mainPanel.addComponent(cbAllSizes, 6, 8, 1, 1);
      
      mainPanel.addComponent(lblFromFinishingMethod, 7, 1);
      mainPanel.addComponent(cmbFromFinishingMethod, 7, 2, 3, 1);
      mainPanel.addComponent(lblToFinishingMethod, 7, 5, 1, 1);
      mainPanel.addComponent(cmbToFinishingMethod, 7, 6, 2, 1);
      mainPanel.addComponent(cbAllFinishingMethods, 7, 8, 1, 1);
      
      mainPanel.addFilledComponent(lblScanSelection, 8, 1, 9, 1, 2);
      
      mainPanel.addComponent(lblScanned, 9, 1, 1, 1);
      mainPanel.addComponent(btnGroupScanned.getRBButton(0), 9, 2, 1, 1);
      mainPanel.addComponent(sfYear, 9, 3, 1, 1);
      mainPanel.addComponent(sfWeek, 9, 4, 1, 1);
      mainPanel.addComponent(lblBatch, 9, 5, 1, 1);
      mainPanel.addComponent(srfFromBatch, 9, 6, 1, 1);

      mainPanel.addComponent(btnGroupScanned.getRBButton(1), 10, 2, 1, 1);
      mainPanel.addComponent(txtClientDelNote, 10, 3, 2, 1);
      
      mainPanel.addComponent(btnGroupScanned.getRBButton(2), 11, 2, 1, 1);
      mainPanel.addComponent(dfFromDate, 11, 3, 2, 1);
      mainPanel.addComponent(lblToDate, 11, 5, 1, 1);
      mainPanel.addComponent(dfToDate, 11, 6, 2, 1);
      
      mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 9, 1, 2);  
  
      mainPanel.addComponent(lblShow, 13, 1, 1, 1);
      mainPanel.addComponent(btnGroupShowLevel.getRBButton(0), 13, 2, 1, 1);
      mainPanel.addComponent(cbSelections, 13, 6, 1, 1);
      
      mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), 14, 2, 1, 1);
      mainPanel.addComponent(cbPreview, 14, 6, 1, 1);
            
      mainPanel.addComponent(cbShowPresortScanned, 15, 2, 1, 1);
      
      // Must run last because it touches every widget created above.
      fillDefaults(); 
  }

  
  /**
   * Start the printing
   * 
   * @return <code>true</code> if the print thread was started
   */
  @Override
  public boolean actionOk() {
    // A customer is always required; without one an error dialog appears and false is returned so
    // no thread starts.
    if (srfCustomer.getSelectedCustomer() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
    }
    
    long customerNo = srfCustomer.getSelectedCustomer().getNumber();
    long customerId = srfCustomer.getSelectedCustomer().getID();
    String customerName = srfCustomer.getSelectedCustomer().getName();
    
    long minDepartmentCode;
    long maxDepartmentCode;
    // With All unticked, both department ends must be chosen and ordered by number, e.g. 12 to 7
    // is rejected; with All ticked the fixed bounds 0 and 999999 are used.
    if (!cbAllDepartments.isSelected()) {
        if (cmbFromDepartment.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();

        if (cmbToDepartment.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();

        if (maxDepartmentCode < minDepartmentCode) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    } else {
        minDepartmentCode = 0;
        maxDepartmentCode = 999999;
    }
    
    
    long minClientNo;
    long maxClientNo;
    // Same rule for clients, compared by client number from the search fields' objects; All uses 0
    // and 999999999999.
    if (!cbAllClients.isSelected()) {
      if (srfFromClient.getPersistentObject() == null) {
          JOptionPane.showMessageDialog(this, res.getString("msgMinClient"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
      }
      minClientNo = ((Client)srfFromClient.getPersistentObject()).getClientNumber();
      if (srfToClient.getPersistentObject() == null) {
          JOptionPane.showMessageDialog(this, res.getString("msgMaxClient"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false;
      } 
      maxClientNo = ((Client)srfToClient.getPersistentObject()).getClientNumber();
      if (maxClientNo < minClientNo) {
          JOptionPane.showMessageDialog(this, res.getString("msgMaxClient1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
          return false; 
      }
    } else {
      minClientNo = 0;
      maxClientNo = 999999999999L;
    }
    
    
    String minProduct;
    String maxProduct;
    // Product codes are compared with String.compareTo, character by character, so "A10" sorts
    // before "A9". With All ticked the bounds are " " and "ZZZZZZZZZZZZ".
    if (!cbAllProducts.isSelected()) {
      if (srfFromProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minProduct = srfFromProduct.getSelectedProduct().getCode();
      if (srfToProduct.getSelectedProduct() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxProduct = srfToProduct.getSelectedProduct().getCode();
      if (minProduct.compareTo(maxProduct) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
        minProduct = " ";
        maxProduct = "ZZZZZZZZZZZZ";    
    }
    
    
    String minSize;
    String maxSize;
    // Sizes follow the product rule with codes from the selected SizeDefinition items; All uses "
    // " and "ZZZZZZ".
    if (!cbAllSizes.isSelected()) {
        if (cmbFromSize.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minSize = ((SizeDefinition) cmbFromSize.getSelectedItem()).getCode();

        if (cmbToSize.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxSize = ((SizeDefinition) cmbToSize.getSelectedItem()).getCode();

        if (minSize.compareTo(maxSize) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    } else {
        minSize = " ";
        maxSize = "ZZZZZZ";
    }
    
    String minFinishingMethod;
    String maxFinishingMethod;
    // Finishing methods follow the same rule with codes from the selected FinishingMethod items;
    // All uses " " and "ZZZZZZ".
    if (!cbAllFinishingMethods.isSelected()) {
        if (cmbFromFinishingMethod.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMinFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        minFinishingMethod = ((FinishingMethod) cmbFromFinishingMethod.getSelectedItem()).getCode();

        if (cmbToFinishingMethod.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        maxFinishingMethod = ((FinishingMethod) cmbToFinishingMethod.getSelectedItem()).getCode();

        if (minFinishingMethod.compareTo(maxFinishingMethod) > 0) {
            JOptionPane.showMessageDialog(this, res.getString("msgMaxFinishingMethod1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    } else {
        minFinishingMethod = " ";
        maxFinishingMethod = "ZZZZZZ";
    }
      
    long batchId;
    // Batch mode (0) requires a chosen batch and passes its ID; the other modes pass -1.
    if (btnGroupScanned.getSelectedValue() == 0) {
      if (srfFromBatch.getPersistentObject() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgBatch"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE );
        return false;
      }
      batchId = ((Batch)srfFromBatch.getPersistentObject()).getID();
    } else {
      batchId = -1;
    }
    
    long noteNumberId;
    // Delivery-note mode (1) passes the typed number; the other modes pass -1.
    if (btnGroupScanned.getSelectedValue() == 1) {
      noteNumberId = txtClientDelNote.getValue();
    } else {
      noteNumberId = -1;
    }
    
    Date minDate; 
    Date maxDate;
    // Date mode (2) requires both dates and from not after to; the other modes pass null for both.
    if (btnGroupScanned.getSelectedValue() == 2) {
      if (dfFromDate.getDate() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMinDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      minDate = dfFromDate.getSQLDate();
      if (dfToDate.getDate() == null) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      maxDate = dfToDate.getSQLDate();
      if (minDate.compareTo(maxDate) > 0) {
        JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } else {
      minDate = null; 
      maxDate = null;
    }
    
    
    
    boolean selections = cbSelections.isSelected();
    boolean preview = cbPreview.isSelected();
    boolean showPresortScanned = cbShowPresortScanned.isSelected();
    boolean showLevel;
    
    // Value 0 of the show-level group (product ID) maps to false, value 1 (product name) to true.
    if (btnGroupShowLevel.getSelectedValue() == 0) {
      showLevel = false;
    }
    else {
      showLevel = true;
    }
  
    // The current language is used when it translates descriptions; otherwise the language of the
    // current business unit's plant is used.
    Language language = null;
    if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
        language = ABSSettings.getCurrentLanguage();
    } else {
        language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    }

    // The language is reloaded by ID through the customer manager. If that fails the error is
    // handled and the code of the object chosen above is used instead.
    try {
        language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    } catch (Exception ex) {
        ExceptionHandler.handle(ex);
    }
    String languageCode = language.getCode();
 
    // All values are copied into a new MyThread and it is started; true is returned once start
    // succeeds, and any exception while constructing or starting it is handled and gives false.
    try {
      new MyThread(customerNo, customerId, customerName, minDepartmentCode, maxDepartmentCode, minClientNo, maxClientNo,
                minProduct, maxProduct, minSize, maxSize, minFinishingMethod, maxFinishingMethod,
                batchId, noteNumberId, minDate, maxDate, 
                showLevel, selections, preview, showPresortScanned, languageCode
                ).start();
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    return false;  
  }

  /**
   * MyThread for carrying out the Print-Report
   */
  private class MyThread extends Thread {
      /**
       * The fields hold a snapshot of the values validated in actionOk, so edits made in the
       * dialog after OK do not affect the running report.
       */
      long customerNo;
      long customerId;
      String customerName;
      long minDepartmentCode;
      long maxDepartmentCode;
      long minClientNo;
      long maxClientNo;
      String minProduct;
      String maxProduct;
      String minSize;
      String maxSize;
      String minFinishingMethod;
      String maxFinishingMethod;
      long batchId;
      long noteNumberId;
      Date minDate;
      Date maxDate;
      boolean showLevel;
      boolean selections;
      boolean preview;
      boolean showPresortScanned;
      String languageCode;

      MyThread(long customerNo, long customerId, String customerName, long minDepartmentCode, long maxDepartmentCode,
               long minClientNo, long maxClientNo, String minProduct, String maxProduct, 
               String minSize, String maxSize, String minFinishingMethod, 
               String maxFinishingMethod, long batchId, long noteNumberId,
               Date minDate, Date maxDate, 
               boolean showLevel, boolean selections, boolean preview,
               boolean showPresortScanned, String languageCode) throws RemoteException {
           
          // A daemon thread does not keep the JVM running if the application exits while the
          // report is printing.
          setDaemon(true);
          this.customerNo = customerNo;
          this.customerId = customerId;
          this.customerName = customerName;
          this.minDepartmentCode = minDepartmentCode;
          this.maxDepartmentCode = maxDepartmentCode;
          this.minClientNo = minClientNo;
          this.maxClientNo = maxClientNo;
          this.minProduct = minProduct;
          this.maxProduct = maxProduct;
          this.minSize = minSize;
          this.maxSize = maxSize;
          this.minFinishingMethod = minFinishingMethod;
          this.maxFinishingMethod = maxFinishingMethod;
          this.batchId = batchId;
          this.noteNumberId = noteNumberId;
          this.minDate = minDate;
          this.maxDate = maxDate;
          
          this.showLevel = showLevel;
          this.selections = selections;
          this.preview = preview;
          this.showPresortScanned = showPresortScanned;
          this.languageCode = languageCode;
      }

      @Override
      public void run() {

          // Parameters are set by the names the report file expects. Plant and business unit are
          // read from ABSSettings when the thread runs, not from the snapshot.
          try {
              ReportEngineNew ren = new ReportEngineNew("ResidentialScans.rpt");  
              
              ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());              	
            	ren.setParameter("{?PARAM_BUSINEESUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
            	ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(customerId));
            	ren.setParameter("{?PARAM_CUSTOMER_NAME}", customerName);
            	ren.setParameter("{?PARAM_CUSTOMER_NUMBER}", String.valueOf(customerNo));
              ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDepartmentCode));
              ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDepartmentCode));
              ren.setParameter("{?PARAM_MIN_CLIENT}", String.valueOf(minClientNo));
              ren.setParameter("{?PARAM_MAX_CLIENT}", String.valueOf(maxClientNo));
              ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
              ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
              ren.setParameter("{?PARAM_MIN_SIZE}", minSize);
              ren.setParameter("{?PARAM_MAX_SIZE}", maxSize);
              ren.setParameter("{?PARAM_MIN_FINMETHOD}", minFinishingMethod);
              ren.setParameter("{?PARAM_MAX_FINMETHOD}", maxFinishingMethod);
              // String.valueOf on a java.sql.Date gives the yyyy-mm-dd form, e.g. "2020-03-01";
              // outside date mode the dates are null and the parameters receive the string "null".
              ren.setParameter("{?PARAM_FROM_SCANDATE}", String.valueOf(minDate));
              ren.setParameter("{?PARAM_TO_SCANDATE}", String.valueOf(maxDate));
              ren.setParameter("{?PARAM_BATCH_ID}", String.valueOf(batchId));
              ren.setParameter("{?PARAM_NOTENUMBER_ID}", String.valueOf(noteNumberId));
              ren.setParameter("{?PARAM_SHOW_PRODUCT_LEVEL}", String.valueOf(showLevel));
              ren.setParameter("{?PARAM_SHOW_PRESORTSCANS}", String.valueOf(showPresortScanned));
              ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
              ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
            	// Without preview the report goes straight to the printer; with preview it is
            	// shown on screen first.
            	if (!preview) {
            	    PrintingEngineManager.getInstance().print(ren);
            	} else {
            	    PrintingEngineManager.getInstance().printPreview(ren);
            	} 
          } catch (Exception e) {
            // Any report or printing failure in the thread is handed to ExceptionHandler.
            ExceptionHandler.handle(e);
          }         
      }
  }  
}
