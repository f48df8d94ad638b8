/*
 * Shows proposed stockroom rows for work order processing inside a selection dialog, and lets the
 * user pick a stockroom per row in column 5 through a shared combo box. Both a row-selection
 * change and a combo pick call enableBtnOK on the parent dialog, which must be a
 * WorkOrderProcessingStockRoomForm at run time because it is cast to one. Rows arrive through
 * populateTable, and getCollection only hands back what the model already holds instead of
 * querying the server. When the current plant has the PSPOOS module, extra renderers paint rows
 * red if the row's work order holds an out-of-service product. refreshStockroomCombobox later
 * reloads the combo list and the column-5 renderer for an extended wearer search.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.forms.ABSSelectionDialog;
import obvatia.models.garment.StockRoomComboModel;
import obvatia.models.garment.WorkOrderProcessingStockRoomTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.BooleanColorRenderer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSGridSettingsNew;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.BooleanCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkOrderProcessingStockRoomTable extends JABSTablePanel implements ListSelectionListener {

    ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
    /**
     * Built once in configureTable and then shared by the column-5 editor and
     * refreshStockroomCombobox, which reloads its model in place; it stays null until
     * configureTable runs.
     */
    JABSComboBox cmbStockroom;
    private Customer customer;
    private Wearer wearer;
    /**
     * Passed to the table model and cast to WorkOrderProcessingStockRoomForm in both listeners, so
     * any other dialog type makes those casts fail.
     */
    private ABSSelectionDialog parentDialog;

    /**
     * Creates a new instance of WorkOrderProcessingStockRoomTable
     */
    public WorkOrderProcessingStockRoomTable(ABSSelectionDialog dialog) {
        super(true, 96);
        setTitle(res.getString("title_ProposedStockRoomSelection"));
        // Every selection change, including a programmatic one, reaches valueChanged and enables
        // the parent's OK button.
        table.getSelectionModel().addListSelectionListener(this);

        parentDialog = dialog;
        //This will allow you to click on the cmb stockroom in the grid
        //even if you already have selected the clicked row without
        //clicking (mousepressed) on another row
        ((WorkOrderProcessingStockRoomTableModel) getTableModel()).setParentDialog(parentDialog);

        table.setNextRowOnEnter(false);

        //When the user presses enter, do not translate it to a tab -
        //it will change the cmb stockroom values
        table.setNextRowWhenStopEdit(false);


        // Always populate to correspond to the ReleaseFromStockroom button which has to be always enabled
        populate();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // No data entry dialog exists for these rows; stockrooms are edited directly in the grid.
        return null;
    }

    /**
     * Does nothing, so a delete request leaves the row and the data unchanged.
     */
    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new WorkOrderProcessingStockRoomTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Twelve columns shown in model order 0 to 11, with the second argument as each column's
        // width in pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        tcm.addColumn(new TableColumn(4, 60));
        tcm.addColumn(new TableColumn(5, 80));
        tcm.addColumn(new TableColumn(6, 50));
        tcm.addColumn(new TableColumn(7, 60));
        tcm.addColumn(new TableColumn(8, 50));
        tcm.addColumn(new TableColumn(9, 80));
        tcm.addColumn(new TableColumn(10, 80));
        tcm.addColumn(new TableColumn(11, 80));
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // Returns the rows already in the model, so a reload through this method redisplays
        // whatever populateTable last set instead of fetching new data.
        return tableModel.getDataArray();
    }

    protected JABSPresentationObject createPresentationObject() {
        return null;
    }

    @Override
    protected void configureTable() {
        BooleanCellEditor bce = BooleanCellEditor.createBooleanCellEditor();
        // Column 8 is edited as a boolean.
        table.setCellEditor(8, bce);

        
        // Looked up by model index, so the lookup still works if the user has moved columns; a
        // null result skips the editor and renderer setup below.
        final TableColumn stockRoom = table.getDataModelColumn(5);
        // The null check keeps repeated configureTable calls from building a second combo and
        // adding a second OK-enabling listener.
        if (cmbStockroom == null) {
            cmbStockroom = WorkOrderProcessingStockRoomTableModel.createStockroomComboBox();
            cmbStockroom.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    ((WorkOrderProcessingStockRoomForm) parentDialog).enableBtnOK();
                }
            });
        }

        if (stockRoom != null) {
            stockRoom.setMinWidth(150);
            // The editor wraps the shared combo, so reloading the combo's model in
            // refreshStockroomCombobox changes the choices offered in every row.
            MyComboBoxCellEditor editor = new MyComboBoxCellEditor(cmbStockroom);

            stockRoom.setCellEditor(editor);
            stockRoom.setCellRenderer(WorkOrderProcessingStockRoomTableModel.createStockroomRenderer(getTableModel()));
        }

        // Any failure while asking the server is printed and treated as the module being absent,
        // so the colour renderers are simply not installed.
        boolean hasPSPOOS = false;
        try {
            hasPSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!hasPSPOOS) {
            return;
        }

        // Columns 0, 2 and 19 get the red out-of-service highlight, and column 21 gets a boolean
        // renderer with colouring.
        table.setCellRenderer(0, new MyColorCellRenderer());
        table.setCellRenderer(2, new MyColorCellRenderer());
        table.setCellRenderer(19, new MyColorCellRenderer());
        table.setCellRenderer(21, new BooleanColorRenderer());
    }

    public void populateTable(ArrayList dataArray) {
        try {
            // Ends any edit in progress before the rows are replaced, so an open combo editor does
            // not write its value into the new data.
            table.editingStopped(null);
            tableModel.setDataArray(dataArray);
        } catch (Exception ex) {
            // A failure is reported to the user in a dialog instead of being thrown to the caller.
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_populate_grid_"));
        }
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public void setWearer(Wearer wearer) {
        this.wearer = wearer;
    }

    /**
     * Replaces the inherited show-columns handler. The grid settings dialog is created on first
     * use and reused after that, so later clicks reopen the same dialog.
     */
    protected class ShowColumnsAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (customizeTableDialog == null) {
                customizeTableDialog = new JABSGridSettingsNew(
                        WorkOrderProcessingStockRoomTable.this, WorkOrderProcessingStockRoomTable.this.getTitle(),
                        WorkOrderProcessingStockRoomTable.this.getClass().getName(),
                        (currentConfig & 0x10) != 0,
                        getCurrentGridView());
            }
            // With TOOLKIT_EXCLUDE, the settings window is not blocked by toolkit-modal dialogs,
            // or by application- or document-modal ones outside their own hierarchy, so it stays
            // usable while such a dialog is open.
            customizeTableDialog.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
            customizeTableDialog.setVisible(true);
        }
    }

    @Override
    protected void createActionsAndButtons() {
        super.createActionsAndButtons();
        // The inherited listener is removed before the new one is added, so a click does not run
        // both actions.
        if ((currentConfig & 0x20) != 0) {
            btnShowColumns.removeActionListener(actionShowColumns);
            actionShowColumns = new ShowColumnsAction();
            btnShowColumns.addActionListener(actionShowColumns);
        }
    }

    /**
     * Enables the OK button of the parent dialog when the selection changes.
     * @param e
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        ((WorkOrderProcessingStockRoomForm) parentDialog).enableBtnOK();
    }

    /**
     * True only for a WearerInventory row whose work order has at least one line and whose first
     * line is an out-of-service product; any other row, a missing work order or an empty line list
     * gives false.
     */
    private boolean isOOS(Object selRow) {
        WorkOrder wo = selRow instanceof WearerInventory ? ((WearerInventory) selRow).getWorkOrder() : null;
        WorkOrderLine wol = null;
        if (wo != null && wo.getAllWorkOrderLines() != null && !wo.getAllWorkOrderLines().isEmpty()) {
            wol = (WorkOrderLine) wo.getAllWorkOrderLines().get(0);
        }

        return (wol != null ? wol.isOutOfServiceProduct() : false);
    }

    /**
     * Paints the cell red when its row is out of service; null values are drawn as an empty cell
     * and skip the check.
     */
    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        public MyColorCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int col) {

            JABSTable absTable = table instanceof JABSTable ? (JABSTable) table : null;
            Component comp = null;
            int selectedRow;
            if (value != null) {
                try {
                    comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    // The view row is mapped to the model row, so sorting or filtering does not
                    // colour the wrong record.
                    selectedRow = absTable.convertViewRowToModelRow(row);
                    Object selRow = WorkOrderProcessingStockRoomTable.this.tableModel.getObjectAt(selectedRow);

                    if (isOOS(selRow)) {
                        // Only the out-of-service case is changed here; the superclass call has
                        // already set the normal or selection background for this call, so the red
                        // does not carry over to other cells.
                        comp.setBackground(ABSStyleProperties.NEW_RED_COLOR);
                    }
                } catch (Exception e) {
                }
            } else {
                return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
            }


            return comp;
        }
    }

    /**
     * Does nothing unless calledFromExtendedWearerSearch is true; otherwise it reloads the combo
     * choices for the given customer, flags the model, and swaps in a column-5 renderer built from
     * the same customer. It needs configureTable to have built the combo first.
     */
    public void refreshStockroomCombobox(boolean calledFromExtendedWearerSearch, Customer customer){
        if (calledFromExtendedWearerSearch){
            ((StockRoomComboModel)cmbStockroom.getModel()).
                setDataArray(
                    WorkOrderProcessingStockRoomTableModel.getStockroomList(
                        calledFromExtendedWearerSearch, customer));
            ((WorkOrderProcessingStockRoomTableModel)tableModel).setCalledFromExtendedWearerSearch(true);
            final TableColumn stockRoom = table.getDataModelColumn(5);
        if (stockRoom != null) {            
            stockRoom.setCellRenderer(WorkOrderProcessingStockRoomTableModel.createStockroomRenderer(getTableModel(), calledFromExtendedWearerSearch, customer));
            }
         }
    }
}
