package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;

import java.util.List;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of its objects, implemented by PDStatement.
 */
public interface IPDStatement extends IPersistenceDelegate<InvoiceHeader> {

	public ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID)
			throws ServerArchipelException;

	public ArrayList getStatementsForReprint(Date date, long minCustNo, long maxCustNo, int sortOn, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId)
			throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	/** The statements of the customers, for the route assistant's handheld. */
	ArrayList<InvoiceHeader> getStatemens(List<Long> customerIDList) throws ServerArchipelException;

	/** The last payment of the statement's customer: its amount, its remittance and its date; empty when there is none. */
	ArrayList getLastPaymentInfoFromNr(long statementNumber) throws ServerArchipelException;
}
