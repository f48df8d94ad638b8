/*
 * Drives a TCP multi-read device against a reader that the test plays on a loopback server socket.
 * The test's workstation, installed through the configuration factory, tells the device the
 * socket's address and port. Each event the device raises is put on a queue that the test polls.
 * Messages end with a carriage return. A semicolon-separated message arrives as a U-Door status
 * with no barcode. A code read twice in a row is reported once until the batch state is cleared.
 */
package obvatia.scan.multiread.devices.hf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.bl.uhf.StackCheckProperties;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.MultiReadScanEvent;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;
import obvatia.scan.multiread.events.TCPMultiReadScanEvent;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The workstation's TCP/IP reader as a multi-read device, fed by a device played on loopback:
 * the codes and the U-Door status messages that reach the multi-read screen.
 */
class TCPMultiReadDeviceTest {

	@Test
	void codesAndStatusMessagesReachTheScreenOnce() throws Exception {
		// Port 0 takes a free port, and the backlog of 1 is enough for the single device.
		try (ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// This first test reads with an HF reader configuration; the second test leaves it
			// unset.
			workstationReadingFrom(reader).setHfReaderConfiguration(new HFReaderConfiguration());
			// The accept below blocks until the device connects, so building the device must open
			// the connection to the workstation's address.
			TCPMultiReadDevice device = new TCPMultiReadDevice();
			BlockingQueue<MultiReadScanEvent> scans = new LinkedBlockingQueue<>();
			device.addMultiReadScanListener(scans::add);
			try (Socket s = reader.accept()) {
				OutputStream toDevice = s.getOutputStream();
				// Four messages: a status with type, side and text, then A123 twice and B456. Only
				// three events are expected, because the repeated A123 is not reported again.
				toDevice.write("INFO;LEFT;CONNECTED\rA123\rA123\rB456\r".getBytes(StandardCharsets.ISO_8859_1));
				toDevice.flush();
				// A timed poll returns null after 5 s, so a missing event fails on the next line
				// instead of hanging.
				TCPMultiReadScanEvent status = (TCPMultiReadScanEvent) scans.poll(5, TimeUnit.SECONDS);
				assertNull(status.getBarcode());
				assertEquals("INFO", status.getUdMessageType());
				assertEquals("LEFT", status.getUdSide());
				assertEquals("CONNECTED", status.getUdAdditionalMessage());
				assertEquals("A123", scans.poll(5, TimeUnit.SECONDS).getBarcode());
				assertEquals("B456", scans.poll(5, TimeUnit.SECONDS).getBarcode());

				// a new batch: the codes read before are reported again
				device.clearBarcodeSet();
				// Both the set of codes and the last code must be reset for B456, already
				// reported, to be reported again.
				device.resetLastBarcodeScanned();
				toDevice.write("B456\r".getBytes(StandardCharsets.ISO_8859_1));
				toDevice.flush();
				assertEquals("B456", scans.poll(5, TimeUnit.SECONDS).getBarcode());
				// No second event arrives within 200 ms, so B456 is reported once.
				assertNull(scans.poll(200, TimeUnit.MILLISECONDS));
			}
			// Closes the device's connection before the server socket closes.
			device.disconnect();
		}
	}

	@Test
	void aWorkstationWithoutHFConfigurationStillReads() throws Exception {
		try (ServerSocket reader = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			workstationReadingFrom(reader);
			TCPMultiReadDevice device = new TCPMultiReadDevice();
			BlockingQueue<MultiReadScanEvent> scans = new LinkedBlockingQueue<>();
			device.addMultiReadScanListener(scans::add);
			try (Socket s = reader.accept()) {
				OutputStream toDevice = s.getOutputStream();
				toDevice.write("A123\r".getBytes(StandardCharsets.ISO_8859_1));
				toDevice.flush();
				// Without an HF configuration, a plain code still reaches the listener.
				assertEquals("A123", scans.poll(5, TimeUnit.SECONDS).getBarcode());
			}
			device.disconnect();
		}
	}

	/** The workstation whose TCP/IP reader is the given socket, as the configuration hands it to the device. */
	private static Workstation workstationReadingFrom(ServerSocket reader) {
		Workstation workstation = new Workstation();
		// Loopback, to match the address the server socket listens on.
		workstation.setIPAddress("127.0.0.1");
		workstation.setPortNumber(reader.getLocalPort());
		// Any device built after this reads its settings from this workstation.
		ConfigurationFactory.setConfigurationManager(new ConfigurationManager() {
			public Workstation getWorkstationSettings() {
				return workstation;
			}

			public List<WorkstationUHFReader> getUhfReaderConfigurations() {
				return null;
			}

			public Language getCurrentLanguage() {
				return null;
			}

			public BusinessUnit getCurrentBusinessUnit() {
				return null;
			}

			public StackCheckProperties getStackCheckProperties() {
				return null;
			}
		});
		// Returned so the caller can add the HF configuration.
		return workstation;
	}
}
