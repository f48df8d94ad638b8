package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Multi Read Exchange Cart Soil Inscans of the scan domain, as its callers use it.
 */
public class MultiReadExchangeCartSoilInscans implements Serializable {

	private static final long serialVersionUID = 1L;


	public MultiReadExchangeCartSoilInscans() {
	}
}
