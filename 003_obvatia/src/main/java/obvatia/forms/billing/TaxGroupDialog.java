/*
 * Data-entry dialog for one tax group, titled from the TaxGroup_Res bundle, whose form is the
 * JTaxGroup made by createPresentationObject. The constructor and both setters pass the foreign
 * flag, parent tax group or parent country on to that form, and each skips the call when no form
 * exists.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class TaxGroupDialog extends JDataEntryDialog {

    ABSResourceBundle res = ABSResourceBundle.getBundle("TaxGroup_Res");

    public TaxGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception{
        // Delegates with the foreign flag false; TaxGroupTable uses this form.
        this(accessLevel, myModel, false);
    }

    public TaxGroupDialog(int accessLevel, IABSTableModel myModel, boolean isForeignTaxGroup) throws Exception {
        super(accessLevel, myModel, true);
        setTitleForm(res.getString("Tax_Group"));
        // The cast assumes the form is the JTaxGroup returned by createPresentationObject.
        if (absPresentationObject != null)
            ((JTaxGroup)absPresentationObject).setForeignTaxGroup(isForeignTaxGroup);
    }

    protected JABSPresentationObject createPresentationObject() {
        return new JTaxGroup();
    }

    public void setParentTaxGroup(TaxGroup parentTaxGroup) {
        if (absPresentationObject != null) {
            ((JTaxGroup)absPresentationObject).setParentTaxGroup(parentTaxGroup);
        }
    }

    public void setParentCountry(Country parentCountry) {
        if (absPresentationObject != null) {
            ((JTaxGroup)absPresentationObject).setParentCountry(parentCountry);
        }
    }

}
