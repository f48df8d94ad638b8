/*
 * Variant with the customer-specific flag fixed to true, reading screens from a
 * CustomerUserInstruction parent.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;

public class UserInstructionPerScreenTableCustomerSpecific extends UserInstructionPerScreenTable {

	public UserInstructionPerScreenTableCustomerSpecific(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, true);
	}

}
