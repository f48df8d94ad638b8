/*
 * A described reason with a code and a flag telling whether it is a gain reason; code and flag are
 * fixed at construction and have no setters.
 */
package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class GainLostReason extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean gainReason;

	public GainLostReason(long id) {
		super(id);
	}

	public GainLostReason(long id, String code, DescriptionObject descriptionObject) {
		super(id);
		this.code = code;
		// A null description object is skipped, which the boolean constructor below relies on when
		// it passes null.
		if (descriptionObject != null) {
			addDescription(descriptionObject);
		}
	}

	public GainLostReason(long id, String code, boolean gainReason) {
		this(id, code, (DescriptionObject) null);
		this.gainReason = gainReason;
	}

	public String getCode() {
		return code;
	}

	public boolean isGainReason() {
		return gainReason;
	}
}
