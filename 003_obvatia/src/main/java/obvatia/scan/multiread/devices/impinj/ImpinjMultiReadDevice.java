/*
 * Turns an RFID reader into a multi-read device. Tag reads pass through a UHF filter chain and a
 * repeat check before reaching the scan listeners, GPI changes become sensor events, and every
 * connection or reading status change is sent to listeners. A single-thread scheduler started in
 * the constructor runs reconnect every 5 seconds, and it rebuilds the reader connection when it is
 * lost or timed out. Almost every method uses reader, which stays null until setReader is called.
 * The flag isDisconnecting lets disconnect cut short a reconnection that is already running.
 */
package obvatia.scan.multiread.devices.impinj;

import obvatia.comm.MultiReadScanEvent;
import obvatia.comm.NewRFIDReader;
import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.scan.multiread.devices.ConnectionStatus;
import obvatia.scan.multiread.devices.GeneralMultiReadDevice;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.tagfilters.ScanningFilter;
import obvatia.scan.multiread.tagfilters.ScanningUHFTagFilter;
import obvatia.scan.multiread.tagfilters.ScanningUniqueIDConfigurationsFilter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ImpinjMultiReadDevice extends GeneralMultiReadDevice {
    private NewRFIDReader reader;
    private ConnectionStatus readerConnectionStatus = ConnectionStatus.DISCONNECTED;
    private MultiReadDevice.ReadingStatus readingStatus = MultiReadDevice.ReadingStatus.ON;
	/**
	 * Only stopReconnectionExecutorService shuts this down, and disconnect calls it, so after a
	 * disconnect nothing reconnects the reader automatically.
	 */
	private ScheduledExecutorService reconnectionExecutorService;
    private ScanningFilter scanningFilter;
    /**
     * Volatile because the scheduler thread reads it while the thread calling disconnect writes
     * it.
     */
    private volatile boolean isDisconnecting = false;
    /**
     * Set by tryToReconnect; the next startReading or stopReading then skips clearing the reader's
     * barcode set once and resets the flag.
     */
    private boolean isReconnected = false;
    /**
     * Updated for every event that survives the filter, valid or not, so only changes of barcode
     * are forwarded.
     */
    private String lastBarcodeScanned;
    private Logger logger = Logger.getLogger(ImpinjMultiReadDevice.class);

    public ImpinjMultiReadDevice() {
    	// Periodically checks the connection and reconnects the reader when needed
    	reconnectionExecutorService = Executors.newSingleThreadScheduledExecutor();
    	// A fixed delay means the next run starts 5 s after the previous one ends, so slow
    	// reconnections never overlap. The catch keeps one failure from cancelling all later runs,
    	// which is what a ScheduledExecutorService does when a task throws.
    	reconnectionExecutorService.scheduleWithFixedDelay(() -> {
    		try {
    			reconnect();
    		} catch (Exception e) {
    			ABSUtil.logMessage(logger, Level.ERROR, "reconnect() failed: " + e.toString());
    		}
    	}, 5, 5, TimeUnit.SECONDS);
    	scanningFilter = new ScanningUniqueIDConfigurationsFilter(new ScanningUHFTagFilter(null));
    }

    @Override
    public void startReading() {
    	try {
    		// After a reconnect the barcode set is kept, so tags already seen are not reported
    		// again.
    		if (!isReconnected) {
    			reader.clearBarcodeSet();
    		}
            isReconnected = false;
    		reader.enableAndStartROSpec();
	        this.readingStatus = MultiReadDevice.ReadingStatus.ON;
	        this.notifyDeviceReadingStatusListeners(this.readingStatus);
    	} catch (Exception e) {
    		// A TIMED_OUT status makes the next scheduler run attempt a reconnection, unless
    		// readingStatus is OFF.
    		setReadingStatus(ConnectionStatus.TIMED_OUT);
    		ExceptionHandlerFactory.getFactory().handle(e);
    	}
    }

    @Override
    public void stopReading() {
    	try {
    		if (!isReconnected) {
    			reader.clearBarcodeSet();
    		}
    		isReconnected = false;
	        // OFF is set before stopping the reader, so even if disableAndStopROSpec throws,
	        // reconnect will skip this device.
	        readingStatus = MultiReadDevice.ReadingStatus.OFF;
	        reader.disableAndStopROSpec();
	        notifyDeviceReadingStatusListeners(this.readingStatus);
    	} catch (Exception e) {
    		setReadingStatus(ConnectionStatus.TIMED_OUT);
    		ExceptionHandlerFactory.getFactory().handle(e);
    	}
    }

    public void barcodeReceived(MultiReadScanEvent event) {
        event = scanningFilter.getValidEvent(event);

        // A null event means the filter rejected it. A null barcode always passes and clears
        // lastBarcodeScanned. For example, reads A, A, B, A notify A, B, A.
        if (event != null && (event.getBarcode() == null || !event.getBarcode().equals(lastBarcodeScanned))) {
            this.lastBarcodeScanned = event.getBarcode();
            if (event.isValid()) {
                notifyMultiReadScanListeners(event);
            }
        }
    }

    /**
     * Forwards every repeated read as is, with no filter or repeat check.
     */
    public void barcodeReceivedAgain(MultiReadScanEvent event) {
        notifyMultiReadScanListenersForEachRead(event);
    }

	public void stateGPIChanged(ABSGPIChangeEvent event) {
		int sensorConfiguration = reader.getWorkstationUHFReader().getUhfReaderConfiguration().getSensorConfiguration();
		// The true flag and the reader's start/stop control setting travel with each sensor event.
		notifySensorStateListeners(new SensorStateEvent(event.getPort(), event.isState(), event.getTime(), sensorConfiguration, true,
				this.reader.getWorkstationUHFReader().getUhfReaderConfiguration().getReaderStartStopControl()));		
	}
    
    public void setReader(NewRFIDReader reader) {
        this.reader = reader;
        // From here the reader calls barcodeReceived, barcodeReceivedAgain and stateGPIChanged on
        // this object.
        this.reader.addBarcodeListener(this);
        this.reader.addABSGpiListener(this);
    }

    public void openReader() {
        try {
            reader.run();
            // CONNECTED is reported only if run() returned without throwing.
            setReadingStatus(ConnectionStatus.CONNECTED);
        } catch (Exception e) {
        	setReadingStatus(ConnectionStatus.TIMED_OUT);
        	ExceptionHandlerFactory.getFactory().handle(e);
        }
    }

    /**
     * Despite its name, this sets the connection status, not the reading status, and notifies
     * connection listeners each time.
     */
    private void setReadingStatus(ConnectionStatus connectionStatus) {
        this.readerConnectionStatus = connectionStatus;
        notifyDeviceConnectionListeners(createDeviceConnectionStatusEvent(connectionStatus));
    }

    private DeviceConnectionStatusEvent createDeviceConnectionStatusEvent(ConnectionStatus connectionStatus) {
        DeviceConnectionStatusEvent event = new DeviceConnectionStatusEvent(connectionStatus);
        event.setUhfReaderConfiguration(this.reader.getWorkstationUHFReader().getUhfReaderConfiguration());
        return event;
    }

    @Override
    public void disconnect() {
    	try {
    		// Set before the scheduler is shut down, so a reconnection in progress returns at its
    		// next check. The shutdown waits up to 10 * 1000 for it, and finally clears the flag
    		// even if stopping fails.
    		isDisconnecting = true;
    		stopReconnectionExecutorService();
        	reader.stop();
            setReadingStatus(ConnectionStatus.DISCONNECTED);
        } catch (Exception e) {
        	setReadingStatus(ConnectionStatus.TIMED_OUT);
        	ExceptionHandlerFactory.getFactory().handle(e);
        } finally {
        	isDisconnecting = false;
        }
    }

    @Override
    public ConnectionStatus getReaderConnectionStatus() {
        return this.readerConnectionStatus;
    }

    @Override
    public String getDeviceInfo() {
        ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
        String address = res.getString("lblIPAddress") + " " +
                this.reader.getWorkstationUHFReader().getUhfReaderConfiguration().getIpAddress() + ":" +
                this.reader.getWorkstationUHFReader().getUhfReaderConfiguration().getPortNumber();
        return address;
    }

    @Override
    public MultiReadDevice.ReadingStatus getReadingStatus() {
        return this.readingStatus;
    }

    @Override
    public void setOutputs(List<Integer> ports) {
        this.setOutputs(ports, true);
    }

    @Override
    public void setOutputs(List<Integer> ports, boolean state) {
        reader.setGPOState(ports, state);
    }
    
    @Override
    public void setOutput(Integer port, boolean state) {
        reader.setGPOStateOnePort(port, state);
    }

    private void reconnect() {
    	if (isDisconnecting) {
    		return;
    	}
    	if (readingStatus == MultiReadDevice.ReadingStatus.OFF) {
    		return;
    	}
		// The connectivity test runs first and can block, so isDisconnecting is checked again
		// afterwards. A TIMED_OUT status forces a reconnection even when the test succeeds. The
		// else branch re-sends CONNECTED to listeners on every run.
		if (isDisconnected() || readerConnectionStatus == ConnectionStatus.TIMED_OUT) {
			if (isDisconnecting) {
				return;
			}
			tryToReconnect();
    	} else {
			setReadingStatus(ConnectionStatus.CONNECTED);
    	}
	}

    public boolean isDisconnected() {
        try {
            return !reader.testDeviceConnectivity();
        } catch (Exception e) {
        	// Any failure of the test counts as disconnected and marks the status TIMED_OUT.
        	setReadingStatus(ConnectionStatus.TIMED_OUT);
        	ExceptionHandlerFactory.getFactory().handle(e, "DEVICE DISCONNECTED. RECONNECTING." + LocalDateTime.now());
        	return true;
        }
    }

    public void tryToReconnect() {
    	ABSUtil.logMessage(logger, Level.INFO, "tryToReconnect() -> readerConnectionStatus: " + readerConnectionStatus);
    	// isDisconnecting is checked between the blocking steps so disconnect can stop the
    	// sequence partway through.
    	setReadingStatus(ConnectionStatus.RECONNECTING);
    	try {
    		if (isDisconnecting) {
    			return;
    		}
    		reader.closeReaderConnection();
    		if (isDisconnecting) {
    			return;
    		}
			reader.stop();
    		if (isDisconnecting) {
    			return;
    		}
    		// Set before reopening so the following start or stop keeps the existing barcode set.
    		this.isReconnected = true;
			// openReader handles its own failure by reporting TIMED_OUT, and the ROSpec is still
			// started afterwards; if that start throws, the catch reports TIMED_OUT again.
			this.openReader();
    		reader.enableAndStartROSpec();
    	} catch (Exception e) {
    		setReadingStatus(ConnectionStatus.TIMED_OUT);
    		ABSUtil.logMessage(logger, Level.INFO, "tryToReconnect() failed: " + e.toString() + " " + e.getMessage());
    		ExceptionHandlerFactory.getFactory().handle(e,
    				"FAILED TO RECONNECT " + LocalDateTime.now());
    	}
    }
    
    @Override
    public void clearBarcodeSet() {
    	reader.clearBarcodeSet();
    }
    
    public void stopReconnectionExecutorService() {
    	ABSUtil.shutdownAndAwaitTerminationExecutorService(reconnectionExecutorService, 10 * 1000);
    }

    @Override
    public void resetLastBarcodeScanned() {
        // Lets the next read of the same barcode pass the repeat check in barcodeReceived.
        this.lastBarcodeScanned = null;
    }
}
