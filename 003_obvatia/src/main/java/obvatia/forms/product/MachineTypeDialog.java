/*
 * Opened by MachineTypeTable with that table's model. Shows a JMachineType screen and takes its
 * title from the MachineType_Res bundle.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Default form for editing a MachineType. 
 */
public final class MachineTypeDialog extends JDataEntryDialog{

	ABSResourceBundle res = ABSResourceBundle.getBundle("MachineType_Res");

	public MachineTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception{
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleMachineType"));
	}

	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JMachineType();
	}

}
