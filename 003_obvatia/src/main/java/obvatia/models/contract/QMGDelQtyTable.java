package obvatia.models.contract;

import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.models.customer.StandardDeliveryHistoryTableModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Delivery-quantity variant of QMGBasicTable. It supplies QMGDelQtyTableModel with its own column
 * layout and seven number editors. Each row's maximum comes from the limit's maximum delivery
 * quantity, and queries use tab number 0. After the superclass loads the lines, the same list is
 * also handed to the StandardDeliveryHistoryTableModel singleton.
 */
public class QMGDelQtyTable extends QMGBasicTable { // NO_UCD
    
    public QMGDelQtyTable(JABSPresentationObject parentDataEntryForm)
    {
        super(parentDataEntryForm);
        setTitle(res.getString("titleDelQty"));
    }

    @Override
    protected IABSTableModel initTableModel() { 
        return new QMGDelQtyTableModel();
    }
    
    @Override
    protected void configureTable() {
        // A single editor instance, created with argument 5, is shared by all seven quantity
        // columns.
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(5);

        // Number editors for the seven quantity columns starting at column 6
        for(int i =0; i<7; i++) {
            // Covers model columns 6 to 12, the same seven columns added narrow in
            // initTableColumnModel.
            table.setCellEditor(6+i, nce);
        }
        
    }
    
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The superclass has already set this list as the table's data; it is null if loading
        // failed, because that call catches the exception.
        Collection data = super.getCollection(conditions);

        // The cast holds because the superclass returns the ArrayList obtained from the contract
        // manager.
        StandardDeliveryHistoryTableModel.getInstance().setDataArray((ArrayList)data);

        return data;
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Built from scratch instead of from the superclass, because this layout uses model
        // indexes 13 to 16, then 0, 1 and 3, then 6 to 12.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(IQMGDelQtyColumns.CUSTOMER_NUMBER, 75));
        tcm.addColumn(new TableColumn(IQMGDelQtyColumns.CUSTOMER_NAME, 75));
        tcm.addColumn(new TableColumn(IQMGDelQtyColumns.TOTAL, 90));
        tcm.addColumn(new TableColumn(IQMGDelQtyColumns.MAXIMUM, 75));
        // Model indexes 0, 1 and 3 are served by the SDLPerPLPDPTableModel columns that
        // QMGDelQtyTableModel falls back to.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 90));
        tcm.addColumn(new TableColumn(3, 100));

        for(int i =0; i<7; i++) {
            // Seven 35-pixel columns for model indexes 6 to 12, matching the editors set in
            // configureTable.
            tcm.addColumn(new TableColumn(6+i, 35));
        }
        
        return tcm;
    }
    

    @Override
    protected int getTabNo() {
        // Tab number passed to the standard-delivery-line query for delivery quantities.
        return 0;
    }

    @Override
    protected int getMax(ContractProductQMGLimit obj) {
        return obj.getMaxDeliveryQuantity();
    }
}
