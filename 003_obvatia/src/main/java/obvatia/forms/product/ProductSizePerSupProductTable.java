/*
 * Child grid listing the product sizes of one SupplierProduct, embedded in a parent data-entry
 * form. Its rows never come from a server query: actionRefreshGrid reads them from the parent
 * object's getAllProductSizes and pushes them into the child table model, so setParentObject must
 * be called before a refresh shows anything. The access level is taken from the parent form, and
 * database deletion is switched off.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SupplierProduct;
import obvatia.models.product.ProductSizePerSupProductTableModel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.IndexValidator;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductSizePerSupProductTable extends JABSTablePanel{
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsPerSupplier_Res");
    
    public ProductSizePerSupProductTable(JABSPresentationObject parentDataEntryForm){
        super(false, 101, true, true);
        setTitle(res.getString("titleLaundryProducts"));
        setDisplayCounterInStatusBar(false);
        // Without a parent form, the panel keeps whatever access level the base class set.
        if (parentDataEntryForm != null){
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        }
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception{
        // The dialog gets this panel itself rather than only its table model.
        return new AvailableLaundryProductSizePerProdSuppl(getAccessLevel(), this);
    }

    /**
     * Makes no server call; the constructor also turns off database deletion via
     * setDelFromDatabase(false).
     */
    public void deleteRecord(long laundryProductSizeId) throws Exception{}

    protected IABSTableModel initTableModel() {
        return new ProductSizePerSupProductTableModel();
    }
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn( new TableColumn( 0, 75 ));
        tcm.addColumn( new TableColumn( 1, 150 ));
        tcm.addColumn( new TableColumn( 2, 80 ));
        tcm.addColumn( new TableColumn( 3, 60 ) );
        return tcm;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception{
        return null; //not used, the rows come from the parent object
    }
    
    public void setParentObject(PersistentObject po) {
        super.setParentObject(po);
    }

    public void actionRefreshGrid() {
        // If the before-refresh hook refuses, the method returns without touching the rows or
        // running the after-refresh hook.
        if (!actionsBeforeRefresh()){
            return;
        }
        // With no parent object the rows are left as they are, but actionsAfterRefresh still runs.
        if (getParentObject() != null){
            populate(((SupplierProduct) getParentObject()).getAllProductSizes());
        }
        actionsAfterRefresh();
    }
    
    public void populate(ArrayList all) {
        // Requires initTableModel to return an ABSPOChildTableModel; any other model fails this
        // cast with a ClassCastException.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(all);
    }

    /**
     * Empty override, so this panel adds no table configuration of its own.
     */
    protected void configureTable() {
    }

    public ArrayList getHeaderForPrint() {
        ArrayList header = new ArrayList();
        // Needs a SupplierProduct parent: a null parent fails on the first getter, and any other
        // type fails the cast.
        SupplierProduct supplierProduct = (SupplierProduct) getParentObject();
        header.add(new ABSPrintGridHeaderRow(res.getString("lblSupplier"), 
                supplierProduct.getSupplierProductCode(), 
                supplierProduct.getSupplierProductDescription()));
        header.add(new ABSPrintGridHeaderRow(res.getString("lblSupplProduct"), 
                supplierProduct.getSupplierProductCode(), 
                supplierProduct.getSupplierProductDescription()));
        // The size row carries a single value, the supplier size code.
        header.add(new ABSPrintGridHeaderRow(res.getString("lblSupplierSize"), 
                supplierProduct.getSupplierSizeCode()));
        return header;
    }
    
    private class MyIndexValidator implements IndexValidator{
        public boolean validate(int index) {
            ProductSizePerSupProduct productSizePerSupProduct = (ProductSizePerSupProduct) 
                    ProductSizePerSupProductTable.this.getTableModel().getObjectAt(index);
            return true;
        }
    }
}
