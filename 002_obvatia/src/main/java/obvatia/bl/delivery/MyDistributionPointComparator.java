package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * My Distribution Point Comparator of the delivery domain, as its callers use it.
 */
public class MyDistributionPointComparator implements Serializable {

	private static final long serialVersionUID = 1L;


	public MyDistributionPointComparator() {
	}
}
