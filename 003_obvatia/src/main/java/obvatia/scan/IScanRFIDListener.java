package obvatia.scan;

/**
 * Listener notified of every tag read by an RFID reader of a scan field.
 */
public interface IScanRFIDListener {

	/**
	 * Called once per tag read.
	 * 
	 * @param event
	 *            the tag's code
	 */
	void scanRFIDPerformed(ScanEvent event);
}
