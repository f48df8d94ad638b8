/*
 * Shows the wearer employments of one customer in a Swing table panel and makes the related server
 * calls through ProxyAppServer. getCollection fetches rows for the customerID set through
 * setCustomerID, filtered by the active-only check box and an optional wearer number. Rows then
 * have their location code translated and are padded to the model width before display. Selecting
 * a row re-evaluates the move, email and welcome buttons from the row's columns and from wearer
 * data loaded from the server, while refreshToolbar decides which of those buttons are visible.
 * Several methods cast the parent presentation object to JWearers, so this panel works only inside
 * that form.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.models.garment.WearersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WearersTable extends JABSTablePanel  implements ListSelectionListener
{
  transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
  transient ABSResourceBundle res2 = ABSResourceBundle.getBundle("Buttons_Res");

  private long customerID = 0;
  private boolean customerInactive = false;

  private boolean onlyActive;
  public JCheckBox cbOnlyShowActive;
  private Customer cust;
  private long wearerID = 0;
  JABSButton btnMoveWearer;
  JABSButton btnSendEmail;
  /**
   * Wearer number used to narrow the query to one wearer; when above 0, a completed load also
   * clicks the modify button.
   */
  long wearerNr;
  /**
   * True only while refreshAll runs, which suppresses the automatic click on the modify button
   * after a reload.
   */
  boolean refreshAll = false;
  int linesToRefresh = 0;
  private JDataEntryDialog moveDialog;
  /**
   * Single-entry cache shared by all instances: the last loaded currency, reused while the
   * requested ID matches.
   */
  private static Currency lastCurrency = null;
  private boolean useBklInternet;
  private boolean useWearerWeb;
  /**
   * Set during loading so selection events fired by the reload do not trigger a button refresh for
   * each row change.
   */
  private boolean loadingRecords = false;
  JABSButton btnSendWearerServicesWelcome;
  private boolean hasWEARERSERVICE;
  /**
   * Welcome status of the selected wearer's profile as last read by refreshButtons; 0 when no
   * profile exists.
   */
  private int welcomeStatus;
  private boolean openFromContract;

  public WearersTable(JABSPresentationObject parentDataEntryForm)
  {
    this(parentDataEntryForm, 127);
  }

  public WearersTable( JABSPresentationObject parentDataEntryForm, int config)
  {
    super(true, config, false, true, true, false);
    setTitle(res.getString("Wearers"));
    setParentObject(null);
    setDelFromDatabase(true);
    setTitleFont(UIManager.getFont("FaddingLabel.font"));
    // The check box is built in createAddToolPanel, so it must already exist here; it starts
    // selected, so the list starts with active records only.
    onlyActive = cbOnlyShowActive.isSelected();

    setParentPresentationObject(parentDataEntryForm);

    // Registered once the table exists, so every selection change reaches valueChanged.
    table.getSelectionModel().addListSelectionListener(this);
    initializeModulesAndSettings();
  }

  /**
   * initializes the modules and settings that are necessary for this class to work properly.
   */
  private void initializeModulesAndSettings()
  {
    // Each module flag is looked up in its own try, so a failure for one leaves that flag false
    // without affecting the other two.
    try
    {
      useBklInternet = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BKLINTERNET");
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    try
    {
      useWearerWeb = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERWEB");
    } catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
   
    try {
      hasWEARERSERVICE = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WEARERSERVICE");
    }catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
  }

  /**
   * Builds the print header from the parent object, which must be a Customer here, plus the
   * current state of the active-only filter.
   */
  public ArrayList getHeaderForPrint()
  {
    ArrayList header = new ArrayList();
    Customer cust = (Customer) getParentObject();
    header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(cust.getNumber()),
                                         cust.getName()));

    header.add(new ABSPrintGridHeaderRow(res.getString("Only_Active"),
                                         Boolean.valueOf(cbOnlyShowActive.isSelected())));
    return header;
  }


  public void enableHeaderButtons(boolean b)
  {
    setHeaderControlsEnabled(b);
  }

  /**
   * Returns null when no customer has been set (ID 0 or below) or when the server call fails, the
   * failure being reported through ExceptionHandler.
   */
  public Collection getCollection(SelectionCriteria conditions) throws Exception
  {
    try
    {
      if (customerID <= 0)
      {
        return null;
      }
      // Conditions are added to the result of makeCopy rather than to the caller's criteria
      // object, so repeated loads do not stack the wearer-number condition onto the same object.
      SelectionCriteria sc = conditions == null ? null : (SelectionCriteria) conditions.makeCopy();
      // With a wearer number set, a criteria object is created if none was given, so the filter
      // applies even without other conditions.
      if (wearerNr > 0)
        if (sc == null)
        {
          sc = new SelectionCriteria();
          sc.addCondition("wearerNumber", 1, Long.valueOf(wearerNr), 9);
        } else
        {
          sc.addCondition("wearerNumber", 1, Long.valueOf(wearerNr), 9);
        }

      return ProxyAppServer.getInstance().getGarmentMgr().
              getWearerEmployments(customerID, onlyActive, sc);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
      return null;
    }
  }

  /**
   * The second-to-last element of each row holds a code as a String, which is swapped for a
   * localized text while the last element keeps its place. Any value other than "1", "2" or "3"
   * maps to the external cupboard text.
   */
  protected Collection replaceDescriptionInCollection(Collection colect) throws Exception
  {
    if (colect != null && colect.size() > 0)
    {
      Iterator it = colect.iterator();
      ArrayList entry = null;
      while (it.hasNext())
      {
        entry = (ArrayList) it.next();

        if (((String)entry.get(entry.size()-2)).equals("1"))
        {
          // Inserting at size-2 pushes the code one place right, and removing at the new size-2
          // drops it: [a, b, "2", 42] becomes [a, b, text, "2", 42], then loses index 3 and ends
          // as [a, b, text, 42].
          entry.add(entry.size()-2,res.getString("Cupboard_Locker"));
          entry.remove(entry.size() - 2);

        }
        else if (((String)entry.get(entry.size()-2)).equals("2"))
        {
          entry.add(entry.size()-2,res.getString("Garment_Dispenser"));
          entry.remove(entry.size() - 2);

        }
        else if (((String)entry.get(entry.size()-2)).equals("3"))
        {
          entry.add(entry.size()-2,res.getString("Delivery_Point2"));
          entry.remove(entry.size() - 2);

        }
        else
        {
          entry.add(entry.size()-2,res.getString("External_Cupboard_Locker"));
          entry.remove(entry.size() - 2);

        }


      }
    }
    return colect;
  }


  /**
   * Vetoes deletion of the selected row, whose element 0 is the wearer employment ID. Returns
   * false when the employment cannot be loaded, when any of its wearer inventories has circulating
   * inventory above 0, or when the work order query finds matches; otherwise it returns true.
   */
  protected boolean actionsBeforeDelete(Object obj)
  {
    ArrayList al = (ArrayList) obj,data = al;
    WearerEmployment we = null;

    try{
      we =  (WearerEmployment)ProxyAppServer.
      getInstance().getGarmentMgr().getWearerEmployment((Long)data.get(0));

    }catch(Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
      return false;
    }


    ArrayList inventories = we.getWearerInventories();
    if(inventories !=null && inventories.size()>0){
      Iterator itc = inventories.iterator();

      WearerInventory wi=null;

      while(itc.hasNext()){
        wi = (WearerInventory) itc.next();
        if(wi.getCircInventory()>0){
          JOptionPane.showMessageDialog(this, res.getString("There_are_still"),
                                        res.getString("Warning"), JOptionPane.WARNING_MESSAGE);

          return false;

      }
    }
  }

    ArrayList workOrders = null;

    try{
       SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("wearerEmployment", 1, Long.valueOf(we.getID()), 9);

    // Restricts the work order lookup to this employment and to the codes 40 and 30.
    sc.addCondition("code", 2, "40", 9);
    sc.addCondition("code", 2, "30", 9);

    workOrders = ProxyAppServer.getInstance().getGarmentMgr().getAllWorkOrders(sc);


    }catch(Exception ex) {
      ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
    }

   // If the work order lookup itself failed, the error dialog has been shown and workOrders is
   // still null, so this check lets the deletion go ahead.
   if (workOrders != null && workOrders.size()>0) {
    JOptionPane.showMessageDialog(this, res.getString("msgNot_allowed_to_delete"),
                                        res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
    return false;
  }

   return true;
    }

    /**
     * Records the wearer ID from the row's last element before the server removes both the
     * employment and its wearer, so wearerID still names the removed wearer afterwards.
     */
    public void deleteRecord(long id) throws Exception
    {
      int row = ((WearersTableModel)getTableModel()).getIndexOf(id);
      ArrayList data = (ArrayList)((WearersTableModel)getTableModel()).getObjectAt(row);
      wearerID = ((Long)data.get(data.size()-1)).longValue();
      ProxyAppServer.getInstance().getGarmentMgr().deleteWearerEmploymentAndWearer(id);
    }

    /**
     * Must be called before loading, since getCollection returns nothing for an ID of 0. The
     * inactive flag also restricts the toolbar right away through adjustToolbarButtons.
     */
    public void setCustomerID(long custID,boolean customerInactive)
    {
      this.customerID = custID;
      this.customerInactive=customerInactive;
    adjustToolbarButtons(customerInactive);
  }

  /**
   * Loads from the server only when the cache is empty or holds a different ID: calls with IDs 5,
   * 5, 7 load twice and return the cached object on the second call. Being static, the cache is
   * shared by every table.
   */
  public static Currency getCurrency(long currencyID) throws Exception{

      if (lastCurrency == null || lastCurrency.getID() != currencyID) {
        lastCurrency = (Currency) ProxyAppServer.getInstance().getCustomerMgr().
                     genericLoad(currencyID, Currency.class);
      }
      return lastCurrency;
    }


   /**
    * Builds the customer in steps: fresh customer info, then its currency from the cache, then
    * dispenser and locker management data. A failure in either later step is swallowed and keeps
    * what was loaded so far; only a failure of the first step falls back to the customer passed
    * in.
    */
   public void setCustomer(Customer customer)
   {
      try{
       cust = JWearers.getCustomerInfo( customer.getID());
       try{
         cust.setCurrency(getCurrency(cust.getCurrency().getID()));
         try{
            cust = ProxyAppServer.getInstance().getCustomerMgr().loadCustomerGarmentDispenserAndLockerManagement(cust);
         }
         catch(Exception mex){}
        }
      catch(Exception clex){}
      }catch(Exception ex){
        cust=customer;
      }
     // An already created dialog is told about the new customer; a dialog made later gets cust
     // through createDataEntryDialog.
     if(dataEntryDialog != null) {
       ((WearerDialog)dataEntryDialog).setRedisplayField(cust);
      }
  }

  public void setWearerNr(long wearerNr) {
    this.wearerNr = wearerNr;
  }

    //override
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    // The dialog receives the current cust and openFromContract once, at creation, so
    // setOpenFromContract affects only dialogs created after it is called.
    WearerDialog wd = new WearerDialog(getAccessLevel(), tableModel);
    wd.setRedisplayField(cust);
    wd.setOpenFromContract(openFromContract);
    return wd;
  }

  /**
   * res is checked because, when this runs from the superclass constructor, the field initializers
   * of this class have not run yet.
   */
  protected void createAddToolPanel() {
    if (res == null)
      res = ABSResourceBundle.getBundle("Wearer_Res");
    addToolPanel = new JPanel();
    cbOnlyShowActive = new JCheckBox(res.getString("Show_Only_Active"));
    cbOnlyShowActive.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionCheckAllRecords();
      }
    });
    // setSelected fires no action event, so this call does not update onlyActive; the constructor
    // reads the box state instead.
    cbOnlyShowActive.setSelected(true);
    addToolPanel.add(cbOnlyShowActive);

  }

  //override
  protected ArrayList getButtonsToolBarSpecial()
  {
    // Same null check on res as in createAddToolPanel, for the same construction-order reason.
    if (res == null)
      res = ABSResourceBundle.getBundle("Wearer_Res");
    ArrayList listToolBar = new ArrayList();
    btnMoveWearer = new JABSButton(true);
    btnMoveWearer.setText(res.getString("btnMoveWearer_Text"));
    btnMoveWearer.setTABTraverseable(false);
    btnMoveWearer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
    btnMoveWearer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionMoveWearer();
      }
    });
    
    btnSendEmail = new JABSButton(true);
    btnSendEmail.setText(res.getString("btnSendEmail_Text"));
    btnSendEmail.setTABTraverseable(false);
    btnSendEmail.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/email.gif"));
    btnSendEmail.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionSendEmail();
      }
    });
    btnSendWearerServicesWelcome = new JABSButton(true);
    btnSendWearerServicesWelcome.setText(res.getString("btnSendWearerServicesWelcome_Text"));
    btnSendWearerServicesWelcome.setTABTraverseable(false);
    btnSendWearerServicesWelcome.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generatepackingnote.gif"));
    btnSendWearerServicesWelcome.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionSendWearerServicesWelcome();
      }
    });


    listToolBar.add(btnMoveWearer);
    listToolBar.add(btnSendEmail);
    listToolBar.add(btnSendWearerServicesWelcome);

    return listToolBar;
  }

  protected void actionsAfterDelete()
  {
  }

  protected IABSTableModel initTableModel()
  {
    return new WearersTableModel();
  }

  /**
   * Lists the model columns shown, in view order, with their preferred widths. Model column 27 is
   * placed between 10 and 11, and model indices 25 and 26 are not listed.
   */
  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 150));
    tcm.addColumn(new TableColumn(3, 30));
    tcm.addColumn(new TableColumn(4, 100));
    tcm.addColumn(new TableColumn(5, 30));
    tcm.addColumn(new TableColumn(6, 50));
    tcm.addColumn(new TableColumn(7, 75));
    tcm.addColumn(new TableColumn(8, 150));

    tcm.addColumn(new TableColumn(9, 100));
    tcm.addColumn(new TableColumn(10, 150));

    tcm.addColumn(new TableColumn(27, 50));

    tcm.addColumn(new TableColumn(11, 100));

    tcm.addColumn(new TableColumn(12, 150));

    tcm.addColumn(new TableColumn(13, 75));
    tcm.addColumn(new TableColumn(14, 175));

    tcm.addColumn(new TableColumn(15, 75));
    tcm.addColumn(new TableColumn(16, 120));

    tcm.addColumn(new TableColumn(17, 75));

    tcm.addColumn(new TableColumn(18, 75));
    tcm.addColumn(new TableColumn(19, 75));
    tcm.addColumn(new TableColumn(20, 75));

    tcm.addColumn(new TableColumn(21, 100));
    tcm.addColumn(new TableColumn(22, 150));
    tcm.addColumn(new TableColumn(23, 75));

    tcm.addColumn(new TableColumn(24, 150));
    return tcm;
  }


  /**
   * For modes other than 1 and 6, a selected row combined with a disabled modify button and access
   * level 0 makes the call return without opening anything. After opening, the dialog, which must
   * be a WearerDialog, gets its employment buttons refreshed and a fixed size of 950 by 650.
   */
  protected void openDialog(int mode) throws Exception {
    if (mode != 1 && mode != 6) {
      //Check if it is allowed to edit/delete records when customer is inactive
      int row = table.getSelectedRow();
      if (row >= 0 && !btnModify.isEnabled() && getAccessLevel() == 0)
        return;
    }

    super.openDialog(mode);
    ((WearerDialog)dataEntryDialog).enableEmploymentButtons();
    ((WearerDialog)dataEntryDialog).setSize(950, 650);
  }

  /**
   * Each button is checked for null, so this works whether or not the toolbars were built.
   */
  public void setEnabledHeaderButtons(boolean enabled)
  {
    if (btnAdd != null)
      btnAdd.setEnabled(enabled);
    if (btnModify != null)
      btnModify.setEnabled(enabled);
    if (btnDelete != null)
      btnDelete.setEnabled(enabled);
    if (btnDuplicate != null)
      btnDuplicate.setEnabled(enabled);
    if (btnDeleteAll != null)
      btnDeleteAll.setEnabled(enabled);

    if (btnLoadMore != null)
      btnLoadMore.setEnabled(enabled);
    if (btnLoadAll != null)
      btnLoadAll.setEnabled(enabled);

    if(btnMoveWearer != null)
      btnMoveWearer.setEnabled(enabled);
    if (btnSendEmail != null)
      btnSendEmail.setEnabled(enabled);
    if (btnSendWearerServicesWelcome != null) {
      btnSendWearerServicesWelcome.setEnabled(enabled);
    }
  }


  /**
   * Copies the check box into onlyActive, which getCollection sends to the server, then reloads
   * under a wait cursor, but only once a parent object is set.
   */
  public void actionCheckAllRecords() {
     if (cbOnlyShowActive.isSelected())
       onlyActive = true;
     else
       onlyActive = false;

     if (getParentObject() != null) {
       setCursor(new Cursor(Cursor.WAIT_CURSOR));
       populateLastSelectionCriteria();
       setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
     }
   }

   /**
    * Bit 0x10 of currentConfig selects the superclass reload over a plain populate. With a wearer
    * number set, say 123, a completed load outside refreshAll ends by clicking the modify button
    * on the filtered list.
    */
   public void populateLastSelectionCriteria() {
     loadingRecords = true;
     if (getParentObject() == null)
       return;
     if ((currentConfig & 0x10) != 0) {
       super.populateLastSelectionCriteria();
     }
     else {
       populate();
     }
     loadingRecords = false;
     if (wearerNr > 0 && !refreshAll)
       btnModify.doClick();
   }

   /**
    * Null or empty input, and rows that are PersistentObject instances, pass through unchanged.
    */
   protected ArrayList enlargeCollectionToFitModel(ArrayList dataArray) {
     if (dataArray == null || dataArray.size() == 0) {
       return dataArray;
     }
     if (dataArray.get(0) instanceof PersistentObject) {
       return dataArray;
     }
     // pad each row with empty cells for the model columns that are not part of the loaded data
     Iterator it = dataArray.iterator();
     // Model column j keeps its data when j-1 is in this list, with 33, 3, 32 and 18 always kept.
     // For visible "0,1" the string is ",0,1,33,3,32,18,": j=1 and j=2 keep their data, while j=3
     // gets a null inserted at index 3 that shifts later data right. The wrapping commas let "3"
     // match only as a whole entry, not inside "33".
     String columns = "," + table.getVisibleColumnsSpecification().trim() + ",33,3,32,18,";
     while (it.hasNext()) {
       ArrayList row = (ArrayList) it.next();
       row.ensureCapacity(tableModel.getColumnCount() + 1);
       for (int j = 1; j < tableModel.getColumnCount(); j++)
         if (columns.indexOf("," + String.valueOf(j - 1) + ",") == -1)
           row.add(j, null);
     }
     return dataArray;
   }

  /**
   * The wearer ID is not used; the whole list is reloaded.
   */
  public void refreshWearer(long wearerID)
  {
    refreshAll();
  }


  /**
   * Acts only in one-page fetch mode: the two load buttons are shown when a page size is
   * configured, and both end up disabled.
   */
  public void refreshLoadAllBtn() {
    if (fetchOnePage) {
      btnLoadMore.setVisible(getNumberOfRecordsPerPage() != 0);
      btnLoadAll.setVisible(getNumberOfRecordsPerPage() != 0);

      try {
        btnLoadMore.setEnabled(false);
        btnLoadAll.setEnabled(btnLoadMore.isEnabled());
      }
      catch (Exception e) {
        btnLoadMore.setEnabled(false);
        btnLoadAll.setEnabled(false);
      }
    }
  }

  /**
   * Find the row in a wearers table for a given wear employment
   * @param weID long
   * @return int
   */
  private int findRowForEmploymentID(long weID)
  {
    // Scans the model rows in order and compares column 34 with weID, returning the first match
    // converted to a view row, or -1 when nothing matches or there is no data.
    ArrayList al = tableModel.getDataArray();
    if (al != null)
    {
      Iterator it = al.iterator();
      ArrayList row;
      int mrow=0;
      while (it.hasNext())
      {
        row = (ArrayList)it.next();
        if (((Long)row.get(34)).longValue() == weID)
          return table.convertModelRowToViewRow(mrow);
        mrow++;
      }
    }
    return -1;
  }

  /**
   * Find a row in a wearer table for a given wear employment. If not found then then look for a dummy
   * employment for the wearer.
   * @param weID long - if a wearer employment id
   * @param wearerID long - if a wearer id
   * @return int - the row in the table if found
   */
  private int findRowForEmploymentIDWearer(long weID,long wearerID)
  {
    // Matches column 0 against weID; a row with a negative column 0 is also accepted when its
    // column 34 equals wearerID. The first match in model order wins and is converted to a view
    // row.
    ArrayList al = tableModel.getDataArray();
    if (al != null)
    {
      Iterator it = al.iterator();
      ArrayList row;
      int mrow=0;
      while (it.hasNext())
      {
        row = (ArrayList)it.next();
        if (((Long)row.get(0)).longValue() == weID)
          return table.convertModelRowToViewRow(mrow);
        else if (((Long)row.get(0)).longValue() < 0)
          if (((Long)row.get(34)).longValue() == wearerID)
            return table.convertModelRowToViewRow(mrow);
        mrow++;
      }
    }
    return -1;
  }

  /**
   * This method updates the object on each row created for wearer
   * @param newRow ArrayList
   * @param wearerID long
   */
  private void updateObjectForAllEmployments(ArrayList newRow, long wearerID)
  {
    // Every row whose column 34 equals wearerID receives the same newRow, so one wearer change
    // updates all rows of that wearer. Any error ends the loop with a dialog.
    try
    {
      ArrayList al = tableModel.getDataArray();
      if (al != null)
      {
        Iterator it = al.iterator();
        ArrayList row;
        int mrow = 0;
        while (it.hasNext())
        {
          row = (ArrayList) it.next();
          if (((Long) row.get(34)).longValue() == wearerID)
          {
            tableModel.updateObject(mrow, newRow);
          }
          mrow++;
        }
      }
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithDialog(ex, "Error");
    }
  }


  /**
   * actionsBeforeRefresh can veto the reload, and actionsAfterRefresh runs only when the reload
   * went ahead.
   */
  public void actionRefreshGrid() {
    if(!actionsBeforeRefresh())
    return;
    populateLastSelectionCriteria();
    actionsAfterRefresh();
  }

  /**
   * Locks the parent's customer field, and the wearer field when that filter is shown, while a
   * dialog is open; dialogClosed unlocks them. The parent must be a JWearers.
   */
  public void dialogOpened() {
    super.dialogOpened();
    ((JWearers)getParentPresentationObject()).srfCustomer.setEnabled(false);
    if (((JWearers)getParentPresentationObject()).showWearerFilter)
      ((JWearers)getParentPresentationObject()).srfWearer.setEnabled(false);
  }

  public void dialogClosed() {
    super.dialogClosed();
    ((JWearers)getParentPresentationObject()).srfCustomer.setEnabled(true);
    if (((JWearers)getParentPresentationObject()).showWearerFilter)
      ((JWearers)getParentPresentationObject()).srfWearer.setEnabled(true);
  }

  public void valueChanged(ListSelectionEvent e)
   {
     // Skipped while records load, so the server lookups in refreshButtons are not repeated for
     // selection changes caused by the reload.
     if (!loadingRecords) {
         refreshButtons();
       }
   }

   public void refreshButtons() {

     // The selected view row is turned into a model row before the data row is read, so the data
     // still matches the selection when the table is sorted.
     if(tableModel.getRowCount()==0) return;

     int row = table.getSelectedRow();
     int modelRow = table.convertViewRowToModelRow(row);
     if(modelRow == -1) return;

     ArrayList data = (ArrayList) ((WearersTableModel) getTableModel()).getObjectAt(modelRow);
     // Column 17 holds a Boolean flag. Null counts as false, and a true flag disables moving the
     // row.
     boolean isDummyForPool = data.get(17) != null ? ((Boolean)data.get(17)).booleanValue() : false;

     btnMoveWearer.setEnabled(!isDummyForPool);

     // The row's last element is the wearer ID. An ID of 0 or below skips the server lookup and
     // leaves wearer null, which keeps both wearer buttons disabled.
     wearerID = ((Long)data.get(data.size() - 1)).longValue();
     Wearer wearer = null;
     try {
       if(wearerID > 0) {
         wearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().
                          getWearerInfo(wearerID);
       }
     }
     catch (Exception e) {
       ExceptionHandler.handle(e);
     }
     // The email button must be visible, so its state here follows the visibility refreshToolbar
     // last set. It also needs a web wearer with a non-empty email address and password and an
     // email status of 1.
     btnSendEmail.setEnabled(btnSendEmail.isVisible() && (row > -1) && (wearer != null) && (wearer.isWebWearer()) && (!wearer.getEmailAddress().equals("")) && (!wearer.getPassword().equals("")) && (wearer.getEmailStatus() == 1));
     if(hasWEARERSERVICE) {
       boolean welcomeStatusLoaded = false;
       if(wearer != null) {
         try {
           // Reads the WELCOMESTATUS value of the wearer's MUAWEARERPROFILE record.
           welcomeStatus = ABSUtil.toInt(ProxyAppServer.getInstance().getHelperMgr().getObjectByCode("MUAWEARERPROFILE","WELCOMESTATUS", 1, new String[]{"WEARER_ID"}, new Long[]{wearer.getID()}),0);
           welcomeStatusLoaded = true;
         }
         catch (ExhaustedResultSetException ex) {
           // no profile yet: the wearer has not been welcomed
           welcomeStatus = 0;
           welcomeStatusLoaded = true;
         }
         catch (Exception ex) {
           ExceptionHandler.handleWithLogOnly(ex,"");
         }
       }
       // When there is no wearer or the lookup fails, the button stays disabled; a wearer without
       // a profile counts as status 0. The button is enabled only while the status is below 2 and
       // the customer has a welcome method above 0.
       btnSendWearerServicesWelcome.setEnabled(btnSendWearerServicesWelcome.isVisible() && (row > -1) && welcomeStatusLoaded && (((JWearers)getParentPresentationObject()).customerWelcomeMethod > 0 && welcomeStatus < 2));
     }
   }

   /**
    * The add button additionally needs a customer selected in the parent and access level 0.
    */
   protected void refreshToolbar() {
     super.refreshToolbar();

     if(btnAdd != null )
       if (getParentPresentationObject() != null && ((JWearers)getParentPresentationObject()).srfCustomer != null)
         btnAdd.setEnabled(((JWearers)getParentPresentationObject()).srfCustomer.getPersistentObject() != null && getAccessLevel()==0);
     if (customerInactive)
       adjustToolbarButtons(true);
     else
       adjustToolbarButtons(false);
     // Moving needs an enabled modify button and a selected row; refreshButtons may later disable
     // it again for rows flagged in column 17.
     btnMoveWearer.setEnabled(btnModify.isEnabled() && table.getSelectedRow() >= 0);
     if (getParentPresentationObject() != null) {
       Customer cust = ((JWearers)getParentPresentationObject()).srfCustomer.getSelectedCustomer();
       CustomerInternetOptions cio = null;
       try {
         if(cust != null) {
          cio = (CustomerInternetOptions) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInternetOptionsForCustomer(cust.getID());
         }
       }
       catch (Exception e) {
         ExceptionHandler.handle(e);
       }

       // Email is offered only when both modules are present and the customer's internet options
       // enable both portals. If loading the options fails, cio stays null and the button is
       // hidden.
       if (btnSendEmail != null) {
         btnSendEmail.setVisible((useBklInternet && useWearerWeb && cust != null && cust.isInternetOrdering() && cio!= null && cio.isGarmentsWebPortal() && cio.isWearerWebPortal()));
       }
       if (btnSendWearerServicesWelcome != null) {
         // Welcome visibility depends only on the module flag and the parent's isMUACustomerAllow,
         // not on the selected row.
         btnSendWearerServicesWelcome.setVisible((hasWEARERSERVICE && ((JWearers)getParentPresentationObject()).isMUACustomerAllow));
       }
     }
   }



  /**
   * The move dialog is destroyed together with the panel, and the result is true only if both
   * succeed; the superclass part runs first either way.
   */
  public boolean actionDestroy(boolean poolJPO) {
    boolean b = super.actionDestroy(poolJPO);
    if (moveDialog != null)
      b = b && moveDialog.actionDestroy();
    return b;
  }

   /**
    * The employment ID comes from element 0 of the selected row and stays -1 when the selection is
    * not a row list. Moving is refused when charged loss items exist, or, with the
    * CLEANROOMBATCHES module, when the employment's inventory is in a batch.
    */
   protected void actionMoveWearer() {
    long wearerEmploymentID = -1;
    if (getSelectedObject() instanceof ArrayList)
      wearerEmploymentID = ((Long)((ArrayList)getSelectedObject()).get(0)).longValue();
    if (existChargedLossItemsForWearerEmployment(wearerEmploymentID) ) {
      JOptionPane.showMessageDialog(this,res.getString("msgMoveWearerEmploymentChargedForLoss"),
                                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    try {
        if ( ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CLEANROOMBATCHES") &&
            ProxyAppServer.getInstance().getScanMgr().isWearerInventoryInBatch("wearerEmployment",new long[]{wearerEmploymentID}) == true) {
          JOptionPane.showMessageDialog(this, res.getString("msgWearerInventoryInBatch"), res.getString("Error1"), JOptionPane.ERROR_MESSAGE);
          return;
        }
      
      // A previous move dialog is destroyed before a new one is built, so at most one stays
      // referenced and actionDestroy cleans up the current one.
      if (moveDialog != null) {
      moveDialog.actionDestroy();
      moveDialog = null;
    }

      moveDialog = new MoveWearerDialog(getAccessLevel(), tableModel);
    moveDialog.setParentObject(getParentObject());
    moveDialog.setAccessLevel(getAccessLevel());
    moveDialog.setbtnSaveText(res.getString("lblMove"));
    // Opened in mode 2 with this panel as owner; the label text is set after opening.
    moveDialog.actionOpen(2, this,getParentPresentationObject());

    ((MoveWearerDialog)moveDialog).setTextLabel(res.getString("btnMoveWearer_Text"));

  } catch (Exception e) {
    ExceptionHandler.handleWithDialog(e, res.getString("msgFailedToOpenMoveDialog"));

  }

}

   /**
    * Inner class, so it can refresh the enclosing table after a successful move.
    */
   public class MoveWearerDialog
       extends JDataEntryDialog {
     ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");

     public MoveWearerDialog(int accessLevel, IABSTableModel  myModel) throws Exception{
       super(accessLevel, myModel, true);
       this.setTitleForm(res.getString("MoveWearerEmployment"));
      // no navigation to other wearer employments from this dialog
      btnFirst.setVisible(false);
      btnLast.setVisible(false);
      btnNext.setVisible(false);
      btnPrevious.setVisible(false);

     }

    protected JABSPresentationObject createPresentationObject(){
      return new JMoveWearer();
    }

    /**
     * actionAfterSave runs on the move form whatever the save result, but the grid is reloaded
     * only when the save succeeded.
     */
    public boolean saveCurrentRecord()
    {
      boolean ret = super.saveCurrentRecord();
      ((JMoveWearer)getPresentationObject()).actionAfterSave();
      if (ret)
        WearersTable.this.actionRefreshGrid();
      return ret;
    }

  public void actionAfterSave() {
  }

}

/**
 * A failed check is reported through ExceptionHandler and treated as no charged loss items, which
 * lets the move go on.
 */
private boolean existChargedLossItemsForWearerEmployment(long wearerEmploymentID) {
 boolean existChargedLossItems = false;
 try {
   existChargedLossItems = ProxyAppServer.getInstance().getGarmentMgr().existChargedLossItemsForWearerEmployment(wearerEmploymentID);
 }
 catch (Exception e) {
   ExceptionHandler.handle(e);
 }
 return existChargedLossItems;
}

  /**
   * linesToRefresh takes the configured chunk size. refreshAll is true only for the duration of
   * the reload, which keeps populateLastSelectionCriteria from clicking the modify button.
   */
  public void refreshAll()
  {
    linesToRefresh = ABSSettings.getChunkSizeRowLoad();
    refreshAll = true;
    populateLastSelectionCriteria();
    refreshAll = false;
  }

    /**
     * If the parent's wearer field editor still has focus, the parent's actionWearerSelected runs
     * before adding. Adding is never vetoed here.
     */
    protected boolean actionsBeforeAdd() throws Exception
    {
      if (((JWearers)getParentPresentationObject()).srfWearer != null && ((JWearers)getParentPresentationObject()).srfWearer.getEditor().getEditorComponent().isFocusOwner()) {
        ((JWearers)getParentPresentationObject()).actionWearerSelected();
      }

    return true;
  }
  /**
   * Only column 0 gets this inactive-row colouring.
   */
  protected void configureTable() {
  table.setCellRenderer(0, new MyColorCellRenderer());
}
private class MyColorCellRenderer
    extends DefaultTableCellRenderer {
  /**
   * Needs a JABSTable and throws otherwise. Model column 18 is read as the inactive date: a date
   * of today or earlier paints the cell in the inactive colour, so a row ending yesterday is
   * marked while one ending tomorrow is not.
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int col) {

    if (!(table instanceof JABSTable)) {
    throw new RuntimeException("Conversion cannot be done between type received and JABSTable");
  }
  JABSTable absTable = (JABSTable)table;
  Date dateInactive = (Date)absTable.getModel().getValueAt(row, 18);

    Color color = getBackground();

    if (dateInactive != null && ABSUtil.compareSQLDates(dateInactive,new Date(System.currentTimeMillis())) <= 0) {
      color = ABSSettings.COLOR_INACTIVE;
      setBackground(color);
    }
    else {
      // the renderer is shared between rows, so fall back to the table background
      setBackground(null);
    }

    // DefaultTableCellRenderer keeps the value passed to setBackground as its unselected
    // background, which this call applies when the row is not selected.
    Component comp = super.getTableCellRendererComponent(table, value,
                                                         isSelected, hasFocus,
                                                         row, col);
    return comp;
  }
}

/**
 * Collects the wearers of the selected rows that meet the same conditions as the email button, and
 * sends their credentials in a single server call. A selected row with no model row ends the
 * method before anything is sent, and the move button's state ends up following the last selected
 * row.
 */
protected void actionSendEmail() {
    if(tableModel.getRowCount()==0) return;

    int row[] = table.getSelectedRows();
    ArrayList<Wearer> wearers = new ArrayList();
    for (int i = 0; i < row.length; i++) {
      int modelRow = table.convertViewRowToModelRow(row[i]);
      if(modelRow == -1) return;

      ArrayList data = (ArrayList) ((WearersTableModel) getTableModel()).getObjectAt(modelRow);
      boolean isDummyForPool = data.get(17) != null ?
                               ( (Boolean) data.get(17)).booleanValue() : false;

      btnMoveWearer.setEnabled(!isDummyForPool);

      long wearerId = ( (Long) data.get(data.size() - 1)).longValue();
      Wearer wearer = null;
      try {
        if (wearerId > 0) {
          wearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().
              getAllWearerInfo(wearerId);
        }
      }
      catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      if(wearer != null && wearer.isWebWearer() && (!wearer.getEmailAddress().equals("")) && (!wearer.getPassword().equals("")) && wearer.getEmailStatus() == 1)
        wearers.add(wearer);
    }

    try{
     ProxyAppServer.getInstance().getGarmentMgr().sendEmailWearerCredentials(wearers);
    }catch(Exception ex) {
    ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
    return;
  }
}

/**
 * Creates a Wearer Services profile with welcome status 1 and the default pin for each selected wearer.
 */
protected void actionSendWearerServicesWelcome() {
  if(tableModel.getRowCount()==0) return;
  
  int row[] = table.getSelectedRows();
  ArrayList<Wearer> selectedWearers = new ArrayList();
  // Each selected row with a wearer ID above 0 gets a new profile, and a failure is handled per
  // row so later rows still run. A row without a model row stops the loop, with the profiles of
  // earlier rows already created.
  for(int i = 0; i < row.length; i++) {
    int modelRow = table.convertViewRowToModelRow(row[i]);
    if(modelRow == -1) return;

    ArrayList data = (ArrayList) ((WearersTableModel) getTableModel()).getObjectAt(modelRow);
    long selectedWearerId = ( (Long) data.get(data.size() - 1)).longValue();
    Wearer selectedWearer = null;
    try {
      if (selectedWearerId > 0) {
        selectedWearer = (Wearer)ProxyAppServer.getInstance().getGarmentMgr().
            getAllWearerInfo(selectedWearerId);
        MUAWearerProfile newMUAWearerProfile = new MUAWearerProfile(selectedWearerId);
        newMUAWearerProfile.setWelcomeStatus(1);
        newMUAWearerProfile.setPin("1234");

        ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(newMUAWearerProfile);
      }
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
                                }
    
    if(selectedWearer != null && selectedWearer.getEmailStatus() == 1)
        selectedWearers.add(selectedWearer);
}
  
}

  /**
   * Read only in createDataEntryDialog.
   */
  public void setOpenFromContract(boolean openFromContract) {
    this.openFromContract = openFromContract;
  }
}
