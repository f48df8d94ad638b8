/*
 * Hosts a JSupplierProductRange screen as its presentation. When the first key field gets focus,
 * it reads the USESUPPLIERMODELS setting to decide which of the screen's two tables is editable
 * and which is not.
 */
package obvatia.forms.product;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

public class SupplierProductRangeForm extends JDataEntryPanel {

    ABSResourceBundle res=ABSResourceBundle.getBundle("ModelsPerSupplier_Res");
    /**
     * Declared without an initializer, so a value assigned by createPresentationObject during the
     * superclass constructor is not overwritten afterwards.
     */
    protected JSupplierProductRange presentation;
    int ssUseSupplierModels;

    public SupplierProductRangeForm(Frame f) {
        this(0, f);
    }


    public SupplierProductRangeForm(int accessType, Frame f) {
        super(accessType, f, "", false);
        presentation.setFocusOnFirstField();
        setTitle(res.getString("Title"));
    }

    protected JABSPresentationObject createPresentationObject() {
        presentation = new JSupplierProductRange();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    public void enableKeyFields() {
    }

    public void firstKeyFieldGetFocus() {
        try {
            // If reading the setting fails, the field keeps its earlier value, which is 0 on the
            // first call.
            ssUseSupplierModels=ProxyAppServer.getInstance().getIntegerSettingValue("USESUPPLIERMODELS");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        // With setting 0, the supplier models table gets access level 1 and the products table
        // gets 0. Any other value swaps the two.
        if (ssUseSupplierModels==0) {
            presentation.supplierModelsTable.setAccessLevel(1);
            presentation.aggSupplierProductsTable.setAccessLevel(0);
        } else {
            presentation.supplierModelsTable.setAccessLevel(0);
            presentation.aggSupplierProductsTable.setAccessLevel(1);
        }
    }

    public void firstModifiableFieldGetFocus() {
    }

    protected void actionEnterPressed() {
    }

}
