package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorDownPayment;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Down Payment of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineDownPayment extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineDownPayment() {
		super(0, 0);
	}

	public void doGenerateCreditLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}

	public void doGenerateDebitLines(CustomerInvoiceGeneratorDownPayment customerInvoiceGeneratorDownPayment, InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
