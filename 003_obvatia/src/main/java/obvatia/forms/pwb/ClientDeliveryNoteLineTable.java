/*
 * Shows and edits the lines of one client delivery note inside a parent form, and keeps the
 * toolbar buttons in step with the selected line and its note. Deleting a line removes it on the
 * server through the PWB manager, then from the line list of the note selected in the surrounding
 * ClientDeliveryNoteDialog. The F9 zero-lines action asks the server for counting lines, adds
 * those not already in the grid, sorts, and opens the quantity cell of the first row for editing.
 * The enabled state of the add, duplicate and zero-lines buttons depends on the access level and
 * on whether the note is closed, and the last computed state is stored so a later parent change
 * can only narrow it.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.exceptions.RecordChangedException;
import obvatia.models.pwb.ClientDeliveryNoteLineTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself as listener on its own table's selection so that every selection change
 * re-evaluates the buttons through refreshButtons.
 */
public class ClientDeliveryNoteLineTable extends JABSTablePanel implements ListSelectionListener {
    /**
     * getButtonsToolBarSpecial and refreshButtons reload these bundles when the fields are still
     * null, which happens if they run before the field initializers have run.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
    ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
    protected JABSPresentationObject parentDataEntryForm;
    AmountCellRenderer priceRenderer;
    /**
     * Set from outside and handed to every ClientDeliveryNoteLineDialog that createDataEntryDialog
     * builds.
     */
    private boolean isAcceptAllProducts;
    /**
     * Last add/duplicate state computed by setAddAndDuplicateButtonsEnabled;
     * setAddAndDuplicateButtonsEnabledWhenChangingParent ANDs it with its own flag.
     */
    private boolean oldEnabled;
    /**
     * Same role as oldEnabled, but for the zero-lines button.
     */
    private boolean oldEnabledz;

    /**
     * Created in getButtonsToolBarSpecial and null until that runs, so the setters below check for
     * null before using it.
     */
    private JABSButton btnZeroLines;

    public ClientDeliveryNoteLineTable(JABSPresentationObject parentDataEntryForm, int config) {
        super(false, config);
        setTitle(res.getString("titleDeliveryNoteLineTable"));
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        this.parentDataEntryForm = parentDataEntryForm;
        // Attached before populate so that rows selected while the table fills already trigger
        // refreshButtons.
        table.getSelectionModel().addListSelectionListener(this);

        // Without a parent form the panel keeps the access level that the superclass gives it.
        if (parentDataEntryForm != null) {
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        }

        populate();
    }

    public ClientDeliveryNoteLineTable(JABSPresentationObject parentDataEntryForm) {
        this(parentDataEntryForm, 103);
    }

    /**
     * Replaces the rows with the given list, which requires the model from initTableModel to be an
     * ABSPOChildTableModel.
     */
    public void populate(ArrayList data) {
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
        poChildTM.populate(data);
    }

    /**
     * Rows arrive through populate rather than from a query, so no collection is returned for any
     * criteria.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    /**
     * The server delete runs first, so if it throws, the master note's cached line list is left
     * unchanged.
     */
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getPWBMgr()
            .genericDelete(id, ClientDeliveryNoteLine.class);
        updateMasterTableModel(id);
    }

    /**
     * Keeps the note selected in the dialog's master table consistent with the server after a
     * delete. It only acts when the parent is a JClientDeliveryNote hosted by a
     * ClientDeliveryNoteDialog, and it removes at most one line, the first whose ID equals the
     * deleted ID.
     */
    private void updateMasterTableModel(long id) {
        if (parentDataEntryForm == null) {
            return;
        }

        if (parentDataEntryForm instanceof JClientDeliveryNote && parentDataEntryForm.getParentDataEntryForm() instanceof ClientDeliveryNoteDialog) {
            ClientDeliveryNoteDialog dialog = (ClientDeliveryNoteDialog)parentDataEntryForm.getParentDataEntryForm();
            ClientDeliveryNote obj= (ClientDeliveryNote)dialog.getTablePanel().getSelectedObject();
            ArrayList lines = obj.getClientDeliveryNoteLines();
            // A null or empty line list has nothing to remove.
            if (lines == null || lines.size() <= 0) {
                return;
            }
            
            Iterator it = lines.iterator();
            boolean lineFound = false;
            while (it.hasNext() && !lineFound) {
                ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine)it.next();
                if (cdl.getID() == id) {
                    lineFound = true;
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // lineFound ends the loop after the first match.
                    it.remove();
                }
            }
        }
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ClientDeliveryNoteLineDialog(getAccessLevel(), tableModel, isAcceptAllProducts);
    }

    protected IABSTableModel initTableModel() {
        return new ClientDeliveryNoteLineTableModel();
    }

    public void setCustomerAcceptsAllProducts(boolean isAcceptAllProducts) {
        this.isAcceptAllProducts = isAcceptAllProducts;
    }

    public boolean isCustomerAcceptsAllProducts() {
        return isAcceptAllProducts;
    }

    /**
     * Shows model columns 0, 1, 2, 4, 6, 7, 8 and 9 in that order with the given preferred widths.
     * Model columns 3 and 5, and any column above 9, get no view column.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(6, 60));
        tcm.addColumn(new TableColumn(7, 60));
        tcm.addColumn(new TableColumn(8, 60));
        tcm.addColumn(new TableColumn(9, 60));
        
        return tcm;
    }

    /**
     * Hands the customer field back to the parent's batchSelectionEnabled state, undoing the lock
     * applied in dialogOpened.
     */
    public void dialogClosed() {
        super.dialogClosed();
        if (parentDataEntryForm != null && parentDataEntryForm instanceof JClientDeliveryNote) {
            ((JClientDeliveryNote)parentDataEntryForm).setCustomerFieldEnabled(((JClientDeliveryNote)parentDataEntryForm).batchSelectionEnabled);
        }
    }

    /**
     * While a line dialog is open, the customer field is locked and the parent is marked as
     * changed.
     */
    public void dialogOpened() {
        super.dialogOpened();
        if (parentDataEntryForm != null) {
            if (parentDataEntryForm instanceof JClientDeliveryNote) {
                ((JClientDeliveryNote)parentDataEntryForm).setCustomerFieldEnabled(false);
            }
            getParentPresentationObject().setSomethingChanged(true);
        }
    }

    /**
     * Both states require access level 0. For example, enabled=true at access level 1 gives
     * en=false. The results are stored in oldEnabled and oldEnabledz before the buttons are
     * touched, so they are kept even when the buttons do not exist yet.
     */
    public void setAddAndDuplicateButtonsEnabled(boolean enabled, boolean enabledForZeroLines) {
        boolean en = enabled && getAccessLevel() == 0;
        boolean enz = enabledForZeroLines && getAccessLevel() == 0;
        oldEnabled = en;
        if (btnAdd != null) {
            btnAdd.setEnabled(en);
        }
        if (btnDuplicate != null) {
            btnDuplicate.setEnabled(en);
        }
        oldEnabledz = enz;
        if (btnZeroLines != null) {
            btnZeroLines.setEnabled(enz);
        }
    }

    /**
     * Can only narrow the stored state. If the last call to setAddAndDuplicateButtonsEnabled
     * stored oldEnabled=false, passing enabled=true still leaves add and duplicate disabled.
     */
    public void setAddAndDuplicateButtonsEnabledWhenChangingParent(boolean enabled, boolean enabledForZeroLineBtn) {
        if (btnAdd != null) {
            btnAdd.setEnabled(enabled && oldEnabled);
        }
        if (btnDuplicate != null) {
            btnDuplicate.setEnabled(enabled && oldEnabled);
        }
        if (btnZeroLines != null) {
            btnZeroLines.setEnabled(enabledForZeroLineBtn && oldEnabledz);
        }
    }

    /**
     * Selects the first row and starts editing the view column of model column 7, then makes the
     * editors of columns 7 and 9 start on a single click. The table must have at least one row,
     * because setRowSelectionInterval(0,0) throws IllegalArgumentException on an empty table.
     */
    public void startEditing() {
        table.requestFocus();
        table.setRowSelectionInterval(0,0);
        int selectedRow = table.getSelectedRow(); 
        int column7 = table.convertColumnIndexToView(7);
        // convertColumnIndexToView returns -1 for a hidden column. Requiring a value above 0 also
        // keeps column7-1 a valid index for the selection on the next line.
        if (column7 > 0) {
            table.setColumnSelectionInterval(column7-1, column7-1);
            table.setColumnSelectionInterval(column7, column7);
            table.editCellAt(selectedRow, column7);

            NumberCellEditor rce = (NumberCellEditor)table.getCellEditor(selectedRow, column7);
            rce.setClickCountToStart(1);
            table.setNextRowWhenStopEdit(false);
        }
        
        // Column 9 only has its click count changed and no edit is started. The same editor object
        // is registered for columns 7 and 9 in configureTable.
        int column9 = table.convertColumnIndexToView(9);
        
        if (column9 > 0) {
            
            NumberCellEditor rce = (NumberCellEditor)table.getCellEditor(selectedRow, column9);
            rce.setClickCountToStart(1);
        }
    }

    /**
     * Two lines count as the same if they have the same product code (compared with equals), the
     * same size definition ID and the same finishing method ID. The method returns true at the
     * first match. exists is never changed, so a full pass without a match returns false.
     */
    public boolean foundAlreadyExistingLines(ArrayList data, ClientDeliveryNoteLine cdnl) {
    	boolean exists = false;
    	if(data == null || data.size() == 0) return false;
    	Iterator it = data.iterator();
    	while (it.hasNext()) {
    		ClientDeliveryNoteLine c = (ClientDeliveryNoteLine)it.next();
    		if (( c.getProduct().getCode().equals(cdnl.getProduct().getCode())) && ( c.getSizeDefinition().getID() == cdnl.getSizeDefinition().getID()) && (c.getFinishingMethod().getID()== cdnl.getFinishingMethod().getID()) ){
    			return true;
    		}
    	}
    	return exists;
    }
    /**
     * The wait cursor is restored in the finally block on every path, including the early returns
     * and the caught exceptions.
     */
    public void actionAddZeroLines() {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            ClientDeliveryNote cdn = (ClientDeliveryNote)getParentObject();
            // No server call is made until the note has a customer and a client.
            if (cdn == null || cdn.getCustomer() == null || cdn.getClient() == null) {
                return ;
            }
            // The note's ID and timestamp are sent along, and the server can reject the request
            // with RecordChangedException, which is handled below. The delivery date travels as a
            // long from ABSUtil.fromDateToLong.
            ArrayList returnData = ProxyAppServer.getInstance().getPWBMgr().addClientDeliveryNoteLinesForCounting(cdn.getCustomer().getID(), cdn.getClient().getID(), cdn.getID(), cdn.getTimestamp(), ABSUtil.fromDateToLong(cdn.getDeliveryDate()));

            if (returnData == null || returnData.size() == 0) {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgNo_products_found1"),
                                              res.getString("msgWarning"),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            Iterator it = returnData.iterator();
            while (it.hasNext()) {
                ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine)it.next();
                // Each returned line is linked to the note before the duplicate check, and skipped
                // lines are linked too.
                cdnl.setClientDeliveryNote(cdn);
                if(!this.foundAlreadyExistingLines(tableModel.getDataArray(), cdnl)){
                	tableModel.addObject(cdnl);
                }
                
                // Lines of a note that already has a database ID get flag 'X'. Because this
                // follows the duplicate check, lines that were skipped are flagged as well.
                if (cdn.getID() > 0) {
                    cdnl.setDbFlag('X');
                }
            }

            if (getParentPresentationObject() instanceof JClientDeliveryNote) {
                ((JClientDeliveryNote)getParentPresentationObject()).setCustomerFieldEnabled(true);
            }
            ListSelectionModel selectionModel = table.getSelectionModel();
            selectionModel.clearSelection();
            // The table holds at least one row here, since every returned line was either added or
            // matched a line already in the grid.
            table.setRowSelectionInterval(0, 0);
            if (returnData.size() > 0) {
                // Sorting reorders the rows, so row 0 is selected again afterwards and
                // startEditing opens the cell of the row that is now first.
                table.sort();
                table.setRowSelectionInterval(0, 0);
                table.setColumnSelectionInterval(table.convertColumnIndexToView(7),
                                                 table.convertColumnIndexToView(7));
                startEditing();
            } else {
                JOptionPane.showMessageDialog(this,
                                              res.getString("msgNo_products_found1"),
                                              res.getString("msgWarning"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        } catch (RecordChangedException rce) {
            // The message names the user who changed the record and the time of the change, both
            // read from the exception's update info.
            ExceptionHandler.handle(rce,
                                    res.getString("msgNo_records_created_") + "\n" +
                                    res.getString("msgRecord_changed_by") +
                                    ProxyAppServer.getInstance().getSysUserName(rce.getPOUpdateInfo().getSystemUserID()) +
                                    res.getString("msgat") + rce.getPOUpdateInfo().getTimestamp(), true);
            return; 
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return; 
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    protected ArrayList getButtonsToolBarSpecial() {
        if (res == null) {
            res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
        }
        ArrayList listToolBar = new ArrayList();
        // The button is created here, which is the only place that assigns btnZeroLines.
        btnZeroLines = new JABSButton(true);
        btnZeroLines.setText("F9 " + res.getString("btnZeroLines_Text"));
        btnZeroLines.setToolTipText(res.getString("btnZeroLines_ToolTipText"));
        btnZeroLines.setTABTraverseable(false);
        btnZeroLines.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/AddZero.gif"));
        AbstractAction zeroLinesAction = new AbstractAction("zeroLines") {
            public void actionPerformed(ActionEvent e) {
                actionAddZeroLines();
            }
        };
        // The third argument makes F9 fire on key release. Because of WHEN_IN_FOCUSED_WINDOW, it
        // works anywhere in the window, not only when the button has focus.
        btnZeroLines.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true), "zeroLines");
        // The action map key is the action's NAME, "zeroLines", which must match the key put in
        // the input map above.
        btnZeroLines.getActionMap().put(zeroLinesAction.getValue(Action.NAME), zeroLinesAction);
        // A click and F9 reach the same method by separate paths.
        btnZeroLines.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAddZeroLines();
            }
        });

        listToolBar.add(btnZeroLines);
        return listToolBar;
    }

    public void valueChanged(ListSelectionEvent e) {
        refreshButtons();
    }

    /**
     * With no selected row, or a row that does not map to a model row, the method returns without
     * changing any button.
     */
    public void refreshButtons() {
        boolean fullAccess = getAccessLevel() == 0;
        int selected = table.getSelectedRow();
        if (selected < 0) return;
        int sel = table.convertViewRowToModelRow(selected);
        if (sel < 0) return;
        ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine)tableModel.getObjectAt(sel);
        ClientDeliveryNote cdn = (ClientDeliveryNote)getParentObjectSimple();

        boolean isNotClosed = false;
        boolean allowDelete = false;
        if (cdn != null) {
            isNotClosed = cdn.getClosingDate() == null;
        }

        if (cdl != null) {
            // A line can be deleted only when its counted-in, counted-out, scanned-in and
            // scanned-out quantities are all 0. A parent in mode 4 allows the delete regardless.
            allowDelete = cdl.getQtyCountedIn() == 0 &&
                          cdl.getQtyCountedOut() == 0 &&
                          cdl.getQtyScannedIn() == 0 &&
                          cdl.getQtyScannedOut() == 0;
        }

        if (allowDelete == false && getParentPresentationObject().getMode() == 4) {
            allowDelete = true;
        }

        boolean gridFilled = tableModel.getRowCount() != 0;
        // On an open note with full access the button reads Modify. Otherwise it turns into a View
        // button with the find icon.
        btnModify.setEnabled(gridFilled);
        if (btnModify.isEnabled()) {
            if (resButtons == null) {
                resButtons = ABSResourceBundle.getBundle("Buttons_Res");
            }
            if (isNotClosed && fullAccess) {
                btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Modify.gif"));
                btnModify.setText(resButtons.getString("btnModify"));
                btnModify.setToolTipText(resButtons.getString("btnModify_ToolTipText"));
                if (ABSSettings.isShowToolbarText()) {
                    btnModify.setABSText();
                }
            } else {
                btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
                btnModify.setText(resButtons.getString("btnView"));
                btnModify.setToolTipText(resButtons.getString("btnView_ToolTipText"));
                if (ABSSettings.isShowToolbarText()) {
                    btnModify.setABSText();
                }
            }

        }
        // Delete also requires rows in the grid, an open note and the quantity rule above. Add
        // needs only full access and an open note.
        btnDelete.setEnabled(fullAccess && gridFilled && isNotClosed && allowDelete);
        btnAdd.setEnabled(fullAccess && isNotClosed);
        if(btnDuplicate !=null)btnDuplicate.setEnabled(fullAccess && gridFilled && isNotClosed);
        // Zero lines additionally needs a parent note whose origin is 1.
        btnZeroLines.setEnabled(fullAccess && isNotClosed && cdn != null && cdn.getOrigin() == 1);
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        ClientDeliveryNote cdn = (ClientDeliveryNote)getParentObjectSimple();

        // Reads the note without a null check, so printing requires a parent note to be set.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblClientDeliveryNoteNumber"), cdn.getNoteNumber() + ""));
        return header;
    }

    /**
     * After the base refresh, add is disabled when there is no parent note to attach new lines to.
     */
    protected void refreshToolbar() {
        super.refreshToolbar();
        if (getParentObjectSimple() == null) {
            if (btnAdd != null) {
                btnAdd.setEnabled(false);
            }
        }
    }

    /**
     * Frees the customer field after a delete, as actionAddZeroLines does after adding lines.
     */
    protected void actionsAfterDelete() {
        super.actionsAfterDelete();
        if (parentDataEntryForm instanceof JClientDeliveryNote) {
            ((JClientDeliveryNote)parentDataEntryForm).setCustomerFieldEnabled(true);
        }
    }

    protected void configureTable() {
        super.configureTable();
        priceRenderer = new AmountCellRenderer();
        //            2     3     4     5      6     7    8     9    10   11    12    13            14            15
        // total,referenceClient,puht,tvaRate,prix,codeEAN,qteIn,obs,qteOut,codeTVA,idLDP, quantityCountedIn,quantityCountedOut,lineDeliveryPrice
        table.setCellRenderer(15, priceRenderer);

        // One editor instance serves both quantity columns, so single-click starting set on it in
        // startEditing applies to column 7 and column 9 alike.
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6, false, null, Long.valueOf(99999L), false);
        table.setCellEditor(7, nce);
        table.setCellEditor(9, nce);
    }

    /**
     * priceRenderer is only created in configureTable, so this method must be called after the
     * table has been configured.
     */
    public void setPriceFractionDigits(int noOfDigits) {
        priceRenderer.setFractionDigits(noOfDigits);
    }

    /**
     * Left empty, so a grid refresh request does nothing in this panel.
     */
    public void actionRefreshGrid() {
    }
}
