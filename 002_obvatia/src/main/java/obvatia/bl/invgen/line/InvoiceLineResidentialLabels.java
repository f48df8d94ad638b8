package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Residential Labels of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialLabels extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineResidentialLabels() {
		super(12, 0);
	}

	public void doGenerateDirectLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
