/*
 * Data-entry dialog that shows a JProductSizeSuppliers form with database access turned off,
 * titled from the Product_Res bundle.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ProductSizeSupplierDialog extends JDataEntryDialog{
    
    /**
     * transient keeps the bundle out of the serialized state.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    public ProductSizeSupplierDialog(int accessLevel, IABSTableModel myModel) throws Exception{
        super(accessLevel, myModel);
        setTitleForm(res.getString("titleSuppliers"));
        setDbAccessEnabled(false);
    }

    protected JABSPresentationObject createPresentationObject() {
        return new JProductSizeSuppliers();
    }
    
    public boolean actionDestroy(){
        // detach the parent object once the dialog has been destroyed
        boolean dialogDestroyed = super.actionDestroy();
        setParentObject(null);
        return dialogDestroyed;
    }  
}
