/*
 * Stand-in for the LED bar of a sorting rack on a serial port: no serial port library is in the
 * build and the device can't be had here. It keeps the command last sent to each position and
 * logs what it would send.
 */
package obvatia.comm;

import obvatia.bl.applicationaccess.ComportConfiguration;

import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The LED bar of a sorting rack: one light per position ('0' off, '1' a batch with garments,
 * '2' the current position, '3' an empty batch).
 */
public class PositekLED {

	private static final Logger logger = Logger.getLogger(PositekLED.class);
	private static final byte OFF = '0';
	private static final byte CURRENT = '2';

	private final ComportConfiguration comportConfiguration;
	private final Map<Integer, Byte> lights = new TreeMap<>();
	private boolean open;

	public PositekLED(ComportConfiguration comportConfiguration) {
		this.comportConfiguration = comportConfiguration;
	}

	public void openPort() {
		open = true;
	}

	public void close() {
		open = false;
	}

	public void sendCommand(int position, byte command) {
		lights.put(position, command);
		logger.debug("COM" + comportConfiguration.getComport() + (open ? "" : " (closed)") + " position " + position + " <- " + (char) command);
	}

	/** Sends the command to every position of the rack (rows times boxes per row). */
	public void sendCommandToAllPositions(byte command) {
		int positions = comportConfiguration.getSortRows() * comportConfiguration.getSortBoxesPerRow();
		for (int position = 1; position <= positions; position++) {
			sendCommand(position, command);
		}
	}

	public void turnOffAllLights() {
		sendCommandToAllPositions(OFF);
	}

	/** Turns off the positions lit as the current one. */
	public void turnOffAllGreenLights() {
		for (Map.Entry<Integer, Byte> light : lights.entrySet()) {
			if (light.getValue() == CURRENT) {
				sendCommand(light.getKey(), OFF);
			}
		}
	}
}
