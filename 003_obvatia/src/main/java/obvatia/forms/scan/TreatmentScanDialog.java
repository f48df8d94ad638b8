/*
 * Read-only dialog showing treatment scan details. The constructor ignores the access level it is
 * given, and the setAccessLevel and setMode overrides replace any argument with fixed values, so
 * callers cannot change either setting.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * This a read only dialog
 */
public class TreatmentScanDialog extends JDataEntryDialog
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainTreatmentScanForm_Res");

    public TreatmentScanDialog(int accessLevel, IABSTableModel myModel) throws Exception
    {
        super(1,myModel,false);
        setTitleForm(res.getString("titleTreatmentScanDetails"));
    }

    protected JABSPresentationObject createPresentationObject()
    {
        return new JTreatmentScanDetails();
    }

    public void setAccessLevel(int accessLevel)
    {
            // The argument is ignored; the level stays at 1.
            super.setAccessLevel(1);
    }

    public void setMode(int dialogMode)
    {
            super.setMode(3);
            // The title is set again after every mode change.
            titleLabel.setText(res.getString("titleTreatmentScanDetails"));
    }
}
