/*
 * Lets the user pick a customer with a search field and shows that customer's categories in tabbed
 * tables: client invoice categories (only when the plant has the "FAKT" module), client categories
 * and inventory categories. Choosing a customer clears the tables, resets their populate flags,
 * and makes the customer, with its reloaded currency and residential settings, the current object.
 * Each table then loads lazily, the first time it gains focus or its tab is shown, and at most
 * once per customer. The form saves nothing itself: load returns null, and store, create and
 * remove are empty. jbInit must build the widgets before it evaluates the selection.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JClientCategories extends JABSPresentationObject {
  ABSResourceBundle res;

  protected JLabel lblCustomer;
  protected JABSCustomerSearchField srfCustomer;
  protected JTabbedPane mainPanel;

  protected ClientInvoiceCategoryTable clientInvoiceCategoryTable;
  protected ClientCategoriesTable clientCategoriesTable;
  protected InventoryCategoriesTable inventoryCategoriesTable;

  /**
   * Each flag is set to true just before its table is populated and reset to false when the
   * customer changes or is cleared, so each table queries its rows at most once per selected
   * customer.
   */
  protected boolean populateClientInvoiceCategoryTable = false;
  protected boolean populateClientCategoryTable = false;
  protected boolean populateInventoryCategoryTable = false;

  protected boolean clientInvoiceCategDialogOpenned = false;
  /**
   * Written only by setCustomerFieldEnabled: true while a dialog of the client category table
   * (code 1) or the inventory category table (code 2) is open, which keeps the customer field
   * disabled.
   */
  protected boolean clientCategDialogOpenned = false;
  protected boolean inventoryCategDialogOpenned = false;

  /**
   * Decides whether the invoice tab exists, and with it the tab indices that refreshPanel compares
   * against.
   */
  protected boolean isFaktModuleActive;

  public JClientCategories() {
  }

  public void mapObjectToScreen(PersistentObject po) {
    refreshPanel();
  }

  public void mapScreenToObject(PersistentObject po) {
  }

  public PersistentObject load(long oID) {
    return null;
  }

  public void store() {
  }

  public void create() {
  }

  public void remove() {
  }

  public boolean isSomethingChanged() {
    return false;
  }

  /**
   * The level goes to all three tables, including the invoice table when its tab is hidden; level
   * 0 is also what enables the add buttons in actionCustomerSelected.
   */
  public void setAccessLevel(int accessLevel) {
    super.setAccessLevel(accessLevel);

    clientInvoiceCategoryTable.setAccessLevel(accessLevel);
    clientCategoriesTable.setAccessLevel(accessLevel);
    inventoryCategoriesTable.setAccessLevel(accessLevel);
  }

  /**
   * Creates and initializes all widgets and adds them to the
   * container.
   */
  protected void initialize() {
    res = ABSResourceBundle.getBundle("ClientCategories_Res");

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    // provjera da li je aktivan modul Fakturiranja.
    // na osnovu toga će se prikazati/sakriti kartica ClientInvoiceCategory
    try {
      // If the module check or the business-unit lookup fails, the error is only logged and the
      // module counts as inactive, so the invoice tab is not added.
      isFaktModuleActive = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FAKT");
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
      isFaktModuleActive = false;
    }

    ABSGridBagPanel northPanel = new ABSGridBagPanel();
    lblCustomer = new JLabel();
    lblCustomer.setText(res.getString("lblCustomer_Text"));
    northPanel.addComponent(lblCustomer, 1, 1);

    srfCustomer = new JABSCustomerSearchField();
    srfCustomer.setFilterForProcessedOrDefaultBU(true);
    srfCustomer.setNotNull(true);
    srfCustomer.setFilterForActive(false);
    srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    srfCustomer.setRememberLastCustomer(true);
    srfCustomer.setFilterForPWB(true);
    // A selection from the field calls actionCustomerSelected with loadCustomer false, so full
    // customer info is not fetched again.
    srfCustomer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionCustomerSelected(false);
      }
    });
    lblCustomer.setLabelFor(srfCustomer);
    northPanel.addComponent(srfCustomer, 1, 2);

    //  tab Client Invoice Category

    JPanel clientInvoiceCategoryPanel = new JPanel();
    clientInvoiceCategoryPanel.setLayout(new BorderLayout());
    // The focus listener fills the table on its first focus for the current customer; the other
    // two tables are wired the same way.
    clientInvoiceCategoryTable = new ClientInvoiceCategoryTable(this);
    clientInvoiceCategoryTable.getTable().addFocusListener(new FocusAdapter() {
          public void focusGained(FocusEvent e) {
            clientInvoiceCategoryTableFocusGained();
          }
    });
    clientInvoiceCategoryPanel.add(clientInvoiceCategoryTable, BorderLayout.CENTER);

    //  tab Client Categories

    JPanel clientCategoriesPanel = new JPanel();
    clientCategoriesPanel.setLayout(new BorderLayout());
    clientCategoriesTable = new ClientCategoriesTable(this);
    clientCategoriesTable.getTable().addFocusListener(new FocusAdapter() {
          public void focusGained(FocusEvent e) {
            clientCategoriesTableFocusGained();
          }
    });
    clientCategoriesPanel.add(clientCategoriesTable, BorderLayout.CENTER);

    //  tab Inventory Categories
    JPanel inventoryCategoriesPanel = new JPanel();
    inventoryCategoriesPanel.setLayout(new BorderLayout());
    inventoryCategoriesTable = new InventoryCategoriesTable(this);
    inventoryCategoriesTable.getTable().addFocusListener(new FocusAdapter() {
          public void focusGained(FocusEvent e) {
            inventoryCategoriesTableFocusGained();
          }
    });
    inventoryCategoriesPanel.add(inventoryCategoriesTable, BorderLayout.CENTER);

    mainPanel = new JTabbedPane();

    // kartica ClientInvoiceCategory će se prikazati samo
    // ukoliko je uključen modul "FAKT - Fakturiranje"
    if (isFaktModuleActive)
      mainPanel.addTab(res.getString("ClientInvoiceCategory"), clientInvoiceCategoryPanel);

    mainPanel.addTab(res.getString("ClientCategories"), clientCategoriesPanel);
    mainPanel.addTab(res.getString("InventoryCategories"), inventoryCategoriesPanel);
    // A tab switch refreshes with requestFocus, which populates the newly shown table if needed
    // and shows its counter.
    mainPanel.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        refreshPanel();
      }
    });

    JPanel northPanel2 = new JPanel(new BorderLayout());
    northPanel2.add(northPanel, BorderLayout.WEST);
    panel.add(northPanel2, BorderLayout.NORTH);
    panel.add(mainPanel, BorderLayout.CENTER);
    JTextField txtDummy = new JTextField();
    txtDummy.setPreferredSize(new Dimension(0, 0));
    add(txtDummy, BorderLayout.SOUTH);
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
  }

  /**
   * Creates and initializes all widgets and adds them to the
   * container.
   */
  protected void jbInit() {
    initialize();
    // Must follow initialize, since it uses the search field and tables; with no customer selected
    // it clears the tables and disables the add buttons.
    actionCustomerSelected(false);
  }

  /**
   * Clears everything when no customer is selected; otherwise loads currency and residential
   * settings, empties the tables and leaves repopulation to refreshPanel(false).
   */
  private void actionCustomerSelected(boolean loadCustomer) {
    if (srfCustomer.getSelectedCustomer() == null) {
      clientInvoiceCategoryTable.clearTable();
      clientCategoriesTable.clearTable();
      inventoryCategoriesTable.clearTable();

      populateClientInvoiceCategoryTable = false;
      populateClientCategoryTable = false;
      populateInventoryCategoryTable = false;

      setCurrentObject(null);

      clientInvoiceCategoryTable.setEnabledAddButton(false);
      clientCategoriesTable.setEnabledAddButton(false);
      inventoryCategoriesTable.setEnabledAddButton(false);

      return;
    }

    // The add buttons are enabled only at access level 0; the other levels leave them disabled.
    clientInvoiceCategoryTable.setEnabledAddButton(getAccessLevel() == 0);
    clientCategoriesTable.setEnabledAddButton(getAccessLevel() == 0);
    inventoryCategoriesTable.setEnabledAddButton(getAccessLevel() == 0);

    // Reselecting the customer whose ID matches the current object keeps the loaded tables and
    // flags as they are.
    if (srfCustomer.getSelectedCustomer() != null && currentObject != null &&
        currentObject.getID() == srfCustomer.getSelectedCustomer().getID()) {
      return;
    }

    Customer cust = srfCustomer.getSelectedCustomer();

    // The currency is reloaded from the server and set back on the customer; on failure an error
    // dialog is shown and processing goes on with the currency the customer already had.
    Currency c = cust.getCurrency();
    try {
      c = (Currency) ProxyAppServer.getInstance().getCustomerMgr().
          genericLoad(cust.getCurrency().getID(), Currency.class);
      cust.setCurrency(c);
    }
    catch (Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
      c = null;
    }

    setCurrentObject(cust);
    try {
      // Residential settings are required: if none exist the user is told, the field is cleared
      // and the recursive call takes the no-customer branch; any other failure is shown and
      // processing continues.
      CustomerResidentialSettings crs = ProxyAppServer.getInstance().getPWBMgr().
          getCustomerResidentialSettings(cust.getID());
      cust.setCustomerResidentialSettings(crs);
    }
    catch (NoDataFoundException ndfe) {
      JOptionPane.showMessageDialog(this,
                                    res.getString("Residential_Settings"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
      srfCustomer.setPersistentObject(null);
      actionCustomerSelected(false);
      return;
    }
    catch (Throwable thr) {
      ExceptionHandler.handleWithDialog(thr, res.getString("msgError"));
    }
    // If fetching the full info fails, the method returns silently before the tables are cleared,
    // so they keep their earlier rows.
    if (loadCustomer) {
      try {
        cust = (Customer)
            ProxyAppServer.getInstance().getCustomerMgr().
            getCustomerInfo(srfCustomer.getSelectedCustomer().getID());
        srfCustomer.setPersistentObject(cust);
      }
      catch (Exception ex) {
        return;
      }
    }

    clientInvoiceCategoryTable.clearTable();
    clientCategoriesTable.clearTable();
    inventoryCategoriesTable.clearTable();

    // Mode 2 at access level 0, otherwise mode 3.
    setMode(getAccessLevel() == 0 ? 2 : 3);

    populateClientInvoiceCategoryTable = false;
    populateInventoryCategoryTable = false;
    populateClientCategoryTable = false;

    // The false argument means grabFocus is used and no counter is displayed.
    refreshPanel(false);
  }

  /**
   * Code 1 is the client category dialog and 2 the inventory dialog; disabling always disables the
   * field. Example: with both dialogs open, enabling 1 leaves inventoryCategDialogOpenned true, so
   * the field stays disabled until 2 is enabled too. Other codes change no flag.
   */
  public void setCustomerFieldEnabled(int dialog, boolean enabled) {
    if (dialog == 1) {
      clientCategDialogOpenned = !enabled;
    }
    if (dialog == 2) {
      inventoryCategDialogOpenned = !enabled;
    }
    if (enabled && !clientCategDialogOpenned && !inventoryCategDialogOpenned) {
      srfCustomer.setEnabled(true);
    }
    if (!enabled) {
      srfCustomer.setEnabled(false);
    }
  }

  /**
   * The flag is set before populate, so later focus events skip this table until the customer
   * changes; the wait cursor covers the load.
   */
  protected void clientInvoiceCategoryTableFocusGained() {
    if (!populateClientInvoiceCategoryTable) {
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateClientInvoiceCategoryTable = true;
      clientInvoiceCategoryTable.setParentObject(getCurrentObject());
      clientInvoiceCategoryTable.populate();
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void clientCategoriesTableFocusGained() {
    if (!populateClientCategoryTable) {
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateClientCategoryTable = true;
      clientCategoriesTable.setParentObject(getCurrentObject());
      clientCategoriesTable.populate();
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  protected void inventoryCategoriesTableFocusGained() {
    if (!populateInventoryCategoryTable) {
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      populateInventoryCategoryTable = true;
      inventoryCategoriesTable.setParentObject(getCurrentObject());
      inventoryCategoriesTable.populate();
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  private void refreshPanel() {
    refreshPanel(true);
  }

  /**
   * Maps the selected tab to its table. With FAKT inactive the indices are CIC -1, CC 0, IC 1, so
   * index 0 picks client categories; with FAKT active 0 is invoice, 1 client and 2 inventory. Any
   * index that is neither CC nor IC falls to the invoice-table branch.
   */
  private void refreshPanel(boolean useRequestFocus) {
    int idx = mainPanel.getSelectedIndex();

    // kartica ClientInvoiceCategory će se prikazati samo
    // ukoliko je uključen modul "FAKT - Fakturiranje" ali kartice Client i
    // Inventory Category su uvijek vidljive, zato su indeksi sljedeći:
    int idx_CIC = (isFaktModuleActive) ? 0 : -1;
    int idx_CC = (isFaktModuleActive) ? 1 : 0;
    int idx_IC = (isFaktModuleActive) ? 2 : 1;

    // The requestFocus path also refreshes the table's counter; the grabFocus path does not.
    if (useRequestFocus) {
      if (idx == idx_CC) {
        clientCategoriesTable.requestFocus();
        clientCategoriesTableFocusGained();
        clientCategoriesTable.displayCounter();
      }
      else if (idx == idx_IC) {
        inventoryCategoriesTable.requestFocus();
        inventoryCategoriesTableFocusGained();
        inventoryCategoriesTable.displayCounter();
      }
      else {
        clientInvoiceCategoryTable.requestFocus();
        clientInvoiceCategoryTableFocusGained();
        clientInvoiceCategoryTable.displayCounter();
      }
    }
    else {
      if (idx == idx_CC) {
        clientCategoriesTable.grabFocus();
        clientCategoriesTableFocusGained();
      }
      else if (idx == idx_IC) {
        inventoryCategoriesTable.grabFocus();
        inventoryCategoriesTableFocusGained();
      }
      else {
        clientInvoiceCategoryTable.grabFocus();
        clientInvoiceCategoryTableFocusGained();
      }
    }
  }
}
