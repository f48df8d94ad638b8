/*
 * A named sorting method: a code and description, an integer sort type, the sorting scheme it
 * follows, and the devices it uses through link rows.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class LTXSortingMethod extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * No constructor sets it, so it is null until setLtxSortingScheme is called.
	 */
	private LTXSortingScheme ltxSortingScheme;
	private int sortType;
	/** the sorting devices of the method (LTXSortingMethodDevice) */
	private java.util.ArrayList allSortingMethodDevices = new java.util.ArrayList();

	public LTXSortingMethod() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public LTXSortingScheme getLtxSortingScheme() {
		return ltxSortingScheme;
	}

	public void setLtxSortingScheme(LTXSortingScheme ltxSortingScheme) {
		this.ltxSortingScheme = ltxSortingScheme;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public int getSortType() {
		return sortType;
	}

	/**
	 * Returns the live list, which starts empty; changes made through it change this method's
	 * device list.
	 */
	public java.util.ArrayList getAllSortingMethodDevices() {
		return allSortingMethodDevices;
	}

	/**
	 * Replaces the list reference, so passing null here makes the getter return null.
	 */
	public void setAllSortingMethodDevices(java.util.ArrayList allSortingMethodDevices) {
		this.allSortingMethodDevices = allSortingMethodDevices;
	}
}
