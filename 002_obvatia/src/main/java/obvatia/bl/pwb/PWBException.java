package obvatia.bl.pwb;

/**
 * PWBException of the pwb domain, as its callers use it.
 */
public class PWBException extends Exception {

	private static final long serialVersionUID = 1L;


	public PWBException() {
	}

	public void setItemAlreadyScannedOut(boolean itemAlreadyScannedOut) {
		// no field of this type
	}

	public void setURIScanInfo(URIScanInfo uriScanInfo) {
		// no field of this type
	}
}
