package obvatia.bl.invgen.cust;

import java.sql.Date;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;

/**
 * Customer Invoice Generator Route Control Parent of the cust domain, as its callers use it.
 */
public abstract class CustomerInvoiceGeneratorRouteControlParent extends AbstractCustomerInvoiceGenerator<RouteStop> {

	private static final long serialVersionUID = 1L;


	public CustomerInvoiceGeneratorRouteControlParent() {
	}

	public List getDeliveryNotes(InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, Customer customer, Date date) {
		return null; // GENERATED: needs its rule
	}
}
