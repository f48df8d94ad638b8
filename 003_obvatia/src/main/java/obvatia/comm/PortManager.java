package obvatia.comm;

import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.Workstation;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the serial devices configured for a workstation.
 */
public class PortManager {

	/**
	 * @param deviceType the serial device's type, for example "BAR" or "SRT"
	 * @return a reader for each port of the workstation whose device is of the type
	 */
	public List<BarCodeReader> getAllDevicesOfType(Workstation workstation, String deviceType)
			throws BarCodeReaderNotFoundException, WorkstationNotFoundException {
		if (workstation == null) {
			throw new WorkstationNotFoundException("No workstation");
		}
		List<BarCodeReader> readers = new ArrayList<>();
		if (workstation.getComportConfigurations() != null) {
			for (Object o : workstation.getComportConfigurations()) {
				ComportConfiguration configuration = (ComportConfiguration) o;
				if (configuration.getSerialDevice() != null
						&& deviceType.equals(String.valueOf(configuration.getSerialDevice().getDevicetype()))) {
					readers.add(new BarCodeReader(configuration));
				}
			}
		}
		if (readers.isEmpty()) {
			throw new BarCodeReaderNotFoundException("No device of type " + deviceType + " on workstation " + workstation.getCode());
		}
		return readers;
	}
}
