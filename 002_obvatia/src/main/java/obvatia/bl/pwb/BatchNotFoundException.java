package obvatia.bl.pwb;

/**
 * Batch Not Found Exception of the pwb domain, as its callers use it.
 */
public class BatchNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;


	public BatchNotFoundException() {
	}
}
