package obvatia.bl.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown when a bulk master batch and all the batches that follow it are full.
 */
public class BatchNotFoundException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public BatchNotFoundException() {
		super("No batch that is not full was found");
	}
}
