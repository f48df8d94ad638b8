package obvatia.scan.multiread.events;

import obvatia.scan.multiread.devices.AntennaStatus;

/**
 * A change of the antenna state; a CUSTOM state carries the reader's status message event.
 */
public class AntennaStateEvent
{
	private final AntennaStatus antennaStatus;
	private TCPMultiReadScanEvent scanEvent;

	public AntennaStateEvent(AntennaStatus antennaStatus)
	{
		this.antennaStatus = antennaStatus;
	}

	public AntennaStatus getAntennaStatus()
	{
		return antennaStatus;
	}

	public TCPMultiReadScanEvent getScanEvent()
	{
		return scanEvent;
	}

	public void setScanEvent(TCPMultiReadScanEvent scanEvent)
	{
		this.scanEvent = scanEvent;
	}
}
