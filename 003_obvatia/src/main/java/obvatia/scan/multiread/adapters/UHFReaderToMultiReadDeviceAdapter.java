/*
 * Turns a configured WorkstationUHFReader into an opened ImpinjMultiReadDevice by first wrapping
 * it in a new NewRFIDReader.
 */
package obvatia.scan.multiread.adapters;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.comm.NewRFIDReader;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.impinj.ImpinjMultiReadDevice;

public class UHFReaderToMultiReadDeviceAdapter {

    private WorkstationUHFReader uhfReader;

    public UHFReaderToMultiReadDeviceAdapter(WorkstationUHFReader uhfReader) {
        this.uhfReader = uhfReader;
    }

    public MultiReadDevice getMultiReadDeviceForUHFReader() {
        ImpinjMultiReadDevice impinjMultiReadDevice = new ImpinjMultiReadDevice();
        impinjMultiReadDevice.setReader(this.createRFIDReader());
        // openReader runs before the device is returned, so callers get a device on which it has
        // already been called. Each call builds and opens a fresh device and a fresh reader.
        impinjMultiReadDevice.openReader();
        return impinjMultiReadDevice;
    }

    private NewRFIDReader createRFIDReader() {
        NewRFIDReader rfidReader = new NewRFIDReader();
        rfidReader.setWorkstationUHFReader(this.uhfReader);
        return rfidReader;
    }
}
