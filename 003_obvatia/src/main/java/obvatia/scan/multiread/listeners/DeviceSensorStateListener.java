package obvatia.scan.multiread.listeners;

import obvatia.scan.multiread.events.SensorStateEvent;

/**
 * Told when a sensor on one of a device's input ports changes state.
 */
public interface DeviceSensorStateListener {

	public void sensorStateChanged(SensorStateEvent event);
}
