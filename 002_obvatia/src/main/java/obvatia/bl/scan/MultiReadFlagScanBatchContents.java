package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Multi Read Flag Scan Batch Contents of the scan domain, as its callers use it.
 */
public class MultiReadFlagScanBatchContents implements Serializable {

	private static final long serialVersionUID = 1L;


	public MultiReadFlagScanBatchContents() {
	}
}
