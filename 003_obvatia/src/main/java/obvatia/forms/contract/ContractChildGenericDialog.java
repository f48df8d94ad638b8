/*
 * Base modal dialog for editing a contract child object: it sets the given title and a 700 by 600
 * size, and turns off the unique-constraint warning. Subclasses supply only the presentation form.
 */
package obvatia.forms.contract;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;

import java.awt.Dimension;

public abstract class ContractChildGenericDialog<T> extends JDataEntryDialog {

    public ContractChildGenericDialog(int accessLevel, IABSTableModel myModel, String title) throws Exception {
        super(accessLevel, myModel, true);
        setTitleForm(title);
        setSize(new Dimension(700, 600));
        setSuppressUniqueConstrainedExceptionWarning(true);
    }

    protected abstract JABSPresentationObjectGeneric<?> createPresentationObject();
}
