/*
 * Holds the lines of the parent purchase order. actionRefreshGrid reads them again from the
 * PurchaseOrderHeader held as parent object, and the form can also push a list through populate.
 * getCollection returns null and deleteRecord does nothing, so the grid never queries or deletes
 * on its own. Each line opens in a PurchaseOrderLinesDialog on the grid's model. That dialog picks
 * its presentation object by checking the current plant for the ADVANCEDPURCHASING module, and it
 * refuses to save while it is marked out of stock.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.models.garment.PurchaseOrderLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lines of the parent purchase order. The rows come from the order (populate), not from a query;
 * they are saved with the order.
 */
public class PurchaseOrderLinesTable extends JABSTablePanel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

  public PurchaseOrderLinesTable(JABSPresentationObject parentDataEntryForm)
  {
    super(false, 98);
    setTitle(res.getString("titleOrderedItems"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(false);
    setParentPresentationObject(parentDataEntryForm);
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    // Sharing tableModel makes the edited line a row of this grid.
    return new PurchaseOrderLinesDialog(getAccessLevel(), tableModel);
  }

  protected IABSTableModel initTableModel()
  {
    return new PurchaseOrderLineTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    // Nine columns: model indices 0 to 3 and 6 to 10. Model columns 4 and 5 are not shown.
    tcm.addColumn(new TableColumn(0, 90));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 60));
    tcm.addColumn(new TableColumn(3, 80));
    tcm.addColumn(new TableColumn(6, 80));
    tcm.addColumn(new TableColumn(7, 80));
    tcm.addColumn(new TableColumn(8, 80));
    tcm.addColumn(new TableColumn(9, 80));
    tcm.addColumn(new TableColumn(10, 90));
    return tcm;
  }

  public void actionRefreshGrid()
  {
    // The lines come from the order object in memory, with no server call. Without a parent order
    // the grid is left as it was.
    PurchaseOrderHeader po = (PurchaseOrderHeader) getParentObject();
    if (po != null)
      populate(po.getAllPurchaseOrderLines());
  }

  public void populate(ArrayList data)
  {
    ((ABSPOActiveChildTableModel) tableModel).populate(data);
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    return null;
  }

  public void deleteRecord(long id) throws Exception
  {
  }

  /**
   * Dialog of one purchase order line. With the advanced purchasing module the line is entered
   * through JPurchaseOrderLineForAdvancedPurchasing. An out-of-stock line (setOOS) cannot be saved.
   */
  public class PurchaseOrderLinesDialog extends JDataEntryDialog
  {
    protected JABSPresentationObject presObj;
    protected boolean hasAdvancedPurchasing;
    private boolean oos;

    public PurchaseOrderLinesDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
      super(accessLevel, myModel, true);
      setTitleForm(res.getString("titleOrderedItems"));
    }

    protected JABSPresentationObject createPresentationObject()
    {
      try
      {
        // Checked each time a presentation object is created. On an exception the flag keeps its
        // last value, which is false the first time, so JPurchaseOrderLine is used.
        hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
      }
      catch (Exception e)
      {
        ExceptionHandler.handle(e);
      }
      if (hasAdvancedPurchasing)
        presObj = new JPurchaseOrderLineForAdvancedPurchasing();
      else
        presObj = new JPurchaseOrderLine();
      return presObj;
    }

    public JABSButton getBtnSave()
    {
      // Exposes the inherited save button to callers outside the dialog.
      return btnSave;
    }

    public void setOOS(boolean oos)
    {
      // Stays in force until setOOS(false) is called.
      this.oos = oos;
    }

    public boolean saveCurrentRecord()
    {
      // Returns false without calling the superclass, so nothing is saved.
      if (oos)
        return false;
      return super.saveCurrentRecord();
    }
  }
}
