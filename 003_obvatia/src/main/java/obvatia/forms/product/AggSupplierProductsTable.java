/*
 * Lists AggSupplierProduct records fetched through the product manager of ProxyAppServer's
 * instance and opens them in a private SupplierProductDialog. setSupplier keeps a supplier that
 * each new JAggSupplierProduct screen receives when the dialog builds it, so it only reaches
 * screens created after the call. The access level and the parent presentation object are copied
 * from the form passed to the constructor. Rows are deleted by ID through the same manager.
 */
package obvatia.forms.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.Supplier;
import obvatia.models.product.AggSupplierProductsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The supplier products found on the product range form; a row opens the supplier product of the
 * chosen supplier.
 */
public class AggSupplierProductsTable extends JABSTablePanel {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    private Supplier supplier;

    public AggSupplierProductsTable(JABSPresentationObject parentPresentationObject) {
        super(false, 111);
        res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
        // The title is read from the bundle only after res has been reassigned on the line above.
        setTitle(res.getString("titleSupplierProducts"));
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // The selection criteria alone decide which records are fetched; the supplier field plays
        // no part here.
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, AggSupplierProduct.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, AggSupplierProduct.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog shares this panel's tableModel.
        return new SupplierProductDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new AggSupplierProductsTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // There are six columns with model indexes 0 to 5; column 1 is 200 wide and the others
        // 100.
        for (int i = 0; i < 6; i++) {
            tcm.addColumn(new TableColumn(i, i == 1 ? 200 : 100));
        }
        return tcm;
    }

    private class SupplierProductDialog extends JDataEntryDialog {

        SupplierProductDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            // The title comes from the bundle of the enclosing table.
            setTitleForm(AggSupplierProductsTable.this.res.getString("titleSupplierProducts"));
        }

        protected JABSPresentationObject createPresentationObject() {
            JAggSupplierProduct screen = new JAggSupplierProduct(this);
            // Each screen starts on a blank product and gets the supplier last passed to
            // setSupplier, which is null if setSupplier was never called.
            screen.setCurrentObject(new AggSupplierProduct());
            screen.setSupplier(supplier);
            return screen;
        }
    }
}
