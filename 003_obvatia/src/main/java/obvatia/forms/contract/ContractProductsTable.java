/*
 * Lists the products of one contract, fetched from the contract manager by contract ID, and
 * handles editing, termination and release of those products. ContractProductDialog is created
 * once and edits the selected product; it saves its embedded form before every navigation and
 * save. Releasing calls the server and may then open a form for adding the product to customers.
 * Two extra toolbar buttons are re-enabled on every selection change and toolbar refresh, based on
 * access level, panel mode and the selected product's state. setContract must be called before
 * rows load, since getCollection reads the contract's ID.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductValidationException;
import obvatia.forms.customer.AddCustomerToContractBasicForm;
import obvatia.models.customer.ContractProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractProductsTable extends JABSTablePanel implements ListSelectionListener {
  public ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
  private ArrayList data;
  protected JCheckBox cbOnlyShowActive;
  private Contract contract;

  ContractProductDialog dlgContractProduct;

  private JABSButton btnAddToCustomer;
  private AvailableContractCustomersForAddingProducts addToCustomerForm;
  protected JABSButton btnCreateFromCustomer;
  private AddCustomerToContractBasicForm createFromCustomerForm;
  
  public ContractProductsTable(JContractComponentsProducts jContractComponentsProducts) {
    super(false, 
    	  39,
    	  true,
    	  true,
    	  true,
    	  true);

    setTitle(res.getString("titleProducts"));
    setAccessLevel(jContractComponentsProducts.getAccessLevel());
    setParentPresentationObject(jContractComponentsProducts);

    setDisplayCounterInStatusBar(false);
    // Listening to the selection model lets valueChanged refresh the buttons whenever the selected
    // row changes.
    table.getSelectionModel().addListSelectionListener(this);

    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * Shows model columns 0, 1, 2, 4, 5 and 6; column 3 has no view column.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(4, 75));
    tcm.addColumn(new TableColumn(5, 75));
    tcm.addColumn(new TableColumn(6, 75));
    return tcm;
  }


  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    if (dlgContractProduct == null) {
      dlgContractProduct = new ContractProductDialog(getAccessLevel(), tableModel);
    }
    return dlgContractProduct;
  }

  /**
   * Appends two product buttons to the base toolbar, both starting disabled until refreshBtn
   * enables them. Add-to-customer also starts hidden until setContract shows it for contracts
   * whose category is not 4.
   */
  protected ArrayList getButtonsToolBarLoad() {
    // Reloaded if null because the button texts are read from it just below.
    if ( res == null )   res = ABSResourceBundle.getBundle("ContractComponents_Res");
    ArrayList<JABSButton> btns = super.getButtonsToolBarLoad();
    btnAddToCustomer = new JABSButton(true);
    btnAddToCustomer.setText(res.getString("btnAddToCust_Text"));
    btnAddToCustomer.setTABTraverseable(false);
    btnAddToCustomer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Add.gif"));
    btnAddToCustomer.setToolTipText(res.getString("btnAddToCust_TooltipText"));
    btnAddToCustomer.setName("btnAddToCustomer");
    btnAddToCustomer.setVisible(false);
    btnAddToCustomer.setEnabled(false);
    btnAddToCustomer.addActionListener((ActionEvent ev) -> {
       openAddToCustomerForm(false);
    });
    
    btnCreateFromCustomer = new JABSButton(true);
    btnCreateFromCustomer.setText(res.getString("btnCreateFromCustomer"));
    btnCreateFromCustomer.setTABTraverseable(false);
    btnCreateFromCustomer.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/NewLook/Duplicate.gif"));
    btnCreateFromCustomer.setToolTipText(res.getString("btnCreateFromCustomer_TooltipText"));
    btnCreateFromCustomer.setName("btnCreateFromCustomer");
    btnCreateFromCustomer.setEnabled(false);
    btnCreateFromCustomer.addActionListener((ActionEvent ev) -> {
    	   openCreateFromCustomerForm();
    	});

    // The base list may be null, in which case only the two new buttons are returned.
    if (btns == null) btns = new ArrayList<JABSButton>();
    btns.add(btnAddToCustomer);
    btns.add(btnCreateFromCustomer);

    return btns;
  }

  /**
   * Opens a fresh add-to-customer form for the selected product, first hiding and destroying any
   * earlier one so only one stays alive. It returns early when no product is at the selected row.
   */
  private void openAddToCustomerForm(boolean fromReleaseAction) {
    final ContractProduct cp = (ContractProduct) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
    if (cp == null) return;
    if (addToCustomerForm != null){
      addToCustomerForm.setVisible(false);
      addToCustomerForm.actionDestroy();
    }
    addToCustomerForm = new AvailableContractCustomersForAddingProducts(this,fromReleaseAction);
    addToCustomerForm.setContractProduct(cp);
    addToCustomerForm.actionOpen(getAccessLevel(), null);
  }
  
  /**
   * Disposes any earlier create-from-customer form before building a new one for the current
   * contract; without a contract the old form is still closed but no new one is made.
   */
  private void openCreateFromCustomerForm() {
      if (createFromCustomerForm != null){
     	 createFromCustomerForm.setVisible(false);
     	 createFromCustomerForm.dispose();
     	 createFromCustomerForm = null;
      }
    
  	  if (contract == null)
  		  return;
    
      createFromCustomerForm = new AddCustomerToContractBasicForm(contract, this);


    }


  protected IABSTableModel initTableModel() {
    return new ContractProductsTableModel();
  }

  /**
   * With no criteria, the panel's index criteria are built first. A contract_id condition then
   * limits the fetch to this contract's products, and the result is also kept in data.
   */
  public Collection getCollection(SelectionCriteria conditions ) throws Exception {
    if (conditions==null) {
      conditions = super.encapsulateIndexes(null);
    }
    conditions.addCondition("contract_id", 1, Long.valueOf(getContract().getID()), 9  );

    data = ProxyAppServer.getInstance().getContractMgr().genericGetAll(conditions, ContractProduct.class);
    return data;
  }

  /**
   * Deletion terminates the product on the server by ID instead of removing the row locally.
   */
  public void deleteRecord(long id) throws Exception {
    ProxyAppServer.getInstance().getContractMgr().terminateContractProduct(id);
  }

  /**
   * Reloads with the current criteria before the base post-delete step, so the terminated
   * product's new state is shown.
   */
  protected void actionsAfterDelete() {
    populate(getCurrentSelectionCriteria());
    super.actionsAfterDelete();
  }

  protected void openDialog(int mode) throws Exception{

    dataEntryDialog = createDataEntryDialog();
    // The dialog's parent object is the selected product, not the contract.
    dataEntryDialog.setParentObject((ContractProduct)getSelectedObject());
    dataEntryDialog.setAccessLevel(getAccessLevel());
    dataEntryDialog.actionOpen(mode, this);
  }

  public void valueChanged(ListSelectionEvent e) {
    refreshBtn();
  }
  
  protected void enableDisableToolbarButtons() {
    super.enableDisableToolbarButtons();
    refreshBtn();
  }

  /**
   * Passes null to valueChanged only to rerun refreshBtn; the event is never read.
   */
  protected void refreshToolbar() {
    super.refreshToolbar();
    valueChanged(null);
  }
  
  public void refreshBtn() {
    // Both buttons can be enabled only at access level 0 and when the panel mode is not 3.
    boolean canEnable = getAccessLevel()==0 && getMode()!=3;

    btnCreateFromCustomer.setEnabled( canEnable  );

    // With no product at the selected row, only the create button is updated; the add and delete
    // buttons keep their last state.
    ContractProduct cp = (ContractProduct) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
    if (cp == null) return;

    // Adding to customers requires a released product that some customers still lack and for which
    // customers are available.
    btnAddToCustomer.setEnabled(canEnable && cp.isReleased() && cp.isNotDefinedForAllCustomers() && cp.isExistsAvailableCustomers()  );

    // deletable only if the product starts in the future or was never used
    btnDelete.setEnabled(canEnable  && (ABSUtil.compareSQLDates(cp.getStartDate(), new java.sql.Date(System.currentTimeMillis())) > 0 || cp.isNotUsed())  ); 
  }

  public Contract getContract() {
    return contract;
  }

  /**
   * Also updates the add button's visibility, so the toolbar buttons must already exist and the
   * contract must not be null.
   */
  public void setContract(Contract contract) {
    this.contract = contract;
    refreshButtonVisibility(contract);
  }

  private void refreshButtonVisibility(Contract contract){
	    // Hidden for category 4 contracts; releaseAction makes the same category check before it
	    // opens the add form.
	    btnAddToCustomer.setVisible(!(4 == contract.getCategory() ));
 }
 
  /**
   * Tears down both customer forms and the product dialog before the panel itself.
   */
  public boolean actionDestroy(boolean poolJPO) {
     if (addToCustomerForm != null)
         addToCustomerForm.actionDestroy();
     
     if (createFromCustomerForm != null) {
         createFromCustomerForm.dispose();
         createFromCustomerForm = null;
     }
    if (dlgContractProduct != null) dlgContractProduct.actionDestroy();
    return super.actionDestroy(poolJPO);
  }

  /**
   * Edit dialog for one contract product. It adds a release button and saves the embedded form
   * before each record change.
   */
  public class ContractProductDialog extends JDataEntryDialog {
    protected JABSButton btnRelease;
    private JContractProduct myJContractProduct;

    public ContractProductDialog(int accessLevel,  IABSTableModel myModel)throws Exception{
      super(accessLevel, myModel , false);
      setTitleForm(ContractProductsTable.this.res.getString("titleContractProduct"));
      pack();
    }

    /**
     * Release starts disabled; refreshReleaseBtn sets its state after each open or navigation.
     */
    protected void createFormToolBar() {
        super.createFormToolBar();
        btnRelease = new JABSButton(true);
        btnRelease.setText(ContractProductsTable.this.res.getString("btnRelease_Text"));
        btnRelease.setTABTraverseable(false);
        btnRelease.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/NewLook/Process.gif"));
        btnRelease.setToolTipText(ContractProductsTable.this.res.getString("btnRelease_TooltipText"));
        btnRelease.setName("btnRelease");
        btnRelease.setEnabled(false);
        btnRelease.addActionListener((ActionEvent ev) ->  {
          releaseAction();
        });
        
        toolBar.addButton(btnRelease);
      }

    public boolean actionDestroy() {
      if (myJContractProduct != null) myJContractProduct.actionDestroy();
      return super.actionDestroy();
    }

    /**
     * Stops at the first failing step: save and validate the form, release the product on the
     * server, then mark the local object released. Server validation errors are shown with the
     * bundle's validation prefix and other errors go through the exception handler. For contracts
     * not of category 4, the add-to-customer form then opens with fromReleaseAction true.
     */
    public void releaseAction () {
      try {
        ((JContractProduct)absPresentationObject).getTreePanelComponent().actionSaveAndValidate();
      } catch (Exception e) {
        ExceptionHandler.handleWithDialog(e, e.getMessage() ,ContractProductsTable.this.getParentFrame());
        return;
      }

      ContractProduct cp = ((JContractProduct)absPresentationObject).getObject();
      try {
        ProxyAppServer.getInstance().getContractMgr().releaseContractProduct(cp.getID());
      } catch (ContractProductValidationException e) {
        javax.swing.JOptionPane.showMessageDialog(
            this,
            ContractProductsTable.this.res.getString("msgValidation").concat("\n - ").concat(e.getMessage()),
            ContractProductsTable.this.res.getString("msgError"), javax.swing.JOptionPane.ERROR_MESSAGE);
        return;
      } catch (Exception e) {
        ExceptionHandler.handleWithDialog(e, e.getMessage() ,ContractProductsTable.this.getParentFrame());
        return;
      }

      cp.setReleased(true);
      refreshReleaseBtn();
      if (cp.getContract() != null &&  4 != cp.getContract().getCategory() )
        ContractProductsTable.this.openAddToCustomerForm(true);
    }

   /**
    * With no form, close succeeds at once. Otherwise the grid row is updated whatever the form
    * answers, but billing validation, refresh and close happen only when the form allows closing.
    */
   public synchronized boolean actionClose() {
      if ( absPresentationObject == null) return true;
      boolean ret = ((JContractProduct)absPresentationObject).actionsBeforeClosing();
      absPresentationObject.setExternalDataChanged(true);
      updateCurrentRecordGrid();
      if (ret == true) {
    	if(isVisible())  ((JContractProduct)absPresentationObject).validateContractProductBilling();
        // The model index is taken before the refresh and converted back to a view row afterwards,
        // so the same record is reselected even if sorting moved it.
        int modelIndex = iterator.getCurrentIndex();
        ContractProductsTable.this.actionRefresh();
        int viewRow = table.convertModelRowToViewRow(modelIndex);
        table.setRowSelectionInterval(viewRow,viewRow);
        return super.actionClose();
      }
      return false;
    }

    /**
     * Both the form save and the child-dialog check must pass before the record is unblocked and
     * saved; the table is then re-sorted so the row lands in order.
     */
    public boolean actionSave() {
      if (((JContractProduct)absPresentationObject).actionSave() && absPresentationObject.canCloseChildDialogs()) {

        actionRecordUnblock();

        if (saveCurrentRecord()) {

          table.sort();

          absPresentationObject.setExternalDataChanged(true);
          updateCurrentRecordGrid();
          table.repaint();
          // In any mode other than 1, the dialog hides and an iconified parent frame is restored
          // with its position and size kept, then the panel refreshes. In mode 1 the dialog
          // reopens the saved record in mode 2 instead.
          if (getMode() != 1) {
            setVisible(false);
            tablePanel.dialogClosed();
            JFrame frame = tablePanel.getParentFrame();
            if (frame != null && (frame.getState() == Frame.ICONIFIED)) {
              Point p = frame.getLocation();
              Dimension size = frame.getSize();
              frame.setState(Frame.NORMAL);
              frame.setLocation(p);
              frame.setSize(size);
              frame.setVisible(true);
            }
            if (frame != null) frame.requestFocus();
            table.requestFocus();
            actionAfterSave();
            ContractProductsTable.this.actionRefresh();
          }
          if (getMode() == 1)  actionOpen(2, tablePanel);
          return true;
        } else return false;


      }
      return false;
    }

    protected JContractProduct createPresentationObject() {
      myJContractProduct = new JContractProduct();
      return myJContractProduct;
    }

    /**
     * The contract is given to the form before the base open; in mode 1 the save button is
     * relabeled with the save/apply text.
     */
    public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
      ((JContractProduct)absPresentationObject).setContract(ContractProductsTable.this.contract);
      boolean ok = super.actionOpen(mode, tablePanel, parentPresentationObject);
      if (mode == 1) {
        btnSave.setText(ContractProductsTable.this.res.getString("btnSaveApply"));
        btnSave.setABSText();
      }
      refreshReleaseBtn();
      return ok;
    }

    /**
     * Each navigation action saves the form first and stays on the record if that fails; after
     * moving, the release button follows the new record.
     */
    public synchronized boolean actionFirst() {
      if (!((JContractProduct)absPresentationObject).actionSave()) return false;
      boolean ok = super.actionFirst();
      refreshReleaseBtn();
      return ok;
    }

    public synchronized boolean actionNext() {
      if (!((JContractProduct)absPresentationObject).actionSave()) return false;
      boolean ok = super.actionNext();
      refreshReleaseBtn();
      return ok;
    }

    public synchronized boolean actionPrevious() {
      if (!((JContractProduct)absPresentationObject).actionSave()) return false;
      boolean ok = super.actionPrevious();
      refreshReleaseBtn();
      return ok;
    }

    public synchronized boolean actionLast() {
      if (!((JContractProduct)absPresentationObject).actionSave()) return false;
      boolean ok = super.actionLast();
      refreshReleaseBtn();
      return ok;
    }

    /**
     * Enabled only in mode 2, at an access level other than 1, for a loaded product that is not
     * yet released.
     */
    private void refreshReleaseBtn() {
      ContractProduct cp = ((JContractProduct)absPresentationObject).getObject();
      btnRelease.setEnabled( isModifyMode() && cp != null && !cp.isReleased());
    }

    private boolean isModifyMode() {
      return getAccessLevel() !=1 && getMode() == 2;
    }

  }
}
