package obvatia.comm;

import obvatia.llrp.ABSGPIChangeEvent;

/**
 * Is told what a reader receives from its device.
 */
public interface DeviceListener {

	/** a code that was not read before since the reader's list was last cleared */
	void barcodeReceived(MultiReadScanEvent event);

	/** a code that was read before since the reader's list was last cleared */
	void barcodeReceivedAgain(MultiReadScanEvent event);

	/** an input (sensor) of the device changed */
	void stateGPIChanged(ABSGPIChangeEvent event);

	/** a message (a barcode or a status) received from the device */
	void receiveMessage(DeviceEvent e);

	/** a tag's ID code received from the device */
	void receiveMessageRFID(DeviceEvent e);
}
