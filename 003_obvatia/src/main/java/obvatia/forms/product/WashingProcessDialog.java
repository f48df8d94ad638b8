/*
 * Data-entry dialog for one washing process, declared final so it cannot be subclassed, titled
 * from the WashingProcess_Res bundle and showing a JWashingProcess form.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public final class WashingProcessDialog extends JDataEntryDialog {

    ABSResourceBundle res = ABSResourceBundle.getBundle("WashingProcess_Res");

    public WashingProcessDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel);
        this.setTitleForm(res.getString("titleWashingProcess"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        return new JWashingProcess();
    }
}
