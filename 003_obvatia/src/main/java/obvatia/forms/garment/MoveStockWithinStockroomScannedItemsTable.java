/*
 * A table panel of scanned items for a move within a stockroom, built on the same table model as
 * the quick-scan table but with a different column set. Its modify button is relabelled as a
 * details button yet is disabled again after every toolbar refresh.
 */
package obvatia.forms.garment;

import obvatia.models.garment.MoveStockWithinStockroomScannedItemsTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MoveStockWithinStockroomScannedItemsTable extends JABSTablePanel {

  ABSResourceBundle res = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res");

  public MoveStockWithinStockroomScannedItemsTable() {
    super(true, 98);
    this.setTitle(res.getString("titleScannedItemsTable"));
    // btnModify can be null, so the relabelling is skipped when the panel has no modify button.
    if (btnModify != null) {
      btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
      btnModify.setText(res.getString("btnDetails_Text"));
      btnModify.setABSText();
    }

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
  protected TableColumnModel initTableColumnModel( ) {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Model columns 0, 1, 2, 4 and 5 are shown, and column 3 is left out. Widths are in pixels.
    tcm.addColumn(new TableColumn(0, 125));
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(4, 75));
    tcm.addColumn(new TableColumn(5, 75));
    return tcm;
  }

  @Override
  public Collection getCollection(SelectionCriteria sc) throws Exception {
    return null;
  }

  @Override
  public void deleteRecord(long ID) {
  }

  @Override
  protected void refreshToolbar( ) {
    // The parent refresh runs first, so whatever state it gives btnModify is overridden and the
    // button stays disabled.
    super.refreshToolbar();
    if (btnModify != null) {
      btnModify.setEnabled(false);
    }
  }
}
// end of class MoveStockWithinStockroomScannedItemsTable
