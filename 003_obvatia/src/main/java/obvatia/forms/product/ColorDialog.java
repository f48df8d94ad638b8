/*
 * Data entry dialog for a single colour: it takes its title from the Color_Res bundle and presents
 * a JColor form bound to the given table model.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ColorDialog extends JDataEntryDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Color_Res");
    
    public ColorDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel);
        setTitleForm(res.getString("titleColor"));
    }

    protected JABSPresentationObject createPresentationObject() {
        return new JColor();
    }
}
