/*
 * Extends the persistence delegate for MUAWearerProfile with one loader that returns a typed
 * profile for a wearer profile ID.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MUAWearerProfile;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of MUAWearerProfile objects.
 */
public interface IPDMUAWearerProfile extends IPersistenceDelegate<MUAWearerProfile> {

	MUAWearerProfile loadWearerProfile(long wearerProfileId) throws ServerArchipelException;
}
