package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Service Cost of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineServiceCost extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineServiceCost() {
		super(28, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
