package obvatia.bl.scan;

import obvatia.bl.POCodeDescription;

/**
 * Production Process Buffer of the scan domain, as its callers use it.
 */
public class ProductionProcessBuffer extends POCodeDescription {

	private static final long serialVersionUID = 1L;


	public ProductionProcessBuffer() {
	}

	public ProductionProcessBuffer(long id) {
		super(id, null, null);
	}
}
