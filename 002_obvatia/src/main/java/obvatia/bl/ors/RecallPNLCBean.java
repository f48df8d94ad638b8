package obvatia.bl.ors;

import java.io.Serializable;

/**
 * Recall PNLCBean of the ors domain, as its callers use it.
 */
public class RecallPNLCBean implements Serializable {

	private static final long serialVersionUID = 1L;


	public RecallPNLCBean() {
	}
}
