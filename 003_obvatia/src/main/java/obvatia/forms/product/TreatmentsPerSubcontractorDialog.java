/*
 * Data-entry dialog for a single treatment per subcontractor, using the same JTreatmentType form
 * as TreatmentTypeDialog but titled titleSingleTreatmentType and passing true as the third
 * superclass argument.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class TreatmentsPerSubcontractorDialog extends JDataEntryDialog {
    
     private ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentType_Res");

        public TreatmentsPerSubcontractorDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel, true);
        this.setTitleForm(res.getString("titleSingleTreatmentType"));
    }

        @Override
    protected JABSPresentationObject createPresentationObject() {
        return new JTreatmentType();
    }
    
}
