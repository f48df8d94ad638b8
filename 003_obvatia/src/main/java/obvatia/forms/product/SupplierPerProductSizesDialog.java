/*
 * Read-only dialog for one supplier product row of a product size: it takes its title from the
 * ModelsPerSupplier_Res bundle, switches off database access and shows its fields through a
 * JSupplierPerProductSizes presentation object.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Shows the supplier products of a product size (read only).
 */
public class SupplierPerProductSizesDialog extends JDataEntryDialog {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ModelsPerSupplier_Res");

    public SupplierPerProductSizesDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel);
        setTitleForm(res.getString("titleSupplierProducts"));
        // Switched off after the super constructor has run, so the dialog works only on the model
        // passed in.
        setDbAccessEnabled(false);
    }

    protected JABSPresentationObject createPresentationObject() {
        return new JSupplierPerProductSizes();
    }
}
