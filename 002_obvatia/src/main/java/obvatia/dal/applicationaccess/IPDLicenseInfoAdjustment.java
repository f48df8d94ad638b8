/*
 * Typed on the general PersistentObject rather than a specific class, with one plant-level license
 * check.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LicenseInfoAdjustment objects.
 */
public interface IPDLicenseInfoAdjustment extends IPersistenceDelegate<PersistentObject> {

	/**
	 * Takes a server license ID, a client license ID and a plant ID, and returns a boolean.
	 */
	public boolean isPlantAffectedByNewLicense(long serverLicenseID, long clientLicenseID, long plantID) throws ServerArchipelException;
}
