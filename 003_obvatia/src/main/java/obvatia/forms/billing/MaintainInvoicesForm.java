package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

import javax.swing.JOptionPane;

/** It contain the presentation object <CODE>JMaintainInvoices</CODE>.
 * <STRONG>Form:</STRONG> Maintain invoices<BR>
 * <STRONG>Description:</STRONG> This form is a <CODE>JDataEntryForm</CODE> type form
 * and contains a presentation object <CODE>JMaintainInvoices</CODE>.<BR>
 * When closed with unsaved "show on web" changes, the user is asked whether
 * to save, discard or cancel.
 * @see JMaintainInvoices
 */

public class MaintainInvoicesForm extends JDataEntryPanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");


    protected JMaintainInvoices presentation;

    public MaintainInvoicesForm(Frame f)
    {
        this(0, f);
    }

    public MaintainInvoicesForm(int accessType, Frame f)
    {
        super(accessType, f, "",false);
        // presentation is set at this point because the superclass constructor calls
        // createPresentationObject.
        presentation.setFocusOnFirstField();
        setTitle(res.getString("Title"));

        if(absPresentationObject != null)
            actionModify();
    }

    /** This method returns the presentation object instance
    * for this form. Called from <CODE>JDataEntryPanel</CODE>.
    * @return A panel containing all the fields for this form.
    * @see obvatia.swing.JDataEntryPanel
    */
    @Override
    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JMaintainInvoices();
        presentation.setParentPresentationObject(this);
        return presentation;
    }

   /** Dummy method. */
   @Override
   public void firstKeyFieldGetFocus()
   {

   }

   /** Dummy method. */
   @Override
   public void enableKeyFields()
   {

   }

   /** Dummy method. */
   @Override
   public void firstModifiableFieldGetFocus()
   {
   }

    /** Dummy method. */
    @Override
    protected void actionEnterPressed()
    {
    }

    /**
     * Sets the customer on this form.
     * @param cust Customer which will be set as the current customer.
     * @return true if customer has been successfully set
     *              false otherwise.
     */
    public boolean setCustomer(Customer cust)
    {
        if(presentation == null) return false;
        if(presentation.srfCustomer == null) return false;
        // The customer is rejected when its number cannot be resolved through the customer search
        // field. cust must not be null.
        if(presentation.srfCustomer.getPersistentObjectForCode(String.valueOf(cust.getNumber())) == null)
            return false;

        // The form is locked to this customer: it moves to tab 1 and disables tab 0 and the
        // customer field.
        presentation.mainPanel.setSelectedIndex(1);
        presentation.mainPanel.setEnabledAt(0, false);
        presentation.srfCustomer.setEnabled(false);
        presentation.srfCustomer.setPersistentObject(cust);
        presentation. actionEnterCustomer(cust);
        return true;
    }
    @Override
    public boolean actionDestroy()
    {
        if(presentation.isShowOnWebChanged())
        {
            String[] options = new String[3];
            options[0] = res.getString("btnOptionSave");
            options[1] = res.getString("btnOptionDiscard");
            options[2] = res.getString("btnOptionCancel");

            // The option order is Save, Discard, Cancel, which maps to YES, NO and CANCEL. Closing
            // the dialog also falls to default, which keeps the form open.
            int resp = JOptionPane.showOptionDialog(null, res.getString("msgRowHaveBeenUpdated"), res.getString("msgWarning"), JOptionPane.YES_NO_CANCEL_OPTION,
                                           JOptionPane.WARNING_MESSAGE, null, options, "default");
            switch(resp)
            {
                case JOptionPane.YES_OPTION: presentation.actionShowOnWeb(); return super.actionDestroy();
                case JOptionPane.NO_OPTION: return super.actionDestroy();
                default: return false;
            }
        }
        return super.actionDestroy();
    }

}
