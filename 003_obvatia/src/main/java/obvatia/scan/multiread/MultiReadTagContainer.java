/*
 * Defines the tag container that devices report reads to. It is itself a scan, scan-again and
 * validation listener. Other parties can subscribe to its own scan, scan-again, validation and
 * antenna status notifications. It also creates, deletes and shuts down the scan batch it works
 * with.
 */
package obvatia.scan.multiread;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.scan.multiread.listeners.MultiReadAntennaStatusListener;
import obvatia.scan.multiread.listeners.MultiReadScanAgainListener;
import obvatia.scan.multiread.listeners.MultiReadScanListener;
import obvatia.scan.multiread.listeners.MultiReadValidationListener;

public interface MultiReadTagContainer extends MultiReadScanListener, MultiReadScanAgainListener, MultiReadValidationListener{
	
	public void addMultiReadValidationListener(MultiReadValidationListener validationListener);
	
	public void removeMultiReadValidationListener(MultiReadValidationListener validationListener);
	
	public void addMultiReadScanListener(MultiReadScanListener scanListener);
	
	public void removeMultiReadScanListener(MultiReadScanListener scanListener);
	
	public void addMultiReadScanAgainListener(MultiReadScanAgainListener scanAgainListener);
	
	public void removeMultiReadScanAgainListener(MultiReadScanAgainListener scanAgainListener);
	
	public void addMultiReadAntennaStatusListener(MultiReadAntennaStatusListener antennaStatusListener);
	
	public void removeMultiReadAntennaStatusListener(MultiReadAntennaStatusListener antennaStatusListener);
	
	public void sendProcessAndValidationTaskWhenNeeded();

	/**
	 * MultiReadController.startReading calls this before it attaches the container to the devices.
	 */
	public MultiReadScanBatch createMultiReadScanBatch();

	public void deleteMultiReadScanBatch();

	public void processValidatedItems();

	public void resetStableTime();
	
	public void shutdownContainer();
}
