package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Garment Insurance Periodical of the line domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineGarmentInsurancePeriodical extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineGarmentInsurancePeriodical() {
		super(11, 0);
	}

	public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) {
		// GENERATED: needs its rule
	}
}
