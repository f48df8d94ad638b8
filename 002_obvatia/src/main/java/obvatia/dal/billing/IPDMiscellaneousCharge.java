/*
 * Declares persistence for MiscellaneousCharge objects around invoicing, with queries for lines
 * not yet invoiced and two methods that mark lines as invoiced against an InvoiceHeader.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.MiscellaneousCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data access of MiscellaneousCharge objects, implemented by PDMiscellaneousCharge.
 */
public interface IPDMiscellaneousCharge extends IPersistenceDelegate<MiscellaneousCharge> {

	/**
	 * This overload filters by a start and end date and returns Collection<?>; the overload below
	 * takes a single invoice date and returns List<?>.
	 */
	public Collection<?> getNotInvoicedLines(long customerID, int number, long invoiceBuId, Date startDate, Date endDate)
			throws ServerArchipelException;

	/**
	 * Takes the lines as a raw ArrayList, so the element type is not checked at compile time.
	 */
	public void setLinesToInvoiced(ArrayList miscLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public void setCancelledLinesToInvoiced(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * Same name as the range query above; Java picks the overload by parameter count and types,
	 * here four arguments ending in one Date.
	 */
	public List<?> getNotInvoicedLines(long customerID, int chargeStatus, long currentBusinessUnitID, Date invoiceDate)
			throws ServerArchipelException;
}
