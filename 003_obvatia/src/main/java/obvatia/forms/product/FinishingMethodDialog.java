/*
 * Opens a data entry dialog on the given access level and table model, titled from the finishing
 * method bundle, whose content is a JFinishingMethod form.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Dialog to edit a finishing method (JFinishingMethod) from the finishing method table.
 */
public class FinishingMethodDialog extends JDataEntryDialog {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("FinishingMethod_Res");

    public FinishingMethodDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, true);
        setTitleForm(res.getString("titleFinishingMethod"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        // Each call builds a new form instance.
        return new JFinishingMethod();
    }
}
