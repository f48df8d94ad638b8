/*
 * Builds a report selection dialog that collects range bounds for customers, departments, wearers,
 * product groups, products and sizes, checks them, and hands them to a background thread that
 * prints or previews one of two report files. initializeMainPanel creates, wires and lays out the
 * widgets, then calls fillDefaults. The 'All' checkboxes toggle their range fields through the
 * set...SelectionEnabled helpers, which cascade to dependent ranges: customer to department and
 * wearer, product group to product, product to size. A radio group chooses the DepositStock report
 * (value 1) or the DepositPoolStock report (value 2), and its listener swaps which rows are
 * visible. actionOk reads every field, puts wide bounds in place of ranges left on 'All', and
 * starts MyThread, which reads the radio group again to pick the report file.
 */
package obvatia.forms.product;

import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * function: printing a DepositStock report.
 */

public class ReportDepositStockForm extends ABSReportFormSelectionDialog{
    
    /**
     * Resource bundle for every label and message; it is assigned in initializeMainPanel and must
     * already be set when the constructor calls setTitle.
     */
    ABSResourceBundle res;
    JABSFaddingLabel lblMiscellaneousSelection;
    
    /**
     * Report mode: value 1 selects the per-customer deposit stock report and value 2 the pool
     * report. actionOk, MyThread.run and myRBChangeListener all branch on this value.
     */
    private ABSRBBtnGroup rbShowDepositStock;
    private JLabel lblShowDepositStock;
    
    /**
     * Shown only in mode 2, where its selection supplies the business unit ID for the pool report.
     * Mode 1 takes the current business unit from ABSSettings instead.
     */
    private BusinessUnitComboBox cmbBusinessUnit;
    private JLabel lblBusinessUnit;
    
    private JLabel lblFromCustomer;
    private JLabel lblToCustomer;
    /**
     * Customer range bounds. Changing either one resets the department and wearer ranges through
     * checkCustomerSelection.
     */
    private JABSCustomerSearchField srfFromCustomer;
    private JABSCustomerSearchField srfToCustomer;
    /**
     * Unchecked by default, so the customer range starts filled with minCustomer and maxCustomer.
     */
    private JABSCheckBox cbAllCustomers;
    
    private JLabel lblFromDepartment;
    private JLabel lblToDepartment;
    /**
     * Department range; it can only be unlocked when both customer bounds are the same customer,
     * because the departments are loaded for that one customer.
     */
    private DepartmentComboBox cmbFromDepartment;
    private DepartmentComboBox cmbToDepartment;
    private JABSCheckBox cbAllDepartments;
    
    private JLabel lblFromWearer;
    private JLabel lblToWearer;
    /**
     * Wearer range, searched within the from-customer once unlocked; it is subject to the same
     * single-customer rule as departments.
     */
    private JABSWearerEmploymentSearchField srfFromWearer;
    private JABSWearerEmploymentSearchField srfToWearer;
    private JABSCheckBox cbAllWearers;
    
    private JLabel lblFromProductGroup;
    private JLabel lblToProductGroup;
    /**
     * Product group range. Whenever both bounds hold a value, checkProductGroupSelection resets
     * the product range.
     */
    private ProductGroupComboBox cmbFromProductGroup;
    private ProductGroupComboBox cmbToProductGroup;
    private JABSCheckBox cbAllProductGroups;
    
    private JLabel lblFromProduct;
    private JLabel lblToProduct;
    /**
     * Product range, filtered by a product group ID when one is chosen; its 'All' checkbox is
     * locked until a single group is picked.
     */
    private JABSProductSearchField srfFromProduct;
    private JABSProductSearchField srfToProduct;
    private JABSCheckBox cbAllProducts;
    
    private JLabel lblFromSize;
    private JLabel lblToSize;
    /**
     * Size range, loaded for the from-product and only unlockable when both product bounds are
     * equal.
     */
    private SizeDefinitionComboBox cmbFromSize;
    private SizeDefinitionComboBox cmbToSize;
    private JABSCheckBox cbAllSizes;
   
    
    private JLabel lblSelectOnly;
    /**
     * Filter checkboxes used only by the mode 1 report; mode 2 forces them off and disables them.
     */
    private JABSCheckBox cbGarmentsToTakeOut;
    private JABSCheckBox cbInactiveWearers;
    private JABSCheckBox cbPrintIDCode;
    private JABSCheckBox cbSelections;
    /**
     * Chooses preview or direct print. Its default comes from the stored print configuration of
     * the report file for the current mode.
     */
    private JABSCheckBox cbPreview;
    
    /**
     * Lowest and highest customer, loaded once in fillDefaults. setCustomerSelectionEnabled puts
     * them back into the range fields whenever 'All customers' is unchecked, so they act as the
     * default bounds.
     */
    Customer minCustomer;
    Customer maxCustomer;    
    
    /**
     * Server integer setting read in initializeMainPanel, where 0 hides the mode radio group so
     * the dialog stays in mode 1. Being static, it is shared by all instances and overwritten each
     * time a dialog is built; if the read fails it keeps its previous value.
     */
    private static int settingAllowDepositStockPool = 0;
    
    /**
     * Only sets the title after the base dialog is built; the title text comes from res, so the
     * bundle has to be loaded during super(f).
     */
    public ReportDepositStockForm(Frame f) throws Exception{
        super(f);
        this.setTitle(res.getString("titleDepositStockReport"));
    }
    
    /**
     * Sets the starting state once all widgets exist. The customer range spans the lowest to
     * highest customer of the current business unit. Department and wearer ranges start on 'All'
     * and can only be unlocked when both bounds are the same customer. Products start on 'All',
     * and preview follows the stored print configuration. The customer block sits in its own try,
     * so a failing server call skips the department and wearer setup but still applies the
     * remaining defaults.
     */
    private void fillDefaults(){       
        //MIN AND MAX CUSTOMERS
        try{
            // Both calls are scoped to the current business unit. The null checks below keep
            // departments and wearers locked when either bound is missing.
            minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, false, ABSSettings.getCurrentBusinessUnit().getID(), true, null);
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer);
            cbAllDepartments.setSelected(true);            
            // Department filtering needs a single customer. For example, min and max both customer
            // 100 enable the checkbox, while min 100 and max 250 leave it disabled.
            cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
            setDepartmentSelectionEnabled(false);
            cbAllWearers.setSelected(true);
            cbAllWearers.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
            setWearerSelectionEnabled(false);
        }catch(Exception e){
            ExceptionHandler.handle(e);
        } 
        // Left unchecked while the fields stay enabled, so the user sees and can edit the min/max
        // customers just loaded.
        cbAllCustomers.setSelected(false); 
        cbAllProducts.setSelected(true);
        setProductSelectionEnabled(false);
        cbGarmentsToTakeOut.setSelected(false);
        cbInactiveWearers.setSelected(false);
        cbPrintIDCode.setSelected(true);
        cbSelections.setSelected(true);      
        // Looks up a saved print configuration for this form and report file on this workstation.
        // When there is none, preview defaults to on.
        FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDepositStock", "DepositStock.rpt", ABSSettings.getWorkstationSettings());
        cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
    }   
    
    
    /**
     * Locks or unlocks the product range and always resets sizes to 'All'. Both product fields are
     * set to null on every call, so toggling the checkbox discards any chosen products.
     */
    private void setProductSelectionEnabled(boolean enabled){
        srfFromProduct.setEnabled(enabled);
        srfToProduct.setEnabled(enabled);
        srfFromProduct.setPersistentObject(null);
        srfToProduct.setPersistentObject(null);
        // Locked state: sizes are forced to 'All' and locked, the group filter is set to -1 in
        // place of a group ID, and the fields are cleared.
        if (!enabled){
            cbAllSizes.setSelected(true);
            cbAllSizes.setEnabled(false);
            setSizeSelectionEnabled(false);
            srfFromProduct.setFilterForProductGroup(-1);
            srfToProduct.setFilterForProductGroup(-1);
            srfFromProduct.clearField();
            srfToProduct.clearField();
        }else{
            // Unlocked state: sizes stay on 'All' with their combos cleared until the user picks
            // products.
            cbAllSizes.setSelected(true);
            setSizeSelectionEnabled(false);
            // Unlocks the size checkbox only when both product bounds are the same product;
            // otherwise its enabled state is left as it was.
            if (srfFromProduct.getSelectedProduct()!= null && srfToProduct.getSelectedProduct()!= null){
                cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
            }
            // When a product group range is set, both product searches are filtered by the ID of
            // the group in the from-combo.
            if (cmbFromProductGroup.getSelectedItem() != null && cmbToProductGroup.getSelectedItem() != null){
                srfFromProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
                srfToProduct.setFilterForProductGroup(((ProductGroup)cmbFromProductGroup.getSelectedItem()).getID());
            }
        }

    }
    
    /**
     * Locking clears both size combos. Unlocking loads the sizes of the from-product, with the
     * from-combo on the first entry and the to-combo on the last, so the starting range covers
     * every size of that product.
     */
    private void setSizeSelectionEnabled(boolean enabled){
         cmbFromSize.setEnabled(enabled);
         cmbToSize.setEnabled(enabled);
         if (!enabled){
             cmbFromSize.clearField();
             cmbToSize.clearField();
         }
         if (enabled){
            // If either product is missing, the combos stay enabled but nothing is loaded.
            if (srfFromProduct.getSelectedProduct() == null || srfToProduct.getSelectedProduct() == null){
                return;
            }            
            // Both combos use the from-product's ID. cbAllSizes is unlocked by
            // checkProductSelection only when the two products are equal, in which case this is
            // also the to-product's size list.
            cmbFromSize.refresh(srfFromProduct.getSelectedProduct().getID());    
            cmbFromSize.setSelectedIndex(0);
            cmbToSize.refresh(srfFromProduct.getSelectedProduct().getID());    
            cmbToSize.setSelectedIndex(cmbToSize.getModel().getSize()-1);                                
         }
    }    
    
   
    /**
     * Called with the negation of cbAllCustomers. Disabling clears both fields, and enabling
     * restores minCustomer and maxCustomer. Either way, checkCustomerSelection then resets
     * departments and wearers to 'All' and decides whether they can be unlocked; with cleared
     * fields they stay locked.
     */
    private void setCustomerSelectionEnabled(boolean enabled){        
        if (!enabled){
           srfFromCustomer.clearField();
           srfToCustomer.clearField();
        }
        srfFromCustomer.setEnabled(enabled);
        srfToCustomer.setEnabled(enabled);        
        if (enabled){
            srfFromCustomer.setPersistentObject(minCustomer);
            srfToCustomer.setPersistentObject(maxCustomer); 
        }        
        
        // Runs last so the lock decision sees the customer values just set or cleared.
        checkCustomerSelection();       
    }
    
    /**
     * Locks or unlocks the department range, and the mandatory flag follows the enabled state.
     * Departments are loaded for the from-customer only, which matches the rule in
     * checkCustomerSelection that this range can only be unlocked for a single customer.
     */
    private void setDepartmentSelectionEnabled(boolean enabled){
      cmbFromDepartment.setEnabled(enabled);
      cmbToDepartment.setEnabled(enabled);
      
      if (!enabled){
          cmbFromDepartment.setNotNull(false);
          cmbToDepartment.setNotNull(false);
          cmbFromDepartment.setSelectedItem(null);
          cmbToDepartment.setSelectedItem(null);
      }
      if (enabled){
        cmbFromDepartment.setNotNull(true);
        cmbToDepartment.setNotNull(true);
        // Leaves both combos enabled and empty if either customer is missing.
        if (srfFromCustomer.getSelectedCustomer() == null || srfToCustomer.getSelectedCustomer() == null) return;
        cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
        cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
        // From starts at the first department and to at the last, so the starting range covers all
        // of the customer's departments.
        cmbFromDepartment.setSelectedIndex(0);
        cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize()-1);
      }
    }
    
    /**
     * Unlike departments, wearers are not preloaded. Unlocking only marks the fields mandatory and
     * restricts their search to the from-customer, leaving both bounds empty until the user picks
     * them.
     */
    private void setWearerSelectionEnabled(boolean enabled){
      srfFromWearer.setEnabled(enabled);
      srfToWearer.setEnabled(enabled);
      
       if (!enabled){
          srfFromWearer.setNotNull(false);
          srfToWearer.setNotNull(false);
          srfFromWearer.setPersistentObject(null);
          srfToWearer.setPersistentObject(null);
      }
      if (enabled){
        srfFromWearer.setNotNull(true);
        srfToWearer.setNotNull(true);
        // Both searches use the from-customer, which matches the single-customer rule enforced by
        // checkCustomerSelection.
        srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
        srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
      }  
    }

    /**
     * Locking clears both group selections. Unlocking reloads both group lists, spans first to
     * last entry, then calls checkProductGroupSelection; because both bounds now hold a value,
     * that resets products to 'All'.
     */
    private void setProductGroupSelectionEnabled(boolean enabled){
        cmbFromProductGroup.setEnabled(enabled);
        cmbToProductGroup.setEnabled(enabled);        
    	
      if (!enabled){
          cmbFromProductGroup.setNotNull(false);
          cmbToProductGroup.setNotNull(false);
          cmbFromProductGroup.setSelectedItem(null);
          cmbToProductGroup.setSelectedItem(null);
      }
      if (enabled){
        cmbFromProductGroup.setNotNull(true);
        cmbToProductGroup.setNotNull(true);   
        cmbFromProductGroup.refresh();
        cmbToProductGroup.refresh();
        cmbFromProductGroup.setSelectedIndex(0);
        cmbToProductGroup.setSelectedIndex(cmbToProductGroup.getModel().getSize()-1);
        checkProductGroupSelection();
      }
    }
    
    /**
     * Builds every widget, attaches listeners, lays the widgets out on mainPanel and applies
     * fillDefaults at the end. fillDefaults must come last because it touches fields from every
     * section.
     */
    public void initializeMainPanel() throws Exception{
     
        try{
            // Read before the radio group is built so the group can be hidden when the setting is
            // 0. A failure is reported and the dialog is still built.
            settingAllowDepositStockPool = ProxyAppServer.getInstance().getIntegerSettingValue("ALLOWDEPOSITSTOCKPOOL");
        }catch(Exception e){
            ExceptionHandler.handle(e);
        }
        
        res = ABSResourceBundle.getBundle("ReportDepositStockForm_Res");
        
        lblShowDepositStock = new JLabel(res.getString("lblShowDepositStock"));
        // Mode 1 is selected before the listener is attached, so the initial mode 1 layout is set
        // directly below (business unit hidden, customer rows visible) rather than by the
        // listener.
        rbShowDepositStock = new ShowDepositStockRBBtnGroup().createABSRBBtnGroup();
        rbShowDepositStock.setSelectedValue(1);
        rbShowDepositStock.addPropertyChangeListener(new myRBChangeListener()); 
        if (settingAllowDepositStockPool==0){
            lblShowDepositStock.setVisible(false); 
            rbShowDepositStock.setVisible(false);
        }
        
        lblBusinessUnit = new JLabel(res.getString("lblBusinessUnit"));
        cmbBusinessUnit = BusinessUnitComboBox.createComboBox();
        cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Hidden until mode 2 is picked. It is preselected to the current business unit, so
        // actionOk has an ID even if the user never changes it.
        cmbBusinessUnit.refreshForCurrentUserGroup(-1);
        lblBusinessUnit.setVisible(false);
        cmbBusinessUnit.setVisible(false);
        cmbBusinessUnit.setSelectedItemByID(ABSSettings.getCurrentBusinessUnit().getID());
        
        lblFromCustomer = new JLabel();
        lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
        srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setNotNull(true);
        srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
        srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Each customer field reruns checkCustomerSelection on every action, so picking a customer
        // resets the department and wearer ranges to 'All'.
        srfFromCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              checkCustomerSelection();                
            }
        });
        
        lblToCustomer = new JLabel();
        lblToCustomer.setText(res.getString("to"));
        srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setNotNull(true);
        srfToCustomer.setFilterForProcessedOrDefaultBU(true);
        srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              checkCustomerSelection();  
            }
        });
        
        linkFromToField(srfFromCustomer, srfToCustomer);
        
        cbAllCustomers = new JABSCheckBox();
        cbAllCustomers.setText(res.getString("lblAll"));
        cbAllCustomers.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
               setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
            }
        });  
        
        lblFromDepartment = new JLabel();
        lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
        cmbFromDepartment = DepartmentComboBox.createComboBox();
        cmbFromDepartment.setNotNull(true);
        cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblToDepartment = new JLabel();
        lblToDepartment.setText(res.getString("to"));
        cmbToDepartment = DepartmentComboBox.createComboBox();
        cmbToDepartment.setNotNull(true);
        cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        linkFromToField(cmbFromDepartment, cmbToDepartment);
        
        cbAllDepartments = new JABSCheckBox();
        cbAllDepartments.setText(res.getString("lblAll"));
        // Unchecking loads the single customer's departments and spans them first to last.
        // Checking clears both combos.
        cbAllDepartments.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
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
        lblToWearer.setText(res.getString("to"));
        srfToWearer = new JABSWearerEmploymentSearchField();
        srfToWearer.setNotNull(true);
        srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);  
        srfToWearer.setFilterForActive(false);
        linkFromToField(srfFromWearer, srfToWearer);
        cbAllWearers = new JABSCheckBox();
        cbAllWearers.setText(res.getString("lblAll"));
        // Unchecking makes the wearer fields mandatory and scopes them to the from-customer;
        // checking empties them.
        cbAllWearers.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setWearerSelectionEnabled(!cbAllWearers.isSelected());
            }
        });     
        
        lblFromProductGroup = new JLabel();
        lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
        lblToProductGroup = new JLabel();
        lblToProductGroup.setText(res.getString("to"));
        // Both group combos load their lists at once. On every change they call
        // checkProductGroupSelection, which resets the product range and unlocks it only when both
        // groups match.
        cmbFromProductGroup = ProductGroupComboBox.createComboBox();
        cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromProductGroup.refresh();
        cmbFromProductGroup.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          checkProductGroupSelection();
         }
        });
        
        cmbToProductGroup = ProductGroupComboBox.createComboBox();
        cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToProductGroup.refresh();
        cmbToProductGroup.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          checkProductGroupSelection();
         }
        });

        cbAllProductGroups = new JABSCheckBox(res.getString("lblAll"));
        // Unchecking reloads and spans the group lists; checking clears them, which leaves the
        // product range untouched.
        cbAllProductGroups.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                 setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());        
            }
        });
        // Runs before the checkbox is checked. The locked state clears both group selections, so
        // any change events from that find null selections and make checkProductGroupSelection
        // return without effect.
        setProductGroupSelectionEnabled(false);
        cbAllProductGroups.setSelected(true);                
        
        lblFromProduct = new JLabel();
        lblFromProduct.setText(res.getString("lblFromProduct_Text"));
        srfFromProduct = new JABSProductSearchField();
        srfFromProduct.setNotNull(true);
        srfFromProduct.setType('B');
        srfFromProduct.setAllowedTypesOfMerchandize(1,2,4,3);
        srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Both product fields call checkProductSelection, which unlocks the size range when the
        // two products are equal.
        srfFromProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              checkProductSelection();
            }
        });
        
        lblToProduct = new JLabel();
        lblToProduct.setText(res.getString("to"));
        srfToProduct = new JABSProductSearchField();
        srfToProduct.setNotNull(true);
        srfToProduct.setType('B');
        srfToProduct.setAllowedTypesOfMerchandize(1,2,4,3);
        srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfToProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              checkProductSelection();
            }
        });
        
         linkFromToField(srfFromProduct, srfToProduct);
         
        cbAllProducts = new JABSCheckBox();
        cbAllProducts.setText(res.getString("lblAll"));
        cbAllProducts.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
               setProductSelectionEnabled(!cbAllProducts.isSelected());
            }
        });  
        // Products stay locked until a single product group is chosen; checkProductGroupSelection
        // is what unlocks this checkbox.
        cbAllProducts.setEnabled(false); 
        
        lblFromSize = new JLabel();
        lblFromSize.setText(res.getString("lblFromSize_Text"));
        cmbFromSize = SizeDefinitionComboBox.createComboBox();
        cmbFromSize.setNotNull(true);
        cmbFromSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFromSize.setNotNull(true);
        
        lblToSize = new JLabel();
        lblToSize.setText(res.getString("to"));
        cmbToSize = SizeDefinitionComboBox.createComboBox();
        cmbToSize.setNotNull(true);
        cmbToSize.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbToSize.setNotNull(true);
        
        linkFromToField(cmbFromSize, cmbToSize);
        
        cbAllSizes = new JABSCheckBox();
        cbAllSizes.setText(res.getString("lblAll"));
        // Unchecking loads the from-product's sizes and spans them first to last; checking clears
        // both combos.
        cbAllSizes.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setSizeSelectionEnabled(!cbAllSizes.isSelected());
            }
        });              
               
            
        lblMiscellaneousSelection = new JABSFaddingLabel();
        lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));                       
              
        lblSelectOnly = new JLabel();
        lblSelectOnly.setText(res.getString("lblSelectOnly_Text"));
        cbGarmentsToTakeOut = new JABSCheckBox();
        cbGarmentsToTakeOut.setText(res.getString("cbGarmentsToTakeOut_Text"));
        cbInactiveWearers = new JABSCheckBox();
        cbInactiveWearers.setText(res.getString("cbInactiveWearers_Text"));
        cbPrintIDCode = new JABSCheckBox();
        cbPrintIDCode.setText(res.getString("cbPrintIDCode_Text"));
        cbSelections = new JABSCheckBox();
        cbSelections.setText(res.getString("cbSelections_Text"));
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview_Text"));                    
            
            
        // Grid rows start at 1 and advance with row++ on the last component of each row. Columns 2
        // and 6 hold the from and to fields, each two columns wide, and column 9 holds the 'All'
        // checkbox.
        mainPanel = new ABSGridBagPanel();
        int row = 1;
        // Row 1 holds the mode label and both radio buttons; they keep their grid cells even when
        // hidden by the pool setting.
        mainPanel.addComponent(lblShowDepositStock, row, 1);
        mainPanel.addComponent(rbShowDepositStock.getRBButton(1), row, 2);
        mainPanel.addComponent(rbShowDepositStock.getRBButton(2), row++, 3);
        
        //for PoolItems report
        mainPanel.addComponent(lblBusinessUnit, row, 1);
        // The business unit row and the customer, department and wearer rows each have their own
        // rows. The mode listener toggles visibility instead of moving components.
        mainPanel.addComponent(cmbBusinessUnit, row++, 2, 2, 1);
        
        //for NonPoolItems report
        mainPanel.addComponent(lblFromCustomer, row, 1);
        mainPanel.addComponent(srfFromCustomer, row, 2, 2, 1);
        mainPanel.addComponent(lblToCustomer, row, 5);
        mainPanel.addComponent(srfToCustomer, row, 6, 2, 1);
        mainPanel.addComponent(cbAllCustomers, row++, 9, 1, 1);
        mainPanel.addComponent(lblFromDepartment, row, 1);
        mainPanel.addComponent(cmbFromDepartment, row, 2, 2, 1);
        mainPanel.addComponent(lblToDepartment, row, 5);
        mainPanel.addComponent(cmbToDepartment, row, 6, 2, 1);
        mainPanel.addComponent(cbAllDepartments, row++, 9, 1, 1);
        mainPanel.addComponent(lblFromWearer, row, 1);
        mainPanel.addComponent(srfFromWearer, row, 2, 2, 1);
        mainPanel.addComponent(lblToWearer, row, 5);
        mainPanel.addComponent(srfToWearer, row, 6, 2, 1);
        mainPanel.addComponent(cbAllWearers, row++, 9, 1, 1);
        
        mainPanel.addComponent(lblFromProductGroup, row, 1);
        mainPanel.addComponent(cmbFromProductGroup, row, 2, 2, 1);
        mainPanel.addComponent(lblToProductGroup, row, 5);
        mainPanel.addComponent(cmbToProductGroup, row, 6, 2, 1);
        mainPanel.addComponent(cbAllProductGroups, row++, 9, 1, 1);
        
        mainPanel.addComponent(lblFromProduct, row, 1);
        mainPanel.addComponent(srfFromProduct, row, 2, 2, 1);
        mainPanel.addComponent(lblToProduct, row, 5);
        mainPanel.addComponent(srfToProduct, row, 6, 2, 1);
        mainPanel.addComponent(cbAllProducts, row++, 9, 1, 1);
        mainPanel.addComponent(lblFromSize, row, 1);
        mainPanel.addComponent(cmbFromSize, row, 2, 2, 1);
        mainPanel.addComponent(lblToSize, row, 5);
        mainPanel.addComponent(cmbToSize, row, 6, 2, 1);
        mainPanel.addComponent(cbAllSizes, row++, 9, 1, 1);
    
        // Section heading that spans the width of the range columns.
        mainPanel.addFilledComponent(lblMiscellaneousSelection, row++, 1, 9, 1, 2);    
        
        // The two mode 1 checkboxes share rows with print ID and selections; preview sits alone in
        // the last row.
        mainPanel.addComponent(lblSelectOnly, row, 1);
        mainPanel.addComponent(cbGarmentsToTakeOut, row, 2, 3, 1);
        mainPanel.addComponent(cbPrintIDCode, row++, 6, 3, 1);
        mainPanel.addComponent(cbInactiveWearers, row, 2, 3, 1);
        mainPanel.addComponent(cbSelections, row++, 6, 3, 1);
        
        mainPanel.addComponent(cbPreview, row++, 6, 3, 1);
        
        // Applied after layout so every field it sets already exists.
        fillDefaults();
    }
          
    /**
     * Checks each section in order and stops at the first problem with an error dialog, returning
     * false. A range left on 'All', or a customer, department or wearer range in pool mode, gets
     * bounds wide enough to match everything: 0 to 999999999999 for customer and wearer numbers, 0
     * to 999999 for departments, and a space to twelve Zs for codes. Returns true once the print
     * thread is started; the report runs asynchronously and MyThread reports its own failures.
     */
    public boolean actionOk() {    	
        long businessUnitID = -1;
        // In mode 1 the combo is hidden but still preselected, so its ID is normally read anyway;
        // MyThread ignores it in mode 1. Only mode 2 refuses an empty selection.
        if (cmbBusinessUnit.getSelectedItem() != null) {
            businessUnitID = ((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
        }else if (rbShowDepositStock.getSelectedValue() == 2){
            JOptionPane.showMessageDialog(this, res.getString("msgBusinessUnit"),
                res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                
         return false;
        }        
        
        long minCustomerNo;
        long maxCustomerNo;
        // Customer numbers are compared, not IDs. For example, a from-customer with number 120 and
        // a to-customer with number 80 are rejected with msgMaxCustomer1, while 80 to 120 passes.
        if(!cbAllCustomers.isSelected() && rbShowDepositStock.getSelectedValue() == 1){
           if(srfFromCustomer.getSelectedCustomer() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber(); 
            if(srfToCustomer.getSelectedCustomer() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
           maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
            if (maxCustomerNo < minCustomerNo){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } 
        }else{
            // Used when 'All' is checked or in pool mode, where these rows are hidden and the pool
            // report does not receive them.
            minCustomerNo = 0;
            maxCustomerNo = 999999999999L;
        }
        
        long minDepartmentCode;
        long maxDepartmentCode;
        // Department numbers of the chosen items are compared the same way as customer numbers,
        // and an inverted range is refused.
        if(!cbAllDepartments.isSelected() && rbShowDepositStock.getSelectedValue() == 1){
           if(cmbFromDepartment.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minDepartmentCode = ((Department)cmbFromDepartment.getSelectedItem()).getNumber();
            if(cmbToDepartment.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxDepartmentCode = ((Department)cmbToDepartment.getSelectedItem()).getNumber();         
            if (maxDepartmentCode < minDepartmentCode){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } 
        }else {
            minDepartmentCode = 0;
            maxDepartmentCode = 999999;
        }
        
        long minWearerNo;
        long maxWearerNo;
        // Bounds are the wearer numbers behind the selected employments, so two employments of the
        // same wearer give an equal min and max.
        if(!cbAllWearers.isSelected() && rbShowDepositStock.getSelectedValue() == 1){
           if(srfFromWearer.getPersistentObject() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minWearerNo = ((WearerEmployment)srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();             
            if(srfToWearer.getPersistentObject() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            maxWearerNo = ((WearerEmployment)srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
            
            if (maxWearerNo < minWearerNo){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);                
                return false;
            }           
        }else{
           minWearerNo = 0;
           maxWearerNo = 999999999999L;
        }      
        String minProductGroup;
        String maxProductGroup;
        // Product group codes are compared as strings with String.compareTo, so "10" sorts before
        // "9". This check and the wide bounds below rely on that ordering.
        if(!cbAllProductGroups.isSelected()){
           if(cmbFromProductGroup.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMinProductGroup"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }  
           minProductGroup = ((ProductGroup)cmbFromProductGroup.getSelectedItem()).getCode();
            if(cmbToProductGroup.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroup"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
           maxProductGroup = ((ProductGroup)cmbToProductGroup.getSelectedItem()).getCode();
            if (minProductGroup.compareTo(maxProductGroup) > 0){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProductGroupDifference"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } 
        }else{
            // A single space sorts before digits and letters, and twelve Zs sort after any code of
            // digits and uppercase letters up to that length, so this pair spans such codes.
            minProductGroup = " ";
            maxProductGroup = "ZZZZZZZZZZZZ";
        }
        
        String minProduct;
        String maxProduct;
        if(!cbAllProducts.isSelected()){
           if(srfFromProduct.getSelectedProduct() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMinProduct"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minProduct = srfFromProduct.getSelectedProduct().getCode(); 
            if(srfToProduct.getSelectedProduct() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
           maxProduct = srfToProduct.getSelectedProduct().getCode();
            // Same lexicographic check as for groups. For example, from "B200" to "A100" is
            // refused because "B200".compareTo("A100") > 0.
            if (minProduct.compareTo(maxProduct) > 0){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxProduct1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } 
        }else{
            minProduct = " ";
            maxProduct = "ZZZZZZZZZZZZ";
        }
  
        String minSize;
        String maxSize;
        if(!cbAllSizes.isSelected()){
           if(cmbFromSize.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMinSize"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            minSize = ((SizeDefinition)cmbFromSize.getSelectedItem()).getCode(); 
            if(cmbToSize.getSelectedItem() == null){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
           maxSize = ((SizeDefinition)cmbToSize.getSelectedItem()).getCode();
            // Size codes use the same string ordering and the same wide bounds as product codes.
            if (minSize.compareTo(maxSize) > 0){
                JOptionPane.showMessageDialog(this, res.getString("msgMaxSize1"),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            } 
        }else{
            minSize = " ";
            maxSize = "ZZZZZZZZZZZZ";
        }
     
        //other params
        boolean GarmentsToTakeOut;
        boolean InactiveWearers;
        boolean PrintIDCode;
        boolean selections;
        boolean preview;
        
        // Captured now so the thread does not read these checkboxes later.
        GarmentsToTakeOut = cbGarmentsToTakeOut.isSelected();
        InactiveWearers = cbInactiveWearers.isSelected();
        PrintIDCode = cbPrintIDCode.isSelected();
        selections = cbSelections.isSelected();
        preview = cbPreview.isSelected();
        
        //language
        Language language = null;
        // Uses the user's language when it translates descriptions, otherwise the plant language
        // of the current business unit. The object is then reloaded from the server; if that
        // fails, the error is reported and the unreloaded object's code is used.
        if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
            language = ABSSettings.getCurrentLanguage();
        }else{
            language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
        }
        //refresh language:
        try{
            language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(),Language.class);
        }catch(Exception ex){
            ExceptionHandler.handle(ex);
        }
        String languageCode = language.getCode();

        // Every value the thread needs is captured here; only the report mode is read from the
        // radio group later, in run. An exception while creating or starting the thread keeps the
        // dialog open by returning false.
        try {            
            new MyThread(businessUnitID, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minWearerNo,maxWearerNo,
                            minProductGroup, maxProductGroup, minProduct, maxProduct, minSize, maxSize, 
                            GarmentsToTakeOut, InactiveWearers, PrintIDCode, selections, preview, languageCode).start();
        }catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }        
        return true;
    } 
    
    /**
     * Thread that turns the captured selection into report parameters and sends the report to the
     * printing engine, so actionOk returns without waiting for the report.
     */
    private class MyThread extends Thread {
        
        long businessUnitID;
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
        
        boolean GarmentsToTakeOut;
        boolean InactiveWearers;
        boolean PrintIDCode;
        boolean selections;
        boolean preview;
        String languageCode;
        
            
        MyThread(long businessUnitID, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode,long minWearerNo, long maxWearerNo, 
        			String minProductGroup, String maxProductGroup, String minProduct, String maxProduct, String minSize, String maxSize, 
                	boolean GarmentsToTakeOut, boolean InactiveWearers, boolean PrintIDCode, boolean selections, boolean preview, 
                		String languageCode) throws RemoteException {
            // As a daemon it does not keep the JVM running if the application exits while a report
            // is still being produced.
            setDaemon(true);          
         
            this.businessUnitID = businessUnitID;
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
            
            this.GarmentsToTakeOut = GarmentsToTakeOut;
            this.InactiveWearers = InactiveWearers;
            this.PrintIDCode = PrintIDCode;
            this.selections = selections;
            this.preview = preview;
            this.languageCode = languageCode;            
        }
        
        /**
         * The mode is read from the radio group at run time, not captured. Mode 1 passes every
         * range plus the current business unit ID; mode 2 passes only the group, product, size,
         * print and language parameters, with the business unit from the combo. Parameter values
         * are strings, so numbers and booleans go through String.valueOf; for example, true
         * becomes "true".
         */
        public void run() {
            try {     
                ReportEngineNew ren;                
                if (rbShowDepositStock.getSelectedValue() == 1){
                    ren = new ReportEngineNew("DepositStock.rpt");
                    ren.setParameter("{?PARAM_MIN_CUSTOMER}",String.valueOf(minCustomerNo));
                    ren.setParameter("{?PARAM_MAX_CUSTOMER}",String.valueOf(maxCustomerNo));
                    ren.setParameter("{?PARAM_MIN_DEPARTMENT}",String.valueOf(minDepartmentCode));
                    ren.setParameter("{?PARAM_MAX_DEPARTMENT}",String.valueOf(maxDepartmentCode));
                    ren.setParameter("{?PARAM_MIN_WEARER}",String.valueOf(minWearerNo));
                    ren.setParameter("{?PARAM_MAX_WEARER}",String.valueOf(maxWearerNo));
                    ren.setParameter("{?PARAM_MIN_PRODUCTGR}",minProductGroup);
                    ren.setParameter("{?PARAM_MAX_PRODUCTGR}",maxProductGroup);
                    ren.setParameter("{?PARAM_MIN_PRODUCT}",minProduct);
                    ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct);
                    ren.setParameter("{?PARAM_MIN_SIZE}",minSize);
                    ren.setParameter("{?PARAM_MAX_SIZE}",maxSize);          
                    // Plant name and business unit ID are taken from ABSSettings when the thread
                    // runs, not from the combo.
                    ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                    ren.setParameter("{?PARAM_BUSINESSUNITID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));
                    ren.setParameter("{?PARAM_TAKEOUT}",String.valueOf(GarmentsToTakeOut));            
                    ren.setParameter("{?PARAM_INACTIVEWEARERS}",String.valueOf(InactiveWearers));
                    ren.setParameter("{?PARAM_PRINTID}",String.valueOf(PrintIDCode));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));
                    ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));     
                } else {
                    // The pool report ignores the customer, department, wearer, take-out and
                    // inactive-wearer values captured in actionOk.
                    ren = new ReportEngineNew("DepositPoolStock.rpt");
                    ren.setParameter("{?PARAM_MIN_PRODUCTGR}",minProductGroup);
                    ren.setParameter("{?PARAM_MAX_PRODUCTGR}",maxProductGroup);
                    ren.setParameter("{?PARAM_MIN_PRODUCT}",minProduct);
                    ren.setParameter("{?PARAM_MAX_PRODUCT}",maxProduct);
                    ren.setParameter("{?PARAM_MIN_SIZE}",minSize);
                    ren.setParameter("{?PARAM_MAX_SIZE}",maxSize);         
                    ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
                    // Uses the ID captured from the business unit combo in actionOk.
                    ren.setParameter("{?PARAM_BUSINESSUNITID}", String.valueOf(businessUnitID));
                    ren.setParameter("{?PARAM_PRINTID}",String.valueOf(PrintIDCode));
                    ren.setParameter("{?PARAM_SHOW_SELECTION}",String.valueOf(selections));  
                    ren.setParameter("{?PARAM_LANGUAGECODE}",String.valueOf(languageCode));     
                }
                // Direct print or preview follows the checkbox captured in actionOk. Exceptions
                // from either path go to ExceptionHandler instead of escaping the thread.
                if(!preview)
                    PrintingEngineManager.getInstance().print(ren);
                else
                    PrintingEngineManager.getInstance().printPreview(ren);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }
    
     /**
      * Any change to either customer bound resets the department and wearer ranges to 'All' and
      * locks them. Their 'All' checkboxes become usable only when both bounds are the same
      * customer, since departments and wearers are loaded for one customer; with either bound
      * empty they stay disabled.
      */
     public void checkCustomerSelection(){
        cbAllDepartments.setSelected(true);
        cbAllWearers.setSelected(true);
        setDepartmentSelectionEnabled(false);
        setWearerSelectionEnabled(false);
        if (srfFromCustomer.getSelectedCustomer() != null && srfToCustomer.getSelectedCustomer() != null){                            
            cbAllDepartments.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
            cbAllWearers.setEnabled(srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer()));
        }else{
            cbAllDepartments.setEnabled(false);
            cbAllWearers.setEnabled(false);
        }
     }
     
    /**
     * Unlocks the size range only when both products are equal. For example, from P1 to P1 enables
     * it and from P1 to P2 disables it; if either bound is empty, the checkbox keeps its current
     * enabled state.
     */
    public void checkProductSelection(){
        if (srfFromProduct.getSelectedProduct()!= null && srfToProduct.getSelectedProduct()!= null){
                cbAllSizes.setEnabled(srfFromProduct.getSelectedProduct().equals(srfToProduct.getSelectedProduct()));
            }
    }
    
    /**
     * Defines the two mode options: value 1 with the rbNonPoolItems label and value 2 with the
     * rbPoolItems label. These are the values that actionOk, run and the change listener compare
     * against.
     */
    private class ShowDepositStockRBBtnGroup extends ABSRBBtnGroupModel{       
        ShowDepositStockRBBtnGroup(){
             if (res==null){
                     res = ABSResourceBundle.getBundle("ReportDepositStock_Res");
            }
            optionValues = new int[2];
            optionText = new String[2];

            optionValues[0] = 1;
            optionText[0] = res.getString("rbNonPoolItems");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("rbPoolItems");            
        }
    }
    
   /**
    * Swaps the visible sections when the mode changes. Mode 1 shows the customer, department and
    * wearer rows and re-enables the take-out and inactive-wearer checkboxes; mode 2 shows the
    * business unit, hides those rows and forces both checkboxes off. Each branch reloads the
    * preview default from the print configuration of the report file that mode prints. Hidden
    * fields keep their values, but actionOk ignores them in mode 2.
    */
   private class myRBChangeListener implements PropertyChangeListener{
        
        public void propertyChange(PropertyChangeEvent evt) {
            if(evt.getSource() == rbShowDepositStock){ 
                if(rbShowDepositStock.getSelectedValue() == 1){
                    lblBusinessUnit.setVisible(false);
                    cmbBusinessUnit.setVisible(false);                    
                    lblFromCustomer.setVisible(true);
                    lblToCustomer.setVisible(true);
                    srfFromCustomer.setVisible(true);
                    srfToCustomer.setVisible(true);
                    cbAllCustomers.setVisible(true);
                    lblFromDepartment.setVisible(true);
                    cmbFromDepartment.setVisible(true);
                    lblToDepartment.setVisible(true);
                    cmbToDepartment.setVisible(true);
                    cbAllDepartments.setVisible(true);
                    lblFromWearer.setVisible(true);
                    srfFromWearer.setVisible(true);
                    lblToWearer.setVisible(true);
                    srfToWearer.setVisible(true);
                    cbAllWearers.setVisible(true);
                    cbGarmentsToTakeOut.setVisible(true);
                    cbInactiveWearers.setVisible(true);
                    cbGarmentsToTakeOut.setEnabled(true);
                    cbInactiveWearers.setEnabled(true);
                    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDepositStock", "DepositStock.rpt", ABSSettings.getWorkstationSettings());
                    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
                    
                    cbGarmentsToTakeOut.setEnabled(true);
                    cbInactiveWearers.setEnabled(true);
                    
                }else{
                    lblBusinessUnit.setVisible(true);
                    cmbBusinessUnit.setVisible(true);                    
                    lblFromCustomer.setVisible(false);
                    lblToCustomer.setVisible(false);
                    srfFromCustomer.setVisible(false);
                    srfToCustomer.setVisible(false);
                    cbAllCustomers.setVisible(false);
                    lblFromDepartment.setVisible(false);
                    cmbFromDepartment.setVisible(false);
                    lblToDepartment.setVisible(false);
                    cmbToDepartment.setVisible(false);
                    cbAllDepartments.setVisible(false);
                    lblFromWearer.setVisible(false);
                    srfFromWearer.setVisible(false);
                    lblToWearer.setVisible(false);
                    srfToWearer.setVisible(false);
                    cbAllWearers.setVisible(false);
                    // Unchecked as well as disabled, since the pool report takes no take-out or
                    // inactive-wearer parameter.
                    cbGarmentsToTakeOut.setSelected(false);
                    cbGarmentsToTakeOut.setEnabled(false);
                    cbInactiveWearers.setSelected(false);
                    cbInactiveWearers.setEnabled(false);
                    FormPrintConfiguration fpc = PrintingEngineManager.getInstance().hasPrintConfiguration("ReportDepositStock", "DepositPoolStock.rpt", ABSSettings.getWorkstationSettings());
                    cbPreview.setSelected(fpc != null ? fpc.isPreview() : true);
                }
            }
        }
    }

    /**
     * When both groups are set, resets products to 'All' and locks them, then lets the user unlock
     * products only if both bounds are the same group. For example, groups A to A enable the
     * checkbox, while A to C leave it disabled. With either group empty, nothing changes.
     */
    public void checkProductGroupSelection(){
        if (cmbFromProductGroup.getSelectedItem() != null && cmbToProductGroup.getSelectedItem() != null){
            cbAllProducts.setSelected(true);
            cbAllProducts.setEnabled( cmbFromProductGroup.getSelectedItem().equals(cmbToProductGroup.getSelectedItem()));
            setProductSelectionEnabled(false);                
        }else{
            return;
        }
    }

}
