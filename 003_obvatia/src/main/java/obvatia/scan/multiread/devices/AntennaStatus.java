package obvatia.scan.multiread.devices;

/**
 * The state of the antennas of a multi-read screen: idle, reading tags, done (no new tag during
 * the stable time) or a custom status message sent by the reader.
 */
public enum AntennaStatus
{
	IDLE, READING, DONE, CUSTOM
}
