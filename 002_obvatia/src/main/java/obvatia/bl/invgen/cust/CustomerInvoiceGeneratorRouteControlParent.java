package obvatia.bl.invgen.cust;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.delivery.Status;
import obvatia.dal.delivery.IPDStatus;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;

/**
 * The customer invoice generators of the direct invoices of route controls (one customer of a
 * route stop at a time).
 */
public abstract class CustomerInvoiceGeneratorRouteControlParent extends AbstractCustomerInvoiceGenerator<RouteStop> {

	private static final long serialVersionUID = 1L;


	protected IPDStatus pdStatus;

	public CustomerInvoiceGeneratorRouteControlParent() {
	}

	/**
	 * The printed delivery notes of the customer on the route control that are not invoiced yet,
	 * with the correction notes (kind 3) up to the invoice date; with line types 2 or 5 the notes
	 * come with their lines.
	 */
	public List getDeliveryNotes(InvoiceParametersForCustomerDTO param, Customer customer, Date invoiceDate) throws ServerArchipelException {
		Status statusPrinted = new Status();
		statusPrinted.setStatusType("PN");
		statusPrinted.setCode("30");
		pdStatus.loadByUniqueIndex(statusPrinted);
		ArrayList statuses = new ArrayList();
		statuses.add(statusPrinted);
		long invoiceBU_ID = param.getInvoiceBU().getID();
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), statuses, invoiceBU_ID, param.getRouteControl().getID(),
				invoiceDate, false, false, true, true);
		ArrayList correctionTickets = pdPackingNote.getNotInvoicedNotes(customer.getID(), statusPrinted.getID(), invoiceBU_ID, invoiceDate, 3, false);
		if (deliveryNotes == null) {
			deliveryNotes = correctionTickets;
		} else if (correctionTickets != null) {
			deliveryNotes.addAll(correctionTickets);
		}
		if (isInvoiceLineTypeDefined(2) || isInvoiceLineTypeDefined(5)) {
			pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
		}
		return deliveryNotes;
	}
}
