/*
 * Lists the current business unit's purchase orders that match a null condition on
 * exportBatchnumber, and exports the rows the user selects. Rows can be selected all at once or
 * cleared, by button or by Ctrl+A / Ctrl+U. actionExport takes the first element of each selected
 * row's model object and hands the list to a daemon thread. That thread calls the garment
 * manager's exportPurchaseOrders, which reports progress to a progress dialog through a callback
 * object. When the process finishes, the parent form reloads its tables and the export button is
 * re-evaluated.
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
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class PurchaseOrderNotExportedTable extends JABSTablePanel
{

  /**
   * Assigned only in getButtonsToolBarSpecial, yet read in the constructor and in the export
   * thread, so that method must have run before either of them.
   */
  ABSResourceBundle res;
  JABSButton btnMarkAll, btnUnMarkAll, btnExport;

  public PurchaseOrderNotExportedTable(JABSPresentationObject parentDataEntryForm)
  {

    super(false, 96);

    setParentPresentationObject(parentDataEntryForm);

    setTitle(res.getString("Purchase_Orders"));

    // Multiple-interval selection lets non-contiguous orders be exported together. The listener
    // re-evaluates the export button on every selection change.
    table.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    table.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        refreshButtons();
      }
    });

  } // ctor

  public void refreshButtons()
  {
    // An access level of 0 counts as full access, and only then can export be enabled.
    boolean isFullAccess = (getAccessLevel() == 0) ? true : false;

    // With nothing selected, export is disabled whatever the access level.
    if (table.getSelectedRowCount() == 0)
      btnExport.setEnabled(false); // No Export
    else // if There are selected records
    {
      btnExport.setEnabled(isFullAccess);
    }
  }

  protected IABSTableModel initTableModel()
  {
    return new PurchaseOrdersTableModel(false);
  }

  protected TableColumnModel initTableColumnModel()
  {
    TableColumnModel tcm = new DefaultTableColumnModel();

    // Seven columns map to model indices 0 to 6; the second argument is each column's width.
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
    // Fetches every PurchaseOrderHeader matching the criteria through the application server
    // proxy.
    return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderHeader.class);
  }

  public void populate()
  {
    SelectionCriteria sc = new SelectionCriteria();
    // Both conditions are added to the same criteria, so populate only shows orders that match
    // both.
    sc.addCondition("exportBatchnumber", 13, null, 9);
    sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);

    populate(sc);
  }

  protected ArrayList getButtonsToolBarSpecial()
  {
    res = ABSResourceBundle.getBundle("ExportPurchaseOrders_Res");
    ArrayList listToolBar = new ArrayList();

    // Export is added to the toolbar list first, so it appears before the mark and unmark buttons.
    btnExport = new JABSButton(true);

    btnExport.setText(res.getString("btnExport_Text"));
    btnExport.setToolTipText(res.getString("btnExport_Text"));
    btnExport.setTABTraverseable(false);
    btnExport.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
    btnExport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionExport();
      }
    });
    listToolBar.add(btnExport);

    btnMarkAll = new JABSButton(true);

    btnMarkAll.setText(res.getString("btnMarkAll_Text"));
    btnMarkAll.setToolTipText(res.getString("btnMarkAll_ToolTipText"));
    btnMarkAll.setTABTraverseable(false);
    btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));

    AbstractAction markAllAction = new AbstractAction("markall")
    {
      public void actionPerformed(ActionEvent e)
      {
        actionMarkAll();
      }
    };
    // Ctrl+A fires on key release whenever the window has focus. The input-map key must equal the
    // action's NAME ("markall"), or the keystroke reaches no action.
    btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK, true), "markall");
    btnMarkAll.getActionMap().put(markAllAction.getValue(AbstractAction.NAME), markAllAction);

    // A mouse click goes through this listener; the keystroke goes through the action map, and
    // both end in actionMarkAll.
    btnMarkAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionMarkAll();
      }
    });
    listToolBar.add(btnMarkAll);

    btnUnMarkAll = new JABSButton(true);

    btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
    btnUnMarkAll.setToolTipText(res.getString("btnUnMarkAll_ToolTipText"));
    btnUnMarkAll.setTABTraverseable(false);
    btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));

    AbstractAction unmarkAllAction = new AbstractAction("unmarkall")
    {
      public void actionPerformed(ActionEvent e)
      {
        actionUnMarkAll();
      }
    };
    // Same binding scheme as mark-all, with Ctrl+U and the "unmarkall" name.
    btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK, true), "unmarkall");
    btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(AbstractAction.NAME), unmarkAllAction);

    btnUnMarkAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionUnMarkAll();
      }
    });
    listToolBar.add(btnUnMarkAll);

    return listToolBar;
  }

  public void actionMarkAll()
  {
    // The guard matters: with 0 rows the interval would be 0 to -1, which setRowSelectionInterval
    // rejects. With 5 rows, rows 0 to 4 are selected.
    if (tableModel.getRowCount() > 0)
      table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
  }

  public void actionUnMarkAll()
  {
    if (tableModel.getRowCount() > 0)
      table.clearSelection();
  }

  public void actionExport()
  {

    // The wait cursor covers only collecting rows and starting the thread. The export runs in the
    // background, so the cursor resets right after start.
    getParentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

    tableModel.getRowCount();
    int selected[] = table.getSelectedRows();

    ArrayList purchaseorders = new ArrayList();

    ArrayList obj;

    for (int i = 0; i < selected.length; i++)
    {
      // Selected indices are view rows and are converted to model rows before lookup, so sorting
      // does not pick the wrong order. For example, view row 2 may map to model row 5.
      obj = (ArrayList) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
      purchaseorders.add(obj.get(0));
    }

    try
    {
      ExportPOThread genThread = new ExportPOThread(purchaseorders);
      genThread.start();
    }
    catch (Exception e)
    {
      ExceptionHandler.handle(e);
    }

    getParentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * The thread also listens to the progress dialog, so it learns when the process starts and
   * finishes.
   */
  private class ExportPOThread extends Thread implements ABSProcessListener
  {

    JGenerationProgress progressDlg;
    ArrayList purchaseorders;

    ExportPOThread(ArrayList purchaseorders) throws RemoteException
    {
      // As a daemon, the thread does not keep the JVM alive if the application exits mid-export.
      this.setDaemon(true);
      this.purchaseorders = purchaseorders;
      // The dialog is created and shown in the constructor, so on the calling thread before
      // start().
      progressDlg = new JGenerationProgress(res.getString("Export_purchase"), false, true, true);
      progressDlg.setSize(600, 300);
      progressDlg.setVisible(true);
      progressDlg.addABSProcessListener(this);

      // The callback object is keyed by this thread's hash code. The CallbackThread relays its
      // updates to the dialog and is started before run(), so it is already listening when the
      // export begins.
      CallbackObject callbackObj = new CallbackObject(this.hashCode() +"");
      progressDlg.setCallbackObject(callbackObj);
      CallbackThread callbackThread = new CallbackThread(progressDlg , callbackObj);
      callbackThread.start();
    }

    public void run()
    {
      try
      {
        // Blocks this thread until the server export returns; progress arrives only through the
        // callback object.
        ProxyAppServer.getInstance().getGarmentMgr().exportPurchaseOrders(progressDlg.getCallbackObject(), purchaseorders);
      }
      catch (Exception ex)
      {
        // On failure the dialog is closed first, then the localized error is shown with the
        // exception.
        progressDlg.dispose();

        ExceptionHandler.handleWithDialog(ex, res.getString("Error_exporting"));
      }
    }

    //-------------- ABSProcessListener interface
    public void processFinished()
    {
      // Reload the parent form's tables after the export
      ((JExportPurchaseOrders) getParentPresentationObject()).populateTables();
      // After the reload, the export button follows the current selection and access level again.
      refreshButtons();
    }

    public void processStarted()
    {
      // Export stays disabled while a process runs, so the same selection cannot be submitted
      // twice.
      btnExport.setEnabled(false);
    }
    //-------------- ABSProcessListener interface

  }

  protected void refreshToolbar()
  {
    super.refreshToolbar();
    boolean fullAccess = (getAccessLevel() == 0) ? true : false;
    // Unlike refreshButtons, this checks whether the table has rows, not whether any are selected.
    boolean gridFilled = (tableModel.getRowCount() == 0) ? false : true;

    btnExport.setEnabled(fullAccess && gridFilled);
  }

}
