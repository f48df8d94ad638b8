/*
 * Generic delegate for LicenseInfo with queries for the latest license and a check of whether
 * license data is stored.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LicenseInfo objects.
 */
public interface IPDLicenseInfo extends IPersistenceDelegate<LicenseInfo> {

	/**
	 * Takes no arguments and returns one LicenseInfo; it is declared separately from
	 * getLatestLicense.
	 */
	public LicenseInfo getLatestAddedLicense() throws ServerArchipelException;

	public LicenseInfo getLatestLicense() throws ServerArchipelException;

	/**
	 * Takes a license info ID, a sequence number and an application server ID, the same triple
	 * that IPDLicenseInfoEvent.existLicenseInfoEvent takes.
	 */
	public LicenseInfo getLatestLicenseOnOtherApplicationServers(long licenseInfoID, long sequenceNumber, long applicationServerID) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns only a boolean.
	 */
	public boolean isLicenseInfoStoredIntoDatabase() throws ServerArchipelException;
}
