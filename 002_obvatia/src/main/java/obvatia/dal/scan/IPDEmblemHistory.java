/*
 * Declares EmblemHistory storage operations for selecting lines to invoice, marking lines invoiced
 * and filtered collections; every method can throw ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data access of EmblemHistory objects, implemented by PDEmblemHistory.
 */
public interface IPDEmblemHistory extends IPersistenceDelegate<EmblemHistory> {

	/**
	 * Returns Collection<?>, so elements come out as Object; the three-argument overload returns
	 * List<?> and takes a single invoice date and no activity list.
	 */
	public Collection<?> getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date startDate, Date endDate, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException;

	public void setLinesToInvoiced(ArrayList<EmblemHistory> emblemHistories, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, where setLinesToInvoiced takes a typed ArrayList<EmblemHistory>.
	 */
	public void setLinesToInvoicedForSalesOrder(ArrayList gshForSalesOrderLineEmblemsInvoiced, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	public List<?> getLinesToInvoice(BusinessUnit currentBusinessUnit, Customer customer, Date invoiceDate)
			throws ServerArchipelException;

	/**
	 * getCollection and dynamicGetCollection take the same SelectionCriteria and both return raw
	 * lists.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Store is declared with the concrete EmblemHistory type.
	 */
	public void store(EmblemHistory embHistory) throws ServerArchipelException;
}
