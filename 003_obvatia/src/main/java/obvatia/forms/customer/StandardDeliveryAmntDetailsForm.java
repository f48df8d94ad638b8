/*
 * Panel that edits the amount details of one standard delivery line through a
 * JStandardDeliveryProductDetails presentation. On close it copies the presentation's details and
 * the detail table's pending removals into fields, which the caller reads afterwards through the
 * two getters.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.util.ArrayList;

public class StandardDeliveryAmntDetailsForm extends JDataEntryPanel
{
	ABSResourceBundle res;
	JStandardDeliveryProductDetails presentation;
	StandardDeliveryLine parent;
	ArrayList allAmountsDetails, allToBeRemoved;

	public StandardDeliveryAmntDetailsForm(int accessType, Frame f, StandardDeliveryLine sdl)
	{
		super(accessType, f, "", false);
		this.parent = sdl;
		// presentation has no initializer, so it is non-null here only if the superclass
		// constructor has already called createPresentationObject.
		if (presentation != null){
			presentation.setParentPresentationObject(this);
			presentation.setCurrentObject(parent);
		}
		res = ABSResourceBundle.getBundle("StandardDeliveryAmntDetails_Res");
		setTitle(res.getString("titleStandardDeliveryAmntDetails"));
		f.setAlwaysOnTop(true);
	}
	
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JStandardDeliveryProductDetails();

		return presentation;
	}

	public void enableKeyFields()
	{}

	public void firstKeyFieldGetFocus()
	{}

	public void firstModifiableFieldGetFocus()
	{}

	protected void actionEnterPressed()
	{}

	public boolean actionClose()
	{
		// Captured just before the close, so both getters return null until actionClose has run.
		allAmountsDetails = presentation.getDeliveryAmntDetails();
		allToBeRemoved = presentation.getStandardDeliveryAmntDetailsTable().getToBeRemoved();
		
		return super.actionClose();
	}
	
	public ArrayList getAllAmountsDetails(){
		return allAmountsDetails;
	}
	
	public ArrayList getAllToBeRemoved(){
		return allToBeRemoved;
	}
}
