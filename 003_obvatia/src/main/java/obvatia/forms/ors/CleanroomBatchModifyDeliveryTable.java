/*
 * Table panel showing the delivery customer of a cleanroom batch when its parent presentation is a
 * JCleanRoomBatchContentFromCleanroomBatch. getCollection takes that parent's one
 * CleanroomBatchCustomer, so the table holds at most one row, and rows are edited in a
 * CleanroomBatchModifyContentDialog that works on this panel's table model.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.models.ors.CleanroomBatchModifyDeliveryTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CleanroomBatchModifyDeliveryTable extends JABSTablePanel {

  private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res");

  public CleanroomBatchModifyDeliveryTable() {
    super(false, 98);
    setTitle(res.getString("titleModifyDelivery"));
    populate();
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // The dialog gets this panel's table model instance, with database access enabled.
    return new CleanroomBatchModifyContentDialog(getAccessLevel(), tableModel, true);
  }

  @Override
  protected IABSTableModel initTableModel() {
    return new CleanroomBatchModifyDeliveryTableModel();
  }

  @Override
  protected TableColumnModel initTableColumnModel() {
    // Eight columns for model indices 0 to 7: the first four are 150 wide, the last four 75.
    int i = 0, widthOfColumn = 150, widthOfNumberColumn = 75;
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(i++, widthOfColumn));
    tcm.addColumn(new TableColumn(i++, widthOfColumn));
    tcm.addColumn(new TableColumn(i++, widthOfColumn));
    tcm.addColumn(new TableColumn(i++, widthOfColumn));
    tcm.addColumn(new TableColumn(i++, widthOfNumberColumn));
    tcm.addColumn(new TableColumn(i++, widthOfNumberColumn));
    tcm.addColumn(new TableColumn(i++, widthOfNumberColumn));
    tcm.addColumn(new TableColumn(i++, widthOfNumberColumn));
    return tcm;
  }

  @Override
  public Collection<CleanroomBatchCustomer> getCollection(SelectionCriteria conditions) throws Exception {
    Collection<CleanroomBatchCustomer> result = new ArrayList<CleanroomBatchCustomer>();
    JABSPresentationObjectGeneric<?> presentation = getParentPresentationObjectGeneric();
    // Any other parent, or a parent with no object, gives an empty collection; the selection
    // criteria are not used.
    if (presentation instanceof JCleanRoomBatchContentFromCleanroomBatch) {
      CleanroomBatchCustomer cleanroomBatchCustomer =
                             ((JCleanRoomBatchContentFromCleanroomBatch)presentation).getObject();
      if (cleanroomBatchCustomer != null) {
        result.add(cleanroomBatchCustomer);
      }
    }
    return result;
  }

  @Override
  public void deleteRecord(long id) throws Exception {
  }
  
}
