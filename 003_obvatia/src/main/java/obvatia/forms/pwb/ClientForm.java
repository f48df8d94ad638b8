/*
 * Data-entry panel titled from the Client_Res bundle. Its presentation object is a JClients whose
 * parent is this panel, so key-field focus and read-only mode both act on that object.
 */
package obvatia.forms.pwb;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class ClientForm extends JDataEntryPanel
{
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
    JClients presentation;


    public ClientForm(Frame f)
    {
        this(0, f);
    }

    public ClientForm(int accessType, Frame f)
    {
        super(accessType, f, "", false);
        setTitle(res.getString("Clients"));        
    }

    protected void actionEnterPressed()
    {
    }

    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JClients();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

    /**
     * Catching NullPointerException means focusing does nothing if presentation or its srfCustomer
     * field is still null.
     */
    public void firstKeyFieldGetFocus()
    {

        try{presentation.srfCustomer.selectDefaultValue();}
        catch(java.lang.NullPointerException e){}
    }

    public void enableKeyFields()
    {
    }

    public void firstModifiableFieldGetFocus()
    {
        
    }

    /**
     * The customer field is re-enabled only after the superclass disables everything, so reversing
     * the two calls would leave it disabled too.
     */
    public void disableAllFields()
    {
        super.disableAllFields();
        presentation.enableCustomerFieldForReadOnly();
    }


}
