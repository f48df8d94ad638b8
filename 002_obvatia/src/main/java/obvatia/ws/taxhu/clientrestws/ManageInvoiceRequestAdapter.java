package obvatia.ws.taxhu.clientrestws;

import obvatia.bl.billing.HuTaxToken;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.ws.taxhu.types.BasicHeaderType;
import obvatia.ws.taxhu.types.InvoiceOperationType;
import obvatia.ws.taxhu.types.ManageInvoiceRequest;
import obvatia.ws.taxhu.types.SummaryNormalType;
import obvatia.ws.taxhu.types.UserHeaderType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds the submission of a list of invoices: one operation per invoice, numbered from 1, CREATE
 * for an invoice and MODIFY for a credit note (an invoice that names the invoice it credits), each
 * with its VAT summary. The hash of each operation (operation and invoice number) goes into the
 * request signature. The plant is not part of the request.
 */
public class ManageInvoiceRequestAdapter<T extends DTOManageInvoiceRequest> implements ITaxHuAdapter {

	private List<T> invoices;
	private HuTaxToken token;
	private PlantTaxExportSettings settings;

	public ManageInvoiceRequestAdapter(List<T> invoices, HuTaxToken token, PlantTaxExportSettings settings, Plant plant) {
		this.invoices = invoices;
		this.token = token;
		this.settings = settings;
	}

	@Override
	public <R> R convert() throws Exception {
		ManageInvoiceRequest request = new ManageInvoiceRequest();
		StringBuffer invoiceHashes = new StringBuffer();
		int index = 1;
		for (T invoice : invoices) {
			InvoiceOperationType operation = new InvoiceOperationType();
			operation.setIndex(index++);
			operation.setInvoiceOperation(invoice.getCreditedInvoiceInfo() == null ? "CREATE" : "MODIFY");
			operation.setInvoiceNumber(String.valueOf(invoice.getInvoiceNumber()));
			operation.setCurrencyCode(invoice.getCurrencyCode());
			operation.setInvoiceSummary((SummaryNormalType) new InvoiceSummaryNormalTypeRequestAdapter<T>(invoice).convert());
			request.getInvoiceOperation().add(operation);
			invoiceHashes.append(UserHeaderRequestAdapter.sha3(operation.getInvoiceOperation() + operation.getInvoiceNumber()));
		}
		request.setExchangeToken(token.getDecodedToken());

		Date timestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
		String requestID = BasicHeaderRequestAdapter.nextRequestID(settings);
		request.setHeader((BasicHeaderType) new BasicHeaderRequestAdapter(requestID, timestamp).convert());
		request.setUser((UserHeaderType) new UserHeaderRequestAdapter(settings, requestID, invoiceHashes, timestamp).convert());
		return (R) request;
	}
}
