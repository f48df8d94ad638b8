/*
 * Coordinates the reading devices for one screen. It builds a tag container for the screen type,
 * loads the devices for the current workstation, and forwards listener registration, reading start
 * and stop, and output changes to every device. initializeMultiReadController must run before the
 * other methods, because it creates the container, the device list and the output executor that
 * they use. Output changes run on one background thread in the order they are submitted.
 * Connection status changes from any device are reported to the application server.
 */
package obvatia.scan.multiread;

import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.adapters.WorkstationToMultiReadDevicesAdapter;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.devices.impinj.ImpinjMultiReadDevice;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.scan.multiread.exceptions.ExceptionManager;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.DeviceReadingStatusListener;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.util.ABSUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiReadController {

    private List<MultiReadDevice> devices;

    private MultiReadTagContainer container;

    private ExecutorService outputsService;

    /**
     * Passed to MultiReadTagContainerFactory, where the value 5 selects the stack check container.
     */
    private final int screen;

    /**
     * Registers exceptionManager with the global handler factory. The container, devices and
     * executor stay null until initializeMultiReadController runs.
     */
    public MultiReadController(int screen, ExceptionManager exceptionManager) {
        this.screen = screen;
        ExceptionHandlerFactory.getFactory().initExceptionManager(exceptionManager);
    }

    public void initializeMultiReadController() {
        container = MultiReadTagContainerFactory.getMultiReadTagContainer(screen);
        outputsService = Executors.newSingleThreadExecutor();
        devices = new WorkstationToMultiReadDevicesAdapter().fromCurrentWorkstation();
        addDeviceConnectionListenersToAllDevices(this::updateUhfReaderStatus);
    }



    public void addDeviceConnectionListenersToAllDevices(DeviceConnectionListener dl) {
        devices.forEach(d -> d.addDeviceConnectionListener(dl));
    }

    public void addReadingStatusListenersToAllDevices(DeviceReadingStatusListener dl) {
        devices.forEach(d -> d.addDeviceReadingStatusListener(dl));
    }

    public void addDeviceSensorStateListenersToAllDevices(DeviceSensorStateListener dl) {
        devices.forEach(d -> d.addSensorStateListener(dl));
    }

    /**
     * A new scan batch is created before the container is attached to the devices as scan and
     * scan-again listener and before reading starts.
     */
    public void startReading() {
        container.createMultiReadScanBatch();
        devices.forEach(device -> device.addMultiReadScanListener(container));
        devices.forEach(device -> device.addMultiReadScanAgainListener(container));
        devices.forEach(device -> device.resetLastBarcodeScanned());
        devices.forEach(d -> d.startReading());
    }

    /**
     * Gives ON if at least one device is reading, and OFF when none is or the list is empty.
     */
    public MultiReadDevice.ReadingStatus getReadingStatus() {
        for (MultiReadDevice device : devices)
            if (device.getReadingStatus() == MultiReadDevice.ReadingStatus.ON)
                return MultiReadDevice.ReadingStatus.ON;

        return MultiReadDevice.ReadingStatus.OFF;
    }

    public void stopReading() {
        devices.forEach(device -> device.removeMultiReadScanListener(container));
        devices.forEach(d -> d.stopReading());
        devices.forEach(device -> device.resetLastBarcodeScanned());
    }

    public void deleteCurrentMultiReadScanBatch() {
        container.deleteMultiReadScanBatch();
    }

    public void disconnectAll() {
        devices.forEach(d -> d.disconnect());
    }

    public void setOutput(List<Integer> outputs) {
        setOutput(outputs, true);
    }

    /**
     * Does nothing before initialisation, when devices is still null. Otherwise the write is
     * queued, so it happens after every earlier output change and the caller does not wait for it.
     */
    public void setOutput(List<Integer> outputs, boolean state) {
        if (devices == null)
            return;

        outputsService.execute(() -> {
            devices.forEach(d -> d.setOutputs(outputs, state));
        });
    }

    public MultiReadTagContainer getContainer() {
        return container;
    }

    public List<MultiReadDevice> getDevices() {
        return this.devices;
    }

    public void addDevices(MultiReadDevice mrd) {
        devices.add(mrd);
    }

    /**
     * Reconnection is stopped first so Impinj devices do not reconnect during teardown. The empty
     * output write is queued before the executor is handed to ABSUtil for shutdown, and
     * disconnectAll runs only after that call returns.
     */
    public void shutdown() {
        devices.forEach(d -> {
            if (d instanceof ImpinjMultiReadDevice) {
                ((ImpinjMultiReadDevice) d).stopReconnectionExecutorService();
            }
        });
        container.shutdownContainer();
        stopReading();
        setOutput(Collections.emptyList());

        ABSUtil.shutdownAndAwaitTerminationExecutorService(outputsService, 1000l);
        disconnectAll();
    }

    /**
     * Only events that carry a reader configuration are reported. A server error is passed to the
     * exception handler and not rethrown.
     */
    private void updateUhfReaderStatus(DeviceConnectionStatusEvent ev) {
        if (ev.getUhfReaderConfiguration() != null) {
            try {
                ProxyAppServer.getInstance().getScanMgr().updateStatusForAttendedUhfReaderConfiguration(ev.getUhfReaderConfiguration().getID(), ev.getConnectionStatus().getStatus());
            } catch (ServerArchipelException e) {
                ExceptionHandlerFactory.getFactory().handle(e, "Error updating uhf reader status");
            }
        }
    }

    public void clearBarcodeSet() {
        devices.forEach(d -> d.clearBarcodeSet());
    }

}
