/*
 * Shows a two-column, single-selection table of links between a supplier product's sizes and sizes
 * of a laundry product. Its rows come from populate, which also selects the first row. The
 * supplier product and laundry product are held in fields and set by the owning form. The
 * data-entry dialog is an AvailableLaundryProductSizes. It is created lazily once and then reused,
 * and each time it opens it is handed the supplier product, the selected row's supplier size and
 * the laundry product. getSelectionCriteria narrows a query to both products, but only when both
 * are set.
 */
package obvatia.forms.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Product;
import obvatia.models.product.LinkedSizesTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LinkedSizesTable extends JABSTablePanel {

    /**
     * The titles come from the ModelsPerSupplier resource bundle, which is shared with other
     * supplier forms.
     */
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    AggSupplierProduct supplierProduct;
    Product laundryProduct;

    public LinkedSizesTable(JABSPresentationObject parentPresentationObject) {
        super(false, 98);
        setTitle(res.getString("titleLinkedSizes"));
        // The table takes its access level from the parent form, and rows removed here are not
        // deleted from the database.
        setAccessLevel(parentPresentationObject.getAccessLevel());
        setParentPresentationObject(parentPresentationObject);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDelFromDatabase(false);
    }

    public AggSupplierProduct getSupplierProduct() {
        return supplierProduct;
    }

    public Product getLaundryProduct() {
        return laundryProduct;
    }

    public void setLaundryProduct(Product laundryProduct) {
        this.laundryProduct = laundryProduct;
    }

    public void setSupplierProduct(AggSupplierProduct supplierProduct) {
        this.supplierProduct = supplierProduct;
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception {
        return new ArrayList();
    }

    public void deleteRecord(long id) throws Exception {

    }

    protected DataEntryFormIC defineDlgAddRemoveLaundrySizes() {
        try {
            if (dataEntryDialog == null) {
                // Created only once and then reused. initialSettings reads the outer fields each
                // time it runs, so a reopened dialog sees the current supplier product, selection
                // and laundry product rather than those from when it was built.
                dataEntryDialog = new AvailableLaundryProductSizes(getAccessLevel(), this) {
                    public void initialSettings() {
                        ((AvailableLaundryProductSizes) LinkedSizesTable.this.dataEntryDialog).setSupplierProduct(LinkedSizesTable.this.supplierProduct);
                        // The selected row is expected to be a
                        // DTOLinkedLaundrySizesToSupplierSize, and its supplier size becomes the
                        // one the dialog edits.
                        DTOLinkedLaundrySizesToSupplierSize dtoLinkedSize = (DTOLinkedLaundrySizesToSupplierSize) LinkedSizesTable.this.getSelectedObject();
                        AggSupplierProductSize aggSize = dtoLinkedSize.getSuppProductSize();
                        ((AvailableLaundryProductSizes) LinkedSizesTable.this.dataEntryDialog).setSupplierProductSize(aggSize);
                        ((AvailableLaundryProductSizes) LinkedSizesTable.this.dataEntryDialog).setLaundryProduct(LinkedSizesTable.this.laundryProduct);
                        // The dialog's own setup runs last, after the three values above have been
                        // passed in.
                        super.initialSettings();
                    }
                };
            }
            // The dialog is opened on every call, not only when it is first built. A failure to
            // create or open it is passed to ExceptionHandler, and the field is returned whatever
            // its state.
            dataEntryDialog.actionOpen(2, this);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        return dataEntryDialog;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return defineDlgAddRemoveLaundrySizes();
    }

    protected IABSTableModel initTableModel() {
        return new LinkedSizesTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 100));
        return tcm;
    }

    public long getParentID() {
        // The parent object must be an AggSupplierProduct, or the cast fails.
        AggSupplierProduct obj = (AggSupplierProduct) getParentObject();
        return obj.getID();
    }

    public void populate(ArrayList data) {
        LinkedSizesTableModel model = (LinkedSizesTableModel) tableModel;
        model.populate(data);

        // Selecting row 0 means the dialog has a selected row to read. An empty model leaves
        // nothing selected.
        if (tableModel.getRowCount() > 0) {
            table.setRowSelectionInterval(0, 0);
        }
    }

    protected SelectionCriteria getSelectionCriteria(SelectionCriteria sc) {
        SelectionCriteria sc1 = new SelectionCriteria();
        // A non-null sc is extended in place, so the caller's criteria object gets the added
        // conditions.
        if (sc != null) {
            sc1 = sc;
        }
        // Both products are needed. If either is null, the criteria are returned without these two
        // conditions.
        if (supplierProduct != null && laundryProduct != null) {
            sc1.addCondition(
                    "AGGSUPPLIERPRODUCT",
                    1,
                    Long.valueOf(supplierProduct.getID()),
                    9);
            sc1.addCondition(
                    "PRODUCT",
                    1,
                    Long.valueOf(laundryProduct.getID()),
                    9);
        }
        return sc1;
    }
}
