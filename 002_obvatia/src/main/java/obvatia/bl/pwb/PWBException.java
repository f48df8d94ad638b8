package obvatia.bl.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * A residential scan that the user must confirm: it carries the scan info of the item, and whether
 * the item was already scanned out.
 */
public class PWBException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private URIScanInfo uriScanInfo;
	private boolean itemAlreadyScannedOut;

	public PWBException(String message) {
		super(message);
	}

	public URIScanInfo getURIScanInfo() {
		return uriScanInfo;
	}

	public void setURIScanInfo(URIScanInfo uriScanInfo) {
		this.uriScanInfo = uriScanInfo;
	}

	public boolean isItemAlreadyScannedOut() {
		return itemAlreadyScannedOut;
	}

	public void setItemAlreadyScannedOut(boolean itemAlreadyScannedOut) {
		this.itemAlreadyScannedOut = itemAlreadyScannedOut;
	}
}
