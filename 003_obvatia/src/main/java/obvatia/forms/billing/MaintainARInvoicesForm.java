/*
 * Data-entry panel that hosts a JMaintainARInvoices presentation for accounts-receivable invoices.
 * Construction sets the title, switches to modify mode and fills the presentation's defaults.
 * Read-only access forces inquiry mode.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class MaintainARInvoicesForm extends JDataEntryPanel
{
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");  
	JMaintainARInvoices  presentation;
    
	
	/**
	 * Defaults to full access.
	 */
	public MaintainARInvoicesForm(Frame f)
	{
		this(ACCESS_FULL, f);
		
	}
	public MaintainARInvoicesForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);
		setTitle(res.getString("title"));	
		// Enters modify mode before the presentation fills in its defaults.
		actionModify();
		presentation.fillDefaults();
	}
	public void displayCounter()
	{
		// Passes the call to the presentation's not-processed table.
		presentation.notProcessedTable.displayCounter();
	}
	
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JMaintainARInvoices();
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
		presentation.enableKeyFields();
	}
	
	public void firstModifiableFieldGetFocus()
	{

	}
	
	public void setAccessLevel(int accessLevel)
	{
		super.setAccessLevel(accessLevel);
        
        // After the base class applies the level, read-only access also switches the form to
        // inquiry mode.
        if (accessLevel == ACCESS_READ)
        {
            setMode(INQUIRY_MODE);
        }
	}
}
