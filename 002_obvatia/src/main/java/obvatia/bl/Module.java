/*
 * Holds one licensed module of a plant as plain serializable state: a code, an option type, a
 * value string, three descriptions, an expiry date and the dialogs it opens. The dialog list
 * starts empty and getDialogList hands out that same list, so changes through it and through
 * addDialog land in one list.
 */
package obvatia.bl;

import obvatia.bl.applicationaccess.Dialogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A module of the licence of a plant: its code, option type (1 standard, 2 optional, 3
 * interface, other: tailor customization), value, descriptions, expiry date and the dialogs it
 * gives access to.
 */
public class Module implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int optionType;
	/**
	 * For user-count modules such as FULLTASKUSERS, ServerMgr parses this value, trimmed, as a
	 * long, so non-numeric text there throws NumberFormatException.
	 */
	private String value;
	private String ENDescription;
	private String NLDescription;
	private String DELDescription;
	/**
	 * Null means the module never expires; ServerMgr.hasModule reports 1 (expired) only for a
	 * non-null date before now.
	 */
	private Date expireDate;
	private ArrayList<Dialogs> dialogList = new ArrayList<Dialogs>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getOptionType() {
		return optionType;
	}

	public void setOptionType(int optionType) {
		this.optionType = optionType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getENDescription() {
		return ENDescription;
	}

	public void setENDescription(String description) {
		this.ENDescription = description;
	}

	public String getNLDescription() {
		return NLDescription;
	}

	public void setNLDescription(String description) {
		this.NLDescription = description;
	}

	public String getDELDescription() {
		return DELDescription;
	}

	public void setDELDescription(String description) {
		this.DELDescription = description;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(Date expireDate) {
		this.expireDate = expireDate;
	}

	public ArrayList<Dialogs> getDialogList() {
		return dialogList;
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
	 */
	public Dialogs getDialog(int index) {
		return dialogList.get(index);
	}

	public void addDialog(Dialogs dialog) {
		dialogList.add(dialog);
	}
}
