package obvatia.scan;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;

/**
 * One scanned or typed ID code, handed by a scan field or reader to its listeners.<br>
 * A scan that failed (for example a code that matches no unique ID configuration) carries
 * scanOk false and the message to show.
 */
public class ScanEvent {

	private String IDCode;

	private boolean scanOk;

	private String errorMessage;

	/** The configuration the code matched, or null when it was not checked against one. */
	private UniqueIdConfiguration uniqueIdConfiguration;

	/**
	 * @param IDCode
	 *            the scanned code
	 * @param scanOk
	 *            true if the code was accepted
	 * @param errorMessage
	 *            message to show when the scan failed
	 */
	public ScanEvent(String IDCode, boolean scanOk, String errorMessage) {
		this.IDCode = IDCode;
		this.scanOk = scanOk;
		this.errorMessage = errorMessage;
	}

	public String getIDCode() {
		return IDCode;
	}

	public boolean isScanOk() {
		return scanOk;
	}

	public void setScanOk(boolean scanOk) {
		this.scanOk = scanOk;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public UniqueIdConfiguration getUniqueIdConfiguration() {
		return uniqueIdConfiguration;
	}

	public void setUniqueIdConfiguration(UniqueIdConfiguration uniqueIdConfiguration) {
		this.uniqueIdConfiguration = uniqueIdConfiguration;
	}
}
