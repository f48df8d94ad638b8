/*
 * Data-entry dialog for the supplier table. It sets a localized title, and its form is the new
 * JSupplier screen that createPresentationObject returns.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Dialog to edit a supplier (JSupplier) from the supplier table.
 */
public class SupplierDialog extends JDataEntryDialog {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

    public SupplierDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, true);
        setTitleForm(res.getString("titleSupplier"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        return new JSupplier();
    }
}
