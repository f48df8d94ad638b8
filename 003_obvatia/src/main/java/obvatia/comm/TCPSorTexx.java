package obvatia.comm;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A SorTexx sorting device, reached over TCP/IP. Commands and replies are lines ended by CR; each
 * command gets one reply line. Polling the sensors sends {@value #CMD_POLL_SENSORS}, whose reply
 * lists the compartments whose sensor detected an item as "rack,compartment" pairs separated by
 * spaces (an empty line for none); {@value #CMD_SENSOR_DELAY} followed by milliseconds sets how
 * long a sensor must see an item. The device itself is its own listener until another takes its
 * place: it logs each detection.
 */
public class TCPSorTexx implements ISorTexxSensorListener {

	static final String CMD_POLL_SENSORS = "SP";
	static final String CMD_SENSOR_DELAY = "SD";
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int REPLY_TIMEOUT_MS = 3000;
	private static final Logger log4j = Logger.getLogger(TCPSorTexx.class);

	/** A compartment whose sensor detected an item. */
	public static class SensorEvent {
		private final int rack;
		private final int compartment;

		public SensorEvent(int rack, int compartment) {
			this.rack = rack;
			this.compartment = compartment;
		}

		public int getRack() {
			return rack;
		}

		public int getCompartment() {
			return compartment;
		}
	}

	/** Appends the exchange, with the time, to NAME.log in the temporary folder. */
	public static class FileLogger implements ITCPSorTexxLogger {
		private final File file;

		public FileLogger(String name) {
			file = new File(System.getProperty("java.io.tmpdir"), name + ".log");
		}

		public synchronized void log(String line) {
			try (PrintWriter w = new PrintWriter(new FileWriter(file, true))) {
				w.println(LocalDateTime.now() + " " + line);
			} catch (IOException e) {
				log4j.warn("Cannot write " + file + ": " + e.getMessage());
			}
		}
	}

	private final List<ISorTexxSensorListener> sensorListeners = new CopyOnWriteArrayList<>();
	private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
	private ITCPSorTexxLogger logger;
	private SorTexxDeviceConfig config;
	private Socket socket;
	private Writer out;
	private ScheduledExecutorService poller;

	public TCPSorTexx() {
		sensorListeners.add(this);
	}

	/**
	 * Connects to the device.
	 *
	 * @param logger where the exchange is kept, null for nowhere
	 */
	public synchronized void openReader(String ipAddress, int port, ITCPSorTexxLogger logger) throws ABSSocketException {
		this.logger = logger;
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ipAddress, port), CONNECT_TIMEOUT_MS);
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			socket = s;
			Thread thread = new Thread(() -> readReplies(in), "TCPSorTexx " + ipAddress + ":" + port);
			thread.setDaemon(true);
			thread.start();
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ignored) {
				// nothing more to close
			}
			throw new ABSSocketException("Cannot connect to " + ipAddress + ":" + port + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @param config the device's settings; only detections in its compartments are handed on
	 * @param logger replaces the logger given at opening, null keeps it
	 */
	public void configure(SorTexxDeviceConfig config, ITCPSorTexxLogger logger) {
		this.config = config;
		if (logger != null) {
			this.logger = logger;
		}
	}

	public void addSensorListener(ISorTexxSensorListener listener) {
		sensorListeners.add(listener);
	}

	public void removeSensorListener(ISorTexxSensorListener listener) {
		sensorListeners.remove(listener);
	}

	/**
	 * Sends one command and waits for the device's reply.
	 *
	 * @throws IOException when the command can't be sent or no reply comes in time
	 */
	public String simpleSendAndReceive(String command) throws InterruptedException, IOException {
		synchronized (replies) {
			replies.clear();
			synchronized (this) {
				if (out == null) {
					throw new IOException("not connected");
				}
				log("> " + command);
				out.write(command + "\r");
				out.flush();
			}
			String reply = replies.poll(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			if (reply == null) {
				throw new IOException("No reply to " + command);
			}
			return reply;
		}
	}

	public void sendSetSensorDelayTime(int milliseconds) throws ABSSocketException {
		try {
			simpleSendAndReceive(CMD_SENSOR_DELAY + milliseconds);
		} catch (IOException e) {
			throw new ABSSocketException(e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ABSSocketException("Interrupted", e);
		}
	}

	/** Asks the device for its sensors every interval, until stopPollingSensors. */
	public synchronized void startPollingSensors(int intervalMilliseconds) {
		stopPollingSensors();
		poller = Executors.newSingleThreadScheduledExecutor();
		poller.scheduleWithFixedDelay(this::pollSensors, 0, Math.max(1, intervalMilliseconds), TimeUnit.MILLISECONDS);
	}

	public synchronized void stopPollingSensors() {
		if (poller != null) {
			poller.shutdownNow();
			poller = null;
		}
	}

	public synchronized void close() throws ABSSocketException {
		stopPollingSensors();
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

	/** Logs the detection, while no other listener has taken the device's place. */
	public void sensorTriggerred(SensorEvent evt) {
		log("sensor rack " + evt.getRack() + " compartment " + evt.getCompartment());
	}

	private void pollSensors() {
		String reply;
		try {
			reply = simpleSendAndReceive(CMD_POLL_SENSORS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		} catch (IOException e) {
			log4j.warn("Polling the sensors failed: " + e.getMessage());
			return;
		}
		for (String pair : reply.trim().split("\\s+")) {
			String[] parts = pair.split(",");
			if (parts.length != 2) {
				continue;
			}
			try {
				SensorEvent event = new SensorEvent(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
				if (isConfigured(event)) {
					sensorListeners.forEach(l -> l.sensorTriggerred(event));
				}
			} catch (NumberFormatException e) {
				log4j.warn("Not a sensor: " + pair);
			}
		}
	}

	private boolean isConfigured(SensorEvent event) {
		if (config == null || config.getCompartments() == null || config.getCompartments().isEmpty()) {
			return true;
		}
		for (SorTexxDevCompartment c : config.getCompartments()) {
			if (c.getRackNumber() == event.getRack() && c.getCompartmentNumber() == event.getCompartment()) {
				return true;
			}
		}
		return false;
	}

	private void readReplies(BufferedReader in) {
		try {
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				if (c == '\r' || c == '\n') {
					if (c == '\r' || line.length() > 0) {
						String reply = line.toString();
						line.setLength(0);
						log("< " + reply);
						replies.add(reply);
					}
				} else {
					line.append((char) c);
				}
			}
		} catch (IOException e) {
			log4j.debug("Connection ended: " + e.getMessage());
		}
	}

	private void log(String line) {
		ITCPSorTexxLogger l = logger;
		if (l != null) {
			l.log(line);
		}
	}
}
