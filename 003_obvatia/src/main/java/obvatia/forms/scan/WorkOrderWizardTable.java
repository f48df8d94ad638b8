/*
 * Holds editable return-to-stock rows of DTOUniqueItemReturnToStock that populateTable replaces.
 * Callers read the edited rows back through getRowList or getCollection, which return the model's
 * current array. configureTable sets a stock room combo as editor on model column 4 and date
 * editors on columns 6 and 7. The stock room renderer turns stored IDs into text by searching that
 * same combo's list, so the combo must exist before any stock room cell is drawn. The show-columns
 * button is rewired to a settings dialog that stays usable while modal dialogs are open.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.StockRoom;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.forms.garment.StockRoomComboBox;
import obvatia.models.scan.WorkOrderWizardTableModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSGridSettingsNew;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class WorkOrderWizardTable extends JABSTablePanel implements ListSelectionListener
{
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");
    private StockRoomComboBox cmbStockroom;
    /**
     * Shared by all instances; its central-stock setting decides which stock rooms the combo
     * loads.
     */
    private static ReturnToStockSettings settings = ReturnToStockSettings.getInstance();

    //region CONSTRUCTOR

    public WorkOrderWizardTable()
    {
        super(true, 96);
        this.setTitle(res.getString("woFor"));
        table.getSelectionModel().addListSelectionListener(this);
        table.setNextRowOnEnter(false);//Removing auto-row-update
        table.setNextRowWhenStopEdit(false);//Removing auto-row-update
        populate();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return null;
    }

    @Override
    public void deleteRecord(long id) throws Exception
    {
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        return new WorkOrderWizardTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 80));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 150));
        tcm.addColumn(new TableColumn(5, 130));
        tcm.addColumn(new TableColumn(6, 100));
        tcm.addColumn(new TableColumn(7, 130));
        tcm.addColumn(new TableColumn(8, 100));
        return tcm;
    }

    @Override
    public Collection<DTOUniqueItemReturnToStock> getCollection(SelectionCriteria sc) throws Exception
    {
        // Ignores the criteria and returns the rows held in the model, edits included, without
        // querying anything.
        return getTableModel().getDataArray();
    }

    public ArrayList<DTOUniqueItemReturnToStock> getRowList() {
        return this.getTableModel().getDataArray();
    }

    protected JABSPresentationObject createPresentationObject()
    {
        return null;
    }

    @Override
    protected void configureTable()
    {
        // With this Swing client property false, an edit in progress is not ended when focus
        // leaves the table, for example when the date or combo editor opens.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
        table.setNextRowOnEnter(false);//Removing auto-row-update
        // The editor and renderer are attached only when this returns a column.
        TableColumn stockRoom = table.getDataModelColumn(4);
        // The combo is built once and kept if configureTable runs again. It is filled with stock
        // rooms serviced by the current business unit and set so that it does not accept an empty
        // choice.
        if (cmbStockroom == null) {
            cmbStockroom = StockRoomComboBox.createComboBox();
            cmbStockroom.refreshServicedByBU(ABSSettings.getCurrentBusinessUnit(), false, -1, settings.hasCENTRALSTOCK());
            cmbStockroom.setNotNull(true);
        }
        if (stockRoom != null) {
            stockRoom.setMinWidth(150);
            // The editor and StockroomRenderer share the one combo, so the list the user picks
            // from is the list used to turn IDs into text.
            MyComboBoxCellEditor editor = new MyComboBoxCellEditor(cmbStockroom);
            stockRoom.setCellEditor(editor);
            stockRoom.setCellRenderer(createStockroomRenderer());
        }
        // Separate editor instances keep the two date columns from sharing editing state.
        DateCellEditor dce1 = DateCellEditor.createDateCellEditor();
        DateCellEditor dce2 = DateCellEditor.createDateCellEditor();
        table.setCellEditor(6, dce1);
        table.setCellEditor(7, dce2);
    }

    public void populateTable(ArrayList dataArray)
    {
        try {
            // JTable.editingStopped writes the pending editor value into the model and removes the
            // editor, so it cannot later write into the rows replaced below.
            table.editingStopped(null);
            tableModel.setDataArray(dataArray);
        } catch (Exception ex) {
            // On failure the error is only logged and the table keeps its old rows.
            ExceptionHandler.handleWithLogOnly(ex, "Failed to populate the table!");
        }
    }

    //endregion

    //region CUSTOMISE TABLE

    @Override
    protected void createActionsAndButtons()
    {
        super.createActionsAndButtons();
        // Only when bit 0x20 of currentConfig is set is the standard show-columns action replaced.
        if ((currentConfig & 0x20) != 0) {
            // The old listener is removed first so that one click does not open both dialogs.
            btnShowColumns.removeActionListener(actionShowColumns);
            actionShowColumns = new ShowColumnsAction();
            btnShowColumns.addActionListener(actionShowColumns);
        }
    }

    //endregion

    //region INNER CLASSES
    protected class ShowColumnsAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Created on first use and reused; bit 0x10 of currentConfig is passed to the dialog
            // as a flag.
            if(customizeTableDialog == null) {
                customizeTableDialog = new JABSGridSettingsNew(WorkOrderWizardTable.this, getTitle(), WorkOrderWizardTable.this.getClass().getName(), (currentConfig & 0x10) != 0, getCurrentGridView());
            }

            // Keep the settings dialog usable while modal dialogs are open
            customizeTableDialog.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
            customizeTableDialog.setVisible(true);
        }
    }
    //endregion

    //region STOCKROOM COMBO
    public StockroomRenderer createStockroomRenderer()
    {
        return new StockroomRenderer();
    }

    private class StockroomRenderer extends DefaultTableCellRenderer
    {
        public StockroomRenderer()
        {
            super();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            // The cell value is a stock room ID unboxed to long. An ID found in the combo shows as
            // code, three spaces, "| " and name, and an unknown ID shows as empty text.
            if (value != null) {
                JABSTable absTable = (table instanceof JABSTable) ? (JABSTable) table : null;
                // Outside a JABSTable the renderer returns no component.
                if (absTable == null) return null;
                String desc = getStockroomDescriptionForID((Long) value);
                return super.getTableCellRendererComponent(table, desc, isSelected, hasFocus, row, col);
            } else {
                return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
            }
        }
    }

    /**
     * Searches the combo's list in order and uses the first stock room with this ID, or returns ""
     * when none matches.
     */
    public String getStockroomDescriptionForID(long val) {
        List<StockRoom> stockroomList = cmbStockroom.getDataArray();
        Optional<StockRoom> findFirst = stockroomList.stream().filter(sr -> sr.getID() == val).findFirst();
        if (findFirst.isPresent()) {
            StockRoom sr = findFirst.get();
            return sr.getCode() + "   | " + sr.getName();
        }
        return "";
    }

    //endregion

    //region TABLE LISTENER
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
    }
    //endregion
}
