/*
 * Shows the stock quantities of the stock room that is the parent object in a grid where counted
 * quantities can be typed in, and sends the edited rows to the server. A cell edit reaches
 * propertyChange, which recomputes the row's stock difference, flags it 'U' and sets
 * someQtyChanged. enableSaveCancelButtons then turns on Save/Cancel and locks the header controls
 * and the parent form. actionSaveChanges sends only the flagged rows; success, a record-changed
 * conflict or a missing record all clear the flag and reload, while other failures keep the edits.
 * Cancel simply reloads.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoom;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.models.garment.StockQuantityTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockQuantityTable extends JABSTablePanel implements PropertyChangeListener {

  ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrection_Res");

  protected NumberCellEditor nce;
  /**
   * Set by getCollection to the parent stock room whenever a load is made, and cleared by populate
   * when there is no valid parent.
   */
  protected StockRoom prevStockRoom = null;
  protected JABSButton btnSave;
  protected JABSButton btnCancel;
  /**
   * True once any cell edit has been applied and not yet saved or cancelled;
   * enableSaveCancelButtons reads it to choose between editing mode and browsing mode.
   */
  protected boolean someQtyChanged;
  String rowLocation = null;
  boolean rowSelection;
  boolean productGroupSelection = false;
  boolean showZeroQty;
  long productGroupID;
  public static String SPACE = " ";

  private JABSCheckBox cbRow;
  private RowComboBox cmbRow;
  private JABSCheckBox cbProductGroup;
  private ProductGroupComboBox cmbProductGroup;
  private JABSCheckBox cbShowZeroQty;

  /**
   * Read from the server setting in initTableColumnModel; only the value 1 adds the Row column,
   * and a failed read falls back to 0.
   */
  private int useStockRoomLocationArea;

  int i = 0;

  /**
   * enableSaveCancelButtons dereferences btnSave and btnCancel, so createActionsAndButtons must
   * already have built them before the call below.
   */
  public StockQuantityTable(int config, JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
    super(false,
        config,
        false,
        true,
        populateOnOpen,
        true);

    setTitle(res.getString("titleStockInv"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);
    setOneFaddingLabel();
    someQtyChanged = false;

    table.addPropertyChangeListener(this);

    enableSaveCancelButtons();
    refreshLoadAllBtn();
    // cbShowZeroQty has no initializer and is only set through setCbShowZeroQty, so unless it was
    // injected before this point, showZeroQty keeps its default false.
    if (cbShowZeroQty != null) {
      setShowZeroQty(cbShowZeroQty.isSelected());
    }
  }

  public StockQuantityTable(int config, JABSPresentationObject parentDataEntryForm) {
    this(config, parentDataEntryForm, true);
  }

  public StockQuantityTable(JABSPresentationObject parentDataEntryForm, boolean populateOnOpen) {
    // Uses the default config value 112, the same one the one-argument constructor uses.
    this(112, parentDataEntryForm, populateOnOpen);
  }

  /**
   * Reloads the rows each time the base panel reports that the column set was shown again.
   */
  @Override
  public void actionsAfterShowColumns() {
    populate();
  }

  public StockQuantityTable(JABSPresentationObject parentDataEntryForm) {
    this(112, parentDataEntryForm, true);
  }

  protected int getNumberOfRecordsPerPage() {
    return 1000;
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }

  public void deleteRecord(long id) throws Exception {
  }

  protected IABSTableModel initTableModel() {
    return new StockQuantityTableModel(this);
  }

  /**
   * Maps model column indices to view columns. Model indices 5, 7, 9 and 11 are never shown. With
   * the location-area setting at 1 the view order is 3,0,1,2,4,6,8,10,12,..., so Stock QTY (model
   * 12) is view column 8; with any other value Row is absent and Stock QTY is view column 7.
   */
  protected TableColumnModel initTableColumnModel() {
    try {
      useStockRoomLocationArea = ProxyAppServer.getInstance().getIntegerSettingValue("USESTOCKROOMLOCATIONAREA");
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, res.getString("Error"));
      useStockRoomLocationArea = 0;
    }
    TableColumnModel tcm = new DefaultTableColumnModel();
    if (useStockRoomLocationArea == 1) {
      tcm.addColumn(new TableColumn(3, 60)); // Row
    }
    tcm.addColumn(new TableColumn(0, 60)); // Shelf
    tcm.addColumn(new TableColumn(1, 60)); // Pallet
    tcm.addColumn(new TableColumn(2, 60)); // Box
    tcm.addColumn(new TableColumn(4, 60)); // New Code
    tcm.addColumn(new TableColumn(6, 60)); //Commodity
    tcm.addColumn(new TableColumn(8, 50)); //Grade
    tcm.addColumn(new TableColumn(10, 60)); //Country Code
    tcm.addColumn(new TableColumn(12, 60)); // Stock QTY
    tcm.addColumn(new TableColumn(13, 60));
    tcm.addColumn(new TableColumn(14, 60));
    tcm.addColumn(new TableColumn(15, 60));
    tcm.addColumn(new TableColumn(16, 60));


    return tcm;
  }

  /**
   * Save is bound to F10 and Cancel to Escape anywhere in the focused window, both on key release,
   * and both can also be clicked; neither takes part in Tab traversal.
   */
  protected void createActionsAndButtons() {
    super.createActionsAndButtons();
    AbstractAction saveAction = new AbstractAction("save") {
      public void actionPerformed(ActionEvent e) {
        actionSaveChanges();
      }
    };
    btnSave = new JABSSaveButton(true);
    btnSave.setTABTraverseable(false);
    // The input-map key "save" must equal the action's NAME, which is the key used in the action
    // map on the next line; otherwise F10 would find no action.
    btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
    btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction);
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionSaveChanges();
      }
    });

    AbstractAction cancelAction = new AbstractAction("cancel") {
      public void actionPerformed(ActionEvent e) {
        actionCancelChanges();
      }
    };
    btnCancel = new JABSCancelButton(true);
    btnCancel.setTABTraverseable(false);
    btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
    btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionCancelChanges();
      }
    });
  }

  protected ArrayList getButtonsToolBarSpecial() {
    ArrayList tbList = new ArrayList();
    tbList.add(btnSave);
    tbList.add(btnCancel);
    return tbList;
  }

  /**
   * While unsaved edits exist, only Save and Cancel are active: header controls and, inside a
   * JStockCorrection parent, its modifiable controls are disabled. Inside such a parent, each
   * filter combo then follows its own checkbox.
   */
  public void enableSaveCancelButtons() {
    btnSave.setEnabled(someQtyChanged);
    btnCancel.setEnabled(someQtyChanged);
    setHeaderControlsEnabled(!someQtyChanged);
    JABSPresentationObject parentPO = getParentPresentationObject();
    if (parentPO instanceof JStockCorrection) {
      ((JStockCorrection) parentPO).setEnableModifyableThings(!someQtyChanged);
      if (getCbRow() != null && getCmbRow() != null) {
        getCmbRow().setEnabled(cbRow.isSelected());
      }
      if (cbProductGroup != null && getCmbProductGroup() != null) {
        getCmbProductGroup().setEnabled(cbProductGroup.isSelected());
      }
    }
  }

  /**
   * Installs the number editor on column 14.
   */
  protected void configureTable() {
    nce = NumberCellEditor.createNumberCellEditor(4, true);
    getTable().setCellEditor(14, nce);
  }

  protected SelectionCriteria buildSelectionCriteria(SelectionCriteria sc) {
    return sc;
  }

  /**
   * Loads nothing and returns null unless the parent has a positive ID. buildSelectionCriteria
   * passes the criteria through unchanged.
   */
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    if (getParentObject() != null  && getParentObject().getID() > 0) {
          prevStockRoom = (StockRoom)getParentObject();
          return ProxyAppServer.getInstance().getStockRoomMgr().getStockQuantities(buildSelectionCriteria(sc));
        }
    return null;
  }

  /**
   * Without a saved parent (null or ID not above 0) the grid is emptied instead of queried, so
   * rows from an earlier stock room do not remain.
   */
  public void populate() {
    if (getParentObject() != null  && getParentObject().getID() > 0) {
      this.populate(getCurrentSelectionCriteria());
    }else{
      getTableModel().removeAllRows();
      prevStockRoom = null;
    }
  }



  /**
   * Casts the parent object to StockRoom without a null check, so printing needs a loaded stock
   * room; the single header row carries its code and name.
   */
  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    StockRoom sr = (StockRoom) getParentObject();
    header.add(new ABSPrintGridHeaderRow(res.getString("titleStockroom"), sr.getCode(), sr.getName()));
    return header;
  }

  /**
   * Re-applies the Save/Cancel and lock state after every base toolbar refresh, so the buttons
   * keep following someQtyChanged.
   */
  protected void refreshToolbar() {
    super.refreshToolbar();
    enableSaveCancelButtons();
  }

  public void actionSaveChanges() {
    // Ending the active edit first commits the typed value, which fires propertyChange and flags
    // the row, before the rows are scanned.
    if (table.isEditing()) table.getCellEditor().stopCellEditing();

    if (getTableModel().getDataArray() == null || getTableModel().getDataArray().size() <= 0)
      return;
    ArrayList changedStockQuantities = new ArrayList();
    for (int idx = 0; idx < getTableModel().getRowCount(); idx++) {
      StockQuantity stockQuantity = (StockQuantity) tableModel.getObjectAt(idx);
      // Only rows flagged 'U' by propertyChange are sent; unedited rows are left out.
      if (stockQuantity.getDBFlag() == 'U') {
        changedStockQuantities.add(stockQuantity);
      }
    }
    try {
      ProxyAppServer.getInstance().getStockRoomMgr().correctStockQuantities(changedStockQuantities);
      // Flags are reset and the grid reloaded after the server call succeeds or finds a conflict.
      getParentPresentationObject().setSomethingChanged(false);
      setSomeQtyChanged(false);
      enableSaveCancelButtons();
      populate();
    } catch (RecordChangedException rce) {
      ExceptionHandler.handleWithDialog(rce, res.getString("msgCannot3") + "\n" + res.getString("msgRecord_changed_by") + " " +
          ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID()) + " " + res.getString("at") + " " + rce.getPOUpdateInfo().getTimestamp(), getParentFrame());
      getParentPresentationObject().setSomethingChanged(false);
      setSomeQtyChanged(false);
      enableSaveCancelButtons();
      populate();
    } catch (NoDataFoundException ndf) {
      ExceptionHandler.handleWithDialog(ndf, res.getString("msgCannot3") + "\n" + res.getString("msgRecord_does_not_exists"), getParentFrame());
      getParentPresentationObject().setSomethingChanged(false);
      setSomeQtyChanged(false);
      enableSaveCancelButtons();
      populate();
    } catch (Exception e) {
      ExceptionHandler.handleWithDialog(e, res.getString("msgCannot3"));
    }
  }

  /**
   * Reloading from the server discards every local edit before the flag is cleared.
   */
  protected void actionCancelChanges() {
    populate();
    setSomeQtyChanged(false);
    enableSaveCancelButtons();
  }

  public void setSomeQtyChanged(boolean mySomeQtyChanged) {
    someQtyChanged = mySomeQtyChanged;
  }

  public boolean isSomeQtyChanged() {
    return someQtyChanged;
  }

  public void setRowLocation(String rowLocation) {
    this.rowLocation = rowLocation;
  }

  public String getRowLocation() {
    return rowLocation;
  }

  public void setRowSelection(boolean rowSelection) {
    this.rowSelection = rowSelection;
  }

  public boolean isRowSelection() {
    return rowSelection;
  }

  public void setProductGroupSelection(boolean productGroupSelection) {
    this.productGroupSelection = productGroupSelection;
  }

  public boolean isProductGroupSelection() {
    return productGroupSelection;
  }

  public void setProductGroupID(long productGroupID) {
    this.productGroupID = productGroupID;
  }


  public long getProductGroupID() {
    return productGroupID;
  }

  public void setCbRow(JABSCheckBox cbRow) {
    this.cbRow = cbRow;
  }

  public JABSCheckBox getCbRow() {
    return cbRow;
  }

  public void setCmbRow(RowComboBox cmbRow) {
    this.cmbRow = cmbRow;
  }

  public RowComboBox getCmbRow() {
    return cmbRow;
  }

  public void setCbProductGroup(JABSCheckBox cbProductGroup) {
    this.cbProductGroup = cbProductGroup;
  }

  public JABSCheckBox getCbProductGroup() {
    return cbProductGroup;
  }

  public void setCmbProductGroup(ProductGroupComboBox cmbProductGroup) {
    this.cmbProductGroup = cmbProductGroup;
  }

  public ProductGroupComboBox getCmbProductGroup() {
    return cmbProductGroup;
  }

  /**
   * Reacts only to "text" or "tableCellEditor" changes, and only while a cell in a valid view
   * column is being edited with an editor present.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("text") || evt.getPropertyName().equals("tableCellEditor")) {
      int editingRow = getTable().getEditingRow();
      if (editingRow == -1)
        return;
      int editingColumn = getTable().getEditingColumn();
      if (editingColumn == -1 || editingColumn >= getTable().getColumnModel().getColumnCount())
        return;
      TableCellEditor editor = getTable().getCellEditor(editingRow, editingColumn);
      if (editor == null)
        return;
      Object value = editor.getCellEditorValue();

      int modelRow = getTable().convertViewRowToModelRow(editingRow);
      StockQuantity stockQuantity = (StockQuantity) getSelectedObject();
      if (stockQuantity == null)
        return;
      // A null editor value counts as 0. Example: counted 10 with non-unique 4, unique 3 and
      // unique-with-modifications 1 gives a difference of 10-4-3-1 = 2; the count date is set to
      // now.
      long intVal = (value != null) ? Long.parseLong(value.toString()) : 0;
      stockQuantity.setDateCounted(new Timestamp(System.currentTimeMillis()));
      stockQuantity.setStockDifference(
          intVal -
              stockQuantity.getQtyNonUnique() -
              stockQuantity.getQtyUnique() -
              stockQuantity.getQtyUniqueWithModifications()
      );
      stockQuantity.setDBFlag('U');
      try {
        // The model is updated at the converted model row, because sorting can make view and model
        // row numbers differ.
        getTableModel().updateObject(modelRow, stockQuantity);
      } catch (TableModelConstraintException e) {
        ExceptionHandler.handle(e);
      }
      setSomeQtyChanged(true);
      enableSaveCancelButtons();
    }
  }

  public void setShowZeroQty(boolean showZeroQty) {
    this.showZeroQty = showZeroQty;
  }

  public boolean isShowZeroQty() {
    return showZeroQty;
  }

  public void setCbShowZeroQty(JABSCheckBox cbShowZeroQty) {
    this.cbShowZeroQty = cbShowZeroQty;
  }

  public JABSCheckBox getCbShowZeroQty() {
    return cbShowZeroQty;
  }

  /**
   * The grid delegates bold rows to isRowShowInBold and casts its model to ABSTableSorter. When
   * the first sort column is named "QTY Counted", every key binding is processed as a press;
   * otherwise the real pressed state is passed on.
   */
  protected void createJustGrid() {
    table = new JABSTable(tableModel, tableColumnModel) {
      protected boolean shouldRowUseBoldFont(int row) {
        return StockQuantityTable.this.isRowShowInBold(row);
      }

      protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        ABSTableSorter tableSorter = (ABSTableSorter) getModel();
        int searchColumn = tableSorter.getFirstSortingCol();

        if (tableSorter.getColumnName(searchColumn).equalsIgnoreCase("QTY Counted"))
          return super.processKeyBinding(ks, e, condition, true);
        else
          return super.processKeyBinding(ks, e, condition, pressed);
      }
    };
  }

}
