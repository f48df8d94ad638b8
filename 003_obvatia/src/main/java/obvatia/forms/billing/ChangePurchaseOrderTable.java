/*
 * Table panel for ChangePurchaseOrderDialog's PO rows, with four columns: row number, PO number,
 * amount and new PO number. Amounts are drawn with the dialog's decimal count, and the new PO
 * column is edited through a combo box built for each row. Rows are not fetched through
 * getCollection, which returns null. Refreshing calls the dialog's populateGrid, which puts the
 * server list into the model. The create and delete hooks do nothing, so the table only displays
 * rows and edits the new PO choice. refreshCounter keeps the count label in step with the model
 * after each refresh.
 */
package obvatia.forms.billing;

import obvatia.dto.contract.DTOContractPONumber;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ChangePurchaseOrderTable extends JABSTablePanel {
    /**
     * Resource bundle.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

    private ChangePurchaseOrderDialog changePurchaseOrderDialog;

    private int decimals;

    public ChangePurchaseOrderTable(ChangePurchaseOrderDialog parentDataEntryForm) {
        super(true, 3072, false);
        setTitle(res.getString("titlePONumbers"));
        this.changePurchaseOrderDialog = parentDataEntryForm;
        // The count reads zero until refreshCounter runs after a load.
        this.lblCounter.setText(res.getString("lblCount") + " : 0");
    }

    @Override
    public Collection<?> getCollection(SelectionCriteria sc) throws Exception {
        return null;
    }

    @Override
    public void actionRefreshGrid() {
        // A false result from the pre-refresh hook cancels the refresh and the after-refresh
        // steps.
        if (!actionsBeforeRefresh()) {
            return;
        }
        changePurchaseOrderDialog.populateGrid();
        actionsAfterRefresh(); 
    }

    @Override
    public void actionsAfterRefresh() {
        super.actionsAfterRefresh();
        refreshCounter();
    }
    public void refreshCounter() {
        // Example: a model with 3 rows shows the bundle's count text followed by " : 3".
        lblCounter.setText(res.getString("lblCount") + " : " + tableModel.getRowCount());
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ChangePurchaseOrderTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Columns map model columns 0 to 3 in order, with widths 10, 180, 90 and 180.
        tcm.addColumn(new TableColumn(0, 10)); // # Column
        tcm.addColumn(new TableColumn(1, 180)); // PO Number Column
        tcm.addColumn(new TableColumn(2, 90)); // PO Amount Column
        tcm.addColumn(new TableColumn(3, 180)); // New PO Number Column

        return tcm;
    }

    protected void setAmountDecimals(int decimals) {
        this.decimals = decimals;
        // The renderer reads the decimals field each time it paints, so a later call here also
        // changes how amounts appear.
        table.setCellRenderer(2, new AmountCellRenderer());
    }

    @Override
    protected void configureTable() {
        // Only column 3, the new PO number, gets an editor.
        TableColumn newPONumberTc = table.getDataModelColumn(3);
        newPONumberTc.setCellEditor(new NewPONumberComboBoxRenderer());
    }

    @Override
    public boolean actionDestroy() {
        return actionDestroy(false);
    }

    class AmountCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            setHorizontalAlignment(SwingConstants.RIGHT);

            // A null amount shows as an empty cell with no tooltip.
            if (value == null) {
                Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
                this.setToolTipText(null);
                return comp;
            }

            // The value is cast to Double, so column 2 must hold Double values. Minimum and
            // maximum fraction digits both equal decimals, e.g. 1234.5 with 2 decimals gives
            // "1,234.50" in an English locale.
            Double amount = (Double)value;
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(decimals);
            numberFormat.setMinimumFractionDigits(decimals);

            Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);

            return comp;
        }
    }

    public class NewPONumberComboBoxRenderer extends DefaultCellEditor {

        public NewPONumberComboBoxRenderer() {
            // This initial combo box serves only until the first edit, when
            // getTableCellEditorComponent replaces it.
            super(new JComboBox());
        }

        @Override
        public boolean isCellEditable(EventObject anEvent) {
            // Asks whichever delegate is current, which after the first edit is the custom one
            // created below.
            return delegate.isCellEditable(anEvent);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

            // The view row is converted to a model row so the combo lists the PO numbers available
            // for the row actually being edited.
            int effectiveRow = getTable().convertViewRowToModelRow(row);
            ArrayList<DTOContractPONumber> list = ((DTOContractPONumber)getTableModel().getObjectAt(effectiveRow)).getAvailablePONumbersList();
            // A new combo is built on every edit and replaces both editorComponent and delegate,
            // so getCellEditorValue reads this combo's selection.
            final JABSComboBox cmbField = ChangePurchaseOrderTableModel.createNewPONumberComboBox(list);

            cmbField.setSelectedItem(value);
            editorComponent = cmbField;
            cmbField.setBorder(UIManager.getBorder("ABSDefaultCellEditor.border")); //$NON-NLS-1$
            cmbField.putClientProperty("JComboBox.lightweightKeyboardNavigation", "Lightweight"); //$NON-NLS-1$

            // Heed JComboBox isTableCellEditor property
            cmbField.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE); //$NON-NLS-1$
            delegate = new EditorDelegate() {

                @Override
                public void setValue(Object value) {
                    try {
                        cmbField.setSelectedItem(value);
                    } catch (Exception ex) {
                        // A failure to select the value is printed and ignored, so editing goes on
                        // with the previous selection.
                        ex.printStackTrace();
                    }
                }

                @Override
                public Object getCellEditorValue() {
                    return (cmbField.getSelectedItem());
                }

                @Override
                public boolean isCellEditable(EventObject anEvent) {
                    if (anEvent instanceof MouseEvent) {
                        // Mouse edits need at least clickCountToStart clicks; keyboard and other
                        // events start editing at once.
                        return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
                    }
                    return true;
                }

            };
            // The delegate listens for combo actions, so picking an item triggers its
            // actionPerformed, which stops editing and commits the choice.
            cmbField.addActionListener(delegate);
            return cmbField;
        }
    }
}
