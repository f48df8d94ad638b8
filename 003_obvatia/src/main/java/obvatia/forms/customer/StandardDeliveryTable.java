/*
 * Shows a customer's consumption points (standard deliveries) in a table, with a toolbar to edit
 * them, generate mounting orders and open budget products per point. Picking a customer fires
 * checkCustomer, which reloads the customer and decides whether it counts as inactive. populate
 * then reloads the rows whenever the customer or the "only show active" filter changes. The fields
 * level and inactiveCustomer are shared by checkCustomer, populate, refreshToolbar and the data
 * entry dialog: level 0 allows editing and level 1 makes the screen view-only. refreshToolbar runs
 * on every row selection change, enabling each button from the current level and selection.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.CustomerMasterDetailTable;
import obvatia.forms.MainFrame;
import obvatia.models.customer.StandardDeliveryHistoryTableModel;
import obvatia.models.customer.StandardDeliveryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StandardDeliveryTable extends CustomerMasterDetailTable implements ListSelectionListener
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
  private int menuAccessLevel;
  private boolean isSHL;
  private boolean hasWebPlannedData;
  private JABSButton btnMountingOrder;
  private boolean inactiveCustomer = false;
  /**
   * Both access fields start from the server-side dialog check; level is then changed per
   * customer, and defaultAccessLevel is what level returns to when a customer is not restricted.
   */
  private int defaultAccessLevel = getDlgAccessLevel();
  private int level = getDlgAccessLevel();
  /**
   * Id of the customer whose rows were last loaded, or -1 for none; populate compares against it
   * to skip reloading the same customer.
   */
  private long prevCustomer_id = -1;
  private JABSButton btnBudgetProducts;
  private BudgetProductsPerConsPointDialog budgetProductsPerConsPointDialog;
  private StandardDeliveryDialog sdlDialog;
  private boolean openFromContract;

  /**
   * Hook called from the constructor; here it limits the customer search field to customers
   * processed by the business unit.
   */
  protected void buFilter()
  {
    srfCustomer.setFilterForProcessedBU(true);
  }

  /**
   * Hook that subclasses can override; when it returns true, populate skips the business-unit
   * restriction and createDataEntryDialog builds a presentation object that also reports true.
   */
  protected boolean isFromSwitch()
  {
    return false;
  }

  /**
   * Returns 0 when the user's group may open the StandardDelivery dialog and 1 otherwise, so 1
   * means view-only.
   */
  private static int getDlgAccessLevel()
  {
    // Check for accessible Dialog
    int dlgAccessLevel = 0;
    try
    {
      boolean isAccessibleDialogForUser = ProxyAppServer.getInstance().getApplicationAccessMgr().isDialogAccessibleForUserGroup("StandardDelivery");
      dlgAccessLevel = (isAccessibleDialogForUser == true) ? 0 : 1;
    }
    catch (Exception e)
    {
      ExceptionHandler.handleWithLogOnly(e, "");
      // A failed rights check is logged only and falls back to 1, so the screen opens read-only
      // instead of failing.
      dlgAccessLevel = 1;
    }

    // Return access level, according to rights
    return dlgAccessLevel;
  }

  private void checkCustomer()
  {
    // Does nothing unless a customer is selected and it differs from the one whose rows were last
    // loaded; prevCustomer_id itself is updated only in populate.
    if (srfCustomer != null && srfCustomer.getSelectedCustomer() != null &&
        prevCustomer_id != srfCustomer.getSelectedCustomer().getID())
    {
      try
      {
        // Reloads the full customer from the server and puts it back into the search field, so the
        // inactive flags below are checked on fresh data.
        Customer cust = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(srfCustomer.getSelectedCustomer().getID());
        srfCustomer.setPersistentObject(cust, null, true);

        level = defaultAccessLevel;
        // A customer is treated as inactive only when it is flagged to display as inactive and is
        // not active on today's date; that case forces level 1 (view-only), and every other case
        // restores the default level.
        if (cust != null && cust.isDisplayInactive())
        {
          if (!cust.isActiveAlsoConsideringDates(new Date(System.currentTimeMillis())))
          {
            level = 1;
            inactiveCustomer = true;
          }
          else
          {
            level = defaultAccessLevel;
            inactiveCustomer = false;
          }
        }
        else
        {
          inactiveCustomer = false;
        }

        adjustToolbarButtons(inactiveCustomer, level);

        // The data entry dialog exists only after it has been created, so the new state is passed
        // on only when there is one.
        if (getDataEntryFormIC() != null)
        {
          ((StandardDeliveryDialog)getDataEntryFormIC()).setCustomerInactive(inactiveCustomer, level);
        }
      }
      catch (Exception ex)
      {
        ExceptionHandler.handle(ex, "");
      }
    }
  }

  public StandardDeliveryTable(Frame f)
  {
    // Shows inactive customers as well, with warnings and a changed background, instead of
    // filtering them out.
    super(true, 114, false, true, true, true);
    setTitle(res.getString("Consumption_Points"));

    srfCustomer.setFilterForBusinessUnit(false);
    srfCustomer.setFilterForActive(false);
    srfCustomer.setShowInactiveWarnings(true);
    srfCustomer.setChangeBackgroundColorOnInactive(true);
    // Each action on the customer field runs checkCustomer, which keeps the level and inactive
    // state in line with the chosen customer.
    srfCustomer.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        checkCustomer();
      }
    });
    buFilter();
    srfCustomer.setShowInstructions(true, "StandardDelivery");

    // -1 marks that no menu access level has been stored yet; setAccessLevel keeps only the first
    // value it receives.
    menuAccessLevel = -1;

    boolean hasWashRoomLicense = false;
    // Each module check defaults to false on any error, which hides the related button.
    try
    {
      hasWashRoomLicense = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                                  "WASHROOM");
    }
    catch (Exception ex)
    {
      hasWashRoomLicense = false;
    }

    boolean hasBudgetMgmtInvoicing = false;
    try
    {
      hasBudgetMgmtInvoicing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
                                                                      "BUDGETMGMTINVOICING");
    }
    catch (Exception ex)
    {
      hasBudgetMgmtInvoicing = false;
    }

    // Relies on getButtonsToolBarSpecial having already created both buttons; if either is still
    // null, these calls throw.
    btnMountingOrder.setVisible(hasWashRoomLicense);
    btnBudgetProducts.setVisible(hasBudgetMgmtInvoicing);
    // Multiple selection is needed because mounting orders are generated for every selected row,
    // while the budget products button needs exactly one selected row.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getSelectionModel().addListSelectionListener(this);
    defaultAccessLevel = getDlgAccessLevel();
  }

  protected void configureTable()
  {
    // One renderer instance serves all four columns and marks a cell with the inactive colour from
    // the row's department or distribution point.
    StandardDeliveryTable.MyColorCellRenderer mcr = new MyColorCellRenderer();
    table.setCellRenderer(0, mcr);
    table.setCellRenderer(1, mcr);
    table.setCellRenderer(2, mcr);
    table.setCellRenderer(3, mcr);
  }

  public boolean isValidCust(Customer c)
  {
    // Looks the customer up by its number turned into a string; the customer counts as valid only
    // when the lookup finds an object.
    srfCustomer.setCalledFromMainFrame(false);
    if (srfCustomer.getPersistentObjectForCode(String.valueOf(c.getNumber())) != null)
    {
      return true;
    }
    return false;
  }

  protected void focusGainedOnCustomer()
  {
    super.focusGainedOnCustomer();
    // On focus, the search field picks its default value and the toolbar is refreshed to match.
    srfCustomer.selectDefaultValue();
    refreshToolbar();
  }

  protected void focusLostOnCustomer()
  {
    super.focusLostOnCustomer();
    refreshToolbar();
  }

  public boolean actionDestroy(boolean poolJPO)
  {
    // Releases the shared history model, the budget products dialog and the data entry dialog, and
    // removes the selection listener, before handing over to the superclass.
    StandardDeliveryHistoryTableModel.getInstance().destroy();
    if (budgetProductsPerConsPointDialog != null)
      budgetProductsPerConsPointDialog.dispose();
    if (sdlDialog != null)
    {
      sdlDialog.actionDestroy();
      sdlDialog = null;
    }
    // Remove this listener
    table.getSelectionModel().removeListSelectionListener(this);
    return super.actionDestroy(poolJPO);
  }

  public void setCustomer(boolean benable, Customer c)
  {
    srfCustomer.setEnabled(benable);
    srfCustomer.setPersistentObject(c);
    // The parent object is set only when none has been set yet, so an existing parent is kept.
    if (getParentObject() == null)
      setParentObject(c);
    // When opened from a contract, the customer is treated as selected straight away.
    if (openFromContract)
      actionAfterSelectingCustomer(c);
  }

  public void populate(Customer customer, boolean onlyShowActive)
  {
    if (customer != null)
    {
      // The open dialog is given the new customer only when the customer really changed.
      if (dataEntryDialog != null && prevCustomer_id != customer.getID())
        ((StandardDeliveryDialog)dataEntryDialog).setCustomer(srfCustomer.getSelectedCustomer());

      // Rows are reloaded only for a new customer or after the active-only filter changed; the
      // flag is cleared first so that the next call with the same customer does not reload again.
      if (prevCustomer_id != customer.getID() || onlyShowActiveChanged)
      {
        onlyShowActiveChanged = false;
        try
        {
          // A customer not processed by the user's business unit makes the screen view-only (level
          // 1), unless isFromSwitch returns true.
          if (!ProxyAppServer.getInstance().getCustomerMgr().isCustomerProcessedByBusinessUnit(
              customer.getID(), ABSSettings.getCurrentBusinessUnit().getID()) && !isFromSwitch())
          {
            // If the selected customer is NOT processed by current user's business unit, only allow the user to view the records
            level = 1;
          }
        }
        catch (Exception ex)
        {
          ExceptionHandler.handle(ex);
        }

        populate(getCurrentSelectionCriteria());
        // Selects the first row after loading so the toolbar refers to a record.
        table.setRowSelectionInterval(0, 0);
        MainFrame.getInstance().statusBarPanel.displayCounterLines(tableModel.getRowCount());
      }
    }
    else
    {
      // With no customer the table is emptied, the load buttons are disabled and the status bar
      // shows zero lines.
      tableModel.removeAllRows();
      enableLoadButtons(false);
      MainFrame.getInstance().statusBarPanel.displayCounterLines(tableModel.getRowCount());
    }

    // Remembers the loaded customer, or -1 when none, which lets the next call detect a change.
    prevCustomer_id = (customer != null) ? customer.getID() : -1;
    adjustToolbarButtons(inactiveCustomer, level);
  }

  public void setAccessLevel(int accessLevel)
  {
    super.setAccessLevel(accessLevel);

    // Remember the access level, as it is set from the menu
    // Set it only the first time
    if (menuAccessLevel == -1)
    {
      menuAccessLevel = accessLevel;
    }
  }

  /**
   * Loads the consumption points of the selected customer, using -1 as the id when none is
   * selected and honouring the active-only checkbox; returns null if the server call fails, after
   * reporting the error.
   */
  public Collection getCollection(SelectionCriteria conditions)
  {
    try
    {
      return ProxyAppServer.getInstance().getContractMgr()
          .getDetailsAllStandardDeliverysPerCustomer(srfCustomer.getSelectedCustomer() != null ? srfCustomer
                                                     .getSelectedCustomer().getID() : -1L, cbOnlyShowActive
                                                     .isSelected(), conditions);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      return null;
    }
  }

  public void deleteRecord(long id) throws Exception
  {
    ProxyAppServer.getInstance().getContractMgr().deleteStandardDelivery(id);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    // With isFromSwitch true, the dialog's presentation object is an anonymous JStandardDelivery
    // whose isFromSwitch also returns true.
    if (isFromSwitch())
    {
      sdlDialog = new StandardDeliveryDialog(getAccessLevel(), tableModel)
      {
        protected JABSPresentationObject createPresentationObject()
        {
          return new JStandardDelivery()
          {
            protected boolean isFromSwitch()
            {
              return true;
            }
          };
        }
      };
    }
    else
      sdlDialog = new StandardDeliveryDialog(getAccessLevel(), tableModel);
    // The reference is kept in sdlDialog so actionDestroy can release it later.
    sdlDialog.setCustomer(srfCustomer.getSelectedCustomer());
    return sdlDialog;
  }

  protected IABSTableModel initTableModel()
  {
    try
    {
      // The database code is compared with the SHL customer code ignoring case; any error means
      // false.
      isSHL = CustomerCode.SHL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    }
    catch (Exception e)
    {
      isSHL = false;
    }

    // Check if Web Planned Data has been activated
    hasWebPlannedData = false;
    try
    {
      hasWebPlannedData = ProxyAppServer.getInstance().hasModule(
          ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEBPLANNEDDATA");
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    // Both flags are passed to the table model, which can change what it holds depending on them.
    return new StandardDeliveryTableModel(isSHL, hasWebPlannedData);
  }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Four model columns with preferred widths of 135, 200, 135 and 200; configureTable sets a
    // renderer on the same four indexes.
    tcm.addColumn(new TableColumn(0, 135));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 135));
    tcm.addColumn(new TableColumn(3, 200));
    return tcm;
  }

  public void setLevel(int level)
  {
    this.level = level;
  }

  public int getLevel()
  {
    return level;
  }

  // ----------- INNER CLASSES --------------------------------------------------------------------

  private class StandardDeliveryDialog extends JDataEntryDialog
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");

    /**
     * Data entry dialog for one consumption point that forwards the customer and its inactive
     * state to its JStandardDelivery presentation object.
     */
    public StandardDeliveryDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
      super(accessLevel, myModel, true);
      setTitleForm(res.getString("Consumption_Point1"));
    }

    public void setCustomerInactive(boolean inactive, int accessLevel)
    {
      // Before the presentation object exists there is nothing to update, so the call is skipped.
      if (absPresentationObject != null)
      {
        ((JStandardDelivery)absPresentationObject).setCustomerInactive(inactive, accessLevel);
      }
    }

    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject)
    {
      // Pushes the table's current inactive state and level into the form each time it opens, so
      // it matches the customer selected at that moment.
      setCustomerInactive(StandardDeliveryTable.this.inactiveCustomer, StandardDeliveryTable.this.level);
      return super.actionOpen(mode, tablePanel, parentPresentationObject);
    }

    public void actionCancel()
    {
      super.actionCancel();
      ((JStandardDelivery)absPresentationObject).destroyChild();
    }

    public synchronized boolean actionClose()
    {
      // Child objects of the presentation object are destroyed after closing; the method returns
      // true whatever the superclass returned.
      super.actionClose();
      if (absPresentationObject != null)
        ((JStandardDelivery)absPresentationObject).destroyChild();
      return true;
    }

    protected JABSPresentationObject createPresentationObject()
    {
      // Passes on whether the table was opened from a contract.
      return new JStandardDelivery(StandardDeliveryTable.this.openFromContract);
    }

    public void setCustomer(Customer customer)
    {
      ((JStandardDelivery)absPresentationObject).setCustomer(customer);
    }
  } /* StandardDeliveryDialog */

  public void actionRefreshGrid()
  {
    // Stops when actionsBeforeRefresh returns false; otherwise reloads through populate and then
    // runs the after-refresh step.
    if (!actionsBeforeRefresh())
      return;
    populate(srfCustomer.getSelectedCustomer(), cbOnlyShowActive.isSelected());
    actionsAfterRefresh();
  }

  protected java.util.ArrayList getButtonsToolBarSpecial()
  {
    ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
    ArrayList listToolBar = new ArrayList();

    // Both buttons are stored in fields because the constructor sets their visibility and
    // refreshToolbar sets their enabled state.
    btnMountingOrder = new JABSButton(true);
    btnMountingOrder.setText(res.getString("btnMountingOrder"));
    btnMountingOrder.setToolTipText(res.getString("btnMountingOrder"));
    btnMountingOrder.setTABTraverseable(false);
    btnMountingOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
    btnMountingOrder.addActionListener(
        ev ->
        {
          actionMountingOrders();
        });
    listToolBar.add(btnMountingOrder);

    btnBudgetProducts = new JABSButton(true);
    btnBudgetProducts.setText(res.getString("btnBudgetProducts"));
    btnBudgetProducts.setToolTipText(res.getString("btnBudgetProducts"));
    btnBudgetProducts.setTABTraverseable(false);
    btnBudgetProducts.setIcon(ABSIconProvider.getInstance().getImageIcon(
        "/obvatia/icons/maintaingarmentcharges4.gif"));
    btnBudgetProducts.addActionListener(
        ev ->
        {
          actionBudgetProducts();
        });
    listToolBar.add(btnBudgetProducts);

    return listToolBar;
  }

  protected void refreshToolbar()
  {

    super.refreshToolbar();

    // A higher number means fewer rights, so level is raised to at least the current access level
    // and never grants more than it allows.
    if (level < getAccessLevel())
    {
      level = getAccessLevel();
    }

    adjustToolbarButtons(inactiveCustomer, level);

    // Modify needs the superclass to allow it, no edit in progress on the customer field and a
    // level other than 1; mounting orders then follow the modify button.
    btnModify.setEnabled(btnModify.isEnabled() && !editingCustomerField && level != 1);

    btnMountingOrder.setEnabled(btnModify.isEnabled() && level != 1);

    int[] selected = table.getSelectedRows();
    // Budget products apply only to exactly one selected row; the row index is converted from view
    // to model because sorting can change the order.
    if (selected != null && selected.length == 1)
    {
      StandardDelivery sd = (StandardDelivery)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));
      int count = 0;
      try
      {
        // Budget products are counted only when the distribution point has a department.
        if (sd.getDistributionPoint().getDepartment() != null)
        {
          ArrayList products = ProxyAppServer.getInstance().getCustomerMgr().getPLPCBudgetProducts(
              srfCustomer.getSelectedCustomer().getID(), sd.getDistributionPoint().getID(),
              sd.getDistributionPoint().getDepartment().getID(), true);
          // The server answer is read as a single Integer count: a list holding 3 gives 3 and
          // enables the button, while an empty list or one with two entries gives 0 and disables
          // it.
          count = (products != null && products.size() == 1) ? ((Integer)products.get(0)).intValue() : 0;
        }
      }
      catch (ServerArchipelException e)
      {
        ExceptionHandler.handle(e);
      }
      btnBudgetProducts.setEnabled(btnModify.isEnabled() && level != 1 && count > 0);
    }
    else
    {
      btnBudgetProducts.setEnabled(false);
    }
  }

  /**
   * Each change in row selection refreshes the toolbar, so the enabled state of the buttons
   * follows the selection.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    refreshToolbar();
  }

  private void actionMountingOrders()
  {
    try
    {
      // Collects the objects of every selected row, converting view indexes to model indexes, and
      // hands them to a background thread.
      int[] selectedRows = table.getSelectedRows();
      ArrayList consumptionPoints = new ArrayList();
      for (int i = 0; i < selectedRows.length; i++)
      {
        StandardDelivery csp = (StandardDelivery)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
        consumptionPoints.add(csp);
      }
      new GenerateMountingOrders(consumptionPoints).start();
    }
    catch (Exception e)
    {
      ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_generate"));
    }
  }

  private void actionBudgetProducts()
  {
    int[] selected = table.getSelectedRows();
    // Works only with a single selected row; with several rows it does nothing.
    if (selected == null || selected.length > 1)
      return;

    // Disposes any earlier budget products dialog so only one stays open.
    if (budgetProductsPerConsPointDialog != null)
      budgetProductsPerConsPointDialog.dispose();

    StandardDelivery sd = (StandardDelivery)tableModel.getObjectAt(table.convertViewRowToModelRow(selected[0]));
    budgetProductsPerConsPointDialog = new BudgetProductsPerConsPointDialog(getParentFrame(), sd, srfCustomer
        .getSelectedCustomer());
    budgetProductsPerConsPointDialog.setVisible(true);
  }

  // INNER CLASS: GenerateMountingOrders
  private class GenerateMountingOrders extends Thread implements ABSProcessListener
  {
    // Params
    ArrayList consumptionPoints;

    // GUI
    JGenerationProgress progressDlg;

    // ==============================================================================================

    // CONSTRUCTOR
    GenerateMountingOrders(ArrayList consumptionPoints) throws RemoteException
    {
      // Runs mounting order generation on its own thread while a progress dialog shows the
      // server's progress.
      this.consumptionPoints = consumptionPoints;
      // Show a progress bar
      progressDlg = new JGenerationProgress(res.getString("titleGenerate_Mounting_Orders"), false, true, true);
      progressDlg.setSize(600, 300);
      progressDlg.setVisible(true);
      progressDlg.addABSProcessListener(this);
      // Generate the callback object
      CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
      progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();
    }

    // ==============================================================================================

    // MAIN RUN METHOD
    public void run()
    {
      // Generate
      try
      {
        // A wait cursor is shown on the table during generation, and the finally block puts the
        // default cursor back whether or not the server call succeeds.
        StandardDeliveryTable.this.table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ProxyAppServer.getInstance().getGarmentMgr().generateMountingOrders(progressDlg.getCallbackObject(),
            consumptionPoints, StandardDeliveryTable.this.srfCustomer.getSelectedCustomer());
      }
      catch (Exception e)
      {
        ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_generate"));
      }
      finally
      {
        StandardDeliveryTable.this.table.setCursor(Cursor.getDefaultCursor());
      }
    }

    // ----------------------------------------------------------------------------------------------

    // Required by ABSProcessListener
    public void processStarted()
    {
    }

    /**
     * Both listener methods are left empty, so the progress dialog's start and finish events cause
     * no action here.
     */
    public void processFinished()
    {
    }
  } /* GenerateMountingOrders */

  /**
   * Colours a cell with the inactive colour: columns 0 and 1 when the distribution point's
   * department exists and is inactive, and columns 2 and 3 when the distribution point itself is
   * inactive.
   */
  private class MyColorCellRenderer extends DefaultTableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int col)
    {
      // The renderer is reused for every cell, so the background is reset first; otherwise an
      // inactive colour would carry over to the next cell.
      setBackground(null);
      if (value != null)
      {
        // Both the row and the column are converted to model indexes so that sorting or moving
        // columns does not colour the wrong cell.
        int modelRow = ((JABSTable)table).convertViewRowToModelRow(row);
        StandardDelivery sd = (StandardDelivery)getTableModel().getObjectAt(modelRow);
        if (sd != null && sd.getDistributionPoint() != null)
        {
          int colIdx = table.convertColumnIndexToModel(col);
          DistributionPoint dip = sd.getDistributionPoint();
          if ((colIdx == 0 && (dip.getDepartment() != null && !dip.getDepartment().isActive()))
              || (colIdx == 1 && (dip.getDepartment() != null && !dip.getDepartment().isActive()))
              || (colIdx == 2 && !dip.isActive()) || (colIdx == 3 && !dip.isActive()))
          {
            setBackground(ABSSettings.COLOR_INACTIVE);
            setOpaque(true);
          }
        }
      }

      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    }
  }

  public void setOpenFromContract(boolean openFromContract)
  {
    this.openFromContract = openFromContract;
  }

  /**
   * Opens a standalone dialog for one consumption point on the given model, using a fresh rights
   * check for its access level and the current customer and parent object.
   */
  public void openSingleCPLDialog(int mode, StandardDeliveryTableModel sdtm) throws Exception
  {
    sdlDialog = new StandardDeliveryDialog(getDlgAccessLevel(), sdtm);
    sdlDialog.setCustomer(srfCustomer.getSelectedCustomer());
    sdlDialog.setParentObject(getParentObject());
    sdlDialog.actionOpen(mode, this);
  }
}
