package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Credit Loss of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineCreditLoss extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineCreditLoss() {
		super(9, 0);
	}

	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
