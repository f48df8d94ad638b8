package obvatia.bl.invgen.cust;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;

/**
 * Invoice Header Creator of the cust domain, as its callers use it.
 */
public class InvoiceHeaderCreator implements Serializable {

	private static final long serialVersionUID = 1L;

	private java.sql.Date invoiceDate;

	public InvoiceHeaderCreator() {
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime());
	}

	public InvoiceHeader createClientInvoiceHeader(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, Customer customer, InvoiceParametersForClientDTO invoiceParametersForClientDTO, InvoiceFrequency invoiceFrequency) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceHeader createCreditInvoiceRouteControlUS(InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader, InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ProcessedCustomerCollections processedCustomerCollections) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceHeader createInvoiceHeaderAndLinesEU(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, String text) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceHeader createInvoiceHeaderObject(CustomerInvoiceGeneratorDownPayment customerInvoiceGeneratorDownPayment, Customer customer, InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, InvoiceFrequency invoiceFrequency) {
		return null; // GENERATED: needs its rule
	}

	public InvoiceHeader createInvoiceUS(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) {
		return null; // GENERATED: needs its rule
	}

	public void fillClientInvoiceHeaderInfo(InvoiceHeader invoiceHeader, ClientDeliveryNote clientDeliveryNote, Client client, Customer customer, ClientContactPerson clientContactPerson) {
		// GENERATED: needs its rule
	}
}
