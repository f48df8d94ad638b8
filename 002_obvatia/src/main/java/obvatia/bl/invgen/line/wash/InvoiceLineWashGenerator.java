package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Wash Generator of the wash domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashGenerator extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineWashGenerator() {
		super(2, 0);
	}

	public void doGenerateWashPeriodicalLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
