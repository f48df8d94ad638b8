package obvatia.util;

import java.util.HashMap;
import java.util.Map;

import obvatia.bl.garment.Sound;

/**
 * The sounds configured for scanning events (table SOUNDCONFIGURATION, by its ID): 1 good scan,
 * 2 error, 3 flag, 4 delete from stock, 5 material type changed. A sound that is not configured
 * is null, which SoundPlayer plays as a beep.
 */
public final class ABSSoundsProvider {

	private static final ABSSoundsProvider INSTANCE = new ABSSoundsProvider();
	private final Map<Long, Sound> sounds = new HashMap<>();

	public static ABSSoundsProvider getInstance() {
		return INSTANCE;
	}

	/** Keeps the sound now stored for the configuration. */
	public synchronized void refreshConfiguredSound(long soundConfigurationID, Sound sound) {
		sounds.put(soundConfigurationID, sound);
	}

	private synchronized Sound get(long id) {
		return sounds.get(id);
	}

	public Sound getGoodScanningSound() {
		return get(1);
	}

	public Sound getErrorScanningSound() {
		return get(2);
	}

	/** As getErrorScanningSound(); the callers' flag does not change the configured sound. */
	public Sound getErrorScanningSound(boolean flag) {
		return get(2);
	}

	/** As getGoodScanningSound(); the callers' flag does not change the configured sound. */
	public Sound getGoodScanningSound(boolean flag) {
		return get(1);
	}

	public Sound getFlagScanningSound() {
		return get(3);
	}

	public Sound getDelFromStockScanningSound() {
		return get(4);
	}

	public Sound getMatTypeChangedSound() {
		return get(5);
	}
}
