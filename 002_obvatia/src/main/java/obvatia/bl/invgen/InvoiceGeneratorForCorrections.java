package obvatia.bl.invgen;

import java.io.Serializable;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

/**
 * Invoice Generator For Corrections of the invgen domain, as its callers use it.
 */
public class InvoiceGeneratorForCorrections implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorForCorrections() {
	}

	public void doGenerate(Object value, InvoiceParametersForPeriodicalInvoiceDTO invoiceParametersForPeriodicalInvoiceDTO) {
		// GENERATED: needs its rule
	}
}
