/*
 * Lists the receipts into stock of one purchase order line. populate(pol) stores the line and
 * refreshes the grid, and getCollection asks the stockroom manager for the ReceiveInStockHistory
 * rows of that line's ID. The panel has no toolbar, no dialog and no delete.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.models.garment.PurchaseOrderReceiveInStockTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Read-only list of the receipts into stock of one purchase order line.
 */
public class PurchaseOrderReceiveInStockTable extends JABSTablePanel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
  private PurchaseOrderLine pol;

  public PurchaseOrderReceiveInStockTable(JABSPresentationObject parentDataEntryForm)
  {
    super(false, 114);
    setTitle(res.getString("tabReceived"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);
    setNoToolBar();
  }

  public void populate(PurchaseOrderLine pol)
  {
    // Stored first, because the populate call below reaches getCollection, which reads it.
    this.pol = pol;
    populate();
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    // A missing line or one without a positive ID gives null and no server call.
    if (pol == null || pol.getID() <= 0)
      return null;
    // Fresh criteria, so the sc argument plays no part in the query.
    SelectionCriteria byLine = new SelectionCriteria();
    byLine.addCondition("purchaseOrderLine", SelectionCriteria.EQUAL, Long.valueOf(pol.getID()), SelectionCriteria.AND);
    return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(byLine, ReceiveInStockHistory.class);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return null;
  }

  public void deleteRecord(long id) throws Exception
  {
  }

  protected IABSTableModel initTableModel()
  {
    return new PurchaseOrderReceiveInStockTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Nine columns, model indices 0 to 8. Column 3 is 120 wide and the rest are 80.
    for (int i = 0; i < 9; i++)
      tcm.addColumn(new TableColumn(i, i == 3 ? 120 : 80));
    return tcm;
  }
}
