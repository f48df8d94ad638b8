/*
 * Shows ProdSizeAggSupplProdSize records in a four-column table inside a parent presentation
 * object. Rows come from the product manager's generic loader, filtered by the selection criteria
 * the panel passes in. The table has no data entry dialog, and deleteRecord does nothing, so the
 * panel only lists records.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.models.product.AggLaundryProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProdSizeAggSupplProdSizeTable extends JABSTablePanel {

    public ProdSizeAggSupplProdSizeTable(final JABSPresentationObject parentPresentationObject) {
        // The parent is set right after construction so the panel can reach the presentation
        // object it belongs to.
        super(true, 96);
        this.setParentPresentationObject(parentPresentationObject);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new AggLaundryProductsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        final TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 130));
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // The whole selection criteria object goes straight to the server; no local filtering is
        // done.
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, ProdSizeAggSupplProdSize.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
    }

}
