/*
 * Gathers every reading device of the current workstation into one list, in the order UHF, then
 * HF, then serial readers. Subclasses choose the UHF devices and may override the HF rule. The
 * serial part asks a PortManager for five device-type codes, sorts the readers with
 * SerialDeviceComparator and wraps each one as a MultiReadDevice.
 */
package obvatia.scan.multiread.adapters;

import obvatia.comm.BarCodeReader;
import obvatia.comm.BarCodeReaderNotFoundException;
import obvatia.comm.PortManager;
import obvatia.comm.WorkstationNotFoundException;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.hf.TCPMultiReadDevice;
import obvatia.scan.multiread.devices.serial.SerialDeviceComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class WorkstationToReadingDevicesAdapter {

    public List<MultiReadDevice> fromCurrentWorkstation() {
        List<MultiReadDevice> devices = new ArrayList<>();
        devices.addAll(getUHFMultiReadDevices());
        devices.addAll(getHFMultiReadDevices());
        devices.addAll(getBarcodeReaders());
        return devices;
    }

    protected abstract List<MultiReadDevice> getUHFMultiReadDevices();

    /**
     * Yields at most one TCPMultiReadDevice, added only when the workstation has a non-empty IP
     * address.
     */
    protected Set<MultiReadDevice> getHFMultiReadDevices() {

        String ipAddress = ConfigurationFactory.getConfigurationManager().getWorkstationSettings().getIPAddress();

        if (ipAddress == null || ipAddress.isEmpty()) {
            return Collections.emptySet();
        } else {
            Set<MultiReadDevice> tcpDevices = new HashSet<>();
            tcpDevices.add(new TCPMultiReadDevice());
            return tcpDevices;
        }
    }

    private List<MultiReadDevice> getBarcodeReaders(){
        List<BarCodeReader> barcodeReaders = getDevicesOfAllTypes();
        // Sorting happens before wrapping, so the serial devices appear in comparator order.
        Collections.sort(barcodeReaders, new SerialDeviceComparator());
        return barcodeReaders.stream()
                .map(reader -> new SerialReaderToMultiReadDeviceAdapter(reader).getMultiReadDevice())
                .collect(Collectors.toList());
    }

    private List<BarCodeReader> getDevicesOfAllTypes(){
        List<BarCodeReader> devices = new ArrayList<>();
        List<String> devicesTypes = Arrays.asList("BAR", "CHP", "MAT", "SRT", "PRN");
        // Types are queried one by one in this list order, and all results go into the same list.
        devicesTypes.forEach(deviceType -> addAllForDeviceType(devices, deviceType));
        return devices;
    }

    private void addAllForDeviceType(List<BarCodeReader> devices, String deviceType){
        // A fresh PortManager is created for each type.
        PortManager portManager = new PortManager();
        try {
            devices.addAll(portManager.getAllDevicesOfType(
                    ConfigurationFactory.getConfigurationManager().getWorkstationSettings(), deviceType));
        } catch (BarCodeReaderNotFoundException ex) {
            //do nothing
        } catch (WorkstationNotFoundException ex) {
            //do nothing
        }
    }
}
