/*
 * Lists the supplier products linked to one product size and edits them in a private dialog built
 * on JProductSizeSupplier. Deleting a row does not remove the SupplierProduct; instead it asks the
 * product manager to disconnect it from the parent ProductSize. Each delete and each successful
 * dialog save marks the surrounding presentation object as changed, so the owning form is flagged
 * as modified.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SupplierProduct;
import obvatia.models.product.ProductsPerSupplierTableModel;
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

public class ProductSizeSupplierTable extends JABSTablePanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");
	JABSPresentationObject parentPresObject; 

public ProductSizeSupplierTable(JABSPresentationObject parentPresObject)
{	
	super(true, 5);
	setTitle(res.getString("titleSuppliers"));
	this.parentPresObject = parentPresObject;
}

public Collection getCollection(SelectionCriteria sc) throws Exception
{ 
    return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc,SupplierProduct.class);
}

public void deleteRecord(long supplierProductID) throws Exception
{
    ProductSize productSize = (ProductSize) getParentObjectSimple();
    // Passes the parent's product ID, the product size ID and the supplier product ID; the parent
    // object must be a ProductSize.
    ProxyAppServer.getInstance().getProductMgr().disconnectLaundryPSFromSupplierPS(productSize.getProduct().getID(), productSize.getID(), supplierProductID);
}

protected DataEntryFormIC createDataEntryDialog() throws Exception
{	
	DataEntryFormIC dlg;	
	// Inside this class the name resolves to the private member class below, not to the top-level
	// ProductSizeSupplierDialog of the same package.
	dlg = new ProductSizeSupplierDialog(getAccessLevel(), tableModel);			
	return dlg;
}

protected IABSTableModel initTableModel()
{
	// res can still be null here when this runs from the superclass constructor, since field
	// initializers run only after super() returns.
	if (res == null){
		res = ABSResourceBundle.getBundle("Product_Res");
	}
    return new ProductsPerSupplierTableModel(){

        public String getColumnName(int col) {
            if (col==0) { // supplier product's code
                return ProductSizeSupplierTable.this.res.getString("lblSupplierProductCode");
            } else if (col==2) { // supplier size code
                return ProductSizeSupplierTable.this.res.getString("lblSupplierSizeCode");
            } else { // all other columns
                return super.getColumnName(col);
            }
        }
        
        public int getColumnCount() {
            return 18; //so that columns that are not used are not displayed
        }
    };
}

 protected TableColumnModel initTableColumnModel ()
 {
	TableColumnModel tcm = new DefaultTableColumnModel();
	// Shows model columns 16, 17, 0 and 2 in that order, each 100 wide; columns 0 and 2 get the
	// renamed headers above.
	tcm.addColumn( new TableColumn( 16, 100 ));
	tcm.addColumn( new TableColumn( 17, 100 ));
   	tcm.addColumn( new TableColumn( 0, 100 ));
   	tcm.addColumn( new TableColumn( 2, 100 ));
	return tcm;
}

protected void actionsAfterDelete() {
    parentPresObject.setSomethingChanged(true);
}

protected void refreshToolbar()
{
	super.refreshToolbar();
	// Button state follows whether the access level equals 1.
	super.adjustToolbarButtons(getAccessLevel() == 1);
}

private class ProductSizeSupplierDialog extends JDataEntryDialog
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    public ProductSizeSupplierDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
        super(accessLevel, myModel, false);
        setTitleForm(res.getString("titleSupplier"));
    }
    
    protected JABSPresentationObject createPresentationObject()
    {	
            return new JProductSizeSupplier();
    }
    
    public boolean saveCurrentRecord()
    {
        boolean saveSuccessful = super.saveCurrentRecord();
        // Only a successful save flags the parent form as changed.
        if (saveSuccessful){
            ProductSizeSupplierTable.this.parentPresObject.setSomethingChanged(true);
            return true;
        }
        return false;
    }
}

}
