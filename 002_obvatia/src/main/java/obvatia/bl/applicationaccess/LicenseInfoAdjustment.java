package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * License Info Adjustment of the applicationaccess domain, as its callers use it.
 */
public class LicenseInfoAdjustment implements Serializable {

	private static final long serialVersionUID = 1L;


	public LicenseInfoAdjustment() {
	}
}
