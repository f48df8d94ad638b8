package obvatia.dal.garment;

import obvatia.bl.garment.SoundConfiguration;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of SoundConfiguration objects.
 */
public interface IPDSoundConfiguration extends IPersistenceDelegate<SoundConfiguration> {
}
