/*
 * Variant with the customer-specific flag fixed to false, reading screens from a
 * GeneralUserInstruction parent.
 */
package obvatia.forms.applicationaccess;

import obvatia.swing.JABSPresentationObject;

public class UserInstructionPerScreenTableNonCustomerSpecific extends UserInstructionPerScreenTable {

	public UserInstructionPerScreenTableNonCustomerSpecific(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, false);
	}

}
