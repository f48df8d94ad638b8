/*
 * Data entry dialog for one subcontractor: it takes its title from the Subcontractor_Res bundle
 * and shows a JSubcontractor form bound to the given table model.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Dialog to edit Subcontractor data
 *
 */
public class SubcontractorDialog extends JDataEntryDialog {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("Subcontractor_Res");

    public SubcontractorDialog(int accessLevel, IABSTableModel myModel)
            throws Exception {
        super(accessLevel, myModel, true);

        setTitleForm(res.getString("titleSubcontractor"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        return new JSubcontractor();
    }
}
