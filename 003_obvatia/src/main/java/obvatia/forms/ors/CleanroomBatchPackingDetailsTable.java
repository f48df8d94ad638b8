/*
 * Shows the detail rows of one cleanroom batch, loaded from the application server, as a table
 * whose clean counts can be edited, saved back or reverted by reloading. Typing a new count on a
 * row that needs sterilization opens a sterilization run dialog, and closing that dialog rewrites
 * the row's counts. The save and cancel buttons follow a shared dirty flag: "text" property
 * changes set it, and both save and cancel clear it. The box label and sterilization report
 * buttons depend on the current selection and on a server lookup, and report printing runs on its
 * own daemon thread. actionDestroy releases the dialogs and listeners this panel registered.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.SterilizationRun;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.ors.CleanroomBatchPackingDetailsTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CleanroomBatchPackingDetailsTable extends JABSTablePanel implements PropertyChangeListener {
    /**
     * This initializer runs only after the super constructor returns, so the bundle is assigned
     * again here after getButtonsToolBarSpecial has already set it.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
    /**
     * The batch whose ID drives every server call here; getCollection returns null while it is
     * null.
     */
    private DTOCleanroomBatch cleanRoomBatch;

    private JABSButton btnCancel;
    private JABSButton btnSave;

    /**
     * Holds at most one sterilization dialog: openSterilizationRun disposes the previous one
     * before creating a new one, and actionDestroy disposes the last one.
     */
    private SterilizationRunEntryCleanroomBatchDialog sterilizationRunDialog;
    private JABSButton btnBoxLabel;
    private JABSButton btnSterilizationReport;
    /**
     * Like sterilizationRunDialog, replaced on each F9 press after disposing the previous one.
     */
    private CleanroomBoxLabelPrintingDialog boxLabelDialog;

    // Listeners raised
    private ActionListener btnCancelActionListener;
    /**
     * The listener fields have no initializers, so the values assigned during super construction
     * survive; they are kept so actionDestroy can remove the same instances.
     */
    private ActionListener btnSaveActionListener;
    private AbstractAction actionOpenBoxLabel;
    private AbstractAction actionSterilizationReport;
    private ListSelectionListener listSelectionListener;

    /**
     * At this point the super constructor has already built the toolbar buttons and the table
     * model, which is why the buttons and tableModel can be used below.
     */
    public CleanroomBatchPackingDetailsTable(DTOCleanroomBatch cleanRoomBatch) {
        super(false, 96);

        this.cleanRoomBatch = cleanRoomBatch;

        // Disable sterilization report if there were no items loaded for the table
        if(tableModel.getRowCount() == 0) {
            // The report button stays disabled until a selection change re-evaluates it through
            // EnableDisableButtons.
            btnSterilizationReport.setEnabled(false);
        }

        setTitle(res.getString("titleCleanRoomBatchDetails"));

        // All this will always trigger update -> button enable/disable... only if a table item is selected!
        onTableItemSelected();

        // The dirty flag is cleared only after the listeners above are attached and before
        // populate, so the table starts in the unchanged state.
        somethingChanged = false;

        // When something changes (cells only) we set appropriate state
        table.addPropertyChangeListener(this);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                            @Override
                            public void valueChanged(ListSelectionEvent e) {
                                // Converts the selected view row to a model row through the
                                // sorter, so the correct DTO is found even when the table is
                                // sorted.
                                int selected = ((ABSTableSorter)table.getModel()).getModelRow(table.getSelectedRow());
                                DTOCleanroomBatchDetails cleanroomBatchDetailsDto = (DTOCleanroomBatchDetails) tableModel.getObjectAt(selected);
                                EnableDisableButtons(cleanroomBatchDetailsDto);
                            }
                        });

        // Loading happens last, after all listeners are registered.
        populate();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // No entry dialog exists for this table; rows are edited in place only.
        return null;
    }

    @Override
    public CleanroomBatchPackingDetailsTableModel getTableModel() {
        return (CleanroomBatchPackingDetailsTableModel) super.getTableModel();
    }

    @Override
    protected IABSTableModel initTableModel() {
        // Wraps the model so that a count edit can trigger the sterilization dialog before the
        // value is stored.
        return new CleanroomBatchPackingDetailsTableModel() {
            @Override
            public void setValueAt(Object value, int row, int col) {                
                // Moving focus back to the table ends the editor before the value is processed.
                if(CleanroomBatchPackingDetailsTable.this.getTable().isEditing()) {
                    // We receive value (and it will be forced) AFTER cell IS edited (because of EditorListener, focus is requested)
                    CleanroomBatchPackingDetailsTable.this.getTable().requestFocus();
                }
                
                // Value can be null (?!) in case of "focus lost"
                if(value != null) {
                    // Retrieve actual object edited
                    DTOCleanroomBatchDetails dto = (DTOCleanroomBatchDetails) getObjectAt(row);
                    
                    // If final value NOT equal with current one and we have to run the sterilization... well we do not accept
                    // non-numeric entry because of the tableModel casting.
                    int valueTyped = ((Integer)value).intValue();
                    // The dialog opens only when the typed count differs from the stored countOut
                    // and the row needs sterilization, with the redisplay flag true when a count
                    // already existed. Example: countOut 0 and typed 5 opens it with false;
                    // countOut 3 and typed 5 opens it with true; typing 3 again opens nothing.
                    if(valueTyped != dto.getCountOut() && dto.isSterilizationRequired()) {
                        openSterilizationRun(dto, (dto.getCountOut() != 0), row);
                    }
                }                
                // The value is stored in every case, including null and unchanged values.
                super.setValueAt(value, row, col);
            }
        };
    }
    
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Each TableColumn maps a model column index to a width of 75 or 150. Model columns 3, 9
        // and 11 get no column and are never shown, so the 15 view positions do not match model
        // indices one to one.
        TableColumnModel tcm = new DefaultTableColumnModel();
        
        // never change the order of columns!!
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(4, 150));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 75));
        tcm.addColumn(new TableColumn(7, 150));
        tcm.addColumn(new TableColumn(8, 75));
        tcm.addColumn(new TableColumn(10, 75)); 
        tcm.addColumn(new TableColumn(12, 75)); 
        tcm.addColumn(new TableColumn(13, 75));
        tcm.addColumn(new TableColumn(14, 75)); 
        tcm.addColumn(new TableColumn(15, 75));
        tcm.addColumn(new TableColumn(16, 75));
        tcm.addColumn(new TableColumn(17, 150));
        
        return tcm;
    }

    @Override
    public Collection<DTOCleanroomBatchDetails> getCollection(SelectionCriteria conditions) throws Exception {
        // Returns null, not an empty collection, when no batch is set.
        Collection<DTOCleanroomBatchDetails> result = null;
        
        if (cleanRoomBatch != null) {   
            // The rows come from the server view for this batch ID, with the extra flag passed as
            // true.
            result = ProxyAppServer.getInstance().getOrsMgr().getCleanroomBatchViewContents(cleanRoomBatch.getID(), true);
        }

        return result;
    }
    
    @Override
    public void deleteRecord(long id) throws Exception {
        // never
    }

    @Override
    protected ArrayList<JABSButton> getButtonsToolBarSpecial() {
        // Called from the super constructor, before field initializers have run
        res = ABSResourceBundle.getBundle("CleanRoomBatchPacking_Res");
        // Save and cancel are added in that order, and neither can be reached by Tab.
        ArrayList<JABSButton> listToolBar = new ArrayList<JABSButton>();
        
        btnSave = new JABSSaveButton(true);
        btnSave.setToolTipText(res.getString("btnSave"));
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSaveActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        };
        btnSave.addActionListener(btnSaveActionListener);
        listToolBar.add(btnSave);
        
        btnCancel = new JABSCancelButton(true);
        btnCancel.setToolTipText(res.getString("btnCancel_ToolTipText"));
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancelActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        };
        btnCancel.addActionListener(btnCancelActionListener);
        listToolBar.add(btnCancel);
        
        return listToolBar;
    }
    
    @Override
    protected ArrayList<JABSButton> getButtonsToolBarOthers() {
        // Extends the super class's list, so the inherited buttons stay first.
        ArrayList<JABSButton> listToolBar = super.getButtonsToolBarOthers();
        
        // BOX LABEL
        btnBoxLabel = new JABSButton(true);
        btnBoxLabel.setToolTipText(res.getString("btnF9BoxLabel"));
        btnBoxLabel.setText(res.getString("btnF9BoxLabel"));
        btnBoxLabel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/CleanroomBoxLabel.png"));
        actionOpenBoxLabel = new AbstractAction("OpenBoxLabel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                openBoxLabelDialog();
            }
        };
        // F9 opens the box label dialog; the final true binds the key stroke to key release, not
        // press.
        linkActionToButton(actionOpenBoxLabel,
                btnBoxLabel, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true));
        listToolBar.add(btnBoxLabel);
        
        // STERILIZATION REPORT
        btnSterilizationReport = new JABSButton(true);
        btnSterilizationReport.setToolTipText(res.getString("btnSterilizationReport"));
        btnSterilizationReport.setText(res.getString("btnSterilizationReport"));
        btnSterilizationReport.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printreport.gif"));
        actionSterilizationReport = new AbstractAction("actionSterilizationReport"){
            @Override
            public void actionPerformed(ActionEvent e) {
                sterilizationReport();
            }
        };
        // Ctrl+S prints the sterilization report, also bound on key release.
        linkActionToButton(actionSterilizationReport, btnSterilizationReport, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, true));
        listToolBar.add(btnSterilizationReport);
        
        return listToolBar;
    }

    /**
     * The report button is enabled only when the server finds a sterilization run for this batch
     * and row. If the lookup throws, the exception is handled and str stays null, so the button
     * ends up disabled.
     */
    private void EnableDisableButtons(DTOCleanroomBatchDetails dto) {
        SterilizationRun str = null;
        try {
            str = ProxyAppServer.getInstance().getOrsMgr().findSterilizationRunForCleanroomBatchOrItem(cleanRoomBatch.getID(), dto, false);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        if(str == null) {
            btnSterilizationReport.setEnabled(false);
        } else {
            btnSterilizationReport.setEnabled(true);
        }
    }
    
    private void openBoxLabelDialog() {
        // Any previous box label dialog is disposed first, so only one is open at a time.
        if (boxLabelDialog != null) {
            boxLabelDialog.dispose();
        }

        int selected = ((ABSTableSorter)table.getModel()).getModelRow(table.getSelectedRow());
        DTOCleanroomBatchDetails cleanroomBatchDetailsDto = (DTOCleanroomBatchDetails) tableModel.getObjectAt(selected);

        // The dialog gets the selected row's DTO and the batch ID, not the whole batch.
        boxLabelDialog = new CleanroomBoxLabelPrintingDialog(getParentFrame(), cleanroomBatchDetailsDto, cleanRoomBatch.getID());
        boxLabelDialog.setVisible(true);
    }

    private void onTableItemSelected() {
        // Box label is enabled only when exactly one row is selected; with zero or several rows it
        // is disabled.
        listSelectionListener = ev -> btnBoxLabel.setEnabled(table.getSelectedRowCount() == 1);
        table.getSelectionModel().addListSelectionListener(listSelectionListener);
    }
    
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        
        // Enables box label whenever the model has rows, regardless of selection; the next
        // selection change applies the single-row rule again.
        btnBoxLabel.setEnabled(tableModel.getRowCount() == 0 ? false : true);
        
        boolean enableBtn = isSomethingChanged();
        
        // The null checks keep this from failing if it runs before the toolbar buttons exist.
        if(btnSave != null) {
            btnSave.setEnabled(enableBtn);
        }  
        
        if(btnCancel != null) {
            btnCancel.setEnabled(enableBtn);
        }  
    }
    
    public boolean actionSave() {
        try {
            // Editing is ended first so the data read on the next line reflects the table's
            // current values.
            cancelEditing();
            
            List<DTOCleanroomBatchDetails> data = (List<DTOCleanroomBatchDetails>) getTableModel().getDataArray();
            // Batch status 7 is passed to the server as true, and any other status as false.
            boolean batchStatus = (cleanRoomBatch.getBatchStatus() == 7) ? true : false;
            ProxyAppServer.getInstance().getOrsMgr().updateCleanCountsForCleanroomBatch(cleanRoomBatch.getID(), data, batchStatus);
            
            // After saving, the report button is re-evaluated for each row needing sterilization,
            // in list order, so its final state reflects the last such row.
            for (DTOCleanroomBatchDetails dto : data) {
                if(dto.isSterilizationRequired()){
                    EnableDisableButtons(dto);
                }
            }
        } catch (ServerArchipelException e) {
            // Only ServerArchipelException is caught here; after it is handled the table still
            // reloads and the dirty flag is cleared.
            ExceptionHandler.handle(e);
        }
        
        populate();
        
        setSomethingChanged(false);
        
        // Always returns true, even when the server call failed.
        return true;
    }
    
    protected void actionCancel() {
        cancelEditing();
        // Reloading from the server discards every unsaved local edit.
        populate();
        
        setSomethingChanged(false);
    }
    
    @Override
    protected void configureTable() {       
        // Column 16 is coloured by MyColorCellRenderer, and column 13 gets the numeric editor.
        table.setCellRenderer(16, new MyColorCellRenderer());
        
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6, true, null, 99999L, false);
        table.setCellEditor(13, nce);
    } 
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only check for "text" property
        if(evt.getPropertyName().equals("text")) {
            // Any other property change leaves the dirty flag as it is.
            setSomethingChanged(true);
        }
    }

    /**
     * Returns if something has been changed
     * 
     * @return
     */
    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    /**
     * Main method to set if something has changed for the table. It will be appropriate to change state in some other ways.
     * 
     * @param somethingChanged 
     */
    public void setSomethingChanged(boolean somethingChanged) {
        // Unlike refreshToolbar, this does not check the buttons for null, so it must not be
        // called before the toolbar is built.
        this.somethingChanged = somethingChanged;
        
        // Main target to change state for
        // Manage state for buttons
        btnSave.setEnabled(somethingChanged);
        btnCancel.setEnabled(somethingChanged);
    }
    /**
     * Declared without an initializer, so a value set during super construction is kept.
     */
    private boolean somethingChanged;
    
    /**
     * Colours a row's cell from its diff: green when diff is zero or less, yellow when diff is
     * positive and either countOut or scanOut is positive. Example: diff 3 with countOut 0 and
     * scanOut 0 keeps the default background.
     */
    public class MyColorCellRenderer extends DefaultTableCellRenderer
    {
            @Override
            public Component getTableCellRendererComponent( JTable table,Object value,boolean isSelected,boolean hasFocus,int row, int col )
            {
                // Drop the colour kept from the previous row so the default background applies
                setBackground(null);
                // The default renderer is called after the reset so its own colours are applied
                // first and then overridden below.
                Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, col );
                // diffCountOut
                int modelRow = (table instanceof JABSTable) ? ((JABSTable) table).convertViewRowToModelRow(row) : row; 
                DTOCleanroomBatchDetails dto = (DTOCleanroomBatchDetails) getTableModel().getObjectAt(modelRow);
                if(dto != null) {
                    int diff = dto.getDiff();
                    if(diff <= 0){
                       comp.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
                    } else if(diff > 0 && (dto.getCountOut() > 0 || dto.getScanOut() > 0)){
                       comp.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
                    } 
                }                
                return comp;
            }
    }
    
    /**
     * selectedRow is the model row passed to setValueAt, and the close handler uses it to write
     * the DTO back.
     */
    private void openSterilizationRun(final DTOCleanroomBatchDetails cleanroomBatchDetailsDto, boolean redisplaySterilizationForCurrentProduct, final int selectedRow) {
        if (sterilizationRunDialog != null) {
            sterilizationRunDialog.dispose();
        }

        sterilizationRunDialog = new SterilizationRunEntryCleanroomBatchDialog(cleanRoomBatch.getID(), cleanroomBatchDetailsDto, redisplaySterilizationForCurrentProduct) {           
            @Override
            public boolean actionsBeforeClosing() {
                // The row is rewritten on every close before the dialog's own closing logic runs.
                updateCurrentRowAfterSterilizationRunDialogIsClosed(cleanroomBatchDetailsDto);

                // The returned false is passed back to the dialog's closing logic.
                return false;
            }

            private void updateCurrentRowAfterSterilizationRunDialogIsClosed(DTOCleanroomBatchDetails cleanroomBatchDetailsDto) {
                int oldValue = cleanroomBatchDetailsDto.getOldCountOut();
                // The new diff is computed before countOut is reset. Example: countOut 10,
                // oldCountOut 4 and diff -2 give countOut 4, oldCountOut 4 and diff 8.
                int newDiffCountOut = (cleanroomBatchDetailsDto.getDiff() + cleanroomBatchDetailsDto.getCountOut());
                
                cleanroomBatchDetailsDto.setCountOut(oldValue);
                cleanroomBatchDetailsDto.setOldCountOut(oldValue);
                cleanroomBatchDetailsDto.setDiff(newDiffCountOut);             
                try {
                    // Writing the DTO back through the model makes the table show the new counts.
                    CleanroomBatchPackingDetailsTable.this.tableModel.updateObject(selectedRow, cleanroomBatchDetailsDto);
                } catch (TableModelConstraintException ex) {
                    ExceptionHandler.handle(ex);
                }
            }
        };

        sterilizationRunDialog.setVisible(true);
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        // Both dialogs are disposed and cleared, then every listener this panel registered is
        // detached before the super class cleans up.
        if (sterilizationRunDialog != null) {
            sterilizationRunDialog.dispose();
            sterilizationRunDialog.actionDestroy();
            sterilizationRunDialog = null;
        }

        if (boxLabelDialog != null) {
            boxLabelDialog.dispose();
            boxLabelDialog = null;
        }
        btnSave.removeActionListener(btnSaveActionListener);
        btnSaveActionListener = null;
        btnCancel.removeActionListener(btnCancelActionListener);
        btnCancelActionListener = null;
        
        // The F9 binding is removed with the same key stroke it was registered with.
        unlinkActionFromButton(actionOpenBoxLabel, btnBoxLabel, KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true));
        
        if(listSelectionListener != null) {
            table.getSelectionModel().removeListSelectionListener(listSelectionListener);
            listSelectionListener = null;
        }
        table.removePropertyChangeListener(this);
        
        return super.actionDestroy(poolJPO);
    }
    
    /**
     * Print selected sterilization report
     */
    private void sterilizationReport() {
        //First get selected Sterilization Run Detail and pass it to the report
        int selected = ((ABSTableSorter) table.getModel()).getModelRow(table.getSelectedRow());
        // Uses the same view-to-model conversion as the selection listener, and stops silently
        // when no DTO is found.
        DTOCleanroomBatchDetails cleanroomBatchDetailsDto = (DTOCleanroomBatchDetails) tableModel.getObjectAt(selected);
        
        if(cleanroomBatchDetailsDto == null) return;       
        
        try {
            (new MySterilizationReportThread(cleanroomBatchDetailsDto)).start();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }
    
    /**
     * One thread is created per report request, and each one prints a single row's report.
     */
    private class MySterilizationReportThread extends Thread {
        DTOCleanroomBatchDetails cleanroomBatchDetailsDto;
        
        MySterilizationReportThread(DTOCleanroomBatchDetails cleanroomBatchDetailsDto) throws RemoteException {
            // As a daemon, the thread does not keep the JVM alive while a report is still
            // printing.
            setDaemon(true);  
            this.cleanroomBatchDetailsDto = cleanroomBatchDetailsDto;
        }
        
        @Override
        public void run() {
            try {
                if (cleanroomBatchDetailsDto != null) {   
                    ReportEngineNew ren = new ReportEngineNew("SterilizationReport.rpt");
                                    
                    // The delivery date is turned into a java.sql.Date, so String.valueOf below
                    // gives the yyyy-mm-dd form.
                    Date rptDate = new Date(cleanroomBatchDetailsDto.getDeliveryDate().getTime());
                    String dpDesc = cleanroomBatchDetailsDto.getConsPointName();

                    ren.setParameter("{?PARAM_DELIVERY_DATE}", String.valueOf(rptDate));
                    ren.setParameter("{?PARAM_CONSUMPTION_POINT_DESC}", dpDesc);
                    // The delivery date, the consumption point name and layout 1 are the only
                    // report parameters set.
                    ren.setParameter("{?PARAM_LAYOUT}", String.valueOf(1));

                    // The copy count comes from the report itself, and the printer setup comes
                    // from the workstation settings.
                    PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "CleanroomBatchPacking", true, ren.getNoOfCopies(), ABSSettings.getWorkstationSettings());
                } 
            } catch (Exception ex) {
                // Any failure, including a missing delivery date, is handled here, so it never
                // escapes the thread.
                ExceptionHandler.handle(ex);
            }
        }
    }
}
