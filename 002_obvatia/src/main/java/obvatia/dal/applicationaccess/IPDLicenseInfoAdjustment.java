package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of LicenseInfoAdjustment objects.
 */
public interface IPDLicenseInfoAdjustment {

	public boolean isPlantAffectedByNewLicense(long serverLicenseID, long clientLicenseID, long plantID) throws ServerArchipelException;
}
