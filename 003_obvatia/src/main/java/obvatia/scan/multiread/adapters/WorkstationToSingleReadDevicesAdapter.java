/*
 * Single-read variant of the workstation device adapter. Its UHF part keeps only readers marked
 * "S", and its HF part also drops the TCP device when the socket protocol is 4.
 */
package obvatia.scan.multiread.adapters;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.hf.TCPMultiReadDevice;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class WorkstationToSingleReadDevicesAdapter extends WorkstationToReadingDevicesAdapter {

    @Override
    protected List<MultiReadDevice> getUHFMultiReadDevices(){
        List<WorkstationUHFReader> uhfDevices = ConfigurationFactory.getConfigurationManager().getUhfReaderConfigurations();
        if (uhfDevices == null || uhfDevices.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Same pipeline as the multi-read variant but with the "S" flag; each kept reader is
            // opened before it is collected.
            return uhfDevices.stream()
                    .filter(readerDevice -> "S".equalsIgnoreCase(readerDevice.getUhfReaderConfiguration().getSingleMulti()))
                    .map(UHFReaderToMultiReadDeviceAdapter::new)
                    .map(UHFReaderToMultiReadDeviceAdapter::getMultiReadDeviceForUHFReader)
                    .collect(Collectors.toList());
        }

    }

    @Override
    protected Set<MultiReadDevice> getHFMultiReadDevices() {
        String ipAddress = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getIPAddress();

        // The negated helper means protocol 4 yields an empty set, as does a null or empty IP
        // address. Any other protocol with an IP address gives one TCPMultiReadDevice.
        if (ipAddress == null || ipAddress.isEmpty() || !isNotUDoorDevice()) {
            return Collections.emptySet();
        } else {
            Set<MultiReadDevice> tcpDevices = new HashSet<>();
            tcpDevices.add(new TCPMultiReadDevice());
            return tcpDevices;
        }
    }

    // socket protocol 4 identifies a U-Door device
    private boolean isNotUDoorDevice() {
        // True for every protocol other than 4; the settings are read again on each call.
        return ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getSocketProtocol() != 4;
    }
}
