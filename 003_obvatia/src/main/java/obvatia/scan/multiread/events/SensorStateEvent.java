package obvatia.scan.multiread.events;

/**
 * A change of one input port (sensor) of a device: port, level and time of the change, with the
 * sensor configuration and start/stop control of the UHF reader that sent it (RFID devices only).
 */
public class SensorStateEvent
{
	private final int port;
	private final boolean high;
	private final long time;
	private final int sensorConfiguration;
	private final boolean fromRFIDdevice;
	private final int startStopSensor;

	public SensorStateEvent(int port, boolean high, long time, int sensorConfiguration, boolean fromRFIDdevice,
			int startStopSensor)
	{
		this.port = port;
		this.high = high;
		this.time = time;
		this.sensorConfiguration = sensorConfiguration;
		this.fromRFIDdevice = fromRFIDdevice;
		this.startStopSensor = startStopSensor;
	}

	/** @return the input port that changed */
	public int getPortBasedOnConfiguration()
	{
		return port;
	}

	public boolean isHigh()
	{
		return high;
	}

	/** @return the time of the change in milliseconds */
	public long getTime()
	{
		return time;
	}

	public int getSensorConfiguration()
	{
		return sensorConfiguration;
	}

	public boolean isFromRFIDdevice()
	{
		return fromRFIDdevice;
	}

	/** @return the reader's start/stop control, -1 when the device has none */
	public int getStartStopSensor()
	{
		return startStopSensor;
	}
}
