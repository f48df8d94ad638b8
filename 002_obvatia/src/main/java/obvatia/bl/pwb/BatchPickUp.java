package obvatia.bl.pwb;

import java.io.Serializable;

/**
 * Batch Pick Up of the pwb domain, as its callers use it.
 */
public class BatchPickUp implements Serializable {

	private static final long serialVersionUID = 1L;


	public BatchPickUp() {
	}
}
