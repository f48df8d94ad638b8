package obvatia.comm;

import obvatia.llrp.ABSGPIChangeEvent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * A reader reached over TCP/IP (a barcode scanner, an HF reader or a U-Door). It reads the
 * device's messages as lines (ended by CR or LF) on a thread of its own and hands them to its
 * listeners:
 * <ul>
 * <li>{@code GPI <port> <0|1>}: an input of the device changed;</li>
 * <li>fields separated by ';' (type;side;message): a status message, handed on without a
 * code;</li>
 * <li>anything else is a code: one not read since the list was last cleared goes to
 * receiveMessage (receiveMessageRFID for a tag's 24 hex digits), one read before goes to
 * barcodeReceivedAgain. While reading is stopped, codes are dropped.</li>
 * </ul>
 * Commands go to the device as written, outputs as {@code GPO <port> <0|1>} lines.
 */
public class BarcodeTCPReader {

	private static final Logger logger = Logger.getLogger(BarcodeTCPReader.class);
	private static final int CONNECT_TIMEOUT_MS = 5000;

	private final boolean uhfTagFilter;
	private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
	private final List<DeviceListener> gpiListeners = new CopyOnWriteArrayList<>();
	private final Set<String> barcodes = ConcurrentHashMap.newKeySet();
	private volatile boolean reading = true;
	private Socket socket;
	private Writer out;

	/**
	 * @param uhfTagFilter whether the codes of this reader must pass the UHF tag filter
	 */
	public BarcodeTCPReader(boolean uhfTagFilter) {
		this.uhfTagFilter = uhfTagFilter;
	}

	public boolean isUHFTagFiler() {
		return uhfTagFilter;
	}

	public void addBarCodeReaderListener(DeviceListener listener) {
		listeners.add(listener);
	}

	public void addABSGPIChangeListener(DeviceListener listener) {
		gpiListeners.add(listener);
	}

	/**
	 * Connects to the device and starts reading its messages. With a user name, the user name
	 * and the password are sent first, one line each.
	 */
	public synchronized void openPortBarCode(String ipAddress, int port, TCPCredentials credentials) throws ABSSocketException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ipAddress, port), CONNECT_TIMEOUT_MS);
			socket = s;
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1);
			if (credentials != null && credentials.getUsername() != null && !credentials.getUsername().isEmpty()) {
				send(credentials.getUsername() + "\r");
				send((credentials.getPassword() == null ? "" : credentials.getPassword()) + "\r");
			}
			Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1);
			Thread thread = new Thread(() -> readMessages(in), "BarcodeTCPReader " + ipAddress + ":" + port);
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			closeQuietly(s);
			throw new ABSSocketException("Cannot connect to " + ipAddress + ":" + port + ": " + e.getMessage(), e);
		}
	}

	/** Sends a command to the device as it is. */
	public void init(String command) throws ABSSocketException {
		try {
			send(command);
		} catch (IOException e) {
			throw new ABSSocketException("Cannot send to the device: " + e.getMessage(), e);
		}
	}

	/** Starts a reading session: the list of codes read is cleared and reading is on. */
	public void initReader() {
		barcodes.clear();
		reading = true;
	}

	public void startReading() {
		reading = true;
	}

	public void stopReading() {
		reading = false;
	}

	/** Forgets the codes read, so that each is handed on as new again. */
	public void resetListBarcode() {
		barcodes.clear();
	}

	public void setGPOState(List<Integer> ports, boolean state) {
		for (Integer port : ports) {
			setGPOStateOnePort(port, state);
		}
	}

	/** Sets an output of the device; a failure is logged, as the device may be gone. */
	public void setGPOStateOnePort(Integer port, boolean state) {
		try {
			send("GPO " + port + " " + (state ? 1 : 0) + "\r");
		} catch (IOException e) {
			logger.warn("Cannot set output " + port + ": " + e.getMessage());
		}
	}

	public synchronized void close() throws ABSSocketException {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			throw new ABSSocketException("Cannot close the connection: " + e.getMessage(), e);
		} finally {
			socket = null;
			out = null;
		}
	}

	private synchronized void send(String text) throws IOException {
		if (out == null) {
			throw new IOException("not connected");
		}
		out.write(text);
		out.flush();
	}

	private void readMessages(Reader in) {
		StringBuilder line = new StringBuilder();
		try {
			int c;
			while ((c = in.read()) != -1) {
				if (c == '\r' || c == '\n') {
					if (line.length() > 0) {
						handleLine(line.toString().trim());
						line.setLength(0);
					}
				} else {
					line.append((char) c);
				}
			}
		} catch (IOException e) {
			// the connection was closed
			logger.debug("Connection ended: " + e.getMessage());
		}
	}

	private void handleLine(String line) {
		if (line.isEmpty()) {
			return;
		}
		if (line.startsWith("GPI ")) {
			String[] parts = line.split("\\s+");
			if (parts.length == 3) {
				ABSGPIChangeEvent event = new ABSGPIChangeEvent(Integer.parseInt(parts[1]), "1".equals(parts[2]),
						System.currentTimeMillis());
				gpiListeners.forEach(l -> l.stateGPIChanged(event));
			}
		} else if (line.indexOf(';') >= 0) {
			DeviceEvent event = new DeviceEvent(this, null, line.split(";", -1));
			listeners.forEach(l -> l.receiveMessage(event));
		} else if (reading) {
			if (barcodes.add(line)) {
				DeviceEvent event = new DeviceEvent(this, line, null);
				boolean tag = line.length() == 24 && line.matches("[0-9A-Fa-f]+");
				listeners.forEach(l -> {
					if (tag) {
						l.receiveMessageRFID(event);
					} else {
						l.receiveMessage(event);
					}
				});
			} else {
				listeners.forEach(l -> l.barcodeReceivedAgain(new MultiReadScanEvent(line)));
			}
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// nothing more to close
		}
	}
}
