package obvatia.bl.webservice.errors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the web service error codes (ABS004, CUS011, ...), read from the bundle
 * WebServiceErrors_Res. A code without a text is answered with the code itself.
 */
public class ErrorMessages {

	private static final String BUNDLE_NAME = "WebServiceErrors_Res";

	private static ErrorMessages instance;

	private final ResourceBundle bundle;

	private ErrorMessages() {
		ResourceBundle rb = null;
		try {
			rb = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (MissingResourceException e) {
			rb = null;
		}
		this.bundle = rb;
	}

	public static synchronized ErrorMessages getInstance() {
		if (instance == null) {
			instance = new ErrorMessages();
		}
		return instance;
	}

	/** @return the text of the error code, or the code itself when the bundle has none */
	public String getMessage(String code) {
		if (code == null || code.isEmpty()) {
			return "";
		}
		if (bundle != null && bundle.containsKey(code)) {
			return bundle.getString(code);
		}
		return code;
	}
}
