/*
 * Lists all content rows of the active batch for the customer-rejects view, using a
 * reject-specific colour and fixed column widths. getCollection fetches the rows for the batch
 * held by the shared batch manager and returns null when no batch is active. initTableModel
 * supplies the model that maps those rows onto three displayed columns.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadInscanRejectsFromCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadInscanRejectsFromCustomerTable extends MultiReadBatchContentsTable {

    public MultiReadInscanRejectsFromCustomerTable(Frame f) {
        // The reject colour is passed to the superclass and also set as the table's alternate row
        // background.
        super(f, 32, ABSStyleProperties.tableRejectFromCustomerColor);
        this.getTable().setBackgroundAlt(ABSStyleProperties.tableRejectFromCustomerColor);
    }

    @Override
    public Collection<MultiReadInscanBatchContents> getCollection(SelectionCriteria conditions) throws Exception {
        MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
        if (batch == null) {
            return null;
        } else {
            // The true flag is passed to getAllContentsForBatch exactly as in the OAC contents
            // table.
            return ProxyAppServer.getInstance().getScanMgr().getAllContentsForBatch(batch.getID(), true);
        }
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new MultiReadInscanRejectsFromCustomerTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Fixed widths in pixels: 400, 300 and 170 for model columns 0 to 2.
        TableColumn c0 = new TableColumn(0, 400);
        tcm.addColumn(c0);
        TableColumn c1 = new TableColumn(1, 300);
        tcm.addColumn(c1);
        TableColumn c2 = new TableColumn(2, 170);
        tcm.addColumn(c2);
        return tcm;
    }
}
