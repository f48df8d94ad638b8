package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Residential Wash of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineResidentialWash extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineResidentialWash() {
		super(26, 0);
	}

	public void doGenerateDirectLines(ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) {
		// GENERATED: needs its rule
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
