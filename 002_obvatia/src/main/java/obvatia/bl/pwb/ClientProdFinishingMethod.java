package obvatia.bl.pwb;

import java.io.Serializable;

/**
 * Client Prod Finishing Method of the pwb domain, as its callers use it.
 */
public class ClientProdFinishingMethod implements Serializable {

	private static final long serialVersionUID = 1L;


	public ClientProdFinishingMethod() {
	}
}
