/*
 * Models an activity with a code, a legacy code and an active flag. It also keeps a list of long
 * descriptions, from which getLongDescription picks the one for a given language. The list is
 * untyped, so each element is cast to DescriptionObject when read.
 */
package obvatia.bl.product;

import obvatia.bl.IPOActive;
import obvatia.bl.IPOCodeMLDescription;
import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class Activity extends PersistentObjectDesc implements IPOCodeMLDescription, IPOActive {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private String legacyActivityCode;

	public Activity() {
	}

	public Activity(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLegacyActivityCode() {
		return legacyActivityCode;
	}



	public void setLegacyActivityCode(String legacyActivityCode) {
		this.legacyActivityCode = legacyActivityCode;
	}

	/** the long descriptions of the activity, one per language */
	private java.util.ArrayList allLongDescriptions;

	/** @return the long description in the given language that is not marked for deletion, or null */
	public obvatia.bl.DescriptionObject getLongDescription(obvatia.bl.customer.Language language) {
		// A null list gives null, the same result as finding no match.
		if (allLongDescriptions != null) {
			for (Object o : allLongDescriptions) {
				// An element that is not a DescriptionObject would throw ClassCastException here.
				obvatia.bl.DescriptionObject description = (obvatia.bl.DescriptionObject) o;
				// The first match in list order wins: with entries A flagged 'D', then B and C
				// both in the language, B is returned.
				if (description.getDbFlag() != 'D' && description.isInLanguage(language))
					return description;
			}
		}
		return null;
	}
}
