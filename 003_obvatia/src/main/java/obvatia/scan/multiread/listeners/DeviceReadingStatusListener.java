package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.devices.MultiReadDevice;

/**
 * Told when a device starts or stops reading.
 */
public interface DeviceReadingStatusListener {

	public void deviceStatusChanged(MultiReadDevice.ReadingStatus status);
}
