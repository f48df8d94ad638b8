/*
 * Multi-read variant of the workstation device adapter; it supplies the UHF part by keeping only
 * the configured readers marked for multi-read.
 */
package obvatia.scan.multiread.adapters;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class WorkstationToMultiReadDevicesAdapter extends WorkstationToReadingDevicesAdapter {

    @Override
    protected List<MultiReadDevice> getUHFMultiReadDevices(){
        List<WorkstationUHFReader> uhfDevices = ConfigurationFactory.getConfigurationManager().getUhfReaderConfigurations();
        if (uhfDevices == null || uhfDevices.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Readers whose flag is "M", in any case, are kept, and each is wrapped and opened in
            // stream order. A null or empty configuration list gives an empty list instead.
            return uhfDevices.stream()
                    .filter(readerDevice -> "M".equalsIgnoreCase(readerDevice.getUhfReaderConfiguration().getSingleMulti()))
                    .map(UHFReaderToMultiReadDeviceAdapter::new)
                    .map(UHFReaderToMultiReadDeviceAdapter::getMultiReadDeviceForUHFReader)
                    .collect(Collectors.toList());
        }

    }
}
