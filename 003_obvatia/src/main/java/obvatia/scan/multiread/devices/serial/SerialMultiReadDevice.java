/*
 * Connects a serial barcode reader as a multi-read device. setReader opens the port in
 * multiscanner mode and registers this object as the reader's listener, and each received message
 * is wrapped in a scan event and passed through barcodeReceived to scan listeners. When the
 * USEUHFTAGFLTERFORIPANDCOM setting is on, 24-character codes go through the UHF filter chain and
 * only valid events are forwarded; when it is off, every event is forwarded. Status is kept in
 * fields and pushed to listeners, and there is no automatic reconnection. Outputs, GPI changes,
 * repeat tracking and the barcode set are left as empty methods.
 */
package obvatia.scan.multiread.devices.serial;

import obvatia.comm.BarCodeReader;
import obvatia.comm.ComPortCannotInputException;
import obvatia.comm.ComPortInUseException;
import obvatia.comm.ComPortNotFoundException;
import obvatia.comm.DeviceEvent;
import obvatia.comm.DeviceListener;
import obvatia.comm.MultiReadScanEvent;
import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.devices.ConnectionStatus;
import obvatia.scan.multiread.devices.GeneralMultiReadDevice;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.tagfilters.ScanningFilter;
import obvatia.scan.multiread.tagfilters.ScanningUHFTagFilter;
import obvatia.scan.multiread.tagfilters.ScanningUniqueIDConfigurationsFilter;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.List;

public class SerialMultiReadDevice extends GeneralMultiReadDevice implements DeviceListener {
    private BarCodeReader reader;
    private ConnectionStatus readerConnectionStatus = ConnectionStatus.DISCONNECTED;
    private MultiReadDevice.ReadingStatus readingStatus = MultiReadDevice.ReadingStatus.ON;
    private ScanningFilter scanningFilter;
    /**
     * Read once in the constructor and false if the setting cannot be read. scanningFilter is
     * built only when this is true, and it is only used then.
     */
    private boolean useUhfTagFilterForIPAndCOM;

    public SerialMultiReadDevice() {
    	ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		try {
			useUhfTagFilterForIPAndCOM = ProxyAppServer.getInstance().
					getBooleanSettingValue("USEUHFTAGFLTERFORIPANDCOM");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
			useUhfTagFilterForIPAndCOM = false;
		}
		if (useUhfTagFilterForIPAndCOM) {
			scanningFilter = new ScanningUniqueIDConfigurationsFilter(new ScanningUHFTagFilter(null));
		}
    }

    public void setReader(BarCodeReader reader, boolean multireader) {
        this.reader = reader;
        // The port is opened before the listener is added. If opening fails, the exception is
        // handled, the status stays DISCONNECTED, and the listener is still registered.
        openDevice(reader);
        this.reader.addBarCodeReaderListener(this);
    }

    private void openDevice(BarCodeReader reader) {
        try {
            reader.openPortBarCode();
            reader.setMultiscanner(true);
            readerConnectionStatus = ConnectionStatus.CONNECTED;
            notifyDeviceConnectionListeners(new DeviceConnectionStatusEvent(this.readerConnectionStatus));
        } catch (ComPortNotFoundException | ComPortInUseException | ComPortCannotInputException e) {
            ExceptionHandlerFactory.getFactory().handle(e);
        }
    }

    @Override
    public String getDeviceInfo() {
        // Produces text such as "COM " followed by the configured port and the device type.
        return "COM " + reader.getComportConfiguration().getComport() + " " + reader.getComportConfiguration().getSerialDevice().getDevicetype();
    }

    @Override
    public ConnectionStatus getReaderConnectionStatus() {
        return this.readerConnectionStatus;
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

    }

    @Override
    public void startReading() {
        // Only the status changes here; the reader itself is not touched, unlike stopReading.
        this.readingStatus = MultiReadDevice.ReadingStatus.ON;
        notifyDeviceReadingStatusListeners(readingStatus);
    }

    @Override
    public void stopReading() {
        reader.stopReading();
        try {
            // Waits 50 ms after stopping the reader; an interrupted sleep is only logged and OFF
            // is still reported.
            Thread.sleep(50);
        } catch (InterruptedException ie) {
            ExceptionHandler.handleWithLogOnly(ie, "An exception has occurred: " + ie.getMessage());
        }
        this.readingStatus = MultiReadDevice.ReadingStatus.OFF;
        notifyDeviceReadingStatusListeners(readingStatus);
    }

    @Override
    public void disconnect() {
        reader.close();
        this.readerConnectionStatus = ConnectionStatus.DISCONNECTED;
        notifyDeviceConnectionListeners(new DeviceConnectionStatusEvent(readerConnectionStatus));
    }

    public void barcodeReceived(MultiReadScanEvent event) {
        boolean isUHFTagCode = isUHFTagCode(event);
    	// With the flag on, a 24-character code may come back null from the filter and is then
    	// dropped. Other codes skip the filter but must still pass isValid. With the flag off, no
    	// validity check is made.
    	if (useUhfTagFilterForIPAndCOM && isUHFTagCode) {
			event = scanningFilter.getValidEvent(event);
		}
		if (event != null && (!useUhfTagFilterForIPAndCOM || (event.isValid()))) {
			notifyMultiReadScanListeners(event);
		}
    }
    
    private boolean isUHFTagCode(MultiReadScanEvent event) {
        // Length 24 alone decides whether a code is treated as a UHF tag; a null barcode never is.
        return event.getBarcode() != null && event.getBarcode().length() == 24;
    }

	public void stateGPIChanged(ABSGPIChangeEvent event) {

	}

    public void receiveMessage(DeviceEvent e) {
        // Both receive methods wrap the device string the same way, so RFID and ordinary messages
        // follow one path.
        MultiReadScanEvent event = new MultiReadScanEvent(e.getString());
        barcodeReceived(event);
    }

    public void receiveMessageRFID(DeviceEvent e) {
        MultiReadScanEvent event = new MultiReadScanEvent(e.getString());
        barcodeReceived(event);
    }

    @Override
    public void clearBarcodeSet() {

    }

    public BarCodeReader getReader() {
        return reader;
    }

    public void barcodeReceivedAgain(MultiReadScanEvent event) {

    }
    
    @Override
    public void setOutput(Integer port, boolean state) {

    }

    @Override
    public void resetLastBarcodeScanned() {

    }
}
