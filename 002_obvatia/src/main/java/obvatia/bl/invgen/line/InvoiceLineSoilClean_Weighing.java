package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ClientInvoiceGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Soil Clean_Weighing of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineSoilClean_Weighing extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineSoilClean_Weighing() {
		super(3, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader, boolean flag) {
		// GENERATED: needs its rule
	}

	public void doGenerateResidentialLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ClientInvoiceGenerator clientInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) {
		// GENERATED: needs its rule
	}
}
