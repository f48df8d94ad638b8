/*
 * Generic delegate for PrintQueue covering DTO listing, unprocessed jobs per label printer,
 * marking processed, and selecting and marking lines for invoicing. The invoicing pair works
 * together: getLinesToInvoice picks lines for a business unit, customer and date range, and
 * setLinesToInvoiced takes lines along with an InvoiceHeader.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOPrintQueue2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of PrintQueue objects, implemented by PDPrintQueue.
 */
public interface IPDPrintQueue extends IPersistenceDelegate<PrintQueue> {

	/**
	 * Returns DTOPrintQueue2 objects rather than PrintQueue, filtered by SelectionCriteria.
	 */
	public ArrayList<DTOPrintQueue2> getDTOCollection(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Scoped by one label printer ID; returns a raw ArrayList.
	 */
	public ArrayList getNotProcessedJobs(long labelPrinterID) throws ServerArchipelException;

	/**
	 * Takes a single print queue ID and returns nothing.
	 */
	public void setPrintQueueToProcessed(long printQueueID) throws ServerArchipelException;

	/**
	 * Needs both a customer ID and a business unit ID.
	 */
	public boolean existNotPrintedLabels(long customerID, long buID) throws ServerArchipelException;

	/**
	 * The java.sql.Date start and end bound the lines selected for the business unit and customer.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate)
			throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of lines and the InvoiceHeader.
	 */
	public void setLinesToInvoiced(ArrayList printLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
