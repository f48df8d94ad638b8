package obvatia.scan.multiread.listeners;

import obvatia.comm.MultiReadScanEvent;

/**
 * Told of every code a device or tag container reads.
 */
public interface MultiReadScanListener {

	public void multiReadScanPerformed(MultiReadScanEvent event);
}
