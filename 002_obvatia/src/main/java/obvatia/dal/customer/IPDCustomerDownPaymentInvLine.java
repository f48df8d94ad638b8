package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of CustomerDownPaymentInvLine objects, implemented by PDCustomerDownPaymentInvLine.
 */
public interface IPDCustomerDownPaymentInvLine {

	public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc)
			throws ServerArchipelException;

	public void setLinesToInvoiced(ArrayList allCdnpInvLines, boolean arg2) throws ServerArchipelException;
}
