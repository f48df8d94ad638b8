/*
 * Builds a scan grid for returning unique items to stock in a batch. Each code read by the ID-code
 * field in the footer is looked up on the app server for the parent form's stockroom, validated,
 * and appended as a row. A Swing timer restores the footer colour and switches off the scan signal
 * light a short time after each scan result. Toolbar buttons mark or unmark rows, delete rows, or
 * clear modifications on the selected rows. Return passes all rows to ReturnToStockInBatchDlg
 * while device reading is paused. Editing and scanning need access level 0.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.NoDataFoundException;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.models.scan.ReturnToStockOrRagInBatchTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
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
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ReturnToStockInBatchTable extends JABSTablePanel implements ActionListener {
    // createFooterPanel and getButtonsToolBarSpecial re-read the bundle when this is still null.
    // That is the case while the superclass constructor runs, before this initializer has been
    // applied.
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

    private JABSButton btnMarkAll;
    private JABSButton btnUnmarkAll;
    private JABSButton btnClearModifications;
    JIDCodeLabel lblPrimaryID;
    JIDCodeFieldNew txtPrimaryID;
    JABSCancelButton btnCancel;
    JABSOKButton btnReturn;
    // Only one Return dialog is kept. actionReturn disposes any earlier one before creating the
    // next.
    ReturnToStockInBatchDlg retToStockDlg; 
    ArrayList<UniqueIdConfiguration> allConfigurations; 
    
    // This is a one-shot signal timer. It is started after every scan outcome, and actionPerformed
    // stops it on its first tick.
    private javax.swing.Timer timer;
    private int scanMessageTime; 
    // Holds the ID-code field's background captured when the footer is built. It restores both the
    // field and the footer after the OK or error colour.
    private Color savColor; 
    
    private ClearModificationsForm clearForm; 
    
    private QualityGradeComboBox cmbQualityGrade;
    private ReturnToStockOrRagInBatchTableModel.MyCurrencyCellRenderer myCurrencyCellRenderer; 

    // The MODIFICATIONPERSCAN setting decides whether the clear-modifications button exists.
    // checkModifications reads it together with EDITMODIFICATIONS.
    private static ReturnToStockSettings settings = ReturnToStockSettings.getInstance();

    public ReturnToStockInBatchTable(JABSPresentationObject parentDataEntryForm) {
        super(true, 100);

        setTitle(res.getString("titleScannedIdCodes"));
        setOneFaddingLabel();

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        // txtPrimaryID already exists here because createFooterPanel ran during super(...). Its
        // COM devices panel is placed in the title only when the grandparent form is the batch
        // form.
        if (parentDataEntryForm.getParentDataEntryForm() instanceof ReturnToStockOrRagInBatchForm) {
            ((ReturnToStockOrRagInBatchForm) parentDataEntryForm.getParentDataEntryForm())
                    .setComDevicesPanel(txtPrimaryID.getCOMDevicesPanel());
        }

        setSelectFirstLineAfterPopulate(false);
        
        // Every selection change refreshes the toolbar and may refill the quality-grade combo.
        table.getSelectionModel().addListSelectionListener(ev -> onTableItemSelected());
    }

    // Refills the shared grade combo only when a row is selected and the selected cell maps to
    // model column 8. Because model indices are used, this still holds when columns are reordered.
    private void onTableItemSelected() {
        refreshToolbar();

        int selectedRowIdx = table.getSelectedRow();
        // Column 8 holds the quality grade
        if (selectedRowIdx >= 0 && table.convertColumnIndexToModel(table.getSelectedColumn()) == 8) {
            // The view row is converted to a model row so that a sorted table yields the DTO
            // actually clicked.
            final DTOUniqueItemReturnToStock selectedUiDTO = (DTOUniqueItemReturnToStock) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRowIdx));

            // Products using grade category defect get the full grade list, and other products get
            // only new and used. The same combo is column 8's editor, so this sets the choices
            // before the cell is edited.
            if (selectedUiDTO.getUniqueItem().getProduct().isUseGradeCategoryDefect()) {
                cmbQualityGrade.refresh();
            } else {
                cmbQualityGrade.refreshOnlyForNewAndUsed();
            }
        }
    }

    public JPanel getFooterPanel() {
        return footerPanel;
    }

    @Override
    protected void createFooterPanel() {
        // This runs from the superclass constructor, before the field initializer for res, so the
        // bundle must be loaded here.
        if (res == null) {
            res = ABSResourceBundle.getBundle("ReturnToStock_Res");
        }

        footerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        
        try {
            // This value becomes the timer delay in milliseconds. If the setting cannot be read,
            // the error is only logged and 800 ms is used.
            scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
            scanMessageTime = 800;
        }

        // The panel itself is the listener, and actionPerformed reacts only to events whose source
        // is this timer.
        timer = new javax.swing.Timer(scanMessageTime, this);
        lblPrimaryID = new JIDCodeLabel();
        lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));
        
        txtPrimaryID = new JIDCodeFieldNew();
        allConfigurations = getUniqueIdConfigurations();
        txtPrimaryID.setUniqueIdConfigurations(allConfigurations);
        // Every completed read, good or bad, goes to actionScanPerformed.
        txtPrimaryID.setScanConsumer(this::actionScanPerformed);
        lblPrimaryID.setLabelFor(txtPrimaryID);
        // The field starts disabled. Only openCOMPorts enables it, and only at access level 0.
        txtPrimaryID.setEnabled(false);
        savColor = txtPrimaryID.getBackground(); 
       
        btnCancel = new JABSCancelButton();
        btnCancel.addActionListener(e -> actionBtnCancel());
        btnReturn = new JABSOKButton();
        btnReturn.setText(res.getString("btnReturn_Text"));
        btnReturn.addActionListener(e -> actionReturn());

        footerPanel.add(lblPrimaryID);
        footerPanel.add(txtPrimaryID);
        footerPanel.add(btnReturn);
        footerPanel.add(btnCancel);
    }

    // Opens the Return dialog with every row in the grid, not just the selected ones.
    public void actionReturn() {
        if (retToStockDlg != null) {
            retToStockDlg.dispose();
            retToStockDlg = null;
        }

        // Device reading stops before the dialog is built and restarts after setVisible returns,
        // subject to the access-level check in openCOMPorts.
        closeCOMPorts();
        retToStockDlg = new ReturnToStockInBatchDlg(getParentFrame(), false, true, res.getString("titleReturnToStock"), this);
        retToStockDlg.setStockroomID(ReturnToStockHelper.getStockroomId(getParentPresentationObject()));
        retToStockDlg.setDtoUIList(tableModel.getDataArray());
        retToStockDlg.setVisible(true);
        openCOMPorts();
    }

    @Override
    protected void enableDisableToolbarButtons() {
        super.enableDisableToolbarButtons();

        // Access level 0 is full access. Example: with 3 rows and none selected, Mark all and
        // Return are enabled, while Delete, Unmark all and Clear modifications are disabled.
        boolean fullAccess = getAccessLevel() == 0;
        boolean gridFilled = tableModel.getRowCount() != 0;
        boolean gridSelected = table.getSelectedRowCount() != 0;

        // This button exists only when MODIFICATIONPERSCAN is 1.
        if (btnClearModifications != null) {
            btnClearModifications.setEnabled(fullAccess && gridFilled && gridSelected);
        }

        btnDelete.setEnabled(fullAccess && gridFilled && gridSelected);
        btnMarkAll.setEnabled(fullAccess && gridFilled);
        btnUnmarkAll.setEnabled(fullAccess && gridFilled && gridSelected);
        btnReturn.setEnabled(fullAccess && gridFilled);
    }

    @Override
    protected ArrayList<JABSButton> getButtonsToolBarSpecial() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("ReturnToStock_Res");
        }

        final ArrayList<JABSButton> listToolBar = new ArrayList<>();

        btnMarkAll = new JABSMarkAllButton(true);
        AbstractAction markAllAction = new AbstractAction("markall") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionMarkAll();
            }
        };
        // The true argument makes Ctrl+A fire on key release.
        linkActionToButton(markAllAction, btnMarkAll, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true));
        listToolBar.add(btnMarkAll);

        btnUnmarkAll = new JABSUnmarkAllButton(true);
        AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionUnmarkAll();
            }
        };
        linkActionToButton(unmarkAllAction, btnUnmarkAll, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true));
        listToolBar.add(btnUnmarkAll);

        if (settings.getSsMODIFICATIONPERSCAN() == 1) {
            addClearAllModificationButton(listToolBar);
        }
        addKeyActionToDeleteBtn();
        return listToolBar;
    }

    public void addKeyActionToDeleteBtn() {
        // Existing key bindings and the delete listener are removed first, so actionDelete ends up
        // linked once, to F4 on key release.
        btnDelete.resetKeyboardActions();
        btnDelete.removeActionListener(actionDelete);
        linkActionToButton(actionDelete, btnDelete, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true));
    }

    public void addClearAllModificationButton(ArrayList<JABSButton> listToolBar) {
        btnClearModifications = new JABSButton(true);
        btnClearModifications.setText(res.getString("btnClearModifications_Text"));
        btnClearModifications.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/clear.gif"));
        btnClearModifications.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        btnClearModifications.setEnabled(false);
        btnClearModifications.setName("btnClearModifications");
        AbstractAction clearModificationsAction = new AbstractAction("clearModifications") {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionClearModifications();
            }
        };
        linkActionToButton(clearModificationsAction, btnClearModifications, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, true));
        listToolBar.add(btnClearModifications);
    }

    public void actionClearModifications() {
        // Closing or cancelling the confirmation leaves all rows unchanged.
        int returnVal = JOptionPane.showConfirmDialog(getParentFrame(), res.getString("msgClearModifications"),
                res.getString("msgWarning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
        if (returnVal != JOptionPane.OK_OPTION) {
            return;
        }

        // Only selected rows are processed. Each maps to its model row, has its modifications set
        // to null, and is written back through updateObject. A constraint failure on one row is
        // only logged, and the loop goes on to the next row.
        final int[] selectedRows = table.getSelectedRows();
        final List<UniqueItem> uiList = new ArrayList(selectedRows.length);
        for (int i = 0; i < selectedRows.length; i++) {
            final int modelRow = table.convertViewRowToModelRow(selectedRows[i]);
            final DTOUniqueItemReturnToStock dtoUI = (DTOUniqueItemReturnToStock) getTableModel()
                    .getObjectAt(modelRow);
            dtoUI.getUniqueItem().setAllUniqueItemModifications(null);
            try {
                getTableModel().updateObject(modelRow, dtoUI);
            } catch (TableModelConstraintException e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            uiList.add(dtoUI.getUniqueItem());
        }
    }

    public void actionMarkAll() {
        // This needs at least one row, because the interval runs from 0 to rowCount - 1. The
        // toolbar disables this button for an empty grid.
        table.setRowSelectionInterval(0, tableModel.getRowCount() - 1);
        refreshToolbar();
    }

    public void actionUnmarkAll() {
        table.getSelectionModel().clearSelection();
        refreshToolbar();
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ReturnToStockOrRagInBatchTableModel(ReturnToStockOrRagInBatchTableModel.TableTab.RETURN_TO_STOCK);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Model columns 9, 12 and 15 to 36 get no view column, so their values stay hidden. The
        // second argument is the preferred width in pixels, and model column 37 comes last.
        final TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 108));
        tcm.addColumn(new TableColumn(1, 74));
        tcm.addColumn(new TableColumn(2, 52));
        tcm.addColumn(new TableColumn(3, 72));
        tcm.addColumn(new TableColumn(4, 74));
        tcm.addColumn(new TableColumn(5, 55));
        tcm.addColumn(new TableColumn(6, 80));
        tcm.addColumn(new TableColumn(7, 69));
        tcm.addColumn(new TableColumn(8, 82));
        tcm.addColumn(new TableColumn(10, 89));
        tcm.addColumn(new TableColumn(11, 81));
        tcm.addColumn(new TableColumn(13, 75));
        tcm.addColumn(new TableColumn(14, 75));
        tcm.addColumn(new TableColumn(37, 75));

        return tcm;
    }

    @Override
    protected void configureTable() {
        // The combo is created once and reused as column 8's editor, and onTableItemSelected
        // refills it per row.
        if (cmbQualityGrade == null) {
            cmbQualityGrade = QualityGradeComboBox.createComboBox(false, false);
        }
        // The column is looked up by model index, and the null check skips setup if column 8 is
        // absent.
        TableColumn qualityGradeColumn = table.getDataModelColumn(8);
        if (qualityGradeColumn != null) {
            qualityGradeColumn.setMinWidth(80);
            qualityGradeColumn.setCellEditor(new MyComboBoxCellEditor(cmbQualityGrade));
        }
        // Model column 10 uses the residual-value editor, which is a static field of the table
        // model.
        table.getDataModelColumn(10).setCellEditor(ReturnToStockOrRagInBatchTableModel.residualValueCellEditor);
        myCurrencyCellRenderer = new ReturnToStockOrRagInBatchTableModel.MyCurrencyCellRenderer(table);
        myCurrencyCellRenderer.configure();

        // Model column 16 is not in the column model: it gets the timestamp renderer for when it is
        // shown.
        table.getDataModelColumn(16).setCellRenderer(table.new TimestampRenderer());
    }

    @Override
    public Collection<UniqueItem> getCollection(SelectionCriteria conditions) throws Exception {
        // Returns the rows already scanned into the model; no server query is made here.
        return tableModel.getDataArray();
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new MyDataEntryDialog(getAccessLevel(), tableModel);
    }

    // A generic data-entry dialog over this panel's table model, titled from the enclosing panel's
    // bundle.
    private class MyDataEntryDialog extends JDataEntryDialog {

        public MyDataEntryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(ReturnToStockInBatchTable.this.res.getString("titleReturnToStock"));
        }

        @Override
        protected JABSPresentationObjectGeneric<UniqueItem> createPresentationObject() {
            return new JABSPresentationObjectGeneric<>();
        }
    }

    @Override
    protected void openDialog(int mode) throws Exception {
        // An open dialog must agree to be destroyed first. If it refuses, no new dialog opens.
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
        // Closing the data-entry dialog also shuts down the ID-code field's reader.
        txtPrimaryID.shutdown();
    }
    
    public void closeCOMPorts() {
        // Stops device reading and locks the field. openCOMPorts reverses this, but only at access
        // level 0.
        txtPrimaryID.stopReading();
        txtPrimaryID.setEditable(false);
        txtPrimaryID.setEnabled(false);
    }
    
    public void openCOMPorts() {
        if (getAccessLevel() == 0) {
            txtPrimaryID.startReading(); 
            txtPrimaryID.setEditable(true);
            txtPrimaryID.setEnabled(true);
        }
    }
    
    public ArrayList<UniqueIdConfiguration> getUniqueIdConfigurations() {
        // Configurations are filtered by package type and by the current business unit's ID.
        final SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
        sc.addCondition("businessUnit", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
        try {
            return ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailed_to_retrieve"));
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            // A Swing Timer repeats by default, so stopping it here makes each colour signal last
            // one interval.
            if (timer.isRunning()) {
                timer.stop();
            }
            resetIDCodeFieldStatus();
            getFooterPanel().setBackground(savColor);

            // Switch the scan signal light off.
            ABSSettings.sendEventSignalLightScanALLOff();
        }
    }

    // Does nothing on an empty grid. Otherwise it resets the field first, then removes every row
    // only if the user confirms with OK.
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
        // Undoes the lock that actionScanPerformed sets at the start of each scan, clears the
        // text, and returns focus for the next read.
        txtPrimaryID.setEditable(true);
        txtPrimaryID.setBackground(savColor);
        txtPrimaryID.setText("");
        txtPrimaryID.requestFocus();
    }

    public void actionScanPerformed(ScanEvent event) {
        // The field stays non-editable while the item is looked up, and every exit path calls
        // resetIDCodeFieldStatus.
        txtPrimaryID.setEditable(false);
        if (event.isScanOk()) {
            final String idCode = event.getIDCode();
            try {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The lookup uses the parent form's stockroom ID and the scanned code.
                DTOUniqueItemReturnToStock dtoUI = ProxyAppServer.getInstance().getScanMgr().
                        getUniqueItemForReturnToStockInBatch(ReturnToStockHelper.getStockroomId(getParentPresentationObject()), idCode, true);
                // On success the footer turns OK-coloured, the row is added, and the method
                // returns early so the error colouring below is skipped.
                if (validateUI(dtoUI)) {
                    timer.start();
                    getFooterPanel().setBackground(ABSScanSettings.COLOR_OK);
                    addScannedItemToGrid(dtoUI);
                    resetIDCodeFieldStatus();
                    return;
                } else {
                    resetIDCodeFieldStatus();
                }
                // The rejected path marks the event as failed and shows the error colour until the
                // timer fires.
                event.setScanOk(false);
                timer.start();
                getFooterPanel().setBackground(ABSScanSettings.COLOR_ERROR);
            } catch (Exception e) {
                // Scan and no-data errors show their own message. Any other exception goes to the
                // generic handler.
                if (e instanceof ScanException | e instanceof NoDataFoundException) {
                    JOptionPane.showMessageDialog(null, e.getMessage(), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                } else {
                    // Only the first stack frame is kept before the generic handler shows the
                    // exception.
                    StackTraceElement[] noStack = {e.getStackTrace()[0]}; // To remove the long message
                    e.setStackTrace(noStack);
                    ExceptionHandler.handleWithDialog(e, "");
                }
                resetIDCodeFieldStatus();
                event.setScanOk(false);
                timer.start();
                getFooterPanel().setBackground(ABSScanSettings.COLOR_ERROR);
                return;
            } finally {
                // The wait cursor is reset here even on the early returns above.
                this.setCursor(Cursor.getDefaultCursor());
            }
        } else {
            // A failed read turns the footer red and shows the event's error message, and no
            // lookup is made.
            timer.start();
            getFooterPanel().setBackground(ABSScanSettings.COLOR_ERROR);
            JOptionPane.showMessageDialog(null, event.getErrorMessage(),
                    res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            resetIDCodeFieldStatus();
        }
    }

    public void addScannedItemToGrid(DTOUniqueItemReturnToStock dtoUi) {
        ArrayList scannedItems = tableModel.getDataArray();
        
        try {
            // The server fills the determined values into the DTO before it becomes a row. If that
            // fails, the error is reported and the row is still added.
            ProxyAppServer.getInstance().getReturnToStockMgr().fillDeterminedValues(dtoUi);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        scannedItems.add(dtoUi);
        // The grown list is set back so the model takes the new row.
        tableModel.setDataArray(scannedItems);
    }
    
    private boolean validateUI(DTOUniqueItemReturnToStock dtoUI) throws Exception {
        long stockroomId = ReturnToStockHelper.getStockroomId(getParentPresentationObject());
        // Without a stockroom (ID 0 or below) nothing can be returned, so the Return button is
        // disabled and the scan is rejected.
        if (stockroomId <= 0) { 
            btnReturn.setEnabled(false);
            return false;
        }
        // This uses the row count from before the current item is added.
        btnReturn.setEnabled(getAccessLevel() == 0 && tableModel.getRowCount() != 0);
        
        // Checks run in this order: stockroom validation, the emblem check (which can reject), the
        // modifications form, and finally the duplicate check, whose result decides acceptance.
        ReturnToStockHelper.validateUIForReturnToStock(dtoUI, stockroomId);
        UniqueItem ui = dtoUI.getUniqueItem();
        
        if (!ReturnToStockHelper.checkEmblems(ui, getParentFrame())) {
            return false; 
        }
        checkModifications(ui);
        
        return ReturnToStockHelper.checkAlreadyScannedItems(ui, tableModel.getDataArray());
    }
    
    // Runs inside validateUI after the emblem check. The form opens only when EDITMODIFICATIONS or
    // MODIFICATIONPERSCAN is 0 and the item has modifications.
    public void checkModifications(UniqueItem ui) throws Exception { 
        // A missing item, status or status code skips the check without error.
        if (ui == null || ui.getStatus() == null || ui.getStatus().getCode() == null) return;
        // Only items with status code "20" or "30" are offered for clearing modifications
        if ((settings.getSsEDITMODIFICATIONS() == 0 || settings.getSsMODIFICATIONPERSCAN() == 0)
                && (ui.getStatus().getCode().equals("20") || ui.getStatus().getCode().equals("30"))) {
            
            boolean hasModifications = !ReturnToStockHelper.getModifications(ui).isEmpty(); 
            
            if (hasModifications) {
                clearForm = new ClearModificationsForm(getParentFrame(), ui, false);
                // Both closing and closed refresh the grid, so closing the window can trigger two
                // refreshes.
                clearForm.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) { 
                        refreshGrid(); 
                    }
                    @Override
                    public void windowClosed(WindowEvent e) {
                        refreshGrid(); 
                    }
                });
                clearForm.setVisible(true);
            }
        } else {
            return; 
        }
    }
    
    public void refreshGrid() {
        actionRefresh(); 
    }
    
    @Override
    public boolean actionDestroy() {
        // The reader is stopped and shut down before the superclass destroy runs.
        txtPrimaryID.stopReading();
        txtPrimaryID.shutdown(); 
        return super.actionDestroy();
    }
}
