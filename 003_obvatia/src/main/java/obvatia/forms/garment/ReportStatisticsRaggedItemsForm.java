/*
 * Builds and runs the selection dialog for the ragged-items statistics report. initializeMainPanel
 * creates from/to pickers for product groups, products, fabrics, suppliers, rag reasons, reason
 * codes, dates and customers, plus three option groups, lays them out and calls fillDefaults,
 * which ticks every All box and resets the options. Each All box toggles its pair through a
 * setXxxSelectionEnabled helper, and the show-level group enables or locks the use-reason group
 * through a property listener. actionOk validates the ranges in a fixed order, substitutes wide
 * fixed bounds where All is ticked, resolves a language code and hands everything to a daemon
 * thread. That thread fills the report parameters and sends the report to the printer or to
 * preview.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Supplier;
import obvatia.bl.scan.RagReason;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.FabricComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.forms.product.SupplierComboBox;
import obvatia.forms.scan.RagReasonComboBox;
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
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog state lives in the fields: the widgets created in initializeMainPanel, plus minCustomer
 * and maxCustomer, which fillDefaults loads once and setCustomerSelectionEnabled reuses whenever
 * the customer range is re-enabled.
 */
public class ReportStatisticsRaggedItemsForm extends ABSReportFormSelectionDialog
{
  /**
   * Resource bundle for all labels and messages. It is assigned in initializeMainPanel and read by
   * the constructor, the checkbox listeners and actionOk, so it must be loaded before any of them
   * run.
   */
  ABSResourceBundle res;
  
  /**
   * Section header labels, each placed across the full width of the grid above its group of
   * ranges.
   */
  JABSFaddingLabel lblProductSelection;
  JABSFaddingLabel lblReasonSelection;
  JABSFaddingLabel lblCustomerSelection;
  JABSFaddingLabel lblMiscellaneousSelection;
  //products groups
  private JLabel lblFromProductGroup;
  private JLabel lblToProductGroup;
  private ProductGroupComboBox cmbFromProductGroup;
  private ProductGroupComboBox cmbToProductGroup;
  /**
   * When an All checkbox is ticked, its pair is disabled and cleared, and actionOk uses fixed wide
   * bounds instead of the pair's values.
   */
  private JABSCheckBox cbAllProductGroups;
  //products
  private JLabel lblFromProduct;
  private JLabel lblToProduct;
  /**
   * Product search fields; checkProductGroupSelection and setProductGroupSelectionEnabled drive
   * their product-group filter.
   */
  private JABSProductSearchField srfFromProduct;
  private JABSProductSearchField srfToProduct;
  private JABSCheckBox cbAllProducts;
  //fabrics
  private JLabel lblFromFabric;
  private JLabel lblToFabric;
  private FabricComboBox cmbFromFabric;
  private FabricComboBox cmbToFabric;
  private JABSCheckBox cbAllFabrics;
  //suppliers
  private JLabel lblFromSupplier;
  private JLabel lblToSupplier;
  private SupplierComboBox cmbFromSupplier;
  private SupplierComboBox cmbToSupplier;
  private JABSCheckBox cbAllSuppliers;
  //ragreasons
  private JLabel lblFromRagReason;
  private JLabel lblToRagReason;
  private RagReasonComboBox cmbFromRagReason;
  private RagReasonComboBox cmbToRagReason;
  private JABSCheckBox cbAllRagReasons;
  //reasoncodes
  private JLabel lblFromReason;
  private JLabel lblToReason;
  private ReasonCodeComboBox cmbFromReason;
  private ReasonCodeComboBox cmbToReason;
  private JABSCheckBox cbAllReasons;
  //customers 
  private Customer minCustomer;
  private Customer maxCustomer;

  //date
  private JLabel lblFromDate;
  private JLabel lblToDate;
  private JABSDateField dfFromDate;
  private JABSDateField dfToDate;
  private JABSRedisplayDate rdFromDate;
  private JABSRedisplayDate rdToDate;
  //customer
  private JLabel lblFromCustomer;
  private JLabel lblToCustomer;
  private JABSCustomerSearchField srfFromCustomer;
  private JABSCustomerSearchField srfToCustomer;
  private JABSCheckBox cbAllCustomers;
  //miscelaneaous
  private JLabel lblRaggedFrom;
  private JLabel lblShowLevel;
  private JLabel lblItems;
  private JLabel lblUseReason;
  /**
   * Option groups whose selected values (1 to 3, 1 to 3, and 1 to 2) are passed to the report as
   * numbers.
   */
  private ABSRBBtnGroup btnGroupRaggedFrom;
  private ABSRBBtnGroup btnGroupShowLevel;
  private ABSRBBtnGroup btnGroupUseReason;
  /**
   * cbSelections becomes PARAM_SHOW_SELECTIONS; cbPreview decides between printPreview and print
   * in MyThread.
   */
  private JABSCheckBox cbSelections;
  private JABSCheckBox cbPreview;
  private JABSCheckBox cbFilterOnItemsRagged;
  /**
   * Spin field limited to 0..1000. checkFilterOnItemsRagged sets it to 1 when the filter box is
   * ticked and to 0 when it is unticked.
   */
  private JABSSpinField dfNoOfItems;
  
  /**
   * Report file name, used both by the engine in MyThread and by the workstation
   * print-configuration lookup that sets the preview default.
   */
  private static final String reportName = "StatisticsRaggedItems.rpt";
  
  /**
   * setTitle reads res, which is assigned only in initializeMainPanel, so this line depends on
   * that method having run during super(f).
   */
  public ReportStatisticsRaggedItemsForm(Frame f) throws Exception 
  {
    super(f);
    setTitle(res.getString("titleStatisticsRaggedItems"));
  }
  
  /**
   * Values 1, 2 and 3 map to the stock, circulation and both texts. fillDefaults selects 3, and
   * MyThread sends the chosen value as PARAM_RAGGED_FROM.
   */
  private class RaggedFromRBBtnGroup extends ABSRBBtnGroupModel
  {
    /**
     * Loads the form's bundle into its own field, which hides the outer res, so these texts do not
     * depend on res having been assigned yet.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStatisticsRaggedItemsForm_Res");
    RaggedFromRBBtnGroup()
    {
      // The two arrays run in parallel: index i holds the value stored for an option and the text
      // shown for it.
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbRaggedFromStock");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbRaggedFromCirculation");
      
      optionValues[2] = 3;
      optionText[2] = res.getString("rbRaggedFromBoth");

    }
  }
  
  /**
   * Values 1, 2 and 3 are the product, rag-reason and last-user levels. MyRBChangeListener reacts
   * to changes in this group, and the value is sent as PARAM_SHOWLEVEL.
   */
  private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStatisticsRaggedItemsForm_Res");
    ShowLevelRBBtnGroup()
    {
      optionValues = new int[3];
      optionText = new String[3];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbProductLevel");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbRagReasonLevel");

      optionValues[2] = 3;
      optionText[2] = res.getString("rbLastUserLevel");
    }
  }
  
  /**
   * Values 1 (rag reason) and 2 (reason code) go to PARAM_USEREASON. Its buttons are enabled only
   * while the show level is 2 or 3.
   */
  private class UseReasonRBBtnGroup extends ABSRBBtnGroupModel
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReportStatisticsRaggedItemsForm_Res");
    UseReasonRBBtnGroup()
    {
      optionValues = new int[2];
      optionText = new String[2];

      optionValues[0] = 1;
      optionText[0] = res.getString("rbRagReason");

      optionValues[1] = 2;
      optionText[1] = res.getString("rbReasonCode");
    }
  }
  

  /**
   * Puts the form in its starting state: each range's All box ticked and its fields disabled and
   * cleared, customer bounds cached, options reset, and preview taken from the stored print
   * configuration. It runs at the end of initializeMainPanel, after every widget it touches
   * exists.
   */
  private void fillDefaults()
   { 
     //set products groups
     cbAllProductGroups.setSelected(true);
     setProductGroupSelectionEnabled(false);
     //set products 
     cbAllProducts.setSelected(true);
     setProductSelectionEnabled(false);
     //set fabrics
     cbAllFabrics.setSelected(true);
     setFabricSelectionEnabled(false);
     //set suppliers
     cmbFromSupplier.refresh();
     cmbToSupplier.refresh();
     cbAllSuppliers.setSelected(true);
     setSupplierSelectionEnabled(false);
     //set ragreasons
     cbAllRagReasons.setSelected(true);
     setRagReasonSelectionEnabled(false); 
     //set reasoncodes
     cbAllReasons.setSelected(true);
     setReasonSelectionEnabled(false);
     //set customers
     try
     {
       // The bounds are fetched once and cached in fields, so re-enabling the customer range can
       // restore them without another server call. On failure the exception goes to
       // ExceptionHandler and the remaining defaults still run.
       minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
       maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);
       
       srfFromCustomer.setPersistentObject(minCustomer);
       srfToCustomer.setPersistentObject(maxCustomer);
     }
     catch(Exception e)
     {
       ExceptionHandler.handle(e);
     }
     // setCustomerSelectionEnabled(false) clears the search fields that were just filled;
     // unticking All later restores the cached bounds through setCustomerSelectionEnabled(true).
     cbAllCustomers.setSelected(true);
     setCustomerSelectionEnabled(false);
     //miscellaneous fields
     btnGroupRaggedFrom.setSelectedValue(3);
     btnGroupShowLevel.setSelectedValue(1);
     btnGroupUseReason.setSelectedValue(1);
     btnGroupUseReason.getRBButton(1).setEnabled(false);
     btnGroupUseReason.getRBButton(2).setEnabled(false);
     //filter on number of items
     cbFilterOnItemsRagged.setSelected(false);
     dfNoOfItems.setIntValue(0);
     dfNoOfItems.setEnabled(false);
     
     cbSelections.setSelected(true);
     // If the workstation has no print configuration for this report, preview defaults to on.
     FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportStatisticsRaggedItems", 
                              reportName, ABSSettings.getWorkstationSettings());
      cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
   } 
  
  /**
   * This is the shared pattern for combo ranges. Disabling clears both combos. Enabling selects
   * the first entry in From and the last in To, so a freshly enabled range covers the whole list.
   * Example: a To list of 8 entries selects index 7; with an empty list the computed index is -1.
   */
  private void setRagReasonSelectionEnabled(boolean enabled)
   {  
     cmbFromRagReason.setEnabled(enabled);
     cmbToRagReason.setEnabled(enabled);
     if (!enabled)
     {
       cmbFromRagReason.clearField();
       cmbToRagReason.clearField();
     }
     if (enabled)
     {
       cmbFromRagReason.setSelectedIndex(0);
       cmbToRagReason.setSelectedIndex(cmbToRagReason.getModel().getSize() - 1);
     }
  }
  
  /**
   * Same first-to-last pattern as setRagReasonSelectionEnabled, applied to reason codes.
   */
  private void setReasonSelectionEnabled (boolean enabled)
   {
    if (!enabled)
     {
      cmbFromReason.clearField();
      cmbToReason.clearField();
     }
    cmbFromReason.setEnabled(enabled);
    cmbToReason.setEnabled(enabled);
    if (enabled)
    {
      cmbFromReason.setSelectedIndex(0);
      cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize() - 1);
    }
  }
  
  /**
   * Ticking the filter sets the count to 1 and enables the spin field. Unticking sets the count
   * back to 0 and disables the field.
   */
  private void checkFilterOnItemsRagged()
  {
    if (cbFilterOnItemsRagged.isSelected())
      dfNoOfItems.setIntValue(1);
    else
      dfNoOfItems.setIntValue(0);
    dfNoOfItems.setEnabled(cbFilterOnItemsRagged.isSelected());
  }
  
   /**
    * Supplier version of the combo range pattern; first and last follow the order of the combo
    * model refreshed in fillDefaults.
    */
   private void setSupplierSelectionEnabled (boolean enabled)
   {
      if (!enabled)
      {
        cmbFromSupplier.clearField();
        cmbToSupplier.clearField();
      }
      cmbFromSupplier.setEnabled(enabled);
      cmbToSupplier.setEnabled(enabled);
      if (enabled)
      {
        cmbFromSupplier.setSelectedIndex(0);
        cmbToSupplier.setSelectedIndex(cmbToSupplier.getModel().getSize() - 1);
      }
   }
   
   /**
    * Besides the combo pattern, disabling also removes any product-group filter from both product
    * search fields by passing -1. This is the same value checkProductGroupSelection uses when the
    * two groups differ.
    */
   private void setProductGroupSelectionEnabled (boolean enabled)
   {
      if (!enabled)
      {
        cmbFromProductGroup.clearField();
        cmbToProductGroup.clearField();
        srfFromProduct.setFilterForProductGroup(-1);
        srfToProduct.setFilterForProductGroup(-1);
      }
      cmbFromProductGroup.setEnabled(enabled);
      cmbToProductGroup.setEnabled(enabled);
      if (enabled)
      {
        cmbFromProductGroup.setSelectedIndex(0);
        cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
      }
   }
   
   /**
    * Runs from the action listener of either product-group combo and returns early while either
    * side is empty, for example right after clearField. Example: From = To = group G filters both
    * product search fields to G's ID; From = G and To = H passes -1 to both. In either case
    * cbAllProducts is ticked, so the product range starts over as all products.
    */
   public void checkProductGroupSelection()
   {
     if (cmbFromProductGroup.getSelectedItem() == null || cmbToProductGroup.getSelectedItem() == null)
      return;
     if (((ProductGroup)cmbFromProductGroup.getSelectedItem()).equals(cmbToProductGroup.getSelectedItem()))
     {
       srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
       srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
       cbAllProducts.setSelected(true);
     }   
     else
     {
       srfFromProduct.setFilterForProductGroup(-1);
       srfToProduct.setFilterForProductGroup(-1);
       cbAllProducts.setSelected(true);
     }  
   }
   
   
   
   /**
    * Disabling empties both product search fields. Unlike the combo ranges, enabling picks no
    * default products, so the user must choose both ends or actionOk shows msgMinimum_Product or
    * msgMaximum_Product.
    */
   private void setProductSelectionEnabled (boolean enabled)
   {
      if (!enabled)
      {
        srfFromProduct.setPersistentObject(null);
        srfToProduct.setPersistentObject(null);
      }

      srfFromProduct.setEnabled(enabled);
      srfToProduct.setEnabled(enabled);
   }
   
   /**
    * Fabric version of the first-to-last combo pattern.
    */
   private void setFabricSelectionEnabled (boolean enabled)
   {
      if (!enabled)
      {
        cmbFromFabric.clearField();
        cmbToFabric.clearField();
      }
      cmbFromFabric.setEnabled(enabled);
      cmbToFabric.setEnabled(enabled);
      if (enabled)
      {
        cmbFromFabric.setSelectedIndex(0);
        cmbToFabric.setSelectedIndex(cmbToFabric.getModel().getSize() - 1);
      }
   }
   
   /**
    * Enabling restores the minCustomer and maxCustomer cached by fillDefaults as the starting
    * range. If that load failed, both search fields are given null.
    */
   private void setCustomerSelectionEnabled (boolean enabled)
    {
      if (!enabled)
      {
        srfFromCustomer.clearField();  
        srfToCustomer.clearField();        
      }
      srfFromCustomer.setEnabled(enabled);
      srfToCustomer.setEnabled(enabled); 
      if (enabled)
      {
        srfFromCustomer.setPersistentObject(minCustomer);
        srfToCustomer.setPersistentObject(maxCustomer);
      }
    }

   
   /**
    * Keeps the use-reason group consistent with the show level. Only events whose source is
    * btnGroupShowLevel are handled, and the btnGroupUseReason field is read at the moment the
    * event fires.
    */
   private class MyRBChangeListener implements PropertyChangeListener
   {
       @Override
       public void propertyChange(PropertyChangeEvent evt)
       {
          if  (evt.getSource() == btnGroupShowLevel)
          {
            switch (btnGroupShowLevel.getSelectedValue())
            {
            // At product level, both use-reason buttons are disabled and the value is forced back
            // to 1, so a reason-code choice made at another level is not what actionOk reads.
            case 1: 
              {
                btnGroupUseReason.getRBButton(1).setEnabled(false);
                btnGroupUseReason.getRBButton(2).setEnabled(false);
                btnGroupUseReason.setSelectedValue(1);
                break;
              }
            // The rag-reason and last-user levels enable both use-reason buttons and keep whatever
            // value was selected. Any other value matches no case and changes nothing.
            case 2:
              {
                btnGroupUseReason.getRBButton(1).setEnabled(true);
                btnGroupUseReason.getRBButton(2).setEnabled(true);
                break;
              }
            case 3:
            {
              btnGroupUseReason.getRBButton(1).setEnabled(true);
              btnGroupUseReason.getRBButton(2).setEnabled(true);
              break;
            }
            }
            // Repaints the dialog after the button states change.
            repaint();
          }
      }
   }


  /**
   * Creates every widget, wires the All boxes and listeners, lays out the grid and finishes with
   * fillDefaults. res is loaded first because nearly every following line reads it.
   */
  @Override
  public void initializeMainPanel() throws Exception
   {  
     res = ABSResourceBundle.getBundle("ReportStatisticsRaggedItemsForm_Res");
     
     //Title products
     lblProductSelection = new JABSFaddingLabel();
     lblProductSelection.setText(res.getString("lblProductSelection_Text"));

     // Title date
     lblFromDate = new JLabel();
     lblFromDate.setText(res.getString("lblFromDate_Text"));

     // Both dates are marked not-null, and actionOk also rejects a missing date before reading it.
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

     //product groups
     lblFromProductGroup = new JLabel();
     lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
     // Each product-group combo calls checkProductGroupSelection on every action, so the product
     // search filter follows the current pair of groups.
     cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
     cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     cmbFromProductGroup.setNotNull(true);
     cmbFromProductGroup.addActionListener(new ActionListener(){
       public void actionPerformed(java.awt.event.ActionEvent e) 
       {
         checkProductGroupSelection();
       } 
     });

     lblToProductGroup = new JLabel();
     lblToProductGroup.setText(res.getString("lblTo"));
     cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
     cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     cmbToProductGroup.setNotNull(true);
     cmbToProductGroup.addActionListener(new ActionListener(){
       public void actionPerformed(java.awt.event.ActionEvent e) 
       {
         checkProductGroupSelection();
       } 
     });

     // Each from/to pair of combos or search fields in this method is linked through the inherited
     // linkFromToField.
     linkFromToField(cmbFromProductGroup, cmbToProductGroup);

     cbAllProductGroups = new JABSCheckBox();
     cbAllProductGroups.setText(res.getString("cbAll"));
     // Ticking All disables and clears the pair; unticking it enables the pair with the full
     // first-to-last range.
     cbAllProductGroups.addActionListener(new ActionListener(){
       public void actionPerformed(java.awt.event.ActionEvent e) 
       {
         setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
       } 
     });

     // products
     SelectionCriteria sc = new SelectionCriteria();
     sc.addCondition("recordPassiveStock", 1, "Y", 9);
     
     lblFromProduct = new JLabel();
     lblFromProduct.setText(res.getString("lblFromProduct_Text"));
     srfFromProduct = new JABSProductSearchField();
     srfFromProduct.setNotNull(true);
     // Type, allowed merchandise types and criteria are set identically on the To field below.
     srfFromProduct.setType('B');
     srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
     srfFromProduct.setAdditionalSelectionCriteria(sc);
     srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

     lblToProduct = new JLabel();
     lblToProduct.setText(res.getString("lblTo"));
     srfToProduct = new JABSProductSearchField();
     srfToProduct.setNotNull(true);
     srfToProduct.setType('B');
     srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
     srfToProduct.setAdditionalSelectionCriteria(sc);
     srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

     linkFromToField(srfFromProduct,srfToProduct);

     cbAllProducts = new JABSCheckBox();
     cbAllProducts.setText(res.getString("cbAll"));
     cbAllProducts.addActionListener(new ActionListener(){
       public void actionPerformed(java.awt.event.ActionEvent e) 
       {
         setProductSelectionEnabled(!cbAllProducts.isSelected());
       } 
     });

     //fabrics
     lblFromFabric = new JLabel();
     lblFromFabric.setText(res.getString("lblFromFabric_Text"));
     // The fabric combos load their entries here; the supplier combos are loaded in fillDefaults
     // instead.
     cmbFromFabric = FabricComboBox.createComboBox();
     cmbFromFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     cmbFromFabric.setNotNull(true);
     cmbFromFabric.refresh();

     lblToFabric = new JLabel();
     lblToFabric.setText(res.getString("lblTo"));
     cmbToFabric = FabricComboBox.createComboBox();
     cmbToFabric.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     cmbToFabric.setNotNull(true);
     cmbToFabric.refresh();

     linkFromToField(cmbFromFabric, cmbToFabric);

     cbAllFabrics = new JABSCheckBox();
     cbAllFabrics.setText(res.getString("cbAll"));
     cbAllFabrics.addActionListener(new ActionListener(){
       public void actionPerformed(java.awt.event.ActionEvent e) 
       {
         setFabricSelectionEnabled(!cbAllFabrics.isSelected());
       } 
     });

     //suppliers
     lblFromSupplier = new JLabel();
     lblFromSupplier.setText(res.getString("lblFromSupplier_Text"));
     cmbFromSupplier = SupplierComboBox.createComboBox();
     cmbFromSupplier.setNotNull(true);
     cmbFromSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     
     lblToSupplier = new JLabel();
     lblToSupplier.setText(res.getString("lblTo"));
     cmbToSupplier = SupplierComboBox.createComboBox();
     cmbToSupplier.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     cmbToSupplier.setNotNull(true);
     
     linkFromToField(cmbFromSupplier, cmbToSupplier);
     
     cbAllSuppliers = new JABSCheckBox();
     cbAllSuppliers.setText(res.getString("cbAll"));
     cbAllSuppliers.addActionListener(new ActionListener(){
       public void actionPerformed(java.awt.event.ActionEvent e) 
       {
         setSupplierSelectionEnabled(!cbAllSuppliers.isSelected());
       } 
     });
     
     //reason
     lblReasonSelection = new JABSFaddingLabel();
     lblReasonSelection.setText(res.getString("lblReasonSelection_Text"));
     
     //ragreason
     lblFromRagReason = new JLabel();
     lblFromRagReason.setText(res.getString("lblFromRagReason_Text"));
     cmbFromRagReason = RagReasonComboBox.createComboBox();
     cmbFromRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     cmbFromRagReason.setNotNull(true);

     lblToRagReason = new JLabel();
     lblToRagReason.setText(res.getString("lblTo"));
     cmbToRagReason = RagReasonComboBox.createComboBox();
     cmbToRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     cmbToRagReason.setNotNull(true);
     
     linkFromToField(cmbFromRagReason, cmbToRagReason);
     
     cbAllRagReasons = new JABSCheckBox();
     cbAllRagReasons.setText(res.getString("cbAll"));
     cbAllRagReasons.addActionListener(new ActionListener(){
        public void actionPerformed(java.awt.event.ActionEvent e) 
        {
          setRagReasonSelectionEnabled(!cbAllRagReasons.isSelected());
        } 
      });
     //reasoncode
     lblFromReason = new JLabel();
     lblFromReason.setText(res.getString("FromReason_Text"));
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
     cbAllReasons.addActionListener(new ActionListener(){
       public void actionPerformed(java.awt.event.ActionEvent e) 
       {
         setReasonSelectionEnabled(!cbAllReasons.isSelected());
       } 
     });
     
     //customers 
     lblCustomerSelection = new JABSFaddingLabel();
     lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));

     lblFromCustomer = new JLabel();
     lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
     srfFromCustomer = new JABSCustomerSearchField();
     srfFromCustomer.setNotNull(true);
     srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     srfFromCustomer.setFilterForActive(false);
     
     lblToCustomer = new JLabel();
     lblToCustomer.setText(res.getString("lblTo"));
     srfToCustomer = new JABSCustomerSearchField();
     srfToCustomer.setNotNull(true);
     srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
     srfToCustomer.setFilterForActive(false);
     
     linkFromToField(srfFromCustomer, srfToCustomer);

     cbAllCustomers = new JABSCheckBox();
     cbAllCustomers.setText(res.getString("cbAll"));
     cbAllCustomers.addActionListener(new ActionListener(){
         public void actionPerformed(java.awt.event.ActionEvent e) 
         {
           setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
         } 
     });
    
     // Each model builds its own button group. Only the show-level group gets a listener, and that
     // listener drives the use-reason group.
     btnGroupRaggedFrom = new RaggedFromRBBtnGroup().createABSRBBtnGroup();
     btnGroupShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();
     btnGroupShowLevel.addPropertyChangeListener(new MyRBChangeListener());
     btnGroupUseReason = new UseReasonRBBtnGroup().createABSRBBtnGroup();
     
     lblMiscellaneousSelection = new JABSFaddingLabel();
     lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
     
     lblRaggedFrom = new JLabel();
     lblRaggedFrom.setText(res.getString("lblRaggedFrom_Text"));
     lblShowLevel = new JLabel();
     lblShowLevel.setText(res.getString("lblShowLevel_Text"));
     lblItems = new JLabel();
     lblItems.setText(res.getString("lblItems_Text"));
     lblUseReason = new JLabel();
     lblUseReason.setText(res.getString("lblUseReason_Text"));
     cbSelections = new JABSCheckBox();
     cbSelections.setText(res.getString("cbSelections_Text"));
     
     cbPreview = new JABSCheckBox();
     cbPreview.setText(res.getString("cbPreview_Text"));
     
     dfNoOfItems = new JABSSpinField();
     dfNoOfItems.setMinMaxValues(0, 1000);  
     
     cbFilterOnItemsRagged = new JABSCheckBox();
     cbFilterOnItemsRagged.setText(res.getString("cbFilterOnItemsRagged_Text"));
     cbFilterOnItemsRagged.addActionListener(new ActionListener()
       {
         @Override
         public void actionPerformed(ActionEvent e)
         {
           checkFilterOnItemsRagged();
         }
       });
     
     // Each range takes one line of the grid: a label, a From field spanning 3 cells (2 for
     // dates), a label, a To field and the All box. Section headers span 9 cells with horizontal
     // fill. The option buttons stack on consecutive lines, with selections and preview placed
     // beside the use-reason buttons.
     mainPanel = new ABSGridBagPanel();  
     
     mainPanel.addFilledComponent(lblProductSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);    
     mainPanel.addComponent(lblFromProductGroup,2,1);
     mainPanel.addComponent(cmbFromProductGroup,2,2, 3, 1);
     mainPanel.addComponent(lblToProductGroup,2,5);
     mainPanel.addComponent(cmbToProductGroup,2,6, 3, 1);
     mainPanel.addComponent(cbAllProductGroups, 2, 9);
     mainPanel.addComponent(lblFromProduct,3,1);
     mainPanel.addComponent(srfFromProduct,3,2, 3, 1);
     mainPanel.addComponent(lblToProduct,3,5);
     mainPanel.addComponent(srfToProduct,3,6, 3, 1);
     mainPanel.addComponent(cbAllProducts, 3, 9, 1, 1);
     mainPanel.addComponent(lblFromFabric,4,1);
     mainPanel.addComponent(cmbFromFabric,4,2, 3, 1);
     mainPanel.addComponent(lblToFabric,4,5);
     mainPanel.addComponent(cmbToFabric,4,6, 3, 1);
     mainPanel.addComponent(cbAllFabrics, 4, 9, 1, 1);
     mainPanel.addComponent(lblFromSupplier,5,1);
     mainPanel.addComponent(cmbFromSupplier,5,2, 3, 1);
     mainPanel.addComponent(lblToSupplier,5,5);
     mainPanel.addComponent(cmbToSupplier,5,6, 3, 1);
     mainPanel.addComponent(cbAllSuppliers, 5, 9, 1, 1);
     mainPanel.addFilledComponent(lblReasonSelection, 6, 1, 9, 1, GridBagConstraints.HORIZONTAL);
     mainPanel.addComponent(lblFromRagReason,7,1);
     mainPanel.addComponent(cmbFromRagReason,7,2, 3, 1);
     mainPanel.addComponent(lblToRagReason,7,5);
     mainPanel.addComponent(cmbToRagReason,7,6, 3, 1);
     mainPanel.addComponent(cbAllRagReasons, 7, 9, 1, 1);
     mainPanel.addComponent(lblFromReason,8,1);
     mainPanel.addComponent(cmbFromReason,8,2, 3, 1);
     mainPanel.addComponent(lblToReason,8,5);
     mainPanel.addComponent(cmbToReason,8,6, 3, 1);
     mainPanel.addComponent(cbAllReasons, 8, 9, 1, 1);
     mainPanel.addComponent(lblFromDate,9,1);
     mainPanel.addComponent(dfFromDate,9,2, 2, 1);
     mainPanel.addComponent(lblToDate,9,5);
     mainPanel.addComponent(dfToDate,9,6, 2, 1);
     mainPanel.addFilledComponent(lblCustomerSelection, 10, 1, 9, 1, GridBagConstraints.HORIZONTAL);
     mainPanel.addComponent(lblFromCustomer,11,1);
     mainPanel.addComponent(srfFromCustomer,11,2, 3, 1);
     mainPanel.addComponent(lblToCustomer,11,5);
     mainPanel.addComponent(srfToCustomer,11,6, 3, 1);
     mainPanel.addComponent(cbAllCustomers, 11, 9, 1, 1);
     
     mainPanel.addFilledComponent(lblMiscellaneousSelection, 12, 1, 9, 1, GridBagConstraints.HORIZONTAL);
     mainPanel.addComponent(lblRaggedFrom, 13, 1, 1, 1);
     mainPanel.addComponent(btnGroupRaggedFrom.getRBButton(1), 13, 2, 1, 1);
     mainPanel.addComponent(btnGroupRaggedFrom.getRBButton(2), 14, 2, 1, 1);
     mainPanel.addComponent(btnGroupRaggedFrom.getRBButton(3), 15, 2, 1, 1);
     mainPanel.addComponent(lblShowLevel, 13, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
     mainPanel.addComponent(btnGroupShowLevel.getRBButton(1), 13, 6, 1, 1);
     mainPanel.addComponent(btnGroupShowLevel.getRBButton(2), 14, 6, 1, 1);
     mainPanel.addComponent(btnGroupShowLevel.getRBButton(3), 15, 6, 1, 1);
     mainPanel.addComponent(lblUseReason, 16, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
     mainPanel.addComponent(btnGroupUseReason.getRBButton(1), 16, 6, 1, 1);
     mainPanel.addComponent(btnGroupUseReason.getRBButton(2), 17, 6, 1, 1);
     mainPanel.addComponent(cbSelections, 16, 2, 2, 1);
     mainPanel.addComponent(cbPreview, 17, 2, 2, 1);
     
     // Runs last because it reads and sets nearly every widget created above.
     fillDefaults();
   }

  /**
   * Validates and collects the ranges in the order date, supplier, product group, product, fabric,
   * rag reason, reason code, customer. The first failure shows its error dialog and returns false,
   * so later checks are not reached. On success it starts MyThread and returns true without
   * waiting for the report.
   */
  @Override
  public boolean actionOk()
   { 
    Date minDate;
    Date maxDate;
    int minSupplier;
    int maxSupplier;
    String minProductGroup;
    String maxProductGroup;
    String minProduct;
    String maxProduct;
    String minFabric;
    String maxFabric;
    String minRagReason;
    String maxRagReason;
    String minReason;
    String maxReason;
    // These locals hide the minCustomer and maxCustomer fields for the rest of the method.
    long minCustomer;
    long maxCustomer;
     //date
     if (dfFromDate.getDate() == null) 
     {
       JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), 
             res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
       return false;
     }
     minDate = dfFromDate.getSQLDate();
     if (dfToDate.getDate() == null) 
     {
       JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), 
             res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
       return false;
     }
     maxDate = dfToDate.getSQLDate();
     // Equal dates pass; only a From date later than the To date is rejected.
     if (minDate.compareTo(maxDate) > 0) 
     {
       JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), 
             res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
       return false;
     } 

     //supplier
     if (!cbAllSuppliers.isSelected())
     {
       if (cmbFromSupplier.getSelectedItem() == null) 
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Supplier"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       // Suppliers compare by number; for example, From 12 To 9 is rejected.
       minSupplier = ((Supplier)cmbFromSupplier.getSelectedItem()).getSupplierNumber();
       if (cmbToSupplier.getSelectedItem() == null) 
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Supplier"), 
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       maxSupplier = ((Supplier)cmbToSupplier.getSelectedItem()).getSupplierNumber();
       if (maxSupplier < minSupplier) 
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Supplier1"), 
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       } 
     }
     else
     {
       // With All ticked, the range becomes 0..999999 instead of combo values, since the combos
       // were cleared.
       minSupplier = 0;
       maxSupplier = 999999;
     }
     //product group
     if (!cbAllProductGroups.isSelected())
     {
       if (cmbFromProductGroup.getSelectedItem() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_ProductGroup"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
       if (cmbToProductGroup.getSelectedItem() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
       // Codes compare with String.compareTo, character by character rather than numerically. For
       // example, From "9" To "10" is rejected because '9' sorts after '1'.
       if (minProductGroup.compareTo(maxProductGroup) > 0)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_ProductGroup1"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
     }
     else
     {
       // All product groups become " " to "ZZZZZZ". A space sorts before digits and uppercase
       // letters in compareTo order, and six Zs sort at or after any uppercase code of up to six
       // characters.
       minProductGroup = " ";
       maxProductGroup = "ZZZZZZ";
     }
     //product
     if (!cbAllProducts.isSelected())
     {
       if (srfFromProduct.getSelectedProduct() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       minProduct = srfFromProduct.getSelectedProduct().getCode();
       if (srfToProduct.getSelectedProduct() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       maxProduct = srfToProduct.getSelectedProduct().getCode();
       if (minProduct.compareTo(maxProduct) > 0) 
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), 
                 res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
     }
     else
     {
       // Product and fabric bounds use twelve Zs; rag-reason and reason-code bounds use six.
       minProduct = " ";
       maxProduct = "ZZZZZZZZZZZZ";
     }
     //fabric
     if (!cbAllFabrics.isSelected())
     {
       if (cmbFromFabric.getSelectedItem() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Fabric"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       minFabric = ((Fabric)cmbFromFabric.getSelectedItem()).getCode();
       if (cmbToFabric.getSelectedItem() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Fabric"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       maxFabric = ((Fabric)cmbToFabric.getSelectedItem()).getCode();
       if (minFabric.compareTo(maxFabric) > 0)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Fabric1"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
     }
     else
     {
       minFabric = " ";
       maxFabric = "ZZZZZZZZZZZZ";
     }
     //ragreason
     if (!cbAllRagReasons.isSelected())
     {
       if (cmbFromRagReason.getSelectedItem() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMinimumRagReason"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       minRagReason = ((RagReason)cmbFromRagReason.getSelectedItem()).getCode();
       if (cmbToRagReason.getSelectedItem() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximumRagReason"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       maxRagReason = ((RagReason)cmbToRagReason.getSelectedItem()).getCode();
       if (minRagReason.compareTo(maxRagReason) > 0)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximumRagReason1"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
     }
     else
     {
       minRagReason = " ";
       maxRagReason = "ZZZZZZ";
     }
     //reasoncode
     if (!cbAllReasons.isSelected())
     {
       if (cmbFromReason.getSelectedItem() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMinimumReasonCode"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       minReason = ((ReasonCode)cmbFromReason.getSelectedItem()).getCode();
       if (cmbToReason.getSelectedItem() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximumReasonCode"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }

       maxReason = ((ReasonCode)cmbToReason.getSelectedItem()).getCode();
       if (minReason.compareTo(maxReason) > 0)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximumReasonCode1"), 
               res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
     }
     else
     {
       minReason = " ";
       maxReason = "ZZZZZZ";
     }
     //customer
     if (!cbAllCustomers.isSelected())
     {
       if (srfFromCustomer.getSelectedCustomer() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Customer"), 
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       // Customers compare by number, like suppliers.
       minCustomer = srfFromCustomer.getSelectedCustomer().getNumber();
       if (srfToCustomer.getSelectedCustomer() == null)
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer"), 
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       }
       maxCustomer = srfToCustomer.getSelectedCustomer().getNumber();
       if (maxCustomer < minCustomer) 
       {
         JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Customer1"), 
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
         return false;
       } 
     }
     else
     {
       // With All ticked, customers become 0..999999999 instead of the numbers of the cached
       // minCustomer and maxCustomer objects.
       minCustomer = 0;
       maxCustomer = 999999999;
     }
     
     //miscellaneous
     int raggedFrom = btnGroupRaggedFrom.getSelectedValue();
     int showLevel = btnGroupShowLevel.getSelectedValue();
     int useReason = btnGroupUseReason.getSelectedValue();
     
     boolean selections = cbSelections.isSelected();
     boolean preview = cbPreview.isSelected();
   
     // The report language is the current language when it translates descriptions; otherwise it
     // is the plant language of the current business unit.
     Language language = null;
     if(ABSSettings.getCurrentLanguage().isTranslateDescription())
       language=ABSSettings.getCurrentLanguage();
     else
       language=ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
    
     
    try 
    {
      // The language is reloaded by ID from the server. Any failure is ignored, and the object
      // chosen above is kept.
      language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    } 
    catch (Exception e) { }
    
    // The code of whichever language object is held at this point becomes PARAM_LANGUAGECODE.
    String languageCode = language.getCode();  
    
    try
    {
      // All values are passed by value into the thread, so it never reads the widgets. An
      // exception from its constructor is reported and makes actionOk return false.
      new MyThread(minProductGroup, maxProductGroup, minProduct, maxProduct, minFabric, maxFabric, minSupplier, maxSupplier, 
          minRagReason, maxRagReason, minReason, maxReason, minDate, maxDate, minCustomer, maxCustomer, raggedFrom, showLevel, 
          useReason, selections, preview, languageCode).start(); 
    }
    catch(Exception e)
    {
      ExceptionHandler.handle(e);
      return false;
    }  
    return true;
   }
  
  /**
   * Worker that builds and prints the report away from the calling thread. It holds a snapshot of
   * the selection that was validated when OK was pressed.
   */
  private class MyThread extends Thread 
  {
    String minProductGroup;
    String maxProductGroup;
    String minProduct;
    String maxProduct;
    String minFabric;
    String maxFabric;
    int minSupplier;
    int maxSupplier;
    String minRagReason;
    String maxRagReason;
    String minReason;
    String maxReason;
    Date minDate;
    Date maxDate;
    long minCustomer;
    long maxCustomer;
    int raggedFrom;
    int showLevel;
    int useReason;
    boolean selections;
    boolean preview;
    String languageCode;

    MyThread(String minProductGroup, String maxProductGroup, String minProduct, String maxProduct,
      String minFabric, String maxFabric, int minSupplier, int maxSupplier, String minRagReason, String maxRagReason, 
      String minReason, String maxReason, Date minDate, Date maxDate, long minCustomer, long maxCustomer, int raggedFrom,
      int showLevel, int useReason, boolean selections, boolean preview, String languageCode) throws 
      RemoteException 
    {
      // As a daemon thread, it does not keep the JVM running if the application exits while the
      // report is still being produced.
      setDaemon(true);
      this.minProductGroup = minProductGroup;
      this.maxProductGroup = maxProductGroup;
      this.minProduct = minProduct;
      this.maxProduct = maxProduct;
      this.minFabric = minFabric;
      this.maxFabric = maxFabric;
      this.minSupplier = minSupplier;
      this.maxSupplier = maxSupplier;
      this.minRagReason = minRagReason;
      this.maxRagReason = maxRagReason;
      this.minReason = minReason;
      this.maxReason = maxReason;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.minCustomer = minCustomer;
      this.maxCustomer = maxCustomer;
      this.raggedFrom = raggedFrom;
      this.showLevel = showLevel;
      this.useReason = useReason;
      this.selections = selections;
      this.preview = preview;
      this.languageCode = languageCode;
    }

    /**
     * Each parameter is sent as text through String.valueOf: dates in java.sql.Date's yyyy-mm-dd
     * form and booleans as true or false. The business unit ID and plant name are read from
     * ABSSettings when the thread runs, not when OK was pressed.
     */
    public void run() 
    {
      try 
      {
        ReportEngineNew ren = new ReportEngineNew(reportName);
        ren.setParameter("{?PARAM_BUSSINESUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
        ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", String.valueOf(minProductGroup));
        ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", String.valueOf(maxProductGroup));
        ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(minProduct));
        ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(maxProduct));
        ren.setParameter("{?PARAM_MIN_FABRIC}", String.valueOf(minFabric));
        ren.setParameter("{?PARAM_MAX_FABRIC}", String.valueOf(maxFabric));
        ren.setParameter("{?PARAM_MIN_SUPPLIER}", String.valueOf(minSupplier));
        ren.setParameter("{?PARAM_MAX_SUPPLIER}", String.valueOf(maxSupplier));
        ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(minCustomer));
        ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(maxCustomer));
        ren.setParameter("{?PARAM_MIN_RAGREASON}", String.valueOf(minRagReason));
        ren.setParameter("{?PARAM_MAX_RAGREASON}", String.valueOf(maxRagReason));
        ren.setParameter("{?PARAM_MIN_REASONCODE}", String.valueOf(minReason));
        ren.setParameter("{?PARAM_MAX_REASONCODE}", String.valueOf(maxReason));
        ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
        ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
        ren.setParameter("{?PARAM_SHOW_SELECTIONS}", String.valueOf(selections));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
        ren.setParameter("{?PARAM_USEREASON}", String.valueOf(useReason));
        ren.setParameter("{?PARAM_RAGGED_FROM}", String.valueOf(raggedFrom));
        ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
        
        // If preview is false the report is printed directly; otherwise it opens in preview.
        if (!preview)
          PrintingEngineManager.getInstance().print(ren);
        else
          PrintingEngineManager.getInstance().printPreview(ren);
      } 
      catch (Exception e) 
      {
        // Any failure while building or printing is reported here. By this time actionOk has
        // already returned true.
        ExceptionHandler.handle(e);
      }
    }  
  }
 }
