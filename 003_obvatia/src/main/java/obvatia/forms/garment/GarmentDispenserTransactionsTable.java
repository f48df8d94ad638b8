/*
 * Shows one customer's garment dispenser transactions in a table panel, filtered by transaction
 * type, creation date and status, and lets the user reset the selected transactions. The header
 * controls feed getCollection, which turns their state into a SelectionCriteria and loads
 * GDTransaction objects through the proxy's garment manager; refreshGrid checks the controls
 * before it populates. Each filter change sets bConditionChanged, and the next time the table
 * gains focus the grid reloads once. createHeaderPanel must build the controls before
 * setFocusFields attaches listeners to them, and actionDestroy removes the property listeners
 * again.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GDTransaction;
import obvatia.forms.customer.CustomerComboBox;
import obvatia.models.garment.GDTransactionTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.BooleanNollAllowedCellRenderer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GarmentDispenserTransactionsTable extends JABSTablePanel {
    /**
     * Bundle for the label and message texts; createHeaderPanel loads it again when it is still
     * null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenserTransactions_Res");

    protected JLabel lblCustomer;
    protected CustomerComboBox cmbCustomer;
    /**
     * Shows the text getInterfaceDescription gives for the selected customer's
     * getGarmentBatchSorting value.
     */
    JABSRedisplayField txtInterface;
    protected ABSRBBtnGroup btnTransactionTypes;
    protected JABSOptionsComboBox cmbTransactionType;
    protected ABSRBBtnGroup btnDates;
    protected JABSDateField dfFromDate;
    protected JABSDateField dfOnlyDate;
    protected JLabel lblStatus;
    protected JLabel lblApprovedStatus;
    protected JABSCheckBox cbNewOrReset;
    protected JABSCheckBox cbExported;
    protected JABSCheckBox cbSend;
    protected JABSCheckBox cbApprovedOK;
    protected JABSCheckBox cbApprovedWarning;
    protected JABSCheckBox cbRejected;
    protected JABSCheckBox cbIgnored;
    protected JABSButton btnResetStatus;
    /**
     * True except while refreshGrid populates: refreshGrid makes its own checks and clears this
     * flag so getCollection skips repeating them and their dialogs, while other callers of
     * getCollection still get the checks.
     */
    private boolean isCalledFromSC = true;
    
    protected MyPropertyChangeListener myPropertyChangeListener;

    /**
     * Set by filter changes and consumed by the table focus handler in configureTable; because it
     * starts as true, the first focus of the table loads the grid.
     */
    private boolean bConditionChanged = true;

    public GarmentDispenserTransactionsTable(Frame parent) {
        super(true, 112, false, true, false, false);
        setInnerFaddingLabelText(res.getString("titleTransactions"));
        // Several rows may be selected so resetGDTRansactions can reset them in one server call.
        getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    protected void addListeners() {
        cmbTransactionType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bConditionChanged = true;
            }
        });
        cmbCustomer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {       
                bConditionChanged = true;
                // With no customer selected, the handler only marks the filters changed and leaves
                // the interface text and status boxes as they are.
                if(cmbCustomer.getSelectedItem() != null){
                    int interfaceType = ((Customer) cmbCustomer.getSelectedItem()).getGarmentBatchSorting();
                    txtInterface.setText(getInterfaceDescription(interfaceType));
                    // approval statuses only apply to interface types 5 and 6
                    cbApprovedOK.setEnabled(interfaceType == 5 || interfaceType == 6);
                    cbApprovedWarning.setEnabled(interfaceType == 5 || interfaceType == 6);
                    cbRejected.setEnabled(interfaceType == 5 || interfaceType == 6);
                    cbIgnored.setEnabled(interfaceType == 5 || interfaceType == 6);
                    // Unticking as well as disabling keeps hidden approval filters out of
                    // getCollection; e.g. a customer of type 2 leaves only New/Reset, Exported and
                    // Sent usable, and if only approval boxes were ticked none remains, so
                    // refreshGrid refuses to load until one is ticked.
                    if(interfaceType != 5 && interfaceType != 6){
                        cbApprovedOK.setSelected(false);
                        cbApprovedWarning.setSelected(false);
                        cbRejected.setSelected(false);
                        cbIgnored.setSelected(false);
                    }
                }
            }
        });
        // One instance is kept in the field so removeListeners can detach exactly the object added
        // here.
        myPropertyChangeListener = new MyPropertyChangeListener();
        btnTransactionTypes.addPropertyChangeListener(myPropertyChangeListener);
        btnDates.addPropertyChangeListener(myPropertyChangeListener);
        dfFromDate.addPropertyChangeListener(myPropertyChangeListener);
        dfOnlyDate.addPropertyChangeListener(myPropertyChangeListener);
        // Each status box routes to checkStatus, which marks the filters changed and warns when
        // the last ticked box was cleared.
        cbNewOrReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkStatus(evt);
            }
        });
        cbExported.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkStatus(evt);
            }
        });
        cbSend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkStatus(evt);
            }
        });
        cbApprovedOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkStatus(evt);
            }
        });
        cbApprovedWarning.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkStatus(evt);
            }
        });
        cbRejected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkStatus(evt);
            }
        });
        cbIgnored.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkStatus(evt);
            }
        });
    }

    protected void removeListeners() {
        // Null until addListeners has run, in which case nothing was attached and nothing is
        // removed.
        if (myPropertyChangeListener != null) {
            btnTransactionTypes.removePropertyChangeListener(myPropertyChangeListener);
            btnDates.removePropertyChangeListener(myPropertyChangeListener);
            dfFromDate.removePropertyChangeListener(myPropertyChangeListener);
            dfOnlyDate.removePropertyChangeListener(myPropertyChangeListener);
        }
    }

    public void setFocusFields() {
        // The default customer is chosen before the listeners exist, so that selection does not
        // pass through the customer handler added in addListeners.
        cmbCustomer.selectDefaultValue();
        addListeners();
        // Earlier criteria are restored only when a customer is selected, since each query is
        // limited to one customer.
        if(cmbCustomer.getSelectedItem() != null) {
            populateLastSelectionCriteria();
        }
    }

    public boolean actionDestroy(boolean poolJPO) {
        // Detaches the property listeners before the superclass releases the panel.
        removeListeners();
        return super.actionDestroy(poolJPO);
    }

    public ArrayList getHeaderForPrint() {
        // Builds one header row with the customer's number and name, or returns an empty list when
        // no customer is selected.
        ArrayList header = new ArrayList();
        Customer cust = (Customer) cmbCustomer.getSelectedItem();
        if (cust != null) {
            header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"), cust.getNumber(), cust.getName()));
        }
        return header;
    }

    protected void configureTable() {
        BooleanNollAllowedCellRenderer boolCellRenderer = new BooleanNollAllowedCellRenderer();
        GarmentDispenserTableCellRenderer gdtCellRenderer = new GarmentDispenserTableCellRenderer();
        table.setCellRenderer(30, boolCellRenderer);
        // The transaction renderer colours cells by the row's status and priority.
        table.setCellRenderer(4, gdtCellRenderer);
        
        // Reloading on focus instead of on each change lets the user adjust several filters and
        // run one query; the flag is cleared before refreshGrid, so a refresh that stops at a
        // validation dialog is not retried on later focus gains until a filter changes again.
        table.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (bConditionChanged) {
                    bConditionChanged = false;
                    refreshGrid(null);
                }
            }
        });
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public void deleteRecord(long id) throws Exception {
    }

    protected IABSTableModel initTableModel() {
        return new GDTransactionTypeTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        // Each TableColumn takes a model index and a preferred width, so the view shows eight
        // model columns in this order, e.g. model column 24 first at width 100.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(24, 100));
        tcm.addColumn(new TableColumn(2, 120));
        tcm.addColumn(new TableColumn(0, 120));
        tcm.addColumn(new TableColumn(1, 70));
        tcm.addColumn(new TableColumn(4, 50));
        tcm.addColumn(new TableColumn(5, 50));
        tcm.addColumn(new TableColumn(6, 80));
        tcm.addColumn(new TableColumn(9, 100));

        return tcm;
    }
    
    protected ArrayList getButtonsToolBarSpecial() {
        this.btnResetStatus = new obvatia.swing.button.JABSButton(true);

        // Whether this button is enabled is decided in refreshGrid from the ticked status boxes.
        this.btnResetStatus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetGDTRansactions();
            }
        });
        
        this.btnResetStatus.setText(res.getString("btnResetStatus"));
        this.btnResetStatus.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/CancelExport.gif"));
        ArrayList tbList = new ArrayList();
        tbList.add(this.btnResetStatus);
        return tbList;
    }
    
    protected void resetGDTRansactions(){
        try {
            ArrayList gdTransactions = new ArrayList();
            // Selected rows are view indices; each is mapped to its model row because the view
            // order can differ from the model order.
            int[] selected = table.getSelectedRows();
            // With nothing selected, only a warning is shown and no server call is made.
            if (selected.length == 0) {
                JOptionPane.showMessageDialog(this, 
                        res.getString("msgThere_is_no_row"), 
                        res.getString("msgWarning"), 
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            for(int i = 0; i < selected.length; i++){
                int row = table.convertViewRowToModelRow(selected[i]);
                GDTransaction gdTransaction = (GDTransaction) tableModel.getObjectAt(row);
                // Only the IDs go to the server, wrapped as Long; e.g. three selected rows give a
                // list of three IDs.
                gdTransactions.add(new Long(gdTransaction.getID()));
            }
            ProxyAppServer.getInstance().getGarmentMgr().resetGDTransactions(gdTransactions);
            // Reloads the grid after the reset so the rows reflect the server's state.
            populate();
            
        } catch (Exception e) {
            // A failure in the server call or the reload is reported in one dialog; no rows are
            // changed locally.
            ExceptionHandler.handleWithDialog(e, res.getString("msgFailResettingStatuses"));
        }
    }

    protected void createHeaderPanel() {
        // res is null whenever this runs before this class's field initializers, which is the case
        // for any call made during the superclass constructor, so the bundle is loaded here for
        // that case.
        if(res == null){
            res = ABSResourceBundle.getBundle("GarmentDispenserTransactions_Res");
        }
        headerPanel = new JPanel(new BorderLayout());
        ABSGridBagPanel innerHeaderPanel = new ABSGridBagPanel();

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));
        cmbCustomer = new CustomerComboBox();
        cmbCustomer.refreshForGD();
        cmbCustomer.setNotNull(true);
        cmbCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(cmbCustomer);
        txtInterface = new JABSRedisplayField();
        txtInterface.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        btnTransactionTypes = new TransactionTypeRBBtnGroupModel().createABSRBBtnGroup();
        cmbTransactionType = new GDTransactionTypeRBGroup().createComboBox();
        cmbTransactionType.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        btnDates = new DatesRBBtnGroupModel().createABSRBBtnGroup();
        dfFromDate = new JABSDateField();
        dfOnlyDate = new JABSDateField();
        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus"));
        cbNewOrReset = new JABSCheckBox();
        cbNewOrReset.setText(res.getString("cbNewOrReset"));
        cbExported = new JABSCheckBox();
        cbExported.setText(res.getString("cbExported"));
        cbSend = new JABSCheckBox();
        cbSend.setText(res.getString("cbSend"));
        lblApprovedStatus = new JLabel();
        lblApprovedStatus.setText(res.getString("lblApprovedStatus"));
        cbApprovedOK = new JABSCheckBox();
        cbApprovedOK.setText(res.getString("cbApprovedOK"));
        cbApprovedWarning = new JABSCheckBox();
        cbApprovedWarning.setText(res.getString("cbApprovedWarning"));
        cbRejected = new JABSCheckBox();
        cbRejected.setText(res.getString("cbRejected"));
        cbIgnored = new JABSCheckBox();
        cbIgnored.setText(res.getString("cbIgnored"));

        
        // Initial filter state: all transaction types with the type combo disabled, the from-date
        // mode with only that date field editable, and only the New/Reset status ticked.
        btnTransactionTypes.setSelectedValue(TransactionTypeRBBtnGroupModel.IDX_ALL_TRANSACTIONS);
        cmbTransactionType.setEnabled(false);
        btnDates.setSelectedValue(DatesRBBtnGroupModel.IDX_FROM_DATE);
        dfFromDate.setEnabled(true);
        dfOnlyDate.setEnabled(false);
        cbNewOrReset.setSelected(true);

        // Each date field sits beside its radio button and the type combo beside the single-type
        // button, matching the enable toggling in MyPropertyChangeListener.
        innerHeaderPanel.addComponent(lblCustomer, 1, 1);
        innerHeaderPanel.addComponent(cmbCustomer, 1, 2, 4, 1);
        innerHeaderPanel.addComponent(txtInterface, 1, 6, 3, 1);
        innerHeaderPanel.addComponent(btnTransactionTypes.getRBButton(TransactionTypeRBBtnGroupModel.IDX_ALL_TRANSACTIONS), 2, 2, 3, 1);
        innerHeaderPanel.addComponent(btnTransactionTypes.getRBButton(TransactionTypeRBBtnGroupModel.IDX_ONLY_TRANSACTION), 3, 2, 2, 1);
        innerHeaderPanel.addComponent(cmbTransactionType, 3, 4, 2, 1);
        innerHeaderPanel.addComponent(lblStatus, 5, 1);
        innerHeaderPanel.addComponent(cbNewOrReset, 5, 2);
        innerHeaderPanel.addComponent(cbExported, 5, 3);
        innerHeaderPanel.addComponent(cbSend, 5, 4);
        innerHeaderPanel.addComponent(lblApprovedStatus, 5, 6);
        innerHeaderPanel.addComponent(cbApprovedOK, 5, 7);
        innerHeaderPanel.addComponent(cbApprovedWarning, 5, 8);
        innerHeaderPanel.addComponent(cbRejected, 5, 9);
        innerHeaderPanel.addComponent(cbIgnored, 5, 10);
        innerHeaderPanel.addComponent(btnDates.getRBButton(DatesRBBtnGroupModel.IDX_ALL_DATES), 2, 6);
        innerHeaderPanel.addComponent(btnDates.getRBButton(DatesRBBtnGroupModel.IDX_FROM_DATE), 3, 6);
        innerHeaderPanel.addComponent(dfFromDate, 3, 7);
        innerHeaderPanel.addComponent(btnDates.getRBButton(DatesRBBtnGroupModel.IDX_ONLY_DATE), 4, 6);
        innerHeaderPanel.addComponent(dfOnlyDate, 4, 7);
        
        headerPanel.add(innerHeaderPanel, BorderLayout.WEST);
    }  

    protected void refreshGrid(SelectionCriteria sc){
        Customer customer = (Customer) cmbCustomer.getSelectedItem();
        // The reset button is disabled first, so it stays disabled whenever one of the checks
        // below fails.
        btnResetStatus.setEnabled(false);
        // The checks run in the order customer, transaction type, date, status; the first that
        // fails shows its dialog and stops the refresh.
        if (customer == null) {
            JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (btnTransactionTypes.getSelectedValue() == TransactionTypeRBBtnGroupModel.IDX_ONLY_TRANSACTION &&
                cmbTransactionType.getSelectedItem() == null) {
             JOptionPane.showMessageDialog(this,
                    res.getString("msgNullTransType"), 
                    res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if ((btnDates.getSelectedValue() == DatesRBBtnGroupModel.IDX_FROM_DATE && dfFromDate.getSQLDate() == null) || 
                (btnDates.getSelectedValue() == DatesRBBtnGroupModel.IDX_ONLY_DATE && dfOnlyDate.getSQLDate() == null)) {
            JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgDateNull"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!cbNewOrReset.isSelected() && !cbExported.isSelected() && !cbSend.isSelected() && !cbApprovedOK.isSelected() &&
            !cbApprovedWarning.isSelected() && !cbRejected.isSelected() && !cbIgnored.isSelected()) {
            JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgStatus"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reset is offered only when Sent is ticked and neither New/Reset nor Exported is, and the
        // approval boxes play no part; e.g. Sent alone or Sent with Rejected enables it, while
        // Sent with Exported does not.
        if(btnResetStatus != null){
            btnResetStatus.setEnabled(cbSend.isSelected() && !cbNewOrReset.isSelected() && !cbExported.isSelected());
        }
        // getCollection skips its own checks while this flag is false, and the flag is set back to
        // true right after populate returns; the argument sc is not used, as the criteria come
        // from getSelectionCriteriaFromDB.
        this.isCalledFromSC = false;
        populate(getSelectionCriteriaFromDB());
        this.isCalledFromSC = true;
    }

    public void actionRefreshGrid() {
        // Goes through refreshGrid, so a manual refresh gets the same checks and the same
        // reset-button update.
        refreshGrid(getSelectionCriteriaFromDB());    
    }

    
    /**
     * Marks the conditions as changed, and warns when the last status box is unticked. The box
     * stays unticked, and refreshGrid blocks loading until one is ticked again.
     */
    public void checkStatus(ActionEvent evt) {
        // A status box change marks the filters changed, so the next table focus reloads even when
        // the box is left unticked.
        bConditionChanged = true;
        if ((evt.getSource() == cbNewOrReset || evt.getSource() == cbSend || evt.getSource() == cbExported || evt.getSource() == cbApprovedOK ||
             evt.getSource() == cbApprovedWarning || evt.getSource() == cbRejected || evt.getSource() == cbIgnored) &&
            !cbNewOrReset.isSelected() && !cbExported.isSelected() && !cbSend.isSelected() && !cbApprovedOK.isSelected() && 
            !cbApprovedWarning.isSelected() && !cbRejected.isSelected() && !cbIgnored.isSelected()) {
            JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgStatus"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        }            
    }
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // A new criteria object is used when conditions is null; otherwise the object returned by
        // makeCopy receives the conditions added below.
        SelectionCriteria sc = new SelectionCriteria();
        
        if (conditions != null) {
            sc = (SelectionCriteria) conditions.makeCopy();
        }
        
        // Same checks as refreshGrid, each returning null after its dialog, so an invalid filter
        // yields no collection.
        if(isCalledFromSC){
            Customer customer = (Customer) cmbCustomer.getSelectedItem();
            if (customer == null) {
                JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            if (btnTransactionTypes.getSelectedValue() == TransactionTypeRBBtnGroupModel.IDX_ONLY_TRANSACTION &&
                    cmbTransactionType.getSelectedItem() == null) {
                 JOptionPane.showMessageDialog(this,
                        res.getString("msgNullTransType"), 
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
            if ((btnDates.getSelectedValue() == DatesRBBtnGroupModel.IDX_FROM_DATE && dfFromDate.getSQLDate() == null) || 
                    (btnDates.getSelectedValue() == DatesRBBtnGroupModel.IDX_ONLY_DATE && dfOnlyDate.getSQLDate() == null)) {
                JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgDateNull"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            if (!cbNewOrReset.isSelected() && !cbExported.isSelected() && !cbSend.isSelected() && !cbApprovedOK.isSelected() &&
                !cbApprovedWarning.isSelected() && !cbRejected.isSelected() && !cbIgnored.isSelected()) {
                JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgStatus"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        // Past this point a selected customer is required, which the checks above or those in
        // refreshGrid ensure.
        Customer customer = (Customer) cmbCustomer.getSelectedItem();
        sc.addCondition("customer", 1,
                new Long(customer.getID()), 9);
        // A type condition is added only in single-type mode; with all types, no type condition is
        // sent.
        if (btnTransactionTypes.getSelectedValue() == TransactionTypeRBBtnGroupModel.IDX_ONLY_TRANSACTION) {
            sc.addCondition("gdTransactionType", 1, 
                    new Integer(cmbTransactionType.getSelectedOption()), 9);
        }
        // The two date conditions differ only in the second argument, 4 for the from-date mode and
        // 1 for the exact date; in all-dates mode no date condition is added.
        if (btnDates.getSelectedValue() == DatesRBBtnGroupModel.IDX_FROM_DATE) {
            sc.addCondition("creationDate", 4,
                    dfFromDate.getSQLDate(), 9);
        } else if (btnDates.getSelectedValue() == DatesRBBtnGroupModel.IDX_ONLY_DATE) {
            sc.addCondition("creationDate", 1,
                    dfOnlyDate.getSQLDate(), 9);
        }
        // Status codes go into two lists: plain codes for the first three boxes, and code plus
        // priority pairs for the approval boxes, where code 40 appears with two different
        // priorities.
        ArrayList possibleStatuses = new ArrayList();
        // holds status/priority pairs
        ArrayList statusANDpriority = new ArrayList();
        // New/Reset stands for two codes, 10 and 11.
        if (cbNewOrReset.isSelected()) {
            possibleStatuses.add("10");
            possibleStatuses.add("11");
        }
        if (cbExported.isSelected()) {
            possibleStatuses.add("20");
        }
        if (cbSend.isSelected()) {
            possibleStatuses.add("30");
        }
        // Pairs alternate code and priority; e.g. Approved OK and Rejected ticked give ["40", 0,
        // "50", 2].
        if (cbApprovedOK.isSelected()) {
            statusANDpriority.add("40");
            statusANDpriority.add(new Integer(0));
        }
        if (cbApprovedWarning.isSelected()) {
            statusANDpriority.add("40");
            statusANDpriority.add(new Integer(1));
        }
        if (cbRejected.isSelected()) {
            statusANDpriority.add("50");
            statusANDpriority.add(new Integer(2));
        }        
        if (cbIgnored.isSelected()) {
            statusANDpriority.add("60");
            statusANDpriority.add(new Integer(0));
        }
        // Both lists are always sent, empty when none of their boxes is ticked; e.g. Sent alone
        // gives possibleStatuses ["30"] and an empty pair list.
        sc.addCondition("possibleStatuses", 1, possibleStatuses, 9);
        sc.addCondition("statusANDpriority", 1, statusANDpriority, 9);
        // Returns the GDTransaction objects the garment manager finds for these criteria.
        return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, GDTransaction.class);  
    }
    
    /**
     * Handles property changes of the two radio groups and the two date fields. It does not filter
     * on property name, so any property change of those components runs it and marks the filters
     * changed.
     */
    protected class MyPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            Calendar cal = Calendar.getInstance();
            // Switching the type mode enables the type combo only for the single-type choice, and
            // warns at once when no type is chosen yet.
            if (evt.getSource() == btnTransactionTypes){
                switch (btnTransactionTypes.getSelectedValue()) {
                    case TransactionTypeRBBtnGroupModel.IDX_ALL_TRANSACTIONS:
                        cmbTransactionType.setEnabled(false);
                        break;
                    case TransactionTypeRBBtnGroupModel.IDX_ONLY_TRANSACTION:
                        cmbTransactionType.setEnabled(true);
                        break;
                    default:        
                        break;    
                }
                if (btnTransactionTypes.getSelectedValue() == TransactionTypeRBBtnGroupModel.IDX_ONLY_TRANSACTION &&
                    cmbTransactionType.getSelectedItem() == null) {
                     JOptionPane.showMessageDialog(getParentFrame(),
                        res.getString("msgNullTransType"), 
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                 }
            } else if (evt.getSource() == btnDates) {
                // Choosing from-date or only-date enables that field alone and fills it with
                // today's date, while all-dates disables both fields.
                switch (btnDates.getSelectedValue()) {
                    case DatesRBBtnGroupModel.IDX_ALL_DATES:
                        dfFromDate.setEnabled(false);
                        dfOnlyDate.setEnabled(false);
                        break;
                    case DatesRBBtnGroupModel.IDX_FROM_DATE:
                        dfFromDate.setEnabled(true);
                        dfOnlyDate.setEnabled(false);
                        // The current moment from the Calendar is wrapped as a java.sql.Date, the
                        // type getSQLDate is compared against.
                        dfFromDate.setDate(new Date(cal.getTime().getTime()));
                        break;
                    case DatesRBBtnGroupModel.IDX_ONLY_DATE:
                        dfFromDate.setEnabled(false);
                        dfOnlyDate.setEnabled(true);
                        dfOnlyDate.setDate(new Date(cal.getTime().getTime()));
                        break;
                    default:        
                        break;   
                } 
                if ((btnDates.getSelectedValue() == DatesRBBtnGroupModel.IDX_FROM_DATE && dfFromDate.getSQLDate() == null) || 
                    (btnDates.getSelectedValue() == DatesRBBtnGroupModel.IDX_ONLY_DATE && dfOnlyDate.getSQLDate() == null)) {
                    JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgDateNull"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                }
            } else if ((evt.getSource() == cbNewOrReset || evt.getSource() == cbSend || evt.getSource() == cbExported || evt.getSource() == cbApprovedOK ||
                        evt.getSource() == cbApprovedWarning || evt.getSource() == cbRejected) &&
                       !cbNewOrReset.isSelected() && !cbExported.isSelected() && !cbSend.isSelected() && !cbApprovedOK.isSelected() && 
                       !cbApprovedWarning.isSelected() && !cbRejected.isSelected()) {
                JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgStatus"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            }            
            // A date field that becomes empty is refilled with the current date after the warning,
            // so the date filter has a value again.
            if (evt.getSource() == dfFromDate && dfFromDate.getSQLDate() == null){
                JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgDateNull"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                dfFromDate.setDate(new Date(System.currentTimeMillis()));
            }
            if (evt.getSource() == dfOnlyDate && dfOnlyDate.getSQLDate() == null){
                JOptionPane.showMessageDialog(getParentFrame(), res.getString("msgDateNull"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                dfOnlyDate.setDate(new Date(System.currentTimeMillis()));
            }
            // Each event counts as a filter change, including those that only enabled or disabled
            // a control.
            bConditionChanged = true;
        }
    }

    /**
     * Two-option model for the type radio group. Each option's value equals its index, so
     * IDX_ALL_TRANSACTIONS and IDX_ONLY_TRANSACTION serve both as array positions and as the
     * selected value compared in refreshGrid and getCollection.
     */
    protected class TransactionTypeRBBtnGroupModel extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenserTransactions_Res");
        public static final int IDX_ALL_TRANSACTIONS = 0;
        public static final int IDX_ONLY_TRANSACTION = 1;
        
        public TransactionTypeRBBtnGroupModel() {
            optionValues = new int[2];
            optionText = new String[2];
            optionValues[IDX_ALL_TRANSACTIONS] = IDX_ALL_TRANSACTIONS;
            optionText[IDX_ALL_TRANSACTIONS] = res.getString("rbAllTransationTypes");
            optionValues[IDX_ONLY_TRANSACTION] = IDX_ONLY_TRANSACTION;
            optionText[IDX_ONLY_TRANSACTION] = res.getString("rbOnlyTransaction");
        }
    }

    /**
     * Builds the 23 transaction type options for cmbTransactionType, pairing each code with its
     * text from the bundle. The arrays are sized exactly for the entries, so adding one needs the
     * size raised too; the last entry, 24, is stored without advancing i and ends the list out of
     * numeric order.
     */
    public static class GDTransactionTypeRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenserTransactions_Res");
        public GDTransactionTypeRBGroup() {
            optionValues = new int[23];
            optionText = new String[23];
            int i=0;
            optionValues[i] = 10;
            optionText[i++] = res.getString("NewWearer");
            optionValues[i] = 11;
            optionText[i++] = res.getString("ChangeWearer");

            optionValues[i] = 12;
            optionText[i++] = res.getString("DeleteWearer");
            optionValues[i] = 13;
            optionText[i++] = res.getString("DisconnectWearer");
            optionValues[i] = 14;
            optionText[i++] = res.getString("ConnectWearer");

            optionValues[i] = 20;
            optionText[i++] = res.getString("IssueGarment");
            optionValues[i] = 21;
            optionText[i++] = res.getString("ReturnStock");
            optionValues[i] = 22;
            optionText[i++] = res.getString("Rag");
            optionValues[i] = 23;
            optionText[i++] = res.getString("DisconnectWearersGarments");

            optionValues[i] = 30;
            optionText[i++] = res.getString("NewProductInContract");
            optionValues[i] = 31;
            optionText[i++] = res.getString("ModifyProductInContract");
            optionValues[i] = 32;
            optionText[i++] = res.getString("DeleteProduct");
            optionValues[i] = 33;
            optionText[i++] = res.getString("NewSizePerProduct");
            optionValues[i] = 34;
            optionText[i++] = res.getString("DeleteSize");

            optionValues[i] = 40;
            optionText[i++] = res.getString("NewFunction");
            optionValues[i] = 41;
            optionText[i++] = res.getString("ModifyWearerFunction");
            optionValues[i] = 42;
            optionText[i++] = res.getString("DeleteFunction");

            optionValues[i] = 50;
            optionText[i++] = res.getString("AddProductInWearerInv");
            optionValues[i] = 51;
            optionText[i++] = res.getString("ModifyProductInWearerInv");
            optionValues[i] = 52;
            optionText[i++] = res.getString("DeleteProductInWearerInv");

            optionValues[i] = 90;
            optionText[i++] = res.getString("Outscan");
            optionValues[i] = 92;
            optionText[i++] = res.getString("Inscan");
            optionValues[i] = 24;
            optionText[i] = res.getString("SendInBatch");
        }
    }

    /**
     * Three-option model for the date radio group, with values equal to their indices as in
     * TransactionTypeRBBtnGroupModel.
     */
    protected class DatesRBBtnGroupModel extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenserTransactions_Res");
        public static final int IDX_ALL_DATES = 0;
        public static final int IDX_FROM_DATE = 1;
        public static final int IDX_ONLY_DATE = 2;
        public DatesRBBtnGroupModel() {

            optionValues = new int[3];
            optionText = new String[3];
            optionValues[IDX_ALL_DATES] = IDX_ALL_DATES;
            optionText[IDX_ALL_DATES] = res.getString("rbAllDates");
            optionValues[IDX_FROM_DATE] = IDX_FROM_DATE;
            optionText[IDX_FROM_DATE] = res.getString("rbFromDate");
            optionValues[IDX_ONLY_DATE] = IDX_ONLY_DATE;
            optionText[IDX_ONLY_DATE] = res.getString("rbOnlyDate");
        }
    }
    
    /**
     * Maps a customer's interface type to display text from a separate bundle; types 1 to 6 have
     * texts and any other value gives an empty string, which leaves txtInterface blank.
     */
    public String getInterfaceDescription(int interfaceType){
        ABSResourceBundle res1 = ABSResourceBundle.getBundle("GarmentDispenser_Res");
        switch(interfaceType){
            case 1:
                return res1.getString("LCT_GD");
            case 2:
                return res1.getString("KNG_R");
            case 3:
                return res1.getString("UNIMAT");
            case 4:
                return res1.getString("UNIMAT_CHECKIN");
            case 5:
                return res1.getString("ABS_STANDARD");
            case 6:
                return res1.getString("walknclosetSmartGarment");
            default:
                return "";
        }
    }    
    
        
    /**
     * Colours cells by the status description and priority of the row's transaction.
     */
    public class GarmentDispenserTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {
            JABSTable absTable = (JABSTable)table;
            int colInModel = absTable.convertColumnIndexToModel(col);
            
            Color color = null;
            // A null cell gets the table's default background. The row is mapped from view to model
            // before the transaction is looked up.
            if (value != null) {    

               int modelRow = ((JABSTable)table).convertViewRowToModelRow(row);
               GDTransaction gdt = (GDTransaction)((ABSPOTableModel)getTableModel()).getObjectAt(modelRow);
               // The status is compared by its description in the current language, so a colour
               // appears only when that text is exactly Accepted or Rejected.
               String gdtStatusDesc = gdt.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();

               // Accepted with priority 0 gives green, Accepted with any other priority yellow,
               // Rejected red, and other statuses no colour; the three tests exclude one another,
               // so their order does not matter.
               if (gdtStatusDesc.equals("Accepted") && gdt.getPriority() == 0){
                   color = ABSStyleProperties.NEW_GREEN_COLOR;
               } 

               if (gdtStatusDesc.equals("Rejected")) {
                   color = ABSStyleProperties.NEW_RED_COLOR;
               } 
               
               if (gdtStatusDesc.equals("Accepted") && gdt.getPriority() != 0) {
                   color = ABSStyleProperties.NEW_YELLOW_COLOR;                 
               }               
            
            }
    
            // The renderer is reused for every cell, so the colour is set on each call, null
            // included; DefaultTableCellRenderer.setBackground stores it as the unselected
            // background, and with null the super call falls back to the table's background, while
            // selected cells still use the selection colour.
            setBackground(color);

            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
             
            return comp;
        }
    } 
}
