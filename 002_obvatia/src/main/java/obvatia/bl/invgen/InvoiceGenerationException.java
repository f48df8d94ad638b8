package obvatia.bl.invgen;

/**
 * Stops the invoice generation of the current object (customer, route control). Unchecked, so
 * that it passes through the generators' own methods up to the run, which logs it and goes on
 * with the next object.
 */
public class InvoiceGenerationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvoiceGenerationException(String message) {
		super(message);
	}

	/**
	 * Also writes the message to the run's log as an error.
	 */
	public InvoiceGenerationException(InvoiceLogger invoiceLogger, String message) {
		super(message);
		if (invoiceLogger != null) {
			invoiceLogger.setErrorMessage(true, message);
		}
	}
}
