package obvatia.dto.pwb;

import java.io.Serializable;

/**
 * DTOResidential Item Scan of the pwb domain, as its callers use it.
 */
public class DTOResidentialItemScan implements Serializable {

	private static final long serialVersionUID = 1L;


	public DTOResidentialItemScan() {
	}
}
