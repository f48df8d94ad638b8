/*
 * A dialog around a JContainerReg panel built with true and titled from the Container_Res bundle.
 * actionOpen forces mode 3 whatever mode is requested, and hideButtons hides the four record
 * navigation buttons.
 */
package obvatia.forms.delivery;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ContainerDialog extends JDataEntryDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Container_Res");
    public ContainerDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, true);
        setTitleForm(res.getString("titleContainer"));
    }

    protected JABSPresentationObject createPresentationObject() {
        return new JContainerReg(true);
    }

    public boolean actionClose() {
        // Disposes the window first, then returns whatever the inherited close reports.
        this.dispose();
        return super.actionClose();
    }

    // always opened in view mode, whatever mode is asked for
    public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObjectGeneric parentPresentationObject) {
        // The result is just the inherited actionOpen's result for mode 3.
        if (super.actionOpen(3, tablePanel, parentPresentationObject)) {
            return true;
        }
        return false;
    }

    public void hideButtons() {
        btnFirst.setVisible(false);
        btnLast.setVisible(false);
        btnPrevious.setVisible(false);
        btnNext.setVisible(false);
    }
}
