package obvatia.bl.scan;

/**
 * Unique Pool Item Exception of the scan domain, as its callers use it.
 */
public class UniquePoolItemException extends Exception {

	private static final long serialVersionUID = 1L;


	public UniquePoolItemException(String text) {
		super(text);
	}
}
