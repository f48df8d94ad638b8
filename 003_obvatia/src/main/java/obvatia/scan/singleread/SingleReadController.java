/*
 * Process-wide singleton that shares one set of workstation reading devices among UI consumers.
 * initializeController builds the device list once and registers the controller as scan listener
 * on each device. Scans are forwarded only to the most recently added listener. consumerListeners
 * counts the consumers, and shutdown stops and disconnects the devices only when the last one
 * leaves. It then clears the initialized flag, so the next initializeController rebuilds the list.
 * The lock guards only initialization and shutdown; the other methods iterate devices without it.
 */
package obvatia.scan.singleread;

import obvatia.comm.BarCodeReader;
import obvatia.comm.MultiReadScanEvent;
import obvatia.scan.multiread.adapters.WorkstationToSingleReadDevicesAdapter;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.serial.SerialMultiReadDevice;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SingleReadController implements MultiReadScanListener {

    /**
     * Starts as an empty list, so start, clear and listener methods called before initialization
     * do nothing instead of failing.
     */
    private List<MultiReadDevice> devices = Collections.emptyList();
    private MultiReadScanListener activeListener;

    /**
     * A set, so adding the same listener twice counts once and a single remove drops it.
     */
    private Set<Object> consumerListeners;

    private boolean initialized;

    private SingleReadController() {
        consumerListeners = new HashSet<>();
    }

    public static SingleReadController getInstance() {
        return SingletonHolder.SINGLETON;
    }

    private final Object SYNC_INIT_FLAG = new Object();

    public void initializeController() {
        synchronized (SYNC_INIT_FLAG) {
            if (!initialized) {
                devices = new WorkstationToSingleReadDevicesAdapter().fromCurrentWorkstation();
                // The controller is the only listener it puts on each device; consumers are
                // reached through multiReadScanPerformed.
                devices.forEach(d -> d.addMultiReadScanListener(this));
                initialized = true;
            }
        }
    }

    public void addDeviceConnectionListenersToAllDevices(DeviceConnectionListener dl) {
        devices.forEach(d -> d.addDeviceConnectionListener(dl));
    }

    public void addScanListener(MultiReadScanListener listener) {
        // Replaces any previous active listener; that earlier listener stays counted in
        // consumerListeners but no longer receives events.
        activeListener = listener;
        consumerListeners.add(listener);
    }

    public void removeScanListener(MultiReadScanListener listener) {
        consumerListeners.remove(listener);
        // Clears the active listener whichever listener is passed, so removing a stale one also
        // silences the current one.
        activeListener = null;
    }

    public void startReading() {
        devices.forEach(device -> device.startReading());
    }

    private void stopReading() {
        // Detaching first means nothing the devices emit while stopping reaches the active
        // listener.
        devices.forEach(device -> device.removeMultiReadScanListener(this));
        devices.forEach(device -> device.stopReading());
    }

    private void disconnectAll() {
        devices.forEach(d -> d.disconnect());
    }

    public void clearBarcodeScanned() {
        devices.forEach(device -> device.clearBarcodeSet());
    }

    public List<MultiReadDevice> getDevices() {
        return devices;
    }

    public void shutdown(MultiReadScanListener listener) {
        synchronized (SYNC_INIT_FLAG) {
            consumerListeners.remove(listener);
            // With two consumers, the first shutdown only removes it; the devices keep running
            // until the second one shuts down.
            if (initialized && consumerListeners.isEmpty()) {
                stopReading();
                disconnectAll();
                initialized = false;
            }
        }
    }

    @Override
    public void multiReadScanPerformed(MultiReadScanEvent event) {
        if (activeListener != null) {
            activeListener.multiReadScanPerformed(event);
        }
    }

    public BarCodeReader getSystemDeviceOfType(String type) {
        if (devices != null) {
            for (MultiReadDevice d : devices) {
                if (d instanceof SerialMultiReadDevice) {
                    SerialMultiReadDevice serialDevice = (SerialMultiReadDevice) d;
                    BarCodeReader reader = serialDevice.getReader();
                    // Only serial devices are searched; the first whose device type equals the
                    // argument wins, and null is returned when none matches.
                    if (reader.getSerialDevice().getDevicetype().equals(type)) {
                        return reader;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, with class
     * initialization providing the thread safety.
     */
    private static final class SingletonHolder {
        private static final SingleReadController SINGLETON = new SingleReadController();
    }

	public void resetLastBarcodeScanned() {
		devices.forEach(device -> device.resetLastBarcodeScanned());
	}

}
