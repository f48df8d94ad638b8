package obvatia.comm;

import obvatia.bl.uhf.UhfReaderConfiguration;

/**
 * A tag read by a UHF reader, with the configuration of the reader that read it.
 */
public class UHFMultiReadScanEvent extends MultiReadScanEvent {

	private final UhfReaderConfiguration uhfReaderConfiguration;

	public UHFMultiReadScanEvent(String barcode, UhfReaderConfiguration uhfReaderConfiguration) {
		super(barcode);
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}
}
