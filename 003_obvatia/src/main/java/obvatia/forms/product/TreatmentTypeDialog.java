/*
 * Data-entry dialog for one treatment type, titled from the TreatmentType_Res bundle and showing a
 * JTreatmentType form.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class TreatmentTypeDialog extends JDataEntryDialog {

    ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentType_Res");

    public TreatmentTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel,myModel);
        this.setTitleForm(res.getString("titleTreatmentType"));
     
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
        return new JTreatmentType();
    }

    @Override
    public boolean saveCurrentRecord() {

        // repopulating the table deselects the row, so the selection is restored afterwards
        int row = table.getSelectedRow();
        // The owning table panel is repopulated only after a successful save. The row read above
        // is selected again in either case.
        boolean ret = super.saveCurrentRecord();
        if(ret) {
            tablePanel.populate();
        }
        table.setRowSelectionInterval(row, row);
        return ret;
    }
}
