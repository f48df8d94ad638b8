package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Multi Read Outscan Pool Scan And Count Batch Contents of the scan domain, as its callers use it.
 */
public class MultiReadOutscanPoolScanAndCountBatchContents implements Serializable {

	private static final long serialVersionUID = 1L;


	public MultiReadOutscanPoolScanAndCountBatchContents() {
	}
}
