/*
 * Shows the confirmations of a purchase order in a read-only style table panel whose parent
 * presentation object supplies a PurchaseOrderHeader. getCollection forces the selection onto that
 * header's ID and fetches the rows from the stock room manager. populate hands an already loaded
 * list to the table model. The panel gets its access level from the parent.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.models.garment.POLineConfirmationsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class POLineConfirmationsTable extends JABSTablePanel {

	protected ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

  public POLineConfirmationsTable(JABSPresentationObject parentPresentationObject) {
    super(false, 96);
    setTitle(res.getString("titleApprovals"));
    setAccessLevel(parentPresentationObject.getAccessLevel());
    setParentPresentationObject(parentPresentationObject);
    setDelFromDatabase(false);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return null;
  }

  protected IABSTableModel initTableModel() {
    return new POLineConfirmationsTableModel();
  }

  /**
   * Eight view columns map one to one onto model columns 0 to 7, each 120 pixels wide; add or drop
   * a column here together with POLineConfirmationsTableModel.
   */
  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 120));
    tcm.addColumn(new TableColumn(1, 120));
    tcm.addColumn(new TableColumn(2, 120));
    tcm.addColumn(new TableColumn(3, 120));
    tcm.addColumn(new TableColumn(4, 120));
    tcm.addColumn(new TableColumn(5, 120));
    tcm.addColumn(new TableColumn(6, 120));
    tcm.addColumn(new TableColumn(7, 120));
    return tcm;
  }

  public void deleteRecord(long id) throws Exception {
  }

  /**
   * The parent object must be a PurchaseOrderHeader or the cast throws; with no parent the result
   * is -1, which then goes into the selection condition in getCollection.
   */
  public long getParentID() {
    PurchaseOrderHeader obj = (PurchaseOrderHeader) getParentObject();
    return obj != null ? obj.getID() : -1L;
  }

  /**
   * Restricts the selection to the confirmations of the parent purchase order.
   */
  public Collection getCollection(SelectionCriteria sc) throws Exception {

    // A null argument starts from empty criteria, so the only condition sent is the purchase order
    // one.
    if (sc == null) {
      sc = new SelectionCriteria();
    }
    else {
      // Any caller condition on PURCHASEORDERHEADER is dropped before the parent's is added, so
      // only one applies; e.g. a condition for header 5 while the parent is 7 ends up as 7, and
      // conditions on other fields are kept.
      SelectionCriteria.ConditionObject co = sc.getConditionForField("PURCHASEORDERHEADER");
      if (co != null) {
        sc.removeCondition(co);
      }
    }
    sc.addCondition("PURCHASEORDERHEADER",
                    1,
                    Long.valueOf(getParentID()),
                    9);
    return ProxyAppServer.getInstance().getStockRoomMgr().getPOLineConfimationsCollectionForPO(sc);
  }

  public void populate(ArrayList data) {
    // The cast holds because initTableModel creates this model type.
    POLineConfirmationsTableModel model =
        (POLineConfirmationsTableModel) tableModel;
    model.populate(data);
  }

}
