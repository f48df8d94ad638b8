/*
 * Data-entry panel hosting a JMaintainClientInvoices presentation. Construction focuses the first
 * field, sets the title and enters modify mode when a presentation object exists. setCustomer can
 * then lock the form to a single customer.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Customer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class MaintainClientInvoicesForm extends JDataEntryPanel
{
    
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientInvoices_Res");
	protected JMaintainClientInvoices  presentation;
	
	public MaintainClientInvoicesForm(Frame f)
	{
		this(ACCESS_FULL, f);
	}
	public MaintainClientInvoicesForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);
		presentation.setFocusOnFirstField();
		setTitle(res.getString("Title"));	
		// Modify mode is entered only when the base panel holds a presentation object.
		if (absPresentationObject != null)
		{
			actionModify();
		}
	}

	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JMaintainClientInvoices();
		presentation.setParentPresentationObject(this);
		return presentation;
	}
	
	protected void actionEnterPressed()
	{
		
	}
	public void firstKeyFieldGetFocus()
	{
		
	}
	
	public void enableKeyFields()
	{
	
	}
	
	public void firstModifiableFieldGetFocus()
	{

	}
    
    /**
     * Returns false when the presentation or its customer field does not exist yet. Otherwise it
     * moves to tab 1 and disables tab 0 and the customer field, so the user can't pick another
     * customer. It then sets the customer and runs the same handling as entering one, and returns
     * true.
     */
    public boolean setCustomer(Customer cust)
    {
        if (presentation == null)
            return false;
        if (presentation.srfCustomer == null)
            return false;
                
        presentation.mainPanel.setSelectedIndex(1);
        presentation.mainPanel.setEnabledAt(0, false);
                
        presentation.srfCustomer.setEnabled(false);
        presentation.srfCustomer.setPersistentObject(cust);
        presentation.actionEnterCustomer(cust);
        return true;
    } 
}
