/*
 * Lists the purchase orders of the current business unit that were exported on a given date, and
 * lets the user re-export the batch of the selected row. populate(Date) builds the criteria that
 * getCollection passes to the garment manager. The export button is enabled only at access level 0
 * with a row selected. Pressing it reads the batch number and export date from the row and starts
 * ExportPOThread. That thread shows a progress dialog, links it to a callback thread and calls the
 * server's re-export, with the button disabled from process start until the process finishes.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.models.garment.PurchaseOrdersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class PurchaseOrderExportedTable
    extends JABSTablePanel
{

  /**
   * Assigned in getButtonsToolBarSpecial from the export bundle; the constructor's setTitle reads
   * it.
   */
  ABSResourceBundle res;
  JABSButton btnExport;

  public PurchaseOrderExportedTable(JABSPresentationObject parentDataEntryForm)
  {
    super(false, 96);
    this.setParentPresentationObject(parentDataEntryForm);
    this.setTitle(this.res.getString("Purchase_Orders1"));
    // The button state follows the selection and is re-evaluated on every selection change.
    this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        refreshButtons();
      }
    });
  }


 

  public void refreshButtons()
  {
    // Access level 0 is required, and with no row selected the button is off whatever the level.
    boolean isFullAccess = this.getAccessLevel() == 0;
    if(table.getSelectedRowCount()==0)
    {
      btnExport.setEnabled(false);
    }
    else
    {
      btnExport.setEnabled(isFullAccess);
    }
  }

  protected IABSTableModel initTableModel()
  {
      return new PurchaseOrdersTableModel(true);
  }

  protected TableColumnModel initTableColumnModel()
  {
      TableColumnModel tcm = new DefaultTableColumnModel();
      // Model column 15 is shown first, ahead of columns 0 to 6 in order.
      tcm.addColumn(new TableColumn(15, 70));
      tcm.addColumn(new TableColumn(0, 80));
      tcm.addColumn(new TableColumn(1, 120));
      tcm.addColumn(new TableColumn(2, 100));
      tcm.addColumn(new TableColumn(3, 80));
      tcm.addColumn(new TableColumn(4, 80));
      tcm.addColumn(new TableColumn(5, 110));
      tcm.addColumn(new TableColumn(6, 110));
      return tcm;
  }

  protected DataEntryFormIC createDataEntryDialog() throws Exception
  {
      return null;
  }

  public void deleteRecord(long id) throws Exception
  {

  }

  public Collection getCollection(SelectionCriteria sc) throws Exception
  {
      return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderHeader.class);
  }

  public void populate(Date exportDate)
  {
    // All three conditions go into a fresh criteria, so no filter from an earlier call carries
    // over.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("exportDate", 1, exportDate, 9);
    sc.addCondition("exportBatchnumber", 14, null, 9);
    sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
    this.populate(sc);
  }

  /**
   * get the toolbar for this form
   * @return ArrayList of JABSButton objects
   */
  protected ArrayList getButtonsToolBarSpecial()
  {
    // The bundle is loaded here, when the toolbar is built, and replaces whatever res held before.
    res = ABSResourceBundle.getBundle("ExportPurchaseOrders_Res");

    ArrayList listToolBar = new ArrayList();
    // The button is kept in a field so that refreshButtons, refreshToolbar and the thread
    // callbacks can toggle it.
    this.btnExport = new JABSButton(true);
    this.btnExport.setText(res.getString("btnExport_Text1"));
    this.btnExport.setToolTipText(res.getString("btnExport_Text1"));
    this.btnExport.setTABTraverseable(false);
    this.btnExport.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
    this.btnExport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionRecreateExport();
      }
    });

      listToolBar.add(btnExport);
    return listToolBar;
  }

  public void actionRecreateExport()
  {
    this.getParentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    int row = table.getSelectedRow();
    // The row object is an ArrayList whose index 16 holds the batch number as an Integer and whose
    // index 15 holds the export date; the view row is converted because sorting can reorder rows.
    ArrayList obj = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(row));
    int batchnr = ((Integer) obj.get(16)).intValue();
    Date exportDate = (Date) obj.get(15);
    try
    {
      // The thread's constructor runs here on the caller's thread and shows the progress dialog;
      // the export itself runs on the new thread.
      new ExportPOThread(batchnr, exportDate).start();
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }
    // The wait cursor is reset as soon as the thread starts, so it covers only the dialog setup
    // and not the export.
    this.getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  private class ExportPOThread extends Thread
      implements ABSProcessListener
  {
    JGenerationProgress progressDlg;
    int batchnr;
    Date exportDate;

    ExportPOThread(int batchnr, Date exportDate) throws RemoteException
    {
      // A daemon thread does not keep the JVM alive. The callback object is named from this
      // thread's hash code, and a CallbackThread links it to the progress dialog while the server
      // works.
      this.setDaemon(true);
      this.batchnr = batchnr;
      this.exportDate = exportDate;
      progressDlg = new JGenerationProgress(res.getString("Re_export_purchase"), false, true, true);
      progressDlg.setSize(600, 300);
      progressDlg.setVisible(true);
      progressDlg.addABSProcessListener(this);
      CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
      progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
      callbackThread.start();
    }

    public void run()
    {
      try
      {
        // The export date is passed to the server as a long through ABSUtil.fromDateToLong.
        ProxyAppServer.getInstance().getGarmentMgr().reExportPurchaseOrders(progressDlg.getCallbackObject(), batchnr, ABSUtil.fromDateToLong(exportDate));
      }
      catch (Exception ex)
      {
        // On failure the progress dialog is closed before the error dialog is shown.
        progressDlg.dispose();
        ExceptionHandler.handleWithDialog(ex, res.getString("Error_re_exporting"));
      }
    }

    public void processFinished()
    {
      // The button state is re-evaluated rather than simply re-enabled, so the selection and
      // access level rules still apply.
      refreshButtons();
    }

    public void processStarted()
    {
      btnExport.setEnabled(false);
    }

  }

  /**
   * Like refreshButtons, this needs a selected row and access level 0, and also a
   * non-empty grid.
   */
  @Override
    protected void refreshToolbar()
    {
      super.refreshToolbar();
      boolean fullAccess = this.getAccessLevel() == 0;
      boolean gridFilled = this.tableModel.getRowCount() != 0 && table.getSelectedRowCount() != 0;
      this.btnExport.setEnabled(fullAccess && gridFilled);

    }
}
