/*
 * Builds a Swing form that shows one customer's price lists and discount or surcharge lists in two
 * nested tab panes, one table per tab, and loads each table lazily. When a customer is mapped to
 * the screen, mapObjectToScreen clears every table, resets the per-table populate flags and loads
 * only the table on the selected tab; the change listeners on the outer and inner tab panes load
 * the others the first time their tab is shown. Optional tabs for three app-server modules come
 * after the ten fixed price tabs, so their indices depend on which modules are on. Six radio
 * groups with companion checkboxes filter the products in the tabs made by buildTablePanel, and
 * changes to them reach the matching table through populateTableByIndex. store asks the editable
 * tables to save their changes one after another.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.forms.billing.PLPCInsurancePriceTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form whose current object is a Customer; each table receives this form as its constructor
 * argument, and the form keeps the shared state (customer, module flags, filter controls) that the
 * tables and listeners read.
 */
public class JPriceListPerCustomer extends JABSPresentationObject {

  /**
   * Number of filter-control slots; indices 0 to 5 match the TABLE_ constants below, and every
   * array of filter controls is sized by it.
   */
  private final static int MAX_NO_OF_TABLES = 6;

  /**
   * Filter controls, one per TABLE_ slot: a caption label, a radio group with values 1, 2 and 3,
   * and a checkbox that only applies while value 3 is selected.
   */
  private JLabel[] lblShowProducts;
  private ABSRBBtnGroup[] btnShowProducts;
  private JABSCheckBox[] cbShowProductsOnlyOwnedBycontract;
  private MyItemListener itemListener;
  /**
   * Cleared by validateCheckBox while it unticks a checkbox in code, so MyItemListener does not
   * reload the table; the radio change that caused the untick already calls populateTableByIndex.
   */
  private boolean shouldPopulate = true;

  /**
   * Slot indices into the filter-control arrays and the argument of getProductSelection and
   * populateTableByIndex; slot 5 is handed to buildTablePanel for both the insurance tab and the
   * budget protection tab.
   */
  public static final int TABLE_WASH = 0;
  public static final int TABLE_RENT = 1;
  public static final int TABLE_REPL = 2;
  public static final int TABLE_SALE = 3;
  public static final int TABLE_EASYCARE = 4;
  public static final int TABLE_PLPC_INSURANCE = 5;

  /**
   * hasEasyCare and hasCustomerInsurancePriceProduct, together with hasBudgetProtection, are read
   * once in initialize and decide which optional tabs exist; hasMASTERACCOUNTMANAGEMENT is fetched
   * lazily by isUseMasterAccManagement, which sets settingRead so the lookup runs once.
   */
  private boolean hasMASTERACCOUNTMANAGEMENT;
  private boolean hasEasyCare;
  private boolean hasCustomerInsurancePriceProduct;
  private boolean settingRead;

  ABSResourceBundle res;

  protected JLabel lblCustomer;
  protected JABSCustomerSearchField srfCustomer;

  protected JLabel lblCurrency;
  protected JABSRedisplayField txtCurrency;

  protected JTabbedPane mainPanel;
  protected JTabbedPane pricesPanel;
  protected PriceListPrioritiesTable priceListPrioritiesTable;
  protected CustomerWashPricesTable customerWashPriceTable;
  protected CustomerRentPricesTable customerRentPriceTable;
  protected CustomerReplacementPricesTable customerReplacementPriceTable;
  protected CustomerSalesPricesTable customerSalesPriceTable;
  protected CustomerWeightPricesTable customerWeightPriceTable;
  protected EmblemTemplateLinePricesTable emblemTemplateLinePriceTable;
  protected EmblemTemplatePricesTable emblemTemplatePriceTable;
  protected CustomerRepairPricesTable customerRepairPriceTable;
  protected CustomerSpecialChargePriceTable customerSpecialChargePriceTable;
  protected CustomerEasyCarePricesTable customerEasyCarePriceTable;
  protected PLPCInsurancePriceTable plpcInsurancePriceTable;
  protected BudgetProtectionPricesTable budgetProtectionPricesTable;

  protected DiscountListPrioritiesTable discountListPrioritiesTable;
  protected CustomerDiscountTable customerWashDiscountTable;
  protected CustomerDiscountTable customerRentDiscountTable;
  protected CustomerWeightDiscountTable customerWeightDiscountTable;

  /**
   * Per-table populate flags: true once the table has been loaded for the current customer. The
   * FocusGained methods check and set them, and clearTables resets every one of them when another
   * customer is shown.
   */
  protected boolean populatePriceListPrioritiesTable = false;
  protected boolean populateCustomerWashPriceTable = false;
  protected boolean populateCustomerRentPriceTable = false;
  protected boolean populateCustomerReplacementPriceTable = false;
  protected boolean populateCustomerSalesPriceTable = false;
  protected boolean populateCustomerWeightPriceTable = false;
  protected boolean populateEmblemTemplateLinePriceTable = false;
  protected boolean populateEmblemTemplatePriceTable = false;
  protected boolean populateCustomerRepairPriceTable = false;
  protected boolean populateDiscountListPrioritiesTable = false;
  protected boolean populateCustomerWashDiscountTable = false;
  protected boolean populateCustomerRentDiscountTable = false;
  protected boolean populateCustomerWeightDiscountTable = false;
  protected boolean populateCustomerSpecialChargePriceTable = false;
  protected boolean populateCustomerEasyCarePriceTable = false;
  protected boolean populatePLPCInsurancePriceTable = false;

  protected javax.swing.JTabbedPane discountsPanel;
  /**
   * Read through isAllowRepairPrices; setting it with setAllowRepairPrices also refreshes the
   * repair table's toolbar.
   */
  private boolean allowRepairPrices;
 /**
  * Customer currently shown; mapObjectToScreen compares its ID to skip a reload, and the two
  * priorities tables and enabledExtendedRadioButtons read it.
  */
 Customer customer;
  protected boolean hasBudgetProtection;
  protected boolean populateBudgetProtectionPricesTable = false;

  public JPriceListPerCustomer() {
    // Starts with an empty Customer so the form always has a current object; setCurrentObject
    // dereferences five price tables, so they must already exist when this runs.
    setCurrentObject(new Customer());
  }


  /**
   * Ignores "selectedItem" notifications, other notifications are handled in the super class.
   *
   * @param evt change event notification
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // Events named selectedItem return before super.propertyChange, so the superclass never reacts
    // to them; every other property is passed through unchanged.
    if (evt.getPropertyName().equals("selectedItem")) {
      return;
    }
    super.propertyChange(evt);

  }

  /**
   * Set the current object to be operated on
   *
   * @param po PersistentObject
   */
  @Override
  public void setCurrentObject(PersistentObject po) {
    super.setCurrentObject(po);
    // The missing-price button is enabled only for a non-null object whose ID is positive; an
    // object with ID 0, for example, disables it on the wash, rent, sales, EasyCare and insurance
    // tables alike.
    customerWashPriceTable.setMissingPriceButtonEnabled(po != null && (po.getID() > 0));
    customerRentPriceTable.setMissingPriceButtonEnabled(po != null && (po.getID() > 0));
    customerSalesPriceTable.setMissingPriceButtonEnabled(po != null && (po.getID() > 0));
    customerEasyCarePriceTable.setMissingPriceButtonEnabled(po != null && (po.getID() > 0));
    plpcInsurancePriceTable.setMissingPriceButtonEnabled(po != null && (po.getID() > 0));
  }

  /**
   * Shows a customer: fills the currency field, empties every table, then loads only the table
   * behind the currently selected tab, leaving the rest to the tab listeners. If the incoming
   * object has the same ID as the customer already shown, the method returns before anything is
   * cleared, so the tables keep their current contents. Any PersistentObject that is not a
   * Customer fails at the cast.
   */
  @Override
  protected void mapObjectToScreen(PersistentObject po) {
    // the displayed context is the same the object exits already.
    if (customer != null && po != null && customer.getID() == po.getID())
      return;
    // It should be save to cast the po now!
    customer = (Customer)po;
    
    // A null customer or a null currency clears the currency field.
    if (customer != null && customer.getCurrency() != null)
    {
      txtCurrency.setText(customer.getCurrency().getCode());
    }
    else
    {
      txtCurrency.setText("");
    }
    // The currency is display-only on this form and is disabled on every mapping, whether or not a
    // customer is present.
    txtCurrency.setEnabled(false);
    
    // refresh the tables:
    clearTables();
    // Index 0 of mainPanel is the prices pane; any other index is treated as the discounts pane,
    // following the addTab order in initialize.
    int index = mainPanel.getSelectedIndex();
    if (index == 0) {
      // Tabs 0 to 9 always exist; 10 to 12 exist only for enabled modules, added in the order
      // EasyCare, insurance, budget protection, so their meaning is resolved from the module
      // flags.
      switch (pricesPanel.getSelectedIndex()) {
          case 0: {
              priceListPrioritiesTableFocusGained();
              priceListPrioritiesTable.displayCounter();
              break;
          }
          case 1: {
              customerWashPriceTableFocusGained();
              customerWashPriceTable.displayCounter();
              break;
          }
          case 2: {
              customerRentPriceTableFocusGained();
              customerRentPriceTable.displayCounter();
              break;
          }
          case 3: {
              customerReplacementPriceTableFocusGained();
              customerReplacementPriceTable.displayCounter();
              break;
          }
          case 4: {
              customerSalesPriceTableFocusGained();
              customerSalesPriceTable.displayCounter();
              break;
          }
          case 5: {
              customerWeightPriceTableFocusGained();
              customerWeightPriceTable.displayCounter();
              break;
          }
          case 6: {
              emblemTemplateLinePriceTableFocusGained();
              emblemTemplateLinePriceTable.displayCounter();
              break;
          }
          case 7: {
              emblemTemplatePriceTableFocusGained();
              emblemTemplatePriceTable.displayCounter();
              break;
          }
          case 8: {
              customerRepairPriceTableFocusGained();
              customerRepairPriceTable.displayCounter();
              break;
          }
          case 9: {
              customerSpecialChargePriceTableFocusGained();
              customerSpecialChargePriceTable.displayCounter();
              break;
          }
          // The second and third optional tabs; optionalPriceTabFocusGained works out which table
          // each one holds.
          case 11:
          case 12: {
              optionalPriceTabFocusGained(pricesPanel.getSelectedIndex());
              break;
          }
          case 10: {
        	  // Tab 10 is the first optional tab present: EasyCare if that module is on, otherwise
        	  // insurance, otherwise budget protection. With none of the three modules on, index
        	  // 10 cannot be selected.
        	  if(hasEasyCare) {
	              customerEasyCarePriceTableFocusGained();
	              customerEasyCarePriceTable.displayCounter();
        	  } else if(hasCustomerInsurancePriceProduct) {
        		  plpcInsurancePriceTableFocusGained();
        		  plpcInsurancePriceTable.displayCounter();      		  
        	  } else if(hasBudgetProtection) {
        		  budgetProtectionPricesTableFocusGained();
         		  budgetProtectionPricesTable.displayCounter();      		  
        	  }

        	  break;
          }
      }
    } else {
      // Discount tabs follow the addTab order: priorities, wash, rent, weight.
      switch (discountsPanel.getSelectedIndex()) {
          case 0: {
              discountListPrioritiesTableFocusGained();
              discountListPrioritiesTable.displayCounter();
              break;
          }
          case 1: {
              customerWashDiscountTableFocusGained();
              customerWashDiscountTable.displayCounter();
              break;
          }
          case 2: {
              customerRentDiscountTableFocusGained();
              customerRentDiscountTable.displayCounter();
              break;
          }
          case 3: {
              customerWeightDiscountTableFocusGained();
              customerWeightDiscountTable.displayCounter();
              break;
          }
      }
      }
    }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
    // Only keeps the reference; nothing is read back from the screen controls here, the tables
    // save their own changes in store.
    customer = (Customer)po;
  }

  /**
   * Empties every table and resets all populate flags so the next visit to each tab reloads it for
   * the new customer. The budget protection table is only cleared when its module is on, because
   * initialize only creates it then.
   */
  private void clearTables() {
      priceListPrioritiesTable.clearTable();
      customerWashPriceTable.clearTable();
      customerRentPriceTable.clearTable();
      customerReplacementPriceTable.clearTable();
      customerSalesPriceTable.clearTable();
      customerWeightPriceTable.clearTable();
      emblemTemplateLinePriceTable.clearTable();
      emblemTemplatePriceTable.clearTable();
      customerRepairPriceTable.clearTable();
      discountListPrioritiesTable.clearTable();
      customerWashDiscountTable.clearTable();
      customerRentDiscountTable.clearTable();
      customerWeightDiscountTable.clearTable();
      customerSpecialChargePriceTable.clearTable();
      customerEasyCarePriceTable.clearTable();
      plpcInsurancePriceTable.clearTable();
      if(hasBudgetProtection) {
    	  budgetProtectionPricesTable.clearTable();
      }

    this.populatePriceListPrioritiesTable = false;
    this.populateCustomerWashPriceTable = false;
    this.populateCustomerRentPriceTable = false;
    this.populateCustomerReplacementPriceTable = false;
    this.populateCustomerSalesPriceTable = false;
    this.populateCustomerWeightPriceTable = false;
    this.populateEmblemTemplateLinePriceTable = false;
    this.populateEmblemTemplatePriceTable = false;
    this.populateCustomerRepairPriceTable = false;
    this.populateDiscountListPrioritiesTable = false;
    this.populateCustomerWashDiscountTable = false;
    this.populateCustomerRentDiscountTable = false;
    this.populateCustomerWeightDiscountTable = false;
    this.populateCustomerSpecialChargePriceTable = false;
    this.populateCustomerEasyCarePriceTable = false;
    this.populatePLPCInsurancePriceTable = false;
    this.populateBudgetProtectionPricesTable = false;
  }

  @Override
  public PersistentObject load(long oID) {
    // This form has no business object of its own
    return null;
  }

  /**
   * Saves the changes of all price and discount tables.
   */
  @Override
  public void store() {
    // Calls each table's actionSave in sequence; the budget protection table is guarded because
    // initialize only creates it when its module is on.
    customerWashPriceTable.actionSave();
    customerRentPriceTable.actionSave();
    customerReplacementPriceTable.actionSave();
    customerSalesPriceTable.actionSave();
    customerWeightPriceTable.actionSave();
    emblemTemplateLinePriceTable.actionSave();
    emblemTemplatePriceTable.actionSave();
    customerWashDiscountTable.actionSave();
    customerRentDiscountTable.actionSave();
    customerWeightDiscountTable.actionSave();
    customerSpecialChargePriceTable.actionSave();
    customerEasyCarePriceTable.actionSave();
    plpcInsurancePriceTable.actionSave();
    if(hasBudgetProtection) {
    	budgetProtectionPricesTable.actionSave();
    }

  }

  /**
   * Is called if a new object has to be created !
   */
  @Override
  public void create() {
  }

  @Override
  public void remove() {
  }


  /**
   * Restricts the customer search to the current business unit.
   */
  protected void buFilter() {
    // Called from initialize right after the search field is created; subclasses can override it
    // to change how the customer search is filtered.
    srfCustomer.setFilterForBusinessUnit(true);
  }

  /**
   * Lays out one filterable price tab: the caption and radio options 1 and 2 on rows 1 and 2,
   * option 3 with its checkbox on row 3 only when master account management is on, and the table
   * below spanning three columns. Without that module the table lands on row 3, with it on row 4.
   * tableType picks the controls from the slot arrays, so it must be 0 to 5.
   */
  private  ABSGridBagPanel buildTablePanel(JABSTablePanel priceTable, int tableType) {
	  int row = 1; // row within the tab 
	  ABSGridBagPanel tab = new ABSGridBagPanel();
      
      row = 1;
      // an additional label to describe the rbGroup
      tab.addComponent(lblShowProducts[tableType], row, 1, 1, 1);  // Label no. 1
      tab.addComponent(btnShowProducts[tableType].getRBButton(1), row, 2, 1, 1);   // RB no. 1
      row++;
      tab.addComponent(btnShowProducts[tableType].getRBButton(2), row, 2, 1, 1);   // RB no. 2
      row++;
      
      // filling out the tab
      if(isUseMasterAccManagement()) {
      	tab.addComponent(btnShowProducts[tableType].getRBButton(3), row, 2, 1, 1);   // RB no. 3
      	tab.addComponent(cbShowProductsOnlyOwnedBycontract[tableType], row, 3, 1, 1);
      	row++;
      	 
      }
      
      priceTable.setPreferredSize(ABSGridBagPanel.HUGE_7_FIELD);
      tab.addFilledComponent(priceTable, row, 1, 3, 15, 1);
      row++;
      
      return tab;
  }
  /**
   * Initialize the components of the price list per customer form.
   */
  protected void initialize() {

	  // Each module check defaults to false and stays false if the app-server call throws, which
	  // hides the matching tab; the failure is only logged, not shown to the user.
	  hasEasyCare = false;
	  try {
		  hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
	  } catch ( Exception ex) {
		  ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
	  }
	  hasCustomerInsurancePriceProduct = false;
	  try {
		  hasCustomerInsurancePriceProduct = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERINSURANCEPRICEPRODUCT");
	  } catch ( Exception ex) {
		  ExceptionHandler.handleWithLogOnly(ex, "Cannot check module CUSTOMERINSURANCEPRICEPRODUCT");
	  }
	  hasBudgetProtection = false;
	  try {
		  hasBudgetProtection = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BUDGETPROTECTION");
	  } catch ( Exception ex) {
		  ExceptionHandler.handleWithLogOnly(ex, "Cannot check module BUDGETPROTECTION");
	  }

    res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    // The outermost container for this object
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    // a panel for the components in the upper (north) area of the panel
    JPanel northPanel = new JPanel();
    northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    // Customer search
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    northPanel.add(lblCustomer);
    srfCustomer = new JABSCustomerSearchField();
    // The business-unit filter is set before the rest of the field's configuration.
    buFilter(); // Filtering the srfCustomer by the current business unit
    // A customer is required, while inactive customers are still offered; they get warnings and a
    // changed background colour, set below.
    srfCustomer.setNotNull(true);
    srfCustomer.setFilterForActive(false);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

    lblCustomer.setLabelFor(srfCustomer);
    northPanel.add(srfCustomer);
    srfCustomer.setShowInstructions(true, getParentFrame(), true, "PriceListPerCustomer");
    srfCustomer.setShowInactiveWarnings(true);
    srfCustomer.setChangeBackgroundColorOnInactive(true);

    // Customer' Currency
    lblCurrency = new JLabel();
    lblCurrency.setText(res.getString("lblCurrency_Text"));
    // Display field for the customer's currency code, filled and disabled by mapObjectToScreen.
    txtCurrency = new JABSRedisplayField();
    txtCurrency.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    northPanel.add(lblCurrency);
    northPanel.add(txtCurrency);
    
    // table navigation elements
    lblShowProducts = new JLabel[MAX_NO_OF_TABLES];
    btnShowProducts = new ABSRBBtnGroup[MAX_NO_OF_TABLES];
    cbShowProductsOnlyOwnedBycontract = new JABSCheckBox[MAX_NO_OF_TABLES];
    itemListener = new MyItemListener();
    
    // One slot per TABLE_ constant; every radio group starts on value 1, all checkboxes share one
    // item listener, and each group gets its own change-listener instance that checks the event
    // source.
    for (int i = 0 ; i < MAX_NO_OF_TABLES; i++) {
        lblShowProducts[i] = new JLabel();
        lblShowProducts[i].setText(res.getString("lblShowProducts"));
        cbShowProductsOnlyOwnedBycontract[i] = new JABSCheckBox();
        cbShowProductsOnlyOwnedBycontract[i].setText(res.getString("cbShowProductsOnlyOwnedBycontract"));
        cbShowProductsOnlyOwnedBycontract[i].addItemListener(itemListener);
        btnShowProducts[i] = new ShowProductsRBBtnGroup().createABSRBBtnGroup();
        btnShowProducts[i].setSelectedValue(1);
        btnShowProducts[i].addPropertyChangeListener(new MyRBChangeListener());
    }

    /*
     *  all price tables
     */
    pricesPanel = new JTabbedPane();
    priceListPrioritiesTable = new PriceListPrioritiesTable(this);
    customerWashPriceTable = new CustomerWashPricesTable(this);
    customerRentPriceTable = new CustomerRentPricesTable(this);
    customerReplacementPriceTable = new CustomerReplacementPricesTable(this);
    customerSalesPriceTable = new CustomerSalesPricesTable(this);
    customerWeightPriceTable = new CustomerWeightPricesTable(this);
    emblemTemplateLinePriceTable = new EmblemTemplateLinePricesTable(this);
    emblemTemplatePriceTable = new EmblemTemplatePricesTable(this);
    customerRepairPriceTable = new CustomerRepairPricesTable(this);
    customerSpecialChargePriceTable = new CustomerSpecialChargePriceTable(this);
    customerEasyCarePriceTable = new CustomerEasyCarePricesTable(this);
    plpcInsurancePriceTable = new PLPCInsurancePriceTable(this);
    // Created only with its module, so every later use of this table is guarded by
    // hasBudgetProtection or reached only through a branch that needs it.
    if(hasBudgetProtection) {
    	budgetProtectionPricesTable = new BudgetProtectionPricesTable(this);
    }
    
    // The order of addTab calls fixes the indices the switch statements rely on: 0 priorities, 1
    // wash, 2 rent, 3 replacement, 4 sales, 5 weight, 6 emblem, 7 rent emblem, 8 repair, 9 special
    // charge, then optional tabs from 10.
    pricesPanel.addTab(res.getString("titlePrice_List_Priorities"), priceListPrioritiesTable);

    // Wash, rent, replacement and sales tabs are wrapped with filter controls; the weight, emblem,
    // repair and special charge tables are added bare.
    ABSGridBagPanel washTab = buildTablePanel(customerWashPriceTable, TABLE_WASH);
    pricesPanel.addTab(res.getString("titleWash"), washTab);

    ABSGridBagPanel rentTab = buildTablePanel(customerRentPriceTable, TABLE_RENT);
    pricesPanel.addTab(res.getString("titleRent"), rentTab);

    ABSGridBagPanel replTab = buildTablePanel(customerReplacementPriceTable, TABLE_REPL);
    pricesPanel.addTab(res.getString("titleReplacement"), replTab);
    
    ABSGridBagPanel saleTab = buildTablePanel(customerSalesPriceTable, TABLE_SALE);
    pricesPanel.addTab(res.getString("titleSales"), saleTab);
    
    pricesPanel.addTab(res.getString("titleWeight"), customerWeightPriceTable);
    
    pricesPanel.addTab(res.getString("titleEmblem"), emblemTemplateLinePriceTable);
    
    pricesPanel.addTab(res.getString("titleRentEmblem"), emblemTemplatePriceTable);
    
      pricesPanel.addTab(res.getString("titleRepair"), customerRepairPriceTable);
      
       pricesPanel.addTab(res.getString("titleSpecialCharge"), customerSpecialChargePriceTable);

      // The easy care price tab is only visible if module 'EASYCARE' is on
      if(hasEasyCare) {
          ABSGridBagPanel easyCareTab = buildTablePanel(customerEasyCarePriceTable, TABLE_EASYCARE);
          pricesPanel.addTab(res.getString("EasyCare"), easyCareTab);
      }
      
      // The PLPC Insurance tab is only visible if module 'CUSTOMERINSURANCEPRICEPRODUCT' is on
      if(hasCustomerInsurancePriceProduct) {
    	  ABSGridBagPanel plpcInsuranceTab = buildTablePanel(plpcInsurancePriceTable, TABLE_PLPC_INSURANCE);
    	  pricesPanel.addTab(res.getString("titleInsurance"), plpcInsuranceTab);
      }
      // The Budget Protection tab is only visible if module 'BUDGETPROTECTION' is on	  
      if(hasBudgetProtection) {
    	  // Built from slot 5, the same slot passed for the insurance tab, so its filter controls
    	  // are the slot-5 controls and populateTableByIndex(5) sends their changes to this table
    	  // whenever the module is on.
    	  ABSGridBagPanel budgetProtectionPricesTab = buildTablePanel(budgetProtectionPricesTable, TABLE_PLPC_INSURANCE);
    	  pricesPanel.addTab(res.getString("titleBudgetProtection"), budgetProtectionPricesTab);
      }

    /*
     * all discounts and surcharges tables
     */
    discountListPrioritiesTable = new DiscountListPrioritiesTable(this);
    // The wash and rent discount tables are two subclasses held in fields typed as
    // CustomerDiscountTable.
    customerWashDiscountTable = new CustomerDiscountWashTable(this);
    customerRentDiscountTable = new CustomerDiscountRentTable(this);
    customerWeightDiscountTable = new CustomerWeightDiscountTable(this);

    discountsPanel = new JTabbedPane();
    discountsPanel.addTab(res.getString("titleDiscount_List"), discountListPrioritiesTable);
    discountsPanel.addTab(res.getString("titleWash"), customerWashDiscountTable);
    discountsPanel.addTab(res.getString("titleRent"), customerRentDiscountTable);
    discountsPanel.addTab(res.getString("titleWeight"), customerWeightDiscountTable);

    /*
     * The main tabbed pane is generated here and which contains
     *  the "prices" tab and the "discounts/surcharges" tab .
     */
    mainPanel = new JTabbedPane();
    mainPanel.addTab(res.getString("titlePrices"), pricesPanel);
    mainPanel.addTab(res.getString("titleDiscounts_Surcharges"), discountsPanel);

    // populates the table of the selected tab on first display
    mainPanel.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
        if (index == 0) {
          switch (pricesPanel.getSelectedIndex()) {
              case 0:
                  priceListPrioritiesTableFocusGained();
                  priceListPrioritiesTable.displayCounter();
                  break;
              case 1:
                  customerWashPriceTableFocusGained();
                  customerWashPriceTable.displayCounter();
                  break;
              case 2:
                  customerRentPriceTableFocusGained();
                  customerRentPriceTable.displayCounter();
                  break;
              case 3:
                  customerReplacementPriceTableFocusGained();
                  customerReplacementPriceTable.displayCounter();
                  break;
              case 4:
                  customerSalesPriceTableFocusGained();
                  customerSalesPriceTable.displayCounter();
                  break;
              case 5:
                  customerWeightPriceTableFocusGained();
                  customerWeightPriceTable.displayCounter();
                  break;
              case 6:
                  emblemTemplateLinePriceTableFocusGained();
                  emblemTemplateLinePriceTable.displayCounter();
                  break;
              case 7:
                  emblemTemplatePriceTableFocusGained();
                  emblemTemplatePriceTable.displayCounter();
                  break;
              case 8:
                  customerRepairPriceTableFocusGained();
                  customerRepairPriceTable.displayCounter();
                  break;
              case 9:
            	  customerSpecialChargePriceTableFocusGained();
            	  customerSpecialChargePriceTable.displayCounter();
                  break;
              // Same optional-tab resolution as in mapObjectToScreen.
              case 11:
              case 12:
                  optionalPriceTabFocusGained(pricesPanel.getSelectedIndex());
                  break;
              case 10:
            	  if(hasEasyCare) {
            		  customerEasyCarePriceTableFocusGained();
            		  customerEasyCarePriceTable.displayCounter();
            	  } else if (hasCustomerInsurancePriceProduct){
            		  plpcInsurancePriceTableFocusGained();
            		  plpcInsurancePriceTable.displayCounter();            		  
            	  } else if (hasBudgetProtection){
            		  budgetProtectionPricesTableFocusGained();
            		  budgetProtectionPricesTable.displayCounter();            		  
            	  }

            	  break;
          }
        }
        else {
          // The discounts pane gets the same treatment with its four fixed tabs.
          switch (discountsPanel.getSelectedIndex()) {
            case 0:
              discountListPrioritiesTableFocusGained();
              discountListPrioritiesTable.displayCounter();
              break;
            case 1:
              customerWashDiscountTableFocusGained();
              customerWashDiscountTable.displayCounter();
              break;
            case 2:
              customerRentDiscountTableFocusGained();
              customerRentDiscountTable.displayCounter();
              break;
            case 3:
              customerWeightDiscountTableFocusGained();
              customerWeightDiscountTable.displayCounter();
              break;

          }
        }
      }
    });

    // Runs whenever the selected price tab changes: loads that tab's table on its first visit for
    // the current customer and calls displayCounter on every visit.
    pricesPanel.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
        switch (index) {
          case 0:
              priceListPrioritiesTableFocusGained();
              priceListPrioritiesTable.displayCounter();
              break;
          case 1:
              customerWashPriceTableFocusGained();
              customerWashPriceTable.displayCounter();
              break;
          case 2:
              customerRentPriceTableFocusGained();
              customerRentPriceTable.displayCounter();
              break;
          case 3:
              customerReplacementPriceTableFocusGained();
              customerReplacementPriceTable.displayCounter();
              break;
          case 4:
              customerSalesPriceTableFocusGained();
              customerSalesPriceTable.displayCounter();
              break;
          case 5:
              customerWeightPriceTableFocusGained();
              customerWeightPriceTable.displayCounter();
              break;
          case 6:
              emblemTemplateLinePriceTableFocusGained();
              emblemTemplateLinePriceTable.displayCounter();
              break;
          case 7:
              emblemTemplatePriceTableFocusGained();
              emblemTemplatePriceTable.displayCounter();
              break;
          case 8:
              customerRepairPriceTableFocusGained();
              customerRepairPriceTable.displayCounter();
              break;
          case 9:
        	  customerSpecialChargePriceTableFocusGained();
        	  customerSpecialChargePriceTable.displayCounter();
              break;
          case 11:
          case 12:
              optionalPriceTabFocusGained(index);
              break;
          case 10:
        	  if(hasEasyCare) {
        		  customerEasyCarePriceTableFocusGained();
        		  customerEasyCarePriceTable.displayCounter();
        	  } else if (hasCustomerInsurancePriceProduct){
        		  plpcInsurancePriceTableFocusGained();
        		  plpcInsurancePriceTable.displayCounter();        		  
        	  } else if (hasBudgetProtection){
        		  budgetProtectionPricesTableFocusGained();
        		  budgetProtectionPricesTable.displayCounter();        		  
        	  }

        	  break;
        }
      }
    });

    // Same lazy loading for the discount tabs; there are no optional tabs here.
    discountsPanel.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
        switch (index) {
          case 0:
            discountListPrioritiesTableFocusGained();
            discountListPrioritiesTable.displayCounter();
            break;
          case 1:
            customerWashDiscountTableFocusGained();
            customerWashDiscountTable.displayCounter();
            break;
          case 2:
            customerRentDiscountTableFocusGained();
            customerRentDiscountTable.displayCounter();
            break;
          case 3:
            customerWeightDiscountTableFocusGained();
            customerWeightDiscountTable.displayCounter();
            break;
        }
      }
    });

    // putting the elements together
    panel.add(northPanel, BorderLayout.NORTH);
    // Search and currency sit above the nested tab panes, which take the remaining space.
    panel.add(mainPanel, BorderLayout.CENTER);

    // The form gets a BorderLayout and the panel is placed in its center.
    this.setLayout(new BorderLayout());
    this.add(panel, BorderLayout.CENTER);

  }



  /**
   * Each FocusGained method loads its table once per customer: the flag is checked, set before
   * populate, and the wait cursor is shown only while loading. The priorities table additionally
   * receives the current object and, through isCustomerMA, the customer before populate is given
   * the customer.
   */
  protected void priceListPrioritiesTableFocusGained() {
    if (!populatePriceListPrioritiesTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populatePriceListPrioritiesTable = true;
      priceListPrioritiesTable.setParentObject(getCurrentObject());
      priceListPrioritiesTable.isCustomerMA(customer);
      priceListPrioritiesTable.populate(customer);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void customerWashPriceTableFocusGained() {
    // Unlike the priorities tables, this table's populate takes no argument; the same pattern
    // repeats for the other price and discount tables below.
    if (!populateCustomerWashPriceTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerWashPriceTable = true;
      customerWashPriceTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Only reached when EasyCare is on, since the tab that calls it exists only then, though the
   * table itself is always created.
   */
  protected void customerEasyCarePriceTableFocusGained() {
    if (!populateCustomerEasyCarePriceTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerEasyCarePriceTable = true;
      customerEasyCarePriceTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }
  
  /**
   * Reached for tab 10 or 11 depending on whether EasyCare is also on.
   */
  protected void plpcInsurancePriceTableFocusGained() {
	  if( ! this.populatePLPCInsurancePriceTable) {
	      setCursor(new Cursor(Cursor.WAIT_CURSOR));
	      populatePLPCInsurancePriceTable = true;
		  plpcInsurancePriceTable.populate();
	      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	      
	  }
  }

  protected void customerRentPriceTableFocusGained() {
    if (!populateCustomerRentPriceTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerRentPriceTable = true;
      customerRentPriceTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void customerReplacementPriceTableFocusGained() {
    if (!populateCustomerReplacementPriceTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerReplacementPriceTable = true;
      customerReplacementPriceTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void customerSalesPriceTableFocusGained() {
    if (!populateCustomerSalesPriceTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerSalesPriceTable = true;
      customerSalesPriceTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void customerWeightPriceTableFocusGained() {
    if (!populateCustomerWeightPriceTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerWeightPriceTable = true;
      customerWeightPriceTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void emblemTemplateLinePriceTableFocusGained() {
    if (!populateEmblemTemplateLinePriceTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateEmblemTemplateLinePriceTable = true;
      emblemTemplateLinePriceTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }
  protected void emblemTemplatePriceTableFocusGained() {
    if (!populateEmblemTemplatePriceTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateEmblemTemplatePriceTable = true;
      emblemTemplatePriceTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Loads the priorities table first if it is not yet loaded, so it is filled for the current
   * customer before the repair table, even when the user opens the repair tab directly.
   */
  protected void customerRepairPriceTableFocusGained() {
	    if (!populateCustomerRepairPriceTable) {
	      setCursor(new Cursor(Cursor.WAIT_CURSOR));
	      priceListPrioritiesTableFocusGained();
	      populateCustomerRepairPriceTable = true;
	      customerRepairPriceTable.populate();
	      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    }
	  }

  protected void customerSpecialChargePriceTableFocusGained() {
	    if (!populateCustomerSpecialChargePriceTable) {
	      setCursor(new Cursor(Cursor.WAIT_CURSOR));
	      populateCustomerSpecialChargePriceTable = true;
	      customerSpecialChargePriceTable.populate();
	      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    }
	  }

  /**
   * Receives the customer directly, like the price priorities table.
   */
  protected void discountListPrioritiesTableFocusGained() {
    if (!populateDiscountListPrioritiesTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateDiscountListPrioritiesTable = true;
      discountListPrioritiesTable.populate(customer);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void customerWashDiscountTableFocusGained() {
    if (!populateCustomerWashDiscountTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerWashDiscountTable = true;
      customerWashDiscountTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void customerRentDiscountTableFocusGained() {
    if (!populateCustomerRentDiscountTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerRentDiscountTable = true;
      customerRentDiscountTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void customerWeightDiscountTableFocusGained() {
    if (!populateCustomerWeightDiscountTable) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateCustomerWeightDiscountTable = true;
      customerWeightDiscountTable.populate();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Only reachable when hasBudgetProtection is true, since the table is otherwise never created.
   */
  protected void budgetProtectionPricesTableFocusGained() {
	  if( ! this.populateBudgetProtectionPricesTable) {
	      setCursor(new Cursor(Cursor.WAIT_CURSOR));
	      populateBudgetProtectionPricesTable = true;
		  budgetProtectionPricesTable.populate();
	      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	      
	  }
}


  /**
   * Handles the second (11) and third (12) optional price tab, following the addTab order.
   */
  private void optionalPriceTabFocusGained(int tabIndex) {
    // With EasyCare and insurance on, tab 11 is insurance; with EasyCare and budget protection
    // only, tab 11 is budget protection because hasCustomerInsurancePriceProduct is false; with
    // insurance and budget protection only, tab 11 is budget protection too.
    if (tabIndex == 11 && hasEasyCare && hasCustomerInsurancePriceProduct) {
      plpcInsurancePriceTableFocusGained();
      plpcInsurancePriceTable.displayCounter();
    } else if (hasBudgetProtection) {
      budgetProtectionPricesTableFocusGained();
      budgetProtectionPricesTable.displayCounter();
    }
  }

  /**
   * @see java.awt.Component#setEnabled(boolean)
   */
  @Override
  public void setEnabled(boolean enabled) {
    // After the base class changes the enabled state, each checkbox is re-evaluated so it stays
    // enabled only while option 3 of its radio group is selected.
    super.setEnabled(enabled);
    for (int i = 0 ; i < MAX_NO_OF_TABLES; i++) {
    	validateCheckBox(i);
    }
  }

	/**
	 * set up the JTabbedPane, etc
	 */
	@Override
	protected void jbInit()
	{
		// All components are built here, so every field assigned in initialize is null until
		// jbInit has run.
		initialize();
	}


  public void setAllowRepairPrices(boolean allow) {
    allowRepairPrices=allow;
    // The repair table's toolbar is refreshed right after the flag changes, so it must already
    // exist.
    customerRepairPriceTable.refreshToolbar();
  }


  public boolean isAllowRepairPrices() {
    return allowRepairPrices;
  }

/**
 * Reads the master account management module once and caches it; a failed lookup counts as off and
 * is not retried, since settingRead is set either way.
 */
private boolean isUseMasterAccManagement() {
  // the module setting is read only once
  if (!settingRead)
  {
    try
    {
      hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "MASTERACCOUNTMANAGEMENT");
    }
    catch (Exception e)
    {
      hasMASTERACCOUNTMANAGEMENT = false;
    }
    // all settings are read, mark
    settingRead = true;
  }
  return hasMASTERACCOUNTMANAGEMENT;
}

/**
 * Returns a two-element list: index 0 the selected option (1, 2 or 3) of the slot's radio group,
 * index 1 whether the contract checkbox is ticked, which counts only for option 3. Option 2 with
 * the box ticked yields [2, false]; option 3 with it ticked yields [3, true].
 */
public ArrayList getProductSelection(int tableType) {
  int selProd = btnShowProducts[tableType].getSelectedValue();
  boolean selProdBool = false;
  
  if (selProd == 3) {
    selProdBool = cbShowProductsOnlyOwnedBycontract[tableType].isSelected();
  }
  ArrayList sel = new ArrayList(2);
  sel.add(0, Integer.valueOf(selProd));
  sel.add(1, Boolean.valueOf(selProdBool));
  return sel;
}

/**
 * Enables the checkbox only while option 3 is selected; otherwise it is unticked first and then
 * disabled.
 */
private void validateCheckBox(int idx) {
    if (btnShowProducts[idx].getSelectedValue() == 3) {
      cbShowProductsOnlyOwnedBycontract[idx].setEnabled(true);
    } else {
      if (cbShowProductsOnlyOwnedBycontract[idx].isSelected()) {
        // Dropped around the programmatic untick so MyItemListener ignores it, then restored at
        // once.
        shouldPopulate = false;
        cbShowProductsOnlyOwnedBycontract[idx].setSelected(false);
        shouldPopulate = true;
      }
      cbShowProductsOnlyOwnedBycontract[idx].setEnabled(false);
    }
  }


  /**
   * Every property change from any of the six radio groups lands here; the source is compared with
   * each slot, the checkbox rule is reapplied and the matching table reloaded. The checks are
   * separate ifs, but a source matches at most one slot because each group is a distinct object.
   */
  private class MyRBChangeListener implements PropertyChangeListener {
    /**
     * This method gets called when a bound property is changed.
     * @param evt A PropertyChangeEvent object describing the event source
     *   	and the property that has changed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getSource() == btnShowProducts[0]) {
        validateCheckBox(0);
        populateTableByIndex(0);
      } 
      if(evt.getSource() == btnShowProducts[1]) {
        validateCheckBox(1);
        populateTableByIndex(1);
    } if (evt.getSource() == btnShowProducts[2]) {
        validateCheckBox(2);
        populateTableByIndex(2);
    } if (evt.getSource() == btnShowProducts[3]) {
        validateCheckBox(3);
        populateTableByIndex(3);
    } if (evt.getSource() == btnShowProducts[4]) {
        validateCheckBox(4);
        populateTableByIndex(4);
    } if (evt.getSource() == btnShowProducts[5]) {
        validateCheckBox(5);
        populateTableByIndex(5);
    }
  }
  }
  
  /**
   * Passes the slot's selected option to the matching table's selectionChanged. Slots 0 to 3 map
   * to wash, rent, replacement and sales, slot 4 to EasyCare. The null checks make the call do
   * nothing while tables or controls are not yet built.
   */
  private void populateTableByIndex(int idx) {
    switch(idx) {
    case 0:
      {
        if (customerWashPriceTable != null && btnShowProducts != null && btnShowProducts[0] != null) {
          customerWashPriceTable.selectionChanged(btnShowProducts[0].getSelectedValue());
        }
        break;
      }
    case 1:
      {
        if (customerRentPriceTable != null && btnShowProducts != null && btnShowProducts[1] != null) {
        customerRentPriceTable.selectionChanged(btnShowProducts[1].getSelectedValue());
      }
      break;  
      }
    case 2:
      {
    if (customerReplacementPriceTable != null && btnShowProducts != null && btnShowProducts[2] != null) {
        customerReplacementPriceTable.selectionChanged(btnShowProducts[2].getSelectedValue());
      }
      break; 
      }
    case 3:
      {
    if (customerSalesPriceTable != null && btnShowProducts != null && btnShowProducts[3] != null) {
        customerSalesPriceTable.selectionChanged(btnShowProducts[3].getSelectedValue());
      }
      break;
      }
    case 4:
    	{
    if (customerEasyCarePriceTable != null && btnShowProducts != null && btnShowProducts[4] != null) {
        customerEasyCarePriceTable.selectionChanged(btnShowProducts[4].getSelectedValue());
      }
      break;    		
    	}
    case 5:
  	{
  		// Slot 5 serves both the budget protection and insurance tabs; when the budget protection
  		// module is on, its table gets the change and the insurance table is not notified.
  		if(hasBudgetProtection && btnShowProducts != null && btnShowProducts[5] != null)
  		{
  			budgetProtectionPricesTable.selectionChanged(btnShowProducts[5].getSelectedValue());
  		} else if (plpcInsurancePriceTable != null && btnShowProducts != null && btnShowProducts[5] != null) {
  			plpcInsurancePriceTable.selectionChanged(btnShowProducts[5].getSelectedValue());
    }
      break;    		
  	}

    // Any index outside 0 to 5 does nothing.
    default:
      {
        break;
      }
    }
  }

  /**
   * Option model for the filter radio groups: values 1, 2 and 3 paired with the texts under the
   * keys rbShowProductsAll, rbShowProductsFromPLPCOnly and rbShowProductsFromContract. Value 3 is
   * the one that enables the slot's checkbox.
   */
  private class ShowProductsRBBtnGroup extends ABSRBBtnGroupModel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    ShowProductsRBBtnGroup() {
      optionValues = new int[3];
      optionText = new String[3];
      optionValues[0] = 1;
      optionText[0] = res.getString("rbShowProductsAll");
      optionValues[1] = 2;
      optionText[1] = res.getString("rbShowProductsFromPLPCOnly");
      optionValues[2] = 3;
      optionText[2] = res.getString("rbShowProductsFromContract");
    }
  }

  /**
   * Reloads the table of the checkbox's slot on every tick and untick, since an item listener sees
   * both.
   */
  private class MyItemListener implements ItemListener {

    /**
     * This method gets called when an item has been selected.
     * @param ie ItemEvent that this method should handle.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
    	// False only during validateCheckBox's programmatic untick.
    	if(! shouldPopulate) {
    		return;
    	}
      if (ie.getSource() == cbShowProductsOnlyOwnedBycontract[0]) {
        populateTableByIndex(0);
      } else
        if (ie.getSource() == cbShowProductsOnlyOwnedBycontract[1]) {
          populateTableByIndex(1);
        }

        else
            if (ie.getSource() == cbShowProductsOnlyOwnedBycontract[2]) {
              populateTableByIndex(2);
            }
            else
                if (ie.getSource() == cbShowProductsOnlyOwnedBycontract[3]) {
                  populateTableByIndex(3);
                }
                else
                    if (ie.getSource() == cbShowProductsOnlyOwnedBycontract[4]) {
                      populateTableByIndex(4);
                    }
                    else
                        if (ie.getSource() == cbShowProductsOnlyOwnedBycontract[5]) {
                            populateTableByIndex(5);
                          }
    }
  }

  /**
   * Re-enables options 1 and 2 of every group; option 3 and the checkbox additionally need master
   * account management on and a contract usage of 1. With the module on, contract usage 0 disables
   * option 3 and the checkbox whatever is selected. With the module on, customer must be set, as
   * its contract usage is read for each slot.
   */
  public void enabledExtendedRadioButtons() {
	  if(btnShowProducts == null) {
		  return;
	  }
	  for(int i = 0; i < MAX_NO_OF_TABLES; i++) {
		  if(btnShowProducts[i] != null) {
			  (btnShowProducts[i].getRBButton(1)).setEnabled(true);
                          (btnShowProducts[i].getRBButton(2)).setEnabled(true);
                          if(isUseMasterAccManagement()) {
                              // Contract usage 1 is the only value that enables option 3.
                              if(customer.getContractUsage() == 1) {
        		  (btnShowProducts[i].getRBButton(3)).setEnabled(true);
        	  } else {
        		  (btnShowProducts[i].getRBButton(3)).setEnabled(false);
                              }
        	  // The checkbox needs both option 3 selected and contract usage 1: the rule of
        	  // validateCheckBox plus the customer condition.
        	  cbShowProductsOnlyOwnedBycontract[i].setEnabled(
                      (btnShowProducts[i].getSelectedValue() == 3) && (customer.getContractUsage() == 1));
    			  }
			  }
		  }
	  }


}
