/*
 * Stand-in for a device on a serial port of the workstation (barcode scanner, chip reader, mat,
 * sorting system, printer): no serial port library is in the build and the devices can't be had
 * here, so no port is opened. A test or a try hands it what the device would send with
 * receive(String); what the code sends to the device is logged.
 */
package obvatia.comm;

import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.SerialDevice;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * A device on a serial port of the workstation. A port is opened once at a time, input is cut
 * into codes at CR or LF, and each code goes to the listeners.
 */
public class BarCodeReader {

	private static final Logger logger = Logger.getLogger(BarCodeReader.class);
	private static final Set<Integer> OPEN_PORTS = ConcurrentHashMap.newKeySet();

	private final ComportConfiguration comportConfiguration;
	private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
	private final StringBuilder input = new StringBuilder();
	private boolean open;
	private boolean multiscanner;

	public BarCodeReader(ComportConfiguration comportConfiguration) {
		this.comportConfiguration = comportConfiguration;
	}

	public ComportConfiguration getComportConfiguration() {
		return comportConfiguration;
	}

	public SerialDevice getSerialDevice() {
		return comportConfiguration.getSerialDevice();
	}

	public void addBarCodeReaderListener(DeviceListener listener) {
		listeners.add(listener);
	}

	/**
	 * A multi-scanner hands each code on as a device message; otherwise as a scan event.
	 */
	public void setMultiscanner(boolean multiscanner) {
		this.multiscanner = multiscanner;
	}

	public synchronized void openPortBarCode() throws ComPortNotFoundException, ComPortInUseException, ComPortCannotInputException {
		int comport = comportConfiguration.getComport();
		if (comport <= 0) {
			throw new ComPortNotFoundException("COM" + comport + " does not exist");
		}
		if (!open && !OPEN_PORTS.add(comport)) {
			throw new ComPortInUseException("COM" + comport + " is in use");
		}
		open = true;
	}

	/** Sends a command to the device (for a sorting system, the box to sort into). */
	public void init(String command) {
		logger.info("COM" + comportConfiguration.getComport() + (open ? " <- " : " (closed) <- ") + command);
	}

	/** Drops a code that was read only in part. */
	public synchronized void stopReading() {
		input.setLength(0);
	}

	public synchronized void close() {
		if (open) {
			OPEN_PORTS.remove(comportConfiguration.getComport());
			open = false;
		}
		input.setLength(0);
	}

	/**
	 * What the device sends; each complete line is a code. Nothing is read while the port is
	 * closed.
	 */
	public void receive(String data) {
		StringBuilder codes = new StringBuilder();
		synchronized (this) {
			if (!open) {
				return;
			}
			input.append(data);
			int end;
			while ((end = indexOfLineEnd(input)) >= 0) {
				String code = input.substring(0, end).trim();
				input.delete(0, end + 1);
				if (!code.isEmpty()) {
					codes.append(code).append('\n');
				}
			}
		}
		for (String code : codes.toString().split("\n")) {
			if (code.isEmpty()) {
				continue;
			}
			for (DeviceListener listener : listeners) {
				if (multiscanner) {
					listener.receiveMessage(new DeviceEvent(this, code, null));
				} else {
					listener.barcodeReceived(new MultiReadScanEvent(code));
				}
			}
		}
	}

	private static int indexOfLineEnd(CharSequence s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '\r' || s.charAt(i) == '\n') {
				return i;
			}
		}
		return -1;
	}
}
