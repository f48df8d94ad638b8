package obvatia.bl.invgen.line.wash;

import java.io.Serializable;
import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.InvoiceHeader;

/**
 * The data that the wash and underuse line generators share for an invoice: the rent price and
 * discount lists of the customer.
 */
public class InvoiceEntitiesWash implements Serializable {

	private static final long serialVersionUID = 1L;


	private transient InvoiceHeader loadedFor;
	private ArrayList rentPriceLists;
	private ArrayList rentDiscountLists;

	public InvoiceEntitiesWash() {
	}

	/** the customer's rent discount lists (price type 2) active at the invoice's end date */
	public ArrayList getRentDiscountPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		load(invoiceHeader);
		return rentDiscountLists;
	}

	/** the customer's rent price lists (price type 2) active at the invoice's end date */
	public ArrayList getRentPriceList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		load(invoiceHeader);
		return rentPriceLists;
	}

	/** the lists are read once per invoice */
	private void load(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (loadedFor != invoiceHeader) {
			IPricesPDHelper pdPrices = Main.getBean(IPricesPDHelper.class);
			rentPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), true);
			rentDiscountLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), false);
			loadedFor = invoiceHeader;
		}
	}
}
