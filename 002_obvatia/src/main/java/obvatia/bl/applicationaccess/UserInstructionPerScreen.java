/*
 * Ties a dialog to a general and a customer user instruction, with a one-character dbFlag, each
 * field set through its own setter.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class UserInstructionPerScreen extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private CustomerUserInstruction customerUserInstruction;
	/**
	 * Starts as a space until a caller sets it.
	 */
	private char dbFlag = ' ';
	/**
	 * The dialog and both instructions are kept by reference as passed; nothing here checks that
	 * any of them is set.
	 */
	private Dialogs dialog;
	private GeneralUserInstruction generalUserInstruction;

	public UserInstructionPerScreen() {
	}

	public void setCustomerUserInstruction(CustomerUserInstruction customerUserInstruction) {
		this.customerUserInstruction = customerUserInstruction;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public void setGeneralUserInstruction(GeneralUserInstruction generalUserInstruction) {
		this.generalUserInstruction = generalUserInstruction;
	}

	public GeneralUserInstruction getGeneralUserInstruction() {
		return generalUserInstruction;
	}
}
