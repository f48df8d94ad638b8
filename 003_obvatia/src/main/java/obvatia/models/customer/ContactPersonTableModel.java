/*
 * Presents the ContactPerson children of a parent presentation object as table rows, one column
 * per contact detail. The constructor sets the column count once: ten columns, or sixteen with the
 * separate name parts when the database code is NIX or NIW. It also registers a constraint that
 * fails when two contact persons share a contact person number. Removing a row can call back into
 * a JCustomer parent so the form can update the contact person it uses for invoicing.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.forms.customer.JCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModelConstraint;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

public class ContactPersonTableModel extends ABSPOChildTableModel
{
    /**
     * Set only in the constructor; it stays false when the database code lookup throws, so the
     * table then shows only the first ten columns.
     */
    private boolean isCustomerNIX;
    /**
     * Only a JCustomer parent gets the removeRow callback; any other parent is just kept.
     */
    private JABSPresentationObject parentObject=null;

    public ContactPersonTableModel(JABSPresentationObject parentObject)
    {
        this.parentObject = parentObject;

        try
        {
            // The database code is matched ignoring case against both codes; either match enables
            // the six name-part columns.
            isCustomerNIX = (CustomerCode.NIX.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()) || CustomerCode.NIW.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode()));
        }
        catch (Exception e)
        {
            // The failure is reported and construction goes on with the flag false.
            ExceptionHandler.handle(e);
        }

        // The constraint is an inner class, so its error message is read from this instance's res
        // bundle.
        this.addTableModelConstraint(new MyTableModelConstraint());

    }

    /**
     * Instance initializers run after the superclass constructor, so res is null until then;
     * getColumnName reloads it if it is still null.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ContactPerson_Res");

    public void removeRow(int row) {
        // The contact person is read before super.removeRow, because after removal the index no
        // longer points at it.
        ContactPerson cp = (ContactPerson) this.getObjectAt(row);
        super.removeRow(row);
        if (this.parentObject instanceof JCustomer) {
            Customer customer = (Customer) ((JCustomer) this.parentObject).getCurrentObject();
            // && binds tighter than ||, so this is true in two cases: the customer has no separate
            // debtor (none, or itself) and sendInvoiceTo is 1, or it has a different debtor and
            // sendInvoiceTo is 0. Example: debtor ID 7, customer ID 5, sendInvoiceTo 0 gives true;
            // the same customer with sendInvoiceTo 1 gives false.
            boolean isSelectedCP = (customer.getDebtor() == null || customer.getDebtor().getID() == customer.getID()) && customer.getSendInvoiceTo() == 1 || (customer.getDebtor() != null) && customer.getDebtor().getID() != customer.getID() && customer.getSendInvoiceTo() == 0;
            // The removed contact person goes to the form with the flag true.
            if (isSelectedCP)
                ((JCustomer) this.parentObject).updateContactPerson(cp, true);
        }

    }

    /**
     * Names, classes and values are defined for all sixteen indexes; this count alone hides
     * columns 10 to 15 outside NIX and NIW.
     */
    public int getColumnCount() {
        if (isCustomerNIX)
            return 16;
        else return 10;
    }

    public String getColumnName (int c)
    {
        // Covers any call made while the field initializer has not yet run.
        if(res == null)
            res = ABSResourceBundle.getBundle("ContactPerson_Res");
        switch (c)
        {
            case 0: return res.getString("lblNumber"); // contact person number
            case 1: return res.getString("lblName"); // contact person name
            case 2: return res.getString("lblPhone");
            case 3: return res.getString("lblMobile");
            case 4: return res.getString("lblFunction");
            case 5: return res.getString("lblFax");
            case 6: return res.getString("lblEmail");
            case 7: return res.getString("System_user");
            case 8: return res.getString("Timestamp");
            case 9: return res.getString("lblActive");
            case 10: return res.getString("lblSalutation");
            case 11: return res.getString("lblFirstName");
            case 12: return res.getString("lblMiddleName");
            case 13: return res.getString("lblLastName");
            case 14: return res.getString("lblSuffix");
            case 15: return res.getString("lblTitle");
            default: return null;
        }

    }

    /**
     * Only column 0 (Integer), 8 (Timestamp) and 9 (Boolean) are not String; unknown indexes also
     * fall back to String.
     */
    public Class<?> getColumnClass(int c)
    {
        switch (c)
        {
            case 0: return Integer.class; // contact person number
            case 1: return String.class; // contact person name
            case 2: return String.class; // phone
            case 3: return String.class; // mobile
            case 4: return String.class; // function

            case 5: return String.class; // fax
            case 6: return String.class; // email
            case 7: return String.class; // system user
            case 8: return Timestamp.class; // timestamp
            case 9: return Boolean.class; // active
            case 10: return String.class; // salutation
            case 11: return String.class; // first name
            case 12: return String.class; // middle name
            case 13: return String.class; // last name
            case 14: return String.class; // suffix
            case 15: return String.class; // title

            default: return String.class;
        }
    }

    /**
     * Any NullPointerException inside the switch becomes a null cell, for example at column 4 for
     * a contact person with no function. Column 7 asks the app server for the user name on every
     * read.
     */
    protected Object getValueAtColumn(IPOChild poChild, int columnIndex)
    {
        ContactPerson cp = (ContactPerson)poChild;
        try
        {
            switch (columnIndex)
            {
                case 0: return cp.getContactPersonNumber();
                case 1: return cp.getName();
                case 2: return cp.getPhone();
                case 3: return cp.getMobilePhone();
                case 4: return cp.getContactPersonFunction().getDescription(ABSSettings.getCurrentLanguage());
                case 5: return cp.getFax();
                case 6: return cp.getEMail();
                case 7: return ProxyAppServer.getInstance().getSysUserName(cp.getSystemUserID());
                case 8: return cp.getTimestamp();
                case 9: return cp.isActive();
                case 10: return cp.getSalutation();
                case 11: return cp.getFirstName();
                case 12: return cp.getMiddleName();
                case 13: return cp.getLastName();
                case 14: return cp.getSuffix();
                case 15: return cp.getTitle();
                default: return null;
            }
        }
        catch (NullPointerException e)
        {
            return null;
        }
    }

    /**
     * check returns true when the two contact persons have different contact person numbers, and
     * false for a duplicate number; getErrorMessage supplies the text for that case.
     */
    private class MyTableModelConstraint implements IABSTableModelConstraint
    {
        public boolean check(Object po1, Object po2)
        {
            ContactPerson cp1 = (ContactPerson) po1;
            ContactPerson cp2 = (ContactPerson) po2;

            return (cp1.getContactPersonNumber() != cp2.getContactPersonNumber());
        }

        public String getErrorMessage()
        {
            return res.getString("msgThere_is_another");
        }
    }
}
