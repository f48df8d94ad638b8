/*
 * Shows an editable grid of departments with budget figures for one customer, year, budget unit
 * and level flag chosen in a header form, and sends the edited rows back to the server. Picking a
 * customer or year reloads the budget unit list; moving focus into the table loads rows for the
 * current filters and locks the header. Edits in the table set a shared dirty flag that enables
 * Save, and canChange asks whether to save before the grid is cleared. Save and Cancel both end in
 * enableHeader, which unlocks the filters and empties the grid for the next selection.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.BudgetUnit;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.garment.OccupationLevelsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OccupationLevelsTable extends JABSTablePanel implements FocusListener,
        PropertyChangeListener {

    private JLabel lblYear;
    private JABSSpinField sfYear;
    private JLabel lblCustomer;
    private JABSCustomerSearchField srfCustomer;
    private JLabel lblBudgetUnit;
    private JLabel lblEntry;
    private JABSCheckBox cbCustomerLevel;
    private ABSResourceBundle res;
    private JABSButton btnCancel;
    private JABSButton btnSave;
    /**
     * True while the grid holds unsaved edits; set from table property changes and cleared after a
     * save or cancel.
     */
    private boolean somethingChanged;
    /**
     * Makes focusGained ignore the first focus the table receives, so no load or lock happens
     * then.
     */
    private boolean firstTime;
    
    private BudgetUnitComboBox cmbBudgetUnit;
    
    /**
     * Customer ID and year of the last pair accepted by selectionChanged; -1 means none, so the
     * next pick always counts as new.
     */
    private long prevCustomerId=-1;
    private long prevYear=-1;
    
    public OccupationLevelsTable(Frame f) {
        super(true, 32);
        res = ABSResourceBundle.getBundle("OccupationLevels_Res");
        // setSomethingChanged dereferences btnSave, so the toolbar buttons must already exist when
        // this runs.
        setSomethingChanged(false);
        table.addPropertyChangeListener(this);
        table.addFocusListener(this);
        firstTime=true;
        // Loads rows through getCollection, which reads the header fields, so initialize must
        // already have run.
        populate();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        setInnerFaddingLabelText(res.getString("titleDepartments"));
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // A null argument gets a fresh criteria object so the filter conditions below have
        // somewhere to go.
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }

        // The four filters are added only when both a customer and a budget unit are chosen;
        // otherwise the criteria go to the server without them.
        if (srfCustomer.getSelectedCustomer() != null
                && cmbBudgetUnit.getSelectedItem() != null && sfYear != null && cbCustomerLevel != null) {
            conditions.addCondition("customerLevel", 1,
                    cbCustomerLevel.isSelected(), 9);
            conditions.addCondition("year", 1, sfYear.getIntValue(), 9);
            conditions.addCondition("budgetUnitId", 1, 
                    ((BudgetUnit) cmbBudgetUnit.getSelectedItem()).getID(), 9);
           
            conditions.addCondition("customerId", 1,srfCustomer.getSelectedCustomer().getID() , 9);
        }
        
        // The result comes from getAllDepartmentsWithBudgets and fills the grid.
        return ProxyAppServer.getInstance().getGarmentMgr().getAllDepartmentsWithBudgets(conditions);
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        ArrayList listToolBar = new ArrayList();

        // Save runs actionSave on a click or on F10 anywhere in the focused window.
        btnSave = new JABSSaveButton(true);
        btnSave.setToolTipText(res.getString("btnSave"));
        btnSave.setFocusPainted(false);
        btnSave.setTABTraverseable(false);
        btnSave.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionSave();
            }
        });
        AbstractAction saveAction = new AbstractAction("save") {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionSave();
            }
        };

        // The third argument makes the keystroke fire on key release; the name "save" links this
        // input map entry to the action map entry below.
        btnSave.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnSave.getActionMap().put(saveAction.getValue(AbstractAction.NAME), saveAction);


        listToolBar.add(btnSave);

        // Cancel works the same way as Save, bound to Escape.
        btnCancel = new JABSCancelButton(true);
        btnCancel.setToolTipText(res.getString("btnCancel"));
        btnCancel.setFocusPainted(false);
        btnCancel.setTABTraverseable(false);
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                actionCancel();
            }
        });
        AbstractAction cancelAction = new AbstractAction("cancel") {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        };

        btnCancel.getInputMap(WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);


        listToolBar.add(btnCancel);

        return listToolBar;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }



    @Override
    public void setFocusFields() {
        srfCustomer.selectDefaultValue();
    }

    /**
     * The header fields are created by initialize before they are laid out.
     */
    @Override
    protected void createHeaderPanel() {
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();

        // Each label goes in column 1 and its field in column 2 of the same row; idx is advanced
        // only after the field, giving rows 1 to 4.
        int idx = 1;
        panel.addComponent(lblYear, idx, 1, 1, 1);
        panel.addComponent(sfYear, idx++, 2, 1, 1);
        
        panel.addComponent(lblCustomer, idx, 1, 1, 1);
        // The customer search field spans two columns.
        panel.addComponent(srfCustomer, idx++, 2, 2, 1);

        panel.addComponent(lblBudgetUnit, idx, 1, 1, 1);
        panel.addComponent(cmbBudgetUnit, idx++, 2, 1, 1);

        panel.addComponent(lblEntry, idx, 1, 1, 1);
        panel.addComponent(cbCustomerLevel, idx++, 2, 1, 1);
  
        headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        // Placing the grid panel in the West area keeps it at its preferred width on the left.
        headerPanel.add("West", panel);

    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    protected IABSTableModel initTableModel() {
        return new OccupationLevelsTableModel();
    }

    /**
     * Column 0 is 100 pixels wide, column 1 is 200, and columns 2 through 13 are twelve 50-pixel
     * columns.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 200));
        
        tcm.addColumn(new TableColumn(2, 50));
        tcm.addColumn(new TableColumn(3, 50));
        tcm.addColumn(new TableColumn(4, 50));
        tcm.addColumn(new TableColumn(5, 50));
        tcm.addColumn(new TableColumn(6, 50));
        tcm.addColumn(new TableColumn(7, 50));
        tcm.addColumn(new TableColumn(8, 50));
        tcm.addColumn(new TableColumn(9, 50));
        tcm.addColumn(new TableColumn(10, 50));
        tcm.addColumn(new TableColumn(11, 50));
        tcm.addColumn(new TableColumn(12, 50));
        tcm.addColumn(new TableColumn(13, 50));

        return tcm;
    }

    @Override
    protected void configureTable() {
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(6, true);
        // Shares one number editor among every column from index 2 onward; with 14 columns, k runs
        // 0 to 11 and covers columns 2 to 13.
        for (int k = 0; k < tableModel.getColumnCount()-2; k++) {
            table.setCellEditor(k + 2, nce);
        }
    }

    protected void initialize() {
        // The constructor body may not have assigned the bundle yet when this runs, so it is
        // loaded here as well before any label text is read.
        if (res == null) {
            res = ABSResourceBundle.getBundle("OccupationLevels_Res");
        }
                
                
        this.lblYear = new JLabel();
        lblYear.setText(res.getString("lblYear"));
        this.sfYear=new JABSSpinField();
        // The year spinner accepts 0 to 9999 and starts at the current calendar year.
        sfYear.setMinMaxValues(0, 9999);
        Calendar cal = Calendar.getInstance();
        sfYear.setIntValue(cal.get(Calendar.YEAR));
        // Changing the year or the customer rechecks the budget units through selectionChanged.
        sfYear.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent event) {
                selectionChanged();
            }
        });
                
        this.lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        this.srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForInvoicedOrDefaultBU(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
        srfCustomer.setNotNull(true);
        srfCustomer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                selectionChanged();
            }
        });
        cmbBudgetUnit = BudgetUnitComboBox.createComboBox();
        cmbBudgetUnit.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
        cmbBudgetUnit.setNotNull(true);
        // The budget unit list starts empty and is filled once a customer is picked.
        cmbBudgetUnit.clearField();
        
        lblBudgetUnit = new JLabel();
        lblBudgetUnit.setText(res.getString("lblBudgetUnit"));

        lblEntry = new JLabel();
        lblEntry.setText(res.getString("lblEntry"));
        cbCustomerLevel = new JABSCheckBox();                
        cbCustomerLevel.setText(res.getString("rbCustomerLevel"));
    }

    
    
    /**
     * Refreshes the budget units only when a customer is chosen and the customer or year differs
     * from the last accepted pair. Example: after customer 42 is accepted, changing only the year
     * refreshes again, while picking customer 42 again with the same year does nothing.
     */
    private void selectionChanged() {
        if (srfCustomer.getPersistentObject() != null && 
                (prevCustomerId != ((Customer)srfCustomer.getPersistentObject()).getID()
                || prevYear != sfYear.getIntValue() )
                ) {
            
            
            SelectionCriteria sc = new SelectionCriteria();
            // Budget units are restricted to those linked to the selected customer.
            sc.addCondition("CBU.CUSTOMER_ID", 1, 
                    ((Customer)srfCustomer.getPersistentObject()).getID(), 9);
            cmbBudgetUnit.refresh(sc);

            // No budget unit for this customer: the message is shown, the remembered pair is reset
            // to -1 so any later pick is checked again, and the customer field is cleared.
            if (cmbBudgetUnit.getItemCount() <= 0) {
                JOptionPane.showConfirmDialog(null, res.getString("msgNoBudgetUnitsAvailable"), res.getString("Error"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.ERROR_MESSAGE);
                prevCustomerId = -1;
                prevYear=-1;
                srfCustomer.setPersistentObject(null);
                return;
                
            }else{
           
                // Remembers the accepted pair so repeated events for the same selection skip the
                // refresh.
                prevCustomerId = ((Customer)srfCustomer.getPersistentObject()).getID();
                prevYear = sfYear.getIntValue();
                
            }
        }
        
    }
    
    
    protected boolean actionSave() {
        try {
            // Ends any cell edit in progress before the model's data array is read.
            cancelEditing();
            
            ArrayList levels = new ArrayList();
            
            // Sends every row of the grid, not only the edited ones.
            ProxyAppServer.getInstance().getGarmentMgr().saveCustomerBudgets(this.getTableModel().getDataArray());
            
            // The flag is cleared first, so the canChange check inside enableHeader passes without
            // asking again.
            setSomethingChanged(false);
            enableHeader();
            return true;
        } catch (Exception e) {
            // On failure the dirty flag and the locked header stay as they were, and false is
            // returned to canChange or the caller.
            ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_save"));
        }

        return false;
    }

    public void actionCancel() {
        // Nothing happens when the user chooses to save and that save fails; otherwise pending
        // edits are dropped and the header is unlocked.
        if (canChange()) {
            cancelEditing();
            setSomethingChanged(false);
            enableHeader();
        }
    }

    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
        // Save is enabled exactly while there are unsaved edits; its label is set only when the
        // flag turns true.
        btnSave.setEnabled(somethingChanged);
        if (somethingChanged) {
            btnSave.setText(res.getString("btnSave"));

            if (ABSSettings.isShowToolbarText()) {
                btnSave.setABSText();
            }

        }
    }

    private void enableHeader() {
        // canChange asks to save when edits are pending and returns false only if that save fails.
        if (!canChange()) {
            return;
        }
        sfYear.setEnabled(true);
        srfCustomer.setEnabled(true);
        cmbBudgetUnit.setEnabled(true);
        cbCustomerLevel.setEnabled(true);
        // Cancel is disabled while the header is editable; focusGained enables it again when the
        // header is locked.
        btnCancel.setEnabled(false);
        
        // Rows are removed only after canChange has passed, so pending edits are saved or
        // discarded by the user first.
        tableModel.removeAllRows();
                
        ((JABSTextField) srfCustomer.getEditor().getEditorComponent()).grabFocus();
        
        // Clearing the budget unit makes focusGained return early until a unit is chosen again.
        cmbBudgetUnit.setSelectedItem(null);

    }

    /**
     * Only YES saves first and returns false when that save fails; NO or closing the dialog
     * returns true and drops the pending edits.
     */
    public boolean canChange() {
        if (somethingChanged) {
            int option = JOptionPane.showConfirmDialog(this, res.getString(
                    "msgSave"), res.getString("msgQuestion"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (option == JOptionPane.YES_OPTION) {
                return actionSave();
            } else if (option == JOptionPane.NO_OPTION) {
                return true;
            }

            return true;
        }
        return true;
    }

    /**
     * Called when the table gains focus. Without a customer and a budget unit nothing happens;
     * otherwise the header is locked to match the rows shown.
     */
    public void focusGained(FocusEvent e) {
        
        if (firstTime){
            firstTime = false;
            return;
        }
        
        
        if (srfCustomer.getSelectedCustomer() == null){
            return;
        }
        if (cmbBudgetUnit.getSelectedItem() == null){
            return;
        }
        
        // Rows load only while the header is still editable; when it is already locked the grid
        // keeps its current rows and edits.
        if (srfCustomer.isEnabled())
            populate();

        
        sfYear.setEnabled(false);
        srfCustomer.setEnabled(false);
        cmbBudgetUnit.setEnabled(false);
        cbCustomerLevel.setEnabled(false);
        btnCancel.setEnabled(true);
    
    
    }
    

    public void focusLost(FocusEvent e) {
        // Ends cell editing when focus moves to any component other than a number text field; a
        // null opposite component leaves the edit open.
        if (e.getOppositeComponent() != null && !(e.getOppositeComponent() instanceof JABSNumberTextField)) {
            cancelEditing();
        }
    }

    
    
    private class Budget2Dialog extends JDataEntryDialog {

        public Budget2Dialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, false);
            this.setTitleForm("Budget2");
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any "text" property change on the table marks the grid as edited.
        if (evt.getPropertyName().equals("text")) {
            setSomethingChanged(true);
        }
    }

}
