/*
 * Tests a SorTexx device client against a fake device served on a loopback socket by a daemon
 * thread. playDevice answers each CR-ended command with OK and the command, adds 2 for VERSION,
 * and answers SP with two rack,compartment pairs. The test first sends a command directly. It then
 * configures one compartment, sets a sensor delay and polls the sensors, expecting only the
 * configured compartment to be reported. The log callback collects the lines sent, marked >, and
 * the lines received, marked <.
 */
package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The SorTexx device test of the device configuration form, against a device played on loopback:
 * a typed command gets the device's reply, and polled sensors reach the listener only for the
 * compartments of the configuration.
 */
class TCPSorTexxTest {

	@Test
	void sendsCommandsAndPollsTheSensors() throws Exception {
		try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// As a daemon thread, the fake device's blocking reads cannot keep the JVM alive after
			// the test.
			Thread deviceThread = new Thread(() -> playDevice(device));
			deviceThread.setDaemon(true);
			deviceThread.start();

			List<String> log = new ArrayList<>();
			TCPSorTexx sorTexx = new TCPSorTexx();
			// The log callback may run on a thread other than the test thread, so both the
			// additions and the reads synchronize on the list.
			sorTexx.openReader("127.0.0.1", device.getLocalPort(), line -> {
				synchronized (log) {
					log.add(line);
				}
			});
			assertEquals("OK VERSION 2", sorTexx.simpleSendAndReceive("VERSION"));

			SorTexxDeviceConfig config = new SorTexxDeviceConfig();
			SorTexxDevCompartment compartment = new SorTexxDevCompartment();
			compartment.setRackNumber(1);
			compartment.setCompartmentNumber(3);
			List<SorTexxDevCompartment> compartments = new ArrayList<>();
			compartments.add(compartment);
			config.setCompartments(compartments);

			BlockingQueue<String> detected = new LinkedBlockingQueue<>();
			// Takes the client itself off its sensor listeners, so only the lambda below records
			// detections.
			sorTexx.removeSensorListener(sorTexx);
			sorTexx.addSensorListener(evt -> detected.add(evt.getRack() + "/" + evt.getCompartment()));
			sorTexx.configure(config, null);
			sorTexx.sendSetSensorDelayTime(150);
			// Polling starts with an interval of 20, and the device answers each SP with both 2,5
			// and 1,3.
			sorTexx.startPollingSensors(20);
			// Only compartment 1/3 is in the configuration, so the unconfigured 2/5 must never
			// arrive as the first detection.
			assertEquals("1/3", detected.poll(5, TimeUnit.SECONDS));
			sorTexx.stopPollingSensors();
			sorTexx.close();

			synchronized (log) {
				// The sensor delay of 150 is sent as SD150, logged third after the VERSION
				// exchange. Later lines are not asserted.
				assertEquals("> VERSION", log.get(0));
				assertEquals("< OK VERSION 2", log.get(1));
				assertEquals("> SD150", log.get(2));
			}
			// Any detections still queued after polling stopped must also be 1/3 only.
			assertEquals(0, detected.stream().filter(d -> !d.equals("1/3")).count());
		}
	}

	/** Answers each command; the sensors of 1/3 and of the unconfigured 2/5 report items. */
	private static void playDevice(ServerSocket device) {
		try (Socket s = device.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			String command;
			while ((command = in.readLine()) != null) {
				// SP gets space-separated rack,compartment pairs. Every other command is echoed
				// after OK, and VERSION gets a trailing 2.
				String reply = command.equals("SP") ? "2,5 1,3" : "OK " + command + (command.equals("VERSION") ? " 2" : "");
				out.write((reply + "\r").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
		} catch (Exception e) {
			// the client closed the connection
		}
	}
}
