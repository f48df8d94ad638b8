/*
 * Shows remit batches for the current business unit in a filterable table, with a header that
 * switches between unapplied batches and all batches from a chosen date. The Add button creates a
 * batch on the application server, adds it to the table and opens it through the Modify path,
 * while View opens the selected row in the nested dialog. Filter changes, date changes and dialog
 * actions all come back through populate(), which builds the selection criteria from the radio
 * group and date field. The nested dialog adds a Mark Completed action (button or F8) and reloads
 * a batch before saving a modification.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RemitBatch;
import obvatia.models.billing.RemitBatchesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class RemitBatchesTable extends JABSTablePanel implements ListSelectionListener {
    ABSResourceBundle res;
    ABSRBBtnGroup rbShowFilter;
    JABSDateField dfFromDate;
    /**
     * Set only while createHeaderPanel picks the initial filter, so the filter listener skips
     * populate() during setup.
     */
    boolean isFromCreateHeaderPanel;
    long status_id; // cached ID of the status given to new remit batches
    /**
     * Enabled by populate() only when the table holds at least one row.
     */
    JABSButton btnView;

    /**
     * Wires the Add button to actionAddButtonPressed() and registers this panel for row selection
     * changes, which drive the Modify button.
     */
    public RemitBatchesTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 99);
        setTitle(res.getString("Remit_Batches1"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);

        setOneFaddingLabel();
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionAddButtonPressed();
            }
        });
        table.getSelectionModel().addListSelectionListener(this);

    }

    /**
     * Builds the extra toolbar's single View button and loads the resource bundle into res here.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();
        res = ABSResourceBundle.getBundle("CashApplication_Res");
        btnView = new JABSButton(true);
        btnView.setText(res.getString("btnView_Text"));
        btnView.setTABTraverseable(false);
        btnView.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionView();
            }
        });
        listToolBar.add(btnView);

        return listToolBar;
    }

    /**
     * Each selected row that maps to a batch sets the Modify button, so with several rows selected
     * the last one in view order decides it: Modify is enabled unless that batch's payment type is
     * 8.
     */
    public void valueChanged(ListSelectionEvent e) {
        int[] selected = table.getSelectedRows();
        for (int i = 0; i < selected.length; i++) {
            RemitBatch rb = (RemitBatch) tableModel.getObjectAt(table.convertViewRowToModelRow(selected[i]));
            if (rb != null) {
                btnModify.setEnabled(rb.getPaymentType() != 8);
            }
        }
    }

    /**
     * Opens the selected row in the data entry dialog with mode 3 and then sets the dialog's
     * access level to 1; any failure is shown in a dialog, and the cursor is restored in all
     * cases.
     */
    public void actionView() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            int mode = 3;
            openDialogFromExistingRow(mode);
            dataEntryDialog.setAccessLevel(1);
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ex.toString(), getParentFrame());
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    public void actionAddButtonPressed() {
        // The status ID is looked up once and cached; a value of zero or less means it is not
        // known yet. The type "RB" and code "1" match the unapplied-only filter in populate(), so
        // new batches show under that filter.
        if (status_id <= 0) {
            try {
                status_id = ProxyAppServer.getInstance().getHelperMgr().getIDByCode("STATUS", "STATUS_ID", "STATUSTYPE",
                        "RB", "CODE",
                        "1");
            } catch (Exception e) {
                // Without a status ID no batch can be created, so the method stops after reporting
                // the failure.
                ExceptionHandler.handleWithDialog(e, res.getString("Status_in_progress"));
                return;
            }
        }

        RemitBatch rb = null;
        try {
            rb = ProxyAppServer.getInstance().getBillingMgr().addAndGetRemitBatch(status_id);
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("Failed_to_insert_a"));
            return;
        }

        try {
            tableModel.addObject(rb);
            // The new batch is the model's last row; its view row is selected before sorting, and
            // -1 means it is not visible in the current view.
            int viewRow = table.convertModelRowToViewRow(tableModel.getRowCount() - 1);
            if (viewRow != -1) {
                table.setRowSelectionInterval(viewRow, viewRow);
            }
            table.sort();
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return;
        }

        // Editing of the new batch goes through the Modify button rather than the dialog's own add
        // mode, which actionOpen refuses.
        btnModify.doClick();
    }

    protected void createHeaderPanel() {
        headerPanel = new JPanel(new BorderLayout());

        // The date field's listener reloads the table whenever the from date changes.
        rbShowFilter = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
        rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());

        dfFromDate = new JABSDateField();
        dfFromDate.addDateChangeListener(
                new DateChangeListener() {
                    public void dateChanged(DateChangeEvent e) {
                        populate();
                    }
                });

        isFromCreateHeaderPanel = true;
        // Selecting the default value here may reach ShowFilterChangeListener, which then only
        // disables the date field because the flag is set.
        rbShowFilter.setSelectedValue(ShowFilterRBBtnGroup.SF_UNAPPLIEDONLY);
        isFromCreateHeaderPanel = false;

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(rbShowFilter.getRBButton(ShowFilterRBBtnGroup.SF_UNAPPLIEDONLY), 1, 1);
        panel.addComponent(rbShowFilter.getRBButton(ShowFilterRBBtnGroup.SF_ALL), 1, 2);
        panel.addComponent(dfFromDate, 1, 3);

        headerPanel.add(panel, BorderLayout.WEST);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new RemitBatchesDialog(getAccessLevel(),
                tableModel);

    }

    public void deleteRecord(long recordID) throws Exception {
    }

    protected IABSTableModel initTableModel() {
        return new RemitBatchesTableModel();

    }

    /**
     * Five columns bound to model indices 0 to 4, with widths 80, 80, 150, 80 and 150.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 150));
        return tcm;

    }

    protected void configureTable() {
        // Column 2 holds amounts and is drawn by AmountCellRenderer.
        table.setCellRenderer(2, new AmountCellRenderer());
    }

    /**
     * Returns null when the server call fails, after the error has been handled.
     */
    public Collection getCollection(SelectionCriteria sc) {
        try {
            return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, RemitBatch.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return null;
        }
    }

    public void populate() {
        SelectionCriteria sc = new SelectionCriteria();
        // Every query is limited to the current business unit.
        sc.addCondition("businessUnit", 1, Long.valueOf(
                ABSSettings.getCurrentBusinessUnit().getID()),
                9);

        // Unapplied-only asks for status type "RB" with code "1"; any other choice lists batches
        // by BatchDate against the from date, with operator 4.
        if (rbShowFilter.getSelectedValue() == ShowFilterRBBtnGroup.SF_UNAPPLIEDONLY) {
            sc.addCondition("status_type", 1, "RB", 9);
            sc.addCondition("status_code", 1, "1", 9);
        } else {
            sc.addCondition("BatchDate", 4, dfFromDate.getSQLDate(), 9);
        }
        populate(sc);
        btnView.setEnabled(tableModel.getRowCount() > 0);
        // The footer is added only once the scroll pane exists.
        if (scrollPane != null)
            addFooter();
    }


    public ArrayList getHeaderForPrint() {
        return null;
    }

    /**
     * Fills the parallel arrays so that each optionValues[i] goes with optionText[i].
     */
    private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("CashApplication_Res");
        static final int SF_UNAPPLIEDONLY = 1;
        static final int SF_ALL = 2;

        ShowFilterRBBtnGroup() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[0] = SF_UNAPPLIEDONLY;
            optionText[0] = res.getString("Show_Unapplied_Only1");
            optionValues[1] = SF_ALL;
            optionText[1] = res.getString("Show_All_From");
        }
    }

    private class ShowFilterChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Events from other sources are ignored.
            if (evt.getSource() != rbShowFilter)
                return;

            switch (rbShowFilter.getSelectedValue()) {
                case ShowFilterRBBtnGroup.SF_UNAPPLIEDONLY:
                    // The from date is not used by the unapplied-only query, so the field is
                    // disabled.
                    dfFromDate.setEnabled(false);

                    if (!isFromCreateHeaderPanel)
                        populate();

                    break;
                case ShowFilterRBBtnGroup.SF_ALL:
                    dfFromDate.setEnabled(true);
                    // default the from date to one month back
                    Calendar cal = Calendar.getInstance();
                    int currentMonth = cal.get(Calendar.MONTH);
                    // Example: month index 0 (January) gives (0 + 12) - 1 = 11 with the year
                    // reduced by one; any later month is moved back one with Calendar.add, which
                    // lowers the day to fit a shorter month.
                    if (currentMonth - 1 >= 0) {
                        cal.add(Calendar.MONTH, -1);
                    } else {
                        int currentYear = cal.get(Calendar.YEAR);
                        cal.set(Calendar.MONTH, (currentMonth + 12) - 1);
                        cal.set(Calendar.YEAR, currentYear - 1);
                    }
                    dfFromDate.setDate(new java.sql.Date(cal.getTime().getTime()));
                    populate();
                    break;
            }
        }
    }

    public class RemitBatchesDialog extends JDataEntryDialog {
        public JABSButton btnMarkCompleted;
        JRemitBatch presentation;
        ABSResourceBundle res;

        public RemitBatchesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("Remit_Batch"));
        }

        protected JABSPresentationObject createPresentationObject() {
            presentation = new JRemitBatch();
            return presentation;
        }

        public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
            // Mode 1 is refused; for every other mode the shared default payment type of
            // remittances is reset before opening.
            if (mode == 1) {
                return false;
            } else {
                // reset the default payment type of remittances
                JRemittance.defaultPaymentType = -1;
            }

            return super.actionOpen(mode, tablePanel, parentPresentationObject);
        }

        protected void actionMarkCompleted() {
            boolean ret = presentation.actionMarkCompleted();
            // The completed batch is dropped from the model only while the unapplied-only filter
            // is active; under Show All the row stays.
            if (ret && rbShowFilter.getSelectedValue() == ShowFilterRBBtnGroup.SF_UNAPPLIEDONLY) {
                int row = table.convertViewRowToModelRow(table.getSelectedRow());
                tableModel.removeRow(row);
            }

        }

        public boolean actionSave() {
            boolean ret = true;
            // In mode 2 the batch is reloaded first, and if reloadRemitBatch returns false the
            // save is cancelled.
            if (getMode() == 2) {
                // reload the remit batch before saving a modification
                ret = presentation.reloadRemitBatch(true);
            }

            if (!ret)
                return false;

            return super.actionSave();
        }

        protected void createFormToolBar() {
            super.createFormToolBar();

            ArrayList listToolBar = new ArrayList();
            res = ABSResourceBundle.getBundle("CashApplication_Res");

            btnMarkCompleted = new JABSButton(true);
            btnMarkCompleted.setText(res.getString("btnMarkCompleted_Text"));
            btnMarkCompleted.setTABTraverseable(false);
            btnMarkCompleted.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Complete.gif"));
            btnMarkCompleted.setToolTipText(res.getString("btnMarkCompleted_Text")
                    + "(F8)");
            final AbstractAction markCompletedAction =
                    new AbstractAction("mark") {
                        public void actionPerformed(ActionEvent e) {
                            actionMarkCompleted();
                        }
                    };
            // F8 is bound on key release and works while any part of the window has focus; the key
            // "mark" in the input map matches the action's NAME, which is how the action map entry
            // is found.
            btnMarkCompleted.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), "mark");
            btnMarkCompleted.getActionMap().put(markCompletedAction.getValue(Action.NAME), markCompletedAction);

            // A mouse click reaches the same actionMarkCompleted() as the F8 binding.
            btnMarkCompleted.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    actionMarkCompleted();
                }
            });

            listToolBar.add(btnMarkCompleted);

            toolBar.addButtonsToolBar(listToolBar);
        }

        protected void refreshToolbar() {
            super.refreshToolbar();
            // Mark Completed is enabled only at access level 0; the null checks skip the button if
            // it has not been built yet.
            if (getAccessLevel() == 0) {
                if (btnMarkCompleted != null)
                    btnMarkCompleted.setEnabled(true);
            } else {
                if (btnMarkCompleted != null)
                    btnMarkCompleted.setEnabled(false);
            }
        }
    }

    class AmountCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            setHorizontalAlignment(SwingConstants.RIGHT);

            // A null amount shows an empty cell and clears the tooltip.
            if (value == null) {
                Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
                setToolTipText(null);
                return comp;
            }
            // The fraction digits come from the invoice amount decimals of the current business
            // unit's default currency; setting both minimum and maximum fixes them, so with 2
            // decimals 1234.5 renders as "1,234.50" in an English locale.
            int decimals = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
            Double amount = (Double) value;
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(decimals);
            numberFormat.setMinimumFractionDigits(decimals);
            Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
            return comp;
        }
    }

}
