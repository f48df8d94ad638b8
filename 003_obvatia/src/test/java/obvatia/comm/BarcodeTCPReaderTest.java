/*
 * Checks a TCP barcode reader against a device played on a loopback server socket. The test
 * accepts the reader's connection, reads the lines the reader writes to the device, then writes
 * device lines back and watches what reaches a Recorder listener. Recorder turns each callback
 * into a string, or keeps the event itself for a status message, and puts it in a blocking queue
 * so the test can assert the order of callbacks with next(). A second test opens the reader on a
 * port that was just freed and expects an ABSSocketException.
 */
package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.llrp.ABSGPIChangeEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A reader over TCP/IP, fed by a device played on loopback: what it hands on to the scan code,
 * and what it sends to the device.
 */
class BarcodeTCPReaderTest {

	/** Records what the reader hands on, one line per call. */
	private static class Recorder implements DeviceListener {
		/**
		 * Unbounded and thread-safe, so the reader's own thread can add calls while the test
		 * thread polls them.
		 */
		final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();

		public void barcodeReceived(MultiReadScanEvent event) {
			calls.add("new " + event.getBarcode());
		}

		public void barcodeReceivedAgain(MultiReadScanEvent event) {
			calls.add("again " + event.getBarcode());
		}

		public void stateGPIChanged(ABSGPIChangeEvent event) {
			calls.add("gpi " + event.getPort() + " " + event.isState());
		}

		public void receiveMessage(DeviceEvent e) {
			// A message without a string is queued as the event itself, so the test can cast it
			// back and read its status fields.
			calls.add(e.getString() == null ? e : "message " + e.getString());
		}

		public void receiveMessageRFID(DeviceEvent e) {
			calls.add("rfid " + e.getString());
		}

		Object next() throws InterruptedException {
			// Waits at most five seconds, so a reader that hands nothing on fails the test instead
			// of hanging it.
			Object call = calls.poll(5, TimeUnit.SECONDS);
			assertTrue(call != null, "the reader handed nothing on");
			return call;
		}
	}

	@Test
	void readsCodesStatusAndInputsFromTheDevice() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// reader connection.
		try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BarcodeTCPReader reader = new BarcodeTCPReader(false);
			Recorder recorder = new Recorder();
			reader.addBarCodeReaderListener(recorder);
			reader.addABSGPIChangeListener(recorder);
			TCPCredentials credentials = new TCPCredentials();
			credentials.setUsername("scan");
			credentials.setPassword("secret");
			// The connect can complete against the backlog before accept runs on the next line.
			reader.openPortBarCode("127.0.0.1", device.getLocalPort(), credentials);
			try (Socket s = device.accept()) {
				BufferedReader fromReader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				// The trailing carriage return counts as a line end for readLine, so the device
				// side reads back 00090010.
				reader.init("00090010\r");
				reader.initReader();
				reader.setGPOStateOnePort(2, true);
				// Expected order on the wire: user name, password, the init command, then the
				// output port command, each on its own line.
				assertEquals("scan", fromReader.readLine());
				assertEquals("secret", fromReader.readLine());
				assertEquals("00090010", fromReader.readLine());
				assertEquals("GPO 2 1", fromReader.readLine());

				OutputStream toReader = s.getOutputStream();
				// Lines end in CR LF or in CR alone. The repeated A123 must come back as a repeat,
				// the long code as an RFID message, the semicolon line as a status split on
				// semicolons, and GPI 1 1 as input 1 switched on.
				toReader.write("A123\r\nA123\rE28011606000020D6842D4B3\rINFO;LEFT;CONNECTED\rGPI 1 1\r".getBytes(StandardCharsets.ISO_8859_1));
				toReader.flush();
				assertEquals("message A123", recorder.next());
				assertEquals("again A123", recorder.next());
				assertEquals("rfid E28011606000020D6842D4B3", recorder.next());
				DeviceEvent status = (DeviceEvent) recorder.next();
				assertNull(status.getString());
				assertArrayEquals(new String[] {"INFO", "LEFT", "CONNECTED"}, status.getStatus());
				assertEquals("gpi 1 true", recorder.next());

				// stopped: codes are dropped; cleared list: a code read before is new again
				reader.stopReading();
				toReader.write("B456\r".getBytes(StandardCharsets.ISO_8859_1));
				toReader.flush();
				// Gives the reader time to receive and drop B456 while stopped. Without the pause,
				// the code could arrive after startReading and be handed on.
				Thread.sleep(200);
				reader.startReading();
				reader.resetListBarcode();
				toReader.write("A123\r".getBytes(StandardCharsets.ISO_8859_1));
				toReader.flush();
				assertEquals("message A123", recorder.next());
				// An empty queue here shows that B456 was dropped and that no extra call followed
				// A123.
				assertTrue(recorder.calls.isEmpty());
			}
			reader.close();
		}
	}

	@Test
	void anUnreachableDeviceIsASocketError() throws Exception {
		// Binds a socket and closes it at once, which yields a port with nothing listening, so the
		// connect is refused.
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		BarcodeTCPReader reader = new BarcodeTCPReader(false);
		try {
			reader.openPortBarCode("127.0.0.1", port, new TCPCredentials());
			throw new AssertionError("connected to a closed port");
		} catch (ABSSocketException e) {
			// The test only requires that the port number appears in the exception message.
			assertTrue(e.getMessage().contains(String.valueOf(port)));
		}
	}
}
