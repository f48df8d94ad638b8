package obvatia.dto.applicationaccess.webX;

import obvatia.bl.applicationaccess.webX.SystemUserPreference;

import java.io.Serializable;
import java.util.Map;

/**
 * The settings of the current system user in the web client: the preferences by their key and the
 * code of the user's language.
 */
public class SystemUserSettingsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, SystemUserPreference> systemUserPreferences;
	private String languageCode;

	public Map<String, SystemUserPreference> getSystemUserPreferences() {
		return systemUserPreferences;
	}

	public void setSystemUserPreferences(Map<String, SystemUserPreference> systemUserPreferences) {
		this.systemUserPreferences = systemUserPreferences;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
}
