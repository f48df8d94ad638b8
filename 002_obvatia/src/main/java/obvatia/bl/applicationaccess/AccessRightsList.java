/*
 * A named, coded set of rights for one dialog: add, modify and delete flags plus the per-field
 * rights in listArfl.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class AccessRightsList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The add, modify and delete flags start false and stay so until their setters are called.
	 */
	private boolean add;
	private String code;
	private boolean delete;
	private Dialogs dialog;
	/**
	 * Null until setListArfl is called; the getter returns the stored list itself, so a caller's
	 * changes affect this object.
	 */
	private ArrayList<AccessRightFieldLists> listArfl;
	private boolean modify;
	private String name;

	public AccessRightsList() {
	}

	public AccessRightsList(long id) {
		super(id);
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public ArrayList<AccessRightFieldLists> getListArfl() {
		return listArfl;
	}

	public void setListArfl(ArrayList<AccessRightFieldLists> listArfl) {
		this.listArfl = listArfl;
	}

	public boolean isModify() {
		return modify;
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
