/*
 * A table panel that lists the order priorities of one order type, chosen in a header combo box.
 * Choosing a type sets a dummy parent object carrying that type and repopulates the table.
 * getCollection reads the combo again, and it returns null for options outside the WORKORDER to
 * PACKINGNOTE range. The add/edit dialog creates a JOrderPriority screen, and the header listener
 * keeps that screen's order type in step with the combo. The grid is ordered by column 0 with user
 * sorting turned off. Up/down buttons swap a row with its neighbour on the server and then re-sort
 * the table locally. The row-selection listener enables those buttons.
 */
package obvatia.forms.garment;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.OrderPriority.OrderType;
import obvatia.models.POSequenceTableModel;
import obvatia.models.garment.OrderPriorityTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSTableSorter;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class OrderPriorityTable extends JABSTablePanel implements ListSelectionListener {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OrderPriority_Res");
    private JLabel lblOrderType;
    private JABSOptionsComboBox cmbOrderType;
    /**
     * Created lazily. It supplies the option text for the print header.
     */
    private transient OrderPriorityTableModel.OrderPriorityTypeRBBtnGroup rbOrderPriorityType = null;
    private transient MyItemListener aListener;
    /**
     * These two flags are set from the record in actionsBeforeDelete. Both are reset to false at
     * the start of every delete check.
     */
    private boolean deletingStandardPriority = false;
    private boolean deletingDefaultForReplacementPriority = false;
    private OrderType selectedOrderType;
    /**
     * Set when the dialog builds its presentation object. It is null until then.
     */
    private JOrderPriority orderPriorityScreen;
    /**
     * The order type last loaded. It starts at -1 so the first real selection always loads.
     */
    private int prevOrderType = -1;
    private JABSButton btnUp;
    private JABSButton btnDown;

    public OrderPriorityTable(Frame f) {
        super(true, 127, true, false);
        setTitle(res.getString("titleOrderPriorities"));
        // The title is set before the first load.
        populate();
    }

    @Override
    protected void configureTable() {
        table.setDefaultRenderer(Color.class, new JABSTablePanel.MyColorCellRenderer());
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        OrderPriorityDialog dlg = new OrderPriorityDialog(getAccessLevel(), this.tableModel);
        return dlg;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new OrderPriorityTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Six columns with model indices 0 to 5, each 75 pixels wide.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // The caller's criteria object, or a new one, gets the ORDER_TYPE condition added.
        if (sc == null) {
            sc = new SelectionCriteria();
        }
        int orderType = cmbOrderType.getSelectedOption();
        // When the combo holds no valid order type, no server call is made and null is returned.
        if (orderType < OrderType.WORKORDER.getValue() || orderType > OrderType.PACKINGNOTE.getValue()) {
            return null;
        }
        sc.addCondition("ORDER_TYPE", 1, orderType, 9);
        return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, OrderPriority.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, OrderPriority.class);
    }

    protected void actionAfterSwapRows() {
        // Collects, in view order, the rows whose dbFlag is 'U'. Only when exactly two are found
        // are they swapped on the server. Each of them is then flagged 'X' and given the user ID
        // and timestamp that the server returns. Any other count does nothing. The cast requires
        // the table model to be a POSequenceTableModel.
        POSequenceTableModel tm = (POSequenceTableModel) tableModel;
        ArrayList objToUpdate = new ArrayList();
        for (int idx = 0; idx < tm.getRowCount(); idx++) {
            int row = table.convertViewRowToModelRow(idx);
            OrderPriority op = (OrderPriority) tableModel.getObjectAt(row);
            if (op.getDbFlag() == 'U') {
                objToUpdate.add(op);
            }
        }
        if (objToUpdate != null && objToUpdate.size() == 2) {
            try {
                long id1 = ((OrderPriority) objToUpdate.get(0)).getID();
                long id2 = ((OrderPriority) objToUpdate.get(1)).getID();
                POUpdateInfo po = ProxyAppServer.getInstance().getGarmentMgr().swapOrderPriorirtyRows(id1, id2);
                for (Iterator it = objToUpdate.iterator(); it.hasNext();) {
                    OrderPriority op = (OrderPriority) it.next();
                    if (op.getDbFlag() == 'U') {
                        op.setDbFlag('X');
                    }
                    op.setSystemUserID(po.getSystemUserID());
                    op.setTimestamp(po.getTimestamp());
                }
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
    }

    @Override
    public void setFocusFields() {
        // Selecting WORKORDER fires the combo's item listeners, which loads that type's
        // priorities.
        cmbOrderType.setSelectedOption(OrderType.WORKORDER.getValue());
    }

    @Override
    public boolean actionDestroy(boolean poolJPO) {
        if (cmbOrderType != null) {
            // The loading listener is detached before the combo, and then the panel, are
            // destroyed.
            cmbOrderType.removeItemListener(aListener);
            cmbOrderType.actionDestroy();
        }

        return super.actionDestroy(poolJPO);
    }

    @Override
    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // The lazy creation here matches the header listener, so whichever runs first creates the
        // group.
        if (rbOrderPriorityType == null) {
            rbOrderPriorityType = new OrderPriorityTableModel.OrderPriorityTypeRBBtnGroup(false);
        }
        // Prints as one header row of "label:" followed by the text of the combo's current option.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblOrderType_Text") + ":", rbOrderPriorityType.getOptionText(cmbOrderType.getSelectedOption())));
        return header;
    }

    @Override
    protected void createHeaderPanel() {
        // res is transient and set by a field initialiser. It is therefore null if this runs from
        // the superclass constructor or after deserialization.
        if (res == null) {
            res = ABSResourceBundle.getBundle("OrderPriority_Res");
        }
        headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lblOrderType = new JLabel();
        lblOrderType.setText(res.getString("lblOrderType_Text"));
        cmbOrderType = (new OrderPriorityTableModel.OrderPriorityTypeRBBtnGroup(false)).createComboBox();
        cmbOrderType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // Keep the selected order type, and the open priority screen, in sync with the combo box.
        cmbOrderType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (rbOrderPriorityType == null) {
                    rbOrderPriorityType = new OrderPriorityTableModel.OrderPriorityTypeRBBtnGroup(false);
                }
                // With no selection, selectedOrderType keeps its last value. This listener handles
                // both SELECTED and DESELECTED events, so an open screen is updated each time.
                if (cmbOrderType.getSelectedIndex() >= 0) {
                    selectedOrderType = OrderType.valueOf(cmbOrderType.getSelectedOption());
                }
                if(selectedOrderType != null){
                    if(getOrderPriorityScreen() != null){
                        getOrderPriorityScreen().setSelectedOrderType(selectedOrderType);       
                    }
                } 
            }
        });

        // This second listener reacts only to SELECTED and reloads the grid.
        aListener = new MyItemListener();
        cmbOrderType.addItemListener(aListener);
        headerPanel.add(lblOrderType);
        headerPanel.add(cmbOrderType);
    }

    @Override
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        // Both flags are reset first, so a refused delete leaves them false.
        deletingStandardPriority = false;
        deletingDefaultForReplacementPriority = false;
        if (super.actionsBeforeDelete(obj)) {
            // Counts the priorities of the shown order type that have ACTIVE true and match the
            // ORDERPRIORITY_ID condition on this record's id. A count below one shows an error and
            // refuses the delete.
            int orderType = cmbOrderType.getSelectedOption();
            long id = ((OrderPriority) obj).getID();
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("ORDER_TYPE", 1, orderType, 9);
            sc.addCondition("ACTIVE", 1, Boolean.TRUE, 9);
            sc.addCondition("ORDERPRIORITY_ID", 2, id, 9);
            long noOfPrioritiesDefined = ProxyAppServer.getInstance().getGarmentMgr().countOrderPriorities(sc);
            if (noOfPrioritiesDefined < 1) {
                JOptionPane.showMessageDialog(this, res.getString("msgDeleteNotAllowed1") + "\n" + res.getString("msgDeleteNotAllowed2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            deletingStandardPriority = ((OrderPriority) obj).isStandardPriority();
            deletingDefaultForReplacementPriority = ((OrderPriority) obj).isDefaultForReplacement();
            return true;
        }
        return false;
    }

    /**
     * A linear search by ID. It returns null when data is null or no element has that ID.
     */
    private OrderPriority findOrderPriority(ArrayList data, long id) {
        OrderPriority op = null;
        if (data != null) {
            for (Iterator it = data.iterator(); it.hasNext();) {
                op = (OrderPriority) it.next();
                if (op.getID() == id) {
                    return op;
                }
            }
            op = null;
        }
        return op;
    }

    // If there is a change in any of the priorities then we need to find it and update the existing priorities in ui
    private void replaceChangedObjects(SelectionCriteria sc) {
        // Each model row is replaced by the freshly loaded object with the same ID. Rows with no
        // match are left unchanged. Failures are only logged.
        ArrayList data = null;
        try {
            data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, OrderPriority.class);
            if (data != null) {
                IABSTableModel model = getTableModel();
                int rowCount = model.getRowCount();
                for (int row = 0; row < rowCount; row++) {
                    OrderPriority mOp = (OrderPriority) model.getObjectAt(row);
                    OrderPriority nOp = findOrderPriority(data, mOp.getID());
                    if (nOp != null) {
                        model.updateObject(row, nOp);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, "");
        }
    }

    @Override
    protected void actionsAfterDelete() {
        // Remembers the selected view row, reloads, and reselects the same index clamped to the
        // last row. For example, if row 4 was selected and 4 rows remain after the delete, row 3
        // is selected.
        int viewRow = table.getSelectedRow();
        populate();
        if (viewRow >= 0 && tableModel.getRowCount() > 0) {
            viewRow = Math.min(viewRow, tableModel.getRowCount() - 1);
            table.setRowSelectionInterval(viewRow, viewRow);
        }
    }

    /**
     * Reloads the grid on SELECTED events only. This ignores the DESELECTED event that comes with
     * each change.
     */
    private class MyItemListener implements ItemListener {

        public MyItemListener() {
        }

        public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                actionAfterSelectingOrderType();
            }
        }
    }

    /**
     * True only when the combo holds an order type in the valid range and the access level is 0.
     */
    protected boolean doEnableAddButton() {
        int orderType = cmbOrderType.getSelectedOption();
        return (orderType >= OrderType.WORKORDER.getValue() && orderType <= OrderType.PACKINGNOTE.getValue() && getAccessLevel() == 0);
    }

    protected void actionAfterSelectingOrderType() {
        int orderType = cmbOrderType.getSelectedOption();
        // Re-selecting the type already loaded does nothing, which avoids duplicate reloads.
        if (orderType == prevOrderType) {
            return;
        }
        // The dummy carries only the order type. As the parent object it scopes new records and
        // the reload to that type.
        OrderPriority dummy = new OrderPriority();
        dummy.setOrderType(OrderType.valueOf(orderType));
        setParentObject(dummy);
        table.grabFocus();
        super.populateLastSelectionCriteria();
        // btnAdd can still be null at this point, so it is checked before use.
        if (btnAdd != null) {
            btnAdd.setEnabled(orderType >= 1 && getAccessLevel() == 0);
        }
        // Updated last, so a failing load above leaves the previous value in place.
        prevOrderType = orderType;
    }

    @Override
    public void actionRefreshGrid() {
        int orderType = cmbOrderType.getSelectedOption();
        // With no valid order type, the refresh is skipped.
        if (orderType < OrderType.WORKORDER.getValue() || orderType > OrderType.PACKINGNOTE.getValue()) {
            return;
        }
        super.actionRefreshGrid();
    }

    public class OrderPriorityDialog extends JDataEntryDialog {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("OrderPriority_Res");

        public OrderPriorityDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleOrderPriority"));
        }

        /**
         * Stores the new screen in the outer panel's field and passes it the current order type.
         * Later combo changes then reach it through the header listener.
         */
        protected JABSPresentationObject createPresentationObject() {
            orderPriorityScreen
                    = new JOrderPriority();
            orderPriorityScreen.setSelectedOrderType(selectedOrderType);
            return orderPriorityScreen;
        }
    }

    @Override
    protected ArrayList getButtonsToolBarSpecial() {
        // The panel's res field now holds the StandardDelivery_Res bundle for the button texts.
        // Later lookups through res use that bundle.
        res = ABSResourceBundle.getBundle("StandardDelivery_Res");
        btnUp = new JABSButton(true);
        btnUp.setText(res.getString("btnUp_Text"));
        btnUp.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveUp.gif"));
        btnUp.setToolTipText(res.getString("btnUp_ToolTipText"));
        btnUp.addActionListener(new ActionMoveRow(true));
        // Both buttons start disabled. valueChanged enables them once a row is selected.
        btnUp.setEnabled(false);

        btnDown = new JABSButton(true);
        btnDown.setText(res.getString("btnDown_Text"));
        btnDown.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveDown.gif"));
        btnDown.setToolTipText(res.getString("btnDown_ToolTipText"));
        btnDown.addActionListener(new ActionMoveRow(false));
        btnDown.setEnabled(false);
        ArrayList tbList = new ArrayList();
        tbList.add(btnUp);
        tbList.add(btnDown);
        return tbList;
    }

    @Override
    protected void createGrid() {
        super.createGrid();
        ((ABSTableSorter) table.getModel()).addSortingColumn(0, true, false);
        table.setSortingAllowed(false);
        table.getSelectionModel().addListSelectionListener (this);
    }

    @Override
    public void valueChanged (ListSelectionEvent e) {
        // Intermediate selection events are ignored, so the buttons are updated once per change.
        if (e.getValueIsAdjusting()) {
            return;
        }
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            btnUp.setEnabled(false);
            btnDown.setEnabled(false);
            return;
        }

        boolean fullAccess = getAccessLevel() == 0;
        // Up is off on the first row and Down on the last, and both need access level 0. For
        // example, with 5 rows and row 4 selected, only Up is enabled.
        btnUp.setEnabled (selectedRow != 0 && fullAccess);
        btnDown.setEnabled (selectedRow != tableModel.getRowCount() - 1 && fullAccess);
    }

    protected class ActionMoveRow extends AbstractAction {

        private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
        private boolean up;

        public ActionMoveRow (boolean moveUp) {
            up = moveUp;
        }

        @Override
        public void actionPerformed (ActionEvent e) {
            // The neighbour is one view row above or below, so selecting row 2 and moving up gives
            // newIndex 1. Both view rows are converted to model rows before the objects are
            // fetched.
            int selectedIndex = table.getSelectedRow();
            int newIndex = selectedIndex + (up ? -1 : 1); // go up or down
            try {
                int selectedModelIndex = table.convertViewRowToModelRow(selectedIndex);
                int newModelIndex = table.convertViewRowToModelRow(newIndex);

                OrderPriority plpdp1 = (OrderPriority) tableModel.getObjectAt(selectedModelIndex);
                OrderPriority plpdp2 = (OrderPriority) tableModel.getObjectAt(newModelIndex);
                // The server swap runs first. The local objects are changed only if it succeeds,
                // and otherwise a dialog shows the Cannot_swap_rows text.
                POUpdateInfo poUpdateInfo = ProxyAppServer.getInstance().getGarmentMgr().swapOrderPriorirtyRows(plpdp1.getID(), plpdp2.getID());

                // The first sequence number is saved before it is overwritten, so the two objects
                // exchange their values.
                short savedSeq = plpdp1.getSequenceNumber();
                plpdp1.setSequenceNumber(plpdp2.getSequenceNumber());
                plpdp1.setSystemUserID(poUpdateInfo.getSystemUserID());
                plpdp1.setTimestamp(poUpdateInfo.getTimestamp());
                plpdp2.setSequenceNumber(savedSeq);
                plpdp2.setSystemUserID(poUpdateInfo.getSystemUserID());
                plpdp2.setTimestamp(poUpdateInfo.getTimestamp());               
                // Re-sorting puts the moved row at newIndex. Selecting newIndex then keeps the
                // selection on the moved row.
                table.sort();
                table.setRowSelectionInterval(newIndex,newIndex);              

            } catch (Exception ex) {
                ExceptionHandler.handleWithDialog (ex, res.getString("Cannot_swap_rows"));
            }
        }
    }

    /**
     * Returns null until the dialog has created its screen.
     */
    public JOrderPriority getOrderPriorityScreen() {
        return orderPriorityScreen;
    }

    public void setOrderPriorityScreen(JOrderPriority orderPriorityScreen) {
        this.orderPriorityScreen = orderPriorityScreen;
    }
    
}
