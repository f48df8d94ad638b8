package obvatia.scan.multiread.devices.serial;

import obvatia.comm.BarCodeReader;

import java.util.Comparator;

/**
 * Orders serial readers by their COM port number.
 */
public class SerialDeviceComparator implements Comparator<BarCodeReader> {

	@Override
	public int compare(BarCodeReader r1, BarCodeReader r2) {
		return Integer.compare(r1.getComportConfiguration().getComport(), r2.getComportConfiguration().getComport());
	}
}
