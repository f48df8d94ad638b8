package obvatia.scan.multiread.tagfilters;

import obvatia.comm.MultiReadScanEvent;

/**
 * One link of a chain of filters that decide whether a scanned code is kept: it returns the event
 * (or a new one) and marks it not valid, with a message, when the code does not pass.
 */
public interface ScanningFilter {

	/** The kind of device a filter chain is made for. */
	public enum Type {
		HF, SERIAL, UHF
	}

	public MultiReadScanEvent getValidEvent(MultiReadScanEvent event);
}
