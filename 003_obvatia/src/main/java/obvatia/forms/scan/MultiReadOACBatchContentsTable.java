/*
 * Shows the contents of the active OAC batch in a three-column table and offers an entry dialog
 * bound to the same table model. Rows come from the scan manager for the batch held by the shared
 * batch manager, and getCollection returns null when no batch is active. createDataEntryDialog
 * builds the inner dialog from the table's access level and model. The dialog takes its title from
 * the outer table's resource bundle.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.models.scan.MultiReadInscanBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadOACBatchContentsTable extends MultiReadBatchContentsTable {

    public MultiReadOACBatchContentsTable(Frame f) {
        super(f, 32);
    }

    @Override
    public Collection<MultiReadInscanBatchContents> getCollection(SelectionCriteria conditions)
            throws Exception {
        MultiReadScanBatch batch = MultiReadScanBatchManager.getInstance().get();
        if (batch == null) {
            return null;
        } else {
            return ProxyAppServer.getInstance().getScanMgr().getAllContentsForBatch(batch.getID(), true);
        }
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // A new dialog is built on each call and is handed a reference to this.tableModel, not a
        // copy of it.
        return new MultiReadScanBatchContentProductAndSizeDialog(this.getAccessLevel(), this.tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new MultiReadInscanBatchContentsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Fixed widths in pixels: 225, 100 and 75 for model columns 0 to 2.
        TableColumn c0 = new TableColumn(0, 225);
        tcm.addColumn(c0);
        TableColumn c1 = new TableColumn(1, 100);
        tcm.addColumn(c1);
        TableColumn c2 = new TableColumn(2, 75);
        tcm.addColumn(c2);
        return tcm;
    }

    private class MultiReadScanBatchContentProductAndSizeDialog extends JDataEntryDialog {

        public MultiReadScanBatchContentProductAndSizeDialog(int accessLevel, IABSTableModel myModel)
                throws Exception {
            super(accessLevel, myModel, false);
            // The title key is read through the outer instance's res, so the outer table's bundle
            // must be loaded before this dialog is built.
            this.setTitleForm(MultiReadOACBatchContentsTable.this.res.getString("MultiReadScanBatchContentProductAndSize"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return null;
        }
    }
}
