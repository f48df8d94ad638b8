package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Remain Value of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineRemainValue extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineRemainValue() {
		super(0, 0);
	}

	public void doGeneratePeriodicalLines(CustomerInvoiceGeneratorPeriodical customerInvoiceGeneratorPeriodical, InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
