package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.MobileDevice;

/**
 * The session of a mobile app or web user: logged in from a registered mobile device, from a
 * device known only by its UUID, or from the web without a device.
 */
public class MobileUserSession extends Session {

	private MobileDevice mobileDevice;
	private String deviceUUID;

	public MobileUserSession(long objectID, SysUserProfile sysUserProfile) {
		super(objectID, sysUserProfile, false, null, null, 0);
	}

	public MobileUserSession(long objectID, SysUserProfile sysUserProfile, MobileDevice mobileDevice) {
		this(objectID, sysUserProfile);
		this.mobileDevice = mobileDevice;
	}

	public MobileUserSession(long objectID, SysUserProfile sysUserProfile, String deviceUUID) {
		this(objectID, sysUserProfile);
		this.deviceUUID = deviceUUID;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	@Override
	public String toString() {
		return super.toString() + (deviceUUID != null ? " device " + deviceUUID : "");
	}
}
