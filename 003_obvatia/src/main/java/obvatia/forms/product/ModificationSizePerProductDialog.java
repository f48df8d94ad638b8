/*
 * Defines a data entry dialog for modification sizes per product, opened on a given table model
 * with false as the third superclass argument. Its form is a JModificationSizePerProduct built
 * with this dialog, kept in a public field so other code can reach it after creation.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Description: Form voor het onderhoud van de modificatie sizes per product<br>
 */
public class ModificationSizePerProductDialog
        extends JDataEntryDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    public JModificationSizePerProduct jabsPresentationObject;

    public ModificationSizePerProductDialog(int accessLvl,
                                            IABSTableModel tblm) throws
            Exception {
        super(accessLvl, tblm,false);

        setTitleForm(res.getString("titleModificationSizePerProduct"));
    }

    protected JABSPresentationObject createPresentationObject() {
        // The field is set only when the superclass asks for the presentation object, so it stays
        // null until then.
        jabsPresentationObject = new JModificationSizePerProduct(this);
                                 return jabsPresentationObject;
    }
}
