package obvatia.forms.scan;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.NoDataFoundException;
import obvatia.models.scan.ReturnToStockOrRagInBatchTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSMarkAllButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.button.JABSUnmarkAllButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RecordAsRagInBatchTable extends JABSTablePanel implements ActionListener {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");
    JIDCodeLabel lblPrimaryID;
    JIDCodeFieldNew txtPrimaryID;
    ArrayList<UniqueIdConfiguration> allConfigurations;
    private Timer timer;
    private int scanMessageTime;
    private Color savColor;
    private JABSCancelButton btnCancel;
    private JABSButton btnMarkAll;
    private JABSButton btnUnmarkAll;
    JABSOKButton btnRag;
    ReturnToStockRagItemsDlg ragItemsDlg;

    private ReturnToStockOrRagInBatchTableModel.MyCurrencyCellRenderer myCurrencyCellRenderer;

    public RecordAsRagInBatchTable(JABSPresentationObject parentDataEntryForm) {
        super(true, 100);

        setTitle(res.getString("titleScannedIdCodes"));
        setOneFaddingLabel();

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setSelectFirstLineAfterPopulate(false);
        table.getSelectionModel().addListSelectionListener(ev -> {
            refreshToolbar();
        });
    }

    @Override
    protected void createHeaderPanel() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("ReturnToStock_Res");
        }
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    }

    @Override
    protected void createFooterPanel() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("ReturnToStock_Res");
        }

        footerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        //reading IDCode for fast application
        try {
            // How long, in milliseconds, the green or red scan feedback stays on the footer before
            // the timer resets it.
            scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            // Falls back to 800 ms when the setting cannot be read, so the timer always gets a
            // positive delay.
            scanMessageTime = 800;
        }
        timer = new Timer(scanMessageTime, this);
        lblPrimaryID = new JIDCodeLabel();
        lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));
        txtPrimaryID = new JIDCodeFieldNew();
        // The result can be null when the lookup fails; the error has already been shown to the
        // user by then.
        allConfigurations = getUniqueIdConfigurations();

        txtPrimaryID.setUniqueIdConfigurations(allConfigurations);

        txtPrimaryID.setScanConsumer(this::actionScanPerformed);
        lblPrimaryID.setLabelFor(txtPrimaryID);
        // The scan field starts disabled and is only enabled through openCOMPorts, which requires
        // full access.
        txtPrimaryID.setEnabled(false);

        // Holds the normal background so the timer can restore it after a green or red flash.
        savColor = txtPrimaryID.getBackground();

        btnCancel = new JABSCancelButton();
        btnCancel.addActionListener(e -> actionBtnCancel());
        btnCancel = new JABSCancelButton();
        btnCancel.addActionListener(e -> actionBtnCancel());

        btnRag = new JABSOKButton();
        btnRag.setText(res.getString("btnReturn_Text1"));
        btnRag.setEnabled(false);
        btnRag.addActionListener(e -> actionRag());

        footerPanel.add(lblPrimaryID);
        footerPanel.add(txtPrimaryID);
        footerPanel.add(btnCancel);
        footerPanel.add(btnRag);
        // The same button instance is added twice; a Swing component has only one parent slot, so
        // the second add moves it to the end of the footer.
        footerPanel.add(btnCancel);

    }

    /**
     * Opens a fresh rag dialog over the scanned rows and frees any previous one first. The scanner
     * is released while the dialog is built and is claimed again afterwards.
     */
    public void actionRag() {
        if (ragItemsDlg != null) {
            ragItemsDlg.dispose();
            ragItemsDlg = null;
        }
        closeCOMPorts();
        ragItemsDlg = new ReturnToStockRagItemsDlg(getParentFrame(), false, true, res.getString("titleRagItems"), this);
        ragItemsDlg.setDtoUIList(tableModel.getDataArray());
        ragItemsDlg.setVisible(true);
        openCOMPorts();
    }

    /**
     * Binds Delete to F4 on key release. The old listener and key bindings are removed first so
     * one keystroke does not run the delete twice.
     */
    public void addKeyActionToDeleteBtn() {
        btnDelete.resetKeyboardActions();
        btnDelete.removeActionListener(actionDelete);
        linkActionToButton(actionDelete, btnDelete, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
    }

    @Override
    protected void enableDisableToolbarButtons() {
        super.enableDisableToolbarButtons();
        boolean fullAccess = getAccessLevel() == 0;
        boolean gridFilled = tableModel.getRowCount() != 0;
        boolean gridSelected = table.getSelectedRowCount() != 0;

        btnDelete.setEnabled(fullAccess && gridFilled && gridSelected);
        btnRag.setEnabled(fullAccess && gridFilled);
        btnMarkAll.setEnabled(fullAccess && gridFilled);
        btnUnmarkAll.setEnabled(fullAccess && gridFilled && gridSelected);
    }

    @Override
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        addKeyActionToDeleteBtn();
    }

    @Override
    protected ArrayList<JABSButton> getButtonsToolBarSpecial() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("ReturnToStock_Res");
        }
        ArrayList<JABSButton> listToolBar = new ArrayList<>();
        btnMarkAll = new JABSMarkAllButton(true);
        var markAllAction = new AbstractAction("markall") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }
        };
        linkActionToButton(markAllAction, btnMarkAll, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true));
        listToolBar.add(btnMarkAll);

        btnUnmarkAll = new JABSUnmarkAllButton(true);
        var unmarkAllAction = new AbstractAction("unmarkall") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionUnmarkAll();
            }
        };
        linkActionToButton(unmarkAllAction, btnUnmarkAll, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true));

        listToolBar.add(btnUnmarkAll);
        return listToolBar;
    }

    public void actionMarkAll() {
        // Only reached when the button is enabled, i.e. with at least one row; an empty grid would
        // give the interval (0, -1), which JTable rejects.
        table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
        refreshToolbar();
    }

    public void actionUnmarkAll() {
        table.getSelectionModel().clearSelection();
        refreshToolbar();
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ReturnToStockOrRagInBatchTableModel(ReturnToStockOrRagInBatchTableModel.TableTab.RECORD_AS_RAG);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 108));
        tcm.addColumn(new TableColumn(1, 74));
        tcm.addColumn(new TableColumn(2, 52));
        tcm.addColumn(new TableColumn(3, 72));
        tcm.addColumn(new TableColumn(4, 74));
        tcm.addColumn(new TableColumn(5, 55));
        tcm.addColumn(new TableColumn(6, 80));
        tcm.addColumn(new TableColumn(7, 69));
        tcm.addColumn(new TableColumn(8, 82));
        tcm.addColumn(new TableColumn(9, 75));
        tcm.addColumn(new TableColumn(10, 89));
        tcm.addColumn(new TableColumn(11, 81));
        tcm.addColumn(new TableColumn(37, 75));
        return tcm;
    }

    @Override
    protected void configureTable() {
        myCurrencyCellRenderer = new ReturnToStockOrRagInBatchTableModel.MyCurrencyCellRenderer(table);
        myCurrencyCellRenderer.configure();
        table.getDataModelColumn(10)
                .setCellEditor(ReturnToStockOrRagInBatchTableModel.residualValueCellEditor);

        // Model column 16 has no view column in this table, but it still gets the timestamp
        // renderer.
        table.getDataModelColumn(16)
                .setCellRenderer(table.new TimestampRenderer());

    }

    @Override
    public Collection<UniqueItem> getCollection(SelectionCriteria conditions) throws Exception {

        return tableModel.getDataArray();
    }

    @Override
    public void deleteRecord(long id) throws Exception {

    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new MyDataEntryDialog(getAccessLevel(), tableModel);
    }

    private class MyDataEntryDialog extends JDataEntryDialog {

        public MyDataEntryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleReturnToStock"));
        }

        @Override
        protected JABSPresentationObjectGeneric<UniqueItem> createPresentationObject() {
            return new JABSPresentationObjectGeneric<>();
        }

    }

    @Override
    protected void openDialog(int mode) throws Exception {
        // Only one data-entry dialog may exist. If the current one refuses to close, the new open
        // is dropped.
        if (dataEntryDialog != null) {
            if (!dataEntryDialog.actionDestroy()) {
                return;
            }
            dataEntryDialog = null;
        }
        super.openDialog(mode);
    }

    @Override
    public void dialogClosed() {
        super.dialogClosed();
        refreshToolbar();
    }

    public ArrayList<UniqueIdConfiguration> getUniqueIdConfigurations() {
        SelectionCriteria sc = new SelectionCriteria();
        // Reads only configurations with packageType 1 for the current business unit; the meaning
        // of the last argument, 9, is not shown here.
        sc.addCondition("packageType", 1, 1, 9);
        sc.addCondition("businessUnit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
        try {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
            return null;
        }
    }

    /**
     * Does nothing on an empty grid. Otherwise it restarts the scanner, then asks before clearing
     * every scanned row.
     */
    public void actionBtnCancel() {
        if (tableModel.getRowCount() == 0) {
            return;
        }
        if (txtPrimaryID != null) {
            resetIDCodeFieldStatus();
        }
        int returnVal = JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgClearAllScannedItems"),
                res.getString("msgWarning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
        if (returnVal == JOptionPane.OK_OPTION) {
            tableModel.removeAllRows();
        }
    }

    public void resetIDCodeFieldStatus() {
        txtPrimaryID.resetBarcodesScanned();
        // Reinitialises and restarts the reader so the next barcode is accepted after each scan,
        // whatever its outcome.
        txtPrimaryID.initializeAndStartReading();
        txtPrimaryID.startReading();
    }

    public void actionScanPerformed(ScanEvent event) {
        // Locks typing until the feedback timer fires; the timer's actionPerformed makes the field
        // editable again on every path.
        txtPrimaryID.setEditable(false);
        if (event.isScanOk()) {
            var idCode = event.getIDCode();
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The -1 and false arguments are passed as given to the server lookup for a single
                // IDCode.
                DTOUniqueItemReturnToStock dtoUI = ProxyAppServer.getInstance().
                        getScanMgr().getUniqueItemForReturnToStockInBatch(-1, idCode, false);

                // Stops on the first failed check. Rule failures throw and end up in the catch
                // block; emblem and duplicate checks return false.
                if (validateUI(dtoUI)) {
                    timer.start();
                    footerPanel.setBackground(ABSScanSettings.COLOR_OK);
                    addScannedItemToGrid(dtoUI);
                    resetIDCodeFieldStatus();
                } else {
                    resetIDCodeFieldStatus();
                    event.setScanOk(false);
                    timer.start();
                    footerPanel.setBackground(ABSScanSettings.COLOR_ERROR);
                }

            } catch (Exception e) {
                // Known scan and lookup errors show only their message. Anything else is cut down
                // to its top stack frame before the dialog is shown.
                if (e instanceof ScanException | e instanceof NoDataFoundException) {
                    JOptionPane.showMessageDialog(null, e.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                } else {
                    StackTraceElement[] noStack = new StackTraceElement[1];
                    // Assumes the exception has at least one stack frame; an empty trace would
                    // throw here.
                    noStack[0] = e.getStackTrace()[0];
                    e.setStackTrace(noStack);
                    ExceptionHandler.handleWithDialog(e, "");
                }
                resetIDCodeFieldStatus();
                event.setScanOk(false);
                timer.start();
                footerPanel.setBackground(ABSScanSettings.COLOR_ERROR);
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }

        } else {
            timer.start();
            footerPanel.setBackground(ABSScanSettings.COLOR_ERROR);
            JOptionPane.showMessageDialog(null, event.getErrorMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            resetIDCodeFieldStatus();
        }
    }

    public void addScannedItemToGrid(DTOUniqueItemReturnToStock dtoUi) {
        // The scanned item is added even if filling the computed values fails; that error is only
        // reported.
        ArrayList scannedItems = tableModel.getDataArray();
        try {
            ProxyAppServer.getInstance().getReturnToStockMgr().fillDeterminedValues(dtoUi);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        scannedItems.add(dtoUi);
        tableModel.setDataArray(scannedItems);
        btnRag.setEnabled(true);
    }

    private boolean validateUI(DTOUniqueItemReturnToStock dtoUI) throws Exception {
        UniqueItem ui = dtoUI.getUniqueItem();
        ReturnToStockHelper.validateUIForRag(ui);

        // Rejects the item when the emblem check fails or when it is already in the grid.
        if (!ReturnToStockHelper.checkEmblems(ui, getParentFrame())) {
            return false;
        }

        return ReturnToStockHelper.checkAlreadyScannedItems(ui, tableModel.getDataArray());

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            // A javax.swing.Timer repeats by default, so it is stopped here to make the flash
            // happen only once.
            if (timer.isRunning()) {
                timer.stop();
            }
            txtPrimaryID.setEditable(true);
            txtPrimaryID.setText("");
            footerPanel.setBackground(savColor);
            ABSSettings.sendEventSignalLightScanALLOff();
        }
    }

    /**
     * Stops the reader and blocks input, so scans cannot reach the field while another dialog owns
     * the scanner.
     */
    public void closeCOMPorts() {
        txtPrimaryID.stopReading();
        txtPrimaryID.setEditable(false);
        txtPrimaryID.setEnabled(false);
    }

    public void openCOMPorts() {
        // Readers without full access never get the scanner back.
        if (this.getAccessLevel() == 0) {
            txtPrimaryID.startReading();
            txtPrimaryID.setEditable(true);
            txtPrimaryID.setEnabled(true);
        }
    }

    @Override
    public boolean actionDestroy() {
        // The reader is stopped and shut down before the panel is torn down, even when the
        // superclass then refuses to close.
        txtPrimaryID.stopReading();
        txtPrimaryID.shutdown();
        return super.actionDestroy();
    }

}
