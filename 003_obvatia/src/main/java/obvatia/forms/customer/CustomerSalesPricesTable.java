/*
 * Shows one customer's sales prices in an editable table and saves edited prices and start dates
 * back through the contract manager. populate builds a SelectionCriteria from the parent customer,
 * the parent form's product selection and the two filter checkboxes, and the inherited
 * populate(sc) fills the model from it. Selecting a row refreshes toolbar buttons that open the
 * general price list, contract and missing-prices dialogs; each dialog is created on first use,
 * reused, and disposed in actionDestroy. Whether master account management is on is read once and
 * cached. It decides whether the customer-specific checkbox, the contract button and the
 * missing-prices button exist, and every method that touches them checks that cached flag first.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericPrice;
import obvatia.models.customer.CustomerSalesPricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.ABSSettingsEvent;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSEditableTablePanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * CustomerSalesPricesTable
 *
 */
public final class CustomerSalesPricesTable extends JABSEditableTablePanel implements ListSelectionListener
{
  private transient ABSResourceBundle res;
  protected AmountCellRenderer renderer;
  protected JCheckBox cbOnlyShowActive;

  protected JCheckBox cbOnlyCustomerSpecific;

  /**
   * Gates only the repopulate triggered by the customer-specific checkbox; the shown code never
   * changes it from true.
   */
  private boolean shouldPopulate = true;

  /**
   * Cached result of the module check, valid only once settingRead is true.
   */
  private boolean hasMASTERACCOUNTMANAGEMENT;
  private boolean settingRead;


  private JABSButton btnShowPriceList;
  private JABSButton btnShowContract;
  private JABSButton btnShowMissingPrices;

  private CustomGeneralPriceListDialog dlgPriceList;
  private CustomContractDialog dlgContract;
  private MissingPricesDialog dlgMissingPrices;

  /**
   * Each allow flag is paired with a read flag so the access manager is asked at most once per
   * table.
   */
  private boolean allowContract;
  private boolean contractSettingRead;
  private boolean allowPriceLists;
  private boolean priceListSettingRead;

  public CustomerSalesPricesTable(JABSPresentationObject parentDataEntryForm)
  {
    super("", true, 96, true);
    refreshLoadAllBtn();
    setTitleFont(UIManager.getFont("FaddingLabel.font"));
    // The constructor never assigns res; this line depends on createAddToolPanel or
    // getButtonsToolBarOthers having loaded the bundle before it runs.
    setTitle(res.getString("titlePrice_List_Sales"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());

    setDelFromDatabase(true);
    setParentPresentationObject(parentDataEntryForm);
	// Registering here makes every row selection change call valueChanged, which keeps the toolbar
	// buttons in step with the selected row.
	table.getSelectionModel().addListSelectionListener(this);
  }

  public void settingChanged(ABSSettingsEvent ev)
  {
    // Events of type 8 stop here and never reach the superclass handling.
    if (ev.getType() == 8)
      return;

    super.settingChanged(ev);
  }

  private boolean isAllowContracts()
  {
    // The read flag is set even when the lookup throws, so a failure is not retried and
    // allowContract keeps its default of false.
    if (!contractSettingRead)
    {
      try
      {
        allowContract = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("Contract");
      }
      catch (Exception e)
      {
        ExceptionHandler.handleWithLogOnly(e, "");
      }
      contractSettingRead = true;
    }
    return allowContract;
  }

  private boolean isAllowPriceLists()
  {
    if (!priceListSettingRead)
    {
      try
      {
        // As with contracts, a failed lookup leaves the flag false and is cached.
        allowPriceLists = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogDefinedForUserGroup("GeneralPriceList");
      }
      catch (Exception e)
      {
        ExceptionHandler.handleWithLogOnly(e, "");
      }
      priceListSettingRead = true;
    }
    return allowPriceLists;
  }

  private boolean isUseMasterAccManagement()
  {
    if (!settingRead)
    {
        try
        {
            // The module is looked up for the plant of the current business unit; any exception
            // counts as the module being absent, and that answer is cached like a real one.
            hasMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"MASTERACCOUNTMANAGEMENT");
        }
        catch (Exception e)
        {
            hasMASTERACCOUNTMANAGEMENT = false;
        }
      settingRead = true;
    }
    return hasMASTERACCOUNTMANAGEMENT;
  }


  @Override
  protected void createAddToolPanel()
  {
    // The bundle is loaded here because the checkbox labels below need it.
    res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");
    addToolPanel = new JPanel();

    cbOnlyShowActive = new JCheckBox(res.getString("Show_active_only"));
    cbOnlyShowActive.addActionListener(new MyActionListener());

    if (isUseMasterAccManagement())
    {
      // Exists only with master account management, so every later use of cbOnlyCustomerSpecific
      // sits behind isUseMasterAccManagement.
      cbOnlyCustomerSpecific = new JCheckBox(res.getString("cbOnlyCustomerSpecific"));
      // Starts selected, so the first load is limited to customer-specific prices unless the
      // product option is 3.
      cbOnlyCustomerSpecific.setSelected(true);
      cbOnlyCustomerSpecific.addActionListener(new MyActionListener());
      addToolPanel.add(cbOnlyCustomerSpecific);
    }
    addToolPanel.add(cbOnlyShowActive);
  }

  public void selectionChanged(int productSelectionOption)
  {
      // Without master account management there is no customer-specific checkbox to enable or
      // disable, so the table is simply reloaded.
      if (!isUseMasterAccManagement())
    {
      populate();
      return;
    }

    // Option 3 disables the checkbox, which matches isOnlyCustomerSpecific ignoring the checkbox
    // for that same option.
    if (productSelectionOption == 3)
    {
      cbOnlyCustomerSpecific.setEnabled(false);
    }
    else
    {
      cbOnlyCustomerSpecific.setEnabled(true);
    }
  populate();
}

  @Override
  public ArrayList getHeaderForPrint()
   {
     ArrayList header = new ArrayList();
     Customer c = (Customer) getParentObject();
     // The printed grid gets one header row carrying the parent customer's number and name.
     header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), c.getNumber(), c.getName()));
     return header;
   }

  public void deleteRecord(long id) throws Exception
  {
   //intentionally empty
  }

  private boolean isOnlyCustomerSpecific()
  {
    // Returns false unless master account management is on and the product option is not 3; only
    // then does the checkbox state decide.
    boolean onlyCustSpecific = false;
    ArrayList productSelection = new ArrayList(2);
    // Stays 1 when the parent is not a JPriceListPerCustomer, so the checkbox alone then decides.
    int productSelOption = 1;
    if (getParentPresentationObject() != null &&
        getParentPresentationObject() instanceof JPriceListPerCustomer)
    {
      productSelection = ((JPriceListPerCustomer)getParentPresentationObject()).
                         getProductSelection(3);
      // The first element of the product selection list holds the option as an Integer.
      productSelOption = ((Integer)productSelection.get(0)).intValue();

    }

    if (isUseMasterAccManagement())
    {
      if (productSelOption != 3)
        onlyCustSpecific = cbOnlyCustomerSpecific.isSelected();
    }
    return onlyCustSpecific;
  }

  public Collection getCollection(SelectionCriteria conditions)
  {
    try
    {
      ArrayList data = new ArrayList();
      data = ProxyAppServer.getInstance().getContractMgr().getCustomerSalesPricesOptimized(conditions);
      return data;
    }
    catch (Exception ex)
    {
      // After the exception is handled the method returns null instead of a list.
      ExceptionHandler.handle(ex);
    }
    return null;
  }

  public void populate()
  {
    Customer customer = (Customer)getParentObject();
    // Rows are cleared first, so a null customer leaves an empty table instead of the previous
    // customer's prices.
    tableModel.removeAllRows();
    long customerID;

    if (customer != null)
    {
      customerID = customer.getID();
      SelectionCriteria sc = new SelectionCriteria();
      // The customer condition is always added; the conditions below narrow it further.
      sc.addCondition("customer", 1, Long.valueOf(customerID), 9);

      JABSPresentationObject parent = getParentPresentationObject();
      if (parent != null && parent instanceof JPriceListPerCustomer)
      {
        ArrayList sel = ((JPriceListPerCustomer) parent).getProductSelection(3);
        // The first element is the product option and the second a Boolean flag, passed on as the
        // two product conditions.
        sc.addCondition("showOnlyProducts", 1, (Integer)sel.get(0), 9);
        sc.addCondition("showOnlyProductsOwnedByContract", 1, (Boolean)sel.get(1), 9);
      }

      if (cbOnlyShowActive.isSelected())
      {
        sc.addCondition("onlyActive", 1, Boolean.valueOf(true), 9);
      }

      // For example, with master account management on, the checkbox ticked and product option 1,
      // onlyCustomerSpecific is added; with option 3 it is left out.
      if (isOnlyCustomerSpecific())
      {
        sc.addCondition("onlyCustomerSpecific", 1, Boolean.valueOf(true), 9);
      }

      populate(sc);
    }
    // Runs even without a customer, in which case the price editor falls back to 2 decimals.
    setPriceEditor();
  }

  @Override
  protected boolean isRowShowInBold(int viewRow)
  {
    boolean ret = false;
    // Bold marking is only done when inactive rows can be shown; the row count guard keeps a stale
    // view row from reaching the model.
    if (!cbOnlyShowActive.isSelected() && viewRow < tableModel.getRowCount())
    {
      // The view may be sorted, so hidden values are read by model row.
      int modelRow = table.convertViewRowToModelRow(viewRow);

      String dbFlag = (String)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 9);
      // Rows whose hidden flag in column 9 equals "A" are drawn in bold.
      ret = "A".equals(dbFlag);
    }
    return ret;
  }

  public boolean actionDestroy(boolean poolJPO)
  {
    // Any dialog opened from the toolbar is disposed before the inherited teardown.
    if (dlgPriceList != null)
      dlgPriceList.dispose();
    if (dlgContract != null)
      dlgContract.dispose();
    if (dlgMissingPrices != null)
      dlgMissingPrices.dispose();

    return super.actionDestroy(poolJPO);
  }

  private class MyActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // The active-only checkbox always reloads the table.
      if (e.getSource() == cbOnlyShowActive)
      {
          populate();
      }

      if (isUseMasterAccManagement())
      {
        if (e.getSource() == cbOnlyCustomerSpecific)
        {
          if (shouldPopulate)
          {
            populate();
          }
        }
      }
    }
  }


  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return null;
  }

  @Override
  protected IABSTableModel initTableModel()
  {
    return new CustomerSalesPricesTableModel()
    {
      public boolean isCellEditable(int rowIndex, int columnIndex)
      {
        Customer cust = (Customer)CustomerSalesPricesTable.this.getParentObject();
        // Editing is allowed only while the customer is active on today's date, only for rows with
        // a positive ID, and only where the base model already allows it.
        if (cust.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis())))
        {
          long id = getRowID(rowIndex);
          return (id > 0 && super.isCellEditable(rowIndex, columnIndex)); //rows without an id cannot be edited
        }
        return(false);
      }
    };
  }

  @Override
  protected TableColumnModel initTableColumnModel()
  {
    // Model column 2 gets no view column; the five view columns map to model columns 0, 1, 3, 4
    // and 5 with these preferred widths.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0,75));
    tcm.addColumn(new TableColumn(1,150));
    tcm.addColumn(new TableColumn(3,75));
    tcm.addColumn(new TableColumn(4,75));
    tcm.addColumn(new TableColumn(5,75));
    return tcm;
  }

  public void setPriceEditor()
  {
    // For example, a customer currency with 3 decimals gives a price editor with arguments 10 and
    // 3 and a renderer showing 3 fraction digits; with no customer or no currency both stay at 2.
    int decimals = 2; //default is 2
    Customer customer = (Customer)getParentObject();
    if (customer != null && customer.getCurrency() != null)
    {
      decimals = customer.getCurrency().getDecimals();
    }

    table.setCellEditor(4,
      RealCellEditor.createRealCellEditor(10,decimals ));
    // renderer is created in configureTable, so this must not run before the table has been
    // configured.
    renderer.setFractionDigits(decimals);
  }

  protected void configureTable()
  {
    // Enter does not move to the next row, and editing is not ended when focus leaves the table.
    table.setNextRowOnEnter(false);
    table.putClientProperty("terminateEditOnFocusLost", false);
    renderer = new AmountCellRenderer ();

    // Model column 4 holds the price and column 5 the start date; the editor starts at 2 decimals
    // until setPriceEditor applies the customer's currency.
    table.setCellEditor(4,
      RealCellEditor.createRealCellEditor(10,2));

    table.setCellRenderer(4, renderer);

    DateCellEditor dce = DateCellEditor.createDateCellEditor();
    table.setCellEditor(5,dce);
  }

  public void saveRecord(int row) throws Exception
  {
    long id = tableModel.getRowID(row);
    if (id <= 0)
      return; //rows without an id are not saved

    // The stored price is reloaded from the server and only the two editable fields are copied
    // onto it, so other fields keep their server values.
    CustomerSalesPrice cp = (CustomerSalesPrice) ProxyAppServer.getInstance().getContractMgr().
        genericLoad(id, CustomerSalesPrice.class);
    cp = (CustomerSalesPrice) mapRowToObject(row, cp);
    ProxyAppServer.getInstance().getContractMgr().genericUpdate(cp);
  }


  public boolean actionSave()
  {
    // Only after a successful save is the table reloaded from the server and the parent form's
    // changed flag cleared.
    boolean ret = super.actionSave();
    if (ret)
    {
      populate();
      getParentPresentationObject().setSomethingChanged(false);
    }
    return ret;
  }

  public PersistentObject mapRowToObject(int row, PersistentObject obj)
  {
    GenericPrice cp = (GenericPrice)obj;

    // Going through toString accepts a number or a text cell; text that is not a number throws
    // NumberFormatException and aborts saving that row.
    cp.setPrice(Double.valueOf(tableModel.getValueAt(row, 4).toString() ));
    cp.setStartDate((java.sql.Date)tableModel.getValueAt(row, 5));
    return cp;
  }

   @Override
  public void valueChanged(ListSelectionEvent e)
  {
     refreshButtons();
   }

  @Override
  protected ArrayList getButtonsToolBarOthers()
  {
    ArrayList originalToolbar = super.getButtonsToolBarOthers();
    // The bundle is loaded here as well so the button texts don't depend on createAddToolPanel
    // having run.
    res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");


     btnShowPriceList = new JABSButton(true);
     btnShowPriceList.setText(res.getString("btnShowPriceList_Text"));
     btnShowPriceList.setToolTipText(res.getString("btnShowPriceList_ToolTipText"));
     btnShowPriceList.setTABTraverseable(false);
     btnShowPriceList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generalpricelist4.gif"));
     btnShowPriceList.addActionListener(new java.awt.event.ActionListener()
     {
         public void actionPerformed(ActionEvent e)
         {
             actionShowPriceList();
         }
     });
     // Every new button starts disabled; refreshButtons enables the price list and contract
     // buttons, while the missing-prices button is enabled only through
     // setMissingPriceButtonEnabled.
     btnShowPriceList.setEnabled(false);

    if (isUseMasterAccManagement())
    {
       btnShowContract = new JABSButton(true);
       btnShowContract.setText(res.getString("btnShowContract_Text"));
       btnShowContract.setToolTipText(res.getString("btnShowContract_ToolTipText"));
       btnShowContract.setTABTraverseable(false);
       btnShowContract.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/contract4.gif"));
       btnShowContract.addActionListener(new java.awt.event.ActionListener()
       {
           public void actionPerformed(ActionEvent e)
           {
               actionShowContract();
           }
       });
       btnShowContract.setEnabled(false);


      btnShowMissingPrices = new JABSButton(true);
      btnShowMissingPrices.setText(res.getString("btnShowMissingPrices_Text"));
      btnShowMissingPrices.setToolTipText(res.getString("btnShowMissingPrices_ToolTipText"));
      btnShowMissingPrices.setTABTraverseable(false);
      btnShowMissingPrices.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/missingprices.gif"));
      btnShowMissingPrices.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
            actionShowMissingPrices();
        }
      });
      btnShowMissingPrices.setEnabled(false);
    }

    // Inherited buttons come first, then the price list button, then the contract and
    // missing-prices buttons when master account management is on.
    ArrayList listToolBar = new ArrayList();
    if (originalToolbar != null && originalToolbar.size() > 0 )
        listToolBar.addAll(originalToolbar);

    listToolBar.add(btnShowPriceList);

    if (isUseMasterAccManagement())
    {
      listToolBar.add(btnShowContract);
      listToolBar.add(btnShowMissingPrices);
    }

    return listToolBar;
  }

  public void setMissingPriceButtonEnabled(boolean enabled)
  {
    // Without master account management the button is never created, so the call is ignored.
    if (isUseMasterAccManagement())
      btnShowMissingPrices.setEnabled(enabled);
  }


  private void refreshButtons()
  {
    // For example, a selected row whose hidden column 10 holds 57 enables the button when the user
    // group may use GeneralPriceList; with no selection the ID is -1 and the button is disabled.
    long gplID = getGeneralPriceListIDFromSelectedRow();
    btnShowPriceList.setEnabled(this.isAllowPriceLists() && gplID > 0);

    if (isUseMasterAccManagement())
    {
      long contractID = getContractIDFromSelectedRow();
      // The contract button also requires the customer's contract usage to equal 1.
      btnShowContract.setEnabled(this.isAllowContracts() && contractID > 0 &&
          ((Customer)getParentObject()).getContractUsage() == 1);
    }
  }

  private long getGeneralPriceListIDFromSelectedRow()
  {
    int viewRow = getTable().getSelectedRow();
    if (viewRow < 0)
    {
      return -1;
    }
    int modelRow = table.convertViewRowToModelRow(viewRow);

    // Hidden column 10 carries the general price list ID; a null cell is reported as -1, the same
    // as no selection.
    Long id =  (Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 10);
    long gplID =  id != null? id.longValue(): -1;
    return gplID;
  }

  private long getContractIDFromSelectedRow()
  {
    if (!isUseMasterAccManagement())
      return -1;

    int viewRow = getTable().getSelectedRow();
    if (viewRow < 0)
    {
      return -1;
    }
    int modelRow = table.convertViewRowToModelRow(viewRow);

    // Hidden column 11 carries the contract ID, with the same -1 convention.
    Long id =  (Long)((ABSDefaultTableModel)tableModel).getValueAtForNotVisibleColumn(modelRow, 11);
    long contractID =  id != null? id.longValue(): -1;
    return contractID;
  }

  private void actionShowPriceList()
  {
    long gplID = getGeneralPriceListIDFromSelectedRow();
    // The ID is checked again at click time, and the button is disabled if the selection no longer
    // has a price list.
    if (gplID <= 0)
    {
      btnShowPriceList.setEnabled(false);
      return;
    }


    try
    {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // Pending table edits are dropped before a modal dialog opens over the table.
      cancelEditing(); //cancel any edits in the table
      if (dlgPriceList == null)
      {
          // The dialog is built once with access level 1 and mode 3 and reused on later clicks.
          dlgPriceList = new GPLDialog(1);
          dlgPriceList.setTitleForm(res.getString("titleGeneral_Price_ListSales"));
          dlgPriceList.setMode(3);
          dlgPriceList.enableSaveExitButtons(true);
      }

      GeneralPriceList gpl = (GeneralPriceList) dlgPriceList.loadObject(gplID);

      Customer customer = (Customer)getParentObject();
      if (customer != null)
      {
        try
        {
          // The customer is reloaded so the price list gets the customer's current chain; if the
          // reload fails the error is only logged and the in-memory customer's chain is used.
          customer = (Customer) ProxyAppServer.getInstance().
                                    getHelperMgr().genericLoad(
                                    customer.getID(), Customer.class);
        }
        catch(Exception e)
        {
            ExceptionHandler.addToLog(e.getMessage());
        }
        gpl.setChain(customer.getChain());
      }

      dlgPriceList.setObjectToShow(gpl);
      dlgPriceList.setVisible(true);

    }
    catch(Exception ex)
    {
      ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
    }
    finally
    {
      // The wait cursor is reset in finally, so it is cleared after errors and the early returns
      // too.
      this.setCursor(Cursor.getDefaultCursor());
    }
  }

  private class GPLDialog extends CustomGeneralPriceListDialog{

    public GPLDialog(int accessLevel) throws Exception
      {
          super(accessLevel);
      }

      protected JABSPresentationObject createPresentationObject()
      {
        // Supplies the sales variant of the price list form to the reused dialog.
        return new JGeneralPriceListSales();
      }

  }

  private void actionShowMissingPrices()
  {
    if (!isUseMasterAccManagement())
      return;

    try
    {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      cancelEditing(); //cancel any edits in the table
      Customer customer = (Customer)getParentObject();
      if (customer == null)
      {
        // Without a customer there is nothing to check, so the button is disabled and the dialog
        // is not opened.
        btnShowMissingPrices.setEnabled(false);
        return;
      }
      if (dlgMissingPrices == null)
      {
        dlgMissingPrices = new MissingPricesDialog(this.getParentFrame());
      }
      // The dialog is given the customer, today's date and the value 4 each time it opens.
      dlgMissingPrices.setParameters(customer, new Date(System.currentTimeMillis()), 4);

      dlgMissingPrices.setVisible(true);

    }
    catch(Exception ex)
    {
      ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
    }
    finally
    {
      this.setCursor(Cursor.getDefaultCursor());
    }
  }

  private void actionShowContract()
  {
    if (!isUseMasterAccManagement())
      return;


    long contractID = getContractIDFromSelectedRow();
    // As with price lists, a row without a contract disables the button instead of opening an
    // empty dialog.
    if (contractID <= 0)
    {
      btnShowContract.setEnabled(false);
      return;
    }


    try
    {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      cancelEditing(); //cancel any edits in the table

      if (dlgContract == null)
      {
          // Built once with access level 1 and mode 3, then reused for each contract shown.
          dlgContract = new CustomContractDialog(1);
          dlgContract.setTitleForm(res.getString("titleContract"));
          dlgContract.setMode(3);
          dlgContract.enableSaveExitButtons(true);
      }

      Contract c = (Contract) dlgContract.loadObject(contractID);
      dlgContract.setObjectToShow(c);
      dlgContract.setVisible(true);
    }
    catch(Exception ex)
    {
      ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
    }
    finally
    {
      this.setCursor(Cursor.getDefaultCursor());
    }
  }
}
