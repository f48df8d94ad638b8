package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.models.garment.PurchaseOrderLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lines of the purchase order being received into stock (read only); the transfer button sends the
 * order's receptions to the storage system (Kardex shuttle).
 */
public class PurchaseOrderLinesForReceiveTable extends JABSTablePanel
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

  /* Set in getButtonsToolBarOthers, which runs inside the superclass constructor: no initializer. */
  private JABSButton btnTransferToStorageSystem;
  private long selectedPONumber;

  public PurchaseOrderLinesForReceiveTable(JABSPresentationObject parentDataEntryForm)
  {
    super(false, CONFIG_REFRESH | CONFIG_PRINT | CONFIG_SHOW_COLUMNS);
    setTitle(res.getString("titleOrderedItems"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(false);
    setParentPresentationObject(parentDataEntryForm);
  }

  protected IABSTableModel initTableModel()
  {
    return new PurchaseOrderLineTableModel();
  }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 90));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 60));
    tcm.addColumn(new TableColumn(20, 60));
    tcm.addColumn(new TableColumn(6, 80));
    tcm.addColumn(new TableColumn(7, 80));
    tcm.addColumn(new TableColumn(8, 80));
    tcm.addColumn(new TableColumn(9, 80));
    tcm.addColumn(new TableColumn(18, 60));
    return tcm;
  }

  /** The rows are the lines of the order, not a query. */
  public void populate(ArrayList data)
  {
    ((ABSPOActiveChildTableModel) tableModel).populate(data);
  }

  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    return null;
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
    return null;
  }

  public void deleteRecord(long id) throws Exception
  {
  }

  /** @return the selected purchase order line, null when none is selected */
  public PurchaseOrderLine getPOL()
  {
    return (PurchaseOrderLine) getSelectedObject();
  }

  /** The number of the order shown; the transfer button exports the receptions of this order. */
  public void setSelectedPONumber(long purchaseOrderNumber)
  {
    this.selectedPONumber = purchaseOrderNumber;
  }

  public JABSButton getBtnTransferToStorageSystem()
  {
    return btnTransferToStorageSystem;
  }

  protected ArrayList getButtonsToolBarOthers()
  {
    if (res == null)
      res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
    ArrayList toolBarBtns = super.getButtonsToolBarOthers();
    btnTransferToStorageSystem = new JABSButton(true);
    btnTransferToStorageSystem.setText(res.getString("btnTransferToStorageSystem"));
    btnTransferToStorageSystem.setToolTipText(res.getString("btnTransferToStorageSystem"));
    btnTransferToStorageSystem.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));
    // Enabled by the form only where receptions wait for the export.
    btnTransferToStorageSystem.setEnabled(false);
    btnTransferToStorageSystem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionTransferToStorageSystem();
      }
    });
    toolBarBtns.add(btnTransferToStorageSystem);
    return toolBarBtns;
  }

  /**
   * Exports the receptions of the selected order to the storage system; the button stays enabled
   * only while receptions are left to export.
   */
  protected void actionTransferToStorageSystem()
  {
    try
    {
      long result = ProxyAppServer.getInstance().getStockRoomMgr().exportPOToKardexShuttle(selectedPONumber);
      if (result == -2)
        JOptionPane.showMessageDialog(this, res.getString("msgExportDirNotSet"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
      else if (result == 0)
        JOptionPane.showMessageDialog(this, res.getString("msgNothingToExport"), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
      PurchaseOrderLine pol = tableModel.getRowCount() > 0 ? (PurchaseOrderLine) tableModel.getObjectAt(0) : null;
      btnTransferToStorageSystem.setEnabled(pol != null && pol.getPurchaseOrderHeader() != null
          && ProxyAppServer.getInstance().getStockRoomMgr().existTransForExportKardexShuttle(pol.getPurchaseOrderHeader().getID()));
    }
    catch (Exception ex)
    {
      ExceptionHandler.handle(ex);
    }
  }
}
