/*
 * Offers all contact causes in a combo box built by createComboBox from the application-access
 * manager, fetched with null selection criteria. refresh() re-fetches into the same model, and
 * setDefaultContactCause() selects the first cause flagged as default. getFirstContactCause()
 * returns the first loaded entry.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactCause;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactCauseComboBox extends JABSComboBox
{
    private ContactCauseComboModel contactCauseTableModel;

    /**
     * Private, so instances come from createComboBox(), which supplies the model kept here.
     */
    private ContactCauseComboBox(ContactCauseComboModel contactCauseTableModel)
    {
        super(contactCauseTableModel);
        this.contactCauseTableModel = contactCauseTableModel;
    }

    public static ContactCauseComboBox createComboBox()
    {
        ArrayList data = null;
        try
        {
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, ContactCause.class);
        }
        catch(Exception ex)
        {
            // The model is still built, with null data, after a failed fetch.
            ExceptionHandler.handle(ex);
        }

        ContactCauseComboModel contactCauseTM = new ContactCauseComboModel(data);
        return new ContactCauseComboBox(contactCauseTM);
    }

    public void setDefaultContactCause()
    {
        ArrayList data = contactCauseTableModel.getDataArray();
        if (data ==null || data.size()==0) return;
        Iterator it = data.iterator();
        while (it.hasNext())
        {
            ContactCause c = (ContactCause) it.next();
            // The first match wins; with no default cause, the selection is left unchanged.
            if (c.isDefaultCause())
            {
                setSelectedItem(c);
                return;
            }
        }
    }

    public void refresh()
    {
        ArrayList data = null;
        try
        {
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, ContactCause.class);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        contactCauseTableModel.setDataArray(data);
    }
    
    public Object getFirstContactCause()
    {
        // This initial 0 is never returned: the method returns either the first entry or null.
        Object contactCause = 0;
        try
        {
            // A null data array makes this call throw, so the handler runs and null is returned;
            // an empty list also gives null.
            if (contactCauseTableModel.getDataArray().size()>0)
            { 
               contactCause = contactCauseTableModel.getDataArray().get(0);  
               return contactCause;
            }
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        } 
        return null;
    }

}
