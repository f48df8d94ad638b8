/*
 * Wraps one serial BarCodeReader as a MultiReadDevice by building a new SerialMultiReadDevice
 * around it.
 */
package obvatia.scan.multiread.adapters;

import obvatia.comm.BarCodeReader;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.serial.SerialMultiReadDevice;

public class SerialReaderToMultiReadDeviceAdapter {

    private BarCodeReader barcodeReader;

    public SerialReaderToMultiReadDeviceAdapter(BarCodeReader barcodeReader) {
        this.barcodeReader = barcodeReader;
    }

    public MultiReadDevice getMultiReadDevice() {
        SerialMultiReadDevice serialMultiReadDevice = new SerialMultiReadDevice();
        // The true flag is passed unchanged every time, and each call returns a separate device
        // that shares the same reader.
        serialMultiReadDevice.setReader(barcodeReader, true);
        return serialMultiReadDevice;
    }
}
