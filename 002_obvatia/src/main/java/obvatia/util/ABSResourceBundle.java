package obvatia.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localized texts of one form or process. getBundle("Xxx_Res") reads Xxx_Res.properties (and its
 * language variants Xxx_Res_de.properties, ...) from the root of the classpath.
 */
public class ABSResourceBundle {

	private final ResourceBundle bundle;

	private ABSResourceBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/** The bundle for the default locale. */
	public static ABSResourceBundle getBundle(String baseName) {
		return getBundle(baseName, Locale.getDefault());
	}

	/** The bundle for the given locale; a missing bundle throws MissingResourceException. */
	public static ABSResourceBundle getBundle(String baseName, Locale locale) {
		return new ABSResourceBundle(ResourceBundle.getBundle(baseName, locale == null ? Locale.getDefault() : locale));
	}

	/** The text for the key; a missing key throws MissingResourceException. */
	public String getString(String key) {
		return bundle.getString(key);
	}
}
