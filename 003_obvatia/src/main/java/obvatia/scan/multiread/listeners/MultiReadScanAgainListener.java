package obvatia.scan.multiread.listeners;

import obvatia.comm.MultiReadScanEvent;

/**
 * Told each time a device reads a code again that it has already reported.
 */
public interface MultiReadScanAgainListener {

	public void multiReadScanPerformedAgain(MultiReadScanEvent event);
}
