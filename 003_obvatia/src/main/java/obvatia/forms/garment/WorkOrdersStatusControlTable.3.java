package obvatia.forms.garment;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionListener;

public class WorkOrdersStatusControlTable extends JABSTablePanel
        implements ListSelectionListener, IWorkOrderIssuerParentTable {

    transient ABSResourceBundle res;
    JABSButton btnMarkAll, btnUnMarkAll, btnExportToAxapta, btnPickOrder;
    ArrayList selected;
    boolean refreshAll = false;
    public boolean useAxaptaWorkOrder, hasPrintPickOrder, hasPOSPLIT;
    public JABSOptionsComboBox cmbDateSelection;
    public JABSDateField txtDateFrom, txtDateTo;
    private boolean custTable, poolTable;
    public JABSCustomerSearchField srfCustomer;
    SelectionCriteria saveSelectionCriteria;
    private int saveRowSelected = 0;
    boolean stockDelTable;
    private boolean isBDE = false;
    protected JABSButton btnPrintContainerSticker;
    private transient WorkOrderIssuer workOrderIssuer = new WorkOrderIssuer(this, this);
    private boolean hasAdvancedPicking = false;
    JABSButton btnOptimizedPickList;
    private boolean stockReplenishmentTable;

    public void populate(boolean statusNew, boolean statusInProgress, boolean statusInProgressWithPriority,
                         boolean statusCompleted, boolean statusCancelled, PlantDepartment pld,
                         StockRoom sr, boolean bCustTable, boolean bPoolTable, byte retieveDataOption, long linkedToPO,
                         boolean bStockReplenishmentTable) {
        refreshToolbar();
        Customer cust = null;
        Date dateTo = null;
        if (!bCustTable) {
            dateTo = txtDateTo.getSQLDate();
        } else {
            // On the customer tab the date-to filter stays null and the chosen customer filters
            // instead. The date-from value is still passed in both cases.
            cust = srfCustomer == null ? null : srfCustomer.getSelectedCustomer();
        }
        // A reload happens only when some filter differs from the previous call, or after the
        // issuer has flagged work orders as issued. Otherwise only the saved row selection is put
        // back.
        if (isSelectionChanged(statusNew, statusInProgress, statusInProgressWithPriority, statusCompleted, statusCancelled, pld, sr, bCustTable,
                bPoolTable, cmbDateSelection.getSelectedOption(), txtDateFrom.getSQLDate(), dateTo, cust, retieveDataOption, linkedToPO) || workOrderIssuer.isIssued()) {

            setPreviousSelection(statusNew, statusInProgress, statusInProgressWithPriority, statusCompleted,
                    statusCancelled, pld, sr,
                    cmbDateSelection.getSelectedOption(), txtDateFrom.getSQLDate(),
                    dateTo, cust, retieveDataOption, linkedToPO);

            custTable = bCustTable;
            poolTable = bPoolTable;
            stockReplenishmentTable = bStockReplenishmentTable;
            // A fresh criteria object each time, so conditions from an earlier call never carry
            // over.
            saveSelectionCriteria = new SelectionCriteria();
            saveSelectionCriteria.addConditionWithDeletePrevious("statusnew", 1, statusNew, 9);
            saveSelectionCriteria.addConditionWithDeletePrevious("statusinprogress", 1, statusInProgress, 9);
            saveSelectionCriteria.addConditionWithDeletePrevious("statuswithpriority", 1, statusInProgressWithPriority, 9);
            saveSelectionCriteria.addConditionWithDeletePrevious("statuscomplete", 1, statusCompleted, 9);
            saveSelectionCriteria.addConditionWithDeletePrevious("statuscancelled", 1, statusCancelled, 9);
            // A department with the code "<All>" means no filter, so no condition is added for it.
            // The same applies to the stock room below.
            if ((pld != null) && (!pld.getCode().equals("<All>"))) {
                saveSelectionCriteria.addConditionWithDeletePrevious("plantdeptcode", 1, pld.getID(), 9);
            }
            if ((sr != null) && (!sr.getCode().equals("<All>"))) {
                saveSelectionCriteria.addConditionWithDeletePrevious("stockroomsel", 1, sr.getID(), 9);
            }
            // Zero or a negative value means the orders are not restricted to a purchase order.
            if (linkedToPO > 0) {
                saveSelectionCriteria.addCondition("PONumber", 1, Long.valueOf(linkedToPO), 9);
            }
            // Read before populate(...) reloads the rows, so the same row index can be reselected
            // afterwards. If nothing was selected this is -1.
            int row = table.getSelectedRow();
            // Date option 1 is offered only when neither completed nor cancelled orders are shown,
            // or always on the customer tab. The && binds tighter than ||, so custTable overrides
            // both status flags.
            cmbDateSelection.setOptionVisible(1, (!statusCancelled) && (!statusCompleted) || custTable);
            setRB();
            populate(getSelectionCriteriaFromDB());
            // Keeps the criteria of the sibling tab that matches this table's role. An existing
            // criteria object is left as it is, and the one from the database is used only when
            // that tab has none. The flags are checked in this order, so only the first matching
            // role applies.
            JWorkOrderStatusControl parent = (JWorkOrderStatusControl) getParentPresentationObject();
            if (custTable) {
                SelectionCriteria saveSelectionCriteriaCustomer = ((WorkOrdersStatusControlTable) parent.customerGarmTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.customerGarmTable).currentSelectionCriteria = (saveSelectionCriteriaCustomer != null) ?
                        saveSelectionCriteriaCustomer : getSelectionCriteriaFromDB();
            } else if (poolTable) {
                SelectionCriteria saveSelectionCriteriaPool = ((WorkOrdersStatusControlTable) parent.poolTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.poolTable).currentSelectionCriteria = (saveSelectionCriteriaPool != null) ?
                        saveSelectionCriteriaPool : getSelectionCriteriaFromDB();
            } else if (stockDelTable) {
                SelectionCriteria saveSelectionCriteriaStockDelivery = ((WorkOrdersStatusControlTable) parent.stockDeliveryTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.stockDeliveryTable).currentSelectionCriteria = (saveSelectionCriteriaStockDelivery != null) ?
                        saveSelectionCriteriaStockDelivery : getSelectionCriteriaFromDB();
            } else if (stockReplenishmentTable) {
                SelectionCriteria saveSelectionCriteriaStockReplenishment = ((WorkOrdersStatusControlTable) parent.stockReplenishmentTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.stockReplenishmentTable).currentSelectionCriteria = (saveSelectionCriteriaStockReplenishment != null) ?
                        saveSelectionCriteriaStockReplenishment : getSelectionCriteriaFromDB();
            } else {
                SelectionCriteria saveSelectionCriteriaAll = ((WorkOrdersStatusControlTable) parent.allGarmTable).currentSelectionCriteria;
                ((WorkOrdersStatusControlTable) parent.allGarmTable).currentSelectionCriteria = (saveSelectionCriteriaAll != null) ?
                        saveSelectionCriteriaAll : getSelectionCriteriaFromDB();
            }
            // Reselects the row index from before the reload. If the new row set is shorter, or
            // row was -1, the index may not exist any more.
            table.setRowSelectionInterval(row, row);
            // Row 0 is never stored, so the else branch never restores the first row; a saved
            // index of 0 means nothing to restore.
            if (row > 0) {
                saveRowSelected = row;
            }
            // Cleared after the reload, so the issued flag forces exactly one refresh.
            workOrderIssuer.setIssued(false);
        } else {
            int row = table.getSelectedRow();
            if ((saveRowSelected > 0) && (row != saveRowSelected)) {
                table.setRowSelectionInterval(saveRowSelected, saveRowSelected);
            }
        }

    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // The bundle is loaded lazily here because this method may run before any other code has
        // set res.
        if (res == null) {
            res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        }
        ArrayList listToolBar = new ArrayList();
        btnMarkAll = new JABSButton(true);
        btnMarkAll.setText(res.getString("btnMark_all"));
        btnMarkAll.setToolTipText(res.getString("btnMark_all_Ctrl_A_"));
        btnMarkAll.setTABTraverseable(false);
        btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
        AbstractAction markAllAction = new AbstractAction("markall") {
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }

        };
        // The key is bound with the WHEN_IN_FOCUSED_WINDOW condition, so Ctrl+A works while focus
        // is anywhere in the window. The true flag fires the action on key release.
        btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK, true), "markall");
        // The action is stored under its NAME value, which must equal the input-map key "markall"
        // for the shortcut to resolve.
        btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
        btnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }
        });
        listToolBar.add(btnMarkAll);
        btnUnMarkAll = new JABSButton(true);
        btnUnMarkAll.setText(res.getString("btnUnmark_all"));
        btnUnMarkAll.setToolTipText(res.getString("btnUnmark_all_Ctrl_U_"));
        btnUnMarkAll.setTABTraverseable(false);
        btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
        final AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {

            public void actionPerformed(ActionEvent e) {
                actionUnMarkAll();
            }
        };
        btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK, true), "unmarkall");
        btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
        btnUnMarkAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionUnMarkAll();
            }
        });
        listToolBar.add(btnUnMarkAll);
        // Each module flag is reset to false first, so a failed lookup leaves the feature off
        // rather than keeping a stale value.
        useAxaptaWorkOrder = false;
        hasPOSPLIT = false;
        try {
            useAxaptaWorkOrder = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AXAPTAWORKORDER");
            hasPOSPLIT = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "POSPLIT");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        btnExportToAxapta = new JABSButton(true);
        btnExportToAxapta.setText(res.getString("btnExportToAxapta"));
        btnExportToAxapta.setToolTipText(res.getString("btnExportToAxapta"));
        btnExportToAxapta.setTABTraverseable(false);
        btnExportToAxapta.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));
        btnExportToAxapta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionExportToAxapta();
            }
        });
        // No export button is added on tab number 6. The same applies to pick-order and optimized
        // pick-list.
        if (useAxaptaWorkOrder && (((WorkOrderStatusControlTableModel) tableModel).getTabNo() != 6)) {
            listToolBar.add(btnExportToAxapta);
        }
        hasPrintPickOrder = false;
        try {
            hasPrintPickOrder = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTPICKORDER");
        } catch (Exception ex7) {
            ExceptionHandler.handle(ex7);
        }
        if (hasPrintPickOrder && (((WorkOrderStatusControlTableModel) tableModel).getTabNo() != 6)) {
            btnPickOrder = new JABSButton(true);
            btnPickOrder.setText(res.getString("btnPickOrder_order"));
            btnPickOrder.setToolTipText(res.getString("btnPickOrder_order"));
            btnPickOrder.setTABTraverseable(false);
            btnPickOrder.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
            btnPickOrder.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionPickOrder();
                }
            });
            listToolBar.add(btnPickOrder);
        }
        try {
            hasAdvancedPicking = ProxyAppServer.getInstance().hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");
        } catch (Exception ex3) {
            ExceptionHandler.handle(ex3);
        }
        if (hasAdvancedPicking && (((WorkOrderStatusControlTableModel) tableModel).getTabNo() != 6)) {
            btnOptimizedPickList = new JABSButton(true);
            btnOptimizedPickList.setText(res.getString("btnOptimizedPickList"));
            btnOptimizedPickList.setToolTipText(res.getString("btnOptimizedPickList"));
            btnOptimizedPickList.setTABTraverseable(false);
            btnOptimizedPickList.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generatepackingnote.gif"));
            btnOptimizedPickList.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionOptimizedPickList();
                }
            });
            listToolBar.add(btnOptimizedPickList);
        }
        try {
            // The container-sticker button depends on the database code matching the BDE customer
            // code, ignoring case, and not on a module flag.
            isBDE = (CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()));
        } catch (Exception ex4) {
            ExceptionHandler.handle(ex4);
        }
        if (isBDE && isPrintContainerStickerAvailable()) {
            btnPrintContainerSticker = new JABSButton(true);
            btnPrintContainerSticker.setText(res.getString("btnPrintContainerSticker"));
            btnPrintContainerSticker.setToolTipText(res.getString("btnPrintContainerSticker"));
            btnPrintContainerSticker.setTABTraverseable(false);
            btnPrintContainerSticker.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printcontainerlabel.gif"));
            btnPrintContainerSticker.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionPrintContainerSticker();
                }
            });
            listToolBar.add(btnPrintContainerSticker);
        }
        return listToolBar;
    }

    public void actionMarkAll() {
        // Selects every row. With an empty table the interval would be 0 to -1.
        table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
        refreshButtons();
    }

    public void actionUnMarkAll() {
        // "Unmark all" leaves only the first row selected rather than an empty selection.
        table.setRowSelectionInterval(0, 0);
        refreshButtons();
    }

    public void actionExportToAxapta() {
        String exportDirAxapta = null;
        try {
            // Anything other than Yes, including closing the dialog, cancels the export.
            int selectedOption = JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_you_want_to_Export"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION != selectedOption) {
                return;
            }
            Object result = ProxyAppServer.getInstance().getSettingValue(
                    ABSSettings.getCurrentBusinessUnit().getPlant(), "EXPDIRAXAPTA");
            // If the setting lookup returns null, the NullPointerException is handled here and
            // exportDirAxapta stays null. The user then sees the missing-directory message below.
            exportDirAxapta = result.toString();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        if (exportDirAxapta == null) {
            JOptionPane.showMessageDialog(this, res.getString("msgDefine_Export_Axapta_Dir"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            int[] selectedRows = table.getSelectedRows();
            selected = new ArrayList();
            ArrayList workorders = new ArrayList();
            for (int i = 0; i < selectedRows.length; i++) {
                // Selected rows are view indices and must be converted to model rows, because the
                // view may be sorted or filtered.
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                workorders.add(wo);
                // The IDs of the exported orders are kept in the selected field of the panel.
                selected.add(Long.valueOf(wo.getID()));
            }
            new ExportWorkOrdersToAxapta(workorders).start();
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
    }

    /**
     * Runs the server-side export off the UI thread. A progress dialog receives server callbacks
     * through a CallbackObject.
     */
    private class ExportWorkOrdersToAxapta extends Thread
            implements ABSProcessListener {

        JGenerationProgress progressDlg;
        ArrayList workorders;

        ExportWorkOrdersToAxapta(ArrayList workorders) throws RemoteException {
            // A daemon thread, so it does not keep the JVM alive if the application exits during
            // an export.
            setDaemon(true);
            this.workorders = workorders;
            // create progress report
            progressDlg = new JGenerationProgress(res.getString("titleExportToAxapta"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            // create callback object
            CallbackObject callbackObj = new CallbackObject(hashCode() + "");
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }

        public void run() {
            try {
                ProxyAppServer.getInstance().getGarmentMgr().exportWorkOrdersToAxapta(
                        progressDlg.getCallbackObject(), workorders, "WorkOrderStatusControl");
            } catch (Exception ex) {
                // On failure the dialog is closed here, because processFinished may not be
                // reached.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            }
        }

        public void updateExportedStatus() {
            // Without any selected rows no grid refresh is done here; refreshAll still runs after
            // it.
            if (table.getSelectedRowCount() > 0) {
                // refresh the list
                actionRefreshGrid();
                refreshButtons();
            }
        }

        public void processStarted() {
        }

        public void processFinished() {
            // refresh in a separate thread after a short delay
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ExceptionHandler.handle(ex);
                    }
                    updateExportedStatus();
                    refreshAll();
                }
            }.start();
        }
    }

}
