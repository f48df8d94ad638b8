/*
 * The base table calls getCollection to fill its rows and deleteRecord to remove one, and both
 * pass the ContactPersonFunction class to the customer manager's generic calls. Adding and editing
 * go through a dialog built by this table whose form is a JContactPersonFunction.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.forms.POCodeMLDescriptionTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

/**
 * Code and description table of the functions of contact persons, managed through the customer manager's generic
 * calls.
 */
public final class ContactPersonFunctionTable extends POCodeMLDescriptionTable
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("ContactPerson_Res");

    public ContactPersonFunctionTable(Frame parent)
    {
        // The title is passed empty and set right after from the resource bundle, which the field
        // initializer has loaded by the time the super constructor returns.
        super(parent, "");
        setTitle(res.getString("titleContactPersonFunctions"));
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog shares this table's model and access level, so it works on the same rows the
        // table shows.
        return new ContactPersonFunctionDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long ID) throws Exception
    {
        ProxyAppServer.getInstance().getCustomerMgr().genericDelete(ID, ContactPersonFunction.class);
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        // The selection criteria from the base table are passed on unchanged.
        return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, ContactPersonFunction.class);
    }

    private final class ContactPersonFunctionDialog extends JDataEntryDialog
    {
        public ContactPersonFunctionDialog(int _iFormAccessType, IABSTableModel tmTableModel) throws Exception
        {
            super(_iFormAccessType, tmTableModel);
            setTitleForm(res.getString("titleContactPersonFunction"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JContactPersonFunction();
        }
    }
}
