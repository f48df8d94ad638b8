package obvatia.proxy;

/**
 * The mobile applications that log in to the application server, by the code they send.
 */
public enum MobileAppCode {
	/** Route assistant, which logs in on a registered mobile device */
	RA("RA"),
	/** The app that logs in by device UUID, without a registered mobile device */
	PA("PA");

	private final String code;

	MobileAppCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
