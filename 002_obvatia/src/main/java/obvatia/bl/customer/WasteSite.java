package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * A site where a customer's waste is taken: code and description.
 */
public class WasteSite extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public WasteSite() {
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
}
