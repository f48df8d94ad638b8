/*
 * Extends the persistence delegate for MobileDevice with lookups by device ID, device code,
 * employee and stop, plus updates of two assistant version strings and one stock-count export
 * call. Every method throws ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of MobileDevice objects, implemented by PDMobileDevice.
 */
public interface IPDMobileDevice extends IPersistenceDelegate<MobileDevice> {

	public ArrayList getMobileDeviceDescriptions(long mobileDeviceID) throws ServerArchipelException;

	/**
	 * The plant ID is a boxed Long, so the type admits null, unlike the primitive long IDs
	 * elsewhere in this interface.
	 */
	public MobileDevice getMobileDevice(String code, Long plantId) throws ServerArchipelException;

	public ArrayList getAllMobileDevicesForEmployee(long empID) throws ServerArchipelException;

	public boolean isUsedByWS(long mobileDeviceID) throws ServerArchipelException;

	/**
	 * Both version updates take the version string first and the device ID second.
	 */
	public void updatePackingAssistantVersion(String version, long mobileDeviceID) throws ServerArchipelException;

	public void updatePickingAssistantVersion(String version, long mobileDeviceID) throws ServerArchipelException;

	public String getWorkstationCodeForMobileDevice(long stopID, String MobileDeviceCode) throws ServerArchipelException;

	/**
	 * The count date travels as a long (lCountDate) rather than a Date. The plant is passed as a
	 * whole Plant object.
	 */
	public void callExportBGGStockCount(Plant plant, String mobileDeviceCode, String BUCode, long lCountDate)
			throws ServerArchipelException;

	public String getLoadOffCycleCustomer(long mobileDeviceID) throws ServerArchipelException;
}
