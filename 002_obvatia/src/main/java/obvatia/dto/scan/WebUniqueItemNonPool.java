package obvatia.dto.scan;

import java.io.Serializable;

/**
 * Web Unique Item Non Pool of the scan domain, as its callers use it.
 */
public class WebUniqueItemNonPool implements Serializable {

	private static final long serialVersionUID = 1L;


	public WebUniqueItemNonPool() {
	}
}
