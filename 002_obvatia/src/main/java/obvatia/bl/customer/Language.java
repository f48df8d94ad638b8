/*
 * Describes a language record. Setting the code also derives the Locale that getLocale returns, so
 * code and locale stay in step only while they change through setCode. Nothing in this class
 * changes the active flag.
 */
package obvatia.bl.customer;

import java.util.Locale;
import obvatia.bl.IPOActive;
import obvatia.bl.PersistentObject;

public class Language extends PersistentObject implements IPOActive {

	private static final long serialVersionUID = 1L;

	// LANGUAGES has no flag of its own: a stored language is in use
	private boolean active = true;
	private String code;
	private String description;
	private String legacyLanguageCode;
	private Locale locale;
	private boolean translateDescription;
	private boolean useForSystemUser;

	public Language() {
	}

	public Language(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public String getCode() {
		return code;
	}

	/** the code is the language of the locale (en, de, ...) */
	public void setCode(String code) {
		this.code = code;
		// A null code clears the locale instead of passing null to the Locale constructor, which
		// would throw; code "de" gives a Locale with language "de" and no country.
		this.locale = code == null ? null : new Locale(code);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLegacyLanguageCode() {
		return legacyLanguageCode;
	}

	public void setLegacyLanguageCode(String legacyLanguageCode) {
		this.legacyLanguageCode = legacyLanguageCode;
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean isTranslateDescription() {
		return translateDescription;
	}

	public void setTranslateDescription(boolean translateDescription) {
		this.translateDescription = translateDescription;
	}

	public boolean isUseForSystemUser() {
		return useForSystemUser;
	}

	public void setUseForSystemUser(boolean useForSystemUser) {
		this.useForSystemUser = useForSystemUser;
	}
}
