package obvatia.bl.scan;

/**
 * A multi-read item after processing, with the message of its processing (an error text, or
 * none when it went well).
 */
public class UniqueItemScanInfoMultiReadProcessed extends UniqueItemScanInfoMultiRead {

	private static final long serialVersionUID = 1L;

	private String processingMessage;

	public UniqueItemScanInfoMultiReadProcessed() {
	}

	private UniqueItemScanInfoMultiReadProcessed(UniqueItemScanInfoMultiRead item, String processingMessage) {
		super(item.getID());
		this.processingMessage = processingMessage;
	}

	/** The processed form of the item, carrying the message of its processing. */
	public static UniqueItemScanInfoMultiReadProcessed createNewUniqueItemScanInfoMultiReadProcessed(
			UniqueItemScanInfoMultiRead item, String processingMessage) {
		return new UniqueItemScanInfoMultiReadProcessed(item, processingMessage);
	}
}
