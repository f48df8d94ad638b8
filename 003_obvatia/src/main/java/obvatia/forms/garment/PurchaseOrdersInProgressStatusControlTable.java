/*
 * Shows the purchase orders still in progress for one stockroom, with buttons to print, resend,
 * confirm and receive the selected orders. jbInit reads three server settings, and those values
 * then decide which rows getCollection loads, which buttons refreshButtons enables and which
 * dialogs open. Confirming goes through the inherited data entry dialog: confirmMode is set first
 * and then read by createDataEntryDialog. Receiving opens a lazily built frame, either
 * ReceiveDialog or CheckInDialog depending on the advanced purchasing module. Closing any of these
 * frames reloads the order lists.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.forms.ABSSimpleFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PurchaseOrdersInProgressStatusControlTable extends PurchaseOrdersStatusControlTable{
    ABSResourceBundle res;
    JABSButton btnPrintPurchaseOrder;
    JABSButton btnReSendPurchaseOrder;
    JABSButton btnConfirmPurchaseOrder;
    JABSButton btnReceivePurchaseOrder;
    /**
     * Set only by actionConfirmPurchaseOrder and cleared in dialogClosed, so it holds only for the
     * one dialog opened to confirm.
     */
    boolean confirmMode;
    ReceiveItemsFromPOForm receiveItemsForm;
    JFrame receiveItemsDialog;
    /**
     * Read once in jbInit and used in getCollection to choose the condition on status code 10; it
     * falls back to 1 when the setting cannot be read.
     */
    int intPOSTATUSCONTROLLAYOUT;
    /**
     * Setting checked by refreshBtnConfirmPurchaseOrder for orders of type 1; it stays 0 when the
     * read fails.
     */
    int automProcIntPOSetting;
    /**
     * Stays false if the module check throws, which selects the non-advanced paths throughout.
     */
    boolean hasAdvancedPurchasing;
    CheckInItemsFromPOForm checkInItemsForm;
    JFrame checkInDialog;
    /**
     * Reference to the outer table used by CheckInDialog to reach the parent presentation object.
     */
    PurchaseOrdersInProgressStatusControlTable tablePanel = this;
    @Override
    protected void jbInit(){
        super.jbInit();
        try
        {
            // Settings are read after super.jbInit and before the buttons exist, so the button
            // handlers and the later refreshes see final values.
            intPOSTATUSCONTROLLAYOUT = ProxyAppServer.getInstance().getIntegerSettingValue("POSTATUSCONTROLLAYOUT");
        } catch(Exception e)
        {
            // The fallback 1 makes getCollection use the else branch for code 10.
            intPOSTATUSCONTROLLAYOUT = 1;
        }
        automProcIntPOSetting = 0;
        try {
            automProcIntPOSetting = ProxyAppServer.getInstance().getIntegerSettingValue("AUTOMPROCINTPO");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        try {
            // The module is checked for the plant of the current business unit, not for the
            // stockroom shown in the table.
            hasAdvancedPurchasing = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        ABSGridBagPanel southPanel = new ABSGridBagPanel();
        res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
        btnPrintPurchaseOrder = new JABSButton();
        btnPrintPurchaseOrder.setText(res.getString("btnPrintPurchaseOrder_Text"));
        btnPrintPurchaseOrder.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionPrintPurchaseOrder();
            }
        });
        btnReSendPurchaseOrder = new JABSButton();
        btnReSendPurchaseOrder.setText(res.getString("btnReSendPurchaseOrder_Text"));
        btnReSendPurchaseOrder.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionReSendPurchaseOrder();
            }
        });
        btnConfirmPurchaseOrder = new JABSButton();
        btnConfirmPurchaseOrder.setText(res.getString("btnConfirmPurchaseOrder_Text"));
        btnConfirmPurchaseOrder.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionConfirmPurchaseOrder();
            }
        });
        btnReceivePurchaseOrder = new JABSButton();
        btnReceivePurchaseOrder.setText(res.getString("btnReceivePurchaseOrder_Text"));
        btnReceivePurchaseOrder.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // With advanced purchasing the same button opens the check-in frame instead of the
                // receive frame.
                if (hasAdvancedPurchasing) {
                    actionCheckInItemsPurchaseOrder();
                } else {
                    actionReceivePurchaseOrder();
                }
            }
        });
        southPanel.addComponent(btnPrintPurchaseOrder, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
        southPanel.addComponent(btnReSendPurchaseOrder, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
        southPanel.addComponent(btnConfirmPurchaseOrder, 1, 3, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
        southPanel.addComponent(btnReceivePurchaseOrder, 1, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 0.2, 0.2);
        add(southPanel, BorderLayout.SOUTH);
    }
    public void actionPrintPurchaseOrder() {
        super.actionPrintPurchaseOrder(false, false, 1);
    }
    public void actionReSendPurchaseOrder() {
        // The print dialog is shown before sending, and the send runs afterwards on background
        // threads.
        super.actionPrintPurchaseOrder(true, true, 3);
        try {
            // The button is disabled while sending; refreshButtons, called from processFinished,
            // enables it again from the current selection and access level.
            btnReSendPurchaseOrder.setEnabled(false);
            int[] selectedRows = table.getSelectedRows();
            ArrayList orders = new ArrayList();
            ArrayList ordersNew = new ArrayList();
            // split selected orders into new ones (status 10) and already sent ones
            for (int i = 0; i < selectedRows.length; i++) {
                // Selected view rows are mapped to model rows because the table may be sorted.
                PurchaseOrderHeader po = (PurchaseOrderHeader)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
                if (!po.getStatus().getCode().equals("10")) {
                    orders.add(po);
                } else {
                    ordersNew.add(po);
                }
            }
            if (orders != null && !orders.isEmpty()) {
                // When both groups exist, only the thread for new orders refreshes the grid, so
                // the grid is not reloaded twice; with only already sent orders this thread does
                // the refresh.
                boolean refreshGridAtFinish = ordersNew == null || ordersNew.size() <= 0;
                SendPurchaseOrdersThread sendPurchaseOrdersThread = new SendPurchaseOrdersThread(orders, true, refreshGridAtFinish) {

                    public void processFinished() {
                        if (refreshGridAtFinish) {
                        actionRefreshGrid();
                        refreshButtons();
                    }
                    }
                };
                sendPurchaseOrdersThread.start();
            }
            if (ordersNew != null && !ordersNew.isEmpty()) {
                // New orders are sent with false as the second argument, unlike the resend above,
                // and this thread always refreshes the grid.
                SendPurchaseOrdersThread sendPurchaseOrdersThread = new SendPurchaseOrdersThread(ordersNew, false, true) {
                    public void processFinished() {
                        actionRefreshGrid();
                        refreshButtons();
                    }
                };
                sendPurchaseOrdersThread.start();
            }
        } catch (Exception e) {
            // Only errors raised while splitting the orders and starting the threads reach this
            // handler; failures inside the threads do not.
            ExceptionHandler.handleWithDialog(e, res.getString("Failed_to_resend"));
        }
    }
    @Override
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm = super.initTableColumnModel();
        // Adds one column bound to model index 28 with a preferred width of 100 after the
        // inherited columns.
        tcm.addColumn(new TableColumn(28, 100));
        return tcm;
    }
    public void actionConfirmPurchaseOrder() {
        confirmMode = true;
        // The flag must be set before this call because createDataEntryDialog reads it when the
        // dialog is built.
        actionModifyOrInquiry.actionPerformed(null);
    }
    public void actionReceivePurchaseOrder() {
        // Only the first selected row is used; refreshBtnReceivePurchaseOrder enables the button
        // only when exactly one row is selected.
        PurchaseOrderHeader po = (PurchaseOrderHeader)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
        if (po == null) {
            return;
        }
        // The frame is built once and reused. If its constructor throws IllegalStateException the
        // field stays null, so the next click tries again.
        if (receiveItemsDialog == null) {
            try {
                receiveItemsDialog = new ReceiveDialog();
            } catch (IllegalStateException ex) {
                return;
            }
            ((ReceiveDialog)receiveItemsDialog).addToTitle(receiveItemsForm.getCOMPanel());
        }
        receiveItemsForm.setPurchaseOrder(po);
        try {
            receiveItemsForm.openComports();
            receiveItemsForm.validate();
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "Error");
        }
        // The frame is shown only if the form's purchase order field holds a persistent object
        // after setPurchaseOrder.
        receiveItemsDialog.setVisible(((JReceiveItemsPO)receiveItemsForm.getPresentationObject()).srfPurchaseOrder.getPersistentObject() != null);
    }
    public void actionCheckInItemsPurchaseOrder() {
        PurchaseOrderHeader po = (PurchaseOrderHeader)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
        if (po == null) {
            return;
        }
        if (checkInDialog == null) {
            checkInDialog = new CheckInDialog();
        }
        // The stockroom list is refilled and the table's current stockroom is selected before the
        // order is set, so the form works against the right stockroom.
        checkInItemsForm.presentation.fillStockroomCmb();
        checkInItemsForm.presentation.cmbReceivingStockroom.setSelectedItem(stockroom);
        checkInItemsForm.presentation.srfPurchaseOrder.setPersistentObject(po);
        // The form decides whether the order can be checked in, and the frame is shown only when
        // it returns true.
        boolean showCheckInDialog = checkInItemsForm.presentation.actionPurchaseOrderSelected();
        checkInDialog.setVisible(showCheckInDialog);
    }
    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        // Button states follow each data change, such as a reload or a row update.
        refreshButtons();
    }
    @Override
    public void refreshButtons() {
        super.refreshButtons();
        // Only access level 0 counts as full access; print is the one action allowed without it.
        boolean fullAccess = getAccessLevel() == 0;
        int[] selectedRows = table.getSelectedRows();
        PurchaseOrderHeader firstSelectedPO = null;
        if (selectedRows.length > 0)
        {
            firstSelectedPO = (PurchaseOrderHeader)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[0]));
        }
        btnPrintPurchaseOrder.setEnabled(table.getSelectedRowCount() > 0);
        btnReSendPurchaseOrder.setEnabled(fullAccess && table.getSelectedRowCount() > 0);
        // Both helpers inspect only the first selected order and disable their button unless
        // exactly one row is selected.
        refreshBtnConfirmPurchaseOrder(fullAccess, firstSelectedPO);
        refreshBtnReceivePurchaseOrder(fullAccess, firstSelectedPO);
        // The resend label is recomputed on every refresh from getSendText.
        btnReSendPurchaseOrder.setText(getSendText());
    }
    private void refreshBtnConfirmPurchaseOrder(boolean fullAccess, PurchaseOrderHeader firstSelectedPO)
    {
        if (firstSelectedPO != null && fullAccess && table.getSelectedRowCount() == 1) {
            boolean isPOSent = firstSelectedPO.getStatus().getCode().equals("20");
            boolean isPOReceived = firstSelectedPO.getStatus().getCode().equals("30");
            boolean isPOConfirmed = firstSelectedPO.getStatus().getCode().equals("25");
            boolean isStatusCorrect = isPOSent || isPOReceived || isPOConfirmed;
            // Example: type 1 with status 25 is enabled when AUTOMPROCINTPO is 0 and disabled when
            // it is 1; type 0 with status 20, 25 or 30 is always enabled; status 10 never is.
            btnConfirmPurchaseOrder.setEnabled((firstSelectedPO.getPurchaseorderType() == 0 || ((firstSelectedPO.getPurchaseorderType() == 1) && (automProcIntPOSetting == 0))) && isStatusCorrect);
        } else {
            btnConfirmPurchaseOrder.setEnabled(false);
        }
    }
    private void refreshBtnReceivePurchaseOrder(boolean fullAccess, PurchaseOrderHeader firstSelectedPO)
    {
        if (firstSelectedPO != null && fullAccess && table.getSelectedRowCount() == 1) {
            boolean isPOReceived = firstSelectedPO.getStatus().getCode().equals("30");
            boolean isPOConfirmed = firstSelectedPO.getStatus().getCode().equals("25");
            boolean enableBtnReceivePurchaseOrder = isPOReceived || isPOConfirmed;
            if (hasAdvancedPurchasing) {
                // Orders with shipTo other than 1 are matched on their own stockroom, and those
                // with shipTo 1 on their ship-to stockroom. Example: shipTo 1, ship-to stockroom
                // ID 7, current stockroom ID 7 gives enabled for status 25 or 30.
                boolean createdByCurrentStockroom = firstSelectedPO.getShipTo() != 1 && firstSelectedPO.getStockRoom().getID() == stockroom.getID();
                boolean receivedByCurrentStockroom = firstSelectedPO.getShipTo() == 1 && firstSelectedPO.getShipToStockroom().getID() == stockroom.getID();
                btnReceivePurchaseOrder.setEnabled(enableBtnReceivePurchaseOrder && (createdByCurrentStockroom || receivedByCurrentStockroom));
            } else {
                btnReceivePurchaseOrder.setEnabled(enableBtnReceivePurchaseOrder);
            }
        } else {
            btnReceivePurchaseOrder.setEnabled(false);
        }
    }
    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // Returns no data until populate has set a stockroom.
        if(stockroom == null)
        {
            return null;
        }
        if(sc == null) {
            sc  = new SelectionCriteria();
        }
        // Without advanced purchasing the list is limited to the current stockroom. With it,
        // orders of any stockroom load, and refreshBtnReceivePurchaseOrder then filters by
        // stockroom.
        if (!hasAdvancedPurchasing) {
            sc.addConditionWithDeletePrevious("stockRoom", 1,  stockroom.getID(), 9);
        }
        // The layout setting chooses between operators 4 and 3 for status code 10; the condition
        // on code 30 is added in both cases.
        if (intPOSTATUSCONTROLLAYOUT == 0) {
            sc.addConditionWithDeletePrevious("code", 4, "10", 9);
        } else {
            sc.addConditionWithDeletePrevious("code", 3, "10", 9);
        }
        sc.addConditionWithDeletePrevious("code", 5, "30", 9);
        return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, PurchaseOrderHeader.class);
    }
    public void populate(StockRoom stockroom)
    {
        // The stockroom is stored before the reload because getCollection returns null without it.
        this.stockroom = stockroom;
        setParentObject(stockroom);
        super.populateLastSelectionCriteria();
    }
    @Override
    protected void openDialog(int mode) throws Exception{
        // The old dialog is destroyed before each open because confirmMode is read when the dialog
        // is created, so a dialog built in one mode is not kept for the other.
        if(dataEntryDialog != null){
            dataEntryDialog.actionDestroy();
            dataEntryDialog = null;
        }
        super.openDialog(mode);
    }
    @Override
    public void dialogOpened() {
        super.dialogOpened();
        // Stockroom selection on the parent form is disabled while a dialog is open and enabled
        // again in dialogClosed.
        if (parentPresentationObject != null) {
            ((PurchaseOrderStatusControlForm)((PurchaseOrderStatusControlForm)parentPresentationObject.getParentDataEntryForm())).setStockroomSelectionEnabled(false, 2);
        }
    }
    @Override
    public void actionRefreshGrid() {
        // The selected index is kept so the same position is selected after the reload.
        int i = table.getSelectedRow();
        super.actionRefreshGrid();
        // Example: row 5 selected and 3 rows after reload gives row 2. With an empty table or no
        // prior selection the index stays below 0 and nothing is selected.
        if (i >= table.getRowCount()) {
            i = table.getRowCount() - 1;
        }
        if (i >= 0 && i < table.getRowCount()) {
            table.setRowSelectionInterval(i, i);
        }
    }
    @Override
    public void dialogClosed() {
        super.dialogClosed();
        // Only the confirm dialog reloads the grid on close, and the flag is cleared afterwards
        // whatever the mode.
        if (confirmMode) {
            this.actionRefreshGrid();
        }
        confirmMode = false;
        if (parentPresentationObject != null) {
            ((PurchaseOrderStatusControlForm)((PurchaseOrderStatusControlForm)parentPresentationObject.getParentDataEntryForm())).setStockroomSelectionEnabled(true, 2);
        }
    }
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        // The table's own access level and model are passed on, so the confirm dialog edits the
        // same rows.
        if (confirmMode) {
            return new ConfirmPurchaseOrderDialog(this.getAccessLevel(),tableModel);
        } else {
            return super.createDataEntryDialog();
        }
    }
    /**
     * Data entry dialog used only for confirming, sized 875 by 700, whose presentation depends on
     * the advanced purchasing module.
     */
    class ConfirmPurchaseOrderDialog extends JDataEntryDialog {
        public ConfirmPurchaseOrderDialog(int accessLevel, IABSTableModel myModel)  throws Exception {
            super(accessLevel, myModel);
            setTitleForm(PurchaseOrdersInProgressStatusControlTable.this.res.getString("Purchase_Order1"));
            setSize(875, 700);
        }
        @Override
        protected JABSPresentationObject createPresentationObject() {
            if (hasAdvancedPurchasing) {
                return new JConfirmPurchaseOrderAdvancedPurchasing(confirmMode);
            }
            return new JConfirmPurchaseOrder(confirmMode);
        }
        @Override
        public void setMode(int dialogMode)
        {
            super.setMode(dialogMode);
            // The title label is set again after super.setMode so each mode change keeps the
            // purchase order title.
            this.titleLabel.setText(PurchaseOrdersInProgressStatusControlTable.this.res.getString("Purchase_Order1"));
        }
    }
    public class ReceiveDialog extends ABSSimpleFrame {
        /**
         * Constructing the frame also creates receiveItemsForm through jbInit; any failure is
         * rethrown as IllegalStateException, which actionReceivePurchaseOrder catches.
         */
        public ReceiveDialog() {
            try {
                jbInit();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException(e);
            }
            pack();
            setTitleDialog(PurchaseOrdersInProgressStatusControlTable.this.res.getString("titleReceiveItemsFromPO"));
            receiveItemsForm.setTitle(PurchaseOrdersInProgressStatusControlTable.this.res.getString("titleReceiveItemsFromPO"));
            ((JReceiveItemsPO)receiveItemsForm.presentation).setParentFrame(this);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Width is 900 but no wider than the screen; height comes from pack.
            int receiveSizeWitdh = 900; //defaultna sirina
            if (receiveSizeWitdh > screenSize.width) {
                receiveSizeWitdh = screenSize.width;
            }
            this.setSize(new Dimension(receiveSizeWitdh, (int) getSize().getHeight()));
            setLocationRelativeTo(PurchaseOrdersInProgressStatusControlTable.this.getParentFrame());
        }
        public void addToTitle(JPanel panel) {
            if (panel != null) {
                titleForm.add(panel, BorderLayout.EAST);
            }
        }
        @Override
        public void setVisible(boolean visible) {
            // Hiding the frame reloads this table for the same stockroom, refreshes the completed
            // orders table, releases the COM ports and returns focus to the table; showing it
            // opens the ports.
            if (!visible) {
                populate(stockroom);
                ((JPurchaseOrderStatusControl)parentPresentationObject).refreshCompletedTable();
                receiveItemsForm.closeComports();
                table.requestFocus();
            } else {
                try {
                    receiveItemsForm.openComports();
                } catch (Exception ex) {
                    ExceptionHandler.handleWithDialog(ex, "Error");
                }
            }
            super.setVisible(visible);
        }
        @Override
        public void jbInit() throws Exception {
            super.jbInit();
            try {
                // If creating the form fails, the error is reported and passed on, so the dialog
                // is not built.
                receiveItemsForm = new ReceiveItemsFromPOForm(PurchaseOrdersInProgressStatusControlTable.this.getParentFrame());
                ((JReceiveItemsPO)receiveItemsForm.getPresentationObject()).setPoInProgressTable(PurchaseOrdersInProgressStatusControlTable.this);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
                throw e;
            }
            ((ReceiveItemsFromPOForm)receiveItemsForm).titleLabel.setVisible(false);
            // The form fills the centre of the frame; the COM panel is added later to the title
            // through addToTitle.
            getContentPane().add(receiveItemsForm, BorderLayout.CENTER);
        }
    }

    public class CheckInDialog extends ABSSimpleFrame {
        /**
         * jbInit errors are only printed here and construction goes on, so the lines below use
         * whatever checkInItemsForm holds.
         */
        public CheckInDialog() {
            try {
                jbInit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pack();
            checkInItemsForm.presentation.setParentFrame(this);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int receiveSizeWitdh = 900; //defaultna sirina
            if (receiveSizeWitdh > screenSize.width) {
                receiveSizeWitdh = screenSize.width;
            }
            this.setSize(new Dimension(receiveSizeWitdh, (int) getSize().getHeight()));
            setLocationRelativeTo(PurchaseOrdersInProgressStatusControlTable.this.getParentFrame());
            // Unlike ReceiveDialog, this frame sets its own icon and title, along with the form's
            // title label.
            this.setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.png"));
            this.setTitle(PurchaseOrdersInProgressStatusControlTable.this.res.getString("titleCheckInItemsFromPO"));
            checkInItemsForm.setTitle(PurchaseOrdersInProgressStatusControlTable.this.res.getString("titleCheckInItemsFromPO"));
            ((CheckInItemsFromPOForm)checkInItemsForm).titleLabel.setText(PurchaseOrdersInProgressStatusControlTable.this.res.getString("titleCheckInItemsFromPO"));
        }
        public void addToTitle(JPanel panel) {
            if (panel != null) {
                titleForm.add(panel, BorderLayout.EAST);
            }
        }
        @Override
        public void setVisible(boolean visible) {
            if (!visible) {
                // The in-progress table is reloaded with cleared selection criteria only when the
                // parent presentation is the advanced purchasing control.
                if (tablePanel.getParentPresentationObjectGeneric() instanceof JPurchaseOrderStatusControlADVPurchasing) {
                    JPurchaseOrderStatusControlADVPurchasing parentPresObject = (JPurchaseOrderStatusControlADVPurchasing) tablePanel.getParentPresentationObjectGeneric();
                    parentPresObject.setCurrentSelectionCriteria(null);
                    parentPresObject.refreshInProgressTable();
                    table.requestFocus();
                }
            }
            super.setVisible(visible);
        }
        @Override
        public void jbInit() throws Exception {
            try {
                // The form gets both the parent frame and this frame, which the constructor then
                // also sets as its parent frame.
                checkInItemsForm = new CheckInItemsFromPOForm(PurchaseOrdersInProgressStatusControlTable.this.getParentFrame(), this);
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
            getContentPane().add(checkInItemsForm, BorderLayout.CENTER);
        }
    }
    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // Both frames are disposed and the receive form destroyed before the inherited cleanup;
        // any of them may still be null if never opened.
        if (receiveItemsDialog != null) {
            receiveItemsDialog.dispose();
        }
        if (receiveItemsForm != null) {
            receiveItemsForm.actionDestroy();
        }
        if (checkInDialog != null) {
            checkInDialog.dispose();
        }
        return super.actionDestroy(poolJPO);
    }
}
