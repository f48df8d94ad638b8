/*
 * Lists departments in a table whose rows come from the customer manager, using the parent
 * JDepartmentSwitchBoard's filters merged with the table's own paging and column settings. A
 * checkbox reloads the rows with or without the active-department and active-customer conditions.
 * The CPL products button opens a StandardDeliveryDialog for the selected row's customer. The
 * modify button opens a DepartmentDialog whose access level and mode are worked out in
 * refreshDataEntryDialog from the user group's dashboard setting, the business unit filter, a
 * customer check on the server and the customer's inactive flag. The panel and both dialogs share
 * the table, the table model and the dataEntryDialog field, and openDialog must refresh that
 * dialog before opening it.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.MainFrame;
import obvatia.forms.erp.IErpDataEntryDialog;
import obvatia.models.customer.DepartmentSwitchBoardTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table panel that also listens to its own table's selection, so every selection change goes
 * through refreshButtons.
 */
public class DepartmentSwichBoardTable extends JABSTablePanel
    implements ListSelectionListener {
  /**
   * Reassigned to Department_Res in getButtonsToolBarOthers and back to DepartmentSwitchBoard_Res
   * in createAddToolPanel, so the bundle in use is whichever of those ran last; DepartmentDialog
   * reads titleDepartment through this field.
   */
  private transient ABSResourceBundle res = ABSResourceBundle.
      getBundle("DepartmentSwitchBoard_Res");
  private transient ABSResourceBundle resButtons = ABSResourceBundle.
      getBundle("Buttons_Res");
/**
 * Set through setCustomer and overwritten by refreshDataEntryDialog with the customer of the
 * department being opened.
 */
private Customer customer = null;
/**
 * Stays null until getButtonsToolBarOthers creates it, which is why refreshToolbar and
 * refreshButtons check it first.
 */
JABSButton btnCPLProducts;
JCheckBox cbOnlyShowActive;

  /**
   * Registers the panel as a listener on the table's selection model, so valueChanged runs on each
   * selection change.
   */
  public DepartmentSwichBoardTable(JABSPresentationObject
                                   parentDataEntryForm) {
    super(false, 98,false,true,false, true);
    setParentPresentationObject(parentDataEntryForm);
    setTitle(res.getString("titleDepartmentTable"));
    table.getSelectionModel().addListSelectionListener(this);
  }

  public void setCustomer(Customer cust){
	  customer = cust;
  }
  
  /**
   * Returns null when no parent form is attached; otherwise the parent must be a
   * JDepartmentSwitchBoard, because of the cast below.
   */
  public Collection getCollection(SelectionCriteria conditions) throws
      Exception {
    JABSPresentationObject parentDataEntryForm =
        getParentPresentationObject();
    if (parentDataEntryForm == null) {
      return null;
    }
    // The caller's columns, sort order and row window are saved here and set again after
    // concatWithSC, so the merged criteria use them whatever the merge does with those settings.
    ArrayList<Integer> visibleCols = conditions.getVisibleColumns();
    ArrayList<Integer> orderCols = conditions.getOrderedColumns();
    long beginRow = conditions.getBeginRow();
    long endRow = conditions.getEndRow();
    SelectionCriteria sc = ( (JDepartmentSwitchBoard)
                            parentDataEntryForm).createSelectionCriteriaFromFilters();
    sc.concatWithSC(conditions);
    sc.setVisibleColumns(visibleCols);
    sc.setOrderedColumns(orderCols);
    sc.setBeginRow(beginRow);
    sc.setEndRow(endRow);
    return ProxyAppServer.getInstance().getCustomerMgr().dynamicGetDepartmentCollection(sc);
  }

  /**
   * Always reports that records may be changed.
   */
  protected boolean canChangeRecords() {
    return true;
  }
  public void deleteRecord(long id) throws Exception {
  }
  
  //This method enables/disables the buttons on the toolbar
  protected void refreshToolbar() {
    super.refreshToolbar();

    // Guards calls that come before getButtonsToolBarOthers has created the button.
    if ( btnCPLProducts != null) {
      // if there is a selected row then the CPL products button is enabled, else disabled
      btnCPLProducts.setEnabled(table.getSelectedRow() >= 0);
    }
  }
  
  /**
   * Appends the CPL products button to the toolbar buttons the base panel supplies.
   */
  protected ArrayList getButtonsToolBarOthers()  {
    ArrayList toolBarBtns = super.getButtonsToolBarOthers();

    // Switches res to Department_Res so the button text can be read; createAddToolPanel switches
    // it back.
    res = ABSResourceBundle.getBundle("Department_Res");
    btnCPLProducts = new JABSButton(true);
    btnCPLProducts.setText(res.getString("btnCPLProducts_Text"));
    btnCPLProducts.setToolTipText(res.getString("btnCPLProducts_Text"));
    btnCPLProducts.setTABTraverseable(false);

    btnCPLProducts.setIcon(ABSIconProvider.getInstance().
                           getImageIcon(
        "/obvatia/icons/productlistpercustomer4.gif"));

    // Any exception from actionCPLProducts is shown in a dialog and goes no further up the Swing
    // event chain.
    btnCPLProducts.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          actionCPLProducts();
        }
        catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex, ex.getMessage());
        }
      }
    });
    toolBarBtns.add(btnCPLProducts);
    return toolBarBtns;
  }
  
  /**
   * Builds the extra tool panel with the "only show active" checkbox. The box starts checked.
   */
  protected void createAddToolPanel() {
	    res = ABSResourceBundle.getBundle("DepartmentSwitchBoard_Res");
	    cbOnlyShowActive = new JABSCheckBox();
	    cbOnlyShowActive.setText(res.getString("cbOnlyShowActive"));
	    cbOnlyShowActive.setSelected(true);
	    cbOnlyShowActive.addActionListener(new java.awt.event.ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	    	  // Each toggle starts from empty criteria, so unchecking the box reloads the rows
	    	  // with no active filter at all.
	    	  SelectionCriteria sc = new SelectionCriteria();
		      if (cbOnlyShowActive.isSelected()) {
		        sc.addCondition("active_department", 1, Boolean.valueOf(cbOnlyShowActive.isSelected()), 9);
		        sc.addCondition("active_customer", 1, Boolean.valueOf(cbOnlyShowActive.isSelected()), 9);
		      }
		      // Reloads through populate(SelectionCriteria), which passes the criteria on to the
		      // base panel.
		      DepartmentSwichBoardTable.this.populate(sc);
	      }
	    });
	    addToolPanel = new JPanel();
	    addToolPanel.add(cbOnlyShowActive);
	  }

  /**
   * Opens the standard delivery (CPL) dialog for the selected department's customer, always with
   * mode 2. Both buttons that can run this are enabled only while a row is selected.
   */
  private void actionCPLProducts() throws Exception {
          StandardDeliveryDialog sdlDialog = new StandardDeliveryDialog(getAccessLevel(), tableModel) {
                // After the default handling, a window-closing event hides and disposes the
                // dialog, so each click builds a new one.
                protected void processWindowEvent(WindowEvent e) {
                    super.processWindowEvent(e);
                    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                        setVisible(false);
                        dispose();
                    }
                }

              // The presentation object used here reports both isFromSwitch and
              // isCalledFromDepartmentDashBoard as true.
              protected JABSPresentationObject createPresentationObject(){
                return new JStandardDelivery() {
                    protected boolean isFromSwitch() {
                      return true;
                    }

                    protected boolean isCalledFromDepartmentDashBoard() {
                      return true;
                    }
                };
              }
          };
          // The selected view row is converted to a model row because getObjectAt works on model
          // indexes and the view may be sorted differently.
          int row = (  (JABSTable)this.getTable()).convertViewRowToModelRow(((JABSTable)this.getTable()).getSelectedRow());
          Department dep = (Department)this.tableModel.getObjectAt(row);
          // Builds a second presentation object through the same override and passes it to
          // actionOpenCPL as the parent presentation object.
          JStandardDelivery jabsPres = (JStandardDelivery)sdlDialog.createPresentationObject();
          Customer cust = dep.getCustomer();
          sdlDialog.setCustomer(cust);
          sdlDialog.actionOpenCPL(2, this, jabsPres);
  }

    /**
     * Data entry dialog for a department's consumption points. Records are loaded by getRowIDCPL
     * of DepartmentSwitchBoardTableModel, not by the usual getRowID.
     */
    private class StandardDeliveryDialog
        extends JDataEntryDialog {
      ABSResourceBundle res = ( (ABSResourceBundle)
                               ABSResourceBundle.getBundle(
          "DepartmentSwitchBoard_Res"));
      
      public StandardDeliveryDialog(int accessLevel, IABSTableModel myModel) throws Exception  {
        super(accessLevel, myModel,true);
        setTitleForm(res.getString("Consumption_Point"));
        setTextLabel(res.getString("Consumption_Point"));
      }

      public void setCustomerInactive(boolean inactive, int accessLevel ){
        if( absPresentationObject != null ){
          ( (JStandardDelivery)absPresentationObject).setCustomerInactive( inactive, accessLevel );
        }
      }
      
      /**
       * Takes the customer from the department at modelIndex. A parent in mode 2 or 3, or no
       * parent at all, counts as modify mode; then, if database access is on, the record is loaded
       * by its CPL row id, and otherwise the table row is mapped to an object.
       */
      protected void updatePresentationObject(int modelIndex) throws Exception {
        boolean parentInModifyMode = true;
        Department dep = (Department)tableModel.getObjectAt(modelIndex);
        setCustomer( dep.getCustomer() );
        if (tablePanel.getParentPresentationObject() != null) {
          parentInModifyMode = (
              tablePanel.getParentPresentationObject().getMode() == 2
              || tablePanel.getParentPresentationObject().getMode() == 3);
        }
        if (parentInModifyMode && dbAccessEnabled) {
          PersistentObject po = absPresentationObject.load( ( (
              DepartmentSwitchBoardTableModel) tableModel).getRowIDCPL(
              modelIndex));
          absPresentationObject.setCurrentObject(po);
        }
        else {
          absPresentationObject.setCurrentObject(tablePanel.
                                                 mapToPersistentObject(tableModel.
              getObjectAt(modelIndex)));
        }
        
      }

      /**
       * If the dialog is already visible and its current record may not be left, the dialog
       * reselects that record's row and returns true without opening anything. Otherwise it works
       * out the access level, binds itself to the given panel and loads the current record.
       */
      public synchronized boolean actionOpenCPL(int mode, JABSTablePanel tablePanel,
                                        JABSPresentationObject parentPresentationObject) {
        // Check for changes before opening another record
        if (isVisible() && ! canChangeRecord() ) {
                int selViewRow = table.convertModelRowToViewRow(iterator.
                getCurrentIndex());
                table.setRowSelectionInterval(selViewRow, selViewRow);
                return true;
        }
        // The department and customer are taken from the panel's selected row, converted from view
        // index to model index.
        int selected = tablePanel.getTable().getSelectedRow();
        int sel = tablePanel.getTable().convertViewRowToModelRow(selected);
        Department dep = (Department)tableModel.getObjectAt(sel);
        Customer customer = dep.getCustomer();
        boolean existCustomerBUDefPerBUUserGroup = false;
        // With no customer, or when the server lookup fails, the flag stays false. The
        // access-level check then stops at the flag, so isDisplayInactive is never called on a
        // null customer.
        if (customer != null) {
          try {
            existCustomerBUDefPerBUUserGroup =
                ProxyAppServer.getInstance().getCustomerMgr().
                existsCustomersForBUPerUserGroup(customer.getID());
          }
          catch (Exception ec) {
          }
        }
        // The dialog keeps its own access level only when all three hold: the dashboard setting is
        // not 1, the lookup returned true and the customer is not display-inactive. For example,
        // with setting 0, lookup true and an active customer it gets getAccessLevel(); if any one
        // fails it gets 1.
        absPresentationObject.setAccessLevel(ProxyAppServer.getInstance().
                                             getSysUserProfile().getUserGroup().
                                             getDashboardDepartment() != 1 &&
                                             existCustomerBUDefPerBUUserGroup
                                             && ! customer.isDisplayInactive() ?
                                             getAccessLevel() : 1);

        // Rebinds the panel, table and model to those passed in, so the iterator and the load
        // below use that panel's rows.
        this.tablePanel = tablePanel;
        tablePanel.dialogOpened();
        table = tablePanel.getTable();
        tableModel = tablePanel.getTableModel();

        // Dialog is not in saving state
        setState(0);

        try {
            // The iterator's current index is the model row that is loaded and shown.
            iterator = table.getModelIndexIterator();
            PersistentObject po = null;
            boolean dbExists = true;
            // In modes other than 1 and 6, a row that is an IPOChild with db flag 'I' counts as
            // not yet stored, so it is mapped from the row rather than loaded.
            if (mode != 1 && mode != 6)  {
              // if child mode and modifying an already saved record,
              // then dbExists indicates this and it has to be tested
              Object objectAt = tableModel.getObjectAt(iterator.getCurrentIndex());
              if (objectAt instanceof IPOChild) {
                IPOChild child = (IPOChild)objectAt;
                if (child.getDbFlag() == 'I') {
                    dbExists = false;
                }
              }
            }
            // Stored records are read fresh by their CPL row id.
            if (dbAccessEnabled&&dbExists ){
              po = absPresentationObject.load(((DepartmentSwitchBoardTableModel)tableModel).getRowIDCPL(iterator.getCurrentIndex()));
            }
            else {
              // The row object is put on the screen and then read back into a copy, so the current
              // object matches what the screen shows after mapping.
              po = tablePanel.mapToPersistentObject(tableModel.getObjectAt(iterator.getCurrentIndex()));
              //mapez obiectul de loadat in screen
              ( (JStandardDelivery)absPresentationObject).mapObjectToScreen(
                  po);
              //mapez inapoi din screen in objectul care trebuie salvat ulterior
              PersistentObject po1 = po.makeCopy();
              ( (JStandardDelivery)absPresentationObject).mapScreenToObject(
                  po1);
              po = po1;
            }
            // The current object is set before the dialog is shown, so the form opens with the
            // loaded or mapped record.
            absPresentationObject.setCurrentObject(po);

            // A parent object is set only when a parent presentation object was passed in.
            if (parentPresentationObject != null) {
              setParentObject(po);
            }

            updateNavigationButtons();
            setVisible(true);

            // Opening does not count as an edit; the changed flag is set to true only when the
            // dialog is an IErpDataEntryDialog.
            absPresentationObject.setSomethingChanged(false);
            if (this instanceof IErpDataEntryDialog) {
              absPresentationObject.setSomethingChanged(true);
            }
        }
        catch (Exception ex) {
            // On failure the panel gets dialogClosed to match the earlier dialogOpened, and the
            // method returns false.
            ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            tablePanel.dialogClosed();
            return false;
        } finally {
            // Runs whether or not the open succeeded; if the memory update itself fails, the error
            // is only logged.
            try {
              MainFrame.getInstance().updateClientMemoryUsageInformation();
            } catch (Exception ex1){
              ExceptionHandler.handleWithLogOnly(ex1, ex1.getMessage());
            }
        }
        return true;
      }
      
      /**
       * After the base cancel, the JStandardDelivery form is told to destroy its child.
       */
      public void actionCancel() {
        super.actionCancel();
        ( (JStandardDelivery)this.absPresentationObject).destroyChild();

      }

      /**
       * The presentation object must be a JStandardDelivery, since setCustomer,
       * setCustomerInactive and the mapping calls all cast to it.
       */
      protected JABSPresentationObject createPresentationObject() {
        return new JStandardDelivery();
      }
      
      /**
       * Passes the customer to the JStandardDelivery form.
       */
      public void setCustomer(Customer customer){
        ( (JStandardDelivery)absPresentationObject).setCustomer( customer );

      }

/**
 * Every exit from this method resets the wait cursor. Store is called only when the root parent is
 * in modify mode and database access is on. The saved object is then stamped with the current user
 * and time, and the model's child flags are updated. A RecordChangedException names the user and
 * time of the other change; a UniqueConstrainedException returns false without showing a dialog.
 */
public boolean saveCurrentRecord(){
  setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
  try {
    PersistentObject po = null;
    boolean savFlagParent = false;

    // The parent's changed flag is read before storing and handed to updateChildFlagsAfterAction.
    if (tablePanel != null && tablePanel.getParentPresentationObject() != null) {
      savFlagParent = tablePanel.getParentPresentationObject().isSomethingChanged();
    }

    // Check if we are in modify mode from a root parent.
    boolean parentInModifyMode = isRootParentInModifyMode();

    // Store the object
    if (parentInModifyMode && dbAccessEnabled) {
      absPresentationObject.store(); // Interface method
    }
    po = absPresentationObject.getCurrentObject();
    po.setSystemUserID(ProxyAppServer.getInstance().getCurrentSysUserID());
    po.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
    // Notify the presentation object to set the somethingChanged flag to false
    absPresentationObject.setSomethingChanged(false);

    // Update the dbFlag and save changes to the table model
    updateChildFlagsAfterAction(parentInModifyMode,savFlagParent,po);
    setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    return true;
  }
  catch (RecordChangedException rce) {
    ExceptionHandler.handleWithDialog(rce,res.getString("msgCan_tSave")+"\n"+
        "Record changed by "+ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID())+
        " at "+rce.getPOUpdateInfo().getTimestamp(),this);
  setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    return false;
  }
  catch (UniqueConstrainedException ex) {
      // keep the dialog open and the data entry so the user can continue working.
    setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    return false;
  }
  catch (Exception ex) {
    ExceptionHandler.handleWithDialog(ex, res.getString("msgCan_tSave"), this);
    setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    return false;
  }
}


    }

  /**
   * The modify dialog gets the panel's access level, model and table; refreshDataEntryDialog may
   * later replace that access level.
   */
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new DepartmentDialog(getAccessLevel(), tableModel,table);
  }

  /**
   * Department edit dialog. When it opens, it remembers the selected department so that the table
   * row can keep that department's delivery and consumption point values after a reload.
   */
  public class DepartmentDialog extends JDataEntryDialog {

    private JDepartment myJDepartment;
    int accessLevel;
    Department curentDepartment;

    public DepartmentDialog(int accessLevel, IABSTableModel myModel,JABSTable table) throws Exception {
      super(accessLevel, myModel);
      setTitleForm(DepartmentSwichBoardTable.this.res.getString("titleDepartment"));
      this.accessLevel = accessLevel;
      this.table = table;
    }
    public boolean actionOpen(int mode, JABSTablePanel tablePanel,
                              JABSPresentationObjectGeneric parentPresentationObject) {
      // The department is captured before the base open runs, while the selection still shows the
      // row being opened.
      int row = table.convertViewRowToModelRow(table.getSelectedRow());
      curentDepartment = (Department)tableModel.getObjectAt(row);
      return super.actionOpen(mode,tablePanel,parentPresentationObject);
    }

    /**
     * Called from refreshDataEntryDialog to pass the customer to the JDepartment form.
     */
    public void setRedisplayField( Customer cust ){
      ( (JDepartment)absPresentationObject).setCustomer( cust );
    }

    protected JABSPresentationObject createPresentationObject() {
      this.myJDepartment = new JDepartment();
      return this.myJDepartment;
    }
    /**
     * The form reference is cleared only when the base destroy succeeds.
     */
    public boolean actionDestroy() {
      if (super.actionDestroy()) {
        this.myJDepartment = null;
        return true;
      }
      return false;
    }
    /**
     * The selected view row is read before closing. After a successful close the panel's
     * no-argument populate is called, and the same view index is reselected either way.
     */
    public boolean actionClose()  {
      int row = table.getSelectedRow();
      boolean ret = super.actionClose();
      if(ret)
        tablePanel.populate();
      table.setRowSelectionInterval(row,row);
      return ret;
    }
    /**
     * Copies five delivery and consumption point fields from the department captured in actionOpen
     * onto the loaded object. The values come from that department whatever modelIndex is being
     * shown.
     */
    protected PersistentObject formObjectToTableObject(PersistentObject po)
    {
        Department dep = (Department)po;
        dep.setDeliveryPointAddress(curentDepartment.getDeliveryPointAddress());
        dep.setConsumptionPointNumber(curentDepartment.getConsumptionPointNumber());
        dep.setConsumptionPointDesc(curentDepartment.getConsumptionPointDesc());
        dep.setDeliveryPointCode(curentDepartment.getDeliveryPointCode());
        dep.setDeliveryPointDesc(curentDepartment.getDeliveryPointDesc());
        return dep;
    }

    /**
     * Uses the same modify-mode test as the CPL dialog but loads by getRowID. Before showing the
     * loaded record, it has the panel recompute access level and mode for that row's customer; the
     * row in the model is then replaced with the loaded object plus the copied fields.
     */
    protected void updatePresentationObject(int modelIndex) throws Exception {
      boolean parentInModifyMode = true;
      if (tablePanel.getParentPresentationObject() != null) {
        parentInModifyMode = (
            tablePanel.getParentPresentationObject().getMode() == 2
            || tablePanel.getParentPresentationObject().getMode() == 3);
      }
      if (parentInModifyMode && dbAccessEnabled) {
        PersistentObject po = absPresentationObject.load(tableModel.getRowID(modelIndex));
        DepartmentSwichBoardTable.this.refreshDataEntryDialog(modelIndex);
        absPresentationObject.setCurrentObject(po);
        po = formObjectToTableObject(po);
        tableModel.updateObject(modelIndex,po);
      }
      else {
        absPresentationObject.setCurrentObject(tablePanel.mapToPersistentObject(tableModel.getObjectAt(modelIndex)));
      }
      
    }
    
    
  }

  /**
   * Rows come from a DepartmentSwitchBoardTableModel, which the CPL dialogs also cast to when they
   * call getRowIDCPL.
   */
  protected IABSTableModel initTableModel() {
    return new DepartmentSwitchBoardTableModel();
  }

  /**
   * Sets up 17 columns with model indexes 0 to 16: the first six are 70 wide and the other eleven
   * 75.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 70));
    tcm.addColumn(new TableColumn(1, 70));
    tcm.addColumn(new TableColumn(2, 70));
    tcm.addColumn(new TableColumn(3, 70));
    tcm.addColumn(new TableColumn(4, 70));
    tcm.addColumn(new TableColumn(5, 70));
    tcm.addColumn(new TableColumn(6, 75));
    tcm.addColumn(new TableColumn(7, 75));
    tcm.addColumn(new TableColumn(8, 75));
    tcm.addColumn(new TableColumn(9, 75));
    tcm.addColumn(new TableColumn(10, 75));
    tcm.addColumn(new TableColumn(11, 75));
    tcm.addColumn(new TableColumn(12, 75));
    tcm.addColumn(new TableColumn(13, 75));
    tcm.addColumn(new TableColumn(14, 75));
    tcm.addColumn(new TableColumn(15, 75));
    tcm.addColumn(new TableColumn(16, 75));
    return tcm;
  }

  /**
   * Runs on every selection event, including those where the selection is still adjusting.
   */
  public void valueChanged(ListSelectionEvent e) {
    refreshButtons();
    
  }

  /**
   * Returns early, changing no button, when nothing is selected or the view row has no model row.
   * Access level 0 gives the modify icon and text; any other level turns the button into a details
   * button with an F2 hint and drops the open dialog to access level 1.
   */
  public void refreshButtons() {
    boolean fullAccess = getAccessLevel() == 0;
    int selected = table.getSelectedRow();
    if (selected < 0) {
      return;
    }
    int sel = table.convertViewRowToModelRow(selected);

    if (sel < 0) {
      return;
    }

    int rows = tableModel.getRowCount();
    boolean gridFilled = (rows != 0);

    // The button is enabled only while the model has at least one row.
    btnModify.setEnabled(gridFilled);
    if (btnModify.isEnabled()) {
      // The bundle is loaded again when it is null, which is the state a transient field is left
      // in after deserialization.
      if (resButtons == null) {
        resButtons = ABSResourceBundle.getBundle("Buttons_Res");
      }

      if (fullAccess) {
        btnModify.setIcon(ABSIconProvider.getInstance().
                          getImageIcon(
            "/obvatia/icons/Modify.gif"));
        btnModify.setText(resButtons.getString("btnModify"));
        btnModify.setToolTipText(resButtons.getString(
            "btnModify_ToolTipText"));
        if (ABSSettings.isShowToolbarText())
          btnModify.setABSText();
        if (dataEntryDialog != null) {
          dataEntryDialog.setAccessLevel(getAccessLevel());
        }
      }
      else {
        btnModify.setIcon(ABSIconProvider.getInstance().
                          getImageIcon(
            "/obvatia/icons/find.gif"));
        btnModify.setText(resButtons.getString("btnDetails_Text")); // get button text from resourcebundle
        btnModify.setToolTipText(resButtons.getString("btnDetails_ToolTipText")
                                 + " (F2)");
        if (ABSSettings.isShowToolbarText())
          btnModify.setABSText();
        if (dataEntryDialog != null) {
          dataEntryDialog.setAccessLevel(1);
        }
      }
    }
    // Enabled while at least one row is selected.
    if (btnCPLProducts != null) {
      btnCPLProducts.setEnabled(table.getSelectedRowCount() > 0);
    }
  }
  
  /**
   * -999 makes the overload use the current table selection.
   */
  protected void refreshDataEntryDialog() {
        refreshDataEntryDialog(-999);
  }
  
  // -999 means: use the row currently selected in the table
  protected void refreshDataEntryDialog(int modelIndex) {
        // Does nothing until the dialog exists. Otherwise it sets the dialog's access level and
        // mode from the department's customer and stores that customer in the panel's customer
        // field.
        if (dataEntryDialog == null) { return;}
        int selected = table.getSelectedRow();
        int sel = modelIndex;
        if (modelIndex == -999){
          sel = table.convertViewRowToModelRow(selected);
        }
        
        Department dep = (Department)tableModel.getObjectAt(sel);
        customer = dep.getCustomer();
        boolean existCustomerBUDefPerBUUserGroup = false;
          // The parent must be a JDepartmentSwitchBoard; a business unit picked in its
          // cmbSelectOnlyBU skips the server lookup.
          BusinessUnit bu = (BusinessUnit) ((JDepartmentSwitchBoard)this.getParentPresentationObject()).cmbSelectOnlyBU.getSelectedItem();
          // With no business unit picked, the server is asked whether the customer is defined for
          // a business unit of the user group; a failure prints its stack trace and leaves the
          // flag false.
          if (bu == null && customer != null) {
            try {
              existCustomerBUDefPerBUUserGroup = ProxyAppServer.getInstance().getCustomerMgr().
                  existsCustomersForBUPerUserGroup(customer.getID());
            }
            catch (Exception ectmp) {
              ectmp.printStackTrace();
            }
          } 
          // With a business unit picked, any non-null customer counts as defined.
          if ( bu != null && customer != null ) existCustomerBUDefPerBUUserGroup = true;
        // Uses the same three-part test as actionOpenCPL. For example, with dashboard setting 0,
        // the flag true and an active customer, the dialog gets getAccessLevel() and mode 2; any
        // failing part gives access level 1 and mode 3. A null customer leaves the flag false, so
        // isDisplayInactive is never reached.
        dataEntryDialog.setAccessLevel(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().
                                       getDashboardDepartment() != 1 &&
                                       existCustomerBUDefPerBUUserGroup && ! customer.isDisplayInactive() ? getAccessLevel() :
                                       1);
        dataEntryDialog.setMode(ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getDashboardDepartment() != 1 &&
                                       existCustomerBUDefPerBUUserGroup && ! customer.isDisplayInactive() ? 2:
                                         3);
        ((DepartmentDialog)dataEntryDialog).setRedisplayField(customer);
  }

  /**
   * The dialog is created on first use and kept for later opens.
   */
  protected void openDialog(int mode) throws Exception {
        if (dataEntryDialog == null)  {
            dataEntryDialog = createDataEntryDialog();
        }
        dataEntryDialog.setParentObject(getParentObject());
        // Access level, mode and customer must be set before actionOpen, which then reads the
        // selected row itself.
        refreshDataEntryDialog();
        dataEntryDialog.actionOpen(mode,this,getParentPresentationObject());
  }

  /**
   * Empty override, so this panel loads no saved selection criteria from the database.
   */
  public void populateLastSelectionCriteriaFromDB() {
  }

  /**
   * Empty override, so no earlier selection criteria are applied again.
   */
  public void populateLastSelectionCriteria() {
  }

      // Populate this table
  public void populate(SelectionCriteria sc) {
        // Passes the criteria unchanged to the base panel; the active checkbox reloads rows this
        // way.
        super.populate(sc);
  }
  /**
   * Empty override: a call with no arguments, such as the one in DepartmentDialog.actionClose,
   * reloads nothing.
   */
  public void populate() {
  }

}
