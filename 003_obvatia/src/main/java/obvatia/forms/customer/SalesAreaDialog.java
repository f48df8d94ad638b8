/*
 * Data-entry dialog for sales areas, titled from the SalesArea_Res bundle, using a JSalesArea as
 * its editing panel.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class SalesAreaDialog extends JDataEntryDialog
{
    private ABSResourceBundle res = ABSResourceBundle.getBundle("SalesArea_Res");
    
    public SalesAreaDialog( int accessLevel, IABSTableModel myModel )
            throws Exception
    {
        super(accessLevel, myModel);
        setTitleForm(res.getString("Sales_area"));
    }

    protected JABSPresentationObject createPresentationObject()
    {
        return new JSalesArea();
    }
}
