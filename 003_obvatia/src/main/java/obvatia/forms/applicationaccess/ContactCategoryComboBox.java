/*
 * Offers all contact categories in a combo box whose model is built by createComboBox from the
 * application-access manager, fetched with null selection criteria. refresh() re-fetches into the
 * same model, and setDefaultContactCategory() selects the first category flagged as default.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactCategoryComboBox extends JABSComboBox
{
    private ContactCategoryComboModel contactCategoryTableModel;

    /**
     * Private, so instances come from createComboBox(); the model is kept so its data can be read
     * and replaced later.
     */
    private ContactCategoryComboBox(ContactCategoryComboModel contactCategoryTableModel)
    {
        super(contactCategoryTableModel);
        this.contactCategoryTableModel = contactCategoryTableModel;
    }

    public static ContactCategoryComboBox createComboBox()
    {
        ArrayList data = null;
        try
        {
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, ContactCategory.class);
        }
        catch(Exception ex)
        {
            // On failure the error is handled and the model is still built, with null data.
            ExceptionHandler.handle(ex);
        }

        ContactCategoryComboModel contactCategoryTM = new ContactCategoryComboModel(data);
        return new ContactCategoryComboBox(contactCategoryTM);
    }

    public void setDefaultContactCategory()
    {
        ArrayList data = contactCategoryTableModel.getDataArray();
        if (data ==null || data.size()==0) return;
        Iterator it = data.iterator();
        while (it.hasNext())
        {
            ContactCategory c = (ContactCategory) it.next();
            // The first flagged category wins; with none flagged, the selection stays as it was.
            if (c.isDefaultContactCategory())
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
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, ContactCategory.class);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handle(ex);
        }
        // A failed fetch replaces the data with null.
        contactCategoryTableModel.setDataArray(data);
    }

}
