/*
 * Shows and edits one customer's patient-day counts for one year, either as twelve month columns
 * or as one 13-week quarter of week columns. The layout is chosen from the BUDGETCONTROL module
 * setting and the customer's invoice frequency. getCollection re-reads the customer, rebuilds the
 * column model and fetches the rows from the customer manager. Edits in the table raise
 * somethingChanged, which enables saving. Focus on the table locks the year, customer and quarter
 * selectors of the parent JPatientDaysPerMonth; save or cancel goes through enableHeader, which
 * unlocks them and empties the rows.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.PatientDays;
import obvatia.models.customer.PatientDaysPerMonthTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class PatientDaysPerMonthsTable extends JABSTablePanel implements PropertyChangeListener, FocusListener {
    /**
     * Resource bundle used for every label and message; getButtonsToolBarSpecial or
     * createHeaderPanel loads it, whichever runs first.
     */
    ABSResourceBundle res;
    private JLabel lblQuarter;
    private JABSSpinField spQuarter;
    private JABSButton btnCancel;
    private JABSButton btnSave;
    /**
     * Customer for which the frequency check and the weekly/monthly choice last ran; enableHeader
     * sets it back to null so the next load repeats them.
     */
    private Customer lastCustomer = null;
    private int lastYear = 0;
    private int year;
    /**
     * Quarter from the spinner, 1 to 4, which selects the 13 weeks shown in weekly layout.
     */
    private int quarter = 1;
    /**
     * True while there are unsaved edits; it drives the save button and the prompt in canChange.
     */
    private boolean somethingChanged;
    /**
     * Set in createAddToolPanel when the BUDGETCONTROL module is present with any value other than
     * REALLOCATE; only then can the weekly layout and the quarter spinner appear.
     */
    private boolean useWeeklyModel;
    /**
     * Same module test, computed in initTableModel; it decides whether a save passes the customer
     * ID and year or -1 and 0.
     */
    private boolean hasBudgetControlNoReallocate;
    /**
     * Makes focusGained ignore the first focus the table receives.
     */
    private boolean firstTime;
    private Customer customer;
    private JPanel parentPanel;
    /**
     * Passed to both server loads; when true the three leading columns are left out of both column
     * models.
     */
    private boolean adjust;

    /**
     * Constructor.
     *
     * @param parentPanel JPanel
     * @param adjust boolean
     * @param title String
     */
    public PatientDaysPerMonthsTable(JPanel parentPanel, boolean adjust,
                                     String title) {
        super(true, 64);

        /** preset the title */
        setTitle(title);
        setDelFromDatabase(false);
        somethingChanged = false;
        // A "text" property change on the table marks the panel dirty, through propertyChange.
        this.table.addPropertyChangeListener(this);
        this.table.addFocusListener(this);
        ((PatientDaysPerMonthTableModel) this.tableModel).setParentPanel(this);

        setBoldColumnFooter(2);
        this.parentPanel = parentPanel;
        this.adjust = adjust;
        this.firstTime = true;
    }

    public boolean isSomethingChanged() {
        // Any open cell edit is ended through cancelEditing before the flag is read.
        cancelEditing();
        return this.somethingChanged;
    }

    /**
     * Needs btnSave to exist, and getButtonsToolBarSpecial creates it. Save is enabled only while
     * dirty; the caption switches to the save-and-exit text on true and is not switched back on
     * false.
     */
    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
        this.btnSave.setEnabled(somethingChanged);
        if (somethingChanged) {
            this.btnSave.setText(this.res.getString("btnSave&Exit"));
            if (ABSSettings.isShowToolbarText()) {
                this.btnSave.setABSText();
            }
        }
    }

    public void setCustomer(Customer cust) {
        this.customer = cust;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Returns null when no customer is set or the year is 0. Otherwise it returns two rows: the
     * year, then the customer number with the name.
     */
    public ArrayList getHeaderForPrint() {
        if (this.customer == null || this.year == 0) {
            return null;
        } else {
            ArrayList header = new ArrayList();
            header.add(new ABSPrintGridHeaderRow(res.getString("lblYear_Text"),
                                                 new Integer(this.year)));
            header.add(new ABSPrintGridHeaderRow(res.getString(
                    "lblCustomer_Text"), new Long(this.customer.getNumber()),
                                                 this.customer.getName()));
            return header;
        }
    }

    /**
     * deleteRecord.
     *
     * @param id long
     * @throws Exception
     */
    public void deleteRecord(long id) throws Exception {}

    public Collection getCollection(SelectionCriteria conditions) {
        try {
            ((JPatientDaysPerMonth) this.parentPanel).setFormTitle(this.res.
                    getString("titlePatientDaysPerMonth"));
            PatientDaysPerMonthTableModel tm =
                    (PatientDaysPerMonthTableModel) this.tableModel;
            // With no customer selected, the footer is removed and no rows are loaded.
            if (this.customer == null) {
                this.scrollPane.setColumnFooterView(null);
                return null;
            }
            // Re-reads the customer by ID so the invoice frequency used below is the server's
            // current one.
            this.customer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().
                            getCustomerInfo(this.customer.getID());

            // The frequency check and the layout choice run only when the customer differs from
            // the last one loaded. Reloading the same customer for another year or quarter skips
            // them.
            if (this.lastCustomer == null ||
                this.lastCustomer.getID() != this.customer.getID()) {
                // In weekly mode a frequency ID of 200 or more is refused with an error dialog.
                // lastCustomer stays unchanged, so the check runs again on the next load.
                if (this.useWeeklyModel &&
                    this.customer.getInvoiceFrequency().getID() >= 200L) {
                    JOptionPane.showMessageDialog(this,
                                                  this.res.getString(
                            "msgWrongFrequency"),
                                                  this.res.getString("msgError"),
                                                  JOptionPane.ERROR_MESSAGE);
                    this.scrollPane.setColumnFooterView(null);
                    return null;
                }
                if (this.useWeeklyModel) {
                    // A frequency ID below 100 selects week columns, and 100 to 199 selects month
                    // columns. Outside weekly mode the model keeps whatever it had.
                    tm.setWeeklyModel(this.customer.getInvoiceFrequency().getID()
                                      < 100L);
                }
                this.lastCustomer = this.customer;
            }
            if (this.useWeeklyModel) {
                tm.setYear(this.year);
                this.table.setModel(tm);
                javax.swing.table.TableColumnModel tcm = tm.isWeeklyModel() ?
                        initTableColumnModelWeek() : initTableColumnModel();
                this.table.setColumnModel(tcm);
                this.table.viewportResized(new java.awt.event.ComponentEvent(this.
                        table.getParent(),
                        java.awt.event.ComponentEvent.COMPONENT_RESIZED));
                this.table.getTableHeader().setReorderingAllowed(false);
                this.configureTable();
                // Whenever the columns are rebuilt in weekly mode, any open customize-table dialog
                // is disposed and the reference cleared.
                if (customizeTableDialog != null) {
                    customizeTableDialog.dispose();
                    customizeTableDialog = null;
                }
                // Replaces the monthly title set at the top of this method.
                if (tm.isWeeklyModel()) {
                    ((JPatientDaysPerMonth) this.parentPanel).setFormTitle(this.res
                            .getString("titlePatientDaysPerWeek"));
                }
            } else {
                this.table.setModel(tm);
                javax.swing.table.TableColumnModel tcm = tm.isWeeklyModel() ?
                        initTableColumnModelWeek() : initTableColumnModel();
                this.table.setColumnModel(tcm);
                this.configureTable();
                this.table.viewportResized(new java.awt.event.ComponentEvent(this.
                        table.getParent(),
                        java.awt.event.ComponentEvent.COMPONENT_RESIZED));
                this.table.getTableHeader().setReorderingAllowed(false);
            }
            addFooter();
            if (this.btnCancel != null) {
                this.btnCancel.setEnabled(true);
            }
            // This test matches the one that set the model to weekly, so week rows load exactly
            // when week columns are shown. Rows are fetched for weeks 1 through the number of
            // weeks in the year, not only the visible quarter.
            if (this.useWeeklyModel &&
                this.customer.getInvoiceFrequency().getID() < 100L) {
                return ProxyAppServer
                       .getInstance()
                       .getCustomerMgr()
                       .getAllWeeklyPatientDaysPerYearCustomer
                       (this.year,
                        this.customer.getID(),
                        1,
                        obvatia.util.ABSUtil.getWeeksInYear(this.year),
                        -1, this.adjust);
            } else {
                return
                        ProxyAppServer
                        .getInstance()
                        .getCustomerMgr()
                        .getAllMonthlyPatientDaysPerYearCustomer
                        (this.year,
                         this.customer.getID(),
                         -1, this.adjust);
            }
        } catch (Exception ex) {
            // Any failure, including from the server, shows an error dialog and loads no rows.
            ExceptionHandler.handleWithDialog(ex, this.res.getString("msgError"));
            return null;
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("text")) {
            setSomethingChanged(true);
        }
    }

    /**
     * createDataEntryDialog.
     *
     * @return DataEntryFormIC
     * @throws Exception
     */
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    /**
     * initTableModel.
     *
     * @return IABSTableModel
     */
    protected IABSTableModel initTableModel() {
        // The module test runs once, when the model is created, and is not re-checked on later
        // saves.
        this.hasBudgetControlNoReallocate = hasBudgetControlModuleNoReallocate();
        return new PatientDaysPerMonthTableModel() {
            // If a cell editor is still open, focus moves back to the table before the value is
            // stored in the model.
            public void setValueAt(Object value, int row, int col) {
                if (PatientDaysPerMonthsTable.this.getTable().isEditing()) {
                    PatientDaysPerMonthsTable.this.getTable().requestFocus();
                }
                super.setValueAt(value, row, col);
            }
        };
    }

    /**
     * initTableColumnModel.
     *
     * @return TableColumnModel
     */
    protected TableColumnModel initTableColumnModel() {
        // Month layout. When adjust is false, model columns 0 to 2 come first with widths 50, 75
        // and 75. Model columns 3 to 14 follow as the twelve months, width 50 each.
        TableColumnModel tcm = new DefaultTableColumnModel();
        if (!this.adjust) {
            tcm.addColumn(new TableColumn(0, 50));
            tcm.addColumn(new TableColumn(1, 75));
            tcm.addColumn(new TableColumn(2, 75));
        }

        for (int i = 0; i < 12; i++) {
            tcm.addColumn(new TableColumn(i + 3, 50));
        }

        return tcm;
    }

    protected TableColumnModel initTableColumnModelWeek() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        if (!this.adjust) {
            tcm.addColumn(new TableColumn(0, 50));
            tcm.addColumn(new TableColumn(1, 75));
            tcm.addColumn(new TableColumn(2, 75));
        }
        int noOfWeeks = obvatia.util.ABSUtil.getWeeksInYear(this.year);
        // Quarter q covers weeks (q-1)*13+1 to q*13; for example, quarter 2 gives weeks 14 to 26.
        int firstWeek = (this.quarter - 1) * 13 + 1;
        int lastWeek = this.quarter * 13;
        // The last quarter runs to the year's final week. For a 53-week year, quarter 4 shows
        // weeks 40 to 53 instead of stopping at 52.
        if (this.quarter == 4) {
            lastWeek = Math.max(lastWeek, noOfWeeks);
        }

        for (int i = firstWeek; i <= lastWeek; i++) {
            // Week w maps to model column w+2, so week 1 sits in column 3, right after the three
            // leading columns.
            tcm.addColumn(new TableColumn(i + 2, 50));
        }

        return tcm;
    }

    /**
     * configureTable.
     */
    protected void configureTable() {
        // One editor instance is shared by every column from index 3 up. With 15 model columns, k
        // runs 0 to 11 and columns 3 to 14 get it.
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6, true);
        for (int k = 0;
             k < this.tableModel.getColumnCount() - 3; k++) {
            this.table.setCellEditor(k + 3, nce);
        }
    }

    /**
     * actionSave.
     */
    protected boolean actionSave() {
        try {
            cancelEditing();
            ArrayList lines = new ArrayList();
            // Only rows whose flag is 'U' are sent, so untouched rows cause no server update.
            for (int i = 0; i < this.tableModel.getRowCount(); i++) {
                PatientDays pd = (PatientDays) this.tableModel.getObjectAt(i);
                if (pd.getDbFlag() == 'U') {
                    lines.add(pd);
                }
            }
            // When nothing was modified no call is made, but the panel is still marked clean and
            // the header unlocked.
            if (lines != null && lines.size() != 0) {
                // In budget-control mode without REALLOCATE, the customer ID (-1 if none) and the
                // year go with the rows; otherwise -1 and 0 are passed.
                if (this.hasBudgetControlNoReallocate) {
                    long custID = -1;
                    if (this.customer != null) {
                        custID = this.customer.getID();
                    }
                    int selYear = this.year;
                    ProxyAppServer.getInstance().getCustomerMgr().
                            updatePatientDays(lines, custID, selYear);
                } else {
                    ProxyAppServer.getInstance().getCustomerMgr().
                            updatePatientDays(lines, -1, 0);
                }
            }
            // The flag must be cleared before enableHeader. That method calls canChange, which
            // would otherwise ask about saving again.
            setSomethingChanged(false);
            enableHeader();
        } catch (obvatia.exceptions.RecordChangedException rce) {
            // On a concurrent change, the message names the user and the time of the other update.
            // Returning false makes canChange refuse the pending action.
            ExceptionHandler.handleWithDialog(rce,
                    this.res.getString("msgCannot_save_n") + "\n" +
                                              this.res.getString(
                    "msgRecord_changed_by") + " " +
                                              (ProxyAppServer.getInstance().
                    getSysUserName(rce.getPOUpdateInfo().getSystemUserID())) + " " +
                                              this.res.getString("at") + " " +
                                              rce.getPOUpdateInfo().getTimestamp(),
                                              getParentFrame());
            return false;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e,
                                              this.res.getString(
                    "msgCannot_save_"));
            return false;
        }
        return true;
    }

    /**
     * actionCancel.
     */

    public void actionCancel() {
        // Clearing the flag first keeps enableHeader's canChange from prompting. The edits are
        // then dropped when the rows are removed.
        cancelEditing();
        setSomethingChanged(false);
        enableHeader();
    }

    private void enableHeader() {
        // Stops here only when the user chose to save and the save failed, leaving the selectors
        // locked.
        if (!canChange()) {
            return;
        }
        if (((JPatientDaysPerMonth) this.parentPanel).sfYear != null) {
            ((JPatientDaysPerMonth) this.parentPanel).sfYear.setEnabled(true);
        }
        if (((JPatientDaysPerMonth) this.parentPanel).srfCustomer != null) {
            ((JPatientDaysPerMonth) this.parentPanel).srfCustomer.
                    setEnabled(true);
        }
        this.spQuarter.setEnabled(true);
        if (this.btnCancel != null) {
            this.btnCancel.setEnabled(false);
        }
        // Emptying the rows and forgetting lastCustomer means the next load starts fresh and
        // repeats the frequency check.
        this.tableModel.removeAllRows();
        this.lastCustomer = null;
        if (((JPatientDaysPerMonth) this.parentPanel).srfCustomer != null) {
            obvatia.swing.JABSTextField textField = (obvatia.swing.
                    JABSTextField)((JPatientDaysPerMonth) this.parentPanel).
                    srfCustomer.getEditor().getEditorComponent();
            textField.grabFocus();
        }
    }

    /**
     * getButtonsToolBarSpecial.
     *
     * @return ArrayList
     */
    protected ArrayList getButtonsToolBarSpecial() {
        // The tool bar is built before createHeaderPanel runs, so the bundle may not be loaded
        // yet.
        ArrayList listToolBar = new ArrayList();
        // the tool bar comes before the header panel, where the bundle is loaded too
        if (this.res == null)
            this.res = ABSResourceBundle.getBundle("PatientDaysPerMonth_Res");
        this.btnSave = new JABSSaveButton(true);
        this.btnSave.setToolTipText(this.res.getString("btnSave_ToolTipText"));
        // no selection on toolbar icons
        this.btnSave.setFocusPainted(false);
        this.btnSave.setTABTraverseable(false);
        this.btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        });
        // F10 for save
        javax.swing.AbstractAction saveAction = new javax.swing.
                AbstractAction("save") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionSave();
            }
        };
        // F10, on key release, saves from anywhere in the window, not only when the button has
        // focus.
        this.btnSave.getInputMap(javax.swing.JButton.
                                 WHEN_IN_FOCUSED_WINDOW).put(javax.swing.
                KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F10, 0, true),
                "save");
        this.btnSave.getActionMap().put(saveAction.getValue("Name"), saveAction);
        listToolBar.add(this.btnSave);
        this.btnCancel = new JABSCancelButton(true);
        this.btnCancel.setToolTipText(this.res.getString("btnCancel_ToolTipText"));
        // no selection on toolbar icons
        this.btnCancel.setFocusPainted(false);
        this.btnCancel.setTABTraverseable(false);
        this.btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });
        // ESC for cancel
        javax.swing.AbstractAction cancelAction = new javax.swing.
                AbstractAction("cancel") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionCancel();
            }
        };
        // Escape, on key release, cancels from anywhere in the window.
        this.btnCancel.getInputMap(javax.swing.JButton.
                                   WHEN_IN_FOCUSED_WINDOW).put(javax.swing.
                KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0,
                                       true), "cancel");
        this.btnCancel.getActionMap().put(cancelAction.getValue("Name"),
                cancelAction);
        listToolBar.add(this.btnCancel);
        return listToolBar;
    }

    protected void refreshToolbar() {
        // After the base refresh, the save button is re-synced with the dirty flag.
        super.refreshToolbar();
        if (this.btnSave != null) {
            this.btnSave.setEnabled(this.somethingChanged);
        }
        if (this.btnCancel != null) {
        }

    }

    /* (non-Javadoc)
     * @see obvatia.swing.JABSTablePanel#cancelEditing()
     */
    public void cancelEditing() {
        if (this.table.isEditing()) {
            // The cell being edited is edited again. If editCellAt returns false the method
            // returns without cancelling; otherwise editingCanceled ends the edit without storing
            // the editor's value.
            if (!this.table.editCellAt(this.table.getEditingRow(),
                                       this.table.getEditingColumn())) {
                return;
            }
            this.table.editingCanceled(null);
        }
    }

    /**
     * actionRefreshGrid.
     */
    public void actionRefreshGrid() {}

    /**
     * createHeaderPanel.
     */
    protected void createHeaderPanel() {
        // Loads the bundle again, replacing any copy loaded while building the tool bar.
        this.res = ABSResourceBundle.getBundle("PatientDaysPerMonth_Res");
    }

    protected void createAddToolPanel() {
        try {
            // Defaults to the monthly layout. If the module lookup fails, an error dialog appears
            // and monthly stays.
            this.useWeeklyModel = false;
            boolean useBudgetControl =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.
                    getCurrentBusinessUnit().getPlant().getCode(),
                    "BUDGETCONTROL");
            if (useBudgetControl) {
                String moduleValue =
                        ProxyAppServer.getInstance().getModuleValue(ABSSettings.
                        getCurrentBusinessUnit().getPlant().getCode(),
                        "BUDGETCONTROL");
                this.useWeeklyModel = !("REALLOCATE".equalsIgnoreCase(
                        moduleValue));
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "Error");
        }

        this.lblQuarter = new JLabel();
        this.lblQuarter.setText(this.res.getString("lblQuarter_Text"));

        this.spQuarter = new JABSSpinField();
        // The spinner is limited to quarters 1 to 4 and starts at 1, matching the field's initial
        // value.
        this.spQuarter.setMinMaxValues(1, 4);
        this.spQuarter.setIntValue(1);
        this.spQuarter.addChangeListener(new MyValueChangeListener());

        this.addToolPanel = new JPanel();

        this.addToolPanel.add(this.lblQuarter);
        this.addToolPanel.add(this.spQuarter);

        // The quarter controls appear only when weekly layout is possible.
        this.lblQuarter.setVisible(this.useWeeklyModel);
        this.spQuarter.setVisible(this.useWeeklyModel);
    }

    protected void actionAfterSelectingCustomer(Customer cust) {

    }

    public boolean canChange() {
        // With unsaved edits the user is asked whether to save. Any answer other than Yes,
        // including closing the dialog, lets the action go ahead without saving.
        if (this.somethingChanged) {
            int option =
                    JOptionPane.showConfirmDialog(this,
                                                  this.res.getString("msgSave"),
                                                  this.res.getString(
                    "msgQuestion"),
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.QUESTION_MESSAGE);
            if (option == JOptionPane.YES_OPTION) {
                // Answering Yes saves, and the change goes ahead only if the save succeeds.
                return actionSave();
            } else if (option == JOptionPane.NO_OPTION) return true;
            else return true;
        }
        return true;
    }

    /**
     * Same test as in createAddToolPanel. Failures print the stack trace and count as false.
     */
    private boolean hasBudgetControlModuleNoReallocate() {
        try {
            boolean useBudgetControl =
                    ProxyAppServer.getInstance().hasModule(ABSSettings.
                    getCurrentBusinessUnit().getPlant().getCode(),
                    "BUDGETCONTROL");
            if (!useBudgetControl) {
                return false;
            }
            String moduleValue =
                    ProxyAppServer.getInstance().getModuleValue(ABSSettings.
                    getCurrentBusinessUnit().getPlant().getCode(),
                    "BUDGETCONTROL");
            return !("REALLOCATE".equalsIgnoreCase(moduleValue));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public class MyValueChangeListener implements ChangeListener {
        public MyValueChangeListener() {
        }

        /**
        * stateChanged
        *
        * @param e ChangeEvent
        */
        public void stateChanged(ChangeEvent e) {
            if (e == null) {
                return;
            }
            // A quarter change stores the new quarter, then reloads the grid only if canChange
            // allows it.
            if (e.getSource() == spQuarter) {
                JABSSpinField spinField = (JABSSpinField) e.getSource();
                quarter = spinField.getIntValue();
                if (canChange()) {
                    populate();
                }
            }
        }
    }

    protected void jbInit() {
        super.jbInit();
    }

    public void focusGained(FocusEvent e) {
        // The first focus the table gets is ignored and locks nothing.
        if (this.firstTime) {
            this.firstTime = false;
            return;
        }
        if (((JPatientDaysPerMonth) this.parentPanel).srfCustomer.
            getSelectedCustomer() == null) {
            return;
        }
        // The customer field is still enabled only before a load, so data is fetched once per
        // selection. After that, year, customer and quarter stay locked until enableHeader runs on
        // save or cancel.
        if (((JPatientDaysPerMonth) this.parentPanel).srfCustomer.isEnabled()) {
            populate();
        }
        ((JPatientDaysPerMonth) this.parentPanel).sfYear.setEnabled(false);
        ((JPatientDaysPerMonth) this.parentPanel).srfCustomer.setEnabled(false);
        this.spQuarter.setEnabled(false);
        if (this.btnCancel != null) {
            this.btnCancel.setEnabled(true);
        }
    }

    public void focusLost(FocusEvent e) {
        // Focus moving to a JABSNumberTextField, such as the cell editor, keeps the edit open. A
        // null opposite component, when focus leaves the window, also keeps it.
        if (e.getOppositeComponent() != null &&
            !(e.getOppositeComponent() instanceof JABSNumberTextField)) {
            cancelEditing();
        }
    }
}
