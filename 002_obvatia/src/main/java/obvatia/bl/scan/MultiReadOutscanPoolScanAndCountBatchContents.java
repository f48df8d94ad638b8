package obvatia.bl.scan;

/**
 * A line of a pool outscan batch in the scan-and-count mode: the same figures per product, size
 * and finishing method as a pool outscan line.
 */
public class MultiReadOutscanPoolScanAndCountBatchContents extends MultiReadOutscanPoolBatchContents {

	private static final long serialVersionUID = 1L;


	public MultiReadOutscanPoolScanAndCountBatchContents() {
	}
}
