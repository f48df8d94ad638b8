/*
 * Shows the general price lists as a tabbed pane of price tables, each of which is filled lazily
 * the first time the user interacts with it. initialize builds every table and attaches a listener
 * to it. While that table's populated flag is still false, the listener calls populateForTab with
 * the table's tab constant. initialize then adds the tabs in constant order, using the license
 * flags to choose the insurance tab title and whether the last tab appears. populateForTab refills
 * one table, reselects its previous row index and sets the flag, so later events skip the reload.
 * The persistence overrides do nothing; this screen only displays the tables.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JGeneralPriceLists
    extends JABSPresentationObject {
  /**
   * Loaded at the start of initialize; every tab title is read from it, so it must be set before
   * any tab is added.
   */
  private ABSResourceBundle res;

  protected JTabbedPane mainPanel;
  
  /**
   * One panel per tab, each constructed with this form as its owner; populateForTab reaches the
   * underlying JTable through getTable().
   */
  protected GeneralPriceListWashTable washPricesTable;
  protected GeneralPriceListRentTable rentPricesTable;
  protected GeneralPriceListReplacementTable replacementPricesTable;
  protected GeneralPriceListSalesTable salesPricesTable;
  protected GeneralPriceListWeightTable weightPricesTable;
  protected GeneralPriceListEmblemTable emblemPricesTable;
  protected GeneralPriceListRepairTable repairPricesTable;
  protected GeneralPriceListInsuranceTable insurancePricesTable;
  protected GeneralPriceListSpecialChargeTable specialChargesPricesTable;
  protected GeneralPriceListSpecSizeChargeTable specialSizeChargesPricesTable;

  /**
   * One flag per table, set by populateForTab once that table has been filled. The listeners test
   * it so the reload happens only on the first click or focus, while populateForTab itself does
   * not check it and reloads on every call.
   */
  private boolean washTabWasPopulated =false;
  private boolean rentTabWasPopulated =false;
  private boolean replacementTabWasPopulated =false;
  private boolean salesTabWasPopulated =false;
  private boolean weightTabWasPopulated =false;
  private boolean emblemTabWasPopulated =false;
  private boolean repairTabWasPopulated =false;
  private boolean insuranceTabWasPopulated= false;
  private boolean specialChargesTabWasPopulated = false;
  private boolean specialSizeChargesTabWasPopulated = false;

  
  /**
   * Nothing in this class assigns these flags; initialize reads them once. The first three pick
   * the insurance tab title, and the last two together decide whether the special size charge tab
   * is shown.
   */
  @LicenseModuleAvailable(moduleCode = "IMAGECARE")
  private boolean hasImageCare;
  
  @LicenseModuleAvailable(moduleCode = "EASYCARE")
  private boolean hasEasyCare;
  
  @LicenseModuleAvailable(moduleCode = "BUDGETPROTECTION")
  private boolean hasBudgetProtection;
  
  @LicenseModuleAvailable(moduleCode = "ONEOFFSPECIALSIZECHARGE")
  private boolean hasOneOffSpecialSizeCharge;

  @LicenseModuleAvailable(moduleCode = "CONTRACTMANAGEMENT")
  private boolean hasContractManagement;

  
  /**
   * Empty, as are the other persistence overrides, because the tables fill themselves through
   * populate rather than from a mapped object.
   */
  @Override
  protected void mapObjectToScreen(PersistentObject po) {
  }

  /**
   * Tab identifiers passed to populateForTab. Their values follow the order in which initialize
   * adds the tabs, from 0 for wash up to 9 for special size charges, which is added last and only
   * when licensed.
   */
  public static final int TAB_WASH_PRICES = 0;
  public static final int TAB_RENT_PRICES = 1;
  public static final int TAB_REPLACEMENT_PRICES = 2;
  public static final int TAB_SALES_PRICES = 3;
  public static final int TAB_WEIGHT_PRICES=4;
  public static final int TAB_EMBELM_PRICES=5;
  public static final int TAB_REPAIR_PRICES=6;
  public static final int TAB_INSURANCE_PRICES=7;
  public static final int TAB_SPECIAL_CHARGE_PRICES=8;
  public static final int TAB_SPECIAL_SIZE_CHARGE_PRICES=9;

  /**
   * Refills the table chosen by the tab constant and marks it populated. A value that matches no
   * case leaves every table and flag unchanged.
   */
  protected void populateForTab(int tab) {
    int row = -1;
    
    switch (tab) {
      case TAB_WASH_PRICES:
        // The selected row index is read before populate so the same index can be selected again
        // after the rows are reloaded; for example, row 3 stays highlighted after the refill.
        row = washPricesTable.getTable().getSelectedRow();
        washPricesTable.populate();

        washPricesTable.getTable().setRowSelectionInterval(row, row);
        this.washTabWasPopulated =true;
        break;
      case TAB_RENT_PRICES :
        row = rentPricesTable.getTable().getSelectedRow();
        rentPricesTable.populate();

        rentPricesTable.getTable().setRowSelectionInterval(row, row);
        this.rentTabWasPopulated =true;
        break;
      case TAB_REPLACEMENT_PRICES :
        row = replacementPricesTable.getTable().getSelectedRow();
        replacementPricesTable.populate();

        replacementPricesTable.getTable().setRowSelectionInterval(row, row);
        this.replacementTabWasPopulated =true;
        break;
        
      case TAB_SALES_PRICES :
        row = salesPricesTable.getTable().getSelectedRow();
        salesPricesTable.populate();

        salesPricesTable.getTable().setRowSelectionInterval(row, row);
        this.salesTabWasPopulated =true;
        break;
        
      case TAB_WEIGHT_PRICES :
        row = weightPricesTable.getTable().getSelectedRow();
        weightPricesTable.populate();
        
        weightPricesTable.getTable().setRowSelectionInterval(row, row);
        this.weightTabWasPopulated =true;
        break;
        
      case TAB_EMBELM_PRICES :
        row = emblemPricesTable.getTable().getSelectedRow();
        emblemPricesTable.populate();
        
        emblemPricesTable.getTable().setRowSelectionInterval(row, row);
        this.emblemTabWasPopulated =true;
        break;
        
      case TAB_REPAIR_PRICES :
        row = repairPricesTable.getTable().getSelectedRow();
        repairPricesTable.populate();
        
        repairPricesTable.getTable().setRowSelectionInterval(row, row);
        this.repairTabWasPopulated =true;
        break; 
      case TAB_INSURANCE_PRICES:
        row = insurancePricesTable.getTable().getSelectedRow();
        insurancePricesTable.populate();
        insurancePricesTable.getTable().setRowSelectionInterval(row, row);
        this.insuranceTabWasPopulated =true;
        break;
      case TAB_SPECIAL_CHARGE_PRICES:
        row = specialChargesPricesTable.getTable().getSelectedRow();
        specialChargesPricesTable.populate();
        specialChargesPricesTable.getTable().setRowSelectionInterval(row, row);
        this.specialChargesTabWasPopulated =true;
        break;
      case TAB_SPECIAL_SIZE_CHARGE_PRICES:
        row = specialSizeChargesPricesTable.getTable().getSelectedRow();
        specialSizeChargesPricesTable.populate();
        specialSizeChargesPricesTable.getTable().setRowSelectionInterval(row, row);
        this.specialSizeChargesTabWasPopulated =true;
        break;
    }
  }

  @Override
  protected void mapScreenToObject(PersistentObject po) {
  }

  /**
   * Returns null, and the lifecycle overrides below are empty. This screen therefore never loads,
   * saves, creates or removes an object, and never reports unsaved changes.
   */
  @Override
  public PersistentObject load(long oID) {
    return null;
  }

  @Override
  public void store() {
    
  }

  @Override
  public void create() {
    
  }

  @Override
  public void remove() {
    
  }

  @Override
  public boolean isSomethingChanged() {
    return false;
  }

  /**
   * Builds the tables and their listeners, then the tabbed pane. An exception thrown inside the
   * try block is printed rather than passed to the caller.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
    
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    
    try {
      washPricesTable = new GeneralPriceListWashTable(this);
      // The wash table is triggered by a mouse click on first use, while every other table below
      // reacts to focus gained; the other MouseListener methods are empty.
      washPricesTable.getTable().addMouseListener(new MouseListener(){
        public void mouseClicked(MouseEvent e) {
          if (!washTabWasPopulated)
            populateForTab(TAB_WASH_PRICES);
        } 
        public void mousePressed(MouseEvent e) {
        }
        public void mouseReleased(MouseEvent e) {          
        }
        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
        }  
      });

      rentPricesTable = new GeneralPriceListRentTable(this);
      // The first time focus enters the rent table, it is loaded; later focus events see the flag
      // set and skip the reload. Each table below follows the same pattern with its own flag and
      // tab constant.
      rentPricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!rentTabWasPopulated)
            populateForTab(TAB_RENT_PRICES);          
        }
      });

      replacementPricesTable = new GeneralPriceListReplacementTable(this);
      replacementPricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!replacementTabWasPopulated)
            populateForTab(TAB_REPLACEMENT_PRICES);          
        }
      });

      salesPricesTable = new GeneralPriceListSalesTable(this);
      salesPricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!salesTabWasPopulated)
            populateForTab(TAB_SALES_PRICES);          
        }
      });

      weightPricesTable = new GeneralPriceListWeightTable(this);
      weightPricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!weightTabWasPopulated)
            populateForTab(TAB_WEIGHT_PRICES);          
        }
      });
      
      emblemPricesTable = new GeneralPriceListEmblemTable(this);
      emblemPricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!emblemTabWasPopulated)
            populateForTab(TAB_EMBELM_PRICES);          
        }
      });
      
      repairPricesTable = new GeneralPriceListRepairTable(this);
      repairPricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!repairTabWasPopulated)
            populateForTab(TAB_REPAIR_PRICES);          
        }
      });
      
      insurancePricesTable= new GeneralPriceListInsuranceTable(this);
      insurancePricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!insuranceTabWasPopulated)
            populateForTab(TAB_INSURANCE_PRICES);          
        }
      });

      specialChargesPricesTable =new GeneralPriceListSpecialChargeTable(this);
      specialChargesPricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!specialChargesTabWasPopulated)
            populateForTab(TAB_SPECIAL_CHARGE_PRICES);          
        }
      });
      
      specialSizeChargesPricesTable = new GeneralPriceListSpecSizeChargeTable(this);
      specialSizeChargesPricesTable.getTable().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent fe) {
          if (!specialSizeChargesTabWasPopulated)
            populateForTab(TAB_SPECIAL_SIZE_CHARGE_PRICES);          
        }
      });

      // Tabs are added in the order of the TAB_ constants, so each constant's value equals its
      // tab's position.
      mainPanel = new JTabbedPane();
      mainPanel.addTab(res.getString("lblWash"), washPricesTable);
      mainPanel.addTab(res.getString("lblRent"), rentPricesTable);
      mainPanel.addTab(res.getString("lblReplacement"), replacementPricesTable);
      mainPanel.addTab(res.getString("lblSales"), salesPricesTable);
      mainPanel.addTab(res.getString("lblWeight"), weightPricesTable);
      mainPanel.addTab(res.getString("lblEmblem"), emblemPricesTable);
      mainPanel.addTab(res.getString("lblRepair"), repairPricesTable);
      
      // For the insurance tab title, the first true flag wins, checked in the order ImageCare,
      // EasyCare, BudgetProtection. For example, with EasyCare and BudgetProtection both set the
      // title is lblEasyCare, and with none set it stays lblInsurance.
      String lblInsurance = res.getString("lblInsurance");
      if (hasImageCare)
        lblInsurance= res.getString("lblImageCare");
      else 
        if (hasEasyCare )
          lblInsurance = res.getString("lblEasyCare");
        else 
          if (hasBudgetProtection)
            lblInsurance= res.getString("lblBudgetProtection");
      mainPanel.addTab(lblInsurance, insurancePricesTable);
      
      mainPanel.addTab(res.getString("lblSpecialCharge"), specialChargesPricesTable);

      // This tab needs both licenses. Without them its table is still built and given a listener,
      // but it is never placed in the pane.
      if (hasOneOffSpecialSizeCharge && hasContractManagement)
        mainPanel.addTab(res.getString("lblSpecialSizeCharge"), specialSizeChargesPricesTable);

      // The tabbed pane fills an inner panel, which in turn fills this form.
      panel.add(mainPanel,BorderLayout.CENTER);

      this.setLayout(new BorderLayout());
      this.add(panel,BorderLayout.CENTER);
    } catch (Exception e) {
      e.printStackTrace();
    }
  } 

  /**
   * Has no layout of its own and simply runs initialize.
   */
  @Override
  protected void jbInit() {
    initialize();
  }
}
