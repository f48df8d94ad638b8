package obvatia.bl.scan;

/**
 * Refusal of a scan because the item is (or is not) a unique pool item: a ScanException that the
 * scanning forms tell apart from the other refusals.
 */
public class UniquePoolItemException extends ScanException {

	private static final long serialVersionUID = 1L;


	public UniquePoolItemException(String text) {
		super(text);
	}
}
