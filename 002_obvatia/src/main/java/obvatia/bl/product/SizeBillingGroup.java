/*
 * Persistent size billing group with a code, a description and a standard flag, plus a public
 * constant holding the text STANDARD.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class SizeBillingGroup extends PersistentObject {

	/**
	 * Public string constant; nothing in this class compares it with the code or sets the standard
	 * flag from it, so keeping the two in step is left to callers.
	 */
	public static final String STANDARD = "STANDARD";

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private boolean standard;

	public SizeBillingGroup() {
	}

	public SizeBillingGroup(long id) {
		super(id);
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

	public boolean isStandard() {
		return standard;
	}

	public void setStandard(boolean standard) {
		this.standard = standard;
	}
}
