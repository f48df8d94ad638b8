/*
 * Serializable holder of the database settings, with getter and setter pairs for the settings and
 * one derived locale. getCustomerLocale is the only method with logic: it parses the raw locale
 * text on each call and caches nothing, so a later setDatabaseSettingsLocale shows up in the next
 * call. Boolean settings start false and numbers start at 0 until they are set.
 */
package obvatia.bl.session;

import java.io.Serializable;
import java.util.Locale;

/**
 * The settings of the database that the application server reads at its start (its code,
 * languages, reference year and week, time zone, locale, tablespaces and environment).
 */
public class DatabaseSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private String databaseSettingsABSHomePage;
	private String databaseSettingsCode;
	private String databaseSettingsDataTblspaceName;
	private String databaseSettingsEnvironmentName;
	private String databaseSettingsEnvironmentStage;
	/**
	 * Raw locale text as stored; nothing parses it when it is set, and getCustomerLocale turns it
	 * into a Locale.
	 */
	private String databaseSettingsLocale;
	private String databaseSettingsMenuLanCode;
	private String databaseSettingsNlsTerritory;
	private boolean databaseSettingsOverAllUniqueGarmentID;
	private boolean databaseSettingsPrintLabelsDirectly;
	/**
	 * Reference week and year are held as given, with no range check on either.
	 */
	private int databaseSettingsReferenceWeek;
	private int databaseSettingsReferenceYear;
	private String databaseSettingsServerLanCode;
	private String databaseSettingsTablespaceName;
	private String databaseSettingsTimeZone;
	/**
	 * Has a getter but no setter in this class.
	 */
	private boolean scansLoggingEnabled;

	/**
	 * No-argument constructor; the settings are filled one by one through the setters.
	 */
	public DatabaseSettings() {
	}

	/**
	 * @return the locale of the database setting LOCALE ("language_COUNTRY", for example
	 *         "nl_NL"), or null when it is not set
	 */
	public Locale getCustomerLocale() {
		// Null, empty or all-blank text gives null instead of a Locale, so callers must handle a
		// missing locale; for example "  " trims to "" and returns here.
		if (databaseSettingsLocale == null || databaseSettingsLocale.trim().isEmpty())
			return null;
		// Splits on either an underscore or a hyphen, so "nl_NL" and "nl-NL" both give [nl, NL].
		// String.split drops trailing empty parts, so "nl_" gives just [nl], but a leading
		// separator keeps an empty first part, so "_NL" gives ["", NL].
		String[] parts = databaseSettingsLocale.trim().split("[_-]");
		// Uses only the first two parts: "en_US_POSIX" becomes language en and country US with the
		// rest dropped, while a single part such as "de" gives a language-only Locale.
		return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
	}

	public String getDatabaseSettingsABSHomePage() {
		return databaseSettingsABSHomePage;
	}

	public void setDatabaseSettingsABSHomePage(String databaseSettingsABSHomePage) {
		this.databaseSettingsABSHomePage = databaseSettingsABSHomePage;
	}

	public String getDatabaseSettingsCode() {
		return databaseSettingsCode;
	}

	public void setDatabaseSettingsCode(String databaseSettingsCode) {
		this.databaseSettingsCode = databaseSettingsCode;
	}

	public String getDatabaseSettingsDataTblspaceName() {
		return databaseSettingsDataTblspaceName;
	}

	public void setDatabaseSettingsDataTblspaceName(String databaseSettingsDataTblspaceName) {
		this.databaseSettingsDataTblspaceName = databaseSettingsDataTblspaceName;
	}

	public String getDatabaseSettingsEnvironmentName() {
		return databaseSettingsEnvironmentName;
	}

	public void setDatabaseSettingsEnvironmentName(String databaseSettingsEnvironmentName) {
		this.databaseSettingsEnvironmentName = databaseSettingsEnvironmentName;
	}

	public String getDatabaseSettingsEnvironmentStage() {
		return databaseSettingsEnvironmentStage;
	}

	public void setDatabaseSettingsEnvironmentStage(String databaseSettingsEnvironmentStage) {
		this.databaseSettingsEnvironmentStage = databaseSettingsEnvironmentStage;
	}

	/**
	 * Returns the raw text unparsed; use getCustomerLocale to get a Locale.
	 */
	public String getDatabaseSettingsLocale() {
		return databaseSettingsLocale;
	}

	public void setDatabaseSettingsLocale(String databaseSettingsLocale) {
		this.databaseSettingsLocale = databaseSettingsLocale;
	}

	public String getDatabaseSettingsMenuLanCode() {
		return databaseSettingsMenuLanCode;
	}

	public void setDatabaseSettingsMenuLanCode(String databaseSettingsMenuLanCode) {
		this.databaseSettingsMenuLanCode = databaseSettingsMenuLanCode;
	}

	public String getDatabaseSettingsNlsTerritory() {
		return databaseSettingsNlsTerritory;
	}

	public void setDatabaseSettingsNlsTerritory(String databaseSettingsNlsTerritory) {
		this.databaseSettingsNlsTerritory = databaseSettingsNlsTerritory;
	}

	public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
		return databaseSettingsOverAllUniqueGarmentID;
	}

	public void setDatabaseSettingsOverAllUniqueGarmentID(boolean databaseSettingsOverAllUniqueGarmentID) {
		this.databaseSettingsOverAllUniqueGarmentID = databaseSettingsOverAllUniqueGarmentID;
	}

	public boolean isDatabaseSettingsPrintLabelsDirectly() {
		return databaseSettingsPrintLabelsDirectly;
	}

	public void setDatabaseSettingsPrintLabelsDirectly(boolean databaseSettingsPrintLabelsDirectly) {
		this.databaseSettingsPrintLabelsDirectly = databaseSettingsPrintLabelsDirectly;
	}

	public int getDatabaseSettingsReferenceWeek() {
		return databaseSettingsReferenceWeek;
	}

	public void setDatabaseSettingsReferenceWeek(int databaseSettingsReferenceWeek) {
		this.databaseSettingsReferenceWeek = databaseSettingsReferenceWeek;
	}

	public int getDatabaseSettingsReferenceYear() {
		return databaseSettingsReferenceYear;
	}

	public void setDatabaseSettingsReferenceYear(int databaseSettingsReferenceYear) {
		this.databaseSettingsReferenceYear = databaseSettingsReferenceYear;
	}

	public String getDatabaseSettingsServerLanCode() {
		return databaseSettingsServerLanCode;
	}

	public void setDatabaseSettingsServerLanCode(String databaseSettingsServerLanCode) {
		this.databaseSettingsServerLanCode = databaseSettingsServerLanCode;
	}

	public String getDatabaseSettingsTablespaceName() {
		return databaseSettingsTablespaceName;
	}

	public void setDatabaseSettingsTablespaceName(String databaseSettingsTablespaceName) {
		this.databaseSettingsTablespaceName = databaseSettingsTablespaceName;
	}

	public String getDatabaseSettingsTimeZone() {
		return databaseSettingsTimeZone;
	}

	public void setDatabaseSettingsTimeZone(String databaseSettingsTimeZone) {
		this.databaseSettingsTimeZone = databaseSettingsTimeZone;
	}

	public boolean isScansLoggingEnabled() {
		return scansLoggingEnabled;
	}
}
