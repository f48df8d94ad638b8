/*
 * Reuses the garment print-queue panel, with its delete, delete-all and processed check, for a
 * different group of label types. Only the table model and the server query change, and the
 * columns it shows are the same as the parent's. Because the parent's constructors run first, the
 * titles, access level and delete mode they set apply here too.
 */
package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.LabelQueueORPacksTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LabelQueueORPacksTable
  extends LabelQueueGarmentTable {

  public LabelQueueORPacksTable(JABSPresentationObject parentDataEntryForm) {
    super(parentDataEntryForm);
  }

  public LabelQueueORPacksTable(JABSPresentationObject parentDataEntryForm, boolean fetchOnePage) {
    super(parentDataEntryForm, fetchOnePage);
  }

  /**
   * Left empty so the panel does not reload previously saved selection criteria, matching the
   * parent's behaviour.
   */
  public void populateLastSelectionCriteria() {

  }

  @Override
  protected IABSTableModel initTableModel() {
    return new LabelQueueORPacksTableModel();
  }

  @Override
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();



        // Model indices 1, 7, 9 and 12 are left out, so only the listed model columns appear, with
        // the same widths as the garment queue.
        tcm.addColumn(new TableColumn(0, 60)); // id
        tcm.addColumn(new TableColumn(2, 80)); // date
        tcm.addColumn(new TableColumn(3, 110)); // year production
        tcm.addColumn(new TableColumn(4, 80)); // number production
        tcm.addColumn(new TableColumn(5, 70)); // part
        tcm.addColumn(new TableColumn(6, 70)); // variant
        tcm.addColumn(new TableColumn(8, 80)); // Bar - creation Barcode Object
        tcm.addColumn(new TableColumn(10, 100)); //  Description label
        tcm.addColumn(new TableColumn(11, 75)); // printer


        tcm.addColumn(new TableColumn(13, 60)); //qty
    return tcm;
  }

  @Override
public Collection getCollection(SelectionCriteria conditions) throws Exception {
    if(conditions ==  null) {
      conditions = new SelectionCriteria();
    }
    // Only unprocessed entries are requested, with one `labelType` condition added for each of the
    // types 3, 2, 1, 5 and 4 instead of the parent's 7 and 6.
    conditions.addCondition("processed", 1, "N", 9); // label not already printed
    // label types shown in this queue
    conditions.addCondition("labelType", 2, String.valueOf(3), 9);
    conditions.addCondition("labelType", 2, String.valueOf(2), 9);
    conditions.addCondition("labelType", 2, String.valueOf(1), 9);
    conditions.addCondition("labelType", 2, String.valueOf(5), 9);
    conditions.addCondition("labelType", 2, String.valueOf(4), 9);
    conditions.addCondition("useDTO", 1, "Y", 9);

    return ProxyAppServer.getInstance().getApplicationAccessMgr().getAllPrintQueue(
        conditions);
  }

}
