/*
 * Declares data access for SoundConfiguration records. It adds one lookup of the configuration for
 * an event code on a given workstation.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SoundConfiguration objects.
 */
public interface IPDSoundConfiguration extends IPersistenceDelegate<SoundConfiguration> {

	SoundConfiguration getSoundConfigurationForEvent(String eventCode, String workstation) throws ServerArchipelException;
}
