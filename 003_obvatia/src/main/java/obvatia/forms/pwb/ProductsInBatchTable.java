/*
 * Shows the products of one batch in a read-only grid with a footer. The caller passes the batch
 * ID to populate(long), which stores it and reloads; getCollection only queries the server when
 * that ID is positive, and no data entry dialog is offered.
 */
package obvatia.forms.pwb;

import obvatia.models.pwb.ProductsInBatchTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductsInBatchTable extends JABSTablePanel{


    ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

    /**
     * A value of 0 or below makes getCollection return null.
     */
    long batchID;


    public ProductsInBatchTable() {
        super(false, 96);
        setTitle(res.getString("Title"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public void deleteRecord(long id) throws Exception {
    }

    protected IABSTableModel initTableModel() {
        return new ProductsInBatchTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 80));
        // Model indices 3 and 5 are left out, so the ten columns are 0, 1, 2, 4 and 6 to 11.
        tcm.addColumn(new TableColumn(4, 80));
        tcm.addColumn(new TableColumn(6, 80));
        tcm.addColumn(new TableColumn(7, 80));
        tcm.addColumn(new TableColumn(8, 80));
        tcm.addColumn(new TableColumn(9, 80));
        tcm.addColumn(new TableColumn(10, 80));
        tcm.addColumn(new TableColumn(11, 80));
        return tcm;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        if (batchID > 0) {
            // The footer is added only when a batch is loaded.
            addFooter();
            return (Collection) ProxyAppServer.getInstance().getPWBMgr().getProductsInBatch(batchID);
        }
        return null;
    }

    public void populate(long batchID) {
        // Stored before populate, because the inherited reload reaches getCollection, which reads
        // batchID.
        this.batchID = batchID;
        super.populate();
    }
}
