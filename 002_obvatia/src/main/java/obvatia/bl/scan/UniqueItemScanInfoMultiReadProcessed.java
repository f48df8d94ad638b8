package obvatia.bl.scan;

/**
 * Unique Item Scan Info Multi Read Processed of the scan domain, as its callers use it.
 */
public class UniqueItemScanInfoMultiReadProcessed extends UniqueItemScanInfoMultiRead {

	private static final long serialVersionUID = 1L;


	public UniqueItemScanInfoMultiReadProcessed() {
	}

	public static UniqueItemScanInfoMultiReadProcessed createNewUniqueItemScanInfoMultiReadProcessed(UniqueItemScanInfoMultiRead uniqueItemScanInfoMultiRead, String text) {
		return null; // GENERATED: needs its rule
	}
}
