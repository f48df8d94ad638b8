/*
 * Records what one user group may do in one dialog: integer settings for the add, delete and
 * modify buttons and a profile number, plus a one-character dbFlag; unlike the other entries it is
 * not a PersistentObject and implements Serializable itself.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;
import obvatia.bl.IPOChild;

public class UserGroupDialogAccess implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The button settings are ints, not booleans; their values are not checked here.
	 */
	private int buttonAdd;
	private int buttonDelete;
	private int buttonModify;
	/**
	 * Starts as a space until a caller sets it.
	 */
	private char dbFlag = ' ';
	private Dialogs dialog;
	private int profile;
	private UserGroup userGroup;

	public UserGroupDialogAccess() {
	}

	public int getButtonAdd() {
		return buttonAdd;
	}

	public void setButtonAdd(int buttonAdd) {
		this.buttonAdd = buttonAdd;
	}

	public int getButtonDelete() {
		return buttonDelete;
	}

	public void setButtonDelete(int buttonDelete) {
		this.buttonDelete = buttonDelete;
	}

	public int getButtonModify() {
		return buttonModify;
	}

	public void setButtonModify(int buttonModify) {
		this.buttonModify = buttonModify;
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

	public int getProfile() {
		return profile;
	}

	public void setProfile(int profile) {
		this.profile = profile;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}
}
