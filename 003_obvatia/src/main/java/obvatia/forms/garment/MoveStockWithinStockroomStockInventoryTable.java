/*
 * Shows the stock that matches the Move Stock Within Stockroom selections and lets the user enter
 * a quantity to move on each row. populateFromSelections loads rows from the stockroom manager,
 * and it skips the server call when the criteria match the last load. The anonymous table model
 * and the column 10 validator both read the STORENONUNIQUEPERLOCATION setting, which
 * isStoreNonUniqueQtyPerLocation fetches once and caches. Each edit that changes a row's counted
 * quantity calls checkSomethingChanged, which enables or disables the parent form's product scan
 * options.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockQuantity;
import obvatia.models.garment.MoveStockWithinStockroomStockInventoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSValidator;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MoveStockWithinStockroomStockInventoryTable extends JABSTablePanel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res");

  /**
   * True once the setting has been fetched, so the server is asked at most once per table.
   */
  private boolean sysSettingRead;
  private boolean storeNonUniquePerLocation;
  /**
   * These hold the criteria of the last load; populateFromSelections compares new criteria against
   * them to decide whether to reload.
   */
  private long prevStockRoomLocationID = -1;
  private String prevMinProductCode = "";
  private String prevMaxProductCode = "";
  private String prevMinSizeCode = "";
  private String prevMaxSizeCode = "";
  private int prevStockGradeType = -1;
  private boolean prevCustomerRelatedStock = false;
  private boolean prevCustomerOwnedStock = true;
  private long prevCustomerID = -2;
  private JDialog parentDialog;

  public MoveStockWithinStockroomStockInventoryTable(JDialog parent) 
  {
    super(true, 96);
    this.parentDialog = parent;
    this.setTitle(res.getString("titleStockInventoryTable"));
  }
  
  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return null;
  }
  
  protected IABSTableModel initTableModel() 
  {
    return new MoveStockWithinStockroomStockInventoryTableModel() {
      // The override makes the model use the cached system setting held by this panel.
      protected boolean isStoreNonUniquePerLocation() 
      {
          return isStoreNonUniqueQtyPerLocation();
      }
      
      public void setValueAt(Object value, int row, int col)
      {
        // commit editing in table before continuing
        if(MoveStockWithinStockroomStockInventoryTable.this.getTable().isEditing()) {
          MoveStockWithinStockroomStockInventoryTable.this.getTable().requestFocus();
        }

        // determine whether calling check something changed
        boolean check = false;
        StockQuantity sq = (StockQuantity)getObjectAt(row);
        if(sq != null) {
          // Null and zero counted quantities count as equal, so null→0 gives false, 5→null gives
          // true, 3→3 gives false and 3→4 gives true. Any non-null value must be an Integer.
          check = (sq.getQtyCounted() == null && value != null && ((Integer)value).longValue() != 0) ||
                  (sq.getQtyCounted() != null && value == null && sq.getQtyCounted().longValue() != 0) ||
                  (sq.getQtyCounted() != null && value != null &&
                  sq.getQtyCounted().longValue() != ((Integer)value).longValue());
        }
        // The check above is computed before this call so it compares against the quantity the row
        // held before the edit.
        super.setValueAt(value, row, col);
        if(check) {
          checkSomethingChanged();
        }
      }
    };
  }

  /**
   * If the fetch throws, the handler is called, the result stays false and the flag is still set,
   * so the setting is not requested again.
   */
  protected boolean isStoreNonUniqueQtyPerLocation()
  {
    if(!sysSettingRead) {
      storeNonUniquePerLocation = false;
      try {
        storeNonUniquePerLocation = ProxyAppServer.getInstance().
                                    getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      sysSettingRead = true;
    }
    return storeNonUniquePerLocation;
  }
  
  /**
   * Only model columns 0–7, 10 and 11 are shown; columns 8 and 9 have no view column.
   */
  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 100));
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(4, 75));
    tcm.addColumn(new TableColumn(5, 75));
    tcm.addColumn(new TableColumn(6, 75));
    tcm.addColumn(new TableColumn(7, 75));
    tcm.addColumn(new TableColumn(10, 75));
    tcm.addColumn(new TableColumn(11, 75));

    return tcm;
  }
  
  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    return null;
  }  
  
  /**
   * A product or size range counts as set only when both of its bounds are non-null. A reload
   * happens when the location, grade, customer flags or customer ID differ, when a range switches
   * between set and unset, or when either bound of a set range changes.
   */
  public void populateFromSelections(long stockRoomLocationID, String minProductCode, String maxProductCode, 
                                     String minSizeCode, String maxSizeCode, int stockGradeType,
                                     boolean customerRelatedStock, boolean customerOwnedStock, long customerID)
  {
    boolean rePopulate = false;
    // If a range is unset both now and before, a change to a single non-null bound does not
    // trigger a reload, for example (null,"B") followed by ("A",null).
    if((stockRoomLocationID != prevStockRoomLocationID) ||
       (minProductCode != null && maxProductCode != null &&
        (prevMinProductCode == null || prevMaxProductCode == null)) ||
       ((minProductCode == null || maxProductCode == null) &&
        (prevMinProductCode != null && prevMaxProductCode != null)) ||
       (minProductCode != null && maxProductCode != null &&
        prevMinProductCode != null && prevMaxProductCode != null &&
        (!prevMinProductCode.equals(minProductCode) ||
         !prevMaxProductCode.equals(maxProductCode))) ||
       (minSizeCode != null && maxSizeCode != null &&
        (prevMinSizeCode == null || prevMaxSizeCode == null)) ||
       ((minSizeCode == null || maxSizeCode == null) &&
        (prevMinSizeCode != null && prevMaxSizeCode != null)) ||
       (minSizeCode != null && maxSizeCode != null &&
        prevMinSizeCode != null && prevMaxSizeCode != null &&
        (!prevMinSizeCode.equals(minSizeCode) ||
         !prevMaxSizeCode.equals(maxSizeCode))) ||
       stockGradeType != prevStockGradeType ||
       customerRelatedStock != prevCustomerRelatedStock ||
       customerOwnedStock != prevCustomerOwnedStock ||
       customerID != prevCustomerID) 
    {
      rePopulate = true;
    }
                        
    if(!rePopulate) {
      return;
    }
    ArrayList data = null;
    try {
      // The criteria are stored before the server call, so a failed load is not retried on a later
      // call with the same criteria.
      prevStockRoomLocationID = stockRoomLocationID;
      prevMinProductCode = minProductCode;
      prevMaxProductCode = maxProductCode;
      prevMinSizeCode = minSizeCode;
      prevMaxSizeCode = maxSizeCode;
      prevStockGradeType = stockGradeType;
      prevCustomerRelatedStock = customerRelatedStock;
      prevCustomerOwnedStock = customerOwnedStock;
      prevCustomerID = customerID;
      data = ProxyAppServer.getInstance().getStockRoomMgr().
              getAllProductsForMoveStockWithinStockroom(stockRoomLocationID, minProductCode, maxProductCode, 
                                   minSizeCode, maxSizeCode, stockGradeType, 
                                   customerRelatedStock, customerOwnedStock, customerID);
    }catch(Exception ex) {
      ExceptionHandler.handle(ex);
    } //end try/catch
    
    // If the call failed, data is still null and is passed to the model as is.
    getTableModel().setDataArray(data);
  } //populateFromSelections    
  
  public void deleteRecord(long id)
  {
    // Deleting not supported
  }

  protected void configureTable()
  {
    // Make Qty to Move column editable and add a validator to check the entered quantity 
    NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(4, true);
    // Null is accepted. A value greater than the available quantity shows an error and rejects the
    // edit: with 4 available, 5 is refused and 4 is accepted. The editing row is converted from
    // view to model index so the right StockQuantity is checked when the view order differs from
    // the model order.
    nce.setValidator(new ABSValidator() {
        public boolean validateObject(Object obj) {
          if(obj != null) {
            Integer val = (Integer)obj;
            int row = table.convertViewRowToModelRow(table.getEditingRow());
            StockQuantity sq = (StockQuantity)tableModel.getObjectAt(row);
            // With per-location storage the row's own non-unique quantity is the limit; otherwise
            // the limit is the non-unique quantity of its per-grade reservation.
            long qty = isStoreNonUniqueQtyPerLocation() ? sq.getQtyNonUnique() : sq.getStockReservationPerGrade().getQtyNonUnique();
            if(val.longValue() > qty ) {
              JOptionPane.showMessageDialog(table, res.getString("msgQtyToMove"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
              return false;
            }
          }
          return true;
        }
      });
    table.setCellEditor(10, nce);
  }

  public void setEditable(boolean b) 
  {
    super.setEditable(b);
    ((MoveStockWithinStockroomStockInventoryTableModel)tableModel).setEditable(b);
    // When editing is turned off, every row's counted quantity is set to 0. This does not call
    // checkSomethingChanged, so the parent form's scan options are not updated here.
    if(!b) { // reset all counted quantities
      StockQuantity sq = null;
      for(int row = 0; row < tableModel.getRowCount(); row++) {
        int row2 = table.convertViewRowToModelRow(row);
        sq = ((StockQuantity)tableModel.getObjectAt(row2));
        sq.setQtyCounted(0L);
      }
    }
  }

  private void checkSomethingChanged() 
  {
    // The parent must be a MoveStockWithinStockroomForm, because of the casts below.
    if(parentDialog == null) {
      return;
    }
    // disregard if already selected option to scan
    if(!((MoveStockWithinStockroomForm)parentDialog).isSelectionsTabEnabledScanning()) {
      return;
    }
    // see if any of the displayed products have a counted quantity
    StockQuantity sq = null;
    boolean found = false;
    // The loop stops at the first row with a non-zero counted quantity.
    for(int row = 0; !found && row < tableModel.getRowCount(); row++) {
      int row2 = table.convertViewRowToModelRow(row);
      sq = ((StockQuantity)tableModel.getObjectAt(row2));
      if(sq.getQtyCounted() != null && sq.getQtyCounted().longValue() != 0) {
        found = true;
      }
    }
    if(found) {  // disable scan options 
      ((MoveStockWithinStockroomForm)parentDialog).setSelectionsTabDisabledProducts();
    } else { // enable scan option
      ((MoveStockWithinStockroomForm)parentDialog).setSelectionsTabEnabledProducts();
    }
  }
}
