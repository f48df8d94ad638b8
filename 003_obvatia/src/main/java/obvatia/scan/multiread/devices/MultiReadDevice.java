package obvatia.scan.multiread.devices;

import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.DeviceReadingStatusListener;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;

import java.util.List;

/**
 * A reading device of a workstation (UHF reader, TCP/IP reader or serial barcode reader) as the
 * multi-read screens see it: it reads codes, reports its connection, reading and sensor states,
 * and sets its outputs.
 */
public interface MultiReadDevice
{
	/** Whether the device is reading codes. */
	public enum ReadingStatus
	{
		ON, OFF
	}

	public void addMultiReadScanListener(MultiReadScanListener s);

	public void removeMultiReadScanListener(MultiReadScanListener s);

	public void addMultiReadScanAgainListener(MultiReadScanAgainListener s);

	public void removeMultiReadScanAgainListener(MultiReadScanAgainListener s);

	public void addDeviceConnectionListener(DeviceConnectionListener d);

	public void removeDeviceConnectionListener(DeviceConnectionListener d);

	public void addDeviceReadingStatusListener(DeviceReadingStatusListener d);

	public void removeDeviceReadingStatusListener(DeviceReadingStatusListener d);

	public void addSensorStateListener(DeviceSensorStateListener d);

	public void removeSensorStateListener(DeviceSensorStateListener d);

	public void notifySensorStateListeners(SensorStateEvent event);

	public void startReading();

	public void stopReading();

	public void disconnect();

	/** @return the text that names the device on the screen (address or port) */
	public String getDeviceInfo();

	public ConnectionStatus getReaderConnectionStatus();

	public ReadingStatus getReadingStatus();

	/** Sets the given output ports on. */
	public void setOutputs(List<Integer> ports);

	public void setOutputs(List<Integer> ports, boolean state);

	public void setOutput(Integer port, boolean state);

	/** Forgets the codes read so far, so they are reported again. */
	public void clearBarcodeSet();

	/** Forgets the last code read, so the same code is not dropped as a repeat. */
	public void resetLastBarcodeScanned();
}
