package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Residential Rent of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialRent extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineResidentialRent() {
		super(1, 0);
	}

	/**
	 * Makes no line: the program defines no rent per period for residential clients (no rent rule, no rent
	 * adjustments), so a client invoice has no residential rent line.
	 */
	public void doGeneratePeriodicalLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader) {
	}
}
