/*
 * Supplies the parent code/description model with values from CommunicationMethod rows, and looks
 * up the description in the user's current language on every read.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CommunicationMethod;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

/**
 *  Combo model showing communication methods by code and description.
 */
public final class CommunicationMethodComboModel extends ABSCodeDescriptionTableModel
{


/*++++++++++++++++++++++++++++++++++++++++++++++++++*/
    //  CONSTRUCTOR
/*++++++++++++++++++++++++++++++++++++++++++++++++++*/
    public CommunicationMethodComboModel (ArrayList data)
    {
        // The list goes straight to the parent, which serves rows through getObjectAt; every
        // element must be a CommunicationMethod or the casts below fail.
        super (data);
    }

    /*++++++++++++++++++++++++++++++++++++++++++++++++++*/
    //	GETTER
    /*++++++++++++++++++++++++++++++++++++++++++++++++++*/

    @Override
    public Object getValueAt(int row, int col)
    {

        // Any column other than 0 or 1 yields null.
        switch (col)
        {
            case 0:
                    return ((CommunicationMethod) getObjectAt(row)).getCode();
            case 1:
                    return ((CommunicationMethod) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage());
            default:
                return null;
        }
    }

/*++++++++++++++++++++++++++++++++++++*/

}
