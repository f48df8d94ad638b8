package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;

/**
 * Abstract Invoice Line Rent Generator of the line domain, as its callers use it.
 */
public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public AbstractInvoiceLineRentGenerator() {
		super(1, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
