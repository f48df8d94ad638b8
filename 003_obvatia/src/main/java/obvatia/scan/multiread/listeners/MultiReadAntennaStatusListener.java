package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.events.AntennaStateEvent;

/**
 * Told when the antennas start reading, finish, or report a status message.
 */
public interface MultiReadAntennaStatusListener {

	public void antennaStatusChanged(AntennaStateEvent antennaStatus);
}
