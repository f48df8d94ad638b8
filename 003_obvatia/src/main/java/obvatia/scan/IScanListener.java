package obvatia.scan;

/**
 * Listener notified of every barcode scan or typed ID code of a scan field.
 */
public interface IScanListener {

	/**
	 * Called once per scan.
	 * 
	 * @param event
	 *            the scanned code and whether it was accepted
	 */
	void scanPerformed(ScanEvent event);
}
