package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.ws.taxhu.types.ManageInvoiceResponse;

/**
 * Turns the answer to a submission into the export result: export status 0 for OK, 1 for WARN and
 * 2 for ERROR, with the answer's error code and message.
 */
public class ManageInvoiceResponseAdapter implements ITaxHuAdapter {

	private static final String OK = "OK";
	private static final String WARN = "WARN";

	private ManageInvoiceResponse response;

	public ManageInvoiceResponseAdapter(ManageInvoiceResponse response) {
		this.response = response;
	}

	@Override
	public <T> T convert() throws Exception {
		InvoiceHeaderTaxExport result = new InvoiceHeaderTaxExport();
		result.setErrorCode(response.getErrorCode());
		result.setMessage(response.getMessage());
		if (OK.equals(response.getFuncCode())) {
			result.setExportStatus(0);
		} else if (WARN.equals(response.getFuncCode())) {
			result.setExportStatus(1);
		} else {
			result.setExportStatus(2);
		}
		return (T) result;
	}
}
