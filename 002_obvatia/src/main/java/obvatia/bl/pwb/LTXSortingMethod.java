package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * LTXSorting Method of the pwb domain, as its callers use it.
 */
public class LTXSortingMethod extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Object ltxSortingScheme;
	private int sortType;

	public LTXSortingMethod() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Object getLtxSortingScheme() {
		return ltxSortingScheme;
	}

	public int getSortType() {
		return sortType;
	}
}
