/*
 * Keeps five listener registries for a multi-read device and passes each event to every listener
 * registered for that kind. Subclasses supply the device behaviour and call the protected notify
 * methods when a scan, a repeated scan, a connection change or a reading-status change happens.
 * Sensor-state notification is public, so code outside a subclass can also trigger it.
 */
package obvatia.scan.multiread.devices;

import obvatia.comm.MultiReadScanEvent;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.DeviceReadingStatusListener;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;

import java.util.HashSet;
import java.util.Set;

public abstract class GeneralMultiReadDevice implements MultiReadDevice
{
    /**
     * Each registry is a HashSet, so adding the same listener twice keeps a single entry and
     * removing an unknown listener does nothing. Listeners are called in hash order, not in the
     * order they registered.
     */
    private Set<MultiReadScanListener> scanListeners = new HashSet<>();
    private Set<MultiReadScanAgainListener> scanAgainListeners = new HashSet<>();
    private Set<DeviceConnectionListener> deviceConnectionListeners = new HashSet<>();
    private Set<DeviceReadingStatusListener> deviceReadingStatusListeners = new HashSet<>();
    private Set<DeviceSensorStateListener> deviceSensorStateListener = new HashSet<>();

    @Override
    public void addMultiReadScanListener(MultiReadScanListener s)
    {
        scanListeners.add(s);
    }

    @Override
    public void removeMultiReadScanListener(MultiReadScanListener s)
    {
        scanListeners.remove(s);
    }

    @Override
    public void addMultiReadScanAgainListener(MultiReadScanAgainListener s)
    {
        scanAgainListeners.add(s);
    }

    @Override
    public void removeMultiReadScanAgainListener(MultiReadScanAgainListener s)
    {
        scanAgainListeners.remove(s);
    }

    protected void notifyMultiReadScanListeners(MultiReadScanEvent event)
    {
        // Only first-time scan listeners are reached here, and each one gets the same event
        // object; listeners registered for repeated reads are notified separately below.
        scanListeners.forEach(m -> m.multiReadScanPerformed(event));
    }
    
    protected void notifyMultiReadScanListenersForEachRead(MultiReadScanEvent event)
    {
        scanAgainListeners.forEach(m -> m.multiReadScanPerformedAgain(event));
    }    

    @Override
    public void addDeviceConnectionListener(DeviceConnectionListener d)
    {
        deviceConnectionListeners.add(d);
    }

    @Override
    public void removeDeviceConnectionListener(DeviceConnectionListener d)
    {
        deviceConnectionListeners.remove(d);
    }

    protected void notifyDeviceConnectionListeners(DeviceConnectionStatusEvent event)
    {
        deviceConnectionListeners.forEach(m -> m.connectionStatusChanged(event));
    }

    @Override
    public void addDeviceReadingStatusListener(DeviceReadingStatusListener d)
    {
        deviceReadingStatusListeners.add(d);
    }

    @Override
    public void removeDeviceReadingStatusListener(DeviceReadingStatusListener d)
    {
        deviceReadingStatusListeners.remove(d);
    }

    /**
     * Unlike the other notify methods, this passes the bare ReadingStatus value instead of an
     * event object.
     */
    protected void notifyDeviceReadingStatusListeners(ReadingStatus status)
    {
        deviceReadingStatusListeners.forEach(d -> d.deviceStatusChanged(status));
    }

    @Override
    public void addSensorStateListener(DeviceSensorStateListener d)
    {
        deviceSensorStateListener.add(d);
    }

    @Override
    public void removeSensorStateListener(DeviceSensorStateListener d)
    {
        deviceSensorStateListener.remove(d);
    }

    /**
     * Public, unlike the other notify methods, so a caller holding the device can push sensor
     * events to its listeners.
     */
    @Override
    public void notifySensorStateListeners(SensorStateEvent event)
    {
        deviceSensorStateListener.forEach(d -> d.sensorStateChanged(event));
    }
    
}
