/*
 * Stand-in for the LLRP connection to a UHF reader: the reader can't be had here, so no
 * connection is made. A test or a try hands it what the reader would report with
 * tagRead(String, int) and inputChanged(int, boolean).
 */
package obvatia.comm;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.scan.multiread.devices.impinj.ImpinjMultiReadDevice;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.llrp.ltk.types.UnsignedShort;

/**
 * A UHF reader of the workstation. Tags are reported only while connected and the reading spec
 * (ROSpec) is running; each tag goes to the listeners once as new until the set of tags read is
 * cleared, and as a repeated read after that; every read is counted per antenna in the
 * {@link TagReportDataPool}.
 */
public class NewRFIDReader {

	private static final Logger logger = Logger.getLogger(NewRFIDReader.class);

	private WorkstationUHFReader workstationUHFReader;
	private final List<ImpinjMultiReadDevice> barcodeListeners = new CopyOnWriteArrayList<>();
	private final List<ImpinjMultiReadDevice> gpiListeners = new CopyOnWriteArrayList<>();
	private final Set<String> barcodes = ConcurrentHashMap.newKeySet();
	private volatile boolean connected;
	private volatile boolean roSpecRunning;

	public WorkstationUHFReader getWorkstationUHFReader() {
		return workstationUHFReader;
	}

	public void setWorkstationUHFReader(WorkstationUHFReader workstationUHFReader) {
		this.workstationUHFReader = workstationUHFReader;
	}

	public void addBarcodeListener(ImpinjMultiReadDevice listener) {
		barcodeListeners.add(listener);
	}

	public void addABSGpiListener(ImpinjMultiReadDevice listener) {
		gpiListeners.add(listener);
	}

	/** Connects to the reader at the address of its configuration. */
	public void run() throws ABSSocketException {
		UhfReaderConfiguration configuration = workstationUHFReader == null ? null : workstationUHFReader.getUhfReaderConfiguration();
		if (configuration == null || configuration.getIpAddress() == null || configuration.getIpAddress().trim().isEmpty()) {
			throw new ABSSocketException("The UHF reader has no IP address");
		}
		connected = true;
	}

	public boolean testDeviceConnectivity() {
		return connected;
	}

	public void enableAndStartROSpec() throws ABSSocketException {
		if (!connected) {
			throw new ABSSocketException("The UHF reader is not connected");
		}
		roSpecRunning = true;
	}

	public void disableAndStopROSpec() {
		roSpecRunning = false;
	}

	public void closeReaderConnection() {
		connected = false;
		roSpecRunning = false;
	}

	/** Stops reading and ends the connection. */
	public void stop() {
		closeReaderConnection();
	}

	/** Forgets the tags read, so that each is reported as new again. */
	public void clearBarcodeSet() {
		barcodes.clear();
	}

	public void setGPOState(List<Integer> ports, boolean state) {
		for (Integer port : ports) {
			setGPOStateOnePort(port, state);
		}
	}

	public void setGPOStateOnePort(Integer port, boolean state) {
		logger.debug("UHF reader output " + port + " <- " + state);
	}

	/** A tag read by an antenna of the reader. */
	public void tagRead(String tag, int antenna) {
		if (!connected || !roSpecRunning) {
			return;
		}
		TagReportDataPool.getInstance().addTag(new UnsignedShort(antenna), tag);
		UHFMultiReadScanEvent event = new UHFMultiReadScanEvent(tag, workstationUHFReader.getUhfReaderConfiguration());
		boolean isNew = barcodes.add(tag);
		for (ImpinjMultiReadDevice listener : barcodeListeners) {
			if (isNew) {
				listener.barcodeReceived(event);
			} else {
				listener.barcodeReceivedAgain(event);
			}
		}
	}

	/** An input (sensor) of the reader changed. */
	public void inputChanged(int port, boolean state) {
		if (!connected) {
			return;
		}
		ABSGPIChangeEvent event = new ABSGPIChangeEvent(port, state, System.currentTimeMillis());
		gpiListeners.forEach(l -> l.stateGPIChanged(event));
	}
}
