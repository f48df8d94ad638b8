/*
 * Lists the suppliers that the product manager returns for the selection criteria, deletes a
 * supplier by id through the same manager, and opens a SupplierDialog on the table model for
 * editing. The grid is filled from the constructor, so the server is asked as soon as the panel is
 * built.
 */
package obvatia.forms.product;

import obvatia.bl.product.Supplier;
import obvatia.models.product.SupplierTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of the suppliers; each row is opened in the supplier's data entry dialog.
 */
public class SupplierTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

    public SupplierTable(Frame f) {
        super(true, 111);
        setTitle(res.getString("titleSupplier"));
        // Loads right away, after the title has been set.
        populate();
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, Supplier.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, Supplier.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new SupplierDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new SupplierTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model column 0 is never added, so it stays hidden; columns 1 to 3 are shown, the first
        // one 300 wide.
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(2, 100));
        tcm.addColumn(new TableColumn(3, 100));
        return tcm;
    }
}
