package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;

/**
 * Told when a device connects, disconnects or fails to connect.
 */
public interface DeviceConnectionListener {

	public void connectionStatusChanged(DeviceConnectionStatusEvent event);
}
