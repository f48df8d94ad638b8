package obvatia.comm;

/**
 * Is told when a sensor of a SorTexx device detects an item in a compartment.
 */
public interface ISorTexxSensorListener {

	void sensorTriggerred(TCPSorTexx.SensorEvent evt);
}
