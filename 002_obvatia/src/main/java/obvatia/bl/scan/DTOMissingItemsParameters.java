package obvatia.bl.scan;

import java.io.Serializable;

/**
 * DTOMissing Items Parameters of the scan domain, as its callers use it.
 */
public class DTOMissingItemsParameters implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOMissingItemsParameters() {
	}
}
