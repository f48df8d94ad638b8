package obvatia.forms.garment;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.models.garment.WorkOrderStatusControlTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.IndexValidator;
import obvatia.util.JGenerationProgress;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class WorkOrdersStatusControlTable extends JABSTablePanel implements ListSelectionListener, IWorkOrderIssuerParentTable {

    transient ABSResourceBundle    res;
    String callingDlg = "WorkOrderStatusControl";
    boolean refreshAll = false;
    
    private boolean hasLeanliftModule=false;
    protected boolean hasKARDEXSHUTTLE=false;
    
    private int exportToIssueFromWO2Kardex;
    
    public java.sql.Date currentDate;

    
    
    private int workOrderAccessRights = -1;
    
    private byte retrieveDataOption = 0;
    private SetOrderPriorityDialog dlgChangeOrderPriority = null;
    private boolean hasTrade;
    
    private boolean openSalesOrder = false;
    
    private boolean hasAdvancedPurchasing = false;
    
    private int tableType;
    
    
    class J3ButtonDialog extends ABSSelectionDialog {
        
        private JABSButton btnExportLeanlift;
        
        public J3ButtonDialog(Frame f) {
            super(f);
        }
        
        public boolean actionOk() {
            actionGarmentPickList();
            return true;
        }
        
        public void initializeMainPanel() throws Exception {
            ABSResourceBundle res1 = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
            
            mainPanel = new ABSGridBagPanel();
            
            setTitle(res1.getString("titleGarmentPicklist"));
            
            btnOk.setText(res1.getString("btnPrint"));
            
            btnOk.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Print.gif"));
            btnOk.setToolTipText(res1.getString("btnPrint"));
            
            btnExportLeanlift = new JABSButton(false);
            // Both conditions come down to KARDEX shuttle present with exportToIssueFromWO2Kardex
            // equal to 0, whatever the leanlift flag; then the Kardex label is used, otherwise the
            // leanlift label.
            if ((hasKARDEXSHUTTLE && hasLeanliftModule && exportToIssueFromWO2Kardex == 0)||( hasKARDEXSHUTTLE && ! hasLeanliftModule && exportToIssueFromWO2Kardex == 0)){
                btnExportLeanlift.setText(res1.getString("btnExportKardexshuttle"));
            }else{
                btnExportLeanlift.setText(res1.getString("txtExportLeanlift"));
            }
            btnExportLeanlift.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Export.gif"));

            getButtonPanel().add(btnExportLeanlift, 0);
            btnExportLeanlift.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exportLeanlift();
                    // After the export the dialog is closed through Cancel, so actionOk and its
                    // pick-list print never run.
                    btnCancel.doClick();
                }
            });
            
        }
        
    }
    
    
    private void exportLeanlift() {
        // res may not be set yet when this runs from the dialog button, so it is loaded on demand.
        if (res == null) {
            res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        }
        
        try {
            int[] selRows = table.getSelectedRows();
            long[] selIDs = new long[selRows.length];
            
            // The loop bound reads the current selected-row count while the array was sized from
            // getSelectedRows(). Both must match, or the array index goes out of range.
            for (int i=0; i<table.getSelectedRowCount(); i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selRows[i]));
                selIDs[i] = wo.getID();
            }
            
            // The result code picks the message: 11 means the export file was appended to, 10
            // means it was created, 1 to 4 show errors, and any other value shows nothing.
            byte result = ProxyAppServer.getInstance().getGarmentMgr().exportGarmentPickList(selIDs, hasKARDEXSHUTTLE);
            
            if (result == 11) {
                JOptionPane.showMessageDialog(getParent(), res.getString("exportFileAppended"), res.getString("txtInformation"), JOptionPane.INFORMATION_MESSAGE);
            } else if (result == 10) {
                JOptionPane.showMessageDialog(getParent(), res.getString("exportFileCreated"), res.getString("txtInformation"), JOptionPane.INFORMATION_MESSAGE);
            } else if (result == 1) {
                JOptionPane.showMessageDialog(getParent(), res.getString("expDirNotValid"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 2) {
                JOptionPane.showMessageDialog(getParent(), res.getString("expFileNotFound"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 3) {
                JOptionPane.showMessageDialog(getParent(), res.getString("msgError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            } else if (result == 4) {
                JOptionPane.showMessageDialog(getParent(), res.getString("msgError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            }
        } catch(Exception e) { System.out.println("ERR"); e.printStackTrace(); }
    }

    
    protected class MyColorCellRenderer3 extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // Row conversion needs JABSTable, so any other table type fails here.
            if (!(table instanceof JABSTable)) {
                throw new RuntimeException("Conversion cannot be done between type received and JABSTable");
            }

            JABSTable absTable = (JABSTable) table;
            
            Color color = getBackground();
            
            if(value != null){

                WorkOrder wo = (WorkOrder)tableModel.getObjectAt(absTable.convertViewRowToModelRow(row));
                
                java.util.Date wearerDateInActive = null;
                if(wo.getDTOWearerEmployment()!= null && wo.getDTOWearerEmployment().getDTOWearer()!=null){
                    wearerDateInActive = wo.getDTOWearerEmployment().getDTOWearer().getDateInactive();
                }
                
                // A wearer whose inactive date is on or before currentDate gets a red row;
                // otherwise the default striping applies.
                if(wearerDateInActive!= null && ABSUtil.compareSQLDates(currentDate, wearerDateInActive)>=0){
                    color = ABSStyleProperties.NEW_RED_COLOR;
                }else { 
                    // Striping only replaces the default white or alternate background, so any
                    // other background that was set is kept.
                    if(color.equals(Color.white) || color.equals(UIManager.getColor("ABSTable.alternateBackground"))){
                        if (row % 2 == 0) {
                            color = UIManager.getColor("ABSTable.alternateBackground");
                        } else {
                            color = Color.white;
                        }
                    }
                }

            }
            
            setForeground(Color.black);
            setBackground(color);
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            return comp;
        }
    }
    
    
    public void actionUpdateWOPickingPool(int added) {
        try {
            ArrayList woList = new ArrayList();
            int[] selectedRows = table.getSelectedRows();
            for(int i=0; i<selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                woList.add(wo);
            }
            // With no rows selected the server is not called and the grid is not refreshed.
            if(woList.size() == 0) return;
            
            ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrdersPickingPool(woList, added);
            actionRefreshGrid();
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
    }
    
    public void actionRecalculate() {
        try {
            ArrayList woList = new ArrayList();
            int[] selectedRows = table.getSelectedRows();
            for(int i=0; i<selectedRows.length; i++) {
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                woList.add(wo);
            }
            if(woList.size() == 0) return;
            
            // The list is replaced by the server's pick-list result, and every later check runs on
            // that returned list, not on the selected rows.
            woList = ProxyAppServer.getInstance().getGarmentMgr().getPickListsForWorkOrders(woList);
            
            String woListNotPossibleRecalculate = "";
            woListNotPossibleRecalculate = buildString(woList, woListNotPossibleRecalculate, true);
            
            // A non-empty list means some pick lists cannot have their reservations recalculated,
            // so the user must confirm before going on. Answering No stops here; closing the
            // dialog does not count as No and carries on.
            if(!woListNotPossibleRecalculate.equals("")) {
                
                int option = JOptionPane.showConfirmDialog(this, 
                        res.getString("msgRecalculateReservations1") + " " + woListNotPossibleRecalculate +  " " + res.getString("msgRecalculateReservations2"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION);
                
                if (option == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            
            // getInvalidWOList returns null when advanced purchasing is off, the list is empty, or
            // the server call fails. All three cases skip this check.
            ArrayList<WorkOrder> invalidwolist =  getInvalidWOList(woList);
            if (invalidwolist != null && !invalidwolist.isEmpty()){
                String invalidWoListStr = buildString(invalidwolist, "", false);

                int opt = JOptionPane.showConfirmDialog(this,
                        res.getString("msgRecalcReservationCannotBeDone") + " " + invalidWoListStr +  " " + res.getString("msgRecalcReservationCannotBeDone2"), res.getString("msgError"), JOptionPane.YES_NO_OPTION);
                
                if (opt == JOptionPane.NO_OPTION) {
                    return;
                }else{
                    // On Yes the invalid orders are dropped and the rest are still recalculated.
                    // This relies on the server returning elements that equal those in woList,
                    // otherwise nothing is removed.
                    woList.removeAll(invalidwolist);
                }
            }
            
            // The thread constructor shows the progress dialog and starts the callback thread on
            // the calling thread; the recalculation itself runs on the new thread.
            new RecalculateThread(woList).start();
            
            
        } catch(Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
        }
    }

    private String buildString(ArrayList woList, String str, boolean checkforRecalc) {
        StringBuilder result = new StringBuilder(str);
        for (int i=0; i<woList.size(); i++) {
            WorkOrder wo = (WorkOrder)woList.get(i);

            // && binds tighter than ||, so this reads (checkforRecalc and not recalculate-flagged)
            // or not checkforRecalc. With the check off every order is listed; with it on only
            // orders whose reservations may not be recalculated are listed.
            if (checkforRecalc && !wo.isRecalculateReservations() || !checkforRecalc) {
                // The separator goes before every number except the first. If the seed string is
                // non-empty, the first number is also preceded by ", ".
                if (result.length()>0) {
                    ABSUtil.concatenateStringsToStringBuilder(result, new String[] {", "});
                }
                ABSUtil.concatenateStringsToStringBuilder(result, new String[] {String.valueOf(wo.getWorkOrderNumber())});
            }
        }
        return result.toString();
    }
    
    private ArrayList<WorkOrder> getInvalidWOList(ArrayList<WorkOrder> woList) {
        if (woList != null && !woList.isEmpty() && hasAdvancedPurchasing) {
            try{
               return ProxyAppServer.getInstance().getGarmentMgr().getInvalidWoForRecalculation(woList);
            }catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        return null;
    }
    
   @Override
    public boolean isColumnSuposeToShow(int column) {
         return tableModel.isColumnSuposeToShow(column);
    }
    
    
    private void actionToPriorityWorkOrder() {

        if(dlgChangeOrderPriority != null) {
            dlgChangeOrderPriority.dispose();
        }

        int[] selectedRows = table.getSelectedRows();
        long[] objectIds = new long[selectedRows.length];
        for(int i = 0; i < selectedRows.length; i++) {
            WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
            objectIds[i] = wo.getID();
        }

        // The dialog is opened modally (the true flag), so the grid refresh below only runs after
        // it closes. Any dialog left from an earlier call was disposed above.
        dlgChangeOrderPriority = new SetOrderPriorityDialog(getParentFrame(), true, OrderPriority.OrderType.WORKORDER, objectIds, true);
        // Refreshing the grid clears the selection, so the loop below selects again every row
        // whose ID was among the objectIds.
        actionRefreshGrid();
       
        int column = table.getSelectedColumn();
        boolean first = true;
        for(int i = 0; i < getTableModel().getRowCount(); i++) {
                // i is a view index and is converted to a model row here; the row count comes from
                // the model, so a filtered view can hold fewer rows than this loop visits.
                WorkOrder wo = (WorkOrder) tableModel.getObjectAt(table.convertViewRowToModelRow(i));
                if(found(objectIds, wo.getID())) {
                     // The first match replaces the selection and later matches extend it, because
                     // toggle is false only for the first.
                     table.changeSelection(i, column, ! first, false);
                     first = false;
                }    
        }
        refreshButtons();
    }
    
    
    private boolean found(long[] objectIds, long woId) {
        boolean f = false;
        for(int i = 0; i < objectIds.length; i++) {
            if(woId == objectIds[i]) {
                // Linear search; objectIds comes from the selection, so its size is small.
                return true;
            }
        }
        return f;
    }
    
    private boolean checkSalesOrderWorkOrder(WorkOrder wo) {
        
        int woStatusControlTabNo = ((WorkOrderStatusControlTableModel)getTableModel()).getTabNo();
        
        boolean ok = false;
        
        // The dialog check needs all of: trade enabled, a non-null work order, origin 6 or 7, and
        // tab number 2 or 3.
        boolean checkOpenDialog = hasTrade() && wo != null && (wo.getOrigin() == 6||wo.getOrigin() == 7) && (woStatusControlTabNo == 2 || woStatusControlTabNo == 3);

        // True in two cases only: the dialog check applies and openSalesOrder is set, or neither
        // holds. A sales-origin order (origin 6 or 7) on tab 2 or 3 with trade enabled is
        // therefore rejected while openSalesOrder is false, and every other order is rejected
        // while it is true.
        ok = (checkOpenDialog && openSalesOrder) || ((!openSalesOrder) && (!checkOpenDialog));
        
        return ok;
    }
    
    /*
     * With the restricted access rights and retrieve option set, only work orders whose
     * processing stock room is managed by the current business unit are accepted.
     */
    private boolean acceptWO(WorkOrder wo) {
        // Accepts unless both workOrderAccessRights and retrieveDataOption are 2; then a work
        // order with no processing stock room, or a room with no managing business unit, is still
        // accepted, and otherwise the managing unit's ID must equal the current business unit's
        // ID.
        return workOrderAccessRights != 2 || retrieveDataOption != 2 || wo.getProcessingStockRoom() == null
            || wo.getProcessingStockRoom().getManagedByBU() == null || wo.getProcessingStockRoom().getManagedByBU().getID() == ABSSettings.getCurrentBusinessUnit().getID();
    }
    
    protected boolean isPrintContainerStickerAvailable(){
        // Always returns false; subclasses can override to offer container stickers.
        return Boolean.FALSE;
    }
    
    private class LocalIndexValidator implements IndexValidator {
        
        /**
         * index is a model row index, not a view index.
         */
        public boolean validate(int index) {
            WorkOrder wo = (WorkOrder)tableModel.getObjectAt(index);
            return acceptWO(wo) && checkSalesOrderWorkOrder(wo);
        }
        
    }
    
    private class RecalculateThread extends Thread implements ABSProcessListener {
        
        JGenerationProgress progressDlg;
        
        ArrayList woList;
        
        RecalculateThread(ArrayList woList) throws RemoteException {
            setDaemon(true);
            
            this.woList = woList;
            
            // create progress dialog
            this.progressDlg = new JGenerationProgress(res.getString("titleRecalculateWOR"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            
            // create callback object and callback thread
            CallbackObject callbackObj = new CallbackObject("progressDlg" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
    
    
        public void run() {
            try{
                ProxyAppServer.getInstance().getGarmentMgr().recalculateReservations(progressDlg.getCallbackObject(), woList, false, "WorkOrderStatusControl");
            } catch(Exception ex) {
                // On failure the progress dialog is closed before the error dialog is shown.
                progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            }
        }
        
        /**
         * processFinished refreshes the grid; it only runs if this thread is registered as a
         * listener on the dialog.
         */
        public void processFinished() {
            actionRefreshGrid();
            refreshAll();
        }
        
        public void processStarted() {}

    }
    
    
    
    private class GeneratePOThread extends Thread implements ABSProcessListener {
        
        ArrayList workOrders;
        String callingDlg;
        JGenerationProgress progressDlg;
        
        GeneratePOThread(ArrayList workOrders, String callingDlg) throws RemoteException {
            setDaemon(true);
            
            this.workOrders = workOrders;
            this.callingDlg = callingDlg;
            
            // create progress dialog
            this.progressDlg = new JGenerationProgress(res.getString("titleGeneratePO"), false, true, true);
            progressDlg.setSize(600, 300);
            progressDlg.setVisible(true);
            progressDlg.addABSProcessListener(this);
            
            // create callback object and callback thread
            CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
            progressDlg.setCallbackObject(callbackObj);
            CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
            callbackThread.start();
        }
        
        public void run() {
            try {
                // The cursor is changed and the grid refreshed from this worker thread, not from
                // the Swing event thread.
                table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ProxyAppServer.getInstance().getGarmentMgr().generatePOForPickedOrders(progressDlg.getCallbackObject(), workOrders, callingDlg);
                actionRefreshGrid();
            } catch(Exception e) {
                // Errors here are only logged; no dialog is shown to the user.
                ExceptionHandler.handleWithLogOnly(e, res.getString("msgErrorGeneratingPO"));
            } finally {
                // The wait cursor is reset even when the PO generation fails.
                table.setCursor(Cursor.getDefaultCursor());
            }
        }
        
        public void processFinished() {}
        
        public void processStarted() {}
        
    }
    
    
    private boolean eligibleForPickList(WorkOrder wo, int tabNo) {
        
        int origin = wo.getOrigin();
        StockRoom stockRoom = wo.getProcessingStockRoom();
        
        boolean tab1or2UniqueRep = tabNo == 2 || tabNo == 3;
        boolean tab3UniqueRep = tabNo == 4;
        boolean tab4UniqueRep = tabNo == 5;
        
        if (stockRoom == null) {
            // Without a processing stock room no tab can qualify, so the work order is never
            // eligible for a unique pick list.
            tab1or2UniqueRep = tab3UniqueRep = tab4UniqueRep = false;
        } else {
            // Operator precedence groups this as (work-order picking and origin 1, 3 or 4) OR
            // (origin 6, not driver sales, and sales-note picking). The &= then keeps the result
            // only when the tab is 2 or 3.
            tab1or2UniqueRep &= stockRoom.isRegisterPickingForWorkorder() && (origin == 1 || origin == 3 || origin == 4)
                || (origin == 6 && !wo.isDriverSales()) && stockRoom.isRegisterPickingForSalesNote();
            tab3UniqueRep &= stockRoom.isRegisterPickingForGeneralPool() || stockRoom.isRegisterPickingForCustomerPool();
            tab4UniqueRep &= stockRoom.isRegisterPickingForStockDeliver();
        }
        
        // Besides the tab-specific stock room flag, deliverFrom must be exactly 2.
        boolean uniquePickList = (tab1or2UniqueRep || tab3UniqueRep || tab4UniqueRep) && wo.getDeliverFrom() == 2L;
        
        return uniquePickList;
    }
    
    public int getTableType() {
        return tableType;
    }
}
