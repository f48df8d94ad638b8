/*
 * Carries a device's new connection state to a DeviceConnectionListener; the state is fixed when
 * the event is made, while the UHF reader configuration is attached afterwards through its setter.
 */
package obvatia.scan.multiread.events;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.scan.multiread.devices.ConnectionStatus;

/**
 * A change of a device's connection; a UHF reader also names its reader configuration.
 */
public class DeviceConnectionStatusEvent
{
	private final ConnectionStatus connectionStatus;
	/**
	 * Not final and null until setUhfReaderConfiguration is called, so listeners must allow for
	 * null.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public DeviceConnectionStatusEvent(ConnectionStatus connectionStatus)
	{
		this.connectionStatus = connectionStatus;
	}

	public ConnectionStatus getConnectionStatus()
	{
		return connectionStatus;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration()
	{
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration)
	{
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}
}
