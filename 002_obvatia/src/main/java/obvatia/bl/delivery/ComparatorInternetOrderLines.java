package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * Comparator Internet Order Lines of the delivery domain, as its callers use it.
 */
public class ComparatorInternetOrderLines implements Serializable {

	private static final long serialVersionUID = 1L;


	public ComparatorInternetOrderLines() {
	}
}
