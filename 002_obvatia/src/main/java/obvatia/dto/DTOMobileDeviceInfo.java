/*
 * Holds six strings about a mobile device and its user: app code, device code, user, password,
 * plant code and uuid. They are readable through getters only. The constructor sets nothing, so
 * each stays null unless filled another way, for example when the object is deserialized.
 */
package obvatia.dto;

import java.io.Serializable;

public class DTOMobileDeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appCode;
	private String mobileDeviceCode;
	private String mobileUser;
	private String password;
	private String plantCode;
	private String uuid;

	public DTOMobileDeviceInfo() {
	}

	public String getAppCode() {
		return appCode;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public String getMobileUser() {
		return mobileUser;
	}

	public String getPassword() {
		return password;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public String getUuid() {
		return uuid;
	}
}
