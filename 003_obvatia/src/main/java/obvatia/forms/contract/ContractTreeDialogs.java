/*
 * Tree-dialog presentation object that adds a useCompliancy flag, set from the constructor and
 * changeable later; every other constructor argument is passed unchanged to the base class.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JAbsTreeDialogPresentationObject;

/**
 * <p>Title: ContractTreeDialogs</p>
 * <p>Description: </p>
 */

@SuppressWarnings("serial")
public class ContractTreeDialogs<T extends PersistentObject> extends JAbsTreeDialogPresentationObject<T> {

	private boolean useCompliancy; 

	public ContractTreeDialogs(int dialogID, int parentID, String dialogName, JABSPresentationObjectGeneric<T> dialog, boolean hasSaveButton,boolean useCompliancy, boolean enabled) {
		super(dialogID, parentID, dialogName, dialog, hasSaveButton, enabled);
		setUseCompliancy(useCompliancy);
	}

	public boolean isUseCompliancy() {
		return useCompliancy;
	}

	public void setUseCompliancy(boolean useCompliancy) {
		this.useCompliancy = useCompliancy;
	}

}
