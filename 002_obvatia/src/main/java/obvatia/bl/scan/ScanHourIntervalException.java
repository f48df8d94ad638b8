/*
 * A checked exception that carries only its message text, so callers must catch or declare it.
 */
package obvatia.bl.scan;

public class ScanHourIntervalException extends Exception {

	private static final long serialVersionUID = 1L;


	public ScanHourIntervalException(String text) {
		super(text);
	}
}
