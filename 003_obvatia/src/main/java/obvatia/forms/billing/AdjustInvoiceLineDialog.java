/*
 * Dialog for editing one invoice line through a JAdjustInvoiceLine form, with titles taken from
 * the Settlement_Res bundle.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class AdjustInvoiceLineDialog extends JDataEntryDialog {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Settlement_Res");

    public AdjustInvoiceLineDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, false);
        setTitleForm(res.getString("titleInvoice_Line"));

    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        return new JAdjustInvoiceLine(this);
    }

    @Override
    public void setMode(int dialogMode) {
        super.setMode(dialogMode);

        // mode 2 is modify
        if (dialogMode == 2 && res != null) {
            // res can still be null if setMode runs before field initialization, as during
            // superclass construction, so the title is only changed once res exists.
            titleLabel.setText(res.getString("titleLabel_Text1"));
        }

    }

}
