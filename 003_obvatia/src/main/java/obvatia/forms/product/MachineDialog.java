/*
 * Hosts a JMachine screen in a data-entry dialog titled from Machine_Res. It also carries the
 * parent object that MachineTable hands over.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class MachineDialog extends JDataEntryDialog 
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");
	
	public MachineDialog(int accessLevel, IABSTableModel myModel, PersistentObject parentObject) throws Exception 
	{
		super(accessLevel, myModel, true);
		setTitleForm(res.getString("titleMachine"));
		setParentObject(parentObject);
	}

	protected JABSPresentationObjectGeneric createPresentationObject() 
	{
		return new JMachine();
	}
}
