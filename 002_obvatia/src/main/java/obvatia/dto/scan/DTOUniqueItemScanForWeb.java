package obvatia.dto.scan;

import java.io.Serializable;

/**
 * DTOUnique Item Scan For Web of the scan domain, as its callers use it.
 */
public class DTOUniqueItemScanForWeb implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOUniqueItemScanForWeb() {
	}
}
