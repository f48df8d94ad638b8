/*
 * Top-level panel listing machines per plant through one JMachinesPerPlant presentation, which it
 * creates, keeps in a field and links back to itself as parent. The key-field focus and Enter
 * hooks are empty overrides, so they do nothing here.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class MachineForm extends JDataEntryPanel 
{
	JMachinesPerPlant presentation;
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");

	public MachineForm(Frame f)
	{
		// Access type 0 is used when only the frame is given.
		this(0, f);
	}
	
	public MachineForm(int accessType, Frame frame) 
	{
		super(accessType, frame, "", false);
		setTitle(res.getString("titleMachinesPerPlant"));
		//update enable/disabled properties of components
		actionModify();
	}
	
	protected JABSPresentationObject createPresentationObject() 
	{
		presentation = new JMachinesPerPlant();
		presentation.setParentPresentationObject(this);
		return presentation;
	}
	
	public void enableKeyFields()
	{
	}

	public void firstKeyFieldGetFocus()
	{
	}

	public void firstModifiableFieldGetFocus() 
	{	
	}

	@Override
	protected void actionEnterPressed() 
	{
	}
}
