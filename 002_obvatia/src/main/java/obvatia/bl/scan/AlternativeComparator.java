package obvatia.bl.scan;

import java.io.Serializable;

/**
 * Alternative Comparator of the scan domain, as its callers use it.
 */
public class AlternativeComparator implements Serializable {

	private static final long serialVersionUID = 1L;


	public AlternativeComparator(boolean flag) {
	}
}
