/*
 * An InvoiceHeader that also carries a city address. It is built from an ID through the
 * InvoiceHeader constructor.
 */
package obvatia.dto.billing;

import obvatia.bl.billing.InvoiceHeader;

public class DTOInvoiceHeaderForCustomerFinancialDetails extends InvoiceHeader {

	private static final long serialVersionUID = 1L;

	private String cityAddress;

	public DTOInvoiceHeaderForCustomerFinancialDetails(long id) {
		super(id);
	}

	public void setCityAddress(String cityAddress) {
		this.cityAddress = cityAddress;
	}
}
