/*
 * A table panel listing scanned items for a move within a stockroom. It is backed by
 * MoveStockWithinStockroomScannedItemsTableModel and allows several rows to be selected at once.
 * It has no loader or delete of its own: getCollection returns null and deleteRecord does nothing.
 */
package obvatia.forms.garment;

import obvatia.models.garment.MoveStockWithinStockroomScannedItemsTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MoveStockWithinStockroomQuickScannedItemsTable extends JABSTablePanel {

  ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res");

  public MoveStockWithinStockroomQuickScannedItemsTable() {
    super(true, 96);
    this.setTitle(res.getString("titleScannedItemsTable"));
    // Several separate ranges of rows can be selected at once.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog( ) throws Exception {
    return null;
  }

  @Override
  protected IABSTableModel initTableModel( ) {
    return new MoveStockWithinStockroomScannedItemsTableModel();
  }

  @Override
  public boolean isColumnSuposeToShow(int columnIndex) {
    // Model columns 4 and 5 are reported as not to be shown.
    return columnIndex != 4 && columnIndex != 5;
  }

  @Override
  protected TableColumnModel initTableColumnModel( ) {
    // View order differs from model order: model column 6 is shown third and column 8 last, while
    // 4, 5 and 7 are left out. Widths are in pixels.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 115));
    tcm.addColumn(new TableColumn(1, 90));
    tcm.addColumn(new TableColumn(6, 150));
    tcm.addColumn(new TableColumn(2, 110));
    tcm.addColumn(new TableColumn(3, 110));
    tcm.addColumn(new TableColumn(8, 150));
    return tcm;
  }

  @Override
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    return null;
  }

  @Override
  public void deleteRecord(long ID) {
  }
}
// end of class MoveStockWithinStockroomQuickScannedItemsTable
