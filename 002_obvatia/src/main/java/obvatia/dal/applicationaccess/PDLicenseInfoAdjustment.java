package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of LicenseInfoAdjustment.
 */
@Repository
public class PDLicenseInfoAdjustment implements IPDLicenseInfoAdjustment {


	@Override
	public boolean isPlantAffectedByNewLicense(long serverLicenseID, long clientLicenseID, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
