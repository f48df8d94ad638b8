/*
 * Child-delegate contract for LicenseInfoEvent, whose queries pair a license info ID with an
 * application server ID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfoEvent;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LicenseInfoEvent objects, implemented by PDLicenseInfoEvent.
 */
public interface IPDLicenseInfoEvent extends IPDPOChild<LicenseInfoEvent> {

	/**
	 * Returns a long sequence number for the given license info and application server pair.
	 */
	public long getSequenceNumberForLicenseInfoAndApplicationServer(long licenseInfoID, long applicationServerID)
			throws ServerArchipelException;

	/**
	 * The same three arguments as IPDLicenseInfo.getLatestLicenseOnOtherApplicationServers;
	 * returns a boolean.
	 */
	public boolean existLicenseInfoEvent(long licenseInfoID, long sequenceNumber, long applicationServerID)
			throws ServerArchipelException;

	/**
	 * Keyed by application server only and returns a long license info ID.
	 */
	public long getLatestLicenseInfoID(long applicationServerID) throws ServerArchipelException;
}
