package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;

/**
 * Gain Lost Reason of the customer domain, as its callers use it.
 */
public class GainLostReason extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean gainReason;

	public GainLostReason(long id) {
		super(id);
	}

	public GainLostReason(long id, String code, DescriptionObject descriptionObject) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public boolean isGainReason() {
		return gainReason;
	}
}
