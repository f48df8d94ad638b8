/*
 * Declares data access for weighing tickets. It covers loading details, finding tickets of a
 * customer and business unit that are not yet invoiced or still outstanding, marking tickets
 * invoiced against an InvoiceHeader, and searching by SelectionCriteria. Every method throws
 * ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

/**
 * Data access of WeighingTicket objects, implemented by PDWeighingTicket.
 */
public interface IPDWeighingTicket extends IPersistenceDelegate<WeighingTicket> {

	public void loadDetailsForMaintain(WeighingTicket wt) throws ServerArchipelException;

	public long getDeliveryNoteNumber(long wtID) throws ServerArchipelException;

	/**
	 * The overloads of getNotInvoicedTickets at 608, 611 and 623 share a customer, a status ID,
	 * the soil flag and a business unit. They differ in taking a date range with customer
	 * activities, a date range with a directEU flag, or a single invoice date.
	 */
	public ArrayList getNotInvoicedTickets(long customerID, long statusPrinted, boolean soil, long invoiceBU_ID, Date startDate, Date endDate, boolean tgForecastGen, ArrayList<CustomerActivities> customerActivities)
			throws ServerArchipelException;

	public ArrayList getNotInvoicedTickets(long customerID, long statusWNoteInProgressID, boolean soil, long invoiceBU_ID, Date startDate, Date endDate, boolean directEU)
			throws ServerArchipelException;

	public ArrayList getOldNotInvoicedTickets(long customerID, long statusPrinted, boolean soil, long invoiceBU_ID, Date startDate, int number)
			throws ServerArchipelException;

	/**
	 * The tickets are passed as Object, so the implementation decides which type it accepts. The
	 * method at 620 takes transfer delivery notes the same way.
	 */
	public void setWeighingTicketsToInvoiced(Object ccSoilTickets, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	public void setTransferWeighingTicketsToInvoiced(Object transferDeliveryNotes, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	public ArrayList<?> getNotInvoicedTickets(long customerID, long statusWTicketID, boolean soil, long currentBusinessUnitID, Date invoiceDate, boolean isDIRECTinvoiceGeneration)
			throws ServerArchipelException;

	/**
	 * It takes five unnamed boolean flags and a date, whose meaning the signature leaves to the
	 * implementation.
	 */
	public ArrayList<WeighingTicket> getCollectionForCleanUp(boolean flag, boolean flag2, boolean flag3, boolean flag4, boolean flag5, Date date)
			throws ServerArchipelException;

	ArrayList getOutstandingTickets(long customerID, long businessUnitID) throws ServerArchipelException;
	ArrayList getOutstandingNotInvoicedTickets(long customerID, long businessUnitID) throws ServerArchipelException;

	ArrayList getWeighingTicketsForSelection(boolean soil, Date fromDate, Date toDate, long minCustomerNr, long maxCustomerNr, long minTicket, long maxTicket, boolean onlyZeroWeights) throws ServerArchipelException;

	boolean existsNotInvoicedWeighingTicket(long customerID, long weighingCategoryID, Date date, int invoiceMethod) throws ServerArchipelException;

	ArrayList getAllWeighingTicketsForSearchField(Object value, SelectionCriteria sc, ArrayList<String> possibleStatuses, ArrayList possibleOrigins) throws ServerArchipelException;

	ArrayList getAllWeighingTicketsSearchFieldTable(SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList possibleOrigins) throws ServerArchipelException;
}
