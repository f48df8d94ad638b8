/*
 * Lists and deletes the AggSupplierOrderingTerms rows that belong to the parent screen's current
 * record. getCollection adds a filter on the parent column chosen by level and on the parent's ID,
 * then fetches the rows from the product manager. deleteRecord removes a row by its ID, and
 * createDataEntryDialog edits rows in an AggSupplierOrderingTermsDialog that shares this grid's
 * table model and parent screen.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.models.product.SupplierOrderingTermsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Ordering-term grid of one parent record; level picks the parent kind as in
 * SupplierPricingTermsTable (1 supplier model, 2 aggregated supplier product, 3 aggregated
 * supplier product size). Rows are edited in AggSupplierOrderingTermsDialog.
 */
public class SupplierOrderingTermsTable extends JABSTablePanel {
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    protected int level;

    public SupplierOrderingTermsTable(JABSPresentationObject parentPresentationObject, int level) {
        super(false, 111);
        this.level = level;
        setTitle(res.getString("titleSupplierOrderingTerms"));
        // Without a parent screen, the grid keeps its own access level.
        if (parentPresentationObject != null) {
            setAccessLevel(parentPresentationObject.getAccessLevel());
        }
        setParentPresentationObject(parentPresentationObject);
        setDelFromDatabase(true);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        PersistentObject parent = getParentObject();
        // Without a parent record there is no ID to filter on, so no query is made.
        if (parent == null) {
            return null;
        }
        if (sc == null) {
            // A caller's criteria are extended rather than replaced, so its own conditions still
            // apply.
            sc = new SelectionCriteria();
        }
        // With level 1 and parent ID 42, a condition on SUPPLIERMODEL with 42 is added, so only
        // that model's terms come back.
        if (level == 1) {
            sc.addCondition("SUPPLIERMODEL", 1, parent.getID(), 9);
        } else if (level == 2) {
            sc.addCondition("AGGSUPPLIERPRODUCT", 1, parent.getID(), 9);
        } else if (level == 3) {
            sc.addCondition("AGGSUPPLIERPRODUCTSIZE", 1, parent.getID(), 9);
        }
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, AggSupplierOrderingTerms.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, AggSupplierOrderingTerms.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        AggSupplierOrderingTermsDialog dlg = new AggSupplierOrderingTermsDialog(getAccessLevel(), tableModel);
        // The dialog receives the same parent screen this grid was given.
        dlg.setParentPresentationObject(getParentPresentationObject());
        return dlg;
    }

    protected IABSTableModel initTableModel() {
        return new SupplierOrderingTermsTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths in pixels for columns 0 to 3 of SupplierOrderingTermsTableModel.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 110));
        tcm.addColumn(new TableColumn(2, 110));
        tcm.addColumn(new TableColumn(3, 110));
        return tcm;
    }
}
