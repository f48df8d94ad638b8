package obvatia.license;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import obvatia.bl.PlantInfo;

/**
 * The contents of a licence as the server reads them: database, language, licensed application
 * servers (hardware keys) and plants. This class decodes nothing; see obvatia.utils.LicenseUtils.
 */
public class LicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String databaseCode;
	private final String languageCode;
	private final List<String> hardwareKeys;
	private final List<PlantInfo> plants;
	private final String version;

	public LicInfo(String databaseCode, String languageCode, List<String> hardwareKeys, List<PlantInfo> plants, String version) {
		this.databaseCode = databaseCode;
		this.languageCode = languageCode;
		this.hardwareKeys = hardwareKeys;
		this.plants = plants;
		this.version = version;
	}

	public String getDatabaseCode() {
		return databaseCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public List<String> getHardwareKeys() {
		return hardwareKeys;
	}

	public List<PlantInfo> getPlants() {
		return plants;
	}

	public String getVersion() {
		return version;
	}

	/** True when both licences grant the same, whatever their versions. */
	public boolean equalsIgnoreVersion(LicInfo other) {
		return other != null && Objects.equals(databaseCode, other.databaseCode) && Objects.equals(languageCode, other.languageCode)
				&& Objects.equals(hardwareKeys, other.hardwareKeys) && Objects.equals(plants, other.plants);
	}
}
