/*
 * Builds the name and value pairs of the plant's settings for the handheld's download. The plant
 * is read through getPlant, so initLogFilePlantAndSettings must run first; without it the plant is
 * null, the catch logs the failure and an empty list is returned.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.dal.applicationaccess.IPDSystemSetting;
import obvatia.dto.ra.ConfigurationDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The configuration that the route assistant's handheld downloads: the active settings of the
 * plant, each with its value (its factory default when it has none).
 */
@Service
@Scope("prototype")
public class RAMobileExportConfiguration extends RouteAssistantMobileBasicWS {

	private IPDSystemSetting pdSystemSetting;

	/**
	 * The version and device ID go only into the log line; a null collection gives an empty list.
	 */
	public List<ConfigurationDTO> exportConfigurationInfoForMobileUser(double raVersion, long mobileDeviceID) {
		List<ConfigurationDTO> configurationList = new ArrayList<ConfigurationDTO>();
		try {
			List<SystemSetting> settings = pdSystemSetting.getSystemSettingCollection(getPlant().getID(), null, null, false);
			if (settings != null) {
				for (SystemSetting setting : settings) {
					ConfigurationDTO dto = new ConfigurationDTO();
					dto.setName(setting.getName());
					dto.setValue(setting.getValue() != null ? setting.getValue() : setting.getFactoryDefault());
					configurationList.add(dto);
				}
			}
			// Level 2, so it is written only when DEBUG_LEVEL is 2 or more.
			writeMessage("Exported " + configurationList.size() + " settings to mobile device " + mobileDeviceID + " (RA version " + raVersion + ")", 2);
		} catch (Exception ex) {
			writeError("Error exportConfigurationInfoForMobileUser from ABSSolute ! ", ex);
		}
		// After a failure this still returns a list, not null, holding the settings converted so
		// far.
		return configurationList;
	}
}
