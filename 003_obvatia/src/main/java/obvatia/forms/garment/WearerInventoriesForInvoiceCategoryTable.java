/*
 * Lists the wearer inventories linked to one wearer invoice category. The category is set through
 * setWearerInvoiceCategory, and getCollection asks the garment manager for that category's
 * inventories by its id while ignoring the selection criteria. It returns null before a category
 * is set. There is no entry dialog and deleting does nothing, so the panel is view only.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.models.garment.WearerInventoriesForInvoiceCategoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * WearerInventoriesForInvoiceCategoryTable
 * <p>
 * Shows the wearer inventories linked to a wearer invoice category.
 * <p>
 */
public class WearerInventoriesForInvoiceCategoryTable extends JABSTablePanel {

  private WearerInvoiceCategory wearerInvoiceCategory;

  private ABSResourceBundle res = ABSResourceBundle.getBundle("WearerInvoiceCategory_Res");

  public WearerInventoriesForInvoiceCategoryTable(Frame f) {
    super(true, 96);
    setTitle(res.getString("WearerInventories"));
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    // No entry dialog is supplied for this table.
    return null;
  }

  /**
   * Deleting has no effect here.
   */
  public void deleteRecord(long id) throws Exception {
  }

  public Collection getCollection(SelectionCriteria conditions) throws Exception {
    // Without a category there is nothing to list, so null is returned without a server call.
    if (wearerInvoiceCategory == null) return null;
    return ProxyAppServer.getInstance().getGarmentMgr().getAllInventoriesForInvoiceCategory(wearerInvoiceCategory.getID());
  }

  protected TableColumnModel initTableColumnModel() {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Model indexes 0 to 4 and 6 are shown at width 75; index 5 is skipped.
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 75));
    tcm.addColumn(new TableColumn(2, 75));
    tcm.addColumn(new TableColumn(3, 75));
    tcm.addColumn(new TableColumn(4, 75));
    tcm.addColumn(new TableColumn(6, 75));
    return tcm;
  }

  protected IABSTableModel initTableModel() {
    return new WearerInventoriesForInvoiceCategoryTableModel();
  }

  public void setWearerInvoiceCategory(WearerInvoiceCategory wearerInvoiceCategory) {
    // Only stores the category; nothing here reloads the rows.
    this.wearerInvoiceCategory = wearerInvoiceCategory;
  }

  public WearerInvoiceCategory getWearerInvoiceCategory() {
    return wearerInvoiceCategory;
  }
}
