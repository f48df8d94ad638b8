/*
 * Displays flag-scan garment rows in a multi-select table panel whose model is
 * FlagScanGarmentsTableModel and whose column model lays out fifteen fixed-width columns. The
 * panel opens no data-entry dialog, and getCollection ignores the selection criteria and hands
 * back whatever the table model already holds. Filling the table is therefore left to whoever
 * populates the model.
 */
package obvatia.forms.scan;

import obvatia.models.scan.FlagScanGarmentsTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FlagScanGarmentsTable extends JABSTablePanel{
    
    public FlagScanGarmentsTable() {
        super(false, 100);
        // Multiple-interval selection lets the user pick several rows that need not be next to
        // each other, using Ctrl and Shift clicks.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new FlagScanGarmentsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // Model columns 0 to 14 are added in index order, with widths alternating between 100 for
        // even indexes and 75 for odd ones. For example, column 13 gets 75 and column 14 gets 100.
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn col = null;
        
        col = new TableColumn(0, 100);
        tcm.addColumn(col);
        
        col = new TableColumn(1, 75);
        tcm.addColumn(col);
        
        col = new TableColumn(2, 100);
        tcm.addColumn(col);
        
        col = new TableColumn(3, 75);
        tcm.addColumn(col);
        
        col = new TableColumn(4, 100);
        tcm.addColumn(col);
        
        col = new TableColumn(5, 75);
        tcm.addColumn(col);
        
        col = new TableColumn(6, 100);
        tcm.addColumn(col);
        
        col = new TableColumn(7, 75);
        tcm.addColumn(col);
        
        col = new TableColumn(8, 100);
        tcm.addColumn(col);
        
        col = new TableColumn(9, 75);
        tcm.addColumn(col);
        
        col = new TableColumn(10, 100);
        tcm.addColumn(col);
        
        col = new TableColumn(11, 75);
        tcm.addColumn(col);
        
        col = new TableColumn(12, 100);
        tcm.addColumn(col);
        
        col = new TableColumn(13, 75);
        tcm.addColumn(col);
        
        col = new TableColumn(14, 100);
        tcm.addColumn(col);
        
        return tcm;        
    }

    @Override
    public Collection getCollection(SelectionCriteria d) throws Exception {
        // The criteria argument is not read, so a refresh returns the model's current rows rather
        // than fetching new ones.
        return tableModel.getDataArray();
    }

    @Override
    public void deleteRecord(long row) throws Exception {
    }

}
