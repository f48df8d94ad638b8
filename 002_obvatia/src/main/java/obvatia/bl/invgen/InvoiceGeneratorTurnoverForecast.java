package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Invoice Generator Turnover Forecast of the invgen domain, as its callers use it.
 */
public class InvoiceGeneratorTurnoverForecast implements Serializable {

	private static final long serialVersionUID = 1L;


	public InvoiceGeneratorTurnoverForecast() {
	}

	public void doGenerate(ArrayList arrayList, InvoiceParametersForTurnoverDTO invoiceParametersForTurnoverDTO) {
		// GENERATED: needs its rule
	}
}
