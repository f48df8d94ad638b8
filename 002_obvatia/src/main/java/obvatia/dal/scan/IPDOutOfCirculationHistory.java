/*
 * Declares reads of out-of-circulation history plus an invoicing pair. getLinesToInvoice fetches
 * lines for a business unit and a customer, and setLinesToInvoiced takes a list of lines with an
 * InvoiceHeader. Every query here returns a raw ArrayList.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of OutOfCirculationHistory objects, implemented by PDOutOfCirculationHistory.
 */
public interface IPDOutOfCirculationHistory extends IPersistenceDelegate<OutOfCirculationHistory> {

	/**
	 * Both Perf queries take only a SelectionCriteria.
	 */
	public ArrayList getRestockingCollectionPerf(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getCollectionPerf(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The six getLinesToInvoice overloads differ in three ways. The date window is a start and
	 * end, an end only, or an invoice date. Charge types come as one int or as an ArrayList of
	 * allowed ones. Extra arguments are customer activities, excludeBudgetProtection or
	 * calculateForResidualValue.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, int chargeType)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, int chargeType, ArrayList customerActivities)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList allowedChargeTypes)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate, ArrayList allowedChargeTypes, ArrayList customerActivities)
			throws ServerArchipelException;

	/**
	 * Has the same argument count as the invoiceDate overload below, so the two resolve only by
	 * the type of the fourth argument: int here, ArrayList there.
	 */
	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date endDate, int chargeType, boolean excludeBudgetProtection)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoice(BusinessUnit invoiceBU, Customer customer, Date invoiceDate, ArrayList allowedChargeTypes, boolean calculateForResidualValue)
			throws ServerArchipelException;

	/**
	 * Takes a raw list of lines and the InvoiceHeader, and returns nothing.
	 */
	public void setLinesToInvoiced(ArrayList outOfCircLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
