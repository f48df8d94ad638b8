package obvatia.bl.invgen.line.sales;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Sales of the sales domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineSales extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineSales() {
		super(5, 0);
	}

	public void createSALESInvoiceLinesFromWO(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}

	public void doGenerateDirectLinesEU(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}

	public void doGenerateResidentialLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) {
		// GENERATED: needs its rule
	}
}
