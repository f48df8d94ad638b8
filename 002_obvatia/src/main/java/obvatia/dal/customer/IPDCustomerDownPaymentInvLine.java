/*
 * Declares a history lookup and an invoiced-state update for down-payment invoice lines on top of
 * the generic persistence contract.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of CustomerDownPaymentInvLine objects, implemented by PDCustomerDownPaymentInvLine.
 */
public interface IPDCustomerDownPaymentInvLine extends IPersistenceDelegate<CustomerDownPaymentInvLine> {

	/**
	 * Filters through a SelectionCriteria object and returns a typed list.
	 */
	public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * Takes a raw list, so element types go unchecked; creditNote is the only other input.
	 */
	public void setLinesToInvoiced(ArrayList allCdnpInvLines, boolean creditNote) throws ServerArchipelException;
}
