package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * The kind of an event of the web portal (a row of WEBEVENTTYPE). The kinds that the code logs
 * itself are the constants, by their row ID.
 */
public class WebEventType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public static final WebEventType LOGON = new WebEventType(1);
	public static final WebEventType SELECT_CUSTOMER = new WebEventType(2);
	public static final WebEventType SAVE_DATA = new WebEventType(3);
	public static final WebEventType SITAG_MOBILE_LOGIN = new WebEventType(4);
	public static final WebEventType SITAG_MOBILE_IDCODE_SCAN = new WebEventType(5);

	private String description;

	public WebEventType() {
	}

	public WebEventType(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
