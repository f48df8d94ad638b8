package obvatia.bl.scan;

/**
 * Scan Hour Interval Exception of the scan domain, as its callers use it.
 */
public class ScanHourIntervalException extends Exception {

	private static final long serialVersionUID = 1L;


	public ScanHourIntervalException(String text) {
		super(text);
	}
}
