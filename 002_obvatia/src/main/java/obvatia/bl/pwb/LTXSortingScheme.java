/*
 * A named sorting scheme whose details give the fields it uses and their priorities.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class LTXSortingScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Starts null, unlike the lists in the other sorting classes, so callers must check it before
	 * iterating.
	 */
	private ArrayList<LTXSortingSchemeDetail> details;

	public LTXSortingScheme() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** the details of the scheme's grid, stored with it as flagged */
	public ArrayList<LTXSortingSchemeDetail> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<LTXSortingSchemeDetail> details) {
		this.details = details;
	}
}
