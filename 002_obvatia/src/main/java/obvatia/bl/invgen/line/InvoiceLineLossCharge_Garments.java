package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Loss Charge_Garments of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineLossCharge_Garments extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineLossCharge_Garments() {
		super(9, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
